/*
 * Passes every mouse click, single or double, to the DocBrowserPanel given at construction through
 * its onMouseClick method.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreeMouseListener extends MouseAdapter
{
  DocBrowserPanel treePanel;
  TreeMouseListener( DocBrowserPanel treePanel ) { this.treePanel = treePanel; };
  public void mouseClicked( MouseEvent e ){ treePanel.onMouseClick(e); };
}
