/*
 * Disposes the given DistributionStepDialog as soon as its window starts closing.
 */
package asi.edms.gui.designer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter 
{
	DistributionStepDialog owner;
	
	public WindowCloseHandler(DistributionStepDialog owner) 
	{
		this.owner = owner;	
	}
	
	public void windowClosing(WindowEvent e) 
	{
		owner.dispose();
	}
}
