package asi.advclt.propertyimport.gui;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * The upload queue (TransferLauncher.getTransferQueue) as a table; the twin of ResultsTable for
 * downloads.
 */
public class PersonTable extends JTable {
	public RequestTableModel2 model = null;
	private static PersonTable instance = null;

	public static PersonTable getInstance() {
		if (instance == null) {
			instance = new PersonTable();
		}
		return instance;
	}

	private PersonTable() {
		model = new RequestTableModel2(this);
		this.setModel(model);
		this.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		applyColumnWidths();
	}

	public void refresh() {
		try {
			model.reload();
		} catch (Exception e) {
			e.printStackTrace();
		}
		applyColumnWidths();
	}

	public void applyColumnWidths() {
		TableColumn column = null;
		for (int i = 0; i < RequestTableModel2.columnWidths.length; i++) {
			column = this.getColumnModel().getColumn(i);
			column.setPreferredWidth(RequestTableModel2.columnWidths[i]);
		}
	}
}
