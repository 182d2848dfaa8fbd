/*
 * Renders a side-by-side comparison of two resources whose earlier comparison result is held in
 * the HTTP session under "CompareResult". process renders the outer frame unless show_file is
 * "YES", in which case it renders one pane. The frame path diffs one page of blocks, stores the
 * outcome as "CompareDetailResult" and emits pane links that call back with show_file=YES, so the
 * frame must be rendered before its panes can find their data. Problems the user should see are
 * passed to the file version page as a message.
 */
package asi.edmssvc;

import asi.diff.DiffResult;
import asi.diff.DiffHunk;
import asi.diff.FileDiffer;
import asi.diff.FileMissingException;
import asi.diff.FileTooBigException;
import asi.edms.data.DocLogical;
import asi.edms.data.DocUtil;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EncryptionSettings;
import asi.edmsapi.LabelResources;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.WebFormHelper;
import asi.edmssvc.property.FileVersionPage;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.security.CryptoHelper;
import asi.utility.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * One shared instance; it keeps no per-request state, since everything comes from the parameters
 * and the HTTP session.
 */
public class DiffViewer {

   private static DiffViewer _instance = null;
   private static Logger logger = null;

   private DiffViewer() {
   }

   /**
    * The first call creates the instance and runs init; later calls return that same object.
    */
   public static DiffViewer getInstance()
      throws Exception

   {
       if (_instance == null)
       {
           _instance = new DiffViewer();
           _instance.init();
       }

       return _instance;
   }

   /**
    * Null stays null; any other value has its angle brackets escaped before it is placed into the
    * page.
    */
   private static String escapeValue(String value) {
      return value == null ? null : asi.edmsapi.FileManager.escapeAngleBrackets(value);
   }

   /**
    * Encodes a query-string value as UTF-8; null is passed through unchanged.
    */
   private static String encodeParam(String value)
      throws UnsupportedEncodingException
   {
      return value == null ? null : URLEncoder.encode(value, "UTF-8");
   }

   /**
    * Only fetches the shared logger; a failure is printed and swallowed, so getInstance still
    * returns a usable instance.
    */
   private void init()
      throws Exception

   {
   	 
   	  try { 
   	  	logger = Logger.getInstance();
       	}catch(Exception exp) {
   	  	exp.printStackTrace();
   	 }
   }

   /**
    * Renders the outer frame from the oe_diff_frame template. Exceptions are wrapped in
    * ServletException, while any Error raised while building the diff is answered with the "too
    * big" message instead of being propagated.
    */
   private void renderDiffFrame(UserSession userSession,
		                             HttpServletRequest request,
		                             HttpServletResponse response,String scroll)
      throws Exception
   {
      PrintWriter out = response.getWriter();
      TemplateRenderer renderer =
     	 TemplateLoader.getTemplates().get("oe_diff_frame").createRenderer();
      try
      {
       fillDiffDetails(userSession, request, response, renderer, scroll);
       renderer.write(out);

       out.flush();
	   }
	   catch (Exception e)
	   {
		 e.printStackTrace();
    	 throw new ServletException(e);
  	   }
  	   catch (Error er)
  	   {
      	  showMessage("The files too big",userSession, request, response);
  	   }
   }


   /**
    * Renders one pane. filetype=header selects the header template and any other value, including
    * none, selects the file template; filetype is passed on so that fillDiffFile fills file
    * content only when it is null.
    */
   private void renderDiffPage(UserSession userSession,
		                             HttpServletRequest request,
		                             HttpServletResponse response,String scroll)
      throws Exception

