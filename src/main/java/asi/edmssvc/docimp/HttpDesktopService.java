/*
 * Answers desktop-client HTTP requests: process reads the "subaction" parameter and hands the
 * request to exactly one private handler, which reads its own parameters, asks a data-access
 * singleton for data and writes a tagged text reply. Every reply line is a "$TAG" name, a
 * Delimiters.verticalTab, the value and a Delimiters.formFeed, printed with println. List replies
 * usually start with a size tag, followed by tags suffixed with the item index. Each handler
 * flushes and closes the response writer itself. Any exception is caught in process and only
 * logged, so the client gets whatever was written before the failure. init must run first, because
 * the logger field stays null until then.
 */
package asi.edmssvc.docimp;

import asi.advclt.docimp.Delimiters;
import asi.edms.data.DataDocType;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.PageResult;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.OperatorUser;
import asi.edms.data.WorkflowTemplateWriter;
import asi.edms.data.DocumentClass;
import asi.edms.data.OptionValue;
import asi.edms.data.FileResource;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.StatusCache;
import asi.edms.data.UserInfo;
import asi.edms.data.TemplateManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.WorkflowHelper;
import asi.utility.RoleDataAccess;
import asi.edmsapi.UserProfileDA;
import asi.edmsapi.WorkflowService;
import asi.edmsapi.EdmsUserManager;
import asi.utility.HttpService;
import asi.utility.Logger;
import asi.utility.AppConfig;
import asi.utility.CodeEntry;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @desc: DesktopService, handle desktop client request about info from server
 * 
 */
public class HttpDesktopService implements HttpService {
	/**
	 * Set only by init; process and logException both call it, so a request arriving before init
	 * fails on the first log call.
	 */
	private Logger logger = null;
	private AppConfig config = null;
	private int defaultLimit = 20;

	public HttpDesktopService() {

	}

	/**
	 * Fills the shared logger that every handler and logException rely on; the config argument is
	 * not assigned to the config field.
	 */
	public void init(AppConfig config) throws Exception {
		logger = Logger.getInstance();
		AppConfig.getInstance();
	}

	public void close() throws Exception {

	}

	public void process(HttpServletRequest request,
			HttpServletResponse response) {

		try {
			// Must come before any handler calls getWriter, because the servlet API applies the
			// charset to the writer only when the type is set first; replies are then encoded as
			// UTF-8.
			response.setContentType("text/html; charset=utf-8");

			String funcCode = request.getParameter("subaction");

			logger.info("Desktop sub action code: " + funcCode);
			// A request with no subaction gets no reply lines, only the content type and an empty
			// body.
			if (funcCode == null) {
				logger.info("Desktop Server error. There is no subaction defined in the request");
			} else if (funcCode != null && funcCode.equals("getdoctypes")) {
				writeDocTypes(request, response);
			} else if (funcCode != null && funcCode.equals("getdoctypedetails")) {
				writeDocTypeDetails(request, response);
			} else if (funcCode != null && funcCode.equals("getrespath")) {
				writeResPath(request, response);
			} else if (funcCode != null && funcCode.equals("getmetadataoptions")) {
				writeMetadataOptions(request, response);
			}  else if (funcCode != null && funcCode.equals("get_group_list")) {
				writeGroupList(request, response);
			} else if (funcCode != null && funcCode.equals("get_user_list")) {
				writeUserList(request, response);
			} else if (funcCode != null && funcCode.equals("get_userprofile")) {
				writeUserProfile(request, response);
			} else if (funcCode != null && funcCode.equals("get_template_list")) {
				writeTemplateList(request, response);
			} else if (funcCode != null && funcCode.equals("add_workflow")) {
				addWorkflow(request, response);
			} else if (funcCode != null && funcCode.equals("get_groupdata")) {
			    // get group data
				writeGroupData(request, response);
			} else if (funcCode != null && funcCode.equals("get_notifydata")) {
			    // get user type, group or person
				writeNotifyData(request, response);
			} else if (funcCode != null && funcCode.equals("get_persondata")) {
			    // get person info
				writePersonData(request, response);
			} else if (funcCode != null && funcCode.equals("get_doctype")) {
			    // Get doctype by orderid
				writeDocType(request, response);
			} else if (funcCode != null && funcCode.equals("get_doctype_by_name")) {
			    // Get doctype by name
				writeDocTypeByName(request, response);
			} else if (funcCode != null && funcCode.equals("get_workflowtemplate")) {
			    // Get workflow template related files and folders
				writeWorkflowTemplate(request, response);
			} else if (funcCode != null && funcCode.equals("process_template")) {
			    // process template, include active, duplicte, suspend, validate and delete template.
				processTemplate(request, response);
			} else if (funcCode != null && funcCode.equals("get_template_summary")) {
			    // Get workflow template summary
				writeTemplateSummary(request, response);
			}  else if (funcCode != null && funcCode.equals("validate_folder_generator")) {
			    // Validates a folder generator
				validateFolderGenerator(request, response);
			} else {
				// An unrecognised code is only logged, and the response body stays empty.
				logger.info("Desktop Server error. Unknow request: " + funcCode);
			}
		} catch (Exception ex) {
			// No error tag is sent. If a handler fails part way, for example on a non-numeric id,
			// the client receives the lines printed so far, or nothing.
			this.logException(ex);
		}
		
	}

