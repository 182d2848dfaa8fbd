/*
 * Disposes the owning SubmissionStepDialog as soon as a close of its window is requested.
 */
package asi.edms.gui.designer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingHandler extends WindowAdapter {
	
	SubmissionStepDialog owner = null;

	
	public WindowClosingHandler(SubmissionStepDialog owner) {
		super();
		this.owner = owner;
	}
	
	
	public void windowClosing(WindowEvent e) {

		owner.dispose();
	}
}
