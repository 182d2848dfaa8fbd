package asi.edmsapi;

import asi.edms.common.CommonConstants;
import asi.edms.common.DocUtils;
import asi.edms.data.CategoryMgr;
import asi.edms.data.DataDocType;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocInquiryDao;
import asi.edms.data.OperatorRef;
import asi.edms.data.DocumentClass;
import asi.edms.data.VersionCycle;
import asi.edms.data.FileStatusDao;
import asi.edms.data.NamedItem;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.OptionValue;
import asi.edms.data.PageResult;
import asi.edms.data.RetentionRule;
import asi.edms.data.Setting;
import asi.edms.data.StatusCache;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserSession;

import asi.htmltemplate.TemplateRenderer;

import asi.security.CryptoHelper;

import asi.utility.AppConfig;
import asi.utility.CodeEntry;
import asi.utility.Logger;
import asi.utility.RoleDataAccess;
import asi.utility.ValueUtil;

import chiralsoftware.devicesource.Device;
import chiralsoftware.devicesource.DeviceSource;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

/** 
* WebFormHelper.java<br> 
* This bean provides additional functionality to facilitate writing JSP pages for EDMS.
* It contains methods to generic functionality common to many pages.  Most methods 
* build strings for display in the JSP pages such as option lists, page links,
* error URLs and other HTML tags.
*/
public class WebFormHelper {
	
	// escapedBackwardSlashString formatter
	public static String escapedBackslashPair = "\\\\"; // these are really \\, presented as a one Java String
	public static String escapedBackslash = "\\\\"; // these are really \\, presented as a one Java String
	public static String forwardSlash = "/";
	
	/** formatDateWithPattern<br> 
	 * This method formats a date/time to a String based on the specified 
	 * SimpleDateFormat pattern.
	 * 
	 * @param pattern String - the SimpleDateFormat pattern to use for formatting.
	 * @param date Object - the Date object to format.
	 * @return String - the formatted date.
	 */	
	public static String formatDateWithPattern(String pattern, Object date) {
		String formattedDate = "";
		if (date != null) {
			if (date instanceof Date || date instanceof Timestamp)  {
				SimpleDateFormat formatter = new SimpleDateFormat(pattern);
				formattedDate = formatter.format((Date)date);
			}
		}
		return(formattedDate);
	}

	/** formatDateTime<br> 
	 * This method formats a date/time to a String.
	 * 
	 * @param date Object - the Date object to format.
	 * @param style int - the DateFormat style constant (i.e. SHORT, etc).
	 * @param locale Locale - the locale for which to format the date.
	 * @return String - the formatted date.
	 */	
	public static String formatDateTime(Object date, int style, Locale locale) {
		String formattedDate = "";
		if (date != null) {
			if (date instanceof Date || date instanceof Timestamp)  {
				DateFormat df = DateFormat.getDateTimeInstance(style, DateFormat.MEDIUM, locale);
				formattedDate = df.format((Date)date);
			}
		}
		return(formattedDate);
	}
	
	/** formatDate<br> 
	 * This method formats a date/time to a String.
	 * 
	 * @param date Object - the Date object to format.
	 * @param locale Locale - the locale for which to format the date.
	 * @return String - the formatted date.
	 */	
	public static String formatDate(Object date, Locale locale) {
		String formattedDate = "";
		if (date != null) {
			if (date instanceof Date || date instanceof Timestamp)  {
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
				formattedDate = df.format((Date)date);
			}
		}
		return(formattedDate);
	}
	
	/** getExtension<br> 
	 * This method gets the extension of the specified filename.
	 * 
	 * @param text String - the filename.
	 * @return String - the extension of the filename.
	 */	
	public static String getExtension(String text) {
		return(DocUtils.getExtension(text));
	}
	
	/** markupFilePath<br> 
	 * This method builds the markup file path for the specified document ID.  The path
	 * is that of the original file with XMS (without extension).
	 * 
	 * @param documentId int - the documentId of the document.
	 * @throws Exception 
	 * @return String - the new path/filename with XMS extension.
	 */	
	public static String markupFilePath(int documentId) throws Exception {
		String electronicPhysicalPath = AppConfig.getInstance().getProperty("Markup.System.Path");
		String markupPath = AppConfig.getInstance().getProperty("Markup.Markup.Directory");
				
		// remove the original path 
		String originalPath = DocumentMgr.getInstance().getFileName(documentId);
		String filename = DocUtils.stripPath(originalPath);
				
		// remove the original file extension
		int index = filename.lastIndexOf('.');
		if (index > 0) {
			filename = filename.substring(0, index);
		}

		StringBuffer buf = new StringBuffer();
		buf.append(electronicPhysicalPath);
		buf.append(markupPath);
		buf.append("/");
		buf.append(filename);
		buf.append(".xms");
		return(buf.toString());
	}
	
	/** formatFileSize<br> 
	 * This method formats the specified file size (in bytes) into text (n B,
	 * m KB, etc.).
	 * 
	 * @param fileSize long - the file size to format.
	 * @throws Exception.
	 * @return String - the formatted file size.
	 */	
	public static String formatFileSize(long fileSize) throws Exception {
		String formattedSize = "";
		long lnFileSize;
		if (fileSize > 1024 ) {
			lnFileSize = fileSize/1024 + 1;
			if (lnFileSize > 1024) {
				lnFileSize = lnFileSize/1024 + 1;
				if (lnFileSize > 1024  ) {
					lnFileSize = lnFileSize/1024 + 1;
					formattedSize = new StringBuffer().append(lnFileSize).append(" GB").toString(); 
				} else {
					formattedSize = new StringBuffer().append(lnFileSize).append(" MB").toString(); 
				}
			} else {
				formattedSize = new StringBuffer().append(lnFileSize).append(" KB").toString(); 
			}
		} else {
			formattedSize = new StringBuffer().append(fileSize).append(" B").toString(); 
		}
		return formattedSize;
	} //formatFileSize

	/** truncateWithEllipsis<br> 
	 * This method truncates the text at the specified length and adds an ellipsis ("...").
	 * 
	 * @param text String - the text to shorten.
	 * @param length int - the maximum length of the new string.
	 * @return String - the shortened string with elllipsis, if truncation necessary.
	 */	
	public static String truncateWithEllipsis(String text, int length) {
		if (text != null) {
			if ((text.length() > length) && (length > 3)) {
				StringBuffer buf = new StringBuffer();
				buf.append(text.substring(0, length-3));
				buf.append("...");
				text = buf.toString();
			}
		} else {
			text = "";
		}
		return(text);
	}
	
	/** emailFooterUrl<br> 
	 * This method builds the URL of the email footer.
	 * 
	 * @return String - the email footer URL.
	 */ 
	public static String emailFooterUrl() {
		String footerUrl = StatusCache.getValue("Email_FooterURL");
		try {
			String applicationPath = DocUtils.getAppDir();
			if (applicationPath.length() > 1) {
				StringBuffer buf = new StringBuffer();
				buf.append(footerUrl);
				buf.append(applicationPath);
				footerUrl = buf.toString();
			}
		} catch (Exception ex) {
			// application directory not available, the footer URL is used as is
		}
		return(footerUrl);
	}
	
	/** buildOptionsFromList<br> 
	 * This method builds the options tags of a select (drop down list) for 
	 * the specified document type, listing all retention codes for the 
	 * specified document type. 
	 * 
	 * @param docType String - the document type.
	 * @return String - the options tags for the retention code list.
	 * @throws Exception 
	 */ 
	public static String buildOptionsFromList(String docType) throws Exception {
		StringBuffer optionsHtml = new StringBuffer(); // the list of options
		List list = CategoryMgr.getInstance().getCategoryListDefault(docType);
	    if (list != null) {
	    	RetentionRule rule = null;
	    	for (int i = 0; i < list.size(); i++) {
	    		rule = (RetentionRule)list.get(i);
				optionsHtml.append("<option value=\"");
				optionsHtml.append(rule.getCategoryId());
				optionsHtml.append("::");
				optionsHtml.append(WebFormHelper.describeRepeatRule(rule));
				optionsHtml.append("\">");
				optionsHtml.append(rule.getTitle());
				optionsHtml.append("</option>\r\n");
			} //for 
		} 
	    return(optionsHtml.toString());
	}
	
	/** buildSelectedOptionsFromList<br>
	 * This method builds the options tags of a select (drop down list) for 
	 * the specified document type, listing all retention codes for the 
	 * specified document type and selecting the specified retention if found. 
	 * 
	 * @param docType String the document type.
	 * @param selectedId String the ID of the option to pre-select.
	 * @return String - the options tags for the retention code list.
	 * @throws Exception.
	 */ 
	public static String buildSelectedOptionsFromList(String docType , String selectedId) throws Exception {
		StringBuffer optionsHtml = new StringBuffer(); // the list of options
		List list = CategoryMgr.getInstance().getCategoryListDefault(docType);
	    if (list != null) {
	    	RetentionRule rule = null;
	    	
	    	for (int i = 0; i < list.size(); i++) {
	    		rule = (RetentionRule)list.get(i);
				optionsHtml.append("<option value=\"");
				optionsHtml.append(rule.getCategoryId());
				optionsHtml.append("::");
				StringBuffer itemHtml = new StringBuffer();
				itemHtml.append(WebFormHelper.describeRepeatRule(rule));
				itemHtml.append(" \""); 
				optionsHtml.append(itemHtml.toString());
				if (selectedId.equals(rule.getCategoryId())) {
					optionsHtml.append(" selected ");
				}
				optionsHtml.append(">");
				optionsHtml.append(rule.getTitle());
				optionsHtml.append("</option>\r\n");
			} //for 
		} 
	    return(optionsHtml.toString());
	}
	
	/** describeRepeatRule<br> 
	 * This method returns a text description of the specified retention rule's 
	 * period, such as "3 Months".
	 * 
	 * @param rule RetentionRule - the retention rule.
	 * @return String - the textual description of the retention period.  
	 */ 
	public static String describeRepeatRule(RetentionRule rule) {
		return formatRepeatRule(rule);
	}
	
