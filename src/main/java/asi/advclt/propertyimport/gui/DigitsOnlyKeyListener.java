/*
 * Filters keystrokes typed into one text field. A non-digit, or a keystroke that would go past
 * four characters, is consumed with a beep.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

// Limits the field to at most four digits.
public class DigitsOnlyKeyListener implements KeyListener {
    private JTextField textField = null;

    public DigitsOnlyKeyListener(JTextField tf) {
        textField = tf;
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Only keyTyped does any filtering, and consuming the event stops the field from inserting the
     * character. Backspace and delete get past the digit test, but only backspace is exempt from
     * the length test.
     */
    public void keyTyped(KeyEvent e) {
        char character = e.getKeyChar();
        if (!Character.isDigit(character)) {
            if (!(character == '\b' || character == 127)) {
                textField.getToolkit().beep();
                e.consume();
                return;
            }
        }
        if (character != '\b' && textField.getText().length() >= 4) {
            textField.getToolkit().beep();
            e.consume();
        }
    }
}
