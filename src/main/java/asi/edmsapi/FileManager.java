/*
 * Collects static file-system helpers for stored documents. They read and preview files page by
 * page, convert files to text through the dtSearch FileConverter into temp files, and save
 * uploaded streams into a per-day directory on the active drive. Others make thumbnails, resize
 * images, copy and delete files, and build export names of the form docId[docType]. Two public
 * static fields hold directory paths: tempDirectory is cached after its first successful lookup,
 * while dateDirectory is rebuilt on every getDateDirectory call. Conversion, measured copy,
 * thumbnail creation and resizing are synchronized on the class, so each runs one call at a time.
 */
package asi.edmsapi;

import asi.edms.common.DocUtils;
import asi.edms.data.DataDocType;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocInquiryDao;
import asi.edms.data.DocSubmission;
import asi.edms.data.DocUtil;
import asi.edms.data.StatusCache;
import asi.edms.data.StorageLocationDao;
import asi.edms.data.SystemDomainDao;
import asi.utility.AppConfig;
import asi.utility.ImageScaler;
import asi.utility.Logger;
import asi.utility.ThumbnailGenerator;

import com.dtsearch.engine.FileConverter;
import com.dtsearch.engine.Options;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.sql.Date;

public class FileManager
{
    /**
     * Holds the last path built by getDateDirectory and is overwritten on each call.
     */
    public static String dateDirectory = null;
    /**
     * Once getTempDirectory sets this, it returns the stored value and does not look at the drive
     * again.
     */
    public static String tempDirectory = null;

    /**
     * Reads one page of pageSize bytes with pageNo counting from 1, so page 3 of size 1024 starts
     * at byte 2048. A missing or unreadable file gives an empty string, and an I/O error gives a
     * fixed error text instead of an exception.
     */
    public static String readPage(File f, long pageNo, int pageSize, String enc)
            throws Exception
    {
        String dataStr = "";
        if ((f.exists()) && (f.canRead()))
            try
            {
                if ((enc == null) || (enc.equals("")))
                {
                    // When Default.Encoding is also unset or empty, the platform default charset
                    // decodes the bytes.
                    enc = asi.utility.AppConfig.getInstance().getProperty("Default.Encoding");
                }
                RandomAccessFile raf = new RandomAccessFile(f, "r");
                byte[] buffer = new byte[pageSize];
                // Seeking past the end is allowed; read then returns -1, which the max below turns
                // into an empty string.
                raf.seek((pageNo - 1L) * pageSize);
                // Only the bytes read are decoded, so a short final page has no trailing zero bytes.
                int count = Math.max(raf.read(buffer, 0, pageSize), 0);

                if ((enc != null) && (!enc.equals("")))
                {
                    dataStr = new String(buffer, 0, count, enc);
                }
                else
                {
                    dataStr = new String(buffer, 0, count);
                }
                raf.close();
            }
            catch (IOException e)
            {
                dataStr = "Error when previewing file.";
            }
        return dataStr;
    }

    public static String previewPage(File f, long pageNo, int pageSize,
            String enc) throws Exception
    {
        // Markup files have < and > escaped so the preview shows their source as text.
        String dataStr = readPage(f, pageNo, pageSize, enc);
        if (isMarkupFile(f.getName()))
            dataStr = escapeAngleBrackets(dataStr);

        return dataStr;
    }

    /**
     * Ceiling division of the file length by pageSize: 2500 bytes at 1024 per page is 2 full pages
     * plus a remainder, so 3. A missing file gives 0, and a pageSize of 0 throws
     * ArithmeticException.
     */
    public static long countPages(File file, int pageSize) throws Exception
    {
        long total = 0L;
        if (!file.exists())
            return total;

        long fileLength = file.length();
        total = fileLength / pageSize;
        if (fileLength % pageSize > 0L)
            total += 1L;

        return total;
    }

