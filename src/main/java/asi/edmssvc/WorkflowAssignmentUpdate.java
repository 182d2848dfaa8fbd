package asi.edmssvc;

import asi.edms.data.TemplateManager;
import asi.edms.data.UserSession;
import asi.edms.data.WFAssignments;
import asi.edms.data.WorkflowDefinition;
import asi.edmsapi.WorkflowHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowAssignmentUpdate 
{
   private static WorkflowAssignmentUpdate instance = new WorkflowAssignmentUpdate();

   /**
    *
    * @return The shared instance.
    */
	public static WorkflowAssignmentUpdate getInstance()  throws Exception
   {
      return instance;
   }

   /**
    * Common helper method to build a WFAssignment from input parameters retrieved from the current request, 
    * add it to the specified template, and change current work item status accordingly 
    * @param userContext the user session data
    * @param templateId the target template Id
    * @param prevId the previous assignment Id
    * @param asgnValue	the workflow assignment info
    * @param asgnId the assignment Id
    * @param typeId branch, loop
    * @param converseLoop the converse loop count
    * @return a WFAssignment object
    * @throws Exception if the assignment cannot be saved
    */
   private WFAssignments saveAssignment(UserSession userContext, int templateId, int prevId, String asgnValue, int asgnId, int typeId, int converseLoop) throws Exception
   {
      WFAssignments asgn = null;
      if (asgnValue != null)
      {
         // Update assignment
         asgn = WorkflowHelper.parseAssignments(asgnValue);
         if (asgn != null)
         {
            if (asgnId == 0)
            {
               // new branch, new loop
               if(typeId == 2)
               {
                  asgn.setAgreeId(addAgreeAssignment(userContext, templateId));
                  asgn.setRejectId(addRejectAssignment(userContext, templateId));
               }
               else if (typeId == 3)
               {
                  asgn.setAgreeId(addAgreeAssignment(userContext, templateId));
                  asgn.setRejectId(converseLoop);
               }
               else if (typeId == 6 || typeId == 10)
               {
                  asgn.setRejectId(converseLoop);
               }
            }
            else 
            {
               // edit loop
               if(typeId == 3 || typeId == 6 || typeId == 10)
               {
                  asgn.setRejectId(converseLoop);
               }
            }
   
            asgn.setWfAssignmentId(asgnId);
            asgn.setPrevId(prevId);
            asgn.setTypeId(typeId);
   
            int id = asi.edmsapi.WorkflowService.getInstance().addAssignment(userContext, templateId, asgn);
            asgn.setWfAssignmentId(id);
            
            // changes current work item status accordingly
            int nextId = asi.edmsapi.WorkflowService.getInstance().getNextId(prevId, id, templateId);
            if(nextId >= 0) {
               asi.edmsapi.WorkflowService.getInstance().updateStatus(id, nextId);
            }
         }
      }

      return asgn;
   }
   
   /**
    * 
    * adds a new step that will be run if previous step returns a true value
    */
   private int addAgreeAssignment(UserSession userContext, int templateId) throws Exception
   {
      WFAssignments asgn_true = new WFAssignments();
      asgn_true.setWfAssignmentId(0);
      asgn_true.setPrevId(-1);    // no previous step
      asgn_true.setTypeId(4);
   
      return asi.edmsapi.WorkflowService.getInstance().addAssignment(userContext, templateId, asgn_true);
   }   
   
   /**
    * 
    * adds a new step that will be run if previous step returns a false value
    */
   private int addRejectAssignment(UserSession userContext, int templateId) throws Exception
   {
      WFAssignments asgn_false = new WFAssignments();
      asgn_false.setWfAssignmentId(0);
      asgn_false.setPrevId(-1);   // no previous step
      asgn_false.setTypeId(5);
   
      return asi.edmsapi.WorkflowService.getInstance().addAssignment(userContext, templateId, asgn_false);      
   }
   
   /**
    * Add the current assignment information to a new or current template
    * @param userContext the user session data
    * @param request the current request
    * @param response the current response
    */
   public void editAssignment(UserSession userContext, HttpServletRequest request, HttpServletResponse response) throws Exception
   {
      //Retrieve parameters from current request
      String asgnValue = request.getParameter("asgnValue");
	  String prevId = request.getParameter("prevId");
	  String templateId = request.getParameter("templateId");
	  int asgnId = asi.edmsapi.WebFormHelper.getIntParameterOrZero(request, "asgnId");
	  
      int asgnType = asi.edmsapi.WebFormHelper.getIntParameter(request, "typeId", 1);             
      String requireToSign = request.getParameter("signRequired"); 	
	  
      request.getParameter("subaction");
      request.getParameter("asgnType");
      String entityIndex = request.getParameter("entityIndex");
      
      /* variable declaration */      
      int branchId = 0;
      int loopId = 0;
      
      int ipreviousId = 0;
      if(prevId!=null)
      {
		 ipreviousId = Integer.parseInt(prevId);
      }
        
      int itemplateId = Integer.parseInt(templateId);
      
	  int converseLoop = asi.edmsapi.WebFormHelper.getIntParameterOrZero(request,"converseLoop");
	  
      boolean addAssgn = false;
   
      if(asgnId==0)
      {
         addAssgn = true;
      }            
   
      if(asgnValue != null)
      {
         // if the template is valid, save it and continue with the saved template's id
         if(TemplateManager.getInstance().isTemplateValid(userContext, itemplateId))
         {
            itemplateId = deleteAssignment(userContext, itemplateId);                         
         }

         // save/update assignment
		 WFAssignments asgn = saveAssignment(userContext, itemplateId, ipreviousId, asgnValue, asgnId, asgnType, converseLoop);                                  
      
         // get assignment Id for setting current request parameters for later use
         asgnId = asgn.getWfAssignmentId();
         branchId = asgn.getAgreeId();
         loopId = asgn.getRejectId();
      
         // update the template's sign-required flag
         boolean signRequired = false;
         if(requireToSign != null && requireToSign.equals("ON"))
         {
			signRequired = true;
         }
		 updateAssignmentFlag(itemplateId, signRequired);
      }           
      
		
      // Set current assignment parameters into request for further processing
	  switch (asgnType) 
      {
		  case 1:
		  {
		     if(addAssgn) // new
		     {
		        request.setAttribute("function", "addAssignment");   
		        request.setAttribute("asgnId", String.valueOf(asgnId));
		     }
		     else    // edit
		     {
		        request.setAttribute("function", "updateAssignment");    
		     }
		     break;
		  }
		  case 2:
		  {
		     if(addAssgn)  // new
			 {
			    request.setAttribute("function", "addBranch");   
			    request.setAttribute("asgnId", String.valueOf(asgnId));
		        request.setAttribute("agreeId", String.valueOf(branchId));
		        request.setAttribute("rejectId", String.valueOf(loopId));
			 }
		     else  // edit
		     {
		        request.setAttribute("function", "updateBranch");    
		     }
		     break;
		  }
		  case 3:
		  {
		     if(addAssgn)   // new
		     {
			    request.setAttribute("function", "addLoop");   
			    request.setAttribute("asgnId", String.valueOf(asgnId));
		        request.setAttribute("agreeId", String.valueOf(branchId));
		        request.setAttribute("rejectId", String.valueOf(loopId));
		     }
		     else  // edit
		     {
		        request.setAttribute("function", "updateLoop");    
			    request.setAttribute("rejectId", String.valueOf(loopId));
		     }
		     
		     break;
		  }
		  case 6:
		  case 10:
		  {
		     if(addAssgn)
		     {
		        request.setAttribute("function", "addJump");   
		        request.setAttribute("asgnId", String.valueOf(asgnId));
		     }
		     else
		     {
		        request.setAttribute("function", "updateJump");   
		     }
		     break;
		  }
	  }
   
      // the entity name is the first field of the assignment value
      String entityName = asgnValue == null ? null : asgnValue.split(String.valueOf('\u0002'))[0];
      
      // reput entity values into request for further usage
      request.setAttribute("templateId", templateId);    
      request.setAttribute("entityName", entityName);
      request.setAttribute("entityIndex", entityIndex);
   
      // Invoke WorkflowTemplateResultPage
      WorkflowTemplateResultPage notSender = WorkflowTemplateResultPage.getInstance();
      notSender.renderTemplateResult(userContext, request, response);      
   }   
   
   
   /**
    * Saves the target template and returns its id
    * @param userContext the user session data
    * @param templateId the target template id
    */
   private int deleteAssignment(UserSession userContext, int templateId) throws Exception
   {
      int id = 0;
      
      WorkflowDefinition template = TemplateManager.getInstance().getTemplate(userContext, templateId);
      if(template!=null)
      {      
         asi.edmsapi.WorkflowService.getInstance().saveTemplate(userContext, template);
         id = template.getTemplateId();
      }      

      return id;
   }
   
   /**
    * Update the template flag
    * @param templateId the target template id
    * @param signRequired whether the target template is required to sign
    */
   private void updateAssignmentFlag(int templateId, boolean signRequired) throws Exception
   {
      if(templateId > 0)
      {
         TemplateManager.getInstance().setTemplateFlag(templateId, signRequired);
      }
   }	
}
