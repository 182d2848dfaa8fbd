package asi.edmssvc;

import asi.edms.data.DataException;
import asi.edmsapi.EdmsBulletinManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the login page for a direct link to a file (getfile), pre-filled with the domain that
 * owns that file.
 */
public class LoginPageHandler
{
	private static LoginPageHandler instance = null;

	private LoginPageHandler()
	{
	}

	/**
	 * The singleton object getter method.
	 * @parameter type - None.
	 * @return LoginPageHandler - a singleton object of this class.
	 * @exception Exception - Any exception that happened in this method.
	 */
	public static LoginPageHandler getInstance() throws Exception
	{
		// No lock is taken here. initialize is empty and the class keeps no state.
		if(instance == null) {
			instance = new LoginPageHandler();
			instance.initialize();
		}
		return instance;
	}

	/**
	 * The initialization method.
	 * @parameter type - None.
	 * @return void
	 * @exception Exception - Any exception that happened in this method.
	 */
	private void initialize() throws Exception
	{
	}

	// Get default domain ID
	public String getDomainIdByResource(int resource_id) throws DataException, Exception
	{
		DbConnectionManager db = null;
		String domain_id = null;
		Connection conn = null;
		PreparedStatement ps = null;
		;
		ResultSet rs = null;

		try {
			//connect DB
			if(db == null)
				db = DbConnectionManager.getInstance(AppConfig.getInstance());


			conn = db.getConnection();

			if(resource_id >= 0) {
				// Only current rows (Status 'C') of type 'F' match. With no match domain_id stays
				// null.
				ps = conn.prepareStatement("SELECT Domain_ID  FROM Doc_Resources " +
				 " WHERE Status='C' and FR_Type='F' and Doc_Resource_ID=? ");
				ps.setInt(1,resource_id);
			}

			rs = ps.executeQuery();

			if(rs.next()) {
				domain_id = rs.getString(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The statement is closed and the connection is handed back through releaseConnection,
			// whatever the outcome.
			if(ps != null)
				ps.close();
			if(conn != null)
				db.releaseConnection(conn);

			rs = null;
		}

		return domain_id;
	}

	// Get default domain name
	public String getDomainNameById(String domain_id) throws DataException, Exception
	{
		DbConnectionManager db = null;
		String domain_name = null;
		Connection conn = null;
		PreparedStatement ps = null;
		;
		ResultSet rs = null;

		try {

			// A null id gives "" instead of null. A missing domain row returns null.
			if(domain_id == null) {
				return "";
			}

			//connect DB
			if(db == null)
				db = DbConnectionManager.getInstance(AppConfig.getInstance());


			conn = db.getConnection();

			if(domain_id != null) {
				ps = conn.prepareStatement("SELECT Domain_Name  FROM System_Domain " +
				 " WHERE Domain_ID=? and Status='C'");
				ps.setString(1,domain_id);
			}

			rs = ps.executeQuery();

			if(rs.next()) {
				domain_name = rs.getString(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if(ps != null)
				ps.close();
			if(conn != null)
				db.releaseConnection(conn);

			rs = null;
		}
		return domain_name;
	}

	/**
	 * The generation method.
	 * @parameter request - The http request.
	 * @parameter response - The http response.
	 * @return void
	 * @Exception Exception
	 */
	private void renderLoginPage(HttpServletRequest request, HttpServletResponse response, String error) throws Exception
	{
		PrintWriter out = response.getWriter();
		TemplateRenderer templates = TemplateLoader.getTemplates().get("ref_login").createRenderer();
		try {
			fillLoginTemplate(request, response, templates, error);
			// The page is written only when no redirect has already committed the response.
			if(response.isCommitted())
				return;
			templates.write(out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

	/**
	 * The utility method to fill out the template data.
	 * @parameter request - The http request.
	 * @parameter response - The http response.
	 * @parameter TemplateRenderer - The templates.
	 * @parameter error - The login message, or null.
	 * @return void
	 * @exception Exception - Any exception that happened in this method.
	 */
	private void fillLoginTemplate(HttpServletRequest request, HttpServletResponse response, TemplateRenderer templates, String error) throws Exception
	{
		int fileId = WebFormHelper.getIntParameterOrZero(request, "getfile");
		// A getfile value below 1 redirects with FileNotExist and fills nothing.
		if( fileId < 1 ) {
			WebFormHelper.redirectWithFlaggedErrorUrl( "FileNotExist", request, response);
			return;
		}


		// Each step that finds nothing (no current file row, no current domain row) redirects with
		// the same FileNotExist error.
		String domain_id = getDomainIdByResource(fileId);
		if(domain_id == null) {
			WebFormHelper.redirectWithFlaggedErrorUrl( "FileNotExist", request, response);
			return;
		}

		String default_domain = getDomainNameById(domain_id);
		if(default_domain == null) {
			WebFormHelper.redirectWithFlaggedErrorUrl("FileNotExist", request, response);
			return;
		}


		if(error != null) {
			templates.set("login_message", error);
		}

		templates.set("actionUrl", request.getRequestURI());
		templates.set("preLoginId", request.getParameter("loginId"));
		templates.set("preDomainId", domain_id);
		// domain_list holds the single owning domain's name, not a set of options.
		templates.set("domain_list", default_domain);
		templates.set("id", String.valueOf(fileId));
		templates.set("newsList", buildNewsFrame(request.getRequestURI()));
	}

	/**
	 * The displaying method.
	 * @parameter request - The http request.
	 * @parameter response - The http response.
	 * @return void
	 * @Exception Exception
	 */
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// A posted login name means that login failed.
		renderLoginPage(request, response, request.getParameter("login_name") == null ? null
				: LabelResources.getInstance().getErrorMessage("G01.", request.getLocale(), "LoginError"));
	}/* End handleRequest(...)*/

	/**
	      * Fill out the news frame
	      * @parameter actionURL - The request URI.
	      * @return String
	      */
         private String buildNewsFrame(String actionURL ) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		// The news frame URL always asks for language "en".
		String language = "en";

		// Without bulletins of kind "E", a static image cell takes the place of the news frame.
		if( !EdmsBulletinManager.getInstance().hasBulletins( "E" ) ) {
			sb.append( "<tr><td width=\"236\" height=\"202\" background=\"../images/background.gif\"><img src=\"../images/login_right.gif\" border=\"0\"></td></tr>" );
		} else {
			//get the newsList iframe
			String actionSrc = actionURL + "?action=BULLETIN_REQUEST" + "&subaction=VIEW_NEWS" + "&language="+language;
			sb.append ("<tr><td width=\"236\" height=\"20\" class=\"newsTitle\">" );
			sb.append ("News");
			sb.append ("</td></tr>" );
			sb.append ("<tr><td width=\"236\" height=\"182\">" );
			sb.append ("<iframe width=\"236\" height=\"182\" src=\"" );
			sb.append (actionSrc );
			sb.append ("\" marginwidth=\"0\" marginheight=\"0\" hspace=\"0\" vspace=\"0\" scrolling=\"no\" frameborder=\"0\"></iframe>" );
		}
		return sb.toString();
	}/* End buildNewsFrame() */

}
