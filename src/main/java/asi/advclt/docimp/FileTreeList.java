/*
 * Collects FileEntry objects for the files under a start path into a LinkedList subclass. scan
 * builds an instance that keeps the root path, user, domain and folder id, then collectFiles walks
 * the tree: each directory call returns a fresh list whose entries are copied into its caller's
 * list. For every file the path is cut relative to the root, wrapped in a FileEntry and prefixed
 * by setFullPath with the logical path for folderId and domainId, which also resets the entry's
 * name and folder.
 */
package asi.advclt.docimp;

import asi.utility.Logger;

import java.io.File;
import java.sql.Timestamp;
import java.util.LinkedList;

public class FileTreeList extends LinkedList{

	/**
	 * Platform separator used to split paths; rootPath must use the same separator for the
	 * substring arithmetic in relativePath and relativeParent to line up.
	 */
	private String separator = File.separator;
	private String keyName = null;
	private String rootPath = null;

	private boolean recursive = true;
	private boolean includeHidden = true;
	private int count = 0;
	private String userId = null;
	private String domainId = null;
    private Timestamp modified = null;
    private boolean skipped = false;
	/**
	 * Sum of the lengths of files collected by collectFiles calls on this instance, recursive ones
	 * included.
	 */
	private long totalSize = 0;
	Logger logger = null;

	public int folderId =  0;

	public FileTreeList( String rootPath, String userId, String domainId, int folderId ) {
		this.rootPath = rootPath;
		this.userId = userId;
		this.domainId = domainId;
		this.folderId = folderId;
	}

   /**
	* @param startPath
	* @param userId
	* @param domainId
	* @param folderId
	* @return A List of FileEntry objects for all of the files under the startPath
	* @throws Exception
	*/
	public static FileTreeList scan( String startPath, String userId, String domainId, int folderId ) throws Exception {
		FileTreeList fileList = new FileTreeList(startPath, userId, domainId, folderId );
		// The returned list is the one built inside collectFiles, not this instance, but it
		// carries the same root, user, domain and folder id.
		return fileList.collectFiles(startPath);
	}

   /**
	* @param startPath
	* @return A List of FileEntry objects for all of the files under the startPath
	* @throws Exception
	*/
	public FileTreeList collectFiles(String startPath) throws Exception {
		FileTreeList fileList = new FileTreeList( rootPath, userId, domainId, folderId );
		FileTreeList subList = null;
		String absolutePath = null;
		String relativePath = null;
		String relativeParent = null;
		String fileName = null;
		String extension = null;
		FileEntry fileEntry = null;
		long fileLength = 0;
		int cnt = 0;
		File startFile = new File(startPath);
		File[] children = listChildren(startFile);
		
		// A start path that is a file, or a directory whose listing returns null, falls to the
		// else branch and yields one entry.
		if( startFile.isDirectory() && children != null  ) {
			for( int i = 0 ; i < children.length; i++ ) {
			    File child = children[i];
				if (child == null  || ! child.exists()){
					Logger.getInstance().logWarning("File does not exist: " + child.getName() );
					child = null;
					continue;
				}
				// Subdirectories are walked on this same instance, so rootPath stays the original
				// root; their entries are appended in listing order.
				if( child.isDirectory() )  {
					subList = collectFiles(child.getAbsolutePath());
					for( int j = 0; j < subList.size(); j++ ) {
						fileList.add( (FileEntry) subList.get(j));
                    }
                    subList = null;
                } else {
                	absolutePath = child.getAbsolutePath();
	          		// Example: rootPath /data/up and file /data/up/A/b.pdf give relative path
	          		// A/b.pdf and parent A; for /data/up/b.pdf the parent is null.
	          		relativePath = relativePath(absolutePath);
	          		relativeParent = relativeParent(absolutePath);
	          		fileName = child.getName();
					extension = getExtension(absolutePath);
					fileLength = child.length();
					fileEntry = new FileEntry(absolutePath, relativeParent, fileName, relativePath, extension, fileLength);
					fileEntry.setKind( computeDepth(relativePath));
	                Timestamp dt = new Timestamp(child.lastModified());
	                dt.setTime(child.lastModified());
	                fileEntry.setModified(dt);
					// rootDir carries the user id, not a directory.
					fileEntry.setRootDir(userId);
					setFullPath(fileEntry);
					totalSize += fileLength;                    
					fileList.add( fileEntry );
					fileEntry = null;
				}
				child = null;
			}
		} else {
            File child = startFile;
        	absolutePath = child.getAbsolutePath();
          	// When the file's path is no longer than the root, as when the scan starts on the file
          	// itself, the bare file name is used instead of cutting past the root.
          	relativePath = absolutePath.length() > rootPath.length() ? relativePath(absolutePath) : child.getName();
          	relativeParent = relativeParent(absolutePath);
          	fileName = child.getName();
			extension = getExtension(absolutePath);
			fileLength = child.length();
			fileEntry = new FileEntry(absolutePath, relativeParent, fileName, relativePath, extension, fileLength);
            fileEntry.setModified(new Timestamp(child.lastModified()));
			fileEntry.setKind( computeDepth(relativePath));
			fileEntry.setRootDir(userId);
			setFullPath(fileEntry);
			fileList.add( fileEntry);
			fileEntry = null;
			totalSize += fileLength;
        }
		return fileList;
	}


