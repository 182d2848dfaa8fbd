/*
 * Stores and reads the mail side of the document system: messages, mail accounts, seen-message
 * UIDs, attachment links, folders, recipient lists, and address-book contacts and groups. Callers
 * reach the singleton through getInstance. Each instance method borrows its own connection from
 * the DbConnectionManager kept in the connectionManager field, runs one statement or stored
 * procedure, maps the rows onto the program's record types, and hands the connection back in a
 * finally block. The DATABASE setting picks the SQL dialect: Oracle (cursor out parameters,
 * SYSDATE, ROWNUM) or the other one (plain result sets, getdate(), TOP, @@IDENTITY). Message
 * search runs in pairs: a count query and a page query built from the same keyword filters, with a
 * direction code that sets the sort order and where each row goes in the result list. Exceptions
 * reach the caller as thrown.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedList;
import java.util.List;

import asi.edms.common.CommonConstants;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * The constructor is private, so callers get the object through getInstance. Apart from the
 * connectionManager field, each method keeps its connection, statement and result set in local
 * variables.
 */
public class MailDataAccess {

    /**
     * Lazily created instance returned by getInstance; it stays null until the first call.
     */
    private static MailDataAccess instance = null;
    /**
     * Monitor object that getInstance synchronizes on while it constructs the instance.
     */
    private static String instanceLock = "block";

    /**
     * Connection source for all instance methods, which release their connections through this
     * field. Some methods fill it only when it is still null. Others replace it on every call with
     * the result of DbConnectionManager.getInstance.
     */
    private DbConnectionManager connectionManager = null;

    private MailDataAccess() {
    }

    /**
     * Returns the instance held in the static field, constructing it inside a block synchronized
     * on instanceLock when the field is still null.
     */
    public static MailDataAccess getInstance(){

        if (null == instance) {
            synchronized(instanceLock) {
                instance = new MailDataAccess();
            }
        }

        return instance;

    }

    /**
     * Reads one message by passing the session's user id, domain id and the message id to
     * loadMessage, and returns that method's result, which is null when no row matches.
     */
    public MessageRecord getMessage(UserSession iv_userSession,
            int iv_messageId) throws Exception{

        MessageRecord record = loadMessage(iv_userSession.getUserId(),
            iv_userSession.getDomainId(), iv_messageId);

        return record;

    }

    /**
     * Fetches a message through the usp_s_doc_messages_view procedure and builds a MessageRecord
     * from the first row, or returns null when the procedure yields no rows. Columns are read by
     * position, not by name, so the procedure's column order is part of this method's contract.
     */
    public MessageRecord loadMessage(String userId, String iv_domainId,
            int iv_messageId) throws Exception{

        MessageRecord record = null;
        Connection dbCon = null;
        CallableStatement stmt = null;
        // All three handles are declared before the try, so the finally block can close whatever
        // was actually opened.
        ResultSet rst = null;

        String dbType = null;
        try{
            // The manager is fetched on first use and kept in the field, so later calls on this
            // path reuse it.
            if (null == connectionManager)
            {
              connectionManager = 
                  DbConnectionManager.getInstance(AppConfig.getInstance());
            }
              
              dbCon = connectionManager.getConnection();
              // The DATABASE setting picks the call shape. With ORACLE, in any letter case, the
              // rows come back through a cursor out parameter. With any other value, including a
              // missing one, the procedure's result set is read directly.
              dbType = AppConfig.getInstance().getProperty("DATABASE");
              
              if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
                stmt = 
                    dbCon.prepareCall("{call usp_s_doc_messages_view(?,?)} ");
                stmt.setInt(1, iv_messageId);
                // Parameter 2 is registered as an Oracle REF CURSOR. getCursor then turns it into
                // the ResultSet read below, which is why the statement is cast to
                // OracleCallableStatement.
                stmt.registerOutParameter(2, OracleTypes.CURSOR);
                stmt.execute();
                rst = ((OracleCallableStatement)stmt).getCursor(2);
            }
            else
            {
                // In this dialect the procedure takes only the id parameter and returns its rows
                // as an ordinary result set.
                stmt = dbCon.prepareCall("{call usp_s_doc_messages_view(?)} ");
                // Set in parameter
                stmt.setInt(1, iv_messageId);
                rst = stmt.executeQuery();
            }


            // Only the first row is read. Any further rows are ignored, and with no row the record
            // stays null.
            if (rst.next()) {
                // i_col counts the positional columns. After the seventeen reads below it is 18,
                // and that eighteenth column is read later as the owner without another increment.
                int i_col = 1;
                int i_messageId = rst.getInt(i_col++);
                Timestamp i_createDate = rst.getTimestamp(i_col++);
                String i_fromAddress = rst.getString(i_col++);
                String i_toAddress = rst.getString(i_col++);
                String i_subject = rst.getString(i_col++);
                String i_folder = rst.getString(i_col++);
                String i_from = rst.getString(i_col++);
                String i_fromEmail = rst.getString(i_col++);
                String i_to = rst.getString(i_col++);
                String i_toEmail = rst.getString(i_col++);
                String i_body = rst.getString(i_col++);
                String i_label = rst.getString(i_col++);
                String i_recipientTo = rst.getString(i_col++);
                String i_recipientCc = rst.getString(i_col++);
                String i_recipientBcc = rst.getString(i_col++);
                String i_category = rst.getString(i_col++);
                String i_reference = rst.getString(i_col++);
              
                // The constructor gets the two address columns (3 and 4) and the creation time.
                // Every other column is applied afterwards through setters.
                record = new MessageRecord(i_messageId, i_fromAddress, i_toAddress, i_createDate);
                record.setFrom(i_fromAddress);
                record.setOwner(rst.getString(i_col));
                // joinSenderLine gets the from pair (columns 7 and 8) and joinRecipientLine the to
                // pair (columns 9 and 10). Each pair is passed as two separate strings.
                record.joinSenderLine(i_from, i_fromEmail);
                record.joinRecipientLine(i_to, i_toEmail);
                record.setSubject(i_subject);
                record.setFolder(i_folder);
                record.setBody(i_body);
                // The To, Cc and Bcc lists come from columns 13 to 15. They are kept apart from
                // the single to address in column 4.
                record.setTo(i_recipientTo);
                record.setCc(i_recipientCc);
                record.setBcc(i_recipientBcc);
                record.setCategory(i_category);
                record.setReference(i_reference);

                // a message without a label gets the default label
                if (null == i_label) i_label = CommonConstants.DEFAULT_MESSAGE_LABEL;
                record.setLabel(i_label);

            }

        }catch(Exception e){

             throw e;
        }finally{
            // Cleanup closes the result set, then the statement, and then hands the connection
            // back to the manager instead of closing it. Each step runs only when that resource
            // was obtained, so a failure partway through the try still returns what was opened.
            try{
                if (rst != null)
                  rst.close();
                if (stmt != null)
                  stmt.close();
                if (dbCon != null)
                  connectionManager.releaseConnection(dbCon);
                rst = null;
                stmt = null;
                dbCon = null;
            }catch(Exception e){
                throw e;
            }
        }

