/*
 * Stores and removes certificate authority records in the Certificate_Authoritie_Info table so
 * that the newest record is the one with Status 1. Inserting first marks every active row
 * inactive, then adds the new row as active and returns its generated CA_ID. Deleting first
 * reactivates the newest other row by Date_Created, then removes the given row. Insert goes
 * through a shared instance that keeps its connection manager after first use, while delete is
 * static and looks one up on each call. The DATABASE setting picks between an Oracle stored
 * procedure and an inline SQL Server batch.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Date;

public class CertificateAuthorityStore {
    
	/**
	 * Fetched on the first insert and reused by later inserts on this instance.
	 */
	private DbConnectionManager connectionManager = null;
	private static CertificateAuthorityStore instance = null;
    private static String lock = "block";
    
	/**
	 * Creates the instance on the first call and hands back the stored one after that; only the
	 * construction runs inside the lock.
	 */
	public static CertificateAuthorityStore getInstance() {
        
        if (instance == null)
            synchronized (lock) {
                instance = new CertificateAuthorityStore();
            }
        return instance;
    }
    
   
	public String insertCertificateInfo(final UserCredentials credentials) throws Exception {
        
        Connection conn = null;
        CallableStatement cs = null;
        ResultSet rs = null;
        String sprocName = null;
        String id = null;
        
        try {
            
            if (connectionManager == null)
                connectionManager = DbConnectionManager.getInstance((AppConfig.getInstance()));
            
            conn = connectionManager.getConnection();
            
            
            // Deactivates every currently active row before the new one is added as active. This
            // runs as its own statement ahead of the insert, with no explicit transaction around
            // the two.
            sprocName = "UPDATE Certificate_Authoritie_Info Set Status=0 WHERE Status=1";
            
            cs = conn.prepareCall(sprocName);
            cs.execute();
            
            
            //alias,store password,key password , dateCreated, status(1), domainID
            
            
            String databaseType = (AppConfig.getInstance()).getProperty("DATABASE");
            
            // Oracle is chosen only when DATABASE matches ORACLE ignoring case; a missing setting
            // falls through to the SQL Server batch.
            if ((null != databaseType) && (databaseType.equalsIgnoreCase("ORACLE"))) {
                sprocName = "{call USP_I_CERT_INFO(?,?,?,?,?,?,?)}";
            }else{
                
             // The batch makes a new identifier with newid(), inserts it as CA_ID and selects it
             // back, so here the id arrives as a result set rather than an out parameter.
             sprocName = " declare @iv_uid as varchar (255) " +
                         " SET @iv_uid = newid() " +
                         " INSERT INTO Certificate_Authoritie_Info (CA_ID, Alias, "+
                         "Keystore_Password, Key_Password, Date_Created,  " +
                         " Status, Domain_ID) " +
                         " VALUES(@iv_uid,?,?, ?,?,?, ?) " +
                         " SELECT @iv_uid as CA_ID ";                                        
                
            }
            
            cs = conn.prepareCall(sprocName);
            
            // Both statements take the same six values in the order of the column list: alias from
            // the credentials id, keystore password from the login, key password from the
            // password, creation time in epoch milliseconds, status 1 and domain from the email.
            int parmNum = 1;
            long dateCreated =  (new Date()).getTime() ;
            cs.setString(parmNum++, credentials.getId());
            cs.setString(parmNum++, credentials.getLogin());
            cs.setString(parmNum++, credentials.getPassword());
            cs.setLong(parmNum++, dateCreated);
            //status(1) for enable , 0 for disable 
            cs.setByte(parmNum++,(byte) 1);            
            cs.setString(parmNum++, credentials.getEmail());
            
            // Oracle returns the id through a seventh, out parameter; the other path reads CA_ID
            // from the first row, and id stays null if no row comes back.
            if((null != databaseType) && (databaseType.equalsIgnoreCase("ORACLE"))){
                cs.registerOutParameter(parmNum,Types.VARCHAR);
                cs.execute();
                id = cs.getString(parmNum);
        	}else{
                
        	    rs = cs.executeQuery();
        	    if (rs.next()) {                                
                    id = rs.getString("CA_ID");
                } 
        	}   
            
        } catch (Exception e) {
            // The error is printed and then passed on to the caller, unlike delete, which only
            // prints it.
            e.printStackTrace();
            throw e;
        } finally {
            
            if (null != cs)
                cs.close();

            if (null != conn)
                connectionManager.releaseConnection(conn);
            
            conn = null;
        }
        
        return id;
    }
	
	
	/**
	 * Hands the active flag back before removing a row. The row with the latest Date_Created among
	 * those whose Date_Created differs from the given row's gets Status 1, then the given row is
	 * deleted. For rows dated 100, 200 and 300 with the id pointing at 300, the row dated 200
	 * becomes active and 300 is removed. Both statements go in one SQL text with the id bound
	 * twice, and errors are printed, not thrown.
	 */
	public static void deleteCertificateInfo(final String id) {
        
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = null;
        DbConnectionManager connectionManager = null;
        
        try {
            
            // The local manager always starts null here, so each call fetches one from the
            // application config.
            if (connectionManager == null)
                connectionManager = DbConnectionManager.getInstance((AppConfig.getInstance()));
            
            conn = connectionManager.getConnection();
        
        sql = " UPDATE Certificate_Authoritie_Info Set Status=1 where Date_Created=( " +
             " SELECT     MAX(Date_Created) \t" +   
             "FROM       Certificate_Authoritie_Info  " +
             "Where Date_Created!=( SELECT Date_Created FROM  Certificate_Authoritie_Info "+
             "Where CA_ID=?))" +
             "DELETE FROM Certificate_Authoritie_Info WHERE CA_ID=?";
         
            
            ps = conn.prepareStatement(sql);
            
            int parmNum = 1;
            
            ps.setString(parmNum++, id);
            ps.setString(parmNum++, id);
            
            ps.execute();
            
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close failures are printed and kept inside the method.
            try {

                if (null != ps)
                    ps.close();
                        
                if (null != conn)
                    connectionManager.releaseConnection(conn);

                ps = null;
                conn = null;
                rs = null;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
