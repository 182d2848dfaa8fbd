package asi.edmssvc;

import asi.edms.data.DocumentClass;
import asi.edms.data.OptionValue;
import asi.edms.data.PageResult;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generate the meta-data html page
 */
public class MetaDataWriter {
 	private static final MetaDataWriter instance = new MetaDataWriter();
	private static String blockTag = "block";
	
	// singleton pattern
	private MetaDataWriter() {
	}
	
	public static MetaDataWriter getInstance() throws Exception {
		return instance;
	}
		
	/** 
	   1 => Text Box
	   2 => Date
	   3 => Numerical Box
	   4 => Login
	   5 => List Box
	   6 => File index
	 * Returns the position of the file index attribute, or null if there is none.
	 */
	private String findFileIndex(DocumentClass docClass) throws Exception {
		String fileIndex = null;
		if (docClass != null) {
			List attList = docClass.getAttributes();
			if (attList != null) {
				int size = attList.size();
				for (int i = 0; i < size; i++) {
					PageResult pd = (PageResult) attList.get(i);
					if (pd != null && pd.getPages() == 6) {
						fileIndex = String.valueOf(i);
						break;
					}
				}
			}
		}
		return fileIndex;
	}
	
	private String buildMetaDataRows(int classId, DocumentClass docClass, String tabSepAttStr, String panelMode) throws Exception {
		String metaDataRows = null;		
		if (docClass != null) {
			metaDataRows = "";				
			String limitChracterInput = "";
			List attList = docClass.getAttributes();
			
			if (attList != null) {
				
				String[] attValues = tabSepAttStr.split(String.valueOf('\u0002'));
				int size = attList.size();
				for (int i = 0; i < size; i++) {
					PageResult pd = (PageResult) attList.get(i);
				
					if (pd != null) {
						String attValue = "";
						String star = "";
						if (pd.isEnabled())
							star = "* ";
						if (i < attValues.length ) {
							attValue = attValues[i];
						}
						metaDataRows += "<tr>";
						metaDataRows = metaDataRows + "<td align=\"right\" nowrap class=\"label\">" + star + escapeHtml(String.valueOf(pd.getName())) + ":</td>";
						switch (pd.getPages()) {
							case 1: 
								metaDataRows = metaDataRows + "<td align=\"left\" ><input type=\"text\" name=\"TypeVal\" value=\"" + escapeHtml(attValue) + "\" maxlength=\"40\" size=\"20\" " + limitChracterInput + "></td>";
								break;
	
	
							case 3: // numeric
								if(size > 1){
									metaDataRows = metaDataRows + "<td align=\"left\" ><input type=\"text\" name=\"TypeVal\" value=\"" 
										+ escapeHtml(attValue) +
										 "\" maxlength=\"40\" size=\"20\" onKeyUp=\"javascript:if(isInt(document.FRMType.TypeVal[" + i +"].value)==false && isFloat(document.FRMType.TypeVal[" + i +"].value)==false){setErrorFlag(true, this);}else{setErrorFlag(false, this);}\" "
										+ "" + limitChracterInput + ""  + "></td>";
								}
								else{
									metaDataRows = metaDataRows + "<td align=\"left\" ><input type=\"text\" name=\"TypeVal\" value=\"" 
										+ escapeHtml(attValue) +
										 "\" maxlength=\"40\" size=\"20\" onKeyUp=\"javascript:if(isInt(document.FRMType.TypeVal.value)==false && isFloat(document.FRMType.TypeVal.value)==false){setErrorFlag(true);}else{setErrorFlag(false);}\" "
										+ "" + limitChracterInput + ""  + "></td>";
								}
								break;
							case 5: // list dropDown
								metaDataRows = metaDataRows + "<td align=\"left\" ><select size=\"1\" name=\"TypeVal\" " + limitChracterInput + ">" +
										buildSelectOptions(pd.getOffset(), attValue)
										+ "</select>";
								metaDataRows = metaDataRows + "<input type=\"button\" value=\"Clear\" onclick=\"javascript:clearSelection(" + i +");\" " + limitChracterInput +">";
								metaDataRows += "</td>";
								metaDataRows += buildClearSelectionScript(attValue, i);
								break;
	
							case 2: //date
								if(size >1){
									metaDataRows = metaDataRows + "<td align=\"left\" ><input type=\"text\" name=\"TypeVal\" value=\"" + escapeHtml(attValue) + "\" maxlength=\"40\" size=\"20\" onfocus=\"javascript:blur();\">";
									metaDataRows += "<a href=\"javascript:show_calendar('FRMType.TypeVal[" +i+"]');\" onmouseover=\"window.status='Date Picker';return true;\" onmouseout=\"window.status='';return true;\">";
									metaDataRows += "<img border=\"0\" src='../images/cal.gif'></a></td>";
								}
								else{
									metaDataRows = metaDataRows + "<td align=\"left\" ><input type=\"text\" name=\"TypeVal\" value=\"" + escapeHtml(attValue) + "\" maxlength=\"40\" size=\"20\" onfocus=\"javascript:blur();\">";
									metaDataRows += "<a href=\"javascript:show_calendar('FRMType.TypeVal');\" onmouseover=\"window.status='Date Picker';return true;\" onmouseout=\"window.status='';return true;\">";
									metaDataRows += "<img border=\"0\" src='../images/cal.gif'></a></td>";
								}
								break;
	
							case 6: //file index
								if (panelMode != null && panelMode.equals("search")){
									metaDataRows = metaDataRows + "<td align=\"left\" ><input type=\"hidden\" name=\"TypeVal\" value=\"" + escapeHtml(String.valueOf(EdmsFileManager.getInstance().getTitleOfResource(pd.getOffset()))) + "\"><input type=\"text\" name=\"FileId\" value=\"\">";
								}else {
									metaDataRows = metaDataRows + "<td align=\"left\" ><input type=\"hidden\" name=\"TypeVal\" value=\"" + escapeHtml(String.valueOf(EdmsFileManager.getInstance().getTitleOfResource(pd.getOffset()))) + "\">Generated By System";
								}
								
								metaDataRows += "</td>";
								break;
							case 4: // login
								metaDataRows = metaDataRows + "<td align=\"left\" ><input type=\"text\" name=\"TypeVal\" value=\"" 
									+ escapeHtml(attValue) + "\" maxlength=\"40\" size=\"20\" onfocus=\"javascript:blur();\">";
								metaDataRows = metaDataRows + "<a href='javascript:searchPerson(" + i +");'><img border=\"0\" src='../images/psearch.gif'></a></td>";;
								break;
								
 							default: //text
 								metaDataRows = metaDataRows + "<td align=\"left\" ><input type=\"text\" name=\"TypeVal\" value=\"" + escapeHtml(attValue) + "\" maxlength=\"40\" size=\"20\" " + limitChracterInput + "></td>";
  						}
						metaDataRows += "</tr>";
					}
				}
			}
		}
 		return metaDataRows;
	}
	
