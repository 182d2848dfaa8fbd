/*
 * Stores document signatures and reads them back through JDBC, using only static methods. Each
 * public method borrows a connection from the DbConnectionManager singleton built from AppConfig,
 * runs its parameterized statements, and in its finally block closes the statement and then hands
 * the connection back through releaseConnection. saveSignature first resolves the user's valid
 * credential on that same connection, so each signature row is keyed by credential id rather than
 * by user id. Most reads map rows onto DocSignature objects, and several join User_Credentials and
 * User_Contacts to add the signer's name and signature image id. Exceptions are rethrown to the
 * caller unchanged.
 */
package asi.edms.data;

import asi.edms.common.AccessManager;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every public method is static and gets and releases its own connection, so separate calls share
 * no connection or transaction.
 */
public class SignatureDao
{
  @SuppressWarnings("unused")
  private AccessManager accessManager = null;
  /**
   * Works on the caller's connection and never releases it, because the caller still owns it. Only
   * credentials flagged Valid=1 count, and the result is null when the user has none.
   */
  private static String findCredentialId(String user_id, Connection con)throws Exception
  { 
    PreparedStatement ps = null;
    ResultSet rs=null;
    String sql=null;
    String credential_id=null;
    int idx=0;

    try
    {
      sql=" SELECT Credential_ID FROM" + "  User_Credentials" + " WHERE User_ID=? AND Valid=1 ";
      ps = con.prepareStatement(sql);
      idx=1;
      ps.setString(idx++,user_id);
      rs=ps.executeQuery();
      // Only the first row is read, so if a user has several valid credentials, the one the
      // database returns first is used.
      if(rs.next())
      {
        idx=1;
        credential_id=rs.getString(idx++);
      }
    }
    catch(Exception e)
    {
      throw e;
    }
    finally
    {
      try
      {
        if (ps != null) ps.close();
      }
      catch(Exception e)
      {
        throw e;
      }
      ps=null;
      sql=null;

    }
    return credential_id;
  }

