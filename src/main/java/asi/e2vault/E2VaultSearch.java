/*
 * Serves the archive account-search and account-detail pages, and the endpoints that stream an
 * archived document as a PDF file, a GIF page image or a raw page. A lazily created singleton
 * holds the RenderPoolManager obtained once in init, and every request method reads its inputs
 * from HttpServletRequest parameters before calling into that shared manager. processSearch runs
 * the account search, stores the result set as the "result_list" request attribute and then calls
 * dispatch, which renders the search page for users with the SEARCH_E2VAULT_FILE right and the
 * detail page for everyone else. The detail page embeds URLs that pass the same database, account,
 * document and page parameters back to the download methods. Each download method takes a render
 * client from the pool and returns it in a finally block.
 */
package asi.e2vault;

import asi.edms.data.UserAttributes;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmssvc.FileDownloader;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import com.g1.doc1.archive.FormatType;
import com.g1.doc1.archive.RenderClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import asi.utility.ValueUtil;

public class E2VaultSearch
{
    /**
     * Declared volatile so that the double-checked locking in getInstance gives other threads a
     * fully initialized object.
     */
    private static volatile E2VaultSearch instance = null;
    /**
     * Set only by init and then shared by every request that goes through this singleton.
     */
    private RenderPoolManager   archive = null;
    private static String       lock = "block";
    /**
     * Key under which TemplateLoader holds the search page template.
     */
    private String              featureName = "e2vault_file_search";


    /** Constructor */
    private E2VaultSearch()
    {}

