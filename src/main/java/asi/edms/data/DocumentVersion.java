/*
 * Carries the details of one stored document version on top of Resource: version id, revision,
 * title, storage path, checksum, workflow status and task, check-in and check-out data, and
 * authorship. The version id is fixed at construction and can be changed later with setVersionId.
 * The other fields are filled through setters with no checks.
 */
package asi.edms.data;

import java.sql.Timestamp;

public class DocumentVersion extends Resource {

    protected int versionId = 0;
    protected String title = null;
    protected String comment = null;
    /**
     * Starts at 1, so a version whose revision is never set reads as revision 1; the other numeric
     * fields start at 0.
     */
    protected int revision = 1;
    protected int pageCount = 0;
    protected int sequenceNumber = 0;
    protected int wfStatus = 0;
    protected int wfTaskId = 0;
    protected String storagePath = null;
    protected String checksum = null;
    protected Timestamp checkinDate = null;
    protected String checkedOutBy = null;
    protected Timestamp modifiedDate = null;
    protected String description = null;
    protected String author = null;

    /**
     * Only the version id is set here; strings and timestamps stay null until their setters run.
     */
    public
    DocumentVersion(int v) {
        this.versionId = v;
    }

    public
    int getRevision() {
        return this.revision;
    }

    public
    void setRevision(int rev) {
        this.revision = rev;
    }

    public
    int getVersionId() {
        return this.versionId;
    }

    public
    String getTitle() {
        return this.title;
    }

    public
    String getComment() {
        return this.comment;
    }

    public
    int getPageCount() {
        return this.pageCount;
    }

    public
    int getWfStatus() {
        return this.wfStatus;
    }

    public
    String getStoragePath() {
        return this.storagePath;
    }

    public
    String getCheckedOutBy() {
        return this.checkedOutBy;
    }

    public
    Timestamp getModifiedDate() {
        return this.modifiedDate;
    }

    public
    String getAuthor() {
        return this.author;
    }

    public
    int getWfTaskId() {
        return this.wfTaskId;
    }
    //setter functions

    public
    void setVersionId(int value) {
        this.versionId = value;
    }

    public
    void setTitle(String value) {
        this.title = value;
    }

    public
    void setComment(String value) {
        this.comment = value;
    }

    public
    void setPageCount(int value) {
        this.pageCount = value;
    }

    public
    void setSequenceNumber(int value) {
        this.sequenceNumber = value;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public
    void setWfStatus(int value) {
        this.wfStatus = value;
    }

    public
    void setStoragePath(String value) {
        this.storagePath = value;
    }

    public
    void setChecksum(String value) {
        this.checksum = value;
    }

    public String getChecksum() {
        return checksum;
    }

    public
    void setCheckinDate(Timestamp date) {
        this.checkinDate = date;
    }

    public
    void setCheckedOutBy(String value) {
        this.checkedOutBy = value;
    }

    public
    void setModifiedDate(Timestamp date) {
        this.modifiedDate = date;
    }

    public
    void setDescription(String value) {
        this.description = value;
    }

    public
    void setAuthor(String value) {
        this.author = value;
    }

    public
    void setWfTaskId(int id) {
        this.wfTaskId = id;
    }

    /**
     * Shows only the version id, for example "DOC VERSION id: 7".
     */
    public
    String toString() {
        return "DOC VERSION id: " + this.versionId;
    }
}
