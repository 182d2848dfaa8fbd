package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the action to the dialog's OK handler.
 */
class DialogActionListener2 implements ActionListener
{
  ProtocolConfigDialog dialog;

  DialogActionListener2( ProtocolConfigDialog dialog )
  {
    this.dialog = dialog;
  }

  public void actionPerformed( ActionEvent e )
  {
    this.dialog.onOk( e );
  }
}
