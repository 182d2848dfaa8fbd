/*
 * Menu action that asks the main frame to change its font each time it fires; the frame is set
 * once at construction.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontMenuActionListener
    implements ActionListener {

    public void actionPerformed(ActionEvent actionevent) {
        frame.changeFont();
    }

    FontMenuActionListener(MainFrame mainframe) {
        frame = null;
        frame = mainframe;
    }

    MainFrame frame;
}
