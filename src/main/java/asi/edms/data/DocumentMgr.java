/*
 * Acts as one shared facade over the document store. Most public methods hand their arguments
 * straight to DAO objects built in the constructor, or to static DAO helpers, and return the
 * result. Resource reads through getResource, getAccess and getAccessRecord first pass an
 * AccessManager read check and yield null when it fails. A few methods use JDBC directly: they
 * load a resource row through a stored procedure whose call form depends on the DATABASE setting,
 * delete import and download rows, and read a resource's type. Deletion, re-parenting and cut
 * marking walk child id lists recursively, mixing database updates with removal of files on disk.
 */
package asi.edms.data;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;

import asi.edms.common.AccessManager;
import asi.edms.common.DocUtils;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

/**
 * Callers reach the single shared instance through getInstance, since both constructors are
 * private.
 */
public class DocumentMgr {
    /**
     * Stays null until the first getInstance call and is never reset afterwards.
     */
    private static DocumentMgr instance = null;
    /**
     * This String object serves only as the monitor that getInstance synchronizes on.
     */
    private static String lock = "block";
    /**
     * Filled lazily by loadResourceFromPool or isDirectory and then reused by isDirectory.
     * deleteImport and deleteDownload use their own local manager from getDefaultInstance instead.
     */
    private DbConnectionManager connectionManager = null;
    private SessionDao sessionDao = null;
    private FlagParser flagParser = null;
    private DocInquiryDao hierarchy = null;
    private UserContactDao userContactDao = null;
    private DocResourceDao resourceUpdater = null;
    private DocAcl docAcl = null;
    private QuotaDao quotaDao = null;
    private DocReportDao reportDao = null;
    private ReportDataAccess lookupManager = null;
    private DocImportDao importDao = null;
    private DocResourceQueryDao resourceQuery = null;
    private DocResourceUpdateDao resourceUpdateDao = null;
    /**
     * Taken from AccessManager on the first permission check in getResource, getAccess or
     * getAccessRecord, then kept for every later call.
     */
    private AccessManager permissionChecker = null;

    private DocumentMgr() {
        sessionDao = new SessionDao();
        resourceQuery = new DocResourceQueryDao();
        resourceUpdateDao = new DocResourceUpdateDao();
        hierarchy = new DocInquiryDao();
        userContactDao = new UserContactDao();
        resourceUpdater = new DocResourceDao();
        docAcl = new DocAcl();
        quotaDao = new QuotaDao();
        reportDao = new DocReportDao();
        lookupManager = new ReportDataAccess();
        importDao = new DocImportDao();
    }

    /**
     * Creates the DAO helpers that the instance methods delegate to. getInstance builds the
     * singleton through this constructor.
     */
    private DocumentMgr(AppConfig aConfig) {
        sessionDao = new SessionDao();
        resourceQuery = new DocResourceQueryDao();
        resourceUpdateDao = new DocResourceUpdateDao();
        hierarchy = new DocInquiryDao();
        userContactDao = new UserContactDao();
        resourceUpdater = new DocResourceDao();
        docAcl = new DocAcl();
        quotaDao = new QuotaDao();
        reportDao = new DocReportDao();
        lookupManager = new ReportDataAccess();
        importDao = new DocImportDao();
    }

    /**
     * Builds the instance on first use inside the lock. If reading AppConfig or construction
     * throws, the stack trace is printed and System.exit(0) ends the JVM, so no caller goes on
     * with a half-built manager.
     */
    public static DocumentMgr getInstance() {
        if (instance == null) {
            synchronized (lock) {
                try {
                    AppConfig aconfig = AppConfig.getInstance();
                    instance = new DocumentMgr(aconfig);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(0);
                }
            }
        }
        return instance;
    }

    public List listChildren(UserSession session, int userRsrcId)
            throws Exception {
        return resourceQuery.countChildrenByType(session, userRsrcId);
    }

    public List listByName(int domRsrcId, String userId)
            throws Exception {
        return resourceQuery.countChildrenByTypeInDomain(domRsrcId, userId);
    }

    /**
     * Loads the resource only when checkPermission(session, resourceId, "R", 2) returns true and
     * otherwise returns null without throwing. Callers that dereference the result, such as
     * removeResourceTree, therefore need the session to pass this check.
     */
    public FileData getResource(UserSession session,int resourceId)
            throws Exception {

        // Check access rights
        FileData res = null;
        if (permissionChecker == null) {
            permissionChecker = AccessManager.getInstance();
        }

        boolean access = permissionChecker.checkPermission(session, resourceId, "R", 2);

        if (access) {
            res = resourceQuery.loadResource(session, resourceId);
        }

        return res;
    }

    public FileData getResourceById(int resId) throws Exception {
        return resourceQuery.loadResourceById(resId);
    }

