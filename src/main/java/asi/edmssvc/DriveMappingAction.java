/*
 * Handles create, edit and delete of named drive mappings. Each mapping is backed by a record kept
 * through EdmsDriveMappingManager and by an XML file named after the drive in the configured
 * context directory. handleRequest dispatches on the "treatment" parameter, then reloads the
 * mapping list, caches it in the session and renders the management template. The file is written
 * or removed before the record is saved or deleted, so a failed file step stops the record change.
 * Every file path is built from contextDir plus the drive name and is checked to stay directly
 * inside that directory.
 */
package asi.edmssvc;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import asi.edms.common.CommonConstants;
import asi.edms.data.DocResource;
import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.EdmsDriveMappingManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.HtmlPageBuilder;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;
import asi.utility.ValueUtil;

public class DriveMappingAction 
{
	private static Logger logger = null;

	private static DriveMappingAction instance= null;

	private static String lock = "block"; // used for concurrency

	/**
	 * Directory prefix read once in init from the CONTEXT.DIR.PATH property; file names are
	 * appended to it with no separator added.
	 */
	private static String contextDir = null;
	
	public static DriveMappingAction getInstance()
	{
		if(instance == null)
		{
			synchronized (lock)
			{
				instance = new DriveMappingAction();

				instance.init();
			}
		}
		return instance;
	}

	private DriveMappingAction(){ }

	/**
	 * Any failure is printed and dropped, leaving logger or contextDir null for later calls.
	 */
	private void init()
	{
		try
		{
			logger = Logger.getInstance();  
			
			contextDir = AppConfig.getInstance().getProperty("CONTEXT.DIR.PATH");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();;
		}
	}

	/**
	 * Saves the new record only when its context file could be created first. On failure the
	 * entered values and an error go into request attributes and DriveMappingHandler writes the
	 * response, which is why handleRequest skips its own rendering when "error" is set.
	 */
	private void addDriveMapping(UserSession userSession, HttpServletRequest request,HttpServletResponse response)throws Exception
	{
		String lanDrive = request.getParameter("driveLocation");

		String driveName = request.getParameter("driveName");

		String driveDesc = request.getParameter("driveDesc");

		DocResource dInfo = new DocResource();

		dInfo.setPhysicalPath(lanDrive);

		dInfo.setName(driveName);

		dInfo.setCreateUserId(userSession.getUserId());

		dInfo.setDescription(driveDesc);

		dInfo.setDomainId(userSession.getDomainId());


		if(createContextFile(lanDrive,driveName))
		{
			EdmsDriveMappingManager.getInstance().saveMapping(userSession,dInfo);
		}
		else
		{
			request.setAttribute("error","Failed to create LAN drive,the name may be already in use");
			request.setAttribute("driveLocation",lanDrive);
			request.setAttribute("driveName",driveName);
			request.setAttribute("driveDesc",driveDesc);
			DriveMappingHandler.getInstance().process(userSession, request, response);
		}

	}

	/**
	 * Looks the old mapping up by driveId in a fresh load and throws if it is absent. The file
	 * steps below are ordered around createContextFile, which refuses to write a file that already
	 * exists.
	 */
	private void editDriveMapping(UserSession userSession, HttpServletRequest request,HttpServletResponse response)throws Exception
	{

		String driveId = request.getParameter("driveId");

		String lanDrive = request.getParameter("driveLocation");

		String driveName = request.getParameter("driveName");

		String driveDesc = request.getParameter("driveDesc");

		String locationId = request.getParameter("locationId");

		DocResource dInfo = new DocResource();

		dInfo.setId(Integer.parseInt(driveId));

		dInfo.setPhysicalPath(lanDrive);

		dInfo.setName(driveName);

		dInfo.setLastUserId(userSession.getUserId());

		dInfo.setDescription(driveDesc);


		dInfo.setLocationId(Integer.parseInt(locationId));

		DocResource oldInfo = findDriveMapping(dInfo.getId(), EdmsDriveMappingManager.getInstance().loadMappings(userSession));

		if(oldInfo == null)
		{
			throw new Exception();
		}

		boolean sameName = oldInfo.getName() != null && oldInfo.getName().equals(driveName);

		// Keeping the same name means the new file has the same path, so the old file must go
		// first or creation would fail.
		if(sameName)
		{
			deleteContextFile(driveName);
		}
		
		if(createContextFile(lanDrive,driveName))
		{
			// With a new name the old file is removed only after the new one exists, so a failed
			// create leaves the old file in place.
			if(!sameName)
			{
				deleteContextFile(oldInfo.getName());
			}
			EdmsDriveMappingManager.getInstance().updateMapping(userSession,dInfo);
		}	
		else
		{
			// In the same-name case the old file was already deleted, so it is rebuilt from the
			// old path and name.
			if(sameName)
			{
				createContextFile(oldInfo.getPhysicalPath(), oldInfo.getName());
			}
			request.setAttribute("error","Failed to create LAN drive, the name may be already in use");
			request.setAttribute("driveLocation",lanDrive);
			request.setAttribute("driveName",driveName);
			request.setAttribute("driveDesc",driveDesc);
			DriveMappingHandler.getInstance().process(userSession, request, response);
		}	

	}

