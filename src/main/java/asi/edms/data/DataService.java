/*
 * Reads and updates user records over JDBC, covering the Users table and its contact, domain,
 * role, ACL, notification and workflow monitor tables. One shared instance comes from getInstance.
 * Each method borrows a connection, runs one statement or stored procedure call, and hands the
 * connection back through releaseConnection in its finally block, so no connection stays open
 * between calls. Connections come from one of two places: a DbConnectionManager built from
 * AppConfig and cached in the dbHelper field on first use, or
 * DbConnectionManager.getDefaultInstance(). Updates that stamp Last_Update, and the contact
 * listing, choose Oracle or non-Oracle SQL from the DATABASE setting.
 */
package asi.edms.data;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.GroupMember;
import asi.utility.Logger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class DataService {
    /**
     * Holds the shared object returned by getInstance; it stays null until the first call.
     */
    private static asi.edms.data.DataService instance = null;
    /**
     * Monitor object for the synchronized block in getInstance; only its identity matters, not its
     * text.
     */
    private static String lock = "block";
    /**
     * Assigned from Logger.getInstance() at the start of getUserList and used there only when that
     * method fails.
     */
    private static Logger logger = null;
    /**
     * Connection manager cached by the instance methods that check for null before use; static
     * methods and the getDefaultInstance() callers keep their own local manager and leave this
     * field alone.
     */
    private DbConnectionManager dbHelper = null;

    /**
     * Private so that instances are created only through getInstance.
     */
    private DataService() {
    }

    /**
     * When the instance field is null, creates the object inside a block synchronized on lock;
     * every later call returns the stored instance.
     */
    public static asi.edms.data.DataService getInstance() {
        if (asi.edms.data.DataService.instance == null) {
            synchronized (asi.edms.data.DataService.lock) {
                asi.edms.data.DataService.instance = new asi.edms.data.DataService();
            }
        }

        return asi.edms.data.DataService.instance;
    }

    /**
     * Writes the Active flag for one user and records session.userId as the user who made the
     * change. The wrappers below pass -1 for deleted, 1 for active and 0 for inactive;
     * listContacts and getUserList filter on these values. Returns true when executeUpdate
     * completes, even if no row matched userId; a database failure is rethrown instead.
     */
    public boolean updateActive(final UserSession session, final String userId, final int active) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;

        ResultSet resultSet = null;

        try {
            // Builds the manager from AppConfig on first use, so later calls on the shared
            // instance reuse it.
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());

            connection = this.dbHelper.getConnection();
            String sql = null;
            // A missing DATABASE property, or any value other than ORACLE (compared
            // case-insensitively), selects the getdate() form of the statement.
            final String databaseName = AppConfig.getInstance().getProperty("DATABASE");

            // The two statements differ only in the server time function used for Last_Update,
            // SYSDATE for Oracle and getdate() otherwise.
            if ((databaseName != null) && databaseName.equalsIgnoreCase("ORACLE"))
                sql = "UPDATE Users "
                        + " SET Active=?, Last_User_ID=?, Last_Update=SYSDATE "
                        + " WHERE User_ID = ? ";
            else
                sql = "UPDATE Users "
                        + " SET Active=?, Last_User_ID=?, Last_Update=getdate() "
                        + " WHERE User_ID = ? ";

            statement = connection.prepareStatement(sql);
            // Parameters are bound in placeholder order: Active, then the acting user, then the
            // target user in the WHERE clause.
            int idx = 1;
            statement.setInt(idx++, active);
            // Last_User_ID comes from the session, meaning the user making the change, while the
            // userId argument picks the row that changes.
            statement.setString(idx++, session.userId);
            statement.setString(idx++, userId);
            statement.executeUpdate();
            resultSet = null;
            return true;
        } catch (final Exception e) {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
        }
    }

    public boolean markDeleted(final UserSession session, final String userId) throws Exception {
        // Soft delete: sets Active to -1 and leaves the row in place. The user then drops out of
        // listContacts (Active != -1) and getUserList (Active >= 0).
        return updateActive(session, userId, -1);
    }

    public boolean activate(final UserSession session, final String userId) throws Exception {
        // Sets Active to 1, which also makes the user pass the Active > 0 test used by
        // getSystemTelephone.
        return updateActive(session, userId, 1);
    }

    public boolean deactivate(final UserSession session, final String userId) throws Exception {
        // Sets Active to 0; the user still appears in both listings because only -1 is filtered
        // out.
        return updateActive(session, userId, 0);
    }

    /**
     * Replaces User_Password with the given string as bound, records the acting user from the
     * session and stamps Last_Update. Nothing is returned, and an update that matches no row is
     * not reported.
     */
    public void updatePassword(final UserSession session, final String userId, final String password) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;

        ResultSet resultSet = null;

        try {
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());

            connection = this.dbHelper.getConnection();
            String sql = null;
            final String databaseName = AppConfig.getInstance().getProperty("DATABASE");

            // Same Oracle/other split as updateActive: only the timestamp function differs.
            if ((databaseName != null) && databaseName.equalsIgnoreCase("ORACLE"))
                sql = "UPDATE Users "
                        + " SET User_Password=?, Last_User_ID=?, Last_Update=SYSDATE "
                        + " WHERE User_ID = ?";
            else
                sql = "UPDATE Users "
                        + " SET User_Password=?, Last_User_ID=?, Last_Update=getdate() "
                        + " WHERE User_ID = ?";

            statement = connection.prepareStatement(sql);
            int idx = 1;
            // Bind order follows the placeholders: new password, acting user, target user.
            statement.setString(idx++, password);
            statement.setString(idx++, session.userId);
            statement.setString(idx++, userId);
            statement.executeUpdate();
            resultSet = null;
        } catch (final Exception e) {
            resultSet = null;
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
        }
    }

    /**
     * Lists every user that has a User_Contacts row and is not soft-deleted (Active -1), ordered
     * by login, with one GroupMember per row. An empty table gives an empty collection, not null.
     */
    public Collection listContacts() throws Exception {
        ResultSet rs = null;
        Collection contacts = new ArrayList();
        Connection connection = null;
        String sql = null;
        CallableStatement statement = null;
        DbConnectionManager dbHelper = null;

        try {
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());

            connection = this.dbHelper.getConnection();
            final String databaseName = AppConfig.getInstance().getProperty("DATABASE");

            // Register_Date is returned as text. On the non-Oracle path, CONVERT style 126 is ISO
            // 8601 and VARCHAR(10) keeps only the date part, so a value such as
            // 2000-01-31T10:00:00 becomes 2000-01-31. On Oracle, TO_CHAR uses the session's
            // default date format.
            if ((databaseName != null) && databaseName.equalsIgnoreCase("ORACLE"))
                sql = "SELECT TO_CHAR(c.Create_Date) as Register_Date, " + "\t   u.User_Login as User_Login, "
                        + "\t   c.Country as Country, " + "\t   c.Email as Email, " + "\t   c.User_ID as User_ID, "
                        + "\t   u.Active as Status FROM Users u, User_Contacts c WHERE " + "\tu.User_ID = c.User_ID "
                        + "\tand u.Active != -1 " + "\tORDER BY u.User_Login ";
            else
                sql = "SELECT CONVERT(VARCHAR(10),c.Create_Date,126) as Register_Date, "
                        + "\t   u.User_Login as User_Login, " + "\t   c.Country as Country, "
                        + "\t   c.Email as Email, " + "\t   c.User_ID as User_ID, "
                        + "\t   u.Active as Status FROM Users u, User_Contacts c WHERE " + "\tu.User_ID = c.User_ID "
                        + "\tand u.Active != -1 " + "\tORDER BY u.User_Login ";

            statement = connection.prepareCall(sql);
            rs = statement.executeQuery();

            // Every column is read by its alias, so a change to an alias in either SQL variant has
            // to be matched here.
            while (rs.next()) {
                // create GroupMember object
                final GroupMember dlc = new GroupMember();
                // fill in attributes
                dlc.setCountry(rs.getString("Country"));
                dlc.setEmail(rs.getString("Email"));
                dlc.setUserId(rs.getString("User_ID"));
                dlc.setRegisterDate(rs.getString("Register_Date"));
                dlc.setUserLogin(rs.getString("User_Login"));
                // Status holds the numeric Active value read as a string, for example "0" or "1";
                // -1 never appears because of the WHERE clause.
                dlc.setStatus(rs.getString("Status"));
                // add GroupMember object to contacts
                contacts.add(dlc);
            }
        } catch (final Exception e) {
            throw e;
        } finally {
            if (statement != null)
                statement.close();

            if (connection != null)
                this.dbHelper.releaseConnection(connection);

            rs = null;
        }

        return contacts;
    }

    /**
     * Returns the users linked through User_Domain to the session's domain and not soft-deleted
     * (Active >= 0), joined with their contact rows. Users without a User_Contacts row are left
     * out by the join. An empty result gives an empty list.
     */
    public List getUserList(final UserSession session) throws Exception {
        DataService.logger = Logger.getInstance();
        ResultSet rs = null;
        List userList = new LinkedList();
        String sql = null;
        Connection connection = null;

        CallableStatement statement = null;

        try {
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());

            connection = this.dbHelper.getConnection();

            // This query has no Oracle/other split because it uses no date function or conversion.
            sql = "SELECT u.User_Login as User_Login, u.User_Password as User_Password, u.Active as active, u.User_Type "
                    + "as User_Type, c.First_Name as firstName, c.Last_Name as lastName, "
                    + "c.Email as Email, c.Telephone as phone, c.Company as company, c.City as city, c.State as state, "
                    + "c.Address as address, c.Working_Folder as workingFolder, c.Postcode as postCode, c.Country as country, c.Fax as fax, "
                    + "c.Position as position, u.Expired_Date as expiredDate, u.AD_Domain_ID, u.Default_Domain_ID "
                    + "FROM Users u, User_Contacts c, User_Domain d "
                    + "WHERE u.User_ID = c.User_ID and u.Active >= 0 and u.User_ID = d.User_ID and d.Domain_ID = ?";
            statement = connection.prepareCall(sql);
            // The single placeholder is the domain id from the session; a user outside that domain
            // is not returned.
            statement.setString(1, session.getDomainId());
            rs = statement.executeQuery();

            while (rs.next()) {
                // Each column goes into a UserInfo setter whose name does not match it. For
                // example, the login goes into fullName, the password into middleInitial, the
                // first name into company and the last name into city. Code that reads this list
                // must use the matching getters, such as getCompany() for the first name.
                final UserInfo useInfo = new UserInfo();
                useInfo.setFullName(rs.getString("User_Login"));
                useInfo.setMiddleInitial(rs.getString("User_Password"));
                useInfo.setCompany(rs.getString("firstName"));
                useInfo.setCity(rs.getString("lastName"));
                useInfo.setEmail(rs.getString("Email"));
                useInfo.setPhotoPath(rs.getString("phone"));
                useInfo.setGroupName(rs.getString("company"));
                useInfo.setJobTitle(rs.getString("city"));
                useInfo.setAltEmail(rs.getString("state"));
                useInfo.setDepartment(rs.getString("address"));
                useInfo.setOfficePhone(rs.getString("postCode"));
                useInfo.setFax(rs.getString("country"));
                useInfo.setAddress(rs.getString("fax"));
                useInfo.setNickname(rs.getString("position"));
                useInfo.setShortCode(rs.getString("expiredDate"));
                // The Working_Folder column ends up in memo.
                useInfo.setMemo(rs.getString("workingFolder"));
                // Active is read as an int into accessLevelValue, so it is 0 or a positive value
                // here; -1 rows are already filtered out.
                useInfo.setAccessLevelValue(rs.getInt("active"));
                useInfo.setLoginName(rs.getString("User_Type"));
                // The AD domain and default domain ids go into extension and location.
                useInfo.setExtension(rs.getString("AD_Domain_ID"));
                useInfo.setLocation(rs.getString("Default_Domain_ID"));
                userList.add(useInfo);
            }
        } catch (final Exception e) {
            // Logs under the DataUserMgrAction tag and rethrows, so the caller still sees the
            // original exception.
            DataService.logger.error("DataUserMgrAction:getUserList:", e);
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
            rs = null;
        }
        return userList;
    }

    /**
     * Deletes every User_Role row for the user. Matching no rows is not an error, so calling it
     * twice is harmless.
     */
    public void deleteUserRoles(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;

        try {
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
            connection = this.dbHelper.getConnection();
            statement = connection.prepareStatement("DELETE FROM User_Role WHERE User_ID=?");
            int idx = 1;
            statement.setString(idx++, userId);
            statement.executeUpdate();
            resultSet = null;
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
        }
    }

    /**
     * Deletes Doc_ACL entries whose Resource_ID equals the given user id; other resources are left
     * untouched.
     */
    public void deleteDocAcl(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;

        try {
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
            connection = this.dbHelper.getConnection();
            statement = connection.prepareStatement("DELETE FROM Doc_ACL WHERE Resource_ID=?");
            int idx = 1;
            statement.setString(idx++, userId);
            statement.executeUpdate();
            resultSet = null;
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
        }
    }

    /**
     * Same as deleteDocAcl, but for WF_ACL entries keyed by Resource_ID.
     */
    public void deleteWfAcl(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;

        try {
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
            connection = this.dbHelper.getConnection();
            statement = connection.prepareStatement("DELETE FROM WF_ACL WHERE Resource_ID=?");
            int idx = 1;
            statement.setString(idx++, userId);
            statement.executeUpdate();
            resultSet = null;
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
        }
    }

    /**
     * Deletes Doc_Notification rows whose Resource_ID equals the given user id.
     */
    public void deleteDocNotifications(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;

        try {
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
            connection = this.dbHelper.getConnection();
            statement = connection.prepareStatement("DELETE FROM Doc_Notification WHERE Resource_ID=?");
            int idx = 1;
            statement.setString(idx++, userId);
            statement.executeUpdate();
            resultSet = null;
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
        }
    }

    /**
     * Deletes the user's WF_Template_Monitor rows, matched on User_ID rather than Resource_ID.
     */
    public void deleteWfTemplateMonitor(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;

        try {
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
            connection = this.dbHelper.getConnection();
            statement = connection.prepareStatement("DELETE FROM WF_Template_Monitor WHERE User_ID=?");
            int idx = 1;
            statement.setString(idx++, userId);
            statement.executeUpdate();
            resultSet = null;
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);
        }
    }

    /**
     * True only when the user's User_Type equals "A" exactly, so case matters. An unknown user id
     * gives false.
     */
    public boolean isAdmin(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        String retval = null;
        boolean result = false;

        try {
            if (this.dbHelper == null)
                this.dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
            connection = this.dbHelper.getConnection();
            statement = connection.prepareStatement("SELECT User_Type FROM Users WHERE User_ID=?");
            int idx = 1;
            statement.setString(idx++, userId);
            resultSet = statement.executeQuery();

            // Only the first row is examined; User_ID is expected to pick at most one user.
            if (resultSet.next()) {
                retval = resultSet.getString("User_Type");

                if (retval.equals("A"))
                    result = true;
            }
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                this.dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return result;
    }

    /**
     * Counts the users whose IsTemplate is '1' and reports true only when exactly one exists. Zero
     * template users, or two or more, give false.
     */
    public boolean hasTemplateUser() throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        int retval = 0;
        boolean result = false;

        // Uses the default connection manager instead of the cached dbHelper field.
        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            statement = connection.prepareStatement("SELECT count(*) FROM Users WHERE IsTemplate = '1' ");
            resultSet = statement.executeQuery();

            if (resultSet.next())
                retval = resultSet.getInt(1);

            // For example, a count of 2 leaves result false, the same as a count of 0.
            if (retval == 1)
                result = true;
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return result;
    }

    /**
     * Reads IsTemplate as a boolean for one user. An unknown user id gives false, and so does SQL
     * NULL, because JDBC getBoolean maps NULL to false.
     */
    public boolean isTemplate(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        boolean result = false;

        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            statement = connection.prepareStatement("SELECT IsTemplate FROM Users WHERE User_ID = ? ");
            statement.setString(1, userId);
            resultSet = statement.executeQuery();

            if (resultSet.next())
                result = resultSet.getBoolean(1);
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return result;
    }

    /**
     * Loads the contact details of a user whose IsTemplate is '1'. If several qualify, only the
     * first row returned is used, in whatever order the database gives. Returns null when none
     * exists or the template user has no User_Contacts row.
     */
    public UserInfo getTemplateUser() throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        UserInfo userInfo = null;

        String sql = null;
        int retval = 0;
        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            sql = "SELECT c.User_ID, c.First_Name as firstName, c.Last_Name as lastName, c.Email as Email, c.Telephone as phone, c.Company as company, "
                    + "c.City as city, c.State as state, c.Address as address, c.Postcode as postCode, c.Country as country, c.Fax as fax, "
                    + "c.Position as position, u.Expired_Date as expiredDate "
                    + "FROM Users u, User_Contacts c WHERE u.IsTemplate = '1' and u.User_ID = c.User_ID";
            statement = connection.prepareStatement(sql);
            resultSet = statement.executeQuery();

            if (resultSet.next()) {
                userInfo = new UserInfo();
                // The user id is kept in title so that the UserAttributes lookup below can read it
                // back.
                userInfo.setTitle(resultSet.getString("User_ID"));
                // Columns map onto the same mismatched setters as in getUserList, for example
                // first name into company and last name into city.
                userInfo.setCompany(resultSet.getString("firstName"));
                userInfo.setCity(resultSet.getString("lastName"));
                userInfo.setEmail(resultSet.getString("Email"));
                userInfo.setPhotoPath(resultSet.getString("phone"));
                userInfo.setGroupName(resultSet.getString("company"));
                userInfo.setJobTitle(resultSet.getString("city"));
                userInfo.setAltEmail(resultSet.getString("state"));
                userInfo.setDepartment(resultSet.getString("address"));
                userInfo.setOfficePhone(resultSet.getString("postCode"));
                userInfo.setFax(resultSet.getString("country"));
                userInfo.setAddress(resultSet.getString("fax"));
                userInfo.setNickname(resultSet.getString("position"));
                userInfo.setShortCode(resultSet.getString("expiredDate"));
                // A UserAttributes lookup keyed by the template user's id supplies the
                // Account_Number attribute, which is stored in comments.
                final UserAttributes ua = new UserAttributes(userInfo.getTitle());
                userInfo.setComments(ua.getAttribute("Account_Number"));
            }
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return userInfo;
    }

    /**
     * Loads one user's contact details and login by id. Returns null when the user does not exist
     * or has no User_Contacts row, because the query is an inner join. The field mapping matches
     * getTemplateUser, with the login added to fullName.
     */
    public UserInfo getUserById(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        UserInfo userInfo = null;
        String sql = null;
        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            sql = "SELECT c.First_Name as firstName, c.Last_Name as lastName, c.Email as Email, c.Telephone as phone, c.Company as company, "
                    + "c.City as city, c.State as state, c.Address as address, c.Postcode as postCode, c.Country as country, c.Fax as fax, "
                    + "c.Position as position, u.Expired_Date as expiredDate, u.User_Login as loginId "
                    + "FROM Users u, User_Contacts c WHERE u.User_ID = ? and u.User_ID = c.User_ID";
            statement = connection.prepareStatement(sql);
            statement.setString(1, userId);
            resultSet = statement.executeQuery();

            if (resultSet.next()) {
                userInfo = new UserInfo();
                userInfo.setCompany(resultSet.getString("firstName"));
                userInfo.setCity(resultSet.getString("lastName"));
                userInfo.setEmail(resultSet.getString("Email"));
                userInfo.setPhotoPath(resultSet.getString("phone"));
                userInfo.setGroupName(resultSet.getString("company"));
                userInfo.setJobTitle(resultSet.getString("city"));
                userInfo.setAltEmail(resultSet.getString("state"));
                userInfo.setDepartment(resultSet.getString("address"));
                userInfo.setOfficePhone(resultSet.getString("postCode"));
                userInfo.setFax(resultSet.getString("country"));
                userInfo.setAddress(resultSet.getString("fax"));
                userInfo.setNickname(resultSet.getString("position"));
                userInfo.setShortCode(resultSet.getString("expiredDate"));
                // Only this method and getUserList put the login into fullName; getTemplateUser
                // leaves it unset.
                userInfo.setFullName(resultSet.getString("loginId"));
                // Title is never set in this method, so UserAttributes is built from userId.
                final UserAttributes ua = new UserAttributes(userId);
                userInfo.setComments(ua.getAttribute("Account_Number"));
            }
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return userInfo;
    }

    /**
     * Calls the stored procedure usp_s_set_template_user with the user id through JDBC escape
     * syntax, which lets the driver turn it into its own call form. Returns true whenever the call
     * completes; any failure arrives as an exception, not as false.
     */
    public boolean setTemplateUser(final String userId) throws Exception {
        Connection connection = null;

        CallableStatement statement = null;

        ResultSet resultSet = null;
        int retval = 0;

        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            statement = connection.prepareCall("{call usp_s_set_template_user(?)}");
            int idx = 1;
            statement.setString(idx++, userId);
            statement.execute();
            resultSet = null;
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);
        }

        return true;
    }

    /**
     * Reads Thumbnail_Status for one user. An unknown user or a NULL value gives false.
     */
    public boolean getThumbnailStatus(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        boolean result = false;

        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            statement = connection.prepareStatement("SELECT Thumbnail_Status FROM Users WHERE User_ID = ?");
            statement.setString(1, userId);
            resultSet = statement.executeQuery();

            if (resultSet.next())
                result = resultSet.getBoolean("Thumbnail_Status");
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return result;
    }

    /**
     * Collapses Display_Type to 0 or 1: a stored 0 gives 0, and any other number, for example 2,
     * gives 1. An unknown user id also gives 0, because dt starts at 0.
     */
    public byte getDisplayType(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        byte displayType = -1;
        int dt = 0;

        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            statement = connection.prepareStatement("SELECT Display_Type FROM Users WHERE User_ID = ?");
            statement.setString(1, userId);
            resultSet = statement.executeQuery();

            if (resultSet.next())
                if (resultSet.getInt("Display_Type") == 0)
                    dt = 0;
                else
                    dt = 1;
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return (byte) dt;
    }

    /**
     * Static, so it works without the shared instance. Returns the stored Default_Panel text, or
     * null when the user is unknown or the column is NULL.
     */
    public static String getDefaultPanel(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        String defaultPanel = null;
        int dt = 0;

        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            statement = connection.prepareStatement("SELECT Default_Panel FROM Users WHERE User_ID = ?");
            statement.setString(1, userId);
            resultSet = statement.executeQuery();

            if (resultSet.next())
                defaultPanel = resultSet.getString("Default_Panel");
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return defaultPanel;
    }

    /**
     * Static, so it cannot use the cached dbHelper field; it builds the manager from AppConfig on
     * each call. An update that matches no user completes without error.
     */
    public static void setDefaultPanel(final String panelName, final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        int dt = 0;

        DbConnectionManager dbHelper = null;

        try {
            dbHelper = DbConnectionManager.getInstance(AppConfig.getInstance());
            connection = dbHelper.getConnection();
            statement = connection.prepareStatement("UPDATE Users SET Default_Panel=? WHERE User_ID = ?");
            statement.setString(1, panelName);
            statement.setString(2, userId);
            statement.executeUpdate();
        } catch (final Exception e) {
            resultSet = null;

            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);
        }
    }

    /**
     * Returns the raw User_Type code, or null for an unknown user. isAdmin tests the same column
     * for "A".
     */
    public String getUserType(final String userId) throws Exception {
        Connection connection = null;

        PreparedStatement statement = null;

        ResultSet resultSet = null;
        String userType = null;

        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            statement = connection.prepareStatement("SELECT User_Type FROM Users WHERE User_ID = ?");
            statement.setString(1, userId);
            resultSet = statement.executeQuery();

            if (resultSet.next())
                userType = resultSet.getString("User_Type");
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return userType;
    }

    /**
     * Returns the names of the user's roles, skipping roles whose Role_Default is set, sorted by
     * name and joined with ";". A null domainId drops the domain filter, so roles from every
     * domain are included. No matching roles gives null, not an empty string.
     */
    public static String getRoleNames(final String userId, final String domainId) throws Exception {
        ResultSet resultSet = null;
        String retval = null;
        Connection connection = null;
        PreparedStatement statement = null;
        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();

            // The two statements differ only in the extra Domain_ID placeholder, which is why the
            // bind count is one or two.
            if (domainId == null) {
                statement = connection.prepareStatement(
                        "SELECT r.Role_Name from User_Role u, Roles r WHERE u.User_ID = ? and u.Role_ID = r.Role_ID and r.Role_Default is null order by r.Role_Name");
                int idx = 1;
                statement.setString(idx++, userId);
            } else {
                statement = connection.prepareStatement(
                        "SELECT r.Role_Name from User_Role u, Roles r WHERE u.User_ID = ? and u.Role_ID = r.Role_ID and r.Role_Default is null and r.Domain_ID=? order by r.Role_Name");
                int idx = 1;
                statement.setString(idx++, userId);
                statement.setString(idx++, domainId);
            }

            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                final String roleName = resultSet.getString("Role_Name");

                // The first name starts the string and later names are appended after a ";". For
                // example, Editor then Viewer gives "Editor;Viewer".
                if (retval == null)
                    retval = roleName;
                else
                    retval = new StringBuffer().append(retval).append(";").append(roleName).toString();
            }
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return retval;
    }

    /**
     * Returns the telephone from the contact row of the active user whose login is 'system'
     * (Active > 0, so deactivated or deleted accounts are skipped). Returns null when no such user
     * exists. If several match, the first row is used.
     */
    public String getSystemTelephone() throws Exception {
        ResultSet resultSet = null;
        String retval = null;
        Connection connection = null;
        PreparedStatement statement = null;
        DbConnectionManager dbHelper = DbConnectionManager.getDefaultInstance();

        try {
            connection = dbHelper.getConnection();
            statement = connection.prepareStatement(
                    "SELECT c.Telephone as telephone " + "FROM Users u, User_Contacts c WHERE "
                            + "u.User_Login = 'system' AND " + "u.Active > 0 and " + "u.User_ID = c.User_ID");
            resultSet = statement.executeQuery();

            if (resultSet.next())
                retval = resultSet.getString("telephone");
        } catch (final Exception e) {
            resultSet = null;
            throw e;
        } finally {
            if (statement != null)
                statement.close();
            if (connection != null)
                dbHelper.releaseConnection(connection);

            resultSet = null;
        }

        return retval;
    }
}
