/*
 * Runs the file-manager actions of the document service: cut, copy, paste, delete, removal from
 * the notification list, and a move check. Each action reads resource ids from request parameters
 * and ends with a redirect or with written result fields. Cut and copy store per-user clipboard
 * entries through DocumentMgr after an EdmsSecurityManager check. Paste takes "id::command"
 * entries from the request, or rebuilds them from the stored clipboard, then moves or deep-copies
 * each resource into the session's secondary parent folder. A copy walks the source subtree twice:
 * first to record which descendant ids exist, then to recreate only those ids under the new copy.
 */
package asi.edmssvc;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.DocAudit;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocResourceDao;
import asi.edms.data.FileData;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.NotificationSettings;
import asi.edms.data.ResourceFile;
import asi.edms.data.StorageLocation;
import asi.edms.data.StringPair;
import asi.edms.data.UserSession;
import asi.edms.data.VirtualResourceDao;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsResourceFiles;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.TaskLauncher;
import asi.edmsapi.WebFormHelper;

/**
 * Stateless request handler shared through a lazily created singleton; all per-user state lives in
 * the UserSession and DocumentMgr.
 */
public class FileManageHandler {

    /**
     * The single shared handler, null until the first getInstance call creates it.
     */
    private static FileManageHandler instance = null;

    private FileManageHandler() {
    }

    public static FileManageHandler getInstance() {
        // String literals are interned, so every caller locks the same object. Concurrent first
        // calls therefore create only one instance.
        synchronized ("BLOCK") {
            if (instance == null) {
                instance = new FileManageHandler();
            }
        }
        return instance;
    }

    /**
     * "editResIdList" holds entries joined by "::", each either "id" or "id:title". For example,
     * "12:Report::15" gives the entries "12:Report" and "15". Without the parameter nothing is
     * marked, and the method only redirects. If any item is denied, the error redirect replaces
     * the browser redirect, but items that passed stay marked.
     */
    public void cut(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String errorMessage = "";
        String[] idList;
        idList = request.getParameter("editResIdList") ==null?null:request.getParameter("editResIdList").split("::");
        if ( idList != null ) {
            errorMessage = prepareClipboard(session, idList, "FD");
            if ( !errorMessage.equals("")) {
                WebFormHelper.redirectWithError(errorMessage, request,response,session);
                return;
            }
        }
        // A nonzero session flag value sends the user to the tree browser; zero sends them to the
        // list browser. The original resId is passed back unchanged in both cases.
        if ( session.getFlags() != 0 )  {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId="+request.getParameter("resId"));
        } else {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId="+request.getParameter("resId"));
        }
    }

    /**
     * Follows the same flow as cut, but passes "COPY", which stays the stored clipboard code.
     */
    public void copy(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String errorMessage = "";
        String[] idList;
        idList = request.getParameter("editResIdList") ==null?null:request.getParameter("editResIdList").split("::");
        if ( idList != null ) {
            errorMessage = prepareClipboard(session, idList, "COPY");
            if ( !errorMessage.equals("")) {
                WebFormHelper.redirectWithError(errorMessage, request,response,session);
                return;
            }
        }
        if ( session.getFlags() != 0 )  {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId="+request.getParameter("resId"));
        } else {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId="+request.getParameter("resId"));
        }
    }

