/*
 * Shows the server's folder hierarchy as a tree: folder records fetched from DirMonClient are
 * linked under a hidden root by each record's category id, which names its parent, and the tree is
 * fully expanded after every load. Selection is shared through GuiState: clicks and
 * refreshKeepingSelection store the chosen folder in GuiState.currentFolder, and reloadTree
 * reselects it by id once the new nodes exist. Every reload ends by refreshing the PagerPanel
 * callback.
 */
package asi.advclt.propertyimport.gui;

import asi.edms.data.ResourceInfo;

import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FolderTree extends JTree{
	 DirMonClient folderSource = DirMonClient.getInstance();
	 DocBrowserPanel listener = null;
	 private DocumentTreeNode rootNode = null;
	 private DefaultTreeModel treeModel = null;
	 /**
	  * Path to reselect after a reload; it is set on clicks, on expansions and by
	  * refreshKeepingSelection.
	  */
	 private TreePath lastSelectedPath = null;
	 public static boolean autoExpand = true;
	 private int selectedRow  = -1;
	 private ResourceInfo selectedFolder = null;
	 
	 PagerPanel callback = null;
	 
	 public void setListener(DocBrowserPanel value){
		 this.listener = value;
	 }
	 
	 public FolderTree(PagerPanel callback){
		this.callback = callback;
	 	try{
	 		initialize();
	 	}catch(Exception e){
	 		e.printStackTrace();
	 	}

	}
	
	public void initialize() throws Exception{
		buildTree();
		
		TreeCollapseGuard treeCollapseGuard = new TreeCollapseGuard(this);
		this.addTreeWillExpandListener(treeCollapseGuard);
	}
	
	public void buildTree(){

		// The root stands for id 0, which findNodeById maps straight to the root, so records whose
		// category is 0 become top-level folders.
		ResourceInfo rootInfo = new ResourceInfo("\\",0,"");
		rootNode = new DocumentTreeNode(rootInfo);

		treeModel = new DefaultTreeModel(rootNode);
		treeModel.addTreeModelListener(new TreeChangeListener());
		
		this.setModel(treeModel);
		
		FolderCellRenderer renderer = new FolderCellRenderer();
		
		this.setCellRenderer(renderer);
		this.addMouseListener(new PanelMouseAdapter(this));
		
		// The root is hidden but handles are shown, so top-level folders still get expand
		// controls.
		this.setShowsRootHandles(true);
		this.scrollRowToVisible(0);
		this.setSelectionRow(0);
		this.setScrollsOnExpand(false);
		this.setEditable(false);
		this.setRootVisible(false);
		this.setTransferHandler(new FileDropHandler());
		
 
	}
	
	public void refreshKeepingSelection() throws Exception{
		// Remembers the current selection before fetching, so reloadTree can expand and reselect
		// it.
		this.lastSelectedPath = this.getSelectionPath();
		this.selectedRow  = this.getMinSelectionRow();
		ResourceInfo folder = getSelectedFolder();
		if (folder != null){
			GuiState.currentFolder = folder;
		}
		
		List list = DirMonClient.getInstance().getFileTree();
		reloadTree(list);
	}
	
	public void refresh() throws Exception{
		// Clearing the remembered folder makes restoreSelection do nothing on this reload.
		GuiState.currentFolder = null;
		List list = DirMonClient.getInstance().getFileTree();
		reloadTree(list);
	}
	
	public void selectNode(int nodeId) throws Exception{
		DocumentTreeNode node = null;
		node = findNodeById(nodeId,this.rootNode);
		if (node != null){
			Object[] paths = node.getPath();
			TreePath path = new TreePath(paths);
			this.setSelectionPath(path);
		}else{
			throw new Exception(new StringBuffer().append("can not find the node: ").append(nodeId).toString());
		}
	}
	
	public boolean hasNode(int nodeId){
		DocumentTreeNode node = findNodeById(nodeId,this.rootNode);
		if (node != null){
			return true;
		}else{
			return false;
		}

	}
	
	public void reloadTree(List list) throws Exception{
		// A null list keeps the current nodes, but the callback below still refreshes.
		if (list != null){
			this.rootNode.removeAllChildren();
			addNodes(list);
			this.treeModel.reload();
			// Expanding first makes the rows of the remembered path exist before it is selected.
			this.expandAll();
			if (lastSelectedPath != null){
				expandPath(this.lastSelectedPath);
				setSelectionPath(this.lastSelectedPath);
				// The old TreePath points at nodes that removeAllChildren discarded, so the
				// selection is redone by id against the new nodes.
				restoreSelection(list);
			}
		}
		this.callback.refresh();
	}
	
	public void expandAll(){
      // getRowCount grows as rows expand, so children revealed by one expansion are reached later
      // in the same loop.
      for (int i = 0; i < this.getRowCount(); i++)
      {
    	  this.expandRow(i);
      }
	}
	
	/**
	 * Selects the tree node of the remembered folder, found by its id.
	 */
	public void restoreSelection(List list){
		ResourceInfo rs = null;
		// Only the record whose id matches the remembered folder is selected and kept in
		// selectedFolder; nothing changes if that id is not in the list.
		if (GuiState.currentFolder != null){

			for(int i=0;i<list.size();i++){
				rs = (ResourceInfo)list.get(i);
				if (rs.getId() == GuiState.currentFolder.getId()){
					DocumentTreeNode node = findNodeById(rs.getId(),this.rootNode);
					if (node != null){
						this.setSelectionPath(new TreePath(node.getPath()));
					}
					selectedFolder = rs;
					break;
				}
			}
		}
	}
		
	private ResourceInfo findFolder(List list,int id){
		ResourceInfo result = null;
		ResourceInfo folder = null;

		// With a remembered folder, only that folder can be returned, and only when its id
		// matches; the list is scanned only when no folder is remembered.
		if (GuiState.currentFolder != null){
			if (id == GuiState.currentFolder.getId()){
				result = GuiState.currentFolder;
			}
		}else{
	
			for(int i=0;i<list.size();i++){
				folder = (ResourceInfo)list.get(i);
				if (folder.getId() == id){
					result = folder;
					break;
				}
			}
		}

		return result;
	}
	
	
	/**
	 * Each record goes under the node whose id equals its category; lookup only sees nodes already
	 * added, so a parent listed after its child is not found there and findFolder supplies a fresh
	 * node for it under the root. Returns the number of records processed, which is list.size().
	 */
	private int addNodes(List list){
		ResourceInfo item = null;
		int count = 0;
		ResourceInfo folder = null;
		DocumentTreeNode node = null;
		DocumentTreeNode parentNode = null;
			for(count=0;count<list.size();count++){
				item = (ResourceInfo)list.get(count);

				node = new DocumentTreeNode(item);

				parentNode = findNodeById(item.getCategory(),this.rootNode);
				if (parentNode != null){
					parentNode.add(node);
				}else{

					folder = findFolder(list,item.getCategory());
					if (folder != null){
						parentNode = new DocumentTreeNode(folder);

						this.rootNode.add(parentNode);

						parentNode.add(node);
					}
					else{// no parent found: attach to the root
						this.rootNode.add(node);
					}
				}

			}
		
		return count;
	}
	
	/**
	 * Depth-first search below parent that checks each child and then that child's subtree before
	 * the next sibling; id 0 returns parent itself. Example: for id 7 under a root whose child A
	 * (id 3) holds B (id 7), A is checked, then B is found inside A and returned.
	 */
	DocumentTreeNode findNodeById(int id,DocumentTreeNode parent){
		DocumentTreeNode result = null;
		
		if (id == 0){
			return parent;
		}

		Enumeration children = parent.children();
		DocumentTreeNode node = null;
		while(children.hasMoreElements() && (result == null)){
			node  = (DocumentTreeNode)children.nextElement();
			ResourceInfo resource = (ResourceInfo)node.getUserObject();
			
			if (resource.getId() == id){
				result = node;
				break;
			}else{
				result = findNodeById(id,node);
			}
		}
		
		return result;
	}
	
	/**
	 * TreePath.toString gives "[A, B]", and every comma becomes a backslash, so this turns into
	 * "[A\ B]" with the space kept; the bare root string "[\]" is special-cased to "[\\]".
	 */
	private String fixSeparators(String path){
		if ((path != null) && (path.equals("[\\]"))){//root
			path = "[\\\\]";
		}else{
			//for others
			while(true){
				if (path.indexOf(",") > 0){
					path = path.replace(',','\\');
				}else{
					break;
				}
			}
		}
		return path;
	}
	
	
	public String getSelectedPath(){
		String path = null;
		
		TreePath treePath = this.getSelectionPath();
		
		if (treePath != null){
			path = treePath.toString();
			path = fixSeparators(path);
 
		}
		return path;
	}
	
	/**
	 * Returns the record of the last path component, or null when nothing is selected.
	 */
	public ResourceInfo getSelectedFolder(){
		ResourceInfo folder = null;
		
		TreePath treePath = this.getSelectionPath();
		if (treePath != null){
			Object node = treePath.getLastPathComponent();
			
			if (node instanceof DocumentTreeNode){
				folder = ((DocumentTreeNode)node).getDocument();
			}
		}
		
		return folder;
	}

	void onTreeExpand(TreeExpansionEvent e) {
		try {
			// Storing the expanded path makes the next reload expand and select it.
			this.lastSelectedPath = e.getPath();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,new StringBuffer().append("System Error::").append(ex.getMessage()).toString() , "Info",JOptionPane.INFORMATION_MESSAGE);
		}
	}

	void onMouseClick(MouseEvent e){

		// Nothing is recorded until a DocBrowserPanel listener has been set.
		if (listener != null){
			this.lastSelectedPath = this.getSelectionPath();
			this.selectedRow  = this.getMinSelectionRow();
			ResourceInfo treeNode = getSelectedFolder();
			if (treeNode != null){
				GuiState.currentFolder = treeNode;
				// Unlike refreshKeepingSelection, a click also updates GuiState.selectedFolderId.
				GuiState.selectedFolderId = treeNode.getId();
			}
			listener.clearListSelection();
		}

	}
	
}
