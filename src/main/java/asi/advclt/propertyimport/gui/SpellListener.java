package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the browse button's action to the panel's onBrowse.
 */
class SpellListener implements ActionListener {
    /**
     * Fixed at construction; every browse action goes to this panel.
     */
    ProtocolOptionsPanel target;
    SpellListener(ProtocolOptionsPanel target) {
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        target.onBrowse(e);
    }
}
