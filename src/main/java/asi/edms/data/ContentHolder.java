package asi.edms.data;

/******************************************************************************
 * Basic content holder implementation.
 *
 **/

public class ContentHolder
{
  private String name = null; // Search criteria
  private String value = null; // Content value
  private RowList owner = null; // Pointer to RowList object this belongs to
  /**
   * Set through setSelected but never read within this class.
   */
  private boolean selected = false; // Tag to indicate if element was selected

  public ContentHolder(String name, RowList owner)
  {
    this.name = name;
    this.owner = owner;
  }

  public String getName()
  {
    return this.name;
  }

  public  void setValue(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return this.value;
  }

  public RowList getOwner()
  {
    return this.owner;
  }

  public void setSelected(boolean s)
  {
     this.selected = s;
  }

} /* ContentHolder */
