/*
 * Reads and writes printing data through plain SQL: the system printer list, print tasks,
 * per-document print limits and print logs. Every method is static, takes a connection from
 * DbConnectionManager, runs its statements, and in finally closes the statement and returns the
 * connection, rethrowing any exception unchanged. Writers try the default manager first and build
 * one from AppConfig only when none exists; readers always build from AppConfig. A print task is
 * inserted unfinished, is listed by listPendingPrintTasks until markPrintTaskFinished sets its
 * flag, and is counted by countPrintTasks either way.
 */
package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

public class PrintDao {

	private DbConnectionManager database = null;
	private int reserved = 0;

	/**
	 *  Constructor
	 */
	public PrintDao() {
	}
	
	/**
	 * insert a system printer 
	 * 
	 * @param RecordKey printer
	 * @throws Exception
	 */
	public static void insertSystemPrinter(RecordKey printer) throws Exception {
		
		Connection connection = null;
		CallableStatement proc = null;
		String statement = null;
		int param = 0;

		DbConnectionManager dbMgr = DbConnectionManager.getDefaultInstance();

		try {
			// A null default manager falls back to one built from the database config, and that
			// same reference is used in finally to release the connection.
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			// The printer's record name fills the name column and its record type fills the UID
			// column; this statement does not set the ID column.
			statement = "INSERT INTO System_Printers (System_Printer_Name, System_Printer_UID) " + "VALUES(?, ?)";
			proc = connection.prepareCall(statement);
			// Parameter positions follow the placeholder order, so param counts up from 1 with
			// each bind.
			param = 1;
			proc.setString(param++, printer.getRecordName());
			proc.setInt(param++, printer.getRecordType());
			int result = proc.executeUpdate();

		} catch (Exception ex) {
			throw ex;
		} finally {
			// The statement is closed before the connection goes back to the manager, whether the
			// update succeeded or threw.
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
		}
	}

	/**
	 * delete all the system printers 
	 * 
	 * @throws Exception
	 */
	public static void deleteSystemPrinters() throws Exception {
		
		Connection connection = null;
		CallableStatement proc = null;
		String statement = null;

		DbConnectionManager dbMgr = DbConnectionManager.getDefaultInstance();

		try {
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			// There is no WHERE clause, so every registered printer is removed.
			statement = "DELETE FROM System_Printers";
			proc = connection.prepareCall(statement);
			int result = proc.executeUpdate();

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
		}
	}

