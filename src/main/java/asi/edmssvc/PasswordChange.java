/*
 * Shows the set-password form and applies a submitted new password. showPasswordForm fills the
 * "oe_set_password" template with the request's userId, that id normalized by EdmsUserManager, the
 * action URL and the labels. changePassword encrypts newPassword and stores it for that userId. It
 * then records a "change <login> password" entry through WebFormHelper, optionally sends a
 * password mail, and answers with a RESULT field. One instance is shared through getInstance.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class PasswordChange {

	private static Logger logger = null;
	
	private static PasswordChange instance = null;
	private static String lock = "block";
	
	public static PasswordChange getInstance() {
		if (instance == null) {
			synchronized(lock) {
				instance = new PasswordChange();
				instance.init();
			}			
		}
		return instance;
	}
	
	private PasswordChange() {
		
	}
	
	private void init() {
		
		try {
			logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	public void showPasswordForm(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		PrintWriter out = response.getWriter();
					
		TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_set_password").createRenderer();
		String userId = request.getParameter("userId");
		EdmsUserManager.getInstance();
		String loginId = EdmsUserManager.normalizeId(userId);
		renderer.set("actionURL", request.getRequestURI());
		renderer.set("userId", userId);
		renderer.set("loginId", loginId);
		
		LabelResources.getInstance().populateLabels(renderer, null, session.getLocale());
		
		renderer.write(out);
		
		out.flush();
	}
	
	public void changePassword(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {

		
		PrintWriter out = response.getWriter();
					
		String userId = request.getParameter("userId");
		EdmsUserManager.getInstance();
		String loginId = EdmsUserManager.normalizeId(userId);
		// newPassword is encrypted by AccessManager before it reaches
		// EdmsUserManager.changePassword.
		EdmsUserManager.getInstance().changePassword(session, userId, asi.edms.common.AccessManager.getInstance().encrypt(request.getParameter("newPassword")));
		WebFormHelper.saveDocumentAttribute(session, 0, 72, "change " + loginId + " password");
		// The mail is sent only when sendEmail equals "sendEmail", and the password text it
		// carries is taken from the password1 parameter.
		if (request.getParameter("sendEmail") != null && request.getParameter("sendEmail").equals("sendEmail"))
			MessageManager.getInstance().sendPasswordToAddress(userId, request.getParameter("password1"));

		// The response body is only the RESULT field, and the writer is flushed and closed after
		// it.
		WebFormHelper.writeField(out, "RESULT", true);
		
		out.flush();
		out.close();
	}
}
