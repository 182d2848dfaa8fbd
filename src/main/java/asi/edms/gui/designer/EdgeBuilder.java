/*
 * Builds the edges of a workflow graph from steps that record only what they follow: a step's
 * prevId equals the id, rejId or agrId of the step before it. build finds the type 0 and type 9
 * steps, then visit walks depth-first from the type 0 step and connects each step to the successor
 * findNodeByPrevId finds. Branch and loop steps push a scope on scopeStack; steps with no
 * successor yet are parked in pendingEdges under the innermost scope and linked once that scope's
 * follow-on is known, or to the type 9 step. Each edge connect makes goes into the set getEdges
 * returns.
 */
package asi.edms.gui.designer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

import org.jgraph.graph.Edge;

/**
 *树形关系中增加连结
 */
public class EdgeBuilder
{
	private WorkflowStep nodes[];
	WorkflowStep endNode = null;
	WorkflowStep startNode =null;
    private Set edges;
    /**
     * Scope step to the steps whose outgoing edge still waits for a target; a list is put for each
     * scope as it is pushed, before anything can be parked in it.
     */
    private Hashtable pendingEdges;
    /**
     * Innermost scope on top; the type 9 step stays at the bottom for the whole walk, because each
     * push inside visit is matched by a pop in the same case.
     */
    Stack scopeStack;
    public EdgeBuilder(WorkflowStep nodes[])
    {
		startNode = null;
        edges = new HashSet();
        pendingEdges = new Hashtable();
        scopeStack = new Stack();
        this.nodes = nodes;
	}
    
    /**
     * Expects a type 0 and a type 9 step in nodes, since the start is visited and the end used as
     * a Hashtable key without null checks; with several of a type, the last in the array wins.
     * Visited flags are cleared before the walk.
     */
    public void build()
    {
        for(int i = 0; i < nodes.length; i++)
        {
            nodes[i].setVisited(false);
            if(nodes[i].getTypeId() == 0)
                startNode = nodes[i];
            else
            if(nodes[i].getTypeId() == 9)
                endNode = nodes[i];
        }

        scopeStack.push(endNode);
        pendingEdges.put(endNode, new ArrayList());
        visit(startNode);
        ArrayList pendingE = (ArrayList)pendingEdges.get(endNode);
        // Open ends that reached the outermost scope are linked to the type 9 step, each through
        // the port its own reject flag selects.
        for(int i = 0; i < pendingE.size(); i++)
        {
            WorkflowStep step = (WorkflowStep)pendingE.get(i);
            connect(step, endNode, step.isRejectAsDefault());
        }

	}

    private void addToCurrent(Object pWFStep)
    {
        ArrayList currentList = (ArrayList)pendingEdges.get(scopeStack.peek());
        currentList.add(pWFStep);
	}
	
