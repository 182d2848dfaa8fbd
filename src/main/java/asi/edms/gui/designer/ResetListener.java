/*
 * Clears the dialog's input field, sets its manager's counter to zero and shows 0 in its count
 * field when the action fires.
 */
package asi.edms.gui.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetListener implements ActionListener
{
	DesignerDialog window = null;
	ResetListener(
		DesignerDialog que)
	{
		window = que;
	}


	public void actionPerformed(ActionEvent e)
	{
		window.getInputField().setText("");
		window.getManager().getCounter().setCount(0);
		window.countField.setText("0");		
	}
}
