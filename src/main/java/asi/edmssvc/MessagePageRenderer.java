/*
 * Renders the message area's pages: a frameset whose frame URLs are built from the request and the
 * session, a top menu with its labels, and the main message page with the common menus and tab 10.
 * Each method fills one template and writes it straight to the response writer. The class keeps no
 * state besides its instance.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

public class MessagePageRenderer {
	private static MessagePageRenderer instance = null;
	private static String lock = "block";
	
	private MessagePageRenderer() {
		
	}
	
	/**
	 * Creates the renderer on first call and returns the stored instance after that.
	 */
	public static MessagePageRenderer getInstance() {
		if (instance == null) {
			synchronized(lock) {
				instance = new MessagePageRenderer();
			}
		}
		return instance;
	}


	public void renderMessageFrame(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = response.getWriter();
		
		TemplateRenderer parser = TemplateLoader.getTemplates().get("oe_messageframe").createRenderer();

		String actionURL = request.getRequestURI();
		
		String treatment = request.getParameter("sentInfo");
		String originalBox = request.getParameter("originalBox");
		String rightBottomTreatment = originalBox;
		
		String sentMsg = "";

		// sentInfo is URL-encoded into sentMsg; when it is absent or empty, sentMsg stays "".
		if (treatment != null && !treatment.equals("")) {
			sentMsg = URLEncoder.encode(treatment, "UTF-8");
		}

		// With no originalBox, the default box treatment from HttpEmailService is used; either
		// value is then URL-encoded.
		if (originalBox == null) {
			rightBottomTreatment = HttpEmailService.DEFAULT_BOX_TREATMENT;
		}
		rightBottomTreatment = URLEncoder.encode(rightBottomTreatment, "UTF-8");
		
		// baseURL ends at "subaction=", so each frame URL appends its subaction constant and then
		// its own parameters.
		String baseURL = actionURL+"?action="+CommonConstants.MESSAGE_ACTION+"&subaction=";
		String fleftsrc = "";
		String frighttopsrc = "";
		
		// Page index 0 selects the internal source. Any other index is sent as accountId with the
		// external source. Index 7 gives
		// "&source_internal=F&source_external=T&accountId=7&sentMsg=...".
		int accId = userSession.getPageIndex();
		if (accId == 0) {
			fleftsrc = "&source_internal=T&source_external=F&sentMsg=" + sentMsg;
			frighttopsrc = "&treatment=" + rightBottomTreatment + "&source_internal=T&source_external=F";
		} else {
			String accIdStr = String.valueOf(accId);
			fleftsrc = "&source_internal=F&source_external=T&accountId=" + accIdStr + "&sentMsg=" + sentMsg;
			frighttopsrc = "&treatment=" + rightBottomTreatment + "&source_internal=F&source_external=T&accountId=" + accIdStr;
		}
		
		parser.set("ftopsrc", baseURL + HttpEmailService.TOP_FRAME_SUBACTION);
		parser.set("fleftsrc", baseURL + HttpEmailService.LEFT_FRAME_SUBACTION + fleftsrc);
		parser.set("frighttopsrc", baseURL + HttpEmailService.RIGHT_TOP_FRAME_SUBACTION + frighttopsrc);

		parser.write(writer);
	}
	
	public void renderTopMenu(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = response.getWriter();
		TemplateRenderer parser = TemplateLoader.getTemplates().get("oe_messagetopmenu").createRenderer();
		
		// The top menu only needs the "G16_1." labels, without menus or an action URL.
		LabelResources.getInstance().populateLabels(parser, "G16_1.", userSession.getLocale());
		
		parser.write(writer);
	}
	
	public void renderMessagePage(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = response.getWriter();
		
		TemplateRenderer parser = TemplateLoader.getTemplates().get("oe_message").createRenderer();
		
		// Fills the shared menu script, header, footer and tab strip, then the "G16." labels and
		// the form action.
		parser.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userSession));
		parser.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userSession));
		parser.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userSession));
		parser.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(10, userSession));
		
		LabelResources.getInstance().populateLabels(parser, "G16.", userSession.getLocale());
		parser.set("actionURL", request.getRequestURI());
		
		parser.write(writer);
	}
}
