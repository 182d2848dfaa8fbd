/*
 * Renders a table cell that holds a list of Operator objects as one label per operator, stacked in
 * a single column. Each label has a group or user icon and takes the table's selection or normal
 * colours.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.Icons;
import asi.edms.data.Operator;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OperatorListRenderer extends JLabel implements TableCellRenderer {

	
	
	public OperatorListRenderer() {
		super();
		// JLabel is not opaque by default, so without this the selection and normal backgrounds
		// set below would not be painted.
		setOpaque(true);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if(isSelected) {
            this.setBackground(table.getSelectionBackground());
            this.setForeground(table.getSelectionForeground());
		}
        else {
        	this.setBackground(table.getBackground());
            this.setForeground(table.getForeground());
		}
		
		// Return an empty label, if no list found.
		if(value == null) {
			// A new label is returned instead of this renderer, so the colours set just above do
			// not apply to empty cells.
			return new JLabel("");
		}
		
        // Every element must be an Operator, or the cast inside the loop throws
        // ClassCastException.
        List list = (List)value;
        
        int numItems = list.size();
        // One renderer instance serves every cell, so labels left from the previously rendered
        // cell are removed before the new ones are added.
        this.removeAll();
        if(numItems > 0) {
        	// Three operators give a 3-by-1 grid. An empty list adds no labels and returns this
        	// renderer blank, showing only its background.
        	this.setLayout(new GridLayout(numItems, 1));
        	
        	for(int i = 0; i < numItems; i++) {
        		Operator operator = (Operator)list.get(i);
        		
        		JLabel label = new JLabel(operator.getOperatorName());
        		if(isSelected) {
                    label.setBackground(table.getSelectionBackground());
                    label.setForeground(table.getSelectionForeground());
        		}
                else {
                	label.setBackground(table.getBackground());
                    label.setForeground(table.getForeground());
        		}
        		
        		// Assign icon based on operator type.
        		if(operator.isGroup()) {
        			label.setIcon(Icons.getGroupIcon());
        		}
        		else {
        			label.setIcon(Icons.getUserIcon());
        		}
        		
        		this.add(label);
        	}
        	
        }

		return this;
	}
	
	
	
	
}
