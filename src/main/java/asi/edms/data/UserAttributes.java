package asi.edms.data;

import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * 
 * This class can be used to store and retrieve atributes for a given user
 * Attributes are stored as name/value pairs.
 * 
 */
public class UserAttributes
{	
	Logger logger = null;
	private Hashtable attributes;
	/**
	 * Shared by all instances: after one failed query or update, every user skips the table from
	 * then on and works only from memory.
	 */
	static boolean tableAvailable = true;

	protected String userId = null;	

	/**
	 * load the attributes of the given user
	 * @param userId
	 */
	public UserAttributes(String userId)
		throws Exception
	{
		this.logger = Logger.getInstance();		
		this.userId = userId;
		
		attributes = new Hashtable();
		if(tableAvailable)
		{
			//read in the attributes for this user
			DbConnectionManager dbMgr = null;
			Connection conn = null;
			PreparedStatement stmt = null;
			String sqlCode = null; 
			ResultSet rs = null;
			
			try
			{
				dbMgr = DbConnectionManager.getDefaultInstance();
				conn = dbMgr.getConnection();
				
				sqlCode = "SELECT NAME , VALUE " +
					   "FROM USER_ATTR " +
					   "WHERE USER_ID = ?";
							  
				stmt = conn.prepareStatement(sqlCode);
				int i=1;
				// Queried with the id as given, while the writes below use it trimmed.
				stmt.setString(i++, userId);
				rs = stmt.executeQuery();
				while(rs.next())
				{
					// A duplicate name keeps the last row read; a null NAME or VALUE makes
					// Hashtable throw NullPointerException.
					attributes.put(rs.getString("NAME"),rs.getString("VALUE"));
				}

			}
			catch(Exception ex)
			{
				// The error is logged, not rethrown, so the object is built with whatever rows
				// were read before the failure.
				tableAvailable = false;
				this.logger.error("UserAttr:UserAttr:select",ex);
			}
			finally
			{
	            if(rs!=null) rs.close();
				if(stmt!=null) stmt.close();
				if(conn!=null) dbMgr.releaseConnection(conn);
				dbMgr = null;conn = null;stmt = null;
			} 	
		}					
	}
	
	/**
	 * get the value of the named attribute
	 * @param name
	 */
	public String getAttribute(String name)
	{
		return (String)this.attributes.get(name);
	}

	/**
	 * set the value of the named attribute; an empty value removes it
	 * @param name
	 * @param value
	 */
	public void setAttribute(String name, String value) 
	throws Exception
	{
		String currentValue = (String)this.attributes.get(name);
		
		// A blank or all-space value counts as null and leads to a delete.
		if(value!=null && value.trim().length()==0) value = null;
		
		
		if(tableAvailable)
		{
			//result == null, newValue != null
			if(currentValue==null && value!=null)
			{
				DbConnectionManager dbMgr = null;
				Connection conn = null;
				PreparedStatement stmt = null;
				String sqlCode = null; 

				try
				{
					dbMgr = DbConnectionManager.getDefaultInstance();
					conn = dbMgr.getConnection();
				
					sqlCode = "INSERT INTO USER_ATTR(USER_ID,NAME,VALUE) "+
							  "VALUES(?,?,?)";
		
					stmt = conn.prepareStatement(sqlCode);
					int i=1;
					stmt.setString(i++, this.userId.trim());
					stmt.setString(i++, name.trim());
					// Stored trimmed, while the copy in memory keeps the untrimmed value.
					stmt.setString(i++, value.trim());
					stmt.executeUpdate();

				}
				catch(Exception ex)
				{
					tableAvailable = false;
					this.logger.error("UserAttr:put:insert",ex);
				}
				finally
				{
					if(stmt!=null) stmt.close();
					if(conn!=null) dbMgr.releaseConnection(conn);
					dbMgr = null;conn = null;stmt = null;
				} 
			}
			//result != null, newValue != null. and result != newValue
			else if(currentValue!=null && value!=null && !value.equals(currentValue))
			{
				DbConnectionManager dbMgr = null;
				Connection conn = null;
				PreparedStatement stmt = null;
				String sqlCode = null; 

				try
				{
					dbMgr = DbConnectionManager.getDefaultInstance();
					conn = dbMgr.getConnection();
				
					sqlCode = "UPDATE USER_ATTR  SET VALUE = ? "+
							  "where USER_ID = ? AND NAME = ?";
		
					stmt = conn.prepareStatement(sqlCode);
					int i=1;
					stmt.setString(i++, value.trim());
					stmt.setString(i++, this.userId.trim());
					stmt.setString(i++, name.trim());
					stmt.executeUpdate();

				}
				catch(Exception ex)
				{
					tableAvailable = false;
					this.logger.error("UserAttr:put:update",ex);
				}
				finally
				{
					if(stmt!=null) stmt.close();
					if(conn!=null) dbMgr.releaseConnection(conn);
					dbMgr = null;conn = null;stmt = null;
				} 
			}
			//result !=null newValue == null
			else if(currentValue!=null && value==null)
			{
				DbConnectionManager dbMgr = null;
				Connection conn = null;
				PreparedStatement stmt = null;
				String sqlCode = null; 

				try
				{
					dbMgr = DbConnectionManager.getDefaultInstance();
					conn = dbMgr.getConnection();
				
					sqlCode = "DELETE FROM USER_ATTR where USER_ID = ? AND NAME = ?";
		
					stmt = conn.prepareStatement(sqlCode);
					int i=1;
					stmt.setString(i++, this.userId.trim());
					stmt.setString(i++, name.trim());
					stmt.executeUpdate();

				}
				catch(Exception ex)
				{
					tableAvailable = false;
					this.logger.error("UserAttr:put:DELETE",ex);
				}
				finally
				{
					if(stmt!=null) stmt.close();
					if(conn!=null) dbMgr.releaseConnection(conn);
					dbMgr = null;conn = null;stmt = null;
				}     
		     
			}			
		}	
				
		//regardless of the db action or lack thereof we add the attribute to 
		//the pool
		
		if(value==null)	attributes.remove(name); 
		else attributes.put(name,value);		
	}	


	/**
	 * static method to init the special UserAttributes object and store in
	 * the session under the name UserAttr
	 */
	public static void initForSession(String userId, HttpSession session)
		throws Exception
	{
		UserAttributes attr = new UserAttributes(userId);
		session.setAttribute("UserAttr", attr);
	}


	/**
	 * get the value of the attribute whose name is given 
	 * @return String
	 */
	public static String getFromSession(HttpSession session, String name)
	{
		// Assumes initForSession ran first; without it, attr is null and this throws
		// NullPointerException.
		UserAttributes attr = (UserAttributes)session.getAttribute("UserAttr");
		return attr.getAttribute(name);
	}


	/**
	 * set the value of the attribute whose name is given 
	 */
	public static void putToSession(HttpSession session, String name, String value)
		throws Exception
	{
		UserAttributes attr = (UserAttributes)session.getAttribute("UserAttr");
		// Changes only the in-memory copy; nothing is written to the table.
		attr.putLocal(name,value);
	}

	/**
	 * set the value of the attribute whose name is given 
	 */
	private void putLocal(String name, String value)
	{
		// Hashtable throws NullPointerException for a null value, unlike setAttribute, which
		// treats null as a removal.
		this.attributes.put(name,value);
	}
	
}