    /**
     * Returns a new or existing instance of the class
     */
    public static E2VaultSearch getInstance() throws Exception
    {
        // The first check, made outside the lock, lets every call after creation skip
        // synchronization.
        if (instance == null)
        {
            synchronized (lock)
            {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null)
                {
                    // Get new instance
                    E2VaultSearch newInstance = new E2VaultSearch();

                    // Auto-initialize
                    newInstance.init();
                    // Published only after init succeeds; if init throws, instance stays null and
                    // the next call tries again.
                    instance = newInstance;
                }
            }
        }
        return instance;
    }

    /** Obtains the render pool manager */
    private void init() throws Exception
    {
        // Any failure here propagates out of getInstance, so no half-built instance is kept.
        archive = RenderPoolManager.getInstance();
    }

    /**Dispatch method */
    public void dispatch(UserSession userSession, HttpServletRequest req,HttpServletResponse resp)  throws Exception
    {

			// Users with the search right get the search page; others go straight to the detail
			// page, where permittedAccountNumber keeps them on their own account.
			if(EdmsSecurityManager.getInstance().checkAccessForUser("SEARCH_E2VAULT_FILE", userSession))
			{
				showSearchPage(userSession, req, resp);
			}
			else
			{
				showAccountDetails2(userSession, req, resp);
			}
    }

    /**
     * Search page display 
     */
    private void showSearchPage(UserSession userSession, HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        PrintWriter out = resp.getWriter();
        TemplateRenderer renderer = TemplateLoader.getTemplates().get(featureName).createRenderer();
        
        // A failure while filling the template is logged, and the partly filled page is still
        // written, so the user sees a page rather than an error.
        try {
            populateSearchPage(userSession, req, renderer);
        } catch (Exception ex) {
            Logger.getLogger().error("E2VaultSearch:showSearchPage:", ex);
            ex.printStackTrace();
        }
        renderer.write(out);
        out.flush();
    }

    private void populateSearchPage(UserSession userSession, HttpServletRequest req,
        TemplateRenderer renderer) throws Exception
    {
    	// The same four menu parts and G03 labels are set in populateAccountDetails, so both pages
    	// share one frame.
    	renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userSession));
	    renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userSession));
	    renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userSession));
	    renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "hand_disk.gif", userSession));
		LabelResources.getInstance().populateLabels(renderer, "G03.", userSession.getLocale());
		//get parameters
        renderer.set("actionUrl", req.getRequestURI());
        
        // Show database drop-down list
        int display_rows = archive.getSearchDays(userSession);
        // A missing database parameter falls back to the first database listed for this user.
        String realDatabaseName = req.getParameter("databaseName");
        if (realDatabaseName == null)
            realDatabaseName = archive.getFirstDatabaseName(userSession);
        renderer.set("databaseList", archive.getDatabaseOptions(realDatabaseName, userSession));

        // Search defaults
        req.getParameter("searchTypeIndex");
        // Defaults to 1 when the parameter is missing or not a number, since parseInt throws on
        // null and on bad text.
        int searchTypeIndex = 1;
        try {searchTypeIndex = Integer.parseInt(req.getParameter("searchTypeIndex"));}
        catch (Exception ex) {}
        // If a different database was chosen
        if (req.getParameter("subaction").equals("E2VAULT_SEARCH_RESET_DATABASE"))
            searchTypeIndex = 1;
           
        
        // Show search type drop-down list
        renderer.set("searchTypeList", archive.getSearchTypeOptions(realDatabaseName, searchTypeIndex));
        
        // Show other search fields
        renderer.set("criteria",        ValueUtil.escapeHtml(req.getParameter("criteria")));
        renderer.set("searchTypeIndex", ValueUtil.escapeHtml(req.getParameter("searchTypeIndex")));

        renderer.set("databaseName",    realDatabaseName);
        
        // If result list exists
        Set results = (Set)req.getAttribute("result_list");
        // A null attribute means no search ran, so no result section is set; an empty set gets a
        // single no-match row.
        if (results != null) {
        	if (results.size() == 0){
            	renderer.set("search_result", "<tr class=list1><td colspan=\"3\">&nbsp; No records match this search criteria.</td></tr>");
            }
            else{
            	appendSearchResults(renderer, results, realDatabaseName, display_rows);
            }
        }
    
        // The match checkbox is restored as checked only when the parameter is exactly "1".
        if (req.getParameter("matchFlag") != null && (req.getParameter("matchFlag")).equals("1"))
            renderer.set("matchFlag", "checked");
    }

     /**
     * Helper method to display result set for account search
     */
    private void appendSearchResults(TemplateRenderer renderer, Set result_list, String databaseName, int display_rows) throws Exception
    {
        // Builds the HTML rows of the results table, one row per non-null account, and sets the
        // count text and the optional More link.
        StringBuffer results = new StringBuffer("");
        String rowcss = "";

        // Append results to table, applying a different css string to alternate rows
        if (result_list != null)
        {
        	RenderClient.Account account = null;
            int count_accounts = 0;
            for (Iterator results_i = result_list.iterator(); results_i.hasNext(); ) {
                account = (RenderClient.Account) results_i.next();
                // Null entries are skipped and not counted, so they take no row and no slot under
                // the cap.
                if (account == null)
                	continue;
              
                count_accounts++;
                
                // Counting before this test stops the loop on the first account past the cap; with
                // display_rows 20 and 25 accounts, 20 rows are built and count_accounts ends at
                // 21.
                if (count_accounts > display_rows)
                    break;
                
                // Apply a css string used to style the row
                if (count_accounts % 2 == 0)
                    rowcss = "fbEven";
                else
                    rowcss = "fbOdd";
                
                results.append(new StringBuffer().append("<tr class=\"").append(rowcss).append("\"> ").toString());
                
                // Append each field to the results string buffer
                results.append(new StringBuffer().append("<td><a href=\"javascript:showAccountDetails('").append(account.getAccountNumber()).append("');\"><font color=\"blue\">").append(account.getAccountNumber()).append("</font></a></td>").toString());
                results.append(new StringBuffer().append("<td>").append(account.getName()).append("</td>").toString());
                results.append(new StringBuffer().append("<td>").append(account.getAddress()).append("</td>").toString());
                
                results.append("</tr>");
            } // End For Accounts
        
        	// Only true when the loop broke early, and then account holds the first account not
        	// shown, whose number becomes the key for the next page.
        	if (count_accounts > display_rows)
        	{
                renderer.set("searchResultNumber",searchResultCountText(display_rows));
                renderer.set("nextPage",moreResultsLink(account.getAccountNumber()));
        	}
        	else{
                // When everything fitted, the count shown equals the number of rows built.
                renderer.set("searchResultNumber",searchResultCountText(count_accounts));
            }
        } // End If Data Not Null
        
        // Set results into the template
        renderer.set("search_result", results.toString());
    }

    /**
     * For a count of 20 this yields "Search Results: 20".
     */
    private String searchResultCountText(int rowcount) throws Exception{
    		return new StringBuffer().append("Search Results: ").append(rowcount).toString();
    }
    /**
     * Produces a link that calls the page script getMoreResult with the given account number.
     */
    private String moreResultsLink(String lastid)  throws Exception{
 		return new StringBuffer().append("<a href=\"javascript:getMoreResult('").append(lastid).append("');\"><font color=\"blue\">More</font></a>").toString();
    }
    /**
     * Processes Search
     */
    public void processSearch(UserSession userSession, HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        // A failed search is logged and no attribute is set, so the page that follows shows no
        // result section.
        try {
            req.setAttribute("result_list", searchAccounts(userSession, req, resp));
        } catch (Exception ex) {
            Logger.getLogger().error("E2VaultSearch:processE2VaultSearch:", ex);
            ex.printStackTrace();
        }
        // Rendering goes through dispatch, so the access right is checked again before results are
        // shown.
        dispatch(userSession, req, resp);
    }
    
    /**
     * Search 
     */
    public Set searchAccounts(UserSession userSession, HttpServletRequest req,
        HttpServletResponse resp) throws Exception {
        String realDatabaseName = req.getParameter("databaseName");
        int searchTypeIndex = 1;
        // Same default of 1 as populateSearchPage when the type is missing or not numeric.
        try { searchTypeIndex = Integer.parseInt(req.getParameter("searchTypeIndex")); }
        catch (Exception ex) {}
        
        int matchFlag = 0;
        try { matchFlag = Integer.parseInt(req.getParameter("matchFlag")); }
        catch (Exception ex) {}
        int criteriaInitial;
        // matchFlag 1 gives criteriaInitial 1; any other value, including a missing flag, gives 2.
        if (matchFlag == 1)
            criteriaInitial = 1;
        else 
            criteriaInitial = 2;
        String criteria = req.getParameter("criteria");
        
        String subCriteria;
        String accountNumber = req.getParameter("accountNumber");
        
        // A supplied accountNumber marks a continued search that starts from that account.
        if (accountNumber != null) {
            RenderClient.Account account = archive.findAccount(realDatabaseName, accountNumber);
            if (account != null) {
                // Continue from the given account using the field that is searched by
                switch (searchTypeIndex)
                {
                case 1:
                    subCriteria = accountNumber;
                    break;
                case 2:
                    subCriteria = account.getName();
                    break;
                case 3:
                    subCriteria = account.getAddress();
                    break;
                default:
                    // An unknown type index passes a null continuation value.
                    subCriteria = null;
                }
            }
            else
                subCriteria = criteria;
        }
        else
            subCriteria = criteria;

        return archive.searchAccounts(realDatabaseName, searchTypeIndex, subCriteria, criteria, criteriaInitial);
    }

    /**
     * Account detail page display
     */
    public void showAccountDetails2(UserSession userSession, HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        PrintWriter out = resp.getWriter();
        // Same pattern as showSearchPage: errors are logged and the partly filled template is
        // still written.
        TemplateRenderer renderer = TemplateLoader.getTemplates().get("e2vault_account_details").createRenderer();
        
        try {
            populateAccountDetails(userSession, renderer, req);
        } catch (Exception ex) {
            Logger.getLogger().error("E2VaultSearch:showAccountDetails:", ex);
            ex.printStackTrace();
        }
        renderer.write(out);
        out.flush();
    }

    private void populateAccountDetails(UserSession userSession,
        TemplateRenderer renderer, HttpServletRequest req) throws Exception
    {
    	renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userSession));
	    renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userSession));
	    renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userSession));
	    renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "hand_disk.gif", userSession));
		LabelResources.getInstance().populateLabels(renderer, "G03.", userSession.getLocale());
		
        String databaseName;
        String accountNumber;
        String documentName;
        int pageCount;
        int pageNum;
        
        databaseName = req.getParameter("databaseName");
        // Only users with the search right may pick the account through the request; others get
        // their own.
        accountNumber = permittedAccountNumber(userSession, req);
        documentName = req.getParameter("documentName");

        // Default database
        if (databaseName == null) {
            databaseName = archive.getFirstDatabaseName(userSession);
        }
        
        // Default account
        if (accountNumber == null) {
            // With no account chosen, the account comes from the session attribute or, failing
            // that, the login name.
            accountNumber = resolveAccountNumber(userSession, req);
        }

        // Default document
        if (documentName == null) {
            // With no document chosen, the first document of that account in that database is
            // shown.
            documentName = archive.getFirstDocumentName(databaseName, accountNumber);
        }

        // Get and check page number
        pageCount = 0;
        pageNum = 1;
        // Defaults to page 1 when the parameter is missing or not numeric.
        try {
            pageNum = Integer.parseInt(req.getParameter("pageNum"));
        } catch (Exception ex) {}

        // Check if resetting or changing the database changes the page number or document name
        String treatment = req.getParameter("treatment");
        // A database reset picks the first document again even if a documentName was sent, and
        // goes back to page 1.
        if (treatment!=null && treatment.equals("resetDatabase")) {
            documentName = archive.getFirstDocumentName(databaseName, accountNumber);
            pageNum = 1;
        }
        else if (treatment!=null && treatment.equals("resetDocument"))
            pageNum = 1;
        
        // Lookup the document in the archive
        RenderClient.Document document = archive.findDocument(databaseName, accountNumber, documentName);
        // The page count is measured in GIF pages; a missing document disables the page controls
        // and leaves the count at 0.
        if (document != null)
            pageCount = document.getPageCount(FormatType.GIF);
        else
            renderer.set("disabled", "disabled");

        // Check range of page number
        if (pageNum < 1) pageNum = 1;
        if (pageNum > pageCount) pageNum = pageCount;

        // Save current parameters to be used when displaying the document content
        renderer.set("actionUrl", req.getRequestURI());
        renderer.set("databaseName", databaseName);
        renderer.set("accountNumber", accountNumber);
        renderer.set("documentName", documentName);
        renderer.set("pageNum", String.valueOf(pageNum));
        renderer.set("pageCount", String.valueOf(pageCount));

        // Show database drop-down list
        renderer.set("databaseList", archive.getDatabaseOptions(databaseName, userSession));

        // Show document drop-down list
        renderer.set("documentList", archive.getDocumentOptions(databaseName, accountNumber, documentName));

        // Show the document page that was chosen
        renderer.set("displayedPage", documentView(databaseName, accountNumber, documentName, pageNum, req.getRequestURI(), document));
    }

    // To view document content
    private String documentView(String databaseName, String accountNumber, String documentName, int pageNum, String actionUrl, RenderClient.Document document)
        throws Exception
    {
        // No markup is produced without a document, so the page shows no viewer.
        if (document != null)
            // html1 is raw text
            if (databaseName!=null && databaseName.equals("html1"))
                return buildFrameHtml(databaseName, accountNumber, documentName, pageNum, actionUrl);
            else
                return buildImageHtml(databaseName, accountNumber, documentName, pageNum, actionUrl);
        else
            return "";
    }

    private String resolveAccountNumber(UserSession userSession, HttpServletRequest req) throws Exception
    {
        // The session attribute "Account_Number" wins; the login name is used only when it is
        // absent.
        String accountNumber = UserAttributes.getFromSession(req.getSession(), "Account_Number");
        if (accountNumber==null)
            accountNumber = userSession.getUserLogin();
        return accountNumber;
    }

    private String permittedAccountNumber(UserSession userSession, HttpServletRequest req) throws Exception
    {
        // The download methods call this too, so a user without the search right can only fetch
        // their own account's documents whatever accountNumber is sent.
        if (EdmsSecurityManager.getInstance().checkAccessForUser("SEARCH_E2VAULT_FILE", userSession))
            return req.getParameter("accountNumber");
        return resolveAccountNumber(userSession, req);
    }


    // Method for raw text
    private String buildFrameHtml(String databaseName, String accountNumber, String documentName, int pageNum, String actionUrl)
        throws Exception
    {
        // The frame loads the DOWNLOAD_DOCUMENT_HTML subaction with the same four parameters the
        // detail page holds.
        StringBuffer display = new StringBuffer("");

        // Get raw html
        display.append("<IFRAME id='frameimage' width='100%' height='550' src='");
        display.append(actionUrl);
        display.append("?action="); display.append("E2VAULT_REQUEST");
        display.append("&subaction="); display.append("DOWNLOAD_DOCUMENT_HTML");
        display.append("&databaseName="); display.append(databaseName);
        display.append("&accountNumber="); display.append(accountNumber);
        display.append("&documentName="); display.append(documentName);
        display.append("&pageNum="); display.append(String.valueOf(pageNum));
        display.append("' scrolling='auto' frameborder='1'></IFRAME>");

        return display.toString();
    }

    // Method for page images
    private String buildImageHtml(String databaseName, String accountNumber, String documentName, int pageNum, String actionUrl)
        throws Exception
    {
        // The image and its surrounding link use the same DOWNLOAD_DOCUMENT_IMAGE URL, so clicking
        // the image opens that page image on its own.
        StringBuffer display = new StringBuffer("");
        // Layout the html
        display.append("<table><tr><td><a href='");
        display.append(actionUrl);
        display.append("?action="); display.append("E2VAULT_REQUEST");
        display.append("&subaction="); display.append("DOWNLOAD_DOCUMENT_IMAGE");
        display.append("&databaseName="); display.append(databaseName);
        display.append("&accountNumber="); display.append(accountNumber);
        display.append("&documentName="); display.append(documentName);
        display.append("&pageNum="); display.append(String.valueOf(pageNum));
        display.append("'>");

        // Get picture dynamically
        display.append("<img src='");
        display.append(actionUrl);
        display.append("?action="); display.append("E2VAULT_REQUEST");
        display.append("&subaction="); display.append("DOWNLOAD_DOCUMENT_IMAGE");
        display.append("&databaseName="); display.append(databaseName);
        display.append("&accountNumber="); display.append(accountNumber);
        display.append("&documentName="); display.append(documentName);
        display.append("&pageNum="); display.append(String.valueOf(pageNum));
        display.append("' border=1></a></td></tr></table>");

        return display.toString();
    }

    /**
     * Downloads the document
     */
    public void downloadDocument(UserSession userSession, HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        String databaseName;
        String accountNumber;
        String documentName;

        databaseName = req.getParameter("databaseName");
        accountNumber = permittedAccountNumber(userSession, req);
        documentName = req.getParameter("documentName");

        RenderClient docClient = null;
        try {
            // The client is taken from the pool, and the finally block hands it back on every
            // path.
            docClient = archive.acquireClient();
            RenderClient.Document doc = archive.getDocument(docClient, databaseName, accountNumber, documentName);
            if (doc != null) {
                String  tempDir = FileManager.getTempDirectory();
                // The PDF is written under the temp directory, named after the document's file
                // name plus ".pdf".
                String  fileName = doc.getFileName() + ".pdf";
                File    fd = new File(tempDir + File.separator + fileName);
                
                FileOutputStream os = new FileOutputStream(fd);
                doc.renderAllPagesToStream(os, FormatType.PDF);
                // The stream is closed before sending so the whole rendered file is on disk when
                // FileDownloader reads it.
                os.close();

                try
                {
	                FileDownloader.sendFile(fileName, fd, resp);
                }
                catch(Exception e)
                {
                	// If sending fails, the user is redirected with the FileNotExist error
                	// instead.
                	WebFormHelper.redirectWithError("FileNotExist", req, resp, userSession);
                }

                
            }
            else
                showAccountDetails2(userSession, req, resp);
        } catch (Exception ex) {
            Logger.getLogger().error("E2VaultSearch:downloadDocument:", ex);
            ex.printStackTrace();
        }
        finally {
            archive.releaseClient(docClient);
        }
    }

    /**
     *  Render the page of the given document to the client's output stream.
     *  Pleae note that the image width is fixed to 640 so that only the height
     *  may need to scroll.
     */
    public void downloadDocumentImage(UserSession userSession, HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        // The response body is the GIF itself, written straight to the servlet output stream.
        OutputStream outStream = resp.getOutputStream();

        String databaseName;
        String accountNumber;
        String documentName;
        int pageNum;
        databaseName = req.getParameter("databaseName");
        accountNumber = permittedAccountNumber(userSession, req);
        documentName = req.getParameter("documentName");
        pageNum = 1;
        // Defaults to page 1 when the parameter is missing or not numeric.
        try { pageNum = Integer.parseInt(req.getParameter("pageNum")); } catch (Exception ex) {}

        RenderClient docClient = null;
        Object lock = null;
        
        try {
            docClient = archive.acquireClient();
            RenderClient.Document doc = archive.getDocument(docClient, databaseName, accountNumber, documentName);
            if (doc != null)
                doc.renderPageToStream(outStream, FormatType.GIF, 640, pageNum);

            // Flushed even when no document was found, which leaves an empty response.
            outStream.flush();
        } catch (Exception ex) {
            Logger.getLogger().error("E2VaultSearch:downloadDocumentImage:", ex);
            ex.printStackTrace();
    		// After a failure the client is reconnected before it goes back to the pool.
    		docClient.reconnect();
       }
        finally {
            archive.releaseClient(docClient);
            lock = null;
        }
    }
    
   /**
     *  Render the page of the given document as raw content to the client's
     *  output stream.
     */
    public void downloadDocumentHtml(UserSession userSession, HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        // The raw page bytes become the response body that the detail page's frame shows.
        OutputStream outStream = resp.getOutputStream();

        String databaseName;
        String accountNumber;
        String documentName;
        int pageNum;
        databaseName = req.getParameter("databaseName");
        accountNumber = permittedAccountNumber(userSession, req);
        documentName = req.getParameter("documentName");
        pageNum = 1;
        try { pageNum = Integer.parseInt(req.getParameter("pageNum")); } catch (Exception ex) {}

        RenderClient docClient = null;
        
        try {
            docClient = archive.acquireClient();
            RenderClient.Document doc = archive.getDocument(docClient, databaseName, accountNumber, documentName);
            if (doc != null)
            {
                // Raw pages are rendered without a width, unlike the GIF path.
                doc.renderPageToStream(outStream, FormatType.RAW, pageNum);
            }

            outStream.flush();
        } catch (Exception ex) {
            Logger.getLogger().error("E2VaultSearch:downloadDocumentHtml:", ex);
            ex.printStackTrace();
    		// As in downloadDocumentImage, a failing client is reconnected before release.
    		docClient.reconnect();
       }
        finally {
            archive.releaseClient(docClient);
        }
    }
    
    /**
     * Reconnects the whole render pool, then shows the page again through dispatch, so the access
     * right is checked once more.
     */
    public void resetSearch(UserSession userSession, HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        //Reset Search
        archive.reconnect();
        dispatch(userSession, req, resp);
    }

}
