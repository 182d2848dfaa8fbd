/*
 * Serves download requests chosen by the "subaction" parameter. It can prepare a file or folder in
 * the FTP upload folder and report its name and size, return a stored e-mail message, delete a
 * download record, or update a download entry by its id. Each handler writes lines of "$KEY", a
 * vertical tab, the value and a form feed, then closes the writer. init must run before process,
 * because the logger is assigned there. Unknown or missing subactions are only logged, and
 * exceptions from handlers are logged rather than rethrown.
 */
package asi.edmssvc.docimp;

import asi.advclt.docimp.Delimiters;
import asi.advclt.docimp.DocTreeDownloader;
import asi.advclt.docimp.DownloadDao;
import asi.edms.data.DocLogical;
import asi.edms.data.DocumentMgr;
import asi.edms.data.EmailMessage;
import asi.edms.data.MailDataAccess;
import asi.edms.data.StatusCache;
import asi.edmsapi.EncryptionSettings;
import asi.security.CryptoHelper;
import asi.utility.HttpService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpDownloadService implements HttpService 
{
	private asi.utility.Logger logger = null;
	private String uploadPath = null;

	public HttpDownloadService() 
	{
		// does nothing
	}


	/**
	 * An exception while reading the logger or the property is only printed, so init still goes on
	 * to the log call below.
	 */
	public void init(asi.utility.AppConfig properties) throws Exception 
	{
		try 
		{
			logger = asi.utility.Logger.getLogger();
			uploadPath = properties.getProperty("Upload.Path.General");
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		logger.info("Init HttpDownloadService");
	}

	public void close() throws Exception 
	{
		// does nothing
	}

	public void process(HttpServletRequest request, HttpServletResponse output) throws ServletException, IOException 
	{
		try 
		{
			// The content type is set before any handler obtains the writer, so it applies to
			// every reply.
			output.setContentType("text/html");
			String subAction = request.getParameter("subaction");
			logger.info("HttpDownloadService process:"+subAction);
			if (subAction!=null) 
			{
				switch (subAction) {
				case("downloadfinished"):
					markDownloadFinished(request, output);
					break;
				case("deletedownloadrow"):	
					deleteDownloadRow(request, output);
					break;
				case("getdownloadname"):
					getDownloadName(request, output);
					break;
				case("getemailmessage"):
					sendEmailMessage(request, output);
					break;
				default:
					logger.info("Process::unknow subaction: "+subAction);
				}
			} 
			else 
			{
				logger.info("Process::session not valid");
			}
		}
		catch(Exception e) 
		{
			logger.error("HttpDownloadService:process:Exception",e);
			e.printStackTrace();
		}
	}

	/**
	 * For type "F" it copies a single file into the upload folder under a name prefixed with the
	 * current milliseconds, so 1000 and "a.txt" give "1000a.txt". Encrypted resources are
	 * decrypted instead of copied. For type "D" it zips the folder tree through
	 * createDownloadFile. In every other case the name stays a single space and the size stays 0.
	 */
	private void getDownloadName(HttpServletRequest request, HttpServletResponse output) throws Exception
	{
		int docId = 0;
		String zipFileName = " ";
		System.out.println("request download file name");
		String uploadFolder = StatusCache.getValue("Ftp_UploadFolder");
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		String resId = request.getParameter("resid");
		String resType = request.getParameter("restype");
		String downloadFileName = null;
		int resourceId = Integer.parseInt(resId);
		long fileSize =0;
		// restype is compared only when resid is positive. A missing resid makes parseInt throw
		// before any reply is written.
		if ((resourceId > 0 ) && (resType.equals("F")))
		{
			File downloadFile = asi.edmsapi.FileManager.findThumbnailFile(resourceId, domainId);
			String downloadPath = downloadFile.getPath();
			
			System.out.println("download file name: "+downloadPath);
			zipFileName = System.currentTimeMillis() + downloadFile.getName();
			downloadFileName = uploadFolder+File.separator+zipFileName;
			logger.info("copy file: "+downloadPath+" to: "+downloadFileName);
			//move Files To Download Folder, an encrypted one decrypted as the web download sends it
			if (DocLogical.load(resourceId).isEncrypted())
				CryptoHelper.decryptFile(downloadPath, downloadFileName, EncryptionSettings.getEncryptionKey());
			else
				copyFile(downloadPath, downloadFileName);	
		}
		//download folder
		else if ((resourceId > 0 ) && (resType.equals("D")))
		{
			String localFolder = "localFolder";
			String clientMachine = "clientMachine";
			zipFileName = createDownloadFile(resourceId, userId, domainId, localFolder, clientMachine, output);
			downloadFileName = uploadFolder+File.separator+zipFileName;
		}
		else
		{
			logger.info("Get Download request is not valid");
		}
		logger.info("Get Download File: "+zipFileName);
		if (downloadFileName!=null)
		{
			// The size is read from the copy in the upload folder, not from the source.
			// File.length gives 0 if that file does not exist.
			fileSize = new File(downloadFileName).length();	
		}
		sendFileInfo(output, zipFileName, fileSize);
	}


	/**
	 * Copies in 1024-byte chunks until read returns -1. FileOutputStream truncates any existing
	 * target.
	 */
	private void copyFile (String sourceFileName, String targetFileName) throws Exception
	{
		FileInputStream inStream = new FileInputStream(new File(sourceFileName));
		FileOutputStream outStream = new FileOutputStream(new File(targetFileName));
		byte[] buffer = new byte[1024];
		int length;
		// read from sourceFile, write to targetFile
		while ( (length = inStream.read(buffer)) != -1 )
		{
			outStream.write(buffer, 0, length);
		}
		inStream.close();
		outStream.close();
	}


	/**
	 * The download record is inserted first, because its generated id is what prepareDownload uses
	 * to build the zip and return its name.
	 */
	private String createDownloadFile(int resId, String userId, String domainId, String localFolder, String clientMachine, HttpServletResponse output) throws Exception
	{
		DownloadDao downloadDao = new DownloadDao();
		int downloadId = downloadDao.insertDownload(userId, resId, localFolder, clientMachine);
		DocTreeDownloader downloader = new DocTreeDownloader();
		String zipFileName = downloader.prepareDownload(downloadId, resId);
		return zipFileName;
	}

	/**
	 * Writes the subject, body, date, sender and recipients of the stored message as five keyed
	 * lines, in that order.
	 */
	private void sendEmailMessage(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		String rescId = request.getParameter("resid");
		int resId = Integer.parseInt(rescId);
		EmailMessage email = MailDataAccess.getInstance().loadMessage(userId, domainId, resId);
		PrintWriter writer = response.getWriter();
		writer.println("$SUBJECT" + Delimiters.verticalTab + email.getSubject()+ Delimiters.formFeed);
		writer.println("$MESSAGE" + Delimiters.verticalTab + email.getBody()+ Delimiters.formFeed);
		writer.println("$DATE" + Delimiters.verticalTab + email.getCreateDate() + Delimiters.formFeed);
		writer.println("$FROM" + Delimiters.verticalTab + email.getFrom() + Delimiters.formFeed);
		writer.println("$TO" + Delimiters.verticalTab + email.getTo() + Delimiters.formFeed);
		writer.flush();
		writer.close();	
	}
	
	private void sendFileInfo(HttpServletResponse response, String fileName, long fileSize) throws Exception
	{
		PrintWriter writer = response.getWriter();
		
		writer.println("$FILENAME" + Delimiters.verticalTab + fileName + Delimiters.formFeed);
		writer.println("$FILESIZE" + Delimiters.verticalTab + fileSize + Delimiters.formFeed);
		
		writer.flush();
		writer.close();	
	}	
	
	/**
	 * Replies with a plain "OK" line, without the key and delimiter format used elsewhere. A
	 * non-numeric downloadid throws before the delete.
	 */
	private void deleteDownloadRow(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		// Delete the download from the database.
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		String sDownloadId = request.getParameter("downloadid");
		DocumentMgr db = DocumentMgr.getInstance();
		db.deleteDownload(userId, domainId, Integer.parseInt(sDownloadId));
		
		PrintWriter writer = response.getWriter();
		writer.println("OK");
		writer.flush();
		writer.close();	
	}

	/**
	 * If downloadid cannot be parsed, the error is logged and nothing is written back. Otherwise
	 * the entry is passed to markFailed and $CODE 1 is sent.
	 */
	private void markDownloadFinished(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String sResId = request.getParameter("downloadid");
		int resId = 0;
		try 
		{
			resId = Integer.parseInt(sResId);
		}
		catch(Exception e)
		{
			logger.error("Failed to parse ResId: "+sResId, e);
			return;
		}
		DownloadDao dao = new DownloadDao();
		dao.markFailed(resId);
		sendOkCode(response);		
	}


	private void sendOkCode(HttpServletResponse response)throws Exception
	{
		PrintWriter out = response.getWriter();
		out.println("$CODE" + Delimiters.verticalTab + 1 + Delimiters.formFeed);
		out.flush();
		out.close();
	}
}
