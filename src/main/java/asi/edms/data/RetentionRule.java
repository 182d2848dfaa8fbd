/*
 * Holds one retention rule: domain, title, period type and count, sequence, limit, active flag,
 * folder and target workflow record. Static helpers turn a period into days and a day count into a
 * date. toDaysFromRule and toDays use the same scale, and daysFromNow is built on
 * daysFromNowMillis.
 */
package asi.edms.data;

import java.sql.Timestamp;
import java.util.Calendar;

public class RetentionRule {
    
    protected String categoryId = null;
    protected String title = null;
    protected String domain = null;
    protected String description = null;
    protected Timestamp expiryTime = null;
    protected int frId = 0;
    protected String periodType = "D"; // D,W,M,Y
    protected int periodCount = 0;
    protected int sequence = 0;
    protected int limit = 0;
    protected boolean active = false;
    protected String folderName = null;
    
    protected WorkflowRecord targetLink = null;

    public RetentionRule() {
    }
    
    /**
     * Leaves active false, and categoryId, expiryTime, folderName and targetLink null.
     */
    public RetentionRule(String domain, String description, String title ,int frId,String periodType,int periodCount, int sequence, int limit) {
	this.domain = domain;
	this.title = title;
	this.description = description;
	
	this.frId = frId;
	this.periodType = periodType;
	this.periodCount = periodCount;
	this.sequence  = sequence;
	this.limit = limit;
    }
    
    /**
     * Same as the constructor above, but also sets the active flag.
     */
    public RetentionRule(String domain, String description, String title ,int frId,String periodType,int periodCount, int sequence, int limit, boolean active) {
	this.domain = domain;
	this.title = title;
	this.description = description;
	
	this.frId = frId;
	this.periodType = periodType;
	this.periodCount = periodCount;
	this.sequence  = sequence;
	this.limit = limit;
	this.active=active;
    }

    public String getCategoryId() {
        return categoryId;
    }
    
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean active) {
        this.active=active;
    }
    public WorkflowRecord getTargetLink() {
        return targetLink;
    }
    
    public void setTargetLink(WorkflowRecord link) {
        this.targetLink = link;
    }

    public String getTitle() {
        return title;
    }

    public int getLimit() {
        return limit;
    }
    public String getDescription() {
        return description;
    }

    public String getDomain() {
        return domain;
    }

    public int getFrId() {
        return frId;
    }

    public String getPeriodType() {
        return periodType;
    }

    public int getPeriodCount() {
        return periodCount;
    }

    public int getSequence() {
        return sequence;
    }
    
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    
    /**
     * Applies the toDays scale to the rule's own period. For example, type "M" with count 3 gives
     * 90; any other type gives 0, and a null type throws NullPointerException.
     */
    public static int toDaysFromRule(RetentionRule rule) {
	int days = 0;
	if(rule.getPeriodType().equals("D")) {
	       days = rule.getPeriodCount();
	   } else if(rule.getPeriodType().equals("W")) {
	       days = 7 *rule.getPeriodCount(); 
	   } else if(rule.getPeriodType().equals("M")) {
	       days = 30 * rule.getPeriodCount();
	   } else if(rule.getPeriodType().equals("Y")) {
	       days = 365 * rule.getPeriodCount();
	   }
	
	return days;
    }
    
    /**
     * Matching is case-sensitive. "Y" with count 2 gives 730, while "d" matches nothing and gives
     * 0.
     */
    public static int toDays(String period,int count) {
	int days = 0;
	if(period.equals("D")) {
	       days = count;
	   } else if(period.equals("W")) {
	       days = 7 * count; 
	   } else if(period.equals("M")) {
	       days = 30 * count;
	   } else if(period.equals("Y")) {
	       days = 365 * count;
	   }
	
	return days;
    }
    
    /**
     * Moves the current date by the given days, keeping the time of day; a negative count moves it
     * back.
     */
    public static long daysFromNowMillis(int days) {
	Calendar c = Calendar.getInstance();
	c.add(Calendar.DATE, days);
	return c.getTimeInMillis();
    }

    
    /**
     * The time of day stays inside the returned value, although the date prints without it.
     */
    public static java.sql.Date daysFromNow(int days) {
	return new java.sql.Date(daysFromNowMillis(days));
    }

}
