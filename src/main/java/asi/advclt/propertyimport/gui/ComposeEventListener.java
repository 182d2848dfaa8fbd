package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Basic event-forwarding listener that passes action events on to the
 * ResultViewerPanel's onLastClick method.
 */
class ComposeEventListener implements ActionListener
{
	/**
	 * This is the panel that receives every action this listener is registered on.
	 */
	ResultViewerPanel composer;
	
	/**
	 * @param composer the ResultViewerPanel that receives the forwarded events
	 */
	ComposeEventListener(ResultViewerPanel composer)
	{
		this.composer = composer;
	}
	
	/**
	 * Executed whenever an action event is fired by the object
	 * the forwarding listener is attached to.  When this 
	 * method is called, the action is passed on to the ResultViewerPanel.
	 * @param e the ActionEvent that was fired
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// The event is passed along unchanged so that onLastClick can inspect its source or
		// command.
		composer.onLastClick(e);
	}
}
