/*
 * Builds a file's version history page and its per-version comment page, saves version comments,
 * and rolls a file back to an earlier version. showFileVersion loads the templates and fills
 * "oe_file_version" through fillVersionPage. fillVersionPage asks buildVersionList for the rows,
 * and buildVersionRow renders each version with status markup from getStatusText, escaped comments
 * and a signature icon. deleteVersion runs as one JDBC transaction: it drops every listed version
 * newer than the requested one and moves the requested version's data onto the id of the entry
 * listed first. It answers with a "$RETVAL" record holding OK or ERROR. showVersionComment and
 * saveComment read and write a single version's comment. Callers share one instance obtained from
 * getInstance.
 */
package asi.edmssvc.property;

import asi.edms.common.CommonConstants;
import asi.edms.data.DocUtil;
import asi.edms.data.DocVersionDao;
import asi.edms.data.DocSignature;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.FileStatusDao;
import asi.edms.data.SignatureDao;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileVersionPage
{
    /**
     * Shared instance created by getInstance.
     */
    private static FileVersionPage instance = null;
    /**
     * Monitor object guarding creation of the instance.
     */
    private static String lock = "block";
    private TemplateRegistry pageGroup = null;
    private asi.htmltemplate.Template template = null;
    private TemplateRenderer page = null;
    private Logger logger = null;

    private FileVersionPage()
    {
    }

    private void initLogger() throws Exception
    {
        logger = Logger.getInstance();
    }

    /**
     * The null test runs inside the lock, so only one instance and logger are ever created,
     * however many threads call at once.
     */
    public static FileVersionPage getInstance() throws Exception
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new FileVersionPage();
                instance.initLogger();
            }
        }
        return instance;
    }

    /**
     * build the HTML code of the version list
     * @return String - the version list HTML string
     */
    private String buildVersionList(UserSession userSession, int fileResId) throws Exception
    {
        // Collects the table rows returned as the versionList slot.
        StringBuffer builder = new StringBuffer();
        ArrayList signatures = null;
        String displayName = "";
        String version = "";
        // A null list produces one message row spanning five columns; an empty list produces no
        // rows and an empty string.
        List versionList = EdmsFileManager.getInstance().getResourceList(userSession, fileResId);
        if (versionList == null)
        {

            builder.append("<tr><td colspan=\"5\">");
            builder.append(LabelResources.getInstance().getLabel("G23.", userSession.getLocale(), "NoVersionIsAailable"));
            builder.append("</td>");
        }
        else
        {
            for (int i = 0; i < versionList.size(); i++)
            {
                DocumentVersion documentVersion = (DocumentVersion)versionList.get(i);
                displayName = ResourceApi.getDisplayName(documentVersion.getVersionId());
                // Row styles alternate, starting with "fbOdd" at index 0 and then "fbEven" at
                // index 1. The index is also passed on so that only the first row lacks a rollback
                // button.
                builder.append(buildVersionRow(userSession, documentVersion, ((i % 2) == 0) ? "fbOdd" : "fbEven", i));
            }
        }
        return builder.toString();
    }

    /**
     * Returns an empty string, so the distribution slot is always blank.
     */
    private String getDistribution(UserSession userSession, int fileResId) throws Exception
    {
        return "";
    }

    /**
     * Builds one image tag whose title lists every signature in turn. Each entry is the signed-by
     * label, first and last name, the on-date label and the formatted date, followed by
     * "&#10;&#13;". The literal defaults are overwritten by the "G23." label lookups.
     */
    private String buildSignatureImage(ArrayList sigs, Locale locale)
    {
        String signatureImageName = "";
        String signedBy = "Signed by ";
        signedBy = LabelResources.getInstance().getLabel("G23.", locale, "SignedBy");
        String onDate = "on";
        onDate = LabelResources.getInstance().getLabel("G23.", locale, "onDate");
        String by = "<img border='0' src='../images/frontpage.gif' width='15' height='15' title='";
        String titleText = "";
        DocSignature item = null;
        for (int k = 0; k < sigs.size(); k++)
        {
            item = (DocSignature)sigs.get(k);
            // The sign date value is passed to the millisecond-based java.sql.Date constructor and
            // then formatted by DocUtil.
            java.sql.Date sldte = new java.sql.Date(item.getSignDate());
            titleText = new StringBuffer().append(titleText).append(signedBy).append("&nbsp; ").append(item.getFirstName()).
                append(" &nbsp; ").append(item.getLastName()).append(" &nbsp; ").append(onDate).append("&nbsp;").
                append(DocUtil.formatDate(sldte)).append("&#10;&#13;").toString();
        }
        by = new StringBuffer(by).append(titleText).append("'>").toString();
        return by;
    }

