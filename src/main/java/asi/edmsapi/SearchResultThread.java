package asi.edmsapi;

import asi.edms.data.AuditEntry;
import asi.edms.data.FileData;
import asi.edms.data.PrintHistory;
import asi.edms.data.SubscriptionDao;
import asi.edms.data.UserSession;

import java.util.Vector;

/**
 * Finds the subscribers for a document and sends them subscription notices.
 */

public class SearchResultThread extends Thread
{
	private UserSession session = null;
	private int docId = 0;
	private int classId = 0;
	private FileData file = null;


	/**
	 * for use if we don't have a file data object
	 * @param session the user session
	 * @param id int docId
	 * @param classId int classId
	 */
	public SearchResultThread(UserSession session, int id, int classId)
	{

		this.session = session;
		docId = id;
		this.classId = classId;
	}

	/**
	 * for use if we do have a file data object
	 * @param session the user session
	 * @param file FileData
	 * @param classId int
	 */
	public SearchResultThread(UserSession session, FileData file, int classId)
	{

		this.session = session;
		this.file = file;
		this.classId = classId;
	}

	/**
	 * Uses the given FileData when present, else loads it by docId within the session's domain.
	 */
	public void run() {
		try {
			String domain = session.getDomainId();
			if (file == null) {
				file = EdmsFileManager.getFileDataById(docId, domain);
			}
			SubscriptionDao subscription = new SubscriptionDao();
			PrintHistory history = new PrintHistory();
			history.setDocId(classId);
			history.setPrinterName(session.getUserId());
			history.setUserLogin(domain);
			history.setTaskStatus(file.getSequence());
			history.setIpAddress(file.getFileName());
			history.setMaxCount(file.getRevision());

			Vector auditList = subscription.findSubscribers(history, file.getExternalRef());
			for ( int n = 0; n < auditList.size(); n++) {
				AuditEntry entry = (AuditEntry) auditList.elementAt(n);
				MessageManager.getInstance().sendSubscriptionNotice(entry);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
