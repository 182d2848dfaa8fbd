/*
 * A chain step node labelled "Step" unless another label is given, passing the workflow and chain
 * on to AbstractNodeButton.
 */
package asi.edms.gui.designer;

/**
 * A sequence step of a chain.
 */
public class StepNode extends AbstractNodeButton
{
    public StepNode(WorkflowDesignPanel workflow, WorkflowChain chain)
    {
        this(workflow, chain, "Step");
    }

    public StepNode(WorkflowDesignPanel workflow, WorkflowChain chain, String label)
    {
        super(workflow, chain, label);
    }
}
