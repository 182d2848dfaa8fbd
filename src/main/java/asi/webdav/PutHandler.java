package asi.webdav;

import asi.edms.data.DocVersionDao;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.MessageDataService;
import asi.edms.data.UserSession;
import asi.edmsapi.WorkflowStartHandler;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.IndexManager;
import asi.utility.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the specified HTTP PUT request.
 * 
 */
public class PutHandler
{
  /**
   * Serves a WebDAV PUT. A request with no session user gets 403. The target folder needs "FM"
   * access, and an existing file with class code "C" also needs edit access. Every later exception
   * is rethrown as a plain IOException, and its cause is dropped.
   */
  public static void serveResource(HttpServletRequest req, HttpServletResponse resp, ServletContext servlet) throws javax.servlet.ServletException, java.io.IOException
  {
    FileData fd = null;
    // Get the path of the request
    String requestPath = PathResolver.getRequestPath(req);
    boolean isPatrial = false;
    File partialFile = null;
    UserSession us = EdmsUserManager.getInstance().getSessionUser(req);
    if (us!= null)
    {
    	us.ipAddress = req.getRemoteAddr();
    	try
    	{
    	  try
    	  {
    		  // If the lookup fails, the request is handled as a new file rather than an error.
    		  fd = WebdavFileManager.getInstance().findFileData(requestPath, req);
    	  }
    	  catch(Exception e)
    	  {
    		 fd = null;
    	  }
    	  String folderPath = PathResolver.getFolderPath(requestPath);
          String fileName = PathResolver.getFileName(requestPath);
          System.out.println("1. PutMethod.serveResource.folderPath=" + folderPath);
          // has fm access
          int fileLocation = EdmsFileManager.getInstance().findResourceIdByPath(folderPath, us.getUserId(), us.getDomainId());
          boolean canAccess = EdmsSecurityManager.getInstance().canAccess(fileLocation, us.userId, us.domainId, "FM");
          if (canAccess)
          {
        	  System.out.println("2. PutMethod.serveResource.folderPath=" + folderPath);
        	  // files with class code "C" additionally require edit access
              if(fd != null && "C".equals(fd.getClassCode()))
              {
                  if(!PathResolver.hasEditAccess(us, fileLocation, fileName))
                  {
                	  resp.sendError(HttpServletResponse.SC_FORBIDDEN);
                      return;
                  }
              }
          }
          else
          {
        	  resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        	  return;
          }
          System.out.println("3. PutMethod.serveResource.folderPath=" + folderPath);
          if(fd == null)
          {
              // For a new file, fd becomes the record looked up by the folder's resource id, so
              // isPatrial stays false and any Content-Range is ignored.
              fd = EdmsFileManager.getInstance().getFileDataById(fileLocation, us.getDomainId());
          }
          else
          {
        	  // isPatrial only means an existing file was found, not that a range header was sent.
        	  isPatrial = true;
          }
          // Read before storing, so the linked-document check below uses the version that existed
          // before this upload, or 0 if there was none.
          int maxVersionId = 0;
          DocumentVersion maxVersion = DocVersionDao.getMaxVersion(fileLocation, fileName, us.domainId);
          if(maxVersion != null)
          {
        	  maxVersionId = maxVersion.getVersionId();
          }
          FileData stored = storeContent(us, req, resp, servlet, fd, requestPath, isPatrial);
          if (stored != null)
          {
        	  EdmsFileManager.notifyResourceShare(us, fileLocation, stored.getFileResourceId());
              // check for linked documents
        	  if(!MessageDataService.getInstance().existsMatch(maxVersionId, stored.getFileResourceId(), us.getDomainId()))
        	  {
        		  // archive linked document
                  WorkflowStartHandler archiver = WorkflowStartHandler.getInstance(AppConfig.getInstance());
                  // The workflow starts only when no message matches the previous version and the
                  // new resource.
                  archiver.handleWorkflowStart(req, stored.getFileResourceId(), us.getDomainId(), us.getUserId(), fileLocation);
        	  }
              // index file
              IndexManager indexer = IndexManager.getInstance(AppConfig.getInstance());
              indexer.startIndexing(fileName);
          }
      }
      catch (Exception e)
      {
          throw new java.io.IOException("Put method failed.");
      }
    }
    else
    {
      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
  }

  /**
   * Returns null without storing when a Content-Range header is present but invalid;
   * parseContentRange has already sent 400.
   */
  private static FileData storeContent(UserSession us, HttpServletRequest req, HttpServletResponse resp, ServletContext servlet, FileData fd, String requestPath, boolean isPatrial)
    throws javax.servlet.ServletException, java.io.IOException
  {
    FileData stored = null;
    ByteRange cacheRange = null; 
    InputStream in = null;
    // parse the content range if the request has one
    cacheRange = parseContentRange(req, resp);
    // parseContentRange returns null both for a missing header and for a bad one, so the header is
    // checked again to tell them apart.
    if (cacheRange == null && req.getHeader("Content-Range") != null)
    {
    	return null;
    }
    File partContentFile = null;
    
    // build the partial file when an existing resource is updated by range
    if(isPatrial && cacheRange != null)
    {
    	// The body is merged into the existing content only for an existing file; otherwise it is
    	// stored as the whole content.
    	partContentFile = buildPartialFile(req, cacheRange, servlet, fd);
    	in = new FileInputStream(partContentFile);
    }
    else
    {
    	// use the request input stream
        in = req.getInputStream();
    }
    // get the existence of the target
    boolean resourceExists = targetExists(fd, isPatrial);
    try 
    {
        // saveStream closes the input stream, so it cannot be read again.
        String result = saveStream(in);
        us.ipAddress = req.getRemoteAddr();
        stored = updateResource(us, fd, requestPath, result);
        // rename the file name
        if(stored != null)
        {
        	// The physical path is only known once updateResource has returned the stored record,
        	// so the move has to come after it.
        	renameFile(stored.getStorageLocation().getPhysicalPath(), result);
        	PathResolver.recordStorage(stored.getStorageLocation().getPhysicalPath(), stored.getFileResourceId(), us.getDomainId());
        }
        // set the actual status code
        if (resourceExists)
        { 
        	resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
        }
        else
        {
        	resp.setStatus(HttpServletResponse.SC_CREATED); 
        }
    } 
    catch (Exception e) 
    {
    	// Any failure while saving, updating or moving is reported as 409.
    	resp.sendError(HttpServletResponse.SC_CONFLICT);
    } 
    return stored;
  } // storeContent
  
  /**
   * Parses the content range header.
   * 
   * @param req The HttpServletRequest.
   * @param resp The HttpServletResponse.
   * @return the parsed range, or null if there is no header or it is invalid.
   */
  protected static ByteRange parseContentRange(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    // Retrieving the content-range header (if any is specified
    String contentRange = req.getHeader("Content-Range");
    if (contentRange == null) 
    {
    	return null;
    } 
    	
    if (!contentRange.startsWith("bytes")) 
    {
    	resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
    	return null;
    } 
    // Skips "bytes" and the character after it. For example, "bytes 100-199/1000" gives start 100,
    // end 199 and length 1000.
    contentRange = contentRange.substring(6).trim();
    int dashPos = contentRange.indexOf('-');
    int slashPos = contentRange.indexOf('/');

    if (dashPos == -1) 
    {
    	resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
    	return null;
    } 
    if (slashPos == -1) 
    {
    	resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
    	return null;
    } 
    ByteRange range = new ByteRange();
    try 
    {
    	range.start = Long.parseLong(contentRange.substring(0, dashPos));
    	range.end = Long.parseLong(contentRange.substring(dashPos + 1, slashPos));
    	range.length = Long.parseLong(contentRange.substring(slashPos + 1, contentRange.length()));
    } 
    catch (NumberFormatException e) 
    {
    	resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
    	return null;
    }
    if (!range.isValid()) 
    { 
    	resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
    	return null;
    } 
    return range;
  }

  /**
   * This method always returns all the content. 
   * The existing content is copied into a temporary file and the
   * content of the request is written over it at the given range.
   * 
   * @param req The HttpServletRequest.
   * @param range range of the content.
   * @param servlet The servlet context.
   * @param fd current file related to file resource if any.
   * @return the file holding the entire content.
   */
  protected static File buildPartialFile(HttpServletRequest req, ByteRange range, ServletContext servlet, FileData fd) throws IOException
  {
	// get file name
	File ownerFile = (File) servlet.getAttribute("javax.servlet.context.tempdir");  
    // The temporary file is named after the stored physical path inside the container temp dir. An
    // earlier file with that name is reused and overwritten from position 0.
    String fileName = fd.getStorageLocation().getPhysicalPath();
	File localFile = new File(ownerFile, fileName );
	// create the newfile
	boolean createFile = localFile.createNewFile();
	if(createFile)
	{
		// Only files created here are scheduled for deletion on JVM exit.
		localFile.deleteOnExit();
	}
    RandomAccessFile raf = new RandomAccessFile(localFile, "rw");
    // Copying the contents of the existing local content
    BufferedInputStream bis = new BufferedInputStream(PathResolver.openContentStream(fd), 4096);
    byte[] buffer = new byte[4096];
    int read = 0;
    while ((read = bis.read(buffer)) != -1)
    {
    	raf.write(buffer, 0, read);
    }  
    bis.close();
    // Appending the content of the request to the previously saved contents
    raf.setLength(range.length);
    raf.seek(range.start);
    buffer = new byte[4096];
    bis = new BufferedInputStream(req.getInputStream(), 4096);
    // The whole body is written from start; range.end is not used to limit it.
    while ((read = bis.read(buffer)) != -1)
    {
    	raf.write(buffer, 0, read);
    }
    raf.close(); 
    bis.close();
    return localFile;
  }
  
  
  /**
   * return true when the resource exists in the local system, false otherwise.
   * 
   * @param fd FileData object
   * @param isPatrial true when is partial file, false otherwise
   * @return boolean value based on file system
   */
  private static boolean targetExists(FileData fd, boolean isPatrial)
  {
	  boolean result = false;
	  // This is true only for an existing resource whose physical file is present on disk.
	  if(isPatrial)
	  {
		  if(fd != null)
		  {
			  if(fd.getStorageLocation() != null)
			  {
				  File tgtFile = new File(fd.getStorageLocation().getPhysicalPath());
				  result = tgtFile.exists();
			  }
		  }
	  }
	  return result;
  }
  
  /**
   * Save stream to a temporary file and return its path
   * 
   * @param in input stream
   * @return the path of the saved file
   */
  private static String saveStream(InputStream in) throws Exception 
  {
      // The path is the date directory plus the current time in milliseconds.
      String upPath = (new StringBuffer().append(FileManager.getDateDirectory()).append(System.getProperty("file.separator")).append((new Date()).getTime()).toString());
      try 
      {
          FileOutputStream fos = null;
          byte buf[] = new byte[4096];
          int count = -1;
          try 
          {
              fos = new FileOutputStream(upPath);
              while (-1 != (count = in.read(buf)))
              {
                  fos.write(buf, 0, count);
              }
              return upPath;
          } 
          finally 
          {
              if (fos != null)
              {
                  fos.close();
              }
              in.close();
          }
      } 
      catch (IOException e) 
      {
          // The original IOException is replaced by a message-only one.
          throw new IOException("save file failed");
      }
  }
  
  /**
   * Update resource in the db
   * 
   * @param us UserSession
   * @param fd FileData
   * @param requestPath request path
   * @param fileId path of the saved file
   * @return object
   */
  private static FileData updateResource(UserSession us, FileData fd, String requestPath, String fileId) throws Exception 
  {
      FileData stored = null;
      // A null fd stores nothing and returns null.
      if(fd != null)
      {
         // The size is taken from the saved file's path, not from the request header.
         long size = PathResolver.parseContentLength(fileId);
         stored = WebdavFileManager.getInstance().createResource(us, fd, requestPath, size);            
      }
      return stored;
  }  
  
  
  /**
   * Move the saved file to the storage path
   * 
   * @param tgtPath storage path
   * @param srcPath path of the saved file
   */
  private static void renameFile(String tgtPath, String srcPath) throws Exception 
  {
	  File src = new File(srcPath);
      File tgt = new File(tgtPath);
      // REPLACE_EXISTING lets the upload overwrite the current stored content.
      Files.move(src.toPath(), tgt.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
