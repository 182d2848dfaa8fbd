/*
 * Adds the DocumentClass chosen in the owner dialog's combo box to the owner's document class
 * list. Selections that are not a DocumentClass, and classes already in the list, are ignored.
 */
package asi.edms.gui.designer;

import asi.edms.data.DocumentClass;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

class AddSelectedItemListener implements ActionListener
{
	DesignerDialog owner = null;
	
	AddSelectedItemListener(DesignerDialog owner)
	{
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object v = owner.getDocumentClassCombo().getSelectedItem();
		if (v instanceof DocumentClass )
		{		
			DefaultListModel model = (DefaultListModel)owner.getDocumentClassList().getModel();
			if (model.indexOf(v) <= -1)
			{
				model.addElement(v);
			}
		}
	}
}
