/*
 * Shows an upload form for importing messages and processes the multipart submission.
 * handleRequest dispatches on the "treatment" parameter. A missing value or SHOW_IMPORT renders
 * the form. IMPORT_MESSAGES parses the upload and hands the file stream to an importer chosen by
 * mailFormat. Any other value is only logged, and nothing is written to the response. The result
 * page shows either a success text or the escaped exception message.
 */
package asi.edmssvc;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

import asi.edms.data.UserSession;
import asi.edmsapi.CsvMetadataImporter;
import asi.edmsapi.DocumentStreamSaver;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.MailArchiveImporter;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;
import asi.utility.ValueUtil;

public class MessageImportHandler {
	private static MessageImportHandler instance = null;
	private Logger logger = null;
	private static EdmsMessageManager importService = null;
	
	private MessageImportHandler() {
		try {
			logger = Logger.getInstance();
			importService = EdmsMessageManager.getInstance();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the handler on first call; the constructor also fills the static importService.
	 */
	public static MessageImportHandler getInstance() {
		if (instance == null) {
			synchronized("block") {
				instance = new MessageImportHandler();
			}
		}
		return instance;
	}
	
	public void handleRequest(UserSession userSession, HttpServletRequest request, HttpServletResponse response) 
		throws Exception {
		
		String treatment = request.getParameter("treatment");
		
		if (treatment == null) {
			treatment = "SHOW_IMPORT";
		}
		if (treatment.equals("SHOW_IMPORT")) {
			renderImportPage(userSession, request, response);
		} else if (treatment.equals("IMPORT_MESSAGES")) {
			importMessages(userSession, request, response);
		} else {
			logger.log(new StringBuffer().append("Messages Process::unknow treatment: ").append(treatment).toString());
		}
	}

	private void renderImportPage(UserSession userSession, HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		PrintWriter writer = response.getWriter();
		
		TemplateRenderer parser = TemplateLoader.getTemplates().get("oe_message_import_email").createRenderer();
		LabelResources.getInstance().populateLabels(parser, "G82.", userSession.getLocale());
		
		// Both ids are read as ints, 0 when missing or invalid, and copied into the form template.
		int accountId = WebFormHelper.getIntParameterOrZero(request, "accountId");
		int folderId = WebFormHelper.getIntParameterOrZero(request, "folderId");
		
		parser.set("actionURL", request.getRequestURI());
		parser.set("accountId", String.valueOf(accountId));
		parser.set("folderId", String.valueOf(folderId));

		parser.write(writer);
	}
	
	private void importMessages(UserSession userSession, HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		
		// On failure this default is replaced by the HTML-escaped exception message, so the result
		// page always renders.
		String result = "Messages were imported.";
		
		try {
			importFromUpload(userSession, request);
		} catch(Exception e) {
			result = ValueUtil.escapeHtml(e.getMessage());
			e.printStackTrace();
		}
		
		renderResult(response, result);
	}
	
	/**
	 * mailFormat 1 selects MailArchiveImporter; 0 and every other value fall back to
	 * CsvMetadataImporter.
	 */
	private DocumentStreamSaver selectImporter(int mailFormat) throws Exception {
		DocumentStreamSaver impr = null;
		
		switch(mailFormat) {
			case 0:
				impr = CsvMetadataImporter.getInstance();
				break;
			case 1:
				impr = MailArchiveImporter.getInstance();
				break;
			default:
				impr = CsvMetadataImporter.getInstance();
				break;
		}
		
		return impr;
	}
	
	private void renderResult(HttpServletResponse response, String result) throws Exception {
		PrintWriter writer = response.getWriter();
	
		TemplateRenderer parser = TemplateLoader.getTemplates().get("oe_message_email_imported").createRenderer();
		
		parser.set("result", result);
		
		parser.write(writer);
	}
	
	private void importFromUpload(UserSession userSession, HttpServletRequest request) 
		throws Exception {
		
		// Headers such as part names are decoded as UTF-8, and field values below are read with
		// the same charset.
		DiskFileUpload fileUploader = WebFormHelper.createUploadHandler();
		fileUploader.setHeaderEncoding("UTF-8");
	    List<FileItem> fileItems = fileUploader.parseRequest(request);
	    
	    int accountId = 0;
	    int folderId = 0;
	    int mailFormat = 0;
	    InputStream fileDataStream = null;
	    
	    // Unknown fields are ignored. A non-numeric id or format throws NumberFormatException,
	    // which importMessages turns into the result text. If several file parts arrive, the last
	    // one's stream is used. With no file part, the stream stays null and is passed on as null.
	    for (FileItem item : fileItems) {
	    	if (item.isFormField()) {
	    		String name = item.getFieldName();
                String value = item.getString("UTF-8");
                
                if (name.equals("accountId")) {
                	accountId = Integer.parseInt(value);
                } else if (name.equals("folderId")) {
                	folderId = Integer.parseInt(value);
                } else if (name.equals("mailFormat")) {
                	mailFormat = Integer.parseInt(value);
                }
	    	} else {
	    		fileDataStream = item.getInputStream();
	    	}
	    }
	    
	    DocumentStreamSaver importer = selectImporter(mailFormat);
	    importer.saveStream(userSession, fileDataStream, accountId, folderId);
	}
}
