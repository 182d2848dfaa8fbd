/*
 * Shows and edits the file status settings. showStatusSettings first carries out the action named
 * by the "treatment" parameter: saveStatus inserts or renames a status, and deleteStatus deletes
 * one, both through FileStatusDao. It then renders "oe_file_status_setting" with option lists of
 * system-reserved and user-specific statuses, so the lists already show the change. A refused save
 * or delete returns a message that populateForm puts in a JavaScript alert. Callers share one
 * instance from getInstance.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.FileStatusDao;
import asi.edms.data.Setting;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class FileStatusSettingsPage {
    private static Logger logger = null;
    private static FileStatusSettingsPage instance = null;
    private static String lock = "block";


    /**
     * Exceptions thrown by init() propagate to the caller of getInstance.
     */
    public static FileStatusSettingsPage getInstance()  throws java.lang.Exception {
        if (instance == null) {

            synchronized (lock) {
                instance = new FileStatusSettingsPage();
                instance.init();
            }
        }

        return instance;
    }

    private FileStatusSettingsPage() {
    }

    
    private void init() throws java.lang.Exception {
        logger = Logger.getInstance();
    }

    private void populateForm(TemplateRenderer template, UserSession user,HttpServletRequest req, HttpServletResponse res, String errorMsg) throws java.lang.Exception {
        String actionUrl = req.getRequestURI();
        template.set("COMMON_PART_MENU_SCRIPT",WebFormHelper.buildFormOptions(2,user));
        template.set("COMMON_PART_MENU_HEADER",WebFormHelper.buildFormOptions(0,user));
        template.set("COMMON_PART_MENU_FOOTER",WebFormHelper.buildFormOptions(1,user));
        template.set("COMMON_PART_MENU_ITEM",HtmlPageBuilder.getInstance().getTabsHtml(4,user));
        LabelResources.getInstance().populateLabels(template, null, user.getLocale());

        template.set("actionURL", actionUrl);
        template.set("errorMsg", alertScript(errorMsg));

        // The same DAO is queried twice, with true for reserved statuses and false for
        // user-specific ones, and each list fills its own select.
        List systemStatus = FileStatusDao.getInstance().listBySystemReserved(true);
        List userStatus = FileStatusDao.getInstance().listBySystemReserved(false);
        template.set("reservedStatusList", buildStatusOptions(systemStatus));
        template.set("specificStatusList", buildStatusOptions(userStatus));
    }


    /**
     * Build options from the list of status names.
     *
     * @param statusNames
     *            the list of <code>Setting</code> objects.
     * @return the string represents the options html block.
     */

    private String buildStatusOptions(List statusNames) {
        // A null list returns null, which is set into the template as is. An empty list returns an
        // empty string.
        if (null == statusNames) {
            return null;
        }


        Setting status = null;
        StringBuffer option = new StringBuffer();

        // Each option value joins the sequence, the value and the enabled flag with "::". For
        // example, sequence 3 and value 7 give value='3::7::' followed by the enabled flag.
        for (int i = 0; i < statusNames.size(); i++) {
            status = ((Setting) statusNames.get(i));

            option.append("<option value='");
            option.append(status.getSequence());
            option.append("::");
            option.append(status.getValue());
            option.append("::");
            option.append(status.getEnabled());
            option.append("'>");

            option.append(formatStatusOption(status.getLabel(),
                    status.getValue()));
            option.append("</option>");
        }

        return option.toString();
    }


    /**
     * Format the status option. Label + padding + status id.
     */
    private String formatStatusOption(String label, String statusId) {
        // A null label gives empty option text. The padding is based on the label's raw length
        // before escaping, so a 5-character label such as "Draft" gets 17 &nbsp; before the status
        // id, while labels of 22 or more characters get none.
        String result = "";

        if (label != null) {
            result = result + escapeHtml(label);
            result = result + nbspPadding(22 - label.length());
            result = result + statusId;
        }
        return result;
    }

    /**
     * Expects a non-null string; here it is called only after formatStatusOption has checked the
     * label for null.
     */
    private String escapeHtml(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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

    /**
     * Zero or a negative count returns an empty string.
     */
    private String nbspPadding(int n) {
        String result = "";

        if (n > 0) {
            for (int i = 0; i < n; i++) {
                result = result + "&nbsp;";
            }
        }

        return result;
    }

    private String alertScript(String msg) {
        if (msg == null) {
            return "";
        }

        return "alert('" + msg + "');";
    }

    public void showStatusSettings(UserSession user, HttpServletRequest req,
            HttpServletResponse res) throws java.lang.Exception {
        // Only "save" or "delete" changes data. Any other value, or none, just shows the page.
        String treatment = req.getParameter("treatment");
        String jsMsg = null;


        PrintWriter out = res.getWriter();

        TemplateRegistry templateMgr = TemplateLoader.getTemplates();
        TemplateRenderer template = null;
        if (treatment != null && treatment.equals("save")) {
            jsMsg = saveStatus(user, req, res);
        }else if (treatment != null && treatment.equals("delete")) {
            jsMsg = deleteStatus(user, req, res);
        }
        template = templateMgr.get("oe_file_status_setting").createRenderer();
        populateForm(template,   user, req, res,jsMsg);
        template.write(out);
    }

	/**
	 * Returns null on success, or a message for the alert. A missing or unparseable StatusID
	 * leaves -1, which means insert a new status; a non-negative id renames that status. A new
	 * name is checked against every existing display name, while a rename is checked only against
	 * statuses other than statusId.
	 */
	private String saveStatus(UserSession user, HttpServletRequest req,
				HttpServletResponse res) throws java.lang.Exception {
		String statusName = req.getParameter("StatusName");
		int statusId = -1;
	
		try {
			// Parse errors are swallowed on purpose so that the -1 default selects the insert
			// path.
			statusId = Integer.parseInt(req.getParameter("StatusID"));
		} catch (Exception e) {
			;
		}
	

		if (statusId < 0) {
			if (FileStatusDao.getInstance().hasDisplayName(statusName)) {
				return "Status with such name already exists in the system. Choose another name.";			
			}
			FileStatusDao.getInstance().insert(statusName);
		}else{
			if (FileStatusDao.getInstance().isNameUsedByOther(statusId, statusName)) {
				return "Status with such name already exists in the system. Choose another name.";			
			}
			FileStatusDao.getInstance().updateDisplayName(statusId, statusName);
		}
		return null;
	
	}

    /**
     * A missing or invalid StatusID leaves -1 and returns a prompt instead of deleting. Any
     * non-negative id goes straight to the delete, and success returns null.
     */
    private String deleteStatus(UserSession user, HttpServletRequest req,
            HttpServletResponse res) throws java.lang.Exception {
        		int statusId = -1;
        		try {
        			statusId = Integer.parseInt(req.getParameter("StatusID"));
        		} catch (Exception e) {
        			;
        		}
        		if (statusId < 0) {
        			return "Please choose a status to delete.";
        		}
        	
        		FileStatusDao.getInstance().delete(statusId);
                return null;
     }
}
