/*
 * Turns the selection in the owner's file tree into a BarFileEntry. It takes the selected folder
 * first and uses the selected document only when no folder is selected. The two helper methods
 * read the tree's current node, one for the folder entry's description and one for its id.
 */
package asi.advclt.propertyimport.gui;

import java.net.URLDecoder;

import asi.edms.data.FileRecord;
import asi.edms.data.ResourceInfo;

public class RecordBuilder {
	MainFrame owner = null;

	public RecordBuilder(MainFrame main) {
		owner = main;
	}

	/**
	 * Builds an entry from the selected folder, or else from the selected file record.
	 */
	public BarFileEntry buildRecord() {
		BarFileEntry entry = null;
		ResourceInfo folder = owner.fileTree.getSelectedFolder();
		FileRecord record = owner.fileTree.getSelectedDoc();
		long size = 0;
		String fn = null, name = null;

		try {
			if (folder != null) {
				int id = folder.getId();
				name = folder.getName();
				String parent = folder.getType();
				int category = folder.getCategory();
				size = folder.getSize();

				entry = new BarFileEntry(id, name, parent, size, AdvClientMain.getInstance().getUsername(), category);
				entry.setSelected(folder.isDeleted());
				entry.description = getCurrentFolderName();
			} else if (record != null) {
				name = URLDecoder.decode(record.getName(), "UTF-8"); // the list sends its names URL-encoded
				int id = record.getId();
				String parent = record.getType();
				size = record.getSize();

				entry = new BarFileEntry(id, name, parent, size, record.getMimeType(), record.getCount());
				entry.setSelected(record.isDirty());
				entry.description = record.getMimeType();
			} else {
				System.out.println("nothing selected");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return entry;
	}

	public String getCurrentFolderName() {
		return owner.fileTree.getCurrentNode().getName();
	}

	public int getCurrentFolderId() {
		return owner.fileTree.getCurrentNode().getId();
	}
}
