/*
 * Stores and reads WF_Template_Distribution rows keyed by workflow template id, through one shared
 * instance. getInstance creates that instance on its first call and runs initialize, which sets
 * the logger and a connection manager built from AppConfig. Each method takes a connection, runs
 * one statement and releases the connection in finally. Every method logs its errors, but only
 * insertContribution rethrows them. deleteContribution returns normally after an error, and
 * getContribution returns null.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class WFTemplateContributionDao {
	
	/**
	 * Shared instance; it is null until the first getInstance call.
	 */
	private static WFTemplateContributionDao instance = null;
	/**
	 * Object whose monitor guards creation in getInstance.
	 */
	private static String lock = "block";
	
	/**
	 * Obtained through DbConnectionManager.getInstance with the application configuration, not the
	 * default instance that SystemDomainDao uses.
	 */
	private DbConnectionManager connector = null;
	private Logger logger = null;
	
	private WFTemplateContributionDao(){}
	private void initialize() throws Exception{
		logger = Logger.getLogger();
		connector = DbConnectionManager.getInstance(AppConfig.getInstance());
	}
	
	/**
	 * When the field is null, builds and initializes the instance inside a block synchronized on
	 * lock; later calls return the stored object.
	 */
	public static WFTemplateContributionDao getInstance() throws Exception{
		if (instance==null){
			synchronized(lock){
				instance = new WFTemplateContributionDao();
				instance.initialize();
			}
		}
		return instance;
	}
	
	/**
	 * Errors from the insert are logged and rethrown to the caller.
	 */
	public void insertContribution(WFTemplateContribution contribution) throws Exception{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try{
			connection = connector.getConnection();
			statement = connection
					.prepareStatement("INSERT INTO WF_Template_Distribution "
							+ "(WF_Template_ID, Doc_Resource_ID, Convert_To_PDF, Watermark, Send_To_Submitter) "
							+ "VALUES (?,?,?,?,?)");
			// The bind order follows the column list: template id, document id, PDF flag,
			// watermark, submitter flag.
			int index = 1;
			statement.setInt(index++, contribution.getWfTemplateId());
			statement.setInt(index++, contribution.getDocResourceId());
			statement.setBoolean(index++, contribution.isConvertToPDF());
			statement.setString(index++, contribution.getWatermark());
			statement.setBoolean(index++, contribution.getSendToSubmitter());
			statement.executeUpdate();
		}catch(Exception e){
			logger.logError("WFTemplateContributionAction:saveTemplateContribution:", e);
			throw e;
		}finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connector.releaseConnection(connection);
			}
		}
				
	}
	/**
	 * Removes every row for the template id, and no matching row is not an error. Failures are
	 * logged and not rethrown, so saveContribution goes on to its insert either way.
	 */
	public void deleteContribution(int wfTemplateId) throws Exception{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try{
			connection = connector.getConnection();
			statement = connection
					.prepareStatement("DELETE FROM WF_Template_Distribution WHERE WF_Template_ID=?");
			int index = 1;
			statement.setInt(index++, wfTemplateId);
			statement.executeUpdate();
		}catch(Exception e){
			logger.logError("WFTemplateContributionAction:deleteTemplateContribution:", e);
		}finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connector.releaseConnection(connection);
			}
		}		
	}
	/**
	 * Returns the first matching row as a WFTemplateContribution. It returns null when no row
	 * exists and also when the query fails, since errors are only logged.
	 */
	public WFTemplateContribution getContribution(int wfTemplateId) throws Exception{
		WFTemplateContribution contrib = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try{
			connection = connector.getConnection();
			statement = connection
					.prepareStatement("SELECT WF_Template_ID, Doc_Resource_ID, Convert_To_PDF, Watermark, Send_To_Submitter " +
							"FROM WF_Template_Distribution " +
							"WHERE WF_Template_ID=?");
			int index = 1;
			statement.setInt(index++, wfTemplateId);
			result = statement.executeQuery();
			if (result.next()){
				contrib = new WFTemplateContribution();
				contrib.setWfTemplateId(result.getInt("WF_Template_ID"));
				contrib.setDocResourceId(result.getInt("Doc_Resource_ID"));
				contrib.setConvertToPDF(result.getBoolean("Convert_To_PDF"));
				contrib.setWatermark(result.getString("Watermark"));
				contrib.setSendToSubmitter(result.getBoolean("Send_To_Submitter"));
			}
		}catch(Exception e){
			logger.logError("WFTemplateContributionAction:getTemplateContribution:", e);
		}finally {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connector.releaseConnection(connection);
			}
		}
		return contrib;
	}
	/**
	 * Replace-by-delete-then-insert with no shared transaction: if the insert fails after the
	 * delete succeeded, the template is left with no row, and that failure is thrown to the caller.
	 */
	public void saveContribution(WFTemplateContribution contribution) throws Exception{
		deleteContribution(contribution.getWfTemplateId());
		insertContribution (contribution);
	}
	
}
