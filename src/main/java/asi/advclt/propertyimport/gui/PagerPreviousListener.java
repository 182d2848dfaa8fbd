/*
 * Passes each action event to onPreviousClick on the PagerPanel it was built with.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PagerPreviousListener implements ActionListener
{
  PagerPanel onclk =null;
  PagerPreviousListener(PagerPanel onclk)
  {
    this.onclk =onclk;
  }
  public void actionPerformed(ActionEvent e)
  {
    onclk.onPreviousClick(e);
  }

}
