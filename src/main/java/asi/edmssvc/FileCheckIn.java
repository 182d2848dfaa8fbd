/*
 * Checks uploaded files back into the document store as a new version. uploadFile writes the
 * request body to the temp directory under the file's stored name, then calls checkInFile, which
 * reads that temp file back, raises the version, writes the stored copy into the date directory,
 * records a new storage location and version record, and then handles retention, thumbnails,
 * workflow, indexing and the checked-out flag. The two show methods render templates whose
 * variables populateCheckInForm fills, including the error text from the authorization and
 * checked-out checks. The single instance is obtained through getInstance, and every method works
 * from the session and request it is given rather than from instance state.
 */
package asi.edmssvc;

import asi.edms.data.DocAudit;
import asi.edms.data.DataDocType;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocLogical;
import asi.edms.data.DocUtil;
import asi.edms.data.FileData;
import asi.edms.data.MessageDataService;
import asi.edms.data.RetentionRule;
import asi.edms.data.StorageLocation;
import asi.edms.data.UserDataAccess;
import asi.edms.data.WorkflowInfo;
import asi.edmsapi.WorkflowStartHandler;
import asi.edmsapi.CreateThumbnailsThread;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.IndexManager;
import asi.edms.data.CategoryMgr;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/////////////////////////////////////////////////////////////////
// A service handling requests related to the file check-in module.
/////////////////////////////////////////////////////////////////
public class FileCheckIn
{
   /////////////////////////////////////////////////////////////////
   // Singleton
   /////////////////////////////////////////////////////////////////
   private static FileCheckIn instance = null;
   /**
    * Set in the constructor and left null if the logger lookup throws; the check-in methods pass
    * it to thumbnail threads and use it to log errors.
    */
   private asi.utility.Logger logger = null;

   /////////////////////////////////////////////////////////////////
   // Instance Variables and constructions
   //////////////////////////////////////////////////////////////////
   private static String lock = "BLOCK";

