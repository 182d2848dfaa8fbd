/*
 * Forwards every action event it receives to the MainActionHandler given at construction.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDispatcher implements ActionListener
{
	MainActionHandler handler;

	ActionDispatcher(MainActionHandler handler)
	{
		this.handler = handler;
	}

	public void actionPerformed(ActionEvent e)
	{
		handler.handleAction(e);
	}
}
