/*
 * Holds public start, end and step counters; toString prints only start and end.
 */
package asi.edms.data;

public class RowInfo 
{
  public int rowStart=0;
  public int rowEnd=0;
  public int step=1;
  
  public String toString()
  {
    return "RowInfo: start="+rowStart+" end="+rowEnd;
  }
}
