package asi.edms.data;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Plain holder for a document resource's fields; status starts as "C" and the numeric fields start
 * at zero.
 */
public class DocResource{
    private String name = null;
    private String notes = null;

    private String path = null;
    private String code = null;
    private int size = 0;
    private int rank = 0;
    /**
     * Status has no getter or setter, so it stays "C" unless it is changed inside this class.
     */
    private String status = "C";
    private String remark = null;
    private String label = null;
    private Date createDate = null;
    private Timestamp createTime = null;
    private Timestamp lastUpdate = null;
    private Timestamp deleteTime = null;
    private int version = 0;

    public DocResource() {
        super();
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getPath() {
        return path;
    }

    public String getCode() {
        return code;
    }

    public int getSize() {
        return size;
    }

    public int getRank() {
        return rank;
    }

    public String getRemark() {
        return remark;
    }

    public String getLabel() {
        return label;
    }

    public Timestamp getLastUpdate() {
        return lastUpdate;
    }

    public int getVersion() {
        return version;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public void setPath(final String path) {
        this.path = path;
    }


    public void setCode(final String code) {
        this.code = code;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The timestamp is stored as given, with no copy, so later changes the caller makes to it show
     * through here.
     */
    public void setLastUpdate(Timestamp timestamp) {
        this.lastUpdate = timestamp;
    }

    public void setVersion(int version) {
        this.version = version;
    }


}
