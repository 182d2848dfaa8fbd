/*
 * Manages document classes and their attribute lists. Add, edit and delete arrive through the
 * "treatment" parameter of handleRequest, after which the full class list is rendered into the
 * "oe_metadatamanagement" template. Each attribute travels in a PageResult: its name is the field
 * name, pages is the data type number, offset is the stored detail id and the enabled flag is the
 * required marker. The class's status holds the template file id and its order holds the print
 * count. writeDocumentClass emits one class's attributes as fields, adding option values for type
 * 5 and a file id for type 6.
 */
package asi.edmssvc;

import asi.edms.data.DocAudit;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.CommonConstants;
import asi.edms.data.OptionValue;
import asi.edms.data.DocumentClass;
import asi.edms.data.PageResult;
import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.HtmlPageBuilder;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;
import asi.utility.ValueUtil;

public class FlagParser 
{
	private static Logger logger = null;

	private static FlagParser instance= null;

	private static String lock = "block"; // used for concurrency

	/**
	 * Creates the shared instance on first use and runs init to fetch the logger.
	 */
	public static FlagParser getInstance()
	{
		if(instance == null)
		{
			synchronized (lock)
			{
				instance = new FlagParser();

				instance.init();
			}
		}
		return instance;
	}

	private FlagParser(){ }

	private void init()
	{
		try
		{
			logger = Logger.getInstance();  
		}
		catch(Exception ex)
		{
			ex.printStackTrace();;
		}
	}

	/**
	 * TypeVal and DataType are read in step by index, and reqOpt is a comma list of flags, so
	 * "1,0,1" makes the first and third fields required. The loop runs over DataType, so TypeVal
	 * and the flag list need at least as many entries. The add is audited with code 62.
	 */
	private void addDocumentClass(UserSession userSession, HttpServletRequest request)throws Exception
	{

		String typeName = request.getParameter("TypeName");

		String typeDesc = request.getParameter("TypeDesc");

		String typeVal [] = request.getParameterValues("TypeVal");

		String dtype [] = request.getParameterValues("DataType");

		String reqOpt = request.getParameter("reqOpt");


		int templateFile = WebFormHelper.getIntParameterOrZero(request, "templateFile");
		int printCount = WebFormHelper.getIntParameterOrZero(request, "printCount");

		DocumentClass dclass = new DocumentClass();

		List metaList = new LinkedList();

		String[] opt = splitOptions(reqOpt);

		PageResult metaData = null;

		dclass.setName(typeName);


		for(int i = 0; i < dtype.length; i++)
		{
			metaData = new PageResult();

			metaData.setName(typeVal[i]);

			metaData.setPages(Integer.parseInt(dtype[i]));

			if(opt[i] != null && opt[i].equals("1"))
			{
				metaData.setEnabled(true);
			}	

			metaList.add(metaData);

		}

		dclass.setAttributes(metaList);


		dclass.setDescription(typeDesc);

		dclass.setStatus(templateFile);

		dclass.setOrder(printCount);

		EdmsDocumentClassManager.getInstance().addDocumentClass(userSession,dclass);	

		DocAudit.audit(userSession,0,62,"Add New Document Class");

	}

	/**
	 * Validates and saves an edited class. Returns false and sets an "error" request attribute
	 * when a required type 5 or 6 field has no selections. Removed details are deleted before any
	 * check, so they stay deleted even when the update is refused.
	 */
	private boolean updateDocumentClass(UserSession userSession, HttpServletRequest request)throws Exception
	{

		int fileTypeId = WebFormHelper.getIntParameterOrZero(request, "fileTypeId");

		String typeName = request.getParameter("TypeName");

		String typeDesc = request.getParameter("TypeDesc");

		int templateFileId = WebFormHelper.getIntParameterOrZero(request, "templateFile");
		int printCount = WebFormHelper.getIntParameterOrZero(request, "printCount");

		String detailsId[] = request.getParameterValues("detailsId");

		String typeVal [] = request.getParameterValues("TypeVal");

		String dtype [] = request.getParameterValues("DataType");

		String reqOpt = request.getParameter("reqOpt");

		String deletedDetails = request.getParameter("deletedDetailsId");

		deleteDetails(deletedDetails,fileTypeId);

		DocumentClass dclass = new DocumentClass();

		List metaList = new LinkedList();

		boolean operationSuccess = true;

		String[] opt = splitOptions(reqOpt);

		PageResult metaData = null;

		int detailId = 0;

		int typeId = 0;

		dclass.setName(typeName);

		dclass.setClassId(fileTypeId);


		for(int i = 0; i < dtype.length; i++)
		{
			detailId = Integer.parseInt(detailsId[i]);

			typeId = Integer.parseInt(dtype[i]);

			metaData = new PageResult();

			metaData.setOffset(detailId);

			metaData.setName(typeVal[i]);

			metaData.setPages(typeId);

			if(opt[i] != null && opt[i].equals("1"))
			{
				// types 5 and 6 carry selectable options
				if(typeId == 5 || typeId == 6)
				{
					// The first required selectable field without selections stops the loop, and
					// nothing but the deletions above is saved.
					operationSuccess = EdmsDocumentClassManager.getInstance().hasSelections(detailId);

					if(!operationSuccess)
					{
						request.setAttribute("error","Please add selections for the required field(s).");

						break;
					}

				}
				metaData.setEnabled(true);
			}

			metaList.add(metaData);

		}

		if(operationSuccess)
		{
			dclass.setAttributes(metaList);


			dclass.setDescription(typeDesc);

			dclass.setStatus(templateFileId);

			dclass.setOrder(printCount);

			EdmsDocumentClassManager.getInstance().updateDocumentClass(userSession,dclass);

			DocAudit.audit(userSession,0,63,"Update Document Class");
		}

		return operationSuccess;

	}


