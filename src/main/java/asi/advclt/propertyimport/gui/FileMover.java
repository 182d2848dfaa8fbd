package asi.advclt.propertyimport.gui;

import java.io.File;

/**
 * After a good scheduled or batch upload, deletes the source files and folders or moves them to
 * the target directory. One-off uploads (batch disabled) leave the sources alone.
 */
public class FileMover {
	private static FileMover instance = null;

	private boolean batchEnabled = false;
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
				delete(files[i]);
			} else if (targetPath != null && targetPath.trim().length() > 0) {
				File target = new File(targetPath, files[i].getName());
				if (!files[i].renameTo(target)) {
					System.out.println("can not move " + files[i] + " to " + target);
				}
			}
		}
	}

	private void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				delete(children[i]);
			}
		}
		file.delete();
	}
}
