/*
 * Forwards each action event to the ProtocolConfigDialog given at construction by calling its onOk
 * method with the event.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProtocolConfigOkListener implements ActionListener
{
  ProtocolConfigDialog dialog;

  ProtocolConfigOkListener( ProtocolConfigDialog dialog )
  {
    this.dialog = dialog;
  }

  public void actionPerformed( ActionEvent e )
  {
    this.dialog.onOk( e );
  }
}
