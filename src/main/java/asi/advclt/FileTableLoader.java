/*
 * Parses a delimited index file into a grid of strings and a map of TableRow objects keyed by each
 * line's first field. Every public load method passes 1 as the format selector to a private
 * parser, so the delimited branch is the one that runs. countLines reads the whole file once to
 * size the grid, and a second reader then fills it. Each returned Hashtable holds "tableData" and
 * "propHash", plus "errorList" when a line had more fields than there are columns. The column list
 * and line count live in static fields shared by every caller, set through initColumns and
 * setLineCount.
 */
package asi.advclt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 *  This class loads document index files into hashtables holding the table data,
 *  the list of rejected lines and the row properties.
 */
public class FileTableLoader
{
	/**
	 * Stays -1 until setLineCount is called; the parsers use their own local count and never read
	 * it.
	 */
	private static int lineCount = -1;
	/**
	 * Null until initColumns runs, so getColumns returns null before that.
	 */
	private static List columns = null;

	/**
	 * Names come back in list order; every element must be a ColumnDef or the cast throws
	 * ClassCastException.
	 */
	public static String[] getNames(List tableCols)
	{
		String[] names = new String[tableCols.size()];
		ColumnDef colDef = null;
		for(int i=0; i<tableCols.size(); i++)
		{
			colDef = (ColumnDef)tableCols.get(i);
			names[i] = colDef.getName();
		}

		return names;
	}

	/**
	 * uidIndex 2 selects fixed-width slicing; any other value splits each line on delimiter, which
	 * String.split treats as a regular expression, so "|" or "." need escaping.
	 */
	private static Hashtable parseFile(int uidIndex, int uid, List tableCols, File idxFile,
		String delimiter) throws Exception
	{
		Hashtable result = new Hashtable();
		List errorList = new ArrayList();

		Hashtable propHash = new Hashtable();

		int lines = countLines(idxFile);
		int columns = tableCols.size();
		// Row i of the grid is line i of the file, so skipped or rejected lines leave all-null
		// rows and the grid length equals the line count, not the accepted count.
		String[][] tableData = new String[lines][columns];
		String[] fields = null;

		BufferedReader reader = new BufferedReader(new FileReader(idxFile));
		String line = null;
		TableRow tableRow = null;
		StringBuffer buf = null;


		//if fixed length
		if(uidIndex == 2)
		{
			// Each cell is substring(start, end) of the line, which throws if the line is shorter
			// than a column's end.
			int[][] fieldRanges = buildFieldRanges(tableCols);

			for(int i=0; i<lines; i++)
			{
				line = reader.readLine();
				buf = new StringBuffer();

				for(int j=0; j<columns; j++)
				{
					tableData[i][j] = line.substring(fieldRanges[j][0], fieldRanges[j][1]);
					if(j>0)
					{
						// Columns from 1 onward are joined with char 2 between them. With 3
						// columns and fields "a.pdf","x","y", the key is "a.pdf" and the value is
						// "x", char 2, "y". With only "a.pdf","x", the value is "x" followed by
						// char 2.
						buf.append(tableData[i][j]);
						if(j<columns-1)
							buf.append(String.valueOf((char)2));
					}
				}
				tableRow = new TableRow(uid, tableData[i][0], buf.toString());
				// Fixed-width keys are lowercased but delimited keys keep their case, so lookups
				// must match. A later line with the same key replaces the earlier row.
				propHash.put(tableData[i][0].toLowerCase(), tableRow);
				tableRow = null;
				buf = null;

			}
		}
		else
		{
			fields = null;
			for(int i=0; i<lines; i++)
			{
				//to prevent null exception
				line = reader.readLine();
				// Lines are trimmed, and empty ones are skipped, leaving their grid row null.
				if(line != null)
				{
					line = line.trim();
				}
				//for last line with nothing
				if(line == null || (line != null && line.length()<=0))
				{
					continue;
				}

				// Without a limit, split drops trailing empty strings, so "a,b,," on "," gives two
				// fields and is accepted.
				fields = line.split(delimiter);
				buf = new StringBuffer();
				// For a line with too many fields, only its first field is recorded and no
				// TableRow is made.
				if(fields.length > columns)
				{
					errorList.add(fields[0]);
				}
				else
				{
					for(int j=0; j<fields.length; j++)
					{
						tableData[i][j] = fields[j];
						if(j>0)
						{
							buf.append(tableData[i][j]);
							if(j<columns-1)
								buf.append(String.valueOf((char)2));
						}
					}
					tableRow = new TableRow(uid, tableData[i][0], buf.toString());
					propHash.put(tableData[i][0], tableRow);
					tableRow = null;
					buf = null;
				}
			}

		}



		reader.close();

		result.put("tableData", tableData);
		if(errorList.size()>0)
		{
			result.put("errorList", errorList);
		}
		result.put("propHash", propHash);

		return result;

	}


