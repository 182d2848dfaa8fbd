package asi.edmsapi;

import asi.edms.common.DocUtils;
import asi.edms.data.DocAudit;
import asi.edms.data.CategoryMgr;
import asi.edms.data.StatusCache;
import asi.edms.data.DataDocType;
import asi.edms.data.DataException;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocAcl;
import asi.edms.data.DocFileLookup;
import asi.edms.data.DocInquiryDao;
import asi.edms.data.DocMonitorNotifyDao;
import asi.edms.data.DocResourceUpdateDao;
import asi.edms.data.DocReviewDao;
import asi.edms.data.DocVersionDao;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocSubmission;
import asi.edms.data.DocumentProperties;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.FileRecord;
import asi.edms.data.MailDataAccess;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.OperatorRef;
import asi.edms.data.OptionValue;
import asi.edms.data.FolderContentPage;
import asi.edms.data.DocResourceQueryDao;
import asi.edms.data.SearchHit;
import asi.edms.data.StorageLocation;
import asi.edms.data.StorageLocationDao;
import asi.edms.data.UserSession;
import asi.edms.data.VersionCycleDao;
import asi.edms.data.VirtualResourceDao;
import asi.utility.AppConfig;
import asi.utility.ComponentLoader;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import oracle.jdbc.OracleCallableStatement;

/**
 * This manager is a facade class.It provides a set of operations that could be
 * called by the client applications and it deals with file and folder
 * resources only.
 */
public class EdmsFileManager {
	/** Internal instance of the API */
	private static EdmsFileManager instance = null;

	/** Object to use for locking */
	private static String lockObject = "block";

	/** Instance of DataManager for this class */
	private static DocumentMgr dataManager = null;

	private static DbConnectionManager connectionManager = null;

	private static AppConfig cachedSettings = null;

