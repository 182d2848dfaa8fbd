/*
 * Serves a user's address book over HTTP. The single public entry point, process, reads the
 * "treatment" request parameter and hands the request to one private handler per action. Form
 * pages are built from HTML templates whose labels come from the "G79." resource prefix in the
 * session locale. List and lookup actions instead write plain "$KEY" + separator + value +
 * terminator lines for a script client. Every read and write goes through the static
 * EdmsMessageManager set in the constructor. Save, remove and import actions finish by rendering
 * the main address book page.
 */
package asi.edmssvc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

import asi.edms.common.CommonConstants;
import asi.edms.data.ProfileRecord;
import asi.edms.data.ResourceRef;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateRenderer;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateLoader;
import asi.utility.Logger;
import asi.utility.ValueUtil;

public class AddressBookHandler
{
	/**
	 * Shared handler, created on the first getInstance call and reused for every request
	 * afterwards.
	 */
	private static AddressBookHandler instance = null;
	private Logger logger = null;
	/**
	 * Static, yet assigned through the constructor; every handler reads and writes contacts and
	 * groups only through this manager.
	 */
	private static EdmsMessageManager contactManager = null;

	/**
	 * An exception from either getInstance lookup is printed and not rethrown, so the object is
	 * still created with whichever fields were set before the failure.
	 */
	private AddressBookHandler()
	{
		try
		{
			this.logger = Logger.getInstance();
			this.contactManager = EdmsMessageManager.getInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the shared handler, constructing it only while the static field is still null.
	 */
	public static AddressBookHandler getInstance()
	{
		if (instance == null)
			synchronized ("block")
			{
				instance = new AddressBookHandler();
			}

		return instance;
	}

	/**
	 * A request without "treatment" is treated as SHOW_ADDRESS_BOOK. Names are compared
	 * case-sensitively, and an unknown name is only logged, so the response body stays empty.
	 */
	public void process(UserSession userSession, HttpServletRequest request, HttpServletResponse response)throws Exception
	{
		String treatment = request.getParameter("treatment");
		if (treatment == null)
		{
			treatment = "SHOW_ADDRESS_BOOK";
		}

		if (treatment.equals("SHOW_ADDRESS_BOOK"))
		{
			showAddressBook(userSession, request, response);
		}
		else if (treatment.equals("GET_CONTACTS_LIST"))
		{
			getContactsList(userSession, request, response);
		}
		else if (treatment.equals("SHOW_NEW_CONTACT"))
		{
			showNewContact(userSession, request, response);
		}
		else if (treatment.equals("SHOW_EXISTED_CONTACT"))
		{
			showExistingContact(userSession, request, response);
		}
		else if (treatment.equals("SAVE_CONTACT"))
		{
			saveContact(userSession, request, response);
		}
		else if (treatment.equals("REMOVE_CONTACTS"))
		{
			removeContacts(userSession, request, response);
		}
		else if (treatment.equals("GET_GROUPS_LIST"))
		{
			getGroupsList(userSession, request, response);
		}
		else if (treatment.equals("SHOW_NEW_GROUP"))
		{
			showNewGroup(userSession, request, response);
		}
		else if (treatment.equals("SHOW_EXISTED_GROUP"))
		{
			showExistingGroup(userSession, request, response);
		}
		else if (treatment.equals("SAVE_CONTACT_GROUP"))
		{
			saveContactGroup(userSession, request, response);
		}
		else if (treatment.equals("REMOVE_CONTACT_GROUP"))
		{
			removeContactGroup(userSession, request, response);
		}
		else if (treatment.equals("SHOW_IMPORT"))
		{
			showImport(userSession, request, response);
		}
		else if (treatment.equals("IMPORT_ADDRESS_BOOK"))
		{
			importAddressBook(userSession, request, response);
		}
		else if (treatment.equals("ADD_SENDER_TO_ADDRESSBOOK"))
		{
			addSenderToAddressBook(userSession, request, response);
		}
		else
		{
			logger.log("Messages Process::unknow treatment: " + treatment);
		}
	}

	private void showAddressBook(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();

		TemplateRegistry templateFactory = TemplateLoader.getTemplates();
		TemplateRenderer template = templateFactory.get("oe_messageaddressbook").createRenderer();

		LabelResources.getInstance().populateLabels(template, "G79.", userSession.getLocale());

		String todo = request.getParameter("todo");
		if (todo == null)
		{
			todo = "";
		}

		template.set("actionURL", request.getRequestURI());
		template.set("todo", todo);
		template.write(out);
	}

	/**
	 * Shows a blank contact form. The country list gets null where showExistingContact passes the
	 * stored country, and the group choices are the user's groups with none marked.
	 */
	private void showNewContact(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();

		TemplateRegistry templateFactory = TemplateLoader.getTemplates();
		TemplateRenderer template = templateFactory.get("oe_message_edit_contact").createRenderer();
		LabelResources.getInstance().populateLabels(template, "G79.", userSession.getLocale());

		String userId = userSession.getUserId();
		List groups = contactManager.getContactGroups(userId);

		template.set("actionURL", request.getRequestURI());
		template.set("country_list", WebFormHelper.buildCountryOptions(null));
		template.set("groupOptions", buildGroupOptions(groups));

		template.write(out);
	}

	/**
	 * Loads one contact by the "contactId" parameter and copies its ProfileRecord fields into the
	 * shared edit template. The mapping mirrors saveContact: description is the full name,
	 * fallback the e-mail, label the company, footer the country and count the group id used to
	 * pre-select a group option.
	 */
	private void showExistingContact(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();

		TemplateRegistry templateFactory = TemplateLoader.getTemplates();
		TemplateRenderer template = templateFactory.get("oe_message_edit_contact").createRenderer();
		LabelResources.getInstance().populateLabels(template, "G79.", userSession.getLocale());

		int contactId = WebFormHelper.getIntParameterOrZero(request, "contactId");

		String userId = userSession.getUserId();
		List groups = contactManager.getContactGroups(userId);

		ProfileRecord contact = contactManager.getContact(contactId);

		template.set("actionURL", request.getRequestURI());
		template.set("contactId", String.valueOf(contact.getSortOrder()));
		template.set("full_name", contact.getDescription());
		template.set("first_name", contact.getSubtitle());
		template.set("last_name", contact.getNote());
		template.set("e_mail", contact.getFallback());
		template.set("company", contact.getLabel());
		template.set("position", contact.getCode());
		template.set("address", contact.getCaption());
		template.set("city", contact.getTooltip());
		template.set("state", contact.getHint());
		template.set("p_code", contact.getHeading());
		template.set("country_list", WebFormHelper.buildCountryOptions(contact.getFooter()));
		template.set("phone", contact.getIcon());
		template.set("fax", contact.getImage());

		template.set("groupOptions",buildSelectedGroupOptions(groups, contact.getCount()));

		template.write(out);
	}

	/**
	 * Builds a ProfileRecord from the posted fields, using the same field mapping that
	 * showExistingContact reads back. The session user id goes into alias as the owner, and
	 * normalizeName runs before the record is passed to the manager. The "contactId" and "groupId"
	 * values go through getIntParameterOrZero.
	 */
	private void saveContact(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ProfileRecord contact = new ProfileRecord();

		contact.setSortOrder(WebFormHelper.getIntParameterOrZero(request, "contactId"));
		contact.setDescription(request.getParameter("fullname"));
		contact.setSubtitle(request.getParameter("fname"));
		contact.setNote(request.getParameter("lname"));
		contact.setFallback(request.getParameter("email"));
		contact.setCaption(request.getParameter("address"));
		contact.setLabel(request.getParameter("company"));
		contact.setTooltip(request.getParameter("city"));
		contact.setHint(request.getParameter("state"));
		contact.setFooter(request.getParameter("country"));
		contact.setCode(request.getParameter("position"));
		contact.setHeading(request.getParameter("p_code"));
		contact.setIcon(request.getParameter("phone"));
		contact.setImage(request.getParameter("fax"));
		contact.setCount(WebFormHelper.getIntParameterOrZero(request, "groupId"));
		contact.setAlias(userSession.getUserId());
		contact.normalizeName();

		contactManager.saveContact(contact);

		showAddressBook(userSession, request, response);
	}

	/**
	 * Answers with "$PAGEINDEX", "$TOTALSIZE" and "$SIZE" lines, then three numbered lines per
	 * contact. The filter from keywords and groupId feeds both the count and the page query, and
	 * the count is passed on to getContacts. Example: a returned list [A, B, C] is written as
	 * $CONTACTID0 for C, $CONTACTID1 for B and $CONTACTID2 for A.
	 */
	private void getContactsList(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();

		String senderId = userSession.getUserId();

		int pageIndex = WebFormHelper.getIntParameterOrZero(request, "pageIndex");
		int pageSize = WebFormHelper.getIntParameterOrZero(request, "pageSize");
		int groupId = WebFormHelper.getIntParameterOrZero(request, "groupId");
		String keywords = request.getParameter("keywords");
		String condition = contactManager.buildContactFilter(keywords,groupId);

		int rowCount = contactManager.getContactCount(senderId,condition);
		List contactsList = contactManager.getContacts(senderId, pageIndex, pageSize, rowCount, condition);
		int numBook = contactsList.size();

		out.println("$PAGEINDEX" + CommonConstants.KEY_VALUE_SEPARATOR + String.valueOf(pageIndex) + CommonConstants.VALUE_TERMINATOR);

		out.println("$TOTALSIZE" + CommonConstants.KEY_VALUE_SEPARATOR + String.valueOf(rowCount) + CommonConstants.VALUE_TERMINATOR);
		out.println("$SIZE" + CommonConstants.KEY_VALUE_SEPARATOR + String.valueOf(numBook) + CommonConstants.VALUE_TERMINATOR);
		// contacts are written in reverse order of the returned list
		for (int i = 0; i < numBook; i++)
		{
			ProfileRecord contact = (ProfileRecord) contactsList.get(numBook - i - 1);
			String suffix = String.valueOf(i);
			out.println("$CONTACTID" + suffix + CommonConstants.KEY_VALUE_SEPARATOR + String.valueOf(contact.getSortOrder())+ CommonConstants.VALUE_TERMINATOR);
			out.println("$FULLNAME" + suffix + CommonConstants.KEY_VALUE_SEPARATOR + contact.getDescription() + CommonConstants.VALUE_TERMINATOR);
			out.println("$EMAIL" + suffix + CommonConstants.KEY_VALUE_SEPARATOR + contact.getFallback() + CommonConstants.VALUE_TERMINATOR);
		}

		out.flush();
		out.close();
	}

	/**
	 * The whole "contactIds" string goes to the manager unparsed. A missing or empty value writes
	 * "error request"; success writes an empty body.
	 */
	private void removeContacts(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();

		String userId = userSession.getUserId();
		String contactIds = request.getParameter("contactIds");

		if ((contactIds == null) || (contactIds.equals("")))
		{
			out.println("error request");
		}
		else
		{
			contactManager.removeContacts(userId, contactIds);
		}

		out.flush();
		out.close();
	}

	/**
	 * Writes "$SIZE" and then "$GROUPIDn" and "$GROUPNAMEn" for each group in list order, unlike
	 * the contact list, which is reversed. The group name is the ResourceRef type.
	 */
	private void getGroupsList(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();
		String senderId = userSession.getUserId();

		List groups = contactManager.getContactGroups(senderId);
		int size = groups.size();
		out.println("$SIZE" + CommonConstants.KEY_VALUE_SEPARATOR + String.valueOf(size) + CommonConstants.VALUE_TERMINATOR);
		for (int i = 0; i < size; i++)
		{
			ResourceRef group = (ResourceRef) groups.get(i);
			String suffix = String.valueOf(i);
			out.println("$GROUPID" + suffix + CommonConstants.KEY_VALUE_SEPARATOR + String.valueOf(group.getId()) + CommonConstants.VALUE_TERMINATOR);
			out.println("$GROUPNAME" + suffix + CommonConstants.KEY_VALUE_SEPARATOR + group.getType() + CommonConstants.VALUE_TERMINATOR);
		}

		out.flush();
		out.close();
	}

	/**
	 * A new group can only be offered contacts that getUngroupedContacts returns for the user.
	 */
	private void showNewGroup(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();

		TemplateRegistry templateFactory = TemplateLoader.getTemplates();
		TemplateRenderer template = templateFactory.get("oe_message_edit_group").createRenderer();

		LabelResources.getInstance().populateLabels(template, "G79.", userSession.getLocale());

		String userId = userSession.getUserId();
		List contacts = contactManager.getUngroupedContacts(userId);

		template.set("actionURL", request.getRequestURI());
		template.set("contactsList", buildContactOptions(contacts));

		template.write(out);
	}

	/**
	 * The group name is taken from the request rather than loaded, and it is HTML-escaped before
	 * going into the page. "contactsList" holds the ungrouped candidates, and "membersList" holds
	 * the group's current members.
	 */
	private void showExistingGroup(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();

		TemplateRegistry templateFactory = TemplateLoader.getTemplates();
		TemplateRenderer template = templateFactory.get("oe_message_edit_group").createRenderer();
		LabelResources.getInstance().populateLabels(template, "G79.", userSession.getLocale());

		String userId = userSession.getUserId();
		int groupId = WebFormHelper.getIntParameterOrZero(request, "groupId");
		String groupName = request.getParameter("groupName");
		if (groupName == null)
		{
			groupName = "";
		}

		List contacts = contactManager.getUngroupedContacts(userId);
		List members = contactManager.getGroupMembers(userId, groupId);

		template.set("actionURL", request.getRequestURI());
		template.set("contactsList", buildContactOptions(contacts));
		template.set("membersList", buildContactOptions(members));

		template.set("groupId", String.valueOf(groupId));
		template.set("group_name", ValueUtil.escapeHtml(groupName));

		template.write(out);
	}

	/**
	 * Acts only when "groupId" is positive: the group record is deleted first and then its member
	 * links. The main page is rendered in every case.
	 */
	private void removeContactGroup(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		int groupId = WebFormHelper.getIntParameterOrZero(request, "groupId");
		if (groupId > 0)
		{
			contactManager.deleteContactGroup(groupId);
			contactManager.removeGroupMembers(groupId);
		}

		showAddressBook(userSession, request, response);
	}

	/**
	 * Saves the group record first, with the owner in name and the posted "groupname" in type. New
	 * members are attached under the key that saveContactGroup returns, not under the request's
	 * groupId. For an existing id, the old members are removed between the save and the add, so
	 * the posted list replaces them rather than merging.
	 */
	private void saveContactGroup(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ResourceRef group = new ResourceRef();
		int groupId = WebFormHelper.getIntParameterOrZero(request, "groupId");

		String memberslist = request.getParameter("memberslist");

		group.setId(groupId);
		group.setName(userSession.getUserId());
		group.setType(request.getParameter("groupname"));

		int groupKey = contactManager.saveContactGroup(group);

		// an existing group gets its member list replaced
		if (groupId > 0)
		{
			contactManager.removeGroupMembers(groupId);
		}

		if ((memberslist != null) && (!memberslist.equals("")))
		{
			contactManager.addGroupMembers(groupKey, userSession.getUserId(), memberslist);
		}

		showAddressBook(userSession, request, response);
	}

	/**
	 * Renders the upload form, offering the user's groups so that every imported contact can be
	 * placed in one group.
	 */
	private void showImport(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();

		TemplateRegistry templateFactory = TemplateLoader.getTemplates();
		TemplateRenderer template = templateFactory.get("oe_message_import_addressbook").createRenderer();

		LabelResources.getInstance().populateLabels(template, "G79.", userSession.getLocale());

		String senderId = userSession.getUserId();

		List groups = contactManager.getContactGroups(senderId);

		template.set("actionURL", request.getRequestURI());
		template.set("groupOptions", buildGroupOptions(groups));

		template.write(out);
	}

	/**
	 * The import must finish before the page is rendered, so an exception from parsing or saving
	 * leaves the response unwritten.
	 */
	private void importAddressBook(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		importContacts(userSession, request);
		showAddressBook(userSession, request, response);
	}

	/**
	 * "email" is expected in the form "Name <box>": the name goes to description and the part
	 * between the angle brackets goes to fallback. The reply is "$RESULT" with "exist" when
	 * contactExists reports a match, or "ok" after saving. A missing parameter makes extractName
	 * throw a NullPointerException.
	 */
	private void addSenderToAddressBook(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String result = "ok";
		PrintWriter out = response.getWriter();
		String userId = userSession.getUserId();
		String email = request.getParameter("email");

		ProfileRecord contact = new ProfileRecord();
		contact.setAlias(userId);
		contact.setDescription(extractName(email));
		contact.setFallback(extractAddress(email));

		boolean bRet = this.contactManager.contactExists(contact);
		if (bRet)
		{
			result = "exist";
		}
		else
		{
			this.contactManager.saveContact(contact);
		}
		out.println("$RESULT" + CommonConstants.KEY_VALUE_SEPARATOR + result + CommonConstants.VALUE_TERMINATOR);
		out.flush();
		out.close();
	}

	/**
	 * Parses the multipart request with UTF-8 headers. A "groupId" form field goes through
	 * Integer.parseInt, so a non-numeric value throws out of the import. If several file parts are
	 * sent, the last one is used. With no file part the stream stays null, parseCsv returns null
	 * and nothing is saved. Each parsed row is converted and saved in file order.
	 */
	private void importContacts(UserSession userSession, HttpServletRequest request) throws Exception {
		DiskFileUpload upload = WebFormHelper.createUploadHandler();
		upload.setHeaderEncoding("UTF-8");
		List formData = upload.parseRequest(request);

		String userId = userSession.getUserId();
		int groupId = 0;
		InputStream inputStream = null;
		Iterator i = formData.iterator();
		while (i.hasNext())
		{
			FileItem item = (FileItem) i.next();
			if (item.isFormField()){
				String name = item.getFieldName();
				String value = item.getString("UTF-8");

				if (name.equals("groupId"))
				{
					groupId = Integer.parseInt(value);
				}
			}
			else
			{
				inputStream = item.getInputStream();
			}
		}

		List contacts = parseCsv(inputStream);

		if(contacts != null)
		{
		for (int i1 = 0; i1 < contacts.size(); i1++)
			{
				Hashtable row = (Hashtable) contacts.get(i1);

				ProfileRecord contact = toContact(row, userId, groupId);
				this.contactManager.saveContact(contact);
			}
		}
	}

	/**
	 * Option values are contact ids (sortOrder) and labels are escaped full names. An empty list
	 * gives an empty string.
	 */
	private String buildContactOptions(List contacts) {
		StringBuffer optionsBuf = new StringBuffer();
		for (int i = 0; i < contacts.size(); i++) {
			ProfileRecord contact = (ProfileRecord) contacts.get(i);
			optionsBuf.append("<option value='");
			optionsBuf.append(contact.getSortOrder());
			optionsBuf.append("'>");
			optionsBuf.append(ValueUtil.escapeHtml(contact.getDescription()));
			optionsBuf.append("</option>");
		}

		return optionsBuf.toString();
	}


	/**
	 * Uses the group id as the value and the escaped type as the label. The label follows a single
	 * space after the opening tag.
	 */
	private String buildGroupOptions(List groups) {
		StringBuffer optionsBuf = new StringBuffer();

		for (int i = 0; i < groups.size(); i++)
		{
			ResourceRef group = (ResourceRef) groups.get(i);
			optionsBuf.append("<option value='");
			optionsBuf.append(group.getId());
			optionsBuf.append("'> ");
			optionsBuf.append(ValueUtil.escapeHtml(group.getType()));
			optionsBuf.append("</option>");
		}

		return optionsBuf.toString();
	}

	/**
	 * Marks the option whose id equals groupId. Example: groups with ids 3 and 5 and a groupId of
	 * 5 give " selected" on the second option only. A groupId that matches no group leaves every
	 * option unmarked.
	 */
	private String buildSelectedGroupOptions(List groups, int groupId) {
		StringBuffer optionsBuf = new StringBuffer();

		for (int i = 0; i < groups.size(); i++)
		{
			ResourceRef group = (ResourceRef) groups.get(i);
			optionsBuf.append("<option value='");
			optionsBuf.append(group.getId());
			optionsBuf.append("'");
			if (group.getId() == groupId)
			{
				optionsBuf.append(" selected");
			}
			optionsBuf.append(">");
			optionsBuf.append(ValueUtil.escapeHtml(group.getType()));
			optionsBuf.append("</option>");
		}

		return optionsBuf.toString();
	}

	/**
	 * Reads a CSV file whose first line holds the column headers; every
	 * non-blank row becomes a table mapping header to field value.
	 */
	private List parseCsv(InputStream inputStream) throws Exception
	{
		// Stays null when there is no stream, which importContacts treats as nothing to import.
		List contacts = null;

		if (inputStream != null) {
			contacts = new LinkedList();

			// No charset is given, so bytes are decoded with the platform default charset, not
			// UTF-8.
			InputStreamReader isReader = new InputStreamReader(inputStream);
			BufferedReader bReader = new BufferedReader(isReader);

			String headerLine = bReader.readLine();
			// A file with no lines at all is rejected; a header-only file yields an empty list.
			if (headerLine == null) {
				throw new Exception("Invalid File!");
			}

			// Every double quote is removed from the header line before it is split. Example:
			// "Name","E-mail Address" becomes the keys Name and E-mail Address.
			String[] headers = headerLine.replaceAll("\"", "").split(",");
			int length = headers.length;
			String line;
			while((line = bReader.readLine()) != null)
			{
				// Blank or whitespace-only lines do not produce an empty row.
				if (line.trim().length() == 0) {
					continue;
				}

				Hashtable contact = new Hashtable();

				int beginIndex = 0;
				// Each pass reads one field and moves beginIndex to fStart, the start of the next
				// one. The loop stops when the headers run out, so extra fields are dropped, or
				// when the line is used up, so missing trailing fields get no key. Example: "Lee,
				// Ann",a,b gives "Lee, Ann", then "a", then "b".
				for (int i = 0,fStart = 0; (i < length) && (beginIndex < line.length()); i++, beginIndex = fStart) {
					int endIndex = 0;

					// A field that opens with a quote runs to the next quote, which lets it
					// contain commas. An unclosed quote runs to the end of the line.
					if (line.charAt(beginIndex) == '"') {
						endIndex = line.indexOf("\"", beginIndex + 1);
						if (endIndex < 0) {
							endIndex = line.length();
						}
						// Adding 2 skips the closing quote and the comma after it; beginIndex++
						// drops the opening quote from the value.
						fStart = endIndex + 2;
						beginIndex++;
					} else {
						endIndex = line.indexOf(",", beginIndex);
						if (endIndex < 0) {
							endIndex = line.length();
						}
						fStart = endIndex + 1;
					}
					// Both field kinds store a substring, so a value in the table is never null.
					String fValue = line.substring(beginIndex, endIndex);
					contact.put(headers[i], fValue);
				}

				contacts.add(contact);
			}
		}

		return contacts;
	}

	/**
	 * Only a "<" at index 2 or later counts. The character just before "<" is dropped and the rest
	 * is trimmed. Example: "Ann Lee <box>" has "<" at 8, so substring(0, 7) gives "Ann Lee".
	 * Otherwise the whole input is returned.
	 */
	private String extractName(String email) {
		String name = "";

		int pos = email.indexOf("<");
		if (pos > 1) {
			name = email.substring(0, pos - 1).trim();
		} else {
			name = email;
		}

		return name;
	}

	/**
	 * Returns the trimmed text between "<" and the first ">" after it. The whole input is returned
	 * when "<" is at index 0 or 1, is missing, or has no ">" after it.
	 */
	private String extractAddress(String email) {
		String address = "";

		int start = email.indexOf("<");
		if (start > 1) {
			int end = email.indexOf(">");
			if (end > start) {
				address = email.substring(start + 1, end).trim();
			} else {
				address = email;
			}
		} else {
			address = email;
		}

		return address;
	}

	/**
	 * Maps one CSV row to a ProfileRecord by fixed header names such as "E-mail Address" and
	 * "Business Phone", setting the owner and the chosen group. Headers that are absent leave the
	 * matching field null. The row's "Business Web Page" fills url, which the form save path never
	 * sets. A null row gives null.
	 */
	private ProfileRecord toContact(Hashtable info, String userId, int groupId)
	{
		ProfileRecord contact = null;

		if (info != null)
		{
			contact = new ProfileRecord();
			contact.setAlias(userId);
			contact.setCount(groupId);

			contact.setCaption(getValue(info, "Business Street"));
			contact.setLabel(getValue(info, "Company"));
			contact.setTooltip(getValue(info, "Business City"));
			contact.setHint(getValue(info, "Business State"));
			contact.setFooter(getValue(info, "Business Country/Region"));
			contact.setFallback(getValue(info, "E-mail Address"));

			contact.setImage(getValue(info, "Business Fax"));
			contact.setSubtitle(getValue(info, "First Name"));
			contact.setNote(getValue(info, "Last Name"));
			contact.setCode(getValue(info, "Job Title"));
			contact.setHeading(getValue(info, "Business Postal Code"));
			contact.setIcon(getValue(info, "Business Phone"));
			contact.setUrl(getValue(info, "Business Web Page"));
			contact.setDescription(getValue(info, "Name"));

			contact.normalizeName();
		}

		return contact;
	}

	/**
	 * Returns null when the header is absent. The cast holds because parseCsv stores only Strings.
	 */
	private String getValue(Hashtable info, String field)
	{
		String value = null;
		Object rawValue = info.get(field);
		if (rawValue != null)
		{
			value = (String) rawValue;
		}

		return value;
	}
}
