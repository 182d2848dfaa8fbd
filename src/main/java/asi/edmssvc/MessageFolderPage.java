/*
 * Renders the left-frame page that lists message folders and mail accounts for the session's user.
 * writePage loads the oe_messageleftfolder template and fills in its labels and menu language. It
 * then reads the source flags, account id and optional sent message from the request and hands
 * them to populateTemplate. populateTemplate fetches the user's email accounts once and uses that
 * list for the source flags, the account-switch links and the folder label. Folder rows come from
 * foldersHtml, which renders one oe_messagefolderitem template per folder.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.CodeLabelPair;
import asi.edms.data.UserSession;
import asi.edms.data.SearchResult;
import asi.edmsapi.EdmsMessageManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/** 
 * Message Folder List Page builder represents singleton object which is responsible 
 * for generating page that presents left frame with folder list.
 */
public class MessageFolderPage
{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MessageFolderPage instance = null; 
    private static String syncLock = "block";

    private Logger logger = null;

    private MessageFolderPage()
    {
        try
        {
            logger = Logger.getInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        } 
    }


    /**
     * Creates the instance lazily while holding syncLock; the constructor only fetches the logger.
     */
    public static MessageFolderPage getInstance()
    {

        if (instance == null)
        {
            synchronized(syncLock)
            {
                instance = new MessageFolderPage();
            }
        }
        return instance;
    }

    /**
     * Sets the source flags, folder list, sent message, other accounts and
     * folder label on the template.
     */
    private void populateTemplate(UserSession session,
                                  TemplateRenderer t, boolean i, boolean o, String sentMsg, int accountId) throws Exception {

        // The user id keys both the account lookup and the folder lookup.
        String clientKey = session.userId;
        List accounts = EdmsMessageManager.getInstance().listEmailAccounts(clientKey);

        boolean hasNoAccounts = true;
        if (accounts != null && accounts.size() != 0)
        {
            hasNoAccounts = false;
        }

        // set account flags:
        if (accountId != 0 && !hasNoAccounts) {
            // The request flags are honored only when accountId is non-zero and the user has at
            // least one account.
            t.set("source_internal", i ? "T" : "");
            t.set("source_external", o ? "T" : "");
        } else {
            // Fallback when accountId is 0 or the user has no accounts: the request flags are
            // ignored, internal mode is forced and the internal link is hidden.
            t.set("source_internal", "T");
            t.set("source_external", "");
            t.set("showIntLink", "display:none");
        }
        // List folders
        t.set("folderList", foldersHtml(clientKey, accountId));

        // Sent status message
        if (sentMsg != null) {
            // Set only when the request carried a sentMsg parameter, and escaped because it comes
            // straight from the request.
            t.set("sentMsg", escapeHtml(sentMsg));
        }

        // Other accounts:
        if (hasNoAccounts)
        {
            // With no accounts, no switch links are built and the noMoreAccount flag is set
            // instead.
            t.set("noMoreAccount", "true");
        }
        else
        {
            t.set("accountOptions", accountOptionsHtml(accounts, accountId));
        }
        t.set("accountId", String.valueOf(accountId));
        
        t.set("folderLabel", getFolderLabel(session, accountId, accounts));
    }

    /**
     * Uses the internal-message label when accountId is 0 or there are no accounts. Otherwise it
     * takes the label of the account whose getKind equals accountId, and uses "Noname" if none
     * matches or the title is empty.
     */
    private String getFolderLabel(UserSession session, int accountId, List accounts)
    {
    	Locale locale = session.getLocale();
        LabelResources labels = LabelResources.getInstance();
    	
    	String label = "";
    	if (accountId == 0 || accounts == null || accounts.size() == 0)
    	{
    	    label = labels.getLabel("G16_2.", locale, "InternalMessage");
    	    return label; 
    	}
    	
    	for (int i = 0; i < accounts.size(); i++)
    	{
    	    SearchResult pair = (SearchResult) accounts.get(i);
    	    if (pair.getKind() == accountId)
    	    {
    		label = escapeHtml(pair.getFilePath());
    		break;
    	    }
    	}
    	if (label == null || label.equals(""))
    	    label = "Noname";
    	
    	return label;
    }

