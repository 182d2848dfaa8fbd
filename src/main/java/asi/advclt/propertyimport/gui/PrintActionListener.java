/*
 * Routes a print button's action event to the dialog's onPrint handler, which hands printing to
 * the active viewer.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintActionListener
    implements ActionListener {

    public void actionPerformed(ActionEvent actionevent) {
        target.onPrint(actionevent);
    }

    PrintActionListener(ResultItem resultitem) {
        target = null;
        target = resultitem;
    }

    ResultItem target;
}