	/**
	 * @desc Get doctype list
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void writeDocTypes(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Both values are copied into a new UserSession; this handler does no other check on them.
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");

		UserSession session = new UserSession();
		session.setUserId(userId);
		session.setDomainId(domainId);

		// Returns a raw List whose items are cast to DocumentClass below; a different item type
		// would throw ClassCastException, which process only logs.
		java.util.List types = DataDocType.getFullDocTypes(session);

		PrintWriter writer = response.getWriter();

		// A null list produces an empty body. An empty list still sends "$TYPESIZE" with value 0
		// and no item lines.
		if (types != null) {
			// Total doc type record number
			String tag = "$TYPESIZE"
					+ Delimiters.verticalTab + types.size()
					+ Delimiters.formFeed;
			writer.println(tag);

			DocumentClass item = null;
			for (int i = 0; i < types.size(); i++) {
				item = (DocumentClass) types.get(i);

				// For the item at index 1 with class id 7, the two lines are "$DOCTYPEID1", tab,
				// "7", form feed, then "$DOCTYPENAME1", tab, its name, form feed.
				String tagId = "$DOCTYPEID" + i
						+ Delimiters.verticalTab + item.getClassId()
						+ Delimiters.formFeed;
				writer.println(tagId);

				String tagName = "$DOCTYPENAME" + i
						+ Delimiters.verticalTab + item.getName()
						+ Delimiters.formFeed;
				writer.println(tagName);
			}
		}

		// Closing the writer ends the response, so nothing can be appended after this handler
		// returns.
		writer.flush();
		writer.close();
	}
	
	
	/**
	 * Return parsed workflow template file name
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	private void writeWorkflowTemplate(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Get parameter
		String strTemplatetId = request.getParameter("templateid");
		// A missing or non-numeric templateid throws NumberFormatException before anything is
		// written, so the reply is empty.
		int templateId = Integer.parseInt(strTemplatetId);
		String domainId = request.getParameter("domainid");
		
		UserSession session = new UserSession();
		// Only the domain is set on this session; no user id is passed to WorkflowService.
		session.setDomainId(domainId);
		
		WorkflowService service = WorkflowService.getInstance();
		
		// Parse template
		WorkflowDefinition template = 
			service.getTemplate(session, templateId);
		
		// Write template file
		WorkflowTemplateWriter writer = new WorkflowTemplateWriter();
		// The folder comes from the StatusCache entry "Ftp_UploadFolder". addWorkflow reads the
		// same entry, so a name sent back here can be resolved there.
		String uploadUrl = StatusCache.getValue("Ftp_UploadFolder");
		// Set tempate file path.
		String oexFile = System.currentTimeMillis() + "_" + strTemplatetId + ".oex";
		String templateFile = uploadUrl + File.separator + oexFile;
		// The file is written before the null check below, and whatever writeToFile throws reaches
		// process before any reply line exists.
		writer.writeToFile(template, templateFile, domainId);
		
		// Send template file name.
		PrintWriter pw = response.getWriter();
		if (template != null) 
		{
			// Only the bare file name is sent, not templateFile with its folder.
			String fileName = 
				"$FILENAME" + Delimiters.verticalTab
				+ oexFile + Delimiters.formFeed;
			
			pw.println(fileName);
		}
		pw.flush();
		pw.close();
	}
	

	/**
	 * @desc Get user group
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void writeGroupData(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");

		java.util.List types = null;
		CodeEntry item = null;

		// Looks up one role for the user in the domain; only its name is sent, as "$ROLENAME".
		item = RoleDataAccess.getInstance().getRole(domainId, userId);

		PrintWriter writer = response.getWriter();

		// When no role is found, the reply body is empty.
		if (item != null) {
			String tagName = "$ROLENAME"
					+ Delimiters.verticalTab + (item.getName())
					+ Delimiters.formFeed;
			writer.println(tagName);
		}

		writer.flush();
		writer.close();
		item = null;
	}

	/**
	 * @desc Get doctype by order id
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void writeDocType(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String docTypeId = request.getParameter("typeid");
		String domainId = request.getParameter("domainid");

		java.util.List types = null;
		DocumentClass item = null;
  		
		// The typeid text is parsed here, so a missing value throws before the writer is opened.
		// The lookup uses both domain and numeric id.
		item = DataDocType.getDocTypeByDomainAndId(domainId, Integer.parseInt(docTypeId));

		PrintWriter writer = response.getWriter();

		if (item != null) {
			String tagName = "$DOCTYPENAME"
					+ Delimiters.verticalTab + (item.getName())
					+ Delimiters.formFeed;
			writer.println(tagName);
		}

		writer.flush();
		writer.close();
		item = null;
	}

	
	/**
	 * Return specified document type id by name
	 * @param request HttpSerlvetRequest
	 * @param response HttpServletResponse
	 * @throws Exception
	 */
	private void writeDocTypeByName(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String docTypeName = request.getParameter("typename");
		String domainId = request.getParameter("domainid");

		// The lookup is by exact name within the given domain; when nothing matches, the body is
		// empty.
		DocumentClass docType = DataDocType.getDocTypeByName(domainId, docTypeName);

		PrintWriter writer = response.getWriter();
		// If found specified doc type
		if (docType != null) {
			
			// Send document type id
			int docTypeId = docType.getClassId();
			// This id tag has no index suffix, unlike the "$DOCTYPEID<i>" lines of writeDocTypes,
			// because only one type is returned.
			String tagDocTypeId = 
				"$DOCTYPEID" + Delimiters.verticalTab 
				+ docTypeId + Delimiters.formFeed;
			writer.println(tagDocTypeId);
			
			// Send document type metadata 
			java.util.List details = docType.getAttributes();
			// When getAttributes returns null, only the id line is sent. Otherwise a "$SIZE" line
			// is followed by four lines per attribute.
			if (details != null) 
			{
				int detailsSize = details.size();
				// details size
				String tagDetailsSize = 
					"$SIZE" + Delimiters.verticalTab
					+ detailsSize + Delimiters.formFeed;
				writer.println(tagDetailsSize);
				
				for (int i = 0; i < detailsSize; i++) 
				{
					// details id
					PageResult docDetail = (PageResult) details.get(i);
					// Each PageResult is mapped as offset to "$DOCTYPESID", name to
					// "$DOCTYPESNAME", pages to "$DOCTYPESOTID" and total to "$DOCTYPESORDERNUM".
					// An attribute at index 0 with offset 12 gives "$DOCTYPESID0", tab, "12", form
					// feed.
					String TagDetailsId = 
						"$DOCTYPESID" + i + Delimiters.verticalTab
						+ docDetail.getOffset() + Delimiters.formFeed;
					writer.println(TagDetailsId);
					
					// details name
					String TagDetailsName = 
						"$DOCTYPESNAME" + i + Delimiters.verticalTab
						+ docDetail.getName() + Delimiters.formFeed;
					writer.println(TagDetailsName);
					
					// details type
					String TagDetailsType = 
						"$DOCTYPESOTID" + i + Delimiters.verticalTab
						+ docDetail.getPages() + Delimiters.formFeed;
					writer.println(TagDetailsType);
					
					// details order number
					String TagDetailsOrderNum = 
						"$DOCTYPESORDERNUM" + i + Delimiters.verticalTab
						+ docDetail.getTotal() + Delimiters.formFeed;
					writer.println(TagDetailsOrderNum);
					
				}
			}
			
			
			
		}

		writer.flush();
		writer.close();
		docType = null;
	}
	
