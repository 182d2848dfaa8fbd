/*
 * Prepares the fax form for one stored file after checking that it may be faxed. process looks up
 * the file by resId in the user's domain and builds a redirect back to the flat or tree browser,
 * depending on the session flags. It redirects there with an error message when the resource is
 * not a file or fails validation, and otherwise fills the oe_fax template. The allowed extensions
 * and the size limit are read from the status cache on each call.
 */
package asi.edmssvc;

import asi.edms.data.FileData;
import asi.edms.data.StatusCache;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FaxHandler {
	private static FaxHandler _instance = null;
	private Logger logger = null;
	/**
	 * Monitor for getInstance, so concurrent first calls create only one instance.
	 */
	private static String lock="BLOCK";

	private FaxHandler() {
		try { 
			logger = Logger.getInstance();
		}catch(Exception exp) {
			exp.printStackTrace();
		}
	}

	public static FaxHandler getInstance()
	throws Exception
	{
		synchronized(lock){
		if (_instance == null)
		{
			_instance = new FaxHandler();
			_instance.init();
		}
		}

		return _instance;
	}

	private void init()
	throws Exception
	{
	}

	/**
	 * The limit is in bytes, read from Fax_FileSize. It defaults to 5*1024 = 5120 when the value
	 * is missing or not an integer.
	 */
	private int getMaxFaxSize() {
	  int faxSize = 5*1024;
	  String faxValue = StatusCache.getValue("Fax_FileSize");
	  if(faxValue!=null) {
	    try {
	       faxSize = Integer.parseInt(faxValue);
	    }catch(NumberFormatException exp) {}
	  }
	  
	  return faxSize;
	}

	/**
	 * Returns null when the file passes and a message otherwise. Files with no storage location
	 * are not checked.
	 */
	private String validateFax(FileData fileData) throws Exception{
	  String errorMsg = null;
	  String faxAllowed = StatusCache.getValue("Fax_AllowdFiles");
	  String fileType = null;
	  if(fileData.getStorageLocation()!=null ) {
	  	String filePath = fileData.getStorageLocation().getPhysicalPath();
	 	// The extension is the text after the last dot in the physical path. With no dot,
	 	// lastIndexOf returns -1 and the whole path is used.
	 	fileType  = filePath.substring(filePath.lastIndexOf('.') + 1);
	 	System.out.println(" ************* faxAllowed=" + faxAllowed + ";ext=" + fileType);
	  	System.out.println(" ************* faxAllowedlenght =" + fileType.length());
	  	// The allowed list is matched by case-insensitive substring, so "PDF" passes against
	  	// "pdf,doc", and so does "do". If no list is configured, the type check is skipped and
	  	// only existence and size are checked.
	  	if(fileType!=null && faxAllowed !=null && 
	  		(faxAllowed.toLowerCase().indexOf(fileType.toLowerCase())==-1)) {
	    	errorMsg = fileData.getFileName() + " is not within the allowed fax types: " + faxAllowed;
	  	}else {
	  	  File file = new File(filePath);
	  	  if(file!=null && !file.exists()) {
	  	  	errorMsg = "File Not Exist";
	  	  }else {
	  		// Compares the file length in bytes with the limit. A 6000-byte file against the
	  		// default 5120 fails, and the message shows 5120/1024 = 5 KB.
	  		if(file.length() > getMaxFaxSize()) {
	    		errorMsg = "Maximum Size to Fax is " + getMaxFaxSize()/1024 + " KB";
	    	  }
	  	  }
	  	}
	  }
	  

	  return errorMsg;
	}

   /**
    * Fills the shared menu parts, the G30. labels in the user's locale, and the form values the
    * fax page posts back. The raw allowed-extension list is shown to the user.
    */
   private void fillFaxTemplate(TemplateRenderer renderer,
		                  UserSession userSession,
						  FileData fileData,
						  String actionUrl,
						  int parentResId)
   throws Exception

   {
      int totalMessages = 0;
      String faxAllowed = StatusCache.getValue("Fax_AllowdFiles");
    
      renderer.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
                2, userSession));
      renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
                0, userSession));
      renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
                1, userSession));
      renderer.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().
                getTabsHtml(0, userSession));
    
      LabelResources.getInstance().populateLabels(
              renderer, "G30.", userSession.getLocale());


       renderer.set("actionURL", actionUrl);
       renderer.set("parentResId", String.valueOf(parentResId));
       renderer.set("faxResId", String.valueOf(fileData.getFileResourceId()));
       renderer.set("fileName",fileData.getFileName());
       renderer.set("allowedDocs",faxAllowed);
   }


   /**
    * Both parentResId and resId go through Integer.parseInt, so a missing or non-numeric value
    * throws before any redirect.
    */
   public void process(UserSession userSession,
		             HttpServletRequest request,
		             HttpServletResponse response)
   throws Exception

   {
      PrintWriter out = response.getWriter();
      TemplateRenderer renderer =
         TemplateLoader.getTemplates().get("oe_fax").createRenderer();
      int parentResId = Integer.parseInt(request.getParameter("parentResId"));
      FileData fileData = EdmsFileManager.getFileDataById(
                            Integer.parseInt(request.getParameter("resId")),
                            userSession.getDomainId());
      String redirectURL =null;
      // Session flags of 0 return the user to the flat browser, and any other value returns them
      // to the tree browser.
      if(userSession.getFlags()==0) { 		       
	      redirectURL = request.getRequestURI() +
		   "?action=FILE_MANAGE_REQUEST&subaction=BROWSER" +
		     "&resId=" + parentResId;
	   }else {
	   	redirectURL = request.getRequestURI() +
		   "?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER" +
		     "&resId=" + parentResId;
	   }
	   // Only resources whose access type is "F" can be faxed. Anything else, including an unknown
	   // id, is sent back with an error.
	   if(fileData == null || !fileData.getAccessType().equals("F"))   {
	              response.sendRedirect(
    	             redirectURL + "&errorMsg=" +
        	         "You may only fax a file.");
	              return;
	   }else if(fileData!=null) {
		   String errorMsg = validateFax(fileData);
		   if(errorMsg!=null) {
		   	 response.sendRedirect(
    	             redirectURL + "&errorMsg=" + errorMsg);
		   	 return;
		   }
	  }

      // Reached only after validation passed; the form posts back to the same URI.
      fillFaxTemplate(renderer, userSession, fileData, request.getRequestURI(),parentResId);
      renderer.write(out);
      out.flush();
   }

}
