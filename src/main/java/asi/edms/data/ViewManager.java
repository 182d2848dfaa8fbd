package asi.edms.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

/**
 * This handles User Views.
 *
 */
public class ViewManager {
	private static volatile ViewManager instance = null;				//instance of ViewManager
	private static String lockString = "block";				//for thread synchronization
	private static DocumentMgr documentMgr = null;
	private static DbConnectionManager connectionManager = null;		//database connection manager
	private static AppConfig appSettings = null;
	private Logger logger = null;							//error logging instance

	/**
	 * Returns the ViewManager instance, creating and initializing it
	 * on the first call.
	 */
	public static ViewManager getInstance()
		throws Exception
	{
		// The null check is repeated inside the lock, and the instance is published only after
		// init has run.
		if(instance==null) {
			synchronized(lockString) {
				if(instance==null) {
					ViewManager newInstance = new ViewManager();
					newInstance.init();
					instance = newInstance;
				}
			}
		}
		return instance;
	}

	/**
	 * Initializes the ViewManager instance.
	 */
	private void init()
		throws Exception
	{
		logger = Logger.getInstance();
		connectionManager = DbConnectionManager.getInstance(AppConfig.getInstance());
		documentMgr = DocumentMgr.getInstance();
	}

	/**
	 * Save the view to DB
	 *
	 * @param userId User id
	 * @param newView view object
	 * @return View id
	 */
	public int saveView(String userId, ItemHolder newView)
		throws Exception
	{
		int viewId = 0;

		// The literal "System Default View" is also what getDefaultViewId searches for, so a view
		// saved under that name takes the system path and gets no Doc_User_View row of its own.
		if(newView.getName().equals("System Default View")) {
			viewId = insertSystemView(newView);
		}
		else {
			viewId = insertView(userId, newView);
		}
		return viewId;
	}

    /**
     * Insert the view to the database.
     *
     * @param userId User id
     * @param newView item holder object
     * @return View id
     */
    private int insertView(String userId, ItemHolder newView)
            throws Exception {
        Connection con = null;
        PreparedStatement statment = null;
        ResultSet rs = null;
        int result = 0;
		DbConnectionManager dbManager = null;


        if (newView == null)
            return result;

	    try {
		    if(dbManager == null) {
				dbManager = DbConnectionManager.getInstance(AppConfig.getInstance());
			}

	        con = dbManager.getConnection();
	        con.setAutoCommit(false);

            //delete first if it already exists
            deleteViewRecords(con, newView.getViewId(), true);

	        //insert into User table the view
	        insertUserView(con, rs, userId, newView);

	        //insert record in View Detail table - the items comprising the view
	        insertViewDetails(con, userId, newView);
	        con.commit();

	        // newView was checked for null above, so this test always passes; result is the id set
	        // by insertUserView.
	        if(newView!=null)
		        result = newView.getViewId();
	    }
        catch (SQLException se) {
            if (con != null)
                con.rollback();
            Logger.getInstance().logException("ViewManager:createView:", se);
            se.printStackTrace();
        }
        catch (Exception ex) {
            if (con != null)
                con.rollback();
            throw ex;
        }
        finally {
            if (statment != null) {
                statment.close();
            }
	        if(con!=null) {
	            try {
	                con.setAutoCommit(true);
	            }
	            finally {
	                dbManager.releaseConnection(con);
	            }
	        }
			con=null;
        }

        return result;
    }

    /**
     * Insert the system view to the database.
     *
     * @param newView item holder object
     * @return View id
     */
    private int insertSystemView(ItemHolder newView)
            throws Exception {
        Connection con = null;
        PreparedStatement statment = null;
        int result = 0;
		DbConnectionManager dbManager = null;


        if (newView == null)	return result;

	    try {
		    if(dbManager == null) {
				dbManager = DbConnectionManager.getInstance(AppConfig.getInstance());
			}

	        con = dbManager.getConnection();

            //delete first if it already exists
            deleteViewRecords(con, newView.getViewId(), false);

	        //insert record in View Detail table - the items comprising the view
	        insertViewDetails(con, null, newView);

	        if(newView!=null)
		        result = newView.getViewId();
	    }
        catch (SQLException se) {
            Logger.getInstance().logException("ViewManager:createView:", se);
            se.printStackTrace();
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (statment != null) {
                statment.close();
            }
	        if(con!=null)
	            dbManager.releaseConnection(con);
			con=null;
        }

        return result;
    }