    /**
     * The visited flag keeps a step reached along several paths from being walked twice. The flag
     * each case sets through setRejectAsDefault decides which out-port a parked step later leaves
     * by; true selects the port connect uses for reject edges.
     */
    private void visit(WorkflowStep currentNode)
    {
        if(currentNode.isVisited())
            return;
        currentNode.setVisited(true);
        Object obj = null;
        ArrayList endList = null;
        // Types without a case, such as 10 from normalizeTypes, get no outgoing edge here.
        switch(currentNode.getTypeId())
        {
            // The start's successor is the step whose prevId is 0; with none, the start gets no
            // outgoing edge and nothing is parked.
            case 0: // '\0'
                {
                    WorkflowStep successor = findNodeByPrevId(0);
                    if(successor != null)
                    {
                        connect(currentNode, successor, false);
                        visit(successor);
                        break;
                    }
                    currentNode.setRejectAsDefault(false);
                    break;
                }

            // A plain step's successor has its id as prevId; with none, the step is parked in the
            // current scope to leave through its non-reject port.
            case 1: // '\001'
                {
                        WorkflowStep successor = findNodeByPrevId(currentNode.getId());
                        if(successor != null)
                        {
                            connect(currentNode, successor, false);
                            visit(successor);
                            break;
                    }
                    currentNode.setRejectAsDefault(false);
                    addToCurrent(currentNode);
                    break;
                }

            case 2: // '\002'
                {
                    // The branch opens its own scope, so open ends inside either side collect in
                    // its list rather than the enclosing one.
                    scopeStack.push(currentNode);
                    pendingEdges.put(currentNode, new ArrayList());
                    WorkflowStep rejSuccessor = findNodeByPrevId(currentNode.getRejId());
                    if(rejSuccessor != null)
                    {
                        connect(currentNode, rejSuccessor, true);
                        currentNode.setRejectAsDefault(false);
                        visit(rejSuccessor);
                    } else
                    {
                        currentNode.setRejectAsDefault(true);
                        addToCurrent(currentNode);
                    }
                    WorkflowStep agrSuccessor = findNodeByPrevId(currentNode.getAgrId());
                    if(agrSuccessor != null)
                    {
                        connect(currentNode, agrSuccessor, false);
                        // The flag lives on the step, not in the list, so the value set last in
                        // this case is the one used when the branch itself is later linked as an
                        // open end.
                        currentNode.setRejectAsDefault(true);
                        visit(agrSuccessor);
                    } else
                    {
                        currentNode.setRejectAsDefault(false);
                        addToCurrent(currentNode);
                    }
                    // The follow-on is the step whose prevId equals the branch id. Example: with
                    // no rejId successor the branch is parked with flag true, a plain step ending
                    // the agrId path is parked with flag false, and both are linked to the
                    // follow-on, the branch through its reject port; the check below is skipped
                    // since the branch is already listed.
                    WorkflowStep successor = findNodeByPrevId(currentNode.getId());
                    ArrayList branchList = (ArrayList)pendingEdges.get(currentNode);
                    // Popped before linking so that, without a follow-on, the branch's open ends
                    // move to the enclosing scope's list.
                    scopeStack.pop();
                    if(successor == null)
                    {
                        Object parentScope = scopeStack.peek();
                        ArrayList parentList = (ArrayList)pendingEdges.get(parentScope);
                        parentList.addAll(branchList);
                    } else
                    {
                        for(int i = 0; i < branchList.size(); i++)
                        {
                            WorkflowStep step = (WorkflowStep)branchList.get(i);
                            connect(step, successor, step.isRejectAsDefault());
                        }

                        // a branch missing one of its outcomes links directly to the following node
                        if((agrSuccessor == null || rejSuccessor == null) && !branchList.contains(currentNode))
                        {
                            connect(currentNode, successor, currentNode.isRejectAsDefault());
                        }
                        visit(successor);
                        pendingEdges.remove(currentNode);
                    }
                    break;
                }

            case 3: // '\003'
                {
                    // A loop collects the open ends of its agrId path in its own scope and, once
                    // that path is walked, links them back into the loop step.
                    scopeStack.push(currentNode);
                    pendingEdges.put(currentNode, new ArrayList());
                    WorkflowStep agrSuccessor = findNodeByPrevId(currentNode.getAgrId());
                    if(agrSuccessor != null)
                    {
                        connect(currentNode, agrSuccessor, false);
                        visit(agrSuccessor);
                        // open ends of the loop body lead back to this node
                        ArrayList loopList = (ArrayList)pendingEdges.get(currentNode);
                        for(int i = 0; i < loopList.size(); i++)
                        {
                            WorkflowStep step = (WorkflowStep)loopList.get(i);
                            connect(step, currentNode, step.isRejectAsDefault());
                        }
                        currentNode.setRejectAsDefault(true);
                    } else
                    {
                        currentNode.setRejectAsDefault(false);
                        addToCurrent(currentNode);
                    }
                    pendingEdges.remove(currentNode);
                    scopeStack.pop();
                    // With the scope popped, the loop's exit is the step whose prevId equals its
                    // id, reached through the reject port; without one the loop is parked in the
                    // enclosing scope with the reject flag set.
                    WorkflowStep successor = findNodeByPrevId(currentNode.getId());
                    if(successor != null)
                    {
                        connect(currentNode, successor, true);
                        visit(successor);
                        break;
                    }
                    currentNode.setRejectAsDefault(true);
                    addToCurrent(currentNode);
                    break;
                }

            case 7: // '\007'
                {
        			// Handles both sides like a branch but opens no scope: a missing side parks
        			// the step in the type 9 step's list, not the current scope. normalizeTypes
        			// gives branches and loops this type.
        			WorkflowStep successor = findNodeByPrevId(currentNode.getRejId());
        			if(successor != null)
        			{
        				connect(currentNode, successor, true);
                        visit(successor);
        			}
        			else
        			{
                        currentNode.setRejectAsDefault(true);
                        endList = (ArrayList)pendingEdges.get(endNode);
                        endList.add(currentNode);
        			}                    
                    
                    successor = findNodeByPrevId(currentNode.getAgrId());
                    if(successor != null)
                    {
                        connect(currentNode, successor, false);
                        visit(successor);
                    }else
                    {
                        currentNode.setRejectAsDefault(false);
                        endList = (ArrayList)pendingEdges.get(endNode);
                        endList.add(currentNode);                    	
                    }
                    break;
                }

            case 6: // '\006'
                {
                    // A jump ends its path (stop, or back to the submitter); it is drawn linked
                    // to the end node.
                    currentNode.setRejectAsDefault(false);
                    ((ArrayList)pendingEdges.get(endNode)).add(currentNode);
                    break;
                }

            case 8: // '\b'
                {
                    // Only the agrId successor is followed; without one the step goes to the type
                    // 9 step's list. normalizeTypes gives plain steps this type.
                    WorkflowStep successor = findNodeByPrevId(currentNode.getAgrId());
                    if(successor != null)
                    {
                        connect(currentNode, successor, false);
                        visit(successor);
                    }else
                    {
                        currentNode.setRejectAsDefault(false);
                        endList = (ArrayList)pendingEdges.get(endNode);
                        endList.add(currentNode);                    	
                    }
                    break;
                }
        }
	}
	
