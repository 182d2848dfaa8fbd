package asi.edms.data;

/**
 * Directory subtype whose save logs errors instead of throwing them.
 */
public class Catalog extends Directory {

	public Catalog(int dirId) {
		super(dirId);
	}

	public void save(UserSession session) throws Exception {
		// A failed save is logged and rethrown, so callers can tell it from a successful one.
		try {
			factory.saveAccessRecord(session, this);
		} catch (Exception e) {
			logger.error("Catalog:update:", e);
			throw e;
		}
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("CATALOG: fileResourceId:");
		buff.append(fileResourceId);
		return buff.toString();
	}
}
