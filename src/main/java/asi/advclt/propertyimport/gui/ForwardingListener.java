/*
 * Hands every action event, unchanged, to the onStretch method of the ResultItem given at
 * construction.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingListener
    implements ActionListener
{
	ResultItem item = null;
	ForwardingListener(ResultItem it)
	{
		item = it;
	}

	public void actionPerformed(ActionEvent e)
	{
		item.onStretch(e);
	}

}
