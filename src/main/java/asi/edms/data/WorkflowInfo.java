/*
 * Holds one workflow's identity, owner, template, step and operator lists, dates and status as a
 * plain mutable bean. The setters store values without checks, and status and validated are plain
 * ints that only isComplete and isValidated interpret.
 */
package asi.edms.data;

import java.sql.Date;
import java.util.List;

/**
 * This is a POJO holding information from workflow template or document work flow.
 */
public class WorkflowInfo
{

	private int     workflowId = 0;    // identifier
	private int     taskId     = 0;
	private String  name       = null;
	private String  description= null;
	private String  ownerId    = null;

	/**
	 * The WorkflowDefinition this workflow refers to; it stays null until setTemplate is called.
	 */
	private WorkflowDefinition template = null;

	/**
	 * Raw Lists whose element types are not fixed here; the getters return the stored list object
	 * itself.
	 */
	private List  steps     = null;
	private List  operators = null;

	/**
	 * These are java.sql.Date, not java.util.Date, so callers must pass and expect that type.
	 */
	private Date  createDate  = null;
	private Date  updateDate  = null;

	/**
	 * Starts at status 1. isComplete is true only when the status is exactly 4.
	 */
	private int   status      = 1;
	private boolean enabled   = false;
	private String  taskUid   = null;
	/**
	 * Stored as an int, but isValidated treats only 1 as true, so values such as 2 or -1 count as
	 * not validated.
	 */
	private int     validated = 0;

    // ==================== Getter and Setter methods ========================
    public int getWorkflowId()
    {
        return workflowId;
    }

    public String getName()
    {
        return name;
    }

    public String getOwnerId()
    {
        return ownerId;
    }

    public int getTaskId()
    {
        return taskId;
    }
    
    public void setDescription(String desc)
    {
        this.description = desc;
    }

    public void setWorkflowId(int workflowId)
    {
        this.workflowId = workflowId;
    }
    public void setValidated(int validated)
    {
        this.validated = validated;
    }
    public void setName(String name)
    {
        this.name = name;
    }

    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }

    public void setTaskId(int taskId)
    {
        this.taskId = taskId;
    }

    public WorkflowDefinition getTemplate()
    {
        return template;
    }

    public void setTemplate(WorkflowDefinition template)
    {
        this.template = template;
    }

    public List getSteps()
    {
        return steps;
    }

    public List getOperators()
    {
        return operators;
    }

    public void setOperators(List operators)
    {
        this.operators = operators;
    }

    public void setSteps(List steps)
    {
        this.steps = steps;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public Date getUpdateDate()
    {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate)
    {
        this.updateDate = updateDate;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        // Any int is accepted; only the value 4 makes isComplete return true.
        this.status = status;
    }

    public String getTaskUid()
    {
        return taskUid;
    }

    public void setTaskUid(String taskUid)
    {
        this.taskUid = taskUid;
    }

    public boolean isValidated()
    {
        return validated==1;
    }
    
    // status 4 marks a completed workflow
    public boolean isComplete()
    {
        return this.status == 4;
    }
}
