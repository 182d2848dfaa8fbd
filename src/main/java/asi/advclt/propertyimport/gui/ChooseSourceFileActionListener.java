/*
 * Adapter that hands each action event it receives to the UploadPanel given at construction, by
 * calling its chooseSourceFile method.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseSourceFileActionListener implements ActionListener {

  UploadPanel target;
  ChooseSourceFileActionListener(UploadPanel adaptee) {
    this.target = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    target.chooseSourceFile(e);
  }

}
