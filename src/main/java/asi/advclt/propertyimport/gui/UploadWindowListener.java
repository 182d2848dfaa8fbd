package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls openUploadWindow on the frame for each action event.
 */
class UploadWindowListener implements ActionListener
{
  MainFrame onclk =null;
  UploadWindowListener(MainFrame onclk)
  {
    this.onclk =onclk;
  }
  public void actionPerformed(ActionEvent e)
  {
    onclk.openUploadWindow();
  }
}
