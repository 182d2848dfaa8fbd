package asi.edmssvc;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Store;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

import asi.edms.common.DocUtils;
import asi.edms.data.SearchResult;
import asi.edms.lotus.NotesMailReader;
import asi.edmsapi.MailSessionConfig;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

/** 
 * Tests mail server account settings.
 * 
 */
public class MailServerCheck {
	
	private static MailServerCheck instance = null;
	private static String lock = "block";
	
	private MailServerCheck() { }
	
	/**
	 * Creates the instance on the first call; the class keeps no state between tests.
	 */
	public static MailServerCheck getInstance() {
		if(instance == null) {
			synchronized(lock) {
				instance = new MailServerCheck();
			}
		}
		return instance;
	}
	
	/**
	 * To test server connection of any mail other than Lotus server
	 * @param    mailServer    String    server value
	 * @param    mailPort      int       port to be used
	 * @param    mailType      String    POP3/IMAP corresponding to input port
	 * @param    mailLogin     String    user name to login to mail server
	 * @param    mailPass      String    password of the user
	 * @param    useSSL        boolean   flag of using of SSL
	 * @return   String    connection result. "" means connection is good.  
	 */
	public String testMailLogin(String mailServer, int mailPort, 
			 String mailType, String mailLogin, String mailPass, boolean useSSL) {

		// "" means the login worked; any exception's message replaces it.
		String result = "";

		try {
			Properties props = new Properties();
			// Session properties must be filled before Session.getInstance, which reads them when
			// the session is created.
			MailSessionConfig.apply(props, mailType, useSSL);

			// mailType is used as the JavaMail protocol name, e.g. "pop3" or "imap"; an unknown
			// name fails here and its message is returned.
			Store store = 
				Session.getInstance(props).
					getStore(mailType);
			
			store.connect(mailServer, mailPort, mailLogin, mailPass);
			// Only the login is tested; the store is closed right after a successful connect.
			store.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage();
		}

		return result;
	} // end method testMailLogin

	/**
	 * To test server connection. Lotus is used as mail application
	 * @param    isAsiRef    boolean    flag passed to the Lotus connection test
	 * @param    accountId   int        account id; used to build the id file name when no file was uploaded
	 * @param    UIFileName  String     path of the uploaded id file; empty when none was uploaded
	 * @param    mailServer  String     server gateway
	 * @param    mailPort    int        The port number to be connected
	 * @param    mailLogin   String     user name to be used to login
	 * @param    mailPass    String     password to login.
	 * @param    useSSL      boolean    flag of using of SSL
	 * @return   String    connection result. "" means connection is good.  
	 */
	public String testLotusServer(boolean isAsiRef, int accountId, String UIFileName, String mailServer, int mailPort, 
			String mailLogin, String mailPass, boolean useSSL) {
		String result = "";
		// isNew is true only for an uploaded id file, which is the only file deleted after the
		// test.
		boolean isNew = true;

		String fileName;
		if(UIFileName == null || UIFileName.equals("")) {
			// Without an upload, the stored file for the account is used, e.g. account 12 gives
			// "12.ID".
			fileName = new StringBuffer().append(String.valueOf(accountId)).append(".ID").toString();
			isNew = false;
		}
		else { // an uploaded id file
			fileName = UIFileName;
		}
		
		result = NotesMailReader.testConnection(isAsiRef, fileName, 
						mailServer, mailPort, mailLogin, mailPass, useSSL);
		
		// The stored "<accountId>.ID" file is kept, and only the temporary uploaded copy is
		// removed.
		if(isNew) {
			// the uploaded id file was only needed for the test
			NotesMailReader.deleteIdFile(fileName);
		}
		
		return result;
	} // end method testLotusServer

	/**
	 * To test server connection
	 * @param    search    SearchResult    mail account settings
	 * @return   String    return "" if connection is good. Otherwise return error message
	 * @exception   none.   
	 */
	public String testMailSettings(SearchResult search) {
		// An invalid search skips both tests and returns "", the same value as a passed test.
		String result = "";
		if(search.isValid()) {
			int id = search.getKind();
			// readMailSettings stores the form's mailServer in user and mailLogin in server, so
			// mailLogin here holds the server and mailServer holds the login. The calls below pass
			// them in matching swapped positions, so each value reaches the right parameter.
			String mailLogin = search.getUser();
			String mailType = search.getType();
			String mailServer = search.getServer();
			// The password travels in database, SSL in hidden, the flag for the Lotus test in
			// deleted, the uploaded file path in title and the port in priority.
			String mailPass = search.getDatabase();
			boolean useSSL = search.isHidden();
			boolean isAsiRef = search.isDeleted();
			String UIFileName = search.getTitle();
			int mailPort = search.getPriority();
			
			if(search.isLotus()) {
				// lotus mail
				result = this.testLotusServer(isAsiRef, id, UIFileName, mailLogin, mailPort,  
						mailServer, mailPass, useSSL);
			}
			else {
				// other mail options
				result = this.testMailLogin(mailLogin, mailPort, mailType, mailServer, mailPass, useSSL);
			}
		}
		return result;
	} // end method testMailSettings
	
