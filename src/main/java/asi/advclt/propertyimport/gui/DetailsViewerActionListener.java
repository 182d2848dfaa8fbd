/*
 * Adapter that answers every action event by calling openImportWindow on the MainFrame given at
 * construction; the event itself is not passed on.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DetailsViewerActionListener implements ActionListener {

  MainFrame target;
  DetailsViewerActionListener(MainFrame adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.openImportWindow();
  }

}
