/*
 * Writes a tab-separated text export for the session's domain and returns the path of the file it
 * wrote. The target folder is Export under the archive drive, or a fixed fallback folder when no
 * drive is configured. exportAcl makes two passes into one shared BufferedWriter: one line per
 * DocumentRecord from listItemsFor, then one line per FileData from listAll. Each line is built by
 * a private helper. getInstance creates the single instance on first use and runs initialize,
 * which sets the logger.
 */
package asi.edmssvc;

import asi.edms.data.DocumentMgr;
import asi.edms.data.DocumentRecord;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.utility.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class AclExportService 
{
	/**
	 * Shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static AclExportService instance=null;
	/**
	 * Monitor for the creation block in getInstance; the null test runs before the lock is taken.
	 */
	private static String lockObject="block";
	
	private Logger logger=null;
	
	private AclExportService()
	{
	}
	
	private void initialize() throws Exception
	{
		logger=Logger.getInstance();
	}
	
	public static AclExportService getInstance() throws Exception
	{
		if(instance==null) //if no instance created
		{
			synchronized(lockObject)
			{
				instance=new AclExportService();
				instance.initialize();
			}			
		}
		return instance;
	}
	
	public String exportAcl(UserSession currentSession, HttpServletRequest request) throws Exception
	{
		FileWriter fw=null;
		BufferedWriter bw=null;
		String exportName;
		
		String myRoot=FileManager.getArchiveDrive();
		if (myRoot != null) {
			exportName = myRoot + File.separator + "Export";
			File aFile = new File(exportName);
			// mkdirs also creates missing parent folders; its result is not checked, so a folder
			// that cannot be made only shows up when FileWriter fails.
			if (!aFile.exists()) {
				aFile.mkdirs();
			}
		} else {
			exportName = "c:\\Export";
			File aFile = new File(exportName);
			if (!aFile.exists()) {
				aFile.mkdirs();
			}
		}
		// For domain "sales" the name ends in Export/OE_sales_ACL.txt; FileWriter truncates an
		// existing file, so each export replaces the previous one for that domain.
		exportName = exportName + File.separator + "OE_" + currentSession.getDomainName() + "_ACL.txt";
		fw=new FileWriter(exportName);
		bw=new BufferedWriter(fw);
		// A null list is skipped and an empty one writes no lines, so the second pass still runs
		// either way.
		List list=DocumentMgr.getInstance().listItemsFor(currentSession);
		if(list!=null)
		{
			for(int n=0;n<list.size();n++)
			{
				DocumentRecord record=(DocumentRecord)list.get(n);
				writeUserAclLine(currentSession, record, bw);
			}
		}
		list=DocumentMgr.getInstance().listAll(currentSession);
		if(list!=null)
		{
			for(int n=0;n<list.size();n++)
			{
				FileData fileData=(FileData)list.get(n);
				writeGroupAclLine(currentSession, fileData, bw);
			}
		}				
		bw.flush();
		fw.close();		
		return exportName;
	}
	/**
	 * Emits one line: literal 4, logical path of the record's index, owner, path, size, then the
	 * record's value. A null value leaves the line ending in a tab, so the column count stays the
	 * same.
	 */
	private void writeUserAclLine(UserSession currentSession, DocumentRecord record, BufferedWriter bw) throws Exception
	{
		StringBuffer buff = new StringBuffer();
		String linefeed ="\t";
		String logicalPath = EdmsFileManager.getLogicalPath(record.getIndex(), currentSession.getDomainId());
		buff.append("4");
		buff.append(linefeed);
		buff.append(logicalPath);
		buff.append(linefeed);
		buff.append(record.getOwner());
		buff.append(linefeed);
		buff.append(record.getPath());
		buff.append(linefeed);
		buff.append(String.valueOf(record.getSize()));
		buff.append(linefeed);
		String userId = record.getValue();
		if (userId != null) {
			buff.append(userId);
		}
		bw.write(buff.toString());
		bw.newLine();
	}
	/**
	 * Emits one line of three tab-separated fields: literal 5, logical path of the file resource
	 * id, and the class code, with no trailing tab.
	 */
	private void writeGroupAclLine(UserSession currentSession, FileData fileData, BufferedWriter bw) throws Exception
	{
		StringBuffer buff = new StringBuffer();
		String linefeed ="\t";
		String logicalPath = EdmsFileManager.getLogicalPath(fileData.getFileResourceId(), currentSession.getDomainId());
		buff.append("5");
		buff.append(linefeed);
		buff.append(logicalPath);
		buff.append(linefeed);
		buff.append(fileData.getClassCode());
		bw.write(buff.toString());
		bw.newLine();
	}
}
