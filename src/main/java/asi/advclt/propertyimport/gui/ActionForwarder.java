package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes every action event to the panel's onBrowseDestination.
 */
class ActionForwarder implements ActionListener
{
	TransferPanel target;

	ActionForwarder(TransferPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{
		target.onBrowseDestination(e);
	}
}
