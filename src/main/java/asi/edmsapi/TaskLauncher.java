/*
 * Each call starts a new SearchResultThread, for an entity and revision or for a file object and
 * folder, and returns without waiting for it.
 */
package asi.edmsapi;

import asi.edms.data.FileData;
import asi.edms.data.UserSession;

public class TaskLauncher
{
  public static void launchTask(UserSession user, int entityId, int revisionId)
  {
    SearchResultThread thread = new SearchResultThread(user, entityId, revisionId);
    thread.start();
  }

  public static void launchTaskForObject(UserSession user, FileData object, int folderId)
  {
    SearchResultThread thread = new SearchResultThread(user, object, folderId);
    thread.start();
  }
}
