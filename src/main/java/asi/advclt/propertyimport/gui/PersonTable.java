/*
 * Singleton JTable over an UploadRequestTableModel built with this table as its argument. Rows
 * select one at a time and columns do not auto-resize, so the widths in
 * UploadRequestTableModel.columnWidths hold; they are set at construction and again after every
 * refresh.
 */
package asi.advclt.propertyimport.gui;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * The upload queue (TransferLauncher.getTransferQueue) as a table; the twin of ResultsTable for
 * downloads.
 */
public class PersonTable extends JTable {
	public UploadRequestTableModel model = null;
	private static PersonTable instance = null;

	public static PersonTable getInstance() {
		if (instance == null) {
			instance = new PersonTable();
		}
		return instance;
	}

	private PersonTable() {
		model = new UploadRequestTableModel(this);
		this.setModel(model);
		this.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		applyColumnWidths();
	}

	public void refresh() {
		try {
			// A failed reload is only printed; the widths are still reapplied below.
			model.reload();
		} catch (Exception e) {
			e.printStackTrace();
		}
		applyColumnWidths();
	}

	public void applyColumnWidths() {
		TableColumn column = null;
		// The table must have at least as many columns as columnWidths has entries, or getColumn
		// throws.
		for (int i = 0; i < UploadRequestTableModel.columnWidths.length; i++) {
			column = this.getColumnModel().getColumn(i);
			column.setPreferredWidth(UploadRequestTableModel.columnWidths[i]);
		}
	}
}
