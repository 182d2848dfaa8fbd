/*
 * Hosts the workflow designer canvas and holds the workflow's start step, end step and a flat list
 * of WFAssignments that the step dialogs read and change. Editing works on a WorkflowChain laid
 * out on a DesignerPanel, with a cloned snapshot of it. Each add method splices a node and a
 * transition after the current flow model node, relays out through commitChanges, and then records
 * the previous id. Assignments link into chains through prevId, and through agree and reject ids
 * for branching types, so deleting one relinks its successor and removes its branches recursively.
 * Id 0 always means the start step when names and operator lists are gathered for dialogs.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFStartStep;
import asi.edms.data.WorkflowDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

public class WorkflowDesignPanel extends JPanel implements ActionListener
{
	private AbstractNodeButton flowModel;
	
	private static Color selectionColor;
	
	private DesignerPanel canvas;
	
	private WorkflowChain workingGraph;

	private WorkflowChain undoSnapshot;

	private boolean modified;
	
	private SubmissionStepDialog startDialog = null;
	
	private DistributionStepDialog endDialog = null;

	private WorkflowChain committedGraph = null;
	
	private List assignments = null;

	/**
	 * The method climbs parents recursively to the first Frame; if no ancestor is a Frame, it
	 * reaches a null parent and throws a NullPointerException.
	 */
	public Frame findFrame(Component comp)
	{
		Container me = comp.getParent();
		if (me instanceof Frame) 
			{
			return (Frame)me;
			} else
			{
			return findFrame(me);	
			}
	}
	
	public AbstractNodeButton getFlowModel()
	{
		return flowModel;
	}
	
	public void setFlowModel(AbstractNodeButton value)
	{
		flowModel = value;
	}
	
	public Color getSelectionColor()
	{
		return selectionColor;
	}
	
	/**
	 * The layout is refreshed against the old snapshot before a new snapshot is taken, so the next
	 * call receives the state as of this one.
	 */
	public void commitChanges()
	{
		canvas.refreshLayout(workingGraph, undoSnapshot);
		validate();
		undoSnapshot = (WorkflowChain)workingGraph.clone();
	}

	public void actionPerformed(ActionEvent e)
	{
		// "Clear" replaces the chain with a freshly built default chain and resets the snapshot to
		// match.
		if(e.getActionCommand().equals("Clear"))
		{
			workingGraph = new WorkflowChain(this);
			workingGraph.buildDefault();
			canvas.layoutItems(workingGraph);
			undoSnapshot = (WorkflowChain)workingGraph.clone();	
			validate();
		}
	}

	/**
	 * The current dialogs and assignments are packed into a WorkflowDefinition and reloaded, which
	 * rebuilds the canvas from them; getEndStep commits the end dialog along the way.
	 */
	public void buildTemplate()
	{
		WorkflowDefinition wd = new WorkflowDefinition();
		wd.setStartStep(getStartStep());
		wd.setEndStep(getEndStep());
		wd.setAssignments(getAssignments());
		loadTemplate(wd);
	}
	
	/**
	 * Everything in the panel is replaced by a new canvas. The definition must be ordered from its
	 * start before the chain is built from it. committedGraph refers to the same chain object, not
	 * a copy.
	 */
	public void loadTemplate(WorkflowDefinition t)
	{
		removeAll();
		canvas = new DesignerPanel();
		ScrollPane sp = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS); 
		sp.add(canvas);
		add("Center", sp);
		workingGraph = new WorkflowChain(this);
		modified = false;
		t.orderFromStart();
		workingGraph.buildFromStep(t);
		canvas.layoutItems(workingGraph);
		undoSnapshot = (WorkflowChain)workingGraph.clone();	
		validate();
		committedGraph = workingGraph;
	}
	

	public void applyOperatorChange(int targetId, String field, int labelIndex, int value)
	{
		// The int value is applied only when the label update reports success.
		if (ShapeDrawer.applyLabelAtIndex(committedGraph, targetId, field, labelIndex))
		{	
			ShapeDrawer.applyIntAt(committedGraph, targetId, value);	
		}
	}
	

	
	/**
	 * The selection moves from the current node to the new transition, and prev ids are set only
	 * after commitChanges has laid out the new nodes.
	 */
	public void addParallelStep()
	{
		AbstractNodeButton stepNode = getFlowModel();
		WorkflowChain owner = stepNode.getChain();
		Color aColor = stepNode.getColor();
		StepNode nodeValue = new StepNode(this, owner);
		TransitionNode transitionValue =  new TransitionNode( this, owner, aColor);
		int origId = stepNode.getId();
		owner.insertAfter(stepNode, nodeValue, transitionValue);
		transitionValue.setSelected(stepNode.isSelected());
		stepNode.setSelected(false);
		commitChanges();
		nodeValue.setPrevId(origId);
		transitionValue.setPrevId(origId);
	}
	
	
	public void addDecisionStep()
	{
		AbstractNodeButton stepNode = getFlowModel();
		WorkflowChain owner = stepNode.getChain();
		Color aColor = stepNode.getColor();
		ApprovalFlowPanel nodeValue = new ApprovalFlowPanel(this, owner, aColor);
		TransitionNode transitionValue = new TransitionNode(this, owner, aColor);
		int origId = stepNode.getId();
		owner.insertAfter(stepNode, nodeValue, transitionValue);
		transitionValue.setSelected(stepNode.isSelected());
		stepNode.setSelected(false);
		commitChanges();
		nodeValue.setPrevId(origId);
		// The decision panel also receives the original node's id as its first value.
		nodeValue.setFirstValue(origId);
		transitionValue.setPrevId(origId);		
	}


	public void addBranchStep()
	{
		AbstractNodeButton stepNode = getFlowModel();
		WorkflowChain owner = stepNode.getChain();
		Color aColor = stepNode.getColor();		
		WorkflowNodePanel nodeValue = new WorkflowNodePanel(this, owner, aColor);
		TransitionNode transitionValue = new TransitionNode(this, owner, aColor);
		
		int origId = stepNode.getId();
		
		owner.insertAfter(stepNode, nodeValue, transitionValue);
		
		transitionValue.setSelected(stepNode.isSelected());
		stepNode.setSelected(false);
		commitChanges();
		nodeValue.setPrevId(origId);
		nodeValue.setLabelSize(origId);
		transitionValue.setPrevId(origId);
	}

	public void addApprovalStep()
	{
		AbstractNodeButton stepNode = getFlowModel();
		WorkflowChain owner = stepNode.getChain();
		
		// An approval step can only follow the last node of a chain; anywhere else, a message is
		// shown and nothing changes.
		if (!ShapeDrawer.isEndOfChain(owner, stepNode))
		{
			DialogMessages.showUnavailablePosition(this);
			return;
		}
		
		Color aColor = stepNode.getColor();
		WorkflowNode nodeValue = new WorkflowNode(this, owner);
		TransitionNode transitionValue = new TransitionNode(this, owner, aColor);
		int origId = stepNode.getId();
		owner.insertAfter(stepNode, nodeValue, transitionValue);
		transitionValue.setSelected(stepNode.isSelected());
		stepNode.setSelected(false);
		commitChanges();
		nodeValue.setPrevId(origId);
		transitionValue.setPrevId(origId);
		// The new transition is disabled and the chain's loop head is fixed after the insert.
		transitionValue.disable();
		owner.fixLoopHead();
	}
	
	public void setCommittedGraph(WorkflowChain svalue)
	{
		committedGraph =  svalue;
	}
	
	public boolean isModified()
	{
		return modified;
	}
	
	/**
	 * The assignment dialogs for types 1 to 3 share one pattern. A new assignment gets the routing
	 * id and a null assignment, while an edit loads the existing one by id and sets no routing id.
	 * Because the dialog is modal, show blocks until it closes.
	 */
	public void newAssignmentType1(int routingId, int stepId)
	{
		AssignmentDefineDialog assignDialog = new AssignmentDefineDialog(findFrame(this));
		assignDialog.setHost(this);
		assignDialog.setStepId(stepId);
		assignDialog.setStepType(1);
		assignDialog.setRoutingId(routingId);
		assignDialog.loadAssignment(null);
		assignDialog.setNew(true);
		assignDialog.setBounds(301, 201, 400, 380);
		assignDialog.setModal(true);		
		assignDialog.show();	
	}

	public void editAssignmentType1(int assignId, int stepId)
	{
		AssignmentDefineDialog assignDialog = new AssignmentDefineDialog(findFrame(this));
		assignDialog.setHost(this);
		assignDialog.setStepId(stepId);
		assignDialog.setStepType(1);
		assignDialog.loadAssignment(getAssignment(assignId));
		assignDialog.setNew(false);
		assignDialog.setBounds(301, 201, 400, 380);
		assignDialog.setModal(true);		
		assignDialog.show();		
	}

	public void newAssignmentType2(int prevId, int stepId)
	{
		AssignmentDefineDialog assignDialog = new AssignmentDefineDialog(findFrame(this));
		assignDialog.setHost(this);
		assignDialog.setStepId(stepId);
		assignDialog.setStepType(2);
		assignDialog.setRoutingId(prevId);
		assignDialog.loadAssignment(null);
		assignDialog.setNew(true);
		assignDialog.setBounds(301, 201, 400, 380);
		assignDialog.setModal(true);		
		assignDialog.show();	
	}

	public void editAssignmentType2(int assignId, int stepId)
	{
		AssignmentDefineDialog assignDialog = new AssignmentDefineDialog(findFrame(this));
		assignDialog.setHost(this);
		assignDialog.setStepId(stepId);
		assignDialog.setStepType(2);
		assignDialog.loadAssignment(getAssignment(assignId));
		assignDialog.setNew(false);
		assignDialog.setBounds(301, 201, 400, 380);
		assignDialog.setModal(true);		
		assignDialog.show();		
	}

	public void newAssignmentType3(int prevId, int stepId)
	{
		AssignmentDefineDialog assignDialog = new AssignmentDefineDialog(findFrame(this));
		assignDialog.setHost(this);
		assignDialog.setStepId(stepId);
		assignDialog.setStepType(3);
		assignDialog.setRoutingId(prevId);
		assignDialog.loadAssignment(null);
		assignDialog.setNew(true);
		assignDialog.setBounds(301, 201, 400, 380);
		assignDialog.setModal(true);		
		assignDialog.show();	
	}

	public void editAssignmentType3(int assignId, int stepId)
	{
		AssignmentDefineDialog assignDialog = new AssignmentDefineDialog(findFrame(this));
		assignDialog.setHost(this);
		assignDialog.setStepId(stepId);
		assignDialog.setStepType(3);
		assignDialog.loadAssignment(getAssignment(assignId));
		assignDialog.setNew(false);
		assignDialog.setBounds(301, 201, 400, 380);
		assignDialog.setModal(true);		
		assignDialog.show();		
	}

	public void newMatrixAssignment(int prevId, int stepId)
	{
		// Matrix assignments use AssignmentDialog with step type 6; the editing flag is true for a
		// new one and false when an existing one is opened.
		AssignmentDialog assignDialog = new AssignmentDialog(findFrame(this));
		assignDialog.setWorkflow(this);
		assignDialog.setStepId(stepId);
		assignDialog.setStepType(6);
		assignDialog.setPrevId(prevId);
		assignDialog.setAssignment(null);
		assignDialog.setEditing(true);
		assignDialog.setBounds(301, 201, 400, 360);
		assignDialog.setModal(true);		
		assignDialog.show();		
	}

	
	public void editMatrixAssignment(int assignId, int stepId)
	{
		AssignmentDialog assignDialog = new AssignmentDialog(findFrame(this));
		assignDialog.setWorkflow(this);
		assignDialog.setStepId(stepId);
		assignDialog.setStepType(6);
		assignDialog.setAssignment(getAssignment(assignId));
		assignDialog.setEditing(false);
		assignDialog.setBounds(301, 201, 400, 360);
		assignDialog.setModal(true);		
		assignDialog.show();		
	}

	
	public void ensureStartDialog()
	{
		// The dialog is created once and reused, so values entered in it persist between openings.
		if(startDialog == null)
		{
			startDialog = new SubmissionStepDialog(findFrame(this));
			startDialog.setHost(this);
			startDialog.setBounds(301, 201, 400, 285);			
			startDialog.setModal(true);
		}
	}
	
	public void ensureEndDialog()
	{
		if(endDialog == null)
		{
			endDialog = new DistributionStepDialog(findFrame(this));
			endDialog.setController(this);
			endDialog.setBounds(301, 201, 400, 440);
			endDialog.setModal(true);
		}
	}
	
	public void showStartDialog()
	{
		ensureStartDialog();
		startDialog.show();
	}

	public void showEndDialog()
	{
		ensureEndDialog();
		endDialog.show();	
	}

	public void logIndex(int index)
	{
		String svalue = String.valueOf(index);
	}
	
	/**
	 * Index 0 shows the start step's details, and any other index shows those of the assignment
	 * with that id.
	 */
	public void showDetailDialog(int index)
	{
		EditableView dialog = new EditableView(findFrame(this));
		dialog.setRoutingSource(this);
		dialog.setSelectedIndex(index);
		dialog.setCurrentStep(getStepName(index));
		dialog.setNextStep(getTargetName(index));
		dialog.loadPresenters(getOperatorsForTarget(index));
		dialog.loadTransactors(getEndOperators(index));
		dialog.loadRoutings(getMatrixFor(index));
		dialog.setBounds(301, 201, 500, 415);
		dialog.setModal(true);
		dialog.show();
	}
	


	
	public void showRoutingDialog(int index)
	{
		RoutingDialog dialog = new RoutingDialog(findFrame(this));
		dialog.setContext(this);
		dialog.setIndex(index);
		dialog.setCurrentStep(getStepName(index));
		dialog.setApproveStep(getAgreeTargetName(index));
		dialog.setRejectStep(getRejectTargetName(index));
		dialog.setPresenters(getOperatorsForTarget(index));
		dialog.setApprovers(getAgreeOperators(index));
		dialog.setRejecters(getRejectOperators(index));
		dialog.loadAssignments(getMatrixFor(index));
		dialog.setBounds(201, 201, 750, 385);		
		dialog.setModal(true);
		dialog.show();		
	}
	
	public void showStartDetail()
	{
		showDetailDialog(0);	
	}



	public void showDistributionNoRouting()
	{
		DialogMessages.showDistributionNoRouting(this);
	}

	public void showNoRouting()
	{
		DialogMessages.showNoRouting(this);
	}
	
	public void onActivated()
	{
	}

	public void onDeactivated()
	{
	}

	public void showDefineStepFirst()
	{
		DialogMessages.showDefineStepFirst(this);
	}
	
	public void handleStatus(String m)
	{
	}

	/*
	 *  Assignment management
	 */
	
	public List getAssignments()
	{
		return assignments;
	}
	
	/**
	 * The result is null until the start dialog has been created by ensureStartDialog or
	 * showStartDialog.
	 */
	public WFStartStep getStartStep()
	{
		if (startDialog == null)
		{
			return null;
		}else {
			return startDialog.getStep();
		}
	}
	
	public WFEndStep getEndStep()
	{
		if (endDialog == null)
		{
			return null;
		}else {
			// The end dialog's commitStep runs on every call, not just once.
			return endDialog.commitStep();
		}
	}
	
	
	public void addAssignment(WFAssignments value)
	{
		if (assignments == null)
		{
			assignments = new LinkedList();
		}
		
		// Rewiring happens before the add so the new item cannot match itself. For example, if B
		// has prevId 5 and C (id 9, prevId 5) is added, B's prevId becomes 9, giving the chain 5 →
		// C → B.
		rewirePrevious(value);
		assignments.add(value);
	}

	public void rewirePrevious(WFAssignments assignment)
	{
		if (assignments != null)
		{
			int parentId = assignment.getWfAssignmentId();
			int sourceId = assignment.getPrevId();
			
			// Only the first assignment with the same prevId is relinked.
			for(int i=0;  i < assignments.size(); i++)
			{
				WFAssignments v = (WFAssignments)assignments.get(i);
				if (v.getPrevId() == sourceId)
				{
					v.setPrevId(parentId);
					assignments.set(i,v);
					return;
				}
			}
		}
	}
	
	public void updateAssignment(WFAssignments value)
	{
		if (assignments != null)
		{
			// replace if already in list
			int loc = indexOfAssignmentId(value.getWfAssignmentId());
			
			// Values whose id is not already in the list are ignored rather than added.
			if (loc == -1)
			{
				return;
			}
			
			assignments.set(loc, value);
		}
	}
	
	public void removeAssignment(int assignId)
	{
		if (assignments != null)
		{
			int loc = indexOfAssignmentId(assignId);
			if (loc == -1)
			{
				return;
			}			
			assignments.remove(loc);
		}

	}

	public void deleteAssignment(WFAssignments value)
	{
		if (assignments == null)
		{
			return;
		}
		
		if (value == null)
		{
			return;
		}
		
		int parentId = value.getWfAssignmentId();
		int agreeId = value.getAgreeId();
		int rejectId = value.getRejectId(); 
		int typeId = value.getTypeId();
		
		// The successor of the deleted item inherits its prevId. For example, deleting B (id 9,
		// prevId 5) changes C's prevId from 9 to 5.
		int nextPos = indexOfPrevId(parentId);
		if (nextPos >= 0)
		{
			WFAssignments nextOne = (WFAssignments)assignments.get(nextPos);
			nextOne.setPrevId(value.getPrevId());
			updateAssignment(nextOne);
		}
		
		removeAssignment(parentId);
		// Type 2 removes both the agree and the reject branch, type 3 removes only the agree
		// branch, and other types remove nothing more.
		switch(typeId)
		{
			case 2:
			{
				removeBranch(agreeId);
				removeBranch(rejectId);
				break;
			}
			case 3:
			{
				removeBranch(agreeId);
				break;
			}
			default:
				break;
		}
	
	}

	
	public void removeBranch(int anId)
	{
		// The first assignment whose prevId is anId is found, its own successors and branches are
		// removed depth-first, and then anId itself is removed; an id with no successor is simply
		// removed if present.
		int nextPos = indexOfPrevId(anId);
		
		if (nextPos >= 0)
		{

			WFAssignments v = (WFAssignments)assignments.get(nextPos);
			removeBranch(v.getWfAssignmentId());
			int agreeId = v.getAgreeId();
			int rejectId = v.getRejectId();
			switch(v.getTypeId())
			{
				case 2:
				{
					removeBranch(agreeId);
					removeBranch(rejectId);
					break;
				}
				case 3:
				{
					removeBranch(agreeId);
					break;
				}
				default:
					break;
			}
		}
		removeAssignment(anId);
	}
	
	public int indexOfAssignmentId(int anId)
	{
		// The scan returns the first index whose assignment id matches, or -1 when there is none
		// or the list is null.
		int result = -1;
		
		if (assignments != null)
		{
			for(int i=0;  i < assignments.size(); i++)
			{
				WFAssignments v = (WFAssignments)assignments.get(i);
				if (v.getWfAssignmentId() == anId)
				{
					result = i;
					break;
				}
			}
		}
		
		return result;
	}

	public int indexOfPrevId(int anId)
	{
		// The scan returns the first index whose prevId matches, or -1 when there is none or the
		// list is null.
		int result = -1;
		
		if (assignments != null)
		{
			for(int i=0;  i < assignments.size(); i++)
			{
				WFAssignments v = (WFAssignments)assignments.get(i);
				if (v.getPrevId() == anId)
				{
					result = i;
					break;
				}
			}
		}
		
		return result;
	}

	
	
	
	public WFAssignments getAssignment(int anId)
	{
		WFAssignments result = null;
		
		int loc = indexOfAssignmentId(anId);
		if (loc >= 0)
			result =(WFAssignments) assignments.get(loc);
		return result;
	}

	
	private List getOperatorsForTarget(int targetId)
	{
		List allowed = null;
		// Id 0 reads the start step's operators, which stay null before the start dialog exists;
		// other ids read the assignment's operators.
		if (targetId == 0)
		{
			WFStartStep wfstart = getStartStep();
			if (wfstart != null)
			{
				allowed = wfstart.getOperator();
			}
		}else 
		{
			WFAssignments wfassign = getAssignment(targetId);
			allowed = wfassign.getWfAssignmentOperator();
		}
		
		return allowed;
	}
	
	private List getEndOperators(int targetId)
	{
		List result = null;
		AssignmentTable at = new AssignmentTable(); 
		at.setAssignments(assignments);
		// The next id is resolved through an AssignmentTable built on the current list; a result
		// of 0 means the end step's operators are used.
		int targetValue = at.resolveNextId(targetId);
		
		if (targetValue == 0)
		{
			WFEndStep wfend = getEndStep();
			if (wfend != null)
			{
				result = wfend.getOperator();
			}
		}else {
			result =getOperatorsForTarget(targetValue);
		}
		return result;
	}
	
	private int getAgreeTarget(int targetId)
	{
		WFAssignments wfassign = getAssignment(targetId);
		int targetValue =  wfassign.getAgreeId();
		// For type 3, a rejectId of 1 makes the agree target the assignment itself; for example,
		// id 9 with agreeId 14 gives 9 instead of 14.
		if (wfassign.getTypeId() == 3)
		{
			if (wfassign.getRejectId() == 1)
			{
				targetValue = targetId;
			}
		}

		return targetValue;
	}
	
	private int getRejectTarget(int targetId)
	{
		WFAssignments wfassign = getAssignment(targetId);
		int targetValue =  wfassign.getRejectId();
		// For type 3, a rejectId of 0 makes the reject target the assignment itself, and otherwise
		// agreeId is used. Together with getAgreeTarget, one of the two targets is the assignment
		// itself when rejectId is 0 or 1.
		if (wfassign.getTypeId() == 3)
		{
			if (wfassign.getRejectId() == 0)
			{
				targetValue = targetId;
			}else {
				targetValue = wfassign.getAgreeId();
			}
		}

		return targetValue;
	}
	
	private List getMatrixFor(int targetId)
	{
		if (targetId == 0)
		{
			WFStartStep wfstart = getStartStep();
			if (wfstart != null)
			{
				return wfstart.getMatrix();
			}
			return null;
		} else
		{
			WFAssignments wfassignment = getAssignment(targetId);
			if (wfassignment == null)
			{
				return null;
			}else 
			 {
				return wfassignment.getMatrix();
			 }
		}
	}
	
	private List getAgreeOperators(int targetId)
	{		
		return getEndOperators(getAgreeTarget(targetId));		
	}

	private List getRejectOperators(int targetId)
	{
		return getEndOperators(getRejectTarget(targetId));
	}

	/**
	 * Id 0 names the start step, and an id with no matching assignment falls back to the end
	 * step's name. An empty string is returned when the needed step is missing.
	 */
	private String getStepName(int targetId)
	{
		String result = "";
		
		if (targetId == 0)
		{
			WFStartStep wfstart = getStartStep();
			if (wfstart != null)
			{
				result = wfstart.getName();
			}
		} else
		{
			WFAssignments assignment = getAssignment(targetId);
			if (assignment == null)
			{
				WFEndStep wfend = getEndStep();
				if (wfend != null)
				{
					result = wfend.getName();
				}
			}else 
			{
				result =  assignment.getName();
			}
		}
		return result;
	}

	private String getTargetName(int targetId)
	{
		String result = "";
		
		AssignmentTable at = new AssignmentTable(); 
		at.setAssignments(assignments);
		// The step that follows is resolved first; 0 gives the end step's name, and any other id
		// is named through getStepName.
		int localId = at.resolveNextId(targetId);
		
		if (localId == 0)
		{
			WFEndStep wfend = getEndStep();
			if (wfend != null)
			{
				result = wfend.getName();
			}
		} else 
		{
			result = getStepName(localId);
		}
		
		return result;
	}

	
	private String getAgreeTargetName(int targetId)
	{
		return getTargetName(getAgreeTarget(targetId));
	}

	private String getRejectTargetName(int targetId)
	{
		return getTargetName(getRejectTarget(targetId));
	}
}
