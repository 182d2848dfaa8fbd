/*
 * Imports one file into the document store by chaining database calls: importFile resolves the
 * target folder id through usp_s_doc_import_dir, derives and URL-decodes the stored name, resolves
 * the document class, fetches version info and inserts the Doc_Resources row, then adds keywords,
 * a storage location, a file id and domain sharing. The steps pass values to each other through
 * fields of the FileEntry, so their order matters. resolveStoredName stores the new resource id
 * through setPosition and a second returned id through setRetries, and the storage path is built
 * from that second id. rollbackImportFile marks the row held in position as deleted. The
 * createFolderPath overloads call the same folder procedure with a caller-supplied path and user,
 * and every database method takes a pooled connection from dbConnector and releases it in finally.
 */
package asi.advclt.docimp;

import asi.edms.data.DataDocType;
import asi.edms.data.DocLogical;
import asi.edms.data.DocumentClass;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.io.File;
import java.net.URLDecoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedList;

/**
 * Data access for importing files into Doc_Resources.
 */
public class ImportDataManager {

    /**
     * Created by getInstance on its first call and cached from then on.
     */
    private static ImportDataManager instance = null;

    private static String syncLock = "block";

    /**
     * Static, so shared by every instance; loadConfig overwrites it with the Doc.Name.Prefix
     * property whenever the read succeeds.
     */
    private static String docNamePrefix = "Doc ";

    private int importCount = 0;

    /**
     * Pool used by every query method; both createFolderPath overloads replace it with the default
     * instance before use.
     */
    private DbConnectionManager dbConnector = null;

    private Logger logger = null;

