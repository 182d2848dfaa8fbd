package asi.edms.data;

import asi.edms.common.AccessManager;
import java.util.LinkedList;

/**
 * An interface into the data system. This will represent the function as a black
 * box independent of the implementation for the DAO classes. Operations are modeled
 * in terms of the complete work unit.
 */

public class DataFacade
{

	/**
	 * One shared facade per class loader, created lazily by getInstance.
	 */
	private static DataFacade instance = null;
	private static String lock = "block";

	private DocResourceUpdateDao resourceUpdateDao = null;
	private DocResourceDao resourceDao = null;
	private DocResourceQueryDao resourceQueryDao = null;
	private ForumDao recordStore = null;
	private SessionDao sessionDao = null;
	private AccessManager accessManager = null;

	/**
	 * create data facade
	 */
	private DataFacade()
	{
		// The session DAO and the access manager are never assigned here, so they stay null.
		this.resourceUpdateDao = new DocResourceUpdateDao();
		this.resourceDao = new DocResourceDao();
		this.resourceQueryDao = new DocResourceQueryDao();
		this.recordStore = new ForumDao();
	}


	/**
	 * get data facade instance
	 *
	 * @return the shared instance
	 */
	public static DataFacade getInstance()
	{
		// The null test sits outside the lock, so two threads that both see null each build a
		// facade and the later assignment wins.
		if (instance == null)
		{
			synchronized (lock) 
			{
				instance = new DataFacade();
			}
		}
		return instance;
	}

	/**
	 * Save the entire record for a file
	 * @param session
	 * @param entries
	 * @return the new file resource id, or -9999 if the criteria hold no file data
	 */
	public int saveRecord(UserSession session, SearchCriteria entries)
		throws Exception
	{
		FileData fileData = null;
		int state = 0;
		FileData result = null;

		fileData = entries.getKey();
		// A criteria object with no file data yields -9999 and nothing is written.
		if(fileData ==null) return -9999;
		result = this.resourceUpdateDao.createFileResource(session, fileData);
		state = result.getFileResourceId();
		// Forum settings are inserted only when creation returned a positive id; a zero or
		// negative id is returned to the caller as it is.
		if(state >0){
			recordStore.insertForumSettings(session, state, entries);
		}
		return state;
	}

	public void addRecord(ActivityRecord entries)
		throws Exception
	{
		this.recordStore.insertConversation(entries);
	}
	public void updateRecord(ActivityRecord entries)
		throws Exception
	{
		this.recordStore.updateConversation(entries);
	}
	public void deleteRecord(int value)
		throws Exception
	{
		this.recordStore.deleteConversation(value);
	}
	public ActivityRecord findRecord(int value)
		throws Exception
	{
		return this.recordStore.getConversation(value);
	}
	private LinkedList loadAssignments(int fileId)
		throws Exception
	{
		LinkedList assignments = new LinkedList();

		assignments = this.recordStore.listConversations(fileId);
		return assignments;
	}

	private LinkedList loadAttachments(int fileId)
		throws Exception
	{
		LinkedList attachments = new LinkedList();

		attachments = this.recordStore.listPendingConversations(fileId);
		return attachments;
	}

	public boolean canAccess(UserSession session, int folderId)
		throws Exception
	{
		String deptName = null;
		boolean state = false;
		deptName = session.getUserType();

		// administrators can access every folder
		if(deptName.equals("A"))
			return true;
		
		state = checkAccess(session, folderId);
		return state;
	}

	public boolean checkAccess(UserSession session, int folderId)
		throws Exception
	{
		// Reads the public userId field of the session directly.
		return this.recordStore.isMonitorOf(session.userId, folderId);
	}

	/**
	 * get the logical path of the resource with the given id.
	 * 
	 * @param session object containing user access information
	 * @param value resource identifier
	 * @return the logical path, or null if the resource is not found
	 * @throws Exception
	 * if there is a system error
	 */
	public String lookupName(UserSession session, int value)
		throws Exception
	{
		FileData fileLabel = null;
		String result = null;

		fileLabel = this.resourceQueryDao.loadResource(session, value);
		// The path is looked up by the id stored on the loaded label, not by the value passed in.
		if(fileLabel!=null) 
			result = DocResourceQueryDao.getLogicalPath(session,fileLabel.getFileResourceId());
		
		return result;
	}


