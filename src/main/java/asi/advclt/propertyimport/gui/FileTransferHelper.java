/*
 * Fetches a resource's file, or a folder archive, to local storage. Each method first asks
 * DirMonClient for the resource's size and fills a StringBuffer with the resource's stored name.
 * It then branches on AdvClientMain.mode: mode 1 connects to the FTP server in
 * AdvClientMain.loginConfig and downloads, while any other mode works on the name under
 * AdvClientMain.location. The variants that take a DownloadTask put the size on the task and run a
 * ProgressTimerTask on a Timer during the FTP transfer.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.docimp.DownloadTask;
import asi.advclt.docimp.FtpConfig;
import asi.advclt.docimp.FtpTransferThread;
import asi.utility.FileUtil;

import java.io.File;
import java.util.Timer;

public class FileTransferHelper {
    public static void downloadFileWithProgress(String filePath, int resId, DownloadTask task) throws Exception {
        FtpConfig ftpConfig = AdvClientMain.loginConfig;
        StringBuffer lanfileName = new StringBuffer();
        // Returns the size and appends the stored name to lanfileName; this call uses the "F"
        // kind, whereas downloadFolderZip uses "D".
        long fileSize = DirMonClient.getInstance().getDownloadFileSize("F", resId, lanfileName);
        task.size = fileSize;
        if(AdvClientMain.mode == 1) {
            Timer timer = new Timer();
            FtpTransferThread ft = new FtpTransferThread();
            ProgressTimerTask progressTask = new ProgressTimerTask(ft, task);
            // Updates progress every 2 seconds after 20 ms. The timer is cancelled even if
            // connect throws.
            timer.schedule(progressTask, 20, 2000);

            try {
                ft.connect(ftpConfig.getFtpServer(), ftpConfig.getFtpLogin(), ftpConfig.getFtpPassword());
                ft.download(lanfileName.toString(), filePath);
                ft.disconnect();
            } finally {
                timer.cancel();
            }
            ft = null;
            progressTask = null;
        } else {
            copyLanFileForTransfer(lanfileName.toString(), filePath, task);
        }
    }

    /**
     * Uses the same lookup and mode branching as downloadFileWithProgress, but records no size and
     * runs no progress timer.
     */
    public static void downloadFile(String filePath, int resId) throws Exception {
        FtpConfig ftpConfig = AdvClientMain.loginConfig;
        StringBuffer lanfileName = new StringBuffer();
        DirMonClient.getInstance().getDownloadFileSize("F", resId, lanfileName);
        if(AdvClientMain.mode == 1) {
            FtpTransferThread ft = new FtpTransferThread();

            ft.connect(ftpConfig.getFtpServer(), ftpConfig.getFtpLogin(), ftpConfig.getFtpPassword());
            ft.download(lanfileName.toString(), filePath);
            ft.disconnect();
            ft = null;
        } else {
            copyLanFile(lanfileName.toString(), filePath);
        }
    }
    /**
     * Resolves the name against AdvClientMain.location and passes it, with the local target, to
     * FileUtil.renameFile; both names are logged to standard output.
     */
    private static void copyLanFile(String lanFileName, String localFileName) throws Exception {
        System.out.println("lanFileName: " + lanFileName + "::file name: " + localFileName);
        String path = AdvClientMain.location+File.separator+lanFileName;
        FileUtil.renameFile(path, localFileName);
    }
    private static void copyLanFileForTransfer(String lanFileName, String localFileName, DownloadTask task) throws Exception {
        System.out.println("lanFileName: " + lanFileName + "::file name: " + localFileName);
        String path = AdvClientMain.location+File.separator+lanFileName;

        FileUtil.renameFile(path, localFileName);
    }

    /**
     * Returns the path where the archive ends up. In FTP mode this is the stored name, used as
     * both the remote and the local path. In other modes it is that name joined under
     * AdvClientMain.location, and nothing is transferred. Example: outside mode 1, the name
     * "a.zip" and location "/share" give "/share" + separator + "a.zip".
     */
    public static String downloadFolderZip(String filePath, int resId, DownloadTask task) throws Exception {
        FtpConfig ftpConfig = AdvClientMain.loginConfig;
        StringBuffer lanfileName = new StringBuffer();
        long fileSize = DirMonClient.getInstance().getDownloadFileSize("D", resId, lanfileName);
        String path = lanfileName.toString();
        task.size = fileSize;
        if(AdvClientMain.mode == 1) {
            Timer timer = new Timer();
            FtpTransferThread ft = new FtpTransferThread();
            ProgressTimerTask progressTask = new ProgressTimerTask(ft, task);
            timer.schedule(progressTask, 20, 2000);

            try {
                ft.connect(ftpConfig.getFtpServer(), ftpConfig.getFtpLogin(), ftpConfig.getFtpPassword());
                ft.download(path, path);
                ft.disconnect();
            } finally {
                timer.cancel();
            }
            ft = null;
            progressTask = null;
        } else {
            path = AdvClientMain.location + File.separator + path;
        }
        return path;
    }

}
