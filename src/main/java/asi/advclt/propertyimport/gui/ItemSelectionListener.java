/*
 * Callback interface through which a chosen OperatorUser is reported to a listener.
 */
package asi.advclt.propertyimport.gui;

import asi.edms.data.OperatorUser;

public interface ItemSelectionListener {
	public void itemSelected(OperatorUser anOperator);

}
