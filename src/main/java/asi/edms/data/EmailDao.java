/*
 * Stores incoming email messages and looks up email resource data in the document database,
 * through pooled connections from DbConnectionManager that are handed back in finally blocks.
 * insertEmail maps a message onto the usp_i_email stored procedure and returns the id it produces.
 * getFslIdForResource reads the FSL_ID of an email-type resource. recordFileInfo works through
 * MailDataAccess instead: it updates the server and database of the first account of a type, or
 * creates that account when none exists.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

public class EmailDao 
{
	/**
	 * Binds ten message fields to usp_i_email in the order the procedure declares them, then reads
	 * the eleventh parameter as an integer output and returns it as the new email id.
	 */
	public static int insertEmail(EmailMessage msg) throws Exception
	{
		int iEmailId = 0;
		
		Connection con = null;
		DbConnectionManager connectionManager = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		String sql = null;
		int index = 0;
		
		// The summary is printed before any database work, so it still appears when the insert
		// later fails.
		msg.printSummary();
		
		try
		{
			connectionManager = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			con = connectionManager.getConnection();

			//add email
			sql = "{call usp_i_email(?,?,?,?,?, ?,?,?,?,?,  ?)}";
			cs = con.prepareCall(sql);

			// index runs from 1 to 10 across the inputs and ends at 11, so the output registration
			// and the getInt after execute both address the last placeholder; a new input needs a
			// matching extra ? in the call string.
			index = 1;
			cs.setInt(index++, msg.getAttachmentCount()); 
    		cs.setString(index++, msg.getSubject());
    		// The body is capped at 2000 characters by truncate before it is bound.
    		cs.setString(index++, truncate(msg.getBody()));
    		cs.setTimestamp(index++, msg.getCreateDate());
    		cs.setString(index++, msg.getFrom()); 
    		cs.setString(index++, msg.getTo());
    		cs.setString(index++, msg.getBcc());
    		cs.setString(index++, msg.getCategory());
    		cs.setString(index++, msg.getDocId());
    		cs.setString(index++, msg.getContentType());
    		cs.registerOutParameter(index, Types.INTEGER);

            cs.execute();

		    iEmailId = cs.getInt(index);
		    
		}
		catch(Exception e)
		{
		    // The exception goes to the caller unchanged; the finally block still closes the
		    // statement and returns the connection.
		    throw e;
		}
		finally
		{
		    if( cs != null )
		        cs.close();
	        // The connection goes back to the manager rather than being closed, so the pool can
	        // reuse it.
	        if( con != null )
	            connectionManager.releaseConnection(con);
	        con = null;
		}
		return iEmailId;
	}

	
	/**
	 * Returns FSL_ID for the Doc_Resources row with this id and type 'E', or 0 when no such row
	 * exists.
	 */
	public static int getFslIdForResource(int rid) throws Exception
	{
	    int fslid = 0;
		Connection con = null;
		DbConnectionManager connectionManager = null;
		PreparedStatement cs = null;
		ResultSet rs = null;
		String sql = null;
		
		try
		{
			connectionManager = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			con = connectionManager.getConnection();
			
			sql = "select FSL_ID from Doc_Resources where Doc_Resource_ID = ? and FR_Type = 'E'";
			// prepareCall serves a plain select here; its CallableStatement result is a
			// PreparedStatement subtype, so the assignment holds.
			cs = con.prepareCall(sql);

			cs.setInt(1, rid);
			
			rs = cs.executeQuery();
			if( rs.next() )
			{
			    fslid = rs.getInt(1);
			}
		}
		catch(Exception e)
		{
		    throw e;
		}
		finally
		{
		    if( cs != null )
		        cs.close();
	        if( con != null )
	            connectionManager.releaseConnection(con);
	        con = null;
		}
		return fslid;
	}

	/**
	 * Bodies longer than 2000 characters keep only their first 2000: a 2500-character body comes
	 * back with 2000, and a 300-character one is returned as is. A null body throws
	 * NullPointerException at length().
	 */
	private static String truncate(String body) throws Exception
	{
		String f = body;
		
		if( body.length() > 2000 )
			f = body.substring(0, 2000);
		
		return f;
	}

    /**
     * Reuses the first account stored for this type, or builds a new one with user "N/A", then
     * sets the server and database and saves it either way.
     */
    public static void recordFileInfo(String type, String user, String server, String database) throws Exception
    {
        SearchResult sr = MailDataAccess.getInstance().getFirstEmailAccount(type);
        if( sr == null )
        {
            sr = new SearchResult(type);
            sr.setUser("N/A");
        }
        sr.setServer(server);
        sr.setDatabase(database);
        MailDataAccess.getInstance().saveEmailAccount(sr);
    }
}