	/**
	 * @desc What is user, person or group?
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void writeNotifyData(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// The "userid" parameter is used as a name here, for both the role lookup and the person
		// lookup.
		String userName = request.getParameter("userid");
		String domainId = request.getParameter("domainid");

		CodeEntry item = null;
		String userType = null;

		// Groups are checked first. A matching role name sets "G", and the person lookup is then
		// skipped entirely.
		item = RoleDataAccess.getInstance().getRoleByName(domainId, userName);
		UserInfo user = null;
		if (null != item) {
			userType = "G";
		} else {
			// This runs only when no role matched, so user stays null whenever userType is "G".
			// The two types can therefore never both apply.
			user = EdmsUserManager.getInstance().getResourceInfo(userName);
		}
		// "P" is set only for a found person. When neither lookup matches, userType stays null and
		// the body is empty.
		if (user != null) {
			userType = "P";
		}
		PrintWriter writer = response.getWriter();

		if (userType != null) {
			String tagName = "$USERTYPE"
					+ Delimiters.verticalTab + (userType)
					+ Delimiters.formFeed;
			writer.println(tagName);
		}

		writer.flush();
		writer.close();
	}

	/**
	 * @desc Get person info
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void writePersonData(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String userName = request.getParameter("userid");
		String domainId = request.getParameter("domainid");

		UserInfo userInfo = null;
		// The person is found by name alone; the domainId read above is not passed to the lookup.
		userInfo = EdmsUserManager.getInstance().getResourceInfo(userName);

		PrintWriter writer = response.getWriter();

		if (userInfo != null) {
			// person info
			String loginid = userInfo.getFullName();
			String firstName = userInfo.getCompany();
			String lastName = userInfo.getCity();

			String tagId = "$LOGINID" + Delimiters.verticalTab
					+ loginid + Delimiters.formFeed;
			writer.println(tagId);

			tagId = null;
			tagId = "$FIRSTNAME" + Delimiters.verticalTab
					+ firstName + Delimiters.formFeed;
			writer.println(tagId);

			tagId = null;
			tagId = "$LASTNAME" + Delimiters.verticalTab
					+ lastName + Delimiters.formFeed;
			writer.println(tagId);

		}

		writer.flush();
		writer.close();

		userInfo = null;
	}


	/**
	 * @desc Get meta options by detail id
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void writeMetadataOptions(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String tdId = request.getParameter("detailsId");
		// detailsId must be numeric; otherwise parsing throws and the reply is empty.
		int typeTdId = Integer.parseInt(tdId);
		String domainId = request.getParameter("domainid");

		// Options are fetched by detail id only; the domain plays no part.
		java.util.List values = DataDocType
				.getOptionValueList(typeTdId);

		PrintWriter writer = response.getWriter();

		if (values != null) {
			// Total option number
			String tag = "$SIZE" + Delimiters.verticalTab
					+ values.size() + Delimiters.formFeed;
			writer.println(tag);

			OptionValue item = null;
			for (int i = 0; i < values.size(); i++) {
				item = (OptionValue) values.get(i);

				// The index suffix pairs each value with its position, e.g. the third option is
				// sent as "$OPTION2".
				String tagOption = "$OPTION" + i + Delimiters.verticalTab
						+ item.getValue() + Delimiters.formFeed;
				writer.println(tagOption);
			}
		}

		writer.flush();
		writer.close();
	}
	
	/**
	 * @desc: Get path of a file
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void writeResPath(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		logger.info("HttpDesktopService: getResPath request...........");
		String id = request.getParameter("resid");
		// A non-numeric resid throws before any output, so the client gets no $PATH line at all in
		// that case.
		int rid = Integer.parseInt(id);
		String domainId = request.getParameter("domainid");

		PrintWriter writer = response.getWriter();

		String path = null;
		// The resource id and domain are resolved to a logical path; a null result is handled in
		// the else branch.
		path = EdmsFileManager.getLogicalPath(rid, domainId);

		if (path != null) {
			logger
					.info("HttpDesktopService: getResPath request, path: "
							+ path);

			String tagPath = "$PATH" + Delimiters.verticalTab
					+ path + Delimiters.formFeed;
			writer.println(tagPath);
		} else { // string format should like: "\" at least
			// Both branches write exactly one $PATH line, so a parsed request always yields a
			// value. The Java literal "\\" is a single backslash character.
			String tagPath = "$PATH" + Delimiters.verticalTab
					+ "\\" + Delimiters.formFeed;
			writer.println(tagPath);
		}

		path = null;
		writer.flush();
		writer.close();
	}

	/**
	 * @desc Get doc type details
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void writeDocTypeDetails(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String id = request.getParameter("doctypeid");
		// Only the numeric type id is used; no domain parameter is read here.
		int typeId = Integer.parseInt(id);

		java.util.List types = DataDocType.getDocTypeDetails(typeId);

		PrintWriter writer = response.getWriter();

		if (types != null) {
			// Total detail record number
			String tag = "$DETAILSIZE" + 
					Delimiters.verticalTab + types.size() + Delimiters.formFeed;
			writer.println(tag);

			PageResult item = null;
			for (int i = 0; i < types.size(); i++) {
				item = (PageResult) types.get(i);

				// This uses the same PageResult mapping as writeDocTypeByName (offset, name,
				// pages, total) but with "$DETAILSID", "$TYPEDETAILNAME", "$TYPEDETAILOTID" and
				// "$TYPEDETAILORDER" tags. Item 1 with offset 5 gives "$DETAILSID1", tab, "5",
				// form feed.
				String tagId = "$DETAILSID" + i + Delimiters.verticalTab
						+ item.getOffset() + Delimiters.formFeed;
				writer.println(tagId);

				String tagName = "$TYPEDETAILNAME" + i + Delimiters.verticalTab
						+ item.getName() + Delimiters.formFeed;
				writer.println(tagName);
				
				String tagType = "$TYPEDETAILOTID" + i + Delimiters.verticalTab
						+ item.getPages() + Delimiters.formFeed;
				writer.println(tagType);
				
				String tagOrder = "$TYPEDETAILORDER" + i + Delimiters.verticalTab
						+ item.getTotal() + Delimiters.formFeed;
				writer.println(tagOrder);
			}
		}

		writer.flush();
		writer.close();
	}

	/**Write user group list to response pring writer
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws Exception 
	 */
	private void writeGroupList(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String domainId = request.getParameter("domainid");
		String userName = request.getParameter("userid");
		
		UserSession session = new UserSession(domainId, userName);
		// Fetches the groups the user belongs to in the domain; a null list leaves the body empty.
		java.util.List list = RoleDataAccess.getInstance().getUserGroups(domainId, userName);
		
		
		PrintWriter writer = response.getWriter();
		

		if (list != null) 
		{
			// Group List numbers
			String tag = "$LISTSIZE" + Delimiters.verticalTab
					+ list.size() + Delimiters.formFeed;
			writer.println(tag);

			CodeEntry item = null;
			for (int i = 0; i < list.size(); i++) 
			{
				item = (CodeEntry) list.get(i);

				// Each CodeEntry is sent as four lines: code as "$GROUPID", name as "$GROUPNAME",
				// value as "$GROUPDESC" and extra as "$GROUPDEFAULT", all suffixed with the index.
				String tagId = "$GROUPID" + i + Delimiters.verticalTab
						+ item.getCode() + Delimiters.formFeed;
				writer.println(tagId);

				String tagName = "$GROUPNAME" + i + Delimiters.verticalTab
						+ item.getName() + Delimiters.formFeed;
				writer.println(tagName);
				
				String tagDesc = "$GROUPDESC" + i + Delimiters.verticalTab
						+ item.getValue() + Delimiters.formFeed;
				writer.println(tagDesc);
				
				String tagDefault = "$GROUPDEFAULT" + i + Delimiters.verticalTab
						+ item.getExtra() + Delimiters.formFeed;
				writer.println(tagDefault);
			}
		}
		
		writer.flush();
		writer.close();
	}
	
