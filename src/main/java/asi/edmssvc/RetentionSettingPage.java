package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.data.DataDocType;
import asi.edms.data.DocumentClass;
import asi.edms.data.RetentionRule;
import asi.edms.data.UserInfo;
import asi.edms.data.UserSession;
import asi.edms.data.WorkflowRecord;
import asi.edmsapi.EdmsUserManager;
import asi.utility.RoleDataAccess;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.CodeEntry;

/*
** Renders the retention rule settings page.
*/
public class RetentionSettingPage {
    /**
     * Get the only instance of RetentionSettingPage
     * @exception Exception
     * @return the only instance of RetentionSettingPage
     */
    public static RetentionSettingPage getInstance() throws Exception {
        if (instance == null) {
            synchronized (lock) {
                instance = new RetentionSettingPage();
            }
        }

        return instance;
    }

    /**
     * Fill edit mode info on html page
     * @param userSession the user info that request this page
     * @param page the template that draw on
     * @param ruleInfo the rule selected
     * @param url the redirect URL
     * @exception Exception
     */
    private void fillEditFields(UserSession userSession, TemplateRenderer page, RetentionRule ruleInfo, String url)throws Exception {
    	String perodType = "D";
_context:for (;true;){
        if (ruleInfo != null) {
           page.set("categoryId", escapeHtml(ruleInfo.getCategoryId()));
           page.set("categoryName", escapeHtml(ruleInfo.getTitle()));
           page.set("p_type", String.valueOf(ruleInfo.getFrId()));
           page.set("type", String.valueOf(ruleInfo.getFrId()));

           page.set("classId", ""+ruleInfo.getLimit());
           if(ruleInfo.getLimit()!=0)
           {
           	DocumentClass class_info;
           	class_info = DataDocType.getDocTypeByDomainAndId(userSession.getDomainId(),ruleInfo.getLimit());
           	if(class_info != null)
           	{
	           	page.set("className", escapeHtml(class_info.getName()));
           	}
           }
           if(ruleInfo.getFrId() == 1){
             page.set("byClassChecked", "checked");
           }else{
             page.set("byFolderChecked", "checked");
           }

           int type = ruleInfo.getSequence();

          if(type == 0){
             page.set("TypeByInactive", "checked");
          }else if(type == 1){
          	 page.set("TypeByDelete","checked");
          }else if(type == 2){
          	 page.set("TypeByReview","checked");
          }else if(type == 3){
          	page.set("TypeByMove","checked");
          }
          page.set("btnValue", "OK");

          page.set("Duration", String.valueOf(ruleInfo.getPeriodCount()));

          if(ruleInfo.getFolderName() != null)
          {
	          page.set("folderName",escapeHtml(ruleInfo.getFolderName()));
          }
          perodType = ruleInfo.getPeriodType();
          if(perodType != null){
              if(perodType.equals("D")){
                page.set("DayChecked", "checked");
              }
              else if(perodType.equals("W")){
                page.set("WeekChecked", "checked");
              }
              else if(perodType.equals("M")){
                page.set("MonthChecked", "checked");
              }
              else if(perodType.equals("Y")){
                page.set("YearChecked", "checked");
              }else{
              	page.set("DayChecked","checked");
              }
          }else{
          		page.set("DayChecked","checked");
          }

          WorkflowRecord noticeInfo = ruleInfo.getTargetLink();
          if(noticeInfo != null){
              fillNoticeFields(noticeInfo,page,ruleInfo.getDomain());
          }
			if(ruleInfo.isActive())
			{
				page.set("auto_exec","checked");
			}
        }

		page.set("PageTitle","Edit");
		break _context;
	}
   }

   /**
	* Fill notice info on html page
	* @param notice notice that selected
	* @param page the template that draw on
	* @exception Exception
	*/
  private void fillNoticeFields(WorkflowRecord notice,TemplateRenderer page, String domainId) throws Exception
 	{
 		String Users;
 		Users = notice.getCode();

  	if(Users != null){
  	   fillSelectedOptions(Users, page,domainId);
 	}

 	int count = notice.getCount();

 	if(count == 0){
 	  page.set("emailChecked", "checked");
    }
    else if(count == 1){
      page.set("imChecked", "checked");
    }
    else if(count == 2){
   	  page.set("bothChecked", "checked");
    }

	page.set("noticeId",notice.getKey());
}

/**
 * Get the all recipient info from notice
 * @param selectValue notice's recipient id list
 * @param page the template that draw on
 * @exception Exception
 */
private void fillSelectedOptions(String selectValue,TemplateRenderer page,String domainId) throws Exception
   {
       String selectList=null;
       String value;

       int m;

       String[] param = selectValue.split(";");

        if(param != null && param.length>0)
        {

            for(m=0;m<param.length;m++)
            {
 				if(selectList ==null)
                {
                selectList = new String();
                }

 				value = lookupDisplayName(param[m],domainId);
 				if(value != null)
 				{
 					selectList += "<option value=\""
 						+ escapeHtml(param[m]) + "\">" + escapeHtml(value) + "</option>";
 				}
            }
        }

        if(selectList != null)
        {
	        page.set("selectedValue",selectList);
        }
   }

