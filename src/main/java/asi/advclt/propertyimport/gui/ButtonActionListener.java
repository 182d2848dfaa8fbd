/*
 * Forwards every action event it receives, such as a button press, to the ResultItem given at
 * construction by calling its onUpload.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener
{
  ResultItem target = null;

  ButtonActionListener( ResultItem target )
  {
    this.target = target;
  }

  public void actionPerformed( ActionEvent e )
  {
    target.onUpload( e );
  }
}
