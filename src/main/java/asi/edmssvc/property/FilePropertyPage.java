package asi.edmssvc.property;

import asi.edms.data.SignatureDao;
import asi.edms.data.SubscriptionDao;
import asi.edms.data.DocUtil;
import asi.edms.data.PageResult;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocLogical;
import asi.edms.data.DocSubmission;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocSignature;
import asi.edms.data.FileStatusDao;
import asi.edms.data.StorageLocation;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.IconResolver;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.EdmsUserManager;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** <p> File property page.</p>
 * 
 * 
 */
public class FilePropertyPage {

	private static FilePropertyPage instance = null;
	private static String lock = "block";
	private TemplateRegistry htmlTemplates = null;
	private Template htmlTemplate = null;
	private TemplateRenderer htmlDocument = null;
	private Logger logger = null; 
	/**
	 * Constructor
	 */
	private FilePropertyPage(){
	}
	/**
	 * Initialize configuration
	 */
	private void initConfiguration() throws Exception {
		logger = Logger.getInstance();
	}
	/**
	 * Get singleton instance
	 * @return FilePropertyPage
	 */
	public static FilePropertyPage getInstance() throws Exception {
		if (instance == null) 
		{
			synchronized(lock)
			{
				instance = new FilePropertyPage();
				instance.initConfiguration();
			}
		}
		return instance;
	}
	/**
	 * Translate an image name to its icon path
	 * @param key String
	 * @return String
	 */
	private String resolveIcon(String key) {
		String retValue = "";
		try
		{
			retValue = IconResolver.getInstance().getIcon(key);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return retValue;
	}
	
	/**
	 * to Display String
	 * @param userId String
	 * @return String
	 */
	private String toDisplayString(String userId) throws Exception 
	{
		String retValue = EdmsUserManager.normalizeId(userId);
		if (retValue == null) retValue = "N/A";
		return retValue;
	}
	
	private String escape(String value) {
		// WebFormHelper.getExtension gives a file's extension; the page needs the text itself escaped
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private String buildFolderLink(FileData objFileData) throws Exception{
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append("<a href=\"javascript:");
		mBuffer.append("openFolder");
		mBuffer.append("('");
		mBuffer.append(objFileData.revision);
		mBuffer.append("','");
		mBuffer.append("P");
		mBuffer.append("');\"><font color=\"blue\">");
		if (objFileData.revision > 0){
			mBuffer.append(escape(EdmsFileManager.getLogicalPath(objFileData.revision, objFileData.getDescription())));
		} else {
			mBuffer.append("\\\\");
		}
		mBuffer.append("</font></a>");
		return mBuffer.toString();
	}
	/**
	 * Populate file property
	 * @param htmlDocument HtmlDocument
	 * @param userSession UserSession
	 * @param objFileData FileData
	 * @param request HttpServletRequest
	 */
	private void populateFileProperty(TemplateRenderer htmlDocument, 
			UserSession userSession, 
			FileData objFileData, 
			HttpServletRequest request, 
			String message) throws Exception 
	{
		String javaScriptName = "fpreview";
		String actionURL = request.getRequestURI();
		// populate site menu
		htmlDocument.set("COMMON_PART_MENU_SCRIPT", 
				WebFormHelper.buildFormOptions(2, userSession));
		htmlDocument.set("COMMON_PART_MENU_HEADER", 
				WebFormHelper.buildFormOptions(0, userSession));
		htmlDocument.set("COMMON_PART_MENU_FOOTER", 
				WebFormHelper.buildFormOptions(1, userSession));
		htmlDocument.set("COMMON_PART_MENU_ITEM", 
				HtmlPageBuilder.getInstance().buildTabsHtml(0, "sun_glass.gif",userSession));
		//populate language
		LabelResources.getInstance().populateLabels(htmlDocument, "G10.", userSession.getLocale());
		if (objFileData != null)
		{
			int resId = objFileData.getFileResourceId();
			int folderResId = objFileData.getRevision(); // keep the folder resource id
			String logonId = userSession.userId;
			String domainId = userSession.getDomainId();
			String description = objFileData.getFileName();
			String displayPath = null;
			String binPath = null;
			long location = 0;
			StorageLocation objSettings = objFileData.getStorageLocation();
			if(objSettings != null)
			{
				binPath = objSettings.getPhysicalPath();
				location = objSettings.getSize();
			}
			if(!DocUtil.isAllowedFileExtension(description))
			{
				javaScriptName = "fvalidateDownload";
			}

			int steps = WebFormHelper.getIntParameterOrZero(request, "steps");

			htmlDocument.set("fileBrowserAsBackURL",String.valueOf(
					WebFormHelper.getIntParameterOrZero(request, "fileBrowserAsBackURL")));

			htmlDocument.set("javaScriptName", javaScriptName);

			htmlDocument.set("currentPath", buildFolderLink(objFileData));
			htmlDocument.set("steps", String.valueOf(steps+1));
			htmlDocument.set("physicalPath", binPath == null ? "" : binPath.replace(File.separatorChar, '/'));
			htmlDocument.set("fileName", escape(description));
			htmlDocument.set("fileTitle", escape(objFileData.getNote()));
			htmlDocument.set("fileId", objFileData.fileId);
			htmlDocument.set("fileStatus", FileStatusDao.getInstance().getDisplayName(objFileData.getDocStatus()));
			if (objFileData.isExpired())
			{
				htmlDocument.set("templateFlag", "Yes");
			}
			else
			{
				htmlDocument.set("templateFlag", "No");
			}

			htmlDocument.set("size", WebFormHelper.formatFileSize(location));
			htmlDocument.set("createdDate", WebFormHelper.formatDateTime(objFileData.getCreatedTime(), 0, userSession.getLocale()));
			htmlDocument.set("creator", toDisplayString(objFileData.getSubject()));
			htmlDocument.set("updatedDate", WebFormHelper.formatDateTime(objFileData.getArchivedTime(), 0, userSession.getLocale()));
			htmlDocument.set("lastUpdate", toDisplayString(objFileData.getOwnerName()));			
			htmlDocument.set("accessedDate", WebFormHelper.formatDateTime(objFileData.getModifiedTime(), 0, userSession.getLocale()));
			htmlDocument.set("lastAccess", toDisplayString(objFileData.getFolder()));
			
	
			putDocMetadata(htmlDocument, userSession,resId, objFileData.fileId);

			htmlDocument.set("rating", buildRating(objFileData));
			
			putLockStatus(objFileData.getLockInfo(), htmlDocument, userSession.getLocale());

			String formatedDate = ResourceApi.getDisplayName(resId);
			String versionNumber = WebFormHelper.describeSelectedItems(folderResId, domainId);
			if (versionNumber != null && versionNumber.equals(""))
			{
				versionNumber = "None";
			}
			htmlDocument.set("versionCycle", versionNumber);
			htmlDocument.set("version", formatedDate);
			htmlDocument.set("notes", escape(objFileData.getReference()));
			htmlDocument.set("resId", String.valueOf(resId));
			htmlDocument.set("parentResId", String.valueOf(folderResId));
			htmlDocument.set("signatureInfoTable", this.buildSignatureTable(resId, userSession, request));
			if (EdmsSecurityManager.getInstance().canAccess(folderResId, logonId, domainId, "S"))
			{
				// check if it has subscriptions
				SubscriptionDao mSubscriptionDao = new SubscriptionDao();
				if (mSubscriptionDao.hasSubscription(userSession, objFileData))
				{
					htmlDocument.set("showFunction", "showUnsubscription();");
				}
				else
				{
					htmlDocument.set("showFunction", "showSubscription();");
				}
			}
			if (!objFileData.getClassCode().equals("C"))
			{
				htmlDocument.set("showCheckStatus", "style=\"display:none\"");
			}
			htmlDocument.set("showSubfile", this.buildSubfileList(resId, userSession));
			htmlDocument.set("BarCode", DocLogical.load(resId).getBarCode());
			this.putThumbnail(resId, binPath, request.getContextPath(), htmlDocument);
		}
		htmlDocument.set("actionURL", actionURL);
		htmlDocument.set("message", message);
		htmlDocument.set("Encrypted", Boolean.toString(objFileData != null && objFileData.isFlagged()));
	}
	/**
	 * Build Subfile list
	 * @param resId int
	 * @param userSession UserSession
	 * @return String
	 * @throws Exception
	 */
	private String buildSubfileList(int resId, UserSession userSession) throws Exception{
		String strRetValue = "";
		List lstSubIds = DocumentMgr.getInstance().listSubIds(resId);
		if (lstSubIds == null || lstSubIds.size() == 0)
		{
			return strRetValue;
		}
		
		String subfile = LabelResources.getInstance().getLabel("G10.", userSession.getLocale(), "Subfile");
		String table = "<tr><td align=\"right\">" + subfile + ":</td><td colspan=\"3\" valign=\"top\"><span class=\"messagedata\">";
		int i = 0;
		String strTitle = "";
		for (i=0; i < lstSubIds.size(); )
		{
			resId = ((Integer)lstSubIds.get(i)).intValue();
			strTitle = DocumentMgr.getInstance().getTitle(resId);
			table += "<a href=\"javascript:" + "fvalidateDownload" +
							"('" + resId + "');\" title=\"Download\"><img src=\"../images/download.gif\" " +
							"valign=\"absmiddle\" border=\"0\"><font color=\"blue\">" + escape(strTitle) +
							"</font></a>&nbsp;&nbsp;&nbsp;";
			i ++;
		}
		table += "</span></td></tr> ";
		strRetValue = table;
		return strRetValue;
	}	
	/**
	 * Put thumbnail 
	 * @param resId int
	 * @param physicalPath String
	 * @param contextPath String
	 * @param htmlDocument HtmlDocument
	 * @throws Exception
	 */
	private void putThumbnail(int resId, String physicalPath, String contextPath, TemplateRenderer htmlDocument) throws Exception{
		boolean isImageType = false;
		String thumbnail = null;
		File mFile = physicalPath == null ? null : new File(physicalPath);
		String extension = null;
		String strURL = null;

		if(mFile != null && mFile.exists())
		{
			if(WebFormHelper.getExtension(physicalPath) != null)
			{
				extension = WebFormHelper.getExtension(physicalPath).trim();
			}
			else
			{
				extension = "";
			}
			 
			if(FileManager.isImageType(extension))
			{
				isImageType = true;
				strURL = WebFormHelper.buildPhotoPath(resId, contextPath, "T");
				if (strURL != null && strURL.indexOf("no_photo_signature.jpg") == -1) 
				{
					thumbnail = (strURL);
					htmlDocument.set("thumbnailUrl", thumbnail);
				} 	
			}
		}
		htmlDocument.set("isThumbnail",String.valueOf(isImageType));
	} 
	/**
	 * Builds Signature table 
	 * @param resId int 
	 * @param userSession UserSession
	 * @param request ServletRequest
	 * @return String
	 * @throws Exception
	 */
	private String buildSignatureTable(int resId,UserSession userSession, HttpServletRequest request) throws Exception{
		String strRetValue = request.getRequestURI();
		ArrayList signatureList = null;

		StringBuffer sb = new StringBuffer();
		String cell = null;
		String signedByLabel = LabelResources.getInstance().getLabel("G10.", userSession.getLocale(), "SignedBy");
		String date = LabelResources.getInstance().getLabel("G10.", userSession.getLocale(), "SignDate");
		String imageLabel = LabelResources.getInstance().getLabel("G10.", userSession.getLocale(), "SignatureImage");
		
		signatureList = SignatureDao.listSignatures(resId);
		if ((signatureList == null) || (signatureList != null && signatureList.size() < 1)) {
			return "N/A";
		}if(signatureList != null && signatureList.size() >= 1){
			sb.append("<table width='100%' border='0' cellspacing='1' cellpadding='1'>");
			cell = "<tr ><td width='40%' nowrap><b>" + signedByLabel+ "</b></td>";
			sb.append(cell);
			cell = "<td width='20%' nowrap><b>" + date + "</b></td>";
			sb.append(cell);
			cell = "<td width='20%' nowrap><b>" + imageLabel + "</b></td>";
			sb.append(cell);
			cell = "<td width='20%' nowrap><b>&nbsp;</b></td>";
			sb.append(cell);
			sb.append("<tr>");
			for (int i = 0; i < signatureList.size(); i++) {
				DocSignature signature = (DocSignature) signatureList.get(i);
				cell = "<tr><td nowrap>" + signature.getFirstName() + " &nbsp;" + signature.getLastName() + "</td>";
				sb.append(cell);
				cell = "<td nowrap>" + DocUtil.formatDate(new Date(
						signature.getSignDate())) + "</td>";
				sb.append(cell);
				cell = "<td nowrap>" + this.buildShowSignatureLink(signature, userSession.getDomainId(), imageLabel, request) + "</td>";
				sb.append(cell);
				cell = "<td nowrap>" + buildVerifyLink(signature, strRetValue) +"</td></tr>";
				sb.append(cell);
			}
			sb.append("</table>"); 
			return sb.toString(); 
		}else{
			return "N/A"; 
		}
	}
	/**
	 * Build verify signature information
	 * @param signature DocSignature
	 * @param requestURI String
	 * @return String
	 * @throws Exception
	 */
	private String buildVerifyLink(DocSignature signature, String requestURI) throws Exception{
		long signedDate = signature.getSignDate();
		String credentialId = signature.getCredentialId();
		int resId = signature.getId();
		String verifyUrl = requestURI + "?action=CERTIFICATE_REQUEST&subaction=VERIFY_SIGNATURE&credentialsId=" + credentialId +
			"&signedDate=" + signedDate + "&resId=" + resId ; 
			return " <a href='javascript:verifySignature(\"" + verifyUrl + "\");' title='click here to verify signature'><font color=\"blue\">verify</font></a> ";
	}
	/**
	 * Build show signature information
	 * @param signature DocSignature
	 * @return String
	 * @throws Exception
	 */
	private String buildShowSignatureLink(DocSignature signature, String domainId, String title, HttpServletRequest request) throws Exception{
		int imageId = signature.getSignatureImageId();
		title = title.toLowerCase();
		
		if (imageId > 0){
			String strURL = WebFormHelper.buildPhotoPath(imageId,request.getContextPath(), "S");
			strURL = strURL.replaceAll("\\\\", "/");
			return "<a href='javascript:showSignature(\"" +
			strURL + "\");' title='click here to see signature'><font color=\"blue\">"+
			title+"</font></a>";
		} else {
			return "N/A";
		}
	}
	/**
	 * Put lock status
	 * @param objDocSubmission DocSubmission
	 * @param htmlDocument HtmlDocument
	 * @param locale Locale
	 * @throws Exception
	 */
	public void putLockStatus(DocSubmission objDocSubmission, TemplateRenderer htmlDocument, Locale locale) throws Exception {
		Date date = null;
		String userId = null;
		String actionTime = "";
		String statusImage = null;
		String statusStr = "";
		String script = "lockFile";
		if (objDocSubmission != null)
		{
			if (objDocSubmission.isLocked())
			{
				script = "unlockFile";
				date = objDocSubmission.getLockTime();
				userId = objDocSubmission.getOwnerName();
				if (date != null)
				{
					actionTime = WebFormHelper.formatDateTime(date, 1, locale);
				}
				htmlDocument.set("actionUserId", "by " + userId);
				htmlDocument.set("actionTime", "on " + actionTime); 
			}
			statusStr = checkedStatusText(objDocSubmission.isLocked());
			statusImage = resolveIcon(lockerImageName(objDocSubmission.isLocked()));
			htmlDocument.set("statusImage", statusImage);
			htmlDocument.set("statusStr", statusStr);
			htmlDocument.set("statusScript", script);
		}
		else
		{
			htmlDocument.set("statusImage", resolveIcon("unlocker"));
			htmlDocument.set("statusStr", "Unlocked");
		}
	}
	/**
	 * Get checked status text
	 * @param accessRight boolean
	 * @return String
	 */
	private String checkedStatusText(boolean accessRight)
	{
		String strRetValue = null;
		if (accessRight)
		{
			strRetValue = "Checked out";
		}
		else
		{
			strRetValue = "Checked in";
		}
		return strRetValue;
	}
	/**
	 * Get locker image name.
	 * @param accessRight boolean
	 * @return String
	 */
	private String lockerImageName(boolean accessRight){
		String strRetValue = null;
		if (accessRight)
		{
			strRetValue = "locker";
		}
		else
		{
			strRetValue = "unlocker";
		}
		return strRetValue;
	}
	
	/**
	 * put document metadata
	 * @param htmlDocument HtmlDocument
	 * @param userSession UserSession
	 * @param resId int
	 * @param unavailable String
	 * @throws Exception
	 */
	private void putDocMetadata(TemplateRenderer htmlDocument, UserSession userSession, int resId, String unavailable) throws Exception 
	{
		List lstMetadata = EdmsDocumentClassManager.getInstance().getResourceDocumentClasses(userSession, resId);
		if (lstMetadata != null){
			htmlDocument.set("docMetadata", buildMetadataRows(userSession, resId, lstMetadata, unavailable));
		}
	}
	
	/**
	 * Builds metadata row
	 * @param userSession UserSession
	 * @param resId int
	 * @param lstDocClass List
	 * @param unavailable String
	 * @return String
	 * @throws Exception
	 */
	private String buildMetadataRows(UserSession userSession, int resId, List lstDocClass, String unavailable) throws Exception 
	{
		DocumentClass objItem = null;
		StringBuffer mBuffer = new StringBuffer();
		if (lstDocClass != null)
		{
			for (int i=0; i < lstDocClass.size(); i ++)
			{
				objItem = (DocumentClass)lstDocClass.get(i);
				mBuffer.append("<tr><td align=\"center\" colspan=4 class=\"metadata\"><b>");
				mBuffer.append(escape(objItem.getName()));
				mBuffer.append("</b></td></tr>");
				mBuffer.append(buildMetadataFields(objItem.getFolder(), objItem.getAttributes(), unavailable));
			}
			mBuffer.append("<tr><td align=\"center\" colspan=4 class=\"metadata\">&nbsp;</td></tr>");
		}
		
		return mBuffer.toString();
	}
	/**
	 * Build metadata fields
	 * @param fieldText String
	 * @param lstPageResult List
	 * @return String
	 * @throws Exception
	 */
	private String buildMetadataFields(String fieldText, List lstPageResult, String unavailable) throws Exception 
	{
		PageResult pItem = null;
		String mValue = "";
		String retValue = "";
		String[] lstValue = null;
		if (lstPageResult != null)
		{
			if (fieldText != null)
			{
				lstValue = fieldText.split(String.valueOf('\u0002'));
				for (int i=0; i<lstPageResult.size(); i++)
				{
					pItem = (PageResult)lstPageResult.get(i);
					if (pItem != null) 
					{
						if (i < lstValue.length) 
						{
							mValue = lstValue[i];
						}
						else
						{
							mValue = "";
						}
						retValue += "<tr>";
						retValue += "<td align=\"right\">" + "<b>" +  escape(pItem.getName()) + ":</b>" + "</td>";
						if (pItem.getPages() == 6)
						{
							retValue += "<td align=\"left\" colspan=3>" + unavailable + "</td>";
						}
						else
						{
							retValue += "<td align=\"left\" colspan=3>" + escape(mValue) + "</td>";
						}
						retValue += "</tr>\r\n";
					}
				}
			}
			else
			{
				retValue = buildPlainMetadataFields(lstPageResult, unavailable);
			}
		}
		return retValue;
	}

	/**
	 * Build plain metadata fields
	 * @param lstPageResult List
	 * @param unavailable String
	 * @return String
	 */
	private String buildPlainMetadataFields(List lstPageResult, String unavailable) {
		PageResult pItem = null;
		String retValue = " ";
		if (lstPageResult != null){
			for (int i=0; i<lstPageResult.size(); i++){
				pItem = (PageResult)lstPageResult.get(i);
				retValue += "<tr><td align=\"right\">" + "<b>" +  escape(pItem.getName()) + ":</b>" + "</td>";
				if (pItem.getPages() == 6){
					retValue += "<td align=\"left\" colspan=3>" + unavailable + "</td>";
				} else {
					retValue += "<td align=\"left\" colspan=3>N/A</td>";
				}
				retValue += "</tr>\r\n";
			}
		}
		return retValue;
	}	
	/**
	 * Build rating information
	 * @param objFileData FileData
	 * @return String
	 * @throws Exception
	 */
	private String buildRating(FileData objFileData) throws Exception 
	{
		String retValue = null;
		if (objFileData != null)
		{
			int ratings = objFileData.getCopies();
			int count = objFileData.getLineCount();
			String className = this.starsClass(count, ratings);
			if (className == null) 
			{
				return "N/A";
			}
			retValue = "<img border=\"0\" src=\"" + resolveIcon(className) + "\" >"
			+ "(Total: "
			+ ratings
			+ " / "
			+ "Count: " + count +")";
		}
		return retValue;
	}
	/**
	 * Get the stars image name for the average rating
	 * @param count float, number of votes cast
	 * @param total float, total points gained from all votes
	 *
	 * @return stars image name, or null when there are no votes
	 */
	private String starsClass (float count, float total)
	{
		String retValue = null; // return value

		if (count != 0) // no votes, no rating
		{
			float result = total/count; // get average rating
			if (result < 1.25) retValue = "stars-1-0";
			else if (result < 1.75) retValue = "stars-1-5";
			else if (result < 2.25) retValue = "stars-2-0";
			else if (result < 2.75) retValue = "stars-2-5";
			else if (result < 3.25) retValue = "stars-3-0";
			else if (result < 3.75) retValue = "stars-3-5";
			else if (result < 4.25) retValue = "stars-4-0";
			else if (result < 4.75) retValue = "stars-4-5";
			else retValue = "stars-5-0";
		}
		return retValue;
	}	
	/**
	 * Render and write output the html file
	 * @param userSession UserSession
	 * @param request HttpServltRequest
	 * @param response HttpServletResponse
	 * @throws Exception
	 */
	public void render(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		int resId = 0;
		String message = null;

		resId = Integer.parseInt(request.getParameter("resId"));
		PrintWriter out = response.getWriter();
		TemplateLoader.load();
		TemplateRenderer htmlDocument = TemplateLoader.getTemplates().get("oe_file_property").createRenderer();
		FileData objFileData = EdmsFileManager.getFileDataById(resId, userSession.getDomainId());
		message = (String) request.getAttribute("errorMsg");
		if(message == null ||(message != null && message.length() == 0)) {
			message = "";
		}
		populateFileProperty(htmlDocument,userSession,objFileData,request,message);
		htmlDocument.write(out);
		out.flush();	
	}
}
