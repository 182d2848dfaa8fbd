package asi.webdav;

import asi.edms.common.DocUtils;
import asi.edms.data.DataDocType;
import asi.edms.data.DocSubmission;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocumentProperties;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocVersionDao;
import asi.edms.data.StorageLocation;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.IndexManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.ApiException;
import asi.edmsapi.DocumentDetails;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <pre>
 * Handles file operations for WebDAV requests
 * </pre>
 */
public class WebdavFileManager {

    /** WebdavFileManager instance */
    private static WebdavFileManager instance = null;
    private static int maxNameLength = 50;

    /**
     * <pre>
     * Returns WebdavFileManager instance
     * </pre>
     */
    public static WebdavFileManager getInstance() {
        if (null == instance) {
            instance = new WebdavFileManager();
        }
        return instance;
    }

    /**
     * WebdavFileManager constructor
     */
    private WebdavFileManager() {
    }

    /**
     * For current webdav request to retrieve the file data using user id and path
     * @param currentPath WebDAV path of the resource
     * @param request HTTP request object.
     * @return FileData object, or null if not found
     */
    FileData findFileData(String currentPath, HttpServletRequest request)  
    	throws ResourceNotFoundException {
    	
        FileData fileData = null;

		try {
			UserSession user = EdmsUserManager.getInstance().getSessionUser(request);
			if (currentPath == null || user == null) {
				throw new ResourceNotFoundException("Resource not found");
			}
			else {
				String path = null;
				int resourceId = 0;

				path = PathResolver.resolve(currentPath, user.getDomainName());
				if (path.length() != 0) {
					resourceId = EdmsFileManager.getInstance().findResourceIdByPath(
							path,user.getUserId(), user.getDomainId());					
					fileData = EdmsFileManager.getInstance().getFileDataById(
							resourceId, user.getDomainId());
					// a document's versions share its name: the path stands for the newest
					DocumentVersion newest = fileData != null && isNotFolder(fileData) ? DocVersionDao.getMaxVersion(fileData.getRevision(), fileData.getFileName(), user.getDomainId()) : null;
					if (newest != null && newest.getVersionId() != resourceId)
						fileData = EdmsFileManager.getInstance().getFileDataById(newest.getVersionId(), user.getDomainId());
				}
			}
		}
		catch (Exception e) {
			fileData = null;
		}
		return fileData;
    }
    

    /**
     * @param currentPath WebDAV path of the folder
     * @param request HTTP request object.
     * @return a list of the folder's child items
     */
    public List getChildNameList(String currentPath, HttpServletRequest request) throws Exception {
    	System.out.println(new StringBuffer().append("WebdavFileManager.getChildNameList.currentPath=").append(currentPath).toString());
        List resultList = null;
        
        UserSession user = EdmsUserManager.getInstance().getSessionUser(request);
        if (currentPath != null && user != null) {
        	String path = null;
        	int resourceId = 0;

        	path = PathResolver.resolve(currentPath, user.getDomainName());
        	System.out.println(new StringBuffer().append("1. getChildNameList.currentPath=").append(path).toString());
        	if (path.length() != 0) {
        		resourceId = EdmsFileManager.getInstance().findResourceIdByPath(path, user.getUserId(), user.getDomainId());
        	}

        	System.out.println(new StringBuffer().append("2. resId=").append(resourceId).append(";userId=").append(user.getUserId()).append(";domainId=").append(user.getDomainId()).toString());
        	resultList = EdmsFileManager.getInstance().getWebDavFolderItems
        		(resourceId, user.getDomainId(), user.getUserId(), user.getDomainName(), "/webdav");
        }
        return resultList;
    }
    