	/**
	 * Returns null for a null string. String.split drops trailing empty entries, so "1,," gives a
	 * one-element array.
	 */
	private String[] splitOptions(String reqOpt)
	{
		String[] result = null;

		if(reqOpt != null)
		{
			result = reqOpt.split(",");
		}

		return result;
	}  

	/**
	 * Ids are colon-separated, so "12:15" deletes details 12 and 15. A null or blank value does
	 * nothing; a non-numeric id throws NumberFormatException and stops the deletions that follow
	 * it.
	 */
	private void deleteDetails(String deletedDetails, int dclassId)throws Exception
	{
		if(deletedDetails == null || deletedDetails.trim().length() == 0)
		{
			return;
		}

		String[] detailsId = deletedDetails.split(":");

		for(int i = 0; i < detailsId.length; i++)
		{
			int id = Integer.parseInt(detailsId[i]);

			EdmsDocumentClassManager.getInstance().deleteDetail(id);
		}

	}

	/**
	 * Deletes only when fileTypeId is present and non-empty, and audits with code 64. The returned
	 * error is null on every path.
	 */
	private String deleteDocumentClass(UserSession userSession, HttpServletRequest request)throws Exception
	{
		String error = null;

		String dclassId = request.getParameter("fileTypeId");

		if(dclassId != null && !dclassId.equals(""))
		{
			EdmsDocumentClassManager.getInstance().deleteDocumentClass(userSession,Integer.parseInt(dclassId));

			DocAudit.audit(userSession,0,64,"Delete Document Class");
		}
		return error;
	}


	/**
	 * Builds one option per class, with the class id as value and a label from formatTypeOption. A
	 * null description shows as empty and a null list gives an empty string.
	 */
	private String buildTypeOptions(List docClassList)throws Exception
	{
		String options = "";

		String format = null;

		DocumentClass docClass = null;

		String documentName = "";

		if(docClassList != null)
		{	
			for(int i = 0; i < docClassList.size(); i++)
			{
				docClass = (DocumentClass)docClassList.get(i);

				documentName = docClass.getDescription();

				if(documentName == null)
				{
					documentName = "";
				}

				format = formatTypeOption(String.valueOf(docClass.getClassId()),docClass.getName(),documentName);

				options = options + "<option value=\"" + docClass.getClassId() + "\">" + format;
			}	
		}

		return options;

	}


	private String nbspPadding(int length)
	{
		String padding = "";

		if(length > 0)
		{
			for(int i = 0; i < length; i++)
			{
				padding = padding + "&nbsp;";
			}
		}

		return padding;
	}

	/**
	 * Pads the escaped name to 30 columns measured on the unescaped length, so a 12-character name
	 * gets 18 &nbsp;, then appends the escaped description. A null id gives an empty label.
	 */
	private String formatTypeOption(String id,String name, String desc)
	{
		String option = "";

		if(id != null)
		{
			option = option + ValueUtil.escapeHtml(name);

			option = option + nbspPadding(30 - name.length());

			option = option + ValueUtil.escapeHtml(desc);
		}

		return option;
	}


