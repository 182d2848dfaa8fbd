/*
 * Reacts only to node changes. It takes the parent node from the event path and calls getDocument
 * on the first changed child, printing any failure. Inserts, removals and structure changes are
 * ignored.
 */
package asi.advclt.propertyimport.gui;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

class TreeChangeListener
	implements TreeModelListener
{
	DirMonClient server = DirMonClient.getInstance();

	public void treeNodesChanged(TreeModelEvent e)
	{
		DocumentTreeNode volume = (DocumentTreeNode)e.getTreePath().getLastPathComponent();
		DocumentTreeNode child = null;

		try
		{
			child = (DocumentTreeNode)volume.getChildAt(e.getChildIndices()[0]);
			child.getDocument();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void treeNodesInserted(TreeModelEvent e){}

	public void treeNodesRemoved(TreeModelEvent e){}

	public void treeStructureChanged(TreeModelEvent e){}

}
