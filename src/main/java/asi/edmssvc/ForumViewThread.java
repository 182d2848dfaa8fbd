package asi.edmssvc;

import asi.edms.data.ActivityRecord;
import asi.edms.data.DataFacade;
import asi.edms.data.DocumentMgr;
import asi.edms.data.ForumConversationPagingRequest;
import asi.edms.data.SearchCriteria;
import asi.edms.data.UserSession;
import asi.htmltemplate.ServletPageBase;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import asi.utility.ValueUtil;

/**
 * Services to display the discussions of forum.
 */
public class ForumViewThread extends ServletPageBase
{
    // UserSession class.
    private UserSession sessionContext;
    // Data control manager.
    private DataFacade forumManager;

    private DocumentMgr dataMgr;

    // Logger class.
    private Logger errorLog = null;

    // Formatting and total count variables for Paging.
    private String str = null;
    /**
     * Set in renderThread before renderMessages. It decides whether the "P" mark is a clickable
     * forumActive link.
     */
    private boolean forumActive = false;
    private int totalCount = 0;
    private int maxPerPage = 10;
    private int currentPage = 1;
    /**
     * This is the page size sent with each paging request. It is 10 on every path shown.
     */
    private int pageSize = 10;

    public void init(UserSession userSession, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        this.sessionContext = userSession;
        this.request = req;
        this.response = resp;
        this.forumManager = DataFacade.getInstance();
        this.dataMgr = asi.edms.data.DocumentMgr.getInstance();
        try {
            this.errorLog = Logger.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Needs errorLog assigned above, since loadSettings logs through it.
        loadSettings();
    }

    // Loads the maxEntriesPerPage from configuration to limits for forum page
    // display.
    private void loadSettings() throws Exception {
        // A missing key keeps the current value. A non-numeric value resets both limits to 10 and
        // is logged.
        AppConfig prop = AppConfig.getInstance();
        try {
            String maxPerPageStr = prop.getProperty("Doc.Forum.Nav.MaxPerPage");
            if (maxPerPageStr != null) {
                this.maxPerPage = Integer.parseInt(maxPerPageStr);
            }
        } catch (java.lang.NumberFormatException nfe) {
            this.maxPerPage = 10;
            this.pageSize = 10;
            this.errorLog.logError("AltimateForumViewThread:NumberFormatException:", nfe);
        }

    }

    /**
     * Assembles the HTML for display of the messages, formats using buffer.
     * 
     * @param pageActivityList
     *            - Object that holds the messages.
     * @return string - for the HTML message formatting.
     */
    private String renderMessages(LinkedList pageActivityList) throws Exception {
        // One table per record, with the class alternating formArea/formArea2 by index. A null
        // record drops everything built so far and returns "&nbsp;".
        StringBuffer buffer = new StringBuffer();
        // Variables for the formatting of the per conversation messages.
        String messageFrom = null;
        String folder = null;
        String name = null;
        String signedBy = null;
        String createdBy = null;
        String htmlClass = null;
        int newMessage = 0;
        String subject = null;
        // List of the activities from paging list.
        if (pageActivityList.size() > 0) {
            for (int index = 0; index < pageActivityList.size(); ++index) {
                // Convert list object to record type.
                ActivityRecord record = (ActivityRecord) pageActivityList.get(index);

                // Render forum messages
                if (record != null) {
                    /*
                     * The table below contains the formatting information for
                     * discussions child of a parent.
                     */
                    int recordId = record.getRecordId();
                    // Record getters are used as displayed: prefix is the sender, timestamp is the
                    // right-hand date, createdBy is the subject line and modifiedBy is the body.
                    folder = record.getDescription();
                    messageFrom = ValueUtil.escapeHtml(record.getPrefix());
                    subject = formatDate(record.getTimestamp());
                    signedBy = record.getCreatedBy();

                    if (signedBy != null) {
                        // Truncation counts raw characters before escaping. A 30-character subject
                        // becomes its first 21 characters plus "...", 24 in all.
                        if (signedBy.length() > 21) {
                            signedBy = signedBy.substring(0, 21);
                            signedBy = signedBy + "...";
                        }
                    }

                    // Escaping runs first so the inserted <br> tags are not escaped.
                    String body = toHtmlBreaks(ValueUtil.escapeHtml(record.getModifiedBy()));
                    String activeMark = "";
                    if (record.isActive()) {
                        if (forumActive) {
                            activeMark = "&nbsp;&nbsp;<a href=\"javascript:forumActive('" + recordId + "');\"><font color=#FF0000>P</font></a>";
                        } else {
                            activeMark = "&nbsp;&nbsp;<font color=#FF0000>P</font>";
                        }
                    }

                    htmlClass = (index % 2 == 0) ? "formArea" : "formArea2";
                    // A subject starting with "Chat" shows as "[Chat]". A null subject shows only
                    // "Subject: ".
                    signedBy = signedBy == null ? "Subject: " : signedBy.startsWith("Chat") ? "[Chat]" : "Subject: " + ValueUtil.escapeHtml(signedBy);

                    buffer.append("\n<TABLE class=" + htmlClass + " cellSpacing=0 cellPadding=2 width=\"100%\" border=0><TBODY>\n ");
                    buffer.append("\t<TR><TD class=main>\n ");
                    buffer.append("\t\t<TABLE cellSpacing=0 cellPadding=2 border=0><TBODY>\n ");
                    buffer.append("\t\t\t<tr>\n ");
                    buffer.append("\t\t\t\t<td width=\"90\" rowspan=\"3\" class=messageFrom><strong>" + messageFrom + "</strong></td>\n ");
                    buffer.append("\t\t\t\t<td width=\"330\" class=messageTitle><strong>" + signedBy + "</strong></td>\n ");
                    buffer.append("\t\t\t\t<td width=\"170\" class=messageTitle align=\"right\">" + subject + activeMark + "</td>\n ");
                    buffer.append("\t\t\t</tr>\n ");
                    buffer.append("\t\t\t<tr>\n ");
                    buffer.append("\t\t\t\t<td width=\"500\" colspan=\"2\">" + body + "</td>\n ");
                    buffer.append("\t\t\t</tr>\n ");
                    buffer.append("\t\t</TBODY></TABLE>\n ");
                    buffer.append("\t</TD></TR>\n ");
                    buffer.append("</TBODY></TABLE>\n ");
                } else {
                    return "&nbsp;";
                }
            }
        } else {
            buffer.append("\n<TABLE class=" + htmlClass + " cellSpacing=0 cellPadding=2 width=\"100%\" border=0><TBODY>\n ");
            buffer.append("\t<TR><TD class=main>There is no post for this forum, please click \"New Message\" button to start a conversation. ");
            buffer.append("\t</TD></TR>\n ");
            buffer.append("</TBODY></TABLE>\n ");
        }

        return buffer.toString();
    }

    /**
     * Date formatting into simple date format.
     * 
     * @param paramTimeStamp
     *            - Time value.
     * @return string value.
     */
    private String formatDate(Timestamp paramTimeStamp) {
        // hh is the 12-hour field and no AM/PM marker is printed, so 01:05 and 13:05 render the
        // same.
        String formatString = "yyyy-MM-dd hh:mm:ss";
        String formattedDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);

        formattedDate = sdf.format(paramTimeStamp);

        return formattedDate;
    }

