package asi.advclt.propertyimport.gui;

import asi.advclt.TableRow;

import java.io.File;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import asi.edms.data.DocImportRecord;
import tasman.bars.ReadOptions;

/**
 * Launches the transfer jobs and threads and keeps a shared list of queued records.
 */
public class TransferLauncher
{
    /**
     * Created lazily by enqueueTransfer; null until the first record is queued, and shared by all
     * callers without synchronization.
     */
    private static List transferQueue = null;

    /**
     * Returns the live queue, not a copy, or null if nothing has been queued yet.
     */
    public static List getTransferQueue()
    {
        return transferQueue;
    }

    /**
     * Adds a record to the queue, creating the queue on first use.
     */
    public static void enqueueTransfer(DocImportRecord transferRecord)
    {
        // The first call creates the queue, so readers must handle a null result before any record
        // is added.
        if ( TransferLauncher.transferQueue == null )
        {
            TransferLauncher.transferQueue = new LinkedList();
        }
        TransferLauncher.transferQueue.add(transferRecord);
    }

    /**
     * Creates the transfer job for the current mode, registers it and starts it.
     *
     * @throws Exception If the job cannot be started
     */
    public static void startArchiveImportTask(File zipFile, File propFile,
                                        File aclFile, int folderId, String folderPath)
        throws Exception
    {
        TransferJob uploader = null;

        // Mode 1 selects the FileUploader implementation; every other mode value uses
        // UploadThread.
        if ( AdvClientMain.mode == 1 )
        {
            uploader = new FileUploader(zipFile, propFile, aclFile, folderId, folderPath);
        }
        else
        {
            uploader = new UploadThread(zipFile, propFile, aclFile, folderId, folderPath);
        }

        // The job is registered in AdvClientMain.currentJob before it starts, so it is already
        // reachable while it runs.
        AdvClientMain.currentJob = uploader;
        uploader.startJob();
    }

    /**
     * Starts an upload without read options.
     *
     * @throws Exception If the job cannot be started
     */
    public static void startUploadTask(File[] files, int folderId, String folderPath,
                                      Timestamp dateLimit, int dateMode, boolean zipMode, int duplicateMode,
                                      String fileFilter, int classId, boolean ocrFlag)
        throws Exception
    {
        // Passes null read options; the job constructors receive that null unchanged.
        startUploadTaskWithOptions(files, folderId, folderPath, dateLimit, dateMode, zipMode, duplicateMode, fileFilter, classId, ocrFlag, null);
    }

    public static void startUploadTaskWithOptions(File[] files, int folderId, String folderPath,
                                                 Timestamp dateLimit, int dateMode, boolean zipMode, int duplicateMode,
                                                 String fileFilter, int classId, boolean ocrFlag,
                                                 ReadOptions readOptions)
        throws Exception
    {
        TransferJob uploader = null;

        if ( AdvClientMain.mode == 1 )
        {
            uploader = new FileUploader(files, folderId, folderPath, dateLimit, dateMode, zipMode, duplicateMode, fileFilter, classId, readOptions);
        }
        else
        {
            uploader = new UploadThread(files, folderId, folderPath, dateLimit, dateMode, zipMode, duplicateMode, fileFilter, classId, readOptions);
        }

        AdvClientMain.currentJob = uploader;
        // The OCR flag is set after registration and before startJob, so the job starts with the
        // requested setting.
        uploader.setOcrFlag(ocrFlag);
        uploader.startJob();
    }

    public static void startImportTask(File[] files, int folderId, String folderPath,
                                       Timestamp dateLimit, int dateMode, boolean zipMode, int duplicateMode,
                                       String fileFilter, int classId, boolean ocrFlag,
                                       ReadOptions readOptions)
        throws Exception
    {
        TransferJob uploader = null;

        if ( AdvClientMain.mode == 1 )
        {
            uploader = new FileUploader(files, folderId, folderPath, dateLimit, dateMode, zipMode, duplicateMode, fileFilter, classId, readOptions);
        }
        else
        {
            uploader = new UploadThread(files, folderId, folderPath, dateLimit, dateMode, zipMode, duplicateMode, fileFilter, classId, readOptions);
        }

        // Unlike the upload path, the import job is set to require metadata before it starts, so
        // files without metadata are not uploaded.
        uploader.setMetadataRequired(true);
        uploader.setOcrFlag(ocrFlag);
        AdvClientMain.currentJob = uploader;
        uploader.startJob();
    }

