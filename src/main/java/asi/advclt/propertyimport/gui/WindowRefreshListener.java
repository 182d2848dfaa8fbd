/*
 * Calls MainFrame.exitApplication on every action event, whatever its command; the event itself is
 * not passed on.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WindowRefreshListener implements ActionListener
{
	MainFrame window;
	
	WindowRefreshListener(MainFrame window)
	{
		this.window = window;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		window.exitApplication();
	}
}
