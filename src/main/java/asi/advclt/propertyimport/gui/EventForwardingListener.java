package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Basic event-forwarding listener
 */
class EventForwardingListener implements ActionListener
{
	ResultItem target = null;
	
	/**
	 * Signals that this object should respond to events for the 
	 * provided dialog
	 * 
	 * @param target the ResultItem that receives the forwarded events
	 */
	EventForwardingListener(ResultItem target)
	{
		this.target = target;
	}
	
	/**
	 * Executed whenever an action event is fired by the object
	 * the forwarding listener is attached to.  When this 
	 * method is called, the action is passed on to the ResultItem.
	 * 
	 * @param e the ActionEvent that was fired
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Every forwarded event goes to onFitHeight, whatever component fired it.
		target.onFitHeight(e);
	}
}
