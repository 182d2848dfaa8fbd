/*
 * Serves the pages and actions for creating a user's signing certificate and signing a stored
 * document with it. Each public method reads request parameters, calls SigningManager to check,
 * create or use certificates, and renders an HTML template. The rendering goes through
 * populateRequestPage, whose byte type picks the title, notes and links. verifySecurePhrase
 * creates a certificate and then either shows a confirmation or, for the "updateAndSign"
 * treatment, goes on to confirmCertificate. That method signs the file, stores the signature,
 * posts a workflow transaction and shows the sign confirmation page.
 */
package asi.edmssvc;

import asi.edms.data.DocumentMgr;
import asi.edms.data.DocUtil;
import asi.edms.data.DocSignature;
import asi.edms.data.WFTransaction;
import asi.edms.data.SignatureDao;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowFacade;
import asi.edms.data.WorkflowItem;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.SigningManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CertificateService
{
	private static CertificateService instance=null;
	private static String lockObject="block";
	
	private CertificateService(){}
	
	/**
	 * Returns the shared instance, creating it on first call; the constructor does no other setup.
	 */
	public static CertificateService getInstance() throws Exception
	{
		if(instance==null) //if no instance created
		{
			synchronized(lockObject)
			{
				instance=new CertificateService();
			}			
		}
		return instance;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities so request values can be placed in
	 * templates as text or attribute values; null stays null. Example: a"b<c becomes
	 * a&quot;b&lt;c.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer buff = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': buff.append("&amp;"); break;
				case '<': buff.append("&lt;"); break;
				case '>': buff.append("&gt;"); break;
				case '"': buff.append("&quot;"); break;
				case '\'': buff.append("&#39;"); break;
				default: buff.append(c);
			}
		}
		return buff.toString();
	}
	
	/**
	 * The label comes from the "G37." group for the session locale and is inserted unescaped; the
	 * button's onClick calls requestNewOneCerificate, which must exist in the page script.
	 */
	private String buildNewCertificateButton(UserSession cs) {
		String label = LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "RequestNewOneCertificate");
		StringBuffer buff = new StringBuffer();
		buff.append("<input type=\"button\" class=\"Button3D\" onmouseover=\"this.style.cursor='hand'\" ");
		buff.append("name=\"newCertificate\" value=\"");
		buff.append(label);
		buff.append("\" style=\"width:200px\" ");
		buff.append("onClick=\"javascript:requestNewOneCerificate();\"/>");
		return buff.toString();
	}
	
	/**
	 * Fills the shared menu parts and all "G37." labels. It then echoes the request parameters,
	 * escaped, so the form can post them back, and finally adds fields chosen by type. A type
	 * outside 1 to 6, such as the 0 from showPhraseConfirm, adds no title or notes.
	 */
	private void populateRequestPage(HttpServletRequest request, UserSession cs, TemplateRenderer renderer, byte type) throws Exception{
		String actionURL = request.getRequestURI();	
		String treatment = request.getParameter("treatment");
		renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2,cs));
		renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0,cs));
		renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1,cs));
		renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4,cs));
		LabelResources.getInstance().populateLabels(renderer, "G37.", cs.getLocale());
		renderer.set("actionURL", escapeHtml(actionURL));	
		renderer.set("asgnStatusId", escapeHtml(request.getParameter("asgnStatusId")));
		renderer.set("taskId", escapeHtml(request.getParameter("taskId")));
		renderer.set("resId", escapeHtml(request.getParameter("resId")));
		renderer.set("asgnId", escapeHtml(request.getParameter("asgnId")));
		renderer.set("status", escapeHtml(request.getParameter("status")));
		renderer.set("userId", escapeHtml(request.getParameter("userId")));
		// A missing or empty reason is shown as "Approval".
		String reason = request.getParameter("reason");
		if (reason == null || reason.equals("")) {
			renderer.set("reason","Approval");	
		} else {
			renderer.set("reason",escapeHtml(reason));
		}
		renderer.set("treatment", escapeHtml(treatment));
		// Only "updateAndSign" keeps the showStyle element visible and labels the button
		// RequestAndSign; any other treatment hides it.
		if (treatment != null && treatment.equals("updateAndSign")) {
			renderer.set("buttonRequest", LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "RequestAndSign"));
		} else {
			renderer.set("buttonRequest", LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "Request"));
			renderer.set("showStyle", "style=\"display:none\"");
		}
		if (type == 1) { // certificate request confirmation. 
			renderer.set("title",LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "CertificateRequestConfirmation"));
			renderer.set("notes",LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "CertificateConfirmNote"));
			renderer.set("toUserProfile","1");	
		} else if (type == 4) { // wrong pass phrase error message. 
			renderer.set("title",LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "ErrorMessage"));
			renderer.set("notes", "<font color=\"red\">" + LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "PassPhraseNotCorrect") + "</font>");
			renderer.set("generateNewCertificate", "<b>" + LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "ForgotPassPhrase") + "</b><br><br>" + buildNewCertificateButton(cs));
			// Overwrites the escaped treatment echoed earlier, so the form carries updateAndSign;
			// type 3 below does the same with "update".
			renderer.set("treatment", "updateAndSign");	
		}
		else if (type == 6) {// confirm file not exist error message. 
			renderer.set("title",LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "ErrorMessage"));
			renderer.set("notes","<font color=\"red\">" + LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "FileNotExist") + "</font>");
			renderer.set("toUserProfile", "3");	
		} else if (type == 2) {// confirm error message.
			renderer.set("title",LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "ErrorMessage"));
			renderer.set("notes","<font color=\"red\">" + LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "Error") + "</font>");
			renderer.set("toUserProfile", "2");	
		} else if (type == 5) {// confirm error message of the absence of CA cert. 
			renderer.set("title",LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "ErrorMessage"));
			renderer.set("notes","<font color=\"red\">" + LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "ErrorNoCACert") + "</font>");
			renderer.set("toUserProfile", "2");	
		} else if (type == 3) {// certificate already exists
			renderer.set("title",LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "CertificateRequestConfirmation"));
			renderer.set("notes", "<font color=\"red\">" + LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "CertificateExistConfirmNote") + "</font>");
			renderer.set("generateNewCertificate", "<b>" + LabelResources.getInstance().getLabel("G37.", cs.getLocale(), "ForgotPassPhrase") + "</b><br><br>" + buildNewCertificateButton(cs));
			renderer.set("treatment", "update");	
		}
	}
		
	/**
	 * Shows the request form when treatment is update or updateAndSign, or when userId has no
	 * certificate. Otherwise it shows the confirm template with type 3. Example: no treatment and
	 * an existing certificate gives the confirm page with the certificate-exists note.
	 */
	public void showCertificateRequest(UserSession currentSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
	    int errorCode = 0;
	    PrintWriter out = response.getWriter();
	    TemplateRegistry registry = TemplateLoader.getTemplates();
	    Template theTemplate = null;
	    TemplateRenderer renderer = null;
	    String treatment = request.getParameter("treatment");
	    String userId = request.getParameter("userId");
	    // The treatment test comes first, so hasCertificate is only asked when no update treatment
	    // was requested.
	    if ((treatment != null && (treatment.equals("update") || treatment.equals("updateAndSign"))) || !SigningManager.getInstance().hasCertificate(userId)) {
	    	theTemplate = registry.get("oe_certificate_request");
	    } else {
	    	theTemplate = registry.get("oe_certificate_request_confirm");
	    	errorCode = 3;
	    }
	    renderer = theTemplate.createRenderer();
	    // errorCode stays 0 on the request-form path, so populateRequestPage adds no type-specific
	    // fields there.
	    populateRequestPage(request, currentSession, renderer, (byte)errorCode);
	    renderer.write(out);
	}
	
	/**
	 * verify a signature on an resource.
	 */
	public boolean applySignature(UserSession currentSession, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Any exception, including a missing or non-numeric signedDate or resId, is printed and
		// the method returns false, so callers see failure only as false.
		boolean result = false;
		try {
			// The client's signed date is passed to verifySignature along with the certificate
			// alias and the session's domain.
			long clientDocDate = Long.parseLong(request.getParameter("signedDate"));
			String certAlias = request.getParameter("credentialsId");
			int pageId = Integer.parseInt(request.getParameter("resId"));
			EdmsFileManager.getStoredFilePath(pageId,currentSession.getDomainId());
			result = SigningManager.getInstance().verifySignature(pageId, certAlias, currentSession.getDomainId(), clientDocDate);		
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return result;
	}	
		
	/**
	 * With treatment updateAndSign, the certificate is made for the session user and signing
	 * follows at once. Otherwise it is made for the userId parameter and the type 1 confirmation
	 * is shown. A null result from createCertificate shows the type 5 page. Any exception,
	 * including a missing securePhrase failing at toCharArray, shows the type 2 page.
	 */
	public void verifySecurePhrase(UserSession currentSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String securePhrase = request.getParameter("securePhrase");
		String treatment = request.getParameter("treatment");
		try {
			if (treatment != null && treatment.equals("updateAndSign")){
				if (SigningManager.getInstance().createCertificate(currentSession.getDomainId(), currentSession.getUserId(), securePhrase.toCharArray()) != null) { 
					confirmCertificate(currentSession, request, response);
				} else {
					showErrorPage(currentSession, request, response, (byte)5);
				}
			} else {
			    if (SigningManager.getInstance().createCertificate(currentSession.getDomainId(), request.getParameter("userId"), securePhrase.toCharArray()) != null) { 
			    	showConfirmPage(currentSession, request, response, (byte)1);
				} else {
					showErrorPage(currentSession, request, response, (byte)5); // Absence of CA certificate  
				}
			}
		} catch (Exception ex){
			ex.printStackTrace();
			showErrorPage(currentSession, request, response, (byte)2);
		}
	}	
	
	/**
	 * Renders the same template as showErrorPage; only the type passed in changes the content.
	 */
	private void showConfirmPage(UserSession currentSession, HttpServletRequest request, HttpServletResponse response, byte type) throws Exception {
	    PrintWriter out = response.getWriter();
	    TemplateRegistry registry = TemplateLoader.getTemplates();
	    Template theTemplate = registry.get("oe_certificate_request_confirm");
	    TemplateRenderer renderer = theTemplate.createRenderer();
	    populateRequestPage(request, currentSession, renderer, type);
	    renderer.write(out);
	}
	
	private void showErrorPage(UserSession currentSession, HttpServletRequest request, HttpServletResponse response, byte type) throws Exception {
	    PrintWriter out = response.getWriter();
	    TemplateRegistry registry = TemplateLoader.getTemplates();
	    Template theTemplate = registry.get("oe_certificate_request_confirm");
	    TemplateRenderer renderer = theTemplate.createRenderer();
	    populateRequestPage(request, currentSession, renderer, type);
	    renderer.write(out);
	}
	
	/**
	 * Passes type 0, so the phrase page gets labels and echoed fields but no title or notes.
	 */
	public void showPhraseConfirm(UserSession currentSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
	    PrintWriter out = response.getWriter();
	    TemplateRegistry registry = TemplateLoader.getTemplates();
	    Template theTemplate = registry.get("oe_certificate_phrase_confirm");
	    TemplateRenderer renderer = theTemplate.createRenderer();
	    populateRequestPage(request, currentSession, renderer, (byte)0);
	    renderer.write(out);
	}


	/**
	 * Requires resId and asgnStatusId to parse to non-zero values; a missing or non-numeric one
	 * stays 0 and shows the type 2 page. It then signs the file found for resId with the session
	 * user's key. The signature is saved before the workflow notification is sent and before the
	 * confirm page is shown.
	 */
	public void confirmCertificate(UserSession currentSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String securePhrase = request.getParameter("securePhrase");
		String reason = request.getParameter("reason");
		int pageId = 0;
		try {
			pageId = Integer.parseInt(request.getParameter("resId"));
		} catch (Exception ex){
			// The logged value is always 0 here, because the failed parse left pageId unchanged.
			System.out.println("ERROR: Exception: confirmCertificate:resId=" + pageId);
		}
		if (pageId == 0){
			showErrorPage(currentSession, request, response, (byte)2);
			return;
		}
		int asgnStatusId = 0;
		try {
			asgnStatusId = Integer.parseInt(request.getParameter("asgnStatusId"));
		} catch (Exception ex){
			System.out.println("ERROR: Exception: confirmCertificate:asgnStatusId=" + asgnStatusId);
		}
		if (asgnStatusId == 0){
			showErrorPage(currentSession, request, response, (byte)2);
			return;
		}
		// The same server time is passed to sign and to saveSignature, so the stored date matches
		// the one that was signed.
		long serverDocDate = new java.util.Date().getTime();
		String clearFileName = EdmsFileManager.getPhysicalPathAny(pageId, currentSession.getDomainId());
		System.out.println("file name is : " + clearFileName);
		File theFile = new File(clearFileName);
		if (theFile.exists()) {
			byte[] signature = SigningManager.getInstance().sign(currentSession.getDomainId(), currentSession.getUserId(), securePhrase.toCharArray(), clearFileName, serverDocDate);
			// A null signature is reported with the type 4 wrong-pass-phrase page.
			if (signature == null || (signature != null && signature.equals(""))) {
				showErrorPage(currentSession, request, response, (byte)4);
			} else {
				SignatureDao.saveSignature(pageId, currentSession.getUserId(), signature, serverDocDate, reason);
				sendSignedNotification(currentSession, asgnStatusId, pageId, reason);
				SignConfirmPage.getInstance().showSignConfirm(currentSession, request, response);
			}
		} else {
			// A resource whose physical file is absent gets the type 6 page, and nothing is
			// signed.
			showErrorPage(currentSession, request, response, (byte)6);
		}
	}		
	
	/**
	 * A non-numeric or missing resId becomes 0 and is still looked up. Rows alternate style by
	 * index: 0 gives fbOdd and 1 gives fbEven. Names and formatted dates are inserted unescaped.
	 */
	public void showSignatureList(UserSession currentSession, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		PrintWriter out = response.getWriter();
	    TemplateRegistry registry = TemplateLoader.getTemplates();
	    Template template = registry.get("oe_workflow_signature_list");
	    TemplateRenderer renderer = template.createRenderer();
	    String content = "";
	    ArrayList docs=null;
	    int resId = 0;
	    try {
	    	resId = Integer.parseInt(request.getParameter("resId"));
		} catch (NumberFormatException ex) {
		}
		docs = SignatureDao.listSignatures(resId);
		renderer.set("actionURL", escapeHtml(request.getRequestURI()));
		renderer.set("domainId", currentSession.domainId);
		// Only a null list gives the no-signature row; an empty list sets signatureList to an
		// empty string.
		if (docs==null){
			renderer.set("signatureList", "<tr><td colspan='2'>There is not any signature.</td></tr>");
		} else {
			for (int n=0; n<docs.size(); n++) 
			{
				DocSignature doc=(DocSignature)docs.get(n);
				String styl=(n%2==0) ? "fbOdd" : "fbEven";		
		        content+="<tr class=\""+styl+"\" height=\"20px\">";
		        content+="<td>";
		        content+=doc.getFirstName()+" &nbsp;"+doc.getLastName();
		        content+="</td>";
		        content+="<td>";
				java.util.Date theDate=new java.util.Date(doc.getSignDate());
		        content+=DocUtil.formatDate(theDate);
		        content+="</td></tr>";
			}
			renderer.set("signatureList", content);
		}
		renderer.write(out);
	}	

	
	/**
	 * Builds a WFTransaction for the assignment status with the acting user, IP address and action
	 * type 10. The note is "Signed document: " plus the title, followed by the reason on
	 * CRLF-separated lines when a reason is given.
	 */
	private void sendSignedNotification(UserSession currentSession, int asgnStatusId, int pageId, String reason) throws Exception {
		WorkflowItem item = new WorkflowItem();
		item.setAsgnStatusId(asgnStatusId);
		String note = "Signed document: " + DocumentMgr.getInstance().getTitle(pageId);
		if (reason != null && !reason.equals("")) {
			note += "\r\nReason:\r\n" + reason;
		}
		WFTransaction message = new WFTransaction();
		message.setAssignment(item);
		message.setActionUserId(currentSession.userId);
		message.setIpAddress(currentSession.ipAddress);
		message.setActionType(10);
		message.setMessage(note);
		WorkflowFacade.getInstance().processItem(message);
	}
}