	/**Write user list to response pring writer
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws Exception 
	 */
	private void writeUserList(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String domainId = request.getParameter("domainid");
		String login_id = request.getParameter("login_id");
		String first_name = request.getParameter("first_name");
		// Only first and last names are URL-decoded as UTF-8 here, so "%C3%A9" becomes "é" and "+"
		// becomes a space; the other filters are used as received.
		first_name = first_name != null ? URLDecoder.decode(first_name,"UTF-8") : null;
		String last_name = request.getParameter("last_name");
		last_name = last_name != null ? URLDecoder.decode(last_name,"UTF-8") : null;
		String email = request.getParameter("email");
		String phone = request.getParameter("phone");
		String fax = request.getParameter("fax");
		String group_id = request.getParameter("group_id");
		// Every search in this handler runs with access level 1, set on the filter object below.
		int accessLevel = 1;
		
		// Each text filter that is null or empty becomes "", and the true branches leave the value
		// unchanged. group_id is not normalised and may stay null.
		if(login_id != null && login_id.length() > 0){
			login_id = login_id;
		}
		else{
			login_id = "";
		}
		
		if(first_name != null && first_name.length() > 0){
			first_name = first_name;
		}else{
			first_name = "";
		}
		
		if(last_name != null && last_name.length() > 0){
			last_name = last_name;
		}else{
			last_name = "";
		}
		
		if(email != null && email.length() > 0){
			email = email;
		}else{
			email = "";
		}
		
		if(phone != null && phone.length() > 0){
			phone = phone;
		}else{
			phone = "";
		}
		
		if(fax != null && fax.length() > 0){
			fax = fax;
		}else{
			fax = "";
		}
		
		
		// The constructor takes fax before phone, while they are read in the opposite order above;
		// keep this argument order if the fields change.
		OperatorUser user = new OperatorUser(login_id,first_name,last_name,email,fax,phone,group_id);
		
		user.setAccessLevel(accessLevel);
		
		java.util.List list = EdmsUserManager.searchUsers(domainId, user, 99999);
		
		PrintWriter writer = response.getWriter();
		

		if (list != null) 
		{
			// User list size
			String tag = "$LISTSIZE" + Delimiters.verticalTab
					+ list.size() + Delimiters.formFeed;
			writer.println(tag);

			OperatorUser item = null;
			for (int i = 0; i < list.size(); i++) 
			{
				item = (OperatorUser) list.get(i);

				// Each user produces four indexed lines: operator id, login name, first name and
				// last name.
				String tagId = "$USERID" + i + Delimiters.verticalTab
						+ item.getOperatorId() + Delimiters.formFeed;
				writer.println(tagId);

				String tagName = "$LOGINID" + i + Delimiters.verticalTab
						+ item.getLoginName() + Delimiters.formFeed;
				writer.println(tagName);
				
				String tagfirstname = "$FIRSTNAME" + i + Delimiters.verticalTab
						+ item.getFirstName() + Delimiters.formFeed;
				writer.println(tagfirstname);
				
				String taglastname = "$LASTNAME" + i + Delimiters.verticalTab
						+ item.getLastName() + Delimiters.formFeed;
				writer.println(taglastname);
			}
		}

		writer.flush();
		writer.close();
	}
	/**
	 * Write workflow template list to response pring writer
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 */
	private void writeTemplateList(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		
		UserSession session = new UserSession();
		session.setUserId(userId);
		session.setDomainId(domainId);
		
		// Get workflow template list
		java.util.List list = TemplateManager.getInstance().getTemplates(session);
		
		PrintWriter writer = response.getWriter();

		if (null != list) {
			// workflow list size.
			String tag = "$LISTSIZE" + Delimiters.verticalTab
					+ list.size() + Delimiters.formFeed;
			writer.println(tag);

			WorkflowDefinition item = null;
			for (int i = 0; i < list.size(); i++) {
				item = (WorkflowDefinition) list.get(i);
				EdmsUserManager uManage = EdmsUserManager
						.getInstance();
				// The owner's full name is looked up separately for each template, so a list of n
				// templates makes n lookups.
				String userName = asi.edms.data.UserDataAccess.getUserFullName(item.getOwnerId());
				// Template id.
				String TagTemplateId = "$TEMPLATEID" + i
						+ Delimiters.verticalTab + item.getTemplateId()
						+ Delimiters.formFeed;
				writer.println(TagTemplateId);
				// Template name
				String tagTemplateName = "$TEMPLATENAME" + i
						+ Delimiters.verticalTab + item.getName()
						+ Delimiters.formFeed;
				writer.println(tagTemplateName);
				// Template owner
				String tagTemplateOwner = "$OWNERNAME" + i
						+ Delimiters.verticalTab + userName
						+ Delimiters.formFeed;
				writer.println(tagTemplateOwner);
				// Template version
				String tagTemplateVersion = "$VERSION" + i
						+ Delimiters.verticalTab + item.getVersion()
						+ Delimiters.formFeed;
				writer.println(tagTemplateVersion);
				// Active flag
				String tagActiveFlag = "$ACTIVE" + i
						+ Delimiters.verticalTab + item.isActive()
						+ Delimiters.formFeed;
				writer.println(tagActiveFlag);
				// Suspend flag
				String tagSuspend = "$SUSPEND" + i
						+ Delimiters.verticalTab + item.isSuspend()
						+ Delimiters.formFeed;
				writer.println(tagSuspend);
				// Template valid flag
				String tagValidFlag = "$VALIDITY" + i
						+ Delimiters.verticalTab + item.getValidated()
						+ Delimiters.formFeed;
				writer.println(tagValidFlag);
			}
		}

		writer.flush();
		writer.close();
	}// end writeTemplateList