    /**
     * Creates a transfer job for the given files and runs it without registering it.
     *
     * @throws Exception If the job fails
     */
    public static void startVerifyTask(File[] files, int folderId, int duplicateMode, String fileFilter)
        throws Exception
    {
        TransferJob uploader = null;

        if ( AdvClientMain.mode == 1 )
        {
            uploader = new FileUploader(files, folderId, duplicateMode, fileFilter);
        }
        else
        {
            uploader = new UploadThread(files, folderId, duplicateMode, fileFilter);
        }

        // The job is built but never registered in AdvClientMain.currentJob, and only isRunning is
        // called on it; startJob is not called.
        uploader.isRunning();
    }

    /**
     * Same as startVerifyTask without the last argument.
     */
    public static void startVerifyDefault(File[] files, int folderId, int duplicateMode)
        throws Exception
    {
        // Passes null as the last argument to startVerifyTask.
        startVerifyTask(files, folderId, duplicateMode, null);
    }

    /**
     * Same as startVerifyDefault with 2 as the third argument.
     */
    public static void startVerifyDefaultCount(File[] files, int folderId)
        throws Exception
    {
        // Example: startVerifyDefaultCount(files, 1) calls startVerifyTask(files, 1, 2, null).
        startVerifyDefault(files, folderId, 2);
    }

    /**
     * Starts a transfer thread for the current mode.
     *
     * @throws Exception If the thread cannot be started
     */
    public static void startThreadedTransfer(File file, int folderId, TableRow metadata, String overview,
                            Timestamp startDate, int dateRangeMode, boolean compress, int creationModel,
                            String fileFilter, boolean ocrFlag) throws Exception
    {
        // Each call creates and starts a new thread and returns without waiting for it.
        if ( AdvClientMain.mode == 1 )
        {
            FileUploadThread uploadThread = new FileUploadThread(file, folderId, metadata, overview, startDate, dateRangeMode, compress, creationModel, fileFilter, ocrFlag);
            uploadThread.start();
        }
        else
        {
            LanFileUploadThread uploadThread = new LanFileUploadThread(file, folderId, metadata, overview, startDate, dateRangeMode, compress, creationModel, fileFilter, ocrFlag);
            uploadThread.start();
        }
    }

    /**
     * Starts a transfer thread and optionally waits for it to finish.
     *
     * @param waitForCompletion Wait for completion before returning
     * @throws Exception If the thread cannot be started or the wait is interrupted
     */
    public static void startTransferAndWait(File file, int folderId, TableRow metadata, boolean waitForCompletion)
        throws Exception
    {
        if ( AdvClientMain.mode == 1 )
        {
            FileUploadThread uploadThread = new FileUploadThread(file, folderId, metadata);
            uploadThread.start();

            // Wait for transfer completion or not?
            if ( waitForCompletion )
            {
                // Blocks the calling thread until the transfer ends; on the event thread this
                // freezes the GUI for that time.
                uploadThread.join();
            }
        }
        else
        {
            LanFileUploadThread uploadThread = new LanFileUploadThread(file, folderId, metadata);
            uploadThread.start();

            // Wait for transfer completion or not?
            if ( waitForCompletion )
            {
                uploadThread.join();
            }
        }
    }

    /**
     * Describe one or more files for display.
     *
     * @param f Files
     * @return The bracketed file names, cut off with "..." once 40 characters are reached
     */
    public static String describeFiles(File[] f)
    {
        // Returns null for a null array and "" for an empty one.
        String n = null;
        StringBuffer sb = null;

        if ( f != null )
        {
            n = "";
            // Each name is wrapped in brackets, for example "[a.txt][b.txt]".
            for ( int i = 0; i < f.length; i++ )
            {
                String fn = f[i].getName();
                sb = new StringBuffer(n);
                sb.append("[").append(fn).append("]");
                n = sb.toString();

                // 40 chars.
                if ( n.length() >= 40 )
                {
                    sb = sb.append("...");
                    return new String(sb);
                }
            }
        }
        return n;
    }

    /**
     * Writes the message to the transfer log (application.log).
     */
    public static void logMessage(String message)
    {
        asi.utility.Logger.getInstance().write(message);
    }
}
