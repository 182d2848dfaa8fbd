/*
 * Adapter that forwards each action event to its MainFrame's onCreateFolder handler, passing the
 * event along.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TreeEventActionListener implements ActionListener {

  MainFrame target;
  TreeEventActionListener(MainFrame adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.onCreateFolder(e);
  }

}
