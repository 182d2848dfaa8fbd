/*
 * Swing panel that shows a paged folder tree beside a document list and acts as the controller
 * both views report to. It builds its parts once, registering itself as listener and mouse handler
 * of the tree and the table. It then drives them through shared GuiState fields: tree page,
 * current folder, selected folder and file-list paging. Opening a folder by id goes pageToNode,
 * then selectNode, then openSelectedDocs, which reloads the tree, loads the folder's first
 * document page and rewrites the status line.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import asi.advclt.docimp.FtpConfig;
import asi.edms.data.FileRecord;
import asi.edms.data.ResourceInfo;
import asi.utility.Logger;

public class DocBrowserPanel extends JPanel {

  BorderLayout layout = new BorderLayout();
  FtpConfig ftpConfig = null;
  Logger logger = null;

  JSplitPane splitPane = null;
  PagerPanel folderPanel = null;
  ResultViewerPanel docPanel = null;
  FolderTree folderTree = null;
  DocumentTable documentTable = null;
  private TreePath selectedPath = null;

  BorderLayout borderLayout = new BorderLayout();
  JTextField statusField = new JTextField();

  final String tabPadding = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
  final String space = " ";

  private JFrame ownerFrame = null;

  public boolean active = false;

  public DocBrowserPanel(JFrame ownerFrame) {

    this.ownerFrame = ownerFrame;
    // Any failure while building is only printed, so the caller gets a panel that may be partly
    // assembled rather than an exception.
    try {
      logger = Logger.getInstance();
      buildUi();
      applyFont();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void clearTreeSelection() {
    this.folderTree.clearSelection();
  }

  public void clearListSelection() {
    this.documentTable.clearSelection();
  }

  void buildUi() throws Exception {
    // init layout
    setLayout(layout);

    // init component
    folderPanel = new PagerPanel(ownerFrame, this);
    docPanel = new ResultViewerPanel();

    // Controller (this) injected into the view panel
    docPanel.controller = this;

    // The tree and table belong to the two sub-panels; taking them here lets this panel register
    // itself as their listener and attach the mouse handlers.
    folderTree = folderPanel.view;
    folderTree.setListener(this);
    documentTable = docPanel.listView;
    documentTable.setListener(this);

    // register mouse listener
    folderTree.addMouseListener(new TreeMouseListener(this));
    documentTable.addMouseListener(new OwnerMouseAdapter(this));

    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, folderPanel, docPanel);
    splitPane.setContinuousLayout(true);
    splitPane.setOneTouchExpandable(true);
    splitPane.setDividerLocation(250);

    // assemble status panel
    statusField.setBackground(Color.white);
    statusField.setDisabledTextColor(Color.black);
    statusField.setEditable(false);
    statusField.setText(space);

    // assemble main panel
    setEnabled(false);

    add(splitPane, BorderLayout.CENTER);
    add(statusField, BorderLayout.NORTH);

    // reset states
    selectedPath = folderTree.getPathForRow(0);
    // reload sets selectedPath to row 0 again after the tree has been reloaded, so it points at
    // the reloaded first row rather than the one read before.
    reload();
  }

  /**
   * Reloads the tree, then refreshes the document panel's paging state, then resets selectedPath
   * to the first row; exceptions from these reloads go to the caller.
   */
  public void reload() throws Exception {
	folderPanel.reloadView();
    docPanel.updatePageState();
    selectedPath = folderTree.getPathForRow(0);
  }
  
  
  /**
   * Pages the folder tree forward, then backward, until the node with the given id is loaded;
   * else loads the tree around that folder.
   */
