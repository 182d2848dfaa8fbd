/*
 * Forwards every action event it receives to the ProtocolConfigDialog's onCancel handler.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProtocolConfigCancelForwarder implements ActionListener { 
    ProtocolConfigDialog target;
    ProtocolConfigCancelForwarder(ProtocolConfigDialog target) { 
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        target.onCancel(e);
    }
}
