/*
 * Plain holder of document metadata, where only description and expiration can be set or read from
 * outside and the other fields keep their starting values.
 */
package asi.edms.data;

import java.sql.Date;

public class DocumentProperties{


	private int version = 0;
	private int status  = 0;
	private int priority = 0;
	/**
	 * Text fields start as empty strings rather than null, expiration starts null and active
	 * starts true.
	 */
	private String name = new String();    
	private String title = new String();
    private String description = new String();       
    private String author = new String();
    private String owner = new String();
    private String location = new String();
    private String category = new String();
    private String code = new String();
    private String note = new String();
    private boolean active = true;
    private Date expiration = null;
    private long lastModified = 0L;

	public void setDescription(String description) {
		this.description = description;
	}
	public void setExpiration(Date date) {
		this.expiration = date;
		
	}
	public Date getExpiration() {
		
		return this.expiration;
	}
}
