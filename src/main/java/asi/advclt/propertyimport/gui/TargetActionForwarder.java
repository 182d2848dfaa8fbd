/*
 * Forwards every action event it receives, unchanged, to the ResultItem's onCancel handler.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TargetActionForwarder implements ActionListener {
    ResultItem target = null;

    TargetActionForwarder(ResultItem w) {
        target = w;
    }

    public void actionPerformed(ActionEvent e) {
        target.onCancel(e);
    }
}
