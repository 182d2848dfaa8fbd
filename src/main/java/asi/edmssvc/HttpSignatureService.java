/*
 * Serves a signature-drawing page and turns a submitted signature, a space-separated list of
 * integer coordinates, into a JPEG that becomes a user's signature image. process checks the
 * session and the "subaction" parameter, then either renders the "signature" template or calls
 * saveSignature. saveSignature clamps the requested size to configured maxima, calls
 * storeSignature, and renders either the "finish" template or the form again with an alert.
 * storeSignature checks rights, draws the image through renderSignature, registers it with
 * EdmsFileManager, moves it into the date directory, copies it to the signature directory and
 * records its file id on the target user's profile.
 */
package asi.edmssvc;

import asi.edmsapi.DocumentDetails;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.UserProfileDA;
import asi.edms.data.DocumentProperties;
import asi.edms.data.UserSession;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Http Signature Service
 */

public class HttpSignatureService implements HttpService {

	/**
	 * Null until init runs; storeSignature logs through it on every failure path.
	 */
	private Logger logger = null;

	/**
	 * Constructor
	 *
	 */
	public HttpSignatureService() {
	}

	public void init( AppConfig cfg)
    throws Exception {
		try {
			// A failure here is only printed, so init still returns normally and the logger may
			// stay null.
			this.logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close()
    throws Exception {
	}

	public void process( 
		HttpServletRequest areq, 
		HttpServletResponse arsp)
	throws ServletException, IOException {

        String subaction = areq.getParameter("subaction");
        try {
            UserSession ucontext = EdmsUserManager.getInstance().getSessionUser(areq);    
            if (ucontext != null) {
                // Only "saveSignature" is acted on; any other non-null subaction writes nothing,
                // while a missing one shows the drawing page.
                if (subaction != null) {
                    if( subaction.equals("saveSignature") ) {
                        this.saveSignature(ucontext, areq, arsp);
                    } 
                } 
                else {
                    this.showSignaturePage(ucontext, areq, arsp);    
                }
            } 
            else {
                //if session is invalid, redirect to login page
                LoginPage.getInstance().showLogin(areq, arsp);   
            }
        } 
        catch (Exception e) {
            // Every exception from the branches above is printed and swallowed, so the client
            // receives whatever had been written before the failure.
            e.printStackTrace();
        }
	}

	private void showSignaturePage(
        UserSession ucontext,
		HttpServletRequest req,
		HttpServletResponse rsp) 
	throws ServletException, IOException, Exception {
		PrintWriter out = rsp.getWriter();
		TemplateRegistry templates = TemplateLoader.getTemplates();

		TemplateRenderer template = templates
			.get("signature").createRenderer();
		// The form posts back to the same URI, so the submitted signature returns through process
		// with subaction set.
		template.set("actionURI", req.getRequestURI());
		template.set("Width_Signature", AppConfig.getInstance()
			.getProperty("Image.width.Signature"));
		template.set("Height_Signature", AppConfig.getInstance()
			.getProperty("Image.heigth.Signature"));
		template.set("userId", req.getParameter("userId"));
		template.write(out);
		out.flush();
    }
    
	private void saveSignature(
        UserSession ucontext,
		HttpServletRequest req,
		HttpServletResponse rsp)
	throws ServletException, IOException, Exception {
		String signature = req.getParameter("signature");
        // These defaults double as maxima when a property is missing or unparsable, because
        // parseInt on null also throws NumberFormatException; if only the height property fails,
        // maxWidth keeps its parsed value and maxHeight stays 30.
        int width = 180;
        int height = 30;
        int maxWidth = width;
        int maxHeight = height;
        try {
            maxWidth = Integer.parseInt(AppConfig.getInstance()
                .getProperty("Image.width.Signature"));
            maxHeight = Integer.parseInt(AppConfig.getInstance()
                .getProperty("Image.heigth.Signature"));
        }
        catch (NumberFormatException nfe) {
        }

        try { 
            width = Integer.parseInt(req.getParameter("width"));
        }
		catch (NumberFormatException nfe) {
		}
		try { 
            height = Integer.parseInt(req.getParameter("height"));
        }
		catch (NumberFormatException nfe) {
		}
		// Only out-of-range values are replaced. With maxWidth 300, a request of 500 becomes 300,
		// -5 becomes 300, and an absent parameter keeps the default 180.
		if (width <= 0 || width > maxWidth) {
			width = maxWidth;
		}
		if (height <= 0 || height > maxHeight) {
			height = maxHeight;
		}

		PrintWriter out = rsp.getWriter();
		TemplateRegistry templates = TemplateLoader.getTemplates();
        // A null result means success; otherwise it is the message shown to the user.
        String errorMsg = this.storeSignature( 
            ucontext, req.getParameter("userId"), 
            signature, width, height);

        TemplateRenderer template = null;
        if( errorMsg == null) {
		    template = templates
			    .get("finish").createRenderer();
            // The finish page calls a function on the opening window and closes this popup.
            template.set("finishScript", "\twindow.opener.mnProfile1();self.close();");

		} else {
		    // On failure the same form is rebuilt with the values showSignaturePage uses, plus an
		    // alert carrying the message.
		    template = templates.get("signature").createRenderer();
		    template.set("actionURI", req.getRequestURI());
		    template.set("Width_Signature", AppConfig.getInstance()
			    .getProperty("Image.width.Signature"));
		    template.set("Height_Signature", AppConfig.getInstance()
			    .getProperty("Image.heigth.Signature"));
		    template.set("userId", req.getParameter("userId"));
		    template.set("finishScript", "alert('" + errorMsg+ "');");
        }
		template.write(out);
		out.flush();
	}
	
	private String storeSignature(
        UserSession  userContext,
		String userId,
		String sig,
		int width,
		int height) 
	throws Exception {
		String errorMesg = null;

		if (sig.length() <= 0) {
			errorMesg = "Signature is invalid. Pleaes re-create your signature.";
			return errorMesg;
		}
		// another user's signature is changed only by one who may manage users
		if (!userContext.getUserId().equals(userId) && !EdmsSecurityManager.getInstance().checkAccessForUser("USER_MANAGER", userContext)) {
			// A user may always replace their own signature; changing another's requires the
			// USER_MANAGER access check.
			return "You are not authorized to perform this action.";
		}
        
		// Temp file path
		String defPath = FileManager.getTempDirectory();

		// file storage folder
		String datePath = FileManager.getDateDirectory();

        // Signature directory
        String sigPath = AppConfig.getInstance()
            .getProperty("Image.Path.Physical") 
            + File.separatorChar
            + AppConfig.getInstance().getProperty("Image.Path.Signature");

		// file path
		String fullpath = defPath + File.separatorChar + userContext.userId 
            + "_tmp" + ".jpg";

        // The document is described as "jpg" and its expiration is set to the current time.
        DocumentProperties prop = new DocumentProperties();
        prop.setDescription( "jpg" );
        prop.setExpiration( new Date( new java.util.Date().getTime()) );

        DocumentDetails document = new DocumentDetails();
        document.version = 0;
        document.setKey( "Signature File" );
        document.setLabel( userContext.userId + ".jpg" );
        document.setWorkflow( prop );

        File file = new File( fullpath );
		try {
			ImageIO.write(this.renderSignature(sig, width, height), "jpg", file);
		} catch (IOException ioe) {
			logger.error("Fail to generate signature based on users input."
                        + ioe.getMessage());
            file = null;
			errorMesg = "Fail to generate signature based on users input. \\r\\nPleaes verify IO permissions.";
			return errorMesg;
		}

		// The size is read from the temp file after the image has been written to it.
		document.size = file.length();       
		// The returned resource id names the image in both the date and signature directories.
		int fid = EdmsFileManager
            .createFileFromUpload(
				userContext, document, "S").getFileResourceId();

        File dateFile = new File( datePath, fid + ".jpg");
		try {
			// renameTo reports failure by returning false, so it is turned into an exception to
			// share the error path; the move also frees the temp name for the next save.
			if (!file.renameTo(dateFile)) {
				throw new IOException("renameTo returned false");
			}
		} 
        catch (Exception e ) {
			logger.error("Fail to rename file."+ e.getMessage());
			errorMesg = "Fail to rename file. \\r\\nPleaes verify IO permissions.";
			return errorMesg;
		}

        file = null;
        File file2 = new File( sigPath, fid + ".jpg" );
		try {
			// The date-directory file is kept, so after success two copies exist.
			FileManager.copyFile( dateFile, file2 );
		} 
        catch (IOException ioe) { 
            logger.error("Fail to copy file."+ ioe.getMessage());
			errorMesg = "Fail to copy file. \\r\\nPleaes verify IO permissions.";
            file2 = null;
            dateFile = null;
			return errorMesg;
		}

        // The profile updated belongs to the requested userId, which differs from the session user
        // when a user manager acts; the context reuses the caller's domain and IP address.
        UserSession targetUser = EdmsUserManager.getInstance()
            .buildUserContextFromProfile( 
            userId, 
            userContext.getDomainId(),
            userContext.ipAddress);
        // "S" matches the type code used when the file record was created.
        UserProfileDA.getInstance().updateUserImage( 
            targetUser, fid, "S" );

        file2 = null;
        dateFile = null;
		// errorMesg is still null here, which signals success to saveSignature.
		return errorMesg;
	}

	private RenderedImage renderSignature(String sig, int width, int height) 
		throws Exception {
		// TYPE_INT_RGB has no alpha channel, which matches the JPEG output.
		BufferedImage img = new BufferedImage(width, height,
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// Fill the canvas with white.
		Color c = Color.white;
		g.setColor(c);
		g.fillRect(0, 0, width, height);
		// Each four tokens form one segment: "10 5 40 5 40 5 40 25" draws (10,5)-(40,5) and
		// (40,5)-(40,25); with six tokens the last two are ignored. A token that is not an integer
		// throws NumberFormatException out of this method, and points beyond the canvas are
		// clipped.
		String[] linePoints = sig.split(" ");
		int x1, y1, x2, y2;
		int i = 0;
		g.setColor(Color.black);
		while (i + 4 <= linePoints.length) {
			// draw a line segment per 4 coordinates.
			x1 = Integer.parseInt(linePoints[i++]);
			y1 = Integer.parseInt(linePoints[i++]);
			x2 = Integer.parseInt(linePoints[i++]);
			y2 = Integer.parseInt(linePoints[i++]);
			g.drawLine(x1, y1, x2, y2);
		}
		g.dispose();
		return img;
	}	
    
}
