package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmssvc.property.PropertyHandler;
import asi.htmltemplate.TemplateRenderer;
import asi.htmltemplate.TemplateLoader;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *    This class is called and shows the page that allows the user submit
 *  thumbnails.
 */
public class HttpFileEditService implements HttpService {

    private Logger logger = null;

    public HttpFileEditService() {
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#init(asi.utility.AppConfig)
     */
    public void init(AppConfig config) throws Exception {
        try {
            this.logger = Logger.getInstance();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#close()
     */
    public void close() throws Exception {
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void process(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        // Any non-null subaction, including an empty one, leads to the file edit. The value itself
        // is never inspected.
        String action = req.getParameter("subaction");

        try {
            UserSession uc = EdmsUserManager.getInstance().getSessionUser(req);

            if (uc != null) {
                if (action != null) {
                    handleFileEdit(uc, req, resp);
                } else {
                    //show image upload form
                    showUploadForm(uc, req, resp);
                }
            } else {
                // route the user back to the login page and tell them they need to log in.
                LoginPage.getInstance().showLogin(req, resp);
            }
        } catch (ServletException e1) {
            throw e1;
        } catch (IOException e1) {
            throw e1;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     *   Display the HTML template page that accepts a  image file upload.
     */
    private void showUploadForm(UserSession uc, HttpServletRequest req,
        HttpServletResponse resp) throws ServletException, IOException {
        // Without a "target" parameter, nothing is written and the response stays empty.
        if (req.getParameter("target") == null) {
            return;
        }

        try {
            // loads the upload file html structure for our template
            // get the output stream so we can write to it
            PrintWriter out = resp.getWriter();
            TemplateRenderer template = TemplateLoader.getTemplates()
                                              .get("image_upload")
                                              .createRenderer();
            template.set("actionURI", req.getRequestURI());
            template.set("target", req.getParameter("target"));

            // Only "S" gives the signature title. Any other target value is treated as a profile
            // upload.
            if (req.getParameter("target").equals("S")) {
                template.set("title", "Upload Signature File");
            } else {
                template.set("title", "Upload Profile File");
            }

            //write the result back to the browser client
            template.write(out);
            // The flush forces the page out before the request returns.
            out.flush();
        } catch (Exception ex) {
            // At this point we have a major problem so throw
            // it up the call stack.
            throw new ServletException(ex);
        }
    }

    /**
     *  Create the thumbnail of the edited file, then show the file properties page.
     */
    private void handleFileEdit(UserSession uc, HttpServletRequest req,
        HttpServletResponse resp) throws ServletException, IOException {
            
    		try {
    		    // A missing "fileResId" also fails here, since parseInt(null) throws
    		    // NumberFormatException.
    		    int resId = Integer.parseInt(req.getParameter("fileResId"));

    			// The thumbnail is created before the properties page is shown.
    			FileManager.createThumbnail(resId, uc.getDomainId());
    		} catch (NumberFormatException e) {
    		    // no valid file id, so no thumbnail is created
    		} catch (Exception e) {
    		    e.printStackTrace();
    		    this.logger.logError(e.getMessage());
    		} finally {
    		    try {
                    PropertyHandler.getInstance().doEditFile(uc, req, resp);
                } catch (Exception e) {
                    this.logger.logError(e.getMessage());
                }
    		}
    }
}
