/*
 * Holds one row of the workflow designer as an ordered list: design elements, each followed by a
 * TransitionNode connector. The top-level row starts with a Start button and ends with an End
 * button. buildDefault makes an empty Start, connector, End row. buildFromStep walks a
 * definition's assignments in order and uses two stacks to enter the nested rows of approval and
 * group panels, returning to an enclosing row when a step's prevId matches. updateArrow passes the
 * preceding connector's selection to each new connector. fixLoopHead and updateLast adjust loop
 * handles when the row's root node is an ApprovalFlowPanel.
 */
package asi.edms.gui.designer;

import asi.edms.data.WFAssignments;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFStartStep;
import asi.edms.data.WorkflowDefinition;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class WorkflowChain extends LinkedList {


	private WorkflowDesignPanel context;
	private FlowNodeButton startCell;
	private FlowNodeButton endCell;
	
	/**
	 * The panel that owns this row, set through setRootNode. fixLoopHead acts only when it is an
	 * ApprovalFlowPanel.
	 */
	private DesignElementPanel rootNode;
	
	
	public WorkflowChain(WorkflowDesignPanel context) {
		super();
		this.context = context;
		
	}
	
	
	/**
	 * Construct default workflow design space.
	 */
	public void buildDefault() {
		startCell = new FlowNodeButton(context, "Start");
		TransitionNode arrow = new TransitionNode(context, this, DesignerColors.white);
		arrow.setActive(true);
		arrow.setSelected(true);
		endCell = new FlowNodeButton(context, "End");
		add(startCell);
		add(arrow);
		add(endCell);
	}
	
	
	/**
	 * Builds workflow design components, based on 
	 * tree from top-level WorkflowDefinition.
	 */
	public void buildFromStep(WorkflowDefinition parsedDoc) {
		// processedId is the step id the current row continues from. rows and ids hold enclosing
		// rows and the ids that resume them, always pushed and popped in pairs.
		int processedId = 0;
		Stack rows = new Stack();
		Stack ids = new Stack();
		WorkflowChain row = this;
		
		Color obj_color = context.getSelectionColor();

		
		// Populate the Start name.
		startCell = new FlowNodeButton(context, "Start");
		startCell.updateLabel(startName(parsedDoc));
		add(startCell);
		
		// Create initial arrow connector.
		TransitionNode arrow = new TransitionNode(context, this, obj_color);
		arrow.setActive(true);
		arrow.setSelected(true);
		add(arrow);
		
		
		List assignments = parsedDoc.getAssignments();
		if(assignments != null) {
			for(int i = 0; i < assignments.size(); i++) {
				WFAssignments assign = (WFAssignments)assignments.get(i);
				WFAssignments info = null;
				if(assign != null) {
					info = assign;
					String name = info.getName();
					int stepId = info.getWfAssignmentId();
					int typeId = info.getTypeId();
					int prevId = info.getPrevId();
					int leftStepId = info.getAgreeId();
					int rightStepId = info.getRejectId();
					
					
					// Return to the enclosing row until the previous step is reached.
					while(!rows.empty() && processedId != prevId) {
						// Example: an approval step 5 with agree 6 and reject 7 enters its bottom
						// row with processedId 6. A later step with prevId 7 pops (7, top row),
						// and one with prevId 5 pops (5, outer row). If no id matches, popping
						// stops at the outermost row.
						Object idObj = ids.pop();
						processedId = ((Integer)idObj).intValue();
						row = (WorkflowChain)rows.pop();
					}
					
					Object obj = null;
					// Only types 1, 2, 3 and 6 add elements. Other types are skipped and leave the
					// row and processedId unchanged.
					switch(typeId) {
					case 1:
						// Create step button.
						StepNode cell = new StepNode(context, row, name);
						cell.setStepId(stepId);
						cell.setPrevId(prevId);
																		
						row.add(cell);
						
						// Add arrow connector.
						arrow = new TransitionNode(context, row, obj_color);
						arrow.setStepId(stepId);
						arrow.setPrevId(prevId);
						row.add(arrow);
						
						// Update arrow selection from the preceding connector.
						row.updateArrow(cell, arrow);
						
						// Lets the next step whose prevId is this step stay in the same row.
						processedId = stepId;
						
						break;
					case 2:
						// Create approval flow panel.
						ApprovalFlowPanel foodPanel = new ApprovalFlowPanel(context, row, obj_color);
						foodPanel.setStepId(stepId);
						foodPanel.setPrevId(prevId);
						foodPanel.setSpacing(stepId, prevId);
						foodPanel.setFirstLabel(name);
						
						// The bottom row resumes at the agree id and the top row at the reject id.
						// This matches the pairs pushed below.
						foodPanel.setBottomValue(leftStepId);
						foodPanel.setTopValue(rightStepId);

						row.add(foodPanel);
						
						
						// Add arrow connector.
						arrow = new TransitionNode(context, row, obj_color);
						arrow.setStepId(stepId);
						arrow.setPrevId(prevId);
						row.add(arrow);
						
						// Update arrow selection from the preceding connector.
						row.updateArrow(foodPanel, arrow);
						
						// Pushes the outer row and then the top row, so the top row is resumed
						// first, when a step's prevId equals rightStepId.
						rows.push(row);
						rows.push(foodPanel.getTopRow());
						row = foodPanel.getBottomRow();
						ids.push(new Integer(stepId));
						ids.push(new Integer(rightStepId));
						processedId = leftStepId;
						
						break;
					case 3:
						// Create panel.
						WorkflowNodePanel panel = new WorkflowNodePanel(context, row, obj_color);
						panel.setStepId(stepId);
						panel.setPrevId(prevId);
						panel.setLabelBounds(stepId, prevId);
						panel.setLabel(name);
						panel.setCountValue(leftStepId);
						panel.setSelectedState(rightStepId);

						row.add(panel);
						
						// Add arrow connector.
						arrow = new TransitionNode(context, row, obj_color);
						arrow.setStepId(stepId);
						arrow.setPrevId(prevId);
						row.add(arrow);
						
						// Update arrow selection from the preceding connector.
						row.updateArrow(panel, arrow);
						
						rows.push(row);
						// The nested row is entered with processedId set to leftStepId.
						row = panel.getNodes();
						ids.push(new Integer(stepId));
						processedId = leftStepId;
						
						break;
					
					case 6:
						// Create UP-DOWN component.
						WorkflowNode node = new WorkflowNode(context, row, name);
						node.setStepId(stepId);
						node.setPrevId(prevId);
						node.setRejectId(rightStepId);
						row.add(node);

						// Add arrow connector.
						arrow = new TransitionNode(context, row, obj_color);
						arrow.setStepId(stepId);
						arrow.setPrevId(prevId);
						
						// The connector after this node is disabled, unlike those after the other
						// element types.
						arrow.disable();
						
						row.add(arrow);
						
						// Update arrow selection from the preceding connector.
						row.updateArrow(node, arrow);
						
						// Fix loop handle.
						row.fixLoopHead();
						
						processedId = stepId;
						break;
		
					
					default:
						break;
					}
				}
			}
		}
		
		// Populate the End name.
		endCell = new FlowNodeButton(context, "End");
		endCell.updateLabel(endName(parsedDoc));
		add(endCell);
	}
	

	

	/**
	 * Add new obj, with new arrow to the right of the target.
	 * @param target AbstractNodeButton
	 * @param obj Object    DesignElementPanel to insert.
	 * @param arrow TransitionNode
	 */
	public void insertAfter(AbstractNodeButton target, Object obj, TransitionNode arrow) {
		// index is the target's own step index, while position is its place in this list. If
		// target is absent, position is -1 and both items go to the front.
		int index = target.getIndex();
		
		int position = indexOf(target);
		
		
		((DesignElementPanel)obj).setIndex(index);
		
		// Also update prevId on new arrow.
		arrow.setPrevId(index);
		
		// Both items are inserted at position+1, arrow first, so the result is target, obj, arrow.
		this.add((position + 1), arrow);
		this.add((position + 1), obj);
	}
	
	
	public void setRootNode(DesignElementPanel node) {
		rootNode = node;
	}
	
	public DesignElementPanel getRootNode() {
		return rootNode;
	}
	
	
	/**
	 * Sets the arrow's selection from the state of the connector
	 * preceding the target, and updates that connector.
	 */
	public void updateArrow(Object target, TransitionNode desiredArrow) {	
		Object prev = null;
		
		// A target that is missing (-1) or first (0) has no preceding connector, and the new arrow
		// is left unchanged.
		int position = indexOf(target);
		
		
		if(position > 0) {
			boolean flag = false;
			
			prev = get(position-1);
			
			// Before step nodes, workflow nodes and flow buttons the preceding connector is set
			// selected; before panels it is cleared. The new arrow takes that connector's earlier
			// state. For example, a selected connector before a new ApprovalFlowPanel becomes
			// unselected, and the panel's arrow becomes selected. Any other target type leaves
			// flag false.
			if(target instanceof StepNode) {
				flag = applyLinkFlag(prev, true);
			}
			else if(target instanceof WorkflowNode) {
				flag = applyLinkFlag(prev, true);
			}
			else if(target instanceof ApprovalFlowPanel) {
				flag = applyLinkFlag(prev, false);
			}
			else if(target instanceof WorkflowNodePanel) {
					flag = applyLinkFlag(prev, false);
			}
			else if(target instanceof FlowNodeButton) {
				flag = applyLinkFlag(prev, true);
			}
			
			desiredArrow.setSelected(flag);
		}
		
	}
	
	
	/**
	 * Return previous selection state.
	 */
	public boolean applyLinkFlag(Object prev, boolean flag) {
		// A preceding element that is not a connector is left alone and reported as unselected.
		boolean result = false;
		
		if(prev instanceof ArrowConnector) {
			ArrowConnector arrow = (ArrowConnector)prev;
			result = arrow.isSelected();
			arrow.setSelected(flag);
		}
		else if(prev instanceof TransitionNode) {
			TransitionNode arrow = (TransitionNode)prev;
			result = arrow.isSelected();
			arrow.setSelected(flag);
		}
		
		return result;
	}
	

	private String startName(WorkflowDefinition parsedDoc) {
		// Falls back to "Start" only when there is no start step. A start step with a null name
		// yields null.
		String result = "Start";
		WFStartStep startStep = parsedDoc.getStartStep();
		if(startStep != null) {
			result = startStep.getName();
		}
		return result;
	}

	
	private String endName(WorkflowDefinition parsedDoc) {
		// Falls back to "End" only when there is no end step.
		String result = "End";
		WFEndStep endStep = parsedDoc.getEndStep();
		if(endStep != null) {
			result = endStep.getName();
		}
		return result;
	}
	
	
	/**
	 * Move first leg loop-back head.
	 */
	public void fixLoopHead() {
		if(rootNode instanceof ApprovalFlowPanel) {
			WorkflowChain thread = null;
			ApprovalFlowPanel aPanel = (ApprovalFlowPanel)rootNode;
			
			// Acts on the rows of the owning panel, not necessarily on this chain.
			aPanel.setFixedLayout(false);
			
			// An empty row makes get(0) throw IndexOutOfBoundsException.
			Object obj = get(0);
			// A row starting with a GroupHeaderNode selects draw mode 0 and the bottom row's last
			// connector. Anything else selects mode 1 and the top row.
			if(obj instanceof GroupHeaderNode) {
				aPanel.setDrawMode(0);
				thread = aPanel.getBottomRow();
			}
			else {
				aPanel.setDrawMode(1);
				thread = aPanel.getTopRow();
			}
			
			thread.updateLast();
		}
	}
	
	
	/**
	 * Causes last node in list to hide its loopHandle.
	 */
	public void updateLast() {
		// An empty row makes this throw IndexOutOfBoundsException. If the last element is not a
		// connector, nothing changes.
		Object last = get(size()-1);
		if(last instanceof TransitionNode) {
			TransitionNode arrow = (TransitionNode)last;
			arrow.hideHandle();
		}
		else if(last instanceof ArrowConnector) {
			ArrowConnector arrow = (ArrowConnector)last;
			arrow.hideHandle();
		}
	}
	
	
	
}
