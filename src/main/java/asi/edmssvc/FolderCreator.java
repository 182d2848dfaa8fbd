/*
 * Serves the new-folder form and creates the folder that the form posts. handleNewFolder fills the
 * "oe_new_folder" template through populateNewFolderPage, which resolves the parent resource, its
 * logical path and the encryption checkbox state. createFolder validates the posted parent id and
 * name and creates the folder resource. It then applies encryption and size limit, file types,
 * retention policy and version cycle, in that order. It returns an empty string on success or the
 * message for the first step that failed, and it reads back the page's encryption field as the
 * "Encrypt" parameter.
 */
package asi.edmssvc;

import asi.edms.data.DocLogical;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EncryptionSettings;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.ResourceApi;
import asi.edms.data.CategoryMgr;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FolderCreator
{
    private static FolderCreator instance = null;

    private Logger logger = null;

    private static String lock = "BLOCK";

    private FolderCreator()
    {
        try
        {
            logger = Logger.getInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The null check runs inside the lock, so concurrent first calls construct and init only one
     * instance.
     */
    public static FolderCreator getInstance() throws Exception
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new FolderCreator();
                instance.init();
            }
        }

        return instance;
    }

    private void init() throws Exception
    {
        //
    }

    private void populateNewFolderPage(TemplateRenderer tpl, UserSession sess, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        int resId = 0;

        tpl.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, sess));
        tpl.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, sess));
        tpl.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, sess));
        tpl.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0,
                "keyboard_mouse.gif", sess));

        LabelResources.getInstance().populateLabels(tpl, "G06.", sess.getLocale());

        tpl.set("actionURL", request.getRequestURI());

        String domainId = sess.getDomainId();
        String userId = sess.getUserId();
        // A missing resId makes parseInt throw NumberFormatException, so an absent id and an id of
        // 0 both fall back to the resource that getResourceIdByPath returns for a null path, the
        // session user and the domain.
        try
        {
            resId = Integer.parseInt(request.getParameter("resId"));
            if (resId == 0)
                resId = EdmsFileManager.getResourceIdByPath(null, userId, domainId);
        }
        catch (NumberFormatException ex)
        {
            resId = EdmsFileManager.getResourceIdByPath(null, userId, domainId);
        }

        tpl.set("resId", String.valueOf(resId));

        // When no file data exists for the id, the logical path shows WebFormHelper's escaped
        // backslash pair instead of an external reference.
        FileData file = EdmsFileManager.loadFileData(resId, domainId);
        if (file == null)
            tpl.set("logicalPath", WebFormHelper.escapedBackslashPair);
        else
            tpl.set("logicalPath", file.externalRef);

        // Disabled form controls are not submitted, so each disabled state pairs with a hidden
        // Encrypt input carrying the value createFolder will read. A flagged parent sends "on",
        // which forces encryption on the new folder, and an unconfigured system sends "off". When
        // encryption is configured and the parent is not flagged, the checkbox stays editable and
        // no hidden field is emitted.
        if (EncryptionSettings.isConfigured())
        {
            if (file != null && file.isFlagged())
            {
                tpl.set("Encrypt_checked", "checked");
                tpl.set("Encrypt_disabled", "disabled");
                tpl.set("Encrypt_disabled_Patch", "<input type=\"hidden\" name=\"Encrypt\" value=\"on\"></input>");
            }
        }
        else
        {
            tpl.set("Encrypt_disabled", "disabled");
            tpl.set("Encrypt_disabled_Patch", "<input type=\"hidden\" name=\"Encrypt\" value=\"off\"></input>");
        }

        tpl.set("retentionList", WebFormHelper.buildOptionsFromList(sess.getDomainId()));
        tpl.set("docTypeList", WebFormHelper.buildFormatOptionsFor(sess));
        tpl.set("versionCycleList", WebFormHelper.buildDefaultOptions(sess.getDomainId()));
    }

    public void handleNewFolder(UserSession sessUser, HttpServletRequest request, HttpServletResponse response) throws Exception
    {

        PrintWriter writer = response.getWriter();

        Template template = TemplateLoader.getTemplates().get("oe_new_folder");
        TemplateRenderer renderer = template.createRenderer();
        // Any failure while filling or writing the page is printed and rethrown wrapped in a
        // ServletException.
        try
        {
            populateNewFolderPage(renderer, sessUser, request, response);
            renderer.write(writer);
            writer.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    /**
     * The steps run in order, and the first failure returns its message and skips the rest. A
     * failure after creation therefore leaves the folder in place with only the earlier settings
     * applied.
     */
    public String createFolder(UserSession userSession, HttpServletRequest request)
    {
        String result = "";
        
        String sParentId = request.getParameter("resId");
        
        if (sParentId == null || sParentId.equals(""))
            return "Parent Resource ID is missing.";
        
        int resId = 0;
        try {
            resId = Integer.parseInt(sParentId);
        } catch (NumberFormatException nfe) {
            return "Fail to get parent resource ID.";
        }
        
        String folderName = request.getParameter("folder_name");      
        
        if (folderName == null || folderName.trim().equals("")) {
            return "Folder Name is missing.";
        }
        
        // The trimmed name is what gets stored, so "  Reports " creates "Reports".
        folderName = folderName.trim();
        
        String domainId = userSession.getDomainId();
        String userId = userSession.getUserId();
        
        int newId;
        try {
            newId = EdmsFileManager.createFolderResource(userId, resId, folderName, domainId);
            // A result of -1 means a resource with that name already exists in the parent, and
            // nothing further is done.
            if (newId == -1)
                return "The resource with such name already exist in the current folder.";
            
            // Check encryption setting.
            DocLogical docLogical = DocLogical.load(newId);
            String encrypted = request.getParameter("Encrypt");
            // Only the exact value "on" turns encryption on; a missing parameter or "off" leaves
            // the loaded record's default.
            if ("on".equals(encrypted)) {
                docLogical.setEncrypted(true);
            }
            // Set Limited Size
            docLogical.setLimitedSize(WebFormHelper.getIntParameterOrZero(request, "limitedSize"));
            // One save persists both the encryption flag and the size limit. After that, a "Create
            // Folder" attribute entry is recorded for the new id.
            docLogical.save();

            WebFormHelper.saveDocumentAttribute(userSession, newId, 1, "Create Folder");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Fail to create folder.";
        }            
            
        if (newId == -1)  {
            return "The resource with such name already exist in the current folder.";
        }
        
        // All selected docType values go in as the list. getParameter returns the first of them,
        // which is passed as the default entry.
        String[] aclArray = request.getParameterValues("docType");
        
        String aclDefaultId = request.getParameter("docType");
        
        try {
            EdmsFileManager.applyAclEntries(newId, domainId, aclArray, aclDefaultId);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            return "Fail to Save File Type. (Folder is still being created.)";
        }
        
        String policy = request.getParameter("selectRetention");
        // Only the text before the first "::" is kept, so "P7::Yearly" becomes "P7"; null or a
        // value without "::" passes through unchanged.
        if (policy != null && policy.indexOf("::") != -1)
            policy = policy.substring(0, policy.indexOf("::"));
        String activeDate = request.getParameter("ActiveDate");          
        try {
            CategoryMgr.getInstance().createResourceCategory(newId, policy, activeDate);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "Fail to save Retention Policy.";
        }
        
        try {
            String versionCycle = request.getParameter("versionCycle");
            // A version cycle is added only when the parameter is present and non-empty.
            if (versionCycle != null && versionCycle.length() > 0)
                ResourceApi.addFolderVersionCycle(newId, versionCycle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "Fail to save Version Cycle.";
        }
        
        return result;
    }
}
