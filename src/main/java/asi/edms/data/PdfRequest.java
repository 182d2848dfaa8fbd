/*
 * Holds one PDF work item, a file resource joined with its storage location, and manages the
 * PDF_Enabled status and a mail queue for resources in the database. setPdfEnabled marks a
 * resource 'W' and stores its watermark file name; getPdfRequestFileList turns each 'F'-type
 * resource still marked 'W' into a PdfRequest; changePdfStatus sets the mark to 'F', which drops
 * it from later lists. addMailTask queues an address in Doc_PDF_Mail, and takeMailTasks reads and
 * deletes that queue for a resource. The database methods share a lazily created logger and
 * connection manager, and each returns its pooled connection in finally.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;

public class PdfRequest
{
	/**
	 * Shared by all instances and static methods; initServices fills both on first use, and every
	 * database method calls it before using them.
	 */
	private static asi.utility.Logger logger = null;
	private static DbConnectionManager dbManager = null;

	private int resourceId = 0;
	private String domainId = null;
	private int fslId = 0;
  private String fileName = null;
	private String physicalPath = null;
 	private String watermarkFileName = null;

	/**
	 * The argument order puts physicalPath before watermarkFileName, the reverse of the column
	 * order fromResultSet reads.
	 */
	public PdfRequest(int resourceId, String domainId, int fslId, String fileName, String physicalPath, String watermarkFileName)
	{
		this.resourceId = resourceId;
		this.domainId = domainId;
		this.fslId = fslId;
    this.fileName = fileName;
		this.physicalPath = physicalPath;
		this.watermarkFileName = watermarkFileName;
	}

	public String getPhysicalPath()
	{
		return physicalPath;
	}

	public String getFileName()
	{
		return fileName;
	}
	public int getResourceId()
	{
		return resourceId;
	}
	public String getDomainId()
	{
		return domainId;
	}

  public String getWatermarkFileName()
  {
    return watermarkFileName;
  }

	/**
	 * Each service is fetched only while still null; if the manager lookup returns null, a console
	 * message is printed and the next call tries again.
	 */
	static void initServices() throws Exception
	{
		if(logger == null)
		 {
      logger = asi.utility.Logger.getInstance();
		 }
		if(dbManager == null)
		{
		 	dbManager = DbConnectionManager.getInstance(AppConfig.getInstance());

      if(dbManager==null)
              System.out.println("Database Manager is not there");
		}
}

public static void setPdfEnabled(int resId, String watermarkFn)  throws Exception
{
	Connection connection = null;
	PreparedStatement preparedStatement = null;
  // 'W' is the status getPdfRequestFileList selects, so this update queues the resource there.
  String Enabled = "W";
	initServices();
	logger.debug("setPdfEnabled: resId: "+resId);
	try
	{
		connection=dbManager.getConnection();
		logger.debug("database is connected");

		preparedStatement = null;
		StringBuffer sb = null;
		// index++ binds the placeholders in order: 1 status, 2 watermark name, 3 resource id.
		int index = 1;
		preparedStatement = connection.prepareStatement("UPDATE Doc_Resources SET PDF_Enabled=?, Watermark_File_Name=? WHERE Doc_Resource_ID = ?");
		preparedStatement.setString(index++, Enabled);
    preparedStatement.setString(index++, watermarkFn);
		preparedStatement.setInt(index++, resId);

		preparedStatement.executeUpdate();
		preparedStatement.close();
	}
	catch(Exception e)
	{
		logger.error(e);
		throw e;
	}
	finally
	{
		if(preparedStatement != null)
			preparedStatement.close();
		// The connection is released even when the update fails; the exception is logged and
		// rethrown to the caller.
		dbManager.releaseConnection(connection);
	}
}

public static void changePdfStatus(int resId)  throws Exception
{
	Connection connection = null;
	PreparedStatement preparedStatement = null;
  // 'F' replaces 'W', so the resource no longer appears in getPdfRequestFileList; the stored
  // watermark name is left unchanged.
  String Enabled = "F";
	initServices();
	logger.debug("changePdfStatus: resId: "+resId);
	try
	{

		connection=dbManager.getConnection();
		logger.debug("database is connected");

		preparedStatement = null;
		StringBuffer sb = null;
		int index = 1;
 		preparedStatement = connection.prepareStatement("UPDATE Doc_Resources SET PDF_Enabled=? WHERE Doc_Resource_ID = ?");
		preparedStatement.setString(index++, Enabled);
		preparedStatement.setInt(index++, resId);
		preparedStatement.executeUpdate();
		preparedStatement.close();
	}
	catch(Exception e)
	{
		logger.error(e);
		throw e;
	}
	finally
	{
		if(preparedStatement != null)
			preparedStatement.close();
		dbManager.releaseConnection(connection);
	}
}