	/**
	 * Works like parseFile, but each TableRow also carries the cell at keyIdx as its key. Lines
	 * are neither trimmed nor skipped here: a blank line splits into one empty field and is stored
	 * under the empty key.
	 */
	private static Hashtable parseFileWithKey(int uidIndex, int uid, List tableCols, File idxFile,
		String delimiter, int keyIdx) throws Exception
	{
		Hashtable result = new Hashtable();
		List errorList = new ArrayList();

		Hashtable propHash = new Hashtable();

		int lines = countLines(idxFile);
		int columns = tableCols.size();
		String[][] tableData = new String[lines][columns];
		String[] fields = null;

		BufferedReader reader = new BufferedReader(new FileReader(idxFile));
		String line = null;
		TableRow tableRow = null;
		StringBuffer buf = null;


		//if fixed length
		if(uidIndex == 2)
		{
			int[][] fieldRanges = buildFieldRanges(tableCols);

			for(int i=0; i<lines; i++)
			{
				line = reader.readLine();
				buf = new StringBuffer();

				for(int j=0; j<columns; j++)
				{
					tableData[i][j] = line.substring(fieldRanges[j][0], fieldRanges[j][1]);
					if(j>0)
					{
						buf.append(tableData[i][j]);
						if(j<columns-1)
							buf.append(String.valueOf((char)2));
					}
				}
				tableRow = new TableRow(uid, tableData[i][0], buf.toString(), tableData[i][keyIdx]);
				propHash.put(tableData[i][0].toLowerCase(), tableRow);
				tableRow = null;
				buf = null;

			}
		}
		else
		{
			fields = null;
			for(int i=0; i<lines; i++)
			{
				line = reader.readLine();
				fields = line.split(delimiter);
				buf = new StringBuffer();
				if(fields.length > columns)
				{
					errorList.add(fields[0]);
				}
				else
				{
					for(int j=0; j<fields.length; j++)
					{
						tableData[i][j] = fields[j];
						if(j>0)
						{
							buf.append(tableData[i][j]);
							if(j<columns-1)
								buf.append(String.valueOf((char)2));
						}
					}
					// keyIdx must be below the column count or indexing throws; a short line
					// leaves that cell null, so the key is null.
					tableRow = new TableRow(uid, tableData[i][0], buf.toString(), tableData[i][keyIdx]);
					propHash.put(tableData[i][0], tableRow);
					tableRow = null;
					buf = null;
				}
			}

		}



		reader.close();

		result.put("tableData", tableData);
		if(errorList.size()>0)
		{
			result.put("errorList", errorList);
		}
		result.put("propHash", propHash);

		return result;

	}

