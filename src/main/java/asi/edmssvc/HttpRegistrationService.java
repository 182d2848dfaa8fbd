/*
 * Handles user registration in two tiers. VALIDATE, REGISTER and SHOW_PAGE are served without any
 * session or permission check. The admin subactions first load the session user and must pass
 * EdmsSecurityManager.checkAccessForUser for that subaction name; otherwise the user is redirected
 * with an error. Each branch passes RegistrationController a page name that selects what it shows:
 * oe_registration for self-service and oe_admin_register for admin use. init must run before
 * process because it fills both fields, and exceptions are printed and logged rather than
 * rethrown.
 */
package asi.edmssvc;

import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.WebFormHelper;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Http Service for Register
 */

public class HttpRegistrationService implements HttpService {

	private Logger logger = null;
	/**
	 * Shared controller fetched in init; it stays null if the lookup there fails.
	 */
	private RegistrationController registrationHandler = null;

	/**
	 * Constructor
	 *
	 */
	public HttpRegistrationService() {
	}

	public void init( AppConfig cfg) 
    throws Exception {
		try {
			this.logger = Logger.getInstance();
			this.registrationHandler = RegistrationController.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Placed after the try, so it depends on logger having been set; if Logger.getInstance
        // failed, this call throws out of init.
        this.log("Init HttpRegistrationService");
	}

	public void close() 
    throws Exception {
	}

    public void process(
		HttpServletRequest areq, 
		HttpServletResponse arsp)
	throws ServletException, IOException {

        String subaction = areq.getParameter( "subaction" );  
        
        try {
            if(subaction != null){
                // The self-service branches need no session, so they can be used before a user
                // exists.
                if( subaction.equals( "VALIDATE" ) ) {
                    this.registrationHandler.validateUserId(areq, arsp, "oe_registration");
                }                
                else if( subaction.equals( "REGISTER" ) ) {
                    // The success page name is passed exactly as spelled here.
                    this.registrationHandler.handleRegister(areq, arsp, "success_registred");
                }
                else if( subaction.equals( "SHOW_PAGE" ) ) {
                    this.registrationHandler.showPage(areq, arsp, "oe_registration");               
                }
                else if(
                    subaction.equals( "USER_ADD" ) 
                    || subaction.equals( "USER_VALIDATE" )
                    || subaction.equals( "USER_REGISTER" ) 
                    || subaction.equals( "COPY_TEMPLATE" )
                    || subaction.equals( "COPY_INFO" )
                    || subaction.equals( "TEMPLATE_USER_VALIDATE" ) )
                {
                	// The session user is not null-checked here; what happens without a session is
                	// left to checkAccessForUser and the redirect helper.
                	UserSession ucontext = EdmsUserManager.getInstance().getSessionUser(areq);
					// Access is checked against the subaction name itself, so each admin subaction
					// can be permitted on its own.
					if( !EdmsSecurityManager.getInstance().checkAccessForUser(subaction, ucontext) ) {
						WebFormHelper.redirectWithError("You are not authorized to perform this action.", areq, arsp, ucontext);
					} else {
	                    if( subaction.equals( "USER_ADD" ) ) {
	                        this.registrationHandler.showPage(areq, arsp, "oe_admin_register");  
	                    }
	                    else if( subaction.equals( "USER_VALIDATE" ) || subaction.equals( "TEMPLATE_USER_VALIDATE" ) ) {
	                        // Plain and template validation share one admin validation page.
	                        this.registrationHandler.validateUserId(areq, arsp, "oe_admin_register"); 
	                    }
	                    else if( subaction.equals( "COPY_TEMPLATE" ) ) {
	                        this.registrationHandler.showAddFromTemplate(areq, arsp, "oe_admin_register");       
	                    }
	                    else if( subaction.equals( "COPY_INFO" ) ) {
	                        this.registrationHandler.showUserProfile(areq, arsp, "oe_admin_register");
	                    }
	                    else if( subaction.equals( "USER_REGISTER" ) ) {
	                        // Admin registration ends on a different success page from
	                        // self-service REGISTER.
	                        this.registrationHandler.handleRegister(areq, arsp, "oe_admin_success_registred");
	                    }
	                    else {
	                        this.logger.log("Subaction unknow: " + subaction);
	                    }
					}
                }
                else {
                    this.logger.log("Subaction unknow: " + subaction);
                }
            }
            else {
                this.logger.log("Subaction not supplied");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // The failure goes both to standard error and to the logger.
            this.logger.logException(e);
        }
	}

	/**
	 * Writes a message to the log.
	 * @param msg
	 */
	public void log(final String msg) {
		// Needs logger to be set, which only init does.
		this.logger.log(msg);
	}
}
