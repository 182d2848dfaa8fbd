package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.VersionCycle;
import asi.edms.data.SearchHit;
import asi.edms.data.UserSession;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VersionSettingPage {
    /**
     * Get the only instance of VersionSettingPage
     * @exception Exception
     * @return the only instance of VersionSettingPage
     */
    public static VersionSettingPage getInstance() throws Exception 
    {
        if (instance == null) 
        {
            synchronized (lock) 
            {
                instance = new VersionSettingPage();
            }
        }

        return instance;
    }

    private VersionSettingPage()
    {
    }
    
    /**
     * Construct cycle level rows
     * @param cycle_info the cycle info
     * @exception Exception
     */
    private String buildCycleLevelRows(VersionCycle cycle_info)throws Exception 
    {
    	
    	StringBuffer sb = new StringBuffer();
    	SearchHit item = null;
    	ArrayList items = cycle_info.getItems();
    	String readonly = "";
    	
    	// A suspend state of 0 makes the name, prefix and description of the extra levels
    	// read-only. The level number column is always read-only, whatever the state.
    	if(cycle_info.getSuspendState()==0)
    	{
    		readonly = " readonly='true' ";
    	}
    	
        if (items != null) 
        {
            int count = items.size();
            
            // Starts at 1 because the first level is not part of this list. fillPage puts item 0
            // into the separate level, levelName, prefix and description fields, so only levels 2
            // and up become rows here.
            for (int i = 1; i< count; i++) 
            {
                item = (SearchHit) items.get(i);

                if (item != null) 
                {
                    sb.append("<tr>");
                    
                    // A null name, prefix or description is shown as a blank box. The row index i is reused as the
                    // id of several inputs, so setAddButton(this.id) gets the row number. For the
                    // third row, i is 2.
                    sb.append("<td><input class='noborder' name='level' type='text' value='"+escapeHtml(String.valueOf(item.getRowId()))+"'"
                    		+" id='"+i+"' readonly='true' maxlength='3' size='5' onKeyUp='javascript:changeButtonStatus();setAddButton(this.id);"
                    		+"'></td>") ;
  
                    sb.append("<td align='center'><input name='levelName' type='text' value='"+(item.getAuthor()==null?"":escapeHtml(item.getAuthor()))+"'"
                    		+" maxlength='20' onKeyUp='javascript:changeButtonStatus();'" + readonly + "></td>");
                    
                    sb.append("<td align='center'><input name='prefix' size='12' type='text' value='" + (item.getTitle()==null?"":escapeHtml(item.getTitle())) +"'"
                    		+" id='"+i+"' maxlength='5'"  + "  onKeyUp='javascript:changeButtonStatus();setAddButton(this.id);'" + readonly + ">" +
                    		"</td>");
                    
                    sb.append("<td align='center'><input name='description' type='text' value='"+(item.getLink()==null?"":escapeHtml(item.getLink()))+"'"
                    		+" id='"+i+"' maxlength='100' size='50' onKeyUp='javascript:changeButtonStatus();setAddButton(this.id);'"
                    		+ readonly + "></td>");
                    
                    sb.append("</tr>\r\n");
                }
            }
        }

        return sb.toString();
    }
	
   /**
     * set value to the fields of the page
     * @param user the user info
     * @param page the template that draw on
     * @param url the redirection url
     * @param treatment the treatment of the page
     * @param cycle_info the cycle info being edited
     * @exception Exception
     */
    private void fillPage(UserSession user, TemplateRenderer page, String url, String sessionId, String treatment,VersionCycle cycle_info) 
    throws Exception 
   {	
        page.set("COMMON_PART_MENU_SCRIPT",WebFormHelper.buildFormOptions(2,user));
        page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0,user));
        page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1,user));
       page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4,user));
	   asi.edmsapi.LabelResources.getInstance().populateLabels(page,null,user.getLocale());

        page.set("actionURL", escapeHtml(url));
        page.set("sessionId", sessionId);
        page.set("treatment", escapeHtml(treatment));
         
 	    if(treatment != null && 
 	       (treatment.equals("edit") ||treatment.equals("view")) && cycle_info != null )
 	    {
 	  	    // Edit and view both assume the record has at least one item. An empty item list
 	  	    // throws here, and a null list throws one line earlier.
 	  	    SearchHit item = (SearchHit)(cycle_info.getItems().get(0));

            // This is the total level count, including the first level that is shown outside the
            // row list. For example, 3 items give num=3 and 2 built rows.
            page.set("num", String.valueOf(cycle_info.getItems().size()));	  	    
 	  	    page.set("cycleId",escapeHtml(cycle_info.getTitle()));
 	  	    page.set("cycleName",escapeHtml(cycle_info.getLabel()));
 	  	    page.set("cycleDesc",escapeHtml(cycle_info.getNote()));
 	  	    page.set("showLevelChecked",(cycle_info.getEnabled()==1?"checked":""));
 	  	    page.set("level","1");
 	  	    page.set("levelName",escapeHtml(item.getAuthor()));
 	  	    page.set("prefix",escapeHtml(item.getTitle()));
 	  	    page.set("description",escapeHtml(item.getLink()));
            page.set("cycleLevelListWithoutFirst",buildCycleLevelRows(cycle_info));
            page.set("btnValue","OK");
            page.set("action","edit");
            page.set("executeScript","setButtonStatus();");
 	  	    
	    }
	    else
	    {
    		// A new form always begins with a single level, numbered 1.
    		page.set("level","1");
    		page.set("num","1");
    		page.set("PageTitle","(New)");
    		page.set("showLevelChecked","checked");
 	    }
   	    // These checks run after the edit/new branch, so they overwrite its PageTitle. A view of a
   	    // missing record still gets the read-only and disabled markers.
   	    if(treatment != null && treatment.equals("view")){
   	    	page.set("read_only"," readonly='true' ");
   	    	page.set("disable_only"," disabled='disabled' ");
   	    	page.set("PageTitle","(View)");
        } 
   	    if(treatment != null && treatment.equals("edit")){
   	    	page.set("PageTitle","(Edit)");        	
        } 
    }

    /**
     * Return form for adding version cycle in a page format
     * @param user the user info that request this page
     * @param req the HTTP request
     * @param res the HTTP response
     * @exception Exception
     */
    public void render(UserSession user, HttpServletRequest req, HttpServletResponse res) throws Exception {

        String actionPath = req.getRequestURI();

		req.getParameter(CommonConstants.SESSION_ID);

        String sessionId = user.getSessionId();

        PrintWriter out = res.getWriter();

        String treatment = req.getParameter("treatment");

        String cycle_id = req.getParameter("cycleId");

        req.getParameter("orderNum");
        
        req.getParameter("typeItemName");
        req.getParameter("doc_ot_id");

        VersionCycle cycle_info = null;
        
        TemplateRegistry registry = TemplateLoader.getTemplates();

        TemplateRenderer page = registry.get("oe_version_setting").createRenderer();
        // The record is loaded only for edit and view. cycle_id is passed on as given, even when
        // the request has no cycleId.
        if(treatment != null &&
         (treatment.equals("edit") || treatment.equals("view"))){
           cycle_info = ResourceApi.getVersionCycle(cycle_id,user.getDomainId());
     	}

 		fillPage(user, page,actionPath,sessionId,treatment,cycle_info);


    	//get the error message
    	String err_message= (String)req.getAttribute("error");
    	// The error attribute is set on the page even when it is null, meaning no error was stored
    	// on the request.
    	page.set("error", err_message);

        page.write(out);
    }
    
    /**
     * Returns null for null input, so callers pass null straight to setValue. Both quote kinds are
     * escaped because the row markup uses single-quoted attributes. For example, O'Neil becomes
     * O&#39;Neil.
     */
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

    private static VersionSettingPage instance = null;
    private static String lock = "block";
}
