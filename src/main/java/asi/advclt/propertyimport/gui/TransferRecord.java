/*
 * Declares read-only accessors for a transfer's settings: target id, timestamp, date-range option,
 * filters, creation model, and the compression and PDF flags.
 */
package asi.advclt.propertyimport.gui;

import java.sql.Timestamp;

public interface TransferRecord
{
  public boolean isPdfConverted();
  public boolean isCompressed();
  public int getCreationModel();
  public Timestamp getTimestamp();
  public int getDateRangeOption();
  public String getFilters();
  public int getTargetId();
}
