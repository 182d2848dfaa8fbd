/*
 * Mutable bean describing one document resource: its name, physical path, description, domain,
 * ids, user stamps, timestamps and storage location id. It holds no logic of its own; callers fill
 * it through the setters and read it back through the getters, and fields without a setter keep
 * their initial values.
 */
package asi.edms.data;

import java.sql.Date;
import java.sql.Timestamp;

public class DocResource{
    private String name = null;
    private String physicalPath = null;

    private String description = null;
    private String domainId = null;
    /**
     * Numeric ids start at 0, so a resource whose id was never set reports 0.
     */
    private int id = 0;
    private int parentId = 0;
    /**
     * Status starts as "C" for every new instance.
     */
    private String status = "C";
    private String createUserId = null;
    private String lastUserId = null;
    /**
     * createDate keeps only the date part as a java.sql.Date, while the Timestamp fields below
     * keep the time of day as well.
     */
    private Date createDate = null;
    private Timestamp createTime = null;
    private Timestamp lastUpdate = null;
    private Timestamp deleteTime = null;
    private int locationId = 0;

    public DocResource() {
        super();
    }

    public String getName() {
        return name;
    }

    public String getPhysicalPath() {
        return physicalPath;
    }

    public String getDescription() {
        return description;
    }

    public String getDomainId() {
        return domainId;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getLastUserId() {
        return lastUserId;
    }

    public Timestamp getLastUpdate() {
        return lastUpdate;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPhysicalPath(final String physicalPath) {
        this.physicalPath = physicalPath;
    }

    public void setDescription(final String description) {
        this.description = description;
    }


    public void setDomainId(final String domainId) {
        this.domainId = domainId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setLastUserId(String lastUserId) {
        this.lastUserId = lastUserId;
    }

    /**
     * Stores the given Timestamp reference as is, so later changes to that same object show
     * through getLastUpdate.
     */
    public void setLastUpdate(Timestamp timestamp) {
        this.lastUpdate = timestamp;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }


}
