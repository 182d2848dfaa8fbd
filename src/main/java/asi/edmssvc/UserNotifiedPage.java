/*
 * Renders the user-notified confirmation page by reading the userId request parameter, asking
 * MessageManager to send that user's password within the session's domain, and then writing the
 * oe_user_notified template to the response without setting any values. getInstance creates the
 * one shared instance on first use, and its init stores the Logger in a static field.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.MessageManager;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserNotifiedPage
{
	private static Logger logger = null;
	private static UserNotifiedPage instance = null;
	private static String lock = "block";

	public static UserNotifiedPage getInstance()
	{
		if(null == instance)
		{
			synchronized(lock)
			{
				instance = new UserNotifiedPage();
				instance.init();
			}
		}

		return instance;
	}

	private UserNotifiedPage()
	{
	}


	private void init()
	{
		try
		{
			logger = Logger.getInstance();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void renderUserNotified(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = response.getWriter();

		String sRootPath = "oe_user_notified";
		TemplateRenderer templates = TemplateLoader.getTemplates().get(sRootPath).createRenderer();

		// The id is taken directly from the request and is null when the parameter is absent; it
		// is passed on unchanged.
		String sUserId = request.getParameter("userId");
		String sDomainId = session.getDomainId();

		//Send notification to a user
		MessageManager.getInstance().sendPasswordByUserId(sUserId, sDomainId);

		templates.write(out);
		out.flush();
	}
}
