package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the OK button's action to the dialog's onOk.
 */
class FolderOkListener implements ActionListener {
    FolderCreationDialog target;
    FolderOkListener(FolderCreationDialog target) {
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        target.onOk(e);
    }
}
