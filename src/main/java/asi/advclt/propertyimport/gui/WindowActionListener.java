package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Despite the name, it opens the root folder in the window.
 */
class WindowActionListener implements ActionListener
{
	MainFrame window;
	
	WindowActionListener(MainFrame window)
	{
		this.window = window;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		window.openRootFolder();
	}
}
