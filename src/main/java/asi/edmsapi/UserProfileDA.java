/*
 * Reads and writes user profiles through JDBC over the User_Contacts, Users, Persons and
 * User_Domain tables, with extra per-user values kept through UserAttributes. Callers reach it
 * through the shared instance from getInstance. Every public method first creates the shared
 * DbConnectionManager if it is still unset, borrows a connection and returns it in a finally
 * block. Database columns map onto UserInfo properties by position and not by their names: the
 * user id travels in the title property, the login in fullName and the password in middleInitial.
 * The same mapping is used when reading, registering and updating, so a change to one of these
 * methods must be made in all three.
 */
package asi.edmsapi;

import asi.edms.data.FileResource;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserAttributes;
import asi.edms.data.UserInfo;
import asi.edms.data.UserSession;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

/**
 * Data access class for reading and maintaining user profiles.
 */
public class UserProfileDA
{
	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static UserProfileDA getInstance()
	{
		if (instance == null) {
			instance = new UserProfileDA();
		}
		return instance;
	}

	/**
	 *  find a user database record by login, if found return a UserInfo object
	 *
	 */
	public UserInfo getUserProfileByLogin(String login) throws Exception {
        // Stays null, and null is returned, when the login resolves to no user id.
        UserInfo objUser = null;
        String id = EdmsUserManager.getUserIdByLogin(login);
        if (id != null) {
          objUser = getUserProfile(id);
        }

    return objUser;
  }

