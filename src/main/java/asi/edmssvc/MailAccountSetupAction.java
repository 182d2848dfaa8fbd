/*
 * Handles the mail account setup page. A multipart form post is parsed into a SearchResult whose
 * generic fields carry the account settings, and the requested treatment (save, delete or set
 * default) is applied through EdmsMessageManager. The page template is then filled with the user's
 * accounts and written to the response. showSetup drives this sequence, so changes from the
 * submitted form are stored before fillAccounts reads the list back. Zero, one or several accounts
 * each lead to a different template branch: a no-account flag, a single prefilled edit form, or an
 * HTML table of rows built by buildAccountRows.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

import asi.edms.common.DocUtils;
import asi.edms.data.SearchResult;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.LabelResources;
import asi.edms.lotus.NotesMailReader;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/**
 * Edit user account data for the mail.
 *
 */
public class MailAccountSetupAction extends DocUtils {
    /**
     * Created on first use by getInstance; request data is passed through method arguments and is
     * not kept in fields.
     */
    private static MailAccountSetupAction instance = null;
    private static String lockName = "block";
    
    /**
     * Stays null if Logger.getInstance throws in the constructor.
     */
    private Logger logger = null;

    private MailAccountSetupAction() {
      // A failure to obtain the logger is printed and swallowed, so the action can still be
      // constructed.
      try {
        logger = Logger.getInstance();
      }catch(Exception e){
          e.printStackTrace();
      }
    }
    
    /**
     * Singleton.
     */
    public static MailAccountSetupAction getInstance() {
        if (instance == null) {
            synchronized (lockName) {
                instance = new MailAccountSetupAction();
            }
        }
        return instance;
    }

    /**
     * Save the account information to database.
     * @param account
     * @throws java.lang.Exception
     */
    private void saveAccount(SearchResult account) throws Exception {
        // Stores the record first, then passes it to NotesMailReader.moveIdFile; when an ID file
        // was uploaded, readForm put saveIdFile's return value into the record's title.
        EdmsMessageManager.getInstance().saveEmailAccount(account);

        NotesMailReader.moveIdFile(account);
    }

    private void deleteAccount(SearchResult account) throws Exception {
        // The account id travels in the record's kind field, which readForm sets from the
        // accountId form field.
        int id = account.getKind();

        EdmsMessageManager.getInstance().deleteEmailAccount(id);
    }

    private void updateAccountOwner(UserSession userSession, SearchResult account) throws Exception {
        int id = account.getKind();
        // The owner comes from the session, not from the form, so the default is set for the
        // logged-in user.
        String owner = userSession.userId;

        EdmsMessageManager.getInstance().setDefaultEmailAccount(owner, id);
    }

    private void fillAccountPage(UserSession userSession, TemplateRenderer pr) throws Exception {
        // Labels with the G18. prefix are loaded in the user's locale before the account data is
        // set on the same renderer.
        LabelResources.getInstance().populateLabels(pr, "G18.", userSession.getLocale());

        fillAccounts(userSession.userId, pr);
    }

    private void fillNoAccount(TemplateRenderer pr) throws Exception {
        // There is no stored account to edit, so accountId is set to 0.
        pr.set("noMoreAccount", "true");
        pr.set("accountId", "0");				
    }
	
    /**
     * Fill single account information in the data containing it.
     * @param accounts
     * @throws java.lang.Exception
     */
    private void fillSingleAccount(List accounts, TemplateRenderer pr) throws Exception {
        // Only the first element is read, because fillAccounts calls this only for a list of
        // exactly one entry.
        SearchResult account = (SearchResult)accounts.get(0);

        if (account != null) {
            // The generic SearchResult fields carry the account: kind is the id, filePath the
            // label, user the mail server, server the login, database the password, type the
            // protocol, hidden the SSL flag, deleted the Notes flag and priority the port;
            // readForm fills them the same way.
            int id = account.getKind();
            String mailLabel = account.getFilePath();
            String mailServer = account.getUser();
            String mailLogin = account.getServer();
            String mailPass = account.getDatabase();
            String mailType = account.getType();
            boolean mailSSL = account.isHidden();
            boolean mailNotes = account.isDeleted();
            int mailPort = account.getPriority();

            pr.set("accountId", String.valueOf(id));
            if (mailLabel != null) {
                pr.set("mailLabel", mailLabel);
            }
            if (mailServer != null) {
                pr.set("mailServer", mailServer);
            }
            if (mailLogin != null) {
                pr.set("mailLogin", mailLogin);
            }
            if (mailPass != null) {
                pr.set("mailPass", mailPass);
            }
            // A port of 0 or less, including the -1 that parseIntSafe returns for a non-numeric
            // value, leaves mailPort unset.
            if (mailPort > 0) {
                pr.set("mailPort", String.valueOf(mailPort));
            }
            fillProtocol(mailType, mailNotes, pr);
            fillSsl(mailSSL, pr);
        }

        // These flags are set even when the element was null, so a one-item list always gets the
        // single-account layout.
        pr.set("noMoreAccount", "true");
        pr.set("oneAccount", "true");
    }

