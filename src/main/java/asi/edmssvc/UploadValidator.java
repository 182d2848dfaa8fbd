package asi.edmssvc;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.data.DocLogical;
import asi.edms.data.DocVersionDao;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class UploadValidator {
	
	private static UploadValidator instance = null;
	private Logger logger;
	private static String lock = "BLOCK";
	
	private UploadValidator(){
		logger = null;
		try{
			logger = Logger.getInstance();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static UploadValidator getInstance()throws Exception{
		
		synchronized(lock){
			if(instance == null){
				instance = new UploadValidator();
				instance.init();
			}
		}
		return instance;
		
	}
	
	private void init()throws Exception{
    	
    }
	
	private String decodeParam(String param)throws Exception {
		
		if(param != null){
			return (URLDecoder.decode(param,"UTF-8"));
		}else{
			return param;
		}
		
	}
	
	public void validateFile(UserSession session,HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		int resId = 0;
		String sourceName = null;
		String targetName = null;
		String typeKeys = null;
		String metadataError = null;
		String errorString = null;
		String subaction = null;
		DocumentVersion dv = null;

		sourceName = decodeParam(request.getParameter("TargetName"));
		targetName = sourceName;
		typeKeys = decodeParam(request.getParameter("chkTypeKeys"));
		
		metadataError = resolveMetadataErrors(session.getDomainId(),typeKeys);
		subaction = request.getParameter("subaction");
		PrintWriter out = response.getWriter();
		
		if(!subaction.equals("VALIDATE_WORKFLOW_FILE")){
			resId = WebFormHelper.getIntParameterOrZero(request,"resId");
			dv = DocVersionDao.getMaxVersion(resId, targetName, session.getDomainId());
			if ( dv != null && (dv).getVersionId() > 0 && !"checkIn".equals(request.getParameter("subAttr")) ) {
				int fileId = dv.getVersionId();
				FileData fdata = EdmsFileManager.getFileDataById(fileId, session.getDomainId());
				out.println("$VALID"+CommonConstants.VALUE_SEPARATOR+"checkIn"+CommonConstants.RECORD_END);
				if(fdata.getReference() != null) {
					out.println("$KEYWORD"+CommonConstants.VALUE_SEPARATOR+ fdata.getReference() +CommonConstants.RECORD_END);
				}
				out.println("$ENCRYPTED"+CommonConstants.VALUE_SEPARATOR+ DocLogical.load(fileId).isEncrypted() +CommonConstants.RECORD_END);
				
				List<DocumentClass> filedValues = EdmsDocumentClassManager.getInstance().getResourceDocumentClasses(session,
																								fileId);
				if(filedValues != null) {
					out.println("$NUM"+CommonConstants.VALUE_SEPARATOR+ filedValues.size() +CommonConstants.RECORD_END);
					for(int i = 0; i < filedValues.size(); i++){
						DocumentClass docClass = filedValues.get(i);
						StringBuffer keyValue = new StringBuffer();
						if(docClass.getFolder() == null){
							keyValue.append(docClass.getClassId());
						}else{
							keyValue.append(docClass.getClassId());
							keyValue.append(":");
							keyValue.append(docClass.getFolder());
						}
						out.println("$VALUE"+i+CommonConstants.VALUE_SEPARATOR+ keyValue +CommonConstants.RECORD_END);
						out.println("$LABEL"+i+CommonConstants.VALUE_SEPARATOR+ docClass.getName() +CommonConstants.RECORD_END);
					}
				}
				else out.println("$NUM"+CommonConstants.VALUE_SEPARATOR+ 0 +CommonConstants.RECORD_END);
				return;
			}
			errorString = checkFileContent(session, dv, sourceName);
		}
		
		if(errorString == null && metadataError == null || subaction.equals("RELOCK_FILE")){
			
			out.println("$VALID"+CommonConstants.VALUE_SEPARATOR+"true"+CommonConstants.RECORD_END);
			
		}else{
			
			if(errorString == null) errorString = "";
			if(metadataError == null) metadataError = "";
			
			out.println("$VALID"+CommonConstants.VALUE_SEPARATOR+"false"+CommonConstants.RECORD_END);
			out.println("$PARENTID"+CommonConstants.VALUE_SEPARATOR+ resId +CommonConstants.RECORD_END);
			out.println("$FILEID"+CommonConstants.VALUE_SEPARATOR+ (dv != null ? dv.getVersionId() : 0)+CommonConstants.RECORD_END);
			out.println("$ERRORSTRING"+CommonConstants.VALUE_SEPARATOR+errorString+CommonConstants.RECORD_END);
			out.println("$METADATAERROR"+CommonConstants.VALUE_SEPARATOR+metadataError+CommonConstants.RECORD_END);
		}
	}
	
	/**
	 * The session passed into this servlet
	 * holds the value of the locale to use
	 * to build the HTML.
	 * @param session
	 */
	public void showUploadWarning(UserSession session,HttpServletRequest request, HttpServletResponse response)throws Exception {
			
			TemplateRenderer renderer = null;
			
			renderer = TemplateLoader.getTemplates()
									.get("oe_fileupload_warning").createRenderer();			
			
			fillWarningTemplate(request, response, session, renderer);
			
			renderer.write(response.getWriter());
	}
	
	private void fillWarningTemplate(HttpServletRequest request,
									 HttpServletResponse response,
									 UserSession session, 
									 TemplateRenderer renderer) throws Exception{
		

		
		String errorString = encodeHtml(request.getParameter("errorString"));
		String metadataError = encodeHtml(request.getParameter("metadataError"));
		
		String subaction = request.getParameter("subaction");
		String sourceName = encodeHtml(decodeParam(request.getParameter("SourceName")));
		String targetName = encodeHtml(decodeParam(request.getParameter("TargetName"))); 
		String sessionId = session.getSessionId();
		
		LabelResources.getInstance().populateLabels(renderer,"G07.",session.getLocale());
		renderer.set("sessionId",sessionId);
		renderer.set("sourceFile", sourceName);
		renderer.set("targetFile",targetName);
		renderer.set("winId",encodeHtml(request.getParameter("winId")));
		renderer.set("actionURL",request.getRequestURI());
		renderer.set("userId",session.userId);
		renderer.set("domainId",session.getDomainId());
		renderer.set("errorString",errorString);
		renderer.set("metadataError",metadataError);	
		if(!subaction.equals("VALIDATE_WORKFLOW_FILE")) {
			renderer.set("resId",encodeHtml(request.getParameter("resId")));
			renderer.set("fileId",encodeHtml(request.getParameter("fileId")));
		}

	}
	
	private String encodeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
	
	private String resolveMetadataErrors(String domainId,String typeKeys)throws Exception{

		String metadataError = null;
		String parts[] = null;
		String keys[] = null;
		char delimiter = '\u0004';

		if(typeKeys != null && typeKeys.trim().length() > 0){

			keys = typeKeys.split(String.valueOf(delimiter));
			if(keys != null){

				for(int i=0; i < keys.length; i++){
					
					String key = keys[i];					
					if(key != null){
						parts = key.split(":");
						String aux = "";
						
						if(parts != null && parts.length == 2){							
							aux = EdmsDocumentClassManager.getInstance().getMissingFieldsMessage(domainId,
																							Integer.parseInt(parts[0]),
																							parts[1]);
						}
						else{
							aux = EdmsDocumentClassManager.getInstance().getMissingFieldsMessage(domainId,
																							Integer.parseInt(parts[0]),
																							null);
						}

						if(aux != null && aux.length() > 0){
							if(metadataError == null){
								metadataError = aux;
							}else{
								metadataError += aux;
							}
						}

					}
					
				}

			}
			
		}
		
		return(metadataError);
	}	
	
	private String checkFileContent(UserSession session,
									DocumentVersion dv, 
									String fileName) throws Exception{
		
		String errorString = FileLockAction.buildLockMessage(session, dv, fileName);
		if (errorString != null && errorString.equals(""))
			errorString = LabelResources.getInstance().getLabel("G07.", session.getLocale(), "Warning");
		
		return errorString;
	}
	
}
