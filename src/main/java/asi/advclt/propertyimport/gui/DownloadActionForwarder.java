/*
 * Routes each action event to onBrowse on the DownloadPanel given at construction.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownloadActionForwarder
  implements ActionListener
{
  DownloadPanel target;

  DownloadActionForwarder( DownloadPanel t )
  {
    target = t;
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    target.onBrowse( e );
  }
}
