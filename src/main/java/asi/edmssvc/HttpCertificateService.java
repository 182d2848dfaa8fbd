/*
 * Routes certificate and signature requests by their subaction parameter, for users with a
 * session, and sends requests without a session to the login page. Each branch fetches
 * CertificateService.getInstance() itself; the certificateService field set in init is not read
 * here. A missing or unknown subaction is only logged, and no response is written.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpCertificateService implements HttpService {
	private asi.utility.Logger logger = null;
	private CertificateService certificateService = null;

	/**
	 * Failures are printed and ignored. If the logger could not be obtained, the log call below
	 * goes to a null logger.
	 */
	public void init(asi.utility.AppConfig cfg) throws Exception {
		try {
			logger = asi.utility.Logger.getInstance();
			certificateService = CertificateService.getInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
			// now ignore
		}

		log("Init HttpCertificateService");
	}

	public void close() throws Exception {
	}

	public void process(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		UserSession oUserSession = EdmsUserManager.getInstance().getSessionUser(
				req);

		try {
			if (oUserSession != null) { // user has already logged in, do
				// something...
				String sSubAction = req.getParameter("subaction");
				if (sSubAction != null) {
					if (sSubAction.equals("SHOW_CERTIFICATE_REQUEST_PAGE")) {
						CertificateService.getInstance()
								.showCertificateRequest(oUserSession, req, resp);
					} else if (sSubAction.equals("SHOW_CONFIRM_CERTIFICATE")) {
						CertificateService.getInstance().showPhraseConfirm(
								oUserSession, req, resp);
					} else if (sSubAction.equals("REQUEST_CERTIFICATE")) {
						CertificateService.getInstance()
								.verifySecurePhrase(oUserSession, req, resp);
					} else if (sSubAction.equals("CONFIRM_CERTIFICATE")) {
						CertificateService.getInstance().confirmCertificate(
								oUserSession, req, resp);
					} else if (sSubAction.equals("VERIFY_SIGNATURE")) {
						// The boolean that applySignature returns is passed straight to the
						// verification report.
						boolean verified = CertificateService.getInstance()
								.applySignature(oUserSession, req, resp);
						SignatureVerificationHandler.getInstance()
								.showVerificationReport(oUserSession, req, resp,
										verified);
					} else if (sSubAction.equals("LIST_SIGNATURE")) {
						// list signature
						CertificateService.getInstance().showSignatureList(
								oUserSession, req, resp);
					} else if (sSubAction.equals("SHOW_SIGNED_DOCUMENT")) {
						SignedDocumentsPage.getInstance().writeSignedDocuments(
								oUserSession, req, resp);
					} else {
						// An unknown subaction is logged and nothing is written to the response.
						log("Subaction unknow: " + sSubAction);
					}

				} else {
					log("Subaction unknow: " + sSubAction);
				}

			} // end if session
			else {
				LoginPage.getInstance().showLogin(req, resp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(e);
		}
	}

	/**
	 * Forwards to the shared logger; this needs init to have set it.
	 */
	public void log(String msg) {
		logger.log(msg);
	}

}