/**
 * Format the status text.
 * @param userSession UserSession
 * @param status int
 * @param byteSize int
 */
    private String getStatusText(UserSession userSession, int status, int byteSize) throws Exception
    {
        // Maps a workflow status code to HTML around its display name from FileStatusDao. Codes 1
        // and any unlisted code give blue text, 3 gives red, 2 and 4 give green, 0 gives plain
        // text and -2 gives nothing.
        String result = null;
        String markMode = AppConfig.getInstance().getProperty("File.Status.Default");
        if (markMode == null)
        {
            markMode = "";
        }
        // String.valueOf of an int is never empty, so the switch below decides every result.
        String s = String.valueOf(status);
        if (s == null || s.trim().length() == 0)
        {
            result = "";
        }
        else
        {
            // For example, status 3 with display name "Rejected" yields <font
            // color="red">Rejected</font>.
            switch (status)
            {
                case 1:
                    result = new StringBuffer().append("<font color=\"blue\">").append(FileStatusDao.getInstance().getDisplayName(status)).append("</font>").toString();
                    break;
                case 3:
                    result = new StringBuffer().append("<font color=\"red\">").append(FileStatusDao.getInstance().getDisplayName(status)).append("</font>").toString();
                    break;
                case 2:
                    result = new StringBuffer().append("<font color=\"green\">").append(FileStatusDao.getInstance().getDisplayName(status)).append("</font>").toString();
                    break;
                case 4:
                    result = new StringBuffer().append("<font color=\"green\">").append(
                        FileStatusDao.getInstance().getDisplayName(status)).append(
                            "</font>").toString();
                    break;
                // Status -2 shows no text at all, and no display name is looked up.
                case -2:
                    result = "";
                    break;

                // Status 0 is the only code shown without a font wrapper.
                case 0:
                    result = FileStatusDao.getInstance().getDisplayName(status);
                    break;

                default:
                    result = new StringBuffer().append("<font color=\"blue\">").append(FileStatusDao.getInstance().getDisplayName(status)).
                        append("</font>").toString();
                    break;

            }
        }
        return result;

    }

    /**
     * fill the version page with the html code from the building blocks
     * @param pageTemplate TemplateRenderer
     * @param userSession UserSession
     * @param fileResId int
     * @param req HttpServletRequest
     */
    private void fillVersionPage(TemplateRenderer pageTemplate, UserSession userSession, int fileResId,
                                 HttpServletRequest req) throws Exception
    {
        // The menu slots use codes 2, 0 and 1, in the same pattern as the other property pages.
        pageTemplate.set("COMMON_PART_MENU_SCRIPT",
                                  WebFormHelper.buildFormOptions(2, userSession));
        pageTemplate.set("COMMON_PART_MENU_HEADER",
                                  WebFormHelper.buildFormOptions(0, userSession));
        pageTemplate.set("COMMON_PART_MENU_FOOTER",
                                  WebFormHelper.buildFormOptions(1,
                                                                    userSession));
        // build left menu
        pageTemplate.set("COMMON_PART_MENU_ITEM",
                                  HtmlPageBuilder.getInstance().buildTabsHtml(0,
                "sun_glass.gif",
                                      userSession));
        // Labels come from the "G23." prefix, which buildSignatureImage and buildVersionList also
        // read.
        LabelResources.getInstance().populateLabels(pageTemplate, "G23.", userSession.getLocale());
        pageTemplate.set("actionURL", req.getRequestURI());
        // The version rows are built before the file data is fetched, so a failing row lookup
        // surfaces first.
        pageTemplate.set("versionList", buildVersionList(userSession, fileResId));
        pageTemplate.set("resId", String.valueOf(fileResId));
        EdmsFileManager edmsFileManager = EdmsFileManager.getInstance();
        // Expects a FileData for the id; its fields are read directly below without a null check.
        FileData fileData = edmsFileManager.getFileDataById(fileResId,
            userSession.domainId);
        pageTemplate.set("resName", fileData.fileName);
        // parentId is filled from the revision field of the file data.
        pageTemplate.set("parentId", String.valueOf(fileData.revision));
        pageTemplate.set("logicalPath", fileData.externalRef);
        pageTemplate.set("distribution", getDistribution(userSession, fileResId));
        // A non-empty "message_script" request attribute is turned into a script that steps the
        // browser back one page and then alerts the text.
        String msg = (String) req.getAttribute("message_script");
        if (msg != null && msg.length() > 0) {
            pageTemplate.set("message_script", buildAlertScript(msg));
        }
    }

    /**
     * Wraps the message in a script block that runs history.go(-1) before alert; the text is
     * placed inside double quotes as it is.
     */
    private String buildAlertScript(String msg) {
        String message = new StringBuffer().
            append("<script language=\"JavaScript\" type=\"text/JavaScript\"><!--\n").
            append(" history.go(-1);").append("alert(\"").append(msg).append("\");\n ").
            append("//--></script>").toString();
        return message;
    }