	/**
	 * To fill in mail result page. When use click Test button in mail account setting page, this is 
	 * the method to be called to run the test next.
	 * 
	 * @param    req        HttpServletRequest    http request from browser
	 * 			 template   TemplateRenderer      template object to be filled
	 * @return   None.   
	 * @exception   Exception
	 */
	private void fillTestResult(HttpServletRequest req, TemplateRenderer template) throws Exception {
		
		// This default text is shown unless the test returns a non-empty message.
		String result = "Testing successfully, you may apply this setting.";
		SearchResult search = readMailSettings(req);
		if(search != null) {
			String testResult = this.testMailSettings(search);
			if(!testResult.equals("")) {
				result = testResult;
			}
		}
		else {
			// A null search means the multipart request could not be parsed.
			result = "Testing failed, the mail settings could not be read.";
		}

		template.set("result", result);
	} // end method fillTestResult
	
	/**
	 * To read mail parameter from http request
	 * @param    req        HttpServletRequest    http request from browser
	 * @return   SearchResult    search object has everything related to the mail, or null if the request can't be parsed
	 * @exception   Exception   
	 */
	private SearchResult readMailSettings(HttpServletRequest req) throws Exception {
		SearchResult search = new SearchResult();

		// The request must be multipart because it may carry an id file; any parse failure gives
		// null.
		List formItems = parseUploadRequest(req);
		if(formItems == null) {
			return null;
		}
		
		Iterator it = formItems.iterator();
		FileItem item;
		
		while(it.hasNext()) {
			item = (FileItem)it.next();
			
			if(item.isFormField()) {
				String fieldName = item.getFieldName();				
				
				// Field values are decoded as UTF-8 regardless of the request's encoding.
				String value = item.getString("UTF-8");
				
				if(fieldName.equals("accountId")) {
					search.setKind(DocUtils.parseIntOrZero(value));
				}
				else if(fieldName.equals("mailServer")) {
					search.setUser(value);
				}
				else if(fieldName.equals("mailType")) { // POP3 or IMAP
					search.setType(value);
				}
				else if(fieldName.equals("mailSSL")) {
					search.setHidden(DocUtils.parseFlag(value));
				}
				else if(fieldName.equals("mailLogin")) {
					search.setServer(value);
				}
				else if(fieldName.equals("mailPass")) {
					search.setDatabase(value);
				}
				else if(fieldName.equals("mailIIOP")) {
					search.setDeleted(DocUtils.parseFlag(value));
				}
				else if(fieldName.equals("mailPort")) {
					// A port that is not a number becomes -1.
					search.setPriority(parseIntOrDefault(value));
				}
			} // end if
			else if(item.getSize() > 0) { //file name
				String pathName = NotesMailReader.saveIdFile(item.getInputStream());
				// The saved path goes to title, which testLotusServer deletes after the test.
				search.setTitle(pathName);
			}
		}
		
		return search;
	} // end method readMailSettings
	
	/**
	 * To show mail checking result for the settings in the http request
	 * 
	 * @param    req        HttpServletRequest    http request from browser
	 * 			 resp       HttpServletResponse    http response to browser
	 * @return   None.   
	 * @exception   Exception
	 */
	public void showMailCheck(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		PrintWriter out = resp.getWriter();
		
		TemplateRegistry templates = TemplateLoader.getTemplates();
		TemplateRenderer template = templates.get("oe_messagecheckmailserver").createRenderer();
		
		fillTestResult(req, template);
		
		template.write(out);
	} // end method showMailCheck
	
	/**
	 * To parse a string into an integer
	 * 
	 * @param    s        String    the string we want to parse into a integer
	 * @return   int       the parsed value, or -1 if it is not a number   
	 * @exception   none
	 */
	private int parseIntOrDefault(String s) {
		
		// Any parse failure gives -1, including null, since Integer.parseInt(null) throws
		// NumberFormatException.
		int result = -1;
		try {
			result = Integer.parseInt(s);
		} catch(Exception e) {
		}
		
		return result;
	} // end method parseIntOrDefault

	/**
	 * To parse the multipart request
	 * 
	 * @param    req        HttpServletRequest    http request from browser
	 * @return   List       the form items, or null if the request can't be parsed   
	 * @exception   none
	 */
	private List parseUploadRequest(HttpServletRequest req) {
		List result = null;
		try {
			// Default DiskFileUpload settings; any exception, including a non-multipart request,
			// gives null.
			DiskFileUpload  fu = new DiskFileUpload();
			result = fu.parseRequest(req);
		}
		catch(Exception e) {
			result = null;
		}
		
		return result;
	} // end method parseUploadRequest
	
}
