/*
 * Maintains Doc_Virtual_Resources rows, each copying the name and parent of a Doc_Resources entry
 * under its own id and domain, and resolves them back to real resources. createVirtualResource and
 * copyVirtualResource read a source row and then call insertVirtualResource on a separate
 * connection. The find methods join virtual rows to real ones by name and parent, where a virtual
 * parent of 0 stands for a real NULL parent. The copy and find methods print and swallow database
 * errors, returning 0, "" or doing nothing.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class VirtualResourceDao 
{
	/**
	 * Set on the first insertVirtualResource call and reused by later inserts on the same object;
	 * the other methods fetch their own manager.
	 */
	private DbConnectionManager connectionManager = null;

	/**
	 * Writes one row: id becomes Doc_Resource_ID, name FR_Name, rid Parent_FR_ID and d Domain_ID.
	 * Any failure reaches the caller.
	 */
	public void insertVirtualResource(int id, String name, int rid, String d) throws Exception
	{
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    String sql = null;
	    int index = 0;
	    try
	    {
	        if( connectionManager == null )
	            connectionManager = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
	        con = connectionManager.getConnection();
	        sql = "INSERT INTO Doc_Virtual_Resources (Doc_Resource_ID, FR_Name, Parent_FR_ID, Domain_ID) VALUES(?,?,?,?)";
	        pstmt = con.prepareStatement(sql);
	        index = 1;
            pstmt.setInt(index++, id);
            pstmt.setString(index++, name);
	        pstmt.setInt(index++, rid);
	        pstmt.setString(index++, d);
	        pstmt.executeUpdate();
	    }
	    catch(Exception e)
	    {
	        throw e;
	    }
	    finally
	    {
	        if( pstmt != null )
	            pstmt.close();
	        if( con != null )
                connectionManager.releaseConnection(con);
	    }
	}

	/**
	 * Reads the name and parent of real resource orid in domain d, then records virtual resource
	 * rid with them.
	 */
	public void createVirtualResource(int rid, int orid, String d) throws Exception
	{
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    String sql = null;
	    String n = "";
	    int p = 0;
	    int index = 0;
	    DbConnectionManager dcm = DbConnectionManager.getDefaultInstance();
	    try
	    {
	        if( dcm == null )
	            dcm = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
	        con = dcm.getConnection();
	        sql = "select FR_Name, Parent_FR_ID from Doc_Resources where Doc_Resource_ID = ? and Domain_ID= ? ";
	        pstmt = con.prepareStatement(sql);
	        index = 1;
            pstmt.setInt(index++, orid);
            pstmt.setString(index++, d);
	        ResultSet rs = pstmt.executeQuery();
	        // With no matching row, n stays "" and p stays 0, and the insert below still runs with
	        // those values.
	        if( rs.next())
	        {
	            n = rs.getString("FR_Name");
	            p = rs.getInt("Parent_FR_ID");
	        }
	    }
	    catch( Exception e )
	    {
	        // Lookup failures are passed to the caller, so the insert below does not run with the
	        // default name and parent.
	        throw e;
	    }
	    finally
	    {
	        if( pstmt != null )pstmt.close();
	        // The lookup connection is released before the insert, which takes its own connection,
	        // so the two steps do not share a connection.
	        if( con != null )dcm.releaseConnection(con);
	    }
	    insertVirtualResource(rid, n, p, d);
	}

	/**
	 * Duplicates the virtual row with id rid under id orid, keeping its name, parent and domain.
	 */
	public void copyVirtualResource(int rid, int orid) throws Exception
	{
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    String sql = null;
	    int index = 1;
	    String n = "";
	    int p = 0;
	    String d = "";
	    boolean update = false;
	    DbConnectionManager dcm = DbConnectionManager.getDefaultInstance();
	    try
	    {
	        if( dcm == null )
	            dcm = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
	        con = dcm.getConnection();
	        sql = "select FR_Name, Parent_FR_ID, Domain_ID from Doc_Virtual_Resources where Doc_Resource_ID = ?";
	        pstmt = con.prepareStatement(sql);
            pstmt.setInt(1, rid);
	        ResultSet rs = pstmt.executeQuery();
	        if( rs.next())
	        {
	            // Columns are read by position, in the select list's order: name, parent, domain.
	            n = rs.getString(index++);
	            p = rs.getInt(index++);
	            d = rs.getString(index++);
	            update = true;
	        }
	    }
	    catch( Exception e )
	    {
	        // A lookup error is only printed; update stays false, so no row is copied.
	        e.printStackTrace();
	    }
	    finally
	    {
	        if( pstmt != null )pstmt.close();
	        if( con != null )dcm.releaseConnection(con);
	    }
	    // Nothing is inserted when rid has no virtual row.
	    if( update )
	        insertVirtualResource(orid, n, p, d);
	}

	/**
	 * Maps virtual id rid in domain d to the real resource with the same name and parent; max
	 * picks the highest id when several real rows match.
	 */
	public int findResourceId(int rid, String d) throws Exception
	{
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    String sql = null;
	    ResultSet rs = null;
	    int id = 0;
	    int index = 1;
	    DbConnectionManager dcm = DbConnectionManager.getDefaultInstance();
	    try
	    {
	        if( dcm == null )
	            dcm = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
	        con = dcm.getConnection();
	        // The parent test treats a virtual parent of 0 as top level: a virtual row with
	        // Parent_FR_ID 0 matches a real row whose Parent_FR_ID is NULL.
	        sql = "select max(r.Doc_Resource_ID) from Doc_Resources r, Doc_Virtual_Resources v where v.Doc_Resource_ID = ? and v.Domain_ID= ? and r.FR_Name=v.FR_Name and ( r.Parent_FR_ID=v.Parent_FR_ID or (r.Parent_FR_ID is NULL and v.Parent_FR_ID=0) )";
	        pstmt = con.prepareStatement(sql);
            pstmt.setInt(index++, rid);
            pstmt.setString(index++, d);
	        rs = pstmt.executeQuery();
	        // The max aggregate returns one row even with no match, holding SQL NULL, which getInt
	        // reads as 0.
	        if( rs.next() )
            {
                id = rs.getInt(1);
            }
	    }
	    catch( Exception e )
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        if( pstmt != null )pstmt.close();
	        if( con != null )dcm.releaseConnection(con);
	    }
	    return id;
	}

	/**
	 * Same join as findResourceId but returns FR_Type without max, so when several real rows
	 * match, the type comes from the first row the database returns; "" when none match or on
	 * error.
	 */
	public String findResourceType(int rid, String d) throws Exception
	{
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    String sql = null;
	    ResultSet rs = null;
	    String type = "";
	    int index = 1;
	    DbConnectionManager dcm = DbConnectionManager.getDefaultInstance();
	    try
	    {
	        if( dcm == null )
	            dcm = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
	        con = dcm.getConnection();
	        sql = "select r.FR_Type from Doc_Resources r, Doc_Virtual_Resources v where v.Doc_Resource_ID = ? and v.Domain_ID= ? and r.FR_Name=v.FR_Name and ( r.Parent_FR_ID=v.Parent_FR_ID or (r.Parent_FR_ID is NULL and v.Parent_FR_ID=0) )";
	        pstmt = con.prepareStatement(sql);
            pstmt.setInt(index++, rid);
            pstmt.setString(index++, d);
	        rs = pstmt.executeQuery();
	        if( rs.next() )
	        {
	            type = rs.getString(1);
	        }
	    }
	    catch( Exception e )
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        if( pstmt != null )pstmt.close();
	        if( con != null )dcm.releaseConnection(con);
	    }
	    return type;
	}

	/**
	 * Like findResourceId but without the domain filter, so virtual rows with this id in any
	 * domain take part; 0 on no match or error.
	 */
	public int findResourceIdInAnyDomain(int rid) throws Exception
	{
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    String sql = null;
	    ResultSet rs = null;
	    int id = 0;
	    int index = 1;
	    DbConnectionManager dcm = DbConnectionManager.getDefaultInstance();
	    try
	    {
	        if( dcm == null )
	            dcm = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
	        con = dcm.getConnection();
	        sql = "select max(r.Doc_Resource_ID) from Doc_Resources r, Doc_Virtual_Resources v where v.Doc_Resource_ID = ? and r.FR_Name=v.FR_Name and ( r.Parent_FR_ID=v.Parent_FR_ID or (r.Parent_FR_ID is NULL and v.Parent_FR_ID=0) )";
	        pstmt = con.prepareStatement(sql);
            pstmt.setInt(index++, rid);
	        rs = pstmt.executeQuery();
	        if( rs.next() )
            {
                id = rs.getInt(1);
            }
	    }
	    catch( Exception e )
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        if( pstmt != null )pstmt.close();
	        if( con != null )dcm.releaseConnection(con);
	    }
	    return id;
	}

	/**
	 * Type lookup of findResourceType without the domain filter; "" on no match or error.
	 */
	public String findResourceTypeInAnyDomain(int rid) throws Exception
	{
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    String sql = null;
	    ResultSet rs = null;
	    String type = "";
	    int index = 1;
	    DbConnectionManager dcm = DbConnectionManager.getDefaultInstance();
	    try
	    {
	        if( dcm == null )
	            dcm = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
	        con = dcm.getConnection();
	        sql = "select r.FR_Type from Doc_Resources r, Doc_Virtual_Resources v where v.Doc_Resource_ID = ? and r.FR_Name=v.FR_Name and ( r.Parent_FR_ID=v.Parent_FR_ID or (r.Parent_FR_ID is NULL and v.Parent_FR_ID=0) )";
	        pstmt = con.prepareStatement(sql);
            pstmt.setInt(index++, rid);
	        rs = pstmt.executeQuery();
	        if( rs.next() )
	        {
	            type = rs.getString(1);
	        }
	    }
	    catch( Exception e )
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        if( pstmt != null )pstmt.close();
	        if( con != null )dcm.releaseConnection(con);
	    }
	    return type;
	}
	
}