   {
      PrintWriter out = response.getWriter();
      String syn = "";
      TemplateRegistry tr = TemplateLoader.getTemplates();
      Template t = null;
      syn = request.getParameter("filetype");
      if(syn!=null && syn.equals("header")) {
      	t = tr.get("oe_diff_details_header");
      }else {
      	t = tr.get("oe_diff_file");
      }
     TemplateRenderer renderer =  t.createRenderer();
   
      try
      {
       fillDiffFile(userSession, request, renderer,syn);
       renderer.write(out);

       out.flush();
	   }
	   catch (Exception e)
	   {
		 e.printStackTrace();
    	 throw new ServletException(e);
  	   }
  	   catch (Error er)
  	   {
  	   showMessage("The files too big",userSession, request, response);
  	   }

   }
   
   /**
    * Stores the text as the request attribute message_script and hands the whole response to the
    * file version page; a failure there is printed and not rethrown.
    */
   private void showMessage(String message,UserSession userSession,
		                             HttpServletRequest request,
		                             HttpServletResponse response)
   { 
   	try {
   	request.setAttribute("message_script",message);
   	FileVersionPage versionPage = FileVersionPage.getInstance();
    versionPage.showFileVersion(userSession, request, response);
   	}catch(Exception exp) {
   	exp.printStackTrace();
   	}
   
   }

