/*
 * Renders the view of one workflow assignment step, together with a script that rebuilds its
 * operator matrix in the page. writeAssignmentView sets default display flags, looks up the
 * template name and the assignment from request ids, overlays the assignment's settings, resolves
 * the label of the previous step, and adds the script built by buildLoadFunctions. Assignments
 * whose type is above 1 get a decision matrix and the others get a sequence matrix. Both kinds
 * read operator pairs from WorkflowAssignmentManager and emit calls whose arguments are
 * "name:id:type" strings escaped through WorkflowStartAction.escapeScriptString. The single
 * instance is created eagerly and holds no per-request state.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.OperatorRef;
import asi.edms.data.Operator;
import asi.edms.data.OperatorPair;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WorkflowAssignmentManager;
import asi.edmsapi.WorkflowService;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.ValueUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowAssignmentView {
	
	private static WorkflowAssignmentView instance = new WorkflowAssignmentView();
	
	public static WorkflowAssignmentView getInstance() throws Exception {
		return instance;
	}
	
	/**
	 * Defaults used when no assignment is loaded: labels under the "G47." prefix, both approval
	 * selectors hidden, duration marked checked, and the schedule type named after the first entry
	 * of CommonConstants.durationTypes.
	 */
	private void setDefaultAssignmentAttributes(TemplateRenderer renderer, UserSession session, String requestURI) throws Exception {
		LabelResources.getInstance().populateLabels(renderer, "G47.", session.getLocale ());
		renderer.set("allApprSel", "none");
		renderer.set("singleApprSel", "none");
		renderer.set("durSel", "checked");
		renderer.set("fixSel", "none");
		renderer.set("schlType", getDurationTypeName(CommonConstants.durationTypes[0]));
	}
	
	/**
	 * A null assignment leaves the defaults untouched. Otherwise the name and the performer list
	 * are filled, and durSel changes from "checked" to "inline".
	 */
	private void fillAssignmentAttributes(TemplateRenderer renderer, UserSession session, WFAssignments assignment, String asgnId) throws Exception {
		if (assignment != null ) {
			renderer.set("asgnName", ValueUtil.escapeHtml(assignment.getName()));
			List asgnOptr = assignment.getWfAssignmentOperator();
			String performerList = buildOperatorList(asgnOptr);
			renderer.set("asgnPerformerList", performerList);
			renderer.set("durSel", "inline");
			renderer.set("fixSel", "none");
			renderer.set("schlNum", String.valueOf(assignment.getDuration()));
			renderer.set("schlType", getDurationTypeName(assignment.getDurationType()));
			// message policy
			int msgPolicy = assignment.getNotificationPolicy();
			// check message type
			switch (msgPolicy) {
			case 1 :
				renderer.set ("emailOnly", "inline");
				renderer.set ("internalMessageOnly", "none");
				renderer.set ("both", "none");
				renderer.set ("none", "none");
				break;
			case 2 :
				renderer.set ("emailOnly", "none");
				renderer.set ("internalMessageOnly", "inline");
				renderer.set ("both", "none");
				renderer.set ("none", "none");
				break;
			case 3 :
				renderer.set ("emailOnly", "none");
				renderer.set ("internalMessageOnly", "none");
				renderer.set ("both", "inline");
				renderer.set ("none", "none");
				break;
			case 4 :
				renderer.set ("emailOnly", "none");
				renderer.set ("internalMessageOnly", "none");
				renderer.set ("both", "none");
				renderer.set ("none", "inline");
				break;
			default:
				renderer.set ("emailOnly", "inline");
				renderer.set ("internalMessageOnly", "none");
				renderer.set ("both", "none");
				renderer.set ("none", "none");
				break;
			}
			int asgnType = assignment.getTypeId();
			// Only type 3 shows the loop option. A rejectId of 0 selects approveMode, and any
			// other rejectId selects rejectMode. For other types, approveMode and rejectMode are
			// left unset.
			if (asgnType == 3) {
				renderer.set("showLoopOption", "inline");
				if (assignment.getRejectId() == 0) {
					renderer.set("approveMode", "inline");
					renderer.set("rejectMode", "none");
				} else {
					renderer.set("approveMode", "none");
					renderer.set("rejectMode", "inline");
				}
			} else {
				renderer.set("showLoopOption", "none");
			}
		}
	}
	
	/**
	 * Builds escaped <li> items. Operator entries use the full name, OperatorRef entries use the
	 * resolved resource, and null or other objects are skipped. A null list gives "".
	 */
	private String buildOperatorList(List operatorList) throws Exception {
		String list = "";
		if (operatorList != null) {
			Object item = null;
			for (int i = 0; i < operatorList.size(); i++) {
				item = operatorList.get(i);
				if (item == null) { continue; }
				if (item instanceof Operator) {
					Operator optr = (Operator)item;
					list = new StringBuffer().append(list).append("<li>").append(ValueUtil.escapeHtml(optr.getOperatorFullName())).append("</li>").toString();
				} else if (item instanceof OperatorRef) {
					OperatorRef resource = (OperatorRef)item;
					list = new StringBuffer().append(list).append("<li>").append(ValueUtil.escapeHtml(resource.getResolvedResource())).append("</li>").toString();
				}
			}
		}
		return list;
	}
	
	/**
	 * durationTypes and durationNames are parallel arrays: the name at the index of the first
	 * matching code is returned, and "" when no code matches.
	 */
	private String getDurationTypeName(int langId) throws Exception {
		String typeName = "";
		for (int i = 0; i < CommonConstants.durationTypes.length; i++) {
			if (langId == CommonConstants.durationTypes[i]) {
				typeName = CommonConstants.durationNames[i];
				break;
			}
		}
		return typeName;
	}
	
	public void writeAssignmentView(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = response.getWriter ();
		TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_workflow_assignment_view").createRenderer();
		setDefaultAssignmentAttributes (renderer, session, request.getRequestURI());
		// template id
		String templateId = "";
		int prevId = 0;
		// assignment id
		String asgnId = request.getParameter("asgnId");
		WFAssignments asgn = null;
		// template id
		templateId = request.getParameter("templateId");
		String templateName = "";
		String domainId = session.getDomainId();
		WorkflowService workflowService = WorkflowService.getInstance();
		int tid = 0;
		// tid and aid fall back to 0 when missing or not numeric, and only positive ids trigger a
		// lookup.
		try {
			tid = Integer.parseInt (templateId);
		} catch(NumberFormatException nfe) {
		}
		if(tid > 0) {
			templateName = workflowService.getTemplate(session, tid).getName();
		}
		int aid = 0;
		try {
			aid = Integer.parseInt (asgnId);
		} catch(NumberFormatException nfe) {
		}
		// The assignment may be null even for a positive id; fillAssignmentAttributes then changes
		// nothing and prevId stays 0.
		if(aid > 0) {
			asgn = workflowService.getAssignment(domainId, aid);
			fillAssignmentAttributes(renderer, session, asgn, asgnId);
			prevId = asgn != null ? asgn.getPrevId() : 0;
		}
		String previousStep = "";
		// A positive prevId is resolved to a label through getTemplateValue; otherwise the step is
		// shown as "Start Step".
		if (prevId > 0) {
			previousStep = workflowService.getTemplateValue(domainId, prevId);
		} else {
			previousStep = "Start Step";
		}
		// With no assignment the type passed is 0, so the sequence script is built for aid; for
		// example, a missing asgnId asks for the sequence list of id 0.
		String loadFunctions = buildLoadFunctions(aid, asgn != null ? asgn.getTypeId() : 0);
        renderer.set ("templateId", templateId);
        renderer.set ("templateName", ValueUtil.escapeHtml(templateName));
        renderer.set ("PreviousStep", ValueUtil.escapeHtml(previousStep));
        renderer.set ("prevId", String.valueOf(prevId));
        renderer.set ("loadFunctions", loadFunctions);
        renderer.write (writer);
	}
	
    /**
     * Types above 1 use the decision layout; 0, 1 and negative types use the sequence layout.
     */
    public String buildLoadFunctions(int assignmentId, int assignmentType) throws Exception {
    	
    	String loadFinc = "";
    	if (assignmentType > 1) {
    		loadFinc = buildDecisionFunctions(assignmentId);
    	} else {
    		loadFinc = buildSequenceFunctions(assignmentId);
    	}
    	
    	return loadFinc;
    }
    
    /**
     * A null or empty list returns "", so no matrix is shown. Otherwise the script starts with
     * showSequenceMatrix() and adds one appendSequenceOperator(key, value) per pair, the key
     * coming from the first operator and the value from the second. For example, one pair gives
     * showSequenceMatrix();appendSequenceOperator("A:1:P", "B:2:P"); for names A and B, ids 1 and
     * 2, and type P.
     */
    public String buildSequenceFunctions(int assignmentId) throws Exception {

    	String script = "";
    	String func = "";
    	String operatorKey = "";
    	String operatorValue = "";
    	
    	List list = WorkflowAssignmentManager.getInstance().getAssignments(assignmentId);
    	
    	if (list == null) { return script; }
    	if (list.size() == 0) { return script; }
    	
        func = new StringBuffer().append(script).append("showSequenceMatrix();").toString();
        script = func;
        
        OperatorPair pair = null;
        for (int i = 0; i < list.size(); i++) {
        	pair = (OperatorPair)list.get(i);
        	operatorKey = buildOperatorKey(pair);
        	operatorValue = buildOperatorValue(pair);
            func = new StringBuffer().append(script).append("appendSequenceOperator(\"").append(operatorKey).append("\", \"").append(operatorValue).append("\");").toString();
            script = func;
        }
        
        return script;
    }
    
    /**
     * Groups consecutive pairs that share a first-operator id. Within a group, second operators
     * with action type 0 are joined with "::" into the first column and all others into the second
     * column, and each group is flushed when the id changes. The pairs must arrive with equal
     * first ids next to each other; a repeat further on starts a new group. For example, (X,A,0)
     * (X,B,1) (X,C,0) (Y,D,1) gives X with "A::C" and "B", then Y with "" and "D".
     */
    public String buildDecisionFunctions(int assignmentId) throws Exception {

    	String script = "";
    	String func = "";
    	String curOptrId = "";
    	String optrId1 = "";
    	String optrId2 = null;
    	String optrValue1 = "";
    	String optrValue2 = "";
    	
    	List list = WorkflowAssignmentManager.getInstance().getAssignments(assignmentId);
    	
    	if (list == null) { return script; }
    	if (list.size() == 0) { return script; }
    	
        func = new StringBuffer().append(script).append("showDecisionMatrix();").toString();
        script = func;
        
        OperatorPair pair = null;
        for (int i = 0; i < list.size(); i++) {
        	pair = (OperatorPair)list.get(i);
        	optrId2 = pair.getFirstOperatorId();
        	// curOptrId starts as "", so the first pair opens a new group unless its own first id
        	// is "".
        	if (optrId2.equals(curOptrId)) {
        		if (pair.getActionType() == 0) {
        			String value = buildOperatorValue(pair);
        			if (optrValue1.equals("")) {
        				optrValue1 = value;
        			} else {
        				optrValue1 = new StringBuffer().append(optrValue1).append("::").append(value).toString();	
        			}
        		} else {
        			String value = buildOperatorValue(pair);
        			if (optrValue2.equals("")) {
        				optrValue2 = value;
        			} else {
        				optrValue2 = new StringBuffer().append(optrValue2).append("::").append(value).toString();	
        			}
        		}
        	} else {
        		// The first group change has nothing before it to flush.
        		if (!curOptrId.equals("")) {
        			func = new StringBuffer().append(script).append(buildDecisionOperators(optrId1, optrValue1, optrValue2)).toString();
        			script = func;
        		}
        		optrValue1 = "";
        		optrValue2 = "";
        		optrId1 = buildOperatorKey(pair);
        		if (pair.getActionType() == 0) {
        			optrValue1 = buildOperatorValue(pair);
        		} else {
        			optrValue2 = buildOperatorValue(pair);
        		}
        		curOptrId = optrId2;
        	}
        }

		// Flushes the last group. The list is known to be non-empty here, so optrId1 has been set.
		func = new StringBuffer().append(script).append(buildDecisionOperators(optrId1, optrValue1, optrValue2)).toString();
		script = func;
        
        return script;
    }
    
    /**
     * Pairs the two columns index by index and pads the shorter one with "". Splitting "" gives
     * one empty element, so X ("A::C", "B") yields ("X","A","B") and ("X","C",""), while Y ("",
     * "D") yields ("Y","","D").
     */
    private String buildDecisionOperators(String key, String operatorId1, String operatorId2) {
    	String script = "";
    	String[] optArray1 = operatorId1.split("::");
    	String[] optArray2 = operatorId2.split("::");
    	int len1 = optArray1.length;
    	int len2 = optArray2.length;
    	if(len1 < len2) {
    		for(int i = 0; i < len2; i++) {
    			if(i < len1) {
    				script = new StringBuffer().append(script).append("appendDecisionOperator(\"").append(key)
    						.append("\", \"").append(optArray1[i]).append("\", \"")
    						.append(optArray2[i]).append("\");").toString();
    			} else {
    				script = new StringBuffer().append(script).append("appendDecisionOperator(\"").append(key)
    						.append("\", \"").append("").append("\", \"")
    						.append(optArray2[i]).append("\");").toString();
    			}
    		}
    	} else {
    		for(int i = 0; i < len1; i++) {
    			if(i < len2) {
    				script = new StringBuffer().append(script).append("appendDecisionOperator(\"").append(key)
    						.append("\", \"").append(optArray1[i]).append("\", \"")
    						.append(optArray2[i]).append("\");").toString();
    			} else {
    				script = new StringBuffer().append(script).append("appendDecisionOperator(\"").append(key)
    						.append("\", \"").append(optArray1[i]).append("\", \"")
    						.append("").append("\");").toString();
    			}
    		}
    	}
    	return script;
    }
    
    /**
     * The key is "firstName:firstId:firstType", escaped for use inside a quoted script string;
     * buildOperatorValue builds the same shape from the second operator.
     */
    private String buildOperatorKey(OperatorPair pair) {
    	return WorkflowStartAction.escapeScriptString(new StringBuffer().append(pair.getFirstOperatorName()).append(":")
    		.append(pair.getFirstOperatorId()).append(":")
    		.append(pair.getFirstOperatorType()).toString());
    }
    
    private String buildOperatorValue(OperatorPair pair) {
    	return WorkflowStartAction.escapeScriptString(new StringBuffer().append(pair.getSecondOperatorName()).append(":")
    		.append(pair.getSecondOperatorId()).append(":")
    		.append(pair.getSecondOperatorType()).toString());
    }
    
}
