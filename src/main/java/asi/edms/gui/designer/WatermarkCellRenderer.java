package asi.edms.gui.designer;

import asi.edms.data.WatermarkEntry;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders WatermarkEntry list entries by their second value; a null entry shows a fresh "(no
 * watermark)" label.
 */
public class WatermarkCellRenderer extends JLabel implements ListCellRenderer 
{
	public WatermarkCellRenderer() {
		setOpaque(true);
		setHorizontalAlignment(LEFT);
		setVerticalAlignment(CENTER);
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// A new unstyled label is returned here, so the null entry never shows selection colors.
		if (value == null)
		{
			JLabel nilLabel = new JLabel("(no watermark)");
			return nilLabel;
		}else
		{
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			// Any non-null value must be a WatermarkEntry, otherwise a ClassCastException is thrown.
			setText(((WatermarkEntry) value).getSecond());
			setFont(list.getFont());
			return this;
		}
	}
}
