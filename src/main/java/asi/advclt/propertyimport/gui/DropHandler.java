/*
 * Turns dropped or pasted data into uploads to a folder through TransferLauncher.startUploadTask;
 * besides the files and the folder, every call passes the same arguments. A string is routed by
 * its content: text containing "mailbox:" is saved as an .eml file first, and text containing
 * "imap:" or "IMAP:" goes to EmailImporter. Any other string becomes files through
 * AssignmentStatus.toFiles. A file list is uploaded as given, and data with no flavors is taken to
 * be the emails that OutlookMailExporter exports. The drop methods accept the drop and use the
 * main frame's current folder, while the save and process methods take the folder as an argument.
 */
package asi.advclt.propertyimport.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

public class DropHandler {
    public static void dropTransferable(Transferable t, DropTargetDropEvent e) throws Exception {
        // 3 is DnDConstants.ACTION_COPY_OR_MOVE.
        e.acceptDrop(3);
        String source = (String) t.getTransferData(DataFlavor.stringFlavor);
        int folderId = MainFrame.getInstance().getCurrentFolderId();
        // The mailbox test runs before the IMAP test, so a string containing both markers is saved
        // as an .eml file.
        if (isMailboxPath(source)) {
            saveFile(source, folderId);
            e.getDropTargetContext().dropComplete(true);
        } else if (isImapPath(source)) {
            EmailImporter.importMessage(source);
            e.getDropTargetContext().dropComplete(true);
        } else if (acceptsAnyString(source)) {
            saveLocation(source, folderId);
            e.getDropTargetContext().dropComplete(true);
        } else {
            e.rejectDrop();
        }
    }

    /**
     * Uses the same routing as dropTransferable, but without a drop event, for callers that supply
     * the folder themselves.
     */
    public static void processTransferable(Transferable t, int folderId) throws Exception {
        String source = (String) t.getTransferData(DataFlavor.stringFlavor);
        if (isMailboxPath(source)) {
            saveFile(source, folderId);
        } else if (isImapPath(source)) {
            EmailImporter.importMessage(source);
        } else if (acceptsAnyString(source)) {
            saveLocation(source, folderId);
        }
    }

    public static void dropFileList(Transferable t, DropTargetDropEvent e) throws Exception {
        e.acceptDrop(3);
        saveFileList(t, MainFrame.getInstance().getCurrentFolderId());
        e.getDropTargetContext().dropComplete(true);
    }

    public static void saveFileList(Transferable t, int folderId) throws Exception {
        List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
        Iterator iter = files.iterator();
        File[] fs = null;
        // For an empty list fs stays null and the loop has nothing to copy, so nothing is
        // uploaded.
        if (files != null && files.size() > 0) {
            fs = new File[files.size()];
        }
        int cnt = 0;
        while (iter.hasNext()) {
            File file = (File) iter.next();
            fs[cnt] = file;
            cnt++;
        }
        if (fs != null) {
            TransferLauncher.startUploadTask(fs, folderId, null, new Timestamp(System.currentTimeMillis()), 0, false, 3, null, 0, false);
        }
    }

    public static void saveFile(String source, int folderId) throws Exception {
        System.out.println("save to openedms: " + source);
        // The returned file is uploaded by itself as a one-element array.
        File file = EmlFiles.saveAsEml(source);
        File[] files = new File[1];
        files[0] = file;
        TransferLauncher.startUploadTask(files, folderId, null, new Timestamp(System.currentTimeMillis()), 0, false, 3, null, 0, false);
    }

    public static void saveLocation(String source, int folderId) throws Exception {
        System.out.println("save to openedms: " + source);
        TransferLauncher.startUploadTask(AssignmentStatus.toFiles(source), folderId, null, new Timestamp(System.currentTimeMillis()), 0, false, 3, null, 0, false);
    }

    public static boolean isMailboxPath(String source) {
        boolean isMailboxPath = false;
        // Matches "mailbox:" anywhere in the string, not only as a prefix, and the match is
        // case-sensitive.
        if (source.indexOf("mailbox:") >= 0) {
            isMailboxPath = true;
        }
        return isMailboxPath;
    }

    public static boolean isImapPath(String source) {
        boolean isImapPath = false;
        System.out.println("is imap test..................");
        // Only all-lowercase or all-uppercase "imap:" matches. Mixed case such as "Imap:" falls
        // through to the location upload.
        if (source.indexOf("imap:") >= 0) {
            isImapPath = true;
        } else if (source.indexOf("IMAP:") >= 0) {
            isImapPath = true;
        }
        return isImapPath;
    }

    public static boolean acceptsAnyString(String source) {
        return true;
    }

    public static boolean isEmptyFlavor(Transferable t) {
        boolean isEmpty = false;
        // True only when the transferable offers no data flavors at all.
        if (t.getTransferDataFlavors().length == 0) {
            isEmpty = true;
        }
        return isEmpty;
    }

    public static void dropEmptyFlavor(Transferable t, DropTargetDropEvent e) throws Exception {
        e.acceptDrop(3);
        saveEmptyFlavor(t, MainFrame.getInstance().getCurrentFolderId());
        e.getDropTargetContext().dropComplete(true);
    }

    public static void saveEmptyFlavor(Transferable t, int folderId) throws Exception {
        System.out.println("save empty flavor as outlook express email to openedms.........");
        File[] fs = OutlookMailExporter.exportSelectedEmails();
        TransferLauncher.startUploadTask(fs, folderId, null, new Timestamp(System.currentTimeMillis()), 0, false, 3, null, 0, false);
    }
}