        return record;
    }

    /**
     * Lists one page of messages through usp_s_doc_messages_list and wraps them in an EntryList.
     * The box flag, page size and page number come from the paging request. The user id, sender
     * and subject criteria, and the record range f_fromRecordDB to f_toRecordDB are passed to the
     * procedure as given.
     */
    public EntryList listMessages(UserSession session,
            MessagesPagingRequest f_hd, String senderCriteria, 
            String subjectCriteria, int f_fromRecordDB, 
            int f_toRecordDB) throws Exception {

        EntryList eltPackage = new EntryList();
        Connection dbCon = null;
        CallableStatement stmt = null;
        ResultSet rst = null;
        String dbType = null;
        // elementPackageSize serves as the next parameter index. After the eight inputs it is 9,
        // the slot that the Oracle branch registers for the cursor.
        int elementPackageSize = 1;
        try{
	          if (null == connectionManager)
	          {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	          }
	            
	          dbCon = connectionManager.getConnection();
	          dbType = AppConfig.getInstance().getProperty("DATABASE");
	          if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
		            stmt = 
		                dbCon.prepareCall("{call usp_s_doc_messages_list(?,?,?,?,?, ?,?,?,?)} ");
		            // Set in parameter
		            stmt.setInt(elementPackageSize++, f_hd.getBoxFlag());
		            stmt.setInt(elementPackageSize++, f_hd.getPageSize());
		            stmt.setInt(elementPackageSize++, f_hd.getPageNum());
		            stmt.setString(elementPackageSize++, session.userId);
		            stmt.setString(elementPackageSize++, senderCriteria);
		            stmt.setString(elementPackageSize++, subjectCriteria);
		            stmt.setInt(elementPackageSize++, f_fromRecordDB);
		            stmt.setInt(elementPackageSize++, f_toRecordDB);
		            // Register out parameter
		            stmt.registerOutParameter(elementPackageSize, OracleTypes.CURSOR);
		            stmt.execute();
		            // The cursor is read from the same index that was registered, so adding an
		            // input above also moves the cursor slot.
		            rst = ((OracleCallableStatement)stmt).getCursor(elementPackageSize);
	          }
	          else
	          {
	              // This call has eight placeholders and no cursor slot. Its inputs are bound in
	              // the same order as in the Oracle branch.
	              stmt = dbCon.prepareCall("{call usp_s_doc_messages_list(?,?,?,?,?, ?,?,?)} ");
		            // Set in parameter
		            int i_col = 1;
		            stmt.setInt(i_col++, f_hd.getBoxFlag());
		            stmt.setInt(i_col++, f_hd.getPageSize());
		            stmt.setInt(i_col++, f_hd.getPageNum());
		            stmt.setString(i_col++, session.userId);
		            stmt.setString(i_col++, senderCriteria);
		            stmt.setString(i_col++, subjectCriteria);
		            stmt.setInt(i_col++, f_fromRecordDB);
		            stmt.setInt(i_col++, f_toRecordDB);
		            rst = stmt.executeQuery();
	          }

	          // Each row becomes one MessageRecord, added to the package in the order the
	          // procedure returns them. An empty result leaves the package without items.
	          while (rst.next()){
	            // Columns are positional: 1 the id, 2 the creation time, 3 and 4 the addresses, 5
	            // and 6 read but not stored, 7 subject, 8 folder, 9 to 12 the sender and recipient
	            // pairs, 13 body, 14 category, 15 attachment count.
	            int i_col = 1;
	            int i_messageId = rst.getInt(i_col++);
	            Timestamp i_createDate = rst.getTimestamp(i_col++);
	            String i_fromAddress = rst.getString(i_col++);
	            String i_toAddress = rst.getString(i_col++);
	            // two columns that the list does not use
	            rst.getString(i_col++);
	            rst.getString(i_col++);
	            String i_subject = rst.getString(i_col++);
	            String i_folder = rst.getString(i_col++);
	            String i_from = rst.getString(i_col++);
	            String i_fromEmail = rst.getString(i_col++);
	            String i_to = rst.getString(i_col++);
	            String i_toEmail = rst.getString(i_col++);
	            String i_body = rst.getString(i_col++);
	            String i_category = rst.getString(i_col++);
	            int i_attachCount = rst.getInt(i_col++);
	            MessageRecord record = new MessageRecord(i_messageId, i_fromAddress, i_toAddress, i_createDate, i_subject, i_folder, i_body, i_category);
	            record.joinSenderLine(i_from, i_fromEmail);
	            record.joinRecipientLine(i_to, i_toEmail);
	            record.setAttachmentCount(i_attachCount);
	            // Total_Page is read by name from every row and setLimit is called each time, so
	            // the value on the last row is the one that remains. With no rows the limit is
	            // never set.
	            eltPackage.setLimit(rst.getInt("Total_Page"));
	            eltPackage.addItem(record);
	          }
            // The offset is the requested page number and is set even when no rows came back.
            eltPackage.setOffset(f_hd.getPageNum());

        }catch(Exception e){
            throw e;
        }finally{
            try{
                if (rst != null)
                  rst.close();
                if (stmt != null)
                  stmt.close();
                if (dbCon != null)
                  connectionManager.releaseConnection(dbCon);
            }catch(Exception e){
                throw e;
            }
        }
        return eltPackage;
    }

    /**
     * Inserts a message through usp_i_doc_messages. It binds nine values from the EmailMessage,
     * the fixed language code EN and iv_docId, then reads the new message id from the twelfth
     * parameter. That id is stored on the message and also returned; it stays 0 only if the call
     * never got that far.
     */
    public int insertMessage(UserSession iv_userSession,
            EmailMessage eMessage,
            String iv_docId) throws Exception{

        int n_messageId = 0;
        Connection dbCon = null;
        CallableStatement stmt = null;
        int out = 0;
        int i_col = 1;
        try{

            if (null == connectionManager)
            {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            dbCon = connectionManager.getConnection();

            // The twelve placeholders are positional: eleven inputs, then the output id, so the
            // bind order below must follow the procedure's parameter list.
            stmt = 
                    dbCon.prepareCall("{call usp_i_doc_messages(?,?,?,?,?, ?,?,?,?,?,?,?)}");
            // Set in parameter

            stmt.setString(i_col++, eMessage.getName()); 
            stmt.setString(i_col++, eMessage.getOwner());
          
            stmt.setString(i_col++, eMessage.getSubject());
            stmt.setString(i_col++, eMessage.getBody());
            stmt.setString(i_col++, eMessage.getFolder());
            stmt.setString(i_col++, eMessage.getMailbox());
            stmt.setString(i_col++, eMessage.getDocId());
            stmt.setString(i_col++, eMessage.getCategory());            
            stmt.setTimestamp(i_col++, eMessage.getModifiedDate());
            // The language code is fixed at EN for every insert through this method.
            stmt.setString(i_col++, "EN");
            stmt.setString(i_col++, iv_docId);

            // Register out parameter
            stmt.registerOutParameter(i_col, Types.INTEGER);
            stmt.execute();
            n_messageId = stmt.getInt(i_col);
            // The id is written back into the message, so the caller's object and the returned
            // value agree.
            eMessage.setMessageId(n_messageId);
            out = n_messageId;
        }catch(Exception e){

           if (stmt != null)
               stmt.close();
           if (dbCon != null)
               connectionManager.releaseConnection(dbCon);

          throw e;

        }
        finally{
            try {
                if (stmt != null)
                    stmt.close();
                if (dbCon != null)
                    connectionManager.releaseConnection(dbCon);

                stmt = null;
                dbCon = null;
            }
            catch (Exception e) {
                throw e;
            }
        }

        return out;

    }


    /**
     * Inserts a message with the extended column set through usp_i_doc_messages_ext. It binds
     * eighteen inputs from the EmailMessage, with the language fixed at EN in ninth place, and
     * reads the new id from parameter 19. The id is stored on the message, and the same message
     * object is returned.
     */
    public EmailMessage insertMessageExt(UserSession iv_userSession,
    								     EmailMessage eMessage) throws Exception{

    	int n_messageId = 0;
    	Connection dbCon = null;
    	CallableStatement stmt = null;
    	int  i_col =1;
		try{

            if (null == connectionManager)
            {
                connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            }
            dbCon = connectionManager.getConnection();

            // The nineteen placeholders are matched by position only. Reordering a bind below
            // changes which procedure parameter receives which field.
            stmt = dbCon.prepareCall("{call usp_i_doc_messages_ext(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)}");
            // Set in parameter

            stmt.setString(i_col++, eMessage.getName()); 
            stmt.setString(i_col++, eMessage.getOwner());
            stmt.setString(i_col++, eMessage.getSubject());
            stmt.setString(i_col++, eMessage.getBody());
            stmt.setString(i_col++, eMessage.getFolder());
            stmt.setString(i_col++, eMessage.getMailbox());
            stmt.setString(i_col++, eMessage.getDocId());
            stmt.setString(i_col++, eMessage.getCategory());

            stmt.setString(i_col++, "EN");
            stmt.setString(i_col++, eMessage.getPriority());
            stmt.setString(i_col++, eMessage.getCc());
            stmt.setString(i_col++, eMessage.getTo());
            stmt.setString(i_col++, eMessage.getBcc());
            stmt.setString(i_col++, eMessage.getReference());
            stmt.setInt(i_col++, eMessage.getStatus());

            stmt.setInt(i_col++, eMessage.getAttachmentCount());
      
            // Both timestamps come from the caller here. updateMessageStatus, by contrast, stamps
            // Last_Update with the database clock.
            stmt.setTimestamp(i_col++, eMessage.getCreateDate());
            stmt.setTimestamp(i_col++, eMessage.getModifiedDate());
            
            // Register out parameter
            stmt.registerOutParameter(i_col, Types.INTEGER);
            stmt.execute();
            // After eighteen inputs i_col is 19, the registered output slot holding the new
            // message id.
            n_messageId = stmt.getInt(i_col);
            eMessage.setMessageId(n_messageId);
	    	
	    } catch(Exception e){

	          if (stmt != null)
	              stmt.close();
	          if (dbCon != null)
	              connectionManager.releaseConnection(dbCon);
	          
	          throw e;
	
	    } finally{
	     	try {
              if (stmt != null)
                  stmt.close();
              if (dbCon != null)
                  connectionManager.releaseConnection(dbCon);
              
          }catch (Exception e){
              throw e;
          }
	    }
		return eMessage;
	 }

		
  /**
   * Writes a message's send status, receive status and last user, keyed by the message id.
   * SND_Status takes the value of getFolder, RVD_Status the value of getMailbox, and Last_User_ID
   * the session user.
   */
  public void updateMessageStatus(
		  UserSession iv_userSession, EmailMessage record) throws Exception{
	  
		Connection dbCon = null;
		PreparedStatement stmt = null;
	
		int iv_col = 1;
		String dbType = null;
		// The dialect is read before the try. The only difference between the two statements is
		// the name of the current-time function.
		dbType = AppConfig.getInstance().getProperty("DATABASE");
		try  {
		 
		    if (null == connectionManager) {
		            connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
		    }
		    dbCon = connectionManager.getConnection();
		    
		    String sqlStr;
		    // SYSDATE on Oracle and getdate() otherwise, so Last_Update comes from the database
		    // server's clock, not the application's.
		    if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
		    	sqlStr = "UPDATE Doc_Messages "
	        		+" SET SND_Status=?, RVD_Status=?, Last_User_ID=?, Last_Update=SYSDATE "
	        		+" WHERE Doc_Msg_ID = ? ";
		    }else{
		    	sqlStr = "UPDATE Doc_Messages "
		       		+" SET SND_Status=?, RVD_Status=?, Last_User_ID=?, Last_Update=getdate() "
		       		+" WHERE Doc_Msg_ID = ? ";
		    }
		    stmt = dbCon.prepareStatement(sqlStr);

		    iv_col = 1;

		    stmt.setString(iv_col++, record.getFolder());
		    stmt.setString(iv_col++, record.getMailbox());
		    stmt.setString(iv_col++, iv_userSession.userId);
		    stmt.setInt(iv_col++, record.getMessageId());

		    stmt.executeUpdate();

		}catch(Exception e){

		   if (stmt != null)
		       stmt.close();
		   if (dbCon != null)
		       connectionManager.releaseConnection(dbCon);

		  throw e;

		}finally{
		    try {
		    	
		        if (stmt != null)
		            stmt.close();
		        if (dbCon != null)
		            connectionManager.releaseConnection(dbCon);      
		    }
		    catch (Exception e) {
		        throw e;
		    }
		}

}


  /**
   * Applies one bulk action to a list of message ids, chosen by context. Context 0 sets RVD_Status
   * to MARKED_RECEIVE_STATUS, 1 sets SND_Status to MARKED_SEND_STATUS, and 2 deletes the rows
   * whose Last_User_ID is the session user. A null or empty list does nothing.
   */
  public void updateMessagesStatus(
      UserSession iv_userSession, List messages, 
      int context) throws Exception{
    
    // buildIdFilter returns null both for a null list and for an empty one, so either case returns
    // before a connection is taken.
    String idList = buildIdFilter(messages);
    if (null == idList)
    {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int iv_col = 1;
    String dbType = null;
    dbType = AppConfig.getInstance().getProperty("DATABASE");
    // Only the timestamp function depends on the dialect. It is spliced into the statement text,
    // not bound as a parameter.
    String dateStr = "getdate()";
    if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
    	dateStr = "SYSDATE";
    }

    try{
        if (null == connectionManager) {
            connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
        }
        dbCon = connectionManager.getConnection();
        
        switch(context)
        {
          case 0:
            // Here the OR chain of ids is the whole WHERE clause, so it needs no parentheses.
            // Last_User_ID is the only bound parameter.
            sqlStr = "UPDATE Doc_Messages "
              +" SET RVD_Status='"+ CommonConstants.MARKED_RECEIVE_STATUS +"', Last_User_ID=?, Last_Update="+dateStr
              +" WHERE "+idList;
            break;
          case 1:
            sqlStr = "UPDATE Doc_Messages "
              +" SET SND_Status='"+ CommonConstants.MARKED_SEND_STATUS +"', Last_User_ID=?, Last_Update="+dateStr
              +" WHERE "+idList;
            break;
          case 2:
            // Here the OR chain is combined with the user check, so it is wrapped in parentheses.
            // Without them, AND would bind only to the first id, and the other ids would match
            // regardless of Last_User_ID.
            sqlStr = "DELETE Doc_Messages "
              +" WHERE Last_User_ID=? AND ("+idList+")";
            break;
        }
        stmt = dbCon.prepareStatement(sqlStr);
        iv_col = 1;

        // Each of the three statements has exactly one placeholder, the session user, so one bind
        // serves them all.
        stmt.setString(iv_col++, iv_userSession.userId);

        stmt.executeUpdate();

    }catch(Exception e){

       if (stmt != null)
           stmt.close();
       if (dbCon != null)
           connectionManager.releaseConnection(dbCon);

      throw e;

    }finally{
        try {
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);      
        }
        catch (Exception e) {
            throw e;
        }
    }

  }


  /**
   * Sets Folder_ID on the row with the given message id. When no row has that id, the update
   * simply changes nothing.
   */
  public void moveMessageToFolder(int messageId, int folderId) throws Exception{

		Connection dbCon = null;
		PreparedStatement stmt = null;
		String sqlStr = null;
		int iv_col = 1;
		
		try{
		      if (null == connectionManager) {
		          connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
		      }
		      dbCon = connectionManager.getConnection();
		
		      sqlStr = "UPDATE Doc_Messages "
		        +" SET Folder_ID = ? "
		        +" WHERE Doc_Msg_ID = ? ";
		      stmt = dbCon.prepareStatement(sqlStr);
		
		      iv_col = 1;
		
		      stmt.setInt(iv_col++, folderId);
		      stmt.setInt(iv_col++, messageId);

		      stmt.executeUpdate();

		}catch(Exception e){

		   if (stmt != null)
		       stmt.close();
		   if (dbCon != null)
		       connectionManager.releaseConnection(dbCon);

		   throw e;

		}finally{
		    try {
		        if (stmt != null)
		            stmt.close();
		        if (dbCon != null)
		            connectionManager.releaseConnection(dbCon);      

		        stmt = null;
		        dbCon = null;

    	}
    	catch (Exception e) {
    			throw e;
    		}
		}

	}

  /**
   * Turns a list of id strings into an OR chain for a WHERE clause; for example "12" and " 007 "
   * become Doc_Msg_ID=12 or Doc_Msg_ID=7. Each entry is cast to String, trimmed and parsed as a
   * long, so only digits and a sign reach the SQL text and a non-numeric entry throws
   * NumberFormatException.
   */
  private String buildIdFilter(List messages)
  {
    String retMessageIdFilter = null;
    if (messages == null)  {
      return retMessageIdFilter;
    }
    String currMessgeId;
    for (int i = 0; i < messages.size(); i++) {
        currMessgeId = String.valueOf(Long.parseLong(((String)messages.get(i)).trim()));
        if (retMessageIdFilter != null) {
          retMessageIdFilter = retMessageIdFilter + " or Doc_Msg_ID=" + currMessgeId;
        }
        else {
          // The first id starts the chain without a leading or, and each later id is appended with
          // one.
          retMessageIdFilter = "Doc_Msg_ID=" + currMessgeId;
        }
    }
    return retMessageIdFilter;
  }

  /**
   * Normalizes a comma-separated id string for an SQL IN list; for example "5, 9,12" becomes "5,
   * 9, 12". Each part is trimmed and parsed as a long, so a blank part, such as an empty input or
   * a doubled comma, throws NumberFormatException. Trailing empty parts are dropped by split
   * before parsing.
   */
  private String toIdList(String ids)
  {
    StringBuffer list = new StringBuffer();
    String[] parts = ids.split(",");
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        list.append(", ");
      }
      list.append(Long.parseLong(parts[i].trim()));
    }
    return list.toString();
  }
  
  /**
   * Reports whether the user has at least one row as receiver with RVD_Status 'N' and Source 'S'
   * or 'E'. The loop stops at the first row, so the size of the full result does not matter.
   */
  public boolean hasUnreadMessages(String userId) throws Exception {
    boolean hasUnread = false;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
      
      String sqlStr = "SELECT Doc_Msg_ID"
        +" FROM Doc_Messages"
        +" where RVD_Status = 'N' AND (Source = 'S' OR Source = 'E') AND RCVR_Per_ID = ?";
      stmt = dbCon.prepareStatement(sqlStr);
      int col = 1;
      stmt.setString(col++, userId);
      rs = stmt.executeQuery();
      while (rs.next()) {
        // one row is enough
        hasUnread = true;
        break;
      }
    }
    catch(Exception e) {
        if (stmt != null)
            stmt.close();
        if (dbCon != null)
            connectionManager.releaseConnection(dbCon);
        rs = null;
        throw e;
    }
    finally{
        try {
            rs = null;
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);      
        }
        catch (Exception e) {
            throw e;
        }
        finally {
        	stmt = null;
        }
    }
    return hasUnread;
  }
  
  /**
   * Looks up the account for the session's user id through getFirstEmailAccount.
   */
  public SearchResult getEmailAccount(UserSession userSession) throws Exception {
    return getFirstEmailAccount(userSession.userId);
  }
  
  /**
   * Returns the user's mail account that sorts first by Email_Default descending, so a row with
   * Email_Default 1 comes before rows with 0. Returns null when the user has no account. Columns
   * go to SearchResult setters by position: the account id to setKind, Email_Server to setUser,
   * Email_Type to setType, Email_Login to setServer, Email_Pass to setDatabase, Email_Port to
   * setPriority, Email_Label to setFilePath, and Email_SSL, Email_Default and Email_IIOP to
   * setHidden, setReadOnly and setDeleted.
   */
  public SearchResult getFirstEmailAccount(String userId) throws Exception {
    SearchResult result = null;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rst = null;
    String sqlStr = null;
    int columnIndex = 1;
    try{
      // This method fetches the manager on every call and overwrites the shared field with it.
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT Email_Account_ID, Email_Server, Email_Type, Email_Login, Email_Pass, Email_Port, Email_Label, Email_SSL, Email_Default, Email_IIOP "
        + " FROM Email_Accounts "
        + " WHERE User_ID = ? "
        + " ORDER BY Email_Default DESC ";
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setString(1, userId);
      rst = stmt.executeQuery();
      if (rst.next()) {
        columnIndex = 1;
        result = new SearchResult(userId);
        result.setKind(rst.getInt(columnIndex++));
        result.setUser(rst.getString(columnIndex++));
        result.setType(rst.getString(columnIndex++));
        result.setServer(rst.getString(columnIndex++));
        result.setDatabase(rst.getString(columnIndex++));
        result.setPriority(rst.getInt(columnIndex++));
        result.setFilePath(rst.getString(columnIndex++));
        result.setHidden(rst.getBoolean(columnIndex++)); //returns true for 1, false otherwise
        result.setReadOnly(rst.getBoolean(columnIndex++)); //returns true for 1, false otherwise
        result.setDeleted(rst.getBoolean(columnIndex++)); //returns true for 1, false otherwise
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rst = null;
      throw e;
    }
    finally{
      try {
        rst = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }
  
  /**
   * Lists all of the user's accounts, using the same column-to-setter mapping as
   * getFirstEmailAccount. With no ORDER BY they come in whatever order the database returns. A
   * user with no accounts gets an empty LinkedList.
   */
  public List listEmailAccounts(String userId) throws Exception {
    List records = new LinkedList();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rst = null;
    String sqlStr = null;
    int columnIndex = 1;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT Email_Account_ID, Email_Server, Email_Type, Email_Login, Email_Pass, Email_Port, Email_Label, Email_SSL, Email_Default, Email_IIOP "
          + " FROM Email_Accounts "
          + " WHERE User_ID = ? ";
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setString(1, userId);
      rst = stmt.executeQuery();
      SearchResult result = null;
      while (rst.next()) {
        columnIndex = 1;
        result = new SearchResult(userId);
        result.setKind(rst.getInt(columnIndex++));
        result.setUser(rst.getString(columnIndex++));
        result.setType(rst.getString(columnIndex++));
        result.setServer(rst.getString(columnIndex++));
        result.setDatabase(rst.getString(columnIndex++));
        result.setPriority(rst.getInt(columnIndex++));
        result.setFilePath(rst.getString(columnIndex++));
        result.setHidden(rst.getBoolean(columnIndex++)); //returns true for 1, false otherwise
        result.setReadOnly(rst.getBoolean(columnIndex++)); //returns true for 1, false otherwise
        result.setDeleted(rst.getBoolean(columnIndex++)); //returns true for 1, false otherwise
        records.add(result);
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rst = null;
      throw e;
    }
    finally {
      try {
        rst = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return records;
  }
  
  
  /**
   * Returns the id of the user's account with Email_Default = 1, or 0 when none is flagged. If
   * several are flagged, the first row returned wins.
   */
  public int getDefaultEmailAccountId(String userId) throws Exception {
    int result = 0;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rst = null;
    String sqlStr = null;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT Email_Account_ID "
        + " FROM Email_Accounts "
        + " WHERE User_ID = ? AND Email_Default = 1 ";
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setString(1, userId);
      rst = stmt.executeQuery();
      if (rst.next()) {
        result = rst.getInt(1);
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rst = null;
      throw e;
    }
    finally{
      try {
        rst = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }

  /**
   * Sends the account to insertEmailAccount when isRoot() is true and to updateEmailAccount
   * otherwise. A null account is ignored.
   */
  public void saveEmailAccount(SearchResult account) throws Exception {
    if (null == account) {
      return;
    }else if (account.isRoot()) {
      insertEmailAccount(account);
    }else {   
      updateEmailAccount(account);    
    }
  }

  /**
   * Rewrites every stored field of an account except User_ID and Email_Default, keyed by the id
   * held in getKind. The pairing mirrors what getFirstEmailAccount reads: getUser to Email_Server,
   * getType to Email_Type, getServer to Email_Login, getDatabase to Email_Pass, getPriority to
   * Email_Port, getFilePath to Email_Label, isHidden to Email_SSL and isDeleted to Email_IIOP.
   */
  public void updateEmailAccount(SearchResult account) throws Exception {
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
        
      sqlStr = "UPDATE Email_Accounts "
        + " SET Email_Server=?, Email_Type=?," 
        + " Email_Login=?, Email_Pass=?, Email_Port=?,"    
        + " Email_Label=?, Email_SSL=?, Email_IIOP=? " 
        + " WHERE Email_Account_ID = ? ";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      
      stmt.setString(col++, account.getUser());
      stmt.setString(col++, account.getType());
      stmt.setString(col++, account.getServer());
      stmt.setString(col++, account.getDatabase());
      stmt.setInt(col++, account.getPriority());
      stmt.setString(col++, account.getFilePath());
      stmt.setBoolean(col++, account.isHidden());
      stmt.setBoolean(col++, account.isDeleted());
      stmt.setInt(col++, account.getKind());
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Creates an account row owned by getId(), using the same getter-to-column pairing as
   * updateEmailAccount. The generated id is written back through setKind, the field
   * updateEmailAccount uses as its key.
   */
  public void insertEmailAccount(SearchResult account) throws Exception {
    Connection dbCon = null;
    CallableStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    ResultSet rs = null;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
      String dbType = AppConfig.getInstance().getProperty("DATABASE");
      // Oracle uses the USP_I_EMAIL_ACCOUNTS procedure, which returns the id in output parameter
      // 10. The other dialect runs an inline batch that inserts the row, captures @@IDENTITY and
      // selects it back as a one-column result named id.
      if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
          sqlStr = "{call USP_I_EMAIL_ACCOUNTS(?,?,?,?,?, ?,?,?,?,?)}";
      }else{
          sqlStr = "DECLARE @iv_id as bigint SET @iv_id = 0"
			+ " INSERT INTO Email_Accounts "
	    	+ " (Email_Server, Email_Type,"  
	    	+ " Email_Login, Email_Pass, User_ID,"
	        + " Email_Port, Email_Label,"
	        + " Email_SSL, Email_IIOP) "
	        + " VALUES(?,?,?,?,?,?,?,?,?)"
	        + " SET @iv_id = @@IDENTITY"
	        + " select @iv_id as id";
      }  
      // Both variants take the nine inputs in the same order, so one bind sequence serves either
      // statement.
      stmt = dbCon.prepareCall(sqlStr);
      col = 1;

      stmt.setString(col++, account.getUser());
      stmt.setString(col++, account.getType());
      stmt.setString(col++, account.getServer());
      stmt.setString(col++, account.getDatabase());
      stmt.setString(col++, account.getId());
      stmt.setInt(col++, account.getPriority());
      stmt.setString(col++, account.getFilePath());
      stmt.setBoolean(col++, account.isHidden());
      stmt.setBoolean(col++, account.isDeleted());
      
      // The id is read from the output parameter on Oracle and from the id column of the batch
      // result otherwise. When the batch yields no row, setKind is not called and the account
      // keeps its previous kind value.
      if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
    	  stmt.registerOutParameter(col, Types.INTEGER);
          stmt.execute();
          account.setKind(stmt.getInt(col));
	  }else{
    	  rs = stmt.executeQuery();

          if (rs.next()) {	  
        	  account.setKind(rs.getInt("id"));
          }            
	  }        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
  }

  /**
   * Deletes only the Email_Accounts row. The account's UID rows and messages are removed by
   * deleteEmailUidsByAccount and deleteMessagesByAccount, which this method does not call.
   */
  public void deleteEmailAccount(int accountId) throws Exception {
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
        
      sqlStr = "DELETE Email_Accounts WHERE Email_Account_ID=?";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      
      stmt.setInt(col++, accountId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Leaves the choice of default account to the usp_u_default_email_account procedure, passing it
   * the user id and the account id.
   */
  public void setDefaultEmailAccount(String userId, int accountId) throws Exception {
    Connection dbCon = null;
    CallableStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
        
      sqlStr = "{call usp_u_default_email_account(?,?)}";
      stmt = dbCon.prepareCall(sqlStr);
      col = 1;
      
      stmt.setString(col++, userId);
      stmt.setInt(col++, accountId);
      stmt.execute();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  
  //-----------------------------------------------------------
  //Email_UID
  //-----------------------------------------------------------
  
  public boolean isEmailUidNew(UserSession userSession, String emailUid) throws Exception {
    // Starts as true and turns false only when Email_UID already holds a row for this user and
    // UID, so an unseen UID is reported as new. The account is not part of the match, so a UID
    // recorded under any of the user's accounts counts as known.
    boolean result = true;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 0;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT User_ID "
        + " FROM Email_UID "
        + " WHERE User_ID = ?  AND Email_UID = ? ";
      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setString(columnIndex++, userSession.userId);
      stmt.setString(columnIndex++, emailUid);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = false;
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }
  
  /**
   * Records a UID under both the user and the account. isEmailUidNew matches on user and UID only,
   * while deleteEmailUidsByAccount removes rows by account.
   */
  public void addEmailUid(UserSession userSession, int accountId, String emailUid) throws Exception {
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();        
      sqlStr = "INSERT INTO Email_UID (User_ID, Email_Account_ID, Email_UID) VALUES(?,?,?) ";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      stmt.setString(col++, userSession.userId);
      stmt.setInt(col++, accountId);
      stmt.setString(col++, emailUid);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Removes every UID row of one account, whichever user it was recorded under.
   */
  public void deleteEmailUidsByAccount(int accountId) throws Exception {
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
        
      sqlStr = "DELETE Email_UID"
        + " WHERE Email_Account_ID=?";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;      
      stmt.setInt(col++, accountId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  //-----------------------------------------------------------
  //Message_Attachment
  //-----------------------------------------------------------
  
  public void addMessageAttachment(int resourceId, int messageId) throws Exception {
    // Inserts one link row pairing a resource with a message. hasAttachments,
    // isAttachmentResource, listAttachments and getMessageIdsByResource all read these links.
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
        
      sqlStr = "INSERT INTO Message_Attachment "
        + " (Doc_Resource_ID, Doc_Msg_ID) "
        + " VALUES(?,?) ";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      stmt.setInt(col++, resourceId);
      stmt.setInt(col++, messageId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * True when at least one attachment link exists for the message; only the first row is examined.
   */
  public boolean hasAttachments(int messageId) throws Exception {
    boolean result = false;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 0;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT Doc_Resource_ID "
        + " FROM Message_Attachment "
        + " WHERE Doc_Msg_ID = ? ";
      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setInt(columnIndex++, messageId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = true;
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }
  
  /**
   * Lists a message's attachments by joining its links to Doc_Resources and Doc_Storage_Locations.
   * A resource with no matching storage row is dropped by the inner join. Each row becomes a
   * SettingEntry: code holds the resource id, name the FR_Name, description the physical path, and
   * value the file size read as a string.
   */
  public List listAttachments(int messageId) throws Exception {
    List result = new LinkedList();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 0;
    SettingEntry settingEntry = null;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT d.Doc_Resource_ID, d.FR_Name, s.Physical_Path, s.File_Size " 
        + " FROM Message_Attachment m, Doc_Resources d, Doc_Storage_Locations s"
        + " WHERE m.Doc_Msg_ID = ? AND m.Doc_Resource_ID = d.Doc_Resource_ID"
        + " AND d.FSL_ID = s.FSL_ID";
      
      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setInt(columnIndex++, messageId);
      rs = stmt.executeQuery();
      while (rs.next()) {
        columnIndex = 1;
        settingEntry = new SettingEntry();
        settingEntry.setCode(rs.getInt(columnIndex++));
        settingEntry.setName(rs.getString(columnIndex++));
        settingEntry.setDescription(rs.getString(columnIndex++));
        settingEntry.setValue(rs.getString(columnIndex++));
        result.add(settingEntry);
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }

  /**
   * True when the resource is linked to any message at all; isAttachmentInUse delegates here.
   */
  public boolean isAttachmentResource(int resourceId) throws Exception {
    boolean result = false;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 0;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT Doc_Resource_ID "
        + " FROM Message_Attachment "
        + " WHERE Doc_Resource_ID = ? ";
      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setInt(columnIndex++, resourceId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = true;
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }
  
  /**
   * Checks for a custom search of search type 0 on the given document type.
   */
  public boolean hasCustomSearchForType(int id) throws Exception {
    return hasCustomSearch(id, 0);
  }
  
  /**
   * True when Custom_Searchs has a row for this document type and search type.
   */
  public boolean hasCustomSearch(int documentTypeId, int searchType) throws Exception {
    boolean result = false;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 0;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT Doc_Types_ID "
        + " FROM Custom_Searchs"
        + " WHERE Doc_Types_ID = ? and Search_Type = ?";
      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setInt(columnIndex++, documentTypeId);
      stmt.setInt(columnIndex++, searchType);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = true;
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }
  
  /**
   * Returns the document type of the first custom search of the given type whose document type
   * belongs to the domain, or 0 when none match. With several matches, the database decides which
   * row comes first.
   */
  public int getCustomSearchDocType(int searchType, String domainId) throws Exception {
    int result = 0;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 0;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT s.Doc_Types_ID "
        + " FROM Custom_Searchs s, Doc_Types d"
        + " WHERE s.Doc_Types_ID = d.Doc_Types_ID and s.Search_Type = ? and d.Domain_ID = ?";
      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setInt(columnIndex++, searchType);
      stmt.setString(columnIndex++, domainId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getInt(1);
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }
  
  /**
   * Returns the id of the first resource in the domain with FR_Type 'B', or 0 when there is none.
   */
  public int getBinderResourceId(String domainId) throws Exception {
    int result = 0;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 0;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT Doc_Resource_ID "
        + " FROM Doc_Resources"
        + " WHERE FR_Type = 'B' and Domain_ID = ?";
      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setString(columnIndex++, domainId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getInt(1);
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }
  
  //-----------------------------------------------------------

  public SearchResultList searchMessages(UserSession userSession, 
      SearchRequest searchRequest, int pageSize) throws Exception {
    // Builds and runs one page of the user's message search. The total of all matches is stored
    // first. Then the keyword fields and the paging direction become extra WHERE text,
    // getLastPageSize sets the row limit, and each row is mapped to a DocumentInfo and placed at
    // the front or the back of the result list.
    SearchResultList result = new SearchResultList(userSession); 
    String userId = userSession.getUserId();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    // whereStr collects everything after the fixed WHERE conditions, in this order: keyword
    // conditions, an optional date boundary, then ORDER BY.
    String whereStr = "";
    String keywordValue = null;
    String[] keywordValues;
    int columnIndex = 0;
    boolean prepend = false;
    DocumentInfo documentInfo = null;
    // Holds the direction's boundary value when one applies. Whether it is set decides if a fourth
    // parameter is bound.
    String pageBoundary = null;
    try {
      // The total comes from a separate count query with the same keyword filters, run before the
      // page query, and is stored in the session's retryCount field.
      userSession.retryCount = countSearchResults(userId, searchRequest);
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
      // the keyword fields are separated by the character 2; quotes are doubled for the SQL literals
      keywordValues = searchRequest.getKeywords().replace("'", "''").split(String.valueOf((char)2));
      // Every field is optional. String.split drops trailing empty fields, so the array can have
      // fewer than six entries, and an empty field in the middle is skipped by the checks. For
      // example, ann, an empty field, then report adds only the sender-address and subject
      // conditions.
      if (keywordValues.length > 0) {
        keywordValue = keywordValues[0];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          // Fields 0 to 3 are contains-matches on the sender address, recipient address, subject
          // and body. Quotes are already doubled, so O'Neil stays inside the literal as O''Neil. A
          // % or _ in a field is not escaped and works as a LIKE wildcard.
          whereStr += " AND SNDR_Email_Address like '%" + keywordValue + "%' ";
        }
      }
      if (keywordValues.length > 1) {
        keywordValue = keywordValues[1];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND TO_Email_Address like '%" + keywordValue + "%' ";
        }
      }
      if (keywordValues.length > 2) {
        keywordValue = keywordValues[2];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND SNDR_Subject like '%" + keywordValue + "%' ";
        }
      }
      if (keywordValues.length > 3) {
        keywordValue = keywordValues[3];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND SNDR_Msg like '%" + keywordValue + "%' ";
        }
      }
      if (keywordValues.length > 4) {
        keywordValue = keywordValues[4];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          // Fields 4 and 5 bound Last_Update from above and below. The text goes into the
          // statement as a quoted literal, so it must be in a form the database can compare with a
          // date.
          whereStr += " AND Last_Update <= \'" + keywordValue + "\' ";
        }
      }
      if (keywordValues.length> 5) {
        keywordValue = keywordValues[5];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND Last_Update >= \'" + keywordValue + "\' ";
        }
      }
      // The direction sets the sort order and where rows go. Forward pages (0 and 1) sort newest
      // first and are appended. Backward pages (-1, and -9999, the last page) sort oldest first
      // and are prepended, which puts them back in newest-first order in the list. Any other value
      // adds no ORDER BY and appends.
      switch(searchRequest.getDirection()) {
        case -9999: //last page sorting should be ascending
          prepend = true;
          whereStr += " order by Create_Date";
          break;
        case -1: //previous page sorting should be ascending
          prepend = true;
          // The boundary from getFirstFrNameSound is compared with Create_Date through a
          // placeholder. Without one, a previous-page request returns the oldest rows up to the
          // limit.
          if (null != searchRequest.getFirstFrNameSound()) {
            whereStr += " AND Create_Date > ?";
            pageBoundary = searchRequest.getFirstFrNameSound();
          }
          whereStr += " order by Create_Date";
          break;
        case 0: //first page sorting starts descending
          prepend = false;
          whereStr += " order by Create_Date DESC";
          break;
        case 1: //sorting for next page should be descending
          prepend = false;
          if (null != searchRequest.getFirstFrNameSound()) {
            // Next page: only rows created strictly before the boundary, newest first.
            whereStr += " AND Create_Date < ?";
            pageBoundary = searchRequest.getFirstFrNameSound();
          }
          whereStr += " order by Create_Date DESC";
          break;
        default:;
      }
      // Oracle has no TOP, so the filtered and sorted query becomes a subquery and ROWNUM cuts it
      // afterwards. A ROWNUM test at the same level would be applied before the ORDER BY and would
      // keep unsorted rows.
      String dbType = AppConfig.getInstance().getProperty("DATABASE");
      if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
          sqlStr = "SELECT * FROM"
    	          + " ( "
    	          + " SELECT "
    	          + " Doc_Msg_ID, SNDR_Subject, Create_Date, Last_Update, SNDR_Email_Address, SNDR_Subject, LENGTHB(SNDR_Msg), TO_Email_Address "		
    	          + " FROM Doc_Messages "
    	          + " WHERE ( SNDR_Per_ID = ? OR RCVR_Per_ID = ? OR Create_User_ID = ? ) AND RVD_Status <> 'D' AND SND_Status <> 'D' " + whereStr + " )"
    	          + "WHERE ROWNUM <= " + String.valueOf(getLastPageSize(userId, searchRequest, pageSize));    		
      }else{    
          // TOP together with the trailing ORDER BY returns the first n rows in the requested
          // order. Body size comes from DATALENGTH here and from LENGTHB on Oracle; both give a
          // length in bytes.
          sqlStr = "SELECT  TOP " + String.valueOf(getLastPageSize(userId, searchRequest, pageSize))
    	          + " Doc_Msg_ID, SNDR_Subject, Create_Date, Last_Update, SNDR_Email_Address, SNDR_Subject, DATALENGTH(SNDR_Msg), TO_Email_Address "
    	          + " FROM Doc_Messages "
    	          + " WHERE ( SNDR_Per_ID = ? OR RCVR_Per_ID = ? OR Create_User_ID = ? ) AND RVD_Status <> 'D' AND SND_Status <> 'D' " + whereStr;
      }
      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex  = 1;
      // The three user placeholders cover sender, receiver and creator, so a message matches if
      // the user is any of them. The boundary is bound fourth only when its placeholder was added,
      // which keeps the number of binds equal to the number of question marks.
      stmt.setString(columnIndex++, userId);
      stmt.setString(columnIndex++, userId);
      stmt.setString(columnIndex++, userId);
      if (null != pageBoundary) {
        stmt.setString(columnIndex++, pageBoundary);
      }
      rs = stmt.executeQuery();
      while (rs.next()){
        columnIndex = 1;
        // Columns map by position: the id to revision, subject to title, Create_Date to both the
        // modified and the created date, Last_Update skipped, sender address to mime type, subject
        // again to extension, body byte length to size, and recipient address to placeholder.
        documentInfo = new DocumentInfo();
        documentInfo.setRevision(rs.getInt(columnIndex++)); //Doc_Msg_ID
        documentInfo.setTitle(rs.getString(columnIndex++));
        documentInfo.setModifiedDate(rs.getTimestamp(columnIndex++));
        documentInfo.setCreatedDate(documentInfo.getModifiedDate());
        columnIndex++;
        documentInfo.setMimeType(rs.getString(columnIndex++));
        documentInfo.setExtension(rs.getString(columnIndex++));
        documentInfo.setSize(rs.getLong(columnIndex++));
        documentInfo.setPlaceholder(rs.getString(columnIndex++)); //email address
        
        // Type, parent, page count and the four flags are the same constant values for every
        // message row; none of them comes from a column.
        documentInfo.setType(141);
        documentInfo.setParentId(0);
        documentInfo.setPageCount(0);
        documentInfo.setHidden(false);
        documentInfo.setArchived(false);
        documentInfo.setReadOnly(false);
        documentInfo.setLocked(true);  
        // The author field carries the creation timestamp as text, in Timestamp.toString form.
        documentInfo.setAuthor(documentInfo.getModifiedDate().toString());

        // Prepending rows that arrive oldest first leaves the list newest first. For example, rows
        // dated 5, 6 and 7 end up as 7, 6, 5.
        if (prepend) {
          result.addFirst(documentInfo);
        }else {
          result.addLast(documentInfo);
        }
      }
    }catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);
        stmt = null;
      }catch (Exception e) {
         throw e;
      }
    }
    return result;
  }

  /**
   * Runs the same search as searchMessages, limited to messages linked through Message_Attachment
   * to the resources in folderId, a comma-separated id list, and writes folderUI into each row's
   * category. When no message is linked to those resources it returns null, not an empty list.
   */
  public SearchResultList searchMessagesInFolder(UserSession userSession, 
      SearchRequest searchRequest, int pageSize, String folderId, String folderUI) throws Exception {
    SearchResultList result = new SearchResultList(userSession); 
    String userId = userSession.getUserId();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    String whereStr = "";
    String keywordValue = null;
    String[] keywordValues;
    int columnIndex = 0;
    boolean prepend = false;
    DocumentInfo documentInfo = null;
    String dbType = null;
    String msgIds = null;
    String pageBoundary = null;
    try {
      // The count uses the same folder restriction, so the stored total matches what this page
      // query can return.
      userSession.retryCount = countSearchResultsInFolder(userId, searchRequest, folderId);
      
      // the keyword fields are separated by the character 2; quotes are doubled for the SQL literals
      keywordValues = searchRequest.getKeywords().replace("'", "''").split(String.valueOf((char)2));
      if (keywordValues.length > 0) {
        keywordValue = keywordValues[0];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND SNDR_Email_Address like '%" + keywordValue + "%' ";
        }
      }
      if (keywordValues.length > 1) {
        keywordValue = keywordValues[1];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND TO_Email_Address like '%" + keywordValue + "%' ";
        }
      }
      if (keywordValues.length > 2) {
        keywordValue = keywordValues[2];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND SNDR_Subject like '%" + keywordValue + "%' ";
        }
      }
      if (keywordValues.length > 3) {
        keywordValue = keywordValues[3];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND SNDR_Msg like '%" + keywordValue + "%' ";
        }
      }
      if (keywordValues.length > 4) {
        keywordValue = keywordValues[4];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND Last_Update <= \'" + keywordValue + "\' ";
        }
      }
      if (keywordValues.length> 5) {
        keywordValue = keywordValues[5];
        if ((null != keywordValue) && !keywordValue.equals("")) {
          whereStr += " AND Last_Update >= \'" + keywordValue + "\' ";
        }
      }
      // A null folderId applies no folder restriction, so the search behaves like searchMessages.
      if (null != folderId) {
        msgIds = getMessageIdsByResource(folderId);
        // This early return happens before any connection is taken, so there is nothing to
        // release. The stored total is already 0, because the count method returns early on the
        // same condition.
        if (null == msgIds){
        	return null;
        }        
        // The ids come from the database as numbers joined by commas, for example 4, 9, so they
        // are placed straight into the IN list. The folder condition is added before the
        // direction's boundary and ORDER BY, because ORDER BY must stay last in the text.
        whereStr += "AND Doc_Msg_ID IN (" + msgIds + ") "; 
      }
      switch(searchRequest.getDirection()) {
        case -9999: //last page sorting should be ascending
          prepend = true;
          whereStr += " order by Create_Date";
          break;
        case -1: //previous page sorting should be ascending
          prepend = true;
          if (null != searchRequest.getFirstFrNameSound()) {
            whereStr += " AND Create_Date > ?";
            pageBoundary = searchRequest.getFirstFrNameSound();
          }
          whereStr += " order by Create_Date";
          break;
        case 0: //first page sorting starts descending
          prepend = false;
          whereStr += " order by Create_Date DESC";
          break;
        case 1: //sorting for next page should be descending
          prepend = false;
          if (null != searchRequest.getFirstFrNameSound()) {
            whereStr += " AND Create_Date < ?";
            pageBoundary = searchRequest.getFirstFrNameSound();
          }
          whereStr += " order by Create_Date DESC";
          break;
        default:;
      }
      // The connection is taken only now, after the WHERE text is complete and the early return
      // can no longer happen.
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
      dbType = AppConfig.getInstance().getProperty("DATABASE");
      if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
          sqlStr = "SELECT * FROM"
          	     + " ( "
        	     + " SELECT "
                 + " Doc_Msg_ID, SNDR_Subject, Create_Date, Last_Update, SNDR_Email_Address, SNDR_Subject, LENGTHB(SNDR_Msg), TO_Email_Address "		
                 + " FROM Doc_Messages "
                 + " WHERE ( SNDR_Per_ID = ? OR RCVR_Per_ID = ? OR Create_User_ID = ? ) AND RVD_Status <> 'D' AND SND_Status <> 'D' " 
                 + whereStr + ")"
                 + "WHERE ROWNUM <= " + String.valueOf(getLastPageSizeInFolder(userId, searchRequest, folderId, pageSize));    		
      }else{    
          sqlStr = "SELECT  TOP " + String.valueOf(getLastPageSizeInFolder(userId, searchRequest, folderId, pageSize))
    	           + " Doc_Msg_ID, SNDR_Subject, Create_Date, Last_Update, SNDR_Email_Address, SNDR_Subject, DATALENGTH(SNDR_Msg), TO_Email_Address "
    	           + " FROM Doc_Messages "
    	           + " WHERE ( SNDR_Per_ID = ? OR RCVR_Per_ID = ? OR Create_User_ID = ? ) AND RVD_Status <> 'D' AND SND_Status <> 'D' " + whereStr;
      }
      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex  = 1;
      stmt.setString(columnIndex++, userId);
      stmt.setString(columnIndex++, userId);
      stmt.setString(columnIndex++, userId);
      if (null != pageBoundary) {
        stmt.setString(columnIndex++, pageBoundary);
      }
      rs = stmt.executeQuery();
      while (rs.next()){
        columnIndex = 1;
        documentInfo = new DocumentInfo();
        documentInfo.setRevision(rs.getInt(columnIndex++)); //Doc_Msg_ID
        documentInfo.setTitle(rs.getString(columnIndex++));
        documentInfo.setModifiedDate(rs.getTimestamp(columnIndex++));
        documentInfo.setCreatedDate(documentInfo.getModifiedDate());
        columnIndex++;
        documentInfo.setMimeType(rs.getString(columnIndex++));
        documentInfo.setExtension(rs.getString(columnIndex++));
        documentInfo.setSize(rs.getLong(columnIndex++));
        documentInfo.setPlaceholder(rs.getString(columnIndex++)); //email address
        
        documentInfo.setType(141);
        documentInfo.setParentId(0);
        documentInfo.setPageCount(0);
        documentInfo.setHidden(false);
        documentInfo.setArchived(false);
        documentInfo.setReadOnly(false);
        documentInfo.setLocked(true);  
        documentInfo.setCategory(folderUI); //folder name 
        documentInfo.setAuthor(documentInfo.getModifiedDate().toString()); //date string 
    
        if (prepend) {
          result.addFirst(documentInfo);
        }else {
          result.addLast(documentInfo);
        }
      }
    }catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);
          stmt = null;
          
      }catch (Exception e) {
         throw e;
      }
    }
    return result;
  }

  
  /**
   * Works out how many rows the page query may return. For the last page it is the total modulo
   * the page size, and a remainder of 0 means a full page: 23 matches with page size 10 give 3,
   * while 20 or 0 matches give 10. Any other direction asks for pageSize + 1 rows. A page size of
   * 0 on the last-page path throws ArithmeticException.
   */
  public int getLastPageSize(String userId, SearchRequest searchRequest, int pageSize) throws Exception {
    int result = 0;
    // -9999 requests the last page
    if (searchRequest.getDirection() == -9999) {
      // The last-page path runs the count query again, with the same filters as the stored total.
      result = countSearchResults(userId, searchRequest) %  pageSize;
      if (result == 0) {
        result = pageSize;
      }     
    }
    else {
      result = pageSize + 1;
    }
    return result;
  }

  /**
   * Folder variant of getLastPageSize. The total is counted with the same folder restriction, so
   * zero linked messages also gives a full page size.
   */
  public int getLastPageSizeInFolder(String userId, SearchRequest searchRequest, String folderId, int pageSize) throws Exception {
    int result = 0;
    // -9999 requests the last page
    if (searchRequest.getDirection() == -9999) {
      result = countSearchResultsInFolder(userId, searchRequest, folderId) %  pageSize;
      if (result == 0) {
        result = pageSize;
      }     
    }
    else {
      result = pageSize + 1;
    }
    return result;
  }

  
  /**
   * Counts the user's messages where neither RVD_Status nor SND_Status is 'D' and the keyword
   * filters match. It uses the same field positions and quote doubling as searchMessages, but no
   * direction, boundary or row limit.
   */
  public int countSearchResults(
      String userId, SearchRequest searchRequest) throws Exception {
        int result = 0;
        Connection dbCon = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStr = "";
        String keywordValue = null;
        String[] keywordValues;
        int columnIndex = 1;
        try {
            connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
            dbCon = connectionManager.getConnection();
            // The base conditions are written the same way as in the page queries, which keeps the
            // counts and the pages consistent.
            sqlStr = "SELECT count(*)"
                + " FROM Doc_Messages "
                + " WHERE ( SNDR_Per_ID = ? OR RCVR_Per_ID = ? OR Create_User_ID = ? ) AND RVD_Status <> 'D' AND SND_Status <> 'D' ";
            // the keyword fields are separated by the character 2; quotes are doubled for the SQL literals
            keywordValues = searchRequest.getKeywords().replace("'", "''").split(String.valueOf((char)2));
            if (keywordValues.length > 0) {
                keywordValue = keywordValues[0];
                if ((null != keywordValue) && !keywordValue.equals("")) {
                    sqlStr += " AND SNDR_Email_Address like '%" + keywordValue + "%' ";
                }
            }
            if (keywordValues.length > 1) {
                keywordValue = keywordValues[1];
                if ((null != keywordValue) && !keywordValue.equals("")) {
                    sqlStr += " AND TO_Email_Address like '%" + keywordValue + "%' ";
                }
            }
            if (keywordValues.length > 2) {
                keywordValue = keywordValues[2];
                if ((null != keywordValue) && !keywordValue.equals("")) {
                    sqlStr += " AND SNDR_Subject like '%" + keywordValue + "%' ";
                }
            }
            if (keywordValues.length > 3) {
                keywordValue = keywordValues[3];
                if ((null != keywordValue) && !keywordValue.equals("")) {
                    sqlStr += " AND SNDR_Msg like '%" + keywordValue + "%' ";
                }
            }
            if (keywordValues.length > 4) {
                keywordValue = keywordValues[4];
                if ((null != keywordValue) && !keywordValue.equals("")) {
                    sqlStr += " AND Last_Update <= \'" + keywordValue + "\' ";
                }
            }
            if (keywordValues.length> 5) {
                keywordValue = keywordValues[5];
                if ((null != keywordValue) && !keywordValue.equals("")) {
                    sqlStr += " AND Last_Update >= \'" + keywordValue + "\' ";
                }
            }
            // The count has only the three user placeholders; the keyword text is already inlined.
            stmt = dbCon.prepareStatement(sqlStr);
            stmt.setString(columnIndex++, userId);
            stmt.setString(columnIndex++, userId);
            stmt.setString(columnIndex++, userId);
            rs = stmt.executeQuery();
            if (rs.next()){
                result = rs.getInt(1);
            }
        }catch(Exception e) {
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);
            rs = null;
            throw e;
        }
        finally{
            try {
            	rs = null;
                if (stmt != null)
                    stmt.close();
                if (dbCon != null)
                    connectionManager.releaseConnection(dbCon);
                stmt = null;
            }catch (Exception e) {
                throw e;
            }
        }
        return result;
       }


  /**
   * Folder variant of countSearchResults. When folderId is given and no message is linked to those
   * resources, it returns 0 without opening a connection.
   */
  public int countSearchResultsInFolder(
      String userId, SearchRequest searchRequest, String folderId) throws Exception {
        int result = 0;
        Connection dbCon = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStr = "";
        String keywordValue = null;
        String[] keywordValues;
        int columnIndex = 1;
        String msgIds = null;
        try {
          sqlStr = "SELECT count(*)"
              + " FROM Doc_Messages "
              + " WHERE ( SNDR_Per_ID = ? OR RCVR_Per_ID = ? OR Create_User_ID = ? ) AND RVD_Status <> 'D' AND SND_Status <> 'D' ";
          
          // the keyword fields are separated by the character 2; quotes are doubled for the SQL literals
          keywordValues = searchRequest.getKeywords().replace("'", "''").split(String.valueOf((char)2));
          if (keywordValues.length > 0) {
              keywordValue = keywordValues[0];
              if ((null != keywordValue) && !keywordValue.equals("")) {
                  sqlStr += " AND SNDR_Email_Address like '%" + keywordValue + "%' ";
              }
          }
          if (keywordValues.length > 1) {
              keywordValue = keywordValues[1];
              if ((null != keywordValue) && !keywordValue.equals("")) {
                  sqlStr += " AND TO_Email_Address like '%" + keywordValue + "%' ";
              }
          }
          if (keywordValues.length > 2) {
              keywordValue = keywordValues[2];
              if ((null != keywordValue) && !keywordValue.equals("")) {
                  sqlStr += " AND SNDR_Subject like '%" + keywordValue + "%' ";
              }
          }
          if (keywordValues.length > 3) {
              keywordValue = keywordValues[3];
              if ((null != keywordValue) && !keywordValue.equals("")) {
                  sqlStr += " AND SNDR_Msg like '%" + keywordValue + "%' ";
              }
          }
          if (keywordValues.length > 4) {
              keywordValue = keywordValues[4];
              if ((null != keywordValue) && !keywordValue.equals("")) {
                  sqlStr += " AND Last_Update <= \'" + keywordValue + "\' ";
              }
          }
          if (keywordValues.length> 5) {
              keywordValue = keywordValues[5];
              if ((null != keywordValue) && !keywordValue.equals("")) {
                  sqlStr += " AND Last_Update >= \'" + keywordValue + "\' ";
              }
          }
          if (null != folderId) {
        	  msgIds = getMessageIdsByResource(folderId);
        	  if (null == msgIds){
        		  return result;
        	  }        
        	  sqlStr += "AND Doc_Msg_ID IN (" + msgIds + ") ";          
          }
          // The connection is taken only after the early return above, so that path has nothing to
          // release.
          connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
          dbCon = connectionManager.getConnection();
          stmt = dbCon.prepareStatement(sqlStr);
          stmt.setString(columnIndex++, userId);
          stmt.setString(columnIndex++, userId);
          stmt.setString(columnIndex++, userId);
          rs = stmt.executeQuery();
          if (rs.next()){
              result = rs.getInt(1);
          }    
        }catch(Exception e) {
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);
            rs = null;
            throw e;
        }
        finally{
            try {
            	rs = null;
                if (stmt != null)
                    stmt.close();
                if (dbCon != null)
                    connectionManager.releaseConnection(dbCon);
                stmt = null;
            }catch (Exception e) {
                throw e;
            }
        }
        return result;
       }

  public boolean isAttachmentInUse(int resourceId) throws Exception {
    return isAttachmentResource(resourceId);
  }
  
  /**
   * Returns the ids of messages linked to any of the given resources as one string, such as 4, 9,
   * 15. Returns null when the input is null or no link matches. The input goes through toIdList,
   * so an empty string or a non-numeric part throws NumberFormatException.
   */
  public String getMessageIdsByResource(String resourceIds) throws Exception{
    if (null == resourceIds) {
       return null;
    }
	String result = null;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    try{
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT Doc_Msg_ID "
        + " FROM Message_Attachment "
        + " WHERE Doc_Resource_ID IN ("+ toIdList(resourceIds) +") group by Doc_Msg_ID";
      stmt = dbCon.prepareStatement(sqlStr);
      rs = stmt.executeQuery();
      // Ids are joined with a comma and a space, in the order the grouped query returns them.
      while (rs.next()) {
        if (result == null) {
          result = rs.getString(1);
        }else {
          result = result + ", " + rs.getString(1);
        }
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }

  /**
   * Lists a user's folders for one mail account as CodeLabelPair entries, with the folder id as
   * code and the name as label. A null user gives null, not an empty list.
   */
  public List listFolders(String userId, int accountId) throws Exception {
    if (null == userId) {
      return null;
    }
    List records = new LinkedList();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rst = null;
    String sqlStr = null;
    int columnIndex = 1;
    CodeLabelPair message = null;
    try{
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
        dbCon = connectionManager.getConnection();
    
        sqlStr = "SELECT Msg_Folder_ID, Folder_Name "
          + " FROM User_Message_Folders "
          + " WHERE User_ID = ? AND Email_Account_ID = ?";

	    stmt = dbCon.prepareStatement(sqlStr);
	    stmt.setString(columnIndex++, userId);
	    stmt.setInt(columnIndex++, accountId);
	
	    rst = stmt.executeQuery();
	
	    while (rst.next()) {
	        columnIndex = 1;
	        message = new CodeLabelPair();
	        message.setCode(rst.getInt(columnIndex++));
	        message.setLabel(rst.getString(columnIndex++));

	        records.add(message);
	    }
	}
	catch(Exception e) {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);
        rst = null;
        throw e;
    }
    finally{
        try {
            rst = null;
            if (stmt != null)
              stmt.close();
            if (dbCon != null)
              connectionManager.releaseConnection(dbCon);      
        }
        catch (Exception e) {
            throw e;
        }
        finally {
    	  stmt = null;
        }
    }
    return records;
  }
  
  /**
   * Inserts a folder row without checking for an existing name; folderExists does that check
   * separately. A null user or null name is ignored, but an empty name is inserted.
   */
  public void createFolder(String folderName, String userId, int accountId) throws Exception {
    if ((null == userId) || (null == folderName)) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "INSERT INTO User_Message_Folders"
        + " (Folder_Name, User_ID, Email_Account_ID)"
        + " VALUES (?, ?, ?)";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      stmt.setString(col++, folderName);
      stmt.setString(col++, userId);
      stmt.setInt(col++, accountId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Renames a folder by its id alone. An id of 0 or a null name is ignored.
   */
  public void renameFolder(String folderName, int folderId) throws Exception {
    if ((0 == folderId) || (null == folderName)) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "UPDATE User_Message_Folders SET Folder_Name=? WHERE Msg_Folder_ID=?";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      
      stmt.setString(col++, folderName);
      stmt.setInt(col++, folderId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Deletes only the folder row. Messages keep their Folder_ID unless clearFolderMessages or
   * deleteMessagesInFolder is called for the same id.
   */
  public void deleteFolder(int folderId) throws Exception {
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "DELETE User_Message_Folders WHERE Msg_Folder_ID=?";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      
      stmt.setInt(col++, folderId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Detaches every message from the folder by setting Folder_ID to NULL. The messages themselves
   * stay in place.
   */
  public void clearFolderMessages(int folderId) throws Exception {
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "UPDATE Doc_Messages SET Folder_ID=NULL WHERE Folder_ID=?";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      
      stmt.setInt(col++, folderId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Deletes every message of the account. An id of 0 or below is ignored.
   */
  public void deleteMessagesByAccount(int emailAccountId) throws Exception {
    if (emailAccountId <= 0) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "DELETE Doc_Messages WHERE Account_ID=?";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      
      stmt.setInt(col++, emailAccountId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Deletes every message whose Folder_ID is the given folder. An id of 0 or below is ignored.
   */
  public void deleteMessagesInFolder(int folderId) throws Exception {
    if (folderId <= 0) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "DELETE Doc_Messages WHERE Folder_ID=?";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      
      stmt.setInt(col++, folderId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * True when the user already has a folder with exactly this name under the account. A null user,
   * null name or empty name returns false without a query.
   */
  public boolean folderExists(String folderName, String userId, int accountId) throws Exception {
    if ((null == userId) || (null == folderName) || folderName.equals("")) {
      return false;
    }
    boolean result = false;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    ResultSet rs = null;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT Msg_Folder_ID FROM User_Message_Folders"
       	      + " WHERE Folder_Name=? AND User_ID=? AND Email_Account_ID=?";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      stmt.setString(col++, folderName);
      stmt.setString(col++, userId);
      stmt.setInt(col++, accountId);
      rs = stmt.executeQuery();
      if (rs.next()) { 
        result = true;
      }       
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }
  
  /**
   * Inserts one Doc_Msg_User_List row for each recipient entry of the message. For example,
   * 15:U::22:G inserts the pairs (15, U) and (22, G). An entry that does not split into exactly
   * two parts, such as 15 or 1:2:3, is skipped without error. A null string does nothing.
   */
  public void addMessageRecipients(int messageId, String addresses) throws Exception {
    if (null == addresses) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "INSERT INTO Doc_Msg_User_List"
        + " (Doc_Msg_ID, Resource_ID, Resource_Type) VALUES (?, ?, ?)";
      stmt = dbCon.prepareStatement(sqlStr);
      
      // entries are separated by "::", each entry is "resourceId:resourceType"
      String[] addressList = addresses.split("::");
      String[] addressParts;
      // The message id is bound once, before the loop. A PreparedStatement keeps its parameter
      // values between executions, so each pass rebinds only the two entry fields.
      stmt.setInt(1, messageId);
      for (int i = 0; i < addressList.length; i++) {
        addressParts = addressList[i].split(":");
        if (addressParts.length == 2) {          
          stmt.setString(2, addressParts[0]);
          stmt.setString(3, addressParts[1]);          
          // Each entry is its own executeUpdate. A failure stops the loop and rethrows, and
          // entries already executed are not rolled back by this method.
          stmt.executeUpdate();        
        }
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Lists the message's recipient entries as Operator objects built from the resource id and
   * resource type strings, in database order.
   */
  public List listMessageRecipients(int messageId) throws Exception {
    List records = new LinkedList();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rst = null;
    String sqlStr = "";

	try{
	    if (null == connectionManager) {
	        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
	    }
	    dbCon = connectionManager.getConnection();
	
	    sqlStr =  "SELECT Resource_ID, Resource_Type"
	        + " FROM Doc_Msg_User_List"
	        + " WHERE Doc_Msg_ID = ?";
	
	    stmt = dbCon.prepareStatement(sqlStr);
	    stmt.setInt(1, messageId);
	    rst = stmt.executeQuery();
	
	    while (rst.next()) {
	        records.add(new Operator(rst.getString(1), rst.getString(2)));
	    }

	}
	catch(Exception e) {
	    if (stmt != null)
	        stmt.close();
	    if (dbCon != null)
	        connectionManager.releaseConnection(dbCon);
	    rst = null;
	    throw e;
	}
    finally{
        try {
            rst = null;
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);      
        }
        catch (Exception e) {
            throw e;
        }
        finally {
        	stmt = null;
        }
    }
    return records;
  }
  
  /**
   * Lists the user's contacts that have no group, treating a NULL Group_ID and 0 the same. Each
   * ProfileRecord holds the contact id in sortOrder and the full name in description.
   */
  public List listUngroupedContacts(String userId) throws Exception {
    List records = new LinkedList();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 1;
    ProfileRecord contactRecord = null;

    try{
      if (null == connectionManager) {
          connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
      
      sqlStr =  "SELECT User_Address_Book_ID, Full_Name"
          + " FROM User_Address_Books"
          + " WHERE User_ID = ? AND (Group_ID IS NULL OR Group_ID=0)";

      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setString(columnIndex++, userId);
      
      rs = stmt.executeQuery();
  
      while (rs.next()) {
        columnIndex = 1;
        contactRecord = new ProfileRecord();
        contactRecord.setSortOrder(rs.getInt(columnIndex++));
        contactRecord.setDescription(rs.getString(columnIndex++));
        records.add(contactRecord);
      }  
    }
    catch(Exception e) {
        if (stmt != null)
            stmt.close();
        if (dbCon != null)
            connectionManager.releaseConnection(dbCon);
        rs = null;
        throw e;
    }
    finally{
        try {
            rs = null;
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);      
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            stmt = null;
        }
    }
    return records;
  }
  

  /**
   * Lists the user's contacts in one group, mapped like listUngroupedContacts. A group id of 0
   * returns contacts stored with 0, but not those with NULL.
   */
  public List listContactsInGroup(String userId, int groupId) throws Exception {
    List records = new LinkedList();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 1;
    ProfileRecord contactRecord = null;

    try{
      if (null == connectionManager) {
          connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
      
      sqlStr =  "SELECT User_Address_Book_ID, Full_Name"
          + " FROM User_Address_Books"
          + " WHERE User_ID = ? AND Group_ID = ?";

      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setString(columnIndex++, userId);
      stmt.setInt(columnIndex++, groupId);
      rs = stmt.executeQuery();
  
      while (rs.next()) {
        columnIndex = 1;
        contactRecord = new ProfileRecord();
        contactRecord.setSortOrder(rs.getInt(columnIndex++));
        contactRecord.setDescription(rs.getString(columnIndex++));
        records.add(contactRecord);
      }  
    }
    catch(Exception e) {
        if (stmt != null)
            stmt.close();
        if (dbCon != null)
            connectionManager.releaseConnection(dbCon);
        rs = null;
        throw e;
    }
    finally{
        try {
            rs = null;
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);      
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            stmt = null;
        }
    }
    return records;
  }
  
  /**
   * Lists the user's contact groups as ResourceRef objects, with the group id in id and the group
   * name in type, the same fields updateContactGroup writes from.
   */
  public List listContactGroups(String userId) throws Exception {
    List records = new LinkedList();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 1;
    ResourceRef contactGroup = null;
    
    try {
      if (null == connectionManager) {
          connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
      
      sqlStr =  "SELECT User_Contact_Group_ID, Group_Name"
          + " FROM User_Contact_Groups"
          + " WHERE User_ID = ?";

      stmt = dbCon.prepareStatement(sqlStr);
      columnIndex = 1;
      stmt.setString(columnIndex++, userId);
      
      rs = stmt.executeQuery();
  
      while (rs.next()) {
        columnIndex = 1;
        contactGroup = new ResourceRef();
        contactGroup.setId(rs.getInt(columnIndex++));
        contactGroup.setType(rs.getString(columnIndex++));        
        records.add(contactGroup);
      }  
    }
    catch(Exception e) {
        if (stmt != null)
            stmt.close();
        if (dbCon != null)
            connectionManager.releaseConnection(dbCon);
        rs = null;
        throw e;
    }
    finally{
        try {
            rs = null;
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);      
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            stmt = null;
        }
    }
    return records;
  }

  /**
   * Fetches one page of contacts with two nested windows. The inner query takes the first
   * endRecordDB contacts by Full_Name ascending; the outer one reverses that order and keeps
   * endRow of them, which are the last endRow of the inner set. With 25 contacts, endRecordDB 20
   * and endRow 10, the result is contacts 11 to 20 in descending name order. The filter is
   * appended right after the user condition, so it must start with AND or be empty.
   */
  public List listContactsPage(String userId, int endRow, int endRecordDB, String filter) throws Exception {
    List records = new LinkedList();
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 1;
    ProfileRecord contactRecord = null;   

    try{
      if (null == connectionManager) {
          connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
      String dbType = AppConfig.getInstance().getProperty("DATABASE");
      if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
          // Oracle needs one more level than the other dialect, so that each ROWNUM cut applies to
          // a subquery that is already sorted.
          sqlStr = new StringBuffer().append(
              "SELECT * FROM ( SELECT * FROM ( SELECT User_Address_Book_ID, Full_Name, Email FROM User_Address_Books WHERE User_ID = ? ").append(filter).append(" ORDER BY Full_Name").append(" )WHERE ROWNUM <= ").append(String.valueOf(endRecordDB)).toString();
	      sqlStr += " ORDER BY Full_Name DESC";
           sqlStr += " )WHERE ROWNUM <= " + String.valueOf(endRow);
      }else{
          sqlStr =  "SELECT "
              + "TOP " + String.valueOf(endRow) + " User_Address_Book_ID, Full_Name, Email "
              + "FROM " + "(SELECT "
                  + "TOP " + String.valueOf(endRecordDB) + " User_Address_Book_ID, Full_Name, Email"
                  + " FROM User_Address_Books"
                  + " WHERE User_ID = ? ";      
	      // The derived table carries the alias table1, and its inner ORDER BY is allowed because
	      // TOP is present in the same select.
	      sqlStr += filter;
	      sqlStr += " ORDER BY Full_Name"
	                  + ") table1"
	                  + " ORDER BY Full_Name DESC";
      }
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setString(columnIndex++, userId);
   
      rs = stmt.executeQuery();
  
      while (rs.next()) {
        columnIndex = 1;
        contactRecord = new ProfileRecord();
        contactRecord.setSortOrder(rs.getInt(columnIndex++)); //User_Address_Book_ID
        contactRecord.setDescription(rs.getString(columnIndex++)); //Full_Name
        contactRecord.setFallback(rs.getString(columnIndex++)); //Email
        records.add(contactRecord);
      }  
    }
    catch(Exception e) {
        if (stmt != null)
            stmt.close();
        if (dbCon != null)
            connectionManager.releaseConnection(dbCon);
        rs = null;
        throw e;
    }
    finally{
        try {
            rs = null;
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);      
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            stmt = null;
        }
    }
    return records;
  }
  
  /**
   * Builds extra WHERE text for the contact queries. The name is upper-cased, its quotes are
   * doubled and every space becomes %, so john smith gives AND Upper(Full_Name) LIKE
   * N'%JOHN%SMITH%'. A positive group id adds a Group_ID condition. With neither, the result is
   * the empty string.
   */
  public String buildContactFilter(String filterName, int groupId) {
    String filter = "";
    if ((null != filterName) && !filterName.equals("")) {
      // quotes are doubled for the SQL literal
      filter += " AND Upper(Full_Name) LIKE N'%"
        + filterName.toUpperCase().replace("'", "''").replaceAll(" ", "%")
        + "%' ";
    }
    if (groupId > 0) {
      filter += " AND Group_ID=" + String.valueOf(groupId);
    }
    return filter;
  }
  
  /**
   * Turns a zero-based page number into the window that listContactsPage expects. Page 1 with size
   * 10 and 25 contacts gives start 10, end 20 and endRow 10. Page 2 caps the end at 25 and gives
   * endRow 5. Page 3 gives start 30 and endRow -5, so an empty list is returned without a query.
   */
  public List listContactsPaged(String userId, int pageNum, int pageSize, int totalCount, String filter) throws Exception {
    List records = null;
    int startRecordDB = pageNum * pageSize;
    int endRecordDB = startRecordDB + pageSize;
    if (endRecordDB > totalCount) {
      endRecordDB = totalCount;
    }
    int endRow = endRecordDB - startRecordDB;
    if (endRow > 0) {
      records = listContactsPage(userId, endRow, endRecordDB, filter);
    }else 
    { 
      records = new LinkedList();      
    }    
    return records;
  }
  
  /**
   * Counts the user's contacts that match the given filter text, appended directly after the user
   * condition as in listContactsPage.
   */
  public int countContacts(String userId, String filter) throws Exception {
      int total = 0;
      Connection dbCon = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStr = null;
      try{
          if (null == connectionManager) {
              connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
          }
          dbCon = connectionManager.getConnection();
          sqlStr = new StringBuffer().append("SELECT COUNT(*) FROM User_Address_Books WHERE User_ID = ?").append(filter).toString();
          stmt = dbCon.prepareStatement(sqlStr);
          stmt.setString(1, userId);
          rs = stmt.executeQuery();
      
          if (rs.next()) {
            total = rs.getInt(1);
          }   
      }
      catch(Exception e) {
          if (stmt != null)
              stmt.close();
          if (dbCon != null)
              connectionManager.releaseConnection(dbCon);
          rs = null;
          throw e;
      }
      finally{
          try {
              rs = null;
              if (stmt != null)
                  stmt.close();
              if (dbCon != null)
                  connectionManager.releaseConnection(dbCon);
          }
          catch (Exception e) {
              throw e;
          }
          finally {
              stmt = null;
          }
      }
      return total;
  }
  
  /**
   * Inserts a contact, using ProfileRecord fields as column carriers: alias for User_ID,
   * description for Full_Name, subtitle for First_Name, note for Last_Name, fallback for Email,
   * label for Company, code for Position, caption for Address, heading for Postcode, tooltip for
   * City, hint for State, footer for Country, icon for Telephone, image for Fax and count for
   * Group_ID. The generated id is not read back, so the record's sortOrder is unchanged.
   */
  public void insertContact(ProfileRecord contact) throws Exception {
    if (null == contact) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "INSERT INTO User_Address_Books"
        + " (User_ID, Full_Name, First_Name, Last_Name, Email, Company, Position, Address," 
        + " Postcode, City, State, Country, Telephone, Fax, Group_ID)"
        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      
      stmt.setString(col++, contact.getAlias());
      stmt.setString(col++, contact.getDescription());
      stmt.setString(col++, contact.getSubtitle());
      stmt.setString(col++, contact.getNote());
      stmt.setString(col++, contact.getFallback());
      stmt.setString(col++, contact.getLabel());
      stmt.setString(col++, contact.getCode());
      stmt.setString(col++, contact.getCaption());
      stmt.setString(col++, contact.getHeading());
      stmt.setString(col++, contact.getTooltip());
      stmt.setString(col++, contact.getHint());
      stmt.setString(col++, contact.getFooter());
      stmt.setString(col++, contact.getIcon());
      stmt.setString(col++, contact.getImage());
      stmt.setInt(col++, contact.getCount());
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Updates a contact with the same field-to-column pairing as insertContact. The match uses
   * sortOrder as User_Address_Book_ID together with alias as User_ID, so a contact id paired with
   * a different user id changes no row.
   */
  public void updateContact(ProfileRecord contact) throws Exception {
    if (null == contact) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int col = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "UPDATE User_Address_Books"
        + " SET Full_Name = ?, First_Name = ?, Last_Name = ?, Email = ?, Company = ?, Position = ?, Address = ?," 
        + " Postcode = ?, City = ?, State = ?, Country = ?, Telephone = ?, Fax = ?, Group_ID = ?"
        + " WHERE User_Address_Book_ID = ? AND User_ID = ?";
      stmt = dbCon.prepareStatement(sqlStr);
      col = 1;
      
      stmt.setString(col++, contact.getDescription());
      stmt.setString(col++, contact.getSubtitle());
      stmt.setString(col++, contact.getNote());
      stmt.setString(col++, contact.getFallback());
      stmt.setString(col++, contact.getLabel());
      stmt.setString(col++, contact.getCode());
      stmt.setString(col++, contact.getCaption());
      stmt.setString(col++, contact.getHeading());
      stmt.setString(col++, contact.getTooltip());
      stmt.setString(col++, contact.getHint());
      stmt.setString(col++, contact.getFooter());
      stmt.setString(col++, contact.getIcon());
      stmt.setString(col++, contact.getImage());
      stmt.setInt(col++, contact.getCount());
      stmt.setInt(col++, contact.getSortOrder());
      stmt.setString(col++, contact.getAlias());
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * A sortOrder of 0 marks a new contact, which goes to insertContact. Any other value is taken as
   * an existing contact id.
   */
  public void saveContact(ProfileRecord contact) throws Exception {
    if (null == contact) {
      return;
    }else if (contact.getSortOrder() == 0) {
      insertContact(contact);
    }else {   
      updateContact(contact);    
    }
  }
  
  /**
   * Loads one contact by id into a ProfileRecord with the insertContact pairing and puts the
   * requested id into sortOrder. Returns null when no row has that id. The owner is read back into
   * alias but is not part of the match.
   */
  public ProfileRecord getContact(int contactId) throws Exception {
    ProfileRecord result = null;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    int columnIndex = 1;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT User_ID, Full_Name, First_Name, Last_Name, Email, Company, Position, Address, " 
        + "Postcode, City, State, Country, Telephone, Fax, Group_ID "
        + "FROM User_Address_Books WHERE User_Address_Book_ID=?";
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setInt(1, contactId);
      rs = stmt.executeQuery();
      if (rs.next()) {
          columnIndex = 1;
          result = new ProfileRecord();
          result.setSortOrder(contactId);
          result.setAlias(rs.getString(columnIndex++));
          result.setDescription(rs.getString(columnIndex++));
          result.setSubtitle(rs.getString(columnIndex++));
          result.setNote(rs.getString(columnIndex++));
          result.setFallback(rs.getString(columnIndex++));
          result.setLabel(rs.getString(columnIndex++));
          result.setCode(rs.getString(columnIndex++));
          result.setCaption(rs.getString(columnIndex++));
          result.setHeading(rs.getString(columnIndex++));
          result.setTooltip(rs.getString(columnIndex++));
          result.setHint(rs.getString(columnIndex++));
          result.setFooter(rs.getString(columnIndex++));
          result.setIcon(rs.getString(columnIndex++));
          result.setImage(rs.getString(columnIndex++));
          result.setCount(rs.getInt(columnIndex++));
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }
    return result;
  }
  
  /**
   * True when the user taken from alias already has a contact whose Email equals the fallback
   * value, compared by the database as given.
   */
  public boolean contactExists(ProfileRecord contact) throws Exception {
    boolean result = false;
    Connection dbCon = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStr = null;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
        
      sqlStr = "SELECT User_Address_Book_ID FROM User_Address_Books WHERE User_ID=? AND Email=?";
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setString(1, contact.getAlias());
      stmt.setString(2, contact.getFallback());
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = true;
      }
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      rs = null;
      throw e;
    }
    finally{
      try {
        rs = null;
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
      finally {
    	  stmt = null;
      }
    }    
    return result;
  }
  
  /**
   * Deletes the listed contacts of one user. contactIds is a comma-separated list normalized by
   * toIdList, and only rows whose User_ID is userId are removed. Null or empty input does nothing.
   */
  public void deleteContacts(String userId, String contactIds) throws Exception {
    if ((null == contactIds) || contactIds.equals("")) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      // The normalized ids are spliced into the IN list, while the user id stays a bound
      // parameter.
      sqlStr = new StringBuffer().append("DELETE User_Address_Books WHERE User_Address_Book_ID IN (").append(toIdList(contactIds)).append(") AND User_ID = ?").toString();
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setString(1, userId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Deletes only the group row. Contacts that still point at it are cleared by ungroupContacts,
   * which this method does not call.
   */
  public void deleteContactGroup(int contactGroupId) throws Exception {
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int columnIndex = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();        
      sqlStr = "DELETE User_Contact_Groups WHERE User_Contact_Group_ID = ?";
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setInt(columnIndex++, contactGroupId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Creates a contact group from a ResourceRef, where getName supplies User_ID and getType the
   * group name. Returns the generated id, or 0 when the non-Oracle batch yields no row. The id is
   * only returned; it is not set on the ResourceRef.
   */
  public int insertContactGroup(ResourceRef contactGroup) throws Exception {
    int result = 0;
    Connection dbCon = null;
    CallableStatement stmt = null;
    String sqlStr = null;
    int columnIndex = 1;
    ResultSet rs = null;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
      String dbType = AppConfig.getInstance().getProperty("DATABASE");
      if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
          // Oracle runs the USP_I_USER_CONTACT_CROUPS procedure, which returns the id in output
          // parameter 3. The other dialect inserts inline and selects @@IDENTITY back as id, the
          // same way insertEmailAccount does.
          sqlStr = "{call USP_I_USER_CONTACT_CROUPS(?,?,?)}";
  	  }else{
          sqlStr = "declare @iv_id as bigint SET @iv_id = 0"
  			+ " INSERT INTO User_Contact_Groups"
          + " (User_ID,Group_Name)"
          + " VALUES(?,?)"
          + " SET @iv_id = @@IDENTITY"
          + " select @iv_id as id";
  	  }    	  
      stmt = dbCon.prepareCall(sqlStr);
      stmt.setString(columnIndex++, contactGroup.getName());
      stmt.setString(columnIndex++, contactGroup.getType());
      
      if (dbType!=null && dbType.equalsIgnoreCase("ORACLE")){
          stmt.registerOutParameter(columnIndex, Types.INTEGER);
          stmt.execute();
	      result = stmt.getInt(columnIndex);
	  }else{
	      rs = stmt.executeQuery();
	      if (rs.next()) {
	        result = rs.getInt("id");
	      } 
	  }      
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
    return result;
  }
  
  /**
   * Renames a group, taking the new name from getType and the key from getId. A null group is
   * ignored.
   */
  public void updateContactGroup(ResourceRef contactGroup) throws Exception {
    if (null == contactGroup) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int columnIndex = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = "UPDATE User_Contact_Groups"
        + " SET Group_Name = ?"
        + " WHERE User_Contact_Group_ID = ?";

      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setString(columnIndex++, contactGroup.getType());
      stmt.setInt(columnIndex++, contactGroup.getId());
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * An id of 0 means a new group, and the id generated by the insert is returned. Otherwise the
   * group is updated and its existing id is returned unchanged.
   */
  public int saveContactGroup(ResourceRef contactGroup) throws Exception {
    if (null == contactGroup) {
      return 0;
    }
	int result = contactGroup.getId();
    if (result == 0) {
      result = insertContactGroup(contactGroup);
    }else {   
      updateContactGroup(contactGroup);    
    }
    return result;
  }
  
  /**
   * Sets Group_ID to NULL on every contact in the group, for all users.
   */
  public void ungroupContacts(int contactGroupId) throws Exception {
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int columnIndex = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();        
      sqlStr = "UPDATE User_Address_Books"
        + " SET Group_ID = NULL"
        + " WHERE Group_ID = ?";
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setInt(columnIndex++, contactGroupId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }
  
  /**
   * Moves the listed contacts of one user into a group. The ids go through toIdList, and the group
   * id and user id are bound. Null or empty input does nothing. A group id of 0 is stored as 0,
   * which listUngroupedContacts also treats as ungrouped.
   */
  public void moveContactsToGroup(int contactGroupId, String userId, String contactIds) throws Exception {
    if ((null == contactIds) || contactIds.equals("")) {
      return;
    }
    Connection dbCon = null;
    PreparedStatement stmt = null;
    String sqlStr = null;
    int columnIndex = 1;
    try {
      connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();
        
      sqlStr = new StringBuffer().append("UPDATE User_Address_Books")
        .append(" SET Group_ID = ?")
	    .append(" WHERE User_Address_Book_ID IN (").append(toIdList(contactIds)).append(") AND User_ID = ?").toString();
      stmt = dbCon.prepareStatement(sqlStr);
      stmt.setInt(columnIndex++, contactGroupId);
      stmt.setString(columnIndex++, userId);
      stmt.executeUpdate();        
    }
    catch(Exception e) {
      if (stmt != null)
        stmt.close();
      if (dbCon != null)
        connectionManager.releaseConnection(dbCon);
      throw e;
    }
    finally{
      try {
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);      
      }
      catch (Exception e) {
        throw e;
      }
    }
  }

  /**
   * Registers an attachment file through usp_i_email_attachment, writes the generated resource id
   * into fD.fileResourceId, and returns the same object.
   */
  public FileData insertEmailAttachment(FileData fD) throws Exception{

	Connection dbCon = null;
	CallableStatement stmt = null;
	int i_col = 1;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
      stmt = dbCon.prepareCall("{call usp_i_email_attachment(?,?,?,?,?, ?,?,?,?,?)}");
      // Set in parameter

      stmt.setString(i_col++, fD.fileName);
      stmt.setString(i_col++, fD.accessType); 
      stmt.setInt(i_col++, fD.revision);
      
      if (fD.sequence == 0)
      {
        // a zero sequence is passed as NULL
        stmt.setNull(i_col++, Types.INTEGER);
      }
      else
        stmt.setInt(i_col++, fD.sequence);      

      stmt.setInt(i_col++, fD.getRetentionDays());
      stmt.setString(i_col++, fD.getSubject());
      stmt.setString(i_col++, fD.getLanguage());
      stmt.setString(i_col++, fD.getDescription());
      // The note is cut to its first 100 characters, so a 150-character note is stored as
      // characters 0 to 99. A null note is passed as NULL.
      String note = fD.getNote();
      if (note != null) {
          note = note.length() > 100 ? note.substring(0, 100) : note;
      }
      stmt.setString(i_col++, note);

      // Register out parameter
      stmt.registerOutParameter(i_col, Types.INTEGER);
      // The nine inputs leave i_col at 10, the registered output slot from which the new resource
      // id is read.
      stmt.execute();
      fD.fileResourceId = stmt.getInt(i_col);
    }
    catch (Exception e) {
        if (stmt != null)
            stmt.close();
        if (dbCon != null)
            connectionManager.releaseConnection(dbCon);

        e.printStackTrace();
        throw e;
    }
    finally {
        try {
            if (stmt != null)
                stmt.close();
            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);
        }
        catch (Exception e) {
          throw e;
        }
    }

	return fD;

  }
  
  /**
   * Asks usp_s_doc_messages_neighbors for the messages before and after messageId in the list set
   * by folder, keywords, count and sort settings, and returns them in a MessageNeighbors. Only the
   * first row is read: column 1 is the previous id and column 2 the next. JDBC getInt gives 0 for
   * SQL NULL, and with no row the object keeps its initial values.
   */
  public MessageNeighbors getMessageNeighbors(String userId, int messageId, 
      String folderId, String keywords, int messageCount, int sortOption, 
      int sortDirection) throws Exception {
    MessageNeighbors result = new MessageNeighbors();
    Connection dbCon = null;
    ResultSet rst = null;
    CallableStatement stmt = null;
    try {
      if (null == connectionManager) {
        connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      dbCon = connectionManager.getConnection();
      stmt = dbCon.prepareCall("{call usp_s_doc_messages_neighbors(?,?,?,?,?,?,?)} ");
      int i_col = 1;
      // The seven inputs are bound in the procedure's order: message id, user, folder, keywords,
      // count, sort option, sort direction.
      stmt.setInt(i_col++, messageId); 
      stmt.setString(i_col++, userId);
      stmt.setString(i_col++, folderId);
      stmt.setString(i_col++, keywords);
      stmt.setInt(i_col++, messageCount);
      stmt.setInt(i_col++, sortOption);
      stmt.setInt(i_col++, sortDirection);      
      rst = stmt.executeQuery();
      if (rst.next()) {
        i_col = 1;
        result.setPreviousId(rst.getInt(i_col++));
        result.setNextId(rst.getInt(i_col++));
      }
    }
    catch(Exception e){
      throw e;
    }
    finally{
      try {	
        if (rst != null)
          rst.close();
        if (stmt != null)
          stmt.close();
        if (dbCon != null)
          connectionManager.releaseConnection(dbCon);
        rst = null;
        stmt = null;
        dbCon = null;
      }
      catch(Exception e) {
        throw e;
      }
    }    
    return result;
  }

  
  /**
   * Static insert that does not go through the singleton. It fetches its own DbConnectionManager
   * into a local variable and leaves the shared field untouched. It fills the same nineteen-slot
   * usp_i_doc_messages_ext call as insertMessageExt: sender, receiver, subject, body, the initial
   * send and receive status constants, the sender twice more, EN, five NULL strings, the body
   * length, 0, and two NULL timestamps.
   */
  public static void insertDocMessage(String senderId, String receiverId,
                                      String subject, String body)
				throws Exception {

	Connection dbCon = null;
	DbConnectionManager connectionManager = null;
	CallableStatement stmt = null;

    try {
      connectionManager = 
          DbConnectionManager.getInstance(AppConfig.getInstance());
      dbCon = connectionManager.getConnection();

      stmt = dbCon.prepareCall("{call usp_i_doc_messages_ext"
          + "(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)}");
      

      // Set in parameter
      int i_col = 1;
      stmt.setString(i_col++, senderId);
      stmt.setString(i_col++, receiverId);
      stmt.setString(i_col++, subject);
      stmt.setString(i_col++, body);
      stmt.setString(i_col++, CommonConstants.INITIAL_SEND_STATUS);

      stmt.setString(i_col++, CommonConstants.INITIAL_RECEIVE_STATUS);

      stmt.setString(i_col++, senderId);
      stmt.setString(i_col++, senderId);

      stmt.setString(i_col++, "EN");        // Language

      stmt.setString(i_col++, null);
      stmt.setString(i_col++, null);
      stmt.setString(i_col++, null);
      stmt.setString(i_col++, null);
      stmt.setString(i_col++, null);

      // The body length is taken here, so a null body throws NullPointerException before the
      // procedure is called.
      stmt.setInt(i_col++, body.length());
      stmt.setInt(i_col++, 0);
      stmt.setTimestamp(i_col++, null);
      stmt.setTimestamp(i_col++, null);
      // Register out parameter
      stmt.registerOutParameter(i_col, Types.INTEGER);

      stmt.execute();
      stmt.getInt(i_col);
    }
    catch (Exception e) {
        if (stmt != null)
            stmt.close();

        if (dbCon != null)
            connectionManager.releaseConnection(dbCon);

        throw e;
    }
    finally {
        try {

            if (stmt != null)
                stmt.close();

            if (dbCon != null)
                connectionManager.releaseConnection(dbCon);
        }
        catch(Exception e) {
        	 throw e;
        }
    }

  }
}