    /**
     * Linear scan returning the first step in array order whose prevId matches, skipping types 0
     * and 9, or null. A match of type 6 or 10 with a nonzero rejId yields the start step instead,
     * so the edge points back to it and visiting it returns at once.
     */
    private WorkflowStep findNodeByPrevId(int prevId)
    {
        for(int i = 0; i < nodes.length; i++)
            if(prevId == nodes[i].getPrevId() && nodes[i].getTypeId() != 0 && nodes[i].getTypeId() != 9)
            {
            	if((nodes[i].getTypeId()==6||nodes[i].getTypeId()==10)&&nodes[i].getRejId()!=0)
            		return startNode;
                return nodes[i];
            }

        return null;
	}
	
    /**
     * The out-port is chosen with the negated flag, so true means obtainPortOut(false), and
     * changeOutEdge records the edge on the source for that same port. A null source yields null
     * and adds no edge; the target must be non-null whenever the source is.
     */
    private Edge connect(WorkflowStep source, WorkflowStep target, boolean rejectIsDefault)
    {
        MyEdge edge = null;
        if(source != null)
        {
            edge = new MyEdge();
            edge.setSource(source.obtainPortOut(!rejectIsDefault));
            edge.setTarget(target.obtainPortIn());
            source.changeOutEdge(edge, !rejectIsDefault);
            edges.add(edge);
        }
        return edge;
	}
	
    /**
     * Rewrites type ids in place: 6 becomes 10, 2 and 3 become 7, 1 becomes 8, others stay. After
     * it, visit handles former branches and loops as case 7.
     */
    public static void normalizeTypes(WorkflowStep nodes[])
    {
        for(int i = 0; i < nodes.length; i++)
            switch(nodes[i].getTypeId())
            {
                case 6: // '\006'
                    nodes[i].setTypeId(10);
                    break;

                case 2: // '\002'
                case 3: // '\003'
                    nodes[i].setTypeId(7);
                    break;

                case 1: // '\001'
                    nodes[i].setTypeId(8);
                    break;
            }

    }

    /**
     * Returns the builder's own set, which later connect calls keep adding to.
     */
    public Set getEdges()
    {
        return edges;
    }

}
