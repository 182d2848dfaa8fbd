/*
 * Serves an advanced document search page and the user's saved search filters, writing HTML
 * through the advanced_file_search, filter_list and filter_name templates. A single shared
 * controller, built lazily by getInstance, holds the search facade that runSearch calls. The
 * search form is filled from the criteria stored in session.searchRequest when there are any, and
 * otherwise from request parameters; free-text values are HTML-escaped before they are set on the
 * template. saveSearch packs the form fields into a DocResourceInfo that showSavedSearch later
 * unpacks field by field. The filter methods list, rename and mark saved searches, then render the
 * list again.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.data.DocumentClass;
import asi.edms.data.DataDocType;
import asi.edms.data.DocResourceInfo;
import asi.edms.data.DocumentMgr;
import asi.edms.data.NotificationSettings;
import asi.edms.data.UserSession;
import asi.edms.data.DocUtil;
import asi.edms.data.Setting;
import asi.edms.data.FileStatusDao;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EdmsSearchFacade;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

public class AdvancedSearchController {

	/**
	 * Volatile, and assigned only after initService has run, so a thread that reads it outside the
	 * lock either sees null or a controller whose search service is already set.
	 */
	private static volatile AdvancedSearchController instance = null;

	/**
	 * Set once by initService while the controller is being built; runSearch depends on it being
	 * non-null.
	 */
	private EdmsSearchFacade searchService = null;
	private static String LOCK = "block";
	/**
	 * Shared by renderSearchPage and showSavedSearch, so a new search and a reloaded saved search
	 * render the same page.
	 */
	private String templateName = "advanced_file_search";

	private AdvancedSearchController() {
	}

	public static AdvancedSearchController getInstance() throws Exception {
		if (instance == null) {
			// The instance is built and its search service set up while holding LOCK; a caller
			// that saw null checks again inside, so only the first builds it.
			synchronized (LOCK) {
				if (instance == null) {
					AdvancedSearchController created = new AdvancedSearchController();
					created.initService();
					instance = created;
				}
			}
		}
		return instance;
	}

	private void initService() throws Exception {
		searchService = EdmsSearchFacade.getInstance();
	}

	private void renderSearchPage(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The writer and renderer are obtained outside the try, so a failed template lookup
		// propagates as is. Only failures while filling or writing are printed and wrapped in
		// ServletException.
		PrintWriter out = response.getWriter();
		TemplateRenderer tr = TemplateLoader.getTemplates().get(templateName)
				.createRenderer();
		try {
			fillSearchTemplate(session, request, tr);
			tr.write(out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

	/**
	 * Emits one option per entry of CommonConstants.SEARCH_SORT_INDEXES, labelled from the G03.
	 * resources with the key "SearchSortIndex." plus the value. Only an entry equal to index gets
	 * the selected attribute, so an index that matches none leaves nothing preselected.
	 */
	private String buildSortOptions(int index, Locale loc) {
		StringBuffer option = new StringBuffer("");
		for (int i = 0; i < CommonConstants.SEARCH_SORT_INDEXES.length; ++i) {
			int value = CommonConstants.SEARCH_SORT_INDEXES[i];
			option.append("<option value=\"");
			option.append(value);
			option.append("\"");

			/*
			 * set default selected item.
			 */
			if (index == value) {
				option.append(" selected ");
			}
			option.append(">");
			option.append(LabelResources.getInstance().getLabel("G03.", loc,
					"SearchSortIndex." + CommonConstants.SEARCH_SORT_INDEXES[i]));
			option.append("</option>\r\n");
		}
		return option.toString();
	}

	private String buildOptionList(int index, Locale loc) throws Exception {
		StringBuffer buffer = new StringBuffer("");
		// Options come from the stored status settings, using each Setting's sequence as the
		// option value and its value text as the label. A null or empty list yields an empty
		// string, and loc is not read.
		FileStatusDao statusManager = FileStatusDao.getInstance();
		List list = statusManager.listAll();
		if ((list == null) || (list.size() <= 0)) {
			return buffer.toString();
		}
		Setting status = null;
		for (int i = 0; i < list.size(); ++i) {
			status = (Setting) list.get(i);
			int value = status.getSequence();
			// The selected status is matched on the sequence number, so callers pass a sequence,
			// or -1 when nothing should be selected.
			int Cacheindex = value;
			buffer.append("<option value='");
			buffer.append(value);
			buffer.append("'");

			/*
			 * set default selected item.
			 */
			if (index == Cacheindex) {
				buffer.append(" selected ");
			}
			buffer.append(">");
			buffer.append(status.getValue());
			buffer.append("</option>\r\n");
		}

		return buffer.toString();
	}

	private String buildSearchTypeOptions(int index, Locale loc) {
		StringBuffer option = new StringBuffer("");
		for (int i = 0; i < CommonConstants.SEARCH_TYPE_INDEXES.length; ++i) {
			int value = CommonConstants.SEARCH_TYPE_INDEXES[i];
			option.append("<option value=\"");
			option.append(value);
			option.append("\"");

			/*
			 * set default selected item.
			 */
			if (index == value) {
				option.append(" selected ");
			}
			option.append(">");
			option.append(LabelResources.getInstance().getLabel("G03.", loc,
					"SearchTypeIndex." + CommonConstants.SEARCH_TYPE_INDEXES[i]));
			option.append("</option>\r\n");
		}
		return option.toString();
	}
	/**
	 * Returns null, not an empty string, when getFullDocTypes gives null or throws; the exception
	 * is only printed. Null entries in the list are skipped, and the class id is the option value.
	 */
	private String buildDocumentTypeOptions(UserSession session, int selectedIndex) {
		String options = null;
		try {
			List docList = DataDocType.getFullDocTypes(session);
			if (docList != null) {
				StringBuffer buf = new StringBuffer();
				for (int j = 0; j < docList.size(); j++) {
					DocumentClass dt = (DocumentClass) docList.get(j);
					if (dt == null) {
						continue;
					}
					int fstId = dt.getClassId();
					String fstTitle = dt.getName();
					if (selectedIndex == fstId) {
						buf.append("<option value=\"" + fstId + "\" selected >" + fstTitle + "</option>");
					} else {
						buf.append("<option value=\"" + fstId + "\">" + fstTitle + "</option>");
					}
				}
				options = buf.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return options;
	}

	/**
	 * Guards escapeHtml, which returns null for null input, so template fields receive "" instead.
	 */
	private String orEmpty(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Replaces the five characters &, <, >, " and ' with entities and copies the rest; for example
	 * "a<b" becomes "a&lt;b". Null comes back as null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				buf.append(c);
			} else {
				String hex = Integer.toHexString(c);
				buf.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					buf.append('0');
				}
				buf.append(hex);
			}
		}
		return buf.toString();
	}

	/**
	 * A folder id that is missing, non-numeric, zero or negative gives the whole-system link to
	 * folder 0. Otherwise the link shows the folder's logical path; the full path goes in the
	 * title and the link text is cut to 50 chars plus "...", so a 60-char path shows its first 50.
	 * If an exception is caught, whatever thePath held at that point is returned.
	 */
	public String buildPathLinks(String folderId, String domainId, Locale loc) throws Exception {
		EdmsFileManager.getInstance();
		int iFolId = DocUtil.parseIntSafe(folderId);

		String thePath = "";
		String cssClass = "class=\"pathlink\" ";
		String wholeSystem = LabelResources.getInstance().getLabel("G03.", loc, "WholeSystem");
		try {
			if (iFolId <= 0) {
				thePath = "<a " + cssClass + " href=\"javascript:searchBrowse('a',0)\" title=\"" + wholeSystem + "\">"
						+ wholeSystem + "</a>";
			} else {
				thePath = EdmsFileManager.getLogicalPath(iFolId, domainId);
				String printablePath = thePath;
				if (printablePath.length() > 50) {
					printablePath = printablePath.substring(0, 50) + "...";
				}

				thePath = "<a " + cssClass + " href=\"javascript:searchBrowse('a'," + iFolId + ")\" title=\"" + escapeHtml(thePath)
						+ "\">" + escapeHtml(printablePath) + "</a>";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thePath;
	}

	/**
	 * Same folder resolution as buildPathLinks, but returns the plain, untruncated path or the
	 * whole-system label. The caller escapes it.
	 */
	public String buildFolderName(String folId, String domainId, Locale loc) throws Exception {
		EdmsFileManager.getInstance();
		int iFolId = DocUtil.parseIntSafe(folId);
		String folName = "";
		String wholeSystem = LabelResources.getInstance().getLabel("G03.", loc, "WholeSystem");
		try {
			if (iFolId <= 0) {
				folName = wholeSystem;
			} else {
				folName = EdmsFileManager.getLogicalPath(iFolId, domainId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return folName;
	}

	/**
	 * Precedence: a non-empty search_folderId parameter wins. Next comes the stored search's
	 * folder, but only when a person_search parameter is present. Otherwise "0", which
	 * buildPathLinks and buildFolderName treat as the whole system.
	 */
	private String resolveFolderId(UserSession session, HttpServletRequest request) {
		String folderId = "0";
		if (request.getParameter("search_folderId") != null && !request.getParameter("search_folderId").equals("")) {
			folderId = request.getParameter("search_folderId");
		} else if (request.getParameter("person_search") != null && session.searchRequest != null) {
			folderId = Integer.toString(session.searchRequest.getFilePathResId());
		}
		return folderId;
	}

	/**
	 * The icon link is produced only when the current folder id is positive; it calls fileSearch
	 * with the accessible parent id, so at the top level the link is an empty string.
	 */
	private String buildUpLevelLink(int result, int parentFolder, Locale loc) {
		LabelResources lSvc = LabelResources.getInstance();
		String fullText = lSvc.getLabel("G03.", loc, "SearchUpper");
		String searchUpperLevelLink = "";
		if (parentFolder > 0) {
			searchUpperLevelLink = new StringBuffer().append("<a href=\"javascript:fileSearch('").append(result)
					.append("');\"><img src=\"../images/up_level.gif\" alt=\"").append(fullText)
					.append("\" border=\"0\"></a>").toString();
		}
		return searchUpperLevelLink;
	}

	private void fillSearchTemplate(UserSession session, HttpServletRequest request,
			TemplateRenderer rndr) throws Exception {

		/*
		 * common menu parts
		 */
		rndr.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		rndr.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptionsWithFlag(0, session, true));
		rndr.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		rndr.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "hand_disk.gif", session));

		/*
		 * labels
		 */
		LabelResources.getInstance().populateLabels(rndr, "G03.", session.getLocale());

		/*
		 * search tips
		 */
		rndr.set("searchTipsUrl", WebFormHelper.localizedHtmlName("search_tips", session.getLocale()));

		// A missing or non-numeric search_folderId reads as 0 here, which suppresses the up-level
		// link.
		int parentFolder = WebFormHelper.getIntParameterOrZero(request, "search_folderId");
		int result = EdmsFileManager.getAccessibleParentId(session, parentFolder);
		rndr.set("searchUpperLevelLink", buildUpLevelLink(result, parentFolder, session.getLocale()));
		rndr.set("rootFolderID", String.valueOf(EdmsFileManager.getResourceIdByPath(null, session.userId, session.domainId)));
		rndr.set("homeFolderID", String.valueOf(session.getHomeFolderId()));
		// The literal attribute text written into each checkbox or radio placeholder that should
		// render as selected.
		String fullText = "checked";
		// Each criterion below is taken from session.searchRequest when a search is stored, and
		// from the matching request parameter otherwise, so a stored search overrides the
		// submitted form.
		String folderName = (session.searchRequest == null) ? request.getParameter("FolderName")
				: session.searchRequest.getFolderName();
		String filename = (session.searchRequest == null) ? request.getParameter("FileName")
				: session.searchRequest.getFileName();
		String title = (session.searchRequest == null) ? request.getParameter("Title")
				: session.searchRequest.getTitle();
		String fileid = (session.searchRequest == null) ? request.getParameter("FileId")
				: session.searchRequest.getFileId();
		int UserType = (session.searchRequest == null) ? DocUtil.parseIntSafe(request.getParameter("UserType"))
				: session.searchRequest.getUserType();
		String keyword = (session.searchRequest == null) ? request.getParameter("Keyword")
				: session.searchRequest.getKeywords();

		String CreatedByPersonID = (session.searchRequest == null) ? request.getParameter("CreatedByPersonID")
				: session.searchRequest.getCreateUserId();
		String UpdatePersonID = (session.searchRequest == null) ? request.getParameter("UpdatePersonID")
				: session.searchRequest.getUpdateUserId();

		String CreatedByPerson = (session.searchRequest == null) ? request.getParameter("CreatedByPerson")
				: session.searchRequest.getCreatedByPerson();
		String UpdateByPerson = (session.searchRequest == null) ? request.getParameter("UpdateByPerson")
				: session.searchRequest.getUpdatedByPerson();

		String containtText = (session.searchRequest == null) ? request.getParameter("search_key")
				: session.searchRequest.getSearchName();
		String abstract_keyword = (session.searchRequest == null) ? request.getParameter("abstract_keyword")
				: session.searchRequest.getAbstractKeyword();
		// With no stored search, a checkbox counts as on when its parameter is present at all,
		// whatever its value.
		boolean fuzzy = (session.searchRequest == null) ? request.getParameter("fuzzy") != null
				: session.searchRequest.isFuzzySearch();
		boolean stemming = (session.searchRequest == null) ? request.getParameter("stemming") != null
				: session.searchRequest.isStemming();
		boolean phonic = (session.searchRequest == null) ? request.getParameter("phonic") != null
				: session.searchRequest.isPhonicSearch();
		boolean wordNetSynonyms = (session.searchRequest == null) ? request.getParameter("wordNetSynonyms") != null
				: session.searchRequest.isWordNetSynonyms();
		// With no stored search this is always false, so the latest-version radio is the one
		// checked.
		boolean search_all_version = (session.searchRequest == null) ? false
				: session.searchRequest.isAllVersion();

		int sort = (session.searchRequest == null) ? DocUtil.parseIntSafe(request.getParameter("FreeSearchSort"))
				: session.searchRequest.getFreeSearchSortType();

		int searchType = 0;
		if (session.searchRequest == null) {
			searchType = WebFormHelper.getIntParameterOrZero(request, "SearchType");
		} else {
			searchType = session.searchRequest.getSearchFlag();
		}

		String topPageNo = request.getParameter("custom_search");

		// A custom_search page number is turned into a document type id by getPreviousPage; the
		// result is written back into the page as customSearch.
		topPageNo = getPreviousPage(topPageNo, session.domainId);
		int tmpWFDefault = -1;
		int tmpWFStatus = -1;
		try {
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric wfStatus,
			// which is caught and mapped to -1 so that no status option is preselected.
			tmpWFStatus = (session.searchRequest == null) ? Integer.parseInt(request.getParameter("wfStatus"))
					: session.searchRequest.getWfStatus();
		} catch (NumberFormatException ne) {
			tmpWFStatus = tmpWFDefault;
		}

		String startDate = (session.searchRequest == null) ? request.getParameter("CreationDateFrom")
				: DocUtil.formatDate(session.searchRequest.getCreateDateStart());
		String endDate = (session.searchRequest == null) ? request.getParameter("CreationDateEnd")
				: DocUtil.formatDate(session.searchRequest.getCreateDateEnd());
		String updatedFrom = (session.searchRequest == null) ? request.getParameter("UpdateDateFrom")
				: DocUtil.formatDate(session.searchRequest.getUpdateDateStart());
		String updatedTo = (session.searchRequest == null) ? request.getParameter("UpdateDateEnd")
				: DocUtil.formatDate(session.searchRequest.getUpdateDateEnd());
		String accessDateFrom = (session.searchRequest == null) ? request.getParameter("AccessDateFrom")
				: DocUtil.formatDate(session.searchRequest.getAccessDateStart());
		String accessDateTo = (session.searchRequest == null) ? request.getParameter("AccessDateEnd")
				: DocUtil.formatDate(session.searchRequest.getAccessDateEnd());

		// subaction is read without a null check, so this method expects it to be present. Opening
		// the advanced page from a search source other than "a" clears the carried-over text
		// query.
		if (request.getParameter("subaction").equals("SHOW_ADVANCED_SEARCH")
				&& request.getParameter("search_source") != null
				&& !request.getParameter("search_source").equals("a")) {
			containtText = "";
		}
		rndr.set("actionUrl", escapeHtml(request.getRequestURI()));
		// resolveFolderId is evaluated separately for the path link, the folder name and the
		// hidden folder id; all three read the same request and session, so they agree.
		rndr.set("search_path", buildPathLinks(resolveFolderId(session, request), session.domainId, session.getLocale()));
		rndr.set("search_folderName", escapeHtml(buildFolderName(resolveFolderId(session, request), session.domainId, session.getLocale())));
		rndr.set("search_folderId", escapeHtml(resolveFolderId(session, request)));
		rndr.set("folder_name", escapeHtml(orEmpty(folderName)));
		rndr.set("file_name", escapeHtml(orEmpty(filename)));
		rndr.set("file_title", escapeHtml(orEmpty(title)));
		rndr.set("file_id", escapeHtml(orEmpty(fileid)));
		// Preselects the document type matching UserType; this value may be null, as
		// buildDocumentTypeOptions returns null when no type list is available.
		rndr.set("document_types", buildDocumentTypeOptions(session, UserType));

		rndr.set("keywords", escapeHtml(keyword));

		rndr.set("created_by", escapeHtml(orEmpty(CreatedByPerson)));
		rndr.set("updated_by", escapeHtml(orEmpty(UpdateByPerson)));

		rndr.set("contain_text", escapeHtml(orEmpty(containtText)));
		rndr.set("start_date", escapeHtml(orEmpty(startDate)));
		rndr.set("end_date", escapeHtml(orEmpty(endDate)));
		rndr.set("updated_from_date", escapeHtml(orEmpty(updatedFrom)));
		rndr.set("updated_to_date", escapeHtml(orEmpty(updatedTo)));
		rndr.set("access_date_from", escapeHtml(orEmpty(accessDateFrom)));
		rndr.set("access_date_to", escapeHtml(orEmpty(accessDateTo)));

		rndr.set("CreatedByPersonID", escapeHtml(orEmpty(CreatedByPersonID)));
		rndr.set("UpdatePersonID", escapeHtml(orEmpty(UpdatePersonID)));

		rndr.set("created_by", escapeHtml(orEmpty(CreatedByPerson)));
		rndr.set("updated_by", escapeHtml(orEmpty(UpdateByPerson)));

		rndr.set("fuzzy_checked", fuzzy ? fullText : "");
		rndr.set("stemming_checked", stemming ? fullText : "");
		rndr.set("phonic_checked", phonic ? fullText : "");
		rndr.set("synonyms_checked", wordNetSynonyms ? fullText : "");

		rndr.set("abstract_keyword", escapeHtml(orEmpty(abstract_keyword)));

		// Only one of the two version radios receives the checked text; the other placeholder is
		// left unset.
		if (search_all_version) {
			rndr.set("all_checked", fullText);
		} else {
			rndr.set("latest_checked", fullText);
		}

		rndr.set("search_sort_list", buildSortOptions(sort, session.getLocale()));
		rndr.set("search_type_list", buildSearchTypeOptions(searchType, session.getLocale()));
		rndr.set("customSearch", topPageNo);
		rndr.set("wfStatus_list", buildOptionList(tmpWFStatus, session.getLocale()));

		// The evaluation flag is set only when the search engine is switched off in the
		// notification settings.
		if (NotificationSettings.getInstance().getSearchEngineOff()) {
			rndr.set("evaluation", "TRUE");
		}
	}

	public void showSearchPage(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		renderSearchPage(session, request, response);
	}

	public List runSearch(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Page size comes from the user's session setting.
		int rowCount = session.getRowCount();
		// A non-empty SearchID reruns a saved search: the id defaults to -1 if it cannot be read,
		// and the stored criteria from getLinkInfo are passed to the facade along with the
		// request.
		if (request.getParameter("SearchID") != null && !request.getParameter("SearchID").equals("")) {
			int searchId = WebFormHelper.getIntParameter(request, "SearchID", -1);
			DocResourceInfo linkData = DocumentMgr.getInstance().getLinkInfo(session, searchId);
			return searchService.searchFromRequestWithOptions(request, rowCount, linkData);
		}

		return searchService.searchFromRequest(request, rowCount);
	}

	/*
	 * Encodes the four search option checkboxes as YES/NO values joined by "::".
	 */
	private String buildSearchFlags(HttpServletRequest request) throws Exception {
		String flags = "";
		flags = flags + ((request.getParameter("fuzzy") != null) ? "YES::" : "NO::");
		flags = flags + ((request.getParameter("stemming") != null) ? "YES::" : "NO::");
		flags = flags + ((request.getParameter("phonic") != null) ? "YES::" : "NO::");
		flags = flags + ((request.getParameter("wordNetSynonyms") != null) ? "YES" : "NO");
		return flags;
	}

	/**
	 * Decodes the string built by buildSearchFlags; for example "YES::NO::NO::YES" checks fuzzy
	 * and synonyms only. A null value, or any count of parts other than four, leaves all four
	 * checkboxes unset.
	 */
	private void setCheckedFlags(TemplateRenderer rndr, String arrayString) throws Exception {
		if (arrayString == null) {
			return;
		}
		String[] flags = arrayString.split("::");
		if (flags.length == 4) {
			rndr.set("fuzzy_checked", flags[0].equals("YES") ? "checked" : "");
			rndr.set("stemming_checked", flags[1].equals("YES") ? "checked" : "");
			rndr.set("phonic_checked", flags[2].equals("YES") ? "checked" : "");
			rndr.set("synonyms_checked", flags[3].equals("YES") ? "checked" : "");
		}
	}

	public void saveSearch(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// save search
		DocResourceInfo linkData = new DocResourceInfo();
		// DocResourceInfo fields are reused for search criteria whose names do not match the setters
		// (FolderName goes into title, FileName into readAclId, and so on). showSavedSearch reads
		// each one back with the matching getter, so any change here must be mirrored there.
		linkData.setName(request.getParameter("SearchName"));
		// Each setter below stores one form field; for example the text query search_key goes into
		// createdBy, and the selected folder's id and name go into fsl and accessUserId.
		linkData.setRatingTotal(request.getParameter("FileId"));

		linkData.setTitle(request.getParameter("FolderName"));
		linkData.setReadAclId(request.getParameter("FileName"));
		linkData.setDocumentType(request.getParameter("Title"));
		linkData.setIndexEnabled(request.getParameter("CreatedByPerson"));

		linkData.setLanguage(request.getParameter("CreatedByPersonID"));

		linkData.setPdfEnabled(request.getParameter("UpdateByPerson"));

		linkData.setTemplateFlag(request.getParameter("UpdatePersonID"));

		linkData.setCreatedBy(request.getParameter("search_key"));
		linkData.setAccessCount(request.getParameter("FreeSearchSort"));
		linkData.setModifiedBy(request.getParameter("UserType"));
		linkData.setCreatedDate(request.getParameter("Keyword"));

		linkData.setRating(request.getParameter("SearchType"));
		String allFlags = buildSearchFlags(request);
		linkData.setAccess(allFlags);
		linkData.setResourceType(request.getParameter("CreationDateFrom"));
		linkData.setVersionName(request.getParameter("CreationDateEnd"));
		linkData.setStatus(request.getParameter("UpdateDateFrom"));
		linkData.setUpdatedDate(request.getParameter("UpdateDateEnd"));
		linkData.setParentId(request.getParameter("AccessDateFrom"));
		linkData.setDomainId(request.getParameter("AccessDateEnd"));
		linkData.setFsl(request.getParameter("search_folderId"));
		linkData.setAccessUserId(request.getParameter("search_folder_name"));
		// Workflow status is kept as a number; parseIntSafe converts a missing or non-numeric
		// value before it is stored.
		linkData.setRatingCount(DocUtil.parseIntSafe(request.getParameter("wfStatus")));
		// Only the exact value "ALL" marks the search as covering all versions.
		linkData.setActive((request.getParameter("versionSearch") != null
				&& request.getParameter("versionSearch").equals("ALL")) ? true : false);
		// A missing or blank version number is stored as "", which showSavedSearch reads as "no
		// specific version".
		String versionNum = request.getParameter("versionNum");
		if (versionNum != null) {
			if (versionNum.trim().length() > 0) {
				linkData.setFslName(versionNum);
			} else {
				linkData.setFslName("");
			}
		} else {
			linkData.setFslName("");
		}
		DocumentMgr.getInstance().saveLinkInfo(session, linkData);

		// After saving, the search page is drawn again from the current request and session.
		showSearchPage(session, request, response);
	}

	public void showSavedSearch(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter out = response.getWriter();
		TemplateRenderer tr = TemplateLoader.getTemplates().get(templateName)
				.createRenderer();

		// A missing or unreadable SearchID becomes -1 before the lookup.
		int linkId = WebFormHelper.getIntParameter(request, "SearchID", -1);

		DocResourceInfo linkData = DocumentMgr.getInstance().getLinkInfo(session, linkId);
		// When no saved search is found, nothing is written to the response.
		if (linkData == null) {
			return;
		}

		tr.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		// Unlike fillSearchTemplate, the header here comes from buildFormOptions rather than
		// buildFormOptionsWithFlag.
		tr.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		tr.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		tr.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "hand_disk.gif", session));

		LabelResources.getInstance().populateLabels(tr, "G03.", session.getLocale());

		/*
		 * search tips
		 */
		tr.set("searchTipsUrl", WebFormHelper.localizedHtmlName("search_tips", session.getLocale()));
		tr.set("actionUrl", escapeHtml(request.getRequestURI()));
		tr.set("folder_name", escapeHtml(linkData.getTitle()));
		tr.set("file_name", escapeHtml(linkData.getReadAclId()));
		tr.set("file_title", escapeHtml(linkData.getDocumentType()));

		// The path link is rebuilt from the saved folder id and name; the stored name fills both
		// the title and the link text, with no truncation.
		StringBuffer path = new StringBuffer("");
		path.append("<a class=\"pathlink\" href=\"javascript:searchBrowse('a',");
		path.append(DocUtil.parseIntSafe(linkData.getFsl()));
		path.append(")\" title=\"" + escapeHtml(linkData.getAccessUserId()) + "\">");
		path.append(escapeHtml(linkData.getAccessUserId()));
		path.append("</a>");
		tr.set("search_path", path.toString());

		tr.set("contain_text", escapeHtml(linkData.getCreatedBy()));
		tr.set("document_types", buildDocumentTypeOptions(session, DocUtil.parseIntSafe(linkData.getModifiedBy())));
		tr.set("keywords", escapeHtml(linkData.getCreatedDate()));

		/*
		 * set sort
		 */
		int tmpSort = DocUtil.parseIntSafe(linkData.getAccessCount());
		tr.set("search_sort_list", buildSortOptions(tmpSort, session.getLocale()));

		/*
		 * set search type
		 */
		int searchType = DocUtil.parseIntSafe(linkData.getRating());
		tr.set("search_type_list", buildSearchTypeOptions(searchType, session.getLocale()));

		setCheckedFlags(tr, linkData.getAccess());

		tr.set("created_by", escapeHtml(linkData.getIndexEnabled()));
		tr.set("updated_by", escapeHtml(linkData.getPdfEnabled()));

		tr.set("CreatedByPersonID", escapeHtml(linkData.getLanguage()));
		tr.set("UpdatePersonID", escapeHtml(linkData.getTemplateFlag()));

		tr.set("start_date", escapeHtml(linkData.getResourceType()));
		tr.set("end_date", escapeHtml(linkData.getVersionName()));
		tr.set("updated_from_date", escapeHtml(linkData.getStatus()));
		tr.set("updated_to_date", escapeHtml(linkData.getUpdatedDate()));
		tr.set("access_date_from", escapeHtml(linkData.getParentId()));
		tr.set("access_date_to", escapeHtml(linkData.getDomainId()));
		tr.set("search_folderId", escapeHtml(linkData.getFsl()));
		tr.set("search_folderName", escapeHtml(linkData.getAccessUserId()));
		tr.set("SearchID", String.valueOf(linkId));

		tr.set("wfStatus_list", buildOptionList(linkData.getRatingCount(), session.getLocale()));

		// A saved specific version takes precedence over the all-versions flag; only when both are
		// absent is the latest-version radio checked.
		String version = linkData.getFslName();
		if (version != null && version.length() > 0) {
			tr.set("spec_checked", "checked");
			tr.set("versionValue", escapeHtml(version));
		} else if (linkData.isActive()) {
			tr.set("all_checked", "checked");
		} else {
			tr.set("latest_checked", "checked");
		}

		tr.write(out);
		out.flush();
	}

	public void showFilterList(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter out = response.getWriter();
		TemplateRenderer tr = TemplateLoader.getTemplates().get("filter_list")
				.createRenderer();

		LabelResources.getInstance().populateLabels(tr, "G03.", session.getLocale());
		tr.set("actionUrl", escapeHtml(request.getRequestURI()));
		tr.set("lang", session.getLocale().getLanguage());
		// Rows are built from the user's saved searches; a null list produces a single
		// "FilterEmpty" row.
		List filterList = DocumentMgr.getInstance().listLinks(session);

		String queryList = buildFilterRows(filterList, session.getLocale());
		tr.set("queryList", queryList);

		tr.write(out);
		out.flush();

	}

	public void deleteFilters(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Expects ids joined by "::", for example "4::9", which marks saved searches 4 and 9.
		// filterIdList must be present. A non-numeric id throws NumberFormatException after the
		// ids before it have already been marked.
		String filterIdList = request.getParameter("filterIdList");
		String[] filterIds = filterIdList.split("::");
		int ret = 0;
		for (int i = 0; i < filterIds.length; i++) {
			int id = Integer.parseInt(filterIds[i]);
			DocumentMgr.getInstance().markLinkDirty(session, id);
		}

		showFilterList(session, request, response);
	}

	/**
	 * A non-empty list gives one row per entry, alternating fbOdd and fbEven from index 0. A null
	 * entry still produces an empty row, which keeps the alternation in step with the list index.
	 * An empty but non-null list yields "".
	 */
	private String buildFilterRows(List filterList, Locale loc) {
		StringBuffer buf = new StringBuffer();
		String evenOdd = null;
		int ret = 0;
		int filterId = 0;
		String filterName = null;
		String filterDesc = null;

		if (filterList == null) {
			buf.append("<tr class=\"fbOdd\">");
			buf.append("<td>");
			buf.append(LabelResources.getInstance().getLabel("G03.", loc, "FilterEmpty"));
			buf.append("</td>");
			buf.append("</tr>");
		} else {
			DocResourceInfo filterState = null;
			for (int i = 0; i < filterList.size(); i++) {
				evenOdd = ((i % 2) == 0) ? "fbOdd" : "fbEven";
				buf.append("<tr class=\"" + evenOdd + "\">");
				filterState = (DocResourceInfo) filterList.get(i);
				if (filterState != null) {
					// Entries are read with the same field reuse as saveSearch: sortOrder supplies
					// the id and fsl supplies the value passed to getFilterAction.
					filterId = filterState.getSortOrder();
					filterName = filterState.getName();
					filterDesc = filterState.getFsl();
					buf.append("<td>");
					buf.append(
							"<input type=\"checkbox\" name=\"box2bChecked\" value=\"" + filterId + "\" onclick=\"javascript:setFilterIdName(this, '" + filterId + "', '" + escapeJs(filterName) + "');\">&nbsp;");
					buf.append("<a href=\"javascript:getFilterAction('" + filterId + "','" + escapeJs(filterDesc) + "');\">"
							+ escapeHtml(filterName) + "</a>");
					buf.append("</td>");
				}
				buf.append("</tr>\r\n");
			}
		}

		return buf.toString();
	}

	public void showFilterNameForm(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter out = response.getWriter();
		TemplateRenderer tr = TemplateLoader.getTemplates().get("filter_name")
				.createRenderer();

		tr.set("actionUrl", escapeHtml(request.getRequestURI()));
		tr.set("lang", session.getLocale().getLanguage());

		// subaction must be present. FILTER_NAME_UPDATE echoes the existing id and name for
		// editing, and FILTER_NAME_SAVE proposes a name. Any other value leaves both fields and
		// the button text unset.
		String subAction = request.getParameter("subaction");
		if (subAction.equals("FILTER_NAME_UPDATE")) {
			tr.set("filterId", escapeHtml(request.getParameter("filterId")));
			tr.set("filterName", escapeHtml(request.getParameter("filterName")));
			tr.set("saveUpdate", "Update");
		} else if (subAction.equals("FILTER_NAME_SAVE")) {
			String defName = "Filter Name";
			// The default name is the first non-empty value among Title, FileName and FolderName,
			// and "Filter Name" when all three are empty or missing.
			if (request.getParameter("Title") != null && !request.getParameter("Title").equals("")) {
				defName = request.getParameter("Title");
			} else if (request.getParameter("FileName") != null && !request.getParameter("FileName").equals("")) {
				defName = request.getParameter("FileName");
			} else if (request.getParameter("FolderName") != null && !request.getParameter("FolderName").equals("")) {
				defName = request.getParameter("FolderName");
			}
			tr.set("filterName", escapeHtml(defName));
			tr.set("saveUpdate", "Save");
		}

		tr.write(out);
		out.flush();
	}

	public void renameFilter(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String newName = request.getParameter("filterName");
		// A missing or unreadable filterId is passed on as -1.
		int filterId = WebFormHelper.getIntParameter(request, "filterId", -1);
		DocumentMgr.getInstance().setLinkValue(session, filterId, newName);
		showFilterList(session, request, response);
	}

	public void advancedSearch(UserSession session, HttpServletRequest request, HttpServletResponse response) {
		try {
			/*
			 * check if this search is for list sort.
			 */
			String forListSort = request.getParameter("advanced_search");
			// Applies only when a search is already stored in the session: the direction, sort
			// column and text from this request are written into it before the search runs again.
			if (forListSort != null && forListSort.equals("true") && session.searchRequest != null) {
				int orderInt = DocUtil.parseIntSafe(request.getParameter("direction"));
				session.searchRequest.setDirection(orderInt);

				int sortInt = DocUtil.parseIntSafe(request.getParameter("row_id"));
				session.searchRequest.setSortType(sortInt);
				/*
				 * search_text
				 */
				String searchText = request.getParameter("name_sound");
				session.searchRequest.setFirstFrNameSound(searchText);
				session.searchRequest.setSearchName(searchText);
			}
			List lst = runSearch(session, request, response);
			request.setAttribute("result_list", lst);
			request.setAttribute("advanced_search",

					"true");
			// This reads session.searchRequest when criteria are stored, and otherwise the
			// search_key parameter; any exception is printed and no page is written.
			request.setAttribute("search_text", (session.searchRequest == null) ? request.getParameter("search_key")
					: session.searchRequest.getSearchName());
			SearchResultPage.getInstance().process(session, request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the parsed number unchanged when it is zero or negative. A positive n is looked up
	 * as entry n-1, so "3" reads entry 2. A missing or non-numeric value gives "0". If the lookup
	 * itself throws, the parsed number is returned unchanged.
	 */
	public String getPreviousPage(String pageNo, String domainId) {
		int customSearch = 0;
		try {
			customSearch = Integer.parseInt(pageNo);
			if (customSearch > 0) {
				customSearch = EdmsMessageManager.getInstance().getCustomSearchDocType(customSearch - 1, domainId);
			}
		} catch (Exception e) {

		}
		return String.valueOf(customSearch);
	}
}
