/*
 * Adapter that answers every action event by calling downloadSelected on its MainFrame; the event
 * is not passed on.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownloadActionListener implements ActionListener {

  MainFrame target;
  DownloadActionListener(MainFrame adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.downloadSelected();
  }

}
