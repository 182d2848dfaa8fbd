/*
 * Each side of the pair keeps four flat string fields (id, name, login and type), alongside an
 * assignment id and an int action type that both start at 0. The Operator conversions copy only
 * id, name and type, so the login fields are reached only through their own accessors and survive
 * a round trip through the Operator methods unchanged.
 */
package asi.edms.data;

/**
 * Holds one assignment-matrix row: an operator, the action type and the next operator, for an
 * assignment. The Operator getters and setters convert to and from the flat fields.
 */
public class OperatorPair
{
   private int assignmentId = 0;
   private String firstOperatorId = null;
   private String firstOperatorName = null;
   private String firstOperatorLogin = null;
   private String firstOperatorType = null;
  
   /**
    * Holds whatever int the caller sets; nothing here restricts its range.
    */
   private int actionType = 0;
   private String secondOperatorId = null;
   private String secondOperatorName = null;
   private String secondOperatorLogin = null;
   private String secondOperatorType = null;
 

   public int getAssignmentId()
   {
      return this.assignmentId;
   }
   
    public int getActionType()
   {
      return this.actionType;
   }
   public String getFirstOperatorId() 
   {
     return this.firstOperatorId;
   }
   
    public String getFirstOperatorType() 
   {
     return this.firstOperatorType;
   }
   
   public String getFirstOperatorName()
   {
     return this.firstOperatorName;
   }
   
     public String getFirstOperatorLogin()
   {
     return this.firstOperatorLogin;
   }
   
    public String getSecondOperatorId() 
   {
     return this.secondOperatorId;
   }
   
    public String getSecondOperatorType() 
   {
     return this.secondOperatorType;
   }
   
   public String getSecondOperatorName()
   {
     return this.secondOperatorName;
   }
   
     public String getSecondOperatorLogin()
   {
     return this.secondOperatorLogin;
   }
    
    public void setAssignmentId(int iassignmentId)
    {
         this.assignmentId =  iassignmentId;
    }
    
     public void setActionType(int iactionType)
    {
       this.actionType =  iactionType;
    }
    public void setFirstOperatorId(String sid) 
    {
      this.firstOperatorId = sid;
    }
    
    public void setFirstOperatorType(String stype) 
    {
      this.firstOperatorType = stype;
    }
   
   public void setFirstOperatorName(String sname)
   {
      this.firstOperatorName = sname;
   }
   
     public void setFirstOperatorLogin(String firstOperatorLogin)
   {
      this.firstOperatorLogin = firstOperatorLogin;
   }
   
    public void setSecondOperatorId(String sid) 
    {
      this.secondOperatorId = sid;
    }
    
    public void setSecondOperatorType(String stype) 
    {
      this.secondOperatorType = stype;
    }
   
   public void setSecondOperatorName(String sname)
   {
      this.secondOperatorName = sname;
   }
   
     public void setSecondOperatorLogin(String secondOperatorLogin)
   {
      this.secondOperatorLogin = secondOperatorLogin;
   }

   /**
    * Builds a new Operator on each call, so changing the returned object leaves this pair
    * unchanged; the login is not copied.
    */
   public Operator getFirstOperator() 
   {
     Operator operator = new Operator();
     operator.setOperatorID(firstOperatorId);
     operator.setOperatorType(firstOperatorType);
     operator.setOperatorName(firstOperatorName);
     
     return operator;
   }
    
    /**
     * Copies id, name and type from the argument, which must not be null; firstOperatorLogin keeps
     * its previous value.
     */
    public void setFirstOperator(Operator operator) 
    {
      firstOperatorId = operator.getOperatorID();
      firstOperatorName = operator.getOperatorName();
      firstOperatorType = operator.getOperatorType();
    }
    
    /**
     * Same as getFirstOperator, for the second side: a fresh Operator without the login.
     */
    public Operator getSecondOperator() 
    {
       Operator operator = new Operator();
       operator.setOperatorID(secondOperatorId);
       operator.setOperatorType(secondOperatorType);
       operator.setOperatorName(secondOperatorName);
       
       return operator;
   }
    
   /**
    * Copies id, name and type for the second side; secondOperatorLogin is left as it was.
    */
   public void setSecondOperator(Operator operator) 
    {
     secondOperatorId = operator.getOperatorID();
     secondOperatorName = operator.getOperatorName();
     secondOperatorType = operator.getOperatorType();
    }
    
}