    /**
     * Fill the accounts information for the current user.
     * @param accounts
     * @throws java.lang.Exception
     */
    private void fillAccountList(List accounts, TemplateRenderer pr) throws Exception {
        pr.set("accountList", buildAccountRows(accounts));
    }

    /**
     * Fill the accounts information for the current user.
     * @param owner
     * @param pr
     * @throws java.lang.Exception
     */
    public void fillAccounts(String owner, TemplateRenderer pr) throws Exception {
        // The list size picks the branch: null or empty gives the no-account flags, one entry the
        // prefilled form, and two or more the HTML table.
        List accounts = EdmsMessageManager.getInstance().listEmailAccounts(owner);

        if (accounts == null || accounts.size() == 0) {
            fillNoAccount(pr);
        } else if (accounts.size() == 1) {
            fillSingleAccount(accounts, pr);
        } else {
            fillAccountList(accounts, pr);
        }
    }

    /**
     * Builds one table row per account. The label is a link whose onclick calls modifyAccount with
     * the id, label, server, port, type, login, password and the SSL, auto-check and Notes flags;
     * the following cells show server, type, login and a check mark.
     */
    public String buildAccountRows(List accounts) throws Exception {
        StringBuffer message = new StringBuffer();
        String mailLabel, mailServer, mailLogin, mailCheck;
        String mailPassword, mailType;
        int mailId;
        boolean mailSSL, mailAutoCheck, mailNotes;

        for (int i = 0; i < accounts.size(); i++) {
            SearchResult account = (SearchResult)accounts.get(i);

            mailId = account.getKind();
            mailLabel = account.getFilePath();
            mailServer = account.getUser();
            mailType = account.getType();
            mailLogin = account.getServer();
            mailPassword = account.getDatabase();
            int mailPortNo = account.getPriority();
            mailSSL = account.isHidden();
            mailAutoCheck = account.isReadOnly();
            mailNotes = account.isDeleted();

            // A non-breaking space keeps the cell from being empty when auto-check is off.
            mailCheck = "&nbsp;";

            // A null label becomes No Name so the link has visible text; the other null strings
            // become empty, because appending a null String would write the word null into the
            // script call and cells.
            if (mailLabel == null) {
                mailLabel = "No Name";
            }
            if (mailServer == null) {
                mailServer = "";
            }
            if (mailType == null) {
                mailType = "";
            }
            if (mailLogin == null) {
                mailLogin = "";
            }
            if (mailPassword == null) {
                mailPassword = "";
            }
            if (mailAutoCheck) {
                mailCheck = "<img src=\"../images/checked.png\">";
            }

            message.append("<tr class=\"fbOdd\"><td>");

            message.append("<a href=\"#\" onclick=\"modifyAccount(");

            message.append(mailId);
            message.append(", '");
            message.append(mailLabel);
            message.append("', '");
            message.append(mailServer);
            message.append("', ");
            // The port and the three booleans are appended without quotes, so the script receives
            // them as a number and as true or false.
            message.append(mailPortNo);
            message.append(", '");
            message.append(mailType);
            message.append("', '");
            message.append(mailLogin);
            message.append("', '");
            message.append(mailPassword);
            message.append("', ");
            message.append(mailSSL);
            message.append(", ");
            message.append(mailAutoCheck);
            message.append(", ");
            message.append(mailNotes);

            message.append(");\"><font color=\"blue\">");

            message.append(mailLabel);

            message.append("</font></a></td>");
            message.append("<td>");
            message.append(mailServer);
            message.append("</td>");
            message.append("<td>");
            message.append(mailType);
            message.append("</td>");
            message.append("<td>");
            message.append(mailLogin);
            message.append("</td>");

            message.append("<td>");
            message.append(mailCheck);
            message.append("</td>");

            message.append("</tr>");
        }

        return message.toString();
    }

    /**
     * Set the selection for the mail type.
     * @param protocol
     * @param notes
     * @param pr
     * @throws java.lang.Exception
     */
    public void fillProtocol(String protocol, boolean notes, TemplateRenderer pr) throws Exception {
        // Exactly one of the four option flags becomes selected and the rest are cleared. Null or
        // pop3 selects POP3, and imap selects IMAP. Any other value selects isLotus when notes is
        // true and isLotus2 otherwise. Example: protocol "notes" with notes false selects
        // isLotus2.
        if (protocol == null ||
            protocol.equals("pop3")) {
            pr.set("isPOP3", "selected");
            pr.set("isIMAP", "");
            pr.set("isLotus", "");
            pr.set("isLotus2", "");
        } else {
            if (protocol.equals("imap")) {
                pr.set("isPOP3", "");
                pr.set("isIMAP", "selected");
                pr.set("isLotus", "");
                pr.set("isLotus2", "");
            } else {
                pr.set("isPOP3", "");
                pr.set("isIMAP", "");
                if (notes) {
                    pr.set("isLotus", "selected");
                    pr.set("isLotus2", "");
                } else {
                    pr.set("isLotus", "");
                    pr.set("isLotus2", "selected");
                }
            }
        }
    }

