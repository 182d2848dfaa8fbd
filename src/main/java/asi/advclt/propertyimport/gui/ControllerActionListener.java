/*
 * Forwards every action event it receives to onNextClick on the ResultViewerPanel given at
 * construction.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControllerActionListener implements ActionListener {
  ResultViewerPanel controller;
  
  ControllerActionListener(ResultViewerPanel controller) {
    this.controller = controller;
  }
  public void actionPerformed(ActionEvent e) {
    controller.onNextClick(e);
  }
}
