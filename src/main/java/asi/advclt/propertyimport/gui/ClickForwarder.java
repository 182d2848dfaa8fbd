/*
 * Forwards every mouse click it receives to the owning FolderSelectionDialog's onTreeClicked;
 * other mouse events keep MouseAdapter's empty defaults.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickForwarder
  extends MouseAdapter
{
  FolderSelectionDialog owner;

  ClickForwarder( FolderSelectionDialog owner )
  {
    this.owner = owner;
  }

  @Override
  public void mouseClicked( MouseEvent e )
  {
    owner.onTreeClicked( e );
  }
}
