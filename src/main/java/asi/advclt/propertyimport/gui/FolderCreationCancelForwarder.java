/*
 * Routes each action event it receives to onCancel on the FolderCreationDialog passed to its
 * constructor.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FolderCreationCancelForwarder
  implements ActionListener
{
  FolderCreationDialog target;

  FolderCreationCancelForwarder( FolderCreationDialog t )
  {
    target = t;
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    target.onCancel( e );
  }
}
