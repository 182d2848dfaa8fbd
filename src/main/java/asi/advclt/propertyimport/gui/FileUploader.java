/*
 * Background thread that sends files to the server over FTP and then registers them through
 * DirMonClient. run picks one of three modes. The first uploads a set of up to three separate
 * files (content, properties, ACL) one by one. The second zips all the files into one archive. The
 * third walks files and folders, creating server folders and uploading each file that passes an
 * extension filter, a date range and a duplicate rule. Every upload step first calls
 * waitWhilePaused, which shares pauseLock with pause and resumeJob. Walk progress goes to a
 * ProgressTask run on a timer, and messages go to the Logger in batch mode or to the main frame's
 * status bar otherwise.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.RecordRegistry;
import asi.advclt.TableRow;
import asi.advclt.docimp.FtpConfig;
import asi.advclt.docimp.FtpTransferThread;
import asi.edms.data.DocImportRecord;
import asi.utility.Logger;
import asi.utility.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import tasman.bars.ReadOptions;

public class FileUploader extends Thread implements TransferJob {
    /**
     * The document class sent to the server for walked files that have no metadata row. Only the
     * ten-argument constructor sets it.
     */
    int classId = 0;
    /**
     * When true, a walked file with no RecordRegistry row is not registered on the server,
     * although its FTP copy has already been sent.
     */
    boolean cancelOnNoMetadata = false;
    /**
     * Date mode: 0 accepts any date, a positive value keeps files modified at or after dateLimit,
     * and a negative value keeps files modified before it.
     */
    int dMode = 0;
    Timestamp dateLimit = null;
    File[] files = null;
    /**
     * A lower-cased, trimmed list of allowed extensions, matched by substring. Null or empty
     * allows every file.
     */
    String fineFilter = null;
    int folderId = 0;
    int dupMode = 0;
    /**
     * Used only as the targetPath of folder records.
     */
    String parentFolder = null;
    private final Object pauseLock = new Object();
    private volatile boolean suspended = false;
    File propFile = null;
    File aclFile = null;
    boolean ocrFlag = false;
    /**
     * Set only by the first constructor, and run checks it before zipMode.
     */
    boolean singleFileMode = false;
    File zipFile = null;
    boolean zipMode = false;
    ReadOptions readOptions;

    /**
     * File-set mode: file is the content file, and the property and ACL files are optional. All
     * other settings keep their defaults.
     */
    public FileUploader(File file, File propFile2, File aclFile2, int folderId2, String parentFolder2) {
        zipFile = file;
        propFile = propFile2;
        aclFile = aclFile2;
        folderId = folderId2;
        parentFolder = parentFolder2;
        singleFileMode = true;
    }

    /**
     * Full configuration for zip or walk mode. barCodeOpts goes to the bar-code formatter for
     * every walked file.
     */
    public FileUploader(File[] filesx, int folderId2, String parentFolder2, Timestamp dateLimit2, int dMode2, boolean zipMode2, int duplicateMode, String fileFilter, int classId2, ReadOptions barCodeOpts) {
        files = filesx;
        folderId = folderId2;
        parentFolder = parentFolder2;
        dateLimit = dateLimit2;
        zipMode = zipMode2;
        dMode = dMode2;
        dupMode = duplicateMode;
        classId = classId2;
        fineFilter = fileFilter;
        if (fineFilter != null) {
            fineFilter = fineFilter.toLowerCase().trim();
        }
        readOptions = barCodeOpts;
    }

    /**
     * Walk mode with no date check (dMode 0), class 0 and null bar-code options.
     */
    public FileUploader(File[] files2, int folderId2, int duplicateMode, String fileFilter) {
        files = files2;
        folderId = folderId2;
        dupMode = duplicateMode;
        fineFilter = fileFilter;
        if (fineFilter != null) {
            fineFilter = fineFilter.toLowerCase().trim();
        }
    }

    /**
     * The job stops before its next file or folder and waits there until resumeJob.
     */
    public void pause() {
        synchronized (pauseLock) {
            suspended = true;
        }
    }

    public void startJob() {
        // Thread.start, so a second call throws IllegalThreadStateException.
        start();
    }

    public void resumeJob() {
        // The flag is cleared under the same lock the waiters hold, and notifyAll wakes every
        // thread blocked in waitWhilePaused.
        synchronized (pauseLock) {
            suspended = false;
            pauseLock.notifyAll();
        }
    }

    private void waitWhilePaused() throws InterruptedException {
        // The loop checks the flag again after every wake-up, so a spurious wake-up goes back to
        // waiting. An interrupt leaves through InterruptedException.
        synchronized (pauseLock) {
            while (suspended)
                pauseLock.wait();
        }
    }

    public void setMetadataRequired(boolean b) {
        cancelOnNoMetadata = b;
    }

    /**
     * Sets ocrFlag, which is passed on to the server upload call.
     */
    public void setOcrFlag(boolean b) {
        ocrFlag = b;
    }

    /**
     * b is true only when the chosen mode succeeds, and only then are the files passed to
     * FileMover. The current job is cleared whether or not the upload succeeded.
     */
    public void run() {
        boolean b = false;
        try {
            if (singleFileMode) {
                b = uploadFileSet();
            } else if (zipMode) {
                b = uploadZipFile();
            } else {
                // isRunning carries out the file and folder walk.
                b = isRunning();
            }
            AdvClientMain.currentJob = null;
            if (!AdvClientMain.batch) {
                MainFrame.getInstance().openFolder(folderId);
            }
            if (b) {
                FileMover.getInstance().processFiles(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result reflects only the last file present. For example, zip ok, properties failed and
     * no ACL gives false, while zip failed and properties ok gives true.
     */
    public boolean uploadFileSet() {
        boolean success = false;
        DirMonClient client = null;
        try {
            if (zipFile != null) {
                success = uploadFtpFile("ZipFile");
            }
            if (propFile != null) {
                success = uploadFtpFile("PropFile");
            }
            if (aclFile != null) {
                success = uploadFtpFile("AclFile");
            }
        } catch (Exception e) {
            TransferLauncher.logMessage(e.getMessage());
        }
        return success;
    }

    /**
     * Any type other than "ZipFile" or "PropFile" maps to aclFile.
     */
    private File fileFor(String type) {
        File file = null;
        if (type.equals("ZipFile")) {
            file = zipFile;
        } else if (type.equals("PropFile")) {
            file = propFile;
        } else {
            file = aclFile;
        }
        return file;
    }

    /**
     * Registers an uploaded file according to its type and returns the server's id. The content
     * file goes through addFileFolder with "D" and an empty description, the property file through
     * addProperty, and the ACL file through addAcl.
     */
    public int importFile(String type, String fileName, int parentFolderId, long time) throws Exception {
        DirMonClient client = DirMonClient.getInstance();
        int id = 0;
        if (type.equals("ZipFile")) {
            id = client.addFileFolder(fileName, "D", "", parentFolderId, time);
        } else if (type.equals("PropFile")) {
            id = client.addProperty(fileName, parentFolderId);
        } else {
            id = client.addAcl(fileName, parentFolderId);
        }
        return id;
    }

    /**
     * Here only 1 counts as success, whereas the walk treats any positive job id as success.
     */
    public boolean handleUploadResult(int id, String fileName) {
        boolean success = false;
        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        if (id == 1) {
            logMessage("UPLOAD: " + fileName + " completed at " + stamp);
            success = true;
        } else {
            logMessage("UPLOAD: " + fileName + " failed at " + stamp);
            showInfoDialog("Upload " + fileName + " failed. Maybe your disk is full. Please contact your system administrator to solve this problem.");
        }
        return success;
    }

    /**
     * The name is URL-encoded as UTF-8 before upload, so both the FTP name and the registered name
     * are encoded, for example "my file.txt" becomes "my+file.txt". Any exception, including one
     * from the pause wait, is logged and makes the result false.
     */
    public boolean uploadFtpFile(String type) {
        boolean success = false;
        File file = fileFor(type);
        DirMonClient client = null;
        try {
            if (file != null) {
                waitWhilePaused();
                Timestamp stamp = new Timestamp(System.currentTimeMillis());
                long fileSize = file.length();
                String fileName = URLEncoder.encode(file.getName(), "UTF-8");
                String path = file.getPath();
                logMessage("UPLOAD[request start: " + stamp + " FTP FILE: " + fileName + " size (" + fileSize + ")");
                uploadFileWithProgress(fileName, path, fileSize);
                logMessage("UPLOAD[import to server database......");
                success = handleUploadResult(importFile(type, fileName, folderId, fileSize), fileName);
            }
        } catch (Exception e) {
            TransferLauncher.logMessage(e.getMessage());
        }
        return success;
    }

    /**
     * The description is built from the original files before zipping. The zip's working-directory
     * name serves as the local path, the remote name and the registered name. The local zip is
     * deleted after the server call returns, on success and on failure alike.
     */
    public boolean uploadZipFile() {
        boolean success = false;
        DirMonClient client = null;
        try {
            String description = TransferLauncher.describeFiles(files);
            Timestamp stamp = new Timestamp(System.currentTimeMillis());
            logMessage("creating zip file......");
            String fileName = createZipFile(files);
            File zippedFile = new File(fileName);
            long fileSize = zippedFile.length();
            logMessage("UPLOAD[request start: " + stamp + " FTP FILE: " + fileName + " size (" + fileSize + ")");
            uploadFile(fileName, fileSize);
            logMessage("UPLOAD[import to server database......");
            success = handleUploadResult(DirMonClient.getInstance().uploadFile(fileName, "D", description, folderId, fileSize), fileName);
            zippedFile.delete();
        } catch (Exception e) {
            TransferLauncher.logMessage(e.getMessage());
        }
        return success;
    }

    /**
     * The extension is matched as a substring of the filter. With the filter "pdf,tif", "a.PDF"
     * passes, but so does "b.df", because "df" occurs in the filter. When a filter is set, a name
     * with no extension is rejected.
     */
    private boolean matchesFilter(String fileName) {
        boolean matches = true;
        if (fineFilter != null && fineFilter.length() > 0) {
            String fileExt = getFileExtension(fileName);
            if (fileExt != null) {
                if (fineFilter.indexOf(fileExt) < 0) {
                    matches = false;
                }
            } else {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * Because pos must be above 0, a leading dot does not count: ".profile" has no extension, and
     * "a.b.TXT" gives "txt". A name like "a." gives an empty extension, which every filter
     * contains.
     */
    private String getFileExtension(String fileName) {
        String extension = null;
        int pos = fileName.lastIndexOf(".");
        if (pos > 0) {
            extension = fileName.substring(pos + 1, fileName.length()).toLowerCase().trim();
        }
        return extension;
    }

    /**
     * One progress timer, starting after 20 ms and firing every 2 s, serves every file in the
     * walk. The result is true only when the whole walk finishes, and the first exception ends it.
     */
    public boolean isRunning() {
        boolean success = false;
        Timer timer = null;
        try {
            timer = new Timer();
            ProgressTask task = new ProgressTask();
            timer.schedule(task, 20, 2000);
            for (File f : files) {
                if (f.isDirectory()) {
                    // Passing the folder's parent as the base makes relativePath return null for
                    // the folder itself, so it is created directly under folderId. Its subfolder
                    // "b" then gets the path "a".
                    uploadDirectory(f, f.getParentFile(), task);
                } else if (!f.isFile()) {
                    File folder = f.getParentFile();
                    // A path that is neither a directory nor a file, such as one that does not
                    // exist, causes its whole parent folder to be uploaded.
                    uploadDirectory(folder, folder.getParentFile(), task);
                } else if (matchesFilter(f.getName())) {
                    // Loose files get a null base, so they are registered with no relative path.
                    uploadSingleFile(f, null, task);
                } else {
                    logMessage(String.valueOf(f.getName()) + " does not match filter [ " + fineFilter + " ].");
                }
            }
            timer.cancel();
            success = true;
        } catch (Exception e) {
            if (timer != null) {
                timer.cancel();
            }
            e.printStackTrace();
            logMessage(e.getMessage());
        }
        return success;
    }

    private void logMessage(String message) {
        try {
            if (AdvClientMain.batch) {
                Logger.getInstance().log(message);
            } else {
                MainFrame.getInstance().setStatusText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInfoDialog(String message) {
        try {
            JOptionPane.showMessageDialog(MainFrame.getInstance(), message, "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the server's job id. A positive id is logged as created, and 0 or less as already
     * existing. An exception returns 0, and the folder record then reports it as existing.
     */
    private int createFolder(String folderName, String parentFolder2, int folderId2, long modifiedTime) {
        int jobId = 0;
        DirMonClient client = DirMonClient.getInstance();
        try {
            if (parentFolder2 == null) {
                jobId = client.addFolder(folderName, folderId2, modifiedTime);
            } else {
                jobId = client.addFolder(folderName, parentFolder2, folderId2, modifiedTime);
            }
            if (jobId > 0) {
                logMessage("Folder " + folderName + " created");
            } else {
                logMessage("Folder " + folderName + " already exists in the system");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobId;
    }

    private void saveFolderRecord(String folderName, int jobId) {
        DocImportRecord job = new DocImportRecord();
        PersonTable managerDataModel = PersonTable.getInstance();
        job.setStartTime(new Timestamp(System.currentTimeMillis()));
        job.setResourceType("Folder");
        job.setResourceName(folderName);
        job.targetPath = parentFolder;
        // The record is queued before its status text and end time are set, so those are filled in
        // while it is already in the queue.
        TransferLauncher.enqueueTransfer(job);
        if (jobId > 0) {
            job.setStatusText(String.valueOf(folderName) + " folder created");
        } else {
            job.setStatusText(String.valueOf(folderName) + " already exists in the system");
        }
        job.setEndTime(new Timestamp(System.currentTimeMillis()));
        managerDataModel.refresh();
    }

    /**
     * Works depth-first: each folder is created on the server before its children, so a child's
     * relative path already exists when the child is sent. filter is the fixed base of the walk,
     * not a file filter.
     */
    private void uploadDirectory(File folder, File filter, ProgressTask task) throws Exception {
        waitWhilePaused();
        String folderName = folder.getName();
        String parentDir = null;
        if (filter != null) {
            parentDir = relativePath(folder, filter);
        }
        saveFolderRecord(folderName, createFolder(folderName, parentDir, folderId, folder.lastModified()));
        // listFiles returns null for an unreadable directory, whose contents are then skipped.
        File[] children = folder.listFiles();
        if (children == null) {
            children = new File[0];
        }
        for (File f : children) {
            if (f.isDirectory()) {
                uploadDirectory(f, filter, task);
            } else if (matchesFilter(f.getName())) {
                uploadSingleFile(f, filter, task);
            } else {
                logMessage(String.valueOf(f.getName()) + " does not match filter [ " + fineFilter + " ].");
            }
        }
    }

    /**
     * Example with dMode 1 and a limit of 1000 ms: a file at 1000 passes and one at 999 fails. A
     * negative dMode reverses this. dateLimit must not be null whenever dMode is nonzero.
     */
    private boolean isInDateRange(long dtm) {
        boolean match = false;
        if (dMode != 0) {
            if (dMode > 0) {
                if (dtm >= dateLimit.getTime()) {
                    match = true;
                }
            } else if (dtm < dateLimit.getTime()) {
                match = true;
            }
        } else {
            return true;
        }
        return match;
    }

    // Modes 2 and 3 always upload; mode 1 skips files already on the server; mode 0 uploads only newer files.
    private boolean shouldUpload(int fid, String p, String fn, long lm) throws Exception {
        boolean pass = true;
        // Modes other than 0 to 3 leave pass true, so the file is uploaded.
        if (dupMode == 2 || dupMode == 3) {
            return true;
        }
        try {
            if (dupMode == 1) {
                if (DirMonClient.getInstance().getResId(fid, p, fn) > 0) {
                    pass = false;
                } else {
                    pass = true;
                }
            } else if (dupMode == 0) {
                long lastUploadTime = DirMonClient.getInstance().getResTime(fid, p, fn);
                // A server time of 0 means there is no earlier copy. Otherwise the file must be
                // more than 1 ms newer: lm 1002 against 1000 passes, while 1001 does not.
                if (lastUploadTime == 0) {
                    pass = true;
                } else if (lm > 1 + lastUploadTime) {
                    pass = true;
                } else {
                    pass = false;
                }
            }
        } catch (Exception e) {
            // When the server lookup fails, the failure is logged and the file is uploaded anyway.
            logMessage(e.getMessage());
        }
        return pass;
    }

    private void uploadSingleFile(File f, File filter, ProgressTask task) throws Exception {
        waitWhilePaused();
        long dtm = System.currentTimeMillis();
        String p = null;
        int jobId = 0;
        boolean reportFailure = true;
        String path = f.getPath();
        String fileName = f.getName();
        String urlFileName = URLEncoder.encode(fileName, "UTF-8");
        Timestamp stamp = new Timestamp(dtm);
        long lm = f.lastModified();
        if (isInDateRange(lm)) {
            // The remote name is the prefix, the current millis and the encoded name, so files
            // sent in different milliseconds get distinct FTP names. The server receives the
            // remote name and the encoded original name separately.
            String fn = "OE_FTP_FILE" + dtm + urlFileName;
            if (filter != null) {
                p = relativePath(f, filter);
            }
            if (shouldUpload(folderId, p, fileName, lm)) {
                MainFrame.getInstance().setStatusText("UPLOAD[request start: " + stamp + " FTP FILE: " + fileName + " size (" + f.length() + ")");
                task.setFileInfo(fileName, f.length());
                // The file is sent before the metadata check, so a cancelled file has still been
                // transferred.
                uploadZipViaFtp(fn, path, task);
                DirMonClient client = DirMonClient.getInstance();
                // A RecordRegistry row keyed by file name supplies the metadata, and its key, when
                // not null, replaces the relative path as the target folder.
                TableRow row = RecordRegistry.find(fileName);
                if (row != null) {
                    String rdmFolderName = row.getKey();
                    if (rdmFolderName != null) {
                        p = rdmFolderName;
                    }
                    jobId = client.uploadFtpFile(fn, folderId, urlFileName, p, lm, row, dupMode, ocrFlag, BarCodeOptionsPanel.formatBarCodeResult(f, readOptions, null));
                } else if (cancelOnNoMetadata) {
                    logMessage("There is no metadata for " + fileName + ", transaction cancleed.");
                    // This only suppresses the dialog. Since jobId stays 0, the file is still
                    // logged as failed.
                    reportFailure = false;
                } else {
                    jobId = client.uploadFtpFile(fn, folderId, urlFileName, p, lm, dupMode, classId, ocrFlag, BarCodeOptionsPanel.formatBarCodeResult(f, readOptions, null));
                }
                Timestamp ed = new Timestamp(System.currentTimeMillis());
                if (jobId > 0) {
                    logMessage("UPLOAD: " + fileName + " completed at " + ed);
                } else {
                    logMessage("UPLOAD: " + fileName + " failed at " + ed);
                    if (reportFailure) {
                        showInfoDialog("UPLOAD: " + fileName + " failed. Maybe your disk is full. Please contact your system administrator to solve this problem.");
                    }
                }
            } else {
                logMessage("Transaction cancelled for " + fileName + " based on the creation model");
            }
        } else {
            logMessage(String.valueOf(fileName) + "[" + f.lastModified() + "] not in the date range.");
        }
    }

    // Folder part of the file's path below the base directory, or null when the file sits directly in it.
    private String relativePath(File f, File filter) {
        String middlePath = null;
        String fileName = f.getName();
        String filePath = f.getPath();
        String fine = filter.getPath();
        int finePathEnd = fine.length();
        // Example: base "C:\in", file "C:\in\a\b\x.txt" (15 chars): 15-5-1=9 gives
        // substring(5,9)="\a\b", then the leading separator is dropped to give "a\b".
        int fileNameEnd = (filePath.length() - fileName.length()) - 1;
        if (fileNameEnd > finePathEnd) {
            middlePath = filePath.substring(finePathEnd, fileNameEnd);
            if (middlePath.indexOf("\\") == 0 || middlePath.indexOf(File.separator) == 0) {
                middlePath = middlePath.substring(1, middlePath.length());
            }
        }
        return middlePath;
    }

    /**
     * The zip is written to the working directory, named "oe" + login id + millis + ".zip".
     */
    private String createZipFile(File[] fs) throws Exception {
        System.out.println("create zip file............ ");
        FtpConfig ftpTestConfig = AdvClientMain.loginConfig;
        String suffix = String.valueOf(System.currentTimeMillis());
        String zippedFileName = "oe" + ftpTestConfig.getLoginId() + suffix + ".zip";
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zippedFileName));
        for (File f : fs) {
            // addToZip writes each entry into the open stream, and finish writes the zip's central
            // directory before close.
            ZipUtil.addToZip(zipOut, f);
        }
        zipOut.flush();
        zipOut.finish();
        zipOut.close();
        return zippedFileName;
    }

    /**
     * Sends one walked file, with zippedFileName as the local path and fn as the remote name. The
     * transfer is handed to the shared ProgressTask before connecting, so progress reports follow
     * the current file.
     */
    private void uploadZipViaFtp(String fn, String zippedFileName, ProgressTask task) throws Exception {
        FtpConfig ftpTestConfig = AdvClientMain.loginConfig;
        FtpTransferThread transfer = new FtpTransferThread();
        task.setTransfer(transfer);
        transfer.connect(ftpTestConfig.getFtpServer(), ftpTestConfig.getFtpLogin(), ftpTestConfig.getFtpPassword());
        transfer.upload(fn, zippedFileName);
        transfer.disconnect();
        transfer = null;
    }

    private void uploadFile(String fileName, long fileSize) throws Exception {
        // The same name serves as both the local path and the remote name.
        uploadFileWithProgress(fileName, fileName, fileSize);
    }

    /**
     * Each call schedules its own progress timer. The timer is cancelled even if the transfer
     * fails.
     */
    private void uploadFileWithProgress(String fileName, String zippedFileName, long fileSize) throws Exception {
        FtpConfig ftpTestConfig = AdvClientMain.loginConfig;
        FtpTransferThread transfer = new FtpTransferThread();
        Timer timer = new Timer();
        try {
            timer.schedule(new ProgressTask(zippedFileName, transfer, fileSize), 20, 2000);
            transfer.connect(ftpTestConfig.getFtpServer(), ftpTestConfig.getFtpLogin(), ftpTestConfig.getFtpPassword());
            try {
                transfer.upload(fileName, zippedFileName);
            } finally {
                transfer.disconnect();
            }
        } finally {
            timer.cancel();
        }
        transfer = null;
    }
}
