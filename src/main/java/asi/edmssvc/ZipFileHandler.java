/*
 * Serves the page where a user picks stored files to bundle into a zip archive, and handles the
 * submitted form that builds and stores that archive as a new document. showZipPage fills the
 * oe_zip_file template through populatePage, which sets menus, labels, the target folder, document
 * type choices, version inputs and an option list built from the resIdStr parameter. processUpload
 * first runs prepareUpload, which reads the form through parseUploadParams and zips the chosen
 * fileList resources in the temp directory through zipSelectedFiles. It then checks workflow and
 * quota, creates the database record, encrypts the archive into storage, notifies sharers, and
 * starts thumbnails, workflow and indexing. The logger obtained in the constructor is shared by
 * these steps.
 */
package asi.edmssvc;

import asi.edms.data.DocVersionDao;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocumentProperties;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.NotificationSettings;
import asi.edms.data.UserSession;
import asi.edmsapi.CreateThumbnailsThread;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.DocumentDetails;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.IndexManager;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.FileUtil;
import asi.utility.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ZipFileHandler {

    private static ZipFileHandler instance = null;

    private asi.utility.Logger logger = null;

    private static String lock = "BLOCK";

    private ZipFileHandler() {
        try {
            logger = asi.utility.Logger.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creation and init both happen inside the lock, so the single instance is initialised before
     * any caller gets it.
     */
    public static ZipFileHandler getInstance() throws Exception {
       synchronized(lock){
            if (instance == null) {
                instance = new ZipFileHandler();
                instance.init();
            }
       }
        return instance;
    }

    private void init() throws Exception {
    }

    /* populate the common part */
    private void populatePage(TemplateRenderer template, UserSession usersession,
        HttpServletRequest httpservletrequest,
        HttpServletResponse httpservletresponse) throws Exception {

        // The numeric argument selects the fragment matching each placeholder: 2 for the script, 0
        // for the header and 1 for the footer.
        template.set("COMMON_PART_MENU_SCRIPT",
            asi.edmsapi.WebFormHelper.buildFormOptions(2, usersession));
        template.set("COMMON_PART_MENU_HEADER",
            asi.edmsapi.WebFormHelper.buildFormOptions(0, usersession));
        template.set("COMMON_PART_MENU_FOOTER",
            asi.edmsapi.WebFormHelper.buildFormOptions(1, usersession));
        template.set("COMMON_PART_MENU_ITEM",
            asi.edmsapi.HtmlPageBuilder.getInstance().buildTabsHtml(0, "floppy_disk.gif", usersession));
        asi.edmsapi.LabelResources.getInstance().populateLabels(template, "G07.", usersession.getLocale());

        //intern settings  for handling where the form should go
        template.set("actionURL", httpservletrequest.getRequestURI());

        String domainId = usersession.getDomainId();
        String userId = usersession.getUserId();

        // A missing or non-numeric resId also raises NumberFormatException, which leaves resId at
        // 0 for both resId and targetFolderResId.
        int resId = 0;
        try {
             resId = Integer.parseInt( httpservletrequest.getParameter("resId") );
        } catch(NumberFormatException e) { }

        //setup which folder the file should be put into, default is 0
        template.set("resId", String.valueOf(resId));
        template.set("targetFolderResId", String.valueOf(resId));

        // When no file data exists for the folder, targetFolder falls back to
        // WebFormHelper.escapedBackslashPair.
        FileData filedata1 = asi.edmsapi.EdmsFileManager.loadFileData(resId, domainId);
        if(filedata1 == null) {
            template.set("targetFolder", WebFormHelper.escapedBackslashPair);
        }
        else {
            template.set("targetFolder", filedata1.externalRef);
        }

        // checkbox whether using the folder's default doc type
        DocumentClass documentclass = asi.edmsapi.WebFormHelper.getDefaultDocumentClass(usersession.domainId, resId);
        // removeDefaultDocType is set only when the folder has a default class, as a script call
        // such as removeDefaultDocType(12);.
        if(documentclass != null)
             template.set("removeDefaultDocType",
                 new StringBuffer().append("removeDefaultDocType(").append(documentclass.getClassId()).append(");").toString());

        //document type list
        template.set("docTypeList", asi.edmsapi.WebFormHelper.buildOptionsWithDefault(usersession, resId, true ));

        //default doc type
        template.set("defaultDocType", getDefaultDocType(documentclass));

        //the prohibit extention list
        template.set("prohibitList", asi.utility.AppConfig.getInstance().getProperty("Doc.Prohibited.List"));

        template.set("userId", usersession.userId);
        template.set("domainId", usersession.getDomainId());

        //is set version
        if(ResourceApi.isUserVersionEnabled(domainId))
            template.set("SetVersion", getSetVersionHtml());

        //document type with required attributes
        template.set("reqAttrDocTyps", asi.edmsapi.WebFormHelper.buildRequiredAttrScript(usersession.getDomainId()) );

        // resIdStr lists resource ids joined by '::'; for example, 12::15 yields candidate options
        // for 12 and 15. Entries whose access type is not F are reported in error instead of being
        // listed.
        String resIdStr = httpservletrequest.getParameter("resIdStr");
        FileData filedata = null;
        String errorMsgs = "";
        if(null != resIdStr && !resIdStr.equals("")) {
        	//parse to String[]
        	String[] resIds = resIdStr.split("::");
        	StringBuffer buf = new StringBuffer();
        	for(int i = 0; i < resIds.length; i++) {
        		try {
	        		// A non-numeric entry or a failed lookup is logged and skipped, so the
	        		// remaining ids are still processed. Ids with no file data are skipped without
	        		// a message.
	        		int fileResId = Integer.parseInt(resIds[i]);
	        		 filedata = asi.edmsapi.EdmsFileManager.getFileDataById(fileResId, usersession.domainId);
	        		if(null != filedata) {
	        			if(!filedata.getAccessType().equals("F")) {
	        				errorMsgs += new StringBuffer().append(filedata.name).append(" is not a file.<br>").toString();
	        				resIds[i] = null;
	        			}
	        			else {
	        				//verify resource status
	        	        	String preMsg = asi.edmsapi.EdmsFileManager.getResourceName(usersession.domainId, fileResId);
	        				// Option labels come from getResourceName, while the error text uses
	        				// filedata.name.
	        				buf.append("<option value=\"").append(fileResId).append("\">").append(preMsg);
	        			}
	        		}
        		}catch(Exception e) {
        			e.printStackTrace();
        			logger.error(e.toString());
        		}
        	}
        	// fileList and error are set only when resIdStr is non-empty.
        	template.set("fileList", buf.toString());
        	//set the errors for the entries that are not files
        	template.set("error", errorMsgs);
        } //end of if
    }

    /**
     * The returned HTML keeps the ${CheckUserVersion} text literally. Level defaults to 1 and
     * number to 0, and parseUploadParams reads the four fields back as prefix, level, number and
     * SetUserVersion.
     */
    private String getSetVersionHtml() {
        StringBuffer str = new StringBuffer("Set Version Prefix: <input type=\"text\" size=\"5\" name=\"prefix\" style=\"width:30px\" maxlength=\"5\" />");
        str.append("&nbsp;<input type=\"number\" size=\"2\" value=\"1\" name=\"level\" style=\"width:20px\" maxlength=\"2\" />");
        str.append(".<input type=\"number\" size=\"2\" value=\"0\" name=\"number\" style=\"width:20px\" maxlength=\"2\" />");
        str.append("&nbsp;<input type=\"checkbox\" name=\"SetUserVersion\" ${CheckUserVersion}>Use Specified Value");
        return str.toString();
    }

    /**
     * Wraps the single default class in a list so renderOptions produces one option. Returns null
     * when the folder has no default class.
     */
    private String getDefaultDocType( DocumentClass documentclass ) throws Exception {
        String options = null;
        if(documentclass != null) {
            List vector = new LinkedList();
            vector.add(documentclass);
            options = WebFormHelper.renderOptions(vector);
        }
        return options;
    }

    public void showZipPage(UserSession session, HttpServletRequest httpservletrequest,
        HttpServletResponse response) throws Exception {

        PrintWriter out = response.getWriter();
        TemplateRegistry templateregistry = TemplateLoader.getTemplates();
        TemplateRenderer template = null;

        template = templateregistry.get("oe_zip_file").createRenderer();

        // Any failure while filling or writing the page is printed and rethrown wrapped in
        // ServletException.
        try {
            populatePage(template, session, httpservletrequest,
                response);
            template.write(out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    /**
     * Returns null on success or a message saying why the upload stopped. A caught exception is
     * printed and logged, and the returned value stays null.
     */
    public String processUpload(UserSession session, HttpServletRequest request) {
        String error = null;
        try {
        	// Step 0 : Prepare DocumentDetails
            DocumentDetails ddObj = prepareUpload(session, request);
            int targetVersionId = 0;	
            int type_bvid = 0;
            // Finds the latest version of a file with the decoded save-as name in the target
            // folder, whose id travels in priority. A positive message count for that version
            // refuses the upload unless the user is in that assignment.
            DocumentVersion ver = DocVersionDao.getMaxVersion(ddObj.priority, java.net.URLDecoder.decode(ddObj.getLabel(), "UTF-8"), session.getDomainId());
            if (ver != null) {
                targetVersionId = ver.getVersionId();
                type_bvid = asi.edms.data.MessageDataService.getInstance().countById(targetVersionId);
                if (type_bvid > 0 && !asi.edmsapi.WorkflowHelper.isInAssignment(session, type_bvid)) {
                    logger.error("The selected file cannot be uploaded to the current directory: an identical version of the same file has already been submitted to a workflow process.");
                    return "The selected file cannot be uploaded to the current directory: an identical version of the same file has already been submitted to a workflow process.";
                }
            }
            
            // Quota is checked against the zip size stored by prepareUpload, before any database
            // record is created.
            if (!EdmsFileManager.hasQuotaRoom(ddObj.priority, session.getDomainId(), ddObj.size)) {
                logger.error("The file you are uploading exceed the maximum storage capacity of this folder.");
                return "The file you are uploading exceed the maximum storage capacity of this folder.";
            }
            
            // Step 1 : Insert to database
            FileData f = EdmsFileManager.createFileFromUploadDefault(session, ddObj);
            if (f != null) {
                int resourceId = f.getFileResourceId();

                // Step 2 : Encrypt file to upload path
                if(asi.edmsapi.WebFormHelper.encryptFileToPath(ddObj.getLabel(), asi.edmsapi.FileManager.getTempDirectory(), f.getDepth(), asi.edmsapi.FileManager.getDateDirectory())) {
	                // Step 3 : notify shared users
	                EdmsFileManager.notifyResourceShare(session, ddObj.priority, resourceId);
                } else {
                	return "Fail to rename file.";
                }
                
                // Step 4 : Thumbnail
                String extension = asi.edmsapi.WebFormHelper.getExtension(ddObj.getLabel());
                // Thumbnail creation runs on its own thread and only for extensions that
                // FileManager treats as images.
                if (asi.edmsapi.FileManager.isImageType(extension)) {
                    CreateThumbnailsThread t = new CreateThumbnailsThread(resourceId, session.getDomainId(), logger);
                    // run thumbnail creation
                    t.start();
                }
                
                // Step 5 : workflow check
                if (type_bvid > 0) {
                    // A positive count submits the new resource into that assignment. Otherwise a
                    // workflow is started unless a match already exists for the earlier version
                    // id, which is 0 when there was none, and the new resource.
                    asi.edmsapi.WorkflowHelper.submitAssignment(session, type_bvid, resourceId);
                }
                
                else {
                if(!asi.edms.data.MessageDataService.getInstance().existsMatch(targetVersionId, resourceId, session.getDomainId())) { 
                    asi.edmsapi.WorkflowStartHandler.getInstance(AppConfig.getInstance())
                        .handleWorkflowStart(request, resourceId, session.domainId, session.userId,
                        ddObj.priority);
                    }
                }

                IndexManager.getInstance(AppConfig.getInstance())
                    .startIndexing(ddObj.getLabel());

                // Step 6 : renew new file notifier
                session.setHidden(NewFileNotifier.getInstance().hasNewFiles(session, NotificationSettings
                    .getInstance().getNewFileDuration()));
                f = null;
            } else {
                // This message is produced only when createFileFromUploadDefault returns null.
                error = "Fail to update database";
            }
            ddObj = null;
        } catch (Exception exception) {
            exception.printStackTrace();
            logger.error(exception.toString());
        }
        return error;
    }

    /**
     * The zip's length becomes ddObj.size, which the quota check uses later. When no zip file
     * exists, the method throws, and processUpload catches the exception.
     */
    private DocumentDetails prepareUpload(UserSession usersession, HttpServletRequest request) throws Exception {
        DocumentDetails ddObj = parseUploadParams(usersession, request);
        
        //zip selected file
        File theZipFile = zipSelectedFiles(ddObj.getLabel(), request, usersession.getDomainId());
        
        if (theZipFile != null && theZipFile.exists()) {
            long length = theZipFile.length();
            if (length < 0L) {
                throw new Exception("Fail to save file to disk. Maybe your disk is full. Please contact your system administrator to solve this problem.");
            }
            ddObj.size = length;
        } else {
            throw new Exception("Fail to zip file.");
        }
        return ddObj;
    }

    /**
     * The save-as value is joined onto the temp directory. The canonical path check rejects names
     * such as ../x.zip that resolve outside it, before anything is written.
     */
    private File zipSelectedFiles(String savedFileName, HttpServletRequest request, String domainId) throws Exception {
        String tempDir = asi.edmsapi.FileManager.getTempDirectory();
        savedFileName = new StringBuffer().append(tempDir).append(File.separatorChar).append(savedFileName).toString();
        if (!isInsideDirectory(new File(new StringBuffer().append(tempDir).append(File.separatorChar).toString()), new File(savedFileName))) {
            throw new Exception("Invalid file name.");
        }
        File theZipFile = null;
        //what to zip file
        String resIds[] = request.getParameterValues("fileList");
        
        if(resIds != null) {
        	//create the directory to move the files into
        	File theDir = new File(tempDir, String.valueOf(System.currentTimeMillis()));
	       if (!theDir.exists()) {
	    	    if (!theDir.mkdirs()) {
	    	       System.out.println(new StringBuffer().append("create directory ").append(theDir).append(" error.").toString());
	    	       return theZipFile;
	    	    }
	    	}
         // files keeps one slot per requested id. A slot stays null when the id is not of type F,
         // the copy or rename fails, or an exception is swallowed, and the whole array goes to
         // createZip.
         File[] files = new File[resIds.length];
     	for(int i = 0; i < resIds.length; i++) {
     		try {
     			//reset files
     			files[i] = null;
     			//get the resourceId
     			int rId = Integer.parseInt(resIds[i]);
     			// Each stored file is copied into the working directory and renamed to its
     			// resource name, replacing any file already there with that name.
     			if (EdmsFileManager.getResourceType(rId).equals("F")) {
     				//get the stored file
     				File f = new File(EdmsFileManager.getPhysicalPath(rId, domainId));
     				
     				if (null != f) {
     					//copy the file to target directory
     					FileUtil.copyToDirectory(f, theDir);
     					
     					//the copied file, to be renamed to the correct one
     					File theOldFile = new File(theDir, f.getName());
     					
     					//rename it to correct name
     					String newFileName = EdmsFileManager.getResourceName(domainId, rId);
     					//file is targeting
     					File theNewFile = new File(theDir, newFileName);
     					
     					//is existed?
     					if(theNewFile.exists())
     						theNewFile.delete();

     					//rename old file to the new one
     					theOldFile.renameTo(theNewFile);

     					// A slot is filled only when the renamed file exists, so a failed rename
     					// leaves it null.
     					if(theNewFile.exists()) {
     						files[i] = theNewFile;
     					}
     				}// end of if ( null != f )
     			} //end of if
     		}catch (Exception e) {
     			
     		}//end of try catch
     		
     	} //end of for
     	
     	//zip the collected files
     	ZipUtil.createZip(savedFileName, files);
     	
     	// The working directory and its copies are deleted only after createZip has used them.
     	// Without fileList values no zip is made and null is returned.
     	theZipFile = new File(savedFileName);
     	//remove tempfiles and the directory
     	FileUtil.deleteDirectory(theDir);
        }
       
        return theZipFile;
    }
    

    /**
     * Canonical paths resolve '..' segments. The appended separator stops a sibling such as /tmpx
     * from matching the base /tmp.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private DocumentDetails parseUploadParams(UserSession usersession, HttpServletRequest request) throws Exception {
        // A non-numeric targetFolderResId aborts the upload with NumberFormatException. The folder
        // id is also stored as the session's secondary parent id.
        int resId = Integer.parseInt(request.getParameter("targetFolderResId"));
        usersession.setSecondaryParentId(resId);

        DocumentDetails ddObj = new DocumentDetails();
        //save as,
        ddObj.setLabel(request.getParameter("saveAs"));
        //document title
        ddObj.setKey(request.getParameter("fileTitle"));
        //version option
        ddObj.setRevision(request.getParameter("versionOption").toUpperCase());
        // The version inputs reuse DocumentDetails members: prefix as title, level as page count,
        // number as position and SetUserVersion=on as enabled. Unparsable numbers leave the
        // defaults untouched.
        ddObj.setTitle( request.getParameter("prefix") );
        try{ ddObj.setPageCount( Integer.parseInt( request.getParameter("level") ) ); } catch ( Exception e ) {}
        try{ ddObj.setPosition( Integer.parseInt( request.getParameter("number") ) ); } catch ( Exception e ) {}
        try { if ( request.getParameter("SetUserVersion") != null && request.getParameter("SetUserVersion").equalsIgnoreCase("on") ) ddObj.setEnabled(true); } catch ( Exception e ) {}

        //document type, assign all to the record
        String[] classIds = request.getParameterValues("docType");
        // Every docType value is parsed into a class record, and a value that fails to parse is
        // dropped without stopping the others.
        if ( classIds != null) {
        	for (int i = 0; i < classIds.length; i++) {
        		try {
		            if ( classIds[i] != null ) ddObj.addRecord( parseDocType(usersession.getDomainId(), classIds[i]));
        		} catch (Exception e) { //IGNORE
        		}
        	}

        }
        
        //document description
        ddObj.setStatus(request.getParameter("fileAbstract"));

        DocumentProperties docprops = new DocumentProperties();
        // The extention parameter becomes the description, and the expiration is set to the
        // current moment as a java.sql.Date.
        docprops.setDescription(request.getParameter("extention"));
        docprops.setExpiration(new Date((new java.util.Date()).getTime()));
        ddObj.setWorkflow(docprops);

        DocumentClass docClass = asi.edmsapi.WebFormHelper.getDefaultDocumentClass(usersession.domainId, resId);
        // When no version is set, version takes the folder's default class id, or 0 if there is
        // none. priority carries the target folder id that processUpload relies on.
        if(ddObj.getVersion() == 0)
        	 ddObj.version = docClass == null ? 0 : docClass.getClassId();
        ddObj.priority = resId;

        return ddObj;
    }

    /**
     * typeInfo is split at the first colon only, so 7:Invoice:A gives id 7 and name Invoice:A.
     * Without a colon, the name comes from the class manager, and a non-numeric id throws.
     */
    private DocumentClass parseDocType(String domainId, String typeInfo) throws Exception {
        DocumentClass docclass = null;
        if(typeInfo != null) {
            String docInfo[] = typeInfo.split(":", 2);
            int classId = Integer.parseInt(docInfo[0]);
            String className = null;
            if (docInfo.length > 1)
                className = docInfo[1];
            else
                className = EdmsDocumentClassManager.getInstance().getValueString(domainId, classId );
            docclass = new DocumentClass(classId, className, domainId);
        }
        return docclass;
    }
}
