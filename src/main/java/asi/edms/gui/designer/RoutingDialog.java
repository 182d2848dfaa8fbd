/*
 * Adapts EditableView to a decision step by keeping the approve and reject sides apart and pushing
 * combined values to the view on every change.
 */
package asi.edms.gui.designer;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

/**
 * Routing of a decision step: as EditableView, with the operators of both the approve and the
 * reject step as transactors.
 */
public class RoutingDialog extends EditableView
{
    private String approveStep = "";
    private String rejectStep = "";
    private List approvers = null;
    private List rejecters = null;

    public RoutingDialog(Frame parent)
    {
        super(parent);
        setTitle("Define Decision Routing");
    }

    public void setContext(WorkflowDesignPanel panel)
    {
        setRoutingSource(panel);
    }

    public void setIndex(int index)
    {
        setSelectedIndex(index);
    }

    public void setApproveStep(String step)
    {
        approveStep = step;
        // The next-step text is rebuilt from both names by each setter, so after only
        // setApproveStep("A") it reads "A / ".
        setNextStep(approveStep + " / " + rejectStep);
    }

    public void setRejectStep(String step)
    {
        rejectStep = step;
        setNextStep(approveStep + " / " + rejectStep);
    }

    public void setPresenters(List operators)
    {
        loadPresenters(operators);
    }

    public void setApprovers(List operators)
    {
        approvers = operators;
        // Every change to either side reloads the transactors with both lists.
        loadTransactors(joinTargets());
    }

    public void setRejecters(List operators)
    {
        rejecters = operators;
        loadTransactors(joinTargets());
    }

    private List joinTargets()
    {
        // Approvers come before rejecters, a null list counts as empty, and an operator on both
        // sides appears twice.
        List all = new ArrayList();
        if (approvers != null)
            all.addAll(approvers);
        if (rejecters != null)
            all.addAll(rejecters);
        return all;
    }

    public void loadAssignments(List matrix)
    {
        loadRoutings(matrix);
    }
}