	/**
	 * Works like parseFile, but every row receives the same defaultValue as its key.
	 */
	private static Hashtable parseFileWithDefault(int uidIndex, int uid, List tableCols, File idxFile,
		String delimiter, String defaultValue) throws Exception
	{
		Hashtable result = new Hashtable();
		List errorList = new ArrayList();

		Hashtable propHash = new Hashtable();

		int lines = countLines(idxFile);
		int columns = tableCols.size();
		String[][] tableData = new String[lines][columns];
		String[] fields = null;

		BufferedReader reader = new BufferedReader(new FileReader(idxFile));
		String line = null;
		TableRow tableRow = null;
		StringBuffer buf = null;


		//if fixed length
		if(uidIndex == 2)
		{
			int[][] fieldRanges = buildFieldRanges(tableCols);

			for(int i=0; i<lines; i++)
			{
				line = reader.readLine();
				buf = new StringBuffer();

				for(int j=0; j<columns; j++)
				{
					tableData[i][j] = line.substring(fieldRanges[j][0], fieldRanges[j][1]);
					if(j>0)
					{
						buf.append(tableData[i][j]);
						if(j<columns-1)
							buf.append(String.valueOf((char)2));
					}
				}

				tableRow = new TableRow(uid, tableData[i][0], buf.toString(), defaultValue);
				propHash.put(tableData[i][0].toLowerCase(), tableRow);
				tableRow = null;
				buf = null;
			}

		}
		else
		{
			fields = null;
			for(int i=0; i<lines; i++)
			{
				//columns+1 means upplimit, so a line with too many fields can be detected
				fields = reader.readLine().split(delimiter, columns + 1);
				buf = new StringBuffer();
				// With the limit of columns+1, trailing empty fields are kept. With 3 columns,
				// "a,,," splits into four fields and is rejected, whereas parseFile would accept
				// it as just "a".
				if(fields.length > columns)
				{
					errorList.add(fields[0]);
				}
				else
				{
					// This loop reads only the fields present, so the missing cells of a line with
					// fewer fields than columns stay null.
					for(int j=0; j<fields.length; j++)
					{
						tableData[i][j] = fields[j];
						if(j>0)
						{
							buf.append(tableData[i][j]);
							if(j<columns-1)
								buf.append(String.valueOf((char)2));
						}
					}
					tableRow = new TableRow(uid, tableData[i][0], buf.toString(), defaultValue);
					propHash.put(tableData[i][0], tableRow);
					tableRow = null;
					buf = null;
				}
			}
		}


		reader.close();

		result.put("tableData", tableData);
		if(errorList.size()>0)
		{
			result.put("errorList", errorList);
		}
		result.put("propHash", propHash);

		return result;
	}


	/**
	 * Passes the delimited-format selector; rows get no key.
	 */
	public static Hashtable loadTable(int uid, List tableCols, File idxFile, String delimiter)
		throws Exception
	{
		return parseFile(1, uid, tableCols, idxFile, delimiter);
	}

	public static Hashtable loadTableWithKey(int uid, List tableCols, File idxFile, String delimiter,
		int keyIdx) throws Exception
	{
		return parseFileWithKey(1, uid, tableCols, idxFile, delimiter, keyIdx);
	}

	public static Hashtable loadTableWithDefault(int uid, List tableCols, File idxFile, String delimiter,
		String defaultValue) throws Exception
	{
		return parseFileWithDefault(1, uid, tableCols, idxFile, delimiter, defaultValue);
	}




	/**
	 * LineNumberReader counts a final line even without a newline, so both "a\nb\n" and "a\nb"
	 * give 2, and an empty file gives 0.
	 */
	private static int countLines(File f) throws Exception
	{
		int lineNumber = -1;
		String line = null;
		LineNumberReader reader = new LineNumberReader(new FileReader(f));
		while((line = reader.readLine()) != null) {}

		lineNumber = reader.getLineNumber();
		reader.close();

		return lineNumber;
	}


	/**
	 * Column i maps to {start, end}, with end exclusive as substring uses it.
	 */
	private static int[][] buildFieldRanges(List tableCols)
	{
		int columns = tableCols.size();
		int[][] ranges = new int[columns][2];
		ColumnDef colDef = null;
		for(int i=0; i<columns; i++)
		{
			colDef = (ColumnDef)tableCols.get(i);
			ranges[i][0] = colDef.getStart();
			ranges[i][1] = colDef.getEnd();
		}

		return ranges;
	}

	public static List getColumns()
	{
		return columns;
	}

	/**
	 * Replaces any earlier list. Column 0 is always "File Name", followed by each vector element
	 * in order; the elements must be Strings.
	 */
	public static void initColumns(Vector ncolumns)
	{
		String colName = null;
		ColumnDef colDef = null;
		colDef = new ColumnDef("File Name");
		columns = new ArrayList();
		columns.add(colDef);
		colDef = null;


	   	Enumeration colEnum = ncolumns.elements();
	   	while(colEnum.hasMoreElements())
		{
			colName = (String)colEnum.nextElement();
			colDef = new ColumnDef(colName);
		 	columns.add(colDef);
		}
	}

	public static int getLineCount()
	{
		return lineCount;
	}

	public static void setLineCount(int number)
	{
		FileTableLoader.lineCount = number;
	}

}