    // Marks the listed resources as cut or copied for the user; returns the collected error messages.
    private String prepareClipboard(UserSession session, String[] idList, String command) throws Exception
    {
        int id;
        String errorMessage = "";
        String[] fields =  null;
        String title;
        String accessType;

        for (int i = 0; i < idList.length; i++) {
            // accessType is set for each item from the original command: "COPY" stays as it is,
            // while a cut's "FD" becomes "CUT" once an item is put on the clipboard.
            if ( command.equals("COPY") ) {
                accessType ="FM";
            } else {
                accessType ="FD";
            }
            // "12:Report" yields id 12 and the title "Report". A bare "12" makes the title come
            // from DocumentMgr.
            fields = idList[i].split(":");
            try {
                id = Integer.parseInt(fields[0]);
            } catch (NumberFormatException nfe ) {
                // Entries whose id part is not numeric are skipped without any message.
                continue;
            }
            if ( fields.length == 2 )
                title = fields[1];
            else
                title = DocumentMgr.getInstance().getTitle(id);
            // Document and mailbox resources are checked for "A" (cut) or "W" (copy) on the item
            // itself, instead of "FD" or "FM".
            if ( EdmsFileManager.isDocumentResource(session.domainId,id) ||
                EdmsFileManager.isMailBoxResource(session.domainId,id) ) {
                if ( !command.equals("COPY"))
                    accessType ="A";
                else
                    accessType ="W";
            }
            // Denials are appended to errorMessage without a separator, and the loop goes on to
            // the next item, so each denied item adds one sentence.
            if (!EdmsSecurityManager.getInstance().canAccess(id, session.userId, session.domainId, accessType) ) {
                if ( command.equals("COPY") )
                    errorMessage += "You are not authorized to copy "+title+" from the current folder.";
                else
                    errorMessage += "You are not authorized to cut "+title+" from the current folder.";
            } else {
                // After the first permitted cut item, command is "CUT". Later items still take the
                // non-copy branches above, so their access type and error text stay those of a
                // cut.
                if ( command.equals("FD") )
                    command = "CUT";
                // When a stored code exists and differs from command, insertRecord is called. When
                // no code is stored, updateRecord is called. An equal stored code leaves the
                // record as it is.
                String dbCommand = DocumentMgr.getInstance().lookupCode(session.getUserId(),id);
                if ( dbCommand != null) {
                    if ( ! command.equals(dbCommand) )
                        DocumentMgr.getInstance().insertRecord(session.getUserId(), id, command);
                } else
                    DocumentMgr.getInstance().updateRecord(session.getUserId(), id, command);
                // The audit text carries the lower-cased command, e.g. "Edit Resource (cut)" or
                // "Edit Resource (copy)".
                DocAudit.audit(session,id,87,"Edit Resource ("+command.toLowerCase()+")");
                // Cut status is cleared here when an item is marked. pasteResource sets it again
                // once the move is done.
                if ( command.equals("CUT") )
                    DocumentMgr.getInstance().clearCutStatus(id);
            }
        }
        // An empty result means every numeric item was permitted.
        return errorMessage;
    }


    /**
     * Turns the user's stored clipboard map into the "id::command" entries that pasteResources
     * parses. The key is the id string, and the command is the first value of the StringPair.
     * Returns null when DocumentMgr returns no map, and pasteResources then only redirects.
     */
    private String[] buildClipboardList(UserSession session) throws Exception
    {
        Hashtable hash = DocumentMgr.getInstance().getTreeMap(session);
        String[] list = null;
        String id ;
        String cmd ;
        int i = 0;

        if ( hash != null )
        {
            // The array is sized from the map, so it holds one slot per entry. The order follows
            // Hashtable enumeration, not the order in which items were cut or copied.
            list = new String[hash.size()];
            Enumeration keys = hash.keys();
            while( keys.hasMoreElements() )
            {
                id = (String)keys.nextElement();
                cmd = ((StringPair)hash.get(id)).getFirst();
                // Keeps the write index inside the array, which is sized from hash.size().
                if ( i < hash.size()) {
                    list[i] = id+"::"+cmd;
                }
                i++;
            }
        }
        return list;
    }


    public  void paste(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Explicit "pasteList" values take precedence; without them the whole stored clipboard is
        // pasted.
        String[] idList = request.getParameterValues("pasteList");
        if ( idList == null )
            idList = buildClipboardList(session);
        pasteResources(session,request,response,idList);
    }

