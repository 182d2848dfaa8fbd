/*
 * Holds a link type id, a related type id and a description. The no-argument constructor leaves
 * both ids at 0 and the description null.
 */
package asi.edms.data;

public class LinkType {
    protected int linkTypeId = 0;
    protected int relatedTypeId = 0;
    protected String description = null;

    public LinkType() {
    }
    
    public LinkType(int linkTypeId,int relatedTypeId, String description) {
	this.linkTypeId = linkTypeId;
	this.relatedTypeId = relatedTypeId;
	this.description = description;
    }

    public int getLinkTypeId() {
        return linkTypeId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null description prints as "null".
     */
    public String toString() {
	StringBuffer sBuf = new StringBuffer();
	sBuf.append("DbLinkType:");
	sBuf.append("link_Type_Id:").append(this.linkTypeId).append(", ");
	sBuf.append("related_Type_Id:").append(this.relatedTypeId).append(", ");
	sBuf.append("description:").append(this.description);

	return sBuf.toString();
    }
}