	/**
	 * Delete records/clear View_Detail table using the View id
	 * then delete from User View table.
	 *
	 * @param con Connection object to be used
	 * @param viewId view id
	 * @param flag also delete the view from the User View table
	 */
	private void deleteViewRecords(Connection con, int viewId, boolean flag)
		throws Exception
	{
		PreparedStatement statment = null;
		int index = 0;

		//1.delete first the items in the View_Detail table
		statment = con.prepareStatement("delete from Doc_View_Detail where View_ID=?");
		index = 1;
		statment.setInt(index++, viewId);
		statment.execute();

		//2.if requested, delete it from User View table
		if(flag) {
			statment = con.prepareStatement("delete from Doc_User_View where View_ID=?");
			index = 1;
			statment.setInt(index++, viewId);
			statment.execute();
		}
	}

	/**
	 * Insert view record to the database (Insert Doc_User_View table).
	 *
	 * @param con Connection object to be used
	 * @param rs ResultSet object
	 * @param userId Used Id
	 * @param newView item holder object
	 */
 	private void insertUserView(Connection con, ResultSet rs, String userId, ItemHolder newView)
 		throws Exception
 	{
 		int docId = 0, index = 0;

		String sql = null;

		if(newView!=null) {
			//insert into User table the view
			String dbname = AppConfig.getInstance().getProperty("DATABASE");

			if(dbname!=null && dbname.equalsIgnoreCase("ORACLE")){

				sql="{call USP_I_DOC_USER_VIEW(?,?,?,?)}";

			}else{
				sql="declare @iv_id as bigint " +
					"SET @iv_id = 0 " +
					"INSERT INTO Doc_User_View(User_ID, View_Default, View_Name) " +
					"VALUES(?,?,?) " +
					"SET @iv_id = @@IDENTITY " +
					"select @iv_id as id";
			}

			// For Oracle the procedure's fourth parameter is an OUT parameter that returns the new
			// id; for other databases the batch ends in a select whose "id" column carries the
			// identity value.
			CallableStatement cstatement = con.prepareCall(sql);


			index = 1;
			cstatement.setString(index++, userId);
			cstatement.setBoolean(index++, newView.isActive());
			cstatement.setString(index++, newView.getName());
			if(dbname!=null && dbname.equalsIgnoreCase("ORACLE")){
				cstatement.registerOutParameter(index, java.sql.Types.INTEGER);
				cstatement.execute();
				docId = cstatement.getInt(index);
			}
			else
			{
				rs=cstatement.executeQuery();
				//Gets the id of the inserted view.
				if(rs.next()){
	        		docId=rs.getInt("id");
				}
			}

			// insertViewDetails must run after this step to pick up the new View_ID.
			newView.setViewId(docId);
		}
	}

	private void insertViewDetails(Connection con, String userId, ItemHolder newView)
		throws Exception
	{
 		PreparedStatement statment = null;
 		int index = 0;
		LabeledValue item;
		List itemList = null;

		if(newView!=null) {
			itemList = newView.getItems();
			if(itemList!=null) {
				//insert record in View Detail table - the items comprising the view
				statment = con.prepareStatement("INSERT INTO Doc_View_Detail(View_ID, Field_ID, Field_Label, Field_Order) VALUES(?,?,?,?)");
				for(int i=0; i<itemList.size(); i++) {
					item = (LabeledValue)itemList.get(i);
					index = 1;
					// Every detail row uses the view's id as View_ID, so that value must
					// already hold the saved id.
					statment.setInt(index++, newView.getViewId());
					statment.setInt(index++, item.getFieldId());
					statment.setString(index++, item.getFieldLabel());
					// Field_Order is the position in the list starting at 0, which getView and
					// getUserDefaultView use to restore the same order.
					statment.setInt(index++, i);
					statment.execute();
				}
			}
		}
	}

	/**
	 * Delete the view configuration.
	 *
	 * @param viewId view id
	 */
	public void deleteView(int viewId)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		DbConnectionManager dbManager = null;

