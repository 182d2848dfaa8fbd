/*
 * Renders a workflow Gantt chart page. renderPage fills the "oe_workflow_ganttchart" template with
 * menus, labels and echoed request values. It then calls fillChartFields, which needs a
 * DateRangeHolder and a WorkflowInfo stored by the caller in the request attributes
 * "GanttChartObj" and "wfTask". fillChartFields builds the month and day headers and the chart
 * rows. buildChartLines picks a row builder for each record and ends with a distribution-list
 * block. The cell-level helpers it calls (labelCells, operatorRows, taskRows, userRows and the
 * rest) are inherited from HtmlTableRenderer.
 */
package asi.edmssvc;

import asi.edms.data.DateRangeHolder;
import asi.edms.data.DateUtils;
import asi.edms.data.DocumentDetails;
import asi.edms.data.FileData;
import asi.edms.data.WFTransaction;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.DocumentMgr;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GanttChartRenderer extends HtmlTableRenderer {
	
	private static GanttChartRenderer instance = null;
	private static String lock = "block";
	private Logger logger = null;
	
	private GanttChartRenderer() {
		try {
			logger = Logger.getInstance();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the renderer on first call and returns the stored instance after that.
	 */
	public static GanttChartRenderer getInstance() {
		
		if (instance == null) {
			synchronized(lock) {
				instance = new GanttChartRenderer();
			}
		}
		return instance;
	}
	
	public void renderPage(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = response.getWriter();
		
		TemplateRenderer parser = TemplateLoader.getTemplates().get("oe_workflow_ganttchart").createRenderer();
		
		parser.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userSession));
		parser.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userSession));
		parser.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userSession));
		parser.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(3, userSession));
		
		LabelResources.getInstance().populateLabels(parser, "G15.", userSession.getLocale());
		parser.set("folderResId", String.valueOf(userSession.getSecondaryParentId()));
		String taskType = request.getParameter("taskType");
		String taskId = request.getParameter("taskId");
		// taskType is echoed with its angle brackets escaped. taskId is re-read as an int, 0 when
		// not numeric, so only a number reaches the template. Either value is set to null when its
		// parameter is absent.
		parser.set("taskType", taskType == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets(taskType));
		parser.set("taskId", taskId == null ? null : String.valueOf(WebFormHelper.getIntParameterOrZero(request, "taskId")));
		
		// errorMsgScript is set only when the attribute exists, while refresh is set even when its
		// attribute is null.
		String errorMsgScript = (String) request.getAttribute("errorMsgScript");
		if(errorMsgScript != null)
			parser.set("errorMsgScript", errorMsgScript);
		
		parser.set("refresh", (String) request.getAttribute("refresh"));
		parser.set("actionURL", request.getRequestURI());
		
		fillChartFields(request, userSession, parser, (DateRangeHolder) request.getAttribute("GanttChartObj"), (WorkflowInfo) request.getAttribute("wfTask"));

		parser.write(writer);
	}
	
	private void fillChartFields(HttpServletRequest request, UserSession userSession, TemplateRenderer parser, DateRangeHolder chart, WorkflowInfo wfTask)
		throws ServletException, IOException, Exception {
		// computeDateRange runs before the start date, end date and day count are read from the
		// holder.
		chart.computeDateRange();
		Date startDate = chart.getStartDate();
		Date endDate = chart.getEndDate();
		int numDays = chart.getDayCount();

		List data = chart.getItems();
		int numRecords = data.size();
		
		// Every record is rendered, index 0 to size-1. With no records endRow is -1, the loop is
		// skipped and only the distribution list is built.
		int startRow = 0;
		int endRow = numRecords - 1;
		
		parser.set("chartYearMonth", labelCells(DateUtils.buildMonthRows(startDate, endDate)));
		
		parser.set("chartDay", dateHeaderCells(startDate, endDate));
		
		String chartLines = buildChartLines(request, userSession, startDate, endDate, numDays, data, startRow, endRow,wfTask);
		parser.set("ganttchartlines", chartLines);

		
		parser.set("taskName", wfTask.getName());
		parser.set("resId", String.valueOf(wfTask.getWorkflowId()));
		
		// The table is stretched to full width only when the range spans more than one day.
		if (DateUtils.daysBetween(startDate, endDate) > 1) {
			parser.set("tableWidth", "width=\"100%\"");
		}
		
		// Shows the template as "name ver(version)", for example "Review ver(3)".
		if (wfTask.getTemplate() != null)
			parser.set("templateName", (wfTask.getTemplate().getName()+" ver("+(wfTask.getTemplate().getVersion())+")"));
		
		String fromBrowse = request.getParameter("fromBrowse");
		
		// With fromBrowse=1, parentId is set to the revision of the file named by resId. A
		// non-numeric resId or a failed lookup is silently skipped, but fromBrowse is still set.
		if(fromBrowse != null && fromBrowse.equals("1")) {
			String fileResId = request.getParameter("resId");
			if(fileResId != null) {
				try {
					FileData f = EdmsFileManager.getFileDataById(Integer.parseInt(fileResId), userSession.getDomainId());
					if(f != null)
						parser.set("parentId", String.valueOf(f.getRevision()));
				} catch(Exception e) {
				}
			}
			parser.set("fromBrowse", "1");
		}
		
	}
	
	/**
	 * Keys are compared as strings with "1" and with the list size. With 4 records, key "1" gives
	 * a member row, key "4" gives a task row with isTask true, and others give task rows with
	 * isTask false. Rows are striped by index, even giving "fbOdd". After the loop, i equals the
	 * record count, so the distribution list is numbered count+1, here 5.
	 */
	private String buildChartLines(HttpServletRequest request, UserSession currentUser, Date startDate, Date endDate, int numDays, List ganttChartData, int startRow, int endRow, WorkflowInfo wfTask) throws Exception {

		StringBuffer lines = new StringBuffer();
		String cssClassName = null;
		StringBuffer line = null;
		DocumentDetails record = null;
		String oneStr = String.valueOf(1);
		String sizeStr = String.valueOf(ganttChartData.size());
		
		int i = startRow;
		for (; i<=endRow; i++) {
			line = new StringBuffer();
			cssClassName = (i%2 == 0)? "fbOdd" : "fbEven";
			
			record = (DocumentDetails)ganttChartData.get(i);
			// When the list has exactly one record, a key of "1" matches this first test, so that
			// record becomes a member row rather than the final task row.
			if(record.getKey().equals(oneStr))
				line.append(buildMemberRow(currentUser, record, startDate, endDate, i, cssClassName));				
			else if(record.getKey().equals(sizeStr))
				line.append(buildTaskRow(request, record, startDate, endDate, i, true, cssClassName));
			else
				line.append(buildTaskRow(request, record, startDate, endDate, i, false, cssClassName));
			
			lines.append(line.toString());
		}
		
		// the distribution list follows the chart rows
		lines.append(buildDistributionList(i+1,wfTask, startDate, endDate,
				currentUser.domainId, currentUser.getLocale()));

		return lines.toString();
	}

	/**
	 * Returns "" when the template has no approver list. Its stripe is the reverse of the chart
	 * rows: even count gives "fbEven", so count 5 gives "fbOdd". The number cell spans approvers+2
	 * rows. Status 2 or 4 is passed to userRows as active. A userRows failure is logged and the
	 * header row is still returned.
	 */
	private String buildDistributionList(int count, WorkflowInfo wfTask, Date startDate,
			Date endDate, String domain, Locale locale) {
		WorkflowDefinition defn = wfTask.getTemplate();
		StringBuffer line = new StringBuffer();
		List owners = defn.getApprovers();

        if(owners == null)
            return "";
			
		String cssClass = (count%2 == 0)? "fbEven" : "fbOdd";
		int phase = wfTask.getStatus();
		boolean isActive;
		if(phase == 2 || phase == 4)
			isActive = true;
		else
			isActive = false;
		
		int numDays = DateUtils.daysBetween(startDate, endDate);
		
		int numRowsVal = owners.size() + 2;
		
		line.append("<TR height=\"18\" class=\"").append(cssClass).append("\">");
		line.append("<td rowspan=\"").append(numRowsVal).append("\" align=\"center\"><B>").append(count).append("</B></td>");
		line.append("<td>&nbsp;<B>Distribution List</B></td>");

		line.append(distributionListCell(numDays));
		line.append("</TR>\r\n");
		
		try {
			line.append(userRows(isActive, endDate, cssClass, numDays, domain, locale, owners));
		} catch(Exception e) {
			logger.error("Fail to get Distrubution List. ",e);
		}
		
		return line.toString();
	}

	/**
	 * The owner and start date come from the first transaction. With no item list, they fall back
	 * to the session user's full name and the current time. The owner passes through sanitizeName
	 * before it is placed in the cell.
	 */
	private String buildMemberRow(UserSession currentUser, DocumentDetails record, Date startDate, Date endDate, int count, String cssClass) throws Exception {

		StringBuffer line = new StringBuffer();
		WFTransaction message = null;
		List messages = null;
		String owner = null;
		
		messages = record.getItems();
		int numRows = 0;
		Date startReviewDate = null;
		if(messages != null) {
			message = (WFTransaction)messages.get(0);
			owner = message.getActionUserId();
			startReviewDate = message.getActionDate();
			numRows = messages.size();
		}
		else {
			owner = currentUser.fullName;
			startReviewDate = new Date();
		}
		owner = DocumentMgr.getInstance().sanitizeName(owner);
		line.append("<TR height=\"18\" class=\"").append(cssClass).append("\">");
		line.append("<td align=\"center\" valign=\"middle\"><B>").append(record.getLabel()).append("</B></td>");
		line.append("<td align=\"right\" valign=\"middle\">").append(owner).append("&nbsp;</td>"); 	
		line.append(workflowStartCell(startDate, endDate, owner, startReviewDate));
		line.append("</TR>\r\n");
		
		return line.toString();
	}
	
	/**
	 * The label cell spans item count plus owner count rows, each counting 0 when its list is
	 * null; 2 items and 3 owners give rowspan 5. Operator rows and then task rows follow the label
	 * cell.
	 */
	private String buildTaskRow(HttpServletRequest request,DocumentDetails record, Date startDate, Date endDate, int count, boolean isTask, String cssClass) throws Exception {

		StringBuffer line = new StringBuffer();
		List messages = null;
		
		messages = record.getItems();
		int numRows = 0;
		if(messages != null)
			numRows = messages.size();
		List owners = record.getOwners();
		if(owners != null)
			numRows += owners.size();
		
		line.append("<TR height=\"18\" class=\"").append(cssClass).append("\">");
		line.append("<td align=\"center\" valign=\"middle\" rowspan=\"").append(numRows).append("\"><B>").append(record.getLabel()).append("</B></td>");
		line.append(operatorRows(request,owners, record.getCreatedDate(), record.getModifiedDate(), startDate, endDate, cssClass, isTask));
		line.append(taskRows(record.getCount(), record.getItems(), startDate, endDate, cssClass));
		
		return line.toString();
	}
}
