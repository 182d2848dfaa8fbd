/*
 * Runs FileManager.createThumbnail for one id and folder on its own thread, logging when it starts
 * and when it ends.
 */
package asi.edmsapi;

import asi.utility.Logger;

public class CreateThumbnailsThread extends Thread 
{
  private Logger logger = null;
  private String folder = null;
  private int id = -1;

  public CreateThumbnailsThread(int _id, String _folder, Logger _logger)
  {
    folder = _folder;
    logger = _logger;
    id = _id;
  }

  @Override
  public void run()
  {
    // run cannot throw checked exceptions, so any failure is logged here and the thread simply
    // ends.
    try
    {
      logger.log(" *************** CreateThumbnailsThread : thread strated ...");
      FileManager.createThumbnail(id, folder);
      logger.log(" *************** CreateThumbnailsThread : thread ended");
    }
    catch (Exception ex)
    {
      logger.logException(ex);
      System.out.println(" ******************** thread ended with error *************** ");
    }
  }
}