   /**
    * Builds the detail diff for the requested page and fills the frame with links to both panes
    * and to the header. The session's "CompareResult" supplies the hunks and line count that drive
    * paging, and its encoded ids name the stored files. resId must carry the before id first and
    * the after id second.
    */
   private void fillDiffDetails(UserSession userSession,
		             HttpServletRequest request,
		             HttpServletResponse response,
		             TemplateRenderer renderer,String action)
      throws Exception,Error
   {
      HttpSession session = request.getSession();
      DiffResult result = null;
      DiffResult detailResults = null;
      // Base link, rebuilt for each of the three links; each one appends its own resId, index or
      // filetype, then the shared page, wrap and id parameters.
      String url = request.getRequestURI() +
		   "?action=PROPERTY_REQUEST&subaction=SHOW_DIFF_DETAILS&show_file=YES&resId=";
      String beforeId = null;
      String afterId = null;
      int totalLines = 0;
      DiffHunk hunk = null;
      int beforeResourceId = 0;
      int afterResourceId = 0;
      String[] record=request.getParameterValues("resId");
      String pgNo = request.getParameter("page");
      String mode = request.getParameter("wrapFlag");
      String beforeResId=null;
      String afterResId=null;
      
      int pageNo = DocUtil.parseIntSafe(pgNo);

     // pages start with one
     if(pageNo==0) {
     	pageNo = 1;
     }
     
      // Both ids go through Integer.parseInt before the try, so a non-numeric value throws out of
      // this method. With no resId at all, both ids stay 0.
      if (record != null && record.length>0)
      {
      	beforeResId=record[0];
        beforeResourceId = Integer.parseInt(beforeResId);
        afterResId=record[1];
        afterResourceId = Integer.parseInt(afterResId);
      }
      
     try {
	     // When the attribute is absent, result is null and the next line throws
	     // NullPointerException, which the generic catch below prints before returning.
	     result = (DiffResult)session.getAttribute("CompareResult");
	     hunk = result.first.hunks;
    	 totalLines = result.first.lineCount;
	     beforeId = result.encodedFirst;
	     afterId = result.encodedSecond;
	     String beforeKey = EdmsFileManager.getResourceKey(beforeResourceId, userSession.domainId);
	     String afterKey = EdmsFileManager.getResourceKey(afterResourceId, userSession.domainId);
	     String file1Name = ResourceApi.getDisplayName(beforeResourceId);
	     String file2Name = ResourceApi.getDisplayName(afterResourceId);
	     // Both readers stay null unless that document is encrypted and an encryption key is
	     // configured.
	     BufferedReader beforeReader=null,afterReader=null;
	     
	     DocLogical obj = DocLogical.load(beforeResourceId);
	     // The encrypted file is read by its encoded id and decrypted in memory with the
	     // configured key as a PBE password. The reader uses the platform default charset because
	     // InputStreamReader is given none.
	     if(obj.isEncrypted() && EncryptionSettings.getEncryptionKey() != null) {
	 
	      	
	         byte[] encryptedFile = CryptoHelper.readFile(beforeId);
	          char[] pass = EncryptionSettings.getEncryptionKey().toCharArray();
	          byte[] decryptedFile = CryptoHelper.decryptPbe(pass, encryptedFile);
	          ByteArrayInputStream bas = new ByteArrayInputStream(decryptedFile);
	          beforeReader = new BufferedReader(
	               new InputStreamReader(bas));
	      }
	      obj = DocLogical.load(afterResourceId);
	     if(obj.isEncrypted() && EncryptionSettings.getEncryptionKey() != null) {
	     
	        byte[] encryptedFile = CryptoHelper.readFile(afterId);
	        char[] pass = EncryptionSettings.getEncryptionKey().toCharArray();
	        byte[] decryptedFile = CryptoHelper.decryptPbe(pass, encryptedFile);
	        ByteArrayInputStream bas = new ByteArrayInputStream(decryptedFile);
	        afterReader = new BufferedReader(
	              new InputStreamReader(bas));
	      }
	     
	    // Diffs page pageNo of the hunk list against totalLines. A null result is treated as no
	    // differences and is shown as "identical".
	    detailResults = FileDiffer.buildBlockDiff(beforeId,
	                     beforeKey,
	                     file1Name,
	                     afterId,
	                     afterKey,
	                     file2Name, hunk, pageNo, totalLines,beforeReader,afterReader);
	    if(detailResults==null) {
	    
		    	showMessage(" The files are identical",userSession, request, response);   
		     	return;
	     }else{
	     
	         // Kept for the pane requests that follow, which read it back in fillDiffFile.
	         session.setAttribute("CompareDetailResult", detailResults);
         }
	    
    }catch(FileMissingException exp) {
    	showMessage(" File does not exist ",userSession, request, response);   
     	return;
    }catch(FileTooBigException exp) {
    	showMessage(" The files are too big ",userSession, request, response);   
     	return;
    }catch(Exception exp) {
    	exp.printStackTrace();
    	return;
    }
         
      // Fills the labels with prefix G32. in the user's locale.
      LabelResources.getInstance().populateLabels(
              renderer, "G32.", userSession.getLocale());
      renderer.set("wrapFlag",escapeValue(mode));
      renderer.set("resId1", escapeValue(beforeResId));
      renderer.set("resId2", escapeValue(afterResId));
      renderer.set("page", String.valueOf(pageNo));
      String modeParam = encodeParam(mode);
      // Appended to every link so the panes can echo both ids back. With before 12, after 15 and
      // page 2, the first link ends
      // "resId=12&index=0&page=2&parentId=…&wrapFlag=…&resId1=12&resId2=15".
      String ids = "&resId1=" + beforeResourceId + "&resId2=" + afterResourceId;
      url = url + beforeResId + "&index=0&page="+
      		pageNo + "&parentId="+result.parentId+"&wrapFlag="+modeParam+ids;
      renderer.set("show_file1", url);
      url = request.getRequestURI() +
		   "?action=PROPERTY_REQUEST&subaction=SHOW_DIFF_DETAILS&show_file=YES&resId=";
      url = url + afterResId + "&index=1&page="+
      		pageNo + "&parentId="+result.parentId+"&wrapFlag="+modeParam+ids;
      renderer.set("show_file2", url);
      url = request.getRequestURI() +
		   "?action=PROPERTY_REQUEST&subaction=SHOW_DIFF_DETAILS&show_file=YES&resId=";
      // The header link uses resId 0 plus filetype=header, which makes fillDiffFile skip the file
      // content.
      url = url +0 + "&filetype=header&page="+
      		pageNo +"&wrapFlag="+modeParam+ids;
      renderer.set("show_header", url);
   }

