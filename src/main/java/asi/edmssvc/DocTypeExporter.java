/*
 * Exports each document class returned for the session into one tab-separated text file, mails it
 * to the user and shows its content in a page. exportDocType runs the steps in order:
 * writeExportFile builds the file, sendExportByEmail attaches it, an audit entry is recorded, and
 * writeExportPage reads the file back into the oe_export_doc_type template. Each class writes a
 * line tagged 1. For each of its attributes, a line tagged 2 follows, then lines tagged 3 for that
 * attribute's option values, so line order nests values under attributes under classes.
 */
package asi.edmssvc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.DocAudit;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocumentClass;
import asi.edms.data.IdNamePair;
import asi.edms.data.OptionValue;
import asi.edms.data.PageResult;
import asi.edms.data.StatusCache;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.MessageManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

/*
 *  export document class to one file
 */
public class DocTypeExporter
{
	/**
	 * Shared instance built by getInstance, which also runs init so the logger is set before the
	 * instance is returned.
	 */
	static private DocTypeExporter instance = null;

	static private String lock = "block";

	/**
	 * Set by init to the shared Logger.
	 */
	private asi.utility.Logger logger = null;

	// constructor
	private DocTypeExporter()
	{
	}
	/*
	 *  do any initialization
	 */
	private void init()  throws Exception
	{
		logger = Logger.getInstance();
	}
	/**
	 * get the one instance of this class
	 * @return  instance
	 */
	static public DocTypeExporter getInstance()  throws Exception
	{
		DocTypeExporter s = instance;
		if (s == null)
		{
			synchronized (lock) // lock = "block";
			{
				instance = new DocTypeExporter();
				instance.init();
			}
		}
		return instance;
	}
	/**
	 *  populate export page after export 
	 */
	private void fillExportPage(TemplateRenderer renderer, UserSession session, String actionURL, String fileName)  throws Exception
	{
		// Sets the menu parts first, then the form action, then the file text.
		fillCommonParts(renderer, session);
		
		renderer.set("actionURL", actionURL);
		
		// read the exported file
		String fileContent = "";
		try
		{
			 File file = new File(fileName);
			 // Reads the file with one read into a buffer sized by its length and decodes the
			 // bytes as UTF-8.
			 int len = (int)file.length();
			 FileInputStream in = new FileInputStream(file);
			 byte[] bytes = new byte[len];
		     in.read(bytes);
		     fileContent = new String(bytes, "UTF8");
		     in.close();
		}
		catch(IOException e)
        {
        	// On an I/O failure, the page shows a fixed message in place of the content instead of
        	// failing the request.
        	fileContent = "Error when getting file.";
        }
		renderer.set("docTypeContent", fileContent);
	}
	/*
	 *  fill common parts in the page
	 */
	private void fillCommonParts(TemplateRenderer renderer, UserSession session) throws Exception
	{
		// fill menu - used in the header and footer
		String menuHeader = WebFormHelper.buildFormOptions(0, session);
		String menuFooter = WebFormHelper.buildFormOptions(1, session);
		String menuScript = WebFormHelper.buildFormOptions(2, session);
		String menuTabs = HtmlPageBuilder.getInstance().getTabsHtml(0, session);

		// Same four menu placeholders as the edit page, filled from the session.
		renderer.set("COMMON_PART_MENU_SCRIPT", menuScript);
		renderer.set("COMMON_PART_MENU_HEADER", menuHeader );
		renderer.set("COMMON_PART_MENU_FOOTER", menuFooter );
		renderer.set("COMMON_PART_MENU_ITEM", menuTabs );
	}
	/**
	 * this method renders the page to export document class
	 */
	public void writeExportPage(UserSession session, HttpServletRequest request,
			HttpServletResponse response, String fileName)  throws Exception
	{
		PrintWriter out = response.getWriter();
		
		TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_export_doc_type").createRenderer();
			
		fillExportPage(renderer, session, request.getRequestURI(), fileName);
			
		renderer.write(out);
	    // Flushes so the rendered page is pushed to the response before the method returns.
	    out.flush();
	}
	/**
	 * Export one document class
	 */
	public void exportDocType(UserSession s, HttpServletRequest request,
			HttpServletResponse response)  throws Exception
	{
		// write the file
		String fileName = writeExportFile(s, request);
		
		// send to user's email		
		sendExportByEmail(s, fileName);
 
		// update document
		DocAudit.audit(s, 0, 96, "Export document class");
	
		// show the exported document class
		writeExportPage(s, request, response, fileName); 		
	}
	/**
	 * write the exported file
	 */
	public String writeExportFile(UserSession s, HttpServletRequest request) throws Exception
	{
		// write package to file
		File tempFile;
		// Files go under an Export folder on the archive drive, or under c:\Export when no archive
		// drive is returned; the folder is created when missing.
		String archiveDrive = FileManager.getArchiveDrive();
		String fileName = null;
		if (archiveDrive != null)
		{
			archiveDrive += File.separator + "Export";
			tempFile = new File(archiveDrive);
			if (!tempFile.exists())
			{
				tempFile.mkdirs();
			}
		}
		else
		{
			archiveDrive = "c:\\Export";
			tempFile = new File(archiveDrive);
			if (!tempFile.exists())
			{
				tempFile.mkdirs();
			}
		}
		// The name depends only on the domain name, so a later export for the same domain replaces
		// the earlier file; for domain Sales the file is OE_Sales_DocumentClass.txt.
		fileName = archiveDrive + File.separator + "OE_" + s.getDomainName() + "_DocumentClass.txt";
				
		//write the file with multiple document types
		FileWriter exportFile = new FileWriter(fileName);    
        BufferedWriter out = new BufferedWriter(exportFile);
        
        // The data type list is loaded once and reused to turn each attribute's pages id into a
        // name.
        List attributeList = EdmsDocumentClassManager.getInstance().getObjectTypes(s);
        List typeList = EdmsDocumentClassManager.getInstance().getDocumentClasses(s);
       
        if(typeList != null)
        {
         	for(int k=0; k<typeList.size(); k++)
         	{
         		DocumentClass doc = (DocumentClass)typeList.get(k);
         		//write line1
        		writeTypeLine(doc, out);
        		
        		//get details from doc type
        		List detailsList = EdmsDocumentClassManager.getInstance().getAttributes(doc.getClassId());
        		// Attributes are read by class id and option values by each attribute's offset,
        		// giving three nested loops.
        		if(detailsList != null)
        		{
        			//write details
        			for(int m=0; m<detailsList.size(); m++)
        			{
        				PageResult details = (PageResult)detailsList.get(m);
        				// write line2
        				writeDetailLine(attributeList, doc, details, out);
        				
        				//get details from option values table
        				List optionValueList = EdmsDocumentClassManager.getInstance().getOptionValues(details.getOffset());
        				if(optionValueList != null)
        				{
        					for(int n=0; n<optionValueList.size(); n++)
        					{
        						//write line3
        						OptionValue optionValue = (OptionValue)optionValueList.get(n);
        						writeValueLine(doc, details, optionValue, out);
        					}
        				}	
        			}
        		}
         	}
        }
        
        //close file
        out.flush();
        // The buffer is flushed before the underlying writer is closed, so buffered lines reach
        // the file.
        exportFile.close();
                
        // The returned path serves both as the mail attachment and as the file the page reads
        // back.
        return fileName;
	}
	/*
	 *  write line1
	 */
	private void writeTypeLine(DocumentClass doc, BufferedWriter out) throws Exception
	{
		// Line form: 1, class name, description, separated by tabs; for example, 1 tab Invoice tab
		// Scanned invoices.
		StringBuffer line1 = new StringBuffer();
		line1.append("1\t");
		line1.append(doc.getName());
		
		//replace new line
		String description = doc.getDescription();
		if(description == null)
		{
			description = "";
		}
		else
		{
			// Tabs and CRLF pairs become spaces so the description cannot add fields or break the
			// record; a null description is written as an empty field.
			description = description.replaceAll("\t", " ");
			description = description.replaceAll("\r\n", " ");
		}	
		line1.append("\t");
		line1.append(description);
		
		out.write(line1.toString());
        out.newLine();
	}
	/*
	 *  write line2
	 */
	private void writeDetailLine(List dataTypeList, DocumentClass doc, PageResult details, BufferedWriter out) throws Exception
	{
		// Line form: 2, class name, attribute name, order taken from total, data type name,
		// enabled flag; for example, 2, Invoice, Amount, 3, Number, true.
		StringBuffer line2 = new StringBuffer();
		line2.append("2\t");
		line2.append(doc.getName());
		line2.append("\t");
		line2.append(details.getName());
		line2.append("\t");
		line2.append(String.valueOf(details.getTotal()));
		line2.append("\t");
		if(dataTypeList != null)
		{
			// The first data type whose id equals the attribute's pages value supplies the name;
			// when none match, the field is left empty but its tab is still written, so later
			// fields keep their positions.
			for(int m=0; m<dataTypeList.size(); m++)
			{
				IdNamePair dataType = (IdNamePair)dataTypeList.get(m);
				if(dataType.getId() == details.getPages())
				{
					line2.append(dataType.getName());
					break;
				}
			}
		}
		line2.append("\t");
		// The enabled flag is written as true or false.
		line2.append(String.valueOf(details.isEnabled()));
		
		out.write(line2.toString());
        out.newLine();
	}
	/*
	 *  write line3
	 */
	private void writeValueLine(DocumentClass doc, PageResult details, OptionValue optionValue, BufferedWriter out)  throws Exception
	{
		// Line form: 3, class name, attribute order from total, option value; the value line
		// refers to its attribute by order, not by name.
		StringBuffer line3 = new StringBuffer();
		line3.append("3\t");
		line3.append(doc.getName());
		line3.append("\t");
		line3.append(String.valueOf(details.getTotal()));
		line3.append("\t");
		line3.append(optionValue.getValue());
		
		out.write(line3.toString());
        out.newLine();
	}
	/**
	 * when export successfully, email the result to user's email account
	 */
	private void sendExportByEmail(UserSession s, String fileName)
	{
		// send an email
		try
		{
			String subject = "Exported Document Class File";
			// The sender comes from the Email_DefaultSender setting, and the recipient is the
			// session's user id after escapeText.
			String sender = StatusCache.getValue("Email_DefaultSender");
			InternetAddress senderAddr = new InternetAddress(sender);
			String receipts = DocumentMgr.getInstance().escapeText(s.userId);
			StringBuffer emailContent = new StringBuffer();
			String senderName = DocumentMgr.getInstance().sanitizeName(s.userId);
			// The body is HTML, using BR tags for line breaks.
			emailContent.append("Dear ").append(senderName).append(", <BR><BR>");
			emailContent.append("This is your document class file.");
			emailContent.append("<BR><BR>Best Regards,<BR>DocVault.example");
			
			// The export file is sent as the attachment.
			MessageManager.getInstance().sendEmailWithAttachments(senderAddr, receipts, null, null, subject, emailContent.toString(), fileName);
			
		}
		catch (Exception ex)
		{
			// Any failure while mailing is logged and swallowed, so exportDocType still records
			// the audit entry and renders the page.
			Logger.getInstance().logError("ExportDocType:sendFileByEmail:", ex);
			ex.printStackTrace();
		}
	}
}
