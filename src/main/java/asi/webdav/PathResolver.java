package asi.webdav;

import asi.edms.data.DocumentMgr;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * Path helpers of the WebDAV handlers. A request path is "/<domain>/<folder>/.../<name>" below
 * the servlet; the repository path of a resource is the part after the domain.
 */
public class PathResolver
{
  /** The request path below the WebDAV servlet, e.g. "/EDMS/folder/doc.pdf". */
  public static String getRequestPath(HttpServletRequest req)
  {
    String path = req.getPathInfo();
    // The servlet root has no path info and is treated as "/".
    return path == null ? "/" : path;
  }

  /** The repository path of the parent folder of a request path. */
  public static String getFolderPath(String path)
  {
    String rest = path.startsWith("/") ? path.substring(1) : path;
    int slash = rest.indexOf('/');
    // The domain part is skipped. "/EDMS/a/b/doc.pdf" gives "/a/b", "/EDMS/doc.pdf" gives "/", and
    // "/EDMS" gives "".
    return slash < 0 ? "" : getParentPath(rest.substring(slash));
  }

  /** The last part of a path: the name of the resource. */
  public static String getFileName(String path)
  {
    // A trailing slash is dropped, so "/a/b/" gives "b".
    if (path.endsWith("/"))
      path = path.substring(0, path.length() - 1);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public static String getParentPath(String path)
  {
    if (path.endsWith("/"))
      path = path.substring(0, path.length() - 1);
    int slash = path.lastIndexOf('/');
    // A slash at 0 or none gives "/", so "/x" and "x" both give "/".
    return slash <= 0 ? "/" : path.substring(0, slash);
  }

  /** The repository path of a request path of the domain, "" for the domain itself. */
  public static String resolve(String path, String domain)
  {
    String prefix = "/" + domain;
    // "/" also gives "". The trailing slash in the prefix test keeps "/EDMSX/a" from being cut as
    // domain "EDMS". Paths of other domains come back unchanged.
    if (path.equals(prefix) || path.equals(prefix + "/") || path.equals("/"))
      return "";
    if (path.startsWith(prefix + "/"))
      return path.substring(prefix.length());
    return path;
  }

  /** Whether the user may write the resource of that name in the folder. */
  public static boolean hasEditAccess(UserSession us, int folderId, String fileName) throws Exception
  {
    int resId = EdmsFileManager.findResourceId(us.getDomainId(), folderId, fileName);
    // "W" asks for write access.
    return EdmsSecurityManager.getInstance().canAccess(resId, us.getUserId(), us.getDomainId(), "W");
  }

  /** Records the size of the file stored for a resource. */
  public static void recordStorage(String storedPath, int resourceId, String domainId) throws Exception
  {
    // The size is read from the stored file; a missing file gives 0.
    DocumentMgr.getInstance().setFileSize(resourceId, new File(storedPath).length());
  }

  public static InputStream openContentStream(FileData fd) throws IOException
  {
    try {
      // IOException passes unchanged, and anything else is wrapped, so callers handle only
      // IOException.
      return new FileInputStream(DocumentMgr.getInstance().getFileInfo(fd).getPhysicalPath());
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  /** The length of the content saved in the file of that path. */
  public static long parseContentLength(String savedFile)
  {
    // A missing file gives 0.
    return new File(savedFile).length();
  }
}
