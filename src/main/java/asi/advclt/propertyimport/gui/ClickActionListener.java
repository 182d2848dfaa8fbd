/*
 * Forwards each action event to the PagerPanel given at construction by calling its onReloadClick
 * handler with that event.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClickActionListener implements ActionListener
{
  PagerPanel target;

  ClickActionListener( PagerPanel target )
  {
    this.target = target;
  }

  public void actionPerformed( ActionEvent e )
  {
    target.onReloadClick( e );
  }
}
