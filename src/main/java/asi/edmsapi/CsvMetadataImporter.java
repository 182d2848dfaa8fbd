/*
 * Reads a CSV stream of e-mail records and saves each record as an EmailMessage. The first line
 * names the columns. mapColumnIndexes turns those names into physical column positions for ten
 * logical slots. Each later line is added to a text buffer, and parseCsvField takes fields off the
 * front of that buffer until a header's worth has been collected. importRecord then builds a
 * message through buildRecord, which reads fields through the column map, and saves it only when
 * its body is non-empty. A quoted field that spans lines stays in the buffer until its closing
 * quote arrives.
 */
package asi.edmsapi;

import asi.edms.common.CommonConstants;
import asi.edms.data.EmailMessage;
import asi.edms.data.UserSession;
import asi.utility.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class CsvMetadataImporter implements DocumentStreamSaver {

	private static CsvMetadataImporter instance = null;
	private static String lockObject = "block";
	private Logger logger = null;

	private CsvMetadataImporter() {
		super();
		try {
			logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the shared importer, creating it when none exists yet.
	 */
	public static CsvMetadataImporter getInstance() {
		if (instance==null) {
			synchronized(lockObject) {
				instance = new CsvMetadataImporter();
			}
		}
		return instance;
	}
	
	/** Imports e-mail records from a CSV stream whose first line holds the column headers.
	 * @see asi.edmsapi.DocumentStreamSaver#saveStream(asi.edms.data.UserSession, java.io.InputStream, int, int)
	 */
	public void saveStream(UserSession user, InputStream input, int subjectIndex, int categoryIndex) throws Exception {
		// A null stream imports nothing and raises no error, while an empty stream fails at the
		// header read below.
		if(input == null) return;
		
		InputStreamReader isr = new InputStreamReader(input);
		BufferedReader br = new BufferedReader(isr);
		String line = "";
		String field = null;
		int fieldCount = 0;
		String[] headers = null;
		int columnCount = 0;
		int[] propertyIndexes = null;
		String csv = "";
		List fields = new LinkedList();
		
		line = br.readLine();
		if (line == null) throw new Exception("Invalid File!");
		
		// Quotes are removed from the whole header line before it is split on commas, so a header
		// name that holds a comma becomes two columns. columnCount is the number of fields that
		// completes one record.
		headers = line.replaceAll("\"", "").split(",");
		columnCount = headers.length;
		propertyIndexes = mapColumnIndexes(headers);
		
		while (( line = br.readLine()) != null) {
			// csv holds text left over from earlier lines. A quoted field that is still open is
			// joined to the next line with \r\n, which keeps the line break inside the field.
			if (!csv.equals("")) {
				csv = csv + "\r\n";
			}
			csv = csv + line;
			
			field = null;
			// parseCsvField returns null when the buffer is empty or a quoted field has not closed
			// yet, so the leftover text waits for the next line.
			while ((field = parseCsvField(csv)) != null) {
				fieldCount++;
				fields.add(field);
				int fieldLength = field.length();
				// The advance is the field length plus its separating comma, plus two more for the
				// enclosing quotes. Doubled quotes stay doubled in the returned field, so its
				// length matches the raw text. Example: for "a,b",c the field a,b has length 3, so
				// the advance is 6 and "c" is left.
				int advanceBy = fieldLength + 1;
				if (csv.charAt(0)=='"') {
					advanceBy = advanceBy + 2;
				}
				// Example: for x,y, the buffer after x is "y,". Field y gives an advance of 2,
				// equal to the length, so the trailing comma adds an empty last field. For x,y the
				// advance 2 exceeds the length 1, so the buffer simply clears.
				if (advanceBy >= csv.length()) {
					if (advanceBy == csv.length()) {
						fieldCount++;
						fields.add("");
					}
					csv = "";
				} else {
					csv = csv.substring(advanceBy);
				}
			}
				
			// A record is emitted once at least a header's worth of fields has been collected. The
			// count and the fields list are then both reset.
			if (fieldCount >= columnCount) {
				// fields holds values in file column order. propertyIndexes tells buildRecord
				// which position feeds each logical slot.
				importRecord(user,fields,propertyIndexes,subjectIndex,categoryIndex);
				fieldCount = 0;
				fields.clear();
			}
		}
	}

	/**
	 * A record whose body is null or empty is dropped without being saved.
	 */
	private boolean isValidRecord(EmailMessage record) {
		boolean result = true;
		String body = record.getBody();
		if (body == null || body.equals("")) {
			result = false;
		}
		return result;
	}

	private void importRecord(UserSession user, List fields, int[] propertyIndexes, int subjectIndex, int categoryIndex) throws Exception {
		EmailMessage record = buildRecord(user,fields,propertyIndexes,subjectIndex,categoryIndex);
		if (isValidRecord(record)) {
			EdmsMessageManager.getInstance().saveMessageInFolder(user,record);
		}
	}

	/**
	 * Each slot is read through the column map, and a slot with no matching header yields "".
	 * status is set to the body's length.
	 */
	private EmailMessage buildRecord(UserSession user, List fields, int[] propertyIndexes, int subjectIndex, int categoryIndex) {
		String subject = getTruncatedField(fields, propertyIndexes, 0, 100);
		String body = getField(fields, propertyIndexes, 1);
		String from = combineAddresses(getField(fields, propertyIndexes, 2),getField(fields, propertyIndexes, 3));
		String to = combineAddresses(getField(fields, propertyIndexes, 4),getField(fields, propertyIndexes, 5));
		String cc = combineAddresses(getField(fields, propertyIndexes, 6),getField(fields, propertyIndexes, 7));
		String bcc = combineAddresses(getField(fields, propertyIndexes, 8),getField(fields, propertyIndexes, 9));
		int status = body.length();
		EmailMessage result = new EmailMessage();
		 result.setName(null);
		 result.setOwner(user.userId);
		 result.setSubject(subject);
		 result.setBody(body);
		 result.setFolder(CommonConstants.DEFAULT_FOLDER);
		 result.setMailbox(CommonConstants.DEFAULT_MAILBOX);
		 result.setDocId(null);
		 result.setModifiedBy(user.userId);
		 result.setPriority(user.getRowLanguage());
		 result.setFrom(from);
		 result.setCc(CommonConstants.DEFAULT_CC);
		 result.setTo(to);
		 result.setBcc(cc);
		 result.setCategory(bcc);
		 result.setStatus(status);
		 result.setRetryCount(subjectIndex);
		 result.setAttachmentCount(categoryIndex);

		return result;
	}

	/** Joins ';'-separated names and addresses into "name <address>" entries, kept under 200 characters. */
	private String combineAddresses(String name, String address) {
		String result = "";
		if (name==null || name.equals("")) {
			if (address!=null) {
				result = address;
			}
		} else if (address==null || address.equals("")) {
			result = name;
		} else {
			String entry = null;
			String[] names = name.split(";");
			String[] addresses = address.split(";");
			for (int i=0; i<names.length; i++) {
				// Names and addresses are paired by position. Example: name "A;B" with address
				// "a@x" gives "A <a@x>;B".
				entry = names[i] + (i < addresses.length ? " <" + addresses[i] + ">" : "");
				// The first entry that would bring the length to 200 stops the loop, and every
				// later entry is dropped even if it is shorter.
				if (result.length() + entry.length() >= 200) break;
				if (i==0) {
					result = entry;
				} else {
					result = result + ";" + entry;
				}
			}
		}
		return result;
	}

	/**
	 * The cut keeps maxLength - 1 characters. With 100, a subject of 100 or more characters
	 * becomes 99.
	 */
	private String getTruncatedField(List fields, int[] propertyIndexes, int logicalIndex, int maxLength) {
		String result = getField(fields, propertyIndexes, logicalIndex);
		if (maxLength > 0) {
			if (result.length() >= maxLength) {
				result = result.substring(0, maxLength - 1);
			}
		}
		return result;
	}

	/**
	 * A physical index of -1 marks an absent column and gives "" without touching the list.
	 */
	private String getField(List fields, int[] propertyIndexes, int logicalIndex) {
		String result = "";
		int physicalIndex = propertyIndexes[logicalIndex];
		if (physicalIndex >= 0) {
			result = (String) fields.get(physicalIndex);
		}
		return result;
	}

	/** Returns the first field of the line, or null when no complete field is available yet. */
	private String parseCsvField(String line) {
		String result = null;
		if (line != null && !line.equals("")) {
			int last = 0;
			char ch1 = line.charAt(0);
			int len = line.length();
			// For a quoted field, the scan looks for a quote that is followed by a comma or by the
			// end of the text.
			if (ch1 == '"') {
				last = 1;
				while (last < len) {
					last = line.indexOf('"',last);
					// With no closing quote the result is null, so the caller keeps the text and
					// waits for more lines.
					if (last < 0) return result;
					last++;
					if (last < len) {
						ch1 = line.charAt(last);
						// A doubled quote is an escaped quote. Both characters are skipped and the
						// search goes on. A quote followed by any other character also lets the
						// search continue.
						if (ch1=='"') {
							last++;
						} else if (ch1==',') {
							result = line.substring(1, last-1);
							break;
						}
					} else {
						// A quote at the very end closes the field, and the loop then stops
						// because last equals len.
						result = line.substring(1, last-1);
					}
				}
			} else {
				// An unquoted field with no following comma is the last field of the line.
				int comma = line.indexOf(",");
				if (comma==0) {
					result = "";
				} else if (comma > 0) {
					result = line.substring(0, comma);
				} else {
					result = line;
				}
			}
		}
		return result;
	}
	
	/**
	 * result[i] is the physical column whose header exactly matches logical header i. Matching is
	 * case-sensitive, the first matching column wins, and -1 means the header is absent.
	 */
	private int[] mapColumnIndexes(String[] headers) {
		String[] logicalHeaders = 
			{	"Subject", // 0
				"Body", // 1
				"From: (Name)", // 2
				"From: (Address)", // 3
				"To: (Name)", // 4
				"To: (Address)", // 5
				"CC: (Name)", // 6
				"CC: (Address)", // 7
				"BCC: (Name)", // 8
				"BCC: (Address)" // 9
			};
		int logicalLength = logicalHeaders.length;
		int physicalLength = headers.length;
		int[] result = new int[logicalLength];
		for(int i=0; i<logicalLength; i++) {
			result[i] = -1;
			for(int c=0; c<physicalLength; c++) {
				if(headers[c].equals(logicalHeaders[i])){
					result[i]=c;
					break;
				}
			}
		}
		return result;
	}
}
