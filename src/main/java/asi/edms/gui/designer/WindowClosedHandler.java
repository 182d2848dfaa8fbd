/*
 * Calls the owning DesignerDialog's onDialogClosed after its window has been closed.
 */
package asi.edms.gui.designer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosedHandler extends WindowAdapter {
	
	DesignerDialog owner = null;

	
	public WindowClosedHandler(DesignerDialog owner) {
		super();
		this.owner = owner;
	}
	
	
	public void windowClosed(WindowEvent e) {
		
		owner.onDialogClosed();
    }
}