    /**
     * Loads a resource's data through the given connection.
     */
    public FileData loadResource(Connection cn, int resourceID, String userId) throws Exception {
        // res stays null when the procedure returns no rows. When it returns several rows, each
        // row builds a fresh FileData and the last one is returned.
        FileData res = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        // Running JDBC parameter index: after the two setter calls it holds 3, the slot of the
        // Oracle cursor.
        int i = 1;

        // The DATABASE property picks the call form. ORACLE, in any case, uses a three-parameter
        // call and reads the rows from a cursor out parameter. A missing property or any other
        // value uses the two-parameter call and takes the rows straight from executeQuery.
        String db = AppConfig.getInstance().getProperty("DATABASE");
        try {
            AppConfig.getInstance();
            if(db != null && db.equalsIgnoreCase("ORACLE") )
            {
                // Oracle returns the rows through a cursor out parameter
                stmt = cn.prepareCall("{call usp_s_doc_get_resource_data(?,?,?)}");
                i = 1;
                stmt.setInt(i, resourceID);
                i++;
                stmt.setString(i, userId);
                i++;
                int paramTypeCursor = oracle.jdbc.OracleTypes.CURSOR;

                // Registers index 3 as a cursor, so the procedure's result set comes back as an
                // out parameter rather than as the statement's own result.
                stmt.registerOutParameter(i, paramTypeCursor);

                stmt.execute();
                // Cast to an OracleCallableStatement
                rs = ((OracleCallableStatement) stmt).getCursor(i);
            }
            else
            {
                stmt = cn.prepareCall("{call usp_s_doc_get_resource_data(?,?)}");
            
                i = 1;
                stmt.setInt(i, resourceID);
                i++;
                stmt.setString(i, userId);
                i++;
    
                rs = stmt.executeQuery();
            }
            
            int accessCount = 0;
            String userType = null;

            StorageLocation fileInfo = null;

            while (rs.next()) {
                int iResourceId = rs.getInt("Doc_Resource_ID");
                String iResName = rs.getString("FR_Name");
                int iParentId = rs.getInt("Parent_FR_ID");
                String iResType = rs.getString("FR_Type");
                rs.getTimestamp("Access_Date");

                accessCount = rs.getInt("Access_Count");
                userType = rs.getString("User_Type");

                if (iResType.equals("D")) {
                    i = 105;
                } else if (iResType.equals("M")) {
                    i = 136;
                } else if (iResType.equals("U")) {
                    i = 140;
                } else {
                    i = 106;
                }

                rs.getTimestamp("Create_Date");
                
                res = new FileData(iResourceId);
               
                // description receives the caller's userId, not a column value.
                res.description = userId;
                res.fileResourceId = rs.getInt("Doc_Resource_ID");
                
                res.fileName = rs.getString("FR_Name");
                res.comment = rs.getString("FR_Desc");
                res.accessType = rs.getString("FR_Type");
                res.docStatus = rs.getInt("FR_Status");
                // The revision field carries Parent_FR_ID. removeResourceTree and updateStatus
                // re-parent a resource by calling setRevision before they write the record back.
                res.revision = rs.getInt("Parent_FR_ID");
                res.classCode = rs.getString("Status");
                res.subject = rs.getString("Create_User_ID");
                res.externalRef = rs.getString("Logical_Path");
                res.note = rs.getString("Title");
                res.fileId = rs.getString("File_ID");
                res.sizeBytes = rs.getInt("File_Size");
                res.createdTime = rs.getTimestamp("Create_Date");
                res.mimeType = rs.getString("User_Login");
                res.storageKey = rs.getString("Doc_Type_Name");
                res.displayName = rs.getString("Physical_Path");
                res.ownerName = rs.getString("Last_User_ID");
                res.archivedTime = rs.getTimestamp("Last_Update");
                res.folder = rs.getString("Access_User_ID");
                res.modifiedTime = rs.getTimestamp("Access_Date");
                
                res.retentionDays = rs.getInt("User_Type");
                res.copies = rs.getInt("Rating_Total");
                res.lineCount = rs.getInt("Rating_Count");
                res.reference = rs.getString("Notes");
                res.path = rs.getString("Version_Name");

                res.setExpired(rs.getBoolean("Template_Flag"));

                // Lock info comes from a separate DocInquiryDao.getVersionInfo lookup made for
                // each row's resource id.
                res.setLockInfo(DocInquiryDao.getVersionInfo(rs.getInt("Doc_Resource_ID")));

                // FSL_ID both names the StorageLocation and becomes the resource's sequence, so
                // the two stay in step.
                int fslID = rs.getInt("FSL_ID");
                fileInfo = new StorageLocation(fslID);

                // Physical_Path is trimmed for the storage location and the .enc test. displayName
                // above keeps the untrimmed column value.
                String theName = null;
                theName = rs.getString("Physical_Path");
                if (theName != null) {
                    theName = theName.trim();
                }
                fileInfo.setPhysicalPath(theName);
                fileInfo.setSize((long) rs.getInt("File_Size"));
                res.storageLocation = fileInfo;
                res.setSequence(fslID);

                // Files stored with an ".enc" suffix are encrypted as well
                if (rs.getBoolean("is_Encrypt")) {
                    res.setFlagged(true);
                } else {
                    // When is_Encrypt is false, the suffix decides. For example, a path
                    // "x/report.doc.enc" sets flagged to true, "x/report.doc" sets it to false,
                    // and a null path gives false.
                    res.setFlagged((theName == null) ? false : theName.endsWith(".enc"));
                }

                // childCount is filled from the Limited_Size column.
                res.setChildCount(rs.getInt("Limited_Size"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Only the result set and statement are closed here. The connection belongs to the
            // caller and stays open.
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            stmt = null;
        }

        return res;
    }

    /**
     * Loads a resource using a connection from the pool.
     */
    public FileData loadResourceFromPool(int resourceID, String userId) throws Exception {
        // Unlike loadResource, errors are printed and swallowed here, so a database failure
        // returns null just as a missing row does.
        FileData res = null;
        Connection cn = null;

        try {
            // Stores the manager in the shared field, which isDirectory then reuses instead of
            // looking it up again.
            connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            cn = connectionManager.getConnection();
            res = loadResource(cn, resourceID, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection goes back to the pool even when loadResource threw.
            if (cn != null) {
                connectionManager.releaseConnection(cn);
            }
        }

        return res;
    }

    /**
     * setResourceFlag and clearResourceFlag write the same version status through DocVersionDao, 1
     * to set and 0 to clear.
     */
    public void setResourceFlag(UserSession session, int resourceId) throws Exception {
        DocVersionDao.updateVersionStatus(session, resourceId, 1);
    }

    public void clearResourceFlag(UserSession session, int verId) throws Exception {
        DocVersionDao.updateVersionStatus(session, verId, 0);
    }


    public FileData storeResource(UserSession session, FileData res)
            throws Exception {
        return resourceUpdateDao.createFileResource(session, res);
    }

    public void updateResource(UserSession session, FileData res)
            throws Exception {
        resourceUpdateDao.updateResource(session, res);
    }

    public void updateResourceField(UserSession session,int resourceId,String newName)
            throws Exception {
        resourceUpdateDao.updateResourceName(session, resourceId, newName);
    }

    /**
     * Writes newName as the resource's physical path through updatePhysicalPath. No row or file is
     * removed.
     */
    public void deleteResourceField(UserSession session,int resourceId,String newName)
            throws Exception {
        resourceUpdateDao.updatePhysicalPath(session, resourceId, newName);
    }



    /**
     * The order matters. The resource's own file and each version's file are removed from disk
     * while the records still exist, because both lookups read them. Only after that is the
     * resource row deleted.
     */
    public void deleteResource(UserSession session,int resourceId)
            throws Exception {
        deleteResourceFile(session, resourceId, null);
        deleteChildFiles(session, resourceId);
        resourceUpdateDao.deleteResource(session.getUserId(), resourceId);
    }

    /**
     * To delete an import project..
     * indicated by an importId
     */
    public void deleteImport(String staffId, String loginName, int importId) throws Exception {
        DbConnectionManager connectionManager = null;
        Logger logger = null;
        Connection cn = null;

        CallableStatement stmt1 = null;

        String sqlCreateRecord = "";

        int i = 1;

        try {
            connectionManager = DbConnectionManager.getDefaultInstance();
            logger = Logger.getInstance();
            cn = connectionManager.getConnection();

            // A row goes only when both the creator id and the import id match, so another user's
            // import id deletes nothing.
            sqlCreateRecord = "DELETE FROM Doc_Imports WHERE Create_User_ID = ? AND Doc_Imp_ID = ?";

            stmt1 = cn.prepareCall(sqlCreateRecord);

            stmt1.setString(i, staffId);
            i++;
            stmt1.setInt(i,importId);
            i++;
            stmt1.executeUpdate();
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers cannot tell a failed delete from
            // one that matched no row.
            logger.log(e);
        } finally {
            if (stmt1 != null) {
                stmt1.close();
            }
            if (cn != null) {
                // The connection is released whether the delete succeeded or not.
                connectionManager.releaseConnection(cn);
            }
        }
    }

    /**
     * To delete a downloaded project
     * indicated by a downloadId
     */
     public void deleteDownload(String staffId, String loginName, int downloadId) throws Exception {
        DbConnectionManager connectionManager = null;
        Logger logger = null;
        Connection cn = null;

        CallableStatement stmt1 = null;

        String sqlCreateRecord = "";

        int i = 1;

        try {
            connectionManager = DbConnectionManager.getDefaultInstance();
            logger = Logger.getInstance();
            cn = connectionManager.getConnection();

            // The tab characters are only whitespace in the SQL. The condition pairs creator id
            // and download id, as in deleteImport.
            sqlCreateRecord = "DELETE FROM Doc_Downloads WHERE Create_User_ID = ?" +
                                "\tAND\tDoc_Download_ID = ?";

            stmt1 = cn.prepareCall(sqlCreateRecord);
            stmt1.setString(i, staffId);
            i++;
            stmt1.setInt(i,downloadId);
            i++;
            stmt1.executeUpdate();
        } catch (Exception e) {
            // Errors are logged and swallowed here as well, so the method returns normally after a
            // failed delete.
            logger.log(e);
        } finally {
            if (stmt1 != null) {
                stmt1.close();
            }
            if (cn != null) {
                connectionManager.releaseConnection(cn);
            }
        }
    }

    // Deletes the stored file of every version of the resource
    private void deleteChildFiles(UserSession session,int resourceId) throws Exception {
        // The list holds the resource's versions. A null list or null entries are skipped.
        List flags = listFlags(session, resourceId);
        if (flags != null) {
            for (int i = 0; i < flags.size(); i++) {
                DocumentVersion flag = (DocumentVersion) flags.get(i);
                if (flag != null) {
                    // Each version id goes through getResource, so the same read-permission check
                    // applies to every version file.
                    deleteResourceFile(session, flag.getVersionId(), null);
                }
            }
        }
    }

    /**
     * With fileRes null, the resource is loaded through getResource under the read check. The disk
     * path then comes from the storage-location lookup, and the file is deleted only if it exists
     * on disk.
     */
    private void deleteResourceFile(UserSession session,int resourceId, FileData fileRes)
            throws Exception {

        if (fileRes == null) {
            fileRes = getResource(session, resourceId);
        }
        StorageLocation fileInfo = getFileInfo(fileRes);
        if (fileInfo != null) {
            String name = fileInfo.getPhysicalPath();
            File file = new File(name);
            if (file.exists()) {
                file.delete();
            }
            file = null;
            name = null;
            fileInfo = null;
            fileRes = null;
        }
    }

    /**
     * Uses the same permission gate as getResource and returns null when the check fails.
     */
    public Directory getAccess(UserSession session,int resourceId)
            throws Exception {

        // Check access rights
        Catalog access = null;

        if (permissionChecker == null) {
            permissionChecker = AccessManager.getInstance();
        }
        boolean haveAccess = permissionChecker.checkPermission(session, resourceId, "R", 2);

        if (haveAccess) {
            access = resourceQuery.loadResource(session, resourceId);
        }

        return access;
    }

    public void saveAccess(UserSession session,Directory accessRecord)
            throws Exception {
        resourceUpdateDao.updateResource(session, accessRecord);
    }

    /**
     * Remove the resource and children from live status
     *
     */
    public void removeResourceTree(UserSession session,int resourceId, int newParentid, boolean keepContents, boolean keepACL,
            boolean markCutStatus)
            throws Exception {

        // Re-parents first: the revision field, which was loaded from Parent_FR_ID, is set to
        // newParentid and written back.
        FileData res = getResource(session, resourceId);
        res.setRevision(newParentid);
        // Reset the parent_fr_id...
        resourceUpdateDao.updateResource(session, res);
        // Cleanup runs only for directories, so a plain file is just re-parented. Each purge walks
        // the subtree on its own, which lists the same child ids once per purge.
        if (isDirectory(resourceId)) {
            // With keepContents false, four purges run: purgeComments removes doc types,
            // purgeLinks removes categories, purgeDownloads clears folder version cycles and
            // purgeHistory removes notification data.
            if (!keepContents) {
                purgeComments(resourceId);
                purgeLinks(resourceId);
                purgeDownloads(resourceId);
                purgeHistory(resourceId);
            }
            if (!keepACL) {
                purgePermissions(resourceId);
            }
            // markUserCut deletes the row of every non-directory resource under the tree, using
            // the session's user id.
            if (markCutStatus) {
                markUserCut(session.getUserId(), resourceId);
            }
            // The logical path is refreshed after the parent change so it reflects the new
            // location.
            resourceUpdateDao.updateLogicalPath(resourceId);
        }
    }

    /**
     * Applies the same re-parenting as removeResourceTree, but with no permission check and no
     * purge. It loads by id, sets revision, writes the record under staffId, then refreshes the
     * logical path.
     */
    public void updateStatus(int resourceId, int revision, String status, String staffId)
            throws Exception {

        FileData res = getResourceById(resourceId);
        res.setRevision(revision);
        resourceUpdateDao.updateResourceRecord(staffId, res);
        resourceUpdateDao.updateLogicalPath(resourceId);
    }

    /**
     * Returns true only when a Doc_Resources row exists and its FR_Type equals "D". A missing row
     * gives false.
     */
    private boolean isDirectory(int resourceID)
            throws DataException, Exception {
        boolean rc = false;

        PreparedStatement stmt = null;
        ResultSet res = null;
        Connection cn = null;

        try {
            // Fills the shared connectionManager if neither this method nor loadResourceFromPool
            // has done so yet.
            if (connectionManager == null) {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            cn = connectionManager.getConnection();

            if (resourceID >= 0) {
                stmt = cn.prepareStatement("SELECT FR_Type " +
                        "\tFROM Doc_Resources " +
                        " WHERE Doc_Resource_ID = ? ");
                stmt.setInt(1, resourceID);
            }
            res = stmt.executeQuery();

            if (res.next() && res.getString(1).equals("D")) {
                rc = true;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Under JDBC, closing the statement also closes its result set.
            if (stmt != null) {
                stmt.close();
            }
            if (cn != null) {
                connectionManager.releaseConnection(cn);
            }
            stmt = null;
            res = null;
        }
        return rc;
    }

    // The purge methods below recurse into every sub-directory of the resource
    private void purgeHistory(int resourceID)
            throws Exception {
        // Notification data is deleted for this id, then the walk recurses into each active child
        // that isDirectory reports as a directory. File children are never passed to
        // deleteNotifyDataByDocId themselves. For example, D1 holding F1 and D2, with F2 inside
        // D2, gives calls for D1 and D2 only.
        NewFileNotifier notifier = NewFileNotifier.getInstance();
        notifier.deleteNotifyDataByDocId(resourceID);

        LinkedList resourceIds = this.listSubIds(resourceID);
        int sz = resourceIds.size();

        int tempResourceID = 0;
        for (int i = 0; i < sz; i++) {
            tempResourceID = ((Integer) resourceIds.get(i)).intValue();
            if (this.isDirectory(tempResourceID)) {
                purgeHistory(tempResourceID);
            }
        }
    }

    private void purgeDownloads(int resourceID)
            throws Exception {

        // Follows the same walk as purgeHistory: version cycles are cleared for this folder id and
        // for each descendant directory id.
        VersionCycleDao.clearFolderVersionCycles(resourceID);

        LinkedList resourceIds = this.listSubIds(resourceID);
        int sz = resourceIds.size();

        int tempResourceID = 0;
        for (int i = 0; i < sz; i++) {
            tempResourceID = ((Integer) resourceIds.get(i)).intValue();
            if (this.isDirectory(tempResourceID)) {
                purgeDownloads(tempResourceID);
            }
        }
    }

    private void purgeLinks(int resourceID)
            throws Exception {
        // Follows the same walk, removing category links for this id and for each descendant
        // directory id.
        CategoryMgr.getInstance().deleteResourceCategories(resourceID);

        LinkedList resourceIds = this.listSubIds(resourceID);
        int sz = resourceIds.size();

        int tempResourceID = 0;
        for (int i = 0; i < sz; i++) {
            tempResourceID = ((Integer) resourceIds.get(i)).intValue();
            if (this.isDirectory(tempResourceID)) {
                purgeLinks(tempResourceID);
            }
        }
    }

    private void purgeComments(int resourceID)
            throws Exception {
        // Follows the same walk, removing doc types for this id and for each descendant directory
        // id.
        DataDocType.deleteFileDocTypes(resourceID);

        LinkedList resourceIds = this.listSubIds(resourceID);
        int sz = resourceIds.size();

        int tempResourceID = 0;
        for (int i = 0; i < sz; i++) {
            tempResourceID = ((Integer) resourceIds.get(i)).intValue();
            if (this.isDirectory(tempResourceID)) {
                purgeComments(tempResourceID);
            }
        }
    }

    private void purgePermissions(int resourceID)
            throws Exception {

        // Follows the same walk, removing ACLs for this id and for each descendant directory id.
        DocAcl.deleteAcls(resourceID);

        LinkedList resourceIds = this.listSubIds(resourceID);

        int sz = resourceIds.size();

        int tempResourceID = 0;
        for (int i = 0; i < sz; i++) {
            tempResourceID = ((Integer) resourceIds.get(i)).intValue();
            if (this.isDirectory(tempResourceID)) {
                purgePermissions(tempResourceID);
            }
        }
    }

    private void markUserCut(String staffId, int resourceID)
            throws Exception {

        // This local DocResourceUpdateDao shadows the field of the same name.
        DocResourceUpdateDao resourceUpdateDao = new DocResourceUpdateDao();
        // Only non-directories are deleted, and directories themselves stay. Every active child is
        // visited whatever its type. For example, D1 holding F1 and D2, with F2 inside D2, deletes
        // F1 and F2.
        if (!this.isDirectory(resourceID)) {
            resourceUpdateDao.deleteResource(staffId, resourceID);
        }

        LinkedList resourceIds = this.listSubIds(resourceID);
        int sz = resourceIds.size();

        for (int i = 0; i < sz; i++) {
            this.markUserCut(staffId, ((Integer) resourceIds.get(i)).intValue());
        }
    }

    /*********************************
     * Record getting and setting
     *********************************/

    public Catalog getAccessRecord(UserSession session, int catId)
            throws Exception {


        // Applies the same read gate as getResource and returns null when checkPermission fails.
        Catalog access = null;

        if (permissionChecker == null) {
            permissionChecker = AccessManager.getInstance();
        }
        boolean haveAccess = permissionChecker.checkPermission(session, catId, "R", 2);

        if (haveAccess) {
            access = resourceQuery.loadResource(session, catId);
        }

        return access;
    }

    public void saveAccessRecord(UserSession session, Catalog userRecord)
            throws Exception {
        resourceUpdateDao.updateResource(session, userRecord);
    }

    public StorageLocation getFileInfo(FileData resource)
            throws Exception {
        return StorageLocationDao.getStorageLocation(resource);
    }

    /**
     * Inserts the storage location and returns what insertStorageLocation gives back.
     */
    public StorageLocation prepareFile(UserSession session, StorageLocation fileInfo)
            throws Exception {
        return StorageLocationDao.insertStorageLocation(session, fileInfo);
    }

    public void setFileSize(int resourceId, long FileSize)
            throws Exception {
        StorageLocationDao.updateFileSize(resourceId, FileSize);
    }

    /*********************************
     * Path and Login handling
     *********************************/

    public String normalizeCode(String loginName)
            throws Exception {
        // Returns the stored password for the login name, as UserDataAccess.getPasswordByLogin
        // reports it.
        return UserDataAccess.getPasswordByLogin(loginName);
    }

    public boolean isValidCode(String password)
            throws Exception {
        // Returns UserDataAccess.isUserExpired for the given value, so true here means that call
        // judged the user expired.
        return UserDataAccess.isUserExpired(password);
    }

    public UserSession resolvePath(UserSession session, String path)
            throws Exception {
        // Builds a session through SessionDao.createSession from the given session and path.
        return sessionDao.createSession(session, path);
    }

    public int countItems(int resourceId) throws Exception {
        // Returns the resource's type code, not a count.
        return resourceQuery.getResourceTypeCode(resourceId);
    }

    public DocForward convertRecord(UserSession session, DocForward convRec)
            throws Exception {
        return DocForwardDao.saveForward(session, convRec);
    }

    public int getStatusCode(int resourceId) throws Exception {
        // Returns the parent id of the resource.
        return DocResourceQueryDao.getParentId(resourceId);
    }

    /**
     * This and the next several helpers each map onto one UserDataAccess lookup. buildPath, for
     * example, returns the contact email for the domain and login name.
     */
    public String buildPath(String domain, String loginName) throws Exception {
        return UserDataAccess.getContactEmailByUserId(domain, loginName);
    }

    public String combinePath(String localPath, String remot) throws Exception {
        return UserDataAccess.getEmailsByRoleAndDomain(localPath, remot);
    }

    public String encodeName(String login) throws Exception {
        return UserDataAccess.findUserLoginByPerOrUserId(login);
    }

    public String formatName(String first) throws Exception {
        return UserDataAccess.getUserLoginsByRole(first);
    }

    public String sanitizeName(String domain) throws Exception {
        return UserDataAccess.getUserFullName(domain);
    }

    public static List listFor(String domain) throws Exception {
        return UserDataAccess.getUserIdsByRole(domain);
    }

    public String getDisplayName(UserSession session, int resourceId)
            throws Exception {
        return DocResourceQueryDao.getLogicalPath(session, resourceId);
    }

    public void reload() throws Exception {
        // Clears the session ids that SessionDao holds.
        sessionDao.clearSessionIds();
    }

    public String resolveName(String login, String domain) throws Exception {
        return UserDataAccess.getPerIdByLoginAndDomain(login, domain);
    }

    public boolean checkAccess(String resId, int sessionId, String userId) throws Exception {
        return resourceQuery.existsByName(resId, sessionId, userId);
    }

    public FileData replaceResource(UserSession session, FileData res) throws Exception {
        // After storing, getSettings runs, but the quota table it returns is not kept. Only the
        // stored resource is returned.
        res = storeResource(session, res);
        getSettings(session);
        return res;
    }

    public List listFlags(UserSession session, int versionId) throws Exception {
        return DocVersionDao.listVersions(session, versionId);
    }

    public String getFlag(UserSession session, int index) throws Exception {
        return DocVersionDao.getLockUser(session, index);
    }

    public void recordAction(UserSession session, int docResId, int auditTypeId, String auditType) 
            throws Exception {
        // The audit row is always written. Access info is also refreshed, but only when
        // auditTypeId is 2 and a session is present.
        DocAudit.audit(session, docResId, auditTypeId, auditType);
        if(auditTypeId == 2 && session != null) {
            resourceUpdateDao.updateAccessInfo(session, docResId);
        } 
    }

    public void recordActionDetail(UserSession session, int docResId, int docVersId, String name, String type)
            throws Exception {
    	DocAudit.audit(session, docResId, docVersId, name, type);
    	// Uses the same rule as recordAction, except the test is on docVersId equal to 2.
    	if(docVersId == 2 && session != null) {
            resourceUpdateDao.updateAccessInfo(session, docResId);
        }
    }

    public boolean hasLink(String userId) throws Exception {
        return userContactDao.isValidUser(userId);
    }

    public void saveLink(UserProfile linkRec, String userId) throws Exception {
        userContactDao.updateContact(linkRec, userId);
    }

    public UserProfile findLink(String login, String domain) throws Exception {
        return userContactDao.findUserByLogin(login, domain);
    }

    public UserProfile loadLink(String userId) throws Exception {
        return userContactDao.findUserById(userId);
    }

    public Hashtable listTree(UserSession session,int resourceId, String category, int first, int pageSize)
            throws DataAccessException, Exception {
        // first and pageSize go unchanged to getTreePage, which does the paging.
        return hierarchy.getTreePage(session, resourceId, category, first, pageSize);
    }

    public Hashtable listTreeByUser(int resourceId, String userLogin, String category, int first, int pageSize)
            throws DataAccessException, Exception {
        return hierarchy.getTreePage(resourceId, userLogin, category, first, pageSize);
    }

    public void addItem(DocumentRecord item)
            throws Exception {
        docAcl.saveAcl(item);
    }

    public void addItemTo(UserSession session, int resourceId, String evpId)
            throws Exception {
        // Removes ACL entries for evpId through deleteAcls and adds nothing.
        docAcl.deleteAcls(session, resourceId, evpId);
    }

    public List listItemsFiltered(UserSession session, int resourceId, String userId, boolean include)
            throws Exception {
        return DocAcl.getAcls(session, resourceId, userId, include);
    }

    public Hashtable getSettings(UserSession session) throws Exception {
        return quotaDao.getQuotaUsage(session);
    }

    public String getLinkTarget(String userId) throws Exception {
        return userContactDao.getEmail(userId);
    }

    public boolean hasLinkTo(int resourceId, String userId) throws Exception {
        return userContactDao.isDocResourceCreatedBy(resourceId, userId);
    }

    public boolean checkItem(int resourceId, String prefix, String userId, String suffix) throws Exception {
        return docAcl.checkAcl(resourceId, prefix, userId, suffix);
    }

    public ReportResult getRule(UserSession session,DocReportRequest docRequest) throws Exception {
        return reportDao.queryReport(session, docRequest);
    }

    public ItemCollection getLookup(UserSession session,UserReportRequest request) throws Exception {
        return lookupManager.getUserReport(session, request);
    }

    public ItemList getLookupItem(UserSession session, UserAccessReportRequest request) throws Exception {
        return lookupManager.getAccessReport(session, request);
    }

    public PagedItemList getLookupCategory(UserSession session, EmailReportRequest request) throws Exception {
        return lookupManager.getEmailReport(session, request);
    }

    public boolean isLinked(String email, String resId) throws Exception {
        return userContactDao.isUserInDomain(email, resId);
    }

    public String getTitle(int resourceId) throws Exception {
        return DocResourceQueryDao.getResourceName(resourceId);
    }

    public boolean isVisible(int resourceId) throws Exception {
        // A resource counts as visible exactly when isDeleted reports false.
        return !resourceQuery.isDeleted(resourceId);
    }

    public List listGroups(String userId, String ReportType) throws Exception {
        return importDao.listImports(userId, ReportType);
    }

    public String getFileName(int fileId) throws Exception {
        // Reads the physical path through StorageLocationDao, while getLabel reads one through the
        // FlagParser singleton.
        return StorageLocationDao.getResourcePhysicalPath(fileId);
    }

    public String getLabel(int fileId) throws Exception {
    	FlagParser searcher = FlagParser.getInstance();
        return searcher.getPhysicalPath(fileId);
    }

    public void updateRecord(String resourceId, int actionType, String userId) throws Exception {
        // Inserts a clipboard entry through insertClipBoard, while insertRecord below updates one
        // through updateClipBoard.
        resourceUpdater.insertClipBoard(resourceId, actionType, userId);
    }

    public void insertRecord(String resourceId, int actionType, String userId) throws Exception {
        resourceUpdater.updateClipBoard(resourceId, actionType, userId);
    }


    public String lookupCode(String userId, int resourceId) throws Exception {
        // Returns the stored clipboard action for this user and resource. cutResources compares it
        // to "CUT".
        return hierarchy.getClipAction(userId, resourceId);
    }


    public int countChildrenOf(UserSession session) throws Exception {
        return hierarchy.countClipItems(session);
    }

    public int findId(UserSession session, String actionType) throws Exception {
        return hierarchy.countClipItemsByAction(session, actionType);
    }

    public Hashtable getTreeMap(UserSession session) throws Exception {
        return hierarchy.getClipBoardItems(session);
    }

    private void deleteRecord(String userId, int resourceId) throws Exception {
        resourceUpdater.deleteClipBoard(userId, resourceId);
    }

    /**
     * Each entry must be a decimal string, and a non-numeric entry throws NumberFormatException
     * and stops the loop. Entries whose action is "CUT" get their subtree marked "C", and every
     * entry's clipboard row is removed afterwards. With ["12","15"], 12 cut and 15 copied, 12's
     * tree is marked and both rows are cleared.
     */
    public void cutResources(String userId, LinkedList resourceIds)
            throws Exception {
        String oper = null;
        String resId = null;
        for (int i = 0; i < resourceIds.size(); i++) {
            resId = (String) resourceIds.get(i);
            int resourceId = Integer.parseInt(resId);
            oper = lookupCode(userId, resourceId);
            if (oper != null && oper.equals("CUT")) {
                // setCutStatus logs its own failures, so a failed marking does not stop the loop.
                this.setCutStatus(resourceId);
            }
            this.deleteRecord(userId, resourceId);
        }
    }

    public void setStatus(int resourceId, String status) throws Exception {
        resourceUpdater.updateDocResourceStatus(resourceId, status);
    }

	public void setOwner(int resourceId, int status) throws Exception {
		// Writes the integer FR status, while setStatus writes the string status.
		resourceUpdater.updateDocResourceFrStatus(resourceId, status);
	}

    public LinkedList listSubIds(int resourceId) throws Exception {
        // Active children only. The purges, markUserCut and clearCutStatusList walk this list.
        return hierarchy.listActiveChildIds(resourceId);
    }


    public LinkedList listParentIds(int resourceId) throws Exception {
        // Returns hierarchy.listChildIds, the child list that setCutStatusList walks.
        return hierarchy.listChildIds(resourceId);
    }

    public LinkedList listIdsByName(String resId) throws Exception {
        return hierarchy.listRootIds(resId);
    }

    public LinkedList listAncestors(int resourceId) throws Exception {
        return hierarchy.listDeletedChildIds(resourceId);
    }

    public DocResourceInfo getLinkInfo(UserSession session,int resourceId) throws Exception {
        return hierarchy.getSearchCache(session, resourceId);
    }

    public List listLinks(UserSession session) throws Exception {
        return hierarchy.getSearchQueryList(session);
    }

    public void saveLinkInfo(UserSession session, DocResourceInfo info) throws Exception {
        resourceUpdater.insertSearchCache(session, info);
    }

    public void markLinkDirty(UserSession session,int resourceId)
            throws Exception {
        resourceUpdater.deleteSearchCache(session, resourceId);
    }

    public void setLinkValue(UserSession session,int resourceId, String fileId) throws Exception {
        resourceUpdater.updateSearchName(session, resourceId, fileId);
    }
    
	public Hashtable getCounts(UserSession session, int userId, int resourceId) throws Exception{
    	return hierarchy.getTrashList(session, userId, resourceId);
	}
    
	public void removeItem(UserSession session, int groupId) throws Exception{
    	DocAcl.resetAclPointer(session, groupId);
	}

	public void removeItemById(int resourceId) throws Exception{
    	DocAcl.resetAclPointer(resourceId);
	}

	public void assignItem(UserSession session, int resourceId) throws Exception{
    	DocAcl.deleteAclPointer(session, resourceId);
	}

	public boolean hasItem(UserSession session, int resourceId) throws Exception{
    	return DocAcl.hasAclPointer(session, resourceId);
	}    
    
    public List listItemsFor(UserSession session) throws Exception{
		return DocAcl.getAclsForDomain(session);
	
    }
    
    public List listAll(UserSession session) throws Exception{
    	return DocAcl.getAclPointers(session);
    }

	public String buildQuery(char[] type, int userId, String property, String operator, String value, int start, boolean plusList) throws Exception {
    	return docAcl.checkBatchAcl(type,userId,property,operator,value,start,plusList);
	}
    
	public String getNote(UserSession session, int resourceId) throws Exception {
		return resourceUpdateDao.findFileId(session, resourceId);
	}

	public void bulkAddItems(UserSession session, List assignedAmps, String filter) throws Exception {
		docAcl.replaceAcls(session, assignedAmps, filter);
	}

	public StorageLocation getFileInfoFor(UserSession session, FileData res) throws Exception {
		return StorageLocationDao.getStorageLocation(res);
	}

	public String escapeText(String email) throws Exception {
		return UserDataAccess.getEmailAddress(email);
	}

	public String unescapeText(String email) throws Exception {
		return UserDataAccess.getEmailsByRole(email);
	}

	public void setNote(UserSession session, int resourceId, String oldResId, String newResId) throws Exception {
		resourceUpdateDao.renameChildResource(session, resourceId, oldResId, newResId);
	}

	public List listByType(int sessionId, String typeCode, String statusCode) throws DataAccessException, Exception {
 		return hierarchy.getAncestorTree(sessionId, typeCode, statusCode);
	}
   
    /**
     * Wraps the id in a one-element list and logs any failure instead of throwing. Each status
     * update is issued separately, so a failure part way leaves earlier resources already changed.
     */
    public void clearCutStatus(int resourceId)throws Exception {
        LinkedList resStack = new LinkedList();
        resStack.add(new Integer(resourceId));
        try {
            this.clearCutStatusList(resStack);
        } catch (Exception e) {
            Logger.getInstance().log("DocumentMgr:setCutStatus:", e);
        }
    }
    
    /**
     * A type "F" resource gets status "T" at once. Any other resource has its active children
     * processed first and then gets "T" itself. For example, D1 holding F1 and D2, with F2 inside
     * D2, is updated in the order F1, F2, D2, D1.
     */
    private void clearCutStatusList(LinkedList resourceIds) throws Exception {
        LinkedList parentList = null;
        int resourceId = 0;

        for (int i = 0; i < resourceIds.size(); i++) {
            resourceId = ((Integer) resourceIds.get(i)).intValue();

            if (DocUtils.getResourceType(resourceId).equals("F")) {
                resourceUpdater.updateDocResourceStatus(resourceId, "T");
            } else {
                parentList = listSubIds(resourceId);
                this.clearCutStatusList(parentList);
                resourceUpdater.updateDocResourceStatus(resourceId, "T");
            }
        }
    }
    
    /**
     * Works like clearCutStatus: it wraps the id in a list and logs any failure without throwing.
     */
    public void setCutStatus(int resourceId) throws Exception {
        LinkedList resStack = new LinkedList();
        resStack.add(new Integer(resourceId));
        try {
            this.setCutStatusList(resStack);
        } catch (Exception e) {
            Logger.getInstance().log("DocumentMgr:setCutStatus:", e);
        }
    }
    
    /**
     * The parent goes first here: a non-"F" resource gets "C" before its children from
     * listParentIds are walked. For example, D1 holding F1 and D2, with F2 inside D2, is marked in
     * the order D1, F1, D2, F2.
     */
    private void setCutStatusList(LinkedList resourceIds) throws Exception {
        LinkedList parentList = null;
        int resourceId = 0;

        for (int i = 0; i < resourceIds.size(); i++) {
            resourceId = ((Integer) resourceIds.get(i)).intValue();

            if (DocUtils.getResourceType(resourceId).equals("F")) {
                resourceUpdater.updateDocResourceStatus(resourceId, "C");
            } else {
                resourceUpdater.updateDocResourceStatus(resourceId, "C");
                parentList = listParentIds(resourceId);
                this.setCutStatusList(parentList);
            }
        }
    }
}