/**
 * the entrance point of the version page
 * @param userSession UserSession
 * @param req HttpServletRequest
 * @param resp HttpServletResponse
 */

    public void showFileVersion(UserSession userSession,
                                HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        // load() is called before getTemplates so that the "oe_file_version" template is
        // available.
        PrintWriter out = resp.getWriter();
        TemplateLoader.load();
        TemplateRenderer pageTemplate = TemplateLoader.getTemplates().get("oe_file_version").createRenderer();
        int fileResId = 0;
        try {
            // A missing or bad resId is logged and leaves the id at 0, and the page is still built
            // for that id.
            fileResId = Integer.parseInt(req.getParameter("resId"));
        }
        catch (NumberFormatException ee) {
            logger.error("FileVersion:NumberFormatException:", ee);
        }

        fillVersionPage(pageTemplate, userSession, fileResId, req);
        pageTemplate.write(out);
        out.flush();
    }

    /**
     * removes the versions newer than the requested one and moves the
     * requested version's data to the resource id of the newest version
     * @param userSession UserSession
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     */
    public void deleteVersion(UserSession userSession, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // The version numbers of resId are compared with every listed version; keepResId is the id
        // that survives and receives the requested version's data.
        PrintWriter out = resp.getWriter();
        int resId = 0;

        try {
            resId = Integer.parseInt(req.getParameter("resId"));

            // Entries 1 and 2 of the version info are the major and minor numbers. A non-numeric
            // value throws NumberFormatException, which the outer catch turns into the ERROR
            // record.
            String[] result = DocVersionDao.getVersionInfo(resId);
            int majorVersion = Integer.parseInt(result[1]);
            int minorVersion = Integer.parseInt(result[2]);
            // In each listed entry, getPageCount is compared as the major number and getTitle,
            // parsed as an int, as the minor number.
            List list = DocVersionDao.listVersions(userSession, resId);
            // keepResId stays 0 unless the entry at index 0 is newer than the requested version.
            int keepResId = 0;
            Connection conn = DbConnectionManager.getDefaultInstance().
                    getConnection();
            Statement st = null;
            // The caller's auto-commit mode is saved here and restored in finally, because the
            // pooled connection is switched to manual commit below.
            boolean autoCommit = true;
            try {
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            st = conn.createStatement();
            DocumentVersion commonFields = null;
            DocumentVersion version = null;
            for (int i = 0; i < list.size(); i++) {
                commonFields = (DocumentVersion) list.get(i);
                // Newer means a higher major number, or an equal major number with a higher minor.
                // For a requested 2.3, the entries 3.0 and 2.5 qualify, while 2.3 and 1.9 do not.
                if ( (commonFields.getPageCount() > majorVersion) || (commonFields.getPageCount() == majorVersion && Integer.parseInt(commonFields.getTitle()) > minorVersion)) {
                    // Only the entry at index 0 keeps its id. Its Doc_Resources row takes every
                    // listed column from the requested version's row, and that row is then
                    // deleted.
                    if (i == 0) {
                        keepResId = commonFields.getVersionId();
                        StringBuffer sql = new StringBuffer();
                        // Uses an UPDATE ... FROM join of Doc_Resources on itself: d2 is the
                        // requested row and d1 is the kept row. Both ids are ints appended into
                        // the SQL text.
                        st.executeUpdate(sql.append("update d1 set ").append(
                            " Access_Count= d2.Access_Count, ").append(
                            " Access_Date= d2.Access_Date, ").append(
                            " Access_User_ID= d2.Access_User_ID, ").append(
                            " Admin_AF_ID= d2.Admin_AF_ID, ").append(
                            " Create_Date= d2.Create_Date, ").append(
                            " Create_User_ID= d2.Create_User_ID, ").append(
                            " Domain_ID= d2.Domain_ID, ").append(
                            " FR_Desc= d2.FR_Desc, ").append(
                            " FR_Name= d2.FR_Name, ").append(
                            " FR_Name_Sound= d2.FR_Name_Sound, ").append(
                            " FR_Order= d2.FR_Order, ").append(
                            " FR_Status= d2.FR_Status, ").append(
                            " FR_Type= d2.FR_Type, ").append(
                            " FSL_ID= d2.FSL_ID, ").append(
                            " Index_Enabled= d2.Index_Enabled, ").append(
                            " Is_Template_Global= d2.Is_Template_Global, ").
                            append(" Last_Update= d2.Last_Update, ").append(
                            " Last_User_ID= d2.Last_User_ID, ").append(
                            " Notes= d2.Notes, ").append(
                            " Ocr_Enabled= d2.Ocr_Enabled, ").append(
                            " Parent_FR_ID= d2.Parent_FR_ID, ").append(
                            " PDF_Enabled= d2.PDF_Enabled, ").append(
                            " Rating_Count= d2.Rating_Count, ").append(
                            " Rating_Total= d2.Rating_Total, ").append(
                            " Read_AF_ID= d2.Read_AF_ID, ").append(
                            " Row_Language= d2.Row_Language, ").append(
                            " Status_Date= d2.Status_Date, ").append(
                            " Template_Flag= d2.Template_Flag, ").append(
                            " Title= d2.Title, ").append(
                            " User_Type= d2.User_Type, ").append(
                            " Watermark_File_Name= d2.Watermark_File_Name, ").
                            append(" Write_AF_ID= d2.Write_AF_ID ").append(
                            " from Doc_Resources as d1 inner join  Doc_Resources as  d2 on (d2.doc_resource_id = ").
                            append(resId).append(")").append(
                            "\twhere d1.doc_resource_id = ").append(keepResId).
                            toString());
                        st.executeUpdate(new StringBuffer().append(
                            "delete from doc_resources where doc_resource_id = ").
                                         append(resId).toString());
                    }
                    else {
                        // Every other newer entry loses its Doc_Resources row outright.
                        st.executeUpdate(new StringBuffer().append(
                            "delete from doc_resources where doc_resource_id = ").
                                         append(commonFields.getVersionId()).
                                         toString());
                    }
                    // The version, type and metadata rows of each newer entry are deleted,
                    // including those of keepResId. This clears room for the requested version's
                    // rows that are moved onto keepResId below.
                    st.executeUpdate(new StringBuffer().append(
                        "delete from doc_versions where doc_resource_id = ").append(
                        commonFields.getVersionId()).toString());
                    st.executeUpdate(new StringBuffer().append(
                        "delete from doc_res_types where doc_resource_id = ").append(
                        commonFields.getVersionId()).toString());
                    st.executeUpdate(new StringBuffer().append(
                        "delete from doc_res_metadata where doc_resource_id = ").append(
                        commonFields.getVersionId()).toString());
                }
            }
            // These three updates relink the requested version's rows in doc_versions,
            // doc_res_types and doc_res_metadata to keepResId.
            st.executeUpdate(new StringBuffer().append(
                    "update doc_versions set doc_resource_id = ").append(keepResId).
                             append(" where doc_resource_id = ").append(resId).
                             toString());
            st.executeUpdate(new StringBuffer().append(
                    "update doc_res_types set doc_resource_id = ").append(keepResId).
                             append(" where doc_resource_id = ").append(resId).
                             toString());
            st.executeUpdate(new StringBuffer().append(
                    "update doc_res_metadata set doc_resource_id = ").append(
                    keepResId).
                             append(" where doc_resource_id = ").append(resId).
                             toString());
            // All deletes and updates become visible together only at this commit.
            conn.commit();
            }
            catch (Exception e) {
                // Any failure rolls back the whole batch and is rethrown. Only a
                // NumberFormatException is then turned into the ERROR reply; every other exception
                // leaves this method.
                conn.rollback();
                throw e;
            }
            finally {
                // The statement is closed and the auto-commit mode restored before the connection
                // is closed.
                try {
                    if (st != null) {
                        st.close();
                    }
                    conn.setAutoCommit(autoCommit);
                }
                finally {
                    // The nested finally closes the connection even if closing the statement or
                    // restoring the mode throws.
                    conn.close();
                }
            }
            // Success reply: "$RETVAL", the value separator, "OK" and the record end marker.
            out.println(new StringBuffer().append("$RETVAL").append(CommonConstants.
                    VALUE_SEPARATOR).append("OK").append(CommonConstants.RECORD_END).toString());
        }
        catch (NumberFormatException ee) {
            logger.error("FileVersion:NumberFormatException:", ee);
            // Same record layout as success, with "ERROR" as the value.
            out.println(new StringBuffer().append("$RETVAL").append(CommonConstants.
                    VALUE_SEPARATOR).append("ERROR").append(CommonConstants.RECORD_END).toString());
            out.flush();
        }
    }


