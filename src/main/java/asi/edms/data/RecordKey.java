/*
 * Extends Resource with a record's id, name and type, and prints them joined by "#".
 */
package asi.edms.data;

/**
 * Represents key information of a Record
 *  
 */
public class RecordKey extends Resource {
    protected int recordId = 0;
    protected String recordName = null;
    protected int recordType = 0;
    
    public RecordKey() {
    }

    public String getRecordName() {
        return recordName;
    }
    
    public int getRecordType() {
        return recordType;
    }
    
    public void setRecordId(int i) {
        recordId = i;
    }
    
    public void setRecordName(String s) {
        recordName = s;
    }
    
    public void setRecordType(int i) {
        recordType = i;
    }
    
    /**
     * Id 12, name "Invoice" and type 3 give "12#Invoice#3". A null name prints as "null" between
     * the separators.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(String.valueOf(recordId)).append("#").append(recordName)
           .append("#").append(String.valueOf(recordType));
        return buf.toString();
	}
}