	/**
	 * Write user profile detail
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void writeUserProfile(HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{		
		// The profile is fetched by user id alone; no domain parameter is read.
		String userId = request.getParameter("userid");
		
		UserInfo userInfo = UserProfileDA.getInstance()
				.getUserProfile(userId);
		PrintWriter writer = response.getWriter();
		// When no profile is found, the body is empty.
		if (userInfo != null) 
		{
			//********************************************** User
			//********************************************** Login ID
			writer.println("$LOGINID"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getFullName())
					+ Delimiters.formFeed);
			//********************************************** First Name
			writer.println("$FIRSTNAME"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getCompany())
					+ Delimiters.formFeed);
			//********************************************** Last Name
			writer.println("$LASTNAME"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getCity())
					+ Delimiters.formFeed);
			//********************************************** Email
			writer.println("$EMAIL"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getEmail())
					+ Delimiters.formFeed);
			//********************************************** User Type
			writer.println("$USERTYPE"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getLoginName())
					+ Delimiters.formFeed);
			//********************************************** Created Date
			writer.println("$CREATEDATE"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getCreatedDate().toString())
					+ Delimiters.formFeed);
			//********************************************** Expired Date
			writer.println("$EXPIREDDATE"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getShortCode())
					+ Delimiters.formFeed);
			//********************************************** Company 
			writer.println("$COMPANY"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getGroupNameAlt())
					+ Delimiters.formFeed);
			//********************************************** Position 
			writer.println("$POSITION"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getNickname())
					+ Delimiters.formFeed);
			//********************************************** Address 
			writer.println("$ADDRESS"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getDepartment())
					+ Delimiters.formFeed);
			//********************************************** City 
			writer.println("$CITY"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getJobTitle())
					+ Delimiters.formFeed);
			//********************************************** State 
			writer.println("$STATE"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getAltEmail())
					+ Delimiters.formFeed);
			//********************************************** Postcode 
			writer.println("$POSTCODE"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getOfficePhone())
					+ Delimiters.formFeed);
			//********************************************** Country 
			writer.println("$COUNTRY"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getFax())
					+ Delimiters.formFeed);
			//********************************************** Telephone
			writer.println("$TELEPHONE"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getPhotoPath())
					+ Delimiters.formFeed);
			//********************************************** Facsimile
			writer.println("$FAX"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getAddress())
					+ Delimiters.formFeed);
			//********************************************** User
			//********************************************** Working Folder Path
			writer.println("$WORKINGFOLDER"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getMemo())
					+ Delimiters.formFeed);
			//********************************************** Session Time Out
			writer.println("$SESSIONTIMEOUT"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(String.valueOf(userInfo.getMaxRetries()))
					+ Delimiters.formFeed);
			//********************************************** Default Domain ID
			writer.println("$DEFAULTDOMAINID"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getLocation())
					+ Delimiters.formFeed);
			// The name of default domain
			String DefaultDomainName = SystemDomainDao
					.findDomainNameById(userInfo.getLocation());
			//********************************************** Default Domain Name
			writer.println("$DEFAULTDOMAINNAME"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(DefaultDomainName)
					+ Delimiters.formFeed);
			//********************************************** AD Domain ID
			writer.println("$ADDOMAINID"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(userInfo.getExtension())
					+ Delimiters.formFeed);
			// The name of AD domain
			String addbookdomainName = SystemDomainDao
				.findDomainNameById(userInfo.getExtension());
			//********************************************** AD Domain Name
			writer.println("$ADDOMAINNAME"
					+ Delimiters.verticalTab
					+ this.emptyIfNull(addbookdomainName)
					+ Delimiters.formFeed);

			// getGroups is read as a list of FileResource domains. A null or empty list sends no
			// "$LISTSIZE" at all, unlike the other list handlers, which send 0.
			java.util.List domainList = userInfo.getGroups();
			if (null != domainList && 0 != domainList.size()) {
				//*********************************************** User
				//*********************************************** User Domain List
				writer.println("$LISTSIZE"
						+ Delimiters.verticalTab + domainList.size()
						+ Delimiters.formFeed);
				FileResource domain;
				for (int index = 0; index < domainList.size(); index++) 
				{
					domain = (FileResource)domainList.get(index);	

					// Each domain produces an indexed id line and name line, e.g. "$DOMAINID0" and
					// "$DOMAINNAME0" for the first.
					writer.println("$DOMAINID" + index
							+ Delimiters.verticalTab + domain.getId()
							+ Delimiters.formFeed);	
					writer.println("$DOMAINNAME" + index
							+ Delimiters.verticalTab + domain.getName()
							+ Delimiters.formFeed);
				}
			}
		}
		writer.flush();
		writer.close();
	}
	
	/**
     * Returns the given string, or an empty string if it is null.
	 * @param string 
     * @return String corresponding String object.
     */
    private String emptyIfNull(String string)
    {
        // Both null and "" yield "". Any other string is returned unchanged, so whitespace-only
        // values pass through.
        if (string == null || string.equals("")) {
            return "";
        } else {
            return string;
        }
    }
	
