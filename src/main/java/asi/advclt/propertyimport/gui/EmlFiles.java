/*
 * Copies one message from a mailbox file into its own .eml file. saveAsEml decodes the request
 * string and takes the mailbox path and message id from it. findMessage then scans the mailbox and
 * hands its reader to writeMessage at the matching header. The result is renamed after its
 * URL-encoded subject and given the From-line date as its last-modified time.
 */
package asi.advclt.propertyimport.gui;

import asi.utility.ValueUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;

public class EmlFiles
{

	//Entry point to this class. Creates .eml message files.
	public static File saveAsEml(String encodedMessageId) throws Exception
	{
		File messageFile = null;
		// After decoding, the text between "id=" and "&number=" is the message id. The text from
		// index 9 up to the first "?" is the mailbox path, with each '|' turned into ':'.
		String pathName = URLDecoder.decode(encodedMessageId,"UTF-8");
		String file = extractFileName(pathName);
		String id = extractMessageId(pathName);
		messageFile = findMessage(file,id);
		String fileName = readSubject(messageFile);
		if(fileName == null)
			fileName = "No subject";
		// A subject "Re: hi" becomes "Re%3A+hi.eml", so colons, slashes and spaces are escaped in
		// the file name.
		fileName = URLEncoder.encode(fileName,"UTF-8");
		fileName = fileName + ".eml";
		File writeFile = new File(fileName);
		// A file left by an earlier import under the same name is replaced.
		writeFile.delete();
		messageFile.renameTo(writeFile);
		// readDate falls back to the current time when no date can be read.
		writeFile.setLastModified(readDate(writeFile).getTime());     //sets the lastmodified date
		System.out.println("debug file name: "+writeFile.getPath());
		return writeFile;
	}

	private static String extractFileName(String eml)
	{
		String file = eml.substring(9, eml.indexOf("?")).replace('|', ':');
		System.out.println("file name: "+file);
		return file;
	}

	private static String extractMessageId(String eml) throws Exception
	{
		String messageId = eml.substring(eml.indexOf("id=")+3, eml.indexOf("&number="));
		System.out.println("Message ID: "+messageId);
		return messageId;

	}

	private static boolean isFromLine(String line)
	{
		boolean isFromLine = false;
		if(line.indexOf("From - ") >=0)
			isFromLine = true;;
		return 	isFromLine;

	}

	private static File findMessage(String source, String messageId) throws Exception
	{
		// Each "From - " line opens a header window of at most 25 lines, in which a Message-ID
		// line containing the id ends the search. Returns null when the mailbox ends with no
		// match.
		int count = 0;
		boolean messageFound = false;
		String[] headerLines = new String[25];
		BufferedReader reader = new BufferedReader(new FileReader(source));
		String line = reader.readLine();
		while(line != null)
		{
			if(isFromLine(line))  //checks if the line is from line
			{
				count = 0;
				headerLines[count] = line;
				while(line != null && count < 25)
				{
					headerLines[count] = line;
					if(isMessageIdLine(line))  //checks if line is of message id line
					{
						if(line.indexOf(messageId) >=0)
						{
							messageFound = true;
							break;
						}
					}
					line = reader.readLine();
					count++;
				}

				if(messageFound)
					return writeMessage(headerLines,count,reader,messageId);

				//the line that ended the header scan is examined again
				continue;
			}
			line = reader.readLine();
		}
		return null;

	}

	private static String readSubject(File emlFile) throws Exception
	{
		String line = null;
		String subject = null;
		BufferedReader reader = new BufferedReader(new FileReader(emlFile));
		line = reader.readLine();

		while(line != null)
		{
			if(line.indexOf("Subject:") >=0)
			{
				// Keeps the text after the first nine characters, which is the value when the line
				// starts with "Subject: ".
				subject = line.substring(9, line.length());
				break;
			}
			line = reader.readLine();
		}
		reader.close();
		return subject;

	}
	public static Timestamp readDate(File emlFile)
	{
		// Any failure, or a file with no "From - " line, yields the current time instead of an
		// exception.
		Timestamp dateTime = null;		
		String line = null;
		String date = null;
		try{
			BufferedReader reader = new BufferedReader(new FileReader(emlFile));
		line = reader.readLine();
		while(line != null)
		{
			if(line.indexOf("From - ") >=0)
			{
				date = line.substring(7, line.length());
				break;
			}
			line = reader.readLine();
		}
		reader.close();
		if(date != null)
		{
			dateTime = ValueUtil.parseTimestamp(date, "EEE MMM dd hh:mm:ss yyyy");
			
		}
		else
		{
			dateTime = new Timestamp(System.currentTimeMillis());
		}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			dateTime = new Timestamp(System.currentTimeMillis());
		}
		return dateTime;
	}

	private static File writeMessage(String[] lines,int count, BufferedReader reader, String messageId) throws Exception
	{
		// Writes the stored lines before index count, which is the index of the matched Message-ID
		// line. It then copies body lines until the next From line or end of file and closes the
		// mailbox reader.
		File messageFile = resolveMessageFile(messageId);
		BufferedWriter writer = new BufferedWriter(new FileWriter(messageFile));
		for(int cnt = 0; cnt < count; cnt++)  //writes the stored header lines
		{
			 writer.write(lines[cnt],0,lines[cnt].length());
			 writer.newLine();
		}
		String line = reader.readLine();
		while(line != null && !isFromLine(line))
		{
			writer.write(line,0,line.length());
			writer.newLine();
			line = reader.readLine();
		}
		writer.flush();
		writer.close();
		reader.close();
		return messageFile;
	}

	private static File resolveMessageFile(String messageId) throws Exception
	{
		// The id becomes a file name under the working directory. Its canonical path must start
		// with that directory plus a separator, so an id such as "../x" that resolves outside it
		// throws.
		File base = new File("").getCanonicalFile();
		File target = new File(base, messageId).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		if (!target.getPath().startsWith(basePath))
			throw new Exception("Invalid message file name: " + messageId);
		return target;
	}

	private static boolean isMessageIdLine(String line) throws Exception
	{
		boolean isMessageIef = false;
		if(line.indexOf("Message-ID:") >=0)
			isMessageIef = true;
		return  isMessageIef;
	}




}
