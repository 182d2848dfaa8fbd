/*
 * Shows and processes the dialog for renaming a resource. showRenameForm looks up the resource
 * from "resId" and renders "oe_rename_resource" with either a not-authorized message or the
 * current name and a type label. processRename checks access again and calls renameTree. For a
 * document, renameTree adjusts the stored file of each version when its extension changes and
 * writes the new name to each version's record; other types update one record. The reply renders a
 * script that refreshes the opener window and closes the dialog.
 */
package asi.edmssvc;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocumentMgr;
import asi.edms.data.DocVersionDao;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

/**
 *  Handles renaming of resources.
 *
 */
public class RenameResourceHandler {

    private RenameResourceHandler() {
        super();
    }
    private static RenameResourceHandler instance =null;

    /**
     * The null check is inside the synchronized block, so concurrent first calls still create only
     * one instance.
     */
    public static RenameResourceHandler getInstance(){
        synchronized("BLOCK"){
            if (instance == null )
                instance = new RenameResourceHandler();
        }
        return instance;
    }

    public void showRenameForm(UserSession user, HttpServletRequest req,HttpServletResponse res)throws java.lang.Exception {
        int resourceId = WebFormHelper.getIntParameterOrZero(req, "resId");
        FileData data =asi.edms.data.DocumentMgr.getInstance().getResourceById(resourceId);

        PrintWriter out = res.getWriter();
        TemplateRegistry templateMgr = TemplateLoader.getTemplates();
        TemplateRenderer template = templateMgr.get("oe_rename_resource").createRenderer();

        LabelResources.getInstance().populateLabels(template, "G49.",user.getLocale());


        template.set("actionURL", req.getRequestURI());
        // Both buttons start hidden, and each branch below shows exactly one of them: Close on a
        // missing resource or denied access, Update when renaming is allowed.
        template.set("showUpdate","none");
        template.set("showClose", "none");
        // A resource that cannot be found gets the same not-authorized message as a failed
        // permission check, and no name is shown.
        if(data==null){
            template.set("info_msg","You are not authorized to rename this resource.");
            template.set("showClose", "block");
        }else  {

            // Either of the two access checks is enough; the request is refused only when both
            // fail.
            if (!EdmsSecurityManager.getInstance().canAccess(resourceId , user.userId,user.domainId,"W") && 
                    !EdmsSecurityManager.getInstance().canAccess( resourceId , user.userId,user.domainId,"FM") ) {
                template.set("resName", data.getFileName());
                template.set("info_msg","You are not authorized to rename this resource.");
                template.set("showClose", "block");
            }else{
                template.set("showUpdate","block");
                template.set("resName",data.getFileName());
                template.set("resId", String.valueOf(data.getFileResourceId()));
                template.set("resType", resourceTypeLabel(data.getAccessType()));
            }
        }
        template.write(out);
        out.flush();
    }

    /**
     * For a resource of type "F", every version from DocVersionDao gets renameFile and then
     * updateResourceField with the new name; resourceId itself is not updated directly in that
     * branch. Other types update only resourceId. If loadFileData returns null, getAccessType
     * throws a NullPointerException.
     */
    private void renameTree(UserSession user, int resourceId,String newName) throws java.lang.Exception{
        FileData data = null;
        String dom = user.getDomainId();
        DocumentMgr manager =asi.edms.data.DocumentMgr.getInstance();
        data =  asi.edmsapi.EdmsFileManager.loadFileData(resourceId,dom);
        if(data.getAccessType().equals("F")){
            //list all the versions and rename them accordingly
            List versions = DocVersionDao.listVersions(user, resourceId);
            for(int i=0 ;i < versions.size();i++){
                int versionId = ((DocumentVersion)versions.get(i)).getVersionId();
                //do the same for the version i:
                //first, rename the actual file
                renameFile(user,asi.edmsapi.EdmsFileManager.loadFileData(versionId,user.getDomainId()),newName);
                //save new name on the resource table
                manager.updateResourceField(user,versionId,newName);
            }
        }else {
            manager.updateResourceField(user,resourceId,newName);
        }
    }