	/**Format the given integer value to String.
	 * If the given value is great than 0, just return
	 * that value in a string object; otherwise Undefined
	 * @param count int
	 * @return String
	 */
	private String formatCount(int count)
	{
		// Only positive counts are kept as numbers: 3 gives "3", while 0 or -2 give "Undefined".
		if (count > 0)
		{
			return String.valueOf(count);
		}
		
		return "Undefined";
	}// end formatCount
	
	/**log exception
	 * @param ex Exception
	 */
	public void logException(Exception ex){
		// process routes every caught handler exception here, and the exception is only logged.
		logger.error(ex);
	}

	/**
	 * Add document workflow
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws Exception 
	 */
	private void addWorkflow(HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		// Get parameters
		String domainId = request.getParameter("domainid");
		String userId = request.getParameter("userid");
		// This is expected to be a name like the one writeWorkflowTemplate returns in "$FILENAME",
		// for example "<millis>_42.oex".
		String oexFile = request.getParameter("oexfile");
		// Keep only the file name so the path stays inside the upload folder
		if (oexFile != null) {
			// With this step, a value such as "sub/x.oex" becomes "x.oex".
			oexFile = new File(oexFile).getName();
		}
		
		// Open file
		String uploadUrl = StatusCache.getValue("Ftp_UploadFolder");
		String oexFilePath = uploadUrl + File.separator +oexFile;
		File modelFile = new File(oexFilePath);
		
		PrintWriter writer = response.getWriter();
		
		// "$CODE" carries the int returned by importTemplate when the file exists, or "-1" when it
		// does not. Either way exactly one line is sent.
		if (modelFile.exists()) {	
			// Add workflow into system.
			int flag = WorkflowService.getInstance().importTemplate(modelFile, domainId, userId);
			writer.println("$CODE" + Delimiters.verticalTab
					+ flag + Delimiters.formFeed);
		} else {
			// The missing path is reported both on standard output and in the log.
			System.out.println("Can not find workflow file: "+oexFilePath);
			logger.warn("Can not find workflow file: "+oexFilePath);
	
			writer.println("$CODE" + Delimiters.verticalTab
					+ "-1" + Delimiters.formFeed);
	
		}
		
		
		writer.flush();
		writer.close();
	}

