package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the events to the MainFrame's downloadSelected() method
 */
class NotifyActionListener implements ActionListener
{
	MainFrame window;
	
	NotifyActionListener(MainFrame window)
	{
		this.window = window;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Every action forwards to downloadSelected, with no check of the event source.
		window.downloadSelected();
	}
}
