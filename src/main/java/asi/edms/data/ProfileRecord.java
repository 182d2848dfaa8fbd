/*
 * Carries a set of display texts for one profile entry, together with a sort order and a count.
 * Most text getters replace a null field with an empty string and store that back, so after one
 * get the field itself is no longer null. getAlias returns its value as stored, and getDescription
 * substitutes "" without storing it. normalizeName relies on these getters to build a description
 * from subtitle and note when none was given.
 */
package asi.edms.data;

public class ProfileRecord
{
	protected int sortOrder = 0;
	protected String alias = null;
	protected String description = null;
	
	protected String subtitle = null;
	protected String note = null;
	protected String fallback = null;
	
	protected String label = null;
	
	protected String code = null;
	
	protected String caption = null;
	
	protected String heading = null;
	
	protected String tooltip = null;
	protected String hint = null;
	protected String footer = null;
	
	protected String icon = null;
	protected String image = null;
	
	protected String url = null;
	
	protected int count = 0;

	public int getSortOrder() {
		return sortOrder;
	}


	
	
	public String getCaption() {
		
		// Writing "" back into the field means any later direct read of caption sees an empty
		// string once a caller has fetched it; setCaption(null) restores null until the next get.
		caption = caption != null ? caption : "";
		
		return caption;
	}
	
	public String getLabel() {
		label = label != null ? label : "";
		return label;
	}

	public String getTooltip() {
		tooltip = tooltip != null ? tooltip : "";
		return tooltip;
	}

	public String getHint() {
		hint = hint != null ? hint : "";
		return hint;
	}

	public String getFooter() {
		footer = footer != null ? footer : "";
		return footer;
	}

	public String getFallback() {
		fallback = fallback != null ? fallback : "";
		return fallback;
	}

	public String getImage() {
		image = image != null ? image : "";
		return image;
	}



	public String getSubtitle() {
		subtitle = subtitle != null ? subtitle : "";
		return subtitle;
	}

	public String getNote() {
		note = note != null ? note : "";
		return note;
	}

	

	public String getCode() {
		code = code != null ? code : "";
		return code;
	}
	
	public String getHeading() {
		heading = heading != null ? heading : "";
		return heading;
	}
	
	public String getIcon() {
		icon = icon != null ? icon : "";
		return icon;
	}

	public String getAlias() {
		return alias;
	}
	
	public String getDescription() {
		// Does not write back, so description stays null until it is set; normalizeName relies on
		// this to detect a missing description.
		return description != null ? description : "";
	}

	public int getCount() {
		return count;
	}

	

	public ProfileRecord() {
		super();
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setFallback(String fallback) {
		this.fallback = fallback;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public void setUrl(String url) 
	{
		this.url = url;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void normalizeName()
	{
		// Compose name from Subtitle and Note fields if not provided
		if(this.getDescription().equals(""))
		{
			// Joins subtitle and note with one space and trims the result; for example, subtitle
			// "Main" with note null gives "Main " and then "Main", while two empty fields give ""
			// and fall through to the next step.
			description = new StringBuffer().append(getSubtitle()).append(" ").append(getNote()).toString().trim();
			// When neither field has text, the raw fallback field is used; it is null unless it
			// was set or getFallback was called earlier, in which case it is "".
			if(description.equals(""))
				description = fallback;
		}
	}
	
	

}
