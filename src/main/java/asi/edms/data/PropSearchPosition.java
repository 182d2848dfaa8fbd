package asi.edms.data;

/**
 *   Holder for the first/last file name sound and update date
 *   of a property search position
 **/
 
public class PropSearchPosition
{
  protected String firstFileNameSound;
  protected String firstUpdateDate;
  protected String lastFileNameSound;
  protected String lastUpdateDate;

  public String toString ()
  {
    StringBuffer sb = new StringBuffer();
    sb.append ("PropSearchPos:");
    sb.append (" lastFileNameSound=" + lastFileNameSound);
    sb.append (" firstFileNameSound=" + firstFileNameSound);
    sb.append (" lastUpdateDate=" + lastUpdateDate);
    sb.append (" firstUpdateDate=" + firstUpdateDate);

    return sb.toString();
  }
}