   /**
    * Fills a pane from the session's "CompareDetailResult". The page count is the second file's
    * line count divided by the configured page size, rounded up: 250 lines with a page size of 100
    * gives 2 full pages plus a remainder of 50, so 3. An index of 0 selects the first side and any
    * other value selects the second.
    */
   private void fillDiffFile(UserSession userSession,
		                             HttpServletRequest request,
		                             TemplateRenderer renderer,String filetype)
      throws Exception,Error
   {
      
      HttpSession session = request.getSession();
      String resId = request.getParameter("resId");
      String page = request.getParameter("page");
      String parentId = request.getParameter("parentId"); 
      String mode = request.getParameter("wrapFlag"); 
      int index = DocUtil.parseIntSafe(request.getParameter("index"));
      LabelResources.getInstance().populateLabels(
              renderer, "G32.", userSession.getLocale());
      int totalLines = 0;
      int maxLinePage = 0;
      int totalPages = 0;
      DiffResult result= null;
      DiffResult detailResults = null;
      String fileName =null;
      String fileContent=null;
      String label = null;
      result = (DiffResult)session.getAttribute("CompareResult");
      detailResults = (DiffResult)session.getAttribute("CompareDetailResult");
      totalLines = result.second.lineCount;
      maxLinePage = DocUtil.getDiffPageSize();
      totalPages = totalLines / maxLinePage;
      if((totalLines % maxLinePage) > 0) {
  			totalPages++;
      }
      
	  try { 
	
	
	// Only file panes get content, which requires filetype to be null and resId to be anything but
	// "0". A missing resId throws NullPointerException here, and the catch below prints it.
	if(filetype==null && !resId.equals("0")) {
		 if(index == 0) {
               fileName = detailResults.first.header;
               fileContent = detailResults.first.html;
               label = detailResults.first.file2;
		  }else {
               fileName = detailResults.second.header;
               fileContent = detailResults.second.html;
               label = detailResults.second.file2;
		  }
		  // A non-null label is shown after the header as "name (label)".
		  if(label!=null) {
		  	fileName = fileName + " (" +label+ ")";
		  }
		  renderer.set("fileName",fileName);
		  renderer.set("fileContent",fileContent);
		 
	}
	
	}catch(Exception exp) {
      exp.printStackTrace();
	}
      // Request values are echoed back escaped, so angle brackets in parameters do not turn into
      // markup.
      renderer.set("resId",escapeValue(resId));
      renderer.set("resId1",escapeValue(request.getParameter("resId1")));
      renderer.set("resId2",escapeValue(request.getParameter("resId2")));
      renderer.set("parentId",escapeValue(parentId));
      renderer.set("page",escapeValue(page));
      
      // Becomes an empty string when the navigator fails (see buildNavigation).
      String pageBar = buildNavigation(request, totalPages);
      renderer.set("navigationBar", pageBar);
      // Only wrapFlag "1" turns on wrapping and checks the box; any other value, or none, gives
      // nowrap with the box unchecked.
      if(mode!=null && mode.equals("1")) {
      	renderer.set("wrapStatus","wrap");
      	renderer.set("checkStatus","checked");
      }else {
      	renderer.set("wrapStatus","nowrap");
      	renderer.set("checkStatus","");
      }

   }
    
   private String buildNavigation(HttpServletRequest request,  
		                                 int totalPages) 
   {
       String pageNavigator = null;
       try {
             pageNavigator = PageNavigator.getInstance().
    		                 buildPageNav(request,  totalPages);
       }catch(Exception exp) {
             pageNavigator = "";
       }

       return pageNavigator;
   }


   /**
    * Entry point: show_file=YES selects a pane, and anything else selects the frame.
    */
   public void process(UserSession userSession,
		                    HttpServletRequest request,
		                    HttpServletResponse response)
      throws Exception

   {
      String show_file = request.getParameter("show_file");
      if (show_file != null && show_file.equals("YES"))
         renderDiffPage(userSession, request, response,null);
      else
         renderDiffFrame(userSession, request, response,null);
   }

}
