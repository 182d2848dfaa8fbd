package asi.edms.data;

import java.sql.Date;

/**
 * Link between two resources, fr1Id and fr2Id, with display data for the linked one.
 */
public class FileLink {
    protected int id = 0;
    protected int fr1Id = 0;
    protected int fr2Id = 0;
    protected int linkOrder = 0;
    
    protected String physicalName = null;
    protected String frName = null;
    protected String notes = null;
    protected String creator = null;
    protected String location = null;
    protected String template = null;
    protected Date updatedDate = null;
    
    public FileLink() {
    }

    public int getId() {
	return id;
    }

    public int getFr2Id() {
	return fr2Id;
    }
    
    public String getFrName() {
	return frName;
    }

    public String getCreator() {
	return creator;
    }

    public String getLocation() {
	return location;
    }

    public Date getUpdatedDate() {
	return updatedDate;
    }

    public void setId(int i) {
	id = i;
    }

    public void setFr1Id(int i) {
	fr1Id = i;
    }

    public void setFr2Id(int i) {
	fr2Id = i;
    }

    public void setPhysicalName(String name) {
	physicalName = name;
    }

    public void setFrName(String name) {
	frName = name;
    }
    public void setNotes(String text) {
	notes = text;
    }
    public void setCreator(String text) {
	creator=text;
    }
    public void setLocation(String text) {
	location=text;
    }
    public void setTemplate(String text) {
	template=text;
    }
    
    public void setUpdatedDate(Date date) {
	this.updatedDate = date;
    }

    /**
     * Only id and the two resource ids are printed; names, notes and dates are left out.
     */
    public String toString() {
	StringBuffer sBuf = new StringBuffer();
	sBuf.append("FileLinks:");
	sBuf.append("id:").append(this.id).append(", ");
	sBuf.append("FR_ID1:").append(String.valueOf(this.fr1Id)).append(", ");
	sBuf.append("FR_ID2:").append(String.valueOf(this.fr2Id)).append("");

	return sBuf.toString();
    }
    
}
