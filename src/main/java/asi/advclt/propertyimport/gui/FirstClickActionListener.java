/*
 * Adapter that forwards each action event to the ResultViewerPanel given at construction, through
 * its onFirstClick handler.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstClickActionListener implements ActionListener {

  ResultViewerPanel target;
  FirstClickActionListener(ResultViewerPanel adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.onFirstClick(e);
  }

}
