/*
 * Passes each action event to onOk on the ActionPanel it was built with.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerActionListener implements ActionListener
{
  ActionPanel owner =null;
  OwnerActionListener(ActionPanel owner)
  {
    this.owner =owner;
  }
  public void actionPerformed(ActionEvent e)
  {
    owner.onOk(e);
  }

}
