/*
 * Renders a warning or error page whose text comes from the message request parameter. The
 * parameter is looked up as a label key under the G28. prefix in the user's locale, or the
 * request's locale when there is no session. Logged-in users get the oe_warning_msg template with
 * menu, header, footer and tab parts; others get oe_general_warning_msg without them.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateRenderer;
import asi.htmltemplate.TemplateLoader;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpErrorMsgService implements HttpService {

    private Logger logger = null;  // local logger

    /* (non-Javadoc)
     * @see asi.utility.HttpService#init(asi.utility.AppConfig)
     */
    public void init(AppConfig config) throws Exception {
        try {
            this.logger = Logger.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#close()
     */
    public void close() throws Exception {
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void process(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // A null session is allowed here: it selects the general template and the request locale
        // instead of the login page.
        UserSession uc = EdmsUserManager.getInstance().getSessionUser(req);
        req.getParameter("subaction");

        try {
            String templateName = "oe_warning_msg";
            String error_number = req.getParameter("message");
            String messageError = null;
			Locale locale = null;

			if (uc == null) {
				locale = req.getLocale();
				templateName = "oe_general_warning_msg";
			}
			else {
        		locale = uc.getLocale();			
			}

            try {
            	// If getLabel throws, the fallback escapes & first so the entities added after it
            	// are not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
            	messageError = LabelResources.getInstance().getLabel("G28.", locale, error_number);
            } catch (Exception e) {
            	// A text that is no label key is shown as text, not as markup.
            	messageError = error_number == null ? null : error_number.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            }

            PrintWriter out = resp.getWriter();
            // get(templateName) must find the template; if not, the exception ends in the catch
            // below and nothing is written.
            TemplateRenderer template = TemplateLoader.getTemplates().get(templateName).createRenderer();
            if (uc != null) {
                // Menu parts need the session user, so pages without one are written without them.
                template.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, uc));
                template.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, uc));
                template.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, uc));
                template.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(-1, uc));                               
            }
			LabelResources.getInstance().populateLabels(template, "G28.", locale);
            template.set("message", messageError);

            String hasError = req.getParameter("errorFlag");
            if (hasError != null) {
                // Only the exact value "1" relabels the heading as Error; any other value, or
                // none, keeps the label from populateLabels.
                if (hasError.equals("1")) {
                    template.set("label.Warning", "Error");
                }
            }
            template.write(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
