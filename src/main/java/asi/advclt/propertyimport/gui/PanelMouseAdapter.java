/*
 * Passes every mouse click on the component it is attached to on to FolderTree.onMouseClick;
 * MouseAdapter's empty defaults ignore all other mouse events.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelMouseAdapter extends MouseAdapter
{
	FolderTree panel;
	
	PanelMouseAdapter(FolderTree panel)
	{
		this.panel = panel;
	}
	
	public void mouseClicked(MouseEvent event)
	{
		panel.onMouseClick(event);
	}
}