	// escapes a value for use inside an html attribute
	private static String escapeHtml(String value) {
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(ch);
			}
		}
		return escaped.toString();
	}
	
	private String buildClearSelectionScript(String attValue, int index){
		
		String clearScript = "";
		if(attValue==null || (attValue!=null &&  attValue.trim().length() == 0)){
			clearScript +="<script language=\"javascript\">";
			clearScript += " clearSelection("+index+")";
			clearScript +="</script>";
		}
		return clearScript;
	}
	
	private String buildIndexArray(int classId) throws Exception {
			StringBuffer buffer = new StringBuffer();
			EdmsFileManager.getInstance();
			int[] arr = EdmsFileManager.getRequiredOrderNums(classId);
			if (arr != null) {
				for(int i=0;i<arr.length;i++)
				{
					buffer.append("indexArr[");
					buffer.append(i);
					buffer.append("]=");
					buffer.append("'");
					buffer.append(arr[i]);
					buffer.append("';\r\n");
				}
			}
			return buffer.toString();
	}
	
	public static String buildSelectOptions(int itemCode, String currentValue) throws Exception {
		String optionsHtml ="<option value=\"\">";
		 List dropDownItems = WebFormHelper.getOptionValues(itemCode);
		 if (dropDownItems != null) {
			for (int i = 0; i < dropDownItems.size(); i ++){
				OptionValue item = (OptionValue) dropDownItems.get(i);
				String itemValue = escapeHtml(item.getValue());
				if (item.getValue().equals(currentValue))
					optionsHtml = optionsHtml + "<option value=\"" + itemValue + "\" selected>" + itemValue;
				else
					optionsHtml = optionsHtml + "<option value=\"" + itemValue + "\">" + itemValue;
			}
		}
		return optionsHtml;
	}
    	
	private void populateMetaData(UserSession session, TemplateRenderer tr, int resId, DocumentClass docClass, String tabSepAttStr, 
			String requestUri, String panelMode)  throws Exception {
	   LabelResources.getInstance().populateLabels(tr, "G07_1.", session.getLocale());
	   tr.set("indexForFID", findFileIndex(docClass));
	   tr.set("metaDataList", buildMetaDataRows(resId, docClass, tabSepAttStr, panelMode));
       tr.set("PersonSearchURL", requestUri + "?action=PERSON_SEARCH_REQUEST&subaction=SHOW_PERSON_SEARCH&popup=1&return=1");
      
       if(docClass != null )
       tr.set("reqDocTypeIndex",buildIndexArray(docClass.getClassId()));
	}
	
	public void writeMetaData(UserSession session, HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		
		PrintWriter out=resp.getWriter();
		String resourceIdStr = req.getParameter("resId");
		// typeVal of file type is encoded including keywords as well. typeVal= typeId:keywords (7:Keyword)
		String typeVal = req.getParameter("fileTypeId");
		
		String Keyword = req.getParameter("Keyword");
		String from_advanced_search = req.getParameter("from_advanced_search");
		String subAction = req.getParameter("panelMode");
		String setAttr = req.getParameter("setAttr");
		
		Template template = null;
		TemplateRegistry templates = TemplateLoader.getTemplates();
		
		if(from_advanced_search!=null && from_advanced_search.equals("true"))
			template = templates.get("adv_search_metadata");
		else {
			if( setAttr!= null){
				if( setAttr.equals("1"))
					template = templates.get("oe_doc_metadata_attr");	
				else if ( setAttr.equals("2"))
					template = templates.get("oe_doc_metadata_wf_attr");	
				else
					template = templates.get("oe_doc_metadata");	
				}
			else 
				template = templates.get("oe_doc_metadata");
		}
		TemplateRenderer tr=template.createRenderer();
		 String arg[] = typeVal.split(":",2);
		DocumentClass docClass = EdmsFileManager.getInstance().getDocumentClass(session.getDomainId(), Integer.parseInt(arg[0]));
		if(Keyword == null) { Keyword = ""; } 
		if(arg.length > 1 ) Keyword = arg[1];
		int resId;
		try{
			 resId = Integer.parseInt(resourceIdStr);
		}
		catch(NumberFormatException nfe){
			resId = 0;
		}
		 populateMetaData(session, tr, resId, docClass, Keyword, req.getRequestURI(), subAction);
		 tr.write(out);
	}	
}
