/*
 * MainFrame attaches this listener to its System Root Directory menu item, so choosing that item
 * opens tree row 0 through the frame.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends menu actions to MainFrame.openRootFolder.
 */
class MainFrameActionListener implements ActionListener
{
  MainFrame frame;
  MainFrameActionListener(MainFrame frame){ this.frame = frame; }
  public void actionPerformed(ActionEvent e)
  {
    frame.openRootFolder();
  }
}
