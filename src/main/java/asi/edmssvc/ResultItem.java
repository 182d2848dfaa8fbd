/*
 * Renders the edit form for one metadata attribute's values. A doc_ot_id of 6 selects the file-ID
 * template and fills valueList with the file ID resolved from detailsId; any other value selects
 * the option template and fills it with the formatted options. Both paths then receive the escaped
 * request values, the session ID, a fixed "save" treatment, the file-ID mode list and the shared
 * menu markup.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultItem {
	/**
	 * Created lazily by getInstance. It holds no per-request state, so one object serves every
	 * call.
	 */
	private static ResultItem instance = null;
	private static String lock = "block";
	
	
	private ResultItem() { }

	public static ResultItem getInstance() throws Exception {
		if (instance == null) {
			synchronized (lock) {
				instance = new ResultItem();
			}
		}
		return instance;
	}

	public void render(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		PrintWriter out = response.getWriter();
		String fileTypeId = request.getParameter("fileTypeId");
		String doc_ot_id = request.getParameter("doc_ot_id");
		String orderNum  = request.getParameter("orderNum");
		String name = request.getParameter("name");
		String desc = request.getParameter("desc");
		String typeItemName = request.getParameter("typeItemName");
		String action = request.getRequestURI();
		String treatment = request.getParameter("treatment");
		// detailsId is required: a missing or non-numeric value makes Integer.parseInt throw
		// before anything is written.
		int detailsId = Integer.parseInt(request.getParameter("detailsId"));
		
		TemplateRegistry pageFactory = TemplateLoader.getTemplates();
		Template template = null;
		// A null doc_ot_id picks the option template; a non-numeric one throws
		// NumberFormatException.
		if (doc_ot_id != null && Integer.parseInt(doc_ot_id) == 6) {
			template = pageFactory.get("oe_metadata_fid_value");
		} else {
			template = pageFactory.get("oe_metadata_opt_value");
		}
		TemplateRenderer page = template.createRenderer();

		// Repeats the template test so valueList matches the template chosen above.
		if (doc_ot_id != null && Integer.parseInt(doc_ot_id) == 6) {
			// Get DocFID from OPTId
			String docFIDId = WebFormHelper.resolveFileId(detailsId, session.getDomainId());

			page.set("valueList", docFIDId);

		} else {
			// Get the Options Data
			String optionsFormatted = WebFormHelper.buildAttributeOptions(detailsId,
				null);

			page.set("valueList", optionsFormatted);
		}

		// detailsId was parsed to an int, so it needs no escaping.
		page.set("detailsId", String.valueOf(detailsId));
		page.set("fileTypeId", escapeHtml(fileTypeId));
		page.set("orderNum", escapeHtml(orderNum));
		page.set("typeName", escapeHtml(name));
		page.set("typeDesc", escapeHtml(desc));
		page.set("typeItemName", escapeHtml(typeItemName));
		page.set("doc_ot_id", escapeHtml(doc_ot_id));
		page.set("actionURL", action);
		page.set("sessionId", session.getSessionId());
		// The form always posts back with the save treatment.
		page.set("treatment", "save");
		page.set("fileIdModeList", 
				 WebFormHelper.buildFileIdSelectOptions(session.getDomainId()));


		page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
				2, session));
		page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
				0, session));
		page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
				1, session));
		page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(
				4, session));
		page.write(out);
	}

	/**
	 * Replaces the five HTML-special characters with entities; null passes through.
	 */
	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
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
}
