/*
 * Hides the EncryptionDialog given at construction whenever an action fires, using show(false), so
 * the dialog is hidden rather than disposed and can be shown again.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class DialogCloseListener
  implements ActionListener
{
  EncryptionDialog dialog = null;
  JFileChooser fileChooser = null;
  File selectedFile = null;
  ExtensionFileFilter chooserState = null;

  DialogCloseListener( EncryptionDialog d )
  {
    dialog = d;
  }

  public void actionPerformed( ActionEvent event )
  {
    dialog.show( false );
  }
}
