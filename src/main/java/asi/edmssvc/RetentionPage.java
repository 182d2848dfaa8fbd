/*
 * Serves the retention-rule management page: handleRequest applies an add, edit or delete chosen
 * by the "treatment" parameter, then reloads the rules of the session's domain and renders them
 * into the "oe_retentionmanagement" template. Add and edit build a RetentionRule from form fields.
 * When users are selected, they also attach a WorkflowRecord notice from buildNotice, addressed to
 * those users and due the rule's number of days from now. Each change is persisted through
 * CategoryMgr and then recorded with WebFormHelper.saveDocumentAttribute under code 65, 66 or 67.
 * The list is shown as option elements whose columns are padded with non-breaking spaces by
 * formatRow and indent.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.sql.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.RetentionRule;
import asi.edms.data.DocumentClass;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowRecord;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edms.data.CategoryMgr;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class RetentionPage
{
	private static Logger logger = null;
	private static RetentionPage instance = null;
	private static String lock = "block";
		
	public static RetentionPage getInstance() 
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				instance = new RetentionPage();
				instance.init(); 
			}
		}
		return instance;
	}
		
	private RetentionPage()
	{
	}
		
	/**
	 * A failure to obtain the Logger is printed and swallowed, so getInstance declares no
	 * exception and logger can stay null.
	 */
	private void init()
	{
		try
		{
			logger = Logger.getInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void addRetention(UserSession userSession, 
		HttpServletRequest request) throws Exception
	{
		RetentionRule category;
		String Category_Name = null;
		int type = 0, days = 0, delFlag = 0, notFlag = 0;
		String durType = null, delExpired = null, notBefore = null, auto_Exec;
		String noteId = null;
		String[] userList;
		WorkflowRecord jobData = null; 
		
		Category_Name = request.getParameter("CgrName");
		// TypeRChk and Duration are required. Integer.parseInt throws NumberFormatException when
		// either is missing or non-numeric, which aborts the request before anything is stored.
		type =  Integer.parseInt(request.getParameter("TypeRChk"));
		days = Integer.parseInt(request.getParameter("Duration"));
		durType =  request.getParameter("DurationRChk");
		delExpired = request.getParameter("DeleteRChk");
		notBefore = request.getParameter("NotifyRChk");
		noteId = request.getParameter("folderName");
		auto_Exec = request.getParameter("Auto_Exec");
		
		// The optional notify and delete flags default to 0 when their parameters are absent.
		if (notBefore != null)
			notFlag = Integer.parseInt(notBefore);
		if (delExpired != null)
			delFlag = Integer.parseInt(delExpired);
		
		String classId = request.getParameter("classId");
		int cid = 0;
		
		// An absent or empty classId leaves the class id at 0.
		if (classId != null && classId.length() > 0)
			cid = Integer.parseInt(classId);
		
		userList = request.getParameterValues("selectedUserList");
		
		// Only the presence of Auto_Exec matters: any value, even an empty one, makes the final
		// constructor flag true.
		if (auto_Exec == null)
		{
			category = new RetentionRule(userSession.getDomainId(), 
				userSession.userId, Category_Name, type, durType, days, 
				delFlag, cid, false);
		}
		else
		{
			category =
				new RetentionRule(userSession.getDomainId(), userSession.userId, 
				Category_Name, type, durType, days, delFlag, cid, true);
		}
		
		Date execDate;
		
		// Without selected users no notice is built, and the rule gets a null target link.
		if (userList != null)
		{
			long diff = 
				RetentionRule.toDaysFromRule(category);

			// The day count computed from the rule is narrowed to int before the due date is
			// derived.
			execDate = RetentionRule.daysFromNow((int) diff);
			jobData = buildNotice(userList, execDate, notFlag);
		}
		
		category.setTargetLink(jobData);		
		category.setFolderName(noteId);
		String nid = CategoryMgr.getInstance().createCategory(category);

		// The audit entry under code 65 names the rule and the id returned by createCategory.
		WebFormHelper.saveDocumentAttribute(userSession, 0, 
			65, "Add New Retention:"+
			Category_Name+" ID:"+nid);
	} 

	/**
	 * Joins the selected user ids with semicolons, so ["a", "b", "c"] becomes "a;b;c", and an
	 * empty array leaves the list null. The notice is labelled with the id of the user whose login
	 * is "system", and cue is passed as the record's last constructor argument.
	 */
	private WorkflowRecord buildNotice(String[] request, Date due, int cue)
		throws Exception
	{
		WorkflowRecord job = null;
		String targetUserList = null;
		
		for (int i = 0; i < request.length; i++)
		{
			if (targetUserList == null)
				targetUserList = request[i];	
			else
				targetUserList = targetUserList + ";" + request[i];
		}
			
		String sysUser = EdmsUserManager.getUserIdByLogin("system");
			
		job = new WorkflowRecord(targetUserList, 
			"Rentention Notice", 
			"please reveiw the resource", 
			due, cue);
				
		job.setLabel(sysUser);
			
		return job;
	}
	
	private void editRetention(UserSession userSession, 
		HttpServletRequest request) throws Exception
	{
		RetentionRule category;
		String id, notFlag = null;
		String Category_Name;
		String default_value = null; //not used
		String category_end_date = null; //not used
		String durType = null, duration = null, delExpired = null;
		String auto_Exec = null, noteId = null;
		int type = 0, cid = 0;
		WorkflowRecord jobData = null;
		
		notFlag = request.getParameter("NotifyRChk");
		int iNotFlag = 0;
		
		if (notFlag != null)
			iNotFlag = Integer.parseInt(notFlag);
		
		id = request.getParameter("CgrID");
		Category_Name = request.getParameter("CgrName");
		default_value = request.getParameter("DefaultValue");
		category_end_date = request.getParameter("CgrEndDate");
		type =  Integer.parseInt(request.getParameter("TypeRChk"));
		durType =  request.getParameter("DurationRChk");
		duration =  request.getParameter("Duration");
		
		String noticeId = request.getParameter("noticeId");
		
		int iDuration = 0; 
		
		// Duration is required here as well, and a missing value throws NumberFormatException.
		iDuration = Integer.parseInt(duration);
		delExpired = request.getParameter("DeleteRChk");
		auto_Exec = request.getParameter("Auto_Exec");
		noteId = request.getParameter("folderName");
		
		int iDelFlag = 0;
		
		if (delExpired != null)
			iDelFlag = Integer.parseInt(delExpired);
			
		String classId = request.getParameter("classId");

		// Unlike addRetention, the class id is read only for type 1. Every other type stores 0
		// even when classId is sent.
		if (type == 1 && classId != null)
			cid = Integer.parseInt(classId);
			
		String[] userList = request.getParameterValues("selectedUserList");
		
		if (auto_Exec == null)
			category = new RetentionRule(userSession.getDomainId(), 
				userSession.userId, Category_Name, type,
				durType, iDuration, iDelFlag, cid, false);
		else
			category = new RetentionRule(userSession.getDomainId(), 
				userSession.userId, Category_Name, type,
				durType, iDuration, iDelFlag, cid, true);
		
		category.setCategoryId(id);
		category.setFolderName(noteId);
		
		if (userList != null)
		{
			long diff = 
				RetentionRule.toDaysFromRule(category);
							
			Date execDate = 
				RetentionRule.daysFromNow((int) diff);
				
			jobData =
				buildNotice(userList, execDate, iNotFlag);
			
			// The rebuilt notice carries the form's noticeId as its key.
			jobData.setKey(noticeId);
		}
		
		category.setTargetLink(jobData);	
										
		CategoryMgr.getInstance().updateCategory(category);
				
		WebFormHelper.saveDocumentAttribute(userSession, 0, 
			66, "Edit RetentionRule:"+
				Category_Name+" ID:"+id);		
	}
	
	private void deleteRetention(UserSession userSession, 
		HttpServletRequest request) throws Exception
	{
		String id = request.getParameter("Id");
		
		// A missing or empty Id makes the request a no-op with no audit entry. Otherwise the audit
		// text uses the name returned by deleteCategory.
		if (id != null && !id.equals(""))
		{
			String Category_Name = 
				CategoryMgr.getInstance().deleteCategory(userSession.getDomainId(),id);
		
			WebFormHelper.saveDocumentAttribute(userSession, 0, 
				67,"Delete RetentionRule:"+
					Category_Name+" ID:"+id);
		}	
	}
	
	private int countRetention(UserSession userSession) throws Exception
	{
		return CategoryMgr.getInstance().getCategoryNumber(userSession);
	}
	
	private String getDisabledAttribute() 
	{
		String status = null;
		
		status = "disabled=true";
		
		return status;
	}
	
	/**
	 * Resolves a document class name from the rule's limit value. A negative limit or an unknown
	 * class yields an empty string.
	 */
	private String getOwnerName(RetentionRule category) throws Exception
	{
		String ownerName = "";
		DocumentClass docClass = null;
		
		if (category.getLimit() >= 0)
		{
			docClass = WebFormHelper.getDocumentClass(category.getDomain(),
				category.getLimit());
				
			if (docClass != null)
				ownerName = docClass.getName();
		}
		
		return ownerName;
	}
	
	/**
	 * Maps 1 to "Delete" and 2 to "Review"; 0, negatives and every other value read as "Archive".
	 */
	private String getTypeName(int type) throws Exception 
	{
		String name = "Archive";
		
		if (type == 1)
			name = "Delete";
		else if (type == 2)
			name = "Review";
		
		return name;
	}	
	
	/**
	 * Builds one option per non-null rule, with the value set to the escaped category id. A null
	 * list gives an empty string.
	 */
	private String buildCategoryOptions(List data, Locale locale) 
		throws Exception
	{
		String html = "";	
		RetentionRule category;
		String optionTitle = null, optionRetention = null;
		String optionType = null, optionOwner = null;
		
		if (data != null)
		{
			for (int i = 0; i < data.size(); i++)
			{
				category = (RetentionRule)data.get(i);
				
				if (category != null)
				{
					// Titles are cut to 24 characters by truncateWithEllipsis before they are
					// padded.
					optionTitle = 
						asi.edmsapi.WebFormHelper.
							truncateWithEllipsis(category.getTitle(), 24);
						
					optionRetention = asi.edmsapi.WebFormHelper.
						describePeriod(category.getPeriodType(), 
							category.getPeriodCount());	
							
					// The type column comes from the rule's sequence value, mapped through
					// getTypeName.
					optionType = getTypeName(category.getSequence());
					optionOwner = getOwnerName(category);
					String option = formatRow(optionTitle, optionRetention, 
						optionType, optionOwner);
					
					html = html + "<option value=\""+
						escapeHtml(category.getCategoryId())+
						"\">"+
						option;
					
				}
			}
		}
		
		return html;
	}
	
	/**
	 * Returns number copies of &nbsp;. Zero or a negative number gives an empty string, so text
	 * longer than its column simply gets no padding.
	 */
	private String indent(int number)
	{
		String text = "";
		
		if (number > 0)
		{
			for (int i = 0; i < number; i++)
			{
				text = text + "&nbsp;";
			}
		}
		
		return text;
	}
	
	// pads each column with &nbsp; to a fixed width
	private String formatRow(String optionText, String optionCategory, 
		String optionRetention, String optionOwner)
	{
		String text = "";
		
		if (optionText != null)
		{
			// Padding is measured on the unescaped text, so a 10-character title gets 13 spaces.
			// Each entity renders as one character, which keeps the columns aligned after
			// escaping. The second argument is padded to 20 and the third to 21, and a null first
			// argument returns an empty row.
			text = text + escapeHtml(optionText) + 
				indent(23 - optionText.length()) + 
				escapeHtml(optionCategory) +
				indent(20 - optionCategory.length()) + 
				escapeHtml(optionRetention) +
				indent(21 - optionRetention.length()) + 
				escapeHtml(optionOwner); 
		}
		
		return text;
	}
	
	/**
	 * Replaces the five HTML-significant characters with entities, and a null value passes through
	 * as null.
	 */
	private String escapeHtml(String value)
	{
		if (value == null)
			return null;
		
		StringBuilder sb = new StringBuilder(value.length());
		
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		
		return sb.toString();
	}
	
	@SuppressWarnings("unchecked")
	private void populateTemplate(TemplateRenderer templateRenderer, 
			UserSession userSession, String actionURL, List data) 
			throws Exception 
	{
		templateRenderer.set("COMMON_PART_MENU_SCRIPT",
			WebFormHelper.buildFormOptions(2,
				userSession));

		templateRenderer.set("COMMON_PART_MENU_HEADER",
			WebFormHelper.buildFormOptions(0,
				userSession));

		templateRenderer.set("COMMON_PART_MENU_FOOTER",
			WebFormHelper.buildFormOptions(1,
				userSession));

		templateRenderer.set("COMMON_PART_MENU_ITEM",
			HtmlPageBuilder.getInstance().getTabsHtml(
			4, userSession));
				
		// Labels are filled twice, first with the "G66." prefix and then with a null prefix.
		LabelResources.getInstance().populateLabels(templateRenderer,
			"G66.", userSession.getLocale());

		LabelResources.getInstance().populateLabels(templateRenderer,
			null, userSession.getLocale());
			
		templateRenderer.set("actionURL", actionURL);
		templateRenderer.set("sessionId", userSession.getSessionId());

		templateRenderer.set("CurrentNumber", 
			String.valueOf(countRetention(userSession)));
		
		templateRenderer.set("CategoryList", buildCategoryOptions(data, 
			userSession.getLocale()));
		// The Status slot always receives "disabled=true".
		templateRenderer.set("Status", getDisabledAttribute());
		
	}
	
	@SuppressWarnings("unchecked")
	public void handleRequest(UserSession userSession, HttpServletRequest request, 
		HttpServletResponse response) throws Exception 
	{
		String treatment = request.getParameter("treatment");
		PrintWriter out = response.getWriter();
		
		TemplateRegistry tmplReg = TemplateLoader.getTemplates();
		TemplateRenderer tmplRenderer = null;
		
		tmplRenderer = tmplReg.get("oe_retentionmanagement").createRenderer();
		
		// Any other treatment, or none, only lists the rules.
		if (treatment != null && treatment.equals("add"))
		{
			addRetention(userSession, request);
		}
		else if (treatment != null && treatment.equals("edit"))
		{
			editRetention(userSession, request);
		}
		else if (treatment != null && treatment.equals("delete"))
		{
			deleteRetention(userSession, request);
		}
		
		// The list is loaded after the change, so the rendered page already reflects it.
		List data = CategoryMgr.getInstance().getCategoryList(userSession.getDomainId());
		
		populateTemplate(tmplRenderer, userSession, request.getRequestURI(), 
			data);
		
		tmplRenderer.write(out);
	}		
}