    /**
     * Replaces the new line with html break.
     * 
     * @param prtStr
     *            - String value.
     * @return string value.
     */
    private String toHtmlBreaks(String prtStr) {
        String retStr = "";
        if (prtStr != null) {
            // Only CRLF pairs become <br>; a lone \n or \r is left as is.
            retStr = prtStr.replaceAll("\r\n", "<br>");
        }
        return retStr;
    }


    /**
     * Main function to render messages.
     */
    public void renderThread() throws Exception {
        // Get PrintWriter from servlet response
        PrintWriter printer = this.response.getWriter();
        // Populate the template var
        TemplateRenderer template = TemplateLoader.getTemplates().get("View_Thread_Sub").createRenderer();

        try {
            // Variable to get id from relative path.
            int docId = 0;
            // Get the relative path(null or empty if null)
            String relativePath = this.request.getParameter("RELATIVEPATH");
            // Without RELATIVEPATH nothing is written to the response.
            if (relativePath == null || relativePath.equals("")) {
                return;
            }

            // Parses the current page.
            try {
                // A non-numeric currentPage falls back to 1. A missing one keeps the field's
                // current value.
                if (request.getParameter("currentPage") != null) {
                    currentPage = Integer.parseInt(request.getParameter("currentPage"));
                }
            } catch (NumberFormatException ex) {
                currentPage = 1;
            }
            // Convert relative path to integer.
            docId = Integer.parseInt(relativePath);
            // Paging request for display.
            ForumConversationPagingRequest pageRequest = new ForumConversationPagingRequest(docId, pageSize, currentPage);
            // Search criteria for the documents.
            SearchCriteria fileSearchCriteria = this.forumManager.loadFileForTask(sessionContext, pageRequest);
            // Getting total no of entries.
            if (fileSearchCriteria != null) {
                totalCount = fileSearchCriteria.getPageNo();
            }
            // Link list for storing messages.
            LinkedList pageActivityList = null;
            // Getting the messages.
            pageActivityList = fileSearchCriteria.getItems();
            // Check if the forum is active.
            forumActive = forumManager.checkAccess(sessionContext, fileSearchCriteria.getKey().getFileResourceId());
            // Template convert.
            template.set("conversationList", renderMessages(pageActivityList));
            // To write the HTML to the printer.
            template.write(printer);
            // Flush to PrintWriter
            printer.flush();
        } catch (Exception ex) {
            System.out.println("Error Message");
            ex.printStackTrace();
            // Every failure in rendering is rethrown as ServletException after printing the trace.
            throw new ServletException(ex);
        }
    }
}
