/*
 * Forwards every action event unchanged to onOptions on the LoginDialog given at construction,
 * where the handling happens.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsActionListener implements ActionListener {
    LoginDialog target;

    OptionsActionListener(LoginDialog target2) {
        target = target2;
    }

    public void actionPerformed(ActionEvent e) {
        target.onOptions(e);
    }
}
