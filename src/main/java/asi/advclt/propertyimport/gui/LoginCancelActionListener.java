/*
 * Adapter that forwards each action event to its LoginDialog's onCancel handler, passing the event
 * along.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginCancelActionListener implements ActionListener {

  LoginDialog target;
  LoginCancelActionListener(LoginDialog adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.onCancel(e);
  }

}
