package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards any action event to the main frame's encryption window.
 */
class EncryptionMenuActionListener
    implements ActionListener {

    public void actionPerformed(ActionEvent actionevent) {
        // A null frame only fails here, on the first action, not when the listener is built.
        frame.showEncryptionWindow();
    }

    EncryptionMenuActionListener(MainFrame mainframe) {
        frame = null;
        frame = mainframe;
    }

    MainFrame frame;
}
