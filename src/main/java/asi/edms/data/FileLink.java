/*
 * Holds one link between two resources: a link id, both resource ids, names and paths, an order, a
 * description, and the creating user and date. Values arrive through setters. fr1Id, fr1Name,
 * fr1Path, linkOrder and createUserId have no getters, so they are readable only within the
 * package or from subclasses.
 */
package asi.edms.data;

import java.sql.Date;

public class FileLink {
    protected int id = 0;
    protected int fr1Id = 0;
    protected int fr2Id = 0;
    /**
     * No setter exists for this field, so it stays 0 unless the package or a subclass assigns it.
     */
    protected int linkOrder = 0;
    
    protected String fr1Name = null;
    protected String frName = null;
    protected String fr1Path = null;
    protected String fr2Path = null;
    protected String description = null;
    protected String createUserId = null;
    protected Date createDate = null;
    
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

    public String getFr2Path() {
	return fr2Path;
    }

    public String getDescription() {
	return description;
    }

    public Date getCreateDate() {
	return createDate;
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

    public void setFr1Name(String name) {
	fr1Name = name;
    }

    public void setFrName(String name) {
	frName = name;
    }
    public void setFr1Path(String text) {
	fr1Path = text;
    }
    public void setFr2Path(String text) {
	fr2Path=text;
    }
    public void setDescription(String text) {
	description=text;
    }
    public void setCreateUserId(String text) {
	createUserId=text;
    }
    
    public void setCreateDate(Date date) {
	this.createDate = date;
    }

    /**
     * Only id and the two resource ids are printed; names, paths and dates are left out.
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
