/*
 * Renders the "In_Chat_Mode" page. setup stores the user, request and response and gets the
 * DataFacade. renderPage then reads three request parameters and writes the template filled with
 * them plus the request URI and the user's session id. setup must run before renderPage, because
 * renderPage uses the stored request and response.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DataFacade;
import asi.edms.data.UserSession;
import asi.htmltemplate.ServletPageBase;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

public class ChatModePage extends ServletPageBase {

  /**
   * These fields hold one request's data, so an instance serves one request at a time.
   */
  private UserSession user;

  private DataFacade dataManager;
    
  //parameters
  private String relativePath = null;
  private String logicalPath = null;
  private String subject = null;
  
  //constructor
  public ChatModePage() {  
      
  }

  public void setup(UserSession user, HttpServletRequest request, HttpServletResponse response) {
    this.user = user;
    this.request = request;
    this.response = response;
    dataManager = DataFacade.getInstance();
    
  }

  /**
   * Parameter values are copied as given. An absent parameter stays null and is set into the
   * template as null.
   */
  private void readParameters() {
    
    relativePath = request.getParameter("RELATIVEPATH");
    logicalPath = request.getParameter("logicalPath");
    subject = request.getParameter("subject");
    
    
  }

  private void ensureDataReady() throws Exception {
    if (dataManager == null) {
      return;
    }
    
  }

  private void populateForm(TemplateRenderer template) throws Exception {
    
    template.set("actionPost", request.getRequestURI());
    
    template.set("loginSessionId", user.getSessionId());
    template.set("RELATIVEPATH", relativePath);  
    template.set("ConstantsForum", "136"); 
    template.set("logicalPath", logicalPath);
    template.set("subject", subject);
  }

  public void renderPage() throws Exception {
    PrintWriter out = response.getWriter();
    TemplateRegistry templateMgr = TemplateLoader.getTemplates();
    TemplateRenderer template = templateMgr.get("In_Chat_Mode").createRenderer();

    // Any failure in these steps is printed and rethrown wrapped in a ServletException. Getting
    // the writer and the template happens before the try, so those failures propagate unwrapped.
    try {
      readParameters();
      ensureDataReady();
      populateForm(template);
      template.write(out);
      out.flush();
    } catch (Exception e) {
    	System.out.println("Error Message");
    	e.printStackTrace();
      throw new ServletException(e);
    }
  }
  

}
