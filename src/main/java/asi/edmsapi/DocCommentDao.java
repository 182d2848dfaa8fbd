/*
 * Reads, inserts, updates and deletes rows of the Doc_Comments table, carrying each comment in a
 * DocHistory whose fields serve as column holders regardless of their names. getComments and
 * updateComment are static and get their own connection manager, addComment uses the default
 * manager, and deleteComment uses the dbConnection field set by init. Each method borrows one
 * connection, runs one statement and returns the connection through releaseConnection, on failure
 * as well as on success.
 */
package asi.edmsapi;

import asi.edms.data.DocHistory;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class DocCommentDao {

    private static DocCommentDao instance = null;
    private static String LOCK = "BLOCK";
    private DbConnectionManager dbConnection = null;
    private Logger serverConfig = null;

	private DocCommentDao() {
	}
	
	/**
	 * Sets up the logger and a connection manager built from the database configuration. Of the
	 * methods shown, only deleteComment reads dbConnection.
	 */
	private void init() throws Exception {
	  	serverConfig = Logger.getInstance();
	  	dbConnection = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
     }
	
	/**
	 * The lock makes concurrent first calls build only one instance and run init once. Later calls
	 * return that same object without further setup.
	 */
	public static DocCommentDao getInstance() throws Exception {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new DocCommentDao();
				instance.init();
			}
		}
		return instance;		
	}
	
	/**
	 * Returns the comments of one task assignment, newest Last_Update_Time first, joined to
	 * User_Contacts for the author's name, so comments without a matching contact row are left
	 * out. Returns null rather than an empty list when no row matches.
	 */
	public static List getComments(int taskId, int assignmentId) throws Exception {
		List comments = null;
		DbConnectionManager manager = null;
    	Connection connection = null;
    	CallableStatement statement = null;
    	ResultSet resultSet = null;
    	int i = 0;

    	manager = DbConnectionManager.getDefaultInstance();

		try {
			connection = manager.getConnection();
			
			String sql = "SELECT c.Comment_ID, c.Title, c.Message, c.From_User_ID, c.Occurred_Time, c.Last_Update_Time, c.Attachment_ID, u.First_Name, u.Last_Name, c.Attachment_Name, c.Domain_ID FROM Doc_Comments c, User_Contacts u WHERE c.Task_ID = ? AND c.Assignment_ID = ? " +
        			" AND c.From_User_ID = u.User_ID ORDER BY Last_Update_Time desc";
			statement = connection.prepareCall(sql);
			statement.setInt(1, taskId);
			statement.setInt(2, assignmentId);
			resultSet = statement.executeQuery();
			
			while(resultSet.next()) {
				i = 1;
				// Columns map by position: Comment_ID to resourceId, Title to subject, Message to
				// userLogin, From_User_ID to ipAddress, Occurred_Time to operationDate,
				// Last_Update_Time to createdTime, Attachment_ID to frType, Attachment_Name to
				// frName and Domain_ID to userId. addComment and updateComment read the same
				// fields back, so the mapping must change in all three places together.
				DocHistory item = new DocHistory();
				item.setResourceId(resultSet.getInt(i++));
				item.setSubject(resultSet.getString(i++));
				item.setUserLogin(resultSet.getString(i++));
				item.setIpAddress(resultSet.getString(i++));
				item.setOperationDate(resultSet.getTimestamp(i++));
				item.setCreatedTime(resultSet.getTimestamp(i++));
				item.setFrType(resultSet.getInt(i++));
				// Both getString calls advance i, so First_Name and Last_Name are joined with one
				// space; for example "A" and "B" give "A B".
				item.setOperation(resultSet.getString(i++) + " " + resultSet.getString(i++));
				item.setFrName(resultSet.getString(i++));
				item.setUserId(resultSet.getString(i++));
				// The query keys are copied onto each item, the task id in operationNum and the
				// assignment id in totalPage. These are the fields addComment writes to Task_ID
				// and Assignment_ID.
				item.setOperationNum(taskId);
				item.setTotalPage(assignmentId);
				// The list is created on the first row, which is why a query with no rows returns
				// null.
				if(comments == null) {
					comments = new LinkedList();
				}
				comments.add(item);
			}
				
		} catch (Exception exception) {
			throw exception;
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				manager.releaseConnection(connection);
			}
			resultSet = null;
		}
		
		return comments;
	}
	
	/**
	 * Inserts a comment stamped with the session's user and domain. Both time columns come from
	 * the database's getdate(), so the database clock dates the row. pageCount supplies
	 * Doc_Resource_ID, and operationNum and totalPage supply the task and assignment ids.
	 */
	public void addComment(UserSession userSession, DocHistory comment) throws Exception {
		DbConnectionManager manager = null;
    	Connection connection = null;
    	PreparedStatement statement = null;
    	manager = DbConnectionManager.getDefaultInstance();
    	int i = 0;
    	
        try {
            if (manager == null) {
            	manager = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
            }
        	connection = manager.getConnection();
        	
           String sql =  "INSERT INTO Doc_Comments " +
            			" (Doc_Resource_ID, Title, Message, From_User_ID, Occurred_Time, Last_Update_Time, Task_ID, Assignment_ID, Attachment_ID, Attachment_Name, Domain_ID) " +
            			" VALUES(?,?,?,?, getdate(), getdate(),?,? ,?,?,?)";
            statement = connection.prepareStatement(sql);
            // The nine placeholders follow the column list with the two getdate() columns skipped,
            // so the setter order must match that list.
            i = 1;
            statement.setInt(i++, comment.getPageCount());
        	statement.setString(i++, comment.getSubject());
        	statement.setString(i++, comment.getUserLogin());
        	statement.setString(i++, userSession.userId);
            statement.setInt(i++, comment.getOperationNum());
        	statement.setInt(i++, comment.getTotalPage());
        	statement.setInt(i++, comment.getFrType());
            statement.setString(i++, comment.getFrName());
            statement.setString(i++, userSession.domainId);
            statement.executeUpdate();
		} catch (Exception exception) {
			// The catch block closes and nulls the statement and connection before rethrowing,
			// which leaves finally with nothing to do. Each resource is therefore released exactly
			// once on the failure path.
			if (statement != null) {
				statement.close();
				statement = null;
			}
			if (connection != null) {
				manager.releaseConnection(connection);
				connection = null;
			}
			throw exception;

		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				manager.releaseConnection(connection);
			}
		}
	}
	
	/**
	 * Deletes the comment only when the session user wrote it. An unknown id or another user's
	 * comment matches no row, and the call returns without error.
	 */
	public void deleteComment(UserSession userSession, int commentId) throws Exception {
		Connection connection = null;
    	PreparedStatement statement = null;
    	int i = 0;
    	
        try {
            if (dbConnection == null) {
            	dbConnection = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
            }
        	connection = dbConnection.getConnection();
        	
           String sql =  "DELETE FROM Doc_Comments " +
            			" WHERE Comment_ID = ? " +
            		    "   AND From_User_ID = ? ";
            statement = connection.prepareStatement(sql);
            i = 1;
            statement.setInt(i++, commentId);
        	statement.setString(i++, userSession.userId);
            statement.executeUpdate();
		} catch (Exception exception) {
			if (statement != null) {
				statement.close();
				statement = null;
			}
			if (connection != null) {
				dbConnection.releaseConnection(connection);
				connection = null;
			}
			throw exception;

		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				dbConnection.releaseConnection(connection);
			}
		}
	}
	
	/**
	 * Rewrites the title, message and attachment of a comment owned by the session user and
	 * refreshes Last_Update_Time from the database clock. resourceId carries Comment_ID, just as
	 * getComments fills it. An owner mismatch updates no row and raises no error.
	 */
	public static void updateComment(UserSession userSession, DocHistory comment) throws Exception {
		DbConnectionManager manager = null;
    	Connection connection = null;
    	PreparedStatement statement = null;
    	int i = 0;
    	
        try {
        	manager = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
        	connection = manager.getConnection();
        	String sql =  "UPDATE Doc_Comments " +
            			" SET Title = ?, Message = ?, Last_Update_Time = getdate(), Attachment_ID = ?, Attachment_Name = ? WHERE Comment_ID = ? " +
            		    " AND From_User_ID = ? ";
            statement = connection.prepareStatement(sql);
            i = 1;
        	statement.setString(i++, comment.getSubject());
        	statement.setString(i++, comment.getUserLogin());
        	statement.setInt(i++, comment.getFrType());
            statement.setString(i++, comment.getFrName());
            statement.setInt(i++, comment.getResourceId());
        	statement.setString(i++, userSession.userId);
            statement.executeUpdate();
		} catch (Exception exception) {
			if (statement != null) {
				statement.close();
				statement = null;
			}
			if (connection != null) {
				manager.releaseConnection(connection);
				connection = null;
			}
			throw exception;

		} finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				manager.releaseConnection(connection);
			}
		}
	}
}