   /**
    * Private so that instances come only from getInstance; a failing logger lookup is printed and
    * swallowed, so construction itself never fails.
    */
   private FileCheckIn()
   {
      try
      {
         logger = asi.utility.Logger.getInstance();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /////////////////////////////////////////////////////////////////
   // get instance
   //////////////////////////////////////////////////////////////////
   public static FileCheckIn getInstance() throws Exception
   {
      // Both the null check and the creation run under the lock, so concurrent first calls build a
      // single instance; initialize has an empty body.
      synchronized (lock)
      {
         if (instance == null)
         {
            instance = new FileCheckIn();
            instance.initialize();
         }
      }
      return instance;
   }

   /////////////////////////////////////////////////////////////////
   // Initialization
   //////////////////////////////////////////////////////////////////
   private void initialize() throws Exception
   {
   }

   /////////////////////////////////////////////////////////////////
   //client call this function to upload the file to Edm server
   //which will be checked in.
   /////////////////////////////////////////////////////////////////
   public void uploadFile(
      asi.edms.data.UserSession session,
      HttpServletRequest req, HttpServletResponse resp)
   throws Exception
   {
      // Returns the temp directory plus the stored file name, which is the same path checkInFile
      // later reads. If the lookup fails it returns an empty string, and opening the stream below
      // then throws FileNotFoundException.
      String fileName = getFilePath(session, req);
      // This id is used only for the task record below; the check-in itself takes its id from
      // getResourceId.
      int fileId = DocUtil.parseIntSafe(req.getParameter("fileId"));

      File file = new File(fileName);
      FileOutputStream fOut = new FileOutputStream(fileName);
      InputStream in = req.getInputStream();
      // Copies the body in 1000-byte chunks and writes only the count actually read; for example,
      // a 2500-byte body is written as 1000, 1000 and 500 bytes, and then read returns -1.
      byte buff[] = new byte[1000];
      int count = 0;
      while (true)
      {
         count = in.read(buff);
         if (count == - 1)
         {
            break;
         }
         fOut.write(buff, 0, count);
      }

      // Closing flushes the file to disk before checkInFile reads it back from the temp directory
      // by name.
      fOut.close();
      in.close();

      // record task 4 for the uploaded file.
      asi.edmsapi.TaskLauncher.launchTask(session, fileId, 4);

      // Only the exact lowercase "true" keeps the file checked out; a missing value or "TRUE"
      // releases it.
      String checkOutToo = req.getParameter("keepCheckOut");
      boolean keepCheckOut = false;
      if ("true".equals(checkOutToo))
      {
         keepCheckOut = true;
      }
      // getResourceId parses the fileId parameter and falls back to the user's default folder when
      // it is 0 or not a number. The comment is passed still URL-encoded, because checkInFile
      // decodes it.
      checkInFile(session, req,
            getResourceId(req, session, "fileId"),
            req.getParameter("comment"), keepCheckOut);
      // Written once checkInFile returns, which includes its early return when the user has no
      // pending workflow step. A thrown failure skips this line.
      resp.getWriter().print("finished");
   }

   /**
    * Runs the authorization check first and returns the first non-empty message, so an empty
    * result means the check-in may go ahead.
    */
   public String getCheckInError(
         asi.edms.data.UserSession session,
         HttpServletRequest req)
      throws Exception
   {
      String errorMsg = "";
      String authErrorMsg = getUnauthorizedError(session, req);
      if (!authErrorMsg.equals(""))
      {
         return authErrorMsg;
      }
      else
      {
         return getCheckedOutError(session, req);
      }
   }

   /**
    * Integer.parseInt throws NumberFormatException, which propagates, when fileId is missing or
    * carries a suffix such as "12:3"; getFileName strips such suffixes.
    */
   public String getCheckedOutError(
         asi.edms.data.UserSession session,
         HttpServletRequest req)
      throws Exception
   {
      String errorMsg = "";

      //Get the necessary info.
      int id = Integer.parseInt(req.getParameter("fileId"));
      String userId = session.userId;
      String domainId = session.domainId;

      asi.edms.common.AccessManager am = asi.edms.common.AccessManager.getInstance();
      // The decision belongs entirely to AccessManager; a refusal is reported with this fixed
      // message.
      if (!am.canCheckIn(session,id))
      {
         errorMsg = "Checked out by another user, the file can't be checked in.";
         return errorMsg;
      }
      return errorMsg;
   }

   /**
    * Takes the id from the raw fileId parameter in the same way as getCheckedOutError, and passes
    * the access code "FM" as it stands.
    */
   public String getUnauthorizedError(
         asi.edms.data.UserSession session,
         HttpServletRequest req)
      throws Exception
   {
      String errorMsg = "";

      //Get the neccesary info.
      int id = Integer.parseInt(req.getParameter("fileId"));
      String userId = session.userId;
      String domainId = session.domainId;

      asi.edmsapi.EdmsSecurityManager esm = asi.edmsapi.EdmsSecurityManager.getInstance();
      if (!esm.canAccess(id, userId, domainId, "FM"))
      {
         errorMsg = "You are not authorized to check in this file.";
         return errorMsg;
      }
      return errorMsg;
   }

   /**
    * Copies request parameters into the template unchanged, and a missing parameter becomes null.
    * Only the comment is altered. The error text is computed on every render, and a non-numeric
    * fileId makes that check throw, which fails the page.
    */
   private void populateCheckInForm(TemplateRenderer renderer,
            asi.edms.data.UserSession session,
            HttpServletRequest request) throws Exception
   {
      // The working folder comes from the user's stored data, not from the request.
      String folderResId = UserDataAccess.getWorkingFolder(session);
      renderer.set("directory", folderResId);

      String fileName = getFileName(session, request);
      renderer.set("filename", fileName);

      renderer.set("fileId", request.getParameter("fileId"));
      renderer.set("actionURL", request.getRequestURI());
      renderer.set("resId", request.getParameter("resId"));
      renderer.set("pageNum", request.getParameter("showPageNum"));
      renderer.set("source", request.getParameter("source"));
      renderer.set("search_key", request.getParameter("search_key"));
      renderer.set("file", request.getParameter("file"));
      renderer.set("search_folderId", request.getParameter("search_folderId"));
      renderer.set("error", getCheckInError(session, request));
      String comment = request.getParameter("comment");
      if (comment != null)
      {
         // Encoded so that it survives the form round trip; for example, "fix & test" becomes
         // "fix+%26+test", and checkInFile turns it back with URLDecoder.
         comment = URLEncoder.encode(comment, "UTF-8");
      }
      renderer.set("comment", comment);
      renderer.set("keepCheckOut", request.getParameter("keepCheckOut"));
      renderer.set("removeLocalCopy", request.getParameter("removeLocalCopy"));
      renderer.set("steps", request.getParameter("steps"));
   }

   /////////////////////////////////////////////////////////////////
   // displays the check-in form page
   /////////////////////////////////////////////////////////////////
   public void showCheckInPage(
      asi.edms.data.UserSession session,
      HttpServletRequest req, HttpServletResponse resp)
      throws Exception
   {
      // Any exception, including one from populating the form, is printed and rethrown wrapped in
      // a ServletException.
      try
      {
         PrintWriter writer = resp.getWriter();

         TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_file_checkin").createRenderer();
         populateCheckInForm(renderer, session, req);
         renderer.write(writer);
         writer.flush();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         throw new ServletException(ex);
      }
   }

   /////////////////////////////////////////////////////////////////
   // displays the page to choose a working folder
   /////////////////////////////////////////////////////////////////
   public void showChooseFolderPage(
      asi.edms.data.UserSession session,
      HttpServletRequest req, HttpServletResponse resp)
      throws Exception
   {
      // Fills the same variables as the check-in page and differs only in the template used.
      try
      {
         PrintWriter writer = resp.getWriter();

         TemplateRenderer renderer = 
            TemplateLoader.getTemplates().get("oe_file_choose_working_folder").createRenderer();
         populateCheckInForm(renderer, session, req);
         renderer.write(writer);
         writer.flush();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         throw new ServletException(ex);
      }
   }

   /////////////////////////////////////////////////////////////////
   // gets the name of the requested file, according to the file ID.
   /////////////////////////////////////////////////////////////////
   private String getFileName(asi.edms.data.UserSession session,
               HttpServletRequest req)
   {
      // Failures are printed and yield an empty file name rather than an exception.
      String result = "";
      try
      {
         String fileId = req.getParameter("fileId");
         // Keeps only the part before the first "::" and then before the first ":"; for example,
         // "42::7:x" becomes "42" and then 42.
         String tokens[] = fileId.split("::");
         fileId = tokens[0];
         tokens = fileId.split(":");
         fileId = tokens[0];
         int iFileId = Integer.parseInt(fileId);

         FileData fileData = EdmsFileManager.getFileDataById(iFileId, session.domainId);
         result = fileData.getFileName();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      return result;
   }

   ////////////////////////////////////////////////////////////////
   // gets the file path, according to the file ID.
   ///////////////////////////////////////////////////////////////
   private String getFilePath (asi.edms.data.UserSession session, 
             HttpServletRequest request)
   {
      // Unlike getFileName, the raw parameter goes to parseIntSafe with no suffix stripping; any
      // failure is printed and yields an empty path.
      String result = "";
      try
      {
         String fileId = request.getParameter("fileId");
         int iFileId = DocUtil.parseIntSafe(fileId);

         FileData fileData = null;
         fileData = EdmsFileManager.getFileDataById(iFileId, session.getDomainId());

         String nameInStore = fileData.getFileName();
         // Temp directory, separator and stored name; uploadFile writes to this path and the
         // check-in methods read from it.
         result = FileManager.getTempDirectory() + java.io.File.separatorChar +
                                       nameInStore;
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      return result;
   }

   ////////////////////////////////////////////////////////////////
   // check in the file with file ID, storing it under a new name
   ///////////////////////////////////////////////////////////////
   public void checkInFileWithName(asi.edms.data.UserSession session, HttpServletRequest request,
               int fileId, String comment, boolean keepCheckOut, String tempName)
   {
      // Follows the same steps as checkInFile, but stores the file under the URL-decoded tempName
      // and passes the resource id to the encryption call. It has no encrypted-copy branch and
      // writes no version record. Exceptions are only printed and logged, so the caller cannot
      // tell that a check-in failed.
      try
      {
         DocumentMgr dmgr = DocumentMgr.getInstance();

         //Get the workflow id associate with this file.
         int workflowId = MessageDataService.getInstance().countById(fileId);

         WorkflowInfo wfInfo = null;

         //if the message has the workflow params, then judge
         //if we still have step for pass.
         if (workflowId > 0)
         {
            // wfInfo is loaded only when a workflow exists; the later status test is guarded by
            // workflowId > 0, so it never reads a null wfInfo.
            wfInfo = MessageDataService.getInstance().findEntryByKey(session, workflowId);
            //workflows of type 4 skip the step check.
            if (!(wfInfo.getStatus() == 4))
            {
               boolean judge = WorkflowHelper.isInAssignment(session, workflowId);
               //if there is no workflow step for pass.
               if (!judge)
               {
                  // With no pending assignment for this user, the method records audit code 9,
                  // releases the file and returns without storing a new version, leaving the
                  // uploaded temp file in place.
                  DocAudit.audit(session, fileId, 9,
                                    "UnLock File");
                  if(dmgr != null)
                  {
                     dmgr.clearResourceFlag(session, fileId);
                  }
                  return;
               }
            }
         }

         // Reloads the record from the store; the setters below change this copy before
         // updateResource persists it.
         FileData fileData = EdmsFileManager.getFileDataById(fileId, session.getDomainId());
         String fileNameInStore = fileData.getFileName();
         FileManager.fileLength(FileManager.getTempDirectory() +
                     java.io.File.separatorChar + fileNameInStore);
         // sets the modified time
         fileData.modifiedTime = new java.sql.Timestamp(
            System.currentTimeMillis());

         //Increase the version.
         String[] verInfo =
            EdmsFileManager.getFileVersionInfo(fileData.getRevision(),
                              fileData.getFileName(), "C", session.getDomainId());
         // The version info array has three parts: [0] is parsed strictly, so a non-number throws,
         // [1] is kept as text, and [2] goes through parseIntSafe.
         int newVerId = Integer.parseInt(verInfo[0]);      // ver id
         String newVerText = verInfo[1];
         int version = DocUtil.parseIntSafe(verInfo[2]);  // version

         // The new version id goes into version, the version text into path, and the version
         // number into copy count.
         fileData.setVersion(newVerId);
         fileData.setPath(newVerText);
         fileData.setCopyCount(version);

         //set the file's name in store.
         fileData.setFileName(URLDecoder.decode(tempName, "UTF-8"));

         //set the file's commit comment.
         fileData.setComment(URLDecoder.decode(comment, "UTF-8"));

         // dmgr is null-checked here but used directly further down.
         if (dmgr != null)
         {
            dmgr.updateResource(session, fileData);
         }

         //get the docType id.
         int docTypeId = fileData.getResourceId();

         // Writes the temp file into the date directory, keyed by docTypeId, which in this method
         // equals the resource id.
         WebFormHelper.encryptFileToPath
                (
                      // nameInFolder
                fileData.getFileName(),
                      // folderPath
                FileManager.getTempDirectory(), 
                      // docId
                docTypeId, 
                      // folderPath
                FileManager.getDateDirectory()
                );

         int resId = fileData.getResourceId();
         //Create a new copy of the resource.
         StorageLocation sourceSL = fileData.getStorageLocation();
         StorageLocation newSL = null;
         // A new storage location is built only when the record already has one. Its path is the
         // date directory plus buildVersionedName; for example, source "0042.pdf" with resource 17
         // gives "17.pdf".
         if (sourceSL != null)
         {
            String nameInStorage = sourceSL.getPhysicalPath();
            String versionedNameInStorage = buildVersionedName(nameInStorage, docTypeId);
            newSL = new StorageLocation(0);

            java.util.Date d = new java.util.Date();
            java.sql.Date dbNow = new java.sql.Date(d.getTime());
            String locationPrefix = FileManager.getDateDirectory() + java.io.File.separatorChar;
            newSL.setPhysicalPath(locationPrefix + versionedNameInStorage);
            newSL.setCreatedDate(dbNow);
            newSL.setModifiedDate(dbNow);
            // The size is read from the file that encryptFileToPath has just written under the
            // same name.
            newSL.setSize(FileManager.fileLength(locationPrefix + versionedNameInStorage));
            newSL.setCreateUserId(session.getUserId());
            newSL.setLastUserId(session.getUserId());

            // prepareFile returns the persisted location, and its id becomes the record's
            // sequence.
            newSL = dmgr.prepareFile(session, newSL);
            fileData.setSequence(newSL.getId());
            fileData.setSubject(session.getUserId());
            fileData.setStorageLocation(newSL);
            newSL = null;
         }

         if (fileData != null)
         {
            RetentionRule rule = CategoryMgr.getCategoryOfResource
                  (session.getDomainId(), fileId);

            // Only resources with a retention category get their category date refreshed to today,
            // formatted as month/day/year.
            if (rule != null)
            {
               //update the DocInfo with the retention info.
               CategoryMgr.getInstance().updateResourceCategory
                     (fileData.getResourceId(),
                      rule.getCategoryId(),
                      WebFormHelper.formatDateWithPattern("MM/dd/yyyy",
                                      new java.util.Date()));
            }

            //create the Keyword for the retention lookup.
            DataDocType.addDocResType(fileId, docTypeId, null, false);
         }

         EdmsFileManager.insertFileId(resId, fileData.getFileId(), session.getDomainId());

         // Thumbnails for image extensions are built on a background thread, so the check-in does
         // not wait for them.
         if (FileManager.isImageType(asi.edms.common.DocUtils.getExtension(fileData.getFileName())))
         {
            new CreateThumbnailsThread(resId,
                                       session.getDomainId(), logger).start();
         }

         // Submits the user's assignment when the file is in a workflow whose status is not 4;
         // otherwise the workflow-start handler processes the request.
         if (workflowId > 0 &&
             !(wfInfo.getStatus() == 4))
         {
            WorkflowHelper.submitAssignment(session, workflowId, resId);
         }
         else
         {
            //Handle the Message for attention part.
            WorkflowStartHandler.getInstance(AppConfig.getInstance()).handleWorkflowStart(request, resId,
               session.domainId, session.userId, fileData.getRevision());
         }

         // Indexing is started by the stored file name.
         IndexManager.getInstance(AppConfig.getInstance()).startIndexing(fileData.getFileName());

         // Setting the flag keeps the file checked out to the user, and clearing it releases the
         // file.
         if (keepCheckOut)
         {
            dmgr.setResourceFlag(session, resId);
         }
         else
         {
            dmgr.clearResourceFlag(session, resId);
         }
      }
      catch (Exception ex)
      {
         // The failure ends here; nothing is rethrown to the caller.
         ex.printStackTrace();
         logger.logError(ex.toString());
      }
   }

   ////////////////////////////////////////////////////////////////
   // check in the file with file ID
   ///////////////////////////////////////////////////////////////
   public void checkInFile(asi.edms.data.UserSession session, HttpServletRequest request, 
                           int fileId, String comment, boolean keepCheckOut)
      throws Exception
   {
      // Stores the uploaded temp file as a new version of the resource. When the file's logical
      // record is encrypted, the file is copied encrypted under its versioned name and the temp
      // file is deleted; otherwise encryptFileToPath writes it. Unlike checkInFileWithName, it
      // also persists the storage location id and the version record, and it rethrows failures.
      try
      {
         // The early return for a user without a workflow step works the same way as in
         // checkInFileWithName.
         DocumentMgr dmgr = DocumentMgr.getInstance();

         //Get the workflow id associate with this file.
         int workflowId = MessageDataService.getInstance().countById(fileId);

         WorkflowInfo wfInfo = null;

         //if the message has the workflow params, then judge
         //if we still have step for pass.
         if (workflowId > 0)
         {
            // Loaded only when a workflow exists; the final submit test relies on the same
            // workflowId > 0 guard.
            wfInfo = MessageDataService.getInstance().findEntryByKey(session, workflowId);
            //workflows of type 4 skip the step check.
            if (!(wfInfo.getStatus() == 4))
            {
               boolean judge = WorkflowHelper.isInAssignment(session, workflowId);
               //if there is no workflow step for pass.
               if (!judge)
               {
                  // Audit code 9 records the unlock; the file is released and no version is
                  // stored.
                  DocAudit.audit(session, fileId, 9,
                                    "UnLock File");
                  if(dmgr != null)
                  {
                     dmgr.clearResourceFlag(session, fileId);
                  }
                  return;
               }
            }
         }

         // Reloaded from the store; the fields set below are persisted by updateResource.
         FileData fileData = EdmsFileManager.getFileDataById(fileId, session.getDomainId());
         String fileNameInStore = fileData.getFileName();
         FileManager.fileLength(FileManager.getTempDirectory() +
                     java.io.File.separatorChar + fileNameInStore);
         // sets the modified time
         fileData.modifiedTime = new java.sql.Timestamp(
            System.currentTimeMillis());

         //Increase the version.
         String[] verInfo =
            EdmsFileManager.getFileVersionInfo(fileData.getRevision(),
                              fileData.getFileName(), "C", session.getDomainId());
         // Index 0 is parsed strictly and throws on a non-number, while index 2 goes through
         // parseIntSafe.
         int newVerId = Integer.parseInt(verInfo[0]);      // ver id
         String newVerText = verInfo[1];
         int version = DocUtil.parseIntSafe(verInfo[2]);  // version

         fileData.setVersion(newVerId);
         fileData.setPath(newVerText);
         fileData.setCopyCount(version);

         //set the file's commit comment.
         fileData.setComment(comment == null ? null : URLDecoder.decode(comment, "UTF-8"));

         //set the file's auto encrypt property.
         if(DocLogical.load(fileId).isEncrypted()) {
             // The flag is only ever set here, never cleared, and it chooses the encrypted branch
             // below.
             fileData.setFlagged(true); 
         }

         // dmgr is null-checked here but used directly further down.
         if (dmgr != null)
         {
            dmgr.updateResource(session, fileData);
         }

         //get the docType id: the document's own class.
         java.util.List docTypes = DataDocType.getFileDocTypes(session.getDomainId(), fileId, 0);
         // A null list gives docType 0; otherwise the first entry's class id is used, and an empty
         // list throws IndexOutOfBoundsException, which is logged and rethrown.
         int docTypeId = docTypes == null ? 0 : ((asi.edms.data.DocumentClass) docTypes.get(0)).getClassId();
         // The resource id names both the stored copy and the version record.
         int resId = fileData.getResourceId();

         // handle encrypted file check-in: written under the name its new row keeps (.enc, see
         // buildVersionedName), encrypted with the system key (with none set, as it is), as the client
         // stores it and the download decrypts it
         if(fileData.isFlagged())
         {
            String tempName = FileManager.getTempDirectory() + File.separatorChar + fileData.getFileName();
            asi.security.CryptoHelper.copyFile(tempName, FileManager.getDateDirectory() + File.separatorChar
                  + buildVersionedName(fileData.getStorageLocation().getPhysicalPath(), resId), asi.edmsapi.EncryptionSettings.getEncryptionKey());
            // Deletes the temp upload once the encrypted copy is written; the plain branch leaves
            // it in place.
            new File(tempName).delete();
         }
         else
         {
             // The plain branch keys the written file by resource id, so it lands under the same
             // versioned name that the storage location below points to.
             WebFormHelper.encryptFileToPath
                    (
                          // nameInFolder
                    fileData.getFileName(),
                          // folderPath
                    FileManager.getTempDirectory(), 
                          // docId
                    resId, 
                          // folderPath
                    FileManager.getDateDirectory()
                    );
         }

         //Create a new copy of the resource.
         StorageLocation sourceSL = fileData.getStorageLocation();
         StorageLocation newSL = null;
         // The path is computed the same way as the encrypted branch's destination, so the size is
         // read from the file just written; for example, "951271.doc.enc" with resource 3 gives
         // "3.doc.enc".
         if (sourceSL != null)
         {
            String nameInStorage = sourceSL.getPhysicalPath();
            String versionedNameInStorage = buildVersionedName(nameInStorage, resId);
            newSL = new StorageLocation(0);

            java.util.Date d = new java.util.Date();
            java.sql.Date dbNow = new java.sql.Date(d.getTime());
            String locationPrefix = FileManager.getDateDirectory() + java.io.File.separatorChar;
            newSL.setPhysicalPath(locationPrefix + versionedNameInStorage);
            newSL.setCreatedDate(dbNow);
            newSL.setModifiedDate(dbNow);
            newSL.setSize(FileManager.fileLength(locationPrefix + versionedNameInStorage));
            newSL.setCreateUserId(session.getUserId());
            newSL.setLastUserId(session.getUserId());

            // The persisted location's id becomes the sequence and is then written to the resource
            // row by updateStorageLocationId.
            newSL = dmgr.prepareFile(session, newSL);
            fileData.setSequence(newSL.getId());
            fileData.setSubject(session.getUserId());
            fileData.setStorageLocation(newSL);
            asi.edms.data.DocResourceUpdateDao.updateStorageLocationId(fileData);
            newSL = null;
         }

         //record the new version of the document.
         asi.edms.data.DocumentVersion ver = asi.edms.data.DocVersionDao.getVersionDetails(resId);
         ver.setTitle(String.valueOf(newVerId));
         ver.setComment(newVerText);
         ver.setRevision(version);
         ver.setStoragePath(fileData.comment);
         ver.setCheckedOutBy(session.getUserId());
         asi.edms.data.DocVersionDao.updateVersion(ver);

         if (fileData != null)
         {
            // Only resources with a retention category get their category date refreshed, using
            // today's date as month/day/year.
            RetentionRule rule = CategoryMgr.getCategoryOfResource
                  (session.getDomainId(), fileId);

            if (rule != null)
            {
               //update the DocInfo with the retention info.
               CategoryMgr.getInstance().updateResourceCategory
                     (fileData.getResourceId(),
                      rule.getCategoryId(),
                      WebFormHelper.formatDateWithPattern("MM/dd/yyyy",
                                      new java.util.Date()));
            }

            //create the Keyword for the retention lookup.
            DataDocType.addDocResType(fileId, docTypeId, null, false);
         }

         // Links the file id to the resource in the domain.
         EdmsFileManager.insertFileId(resId, fileData.getFileId(), session.getDomainId());

         // Thumbnail creation runs on its own thread, so the check-in does not wait for it.
         if (FileManager.isImageType(asi.edms.common.DocUtils.getExtension(fileData.getFileName())))
         {
            new CreateThumbnailsThread(resId,
                                       session.getDomainId(), logger).start();
         }

         // When the file is in a workflow whose status is not 4, the assignment is submitted;
         // otherwise the workflow-start handler runs.
         if (workflowId > 0 &&
             !(wfInfo.getStatus() == 4))
         {
            WorkflowHelper.submitAssignment(session, workflowId, resId);
         }
         else
         {
            //Handle the Message for attention part.
            WorkflowStartHandler.getInstance(AppConfig.getInstance()).handleWorkflowStart(request, resId,
               session.domainId, session.userId, fileData.getRevision());
         }

         IndexManager.getInstance(AppConfig.getInstance()).startIndexing(fileData.getFileName());

         // The flag decides whether the user keeps the file checked out after this version is
         // stored.
         if (keepCheckOut)
         {
            dmgr.setResourceFlag(session, resId);
         }
         else
         {
            dmgr.clearResourceFlag(session, resId);
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         logger.logError(ex.toString());
         // Rethrown after logging, so uploadFile does not print "finished" and the caller sees the
         // failure.
         throw ex;
      }
   }

   ////////////////////////////////////////////////////////////////
   // Get the id of resource.
   // if the id of resource in parameter is missing, invalid or 0,
   // the user's check-in folder is used instead.
   ///////////////////////////////////////////////////////////////
   private int getResourceId(
             HttpServletRequest request, asi.edms.data.UserSession session, 
             String idName)
      throws Exception
   {
      // A null or empty parameter name falls back to "resId".
      String id = idName;
      if (id == null || id.equals(""))
      {
         id = "resId";
      }

      int resultId = -1;

      String domainId = session.getDomainId();
      String userId = session.getUserId();
      try
      {         
         // A missing parameter makes parseInt throw NumberFormatException, which leads to the
         // default folder below; for example, "25" gives 25, while "0" and "abc" both give the
         // user's default folder. Negative values are returned as they are.
         resultId = Integer.parseInt(request.getParameter(id));
         // Add ability to check in a file without clicking in a folder first
         if (resultId == 0) 
         {
            resultId = EdmsUserManager.getDefaultFolderId(userId);
         }
      }
      catch(NumberFormatException nex)
      {
         // Still adding ability to check in without clicking on folder first.
         resultId = EdmsUserManager.getDefaultFolderId(userId);
      }
      return resultId;
   }

   ///////////////////////////////////////////////////////////////////////////////////////
   // builds the storage name from the given number and the extension of the
   // given name, e.g. 10235.doc with 3 becomes 3.doc; a trailing .enc is kept,
   // so 951271.doc.enc with 3 becomes 3.doc.enc
   ///////////////////////////////////////////////////////////////////////////////////////
   private String buildVersionedName(String nameInStorage, int version)
       throws Exception
   {
      final String ENC_EXT = ".enc";
      String versionedNameInStorage = "";
      String ext = "";
      int index = 0;
      boolean isEncrypted = false;

      // Removes a trailing ".enc" before the extension search, so the extension of "x.doc.enc" is
      // found as ".doc".
      if(nameInStorage.endsWith(ENC_EXT))
      {
          nameInStorage = nameInStorage.substring(0,nameInStorage.length()-ENC_EXT.length());
          isEncrypted = true;
      }

      // Only the last dot counts; for example, "a.tar.gz" keeps ".gz". A name with no dot gets no
      // extension, so "report" with 5 becomes "5", and "report.enc" with 5 becomes "5.enc".
      index = nameInStorage.lastIndexOf(".");
      if(index != -1)
      {
          ext = nameInStorage.substring(index); // this gives .doc in our example above
      }

      if(isEncrypted)
      {
          ext = ext+ENC_EXT;
      }

      // if the file was encrypted then we now have appended .enc onto the original extension:
      versionedNameInStorage=version + ext;

      // The result is a bare file name with no directory; callers prefix it with the date
      // directory.
      return versionedNameInStorage;
   }

}
