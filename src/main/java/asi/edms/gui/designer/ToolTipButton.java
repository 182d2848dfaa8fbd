/*
 * Icon button whose tooltip text is also its action command.
 */
package asi.edms.gui.designer;

import javax.swing.Icon;
import javax.swing.JButton;

public class ToolTipButton extends JButton {
	
	public ToolTipButton(String tip, Icon icon) {
		super(icon);
		setToolTipText(tip);
		setActionCommand(tip);
	}
}
