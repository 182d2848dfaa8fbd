/*
 * Shows a modal dialog for building a routing matrix, where each table row pairs one presenter
 * operator from a single-selection tree with a list of transactor operators from a multi-selection
 * tree. Add, Edit and Remove change the table's data vector in place and keep each row's height in
 * step, so a row grows 18 pixels per listed transactor. loadRoutings groups stored operator pairs
 * into rows. Save flattens the rows back into operator pairs and hands them to the start step if
 * one is set, otherwise to the assignments. When a table row is reselected, refreshSelection
 * mirrors it into both trees, first loading group members whenever an operator is not found among
 * the top-level nodes.
 */
package asi.edms.gui.designer;

import asi.edms.data.Operator;
import asi.edms.data.OperatorPair;
import asi.edms.data.OperatorUser;
import asi.edms.data.WFAssignments;
import asi.edms.data.WFStartStep;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class EditableView extends JDialog implements ActionListener {

  /**
   * Static, so every instance of the dialog shares the one panel passed to the most recent
   * setRoutingSource call.
   */
  private static WorkflowDesignPanel routingSource;

  private JTree presenterTree = null;
  private JScrollPane presenterPanel = null;

  private JTree transactorTree = null;
  private JScrollPane transactorPanel = null;

  private JTable routingTable = null;

  private JButton addButton = null;
  private JButton editButton = null;
  private JButton removeButton = null;

  private JButton saveButton = null;
  private JButton cancelButton = null;

  /**
   * Static and shared by all instances; getRoutingTable puts a new empty data vector into it, so
   * building another dialog's table clears the rows of an earlier one.
   */
  private static NonEditableTableModel tableModel =
    new NonEditableTableModel();
  private static final String[] columnNames =
    new String[] {"Completed by", "To be reviewed by"};

  private JLabel currentStepLabel = null;
  private JLabel nextStepLabel = null;
  private JPanel stepPanel = null;

  private JPanel mainPanel = null;
  private JPanel buttonPanel = null;
  private JPanel treePanel = null;

  private JPanel saveCancelPanel = null;
  private JPanel tablePanel = null;
  private int selectedIndex = 0;

  /**
   * When set, save writes the matrix here instead of to assignments, so save needs at least one of
   * the two set.
   */
  private WFStartStep startStep;
  private WFAssignments assignments;

  public EditableView(Frame parent) {
    super(parent, "Define Routing", true);
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(getMainPanel(), BorderLayout.NORTH);
    contentPane.add(getTablePanel(), BorderLayout.CENTER);

    addWindowListener(new DisposeOnCloseAdapter(this));
  }

  public void setRoutingSource(WorkflowDesignPanel panel) {
    routingSource = panel;
  }
  
  public void setAssignments(WFAssignments assign) {
    assignments = assign;
  }
  
  public void setStartStep(WFStartStep step) {
    startStep = step;
  }

  public void setSelectedIndex(int index) {
    selectedIndex = index;
  }

  /**
   * Dispatches on the action command, which for these buttons is their label text since none sets
   * its own command; renaming a button label without changing the matching string here stops that
   * button from doing anything.
   */
  public void actionPerformed(ActionEvent ae) {
    String actionCommand = ae.getActionCommand();
    if (actionCommand.equals("Cancel")) {
      dispose();
    } else if (actionCommand.equals("Save")) {
      save();
    } else if (actionCommand.equals("Add")) {
      addRow();
    } else if (actionCommand.equals("Edit")) {
      editRow();
    } else if (actionCommand.equals("Remove")) {
      removeRow();
    }
  }

  /**
   * Copies the static header array into the Vector form that setDataVector takes.
   */
  private Vector getColumnNames() {
    Vector names = new Vector();
    for (int i=0; i < columnNames.length; i++) {
      names.add(columnNames[i]);
    }
    return names;
  }

  /**
   * Converts every table row into operator pairs and stores them on the start step if present,
   * otherwise on the assignments, then closes the dialog; with an empty table collectRoutings
   * returns null, and that null is what gets stored.
   */
  public void save() {
    if (startStep != null) {
      startStep.setMatrix(collectRoutings());
    } else {
      assignments.setMatrix(collectRoutings());
    }
    dispose();
  }

  /**
   * Keeps one row per presenter: if the selected presenter already has a row, the selected
   * transactors are merged into it, otherwise a new row is appended; nothing happens unless
   * exactly one presenter is selected.
   */
  public void addRow() {
    Operator opr = selectedOperator(presenterTree);
    if (opr != null) {
      int index = findRowIndex(opr.getOperatorID());
      if (index == -1) {
        addOperator();
      } else {
        updateRow(index);
      }
    }
  }

  /**
   * Appends a row of the selected presenter and the selected transactors, or shows a message when
   * either selection is missing.
   */
  public void addOperator() {
    Vector tableData = tableModel.getDataVector();
    Vector row = new Vector();
    Operator pres = selectedOperator(presenterTree);
    List trans = selectedOperators(transactorTree);
    if (pres != null && trans != null) {
      row.add(pres);
      row.add(trans);
      // The vector is changed in place, which notifies no listener, so the row height is set by
      // hand and the table is refreshed with addNotify and updateUI.
      tableData.addElement(row);
      // fitRowHeights treats the last row as the new one, so it must run after the append; three
      // transactors give a row 54 pixels high.
      fitRowHeights(trans.size());
      routingTable.addNotify();
      routingTable.updateUI();
    } else {
      DialogMessages.showPresenterTransactorRequired(this);
    }
  }

  /**
   * Replaces the selected row with the current tree selections, so its presenter can change and
   * its transactor list is replaced rather than merged; Edit is disabled first either way, and
   * refreshSelection enables it again when a row is selected.
   */
  public void editRow() {
    editButton.setEnabled(false);
    Vector tableData = tableModel.getDataVector();
    Vector row = new Vector();
    Operator pres = selectedOperator(presenterTree);
    List trans = selectedOperators(transactorTree);
    int editIdx = routingTable.getSelectedRow();
    if (pres != null && trans != null && editIdx != -1) {
      row.add(pres);
      row.add(trans);
      tableData.setElementAt(row, editIdx);
      // Only the edited row's height changes, to 18 pixels per transactor.
      resizeRow(trans.size(), editIdx);
      routingTable.addNotify();
      routingTable.updateUI();
    }
  }

  /**
   * Merges the tree's selected transactors into the list already held by the row at index,
   * skipping operator IDs already present, then stores the row again with the currently selected
   * presenter; the list taken from the table is the same object written back.
   */
  public void updateRow(int index) {
    Vector tableData = tableModel.getDataVector();
    Vector row = new Vector();
    Operator pres = selectedOperator(presenterTree);
    List trans = (List) routingTable.getValueAt(index, 1);
    addSelectedOperators(transactorTree, trans);
    if (pres != null && trans != null && index != -1) {
      row.add(pres);
      row.add(trans);
      tableData.setElementAt(row, index);
      resizeRow(trans.size(), index);
      routingTable.addNotify();
      routingTable.updateUI();
    }
  }

  private void removeRow() {
    int index = routingTable.getSelectedRow();
    if (index != -1) {
      // Heights are shifted before the element is removed because removeRowHeight reads a row
      // count that still includes the row being deleted.
      removeRowHeight(index);
      tableModel.getDataVector().removeElementAt(index);
      routingTable.addNotify();
      routingTable.updateUI();
    }
  }

  /**
   * Both loaders give the tree a flat list of operators; group members are added later, on demand,
   * by loadGroups.
   */
  public void loadPresenters(List operators) {
    populateTree(getPresenterTree(), operators);
  }

  public void loadTransactors(List operators) {
    populateTree(getTransactorTree(), operators);
  }

  /**
   * Selects the node for operatorId, first expanding group operators into their members when the
   * ID is not found at the top level, so an operator reachable only through a group can still be
   * selected; the path is looked up again after loading.
   */
  private void selectOperator(JTree tree, String operatorId) {
    if (findPath(tree, operatorId) == null) {
      loadGroups(tree);
      findPath(tree, operatorId);
    }
    tree.setSelectionPath(findPath(tree, operatorId));
  }

  /**
   * Same lookup for several operators at once: group members are loaded only when at least one ID
   * is missing, and only the missing entries are searched again.
   */
  private void selectOperators(JTree tree, List operators) {
    if (operators != null) {
      int count = operators.size();
      TreePath[] paths = new TreePath[count];
      for (int i=0; i < count; i++) {
        paths[i] = findPath(tree, ((Operator)
          operators.get(i)).getOperatorID());
      }
      if (hasMissingPaths(paths)) {
        loadGroups(tree);
        for (int i=0; i < count; i++) {
          if (paths[i] == null) {
            paths[i] = findPath(tree, ((Operator)
              operators.get(i)).getOperatorID());
          }
        }
      }
      tree.setSelectionPaths(paths);
    }
  }

  /**
   * Searches the whole model from its root and returns null when no node holds an Operator with
   * that ID.
   */
  private TreePath findPath(JTree tree, String operatorId) {
    TreeModel tm = tree.getModel();
    TreeNode root = (TreeNode) tm.getRoot();
    TreeNode foundNode = findNode(root, operatorId);
    return toTreePath(foundNode);
  }

  /**
   * Depth-first, pre-order search: a node is tested before its children and the first match wins;
   * the parameter node is reused to hold a child's result.
   */
  private TreeNode findNode(TreeNode node, String operatorId) {
    if (node instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) node;
      Object obj = dmtn.getUserObject();
      if (obj instanceof Operator) {
        if (((Operator) obj).getOperatorID().equals(operatorId)) {
          return node;
        }
      }
    }
    if (node.getChildCount() >= 0) {
      for (Enumeration children = node.children(); children.hasMoreElements();) {
        TreeNode childNode = (TreeNode) children.nextElement();
        if ((node = findNode(childNode, operatorId)) != null) {
          return node;
        }
      }
    }
    return null;
  }

  /**
   * A null list leaves the tree unchanged; otherwise a new root labelled Operators, hidden by
   * setRootVisible(false), gets one leaf per operator in list order, and setRoot drops any group
   * members loaded earlier.
   */
  public void populateTree(JTree tree, List operators) {
    if (operators != null) {
      DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
      DefaultMutableTreeNode root = new DefaultMutableTreeNode("Operators");
      for (int i=0; i < operators.size(); i++) {
        Operator opr = (Operator) operators.get(i);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(opr);
        root.add(node);
      }
      model.setRoot(root);
    }
  }

  /**
   * Fetches the group's members from the shared designer data service and appends each, converted
   * to an Operator, as a child, so a group with members stops being a leaf.
   */
  private void addGroupChildren(DefaultMutableTreeNode parent,
    String groupID) {
    List list = DesignerDataService.getInstance().getGroupMembers(groupID);
    for (int i=0; i < list.size(); i++) {
      OperatorUser user = (OperatorUser) list.get(i);
      Operator opr = user.toOperator();
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(opr);
      parent.add(child);
    }
  }

  /**
	 * Called by getPresenterPanel() to create the presenter tree.
	 */
  public JTree getPresenterTree() {
    // Single selection, since a routing row has exactly one presenter.
    if (presenterTree == null) {
      try {
        presenterTree = new JTree();
        presenterTree.setName("presenterTree");
        presenterTree.setRootVisible(false);
        presenterTree.getSelectionModel()
          .setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        presenterTree.setCellRenderer(new OperatorTreeCellRenderer());
        presenterTree.addTreeSelectionListener(
          new OperatorGroupSelectionListener(presenterTree));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return presenterTree;
  }

  public JScrollPane getPresenterPanel() {
    if (presenterPanel == null) {
      try {
        presenterPanel = new JScrollPane(getPresenterTree());
        presenterPanel.setName("presenterPanel");
        presenterPanel.setPreferredSize(new Dimension(240, 120));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return presenterPanel;
  }

  public JTree getTransactorTree() {
    if (transactorTree == null) {
      try {
        transactorTree = new JTree();
        transactorTree.setName("transactorTree");
        transactorTree.setRootVisible(false);
        // Discontiguous selection lets several transactors be chosen for one row.
        transactorTree.getSelectionModel()
          .setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        transactorTree.setCellRenderer(new OperatorTreeCellRenderer());
        transactorTree.addTreeSelectionListener(
          new OperatorGroupSelectionListener(transactorTree));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return transactorTree;
  }

  public JScrollPane getTransactorPanel() {
    if (transactorPanel == null) {
      try {
        transactorPanel = new JScrollPane(getTransactorTree());
        transactorPanel.setName("transactorPanel");
        transactorPanel.setPreferredSize(new Dimension(240, 120));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return transactorPanel;
  }

  public JPanel getStepPanel() {
    if (stepPanel == null) {
      stepPanel = new JPanel();
      stepPanel.setLayout(new GridLayout(1, 2));
      stepPanel.add(getCurrentStepLabel());
      stepPanel.add(getNextStepLabel());
    }
    return stepPanel;
  }

  public JLabel getCurrentStepLabel() {
    if (currentStepLabel == null) {
      currentStepLabel = new JLabel();
      currentStepLabel.setName("currentStep");
      currentStepLabel.setText("Current Step");
    }
    return currentStepLabel;
  }

  public JLabel getNextStepLabel() {
    if (nextStepLabel == null) {
      nextStepLabel = new JLabel();
      nextStepLabel.setName("nextStep");
      nextStepLabel.setText("Next Step");
    }
    return nextStepLabel;
  }

  public JPanel getTreePanel() {
    if (treePanel == null) {
      treePanel = new JPanel();
      treePanel.add(getPresenterPanel());
      treePanel.add(getTransactorPanel());
    }
    return treePanel;
  }

  public JButton getAddButton() {
    if (addButton == null) {
      addButton = new JButton("Add");
      addButton.addActionListener(this);
    }
    return addButton;
  }

  public JButton getEditButton() {
    if (editButton == null) {
      editButton = new JButton("Edit");
      editButton.setEnabled(false); // changes when row is selected
      editButton.addActionListener(this);
    }
    return editButton;
  }

  public JButton getRemoveButton() {
    if (removeButton == null) {
      removeButton = new JButton("Remove");
      removeButton.addActionListener(this);
    }
    return removeButton;
  }

  public JButton getSaveButton() {
    if (saveButton == null) {
      saveButton = new JButton("Save");
      saveButton.addActionListener(this);
    }
    return saveButton;
  }

  public JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(this);
    }
    return cancelButton;
  }

  public JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      // button panel
      buttonPanel.add(getAddButton());
      buttonPanel.add(getEditButton());
      buttonPanel.add(getRemoveButton());
    }
    return buttonPanel;
  }

  public JPanel getMainPanel() {
    if (mainPanel == null) {
      mainPanel = new JPanel();
      mainPanel.setLayout(new BorderLayout());
      // current and next step labels
      mainPanel.add(getStepPanel(), BorderLayout.NORTH);
      // presenter and transactor trees
      mainPanel.add(getTreePanel(), BorderLayout.CENTER);
      // add, edit, and remove buttons
      mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);
    }
    return mainPanel;
  }

  public JPanel getSaveCancelPanel() {
    if (saveCancelPanel == null) {
      saveCancelPanel = new JPanel();
      saveCancelPanel.add(getSaveButton());
      saveCancelPanel.add(getCancelButton());
    }
    return saveCancelPanel;
  }


  public JTable getRoutingTable() {
    if (routingTable == null) {
      Vector data = new Vector();
      Vector columns = getColumnNames();
      // Puts an empty data vector with the two column headers into the shared static model.
      tableModel.setDataVector(data, columns);
      // create routing table
      routingTable = new JTable(tableModel);
      // Column 0 holds one Operator and column 1 a List of Operators, so each column gets its own
      // renderer.
      routingTable.getColumnModel()
        .getColumn(0).setCellRenderer(new OperatorCellRenderer());
      routingTable.getColumnModel()
        .getColumn(1).setCellRenderer(new OperatorListRenderer());
      // Whole rows are selected, matching the getSelectedRow calls in edit, remove and
      // refreshSelection.
      routingTable.setColumnSelectionAllowed(false);
      routingTable.setRowSelectionAllowed(true);
      routingTable.addMouseListener(new EditTargetMouseAdapter(this));
    }
    return routingTable;
  }

  public JPanel getTablePanel() {
    if (tablePanel == null) {
      tablePanel = new JPanel();
      tablePanel.setLayout(new BorderLayout());
      // routing table
      JScrollPane rtTableSP = new JScrollPane(getRoutingTable());
      tablePanel.add(rtTableSP, BorderLayout.CENTER);
      // save and cancel buttons
      tablePanel.add(getSaveCancelPanel(), BorderLayout.SOUTH);
    }
    return tablePanel;
  }

  /**
   * Returns the Operator held by the path's last node, or null for any other user object such as
   * the root's label; the cast assumes DefaultMutableTreeNode, which is what populateTree and
   * addGroupChildren create.
   */
  private Operator operatorAt(TreePath selPath) {
    Operator opr = null;
    DefaultMutableTreeNode dmtn =
      (DefaultMutableTreeNode) selPath.getLastPathComponent();
    Object obj = dmtn.getUserObject();
    if (obj instanceof Operator) {
      opr = (Operator) obj;
    }
    return opr;
  }

  /**
   * Gives an operator only when exactly one path is selected; no selection or several give null.
   */
  private Operator selectedOperator(JTree tree) {
    Operator opr = null;
    TreePath[] selPaths = tree.getSelectionPaths();
    if (selPaths != null && selPaths.length == 1) {
      opr = operatorAt(selPaths[0]);
    }
    return opr;
  }

  /**
   * Returns null when nothing is selected, but a non-null and possibly empty list once any path is
   * selected, since nodes without an Operator are skipped; callers check only for null.
   */
  private List selectedOperators(JTree tree) {
    List opList = null;
    TreePath[] selPaths = tree.getSelectionPaths();
    if (selPaths != null) {
      for (int i=0; i < selPaths.length; i++) {
        if (opList == null) {
          opList = new LinkedList();
        }
        Operator opr = operatorAt(selPaths[i]);
        if (opr != null) {
          opList.add(opr);
        }
      }
    }
    return opList;
  }

  /**
   * Adds the selected operators to oprList in place, skipping any whose operator ID the list
   * already holds.
   */
  private void addSelectedOperators(JTree tree, List oprList) {
    TreePath[] selPaths = tree.getSelectionPaths();
    if (selPaths != null) {
      for (int i=0; i < selPaths.length; i++) {
        if (oprList == null) {
          oprList = new LinkedList();
        }
        Operator opr = operatorAt(selPaths[i]);
        if (!containsOperator(oprList, opr)) {
          oprList.add(opr);
        }
      }
    }
  }

  /**
   * Sizes the newly appended last row and keeps every earlier height. The one-argument
   * setRowHeight resets all rows to 18 and drops per-row heights, so old heights are saved first
   * and restored. Example: with 3 rows after the append, rows 0 and 1 keep their heights and row 2
   * gets numOperators times 18.
   */
  private void fitRowHeights(int numOperators) {
    int rowCount = routingTable.getRowCount()-1;
    int childRowCount = numOperators;
    int rowHeights[] = new int[rowCount];
    for (int i=0; i < rowCount; i++) {
      rowHeights[i] = routingTable.getRowHeight(i);
    }
    routingTable.setRowHeight(18);
    for (int i=0; i < rowCount; i++) {
      routingTable.setRowHeight(i, rowHeights[i]);
    }
    routingTable.setRowHeight(rowCount, (childRowCount*18));
  }

  /**
   * Same save, reset and restore as fitRowHeights, but for an existing row at editIdx; every other
   * row keeps its height.
   */
  private void resizeRow(int numOperators, int editIdx) {
    int rowCount = routingTable.getRowCount();
    int rowHeights[] = new int[rowCount];
    for (int i=0; i < rowCount; i++) {
      rowHeights[i] = routingTable.getRowHeight(i);
    }
    routingTable.setRowHeight(18);
    for (int i=0; i < rowCount; i++) {
      if (editIdx == i) {
        routingTable.setRowHeight(editIdx, (numOperators*18));
      } else {
        routingTable.setRowHeight(i, rowHeights[i]);
      }
    }
  }

  /**
   * Moves each height after removeIdx up by one so heights stay with their rows once the element
   * is deleted; example: heights 18, 54, 36 with removeIdx 1 become 18, 36.
   */
  private void removeRowHeight(int removeIdx) {
    int rowCount = routingTable.getRowCount();
    int rowHeights[] = new int[rowCount];
    for (int i=0; i < rowCount; i++) {
      rowHeights[i] = routingTable.getRowHeight(i);
    }
    routingTable.setRowHeight(18);
    for (int i=0; i < rowCount-1; i++) {
      if (i < removeIdx) {
        routingTable.setRowHeight(i, rowHeights[i]);
      } else {
        routingTable.setRowHeight(i, rowHeights[i+1]);
      }
    }
  }

  /**
   * Flattens the table row by row, in table order, into one list of operator pairs; returns null
   * when there are no rows, and a row with a null transactor list adds nothing.
   */
  private List collectRoutings() {
    List routings = null;
    for (int i=0; i < routingTable.getRowCount(); i++) {
      Operator firstOpr = (Operator) routingTable.getValueAt(i, 0);
      List secondList = (List) routingTable.getValueAt(i, 1);
      Collection col = createRoutings(firstOpr,
        (List) routingTable.getValueAt(i, 1));
      if (routings == null) {
        routings = new LinkedList();
      }
      if (col != null) {
        routings.addAll(col);
      }
    }
    return routings;
  }

  /**
   * Builds one pair per transactor, each with the presenter as first operator and action type 0; a
   * null or empty list yields null.
   */
  private Collection createRoutings(Operator firstOpr, List secondList) {
    Collection col = null;
    if (secondList != null) {
      for (int i=0; i < secondList.size(); i++) {
        if (col == null) {
          col = new LinkedList();
        }
        Operator secondOpr = (Operator) secondList.get(i);
        OperatorPair pair = new OperatorPair();
        pair.setFirstOperator(firstOpr);
        pair.setActionType(0);
        pair.setSecondOperator(secondOpr);
        col.add(pair);
      }
    }
    return col;
  }

  /**
   * Mirrors the selected row into both trees and enables Edit; with no row selected nothing
   * changes. Both trees are cleared first so older selections do not remain beside the new ones in
   * the multi-selection transactor tree.
   */
  public void refreshSelection() {
    int selectedRow = routingTable.getSelectedRow();
    if (selectedRow >= 0) {
      editButton.setEnabled(true);
      presenterTree.clearSelection();
      transactorTree.clearSelection();
      // handles selecting tree node
      Operator presenter = (Operator) routingTable
          .getValueAt(selectedRow, 0);
      selectOperator(presenterTree, presenter.getOperatorID()); // choose operator
      List transactors = (List) routingTable.getValueAt(selectedRow, 1);
      selectOperators(transactorTree, transactors); // choose operators
    }
  }

  /**
   * Returns the first row whose presenter has this operator ID, or -1 when none does.
   */
  private int findRowIndex(String operatorId) {
    int index = -1;
    for (int i=0; i < routingTable.getRowCount(); i++) {
      if (((Operator) routingTable.getValueAt(i, 0))
        .getOperatorID().equals(operatorId)) {
        index = i;
        break;
      }
    }
    return index;
  }
  
  /**
   * A null operator counts as absent; matching is by operator ID, not by object identity.
   */
  private boolean containsOperator(List opList, Operator opr) {
    if (opr == null) return false;
    return containsOperatorId(opList, opr.getOperatorID());
  }
  
  // search operator in list using OperatorId
  private boolean containsOperatorId(List opList, String operatorId) {
    boolean found = false;
    if (opList != null) {
      for (int i=0; i < opList.size(); i++) {
        Operator opr = (Operator) opList.get(i);
        if (opr.getOperatorID().equals(operatorId)) {
          found = true;
          break;
        }
      }
    }
    return found;
  }

  /**
	 * presenter = first operatorID 
   * transactors = second operatorID
	 */
  public void loadRoutings(List routings) {
    List prevList = null;
    Operator prevPresenter = null;

    // Existing rows are dropped first, so loading replaces the table contents rather than adding
    // to them.
    Vector dataVector = tableModel.getDataVector();
    dataVector.clear();

    if (routings != null) {
      int countSecond = 0;
      int numList = routings.size();
      String nextFirstID = "";
      String doneFirstID = "";

      // Groups the flat pairs into one row per first operator ID, in ascending ID order. Each pass
      // picks the smallest ID greater than nextFirstID, the last one emitted, and collects the
      // second operator of every pair with that ID in list order; the loop ends once as many
      // second operators have been placed as there are pairs.
      while (countSecond < numList) {
        for (int i=0; i < numList; i++) {
          OperatorPair pair = (OperatorPair) routings.get(i);
          String currFirstID = pair.getFirstOperatorId();

          // At the start of a pass doneFirstID equals nextFirstID, which marks that no candidate
          // has been chosen yet; a smaller ID later in the scan replaces the candidate and
          // restarts its list, while a larger one waits for a later pass.
          if (currFirstID.compareTo(nextFirstID) > 0) {
            if (!doneFirstID.equals(nextFirstID)
              && currFirstID.compareTo(doneFirstID) >= 0) {
              // add further second operators of the current presenter
              if (currFirstID.equals(doneFirstID)) {
                prevList.add(pair.getSecondOperator());
              }
            } else {
              doneFirstID = currFirstID;
              prevPresenter = pair.getFirstOperator();
              prevList = new LinkedList();
              prevList.add(pair.getSecondOperator()); // start the list of the smallest presenter so far
            }
          }
        }

        // Example: pairs (B,x), (A,y), (B,z), (A,w). Pass one picks B, A then replaces it, B is
        // skipped and w joins A, giving row A with y, w; pass two picks B with x and z, the count
        // reaches 4 and the loop stops.
        nextFirstID = doneFirstID;
        countSecond += prevList.size();

        Vector rowVector = new Vector();
        if (prevPresenter != null && prevList != null) {
          rowVector.add(prevPresenter);
          rowVector.add(prevList);
          dataVector.addElement(rowVector);
          // Each appended row gets 18 pixels per second operator, as in addOperator.
          fitRowHeights(prevList.size());
          routingTable.addNotify();
          routingTable.updateUI();
        }
      }
    }
  }

  /**
   * Walks parent links up to the root and reverses them, since TreePath expects the root first; a
   * null node gives a null path.
   */
  private TreePath toTreePath(TreeNode node) {
    if (node == null) {
      return null;
    }
    List nodes = new ArrayList();
    while (node != null) {
      nodes.add(node);
      node = node.getParent();
    }
    Collections.reverse(nodes);
    return new TreePath(nodes.toArray());
  }

  /**
   * The labels are created in the constructor through getMainPanel, so these setters work any time
   * after construction.
   */
  public void setCurrentStep(String currentStep) {
    currentStepLabel.setText("Current: " + currentStep);
  }

  public void setNextStep(String nextStep) {
    nextStepLabel.setText("Next: " + nextStep);
  }

  /**
   * True when any entry is null, meaning that operator was not found in the tree.
   */
  public boolean hasMissingPaths(TreePath[] paths) {
    boolean missing = false;
    for (int i=0; i < paths.length; i++) {
      if (paths[i] == null) {
        missing = true;
        break;
      }
    }
    return missing;
  }
  
  /**
   * Expands group operators found directly under the root into their members.
   */
  private void loadGroups(JTree tree) {
    TreeModel tm = tree.getModel();
    TreeNode root = (TreeNode) tm.getRoot();
    loadGroupNodes(root);
  }
  
  /**
   * Only the root's direct children are visited. A group is filled only while it is still a leaf,
   * so a group that already has members is not filled again on a later call, and deeper nodes,
   * including group members, are never expanded.
   */
  private void loadGroupNodes(TreeNode parent) {
    if (parent instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode tnode = (DefaultMutableTreeNode) parent;
      if (tnode.isRoot()) {
        for (Enumeration children = tnode.children(); children.hasMoreElements();) {
          TreeNode child = (TreeNode) children.nextElement();
          loadGroupNodes(child);
        }
      } else if (tnode.isLeaf()) {
        Object obj = tnode.getUserObject();
        if (obj instanceof Operator) {
          Operator opr = (Operator) obj;
          if (opr.isGroup()) {
            addGroupChildren(tnode, opr.getOperatorID());
          }
        }
      }
    }
  }
}
