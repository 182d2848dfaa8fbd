package asi.edms.data;

public class Operator 
{
	private String operatorID = null;
	private String operatorType = null;
	private String operatorName = null;
	
	public Operator()
	{
		;
	}
		
	/**
	 * constructor
	 * 
	 * @param id operator user id
	 * @param type operator type - P:Person, G:Group
	 */
	public Operator(String id, String type)
	{
		operatorID = id;
		operatorType = type;
	}

	/**
	 * constructor
	 * @param id operator user id
	 * @param type operator type - P:Person, G:Group
	 * @param nm operator name
	 */
	public Operator(String id, String type, String nm)
	{
		operatorID = id;
		operatorType = type;
		operatorName = nm;
	}
	/**
	 * @return Returns the user_id.
	 */
	public String getOperatorID() {
		return operatorID;
	}

	/**
	 * 
	 * @return operator type P:Person, G:Group
	 */
	public String getOperatorType()
	{
		return operatorType;
	}

	/**
	 * 
	 * @return String
	 */
	public String getOperatorName()
	{
		return operatorName;
	}
	
	/**
	 * @param uid
	 */
	public void setOperatorID(String uid) {
		operatorID = uid;
	}
	
	/**
	 * @param optstr operator type P:Person, G:Group
	 */
	public void setOperatorType(String optstr)
	{
		operatorType = optstr;
	}
	
	/**
	 * @param nm
	 */
	public void setOperatorName(String nm) {
		operatorName = nm;
	}
	
    /**
     * check if it is a valid operator.
     * 
     * @returns - true: is valid operator, otherwise false.
     */
    public boolean validate()
    	throws Exception
    {
    	boolean result = false;
    	
    	// Only "P" is checked as a user. A null or any other type, not just "G", is checked as a
    	// role.
    	if ( operatorType != null && operatorType.equals( "P" ) )
    	{
    		result = DocResourceQueryDao.isActiveUser( operatorID );
    	}
    	else
    		result = DocResourceQueryDao.roleExists( operatorID );
    	
    	return result;
    }
	
    
    
    /**
     * Operators are equal when their ids are equal.
     */
    public boolean equals(Object obj) 
    {    	    	
    	if (obj instanceof Operator) 
    	{
    		Operator opr = (Operator) obj;
    		
    		// The static type is now Operator, so this calls the equals(Operator) overload rather
    		// than recursing.
    		return equals( opr );
    		
    	} 

		return false;   	
    	
    }

    /**
     * Operators are equal when their ids are equal.
     */
    public boolean equals(Operator opr) 
    {    	    	
		// Compares ids only, ignoring type and name. Throws NullPointerException if opr or its id
		// is null.
		if ( opr.getOperatorID().equals( operatorID ) ) 
		{
			return true;
		} 	
    	
    	return false;    	
    }
    

	/**
	 * Unlike validate, a null type throws NullPointerException here and in isPerson.
	 */
	public boolean isGroup()
	{
    	if ( operatorType.equals( "G" ) )
    	{
    		return true;
    	}
		else
			return false;
	}
	
	public boolean isPerson()
	{
    	if ( operatorType.equals( "P" ) )
    	{
    		return true;
    	}
		else
			return false;
	}
	
	public String getOperatorFullName()
		throws Exception
	{
		String name = "";
    	// As in validate, every non-"P" type, including null, is looked up as a role.
    	if ( operatorType != null && operatorType.equals( "P" ) )
    	{    		
    		name = UserDataAccess.getUserFullName(operatorID);
    	}
    	else
    		name = UserDataAccess.getRoleName(operatorID);
    	return name;
	}
}
