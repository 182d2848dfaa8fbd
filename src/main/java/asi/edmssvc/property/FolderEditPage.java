/*
 * Serves the folder edit form. handleRequest checks the user's "W" right on the folderResId
 * parameter, loads the folder and picks a template from the treatment parameter. On "update",
 * saveFolder writes the name, encryption, size limit, retention, document classes, version cycle
 * and notification list. It then renders a file browser page on success, or redraws the form with
 * an alert. fillPropertiesPage and its builders fill the template fields with current values and
 * HTML option lists. One shared instance comes from getInstance; request data lives only in method
 * locals.
 */
package asi.edmssvc.property;

import asi.edms.data.DataDocType;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocLogical;
import asi.edms.data.DocumentClass;
import asi.edms.data.CategoryMgr;
import asi.edms.data.OperatorRef;
import asi.edms.data.RetentionRule;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.EncryptionSettings;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmssvc.FileBrowserPage;
import asi.edmssvc.FileListBrowserPage;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FolderEditPage {
	private static FolderEditPage instance = null;
	private static String lock = "block";
	private TemplateRegistry templates = null;
	private Template template = null;
	private TemplateRenderer page = null;
	private Logger logger = null;

	private FolderEditPage() {
		;
	}

	private void initConfig() throws Exception {
		logger = Logger.getInstance();
	}

	/**
	 * Builds the shared instance on the first call and runs initConfig so logger is set before it
	 * is returned; later calls return that same object.
	 */
	public static FolderEditPage getInstance() throws Exception {
		if (instance == null) {
			synchronized (lock) {
				instance = new FolderEditPage();
				instance.initConfig();
			}
		}

		return instance;
	}

	/**
	 * Sets the template fields the edit form reads. The menu, label, actionURL, groupList and
	 * showSubscription fields are set on every call. The folder fields are set only when folder is
	 * non-null, so a null folder gives a form without folder data. A non-null errorMsg becomes a
	 * JavaScript alert statement.
	 */
	private void fillPropertiesPage(TemplateRenderer r, UserSession session, 
			FileData folder,HttpServletRequest request, String errorMsg)
	throws Exception {

		String uid = session.userId;
		String domain = session.domainId;

		String actionUrl = request.getRequestURI();
		int resId = 0;
		String resIdStr = null;
		String type = null;
		String name = null;
		// Display value for the subscription block: it stays "none" unless the user holds the "S"
		// right on the folder, then it becomes "inline".
		String creatorLink = "none";

		java.util.List docTpyes = null;
		String optList = "";
		
		r.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		r.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		r.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		r.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "sun_glass.gif", session));

		LabelResources.getInstance().populateLabels(r, "G56.", session.getLocale());
		
		String groupOptions = null;
		if (folder != null) { 
			// resId keeps the folder's resource id for every lookup below; its string form goes to
			// folderResId so the posted form names the same folder again.
			resIdStr = String.valueOf(resId = folder.fileResourceId);

			r.set("logicalPath", folder.externalRef);
			r.set("folderName", folder.getFileName());
			r.set("folderResId", resIdStr);
			// The template's resId field carries the revision value, the same getRevision value
			// saveFolder passes to checkAccess when testing a new name.
			r.set("resId", String.valueOf(folder.getRevision()));
			
               //-------------------------retentions----------------- 
             fillRetention(session, resId, r);

			// The folder's assigned classes fill chosenTypes, and buildDocTypeOptions lists the
			// domain classes whose id is not among them.
			docTpyes = EdmsDocumentClassManager.getInstance().getResourceDocumentClasses(session, resId);
			optList = buildDocTypeOptions(session, docTpyes);
			r.set("chosenTypes", WebFormHelper.renderOptions(docTpyes));

			r.set("docTypeList", optList);
			//----------------------------default type --------------------
             DocumentClass defaultType = WebFormHelper.getDefaultDocumentClass(domain, resId);
         	// When no default class exists, the label shows N/A and DefaultTypeId is left unset.
         	name = "N/A";
			if ( defaultType != null) {
				name = defaultType.getName();
				r.set("DefaultTypeId", String.valueOf(defaultType.getClassId()));
			}   
			// The name from getSingleName selects which version cycle options
			// buildSelectOptionsWithValue offers.
			type = ResourceApi.getSingleName(resId);
			r.set("defaultType", name);
			
			     
			r.set("versionCycleList", WebFormHelper.buildSelectOptionsWithValue(domain, type));
			
			// buildNotifyList also sets the delivery checkbox fields and replaces the folderName
			// set above with EdmsFileManager.getResourceName.
			groupOptions = buildNotifyList(session.getDomainId(), resId, r);
			r.set("notifyList", groupOptions);
			

			boolean isPriInFolder = EdmsSecurityManager.getInstance().canAccess(
					resId, uid, domain, "S");
			if (isPriInFolder) {
				creatorLink = "inline";
			}

			// A flagged folder shows the box checked. An unflagged folder shows it disabled when
			// encryption is not configured, and otherwise leaves the field unset.
			if (folder.isFlagged())
				r.set("Encrypted_Checked", "Checked");
			else if (!EncryptionSettings.isConfigured())
				r.set("Encrypted_Checked", "Disabled");
			
			// Only a positive child count is shown as the size limit; zero or less leaves
			// limitedSize unset.
			int limit = folder.getChildCount();
			if (limit > 0) r.set("limitedSize", String.valueOf(limit));

			long size = EdmsFileManager.getTotalFileSize(folder.getFileResourceId(), session.getDomainId());
			r.set("size", WebFormHelper.formatFileSize(size));

		}

		r.set("actionURL", actionUrl);
		
		String groupList = WebFormHelper.buildGroupOptions(session);
		r.set("groupList", groupList);

		r.set("showSubscription", creatorLink);
		
		// Backslashes are doubled before quotes are escaped so the backslashes added for quotes
		// are not doubled again; e.g. errorMsg Can't save becomes alert('Can\'t save');.
		if( errorMsg != null)
		{
		   StringBuffer buffer = new StringBuffer();
		   buffer.append("alert('");
		   // escape the message for use inside a single-quoted script string
		   buffer.append(errorMsg.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C"));
		   buffer.append("');");
		   r.set("errorMsg", buffer.toString());

		}
	}

	/**
	 * Builds option tags for each non-null class in the session's domain list whose class id is
	 * not in docTypes; a null docTypes lists them all, and a null domain list gives "". The value
	 * is the class id, or id:folder when the class has a folder value. For example, class 7 with
	 * folder X gives value "7:X", the colon form that saveDocTypes splits.
	 */
	private String buildDocTypeOptions(UserSession session, List docTypes) throws Exception {
		session.getDomainId();
		List directory = DataDocType.getDomainDocumentClassListByContext(session);
		if (directory == null) { return ""; }

		StringBuffer s = new StringBuffer();

		for (int i = 0; i < directory.size(); i++) {
			DocumentClass docType = (DocumentClass) directory.get(i);
			if (docType == null) continue;
			
			boolean found = false;
			if ( docTypes == null) {
			    found = false;
			} else {			
		         for (int j = 0; j < docTypes.size(); j++) {
					DocumentClass storageDocClass = (DocumentClass) docTypes.get(j);
					if (docType.getClassId() == storageDocClass.getClassId()) {
						found = true;
						break;
					}
				}
			}	
			
			if (!found) {
				s.append("<option value=\"");
				if (docType.getFolder() == null) {
					s.append(docType.getClassId());
				} else {
					s.append(docType.getClassId());
					s.append(":");
					s.append(docType.getFolder());
				}

				s.append("\">");
				s.append(docType.getName());
				s.append("</option>\r\n");
				
			   }

		}

		return s.toString();
	}

	/**
	 * With an existing retention rule, its id is passed so the list marks it selected, and
	 * retantionLabel describes its repeat rule. Without one, the plain domain list is used and the
	 * label stays empty.
	 */
	private void fillRetention(UserSession session, int folderId, TemplateRenderer r)
			throws Exception {
		String retantionLabel = "";
		String optionRetentionList = "";
		
		RetentionRule resCat = CategoryMgr.getCategoryOfResource(session.getDomainId(), folderId);
		if (resCat != null) {
            optionRetentionList = WebFormHelper.buildSelectedOptionsFromList(session.getDomainId(),
			               	resCat.getCategoryId());
         	retantionLabel = WebFormHelper.describeRepeatRule(resCat);
		} else {
			optionRetentionList = buildRetentionOptions(session.getDomainId());
		}
		r.set("retantionLabel", retantionLabel);
		r.set("retentionList", optionRetentionList);
	}

	/**
	 * Each option value packs the rule id and its description as id::description; e.g. rule 4 with
	 * description D gives "4::D", which saveRetention cuts at the first "::". A null list gives
	 * "".
	 */
	private String buildRetentionOptions(String domainId) throws Exception 
	{
		StringBuffer sb = new StringBuffer();
		List rcList = CategoryMgr.getInstance().getCategoryList(domainId);
		if ( rcList == null) return "";
		
		RetentionRule cat = null;
		for( int i = 0; i < rcList.size(); i++)
		{
			cat = (RetentionRule) rcList.get(i);
			sb.append( "<option value=\"");
			sb.append(cat.getCategoryId());
			sb.append("::");
			sb.append(WebFormHelper.describeRepeatRule(cat));
			sb.append("\">");
			sb.append(cat.getTitle());
			sb.append("</option>\r\n");
		}

		return sb.toString();

	}
		
 
	/**
	 * No folder data is loaded unless the user has the "W" right on folderResId; a denial is
	 * handed to redirectWithError. "show" renders the edit form and "update" saves first. Any
	 * other value, including null, takes the notify-list template, except "save_notify_list",
	 * which stores the list and shows FolderPropertyPage.
	 */
	public void handleRequest(UserSession session, HttpServletRequest request,
			HttpServletResponse response) 
	throws Exception {
	
		
		PrintWriter out = response.getWriter();
        TemplateRegistry reg = TemplateLoader.getTemplates();
        Template templ = null;    
		String treatment = request.getParameter("treatment");
		FileData fd = null;
		String errorMsg = null;
		int fodlerResId = WebFormHelper.getIntParameterOrZero(request,"folderResId");
		if (!EdmsSecurityManager.getInstance().canAccess(fodlerResId,
				session.userId, session.domainId, "W")) {
			
			WebFormHelper.redirectWithError("EditProperties", request, response, session);
			return;
		}
		// fd may be null; fillPropertiesPage and saveFolder both test for that.
		fd = EdmsFileManager.getFileDataById(fodlerResId, session.getDomainId());
		if ( treatment != null && treatment.equals("show")) {
			templ = reg.get("oe_edit_folder");			
		 } else if ( treatment != null && treatment.equals("update")) {
			 templ = reg.get("oe_edit_folder");			
			 errorMsg = saveFolder(session, request, fd);	
			 
		    // A null message means every step saved. Flags 0 selects FileListBrowserPage, any
		    // other value FileBrowserPage, and the method returns so the edit form is not also
		    // written.
		    if ( errorMsg == null) {
		     if( session.getFlags() == 0 )
		               FileListBrowserPage.getInstance().render(session, request, response);
		         else
		               FileBrowserPage.getInstance().render(session, request, response);
		         
		        return; 
		     }
		} else {
		    templ = reg.get("oe_folder_notify_list");
		}
        	
		TemplateRenderer r = templ.createRenderer();
		// FolderPropertyPage parses the resId parameter from this same request, so that parameter
		// must be present and numeric on this path.
		if ( treatment != null && treatment.equals("save_notify_list") ) {
			saveNotifyList(session, request);
			FolderPropertyPage.getInstance().handleRequest(session, request, response);
			return;
	    }
		
		fillPropertiesPage(r, session, fd, request, errorMsg);
		r.write(out);
		out.flush();
	}


    /**
     * Writes the submitted form in a fixed order: name, encryption and size limit, retention,
     * document classes, version cycle, notification list. It returns null on success and a message
     * when the new name clashes, in which case nothing is written. It also returns a message when
     * retention saving fails, but later steps still run, or when fd is null. Other step failures
     * propagate as exceptions to handleRequest.
     */
    private String saveFolder(UserSession session, HttpServletRequest request, FileData fd)
    throws Exception
    {
        String errorMsg = null;
        String userID = null;
        
        int limit =0;
        String folderName = request.getParameter("folderName");

        if ( fd != null) {

            String oldName = fd.getFileName();
            userID = session.getUserId();
            String domain = session.getDomainId();

            // The clash check runs only when a name was sent and differs from the current one; it
            // asks checkAccess about that name under fd.getRevision() in the session's domain.
            if (folderName != null && !folderName.equals(oldName)
                    && DocumentMgr.getInstance().checkAccess(folderName,
                            fd.getRevision(), domain))
                return "The resource with name - " + folderName
                        + " - already exist in the current folder.";

            fd.setFileName(folderName);
            fd.setFolder(userID);
            fd.setOwnerName(userID);
            DocumentMgr.getInstance().updateResource(session, fd);
            
            //------------------Update encription-----------------------
            DocLogical dResource = DocLogical.load(fd.fileResourceId);
             String value = request.getParameter("Encrypted");
             // Only the value "on" sets encryption; any other value or a missing parameter clears
             // it.
             if ("on".equals(value))
                 dResource.setEncrypted(true);
             else  
                 dResource.setEncrypted(false);
            
            limit = WebFormHelper.getIntParameterOrZero(request, "limitedSize");
            dResource.setLimitedSize(limit);
            
            dResource.save();
           //--------------Save Retentions-----------------------------
            String retentionCycle = request.getParameter("selectRetention");
            String activeDate = request.getParameter("ActiveDate");
            // Retention failures are caught here so the document class, version cycle and
            // notification steps still run; the message reaches the user as an alert.
            try {
                saveRetention(fd.fileResourceId, retentionCycle, activeDate);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                errorMsg = "Fail to save Retention Policy.";
            }
            
          //-----------------Save DocTypes --------------------
            String docTypeStr = fd.accessType;
           
            String[] docTypes = request.getParameterValues("list2");
            String defaultTypeId = request.getParameter("DefaultTypeId");
           
            // saveDocTypes acts only when the folder's accessType is "D", so other folders keep
            // their classes whatever list2 holds.
            saveDocTypes(session, fd.fileResourceId, docTypeStr, docTypes, defaultTypeId);
           
           //----------------Save Version Cycle-----------------------
             String versionCycle = request.getParameter("versionCycle");
             // A missing or empty versionCycle removes all the folder's version cycles instead of
             // setting one.
             if ( versionCycle != null && !versionCycle.equals("")) 
                ResourceApi.setFolderVersionCycle(fd.fileResourceId, versionCycle);
             else 
                ResourceApi.deleteFolderVersionCycles(fd.fileResourceId); 
              
             // Runs last; saveNotifyList catches and prints its own errors, so a failure here does
             // not change the returned message.
             saveNotifyList (session, request);
             
        } else {
            errorMsg = "No old\tfolder is found";
        }

        return errorMsg;
    }
    

    
     
	/**
	 * The rule id is the text before the first "::"; e.g. "4::D" gives "4". A null or empty value,
	 * or one without "::", leaves ruleID null, which is still passed on. hasResourceCategory
	 * decides between updating the folder's existing link and creating one.
	 */
	private void saveRetention(int folderId, String retentionCycle, String activeDate)
		throws Exception
	{
		String ruleID = null;

		if ( retentionCycle != null && !retentionCycle.equals("")) {
			int index = retentionCycle.indexOf("::");
			if ( index != -1 )
				 ruleID = retentionCycle.substring(0, index);		
		}
	    CategoryMgr retMgr = CategoryMgr.getInstance();
	     if ( retMgr != null) {
	    	  if (retMgr.hasResourceCategory(folderId)) {
	    		  retMgr.updateResourceCategory(folderId, ruleID, activeDate );
	    	  }else {
	    		  retMgr.createResourceCategory(folderId, ruleID, activeDate);
	    	  }
	    	
	     } 
	 }

      /**
       * Returns option tags for the folder's notification entries, with the resource id as value
       * and the resolved name as text. Only the last entry's flags set the delivery boxes: if any
       * flag is 1, each box follows its own flag. If all are 0, or the list is empty, only
       * checked_email is set. A null list sets no box. Exceptions are printed, and the options
       * built so far are returned.
       */
      public String buildNotifyList(String domainId, int entityId, 
			         TemplateRenderer r) {
		
    	  StringBuffer sb = new StringBuffer("");
		
    	  try {
    	      ArrayList notifyList = NewFileNotifier.getInstance().getNotifyDataList(entityId);
    	                      
    	      if (notifyList != null) {
    	    	  OperatorRef notify = null;
    		      for (int i = 0; i < notifyList.size(); i++) {
    		    	  notify = (OperatorRef) notifyList.get(i);
    		    	  sb.append("<option value='").append(notify.getResourceId());
    		    	  sb.append("'>").append(notify.getResolvedResource());
    		    	  sb.append("</option>");
    		      }
    		      
    		    
    		      if ( notify != null && (notify.getNotifyByEmail() == 1
    		    		 || notify.getNotifyByMessage() == 1 || notify.getNotifyByFileInbox() == 1)) {
    		    	  
    		      if ( notify != null) {
    		    	  String checked = "";
    		    	  
    		    	  checked = (notify.getNotifyByEmail() == 1)?"checked":"";
    		    	  r.set("checked_email", checked);
    		    	  
    		    	 checked = (notify.getNotifyByMessage() == 1)?"checked":"";
    		    	 r.set("checked_msg", checked);
    		    	 
    		    	 checked = (notify.getNotifyByFileInbox() == 1)?"checked":"";
    		    	 r.set("checked_fileInb", checked);
    		      }
    		      
    		      } else 	
    		    	  r.set("checked_email", "checked");
    	      }
    		    
    	      r.set("folderName", EdmsFileManager.getResourceName(domainId, entityId)); 
    	  } catch(Exception e) {
    		  e.printStackTrace();
    	  }
    	  return sb.toString();
      }
	
	/**
	 * Acts only when docTypeStr is "D". It deletes all the folder's class links, then adds one per
	 * submitted value, split on ":". field[0] is the class id. The stored text is the third field
	 * if present, else the second, else null. For example, "7:1:X" and "7:X" both store class 7
	 * with X. The entry whose id equals defaultTypeId is marked default. A null docTypes leaves no
	 * classes.
	 */
	private void saveDocTypes(UserSession session, int entityId,
			String docTypeStr, String[] docTypes, String defaultTypeId)
	throws Exception
	{
		if ( docTypeStr.equals("D")) {
			DataDocType.deleteFileDocTypes(entityId);
			if ( docTypes != null) {
				for( int  i = 0; i < docTypes.length; i++) {
				 boolean defaultType = false;
				 int folderType = 1;
				 String[] field = docTypes[i].split(":");
				 
				 if ( defaultTypeId != null &&defaultTypeId.equals(field[0]))
					 defaultType = true;
				 if ( field.length == 3) {
					 folderType = (field[1].equals("1"))?1:
									     0;
				 }
				 if(field.length > 2)
				     DataDocType.addDocResType(entityId, Integer.parseInt(field[0]), field[2],
					                       defaultType);
				 else if (field.length > 1) 
				     DataDocType.addDocResType(entityId, Integer.parseInt(field[0]),field[1],
		                       						defaultType);
				 else 
					 DataDocType.addDocResType(entityId, Integer.parseInt(field[0]),null,
                                 defaultType);	 
			  }
			}
			
		}
	}

   /**
    * A null list, meaning no users were selected, deletes the folder's list by folderResId;
    * otherwise updateNotifyDataList stores the new entries. Any exception, including an
    * unparseable folderResId, is printed and swallowed.
    */
   private void saveNotifyList(UserSession session, HttpServletRequest request) {
	   
	    try {
	      ArrayList notifyList = parseNotifyList(session, request);
	      NewFileNotifier fn = NewFileNotifier.getInstance();    
	      if ( notifyList != null) {
	    	  fn.updateNotifyDataList(notifyList);
	      } else {
	    	   int folderResId = Integer.parseInt(request.getParameter("folderResId"));
	    	   fn.deleteFolderNotifyList(folderResId);
	      }
	    } catch (Exception e) {
	       e.printStackTrace();
	    }
      
   }

   /**
    * Builds one OperatorRef per selectedUserList value, each with the folder id, session user,
    * domain and the three delivery flags. A flag is 1 when its checkbox parameter is present at
    * all, else 0. The resource id is the text before the first ":"; e.g. "12:Sales" gives "12". It
    * returns null when no user is selected, or when folderResId fails to parse. An empty
    * folderResId leaves the folder id at 0.
    */
   private ArrayList parseNotifyList(UserSession session, HttpServletRequest request) {
	   
       String folderResIdStr = request.getParameter("folderResId");
       int folderId = 0;
       ArrayList notifyList = null;
       
       String[] selectedUserList = request.getParameterValues("selectedUserList");
       
       byte email = (byte)((request.getParameter("byEmail") == null)?0:1);
       byte msg = (byte)((request.getParameter("byMsg") == null)?0:1);
       byte fileInb = (byte)((request.getParameter("byFileInb") == null)?0:1);
       
       try {
          if ( folderResIdStr != null && !folderResIdStr.equals(""))
             folderId = Integer.parseInt(folderResIdStr);
       
    	 
          
         if ( selectedUserList != null && selectedUserList.length > 0) {
        	 notifyList = new ArrayList();
        	 for( int i = 0; i < selectedUserList.length; i++) {
                 OperatorRef notify = new OperatorRef(folderId, session.userId, 
                		 session.getDomainId(), email, msg, fileInb);
                 String resourceId = selectedUserList[i].split(":")[0];
                 notify.setResourceId(resourceId);
                 notify.detectResourceType(resourceId);
        		 notifyList.add(notify);
        	 } 
        	 
         }
         } catch (NumberFormatException e) 
       {
         System.out.println("NumberFormatException:resIdStr=" + folderResIdStr );
       } catch(Exception e) {
          e.printStackTrace();
       }
        return notifyList;
   }
   
}