	/**
	 * Does nothing when mappingId is missing or empty, and throws for an id not in the list. The
	 * file goes before the record; deleteContextFile throws on a path outside the directory or a
	 * failed delete, which leaves the record in place.
	 */
	private void deleteDriveMapping(UserSession userSession, HttpServletRequest request,List driveList)throws Exception
	{
		String mappingId = request.getParameter("mappingId");

		if(mappingId != null && !mappingId.equals(""))
		{

			DocResource driveInfo = findDriveMapping(Integer.parseInt(mappingId), driveList);

			if(driveInfo == null)
			{
				throw new Exception();
			}

			deleteContextFile(driveInfo.getName());

			EdmsDriveMappingManager.getInstance().deleteMapping(driveInfo);
		}
	}

	private String buildDriveOptions(List driveList)throws Exception
	{
		String options = "";

		DocResource driveInfo = null;

		String driveDesc = "";

		String format = null;

		if(driveList != null)
		{	
			for(int i = 0; i < driveList.size(); i++)
			{
				driveInfo = (DocResource)driveList.get(i);

				driveDesc = driveInfo.getDescription();

				if(driveDesc == null)
				{
					driveDesc = "";
				}

				format = formatDriveOption(String.valueOf(driveInfo.getId()),driveInfo.getName(),driveInfo.getPhysicalPath(),driveDesc);

				options = options + "<option value=\"" + driveInfo.getId() + "\">" + format;
			}	
		}

		return options;

	}

	/**
	 * Returns length copies of &nbsp;, or an empty string for zero or negative lengths, so
	 * over-long text gets no padding.
	 */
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
	 * Lays out name and remote path in 15-character columns measured on the unescaped text, then
	 * the description. For example, the name "Scans" (5 characters) is followed by 10 &nbsp;. A
	 * description over 34 characters is cut to 30 plus "...", so a 40-character one becomes 33
	 * characters. A null id gives an empty label.
	 */
	private String formatDriveOption(String id,String driveName,String remote, String desc)
	{
		String option = "";

		if(id != null)
		{
			option = option + ValueUtil.escapeHtml(driveName);

			option = option + nbspPadding(15 - driveName.length());

			option = option + ValueUtil.escapeHtml(remote);

			option = option + nbspPadding(15 - (remote == null ? 0 : remote.length()));

			if(desc != null && desc.length() > 34)
			{
				desc = desc.substring(0, 30) + "...";
			}

			option = option + ValueUtil.escapeHtml(desc);
		}

		return option;
	}

