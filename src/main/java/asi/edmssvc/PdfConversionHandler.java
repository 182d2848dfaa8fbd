/*
 * Handles requests to convert a stored file to PDF. renderConversionPage checks the selected
 * fdResId and redirects back to the browser view with an error when nothing is selected or the
 * item is not a file. Otherwise it fills the "oe_pdf_conversion" template with menus, labels, a
 * forwarding subject, group options and watermark options. handleWatermarkSubmit records the
 * watermark for the file, optionally queues a mail to the current user's profile email, and starts
 * a PdfEngineThread. The single instance is created and initialised under a lock.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.FileData;
import asi.edms.data.PdfRequest;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.UserProfileDA;
import asi.edmsapi.WatermarkManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class PdfConversionHandler {
	private static PdfConversionHandler instance = null;
	private Logger logger = null;
	private static String lock = "BLOCK";
	
	private PdfConversionHandler() {
		try {
			logger = Logger.getInstance();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creation and init both run inside the lock, so no caller sees a half-built instance; init
	 * has an empty body.
	 */
	public static PdfConversionHandler getInstance() throws Exception {
		synchronized (lock) {
			if (instance == null) {
				instance = new PdfConversionHandler();
				instance.init();
			}
		}
		return instance;
	}
	
	private void init() throws Exception {
		
	}
	

	private void addConversionFields(TemplateRenderer parser, UserSession userSession, HttpServletRequest request,
					String resName, String backUrl, int resId, int fwResId)	throws Exception {
		
		parser.set("COMMON_PART_MENU_SCRIPT", 
				WebFormHelper.buildFormOptions(2, userSession));
		parser.set("COMMON_PART_MENU_HEADER", 
				WebFormHelper.buildFormOptions(0, userSession));
		parser.set("COMMON_PART_MENU_FOOTER", 
				WebFormHelper.buildFormOptions(1, userSession));
		parser.set("COMMON_PART_MENU_ITEM", 
				HtmlPageBuilder.getInstance().buildTabsHtml(0, "black_keyboard.gif", userSession));

		
		LabelResources.getInstance().populateLabels(parser, "G08.", userSession.getLocale());

		parser.set("actionURL", request.getRequestURI());
		parser.set("resName", resName);
		parser.set("backUrl", backUrl);
		// The subject is the file name prefixed with "FW: ", for example "FW: report.docx".
		parser.set("subject", new StringBuffer().append("FW: ").append(resName).toString());
		parser.set("groupList", WebFormHelper.buildGroupOptionsByName(userSession));
		parser.set("resId", String.valueOf(resId));
		parser.set("fwResId", String.valueOf(fwResId));
		
		WatermarkManager wmm = WatermarkManager.getInstance();
		parser.set("optionsList", wmm.getWatermarkOptions());
	}
	
	public void renderConversionPage(UserSession userSession, HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		try {
			// resId stays 0 when the parameter is missing or not numeric.
			int resId = 0;
			try {
				resId = Integer.parseInt(request.getParameter("resId"));
			} catch(NumberFormatException e) {
			}
			
			// The back link leads to the file browser for resId; it is used for both error
			// redirects and passed into the template.
			String backUrl = new StringBuffer().append(request.getRequestURI()).
				append("?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=").
				append(resId).toString();
			
			String selectedFile = request.getParameter("fdResId");
			if (selectedFile == null || selectedFile.equals("")) {
				response.sendRedirect(new StringBuffer().append(backUrl).
					append("&errorMsg=File is not selected.").toString());
				return;
			}
			
			// Only the leading id is used. "42:abc::more" splits to "42:abc", then to "42", giving
			// 42. A non-numeric id throws and is rethrown as ServletException.
			String[] selectedFileData = selectedFile.split("::");
			selectedFileData = selectedFileData[0].split(":");
			int fwResId = Integer.parseInt(selectedFileData[0]);
			
			FileData fdata = EdmsFileManager.getFileDataById(fwResId, userSession.domainId);
			
			// Only items whose access type is "F" may be converted; anything else is sent back
			// with an error.
			if (!fdata.getAccessType().equals("F")) {
				response.sendRedirect(new StringBuffer().append(backUrl).
					append("&errorMsg=You may only convert a file.").toString());
				return;
			}
			
			String resName = fdata.getFileName();
			
			PrintWriter writer = response.getWriter();

			TemplateRenderer parser = TemplateLoader.getTemplates().get("oe_pdf_conversion").createRenderer();
			
			addConversionFields(parser, userSession, request, resName, backUrl, resId, fwResId);

			parser.write(writer);
			writer.flush();  
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
	
	/**
	 * fwResId must be numeric, or parseInt throws. A missing watermark is stored as "". The mere
	 * presence of sendToMe, with any value, queues a mail to the logged-in user's profile email.
	 * The method always returns "".
	 */
	public String handleWatermarkSubmit(UserSession userSession, HttpServletRequest request)
		throws Exception {
		
		int fwResId = Integer.parseInt(request.getParameter("fwResId"));
		
		String watermark = request.getParameter("watermark");
		int sendTo = request.getParameter("sendToMe") == null ? 0 : 1;
		
		if (watermark == null) {
			watermark = "";
		}
		
		PdfRequest.setPdfEnabled(fwResId, watermark);
		
		if (sendTo != 0) {
			String sendToUserName = userSession.getUserLogin();
			String domainId =userSession.getDomainId();
			
			PdfRequest.addMailTask(fwResId, UserProfileDA.getInstance().getUserProfileByLogin(sendToUserName).getEmail());
		}
		// convert now, not at the next upload that asks for a PDF
		new asi.edmsapi.PdfEngineThread().start();
		
		return "";  
	}
}
