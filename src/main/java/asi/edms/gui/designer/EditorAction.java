/*
 * Base for named editor commands: callers use execute, which runs perform only when canPerform
 * returns true.
 */
package asi.edms.gui.designer;

public abstract class EditorAction
{
	private String name;
	public EditorAction(String name)
	{
		this.name = name;
	}
    public final void execute()
    {
        if(!canPerform())
            return;
        perform();
    }
    public abstract void perform();

    public abstract boolean canPerform();
}