	/** formatRepeatRule<br> 
	 * This method returns a text description of the specified retention rule's 
	 * period, such as "3 Months".
	 * 
	 * @param rule RetentionRule - the retention rule.
	 * @return String - the textual description of the retention period.  
	 */ 
	public static String formatRepeatRule(RetentionRule rule) {
		StringBuffer buf = new StringBuffer();
		String periodType = rule.getPeriodType();
		int periodCount = rule.getPeriodCount();

		buf.append(periodCount);
		buf.append(" ");
		
		if (periodType == null) {
			buf.append("Day");
		} else if (periodType.equals("D")) {
			buf.append("Day");
		} else if (periodType.equals("W")) {
			buf.append("Week");
		} else if (periodType.equals("M")) {
			buf.append("Month");
		} else if (periodType.equals("Y")) {
			buf.append("Year");
		} 
		
		if (periodCount > 1) {
			buf.append("s");
		}
		
		return(buf.toString());
	}
	
	/** buildFormatOptionsFor<br> 
	 * This method builds the Format dropDownList (select) for the
	 * specified user, allowing the user to select the document type 
	 * for new documents.
	 * 
	 * @param userSession UserSession - the session of the logged in person.
	 * @return String - the options tags of the select (dropDownList).
	 * @throws Exception
	 */ 
	public static String buildFormatOptionsFor(UserSession userSession) throws Exception {

		List list = DataDocType.getDomainDocumentClassListByContext(userSession); 
	    return(renderOptions(list));
	}
	
	
	/** getDocumentClass<br> 
	 * This method looks up the document type with the specified 
	 * document type domain and primary key.
	 * 
	 * @param documentTypeDomain String - the unique domain of the document type
	 * @param documentTypeId int - the primary key of the document type.
	 * @return DocumentClass - the document type.
	 * @throws Exception 
	 */ 
	public static DocumentClass getDocumentClass(String documentTypeDomain, int documentTypeId) throws Exception {
		return(DataDocType.getDocTypeByDomainAndId(documentTypeDomain, documentTypeId));
	}

	/** getAvailableTemplates<br> 
	 * This method builds the options tags of a select (drop down list) to
	 * list the document templates for the specified user.
	 * 
	 * @param userSession UserSession - the session of user to whom to list the templates.
	 * @return String - the options tags of the select (dropDownList).
	 * @throws Exception 
	 */ 
	public static String getAvailableTemplates(UserSession userSession) throws Exception {
		List docList = DocInquiryDao.listTemplates(userSession);
		return(buildListOptions(docList, userSession));
	}
	
	private static String buildListOptions(List list, UserSession userSession) throws Exception {
		String content = "";
		if (list != null) {
			NamedItem item = null;
			for (int i = 0; i < list.size(); i++) {
				item = (NamedItem)list.get(i);
				if (item != null) {
					StringBuffer buf = new StringBuffer();
					buf.append(content);
					buf.append("<option value=\"");
					buf.append(item.getId());
					buf.append("\">");
					buf.append(EdmsFileManager.getLogicalPath(item.getId(), userSession.getDomainId()));
					content = buf.toString();
				}
			}  // for
		}
		return(content);
	} //buildListOptions

	/** buildOptionsWithDefault<br> 
	 * This method builds the options tags of a select (drop down list) with the
	 * document types of the specified folder.
	 * 
	 * @param userSession UserSession - the user's session.
	 * @param folderId int - the ID of the folder to which to which to match the drop
	 * down item.
	 * @param defaultDocType boolean - whether to use the document classes of the context 
	 * if the specified folder has no document types.	 
	 * @return String - the options tags of the select (dropDownList).
	 * @throws Exception 
	 */ 
	public static String buildOptionsWithDefault(UserSession userSession, int folderId, boolean defaultDocType) throws Exception {
		List list = DataDocType.getFolderDocTypes(userSession, folderId);
		if ((list == null || list.size() == 0) && defaultDocType) { 
			list = DataDocType.getDomainDocumentClassListByContext(userSession);
		}
	    return(renderOptions(list));
	}

	/** getDocumentClasses<br> 
	 * This method lists the document types for the specified domain.
	 * @param domainId String - the unique domain of the document types.
	 * @return List - the list of document types.
	 * @throws Exception 
	 */ 
	public static List getDocumentClasses(String domainId) throws Exception {
		return(DataDocType.getDomainDocumentClassList(domainId));
	}

	/** fetchListWithDefault<br> 
	 * This method lists the document types for the specified folder.
	 * @param userSession UserSession - the user's session.
	 * @param folderId int - the ID of the folder to which to which to match the drop
	 * down item.
	 * @param defaultDocType boolean - whether to use the document classes of the context 
	 * if the specified folder has no document types.	 
	 * @return List - the list of document types.
	 * @throws Exception 
	 */
	public static List fetchListWithDefault(UserSession userSession, int folderId, boolean defaultDocType) throws Exception {
		List list = DataDocType.getFolderDocTypes(userSession, folderId);
		if ((list == null || list.size() == 0) && defaultDocType) { 
			list = DataDocType.getDomainDocumentClassListByContext(userSession);
		}
		return(list);
	}

	/** getDefaultDocumentClass<br> 
	 * This method gets the default document type of the specified folder.
	 * @param domain String - the unique domain of the document types.
	 * @param folderId int - the id of the folder to load the default document type
	 * @return DocumentClass - the default document type.
	 * @throws Exception 
	 */
	
	public static DocumentClass getDefaultDocumentClass(String domain, int folderId) throws Exception {
			return(DataDocType.getFolderDefaultDocType(domain, folderId));
	}
	
	public static String renderOptions(List docList) {
		if (docList == null) {
			return("");
		}
		StringBuffer buf = new StringBuffer();
		DocumentClass item = null;
	    for (int i = 0; i < docList.size(); i++) {
	    	item = (DocumentClass)docList.get(i);
	    	if (item != null) {
	    		buf.append("<option value=\"");
	    		if (item.getFolder() == null) {
	    			buf.append(item.getClassId());
	    		} else {
	    			buf.append(item.getClassId());
	    			buf.append(":");
	    			buf.append(ValueUtil.escapeHtml(item.getFolder()));
	    		}
	    		buf.append("\">");
	    		buf.append(ValueUtil.escapeHtml(item.getName()));
	    		buf.append("</option>\r\n");
			}	
		}
	    return(buf.toString());
	}

	/** buildFileIdOptions<br> 
	 * This method builds the dropDownList (select) options tag list for
	 * the file ID based on the specified domain.
	 * 
	 * @param domainId String - the unique domain of the user's current focus.
	 * @return String - the options tags of the select (dropDownList).
	 * @throws Exception 
	 */
	public static String buildFileIdOptions(String domainId) throws Exception {
		StringBuffer content = new StringBuffer();
		// Build list of file ID modes
		String fileIdModeStr = AppConfig.getInstance().getProperty("FileIDMode");
		if (fileIdModeStr == null) {
			return("");
		}
		String[] fileIdModes = fileIdModeStr.split(",");
		if (fileIdModes == null) {
			return("");
		}
		
		// Get file ID mode for domain
		String selectedValue = SystemDomainDao.getFileIdMode(domainId);
		
		for (int i = 0; i < fileIdModes.length; i++) {
			content.append("<option value=\"");
			content.append(fileIdModes[i]);
			content.append("\"");
			if (fileIdModes[i] != null && fileIdModes[i].equals(selectedValue)) {
				content.append(" selected ");
			}
			content.append(">");
			content.append(fileIdModes[i]);
			content.append("</option>");
		}
		
		return(content.toString());
	} //buildFileIdOptions

	/** ensureHttpPrefix<br> 
	 * This method appends an "http://" prefix to the URL if it does not 
	 * contain one.
	 * 
	 * @param location String - the URL location.
	 * @return String - the URL with the http:// prefix.
	 */
	public static String ensureHttpPrefix(String location) {
		if (location != null) {
			String compare = location.toLowerCase();
			if (compare.indexOf("http://") == -1 && compare.indexOf("https://") == -1
					&& compare.indexOf("ftp://") == -1) {
				StringBuffer buf = new StringBuffer();
				buf.append("http://");
				buf.append(location);
				location = buf.toString();
			}
		}
		return(location);
	}
	
	/** createUploadHandler<br> 
     * This method creates a file upload handler object.
     * 
     * @throws Exception.
	 * @return DiskFileUpload - the file upload handler.
	 */
	public static DiskFileUpload createUploadHandler() throws Exception { 
		// Create a file upload handler
		DiskFileUpload upload = new DiskFileUpload();
		upload.setHeaderEncoding("UTF-8");
		
		// Set temporary directory for uploaded files
		String repositoryPath = FileManager.getTempDirectory(); 
		if (repositoryPath == null || repositoryPath.equals("")) {
			repositoryPath = "/opt/oe2/upload/temp";
		}
		upload.setRepositoryPath(repositoryPath); 

		// Set size threshold above which uploads are written to disk
		String memSize = AppConfig.getInstance().getProperty("Upload.Memory.Size"); 
		int memSizeInt = 16384;
		if (memSize != null && !memSize.equals("")) {
			try {
				memSizeInt = Integer.parseInt(memSize);
			} catch (NumberFormatException nfe) {
				memSizeInt = 16384;
			}
		}
		upload.setSizeThreshold(memSizeInt); 

		// Set maximum upload size
		String maxFileSize = AppConfig.getInstance().getProperty("Upload.File.Size"); 
		long maxFileSizeLong = -1L;
		if (maxFileSize != null && !maxFileSize.equals("")) {
			try {
				maxFileSizeLong = Long.parseLong(maxFileSize);
			} catch (NumberFormatException nfe) {
				maxFileSizeLong = -1L;
			}
		}
		upload.setSizeMax(maxFileSizeLong); 

		return(upload);
	} //createUploadHandler
	
