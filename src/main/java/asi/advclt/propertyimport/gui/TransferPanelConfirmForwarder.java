/*
 * Forwards every action event it receives to the TransferPanel's onConfirm handler.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TransferPanelConfirmForwarder implements ActionListener { 
    TransferPanel target;
    TransferPanelConfirmForwarder(TransferPanel target) { 
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        target.onConfirm(e);
    }
}
