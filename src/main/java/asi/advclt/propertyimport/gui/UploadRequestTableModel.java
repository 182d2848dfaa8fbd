/*
 * Table model that lists the transfer queue from TransferLauncher, one read-only row of seven
 * display values per DocImportRecord. reload fetches the queue and then rebuilds the rows from it.
 * The constructor runs it once and only prints a failure, leaving the table empty in that case.
 */
package asi.advclt.propertyimport.gui;

import asi.edms.data.DocImportRecord;

import java.sql.Timestamp;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class UploadRequestTableModel extends AbstractTableModel {
private Vector rows = new Vector();
private String[] columnNames = {"Request Time","Completion Time","Source","Type","Target Folder","Status","Size"};
public String[] displayColumnNames = new String[]{"Request Time", "Completion Time","Source","Type", "Target Folder", "Status","Size"};
/**
 * Preferred widths, one per column, in columnNames order.
 */
public static final int[] columnWidths = new int[]{100,100,160,70,160,75,75};
private List requests = null;
public PersonTable controller = null;
private Format dateFormat = null;

public UploadRequestTableModel(PersonTable context){
	this.controller = context;
	try{
		dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		reload();		
	}catch(Exception e){
		e.printStackTrace();
	}
}

public void reload() throws Exception{
	fetchRequests();
	rebuildRows();
}

public void rebuildRows() throws Exception{
	// A null queue keeps the previous rows.
	if (requests != null){
		rows = new Vector();
		DocImportRecord request = null;
		for(int i=0;i<requests.size();i++){
			Vector row = new Vector();
			Object value = null;
			request = (DocImportRecord)requests.get(i);
			// A missing start time shows as an empty cell, while a missing end time shows as
			// "N/A".
			value = request.getStartTime()== null ? "":request.getStartTime().toString();
			row.addElement(value);
			
			value =  formatTime(request.getEndTime()); 
			row.addElement(value);
			
			row.addElement(request.getResourceName());
			row.addElement(request.getResourceType());
			row.addElement(request.targetPath);
			row.addElement(request.getStatusText());
			row.addElement(formatSize(request.getSize()));
			rows.addElement(row);
		}
		
		// The change event is fired only when the queue holds at least one request.
		if (requests.size() > 0) {
			fireTableChanged(null);
		}
	}
}

/**
 * Picks the largest unit the size reaches and divides with truncation: 1023 gives "1023B", 1536
 * gives "1KB", 5000000 gives "4MB" and 3221225472 gives "3GB".
 */
private String formatSize(long size){
	String sizeText = null;
	if (size < 1024){//1024 bytes
		sizeText = new StringBuffer().append(String.valueOf(size)).append("B").toString();
	}else{
		if (size < 1048576){//1024*1024 kbytes
			sizeText = new StringBuffer().append(String.valueOf(size/1024)).append("KB").toString();
		}else{
			if (size < 1073741824){//1024*1024*1024 mbytes
				sizeText = new StringBuffer().append(String.valueOf(size/1024/1024)).append("MB").toString();
			}else{//gbytes
				sizeText = new StringBuffer().append(String.valueOf(size/1024/1024/1024)).append("GB").toString();
			}
		}
	}
	
	return sizeText;
}

private String formatTime(Timestamp date){
	String dateString = "N/A";
	if (date != null){
		return date.toString();
	}
	return dateString;
}

private void fetchRequests() throws Exception{
	requests = TransferLauncher.getTransferQueue();
}


public int getColumnCount() {
return this.columnNames.length;
}

public int getRowCount() {
	return this.rows.size();
}

public String getColumnName(int columnIndex) {
	return columnNames[columnIndex];
}

public Object getValueAt(int rowIndex, int columnIndex) {
	Object value = null;
	// Rows past the end give null instead of throwing.
	if ( rowIndex < rows.size()){
		Vector row = (Vector) rows.elementAt(rowIndex);
		value = row.elementAt(columnIndex);
	}
	
	return value;
}

/**
 * Takes the class of the value in row 0, so it is null when the table is empty or that cell is
 * null.
 */
public Class getColumnClass(int columnIndex) {
	Class columnClass = null;
	Object value = getValueAt(0, columnIndex);
	if (value != null){
		columnClass = value.getClass();
	}
	return columnClass;
}
    
public boolean isCellEditable(int rowIndex, int columnIndex) {
	return false;
}
 
public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	Vector row = null;
	// Changes only the in-memory cell; no change event is fired and the record is untouched.
	if (rows.size() > 0){
		row = (Vector) rows.elementAt(rowIndex);
		row.setElementAt(aValue,columnIndex);

		
	}
}
}
