/*
 * Holds one audit record: a code, a count, a status, an owner, a subject and a record date. The
 * values sit on top of the fields it inherits from Resource. Callers fill it through the setters
 * and read it back through the getters, and toString joins the values into one '#'-separated line.
 */
package asi.edms.data;

import java.sql.Date;

public class AuditEntry extends Resource
{
    protected String code;
    protected int count = 0;
    protected String status = null;
    protected String owner = null;
    protected String subject = null;
    protected Date recordDate;

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public String getStatus() {
        return status;
    }

    public String getOwner() {
        return owner;
    }

    public String getSubject() {
        return subject;
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }

    /**
     * The output order is recordDate, subject, code, status, count, so a record with subject
     * "doc", code "C1", status null and count 2 gives "<date>#doc#C1#null#2". The owner is left
     * out. recordDate must be set before this call, because it is dereferenced directly and a null
     * date throws NullPointerException.
     */
    public String toString() {
        return recordDate.toString() + '#' + subject + '#' + code + '#' + status + '#' + count;
    }
}
