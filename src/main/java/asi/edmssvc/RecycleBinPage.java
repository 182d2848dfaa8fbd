/*
 * Serves the trash-bin page: it first applies any requested action (purge checked rows, purge
 * everything listed, or restore checked rows), then fills the "oe_recycle_view" template with one
 * page of records and writes it to the response. Rendering and the actions are tied by checkbox
 * names: each row's checkbox is named "fCheck" plus its row index and carries the record id, and
 * the action methods scan those names from 0 up to the session's row count. Purging sets status
 * "P" on an item and, recursively, on its sub-items; restoring sets status "C" on an item and,
 * recursively, on its ancestors.
 */
package asi.edmssvc;

import asi.edms.common.AccessManager;
import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.FileRecord;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.HttpServer;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RecycleBinPage {

	private DocumentMgr dataMgr = null;

	public RecycleBinPage() {

	}

	private void init() throws Exception {
	}

	/**
	 * Returns 0 for null or non-numeric input, so "3" gives 3 while "abc" or a missing parameter
	 * gives 0.
	 */
	private int parseIntOrZero(String value) {
		int id = 0;
		if (value == null)
			return 0;
		try {
			id = Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			id = 0;
		}

		return id;
	}

	/**
	 * Builds the table body: a null list yields "", an empty list yields one centred "empty" row,
	 * and a null entry still gets an empty row so later indices keep their position.
	 */
	private String renderRecycleRows(List recordList) throws Exception {
		String rows = "";

		if (recordList != null) {
			if(recordList.size()==0){
				rows +="<TR><TD height=\"200\" valign=\"middle\" align=\"center\"><B>Your Trash-Bin is Empty. </B></TD></TR>";
			}
			for (int i = 0; i < recordList.size(); i++) {
				
				FileRecord content = (FileRecord) recordList.get(i);

				// Stripes rows by one-based position: i=0 gives 1%2=1, "fbOdd"; i=1 gives
				// "fbEven".
				String rowClassOE = (i + 1) % 2 == 0 ? "fbEven" : "fbOdd";

				rows += "<TR class=\"" + rowClassOE + "\">";

				if (content != null) {
					rows+= renderRecycleRow(content, i);
				}
				rows += "</TR>" + "\r\n";
			}
		}
		return rows;
	}

	/**
	 * Chooses the icon by record type: "U", "M", "D" get fixed icons, "F" uses the file extension
	 * as key, anything else uses the empty key; a null type throws NullPointerException from
	 * equals.
	 */
	private static String resolveItemIcon(String icon, String type) {
		String val = "";
		if (type.equals("U"))
			val = resolveIconUrl("link");
		else if (type.equals("M"))
			val = resolveImage("navForumI");
		else if (type.equals("D"))
			val = resolveIconUrl("closed_folder");
		else if (type.equals("F"))
			val = resolveIconUrl(icon);
		else
			val = resolveIconUrl("");
		return val;
	}
	/**
	 * Any lookup failure is printed and swallowed, leaving "" as the image source.
	 */
	private static String resolveIconUrl(String key){
		String icon = "";
		try {
			icon = asi.edmsapi.IconResolver.getInstance().getIcon(key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return icon;
	}
	private static String resolveImage(String key){
		String image = "";
		try {
			image = asi.edmsapi.IconResolver.getInstance().getImage(key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Emits six cells for one record: checkbox plus icon, name with owner and MIME type, a blank
	 * cell, size, creation date as MM/dd/yyyy, and thumbnail; archived records show their name in
	 * bold green.
	 */
	public static String renderRecycleRow(FileRecord record, int rowIdx) throws Exception {
		String html = "";
		String extStr = null;
		String resName = null;
		String resPath=null;

		String idStr = "";

		int resId = 0;

		resId = record.getId();
		idStr = Integer.toString(resId);
		resPath = record.getPath();
		if (resPath != null)
			extStr = DocUtils.getExtension(resPath);
		if (extStr == null)
			extStr = "";

		resName = record.getName();
		resName.replaceAll("'", "&rsquo;");
		resName.toUpperCase();
		
		String resType = record.getType();

		Timestamp tm=record.getCreated();
		

		//retrieve the resource mime type
		String mimetype = record.getMimeType();
		boolean isPublic = record.isArchived();

		html += "<TD width=\"3%\" valign='top' nowrap>";

		// The name "fCheck"+rowIdx is what deleteChecked and restoreChecked read back, so the
		// index must match the row's position on the page.
		html += "<input type=\"checkbox\" name=fCheck" + rowIdx + " value=\"" + idStr + "\" unchecked>";

		html += "<IMG SRC=\"" + resolveItemIcon(extStr, resType) + "\" BORDER=0>";

		html += "</TD>";

		// column 2: resource name
		html += "<TD width=\"30%\" nowrap align=\"left\">";

		if (isPublic) {
			html += "<font color=\"#008000\"><b>" + ValueUtil.escapeHtml(resName) + "</b></font>";
		}
		else {
			html += ValueUtil.escapeHtml(resName);
		}

		if (record.getOwner() != null)
			html += "<br>&nbsp;" + "[FID]" + ValueUtil.escapeHtml(record.getOwner());
		html += "<br>&nbsp;" + ValueUtil.escapeHtml(mimetype);

		html += "</TD>";

		// column for file type
		html += "<TD nowrap width=\"6%\">";
		html += "&nbsp;";
		html += "</TD>";

		// column for file size
		html += "<TD width=\"6%\" nowrap align=\"right\">" + "&nbsp;" + record.getSize() + "</TD>";

		//column 5: create time
		html += "<TD width=\"7%\" nowrap align=\"right\">" + "&nbsp;"
				+ WebFormHelper.formatDateWithPattern("MM/dd/yyyy", tm) + "</TD>";
		html += "<TD nowrap width=\"8%\" align=\"left\">&nbsp;" + record.getThumbnail() + "</TD>";

		return html;
	}

	/**
	 * Shows the select-all checkbox only when at least one record is listed; otherwise the cell
	 * holds just a non-breaking space.
	 */
	private String renderSelectAll(List recordList,UserSession session) {
		String html = "&nbsp;";
		Locale locale = session.getLocale();
		String mark = LabelResources.getInstance().getLabel("G59.",locale,"TrashBinSelectAll");
		if (recordList != null && recordList.size() > 0)
			html = "<input name=\"selectAll\" type=\"checkbox\" value=\"all\" onclick=\"selectAllCheckBox();\"> <B>"
					+ mark+ "</B>";
		return html;
	}

	private String buildAlertScript(String errorMsg) {
		return new StringBuffer().append("alert('").append(errorMsg).append("');").toString();
	}

	/**
	 * Any exception here is printed and swallowed, so the caller still writes whatever part of the
	 * template was filled.
	 */
	private void populatePage(TemplateRenderer t, UserSession session, HttpServletRequest req,
			String errorMsg) throws Exception {
		try {
			//read number of rows a page influenced by the user profile
			int noOfFilesPerPage = session.getRowCount();

			//if nextPageNumber=0, show 1st page
			int nextPageNumber = parseIntOrZero(req.getParameter("PAGENUMBER"));

			String trashBinPageUrl = req.getRequestURI();

			LinkedList recordList = null;
			int total = 0;
			int pageSize = 0;
			//	Next Page, take step of "noOfFilesPerPage" and the page number keeps within range.
			Hashtable results = DocumentMgr.getInstance().getCounts(session,
					noOfFilesPerPage, nextPageNumber + 1);

			// When no results come back the list stays null and total 0, so the rows render as ""
			// and the select-all cell as blank.
			if (results != null) {
				recordList = (LinkedList) results.get("TREE_LIST");
				pageSize = (Integer) results.get("TREE_PAGE_TOTAL");
				total = (Integer) results.get("TREE_ROW_TOTAL");
			}

			// build the list page ------------------------------

			LabelResources.getInstance().populateLabels(t, "G59.",session.getLocale());

			// ----- hidden fields
			t.set("actionURL", trashBinPageUrl);
			t.set("advAction", HttpServer.actionParam);
			t.set("advSubAction", CommonConstants.advancedSubAction);

			t.set("actionURL", trashBinPageUrl);
			t.set("sessionId", session.getSessionId());
			// Flags of 0 select plain browsing; any other value selects tree browsing.
			if (session.getFlags() == 0)
				t.set("fm_subaction", "BROWSER");
			else
				t.set("fm_subaction", "TREE_BROWSER");

			t.set("userSubAction_Action_Delete", "RECYCLE_ACTION_DELETE");
			t.set("userSubAction_Action_Delete_All",
					"RECYCLE_ACTION_DELETE_ALL");
			t.set("userSubAction_Action_Restore",
					"RECYCLE_ACTION_RESTORE");

			t.set("SELECTALL", renderSelectAll(recordList,session));

			t.set("RECYCLEFILES", renderRecycleRows(recordList));
			t.set("recycleFileNumber", String.valueOf(total));

			//Build Navigation Links
			String navBar = PageNavigator.getInstance().buildNavLinks(pageSize, nextPageNumber);
			t.set("NAVIGATIONBAR", navBar);

			t.set("refreshURL", buildRefreshUrl(session, trashBinPageUrl));

			if (errorMsg != null)
				t.set("errorScript", buildAlertScript(errorMsg));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For page "/bin" and session "S" this gives "/bin?loginSessionId=S&action=RECYCLE_REQUEST".
	 */
	private String buildRefreshUrl(UserSession session, String pageUrl) throws Exception {
		StringBuffer u = new StringBuffer();
		u.append(pageUrl);
		u.append("?loginSessionId=").append(session.getSessionId()).append("&").append("action")
				.append("=").append("RECYCLE_REQUEST");

		return u.toString();
	}

	/**
	 * Scans fCheck0 to fCheck(maxRows-1), skipping absent ones; a non-numeric value throws
	 * NumberFormatException out of renderPage. File resources need "FD" access, others "A".
	 * Allowed items are purged at once, and a denial only sets the message, so later items are
	 * still processed.
	 */
	private String deleteChecked(UserSession session, HttpServletRequest req, int maxRows) throws Exception {

		String checkedId = "";
		int id = 0;
		String msg=null;
		for (int i = 0; i < maxRows; i++) {
			checkedId = req.getParameter("fCheck" + i);
			if (checkedId != null) {
				id = Integer.parseInt(checkedId);
				//determine permission, as deleting the resource from its folder does
				if (EdmsSecurityManager.getInstance().canAccess(id, session.userId, session.domainId, EdmsFileManager.isFileResource(session.domainId, id) ? "FD" : "A"))
					purgeItem(id);
				else
					msg="You are not allowed to delete this file.";
			}
		}
		return msg;
	}

	
	/**
	 * Wraps a single id in a list so the recursive purge can handle it and its sub-items alike.
	 */
	public static void purgeItem(int id) throws Exception {
		LinkedList ids=new LinkedList();
		ids.add(new Integer(id));
		purgeRecords(ids, "P");
		
	}

	/**
	 * Depth-first: each id gets the status before its sub-ids are fetched and handled in turn.
	 */
	private static void purgeRecords(LinkedList idList, String purgedCode) throws Exception {
		DocumentMgr dataMgr = DocumentMgr.getInstance();
		if (dataMgr == null)
			return;

		for (int idx = 0; idx < idList.size(); idx++) {
			int id = ((Integer)idList.get(idx)).intValue();
			dataMgr.setStatus(id, purgedCode);
			purgeRecords(dataMgr.listSubIds(id), purgedCode);
		}
	}

	/**
	 * Lists every record on one page of up to 9999999 rows and purges each; if getCounts returns
	 * null nothing is purged.
	 */
	private void deleteAll(HttpServletRequest req, UserSession userSession)
			throws Exception {
		Hashtable results = DocumentMgr.getInstance().getCounts(userSession,
				9999999, 1);
		LinkedList recordList = new LinkedList();
		int id = 0;
		if (results != null)
			recordList = (LinkedList) results.get("TREE_LIST");

		for (int i = 0; i < recordList.size(); i++) {

			FileRecord record = (FileRecord) recordList.get(i);
			if (record != null) {
				id = record.getId();
				purgeItem(id);
			}
		}
	}

	/**
	 * Reads the same checkbox names as deleteChecked; the value getStatusCode returns for each
	 * item is the id checked for "FM" access before restoring. Denials set the message and the
	 * loop continues.
	 */
	private  String restoreChecked(UserSession session, HttpServletRequest req, int maxRows) throws Exception {
		AccessManager accessMgr = AccessManager.getInstance();
		DocumentMgr dataMgr = DocumentMgr.getInstance();
		String checkedId = "";
		int id = 0;
		int destId=0;
		String msg=null;
		for (int i = 0; i < maxRows; i++) {
			
			checkedId = req.getParameter("fCheck" + i);
			if (checkedId != null) {
				id = Integer.parseInt(checkedId);
				destId = dataMgr.getStatusCode(id);
				//determine permission
				if (EdmsSecurityManager.getInstance().canAccess(destId, session.userId, session.domainId, "FM")) 
					restoreItem(id);
				else
					msg="You are not allowed to restore file to the destination directory.";
			}
		}
		return msg;
	}
	
	
	private static void restoreItem(int id) throws Exception {
		LinkedList ids=new LinkedList();
		ids.add(new Integer(id));
		restoreRecords(ids, "C");
	}

	/**
	 * Restoring an item also restores each ancestor and, recursively, their ancestors, so
	 * containing folders return with it.
	 */
	private static void restoreRecords(LinkedList idList, String restoredCode) throws Exception {
		DocumentMgr dataMgr = DocumentMgr.getInstance();
		if (dataMgr == null)
			return;

		for (int idx = 0; idx < idList.size(); idx++) {
			int id = ((Integer)idList.get(idx)).intValue();
			dataMgr.setStatus(id, restoredCode);
			restoreRecords(dataMgr.listAncestors(id), restoredCode);
		}
	}

	/**
	 * The subaction runs before populatePage so the listing shown already reflects the purge or
	 * restore.
	 */
	public void renderPage(UserSession session, HttpServletRequest req, HttpServletResponse resp)
			throws Exception {

		init();
		String errorMsg = null;
		PrintWriter out = resp.getWriter();

		//create a renderer
		TemplateRenderer t = TemplateLoader.getTemplates().get("oe_recycle_view").createRenderer();

		String subAction = req.getParameter("subaction");
		// The same row count sizes the displayed page, so the scan covers every checkbox index a
		// page can hold.
		int maxRows = session.getRowCount();

		if ("RECYCLE_ACTION_DELETE".equals(subAction)) {
			
			errorMsg=deleteChecked(session, req, maxRows);

		}
		if ("RECYCLE_ACTION_DELETE_ALL".equals(subAction)) {
			
			deleteAll(req, session);
		}
		if ("RECYCLE_ACTION_RESTORE".equals(subAction)) {
			
			errorMsg=restoreChecked(session, req, maxRows);
		}

		populatePage(t, session, req, errorMsg);
		t.write(out);

	}
}
