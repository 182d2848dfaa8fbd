/*
 * Forwards each action event to the PagerPanel given at construction by calling its onLastClick
 * handler with that event.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuActionListener implements ActionListener
{
  PagerPanel owner;

  MenuActionListener( PagerPanel owner )
  {
    this.owner = owner;
  }

  public void actionPerformed( ActionEvent e )
  {
    owner.onLastClick( e );
  }
}
