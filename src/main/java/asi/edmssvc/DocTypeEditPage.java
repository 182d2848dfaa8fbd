/*
 * Renders and saves the metadata settings page for a document class. service reads the request.
 * When treatment is "save", it first rewrites one attribute and its option values through
 * saveDetails, then switches to "edit" so the page is rebuilt from the stored class. fillEditPage
 * fills a TemplateRenderer with menu parts, labels, and either the stored class's fields or blank
 * defaults for a new class, and service writes the result to the response. The class's attributes
 * arrive as a list of PageResult entries: entry 0 fills dedicated template fields, and later
 * entries become editable table rows.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.data.DocInquiryDao;
import asi.edms.data.DocumentClass;
import asi.edms.data.IdNamePair;
import asi.edms.data.NamedItem;
import asi.edms.data.PageResult;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

/*
 *  Edit page for the metadata settings of a document class
 */
public class DocTypeEditPage
{
	/**
	 * Shared instance created by getInstance; the class holds no per-request fields, so one
	 * instance serves all requests.
	 */
	static private DocTypeEditPage instance = null; 
	
	/**
	 * Monitor object held while getInstance creates the instance.
	 */
	static private String lock = "block";

	// constructor
	private DocTypeEditPage()
	{
	}
	/**
	 * get the one instance of this class
	 * @return  instance
	 */
	static public DocTypeEditPage getInstance() throws Exception
	{
		DocTypeEditPage s = instance;
		if (s == null)
		{
			synchronized (lock)  // lock = "block";
	        {
	            instance = new DocTypeEditPage();         
	        }	        
		}
		return instance;
	}

