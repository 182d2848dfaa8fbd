/*
 * Forwards every action event, unchanged, to the TransferPanel's onBrowseMoveTo handler.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener
{
	TransferPanel dialog;
	
	DialogActionListener(TransferPanel dialog)
	{
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		dialog.onBrowseMoveTo(event);
	}
}