    /**
     * Creates a folder for the specified resource.
     * @param path Full resource path that starts with a slash ("/"), e.g., "/folder1/folder2/mydoc.pdf".
     * @param request HTTP request object.
     * @return true if the folder was successfully created; false if the folder already exists or access is denied.
     */    
    public boolean createFolder(String path, HttpServletRequest request) throws Exception {
    	boolean folderCreated = false;

		FileData fileData = this.findFileData(path, request);
		UserSession user = EdmsUserManager.getInstance().getSessionUser(request);
		if (fileData == null && user != null) {
	        String key = PathResolver.getFileName(path);
	        int folderId = EdmsFileManager.findResourceIdByPath(
   					PathResolver.resolve(PathResolver.getParentPath(path), 
   					user.getDomainName()), user.getUserId(), user.getDomainId());
    		if (folderId >= 0 && EdmsSecurityManager.getInstance().canAccess(folderId, user.getUserId(), user.getDomainId(), "W")) { // -1: a missing parent
    			EdmsFileManager.getInstance().createFolderResource
    				(user.getUserId(), folderId, key, user.getDomainId());
    			folderCreated = true;
    		}
		}
		return folderCreated;
    }

    /**
     * Copies a resource from one location to another. For folders, this includes its contents.
     * @param fromPath
     * @param toPath
     * @param request HTTP request object.
     * @return true if the resource is successfully copied; false otherwise.
     */
    public boolean copyResource(String fromPath, String toPath, HttpServletRequest request)
		throws Exception {
        boolean success = false;

        try {
			FileData sourceFileData = findFileData(fromPath, request);
			UserSession user = EdmsUserManager.getInstance().getSessionUser(request);
			if (user != null && sourceFileData != null) {
				int targetId = EdmsFileManager.findResourceIdByPath
					(PathResolver.resolve(PathResolver.getParentPath(toPath), 
					user.getDomainName()), user.getUserId(), user.getDomainId());
				String action = "W";
				if (sourceFileData.getAccessType().equals("F")) {
					action = "FM";
				}
				if (EdmsSecurityManager.getInstance().canAccess
					(targetId, user.getUserId(), user.getDomainId(), action)) {
					success = copyEntry(request, sourceFileData.getFileResourceId(), targetId, 
						PathResolver.getFileName(toPath), sourceFileData, new Hashtable(), user);
				}
			}
        }
        catch (Exception ex) {
        	success = false;
        }
        return success;
    }

    /**
     * This function handles copy of files and folders.
     */
    private boolean copyEntry(HttpServletRequest request, int sourceResourceId, int targetParentId, 
    		String entryName, FileData sourceFileData, Hashtable childIdsMap, UserSession user) throws Exception {
    	FileData targetFile = null;
    	LinkedList children = null;
    	boolean success = false;
    	
   		collectChildIds(sourceResourceId, childIdsMap, user);
   		targetFile = EdmsFileManager.getInstance().replaceFileVersion
   			(request, user, sourceResourceId, targetParentId, entryName, true, true, false);
   		if (targetFile != null) {
   			if (targetFile.getAccessType().equals("F")) {
   				relocateFile(sourceFileData, targetFile, user);
   				IndexManager.getInstance(AppConfig.getInstance()).startIndexing(entryName);
   			}
	   		children = DocumentMgr.getInstance().listSubIds(sourceResourceId);
	   		copyChildren(request, children, targetFile.getFileResourceId(), childIdsMap, user);
	   		success = true;
   		}
    	return success;
    }
    
   	/**
	 * This function handles copy of children.
	 */
	private void copyChildren(HttpServletRequest request, LinkedList children, int newParentId, Hashtable childIdsMap, UserSession user) throws Exception {
		FileData targetFile = null, sourceFileData = null;
		String childName = null;
		LinkedList subChildren = null;
		int childId = 0;
		
		for (int i = 0; i < children.size(); i++) {
			if (childIdsMap.containsKey(children.get(i))) {
				childId = ((Integer)children.get(i)).intValue();
				childName = DocumentMgr.getInstance().getTitle(childId);
				sourceFileData = EdmsFileManager.getInstance().getFileDataById(childId, user.getDomainId());
				targetFile = EdmsFileManager.getInstance().replaceFileVersion(
					request, user, childId, newParentId, childName, true, true, false);

		   		if (targetFile != null) {
		   			if (targetFile.getAccessType().equals("F")) {
		   				relocateFile(sourceFileData, targetFile, user);
		   				IndexManager.getInstance(AppConfig.getInstance()).startIndexing(childName);
		   			}
		   			subChildren = DocumentMgr.getInstance().listSubIds(childId);
		   			copyChildren(request, subChildren, targetFile.getFileResourceId(), childIdsMap, user);
		   		}
			}
		}
	}
	
