/*
 * Maps file extensions and interface state keys (lockers, star ratings, mail states, folders,
 * shortcuts) to icon image file names through Java's ListResourceBundle. Callers look up an
 * extension or key with getString or getObject. A key not in the table throws
 * MissingResourceException, while the empty key maps to the default icon.
 */
package asi.edms.data;

import java.util.ListResourceBundle;

public class FileIcons extends java.util.ListResourceBundle{
  
  /**
   * Several keys share one image, such as rm and ram, tif and tiff, the web page types, the
   * drawing types, and eml, msg and mail. The key "locker" appears twice with the same value, so
   * lookups are unaffected.
   */
  private Object[][] iconEntries =
  {
    {"", "icon_default.gif"},
    {"bmp", "icon_bmp.gif"},
    {"doc", "icon_doc.gif"},
    {"gif", "icon_gif.gif"},
    {"gs", "icon_gs.gif"},
    {"iff", "icon_iff.gif"},
    {"jpg", "icon_jpg.gif"},
    {"mdb", "icon_mdb.gif"},
    {"mpg", "icon_mpg.gif"},
    {"pcx", "icon_pcx.gif"},
    {"pdf", "icon_pdf.gif"},
    {"png", "icon_png.gif"},
    {"ppt", "icon_ppt.gif"},
    {"rar", "icon_rar.gif"},
    {"ras", "icon_ras.gif"},
    {"rm", "icon_rm.gif"},
    {"ram", "icon_rm.gif"},
    {"rsb", "icon_rsb.gif"},
    {"sgi", "icon_sgi.gif"},
    {"tga", "icon_tga.gif"},
    {"tif", "icon_tif.gif"},
    {"tiff", "icon_tif.gif"},
    {"txt", "icon_txt.gif"},
    {"xls", "icon_xls.gif"},
    {"zip", "icon_zip.gif"},
    {"html", "icon_html.gif"},
    {"htm", "icon_html.gif"},
    {"asp", "icon_html.gif"},
    {"jsp", "icon_html.gif"},
    {"php", "icon_html.gif"},
    {"dwg", "icon_autocad.gif"},
    {"dxf", "icon_autocad.gif"},
    {"eml", "icon_email.gif"},
    {"msg", "icon_email.gif"},        
    {"dwf", "icon_autocad.gif"},
    {"swf", "icon_swf.gif"},        
    {"locker", "locker.gif"},
    {"frozenlocker", "frozenlocker.gif"},
    {"stars-1-0","stars-1-0.gif"},
    {"stars-1-5","stars-1-5.gif"},
    {"stars-2-0","stars-2-0.gif"},
    {"stars-2-5","stars-2-5.gif"},
    {"stars-3-0","stars-3-0.gif"},
    {"stars-3-5","stars-3-5.gif"},
    {"stars-4-0","stars-4-0.gif"},
    {"stars-4-5","stars-4-5.gif"},
    {"stars-5-0","stars-5-0.gif"},
    {"locker", "locker.gif"},
    {"unlocker", "unlocker.gif"},
    {"link", "icon_link.gif"},
    {"email_new", "icon_mail_new.gif"},
    {"email_read", "icon_mail_read.gif"},
    {"email", "icon_mail.gif"},    
    {"mail", "icon_email.gif"},
    {"closed_folder", "closed_folder.gif"},
    {"share_closed_folder", "share_closed_folder.gif"},
    {"ic_local", "ic_local.gif"},
    {"file_shortcut","file_shortcut.gif"},
    {"folder_shortcut","folder_shortcut.gif"}
  };
  
  
  /**
   * Returns the same array each time, not a copy; ListResourceBundle reads it when the bundle is
   * first searched.
   */
  public Object[][] getContents() {
    return iconEntries;
  }
}
