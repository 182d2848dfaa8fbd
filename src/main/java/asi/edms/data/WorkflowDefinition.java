/*
 * Holds one workflow template's settings, its start and end steps and its list of assignments, and
 * can reorder those assignments into route order. Most members are plain accessors; singleApprove
 * and lockType are kept in step by their two setters. buildAssignmentOrder walks the assignments
 * from a given predecessor id through their prevId, agreeId and rejectId links. As soon as it
 * meets a type 7, 8 or 10 assignment it hands off to the depth-first collectChain and
 * collectSuccessors pair. assignDomain pushes the template id, owner and a domain into the start
 * and end steps.
 */
package asi.edms.data;

import java.sql.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class WorkflowDefinition {
    private int templateId = 0;
    private String description = null;
    private String ownerId = null;
    private boolean active = false;
    private int validated = 1;
    private boolean singleApprove = true;
    private boolean singleReject = true;   // printed as singleApprove by toString
    private boolean singleRejectEnabled = true;
    private float version = 1;
    private boolean suspend = false;
    private boolean autoSubmit = false;
    private boolean enabled = false;
    private boolean reassignable = false;
    private int submitFolderId = 0;
    private String name = null;
    private List assignments = null;
    private List steps = null;
    private int lockType = 1;     // 1 when single approve, else 2
    private Date updateDate = null;

    private String notifyType = null;

    private List approvers = null;
    private boolean flag = false;

    private List routes = null;


    private WFStartStep startStep = null;
    private WFEndStep endStep = null;


    private String folderGenerator = null;
    private int reminderDays = 0;
    private boolean visible = true;

    private int sortOrder = 0;  //sort order for workflow tasks.
    private int targetFolderOption = 0;

    private boolean modified = false;

    public Date getUpdateDate() {
            return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
            this.updateDate = updateDate;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public boolean isVisible() {
        return visible;
    }



	public void setModified(boolean value) {
        modified = value;
    }

    public boolean isModified() {
        return modified;
    }

    public List getAssignments(){
        return assignments;
    }


    public void setStartStep(WFStartStep value) {
        startStep = value;
    }

    public void setEndStep(WFEndStep value) {
        endStep = value;
    }

    public List getSteps(){
        return steps;
    }

    public boolean isActive() {
        return active;
    }

    public String getDescription() {
        return description;
    }

    public boolean isReassignable() {
          return reassignable;
    }

    public boolean isSingleApprove() {
         return singleApprove;
    }
    public String getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public int getTemplateId() {
        return templateId;
    }

    public WFStartStep getStartStep() {
        return startStep;
    }

    public WFEndStep getEndStep() {
        return endStep;
    }

    public void setAssignments(List value) {
        assignments = value;
    }

    public void setSteps(List value) {
        steps = value;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public void setDescription(String value) {
        description = value;
    }

    public void setReassignable(boolean value) {
        reassignable = value;
    }

    public void setSingleApprove(boolean value) {
        singleApprove = value;
        if (singleApprove)
            lockType = 1;
        else
            lockType = 2;
    }

    public void setName(String value) {
        name = value;
    }

    public void setOwnerId(String value) {
        ownerId = value;
    }

    public void setTemplateId(int value) {
        templateId = value;
    }

    public int getSubmitFolderId() {
        return submitFolderId;
    }

    public void setSubmitFolderId(int value) {
        submitFolderId = value;
    }

    public int getLockType(){
        return lockType;
    }

    public void setLockType(int value) {
        // Any value other than 1 clears singleApprove but is stored as given: setLockType(3)
        // leaves lockType 3 and singleApprove false, whereas setSingleApprove(false) would give 2.
        lockType = value;
        singleApprove = (lockType == 1);
    }

    public int getValidated(){
        return validated;
    }

    public float getVersion() {
        return version;
    }

    public void setValidated(int value) {
         validated = value;
    }


     public void setVersion(float value) {
        version = value;
    }

    public List getApprovers(){
        return approvers;
    }
    public void setApprovers(List _list) {
        approvers = _list;
    }

    public List getRoutes(){
        return routes;
    }
    public void setRoutes(List _list) {
        routes = _list;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String value) {
        notifyType = value;
    }

    public boolean isSuspend() {
        return suspend;
    }

    public void setSuspend(boolean value) {
        suspend = value;
    }

    public boolean isAutoSubmit() {
        return autoSubmit;
    }
    public void setAutoSubmit(boolean value) {
        autoSubmit = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }


    public void orderFromStart(){
        // Starts from predecessor id 0, so assignments whose prevId is 0 open the route.
        buildAssignmentOrder(0);
    }


    // collects, depth first, the not yet visited assignments that follow prevId
    private static void collectChain(List list, boolean[] done, int prevId, List output)
		{
		// Scans the whole list on every call, so siblings sharing a prevId come out in list order.
		// done is indexed like list and shared through the recursion, so each assignment is output
		// at most once. A type 10 assignment whose rejectId is 1 is never collected.
		for (int j=0; j<list.size(); ++j)
			{
			WFAssignments a = (WFAssignments) list.get(j);
			if ( a.getPrevId() != prevId ) continue;
			if (done[j]) continue;
			if ( a.getTypeId() == 10 && a.getRejectId() == 1 ) continue;

			done[j] = true;
			// Each assignment is added before its successors. For A (prevId 0, type 7, agree 2,
			// reject 3), B with prevId 2 and C with prevId 3, the output is A, B and B's
			// successors, then C.
			output.add(a);
			collectSuccessors(list, done, a, output);
			
			}//endfor
		
		}


    private static void collectSuccessors(List list, boolean[] done, WFAssignments a, List output)
	    {
	    
	    // Type 7 follows the agree chain and then the reject chain; type 8 follows only the agree
	    // chain; type 10 ends its branch. Any other type also ends its branch, after printing the
	    // current stack trace to standard error.
	    switch(a.getTypeId())
		    {
		    case 7:
			    collectChain(list, done, a.getAgreeId(), output);
			    collectChain(list, done, a.getRejectId(), output);
			    break;
		    case 8:
			    collectChain(list, done, a.getAgreeId(), output);
			    break;
    
		    case 10:
			    // do nothing
			    break;
		
		    default:
			    Thread.currentThread().dumpStack();
			
		    } //endswitch
	    
	    }




    public void buildAssignmentOrder(int start) {
        if (assignments != null) {
            // start is the prevId the first assignment must have. Each outer pass takes the first
            // assignment in list order whose prevId equals currentId, appends it and picks the
            // next currentId by its type. A null list is left as it is.
            int currentId = start;
            List output = new LinkedList();
            Stack rejectStack = new Stack();
            // At most assignments.size() steps are appended. A pop from rejectStack undoes the k
            // increment, so resuming a saved branch doesn't use up that count.
            for (int k = 0; k < assignments.size(); k++) {
                boolean add = false;
                for (int i = 0; i < assignments.size(); i++) {
                    WFAssignments assignment = (WFAssignments) assignments.
                            get(i);
                    if (assignment.getPrevId() == currentId) {
                        output.add(assignment);
                        add = true;
                        switch (assignment.getTypeId()) {
                            case 3:
                                // Type 3 saves its own id and continues along agreeId; once that
                                // path runs dry, assignments whose prevId is this id are taken
                                // next.
                                rejectStack.push(new Integer(assignment.getWfAssignmentId()));
                                currentId = assignment.getAgreeId();
                                break;

                            case 6:
                            	 // Types 6 and 1 continue with the assignments whose prevId is
                            	 // this assignment's own id.
                            	 currentId = assignment.getWfAssignmentId();
                                break;

                            case 2:
                                // Pushes own id and then rejectId, so when the agree path ends the
                                // reject path resumes first, then the items after this id. For id
                                // 4, agree 5 and reject 6, the walk follows prevId 5, then 6, then
                                // 4.
                                rejectStack.push(new Integer(assignment.getWfAssignmentId()));
                                rejectStack.push(new Integer(assignment.getRejectId()));
                                currentId = assignment.getAgreeId();
                                break;

                            case 1:
                                currentId = assignment.getWfAssignmentId();
                               break;

                            case 7:
                            case 8:
                            case 10: {
                                // Drops the walk so far: the whole list is reordered depth first
                                // from prevId 0, whatever start was given, and replaces
                                // assignments. Assignments not reachable from prevId 0 are left
                                // out of the new list.
                                boolean[] done = new boolean[assignments.size()];
                                // find beginning
                                LinkedList chain = new LinkedList();
                                collectChain(assignments, done, 0, chain);
                                assignments = chain;
                                return;
                            }
                          default:
                            break;
                        } //end of switch
                        break;
                    } // end of if sections
                    else {
                        continue;
                    }
                }
                if (add) {
                    continue;
                } else {
                    // Nothing follows currentId: resume from the latest saved branch point, or
                    // stop when none is left.
                    if (rejectStack.empty()) {
                        break;
                    } else {
                        currentId = ((Integer) rejectStack.pop()).
                                intValue();
                        k--;
                        continue;
                    }
                }
            } //for
            // When nothing matched start, assignments keeps its old order instead of becoming
            // empty.
            if (output.size() > 0) {
                assignments = output;
            }
        } //if
        return;
    }


    /**
     * One line of semicolon-separated name=value pairs; null fields print as null.
     */
    public String toString(){
         return("id=" + templateId + ";name="+name +";description="+ description + ";ownerId="+ownerId + ";active="+active +";validated=" + validated +
             ";singleApprove=" + singleReject +";singleReject=" + singleRejectEnabled + ";version=" + version + ";suspend=" + suspend + ";autoSubmit=" + autoSubmit +
            ";lockType=" + lockType + ";updateDate="+updateDate + ";notifyType=" +notifyType);
    }

     public void setFolderGenerator(String value) {
        folderGenerator = value;
    }

    public String getFolderGenerator() {
        return folderGenerator;
    }


    public int getReminderDays(){
        return reminderDays;
    }


    public void setReminderDays(int value) {
        reminderDays = value;
    }

    public String describeAssignments() {
        // Joins each non-null assignment as name:id:type:prevId:agreeId:rejectId, separated by
        // "::", e.g. "Review:12:2:0:13:14::Sign:13:1:12:0:0"; with no assignments the result is
        // the empty string.
        String result = "";
        if (assignments != null) {
            for (int k = 0; k < assignments.size(); k++) {
                WFAssignments assignment = (WFAssignments) assignments.
                        get(k);
                if (assignment != null) {
                    String assignmentId = String.valueOf(assignment.
                            getWfAssignmentId());
                    String assignmentTypeId = String.valueOf(assignment.
                            getTypeId());
                    String prevTypeId = String.valueOf(assignment.getPrevId());
                    String nextTypeId = String.valueOf(assignment.
                            getAgreeId());
                    String debugNextTypeId = String.valueOf(assignment.
                            getRejectId());
                    String line = assignment.getName() + ":" +
                                  assignmentId + ":" + assignmentTypeId +
                                  ":" + prevTypeId + ":" + nextTypeId +
                                  ":" + debugNextTypeId;
                    if (result.equals("")) {
                        result = line;
                    } else {
                        result = result + "::" + line;
                    }
                }
            }
        }
        return result;
    }

    public int getSortOrder(){
    	return sortOrder;
    }
    public void setSortOrder(int value){
    	sortOrder = value;
    }
    public int getTargetFolderOption(){
    	return targetFolderOption;
    }
    public void setTargetFolderOption(int value){
    	targetFolderOption = value;
    }

    /// assign templateId, ownerId, and domain to the start and end steps
    public void assignDomain(String domain){
		// Uses templateId and ownerId as they are at call time, so set them first; a missing start
		// or end step is skipped.
		if (startStep != null){
			startStep.setTemplateId(templateId);
			startStep.setDomainId(domain);
			startStep.setUserId(ownerId);
		}

		if (endStep != null){
			endStep.setTemplateId(templateId);
			endStep.setDomainId(domain);
			endStep.setUserId(ownerId);
		}
		if (assignments != null){
		}

	}

	public boolean hasName(){
		// False for null, empty or whitespace-only names; " A " counts as named.
		return ((name != null) && (name.trim().length() > 0));
	}





}
