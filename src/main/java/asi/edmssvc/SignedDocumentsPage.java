/*
 * Builds the signed-documents report page. Request parameters pick the signatory and date range,
 * falling back to the session user and today's date. Signature records for that user and domain
 * are fetched and rendered as HTML table rows. These rows go into the oe_signed_document template
 * together with the shared menu fragments. The single instance is created on the first getInstance
 * call and keeps only a logger.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocSignature;
import asi.edms.data.SignatureDao;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class SignedDocumentsPage
{
    private static SignedDocumentsPage instance = null;
    private static String lock = "block";
    private Logger logger = null;
    
    private SignedDocumentsPage(){}
	
	private void initUtils()throws Exception
    {
        logger = Logger.getInstance();
    }
	
	/**
	 * When no instance exists yet, it is created inside a block synchronized on the lock string,
	 * and initUtils runs before it is returned.
	 */
	public static SignedDocumentsPage getInstance()throws Exception
    {
        if(instance == null)
        {
            synchronized(lock)
            {
                instance = new SignedDocumentsPage();
                instance.initUtils();
            }
        }
        return instance;
    }
	
	private void fillSignedDocumentPage(TemplateRenderer renderer, UserSession userSession, HttpServletRequest request)
        throws Exception
    {
        fillCommonMenu(renderer, userSession);
        renderer.set("actionURL", request.getRequestURI());
        renderer.set("domainId", userSession.domainId);
        String userType = userSession.getUserType();
        // Only user type A gets a visible control with a set width; every other type gets it
        // hidden.
        if (userType.equals("A")) {
            renderer.set("showStyle", "style=\"width:80\"");
        } else {
            renderer.set("showStyle", "style=\"display:none\"");
        }
        String userId = request.getParameter("signUserId");
        String userName = request.getParameter("signatory");
        // With no signUserId parameter the page shows the session user's own signatures, and any
        // signatory parameter is replaced by the session user's full name.
        if (userId == null || userId.equals("")) {
            userId = userSession.userId;
            userName = userSession.getFullName();
        }
        renderer.set("signUserId", escapeHtml(userId));
        renderer.set("signatory", escapeHtml(userName));
        
        String fromDate = request.getParameter("startDate");
        // A missing start or end date defaults to today in MM/dd/yyyy, a form the Date(String)
        // constructor below can parse.
        if (fromDate == null || fromDate.equals("")) {
            fromDate = defaultDateText();
        }
        String toDate = request.getParameter("endDate");
        if (toDate == null || toDate.equals("")) {
            toDate = defaultDateText();
        }
        renderer.set("startDate", escapeHtml(fromDate));
        renderer.set("endDate", escapeHtml(toDate));
        
        // Dates are rewritten as yyyy-MM-dd because java.sql.Date.valueOf accepts only that form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sFrom = sdf.format(new Date(fromDate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(toDate));
        // The upper bound is moved one day past the chosen end date, so it lies after every moment
        // of that day.
        cal.add(Calendar.DATE, 1);
        String sTo = sdf.format(cal.getTime());
        
        List docs = null;
        docs = SignatureDao.listUserSignatures(userId, userSession.getDomainId(), java.sql.Date.valueOf(sFrom), java.sql.Date.valueOf(sTo));
        // A null result shows a single placeholder row; an empty list leaves the table body empty.
        if (docs == null) {
        	renderer.set("documentList", "<tr><td colspan='3'>There is not any signed document.</td></tr>");
        } else {
        	DocSignature doc = null;
        	String docDate = "N/A";
        	Time time = null;
        	String docTitle = "";
        	String docList = "";
        	for (int i = 0; i < docs.size(); i++) {
        		doc = (DocSignature)docs.get(i);
        		// Row classes alternate, starting with fbOdd at index 0.
        		String tdStyle = (i%2 == 0)?"fbOdd":"fbEven";
        		docList += "<tr class=\""+tdStyle+"\" height=\"20px\">";
        		// path
            	docList += "<td><a href=\"javascript:viewFileProperty("+ doc.getId() +");\"><font color=blue>"+EdmsFileManager.getLogicalPath(doc.getId(), userSession.getDomainId())+"</font></a></td>";
            	// title
            	docTitle = doc.getReason();
            	if (docTitle == null) {
            		docList += "<td align=center>"+"N/A"+"</td>";
            	} else {
            		// The cell shows the reason cut to 30 characters by the helper. The tooltip
            		// gets the full text with CRLF turned into <br>, single quotes
            		// backslash-escaped for the JavaScript string and double quotes encoded for
            		// the attribute.
            		String shortTitle = WebFormHelper.truncateWithEllipsis(docTitle, 30);
                	docTitle = docTitle.replaceAll("\r\n", "<br>").replaceAll("'", "\\\\'").replaceAll("\"","&quot;");
                	docList += "<td><a href=\"#\" onmouseover=\"showtip('"+ docTitle +"');\" onmouseout=\"hidetip()\">"+shortTitle+"</a></td>";
            	}
            	// date
            	docDate = new java.sql.Date(doc.getSignDate()).toString();
            	// The Date and Time built from the same millisecond value print as yyyy-mm-dd and
            	// hh:mm:ss.
            	time = new Time(doc.getSignDate());
            	docList += "<td align=center>"+docDate + " " + time.toString()+"</td>";
            	docList += "</tr>";
        	}
        	renderer.set("documentList", docList);
        }
    }
	
	private void fillCommonMenu(TemplateRenderer renderer, UserSession userSession)
        throws Exception
    {
        renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, userSession));
        renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userSession));
        renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userSession));
        renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(0, userSession));
    }
	
	/**
	 * Encodes the five HTML-special characters as entities; every other character passes through
	 * unchanged, and null stays null.
	 */
	private static String escapeHtml(String value)
    {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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
	
	private String defaultDateText()
    {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        return df.format(d);
    }
	
	/**
	 * Fills the template, writes it to the response writer and flushes the writer once the page is
	 * written.
	 */
	public void writeSignedDocuments(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        PrintWriter output = response.getWriter();
        TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_signed_document").createRenderer();
        fillSignedDocumentPage(renderer, userSession, request);
        renderer.write(output);
        output.flush();
    }
	
}
