/*
 * Builds the page for forwarding documents and then sends the forward. handleRequest loads the
 * "oe_file_forward" template and has fillForwardTemplate fill it: it checks read access on each
 * "::"-separated id in fdResId, gathers file names into the subject and lists the files.
 * sendForwardMail reads the submitted form, splits recipients into internal users and third-party
 * e-mails, resolves the files with resolveFileList and picks a delivery path: a zip with
 * sub-files, a plain forward, PDF attachments or direct file attachments. Each attachment is
 * copied into its own random folder under the configured e-mail temp path, and the paths are
 * joined with "#" and removed after sending. One shared instance is obtained through getInstance.
 */
package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocUtil;
import asi.edms.data.FileData;
import asi.edms.data.ForwardUserItem;
import asi.edms.data.TypedResource;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.MessageManager;
import asi.edmsapi.PdfEngine;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.FileUtil;
import asi.utility.Logger;
import asi.utility.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import asi.utility.ValueUtil;

/**
 * Holds no per-request state, so one instance serves all requests and each request's data stays in
 * locals.
 */
public class FileForwardHandler
{
    /**
     * Created lazily inside the lock by getInstance and shared by all callers.
     */
    private static FileForwardHandler instance = null;
    private Logger logger = null;
    /**
     * A string literal is interned, so any other code that synchronizes on the same literal shares
     * this monitor.
     */
    private static String lock = "BLOCK";

