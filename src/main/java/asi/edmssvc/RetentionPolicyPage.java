/*
 * Builds the admin page listing the resources of one retention category: looks up the rule,
 * fetches documents or folders, renders them as HTML table rows and fills the
 * oe_retention_resources template with the menu parts and the rows.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.CategoryMgr;
import asi.edms.data.FileData;
import asi.edms.data.RetentionRule;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

/*
** Lists the resources filed under one retention category (admin subaction
** RETENTION_SHOW_RESOURCES, request parameter categoryId as on the retention setting page).
*/
public class RetentionPolicyPage {
    private static RetentionPolicyPage instance = null;

    public static synchronized RetentionPolicyPage getInstance() throws Exception {
        if (instance == null)
            instance = new RetentionPolicyPage();
        return instance;
    }

    public void process(UserSession session, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String categoryId = req.getParameter("categoryId");
        RetentionRule rule = CategoryMgr.getCategory(session.getDomainId(), categoryId);
        // With no rule, or a rule whose frId is 1, the category's documents are listed; any other
        // frId lists its retention folders.
        List files = rule == null || rule.getFrId() == 1 ? CategoryMgr.getDocumentsOfCategory(session.getDomainId(), categoryId)
            : CategoryMgr.getRetentionFolders(session.getDomainId(), categoryId);
        StringBuffer rows = new StringBuffer();
        for (int i = 0; files != null && i < files.size(); i++) {
            FileData file = (FileData) files.get(i);
            // Rows alternate class starting with fbOdd at index 0; each name links to
            // fvalidateDownload in the parent frame with the resource id.
            rows.append("<tr class=\"").append(i % 2 == 0 ? "fbOdd" : "fbEven").append("\"><td>")
                .append("<a class=\"pathlink\" href=\"javascript:parent.fvalidateDownload('").append(file.fileResourceId)
                .append("');\">").append(escapeHtml(file.fileName)).append("</a></td><td>")
                .append(escapeHtml(file.externalRef)).append("</td></tr>\r\n");
        }
        TemplateRenderer page = TemplateLoader.getTemplates().get("oe_retention_resources").createRenderer();
        page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
        page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
        page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
        page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
        // An unknown category shows an empty name rather than failing.
        page.set("categoryName", rule == null ? "" : escapeHtml(rule.getTitle()));
        page.set("resources", rows.toString());
        PrintWriter out = res.getWriter();
        page.write(out);
        out.flush();
    }

    /**
     * Escapes the five HTML-special characters, ampersand first so the entities added afterwards
     * aren't escaped again; null becomes an empty string, and "a<b" gives "a&lt;b".
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