	/**
	 * get data for a file. This method will retrieve the data for a file location and
	 * the links associated with this location.
	 *
	 * @param session object containing user access information
	 * @param value record identifier
	 * @return SearchCriteria
	 * @throws Exception
	 * if there is a problem
	 */
	public SearchCriteria loadFileData(UserSession session, int value)
		throws Exception
	{
		SearchCriteria result = null;
		Catalog fileLabel = null;

		fileLabel = this.resourceQueryDao.loadResource(session, value);
		// A missing label yields null rather than an empty criteria object.
		if (fileLabel==null)
			return result;

		result =  this.recordStore.getForumSettings(fileLabel);
		// Users with access get the full conversation list; others get only the pending list.
		if(canAccess(session, value))
			result.setItems( loadAssignments(value));
		else result.setItems( loadAttachments(value));
		
		return result;
	}

	private PagedResult loadStep(int type, UserSession session, final ForumConversationPagingRequest request)
	throws Exception
	{
		PagedResult result=null;
		result = this.recordStore.listConversationPage(type, session, request);
		return result;

	}
	
	
	/******************************* Gets the Page of the messages *****************************************************/
	public SearchCriteria loadFileForTask(final UserSession session, final ForumConversationPagingRequest request)
		throws Exception
	{
		SearchCriteria result = null;
		PagedResult presentationData = null;
		Catalog fileLabel = null;

		int value = request.getTopicId();
		fileLabel = this.resourceQueryDao.loadResource(session, value);
		if (fileLabel == null)
			return result;
		result =  this.recordStore.getForumSettings(fileLabel);

		// page type 1 when the user has access to the folder, 0 otherwise
		if (canAccess(session, value))
			presentationData = loadStep(1, session, request);
		else presentationData = loadStep(0, session, request);

		result.setItems(presentationData.getItems());
		// The page number is stored as the sort order and the page size as the page number, so
		// callers read these fields under those names.
		result.setSortOrder(presentationData.getPageNumber());
		result.setPageNo(presentationData.getPageSize());

		return result;
	}
	
	/*************************** Gets the File Record as the SearchCriteria ********************************************/
	public SearchCriteria loadFileSummary(UserSession session, int value)
		throws Exception
	{
		Catalog fileLabel = null;
		SearchCriteria result = null;
		fileLabel = this.resourceQueryDao.loadResource(session, value);
		if (fileLabel == null)
			return result;

		result = this.recordStore.getForumSettings(fileLabel);

		return result;
	}

	/**
	 * rename the record for the given document.
	 * 
	 * @param session the caller's session
	 * @param name the new name
	 */
	public void renameRecord(UserSession session, String name)
		throws Exception
	{
		// Delegates to markDocumentDeleted with the new name.
		this.recordStore.markDocumentDeleted(session, name);
	}

	/**
	 * Save file data settings when the criteria hold an existing file resource.
	 *
	 * @param session the caller's session
	 * @param entries criteria holding the file data
	 * @throws Exception
	 * if there is a problem
	 */
	public void saveFileData(UserSession session, SearchCriteria entries)
		throws Exception
	{
		FileData fileData = null;
		int value = 0;

		fileData = entries.getKey();
		if (fileData != null)
		{
			value = fileData.getFileResourceId();
			// An id of 0 means the file resource was never created, so there is nothing to update.
			if (value != 0)
				this.recordStore.updateForumSettings(session, value, entries);
		}
	}

	/**
	 * get the label of a record.
	 *
	 * @param value record identifier
	 * @return the record label
	 * @throws Exception
	 * if there is a problem
	 */
	public String getRecordLabel(int value)
		throws Exception
	{
		return this.recordStore.getMonitorUser(value);
	}

}
