/*
 * Holds one operator's identity and contact details, and turns them into an Operator of type P or
 * into a display label. The constructors fill login and name fields through the setters, and the
 * longer one also fills department, middle initial, email and mobile. Two setters normalize their
 * input: one cuts short names to 10 characters and the other maps role codes to Admin or Regular.
 * Equality and hashCode rest only on operatorId, which neither constructor sets, so new objects
 * compare equal until setOperatorId gives them different ids.
 */
package asi.edms.data;

public class OperatorUser
{
    protected String operatorId = null;
    protected String alias= null;
    protected String loginName= null;
    protected String firstName= null;
    protected String nickname = null;
    protected String lastName= null;
    protected String middleName= null;
    protected String passwordHash= null;
    protected String phone= null;
    protected String fax= null;
    protected String location= null;
    protected String emailAddress= null;
    protected String middleInitial= null;
    protected String department= null;
    protected String mobile= null;
    protected int rank = 0;
    protected String pager= null;
    /**
     * Failed logins start at -2 and access level at 1 until they are set.
     */
    protected int failedLogins = -2;
    protected int accessLevel = 1;
    protected int status= 0;
    protected String shortName = null;
    protected String roleName = null;
    
    public OperatorUser()
    {
    }
    
    public OperatorUser(String loginName, String firstName, String lastName, String department, String middleInitial, String emailAddress, String mobile)
    {
        setLoginName(loginName);
        setFirstName(firstName);
        setLastName(lastName);
        setDepartment(department);
        setMiddleInitial(middleInitial);
        setEmailAddress(emailAddress);
        setMobile(mobile);
        
    }
    
    public OperatorUser(String loginName, String firstName, String lastName)
    {
        setLoginName(loginName);
        setFirstName(firstName);
        setLastName(lastName);
    }
    public String getOperatorId()
    {
        return operatorId;
    }
    
    public String getLoginName()
    {
        return this.loginName;
    }
    
    public String getAlias()
    {
        return alias;
    }
    
    public String getMiddleInitial()
    {
        return this.middleInitial;
    }
    
    
    public String getDepartment()
    {
        return this.department;
    }
    
    public int getAccessLevel()
    {
        return this.accessLevel;
    }
    
    
    public int getStatus()
    {
        return status;
    }
    
    
    public String getFirstName()
    {
        return this.firstName;
    }
    

    public String getLastName()
    {
        return lastName;
    }

    public String getEmailAddress()
    {
        return this.emailAddress;
    }
    
    public int getFailedLogins()
    {
        return failedLogins;
    }
    
    public String getMobile()
    {
        return mobile;
    }
    
    public String getShortName()
    {
        return this.shortName;
    }
    
    public String getRoleName()
    {
        return this.roleName;
    }
    
    //--------------------------------------------
    // Setter functions
    //--------------------------------------------
    public void setFirstName(String fname)
    {
        firstName = fname;
    }
    
    public void setLastName(String lname)
    {
        lastName = lname;
    }
    
    public void setEmailAddress(String email)
    {
        emailAddress = email;
    }
    
    public void setFailedLogins(int failed)
    {
        failedLogins = failed;
    }
    
    public void setOperatorId(String id)
    {
        operatorId= id;
    }
    
    public void setLoginName(String ln)
    {
        loginName=ln;
    }
    
    public void setAlias(String al)
    {
        alias=al;
    }
    
    public void setMiddleInitial(String mi)
    {
        middleInitial=mi;
    }
    
    public void setDepartment(String dep)
    {
        department=dep;
    }
    
    public void setMobile(String m)
    {
        mobile=m;
    }
    
    public void setAccessLevel(int al)
    {
        accessLevel=al;
    }
    
    public void setStatus(int s)
    {
        status=s;
    }

    /**
     * Examples: "  abcdefghijkl " becomes "abcdefghij", " abc " is stored with its spaces, and
     * null becomes an empty string.
     */
    public void setShortName(String shortName)
    {
        if(shortName != null)
        {
            // only overlong names are trimmed and cut to 10 characters
            if(shortName.trim().length() > 10)
            {
                shortName = shortName.trim().substring(0,10);
            }
        }
        else
        {
            shortName = "";
        }
        this.shortName = shortName;
    }
    
    public void setRoleName(String roleName)
    {
        // Only the exact code A yields Admin, and any other code, including lower-case a or null,
        // yields Regular.
        if(roleName != null)
        {
            if(roleName.equals("A"))
            {
                this.roleName = "Admin";
            }
            else
            {
                this.roleName = "Regular";
            }
        }
        else
        {
            this.roleName = "Regular";
        }
    }

    /**
     * The Operator receives this object's id, type P and the first-plus-last name, and no other
     * field is carried over.
     */
    public Operator toOperator() 
    {
        Operator operator = new Operator();
        operator.setOperatorID(this.operatorId);
        operator.setOperatorType("P");
        operator.setOperatorName(getFullName());
        return operator;
    }
    
    /**
     * Equality rests on the operator id alone; hashCode is overridden to match.
     */
    public int hashCode()
    {
        return (operatorId == null) ? 0 : operatorId.hashCode();
    }
    
    public boolean equals(Object obj)
    {
        boolean isEqual = false;        
        // Null and objects of other classes fail instanceof, so they compare unequal without
        // reaching isSameOperator.
        if(obj instanceof OperatorUser)
        {
            OperatorUser operator = (OperatorUser)obj;
            isEqual = isSameOperator(operator);
        }
        return isEqual;
    }
    
    /**
     * The argument must not be null, because its id is read before any check.
     */
    public boolean isSameOperator(OperatorUser operator)
    {
        boolean isSame = false;
        String operatorId = operator.getOperatorId();
        // A null id matches only another null id.
        if((operatorId == null) ? (this.operatorId == null) : operatorId.equals(this.operatorId))
        {
            isSame = true;
        }
        return isSame;
    }
    
    public String getFullName()
    {
        StringBuffer fullName = new StringBuffer();
        // StringBuffer.append writes a null name as the text null, e.g. a null first name with
        // last name Smith gives "null Smith".
        fullName.append(this.firstName).append(" ").append(this.lastName);
        return fullName.toString();
    }
    
    public String toString()
    {
        StringBuffer label = new StringBuffer();
        // Example: Ann, Lee and login alee give "Ann Lee (alee)".
        label.append(this.firstName).append(" ").append(this.lastName).append(" (").append(this.loginName).append(")");
        return label.toString();
    }
    
}        //  End OperatorUser
