/*
 * Handles the two steps of restoring an archive. showRestorePage fills the "oe_restore_archive"
 * template with menu parts, label groups and archive details echoed back from request parameters.
 * uploadArchiveToFtp restores the archive to a temporary folder through ArchiveManager and copies
 * the restored package into the folder configured under "Ftp_UploadFolder". It then imports that
 * copy into the chosen target folder, marks the archive "Online" and renders a file browser page.
 * Callers share one instance from getInstance, which also sets the logger used when no upload
 * folder is configured.
 */
package asi.edmssvc;

import asi.advclt.docimp.DocumentImporter;
import asi.edms.data.StatusCache;
import asi.edms.data.ArchiveManager;
import asi.edmsapi.FileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.FileUtil;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/////////////////////////////////////////////////////////////////
// Class ArchiveRestore
// Restore the files from archive and push the files to a ftp folder
//////////////////////////////////////////////////////////////////
public class ArchiveRestore
{
   /**
    * Created on the first getInstance call; initialize must run on it before logger is usable.
    */
   private static ArchiveRestore instance = null;
   private static String lock = "block";
   private asi.utility.Logger logger = null;

   //////////////////////////////////////////////////////////////////////
   // *** Singleton pattern **** constructors
   /////////////////////////////////////////////////////////////////////
   private ArchiveRestore ()
   {
   }

   private void initialize() throws Exception
   {
      logger = asi.utility.Logger.getInstance();
   }

   public static ArchiveRestore getInstance() throws Exception
   {
      if (instance == null)
      {
         // Builds the instance and sets its logger while holding lock.
         synchronized (lock)
         {
            instance = new ArchiveRestore();
            instance.initialize();
         }
      }

      return instance;
   }

   private void populateRestoreForm(TemplateRenderer renderer,
            asi.edms.data.UserSession session,
            HttpServletRequest request) throws Exception
   {
      populateMenuParts(renderer, session);
      LabelResources lr = LabelResources.getInstance();
      lr.populateLabels(renderer, "G45.", session.getLocale());
      lr.populateLabels(renderer, "G71.", session.getLocale());

      renderer.set("actionURL", request.getRequestURI());
      String domainId = session.getDomainId();
      renderer.set("domainId", domainId);
      // The Java literal gives two backslash characters. With resource id "0", these are the
      // starting target folder values the form posts back as targetFolderResId.
      renderer.set("targetFolder", "\\\\");
      renderer.set("targetFolderResId", "0");

      // aName holds the archiveStatus parameter, not the archive name; it drives the Status flag
      // and the label choice below.
      String aName = request.getParameter("archiveStatus");
      renderer.set("archiveName", request.getParameter("archiveName"));
      renderer.set("archiveId", request.getParameter("archiveId"));
      renderer.set("archiveStatus", aName);
      renderer.set("createTime", request.getParameter("createTime"));
      renderer.set("createUser", request.getParameter("createUser"));
      renderer.set("lastUpdateTime",
                 request.getParameter("lastUpdateTime"));
      renderer.set("lastUpdateUser",
                 request.getParameter("lastUpdateUser"));

      // Status is the empty string only when the status is exactly "Offline"; "Online", any other
      // value or a missing parameter gives "disabled".
      String diabled = "disabled";
      if (aName != null && aName.equals("Offline"))
      {
         diabled = "";
      }
      renderer.set("Status", diabled);

      // Each of the three known statuses picks its own labels; any other status, including null,
      // leaves both label keys unset.
      if ("Online".equals(aName))
      {
         renderer.set("labelLastUpdateTime", "Online Time");
         renderer.set("labelLastUpdateUser", "Online Operator");
      }
      else if ("Offline".equals(aName))
      {
         renderer.set("labelLastUpdateTime", "Offline Time");
         renderer.set("labelLastUpdateUser", "Offline Operator");
      }
      else if ("Request for online".equals(aName))
      {
         renderer.set("labelLastUpdateTime", "Request Time");
         renderer.set("labelLastUpdateUser", "Request Operator");
      }
   }

