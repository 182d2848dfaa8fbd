/*
 * Adapter that passes each action event it receives to the ResultItem given at construction,
 * through onActualSize.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActualSizeActionListener implements ActionListener {

  ResultItem target = null;
  ActualSizeActionListener(ResultItem adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.onActualSize(e);
  }

}
