/*
 * Plain holder for a version cycle's text fields, level, item list and two byte flags, with
 * toString reporting only the suspend state.
 */
package asi.edms.data;

public class  VersionCycle
{
  private String title;
  private String label;
  private String note;
  private String description;

  private byte level;
  /**
   * Both byte flags start at 1, which toString treats as not suspended.
   */
  private byte suspendState = 1;
  private byte enabled = 1;

  private java.util.ArrayList items;

//  getters
  public void setEnabled(byte enabled){
    this.enabled = enabled;
  }

  public byte getEnabled(){
    return enabled;
  }

  public byte getSuspendState(){ return suspendState; }
  public String getTitle(){ return title; }
  public java.util.ArrayList getItems(){ return items; }
  public String getLabel() {return label; }
  public byte  getLevel() { return level; }
  public String getDescription() {return description; }

//  setters
  public void setSuspendState(byte state) { suspendState= state; }
  public void setTitle(String title) { this.title= title; }
  public void setItems(java.util.ArrayList items) { this.items= items; }
  public void setLabel(String label) { this.label= label; }
  public void setLevel(byte level) { this.level= level; }
  public void setDescription(String desc) { this.description= desc; }

  public String getNote() { return note; }

  public void setNote(String note) { this.note= note; }

  /**
   * Returns an empty string when suspendState is 1 and "suspended" for any other value, such as 0
   * or 2.
   */
  public String toString() {
     if(suspendState== 1) return "";
     return "suspended";
  }
}