/**
 * Columns are read by position and must follow the SELECT in getPdfRequestFileList: id, domain,
 * FSL id, name, watermark name, then physical path. Column 5 becomes watermarkFileName and column
 * 6 physicalPath, although the constructor takes them in the reverse order. The cursor must
 * already be on a row.
 */
public static PdfRequest fromResultSet(ResultSet rs) throws Exception
{
	int ordered = 1;
	int resourceId = rs.getInt(ordered++);
	String domainId = rs.getString(ordered++);
	int fslId = rs.getInt(ordered++);
  String fileName  = rs.getString(ordered++);
  String watermarkFileName = rs.getString(ordered++);
	String physicalPath = rs.getString(ordered++);
 
	return new PdfRequest(resourceId, domainId, fslId, fileName, physicalPath, watermarkFileName);
}


public static LinkedList getPdfRequestFileList() throws Exception
{

	LinkedList entryList = new LinkedList();

	StringBuffer sb = null;




	Connection connection = null;
	PreparedStatement preparedStatement = null;
	try
	{
  System.out.println("getPdfRequestFileList init....");
	initServices();
	logger.debug("getPdfRequestFileList begin...");

		connection=dbManager.getConnection();
System.out.println("Debug for PDF Engine 2");
		// The join keeps only resources whose FSL_ID has a storage location, giving each request
		// its physical path; FR_Type 'F' and PDF_Enabled 'W' restrict it to files marked by
		// setPdfEnabled.
		preparedStatement = connection.prepareStatement("SELECT Doc_Resources.Doc_Resource_ID,"+
                                "Doc_Resources.Domain_ID, Doc_Resources.FSL_ID,"+
                                "Doc_Resources.FR_Name,"+
                                "Doc_Resources.Watermark_File_Name,"+
                                " Doc_Storage_Locations.Physical_Path " +
                                "\tFROM Doc_Resources, Doc_Storage_Locations " +
                                " WHERE FR_Type = 'F' "+
                                "\t AND Doc_Resources.FSL_ID = Doc_Storage_Locations.FSL_ID "+
                                "\t AND PDF_Enabled = 'W' " );
	  ResultSet rs = preparedStatement.executeQuery();
System.out.println("Debug for PDF Engine 3");

		while(rs.next())
		{
			// Rows keep the order the database returns; if nothing matches, an empty list is
			// returned.
			entryList.add(PdfRequest.fromResultSet(rs));
		}
	}
	catch(Exception e)
	{
		 e.printStackTrace();
		logger.error("",e);
		throw e;
	}
	finally
	{
		if(preparedStatement != null)
		{
			preparedStatement.close();
		}
		dbManager.releaseConnection(connection);
		connection=null;
	}

	return entryList;
}

public static void addMailTask(int resId, String email)  throws Exception
{
	Connection connection = null;
	PreparedStatement preparedStatement = null;
	initServices();
	logger.debug("addMailTask: resId: "+resId);
	try
	{
		connection=dbManager.getConnection();
		logger.debug("database is connected");

		preparedStatement = null;
		StringBuffer sb = null;
		int index = 1;
		// Each call adds one row; takeMailTasks later reads and removes all rows for the resource.
		preparedStatement = connection.prepareStatement("INSERT INTO Doc_PDF_Mail(Doc_Resource_ID, Email) VALUES (?, ?)");
		preparedStatement.setInt(index++, resId);
    preparedStatement.setString(index++, email);
		
		preparedStatement.executeUpdate();
		preparedStatement.close();
	}
	catch(Exception e)
	{
		logger.error(e);
		throw e;
	}
	finally
	{
		if(preparedStatement != null)
			preparedStatement.close();
		dbManager.releaseConnection(connection);
	}
}

/**
 * The addresses addMailTask queued for a resource; they are taken off the queue.
 */
public static LinkedList takeMailTasks(int resId)  throws Exception
{
	LinkedList emails = new LinkedList();
	Connection connection = null;
	PreparedStatement preparedStatement = null;
	initServices();
	// There is no catch here, so exceptions are passed on unlogged after the connection is
	// released.
	try
	{
		connection=dbManager.getConnection();
		preparedStatement = connection.prepareStatement("SELECT Email FROM Doc_PDF_Mail WHERE Doc_Resource_ID = ?");
		preparedStatement.setInt(1, resId);
		ResultSet rs = preparedStatement.executeQuery();
		while(rs.next())
		{
			emails.add(rs.getString(1));
		}
		preparedStatement.close();
		// The delete runs after all addresses are read on the same connection and removes every
		// queued row for resId; with nothing queued, the result is an empty list.
		preparedStatement = connection.prepareStatement("DELETE FROM Doc_PDF_Mail WHERE Doc_Resource_ID = ?");
		preparedStatement.setInt(1, resId);
		preparedStatement.executeUpdate();
	}
	finally
	{
		if(preparedStatement != null)
			preparedStatement.close();
		dbManager.releaseConnection(connection);
	}
	return emails;
}

}
