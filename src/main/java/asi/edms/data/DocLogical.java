/*
 * Holds the logical settings of one document resource (encryption flag, size limit and bar code)
 * and moves them to and from the doc_logicals table. load calls the private constructor, which
 * reads the settings at once. Setters change them in memory, and save writes them back as a single
 * update-or-insert statement. Both database paths pick the Oracle or the other SQL dialect from
 * the DATABASE property, and both hand their pooled connection back in finally.
 */
package asi.edms.data;

import asi.utility.DbConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DocLogical {

    /**
     * Set by the constructor, so every instance that load returns has a logger before save needs
     * it.
     */
    asi.utility.Logger logger = null;
	private int docResourceId;
	/**
	 * These defaults remain when the lookup finds no row or fails: not encrypted, size 0 and no
	 * bar code.
	 */
	private boolean encrypted = false;
	private int limitedSize = 0;
	private String barCode = null;

	public static DocLogical load(int p_docId) throws Exception {
		return new DocLogical(p_docId);
	}
	

	public void save() throws SQLException {
		DbConnectionManager database = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String dbType=asi.utility.AppConfig.getInstance().getProperty("DATABASE");		
			database = DbConnectionManager.getDefaultInstance();
			connection = database.getConnection();
			String sql="";
			if(dbType!=null && dbType.equalsIgnoreCase("ORACLE"))
			{
				// The block checks for an existing row, then updates or inserts. Its nine
				// placeholders run id, then flag, size, code and id for the update, then id, flag,
				// size and code for the insert, the same order as the other dialect, so one
				// binding sequence serves both.
				sql= "DECLARE temp NUMBER := 0; " +
				"BEGIN " +
				" SELECT count(*) INTO temp FROM dual WHERE EXISTS (" +
				" SELECT * FROM doc_logicals WHERE Doc_Resource_ID = ?);" +
				"  IF temp != 0 THEN "+
				"  update doc_logicals SET is_Encrypt=?, Limited_Size=?,Bar_Code=? WHERE Doc_Resource_ID=? ; " +
				"    ELSE " +
				"   INSERT INTO doc_logicals(Doc_Resource_ID,is_Encrypt,Limited_Size,Bar_Code ) VALUES(?,?,?,?);"+
				" END IF;"+
				" END;  ";
			}
			else
			{
				sql= " IF exists(SELECT * FROM doc_logicals WHERE Doc_Resource_ID = ?) " +
				" \t update doc_logicals SET is_Encrypt=?, Limited_Size=?,Bar_Code = ? " +
				" WHERE Doc_Resource_ID=? "+	
				"     ELSE " +
				" INSERT INTO doc_logicals(Doc_Resource_ID,is_Encrypt,Limited_Size,Bar_Code) VALUES(?,?,?,?) ";
			}
			ps = connection.prepareStatement(sql);

			// The bindings must follow that placeholder order exactly, or values land in the wrong
			// columns.
			int cnt = 1;
			ps.setInt(cnt++, docResourceId);
			ps.setBoolean(cnt++, isEncrypted());
			ps.setInt(cnt++, limitedSize);
			ps.setString(cnt++, barCode);
			ps.setInt(cnt++, docResourceId);
			ps.setInt(cnt++, docResourceId);
			ps.setBoolean(cnt++, isEncrypted());
			ps.setInt(cnt++, limitedSize);
			ps.setString(cnt++, barCode);

			ps.executeUpdate();
		} catch (Exception e) {
			             // Errors are logged and rethrown, so the caller learns that the save failed.
			             logger.logError("UserAttr:put:insert",e);
			             // SQLExceptions keep their type, while any other failure is wrapped using
			             // only its text.
			             if (e instanceof SQLException) { throw (SQLException) e; }
			             throw new SQLException(e.toString());
		} finally {
			 if (ps != null){ps.close();}
			 if (connection != null) {database.releaseConnection(connection);}
			 rs = null;
			 ps = null;
			 connection = null;
		 }
	}

	
	/**
	 * constructor
	 * 
	 * @param docResourceId
	 */
	private DocLogical(int docResourceId) throws Exception{
		this.docResourceId = docResourceId;
		logger=asi.utility.Logger.getInstance();
	    DbConnectionManager database = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String dbType=asi.utility.AppConfig.getInstance().getProperty("DATABASE");
		try {
			database = DbConnectionManager.getDefaultInstance();
			connection = database.getConnection();
			String sql="";
			if(dbType!=null && dbType.equalsIgnoreCase("ORACLE"))
			{
				// Outer joins keep the resource row even without a storage location or a
				// doc_logicals row. is_encrypt adds 1 for a path ending in .enc and 1 for a stored
				// flag of 1, e.g. path x.enc with flag 0 gives 1, which is read as encrypted.
				sql ="select cast(CASE WHEN SUBSTR(s.physical_path,-4)='.enc' then 1 else 0 end as NUMBER(1,0)) + case when l.is_encrypt=1 then 1 else 0 end as is_encrypt, l.Limited_Size, l.Bar_Code from doc_resources r , doc_storage_locations s, doc_logicals l  where   (r.fsl_id = s.fsl_id (+)) and (r.doc_resource_id = l.doc_resource_id (+)) and r.doc_resource_id = ?";
			}
			else
			{
				// Same result in the other dialect: the two 0-or-1 values are combined with a
				// bitwise OR, so either source alone marks the document encrypted, and the *=
				// joins are outer joins on the same keys.
				sql = "select cast(CASE WHEN RIGHT(s.physical_path,4)='.enc' then 1 else 0 end as bit)|case when l.is_encrypt=1 then 1 else 0 end as is_encrypt, l.Limited_Size ,l.Bar_Code from doc_resources as r , doc_storage_locations as s, doc_logicals as l  where   (r.fsl_id *= s.fsl_id) and (r.doc_resource_id *= l.doc_resource_id) and r.doc_resource_id = ?" ;
			}
			ps = connection.prepareStatement(sql);
			int cnt = 1;
			ps.setInt(cnt++, docResourceId);

			rs = ps.executeQuery();
			// Only the first row is read, and when no resource matches the defaults stay.
			if(rs.next()) {
				this.setEncrypted(rs.getBoolean("is_Encrypt"));
				this.setLimitedSize(rs.getInt("Limited_Size"));
				this.setBarCode(rs.getString("Bar_Code"));
			}

		} catch (Exception e){
		 // Failures are logged and not rethrown, so load still returns an object holding the
		 // defaults.
		 logger.logError("DocLogical:DocLogical:select",e);
		}finally {
			 if (rs != null){rs.close();}
			 if (ps != null){ps.close();}
			 if (connection != null) {database.releaseConnection(connection);}
			 rs = null;
			 ps = null;
			 connection = null;
		 }
	}

	/**
	 * @return the isEncrypted
	 */
	public boolean isEncrypted() {
		return encrypted;
	}



	/**
	 * @param encrypt the isEncrypted to set
	 */
	public void setEncrypted(boolean encrypt) {
		this.encrypted = encrypt;
	}


	/**
	 * @return the barCode
	 */
	public String getBarCode() {
		return barCode;
	}


	/**
	 * @param barCode the barCode to set
	 */
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	/**
	 * 
	 * @param size
	 */
	public void setLimitedSize(int size) {
		this.limitedSize = size;
	}

}
