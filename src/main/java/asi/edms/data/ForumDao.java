/*
 * Reads and writes forum data over JDBC: per-forum settings in Doc_Resources_Forum, conversation
 * rows in Forum_Conversation, and a deleted status on Doc_Resources. Every method follows the same
 * shape. It fetches the shared connection manager on first use, borrows a connection, and binds
 * parameters by a running 1-based index. It then executes, closes the statement and hands the
 * connection back in finally. Several methods read the DATABASE config property; when it equals
 * ORACLE, ignoring case, they switch to Oracle outer-join syntax, procedure names or a cursor out
 * parameter. Forum settings travel in a SearchCriteria and conversations in an ActivityRecord,
 * whose general-purpose getters and setters carry the forum columns.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.LinkedList;

import oracle.jdbc.OracleCallableStatement;

public class ForumDao {
    private DocResourceUpdateDao resourceUpdateDao;
    /**
     * Stays null until the first database call fills it from DbConnectionManager.getInstance;
     * after that every method on this DAO reuses the same manager.
     */
    private asi.utility.DbConnectionManager connectionManager;
    private asi.utility.Logger logger;
    private DocumentMgr documentMgr;

    /**
     * Only documentMgr is set here; the connection manager and configuration are read later, on
     * the first database call.
     */
    public ForumDao() {

        resourceUpdateDao = null;

        connectionManager = null;

        logger = null;

        documentMgr = DocumentMgr.getInstance();

    }

    /**
     * Overwrites the seven setting columns of the forum row whose Doc_Resource_ID is forumResId;
     * if no such row exists the update changes nothing and raises no error. SearchCriteria getters
     * map to columns in bind order: visible flag to Keep_Conversations, editable flag to
     * Keep_Observers, label to Monitor_User, date to Meeting_Date, title to Meeting_Time,
     * printable flag to Guests_Allowed and exportable flag to Chat_Active.
     */
    public void updateForumSettings(UserSession userSession, int forumResId, SearchCriteria settings) throws Exception {


        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            // The manager is fetched once and cached in the field, so later calls on this DAO skip
            // the lookup.
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            statement = connection.prepareStatement(
                        "UPDATE Doc_Resources_Forum " +
                        " SET Keep_Conversations = ?," +
                        "      Keep_Observers = ?," +
                        "      Monitor_User = ?," +
                        "      Meeting_Date = ?," +
                        "      Meeting_Time = ?," +
                        "      Guests_Allowed = ?," +
                        "      Chat_Active = ? " +
                        " WHERE Doc_Resource_ID = ?");


            // Placeholders are numbered from 1; the seven settings take indices 1 to 7, and n is 8
            // when the forum id is bound.
            n = 1;

            statement.setString(n++, settings.getVisibleFlag());
            statement.setString(n++, settings.getEditableFlag());
            statement.setString(n++, settings.getLabel());

            statement.setDate(n++, settings.getDate());
            statement.setString(n++, settings.getTitle());
            statement.setString(n++, settings.getPrintableFlag());
            statement.setString(n++, settings.getExportableFlag());

            // The key goes last to match the single WHERE placeholder.
            statement.setInt(n++, forumResId);

            statement.executeUpdate();
        }
        catch(Exception e) {
            throw e;
        }
        finally {

            // The connection goes back to the manager rather than being closed, and this runs on
            // success and on failure alike.
            if(statement != null) statement.close();
            if(connection != null) connectionManager.releaseConnection(connection);
        }

    }


    /**
     * Creates the settings row for a new forum, with forumResId as its key and the same
     * getter-to-column mapping as updateForumSettings. Chat_Active is not in the column list, so
     * the new row gets whatever the table supplies for it. A failure is printed with its stack
     * trace and then rethrown to the caller.
     */
    public void insertForumSettings(UserSession userSession, int forumResId, SearchCriteria settings) throws Exception {


        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            sql = "INSERT INTO Doc_Resources_Forum" +
                  "(Doc_Resource_ID, Keep_Conversations, Keep_Observers, Monitor_User, Meeting_Date, Meeting_Time, Guests_Allowed)" +
                  " VALUES(?,?,?,?,?,?,?)";

           statement = connection.prepareStatement(sql);

           n = 1;
           // Each bound value is echoed to standard output, labelled with the column it is meant
           // for, before binding starts.
           System.out.println("create forum: forumResID=" + forumResId);
           System.out.println("create forum: KeepConversations=" + settings.getVisibleFlag());
           System.out.println("create forum: KeepObservers=" + settings.getEditableFlag());
           System.out.println("create forum: MonitorPerID=" + settings.getLabel());
           System.out.println("create forum: MeetingDate=" + settings.getDate());
           System.out.println("create forum: MeetingTime=" + settings.getTitle());
           System.out.println("create forum: GuestsAllowed=" + settings.getPrintableFlag());

           // Here the key comes first, matching Doc_Resource_ID at the head of the column list, so
           // the seven binds fill indices 1 to 7.
           statement.setInt(n++, forumResId);

           statement.setString(n++, settings.getVisibleFlag());
           statement.setString(n++, settings.getEditableFlag());
           statement.setString(n++, settings.getLabel());

           statement.setDate(n++, settings.getDate());
           statement.setString(n++, settings.getTitle());
           statement.setString(n++, settings.getPrintableFlag());

           statement.executeUpdate();
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {

            if(statement != null) statement.close();
            if(connection != null) connectionManager.releaseConnection(connection);
        }

    }

    /**
     * Creates a conversation through a stored procedure and writes the id the procedure returns
     * back into the record. The six inputs are bound in the same field order that
     * updateConversation uses.
     */
    public void insertConversation(ActivityRecord record) throws Exception {

        String sql = null;
        int n = 0;
        Connection connection = null;
        CallableStatement statement = null;

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            String dbName = asi.utility.AppConfig.getConfig().getProperty("DATABASE");

            // A null or non-Oracle DATABASE value selects the longer procedure name; the Oracle
            // name ends one letter earlier. Both calls take six inputs and one output.
            if((dbName != null) && (dbName.equalsIgnoreCase("ORACLE")))
                sql = "{call usp_s_forum_insert_conversatio(?,?,?,?,?,?,?)}";
            else
                sql = "{call usp_s_forum_insert_conversation(?,?,?,?,?,?,?)}";

            statement = connection.prepareCall(sql);
            statement.close();

            statement = connection.prepareCall(sql);

            int p = 1;

            statement.setInt(p++, record.getSequenceNo());
            statement.setTimestamp(p++, record.getTimestamp());
            statement.setString(p++, record.getCreatedBy());
            statement.setString(p++, record.getModifiedBy());
            statement.setString(p++, record.getDescription());
            statement.setString(p++, record.getComment());
            // The seventh placeholder is an INTEGER output; p stays at 7 so the same index reads
            // it back after execute.
            statement.registerOutParameter(p, java.sql.Types.INTEGER);

            statement.execute();

            int conversationId = statement.getInt(p);

            // Callers see the new id on the record they passed in; the method itself returns
            // nothing.
            record.setRecordId(conversationId);
        }
        catch (Exception e) {
            throw e;
        }
        finally {

            if(statement != null) statement.close();
            if(connection != null) connectionManager.releaseConnection(connection);
        }
    }

    /**
     * Rewrites every column of the conversation whose Conversation_ID equals the record's id.
     * Record fields map in bind order: sequence number to TopicID, timestamp to Occurred_Time,
     * created-by to Title, modified-by to Message, description to From_User, comment to To_User
     * and active flag to Pending. A record id that matches no row updates nothing and raises no
     * error.
     */
    public void updateConversation(ActivityRecord record) throws Exception {

        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            statement = connection.prepareStatement(
                        "UPDATE Forum_Conversation " +
                        " SET TopicID = ?," +
                        "      Occurred_Time = ?," +
                        "      Title = ?," +
                        "      Message = ?," +
                        "      From_User = ?," +
                        "      To_User = ?," +
                        "      Pending = ? " +
                        " WHERE Conversation_ID = ?");


            n = 1;

            statement.setInt(n++, record.getSequenceNo());

            statement.setTimestamp(n++, record.getTimestamp());
            statement.setString(n++, record.getCreatedBy());
            statement.setString(n++, record.getModifiedBy());

            statement.setString(n++, record.getDescription());
            statement.setString(n++, record.getComment());
            statement.setString(n++, record.getActiveFlag());

            // The record id binds the WHERE placeholder at index 8, so it must already hold an
            // existing id, such as one set by insertConversation or getConversation.
            statement.setInt(n++, record.getRecordId());

            statement.executeUpdate();
        }
        catch(Exception e) {
            throw e;
        }
        finally {

            if(statement != null) statement.close();
            if(connection != null) connectionManager.releaseConnection(connection);
        }

    }

    /**
     * Removes the conversation row with this id; an id that matches nothing deletes nothing and
     * raises no error.
     */
    public void deleteConversation(int conversationId) throws Exception {

        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            statement = connection.prepareStatement("DELETE Forum_Conversation " +
                                                    " WHERE Conversation_ID = ?");


            n = 1;

            statement.setInt(n++, conversationId);

            statement.executeUpdate();


        }
        catch(Exception e) {
            throw e;
        }
        finally {

            if(statement != null) statement.close();
            if(connection != null) connectionManager.releaseConnection(connection);
        }

    }

    /**
     * Looks up the monitor's login by joining Monitor_User to Users.Per_ID. Returns null when the
     * forum has no settings row, no monitor, or a monitor with no matching user. If several rows
     * came back, the loop would keep the last one's login.
     */
    public String getMonitorUser(int forumResId) throws Exception {


        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        String monitorUser = null;

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            statement = connection.prepareStatement("SELECT b.User_Login" +
                                                    " FROM Doc_Resources_Forum a, Users b" +
                                                    " WHERE a.Monitor_User = b.Per_ID and a.Doc_Resource_ID = ?");


           n = 1;

           statement.setInt(n++, forumResId);

           rs = statement.executeQuery();

           while(rs.next()) {
               n = 1;
               monitorUser = rs.getString(n++);
           }
       }
       catch(Exception e) {
           throw e;
       }
       finally {

           if(statement != null) statement.close();
           if(connection != null) connectionManager.releaseConnection(connection);
           rs = null;
       }

       return(monitorUser);

     }

    /**
     * Matches userId directly against Monitor_User, the column that getMonitorUser joins to
     * Users.Per_ID, so the argument is compared as a person id and not as a login. Any matching
     * row makes the answer true; no row gives false.
     */
    public boolean isMonitorOf(String userId, int forumResId)
            throws Exception {


        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        boolean retvalue = false;
        boolean result = false;

       try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            statement = connection.prepareStatement("SELECT a.Doc_Resource_ID" +
                                                    " FROM Doc_Resources_Forum a" +
                                                    " WHERE a.Monitor_User = ? and a.Doc_Resource_ID = ?");

           n = 1;

           statement.setString(n++, userId);
           statement.setInt(n++, forumResId);

           rs = statement.executeQuery();

           // Only whether a row exists matters; the selected id itself is never read.
           while(rs.next()) {
               result = true;
           }

           if(result) {
              retvalue = true;
           }
       }
       catch(Exception e) {
           throw e;
       }
       finally {

           statement.close();
           connectionManager.releaseConnection(connection);
           rs = null;
       }

       return(retvalue);

     }

    /**
     * Loads one conversation with sender and recipient names, or returns null when no row has this
     * id. The From_User join is inner, so a conversation whose sender has no Persons row is not
     * found at all. The To_User join is outer, so a missing recipient only leaves the recipient
     * names null.
     */
    public ActivityRecord getConversation(int conversationId) throws Exception {


        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        Timestamp timestamp = null;
        String title = null;
        String body = null;
        String fromId = null;
        String toId = null;
        int documentResourceID = 0;
        String pending = null;
        String fromLastName = null;
        String fromFirstName = null;
        String toLastName = null;
        String toFirstName = null;
        ActivityRecord record = null;
        boolean result = false;
        String dbName = null;

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            dbName = asi.utility.AppConfig.getConfig().getProperty("DATABASE");
                        
            // Oracle writes the left outer join as (+) on the optional side, and the other branch
            // writes the same join with the *= operator; both queries select the same eleven
            // columns.
            if((dbName != null) && (dbName.equalsIgnoreCase("ORACLE"))) {
              sql = "SELECT a.TopicID, a.Occurred_Time, a.Title, a.Message, a.From_User, a.To_User, a.Pending, b.Per_FName, b.Per_LName, c.Per_FName, c.Per_LName" +
                    " FROM Forum_Conversation a, Persons b, Persons c" +
                    " where a.From_User = b.Per_ID and a.To_User = c.Per_ID (+) and a.Conversation_ID = ?";
            }
            else {
              sql = "SELECT a.TopicID, a.Occurred_Time, a.Title, a.Message, a.From_User, a.To_User, a.Pending, b.Per_FName, b.Per_LName, c.Per_FName, c.Per_LName" +
                    " FROM Forum_Conversation a, Persons b, Persons c" +
                    " where a.From_User = b.Per_ID and a.To_User*= c.Per_ID and a.Conversation_ID = ?";
            }

            statement = connection.prepareStatement(sql);

            n = 1;

            statement.setInt(n++, conversationId);

            rs = statement.executeQuery();

            // Columns are read by position in select order: TopicID, time, title, message, sender
            // id, recipient id and pending, then the two Persons name columns from b and the two
            // from c.
            while(rs.next()) {
                n = 1;
                documentResourceID = rs.getInt(n++);
                timestamp = rs.getTimestamp(n++);
                title = rs.getString(n++);
                body = rs.getString(n++);
                fromId = rs.getString(n++);
                toId = rs.getString(n++);
                pending = rs.getString(n++);
                fromLastName = rs.getString(n++);
                fromFirstName = rs.getString(n++);
                toLastName = rs.getString(n++);
                toFirstName = rs.getString(n++);
                result = true;
            }

           if(result) {

               // TopicID becomes the record's first constructor argument; the conversation id is
               // not among the selected columns, so it is copied from the parameter.
               record = new ActivityRecord(documentResourceID, timestamp, title, body, fromId, toId);
               record.setRecordId(conversationId);
               record.setActiveFlag(pending);
               // Sender names go to the prefix parts and recipient names to the suffix parts, each
               // pair passed in the order its variables were filled from columns 8 to 11.
               record.setPrefixParts(fromLastName, fromFirstName);
               record.setSuffixParts(toLastName, toFirstName);
           }
       }
       catch(Exception e) {
           throw e;
       }
       finally {

           statement.close();
           connectionManager.releaseConnection(connection);
           rs = null;
       }

       return(record);

     }

    /**
     * Lists the conversations of a topic whose Pending column is 'F', newest first, with the
     * higher Conversation_ID first among equal times. Logins come from Users rather than names
     * from Persons. The recipient join is outer, so a conversation without a recipient login still
     * appears with a null toUser. When nothing matches, the result is an empty list, never null.
     */
    public LinkedList listPendingConversations(int forumResId) throws Exception {

        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        Timestamp timestamp = null;
        String title = null;
        String body = null;
        String fromUser = null;
        String toUser = null;
        int sequenceNumber = 0;
        // forumResId is matched against TopicID and is also passed as every record's first
        // constructor argument.
        int transferableBytes = forumResId;
        String conversationTitle = null;
        ActivityRecord record = null;
        LinkedList collection = new LinkedList();
        String dbName = null;
     
        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            dbName = asi.utility.AppConfig.getConfig().getProperty("DATABASE");
            
            if((dbName != null) && (dbName.equalsIgnoreCase("ORACLE"))) {
              sql = "SELECT a.Conversation_ID, a.Occurred_Time, a.Title, a.Message, b.User_Login, c.User_Login, a.Pending"  +
                  " FROM Forum_Conversation a, Users b, Users c" +
                  " where a.From_User = b.Per_ID and a.To_User = c.Per_ID (+) and a.Pending = 'F' and a.TopicID = ?" +
                  " order by a.Occurred_Time desc, a.Conversation_ID desc";
           }
           else {
             sql = "SELECT a.Conversation_ID, a.Occurred_Time, a.Title, a.Message, b.User_Login, c.User_Login, a.Pending"  +
                  " FROM Forum_Conversation a, Users b, Users c" +
                  " where a.From_User = b.Per_ID and a.To_User*= c.Per_ID and a.Pending = 'F' and a.TopicID = ?" +
                  " order by a.Occurred_Time desc, a.Conversation_ID desc";
           }

           statement = connection.prepareStatement(sql);

           n = 1;

           statement.setInt(n++, forumResId);

           rs = statement.executeQuery();

           while(rs.next()) {
               n = 1;
               sequenceNumber = rs.getInt(n++);
               timestamp = rs.getTimestamp(n++);
               title = rs.getString(n++);
               body = rs.getString(n++);
               fromUser = rs.getString(n++);
               toUser = rs.getString(n++);
               // The seventh column is Pending, stored on the record through setActiveFlag;
               // because of the filter it is always 'F' here.
               conversationTitle = rs.getString(n++);

               record = new ActivityRecord(transferableBytes, timestamp, title, body, fromUser, toUser);
               record.setRecordId(sequenceNumber);
               record.setActiveFlag(conversationTitle);

               collection.add(record);
           }
       }
       catch(Exception e) {
           throw e;
       }
       finally {

           statement.close();
           connectionManager.releaseConnection(connection);
           rs = null;
       }

       return(collection);

     }


    /**
     * Builds a SearchCriteria from dataObj and fills it from the settings row keyed by dataObj's
     * file resource id, using the same field-to-column mapping as updateForumSettings.
     */
    public SearchCriteria getForumSettings(FileData dataObj)
            throws Exception {

        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        String visibleFlag = null;
        String editableFlag = null;
        String label = null;
        Date date = null;
        String title = null;
        String printableFlag = null;
        String exportableFlag = null;
        SearchCriteria settings = new SearchCriteria(dataObj);

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            statement = connection.prepareStatement(
                        "SELECT Keep_Conversations, Keep_Observers, Monitor_User, Meeting_Date, Meeting_Time, Guests_Allowed, Chat_Active" +
                        " FROM Doc_Resources_Forum" +
                        " WHERE Doc_Resource_ID = ?");

           n = 1;

           statement.setInt(n++, dataObj.getFileResourceId());

           rs = statement.executeQuery();

           while(rs.next()) {
               n = 1;
               visibleFlag = rs.getString(n++);
               editableFlag = rs.getString(n++);
               label = rs.getString(n++);
               date = rs.getDate(n++);
               title = rs.getString(n++);
               printableFlag = rs.getString(n++);
               exportableFlag = rs.getString(n++);

           }

          // These setters run after the loop even when it found no row, so a forum without
          // settings comes back with every setting null rather than left as the constructor made
          // it.
          settings.setVisibleFlag(visibleFlag);
          settings.setEditableFlag(editableFlag);
          settings.setLabel(label);

          settings.setDate(date);
          settings.setTitle(title);
          settings.setPrintableFlag(printableFlag);
          settings.setExportableFlag(exportableFlag);

       }
       catch(Exception e) {
           throw e;
       }
       finally {

           statement.close();
           connectionManager.releaseConnection(connection);
           rs = null;
       }

       return(settings);

     }


    /**
     * Uses the same query shape, ordering and record building as listPendingConversations but
     * drops the Pending filter. Pending and non-pending conversations of the topic therefore come
     * back together, newest first, in an empty rather than null list when none exist.
     */
    public LinkedList listConversations(int forumResId)
            throws Exception {

        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        Timestamp timestamp = null;
        String title = null;
        String body = null;
        String fromUser = null;
        String toUser = null;
        int sequenceNumber = 0;
        int transferableBytes = forumResId;
        String conversationTitle = null;
        ActivityRecord record = null;
        LinkedList collection = new LinkedList();
        String dbName = null;

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            dbName = asi.utility.AppConfig.getConfig().getProperty("DATABASE");

            if((dbName != null) && (dbName.equalsIgnoreCase("ORACLE"))) {
              sql = "SELECT a.Conversation_ID, a.Occurred_Time, a.Title, a.Message, b.User_Login, c.User_Login, a.Pending"  +
                  " FROM Forum_Conversation a, Users b, Users c" +
                  " where a.From_User = b.Per_ID and a.To_User = c.Per_ID (+) and a.TopicID = ?" +
                  " order by a.Occurred_Time desc, a.Conversation_ID desc";
          }
          else {
            sql = "SELECT a.Conversation_ID, a.Occurred_Time, a.Title, a.Message, b.User_Login, c.User_Login, a.Pending"  +
                  " FROM Forum_Conversation a, Users b, Users c" +
                  " where a.From_User = b.Per_ID and a.To_User*= c.Per_ID and a.TopicID = ?" +
                  " order by a.Occurred_Time desc, a.Conversation_ID desc";
          }

          statement = connection.prepareStatement(sql);

           n = 1;

           statement.setInt(n++, forumResId);

           rs = statement.executeQuery();

           while(rs.next()) {
               n = 1;
               sequenceNumber = rs.getInt(n++);
               timestamp = rs.getTimestamp(n++);
               title = rs.getString(n++);
               body = rs.getString(n++);
               fromUser = rs.getString(n++);
               toUser = rs.getString(n++);
               conversationTitle = rs.getString(n++);

               record = new ActivityRecord(transferableBytes, timestamp, title, body, fromUser, toUser);
               record.setRecordId(sequenceNumber);
               record.setActiveFlag(conversationTitle);

               collection.add(record);
           }
       }
       catch(Exception e) {
           throw e;
       }
       finally {

           statement.close();
           connectionManager.releaseConnection(connection);
           rs = null;
       }

       return(collection);

     }

    /**
     * Marks a document deleted by setting its Doc_Resources Status to 'D'; the row itself stays in
     * the table. docResId must be a decimal integer string. A value such as "12a" makes
     * Integer.parseInt throw NumberFormatException after the connection has been taken, and the
     * exception reaches the caller.
     */
    public void markDocumentDeleted(UserSession userSession, String docResId)
            throws Exception {

        String sql = null;
        int n = 0;
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }
            connection = connectionManager.getConnection();

            statement = connection.prepareStatement(
                        "UPDATE Doc_Resources " +
                        " SET Status=? " +
                        " WHERE Doc_Resource_ID = ?");


            n = 1;

            statement.setString(n++, "D");
            statement.setInt(n++, Integer.parseInt(docResId));

            statement.executeUpdate();
        }
        catch(Exception e) {

           if(statement != null) statement.close();
           if(connection != null) connectionManager.releaseConnection(connection);
           throw e;
        }
        finally {

          if(statement != null) statement.close();

          if(connection != null) connectionManager.releaseConnection(connection);
        }
    }

    
    /**
     * Fetches one page of a topic's conversations from a stored procedure. It passes forum id,
     * topic id, page size, page number and the current user's id. Each row becomes an
     * ActivityRecord built with the requested topic id and carrying sender and recipient names,
     * and the result carries the requested page number.
     */
    public PagedResult listConversationPage(int forumResId, UserSession currUser, ForumConversationPagingRequest paging) throws Exception {
        String cmd = null;
        int n = 0;
        Connection connection = null;
        ResultSet rs = null;
        PagedResult pagedResult = new PagedResult();
        CallableStatement cstmt = null;
        int topicId = paging.getTopicId();
        

        Timestamp timestamp = null;
        String title = null;
        String body = null;
        String fromId = null;
        String toId = null;
        int documentResourceID = 0;
        String pending = null;
        String fromLastName = null;
        String fromFirstName = null;
        String toLastName = null;
        String toFirstName = null;
        ActivityRecord record = null;
        LinkedList collection = null;
        String dbName = null;

        try {
            if(connectionManager == null) {
                connectionManager = asi.utility.DbConnectionManager.getInstance(asi.utility.AppConfig.getConfig());
            }

            connection = connectionManager.getConnection();

            dbName = asi.utility.AppConfig.getConfig().getProperty("DATABASE");

            // The Oracle call has a sixth placeholder for the cursor that returns the rows;
            // otherwise the procedure hands back its rows as an ordinary result set, so five
            // placeholders suffice.
            if((dbName != null) && (dbName.equalsIgnoreCase("ORACLE")))
               cmd = "{call usp_s_forum_coversation_list(?,?,?,?,?,?)} ";
            else
               cmd = "{call usp_s_forum_coversation_list(?,?,?,?,?)} ";

            cstmt = connection.prepareCall(cmd);

            int p = 1;

            cstmt.setInt(p++, forumResId);
            cstmt.setInt(p++, paging.getTopicId());
            cstmt.setInt(p++, paging.getPageSize());
            cstmt.setInt(p++, paging.getPageNum());
            cstmt.setString(p++, currUser.userId);

            if((dbName != null) && (dbName.equalsIgnoreCase("ORACLE"))) {
               // Oracle returns the rows through a cursor out parameter
               cstmt.registerOutParameter(p, oracle.jdbc.OracleTypes.CURSOR);
               cstmt.execute();
               // After the five input binds p is 6, the index registered as the cursor output, so
               // getCursor reads the rows from there.
               rs = ((OracleCallableStatement)cstmt).getCursor(p);
               
            }
            else {
               rs = cstmt.executeQuery();
            }


            // Columns 1 to 11 are read by position in the same order as getConversation; the first
            // goes to setRecordId and the record's first constructor argument is the requested
            // topic id.
            while(rs.next()) {
                p = 1;
                documentResourceID = rs.getInt(p++);
                timestamp = rs.getTimestamp(p++);
                title = rs.getString(p++);
                body = rs.getString(p++);
                fromId = rs.getString(p++);
                toId = rs.getString(p++);
                pending = rs.getString(p++);
                fromLastName = rs.getString(p++);
                fromFirstName = rs.getString(p++);
                toLastName = rs.getString(p++);
                toFirstName = rs.getString(p++);

                record = new ActivityRecord(topicId, timestamp, title, body, fromId, toId);
                record.setRecordId(documentResourceID);
                record.setActiveFlag(pending);
                record.setPrefixParts(fromLastName, fromFirstName);
                record.setSuffixParts(toLastName, toFirstName);
                // Total_Page is read by name from each row and passed to setPageSize, so after the
                // loop it holds the last row's value; with no rows it is never set.
                pagedResult.setPageSize(rs.getInt("Total_Page"));

                pagedResult.addItem(record);
            }
           

            // The page number echoes the request rather than any value the procedure returned.
            pagedResult.setPageNumber(paging.getPageNum());

            return pagedResult;
        }
        catch(Exception ex) {
            throw ex;
        }
        finally {
            // The result set is closed before the statement that produced it, and then the
            // connection goes back to the manager.
            if(rs != null) rs.close();
            if(cstmt != null) cstmt.close();
            connectionManager.releaseConnection(connection);
            collection = null;
        }

    }    
}
