/*
 * Runs one download on its own thread: either a single file, or a whole folder fetched as a zip
 * and unpacked into a local directory. run first registers a DownloadTask with AdvClientMain, and
 * FileTransferHelper reports progress through that task. On success run stamps the task's end
 * time, sets its status to Downloaded and reloads the shared ResultsTable. On any exception it
 * prints the trace and sets the status to Error.
 */
package asi.advclt.propertyimport.gui;

import java.io.File;
import java.sql.Timestamp;

import asi.advclt.docimp.DownloadTask;
import asi.advclt.docimp.ZipUtil;

public class DownloadThread extends Thread
{
  private String remote = null;
  private int resId = 0;
  /**
   * F selects the single-file path in run; the folder constructor switches this to D, which
   * selects the zip-and-unzip path.
   */
  private String type = "F";
  private String local = null;
  private String userId = null;
  /**
   * Stays 0 for folder downloads; their task size is set after the download from the length of the
   * zip file.
   */
  private long estimatedSize = 0;

  public DownloadThread( String remote, long fileSize, String local, String userId, int resId )
  {
    this.remote = remote;
    this.resId = resId;
    this.local = local;
    this.userId = userId;
    this.estimatedSize = fileSize;
  }


  public DownloadThread( String remote, String local, String userId, int resId )
  {
    this.remote = remote;
    this.resId = resId;
    this.local = local;
    this.userId = userId;
    this.type = "D";
  }

  public void run()
  {
    DownloadTask task = null;

    try
    {
      AdvClientMain mainApp = AdvClientMain.getInstance();
      task = new DownloadTask( this.resId, this.type, this.remote, this.userId, this.local, this.estimatedSize );
      mainApp.addItem( task );

      ResultsTable table = ResultsTable.getInstance();

      String file = null;
      if ( this.type.equals( "F" ) )
      {
        FileTransferHelper.downloadFileWithProgress( this.remote, this.resId, task );
      }
      else
      {
        // The folder arrives as one zip file, which is unpacked into the local directory, measured
        // for the task size, and only then marked for deletion.
        file = FileTransferHelper.downloadFolderZip( this.remote, this.resId, task );
        // unzip
        ZipUtil.unzip( this.local, file );
        File f = new File( file );
        task.size = f.length();
        // The temporary zip is removed when the JVM exits, not right away.
        f.deleteOnExit();
      }
      task.endTime = new Timestamp( System.currentTimeMillis() );
      task.status = "Downloaded";
      table.reloadModel();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      task.status = "Error";
    }
  }
}
