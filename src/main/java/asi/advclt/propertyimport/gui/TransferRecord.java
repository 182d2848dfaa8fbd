package asi.advclt.propertyimport.gui;

import java.sql.Timestamp;

public interface TransferRecord
{
  /**
   * Implementations expose the read-only state of a transfer.
   */
  public boolean isEncrypted();
  public boolean isComplete();
  public int getPrefixLength();
  public Timestamp getTimestamp();
  public int getStatusCode();
  public String getDescription();
  public int getId();
}