	// loads a user profile from the User_Contacts and Users tables
	public UserInfo getUserProfile(String userId) throws Exception {
    UserInfo objUser = null;
    Connection conn = null;
    PreparedStatement ps = null;
    Vector vecUsers = null;
    UserInfo userInfo = null;
    ResultSet rs = null;
    int paramIndex = 0;
    try {
      // The connection manager is fetched on first use and then kept in the field for all later
      // calls on this instance.
      if ( database == null ) {
        database = DbConnectionManager.getInstance( AppConfig.getInstance() );
      }
      conn = database.getConnection();
       // Columns are read back by index, so the order of this list is fixed to the reads below (34
       // columns, as the trailing counts show); adding a column in the middle shifts every later
       // getter.
       String sql =
      "SELECT u.User_ID, u.User_Login, u.User_Password, "+ //3
      "c.Title, c.First_Name, c.Last_Name, "+ //6
      "c.Email, c.Company, c.Position, "+ //9
      "c.Address, c.Postcode, c.Country, "+ //12
      "c.Address_Type, c.Telephone, c.Fax, "+ //15
      "c.URL, c.Comments, c.Membership, "+ //18
      "c.Profile_Image, c.Signature_Image, c.Create_User_ID, "+ //21
      "c.Create_Date, c.Last_User_ID, c.Last_Update, "+ //24
      "c.Row_Language, c.Working_Folder, c.City, "+ //27
      "c.State, u.Expired_Date, u.Session_Timeout, "+ //30
      "u.User_Type, u.AD_Domain_ID, u.Default_Domain_ID, "+ //33
	  "u.Active "+ //34
      " FROM User_Contacts c, Users u WHERE (u.User_ID = ? AND u.User_ID = c.User_ID )";

      ps = conn.prepareStatement(sql);
      paramIndex = 1;
        ps.setString( paramIndex++, userId);

        rs = ps.executeQuery();

      // The join yields a row only when the id exists in both Users and User_Contacts; with no row
      // the method returns null.
      if (rs.next()) {
          // Reads restart at index 1: column 1 User_ID goes to title, column 2 User_Login to
          // fullName, column 3 User_Password to middleInitial, column 4 Title to phone, and so on
          // in step.
          paramIndex = 1;
          objUser = new UserInfo();
          objUser.setTitle( rs.getString(paramIndex++));
          objUser.setFullName( rs.getString(paramIndex++));
          objUser.setMiddleInitial( rs.getString(paramIndex++));
          objUser.setPhone( rs.getString(paramIndex++));
          objUser.setCompany( rs.getString(paramIndex++));
          objUser.setCity( rs.getString(paramIndex++));
          objUser.setEmail( rs.getString(paramIndex++));
          objUser.setGroupName( rs.getString(paramIndex++));
          objUser.setNickname( rs.getString(paramIndex++));
          objUser.setDepartment( rs.getString(paramIndex++));
          objUser.setOfficePhone( rs.getString(paramIndex++));
          objUser.setFax( rs.getString(paramIndex++));
          objUser.setStatus( rs.getString(paramIndex++));

          objUser.setPhotoPath( rs.getString(paramIndex++));
          objUser.setAddress( rs.getString(paramIndex++));
          objUser.setWebsite( rs.getString(paramIndex++));
          objUser.setMiddleName( rs.getString(paramIndex++));

          objUser.setGender( rs.getString(paramIndex++));
          // Columns 19 and 20, Profile_Image and Signature_Image, are read as ints, which matches
          // updateUserImage storing a file id in them.
          objUser.setSequence( rs.getInt(paramIndex++));
          objUser.setRevision( rs.getInt(paramIndex++));

          objUser.setRoleName( rs.getString(paramIndex++));

          objUser.setCreatedDate( rs.getTimestamp(paramIndex++));
          objUser.setZipCode( rs.getString(paramIndex++));
          objUser.setModifiedDate( rs.getTimestamp(paramIndex++));
          objUser.setLanguage( rs.getString(paramIndex++));
          objUser.setMemo( rs.getString(paramIndex++));
          objUser.setJobTitle( rs.getString(paramIndex++));
          objUser.setAltEmail( rs.getString(paramIndex++));
          objUser.setShortCode(rs.getString(paramIndex++));
          objUser.setMaxRetries(rs.getInt(paramIndex++));
          objUser.setLoginName(rs.getString(paramIndex++));
          objUser.setExtension( rs.getString(paramIndex++));
          objUser.setLocation( rs.getString(paramIndex++));
          // Column 34, Active, ends up in the access level value; updateUserProfile writes
          // getAccessLevel back into Active.
          objUser.setAccessLevelValue(rs.getInt(paramIndex++));

		  // get the groups(domains) for this user
		  objUser.setGroups(SystemDomainDao.listDomainsForUser(objUser.getTitle()));

		  // set the extended attributes for this user
		  UserAttributes attrs = new UserAttributes(userId);
		  // Account_Number lands in comments and BackupUserId in note; updateUserProfile writes
		  // both back from the same properties.
		  objUser.setComments( attrs.getAttribute("Account_Number"));
		  objUser.setNote( attrs.getAttribute("BackupUserId") );

        }
    }catch (Exception ex) {
      // The exception is passed on unchanged; the finally block still closes the statement and
      // hands the connection back to the manager.
      throw ex;
    }finally {
      if(ps!=null)ps.close();
      if(conn != null) database.releaseConnection(conn);
      vecUsers = null;
    }
    return objUser;
  }//end of method