    /**
     * Each idList entry must hold "id::command". An entry without "::" fails on fields[1]. An id
     * that is not numeric becomes 0 and still goes through the checks. The destination is always
     * the session's secondary parent folder.
     */
    public void pasteResources(UserSession session, HttpServletRequest request, HttpServletResponse response, String[] idList) throws Exception
    {
        String errorMessage = "";
        String[] fields =  null;
        int id;
        String title = "";
        LinkedList cutList = new LinkedList();
        Hashtable destFolderUsageHash = new Hashtable();
        // The destination is read once from the session and used for every item and for the final
        // redirect.
        int secondaryParentId = session.getSecondaryParentId();
        boolean copyWithProperty = false;
        boolean controlOption = false;
        boolean copyFolder = false;

        // Each flag is true when its parameter is present with any value. The flags are passed on
        // unchanged to both the copy and the move paths.
        if ( request.getParameter("copyWithProperty") != null)
            copyWithProperty = true;
        if ( request.getParameter("controlOption") != null)
            controlOption = true;
        if ( request.getParameter("copyFolder") != null )
            copyFolder = true;

        if ( idList != null ) {
            for (int i = 0; i < idList.length; i++) {
                // "12::COPY" gives id 12 and the command "COPY". Commands other than "COPY" and
                // "CUT" fall through both branches and are ignored.
                fields = idList[i].split("::");
                String command = fields[1];
                try {
                    id = Integer.parseInt(fields[0]);
                } catch (NumberFormatException nfe) {
                    id = 0;
                }
                title = DocumentMgr.getInstance().getTitle(id);
                if (command.equals("COPY")) {
                    // A copy needs the source read right from canTakeFromSource and the create
                    // right on the destination folder. No name check is made, because copyResource
                    // renames the copy.
                    if ( canTakeFromSource(id,session,false) && isAuthorizedInFolder(id,secondaryParentId,session))
                        copyResource(request,id,secondaryParentId,session,copyWithProperty,controlOption,copyFolder);
                    else
                        errorMessage += "You are not authorized to create resource ("+title+") in the current folder.";
                } else if (command.equals("CUT")) {
                    // Only successful moves are collected, using the id text exactly as it
                    // appeared in the entry.
                    if ( pasteResource(id,title,secondaryParentId,session,copyWithProperty,controlOption,copyFolder) ) {
                        cutList.add(fields[0]);
                    }
                    else {
                        errorMessage += "Cannot paste resource with name "+title+" "+
                                        "to the current folder."+
                                        "There are two possible reasons:<br>"+
                                        "1.The resource with such name already exists. <br>"+
                                        "2.You are not authorized to create resource in the current folder. <br>";
                    }
                }
            }
            // This runs once after the loop, before any error redirect, so the ids of successful
            // moves are handed over even when other items failed.
            DocumentMgr.getInstance().cutResources(session.getUserId(),cutList);
            if ( !errorMessage.equals("") ) {
                WebFormHelper.redirectWithError(errorMessage, request,response,session);
                return;
            }
        }
        // The redirect goes to the destination folder, not to the request's resId.
        if ( session.getFlags() != 0 ) {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId="+secondaryParentId);
        } else {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId="+secondaryParentId);
        }
    }

    /**
     * value is the resource title, used for the name check in canPaste. When both checks pass, the
     * resource tree is moved under parentId and its cut status is set. Otherwise only a generic
     * line is printed, and false is returned.
     */
    private boolean pasteResource(int id, String value, int parentId, UserSession session,boolean copyWithProperty,boolean controlOption,boolean copyFolder) throws Exception
    {
        boolean wasPasteSucceeded = false;

        String resType = EdmsFileManager.getResourceType(id);
        if ( canTakeFromSource(id, session, true) && canPaste(value, resType, 0, parentId,  session ))
        {
            DocumentMgr.getInstance().removeResourceTree(session,id,parentId,copyWithProperty,controlOption,copyFolder);
            DocumentMgr.getInstance().setCutStatus(id);
            wasPasteSucceeded = true;
        } else
        {
            System.out.println("  ERROR : Cannot paste "+ " for some reason. ");
        }
        return wasPasteSucceeded;
    }


    // Applies the same source rights that are required when a resource is cut or copied.
    private boolean canTakeFromSource(int id, UserSession session, boolean cut) throws Exception
    {
        // pasteResources calls this at paste time, so the rights are checked against the current
        // state and not only when the item was cut or copied.
        String accessType = cut ? "FD" : "FM";
        if ( EdmsFileManager.isDocumentResource(session.domainId,id) ||
            EdmsFileManager.isMailBoxResource(session.domainId,id) )
            accessType = cut ? "A" : "W";
        return EdmsSecurityManager.getInstance().canAccess(id, session.userId, session.domainId, accessType);
    }