	public String getUserId() {
		return userId;
	}

	public String getDomainId() {
		return domainId;
	}

	private int computeDepth(String relativePath) {
		String sFirst = firstSegment(relativePath);
		int depth = 0;
		if (sFirst==null) depth = 0;
		return depth;
	}

	private String firstSegment(String path) {
		String rc = null;
		int pos = 0;
		// Gives the part before the first separator, or null when there is none or it sits at
		// index 0.
		pos = path.indexOf(separator);
		if (pos>0) rc = path.substring(0,pos);
		return rc;
	}

	public static String getExtension( String fileName) throws Exception {
		String ext = "";
		int pos = 0;
		int sep_pos = 0;
		pos = fileName.lastIndexOf(".");
		sep_pos = fileName.lastIndexOf(File.separator);
		// The dot must come after the last separator and past index 0: /d/report.v2.pdf gives
		// "pdf", /dir.x/file gives "" and a bare .bashrc gives "".
		if (pos > 0 && sep_pos < pos ) {
			ext = fileName.substring(pos+1);
		}
		return ext;
	}

	private String relativePath( String fileName) throws Exception {
		// Skips rootPath plus one character for the separator, so the path must lie under rootPath
		// and be longer than it or substring throws.
		String path = fileName.substring(rootPath.length() + 1);//adjust for separator
		return path;
	}

	private String relativeParent( String fileName) throws Exception {
		String path = null;
		int sep_pos = 0;
		sep_pos = fileName.lastIndexOf(separator);
		// The last separator must lie beyond the root, so files directly in the root get null.
		if (sep_pos > 0 && sep_pos > rootPath.length() ) {
			path = fileName.substring(rootPath.length() + 1,sep_pos);
		}
		return path;
	}

	/**
	 * Returns null for anything that is not a directory, and also when listFiles itself returns
	 * null.
	 */
	public static File[] listChildren(File parent) throws Exception {
		File[] rc = null;
		if (parent.isDirectory() ) {
			rc =  parent.listFiles();
		}
		return rc;
	}
	
	private void setFullPath(FileEntry fileEntry) throws Exception {
		// prefix is the logical path looked up for this list's folderId and domainId;
		// setRelativePath then re-derives the entry's name and folder from the combined path.
		String prefix = asi.edmsapi.EdmsFileManager.getLogicalPath(folderId, domainId);
		// Folder 0 (the root) joins the prefix as it is. Every other folder puts a backslash between the prefix
		// and the path.
		if( folderId == 0 ) {
			fileEntry.setRelativePath(prefix + fileEntry.getRelativePath());
		} else {
			fileEntry.setRelativePath(prefix + "\\" + fileEntry.getRelativePath());
		}		
	}

}