	private void populateTemplate(TemplateRenderer renderer,UserSession userSession,String uri,List driveMappings)throws Exception
	{
		renderer.set("COMMON_PART_MENU_SCRIPT" , WebFormHelper.buildFormOptions(2, userSession));
		renderer.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, userSession));
		renderer.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, userSession));
		renderer.set("COMMON_PART_MENU_ITEM"    , HtmlPageBuilder.getInstance().getTabsHtml(4,userSession));

		renderer.set("actionURL",uri);
		renderer.set("AddAction",CommonConstants.ADD_ACTION);
		renderer.set("EditAction",CommonConstants.EDIT_ACTION);
		renderer.set("CurrentTypes",String.valueOf(EdmsDocumentClassManager.getInstance().getDocumentClassCount(userSession)));
		renderer.set("DriveList",buildDriveOptions(driveMappings));
		renderer.set("Status","disabled=true");

		if(driveMappings != null)
		{
			renderer.set("CurrentDrives",String.valueOf(driveMappings.size()));
		}

		LabelResources.getInstance().populateLabels(renderer, null, userSession.getLocale());
	}


	/**
	 * The cached session list is cleared first and set again after any change, so after a
	 * successful pass the session holds the reloaded mappings even when rendering is skipped.
	 */
	public void handleRequest(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		request.getSession().removeAttribute("driveMappingsList");

		String treatment = request.getParameter("treatment");

		PrintWriter pw = response.getWriter();

		TemplateRegistry templateRegistry = TemplateLoader.getTemplates();

		TemplateRenderer renderer = templateRegistry.get("oe_drive_mapping_management").createRenderer();

		if(treatment != null && treatment.equals("add"))
		{
			addDriveMapping(userSession,request,response);
		}
		else if(treatment != null && treatment.equals("edit"))
		{
			editDriveMapping(userSession,request,response);
		}
		else if(treatment != null && treatment.equals("delete"))
		{
			deleteDriveMapping(userSession,request,EdmsDriveMappingManager.getInstance().loadMappings(userSession));
		}

		List mappingsList =  EdmsDriveMappingManager.getInstance().loadMappings(userSession);

		request.getSession().setAttribute("driveMappingsList", mappingsList);

		// Set only by a failed add or edit, which has already written its page through
		// DriveMappingHandler.
		if(request.getAttribute("error") != null)
		{
			return;
		}

		populateTemplate(renderer,userSession,request.getRequestURI(),mappingsList);

		renderer.write(pw);
	}

	/**
	 * Linear scan that returns the first entry whose id matches and skips null entries. Returns
	 * null for a null or empty list, or when no id matches.
	 */
	private DocResource findDriveMapping(int id, List driveList)
	{
		DocResource driveInfo = null;

		if(driveList != null && driveList.size() > 0)
		{
			for(int i = 0; i < driveList.size(); i++)
			{
				if(driveList.get(i) != null && id == ((DocResource)driveList.get(i)).getId())
				{
					return (DocResource)driveList.get(i);
				}

			}
		}

		return driveInfo;
	}

	/**
	 * Writes <contextDir><fileName>.xml holding one Context element, whose path is "/" plus the
	 * name and whose docBase is srcDir. Returns false without writing when the path leaves the
	 * context directory or the file already exists, which is how a duplicate drive name is
	 * rejected.
	 */
	private boolean createContextFile(String srcDir, String fileName)throws Exception
	{
		boolean fileCreated = false;
		
		String contextPath = new StringBuffer().append(contextDir).append(fileName).append(".xml").toString();
		
		if(!isInContextDir(contextPath))
		{
			return fileCreated;
		}
		
		if(fileExists(contextPath))
		{
			return fileCreated;
		}
		
		Document doc = newDocument();

		Element context = doc.createElement("Context"); 

		context.setAttribute("path",new StringBuffer().append("/").append(fileName).toString());
		context.setAttribute("docBase",srcDir);
		context.setAttribute("debug","0");
		context.setAttribute("privileged","true");

		doc.appendChild(context); 

		fileCreated = writeXml(doc,contextPath);

		return fileCreated;
	}

	private Document newDocument() 
	{
		try 
		{

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder builder = docFactory.newDocumentBuilder();

			return builder.newDocument();

		}
		catch (ParserConfigurationException e) 
		{
			return null;
		}
	} 

	/**
	 * Serialises the document to the path with a default transformer. Returns true only when the
	 * transform completes, and false on either transformer exception.
	 */
	private boolean writeXml(Document doc,String contextPath) 
	{
		boolean xmlCreated = false;

		try 
		{ 
			// source we're XMLizing
			DOMSource domSource = new DOMSource(doc);

			// target we're saving to
			File newXML = new File(contextPath); 

			StreamResult result = new StreamResult(newXML);

			TransformerFactory transFactory = TransformerFactory.newInstance(); 

			Transformer transformer = transFactory.newTransformer(); 

			transformer.transform(domSource, result);

			xmlCreated = true;

		}
		catch (TransformerConfigurationException tce) 
		{

		} 
		catch (TransformerException te) 
		{

		}

		return xmlCreated;
	} 


	/**
	 * Throws when the built path is outside the context directory or an existing file cannot be
	 * deleted. A missing file is only reported on standard output, so deleting twice is not an
	 * error.
	 */
	private void deleteContextFile(String fileName)throws Exception
	{
		String contextPath = new StringBuffer().append(contextDir).append(fileName).append(".xml").toString();
		
		File source = null;

		if(!isInContextDir(contextPath))
		{
			System.out.println(new StringBuffer().append("Invalid context file name ").append(fileName).toString());
			
			throw new Exception();
		}

		if(fileExists(contextPath))
		{
			source = new File(contextPath);

			if(!source.delete())
			{
				System.out.println(new StringBuffer().append("Failed to delete file ").append(fileName).append(".xml").toString());
				
				throw new Exception();
			}

		}
		else
		{
			System.out.println(new StringBuffer().append("file does not exist ").append(fileName).toString());
			
		}

	}

	private boolean fileExists(String fileName)
	{
		File file = new File(fileName);

		return file.exists();
	}

	/**
	 * Compares canonical parent directories. The base is the parent of contextDir plus ".xml",
	 * built the same way as the target, so the check matches whether or not contextDir ends in a
	 * separator. For example, with "/srv/conf/" the name "a" gives "/srv/conf/a.xml", whose parent
	 * is "/srv/conf", and passes. The name "../a" resolves to "/srv/a.xml" and fails, as does
	 * "sub/a".
	 */
	private boolean isInContextDir(String contextPath) throws IOException
	{
		File base = new File(new StringBuffer().append(contextDir).append(".xml").toString()).getCanonicalFile().getParentFile();

		File target = new File(contextPath).getCanonicalFile();

		return base != null && base.equals(target.getParentFile());
	}


}
