/*
 * Writes the page that follows a workflow template action. Its one job is to tell the client page
 * which script call to run, through the processFunction value. A non-empty warning request
 * attribute takes priority and produces only a warning("...") call. Otherwise, templateId,
 * entityName and four numeric ids are copied from request attributes, and the function attribute
 * chooses one of eight fixed calls. An unrecognised function reloads the template by id and fills
 * the start, end and assignment list for refreshApplet(), while an absent or empty function
 * produces window.close().
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edms.data.TemplateManager;
import asi.edms.data.WFEndStep;
import asi.edms.data.WFStartStep;
import asi.edms.data.WorkflowDefinition;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowTemplateResultPage
{
    /**
     * Created once when the class loads, and getInstance only returns it; the instance holds no
     * per-request state.
     */
    private static WorkflowTemplateResultPage instance = new WorkflowTemplateResultPage();

    public static WorkflowTemplateResultPage getInstance() throws Exception
    {
        return instance;
    }

    /**
     * Copies a string attribute into the template and then removes it from the request, so a value
     * is consumed only once. When the attribute is null, the key is left unset.
     */
    public void setRequestAttribute(TemplateRenderer templates, HttpServletRequest request, String sAttrName) throws Exception
    {
        String sAttrValue = (String)request.getAttribute(sAttrName);
        if(sAttrValue != null)
        {
            request.removeAttribute(sAttrName);
            templates.set(sAttrName, sAttrValue);
        }
    }

    /**
     * Falls back to "0", so the page always receives a number. For example, an asgnId attribute of
     * "" renders as "0". An empty attribute is not removed from the request.
     */
    public void setRequestAttributeOrZero(TemplateRenderer templates, HttpServletRequest request, String sAttrName) throws Exception
    {
        String sAttrValue = (String)request.getAttribute(sAttrName);
        if(sAttrValue != null && !sAttrValue.equals(""))
        {
            request.removeAttribute(sAttrName);
            templates.set(sAttrName, sAttrValue);
        }
        else
            templates.set(sAttrName, "0");
    }

    public void renderTemplateResult(UserSession session, HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
        PrintWriter out = response.getWriter();

        String sRootPath = "oe_workflow_template_result";

        TemplateRenderer templates = TemplateLoader.getTemplates().get(sRootPath).createRenderer();

        String sWarning = (String)request.getAttribute("warning");
        // Removed before the check, so the warning is cleared from the request whether or not it
        // is shown.
        request.removeAttribute("warning");
        if(sWarning != null && !sWarning.equals(""))
        {
            String sValue = new StringBuffer().append("warning(\"").append(sWarning).append("\")").toString();
            templates.set("processFunction",sValue);
        }
        else
        {
            setRequestAttribute(templates, request, "templateId");
            setRequestAttribute(templates, request, "entityName");
            setRequestAttributeOrZero(templates, request, "asgnId");
            setRequestAttributeOrZero(templates, request, "entityIndex");
            setRequestAttributeOrZero(templates, request, "agreeId");
            setRequestAttributeOrZero(templates, request, "rejectId");


            // Like warning, the function attribute is removed right after it is read, before the
            // branch is chosen.
            String sFunction = (String)request.getAttribute("function");
            request.removeAttribute("function");
            if(sFunction != null && !sFunction.equals(""))
            {
                if(sFunction.equals("updateStart"))
                {
                    templates.set("processFunction","updateStart()");
                }
                else if(sFunction.equals("updateEnd"))
                {
                    templates.set("processFunction","updateEnd()");
                }
                else if(sFunction.equals("addAssignment"))
                {
                    templates.set("processFunction","addAssignment()");
                }
                else if(sFunction.equals("updateAssignment"))
                {
                    templates.set("processFunction","updateAssignment()");
                }
                else if(sFunction.equals("addBranch"))
                {
                    templates.set("processFunction","addBranch()");
                }
                else if(sFunction.equals("updateBranch"))
                {
                    templates.set("processFunction","updateBranch()");
                }
                else if(sFunction.equals("addLoop"))
                {
                    templates.set("processFunction","addLoop()");
                }
                else if(sFunction.equals("updateLoop"))
                {
                    templates.set("processFunction","updateLoop()");
                }
                else    //else refresh applet
                {
                    // Here templateId comes from the request parameter, not the attribute copied
                    // above. A missing or non-numeric value makes Integer.parseInt throw
                    // NumberFormatException, which propagates to the caller.
                    int iTemplateId = Integer.parseInt(request.getParameter("templateId"));

                    WorkflowDefinition theDefinition = TemplateManager.getInstance().getTemplate(session, iTemplateId);
                    WFStartStep theStart = theDefinition.getStartStep();

                    if(theStart != null)
                        templates.set("startTitle", theStart.getName());

                    WFEndStep theEnd = theDefinition.getEndStep();

                    if(theEnd != null)
                        templates.set("endTitle", theEnd.getName());

                    //reorder the assignment with start step
                    theDefinition.orderFromStart();

                    // The description is taken after orderFromStart, so the assignment list
                    // follows the reordered sequence.
                    String str = theDefinition.describeAssignments();
                    templates.set("assignmentList", str);

                    templates.set("processFunction","refreshApplet()");
                }
            }
            else
            {
                // A request with neither a warning nor a function closes the client window.
                templates.set("processFunction","window.close()");
            }
        }

        templates.write(out);
    }
}
