/*
 * Loads the current folder's documents into a DocumentTable on a separate thread and reloads the
 * table afterwards, even when loading threw.
 */
package asi.advclt.propertyimport.gui;

public class ImportThread extends Thread {
    /**
     * Must be assigned before start(), since both run and doImport dereference it.
     */
    DocumentTable importRecords;

    public void run() {
        try {
            doImport();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        importRecords.reload();
    }

    public void doImport() throws Exception {
        // Folder id 0 is used when no current folder is set.
        int sessionId = 0;
        if (GuiState.currentFolder != null) {
            sessionId = GuiState.currentFolder.getId();
        }
        importRecords.model.loadFolder(sessionId);
        importRecords.setColumnWidths();
    }
}
