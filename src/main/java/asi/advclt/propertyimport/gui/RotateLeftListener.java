package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the button's action to the dialog's onRotateLeft.
 */
class RotateLeftListener implements ActionListener {
    /**
     * Fixed at construction; a null target would throw on the first click.
     */
    ResultItem target;
    RotateLeftListener(ResultItem target) {
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        target.onRotateLeft(e);
    }
}
