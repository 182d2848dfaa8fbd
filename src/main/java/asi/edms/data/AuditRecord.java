/*
 * Holds one row's id, count, label, code and start and end times in public, mutable fields.
 */
package asi.edms.data;

import java.sql.Timestamp;

public class AuditRecord {

	public int rowId = 0;

	public int count = 0;

	public String label = null;

	public Timestamp startTime = null;

	public String code = null;

	public Timestamp endTime = null;

}