    private void relocateFile(FileData oldFileData, FileData newFileData, UserSession user) throws Exception {
    	System.out.println(new StringBuffer().append("1.------------------------oldFileData=").append(oldFileData).append("; newFileData=").append(newFileData).toString());
    	if (oldFileData != null && newFileData != null) {
    		String desFileName = null;
    		StorageLocation oriStorLoc = null;
    		String fromFileName = null;
    		
    		try {
    			oriStorLoc = DocumentMgr.getInstance().getFileInfo(oldFileData);
    			if (oriStorLoc == null) {
    				return;
    			}
    			fromFileName = oriStorLoc.getPhysicalPath();
    			StorageLocation storLoc = DocumentMgr.getInstance().getFileInfo(newFileData);
    			if (storLoc == null) {
    				return;
    			}
    			desFileName = storLoc.getPhysicalPath();
    			if (fromFileName == null || desFileName == null) {
    				return ;
    			}
    			System.out.println(new StringBuffer().append("2.------------------------fromFileName=").append(fromFileName).append("; desFileName=").append(desFileName).toString());
        		FileManager.copyFile(new File(fromFileName), new File(desFileName));
        		PathResolver.recordStorage(desFileName, newFileData.getFileResourceId(), user.getDomainId());
    		}
    		catch (FileNotFoundException fne) {
    			throw fne;
    		}
    		catch (Exception ex) {
    			throw ex;
    		}    		
    	}
    }

    /**
     * Moves a resource from one location to another. 
     * @param fromPath
     * @param toPath
     * @param request HTTP request object.
     * @return true if the resource is successfully moved; false otherwise.
     */
    public boolean moveResource(String fromPath, String toPath, HttpServletRequest request) {
    	FileData sourceFileData = null;
    	boolean success = false;
    	
    	try {
			sourceFileData = findFileData(fromPath, request);
			UserSession user = EdmsUserManager.getInstance().getSessionUser(request);
			if (user != null && sourceFileData != null) {
				int resourceId = EdmsFileManager.findResourceIdByPath
					(PathResolver.resolve(PathResolver.getParentPath(toPath), 
					user.getDomainName()), user.getUserId(), user.getDomainId());
				String action = "W";
				String sourceAction = "A";
				if (sourceFileData.getAccessType().equals("F")) {
					action = "FM";
					sourceAction = "FD";
				}
				if (EdmsSecurityManager.getInstance().canAccess
						(sourceFileData.getFileResourceId(), user.getUserId(), user.getDomainId(), sourceAction)
					&& EdmsSecurityManager.getInstance().canAccess
						(resourceId, user.getUserId(), user.getDomainId(), action)) {
					String title = PathResolver.getFileName(toPath);
					String srcTitle = sourceFileData.getFileName();
					String desTitle = null;
					if ("F".equals(sourceFileData.getAccessType())) {
						desTitle = shortenFileName(title);
					}
					else {
						desTitle = truncateName(title);
					}
					sourceFileData.setFileName(desTitle);
					sourceFileData.setRevision(resourceId);
					System.out.println(new StringBuffer().append("fileData.getFslId()=").append(sourceFileData.getSequence()).toString());
					EdmsFileManager.getInstance().updateFileMetadata(user, sourceFileData);
				    if ("F".equals(sourceFileData.getAccessType()) && desTitle != null && !desTitle.equals(srcTitle)) {
		        		EdmsFileManager.getInstance().saveFileDataForUser(user, resourceId, srcTitle, desTitle);
		        	}
				    success = true;
				}
			}
    	}
    	catch (Exception e) {
    		success = false;
    	}
    	return success;
    }
    