	/**
	 * list all the system printers 
	 * 
	 * @return	list of system printer
	 * @throws Exception
	 */
	public static List listSystemPrinters() throws Exception {

		List result = new LinkedList();
		Connection connection = null;
		ResultSet rs = null;
		CallableStatement proc = null;
		String statement = null;
		int param = 0;
		DbConnectionManager dbMgr = null;

		try {
			// dbMgr was just set to null, so this branch always runs and listing uses the
			// config-built manager, never the default one.
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			statement = "SELECT System_Printer_ID, System_Printer_Name, System_Printer_UID FROM System_Printers";
			proc = connection.prepareCall(statement);
			rs = proc.executeQuery();
			// Each row becomes a RecordKey whose id, name and record type hold the ID, name and
			// UID columns, the reverse of insertSystemPrinter's mapping; an empty table gives an
			// empty list.
			while (rs.next()) {
				param = 1;
				RecordKey printer = new RecordKey();
				printer.setRecordId(rs.getInt(param++));
				printer.setRecordName(rs.getString(param++));
				printer.setRecordType(rs.getInt(param++));				
				result.add(printer);
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
			rs = null;
		}

		return result;
	}
	
	/**
	 * insert print task 
	 * 
	 * @param int docResourceId, int printerId, String userId, String clientIp
	 * @throws Exception
	 */
	public static void insertPrintTask(int docResourceId, int printerId, String userId, String clientIp) throws Exception {
		
		Connection connection = null;
		CallableStatement proc = null;
		String statement = null;
		int param = 0;

		DbConnectionManager dbMgr = DbConnectionManager.getDefaultInstance();

		try {
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			// Print time comes from the database server clock via getdate(), and Task_Finished
			// starts at 0, which makes the new task visible to listPendingPrintTasks.
			statement = "INSERT INTO Doc_Print_Task (Doc_Resource_ID, System_Printer_ID, User_ID, Print_Time, IP_Address, Task_Finished) VALUES(?, ?, ?, getdate(), ?, 0)";
			proc = connection.prepareCall(statement);
			param = 1;
			proc.setInt(param++, docResourceId);
			proc.setInt(param++, printerId);
			proc.setString(param++, userId);
			proc.setString(param++, clientIp);
			int result = proc.executeUpdate();

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
		}
	}

	/**
	 * list all unfinished tasks 
	 * 
	 * @return	list of unfinished tasks
	 * @throws Exception
	 */
	public static List listPendingPrintTasks() throws Exception {

		List result = new LinkedList();
		Connection connection = null;
		ResultSet rs = null;
		CallableStatement proc = null;
		String statement = null;
		int param = 0;
		DbConnectionManager dbMgr = null;

		try {
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			// Inner joins through Doc_Resources to Doc_Storage_Locations, so a task only appears
			// if its document has a matching storage location row; the path returned is that
			// location's Physical_Path.
			statement = "SELECT t.Doc_Print_Task_ID, s.Physical_Path, t.System_Printer_ID FROM Doc_Print_Task t, Doc_Resources r, Doc_Storage_Locations s WHERE r.FSL_ID = s.FSL_ID and r.Doc_Resource_ID = t.Doc_Resource_ID and t.Task_Finished = 0";
			proc = connection.prepareCall(statement);
			rs = proc.executeQuery();
			while (rs.next()) {
				param = 1;
				PrintTask task = new PrintTask();
				task.setTaskId(rs.getInt(param++));
				task.setPhysicalPath(rs.getString(param++));
				task.setPrinterId(rs.getInt(param++));
				result.add(task);
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
			rs = null;
		}

		return result;
	}

	/**
	 * mark a given print task as finished
	 * 
	 * @param int printTaskId
	 * @throws Exception
	 */
	public static void markPrintTaskFinished(int printTaskId) throws Exception {
		
		Connection connection = null;
		CallableStatement proc = null;
		String statement = null;
		int param = 0;
		DbConnectionManager dbMgr = DbConnectionManager.getDefaultInstance();

		try {
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			// An id with no matching task updates nothing and raises no error.
			statement = "UPDATE Doc_Print_Task SET Task_Finished=1 WHERE Doc_Print_Task_ID=?";
			proc = connection.prepareCall(statement);
			param = 1;
			proc.setInt(param++, printTaskId);
			int result = proc.executeUpdate();

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
		}
	}

	/**
	 * count all the print tasks done on a given document 
	 * 
	 * @param int docResourceId 
	 * @return count of all the print tasks
	 * @throws Exception
	 */
	public static int countPrintTasks(int docResourceId) throws Exception {

		int result = 0;
		Connection connection = null;
		ResultSet rs = null;
		CallableStatement proc = null;
		String statement = null;
		DbConnectionManager dbMgr = null;

		try {
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			// Counts every task for the document, finished or not.
			statement = "SELECT count(*) FROM Doc_Print_Task WHERE Doc_Resource_ID = ?";
			proc = connection.prepareCall(statement);
			int param = 1;
			proc.setInt(param++, docResourceId);
			rs = proc.executeQuery();
			// count(*) always yields one row, so the result is 0 only when the document has no
			// tasks.
			if (rs.next()) {
				result = rs.getInt(1);
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
			rs = null;
		}

		return result;
	}

	/**
	 * get maximum print count of a given document 
	 * 
	 * @param int docResourceId 
	 * @return maximum print count
	 * @throws Exception
	 */
	public static int getMaxPrintCount(int docResourceId) throws Exception {

		int result = 0;
		Connection connection = null;
		ResultSet rs = null;
		CallableStatement proc = null;
		String statement = null;
		DbConnectionManager dbMgr = null;
	
		try {
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			statement = "SELECT Max_Print_Count FROM Doc_Print_Limits WHERE Doc_Resource_ID = ?";
			proc = connection.prepareCall(statement);
			int param = 1;
			proc.setInt(param++, docResourceId);
			rs = proc.executeQuery();
			// No row leaves the result at 0, and a NULL Max_Print_Count also reads as 0 because
			// getInt maps SQL NULL to 0, so callers cannot tell a missing limit from a limit of 0.
			if (rs.next()) {
				result = rs.getInt(1);
			}
	
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
			rs = null;
		}

		return result;
	}
	
	/**
	 * get smallest type maximum print count of a given document via all its types 
	 * 
	 * @param int docResourceId 
	 * @return maximum print count
	 * @throws Exception
	 */
	public static int getTypeMaxPrintCount(int docResourceId) throws Exception {

		int result = 0;
		Connection connection = null;
		ResultSet rs = null;
		CallableStatement proc = null;
		String statement = null;
		DbConnectionManager dbMgr = null;
	
		try {
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			// Takes the smallest limit among the document's types that have one; with types
			// limited to 5 and 3 and a third type set to NULL, the result is 3.
			statement = "SELECT min(type.Max_Print_Count) FROM Doc_Res_Types rt, Doc_Types type WHERE type.Doc_Types_ID = rt.Doc_Types_ID AND type.Max_Print_Count IS NOT NULL AND rt.Doc_Resource_ID = ?";
			proc = connection.prepareCall(statement);
			int param = 1;
			proc.setInt(param++, docResourceId);
			rs = proc.executeQuery();
			// The aggregate returns one row even when no types match; its NULL value reads as 0
			// through getInt.
			if (rs.next()) {
				result = rs.getInt(1);
			}
	
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
			rs = null;
		}

		return result;
	}
	
	/**
	 * set the maximum print count of a given document 
	 * 
	 * @param int docResourceId, int maxPrintCount
	 * @throws Exception
	 */
	public static void setPrintLimit(int docResourceId, int maxPrintCount) throws Exception {
		Connection connection = null;
		CallableStatement proc = null;
		String statement = null;
		int param = 0;
		DbConnectionManager dbMgr = DbConnectionManager.getDefaultInstance();

		try {
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			// Deleting first means each call replaces the row from an earlier call rather than
			// adding a second one for the same document.
			statement = "DELETE Doc_Print_Limits WHERE Doc_Resource_ID=?";
			proc = connection.prepareCall(statement);
			param = 1;
			proc.setInt(param++, docResourceId);
			int result = proc.executeUpdate();
			statement = "INSERT Doc_Print_Limits (Doc_Resource_ID, Max_Print_Count) VALUES (?, ?)";
			proc = connection.prepareCall(statement);
			param = 1;
			proc.setInt(param++, docResourceId);
			proc.setInt(param++, maxPrintCount);
			result = proc.executeUpdate();
			
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
		}
	}
	
	/**
	 * list all the print logs of a given document
	 * 
	 * @param int docResourceId 
	 * @return list of print logs
	 * @throws Exception
	 */
	public static List listPrintLogs(int docResourceId) throws Exception {

		List result = new LinkedList();
		Connection connection = null;
		ResultSet rs = null;
		CallableStatement proc = null;
		String statement = null;
		DbConnectionManager dbMgr = null;
		try {
			if (dbMgr == null) {
				dbMgr = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			}
			connection = dbMgr.getConnection();
			// The join matches the task's System_Printer_ID against the printer's
			// System_Printer_UID, not its ID, and requires a Users row, so tasks whose printer or
			// user is missing are left out; rows come back in task id order.
			statement = "SELECT p.System_Printer_Name, t.User_ID, t.Print_Time, t.IP_Address, u.User_Login " + 
						" FROM Doc_Print_Task t, System_Printers p, Users u" + 
						" WHERE t.System_Printer_ID = p.System_Printer_UID" + 
						" AND u.User_ID = t.User_ID" + 		
						" AND t.Doc_Resource_ID = ? ORDER BY Doc_Print_Task_ID";
			proc = connection.prepareCall(statement);
			int index = 1;
			proc.setInt(index++, docResourceId);
			rs = proc.executeQuery();
			while (rs.next()) {
				index = 1;
				// Columns map by position onto ResourceSummary: printer name as reference, user id
				// as code, print time as date, IP address as label and user login as note.
				ResourceSummary rs2 = new ResourceSummary();

				rs2.setReference(rs.getString(index++));	
				rs2.setCode(rs.getString(index++));				
				rs2.setDate(rs.getDate(index++));		
				rs2.setLabel(rs.getString(index++));				
				rs2.setNote(rs.getString(index++));	
						
				result.add(rs2);		
			}			
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (proc != null) {
				proc.close();
			}
			if (connection != null) {
				dbMgr.releaseConnection(connection);
			}
			rs = null;
		}

		return result;
	}
	
}