    /**
     * Document ("D") and mailbox ("M") types need "W" on the destination folder; all other types
     * need "FM". When id is 0, a true result from checkAccess for the title in the destination
     * rejects the paste. pasteResource, the only caller, always passes 0, so this second check
     * always runs.
     */
    private boolean canPaste(String value,String resType,int id,int parentId, UserSession session ) throws Exception
    {
        boolean bOk = true;
        String accessType = "FM";

        if ( resType.equals("D") || (resType.equals("M") )  )
            accessType ="W";
        if (! EdmsSecurityManager.getInstance().canAccess(parentId, session.userId, session.domainId, accessType)) {
            bOk = false;
        } else if ( ( id==0) && (DocumentMgr.getInstance().checkAccess(value,parentId,session.domainId)) ) {
            bOk = false;
        }
        return bOk;
    }

    /**
     * Applies the same destination-folder rule as canPaste, but without the title check.
     */
    private boolean isAuthorizedInFolder(int id,int parentId,UserSession session) throws Exception
    {
        String resType = EdmsFileManager.getResourceType(id);
        String accessType = "FM";
        if ( resType.equals("D") || (resType.equals("M") )  )
            accessType ="W";

        return EdmsSecurityManager.getInstance().canAccess(parentId, session.userId, session.domainId, accessType);
    }


    /**
     * Children are collected before the copy is created, so the new copy's id is not in the set.
     * Only resources recorded in the set are later recreated. The top-level file's content is
     * copied whatever copyFolder says, and a null result from replaceFileVersion stops the whole
     * copy.
     */
    private void copyResource(HttpServletRequest request, int id, int newParentId,UserSession session,boolean copyWithProperty,boolean controlOption,boolean copyFolder) throws Exception
    {
        FileData parent;
        FileData copy;
        Hashtable originalResources = new Hashtable();

        collectChildren(id,originalResources, session);
        String title = uniqueCopyName(id,newParentId, session.getDomainId());
        copy = EdmsFileManager.getInstance().replaceFileVersion(request, session, id, newParentId, title, copyWithProperty, controlOption, copyFolder);

        if ( copy != null ) {
            if (copy.getAccessType().equals("F")) {
                parent = DocumentMgr.getInstance().getResource(session,id);
                copyFileContent(parent,copy, session);
            }
            // Virtual resources ("V") have their data copied by VirtualResourceDao onto the new
            // resource id.
            if ( copy.getAccessType().equals("V") ) {
                VirtualResourceDao dao = new VirtualResourceDao();
                dao.copyVirtualResource(id,copy.getFileResourceId());
            }
            LinkedList childResources = asi.edms.data.ArchiveManager.getInstance().getChildResourceIds(id, session.getDomainId());
            copyChildren(request, childResources,copy.getFileResourceId(),originalResources, session,copyWithProperty,controlOption,copyFolder);
        }
    }

    /**
     * Recreates each recorded child under newParentId with its own title, with no "Copy of"
     * prefix, and then recurses into that child's children. File content is copied only when
     * copyFolder is false. Children that are not in originalResources are skipped together with
     * their whole subtree.
     */
    private void copyChildren(HttpServletRequest request, LinkedList childResources, int newParentId, Hashtable originalResources, UserSession session,boolean copyWithProperty,boolean controlOption,boolean copyFolder) throws Exception
    {
        int id;
        FileData parent;
        FileData copy;
        String title ;
        for (int i = 0; i < childResources.size(); i++) {
            if ( originalResources.containsKey(childResources.get(i)) ) {
                id = ((java.lang.Integer)childResources.get(i)).intValue();
                title =  DocumentMgr.getInstance().getTitle(id);
                copy = EdmsFileManager.getInstance().replaceFileVersion(request, session, id, newParentId, title, copyWithProperty, controlOption, copyFolder);
                if ( copy != null ) {
                    if (!copyFolder && copy.getAccessType().equals("F")) {
                        parent = DocumentMgr.getInstance().getResource(session,id);
                        copyFileContent(parent,copy, session);
                    }
                    LinkedList nextChildResources = asi.edms.data.ArchiveManager.getInstance().getChildResourceIds(id, session.getDomainId());
                    copyChildren(request,nextChildResources,copy.getFileResourceId(),originalResources, session, copyWithProperty, controlOption, copyFolder);
                }
            }
        }
    }

