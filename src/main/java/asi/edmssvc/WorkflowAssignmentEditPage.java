/*
 * Builds the HTML form for one workflow assignment step in two variants, the regular assignment
 * page and the goto page. Each render method first fills defaults through fillNewAssignment and
 * copies resId, typeId and entityIndex from the request. When no templateId is given, it saves a
 * template parsed from the request. When asgnId is above zero, it loads that assignment and sets
 * its values over the defaults. The methods then set the previous-step label, the delete and edit
 * button visibility, and either the loop option or the route option before writing the template.
 * Text from requests and assignments passes through escapeHtml, and select lists are built as
 * concatenated option markup.
 */
package asi.edmssvc;

import asi.edms.common.CommonConstants;
import asi.edms.data.OperatorRef;
import asi.edms.data.UserSession;
import asi.edms.data.Operator;
import asi.edms.data.TemplateManager;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.WorkflowService;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowAssignmentEditPage
{
    /**
     * Created once when the class loads, and getInstance only returns it; all per-request state
     * lives in local variables and the TemplateRenderer, so the instance holds no fields.
     */
    private static WorkflowAssignmentEditPage instance = new WorkflowAssignmentEditPage();

    public static WorkflowAssignmentEditPage getInstance() throws Exception
    {
        return instance;
    }

    //Parses and saves the template from the request, returning its id
    private int saveRequestTemplate(UserSession session, HttpServletRequest request) throws Exception
    {
        // Stays 0 when parseTemplate returns null, so the caller then renders "0" as the
        // templateId.
        int iTemplateId = 0;

        WorkflowDefinition theDefinition = WorkflowService.getInstance().parseTemplate(session, request);
        if(null != theDefinition)
        {
            WorkflowService.getInstance().saveTemplate(session, theDefinition);
            iTemplateId = theDefinition.getTemplateId();
        }

        return iTemplateId;
    }

    /**
     * Sets the defaults shared by both pages: labels with the "G47." prefix for the session
     * locale, the group list, and the schedule type list. Both render methods call it before
     * loading an existing assignment, whose fill method sets keys such as schlType and schdType
     * again.
     */
    private void fillNewAssignment(TemplateRenderer templates, UserSession session, String sActionUrl) throws Exception
    {
        LabelResources.getInstance().populateLabels(templates, "G47.", session.getLocale());

        // Escaped because the URL comes from the request URI and is placed into the page markup.
        templates.set("actionURL", escapeHtml(sActionUrl));

        String sSelectOptions = WebFormHelper.buildGroupOptions(session);
        templates.set("groupList", sSelectOptions);

       templates.set("schdType", "0");
        templates.set("singleApprSel", "checked");


        templates.set("durSel", "checked");
        templates.set("singleApprSel", "checked");

        // With no saved assignment, the option whose value equals the first entry of
        // scheduleTypeValues is the one marked selected.
        sSelectOptions = buildScheduleTypeOptions(CommonConstants.scheduleTypeValues[0]);
        templates.set("schlType", sSelectOptions);
    }

    /**
     * For a non-null assignment, sets its name, duration, schedule type, performers, dates,
     * notification choice and id. For null, it sets only asgnId "0" and leaves the defaults from
     * fillNewAssignment in place. The approve and review action values are set in both cases.
     */
    private void fillAssignment(TemplateRenderer templates, UserSession session, WFAssignments theAssignment) throws Exception
    {
        if(null != theAssignment)
        {
            templates.set("asgnName", escapeHtml(theAssignment.getName()));
            // Duration is written as a plain number, while its unit goes into the schlType select
            // built from getDurationType.
            templates.set("schlNum", String.valueOf(theAssignment.getDuration()));

            String sSelectOptions = buildScheduleTypeOptions(theAssignment.getDurationType());
            templates.set("schlType", sSelectOptions);

            sSelectOptions = buildPerformerOptions(theAssignment.getWfAssignmentOperator());
            templates.set("asgnPerformerList", sSelectOptions);

            templates.set("durSel", "checked");
            templates.set("fixSel", "");

            templates.set("schdType", "0");

            // When a date is null, its key is left unset rather than given an empty value. Present
            // dates use the MM/dd/yyyy pattern.
            if(theAssignment.getScheduleStartDate() != null)
                templates.set("beginDate", WebFormHelper.formatDateWithPattern("MM/dd/yyyy",
                    theAssignment.getScheduleStartDate()));

            if(theAssignment.getScheduleEndDate() != null)
                templates.set("endDate", WebFormHelper.formatDateWithPattern("MM/dd/yyyy",
                    theAssignment.getScheduleEndDate()));

            setNotificationOption(templates, theAssignment.getNotificationPolicy());

            templates.set("asgnId", String.valueOf(theAssignment.getWfAssignmentId()));
        }
        else
        {
            templates.set("asgnId", "0");
        }

        // Mode two feeds the approve action and mode one feeds the review action. Both are read
        // from TemplateManager on every call, whether or not an assignment was found.
        templates.set("apprActionValue", String.valueOf(TemplateManager.getInstance().getModeTwo()));
        templates.set("reviewActionValue", String.valueOf(TemplateManager.getInstance().getModeOne()));
    }

    /**
     * A narrower fill for the goto page that covers the name, performers, notification choice and
     * id, but no duration, schedule or dates. notifyall_checked is set only when isNotifyAll is
     * true; otherwise the key stays unset.
     */
    private void fillGotoAssignment(TemplateRenderer templates, UserSession session, WFAssignments theAssignment) throws Exception
    {
        if(null != theAssignment)
        {
            templates.set("asgnName", escapeHtml(theAssignment.getName()));

            String sSelectOptions = buildPerformerOptions(theAssignment.getWfAssignmentOperator());
            templates.set("asgnPerformerList", sSelectOptions);

            setNotificationOption(templates, theAssignment.getNotificationPolicy());

            templates.set("asgnId", String.valueOf(theAssignment.getWfAssignmentId()));
            
            if (theAssignment.isNotifyAll())
            	 templates.set("notifyall_checked", "checked");
        }
        else
        {
            templates.set("asgnId", "0");
        }
    }

    /**
     * Walks the raw list and accepts Operator or OperatorRef elements, skipping null ones. A null
     * or empty list returns "". Each option value joins id and type with a colon, for example key
     * "7" and type "G" with name "Sales" gives <option value="7:G">Sales.
     */
    private String buildPerformerOptions(List list) throws Exception
    {
        String sPerformerOptions = "";

        if(null != list)
        {
            for(int count = 0; count < list.size(); count++)
            {
                Object obj = list.get(count);
                if(null == obj)
                    continue;

                String sKey = null;
                String sType = null;
                String sValue = null;

                if(obj instanceof Operator)
                {
                    Operator theOper = (Operator)obj;
                    sKey = theOper.getOperatorID();
                    sType = theOper.getOperatorType();
                    sValue = theOper.getOperatorFullName();
                }
                else if(obj instanceof OperatorRef)
                {
                    OperatorRef theResource = (OperatorRef)obj;
                    sKey = theResource.getResourceId();
                    sType = theResource.getResourceType();
                    sValue = theResource.getResolvedResource();
                }

                // Key, type and display text are each escaped separately, so a colon inside the
                // key or type is not escaped and would make the combined value ambiguous to split.
                sPerformerOptions = new StringBuffer().append(sPerformerOptions).append("<option value=\"").append(escapeHtml(sKey)).append(":")
                    .append(escapeHtml(sType)).append("\">").append(escapeHtml(sValue)).toString();
            }
        }

        return sPerformerOptions;
    }

    /**
     * Replaces the five characters < > & " ' with entities in one pass, so a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;. Text that already holds an entity is escaped again, so &amp;
     * becomes &amp;amp;. A null input returns null, not "".
     */
    private static String escapeHtml(String s)
    {
        if(s == null)
            return null;

        StringBuffer buffer = new StringBuffer(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '&': buffer.append("&amp;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(c); break;
            }
        }
        return buffer.toString();
    }

    /**
     * Reads scheduleTypeValues and scheduleTypeNames as parallel arrays by the same index, so the
     * names array must be at least as long as the values array. Every label gets a "(s)" suffix.
     * For example, iSelectedId 2 and the pair (2, N) give <option value="2"
     * selected>N(s)</option>. If no value matches, no option is marked selected.
     */
    private String buildScheduleTypeOptions(int iSelectedId) throws Exception
    {
        String sScheduleTypeOptions = "";

        for(int tyCount = 0; tyCount < CommonConstants.scheduleTypeValues.length; tyCount++)
        {
            int iTypeId = CommonConstants.scheduleTypeValues[tyCount];
            String sTypeName = CommonConstants.scheduleTypeNames[tyCount];
            if(iSelectedId == iTypeId)
                sScheduleTypeOptions = new StringBuffer().append(sScheduleTypeOptions).append("<option value=\"").append(iTypeId).append("\" selected>")
                    .append(sTypeName).append("(s)</option>").toString();
            else
                sScheduleTypeOptions = new StringBuffer().append(sScheduleTypeOptions).append("<option value=\"").append(iTypeId).append("\">")
                    .append(sTypeName).append("(s)</option>").toString();
        }

        return sScheduleTypeOptions;
    }

    /**
     * Renders the regular assignment page. For new steps it defaults the notification to email
     * only. For a loop step it records whether a loaded assignment has a reject target, and
     * setLoopOption uses this to check either rejected or approved.
     */
    public void renderAssignmentPage(UserSession session, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        PrintWriter out = response.getWriter();

        String sRootPath = "oe_workflow_assignment";

        TemplateRenderer templates = TemplateLoader.getTemplates().get(sRootPath).createRenderer();
        fillNewAssignment(templates, session, request.getRequestURI());

        templates.set("resId", escapeHtml(request.getParameter("resId")));
        templates.set("typeId", escapeHtml(request.getParameter("typeId")));
        templates.set("entityIndex", escapeHtml(request.getParameter("entityIndex")));

        // An asgnError attribute set earlier in the same request is wrapped into an alert('...')
        // call that the page runs.
        String strError = (String)request.getAttribute("asgnError");

        if(strError != null && !strError.equals(""))
        {
            String errorMsg = new StringBuffer().append("alert('").append(strError).append("');").toString();
            templates.set("errorMsg",errorMsg);
        }

        int iTemplateId = 0;
        WorkflowDefinition theDefinition = null;
        String sTemplateId = request.getParameter("templateId");
        String strTemplateName = request.getParameter("templateName");
        String sReadOnly = request.getParameter("readOnly");
        String domainId = session.getDomainId();

        // Starts true, so new assignments and assignments not found both show "rejected" checked.
        // It becomes false only when a loaded assignment has rejectId 0.
        boolean hasRejected = true;
        String sPrevStep  = "";

        WorkflowService theService = WorkflowService.getInstance();
        // With no templateId parameter, the template is parsed and saved first so the page can
        // carry its new id. This yields "0" when nothing could be parsed.
        if(sTemplateId == null || sTemplateId.trim().length() == 0)
        {
            iTemplateId = saveRequestTemplate(session, request);
            sTemplateId = String.valueOf(iTemplateId);
        }

        int iPrevId = 0;
          int iAsgnId = WebFormHelper.getIntParameterOrZero(request, "asgnId");
        WFAssignments theAssignment;
        // A positive asgnId means an existing assignment. If getAssignment returns null,
        // fillAssignment writes asgnId "0" and iPrevId stays 0, so the page shows "Start Step".
        if(iAsgnId > 0)
        {
            theAssignment = theService.getAssignment(domainId, iAsgnId);
            fillAssignment(templates, session, theAssignment);
            if(null != theAssignment)
            {
                iPrevId = theAssignment.getPrevId();
                if(theAssignment.getRejectId() == 0)
                    hasRejected = false;
            }
        }
        else
        {
            // A new step takes its predecessor from the prevId parameter. Only three of the four
            // notification keys are set here; "none" is left unset.
            iPrevId = WebFormHelper.getIntParameterOrZero(request, "prevId");
            //set the default notification
            templates.set("emailOnly", "checked");
            templates.set("internalMessageOnly", "");
            templates.set("both", "");
        }
        // A predecessor id of 0 or less is labelled "Start Step"; otherwise getTemplateValue
        // supplies the label for that id.
        if(iPrevId > 0)
             sPrevStep = theService.getTemplateValue(domainId, iPrevId);
        else
            sPrevStep = "Start Step";

        // Read again as a number only to decide the loop option; the escaped text form was already
        // placed in the template.
        int typeId = WebFormHelper.getIntParameterOrZero(request, "typeId");

        templates.set("templateId", escapeHtml(sTemplateId));
        templates.set("templateName", escapeHtml(strTemplateName));
        templates.set("PreviousStep", escapeHtml(sPrevStep));
        templates.set("prevId", String.valueOf(iPrevId));

        setDeleteButtons(templates, iAsgnId);
        setEditButtons(templates, sReadOnly);
        setLoopOption(templates, typeId, hasRejected);


        templates.write(out);
    }

     /**
      * Renders the goto variant. Unlike renderAssignmentPage, it fills through fillGotoAssignment,
      * sets no default notification for a new step, keeps the raw rejectId for setRouteOption
      * instead of a boolean, and sets asgnId again from the request value.
      */
     public void renderGotoAssignmentPage(UserSession session, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        PrintWriter out = response.getWriter();

        String sRootPath = "oe_workflow_assignment_goto";

        TemplateRenderer templates = TemplateLoader.getTemplates().get(sRootPath).createRenderer();
        fillNewAssignment(templates, session, request.getRequestURI());

        templates.set("resId", escapeHtml(request.getParameter("resId")));
        templates.set("typeId", escapeHtml(request.getParameter("typeId")));
        templates.set("entityIndex", escapeHtml(request.getParameter("entityIndex")));

        String strError = (String)request.getAttribute("asgnError");

        if(strError != null && !strError.equals(""))
        {
            String errorMsg = new StringBuffer().append("alert('").append(strError).append("');").toString();
            templates.set("errorMsg",errorMsg);
        }

        int iTemplateId = 0;
        WorkflowDefinition theDefinition = null;
        String sTemplateId = request.getParameter("templateId");
        String strTemplateName = request.getParameter("templateName");
        String sReadOnly = request.getParameter("readOnly");
        String domainId = session.getDomainId();

        // Stays 0 for a new step or an assignment that is not found, which setRouteOption shows as
        // the stop choice.
        int rejectId = 0;
        String sPrevStep  = "";

        WorkflowService theService = WorkflowService.getInstance();
        if(sTemplateId == null || sTemplateId.trim().length() == 0)
        {
            iTemplateId = saveRequestTemplate(session, request);
            sTemplateId = String.valueOf(iTemplateId);
        }

        int iPrevId = 0;
          int iAsgnId = WebFormHelper.getIntParameterOrZero(request, "asgnId");
        WFAssignments theAssignment;
        if(iAsgnId > 0)
        {
            theAssignment = theService.getAssignment(domainId, iAsgnId);
            fillGotoAssignment(templates, session, theAssignment);
            if(null != theAssignment)
            {
                iPrevId = theAssignment.getPrevId();
                rejectId = theAssignment.getRejectId();
            }
        }
        else
        {
            iPrevId = WebFormHelper.getIntParameterOrZero(request, "prevId");
        }
        if(iPrevId > 0)
             sPrevStep = theService.getTemplateValue(domainId, iPrevId);
        else
            sPrevStep = "Start Step";

        templates.set("templateId", escapeHtml(sTemplateId));
        templates.set("templateName", escapeHtml(strTemplateName));
        templates.set("PreviousStep", escapeHtml(sPrevStep));
        templates.set("prevId", String.valueOf(iPrevId));
        // Written from the request's asgnId after fillGotoAssignment may already have set it. This
        // keeps the requested id even when the lookup returned null and "0" was set.
        templates.set("asgnId", String.valueOf(iAsgnId));
        
        setDeleteButtons(templates, iAsgnId);
        setEditButtons(templates, sReadOnly);
        setRouteOption(templates, rejectId);

        templates.write(out);
    }


    /**
     * Only typeId 3 shows the loop choice, with exactly one of rejected or approved checked. Any
     * other type hides it and checks neither.
     */
    private void setLoopOption(TemplateRenderer templates, int typeId, boolean hasRejected)
    {
        if(typeId == 3)
        {
            templates.set("showLoopOption", "inline");
            if(hasRejected)
                templates.set("rejected", "checked");
            else
                templates.set("approved", "checked");
        }
        else
            templates.set("showLoopOption", "none");        
    }
    
    /**
     * Maps rejectId 0, 1 and 2 to stop, back to submitter, and back to previous step. Any other
     * value leaves all three radio keys unset, so nothing is checked.
     */
    private void setRouteOption(TemplateRenderer templates, int rejectId)
    {
    	if (rejectId == 0)
    		templates.set("isStop", "checked");
    	else if(rejectId==1)
    		templates.set("isToSubmitter", "checked");
    	else if (rejectId==2)	
    		templates.set("isToPrevious","checked");    	
    }

    /**
     * Only the exact, case-sensitive value "Yes" hides the edit button and shows the view button.
     * A null, "yes" or any other value shows the edit button.
     */
    private void setEditButtons(TemplateRenderer templates, String sReadOnly)
    {
        if(sReadOnly != null && sReadOnly.equals("Yes"))
        {
            templates.set("showEditButton", "none");
            templates.set("showViewButton", "inline");
        }
        else
        {
            templates.set("showEditButton", "inline");
            templates.set("showViewButton", "none");
        }
    }

    /**
     * An id of 0 marks an unsaved step, which shows the new-step delete button. Any other id,
     * including a negative one, shows the regular delete button.
     */
    private void setDeleteButtons(TemplateRenderer templates, int iAsgnId)
    {
        if(iAsgnId == 0)
        {
            templates.set("showDelete", "none");
            templates.set("showDeleteNewButton", "inline");
        }
        else
        {
            templates.set("showDelete", "inline");
            templates.set("showDeleteNewButton", "none");
        }
    }

    /**
     * Policies 1 to 4 select email only, internal message only, both, or none. Each branch sets
     * all four keys so that exactly one is checked, and any other value, such as 0, falls back to
     * email only.
     */
    private void setNotificationOption(TemplateRenderer templates, int op)
    {
        switch(op)
        {
            case 1:
                templates.set("emailOnly", "checked");
                templates.set("internalMessageOnly", "");
                templates.set("both", "");
                templates.set("none", "");
                break;
            case 2:
                templates.set("emailOnly", "");
                templates.set("internalMessageOnly", "checked");
                templates.set("both", "");
                templates.set("none", "");
                break;
            case 3:
                templates.set("emailOnly", "");
                templates.set("internalMessageOnly", "");
                templates.set("both", "checked");
                templates.set("none", "");
                break;
            case 4:
                templates.set("emailOnly", "");
                templates.set("internalMessageOnly", "");
                templates.set("both", "");
                templates.set("none", "checked");
                break;
            default:
                //defaults to email only
                templates.set("emailOnly", "checked");
                templates.set("internalMessageOnly", "");
                templates.set("both", "");
                templates.set("none", "");
                break;
        }

    }
}
