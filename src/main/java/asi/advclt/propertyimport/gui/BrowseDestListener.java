package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the destination browse action to the panel's chooseDestination.
 */
class BrowseDestListener implements ActionListener {
    UploadPanel target;
    BrowseDestListener(UploadPanel target) {
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        // The event is passed on unchanged, so the handler sees the original source.
        target.chooseDestination(e);
    }
}
