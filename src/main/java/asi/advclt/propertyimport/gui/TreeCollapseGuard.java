package asi.advclt.propertyimport.gui;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.ExpandVetoException;
import javax.swing.event.TreeWillExpandListener;

/**
 * Passes expansions to the tree's onTreeExpand and keeps the folders from collapsing.
 */
class TreeCollapseGuard implements TreeWillExpandListener {
  FolderTree tree;
  TreeCollapseGuard(FolderTree tree) {
    this.tree = tree;
  }
  /**
   * Swing calls this before the node expands.
   */
  public void treeWillExpand(TreeExpansionEvent e) {
    tree.onTreeExpand(e);
  }
  /**
   * Vetoing every collapse keeps each expanded folder open. Expansions are never vetoed.
   */
  public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
    throw new ExpandVetoException(e);
  }
}