		try {

			if(dbManager == null) {
				dbManager = DbConnectionManager.getInstance(AppConfig.getInstance());
			}

			con = dbManager.getConnection();

			deleteViewRecords(con, viewId, true);
		}
		catch (SQLException se) {
			Logger.getInstance().logException("ViewManager:deleteView:", se);
			se.printStackTrace();
		}
		catch (Exception ex) {
			throw ex;
		}
		finally {
			if (statment != null) {
				statment.close();
			}
			if (con != null) {
				dbManager.releaseConnection(con);
			}
		}
	}

	/**
	 * Save the view choosen as current view.
	 *
	 * @param userId User id
	 * @param viewId view id
	 */
	public void setCurrentView(String userId, int viewId)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		DbConnectionManager dbManager = null;

		try {

			if(dbManager == null) {
				dbManager = DbConnectionManager.getInstance(AppConfig.getInstance());
			}

			con = dbManager.getConnection();
			// All of the user's views are cleared first and then one is set, so at most one view
			// per user stays marked as default.
			statment = con.prepareStatement("update Doc_User_View set View_Default=? where User_ID=?");
			statment.setBoolean(1, false);
			statment.setString(2, userId);
			statment.executeUpdate();

			// If viewId does not belong to this user, the second update matches nothing and the
			// user is left with no default view.
			statment = con.prepareStatement("update Doc_User_View set View_Default=? where User_ID=? and View_ID=?");
			statment.setBoolean(1, true);
			statment.setString(2, userId);
			statment.setInt(3, viewId);
			statment.executeUpdate();
		}
		catch (Exception e) {
			logger.logException("ViewManager:setCurrentView:", e);
		}
		finally {
			if (statment != null)
			{
				statment.close();
			}
			if(con!=null)
				connectionManager.releaseConnection(con);
				con=null;
		}
	}

	/**
	 * Get the view choosen as current view.
	 *
	 * @param userId User id
	 * @return List object with the view
	 */
	public ItemHolder getCurrentView(String userId)
		throws Exception
	{
		// Falls back to the system default view when the user has none marked, which may still be
		// null if no system view exists.
		ItemHolder currentView = getUserDefaultView(userId);

		if(currentView==null)
			currentView = getDefaultView();

		return currentView;
	}

	/**
	 * Determine if the given view id is the current view.
	 *
	 * @param userId
	 * @param viewId
	 * @return the result
	 */
	public boolean isUserCurrentView(String userId, int viewId)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		ResultSet rs = null;
		int index = 0;
		boolean flag = false;

		try {
			con = connectionManager.getConnection();
			statment = con.prepareStatement("select View_Default from Doc_User_View where User_ID=? and View_ID=? ");
			index = 1;
			statment.setString(index++, userId);
			statment.setInt(index++, viewId);

			rs = statment.executeQuery();

			// If several rows match, the last one read wins.
			while (rs.next()) {
				flag = rs.getBoolean("View_Default");
			}
		}
		catch (Exception e) {
			logger.logException("ViewManager:IsUserCurrentView:", e);
		}
		finally {
			if (statment != null)
			{
				statment.close();
			}
			if(con!=null)
				connectionManager.releaseConnection(con);
				con=null;
		}

		return flag;
	}

	/**
	 * Get the view set by the user as current view.
	 *
	 * @param userId
	 * @return View
	 */
	public ItemHolder getUserDefaultView(String userId)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		ResultSet rs = null;
		int index = 0;
		ItemHolder resultView = null;
		LabeledValue item;
		List itemList = null;

		try {
			con = connectionManager.getConnection();
			// Inner joins drop views that have no detail rows, and details whose field is missing
			// from Doc_View_Field, so such a view comes back as null.
			statment = con.prepareStatement("select a.View_ID, a.View_Default, a.View_Name, b.Field_ID, \t   b.Field_Label, b.Field_Order, c.Field_Name from Doc_User_View a, Doc_View_Detail b, Doc_View_Field c where a.User_ID=? and a.View_Default=? and a.View_ID=b.View_ID and b.Field_ID=c.Field_ID order by b.Field_Order");
			index = 1;
			statment.setString(index++, userId);
			statment.setBoolean(index++, true);

			rs = statment.executeQuery();

			while (rs.next()) {
				// The view header is built from the first row only, since every row of the join
				// repeats the same view columns.
				if(itemList==null) {
					resultView = new ItemHolder(rs.getString("View_Name"));
					resultView.setViewId(rs.getInt("View_ID"));
					itemList = new LinkedList();
				}
				item = new LabeledValue();
				item.setFieldName(rs.getString("Field_Name"));
				item.setFieldId(rs.getInt("Field_ID"));
				item.setFieldLabel(rs.getString("Field_Label"));
				itemList.add(item);
			}
			if(resultView!=null) {
				resultView.setItems(itemList);
			}
		}
		catch (Exception e) {
			logger.logException("ViewManager:getView:", e);
		}
		finally {
			if (statment != null)
			{
				statment.close();
			}
			if(con!=null)
				connectionManager.releaseConnection(con);
				con=null;
		}

		return resultView;
	}

	/**
	 * Get the view from the database.
	 *
	 * @param viewId
	 * @return List object
	 */
	public ItemHolder getView(int viewId)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		ResultSet rs = null;
		int index = 0;
		ItemHolder resultView = null;
		LabeledValue item;
		List itemList = null;

		try {
			con = connectionManager.getConnection();
			// As in getUserDefaultView, a view with no joined fields comes back as null, not as an
			// empty view.
			statment = con.prepareStatement("select a.View_Default, a.View_Name, b.Field_ID, \t   b.Field_Label, b.Field_Order, c.Field_Name from Doc_User_View a, Doc_View_Detail b, Doc_View_Field c where a.View_ID=? and a.View_ID=b.View_ID and b.Field_ID=c.Field_ID order by b.Field_Order");
			index = 1;
			statment.setInt(index++, viewId);

			rs = statment.executeQuery();

			while (rs.next()) {
				if(itemList==null) {
					resultView = new ItemHolder(rs.getString("View_Name"));
					resultView.setViewId(viewId);
					itemList = new LinkedList();
				}
				item = new LabeledValue();
				item.setFieldName(rs.getString("Field_Name"));
				item.setFieldId(rs.getInt("Field_ID"));
				item.setFieldLabel(rs.getString("Field_Label"));
				itemList.add(item);
			}
			if(resultView!=null) {
				resultView.setItems(itemList);
			}
		}
		catch (Exception e) {
			logger.logException("ViewManager:getView:", e);
		}
		finally {
			if (statment != null)
			{
				statment.close();
			}
			if(con!=null)
				connectionManager.releaseConnection(con);
				con=null;
		}

		return resultView;
	}

	/**
	 * Get the list of views from the database.
	 *
	 * @param userId User id
	 * @param name view name
	 * @return User views
	 */
	public Collection getViewList(String userId, String name)
		throws Exception
	{
		ItemHolder newView = null;
		Collection list = new ArrayList();

		//get the system default view
		newView = getDefaultView();
		// The system default view is always first in the list and can be null if no such view
		// exists.
		list.add(newView);

		return fillViewList(userId, name, list);
	}

	private Collection fillViewList(String userId, String name, Collection list)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		ResultSet rs = null;
		int index = 0;

		try {
			con = connectionManager.getConnection();
			statment = con.prepareStatement("select View_ID, View_Name from Doc_User_View where User_ID=?");
			index = 1;
			statment.setString(index++, userId);

			rs = statment.executeQuery();

			ItemHolder newView = null;
			while (rs.next()) {
				newView = new ItemHolder();
				newView.setViewId(rs.getInt("View_ID"));
				newView.setName(rs.getString("View_Name"));
				list.add(newView);
			}
		}
		catch (Exception e) {
			logger.logException("ViewManager:getViewList:", e);
		}
		finally {
			if (statment != null)
			{
				statment.close();
			}
			if(con!=null)
				connectionManager.releaseConnection(con);
				con=null;
		}

		return list;
	}

	/**
	 * Get the list of fields from the database.
	 *
	 * @return List object
	 */
	public List getFieldList()
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		ResultSet rs = null;
		List list = null;

		try {
			con = connectionManager.getConnection();
			statment = con.prepareStatement("select Field_ID, Field_Name from Doc_View_Field");

			rs = statment.executeQuery();

			LabeledValue newItem = null;
			while (rs.next()) {
				// The list stays null, not empty, when there are no fields or the query fails.
				if(list==null) {
					list = new LinkedList();
				}
				newItem = new LabeledValue();
				newItem.setFieldName(rs.getString("Field_Name"));
				newItem.setFieldId(rs.getInt("Field_ID"));
				list.add(newItem);
			}
		}
		catch (Exception e) {
			logger.logException("ViewManager:getFieldList:", e);
		}
		finally {
			if (statment != null)
			{
				statment.close();
			}
			if(con!=null)
				connectionManager.releaseConnection(con);
				con=null;
		}

		return list;
	}

	/**
	 * Get the system default view.
	 *
	 * @return List object
	 */
	public ItemHolder getDefaultView()
		throws Exception
	{
		ItemHolder defaultView = null;
		int viewId = 0;

		// -1 means not found or a failed query; 0 is also treated as no view.
		viewId = getDefaultViewId();

		if(viewId>0) {
			defaultView = getView(viewId);
		}
		else {
			logger.logError("ViewManager :getDefaultView :ERROR: No System Default View in the system");
		}

		return defaultView;
	}

	/**
	 * Get the system default view id.
	 *
	 * @return id
	 */
	public int getDefaultViewId()
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		ResultSet rs = null;
		// Stays -1 when no row matches; if several views share the name, the first row returned is
		// used.
		int viewId = -1;

		try {
			con = connectionManager.getConnection();

			statment = con.prepareStatement("SELECT View_ID FROM Doc_User_View WHERE View_Name=?");
			statment.setString(1, "System Default View");

			rs = statment.executeQuery();
			if (rs.next()) {
				viewId = rs.getInt("View_ID");
			}

		}
		catch (Exception e) {
			logger.logException("ViewManager:getDefaultViewId:", e);
		}
		finally {
			if (statment != null) {
				statment.close();
			}
			if(con!=null) {
				connectionManager.releaseConnection(con);
			}
			con=null;
		}

		return viewId;
	}

	/**
	 * Set the display type of the user.
	 */
	public void setDisplayType(String userId, byte type)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		DbConnectionManager dbManager = null;

		try {

			if(dbManager == null) {
				dbManager = DbConnectionManager.getInstance(AppConfig.getInstance());
			}

			con = dbManager.getConnection();
			statment = con.prepareStatement("update Users set Display_Type=? where User_ID=?");
			statment.setByte(1, type);
			statment.setString(2, userId);
			statment.executeUpdate();
		}
		catch (Exception e) {
			logger.logException("ViewManager:setDisplayType:", e);
		}
		finally {
			if (statment != null) {
				statment.close();
			}
			if(con!=null) {
				connectionManager.releaseConnection(con);
			}
			con=null;
		}
	}

	/**
	 * Set the thumbnail status of the user.
	 */
	public void setThumbnailStatus(String userId, boolean status)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		DbConnectionManager dbManager = null;

		try {

			if(dbManager == null) {
				dbManager = DbConnectionManager.getInstance(AppConfig.getInstance());
			}

			con = dbManager.getConnection();

			statment = con.prepareStatement("update Users set Thumbnail_Status=? where User_ID=?");
			statment.setBoolean(1, status);
			statment.setString(2, userId);
			statment.executeUpdate();
		}
		catch (Exception e) {
			logger.logException("ViewManager:setThumbnailStatus:", e);
		}
		finally {
			if (statment != null) {
				statment.close();
			}
			if(con!=null) {
				connectionManager.releaseConnection(con);
			}
			con=null;
		}
	}

	/**
	 * Determine the thumnail status set by the user.
	 */
	public boolean getThumbnailStatus(String userId)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		ResultSet rs = null;
		// False is returned for an unknown user or on error.
		boolean status = false;

		try {
			con = connectionManager.getConnection();

			statment = con.prepareStatement("SELECT Thumbnail_Status FROM Users WHERE User_ID=?");
			statment.setString(1, userId);

			rs = statment.executeQuery();
			if (rs.next()) {
				status = rs.getBoolean("Thumbnail_Status");
			}
		}
		catch (Exception e) {
			logger.logException("ViewManager:getThumbnailStatus:", e);
		}
		finally {
			if (statment != null) {
				statment.close();
			}
			if(con!=null) {
				connectionManager.releaseConnection(con);
			}
			con=null;
		}

		return status;
	}

	/**
	 * Get the display type set by the user.
	 *
	 * @param userId User id
	 * @return display type
	 */
	public byte getDisplayType(String userId)
		throws Exception
	{
		Connection con = null;
		PreparedStatement statment = null;
		ResultSet rs = null;
		// Returns 0 when the user is missing or the query fails, so 0 doubles as the default type.
		byte type = 0;

		try {
			con = connectionManager.getConnection();

			statment = con.prepareStatement("SELECT Display_Type FROM Users WHERE User_ID=?");
			statment.setString(1, userId);

			rs = statment.executeQuery();

			if (rs.next()) {
				type = rs.getByte("Display_Type");
			}
		}
		catch (Exception e) {
			logger.logException("ViewManager:getDefaultViewId:", e);
		}
		finally {
			if (statment != null) {
				statment.close();
			}
			if(con!=null) {
				connectionManager.releaseConnection(con);
			}
			con=null;
		}

		return type;
	}
}