public void pageToNode(int id) throws Exception {
	  boolean success = false;
	  if(folderTree.hasNode(id)){
		  return;
	  }
	  else
	  {
		  // startPage keeps the page the search began on, so the backward pass restarts from it
		  // rather than from where the forward pass stopped; with treePage 2 and treePageCount 4,
		  // forward loads pages 3 and 4, backward loads 1 and 0.
		  int startPage = GuiState.treePage;
		  
		  // treePageCount is the upper page bound; forward search stops there.
		  while(GuiState.treePage < GuiState.treePageCount)
		  {
			  GuiState.treePage = GuiState.treePage + 1;
			  
			  folderTree.refreshKeepingSelection();
			  
			  if(folderTree.hasNode(id)){
				  success = true;
				  break;
			  }
		  }
		  if(!success)
		  {
			  GuiState.treePage = startPage;
			  
			  while(GuiState.treePage > 0)
			  {
				  GuiState.treePage = GuiState.treePage - 1;
				  
				  folderTree.refreshKeepingSelection();
				  
				  if(folderTree.hasNode(id)){
					  success = true;
					  break;
				  }
			  }
		  }
		  // When both passes fail, treePage is 0 at this check, since the backward loop runs all
		  // the way down to it.
		  if(!folderTree.hasNode(id))
		  {
			  // the tree holds one folder's path: load the path of the folder sought
			  folderTree.clearSelection();
			  GuiState.currentFolder = new ResourceInfo(id, "", 0, "D");
			  folderTree.refreshKeepingSelection();
		  }
		  
		  return;
	  }
  }
  
 /**
  * Loads and selects the node with the given id and opens its documents.
  */
public void openRow(int id) throws Exception {
	  
	  
	  pageToNode(id);
	  // pageToNode must run first, so the node is loaded when it is selected.
	  folderTree.selectNode(id);
      openSelectedDocs();
  }

  public FolderTree getTree() {
	  return this.folderTree;
  }
  
  private void openSelectedDocs() throws Exception {

    MainFrame mainFrame = MainFrame.getInstance();
    mainFrame.showWaitCursor();
      
    folderPanel.reloadView();
      
    // display content
    showFolder(folderTree.getSelectedFolder());

    // update status
    updateStatus();

    mainFrame.restoreCursor();
  }

  void onMouseClick(MouseEvent e) {
    // Only a double click (click count 2) opens the selected folder; any failure is printed and
    // shown in an error dialog instead of leaving the mouse handler as an exception.
    if (e.getClickCount() == 2) {
      try {
        openSelectedDocs();
      } catch (Exception ex) {
        ex.printStackTrace();
        JOptionPane.showMessageDialog(this, "Failed to open doc list.", "Info", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  public void showFolder(ResourceInfo folder) throws Exception {

    // With no folder selected nothing is loaded and the paging state is left as it was.
    if (folder != null) {
    	
      // File-list paging is reset to the first page and a zero count before loading, so a newly
      // opened folder never starts on the page number left over from the previous one.
      GuiState.fileListPage = 0;
      GuiState.fileListPageCount = 0;
      GuiState.fileListDirection = 0;

      GuiState.selectedFolderId = folder.getId();
      docPanel.loadPage(folder.getId());

      // A directory-type FileRecord carrying the folder's id and name is built only to pass the
      // folder's title to the document panel.
      FileRecord fileRecord = new FileRecord();
      fileRecord.setId(folder.getId());
      fileRecord.setType("D");
      fileRecord.setName(folder.getName());

      docPanel.showFolderName(fileRecord);
      
    }

  }

  public void showCreateFolderDialog() {
    folderPanel.showCreateFolderDialog();
  }

  public ResourceInfo getSelectedFolder() {
    return folderTree.getSelectedFolder();
  }

  /**
   * The selected folder named by its path in the tree, or the root folder (id 0) when none is selected.
   */
  public ResourceInfo getCurrentNode() {
    ResourceInfo folder = folderTree.getSelectedFolder();
    return folder != null ? new ResourceInfo(folder.getId(), folderTree.getSelectedPath(), folder.getCategory(), folder.getType())
        : new ResourceInfo("\\", 0, "");
  }

  public FileRecord getSelectedDoc() {
    return documentTable.getSelectedDocument();
  }

  public void updateStatus() {

    // Example: with path Docs, GuiState.folderCount 3 and fileCount 12 the field reads "Docs - [3
    // folder(s), 12 file(s)]".
    String foldername = folderTree.getSelectedPath();
    String status = " - [" + GuiState.folderCount + " folder(s), " + GuiState.fileCount + " file(s)]";
    statusField.setText(foldername + status);

  }

  public void applyFont() {
    Font font = AppSettings.getInstance().getFont();
    // When the settings hold no font, the tree, table and status field keep their current fonts.
    if(font != null) {
      folderTree.setFont(font);
      documentTable.setFont(font);
      statusField.setFont(font);
    }
  }

}
