/*
 * Runs document and message searches for a user session and picks a path from what the request
 * holds: a custom-type criteria search through MailDataAccess, a folder-name-only search handed to
 * FlagParser, an advanced search that fetches from SearchBackend and then filters by folder path
 * and request criteria, a content-only search, or a property search through SearchFacade. The
 * shared instance is built on the first getInstance call, and that call fills the backend, facade
 * and logger references the searches use.
 */
package asi.edms.data;

import asi.utility.Logger;
import asi.utility.ValueUtil;
import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SearchManager {
	
	private static SearchManager instance = null;
	private SearchBackend searchBackend = null;
	private SearchFacade searchHelper = null;
	private static int defaultLimit = 2000;
	private Logger logger = null;
	private static int maxResults = 2000;
	private RankComparator rankComparator = null;

	private SearchManager() {
		
	}
	
	public static SearchManager getInstance() throws Exception {
		if (instance == null) {
			instance = new SearchManager();
			instance.init();
		}
		
		return instance;
	}
	
	private synchronized void init() throws Exception {
		this.logger = Logger.getInstance();
		this.searchBackend = SearchBackend.getInstance();
		this.searchHelper = SearchFacade.getInstance();
		this.rankComparator = new RankComparator();
	}
	
	public List searchDocuments(UserSession userSession, int folderId,
			int period, int category, String sortBy, int pageSize) throws Exception {
		
		return this.searchBackend.searchFiles(userSession, folderId, 
				period, category, sortBy, pageSize);
	}
	
	/**
	 * Filter document info object according to search request
	 */
	private List filterResults(List resultList, SearchRequest request, int pageSize) throws Exception {
		
				
		// Walks the list in order, drops any item that fails a criterion, and keeps the rest until
		// pageSize + 1 items are held. A null input gives null, and every item is cast to
		// DocumentInfo.
		List finalList = null;
		
		if (resultList == null) {
			return finalList;
		}
		
		finalList = new LinkedList();
		
		int j = 0;
		while (j < resultList.size()) {
					
		DocumentInfo info =(DocumentInfo)(resultList.get(j));
				
		String docTitle = info.getExtension();
				
		String docType = info.getPlaceholder();
		String docRef = info.getReference();
		String docSig = info.getSubject();
		Date expiryDate = info.getExpiryDate();
		Date createDate = info.getCreatedDate();
		Date modifyDate = info.getModifiedDate();
		
		String keyword = info.getKeywords();
		
		// The index is advanced before any filter runs, so each continue moves on to the next
		// item. The size check that follows stops the loop only once pageSize + 1 items are held,
		// so pageSize 20 returns at most 21.
		j++;
		
		//break if required records are found
		if (finalList.size() == pageSize+1) {
			info = null;
			break;
		}
				
		
		if (request.getWfStatus() != -1 && info.getOrder() != request.getWfStatus()) {
			info = null;
			continue;
		}
		
		// A non-zero maxReturns must equal the item's maxItems. When the two are equal, including
		// when both are 0, the item must also pass isAccessible against the request keywords.
		if (request.maxReturns != 0 && info.maxItems != request.maxReturns) {
			info = null;
			continue;
		}
		
		if (info.maxItems == request.maxReturns 
				&& !this.isAccessible(info.getRevision(), request.keywords, keyword)) {
			info = null;
			continue;
		}
		
		// The request title is checked against the item's extension and the file type against its
		// placeholder, each as a case-insensitive substring. A null on either side lets the item
		// through.
		if (request.title != null && docTitle != null &&
				docTitle.toUpperCase().indexOf(request.title.toUpperCase()) == -1) {
			info = null;
			continue;
		}
		
		if (request.fileType != null && docType != null &&
				docType.toUpperCase().indexOf(request.fileType.toUpperCase()) == -1) {
			info = null;
			continue;
		}
		
		// Version number and file id must equal the item's reference and subject, ignoring case,
		// but only when the request value is not blank.
		if (!ValueUtil.isBlank(request.versionNum)
				&& !request.versionNum.equalsIgnoreCase(docRef)) {
			info = null;
			continue;
		}
		
		if (!ValueUtil.isBlank(request.fileId)
				&& !request.fileId.equalsIgnoreCase(docSig)) {
			info = null;
			continue;
		}
		
		// Each date bound is exclusive and is skipped when either date is null. With pendingDate
		// Jan 1, an expiry of Jan 1 is dropped and an expiry of Jan 2 is kept. The create and
		// update date pairs below follow the same rule.
		if (request.pendingDate != null && expiryDate != null && 
				!expiryDate.after(request.pendingDate)) {
			info = null;
			continue;
		}
		
		if (request.pendingEndDate != null && expiryDate  != null && 
				!expiryDate.before(request.pendingEndDate)) {
			info = null;
			continue;
		}
		
		if (request.createDateStart != null && createDate != null && 
				!createDate.after(request.createDateStart)) {
			info = null;
			continue;
		}
		
		if (request.createDateEnd != null && createDate != null && 
				!createDate.before(request.createDateEnd)) {
			info = null;
			continue;
		}
		
		if (request.updateDateStart != null && modifyDate != null && 
				!modifyDate.after(request.updateDateStart)) {
			info = null;
			continue;
		}
		
		if (request.updateDateEnd != null && modifyDate != null && 
				!modifyDate.before(request.updateDateEnd)) {
			info = null;
			continue;
		}
		
		//keep active documents only if required
		if (request.templateSearch) {
			if (info.getLocation() == null ||
					!info.getLocation().equals("1")) {
				info = null;
				continue;
			}
		}

		finalList.add(info);
		info = null;
	}
	
		resultList = null;
		
		return finalList;
	}
	
	/**
	 * Grants access when viewAttrs is null or empty, denies it when keyword is null, and grants it
	 * when viewAttrs equals keyword ignoring case. Otherwise viewAttrs is split on character 2. If
	 * the piece count equals its length, as for a one-character value with no separator, access is
	 * granted. If not, each separator is wrapped in '%' and the whole value is framed by '%', so
	 * a, char 2, b becomes %a%, char 2, %b%, and DataDocType.haveKeyword decides for the document
	 * id.
	 */
	private boolean isAccessible(int documentId, String viewAttrs, String keyword) throws Exception {
		boolean hasPermission = false;
		
		if (viewAttrs == null || viewAttrs.equals("")) {
			hasPermission = true;
		} else {
			if (keyword != null) {
				if (viewAttrs.equalsIgnoreCase(keyword)) {
					hasPermission = true;
				} else {
					String [] array = viewAttrs.split(String.valueOf((char)2));
					if (array.length == viewAttrs.length()) {
						hasPermission = true;
					} else {
						String testAttrs = "%"
								+ viewAttrs.replaceAll(String.valueOf((char)2), "%" + (char)2 + "%")
								+ "%";
						
						 hasPermission = DataDocType.haveKeyword(documentId, testAttrs);
							
					}
				}
			} 
			
		}
		
		return hasPermission;
	}
	
	private List advancedSearch(UserSession userSession, SearchRequest request, int pageSize) throws Exception {
		
		// Fetches the backend list, narrows it by folder path when a folder name is given, applies
		// the request criteria, and then passes the list and request to
		// SearchFacade.applyResultRange. The path filter here keeps every match, and the count cap
		// comes from filterResults afterward.
		List list = this.searchBackend.fetchDocumentList(userSession, request, pageSize);
		
		String folderName = request.getFolderName();
		
		if (folderName != null && folderName.trim().length() > 0) {
			list = this.filterByPath(list, folderName,
					DocInquiryDao.getLogicalPath(
							request.getFilePathResId(), userSession.domainId));	
		}
		
		list = this.filterResults(list, request, pageSize);
		
		SearchFacade.applyResultRange(list, request);
		
		return list;
		
	}
	
	public List search(UserSession userSession, SearchRequest request, int pageSize) throws Exception {
		List list = null;
		
		// A null session, a null request, or a page size of zero or less returns null without
		// touching the session.
		if (userSession == null || request == null || pageSize <= 0) {
			return list;
		}
		
		if (MailDataAccess.getInstance().hasCustomSearchForType(request.getUserType())) {
			list = this.searchByCriteria(userSession, request, pageSize);
		} else if (this.isBlankQuery(request)) {
			//no other criteria: run a name search on the folder name
			SearchRequest sr = new SearchRequest(3);
			// The folder name becomes the file name and the folder path the updated-by person of a
			// fresh request built with 3. That request uses user type 0, sort type 2, file type
			// "D", and at most defaultLimit returns.
			sr.setFileName(request.getFolderName());
			sr.setUpdatedByPerson(request.getFolderPath());
			sr.setDirection(request.getDirection());
			
			sr.setLastFrNameSound(request.getLastFrNameSound());
			
			sr.setUserType(0);
			sr.setSortType(2);
			sr.setFileType("D");
			
						
			FlagParser ts = 
				FlagParser.getInstance();
			
			logger.log("search request parameters for name search: " + sr.toString());
			
			sr.setMaxReturns(defaultLimit);
			sr.setPageSize(request.getPageSize());
			list = ts.searchByType(userSession, sr);
			
		} else {
			String searchName = request.getSearchName();
			if (searchName != null && searchName.trim().length() > 0) {
				
				// With a search name, extra criteria send the request through advancedSearch.
				// Without extra criteria, a folder name switches to a backend fetch capped by
				// filterByPathLimited; otherwise fetchResults is used.
				if (SearchFacade.hasSearchCriteria(request)) {
					
					logger.log("exceute advanced search");
					
					list = this.advancedSearch(userSession, request, pageSize);
				} else {
					
					logger.log("only exceute content search");
					String folderName = request.getFolderName();
					if (folderName != null && folderName.trim().length() > 0) {
						//use result paging
						list = this.searchBackend.fetchDocumentList(userSession, request, pageSize);
						
						
						list = this.filterByPathLimited(list, folderName,
								DocInquiryDao.getLogicalPath(
										request.getFilePathResId(), userSession.domainId), 
								pageSize);	
					} else {
						list = this.searchBackend.fetchResults(userSession, request, pageSize);
					}
				}
			} else {
				String folderName = request.getFolderName();
				
				if (folderName != null && folderName.trim().length() > 0) {
					//use result paging
					request.setPageSize(defaultLimit);
					list = this.searchHelper.getPropertySearchResultPage(userSession, request);
					
					
					list = this.filterByPathLimited(list, folderName,
							DocInquiryDao.getLogicalPath(
									request.getFilePathResId(), userSession.domainId), pageSize);	
					request.setPageSize(pageSize);
				} else {
					list = this.searchHelper.getPropertySearchResultPage(userSession, request);
				}
		
			}
		}
		
		// The request is stored on the session only when a branch returns normally; an exception
		// from any search leaves the earlier request in place.
		userSession.searchRequest = request;
		
		return list;

	}
	
	/**
	 * apply folder filter on a big list
	 */
	private List filterByPath(List list, String folderName, String folderPath) throws Exception {
		// Prefixes each item's comment with two backslashes to form a path. It keeps items whose
		// path starts with folderPath and whose part between folderPath and the last
		// File.separator contains folderName, ignoring case. Example: comment
		// srv\share\A\Reports\f.doc with folderPath \\srv\share\A leaves \Reports, which matches
		// "report". Any item that throws, such as one with no separator after folderPath, is
		// dropped without notice.
		List finalList = null;
		
		if (list == null) {
			return finalList;
		}
		
		finalList = new LinkedList();
		for (int i = 0; i < list.size(); i++) {
			try {
				DocumentInfo di = (DocumentInfo)(list.get(i));
				String docPath = "\\\\" + di.getComment();
				if (docPath.indexOf(folderPath) == 0) {
					int pos = docPath.lastIndexOf(File.separator);
					String s1 = docPath.substring(folderPath.length(), pos);
					if (s1.toLowerCase().indexOf(folderName.toLowerCase()) >= 0) {
						finalList.add(di);
					}
				}

			} catch (Exception e) {

			}
		}
		
		list = null;
		
		return finalList;
	}
	
	private List filterByPathLimited(List list, String folderName, String folderPath, int limit) 
			throws Exception {
		// Uses the same match as filterByPath, but the loop runs while the kept count is at most
		// limit. Up to limit + 1 items come back, so a limit of 20 returns up to 21.
		List finalList = null;
		
		if (list == null) {
			return finalList;
		}
		
		finalList = new LinkedList();
		for (int i = 0; i < list.size() && finalList.size() <= limit; i++) {
			try {
				DocumentInfo di = (DocumentInfo)(list.get(i));
				String docPath = "\\\\" + di.getComment();
				if (docPath.indexOf(folderPath) == 0) {
					int pos = docPath.lastIndexOf(File.separator);
					String s1 = docPath.substring(folderPath.length(), pos);
					if (s1.toLowerCase().indexOf(folderName.toLowerCase()) >= 0) {
						finalList.add(di);
					}
				}

			} catch (Exception e) {

			}
		}
		
		list = null;
		
		return finalList;
	}
	
	/**
	 * True only when a folder name is set and none of these is: a user type above 0, a workflow
	 * status of 0 or more, a file name, title, keywords or search name. A null request also yields
	 * true.
	 */
	private boolean isBlankQuery(SearchRequest request) {
		boolean isBlank = true;
		
		if (request != null) {
			if (request.getUserType() > 0) {
				return false;
			}
			
			if (request.getWfStatus() >= 0) {
				return false;
			}
			
			if (!ValueUtil.isBlank(request.getFileName())) {
				return false;
			}
			
			if (!ValueUtil.isBlank(request.getTitle())) {
				return false;
			}
			
			if (!ValueUtil.isBlank(request.getKeywords())) {
				return false;
			}
			
			if (!ValueUtil.isBlank(request.getSearchName())) {
				return false;
			}
			
			//a folder name is needed for the name search
			if (ValueUtil.isBlank(request.getFolderName())) {
				return false;
			}
			
			
		}
		
		return isBlank;
	}
	
	/**
	 * build the search query
	 */
	public String buildQuery(String searchName, String address, boolean literal,
			boolean stem, boolean soundex, boolean phonix, boolean thesaurus, int mailboxId)
		throws Exception {
		return this.searchBackend.searchByName(searchName, address, literal, 
				stem, soundex, phonix, thesaurus, mailboxId);
	}
	
	
	public String extractRootNames(List list)
	throws Exception {
		// Takes the text before the first dot of each ResultItem name, keeps it if it parses as an
		// int, and joins the kept parts with commas. Names without a dot, or starting with one,
		// are skipped. Example: 12.msg, abc.x and 7.eml give "12,7"; no match gives null.
		String rns = null;
		
		for (int i = 0; i < list.size(); i++) {
			ResultItem ri = (ResultItem)(list.get(i));
			String rn = ri.name;
			int pos = rn.indexOf(".");
			if (pos > 0) {
				rn = rn.substring(0, pos);
				if (this.isNumeric(rn)) {
					if (rns == null) {
						rns = rn;
					} else {
						rns += "," + rn;
					}
				}
				
			}
		}
		
		return rns;
	}
	
	public List searchByCriteria(UserSession userSession, SearchRequest request, int pageSize) 
	throws Exception {
		// With a search name, the numeric root names from the backend result restrict a folder
		// message search. If there are no root names, the session retry count is reset and the
		// method returns null; a null backend result also returns null. Without a search name, a
		// plain message search runs through MailDataAccess.
		List list = null;
		
		String searchName = request.getSearchName();
		
		if (searchName != null && !searchName.equals("")) {
			//get search criteria first
			list = this.searchBackend.search(searchName);
			
			if (list != null) {
				//extract root names
				String rootNames = this.extractRootNames(list);
				
				if (rootNames == null) {
					userSession.retryCount = 0;
					list = null;
				} else {
					list = MailDataAccess.getInstance().searchMessagesInFolder(userSession, request, pageSize, rootNames, searchName);
				}
			}
			
			
		} else {
			list = MailDataAccess.getInstance().searchMessages(userSession, request, pageSize);
		}
		
		
		return list;
	}
	
	/**
	 * True when Integer.parseInt accepts the text, so a signed value like -3 counts but a value
	 * beyond int range, such as 99999999999, does not.
	 */
	private boolean isNumeric(String s) {
		boolean isIt = false;
		
		try {
			Integer.parseInt(s);
			isIt = true;
		} catch (Exception e) {
			
		}
		
		return isIt;
	}

	

}
