/*
 * Models a decision node in a workflow-designer graph built on JGraph. The node is a cell with
 * four ports, and its outgoing edges are tagged as approve or reject. The connection rules only
 * let an edge start on a free port and only let a port already used for outgoing edges refuse
 * incoming ones. Together they allow at most two outgoing edges. changeOutEdge keeps one outgoing
 * edge per approve value by flipping the others, and getAgree and getReject then follow the
 * approve or reject edge to the WorkflowStep it points at.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.tree.TreeNode;

import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public class Decision extends MyCell
{
	/**
	 * Ports used by the rest of the class: index 0 is the entry port, and indices 1 and 2 are the
	 * two exit ports given by obtainPortOut.
	 */
	DefaultPort[] ports = null;

	public Decision()
	{
		this( new WFAssignments() );
		// Type id 7 marks the cell as a decision, and the placeholder name "Unname" is set on its
		// assignment.
		setTypeId( 7 );
		getSgnmt().setName("Unname");
	}

	public Decision( DefaultPort[] ports, WFAssignments sgnmt )
	{
		// Uses the caller's ports as they are, with no default bounds, colour or border. ports
		// must not be null, because setPorts reads its length.
		super(null, null);
		setPorts( ports );
		setSgnmt( sgnmt );
	}

	public Decision( WFAssignments sgnmt )
	{
		super(null, null);
		DefaultPort[] ports = createDefault();
		setPorts( ports );
		setSgnmt( sgnmt );

		// set default attribute (size, position, ...)
		Rectangle2D bounds = new Rectangle2D.Double(20, 20, 100, 45);
		GraphConstants.setBounds(getAttributes(),bounds); // default values
		Color color = new Color(212, 208, 200);
		GraphConstants.setGradientColor(getAttributes(), color);

		GraphConstants.setOpaque(getAttributes(), true);
		GraphConstants.setBorder( getAttributes(),
										BorderFactory.createRaisedBevelBorder() );
	}

	/**
	 * Builds four ports named "1" to "4" and gives each one a fixed relative offset on the cell.
	 * The second block sets the same four offsets again.
	 */
	private static DefaultPort[] createDefault()
	{
		DefaultPort[] ports =
					{new DefaultPort("1"), new DefaultPort("2"),
					 new DefaultPort("3"), new DefaultPort("4")};
		GraphConstants.setOffset( ports[0].getAttributes(), new Point2D.Double(0.5, 0.0));
		GraphConstants.setOffset( ports[1].getAttributes(), new Point2D.Double(1.0, 0.5));
		GraphConstants.setOffset( ports[2].getAttributes(), new Point2D.Double(0.5, 1.0));
		GraphConstants.setOffset( ports[3].getAttributes(), new Point2D.Double(0.0, 0.5));
		GraphConstants.setOffset( ports[0].getAttributes(), new Point2D.Double(0.5, 0.0));
		GraphConstants.setOffset( ports[1].getAttributes(), new Point2D.Double(1.0, 0.5));
		GraphConstants.setOffset( ports[2].getAttributes(), new Point2D.Double(0.5, 1.0));
		GraphConstants.setOffset( ports[3].getAttributes(), new Point2D.Double(0.0, 0.5));
		return ports;
	}

	/**
	 * Collects every edge attached to any of this cell's ports whose source is one of those ports.
	 * The set removes an edge that would otherwise be counted twice, once from each of two ports
	 * of this cell.
	 */
	public Set getOutEdges()
	{
		Set ret = new HashSet();
		MyEdge edge;
		for (int i=0; i<ports.length; i++)
			for (Iterator it=ports[i].edges(); it.hasNext();)
			{
				edge = (MyEdge)it.next();
				if ( isNodeChild((DefaultPort)edge.getSource()))
					ret.add( edge );
			}
		return ret;
	}

	/**
	 * Same as getOutEdges, but skips the given edge, so allowAddOut can count the outgoing edges
	 * other than the one being tested.
	 */
	private Set getOutEdges( MyEdge except )
	{
		Set ret = new HashSet();
		MyEdge edge;
		for (int i=0; i<ports.length; i++)
			for (Iterator it=ports[i].edges(); it.hasNext();)
			{
				edge = (MyEdge)it.next();
				if ( except == edge ) continue;
				if ( isNodeChild((DefaultPort)edge.getSource()))
					ret.add( edge );
			}
		return ret;
	}

	/**
	 * Keeps the flags exclusive. If A is approve and B is reject, then changeOutEdge(B, true)
	 * flips A to reject, sets B to approve and marks B as coming from a decision.
	 */
	public void changeOutEdge(MyEdge edge, boolean approve)
	{
		for ( MyEdge e : (Set<MyEdge>)getOutEdges() )
			if ((e != edge) && (e.isApprove()==approve) )
				e.setApprove( !approve );
		edge.setApprove( approve );
		edge.setDecisionSource( true );
	}

	/**
	 * Refuses an edge that starts at this cell's own port. It then refuses any port that already
	 * carries an edge whose target is not a port of this cell, so a port used for output cannot
	 * also take input.
	 */
	public boolean allowAddIn(DefaultPort port, MyEdge edge)
	{
		if ( (edge!=null) && (edge.getSource()!=null)
			 && isNodeChild((TreeNode)edge.getSource()) ) return false;
		for( Iterator it = port.edges(); it.hasNext(); )
		{
			if ( !isNodeChild( (TreeNode)(((MyEdge)it.next())).getTarget() ))
				return false;
		}
		return true;
	}

	public boolean allowAddOut(DefaultPort port, MyEdge edge)
	{
		if ( (edge!=null) && (edge.getTarget()!=null)
			 && isNodeChild((TreeNode)edge.getTarget()) ) return false;
		// A port with no edge set, or one that already has any edge, cannot start a new edge.
		Set set = port.getEdges();

		if( (set == null) || (set.size()>0) )
			return false;
		// With two other outgoing edges the size is 2 and the edge is refused, and with one it is
		// allowed. That caps the outgoing edges at two.
		if ( getOutEdges(edge).size()>1 )
			return false;
		return true;
	}

	/**
	 * Returns the parent of the target port of the first approve edge found. The HashSet order is
	 * unspecified, so if several edges are approve any one of them may be used. The result is null
	 * when none is approve. The target's parent is cast to WorkflowStep, so any other cell type
	 * throws ClassCastException.
	 */
	public WorkflowStep getAgree()
	{
		Set<MyEdge> edges = getOutEdges();
		for ( MyEdge edge : edges )
			if( edge.isApprove() )
				return (WorkflowStep)((DefaultPort)edge.getTarget()).getParent();
		return null;
	}

	public WorkflowStep getReject()
	{
		Set<MyEdge> edges = getOutEdges();
		for ( MyEdge edge : edges )
			if( !edge.isApprove() )
				return (WorkflowStep)((DefaultPort)edge.getTarget()).getParent();
		return null;
	}

	public DefaultPort[] getPorts()
	{
		return ports;
	}

	/**
	 * Adds each port as a child of this cell, which is what lets isNodeChild recognise the cell's
	 * own ports in the edge checks.
	 */
	public void setPorts(DefaultPort[] ports)
	{
		this.ports = ports;
		for ( int i=0; i<ports.length; i++)
			add( ports[i] );
	}

	public DefaultPort obtainPortIn()
	{
		return ports[0];
	}

	/**
	 * true selects ports[2] and false selects ports[1]. The array must hold at least three ports.
	 */
	public DefaultPort obtainPortOut( boolean flag )
	{
		if (flag) return ports[2];
		else return ports[1];
	}
}