    /**
     * Constructor of ImportDataManager.
     */
    public ImportDataManager() {
        // A failure while getting the logger or the pool is printed and swallowed, which leaves
        // those fields null; loadConfig still runs afterwards.
        try {
            logger = Logger.getInstance();
            dbConnector = DbConnectionManager.getDefaultInstance();
            initialize();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadConfig();
    }

    /**
     * Get ImportDataManager instance from singleton design pattern
     * 
     * @return ImportDataManager singleton instance
     */
    public static ImportDataManager getInstance() {
        // On the first call the instance is built inside the synchronized block; later calls
        // return the cached object without locking.
        if (instance == null) {
            synchronized (syncLock) {
                instance = new ImportDataManager();
            }
        }
        return instance;
    }

    /**
     * Initialization hook; currently does nothing.
     */
    private void initialize() {
    }

    /**
     * Resolve the document class of the file, looking it up by title when
     * none is set yet.
     * 
     * @param importFileData
     * @param docDir
     * @return String - document class name, or null if none was found
     */
    private String insertDocResource(FileEntry importFileData, int docDir)
            throws Exception {
        String className = null;
        // A non-zero docClassId means a class was already chosen, so its stored name is returned
        // without a lookup.
        if (importFileData.docClassId != 0) {
            className = importFileData.docClassName;
        } else {
            // Otherwise the class is looked up by the file title within folder docDir. When it is
            // found, its id, its name and the attribute string for the title are written back into
            // importFileData, and importFile later reads them to add keywords. If nothing matches,
            // the entry is left untouched and null is returned.
            DocumentClass docClass = EdmsDocumentClassManager.getDocumentClassByName(
                    importFileData.getTitle(), docDir);
            if (docClass != null) {
                importFileData.docClassId = docClass.getClassId();
                importFileData.setClassAttribute(EdmsDocumentClassManager.getInstance().getValueString(
                        importFileData.getTitle(),
                        docClass.getClassId()));
                className = docClass.getName();
                importFileData.docClassName = className;
            }
        }
        return className;
    }

    /**
     * Import a file: resolve its folder, insert the Doc_Resources record,
     * its keywords and its storage location.
     * 
     * @param importFileData
     * @return int - id of the new document resource
     */
    public int importFile(FileEntry importFileData) throws Exception {
        if (importFileData == null) {
            throw new Exception("ImportFileData is NULL!");
        }
        // An entry without a modification time gets the current time, which then serves as the
        // edit and creation timestamps of the resource and storage rows.
        if (importFileData.getModified() == null) {
            importFileData.setModified(new Timestamp(System.currentTimeMillis()));
        }

        // Resolving the folder also rewrites the entry's relative path into backslash form.
        int i = getDirectoryId(importFileData);
        if (i <= 0) { // usp_s_doc_import_dir answers 0 for no folder
            throw new DocImportException("Parent folder is not found for folder name:"
                    + importFileData.getFolder() + ", File: "
                    + importFileData.getRelativePath());
        }

        // Files in an encrypted logical folder are flagged locked, which gives their storage path
        // the .enc suffix.
        if (DocLogical.load(i).isEncrypted()) {
            importFileData.setLocked(true);
        }
        // Example: the name dir\a%20b.pdf is cut to a%20b.pdf after the last backslash, then UTF-8
        // URL decoding turns it into a b.pdf; this decoded name is what the resource insert
        // stores.
        String fileName = URLDecoder
                .decode(extractFileName(importFileData, i), "UTF-8");
        importFileData.setName(fileName); // set stored name
        // The return value is ignored; the class id and name this call records in the entry drive
        // the keyword step below.
        insertDocResource(importFileData, i);

        // The title serves as the domain id for keywords, the file id and sharing.
        String domainId = importFileData.getTitle();

        // Version info is looked up for the decoded name in this folder; elements 0 to 2 hold the
        // version id, name and number.
        String[] props = EdmsFileManager.getFileVersionInfo(i, 
                fileName, 
                "C", 
                importFileData.getTitle());
        importFileData.versionId = props[0];
        importFileData.versionName = props[1];

        int version = 1;
        // A null or non-numeric number, or an array with fewer than three elements, falls back to
        // 1; for example "3" gives 3 and null gives 1.
        try {
            version = Integer.parseInt(props[2]);
        } catch (Exception ef) {
        }
        importFileData.versionNo = version;

        // Inserts the Doc_Resources row as type F and returns its id. It also stores that id as
        // the entry's position and a second returned id as its retries value; the steps below and
        // rollbackImportFile need both.
        int docResId = resolveStoredName(importFileData, i, 
                "F");
        
        // Keywords are added only when a document class was resolved, passed as a one-element
        // list.
        if (importFileData.docClassId > 0) {
            DocumentClass dclass = new DocumentClass(
                    importFileData.docClassId, 
                    importFileData.docClassName,
                    domainId);
            LinkedList dclst = new LinkedList();
            dclst.add(dclass);
            DataDocType.addDocKeywordList(docResId, dclst);
        }

        // The retries value set by resolveStoredName, not docResId, names the storage file, so
        // this must run after the resource insert.
        int fsl = insertStorageLocation(importFileData.getRetries(), 
                importFileData.getSize(), 
                importFileData.getExtension(), 
                importFileData.getModified(),
                importFileData.isLocked());
        // Links the new storage location row back to the resource row.
        updateResourceFsl(docResId, fsl);
        
        EdmsFileManager.insertFileId(docResId, 
                importFileData.getLabel(), 
                domainId);

        // Shares the resource within the title's domain, under the root directory and the resolved
        // folder.
        EdmsFileManager.shareResourceByDomain(importFileData.getRootDir(), 
                domainId, i,
                docResId);

        return docResId;
    }

    /**
     * Load values from properties
     */
    public void loadConfig() {
        try {
            // If the property read fails, the error is logged and the previous prefix stays in
            // place.
            ImportDataManager.docNamePrefix = AppConfig.getInstance().getProperty("Doc.Name.Prefix");
        } catch (Exception ex1) {
            logger.logError("", ex1);
        }
    }

    /**
     * Extracting File Name from path as document title
     * 
     * @param importFileData
     * @return String
     */
    public String extractFileName(FileEntry importFileData, int docDir)
            throws Exception {
        String backSlash = "\\";
        String fileName = null;

        fileName = importFileData.getName();

        // Keeps the text after the last backslash; with no backslash, lastIndexOf gives -1 and the
        // whole name is kept. Only backslashes count as separators, so a/b.txt is returned
        // unchanged, and a null name throws.
        String fileExt = fileName.substring(fileName.lastIndexOf(backSlash) + 1,
                fileName.length());

        return fileExt;
    }

    /**
     * Retrieve directory id for the file's relative path via
     * usp_s_doc_import_dir
     * 
     * @param importFileData
     * @return int - directory id
     * @throws Exception
     */
    public int getDirectoryId(FileEntry importFileData) throws Exception {

        int result = 0;

        Connection conn = null;
        ResultSet rs = null;
        CallableStatement sp = null;
        String SQL = null;
        String newDirPath = null;
        try {
            conn = dbConnector.getConnection();

            String dbtype = AppConfig.getInstance().getProperty(
                    "DATABASE");
            // The Oracle form adds a fifth placeholder as an OUT parameter that carries the id;
            // other databases return the id in the first column of a result set.
            if (dbtype != null && dbtype.equalsIgnoreCase("ORACLE")) {
                SQL = "{call usp_s_doc_import_dir(?,?,?,?,?)} ";
            } else {
                SQL = "{call usp_s_doc_import_dir(?,?,?,?)} ";
            }
            sp = conn.prepareCall(SQL);
            int i = 1;
            String dirPath = importFileData.getRelativePath();
            // replace converts every slash at once, so the loop body runs at most once; for
            // example docs/2/x becomes docs\2\x.
            while (dirPath.indexOf("/") > 0) {
                newDirPath = dirPath.replace('/', '\\');
                dirPath = newDirPath;
            }
            // The normalized path is written back to the entry, so importFile's error message and
            // any later reader see the backslash form.
            importFileData.setRelativePath(dirPath);
            // Arguments in order: relative path, separator character, root directory and title.
            sp.setString(i++, importFileData.getRelativePath());
            sp.setString(i++, "\\");
            sp.setString(i++, importFileData.getRootDir());
            sp.setString(i++, importFileData.getTitle());

            if (dbtype != null && dbtype.equalsIgnoreCase("ORACLE")) {
                sp.registerOutParameter(i, Types.INTEGER);
                sp.execute(); // invoke sp
                result = sp.getInt(i); // retrieve
            } else {
                // When no row comes back the result stays 0, which importFile treats as folder not
                // found.
                rs = sp.executeQuery();
                if (rs.next()) {
                    result = rs.getInt(1);
                }
            }
        } catch (Exception e) {
            logger.logError("ImpDataMgr:getDirId:", e);
            // The error is logged and rethrown; the finally block still closes the statement and
            // returns the connection.
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            SQL = null;
        }
        return result;
    }

    /**
     * Insert the Doc_Resources record and store the returned ids in the
     * import data.
     * 
     * @param importFileData
     * @return int - id of the new document resource
     */
    private int resolveStoredName(FileEntry importFileData, int docDir, String type)
            throws Exception {
        Connection conn = null;
        CallableStatement sp = null;
        int docId = 0;

        Timestamp editDate = importFileData.getModified();
        try {
            conn = dbConnector.getConnection();

            // The call string mixes literals with 19 placeholders. The 17 inputs are bound in
            // placeholder order and the last two are OUT integers, so adding or moving a ? means
            // shifting every bind after it.
            sp = conn
                    .prepareCall("{call usp_i_doc_resources(?,0,null,?,?, null,null,null,null,?, null,null,?,'C',null, 0,0,0,?,?, ?,?,?,?,?, 'EN',?,?,?,null, ?,null,?,?,?)}");
            int i = 1;
            // 1-5
            sp.setString(i++, importFileData.getName());
            sp.setString(i++, type);
            // A folder id of 0 is sent as SQL NULL; a set flag is sent as W, otherwise N.
            if (docDir == 0) {
                sp.setNull(i++, Types.INTEGER);
            } else {
                sp.setInt(i++, docDir);
            }
            if (importFileData.flag) {
                sp.setString(i++, "W");
            } else {
                sp.setString(i++, "N");
            }

            sp.setInt(i++, importFileData.getKind());
            sp.setString(i++, importFileData.tagCode);

            // Root directory and edit date are bound three times, filling three consecutive pairs
            // of placeholders.
            sp.setString(i++, importFileData.getRootDir());
            sp.setTimestamp(i++, editDate);

            sp.setString(i++, importFileData.getRootDir());
            sp.setTimestamp(i++, editDate);

            sp.setString(i++, importFileData.getRootDir());
            sp.setTimestamp(i++, editDate);

            sp.setString(i++, importFileData.versionId);
            sp.setString(i++, importFileData.versionName);
            sp.setInt(i++, importFileData.versionNo);
            sp.setString(i++, importFileData.getTitle());
            sp.setString(i++, importFileData.getName());
            sp.registerOutParameter(i++, java.sql.Types.INTEGER);
            sp.registerOutParameter(i, java.sql.Types.INTEGER);

            sp.execute(); // invoke sp
            // After the second registerOutParameter, i still points at the last placeholder (19).
            // Stepping back reads the resource id from 18, and the value stored as retries comes
            // from 19.
            i--;
            docId = sp.getInt(i++); // retrieve
            importFileData.setPosition(docId);
            importFileData.setRetries(sp.getInt(i)); // retrieve
        } catch (Exception e) {
            e.printStackTrace();
            logger.logException(e);
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
        }
        return docId;
    }

    /**
     * insert file storage location
     * 
     * @param docId
     * @param fileSize
     * @param fileExt
     * @param createDate
     * @param isLocked
     * @return int - id of the new storage location
     * @throws Exception
     */
    public int insertStorageLocation(int docId, long fileSize,
            String fileExt, Timestamp createDate, boolean isLocked)
            throws Exception {

        int result = 0;

        Connection conn = null;
        String SQL = null;
        CallableStatement sp = null;
        try {
            // Example: docId 42, extension pdf and a locked file give <date
            // directory><separator>42.pdf.enc.
            String pathNm = buildStoragePath(docId, fileExt);

            if (isLocked) {
            	pathNm = pathNm + ".enc";
            }
            
            conn = dbConnector.getConnection();
            // Eight inputs: the path, the size, the creation date bound twice, the EN code and
            // null fillers; placeholder 9 returns the new location id.
            SQL = "{call usp_i_doc_storage_locations(?,?,?,?,?, "
                    + "?,?,?,?)}";
            sp = conn.prepareCall(SQL);
            int i = 1;
            sp.setString(i++, pathNm);
            sp.setString(i++, null);
            sp.setLong(i++, fileSize);
            sp.setString(i++, null);
            sp.setTimestamp(i++, createDate);
            sp.setString(i++, null);
            sp.setTimestamp(i++, createDate);
            sp.setString(i++, "EN");
            sp.registerOutParameter(i, Types.INTEGER);
            sp.execute(); // invoke sp
            result = sp.getInt(i); // retrieve
        } catch (Exception e) {
            logger.logError("ImpDataMgr:updateFsl:", e);
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            SQL = null;
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            SQL = null;
        }

        return result;
    }

    /**
     * Build the storage path of a document below the date directory
     * 
     * @param docId
     * @param fileExt
     *            extension, or null for none
     * @return String
     */
    private String buildStoragePath(int docId, String fileExt) throws Exception {
        // FileManager.getDateDirectory supplies the parent folder and the id supplies the base
        // name. A null extension adds no dot, while an empty one leaves a trailing dot.
        String pathNm = FileManager.getDateDirectory() + File.separator + String.valueOf(docId);
        if (fileExt != null) {
            pathNm = pathNm + "." + fileExt;
        }
        return pathNm;
    }

    /**
     * Update FSL_ID of Doc_Resources
     * 
     * @param docId
     * @param fslId
     * @throws Exception
     */
    public void updateResourceFsl(int docId, int fslId) throws Exception {
        int pos = 1;
        Connection conn = null;
        String SQL = null;
        CallableStatement sp = null;
        try {
            conn = dbConnector.getConnection();
            // A plain UPDATE run through prepareCall; a docId that matches no row changes nothing
            // and raises no error.
            SQL = "UPDATE Doc_Resources " 
                + "   SET FSL_ID = ? "
                + " WHERE Doc_Resource_ID = ? ";

            sp = conn.prepareCall(SQL);
            int i = pos;

            sp.setInt(i++, fslId);
            sp.setInt(i++, docId);

            sp.executeUpdate(); // invoke sp

        } catch (Exception e) {
            logger.logError("ImpDataMgr:updateFsl:", e);
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            SQL = null;
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            SQL = null;
        }
    }

    /**
     * Doc_Resources rollback destroy
     * 
     * @param importFileData
     *            Import Data
     * @throws Exception
     */
    public void rollbackImportFile(FileEntry importFileData) throws Exception {

        int pos = 1;
        Connection conn = null;
        String SQL = null;
        CallableStatement sp = null;
        try {
            conn = dbConnector.getConnection();
            // A soft delete: the row is kept with status D. The id comes from the entry's
            // position, which resolveStoredName sets, so this only targets a row once that insert
            // has run.
            SQL = "UPDATE Doc_Resources SET Status = 'D'" 
                + " WHERE Doc_Resource_ID = ? ";

            sp = conn.prepareCall(SQL);
            int i = pos;

            sp.setInt(i++, importFileData.getPosition());
            sp.executeUpdate(); // invoke sp

        } catch (Exception e) {
            logger.logError("ImpDataMgr:rollbackImportFile:", e);
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            SQL = null;
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            SQL = null;
        }
    }

    /**
     * create folder path if not exists
     * 
     * @param String
     *            folderPath
     * @param String
     *            rootDir
     * @param String
     *            userId
     * @return int
     * @throws Exception
     */
    public int createFolderPath(String folderPath, String rootDir, String userId)
            throws Exception {

        int result = 0;
        ResultSet rs = null;
        Connection conn = null;
        CallableStatement sp = null;
        String SQL = null;
        String newFolderPath = null;
        // A segment named test is appended after the platform separator. For example, a/b on a
        // system using / becomes a/b/test, then a\b\test after the loop below.
        String folderNm = folderPath + File.separator + "test";

        try {
            // Replaces the shared pool field with the default instance, which later calls on this
            // object then use too.
            dbConnector = DbConnectionManager.getDefaultInstance();
            conn = dbConnector.getConnection();

            String dbtype = AppConfig.getInstance().getProperty(
                    "DATABASE");
            if (dbtype != null && dbtype.equalsIgnoreCase("ORACLE")) {
                SQL = "{call usp_s_doc_import_dir(?,?,?,?,?)} ";
            } else {
                SQL = "{call usp_s_doc_import_dir(?,?,?,?)} ";
            }
            sp = conn.prepareCall(SQL);
            int i = 1;
            String dirPath = folderNm;
            while (dirPath.indexOf("/") > 0) {
                newFolderPath = dirPath.replace('/', '\\');
                dirPath = newFolderPath;
            }
            sp.setString(i++, dirPath);
            sp.setString(i++, "\\");
            sp.setString(i++, rootDir);
            // The user id fills the slot that getDirectoryId uses for the title.
            sp.setString(i++, userId); // createUser

            // Returns the folder id from the procedure, or 0 when the non-Oracle query yields no
            // row.
            if (dbtype != null && dbtype.equalsIgnoreCase("ORACLE")) {
                sp.registerOutParameter(i, Types.INTEGER);
                sp.execute(); // invoke sp
                result = sp.getInt(i); // retrieve result
            } else {
                rs = sp.executeQuery();
                if (rs.next()) {
                    result = rs.getInt(1);
                }
            }
        } catch (Exception e) {
            logger.logError("ImpDataMgr:createFolderPath:", e);
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            SQL = null;
        }
        return result;
    }

    /**
     * create folder path if not exists
     * 
     * @param String
     *            folderPath
     * @param String
     *            rootDir
     * @param String
     *            userId
     * @return int
     * @throws Exception
     */
    public int createFolderPath(String folderPath, String rootDir, String userId,
            long hashCode) throws Exception {

        int result = 0;
        ResultSet rs = null;
        Connection conn = null;
        CallableStatement sp = null;
        String SQL = null;
        String newFolderPath = null;
        // Path building, procedure call and result handling match the three-argument overload step
        // for step.
        String folderNm = folderPath + File.separator + "test";

        try {
            // As in the other overload, this resets the shared pool field to the default instance.
            dbConnector = DbConnectionManager.getDefaultInstance();
            conn = dbConnector.getConnection();

            String dbtype = AppConfig.getInstance().getProperty(
                    "DATABASE");
            if (dbtype != null && dbtype.equalsIgnoreCase("ORACLE")) {
                SQL = "{call usp_s_doc_import_dir(?,?,?,?,?)} ";
            } else {
                SQL = "{call usp_s_doc_import_dir(?,?,?,?)} ";
            }
            sp = conn.prepareCall(SQL);
            int i = 1;
            String dirPath = folderNm;
            // Same slash conversion as above; e.g. x/y/test becomes x\y\test.
            while (dirPath.indexOf("/") > 0) {
                newFolderPath = dirPath.replace('/', '\\');
                dirPath = newFolderPath;
            }
            sp.setString(i++, dirPath);
            sp.setString(i++, "\\");
            sp.setString(i++, rootDir);
            sp.setString(i++, userId); // createUser

            if (dbtype != null && dbtype.equalsIgnoreCase("ORACLE")) {
                sp.registerOutParameter(i, Types.INTEGER);
                sp.execute(); // invoke sp
                result = sp.getInt(i); // retrieve result
            } else {
                rs = sp.executeQuery();
                if (rs.next()) {
                    result = rs.getInt(1);
                }
            }
        } catch (Exception e) {
            logger.logError("ImpDataMgr:createFolderPath:", e);
            throw e;
        } finally {
            if (sp != null)
                sp.close();
            if (conn != null)
                this.dbConnector.releaseConnection(conn);
            SQL = null;
        }
        return result;
    }
    
}
