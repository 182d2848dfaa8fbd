/*
 * Keeps one static Hashtable of TableRow objects shared by all callers, replaced whole by
 * setEntries.
 */
package asi.advclt;

import java.util.Hashtable;

/**
 *  Static registry of table rows, looked up by name.
 */

public class RecordRegistry
{

	public static void setEntries(Hashtable ents)
	{
		entries = ents;
	}

	public static Hashtable getEntries()
	{
		return entries;
	}

	/**
	 * Returns null when no table has been set or the name is absent; the match is exact and
	 * case-sensitive.
	 */
	public static TableRow find(String recName)
	{
		TableRow entry = null;

		if(entries == null)
		{
			return entry;
		}
		entry = (TableRow)entries.get(recName);

		return entry;
	}

	private static Hashtable entries = null;

}
