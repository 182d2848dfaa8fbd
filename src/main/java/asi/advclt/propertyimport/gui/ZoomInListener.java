package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the button's action to the dialog's onZoomIn.
 */
class ZoomInListener implements ActionListener {
    /**
     * Fixed at construction; every action becomes a zoom-in.
     */
    ResultItem target;
    ZoomInListener(ResultItem target) {
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        target.onZoomIn(e);
    }
}
