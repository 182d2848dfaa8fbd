/*
 * Builds Gantt chart data for a workflow stored in the request attribute wfTask and hands it to
 * WFGanttChartService. Each workflow step becomes one chart item with its computed date range,
 * operators and status dates. The result, the optional error script and the refresh flag go into
 * request attributes, which are the only channel between this class and the service. A missing
 * workflow, step list or create date ends the request with nothing written.
 */
package asi.edmssvc;

import asi.edms.data.DateRangeHolder;
import asi.edms.data.DocumentDetails;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.WorkflowItem;
import asi.edmsapi.WorkflowHelper;

import java.sql.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GanttChartPage
{
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static GanttChartPage instance = new GanttChartPage();

	public static GanttChartPage getInstance() throws Exception
	{

		return instance;
	}

	public void showGanttChart(UserSession userContext, HttpServletRequest request,
			HttpServletResponse response, boolean refreshGUI) throws Exception
	{
		showGanttChart(userContext, request, response, null, refreshGUI);
	}

	public void showGanttChart(UserSession userContext, HttpServletRequest request,
			HttpServletResponse response, String funcScript, boolean refreshGUI) throws Exception
	{
		DateRangeHolder dataObj = null;

		// Retrieve wfTask from current request
		WorkflowInfo wfInfo = (WorkflowInfo) request.getAttribute("wfTask");
		if (wfInfo == null)
			return;

		dataObj = buildGanttData(userContext, wfInfo);
		if (dataObj == null)
			return;

		// store as request attribute
		request.setAttribute("GanttChartObj", dataObj);
		request.setAttribute("errorMsgScript", funcScript);
		request.setAttribute("refresh", String.valueOf(refreshGUI));

		// A fresh service is initialized from the application config on every call, then it reads
		// the attributes set just above.
		WFGanttChartService servlet = new WFGanttChartService();

		servlet.init(asi.utility.AppConfig.getConfig());
		servlet.process(request, response);
	}

	private DateRangeHolder buildGanttData(UserSession userContext, WorkflowInfo wfInfo)
			throws Exception
	{
		DateRangeHolder retVal = new DateRangeHolder();

		if (wfInfo == null)
		{
			return null;
		}

		List wfAssignments = wfInfo.getSteps();
		Date createDate = wfInfo.getCreateDate();

		if ((wfAssignments == null) || (createDate == null))
		{
			return null;
		}

		// Row index matches step index: element [0] becomes the item's created date and [1] its
		// modified date.
		java.util.Date[][] assignmentDateRange = WorkflowHelper.computeDateRanges(wfAssignments,
				createDate);

		List items = new LinkedList();
		java.util.Date documentCreatedDate = null;

		for (int index = 0; index < wfAssignments.size(); index++)
		{
			WFAssignments wfAssignment = (WFAssignments) wfAssignments.get(index);

			// Retrieve work items from current work step
			DocumentDetails item = new DocumentDetails();
			// Keys are 1-based, so three steps get keys "1", "2" and "3".
			item.setKey(String.valueOf(index + 1));
			item.setLabel(wfAssignment.getName());

			// set duration date information based on model
			java.util.Date modifiedDate = null;
			WorkflowItem wfItem = null;

			documentCreatedDate = assignmentDateRange[index][0];
			modifiedDate = assignmentDateRange[index][1];

			item.setCreatedDate(documentCreatedDate);
			item.setModifiedDate(modifiedDate);

			// set assignment operator list
			item.setOwners(wfAssignment.getWfAssignmentOperator());

			// set other information
			wfItem = wfAssignment.getWfAsgnStatus();
			// Steps without a status object keep no expiry date, start date or work items.
			if (wfItem != null)
			{
				item.setExpiryDate(wfItem.getEndDate());
				item.setStartDate(wfItem.getStartDate());
			
				item.setItems(wfItem.getItems());
			}

			items.add(item);
		}

		retVal.setItems(items);
		retVal.setLabel(wfInfo.getName());

		return retVal;
	}
}