    /**
     * Records every descendant id as a key, with the value "true", by depth-first recursion. A
     * null child list ends that branch. copyChildren matches the same Integer keys through
     * containsKey.
     */
    private void collectChildren(int id,Hashtable hash, UserSession session ) throws Exception
    {
        long total_size=0;
        LinkedList childResources = asi.edms.data.ArchiveManager.getInstance().getChildResourceIds(id, session.getDomainId());
        if ( childResources == null )
            return;
        for (int i = 0; i < childResources.size(); i++) {
            hash.put(childResources.get(i),"true");
            int cid = ((java.lang.Integer)childResources.get(i)).intValue();
            ResourceFile file = ResourceFile.load(cid, session );
            if ( (file!=null) && file.exists() && file.isFile() ) {
                total_size += file.length();
            }
            collectChildren(cid,hash, session );
        }
    }

    /**
     * Counts the titles in the destination that end with the source title. With parentId 0, all
     * ids of the domain are searched. For example, a folder holding "Report" and "Copy of Report"
     * gives count 2, so the result is "Copy (2) of Report". With no match, the original title is
     * kept.
     */
    private String uniqueCopyName(int id,int parentId, String domainId) throws Exception
    {
        LinkedList list;
        String title = "";
        int i = 0 ;
        int count = 0;
        title = DocumentMgr.getInstance().getTitle(id);
        if ( parentId == 0)
            list = asi.edms.data.DocumentMgr.getInstance().listIdsByName(domainId);
        else
            list = asi.edms.data.DocumentMgr.getInstance().listSubIds(parentId);
        if ( list == null )
            return title;
        for (i = 0; i < list.size(); i++) {
            id = ((java.lang.Integer)list.get(i)).intValue();
            String title1 = DocumentMgr.getInstance().getTitle(id);
            // endsWith also matches longer titles, so "Old Report" counts as a match for "Report".
            if ( (title1!=null) && ( title1.endsWith(title) ) )
                count++;
        }
        if ( count > 0 ) {
            if ( count > 1 )
                title = "Copy (" + count + ") of " + title;
            else
                title = "Copy of " + title;
        }
        return title;
    }

    /**
     * Resolves the physical paths of the old and new files and copies the bytes from the old to
     * the new; FileManager.copyAndMeasure takes the destination first. A missing file, location or
     * path returns without copying.
     */
    private void copyFileContent(FileData oldFile, FileData newFile, UserSession session) throws Exception
    {
        if ((oldFile == null) || (newFile == null))
            return;
        try
        {
            StorageLocation oldStorageLocation = DocumentMgr.getInstance().getFileInfoFor(session,oldFile);
            if (oldStorageLocation == null)
                return;
            String fromName = oldStorageLocation.getPhysicalPath();

            StorageLocation newStorageLocation = DocumentMgr.getInstance().getFileInfoFor(session,newFile);
            if (newStorageLocation == null)
                return;
            String toName = newStorageLocation.getPhysicalPath();

            if((fromName == null) || (toName == null))
                return;
            FileManager.copyAndMeasure(toName,fromName);
        }
        catch(FileNotFoundException ex2)
        {
            ex2.printStackTrace();
            return;
        }
        catch(Exception exception2)
        {
            exception2.printStackTrace();
            return;
        }
        return;
    }