  /**
   * Saves the signature bytes m for a document under the user's current valid credential.
   * sign_date is stored as a raw long, which is the same form that the read methods bind and
   * compare against.
   */
  public static void saveSignature(int doc_resource_id, String user_id, byte[] m, long sign_date, String reason)throws Exception
  { 
	  Connection con=null;
	  PreparedStatement ps = null;
	  String sql=null;
	  int idx=0;

	  DbConnectionManager conMgr=null;

    try
    {
      if(conMgr==null)
      {
        conMgr= DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      con=conMgr.getConnection();
      // The lookup reuses this connection, so the credential is resolved before the insert and no
      // second connection is borrowed.
      String credential_id=SignatureDao.findCredentialId(user_id, con);
      // When the user has no valid credential, nothing is inserted and the method still returns
      // normally, so the caller gets no signal that the save was skipped.
      if(credential_id!=null)
      {
        // The INSERT lists no columns, so the five bindings below must follow Doc_Signature's
        // column order: resource id, credential id, sign date, signature bytes, reason.
        sql="INSERT INTO Doc_Signature VALUES(?,?,?,?,?)";
        ps=con.prepareStatement(sql);
        idx=1;
        ps.setInt(idx++,doc_resource_id);
        ps.setString(idx++,credential_id);
        ps.setLong(idx++,sign_date);
        ps.setBytes(idx++,m);
        ps.setString(idx++,reason);
        ps.execute();
      }
    }
    catch(Exception e)
    {
      throw e;
    }
    finally
    {
      try
      {
        if (ps != null) ps.close();
        if (con != null) conMgr.releaseConnection(con);
      }
      catch(Exception e)
      {
        throw e;
      }

      conMgr=null;
      ps=null;
      sql=null;

    }
  }

  /**
   * Returns null rather than an empty list when the document has no signatures, because the list
   * is created only when the first row arrives.
   */
  public static ArrayList  listSignatures(int doc_resource_id)throws Exception
{
	Connection con=null;
	PreparedStatement ps = null;
	ResultSet rs=null;
	String sql=null;
	int idx=0;

	DbConnectionManager conMgr=null;
	DocSignature ds=null;
	byte[] sig=null;
	int signature_image_id=0;
	ArrayList list=null;

	try
	{
		if(conMgr==null)
		{
			conMgr= DbConnectionManager.getInstance(AppConfig.getInstance());
		}
		con=conMgr.getConnection();
		// The IN subquery keeps only users who have a signature on this same document, so both
		// placeholders take the same id. For document 42, both are bound to 42.
		sql=" SELECT ds.Credential_ID, ds.Sign_Date, ds.Signature"+
				" , u.Signature_Image, u.First_Name, u.Last_Name "+
				" FROM  Doc_Signature ds, User_Credentials uc, User_Contacts u "+
				"  WHERE   ds.Doc_Resource_ID=? AND uc.Credential_ID=ds.Credential_ID AND uc.User_ID = u.User_ID "+
				" AND u.User_ID IN ( SELECT User_ID FROM  Doc_Signature ds, User_Credentials uc "+
				" WHERE  ds.Credential_ID=uc.Credential_ID AND ds.Doc_Resource_ID=? ) ";


		ps=con.prepareStatement(sql);
		idx=1;
		ps.setInt(idx++,doc_resource_id);
		ps.setInt(idx++,doc_resource_id);
		rs=ps.executeQuery();
		idx=1;
		while(rs.next())
		{
			if (list==null)
			{
				list=new ArrayList();
			}
			// Each row becomes its own DocSignature tagged with the requested document id, and the
			// name columns come from the User_Contacts join.
			ds=new DocSignature(doc_resource_id);
			ds.setCredentialId(rs.getString("Credential_ID"));
			ds.setSignDate(rs.getLong("Sign_Date"));
			sig=rs.getBytes("Signature");
			ds.setContent(sig);
			signature_image_id=rs.getInt("Signature_Image");
			ds.setSignatureImageId(signature_image_id);
			signature_image_id=0;

			ds.setFirstName(rs.getString("First_Name"));//set First_Name to internal field in DocSignature
			ds.setLastName(rs.getString("Last_Name"));//set Last_Name to internal field in DocSignature
			list.add(ds);
			ds=null;

		}
	}
	catch(Exception e)
	{
		throw e;
	}
	finally
	{
		try
		{
			if (ps != null) ps.close();
			if (con != null) conMgr.releaseConnection(con);
		}
		catch(Exception e)
		{
			throw e;
		}
		conMgr=null;
		con=null;
		ps=null;
		sql=null;
		sig=null;
		ds=null;

	}
    return list;
  }

/**
 * Finds one signature by the triple of document, credential and sign date. It returns null when
 * nothing matches. Credential and date are copied from the arguments, not read back from the row.
 */
public static DocSignature  findSignature(int doc_resource_id, String credential_id, long sign_date)throws Exception
{
	Connection con=null;
	PreparedStatement ps = null;
	ResultSet rs=null;
	String sql=null;
	int idx=0;

	DbConnectionManager conMgr=null;
	DocSignature ds=null;
	byte[] sig=null;

	int signature_image_id=0;

	try
	{
		if(conMgr==null)
		{
			conMgr= DbConnectionManager.getInstance(AppConfig.getInstance());
		}
		con=conMgr.getConnection();
		sql=" SELECT  ds.Signature" + " , u.Signature_Image, u.First_Name, u.Last_Name "+
				" FROM  Doc_Signature ds, User_Credentials uc, User_Contacts u "+
				"  WHERE   ds.Doc_Resource_ID=? AND ds.Credential_ID=? AND ds.Sign_Date=? AND uc.Credential_ID=ds.Credential_ID AND uc.User_ID = u.User_ID "+
				" AND u.User_ID IN ( SELECT User_ID FROM  Doc_Signature ds, User_Credentials uc "+
				" WHERE  ds.Credential_ID=uc.Credential_ID AND ds.Doc_Resource_ID=? ) ";

		// The four placeholders are bound in order: document, credential, sign date, then the
		// document again for the subquery.
		ps=con.prepareStatement(sql);
		idx=1;
		ps.setInt(idx++,doc_resource_id);
		ps.setString(idx++,credential_id);
		ps.setLong(idx++,sign_date);
		ps.setInt(idx++,doc_resource_id);

		rs=ps.executeQuery();
		if(rs.next())
		{
			ds=new DocSignature(doc_resource_id);
			ds.setCredentialId(credential_id);
			ds.setSignDate(sign_date);
			sig=rs.getBytes("Signature");
			ds.setContent(sig);
			signature_image_id=rs.getInt("Signature_Image");
			ds.setSignatureImageId(signature_image_id);
			ds.setFirstName(rs.getString("First_Name"));//set First_Name to internal field in DocSignature
			ds.setLastName(rs.getString("Last_Name"));//set Last_Name to internal field in DocSignature
		}
	}
	catch(Exception e)
	{
		throw e;
	}
	finally
	{
		try
		{
			if (ps != null) ps.close();
			if (con != null) conMgr.releaseConnection(con);
		}
		catch(Exception e)
		{
			throw e;
		}
		conMgr=null;
		con=null;
		ps=null;
		sql=null;
		sig=null;

	}
    return ds;
  }



  /**
   * A lighter lookup that reads only the Signature column from Doc_Signature with no joins. The
   * returned object therefore carries no name or signature image id, and it is null when no row
   * matches.
   */
  public static DocSignature findSignatureBytes(int doc_resource_id, String credential_id, long sign_date)throws Exception
  { 
    Connection con=null;
    PreparedStatement ps = null;
    ResultSet rs=null;
    String sql=null;
    int idx=0;

    DbConnectionManager conMgr=null;
    DocSignature ds=null;
    byte[] sig = null;

    try
    {
      if(conMgr==null)
      {
        conMgr= DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      con=conMgr.getConnection();


      sql=" SELECT Signature"+
          " FROM   Doc_Signature "+
          "  WHERE Doc_Resource_ID=? AND Credential_ID=? AND Sign_Date=?  ";

      ps=con.prepareStatement(sql);
      idx=1;
      ps.setInt(idx++,doc_resource_id);
      ps.setString(idx++,credential_id);
      ps.setLong(idx++,sign_date);
      rs=ps.executeQuery();
      if(rs.next())
      {
        ds=new DocSignature(doc_resource_id);
        ds.setCredentialId(credential_id);
        ds.setSignDate(sign_date);
        sig=rs.getBytes("Signature");
        ds.setContent(sig);


      }
    }
    catch(Exception e)
    {
      throw e;
    }
    finally
    {
      try
      {
        if (ps != null) ps.close();
        if (con != null) conMgr.releaseConnection(con);
      }
      catch(Exception e)
      {
        throw e;
      }

      conMgr=null;
      con=null;
      ps=null;
      sql=null;
      sig=null;

    }
    return ds;
  }

  /**
   * Reports when a credential was deactivated. Only rows with Valid=0 match, so a credential that
   * is still valid, or one that is unknown, yields null.
   */
  public static String getInactiveDate( String credential_id)throws Exception
  { 
    Connection con=null;
    PreparedStatement ps = null;
    ResultSet rs=null;
    String sql=null;
    int idx=0;

    DbConnectionManager conMgr=null;
    String inDate=null;
    // The pattern produces a two-digit month, a two-digit day and a four-digit year separated by
    // slashes, followed by a trailing space, which ends up in the returned string.
    java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat ("MM/dd/yyyy ");

    try
    {
      if(conMgr==null)
      {
        conMgr= DbConnectionManager.getInstance(AppConfig.getInstance());
      }
      con=conMgr.getConnection();

      sql=" SELECT Inactive_Date FROM User_Credentials "+
          " WHERE  Credential_ID=? AND Valid=0 ";
      ps=con.prepareStatement(sql);
      idx=1;
      ps.setString(idx++,credential_id);
      rs=ps.executeQuery();
      idx=1;
      if(rs.next())
      {
        inDate=formatter.format(rs.getDate("Inactive_Date"));
      }
    }
    catch(Exception e)
    {
      throw e;
    }
    finally
    {
      try
      {
        if (ps != null) ps.close();
        if (con != null) conMgr.releaseConnection(con);
      }
      catch(Exception e)
      {
        throw e;
      }
      conMgr=null;
      con=null;
      ps=null;
      sql=null;
    }
    return inDate;
  }

  /**
   * Returns the most recent signature on the document made with any of the user's valid
   * credentials, or null if there is none. First and last name are not filled in here.
   */
  public static DocSignature getLatestSignature(int doc_id, String user_id)throws Exception
  {
      Connection con = null;
      PreparedStatement ps = null;
      ResultSet rs = null;
      String sql = null;
      int idx = 0;
      DbConnectionManager conMgr = null;
      DocSignature ds= null;

      byte[] sig = null;
      int signature_image_id = 0;
      try {
          if (conMgr == null) {
              conMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
          }
          con = conMgr.getConnection();
        // Any DATABASE value other than ORACLE (matched case-insensitively), including a missing
        // property, selects the TOP 1 form.
        String dbType = AppConfig.getInstance().getProperty("DATABASE");
        // Oracle has no TOP, so the newest row is picked with ROWNUM
        if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
          // The ORDER BY sits inside the subquery because Oracle assigns ROWNUM before sorting at
          // the same query level. Filtering outside the subquery keeps the newest row.
          sql= "SELECT * FROM ("
              +"  SELECT ds.Credential_ID, ds.Sign_Date, ds.Signature, u.Signature_Image "
              +"FROM   Doc_Signature ds, User_Credentials uc, User_Contacts u "
              +"WHERE  ds.Doc_Resource_ID = ? AND uc.User_ID=? AND uc.Valid=1 " + " AND   ds.Credential_ID = uc.Credential_ID AND uc.User_ID = u.User_ID "
              +"ORDER BY ds.Sign_Date DESC)WHERE ROWNUM <= 1";

        }
        else {
          sql=  " SELECT TOP 1 ds.Credential_ID, ds.Sign_Date, ds.Signature, u.Signature_Image "
              +"FROM   Doc_Signature ds, User_Credentials uc, User_Contacts u "
              +"WHERE  ds.Doc_Resource_ID = ? AND uc.User_ID=? AND uc.Valid=1 " + " AND   ds.Credential_ID = uc.Credential_ID AND uc.User_ID = u.User_ID "
              +"ORDER BY ds.Sign_Date DESC";
        }




          ps = con.prepareStatement(sql);
          idx = 1;
          // Both dialects use the same two placeholders in the same order, so one binding sequence
          // serves either query.
          ps.setInt(idx++, doc_id);
          ps.setString(idx++, user_id);
          rs = ps.executeQuery();
          idx = 1;

          if (rs.next()) {
              ds = new DocSignature(doc_id);
              ds.setCredentialId(rs.getString("Credential_ID"));
              ds.setSignDate(rs.getLong("Sign_Date"));
              sig = rs.getBytes("Signature");
              ds.setContent(sig);
              signature_image_id = rs.getInt("Signature_Image");
              ds.setSignatureImageId(signature_image_id);
          }
      } catch (Exception e) {
          throw e;
      } finally {
          try {
              if (ps != null) {
                  ps.close();
              }
              if (con != null) {
                  conMgr.releaseConnection(con);
              }
          } catch (Exception e) {
              throw e;
          }
          conMgr = null;
          con = null;
          ps = null;
          sql = null;
          sig = null;
            }
          return ds;
        }

  /**
   * Lists a user's signatures on documents in one domain whose sign date falls between start and
   * end. Both bounds are inclusive.
   */
  public static List listUserSignatures(String userId, String domainId, java.sql.Date start, java.sql.Date end)throws Exception
{
	Connection con=null;
	PreparedStatement ps = null;
	ResultSet rs=null;
	String sql=null;
	int idx=0;

	DbConnectionManager conMgr=null;
	DocSignature ds=null;
	long sign_date=0;
	List list=null;

	try
	{
		if(conMgr==null)
		{
			conMgr= DbConnectionManager.getInstance(AppConfig.getInstance());
		}
		con=conMgr.getConnection();

		sql=" SELECT ds.Doc_Resource_ID, ds.Sign_Date, ds.Reason"+
				" FROM  User_Credentials uc, Doc_Signature ds, Doc_Resources d "+
				"  WHERE   uc.User_ID = ? AND uc.Credential_ID = ds.Credential_ID"+
				" AND ds.Doc_Resource_ID = d.Doc_Resource_ID AND d.Domain_ID = ?"+
				" AND (Sign_Date >= ? AND Sign_Date <= ?) ";

		ps=con.prepareStatement(sql);
		idx=1;
		ps.setString(idx++,userId);
		ps.setString(idx++,domainId);
		// Sign_Date holds millisecond longs, so the dates are turned into getTime() values. A
		// signature stored with exactly end.getTime() is included.
		ps.setLong(idx++,start.getTime());
		ps.setLong(idx++,end.getTime());

		rs=ps.executeQuery();
		idx=1;
		// As in listSignatures, the result stays null when no row matches. Otherwise it is a
		// LinkedList in the order the database returns rows.
		while(rs.next())
		{
			if (list==null)
			{
				list=new LinkedList();
			}
			// Built with the no-argument constructor. The document id comes from the row through
			// setId, and no credential or signature bytes are set.
			ds=new DocSignature();
			ds.setId(rs.getInt("Doc_Resource_ID"));
			sign_date=rs.getLong("Sign_Date");
			ds.setSignDate(sign_date);
			ds.setReason(rs.getString("Reason"));
			list.add(ds);
			ds=null;
		}
	}
	catch(Exception e)
	{
		throw e;
	}
	finally
	{
		try
		{
			if (ps != null) ps.close();
			if (con != null) conMgr.releaseConnection(con);
		}
		catch(Exception e)
		{
			throw e;
		}
		conMgr=null;
		con=null;
		ps=null;
		sql=null;
		ds=null;
	}
    return list;
  }
}
