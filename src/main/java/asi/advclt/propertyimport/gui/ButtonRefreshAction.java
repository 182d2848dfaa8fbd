package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the button's action to the panel's onShowMetadata.
 */
class ButtonRefreshAction implements ActionListener {
    TransferPanel target;
    ButtonRefreshAction(TransferPanel target) {
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        // The event is passed on unchanged, so the handler sees the original source.
        target.onShowMetadata(e);
    }
}
