package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the schedule box's action to the panel's onScheduleToggled.
 */
class ButtonClickAction implements ActionListener {
    TransferPanel target;
    ButtonClickAction(TransferPanel target) {
        this.target = target;
    }
    public void actionPerformed(ActionEvent e) {
        // The event is passed on unchanged, so the handler sees the original source.
        target.onScheduleToggled(e);
    }
}
