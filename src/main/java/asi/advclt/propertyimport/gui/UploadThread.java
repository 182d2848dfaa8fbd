/*
 * Runs an upload job on its own thread, copying local files to the shared location in
 * AdvClientMain.location and then registering them with the server through DirMonClient. The batch
 * constructors prepare selected files and folders, which run walks recursively with extension,
 * date and duplicate filters; the three-file constructor prepares one zip, property and ACL
 * upload. pause and resumeJob share a lock and flag that the worker checks before each folder,
 * document or single-item file, so a pause takes hold between items. At the end run clears the
 * current job, reopens the target folder unless in batch mode, and passes the files to FileMover
 * on success.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.TableRow;
import asi.advclt.RecordRegistry;
import asi.advclt.docimp.FileCopier;
import asi.edms.data.DocImportRecord;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Timer;

import javax.swing.JOptionPane;

import tasman.bars.ReadOptions;

public class UploadThread extends Thread implements TransferJob{

	File[] files = null;
	File zipFile = null;
	File propFile = null;
	File aclFile = null;
	
	String parentPath = null;
	int parentId = 0;
	
	/**
	 * True only for the three-file constructor; run uses it to choose uploadSingle over the batch
	 * walk.
	 */
	boolean singleItem = false;
	
	Timestamp dateLimit = null;
	/**
	 * Zero accepts every file, a positive value keeps files modified at or after dateLimit, and a
	 * negative value keeps those strictly before it.
	 */
	int dateMode = 0;
	boolean overwrite = false;
	/**
	 * 0 compares time stamps, 1 checks for an existing name, and 2 and 3 skip the check; the value
	 * is also passed on to uploadFtpFile.
	 */
	int duplicateMode = 0;
	
	String fileFilter = null;
	int metadataMode = 0;
	
	boolean requireMetadata = false;
	boolean ocrFlag = false;
	
	ReadOptions readOptions;

	private final Object pauseLock = new Object();
	/**
	 * Volatile and written under pauseLock, so resumeJob's notifyAll wakes any worker waiting on
	 * that lock in waitWhilePaused.
	 */
	private volatile boolean suspended = false;

	/**
	 * @param inputFileObjects
	 * @param destinationFolderId
	 * @param duplicateMode
	 * @param typeFilter
	 */
	public UploadThread(File[] inputFileObjects, int destinationFolderId, int duplicateMode, String typeFilter) {
		this.files = inputFileObjects;
		this.parentId = destinationFolderId;
		this.duplicateMode = duplicateMode;
		this.fileFilter = typeFilter;
		
		// Lower-cased and trimmed so it compares with the lower-cased extensions from
		// getFileExtension.
		if (typeFilter != null)
			this.fileFilter = typeFilter.toLowerCase().trim();
		
	}
	
	public UploadThread(File[] files, 
						int folderId, 
						String folderPath,
						Timestamp afterDate,
						int afterFlag,
						boolean overwriteFlag,
						int duplicateMode,
						String fileFilter,
						int metaMode,
						ReadOptions readOptions) {
		
		this.files = files;
		this.parentId = folderId;
		this.parentPath = folderPath;
		this.dateLimit = afterDate;
		this.overwrite = overwriteFlag;
		this.dateMode = afterFlag;
		this.duplicateMode = duplicateMode;
		this.metadataMode = metaMode;
		this.fileFilter = fileFilter;
		
		if (fileFilter != null)
			this.fileFilter = fileFilter.toLowerCase().trim();
		
		this.readOptions = readOptions;
	}
    
	public UploadThread(File zipFile,
						File propFile,
						File aclFile,
						int folderId,
						String folderPath) {
		
		this.zipFile = zipFile;
		this.propFile = propFile;						
		this.aclFile = aclFile;						
		this.parentId = folderId;
		this.parentPath = folderPath;
		
		this.singleItem = true;
		
	}

    public void pause() {

    	synchronized (pauseLock) {
    		// Only sets the flag; the worker stops at its next waitWhilePaused call, so a copy
    		// already in progress finishes first.
    		suspended = true;
    	}
    }
    
    public void startJob() {
    	// Starts the thread, which executes run once; a Thread cannot be started a second time.
    	start();
    }
    
    public void resumeJob() {
    	synchronized (pauseLock) {
    		suspended = false;
    		pauseLock.notifyAll();
    	}
    }

    private void waitWhilePaused() throws InterruptedException {
    	synchronized (pauseLock) {
    		// Loops rather than waiting once, so a spurious wakeup while still suspended keeps the
    		// worker blocked.
    		while (suspended)
    			pauseLock.wait();
    	}
    }
    
    public void setMetadataRequired(boolean flag) {
    	this.requireMetadata = flag;
    }
    
    /**
     * This flag sets ocrFlag, which is passed on to each uploadFtpFile call.
     */
    public void setOcrFlag(boolean flag) {
    	this.ocrFlag = flag;
    }
    
    
	@Override
	public void run() {
		
		try {
			
			boolean status = false;
			
			if (this.singleItem)
				status = uploadSingle();
			else
				status = isRunning();

			// Cleared before the view refresh and the file move, whether or not the upload
			// succeeded.
			AdvClientMain.currentJob = null;
			
			if (!AdvClientMain.batch) {
				MainFrame.getInstance().openFolder(this.parentId);
			}
			
			// FileMover receives the selected files only when the job reported success.
			if (status) {
				FileMover.getInstance().processFiles(this.files);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean uploadSingle() {
		
		boolean status = false;
		
		try {
					
			// Each present file is uploaded in turn, and the returned status is that of the last
			// one attempted, so an ACL upload that fails after a good zip upload gives false.
			if (this.zipFile != null)
				status = uploadFile("ZipFile");

			if (this.propFile != null)
				status = uploadFile("PropFile");
				
			if (this.aclFile != null)
				status = uploadFile("AclFile");
			
		} catch (Exception e) {
			TransferLauncher.logMessage(e.getMessage());
		}
		
		return status;
	}
	
	public boolean uploadFile(String fileType) {
		
		boolean status = false;
		File fileObj = null;
		
		// Any type other than "ZipFile" or "PropFile" selects the ACL file.
		if (fileType.equals("ZipFile"))
			fileObj = this.zipFile;
		else if (fileType.equals("PropFile"))
			fileObj = this.propFile;
		else
			fileObj = this.aclFile;
		
		try {
						
			if (fileObj != null) {
				
				waitWhilePaused();
				Timestamp start = new Timestamp(System.currentTimeMillis());
				long fileSize = fileObj.length();
				
				String filename = fileObj.getName();
				
				// The URL-encoded name is used both for the server copy and for the database call,
				// so the two refer to the same file.
				filename = URLEncoder.encode(filename, "UTF-8");
				
				String filePath = fileObj.getPath();
				
				logMessage("UPLOAD[request start: " + start + " COPY FILE: " + filename + " size (" + fileSize + ")");
				
				// 1. upload file to server
				this.copyToServer(filePath, filename, AdvClientMain.location);
				
				// 2. update to db
				logMessage("UPLOAD[import to server database......");
				
				DirMonClient client = DirMonClient.getInstance();
				
				int result = 0;
				
				// The zip is registered as a type "D" entry under the target folder, while
				// property and ACL files go to their own client calls.
				if (fileType.equals("ZipFile")) {
					result = client.addFileFolder(filename, 
	            			"D",
	            			"",
	            			this.parentId,
	            			fileSize);					
				} else if (fileType.equals("PropFile"))	 {
					result = client.addProperty(filename, this.parentId);
				} else {
					result = client.addAcl(filename, this.parentId);
				}

				Timestamp end = new Timestamp(System.currentTimeMillis());
				
				// Only a result of exactly 1 counts as success; any other value logs a failure and
				// shows a dialog.
				if (result == 1) {
					logMessage("UPLOAD: " + filename + " completed at " + end);
					status = true;
				} else {
					logMessage("UPLOAD: " + filename + " failed at " + end);
					showError("Upload " + filename + " failed. Maybe your disk is full. Please contact your system administrator to solve this problem.");
				}
			
			}
		
		} catch (Exception e) {
			TransferLauncher.logMessage(e.getMessage());
		}
		
		return status;
	}
	
	private boolean matchesFilter(String fileName) {
		
		boolean status = true;
		
		// An empty or null filter lets every name through.
		if (this.fileFilter != null && this.fileFilter.length() > 0) {
			
			String typeName = getFileExtension(fileName);
			
			if (typeName != null) {
				
				// This is a substring test on the whole filter text, so with the filter "pdf,docx"
				// the extension "doc" also passes.
				if (this.fileFilter.indexOf(typeName) < 0)
					status = false;
				
			} else {
				// When a filter is set, a name with no usable extension is rejected.
				status = false;
			}
			
			return status;
			
		} else {
			return true;
		}
		
	}
	
	private String getFileExtension(String filename) {
		
		String fileExt = null;
		
		int position = filename.lastIndexOf(".");
		
		// Because position must be above zero, a name with a leading dot such as ".profile" has no
		// extension.
		if (position > 0) {
			fileExt = filename.substring(position + 1, filename.length());
			fileExt = fileExt.toLowerCase().trim();
		}
		
		return fileExt;
	}
	
	/**
	 * Imports the selected files and folders.
	 */
	public boolean isRunning() {
		
		boolean status = false;
		Timer timer = null;
		
		try {
		
			timer = new Timer();
			
			File file = null;
			
			// Each selected folder is walked with its own parent as the root, so relative paths
			// start with that folder's name.
			for (int j = 0; j < files.length; j++) {
			
				file = files[j];
				
				if (file.isDirectory()) {
					
					//recursive call to get subFolder&files
					importFolder(file, file.getParentFile());
							
				} else {
					
					if (file.isFile()) {
						
						if (matchesFilter(file.getName()))
							importDocument(file, null);
						else
							logMessage(file.getName() + " does not match filter [ " + this.fileFilter + " ].");
						
							
					} else {

						// neither a directory nor a file, import its parent folder
						File parentFile = file.getParentFile();
						importFolder(parentFile, parentFile.getParentFile());
					}		
				}				
			}
			
			timer.cancel();
			
			// Status becomes true only when every entry was processed without an exception
			// reaching this method.
			status = true;
			
		} catch (Exception e) {
			
			if (timer != null)
				timer.cancel();
			
			e.printStackTrace();
			logMessage(e.getMessage());
		}
		
		return status;
	}
	
	private void logMessage(String message) {
		try {
			// Batch runs write to the shared Logger, and interactive runs show the message in the
			// main window's status bar.
			if (AdvClientMain.batch)
				asi.utility.Logger.getInstance().write(message);
			else
				MainFrame.getInstance().setStatusText(message);

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void showError(String message) {
		try {
			JOptionPane.showMessageDialog(MainFrame.getInstance(), message, "Info", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	

	private void importFolder(File  dirFile, File rootFile) throws Exception {
		
		// Checked once per folder, before the folder is created and before its children are
		// visited.
		waitWhilePaused();
		String folderName = dirFile.getName();
    	String relPath = null;
    	String fullPath = null;
    	
    	DocImportRecord ar = new DocImportRecord();
    	
    	if (rootFile != null) {
    	
    		// For a folder directly under rootFile this yields null, so the top selected folder
    		// takes the addFolder overload without a path.
    		relPath = relativePathOf(dirFile, rootFile);
		
    		fullPath = relPath;
    	
    	}
    	
    	int result = 0;
    	DirMonClient client = DirMonClient.getInstance();
    	
		try {
			
			if (fullPath == null)
		    	result = client.addFolder(folderName,
		    								this.parentId,
		    								dirFile.lastModified());
		    	
		    else
		    	result = client.addFolder(folderName,
		    								fullPath, 
    								this.parentId,
    								dirFile.lastModified());
		    	
		    // A non-positive result is reported as an existing folder; client exceptions are
		    // printed and the walk carries on with result 0.
		    if (result > 0)
		    	logMessage("Folder " + folderName + " created");
		    else
		    	logMessage("Folder " + folderName + " already exists in the system");
	
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		PersonTable table = PersonTable.getInstance();

		// print a message in the queue
		ar.setStartTime(new Timestamp(System.currentTimeMillis()));
		ar.setResourceType("Folder");
		ar.setResourceName(folderName);
		ar.targetPath = this.parentPath;
			
		// The record is enqueued before its status text and end time are filled in, and
		// PersonTable is refreshed only after both are set.
		TransferLauncher.enqueueTransfer(ar);
		
		if (result > 0) {
			ar.setStatusText(folderName + " folder created");
	    } else
	    	ar.setStatusText(folderName + " already exists in the system");
		
		ar.setEndTime(new Timestamp(System.currentTimeMillis()));
		
		table.refresh();

		// listFiles returns null for an unreadable directory, whose contents are then skipped.
		File[] children = dirFile.listFiles();
		if (children == null)
			children = new File[0];
    	File child = null;
    	
    	// Children keep the same rootFile, so every relative path below is measured from the
    	// parent of the originally selected folder.
    	for (int i = 0; i < children.length; i++) {
    		
    		child = children[i];
    		
    		if (child.isDirectory())
    			importFolder(child, rootFile);
    		else if (matchesFilter(child.getName()))
    			importDocument(child, rootFile);
    		else
    			logMessage(child.getName() + " does not match filter [ " + this.fileFilter + " ].");
    		
    	}
    	
    }
	
	private boolean isInDateRange(long fileObjTime) {
			
		boolean status = false;
		
		// Example with dateLimit at time 1000: mode 1 keeps a file modified at 1000 and drops one
		// at 999, while mode -1 keeps 999 and drops 1000.
		if (this.dateMode == 0)	{
			//every other file
			status = true;
		} else if (this.dateMode > 0) {
			//after given date
			if (fileObjTime >= this.dateLimit.getTime())
				status = true;
		} else {
			//before given date
			if (fileObjTime < this.dateLimit.getTime())
				status = true;
		}
	
		return status;
	}
	
	private boolean isUploadNeeded(int folderId, String folderPath, String filename, long timeStamp) throws Exception {
		
		boolean status = true;
		
		// 0 = time stamp check, 1 = file name check, 2 and 3 skip the check
		
		if (this.duplicateMode == 2 || this.duplicateMode == 3)
			status = true;
		else {
		
			try {
				
				if (this.duplicateMode == 1) {
					// do duplicate name check
					DirMonClient client = DirMonClient.getInstance();				
					int id = client.getResId(folderId, folderPath, filename);
				
					// A positive resource id means the name already exists in that folder and
					// path, so the file is skipped.
					if (id > 0)
						status = false;
					else
						status = true;
					
					return status;
					
				} else if (this.duplicateMode == 0) { 
					// do time stamp check
					DirMonClient client = DirMonClient.getInstance();
					
					long duplicateTime = client.getResTime(folderId, folderPath, filename);
					
					//not in the system
					if (duplicateTime == 0)
						status = true;
					else {
						//duplicate time stamp
						if (timeStamp > (duplicateTime + 1))
							status = true;
						else
							status = false;
					}
				}
				
			} catch (Exception e) {
				// A failed lookup is logged and status stays true, so the file is uploaded anyway.
				logMessage(e.getMessage());
			}
		}
		
		return status;
	}
	
    /**
     * Uploads a single file and registers it on the server.
     */	
    private void importDocument(File fileObj, File rootFile) throws Exception {

    	String relPath = null;
    	
    	waitWhilePaused();
    	int id = 0;
    	long time = System.currentTimeMillis();
    	boolean printError = true;
        
        String lanPath = fileObj.getPath();
        String originName = fileObj.getName();
        String filename = URLEncoder.encode(originName, "UTF-8");

    	Timestamp starttime = new Timestamp(time);
    	long fileTime = fileObj.lastModified();
    			
    	// The date filter comes first, so a file outside the range is neither copied nor checked
    	// for duplicates.
    	if (isInDateRange(fileTime)) {
        	
    		// the copy on the server gets a unique name built from the current time
        	String serverName = "OE_LAN_FILE" + time + filename; 
            
	    	if (rootFile != null)
	    		relPath = relativePathOf(fileObj, rootFile);
		    		
    		if (isUploadNeeded(this.parentId, relPath, originName, fileTime)) {
    			
    			logMessage("UPLOAD[request start: " + starttime + " COPY FILE: " + originName + " size (" + fileObj.length() + ")");			
    			
    			// The copy is made under the generated name before the server call that registers
    			// it; at time 123, "a b.txt" becomes OE_LAN_FILE123a+b.txt.
    			copyToServer(lanPath, serverName, AdvClientMain.location);
    			
    			DirMonClient client = DirMonClient.getInstance();
        		
        		TableRow row = null;
        		
        		// metadata registered for this file name
    			row = RecordRegistry.find(originName);
        		
    			// When metadata is registered for this file name, its key replaces the relative
    			// path computed from the folder walk.
    			if (row != null) {
    				
    				String foundKey = row.getKey();
    				
    				if (foundKey != null)
    					relPath = foundKey;
    				
    				id = client.uploadFtpFile(serverName, 
											  this.parentId, 
											  filename, 
											  relPath, 
											  fileTime, 
											  row,
											  this.duplicateMode,
											  this.ocrFlag,
											  BarCodeOptionsPanel.formatBarCodeResult(fileObj, this.readOptions, null));
    				
    				printError = true;
    				
    			} else {
    				// The file has already been copied here but is not registered; with printError
    				// false, the failure dialog stays hidden while id stays 0.
    				if (this.requireMetadata) {
    					logMessage("There is no metadata for " + originName + ", transaction cancleed.");
    					printError = false;
    				} else {
						id = client.uploadFtpFile(serverName, this.parentId, filename, relPath, fileTime, this.duplicateMode, this.metadataMode, this.ocrFlag, BarCodeOptionsPanel.formatBarCodeResult(fileObj,this.readOptions, null));
    				}
    			}
    			
		    	Timestamp endtime = new Timestamp(System.currentTimeMillis());
	
		    	// Only a positive id counts as success.
		    	if (id > 0) {
					logMessage("UPLOAD: " + originName + " completed at " + endtime);
				} else {
					logMessage("UPLOAD: " + originName + " failed at " + endtime);
					
					if (printError)
						showError("UPLOAD: " + originName + " failed. Maybe your disk is full. Please contact your system administrator to solve this problem.");
				}
    			
    		} else {
    			logMessage("Transaction cancelled for " + originName + " based on the creation model");
    		}
	            
        } else {
        	logMessage(originName + "[" + fileObj.lastModified() + "] not in the date range.");
        }
        
    }     
    
    /**
     * Get the relative path.
     */
    private String relativePathOf(File fileObj, File rootFile) {

        String relPath = null;
        String name = fileObj.getName();
        String path = fileObj.getPath();

        	int lanPathLength = rootFile.getPath().length();
	        int end = path.length() - name.length();
	
	        // The pre-decrement drops the separator before the name. With root C:\data, the file
	        // C:\data\a\b\x.txt gives end 11 and the substring "\a\b", which becomes "a\b"; a file
	        // directly in C:\data gives end 7, which is not above 7, so the result is null.
	        if (--end > lanPathLength) {
	            relPath = path.substring(lanPathLength, end);
	            // the leading separator (a backslash, or "/" on systems that use it) is stripped
	            if (relPath.indexOf("\\") == 0 || relPath.indexOf(File.separator) == 0) {
	                relPath = relPath.substring(1, relPath.length());
	            }
	        }
	        
        return relPath;
    }
    
	public static void copyToServer(String localPath, String fileName, String sharedPath) throws Exception {
		
		// The destination is the shared path joined to the given name with the platform separator.
		FileCopier.copyFile(localPath, sharedPath + File.separator + fileName);
		
	}	
	
}