   /**
    * Fills the shared menu placeholders: buildFormOptions with 2, 0 and 1 supplies the script,
    * header and footer, and getTabsHtml(0) supplies the tab items.
    */
   private void populateMenuParts(
                  TemplateRenderer renderer,
                  asi.edms.data.UserSession session) throws Exception
   {
      // set the menu
      renderer.set("COMMON_PART_MENU_SCRIPT",
                  WebFormHelper.buildFormOptions(2, session));
      renderer.set("COMMON_PART_MENU_HEADER",
                  WebFormHelper.buildFormOptions(0, session));
      renderer.set("COMMON_PART_MENU_FOOTER",
                  WebFormHelper.buildFormOptions(1, session));
      renderer.set("COMMON_PART_MENU_ITEM",
                  HtmlPageBuilder.getInstance().getTabsHtml(0, session));
   }

   /////////////////////////////////////////////////////////////////////////
   // displays the form page to restore an archive
   ////////////////////////////////////////////////////////////////////////
   public void showRestorePage(asi.edms.data.UserSession session,
               HttpServletRequest req, HttpServletResponse resp)
      throws Exception
   {
      // The writer is taken first, and the page is written only after every template value has
      // been set, then flushed.
      PrintWriter writer = resp.getWriter();

      TemplateRenderer renderer = 
         TemplateLoader.getTemplates().get("oe_restore_archive").createRenderer();
      populateRestoreForm(renderer, session, req);
      renderer.write(writer);
      writer.flush();
   }

  /////////////////////////////////////////////////////////////////////////////
  // Restores an archive to a temp folder, copies it to the ftp upload
  // folder and imports it into the target folder.
  ////////////////////////////////////////////////////////////////////////////
   public void uploadArchiveToFtp(
               asi.edms.data.UserSession session,
               HttpServletRequest req,
               HttpServletResponse resp) throws Exception
   {
      String uid = session.getUserId();
      String domainId = session.getDomainId();
      String archiveName = req.getParameter("archiveName");
      // parseInt throws NumberFormatException on a missing or non-numeric archiveId or
      // targetFolderResId, so nothing is restored in that case.
      int archiveId = Integer.parseInt(req.getParameter("archiveId"));

      int targetFolderId =
         Integer.parseInt(
            req.getParameter("targetFolderResId"));

      //restore to temp folder
      String tempFolder =
         ArchiveManager.restoreArchive(archiveId, archiveName,
            domainId, uid, false);

      //get upload folder to ftp
      String folderToUpload = StatusCache.getValue("Ftp_UploadFolder");
      // This check runs after restoreArchive, so a missing setting fails with the archive already
      // restored to the temp folder; the error is logged and thrown to the caller.
      if (folderToUpload == null || folderToUpload.length() == 0)
      {
         //edms is not able to continue
         String msg = "there is not ftp folder defined in the cfg file";
         logger.logError(msg);
         throw new Exception("there is not ftp folder defined");
      }

      String importPackName = FileManager.buildFolderName(archiveId, archiveName);
      // The restored package sits at tempFolder/importPackName, and the same name is appended to
      // the upload folder for the import, so the copy and the imported path match.
      File srcFolder = new File(tempFolder + File.separator + importPackName);
      // copy directory and its files.
      FileUtil.copyDirectory(srcFolder, folderToUpload);

      DocumentImporter di = DocumentImporter.getInstance();
      di.importPackage(uid, domainId,
                           folderToUpload + File.separator + importPackName,
                           targetFolderId
                           );
      // Reached only if the restore, copy and import all returned without throwing. Afterwards,
      // session flags of 0 show FileListBrowserPage, and any other value shows FileBrowserPage.
      ArchiveManager.getInstance().setArchiveStatus(session, archiveId, "Online");

      //to view page
      if (session.getFlags() == 0)
         FileListBrowserPage.getInstance().render(session, req, resp);
      else
         FileBrowserPage.getInstance().render(session, req, resp);
   }
}