    /**
     * Returns formatted HTML text for a particular folder.
     */
    private String folderItemHtml(CodeLabelPair folder, int i) throws Exception {
        // Creates a new renderer from the oe_messagefolderitem template for each folder; i is the
        // folder's 0-based position in the list.
        TemplateRenderer t = (TemplateLoader.getTemplates().get("oe_messagefolderitem")).createRenderer();
        t.set("folderName", escapeHtml(folder.getLabel()));
        t.set("folderId", String.valueOf(folder.getCode()));
        t.set("index", String.valueOf(i));
        
        return t.toString();
    }

    /**
     * Concatenates one rendered item per folder in list order; a null list gives "".
     */
    private String foldersHtml(String clientKey, int accountId) throws Exception {

        String foldersHtml = "";
        List folders = EdmsMessageManager.getInstance().listFolders(clientKey, accountId);
        if (folders != null) {
            CodeLabelPair folder;
            for (int i = 0; i < folders.size(); i++) {
                folder = (CodeLabelPair)folders.get(i);
                foldersHtml += folderItemHtml(folder, i);
            }
        }
        return foldersHtml;
    }

    /**
     * Builds accounts HTML text for the ones that are different
     * from accountId.
     */
    private String accountOptionsHtml(List accounts, int accountId) throws Exception {
        
	// Builds a link for each account except the current one. For example, accounts of kind 3 and 5
	// with accountId 3 give a single showSpecifiedAccount(5, 1) link. A null list returns "".
	StringBuffer sb = new StringBuffer();
	
        String html = "";
        int kind;
        String accountName;
        if (accounts != null){
            for (int i = 0; i < accounts.size(); i++) {
                SearchResult account = (SearchResult)accounts.get(i);
                kind = account.getKind();
                if (kind != accountId) {
                    // A null or empty title is shown as Noname, the same fallback getFolderLabel
                    // uses.
                    accountName = account.getFilePath();
                    if (accountName == null || accountName.equals(""))
                        accountName = "Noname";
                    
                    sb.append("<a href=\"javascript:showSpecifiedAccount(");
                    sb.append(kind);
                    sb.append(", 1);\">");
                    sb.append(escapeHtml(accountName));
                    sb.append("</a><br>");
                }
            }
    	    html = sb.toString();
        }
        return html;
    }

    /**
     * Unlike the tree renderer, returns "" for null, so template values are never null. An
     * apostrophe becomes &#39;.
     */
    private static String escapeHtml(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Executes all the tasks: gets template parameters, populates it and writes out.
     */
    public void writePage(UserSession session,
                HttpServletRequest req, HttpServletResponse res) throws Exception {
        
    	PrintWriter out = res.getWriter();

        TemplateRenderer t = (TemplateLoader
            .getTemplates().get("oe_messageleftfolder")).createRenderer();
        LabelResources labels = LabelResources.getInstance();
        // Fills in the labels with the "G16_2." prefix; getFolderLabel reads its internal-message
        // label with the same prefix.
        labels.populateLabels(t, "G16_2.", session.getLocale());

        WebFormHelper.addMenuLanguage(t, session.getLocale());

        boolean sourceFlagI = WebFormHelper.getFlagParameter(req,
            "source_internal");
        boolean sourceFlagO = WebFormHelper.getFlagParameter(req,
            "source_external");
        // A value of 0 makes populateTemplate and getFolderLabel treat the page as internal
        // messages.
        int accountId = WebFormHelper.getIntParameterOrZero(req, "accountId");
        String sentMsg = req.getParameter("sentMsg");

        populateTemplate(session, t, sourceFlagI, sourceFlagO, sentMsg, accountId);
        // set action URL
        t.set("actionURL", req.getRequestURI());

        // Writes the filled template to the writer obtained at the start of this method.
        t.write(out);
    }
}
