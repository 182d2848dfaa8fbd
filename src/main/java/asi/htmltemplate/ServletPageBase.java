/*
 * Abstract base giving servlet-backed pages fields for the current request and response.
 */
package asi.htmltemplate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletPageBase {

	protected HttpServletRequest request;
	
	protected HttpServletResponse response;
}