   /**
	* Get recipient info
	* @param id recipient id
	* @param domainId domain id
	* @exception Exception
	*/
   private String lookupDisplayName(String id,String domainId) throws Exception
   {
 	  	String value = null;
 		UserInfo user = null;
 		CodeEntry item = null;
 		user = EdmsUserManager.getInstance().getResourceInfo(id);

 		if(user == null)
 		{
 			item = RoleDataAccess.getInstance().getRoleByName(domainId,id);
 			if(item!=null)
 			{
 	   			value = item.getName();
 			}
   		}
   		else
   		{
   			value = user.getFullName();;
   			String email = user.getEmail();
   			if(email!=null)
   			{
   				value = value+"( "+email+" )";
   			}
   		}
	  return value;
   }

   /**
	* Set html page for new item
	* @param page the template that draw on
	* @exception Exception
	*/
   private void fillNewFields(TemplateRenderer page)	throws Exception
    {
       page.set("btnValue", "Create");
       page.set("btnStatus", "disabled");
       page.set("PeriodChecked", "checked");
       page.set("DayChecked", "checked");
       page.set("TypeByPeroid", "checked");
       page.set("TypeByInactive", "checked");
       page.set("byClassChecked", "checked");
       page.set("emailChecked", "checked");
       page.set("p_type", "1");
       page.set("type", "0");
       page.set("PageTitle","New");

    }

   /**
	* Draw class list in page
	* @param page the template that draw on
	* @param domainValue domain id
	* @exception Exception
	*/
   private void fillDocumentClassList(TemplateRenderer page,String domainValue) throws Exception
   {
       List classItemList = null;
       StringBuffer options = new StringBuffer();

       classItemList = WebFormHelper.getDocumentClasses(domainValue);

       if(classItemList != null)
       {
            DocumentClass docClass = null;
            String folderId;

            for(int i=0;i<classItemList.size();i++)
            {
                docClass = (DocumentClass)classItemList.get(i);

                if(docClass != null)
                {
                    folderId = docClass.getFolder();

                    options.append("<option value=\"");

                    if(docClass.getFolder() == null)
                    {
                        options.append(escapeHtml(String.valueOf(docClass.getClassId())));
                    }
                    else
                    {
                        options.append(escapeHtml(String.valueOf(docClass.getClassId())));
                        options.append(":");
                        options.append(escapeHtml(docClass.getFolder()));

                    }

                    options.append("\">");

                    options.append(escapeHtml(String.valueOf(docClass.getName())));

                    if(folderId != null && !WebFormHelper.isBlankDelimitedValue(folderId))
                    {
                    	String path = WebFormHelper.clearFieldsOfType(folderId,docClass.getClassId());
                    	path = path.replaceAll(String.valueOf('\u0002'),",");
                    	options.append("(");
                    	options.append(escapeHtml(path));
                    	options.append(")");
                    }
                    options.append("</option>\r\n");
                }
            }

            page.set("documentClassList",options.toString());
       }
   }
   /**
	* Fill html page
	* @param userSession the user info that request this page
	* @param page the template that draw on
	* @param url the action URL
	* @param sessionId the session id
	* @param treatment "edit"
	* @param ruleInfo the rule will be filled in page
	* @exception Exception
	*/
  private void fillPage(UserSession userSession, TemplateRenderer page, String url, String sessionId, String treatment,
                       RetentionRule ruleInfo) throws Exception
   {
  		String duration= "D";
_context:for (;true;){
        page.set("actionURL", escapeHtml(url));
        page.set("sessionId", sessionId);

        page.set("treatment", escapeHtml(treatment));
	    //get the document type labels
	    asi.edmsapi.LabelResources.getInstance().populateLabels(page,null,userSession.getLocale());

         if(treatment != null && treatment.equals(EDIT) && ruleInfo != null){
            fillEditFields(userSession,page,ruleInfo,url);

            duration = ruleInfo.getPeriodType();
         }else{
            fillNewFields(page);
         }

         fillDocumentClassList(page,userSession.getDomainId());

         page.set("durationType",escapeHtml(duration));
         page.set("groupList",WebFormHelper.buildGroupOptions(userSession));

        //get the top menu for retention rule page
        page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2,userSession));
        page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0,userSession));
        page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1,userSession));
        page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4,userSession));
        break _context;
    }


   }

    /**
     * Return a RetentionRule in a page format
     * @param theUserSession the user info that request this page
     * @param req the HTTP request
     * @param res the HTTP response
     * @exception Exception
     */
    public void render(UserSession theUserSession, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        String actionPath = req.getRequestURI();

        req.getParameter(CommonConstants.SESSION_ID);

        String sessionId = theUserSession.getSessionId();

    	PrintWriter out = res.getWriter();

        String treatment = req.getParameter("treatment");

    	String theCategoryId = req.getParameter("categoryId");

    	RetentionRule ruleInfo = null;

        TemplateRegistry registry = TemplateLoader.getTemplates();

        TemplateRenderer page = registry.get("oe_retention_setting").createRenderer();

        if(treatment != null && treatment.equals(EDIT) && theCategoryId != null){

            ruleInfo = asi.edms.data.CategoryMgr.getCategory(theUserSession.getDomainId(),theCategoryId);
       }

       fillPage(theUserSession,page,actionPath,sessionId,treatment,ruleInfo);

       page.write(out);
    }

    private static String escapeHtml(String text)
    {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

    private static RetentionSettingPage instance = null;
    private static String lock = "block";

    private static String ADD = "add";
    private static String EDIT = "edit";
}