  // registers a new user and returns the generated user id
  public String registerUser(UserInfo userInfo) throws Exception{
    Connection conn = null;
    CallableStatement ps = null;
    Vector vecUsers = null;
    UserInfo objUser = null;
    ResultSet rs = null;
    String spName ="usp_i_doc_user_reg";
    int paramIndex = 0;
    int userType=0;
    try
    {
      if ( database == null ){
        database = DbConnectionManager.getInstance( AppConfig.getInstance() );
      }//end of if
      conn = database.getConnection();
      // 32 placeholders: 31 input values bound below plus one output parameter for the new user
      // id.
      ps = conn.prepareCall("{call " + spName + "(" +
				"?,?,?,?,?, " +
                                "?,?,?,?,?, " +
                                "?,?,?,?,?, " +
                                "?,?,?,?,?, " +
                                "?,?,?,?,?, " +
                                "?,?,?,?,?, " +
                                "?,?)} ");
      paramIndex = 1;
        // Values are bound in the order the stored procedure expects and follow the same property
        // mapping as getUserProfile; login is fullName and password is middleInitial.
        ps.setString( paramIndex++, userInfo.getFullName());
        ps.setString( paramIndex++, userInfo.getMiddleInitial());
        ps.setString( paramIndex++, userInfo.getPhone());
        ps.setString( paramIndex++, userInfo.getCompany());
        ps.setString( paramIndex++, userInfo.getCity());
        ps.setString( paramIndex++, userInfo.getEmail());
        ps.setString( paramIndex++, userInfo.getGroupNameAlt());
        ps.setString( paramIndex++, userInfo.getNickname());
        ps.setString( paramIndex++, userInfo.getDepartment());
        ps.setString( paramIndex++, userInfo.getOfficePhone());
        ps.setString( paramIndex++, userInfo.getFax());
        ps.setString( paramIndex++, userInfo.getStatus());
        ps.setString( paramIndex++, userInfo.getPhotoPath());
        ps.setString( paramIndex++, userInfo.getAddress());
        ps.setString( paramIndex++, userInfo.getWebsite());
        ps.setString( paramIndex++, userInfo.getMiddleName());
        ps.setString( paramIndex++, userInfo.getGender());
        ps.setString( paramIndex++, userInfo.getRoleName());
        ps.setTimestamp( paramIndex++, userInfo.getCreatedDate());

        ps.setString( paramIndex++, userInfo.getZipCode());
        ps.setTimestamp( paramIndex++, userInfo.getModifiedDate());
        ps.setString( paramIndex++, userInfo.getLanguage());
        ps.setString( paramIndex++, userInfo.getRoleName());
        ps.setString( paramIndex++, userInfo.getExtension());
        ps.setString( paramIndex++, userInfo.getLocation());
        ps.setString( paramIndex++, userInfo.getMemo());
        ps.setString( paramIndex++, userInfo.getShortCode());
        ps.setString( paramIndex++, userInfo.getJobTitle());
        ps.setString( paramIndex++, userInfo.getAltEmail());
        ps.setInt( paramIndex++, userInfo.getAccessLevel());
        ps.setString( paramIndex++, userInfo.getLoginName());

        // After 31 increments paramIndex is 32, the last placeholder, which receives the new id as
        // VARCHAR.
        ps.registerOutParameter( paramIndex, java.sql.Types.VARCHAR);

        ps.execute();
        String newUserId = ps.getString(paramIndex);
        // The new id is stored in title because saveUserDomains and UserAttributes both take the
        // user id from getTitle.
        userInfo.setTitle(newUserId);
		// save the user-domain memberships
        saveUserDomains(userInfo, conn);
			// store the account number as a user attribute
		UserAttributes attrs = new UserAttributes(userInfo.getTitle() );
		// Registration writes only Account_Number; BackupUserId is written later through
		// updateUserProfile.
		attrs.setAttribute("Account_Number", userInfo.getComments() );
        return newUserId;
    }catch (Exception ex) {
        throw ex;
    }finally {
      if(ps!=null)ps.close();
      if(conn != null) database.releaseConnection(conn);
      vecUsers = null;
    }
}

// adds a user/domain mapping; errors are only printed
 public void addUserDomain(String userId, String domainId) throws Exception{
    Connection conn = null;
    CallableStatement ps = null;
    Vector vecUsers = null;

    try {
		if ( database == null ){
			database = DbConnectionManager.getInstance( AppConfig.getInstance() );
		}//end of if
		conn = database.getConnection();
		// register the user/domain mapping
		ps = conn.prepareCall("INSERT INTO User_Domain (User_ID, Domain_ID) VALUES(?,?)");
		ps.setString( 1, userId);
		ps.setString( 2, domainId);
		// Adds one mapping row and removes none, unlike saveUserDomains, which replaces the whole
		// set.
		ps.execute();

    }catch (Exception ex) {
		ex.printStackTrace();
    }finally {
      if(ps!=null)ps.close();
      if(conn != null) database.releaseConnection(conn);
    }
}
	// replaces the user's domain mappings with the user's current groups
	private void saveUserDomains(UserInfo user, Connection conn) throws Exception{
		 // Runs on the caller's connection, which it neither opens nor releases, so the caller's
		 // finally block stays responsible for it.
		 CallableStatement ps = null;

		try
		{
		  // delete the user-domain mappings
		  ps = conn.prepareCall("DELETE FROM User_Domain where User_ID=?");
		  // Every existing mapping for the user is removed first, so the result is exactly the
		  // groups in the list, not a merge with older rows.
		  ps.setString( 1, user.getTitle());
		  ps.execute();

		  // The delete statement is closed here because the variable is reused for the inserts.
		  if ( ps!= null) ps.close();

          List domains = user.getGroups(); // saving the selected domains

 		  // With a null or empty group list the user ends up with no domain mappings at all.
 		  if (domains != null) {
			for (int i = 0; i < domains.size(); i++) {
				// get the domain id and user id and add to User_Domain table
				String domainId = ((FileResource)domains.get(i)).getId();
				// Each list entry is cast to FileResource, so any other element type throws
				// ClassCastException; an id listed twice is inserted once per occurrence.
				ps = conn.prepareCall("INSERT INTO User_Domain (User_ID, Domain_ID) VALUES(?,?)");
				ps.setString( 1, user.getTitle());
				ps.setString( 2, domainId);
				ps.execute();
			}
		  }
       }catch (Exception ex) {
          // The original error is only logged and printed; callers receive a new Exception with no
          // message or cause.
          Logger.getInstance().logError("UserProfileDA:saveUserDomain:", ex);
          ex.printStackTrace();
          throw new Exception();
       }finally {
          // Only the last prepared statement is closed here; the connection is left open for the
          // caller.
          if(ps!=null) ps.close();
       }
	}

