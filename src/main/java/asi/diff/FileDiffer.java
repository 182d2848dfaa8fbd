/*
 * Turns two text files into a side-by-side HTML comparison. compareFiles converts doc, pdf and xls
 * inputs through FileManager and rejects files over the configured limit. It then hands both to
 * buildHtmlDiff, which reads escaped lines, gets a hunk chain from LineDiff and writes two HTML
 * buffers. In those buffers, changed runs are wrapped in ins, del or mod font classes and padded
 * so the sides stay row-aligned. buildBlockDiff renders one page of blockSize rows from a hunk
 * chain already computed: it reads past earlier pages without output, then renders with the same
 * per-hunk rules. Both limits are read once, when the class loads.
 */
package asi.diff;

import asi.edms.data.DocUtil;
import asi.edmsapi.FileManager;
import asi.edmsapi.WebFormHelper;
import asi.utility.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class FileDiffer
{

	/** maximal limit of file size for comparison */
	private static final long	maxFileSize	= DocUtil.getDiffMaxFileSize();
	/** portion size for reading for comparison */
	private static final int	blockSize	= DocUtil.getDiffPageSize();
	private static FileDiffer	instance	= null;

	private FileDiffer()
	{

	}

	/**
	 * Reads all lines of a file
	 * 
	 * @param filename
	 *            file to read
	 * @return array of the file's lines
	 */
	private static String[] readFileLines(String filename) throws Exception, FileTooBigException, FileMissingException
	{
		BufferedReader in = null;
		Vector lines = new Vector();
		String line = null;
		try
		{
			in = new BufferedReader(new FileReader(filename));

			// Markup status is looked up again for every line; markup files get only angle
			// brackets escaped, other files ampersands as well.
			while ((line = in.readLine()) != null)
			// read until end of file
			{
				line = escapeLine(line, FileManager.isMarkupFile(filename));
				lines.addElement(line);
				line = null;
			}
		}
		catch (Error e)
		{
			// Any Error while reading, such as running out of memory on a huge file, is reported
			// as FileTooBigException.
			throw new FileTooBigException("The files are too big");
		}
		catch (IOException e)
		{
			// IOException, including FileNotFoundException from opening the reader, becomes
			// FileMissingException.
			throw new FileMissingException("The file not found");
		}
		catch (Exception e)
		{
			// Other exceptions are only printed, and the lines read so far are still returned.
			e.printStackTrace();
		}
		finally
		{
			// Closed in finally, so the file is released on the exception paths too.
			if (in != null) in.close();
		}

		String[] ret = new String[lines.size()];
		lines.copyInto(ret);
		lines = null;
		line = null;
		in = null;
		return ret;
	}

	/**
	 * Reads all lines from a reader
	 * 
	 * @param fname
	 *            name of the file being read
	 * @param in
	 *            reader of the file
	 * @return array of the file's lines
	 */
	private static String[] readLines(String fname, BufferedReader in) throws Exception, FileTooBigException, FileMissingException
	{

		// Works like readFileLines, but on a reader from the caller; fname is used only for the
		// markup check.
		Vector lines = new Vector();
		String line = null;
		try
		{
			while ((line = in.readLine()) != null)
			// read until end of file
			{
				line = escapeLine(line, FileManager.isMarkupFile(fname));
				lines.addElement(line);
				line = null;
			}
		}
		catch (Error e)
		{
			throw new FileTooBigException("The files are too big");
		}
		catch (IOException e)
		{
			throw new FileMissingException("The file not found");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The caller's reader is closed here, so it cannot be read again after this call.
			if (in != null) in.close();
		}

		String ret[] = new String[lines.size()];
		lines.copyInto(ret);
		lines = null;
		line = null;
		in = null;
		return ret;
	}

	/**
	 * Builds HTML comparison
	 * */
	private static DiffResult buildHtmlDiff(String file1, String header1, String orgName1, String file2, String header2, String orgName2, int versionId, BufferedReader br1, BufferedReader br2)
		throws Exception, FileTooBigException, FileMissingException
	{
		String[] lines1 = null;
		String[] lines2 = null;

		// Each changed run is wrapped in one of these spans; end also closes the row.
		String ins = "<font class =\"ins\">";
		String mod = "<font class =\"mod\">";
		String del = "<font class =\"del\">";
		String end = "</font><br>";
		String line = null;
		String doc1 = null;
		String doc2 = null;
		StringBuffer buf1 = new StringBuffer();
		StringBuffer buf2 = new StringBuffer();

		long lStart1 = System.currentTimeMillis();
		// A supplied reader takes priority over opening file1 by name; file1 still decides the
		// escaping.
		if (br1 == null)
			lines1 = readFileLines(file1);
		else lines1 = readLines(file1, br1); 

		lines2 = null;
		if (br2 == null)
			lines2 = readFileLines(file2);
		else lines2 = readLines(file2, br2);

		int lineNum = 0;
		int end0 = 0;
		int end1 = 0;
		// Both files are held whole in memory while LineDiff computes the hunk chain.
		DiffHunk diffs = (new LineDiff(lines1, lines2)).compute(false);
		long lStart2 = System.currentTimeMillis();
		// With no hunk chain, null is returned; the do-while below needs this check because it
		// dereferences the first hunk before testing.
		if (diffs == null) return null;
		DiffResult ret = new DiffResult(file1, file2, versionId);
		try
		{					
			DiffHunk saldo = diffs;
			do
			{
				// Every hunk, including one with zero counts, starts with a blank separator row on
				// both sides.
				buf1.append("&nbsp;").append("<br>");
				buf2.append("&nbsp;").append("<br>");
				DiffHunk d = saldo;
				saldo = saldo.next;
				if (d.deleted != 0 || d.inserted != 0)  // it's a hunk
				{
					// Positive when the left side of a modify has more lines, negative when the
					// right has more; it sizes the padding of the shorter side.
					int new_count = d.deleted - d.inserted;
					// Unchanged lines up to the hunk start are only counted, not written, so the
					// buffers hold just changed runs and separators, while lineNum still counts
					// each skipped line.
					while (end0 < d.start0)
					{
						end0++;
						lineNum++;
					}
					while (end1 < d.start1)
					{
						end1++;
					}
					// Insert: the left side gets one empty row per inserted line to keep the
					// columns aligned, and the right side gets the new lines.
					if (d.inserted > 0 && d.deleted == 0) // insert
					{
						buf1.append(ins);
						for (int k = 0; k < d.inserted; k++)
						{
							buf1.append("&nbsp;").append("<br>");
							lineNum++;
						}
						buf1.append(end);

						buf2.append(ins);
						for (int k = 0; k < d.inserted; k++)
						{
							// end1 is incremented before the lookup, so each line is shown with
							// its 1-based number and lines2[end1 - 1] is that same line.
							buf2.append(++end1).append("&nbsp;").append(lines2[end1 - 1]).append("<br>");
						}
						buf2.append(end);
					}
					else if (d.deleted > 0 && d.inserted == 0) // delete
					{
						// Delete mirrors insert: padding rows on the right, numbered removed lines
						// on the left.
						buf2.append(del);
						for (int k = 0; k < d.deleted; k++)
						{
							buf2.append("&nbsp;").append("<br>");
						}
						buf2.append(end);

						buf1.append(del);
						for (int k = 0; k < d.deleted; k++)
						{
							buf1.append(++end0).append("&nbsp;").append(lines1[end0 - 1]).append("<br>");
							lineNum++;
						}
						buf1.append(end);
					}
					else if (d.deleted > 0 && d.inserted > 0) // modify
					{
						// Modify writes the old lines on the left and the new ones on the right,
						// then pads whichever side is shorter.
						buf1.append(mod);
						for (int k = 0; k < d.deleted; k++)
						{
							buf1.append(++end0).append("&nbsp;").append(lines1[end0 - 1]).append("<br>");
							lineNum++;
						}
						buf1.append(end);

						buf2.append(mod);
						for (int k = 0; k < d.inserted; k++)
						{
							buf2.append(++end1).append("&nbsp;").append(lines2[end1 - 1]).append("<br>");
						}
						buf2.append(end);

						// Example: deleted 4 and inserted 1 gives three empty rows on the right;
						// deleted 2 and inserted 5 gives -3, so three empty rows go on the left
						// and lineNum grows by 2 + 3.
						if (new_count > 0)
						{
							buf2.append(mod);
							for (int k = 0; k < new_count; k++)
							{
								buf2.append("&nbsp;<br>");
							}
							buf2.append(end);
						}
						else
						{
							new_count = new_count * -1;
							if (new_count != 0)
							{								
								buf1.append(mod);
								for (int k = 0; k < new_count; k++)
								{
									buf1.append("&nbsp;<br>");
									lineNum++;
								}
								buf1.append(end);
							}
						}
					}
				}
			} 
			while (saldo != null);
			// Lines after the last hunk complete lineNum as the row count of the aligned left
			// column; for example, 10 lines with one hunk at start0 3 deleting 1 and inserting 3
			// give 3 + 1 + 2 + 6 = 12.
			if (end0 < lines1.length)
			{
				for (int k = end0; k < lines1.length; k++)
				{
					lineNum++;
				}
			}
			if (end1 < lines2.length)
			{
				for (int k = end1; k < lines2.length; k++)
				{
				}
			}
			long lStart3 = System.currentTimeMillis();
		}
		catch (Error e)
		{
			// An Error while building, such as running out of memory in the buffers, becomes
			// FileTooBigException carrying the positions reached.
			throw new FileTooBigException("The files are too big: line1:" + end0 + "line2:" + end1);
		}
		doc1 = buf1.toString();
		doc2 = buf2.toString();
		// Both sides share lineNum and the hunk chain; the second argument receives the header and
		// setHeader the original name.
		DiffSide ds1 = new DiffSide(file1, header1, lineNum, diffs, doc1);
		ds1.setHeader(orgName1);
		DiffSide ds2 = new DiffSide(file2, header2, lineNum, diffs, doc2);
		ds2.setHeader(orgName2);
		ret.setFirst(ds1);
		ret.setSecond(ds2);
		return ret;
	}

	/**
	 * True only for a non-null extension equal to doc, pdf or xls, ignoring case; these are the
	 * types converted before comparing.
	 */
	public static boolean isComparableType(String docType)
	{
		boolean bRet = false;
		if (docType != null && (docType.equalsIgnoreCase("doc") || docType.equalsIgnoreCase("pdf") || docType.equalsIgnoreCase("xls")))
		{
			bRet = true;
		}

		return bRet;
	}
	
	/**
	 * Compares two files and returns the HTML comparison, or null on failure.
	 */
	public static DiffResult compareFiles(String sDoc1, String headerDoc1, String orgDoc1, String sDoc2, String headerDoc2, String orgDoc2, int versionId,
			BufferedReader br1, BufferedReader br2)
		throws FileTooBigException, FileMissingException, Exception, IOException
	{
		DiffResult ret = null;
		try
		{
			String sDoc1Type = WebFormHelper.getExtension(sDoc1);
			String sDoc2Type = WebFormHelper.getExtension(sDoc2);
			// Each path is replaced by the path convertFile returns, so the size check and the
			// comparison both see the converted file.
			if (isComparableType(sDoc1Type))
			{
				sDoc1 = FileManager.convertFile(sDoc1, (byte) 2);
			}
			if (isComparableType(sDoc2Type))
			{
				sDoc2 = FileManager.convertFile(sDoc2, (byte) 2);
			}
			File doc1 = new File(sDoc1);
			File doc2 = new File(sDoc2);
			// Either file over the limit aborts; the exception is caught below, so the caller gets
			// null, not the exception.
			if (doc1.length() > maxFileSize || doc2.length() > maxFileSize)
			{
				br1 = null;
				br2 = null;
				throw new FileTooBigException("the file is too big to compare");
			}
			// Supplied readers are read instead of the files, although the size check above still
			// uses the file paths.
			ret = buildHtmlDiff(sDoc1, headerDoc1, orgDoc1, sDoc2, headerDoc2, orgDoc2, versionId, br1, br2);
		}
		catch (Exception e)
		{
			// Every Exception from this block, including the declared ones, is printed, logged and
			// turned into a null result; Errors are not caught here.
			e.printStackTrace();
			Logger.getInstance().log(e);
		}
		return ret;
	}

	/**
	 * Builds the HTML comparison of one page of the two files.
	 */
	public static DiffResult buildBlockDiff(String file1, String header1, String orgName1, String file2, String header2, String orgName2, DiffHunk diffs,
			int pageNumber, int linecount, BufferedReader br1, BufferedReader br2)
		throws Exception, FileMissingException
	{
		// Markup escaping is decided from the first file's name and applied to both sides.
		boolean bMarkup = FileManager.isMarkupFile(file1);
		String line = null;
		StringBuffer buf1 = new StringBuffer();
		StringBuffer buf2 = new StringBuffer();
		DiffResult ret = new DiffResult(file1, file2, 0);
		try
		{
			// Readers not supplied are opened from the paths; both are closed near the end of a
			// successful run.
			if (br1 == null) br1 = new BufferedReader(new FileReader(file1));
			if (br2 == null) br2 = new BufferedReader(new FileReader(file2));
			int localPageSize = blockSize;
			// Pages are 1-based: with blockSize 100, page 3 renders rows up to 299, capped by
			// linecount, after skipping pages that end at rows 99 and 199.
			int endLimit = pageNumber * localPageSize - 1;
			if (endLimit > linecount) endLimit = linecount;
			// end0 and end1 count rows placed on each side, padding included; rd0 and rd1 count
			// lines actually read from each reader and are compared with hunk starts.
			int end0 = 0;
			int end1 = 0;
			int rd0 = 0;
			int rd1 = 0;
			// The walked hunk is always an EditHunk copy, so decrementing its counts leaves the
			// caller's chain unchanged; intermDiff keeps the first hunk's starts for the fast
			// skip.
			EditHunk lastHunk = new EditHunk(diffs);
			EditHunk intermDiff = new EditHunk(diffs);
			// skip the pages before the requested one
			for (int i = 0; i < pageNumber - 1; i++)
			{
				int newEnd = (i + 1) * localPageSize - 1;
				// When the first hunk starts beyond this page end on both sides, lines are read
				// and dropped without walking hunks; intermDiff never advances, so this applies
				// only before the first hunk is reached.
				if (intermDiff.start0 > newEnd && intermDiff.start1 > newEnd)
				{
					int skip = newEnd - end0;
					for (int k = 0; k < skip; k++)
					{
						br1.readLine();
						br2.readLine();
					}
					rd0 += skip;
					rd1 += skip;
					end0 += skip;
					end1 += skip;
				}
				else
				{
					// Otherwise hunks are walked by the rendering rules below, but lines are only
					// read and counted, which moves the readers and counters to the start of the
					// requested page.
					while (end0 < newEnd && end1 < newEnd)
					{
						// Once hunks run out, the rest of this page is consumed as unchanged
						// lines.
						if (lastHunk == null)
						{
							while (end0 < newEnd)
							{
								line = br1.readLine();
								rd0++;
								end0++;
							}
							while (end1 < newEnd)
							{
								line = br2.readLine();
								rd1++;
								end1++;
							}
							lastHunk = null;
							line = null;
							break;
						}
						EditHunk d = lastHunk;
						int new_count = 0;
						new_count = d.deleted - d.inserted;
						// Unchanged lines before the hunk are consumed, stopping at the page end.
						while (rd0 < d.start0 && end0 < newEnd)
						{
							line = br1.readLine();
							rd0++;
							end0++;
						}
						while (rd1 < d.start1 && end1 < newEnd)
						{
							line = br2.readLine();
							rd1++;
							end1++;
						}
						if ('a' == d.type)
						{
							int _k = 0;
							for (; _k < d.inserted && end0 < newEnd; _k++)
							{
								end0++;
							}
							int _n = 0;
							for (; _n < d.inserted && end1 < newEnd; _n++)
							{
								line = br2.readLine();
								rd1++;
								end1++;
							}
							// Counts shrink by what fit on this page, so a hunk cut by the
							// boundary resumes with its remainder.
							d.inserted -= _k;
						}
						else if ('d' == d.type)
						{
							int _m = 0;
							for (; _m < d.deleted && end0 < newEnd; _m++)
							{
								line = br1.readLine();
								rd0++;
								end0++;
							}
							int _p = 0;
							for (; _p < d.deleted && end1 < newEnd; _p++)
							{
								end1++;
							}
							d.deleted -= _m;
						}
						else if ('c' == d.type)
						{
							int _m = 0;
							for (; _m < d.deleted && end0 < newEnd; _m++)
							{
								line = br1.readLine();
								rd0++;
								end0++;
							}
							d.deleted -= _m;
							int _n = 0;
							for (; _n < d.inserted && end1 < newEnd; _n++)
							{
								line = br2.readLine();
								rd1++;
								end1++;
							}
							d.inserted -= _n;
							// The shorter side of a modify is advanced by empty rows, as in
							// rendering, without reading.
							if (new_count > 0)
							{
								int _k = 0;
								for (; _k < new_count && end1 < newEnd; _k++)
								{
									end1++;
								}
							}
							else
							{
								new_count = new_count * -1;
								int _l = 0;
								for (; _l < new_count && end0 < newEnd; _l++)
								{
									end0++;
								}
							}
						}
						// Reaching the page end keeps lastHunk, carrying its remaining lines to
						// the next page; otherwise the walk moves to a fresh copy of the next
						// hunk.
						if (end0 >= newEnd || end1 >= newEnd) break;
						if (lastHunk.next != null)
						{
							lastHunk = new EditHunk(lastHunk.next);
						}
						else
						{
							lastHunk = null;
						}
					}
				}
			}
			// Displayed numbers continue from the lines already read, so a later page shows the
			// files' own 1-based line numbers.
			int tmpEnd0 = rd0;
			int tmpEnd1 = rd1;
			while (end0 < endLimit && end1 < endLimit)
			{
				if (lastHunk != null)
				{
					EditHunk d = lastHunk;
					int new_count = d.deleted - d.inserted;
					while (rd0 < d.start0 && end0 < endLimit)
					{
						tmpEnd0++;
						line = br1.readLine();
						// The line number is written first, then the indented escaped text.
						buf1.append(tmpEnd0).append(unchangedLine(line, bMarkup));
						rd0++;
						end0++;
					}
					while (rd1 < d.start1 && end1 < endLimit)
					{
						tmpEnd1++;
						line = br2.readLine();
						buf2.append(tmpEnd1).append(unchangedLine(line, bMarkup));
						rd1++;
						end1++;
					}
					// Type a puts empty ins rows on the left and numbered new lines on the right;
					// d and c follow the same pattern as buildHtmlDiff.
					if ('a' == d.type)
					{
						int _k = 0;
						for (; _k < d.inserted && end0 < endLimit; _k++)
						{
							// Padding rows carry no line number and read nothing.
							buf1.append(insertedLine("", bMarkup));
							end0++;
						}
						int _n = 0;
						for (; _n < d.inserted && end1 < endLimit; _n++)
						{
							tmpEnd1++;
							line = br2.readLine();
							buf2.append(tmpEnd1).append(insertedLine(line, bMarkup));
							rd1++;
							end1++;
						}
						d.inserted -= _n;
					}
					else if ('d' == d.type)
					{
						int _m = 0;
						for (; _m < d.deleted && end0 < endLimit; _m++)
						{
							tmpEnd0++;
							line = br1.readLine();
							buf1.append(tmpEnd0).append(deletedLine(line, bMarkup));
							rd0++;
							end0++;
						}
						int _p = 0;
						for (; _p < d.deleted && end1 < endLimit; _p++)
						{
							buf2.append(deletedLine("", bMarkup));
							end1++;
						}
						d.deleted -= _m;
					}
					else if ('c' == d.type)
					{
						int _m = 0;
						for (; _m < d.deleted && end0 < endLimit; _m++)
						{
							tmpEnd0++;
							line = br1.readLine();
							buf1.append(tmpEnd0).append(modifiedLine(line, bMarkup));
							rd0++;
							end0++;
						}
						d.deleted -= _m;
						int _n = 0;
						for (; _n < d.inserted && end1 < endLimit; _n++)
						{
							tmpEnd1++;
							line = br2.readLine();
							buf2.append(tmpEnd1).append(modifiedLine(line, bMarkup));
							rd1++;
							end1++;
						}
						d.inserted -= _n;
						// new_count comes from the counts before this page's decrements; deleted 2
						// and inserted 5 give three empty mod rows on the left.
						if (new_count > 0)
						{
							int _k = 0;
							for (; _k < new_count && end1 < endLimit; _k++)
							{
								buf2.append(modifiedLine("", bMarkup));
								end1++;
							}
						}
						else
						{
							new_count = new_count * -1;
							int _l = 0;
							for (; _l < new_count && end0 < endLimit; _l++)
							{
								buf1.append(modifiedLine("", bMarkup));
								end0++;
							}
						}
					}
					// Stopping here keeps the partly rendered hunk, so the next page continues it.
					if (end0 >= endLimit || end1 >= endLimit) break;
					if (lastHunk.next != null)
					{
						lastHunk = new EditHunk(lastHunk.next);
					}
					else
					{
						lastHunk = null;
					}
				}
				else
				{
					// With no hunks left, both sides are filled with unchanged lines up to
					// endLimit.
					while (end0 < endLimit)
					{
						tmpEnd0++;
						line = br1.readLine();
						buf1.append(tmpEnd0).append(unchangedLine(line, bMarkup));
						rd0++;
						end0++;
					}
					while (end1 < endLimit)
					{
						tmpEnd1++;
						line = br2.readLine();
						buf2.append(tmpEnd1).append(unchangedLine(line, bMarkup));
						rd1++;
						end1++;
					}
					lastHunk = null;
					break;
				}
			}
			// Each side's count is the rows placed so far, earlier pages included, and no hunk
			// chain is attached.
			DiffSide ds1 = new DiffSide(file1, header1, end0, null, buf1.toString());
			ds1.setHeader(orgName1);
			DiffSide ds2 = new DiffSide(file2, header2, end1, null, buf2.toString());
			ds2.setHeader(orgName2);
			br1.close();
			br2.close();
			ret.setFirst(ds1);
			ret.setSecond(ds2);
		}
		catch (Exception e)
		{
			// A failure is only printed; the DiffResult is still returned, without its sides if
			// the failure came before they were set.
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Markup files get only angle brackets escaped; other text has ampersands replaced first, so
	 * only ampersands from the source text become &amp;. On the non-markup path a null line comes
	 * back as null.
	 */
	private static String escapeLine(String line, boolean bMarkup)
	{
		if (bMarkup)
		{
			return FileManager.escapeAngleBrackets(line);
		}
		return line == null ? line : FileManager.escapeAngleBrackets(line.replaceAll("&", "&amp;"));
	}

	/**
	 * Each line helper indents the escaped text with two non-breaking spaces after the caller's
	 * line number and ends with a br; this one wraps it in the mod span, deletedLine and
	 * insertedLine in del and ins.
	 */
	private static String modifiedLine(String line, boolean bMarkup)
	{
		line = escapeLine(line, bMarkup);
		return new StringBuffer().append("&nbsp;&nbsp;").append("<font class =\"mod\">").append(line).append("</font><br>").toString();
	}

	private static String deletedLine(String line, boolean bMarkup)
	{
		line = escapeLine(line, bMarkup);
		return new StringBuffer().append("&nbsp;&nbsp;").append("<font class =\"del\">").append(line).append("</font><br>").toString();
	}

	private static String insertedLine(String line, boolean bMarkup)
	{
		line = escapeLine(line, bMarkup);
		return new StringBuffer().append("&nbsp;&nbsp;").append("<font class =\"ins\">").append(line).append("</font><br>").toString();
	}

	/**
	 * Unchanged lines get no span, only the indent and line break.
	 */
	private static String unchangedLine(String line, boolean bMarkup)
	{
		line = escapeLine(line, bMarkup);
		return new StringBuffer().append("&nbsp;&nbsp;").append(line).append("<br>").toString();
	}

}
