/*
 * Reads and writes user subscriptions to document events in Doc_Subscriptions. Inserts go through
 * a stored procedure. Deletes and existence checks are keyed on domain, parent id, file name and
 * user, and two queries match stored event bitmasks. Every method borrows a connection from a
 * lazily created DbConnectionManager held in one field and returns it in a finally block. The
 * DATABASE property selects Oracle syntax or the other dialect for the bitmask queries. Insert and
 * delete rethrow failures; the query methods print them and return whatever result they had
 * reached.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Utility class for subscription event
 */
public class SubscriptionDao
{
	/**
	 * Filled on first use by whichever method runs first and reused by every later call on this
	 * instance.
	 */
	private asi.utility.DbConnectionManager connectionManager = null;

	public void insertSubscription(UserSession session, DocumentListing listing) throws Exception
	{
		Connection connection = null;
		CallableStatement stmt = null;
		ResultSet resultset = null;
		int identity = 0;

		try{
			if (connectionManager == null)
				connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());

			connection = connectionManager.getConnection();
			// The six placeholders are bound in order to the listing's name, id, path, type, size
			// and user login, so the procedure's parameter order must match.
			stmt = connection.prepareCall("{call usp_i_doc_user_subscriptions(?,?,?,?,?,?)}");
			int parmIndex = 1;
			stmt.setString(parmIndex++, listing.getName());
			stmt.setInt(parmIndex++, listing.getId());
			stmt.setString(parmIndex++, listing.getPath());
			stmt.setInt(parmIndex++, listing.getType());
			stmt.setInt(parmIndex++,listing.getSize());
			stmt.setString(parmIndex++, listing.getUserLogin());
			stmt.execute();

		} catch(Exception e) {
			if(stmt != null) {
				stmt.close();
			}
			if (connection != null) {
				connectionManager.releaseConnection(connection);
			}
			resultset = null;
			throw e;
		} finally {
			if(stmt != null) {
				stmt.close();
			}
			if (connection != null) {
				connectionManager.releaseConnection(connection);
			}
			resultset = null;
		}
	}

	public void deleteSubscription(UserSession session, FileData file) throws Exception
	{
		Connection connection = null;
		CallableStatement stmt = null;
		int identity = 0;
		try{
			if (connectionManager == null)
				connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
			connection = connectionManager.getConnection();
			// Uses the same four keys as hasSubscription, so after a successful delete, a check
			// for the same session and file reports false.
			stmt = connection.prepareCall("delete from Doc_Subscriptions where Domain_ID=? and Parent_FR_ID=? and FR_Name=? and User_ID=?");
			int parmIndex = 1;
			stmt.setString(parmIndex++, session.getDomainId());
			stmt.setInt(parmIndex++, file.getRevision());
			stmt.setString(parmIndex++, file.getFileName());
			stmt.setString(parmIndex++, session.getUserId());
			stmt.executeUpdate();
		} catch(Exception e) {
			if(stmt != null) {
				stmt.close();
			}
			if (connection != null) {
				connectionManager.releaseConnection(connection);
			}
			throw e;
		} finally {
			if(stmt != null) {
				stmt.close();
			}
			if (connection != null) {
				connectionManager.releaseConnection(connection);
			}
		}
	}

	public boolean hasSubscription(UserSession session, FileData file) throws Exception
	{
		boolean isExist = false;
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet resultset = null;
		int identity = 1;
		try{
			if (connectionManager == null)
				connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
			connection = connectionManager.getConnection();
			stmt = connection.prepareStatement("select Event_ID from Doc_Subscriptions where Domain_ID = ? and Parent_FR_ID = ? and FR_Name = ? and User_ID = ? ");
			stmt.setString(identity++, session.getDomainId());
			stmt.setInt(identity++, file.getRevision());
			stmt.setString(identity++, file.getFileName());
			stmt.setString( identity++, session.getUserId());
			resultset = stmt.executeQuery();
			// One matching row is enough; the Event_ID value itself is never read.
			if(resultset.next()){
				isExist = true;
			}
		} catch(Exception exp) {
			// Query errors are printed, and the method returns false.
			exp.printStackTrace();
		} finally {
			if(stmt != null) {
				stmt.close();
			}
			if (connection != null) {
				connectionManager.releaseConnection(connection);
			}
			resultset = null;
		}
		return isExist;
	}

	public Vector findSubscribers(PrintHistory history, String ownerName) throws Exception
	{
		Vector subscribers = null;
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet resultset = null;
		int identity = 1;
        
        String sql = "";
        
        // Read once per call; any value other than ORACLE (compared ignoring case), including a
        // missing property, selects the second SQL form.
        String dbflag = asi.utility.AppConfig.getInstance().getProperty("DATABASE");           

		try {
			if(connectionManager == null)
				connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
			connection = connectionManager.getConnection();
            
            if(dbflag !=null && dbflag.equalsIgnoreCase("ORACLE")){
                // Oracle form: names are joined with ||, BITAND performs the mask test and SYSDATE
                // supplies the event time.
                sql = "select up.First_Name || ' ' || up.Last_Name as publisher, us.First_Name || ' ' || us.Last_Name as subscriber, " +
                        "us.Email as subscriberemail, SYSDATE as eventtime " +
                        "from Doc_Subscriptions s, User_Contacts up, User_Contacts us " +
                        "where s.Domain_ID = ? and s.Parent_FR_ID = ? and s.FR_Name = ? and " +
                        "up.User_ID = ? and BITAND(s.Event_ID, ?) > 0 and us.User_ID = s.User_ID";
            }
            else{                            
                // Other form: + joins names, & tests the mask and getdate() supplies the event
                // time. A row qualifies when Event_ID shares a bit with the fifth bound value; for
                // example, Event_ID 6 with mask 2 gives 2 and matches, while mask 1 gives 0 and
                // does not.
                sql = "select up.First_Name + ' ' + up.Last_Name as publisher, us.First_Name + ' ' + us.Last_Name as subscriber, " +
                        "us.Email as subscriberemail, getdate() as eventtime " +
                        "from Doc_Subscriptions s, User_Contacts up, User_Contacts us " +
                        "where s.Domain_ID = ? and s.Parent_FR_ID = ? and s.FR_Name = ? and " +
                        "up.User_ID = ? and s.Event_ID & ? > 0 and us.User_ID = s.User_ID";
            }
			
			stmt = connection.prepareStatement(sql);
			stmt.setString(identity++, history.getUserLogin());
			stmt.setInt(identity++, history.getMaxCount());
			stmt.setString(identity++, history.getIpAddress());
			stmt.setString(identity++, history.getPrinterName());
			stmt.setInt(identity++, history.getDocId());
			resultset = stmt.executeQuery();
			// Created only after the query succeeds, so a failure before this point returns null,
			// while a query with no rows returns an empty Vector.
			subscribers = new Vector();
			while(resultset.next()) {
				int inc = 1;
				AuditEntry entry = new AuditEntry();
				// ownerName and the document id are the same on every entry; only the four
				// selected columns vary from row to row.
				entry.setCode(ownerName);
				entry.setCount(history.getDocId());
				// Columns are read by position in select order (publisher, subscriber, subscriber
				// email, event time), so reordering the select list changes which setter receives
				// which value.
				entry.setSubject(resultset.getString(inc++));
				entry.setStatus(resultset.getString(inc++));
				entry.setOwner(resultset.getString(inc++));
				entry.setRecordDate(resultset.getDate(inc++));
				subscribers.add(entry);
			}
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(stmt != null) {
				stmt.close();
			}
			if (connection != null) {
				connectionManager.releaseConnection(connection);
			}
			resultset = null;
		}
		return subscribers;
	}

	public String getEventFlags(UserSession sessionData, int parentId, String fileName) throws Exception
	{
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String eventList = "";
		int index = 1;
        
        String sql = "";
        
		try{
			if (connectionManager == null)
				connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getInstance());
			connection = connectionManager.getConnection();
			
            String dbflag = asi.utility.AppConfig.getInstance().getProperty("DATABASE");        
            
            if(dbflag !=null && dbflag.equalsIgnoreCase("ORACLE")){
                // A subscription row joins with every event type whose Event_ID shares a bit with
                // it, giving one Event_Flag per matching type.
                sql = "select Event_Flag from Doc_Subscriptions s, Doc_Event_Type t " +
                                "where BITAND(s.Event_ID, t.Event_ID) > 0 and s.Domain_ID = ? " +
                                "and s.Parent_FR_ID = ? and s.FR_Name = ? and s.User_ID = ?";
            }
            else{
                sql = "select Event_Flag from Doc_Subscriptions s, Doc_Event_Type t " +
                                "where s.Event_ID & t.Event_ID > 0 and s.Domain_ID = ? " +
                                "and s.Parent_FR_ID = ? and s.FR_Name = ? and s.User_ID = ?";
            }                        
            
			stmt = connection.prepareStatement(sql);
			stmt.setString(index++, sessionData.getDomainId());
			stmt.setInt(index++, parentId);
			stmt.setString(index++, fileName);
			stmt.setString(index++, sessionData.getUserId());

			resultSet = stmt.executeQuery();
			while(resultSet.next()){
				String flag = resultSet.getString(1);
				// Flags are joined with a comma and a space, so flags X and Y become "X, Y".
				if(eventList.equals(""))
					eventList = flag;
				else
					eventList = eventList + ", " + flag;
			}
			// Only a non-empty list is wrapped, giving "(X, Y)"; with no rows the empty string is
			// returned as is.
			if(!eventList.equals(""))
				eventList = "(" + eventList + ")";
		}catch(Exception ex) {
			// A failure part-way through returns the flags gathered so far, unwrapped, or an empty
			// string.
			ex.printStackTrace();
		} finally {
			if(stmt != null) {
				stmt.close();
			}
			if (connection != null) {
				connectionManager.releaseConnection(connection);
			}
			resultSet = null;
		}

		return eventList;
	}
}