	/**
	 * Process workflow template
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws Exception 
	 */
	private void processTemplate(HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		
		UserSession session = new UserSession();
		session.setUserId(userId);
		session.setDomainId(domainId);
		
		String treatment;
		
		// Get template id
		String templateIdString = request.getParameter("templateid");
		// The id is parsed before the treatment is checked, so a bad id fails the request even
		// when the treatment is unknown.
		int templateId = Integer.parseInt(templateIdString);
		
		// Get treatment
		treatment = request.getParameter("treatment");
		String resultMessage = null;

		// Treatment names are matched exactly. A missing or unknown treatment leaves resultMessage
		// null, and nothing is written.
		if (treatment != null && treatment.equals("active_template")) {
			// process template active event
			resultMessage = this.activateTemplate(
					session, templateId);
		} else if (treatment != null && treatment.equals("copy_template")) {
			// process template duplicate event
			resultMessage = this.duplicateTemplate(
					session, templateId);
		} else if (treatment != null && treatment.equals("delete_template")) {
			// process template delete event
			resultMessage = this.deleteTemplate(
					session, templateId);
		} else if (treatment != null && treatment.equals("suspend_template")) {
			// process template suspend event
			resultMessage = this.suspendTemplate(
					session, templateId);
		} else if (treatment != null && treatment.equals("validate_template")) {
			// process template validate event
			resultMessage = this.validateTemplate(
					session, templateId);
		}
		
		PrintWriter writer = response.getWriter();
		// A null message, for example from activateTemplate when the template is not found,
		// produces an empty body.
		if (resultMessage != null)
		{
			writer
					.println("$RESULT"
							+ Delimiters.verticalTab
							+ resultMessage
							+ Delimiters.formFeed);
		}
		
		writer.flush();
		writer.close();

	}
	