	// Create the HTML anchor tags for a list of pages.
	/** buildPaginationLinks<br> 
	 * This method builds list of links for each page of the document.  Each link calls 
	 * the fileBrowser JavaScript function for its page.
	 * 
	 * @param fileId int - the document's file ID.
	 * @param pageNumber int - the current page number.
	 * @param pageCount int - the number of pages for which to build links (total number of pages).
	 * @return String - the HTML with all links of the page.
	 * @throws Exception.
	 */
	public static String buildPaginationLinks(int fileId, int pageNumber, int pageCount) throws Exception {
		String links = null;
		String startLinks = null;
		String endLinks = null;
		if (pageCount < 2) {
			return("&nbsp;");
			
		} else {
			AppConfig config = AppConfig.getInstance();

			int startPage = 0;
			int endPage = 0;

			String imgPrevDis = new StringBuffer().append("<font face=helv,helvetica size=1 color=gray><img border=\"0\" src=\"").append(navImagePath("nav_previous")).append("\"></a>&nbsp; ").toString();
			String imgNextDis = new StringBuffer().append("<font face=helv,helvetica size=1 color=gray><img border=\"0\" src=\"").append(navImagePath("nav_next")).append("\"></a>").toString();
			String imgFirstRef = new StringBuffer().append("<a href=\"javascript:fileBrowser('").append(fileId).append("', '1');\"><img border=\"0\" src=\"").append(navImagePath("nav_first")).append("\"></a>&nbsp;").toString();
			String imgLastRef = new StringBuffer().append("&nbsp;<a href=\"javascript:fileBrowser('").append(fileId).append("', '").append(pageCount).append("');\"><img border=\"0\" src=\"").append(navImagePath("nav_last")).append("\"></a>").toString();
			
			String tempLine = "<font face=helv,helvetica size=1, color=#ad2a36>";
			// If the end page is greater than available total page, adjust start range
			// If current page is greater than 2, adjust end range
			int sPage = (pageNumber-2 > pageCount-5) ? pageCount-5+1 : pageNumber-2;
			startPage = (sPage > 1) ? sPage : 1;
			int ePage = (pageNumber > 2) ? pageNumber+2 : 5;
			endPage = (ePage > pageCount) ? pageCount : ePage;

			if (pageNumber > 1) {
				StringBuffer buf1 = new StringBuffer();
				buf1.append("<a href=\"javascript:fileBrowser('");
				buf1.append(fileId);
				buf1.append("','");
				buf1.append(pageNumber-1);
				buf1.append("');\"><img border=\"0\" src=\"");
				buf1.append(navImagePath("nav_previous"));
				buf1.append("\"></a>&nbsp;");
				startLinks = buf1.toString();
			} else {
				imgFirstRef = new StringBuffer().append("<img border=\"0\" src=\"").append(navImagePath("disable_nav_first")).append("\">&nbsp;").toString();
				StringBuffer buf2  = new StringBuffer();
				buf2.append("<img border=\"0\" src=\"");
				buf2.append(navImagePath("disable_nav_previous"));
				buf2.append("\">&nbsp;");
				startLinks = buf2.toString();
			}
			
			if (pageNumber < pageCount) {
				StringBuffer buf3 = new StringBuffer();
				buf3.append("<a href=\"javascript:fileBrowser('");
				buf3.append(fileId);
				buf3.append("', '");
				buf3.append(pageNumber+1);
				buf3.append("');\"><img border=\"0\" src=\"");
				buf3.append(navImagePath("nav_next"));
				buf3.append("\"></a>");
				endLinks = buf3.toString();
			} else {
				imgLastRef = new StringBuffer().append("&nbsp;<img border=\"0\" src=\"").append(navImagePath("disable_nav_last")).append("\">").toString();
				StringBuffer buf4  = new StringBuffer();
				buf4.append("<img border=\"0\" src=\"");
				buf4.append(navImagePath("disable_nav_next"));
				buf4.append("\">");
				endLinks = buf4.toString();
			}
			
			links = new StringBuffer().append(imgFirstRef).append(startLinks).toString();

			for (int i=startPage; i<=endPage; i++) {
				if (i==pageNumber) {
					StringBuffer buf5 = new StringBuffer();
					buf5.append(links);
					buf5.append(tempLine);
					buf5.append(i);
					buf5.append("</font> &nbsp;");
					links = buf5.toString();
				} else {
					StringBuffer buf6 = new StringBuffer();
					buf6.append(links);
					buf6.append("<a href=\"javascript:fileBrowser('");
					buf6.append(fileId);
					buf6.append("', '");
					buf6.append(i);
					buf6.append("');\"><font face=helv,helvetica size=1>");
					buf6.append( i );
					buf6.append("</font></a> &nbsp;");
					links = buf6.toString();
				}
			}
			StringBuffer buf7 = new StringBuffer();
			buf7.append(links);
			buf7.append(endLinks);
			buf7.append(imgLastRef);	
			links = buf7.toString();
		}
		
		return(links);
	} //buildPaginationLinks
	
	/** buildPaginationLinksWithParams<br> 
	 * This method builds list of links for each page of the document.  Each link calls 
	 * the fileBrowser JavaScript function for its page with the two extra parameters.
	 * 
	 * @param fileId int - the document's file ID.
	 * @param pageNumber int - the current page number.
	 * @param pageCount int - the number of pages for which to build links (total number of pages).
	 * @param userId String - the parameter included in the link.
	 * @param key String - the second parameter included in the link.
	 * @return String - the HTML with all links of the page.
	 * @throws Exception.
	 */
	public static String buildPaginationLinksWithParams(int fileId, int pageNumber, int pageCount, 
			String userId, String key) throws Exception {
		String links = null;
		String startLinks = null;
		String endLinks = null;
		if (pageCount < 2) {
			return("&nbsp;");
			
		} else {
			AppConfig config = AppConfig.getInstance();

			int startPage = 0;
			int endPage = 0;

			String imgPrevDis = new StringBuffer().append("<font face=helv,helvetica size=1 color=gray><img border=\"0\" src=\"").append(navImagePath("nav_previous")).append("\"></a>&nbsp; ").toString();
			String imgNextDis = new StringBuffer().append("<font face=helv,helvetica size=1 color=gray><img border=\"0\" src=\"").append(navImagePath("nav_next")).append("\"></a>").toString();
			String imgFirstRef = new StringBuffer().append("<a href=\"javascript:fileBrowser('").append(fileId).append("', '1', '").append(jsEscape(userId)).append("', '").append(jsEscape(key)).append("');\"><img border=\"0\" src=\"").append(navImagePath("nav_first")).append("\"></a>&nbsp;").toString();
			String imgLastRef = new StringBuffer().append("&nbsp;<a href=\"javascript:fileBrowser('").append(fileId).append("', '").append(pageCount).append("', '").append(jsEscape(userId)).append("', '").append(jsEscape(key)).append("');\"><img border=\"0\" src=\"").append(navImagePath("nav_last")).append("\"></a>").toString();
			
			String tempLine = "<font face=helv,helvetica size=1, color=#ad2a36>";
			// If the end page is greater than available total page, adjust start range
			// If current page is greater than 2, adjust end range
			int sPage = (pageNumber-2 > pageCount-5) ? pageCount-5+1 : pageNumber-2;
			startPage = (sPage > 1) ? sPage : 1;
			int ePage = (pageNumber > 2) ? pageNumber+2 : 5;
			endPage = (ePage > pageCount) ? pageCount : ePage;

			if (pageNumber > 1) {
				StringBuffer buf1 = new StringBuffer();
				buf1.append("<a href=\"javascript:fileBrowser('");
				buf1.append(fileId);
				buf1.append("','");
				buf1.append(pageNumber-1);
				buf1.append("\', '");
				buf1.append(jsEscape(userId));
				buf1.append("', ");
				buf1.append("'");
				buf1.append(jsEscape(key));
				buf1.append("'");
				buf1.append(");\"><img border=\"0\" src=\"");
				buf1.append(navImagePath("nav_previous"));
				buf1.append("\"></a>&nbsp;");
				startLinks = buf1.toString();
			} else {
				imgFirstRef = new StringBuffer().append("<img border=\"0\" src=\"").append(navImagePath("disable_nav_first")).append("\">&nbsp;").toString();
				StringBuffer buf2 = new StringBuffer();
				buf2.append("<img border=\"0\" src=\"");
				buf2.append(navImagePath("disable_nav_previous"));
				buf2.append("\">&nbsp;");
				startLinks = buf2.toString();
			}
			
			if (pageNumber < pageCount) {
				StringBuffer buf3 = new StringBuffer();
				buf3.append("<a href=\"javascript:fileBrowser('");
				buf3.append(fileId);
				buf3.append("', '");
				buf3.append(pageNumber+1);
				buf3.append("\', '");
				buf3.append(jsEscape(userId));
				buf3.append("', '");
				buf3.append(jsEscape(key));
				buf3.append("'");
				buf3.append(");\"><img border=\"0\" src=\"");
				buf3.append(navImagePath("nav_next"));
				buf3.append("\"></a>");
				endLinks = buf3.toString();
			} else {
				imgLastRef = new StringBuffer().append("&nbsp;<img border=\"0\" src=\"").append(navImagePath("disable_nav_last")).append("\">").toString();
				StringBuffer buf4 = new StringBuffer();
				buf4.append("<img border=\"0\" src=\"");
				buf4.append(navImagePath("disable_nav_next"));
				buf4.append("\">");
				endLinks = buf4.toString();
			}
			
			links = new StringBuffer().append(imgFirstRef).append(startLinks).toString();

			for (int i=startPage; i<=endPage; i++) {
				if (i==pageNumber) {
					StringBuffer buf5 = new StringBuffer();
					buf5.append(links);
					buf5.append(tempLine);
					buf5.append(i);
					buf5.append("</font> &nbsp;");
					links = buf5.toString();
				} else {
					StringBuffer buf6 = new StringBuffer();
					buf6.append(links);
					buf6.append("<a href=\"javascript:fileBrowser('");
					buf6.append(fileId);
					buf6.append("', '");
					buf6.append(i);
					buf6.append("', '");
					buf6.append(jsEscape(userId));
					buf6.append("', '");
					buf6.append(jsEscape(key));
					buf6.append("');\"><font face=helv,helvetica size=1>");
					buf6.append(i);
					buf6.append("</font></a> &nbsp;");
					links = buf6.toString();
				}
			}
			StringBuffer buf7 = new StringBuffer();
			buf7.append(links);
			buf7.append(endLinks);
			buf7.append(imgLastRef);
			links = buf7.toString();
		}
		
		return(links);
	} //buildPaginationLinksWithParams