    /**
     * Set SSL flag.
     * @param ssl
     * @param pr
     * @throws java.lang.Exception
     */
    public void fillSsl(boolean ssl, TemplateRenderer pr) throws Exception {
        // Only a true flag sets isSSL; with false the key is left untouched.
        if (ssl) {
            pr.set("isSSL", "checked");
        }
    }

    /**
     * Handle the submitted account form and show the account setup page.
     * @param userSession
     * @param req
     * @param res
     */
    public void showSetup(UserSession userSession,
                          HttpServletRequest req,
                          HttpServletResponse res)throws Exception {
            // The form is processed before the template is filled, so the listed accounts already
            // reflect any save or delete from this request. If parsing fails, readForm returns
            // early and the page shows the stored accounts unchanged.
            readForm(userSession, req);

            // get the printwriter
            PrintWriter os = res.getWriter();

            // load the basic template.
            TemplateRenderer pr = TemplateLoader.getTemplates().get("oe_message_setup_account").createRenderer();

            pr.set("actionURL", req.getRequestURI());

            fillAccountPage(userSession, pr);

            // send the resultant document for final presentation
            pr.write(os);

    }

    /**
     * Returns null when parsing throws; the exception is discarded, and readForm treats null as no
     * submission.
     */
    private List parseUpload(HttpServletRequest req) {
        List inputs = null;

        try {
            DiskFileUpload upload = new DiskFileUpload();
            inputs = upload.parseRequest(req);
        } catch (Exception e) {
        }

        return inputs;
    }
    
    /**
     * Returns -1 when the text is not an integer, null included. readForm uses it for the port.
     */
    private int parseIntSafe(String param) {
        int res = -1;

        try {
            res = Integer.parseInt(param);
        } catch (Exception e) {
        }
        
        return res;
    }

    /**
     * Reloads the owner's list and reports whether any entry's kind equals id; a null list or no
     * match yields false. Example: for accounts with kinds 3 and 7, id 7 returns true and id 5
     * returns false.
     */
    private boolean ownsAccount(String owner, int id) throws Exception {
        List accounts = EdmsMessageManager.getInstance().listEmailAccounts(owner);
        if (accounts == null) {
            return false;
        }
        for (int i = 0; i < accounts.size(); i++) {
            SearchResult a = (SearchResult)accounts.get(i);
            if (a != null && a.getKind() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read the form data and create an object of type SearchResult.
     * @param req
     * @throws java.lang.Exception
     */
    private void readForm(UserSession userSession, HttpServletRequest req) throws Exception {
        String treatment = null;
        String fieldName = null;
        String value = null;
        // The record is created for the session user and filled item by item. Because treatment is
        // acted on only after the loop, the form fields may arrive in any order.
        SearchResult result = new SearchResult(userSession.userId);
        List inputs = parseUpload(req);

        if (inputs == null) {
            return;
        }

        Iterator it = inputs.iterator();
        while (it.hasNext()) {
            FileItem item = (FileItem)it.next();

            if (item.isFormField()) {
                fieldName = item.getFieldName();
                // Values are decoded as UTF-8 whatever encoding the request declares.
                value = item.getString("UTF-8");

                if (fieldName.equals("treatment")) {
                    treatment = value;
                } else if (fieldName.equals("accountId")) {
                    // Unlike the port, the id goes through parseIntOrZero rather than
                    // parseIntSafe.
                    result.setKind(parseIntOrZero(value));
                } else if (fieldName.equals("mailLabel")) {
                    result.setFilePath(value);
                } else if (fieldName.equals("mailServer")) {
                    result.setUser(value);
                } else if (fieldName.equals("mailType")) {
                    result.setType(value);
                } else if (fieldName.equals("mailSSL")) {
                    result.setHidden(parseFlag(value));
                } else if (fieldName.equals("mailLogin")) {
                    result.setServer(value);
                } else if (fieldName.equals("mailPass")) {
                    result.setDatabase(value);
                } else if (fieldName.equals("mailIIOP")) {
                    result.setDeleted(parseFlag(value));
                } else if (fieldName.equals("mailPort")) {
                    result.setPriority(parseIntSafe(value));
                }
            } else if (item.getSize() > 0) {
                // A non-form item with content is taken as the ID file; saveIdFile's return value
                // is kept in title so that saveAccount can pass it on to moveIdFile.
                result.setTitle(NotesMailReader.saveIdFile(item.getInputStream()));
            }
        }

        // Without a treatment field nothing is stored. The three checks are separate ifs. Save
        // runs when isRoot() is true on the record or the session user already owns the id. Delete
        // runs only when the session user owns the id.
        if (treatment != null) {
            if (treatment.equals(HttpEmailService.MESSAGES_SAVE_ACCOUNT_ACTION)
                    && (result.isRoot() || ownsAccount(userSession.userId, result.getKind()))) {
                saveAccount(result);
            }

            if (treatment.equals(HttpEmailService.MESSAGES_DELETE_ACCOUNT_ACTION)
                    && ownsAccount(userSession.userId, result.getKind())) {
                deleteAccount(result);
            }

            if (treatment.equals(HttpEmailService.MESSAGES_SET_DEFAULT_ACTION)) {
                updateAccountOwner(userSession, result);
            }
        }
    }
}
