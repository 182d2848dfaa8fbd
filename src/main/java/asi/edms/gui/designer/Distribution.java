/*
 * Models the end node of a workflow-designer graph, holding a WFEndStep next to the WFAssignments
 * inherited from MyCell. setWFEndStep keeps the two in step: it stores the end step and then
 * rebuilds the assignment with type id 9 and the step's assignment id. The connection rules make
 * the node terminal, accepting every incoming edge and refusing every outgoing one.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;
import asi.edms.data.WFEndStep;

import org.jgraph.graph.DefaultPort;

public class Distribution extends MyCell {

    /**
     * The field has the same name as its type. Where WFEndStep is used as an expression inside
     * this class, such as WFEndStep.setName, Java resolves it to this field and not to the class.
     */
    private WFEndStep WFEndStep;
    public Distribution()
    {
        // The cast selects the MyCell constructor that takes a WFAssignments, and the null
        // assignment is then replaced by setWFEndStep.
        super((WFAssignments)null);        //call superclass constructor

        // A new end step has no assignment id of its own, so whatever its getter returns is copied
        // into the assignment.
        setWFEndStep(new WFEndStep());    //initialize end step attribute

        WFEndStep.setName("End");          //set user text

        setTypeId( 9 );

        initColor();                  //set icon color
    }

    public Distribution(WFEndStep assignment)
    {
        super((WFAssignments)null);        //call superclass constructor

        setWFEndStep(assignment);    //initialize end step attribute

        setTypeId( 9 );

        initColor();                  //set icon color
    }

    public Distribution(DefaultPort port, WFEndStep WFEndStep)
    {
        // Only stores the port and the step. Unlike the other constructors it does not call
        // setTypeId or initColor.
        super(port, null);
        setWFEndStep(WFEndStep);
    }

    public WFEndStep getWFEndStep()
    {
        return toWFEndStep( this.WFEndStep, getSgnmt() );
    }

    public void setWFEndStep(WFEndStep WFEndStep)
    {
        this.WFEndStep = WFEndStep;
        // Reuses the current assignment when there is one, so only its type id and assignment id
        // change. A null step sets the assignment to null.
        setSgnmt(toWFAssignments( getSgnmt(), WFEndStep ));
    }

    //-------------------------------------------------------------------------------
    //returns the WFEndStep unchanged
    //-------------------------------------------------------------------------------
    private static WFEndStep toWFEndStep( WFEndStep aWFEndStep, WFAssignments aWFAssignments )
    {
        return aWFEndStep;
    }

    //-------------------------------------------------------------------------------
    //converts WFEndStep to WFAssignments
    //-------------------------------------------------------------------------------
    private static WFAssignments toWFAssignments(WFAssignments aWFAssignments, WFEndStep aWFEndStep )
    {
        // Returns null for a missing step and ignores any assignment passed in.
        if( aWFEndStep==null ) return null;
        if( aWFAssignments==null )
           aWFAssignments = new WFAssignments();
        aWFAssignments.setTypeId( 9 );
        aWFAssignments.setWfAssignmentId( aWFEndStep.getAssignmentId() );
        return aWFAssignments;
    }

    public String toString()      //overridden method
    {
        // Requires a step to be set, since a null WFEndStep throws NullPointerException here.
        return WFEndStep.getName();
    }

    public boolean allowAddIn(DefaultPort port, MyEdge edge)
    {
        return true;
    }

    /**
     * Always refuses outgoing edges, which makes this node the end of any path, while allowAddIn
     * accepts every incoming edge.
     */
    public boolean allowAddOut(DefaultPort port, MyEdge edge) { return false; }
}
