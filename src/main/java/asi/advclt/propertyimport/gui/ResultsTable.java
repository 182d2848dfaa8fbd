/*
 * Single shared JTable over a RequestTableModel; the first getInstance call builds it, applies
 * preferred column widths, and sets single-row selection with automatic column resizing turned
 * off.
 */
package asi.advclt.propertyimport.gui;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class ResultsTable extends JTable{
	public RequestTableModel model = null;
	public List items = null;
	public boolean initialized = false;
	private int sortColumn = 0;
	private static ResultsTable instance = null;
	
	public static ResultsTable getInstance(){
		if (instance == null){
			instance = new ResultsTable();
			instance.configureTable();
		}
		
		return instance;
	}
	
	private ResultsTable(){
		model = new RequestTableModel();
		this.setModel(model);
		applyColumnWidths();
	}
	
	public void configureTable() {
		this.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}
	
	public void reloadModel() throws Exception{
		model.refresh();
		// Widths are reapplied after each refresh, in case the refresh recreated the columns.
		applyColumnWidths();
	}

	public void applyColumnWidths(){
		TableColumn column = null;
		// Assumes the model has at least five columns and that RequestTableModel.columnWidths has
		// five entries.
		for(int i=0;i<5;i++){
			column = this.getColumnModel().getColumn(i);
			column.setPreferredWidth(RequestTableModel.columnWidths[i]);
		}
	}
}
