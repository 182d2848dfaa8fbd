/*
 * Holds a name and type, fetches the Logger and DocumentMgr instances when it is built, and
 * renders both fields in toString.
 */
package asi.edms.data;

import asi.utility.Logger;

import java.util.Hashtable;

public class Resource {
  public String name = null;
  public String type = null;
  protected DocumentMgr factory = null;
  protected Logger logger = null;
  protected Hashtable properties = null;

  public Resource() {
    try {
      // If this throws, the trace is printed and logger stays null, while DocumentMgr is still
      // fetched.
      this.logger = Logger.getInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.factory = DocumentMgr.getInstance();
  }

  /**
   * Fields are appended with no separator, so name a and type b give RESOURCE::NAME:aTYPE:b.
   */
  public String toString() {
    String result = "RESOURCE::";
    if (this.name != null)
      result += "NAME:" + this.name;

    if (this.type != null)
      result += "TYPE:" + this.type;

    return result;
  }
}
