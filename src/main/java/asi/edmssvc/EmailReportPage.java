/*
 * Renders an e-mail activity report page for the current user. render loads the "oe_email_report"
 * template, then fillModel reads the date range, sort and page parameters from the request and
 * asks DocumentMgr for one page of entries through queryReport. The template is then filled with
 * menus, labels, the chosen parameters, a numbered navigation bar and the row HTML. Each row is
 * rendered on its own from the "oe_email_report_item" template by buildRows and buildItem, with
 * alternating row classes and a client-side handler chosen from the entry's action type. Callers
 * obtain the shared object through getInstance.
 */
package asi.edmssvc;

import asi.edms.data.DocumentMgr;
import asi.edms.data.EmailReportEntry;
import asi.edms.data.EmailReportRequest;
import asi.edms.data.PagedItemList;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailReportPage 
{
	private static asi.utility.Logger logger = null;
	private static EmailReportPage instance = null;
	private static String lock = "block";

	private static int moduleCode = asi.edms.data.DocUtil.getMaxPerPage();

	/**
	 * Creates the object on the first call and sets up the shared static logger at the same time.
	 */
	public static EmailReportPage getInstance() {
        if (instance ==null) {
        	synchronized (lock) {
        		instance = new EmailReportPage();
        		instance.initLogger();
        	}
        }
        return instance;
	}

    private EmailReportPage () {
    }
    
    /**
     * A failure to get the logger is only printed, so logger stays null.
     */
    private void initLogger() {
		try {
			logger = asi.utility.Logger.getLogger();
		} catch(Exception e) { 
			e.printStackTrace();
		}
	}

    private void fillModel(TemplateRenderer page, asi.edms.data.UserSession session, HttpServletRequest request)  throws Exception {
    	String actionURL = request.getRequestURI();
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
    	Date today = new Date();
    	
		// A missing StartDate or EndDate defaults to today's date in MM/dd/yyyy form, so a bare
		// request reports on the current day only.
		String startDate = (request.getParameter("StartDate")!=null)?request.getParameter("StartDate"):formatter.format(today);
		String endDate = (request.getParameter("EndDate")!=null)?request.getParameter("EndDate"):formatter.format(today);

		int sortBy = 1;
		int sortByOrder = 0;
		// A non-numeric value in either sort parameter resets both to the defaults 1 and 0, not
		// only the bad one.
		try {
			if (request.getParameter("sortBy")!=null) sortBy = Integer.parseInt(request.getParameter("sortBy"));
			if (request.getParameter("sortByOrder")!=null) sortByOrder = Integer.parseInt(request.getParameter("sortByOrder"));
		} catch (NumberFormatException e) {
			sortBy = 1;
			sortByOrder = 0;
		}

		int currentPage = 1;
		String pageParam = request.getParameter("currentPage");
		// An empty currentPage means page 1, but a non-numeric one throws NumberFormatException,
		// which is not caught here and leaves render before anything is written.
		if (pageParam!=null && !pageParam.equals("")) {
			currentPage = Integer.parseInt(pageParam);
		}
		List list = null;
		int totalCount = 0;
		
		// Emails
		PagedItemList result = queryReport(session, startDate, endDate, sortBy, sortByOrder, currentPage);
		// With no result, list stays null and totalCount stays 0, so the page gets no rows and the
		// navigator is built for zero items.
		if (result!=null) {
			list = result.getItems();
			totalCount = result.getPageSize();
		}
		
		page.set("COMMON_PART_MENU_SCRIPT", asi.edmsapi.WebFormHelper.buildFormOptions(2, session));
		page.set("COMMON_PART_MENU_HEADER", asi.edmsapi.WebFormHelper.buildFormOptions(0, session));
		page.set("COMMON_PART_MENU_FOOTER", asi.edmsapi.WebFormHelper.buildFormOptions(1, session));
		page.set("COMMON_PART_MENU_ITEM", asi.edmsapi.HtmlPageBuilder.getInstance().getTabsHtml(4, session));

		asi.edmsapi.LabelResources.getInstance().populateLabels(page, null, session.getLocale());

		page.set("actionURL", actionURL);
		page.set("reportId", "6");
		page.set("StartDate", startDate);
		page.set("EndDate", endDate);
		page.set("sortBy", String.valueOf(sortBy));
		page.set("sortByOrder", String.valueOf(sortByOrder));
		page.set("currentPage", String.valueOf(currentPage));
		page.set("searchType", "F");
		page.set("navigationBar", PageNavigator.getInstance().buildNumberedNav(totalCount, currentPage));
		page.set("reportList", buildRows(list));
    }
    
	/**
	 * Re-parses the MM/dd/yyyy strings with the Date(String) constructor and formats them as
	 * yyyy-MM-dd, the only form java.sql.Date.valueOf accepts. The page size comes from the
	 * session's row count. If DocumentMgr has no instance, the method returns null.
	 */
	private PagedItemList queryReport(asi.edms.data.UserSession session, String startDate, String endDate, int sortBy, int sortByOrder, int currentPage) throws Exception {
		PagedItemList result = null;
		DocumentMgr dataMgr = DocumentMgr.getInstance();
		if (dataMgr!=null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String sqlDateString1 = formatter.format(new Date(startDate));
			String sqlDateString2 = formatter.format(new Date(endDate));
			EmailReportRequest criteria = null;
			criteria = new EmailReportRequest(java.sql.Date.valueOf(sqlDateString1), java.sql.Date.valueOf(sqlDateString2), sortBy, sortByOrder, session.getRowCount(), currentPage);
			result = dataMgr.getLookupCategory(session, criteria);
			criteria = null;
		}
		return result;
	}
	
	/**
	 * The first entry (index 0) gets "fbOdd" because rows count from one on the page, so three
	 * entries give fbOdd, fbEven, fbOdd. A null list gives an empty string.
	 */
	private String buildRows(List list)  throws Exception {
		StringBuffer buffer = new StringBuffer("");
		if (list!= null) {
			String className = "";
			for (int i=0; i<list.size(); i++) {
				if (i % 2==0) {
					className = "fbOdd";
				} else {
					className = "fbEven";
				}
				buffer.append(buildItem(className, (EmailReportEntry)list.get(i)));
			}
		}
		return buffer.toString();
    }

	/**
	 * fillModel must finish before write, because the renderer sends only the values already set
	 * to the response writer.
	 */
	public void render(asi.edms.data.UserSession session, HttpServletRequest request, HttpServletResponse response)  throws Exception {
		PrintWriter out = response.getWriter();
		TemplateRegistry masterTemplates = TemplateLoader.getTemplates();
		Template template = null;
		template = masterTemplates.get("oe_email_report");
		TemplateRenderer renderer = template.createRenderer();
		fillModel(renderer, session, request);
		renderer.write(out);
	}
	
	// picks the client-side handler for the row by its action type
	private String getFunctionName(EmailReportEntry item) throws Exception {
		String functionName = "showInfo";
		switch (item.getActionType()) {
		
		// Action 16 switches to the download handler only for a positive resource id. With an id
		// of 0 or less, the default showInfo is kept.
		case 16:
			if (item.getResourceId()>0) {
				functionName = "fvalidateDownload";
			}
			
			break;
			
		case 55:
			functionName = "viewMessage";
			break;

		case 88:
			functionName = "viewMessage";
			break;

		}
		
		return functionName;
	}
    

	private String buildItem(String className, EmailReportEntry item) throws Exception {
		// A null entry still uses up its index in buildRows, so the entries on either side of it
		// get the same row class.
		if (item==null) return "";

		TemplateRegistry masterTemplates = TemplateLoader.getTemplates();
		Template template =  masterTemplates.get("oe_email_report_item");

		TemplateRenderer renderer = template.createRenderer();
		
		renderer.set("className", className);
		renderer.set("sentDate", item.getSentDate());
		// The user id is lowercased for display; the login id is shown as stored.
		renderer.set("userId", item.getUserId().toLowerCase());
		renderer.set("userLoginId", item.getUserLogin());
		renderer.set("from", item.getSender());
		renderer.set("to", item.getRecipients());
		renderer.set("subject", item.getSubject());
		renderer.set("functionName", getFunctionName(item));
		renderer.set("resId", String.valueOf(item.getResourceId()));
			
		return renderer.toString();
	}

}
