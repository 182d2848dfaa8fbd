/*
 * Builds HTML table fragments for a day-by-day timeline in which each column stands for one day
 * between a start and an end date. The protected methods produce whole cells or rows for workflow
 * starts, distribution lists, tasks, users, operators, labels and the date header. They share a
 * private chain: rangeCellsWithTitle places a date range inside a parent range by adding filler
 * cells before and after it, and cell turns any range into a single td whose colspan is the number
 * of days it covers. Every piece of text that comes from data passes through escapeHtml before it
 * is written into markup or attributes.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.OperatorRef;
import asi.edms.data.DocumentMgr;
import asi.edms.data.NamedIndex;
import asi.edms.data.Operator;
import asi.edms.data.WFTransaction;
import asi.edmsapi.EdmsUserManager;
import asi.utility.RoleDataAccess;
import asi.utility.Logger;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public
class HtmlTableRenderer
{
static protected int defaultColumnSpan = 1;

	/**
	 * Entity-escapes the five HTML-special characters; null stays null, so callers that append the
	 * result write the text "null" for a missing value.
	 */
	private static
	String escapeHtml(String s)
	{
		if (s == null)
			return null;

		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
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

	/**
	 * A single cell with two icons whose alt text names the starter and the start time, the two
	 * separated by a CR LF pair.
	 */
	protected
	String workflowStartCell(
		Date StartDate,
		Date EndDate,
		String WorkflowStarter,
		Date WorkflowStartTime)
	{
		StringBuffer html = new StringBuffer();

		// The cell spans one column per day of the workflow; with one day or fewer no colspan is
		// written.
		int daysBetween = asi.edms.data.DateUtils.daysBetween(StartDate, EndDate);

		String colSpan = "";
		if (daysBetween > 1)
			colSpan = "colspan=" + daysBetween;

		html.append("<td ")
		.append(colSpan)
		.append("><img src=\"../images/user.gif\" border=\"0\" alt='Workflow started by ")
		.append(escapeHtml(WorkflowStarter))
		.append("\r\n@")
		.append(WorkflowStartTime)
		.append("' align='absmiddle'><img src=\"../images/workflow_start.gif\" border=\"0\" alt='Workflow started by ")
		.append(escapeHtml(WorkflowStarter))
		.append("\r\n@")
		.append(WorkflowStartTime)
		.append("' align='absmiddle'></td>");

		return html.toString();
	}

	/**
	 * A right-aligned inbox icon cell that spans columnSpan columns when that value is above 1.
	 */
	protected
	String distributionListCell(int columnSpan)
	{
		StringBuffer html = new StringBuffer();

		String colSpan = "";
		if (columnSpan > 1)
			colSpan = "colspan=" + columnSpan;

		html.append("<td ")
		.append(colSpan)
		.append(" align=\"right\">")
		.append("<img src=\"../images/msg_folder_inbox.gif\" border=\"0\" title='Send to Distribution List' ")
		.append(" align='absmiddle'></td>");

		return html.toString();
	}

	/**
	 * Cells for one task range inside the parent range; only the last task gets the stop icon, and
	 * the others get blank content.
	 */
	protected
	String taskStopCells(Date start, Date end, Date parentStart, Date parentEnd, boolean isLast)
	{
			String stopImg = null;
			if (isLast)
			{
				stopImg = "<img src=\"../images/workflow_stop.gif\" border=\"0\" alt=\"Task Stops\" align=\"right\">";
			}

			return rangeCells(start, end,
						parentStart, parentEnd, 1,
						stopImg, "right");
	}


	private
	String rangeCells(Date start, Date end, Date parentStart, Date parentEnd, int span, String content, String align)
	{
		return rangeCellsWithTitle(start, end, parentStart, parentEnd, span,
			content, align, null);
	}

	/**
	 * Emits up to three cells. The first is a filler from parentStart to start, omitted when both
	 * fall on the same day. The second is the coloured range from start to end, which carries the
	 * title. The third is a filler from end to parentEnd, omitted in the same way. If start or end
	 * is null, one blank cell covers the whole parent range instead.
	 */
	private
	String rangeCellsWithTitle(Date start, Date end, Date parentStart, Date parentEnd, int span, String content, String align, String title)
	{
			StringBuffer html = new StringBuffer();

			if (start != null && end != null)
			{
				// The filler uses offset 1 so that it does not count the day on which the range
				// itself begins.
				if (! asi.edms.data.DateUtils.isSameDay(start, parentStart)) // if same day, ignore html part
				{
					html.append(spanCellsWithOffset(parentStart, start, 0, null, align, 1));
				}

				html.append(spanCellsWithTitle(start, end, span, content, align, title));

				if (! asi.edms.data.DateUtils.isSameDay(end, parentEnd)) // if same day, ignore html part
				{
					html.append(spanCellsWithOffset(end, parentEnd, 0, null, align, 1));
				}
			}
			else
			{
				// spanType 0 gives a cell with no background colour.
				html.append(spanCells(parentStart, parentEnd, 0, null, align));
			}

			return html.toString();
	}

	private
	String spanCells(Date start, Date end, int span, String content, String align)
	{
			return spanCellsWithOffset(start, end, span, content, align, 0);
	}

	private
	String spanCellsWithOffset(Date start, Date end, int span, String content, String align, int offset)
	{
			return cell(start, end, span, content, align, null, offset);
	}

	private
	String spanCellsWithTitle(Date start, Date end, int span, String content, String align, String title)
	{
			return cell(start, end, span, content, align, title, 0);
	}

	/**
	 * Writes a single td. Its colspan is the day count minus offset, spanType 1 to 3 picks a
	 * background colour and any other value picks none, null content becomes a blank image, and a
	 * non-empty title is escaped into a title attribute.
	 */
	private
	String cell(Date start, Date end, int spanType, String content, String align, String title, int offset)
	{
			int daysBetween = -1;
			StringBuffer html = new StringBuffer();
		
			// Example: 4 days between start and end with offset 1 gives 3, which is written as
			// colspan=3.
			daysBetween = asi.edms.data.DateUtils.daysBetween(start, end) - offset;

			String span = "";

			// A range that starts and ends on the same day still takes one column; a negative
			// result gets no colspan at all.
			if (daysBetween == 0)
				daysBetween = 1;

			if (content == null)
			{
				content = "<img src=\"../images/blank.gif\" border=\"0\">";
			}

			String bgColor = "";

			switch (spanType)
			{
				case 1:
					bgColor = "bgcolor=\"#66CCFF\"";
					break;
				case 2:
					bgColor = "bgcolor=\"#00FFCC\"";
					break;
				case 3:
					bgColor = "bgcolor=\"#FFCCCC\"";
					break;
				default:
					bgColor = "";
			}

			String titleHtml = "";

			if (title != null && ! title.equals(""))
			{
				titleHtml = new StringBuffer()
				.append("title=\"")
				.append(escapeHtml(title))
				.append("\"").toString();
			}

			if (daysBetween > 1)
				span = "colspan=" + daysBetween;

			html.append(new StringBuffer()
			.append("<td height=\"18\" ")
			.append(span)
			.append(" ")
			.append(bgColor)
			.append(" ")
			.append(titleHtml)
			.append(" align=\"")
			.append(align)
			.append("\">")
			.toString());

			html.append(content);

			html.append("</td>");

			return html.toString();
	}

	/**
	 * Writes one row per WFTransaction, named by its transaction code. The action date is both start and end, so each task fills a single day's
	 * column.
	 */
	protected
	String taskRows(int spanType, List tasks, Date startDate, Date endDate, String estilo) throws Exception
	{
		// Rows use the CSS class passed in as estilo, and each title reads as the attachment
		// title, the lower-cased transaction type and the action date.
		StringBuffer html = new StringBuffer();
		DocumentMgr dMgr = null;
		Date sentDate = null;
 
		if (tasks != null)
		{
			dMgr = DocumentMgr.getInstance();
			int status = -1;
			String statusLabel = null;
			int pageType = -1;
			int pageSpan = -1;
			String taskName = null;
			String taskObj = null;

			for (int i=0; i<tasks.size(); i++)
			{
				WFTransaction trx = (WFTransaction) tasks.get(i);

				pageType = trx.getActionType();

				// The span value is really a colour choice: action types 2, 3 and 4 map to colour
				// 2 and all other types to colour 3 (see columnSpan).
				pageSpan = columnSpan(pageType);

				sentDate = trx.getActionDate();

				statusLabel = statusLabel(spanType, status);

				taskName = dMgr.getTitle(trx.getAttachmentId());

				// The action type is used as an index into TRANSACTION_TYPES, so a value outside
				// that array throws.
				String pageName = CommonConstants.TRANSACTION_TYPES[pageType];

				taskObj = new StringBuffer()
					.append(taskName)
					.append(" ")
					.append(pageName.toLowerCase())
					.append(" @")
					.append(sentDate.toString())
					.toString();

				html.append("<TR height=\"18\" class=\"")
					.append(estilo)
					.append("\"><td align=\"right\">")
					.append(escapeHtml(taskName))
					.append("&nbsp;</td>");

				html.append
				(
					rangeCellsWithTitle(sentDate, sentDate, startDate, endDate,
						pageSpan, statusLabel, "center", taskObj)
				);

				html.append("</TR>\r\n");
			}
		}

		return html.toString();
	}

	/**
	 * Writes one row per OperatorRef, labelled by a person's full name for type "P" or a role name
	 * within folderID for type "G", followed by a cell of spanType columns holding the seen date
	 * when flag_visto is set.
	 */
	protected
	String userRows(boolean flag_visto, Date dateVisto, String estilo, int spanType, String folderID, Locale locale, List rend) throws Exception
	{
		StringBuffer html = new StringBuffer();
		String userName = "";

		for (int i = 0; i<rend.size(); i++)
		{
			OperatorRef usersInfo = (OperatorRef) rend.get(i);
			String usr_type = usersInfo.getResourceType();
			String usr_value = usersInfo.getResourceId();

			// Get user name or Role name from userID or Role id
			if (usr_type.equals("P"))
			{
				// A failed name lookup is logged and the loop goes on to the remaining entries.
				try
				{
					userName = EdmsUserManager.getUserFullName(usr_value);
				}
				catch (Exception e)
				{
					Logger lgr = Logger.getInstance();
					String errMsg = "Fail to get user full name for userId = " + usr_value;
					lgr.error(errMsg, e);
				}
			}
			else if (usr_type.equals("G"))
			{
				try
				{
					userName = RoleDataAccess.getInstance().getRole(folderID, usr_value).getName();
				}
				catch (Exception e)
				{
					Logger lgr = Logger.getInstance();
					String errMsg = "Fail to get Role name for role id = " + usr_value;
					lgr.error(errMsg, e);
				}
			}

			html.append("<TR height=\"18\" class=\"")
			.append(estilo)
			.append("\"><td align=\"right\">")
			.append(escapeHtml(userName))
			.append("&nbsp;</td>");


			// spanType is used directly as the column count here; a value of 1 or less writes no
			// colspan.
			String colSpan = "";
			if (spanType > 1)
				colSpan = "colspan=" + spanType;

			html.append("<td ").append(colSpan).append(">");
			html.append("&nbsp;");

			// dateVisto is formatted in the MEDIUM date style of the given locale.
			if (flag_visto)
			{
				html.append(DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(dateVisto));
			}
		}

		return html.toString();
	}

	/**
	 * Writes one row per Operator, each with a name cell followed by the task-stop cells for the
	 * shared date range.
	 */
	protected
	String operatorRows(HttpServletRequest req, List opers, Date startDate, Date endDate, Date parentStart, Date parentEnd, String estilo, boolean isLast) throws Exception
	{
		StringBuffer html = new StringBuffer();

		String strUrl =
			new StringBuffer()
			.append(req.getRequestURI())
			.append("?QUERY=")
			.append("FILEADM_PROFILE_DETAIL")
			.append("&PerId=").toString();

		// A null list gives an empty string; the profile link base is built first, but it is only
		// used inside the loop.
		if (opers == null)
			return html.toString();

		String operatorName = null;
		String operatorFullName = null;
		String operatorType = null;
		String taskObj = null;

		for (int i=0; i<opers.size(); i++)
		{
			Operator oper = (Operator) opers.get(i);

			operatorName = oper.getOperatorID();

			operatorFullName = oper.getOperatorFullName();
			operatorType = oper.getOperatorType();

			taskObj =
				new StringBuffer()
				.append(strUrl)
				.append(operatorName).toString();

			// The first operator writes no opening TR, so its cells continue a row the caller has
			// already opened; every operator still closes its row with /TR.
			if (i > 0)
				html.append("<TR height=\"18\" class=\"")
				.append(estilo)
				.append("\">");

			html.append("<td align=\"right\">");

		// Only operators of type "P" get a link to their profile detail, which opens in the
		// perDetial window; all other types show the name as plain text.
		if("P".equals(operatorType))
		{
			html.append(
				new StringBuffer()
				.append("<a href=\"")
				.append(escapeHtml(taskObj))
				.append("\" target=perDetial>")
				.toString()
				);

			html.append(escapeHtml(operatorFullName));
			html.append("</a>");
		}
		else
		{
			html.append(escapeHtml(operatorFullName));
		}

		html.append("&nbsp;</td>");

		// isLast applies to every operator in this call, so when it is true each row receives the
		// stop icon.
		html.append
		(
			taskStopCells(startDate, endDate, parentStart, parentEnd, isLast)
		);

		html.append("</TR>\r\n");
	}

	return html.toString();
}
/**
 * Maps a status code to a label that depends on the page type: 1 is pending, 3 is reviewed for
 * type 1 or approved for type 2, and 5 is rejected for type 2 only. Any other combination gives
 * null, which the cell then shows as a blank image.
 */
private
	String statusLabel(int pageType, int status)
	{
			String status_lbl = null;

			switch (status)
			{
				case 1:
				status_lbl = "Pendding";
				break;
				case 3:
				if (pageType == 1)
				{
					status_lbl = "Reviewed";
				}
				else if (pageType == 2)
				{
					status_lbl = "Approved";
				}
				break;
				case 5:
				if (pageType == 2)
				{
					status_lbl = "Rejected";
				}
				break;
			}

			return status_lbl;
	}
	/**
	 * Writes one centred cell per NamedIndex, using the index as the number of columns the label
	 * spans.
	 */
	protected
	String labelCells(List labels)
	{
			StringBuffer html = new StringBuffer();
			NamedIndex namedIndex = null;
			String span = "";
			int index = 0;
			String name = null;

			for (int i=0; i<labels.size(); i++)
			{
				span = "";
				namedIndex = (NamedIndex) labels.get(i);

				name = namedIndex.getName();
				index = namedIndex.getIndex();

				// An index of 1 or less writes no colspan, so the label takes one column.
				if (index > 1)
					span = " colspan="+ index;

				html.append(new StringBuffer()
					.append("<td")
					.append(span)
					.append(" align=\"center\">")
					.append(escapeHtml(name))
					.append("</td>")
					.toString());
			}

			return html.toString();
	}
   /**
	* Builds the HTML for the Date header
	*/
	protected
	String dateHeaderCells(Date from, Date to)
	{
			int colspan = 0;
			StringBuffer html = new StringBuffer();

			Calendar start = Calendar.getInstance();
			start.setTime(from);

			Calendar end = Calendar.getInstance();
			end.setTime(to);
			String value = "";
			// With fewer than one day between the dates, the header still shows a single column.
			int nb = asi.edms.data.DateUtils.daysBetween(from, to);
			if (nb < 1)
			{
				nb = 1;
				colspan = 1;
			}
			// The columns share 90 percent of the width through integer division; for example 7
			// days gives 12 percent each, 84 percent in total.
			int percWidth = 90 / nb;

			for (int i=0; i<nb; i++)
			{
				// A single day gets a fixed width of 100 and ends the loop; with several days the
				// calendar moves forward one day per column.
				if (nb == 1)
				{
					value = asi.edms.data.DateUtils.dayLabel(start);
					html.append("<td align=\"center\" width=\"100\">")
						.append(value).append("</td>");
					break;
				}
				else
				{
					value = asi.edms.data.DateUtils.dayLabel(start);
					html.append("<td align=\"center\" width=\"")
						.append(percWidth)
						.append("%\">")
						.append(value)
						.append("</td>");
					start.add(Calendar.DATE, 1);
				}
			}

			return html.toString();
	}
	/**
	 * Returns 2 for transaction types 2, 3 and 4 and 3 for all others; taskRows passes the result
	 * on to cell as the colour selector.
	 */
	private
	int columnSpan(int tipoP)
	{
				int pageSpan = 3;
				if (tipoP == 2 ||
					tipoP == 4 ||
					tipoP == 3)
				{
					pageSpan = 2;
				}

			return pageSpan;
	}

}
