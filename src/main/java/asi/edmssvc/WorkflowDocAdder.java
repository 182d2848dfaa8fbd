/*
 * Links selected documents to a resource and answers with a fixed page. handleAddDoc reads the
 * checked boxes, the target resId and a link type, and passes them to linkWorkflowDocs. That
 * method takes the numeric id in front of ":" in each box value and hands the ids to
 * EdmsMetadataManager.createLinks. The "oe_workflow_add_doc_temp" template is then written without
 * any fields set.
 */
package asi.edmssvc;

import asi.edms.data.UserSession;
import asi.edmsapi.EdmsMetadataManager;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowDocAdder
{
    private static WorkflowDocAdder instance = null;
    
    private Logger logger = null;
    private static String lock = "BLOCK";

   
    private WorkflowDocAdder()
    {
        try
        {
            logger = Logger.getInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static WorkflowDocAdder getInstance() throws Exception
    {
        // The null check runs inside the lock, so concurrent first calls create only one instance.
        synchronized(lock)
        {
            if (instance == null)
            {
                instance = new WorkflowDocAdder();
                instance.init();
            }
        }

        return instance;
    }

    private void init() throws Exception
    {
        //            
    } 
 
    /**
     * Example: "42:Invoice" contributes 42. Values without ":" are skipped, but the array keeps
     * one slot per box, so its unfilled tail stays 0 and is passed to createLinks as well. Text
     * before ":" that is not a number throws NumberFormatException.
     */
    private void linkWorkflowDocs(UserSession session,int resId, String[] bcids, int lty) throws Exception
    {
         if( bcids != null) {
                         
            int[] propIDs = new int[bcids.length];
            int j=0;
            for (int i = 0; i < bcids.length; i++) {
                       
                int end = bcids[i].indexOf(":");
 
                if( !( end == -1)){                      
                    //if does contain ":", take the id before it
                       String sp = bcids[i].substring(0, end);
                                           
                       propIDs[j] = Integer.parseInt(sp);
                       j++;
                   }
                   
               }
                EdmsMetadataManager.getInstance().createLinks(session, resId, propIDs,lty);
        
           }
    }
    
    public void handleAddDoc(UserSession sessUser, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String[] bcids = request.getParameterValues("box2bChecked");
        String resId = request.getParameter("resId");
        String lty = request.getParameter("LinkTypes");
        // A missing or non-numeric resId or LinkTypes throws NumberFormatException before any
        // output is written, and the links are created before the page is rendered.
        linkWorkflowDocs(sessUser, Integer.parseInt(resId), bcids,Integer.parseInt(lty));
        
        PrintWriter out = response.getWriter();
        Template template = null;
        TemplateRegistry pageFactory = TemplateLoader.getTemplates();
        template = pageFactory.get("oe_workflow_add_doc_temp");
        TemplateRenderer  tpl =  template.createRenderer();
        tpl.write(out);

    }
}
