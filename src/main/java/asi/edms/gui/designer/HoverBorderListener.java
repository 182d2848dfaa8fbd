/*
 * Mouse listener that gives one component an etched border while the pointer is over it and
 * removes the border when the pointer leaves.
 */
package asi.edms.gui.designer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class HoverBorderListener extends MouseAdapter
{
    private JComponent component = null;

    public HoverBorderListener( JComponent component )
    {
        this.component = component;
    }

    public void mouseEntered( MouseEvent e )
    {
        component.setBorder( BorderFactory.createEtchedBorder() );
    }

    public void mouseExited( MouseEvent e )
    {
        // Setting null removes any border, including one the component had before the pointer
        // entered.
        component.setBorder( null );
    }
}
