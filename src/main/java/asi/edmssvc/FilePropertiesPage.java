/*
 * Handles a file-properties request in two phases: setup stores the session, request and response
 * and fetches the service singletons, then render reads the RELATIVEPATH parameter, calls
 * renameRecord with it, and writes the Html_Forward template. That template carries the request
 * URI, session id and the status code looked up for that numeric value. Any failure during render
 * is rethrown as a ServletException.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

public class FilePropertiesPage extends asi.htmltemplate.ServletPageBase
{
	private asi.edms.data.UserSession userContext = null;
	private asi.edms.data.DataFacade fileManager = null;
	private asi.edms.data.DocumentMgr propertyService = null;
	private String relativePath = null;
	
	/**
	 * Must run before render, which reads the request and response assigned here.
	 */
	public void setup(asi.edms.data.UserSession userContext, HttpServletRequest request, HttpServletResponse response)
	{
		this.userContext = userContext;
		this.request = request;
		this.response = response;
		fileManager = asi.edms.data.DataFacade.getInstance();
		propertyService = asi.edms.data.DocumentMgr.getInstance();
	}

	private void readRelativePath()
	{
		this.relativePath = this.request.getParameter("RELATIVEPATH");
	}
	
	/**
	 * renameRecord is skipped when setup has not supplied a DataFacade.
	 */
	private void applyProperties() throws Exception
	{
		if (fileManager == null)
		{
			return;
		}

		fileManager.renameRecord(userContext, relativePath);
	}

	private void fillProperties(TemplateRenderer template) throws Exception
	{
		// relativePath must be numeric; a missing or non-numeric value throws here and render
		// rethrows it as a ServletException.
		int workflowStatus = propertyService.getStatusCode(Integer
				.parseInt(this.relativePath));
		template.set("action", this.request.getRequestURI());
		template.set("loginSessionId", this.userContext.getSessionId());
		template.set("RELATIVEPATH", workflowStatus + "");
		template.set("QUERY", "FILEADM_PROP");
	}

	public void render() throws Exception
	{
		PrintWriter writer = this.response.getWriter();

		// loads the Html_Forward template
		TemplateRenderer template = TemplateLoader.getTemplates().get(
				"Html_Forward").createRenderer();

		try
		{
			// reads the relative path parameter
			readRelativePath();

			applyProperties();

			fillProperties(template);

			template.write(writer);
			writer.flush();
		}
		catch (Exception e)
		{
			System.out.println("Error Message");
			e.printStackTrace();
			throw new ServletException(e);
		}
	}


}
