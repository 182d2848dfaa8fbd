/*
 * Maps a table name and key value, for a transaction and revision, to an int.
 */
package asi.edmsapi;

public interface KeyResolver
{
  public int resolve(String tableName, String keyValue, int transId, int revisionId) throws Exception;
}