 // updates the user profile in multiple tables
  public boolean updateUserProfile(UserInfo objUser, String sourceUserId) throws Exception {
    // Runs three UPDATEs, then replaces domain mappings and attributes, all keyed by getTitle,
    // which holds the user id.
    Connection conn = null;
    PreparedStatement ps = null;
    String sql = "";
    UserInfo objUserRec = null;
    ResultSet rs = null;
    int nameLen = 0;
    int nameWLen = 0;
    int paramIndex = 0;
    try {
     if ( database == null ){
          database = DbConnectionManager.getInstance( AppConfig.getInstance() );
     }
      conn = database.getConnection();

		// update the User_Contacts table
      String dbType = AppConfig.getInstance().getProperty( "DATABASE" );
      // A DATABASE property of ORACLE, in any case, picks SYSDATE; any other value or a missing
      // property picks the getdate() form.
      if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
      sql = "UPDATE User_Contacts SET Title=?, First_Name=?, Last_Name=?, "+
            "Email=?, Company=?, Position=?, "+
            "Address=?, Postcode=?, Country=?, "+
            "Address_Type=?, Telephone=?, Fax=?, "+
            "URL=?, Comments=?, Membership=?, "+
			"Last_Update=SYSDATE, Working_Folder=?, "+
			"City=?, State=? "+
          "WHERE User_ID = ? ";

      }else {
          sql = "UPDATE User_Contacts SET Title=?, First_Name=?, Last_Name=?, "+
          "Email=?, Company=?, Position=?, "+
          "Address=?, Postcode=?, Country=?, "+
          "Address_Type=?, Telephone=?, Fax=?, "+
          "URL=?, Comments=?, Membership=?, "+
		  "Last_Update=getdate(), Working_Folder=?, "+
		  "City=?, State=? "+
        "WHERE User_ID = ? ";
      }

      // The same statement text serves both branches; only the timestamp function differs.
      ps = conn.prepareStatement(sql);
      paramIndex = 1;

        // Binding follows the read mapping: Title from phone, First_Name from company, Last_Name
        // from city, with 18 SET values in all before the id.
        ps.setString( paramIndex++, objUser.getPhone());
        ps.setString( paramIndex++, objUser.getCompany());
        ps.setString( paramIndex++, objUser.getCity());
        ps.setString( paramIndex++, objUser.getEmail());
        ps.setString( paramIndex++, objUser.getGroupNameAlt());
        ps.setString( paramIndex++, objUser.getNickname());

        ps.setString( paramIndex++, objUser.getDepartment());
        ps.setString( paramIndex++, objUser.getOfficePhone());
        ps.setString( paramIndex++, objUser.getFax());
        ps.setString( paramIndex++, objUser.getStatus());
        ps.setString( paramIndex++, objUser.getPhotoPath());
        ps.setString( paramIndex++, objUser.getAddress());

        ps.setString( paramIndex++, objUser.getWebsite());
        ps.setString( paramIndex++, objUser.getMiddleName());
        ps.setString( paramIndex++, objUser.getGender());
        ps.setString( paramIndex++, objUser.getMemo());
		ps.setString( paramIndex++, objUser.getJobTitle());
		ps.setString( paramIndex++, objUser.getAltEmail());
        // Placeholder 19, the WHERE User_ID value.
        ps.setString( paramIndex++, objUser.getTitle());

          int rowCount;
          // The row count is not checked, so a user id matching no row still ends with true.
          rowCount =  ps.executeUpdate( );
        if ( ps != null) ps. close();

        // sourceUserId is not used, the user id is taken from objUser
        sql = "UPDATE Persons SET Per_LName=?, "+
        "Per_FName = ? "+
        "WHERE Per_ID = ?";

        ps = conn.prepareCall(sql);
        paramIndex = 1;
        // Last and first names go to Persons from the same city and company properties used for
        // Last_Name and First_Name above, keyed by the user id as Per_ID.
        ps.setString( paramIndex++, objUser.getCity());
        ps.setString( paramIndex++, objUser.getCompany());
        ps.setString( paramIndex++, objUser.getTitle());
          rowCount =  ps.executeUpdate( );

		if ( ps != null) ps.close();

        sql = "UPDATE Users SET User_Password=?, "+
        "Expired_Date=?, "+
		"Session_Timeout=?, "+
		"User_Login=?, "+
        "AD_Domain_ID=?, "+
        "Default_Domain_ID=?, "+
        "Active=? "+
        "WHERE User_ID = ? ";

          ps = conn.prepareCall(sql);
          paramIndex = 1;

		  // User_Password comes from middleInitial, mirroring column 3 of the read.
		  ps.setString( paramIndex++, objUser.getMiddleInitial());
          String expDate =objUser.getShortCode();
          // A null, empty or all-blank short code (for example " ") stores NULL in Expired_Date;
          // any other text is stored as given.
          if ( expDate != null && (expDate == null || expDate.trim().length() != 0) )
            ps.setString( paramIndex++, objUser.getShortCode());
          else
            ps.setString( paramIndex++, null); // delete the date
          // Session_Timeout comes from maxRetries and User_Login from fullName, matching columns
          // 30 and 2 of the read.
          ps.setInt( paramIndex++, objUser.getMaxRetries());
          ps.setString( paramIndex++, objUser.getFullName());
          ps.setString( paramIndex++, objUser.getExtension());
          ps.setString( paramIndex++, objUser.getLocation());
		  ps.setInt( paramIndex++, objUser.getAccessLevel());

          ps.setString( paramIndex++, objUser.getTitle());

          rowCount =  ps.executeUpdate( );
		  // Domain mappings are replaced on the same connection, after the Users row is updated.
		  saveUserDomains(objUser, conn); // save the updated groups (domains)

		// store the extended attributes for this user
		UserAttributes attrs = new UserAttributes(objUser.getTitle() );
		// Attributes are written last, so a failure in any earlier update leaves them unchanged.
		attrs.setAttribute("Account_Number", objUser.getComments() );
		attrs.setAttribute("BackupUserId", objUser.getNote() ); // backup user id

        return true;
      }catch (Exception ex) {
        throw ex;
      } finally {
        if ( ps != null) ps.close();
         if(conn!=null) database.releaseConnection(conn);
      }
  }

  // find if the login name exists in the Users table
 public boolean userLoginExists(String login) throws Exception {
    Connection conn = null;
    PreparedStatement ps = null;
    Vector vecBo = null;
    UserInfo userInfo = null;
    ResultSet rs = null;
    int paramIndex = 0;
    int nRet = 0;
    boolean isfound = false;
    try {

      if ( database == null ) {
        database = DbConnectionManager.getInstance( AppConfig.getInstance() );
      }
      conn = database.getConnection();
      // UPPER on the column and toUpperCase on the argument make the comparison case-insensitive;
      // rows with Active equal to -1 are not counted.
      String sql = "SELECT COUNT(*) FROM Users WHERE UPPER(User_Login) = ? and Active != -1";
      ps = conn.prepareStatement(sql);
      paramIndex = 1;
      // A null login throws NullPointerException here, before any query runs.
      ps.setString( paramIndex++, login.toUpperCase());
      rs = ps.executeQuery();
      // COUNT(*) yields one row; a count of one or more gives true, for example two matching rows
      // give true.
      if (rs.next()) {
        nRet = rs.getInt(1);
        if (nRet > 0) {
          isfound = true;
          } else {
          isfound = false;
        }
      }
    } catch (Exception ex) {
          throw ex;
    } finally {
      if (ps!=null)ps.close();
      if (conn != null)database.releaseConnection(conn);

    }
  return isfound;
  }

