/*
 * Tree cell renderer that keeps the default text and selection look and replaces only the icon,
 * for DocumentTreeNode values, choosing open or closed by expansion and shared or plain by whether
 * the node's ResourceInfo is hidden.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import asi.edms.data.ResourceInfo;

/**
 * Folder tree renderer: open or closed folder icons, the shared ones for folders with an ACL.
 */
class FolderCellRenderer extends DefaultTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Called first so the label text and colours are set before the icon is overridden.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if (value instanceof DocumentTreeNode) {
      ResourceInfo folder = ((DocumentTreeNode)value).getDocument();
      // A node without a document is drawn with the plain folder icons.
      boolean shared = folder != null && folder.isHidden();
      if (expanded) {
        setIcon(shared ? Icons.getFolderShareOpenIcon() : Icons.getFolderOpenIcon());
      } else {
        setIcon(shared ? Icons.getFolderShareCloseIcon() : Icons.getFolderCloseIcon());
      }
    }
    // DefaultTreeCellRenderer is itself the label component, so it returns itself.
    return this;
  }
}
