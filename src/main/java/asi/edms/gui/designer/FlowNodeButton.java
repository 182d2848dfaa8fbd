package asi.edms.gui.designer;

/**
 * The Start or End node of a chain.
 */
public class FlowNodeButton extends AbstractNodeButton
{
    /**
     * No chain is passed where StepNode passes one, since Start and End stand outside any chain.
     */
    public FlowNodeButton(WorkflowDesignPanel workflow, String label)
    {
        super(workflow, null, label);
    }

    public void updateLabel(String label)
    {
        setLabel(label);
    }
}
