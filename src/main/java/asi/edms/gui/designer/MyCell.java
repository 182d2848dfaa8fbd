/*
 * Carries one workflow step in the graph: the step's data, a type id that picks its colour, and
 * the ports through which its links are found. Links are not stored on the cell; getOutEdges
 * rebuilds them on each call from the edges of its port children, and getAgree and allowAddOut
 * build on that. The allowAdd methods are the rules that the graph model and the graph consult
 * when a link end is attached.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.tree.TreeNode;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/**
 * A workflow step cell of the designer graph. It carries the step's assignment (sgnmt) and one
 * port, through which all its edges run; Decision, Submission and Distribution refine it.
 */
public class MyCell extends DefaultGraphCell implements WorkflowStep
{
    private WFAssignments sgnmt;
    /**
     * This is the type used when the assignment gives none or gives 0; types 0 and 9 are drawn
     * pale yellow, all others grey.
     */
    private int typeId = 8;
    private boolean visited = false;
    private boolean rejectAsDefault = false;
    private DefaultPort port;

    public MyCell()
    {
        // A new assignment is named "Step" so the cell shows that label.
        this(new WFAssignments());
        getSgnmt().setName("Step");
    }

    public MyCell(WFAssignments sgnmt)
    {
        this(new DefaultPort(), sgnmt);
        // Only this path gives the cell default bounds, opacity, border and colour; the
        // port-and-assignment constructor sets none of them.
        GraphConstants.setBounds(getAttributes(), new Rectangle2D.Double(20, 20, 100, 40));
        GraphConstants.setOpaque(getAttributes(), true);
        GraphConstants.setBorder(getAttributes(), BorderFactory.createRaisedBevelBorder());
        initColor();
    }

    /**
     * A null port leaves the cell without one (Decision adds its own four).
     */
    public MyCell(DefaultPort port, WFAssignments sgnmt)
    {
        super(null);
        setPort(port);
        setSgnmt(sgnmt);
        // A type id of 0 in the assignment counts as unset and keeps the default 8.
        if (sgnmt != null && sgnmt.getTypeId() != 0)
            typeId = sgnmt.getTypeId();
    }

    public DefaultPort getPort()
    {
        return port;
    }

    public void setPort(DefaultPort port)
    {
        // The old port is removed only while it is still a child of this cell, and the new one is
        // added only if it is not one already, so setting the same port twice does nothing.
        if (this.port != null && this.port != port && this.port.getParent() == this)
            remove(this.port);
        this.port = port;
        if (port != null && port.getParent() != this)
            add(port);
    }

    public void initColor()
    {
        Color color = (typeId == 0 || typeId == 9) ? new Color(255, 255, 204) : new Color(212, 208, 200);
        GraphConstants.setGradientColor(getAttributes(), color);
        GraphConstants.setOpaque(getAttributes(), true);
    }

    public WFAssignments getSgnmt()
    {
        return sgnmt;
    }

    public void setSgnmt(WFAssignments a)
    {
        sgnmt = a;
    }

    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public int getId()
    {
        return sgnmt == null ? -1 : sgnmt.getWfAssignmentId();
    }

    public int getAgrId()
    {
        return sgnmt == null ? 0 : sgnmt.getAgreeId();
    }

    public int getRejId()
    {
        return sgnmt == null ? 0 : sgnmt.getRejectId();
    }

    /**
     * -1 for a cell without an assignment (the start step).
     */
    public int getPrevId()
    {
        return sgnmt == null ? -1 : sgnmt.getPrevId();
    }

    public boolean isVisited()
    {
        return visited;
    }

    public void setVisited(boolean visited)
    {
        this.visited = visited;
    }

    public boolean isRejectAsDefault()
    {
        return rejectAsDefault;
    }

    public void setRejectAsDefault(boolean value)
    {
        rejectAsDefault = value;
    }

    public DefaultPort obtainPortIn()
    {
        return port;
    }

    public DefaultPort obtainPortOut(boolean forInitialization)
    {
        return port;
    }

    /**
     * Edges whose source port is a child of this cell.
     */
    public Set getOutEdges()
    {
        // A fresh set is built on each call, so callers may change it, as allowAddOut does. Edges
        // are listed at both of their ports, and the source test keeps only those leaving this
        // cell.
        Set ret = new HashSet();
        for (int i = 0; i < getChildCount(); i++)
        {
            if (!(getChildAt(i) instanceof DefaultPort))
                continue;
            for (Iterator it = ((DefaultPort)getChildAt(i)).edges(); it.hasNext();)
            {
                MyEdge edge = (MyEdge)it.next();
                if (edge.getSource() != null && isNodeChild((TreeNode)edge.getSource()))
                    ret.add(edge);
            }
        }
        return ret;
    }

    /**
     * setDecisionSource(false) relabels the edge, so afterwards an edge leaving a plain step shows
     * no Approve or Reject text.
     */
    public void changeOutEdge(MyEdge edge, boolean approve)
    {
        edge.setApprove(approve);
        edge.setDecisionSource(false);
    }

    public WorkflowStep getAgree()
    {
        // allowAddOut lets a plain step have only one out edge, so the first one found with a
        // target gives the next step, which is the parent of that target port.
        for (Iterator it = getOutEdges().iterator(); it.hasNext();)
        {
            MyEdge edge = (MyEdge)it.next();
            if (edge.getTarget() != null)
                return (WorkflowStep)((DefaultPort)edge.getTarget()).getParent();
        }
        return null;
    }

    public WorkflowStep getReject()
    {
        return null;
    }

    /**
     * A step takes any number of incoming edges, but not one from itself.
     */
    public boolean allowAddIn(DefaultPort port, MyEdge edge)
    {
        return edge == null || edge.getSource() == null || !isNodeChild((TreeNode)edge.getSource());
    }

    /**
     * A step has one outgoing edge.
     */
    public boolean allowAddOut(DefaultPort port, MyEdge edge)
    {
        // A link back into this same cell is refused first. The edge being checked is then taken
        // out of the set, so re-attaching an existing out edge E leaves an empty set and is
        // allowed, while a new edge F beside E leaves {E} and is refused.
        if (edge != null && edge.getTarget() != null && isNodeChild((TreeNode)edge.getTarget()))
            return false;
        Set out = getOutEdges();
        out.remove(edge);
        return out.isEmpty();
    }

    public String toString()
    {
        return sgnmt == null ? "" : sgnmt.getName();
    }
}
