package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends button actions to ActionPanel.onAction.
 */
class MailLoginCancelListener implements ActionListener
{
	ActionPanel owner;
	
	MailLoginCancelListener(ActionPanel owner)
	{
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		owner.onAction(event);
	}
}
