/*
 * Window listener that disposes the given window as soon as a close is requested, which releases
 * its native resources.
 */
package asi.edms.gui.designer;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DisposeOnCloseAdapter
    extends WindowAdapter
{
  Window frame;
  public DisposeOnCloseAdapter(Window frame)
  {
    this.frame = frame;
  }
  public void windowClosing(WindowEvent e)
  {
    frame.dispose();
  }
}