    /**
     * Private so instances come only from getInstance; if Logger.getInstance fails, the trace is
     * printed and logger stays null.
     */
    private FileForwardHandler()
    {
        try {
            logger = Logger.getInstance();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The singleton object getter method.
     * @parameter type - None.
     * @return FileForwardHandler - a singleton object of this class.
     * @exception Exception - Any exception that happened in this method.
     */
    public static FileForwardHandler getInstance() throws Exception
    {
        // The null check and the creation both run inside the lock, so concurrent first calls
        // create a single instance, and initialize runs only on the call that creates it.
        synchronized(lock) {
            if(instance == null) {
                instance = new FileForwardHandler();
                instance.initialize();
            }
        }
        return instance;
    }

    /**
     * The initialization method.
     * @parameter type - None.
     * @return void
     * @exception Exception - Any exception that happened in this method.
     */
    private void initialize() throws Exception
    {
    }

    /**
     * The utility method to fill out the template data.
     * @parameter templates - The templates.
     * @parameter user - The client session information.
     * @parameter request - The http request.
     * @parameter fdResId - The resource id.
     * @parameter backLink - The link back to the browser page.
     * @return int - The result code.
     * @exception Exception - Any exception that happened in this method.
     */
    private int fillForwardTemplate(TemplateRenderer templates, UserSession user, HttpServletRequest request, String fdResId, String backLink) throws Exception
    {
        /* Set it to use the common menu area. */
        templates.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, user));
        // Codes 2, 0 and 1 give the script, header and footer parts of the common menu; the tabs
        // are built with index 0.
        templates.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, user));
        templates.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, user));
        templates.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "black_keyboard.gif", user));

        // Fills every label whose key has the "G08." prefix, in the user's locale.
        LabelResources.getInstance().populateLabels(templates, "G08.", user.getLocale());

        templates.set("actionURL", request.getRequestURI());
        templates.set("backUrl", backLink);
        templates.set("groupList", WebFormHelper.buildGroupOptionsByName(user));

        // resId is the value already HTML-escaped by handleRequest, not the fdResId list read
        // below.
        templates.set("resId", fdResId);

        // The selection comes in fdResId as ids joined by "::", e.g. "12::40" gives two ids. The
        // result is 1 when a selection was filled in, 2 when there is none and 3 when any id is
        // not readable.
        String resIdString = request.getParameter("fdResId");
        if (resIdString != null && !resIdString.equals("")) {
            String[] resString = resIdString.split("::");
            int totalFiles = resString.length;

            String fileNameSubject = "";
            String errorMessage = "";
            // Every id is parsed as an int; a non-numeric part throws NumberFormatException out of
            // the method.
            for (int file = 0; file < totalFiles; file++) {
                int currentID = Integer.parseInt(resString[file]);
                // The first unreadable id stops the loop with 3, even if earlier files were
                // already added to the subject; handleRequest then redirects instead of writing
                // the page.
                if (!EdmsSecurityManager.getInstance().canAccess(currentID, user.userId, user.domainId, "R")) {
                    return 3;
                } else {
                    // enableFindUser is set when the user holds the FIND_USERS right; the check
                    // repeats for each readable id with the same result.
                    if(EdmsSecurityManager.getInstance().checkAccessForUser("FIND_USERS", user)) {
                        templates.set("enableFindUser", "true");
                    }
                } /* End if(...)else */

                // An id with no file data is passed over without an error, and its slot is kept,
                // so buildFileOptions may still list it.
                FileData file_data = EdmsFileManager.getFileDataById(currentID, user.domainId);
                if (file_data != null) {
                    // A resource whose access type is not "F" gets an escaped error line, and its
                    // slot is set to null so buildFileOptions skips it when parsing fails.
                    if (!file_data.getAccessType().equals("F")) {
                        errorMessage += ValueUtil.escapeHtml(file_data.fileName) + " is not a file.<br>";
                        resString[file] = null;
                    } else {
                        // Names are joined with ", ", so files "a.doc" and "b.pdf" give the
                        // subject "FW: a.doc, b.pdf".
                        if (fileNameSubject.equals("")) {
                            fileNameSubject += file_data.getFileName();
                        } else {
                            fileNameSubject += ", " + file_data.getFileName();
                        }

                        // With one file, the redaction block is wrapped in "<!--" and "-->" unless
                        // markup forwarding is possible; with more than one, the multiple-file
                        // block is hidden instead. canForwardWithMarkup is only called for a
                        // single file.
                        if (totalFiles == 1 && !canForwardWithMarkup(user, file_data, currentID)) {
                            templates.set("hasredactionlt", "<!--");
                            templates.set("hasredactiongt", "-->");
                        } else if (totalFiles > 1) {
                            templates.set("multiplelt", "<!--");
                            templates.set("multiplegt", "-->");
                        }
                    }
                }
            }

            templates.set("subject", "FW: " + fileNameSubject);
            // Receives the array with the non-file slots already set to null.
            String selectedFileOptions = buildFileOptions(user, resString);
            templates.set("fileList", selectedFileOptions);
            templates.set("error", errorMessage);
            return 1;
        }

        // No fdResId gives 2; the page is still written, carrying the menus, labels, back link and
        // resId.
        return 2;
    }

    /**
     * The utility method to build the options of selected files.
     * @parameter user - The client session information.
     * @parameter ids - The selected file ids.
     * @return String - The options.
     * @exception Exception - Any exception that happened in this method.
     */
    private String buildFileOptions(UserSession user, String[] ids) throws Exception
    {
        // Each id becomes an option whose value is the id and whose text is its logical path; any
        // id that fails parsing or path lookup is dropped by the empty catch.
        StringBuffer sb = new StringBuffer();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                try {
                    int id = Integer.parseInt(ids[i]);
                    String path = asi.edms.data.DocResourceQueryDao.getLogicalPath(user, id);
                    sb.append("<option value=\"");
                    sb.append(id);
                    sb.append("\">");
                    sb.append(path);
                } catch (Exception e) {}
            }
        }
        return sb.toString();
    }

    /**
     * The generation method.
     * @parameter user - The session info.
     * @parameter request - The http request.
     * @parameter response - The http response.
     * @return void
     * @Exception Exception
     */
    public void handleRequest(UserSession user, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try {
            // resId is escaped before it goes into both the template and the back link.
            String fdResId = ValueUtil.escapeHtml(request.getParameter("resId"));
            TemplateRenderer templates = null;

            String backUrl = null;
            // Flags 0 sends the back link to the BROWSER subaction, any other value to
            // TREE_BROWSER; e.g. resId 7 gives
            // "...?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=7".
            if(user.getFlags() == 0) {
            	backUrl = request.getRequestURI() + "?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=" + fdResId;
            } else {
            	backUrl = request.getRequestURI() + "?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId=" + fdResId;
            }

            PrintWriter out = response.getWriter();

            templates = TemplateLoader.getTemplates().get("oe_file_forward").createRenderer();

            // Only code 3 is handled separately, redirecting with the "ForwardFile" error; codes 1
            // and 2 both render the page.
            switch (fillForwardTemplate(templates, user, request, fdResId, backUrl)) {
                case 3:
                    WebFormHelper.redirectWithError("ForwardFile", request, response, user);
                    return;

                default:
                    templates.write(out);
                    out.flush();
            }

        } catch (Exception e) {
            // Any failure is printed and rethrown wrapped, so callers always see a
            // ServletException rather than the original type.
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    /**
     * Return true if it is possible to forward the file as a markup file.
     * @param user  User session
     * @param file  file data
     * @parem fileResId file id
     */
    private boolean canForwardWithMarkup(UserSession user, FileData file, int fileResId ) throws Exception
    {
    	// Runs five checks in order and returns false at the first that fails: the
    	// "Markup.Forward.Supported" setting must be "yes" in any letter case, the extension must
    	// be allowed, the user needs "W" access, the display-name file must exist and the markup
    	// file must exist.
    	String support = AppConfig.getInstance().getProperty("Markup.Forward.Supported");
    	if (support == null || ! support.equalsIgnoreCase("yes"))
    		return false;

    	if (! DocUtil.isAllowedFileExtension( file.getFileName() ))
    		return false;

    	if (! EdmsSecurityManager.getInstance().canAccess(fileResId, user.userId, user.domainId, "W" ))
    		return false;

    	// The display name is used directly as a file system path.
    	if (! fileExists( file.getDisplayName() ))
    		return false;

    	if (! attachmentExists( fileResId ))
    		return false;

    	return true;
    }

    /**
     * Checks if file exists.
     * @param pathToFile  full path to file to check
     */
    private boolean fileExists(String pathToFile) throws Exception
    {
    	return (new File(pathToFile)).exists();
    }

    /**
     * Checks if system-generated file exists.
     * @param fileResId fileResId system-generated file to check
     */
    private boolean attachmentExists(int fileResId) throws Exception
    {
        // Looks for the markup file at the path WebFormHelper.markupFilePath gives for this id.
        return (new File( WebFormHelper.markupFilePath(fileResId) )).exists();
    }

    /**
     * Send mail.
     * @parameter user - The session info.
     * @parameter request - The http request.
     * @return String - The result message.
     * @Exception Exception
     */
    public String sendForwardMail(UserSession user, HttpServletRequest request) throws Exception
    {
        // Returned on every path except the direct-attachment branch with no files, which returns
        // "".
        String fwMessage = "The selected file(s) has been forwarded.";
        String[] userList = request.getParameterValues("selectedUserList");
        String resName = request.getParameter("resName");
        String version = request.getParameter("fwVersion");
        String toThird = request.getParameter("sendAttachement");
        String pdfAttachment = request.getParameter("sendPDF");
        String fwResId = request.getParameter("fwResId");
        // Null when fwResId is absent or none of its ids names a file.
        List fileDataList = resolveFileList(user, fwResId);
        String subFile = request.getParameter("sendSubfile");
        boolean isLatestVersion = false;
        int currentFileId = 0;
        try {
            // A missing or non-numeric resId is logged and leaves currentFileId at 0, and
            // processing goes on.
            currentFileId = Integer.parseInt(request.getParameter("resId"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            logger.log(e);
        }
        String fwSubject = request.getParameter("subject");
        String toEmail = request.getParameter("toEmail");
        String sendMSG = request.getParameter("toMsg");
        String sendMessageFlag = null;

        // Constructs flag.
        if (toEmail != null) {
            // The flag is "E" for e-mail only, "B" for e-mail and message, "M" for message only
            // and null for neither; only the plain forward path passes it on.
            sendMessageFlag = "E";
            if (sendMSG != null) {
                sendMessageFlag = "B";
            }
        } else if (sendMSG != null) {
            sendMessageFlag = "M";
        }

        if (version != null) {
            if (version.equals("latest")) {
                isLatestVersion = true;
            }
        }

        // The zip, PDF and attachment branches call replaceAll on this value to turn "\r\n" into
        // "<BR>", so they need messageBody present; the plain forward passes it unchanged.
        String comment = request.getParameter("messageBody");

        // Get resolved send users and retrieve attachment files.
        List targetedUsers = new LinkedList();
        List thirdPartyEmails = new LinkedList();
        ForwardUserItem fui = null;

        String tempDir = null;
        String thirdpartyEmail = null;
        String thirdpartyUsername = null;

        if (userList != null) {
            for (int i = 0; i < userList.length; i++) {
                String userId = userList[i];
                // An entry containing both "@" and "::" is a third party: the text before "::" is
                // the e-mail and the text after is the name.
                if ((userId.indexOf("@") != -1) && (userId.indexOf("::") != -1)) {
                    thirdpartyEmail = userId.substring(0, userId.indexOf("::"));
                    thirdpartyUsername = userId.substring(userId.indexOf("::") + 2, userId.length());
                    TypedResource r = new TypedResource(thirdpartyEmail, thirdpartyUsername, String.valueOf(1));
                    thirdPartyEmails.add(r);
                } else {
                    // Other entries must split on ":" into exactly two parts, e.g. "u1:S" gives
                    // user "u1" with status "S"; entries with any other part count are dropped.
                    String[] str = userId.split(":");
                    if (str.length == 2) {
                        fui = new ForwardUserItem(str[0], String.valueOf(1));
                        fui.setStatus(str[1]);
                        targetedUsers.add(fui);
                    }
                }
            }
        }

        // sendSubfile takes precedence. Without sendAttachement the files go as a plain forward,
        // or as PDFs if sendPDF is set. With sendAttachement they go as PDFs if sendPDF is set,
        // otherwise as copied attachments.
        if (subFile != null) {
            // Zip all the latest versions of the attached files or/and their subfolders' files.
            String zipPath = buildAttachmentPaths(user, fileDataList);
            // An empty path means there were no files, so nothing is sent but the success message
            // is still returned.
            if (!zipPath.equals("")) {
                // Send e-mail.
                MessageManager.getInstance().forwardAttachmentToUsers(user, targetedUsers, thirdPartyEmails, fwSubject, comment.replaceAll("\r\n", "<BR>"), zipPath);
                // Must run after the send, since it deletes the folders that hold the attachments.
                removeAttachmentDirs(zipPath);
            }
            return fwMessage;
        } else if (toThird == null) {
            if (pdfAttachment == null) {
                // Send e-mail.
                MessageManager.getInstance().forwardDocumentToUsers(user, targetedUsers, thirdPartyEmails, fwSubject, comment, request.getRequestURI(), fileDataList, sendMessageFlag);
            } else {
                PdfEngine.sendWithPdfAttachments(fileDataList, user, targetedUsers, thirdPartyEmails, fwSubject, comment.replaceAll("\r\n", "<BR>"));
            }
        } else {
            if (pdfAttachment != null) {
                PdfEngine.sendWithPdfAttachments(fileDataList, user, targetedUsers, thirdPartyEmails, fwSubject, comment.replaceAll("\r\n", "<BR>"));
            } else {
                // Unlike the other branches, an empty file list here returns "" instead of the
                // success message.
                if (fileDataList == null || fileDataList.size() == 0) {
                    return "";
                } else {
                    String zipPath = buildFilePaths(user, fileDataList);
                    if (!zipPath.equals("")) {
                        // Send e-mail.
                        MessageManager.getInstance().forwardAttachmentToUsers(user, targetedUsers, thirdPartyEmails, fwSubject, comment.replaceAll("\r\n", "<BR>"), zipPath);
                        removeAttachmentDirs(zipPath);
                    }
                }
            }
        }

        tempDir = null;
        return fwMessage;
    }

    /**
     * For each file without children, the stored file is copied to a fresh attachment path; for a
     * file with children, a zip of it and its children is built. Paths are joined with "#", so two
     * files give "p1#p2".
     */
    private String buildAttachmentPaths(UserSession user, List fileDataList) throws Exception
    {
        if (fileDataList == null || fileDataList.size() == 0) {
            return "";
        }

        File tempFile = null;
        String attachments = "";
        for (int i = 0; i < fileDataList.size(); i++) {
            FileData fileData = (FileData) fileDataList.get(i);
            // The child ids are read as Integer values later by zipAttachments.
            List childrenIds = DocumentMgr.getInstance().listSubIds(fileData.getFileResourceId());
            if (childrenIds == null || childrenIds.size() == 0) {
                tempFile = FileManager.findThumbnailFile(fileData.getFileResourceId(), user.getDomainId());
                String timeStamp = attachmentPath(fileData.getFileName());
                // timeStamp holds the path from attachmentPath, not a time; copyAndMeasure is
                // given that path and the stored file's path.
                FileManager.copyAndMeasure(timeStamp, tempFile.getPath());

                if (i == 0) {
                    attachments += timeStamp;
                } else {
                    attachments += "#" + timeStamp;
                } /* End if(...)else */
            } else {
                String zipPath = zipAttachments(fileData, childrenIds, user);
                if (i == 0) {
                    attachments += zipPath;
                } else {
                    attachments += "#" + zipPath;
                } /* End if(...)else */
            } /* End if(...)else */
        }
        return attachments;
    }

    // Utility method: Zip attachment.
    private String zipAttachments(FileData mainFile, List childFiles, UserSession user) throws Exception
    {
        String domainId = user.getDomainId();
        String mainFileName = mainFile.getFileName();

        // Only the last extension is removed, so "report.v2.docx" gives the zip "report.v2.zip" in
        // its own attachment folder.
        int index = mainFileName.lastIndexOf('.');
        if (index >= 0) {
            mainFileName = mainFileName.substring(0, index).trim();
        }
        String zipName = attachmentPath(mainFileName + ".zip");

        String tempPath = FileManager.getTempDirectory();
        File workingDir = null;

        // A null child list returns the zip path without creating the zip. Otherwise a working
        // folder with a random UUID name is made under the temp directory, and null is returned if
        // it cannot be made.
        if (childFiles != null) {
            workingDir = new File(tempPath, UUID.randomUUID().toString());
            if (workingDir.exists() == false) {
                if (workingDir.mkdirs() == false) {
                    System.out.println("create directory " + workingDir + " error.");
                    return null;
                }
            }
        } else {
            return zipName;
        }

        // Slot 0 is the main file and slot i+1 is child i; a slot stays null when its copy is
        // missing or fails.
        File[] files = new File[childFiles.size() + 1];
        File mainTrueFile = FileManager.findThumbnailFile(mainFile.getFileResourceId(), domainId);
        if (mainTrueFile != null) {
            FileUtil.copyIntoDirectory(mainTrueFile, workingDir);
            File newMainFile = new File(workingDir, mainTrueFile.getName());
            // The copy is renamed from its stored name to the document's file name; any file
            // already at that name is deleted first so the rename does not collide with it.
            File newMainFile2 = fileInDirectory(workingDir, mainFile.getFileName());
            if (newMainFile2.exists()) {
                newMainFile2.delete();
            }
            newMainFile.renameTo(newMainFile2);
            if (newMainFile2.exists()) {
                files[0] = newMainFile2;
            } /* End if(...)else */
        } /* End if(...)else */

        for (int i=0; i<childFiles.size(); i++) {
            try {
                files[i+1] = null;
                int subDocId = ((Integer) childFiles.get(i)).intValue();
                // Only children of resource type "F" are added; sub-folders are skipped.
                if (EdmsFileManager.getResourceType(subDocId).equals("F")) {
                    File childTrueFile = FileManager.findThumbnailFile(subDocId, domainId);

                    if (childTrueFile != null) {
                        FileUtil.copyIntoDirectory(childTrueFile, workingDir);
                        File childFile = new File(workingDir, childTrueFile.getName());

                        // Rename the child file to the original file name.
                        String childResKey = EdmsFileManager.getResourceKey(subDocId, domainId);

                        File newChildFile = fileInDirectory(workingDir, childResKey);
                        if (newChildFile.exists()) {
                            newChildFile.delete();
                        }
                        childFile.renameTo(newChildFile);

                        if (newChildFile.exists()) {
                            files[i+1] = newChildFile;
                        } /* End if(...)else */
                    } /* End if(...)else */
                } /* End if(...)else */
            } catch(Exception e) {
                // Just keep silent: in case of any unexpected errors with the item, just pass it.
            } /* End try{...}catch(...)*/
        } /* End for(...) */

        // The working folder is deleted once the zip is written; the zip itself stays in its
        // attachment folder until removeAttachmentDirs runs.
        ZipUtil.createZip(zipName, files);
        FileUtil.deleteFile(workingDir);
        return zipName;
    } /* End zipAttachments(...) */

    /**
     * Same as the no-children case of buildAttachmentPaths, applied to every file with
     * sub-resources ignored.
     */
    private String buildFilePaths(UserSession user, List fileDataList) throws Exception
    {
        if (fileDataList == null || fileDataList.size() == 0) {
            return "";
        }

        File tempFile = null;
        String attachments = "";
        for (int i = 0; i < fileDataList.size(); i++) {
            FileData fileData = (FileData) fileDataList.get(i);
            tempFile = FileManager.findThumbnailFile(fileData.getFileResourceId(), user.getDomainId());
            String timeStamp = attachmentPath(fileData.getFileName());
            FileManager.copyAndMeasure(timeStamp, tempFile.getPath());

            if (i == 0) {
                attachments += timeStamp;
            } else {
                attachments += "#" + timeStamp;
            } /* End if(...)else */
        }
        return attachments;
    }

    // Utility method: the path of a file in a folder of its own in the e-mail attachment folder,
    // so that attachments of the same name, of this forward or another, do not overwrite each other.
    private String attachmentPath(String fileName) throws Exception
    {
        // Each call uses a new random folder under "Email.Attachment.Temp.Path", e.g. "a.pdf"
        // gives "<temp>/<uuid>/a.pdf". The name is checked before mkdirs, so a rejected name
        // leaves no folder behind.
        File dir = new File(AppConfig.getInstance().getProperty("Email.Attachment.Temp.Path"), UUID.randomUUID().toString());
        File f = fileInDirectory(dir, fileName);
        dir.mkdirs();
        return f.getPath();
    }

    // Utility method: remove the folders of the attachments once they are sent.
    private void removeAttachmentDirs(String paths)
    {
        // Each "#"-separated path is a file alone in its random folder, so deleting the parent
        // folder removes both the folder and the file.
        String[] list = paths.split("#");
        for (int i = 0; i < list.length; i++) {
            FileUtil.deleteFile(new File(list[i]).getParentFile());
        }
    }

    // Utility method: a file directly inside the given directory.
    private static File fileInDirectory(File dir, String name) throws IOException
    {
        // Both sides are canonical, so "a.pdf" passes while "../a.pdf" or "sub/a.pdf" throws
        // IOException; a link in dir's own path does not cause a false mismatch.
        File f = new File(dir, name);
        File parent = f.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(dir.getCanonicalFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return f;
    }

    // Utility method: escape text for HTML output.

    private List resolveFileList(UserSession user, String resIds) throws Exception
    {
        // Empty parts such as those from "1::::2" are skipped, and a non-numeric part throws. Only
        // type "F" resources are kept, and the list is created lazily, so when no files are found
        // the result is null rather than an empty list.
        if (resIds == null) {
            return null;
        }

        String[] subResString = resIds.split("::");
        List targetIds = null;
        FileData childFile = null;
        for (int i = 0; i < subResString.length; i++) {
            if (subResString[i] == null || subResString[i].equals("")) {
                continue;
            }

            int resId = Integer.parseInt(subResString[i]);
            childFile = DocumentMgr.getInstance().getResource(user, resId);

            if (childFile != null && childFile.getAccessType().equals("F")) {
                if (targetIds == null) {
                    targetIds = new LinkedList();
                }
                targetIds.add(childFile);
            }
        }
        return targetIds;
    }
}
