package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Event-forwarding listener that passes action events on to the
 * ResultItem's onZoomOut method
 */
class ToolbarEventListener implements ActionListener
{
	ResultItem target = null;
	
	/**
	 * Signals that this object should respond to events for the 
	 * provided dialog
	 * 
	 * @param target the ResultItem that receives the forwarded events
	 */
	ToolbarEventListener(ResultItem target)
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
		// Every forwarded event goes to onZoomOut, so this listener should only be attached to the
		// zoom-out control.
		target.onZoomOut(e);
	}
	
}
