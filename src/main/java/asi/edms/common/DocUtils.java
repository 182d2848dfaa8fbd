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
    // Both '/' and '\\' count as separators. With neither present, lastIndexOf gives -1 and the
    // whole string is returned. For example, "C:\\docs\\a.txt" gives "a.txt".
    int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return path.substring(sep + 1);
  }

  /** The name a stored file has: the resource id, then the original extension. */
  public static String buildFileName(int resId, String name) {
    String ext = getExtension(name);
    // For resource 42, a name with extension "pdf" gives "42.pdf", and a name without an extension
    // gives "42".
    return ext.length() == 0 ? String.valueOf(resId) : resId + "." + ext;
  }

  public static String formatDate(Date date, String pattern) {
    // A null date gives an empty string. A new SimpleDateFormat is made on each call, so no
    // formatter instance is shared between threads.
    return date == null ? "" : new SimpleDateFormat(pattern).format(date);
  }

  public static String formatTimestamp(Date date) { return formatDate(date, "yyyy-MM-dd HH:mm:ss"); }

  public static String formatSize(long size) {
    // Thresholds are binary, with one decimal at most. 1023 gives "1023 B", 1536 gives "1.5 KB"
    // and 1048576 gives "1 MB".
    if (size < 1024) {return size + " B";}
    if (size < 1024 * 1024) {return new DecimalFormat("0.#").format(size / 1024.0) + " KB";}
    return new DecimalFormat("0.#").format(size / (1024.0 * 1024)) + " MB";
  }

  public static boolean parseFlag(String s) {
    // Accepts "true", "Y" and "on" in any case, and the exact string "1". Null and everything else
    // are false.
    return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1") || s.equalsIgnoreCase("on"));
  }

  public static int parseIntOrZero(String s) {
    try {
      // A null string throws NullPointerException and a non-number throws NumberFormatException.
      // Both are RuntimeExceptions, so both give 0, the same as a literal "0".
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  public static String getAppDir() {
    javax.servlet.ServletContext c = asi.utility.ServletInitializer.getInstance().getServletContext();
    // Empty when there is no servlet context.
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
      // Only the first row is read. Null when the id has no row.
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
    // A missing setting or a name with no extension is never listed.
    if (list == null || ext.length() == 0) {return false;}
    StringTokenizer st = new StringTokenizer(list, ",; ");
    while (st.hasMoreTokens()) {
      // Tokens are split on comma, semicolon or space. Dots are removed and case is ignored, so a
      // list ".PDF, doc" matches "a.pdf".
      if (st.nextToken().replace(".", "").equalsIgnoreCase(ext)) {return true;}
    }
    return false;
  }

  private static String setting(String key, String def) {
    return AppConfig.getInstance().getPropertyOrDefault(key, def);
  }

  /**
   * The ACL entries of a resource (inherited: the ones it takes from its parent) as
   * "resourceId,resourceType,level;..." in the name, and in the type the id of the resource that
   * holds them.
   */
  public static asi.edms.data.TypedName buildOptionList(asi.edms.data.UserSession session, int resId, String userId, boolean inherited) throws Exception {
    // A userId of "T" selects the template shares in WF_ACL instead of the resource ACL.
    java.util.List acls = "T".equals(userId) ? getTemplateShares(resId) : asi.edms.data.DocAcl.getAcls(session, resId, userId, inherited);
    asi.edms.data.TypedName result = new asi.edms.data.TypedName();
    // The type starts as resId, and each entry overwrites it with its index, so the last entry's
    // index is returned.
    result.setType(resId);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < acls.size(); i++) {
      asi.edms.data.DocumentRecord acl = (asi.edms.data.DocumentRecord)acls.get(i);
      // Each entry ends with ';', including the last, for example "u1,U,3;r2,R,1;".
      sb.append(acl.getName()).append(',').append(acl.getPath()).append(',').append(acl.getSize()).append(';');
      result.setType(acl.getIndex());
    }
    result.setName(sb.toString());
    return result;
  }

  /**
   * Saves the ACL of a resource from values "resourceId,resourceType,level"; with inherit set the
   * resource drops its own entries and takes its parent's again (an ACL pointer row marks that).
   */
  public static void saveVersions(asi.edms.data.UserSession session, int resId, String inherit, String[] values, String aclType) throws Exception {
    if ("T".equals(aclType)) {
      saveTemplateShares(resId, values);
      return;
    }
    asi.edms.data.DocAcl acl = new asi.edms.data.DocAcl();
    // With inherit set, values are never read.
    if (parseFlag(inherit)) {
      acl.deleteAcls(session, resId, aclType);
      asi.edms.data.DocAcl.resetAclPointer(session, resId);
      return;
    }
    java.util.List list = new java.util.ArrayList();
    for (int i = 0; values != null && i < values.length; i++) {
      String[] v = values[i].split(",");
      // Values with fewer than three fields are skipped, and any extra fields are ignored. A
      // non-numeric level becomes 0.
      if (v.length < 3) {continue;}
      asi.edms.data.DocumentRecord r = new asi.edms.data.DocumentRecord(resId, v[0], null, v[1], parseIntOrZero(v[2]));
      r.setValue(aclType);
      list.add(r);
    }
    if (list.isEmpty()) {
      acl.deleteAcls(session, resId, aclType);
    } else {
      acl.replaceAcls(session, list, aclType); // clears the resource's entries of that type first
    }
    // The pointer row is removed so the resource keeps its own entries instead of its parent's.
    asi.edms.data.DocAcl.deleteAclPointer(session, resId);
  }

  /** The bits of the levels "id,type,level" carry (read 1, write 2, admin 8, control 16) in WF_ACL's order "r:w:a:c". */
  private static final int[] WF_LEVEL_BITS = {1, 2, 8, 16};

  /**
   * A workflow template is shared through WF_ACL entries of type "T", where the template access checks
   * (StepOperatorWriter.isAuthorized) read them; each value is "resourceId,resourceType,level".
   */
  private static void saveTemplateShares(int templateId, String[] values) throws Exception {
    asi.utility.DbConnectionManager cm = asi.utility.DbConnectionManager.getDefaultInstance();
    java.sql.Connection con = cm.getConnection();
    try {
      // All shares of the template are deleted first, so values is the whole new list. A null or
      // empty values leaves the template with no shares.
      java.sql.PreparedStatement del = con.prepareStatement("DELETE FROM WF_ACL WHERE ACL_Type='T' AND Doc_Resource_ID=?");
      del.setInt(1, templateId);
      del.execute();
      del.close();
      java.sql.PreparedStatement ins = con.prepareStatement(
          "INSERT INTO WF_ACL(Doc_Resource_ID, Resource_ID, Resource_Type, Security_Level, ACL_Type) VALUES(?,?,?,?,'T')");
      for (int i = 0; values != null && i < values.length; i++) {
        String[] v = values[i].split(",");
        if (v.length < 3) {continue;}
        int level = parseIntOrZero(v[2]);
        StringBuffer flags = new StringBuffer();
        for (int b = 0; b < WF_LEVEL_BITS.length; b++) {
          // Flags are written in WF_LEVEL_BITS order and joined by ':'.
          flags.append(b == 0 ? "" : ":").append((level & WF_LEVEL_BITS[b]) != 0 ? '1' : '0');
        }
        ins.setInt(1, templateId);
        ins.setString(2, v[0]);
        ins.setString(3, v[1]);
        ins.setString(4, flags.toString());
        ins.execute();
      }
      ins.close();
    } finally {
      cm.releaseConnection(con);
    }
  }

  /** The template's shares as the entries buildOptionList lists: name resource id, path type, size level. */
  private static java.util.List getTemplateShares(int templateId) throws Exception {
    java.util.List list = new java.util.ArrayList();
    asi.utility.DbConnectionManager cm = asi.utility.DbConnectionManager.getDefaultInstance();
    java.sql.Connection con = cm.getConnection();
    try {
      java.sql.PreparedStatement st = con.prepareStatement(
          "SELECT Resource_ID, Resource_Type, Security_Level FROM WF_ACL WHERE ACL_Type='T' AND Doc_Resource_ID=?");
      st.setInt(1, templateId);
      java.sql.ResultSet rs = st.executeQuery();
      while (rs.next()) {
        // A flag that is missing at the end reads as 0, so "1:0" gives level 1.
        String[] flags = rs.getString(3).split(":");
        int level = 0;
        for (int b = 0; b < WF_LEVEL_BITS.length && b < flags.length; b++) {
          level |= "1".equals(flags[b]) ? WF_LEVEL_BITS[b] : 0;
        }
        list.add(new asi.edms.data.DocumentRecord(templateId, rs.getString(1), null, rs.getString(2), level));
      }
      st.close();
    } finally {
      cm.releaseConnection(con);
    }
    return list;
  }

  /** Records a file's new version in the document's audit trail. */
  public static void addVersionById(int resId, String userId, String note, int fileSize, boolean executable) throws Exception {
    // The detail text is the user id, the size, then " executable" when set, for example "u1 2048
    // executable".
    asi.edms.data.DocAudit.audit(null, resId, 0, note, userId + " " + fileSize + (executable ? " executable" : ""));
  }
}
