/*
 * Adapter that forwards each action event to its ResultItem's onFitWidth handler, passing the
 * event along.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FitWidthActionListener implements ActionListener {

  ResultItem target = null;
  FitWidthActionListener(ResultItem adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.onFitWidth(e);
  }

}
