/*
 * Adapter that answers every action event by calling showTransferLog on its MainFrame; the event
 * is not passed on.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TransferLogActionListener implements ActionListener {

  MainFrame target;
  TransferLogActionListener(MainFrame adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.showTransferLog();
  }

}