    /**
     * Writes the converted text to a new temp file named prv_*.txt in the temp directory and
     * returns its path, or null when the source is missing or unreadable.
     */
    public static synchronized String convertFile(String srcPath, byte fileType)
            throws Exception, IOException
    {
        String resultName = null;
        File file = new File(srcPath);
        if ((file.exists()) && (file.canRead()))
        {
            FileConverter converter = new FileConverter();
            converter.setInputFile(srcPath);
            // fileType 3 and 4 each pick their own output format code; every other value gets the
            // default code.
            switch (fileType)
            {
            case 3:
                converter.setOutputFormat(226);
                break;
            case 4:
                converter.setOutputFormat(212);
                break;
            default:
                converter.setOutputFormat(202);
            }

            File resultFile = File.createTempFile("prv_", ".txt", new File(
                    getTempDirectory()));
            resultName = resultFile.getPath();
            converter.setOutputFile(resultName);

            // The field flags are set and saved before execute runs the conversion.
            Options options = new Options();
            options.setFieldFlags(3);
            options.save();

            converter.execute();
            converter = null;
        }
        else
        {
            return null;
        }
        return resultName;
    }

    /**
     * Case-insensitive; a trailing .enc is stripped first so the inner extension decides, e.g.
     * "page.html.enc" is checked as "page.html" and counts as markup.
     */
    public static boolean isMarkupFile(String fname)
    {
        String ext = DocUtils.getExtension(fname);
        if (ext != null)
        {
            ext = ext.toLowerCase();
            if ("enc".equals(ext))
            {
                fname = fname.substring(0, fname.length() - 4);
                ext = DocUtils.getExtension(fname).toLowerCase();
            }
        }

        if ((ext != null)
                && (ext.equals("html") || ext.equals("htm") || ext
                        .equals("asp") || ext.equals("aspx")
                        || ext.equals("jsp") || ext.equals("php") || ext
                        .equals("xml")))
        {
            return true;
        }
        return false;
    }

    /**
     * Replaces every < and > with its HTML entity; null becomes the empty string.
     */
    public static String escapeAngleBrackets(String data)
    {
        if (data != null)
        {
            data = data.replaceAll("<", "&lt;");
            data = data.replaceAll(">", "&gt;");
        }
        else
        {
            data = "";
        }
        return data;
    }

    /**
     * Builds activeDrive/yyyy-mm-dd from today's date and creates the folders when absent. Throws
     * when creation fails or the path is a plain file.
     */
    public static String getDateDirectory() throws Exception
    {
        dateDirectory = DocUtils.getActiveDrive() + File.separator
                + getDateString();

        File f = new File(dateDirectory);
        if (!f.exists())
        {
            boolean bool = f.mkdirs();
            if (!bool)
                throw new Exception("create directory " + f + " error.");
        }
        else if (!f.isDirectory())
        {
            throw new Exception(dateDirectory + " is not a directory.");
        }
        return dateDirectory;
    }

    private static String getDateString() throws Exception
    {
        return new Date(System.currentTimeMillis()).toString();
    }

    /**
     * Only the drive root is checked for existence; the temp subfolder itself is not created here.
     */
    public static String getTempDirectory() throws Exception
    {
        if (tempDirectory != null)
            return tempDirectory;

        String fileRoot = DocUtils.getActiveDrive();
        if (fileRoot == null)
            throw new Exception(
                    "Fail to get an available active disk.\n Either there is no disk"
                            + " available or there is no free space left. Please contact system admin.");

        File fRoot = new File(fileRoot);
        if (!fRoot.exists())
        {
            throw new Exception("Active Drive " + fileRoot
                    + " does not exist in the system");
        }
        tempDirectory = fileRoot + File.separator + "temp";
        return tempDirectory;
    }

