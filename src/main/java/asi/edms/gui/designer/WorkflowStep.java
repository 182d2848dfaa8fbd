/*
 * Contract for a step in the workflow graph: its id and the agr, rej, type and prev ids, a visited
 * flag, JGraph in and out ports, assignments, the agree step, outgoing-edge changes and a
 * reject-as-default flag.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;

import org.jgraph.graph.DefaultPort;

public interface WorkflowStep {
    
    int getId();

    int getAgrId();

    int getRejId();

    int getTypeId();

    int getPrevId();

    void setTypeId(int typeTd);

    boolean isVisited();

    void setVisited(boolean visited);

    DefaultPort obtainPortIn();

    DefaultPort obtainPortOut(boolean forInitialization);

    void setSgnmt(WFAssignments a);

    WorkflowStep getAgree();

    void changeOutEdge(MyEdge edge, boolean done);

    boolean isRejectAsDefault();

    void setRejectAsDefault(boolean value);
}
