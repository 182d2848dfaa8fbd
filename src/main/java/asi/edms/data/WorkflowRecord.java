/*
 * Plain mutable workflow record: a set of string fields, a date, active and flagged flags and a
 * count, with no logic beyond getters and setters. The convenience constructors always set code,
 * name and title, and add a date, a count, or a detail and comment with the flagged flag raised.
 */
package asi.edms.data;

import java.sql.Date;

public class WorkflowRecord {
    /**
     * Every string starts as null; the shorter constructors fill only code, name and title, and
     * key, label, status, note, text and reference are reachable only through setters.
     */
    private String key = null, label = null, code = null, status = null,
                   note = null, name = null, title

                   = null, text = null, detail = null, comment = null, reference = null;
    private Date date = null;
    /**
     * A new record is active and unflagged unless the six-argument constructor is used.
     */
    private boolean active = true, flagged = false;
    private int count = 0;

    public WorkflowRecord() {
    }

    public WorkflowRecord(String code, String name, String title){
        this.code = code;
        this.name = name;
        this.title = title;
    }

    /**
     * Adds the date to the three-string constructor; count stays 0 and both flags keep their
     * defaults.
     */
    public WorkflowRecord(String code, String name, String title, Date date){
        this.code = code;
        this.name = name;
        this.title = title;
        this.date = date;
    }
    
    /**
     * Adds a count as well, for example a count of 3 with the date; flagged stays false.
     */
    public WorkflowRecord(String code, String name, String title, Date date, int count){
        this.code = code;
        this.name = name;
        this.title = title;
        this.date = date;
        this.count = count;
    }    

    /**
     * The only constructor that raises flagged, so a record built with detail and comment is
     * flagged from the start while active stays true.
     */
    public WorkflowRecord(String code, String name, String title, Date date, String detail, String comment){
        this.code = code;
        this.name = name;
        this.title = title;
        this.date = date;
        this.flagged = true;
        this.detail = detail;
        this.comment = comment;
    }


    public String getText() {
        return text;
    }

    public String getNote() {
        return note;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public String getStatus() {
        return status;
    }

    public String getDetail() {
        return detail;
    }

    public Date getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The reference value is stored only; no method of this class reads it back.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }
}
