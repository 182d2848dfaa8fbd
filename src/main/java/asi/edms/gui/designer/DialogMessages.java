/*
 * Static helpers, each showing one fixed warning text in a modal warning box over the given owner;
 * every public method goes through show.
 */
package asi.edms.gui.designer;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The designer's warning messages.
 */
public class DialogMessages
{
    /**
     * With a null owner JOptionPane falls back to its default frame and centres the box on screen.
     */
    private static void show(Component owner, String message)
    {
        JOptionPane.showMessageDialog(owner, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    public static void showNameRequired(Component owner)
    {
        show(owner, "Please input a name.");
    }

    public static void showPresenterTransactorRequired(Component owner)
    {
        show(owner, "Please select a presenter and at least one transactor.");
    }

    public static void showUnavailablePosition(Component owner)
    {
        show(owner, "A step of this kind can only be added at the end of a chain.");
    }

    public static void showDistributionNoRouting(Component owner)
    {
        show(owner, "The distribution step has no routing.");
    }

    public static void showNoRouting(Component owner)
    {
        show(owner, "This step has no routing.");
    }

    public static void showDefineStepFirst(Component owner)
    {
        show(owner, "Please define the step first.");
    }
}
