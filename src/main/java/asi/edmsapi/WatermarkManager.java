/*
 * Keeps the list of watermark images found in one folder under the configured physical image path
 * and renders it as HTML. It also uploads, renames and deletes those images, along with a sample
 * PDF stamped with each one. State is static and shared: getInstance builds the folder path,
 * filter and list once, and each change on disk is followed by a reload that rebuilds the list
 * from the folder.
 */
package asi.edmsapi;

import asi.edms.data.WatermarkEntry;
import asi.pdftool.PDFEngine;
import asi.utility.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * Manages the watermark images and their sample PDFs.
 */
public class WatermarkManager
{
  private static WatermarkManager tool = null;
  private Logger logger = null;
  private static String LOCK = "BLOCK";
  /**
   * Entries pair a file name with its base name; the list is rebuilt in place, so references
   * returned by getWatermarks see reloads.
   */
  private static ArrayList watermarkList = null;
  private static String watermarkDir = null;
  private static FilenameFilter imageFilter = null;

  private WatermarkManager()
  {
    logger = null;
    try
    {
      logger = Logger.getInstance(); 
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static WatermarkManager getInstance() throws Exception
  {
    synchronized (LOCK)
    {
      if (tool == null)
      {
        tool = new WatermarkManager();
	tool.init();
      }
    }
    return tool;
  }

  private void init() throws Exception 
  {
    // Accepts names containing .jpg or .gif after the first character, in any case, unless they
    // contain thumbnail_; e.g. Logo.GIF passes, while thumbnail_logo.jpg and .jpg do not.
    imageFilter = new FilenameFilter() 
    {
      public boolean accept(File dir, String name)
      {
        String lower = name.toLowerCase();
        if (lower.indexOf(".jpg") > 0 || lower.indexOf(".gif") > 0 )
        {
          return (lower.indexOf("thumbnail_")<0);
        }
        return false;
      }
    };
    // the pictures folder the pages show them from (../images/watermark) and PdfEngine stamps them from
    StringBuffer buff = new StringBuffer();
    buff
      .append(asi.utility.AppConfig.getInstance().getProperty("Image.Path.Physical"))
      .append(File.separator)
      .append("watermark");
    watermarkDir = buff.toString();
    watermarkList = new ArrayList();
    loadWatermarks();
  }

  private void reload() throws Exception 
  {
    watermarkList.clear();
    loadWatermarks();
  }

  private void loadWatermarks() throws Exception
  {
    File file = new File(watermarkDir);
    String[] fileList = null;
    // A missing folder leaves the list empty instead of failing.
    if (file.isDirectory())
    {
      fileList = file.list(imageFilter);
      for (int i=0; i<fileList.length; i++)
      {
        WatermarkEntry pair = new WatermarkEntry();
        pair.setFirst(fileList[i]);
        pair.setSecond(getBaseName(fileList[i]));
        watermarkList.add(pair);
      }
    }
  }

  /**
   * Four cells per row: a row opens before indexes 0, 4, 8 and closes after 3, 7, 11; names and
   * paths are escaped before output.
   */
  public String getWatermarkTable()
  {
    String html = "";
    for (int i=0; i<watermarkList.size(); i++)
    {
      WatermarkEntry pair = (WatermarkEntry)watermarkList.get(i);
      if (i % 4 == 0)
      {
        html += "<tr>";
      }
      html += "<td valign=\"top\"><input type=\"radio\" name=\"filename\" value=\"" + escapeHtml(pair.getFirst()) + "\">";
      html += escapeHtml(pair.getSecond()) + "<br>";
      html += "<img src=\"../images/watermark/"+escapeHtml(pair.getFirst())+"\" width=\"60\"></td>";
      if (i % 4 == 3)
      {
        html += "</tr>";
      }
    }
    return html;
  }

  public String getPdfName(String fileName)
  {
    return getBaseName(fileName) + ".pdf";
  }

  /**
   * Cuts at the first dot, so logo.v2.jpg gives logo; no dot, a leading dot or null give an empty
   * string, so getPdfName(".jpg") is .pdf.
   */
  public String getBaseName(String fileName)
  {
    if (fileName != null)
    {
      int index = fileName.indexOf(".");
      if (index>0)
      {
        return fileName.substring(0, index);
      }
    }
    return "";
  }


  /**
   * Only the image is removed, after getWatermarkPath's folder check; the delete result is not
   * checked and the matching PDF stays.
   */
  public String deleteWatermark(String fileName) throws Exception
  {
    String filePath = getWatermarkPath(fileName);
    File file = new File(filePath);
    file.delete();
    reload();
    return "";
  }

  // upload a watermark image
  public String uploadWatermark(FileItem fileItem, String filename)
  {
    String results = "";
    try
    {
      // An item whose original name is empty or one character long is ignored, and the result
      // stays empty.
      if ( fileItem.getName().length() > 1)
      {
        String lower = (filename == null) ? "" : filename.toLowerCase();
        // Unlike the folder filter, the target name must end with .jpg or .gif; other names throw
        // and come back as the message.
        if (!lower.endsWith(".jpg") && !lower.endsWith(".gif"))
        {
          throw new Exception("Invalid watermark file name: " + filename);
        }
        String filePath = getWatermarkPath(filename);
        File file = new File(filePath);
        fileItem.write(file);
        file = null;
        // The list is reloaded before the sample PDF is made, so a PDF failure is returned as the
        // message even though the image is already saved.
        reload();
        generateSamplePdf(filename);
      }
    }
    catch (Exception ex)
    {
      results = ex.getMessage();
      ex.printStackTrace();
    }
    return results;
  }

  /**
   * Stamps the image onto sample.pdf from the same folder and writes the base name plus .pdf
   * beside it, e.g. logo.jpg gives logo.pdf.
   */
  public void generateSamplePdf(String filename) throws Exception
  {
    String imagePath = getWatermarkPath(filename);
    String samplePath = getWatermarkPath("sample.pdf");
    String outPath = getWatermarkPath(getPdfName(filename));
    PDFEngine.addWatermark(samplePath, outPath, imagePath);
  }

  public String renameWatermark(String oldName, String newName) throws Exception
  {
    String results = "";
    // Null or empty names return error without touching the disk.
    if ( (oldName==null || oldName.equals("")) || (newName==null || newName.equals("")) )
    {
      results = "error";
    }
    else
    {
      String oldPath = getWatermarkPath(oldName);
      String newPath = getWatermarkPath(newName);
      File file = new File(oldPath);
      File newFile = new File(newPath);
      try
      {
        if (! file.renameTo(newFile) )
        {
          results = "error"; 
        }
        else
        {
          // The companion PDF is renamed only after the image rename succeeds; its own result is
          // ignored.
          new File(getPdfPath(oldName)).renameTo(new File(getPdfPath(newName)));
        }
        reload();
      }
      catch (Exception ex)
      {
        results = ex.getMessage();
        ex.printStackTrace();
      }
    }
    reload();
    return results;
  }

  public List getWatermarks()
  {
    return watermarkList;
  }

  public String getWatermarkOptions()
  {
    String html = "";
    for (int i=0; i<watermarkList.size(); i++)
    {
      WatermarkEntry pair = (WatermarkEntry)watermarkList.get(i);
      html += "<option value=\""+escapeHtml(pair.getFirst())+"\">";
      html += escapeHtml(pair.getSecond());
      html += "</option>";
    }
    return html;
  }

  /**
   * Replaces the five characters special in HTML text and quoted attributes with entities; null
   * gives an empty string.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
    {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public String getWatermarkPath(String file) throws Exception
  {
    if ( file==null || file.equals("") ) 
    {
      return "";
    }
    else
    {
      // Builds the folder on demand when init has not run yet; init also reloads the list.
      if (watermarkDir==null || watermarkDir.equals(""))
      {
        init();
      }
      StringBuffer filePath = new StringBuffer();
      filePath.append(watermarkDir).append(File.separator).append(file); 
      // Both paths are made canonical, so names with .. or separators that resolve outside the
      // folder throw, e.g. ../x.jpg.
      File baseDir = new File(watermarkDir).getCanonicalFile();
      File target = new File(filePath.toString()).getCanonicalFile();
      if (!target.getPath().startsWith(baseDir.getPath() + File.separator))
      {
        throw new Exception("Invalid watermark file name: " + file);
      }
      return filePath.toString();
    }
  }

  public String getPdfPath(String fileName) throws Exception
  {
    return getWatermarkPath(getPdfName(fileName));
  }

}
