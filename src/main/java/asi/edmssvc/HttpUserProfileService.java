/*
 * Serves user-profile requests. process first looks up the session user. When a non-blank userId
 * parameter is present, it builds a second UserSession for that profile and stores it in the
 * request attribute "ucontext", replacing any earlier value so that it travels with the request.
 * It then sends the subaction to the shared UserProfileAction, always passing the caller's own
 * session rather than the profile one. Without a session the login page is shown; an empty,
 * missing or unknown subaction is only logged, and UPDATE_PICTURE is accepted but does nothing.
 * init must run first because it fills all three handler fields.
 */
package asi.edmssvc;

import asi.edmsapi.EdmsUserManager;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Http Service for User Profile Management
 *
 * User Profile management including profile updated and working
 * folder as well as the profile visibility in the message center.
 */

public class HttpUserProfileService implements HttpService {

	private Logger logger = null;
	/**
	 * Shared handler and login page, fetched once in init and left null if that fails.
	 */
	private UserProfileAction userProfileHandler = null;
	private LoginPage loginRedirector = null;

	/**
	 * Constructor
	 *
	 */
	public HttpUserProfileService() {
	}

	public void init( AppConfig cfg ) 
    throws Exception{
		try {
			this.logger = Logger.getInstance();
			this.userProfileHandler = UserProfileAction.getInstance();
			this.loginRedirector = LoginPage.getInstance();
		} 
        catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() 
    throws Exception{
	}

	public void process(
		HttpServletRequest areq, 
		HttpServletResponse arsp)
	throws ServletException, IOException {

		UserSession ctx = EdmsUserManager
                .getInstance().getSessionUser(areq);   
        // Stays null unless a session exists and userId is non-blank.
        UserSession userContext = null;

        try {
            String uid = areq.getParameter( "userId" );
            // A userId made only of spaces trims to length 0 and is skipped; otherwise the
            // untrimmed value is what gets passed on.
            if( uid != null && uid.trim().length() > 0 && ctx != null) {
                // The profile context is built in the caller's domain and tagged with the client's
                // remote address.
                userContext = EdmsUserManager
                    .getInstance().buildUserContextFromProfile( 
                        uid, ctx.getDomainId(), areq.getRemoteAddr());
            }
            
            // Clearing first means a request without a usable userId ends with no "ucontext"
            // attribute at all.
            if (areq.getAttribute("ucontext") != null) {
                areq.removeAttribute("ucontext");
            }				
            if (userContext != null) {
                areq.setAttribute("ucontext", userContext);
            }

            if( ctx != null) {					      		
                String sub_action = areq.getParameter( "subaction" );
                // An empty subaction is treated the same as a missing one.
                if (sub_action != null  && !sub_action.equals("")) {			    				        
                    if( sub_action.equals( "SHOW_USER_PROFILE" ) 
                        || sub_action.equals( "SHOW_USER_PROFILE1" ) ) 
                    {
                        // Both names lead to the same profile view.
                        this.userProfileHandler.showProfile( ctx, areq, arsp );
                    }
                    else if( sub_action.equals( "UPDATE_USER_PROFILE" ) ) {
                        this.userProfileHandler.updateProfile( ctx, areq, arsp );
                    }
                    else if( sub_action.equals( "UPDATE_USER_WORKING_FOLDER" ) ) {
                        this.userProfileHandler.changeWorkingFolder( ctx, areq, arsp );
                    }
                    else if( sub_action.equals( "SET_USER_AS_ADMINISTRATOR" ) ) {
                        this.userProfileHandler.setAdministrator( ctx, areq, arsp );
                    }
                    else if( sub_action.equals( "UPDATE_PICTURE" ) ) {
                        // nothing to do for this subaction
                    }
                    else if( sub_action.equals( "CHANGE_MENU_SHOW_MODE" ) ) {
                        this.userProfileHandler.setProfileVisibility( ctx, areq, arsp );
                    }
                    else if( sub_action.equals( "SET_TEMPLATE" ) ) {
                        this.userProfileHandler.setTemplateUser( ctx, areq, arsp );                     
                    }
                    else if( sub_action.equals( "USER_VALIDATE" ) ) {
                        this.userProfileHandler.validateLoginId(ctx, areq, arsp);
                    }
                    else {
                        this.logger.log(
                            "Messages Process::unknow sub_action: " + sub_action);
                    }
                }
                else {
                    this.logger.log("Messages Process::sub_action: null");
                }
            }
            else { 
                this.loginRedirector.showLogin(areq, arsp); 
            }
        }
        catch (Exception e) {
            // Only printed; unlike the other branches, nothing here reaches the logger.
            e.printStackTrace();
        }
	}				
}
