package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label followed by its field, in one row.
 */
public class LabeledPanel extends JPanel {
  public LabeledPanel(String label, JComponent field) {
    // Leaves a 5-pixel gap; the field takes all the remaining width.
    super(new BorderLayout(5, 0));
    add(new JLabel(label), BorderLayout.WEST);
    add(field, BorderLayout.CENTER);
  }
}
