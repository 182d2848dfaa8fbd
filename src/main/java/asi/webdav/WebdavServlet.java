/*
 * Runs each WebDAV method by name once WebdavAuthenticator lets the request through, turning
 * request paths into lookups and edits on WebdavFileManager and the handler classes. DELETE and
 * MOVE repeat their action while a file with a new resource id is still found at the path, so
 * versions stored under one name follow the first. PROPFIND writes its 207 body by hand, and COPY
 * and MOVE read their target from the Destination header.
 */
package asi.webdav;

import asi.edms.data.DocVersionDao;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsUserManager;
import asi.utility.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The WebDAV servlet (/webdav/*): checks access through WebdavAuthenticator, then hands each
 * method to its handler. Request paths are "/<domain>/<folder>/.../<name>".
 */
public class WebdavServlet extends HttpServlet
{
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    try
    {
      // On false the request ends here, with nothing more written by this servlet.
      if (!WebdavAuthenticator.getInstance(AppConfig.getInstance()).checkAccess(req, resp))
        return;
      String method = req.getMethod();
      String path = PathResolver.getRequestPath(req);
      WebdavFileManager manager = WebdavFileManager.getInstance();
      if (method.equals("OPTIONS"))
      {
        resp.setHeader("DAV", "1,2");
        resp.setHeader("Allow", "OPTIONS, PROPFIND, GET, PUT, DELETE, MKCOL, COPY, MOVE, LOCK, UNLOCK");
      }
      else if (method.equals("PROPFIND"))
        propfind(path, req, resp);
      else if (method.equals("GET") || method.equals("HEAD"))
      {
        FileData fd = manager.findFileData(path, req);
        // Missing paths and folders both answer 404; HEAD passes the same checks and gets the
        // content type, but no body.
        if (fd == null || !manager.isNotFolder(fd))
        {
          resp.sendError(HttpServletResponse.SC_NOT_FOUND);
          return;
        }
        resp.setContentType(getServletContext().getMimeType(fd.getFileName()));
        if (method.equals("GET"))
        {
          InputStream in = PathResolver.openContentStream(fd);
          OutputStream out = resp.getOutputStream();
          byte[] buf = new byte[8192];
          for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
          in.close();
        }
      }
      else if (method.equals("PUT"))
        PutHandler.serveResource(req, resp, getServletContext());
      else if (method.equals("DELETE"))
      {
        // a version checked out by another user keeps the whole document: 423 before any version goes
        FileData top = manager.findFileData(path, req);
        UserSession us = EdmsUserManager.getInstance().getSessionUser(req);
        List versions = top != null && us != null && manager.isNotFolder(top) ? DocVersionDao.listVersions(us, top.getFileResourceId()) : new ArrayList();
        // The first sendError commits the response, which ends this loop and makes every later
        // isCommitted check skip the deletes.
        for (int i = 0; i < versions.size() && !resp.isCommitted(); i++)
          if (WebdavDeleteHandler.heldByOther(EdmsFileManager.getFileDataById(((DocumentVersion) versions.get(i)).getVersionId(), us.getDomainId()).getLockInfo(), us))
            resp.sendError(423); // Locked
        // The loop below looks the path up again and deletes while it finds a file whose resource
        // id differs from the last one handled. Versions 3, 2 and 1 thus go in three deletes,
        // ending when the lookup returns null; a file still found after its delete is tried once
        // more before the repeated id stops the loop.
        if (!resp.isCommitted())
          WebdavDeleteHandler.delete(path, req, resp);
        // a document's older versions go with it, newest first
        for (FileData gone = null, fd; !resp.isCommitted() && (fd = manager.findFileData(path, req)) != null
            && manager.isNotFolder(fd) && (gone == null || fd.getFileResourceId() != gone.getFileResourceId()); gone = fd)
          WebdavDeleteHandler.delete(path, req, resp);
      }
      else if (method.equals("MKCOL"))
      {
        String parent = PathResolver.getParentPath(path); // below the domain root, a parent that must exist
        // After a failed create: 405 if the path exists, 409 if the parent is missing below a
        // domain folder, else 403. "/EDMS/a/b" without "/EDMS/a" gives 409, while "/EDMS/a"
        // without "/EDMS" gives 403, because getParentPath("/EDMS") is "/".
        resp.setStatus(manager.createFolder(path, req) ? HttpServletResponse.SC_CREATED
            : manager.findFileData(path, req) != null ? HttpServletResponse.SC_METHOD_NOT_ALLOWED
            : manager.findFileData(parent, req) == null && PathResolver.getParentPath(parent).length() > 1 ? HttpServletResponse.SC_CONFLICT
            : HttpServletResponse.SC_FORBIDDEN);
      }
      else if (method.equals("COPY") || method.equals("MOVE"))
      {
        String dest = getDestination(req);
        // A missing Destination, or one without this servlet's path, makes dest null and the
        // request 403 without calling the manager.
        boolean done = dest != null && (method.equals("COPY") ? manager.copyResource(path, dest, req)
            : manager.moveResource(path, dest, req));
        // Only a successful MOVE repeats, by the same resource-id rule as DELETE; COPY acts once,
        // and the status reflects only the first call.
        for (FileData moved = null, fd; done && method.equals("MOVE") && (fd = manager.findFileData(path, req)) != null // older versions follow
            && manager.isNotFolder(fd) && (moved == null || fd.getFileResourceId() != moved.getFileResourceId()); moved = fd)
          manager.moveResource(path, dest, req);
        resp.setStatus(done ? HttpServletResponse.SC_CREATED : HttpServletResponse.SC_FORBIDDEN);
      }
      else if (method.equals("LOCK"))
      {
        manager.unlockResource(req, path); // its body sets the lock flag (lockResource's clears it)
        String token = "opaquelocktoken:" + path.hashCode() + "-" + System.currentTimeMillis();
        resp.setHeader("Lock-Token", "<" + token + ">");
        resp.setContentType("text/xml; charset=UTF-8");
        resp.getWriter().print("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:prop xmlns:D=\"DAV:\"><D:lockdiscovery><D:activelock>"
            + "<D:locktype><D:write/></D:locktype><D:lockscope><D:exclusive/></D:lockscope><D:depth>0</D:depth>"
            + "<D:locktoken><D:href>" + token + "</D:href></D:locktoken></D:activelock></D:lockdiscovery></D:prop>");
      }
      else if (method.equals("UNLOCK"))
      {
        manager.lockResource(req, path);
        resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
      }
      else
        resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
    }
    catch (IOException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new ServletException(e);
    }
  }

  /** 207 Multi-Status naming the resource and, for a folder, its children. */
  private void propfind(String path, HttpServletRequest req, HttpServletResponse resp) throws Exception
  {
    WebdavFileManager manager = WebdavFileManager.getInstance();
    FileData fd = manager.findFileData(path, req);
    String base = req.getContextPath() + req.getServletPath();
    // True for a one-segment path such as "/EDMS": its last part is taken as the domain, resolve
    // gives "", and the path answers as a folder even without FileData; "/EDMS/a" resolves to
    // itself and stays false.
    boolean domainRoot = PathResolver.resolve(path, PathResolver.getFileName(path)).length() == 0;
    if (fd == null && !domainRoot)
    {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    resp.setStatus(207);
    resp.setContentType("text/xml; charset=UTF-8");
    PrintWriter out = resp.getWriter();
    out.print("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
    boolean folder = fd == null || !manager.isNotFolder(fd);
    propEntry(out, base + path, folder);
    // Any Depth other than "0", including none, lists one level of children; deeper levels are
    // never walked.
    if (folder && !"0".equals(req.getHeader("Depth")))
    {
      // Child names start with the servlet path: the href adds only the context path, and the
      // lookup strips the servlet path to get a request path again.
      List children = manager.getChildNameList(path, req);
      for (int i = 0; children != null && i < children.size(); i++)
        propEntry(out, req.getContextPath() + children.get(i),
            !manager.isNotFolder(manager.findFileData(((String) children.get(i)).substring(req.getServletPath().length()), req)));
    }
    out.print("</D:multistatus>");
  }

  private void propEntry(PrintWriter out, String href, boolean folder)
  {
    UrlEncoder encoder = new UrlEncoder();
    encoder.addSafe('/');
    encoder.addSafe('.');
    encoder.addSafe('-');
    encoder.addSafe('_');
    out.print("<D:response><D:href>" + encoder.encode(href) + "</D:href><D:propstat><D:prop>"
        + (folder ? "<D:resourcetype><D:collection/></D:resourcetype>" : "<D:resourcetype/>")
        + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
  }

  /** The Destination header as a request path below this servlet. */
  private String getDestination(HttpServletRequest req)
  {
    String dest = req.getHeader("Destination");
    if (dest == null)
      return null;
    String base = req.getContextPath() + req.getServletPath();
    int at = dest.indexOf(base);
    return at < 0 ? null : UrlDecoder.decode(dest.substring(at + base.length()).replace("+", "%2B"), "UTF-8"); // a path's + is no space
  }
}
