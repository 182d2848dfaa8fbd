/*
 * Builds the form for posting a new thread, or a reply to or an edit of one. setup must be called
 * first to store the session, request and response and fetch the data facade. render then reads
 * POST_PROPERTY, RELATIVEPATH and TITLE, fills the "New_Edit_Thread" template and writes it. A
 * failure while filling or writing is printed and rethrown as a ServletException.
 */
package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.DataFacade;
import asi.edms.data.UserSession;
import asi.htmltemplate.ServletPageBase;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ValueUtil;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NewThreadPage extends ServletPageBase
{
	private UserSession userSession;
	private String postProperty=null;
	private String relativePath=null;
	private String title=null;
	private DataFacade documentManager = null;
 
	public void setup(UserSession userSession, HttpServletRequest request, HttpServletResponse response)
	{
		this.userSession = userSession;
		this.request = request;
		this.response = response;
		documentManager = DataFacade.getInstance();
	}
	
	private void readParameters()
	{
	    postProperty = request.getParameter("POST_PROPERTY");
	    relativePath = request.getParameter("RELATIVEPATH");
	    title = request.getParameter("TITLE");
	}

	/**
	 * RELATIVEPATH must be numeric, since it is parsed as an id and looked up to get the path
	 * name. A missing or non-numeric value throws. A null lookup result becomes an empty string.
	 */
	private String getDocumentPath() throws Exception
	{
		String result = null;
		if(null != documentManager)
		{
			result = documentManager.lookupName(userSession, Integer.parseInt(relativePath));
		}
		if(result==null)
		{
			result = "";
		}
		return result;
	}
	/**
	 * "N", a missing value or any unknown value gives an empty title. "R" gives "Re: " plus the
	 * title only when a title was sent, so "Budget" becomes "Re: Budget". "E" adds "Ed: " without
	 * checking the title.
	 */
	private String getTitle()
	{
		String result = "";
		if( null == postProperty )
		{
			return result;
		}
		else if(postProperty.equals("N"))
		{
			result = "";
		}
		else if(postProperty.equals("R"))
		{
			if( title!=null && !title.equals("") )
			{
				result = "Re: "+title;
			}
		}
		else if(postProperty.equals("E"))
		{
			result = "Ed: "+title;
		}
		return result;
	}

	private void fillTemplate(TemplateRenderer page) throws Exception
	{
		page.set("enterpriseName", DocUtils.getEnterpriseName());
		page.set("enterpriseCopyRight", DocUtils.getEnterpriseCopyright());
		page.set("pageName", "Post an new Thread");
		page.set("documentPath", getDocumentPath());
		// Values taken from the request are HTML-escaped before they are embedded in the form.
		page.set("title", ValueUtil.escapeHtml(getTitle()));
		page.set("content", "");
		page.set("actionPost", request.getRequestURI());
		page.set("loginSessionId", userSession.getSessionId());
		page.set("POST_PROPERTY", ValueUtil.escapeHtml(postProperty));
		page.set("RELATIVEPATH", ValueUtil.escapeHtml(relativePath));
	}

	public void render() throws Exception 
	{
		PrintWriter out = response.getWriter();
		Template template =  TemplateLoader.getTemplates().get("New_Edit_Thread");
		TemplateRenderer  renderer = template.createRenderer();
		try
		{
			// readParameters must run before fillTemplate, because getTitle and getDocumentPath
			// read the fields it sets.
			readParameters();
			fillTemplate(renderer);
			renderer.write(out);
			out.flush();
		}
		catch(Exception e)
		{
			System.out.println("Error Message");
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
}
