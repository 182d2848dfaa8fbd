/*
 * Serves the CA certificate administration page. service lets only the login "system" through,
 * then dispatches on the treatment request parameter. It can show the create or import form,
 * create a certificate from form fields, or import one from a multipart upload, and then renders
 * the chosen template with details of the current CA certificate. Both creation and import
 * register serialized credentials with SigningManager before issuing or installing, and reload the
 * signing state afterwards. Any other user gets the not-authorized template, filled with only
 * menus, labels and the user's name.
 */
package asi.edmssvc;

import asi.edms.data.DocUtil;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserCredentials;
import asi.edmsapi.DocumentDetails;
import asi.edmsapi.FileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.SigningManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class CertificateManagerPage {

	/**
	 * Set by init when the singleton is first built and used by parseImportUpload to log install
	 * failures; stays null if Logger.getInstance throws, since init only prints the stack trace.
	 */
	private static asi.utility.Logger logger = null;
	private static CertificateManagerPage instance = null;
	/**
	 * Monitor for getInstance; Java interns string literals, so this is the same object as any
	 * other "block" literal in the program.
	 */
	private static String lock = "block";

	/**
	 * Builds the singleton on first call and runs init so the static logger is set before the
	 * instance is handed out.
	 */
	public static CertificateManagerPage getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new CertificateManagerPage();
				instance.init();
			}
		}

		return instance;
	}

	private CertificateManagerPage() {
	}

	private void init() {
		try {
			logger = asi.utility.Logger.getInstance();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Wraps msg in a JavaScript alert statement for the errorMsg slot, inserting it as is between
	 * single quotes, e.g. "Try again" gives alert('Try again');. A null msg yields an empty
	 * string, so no alert appears.
	 */
	private String alertScript(String msg) {
		if (msg == null)
			return "";
		else
			return new StringBuffer().append("alert('").append(msg).append("');").toString();
	}

	/**
	 * Returns 1 only when the login, after trimming surrounding whitespace, is exactly "system",
	 * otherwise 0, which service treats as not authorized; a null login makes trim throw
	 * NullPointerException.
	 */
	private int isSystemAdmin(String userLogin) {
		int status = 0;
		if (userLogin.trim().equals("system"))
			status = 1;
		return status;
	}

	/**
	 * Fills the management, create and import templates with shared menu and tab fragments, the
	 * form action, country options, the error alert, localized labels and fields describing the CA
	 * certificate from SigningManager. If fetching the certificate throws or returns null, every
	 * certificate field shows N/A instead.
	 */
	private void buildCertInfoPage(TemplateRenderer page,asi.edms.data.UserSession userInfo, HttpServletRequest request, String msg)
	throws Exception {
		// get action URL
		String action = "";
		String actionURL = "";
		actionURL = request.getRequestURI();
		action = request.getParameter("treatment"); 
		// setup content 
		page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userInfo));
		page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userInfo));
		page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userInfo));
		page.set("COMMON_PART_MENU_ITEM",  HtmlPageBuilder.getInstance().getTabsHtml(4, userInfo));
		page.set("actionURL", actionURL);
		String invalid = "N/A";
		X509Certificate cert = null;
		try	{ cert = asi.edmsapi.SigningManager.getInstance().getCaCertificate(); } 
		catch (Exception ex) {			ex.printStackTrace(); } 

		if (cert == null) {
			page.set("issuer", invalid);
			page.set("version", invalid);
			page.set("serialNum", invalid);
			page.set("signatureAlg", invalid);
			page.set("validFrom", invalid);
			page.set("validUntil", invalid);
			page.set("validity", invalid);
		}
		else {
			// get all relevant info from certificate 
			page.set("issuer", cert.getIssuerDN().getName().replaceAll(",","<br>"));
			page.set("version", Integer.toString(cert.getVersion()));
			page.set("serialNum", cert.getSerialNumber().toString()); 
			page.set("signatureAlg", cert.getSigAlgName());
			page.set("validFrom", DocUtil.formatDate(cert.getNotBefore()));
			page.set("validUntil", DocUtil.formatDate(cert.getNotAfter()));
			// checkValidity compares the certificate's validity window with the current time and
			// throws one of the two caught exceptions when outside it, which selects the status
			// text.
			try {
				cert.checkValidity();
				page.set("validity", "The certificate is valid");
			}
			catch (CertificateExpiredException ex) {
				page.set("validity"," The certificate has expired ");
			}
			catch (CertificateNotYetValidException ex) {
				page.set("validity", " The certificate is not yet valid ");
			}
		}
		page.set("countryList",WebFormHelper.buildCountryOptions(null));		
		page.set("errorMsg", alertScript(msg));		
		LabelResources.getInstance().populateLabels(page,null, userInfo.getLocale());
	}

	/**
	 * Fills the not-authorized template with the same menus and labels as the certificate page
	 * plus the user's full name and the tool title; no certificate data is read here.
	 */
	private void buildAdminPage(TemplateRenderer page, asi.edms.data.UserSession userInfo, HttpServletRequest request)
	throws Exception {
		// get action URL
		String actionURL = "";
		actionURL = request.getRequestURI();
		// setup content 
		page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userInfo));
		page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userInfo));
		page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userInfo));
		page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, userInfo));
		LabelResources.getInstance().populateLabels(page,null, userInfo.getLocale());
		page.set("actionURL", actionURL);
		String invalid = "N/A";
         page.set("UserName", userInfo.getFullName());
	 	 page.set("admintool", "CA Certificate Management");
	}

	/**
	 * show_create_new and show_import_new only display forms; create_new and import_new run the
	 * operation, then show the management page on success or the same form with an alert on
	 * failure; a missing or unknown treatment shows the management page.
	 */
	public void service(asi.edms.data.UserSession userInfo, HttpServletRequest request,  HttpServletResponse response)
	throws Exception {
		//get parms
		String treatment = request.getParameter("treatment");
		String error = null; 
		PrintWriter out = response.getWriter();
		TemplateRegistry certRegistry = TemplateLoader.getTemplates();
		Template tmplt = null;
		TemplateRenderer page = null;
		//proceed with logic

		if (isSystemAdmin(userInfo.getUserLogin()) == 0) {
			tmplt = certRegistry.get("admin_tool_not_authorized");
			page = tmplt.createRenderer();
			buildAdminPage(page, userInfo, request);
		}
		else { 
			// only superUser can access to CA Certificate management 
			if (treatment != null && treatment.equals("show_create_new")) {
				tmplt = certRegistry.get("oe_ca_cert_new");
			}
			else if (treatment != null && treatment.equals("show_import_new")) {
				tmplt = certRegistry.get("oe_ca_cert_import");
			}
			else if (treatment != null && treatment.equals("create_new")) {
				// create certificate from information 				
				if (createCertificate(userInfo, request))
					tmplt = certRegistry.get("oe_ca_cert_management");
				else {
					tmplt = certRegistry.get("oe_ca_cert_new");
					error = "The problem has been met during certificate creation. Try again .";
				}
			}
			else if (treatment != null && treatment.equals("import_new")) {
				// import certificate from the upload
				if (importCertificate(userInfo, request))
					tmplt = certRegistry.get("oe_ca_cert_management");
				else {
					tmplt = certRegistry.get("oe_ca_cert_import");
					// The doubled backslashes put the two-character sequences \n and \r into the
					// message, which the alert script then reads as JavaScript escapes for a line
					// break.
					error = "The problem has been met during certificate import." +
					"\\n\\rKeystore was tampered with, or password was incorrect. Try again .";
				}
			}
			else
				// display default 
				tmplt = certRegistry.get("oe_ca_cert_management");
			page = tmplt.createRenderer();
			// error is null unless an operation failed, so alertScript only produces an alert
			// after a failure.
			buildCertInfoPage(page,userInfo, request,error); // msg
		}
		page.write(out);
	}
	/**
	 * Copies the arguments into a new UserCredentials by position: first to id, second to login,
	 * third to password and fourth to email; both callers pass alias, certificate password, key
	 * password and domain id in that order.
	 */
	private UserCredentials createCredentials(String certAlias, String password, String email, String domainId) {
		// making serialized credentials for certificate authority
		UserCredentials credentials = new UserCredentials();
		credentials.setId(certAlias);
		credentials.setLogin(password);
		credentials.setPassword(email);
		credentials.setEmail(domainId);
		return  credentials;
	} 

	/**
	 * Issues a new CA certificate from the create form fields; returns true only when
	 * insertCertificateInfo, issueCaCertificate and reloadSigningState all complete without
	 * throwing, and any exception is printed and yields false.
	 */
	private boolean createCertificate(asi.edms.data.UserSession userInfo, HttpServletRequest request) {

		boolean opStatus = false;
		String domainId = "";
		// The default domain id comes from SystemDomainDao; if that lookup throws, the session's
		// own domain is used instead.
		try {
			domainId = SystemDomainDao.getDefaultDomainId();
		}
		catch (Exception ex) { 
			domainId = userInfo.getDomainId();
		}
		try {
			String owner = request.getParameter("name");
			String email = request.getParameter("email");
			String organization = request.getParameter("company");
			String location = request.getParameter("address");
			String country =  request.getParameter("country");
			String certAlias = request.getParameter("certAlias");
			String certPassword = request.getParameter("certPassword");
			String keyPassword = request.getParameter("keyPassword");
			
			// When the form sends no certPassword, the key password also serves as the certificate
			// password.
			if(certPassword == null) certPassword = keyPassword; 
			// serialized credentials for certificate authority
			String serializedCredentials = SigningManager.getInstance().insertCertificateInfo(
					createCredentials(certAlias, certPassword, keyPassword,  domainId));

			// The serialized credentials returned by insertCertificateInfo are passed along with
			// the alias and key password, and createCertificateInfo receives the form values
			// together with the fixed text "Certification Authority".
			SigningManager.getInstance().issueCaCertificate(certAlias, keyPassword,
					serializedCredentials, SigningManager.getInstance().createCertificateInfo(owner,
					"Certification Authority", country,location," ",email,organization));
			// Reached only if issuing did not throw.
			SigningManager.getInstance().reloadSigningState();
			opStatus = true;
		}
		catch (Exception ex) {ex.printStackTrace(); }
		return opStatus;
	}

	/**
	 * Resolves the domain the same way as createCertificate and delegates the upload work to
	 * parseImportUpload; signing state is reloaded whenever parsing returns without throwing, even
	 * when it reports false.
	 */
	private boolean importCertificate(asi.edms.data.UserSession userInfo, HttpServletRequest request) {

		boolean opStatus = false;
		String domainId = "";
		try {
			domainId = SystemDomainDao.getDefaultDomainId();
		}
		catch (Exception ex) { domainId = userInfo.getDomainId(); }
		try {
			opStatus = parseImportUpload(request, userInfo, domainId);
			SigningManager.getInstance().reloadSigningState();	 	    
		}
		catch (Exception ex) { ex.printStackTrace();  }
		return opStatus;
	}

	/**
	 * Reads the multipart request for the saveAs file name, certAlias, certPassword, keyPassword
	 * and the uploaded file, registers credentials, writes the file into the temporary upload
	 * directory and asks SigningManager to install it, removing the registered credentials when
	 * installation does not succeed.
	 */
	private boolean  parseImportUpload(HttpServletRequest request, asi.edms.data.UserSession userInfo,String domainId)
	throws Exception {	 	    
		FileItem fi = null;
		String certAlias = null;
		String certPassword = null;
		String keyPassword = null;
		boolean opStatus = false;
		/**
		 * process the upload. save it temporarily
		 */
		DiskFileUpload upload = WebFormHelper.createUploadHandler();
		// Decodes part headers, including field and file names, as UTF-8.
		upload.setHeaderEncoding("UTF-8");
		List items = null;
		try {
			items = upload.parseRequest(request);
		}
		catch (FileUploadException uplEx) {
			uplEx.printStackTrace();
			Logger.getInstance().logError("unable to parse request. ", uplEx);
		}
		//process the uploaded items
		Iterator i = items.iterator();
		int selectedFileID = -1;
		DocumentDetails documentDetails = new DocumentDetails();
		//set key 
		documentDetails.setKey("");

		String jspPage = null;
		String currentPath = null;
		String nextPage = null;
		FileItem inFile = null;

		while (i.hasNext()) {
			FileItem fileItem = (FileItem) i.next();
			// Unknown form fields are ignored; every non-form part replaces inFile, so with
			// several files only the last one is used.
			if (fileItem.isFormField())	{ // simple system field
				String name = fileItem.getFieldName();
				String val = fileItem.getString();
				if (name.equals("saveAs")) {
					documentDetails.setLabel(val);
					jspPage = val;
				}
				else if (name.equals("certAlias")) certAlias = val;
				else if (name.equals("certPassword") ) certPassword = val;
				else if (name.equals("keyPassword") ) keyPassword = val;
			}
			else inFile = fileItem;
		}
		// Same fallback as in createCertificate: the key password doubles as the certificate
		// password.
		if(certPassword == null) certPassword = keyPassword;

		// serialized credentials for certificate authority
		UserCredentials credentials = createCredentials(certAlias, certPassword, keyPassword,  domainId); 
		String serializedCredentials = SigningManager.getInstance().insertCertificateInfo(credentials);

		// temporary upload directory, with a default when none is configured
		String uploadPathTemp = FileManager.getTempDirectory();
		// A null or empty configured temp directory falls back to a fixed path.
		if ((uploadPathTemp == null)||(uploadPathTemp.equals(""))) uploadPathTemp = "/opt/oe2/upload/temp";

		String fileName = null;
		long fileSize = 0;
		fileName = documentDetails.getLabel();
		// Rejects a missing saveAs name or one resolving outside the temp directory, such as
		// "../x"; the method then returns false without writing anything.
		if (!isInsideFolder(uploadPathTemp, fileName)) {
			Logger.getInstance().logMessage(new StringBuffer().append("invalid file name: ").append(fileName).append(" uploadPathTemp: ").append(uploadPathTemp).toString());
			return opStatus;
		}
		// With no file chosen the browser sends an empty file name, so nothing is written or
		// installed and the result stays false.
		if (inFile.getName() != null && !inFile.getName().equals("")) {
			fileSize = WebFormHelper.writeUploadedFile( inFile, fileName, uploadPathTemp);
			if (fileSize < 0) {
				Logger.getInstance().logMessage(new StringBuffer().append("unable to save file: ").append(fileName).append(" uploadPathTemp: ").append(uploadPathTemp).toString());
			}
			documentDetails.size = fileSize;
			// import the certificate from the uploaded file

			try {			 
				 // Installs from the path the file was just written to, built from the same
				 // directory and name that isInsideFolder checked.
				 opStatus = SigningManager.getInstance().installCaCertificate(certPassword, uploadPathTemp + File.separatorChar + fileName,
							keyPassword,  certAlias, serializedCredentials);
			}
			catch (Exception ex) { System.out.println("ERROR : CACertificateMgr :importCertificate:" +
						 "Keystore was tampered with, or password was incorrect. See Log for details");
			   logger.logException(ex); }
			// Any false result, including one left after a caught exception, removes the
			// credentials registered above.
			if (!opStatus){	
				SigningManager.deleteCertificateInfo(serializedCredentials);
			}
		}
		return opStatus;
	}

	/**
	 * Makes both paths canonical, resolving .. segments, and accepts name only if it lands
	 * strictly below folder. The appended separator stops a base of /tmp/up from accepting
	 * /tmp/upload/x, and "." is refused because it resolves to /tmp/up itself. Null or empty names
	 * return false.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		if (name == null || name.equals(""))
			return false;
		File base = new File(folder).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return target.getPath().startsWith(basePath);
	}
} // end of file