	/**
	 * Gets the singleton API instance
	 * 
	 * @return The singleton instance of the API
	 * @exception Exception
	 *                Thrown on error
	 */
	public static EdmsFileManager getInstance() throws Exception {
		// The instance is created and initialized on the first call. Later calls return the same
		// object.
		try {

			// Check that an instance of the class exists
			if (instance == null) {
				// Synchronize access to guarantee only one class creation
				synchronized (lockObject) {
					// Create and initialize the instance
					instance = new EdmsFileManager();
					instance.initialize();
				}
			}

			// Return the instance reference
			return instance;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Initializes the API
	 * 
	 * @exception Exception
	 *                Thrown on error
	 */
	private void initialize() throws Exception {
		connectionManager = DbConnectionManager.getInstance(AppConfig
				.getInstance());
		dataManager = DocumentMgr.getInstance();
	}

	/**
	 * 1. When parentId<=0, find resource from outermost layer <br>
	 * 2. When parentId>0, find resource from parent folder.
	 * 
	 * @param domainId
	 *            The domain Id of the event. <i>null</i> value is not accepted.
	 * @param parentId
	 *            The parent Id of the resource.
	 * @param resName
	 *            The name of the resource
	 * @return The resourceId if it has been found, otherwise -1. If resName =
	 *         "" then return 0.
	 * @exception DataException
	 *                Thrown if the data operation fails.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static int findResourceId(String domainId, int parentId,
			String resName) throws DataException, Exception {
		int resId = -1;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// Check the parameters
		if (resName.equals("")) {
			// An empty name returns 0, which callers such as createFolderResource treat as
			// "exists" (0 is 0 or more), so they reject it with -1.
			return 0;
		}

		try {
			if (connectionManager == null)
				connectionManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			conn = connectionManager.getConnection();
			// A parent of 0 or less means the resource is at the top level, where Parent_FR_ID is
			// NULL rather than 0.
			if (parentId <= 0) {
				pstmt = conn.prepareStatement("SELECT Doc_Resource_ID "
						+ "\tFROM Doc_Resources "
						+ " WHERE Parent_FR_ID IS NULL " + "\t AND FR_Name = ? "
						+ "\t AND Domain_ID = ? " + "\t AND Status = 'C' ");
				pstmt.setString(1, resName);
				pstmt.setString(2, domainId);
			} else {
				pstmt = conn.prepareStatement("SELECT Doc_Resource_ID "
						+ "\tFROM Doc_Resources " + " WHERE FR_Name = ? "
						+ "\t AND Parent_FR_ID = ? " + "\t AND Domain_ID = ? "
						+ "\t AND Status = 'C' ");
				pstmt.setString(1, resName);
				pstmt.setInt(2, parentId);
				pstmt.setString(3, domainId);
			}
			rs = pstmt.executeQuery();
			if (rs.next()) {
				resId = rs.getInt(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			rs = null;
		}
		return resId;
	}

	/**
	 * To check whether the resource is a file or not.
	 * 
	 * @param domainId
	 *            The domain Id of the event. <i>null</i> value is not accepted.
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * @return The boolean value indicates whether resourceId resource is a file
	 *         or folder.
	 * @exception DataException
	 *                Thrown if the data operation fails.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static boolean isFileResource(String domainId, int resourceId)
			throws DataException, Exception {
		return hasResourceType(domainId, resourceId, "F");
	}

	/**
	 * To check whether the resource is a document or not.
	 * 
	 * @param domainId
	 *            The domain Id of the event. <i>null</i> value is not accepted.
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * @return The boolean value indicates whether resourceId resource is a
	 *         document or not.
	 * @exception DataException
	 *                Thrown if the data operation fails.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static boolean isDocumentResource(String domainId, int resourceId)
			throws DataException, Exception {
		return hasResourceType(domainId, resourceId, "D");
	}

	/**
	 * To check whether the resource is a MailBox or not.
	 * 
	 * @param domainId
	 *            The domain Id of the event. <i>null</i> value is not accepted.
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * @return The boolean value indicates whether resourceId resource is a
	 *         MailBox or not.
	 * @exception DataException
	 *                Thrown if the data operation fails.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static boolean isMailBoxResource(String domainId, int resourceId)
			throws DataException, Exception {
		return hasResourceType(domainId, resourceId, "M");
	}

	/**
	 * To check whether the resource Type is what you want or not.
	 * 
	 * @param domainId
	 *            The domain Id of the event. <i>null</i> value is not accepted.
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * @param resType
	 *            What type you want to check?
	 * @return The boolean value indicates whether resourceId resource's type is
	 *         what you expect.
	 * @exception DataException
	 *                Thrown if the data operation fails.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	private static boolean hasResourceType(String domainId, int resourceId,
			String resType) throws DataException, Exception {
		boolean ret = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			if (connectionManager == null)
				connectionManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			conn = connectionManager.getConnection();
			if (resourceId >= 0) {
				pstmt = conn.prepareStatement("SELECT FR_Type "
						+ "\tFROM Doc_Resources " + " WHERE Domain_ID = ? "
						+ " AND Doc_Resource_ID = ? ");
				pstmt.setString(1, domainId);
				pstmt.setInt(2, resourceId);
			}
			if (pstmt != null) {
				rs = pstmt.executeQuery();
				if (rs.next() && rs.getString(1).equals(resType)) {
					ret = true;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			rs = null;
		}
		return ret;
	}

	/**
	 * Gets the resource type.
	 * 
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * @return The resource type, or null if not found.
	 * @exception DataException
	 *                Thrown if the data operation fails.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static String getResourceType(int resourceId)
			throws DataException, Exception {
		String ret = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			if (connectionManager == null)
				connectionManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			conn = connectionManager.getConnection();
			if (resourceId >= 0) {
				pstmt = conn.prepareStatement("SELECT FR_Type "
						+ "\tFROM Doc_Resources " + " WHERE Doc_Resource_ID = ? ");
				pstmt.setInt(1, resourceId);
			}
			rs = pstmt.executeQuery();
			if (rs.next()) {
				ret = rs.getString(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			rs = null;
		}
		return ret;
	}

	/**
	 * Gets the name of a resource that is not deleted.
	 * 
	 * @param domainId
	 *            Not used.
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * @return The resource name
	 * @exception DataException
	 *                Thrown if the data operation fails.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static String getResourceName(String domainId, int resourceId)
			throws DataException, Exception {
		String ret = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			if (connectionManager == null)
				connectionManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			conn = connectionManager.getConnection();
			pstmt = conn.prepareStatement("SELECT FR_Name "
					+ "\tFROM Doc_Resources " + " WHERE Doc_Resource_ID = ? "
					+ "AND Status <>'D'");
			pstmt.setInt(1, resourceId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				ret = rs.getString(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			rs = null;
		}
		return ret;
	}

	/**
	 * To get the active resource name.
	 * 
	 * @param domainId
	 *            Not used.
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * @return The resource name
	 * @exception DataException
	 *                Thrown if the data operation fails.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static String getActiveResourceName(String domainId, int resourceId)
			throws DataException, Exception {
		String ret = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int curResourceId = 0;

		try {
			if (connectionManager == null)
				connectionManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
			conn = connectionManager.getConnection();
			pstmt = conn.prepareStatement("SELECT FR_Name "
					+ "\tFROM Doc_Resources " + " WHERE Doc_Resource_ID = ? "
					+ "\t AND Status = 'C' ");
			pstmt.setInt(1, resourceId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				ret = rs.getString(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			rs = null;
		}
		return ret;
	}

	/**
	 * get the resource ID by its path.
	 * 
	 * @param path
	 *            The logical path of the resource. <i>null</i> value is not
	 *            accepted.
	 * @param shareName
	 *            Not used.
	 * @param domainId
	 *            The domain Id of the resource.
	 * @return The resource Id which we want to find, otherwise return 0.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static int getResourceIdByPath(String path, String shareName,
			String domainId) throws Exception {
		int parentId = 0;
		int resourceId = 0;
		String nextPart = null;

		try {
			// Check the resource's logical path
			if (path == null)
				return 0;

			// The domain-level path stands for the domain root, which has no resource row and so
			// is reported as 0.
			if (path.equals(WebFormHelper.escapedBackslashPair))
				return 0;

			if (path != null) {
				String[] ps = path.split(WebFormHelper.escapedBackslash);
				for (int i = 0; i < ps.length; i++) {
					if (ps[i] != null && !ps[i].equals("")) {
						// Get the resource's ID
						resourceId = findResourceId(domainId, parentId, ps[i]);

						// Any part that is not found makes the whole path resolve to 0. The path
						// is split on backslashes, while findResourceIdByPath splits on forward
						// slashes.
						if (resourceId <= 0) {
							return 0;
						} else {
							parentId = resourceId;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceId;
	}

	/**
	 * get the resource ID by its path, skipping parts that are not found.
	 * 
	 * @param path
	 *            The logical path of the resource. <i>null</i> value is not
	 *            accepted.
	 * @param shareName
	 *            Not used.
	 * @param domainId
	 *            The domain Id of the resource.
	 * @return The resource Id of the last path part.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static int findResourceIdByPath(String path, String shareName,
			String domainId) throws Exception {
		int parentId = 0;
		int resourceId = 0;
		String nextPart = null;

		try {
			// Check the resource's logical path
			if (path == null)
				return 0;

			if (path.equals(WebFormHelper.escapedBackslashPair))
				return 0;

			if (path != null) {
				String[] ps = path.split(WebFormHelper.forwardSlash);
				for (int i = 0; i < ps.length; i++) {
					if (ps[i] != null && !ps[i].equals("")) {
						// Get the resource's ID
						resourceId = findResourceId(domainId, parentId, ps[i]);

						// findResourceId returns -1 for a missing part. Since -1 is not 0, it
						// becomes the parent, and the next part is then looked up at the outermost
						// level, because findResourceId treats a parentId of 0 or less that way.
						if (resourceId != 0)
							parentId = resourceId;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceId;
	}

	/**
	 * Create a virtual file resource.
	 * 
	 * @param userId
	 *            The creator Id of the resource
	 * @param parentId
	 *            The parent Id of the resource.
	 * @param resName
	 *            The name of the resource
	 * @param domainId
	 *            The domain Id of the resource
	 * @param fileSize
	 *            The size of the file
	 * @return The resourceId, or -1 if the resource already exists
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static int createFileResource(String userId, int parentId,
			String resName, String domainId, int fileSize) throws Exception {
		int resId = 0;
		FileData fileData;
		int ret = 0;

		try {
			// Find the resource
			ret = findResourceId(domainId, parentId, resName);

			// Any id of 0 or more counts as an existing resource, and the call returns -1 without
			// inserting anything.
			if (ret >= 0)
				return -1;
			if (parentId >= 0) {
				fileData = new FileData(0);

				fileData.setDescription(domainId);
				fileData.setRevision(parentId);
				fileData.setFileName(resName);
				fileData.setComment(resName);
				fileData.owner = userId;
				fileData.setSubject(userId);
				fileData.setFolder(userId);
				fileData.setAccessType("V");

				fileData = EdmsFileManager.insertVirtualResource(fileData);
				resId = fileData.getResourceId();

				// do the virtual resource stuff
				VirtualResourceDao vrDao = new VirtualResourceDao();
				vrDao.createVirtualResource(resId, fileSize, domainId);

			}
		} catch (Exception e) {
			throw e;
		}

		return resId;
	}

	/**
	 * Creates a mail box resource.
	 * 
	 * @param userId
	 *            The user ID of the person creating the resource
	 * @param domainId
	 *            The domain ID of the resource that will be created
	 * @return A newly created resource Id
	 * @exception Exception
	 *                Thrown on error
	 */
	public static int createMailBoxResource(String userId, String domainId)
			throws Exception {
		int resId = 0;
		FileData fileData;
		String boxName = "Mail Box";
		try {

			fileData = new FileData(0);

			fileData.setDescription(domainId);
			fileData.setFileName(boxName);
			fileData.setComment(boxName);
			fileData.owner = userId;
			fileData.setSubject(userId);
			fileData.setFolder(userId);
			fileData.setAccessType("B");

			fileData = EdmsFileManager.insertMailBoxResource(fileData);
			resId = fileData.getResourceId();

		} catch (Exception e) {
			throw e;
		}
		return resId;
	}

	/**
	 * Gets or creates a domain's mail box.
	 * 
	 * @param userId
	 *            The user ID of the person creating the resource
	 * @param domainId
	 *            The domain ID of the resource that will be returned or created
	 * @return A resource Id for the domain's mail box
	 * @exception Exception
	 *                Thrown on error
	 */
	public static int getOrCreateDomainRoot(String userId, String domainId)
			throws Exception {
		int resId = 0;

		resId = MailDataAccess.getInstance().getBinderResourceId(domainId);
		// A mail box resource id of 0 means the domain has no mail box yet, so one is created
		// here.
		if (resId == 0) {
			resId = createMailBoxResource(userId, domainId);
		}

		return resId;
	}

	/**
	 * Create a folder resource.
	 * 
	 * @param userId
	 *            The creator Id of the resource
	 * @param parentId
	 *            The parent Id of the resource.
	 * @param resName
	 *            The name of the resource
	 * @param domainId
	 *            The domain Id of the resource
	 * @return The resourceId, or -1 if the resource already exists
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static int createFolderResource(String userId, int parentId,
			String resName, String domainId) throws Exception {
		int resId = 0;
		int ret = 0;
		FileData fileData;

		try {
			// Find the resource
			ret = findResourceId(domainId, parentId, resName);

			if (ret >= 0)
				return -1;
			if (parentId >= 0) {
				fileData = new FileData(0);

				fileData.setDescription(domainId);
				fileData.setRevision(parentId);
				fileData.setFileName(resName);
				fileData.setComment(resName);
				fileData.owner = userId;
				fileData.setSubject(userId);
				fileData.setFolder(userId);
				fileData.setAccessType("D");

				fileData = EdmsFileManager.insertFolderResource(fileData);
				resId = fileData.getResourceId();
			}
		} catch (Exception e) {
			throw e;
		}

		return resId;
	}

	/**
	 * Create a folder resource with the given creation time.
	 * 
	 * @param userId
	 *            The creator Id of the resource
	 * @param parentId
	 *            The parent Id of the resource.
	 * @param resName
	 *            The name of the resource
	 * @param domainId
	 *            The domain Id of the resource
	 * @param timeStamp
	 *            The creation and update time in milliseconds
	 * @return The resourceId, or -1 if the resource already exists
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static int createFolderResourceAt(String userId, int parentId,
			String resName, String domainId, long timeStamp) throws Exception {
		int resId = 0;
		int ret = 0;
		FileData fileData;

		try {
			// Find the resource
			ret = findResourceId(domainId, parentId, resName);

			if (ret >= 0)
				return -1;
			if (parentId >= 0) {
				fileData = new FileData(0);

				fileData.setDescription(domainId);
				fileData.setRevision(parentId);
				fileData.setArchivedTime(new Timestamp(timeStamp));
				fileData.setCreatedTime(new Timestamp(timeStamp));
				fileData.setFileName(resName);
				fileData.setComment(resName);
				fileData.owner = userId;
				fileData.setSubject(userId);
				fileData.setFolder(userId);
				fileData.setAccessType("D");

				fileData = insertFolderResource(fileData);
				resId = fileData.getResourceId();
			}
		} catch (Exception e) {
			throw e;
		}

		return resId;
	}

	/**
	 * Validates and inserts a virtual file resource record.
	 * 
	 * @param fileData
	 *            The representation for the resource.
	 * 
	 * @return The representation for the resource, after it has been created.
	 * 
	 * @exception Exception
	 *                thrown if there were problems in creating a new Resource
	 */
	public static FileData insertVirtualResource(FileData fileData)
			throws Exception {
		/* Validate file data. */
		try {
			validateFileData(fileData);
		} catch (Exception exp) {
			throw new Exception("FileData is not valid. " + exp.toString());
		}
		DocResourceUpdateDao.insertFileResource(fileData);

		return fileData;
	}

	/**
	 * Validates and inserts a mail box resource record.
	 * 
	 * @param fileData
	 *            The representation for the mail box.
	 * @return The representation for the resource, after it has been created.
	 */
	public static FileData insertMailBoxResource(FileData fileData)
			throws Exception {
		/* Validate file data. */
		try {
			validateFileData(fileData);
		} catch (Exception exp) {
			throw new Exception("FileData is not valid. " + exp.toString());
		}

		DocResourceUpdateDao.insertFileResource(fileData);

		return fileData;
	}

	/**
	 * Inserts a folder resource.
	 * 
	 * @param fileData
	 *            The representation for the resource folder.
	 * @return The representation for the resource, after it has been created.
	 */
	public static FileData insertFolderResource(FileData fileData)
			throws Exception {
		try {
			validateFileData(fileData);
		} catch (Exception e) {
			throw new Exception("FileData is not valid. " + e.toString());
		}

		DocResourceUpdateDao.insertFileResource(fileData);

		return fileData;
	}

	/**
	 * A parent id of 0 is allowed for top-level resources. Only a negative parent id, a null name
	 * or a null creator is rejected.
	 */
	private static void validateFileData(FileData fileData) throws Exception {
		/* Check if the FileData instance is null. */
		if (fileData == null) {
			throw new Exception("FileData is null.");
		}

		/* The parent folder id may not be negative. */
		if (fileData.getRevision() < 0) {
			throw new Exception("Parent FR ID <= 0.");
		}

		/* All resources should have a file name. */
		if (fileData.getFileName() == null) {
			throw new Exception("File Name(FR_Name) is null.");
		}

		/* We should know the user that creates the resource. */
		if (fileData.getSubject() == null) {
			throw new Exception("Create User ID is null.");
		}

	}

	/**
	 * Checks if a path exists
	 * 
	 * @param path
	 *            The logical path of the resource
	 * @param shareName
	 *            Not used
	 * @param domainId
	 *            The domain of the resource
	 * @exception Exception
	 *                Thrown on error
	 * @return True if the path is valid, false otherwise
	 */
	public static boolean isPathValid(String path, String shareName,
			String domainId) throws Exception {
		int parentId = 0;
		int resourceId = 0;
		String nextPart = null;
		boolean found = false;
		try {
			// Check the resource's logical path
			if (path != null) {
				String[] ps = path.split(WebFormHelper.escapedBackslash);
				for (int i = 0; i < ps.length; i++) {
					if (ps[i] != null && !ps[i].equals("")) {
						// Get the resource's ID
						resourceId = EdmsFileManager.findResourceId(domainId,
								parentId, ps[i]);

						// Empty parts are skipped, so a path with no non-empty parts returns
						// false. A path is true only once at least one part has been found and
						// none was missing.
						if (resourceId < 0) {
							found = false;
							return found;
						} else {
							parentId = resourceId;
							found = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return found;
	}

	/**
	 * check if the file exists.
	 * 
	 * @param fileId
	 *            file id.
	 * @param domainId
	 *            The domain of the file.
	 * @return The boolean value indicates whether the file at the resource's
	 *         physical path exists or not.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static boolean fileExists(int fileId, String domainId)
			throws Exception {
		// Get the physical path
		String physicalPath = getPhysicalPath(fileId, domainId);
		if (physicalPath == null)
			return false;

		// Create the file object at that path
		File checkFile = new File(physicalPath);

		// Return the result of checking the file for existence
		return checkFile.exists();
	}

	public static Hashtable getFolderListing(String UID_ID, String userID,
			final int parentID, final int iPageNumber, final int iPageSize)
			throws Exception {

		Hashtable tree_pagelist = new Hashtable();

		Connection con = null;
		List pageList = new LinkedList();

		int tree_page_total = 0;
		int total_files = 0;

		CallableStatement cstmt = null;
		ResultSet rs = null;

		try {
			try {
				connectionManager = DbConnectionManager.getInstance(AppConfig
						.getInstance());
				con = connectionManager.getConnection();
			} catch (Exception e) {
				Logger.getInstance().error(
						"EdmsFileManager:getFolderList:Cannot load the driver, reason:",
						e);
			}

			String Database = AppConfig.getInstance().getValue("DATABASE");
			String parsedStatement = null;
			// The Oracle procedure takes one more parameter, an out cursor, so the placeholder
			// count differs by one between the two database types.
			if (Database != null && Database.equalsIgnoreCase("ORACLE")) {
				parsedStatement = "{call usp_s_doc_getfolderlist(?,?,?,?,?)}";
			} else {
				parsedStatement = "{call usp_s_doc_getfolderlist(?,?,?,?)}";
			}

			cstmt = con.prepareCall(parsedStatement);
			int bindPosition = 1;
			cstmt.setInt(bindPosition++, iPageNumber);
			cstmt.setInt(bindPosition++, iPageSize);
			cstmt.setString(bindPosition++, UID_ID);
			cstmt.setInt(bindPosition++, parentID);

			if (Database != null && Database.equalsIgnoreCase("ORACLE")) {
				cstmt.registerOutParameter(bindPosition,
						oracle.jdbc.OracleTypes.CURSOR);
				cstmt.execute();
				rs = ((OracleCallableStatement) cstmt).getCursor(bindPosition);
			} else {
				rs = cstmt.executeQuery();
			}

			int nResID = 0;
			String sResName = null;
			int parentFolder = 0;
			String sResType = null;
			Timestamp tResCreateDate = null;
			long lFileSize = 0;

			while (rs.next()) {
				nResID = rs.getInt("Doc_Resource_ID");
				sResName = rs.getString("FR_Name");
				parentFolder = rs.getInt("Parent_FR_ID");
				sResType = rs.getString("FR_Type");
				tResCreateDate = rs.getTimestamp("Create_Date");
				lFileSize = rs.getLong("File_Size");
				tree_page_total = rs.getInt("Total_Page");
				total_files = rs.getInt("Total_New_Files");

				FileRecord a_file = new FileRecord(nResID, sResName,
						parentFolder, sResType, tResCreateDate, lFileSize, "");
				FileRecord a_current = null;
				String strOcrEnabled = null;
				strOcrEnabled = rs.getString("Ocr_Enabled");
				// "W" in Ocr_Enabled or PDF_Enabled turns the feature off. Null or any other value
				// leaves it on.
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					a_file.setLocked(false);
				else
					a_file.setLocked(true);

				strOcrEnabled = rs.getString("PDF_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					a_file.setHidden(false);
				else
					a_file.setHidden(true);

				// For Index_Enabled the off value is "1" rather than "W".
				strOcrEnabled = rs.getString("Index_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("1"))
					a_file.setDeleted(false);
				else
					a_file.setDeleted(true);

				// An ACL_Flag of 0 means no ACL. Any other value, such as the resource id the
				// fallback query puts in this column, means ACL on.
				int iAcl_flag = rs.getInt("ACL_Flag");
				if (iAcl_flag == 0)
					a_file.setReadOnly(false);
				else
					a_file.setReadOnly(true);

				a_file.setComment(rs.getString("Notes"));
				a_file.setTag(rs.getString("Version_Name"));

				// Lock info is fetched with its own query and connection for every row listed.
				DocSubmission lockInfo = getDocumentLockInfo(nResID);
				a_file.setLockInfo(lockInfo);
				a_file.setChecksum(rs.getString("Doc_Resource_ID"));

				pageList.add(a_file);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
			if (cstmt != null)
				cstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;

		}

		if (tree_pagelist != null) {
			tree_pagelist.put("TREE_LIST", pageList);
			tree_pagelist.put("TREE_PAGE_TOTAL", new Integer(tree_page_total));
			tree_pagelist.put("TOTAL_FILES", new Integer(total_files));
			String logicPath = getLogicalPath(parentID, UID_ID);
			if (logicPath == null) {
				// When no logical path is found, "////" is used instead of null.
				tree_pagelist.put("PARENT_LOGIC_PATH", new String("////"));
			} else {
				tree_pagelist.put("PARENT_LOGIC_PATH", new String(logicPath));
			}
		}

		return tree_pagelist;
	}

	/**
	 * Gets the lock information of a document.
	 * 
	 * @param resourceID
	 *            The resource Id of the document.
	 * @return The document lock info
	 */
	public static DocSubmission getDocumentLockInfo(int resourceID)
			throws Exception {
		DocSubmission lockInfo = new DocSubmission();
		String sql = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DbConnectionManager connectionManager = DbConnectionManager
				.getDefaultInstance();
		try {
			conn = connectionManager.getConnection();
			// Last_User_ID can name either a user or a workflow task, so both sources are unioned
			// for the owner name. Only the first row is used.
			sql = "SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID as OwnerId, u.User_Login as Name "
					+ "FROM Doc_Versions v, Users u "
					+ "WHERE v.Doc_Resource_ID = ? "
					+ "AND u.User_ID = v.Last_User_ID "
					+ "union "
					+ "SELECT v.Status, v.Last_Update, v.Lock_Type, v.Last_User_ID as OwnerId, u.Name as Name "
					+ "FROM Doc_Versions v, WF_Task u "
					+ "WHERE v.Doc_Resource_ID = ? "
					+ "AND u.WF_Task_UID = v.Last_User_ID";

			pstmt = conn.prepareCall(sql);
			pstmt.setInt(1, resourceID);
			pstmt.setInt(2, resourceID);
			rs = pstmt.executeQuery();
			int index = 1;
			if (rs.next()) {
				int tmpResStatus = rs.getInt("Status");
				// A status of 0 means unlocked. Any other value, including unknown ones, counts as
				// locked.
				if (tmpResStatus == 0) {
					lockInfo.setLocked(false);
				} else {
					lockInfo.setLocked(true);
				}
				lockInfo.setLockTime(rs.getTimestamp("Last_Update"));
				int ltype = rs.getInt("Lock_Type");

				lockInfo.setLockType(ltype);

				lockInfo.setOwnerName(rs.getString("Name"));

				lockInfo.setOwnerId(rs.getString("OwnerId"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				connectionManager.releaseConnection(conn);
			}
			rs = null;
		}
		return lockInfo;
	}

	/**
	 * Gets the files accessed between the given dates.
	 * 
	 * @param domainId
	 *            The domain Id of the resource. <i>null</i> value is not
	 *            accepted.
	 * @param userId
	 *            The userId of the resource.
	 * @param parentId
	 *            The parent Id of the resource.
	 * @param page
	 *            The page number.
	 * @param pageSize
	 *            The size of every page.
	 * @param startDate
	 *            The start of the date range.
	 * @param endDate
	 *            The end of the date range.
	 * @return A Hashtable with the list of resources and the total number of
	 *         pages.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static Hashtable getRecentlyAccessedResources(String domainId,
			String userId, final int parentId, final int page,
			final int pageSize, Timestamp startDate, Timestamp endDate)
			throws Exception {
		Hashtable tree_pagelist = new Hashtable();
		Connection con = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		List pageList = new LinkedList();
		int tree_page_total = 0;

		try {
			connectionManager = DbConnectionManager.getInstance(AppConfig
					.getInstance());
			con = connectionManager.getConnection();

			AppConfig.getInstance();

			String parsedStatement = "{call usp_s_doc_getreslist_by_date(?,?,?,?,?,?,?,?,?)}";

			cstmt = con.prepareCall(parsedStatement);
			int bindPosition = 1;

			cstmt.setString(bindPosition++, domainId);
			cstmt.setInt(bindPosition++, parentId);
			cstmt.setInt(bindPosition++, page);
			cstmt.setString(bindPosition++, userId);
			cstmt.setInt(bindPosition++, pageSize);
			// These two constant arguments are fixed for this listing and are not taken from the
			// caller.
			cstmt.setString(bindPosition++, "0");
			cstmt.setString(bindPosition++, "F");
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss");
			cstmt.setString(bindPosition++, dateFormat.format(startDate));

			cstmt.setString(bindPosition++, dateFormat.format(endDate));

			rs = cstmt.executeQuery();

			int nResID = 0;
			String sResName = null;
			int nParentFolder = 0;
			String sResType = null;
			String sLogicalPath = null;
			String sUserLogin = null;
			Timestamp tAccessDate = null;
			int nAccessCount = 0;
			String sCreateName = null;
			Timestamp tResCreateDate = null;
			long lFileSize = 0;

			while (rs.next()) {
				nResID = rs.getInt("Doc_Resource_ID");
				sResName = rs.getString("FR_Name");
				nParentFolder = rs.getInt("Parent_FR_ID");
				sResType = rs.getString("FR_Type");
				sLogicalPath = rs.getString("Doc_Location_Path");
				sUserLogin = rs.getString("User_Login");
				tAccessDate = rs.getTimestamp("Access_Date");
				nAccessCount = rs.getInt("Access_Count");

				sCreateName = rs.getString("Creator");

				tResCreateDate = rs.getTimestamp("Create_Date");
				lFileSize = rs.getLong("File_Size");
				tree_page_total = rs.getInt("Total_Page");
				FileRecord a_file = new FileRecord(nResID, sResName,
						nParentFolder, sResType, tResCreateDate, lFileSize, "");
				FileRecord a_current = null;
				String strOcrEnabled = null;
				strOcrEnabled = rs.getString("Ocr_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					a_file.setLocked(false);
				else
					a_file.setLocked(true);

				strOcrEnabled = rs.getString("PDF_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					a_file.setHidden(false);
				else
					a_file.setHidden(true);

				strOcrEnabled = rs.getString("Index_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("1"))
					a_file.setDeleted(false);
				else
					a_file.setDeleted(true);

				int iAcl_flag = rs.getInt("ACL_Flag");
				if (iAcl_flag == 0)
					a_file.setReadOnly(false);
				else
					a_file.setReadOnly(true);
				a_file.setComment(rs.getString("Notes"));
				a_file.setTag(rs.getString("Version_Name"));

				DocSubmission lockInfo = getDocumentLockInfo(nResID);
				a_file.setLockInfo(lockInfo);
				a_file.setChecksum(rs.getString("Doc_Resource_ID"));
				a_file.setFolder(sLogicalPath);
				a_file.setRank(nAccessCount);
				a_file.setModified(tAccessDate);
				a_file.setOwner(sUserLogin);
				a_file.setThumbnail(sCreateName);

				pageList.add(a_file);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cstmt != null)
				cstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;
		}
		if (tree_pagelist != null) {
			tree_pagelist.put("LIST", pageList);
			tree_pagelist.put("PAGE_TOTAL", new Integer(tree_page_total));
		}
		return tree_pagelist;
	}

	/**
	 * Gets one page of the content of a folder.
	 * 
	 * @param parentId
	 *            The parent Id of the resources.
	 * @param userId
	 *            The user requesting the content.
	 * @param domainId
	 *            The domain Id of the resources.
	 * @param iPageNumber
	 *            The page number.
	 * @param iPageSize
	 *            The size of every page.
	 * 
	 * @return The page of resources with the totals and the parent's logical
	 *         path.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static FolderContentPage getFolderContent(final int parentId,
			String userId, String domainId, final int iPageNumber,
			final int iPageSize) throws Exception {
		Connection con = null;
		List pageList = new LinkedList();
		int tree_page_total = 0;
		int total_files = 0;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try {
			connectionManager = DbConnectionManager.getInstance(AppConfig
					.getInstance());
			con = connectionManager.getConnection();

			AppConfig.getInstance();

			String Database = AppConfig.getInstance().getValue("DATABASE");
			String parsedStatement = null;
			if (Database != null && Database.equalsIgnoreCase("ORACLE")) {
				parsedStatement = "{call usp_s_doc_get_folder_content(?,?,?,?,?,?)}";
			} else {
				parsedStatement = "{call usp_s_doc_get_folder_content(?,?,?,?,?)}";
			}

			cstmt = con.prepareCall(parsedStatement);
			int bindPosition = 1;

			cstmt.setInt(bindPosition++, parentId);
			cstmt.setString(bindPosition++, userId);
			cstmt.setString(bindPosition++, domainId);
			cstmt.setInt(bindPosition++, iPageNumber);
			cstmt.setInt(bindPosition++, iPageSize);

			if (Database != null && Database.equalsIgnoreCase("ORACLE")) {
				// On Oracle the rows come back through the registered out cursor instead of from
				// executeQuery.
				cstmt.registerOutParameter(bindPosition,
						oracle.jdbc.OracleTypes.CURSOR);
				cstmt.execute();
				rs = ((OracleCallableStatement) cstmt).getCursor(bindPosition);
			} else {
				rs = cstmt.executeQuery();
			}

			int nResID = 0;
			String sResName = null;
			int nParentFolder = 0;
			String sResType = null;
			String sLogicalPath = null;
			String sUserLogin = null;
			Timestamp tAccessDate = null;
			int nAccessCount = 0;
			String sCreateName = null;
			Timestamp tResCreateDate = null;
			long lFileSize = 0;

			String sDocTypeName = null;
			String sIndexValue = null;

			while (rs.next()) {
				nResID = rs.getInt("Doc_Resource_ID");
				sResName = rs.getString("FR_Name");
				nParentFolder = rs.getInt("Parent_FR_ID");
				sResType = rs.getString("FR_Type");
				sLogicalPath = rs.getString("Doc_Location_Path");
				sUserLogin = rs.getString("User_Login");
				tAccessDate = rs.getTimestamp("Access_Date");
				nAccessCount = rs.getInt("Access_Count");

				sCreateName = rs.getString("Creator");

				sDocTypeName = rs.getString("Doc_Type_Name");
				sIndexValue = rs.getString("Title");

				tResCreateDate = rs.getTimestamp("Create_Date");
				lFileSize = rs.getLong("File_Size");
				tree_page_total = rs.getInt("Total_Page");
				total_files = rs.getInt("Total_Files");

				FileRecord a_file = new FileRecord(nResID, sResName,
						nParentFolder, sResType, tResCreateDate, lFileSize, "");
				FileRecord a_current = null;
				String strOcrEnabled = null;
				strOcrEnabled = rs.getString("Ocr_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					a_file.setLocked(false);
				else
					a_file.setLocked(true);

				strOcrEnabled = rs.getString("PDF_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					a_file.setHidden(false);
				else
					a_file.setHidden(true);

				strOcrEnabled = rs.getString("Index_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("1"))
					a_file.setDeleted(false);
				else
					a_file.setDeleted(true);

				int iAcl_flag = rs.getInt("ACL_Flag");
				if (iAcl_flag == 0)
					a_file.setReadOnly(false);
				else
					a_file.setReadOnly(true);

				a_file.setArchived(rs.getBoolean("is_Encrypt"));
				a_file.setComment(rs.getString("Notes"));
				a_file.setTag(rs.getString("Version_Name"));
				DocSubmission lockInfo = getDocumentLockInfo(nResID);
				a_file.setLockInfo(lockInfo);

				a_file.setChecksum(rs.getString("File_ID"));
				a_file.setFolder(sLogicalPath);
				a_file.setHash(rs.getString("Physical_Path"));
				a_file.setRank(nAccessCount);
				a_file.setModified(tAccessDate);
				a_file.setOwner(sUserLogin);
				a_file.setThumbnail(sCreateName);
				a_file.setMimeType(sDocTypeName);
				a_file.setDescription(sIndexValue);
				a_file.setSortOrder(rs.getInt("Rating_Total"));
				a_file.setRevision(rs.getInt("Rating_Count"));

				pageList.add(a_file);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
			if (cstmt != null)
				cstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;
		}
		String tree_parent_logicspath = getLogicalPath(parentId, domainId);
		if (tree_parent_logicspath == null) {
			tree_parent_logicspath = "////";
		}
		return new FolderContentPage(pageList, tree_page_total, total_files,
				tree_parent_logicspath, parentId);

	}

	/**
	 * Gets one page of the content of a folder, sorted by name.
	 * 
	 * @param parentId
	 *            The parent Id of the resources.
	 * @param userId
	 *            The user requesting the content.
	 * @param domainId
	 *            The domain Id of the resources.
	 * @param position
	 *            The page number.
	 * @param iPageSize
	 *            The size of every page.
	 * @param isWap
	 *            Flag if the request is from a mobile device.
	 * 
	 * @return The page of resources with the totals and the parent's logical
	 *         path.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static FolderContentPage getFolderContentPaged(final int parentId,
			String userId, String domainId, final int position,
			final int iPageSize, int isWap) throws Exception {
		return getFolderContentSorted(parentId, userId, domainId, position,
				iPageSize, isWap, "UPPER(d.FR_Name)", "asc");
	}

	/**
	 * Gets one page of the content of a folder.
	 * 
	 * @param parentId
	 *            The parent Id of the resources.
	 * @param userId
	 *            The user requesting the content.
	 * @param domainId
	 *            The domain Id of the resources.
	 * @param position
	 *            The page number.
	 * @param iPageSize
	 *            The size of every page.
	 * @param isWap
	 *            Flag if the request is from a mobile device.
	 * @param sortField
	 *            The attribute to sort results by.
	 * @param sortOrder
	 *            The direction to sort results in.
	 * 
	 * @return The page of resources with the totals and the parent's logical
	 *         path.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static FolderContentPage getFolderContentSorted(final int parentId,
			String userId, String domainId, final int position,
			final int iPageSize, int isWap, String sortField, String sortOrder)
			throws Exception {
		Connection con = null;
		List pageList = new LinkedList();
		int tree_page_total = 0;
		int total_files = 0;
		CallableStatement cstmt = null;
		ResultSet rs = null;

		String procedureName = AppConfig.getInstance().getValue(
				"DB.SP.FileBrowser");
		String Database = AppConfig.getInstance().getValue("DATABASE");
		String parsedStatement = null;
		// Only the non-Oracle root listing without a configured DB.SP.FileBrowser procedure looks
		// at the user type. Every other path keeps this true and reads rows in the common loop
		// below.
		boolean isSuperUser = true;
		try {
			connectionManager = DbConnectionManager.getInstance(AppConfig
					.getInstance());
			con = connectionManager.getConnection();
			AppConfig.getInstance();
			if (isWap == 1) {
				parsedStatement = "{call usp_s_doc_get_folder_content_for_wap(?,?,?,?,?)}";
				cstmt = con.prepareCall(parsedStatement);
				int bindPosition = 1;
				cstmt.setInt(bindPosition++, parentId);
				cstmt.setString(bindPosition++, userId);
				cstmt.setString(bindPosition++, domainId);
				cstmt.setInt(bindPosition++, position);
				cstmt.setInt(bindPosition++, iPageSize);
				rs = cstmt.executeQuery();
			} else if (procedureName != null) {
				parsedStatement = "{call " + procedureName + "(?,?,?,?,?,?,?)}";
				cstmt = con.prepareCall(parsedStatement);
				int bindPosition = 1;
				cstmt.setInt(bindPosition++, parentId);
				cstmt.setString(bindPosition++, userId);
				cstmt.setString(bindPosition++, domainId);
				cstmt.setInt(bindPosition++, position);
				cstmt.setInt(bindPosition++, iPageSize);
				cstmt.setString(bindPosition++, sortField);
				cstmt.setString(bindPosition++, sortOrder);
				rs = cstmt.executeQuery();
			} else {
				if (Database != null && Database.equalsIgnoreCase("ORACLE")) {
					parsedStatement = "{call USP_S_DOC_GET_FOLDER_CONTENT_1(?,?,?,?,?,?,?,?)}";
					cstmt = con.prepareCall(parsedStatement);
					int bindPosition = 1;
					cstmt.setInt(bindPosition++, parentId);
					cstmt.setString(bindPosition++, userId);
					cstmt.setString(bindPosition++, domainId);
					cstmt.setInt(bindPosition++, position);
					cstmt.setInt(bindPosition++, iPageSize);
					cstmt.setString(bindPosition++, sortField);
					cstmt.setString(bindPosition++, sortOrder);
					cstmt.registerOutParameter(bindPosition,
							oracle.jdbc.OracleTypes.CURSOR);
					cstmt.execute();
					rs = ((OracleCallableStatement) cstmt)
							.getCursor(bindPosition);
				} else {
					// Parent id 0 is the root of the folder tree, and only this level gets the
					// per-user ACL walk.
					if (parentId == 0) { // root
						connectionManager = DbConnectionManager
								.getInstance(AppConfig.getInstance());
						con = connectionManager.getConnection();
						PreparedStatement ppst = con
								.prepareStatement("select user_type from users where user_id = ?");
						ppst.setString(1, userId);
						rs = ppst.executeQuery();
						while (rs.next()) {
							String uType = rs.getString(1);
							// Any returned row whose trimmed type is not "A" makes the user a
							// non-super user. A null type, or no row at all, leaves the flag true.
							if (uType != null && !uType.trim().equals("A")) {
								isSuperUser = false;
							}
						}
						rs.close();
						connectionManager.releaseConnection(con);
					}
					if (isSuperUser == false) { // not super user, see if the
												// folder(s) on acl.
						// first find out max
						int maxCount = 0;
						connectionManager = DbConnectionManager
								.getInstance(AppConfig.getInstance());
						con = connectionManager.getConnection();
						PreparedStatement ppst;

						ppst = con
								.prepareStatement("select max(doc_resource_id) from doc_resources");
						rs = ppst.executeQuery();
						while (rs.next()) {
							// maxCount is the highest resource id plus 100. For example, a highest
							// id of 2400 gives a node array of size 2500.
							maxCount = rs.getInt(1) + 100;
						}
						rs.close();

						NodeArray na = new NodeArray(maxCount);
						ppst = con
								.prepareStatement("select doc_resource_id,parent_fr_id,FR_NAME from doc_resources where status = 'C' and domain_id = ?");
						ppst.setString(1, domainId);
						rs = ppst.executeQuery();
						while (rs.next()) {
							na.setNode(rs.getInt(1), rs.getInt(2),
									rs.getString(3));
						}
						rs.close();

						// second select which are on ACL and user has read
						// auth.
						ppst = con
								.prepareStatement("SELECT b.doc_resource_id, b.Authority_Level "
										+ "\tFROM   Doc_ACL b, User_Role u "
										+ "\twhere b.Resource_ID = u.Role_ID and u.User_ID = ?"
										+ "\tAND b.ACL_Type is null");
						ppst.setString(1, userId);
						rs = ppst.executeQuery();
						ArrayList aclOn = new ArrayList();
						while (rs.next()) {
							int dResId = rs.getInt(1);
							// Bit 1 of Authority_Level is the read right. For example, 5 & 1 = 1
							// adds the resource to the readable list, while 4 & 1 = 0 blocks it.
							if ((rs.getInt(2) & 1) == 1) {
								aclOn.add(new Integer(dResId));
							} else {
								na.markDeselected(dResId);
							}
						}
						rs.close();
						ppst = con
								.prepareStatement("SELECT b.doc_resource_id,b.Authority_Level "
										+ "\tFROM   Doc_ACL b "
										+ "where b.Resource_ID = ? "
										+ "AND b.ACL_Type is null");
						ppst.setString(1, userId);
						rs = ppst.executeQuery();
						while (rs.next()) {
							int dResId = rs.getInt(1);
							if ((rs.getInt(2) & 1) == 1) {
								aclOn.add(new Integer(dResId));
							} else {
								na.markDeselected(dResId);
							}
						}
						rs.close();

						// Allows are applied only after every block from both ACL queries, so they
						// run last on the node array.
						for (int i = 0; i < aclOn.size(); i++) {
							na.markSelected(((Integer) aclOn.get(i)).intValue());
						}
						// Slot 0 gets a fresh node and is blocked. A foundIndex of 0 after
						// findVisibleRoot therefore means no visible root was found for that ACL
						// entry.
						na.nodes[0] = new GraphNode(0, 0);
						na.markDeselected(0);

						// This is a sorted set, so an ACL entry that resolves to an already added
						// visible root adds no second entry. ss_cnt counts distinct roots only.
						SortedSet ss = new TreeSet();
						for (int i = 0; i < aclOn.size(); i++) {
							na.backtrackIndex = 0;
							na.resolveParent(((Integer) aclOn.get(i)).intValue());
							if (na.backtrackIndex != 0) {
								ss.add(na.nodes[na.backtrackIndex]);
							}
						}
						int ss_cnt = ss.size();
						// Total_Page is computed here by ceiling division rather than taken from
						// the database. For example, 23 visible roots with a page size of 10 gives
						// (23 + 9) / 10 = 3.
						ppst = con
								.prepareStatement("SELECT d.[Doc_Resource_ID], d.[FR_Name], d.[Parent_FR_ID], d.[FR_Type],"
										+ "d.Access_Date, d.Create_Date, d.Last_Update, d.User_Type, d.Ocr_Enabled, d.PDF_Enabled, d.Index_Enabled, "
										+ " d.Notes 'Notes', d.Access_Count, d.Title, d.Rating_Total, d.Rating_Count, "
										+ "l.[File_Size],l.[Physical_Path], "
										+ (ss_cnt + iPageSize - 1) / iPageSize
										+ " as 'Total_Page', "
										+ ss_cnt
										+ " as 'Total_Files',"
										+ "d.Doc_Resource_ID 'ACL_Flag', "
										+ "v.Version_Name, "
										+ "v.Status as 'Lock_Status',"
										+ "u.User_Login, u.User_Login as 'Creator', "
										+ "f.File_ID, "
										+ "dbo.fn_getDocTypeNames(d.Doc_Resource_ID) as 'Doc_Type_Name',"
										+ "ISNULL(d.FR_Status, -2) as 'WF_Prg_Status', "
										+ "'Nothing' as 'TaskName',"
										+ "dbo.fn_getLogicPath(d.Doc_Resource_ID) as 'Doc_Location_Path', "
										+ "d.Template_Flag, "
										+ "cast(CASE WHEN RIGHT(l.physical_path,4)='.enc' then 1 else 0 end as bit)|case when lo.is_encrypt=1 then 1 else 0 end as is_Encrypt"
										+ " FROM    Doc_Resources d, Doc_Storage_Locations l, Doc_Versions v,Doc_Logicals lo,Users u ,Doc_File_ID f"
										+ " WHERE   d.[Doc_Resource_ID] = ? "
										+ " AND  d.[Doc_Resource_ID] *= lo.[Doc_Resource_ID]"
										+ "\tAND  d.Doc_Resource_ID *= v.Doc_Resource_ID        "
										+ "AND  d.[Doc_Resource_ID] *= f.doc_resource_id"
										+ "\tand  d.Create_User_ID *= u.User_ID"
										+ "\tand  d.[FSL_ID] *= l.[FSL_ID]");
						int count = 0;
						Iterator iter = ss.iterator();
						// A position of 0 or less is treated as page 1. For position 3 and a page
						// size of 10, end = 30 and st = 20, so items 21 to 30 of the sorted set
						// are loaded.
						int st = (position <= 0) ? 1 : position;
						int end = st * iPageSize;
						st = end - iPageSize;

						int nResID = 0;
						String sResName = null;
						int nParentFolder = 0;
						String sResType = null;
						String sLogicalPath = null;
						String sUserLogin = null;
						Timestamp tAccessDate = null;
						int nAccessCount = 0;
						String sCreateName = null;

						String sDocTypeName = null;
						String sIndexValue = null;
						Timestamp tResCreateDate = null;
						long lFileSize = 0;
						while (iter.hasNext()) {
							GraphNode node = (GraphNode) iter.next();
							if (++count > end) {
								break;
							}
							if (count <= st) {
								continue;
							}
							ppst.setInt(1, node.id);
							rs = ppst.executeQuery();
							while (rs.next()) {
								nResID = rs.getInt("Doc_Resource_ID");
								sResName = rs.getString("FR_Name");
								nParentFolder = rs.getInt("Parent_FR_ID");
								sResType = rs.getString("FR_Type");
								sLogicalPath = rs.getString("Doc_Location_Path");
								sUserLogin = rs.getString("User_Login");
								tAccessDate = rs.getTimestamp("Access_Date");
								nAccessCount = rs.getInt("Access_Count");

								sCreateName = rs.getString("Creator");

								sDocTypeName = rs.getString("Doc_Type_Name");
								sIndexValue = rs.getString("Title");

								tResCreateDate = rs.getTimestamp("Create_Date");
								lFileSize = rs.getLong("File_Size");
								tree_page_total = rs.getInt("Total_Page");
								total_files = rs.getInt("Total_Files");

								FileRecord a_file = new FileRecord(nResID,
										sResName, nParentFolder, sResType,
										tResCreateDate, lFileSize, "");
								FileRecord a_current = null;
								String strOcrEnabled = null;
								strOcrEnabled = rs.getString("Ocr_Enabled");
								if (strOcrEnabled != null
										&& strOcrEnabled.equals("W"))
									a_file.setLocked(false);
								else
									a_file.setLocked(true);

								strOcrEnabled = rs.getString("PDF_Enabled");
								if (strOcrEnabled != null
										&& strOcrEnabled.equals("W"))
									a_file.setHidden(false);
								else
									a_file.setHidden(true);

								strOcrEnabled = rs.getString("Index_Enabled");
								if (strOcrEnabled != null
										&& strOcrEnabled.equals("1"))
									a_file.setDeleted(false);
								else
									a_file.setDeleted(true);

								int iAcl_flag = rs.getInt("ACL_Flag");
								if (iAcl_flag == 0)
									a_file.setReadOnly(false);
								else
									a_file.setReadOnly(true);

								a_file.setComment(rs.getString("Notes"));
								a_file.setTag(rs
										.getString("Version_Name"));
								DocSubmission lockInfo = getDocumentLockInfo(nResID);
								a_file.setLockInfo(lockInfo);

								a_file.setChecksum(rs.getString("File_ID"));
								a_file.setFolder(sLogicalPath);
								a_file.setHash(rs
										.getString("Physical_Path"));
								a_file.setRank(nAccessCount);
								a_file.setModified(tAccessDate);
								a_file.setOwner(sUserLogin);
								a_file.setThumbnail(sCreateName);
								a_file.setMimeType(sDocTypeName);
								a_file.setDescription(sIndexValue);
								a_file.setSortOrder(rs.getInt("Rating_Total"));
								a_file.setRevision(rs.getInt("Rating_Count"));
								a_file.setDirty(rs
										.getBoolean("Template_Flag"));
								a_file.setState(rs
										.getInt("WF_Prg_Status"));
								a_file.setLabel(rs.getString("TaskName"));
								a_file.setArchived(rs.getBoolean("is_Encrypt"));
								pageList.add(a_file);
							}
							rs.close();
						}

					} else {
						parsedStatement = "{call usp_s_doc_get_folder_content_for_web(?,?,?,?,?,?,?)}";
						cstmt = con.prepareCall(parsedStatement);
						int bindPosition = 1;
						cstmt.setInt(bindPosition++, parentId);
						cstmt.setString(bindPosition++, userId);
						cstmt.setString(bindPosition++, domainId);
						cstmt.setInt(bindPosition++, position);
						cstmt.setInt(bindPosition++, iPageSize);
						cstmt.setString(bindPosition++, sortField);
						cstmt.setString(bindPosition++, sortOrder);
						rs = cstmt.executeQuery();
					}
				}
			}

			int nResID = 0;
			String sResName = null;
			int nParentFolder = 0;
			String sResType = null;
			String sLogicalPath = null;
			String sUserLogin = null;
			Timestamp tAccessDate = null;
			int nAccessCount = 0;
			String sCreateName = null;

			String sDocTypeName = null;
			String sIndexValue = null;
			Timestamp tResCreateDate = null;
			long lFileSize = 0;
			// When isSuperUser is false, the ACL branch has already filled pageList and closed rs.
			// The check comes first so that rs.next() is never reached in that case.
			while (isSuperUser == true && rs.next()) {
				nResID = rs.getInt("Doc_Resource_ID");
				sResName = rs.getString("FR_Name");
				nParentFolder = rs.getInt("Parent_FR_ID");
				sResType = rs.getString("FR_Type");
				sLogicalPath = rs.getString("Doc_Location_Path");
				sUserLogin = rs.getString("User_Login");
				tAccessDate = rs.getTimestamp("Access_Date");
				nAccessCount = rs.getInt("Access_Count");

				sCreateName = rs.getString("Creator");

				sDocTypeName = rs.getString("Doc_Type_Name");
				sIndexValue = rs.getString("Title");

				tResCreateDate = rs.getTimestamp("Create_Date");
				lFileSize = rs.getLong("File_Size");
				tree_page_total = rs.getInt("Total_Page");
				total_files = rs.getInt("Total_Files");

				FileRecord a_file = new FileRecord(nResID, sResName,
						nParentFolder, sResType, tResCreateDate, lFileSize, "");
				FileRecord a_current = null;
				String strOcrEnabled = null;
				strOcrEnabled = rs.getString("Ocr_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					a_file.setLocked(false);
				else
					a_file.setLocked(true);

				strOcrEnabled = rs.getString("PDF_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					a_file.setHidden(false);
				else
					a_file.setHidden(true);

				strOcrEnabled = rs.getString("Index_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("1"))
					a_file.setDeleted(false);
				else
					a_file.setDeleted(true);

				int iAcl_flag = rs.getInt("ACL_Flag");
				if (iAcl_flag == 0)
					a_file.setReadOnly(false);
				else
					a_file.setReadOnly(true);

				a_file.setComment(rs.getString("Notes"));
				a_file.setTag(rs.getString("Version_Name"));

				DocSubmission lockInfo = getDocumentLockInfo(nResID);
				a_file.setLockInfo(lockInfo);
				a_file.setChecksum(rs.getString("File_ID"));
				a_file.setFolder(sLogicalPath);
				a_file.setHash(rs.getString("Physical_Path"));
				a_file.setRank(nAccessCount);
				a_file.setModified(tAccessDate);
				a_file.setOwner(sUserLogin);
				a_file.setThumbnail(sCreateName);
				a_file.setMimeType(sDocTypeName);
				a_file.setDescription(sIndexValue);
				a_file.setSortOrder(rs.getInt("Rating_Total"));
				a_file.setRevision(rs.getInt("Rating_Count"));
				a_file.setDirty(rs.getBoolean("Template_Flag"));
				a_file.setState(rs.getInt("WF_Prg_Status"));
				a_file.setLabel(rs.getString("TaskName"));
				a_file.setArchived(rs.getBoolean("is_Encrypt"));
				pageList.add(a_file);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
			if (cstmt != null)
				cstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;
		}

		String tree_parent_logicspath = getLogicalPath(parentId, domainId);
		if (tree_parent_logicspath == null) {
			tree_parent_logicspath = "////";
		}
		return new FolderContentPage(pageList, tree_page_total, total_files,
				tree_parent_logicspath, parentId);

	}

	/**
	 * Counts the resources of a domain that match the given filters.
	 * 
	 * @param domainId
	 *            The domain Id of the resources. <i>null</i> value is not
	 *            accepted.
	 * @param accessMode
	 *            1 for accessed within the dates, 0 for not accessed within
	 *            the dates, -1 for no date filter.
	 * @param status
	 *            The resource status, "0" for any, "D" for deleted resources.
	 * @param resType
	 *            The resource type, "0" for any.
	 * @param startDate
	 *            The start of the date range. <i>null</i> value is accepted.
	 * @param endDate
	 *            The end of the date range. <i>null</i> value is accepted.
	 * 
	 * @return The number of matching resources, otherwise return 0;
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static int countResources(String domainId, int accessMode,
			String status, String resType, Timestamp startDate,
			Timestamp endDate) throws Exception {
		int resCount = 0;
		Connection con = null;
		ResultSet rs = null;
		CallableStatement cstmt = null;
		DbConnectionManager connectionManager = DbConnectionManager
				.getDefaultInstance();
		String parsedStatement = null;
		try {
			con = connectionManager.getConnection();

			String statusClause = null;
			String frTypeClause = null;
			String dateClause = null;

			// Status and type values are bound as parameters below
			if (status.equals("0")) {
				statusClause = "";
			} else {
				statusClause = " AND (Status = ?) ";
			}

			if (resType.equals("0")) {
				frTypeClause = "";
			} else {
				frTypeClause = " AND (FR_Type = ?)";
			}

			// Dates are passed to the query as MM/dd/yyyy HH:mm:ss strings. For example, a start
			// of 3 Feb 14:05:00 is written as 02/03/<year> 14:05:00.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss");
			String dateBegin = null;
			String dateEnd = null;

			// When startDate is null, the BETWEEN pieces are skipped and no date range is used.
			if (startDate == null) {
				dateClause = "";
			} else {
				dateBegin = dateFormat.format(startDate);
				dateEnd = dateFormat.format(endDate);
			}

			if (accessMode == -1) {
				dateClause = "";
			}

			if (accessMode == 1) {
				if (startDate != null) {
					dateClause = " AND (Access_Date BETWEEN '" + dateBegin
							+ "'";
				}

				if (startDate != null && endDate != null) {
					dateClause = dateClause + " AND '" + dateEnd + "')";
				}

				// With no start date, accessMode 1 falls back to Access_Count > 0 and accessMode
				// 0 falls back to Access_Count = 0.
				if (startDate == null) {
					dateClause = dateClause + " AND Access_Count > 0 ";
				}
			}

			if (accessMode == 0) {
				if (startDate != null) {
					dateClause = "AND (NOT (Access_Date BETWEEN '" + dateBegin
							+ "'";
				}
				if (startDate != null && endDate != null) {
					dateClause = dateClause + " AND '" + dateEnd + "'))";
				}
				if (startDate == null) {
					dateClause = dateClause + " AND Access_Count = 0 ";
				}
			}

			if (status.equals("D")) {
				parsedStatement = "SELECT count(*) FROM Doc_Deleted_Resources WHERE Domain_ID = ? "
						+ frTypeClause + dateClause;
			} else {
				parsedStatement = "SELECT count(*) FROM Doc_Resources WHERE Domain_ID = ? "
						+ statusClause + frTypeClause + dateClause;
			}
			cstmt = con.prepareCall(parsedStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			int bindPosition = 1;
			cstmt.setString(bindPosition++, domainId);
			// Parameters must be bound in the order their clauses appear: domain first, then
			// status, then type. Status is never bound for "D" (deleted table) or "0" (any).
			if (!status.equals("D") && !status.equals("0")) {
				cstmt.setString(bindPosition++, status);
			}
			if (!resType.equals("0")) {
				cstmt.setString(bindPosition++, resType);
			}

			rs = cstmt.executeQuery();
			if (rs.next()) {
				resCount = rs.getInt(1);
			}
		} catch (Exception er) {
			System.out.println("Error: " + er.getMessage());
		} finally {
			if (cstmt != null)
				cstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;

		}
		return resCount;
	}

	/**
	 * get the parent Id of the resource.
	 * 
	 * @param domainId
	 *            The domain Id of the resource. <i>null</i> value is not
	 *            accepted.
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * 
	 * @return resourceId's parent Id, otherwise return 0;
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static int getParentIdByDomain(String domainId, int resourceId)
			throws Exception {
		int parentId = 0;
		Connection con = null;
		ResultSet rs = null;
		CallableStatement cstmt = null;
		DbConnectionManager connectionManager = DbConnectionManager
				.getDefaultInstance();
		String parsedStatement = null;
		try {
			con = connectionManager.getConnection();

			parsedStatement = "SELECT Parent_FR_ID "
					+ "FROM Doc_Resources WHERE Domain_ID = ? "
					+ "AND Doc_Resource_ID = ? ";

			cstmt = con.prepareCall(parsedStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			cstmt.setString(1, domainId);
			cstmt.setInt(2, resourceId);

			rs = cstmt.executeQuery();
			if (rs.next()) {
				parentId = rs.getInt(1);
			}
		}

		catch (Exception er) {
			System.out.println("Error: " + er.getMessage());
		} finally {
			if (cstmt != null)
				cstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;
		}
		return parentId;
	}

	/**
	 * get the parent Id of the resource which you can access.
	 * 
	 * @param session
	 *            The user session information.
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * 
	 * @return resourceId's parent Id which you can access. 0 means no.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static int getAccessibleParentId(UserSession session,
			int resourceId) throws Exception {
		String userId = session.userId;
		String domainId = session.getDomainId();
		String userType = session.getUserType();

		int parentId = getParentFolderId(domainId, resourceId);

		// Users whose type is not "A" get 0 instead of the parent when they lack read access to
		// it.
		if (!userType.equals("A")) {
			if (!(DocAcl.checkAclUncached(parentId, userId, domainId, "R"))) {
				parentId = 0;
			}
		}
		return parentId;
	}

	/**
	 * get the parent Id of the resource.
	 * 
	 * @param domainId
	 *            The domain Id of the resource. <i>null</i> value is not
	 *            accepted.
	 * @param resourceId
	 *            The resource Id which will be checked.
	 * 
	 * @return resourceId's parent Id, otherwise return 0;
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	private static int getParentFolderId(String domainId, int resourceId)
			throws Exception {
		int parentId = 0;
		Connection con = null;
		ResultSet rs = null;
		CallableStatement cstmt = null;
		DbConnectionManager connectionManager = DbConnectionManager
				.getDefaultInstance();
		String parsedStatement = null;
		try {
			con = connectionManager.getConnection();

			parsedStatement = "SELECT Parent_FR_ID "
					+ "FROM Doc_Resources WHERE Domain_ID = ? "
					+ "AND Doc_Resource_ID = ? ";

			cstmt = con.prepareCall(parsedStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			cstmt.setString(1, domainId);
			cstmt.setInt(2, resourceId);

			rs = cstmt.executeQuery();
			if (rs.next()) {
				parentId = rs.getInt(1);
			}
		}

		catch (Exception er) {
			System.out.println("Error: " + er.getMessage());
		} finally {
			if (cstmt != null)
				cstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;
		}
		return parentId;
	}

	/**
	 * Gets the physical path of a current or archived resource.
	 * 
	 * @param fileId
	 *            The file Id of the resource.
	 * @param domainId
	 *            The domain Id of the resource. <i>null</i> value is not
	 *            accepted.
	 * @return The physical path which we want to find, otherwise return null.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static String getPhysicalPath(int fileId, String domainId)
			throws Exception {
		String physicalPath = null;
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		DbConnectionManager connectionManager = DbConnectionManager
				.getDefaultInstance();
		String parsedStatement = null;
		String Database = AppConfig.getInstance().getValue("DATABASE");

		try {
			con = connectionManager.getConnection();
			if (Database != null && Database.equalsIgnoreCase("ORACLE")) {
				// The outer join keeps resources that have no storage location, and for those the
				// path comes back null. Oracle writes this as (+) and the other database as *=.
				parsedStatement = "SELECT l.Physical_Path "
						+ "FROM Doc_Resources d,"
						+ "\tDoc_Storage_Locations l "
						+ "WHERE Domain_ID = ? "
						+ "AND Doc_Resource_ID = ? "
						+ "AND Status IN ('C','A') "
						+ "AND d.FSL_ID = l.FSL_ID (+)";

			} else {
				parsedStatement = "SELECT l.Physical_Path "
						+ "FROM Doc_Resources d,"
						+ "\tDoc_Storage_Locations l "
						+ "WHERE Domain_ID = ? "
						+ "AND Doc_Resource_ID = ? "
						+ "AND Status IN ('C','A') "
						+ "AND d.FSL_ID *= l.FSL_ID";
			}
			pstmt = con.prepareCall(parsedStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			pstmt.setString(1, domainId);
			pstmt.setInt(2, fileId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				physicalPath = rs.getString(1);
			}
		}

		catch (Exception er) {
			System.out.println("Error: " + er.getMessage());
		} finally {
			if (pstmt != null)
				pstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;
		}
		return physicalPath;
	}

	/**
	 * Gets the physical path of a resource regardless of its status.
	 * 
	 * @param fileId
	 *            The file Id of the resource.
	 * @param domainId
	 *            The domain Id of the resource. <i>null</i> value is not
	 *            accepted.
	 * @return The physical path which we want to find, otherwise return null.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static String getPhysicalPathAny(int fileId, String domainId)
			throws Exception {
		String physicalPath = null;
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		DbConnectionManager connectionManager = DbConnectionManager
				.getDefaultInstance();
		String parsedStatement = null;
		String Database = AppConfig.getInstance().getValue("DATABASE");

		try {
			con = connectionManager.getConnection();
			if (Database != null && Database.equalsIgnoreCase("ORACLE")) {
				parsedStatement = "SELECT l.Physical_Path "
						+ "FROM Doc_Resources d,"
						+ "\tDoc_Storage_Locations l "
						+ "WHERE Domain_ID = ? "
						+ "AND Doc_Resource_ID = ? "
						+ "AND d.FSL_ID = l.FSL_ID (+)";

			} else {
				parsedStatement = "SELECT l.Physical_Path "
						+ "FROM Doc_Resources d,"
						+ "\tDoc_Storage_Locations l "
						+ "WHERE Domain_ID = ? "
						+ "AND Doc_Resource_ID = ? "
						+ "AND d.FSL_ID *= l.FSL_ID";
			}
			pstmt = con.prepareCall(parsedStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			pstmt.setString(1, domainId);
			pstmt.setInt(2, fileId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				physicalPath = rs.getString(1);
			}
		}

		catch (Exception er) {
			System.out.println("Error: " + er.getMessage());
		} finally {
			if (pstmt != null)
				pstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;

		}
		return physicalPath;
	}

	/**
	 * Gets the record of an active resource.
	 * 
	 * @param domainId
	 *            The domain Id of the resource. <i>null</i> value is not
	 *            accepted.
	 * @param fileId
	 *            The file Id of the resource.
	 * @return The record of the resource which we want to find, otherwise
	 *         return null.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static FileRecord getResourceInfo(String domainId, int fileId)
			throws Exception {
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		DbConnectionManager connectionManager = DbConnectionManager
				.getDefaultInstance();
		String parsedStatement = null;
		FileRecord fdata = null;
		int nResID = 0;
		String sResName = null;
		int nParentFolder = 0;
		String sResType = null;
		String sLogicalPath = null;
		String sUserLogin = null;
		Timestamp tAccessDate = null;
		int nAccessCount = 0;
		String sCreateName = null;
		Timestamp tResCreateDate = null;
		long lFileSize = 0;
		try {
			con = connectionManager.getConnection();

			parsedStatement = "SELECT * "
					+ "FROM Doc_Resources WHERE Domain_ID = ? "
					+ "AND Doc_Resource_ID = ? " + "AND Status = 'C' ";

			pstmt = con.prepareCall(parsedStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			pstmt.setString(1, domainId);
			pstmt.setInt(2, fileId);

			rs = pstmt.executeQuery();
			while (rs.next()) {
				nResID = rs.getInt("Doc_Resource_ID");
				sResName = rs.getString("FR_Name");
				nParentFolder = rs.getInt("Parent_FR_ID");
				sResType = rs.getString("FR_Type");
				tAccessDate = rs.getTimestamp("Access_Date");
				nAccessCount = rs.getInt("Access_Count");

				sCreateName = rs.getString("Create_User_ID");

				tResCreateDate = rs.getTimestamp("Create_Date");

				fdata = new FileRecord(nResID, sResName, nParentFolder,
						sResType, tResCreateDate, lFileSize, "");

				String strOcrEnabled = null;
				strOcrEnabled = rs.getString("Ocr_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					fdata.setLocked(false);
				else
					fdata.setLocked(true);

				strOcrEnabled = rs.getString("PDF_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("W"))
					fdata.setHidden(false);
				else
					fdata.setHidden(true);

				strOcrEnabled = rs.getString("Index_Enabled");
				if (strOcrEnabled != null && strOcrEnabled.equals("1"))
					fdata.setDeleted(false);
				else
					fdata.setDeleted(true);

				fdata.setComment(rs.getString("Notes"));
				DocSubmission lockInfo = getDocumentLockInfo(nResID);
				fdata.setLockInfo(lockInfo);
				fdata.setChecksum(rs.getString("Doc_Resource_ID"));
				fdata.setFolder(sLogicalPath);
				fdata.setRank(nAccessCount);
				fdata.setModified(tAccessDate);
				fdata.setOwner(sUserLogin);
				fdata.setThumbnail(sCreateName);
			}
		}

		catch (Exception er) {
			System.out.println("Error: " + er.getMessage());
		} finally {
			if (pstmt != null)
				pstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;
		}
		return fdata;
	}

	/**
	 * Gets the file data of a resource together with its version data.
	 * 
	 * @param fileId
	 *            The file Id of the resource.
	 * @param domainId
	 *            The domain Id of the resource. <i>null</i> value is not
	 *            accepted.
	 * @return File Data of the resource.
	 * @exception Exception
	 *                Thrown for all other errors.
	 */
	public static FileData getFileDataById(int fileId, String domainId)
			throws Exception {
		// This loads the resource through getFileInfo and then adds its version data.
		return DocVersionDao.loadVersionInfo(getFileInfo(fileId, domainId));
	}

	/**
	 * Loads the data of the resource whose Id is passed from the database. For
	 * resource Id 0 a root entry is prepared first.
	 * 
	 * @param resourceId
	 *            The resource Id of the file/folder you want to load
	 * @param domainId
	 *            Domain of the resource you are requesting
	 * 
	 * @return A file data containing information from the storage location and
	 *         resource table
	 * @exception Exception
	 *                thrown if there were problems in loading file resource.
	 */
	public static FileData loadFileData(int resourceId, String domainId)
			throws Exception {

		Connection con = null;

		List pageList = new LinkedList();

		CallableStatement cstmt = null;

		ResultSet rs = null;

		FileData fileData = null;

		int nResourceId = 0;

		String sFileName = null;

		int nParentResourceId = 0;

		String sResType = null;
		int nContentType = 0;
		Timestamp tLastUpdate = null;
		int nResStatus = 0;

		String sUserCode = null;
		Timestamp tCreateDate = null;

		String Database = AppConfig.getInstance().getValue("DATABASE");

		// For resource 0 a root entry with the domain-level path is prepared first. It is returned
		// only if the procedure yields no row, and a row that does come back replaces it.
		if (resourceId == 0) {
			fileData = new FileData(0);
			fileData.externalRef = WebFormHelper.escapedBackslashPair;
		}

		try {
			connectionManager = DbConnectionManager.getInstance(AppConfig
					.getInstance());
			con = connectionManager.getConnection();

			if (Database != null && Database.equalsIgnoreCase("ORACLE")) {
				cstmt = con.prepareCall("{call usp_s_doc_get_resource_data(?,?,?)}");
				int bindPosition = 1;
				cstmt.setInt(bindPosition++, resourceId);
				cstmt.setString(bindPosition++, domainId);

				cstmt.registerOutParameter(bindPosition,
						oracle.jdbc.OracleTypes.CURSOR);
				cstmt.execute();
				rs = ((OracleCallableStatement) cstmt).getCursor(bindPosition);
			} else {
				cstmt = con.prepareCall("{call usp_s_doc_get_resource_data(?,?)}");
				int bindPosition = 1;
				cstmt.setInt(bindPosition++, resourceId);
				cstmt.setString(bindPosition++, domainId);
				rs = cstmt.executeQuery();
			}

			// Each row builds a new FileData object, so when several rows come back, the last one
			// wins.
			while (rs.next()) {

				nResourceId = rs.getInt("Doc_Resource_ID");

				sFileName = rs.getString("FR_Name");
				nParentResourceId = rs.getInt("Parent_FR_ID");
				sResType = rs.getString("FR_Type");
				tLastUpdate = rs.getTimestamp("Access_Date");
				nResStatus = rs.getInt("Access_Count");
				sUserCode = rs.getString("User_Type");
				nContentType = 0;
				if (sResType.equals("D")) {
					nContentType = 105;
				} else if (sResType.equals("M")) {
					nContentType = 136;
				} else if (sResType.equals("U")) {
					nContentType = 140;
				} else {
					nContentType = 106;
				}
				tCreateDate = rs.getTimestamp("Create_Date");

				fileData = new FileData(nResourceId);

				fileData.fileResourceId = rs.getInt("Doc_Resource_ID");
				fileData.name = rs.getString("FR_Name");
				fileData.comment = rs.getString("FR_Desc");
				fileData.accessType = rs.getString("FR_Type");
				fileData.docStatus = rs.getInt("FR_Status");
				fileData.revision = rs.getInt("Parent_FR_ID");
				fileData.classCode = rs.getString("Status");
				fileData.subject = rs.getString("Create_User_ID");
				fileData.externalRef = rs.getString("Logical_Path");
				fileData.note = rs.getString("Title");
				fileData.fileId = rs.getString("File_ID");
				fileData.sizeBytes = rs.getInt("File_Size");
				fileData.createdTime = rs.getTimestamp("Create_Date");
				fileData.mimeType = rs.getString("User_Login");
				fileData.setDisplayName(rs.getString("Physical_Path"));
				fileData.setReference(rs.getString("Notes"));
				fileData.setFlagged(rs.getBoolean("is_Encrypt"));

				fileData.description = domainId;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (cstmt != null) {
				cstmt.close();
			}
			if (con != null) {
				connectionManager.releaseConnection(con);
			}
			con = null;
		}
		return fileData;
	}

	/**
	 * Returns the earliest resource creation date
	 * 
	 * @param domainId
	 *            The domain to search for resources from
	 * @exception Exception
	 *                Thrown on error
	 * @return The earliest date that a resource was created in this domain
	 */
	public static Timestamp getEarliestCreateDate(String domainId)
			throws Exception {
		Timestamp date = null;
		Connection con = null;
		ResultSet rs = null;
		CallableStatement cstmt = null;
		DbConnectionManager connectionManager = DbConnectionManager
				.getDefaultInstance();
		String parsedStatement = null;
		try {
			con = connectionManager.getConnection();

			parsedStatement = "SELECT MIN(Create_Date) as 'StartDate' FROM Doc_Resources WHERE Domain_ID=?";

			cstmt = con.prepareCall(parsedStatement,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			cstmt.setString(1, domainId);

			rs = cstmt.executeQuery();
			if (rs.next()) {
				date = rs.getTimestamp("StartDate");
			}
		} catch (Exception er) {
			System.out.println("Error: " + er.getMessage());
		} finally {
			if (cstmt != null)
				cstmt.close();
			if (con != null)
				connectionManager.releaseConnection(con);
			con = null;
		}
		return date;
	}

	/**
	 * Gets a list of items in the folder that match the page number and page
	 * size for the user described by the user session.
	 * 
	 * @param session
	 *            The user session describing which user to list for
	 * @param parentId
	 *            The resource Id of the folder to list resources for
	 * @param resType
	 *            The resource type
	 * @param page
	 *            The page of resources to return
	 * @param pageSize
	 *            The maximum number of resource to return
	 * 
	 * @exception Exception
	 *                Thrown on error
	 * @return A Hashtable with the resources for the requested page and the
	 *         total number of pages
	 */
	public Hashtable getFolderListingForUser(UserSession session,
			final int parentId, String resType, final int page,
			final int pageSize) throws Exception {
		return DocumentMgr.getInstance().listTree(session,
				parentId, resType, page, pageSize);
	}

	/**
	 * Gets a list of items in the folder that match the page number and page
	 * size.
	 * 
	 * @param parentId
	 *            The resource Id of the folder to list resources for
	 * @param userId
	 *            The user whose resources need listing
	 * @param resType
	 *            The resource type
	 * @param page
	 *            The current page number
	 * @param pageSize
	 *            The maximum number of resources on the page
	 * 
	 * @exception Exception
	 *                Thrown on error
	 * @return A Hashtable with the resources for the requested page and the
	 *         total number of pages
	 */
	public static Hashtable getFolderListingForDomain(final int parentId,
			String userId, String resType, final int page, final int pageSize)
			throws Exception {
		return DocumentMgr.getInstance().listTreeByUser(parentId,
				userId, resType, page, pageSize);
	}

	/**
	 * Gets a resource's or folder's path in the database
	 * 
	 * @param parentId
	 *            The resource Id to get the path for
	 * @param userId
	 *            The current user's ID
	 * @param userType
	 *            The current user's type
	 * 
	 * @exception Exception
	 *                Thrown on error
	 * @return The complete path to the resource
	 */
	public static List getFolderPathList(final int parentId, String userId,
			String userType) throws Exception {
		return DocumentMgr.getInstance().listByType(parentId, userId, userType);
	}

	/**
	 * Gets a resource's logical path (name path)
	 * 
	 * @param parentId
	 *            The resource Id to get the logical path for
	 * @param domainId
	 *            The current user's domain
	 * 
	 * @exception Exception
	 *                Thrown on error
	 * @return The complete logical path to the resource
	 */
	public static String getLogicalPath(final int parentId, String domainId)
			throws Exception {
		return DocInquiryDao.getLogicalPath(parentId, domainId);
	}

	public List getResourceList(UserSession session, final int parentId)
			throws Exception {
		DocumentMgr dataMgr = DocumentMgr.getInstance();
		return dataMgr.listFlags(session, parentId);
	}

	/**
	 * Gets the document class of a resource
	 * 
	 * @param domainId
	 *            The domain to get the record from
	 * @param docResourceId
	 *            The resource Id to retrieve information for
	 * 
	 * @exception Exception
	 *                Thrown on error
	 * @return The document class
	 */
	public DocumentClass getDocumentClass(String domainId, int docResourceId)
			throws Exception {
		return DataDocType.getDocTypeByDomainAndId(domainId, docResourceId);
	}

	/**
	 * Gets the order numbers of the required attributes of a document class
	 * 
	 * @param classId
	 *            The document class to get the required order numbers for
	 * @exception Exception
	 *                Thrown on error
	 * @return A list of order numbers in an array
	 */
	public static int[] getRequiredOrderNums(int classId) throws Exception {
		return DataDocType.getRequiredOrderNums(classId);
	}

	/**
	 * Gets the title of the resource
	 * 
	 * @param resourceId
	 *            The resource whose title needs to be found
	 * 
	 * @exception Exception
	 *                Thrown on error
	 * @return The resource title
	 */
	public String getTitleOfResource(int resourceId) throws Exception {
		String title = "";
		List l = DataDocType.getOptionValueList(resourceId);
		if (l != null) {
			// Only the first title is used. A null list gives an empty string.
			OptionValue ov = (OptionValue) l.get(0);
			title = ov.getValue();
		}
		return title;
	}

	/**
	 * Gets the file data of a resource
	 * 
	 * @param fileId
	 *            The resource Id to get properties for
	 * @param domainId
	 *            The domain to get information from
	 * @exception Exception
	 *                Thrown on error
	 * @return The resource properties
	 */
	public static FileData getFileInfo(int fileId, String domainId)
			throws Exception {
		return DocumentMgr.getInstance().loadResourceFromPool(fileId, domainId);
	}

	/**
	 * Sets the ACL entries for the resource
	 * 
	 * @param resId
	 *            The resource you are setting ACLs on
	 * @param domainId
	 *            Not used
	 * @param aclName
	 *            The ACL entries you wish to set
	 * @param userId
	 *            The userId of the user setting the ACL entries
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void applyAclEntries(final int resId, String domainId,
			String[] aclName, String userId) throws Exception {
		if (aclName != null) {
			for (int i = 0; i < aclName.length; i++) {
				boolean bAutoApply = false;
				String[] strPieces = aclName[i].split(":");
				// Auto-apply is set only when the ACL id text equals the acting user id.
				if (userId != null && userId.equals(strPieces[0]))
					bAutoApply = true;
				int permissionVal = 1;
				// Each entry is "id", "id:type" or "id:perm:type". For example, "12:0:R" applies
				// type R to ACL 12. The first piece must parse as an int or the call throws.
				if (strPieces.length == 3 && strPieces[1].equals("0"))
					permissionVal = 0;
				if (strPieces.length > 2) {
					setAclEntry(resId, Integer.parseInt(strPieces[0]),
							strPieces[2], bAutoApply);
				} else if (strPieces.length > 1) {
					setAclEntry(resId, Integer.parseInt(strPieces[0]),
							strPieces[1], bAutoApply);
				} else {
					setAclEntry(resId, Integer.parseInt(strPieces[0]), null,
							bAutoApply);
				}
			}
		}
	}

	/**
	 * Creates an ACL for the resource with the given information
	 * 
	 * @param resId
	 *            The resource Id to get properties for
	 * @param aclId
	 *            The ACL Id to assign to the resource
	 * @param aclType
	 *            The ACL type to assign to the resource
	 * @param autoApply
	 *            True if you are auto applying the ACL, false otherwise
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void setAclEntry(int resId, int aclId, String aclType,
			boolean autoApply) throws Exception {
		DataDocType.addDocResType(resId, aclId, aclType, autoApply);
	}

	/**
	 * Creates a file in the database based on information from the upload
	 * 
	 * @param session
	 *            The user session to use for creating the file
	 * @param uploadData
	 *            The upload properties for creating a file
	 * @param resType
	 *            The type of resource to create
	 * @exception Exception
	 *                Thrown on error
	 * @return The resource properties for the uploaded file
	 */
	public static FileData createFileFromUpload(UserSession session,
			DocumentDetails uploadData, String resType) throws Exception {

		return buildUploadedFileData(session, uploadData, resType);
	}

	/**
	 * Creates a file in the database based on information from the upload
	 * 
	 * @param session
	 *            The user session to use for creating the file
	 * @param uploadData
	 *            The upload properties for creating a file
	 * @exception Exception
	 *                Thrown on error
	 * @return The resource properties for the uploaded file
	 */
	public static FileData createFileFromUploadDefault(UserSession session,
			DocumentDetails uploadData) throws Exception {

		return buildUploadedFileData(session, uploadData, "F");
	}

	/**
	 * Creates a file in the database based on information from the upload
	 * 
	 * @param session
	 *            The user session to use for creating the file
	 * @param uploadData
	 *            The upload properties for creating a file
	 * @param resType
	 *            The type of resource to create
	 * @exception Exception
	 *                Thrown on error
	 * @return The resource properties for the uploaded file
	 */
	private static FileData buildUploadedFileData(UserSession session,
			DocumentDetails uploadData, String resType) throws Exception {
		FileData parent = uploadData.getTemplate();

		DocumentProperties props = uploadData.getWorkflow();

		uploadData.getPath();

		String uploadStatus = uploadData.getType();
		String transferStatus = uploadData.getOwner();
		String fileName = uploadData.getLabel();
		FileData fileData = new FileData(0);

		fileData.setRevision(session.getSecondaryParentId());
		fileData.setFileName(fileName);
		fileData.setAccessType(resType);
		fileData.setLanguage(session.getRowLanguage());
		fileData.setSubject(session.getUserLogin());
		fileData.setOwnerName(session.getUserLogin());

		fileData.setExpired(uploadData.active);
		// The scan counts as passed only if both statuses are "ok", ignoring case and surrounding
		// spaces. A null status leaves the flag unset.
		if (uploadStatus != null && uploadStatus.trim().equalsIgnoreCase("ok")
				&& transferStatus != null
				&& transferStatus.trim().equalsIgnoreCase("ok")) {
			fileData.setHidden(true);
		}
		fileData.setArchivedTime(new Timestamp(props.getExpiration().getTime()));
		fileData.setReference(uploadData.getComment());
		fileData.setNote(uploadData.getKey());
		fileData.setCreatedTime(new Timestamp(props.getExpiration().getTime()));
		if ("on".equals(uploadData.getSummary())) {
			fileData.setFlagged(true);
		}

		String[] versionInfo = null;
		if (!uploadData.isEnabled()) {
			versionInfo = getFileVersionInfo(session.getSecondaryParentId(),
					java.net.URLDecoder.decode(uploadData.getLabel(), "UTF-8"), uploadData.getRevision(),
					session.getDomainId());
		} else {
			versionInfo = getUploadVersionInfo(uploadData);
		}
		fileData.setVersion(asi.edms.data.DocUtil.parseIntSafe(versionInfo[0]));
		fileData.setPath(versionInfo[1]);
		// The revision defaults to 1 when the third entry is empty or not a number, for example
		// when getFileVersionInfo found no revision.
		int PDS_VerNumMax = 1;
		try {
			PDS_VerNumMax = Integer.parseInt(versionInfo[2]);
		} catch (Exception e) {
		}
		fileData.setCopyCount(PDS_VerNumMax);

		fileData.setModifiedTime(new Timestamp(props.getExpiration().getTime()));
		uploadData.getStatus();
		fileData.setComment(uploadData.getStatus());
		String newFileName = null;
		try {
			newFileName = generateFileId(uploadData.getRecords(),
					session.domainName, session.getSecondaryParentId(), fileName);
		} catch (ApiException ae) {
			System.out.println(ae.getMessage());
			Logger.getInstance().error("EdmsFileManager:createFileData:", ae);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			Logger.getInstance().error("EdmsFileManager:createFileData:", e);
		}
		fileData.fileId = newFileName;
		DocumentMgr dataMgr = DocumentMgr.getInstance();

		if (dataMgr != null) {
			try {
				fileData = dataMgr.storeResource(session, fileData);
				StorageLocation storageLocation = new StorageLocation(0);
				String resId = "";
				String tmp_res_ext = DocUtils.getExtension(fileName);
				// The stored file name is the storage key plus the original extension. For
				// example, key 57 and "report.pdf" give "57.pdf", and a name without an extension
				// gives "57".
				if (tmp_res_ext == null || tmp_res_ext.trim().length() == 0) {
					resId = String.valueOf(fileData.getResourceId());
				} else {
					resId = new StringBuffer()
							.append(fileData.getResourceId()).append(".")
							.append(tmp_res_ext).toString();
				}
				// For encrypted uploads ".enc" is appended, for example "57.pdf.enc". The folder
				// listing query derives is_Encrypt from this suffix.
				if (fileData.isFlagged())
					resId += ".enc";
				String newName = new StringBuffer()
						.append(FileManager.getDateDirectory())
						.append(File.separator).append(resId).toString();
				storageLocation.setPhysicalPath(newName);

				storageLocation.setCreatedDate(new java.sql.Date(props.getExpiration().getTime()));
				storageLocation.setModifiedDate(new java.sql.Date(props.getExpiration().getTime()));
				storageLocation.setLanguage(session.getRowLanguage());
				storageLocation.setSize(uploadData.size);
				storageLocation.setCreateUserId(session.getUserLogin());
				storageLocation.setLastUserId(session.getUserLogin());
				storageLocation.setNotes(uploadData.getComment());
				storageLocation = dataMgr.prepareFile(session,
						storageLocation);

				fileData.setSequence(storageLocation.getId());
				fileData.save(session);
				fileData.setStorageLocation(storageLocation);
				// Access on the parent is recorded only when its status is "A".
				if (parent != null && parent.getClassCode().equals("A")) {
					parent.save(session);
				}
				DocAudit.audit(session, fileData.getResourceId(), 18,
						"Upload Document");
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}

		// This runs whenever fileData is not null.
		if (fileData != null) {
			DataDocType.addDocKeywordList(fileData.getResourceId(),
					uploadData.getRecords());
			insertFileId(fileData.getResourceId(), fileData.fileId,
					session.getDomainId());
		}

		return fileData;

	}

	/**
	 * Generates a file Id for each document type; the last one is returned.
	 */
	public static String generateFileId(List doctypeIds, String domainId,
			int resourceId, String fileName) throws Exception {
		// One file id is generated per document type, but only the last one is kept. A null or
		// empty list gives null.
		String newFileName = null;
		if (doctypeIds != null) {
			for (int i = 0; i < doctypeIds.size(); i++) {
				newFileName = FileManager.extractText(
						((DocumentClass) doctypeIds.get(i)).getClassId(),
						domainId, resourceId, fileName);
			}
		}
		return newFileName;
	}

	public static FileData createFileFromTemplate(FileData templ,
			FileData newTempl, UserSession session) throws Exception {

		DocumentMgr dataMgr = DocumentMgr.getInstance();

		if (dataMgr != null) {
			try {
				String queueId = "";
				String domainId = session.getDomainId();
				int tmpResourceId = templ.getResourceId();
				// The template's file id is copied to the new resource only when it is neither
				// null nor empty.
				queueId = getFileId(domainId, tmpResourceId);
				StorageLocation loc = newTempl.getStorageLocation();
				newTempl = dataMgr.storeResource(session, newTempl);
				if (newTempl != null) {
					String tmp_res_ext = DocUtils.getExtension(newTempl
							.getFileName());
					String resId = "";
					if (tmp_res_ext == null || tmp_res_ext.trim().length() == 0) {
						resId = String.valueOf(newTempl.getResourceId());
					} else {
						resId = new StringBuffer()
								.append(newTempl.getResourceId()).append(".")
								.append(tmp_res_ext).toString();
					}
					String createFileName = new StringBuffer()
							.append(FileManager.getDateDirectory())
							.append(File.separator).append(resId).toString();
					newTempl.setDisplayName(createFileName);
					if (queueId != null && !queueId.equals("")) {
						insertFileId(newTempl.getResourceId(), queueId,
								session.getDomainId());
					}
					loc.setPhysicalPath(createFileName);
					loc = dataMgr.prepareFile(session, loc);
					newTempl.setSequence(loc.getId());
					newTempl.save(session);
					newTempl.setStorageLocation(loc);
					CategoryMgr.getInstance().copyCategory(
							templ.getResourceId(), newTempl.getResourceId());
					List values = EdmsDocumentClassManager.getInstance()
							.getFileDocumentClasses(session.getDomainId(),
									templ.getResourceId());
					if (values != null) {
						DataDocType.addDocKeywordList(newTempl.getResourceId(),
								values);
					}
				}
				if (templ != null && templ.getClassCode().equals("A")) {
					templ.save(session);
				}
				DocAudit.audit(session, newTempl.getResourceId(), 18,
						"Create File From Template");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newTempl;

	}

	/**
	 * Moves review records from one resource to another
	 * 
	 * @param collectionParentId
	 *            The resource whose review records will be moved
	 * @param collectionId
	 *            The resource receiving the records
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void clearSecurityRecords(final int collectionParentId,
			final int collectionId) throws Exception {
		DocReviewDao docReviewDao = new DocReviewDao();
		if (docReviewDao.hasReview(collectionParentId)) {
			docReviewDao.updateReviewResourceId(collectionParentId,
					collectionId);
			docReviewDao.updatePerListResourceId(collectionParentId,
					collectionId);
		}
	}

	/**
	 * Moves monitor notification records from one resource to another
	 * 
	 * @param collectionParentId
	 *            The resource whose notification records will be moved
	 * @param collectionId
	 *            The resource receiving the records
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void clearAuxiliaryRecords(final int collectionParentId,
			final int collectionId) throws Exception {
		// Use the DAO to find and update auxiliary records
		DocMonitorNotifyDao docMonDao = new DocMonitorNotifyDao();
		if (docMonDao.hasNotify(collectionParentId)) {
			docMonDao.updateNotifyResourceId(collectionParentId, collectionId);
			docMonDao.updatePerListResourceId(collectionParentId, collectionId);
		}
	}

	/**
	 * Inserts a file ID record
	 * 
	 * @param resId
	 *            The resource ID to use for file ID insertion
	 * @param fileLocalStorageKey
	 *            The file Id
	 * @param domainId
	 *            The ID of the domain to insert the file ID record in
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void insertFileId(final int resId,
			String fileLocalStorageKey, String domainId) throws Exception {
		Connection con = null;
		CallableStatement cs = null;
		DbConnectionManager connectionManager = DbConnectionManager
				.getDefaultInstance();
		try {
			con = connectionManager.getConnection();
			String parsedStatement = "INSERT INTO Doc_File_ID"
					+ "\tVALUES (?, ?, ?) ";
			cs = con.prepareCall(parsedStatement);
			cs.setInt(1, resId);
			cs.setString(2, fileLocalStorageKey);
			cs.setString(3, domainId);
			cs.executeUpdate();
		} catch (Exception e) {
			Logger.getInstance().error("EdmsFileManager:insertFileId:", e);
		} finally {
			if (cs != null)
				cs.close();
			if (con != null)
				connectionManager.releaseConnection(con);
		}

	}

	/**
	 * Queues a resource for deletion
	 * 
	 * @param domainId
	 *            The ID of the domain containing the resource to delete
	 * @param resourceId
	 *            The resource to delete
	 * @param userId
	 *            The ID of the person deleting the resource
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void deleteResource(String domainId, int resourceId,
			String userId) throws Exception {
		try {
			new asi.edms.data.DocResourceUpdateDao().deleteResource(domainId, resourceId);
			ComponentLoader.logEvent("Delete Resource", userId, domainId,
					resourceId, "edmshost");
		} catch (Exception e) {
			Logger.getInstance().error("EdmsFileManager:delete:", e);
		}
	}

	/**
	 * Get information on versions of a resource
	 * 
	 * @param resourceId
	 *            The ID of the resource to get version information for
	 * 
	 * @return An array containing resource version label and revision
	 */
	public static String[] getVersionDetails(int resourceId) {
		String[] versions = new String[2];
		String version = "";
		try {
			String key = ResourceApi.getSingleName(resourceId);
			if (key != null) {
				ArrayList pos = ResourceApi.getCycleLevels(key);
				if (pos != null) {
					SearchHit sr = (SearchHit) pos.get(0);
					String label = sr.getTitle();
					if (label != null && !label.equals(""))
						version = label;
					versions[0] = version;
					versions[1] = String.valueOf(sr.getRowId());
				}
			} else {
				// With no key the defaults are an empty label and revision "1". If a key is found
				// but listRecords returns null, both entries stay null.
				versions[0] = "";
				versions[1] = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versions;
	}

	/**
	 * Get information on versions of a resource
	 * 
	 * @param documentDetails
	 *            The document properties, which contain version information
	 * 
	 * @return An array containing resource version, version label and revision
	 */
	private static String[] getUploadVersionInfo(
			DocumentDetails documentDetails) throws Exception {
		String strArr[] = new String[3];
		strArr[0] = "" + documentDetails.getVersion();
		strArr[1] = documentDetails.getTitle();
		strArr[2] = "" + documentDetails.getRevision();
		return strArr;

	}

	/**
	 * Finds the version of a file
	 * 
	 * @param parentId
	 *            The ID of the folder holding the file
	 * @param docResName
	 *            The name of the resource that needs version info
	 * @param versionMode
	 *            "R" for the current version, "C" for the next version, "S"
	 *            for none
	 * @param domainId
	 *            The ID of the domain to search in
	 * 
	 * @return The version, the version label and the revision of the file
	 * 
	 * @exception Exception
	 *                Thrown on error
	 */
	public static String[] getFileVersionInfo(final int parentId,
			String docResName, String versionMode, String domainId)
			throws Exception {
		String pdsVerNum = null;
		String versionLabel = "";
		String revision = "";
		String[] strArr = new String[2];
		String[] strCurVerInfo = new String[3];
		boolean bResource = false;
		try {
			DocumentVersion ver = DocVersionDao.getMaxVersion(parentId,
					docResName, domainId);
			String maxVersion;
			if (ver != null) {
				// A version state of 0, or no version at all, takes the label and revision from
				// getVersionDetails, called with the parent id.
				if (ver.getSequenceNumber() == 0) {
					maxVersion = null;
					bResource = true;
				} else {
					maxVersion = ver.getTitle();
					if (ver.getChecksum() != null) {
						versionLabel = ver.getChecksum();
					}
					if (ver.getRevision() != 0) {
						revision = String.valueOf(ver.getRevision());
					}
				}
			} else {
				maxVersion = null;
				bResource = true;
			}
			// "R" keeps the current version, "C" asks for the next one and "S" gives none. Any
			// other mode also leaves the version empty.
			if (versionMode.equals("R")) {
				pdsVerNum = maxVersion;
			}
			if (versionMode.equals("C")) {
				pdsVerNum = DocVersionDao.getNextVersionNumber(maxVersion);
			}
			if (versionMode.equals("S")) {
				pdsVerNum = null;
			}
		} catch (Exception e) {
			Logger.getInstance().error("EdmsFileManager:getVersion:", e);
		}
		if (bResource == true) {
			String[] details = getVersionDetails(parentId);
			versionLabel = details[0];
			revision = details[1];
		}
		if (pdsVerNum == null)
			pdsVerNum = "";
		strCurVerInfo[0] = pdsVerNum;
		strCurVerInfo[1] = versionLabel;
		strCurVerInfo[2] = revision;
		return strCurVerInfo;
	}

	/**
	 * Get a list of folders under a given resource
	 * 
	 * @param parentId
	 *            The ID of the resource whose children are needed
	 * @param userId
	 *            The user requesting the children
	 * 
	 * @return A list of resource properties for the folders in the given
	 *         resource
	 * 
	 * @exception Exception
	 *                Thrown on error
	 */
	public static List getFolderChildren(final int parentId, String userId)
			throws Exception {
		return DocumentMgr.getInstance().listByName(parentId, userId);
	}

	/**
	 * Performs the needed processing for a file that has recently been
	 * uploaded. The resource record and a storage location are created and
	 * linked together.
	 * 
	 * @param session
	 *            Not used
	 * @param filedata
	 *            The file to store
	 * @param path
	 *            The suffix of the stored file name
	 * @param fileSize
	 *            The size of the file in bytes
	 * 
	 * @exception Exception
	 *                Thrown on error
	 * @return The resource properties of the file
	 */
	public static FileData finalizeFileUpload(UserSession session,
			FileData filedata, String path, long fileSize) throws Exception {
		/* Validate file data. */
		try {
			validateFileData(filedata);
		} catch (Exception exp) {
			throw new Exception("FileData is not valid. " + exp.toString());
		}
		/* Assign additional required fields. */
		try {
			prepareFileData(filedata);
		} catch (Exception exp) {
			throw new Exception("Failed to prepare FileData. " + exp.toString());
		}
		/* Create new Doc_Resources record and set File Resource ID. */
		DocResourceUpdateDao.insertFileResource(filedata);

		/*
		 * Create new Doc_Storage_Locations record and update File Storage
		 * Location ID.
		 */

		StorageLocation storLoc = new StorageLocation(0);
		// The resource id is assigned by insertFileResource, so the path can only be built after
		// the insert. For example, id 77 with the suffix ".doc" gives "<storage root>/77.doc".
		String newPath = FileManager.getDateDirectory() + File.separator
				+ filedata.getResourceId() + path;

		storLoc.setPhysicalPath(newPath);
		storLoc.setLanguage(filedata.getLanguage());
		storLoc.setSize(fileSize);
		StorageLocationDao.insertStorageLocation(storLoc);
		filedata.setSequence(storLoc.getId());
		// The storage location is inserted first so that its id exists before the resource row is
		// updated to point at it.
		DocResourceUpdateDao.updateStorageLocationId(filedata);
		filedata.setStorageLocation(storLoc);
		return filedata;
	}

	/**
	 * Prepares the resource for upload by assigning default values
	 * 
	 * @param fileData
	 *            The resource to prepare for upload
	 * 
	 * @exception Exception
	 *                Thrown on error
	 */
	private static void prepareFileData(FileData fileData) throws Exception {

		if (fileData == null) {
			throw new Exception("File Data is null.");
		}
		DocumentVersion ver = DocVersionDao.getMaxVersion(
				fileData.getRevision(), fileData.getFileName(),
				fileData.getDescription());
		// "0" is used when no earlier version exists. An existing version whose state is not 0 is
		// advanced to the next number. State 0 reuses the version as it is.
		String version = "0";
		if (ver != null) {
			version = ver.getTitle();
			if (ver.getSequenceNumber() != 0) {
				version = DocVersionDao.getNextVersionNumber(version);
			}
		}
		fileData.setVersion(Integer.parseInt(version));
		if (fileData.getAccessType() == null) {
			fileData.setAccessType("F");
		}
		if (fileData.getLanguage() == null) {
			fileData.setLanguage("EN");
		}

		if (fileData.getClassCode() == null) {
			fileData.setClassCode("C");
		}
		fileData.setSubject(fileData.getOwner());
		fileData.setFolder(fileData.getOwner());

	}

	/**
	 * Gets the physical path of a stored resource
	 * 
	 * @param resourceId
	 *            The resource Id to find the physical path for
	 * @param domainId
	 *            The domain containing the resource
	 * @exception Exception
	 *                Thrown on error
	 * @return The physical path of the indicated resource
	 */
	public static String getStoredFilePath(int resourceId, String domainId)
			throws Exception {
		return StorageLocationDao.getPhysicalPath(resourceId, domainId);
	}

	/**
	 * Gets the physical path of an archived file
	 * 
	 * @param resourceId
	 *            The resource ID of the file you need the physical path for
	 * @param domainId
	 *            The ID of the domain the resource is located in
	 * @param source
	 *            The archive file source
	 * @exception Exception
	 *                Thrown on error
	 * @return The physical path of the requested file
	 */
	public static String getStoredFilePathByIndex(int resourceId,
			String domainId, int source) throws Exception {
		return StorageLocationDao.getArchivedPhysicalPath(resourceId,
				domainId, source);
	}

	/**
	 * Gets the key of a resource
	 * 
	 * @param resourceId
	 *            The resource to get the key for
	 * @param domainId
	 *            Not used
	 * @exception Exception
	 *                Thrown on error
	 * @return The resource key
	 */
	public static String getResourceKey(int resourceId, String domainId)
			throws Exception {
		return DocResourceQueryDao.getResourceName(resourceId);
	}

	/**
	 * Gets the file Id of a resource
	 * 
	 * @param domainId
	 *            The ID of the domain the resource is located in
	 * @param resourceId
	 *            The resource to get the file Id for
	 * @exception Exception
	 *                Thrown on error
	 * @return The file Id
	 */
	public static String getFileId(String domainId, int resourceId)
			throws Exception {
		return DocFileLookup.getFileId(domainId, resourceId);
	}

	/**
	 * Shares a resource in a specific domain
	 * 
	 * @param userId
	 *            The ID of the user sharing the file
	 * @param domainId
	 *            The domain to share the file to
	 * @param parentId
	 *            The parent ID to associate with the new shared resource
	 * @param resourceId
	 *            The resource ID to share
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void shareResourceByDomain(String userId, String domainId,
			final int parentId, int resourceId) throws Exception {
		UserSession session = new UserSession();
		session.setUserId(userId);
		session.setDomainId(domainId);
		notifyResourceShare(session, parentId, resourceId);
	}

	/**
	 * Notifies users that a resource has been added to a folder
	 * 
	 * @param session
	 *            The session of the sharing user
	 * @param parentId
	 *            The parent resource of the shared resource
	 * @param resourceId
	 *            The resource being shared
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void notifyResourceShare(UserSession session,
			final int parentId, final int resourceId) throws Exception {
		ArrayList pos = getNotificationSettings(parentId);
		if (pos != null && pos.size() > 0) {
			OperatorRef options = (OperatorRef) pos.get(0);
			// An applyToNew value of 1 copies the parent's notification settings to the new
			// resource.
			if (options.getNotifyByFileInbox() == 1) {
				updateNotificationSettings(parentId, resourceId,
						session.getDomainId());
			}
			// Mail is sent if either mail notification or owner notification is on. The link opens
			// the download action for the new resource.
			if (options.getNotifyByEmail() == 1
					|| options.getNotifyByMessage() == 1) {
				String mailHostName = StatusCache.getValue("Email_FooterURL");
				String docsBaseUrl = AppConfig.getInstance().getValue(
						"DOCS.BASE.URL");
				String strBuff = new StringBuffer().append(mailHostName)
						.append(docsBaseUrl)
						.append("?action=FILE_MANAGE_REQUEST&")
						.append("subaction=FILE_DOWNLOAD&")
						.append("resId=" + resourceId).append("&")
						.append("domainId=" + session.domainName).toString();
				NotificationMailer.send(session, pos, strBuff, resourceId);
			}
		}
	}

	/**
	 * Gets a set of notification options for a resource
	 * 
	 * @param fileId
	 *            The resource ID
	 * @exception Exception
	 *                Thrown on error
	 * @return A list of notification options
	 */
	public static ArrayList getNotificationSettings(final int fileId)
			throws Exception {
		return NewFileNotifier.getInstance().getNotifyDataList(fileId);
	}

	/**
	 * Copies the notification settings of a resource to another resource
	 * 
	 * @param parentId
	 *            The resource whose settings are copied
	 * @param resId
	 *            The resource receiving the settings
	 * @param domainId
	 *            The domain of the resources
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void updateNotificationSettings(final int parentId,
			final int resId, String domainId) throws Exception {
		NewFileNotifier.getInstance().copyNotifyData(parentId, resId, domainId);
	}

	/**
	 * Gets a list of items in a folder for webdav access tools
	 * 
	 * @param parentId
	 *            The parent resource ID to use for getting folder items
	 * @param domainId
	 *            The domain containing the folder items
	 * @param userId
	 *            The user requesting folder items
	 * @param shareName
	 *            The share name put in front of each item path
	 * @param basePath
	 *            The base path put in front of the share name
	 * @return The paths of the folder items
	 * @exception Exception
	 *                Thrown on error
	 */
	public static List getWebDavFolderItems(final int parentId,
			String domainId, String userId, String shareName, String basePath)
			throws Exception {
		Connection conn = null;
		List pageList = new LinkedList();
		CallableStatement cstmt = null;
		ResultSet rs = null;

		try {
			connectionManager = DbConnectionManager.getInstance(AppConfig
					.getInstance());
			conn = connectionManager.getConnection();

			AppConfig.getInstance();
			String parsedStatement = "{call usp_s_doc_get_folder_content_for_webdav(?,?,?)}";

			cstmt = conn.prepareCall(parsedStatement);
			int bindPosition = 1;

			cstmt.setInt(bindPosition++, parentId);
			cstmt.setString(bindPosition++, domainId);
			cstmt.setString(bindPosition++, userId);
			rs = cstmt.executeQuery();

			String sLogicalPath = null;

			while (rs.next()) {
				rs.getInt("Doc_Resource_ID");

				sLogicalPath = rs.getString("Doc_Location_Path");
				if (sLogicalPath != null) {
					sLogicalPath = WebFormHelper.replaceChar(sLogicalPath,
							'\\', "/");
					// The first two characters of the converted path are dropped before it is
					// prefixed with the base path and share name.
					sLogicalPath = sLogicalPath.substring(2,
							sLogicalPath.length());
				}
				pageList.add(basePath + "/" + shareName + "/" + sLogicalPath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cstmt != null)
				cstmt.close();
			if (conn != null)
				connectionManager.releaseConnection(conn);
			conn = null;
		}

		return pageList;
	}

	/**
	 * Updates file metadata
	 * 
	 * @param session
	 *            The session to use during metadata update
	 * @param newProps
	 *            The properties of the resource to change metadata for
	 * @exception Exception
	 *                Thrown on error
	 */
	public void updateFileMetadata(UserSession session, FileData newProps)
			throws Exception {
		DocumentMgr dataMgr = DocumentMgr.getInstance();

		dataMgr.updateResource(session, newProps);
	}

	/**
	 * Registers a file to be indexed
	 * 
	 * @param resId
	 *            The resource to index
	 * @param localStorageKey
	 *            The local storage key to index with the file
	 * @param domainId
	 *            The ID of the domain the resource is in
	 * @exception Exception
	 *                Thrown on error
	 */
	public static void registerFileIndex(final int resId,
			String localStorageKey, String domainId) throws Exception {
		DocResourceUpdateDao.updateNotes(resId, localStorageKey, domainId);
	}

	/**
	 * Saves file data for a user
	 * 
	 * @param session
	 *            The user session containing ID information
	 * @exception Exception
	 *                Thrown on error
	 */
	public void saveFileDataForUser(UserSession session, final int fileId,
			String fileType, String fileName) throws Exception {

		DocumentMgr dataMgr = DocumentMgr.getInstance();

		dataMgr.setNote(session, fileId, fileType, fileName);
	}

	/**
	 * Adds a new version to an existing resource.
	 * 
	 * @param request
	 *            The current HTTP request
	 * @param session
	 *            The session of the current user
	 * @param resourceId
	 *            The resource that is going to be updated with another version
	 * @param parentId
	 *            The parent of the new version
	 * @param resourceName
	 *            The resource name of the new version
	 * @param copyMd
	 *            True if document types, categories, version cycles and
	 *            notification settings should be copied for a document
	 * @param copyPermissions
	 *            True if permissions should be copied for a document
	 * @param metadataOnly
	 *            True if no new file version should be created
	 * 
	 * @exception Exception
	 *                Thrown on error
	 * @return File data of the new versioned resource
	 */
	public FileData replaceFileVersion(HttpServletRequest request,
			UserSession session, int resourceId, int parentId,
			String resourceName, boolean copyMd, boolean copyPermissions,
			boolean metadataOnly) throws Exception {
		String[] strArr = null;
		String newFileName = null;
		String domainId = session.getDomainId();
		FileData parentFd = DocumentMgr.getInstance().getResource(
				session, resourceId);
		if (parentFd == null)
			return null;

		parentFd.setRevision(parentId);
		// the store URL-decodes the name, so its '%' and '+' go in encoded
		parentFd.setFileName(resourceName.replace("%", "%25").replace("+", "%2B"));
		parentFd.setSubject(session.getUserLogin());
		parentFd.setOwnerName(session.getUserLogin());
		// The timestamps are cleared so that the copied resource does not keep the dates of the
		// one it replaces.
		parentFd.setCreatedTime((Timestamp) null);
		parentFd.setModifiedTime((Timestamp) null);
		parentFd.setArchivedTime((Timestamp) null);
		FileData newFd = null;
		// Documents (type "D") are copied together with optional metadata and permissions. Files
		// (type "F") get a new version number and storage location. Other types are only copied,
		// and only when metadataOnly is false.
		if (parentFd.getAccessType().equals("D")) {

			newFd = DocumentMgr.getInstance().replaceResource(session, parentFd);

			if (newFd != null) {
				if (copyMd) {
					int newFdId = newFd.getResourceId();
					DataDocType.copyDocKeywords(resourceId, newFdId);
					CategoryMgr.getInstance().copyCategory(resourceId,
							newFdId);
					VersionCycleDao.copyFolderVersionCycles(resourceId, newFdId);
					NewFileNotifier.getInstance().copyNotifyData(resourceId,
							newFdId, domainId);
				}
				if (copyPermissions) {
					DocAcl.copyAcl(resourceId, newFd.getResourceId());
				}
			}
		}
		if (!metadataOnly) {
			if (parentFd.getAccessType().equals("F")) {
				strArr = getFileVersionInfo(parentId, resourceName, "C",
						domainId);
				parentFd.setVersion(asi.edms.data.DocUtil.parseIntSafe(strArr[0]));
				parentFd.setPath(strArr[1]);
				int PDS_VerNumMax = 1;
				try {
					PDS_VerNumMax = Integer.parseInt(strArr[2]);
				} catch (Exception e) {
				}
				parentFd.setCopyCount(PDS_VerNumMax);

				try {
					newFileName = FileManager.extractText(
							parentFd.getRetentionDays(), domainId,
							parentFd.getRevision(), parentFd.getFileName());
				} catch (ApiException ae) {
					System.out.println(ae.getMessage());
					Logger.getInstance().error(
							"EdmsFileManager:createFileData:", ae);
				} catch (Exception e) {
					System.out.println(e.getMessage());
					Logger.getInstance().error(
							"EdmsFileManager:createFileData:", e);
				}
				parentFd.fileId = newFileName;
				newFd = DocumentMgr.getInstance().replaceResource(session, parentFd);
				if (newFd != null) {
					StorageLocation newLoc = DocumentMgr.getInstance()
							.getFileInfo(parentFd);

					String oldPath = newLoc.getPhysicalPath();
					// The extension is taken from the first dot anywhere in the old physical path.
					// For example, an old path ending in "812.pdf" and new resource 900 give
					// "900.pdf".
					int sysFlg = oldPath.indexOf(".");
					String addFlg = "";
					if (sysFlg < 0) {
						addFlg = String.valueOf(newFd.getResourceId());
					} else {
						String tmp_res_ext = oldPath.substring(sysFlg);
						addFlg = new StringBuffer()
								.append(newFd.getResourceId())
								.append(tmp_res_ext).toString();
					}
					String newPath = new StringBuffer()
							.append(FileManager.getDateDirectory())
							.append(File.separator).append(addFlg).toString();
					Date createDate = new Date(System.currentTimeMillis());

					if (newLoc != null) {
						newLoc.setPhysicalPath(newPath);
						newLoc.setCreatedDate(createDate);
						newLoc.setModifiedDate(createDate);
						newLoc.setCreateUserId(session.getUserLogin());
						newLoc.setLastUserId(session.getUserLogin());
						DocumentMgr.getInstance().prepareFile(session,
								newLoc);

						newFd.setSequence(newLoc.getId());
						newFd.setStorageLocation(newLoc);
						newFd.save(session);
					}

					DataDocType.copyDocKeywords(resourceId, newFd.getResourceId());
					insertFileId(newFd.getResourceId(), newFileName, domainId);
					notifyResourceShare(session, parentId,
							newFd.getResourceId());
					WorkflowStartHandler.getInstance(AppConfig.getInstance())
							.handleWorkflowStart(request, newFd.getResourceId(), domainId,
									session.getUserLogin(), parentId);
					IndexManager.getInstance(AppConfig.getInstance())
							.startIndexing(resourceName);
				}
			} else if (!parentFd.getAccessType().equals("D")) {
				newFd = DocumentMgr.getInstance().replaceResource(session, parentFd);
			}
		}

		return newFd;

	}

	/**
	 * Gets the size of a resource
	 * 
	 * @param resourceId
	 *            The resource Id to get the file size for
	 * @param domainId
	 *            The domain containing the resource
	 * @exception Exception
	 *                Thrown on error
	 * @return The file size of the resource
	 */
	public static long getFileSize(final int resourceId, String domainId)
			throws Exception {
		return getFileInfo(resourceId, domainId).sizeBytes;
	}

	/**
	 * Get the file size of the resource at a path
	 * 
	 * @param path
	 *            The logical path of the resource
	 * @param shareName
	 *            Not used
	 * @param domainId
	 *            The domain containing the resource
	 * @return The size of the resource
	 */
	public static long getFileSizeByPath(String path, String shareName,
			String domainId) {
		long ret = 0;
		int resourceId = 0;
		try {
			// Get the resource's ID
			resourceId = getResourceIdByPath(path, shareName, domainId);

			if (resourceId > 0) {
				ret = getFileSize(resourceId, domainId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Marks a resource as having a pending OCR operation.
	 * 
	 * @param resId
	 *            The resource to queue for OCR
	 * @exception Exception
	 *                Thrown for all errors.
	 */
	public static boolean markOcrPending(final int resId) throws Exception {

		Connection con = null;
		CallableStatement cstmt = null;

		DbConnectionManager myConnectionManager = DbConnectionManager
				.getDefaultInstance();

		String OcrEnableState = "W";
		int nOcr = 0;

		try {
			con = myConnectionManager.getConnection();
			cstmt = con.prepareCall("Update Doc_Resources\tSet Ocr_Enabled ='"
					+ OcrEnableState + "' Where Doc_Resource_ID=?");
			cstmt.setInt(1, resId);
			cstmt.executeUpdate();
			// This returns true on success. Every failure is rethrown, so false is never returned.
			return true;

		} catch (Exception e) {

			throw e;
		}

		finally {
			if (cstmt != null)
				cstmt.close();
			if (con != null)
				myConnectionManager.releaseConnection(con);
			con = null;
		}

	}

	/**
	 * Remove PDF flag from a file resource
	 * 
	 * @param resourceId
	 *            The resource to clear the flag on
	 * @exception Exception
	 *                Thrown for all errors.
	 */
	public static boolean clearPdfEnabled(int resourceId) throws Exception {

		Connection conn = null;
		CallableStatement cstmt = null;

		DbConnectionManager myConnectionManager = DbConnectionManager
				.getDefaultInstance();

		int nOcr = 0;

		try {
			conn = myConnectionManager.getConnection();
			cstmt = conn.prepareCall("Update Doc_Resources\tSet PDF_Enabled =null Where Doc_Resource_ID=?");
			cstmt.setInt(1, resourceId);
			cstmt.executeUpdate();
			return true;
		} catch (Exception e) {

			throw e;
		}

		finally {
			if (cstmt != null) {
				cstmt.close();
			}
			if (conn != null) {
				myConnectionManager.releaseConnection(conn);
			}
			conn = null;
		}
	}

	/**
	 * Creates the folder path for the given directory.
	 * 
	 * @param basePath
	 *            The directory to import
	 * @param domainId
	 *            The domain containing the resource
	 * @param selectedDomain
	 *            Passed as the last input of the import procedure
	 * @exception Exception
	 *                thrown on error
	 * @return int the managed document record id
	 */
	public static int createFolderPath(String basePath, String domainId,
			String selectedDomain) throws Exception {

		int managedDocId = 0;
		DbConnectionManager myConnectionManager = null;
		Connection conn = null;
		CallableStatement pstmt = null;

		// A two-character base path, for example "C:", returns 0 without calling the import
		// procedure.
		if (basePath.length() == 2) {
			return managedDocId;
		}

		// A "test" child is appended to the base path before it is passed to the import procedure.
		String path = basePath + File.separator + "test";

		try {

			myConnectionManager = DbConnectionManager.getDefaultInstance();
			conn = myConnectionManager.getConnection();

			String Database = AppConfig.getInstance().getValue("DATABASE");
			String parsedStatement = null;
			if (Database != null && Database.equalsIgnoreCase("ORACLE")) {
				// As with the listings, the Oracle call has one extra out parameter, which returns
				// the record id here.
				parsedStatement = "{call usp_s_doc_import_dir(?,?,?,?,?)} ";
			} else {
				parsedStatement = "{call usp_s_doc_import_dir(?,?,?,?)} ";
			}

			pstmt = conn.prepareCall(parsedStatement);

			int nBindPosition = 1;
			String nPath = path;
			while (nPath.indexOf("/") > 0) {
				nPath = nPath.replace('/', '\\');
			}

			pstmt.setString(nBindPosition++, path);
			pstmt.setString(nBindPosition++, "\\");
			pstmt.setString(nBindPosition++, domainId);
			pstmt.setString(nBindPosition++, selectedDomain);

			if (Database != null && Database.equalsIgnoreCase("ORACLE")) {

				pstmt.registerOutParameter(nBindPosition,
						java.sql.Types.INTEGER);
				pstmt.execute();

				managedDocId = pstmt.getInt(nBindPosition);
			} else {
				ResultSet inner_rs = pstmt.executeQuery();

				if (inner_rs.next()) {

					managedDocId = inner_rs.getInt(1);
				}
			}
		} catch (Exception e) {

			Logger.getInstance().error("EdmsFileManager:createFolderPath:", e);

			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			if (conn != null)
				myConnectionManager.releaseConnection(conn);
			conn = null;
		}

		return managedDocId;
	}

	/**
	 * Gets the total file size of a resource and any resources below it
	 * 
	 * @param fileId
	 *            The resource you are looking for
	 * @param domainId
	 *            The domain containing the resource
	 * 
	 * @return The size of the resource on disk
	 */
	public static long getTotalFileSize(int fileId, String domainId)
			throws Exception {
		long result = 0;
		// Resource 0, the root, is reported as size 0 instead of summing the whole domain.
		if (fileId == 0)
			return result;
		LinkedList files = new LinkedList();

		files.add(new Integer(fileId));

		try {
			result = sumFileSizes(files, domainId);

		} catch (Exception e) {
			Logger.getInstance().error("EdmsFileManager:getTotalFileSize:", e);
		}

		return result;

	}

	/**
	 * Sums the file size of the incoming list of resources and any folders
	 * contained in the input list
	 * 
	 * @param fileIds
	 *            The list of files to get the size for
	 * @param domainId
	 *            The domain containing the resources
	 * @exception Exception
	 *                Thrown on error
	 * @return The total on disk size of the resources specified
	 */
	private static long sumFileSizes(LinkedList fileIds, String domainId)
			throws Exception {
		long result = 0;
		FileData fileData;
		DocumentMgr dataMgr = DocumentMgr.getInstance();
		if (dataMgr == null)
			return result;
		if (fileIds == null)
			return result;
		for (int i = 0; i < fileIds.size(); i++) {
			int fileId = ((Integer) fileIds.get(i)).intValue();
			fileData = getFileInfo(fileId, domainId);
			// Is a file
			if (fileData.getAccessType().equals("F")) {
				result += fileData.sizeBytes;
			}
			// Is a folder -- recurse
			else {
				result += sumFileSizes(dataMgr.listSubIds(fileId), domainId);
			}
		}
		return result;
	}

	/**
	 * Determine whether or not there is room for an additional file in the
	 * current quota
	 * 
	 * @param parentId
	 *            The parent resource that will be verified with a quota
	 * @param domainId
	 *            The domain containing the resource
	 * @param fileSize
	 *            The size of the file that you want to add
	 * @exception Exception
	 *                Thrown on error
	 * @return True if the file will fit without exceeding the quota, false
	 *         otherwise
	 */
	public static boolean hasQuotaRoom(int parentId, String domainId,
			final long fileSize) throws Exception {
		boolean result = true;
		FileData fileData = getFileInfo(parentId, domainId);
		long quota = 0;
		if (fileData != null) {
			// quota is kept in megabytes
			quota = fileData.getChildCount() * 1024 * 1024;
		}
		long folderSize = getTotalFileSize(parentId, domainId);
		// A quota of 0, or a parent with no file data, means no limit. With a 5 MB quota, a folder
		// of 5000000 bytes and a file of 300000 bytes, 5242880 < 5300000, so the result is false.
		if ((quota > 0) && (quota < folderSize + fileSize)) {
			result = false;
		}
		return result;
	}

}
