/*
 * Handles the deleted-items area for resources: marking trees as deleted, restoring them and
 * purging them. All record work goes through FileDeletionManager, and stored files are removed
 * through FileManager.getStoragePath. Folder operations recurse over child ids, handling children
 * through the private helpers while the public methods handle the top resource. Files are told
 * apart from folders by resource type codes.
 */
package asi.edmsapi;

import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocResourceUpdateDao;
import asi.edms.data.FileDeletionManager;
import asi.edms.data.FileInfo;
import asi.edms.data.UserSession;
import asi.utility.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class EdmsResourceFiles {


    /**
     * Records a new deletion for the path and returns the id that addDeletion gives.
     */
    public static int getFolderId(UserSession user, String path) throws Exception {
        return FileDeletionManager.getInstance().addDeletion(user, path);
    }


    public static List listByFolder(String path) throws Exception {
        return FileDeletionManager.getInstance().getDeletedResources(path);
    }


    public static FileInfo getResourceInfo(int resource_id) throws Exception {
        return FileDeletionManager.getInstance().getDeletedResource(resource_id);
    }


    /**
     * Failures are logged and passed on to the caller.
     */
    public static void deleteResource(String userId, int resource_id, int deletion_id) throws Exception {
        // The tree walk starts from a one-element list holding the resource. deletion_id is passed
        // through as the level for every entry.
        LinkedList result = new LinkedList();
        result.add(new Integer(resource_id));

        try {
            deleteEntries(userId, result, deletion_id);
            // The deletion reset runs only after every entry in the tree has been marked.
            FileDeletionManager.getInstance().resetDeletion(resource_id, deletion_id);

        } catch (Exception e) {
            Logger.getInstance().logError("EdmsFileDeletionManager:delete:", e);
            throw e;
        }

    }


    private static void deleteEntries(String userId, LinkedList children, int level) throws Exception {
        DocumentMgr dataMgr = DocumentMgr.getInstance();
        new DocResourceUpdateDao();
        if (dataMgr == null) {
            return;
        }
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            int resource_id = ((Integer) children.get(i)).intValue();
            // Type "F" is marked as a deleted file. Any other type is handled as a folder, and the
            // ids that listParentIds returns are marked before the folder itself.
            if (DocUtils.getResourceType(resource_id).equals("F")) {
                FileDeletionManager.getInstance().updateDeletedFile(userId, resource_id, level);
            } else {
                deleteEntries(userId, dataMgr.listParentIds(resource_id), level);
                FileDeletionManager.getInstance().updateDeletedFolder(userId, resource_id, level);
            }

        }
    }


    public static String restoreResource(UserSession user, int resourceId) throws Exception {
        String result = "";
        int folderId = 0;
        String folderName = null;
        String parentName = null;

        FileInfo file = null;
        String userId = user.getUserId();
        String domainId = user.getDomainId();
        file = getResourceInfo(resourceId);
        folderId = file.getDeletionId();
        parentName = file.getParentPath();
        folderName = parentName;
        // A two-character parent description (the root, \\) gets no separator before the file name.
        // Every other description gets the backslash of the logical path.
        if (folderName.length() == 2)
            folderName = folderName + file.getFileName();
        else
            folderName = folderName + "\\" + file.getFileName();
        // A live resource at the restore path blocks the restore, and the method returns the
        // message instead of throwing.
        if (EdmsFileManager.getResourceIdByPath(folderName, null, domainId) > 0) {
            // The message holds backslash escape sequences rather than real quotes and line
            // breaks, and it doubles each backslash in the folder path. It is "" when the restore
            // goes ahead.
            result = "There is a resource named \\\"" + file.getFileName() + "\\\" in folder \\\"" + parentName.replaceAll("\\\\", "\\\\\\\\") + "\\\".\\r\\n";
            return result;
        }
        try {
            // The parent folder path is created first, then the top resource is restored under it.
            // A folder's children follow afterwards.
            int parentId = EdmsFileManager.createFolderPath(parentName, userId, domainId);
            FileDeletionManager.getInstance().restoreHighestResource(resourceId, parentId, domainId);
            if (file.getResourceType().equals("D")) {
                restoreEntries(FileDeletionManager.getInstance().getChildResourceIds(resourceId), domainId);
            }
        } catch (Exception e) {
            Logger.getInstance().logError("EdmsFileDeletionManager:restore:", e);
            throw e;
        }
        return result;
    }


    private static void restoreEntries(LinkedList children, String user) throws Exception {
        FileInfo file = null;
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            int resourceId = ((Integer) children.get(i)).intValue();
            file = getResourceInfo(resourceId);
            // A child with no info ends the whole loop, so the siblings after it are not restored.
            // The parameter named user receives the domain id.
            if (file == null) {
                return;
            }
            if (file.getResourceType().equals("D")) {
                FileDeletionManager.getInstance().restoreResource(resourceId, user);
                restoreEntries(FileDeletionManager.getInstance().getChildResourceIds(resourceId), user);
            } else {
                FileDeletionManager.getInstance().restoreResource(resourceId, user);
            }
        }
    }


    public static void purgeResource(UserSession user, int resourceId) throws Exception {
        String domainId = user.getDomainId();
        FileInfo file = getResourceInfo(resourceId);
        // A folder purges its whole subtree before its own record. A file instead purges every
        // version, deleting each stored file that exists.
        if (file.getResourceType().equals("D")) {
            purgeEntries(FileDeletionManager.getInstance().getChildResourceIds(resourceId), domainId);
            FileDeletionManager.getInstance().purge(resourceId);
        } else {
            List versions = FileDeletionManager.getInstance().getAllVersions(file);
            // A null version list leaves the file's records and stored files in place.
            if (versions == null) return;
            File p = null;
            for (int i = 0; i < versions.size(); i++) {
                int id = ((Integer) versions.get(i)).intValue();
                p = FileManager.getStoragePath(id);
                if (p != null && p.exists())
                    p.delete();
                FileDeletionManager.getInstance().purge(id);
            }
        }
    }


    private static void purgeEntries(LinkedList children, String user) throws Exception {
        FileInfo file = null;
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            int resourceId = ((Integer) children.get(i)).intValue();
            file = getResourceInfo(resourceId);
            // As in restoreEntries, a missing child ends the loop. Each child's record is purged
            // after its files or subtree.
            if (file == null) {
                return;
            }
            if (file.getResourceType().equals("D")) {
                purgeEntries(FileDeletionManager.getInstance().getChildResourceIds(resourceId), user);
            } else {
                File p = FileManager.getStoragePath(resourceId);
                if (p != null && p.exists())
                    p.delete();
            }
            FileDeletionManager.getInstance().purge(resourceId);
        }
    }


    public static int countDeletedResources(boolean folders, String domainId) throws Exception {
        return FileDeletionManager.getInstance().countDeletedResources(folders, domainId);
    }


    public static void purgeFolder(String user) throws Exception {
        int parentId = 0;
        File p = null;
        FileInfo current = null;
        // The loop ends only when getFirstDeletedResource returns null, so each purge must remove
        // the record that it reads. Only "F" entries have stored files deleted. The deletion
        // entries for the domain are cleared last.
        current = FileDeletionManager.getInstance().getFirstDeletedResource(user);
        while (current != null) {
            // The resource id serves as the id for both the storage path and the
            // purge.
            parentId = current.getResourceId();
            if (current.getResourceType().equals("F")) {
                p = FileManager.getStoragePath(parentId);
                if (p != null && p.exists())
                    p.delete();
            }
            FileDeletionManager.getInstance().purge(parentId);
            current = FileDeletionManager.getInstance().getFirstDeletedResource(user);
        }
        FileDeletionManager.getInstance().deleteDeletionsByDomain(user);
    }
}