    /**
     * Deletes a resource if the user has access to it. 
     * @param request HTTP request object.
     * @param fileData FileData object
     * @return true if the resource is deleted; false otherwise.
     */
    public boolean deleteResource(HttpServletRequest request, FileData fileData) {
    	boolean deleted = false;
    	UserSession user = null;
    	int id = 0;
    	
    	try {
    		user = EdmsUserManager.getInstance().getSessionUser(request);
    		if (user != null && fileData != null) { 
    			id = fileData.getFileResourceId();        	
		        String action = "A";
		        if (fileData.getAccessType().equals("F")) {
		        	action = "FD"; 
		        }
		        if (EdmsSecurityManager.getInstance().canAccess(id, user.userId, user.domainId, action)) {
	    		    new asi.edms.data.DocResourceUpdateDao().deleteResource(user.domainId, id);
		        	deleted = true;
		        }
    		}
    	}
    	catch (Exception e) {
    		deleted = false;
    	}
    	return deleted;
    }
    
    /**
     * Determines whether or not this node's resource is a folder or just a regular file.
     */
    public boolean isNotFolder(FileData fileData) {
    	boolean notFolder = true;
    	
    	if (fileData != null) {
    		String type = fileData.getAccessType();
    		if (type != null && type.trim().equals("D")) {
    			notFolder = false;
    		}
    	}
    	return notFolder;
    }
    
    /**
     * Performs the file upload to the source path location. 
     * @param user UserSession object.
     * @param sourceFileData Source FileData object.
     * @param path Location of resource in the web folder.
     * @param fileSize File resource size.
     * @return the new FileData object, or null if none was created.
     */
    public FileData createResource(UserSession user, FileData sourceFileData, String path, long fileSize) throws Exception{
    	FileData fileData = null;
    	
    	if (sourceFileData == null) {
    		return fileData;
    	}
    	else {
    		String resPath = PathResolver.resolve(path, user.getDomainName());
    		if ("F".equals(sourceFileData.getAccessType())) {
    			fileData = createFileRecord(user, sourceFileData, fileSize);
    		}
    		else if ("D".equals(sourceFileData.getAccessType())) {
    			fileData = createFolderRecord(user, sourceFileData, resPath, fileSize);
    		}
    	}
    	
    	if (fileData != null) {
    		DocumentMgr.getInstance().setResourceFlag(user, fileData.getFileResourceId());
    	}
    	return fileData;
    }
    
