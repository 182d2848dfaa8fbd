package asi.edms.common;

import asi.utility.AppConfig;
import asi.utility.FileUtil;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Small helpers on file names, dates, sizes and settings shared by the layers.
 */
public class DocUtils {
  public static String getExtension(String name) { return FileUtil.getExtension(name); }

  /** The file name without its folder. */
  public static String stripPath(String path) {
    if (path == null) {return null;}
    int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return path.substring(sep + 1);
  }

  /** The name a stored file has: the resource id, then the original extension. */
  public static String buildFileName(int resId, String name) {
    String ext = getExtension(name);
    return ext.length() == 0 ? String.valueOf(resId) : resId + "." + ext;
  }

  public static String formatDate(Date date, String pattern) {
    return date == null ? "" : new SimpleDateFormat(pattern).format(date);
  }

  public static String formatTimestamp(Date date) { return formatDate(date, "yyyy-MM-dd HH:mm:ss"); }

  public static String formatSize(long size) {
    if (size < 1024) {return size + " B";}
    if (size < 1024 * 1024) {return new DecimalFormat("0.#").format(size / 1024.0) + " KB";}
    return new DecimalFormat("0.#").format(size / (1024.0 * 1024)) + " MB";
  }

  public static boolean parseFlag(String s) {
    return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1") || s.equalsIgnoreCase("on"));
  }

  public static int parseIntOrZero(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  public static String getAppDir() {
    javax.servlet.ServletContext c = asi.utility.ServletInitializer.getInstance().getServletContext();
    return c == null ? "" : c.getContextPath();
  }

  public static String getDocsBaseUrl() { return setting("DOCS.BASE.URL", ""); }
  public static String getEnterpriseName() { return setting("Enterprise.Name", ""); }
  public static String getEnterpriseCopyright() { return setting("Enterprise.Copyright", ""); }
  public static String getHelpContact() { return setting("Help.Contact", ""); }
  public static String getHelpTitle() { return setting("Help.Title", ""); }

  /** The FR_Type of a resource ("F" file, "D" folder, ...), or null when there is no such row. */
  public static String getResourceType(int resourceId) throws Exception {
    asi.utility.DbConnectionManager pool = asi.utility.DbConnectionManager.getInstance(AppConfig.getInstance());
    java.sql.Connection conn = pool.getConnection();
    try {
      java.sql.PreparedStatement ps = conn.prepareStatement("SELECT FR_Type FROM Doc_Resources WHERE Doc_Resource_ID = ?");
      ps.setInt(1, resourceId);
      java.sql.ResultSet rs = ps.executeQuery();
      String type = rs.next() ? rs.getString(1) : null;
      ps.close();
      return type;
    } finally {
      pool.releaseConnection(conn);
    }
  }

  /** The storage root of documents: the system setting ActiveDrive. */
  public static String getActiveDrive() { return asi.edms.data.StatusCache.getValue("ActiveDrive"); }

  /** Whether the file's type is one that Doc.TOPDF.List names. */
  public static boolean isToPdfEnabled(String fileName) { return listed("Doc.TOPDF.List", fileName); }
  public static boolean isPdfConvertible(String fileName) { return isToPdfEnabled(fileName); }
  public static boolean isOcrSupported(String fileName) { return listed("Doc.OCR.List", fileName); }

  private static boolean listed(String key, String fileName) {
    String ext = getExtension(fileName);
    String list = AppConfig.getInstance().getProperty(key);
    if (list == null || ext.length() == 0) {return false;}
    StringTokenizer st = new StringTokenizer(list, ",; ");
    while (st.hasMoreTokens()) {
      if (st.nextToken().replace(".", "").equalsIgnoreCase(ext)) {return true;}
    }
    return false;
  }

  private static String setting(String key, String def) {
    return AppConfig.getInstance().getPropertyOrDefault(key, def);
  }
}
