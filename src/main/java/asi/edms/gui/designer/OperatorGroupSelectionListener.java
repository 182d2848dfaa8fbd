/*
 * Fills a JTree of operator nodes on demand: when a group node is selected, its members are
 * fetched from DesignerDataService and added as child nodes.
 */
package asi.edms.gui.designer;

import asi.edms.data.Operator;
import asi.edms.data.OperatorUser;

import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Selecting a group node that has no children yet loads the group's users below it.
 */
public class OperatorGroupSelectionListener implements TreeSelectionListener
{
    private JTree tree;

    public OperatorGroupSelectionListener(JTree tree)
    {
        this.tree = tree;
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        Object last = e.getPath().getLastPathComponent();
        if (!(last instanceof DefaultMutableTreeNode))
            return;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)last;
        // A node that already has children is taken as loaded; a group with no members stays
        // childless and is fetched again on each selection.
        if (!(node.getUserObject() instanceof Operator) || !((Operator)node.getUserObject()).isGroup() || node.getChildCount() > 0)
            return;
        List users = DesignerDataService.getInstance().getGroupMembers(((Operator)node.getUserObject()).getOperatorID());
        // The nodeStructureChanged call after this loop makes the tree show the new children, and
        // it needs the tree's model to be a DefaultTreeModel.
        for (int i = 0; i < users.size(); i++)
            node.add(new DefaultMutableTreeNode(((OperatorUser)users.get(i)).toOperator()));
        ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(node);
    }
}
