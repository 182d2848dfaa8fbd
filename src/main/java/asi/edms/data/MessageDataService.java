/*
 * Lazily created shared instance whose methods each forward to a static method of
 * WFTaskDataAction, adding logic only in a few places. queryFiltered picks one of two base queries
 * by the record's active flag, then may narrow the result by a key list or by a single action id.
 * Both filters walk the list from the end and remove entries in place, so callers get the same
 * list object back, changed. The remaining methods are one-line pass-throughs whose checked
 * exceptions reach the caller.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class MessageDataService {

	private static MessageDataService instance = null;
	/**
	 * The static field serves as the monitor for getInstance, so only one thread at a time can
	 * check and create the instance.
	 */
	private static String lock = "block";

	private MessageDataService(AppConfig config) {
		super();
	}

	public static MessageDataService getInstance() {
		synchronized (lock) {
			if (instance == null) {
				try {
					// The config is passed in but the constructor does not store it.
					instance = new MessageDataService(AppConfig.getInstance());
				} catch (Exception e) {
					// Prints the trace before rethrowing, so instance stays null and a later call
					// tries construction again.
					e.printStackTrace();
					// A failed construction is reported to the caller as an unchecked exception.
					throw new RuntimeException(e);
				}
			}
		}
		return (instance);
	}
	
	public List queryPrimary(ContentRecord cData) throws Exception {
		// The inactive branch of queryFiltered lands here.
		return (WFTaskDataAction.getTaskList(cData));
	}
	
	public List querySecondary(ContentRecord cData) throws Exception {
		// The active branch of queryFiltered lands here.
		return (WFTaskDataAction.searchTaskList(cData));
	}
	
	// find messages providing options to limit the search
	public List queryFiltered(ContentRecord cData) throws Exception {
		java.util.List lMessage = null;
		
		// The active flag alone decides which base query runs; both return lists that may then be
		// filtered below.
		if (cData.isActive() == true) {
			lMessage = querySecondary(cData);
		}
		else {
			lMessage = queryPrimary(cData);
		}
		
		if (lMessage != null) {
			// The publisher serves as the person or key-source argument for whichever filter runs.
			String sToPerson = cData.getPublisher();
			
			// Type 2 narrows the list by the comma-joined keys looked up for the publisher and
			// body pair.
			if (cData.getType() == 2) { // query on all keys
				lMessage = filterByKeys(lMessage, cData.getBody(), sToPerson);
			}
			else if ((cData.getBody() == null) || (cData.getBody().equals(""))) { // restrict to a single key
				lMessage = filterByKey(lMessage, cData.getCount(), sToPerson);
			}
		}
		
		return (lMessage);
	}

	
	////////////////////////////////////////////////////////////////////////////////////
	// Basic operations
	
	public WorkflowInfo createRecord(UserSession session, WorkflowInfo p) throws Exception {
		// Always passes false as the third argument.
		return (WFTaskDataAction.saveTask(session, p, false));
	}
	
	public void deleteLink(int nMessageID, int nAction) throws Exception {
		WFTaskDataAction.insertTaskDoc(nMessageID, nAction);
	}

	public void addLink(int nMessageID, int nAction, String sPerson, int applyLevel) throws Exception {
		WFTaskDataAction.updateTaskLock(nMessageID, nAction, sPerson, applyLevel);
	}

	public WorkflowInfo findEntryByKey(UserSession info, int nKeyID) throws Exception {
		return (WFTaskDataAction.getWfTask(info, nKeyID));
	}

	public WorkflowInfo findEntryByIndex (UserSession info, int nLevel) throws Exception {
		return (WFTaskDataAction.getWfTaskFromTransaction(info, nLevel));
	}
	
	public WorkflowInfo findEntry(UserSession info, int nStatus) throws Exception {
		return (WFTaskDataAction.getWfTaskByResId(info, nStatus));
	}
	
	public WorkflowItem findAssignment(WorkflowInfo r) throws Exception {
		return (WFTaskDataAction.getLatestAsgnStatus(r));
	}
	
	public WorkflowItem assignRecord(WFAssignments alloc, WorkflowInfo r) throws Exception {
		return (WFTaskDataAction.getAsgnStatus(alloc, r));
	}

	public List listByPair(int nRecordType, int nKeyID) throws Exception {
		return (WFTaskDataAction.getTransactionsByTaskAndAssignment(nRecordType, nKeyID));
	}
	
	public List listByAssignment(WorkflowItem allocLink) throws Exception {
		return (WFTaskDataAction.getTransactionsByStatus(allocLink));
	}
	
	public List listByRecord(WorkflowInfo p) throws Exception {
		return (WFTaskDataAction.getTransactionsByTask(p));
	}
	
	public void deleteById(int nMessageID) throws Exception {
		WFTaskDataAction.deleteTask(nMessageID);
	}

	public String getNameById(int nMessageID) throws Exception {
		return (WFTaskDataAction.getTaskName(nMessageID));
	}
	
	public boolean existsMatch(int nRecordType, int nMessageID, String sPerson
		) throws Exception {
		return (WFTaskDataAction.hasTaskForDoc(nRecordType, nMessageID, sPerson));
	}
	
	public boolean existsById(int nMessageID) throws Exception {
		return (WFTaskDataAction.isTaskDoc(nMessageID));
	}

	public int countById(int nMessageID) throws Exception {
		return (WFTaskDataAction.getTaskIdByDocId(nMessageID));
	}
	
	public WFTransaction getInfoById(int nMessageID) throws Exception {
		return (WFTaskDataAction.getTransaction(nMessageID));
	}
	
 
	public List listByKey(int nMasterRecord) throws Exception {
		return (WFTaskDataAction.getAssignmentsByTask(nMasterRecord));
	}

	public List listByKeyAndText(int nKeyID, String sPerson, int applyLevel
		) throws Exception {
		return (WFTaskDataAction.getAssignmentOperators(nKeyID, sPerson, applyLevel));
	}
	
	public List listByRange(int nFromParent, int nFromChild) throws Exception {
		return (WFTaskDataAction.getNotifiedOperators(nFromParent, nFromChild));
	}
	
	public List listChildren(int nMasterRecord) throws Exception {
		return(WFTaskDataAction.getReviewerList(nMasterRecord));
	}
	
	public List listRoots(int nChildRecord) throws Exception {
		return(WFTaskDataAction.getAllRealReviewerList(nChildRecord));
	}
	
	public int countRecords(WorkflowInfo p) throws Exception {
		return (WFTaskDataAction.getFirstDocParentId(p));
	}
	
	public boolean isValidPair(String sMessageKey, String sRecipientsSource
		) throws Exception {
		return (WFTaskDataAction.hasNewTask(sMessageKey, sRecipientsSource));
	}
	
	public boolean existsNamed(int nEmailID, String sMessageKey, int applyLevel
		) throws Exception {
		return (WFTaskDataAction.isCurrentOperator(nEmailID, sMessageKey, applyLevel));
	}
	
	public boolean checkPair(String sMessage, String sRecipientSource
		) throws Exception {
		return (WFTaskDataAction.folderExists(sMessage, sRecipientSource));
	}

	// falls back to the given default when nothing is found
	public String resolveName(int nEmailID, String sDefaultValue, int nType
		) throws Exception {
		// A non-null result, including an empty string, is returned as is; only null falls back to
		// the default.
		String sResult = WFTaskDataAction.getOriginalUserId(nEmailID, sDefaultValue, nType);
		
		if (sResult != null) {
			return (sResult);
		}
		else {
			return (sDefaultValue);
		}
	}

	// creates a comma-separated string of the keys found for a pair
	public String joinKeys(String sMessageKey, String sRecipientsSource
		) throws Exception {
		// The table's keys must be Integer, since each one is cast before joining; other key types
		// throw ClassCastException.
		Hashtable refTable = WFTaskDataAction.searchFolders(
			sMessageKey, sRecipientsSource);
		// Order follows the Hashtable enumeration, not numeric order; keys 3 and 7 may give "3,7"
		// or "7,3".
		Enumeration nKeys = refTable.keys();
		String sConcat = "";
		
		while (nKeys.hasMoreElements()) {
			String sThisKey = 
				((Integer) nKeys.nextElement()).toString();
			
			// The first key gets no leading comma; an empty table returns "".
			if (sConcat.equals("")) {
				sConcat = sThisKey;
			}
			else {
				sConcat = sConcat + "," + sThisKey;
			}
		}
		
		return (sConcat);
	}

	public void purgeById(int nEmailID) throws Exception {
		WFTaskDataAction.deleteTaskNotifications(nEmailID);
	}
	
	public void updateNamed(int nEmailID, String sMessageKey, int applyLevel
		) throws Exception {
		WFTaskDataAction.deleteTaskNotification(nEmailID, sMessageKey, applyLevel);
	}
	
	public void replaceValue(int nEmailID, String sExistName, String sValue
		, int nDepth) throws Exception {
		// A null existing name always takes the else branch, so sValue is saved unchanged.
		if ((sExistName != null) 
			&& (sExistName.equals(sValue))) {
			// provide a null value
			WFTaskDataAction.saveTaskNotification(nEmailID, sExistName, null, nDepth);
		}
		else {
			WFTaskDataAction.saveTaskNotification(nEmailID, sExistName, sValue, nDepth);
		}
	}
	
	public void updateText(int nEmailID, String sValue) throws Exception {
		WFTaskDataAction.updateTaskName(nEmailID, sValue);
	}
	
	public void updatePair(String sIdentifier, String sRecipientLine
		) throws Exception {
		WFTaskDataAction.createFolder(sIdentifier, sRecipientLine);
	}
	

	public void removeAndClear(int nEmailAddressID) throws Exception {
		// Both calls use the same id; if the first throws, the second never runs.
		WFTaskDataAction.deleteFolder(nEmailAddressID);
		WFTaskDataAction.deleteFolderTasks(nEmailAddressID);
		
		return;
	}

	public void saveLink(int nMessageID, int nAction, String sPerson
		) throws Exception {
		// Removal runs first, so with nAction of 0 or less the record ends up only removed from
		// the person's folders.
		WFTaskDataAction.removeTaskFromUserFolders(nMessageID, sPerson);
			
		if (nAction > 0) {
			WFTaskDataAction.putTaskIntoFolder(nMessageID, nAction);
		}
	}
	
	// an action of 0 checks the link by person, otherwise by action
	public boolean isLinked(int nID, int nAction, String sPerson
		) throws Exception {
		// Negative actions are not 0, so they take the by-action branch.
		boolean bResult = false;
		
		if (nAction == 0) {
			bResult = WFTaskDataAction.isNotInUserFolder(nID, sPerson);
		}
		else {
			bResult = WFTaskDataAction.isPutIntoFolder(nID, nAction);
		}
		
		return (bResult);
	}
	
	public boolean existsInGroup(int nEmailAddressID, String sGroup
		) throws Exception {
		return (WFTaskDataAction
			.isInFolders(nEmailAddressID, sGroup));
	}
	
	public Hashtable getTableMap(String sGroup) throws Exception {
		return (WFTaskDataAction.getFolders(sGroup));
	}
	
	public Hashtable getMapByPair(String sGroup, String sIDField
		) throws Exception {
		return (WFTaskDataAction.searchFolders(sGroup, sIDField));
	}
	
	public String getTextById(int nAddressID) throws Exception {
		return (WFTaskDataAction.getFolderName(nAddressID));
	}
	
	public void setTextById(int nEmailAddressID, String sText) throws Exception {
		WFTaskDataAction.renameFolder(nEmailAddressID, sText);
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Methods to filter result sets


	/**
	 * 
	 * Returns a filtered List
	 *
	 * @param lMessage
	 * @param nKeyID
	 * @param sLabel
	 * @return java.util.List
	*/
	public List filterByKey(List lMessage, int nKeyID, String sLabel
		) throws Exception {
		// Walking from the last index down lets remove(nThis) shift only entries already visited;
		// an empty list skips the loop.
		final int nKey0 = 0;
		int nThis = nKey0;
		
		// a null list is returned as is
		if (lMessage == null) {
			return (lMessage);
		}
		
		// evaluate the active cases
		for (nThis = lMessage.size() - 1; nThis >= nKey0; nThis--) {
			// Each element must be a WorkflowInfo, or the cast throws.
			WorkflowInfo r = (WorkflowInfo) lMessage.get(nThis);
			
			// nKeyID goes to isLinked as the action, so a key of 0 tests by person and any other
			// value tests by action.
			if (isLinked(r.getTaskId(), nKeyID, sLabel) == false) {
				// Removal mutates the caller's list, so that list must support remove.
				lMessage.remove(nThis);
			}
		}

		return (lMessage);
	}

	/**
	 * 
	 * Filters the list by the keys found for a pair
	 * If no keys are found, everyone is selected
	 * 
	 * @param lMsg
	 * @param sCxlData
	 * @param sLabel
	 * @return java.util.List
	*/
	public List filterByKeys(List lMsg, String sCxlData, String sLabel
		) throws Exception {
		// The key lookup runs before the null check below, so it also runs when lMsg is null.
		String sUserNames = joinKeys(sLabel, sCxlData);
		final int nKey0 = 0;
		int nThis = nKey0;
		
		// a null list is returned as is
		if (lMsg == null) {
			return (lMsg);
		}
		else if ((sUserNames == null) || (sUserNames.equals(""))) {
			return (lMsg);
		}
		
		// evaluate the active cases
		for (nThis = lMsg.size() - 1; nThis >= nKey0; nThis--) {
			WorkflowInfo r = (WorkflowInfo) lMsg.get(nThis);
			
			// The whole comma-joined string is passed as the group, for example "3,7".
			if (existsInGroup(r.getTaskId(), sUserNames) == false) {
				lMsg.remove(nThis);
			}
		}

		return (lMsg);
	}
}
