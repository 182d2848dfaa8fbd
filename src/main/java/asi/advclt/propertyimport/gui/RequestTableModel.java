/*
 * Presents the shared AdvClientMain.items list of DownloadTask entries as a read-only,
 * seven-column Swing table. refresh takes the list reference, then reloadRows turns each task into
 * a Vector of display strings, which getValueAt serves. The rows are rebuilt only when refresh or
 * reloadRows is called, so changes to the task list show up only after one of those calls.
 */
package asi.advclt.propertyimport.gui;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import asi.advclt.docimp.DownloadTask;

public class RequestTableModel extends AbstractTableModel {

	private Vector rows = new Vector();
	private String[] columnNames  = { 
				"Request Time", 
				"Completion Time", 
				"Source", 
				"Type", 
				"Target Folder", 
				"Status", 
				"Size" };

	public String[] headerNames = { 
				"Request Time", 
				"Completion Time", 
				"Source", 
				"Type", 
				"Target Folder", 
				"Status", 
				"Size" };

	/**
	 * Widths follow the order of the seven column names.
	 */
	public static final int[] columnWidths = { 100, 100, 160, 70, 160, 75, 75};

	private List requests = null;  
	
	/**
	 * Any failure during the first load is printed rather than thrown, so the model still starts
	 * with an empty row set.
	 */
	public RequestTableModel() {
		
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
		refresh();
	}
	
	public void refresh() throws Exception {
		loadRequests();
		reloadRows();
	}
	
	public void reloadRows() throws Exception {
		if (requests == null) return;
		
		rows = new Vector();
		java.util.Date reqTime = null;
		DownloadTask request = null;
		for (int i = 0; i < requests.size(); i++) {
			Vector columns = new Vector();
			int col = 0;
			request = (DownloadTask)requests.get(i);
			columns.addElement(
					(request.startTime == null) ? "" : request.startTime.toString());
			columns.addElement(
					(request.endTime == null) ? "" : request.endTime.toString());
			columns.addElement(baseName(request.getSourcePath()));
			columns.addElement(typeLabel(request.getResourceType()));
			columns.addElement(
					(request.getTargetFolder() == null) ? "" : request.getTargetFolder().trim());
			columns.addElement(request.getStatus());
			columns.addElement(formatSize(request.getStatus(), request.getSize()));
			
			rows.addElement(columns);
		}
		// A change event is fired only when at least one request exists.
		if (requests.size() > 0) {
			fireTableChanged(null);			
		}
	}
	
	/**
	 * Status "W" yields "N/A". Otherwise the size is truncated by integer division, so 1536 gives
	 * "1KB" and 5242880 gives "5MB".
	 */
	private String formatSize(String status, long size) {
		String result = "N/A";
		if (!status.equals("W")) {
			if (size < 1024) result = String.valueOf(size) + "B";
			else if (size < 1048576) result = String.valueOf(size / 1024) + "KB";
			else if (size < 1073741824) result = String.valueOf(size / 1024 / 1024) + "MB";
			else result = String.valueOf(size / 1024 / 1024 / 1024) + "GB";
		}
		return result;
	}
	
	/**
	 * Keeps the text after the last platform separator. With "/" as the separator, "a/b/c.txt"
	 * gives "c.txt", and a path without a separator is returned whole.
	 */
	private String baseName(String path) {
		String basename = path;
		int index = path.lastIndexOf(File.separator);
		if (index >= 0) {
			basename = path.substring(index + 1, path.length());
		}
		return basename;
	}
	
	private String typeLabel(String resType) {
		String label = null;
		if (resType.equals("F")) label = "File";
		else if (resType.equals("D")) label = "Folder";
		else label = " ";
		return label;
	}

	private void loadRequests() throws Exception {
		requests = AdvClientMain.items;
	}


	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		Object value = null;
		Vector column = null;

		try	{
			// A row past the end yields null instead of an exception.
			if (row < rows.size()) {
				column = (Vector)rows.elementAt(row);
				value = column.elementAt(col);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;
	}

	public Class getColumnClass(int col) {
		Class dataType = null;
		// The column type comes from the first row, so an empty table gives null.
		Object dataValue = getValueAt(0, col);

		if (dataValue != null)
			dataType = dataValue.getClass();

		return dataType;
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
