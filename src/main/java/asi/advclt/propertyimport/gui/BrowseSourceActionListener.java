/*
 * Hands every action event, unchanged, to the onBrowseSource method of the TransferPanel given at
 * construction.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to a {@link TransferPanel}.
 */
class BrowseSourceActionListener implements ActionListener {

    TransferPanel target;

    BrowseSourceActionListener(TransferPanel target) {
        super();
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        this.target.onBrowseSource(event);
    }
}
