/*
 * Action listener that ignores the event details and asks the MainFrame it was built with to show
 * its protocol configuration.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyForwardingListener implements ActionListener
{

	MainFrame window;
	
	KeyForwardingListener(MainFrame window)
	{
		this.window = window;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Every action forwards to showProtocolConfig.
		window.showProtocolConfig();
	}

}
