/*
 * Plain mutable holder for one search hit's row id, author, link and title, with a getter and a
 * setter for each; rowId starts at 0 and the strings at null.
 */
package asi.edms.data;

/* Container for a search hit
*/

public class SearchHit
{
  private int rowId = 0;
  private String author = null;
  private String link = null;
  private String title = null;

  public String getLink() {
    return this.link;
  }

  public int getRowId() {
    return this.rowId;
  }

  public String getAuthor() {
    return this.author;
  }

  public String getTitle() {
    return this.title;
  }

  public void setLink(String s) {
    this.link = s;
  }

  /**
   * Stored as given; no check is made that the id is positive.
   */
  public void setRowId(int i) {
    this.rowId = i;
  }

  public void setAuthor(String s) {
    this.author = s;
  }

  public void setTitle(String s) {
    this.title = s;
  }
}
