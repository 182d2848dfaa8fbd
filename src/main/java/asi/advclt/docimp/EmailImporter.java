package asi.advclt.docimp;

import asi.edms.data.EmailDao;
import asi.edms.data.EmailMessage;
import asi.edms.data.StatusCache;
import asi.utility.ValueUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Timestamp;

public class EmailImporter
{
	/**
	 * Resolves the file under the configured FTP upload folder when one is set, then stores the
	 * parsed message. The exception is printed and rethrown unchanged.
	 */
	public static int importEmail(String mailFolder, String mailBox, String filePath, int id) throws Exception
	{
		int emailID = 0;

		try
		{
			String ftpFolder = StatusCache.getValue("Ftp_UploadFolder");
			String fullPath = null;
			if(ftpFolder != null)
			{
				fullPath = new StringBuffer().append(ftpFolder).append(File.separator).append(filePath).toString();
			}
			else
			{
				fullPath = filePath;
			}
			emailID =  EmailDao.insertEmail(parseEmail(mailFolder, mailBox, fullPath, id));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}

		return emailID;
	}

	/**
	 * This assumes srcStr begins with findStr. It drops exactly findStr.length() characters, and
	 * the leading space after the header name is kept.
	 */
	private static String substringAfter(String srcStr, String findStr)
	{
		return srcStr.substring(findStr.length(), srcStr.length());
	}

	/**
	 * This is a prefix test: indexOf must be 0. It scans the whole line when there is no match.
	 */
	private static boolean startsWith(String srcStr, String findStr)
	{
		boolean matchs = false;
		if(srcStr.indexOf(findStr) == 0)
			matchs = true;

		return matchs;
	}

	/**
	 * Collects lines with CRLF endings until the end of the file or a line starting with
	 * "Content-Type:". That stop line is consumed and is not handed back to the caller.
	 */
	private static String readBody(BufferedReader reader) throws Exception
	{
		StringBuffer msgBody = new StringBuffer();
		String lineStr = null;
		lineStr = reader.readLine();
		while(lineStr != null)
		{
			//if encountered Content-Type, current body reading should be stopped
			if(startsWith(lineStr, "Content-Type:"))
				break;
			msgBody.append(new StringBuffer().append(lineStr).append("\r\n").toString());
			lineStr = reader.readLine();
		}

		return msgBody.toString();
	}

	/**
	 * This always returns null, so the files array passed to EmailMessage stays null.
	 */
	private static File readAttachment(BufferedReader reader)
	{
		File f = null;
		return f;
	}

	/**
	 * Parse the given mail export file for message contents.
	 * The fields read are the date, subject, from and to fields plus the body of the message.
	 * @param fileName path of the mail export file.
	 * @return the parsed email message.
	 * @exception Exception if the file cannot be read.
	 */
	private static EmailMessage parseEmail(String mailFolder,String mailBox, String fileName, int type) throws Exception
	{
		System.out.println(new StringBuffer().append("parse email file: ").append(fileName).toString());
		File[] files = null;
		String lineStr = null;
		String dateParts = null;
		String fromPart = null;
		String toPart = null;
		String subjectPart = null;
		String bodyPart = null;
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		//read a line each time
		lineStr = reader.readLine();
		while(lineStr != null)
		{
			// "From - " must be tested before "From:", or the envelope line would be taken as the
			// sender.
			if( startsWith(lineStr, "From - ") )
			{
				dateParts = substringAfter(lineStr, "From - ");
			}
			else if( startsWith(lineStr, "From:") )
			{
				fromPart = substringAfter(lineStr, "From:");
			}
			else if( startsWith(lineStr, "To:"))
			{
				toPart = substringAfter(lineStr, "To:");
			}
			else if( startsWith(lineStr, "Subject:"))
			{
				subjectPart = substringAfter(lineStr, "Subject:");
				System.out.println(new StringBuffer().append("subject: ").append(subjectPart).toString());
			}
			else if(lineStr.length() == 0)  //breakpoint: there is a empty line
			{
				bodyPart = readBody(reader);
			}
			else if( startsWith(lineStr, "Attach: ") )
			{
				readAttachment(reader);
			}
			//flag to read another line
			lineStr = reader.readLine();
		}
		reader.close();
		  //MUST BE FORMATTED AS EEE MMM dd hh:mm:ss yyyy
		Timestamp dateStamp = ValueUtil.parseTimestamp(dateParts, "EEE MMM dd hh:mm:ss yyyy");
		return new EmailMessage(mailFolder,mailBox, subjectPart, bodyPart, dateStamp, fromPart, toPart, files, type);
	}
}
