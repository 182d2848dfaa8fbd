/*
 * Handles a user's workflow task folders. Requests are routed by the treatment parameter, and the
 * list, create, rename and search pages are rendered from templates. Folder records are read and
 * written through MessageDataService, keyed by folder id and grouped by user id. Rename and delete
 * first check that the id appears in the caller's own folder table. Create, rename and delete end
 * by rendering the folder list again, while move and the name check answer with RESULT fields
 * instead of a page.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.MessageDataService;
import asi.edms.data.UserSession;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

public class FolderController {

    private static FolderController instance = null;

    private FolderController() {
    }

    /**
     * Locks on the interned literal "BLOCK", which is the same object that any other class gets
     * from that literal, so those classes share this monitor.
     */
    public static FolderController getInstance() {
        synchronized("BLOCK") {
            if (instance == null) {
                instance = new FolderController();
            }
        }
        return instance;
    }

    public void dispatch(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        // An empty or missing treatment shows the list; an unrecognised value only prints a line
        // and writes nothing to the response.
        String action = request.getParameter("treatment");
        if ((action == null) || action.equals("")) {
            showFolderList(userSession, request, response);
        } else if (action.equals("SHOW_CREATE")) {
            showCreateFolder(userSession, request, response);
        } else if (action.equals("CREATE")) {
            createFolder(userSession, request, response);
        } else if (action.equals("SHOW_RENAME")) {
            showRenameFolder(userSession, request, response);
        } else if (action.equals("RENAME")) {
            renameFolder(userSession, request, response);
        } else if (action.equals("DELETE")) {
            deleteFolder(userSession, request, response);
        }else if (action.equals("MOVETO")) {
            moveToFolder(userSession, request, response);
        }
        else if (action.equals("SHOW_SEARCH")) {
            showSearchFolder(userSession, request, response);
        }
        else if (action.equals("CHECK_FOLDER_NAME")) {
            checkFolderName(userSession, request, response);
        }

        else {
            System.out.println("Unknown treatment:" + action);
        }
    }

    public void showFolderList(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        PrintWriter out = response.getWriter();
        Template pageTemplate = TemplateLoader.getTemplates().get("oe_workflow_task_folder");
        TemplateRenderer renderer = pageTemplate.createRenderer();
        LabelResources.getInstance().populateLabels(renderer, "G81.",
            userSession.getLocale());
        String userId = userSession.getUserId();
        // Keywords, when present and non-empty, narrow the list built by buildFolderList.
        String keywords = request.getParameter("keywords");        
        WebFormHelper.addMenuLanguage(renderer, userSession.getLocale());

        renderer.set("actionURL", request.getRequestURI());
        renderer.set("folderList", buildFolderList(userId,keywords));
        renderer.write(out);
        out.flush();
    }
    public void showCreateFolder(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        PrintWriter out = response.getWriter();
        Template pageTemplate = TemplateLoader.getTemplates().get("oe_workflow_create_folder");
        TemplateRenderer renderer = pageTemplate.createRenderer();
        LabelResources.getInstance().populateLabels(renderer, "G81.",
            userSession.getLocale());
        renderer.set("actionURL", request.getRequestURI());

        renderer.write(out);
        out.flush();
    }
    /**
     * Stores the name against the caller's user id; name clashes are reported by checkFolderName,
     * which is a separate request.
     */
    public void createFolder(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {        
        String text = request.getParameter("folderName");
        String userId = userSession.getUserId();        

        MessageDataService.getInstance().updatePair(userId, text);

        showFolderList(userSession, request, response);
    }
    public void showRenameFolder(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        PrintWriter out = response.getWriter();
        Template pageTemplate = TemplateLoader.getTemplates().get("oe_workflow_rename_folder");
        TemplateRenderer renderer = pageTemplate.createRenderer();
        LabelResources.getInstance().populateLabels(renderer, "G81.",
            userSession.getLocale());
        int id = WebFormHelper.getIntParameterOrZero(request, "folderId");
        // The name shown in the form is looked up by id alone, with no ownership check before
        // display.
        String folderName = MessageDataService.getInstance().getTextById(id);
        renderer.set("actionURL", request.getRequestURI());
        renderer.set("folderName", folderName);
        renderer.write(out);
        out.flush();
    }
    public void showSearchFolder(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        PrintWriter out = response.getWriter();
        Template pageTemplate = TemplateLoader.getTemplates().get("oe_workflow_search_folder");
        TemplateRenderer renderer = pageTemplate.createRenderer();
        LabelResources.getInstance().populateLabels(renderer, "G81.",
            userSession.getLocale());
        renderer.write(out);
        out.flush();
    }
    public void renameFolder(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        int id = WebFormHelper.getIntParameterOrZero(request, "folderId");
        String text = request.getParameter("folderName");

        // The rename is applied only to ids in the caller's own table; for any other id, the
        // unchanged list is shown and no error is given.
        if (isOwnFolder(userSession.getUserId(), id)) {
            MessageDataService.getInstance().setTextById(id, text);
        }

        showFolderList(userSession, request, response);
    }

    public void deleteFolder(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        int id = WebFormHelper.getIntParameterOrZero(request, "folderId");
        // As with rename, only a folder the caller owns is removed, and the list is shown again
        // either way.
        if (isOwnFolder(userSession.getUserId(), id)) {
            MessageDataService.getInstance().removeAndClear(id);
        }
        showFolderList(userSession, request, response);
    }
    /**
     * Links the task to the folder for this user and answers RESULT=ok together with the task id
     * as plain fields rather than a page.
     */
    public void moveToFolder(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        int taskId = WebFormHelper.getIntParameterOrZero(request, "taskId");
        int folderId = WebFormHelper.getIntParameterOrZero(request, "folderId");
        String userId=userSession.getUserId();
        MessageDataService.getInstance().saveLink(taskId, folderId,userId);
        PrintWriter out = response.getWriter();
        WebFormHelper.writeField(out, "RESULT", "ok");
        WebFormHelper.writeField(out, "TASKID", taskId);        
        out.flush();
        out.close();
    }
    public void checkFolderName(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        String text = request.getParameter("folderName");
        
        String result="ok";
        // checkPair returning true means the name is already in use, which is reported as
        // RESULT=error; otherwise RESULT is ok.
        if(MessageDataService.getInstance().checkPair(text, userSession.getUserId())){
            result="error";
        }
        PrintWriter out = response.getWriter();
        WebFormHelper.writeField(out, "RESULT", result);
        out.flush();
        out.close();
    }
    /**
     * A folder counts as owned when its id is a key in the user's table; a null table means
     * nothing is owned.
     */
    private boolean isOwnFolder(String userId, int id) throws Exception {
        Hashtable folders = MessageDataService.getInstance().getTableMap(userId);
        return folders != null && folders.containsKey(Integer.valueOf(id));
    }
    private String buildFolderList(String userId,String keywords) throws Exception {
        String html = new String();
        MessageDataService.getInstance().getTableMap(userId);
        Hashtable tempFolders;        
        // Non-empty keywords narrow the folders through getMapByPair; otherwise the user's full
        // table is listed.
        if(keywords!=null&&!keywords.equals("")){
            tempFolders=MessageDataService.getInstance().getMapByPair(userId, keywords);
        }
        else{
            tempFolders=MessageDataService.getInstance().getTableMap(userId);
        }
        int count=tempFolders.size();
        int index = 0;
        // Items are joined in Hashtable enumeration order, which is not sorted, and index counts
        // from 0 in that order.
        for (Enumeration keys = tempFolders.keys(); keys.hasMoreElements(); ) {
            Integer folderId = (Integer) keys.nextElement();
            int fid = folderId.intValue();
            String text=(String)tempFolders.get(folderId);
            html += buildFolderItem(fid,text,index);
            index++;
        }
        return html;
    }

    /**
     * optionIndex is index plus 1, so the third item gets index 2 and optionIndex 3.
     */
    private String buildFolderItem(int folderId, String text, int index) throws Exception {
        Template template = TemplateLoader.getTemplates().get("oe_workflow_task_folder_item");
        TemplateRenderer renderer = template.createRenderer();
        renderer.set("value", text);
        renderer.set("folderId", String.valueOf(folderId));
        renderer.set("index", String.valueOf(index));
        renderer.set("optionIndex", String.valueOf(index+1));
        
        return renderer.toString();
    }
}
