/*
 * Serves three print pages: a print options form, a file's print history and the confirmation
 * after a print request. Each public method reads `resId` from the request, checks permissions or
 * records the job through the helper classes, fills a named template with `G77.` locale labels and
 * values, and writes it to the response. One shared instance is created lazily under a lock.
 * Private helpers turn printer and print-job lists into HTML option and table-row strings for the
 * templates.
 */
package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.RecordKey;
import asi.edms.data.ResourceSummary;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.PrintHelper;
import asi.edmsapi.ServiceThread;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.sql.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintHandler {
    /**
     * Shared instance, created on first `getInstance` call and only read or written inside the
     * lock.
     */
    private static PrintHandler _instance = null;
    private Logger logger = null;
    /**
     * Monitor for `getInstance`, so concurrent first callers still produce a single instance.
     */
    private static String lock="BLOCK";

    /**
     * If fetching the logger fails, the stack trace is printed and construction continues with
     * `logger` left null.
     */
    private PrintHandler() {
        try { 
            logger = Logger.getInstance();
        }catch(Exception exp) {
            exp.printStackTrace();
        }
    }

    public static PrintHandler getInstance()
    throws Exception
    {
        // Creation and `init` both run while holding the lock, and every read of `_instance` is
        // inside it too, so no caller can get an instance whose `init` has not finished.
        synchronized(lock){
        if (_instance == null)
        {
            _instance = new PrintHandler();
            _instance.init();
        }
        }

        return _instance;
    }

    private void init()
    throws Exception
    {
    }

    /**
     * Renders either the printer choice form or a warning page. Print permission ("PR") is checked
     * on the parent that `getAccessibleParentId` returns for the resource, not on the resource
     * itself.
     */
    public void showPrintProperties(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try { 
            int resourceId = WebFormHelper.getIntParameterOrZero(request, "resId");
            int groupId = EdmsFileManager.getAccessibleParentId(userSession, resourceId);

            String domainId = userSession.getDomainId();
            String individualId = userSession.getUserId();
            String template = "oe_print_properties";
            String errorLabelCode = "";
            boolean error = false;

            // If user has print permissions thru the group, make sure that the file is printable.
            // If not, set up for appropriate error message.
            if (EdmsSecurityManager.getInstance().canAccess(groupId, individualId, domainId, "PR")) {
            	// Printability is decided from the resource's active file name, and only after the
            	// permission check passes.
            	if (!PrintHelper.isPrintable(EdmsFileManager.getActiveResourceName(domainId, resourceId))) {
	                // Can't print this filetype
	                error = true;
	                errorLabelCode = "UnsupportedFormat";
                }
            }
            else {
                // User does not have print permissions
                error = true;
                errorLabelCode = "Unauthorized";
            }

            // Check to see if there is an error
            if (error)
                template = "oe_print_warning";
            
            PrintWriter out = response.getWriter();
            TemplateRenderer renderer = TemplateLoader.getTemplates().get(template).createRenderer();
            // Labels with the `G77.` prefix are loaded in the session locale before the
            // page-specific values are set.
            LabelResources.getInstance().populateLabels(renderer, "G77.", userSession.getLocale());
            // The warning page needs only the label code. The form gets its own request URI as the
            // action, so it posts back to the same handler, plus the resource id and the printer
            // options.
            if (error)
                renderer.set("warning", errorLabelCode);
            else
            {
                renderer.set("actionURL", request.getRequestURI());
                renderer.set("resId", String.valueOf(resourceId));
                renderer.set("printerList", getPrinterOptions());
            }
            
            renderer.write(out);
            out.flush();
       }
        catch (Exception e) {
            // Any failure is printed and rethrown wrapped in a `ServletException`.
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    /**
     * Shows how often a file was printed and by whom. Unlike the print form, this needs read
     * access ("R") on the resource itself, and exceptions propagate unwrapped.
     */
    public void showPrintLog(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
        int resourceId = WebFormHelper.getIntParameterOrZero(request, "resId");
        int pageIndex = WebFormHelper.getIntParameterOrZero(request, "pageIndex");
        
        String domainId = userSession.getDomainId();
        String individualId = userSession.getUserId();
        if (!EdmsSecurityManager.getInstance().canAccess(resourceId, individualId, domainId, "R")) {
            // Redirects and returns before the writer is opened, so nothing from this page has
            // been sent.
            WebFormHelper.redirectWithError("You are not authorized to perform this action.", request, response, userSession);
            return;
        }
        String fileName = EdmsFileManager.getActiveResourceName(domainId, resourceId);
        
        PrintWriter out = response.getWriter();
        TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_file_print_log").createRenderer();
        renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
               2, userSession));
        renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
                0, userSession));
        renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
                1, userSession));
        renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().
                getTabsHtml(4, userSession));
        LabelResources.getInstance().populateLabels(renderer, "G77.", userSession.getLocale());
        renderer.set("printed", String.valueOf(PrintHelper.getPrintJobCount(resourceId)));
        renderer.set("actionURL", request.getRequestURI());
        renderer.set("resId", String.valueOf(resourceId));
        // The file name is escaped because it is placed directly into the page HTML.
        renderer.set("fileName", ValueUtil.escapeHtml(fileName));
        List jobs = PrintHelper.getPrintJobs(resourceId);
        renderer.set("result_area", buildPrintLogRows(jobs));
        renderer.write(out);
        out.flush();
    }

    /**
     * Records a print job for `resId` and `printerId` with the user and client address. A new
     * `ServiceThread` is started only when `tryAddPrintJob` returns true. The page receives the
     * outcome as the text "true" or "false".
     */
    public void finishPrint(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try { 
            boolean result = PrintHelper.tryAddPrintJob(WebFormHelper.getIntParameterOrZero(request, "resId"), 
                                                        WebFormHelper.getIntParameterOrZero(request, "printerId"), 
                                                        userSession.getUserId(),
                                                        request.getRemoteAddr());
        
            if (result) {
                ServiceThread st = new ServiceThread();
                st.start();
            }
            
            PrintWriter out = response.getWriter();
            TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_print_finished").createRenderer();
            LabelResources.getInstance().populateLabels(renderer, "G77.", userSession.getLocale());    
            renderer.set("result", String.valueOf(result));
            renderer.write(out);
            out.flush();
       }
        catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    private String getPrinterOptions() throws Exception {
        List printers = PrintHelper.getPrinters();
        return buildPrinterOptions(printers);
    }

    /**
     * Builds one `<option>` per printer, using the record type as the value and the escaped name
     * as the text. For example, type 3 named `A&B` gives `<option value="3">A&amp;B</option>`. An
     * empty list yields an empty string.
     */
    private String buildPrinterOptions(List printers) {
        StringBuffer html = new StringBuffer();
        RecordKey printer = null;
        if (printers.size() > 0) {
            for (int i = 0; i < printers.size(); i++) {
                printer = (RecordKey)printers.get(i);
                html.append("<option value=\"");
                html.append(printer.getRecordType());
                html.append("\">");
                html.append(ValueUtil.escapeHtml(printer.getRecordName()));
                html.append("</option>");
            }
        }
        return html.toString();
    }

    /**
     * Builds one four-cell table row per `ResourceSummary`: the date, the reference, a person link
     * (code with note text) and a domain link (label). A null label or a null date renders as
     * `&nbsp;`.
     */
    private String buildPrintLogRows(List messages) {
        StringBuffer html = new StringBuffer();
        if (messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                ResourceSummary message = (ResourceSummary)messages.get(i);
                String note = message.getLabel();
                if (note == null)
                    note = "&nbsp;";
                Date date = message.getDate();
                String dateTxt = "&nbsp;";
                if (date != null)
                    dateTxt = DocUtils.formatDate(date, "MM/dd/yyyy HH:mm:ss");
                html.append("<tr>");
                html.append("<td>");
                html.append(dateTxt);
                html.append("</td>");
                html.append("<td>");
                // Calls this class's own `escapeHtml`, not `ValueUtil.escapeHtml`.
                html.append(escapeHtml(message.getReference()));
                html.append("</td>");
                html.append("<td>");
                html.append("<a class=\"pathlink\" href=\"javascript:showPersonDetails('");
                html.append(message.getCode());
                html.append("')\">");
                html.append(escapeHtml(message.getNote()));
                html.append("</a>");
                html.append("</td>");
                html.append("<td>");
                html.append("<a class=\"pathlink\" href=\"javascript:checkDomain('");
                html.append(note);
                html.append("')\">");
                html.append(note);
                html.append("</a>");
                html.append("</td>");
                html.append("</tr>");
            }
           
        }
        return html.toString();
    }

    /**
     * Replaces the five HTML-sensitive characters with entities. For example, `O'Neil & "Co"`
     * becomes `O&#39;Neil &amp; &quot;Co&quot;`. A null value is turned into the text "null" by
     * `String.valueOf` before escaping.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        // The buffer starts at the input length and grows as entities lengthen the output.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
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

}
