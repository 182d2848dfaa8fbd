/*
 * Accepts drag-and-drop onto a document table or a folder tree and passes the transfer to
 * DropHandler with a target folder id. importData first gets that id from the component's current
 * selection, not from the drop point. It then checks the flavours and sends the transfer down one
 * path: file list first, then string, then the no-flavour case. Any exception is printed to
 * standard output and makes the import return false.
 */
package asi.advclt.propertyimport.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import asi.edms.data.FileRecord;

class FileDropHandler extends TransferHandler {

    private DataFlavor fileListFlavor = DataFlavor.javaFileListFlavor;

    private DataFlavor stringFlavor = DataFlavor.stringFlavor;

    public boolean importData(JComponent component, Transferable transferable) {
        // Gives -1 when nothing usable is selected, and the check below then rejects the drop.
        int folderId = getDropRow(component);
        if (!canImport(component, transferable.getTransferDataFlavors()) || folderId < 0) {
            return false;
        }
        try {
            // The order matters: a transfer that offers both a file list and a string always takes
            // the file-list path.
            if (isFileListFlavor(transferable.getTransferDataFlavors())) {
                DropHandler.saveFileList(transferable, folderId);
                return true;
            } else if (isStringFlavor(transferable.getTransferDataFlavors())) {
                DropHandler.processTransferable(transferable, folderId);
                return true;
            } else if (DropHandler.isEmptyFlavor(transferable)) {
                DropHandler.saveEmptyFlavor(transferable, folderId);
                return true;
            }
            return false;
        } catch (UnsupportedFlavorException ufe) {
            System.out.println("importData: unsupported data flavor");
            return false;
        } catch (Exception e) {
            System.out.println("importData:  exception");
            return false;
        }
    }

    /**
     * An empty flavour array is accepted so that importData can hand such transfers to
     * DropHandler.isEmptyFlavor instead of refusing them here.
     */
    public boolean canImport(JComponent component, DataFlavor[] transferFlavors) {
        if (isFileListFlavor(transferFlavors)) {
            return true;
        } else if (isStringFlavor(transferFlavors)) {
            return true;
        } else if (transferFlavors.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan using DataFlavor.equals; the stringFlavor check below works the same way.
     */
    private boolean isFileListFlavor(DataFlavor[] transferFlavors) {
        for (int i = 0; i < transferFlavors.length; i++) {
            if (fileListFlavor.equals(transferFlavors[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean isStringFlavor(DataFlavor[] transferFlavors) {
        for (int i = 0; i < transferFlavors.length; i++) {
            if (stringFlavor.equals(transferFlavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a folder id rather than a row index: -1 for other component types, for no selected
     * row, or for a null record.
     */
    private int getDropRow(JComponent component) {
        int dropRow = -1;
        if (component instanceof DocumentTable) {
            DocumentTable dropTarget = (DocumentTable) component;
            int selectedRow = dropTarget.getSelectedRow();
            if (selectedRow >= 0) {
                FileRecord parentRecord = dropTarget.getDocumentAt(selectedRow);
                if (parentRecord != null) {
                    // For a row of type "D" its own id is the target. For any other row, the value
                    // from the record's parent id (getCount) is used.
                    if (parentRecord.getType().equals("D")) {
                        dropRow = parentRecord.getId();
                    } else {
                        dropRow = parentRecord.getCount();
                    }
                }
            }
        } else if (component instanceof FolderTree) {
            dropRow = ((FolderTree) component).getSelectedFolder().getId();
        }
        return dropRow;
    }
}
