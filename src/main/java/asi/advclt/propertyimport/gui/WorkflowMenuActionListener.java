/*
 * Opens one of two designer tools from the owner's workflow menu items, loading each by class name
 * and keeping it for reuse. For the designer it asks whether to reopen the last one, while the
 * template list is always reused.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import asi.utility.AppConfig;
import asi.utility.Service;

class WorkflowMenuActionListener implements ActionListener {
	MainFrame owner = null;
	Service designerWindow = null;
	Service templateWindow = null;

	WorkflowMenuActionListener(MainFrame owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ev) {
		try {
			JMenuItem item = (JMenuItem) ev.getSource();

			if (item == owner.getDesignerItem()) {
				int button = 0;
				if (designerWindow != null) {
					Object[] options = { "Open The Last Editing", "Create A New One" };
					button = JOptionPane.showOptionDialog(null,
							"You can open the last editing template or create a new one?", "", JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
					// Closing the dialog gives a negative value and aborts; 0 keeps the last
					// designer and 1 loads a new one.
					if (button < 0)
						return;
				}

				// reuse the last designer unless a new one was requested
				if (designerWindow == null || button == 1)
					designerWindow = (Service) Class.forName("asi.edms.gui.designer.WorkflowManager").newInstance();
				// init runs on every click, also for a reused tool. Loading failures and sources
				// that are not menu items are printed by the catch below.
				designerWindow.init(AppConfig.getInstance());
			} else if (item == owner.getTemplateItem()) {
				if (templateWindow == null) {
					templateWindow = (Service) Class.forName("asi.edms.gui.designer.TemplateListWindow").newInstance();
				}
				templateWindow.init(AppConfig.getInstance());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
