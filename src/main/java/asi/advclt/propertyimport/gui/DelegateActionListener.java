/*
 * Passes every action event it receives, unchanged, to the handleAction method of the
 * MainActionHandler given at construction.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to a {@link MainActionHandler}.
 */
class DelegateActionListener implements ActionListener {

    MainActionHandler target;

    DelegateActionListener(MainActionHandler target) {
        super();
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        this.target.handleAction(event);
    }
}
