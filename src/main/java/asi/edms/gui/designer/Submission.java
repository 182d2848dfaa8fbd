/*
 * The start step cell, which holds a WFStartStep instead of an assignment and refuses every
 * incoming link.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;
import asi.edms.data.WFStartStep;

import org.jgraph.graph.DefaultPort;

/**
 * Start cell of a workflow: never takes an incoming edge and has one outgoing edge.
 */
public class Submission extends MyCell {

    private WFStartStep WFStartStep;

    public Submission()
    {
        // With no assignment the cell still gets a port and the default look, but getId and
        // getPrevId return -1 and its name comes from the start step.
        super((WFAssignments)null);
        setWFStartStep(new WFStartStep());
        WFStartStep.setName("Start");
        // Type 0 is set after the superclass has coloured the cell with the default type, so
        // initColor must run again to make it yellow.
        setTypeId( 0 );
        initColor();
    }

    public Submission(DefaultPort port, WFStartStep WFStartStep)
    {
        super(port, null);
        setWFStartStep(WFStartStep);
        setTypeId( 0 );
        initColor();
    }

    public WFStartStep getWFStartStep()
    {
        return WFStartStep;
    }

    public void setWFStartStep(WFStartStep WFStartStep)
    {
        this.WFStartStep = WFStartStep;
    }

    public String toString()
    {
        return WFStartStep == null ? "" : WFStartStep.getName();
    }

    public boolean allowAddIn(DefaultPort port, MyEdge edge)
    {
        return false;
    }
}
