package asi.edmssvc;

import java.io.PrintWriter;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocSignature;
import asi.edms.data.FileData;
import asi.edms.data.SignatureDao;
import asi.edms.data.DocUtil;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.SigningManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

/**
 *
 * Renders the document sign confirmation page.
 */
 
public class SignConfirmPage {

	private static SignConfirmPage instance = null;
	private static String lock = "block";

	private SignConfirmPage() {
	}

	/**
	 * Creates the instance on the first call; the page keeps no state between requests.
	 */
	public static SignConfirmPage getInstance() throws Exception{
		if(instance == null) {
			synchronized(lock) {
				instance = new SignConfirmPage();
			}
		}
		return instance;
	}
	
    /**
     * Show Sign Confirm template
     *
     * @param 	session	UserSession				User information. Each user connect to the server once has a UserSession.
     * 			req	HttpServletRequest		Standard Http Servlet request.
     * 			resp	HttpServletResponse		Standard Http Servlet response.
	 * @return	None. 
     * @exception	Exception
     */	
	public void showSignConfirm(UserSession session, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		PrintWriter out = resp.getWriter();
		
		TemplateRegistry templateReg = TemplateLoader.getTemplates();
		TemplateRenderer template = null;
		template = templateReg.get("oe_doc_sign_confirm").createRenderer();
		
		// Fill in the sign Confirm template
		fillSignConfirm(req, session, template);
		
		// output HTML page to the browser
		template.write(out);
	} 
	
	/**
     * To fill in sign confirm page. Render is done by the Template lib.
     *
     * @param 	req	HttpServletRequest		Standard Http Servlet request.
     * 			session	UserSession				User information. Each user connect to the server once has a UserSession.
     * 			template	TemplateRenderer	the current rendering context. 
	 * @return	None. 
     * @exception	Exception
	 */
	private void fillSignConfirm(HttpServletRequest req, UserSession session, TemplateRenderer template) throws Exception {
		String actionURL = req.getRequestURI();
		
		template.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		template.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		template.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		template.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(11, session));

		LabelResources.getInstance().populateLabels(template, "G42.", session.getLocale());
		
		template.set("actionURL", actionURL);
		// taskId is passed to the template as received, and may be null.
		template.set("taskId", req.getParameter("taskId")); 
		
		// resId is required; a missing or non-numeric value throws NumberFormatException.
		int resId = Integer.parseInt(req.getParameter("resId"));
		//get signature from DB to show
		DocSignature docrec = SignatureDao.getLatestSignature(resId, session.getUserId());
		
		FileData fm = EdmsFileManager.getFileDataById(resId, session.getDomainId());
		
		template.set("userName", session.getFullName());
		template.set("docName", fm.getFileName());
		template.set("fileName", fm.getFileName());
		template.set("filePath", fm.externalRef);
		
		template.set("parentId", String.valueOf(fm.revision));
		
		template.set("signedBy", session.getFullName());
		
		// format date string
		Date signDate = new Date(docrec.getSignDate());
		String signedDate = DocUtil.formatDate(signDate);
		
		template.set("onDate", signedDate);
		
		// the image for the signature
		template.set("signatureURL", WebFormHelper.buildPhotoPath(docrec.getSignatureImageId(), req.getContextPath(), "S"));
		
		// get the certification
		SigningManager smanager = SigningManager.getInstance();
		// The certificate shown is the CA certificate from SigningManager, the same for every
		// document.
		X509Certificate sigCertificate = smanager.getCaCertificate();
		
		if (sigCertificate != null) {
			// Each comma in the issuer DN becomes a line break, e.g. "CN=x, O=y" becomes "CN=x<br>
			// O=y".
			template.set("issuer", sigCertificate.getIssuerDN().getName().replaceAll(",", "<br>"));
			// X509Certificate.getVersion returns 1 to 3, e.g. 3 for an X.509 v3 certificate.
			template.set("version", Integer.toString(sigCertificate.getVersion()));
			try {
				// Validity is checked against the current time, not against the signing date.
				sigCertificate.checkValidity();
				template.set("validity", "The certificate is valid");
			} catch (CertificateExpiredException e) {
				template.set("validity", " The certificate has expired ");
			} catch (CertificateNotYetValidException e) {
				template.set("validity", " The certificate is not yet valid ");
			}
		} else  {
			// Without a certificate, all three fields show N/A.
			String NA = "N/A";
			template.set("issuer", NA);
			template.set("version", NA);
			template.set("validity", NA);
		} // end else sigCertificate is null
		
	} // end method fillSignConfirm
}
