/*
 * Holds the display settings for one document status: order, theme, enabled flag, colour code and
 * name, and description. Defaults mean a new instance can be used without calling any setter.
 */
package asi.edms.data;

public class DocStatusStyle {

    private int displayOrder = 1;
    private String themeName = "default";
    private byte enabledFlag = 1;

    /**
     * The colour code and the colour name are set independently, and nothing keeps the two
     * matched.
     */
    private String colorCode = "#FF6900";
    private String colorName = "orange";
    
    private String description = "";
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public byte getEnabledFlag() {
        return enabledFlag;
    }

    /**
     * Only a flag of exactly 1 counts as enabled, so 0, 2 and -1 all return false.
     */
    public boolean isEnabled() {
        return this.enabledFlag == 1;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getThemeName() {
        return themeName;
    }
    
    public void setEnabledFlag(byte enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }
}
