/*
 * Subclass of ActivityRecord whose constructor passes its six arguments straight to the parent; it
 * adds only a private archived flag, false by default.
 */
package asi.edms.data;

import java.sql.Timestamp;

public class ArchivedEntry extends ActivityRecord {

    private boolean archived = false;

    public ArchivedEntry(int id, Timestamp creationDate, String indexType,
                         String volumeCode,
                         String name,
                         String note ) {

        super(id, creationDate, indexType, volumeCode, name, note);
    }

}
