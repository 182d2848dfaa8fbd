/*
 * Forwards every action event unchanged to onRetrieveDomain on the LoginDialog given at
 * construction, where the handling happens.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RetrieveDomainListener implements ActionListener {
    LoginDialog target;

    RetrieveDomainListener(LoginDialog target2) {
        target = target2;
    }

    public void actionPerformed(ActionEvent e) {
        target.onRetrieveDomain(e);
    }
}
