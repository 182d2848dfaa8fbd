/*
 * Shows forms for creating or editing a plain-text document in a folder and saves the submitted
 * text as a new document version. handleCreateTextFile dispatches on "subaction". CREATE_TXT_FILE
 * runs createTextFile and redirects to a folder browser, carrying any error message. Other values
 * render one of three templates that populateFileForm fills. createTextFile writes the text into
 * the temp directory and checks the folder quota and existing workflow messages. It then builds a
 * FileData in createFileRecord, persists it with its storage location in registerVersion, and
 * moves or encrypts the file into the dated document directory before starting the sharing
 * notices, thumbnails, workflow and indexing. Failures come back as user-facing strings rather
 * than exceptions.
 */
package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.DocAudit;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocLogical;
import asi.edms.data.DocVersionDao;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.MessageDataService;
import asi.edms.data.StorageLocation;
import asi.edmsapi.WorkflowStartHandler;
import asi.edmsapi.CreateThumbnailsThread;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.EncryptionSettings;
import asi.edmsapi.IndexManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import asi.utility.ValueUtil;

public class CreateTextFileHandler 
{
	private static CreateTextFileHandler instance = null;
	/**
	 * Set once in the constructor and used by createTextFile and saveTxtFileToDisk; it stays null
	 * if Logger.getInstance throws.
	 */
	private asi.utility.Logger logger = null;
	private static String lock = "BLOCK";

        private CreateTextFileHandler()
        {
                try {
                        logger = asi.utility.Logger.getInstance();
                } catch (Exception e) { e.printStackTrace(); }
        }
        /**
         * The null check and the construction both run while holding lock, so only the first
         * caller builds the instance and runs init.
         */
        public static CreateTextFileHandler getInstance()
                                        throws Exception
        {
                synchronized(lock)
                {
                        if (instance == null) 
                        {
                                instance = new CreateTextFileHandler();
                                instance.init();
                        }
                }
                return instance;
        }
        private void init() throws Exception
        {
        }

