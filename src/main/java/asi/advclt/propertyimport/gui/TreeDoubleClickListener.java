package asi.advclt.propertyimport.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreeDoubleClickListener extends MouseAdapter
{
  DocumentTable tree;
  TreeDoubleClickListener( DocumentTable tree ) { this.tree = tree; };
  public void mouseClicked( MouseEvent e )
  {
    // The tree selection is cleared on every click, before the double-click check.
    this.tree.clearTreeSelection();
    if ( e.getClickCount() == 2 )
    {
      // Only double clicks open the entry.
      this.tree.handleClick( e );
    }
  };
}