	/**
	 *  get type value for option
	 */ 
	private String getTypeValue(DocumentClass docType)
	{
		// Returns the name of the first attribute, or null when the class or its attribute list is
		// null; a non-null list is expected to hold at least one entry, since get(0) is read
		// directly.
		String ret = null;
		if(docType != null)
		{
			List detailsList = docType.getAttributes();
			if(detailsList != null)
			{
				PageResult detailsType = (PageResult)detailsList.get(0);
				ret = detailsType.getName();
			}
		}
		return ret;
	}
	/**
	 *  get type id for hidden
	 */ 
	private String getDetailsId(DocumentClass docType)
	{
		// Same lookup as getTypeValue, but returns the first attribute's offset as text, which the
		// page carries as its detail id; an offset of 12 gives "12".
		String ret = null;
		if(docType != null)
		{
			List detailsList = docType.getAttributes();
			if(detailsList != null)
			{
				PageResult detailsType = (PageResult)detailsList.get(0);
				ret = String.valueOf(detailsType.getOffset());
			}
		}
		return ret;
	}
	/**
	 *  get data type options, get selected from details
	 */
	private String getDataTypeOptions(List dataTypeList, DocumentClass docType) throws Exception
	{
		// Builds data type options for the first attribute, preselecting the id held in its pages
		// value; with no attribute list, the option whose id is 1 is preselected instead. Returns
		// null when either argument is null.
		String ret = null;
		if(dataTypeList != null && docType != null)
		{
			List detailsList = docType.getAttributes();
			if(detailsList != null)
			{
				PageResult detailsType = (PageResult)detailsList.get(0);
				ret = buildOptions(dataTypeList, detailsType.getPages());
			}
			else
			{
				ret = buildOptions(dataTypeList, 1);
			}
		}
		return ret;
	}
	/**
	 *  Build details rows
	 */
	private String buildDetailRows(List dataTypeList, DocumentClass docType) throws Exception
	{
		// Returns null when the class or its list is null, and an empty string when the list holds
		// only the first entry.
		String ret = null;
		if(docType != null)
		{
			List detailsList = docType.getAttributes();
			if(detailsList != null)
			{
				ret = "";
				// Starts at 1 because entry 0 goes into the typeVal1, detailsId1, dataTypeList and
				// checkFlag fields; a list of three entries yields rows for indexes 1 and 2.
				for(int i=1; i<detailsList.size(); i++)
				{
					PageResult detailsType = (PageResult)detailsList.get(i);
					String checkFlag = "";
					// An enabled attribute shows its Required checkbox as checked.
					if(detailsType.isEnabled())
					{
						checkFlag = "checked" ;
					}
					ret = ret + "<tr>";
					 
					// The row index i is the id of the select, Add button and checkbox and is
					// passed to removeRow, so the page scripts pair these controls by that shared
					// index; the hidden detailsId sends the attribute's offset back on submit.
					ret = ret + "<td colspan=2 align=\"center\"><input name=\"detailsId\" type=\"hidden\" value=\""+detailsType.getOffset()+"\"><input name=\"TypeVal\" type=\"text\" value=\""+escapeHtml(detailsType.getName())+"\" maxlength=\"50\" onKeyUp=\"javascript:changeButtonStatus();\">&nbsp;<select size=\"1\" id=\""+i+"\" name=\"DataType\" onChange=\"javascript:if(checkElement(this, this.id)){changeButtonStatus();setAddButton(this.id);}\">";
					ret = ret + buildOptions(dataTypeList, detailsType.getPages()) + "</select>";
					// The Add button starts disabled; the select's onChange handler calls
					// setAddButton with the row index.
					ret = ret + "<input id=\""+i+"\" type=\"button\" value=\"Add\" name=\"BtnAdd\" onclick=\"javascript:addValue(this.id);\" disabled><input id=\""+i+"\" type=\"checkbox\" name=\"CReq\" value=\"1\" "+checkFlag+" onClick=\"javascript:changeButtonStatus();\">Required";
					ret = ret + "&nbsp;<a href=\"javascript:removeRow(" + i + ");\">"+
						"<img src=\"../images/menu/delete.gif\" border=\"0\" alt=\"Delete Row\"/></a>";
					ret = ret + "</td>";
					ret = ret + "</tr>\r\n";
				}
			}
		}
		return ret;
	}
	/**
	 *  encode text for use in HTML content and attribute values
	 */
	private static String escapeHtml(String s)
	{
		// Null stays null rather than becoming an empty string.
		if(s == null)
		{
			return null;
		}
		// Replaces the five characters that carry meaning in HTML text and quoted attributes; for
		// example, a<b"c becomes a&lt;b&quot;c.
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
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
	/**
	 *  build type ID row 
	 */
	private String buildTypeIdRow(int typeId)
	{
		// The class id sits in a read-only input named TypeID, so it is displayed and submitted
		// but not typed over in the form.
		String ret = "<tr>";
		ret = ret + "<td align=\"right\" nowrap class=\"label\"><b>Type ID:</b></td>";
		ret = ret + "<td align=\"left\"><input type=\"text\" name=\"TypeID\" value=\""+typeId+"\" maxlength=\"6\" size=\"20\" readonly></td>";
		ret = ret + "</tr>";
		return ret;
	}
	/**
	 *  populate Edit Page 
	 */
	private void fillEditPage(UserSession us, TemplateRenderer renderer,
			 String actionURL, String sessionId, String action, DocumentClass doc, String error) throws Exception
	{
		// query metadata data from db
		List dataTypeList = asi.edmsapi.EdmsDocumentClassManager.getInstance().getObjectTypes(us);

		// fill menu - used in the header and footer
		String menuHeader = WebFormHelper.buildFormOptions(0, us);
		String menuFooter = WebFormHelper.buildFormOptions(1, us);
		String menuScript = WebFormHelper.buildFormOptions(2, us);
		String menuTabs = HtmlPageBuilder.getInstance().getTabsHtml(4, us);

		// Menu parts are set before the branch below, so new and edit pages share the same header,
		// footer, script and tabs.
		renderer.set("COMMON_PART_MENU_SCRIPT", menuScript);
		renderer.set("COMMON_PART_MENU_HEADER", menuHeader );
		renderer.set("COMMON_PART_MENU_FOOTER", menuFooter );
		renderer.set("COMMON_PART_MENU_ITEM", menuTabs );

		// Fills the page's text labels for the session's locale.
		LabelResources.getInstance().populateLabels(renderer, null, us.getLocale() );

		renderer.set("actionURL", actionURL);
		renderer.set("sessionId", sessionId);
		// The requested action comes straight from the request parameter, so it is escaped before
		// being echoed into the form.
		renderer.set("treatment", escapeHtml(action));

		// The edit branch needs both the "edit" action and a loaded class; an edit request with a
		// zero class id loads no class and so falls through to the new-class layout.
		if(action != null && action.equals("edit") && doc != null)
		{
			// fill page result
			String typeIdRow = buildTypeIdRow(doc.getClassId());
			renderer.set("fileTypeId", typeIdRow);
			renderer.set("typeId", String.valueOf(doc.getClassId()));
			renderer.set("typeName", escapeHtml(doc.getName()));
			renderer.set("typeDesc", escapeHtml(doc.getDescription()));
			// The class's status value is used as the selected template id, and its order value as
			// the print count.
			String fl = buildTemplateOptions(us, doc.getStatus());
			renderer.set("tempalteFileList", fl);
			fl = getPrintCountText(doc.getOrder());
			renderer.set("printCount", fl);
			fl = escapeHtml(getTypeValue(doc));
			renderer.set("typeVal1", fl);
			fl = getDetailsId(doc);
			renderer.set("detailsId1", fl);
			fl = getDataTypeOptions(dataTypeList, doc);
			renderer.set("dataTypeList", fl);
			fl = getCheckFlag(doc);
			renderer.set("checkFlag", fl);
			fl = buildDetailRows(dataTypeList, doc);
			renderer.set("typeValListWithoutFirst",fl);
			renderer.set("btnValue", "OK");
			renderer.set("action", "edit");
			renderer.set("firstRowNum", "9");
			
			String addButton = "<input id=\"0\" type=\"button\" value=\"Add\" name=\"BtnAdd\" onclick=\"addValue(this.id);\" disabled>";
			renderer.set("addValue", addButton);
			renderer.set("executeScript", "setButtonStatus();");
			
			// num is the full attribute count including entry 0, or 1 when the class has no
			// attribute list.
			renderer.set("num", String.valueOf(getDetailCount(doc)));
			renderer.set("optValueAction", CommonConstants.OPT_VALUE_ACTION);

			renderer.set("PageTitle","(Edit)");
			renderer.set("error", error);
		}
		else  // new
		{
			//fill the page if it is new
			renderer.set("tempalteFileList", buildTemplateOptions(us, 0));
			// -1 is passed as the selected id, so no option is preselected unless a data type has
			// id -1.
			renderer.set("dataTypeList", buildOptions(dataTypeList, -1));
			renderer.set("btnValue", "Create");
			renderer.set("firstRowNum", "8");
			// A new class starts with a single attribute row.
			renderer.set("num", "1");
			// for new document type
			renderer.set("PageTitle","(New)");
			renderer.set("printCount", getPrintCountText(0));
		}
	}
	
	/**
	 *  get check flag for checkbox
	 */
	private String getCheckFlag(DocumentClass docType) throws Exception
	{
		// Returns "checked" when the first attribute is enabled; otherwise returns null, which
		// becomes the checkFlag value.
		String ret = null;
		if(docType != null)
		{
			List detailsList = docType.getAttributes();
			if(detailsList != null)
			{
				PageResult detailsType = (PageResult)detailsList.get(0);
				if(detailsType != null && detailsType.isEnabled())
				{
					ret = "checked";
				}
			}
		}
		return ret;
	}
	/**
	 *  get the count of details
	 */
	private int getDetailCount(DocumentClass docType)
	{
		// Defaults to 1 when the class or its list is null; otherwise it is the full list size, so
		// three entries give 3.
		int ret = 1;
		if(docType != null)
		{
			List detailsList = docType.getAttributes();
			if(detailsList != null)
			{
				ret = detailsList.size();
			}
		}
		return ret;
	}
	/**
	 *  build options
	 */
	private String buildOptions(List dataTypeList, int selectedId) throws Exception
	{
		// Emits one option per non-null pair, marking as selected each pair whose id equals
		// selectedId; null entries are skipped, and a null list yields an empty string.
		String ret = "";
		if(dataTypeList != null)
		{
			for(int i=0; i<dataTypeList.size(); i++)
			{
				IdNamePair ref = (IdNamePair)dataTypeList.get(i);
				if(ref != null)
				{
					if(ref.getId() == selectedId)
					{
						ret = ret + "<option value=\"" + ref.getId() + "\" selected>" + escapeHtml(ref.getName()) + "</option>";
					}
					else
					{
						ret = ret + "<option value=\"" + ref.getId() + "\">" + escapeHtml(ref.getName()) + "</option>";
					}
				}
			}
		}
		return ret;
	}
	/**
	 *  build template options
	 */
	private String buildTemplateOptions(UserSession us, int selectedId) throws Exception
	{
		String ret = "";
		// Lists the templates for the session and labels each option with its escaped logical path
		// in the user's domain, while the option value stays the numeric id.
		List fileList = DocInquiryDao.listTemplates(us);
		if(fileList != null)
		{
			for(int i=0; i<fileList.size(); i++)
			{
				NamedItem ref = (NamedItem)fileList.get(i);
				if(ref != null)
				{
					String fPath = escapeHtml(EdmsFileManager.getLogicalPath(ref.getId(), us.getDomainId()));
					if(ref.getId() == selectedId)
					{
						ret = ret + "<option value=\"" + ref.getId() + "\" selected>" + fPath + "</option>";
					}
					else
					{
						ret = ret + "<option value=\"" + ref.getId() + "\">" + fPath + "</option>";
					}
				}
			}
		}
		return ret;
	}
	/**
	 *  build print count text
	 */
	private String getPrintCountText(int printCount)
	{
		String ret = "";
		// Zero is shown as the word default; any other value, such as 3, is shown as its digits.
		if(printCount == 0)
		{
			ret = "default";
		}
		else
		{
			ret = String.valueOf(printCount);
		}
		return ret;
	}
	/**
	 *  save details
	 */
	private void saveDetails(UserSession us, int docTypeId, int detailsId, String text, int type, int order, String[] details)  throws Exception
	{
		//first remove old values
		EdmsDocumentClassManager.getInstance().deleteOptionValues(us, detailsId);

		// Old option values for detailsId are deleted before this check, so a submit with no
		// values clears them while leaving the attribute's name and type unchanged.
		if(details != null && details.length > 0)
		{
			// A zero id means the attribute is new: appendDetail stores it with its order in total
			// and returns the new id, which the loop below uses for the option values.
			if(detailsId == 0) //new
			{
				PageResult dType = new PageResult();
				dType.setName(text);
				dType.setTotal(order);
				dType.setPages(type);

				detailsId = EdmsDocumentClassManager.getInstance().appendDetail(docTypeId, dType);
			}
			else
			{
				// An existing attribute gets its name and data type updated; the order is set only
				// when creating, so it stays unchanged here.
				PageResult dType = new PageResult();
				dType.setOffset(detailsId);
				dType.setName(text);
				dType.setPages(type);
				EdmsDocumentClassManager.getInstance().updateDetail(docTypeId, dType);
			}
			//then insert the new details
			for(int i=0; i<details.length; i++)
			{
				// Each submitted value is added in request order, duplicates included.
				EdmsDocumentClassManager.getInstance().addOptionValue(us, detailsId, details[i]);
			}
		}
	}
	/**
	 *  main method for request
	 */
	public void service(UserSession us, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		// get parameters from request
		String actionURL = request.getRequestURI();
		String versionKey = request.getParameter(CommonConstants.PARAM_VERSION_KEY);

		String sessionId = us.getSessionId();
		PrintWriter out = response.getWriter();

		// get more parameters

		String action = request.getParameter("treatment");
		String typeItemName = request.getParameter("typeItemName");
		// A zero detailsId makes saveDetails create a new attribute, and a zero fileTypeId leaves
		// the page in the new-class layout.
		int doc_od_id = WebFormHelper.getIntParameterOrZero(request, "fileTypeId");
		int detailsId = WebFormHelper.getIntParameterOrZero(request, "detailsId");
		int orderNum = WebFormHelper.getIntParameterOrZero(request, "orderNum");
	    int doc_ot_id = WebFormHelper.getIntParameterOrZero(request, "doc_ot_id");
		
		DocumentClass doc = null;
		// An error message stored as a request attribute is passed to the page, which sets it into
		// the template only on the edit branch.
		String error = (String)request.getAttribute("error");
		
		TemplateRenderer renderer = TemplateLoader.getTemplates().get(
				"oe_metadata_setting").createRenderer();

		//deal with save action first
		if(action != null && action.equals("save"))
		{
			String[] detailArray = null;
			String typeValList = null;
			if(doc_ot_id == 6)
			{
			    typeValList = request.getParameter("valueList");
			    detailArray = new String[1];
			    detailArray[0] = typeValList;
			}
			else
			{
				detailArray = request.getParameterValues("valueList");
			}
			
			// The submitted order is stored one higher, so orderNum 2 is saved as 3; every
			// valueList parameter is passed as the option values.
			saveDetails(us, doc_od_id, detailsId, typeItemName, doc_ot_id, orderNum+1, request.getParameterValues("valueList"));
			// Switching to edit makes the page reload the class just saved, provided fileTypeId is
			// above zero.
			action = "edit";  //for repopulate fields
		}
		//Specif to a document
		if(action != null && action.equals("edit") && doc_od_id > 0)
		{
			// The class is loaded by the session's domain and the submitted id.
			doc = EdmsDocumentClassManager.getInstance().getDocumentClass(us.getDomainId(), doc_od_id);
		}

		fillEditPage(us, renderer, actionURL, sessionId, action, doc, error);
		renderer.write(out);
	}

}