	/**
	 * Fills the create/edit form: menus, "G53." labels, the target folder id and path,
	 * document-type choices, file-id options, the prohibited-name list, any existing file content,
	 * and the encryption checkbox state.
	 */
	private void populateFileForm(
			asi.htmltemplate.TemplateRenderer renderer,
			asi.edms.data.UserSession usrSession,
			HttpServletRequest req,
			HttpServletResponse response)
			throws Exception
	{
		int resId = -1;
		boolean isTopFolder = true;

		renderer.set("COMMON_PART_MENU_SCRIPT",
						asi.edmsapi.WebFormHelper.buildFormOptions(2,usrSession));
		renderer.set("COMMON_PART_MENU_HEADER",
						asi.edmsapi.WebFormHelper.buildFormOptions(0,usrSession));
		renderer.set("COMMON_PART_MENU_FOOTER",
						asi.edmsapi.WebFormHelper.buildFormOptions(1,usrSession));
		renderer.set("COMMON_PART_MENU_ITEM",
						asi.edmsapi.HtmlPageBuilder.getInstance().buildTabsHtml(0,
									"floppy_disk.gif", usrSession));
		asi.edmsapi.LabelResources.getInstance().populateLabels(renderer, "G53.",
                                usrSession.getLocale());
		renderer.set("actionURL", req.getRequestURI() );

		String domainId = usrSession.getDomainId();
		String userId = usrSession.getUserId();
		int parentId = -1;

		// A missing or non-numeric resId makes parseInt throw NumberFormatException. That case and
		// an explicit 0 both resolve the user's root folder through getResourceIdByPath with a
		// null path.
		try {
            resId = Integer.parseInt(req.getParameter("resId"));
         	if ( resId == 0 ) {
				resId = asi.edmsapi.EdmsFileManager.getResourceIdByPath(null, userId, domainId);
			}
		} catch (java.lang.NumberFormatException nfe) {
			resId = asi.edmsapi.EdmsFileManager.getResourceIdByPath(null, userId, domainId);
		}
		renderer.set("resId", String.valueOf(resId));
		FileData fileData = EdmsFileManager.loadFileData(resId,domainId);
		// When no record exists for the folder, the path field gets
		// WebFormHelper.escapedBackslashPair instead of externalRef.
		if (fileData==null) {
			renderer.set("logicalPath", WebFormHelper.escapedBackslashPair);
		} else {
			renderer.set("logicalPath", fileData.externalRef);
		}

		//********** GET DOCUMENT TYPE handling  *************//
		DocumentClass defaultItem = WebFormHelper.getDefaultDocumentClass(usrSession.domainId, resId);

		// With a default class, for example id 7, the page receives the script call
		// "removeDefaultDocType(7);". Without one, the key is left unset.
		if (defaultItem != null) {
			renderer.set("removeDefaultDocType","removeDefaultDocType(" + defaultItem.getClassId() + ");");
		}
		renderer.set("docTypeList", WebFormHelper.buildOptionsWithDefault(usrSession,resId,true));
		renderer.set("defaultDocType", serializeDocType(defaultItem));

		// ADD THE FID LIST
		renderer.set("FIDList", WebFormHelper.buildFileIdOptions(domainId) );

		//  Add timestamp
		renderer.set("currentTime", String.valueOf((new java.util.Date()).getTime()) );
		renderer.set("prohibitList", asi.utility.AppConfig.getInstance().getProperty("Doc.Prohibited.List"));
		renderer.set("userId",usrSession.userId); 
		renderer.set("domainId",usrSession.getDomainId() );

		// When a fileName is given, it is echoed escaped, and if a resource of that name exists in
		// the folder, its stored bytes are read as UTF-8. "&" is replaced before
		// escapeAngleBrackets runs; the reverse order would turn the "&lt;" it produces into
		// "&amp;lt;".
		if ( req.getParameter("fileName") != null) {
			renderer.set("fileName", ValueUtil.escapeHtml(req.getParameter("fileName")) );
			int fileId = EdmsFileManager.findResourceId(domainId, resId, req.getParameter("fileName"));
			if (fileId > 0) {
				String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(EdmsFileManager.getStoredFilePath(fileId, domainId))), "UTF-8");
				renderer.set("filecontent", FileManager.escapeAngleBrackets(text.replace("&", "&amp;")));
			}
				} 

		renderer.set("reqAttrDocTyps",WebFormHelper.buildRequiredAttrScript(usrSession.getDomainId()));
 
		// Browsers do not submit disabled inputs, so each disabled checkbox gets a hidden Encrypt
		// field. It is "on" for a flagged folder when encryption is configured, and "off" when
		// encryption is not configured. An unflagged folder leaves the checkbox editable.
		if (EncryptionSettings.isConfigured()) 
		{
		    if(fileData != null && fileData.isFlagged())
		    {
		        renderer.set("Encrypt_checked","checked");
		        renderer.set("Encrypt_disabled", "disabled");
		        renderer.set("Encrypt_disabled_Patch", "<input type=\"hidden\" name=\"Encrypt\" value=\"on\"></input>");
		    }
		}
		else
		{
		    renderer.set("Encrypt_disabled", "disabled");
		    renderer.set("Encrypt_disabled_Patch", "<input type=\"hidden\" name=\"Encrypt\" value=\"off\"></input>");
		}
		
	}

	/**
	 * Wraps the single default class in a one-element list so renderOptions can produce its option
	 * markup; returns null when there is no default.
	 */
	private String serializeDocType(DocumentClass defaultItem) throws Exception
	{
		String defaultDocType = null;
		if (defaultItem != null) {
			List<DocumentClass> lstItem = new LinkedList<DocumentClass>();
			lstItem.add(defaultItem);
			defaultDocType = WebFormHelper.renderOptions(lstItem);
		}
		return defaultDocType;
	}

	/**
	 * Every exception from either branch is printed and rethrown wrapped in a ServletException.
	 */
	public void handleCreateTextFile(asi.edms.data.UserSession usrSession,
					       HttpServletRequest req,
 					       HttpServletResponse response)
                                throws Exception
        {
                try {
                        String subAction = req.getParameter("subaction");

            		if (subAction != null && subAction.equals("CREATE_TXT_FILE") )
			{
				String fileCreationErrorMsg = createTextFile(usrSession, req);
				req.setAttribute("errorMsg", fileCreationErrorMsg);
				// Session flags of 0 send the user to the BROWSER view and any other value to
				// TREE_BROWSER. Both echo the raw resId and add the error message URL-encoded as
				// UTF-8 only when createTextFile returned one.
				if (usrSession.getFlags() == 0) {
					StringBuffer buf = new StringBuffer();
					buf.append(req.getRequestURI());
					buf.append("?action=FILE_MANAGE_REQUEST");
					buf.append("&subaction=BROWSER");
					buf.append("&resId=");
					buf.append(req.getParameter("resId"));
					if (fileCreationErrorMsg != null)
						buf.append("&errorMsg=").append(java.net.URLEncoder.encode(fileCreationErrorMsg, "UTF-8"));
					response.sendRedirect(buf.toString());
				} else {
					StringBuffer buf = new StringBuffer();
					buf.append(req.getRequestURI());
					buf.append("?action=FILE_MANAGE_REQUEST");
					buf.append("&subaction=TREE_BROWSER");
					buf.append("&resId=");
					buf.append(req.getParameter("resId"));
					if (fileCreationErrorMsg != null)
						buf.append("&errorMsg=").append(java.net.URLEncoder.encode(fileCreationErrorMsg, "UTF-8"));
					response.sendRedirect(buf.toString());
				}
			}
			else
			{
				PrintWriter writer = response.getWriter();
				TemplateRegistry registry = TemplateLoader.getTemplates();
				// "oe_new_file" is the fallback; SHOW_CREATE_TXT_FILE selects "oe_new_text_file"
				// and EDIT_TXT_PANEL selects "oe_edit_txt_file".
				Template  template = registry.get("oe_new_file");

				if (subAction != null && subAction.equals("SHOW_CREATE_TXT_FILE")) {
					template = registry.get("oe_new_text_file");
				} else if (subAction != null && subAction.equals("EDIT_TXT_PANEL")) {
					template = registry.get("oe_edit_txt_file");
				}
				TemplateRenderer renderer = template.createRenderer();
				populateFileForm(renderer,usrSession,req, response);
				renderer.write(writer);
				writer.flush();
			}
                }
		catch (Exception e)
		{
                        e.printStackTrace();
                        throw new ServletException(e);
                }
        }


     /**
      * Parses "classId:value" with a split limit of 2, so the value may itself contain colons:
      * "5:a:b" gives id 5 and value "a:b". A bare "5" looks the value up for the domain. A null
      * input returns null, and a non-numeric id throws NumberFormatException.
      */
     private DocumentClass parseDocType(String domainId, String strDocClass) throws Exception
     {
		DocumentClass cls = null;
		if (strDocClass != null) {
			String[] parts = strDocClass.split(":", 2);
			int classId = Integer.parseInt(parts[0]); 
			String classValue = null;
			if (parts.length>1) {
				classValue = parts[1];
			} else {
				classValue = EdmsDocumentClassManager.getInstance().getValueString(domainId, classId);
			}
			cls = new DocumentClass(classId, classValue, domainId);
		}
		return cls;
	}

	/**
	 * Returns null on success or a message for the user. Any exception inside is printed and
	 * replaced by one generic message, so callers never see it thrown.
	 */
	public String createTextFile(asi.edms.data.UserSession usrSession,
				      HttpServletRequest req)
				throws Exception
	{
		String excepMsg=null;

		try {
			// Both the dated document directory and the temp directory must be configured before
			// anything is written.
			String docRootPath = asi.edmsapi.FileManager.getDateDirectory();
			if (docRootPath==null) {
				throw new Exception("there is no Active Drive defined in the system");
			}
			String tempPath = asi.edmsapi.FileManager.getTempDirectory();
			if (tempPath==null) {
				throw new Exception("there is no Temp Active Drive defined in the system");
			}
			int parentId = Integer.parseInt(req.getParameter("resId"));
			// Must happen before createFileRecord, which reads the secondary parent id back for
			// the revision, the version lookup and the file-id generation.
			usrSession.setSecondaryParentId(parentId);
			String simpleFileName = req.getParameter("saveAs");

			String extension = asi.edmsapi.WebFormHelper.getExtension(simpleFileName);
			String fileContent = req.getParameter("filecontent");
			// Empty content is rejected before any file is written.
			if (fileContent==null || fileContent.equals("")) {
				return "There is no content in the file, please use Edit Content to input content";
			}

			// Both paths are canonicalised, so a name such as "../x.txt" that resolves outside the
			// temp directory is refused before writing.
			if (!isInsideDirectory(tempPath, simpleFileName)) {
				return "The file name is not valid.";
			}

			// Returns the byte length of the UTF-8 text as written, for example 6 for "héllo", or
			// -1 if writing failed.
			long fileSize = saveTxtFileToDisk(simpleFileName, fileContent , tempPath);           

			boolean hasEnoughRoomForFile = EdmsFileManager.hasQuotaRoom(parentId,usrSession.getDomainId(),fileSize);
			if(!hasEnoughRoomForFile) {
				return "The file you are uploading exceed the maximum storage capacity of this folder.";
			}

			String fileTitle = req.getParameter("fileTitle");
			String toPdf = req.getParameter("TOPDF");
			String versionOption = req.getParameter("versionOption");

			// A missing or empty option defaults to "C".
			if (versionOption==null || (versionOption!=null && versionOption.length()<1) ) {
				versionOption = "C";
			}
			String refNum = req.getParameter("notes");
			int maxVersionNum = 0;
			// The lookup uses the URL-decoded name, so "a%20b.txt" is matched as "a b.txt".
			DocumentVersion MaxVersion = DocVersionDao.getMaxVersion(parentId, java.net.URLDecoder.decode(simpleFileName, "UTF-8"),usrSession.getDomainId());

			// try to check if the message is in old version
			if (MaxVersion != null) {
				// If the current highest version already has a workflow message, the upload is
				// refused, and nothing beyond the temp file has been written yet.
				if( MessageDataService.getInstance().existsById( MaxVersion.getVersionId() ) ){
					String errMsg = "The selected file cannot be uploaded to the current directory: an identical version of the same file has already been submitted to a workflow process.";
					logger.warn(errMsg);
					return errMsg;
				}
			}
			if (MaxVersion != null) {
				maxVersionNum = MaxVersion.getVersionId();
			}

			// One timestamp serves as the due date here and as the created and modified dates of
			// the storage location.
			java.sql.Date dueDate = new java.sql.Date( (new java.util.Date()).getTime() );
			List<DocumentClass> lstDocType = null;
			DocumentClass docClass = null;
			// Each docType value becomes a DocumentClass through parseDocType. The list stays null
			// when the parameter is absent.
			String[] docTypes = req.getParameterValues("docType");
			if (docTypes != null) {
				for(int i=0; i<docTypes.length; i++) {
					if (lstDocType == null) {
						lstDocType = new LinkedList<DocumentClass>();
					}
					if (docTypes[i]!=null) {
						lstDocType.add(parseDocType(usrSession.getDomainId(), docTypes[i]));
					}
				}
			}
			FileData fileData = createFileRecord(usrSession, simpleFileName, fileTitle, parentId, toPdf, refNum, dueDate, versionOption,lstDocType);
			// Flagging must precede registerVersion, which appends ".enc" to the stored name of
			// flagged files.
			if("on".equals(req.getParameter("Encrypt")))
				fileData.setFlagged(true);
			FileData myFileData = registerVersion(usrSession, fileData, extension, dueDate, fileSize, refNum,lstDocType);
			if (myFileData!=null)
			{
			        int resourceId = myFileData.getFileResourceId();
			        
			        String filePassword = null;
			        // Only flagged files mark their logical record encrypted and obtain the key;
			        // an unflagged file passes a null password to encryptFileWithKey.
			        if(myFileData.isFlagged())
			        {
			            DocLogical dl = DocLogical.load(resourceId);
			            dl.setEncrypted(true);
			            dl.save();
			            filePassword = EncryptionSettings.getEncryptionKey();
	                            
			        }
                                // This moves the temp file into the document directory at the
                                // record's depth. On failure, the message is returned after the
                                // database record has already been saved.
                                if (!WebFormHelper.encryptFileWithKey(simpleFileName,tempPath,myFileData.getDepth(),docRootPath,filePassword) ) 
                                { 
                                        // inform the error
                                        excepMsg = "Fail to rename file.";
                                        return excepMsg;
                                }                  

				EdmsFileManager.notifyResourceShare(usrSession, parentId, resourceId);

				// Thumbnails are built on a separate thread, so this request does not wait for
				// them.
				if (FileManager.isImageType(WebFormHelper.getExtension(simpleFileName))) {
					CreateThumbnailsThread thumbnailThread = new CreateThumbnailsThread(resourceId, usrSession.getDomainId(), logger);
					thumbnailThread.start();
				}

				// A workflow is started only when no message already matches the previous highest
				// version together with the new resource.
				if( !MessageDataService.getInstance().existsMatch( maxVersionNum, resourceId, usrSession.getDomainId() ) ) {
					// run the access check for the new resource
					WorkflowStartHandler.getInstance( AppConfig.getInstance() ).handleWorkflowStart(req, resourceId, usrSession.domainId, usrSession.userId, parentId);
				}
				IndexManager.getInstance(AppConfig.getInstance()).startIndexing(simpleFileName);
				}
			else
			{
			    excepMsg = "Fail to update database";
			}
			} catch (Exception e) {
				e.printStackTrace();
				excepMsg = "Some error happend during creating file from text editor";
			}
			return excepMsg;
	}

	/**
	 * Builds an unsaved FileData(0) from the session and form values. status carries the TOPDF
	 * parameter; when it trims to "ok", ignoring case, setDeleted(true) is called.
	 * setRetentionDays receives the folder's default class id, or 0 when there is none.
	 */
	private FileData createFileRecord( asi.edms.data.UserSession usrSession,
					      String fileName,
					      String fileTitle,
					      int parentId,
					      String status,
					      String refNum,
					      java.sql.Date dueDate,
					      String versionOption,
					      List<DocumentClass> lstDocType
					      )
	throws Exception
	{
		FileData fileData = new FileData(0);
		fileData.setRevision(usrSession.getSecondaryParentId());
		fileData.setFileName(fileName);
		fileData.setLanguage(usrSession.getRowLanguage() );
		fileData.setSubject(usrSession.getUserId());
		fileData.setOwnerName(usrSession.getUserId());
		fileData.setAccessType("F");
		DocumentClass docClass = WebFormHelper.getDefaultDocumentClass(usrSession.domainId, parentId);
		fileData.setRetentionDays( docClass == null ? 0 : docClass.getClassId() );
		if(status != null && status.trim().equalsIgnoreCase("ok"))
			fileData.setDeleted(true);
		fileData.setReference(refNum);
		fileData.setDueDate( dueDate );

		// verInfo[0] is the version, parsed with parseIntSafe, verInfo[1] the path, and verInfo[2]
		// the copy count, which falls back to 1 when it is missing or not a number; for example
		// "x" gives 1.
		String[] verInfo = EdmsFileManager.getFileVersionInfo(usrSession.getSecondaryParentId(),
				java.net.URLDecoder.decode(fileName, "UTF-8"), versionOption, usrSession.getDomainId());

		fileData.setVersion(asi.edms.data.DocUtil.parseIntSafe(verInfo[0]));
		fileData.setPath(verInfo[1]);
		int tmpVersionCount = 1;
		try {
		tmpVersionCount = Integer.parseInt(verInfo[2]);
		} catch (java.lang.NumberFormatException ne) { tmpVersionCount = 1; }
		fileData.setCopyCount( tmpVersionCount );

		fileData.setNote( fileTitle );

		try {
			Object vResList = null;
			// If generateFileId throws ApiException, the error is printed and logged and fileId
			// keeps whatever FileData(0) gave it.
			fileData.fileId = EdmsFileManager.generateFileId(lstDocType,usrSession.domainId, usrSession.getSecondaryParentId(), fileName);
		} catch (asi.edmsapi.ApiException excp) {
			System.out.println(excp.getMessage());
			asi.utility.Logger.getInstance().logException("EdmsFileManager:createFileData:", excp);
		}
		return fileData;
	}

	/**
	 * replaceResource supplies the resource id that names the stored file:
	 * dateDirectory/<id>[.ext][.enc]. For id 42, "txt" and a flagged record, that is "42.txt.enc".
	 * prepareFile returns the stored location, whose id becomes the record's sequence before save.
	 * The method then audits with code 18, stores the document types and records the file id.
	 */
	private FileData registerVersion(asi.edms.data.UserSession usrSession,
						   FileData fileData,
						   String extension,
						   java.sql.Date sDueDate,
						   long fileSize,
						   String refNum,
						   List<DocumentClass>lstDocType
						   )
	throws Exception
	{
		StorageLocation fsetting = null;

		DocumentMgr dtMgr = DocumentMgr.getInstance();
                fileData=dtMgr.replaceResource(usrSession, fileData);
		fsetting = new StorageLocation(0);
		String remainingName = null;
		// A null or blank extension leaves the name as the bare resource id, for example "42".
		if( extension==null || (extension!=null && extension.trim().length()==0))
			remainingName = new StringBuffer().append("").append(fileData.getFileResourceId()).toString();
		else
			remainingName = new StringBuffer().append(fileData.getFileResourceId()).append(".").append(extension).toString();
		if( fileData.isFlagged())
		    remainingName = new StringBuffer().append(remainingName).append(".enc").toString();
		fsetting.setPhysicalPath(new StringBuffer().append(FileManager.getDateDirectory() ).append(java.io.File.separator).append(remainingName).toString() );
		fsetting.setCreatedDate(sDueDate);
		fsetting.setModifiedDate(sDueDate);
		fsetting.setLanguage(usrSession.getRowLanguage());
		fsetting.setSize( fileSize );
		fsetting.setCreateUserId(usrSession.getUserId());
		fsetting.setLastUserId(usrSession.getUserId());
		fsetting.setNotes(refNum);

		StorageLocation setting2 = dtMgr.prepareFile( usrSession, fsetting );

		// The sequence must be set before save so the saved record refers to the storage row that
		// prepareFile returned.
		fileData.setSequence(setting2.getId());
		fileData.save(usrSession);
		fileData.setStorageLocation(setting2);
		DocAudit.audit(usrSession,fileData.getFileResourceId(),18,"Create  Document From Text Editor");

		if (fileData!=null) {
			// store the document types and the file id of the new resource
			asi.edms.data.DataDocType.addDocKeywordList(fileData.getFileResourceId(), lstDocType);
			EdmsFileManager.insertFileId(fileData.getFileResourceId(), fileData.fileId, usrSession.getDomainId());
		}

		return fileData;
	}


	/**
	 * Both paths are canonicalised, resolving ".." and links, and a trailing separator is forced
	 * on the base. That way "/tmp/ab/x" does not count as inside "/tmp/a". With dir "/tmp/t", the
	 * name "../x.txt" resolves to "/tmp/x.txt" and gives false.
	 */
	private static boolean isInsideDirectory(String dir, String fileName) throws java.io.IOException
	{
		String basePath = new File(dir).getCanonicalFile().getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		File target = new File(new StringBuffer().append(dir).append(File.separatorChar).append(fileName).toString()).getCanonicalFile();
		return target.getPath().startsWith(basePath);
	}

	/**
	 * Overwrites any existing file of that name, because append is false, and writes a null
	 * content as empty. Any exception is printed and logged, and -1 is returned instead of the
	 * size.
	 */
	private long saveTxtFileToDisk(String fileName, String fileContent, String tmpDir)
	{
		long fileSize = -1;
		try{
			File txtFile = new File(new StringBuffer().append(tmpDir).append(File.separatorChar).append(fileName).toString());
			FileOutputStream fos = new FileOutputStream(txtFile, false);
			if(fileContent==null) {
				fileContent="";
			}
			byte[] buff = fileContent.getBytes("UTF-8");

			fos.write(buff);
			fos.close();
			fos = null;
			fileSize = txtFile.length();
		} catch(Exception e) {
			e.printStackTrace();
			logger.error(new StringBuffer().append("EdmsCreateNewTxtFile : saveTxtFileToDisk :fileName =").append(fileName).append(" to: ").append(tmpDir).append(File.separatorChar).append(" : ERROR:").append(e.getMessage()).toString());
		}

		return fileSize;
	}
}