    private FileData createFileRecord(UserSession user, FileData sourceFileData, long fileSize) throws Exception {
    	FileData fileData = null;
         
    	Date expires = new Date(System.currentTimeMillis());
    	int fslId = 0;
    	
    	fileData = sourceFileData.copy();
    	fileData.setFileResourceId(0);
    	// the store URL-decodes the name, so its '%' and '+' go in encoded
    	fileData.setFileName(sourceFileData.getFileName().replace("%", "%25").replace("+", "%2B"));
    	fileData.setSubject(user.getUserId());
    	fileData.setOwnerName(user.getUserId());
    	fileData.setDueDate(expires);
    	fileData.setCreatedTime((Timestamp) null);
    	fileData.setArchivedTime((Timestamp) null);
    	fileData.setModifiedTime((Timestamp) null);
    	// the newest version's name (loaded as path) gives the next; its prefix (loaded as location) stays, as replaceFileVersion sets them
    	fileData.setVersion(Integer.parseInt(DocVersionDao.getNextVersionNumber(sourceFileData.getPath())));
    	fileData.setPath(sourceFileData.getLocation());
    	fileData.setLocation(sourceFileData.getLocation());
    	fileData.setCopyCount(sourceFileData.getCopyCount());
    		
		String storedPath = null;
		try {
			storedPath = FileManager.extractText(
					sourceFileData.getRetentionDays(), user.getDomainId(), 
					sourceFileData.getRevision(), sourceFileData.getFileName());
		}
		catch (ApiException ae) {
			System.out.println(ae.getMessage());
			Logger.getInstance().log("EdmsFileManager:createFileData:", ae);
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			Logger.getInstance().log("EdmsFileManager:createFileData:", ex);
		}
    		
		// Create the resource record
		DocumentMgr dataMgr = DocumentMgr.getInstance();
		if (dataMgr != null) {	
			try {
				fileData = dataMgr.replaceResource(user, fileData);
				StorageLocation settings = new StorageLocation(0);
				String storedFileName = WebFormHelper.getExtension(sourceFileData.getStorageLocation().getPhysicalPath());
				if(storedFileName != null && storedFileName.trim().length() != 0) {
					storedFileName = new StringBuffer().append(fileData.getDepth()).append(".").append(storedFileName).toString();
				}
				else {
					storedFileName = String.valueOf(fileData.getDepth());
				}
				settings.setPhysicalPath(new StringBuffer().append(FileManager.getDateDirectory()).append(File.separator).append(storedFileName).toString());
				settings.setCreatedDate(expires);
				settings.setModifiedDate(expires);
				settings.setLanguage(user.getRowLanguage());
				settings.setSize(fileSize);
				settings.setCreateUserId(user.getUserId());
				settings.setLastUserId(user.getUserId());
				settings.setNotes(sourceFileData.getReference());
				StorageLocation resultSettings = dataMgr.prepareFile(user, settings);
				fslId = resultSettings.getId();
				fileData.setSequence(fslId);
				fileData.save(user);
				fileData.setStorageLocation(resultSettings);
				if (sourceFileData != null && (sourceFileData.getClassCode().equals("A"))) {
					sourceFileData.save(user);
					int folderId = sourceFileData.getFileResourceId();
					int childId = fileData.getFileResourceId();
					EdmsFileManager.getInstance().clearSecurityRecords(folderId, childId);
					EdmsFileManager.getInstance().clearAuxiliaryRecords(folderId, childId);
				}
				WebFormHelper.saveDocumentAttribute(user, fileData.getFileResourceId(), 18, "Upload Document");
			}
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
			
		if (fileData != null) {
			DataDocType.copyDocKeywords(sourceFileData.getFileResourceId(), fileData.getFileResourceId());
			EdmsFileManager.insertFileId(fileData.getFileResourceId(), storedPath, user.getDomainId());
		}
    		
    	return fileData;
    }
    
    
	/**
	 * Performs a folder upload to the source path location. 
	 * @param user UserSession object.
	 * @param sourceFileData Source FileData object.
	 * @param resPath Location of resource in the web folder.
	 * @param size File resource size.
	 * @return the new FileData object, or null if none was created.
	 */
	private FileData createFolderRecord(UserSession user, FileData sourceFileData, String resPath, long size) 
			throws Exception {
		DocumentDetails details = null;
		FileData newFileData = null;
   	
		if (sourceFileData != null) {
			String newResTitle = shortenFileName(PathResolver.getFileName(resPath));
			details = new DocumentDetails();
			DocumentProperties prop = new DocumentProperties();
			
			details.setLabel(newResTitle.replace("%", "%25").replace("+", "%2B")); // as the store decodes it
			prop.setDescription(WebFormHelper.getExtension(resPath));
			prop.setExpiration(new Date(System.currentTimeMillis()));
			details.setWorkflow(prop);

			DocumentClass docClass = WebFormHelper.getDefaultDocumentClass(user.getDomainId(), sourceFileData.getFileResourceId());
			if (docClass != null) {
				details.setVersion(docClass.getClassId());
				if (docClass.getFolder() != null) {
					details.setPath(docClass.getFolder());
				}
				else {
					details.setPath(EdmsDocumentClassManager.getInstance().getValueString(user.getDomainId(), docClass.getClassId()));
				}
				details.addRecord(new DocumentClass(details.getVersion(), details.getPath(), user.getDomainId()));
			}
			else {
				details.setVersion(0);
			}
			details.size = size;
			details.setRevision("C");
			details.setKey(newResTitle);
			user.setSecondaryParentId(sourceFileData.getFileResourceId());
			newFileData = EdmsFileManager.getInstance().createFileFromUploadDefault(user, details);
		}
		return newFileData;
	}
    

	/**
	 * Sets the lock flag of the specified resource if it is not set yet.
	 * @param request HTTP request object.
	 */	
	public void unlockResource(HttpServletRequest request, String srcPath) {
		try {
		    UserSession us = EdmsUserManager.getInstance().getSessionUser(request);
		    
		    if (srcPath != null && us != null) {
		    	String path = null;
		    	int resourceId = 0;
		    	
		    	path = PathResolver.resolve(srcPath, us.getDomainName());
		    	if (path.length() != 0) {
		    		FileData fd = null;
		    		fd = findFileData(srcPath, request); // the newest version, as GET, PUT and DELETE take
		    		int resId = fd == null ? 0 : fd.getFileResourceId();
		    		if (fd != null) {
		    			resourceId = fd.getRevision();
		    			if (EdmsSecurityManager.getInstance().canAccess(resourceId, us.userId, us.domainId, "FM")) {
			    			DocSubmission dds = fd.getLockInfo();
			    			if (dds != null) {
			    				if (!dds.isLocked()) {
			    					DocumentMgr.getInstance().setResourceFlag(us, resId);
			    					WebFormHelper.saveDocumentAttribute(us, resId, 8, "Lock File");
			    				}
			    			}
		    			}
		    		}
		    	}
		    }
		}
		catch (Exception e) {}
	}
	
	/**
	 * Clears the lock flag of the specified resource if it is set, and of each of its versions the user holds.
	 * @param request HTTP request object.
	 */	
	public void lockResource(HttpServletRequest request, String srcPath) {
		try {
		    UserSession us = EdmsUserManager.getInstance().getSessionUser(request);
		    
		    if (srcPath != null && us != null) {
		    	String path = null;
		    	int resourceId = 0;
		    	
		    	path = PathResolver.resolve(srcPath, us.getDomainName());
		    	if (path.length() != 0) {
		    		FileData fd = null;
		    		fd = findFileData(srcPath, request); // the newest version, as GET, PUT and DELETE take
		    		int resId = fd == null ? 0 : fd.getFileResourceId();
		    		if (fd != null) {
		    			resourceId = fd.getRevision();
		    			if (EdmsSecurityManager.getInstance().canAccess(resourceId, us.userId, us.domainId, "FM")) {
		    				DocSubmission dds = fd.getLockInfo();
			    			if (dds != null) {
			    				if (dds.isLocked() && dds.getLockType() == 1) {
			    					DocumentMgr.getInstance().clearResourceFlag(us, resId);
			    					WebFormHelper.saveDocumentAttribute(us, resId, 9, "UnLock File");
			    				}
			    			}
			    			List versions = DocVersionDao.listVersions(us, resId); // each PUT checked out the version it wrote: every version the user holds is released
			    			for (int i = 0; i < versions.size(); i++) {
			    				int verId = ((DocumentVersion) versions.get(i)).getVersionId();
			    				DocSubmission held = EdmsFileManager.getFileDataById(verId, us.getDomainId()).getLockInfo();
			    				if (held != null && held.isLocked() && !WebdavDeleteHandler.heldByOther(held, us))
			    					DocumentMgr.getInstance().clearResourceFlag(us, verId);
			    			}
		    			}
		    		}
		    	}
		    }
		}
		catch (Exception e) {}
	}

    /**
     * This function collects the child ids to be copied
     */
    private void collectChildIds(int resourceId, Hashtable htChildIds, UserSession user) throws Exception {
        LinkedList children = null;

        children = DocumentMgr.getInstance().listSubIds(resourceId);
		if (children == null)
			return;
        
        for (int i = 0; i < children.size(); i++) {
        	htChildIds.put(children.get(i), "true");
        	collectChildIds(((Integer)children.get(i)).intValue(), htChildIds, user);
        }
    }

    // Shortens the name to maxNameLength, keeping its extension
    private String shortenFileName(String docName) {
		String targetName = docName;
		if (docName != null && docName.length() > maxNameLength) {
			String docExt = WebFormHelper.getExtension(docName);
			int extLen = 0;
			String extension = "";
			
			if (docExt != null && docExt.length() > 0 && docExt.length() < maxNameLength){
				extension = new StringBuffer().append(".").append(docExt).toString();
				extLen = extension.length();
			}
			targetName  = new StringBuffer().append(docName.substring(0, maxNameLength - extLen))
				.append(extension).toString();
		}
		
		return targetName;
	}
    
    // Cuts the name to maxNameLength
    private String truncateName(String docName) {
		String targetName = docName;
		if (docName != null && docName.length() > maxNameLength) {			
			targetName = docName.substring(0, maxNameLength) ;
		}
		
		return targetName;
	}    
}