    public  void delete(UserSession session, HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        // A missing or non-numeric resId leaves 0. That id is turned into a logical path and then
        // into the folder id that each deleteResource call receives.
        String requestedResource = request.getParameter("resId");
        int requestedResourceId = 0;
        try {
            requestedResourceId = Integer.parseInt(requestedResource);
        } catch (Exception e) {
            // this can happen if requestedResource arg is null
        }
        String logicalPath =  EdmsFileManager.getLogicalPath(requestedResourceId,session.getDomainId());
        int targetRecId = EdmsResourceFiles.getFolderId(session,logicalPath);

        String errorMessage = "";
        // "delResIdList" must be present; when it is missing, split is called on null and throws a
        // NullPointerException. Entries use the same "id" or "id:title" format as cut and copy.
        String[] delList = request.getParameter("delResIdList").split("::");
        int i = 0;
        int id;
        String title = "";
        // "A" for each item, and "FD" for file resources.
        String accessType = "A";

        for (i = 0; i < delList.length; i++) {
            String[] fields = delList[i].split(":");
            try {
                id = Integer.parseInt(fields[0]);
            } catch (NumberFormatException nfe) {
                continue;
            }
            if (fields.length == 2) {
                title = fields[1];
            } else {
                title = DocumentMgr.getInstance().getTitle(id);
            }
            // accessType is reset for each item, so a file resource earlier in the list does not
            // carry "FD" over to the next item.
            accessType = "A";
            if ( EdmsFileManager.isFileResource(session.domainId, id)  ) {
                accessType = "FD";
            }
            if (!EdmsSecurityManager.getInstance().canAccess(id, session.userId, session.domainId, accessType) ) {
                errorMessage += "You are not authorized to delete resources in this folder.";
            } else {
                // The file data is fetched and handed to the launched task before the resource is
                // deleted.
                TaskLauncher.launchTaskForObject(session, EdmsFileManager.getFileDataById(id,session.domainId), 8);
                EdmsResourceFiles.deleteResource(session.getUserId(), id,targetRecId);
                DocAudit.audit(session,id,4,"Delete Resource");
            }
        }
        // Denied items do not stop the deletion of the permitted ones. Any denial replaces the
        // browser redirect with an error page.
        if ( !errorMessage.equals("")) {
            WebFormHelper.redirectWithError(errorMessage, request,response,session);
            return;
        }
        if ( session.getFlags() != 0 )  {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId="+request.getParameter("resId"));
        } else {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId="+request.getParameter("resId"));
        }
    }

    public void setPasteList(UserSession session, HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        String[] pasteList = request.getParameterValues("pasteList");
        LinkedList list = new LinkedList();
        if ( pasteList != null ) {
            for (int i = 0; i < pasteList.length; i++) {
                // Only the id part before "::" is kept. A value without "::" gives indexOf -1, and
                // substring then throws.
                list.add(pasteList[i].substring(0,pasteList[i].indexOf("::")));
            }
        }
        // All listed ids are handed to cutResources, and then the clipboard page is shown again.
        DocumentMgr.getInstance().cutResources(session.userId,list);
        ClipBoardPage.getInstance().showClipBoardWithRefresh(session, request,response);
    }

    public  void removeFromCart(UserSession session, HttpServletRequest request,HttpServletResponse response) throws Exception
    {

        // Entries use the same format as in delete, and non-numeric ids are skipped. Each
        // remaining id has this user's document notification deleted.
        String[] delList = request.getParameter("delResIdList").split("::");
        int i = 0;
        int id;
        DocResourceDao dao = new DocResourceDao();

        for (i = 0; i < delList.length; i++)
        {
            String[] fields = delList[i].split(":");
            try {
                id = Integer.parseInt(fields[0]);
            } catch (NumberFormatException nfe) {
                continue;
            }
            dao.deleteDocNotification(session.getUserId(),id);
        }
        // After the removals, the session's hidden flag is recomputed from whether new files
        // remain within the configured number of days.
        int days = NotificationSettings.getInstance().getNewFileDuration();
        session.setHidden(NewFileNotifier.getInstance().hasNewFiles(session,days));
        if ( session.getFlags() != 0 )  {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId="+request.getParameter("resId"));
        } else {
            response.sendRedirect(request.getRequestURI()+"?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId="+request.getParameter("resId"));
        }

    }

    public void checkMove(UserSession session, HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        // Missing or non-numeric ids become 0.
        int sourceId = WebFormHelper.getIntParameterOrZero(request, "sourceId");
        int targetId = WebFormHelper.getIntParameterOrZero(request, "targetId");
        boolean copyWithProperty = false;
        boolean controlOption = false;
        boolean copyFolder = false;

        String sourceLabel = DocumentMgr.getInstance().getTitle(sourceId);
        String targetLabel = DocumentMgr.getInstance().getTitle(targetId);
        // pasteResource is called with all flags false. When the checks pass, it performs the move
        // itself, so RESULT reports whether the move was done. Both titles are written back in any
        // case.
        boolean canPaste = pasteResource(sourceId,sourceLabel,targetId,session,copyWithProperty,controlOption,copyFolder);
        PrintWriter out = response.getWriter();
        WebFormHelper.writeField(out,"RESULT",canPaste);
        WebFormHelper.writeField(out,"SOURCENAME",sourceLabel);
        WebFormHelper.writeField(out,"TARGETNAME",targetLabel);
        // The writer is flushed and closed after the three fields, which ends the response.
        out.flush();
        out.close();
    }

}
