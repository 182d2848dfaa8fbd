/*
 * Reads and writes rows of System_Panel_Settings, where each panel name maps to a template name
 * and a Default_Value flag marking the default panel. Every method fetches a pooled connection
 * from DbConnectionManager, runs one statement, and returns the connection in its finally block.
 * Results come back as OptionEntry objects whose name holds the panel, value the template and
 * selected the flag. setDefaultPanel combines the two update methods to move the default mark onto
 * one panel.
 */
package asi.edms.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

public class PanelSettingsDao {

	public static void setDefaultPanel(String panelName) throws Exception {
		// Clearing must come first: if it ran after the update, the blanket reset would also wipe
		// the flag just set on panelName.
		clearDefaultPanels();
		updatePanelDefault(panelName, true);
	}

	public static void clearDefaultPanels() throws Exception {
		java.sql.Connection conn = null;
		DbConnectionManager cm = null;
		PreparedStatement statement = null;
		// No WHERE clause, so every row's Default_Value becomes 0.
		String sql = "UPDATE System_Panel_Settings SET Default_Value = 0";

		int cntMP = 0;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();
			statement = conn.prepareStatement(sql);

			statement.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
		}
		return;
	}

	public static void updatePanelDefault(String panelName, boolean flag)
			throws Exception {
		java.sql.Connection conn = null;
		DbConnectionManager cm = null;
		PreparedStatement statement = null;
		String sql = "UPDATE System_Panel_Settings "
				+ "SET Default_Value = ? "
				+ "where Panel_Name=? ";

		int cntMP = 0;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();
			statement = conn.prepareStatement(sql);

			// Default_Value is bound to true for every row whose Panel_Name matches; if none
			// matches, nothing changes.
			statement.setBoolean(1, true);
			statement.setString(2, panelName);
			statement.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
		}
		return;
	}

	public static OptionEntry getDefaultPanel() throws Exception {
		java.sql.Connection conn = null;
		DbConnectionManager cm = null;
		PreparedStatement statement = null;
		OptionEntry setting = null;
		ResultSet rset = null;

		int cntMP = 0;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();
			String sql = "SELECT Panel_Name, Template_Name, Default_Value from System_Panel_Settings where Default_Value = 1";
			statement = conn.prepareStatement(sql);

			rset = statement.executeQuery();

			// Only the first row with Default_Value = 1 is used; with no such row the method
			// returns null.
			if (rset.next()) {
				setting = new OptionEntry();
				setting.name = rset.getString("Panel_Name");
				setting.value = rset.getString("Template_Name");
				// selected is set to true directly because the query already filtered on the flag.
				setting.selected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
			rset = null;
		}
		return setting;
	}

	public static OptionEntry getPanelSettings(final String panelName)
			throws Exception {
		java.sql.Connection conn = null;
		DbConnectionManager cm = null;
		PreparedStatement statement = null;
		OptionEntry setting = null;
		ResultSet rset = null;

		// Null or blank names return null without touching the database; for example "   " trims
		// to length 0.
		if (panelName == null || panelName.trim().length() <= 0) {
			return setting;
		}
		int cntMP = 0;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();
			String sql = "SELECT Template_Name, Default_Value from System_Panel_Settings where Panel_Name = ?";
			statement = conn.prepareStatement(sql);
			statement.setString(1, panelName);
			rset = statement.executeQuery();

			if (rset.next()) {
				setting = new OptionEntry();
				setting.name = panelName;
				setting.value = rset.getString("Template_Name");
				// Default_Value is read with getBoolean, so 0 gives false and 1 gives true.
				setting.selected = rset.getBoolean("Default_Value");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
			rset = null;
		}
		return setting;
	}

	public static List getAllPanelSettings() throws Exception {
		java.sql.Connection conn = null;
		DbConnectionManager cm = null;
		PreparedStatement statement = null;
		OptionEntry setting = null;
		List panels = null;
		ResultSet rset = null;

		int cntMP = 0;
		try {
			cm = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn = cm.getConnection();
			String sql = "SELECT Panel_Name, Template_Name, Default_Value from System_Panel_Settings";
			statement = conn.prepareStatement(sql);
			rset = statement.executeQuery();

			while (rset.next()) {
				setting = new OptionEntry();
				setting.name = rset.getString("Panel_Name");
				setting.value = rset.getString("Template_Name");
				setting.selected = rset.getBoolean("Default_Value");
				// The list is created only when a first row arrives, so an empty table yields null
				// rather than an empty list.
				if (panels == null) {
					panels = new LinkedList();
				}
				panels.add(setting);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (statement != null)
				statement.close();
			if (conn != null)
				cm.releaseConnection(conn);
			conn = null;
			rset = null;
		}
		return panels;
	}
}
