/*
 * Front controller for the mail pages of a logged-in user. process first requires a session user,
 * then matches the subaction parameter against the action constants and hands the request to one
 * page, handler or sender singleton per value; with no subaction it renders the whole mail frame.
 * Each private handle method wraps its single call in a try block that prints and logs the
 * exception, so one failing page does not reach the catch in process. The public constants name
 * the subaction values, compose types, single-letter codes and frame treatments that the mail
 * pages exchange.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsUserManager;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpEmailService implements HttpService {

    /**
     * Folder names; INBOX_TREATMENT and DRAFT_TREATMENT below reuse two of them.
     */
    public static String INBOX_FOLDER = "inbox";
    public static String OUTBOX_FOLDER = "outbox";
    public static String DRAFT_FOLDER = "draft";

    //flags for determinig user action
    public static String MESSAGES_MENU_ACTION = "MESSAGES_MENU";
    public static String MESSAGES_FOLDER_ACTION = "MESSAGES_FOLDER";
    public static String MESSAGES_LIST_ACTION = "MESSAGES_LIST";
    public static String MESSAGES_BODY_ACTION = "MESSAGES_BODY";
    public static String SHOW_MESSAGE_ACTION = "SHOW_MESSAGE";
    public static String MESSAGES_SYNC_ACTION = "MESSAGES_SYNC";

    /**
     * MESSAGES_ACCOUNT is routed by process to MailAccountSetupAction.showSetup, which builds the
     * setup page.
     */
    public static String MESSAGES_ACCOUNT_ACTION = "MESSAGES_ACCOUNT";
    public static String MESSAGES_SAVE_ACCOUNT_ACTION = "MESSAGES_SAVE_ACCOUNT";
    public static String MESSAGES_DELETE_ACCOUNT_ACTION = "MESSAGES_DELETE_ACCOUNT";
    public static String MESSAGES_SET_DEFAULT_ACTION = "MESSAGES_SET_DEFAULT";

    /**
     * MESSAGES_COMPOSE renders the compose page through MessageComposeService; the two send values
     * split external sending (MessageComposeHandler) from internal sending (MessageSender).
     */
    public static String MESSAGES_COMPOSE_ACTION = "MESSAGES_COMPOSE";
    public static String MESSAGES_SEND_EXTERNAL_ACTION = "MESSAGES_SEND_EXTERNAL";
    public static String MESSAGES_SEND_INTERNAL_ACTION = "MESSAGES_SEND_INTERNAL";

    public static String MESSAGES_FOLDER_SHOW_ACTION = "MESSAGES_FOLDER_SHOW";
    public static String MESSAGES_FOLDER_EDIT_ACTION = "MESSAGES_FOLDER_EDIT";
    public static String MESSAGES_SAVE_TO_DRAFT_ACTION = "MESSAGES_SAVE_TO_DRAFT";
    public static String TEST_MAIL_SERVER_ACTION = "TEST_MAIL_SERVER";
    public static String MESSAGES_ADDRESS_BOOK_ACTION = "MESSAGES_ADDRESS_BOOK";

    /**
     * Both values go to MessagePageHandler: GET_LIST renders the message list and GET_CONTENT the
     * message view.
     */
    public static String MESSAGES_GET_LIST_ACTION = "MESSAGES_GET_LIST";
    public static String MESSAGES_GET_CONTENT_ACTION = "MESSAGES_GET_CONTENT";

    public static String MESSAGES_IMPORT_ACTION = "MESSAGES_IMPORT";
    //flags to determine compose action
    public static String NEW_TYPE = "New";
    public static String NEW_MESSAGE_TYPE = "NewMessage";
    public static String REPLY_TYPE = "Reply";
    /**
     * REPLY_ALL_TYPE holds a space, so in a URL it travels encoded, as Reply+All or Reply%20All,
     * and getParameter decodes it before any comparison.
     */
    public static String REPLY_ALL_TYPE = "Reply All";
    public static String FORWARD_TYPE = "Forward";
    public static String SAVE_MESSAGE_TYPE = "Save_Message";
    public static String OPEN_EXTERNAL_DRAFT_TYPE = "openExternalDraft";
    public static String OPEN_INTERNAL_DRAFT_TYPE = "openInternalDraft";

    /**
     * Several codes share a letter: ROW_READ_CODE and READ_FOLDER_CODE are both "R", the NEW_
     * codes "N" and the DELETE_ codes "D", so a code only has meaning together with the list it
     * belongs to.
     */
    public static String ROW_READ_CODE = "R";
    public static String NEW_FILTER_CODE = "N";
    public static String DELETE_FILTER_CODE = "D";
    public static String READ_FOLDER_CODE = "R";
    public static String NEW_FOLDER_CODE = "N";
    public static String DELETE_FOLDER_CODE = "D";
    public static String ALL_FILTER_CODE = "All";
    public static String SIGNATURE_TARGET_CODE = "S";
    public static String FILTER_CODE_E="E";
    public static String FILTER_CODE_F="F";
    public static String FILTER_CODE_G="G";

    // the three frames of the mail page and the mailbox/compose treatments
    public static String TOP_FRAME_SUBACTION = MESSAGES_MENU_ACTION;
    /**
     * These aliases take the value of the referenced field when the class initialises; since the
     * fields are not final, reassigning MESSAGES_FOLDER_ACTION later would not change
     * LEFT_FRAME_SUBACTION.
     */
    public static String LEFT_FRAME_SUBACTION = MESSAGES_FOLDER_ACTION;
    public static String RIGHT_TOP_FRAME_SUBACTION = MESSAGES_LIST_ACTION;
    public static String INBOX_TREATMENT = INBOX_FOLDER;
    public static String SENT_TREATMENT = "sent";
    public static String DRAFT_TREATMENT = DRAFT_FOLDER;
    public static String SEND_TREATMENT = "send";
    public static String RESEND_TREATMENT = "resend";
    public static String DEFAULT_BOX_TREATMENT = INBOX_TREATMENT;
    public static String NEW_MSG_TREATMENT = NEW_TYPE;
    public static String REPLY_TREATMENT = REPLY_TYPE;
    public static String REPLY_ALL_TREATMENT = REPLY_ALL_TYPE;
    public static String FORWARD_TREATMENT = FORWARD_TYPE;
    /**
     * Two levels of aliasing: COMPOSE_NEW_MSG_TREATMENT equals NEW_MSG_TREATMENT, which equals
     * NEW_TYPE, so all three hold "New".
     */
    public static String COMPOSE_NEW_MSG_TREATMENT = NEW_MSG_TREATMENT;
    public static String COMPOSE_REPLY_MSG_TREATMENT = REPLY_TREATMENT;
    public static String COMPOSE_REPLY_ALL_MSG_TREATMENT = REPLY_ALL_TREATMENT;
    public static String COMPOSE_FORWARD_MSG_TREATMENT = FORWARD_TREATMENT;
    public static String NEW_MAIL_FLAG = NEW_FOLDER_CODE;
    public static String POP3_CATEGORY = "P";
    public static String IMAP_CATEGORY = "I";
    
    /**
     * Set by init; every handle method's catch and the unknown-subaction branch log through it, so
     * init must run before process.
     */
    private Logger logger = null;

    public HttpEmailService() {
    }

    /* (non-Javadoc)
     * @see asi.utility.HttpService#init(asi.utility.AppConfig)
     */
    public void init(AppConfig config) throws Exception {
        try {
            this.logger = Logger.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /* (non-Javadoc)
     * @see asi.utility.HttpService#close()
     */
    public void close() throws Exception {
    }

    public void process(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // Looked up before the try block, so a failure here propagates to the caller instead of
        // being printed.
        UserSession uc = EdmsUserManager.getInstance().getSessionUser(req);

        String subAction;
        try {
            if (uc != null) {
                // Read only after the session check, so an anonymous request shows the login page
                // whatever subaction it carries.
                subAction = req.getParameter("subaction");

                if (subAction != null) {
                    // Comparison is exact and case-sensitive via equals, e.g. "messages_menu" does
                    // not match MESSAGES_MENU and ends in the unknown branch.
                    if (subAction.equals(MESSAGES_MENU_ACTION)) {
                        handleMenu(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_FOLDER_ACTION)) {
                        handleFolder(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_LIST_ACTION)) {
                        handleList(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_BODY_ACTION)) {
                        handleBody(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_COMPOSE_ACTION)) {
                        handleCompose(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_ACCOUNT_ACTION)) {
                        handleAccount(uc, req, resp);
                    } else if (subAction.equals(SHOW_MESSAGE_ACTION)) {
                        handleShowMessage(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_SEND_EXTERNAL_ACTION)) {
                        handleSendExternal(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_SEND_INTERNAL_ACTION)) {
                        handleSendInternal(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_FOLDER_SHOW_ACTION)) {
                        handleFolderShow(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_FOLDER_EDIT_ACTION)) {
                        handleFolderEdit(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_SAVE_TO_DRAFT_ACTION)) {
                        handleSaveToDraft(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_GET_LIST_ACTION)) {
                        handleGetList(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_GET_CONTENT_ACTION)) {
                        handleGetContent(uc, req, resp);
                    } else if (subAction.equals(TEST_MAIL_SERVER_ACTION)) {
                        // The mail server check is the only handler not given the session, though
                        // it is still reached only by a logged-in user.
                        handleTestMailServer(req, resp);
                    } else if (subAction.equals(MESSAGES_ADDRESS_BOOK_ACTION)) {
                        handleAddressBook(uc, req, resp);
                    } else if (subAction.equals(MESSAGES_IMPORT_ACTION)) {
                        handleImport(uc, req, resp);
                    }  else {
                        // An unmatched subaction is only logged; the response stays empty.
                        this.logger.log(
                                "Messages Process::unknow sub_action: " + subAction);
                    }
                } else {
                    // A request with no subaction gets the message frame from
                    // MessagePageRenderer.renderMessageFrame rather than the unknown-subaction
                    // log.
                    handleSyncDefault(uc, req, resp);
                }
            } else {
                // route the user back to the login page and tell them they need to log in.
                LoginPage.getInstance().showLogin(req, resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * MessagePageRenderer serves three subactions: the top menu here, the frame in
     * handleSyncDefault and a single message in handleShowMessage.
     */
    private void handleMenu(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            MessagePageRenderer.getInstance().renderTopMenu(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            // logException takes the exception itself, whereas the comment service logs
            // e.toString().
            this.logger.logException(e);
        }
    }

    //show folder in mail
    private void handleFolder(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
        	MessageFolderPage.getInstance().writePage(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    //show list page from remote email
    private void handleList(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        // MESSAGES_LIST renders the top list from MessagePageHandler, the same handler that serves
        // MESSAGES_GET_LIST and MESSAGES_GET_CONTENT.
        try {
            MessagePageHandler.getInstance().renderTopList(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    //compose page
    private void handleBody(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        // Despite the body subaction, this renders MessageComposePage, while MESSAGES_COMPOSE uses
        // MessageComposeService.
        try {
            MessageComposePage.getInstance().render(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    //build mail frame
    private void handleSyncDefault(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            MessagePageRenderer.getInstance().renderMessageFrame(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    //build and edit email account setup page.
    private void handleAccount(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            MailAccountSetupAction.getInstance().showSetup(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleCompose(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            MessageComposeService.getInstance().renderComposePage(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleShowMessage(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            MessagePageRenderer.getInstance().renderMessagePage(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleSendExternal(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            // External sending and saving drafts both go through MessageComposeHandler.
            MessageComposeHandler.getInstance().sendMessage(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleSendInternal(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            // Internal messages go to MessageSender instead of MessageComposeHandler.
            MessageSender.getInstance().sendMessage(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleFolderShow(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {

        try {
            // Show goes to handleShowAction; edit in handleFolderEdit goes to handleAction and
            // then redraws the folder pane.
            MessageFolderHandler.getInstance().handleShowAction(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }

    }

    private void handleFolderEdit(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {

        try {
            MessageFolderHandler.getInstance().handleAction(uc, req, resp);
            // Writes the folder page after the edit in the same response; if handleAction throws,
            // this step is skipped and only the error is logged.
            handleFolder(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleSaveToDraft(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {

        try {
            MessageComposeHandler.getInstance().saveDraft(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleTestMailServer(HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            // Uses only the request, so it does not depend on the session user's settings.
            MailServerCheck.getInstance().showMailCheck(req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleAddressBook(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            AddressBookHandler.getInstance().process(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    //get list from mail server
    private void handleGetList(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            MessagePageHandler.getInstance().renderMessageList(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleGetContent(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            MessagePageHandler.getInstance().renderMessageView(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

    private void handleImport(UserSession uc, HttpServletRequest req,
            HttpServletResponse resp) {
        try {
            // Import is delegated whole to MessageImportHandler.handleRequest, which receives the
            // same session, request and response.
            MessageImportHandler.getInstance().handleRequest(uc, req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logException(e);
        }
    }

}
