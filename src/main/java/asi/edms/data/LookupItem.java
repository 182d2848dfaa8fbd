/*
 * Plain holder for a lookup entry's id, name, description, path, type and code, each with its own
 * getter and setter.
 */
package asi.edms.data;

public class LookupItem {
    
    private int id = 0;
    private String name = null;
    private String description = null;
    private String path = null;
    private String type = null;
    private String code = null;;

    /**
     * Leaves id at 0 and every string null. Each value must be filled in through its setter.
     */
    public LookupItem() {
        
    }
    
    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }

    public void setName(String string) {
        name = string;
    }
    
    public void setDescription(String string) {
        description = string;
    }

    public void setId(int i) {
        id = i;
    }
    
    public int getId() {
        return id;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setPath(String string) {
        path = string;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String string) {
        type = string;
    }
    
    public String getCode() {
        return code;
    }
    
    public void setCode(String string) {
        code = string;
    }
    
}
