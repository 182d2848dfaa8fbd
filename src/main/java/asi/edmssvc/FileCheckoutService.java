/*
 * Supports checking a file out. checkOut renders a form for the file named by the fileId
 * parameter, including the error text from getCheckoutError. sendFile streams the stored file's
 * bytes to the client, decrypting them first when the document is marked encrypted and a key is
 * configured. Every entry point reads fileId the same way, keeping the text before any "::" and
 * then before any ":".
 */
package asi.edmssvc;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.DocLogical;
import asi.edms.data.FileData;
import asi.edms.data.UserDataAccess;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EncryptionSettings;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.security.CryptoHelper;
import asi.utility.Logger;

public class FileCheckoutService {
	private static FileCheckoutService instance=null;
	private Logger logger = null;
	private static String lock="BLOCK";
	
	private FileCheckoutService(){
		try{
			logger = Logger.getInstance();
		}catch(Exception e){e.printStackTrace();}
		
	}
	
	public static FileCheckoutService getInstance()throws Exception{
		synchronized (lock){
			if (instance==null){
				instance = new FileCheckoutService();
				instance.init();
			}
		}
		return instance;
		
	}
	
	private void init() throws Exception{
		
	}
	
	public void sendFile(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception{
	    // For example, "17::a:b" splits to "17" on "::", stays "17" on ":" and parses to 17;
	    // "17:x" also gives 17.
	    int fileId = Integer.parseInt(request.getParameter("fileId").split("::")[0].split(":")[0]);
	    File file = FileManager.findThumbnailFile(fileId, session.domainId);
	
	    DocLogical dl = DocLogical.load(fileId);
	    
	    	// The plain branch copies 1000-byte chunks without setting a length and leaves the
	    	// stream open. The encrypted branch reads the whole file into memory to decrypt it,
	    	// sets Content-Length to the decrypted size, then writes and closes the stream.
	    	if(!dl.isEncrypted() || EncryptionSettings.getEncryptionKey() == null)
			{
		        FileInputStream fis = new FileInputStream(file.getPath());
		        ServletOutputStream sos = response.getOutputStream();
		        byte[] buf = new byte[1000];
		        int bytesRead = 0;
		        while((bytesRead = fis.read(buf)) != -1){
		            sos.write(buf, 0, bytesRead);
		        }
		        fis.close();
		        fis = null;
			}
		    else
		    {
		    	// Handle encrypted file
				byte[] fileContents = CryptoHelper.readFile(file.getPath());
				byte[] decryptedFileContents = CryptoHelper.decryptPbe(EncryptionSettings.getEncryptionKey().toCharArray(), fileContents);
				response.setContentLength(decryptedFileContents.length);
				OutputStream out = response.getOutputStream();
				out.write(decryptedFileContents);
				out.close();		    	
		    }
	}
	
	/**
	 * The access check runs first and a non-empty message returns at once, so the file system is
	 * checked only for users who pass; an empty result means both checks passed.
	 */
	public String getCheckoutError(UserSession session, HttpServletRequest request) throws Exception{
	    String error = "";
	    error = checkAuthorization(session, request);
	    if (!error.equals("")){
	      return error;
	    }
	    error = checkFileExists(session, request);
	    return error;
	}
	
	public String checkAuthorization(UserSession session, HttpServletRequest request) throws Exception{
	    String error = "";
	    int fileId = Integer.parseInt(request.getParameter("fileId").split("::")[0].split(":")[0]);
	
	    String userId = session.userId;
	    String domainId = session.domainId;
	
	    EdmsSecurityManager edmsSecurityManager = EdmsSecurityManager.getInstance();
	    boolean canAccess = edmsSecurityManager.canAccess(fileId, userId, domainId, "FM");
	
	    if (!canAccess){
	      error = "You are not authorized to check out this file.";
	    }
	
	    return error;
	}
	
	public String checkFileExists(UserSession session, HttpServletRequest request) throws Exception{
	    
	    String error = "";
	
	    int fileId = Integer.parseInt(request.getParameter("fileId").split("::")[0].split(":")[0]);
	
	    File file = FileManager.findThumbnailFile(fileId, session.domainId);
	
	    if (!file.exists()){
	      error = "Internal Error: The file doesn't exist!";
	    }
	    return error;
	}
	
	/**
	 * Most slots are copied from request parameters as they are, so absent ones are set to null.
	 * The error slot runs the full access and existence checks each time the form is rendered.
	 */
	private void populateFormFields(TemplateRenderer tr, UserSession session, HttpServletRequest request, String fileName) throws Exception{
	    tr.set("directory", UserDataAccess.getWorkingFolder(session));
	    tr.set("filename", fileName);
	    tr.set("fileId", request.getParameter("fileId"));
	    tr.set("actionURL", request.getRequestURI());
	    tr.set("resId", request.getParameter("resId"));
	    tr.set("showPageNum", request.getParameter("showPageNum"));
	    tr.set("error", getCheckoutError(session,request));
	    tr.set("source", request.getParameter("source"));
	    tr.set("search_key", request.getParameter("search_key"));
	    tr.set("search_folderId", request.getParameter("search_folderId"));
	    tr.set("file", request.getParameter("file"));
	    tr.set("steps", request.getParameter("steps"));
	}
	
	/**
	 * Any failure, including a bad fileId, is printed and then rethrown wrapped in
	 * ServletException.
	 */
	public void checkOut(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception{
	    try{
	      int resourceId = Integer.parseInt(request.getParameter("fileId").split("::")[0].split(":")[0]);
	      // Get the filename
	      FileData fileData = EdmsFileManager.getFileDataById(resourceId, session.domainId);
	      String f = fileData.getFileName();
	      // Build the HTML form
	      PrintWriter pw = response.getWriter();
	      TemplateRegistry tregistry = TemplateLoader.getTemplates();
	      TemplateRenderer tr = tregistry.get("oe_file_checkout").createRenderer();
		  
	      populateFormFields(tr, session, request, f);
		  
	      tr.write(pw);
	      pw.flush();
	    }
	    // Handle the errors
	    catch(Exception e){
	      e.printStackTrace();
	      throw new ServletException(e);
	    }
	}
}// Class FileCheckoutService
