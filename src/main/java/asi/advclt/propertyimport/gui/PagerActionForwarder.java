/*
 * Routes every action event it receives to onNextClick on the PagerPanel supplied at construction.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PagerActionForwarder
  implements ActionListener
{
  PagerPanel target;

  PagerActionForwarder( PagerPanel target )
  {
    this.target = target;
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    target.onNextClick( e );
  }
}
