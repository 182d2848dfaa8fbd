/*
 * Adapter that forwards each action event to its LoginDialog's onLogin handler, passing the event
 * along.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginActionListener implements ActionListener {

  LoginDialog target;
  LoginActionListener(LoginDialog adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.onLogin(e);
  }

}
