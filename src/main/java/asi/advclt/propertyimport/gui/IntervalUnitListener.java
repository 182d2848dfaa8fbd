/*
 * Forwards every action event unchanged to onIntervalUnitChanged on the TransferPanel given at
 * construction, where the handling happens.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IntervalUnitListener implements ActionListener {
    TransferPanel target;

    IntervalUnitListener(TransferPanel target2) {
        target = target2;
    }

    public void actionPerformed(ActionEvent e) {
        target.onIntervalUnitChanged(e);
    }
}
