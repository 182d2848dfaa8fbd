/*
 * Uploads one local file to a server folder on its own thread. upload screens the file by
 * extension filter, then modification-date window, then an existence check on the server, copies
 * it under a timestamped temporary name into AdvClientMain.location, and hands that name to
 * DirMonClient.uploadFtpFile with or without the TableRow metadata. Every outcome, skips included,
 * is reported only as main-frame status text; run then opens the target folder unless the client
 * runs in batch mode.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.TableRow;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Timestamp;

public class LanFileUploadThread
  extends Thread
{
  File file = null;
  int folderId = 0;
  TableRow metadata = null;
  String overview = null;
  Timestamp startDate = null;
  int dateRangeMode = 0; // 0 for no range, > 0 for >= start date, < 0 for < start
                          // date
  boolean compressed = false;
  /**
   * Default 2 skips the existence check in passesCreationCheck.
   */
  int uploadCheckMode = 2;
  String fileFilter = null;
  boolean ocrFlag = false;

  public LanFileUploadThread(File file, int folderId, TableRow metadata, String overview, Timestamp startDate, int dateRangeMode, boolean compressed, int uploadCheckMode, String fileFilter, boolean ocrFlag)
  {
    this.file = file;
    this.folderId = folderId;

    this.metadata = metadata;
    this.overview = overview;
    this.startDate = startDate;

    this.compressed = compressed;
    this.dateRangeMode = dateRangeMode;
    this.ocrFlag = ocrFlag;
    this.uploadCheckMode = uploadCheckMode;
    this.fileFilter = fileFilter;
    // Stored lower-cased and trimmed because matchesFilter compares it with a lower-cased
    // extension.
    if (this.fileFilter != null)
    {
      this.fileFilter = fileFilter.toLowerCase().trim();
    }
  }

  /**
   * Leaves the filter null, the date mode 0 and the check mode 2, so every screening step in
   * upload passes.
   */
  public LanFileUploadThread(File file, int folderId, TableRow metadata)
  {
    this.file = file;
    this.folderId = folderId;

    this.metadata = metadata;
  }

  @Override
  public void run()
  {
    MainFrame m = null;
    try
    {
      m = MainFrame.getInstance();
      upload();
      if (!AdvClientMain.batch)
      {
        m.openFolder(folderId);
      }
    }
    catch (Exception ex)
    {
      m.showError(ex);
    }
  }

  public void upload()
    throws Exception
  {
    String folderPath = null;
    int styleType = 0;
    long currentTime = System.currentTimeMillis();
    boolean includePath = true;

    String filePath = file.getPath();
    String name = file.getName();
    // From here on the URL-encoded name is used for filtering, status text, the temporary name and
    // the upload, while the existence check gets the raw name.
    name = URLEncoder.encode(name, "UTF-8");
    Timestamp st = new Timestamp(currentTime);
    long lastModifiedTime = file.lastModified();
    // For example, a.pdf uploaded at time 1700 becomes OE_LAN_FILE1700a.pdf; the copy, not the
    // original path, is what uploadFtpFile receives.
    String tmpFileName = "OE_LAN_FILE" + currentTime + name;

    if (!matchesFilter(name))
    {
      MainFrame.getInstance().setStatusText(name + " does not match filter [ " + fileFilter + " ].");
    }
    else if (!inDateRange(lastModifiedTime))
    {
      MainFrame.getInstance().setStatusText(name + "[" + file.lastModified() + "] not in the date range.");
    }
    else
    {
      // check whether or not to abort the file upload
      boolean passed = passesCreationCheck(folderId, folderPath, file.getName(), lastModifiedTime);
      if (!passed)
      { // abort
        MainFrame.getInstance().setStatusText("Transaction cancelled for " + name + " based on the creation model");
        return;
      }

      MainFrame.getInstance().setStatusText("UPLOAD[request start: " + st + " COPY FILE: " + name + " size (" + file.length() + ")");
      asi.advclt.docimp.FileCopier.copyFile(filePath, AdvClientMain.location + File.separator + tmpFileName);
      DirMonClient dirmon = DirMonClient.getInstance();
      int result = 0;
      if (metadata != null)
      {
        System.out.println("upload with metadata information.................................");
        result = dirmon.uploadFtpFile(tmpFileName, folderId, name, folderPath, lastModifiedTime, metadata, uploadCheckMode, ocrFlag, overview);
      }
      else
      {
        System.out.println("upload without metadata information.................................");
        result = dirmon.uploadFtpFile(tmpFileName, folderId, name, folderPath, lastModifiedTime, uploadCheckMode, 0, ocrFlag, overview);
      }

      Timestamp rt = new Timestamp(System.currentTimeMillis());
      // Only a positive result counts as success; zero or negative is reported as failed.
      if (result > 0)
      {
        MainFrame.getInstance().setStatusText("UPLOAD: " + name + " completed at " + rt);
      }
      else
      {
        MainFrame.getInstance().setStatusText("UPLOAD: " + name + " failed at " + rt);
      }
    }
  }

  /**
   * Accepts any name when no filter is set; otherwise the extension must occur anywhere in the
   * filter text, so filter pdf,doc accepts x.PDF but rejects x.txt and a name without an
   * extension.
   */
  private boolean matchesFilter(String fileName)
  {
    boolean flag = true;
    if (fileFilter != null && fileFilter.length() > 0)
    {
      String ext = getExtension(fileName);
      if (ext != null)
      {
        int p = fileFilter.indexOf(ext);
        if (p < 0)
        {
          flag = false;
        }
      }
      else
      {
        flag = false;
      }
    }
    return flag;
  }

  /**
   * Returns the text after the last dot, lower-cased; a dot at position 0 or no dot gives null, so
   * .profile and README have no extension.
   */
  private String getExtension(String fileName)
  {
    String ext = null;
    int p = fileName.lastIndexOf(".");
    if (p > 0)
    {
      int start = p + 1;
      int end = fileName.length();
      ext = fileName.substring(start, end).toLowerCase().trim();
    }
    return ext;
  }

  /**
   * Mode 0 accepts every file; a positive mode keeps files modified at or after startDate, a
   * negative one only those strictly before it.
   */
  private boolean inDateRange(long modifiedDate)
  {
    boolean flag = false;
    if (dateRangeMode != 0)
    {
      if (dateRangeMode > 0)
      {
        if (modifiedDate >= startDate.getTime())
        {
          flag = true;
        }
      }
      else
      {
        if (modifiedDate < startDate.getTime())
        {
          flag = true;
        }
      }
    }
    else
    {
      flag = true;
    }
    return flag;
  }

  /**
   * return true if the upload is to be done, false if an existing document means no transaction is to be created
   */
  private boolean passesCreationCheck(int folderId, String path, String objName, long modifiedDate)
    throws Exception
  {
    boolean flag = true;
    // modes 2 and 3 never check for an existing document
    if (uploadCheckMode == 2
      || uploadCheckMode == 3)
    {
      return true;
    }
    try
    {
      // Mode 1 skips the upload whenever the server already has a resource id above 0 for the
      // name.
      if (uploadCheckMode == 1)
      {
        long resId = DirMonClient.getInstance().getResId(folderId, path, objName);
        if (resId > 0)
        { // exist
          flag = false;
        }
        else
        {
          flag = true;
        }
      }
      else if (uploadCheckMode == 0)
      {
        long time = DirMonClient.getInstance().getResTime(folderId, path, objName);
        if (time == 0)
        { // not exist
          flag = true;
        }
        else
        {
          // Mode 0 uploads only when the local file is newer by more than 1: with a stored time of
          // 1000, a file modified at 1001 is skipped and at 1002 uploaded.
          if (modifiedDate > time + 1)
          {
            flag = true;
          }
          else
          {
            flag = false;
          }
        }
      }
    }
    catch(Exception ex)
    {
      // A failed lookup is shown as status text and the upload proceeds, since flag is still true.
      MainFrame.getInstance().setStatusText(ex.getMessage());
    }
    return flag;
  }
}