	/** jsEscape<br> 
	 * This method writes the value as the content of a JavaScript string literal
	 * inside an HTML attribute, using \\uXXXX escapes for all characters other
	 * than ASCII letters and digits.
	 * @param value String - the value to write.
	 * @return String - the escaped value.
	 */
	private static String jsEscape(String value) {
		String text = String.valueOf(value);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				buf.append(c);
			} else {
				String hex = Integer.toHexString(c);
				buf.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					buf.append('0');
				}
				buf.append(hex);
			}
		}
		return(buf.toString());
	}
	
	/** redirectWithError<br> 
	 * This method redirects the user to the page with the specified error text.
	 * @param message String - the error to display.
	 * @param request HttpServletRequest - the HTTP servlet request.
	 * @param response HttpServletResponse - the HTTP servlet response.
	 * @param userSession UserSession - the user's session.
	 * @throws Exception.
	 */
	public static void redirectWithError(String message ,HttpServletRequest request, HttpServletResponse response, UserSession userSession) throws Exception {
		response.sendRedirect(buildErrorUrl(message, request, response, userSession));
	}
	
	/** redirectWithFlaggedError<br> 
	 * This method redirects the user to the flagged error page with the specified 
	 * error text.
	 * 
	 * @param message String - the error to display.
	 * @param request HttpServletRequest - the HTTP servlet request.
	 * @param response HttpServletResponse - the HTTP servlet response.
	 * @param userSession UserSession - the user's session.
	 * @throws Exception.
	 */
	public static void redirectWithFlaggedError(String message ,HttpServletRequest request, HttpServletResponse response, UserSession userSession) throws Exception {
		response.sendRedirect(buildFlaggedErrorUrl(message, request, response, userSession));
	}

	/** redirectWithFlaggedErrorUrl<br> 
	 * This method redirects the user to the flagged error page with the specified 
	 * error text.
	 * @param message String - the error to display.
	 * @param request HttpServletRequest - the HTTP servlet request.
	 * @param response HttpServletResponse - the HTTP servlet response.
	 * @throws Exception.
	 */
	public static void redirectWithFlaggedErrorUrl(String message ,HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.sendRedirect(buildFlaggedErrorUrlForRequest(message, request));
	}
	
	/** buildErrorUrl<br> 
	 * This method builds the display error page URL (includes the msg string).
     * @param message String - the error to display.
     * @param request HttpServletRequest - the HTTP servlet request.
     * @param response HttpServletResponse - the HTTP servlet response.
     * @param userSession UserSession - the user's session.
	 * @throws Exception.
	 * @return String - the error URL.
	 */
	public static String buildErrorUrl(String message ,HttpServletRequest request, HttpServletResponse response, UserSession userSession) throws Exception {
		StringBuffer buf = new StringBuffer();
		String contextPath = request.getRequestURI();
		buf.append(contextPath);
		buf.append("?action=ERROR_MSG_REQUEST&message=");
		buf.append(message);	
		return buf.toString();
	}
	
	/** buildFlaggedErrorUrl<br> 
	 * This method builds the display error page URL (includes the msg string) for a 
	 * flagged error page.
     * @param message String - the error to display.
     * @param request HttpServletRequest - the HTTP servlet request.
     * @param response HttpServletResponse - the HTTP servlet response.
     * @param userSession UserSession - the user's session.
	 * @throws Exception.
	 * @return String - the error URL.
	 */
	public static String buildFlaggedErrorUrl(String message ,HttpServletRequest request, HttpServletResponse response, UserSession userSession) throws Exception {
		StringBuffer buf = new StringBuffer();
		String contextPath = request.getRequestURI();
		buf.append(contextPath);
		buf.append("?action=ERROR_MSG_REQUEST&errorFlag=1&message=");
		buf.append(message);	
		String strErrorUrl = buf.toString();
		return(strErrorUrl);
	}
	
	/** buildFlaggedErrorUrlForRequest<br> 
	 * This method builds the display error page URL (includes the msg string) 
	 * for a flagged error page.
     * @param message String - the error to display.
     * @param request HttpServletRequest - the HTTP servlet request.
	 * @throws Exception.
	 * @return String - the error URL.
	 */
	public static String buildFlaggedErrorUrlForRequest(String message ,HttpServletRequest request) throws Exception {
		StringBuffer buf = new StringBuffer();
		String contextPath = request.getRequestURI();
		buf.append(contextPath);
		buf.append("?action=ERROR_MSG_REQUEST&errorFlag=1&message=");
		buf.append(message);	
		String strErrorUrl = buf.toString();
		return(strErrorUrl);
	}

	/** navImagePath<br> 
	 * This method gets the specified navigation image path.
     * @param imageId String - the reference to the image.
	 * @return String - the image path, or an empty string if it cannot be resolved.
	 */
	private static String navImagePath(String imageId) {
		String imagePath = "";
		try {
			imagePath = IconResolver.getInstance().getImage(imageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(imagePath);
	}

	/** buildGroupOptions<br> 
	 * This method builds a list of all roles/groups suitable for HTML <option> 
	 * tags (i.e. <select><option value=""></select>).
	 * 
     * @param userSession UserSession - the user's session.
	 * @throws Exception.
	 * @return String - the roles/group option tags for <select> tag.
	 */
	public static String buildGroupOptions(UserSession userSession) throws Exception {
		return(buildGroupOptionsByName(userSession));
	} //buildGroupOptions

	/** buildGroupOptionsByName<br> 
	 * This method builds a list of all roles/groups suitable for HTML <option> 
	 * tags (i.e. <select><option value=""></select>).
	 * 
     * @param userSession UserSession - the user's session.
	 * @throws Exception.
	 * @return String - the roles/group option tags for <select> tag, or null if
	 * the user may not select groups.
	 */
	public static String buildGroupOptionsByName(UserSession userSession) throws Exception {
		
		// Condition to check if user can see roles
		if (EdmsSecurityManager.getInstance().checkAccessForUser("SELECT_GROUPS", userSession) == false) {
			return(null);
		}
		
		int i;
		StringBuffer buf = new StringBuffer();
		CodeEntry item = null;

		// Get list of groups
		List roles = RoleDataAccess.getInstance().getGroupList(userSession.getDomainId());
		if (roles == null) {
			return(buf.toString());
		}
	    for (i = 0; i < roles.size(); i++) {
	    	item = (CodeEntry)roles.get(i);
	    	if (item != null) {
	    		buf.append("<option value=\"");
	    		buf.append(item.getCode());
	    		buf.append("\">");
	    		buf.append(ValueUtil.escapeHtml(item.getName()));
	    		buf.append("</option>\r\n");
			}	
		}
		return(buf.toString());
	} //buildGroupOptionsByName
	
	/** buildGroupOptionsWithId<br> 
	 * This method builds a list of all roles/groups suitable for HTML <option> 
	 * tags (i.e. <select><option value=""></select>).
	 * 
     * @param userSession UserSession - the user's session.
	 * @throws Exception.
	 * @return String - the roles/group option tags for <select> tag, or null if
	 * the user may not select groups.
	 */
	public static String buildGroupOptionsWithId(UserSession userSession) throws Exception {
		
		// Condition to check if user can see roles
		if (EdmsSecurityManager.getInstance().checkAccessForUser("SELECT_GROUPS", userSession) == false) {
			return(null);
		}
		
		int i;
		StringBuffer buf = new StringBuffer();
		CodeEntry item = null;

		// Get list of groups
		List roles = RoleDataAccess.getInstance().getGroupList(userSession.getDomainId());
		if (roles == null) {
			return(buf.toString());
		}
	    for (i = 0; i < roles.size(); i++) {
	    	item = (CodeEntry)roles.get(i);
	    	if (item != null) {
	    		buf.append("<option value=\"");
	    		buf.append(item.getCode());
	    		buf.append("::");
	    		buf.append(ValueUtil.escapeHtml(item.getName()));
	    		buf.append("\">");
	    		buf.append(ValueUtil.escapeHtml(item.getName()));
	    		buf.append("</option>\r\n");
			} // if
		}
		return(buf.toString());
	} //buildGroupOptionsWithId
	
	/** buildNameWithAddress<br> 
	 * This method builds the text "name<address>" for the specified user.
	 * 
	 * @param userId String - the user's identifier.
	 * @throws Exception.
	 * @return String - the name followed by the address in angle brackets.
	 */
	public static String buildNameWithAddress(String userId) throws Exception {
		String address = DocumentMgr.getInstance().escapeText(userId);
		String name = DocumentMgr.getInstance().sanitizeName(userId);
		return new StringBuffer().append(name).append("<").append(address).append(">").toString();
	}
	
	/** buildFormOptions<br> 
	 * This method builds the HTML option tags for the form list for the 
	 * specified document type.
	 * 
	 * @param documentTypeId int - the document type ID.
	 * @param userSession UserSession - the user's session.
	 * @throws Exception.
	 * @return String - the HTML select drop down list tags.
	 */
	public static String buildFormOptions(int documentTypeId, UserSession userSession) throws Exception {
		return HtmlPageBuilder.getInstance().getDefaultPageHtml(documentTypeId, userSession);
	}	
	
	/** buildFormOptionsWithFlag<br> 
	 * This method builds the HTML option tags for the form list for the 
	 * specified document type.
	 * 
	 * @param documentTypeId int - the document type ID.
	 * @param userSession UserSession - the user's session.
	 * @param isWebFlag boolean - the flag passed to the form list builder.
	 * @throws Exception.
	 * @return String - the HTML select drop down list tags.
	 */
	public static String buildFormOptionsWithFlag(int documentTypeId, UserSession userSession, boolean isWebFlag) throws Exception {
		return HtmlPageBuilder.getInstance().getPageHtml(documentTypeId, userSession, isWebFlag);
	}

	/** getOptionValues<br> 
	 * This method gets the metadata option item list for the specified attribute type.
	 * 
	 * @param metadataTypeId int - the metadata attribute type ID.
	 * @throws Exception.
	 * @return List - the metadata option item list for the attribute type.
	 */
	public static List getOptionValues(int metadataTypeId) throws Exception {
		return(DataDocType.getOptionValueList(metadataTypeId));
	}
		
	/** saveDocumentAttribute<br>
	 * This method saves the specified document metadata attribute
	 * @param userSession UserSession - the user's session.
	 * @param documentId int - the unique identifier of the document
	 * @param attributeTypeId int - the identifier of the metadata attribute type
	 * @param attributeValue String - the metadata attribute type value 
	 * @throws Exception.
	 */
	public static void saveDocumentAttribute(UserSession userSession, int documentId, int attributeTypeId, String attributeValue) throws Exception {
		DocumentMgr.getInstance().recordAction(userSession, documentId,
				attributeTypeId, attributeValue);            	
	}
	

	/** localizedHtmlName<br>
	 * This method gets the version of the filename for the specified locale.
	 * @param filename String - the path and filename of the HTML page.
	 * @param locale Locale - the locale of the page.
	 * @return String - the filename (with path) of the localized HTML page.
	 */
	public static String localizedHtmlName(String filename, Locale locale) {
		StringBuffer buf = new StringBuffer();
		buf.append(filename);
		buf.append("_");
		buf.append(locale.getLanguage());
		buf.append(".html");
		return(buf.toString());
	}
	
	/** resolveFileId<br> 
	 * This method resolves the FILE_ID based on the file ID mode for
	 * the specified domain.  If the first value of the attribute is one of the
	 * configured file ID modes it is used, otherwise the domain's file ID mode is used.
	 * 
	 * @param valueId int - ID of one of the attribute values
	 * @param domainId String - the unique domain of the user's current focus.
	 * @throws Exception 
	 * @return String - the file ID as resolved.
	 */
	public static String resolveFileId(int valueId, String domainId) throws Exception {
		String resolvedFileId = "";
		
		// Get metadata value of selected value ID 
		List metadataList = EdmsDocumentClassManager.getInstance().getOptionValues(valueId);
		if (metadataList != null) {
			OptionValue item = (OptionValue)metadataList.get(0);
			resolvedFileId = item.getValue();
		
			// Build list of file ID modes
			String fileIdModeStr = AppConfig.getInstance().getProperty("FileIDMode");
			if (fileIdModeStr == null) {
				return(resolvedFileId);
			}
			String[] fileIdModes = fileIdModeStr.split(",");
			if (fileIdModes == null) {
				return(resolvedFileId);
			}

			// Get file ID mode for domain
			String defaultfileIdValue = SystemDomainDao.getFileIdMode(domainId);
			
			// Verify if select value looks like a file ID
			boolean looksLikeFileId = false;
			for (int i = 0; i < fileIdModes.length; i++) {
				if (fileIdModes[i] != null && fileIdModes[i].equals(resolvedFileId)) {
					looksLikeFileId = true;
					break;
				}
			}
			
			// If it does not look like a file ID, we use the default value
			if (!looksLikeFileId) {
				resolvedFileId = defaultfileIdValue;
			}
		}

		return(resolvedFileId);
	} //resolveFileId

	/** buildAttributeOptions<br> 
	 * This method builds HTML option tags from the values of the specified attribute.
	 * 
	 * @param attributeTypeId int - the ID of the attribute to list.
	 * @param selectedValueId String - the ID of the value to select.
	 * @throws Exception 
	 * @return String - the attribute option list.
	 */
	public static String buildAttributeOptions(int attributeTypeId, String selectedValueId) throws Exception {
		String attributeOptionList = "";

		// Get metadata value of selected value ID 
		List metadataList = EdmsDocumentClassManager.getInstance().getOptionValues(attributeTypeId);

		if (metadataList != null) {
			OptionValue item = null;
			for (int i = 0; i < metadataList.size(); i++) {
				item = (OptionValue)metadataList.get(i);
				if (item.getValue().equals(selectedValueId)) {
					attributeOptionList = new StringBuffer().append(attributeOptionList).append("<option value=\"").append(item.getValue()).append("\" selected>").append(item.getValue()).toString();
				} else {
					attributeOptionList = new StringBuffer().append(attributeOptionList).append("<option value=\"").append(item.getValue()).append("\">").append(item.getValue()).toString();
				}
            } 
		}
		return attributeOptionList;
	} //buildAttributeOptions
	
	/** buildFileIdSelectOptions<br> 
	 * This method builds the dropDownList (select) options tag list for
	 * the file ID based on the specified domain.
	 * 
	 * @param domainId String - the unique domain of the user's current focus.
	 * @return String - the options tags of the select (dropDownList).
	 * @throws Exception 
	 */
	public static String buildFileIdSelectOptions(String domainId) throws Exception {
		String content = "";

		// Build list of file ID modes
		String fileIdModeStr = AppConfig.getInstance().getProperty("FileIDMode");
		if (fileIdModeStr != null) {
			String[] fileIdModes = fileIdModeStr.split(",");
			if (fileIdModes != null) {


				// Get file ID mode for domain
				String selectedValue = SystemDomainDao.getFileIdMode(domainId);


				for (int i = 0; i < fileIdModes.length; i++) {
					if (fileIdModes[i] != null && fileIdModes[i].equals(selectedValue)) {
						content = new StringBuffer().append(content).append("<option value=\"").append(fileIdModes[i]).append("\" selected>").append(fileIdModes[i]).append("</option>").toString();
					} else {
						content = new StringBuffer().append(content).append("<option value=\"").append(fileIdModes[i]).append("\">").append(fileIdModes[i]).append("</option>").toString();
					}
				}
			}
		}
		return(content);
	} //buildFileIdSelectOptions

	/** describePeriod<br> 
	 * This method returns a text description of the specified period.
	 * @param periodType String - the type/length of the period.  The choices are
	 * D (for days), W for weeks, Y for years, and M for months.  
	 * @param periodValue int - the length of the period (i.e. for 3 months, the 
	 * type would be M and the length would be 3. 
	 * @return String - the textual description of the period, where the period is specified
	 * in years, months, weeks, or days.  For example, the text may be "3 Months".
	 */ 
	public static String describePeriod(String periodType, int periodValue) {
		// Handle pluralization of the period
		String extraS = "";    
		if (periodValue > 1) {      
			extraS = "s";
		}
		String period;
		if (periodType != null && periodType.equals("D")) {
			period = " Day" ;
		} else if (periodType != null && periodType.equals("W")) {
			period = " Week" ;
		} else if (periodType != null && periodType.equals("M")) {
			period = " Month" ;
		} else if (periodType != null && periodType.equals("Y")) {
			period = " Year" ;
		} else {
			period = " Day" ;
		}
		StringBuffer buf = new StringBuffer();
		buf.append(String.valueOf(periodValue));
		buf.append(period);
		buf.append(extraS);
		return(buf.toString());
	}

	
	/** parseItemList<br>
	* This method parses the item list array into a List of DocumentClass items. 
	* @param userSession UserSession - the user's session.
	* @param itemKeys String[] - The array of items for the document.
	* The keys are in the form of classId:folder or classId.
	* @return List - the list of DocumentClass items.
	* @throws Exception
	*/
	public static List parseItemList(UserSession userSession, String[] itemKeys) throws Exception {
		List items = null;
		if (itemKeys != null) {
			items = new LinkedList();
			for (int i = 0; i < itemKeys.length; i++) {
				
				DocumentClass documentClass = new DocumentClass();
				String[] fields = itemKeys[i].split(":");

				documentClass.setClassId(Integer.parseInt(fields[0]));

				if (fields != null && fields.length > 1) {
					documentClass.setFolder(fields[1]);
				} else {
					String escapedFolder = buildSeparatorString(documentClass.getClassId());
					documentClass.setFolder(escapedFolder);
				}

				DocumentClass originalClass = EdmsDocumentClassManager.getInstance().getDocumentClass(userSession.getDomainId(), documentClass.getClassId());
				if (originalClass != null) {
					documentClass.setName(originalClass.getName());
				}
				
				documentClass.setPath(userSession.getDomainId());
				
				items.add(documentClass);
				documentClass = null;
			}
		}
		return items;
	} //parseItemList
	
	/** buildSeparatorString<br> 
	 * This method builds a string of the separator character for the specified 
	 * document class, one separator fewer than the number of its fields.
	 * 
	 * @param documentClassId int - the document class ID.
	 * @throws Exception 
	 * @return String - the separator character string.
	 */
	public static String buildSeparatorString(int documentClassId) throws Exception {
		String separatorStr = "";

		// Get the fields of the document class
		List itemList = EdmsDocumentClassManager.getInstance().getAttributes(documentClassId);
		if (itemList != null) {
			for (int i = 0; i < itemList.size()-1; i++) {
				separatorStr = new StringBuffer().append(separatorStr).append(String.valueOf('\u0002')).toString();
			}
		}
		
		return separatorStr;
	}

	/** classifyCode<br>
	 * This method returns "B" if the value contains both an E and an M, otherwise
	 * the value itself if it is not blank.
	 * @param value String - the value of the retention Id
	 * @return String - the retention ID, or null.
	 */
	public static String classifyCode(String value) {
		String code = null;
		if (value != null) {
			if (value.indexOf("E") != -1 && value.indexOf("M") != -1) {
				code = "B";
			} else if (value.trim().length() > 0) {
				code = value;
			}
		}
		return code;
	} //classifyCode

	/** parseNameValuePairs<br>
	 * This method parses name and value pairs returned from the select form.
	 * The pairs are separated by ";" and each name and value by ":".
	 * Entries without exactly one name and one value are skipped.
	 * 
	 * @param pairs String - a list of all pairs.
	 * @param delim String - not used.
	 * @return List - the parsed items, or null if pairs is null.
	 */
	public static List parseNameValuePairs(String pairs, String delim) {
		List dataList = null;
		OperatorRef item = null;
		if (pairs != null) {
			int count = 0;
			dataList = new LinkedList();
			String[] fields = pairs.split(";");
			for (int i = 0; i < fields.length; i++) {
				String[] components = fields[i].split(":");
				if (components != null && components.length == 2) {
					item = new OperatorRef();
					item.setResourceId(components[0]);
					item.setResourceType(components[1]);
					dataList.add(item);
				}
			}
		}
		return dataList;
	}
	
	/** buildSelectOptionsWithValue<br>
	  * This method builds a list of select option tags with value from 
	  * ResourceApi for the specified resourceType.
	  * @param resourceType String - The resource type.
	  * @param selectedValue String - The value to select.
	  * @throws Exception.
	  * @return String - the selector option list.
	  */
	public static String buildSelectOptionsWithValue(String resourceType, String selectedValue) throws Exception {
		if (selectedValue == null) {
			return buildDefaultOptions(resourceType);
		}
		
		ArrayList list = ResourceApi.listVersionCycles(resourceType, false);
		if (list == null) {
			return("");
		}
				
		StringBuffer buf = new StringBuffer("");
		VersionCycle item = null;
		for (int i = 0; i < list.size(); i++) {
			item = (VersionCycle)list.get(i);
			if (item != null) {
				buf.append("<option value=\"");
				buf.append(item.getTitle());
				buf.append("\"");
				if (item.getTitle().equals(selectedValue)) {
					buf.append(" selected ");
				}
				buf.append(">");
				buf.append(item.getLabel());
				buf.append("</option>\r\n");
			}
		}
		
		return(buf.toString());
	}
	
	/** buildDefaultOptions<br>
	 * This method builds a list of select option tags from ResourceApi for 
	 * the specified resourceType.
	 * @param resourceType String - The resource type.
	 * @return String - the selector option list.
	 * @throws Exception.
	 */
	public static String buildDefaultOptions(String resourceType) throws Exception {
		ArrayList list = ResourceApi.listVersionCycles(resourceType, false);
			
		boolean flag = false;
		StringBuffer buf = new StringBuffer("");
		VersionCycle item = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				item = (VersionCycle)list.get(i);
				if (item != null) {
					buf.append("<option value=\"");
					buf.append(item.getTitle());
					buf.append("\"");
					if (item.getLevel() == 1) {
						buf.append(" selected ");
						flag = true;
					}
					buf.append(">");
					buf.append(item.getLabel());
					buf.append("</option>\r\n");
				}
			} // end for loop
		} 
		return(buf.toString());
	}
	
	/** describeSelectedItems<br>
	 * This method describes each of the resource items for the specified IDs, 
	 * delimited by a space.
	 * @param userId int - the user's unique identifier.
	 * @param groupId String - the unique group identifier.
	 * @return String - the resource items.
	 * @throws Exception.
	 */
	public static String describeSelectedItems(int userId, String groupId) throws Exception {
		ArrayList list = ResourceApi.listFolderVersionCycles(userId, groupId);
		if (list == null) {
			return("");
		}
		
		String descr = "";
		VersionCycle item = null;
		for (int i = 0; i < list.size(); i++) {
			item = (VersionCycle)list.get(i);
			if (item != null) {
				descr = new StringBuffer().append(descr).append(item.getLabel()).append(" ").toString();
			}
		}
		return(descr);
	}

	/** isMobileRequest<br>
	 * This method determines whether the request headers indicate
	 * a mobile device/user-agent is the source of the request.
	 * @param request HttpServletRequest - the servlet request from the WEB browser.
	 * @throws Exception.
	 * @return boolean - whether the request is from a mobile device.
	 */
	public static boolean isMobileRequest(HttpServletRequest request) throws ClassNotFoundException, Exception {
		boolean isMobile = false;

		try {
			Map headerMap = DeviceSource.getHeaderMap(request);
			if (headerMap != null) {
				Device device = DeviceSource.deviceSourceFactory().getDevice(headerMap, request.getRemoteAddr());

				if (device != null && device.isMobile()) {
					isMobile = true;
				}
			}
		} catch (NoClassDefFoundError e) {
			// if the DeviceSource library is not available
			isMobile = false;
			
			Logger.getInstance().warn(e.toString());
		}
		return(isMobile);
	}

	/** buildSelectForEntity<br> 
	 * This method builds the options tags of a select (dropDownList) with
	 * the notification receivers of the specified entity.
	 * 
	 * @param entityId int - the ID of the entity (file, folder)
	 * @return String - the options tags of the select (dropDownList).
	 */ 
	public static String buildSelectForEntity(int entityId) {

		OperatorRef item = null;
		StringBuffer buf = new StringBuffer("");

		try {
			ArrayList list = NewFileNotifier.getInstance().getNotifyDataList(entityId);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					item = (OperatorRef)list.get(i);
					buf.append("<option value='");
    				buf.append(item.getResourceId());
    				buf.append("'>");
    				buf.append(item.getResolvedResource());
    				buf.append("</option>");
				} 
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return(buf.toString());
	} //buildSelectForEntity
	

	/** isBlankDelimitedValue<br> 
	 * This method determines if the delimited String has all blank values.
	 * 
	 * @param delimitedValue String - the delimited value.
	 * @return boolean - if the delimited string has all blank values.
	 */
	public static boolean isBlankDelimitedValue(String delimitedValue) {
		boolean isBlank;
		if (delimitedValue != null) {
			String[] pieces = delimitedValue.split(String.valueOf('\u0002'));
			isBlank = true;
			for (int i = 0; i < pieces.length; i++) {
				if (pieces[i] != null && pieces[i].length() > 0) {
					isBlank = false;
					break;
				}
			}
		} else {
			isBlank = true;
		}
		return(isBlank);
	}

	/** clearFieldsOfType<br> 
	 * This method clears the values of the fields of type 6 of the specified
	 * document class.
	 * 
	 * @param pageValue String - the value of the input page.
	 * @param documentClassId int - the document class ID.
	 * @throws Exception
	 * @return String - the new page value.
	 */
	public static String clearFieldsOfType(String pageValue, int documentClassId) throws Exception
	{
		List all = EdmsDocumentClassManager.getInstance().getAttributes(documentClassId);        
		
		if (pageValue != null && all != null)
		{
			String newPageValue = "";
    		boolean updated = false;
			String[] pieces = pageValue.split(String.valueOf('\u0002'));
			int pieceLen = pieces.length;
			for (int i = 0; i < all.size(); i++)
			{
	    		PageResult pageResult = (PageResult)all.get(i);
	    		if (i < pieceLen && pageResult != null && pageResult.getPages() == 6)
	    		{
	    			// Clear the field value
	    			pieces[i] = "";
	    			updated = true;
	    		}
			}
			if (updated)
			{
				// Rebuild the page value with the other values
				for (int i = 0; i < pieceLen; i++)
				{
					if (i == 0)
					{
						newPageValue = pieces[0];
					}
					else
					{
    		    		StringBuffer buf = new StringBuffer();
    		    		buf.append(newPageValue);
    		    		buf.append(String.valueOf('\u0002'));
    		    		buf.append(pieces[i]);
    		    		newPageValue = buf.toString();
					}
				}
				
				pageValue = newPageValue;
			}
		}
		
		return(pageValue);
	}
	
	/** buildRequestUrl<br> 
	 * This method builds the HTTP client request URL.
	 * 
	 * @param request HttpServletRequest - the HTTP request sent to the servlet.
	 * @return String - the request URL.
	 */
	public static String buildRequestUrl(HttpServletRequest request) throws Exception 
	{
		String requestUrl = null;
		
		Map parameters = request.getParameterMap();
		if (parameters != null)
		{
			Set parameterKeys = parameters.keySet();
			if (parameterKeys != null)
			{
				Object[] parameterNames = parameterKeys.toArray();
				if (parameterNames != null)
				{
					// URL string
					String url = new StringBuffer().append(request.getRequestURL()).append("?").toString();
				    String name = " ";
				    String value = " ";
				
				    for (int i = 0; i < parameterNames.length; i++)
				    {
				    	name = (String)parameterNames[i];
				    	value = request.getParameter(name);
				
				        if (i == 0)
				        	url = new StringBuffer().append(url).append(name).append("=").append(value).toString();
				        else 
				        	url = new StringBuffer().append(url).append("&").append(name).append("=").append(value).toString();
				    }
				    
				    requestUrl = url.replaceAll("\"", escapedBackslashPair + "\"");
				    requestUrl = requestUrl.replaceAll("\r\n", "");
				}
			}
		}
		
		return (requestUrl);
    }

	/** replaceChar<br> 
	 * This method replace all occurences of a specified character with a specified escape string. 
	 * @param origTxt String - the String to modify.
	 * @param charToModify char - the character to replace.
	 * @param escapeStr String - the replacing string.
	 * @return String - the new string.
	 */
	public static String replaceChar(String origTxt, char charToModify, String escapeStr) 
	{
		String finalTxt = null;
		char[] charArray;
		
		if (origTxt != null) 
		{
			charArray = origTxt.toCharArray();
			finalTxt = "";
            for (int i=0; i<charArray.length; i++)
            {
            	if (charArray[i] == charToModify)
            	{
            		finalTxt = new StringBuffer().append(finalTxt).append(escapeStr).toString();
            	}
            	else
            	{
            		finalTxt = new StringBuffer().append(finalTxt).append(String.valueOf(charArray[i])).toString();
            	}
            }
		}
		return finalTxt;
	}
	
	/** buildPhotoPath<br> 
	 * This method builds the URL path of the user's image, or of the default image
	 * if the user has none. 
	 * @param userId int - the user ID
	 * @param imageSubPath String - the sub path of the image
	 * @param imageUsage String - the image usage category.
	 * @return String - the path of the photo.
	 * @throws Exception.
	 */
	public static String buildPhotoPath(int userId, String imageSubPath, String imageUsage) throws Exception {
		String profileImagePath = AppConfig.getInstance().getProperty("Image.Path.Profile");
		String defaultImageFile = "no_photo_person.jpg";
		if (imageUsage != null && imageUsage.equals("S")) {
			profileImagePath = AppConfig.getInstance().getProperty("Image.Path.Signature");
			defaultImageFile = "no_photo_signature.jpg";
		} else if (imageUsage != null && imageUsage.equals("T")) {
			profileImagePath = AppConfig.getInstance().getProperty("Image.Path.Thumbnails");
			defaultImageFile = "no_photo_signature.jpg";
		} 

		
	    StringBuffer buf = new StringBuffer();
		buf.append(imageSubPath);
		buf.append("/");
		buf.append(AppConfig.getInstance().getProperty("Image.Path.Base"));
		buf.append("/"); 
		buf.append(profileImagePath); 
		buf.append("/");
	    String profileImageSubPath = buf.toString();
	    

		String fullPath = new StringBuffer().append(profileImageSubPath).append(defaultImageFile).toString();
		if (userId == 0) {
			return(fullPath);
		}
		
		// Get filename
	    String imageFilename = new StringBuffer().append(userId).append(".jpg").toString();
	    
		// Check existence of file before giving URL path
	    buf = new StringBuffer();
	    buf.append(AppConfig.getInstance().getProperty("Image.Path.Physical")); 
	    buf.append(File.separator);
	    buf.append(profileImagePath);
	    buf.append(File.separator);
		String profileImagePhysicalPath = buf.toString();
		File file = new File(profileImagePhysicalPath, imageFilename);
		if (file.exists()) {
			fullPath = new StringBuffer().append(profileImageSubPath).append(imageFilename).toString();
		}
		return(fullPath);
	} //buildPhotoPath

	/** buildCountryOptions<br> 
	 * This method builds the country option tags, selecting the specified country
	 * (Canada if none is specified). 
	 * @param countryCode String - the 2 character string code for the country.
	 * @return String - the HTML representation of the country's select option list.
	 */
	public static String buildCountryOptions(String countryCode) {
		StringBuffer buf = new StringBuffer();
		
		if (countryCode == null) {
			for (int i = 0; i < CommonConstants.COUNTRY_CODES.length; i++) {
				if ("CA".equals(CommonConstants.COUNTRY_CODES[i])) {
					buf = buf.append("<option value=\"").append(CommonConstants.COUNTRY_CODES[i]).append("\" selected>").append(CommonConstants.COUNTRY_NAMES[i]);
				} else {
					buf = buf.append("<option value=\"").append(CommonConstants.COUNTRY_CODES[i]).append("\">").append(CommonConstants.COUNTRY_NAMES[i]);
				}
			}
		} else {
			for (int i = 0; i < CommonConstants.COUNTRY_CODES.length; i++) {
				if (countryCode.equals(CommonConstants.COUNTRY_CODES[i])) {
					buf = buf.append("<option value=\"").append(CommonConstants.COUNTRY_CODES[i]).append("\" selected>").append(CommonConstants.COUNTRY_NAMES[i]);
				} else {
					buf = buf.append("<option value=\"").append(CommonConstants.COUNTRY_CODES[i]).append("\">").append(CommonConstants.COUNTRY_NAMES[i]);
				}
			}
		}

		return(buf.toString());
	}
	
	/** buildRequiredAttrScript<br> 
	 * This method builds JavaScript all of the required attribute types (IDs) for the
	 * specified document type.  These IDs are loaded into a JavaScript array 
	 * @param documentTypeId String - the document type which to get the required attributes
	 * @return String - the JavaScript to load the required attributes
	 * @throws Exception
	 */
	public static String buildRequiredAttrScript(String documentTypeId) throws Exception {
		StringBuffer buf = new StringBuffer();
		List list = DataDocType.getRequiredMetadataIds(documentTypeId);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				buf.append("reqAttrTypeId[");
				buf.append(i);
				buf.append("]=");
				buf.append((String)list.get(i));
				buf.append(";\r\n");
			}
		}
		return(buf.toString());
	}
	
	
	/** addMenuLanguage<br> 
	 * This method adds the language suffix name if the menu_data_<lang>.js file
	 * exists for the specified locale.
	 * @param template TemplateRenderer - the template to modify
	 * @param locale Locale - the locale of the page.
	 * @throws Exception.
	 */
	public static void addMenuLanguage(TemplateRenderer template, Locale locale) throws Exception {
		String physicalPath = "/usr/local/tomcat/webapps/edms/js/menu";
		try {
			StringBuffer buf = new StringBuffer();
			buf.append(AppConfig.getInstance().getProperty("Javascript.Path.Physical"));
			buf.append("/menu/");
			physicalPath = buf.toString();
		} catch (Exception ex) {
			Logger.getInstance().error("Fail to get Physical Location of JavaScript", ex);
		}
		
		String lang = locale.getLanguage().toLowerCase();
		String menuFilename = new StringBuffer().append("menu_data_").append(lang).append(".js").toString();
		String menuFilepath = new StringBuffer().append(physicalPath).append(menuFilename).toString();
		
		
		File menuFile = new File(menuFilepath);
		if (menuFile.exists()) {
			template.set("menuLang",  new StringBuffer().append("_").append(lang).toString());
		}
	}

	/** writeUploadedFile<br> 
	 * This method writes a uploaded file to a specified path.
	 * @param fileItem FileItem - the file item to be saved.
	 * @param filename String - the item filename
	 * @param fullPath String - the directory to write the item to.
	 * @return long - the size of the file item, or -1 if it could not be written.
	 */
	public static long writeUploadedFile(FileItem fileItem, String filename, String fullPath) {
		long fileSize = -1;
		File fullFilePath = new File(new StringBuffer().append(fullPath).append(File.separatorChar).append(filename).toString());
		try {
			fileItem.write(fullFilePath);
		} catch (Exception ex) {
			ex.printStackTrace();
			return(fileSize);
		}
		fileSize = fullFilePath.length();
		return(fileSize);
	}

	/** encryptFileToPath<br> 
	 * This method copies a file to the specified storage path without a master key.
	 * @param filename String - the temporary filename to be encrypted.
	 * @param tempPath String - the temporary path.
	 * @param documentId int - the document ID of the file
	 * @param fullPath  String - the destination directory of the file
	 * @throws Exception.
	 * @return boolean - always true.
	 */
	public static boolean encryptFileToPath(String filename, String tempPath, int documentId, String fullPath) throws Exception {
		return (encryptFileWithKey(filename, tempPath, documentId, fullPath, null));
	}

	/** encryptFileWithKey<br> 
	 * This method encrypts a file to the specified storage path with
	 * the specified master key and deletes the temporary file.
	 * @param filename String - the temporary filename to be encrypted.
	 * @param tempPath String - the temporary path.
	 * @param documentId int - the document ID of the file
	 * @param fullPath  String - the destination directory of the file
	 * @param masterKey String - the master key to encrypt the file
	 * @throws Exception.
	 * @return boolean - always true.
	 */
	public static boolean encryptFileWithKey(String filename, String tempPath, int documentId, String fullPath, String masterKey) throws Exception {
		boolean success = true;
		File tempFile = new File(new StringBuffer().append(tempPath).append(File.separatorChar).append(filename).toString());
		
		// Extract extension
		String extension = getExtension(filename);	
		
    	// Name the file after the document ID
		String encryptedFilename = null;
		String encryptedPath = null;
		if (extension != null) {
			StringBuffer buf = new StringBuffer();
			buf.append(fullPath);
			buf.append(File.separatorChar);
			buf.append(documentId);
			buf.append(".");
			buf.append(extension);
			encryptedFilename = buf.toString();
		} else {
			StringBuffer buf = new StringBuffer();
			buf.append(fullPath);
			buf.append(File.separatorChar);
			buf.append(documentId);
			encryptedFilename = buf.toString();
		}
		if (masterKey != null) {
			StringBuffer buf = new StringBuffer();
			buf.append(encryptedFilename);
			buf.append(".enc");
			encryptedPath = buf.toString();
		} else {
			encryptedPath = encryptedFilename;
		}
		File toFile = new File(encryptedPath);
		CryptoHelper.copyFile(tempFile.getPath(), encryptedPath, masterKey);
		
		// Delete temp file
		tempFile.delete();	
		return success;
	} //encryptFileWithKey

	
	/** getIntParameter<br> 
	 * This method converts the parameter to an int.
	 * @param request HttpServletRequest - the servlet request.
	 * @param parameterName String - the name of the parameter.
	 * @param defaultValue int - the default value to return if the parameter is not a number.
	 * @return int - the parameter value as int.
	 */
	public static int getIntParameter(HttpServletRequest request, String parameterName, int defaultValue) {
		int parameterValue = defaultValue;
		try  {
			parameterValue = Integer.parseInt(request.getParameter(parameterName));
		} catch (NumberFormatException ex) {
		}
		return(parameterValue);
	}

	/** getIntParameterOrZero<br> 
	 * This method converts the parameter to an int, and returning 0 if not defined.
	 * @param request HttpServletRequest - the servlet request.
	 * @param parameterName String - the name of the parameter.
	 * @return int - the parameter value as int.
	 */
	public static int getIntParameterOrZero(HttpServletRequest request, String parameterName) {
		return(WebFormHelper.getIntParameter(request, parameterName, 0));
	}
	
	/** parameterEquals<br> 
	 * This method checks whether the parameter equals the specified expected value.  If
	 * the parameter is not defined, the default value is returned.
	 * @param request HttpServletRequest - the servlet request.
	 * @param parameterName String - the name of the parameter.
	 * @param expectedValue String - the parameter value to expect for a true boolean to be
	 * returned.
	 * @param defaultValue boolean - the value to return if the parameter is not defined.
	 * @return boolean - whether the parameter was set to the expected value.
	 */
	public static boolean parameterEquals(HttpServletRequest request, String parameterName, String expectedValue, boolean defaultValue) {
		boolean result = defaultValue;
		try  {
			result = request.getParameter(parameterName).equals(expectedValue);
		} catch (Exception ex) {
		}
		return(result);
	}

	/** getFlagParameter<br> 
	 * This method converts the parameter to a boolean, and returning false if not defined.
	 * @param request HttpServletRequest - the servlet request.
	 * @param parameterName String - the name of the parameter.
	 * @return boolean - whether the parameter was defined as true.
	 */
	public static boolean getFlagParameter(HttpServletRequest request, String parameterName) {
		return(WebFormHelper.getFlagParameterWithDefault(request, parameterName, false));
	}
	
	
	/** getFlagParameterWithDefault<br> 
	 * This method converts the parameter string ("T" for true) to a boolean and uses 
	 * the specified default value if undefined.
	 * @param request HttpServletRequest - the servlet request.
	 * @param parameterName String - the name of the parameter.
	 * @param defaultValue boolean - the default value to return if the parameter is not defined.
	 * @return boolean - whether the parameter was defined as true.
	 */
	public static boolean getFlagParameterWithDefault(HttpServletRequest request, String parameterName, boolean defaultValue) {
		return(WebFormHelper.parameterEquals(request, parameterName, "T", defaultValue));
	}
	
	/** buildWorkflowStatusSelect<br> 
	 * This method builds an HTML select tag for a list of workflow (file)
	 * status settings, selecting the specified status.
	 * 
	 * @param statusId int - the workflow status (File) to select.
	 * @param userLocale Locale - the user's locale.
	 * @return String - the HTML select tag.
	 */
	public static String buildWorkflowStatusSelect(int statusId, Locale userLocale) throws Exception {
		StringBuffer buf = new StringBuffer("<select size=\"1\" name='wfStatus' style=\"width:250px\" tabindex=4>");  

		// Get list of file status
		List list = FileStatusDao.getInstance().listAll();

		// Build drop list
		Setting item = null;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				item = (Setting)list.get(i);
				buf.append("<option value='");
				buf.append(item.getSequence());
				buf.append("'");
				if (statusId == item.getSequence()) {
					buf.append(" selected ");
				}
				buf.append(">");
				buf.append(item.getValue());
				buf.append("</option>\r\n");
			}
		}
		buf.append("</select>");
		return(buf.toString());
	}
	
	/** repeatNbsp<br>
	 * This method creates a repeating string of the HTML non-breaking space &nbsp;
	 * @param repeat int - the number to repeat the &nbsp; string.
	 * @return String - the repeating &nbsp;
	 */
	public static String repeatNbsp(int repeat) {
		String repeatStr = "";
		if (repeat > 0) {
			for (int i = 0; i < repeat; i++) {
				repeatStr = new StringBuffer().append(repeatStr).append("&nbsp;").toString();
			}
		}
		return(repeatStr);
	}
	
	/** padOrTruncate<br>
	 * This method pads the input string with spaces or truncates the end of the 
	 * string if too long. An ellipsis is added to end of tuncated strings.
	 * @param txt String - the text to pad or truncate.
	 * @param desiredTextLength int - the desired text length.
	 * @return String - the text string.
	 */
	public static String padOrTruncate(String txt, int desiredTextLength) {
		String newTxt = null;
		if (txt != null) {
			// Truncate entire name for lists
	    	if (txt.length() > (desiredTextLength-1)) {
	    		StringBuffer buf = new StringBuffer();
	    		buf.append(txt.substring(0, desiredTextLength-5));
	    		buf.append("...");
	    		txt = buf.toString();
	    	} 
		} else {
			txt = "";
		}
		
		StringBuffer buf = new StringBuffer();
		buf.append(txt);
		buf.append(WebFormHelper.repeatNbsp(desiredTextLength-txt.length()));
		newTxt = buf.toString();
		
		return(newTxt);
 	}

	/** hexDecodeShifted<br>
	 * This method decodes the hex byte content of the string and shifts by 7
	 * to construct the text string.
	 * @param hexString String - the string of paired bytes in hex format.
	 * @return String - the text string.
	 */
	public static String hexDecodeShifted(String hexString) {
		String text = "";
		try {
			for (int i = 0; i < hexString.length();i+=2) {
				String value = hexString.substring(i,i+2);
				if (!value.equals("00")) {
					StringBuffer buf = new StringBuffer();
					buf.append("0x");
					buf.append(hexString.substring(i, i+2));
					String decodestr = buf.toString();
					char decodechr = (char)(Integer.decode(decodestr).intValue() - 7);
					text = new StringBuffer().append(text).append(String.valueOf(decodechr)).toString();
				}
			}
		} catch (Exception ex) {
			// decoding stops at the first invalid pair
		}
		return(text);
 	}

	/** encodeShiftedHex<br>
	 * This method shifts the text string by 7 and gets the hex representation.
	 * @param text String - the text string.
	 * @return String - the string of paired bytes in hex format.
	 */
	public static String encodeShiftedHex(String text) {
		String hexString = "";
		try {
			byte[] b = text.getBytes();
			for (int i = 0; i < b.length; i++)
			{
				b[i] += 7;
			}
			hexString = toHexString(b);
		} catch (Exception ex) {
			// an empty string is returned if the text cannot be encoded
		}
		
		return(hexString);
 	}
	
	private static String toHexString(byte[] b) {
        String[] strHex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        int          bVal;

        if(b == null || b.length <= 0) {
            return null;
        }

        StringBuffer strBuf  = new StringBuffer(b.length * 2);

        for(int i = 0; i < b.length; i++) {
            bVal = b[i];

            bVal = (byte)(bVal & 0xf0);
            bVal >>>= 4;                   



            bVal = (byte)(bVal & 0x0f);    
            strBuf.append(strHex[bVal]);

            bVal = b[i];
            bVal = (byte)(bVal & 0x0f);
            strBuf.append(strHex[bVal]);
        }

        return new String(strBuf);
    }

	/** newlineToBr<br>
	 * This method converts each newline (\r\n) to a <br> for HTML display
	 * @param text the text to convert
	 * @return String - the converted text.
	 */
	public static String newlineToBr(String text) {
		String finalText = "";
		if (text != null && text.trim().length() > 0) {
			finalText = text.replaceAll("\r\n", "<br>");
		}
		return(finalText);
	}
	
	
	/** writeField<br>
	 * This method writes tokens to identify a field and value
	 * for replacing tokens in a template.
	 * 
	 * @param writer PrintWriter - the response writer.
	 * @param field String - the field name.
	 * @param index int - the field index number
	 * @param value boolean - the field value
	 */
	public static void writeField(PrintWriter writer, String field, int index, boolean value) {
		writeField(writer, field, index, String.valueOf(value));
	}

	/** writeField<br>
	 * This method writes tokens to identify a field and value
	 * for replacing tokens in a template.
	 * 
	 * @param writer PrintWriter - the response writer.
	 * @param field String - the field name.
	 * @param value boolean - the field value
	 */
	public static void writeField(PrintWriter writer, String field, boolean value) {
		writeField(writer, field, String.valueOf(value));
	}
	
	/** writeField<br>
	 * This method writes tokens to identify a field and value
	 * for replacing tokens in a template.
	 * 
	 * @param writer PrintWriter - the response writer.
	 * @param field String - the field name.
	 * @param index int - the field index number
	 * @param value int - the field value
	 */
	public static void writeField(PrintWriter writer, String field, int index, int value) {
		writeField(writer, field, index, String.valueOf(value));
	}
	
	/** writeField<br>
	 * This method writes tokens to identify a field and value
	 * for replacing tokens in a template.
	 * 
	 * @param writer PrintWriter - the response writer.
	 * @param field String - the field name.
	 * @param value int - the field value
	 */
	public static void writeField(PrintWriter writer, String field, int value) {
		writeField(writer, field, String.valueOf(value));
	}
	
	/** writeField<br>
	 * This method writes tokens to identify a field and value
	 * for replacing tokens in a template.
	 * 
	 * @param writer PrintWriter - the response writer.
	 * @param field String - the field name.
	 * @param index int - the field index number
	 * @param value String - the field value
	 */
	public static void writeField(PrintWriter writer, String field, int index, String value) {
		StringBuffer buf = new StringBuffer();
		buf.append(field);
		buf.append(String.valueOf(index));
		writeField(writer, buf.toString(), value);
	}
	
	/** writeField<br>
	 * This method writes tokens to identify a field and value
	 * for replacing tokens in a template.
	 * 
	 * @param writer PrintWriter - the response writer.
	 * @param field String - the field name.
	 * @param value String - the field value
	 */
	public static void writeField(PrintWriter writer, String field, String value) {
		if (value == null) {
			value = "";
		}
		writer.println(new StringBuffer().append("$").append(field).append(CommonConstants.TOKEN_VALUE_SEPARATOR).append(value).append(CommonConstants.TOKEN_END).toString());
	}

} //WebFormHelper