/**
 * build the HTML code of one file version
 * @param userSession UserSession
 * @param version DocumentVersion
 * @return String  the HTML code string of the version
 */
    public String buildVersionRow(UserSession userSession,
                                     DocumentVersion version, String bgClass, int index)
    {
        // Any exception while building the row is printed, and an empty string is returned, so
        // that version simply has no row in the list.
        String rowHtml = "";
        TemplateRenderer versionItemRender = null;
        try {
            versionItemRender = TemplateLoader.getTemplates().get("oe_file_version_item").createRenderer();

        Locale locale = userSession.getLocale();
        int doc_rid = version.getVersionId();
        String name = ResourceApi.getDisplayName(doc_rid);
        ArrayList signatures = null;
        String signatureImageName = "";

        String versionOwnerId = version.getAuthor();
        String strCreateDate = " "; //formatDateTime of version.getModifiedDate()
        // The modified date is formatted with format code 2 in the user's locale.
        strCreateDate = WebFormHelper.formatDateTime(version.getModifiedDate(), 2, locale);

//status
        String stat = "";
        // The status colour comes from the version's workflow status code through getStatusText.
        stat = getStatusText(userSession, version.getWfStatus(),
                                   version.getWfTaskId());

        //comments
        String comments = version.getStoragePath();
        String shortComments = "commnet";
        // The comment shown in the row is cut to 30 characters by truncateWithEllipsis and then
        // escaped, so entities added by escaping do not count toward the limit.
        shortComments = escapeMarkup(WebFormHelper.truncateWithEllipsis(comments, 30));
        // The full comment feeds the template's comments slot: it is escaped, then CRLF becomes
        // <br>, then apostrophes are backslash-escaped.
        if (comments != null)
        {
            comments = escapeMarkup(comments);
            comments = comments.replaceAll("\r\n", "<br>");
            // The replacement string yields a literal backslash before each apostrophe, so it's
            // becomes it\'s.
            comments = comments.replaceAll("'", "\\\\'");
            comments = comments.replaceAll("\"", "&quot;");
        }
        try {

            // A failing signature lookup is printed, and the row is built without an icon.
            signatures = SignatureDao.listSignatures(doc_rid);
            if (signatures != null && signatures.size() > 0) { //get signature
                signatureImageName = buildSignatureImage(signatures, locale);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        versionItemRender.set("cssClassName", bgClass);
        versionItemRender.set("resId", String.valueOf(doc_rid));
        versionItemRender.set("version", name);
        // hasComments and noComment are set to the same fixed values on every row.
        versionItemRender.set("hasComments", "inline");
        versionItemRender.set("noComment", "none");
        versionItemRender.set("signatureImage", signatureImageName);
        versionItemRender.set("createUserLoginId", versionOwnerId);
        versionItemRender.set("createDate", strCreateDate);
        versionItemRender.set("status", stat);
        versionItemRender.set("comments", comments);
        versionItemRender.set("shortenComments", shortComments);
        // The first row, index 0, gets no rollback control. Every other row gets a button that
        // passes its own resource id to rollback.
        if ( (index) == 0) { //the top version
            versionItemRender.set("rollback", "");
        }
        else {
            versionItemRender.set("rollback",
                                  new StringBuffer().
                                  append("<input type=\"button\"; value=\"Rollback\" onClick=\"avascript:rollback(").
                                  append(doc_rid).append(");\">").toString());
        }
        // The renderer's toString output is used as the row HTML.
        rowHtml = versionItemRender.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return rowHtml;
    }

    /**
     * Returns null for null. Ampersands are replaced first so the entities added by the later
     * replacements are not escaped again; for example a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;.
     */
    private static String escapeMarkup(String text)
    {
        if (text == null)
        {
            return null;
        }
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
    }

    /**
     * Shows one version's comment in "oe_version_comment", along with the resource name and
     * version display name.
     */
    public void showVersionComment(UserSession userSession, HttpServletRequest req,
                                HttpServletResponse resp) throws Exception
    {
        PrintWriter out = resp.getWriter();
        TemplateLoader.load();
        TemplateRenderer pageTemplate = TemplateLoader.getTemplates().get("oe_version_comment").createRenderer();
        int fileResId = 0;
        try
        {
          // A bad resId is logged and leaves the id at 0, and the page is still filled for that
          // id.
          fileResId = Integer.parseInt(req.getParameter("resId"));
        }
        catch (NumberFormatException ee)
        {
          logger.error("FileVersion:NumberFormatException:", ee);
        }
        LabelResources.getInstance().populateLabels(pageTemplate, "G23.", userSession.getLocale());
        pageTemplate.set("actionURL", req.getRequestURI());
        pageTemplate.set("resId", String.valueOf(fileResId));
        EdmsFileManager edmsFileManager = EdmsFileManager.getInstance();
        FileData fileData = edmsFileManager.getFileDataById(fileResId, userSession.domainId);
        pageTemplate.set("resName", fileData.fileName);
        pageTemplate.set("versionNum",ResourceApi.getDisplayName(fileResId));
        // The comment text is read from the version's storage path field and escaped before
        // display.
        DocumentVersion version = DocVersionDao.getVersionDetails(fileResId);
        pageTemplate.set("commentContent",escapeMarkup(version.getStoragePath()));
        pageTemplate.write(out);
        out.flush();

    }
    /**
     * Saves the posted commentContent for the version. It then renders the
     * "oe_workflow_add_doc_temp" template as the response, whatever the id parse outcome.
     */
    public void saveComment(UserSession userSession, HttpServletRequest req,
                                HttpServletResponse resp) throws Exception
          {
              int fileResId = 0;
              try
              {
                  // On a bad resId the error is logged, and updateComments still runs with id 0.
                  fileResId = Integer.parseInt(req.getParameter("resId"));
              }
              catch (NumberFormatException ee)
              {
                  logger.error("FileVersion:NumberFormatException:", ee);
              }

              DocVersionDao.updateComments(userSession,fileResId, req.getParameter("commentContent"));
              PrintWriter out = resp.getWriter();
              TemplateLoader.getTemplates().get("oe_workflow_add_doc_temp").createRenderer().write(out);
          }
}
