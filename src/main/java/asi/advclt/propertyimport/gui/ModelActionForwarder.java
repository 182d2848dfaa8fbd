/*
 * Forwards every action event it receives, unchanged, to the ResultViewerPanel's onPreviousClick
 * handler.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModelActionForwarder implements ActionListener {
	ResultViewerPanel model;
	
	ModelActionForwarder(ResultViewerPanel m)
	{
		this.model = m;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		model.onPreviousClick(e);
	}
}
