package asi.advclt.propertyimport.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse clicks on the file panel to the dialog's onFileClicked.
 */
class TableDoubleClickListener extends MouseAdapter {
    /**
     * Every click is passed on, single clicks too; any click-count check is left to onFileClicked.
     */
    ResultItem target;
    TableDoubleClickListener(ResultItem target) {
        this.target = target;
    }
    public void mouseClicked(MouseEvent e) {
        target.onFileClicked(e);
    }
}
