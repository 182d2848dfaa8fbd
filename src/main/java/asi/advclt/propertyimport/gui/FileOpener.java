/*
 * prepareFile downloads a stored file through FileTransferHelper under the record's name and
 * returns that name. openFile then resolves the same name against the working directory and
 * launches rundll32 with url.dll's FileProtocolHandler on the absolute path, so it relies on the
 * name prepareFile used; both are synchronized on the class.
 */
package asi.advclt.propertyimport.gui;

import asi.edms.data.FileRecord;

import java.io.File;

public class FileOpener {
	public static synchronized String prepareFile(FileRecord file) throws Exception{
		String openerFile = null;
		  FileTransferHelper.downloadFile(file.getName(),file.getId());
		  openerFile = file.getName();
		  
		  return openerFile;
	}
	
	public static synchronized void openFile(FileRecord file) throws Exception{ 
		File folder = new File(file.getName());
		openPath(folder.getAbsolutePath()); 
	}
	
	
	public static void openPath(String path) throws Exception{ 
		Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", path}); 
	}
}
