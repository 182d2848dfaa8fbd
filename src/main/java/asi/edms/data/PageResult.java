/*
 * Mutable paging record: an id and name, page count, total, offset, description, enabled flag and
 * owner, set through setters or a four-argument constructor. Nothing is computed; toString returns
 * the name unchanged.
 */
package asi.edms.data;

public class PageResult {
    private int offset=0, id=0, total=0, pages=0;
    private String name=null, description=null;
    private boolean enabled=false;
    private IdNamePair owner = null;
    
    public PageResult() {
    }

    /**
     * The title argument becomes the name, which toString returns; offset, description, owner and
     * enabled keep their defaults of 0, null, null and false.
     */
    public PageResult(int id, String title, int pages, int total) {
        this.id = id;
        this.name = title;
        this.pages = pages;
        this.total = total;
    }

    public void setOwner(IdNamePair owner) {
        this.owner = owner;
    }

    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public int getPages() {
        return pages;
    }


    public void setPages(int pages) {
        this.pages = pages;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String title) {
        this.name = title;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public int getOffset() {
        return offset;
    }
    
    public void setOffset(int offset) {
        this.offset = offset;
    }
    
    /**
     * Returns the name field as is, so it yields null for an object made with the no-argument
     * constructor and never given a name.
     */
    public String toString() {
        return name;
    }

}
