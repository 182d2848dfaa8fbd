/*
 * Handles the folder part of a messaging feature, sending each request to a method chosen by its
 * "treatment" parameter. handleShowAction serves the create and rename form pages and the name
 * check, filling named HTML templates with locale labels and request values. handleAction creates,
 * renames or deletes folders through EdmsMessageManager and writes no response itself. Rename and
 * delete first run isOwnFolder, which checks the folder id against the session user's folder list
 * for the request's accountId. One shared instance comes from getInstance and holds only the
 * logger.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.CodeLabelPair;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class MessageFolderHandler {

    
    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static MessageFolderHandler instance = null;
    /**
     * Used only as the monitor that getInstance synchronizes on.
     */
    private static String lock = "block";    
    private Logger logger = null;

    /**
     * If Logger.getInstance throws, the stack trace is printed and logger stays null.
     */
    private MessageFolderHandler(){
        try{
            logger = Logger.getInstance();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static MessageFolderHandler getInstance(){
        if(instance == null){
            synchronized(lock){
                instance = new MessageFolderHandler();
            }
        }

        return instance;
    }



    /**
     * Chooses among the read-only requests, which render a page or return a check result. A
     * missing or unknown treatment is only logged, so the response body stays empty.
     */
    public void handleShowAction(UserSession user, HttpServletRequest req,HttpServletResponse res)
    throws Exception{
        String treatment = req.getParameter("treatment");

        if(treatment != null){ 
            if(treatment.equals("SHOW_CREATE_FOLDER")){
                showCreateFolder(user,req,res);
            }else if(treatment.equals("SHOW_RENAME_FOLDER")){
                showRenameFolder(user,req,res);
            }else if(treatment.equals("CHECK_FOLDER_NAME")){
                checkFolderName(user,req,res);
            }else{
                logger.log("Messages Process::unknow treatment: " + treatment);
            }
        }else{

            logger.log("Messages Process::no treatment");
        }
    }

    /**
     * Chooses among the requests that change folders. None of these branches writes to the
     * response, and a missing or unknown treatment is only logged.
     */
    public void handleAction(UserSession user, HttpServletRequest req,HttpServletResponse res)
    throws Exception{
        String treatment = req.getParameter("treatment");

        if(treatment != null){
            if(treatment.equals("CREATE_FOLDER")){
                createFolder(user,req,res);
            }else if(treatment.equals("RENAME_FOLDER")){
                renameFolder(user,req,res);
            }else if(treatment.equals("DELETE_FOLDER")){
                deleteFolder(user,req,res);
            }else{
                logger.log("Messages Process::unknow treatment: " + treatment);
            }
        }else{
            logger.log("Messages Process::no treatment");
        }
    }

    public void showCreateFolder(UserSession user, HttpServletRequest req, HttpServletResponse res) throws Exception{
        PrintWriter out = res.getWriter();
        TemplateRegistry templateMgr = TemplateLoader.getTemplates();
        // Labels are loaded under the "G16_5." key prefix for the session user's locale, and the
        // same prefix is used on the rename page.
        TemplateRenderer template = templateMgr.get("oe_messagenewfolder").createRenderer();
        LabelResources.getInstance().populateLabels(template, "G16_5.",user.getLocale());
        int accountId = WebFormHelper.getIntParameterOrZero(req,"accountId");

        // The template gets this request's own URI as actionURL, so the form can point back to the
        // same path.
        template.set("actionURL", req.getRequestURI());
        template.set("accountId",String.valueOf(accountId));
        template.write(out);

    }

    public void showRenameFolder(UserSession user, HttpServletRequest req, HttpServletResponse res) throws Exception{
        PrintWriter out = res.getWriter();
        TemplateRegistry templateMgr = TemplateLoader.getTemplates();
        TemplateRenderer template = templateMgr.get("oe_messagerenamefolder").createRenderer();
        LabelResources.getInstance().populateLabels(template, "G16_5.",user.getLocale());
        String folderName = req.getParameter("folderName");
        String folderId = req.getParameter("folderId");
        int accountId = WebFormHelper.getIntParameterOrZero(req,"accountId");

        // folderId and folderName are passed on as raw request strings and can be null when the
        // parameters are absent.
        template.set("folderId",folderId);
        template.set("folderName",folderName);
        template.set("accountId",String.valueOf(accountId));
        template.set("actionURL", req.getRequestURI());
        template.write(out);
    }

    public void createFolder(UserSession user, HttpServletRequest req, HttpServletResponse res) throws Exception{
        String folderName = req.getParameter("folderName");
        String userId = user.getUserId();
        int accountId = WebFormHelper.getIntParameterOrZero(req,"accountId");

        // The owner is the session user's id, never a user id taken from the request.
        EdmsMessageManager.getInstance().createFolder(folderName, userId, accountId);
    }

    public void renameFolder(UserSession user, HttpServletRequest req, HttpServletResponse res) throws Exception{
        String folderName = req.getParameter("folderName");
        int folderId = WebFormHelper.getIntParameterOrZero(req,"folderId");
        // If the folder is not among the user's folders for the accountId, nothing is renamed and
        // no error is reported.
        if(isOwnFolder(user,req,folderId))
            EdmsMessageManager.getInstance().renameFolder(folderName,folderId);
    }

    public void deleteFolder(UserSession user, HttpServletRequest req, HttpServletResponse res) throws Exception{
        int folderId = WebFormHelper.getIntParameterOrZero(req,"folderId");
        boolean removeMsg = WebFormHelper.getFlagParameter(req,"removeMsg");
        // removeMsg is passed through as given, so how a folder's messages are handled is left to
        // EdmsMessageManager.
        if(isOwnFolder(user,req,folderId))
            EdmsMessageManager.getInstance().deleteFolder(folderId, removeMsg);
    }

    /**
     * Scans the user's folders for the request's accountId and compares each code with folderId.
     * For example, with folder codes 3 and 7, folderId 7 returns true and folderId 5 returns
     * false.
     */
    private boolean isOwnFolder(UserSession user, HttpServletRequest req, int folderId) throws Exception{
        List folders = EdmsMessageManager.getInstance().listFolders(user.getUserId(), WebFormHelper.getIntParameterOrZero(req,"accountId"));
        for(int i = 0; i < folders.size(); i++){
            if(((CodeLabelPair)folders.get(i)).getCode() == folderId)
                return true;
        }
        return false;
    }

    public void checkFolderName(UserSession user, HttpServletRequest req, HttpServletResponse res) throws Exception{
        int accountId = WebFormHelper.getIntParameterOrZero(req,"accountId");
        String folderName = req.getParameter("folderName");
        boolean isEqual = EdmsMessageManager.getInstance().folderExists(folderName,user.getUserId(),accountId);
        String result = "ok";

        // A name that already exists for this user and account gives "error", and any other name
        // gives "ok".
        if(isEqual)
            result = "error";

        PrintWriter out = res.getWriter();

        // Writes the result as the RESULT field, then flushes and closes the writer, which ends
        // this response.
        WebFormHelper.writeField(out,"RESULT",result);
        out.flush();
        out.close();
    }
}
