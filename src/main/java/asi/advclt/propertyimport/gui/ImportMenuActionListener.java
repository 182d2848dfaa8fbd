package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the owner's import window on any action and ignores which source fired it.
 */
class ImportMenuActionListener implements ActionListener {
	MainFrame owner;

	ImportMenuActionListener(MainFrame owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ev) {
		// A null owner only fails here, on the first action, not when the listener is built.
		owner.openImportWindow();
	}
}
