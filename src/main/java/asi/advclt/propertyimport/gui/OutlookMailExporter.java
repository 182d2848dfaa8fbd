/*
 * Saves each mail item in the COM application's current explorer selection, reached through JACOB,
 * as a .eml file in the working directory named after its URL-encoded subject, and returns the
 * files in selection order.
 */
package asi.advclt.propertyimport.gui;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.net.URLEncoder;

public class OutlookMailExporter {
	public static   File[] exportSelectedEmails() throws Exception{
		ActiveXComponent outLook = null;
		Dispatch outlookObj = null;
			outLook = new ActiveXComponent("OutlookExpress.Application");
			outlookObj = outLook.getObject();
		Dispatch explorer = Dispatch.get(outlookObj,"ActiveExplorer").toDispatch();
		Dispatch selection = Dispatch.get(explorer,"Selection").toDispatch();

		
		Variant count = Dispatch.get(selection,"Count");
		
		
		File[] mailFiles = new File[count.toInt()];
		
		// The COM collection is indexed from 1, so item i is stored in slot i-1.
		for(int i=1;i<=count.toInt();i++){
			Dispatch mailItem = Dispatch.call(selection,"Item",new Variant(i)).toDispatch();
			Variant fileName = Dispatch.get(mailItem,"Subject");
			// URL-encoding turns the subject into a usable file name: "Re: hi" becomes "Re%3A+hi",
			// saved as "Re%3A+hi.eml".
			String encodedSubject = URLEncoder.encode(fileName.toString(),"UTF-8");
			String fullPath = new StringBuffer().append(encodedSubject).append(".eml").toString();
	        File file = new File(fullPath);
	        mailFiles[(i-1)] = file;
	        File path = new File(".");	        
			Dispatch.call(mailItem,"SaveAs",file.getAbsolutePath(),new Integer(1));
		}
		return mailFiles;
	}
}