	/**
	 * Utility method.
	 * Process activate template action
	 * @param session UserSession
	 * @param templateId int
	 * @return String
	 * @throws Exception 
	 */
	private String activateTemplate(
			UserSession session, int templateId) 
		throws Exception
	{
		String templateValid = null;
		
		TemplateManager manager = TemplateManager.getInstance();
		
		// The template is read through TemplateManager here, while writeWorkflowTemplate reads it
		// through WorkflowService.
		WorkflowDefinition parsedTemplate = 
			manager.getTemplate(session, templateId);

		if (parsedTemplate != null) 
		{
			// Check workflow template valid or not.
			templateValid = 
				WorkflowHelper.completeStep(parsedTemplate);
			
			// Update parsedTemplate (saved as a new version: a new template id)
			manager.updateTemplate(session, parsedTemplate);
			
			// The update must come first: activation runs only if getValidated is 2 afterwards,
			// and it uses the id read from parsedTemplate after updateTemplate, not the incoming
			// templateId.
			if (parsedTemplate.getValidated() == 2) 
			{
				// If template valid, flag the new version as active template
				manager.activateTemplate(session, parsedTemplate.getTemplateId());
			}
		}
		// This is null when the template is not found, and then processTemplate writes no reply
		// line.
		return templateValid;
	}

	/**
	 * Utility method.
	 * Process duplicate template action
	 * @param session UserSession
	 * @param templateId int
	 * @return String
	 * @throws Exception 
	 */
	private String duplicateTemplate(
			UserSession session, int templateId) 
		throws Exception
	{	
		// The message below is returned whenever resetTask completes without throwing; a thrown
		// exception reaches process and no "$RESULT" is sent.
		WorkflowHelper.resetTask(session, templateId);
		
		return "The template is duplicated.";
	}// end duplicateTemplate

	/**
	 * Utility method.
	 * Delete template
	 * @param session UserSession
	 * @param templateId int
	 * @throws Exception 
	 */
	private String deleteTemplate(UserSession session,
			int templateId) 
		throws Exception
	{
		TemplateManager manager = TemplateManager.getInstance();
		// The fixed message is returned only if deleteTemplate returns normally.
		manager.deleteTemplate(session, templateId);
		
		return "The template is deleted.";
	}// end deleteTemplate

	
	/**
	 * Suspend template
	 * @param session UserSession
	 * @param templateId int
	 * @return String
	 * @throws Exception 
	 */
	private String suspendTemplate(
			UserSession session, int templateId) 
	throws Exception
	{
		String result;
		
		TemplateManager manager = TemplateManager.getInstance();
		
		// Only actived valid template can be suspended.
		if (templateId > 0 && manager.checkTemplateAccess(session, templateId)) 
		{
			// Change active flag to suspend
			manager.suspendTemplate(session, templateId);
			result = "The template is suspended.";
		} 
		else
		{
			result = "Only actived template can be suspended.";
		}

		return result;
	}

	/**
	 * Validate template
	 * @param session UserSession
	 * @param templateId int
	 * @return String
	 * @throws Exception 
	 */
	private String validateTemplate(
			UserSession session, int templateId) 
		throws Exception
	{
		String templateValid = null;
		
		TemplateManager manager = TemplateManager.getInstance();
		
		WorkflowDefinition template = 
			manager.getTemplate(session, templateId);
		
		// This follows the same steps as activateTemplate but without the activation step; the
		// template is still saved through updateTemplate when found.
		if (template != null)
		{
			// Validate workflow template
			templateValid = 
				WorkflowHelper.completeStep(template);
			
			manager.updateTemplate(session, template);
		}
		
		return templateValid;
	}
	
	
	/**
	 * Get template summary
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws Exception 
	 */
	private void writeTemplateSummary(HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		
		UserSession session = new UserSession();
		session.setUserId(userId);
		session.setDomainId(domainId);
		
		// This stays 0 when templateid is missing or not numeric, because the parse error below is
		// caught. Unlike processTemplate, this handler carries on and passes 0 to the renderer.
		int templateId = 0;
		
		// Get template id.
		String templateIdString = request
			.getParameter("templateid");
		
		try {
			templateId = Integer.parseInt(templateIdString);
		} catch (NumberFormatException error) {

		}
		
		// Render workflow template summary
		WorkflowSummaryRenderer renderer = 
			WorkflowSummaryRenderer.getInstance();
		
		String summary = 
			renderer.renderTemplateSummary(
					session, templateId);
		
		
		// Output template summary for test.
		FileWriter testWriter = 
			new FileWriter("c:\\test.html");
		testWriter.write(summary);
		testWriter.close();
		
		// Send template summary to client
		PrintWriter writer = response.getWriter();
		// A null summary sends no line; otherwise the whole rendered summary is the value of a
		// single "$SUMMARY" line.
		if (null != summary) {
			writer
					.println("$SUMMARY"
							+ Delimiters.verticalTab + summary
							+ Delimiters.formFeed);
		}
		writer.flush();
		writer.close();
	}

	
	/**
	 * Validate folder processor
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws Exception 
	 */
	private void validateFolderGenerator(
			HttpServletRequest request, 
			HttpServletResponse response) throws Exception 
	{
		String modelClass = request.getParameter("className");
		
		// The client-supplied class name goes to WorkflowHelper, which reports whether a handler
		// is available.
		boolean validState = 
			WorkflowHelper.isHandlerAvailable(modelClass);
		
		PrintWriter writer = response.getWriter();
		
		// One "$VALIDITY" line is always written, holding "true" or "false".
		writer.println("$VALIDITY" + Delimiters.verticalTab
				+ validState + Delimiters.formFeed);
		
		writer.flush();
		writer.close();
	}
	
	
}
