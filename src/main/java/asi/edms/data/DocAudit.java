package asi.edms.data;

import java.sql.Timestamp;

/**
 * Document audit data.
 *
 */
public class DocAudit extends Resource {
    protected  int auditId = 0;
    protected  int documentId = 0;
    protected  int userId = 0;
    protected  String userName = null;
    protected  Timestamp auditTime = null;
    protected  String tableName = null;
    protected  String fieldName = null;
    protected  String oldValue = null;
    protected  String newValue = null;
    protected  String remarks = null;
    protected  Timestamp lastModified = null;
    protected  String description = null;
    protected  int status = 0;

    /**
     * Only the audit id is set here; every other field keeps its default of 0 or null.
     */
    public DocAudit(int id) {
        auditId = id;
    }

    /**
     * Only the audit id is printed; the other fields are left out of the text.
     */
    public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DOC AUDITY ID: ");
		sb.append(auditId);

		return sb.toString();
	}
}