    /**
     * The permission check is repeated because this request is handled separately from
     * showRenameForm. A refused request throws SecurityException before anything is renamed or
     * written.
     */
    public void processRename(UserSession user, HttpServletRequest req, HttpServletResponse res) throws java.lang.Exception {
        int resourceId = WebFormHelper.getIntParameterOrZero(req, "resId");
        String name = req.getParameter("resName");
        if (!EdmsSecurityManager.getInstance().canAccess(resourceId , user.userId,user.domainId,"W") && 
                !EdmsSecurityManager.getInstance().canAccess( resourceId , user.userId,user.domainId,"FM") ) {
            throw new SecurityException("You are not authorized to rename this resource.");
        }
        renameTree(user, resourceId, name);
        PrintWriter out = res.getWriter();
        TemplateRegistry templateMgr = TemplateLoader.getTemplates();
        TemplateRenderer template = templateMgr.get("oe_rename_resource").createRenderer();
        LabelResources.getInstance().populateLabels(template, "G49.",user.getLocale());

        template.set("actionURL", req.getRequestURI());
        template.set("showUpdate","none");
        template.set("showClose", "none");

        // The script calls mnFileMgr on the opener and then closes this window, so it needs an
        // opener window that defines mnFileMgr.
        template.set("script",buildCloseScript());
        template.write(out);
        out.flush();
    }

    private String buildCloseScript(){
        StringBuffer sb = new StringBuffer();

        sb.append("window.opener.mnFileMgr();");
        sb.append("self.close();");
        return sb.toString();

    }


    /**
     * Unknown codes give "N/A", and a null type throws a NullPointerException because equals is
     * called on it.
     */
    private String resourceTypeLabel(String type){
        String result = "N/A";
        if(type.equals("F")) result ="Document";
        else
            if(type.equals("D")) result="Directory";
            else
                if(type.equals("M")) result="Forum";
                else
                    if(type.equals("U")) result="URL";
                    else
                        if(type.equals("L")) result="Lan Drive";
                        else
                            if(type.equals("V")) result="Virtual Resource";
        return result;
    }

    /**
     * Acts only on documents, meaning the trimmed access type is "F". It compares the extension of
     * the new name with that of the stored file path, and changes the file on disk only when they
     * differ or the new name has no extension but the old path does. When the extensions match,
     * nothing happens here and the caller's record update alone stores the name.
     */
    public static void renameFile(UserSession user, FileData data,String name) throws java.lang.Exception{
        if(data==null || data.getAccessType()==null || !"F".equals(data.getAccessType().trim())){
            return;
        }

        String oldName = EdmsFileManager.getStoredFilePath(data.getResourceId(), user.getDomainId());
        String newExtension = WebFormHelper.getExtension(name);
        String oldExtension = WebFormHelper.getExtension(oldName);

        if ((newExtension != null && !newExtension.equals(oldExtension)) || (newExtension == null && oldExtension != null)){
            String newName = oldName;
            String oldDisplayName = data.getDisplayName();

            //replace the old extension with the new one
            newName = newName.substring(0, newName.length() - (oldExtension!= null && oldExtension.length() !=0?oldExtension.length()+1:0));
            oldDisplayName = oldDisplayName.substring(0,oldDisplayName.length()-(oldExtension!= null && oldExtension.length() !=0?oldExtension.length()+1:0));

            // The new extension is appended only if there is one. With the new name report and an
            // old path ending in x.doc, the path simply becomes x.
            if (newExtension != null && newExtension.length() != 0) {
                newName = newName + "." + newExtension;
                oldDisplayName = oldDisplayName  + "." + newExtension;
            }
            // The file keeps its directory and base name; only its extension changes on disk.
            File file = new File(oldName);
            file.renameTo(new File(newName));	
            DocumentMgr 	manager=	DocumentMgr.getInstance();
            //we need now to change displayname on resource table 
            manager.deleteResourceField(user,  data.getResourceId(),oldDisplayName);
        }

    }
}
