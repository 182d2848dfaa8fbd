package asi.advclt.propertyimport.gui;

import java.io.File;

/**
 * After a good scheduled or batch upload, deletes the uploaded source files or moves them to the
 * target directory; a source folder itself stays, only its contents go. One-off uploads (batch
 * disabled) leave the sources alone.
 */
public class FileMover {
	private static FileMover instance = null;

	private boolean batchEnabled = false;
	/**
	 * Deleting is the default, so enabling batch without choosing a mode deletes the sources.
	 */
	private boolean deleteMode = true;
	private String targetPath = null;

	public static synchronized FileMover getInstance() {
		if (instance == null) {
			instance = new FileMover();
		}
		return instance;
	}

	public void setBatchEnabled(boolean batchEnabled) {
		this.batchEnabled = batchEnabled;
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public void processFiles(File[] files) {
		if (!batchEnabled || files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (deleteMode) {
				// false keeps a top-level folder and deletes only its contents; a plain file is
				// deleted itself.
				delete(files[i], false);
			} else if (targetPath != null && targetPath.trim().length() > 0) {
				// A folder "in" holding "a.txt", moved to target T, ends up as T/in/a.txt.
				move(files[i], new File(targetPath, files[i].getName()));
			}
		}
	}

	/**
	 * A folder stays (it is watched): its uploaded contents move into the target folder of its
	 * name, a subfolder into the one the target already holds, if any.
	 */
	private void move(File file, File target) {
		File[] children = file.listFiles();
		if (children == null) {
			// listFiles returns null for a plain file, so the file itself is renamed.
			children = new File[] {file};
		} else {
			target.mkdirs();
		}
		for (int i = 0; i < children.length; i++) {
			File to = children[i] == file ? target : new File(target, children[i].getName());
			if (children[i] != file && children[i].isDirectory() && to.isDirectory()) {
				move(children[i], to);
				// File.delete fails on a folder that is not empty, so a subfolder keeps any child
				// that could not be moved.
				children[i].delete();
			} else if (!children[i].renameTo(to)) {
				System.out.println("can not move " + children[i] + " to " + to);
			}
		}
	}

	/** Deletes the file, or the contents of the folder (and the folder itself when not top). */
	private void delete(File file, boolean self) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				delete(children[i], true);
			}
		}
		if (self || children == null) {
			file.delete();
		}
	}
}