	/**
	 * Labels are populated twice, once with the "G65." prefix and once with none.
	 */
	private void populateTemplate(TemplateRenderer renderer,UserSession userSession,String uri,List docClassList,String error)throws Exception
	{
		renderer.set("COMMON_PART_MENU_SCRIPT" , WebFormHelper.buildFormOptions(2, userSession));
		renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userSession));
		renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userSession));
		renderer.set("COMMON_PART_MENU_ITEM"    , HtmlPageBuilder.getInstance().getTabsHtml(4,userSession));

		LabelResources.getInstance().populateLabels(renderer,"G65.",userSession.getLocale());
		LabelResources.getInstance().populateLabels(renderer,null,userSession.getLocale());

		renderer.set("actionURL",uri);
		renderer.set("AddAction",CommonConstants.ADD_ACTION);
		renderer.set("EditAction",CommonConstants.EDIT_ACTION);
		renderer.set("CurrentTypes",String.valueOf(EdmsDocumentClassManager.getInstance().getDocumentClassCount(userSession)));
		renderer.set("TypeList",buildTypeOptions(docClassList));
		renderer.set("Status","disabled=true");
		renderer.set("error",error);
	}

	/**
	 * After an add, a delete or an edit that passes validation, the page is rebuilt from a fresh
	 * load of all document classes.
	 */
	public void handleRequest(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		String treatment = request.getParameter("treatment");

		PrintWriter pw = response.getWriter();

		TemplateRegistry templateRegistry = TemplateLoader.getTemplates();

		TemplateRenderer renderer = templateRegistry.get("oe_metadatamanagement").createRenderer();

		String error = null;

		String url = null;

		if(treatment != null && treatment.equals("add"))
		{
			addDocumentClass(userSession,request);
		}
		else if(treatment != null && treatment.equals("edit"))
		{

			boolean result = updateDocumentClass(userSession,request);

			if(!result)
			{
				// A refused edit is forwarded back to the edit view, built from the last path
				// segment of the request URI. For class 7, "/edms/admin.do" gives
				// "admin.do?action=ADMIN_REQUEST&subaction=METADATA_EDIT&treatment=edit&fileTypeId=7".
				// The error attribute stays on the forwarded request.
				String tmpURL = request.getRequestURI();

				int pos = tmpURL.lastIndexOf("/");

				String view = tmpURL.substring(pos + 1,tmpURL.length());

				view = view.trim();

				url = view + "?action=ADMIN_REQUEST" + "&subaction=METADATA_EDIT" + "&treatment=edit&fileTypeId="+request.getParameter("fileTypeId");

				RequestDispatcher dispatcher = request.getRequestDispatcher(url);

				dispatcher.forward(request,response);

				// The forward has produced the response, so this renderer is never written.
				return;



			}
		}
		else if(treatment != null && treatment.equals("delete"))
		{
			error = deleteDocumentClass(userSession,request);
		}

		populateTemplate(renderer,userSession,request.getRequestURI(),EdmsDocumentClassManager.getInstance().getDocumentClasses(userSession),error);

		renderer.write(pw);
	}

	/**
	 * Looks up the class by the session's domain and the doctypeid parameter, then writes SIZE and
	 * DOCTYPENAME followed by NAME, OTID and REQUIRED for each attribute index. Null attributes
	 * are skipped but keep their index. A null attribute list writes nothing before the writer is
	 * flushed and closed.
	 */
	public void writeDocumentClass(UserSession userSession, HttpServletRequest request, HttpServletResponse response)throws Exception
	{
		PrintWriter pw = response.getWriter();

		String docTypeId = request.getParameter("doctypeid");

		DocumentClass docClass = EdmsDocumentClassManager.getInstance().getDocumentClass(userSession.getDomainId(),Integer.parseInt(docTypeId));

		List details = docClass.getAttributes();

		if(details != null)
		{
			int detailsSize = details.size();

			WebFormHelper.writeField(pw,"SIZE" ,detailsSize);
			WebFormHelper.writeField(pw,"DOCTYPENAME" ,docClass.getName());

			PageResult detail = null;

			for(int i = 0; i < detailsSize; i++)
			{
				detail = (PageResult)details.get(i);



				if(detail != null)
				{
					WebFormHelper.writeField(pw,"NAME" ,i, detail.getName());
					WebFormHelper.writeField(pw,"OTID" ,i, detail.getPages());
					WebFormHelper.writeField(pw,"REQUIRED" ,i, String.valueOf(detail.isEnabled()));

					// Type 5 attributes also send their option values, looked up by the detail id
					// held in offset.
					if(detail.getPages() == 5)
					{
						WebFormHelper.writeField(pw,"OPTIONS" ,i, getDetailNames(detail.getOffset()));
					}	
					// Type 6 attributes send a file id resolved from the detail id and the
					// session's domain.
					if(detail.getPages() == 6)
					{
						WebFormHelper.writeField(pw,"FILEID" ,i, WebFormHelper.resolveFileId(detail.getOffset(), userSession.getDomainId()));
					}						
				}

			}
		}
		pw.flush();

		pw.close();

	}
	/**
	 * Joins the option values for a detail with ":", so values "Red" and "Blue" give "Red:Blue". A
	 * null list gives an empty string.
	 */
	public String getDetailNames(int id)throws Exception
	{

		String names = "";

		List options = WebFormHelper.getOptionValues(id);

		OptionValue hlOption = null;

		if(options != null)
		{
			for(int i = 0; i < options.size(); i++)
			{

				hlOption = (OptionValue)options.get(i);

				if(i == 0)
				{
					names = hlOption.getValue();
				}
				else
				{

					names = names + ":" + hlOption.getValue();
				}

			}

		}
		return names;
	}


}
