package asi.edms.data;

import java.util.Hashtable;

/**
 * Holds the codes from SystemConfig.loadAll in one static table shared by all callers.
 */
public class StatusCache {
	private static Hashtable cache = null;

	/**
	 * Loads the cache from the system configuration.
	 */
	public static void loadCache() {
		// A failed load is only printed, so the table keeps its earlier value, which may still be
		// null.
		try {
			cache = SystemConfig.getInstance().loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached value, loading the cache first when it is empty.
	 * 
	 * @param code
	 * @return the value for the code
	 */
	public static String getValue(String code) {
		String value = null;

		// An empty table is also reloaded, so a config with no entries is reread on every lookup.
		if (cache == null) {
			StatusCache.loadCache();
		} else if (cache != null) {
			if (cache.size() < 1) {
				StatusCache.loadCache();

			}
		}
		// Gives null for a code that is not in the table.
		if (cache != null) {
			value = (String) cache.get(code);
		}

		return value;

	}

}