    /**
     * Saves the stream under fname in today's date directory; a null fname does nothing. The
     * caller's stream is closed at the end, because closing the buffered wrapper closes it too.
     */
    public static void saveStream(String fname, InputStream fis)
            throws Exception
    {
        if (fname == null)
            return;
        String fileRoot = getDateDirectory();
        if (fileRoot == null)
            return;

        String fullPath = fileRoot + File.separator + fname;
        // Both paths are made canonical so that .. parts and links are resolved before the check:
        // "../x" lands outside the date directory and is rejected, as is a name that resolves to
        // the directory itself.
        File baseDir = new File(fileRoot).getCanonicalFile();
        File file = new File(fullPath).getCanonicalFile();
        if (!file.toPath().startsWith(baseDir.toPath())
                || file.equals(baseDir))
            throw new Exception("Invalid file name: " + fname);
        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);

        BufferedInputStream bis = new BufferedInputStream(fis);
        int i;
        // Copies one byte at a time; the buffered streams batch these into larger reads and
        // writes.
        while ((i = bis.read()) != -1)
        {
            bos.write(i);
        }
        bos.flush();
        bos.close();
        bis.close();
    }

    /**
     * Starts from the identifier type stored for the type and docId. If the FileIDMode property
     * lists that value, it is kept; otherwise the domain's configured mode replaces it. For
     * example, with FileIDMode "A,B" and a stored value "C", the domain's mode is returned. A null
     * stored value, or no property at all, is returned unchanged.
     */
    private static String getFileIdentifier(int type, String docId)
            throws Exception
    {
        String fid = DataDocType.getFIDType(type, docId);
        if (fid != null)
        {
            String fidModes = AppConfig.getInstance().getProperty("FileIDMode");
            if (fidModes != null)
            {
                String[] modes = fidModes.split(",");
                if (modes != null)
                {
                    String configId = SystemDomainDao.getFileIdMode(docId);
                    boolean match = false;
                    for (int i = 0; i < modes.length; i++)
                    {
                        if ((modes[i] != null) && (modes[i].equals(fid)))
                        {
                            match = true;
                            break;
                        }
                    }
                    if (match == false)
                        fid = configId;
                }
            }
        }
        return fid;
    }

    public static String extractText(int typeId, String name, int version,
            String sessionId) throws Exception
    {
        String result = null;
        // With no identifier type, no request is made and null is returned.
        String fidType = getFileIdentifier(typeId, name);
        if (fidType != null)
        {
            // The request carries the type, name, version and session, and FidManager's answer
            // becomes the result.
            FidRequest aReq = new FidRequest(fidType, name, version, sessionId);
            result = FidManager.getFileId(aReq);
        }

        return result;
    }

    /**
     * Copies in 1024-byte chunks, creating or overwriting des; does nothing when src does not
     * exist.
     */
    public static void copyFile(File src, File des) throws IOException
    {
        if (src.exists())
        {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(des);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    // Returns the size the destination file had before the copy, or -1 on failure.
    public static synchronized long copyAndMeasure(String des, String src)
    {
        long fSize = -1L;
        try
        {
            File desFile = new File(des);
            // Creates an empty destination when absent, so a new destination measures 0. An
            // exception before the length is read leaves -1, and a later one still returns the
            // measured size.
            desFile.createNewFile();
            fSize = desFile.length();
            File srcFile = new File(src);
            copyFile(srcFile, desFile);
            desFile = null;
            srcFile = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return fSize;
    }

    /**
     * False when the file is absent or the delete fails.
     */
    public static boolean deleteFile(String path) throws Exception
    {
        boolean done = false;
        File file = new File(path);
        if (file.exists())
            done = file.delete();
        file = null;
        return done;
    }

    /**
     * Case-insensitive; the extension is searched for as a substring of the comma-joined list, and
     * a null or blank extension is rejected.
     */
    public static boolean isImageType(String fileExt) throws Exception
    {
        if ((fileExt == null) || (fileExt.trim().length() <= 0))
            return false;
        String supportedExtns = "jpeg,gif,png,jpg,tiff,tif,pdf";
        if (supportedExtns.indexOf(fileExt.toLowerCase()) == -1)
            return false;

        return true;
    }

    /**
     * Writes a JPEG thumbnail named after the type number, so type 42 becomes 42.jpg in the
     * configured thumbnails folder. Returns true only when resizeImage reports no error.
     */
    public static synchronized boolean createThumbnail(int type, String fname)
            throws Exception
    {
        // These defaults stay when a size property is missing or not a number. Width is parsed
        // first, so a bad height after a good width keeps the configured width and the default
        // height.
        int width = 60;
        int height = 60;
        boolean done = false;
        try
        {
            try
            {
                width = Integer.parseInt(AppConfig.getInstance().getProperty(
                        "Image.width.Thumbnail"));
                height = Integer.parseInt(AppConfig.getInstance().getProperty(
                        "Image.heigth.Thumbnail"));
            }
            catch (NumberFormatException nfe)
            {
            }
            String source = EdmsFileManager.getStoredFilePath(type, fname);
            String destination = AppConfig.getInstance().getProperty("Image.Path.Physical")
                    + File.separatorChar
                    + AppConfig.getInstance().getProperty("Image.Path.Thumbnails");
            File destinationDir = new File(destination);
            File sourceDir = new File(source);

            // Nothing is written when either the thumbnails folder or the stored source file is
            // missing; the attempt is only logged.
            if ((!destinationDir.exists()) || (!sourceDir.exists()))
            {
                Logger.getInstance().log(
                        " Thumbnail creation error: The destination directory does not exist :"
                                + destination);
            }
            else
            {
                destination = destination + File.separator + type + ".jpg";

                String resizeErr = resizeImage(source, destination, width, height);
                done = (resizeErr == null);
            }

            sourceDir = null;
            destinationDir = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure here is rethrown wrapped, after its stack trace is printed.
            throw new Exception(e);
        }
        return done;
    }

    /**
     * Chooses the converter by source extension: TIFF goes to the TIFF-to-JPEG converter, PDF to
     * the PDF thumbnail generator, and anything else to ImageScaler. Returns null on success and a
     * user-facing message when an exception occurs.
     */
    public static synchronized String resizeImage(String sourceFileName,
            String destinationFileName, int width, int height) throws Exception
    {
        Logger.getInstance().log(
                "resize image from " + sourceFileName + " to "
                        + destinationFileName);
        String err = null;
        try
        {
            String fileExtension = DocUtils.getExtension(sourceFileName)
                    .toLowerCase();
            if ((fileExtension.equals("tiff")) || (fileExtension.equals("tif")))
            {
                ThumbnailGenerator.convertTiffToJpeg(sourceFileName,
                        destinationFileName, width, height);
            }
            else if (fileExtension.equals("pdf"))
            {
                String pdfError = ThumbnailGenerator.createPdfThumbnail(sourceFileName,
                        destinationFileName, width, height);
                // An error text from the PDF generator is only logged and does not become this
                // method's return value.
                if (pdfError != null)
                {
                    Logger.getInstance().log(pdfError);
                }
                else
                {
                    Logger.getInstance().log(
                            "success to create thumbnail: " + sourceFileName);
                }
            }
            else
            {
                ImageScaler.scaleImage(sourceFileName, destinationFileName,
                        width, height);
            }
        }
        catch (Exception e)
        {
            Logger.getInstance().logError("Fail to resize image. Image in wrong format.", e);
            err = "File format is not supported. \\r\\nPlease upload a jpeg or gif file.";
        }
        return err;
    }

    public static DocSubmission loadRecord(int type, String name)
            throws Exception
    {
        return DocInquiryDao.getVersionInfo(type, name);
    }

    /**
     * Deletes the contents depth-first before the directory itself. The result reflects only the
     * final delete of dir, and a missing dir gives false.
     */
    public static boolean deleteDirectory(File dir)
    {
        if (dir.exists())
        {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    deleteDirectory(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Null when the stored path cannot be resolved or the file is not on disk.
     */
    public static File findThumbnailFile(int type, String name)
            throws Exception
    {
        File theFile = null;
        String fullPath = EdmsFileManager.getStoredFilePath(type, name);
        if (fullPath == null)
            return theFile;
        theFile = new File(fullPath);
        if (!theFile.exists())
            return null;
        return theFile;
    }

    /**
     * Wraps the path StorageLocationDao.getDeletedPhysicalPath gives for the id in a File; null
     * when it returns no path.
     */
    public static File getStoragePath(int id) throws Exception
    {
        File outFile = null;
        String fullPath = StorageLocationDao.getDeletedPhysicalPath(id);
        if (fullPath != null)
            outFile = new File(fullPath);
        return outFile;
    }

    /**
     * The File is returned even if nothing exists at that path.
     */
    public static File getVersionedFile(int type, String name, int version)
            throws Exception
    {
        File outFile = null;
        String fullPath = EdmsFileManager.getStoredFilePathByIndex(type, name,
                version);
        if (fullPath != null)
            outFile = new File(fullPath);
        return outFile;
    }

    /**
     * Gives 0 for a null path, a missing file or a directory.
     */
    public static long fileLength(String fullpath)
    {
        long length = 0L;
        if (fullpath == null)
            return length;

        File theFile = new File(fullpath);
        if ((theFile.isFile()) && (theFile.exists()))
            length = theFile.length();
        theFile = null;
        return length;
    }

    public static String getArchiveDrive() throws Exception
    {
        String drivePath = null;
        // Read from StatusCache on every call; null when no archive drive is cached.
        String cachedDrive = StatusCache.getValue("ArchiveDrive");
        if (cachedDrive != null)
            drivePath = cachedDrive;
        return drivePath;
    }

    /**
     * The result always ends with a separator so a folder name can be appended. Without an archive
     * drive it falls back to c:, giving "c:/Export/" where the separator is /.
     */
    public static String getExportDirectory() throws Exception
    {
        String result;
        String root = getArchiveDrive();
        if (root != null)
        {
            result = root + File.separator + "Export" + File.separator;
        }
        else
        {
            result = "c:" + File.separator + "Export" + File.separator;
        }
        return result;
    }

    /**
     * For example, an archive drive of /arch, type 5 and name "inv7" give "/arch/Export/inv7[5]".
     */
    public static String getExportPath(int Doctype, String name)
            throws Exception
    {
        return getExportDirectory()
                + buildFolderName(Doctype, name);
    }

    /**
     * docId "inv7" with type 5 gives "inv7[5]".
     */
    public static String buildFolderName(int docType, String docId)
            throws Exception
    {
        String folderName = docId + "[" + docType + "]";
        return folderName;
    }

    /**
     * The suffix is appended directly, so ".zip" gives "inv7[5].zip" and getTotalZipPath's
     * "Total.zip" gives "inv7[5]Total.zip".
     */
    public static String buildFilePath(int docType, String docId, String suffix)
            throws Exception
    {
        return buildFolderName(docType, docId) + suffix;
    }

    public static String getOeFilePath(int docType, String docId)
            throws Exception
    {
        return buildFilePath(docType, docId, ".oe");
    }

    public static String getOeFolderPath(int docType, String docId)
            throws Exception
    {
        return buildFilePath(docType, docId, ".oefolder");
    }

    public static String getZipPath(int docType, String docId) throws Exception
    {
        return buildFilePath(docType, docId, ".zip");
    }

    public static String getTotalZipPath(int docType, String docId)
            throws Exception
    {
        return buildFilePath(docType, docId, "Total.zip");
    }

    public static String sanitizeName(String name)
    {
        name = DocUtil.truncateFileName(name);
        return name;
    }

    /**
     * Always returns true; a failed status update shows up only as an exception from updateStatus.
     */
    public static boolean logEvent(int eventType, int docType, String docId,
            String details) throws Exception
    {
        boolean result = true;
        DocumentMgr.getInstance().updateStatus(eventType, docType, docId, details);
        return result;
    }
}