// When an admin chooses a different login for the user, checks for other users with the same login.
// returns true if the login is already taken -- false if it is not being used by another user
 public boolean isLoginTakenByOtherUser(String login, String userId) throws Exception {
    Connection conn = null;
    PreparedStatement ps = null;
    Vector vecBo = null;
    UserInfo userInfo = null;
    ResultSet rs = null;
    int paramIndex = 0;
    int nRet = 0;
    boolean isfound = false;
    try {

      if ( database == null ) {
        database = DbConnectionManager.getInstance( AppConfig.getInstance() );
      }
      conn = database.getConnection();
      // Same count as userLoginExists but skips the row of the given user, so a user keeping his
      // own login gets false.
      String sql = "SELECT COUNT(*) FROM Users WHERE UPPER(User_Login) = ? and User_ID <> ? and Active != -1";
      ps = conn.prepareStatement(sql);
      paramIndex = 1;
      ps.setString( paramIndex++, login.toUpperCase());
      ps.setString( paramIndex++, userId);
      rs = ps.executeQuery();
      if (rs.next()) {
        nRet = rs.getInt(1);
        if (nRet > 0) {
          isfound = true;
          } else {
          isfound = false;
        }
      }
    } catch (Exception ex) {
          throw ex;
    } finally {
      if (ps!=null)ps.close();
      if (conn != null)database.releaseConnection(conn);

    }
  return isfound;
  }

  // deactivates the user (sets active to 1)
 public void deactivateUser(String userId) throws Exception {
    Connection conn = null;
    PreparedStatement ps = null;
    Vector vecBo = null;
    UserInfo userInfo = null;
    ResultSet rs = null;
    int paramIndex = 0;
    try {

      if ( database == null ) {
        database = DbConnectionManager.getInstance( AppConfig.getInstance() );
      }
      conn = database.getConnection();

      // Matches on User_Login, not User_ID, and only touches rows with Active of 0 or more, so a
      // row already at -1 stays as it is; the new value is 1.
      String sql = "UPDATE Users SET Active = '1' WHERE User_Login = ? and Active >= 0 ";
      ps = conn.prepareStatement(sql);
      paramIndex = 1;
      ps.setString( paramIndex++, userId);
      ps.executeUpdate();

    } catch (Exception ex) {
          throw ex;
    } finally {
      if (ps!=null)ps.close();
      if (conn != null)database.releaseConnection(conn);

    }
  }

  public  void updateUserImage( UserSession objUser, int fileID, String imgType  ) throws Exception {
    Connection conn = null;
    PreparedStatement ps = null;
    String sql = "";
    String colImage = "";
    UserInfo objUserRec = null;
    ResultSet rs = null;
    int nameLen = 0;
    int nameWLen = 0;
    int paramIndex = 0;
    try {
     if ( database == null ){
          database = DbConnectionManager.getInstance( AppConfig.getInstance() );
     }
      conn = database.getConnection();

      // Only the exact string "S" selects the signature column; null or any other value updates
      // the profile image.
      if (imgType != null && imgType.equals("S"))
        colImage="Signature_Image";
      else
        colImage="Profile_Image";

      // The column name joined into the SQL is always one of the two fixed literals above, and the
      // timestamp function follows the DATABASE property as in updateUserProfile.
      String dbType = AppConfig.getInstance().getProperty( "DATABASE" );
      if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
        sql = new StringBuffer().append("UPDATE User_Contacts SET ").append(colImage)
              .append("=?, Last_Update=SYSDATE ")
              .append("WHERE User_ID =? ").toString();
      }else {
        sql = new StringBuffer().append("UPDATE User_Contacts SET ").append(colImage)
              .append("=?, Last_Update=getdate() ")
              .append("WHERE User_ID =? ").toString();
      }

      ps = conn.prepareStatement(sql);
        paramIndex = 1;
        // The file id is stored as an int in the chosen image column, keyed by the session's user
        // id.
        ps.setInt( paramIndex++, fileID);
        ps.setString( paramIndex++, objUser.getUserId());

  	  	int rowCount;
  	  	rowCount =  ps.executeUpdate( );

    }catch (Exception ex) {
        throw ex;

    }finally {
      if ( ps != null) ps.close();
      if ( conn != null) database.releaseConnection(conn);
    }
  }

  public  boolean updateWorkingFolder( String userId, String imgFile ) throws Exception {
    Connection conn = null;
    PreparedStatement ps = null;
    String sql = "";
    UserInfo objUserRec = null;
    ResultSet rs = null;
    int nameLen = 0;
    int nameWLen = 0;
    int paramIndex = 0;
    try {
     if ( database == null ){
          database = DbConnectionManager.getInstance( AppConfig.getInstance() );
     }
      conn = database.getConnection();
      // Returns true even when no row has the given id, since the update count is not checked.
      sql = "UPDATE User_Contacts SET Working_Folder = ? WHERE User_ID = ?";

      ps = conn.prepareStatement(sql);
        paramIndex = 1;
        ps.setString( paramIndex++, imgFile);
        ps.setString( paramIndex++, userId);

  	int rowCount;
  	rowCount =  ps.executeUpdate( );

    return true;

    }catch (Exception ex) {
        throw ex;
    }finally {
      if ( ps != null) ps.close();
      if ( conn != null) database.releaseConnection(conn);
    }
  }


  // change the user's type
public boolean setUserType(String userId, boolean isAdmin) throws Exception {
	Connection conn = null;
	PreparedStatement ps = null;
	// The flag becomes a single type letter stored in User_Type.
	String userTypeChar= isAdmin ? "A" : "M";
    try {
     if ( database == null ){
          database = DbConnectionManager.getInstance( AppConfig.getInstance() );
     }
      conn = database.getConnection();
      ps = conn.prepareStatement("UPDATE Users SET User_Type = ? where User_ID = ?");

	  int pindex=1;
	  // pass "A" for administrator, for user, pass "M"
	  ps.setString( pindex++, userTypeChar);
	  ps.setString( pindex++, userId);

	  // Any completed update returns true, including one that changes zero rows.
	  int rowCount = ps.executeUpdate( );
      return true;

    }catch (Exception ex) {
        throw ex;
    }finally {
      if ( ps != null) ps.close();
      if ( conn != null) database.releaseConnection(conn);
    }
  }

  // member(s)
  private DbConnectionManager database = null;
	/**
	 * The shared instance handed out by getInstance.
	 */
	private static UserProfileDA instance = null;
}
