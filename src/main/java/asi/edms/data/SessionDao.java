/*
 * Writes user login sessions to the Login_Sessions table. Both methods share one static
 * DbConnectionManager, built from AppConfig on the first call to either of them. Each borrows a
 * connection, closes its statement and hands the connection back in finally. Database exceptions
 * are rethrown to the caller after that cleanup.
 */
package asi.edms.data;

import asi.utility.DbConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SessionDao 
{
    /**
     * Shared by all instances and created on first use, so constructing a SessionDao opens
     * nothing.
     */
    private static DbConnectionManager database = null;
    
//  constructor created without parameters
    public SessionDao()
    {
    }
    // -----------------------------------------------------------------------
//  Function	createSession(UserSession)
//
//  Description:	Inserts a login session row for the given user session.
//
//  Calls:			DbConnectionManager.getConnection(), 
//                  DbConnectionManager.releaseConnection()
//					prepareStatement();
// -----------------------------------------------------------------------
    
    public UserSession createSession(UserSession us, String asSession) throws Exception
    {     
        Connection conn = null;
        PreparedStatement pstmt = null;      
        int idx = 0;
        DocumentMgr dm = null;
        try 
        {
            if(database == null)
            {
                database = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
            }
            dm = DocumentMgr.getInstance();
            conn = database.getConnection();
            
            StringBuffer sqlBuf = new StringBuffer("INSERT INTO Login_Sessions(User_Session_ID, User_ID, User_Type, ");
            sqlBuf.append("User_IP_Address, User_Language, ");
            sqlBuf.append("User_Currency_Symbol, Last_Search_Arg_Text, ");
            sqlBuf.append("Last_Ad, Last_Activity, Resume_URL, User_SSession_ID)");
            // The session id column always gets the literal 1. Only user id, user type and the
            // external session id are bound, and the remaining columns are set to null.
            sqlBuf.append("VALUES(1,?,?,null,null,null,null,null,null,null,?) "); 
            
            pstmt = conn.prepareStatement(sqlBuf.toString());
            
            // Values are read straight from the UserSession fields, in the placeholder order
            // above.
            pstmt.setString(++idx, us.userId);
            pstmt.setString(++idx, us.userType);
            pstmt.setString(++idx, us.sessionId);
            pstmt.executeUpdate();
            
        } 
//--------------------------------------------------------------------------
        catch (Exception e) 
        {
           throw e;
        } 
//--------------------------------------------------------------------------
        finally 
        {          
            if (pstmt != null)
            {
                pstmt.close();
                pstmt = null;
            }
            
            if (conn != null)
            {
                database.releaseConnection(conn);
                conn = null;
            }
        }        
        // Returns the same UserSession it was given, and nothing from the insert is copied back
        // into it.
        return us;
    }
    
    /**
     * Clears the external session id on every stored login session.
     */
    public void clearSessionIds() throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;      
        try 
        {
            if(database == null)
            {
                database = DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
            }
            conn = database.getConnection();
            
            // Rows stay in the table, and only their User_SSession_ID column is set to null.
            StringBuffer sqlBuf = new StringBuffer("UPDATE Login_Sessions ");
            sqlBuf.append("   SET User_SSession_ID=null ");           
            // the statement is prepared and executed
            pstmt = conn.prepareStatement(sqlBuf.toString());
            pstmt.executeUpdate();
            
        } 
//--------------------------------------------------------------------------
        catch (Exception e) 
        {
           // The stack trace is printed before the rethrow, whereas createSession rethrows without
           // printing.
           e.printStackTrace();
           throw e;
        } 
//--------------------------------------------------------------------------
        finally 
        {          
            if (pstmt != null)
            {
                pstmt.close();
                pstmt = null;
            }
            
            if (conn != null)
            {
                database.releaseConnection(conn);
                conn = null;
            }
        }       
    }
}
