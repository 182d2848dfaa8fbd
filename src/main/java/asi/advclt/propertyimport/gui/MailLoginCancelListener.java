/*
 * Keeps the ActionPanel given at construction and hands each action event, unchanged, to that
 * panel's onCancel.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends button actions to ActionPanel.onCancel.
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
		owner.onCancel(event);
	}
}
