/*
 * Limits a text field to at most two digits. Each typed key that is not a digit, backspace or
 * delete is beeped at and consumed. Once the field already holds two characters, every key except
 * backspace is refused as well.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class DigitOnlyKeyListener
    implements KeyListener
{

    public DigitOnlyKeyListener(JTextField textfield)
    {
        textField = null;
        textField = textfield;
    }

    public void keyTyped(KeyEvent keyevent)
    {
        char c = keyevent.getKeyChar();
        String s = textField.getText();
        // The second test applies to digits and to delete alike, so at length 2 only backspace
        // gets through.
        if(!Character.isDigit(c) && c != '\b' && c != '\177')
        {
            textField.getToolkit().beep();
            keyevent.consume();
            System.out.println("beep 1");
        } else
        if(c != '\b' && s.length() >= 2)
        {
            textField.getToolkit().beep();
            keyevent.consume();
            System.out.println("beep 2");
        }
    }

    public void keyReleased(KeyEvent keyevent)
    {
    }

    public void keyPressed(KeyEvent keyevent)
    {
    }

    private JTextField textField;
}
