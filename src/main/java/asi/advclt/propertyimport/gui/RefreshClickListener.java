/*
 * Forwards every action event unchanged to onRefreshClick on the ResultViewerPanel given at
 * construction, where the handling happens.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshClickListener implements ActionListener {
    ResultViewerPanel target;

    RefreshClickListener(ResultViewerPanel target2) {
        target = target2;
    }

    public void actionPerformed(ActionEvent e) {
        target.onRefreshClick(e);
    }
}
