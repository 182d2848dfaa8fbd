package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Event-forwarding listener that passes action events on to the
 * ImageMetadataDialog's onZoomOut method
 */
class ToolbarEventListener implements ActionListener
{
	ImageMetadataDialog target = null;
	
	/**
	 * Signals that this object should respond to events for the 
	 * provided dialog
	 * 
	 * @param target the ImageMetadataDialog that receives the forwarded events
	 */
	ToolbarEventListener(ImageMetadataDialog target)
	{
		this.target = target;
	}
	
	/**
	 * Executed whenever an action event is fired by the object
	 * the forwarding listener is attached to.  When this 
	 * method is called, the action is passed on to the ImageMetadataDialog.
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
