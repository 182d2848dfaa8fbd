/*
 * Shows an edit form for a URL resource's name and description and saves the edit when the form is
 * posted back. showEditUrl reads urlResId, checks "FM" access for the session user and loads the
 * FileData. When treatment is "update" it calls updateUrl. A null result from updateUrl hands the
 * response to a file browser page chosen by the session flags. Otherwise the "oe_edit_url"
 * template is rendered through fillEditUrlPage, with any error message shown as an alert. Callers
 * share one instance obtained from getInstance.
 */
package asi.edmssvc.property;

import asi.edms.data.DocumentMgr;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmssvc.FileBrowserPage;
import asi.edmssvc.FileListBrowserPage;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditUrlPage
{
    /**
     * Shared instance, built lazily by getInstance and never reset.
     */
    private static EditUrlPage instance = null;
    /**
     * Monitor object that getInstance synchronizes on while it builds the instance.
     */
    private static String lock = "block";
    private TemplateRegistry pageGroup = null;
    private asi.htmltemplate.Template template = null;
    private TemplateRenderer page = null;
    private Logger logger = null;

    private EditUrlPage()
    {
    }

    private void initLogger() throws Exception
    {
        logger = Logger.getInstance();
    }

    /**
     * Returns the shared instance, building it and setting its logger when none exists yet.
     */
    public static EditUrlPage getInstance() throws Exception
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                instance = new EditUrlPage();
                instance.initLogger();
            }
        }
        return instance;
    }
    /**
     * fill the template with the html code to form a html page
     * @param pageTemplate TemplateRenderer
     * @param userSession UserSession
     * @param fileData FileData
     */
    private void fillEditUrlPage(TemplateRenderer pageTemplate,
                    UserSession userSession,
                    FileData fileData, HttpServletRequest req, String errorMsg) throws Exception{

        // The request URI becomes actionURL, so the form posts back to the same handler that
        // showed it.
        String reqUri=req.getRequestURI();
        // The same WebFormHelper builder fills three slots, with code 2 for the script, 0 for the
        // header and 1 for the footer.
        pageTemplate.set("COMMON_PART_MENU_SCRIPT",
                         WebFormHelper.buildFormOptions(2,
                                                        userSession));
        pageTemplate.set("COMMON_PART_MENU_HEADER",
                         WebFormHelper.buildFormOptions(0,
                                                        userSession));
        pageTemplate.set("COMMON_PART_MENU_FOOTER",
                         WebFormHelper.buildFormOptions(1,
                                                        userSession));

        // build left menu
        pageTemplate.set("COMMON_PART_MENU_ITEM",
                         HtmlPageBuilder.getInstance().buildTabsHtml(0,
                             "sun_glass.gif",userSession));
       // Every label with the "G58." prefix is filled in the session user's locale.
       LabelResources.getInstance().populateLabels(pageTemplate, "G58.", userSession.getLocale());

       // Without FileData the resource fields stay unset, and only menus, labels, the action URL
       // and any error message are filled.
       if(fileData != null) {
           pageTemplate.set("currentPath", fileData.externalRef);
           pageTemplate.set("urlLink", fileData.getFileName());
           pageTemplate.set("description", fileData.getReference());
           pageTemplate.set("urlResId", String.valueOf(fileData.fileResourceId));
         // resId carries the revision field, which is also the value updateUrl passes to
         // checkAccess when it tests for a name clash.
         pageTemplate.set("resId",String.valueOf(fileData.getRevision()));
       }
       pageTemplate.set("actionURL", reqUri);
       // The message becomes a JavaScript alert statement, so "Bad name" turns into alert('Bad
       // name');. The text is inserted as it is.
       if(errorMsg != null) {
         pageTemplate.set("errorMsg", new StringBuffer().append("alert('").
                         append(errorMsg).
                         append("');").toString());
       }
    }

    public void showEditUrl(UserSession userSession, HttpServletRequest req,
                             HttpServletResponse resp) throws Exception
    {
        PrintWriter out = resp.getWriter();
       TemplateRegistry pageGroup  = TemplateLoader.getTemplates();
       int urlResId = 0;
       String treatment = req.getParameter("treatment");
       TemplateRenderer errorPage = null;
       String errorMsg = null;
       try{
           // A missing or non-numeric urlResId is printed to standard output and leaves urlResId
           // at 0, which still goes through the access check below.
           urlResId = Integer.parseInt(req.getParameter("urlResId"));
       }catch(NumberFormatException ex){
           System.out.println(new StringBuffer().append("NumberFormatException: resId:").append(req.getParameter("urlResId")).toString());
       }
       // check access
       if (!EdmsSecurityManager.getInstance().canAccess(urlResId, userSession.userId, userSession.domainId, "FM"))
       {
           // On denied access it redirects with the "EditProperties" error key and returns before
           // any file data is loaded.
           WebFormHelper.redirectWithError("EditProperties", req, resp, userSession);
           return;
       }
       FileData fileData = EdmsFileManager.getFileDataById(urlResId, userSession.getDomainId());
       // Only the value "update" triggers a write; any other value, or none, just shows the form.
       if((treatment != null) && treatment.equals("update")){
           errorMsg = updateUrl(userSession, req, fileData);
           // On success a browser page is rendered into this same response: flags 0 selects the
           // list browser and any other value selects the file browser.
           if(errorMsg==null) {
               if (userSession.getFlags() == 0) {
                   FileListBrowserPage.getInstance().render(userSession, req, resp);
               }else {
                   FileBrowserPage.getInstance().render(userSession, req, resp);
               }
               return;
           }
       }

       // This is reached on first display and after a rejected update; in the second case errorMsg
       // drives the alert.
       TemplateRenderer pageTemplate = pageGroup.get("oe_edit_url").createRenderer();
       fillEditUrlPage(pageTemplate, userSession, fileData, req, errorMsg);
       pageTemplate.write(out);
       out.flush();

    }

    /**
     * Returns null once the change is saved, or a message explaining why nothing was written.
     */
    private String updateUrl(UserSession userSession, HttpServletRequest req, FileData fileData) throws Exception{
        String msg=null;
       String strBuffer = null;
       // The session user id is written below as both the folder and the owner name of the
       // resource.
       String sRootId = userSession.getUserId();

        String userName = sRootId;
        String urlLink = req.getParameter("urlLink"); //File's name
        if (fileData != null) {
            String oldName = fileData.getFileName();
            // The name clash check runs only when a new, different name is sent; a true result
            // from checkAccess rejects the change before anything is written.
            if(urlLink !=null && !urlLink.equals(oldName) ){
                if(DocumentMgr.getInstance().checkAccess(urlLink,fileData.getRevision(),userSession.getDomainId())){
                    return "The resource with such name already exist in the current folder.";
                }
            }
            // If the urlLink parameter is absent, the name is set to null.
            fileData.setFileName(urlLink);
            fileData.setFolder(userName);
            fileData.setOwnerName(userName);
            fileData.setReference(req.getParameter("description"));
            DocumentMgr.getInstance().updateResource(userSession, fileData);
        }else{
            // With no FileData nothing is written, and the message is returned so the form is
            // shown again with an alert.
            msg = "No old folder is found";
        }

        return msg;
    }
}
