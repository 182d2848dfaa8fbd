package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the button's action to the dialog's onRotateRight.
 */
class TableSelectionAction implements ActionListener {
    /**
     * Fixed at construction; every action becomes a right rotation.
     */
    ResultItem target;
    TableSelectionAction(ResultItem target) {
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        target.onRotateRight(e);
    }
}
