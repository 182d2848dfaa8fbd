/*
 * Persists workflow tasks and their step status rows, transactions, linked documents,
 * notifications, designer graphs and per-user folders through static methods. Each method borrows
 * a connection from DbConnectionManager and returns it in finally. Most methods reset the shared
 * static connectionManager to the default instance, or to one built from AppConfig, while
 * loadTaskDocs and deleteTask reuse whatever an earlier call left. A DATABASE property equal to
 * ORACLE in any case selects procedures, ROWNUM and REF CURSORs; any other value selects SQL
 * Server batches, TOP and dbo functions. Most methods log and swallow SQLException and return
 * null, 0, false or a partial result.
 */
package asi.edms.data;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * Holds no instance state; every member is static, so callers use the class name directly and all
 * calls in a process share the single connectionManager field below.
 */
public class WFTaskDataAction
{
    /**
     * Shared by every method in the class. Most methods overwrite it with
     * DbConnectionManager.getDefaultInstance() and build one from AppConfig only when that returns
     * null. loadTaskDocs and deleteTask skip the default lookup and use the value an earlier call
     * stored here. getGraphStream and saveGraph declare a local variable of the same name and
     * leave this field untouched.
     */
    private static DbConnectionManager connectionManager = null;

    /**
     * Writes lock columns onto Doc_Versions using a connection the caller owns. Only the statement
     * is closed here; the connection stays open for updateTaskLock to release. A SQLException is
     * logged and absorbed, so the caller returns normally whether or not a row changed. Any other
     * exception is rethrown to the caller unchanged.
     */
    private static void updateDocVersionLock(int docId, int verId, String updateUserId, int lockType, Connection conn) throws Exception
    {
        PreparedStatement preStmt = null;
        ResultSet rs = null;
        int idx = 1;
        Date updateTime = new Date(System.currentTimeMillis());

        // The Status column is derived from lockType: lockType 2 writes Status 1, and every other
        // lock type, for example 0 or 1, writes Status 0. Lock_Type itself stores lockType
        // unchanged, so a lock type of 2 leaves the row with Status 1 and Lock_Type 2.
        int appType = 0;
        if (lockType == 2)
            appType = 1;

        try
        {
            // The WHERE clause names only Doc_Resource_ID. When a resource has several version
            // rows, each of them receives the same Status, last user, last update and Lock_Type
            // values in this single statement.
            preStmt = conn.prepareStatement("UPDATE Doc_Versions SET Status=?,Last_User_ID=?,Last_Update=?,Lock_Type=? WHERE Doc_Resource_ID=? ");
            // The five bindings follow the placeholder order of the UPDATE: status, user, time,
            // lock type, then the resource ID in the WHERE clause. Adding a column means shifting
            // every later index.
            preStmt.setInt(idx++, appType);
            preStmt.setString(idx++, updateUserId);
            preStmt.setDate(idx++, updateTime);
            preStmt.setInt(idx++, lockType);
            preStmt.setInt(idx++, docId);
            preStmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:updateTaskLock:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (preStmt != null)
            {
                preStmt.close();
            }
        }
    }

    /**
     * Public entry point for setting a document lock. It resolves the manager, takes a connection,
     * delegates to updateDocVersionLock and releases the connection in finally, even when the
     * helper throws. The helper already absorbs SQLExceptions from the update itself. The
     * SQLException branch here therefore sees only those thrown outside the helper.
     */
    public static void updateTaskLock(int docId, int verId, String updateUserId, int lockType) throws Exception
    {
        Connection conn = null;
        try
        {
            // The default instance is re-read on every call. The AppConfig fallback runs only when
            // no default is registered. The chosen instance stays in the static field for later
            // methods.
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            updateDocVersionLock(docId, verId, updateUserId, lockType, conn);

        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:updateTaskLock:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // A connection is released only when one was obtained. If getConnection threw, conn is
            // still null and nothing is handed back.
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Inserts a new WF_Task row built from info and the session, then a WF_Task_Status row on the
     * same connection. It copies the generated task ID and UID into info and returns that same
     * object. A null info returns null before any database access. The template must be set,
     * because its ID fills the first column. After a SQLException the error is logged and info
     * comes back without a new task ID or UID.
     */
    public static WorkflowInfo saveTask(UserSession session, WorkflowInfo info, boolean isUpdateName) throws Exception
    {
        // retInfo is the caller's object, not a copy. The caller sees the setTaskId and setTaskUid
        // changes below even if it ignores the return value.
        WorkflowInfo retInfo = info;
        if (retInfo == null) return null;
        WorkflowDefinition data = retInfo.getTemplate();

        Connection conn = null;
        CallableStatement cstmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;
        int taskId = 0;
        String taskUId = null;
        Timestamp createDate = null;

        int docId = 0;

        Date curTime = null;
        // The current moment is taken once and reused for Create_Date, Last_Update and
        // Access_Date. All three columns of the new row therefore carry the same value.
        curTime = new Date(System.currentTimeMillis());

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            String sql;
            // An unset DATABASE property falls into the SQL Server branch, just like any value
            // other than ORACLE.
            String dbType = AppConfig.getInstance().getProperty("DATABASE");

            if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
            {
                // USP_I_WF_TASK takes 17 parameters: the 14 column values bound below,
                // isUpdateName as the 15th, the new task ID as output 16 and its UID as output 17.
                sql = "{call USP_I_WF_TASK(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)}";
            }
            else
            {
                String strUp = " ";
                if (isUpdateName)
                {
                    // With isUpdateName set, the batch runs this UPDATE right after the insert. It
                    // locates the new row through @iv_id and sets its Name column to that same
                    // generated ID value.
                    strUp = "UPDATE WF_Task SET Name=@iv_id WHERE WF_Task_ID=@iv_id ";
                }

                // The batch generates the UID with newid() before the insert, so the stored
                // WF_Task_UID and the returned value are the same. It reads the new identity
                // through @@IDENTITY and ends with a SELECT. That SELECT lets executeQuery receive
                // one row holding id and uid.
                sql = (new StringBuffer()
                        .append("declare @iv_id as bigint ")
                        .append("declare @iv_uid as varchar (255) ")
                        .append("SET @iv_id = 0 ")
                        .append("SET @iv_uid = newid() ")
                        .append("INSERT INTO WF_Task (WF_Template_ID, Name, Description, Owner_ID, Status, Lock_Flag, Create_User_ID, Create_Date, Last_User_ID, Last_Update, Access_User_ID, Access_Date, Domain_ID, Starting_Date, WF_Task_UID) ")
                        .append("VALUES(?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, @iv_uid) ")
                        .append("SET @iv_id = @@IDENTITY ")
                        .append(strUp)
                        .append("select @iv_id as id, @iv_uid as uid")).toString();
            }

            cstmt = conn.prepareCall(sql);

            // From here the bind order must match both the INSERT column list and the procedure
            // signature. Inserting a value anywhere shifts every later index in both dialects.
            cstmt.setInt(idx++, data.getTemplateId());
            String tmpName = info.getName();
            // Names longer than 200 characters are cut for WF_Task only; a 250-character name is
            // stored as its first 200 characters. insertTaskStatus below receives info.getName()
            // untouched. A null name makes length() throw NullPointerException, which the generic
            // catch rethrows.
            if (tmpName.length() > 200)
            {
                tmpName = tmpName.substring(0, 200);
            }
            cstmt.setString(idx++, tmpName);
            // The description is always a single space, and Lock_Flag below always starts false
            // for a new task.
            cstmt.setString(idx++, " ");
            cstmt.setString(idx++, session.userId);
            cstmt.setInt(idx++, info.getStatus());
            cstmt.setBoolean(idx++, false);

            // The session user fills Create_User_ID, Last_User_ID and Access_User_ID alike, each
            // paired with the shared curTime value.
            cstmt.setString(idx++, session.userId);
            cstmt.setDate(idx++, curTime);

            cstmt.setString(idx++, session.userId);
            cstmt.setDate(idx++, curTime);
            cstmt.setString(idx++, session.userId);
            cstmt.setDate(idx++, curTime);

            // Position 13 carries the session's domain. Position 14, Starting_Date, takes
            // info.getCreateDate() rather than curTime, so the caller decides the task's start
            // date.
            cstmt.setString(idx++, session.getDomainId());
            cstmt.setDate(idx++, info.getCreateDate());

            if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
            {
                // After the 14 inputs idx is 15, so isUpdateName fills 15 and the ID output is
                // registered at 16. The UID output is registered at 17 without incrementing idx,
                // so idx is still 17 when execute runs.
                cstmt.setBoolean(idx++, isUpdateName);
                cstmt.registerOutParameter(idx++, Types.INTEGER);
                cstmt.registerOutParameter(idx, Types.VARCHAR);

                cstmt.execute();

                // Steps back from 17 to 16 to read the task ID, then forward to 17 for the UID.
                // Reading must use the same positions as the registrations above.
                --idx;
                taskId = cstmt.getInt(idx);
                idx++;
                taskUId = cstmt.getString(idx);
            }
            else
            {
                // The SQL Server batch is read as a result set: the id column of its single row
                // becomes taskId. taskId stays 0 if the batch returns no row.
                rs = cstmt.executeQuery();
                if (rs.next())
                {
                    taskId = rs.getInt("id");
                }
                taskUId = rs.getString("uid");
            }

            // Runs on the still-open connection before it is released. info.getWorkflowId() goes
            // into the status row's Doc_Resource_ID column. A SQLException there is logged inside
            // insertTaskStatus and does not stop this method.
            insertTaskStatus(taskId, info.getName(), info.getWorkflowId(), info.getStatus(), session.getDomainId(), conn);

            // The generated values reach info only here. A SQLException from the insert jumps past
            // these setters, leaving info's previous task ID and UID in place.
            retInfo.setTaskId(taskId);
            retInfo.setTaskUid(taskUId);
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:saveTask:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (cstmt != null)
            {
                cstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return retInfo;
    }

    /**
     * Lists a user's tasks through usp_s_task_list. The filters travel in a ContentRecord whose
     * fields are reused: publisher is the session ID, owner the user ID, activeFlag the user name
     * and statusCode the list type. folderName and title carry the start-date range, content and
     * date the last-update range, and body the task name. The procedure returns several rows per
     * task, and consecutive rows of one task fold into a single WorkflowInfo with its template
     * steps. Returns null when no row arrives or a SQLException occurs.
     */
    public static List getTaskList(ContentRecord data) throws Exception
    {
        List list = null;
        WorkflowInfo task = null;
        WFAssignments assign = null;
        WorkflowDefinition wt = null;
        String session_id = data.getPublisher();
        String user_id = data.getOwner();
        String user_name = data.getActiveFlag();
        int type = data.getStatusCode();
        String sDate = data.getFolderName();
        String eDate = data.getTitle();
        String uDate1 = data.getContent();
        String uDate2 = data.getDate();
        String task_name = data.getBody();

        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        int idx = 1;
        int lastTaskId = 0;
        int lastAsgnId = 0;
        int assignmentId = 0;
        String asgnName = null;
        Timestamp sTime = null;

        try
        {

            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            String sql;
            String dbType = AppConfig.getInstance().getProperty("DATABASE");

            if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
            {
                // Oracle gets an 11th placeholder for the REF CURSOR output registered below. SQL
                // Server returns its rows directly from the 10-parameter call.
                sql = "{call usp_s_task_list(?,?,?,?,?,?,?,?,?,?,?)}";
            }
            else
            {
                sql = "{call usp_s_task_list(?,?,?,?,?,?,?,?,?,?)}";
            }

            cstmt = conn.prepareCall(sql);
            // The bind order is fixed by the procedure's parameter list. That order is: session
            // ID, user ID, the constant -1, type, user name, four date bounds, then the task name.
            cstmt.setString(idx++, session_id);
            cstmt.setString(idx++, user_id);
            cstmt.setInt(idx++, -1);
            cstmt.setInt(idx++, type);
            cstmt.setString(idx++, user_name);
            // A null or blank bound is sent as SQL NULL. A non-blank value is parsed by the
            // deprecated java.util.Date(String) constructor. That constructor throws
            // IllegalArgumentException on text it cannot read, and the generic catch rethrows it
            // to the caller.
            if (sDate != null && sDate.trim().length() != 0)
            {
                java.sql.Date sqlDate = new java.sql.Date(new java.util.Date(sDate).getTime());
                cstmt.setDate(idx++, sqlDate);
            }
            else
            {
                cstmt.setDate(idx++, null);
            }

            // The upper bound is moved one day later, as searchTaskList does before comparing with
            // less-than. Rows on the entered end day itself therefore still fall inside the range;
            // entering the same day as start and end covers that whole day.
            if (eDate != null && eDate.trim().length() != 0)
            {
                Calendar today = Calendar.getInstance();
                today.setTime(new java.util.Date(eDate));
                today.add(Calendar.DAY_OF_MONTH, 1);
                java.sql.Date endDate = new java.sql.Date(today.getTime().getTime());
                cstmt.setDate(idx++, endDate);
            }
            else
            {
                cstmt.setDate(idx++, null);
            }

            if (uDate1 != null && uDate1.trim().length() != 0)
            {
                java.sql.Date sqlDate =
                        new java.sql.Date(new java.util.Date(uDate1).getTime());
                cstmt.setDate(idx++, sqlDate);
            }
            else
            {
                cstmt.setDate(idx++, null);
            }

            // The upper last-update bound gets the same one-day shift as the end date above.
            if (uDate2 != null && uDate2.trim().length() != 0)
            {
                Calendar today = Calendar.getInstance();
                today.setTime(new java.util.Date(uDate2));
                today.add(Calendar.DAY_OF_MONTH, 1);
                java.sql.Date endDate = new java.sql.Date(today.getTime().getTime());
                cstmt.setDate(idx++, endDate);
            }
            else
            {
                cstmt.setDate(idx++, null);
            }

            cstmt.setString(idx++, task_name);

            if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
            {
                // idx is 11 here because the task name was the last value to increment it. The
                // cursor is registered and fetched at that same position.
                cstmt.registerOutParameter(idx, OracleTypes.CURSOR);
                cstmt.execute();
                rs = ((OracleCallableStatement) cstmt).getCursor(idx);
            }
            else
            {
                rs = cstmt.executeQuery();
            }

            // The returned manager is not kept; this method does not use the template manager
            // otherwise.
            TemplateManager.getInstance();

            // Rows for one task must arrive consecutively. Grouping only compares each row with
            // the previous row's WF_Task_ID, so a task whose rows were interleaved with another
            // task's would appear more than once in the list.
            while (rs.next())
            {
                // lastTaskId starts at 0, so the first row always opens a new task unless its
                // WF_Task_ID is itself 0.
                if (rs.getInt("WF_Task_ID") != lastTaskId)
                {
                    // Task-level columns are read from the first row of each group only. Later
                    // rows of the same task contribute nothing but further steps.
                    task = new WorkflowInfo();
                    task.setTaskId(rs.getInt("WF_Task_ID"));
                    task.setName(rs.getString("Name"));
                    task.setCreateDate(rs.getDate("Starting_Date"));
                    task.setUpdateDate(rs.getDate("Last_Update"));
                    task.setOwnerId(rs.getString("Owner_ID"));
                    task.setStatus(rs.getInt("Status"));
                    task.setValidated(rs.getInt("Reviewer_Flag"));

                    // A new WorkflowDefinition is built for every task in the list, holding only
                    // ID, name and version from the row. No template is fetched from
                    // TemplateManager here.
                    wt = new WorkflowDefinition();
                    wt.setTemplateId(rs.getInt("WF_Template_ID"));
                    wt.setName(rs.getString("Template_Name"));
                    wt.setVersion(rs.getFloat("Ver_ID"));

                    // A previous assignment ID of 0 means the task's first row always creates a
                    // new step, unless the row's own WF_Assignment_ID is 0.
                    addAssignmentFromRow(rs, wt, 0);
                    task.setTemplate(wt);
                    // Steps share the template's assignment list. The list may be created only by a
                    // later row, so continuation rows set the steps again.
                    task.setSteps(wt.getAssignments());

                    // The list is created lazily, so an empty result set leaves list null rather
                    // than empty.
                    if (list == null)
                    {
                        list = new LinkedList();
                    }
                    list.add(task);
                    // Both trackers move to the current row. A step ID repeated on consecutive
                    // rows of the same task is then recognised and added only once.
                    lastAsgnId = rs.getInt("WF_Assignment_ID");
                    lastTaskId = rs.getInt("WF_Task_ID");
                }
                else
                {
                    // Continuation row: wt and task still refer to the objects created for this
                    // task's first row. Each further step is appended to that same template.
                    addAssignmentFromRow(rs, wt, lastAsgnId);
                    task.setSteps(wt.getAssignments());
                    lastAsgnId = rs.getInt("WF_Assignment_ID");
                }
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getTaskList:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
            if (cstmt != null)
            {
                cstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return list;
    }

    /**
     * Builds a SELECT over WF_Task joined to WF_Template and returns one WorkflowInfo per task,
     * newest Starting_Date first, or null when nothing matches. Each task carries only its
     * template's ID, name and version; no steps are loaded. The statusCode in data picks the
     * status filter and which date bounds are allowed. Every placeholder the switch adds is bound
     * later in the same order.
     */
    public static List searchTaskList(ContentRecord data) throws Exception
    {
        List list = null;
        WorkflowInfo task = null;
        WorkflowDefinition wt = null;
        data.getPublisher();
        String user_id = data.getOwner();
        int type = data.getStatusCode();
        String sDate = data.getFolderName();
        String eDate = data.getTitle();
        String uDate1 = data.getContent();
        String uDate2 = data.getDate();
        String task_name = data.getBody();


        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;
        String statusCond = null;
        String dateCond = "";
        String nameCond = "";

        // Type 0 excludes Status 4 and may filter on Starting_Date. Type 1 keeps only Status 4 and
        // may also filter on Last_Update. Type 2 applies no status filter. Only these three values
        // assign statusCond.
        switch (type)
        {
            case 0:
                statusCond = "AND ta.Status<>4 ";
                if (sDate != null && sDate.trim().length() != 0)
                {
                    // Each non-blank bound appends one placeholder. For type 0 with both dates
                    // given, dateCond holds two Starting_Date placeholders, and these are bound
                    // before the name pattern and the domain.
                    dateCond += " AND ta.Starting_Date >= ? ";
                }
                if (eDate != null && eDate.trim().length() != 0)
                {
                    dateCond += " AND ta.Starting_Date < ? ";
                }
                break;
            case 1:
                statusCond = "AND ta.Status=4 ";
                if (sDate != null && sDate.trim().length() != 0)
                {
                    dateCond += " AND ta.Starting_Date >= ? ";
                }
                if (eDate != null && eDate.trim().length() != 0)
                {
                    dateCond += " AND ta.Starting_Date < ? ";
                }
                if (uDate1 != null && uDate1.trim().length() != 0)
                {
                    dateCond += " AND ta.Last_Update >= ? ";
                }
                if (uDate2 != null && uDate2.trim().length() != 0)
                {
                    dateCond += " AND ta.Last_Update < ? ";
                }
                break;
            case 2:
                statusCond = "";
                if (sDate != null && sDate.trim().length() != 0)
                {
                    dateCond += " AND ta.Starting_Date >= ? ";
                }
                if (eDate != null && eDate.trim().length() != 0)
                {
                    dateCond += " AND ta.Starting_Date < ? ";
                }
                break;
        }

        // Null or empty text adds no name condition. A string of spaces is not empty, so it adds
        // one: two spaces become the pattern %%%%, which matches every name.
        boolean hasNameCond = task_name != null && !task_name.equals("");
        if (hasNameCond)
        {
            nameCond = " AND Upper(ta.Name) like ? ";
        }

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            // Placeholder order in the finished SQL: start date, end date, update start and update
            // end (type 1 only), name pattern, then domain. The binding block below must keep
            // exactly this order.
            StringBuffer sql = new StringBuffer()
                    .append("SELECT ta.WF_Task_ID, ta.WF_Template_ID,ta.Name,ta.Starting_Date,ta.Last_Update,ta.Owner_ID,ta.Status, te.Name as Template_Name, te.Ver_ID FROM WF_Task ta, WF_Template te WHERE ta.WF_Template_ID=te.WF_Template_ID ")
                    .append(statusCond)
                    .append(dateCond)
                    .append(nameCond)
                    .append("AND ta.Domain_ID=? ")
                    .append("ORDER BY ta.Starting_Date DESC");

            pstmt = conn.prepareStatement(sql.toString());

            // These guards repeat the tests used to build dateCond, which keeps bindings and
            // placeholders aligned. The start bound is used as parsed, and the end bound is
            // shifted one day.
            if (sDate != null && sDate.trim().length() != 0)
            {
                java.sql.Date sqlDate = new java.sql.Date(new java.util.Date(sDate).getTime());
                pstmt.setDate(idx++, sqlDate);
            }

            if (eDate != null && eDate.trim().length() != 0)
            {
                Calendar today = Calendar.getInstance();
                today.setTime(new java.util.Date(eDate));
                today.add(Calendar.DAY_OF_MONTH, 1);
                java.sql.Date endDate = new java.sql.Date(today.getTime().getTime());
                pstmt.setDate(idx++, endDate);
            }

            // Update bounds are bound only for type 1, because only case 1 appended their
            // placeholders. For types 0 and 2, any update dates in data are ignored.
            if (type == 1)
            {
                if (uDate1 != null && uDate1.trim().length() != 0)
                {
                    java.sql.Date sqlDate =
                            new java.sql.Date(new java.util.Date(uDate1).getTime());
                    pstmt.setDate(idx++, sqlDate);
                }

                if (uDate2 != null && uDate2.trim().length() != 0)
                {
                    Calendar today = Calendar.getInstance();
                    today.setTime(new java.util.Date(uDate2));
                    today.add(Calendar.DAY_OF_MONTH, 1);
                    java.sql.Date endDate = new java.sql.Date(today.getTime().getTime());
                    pstmt.setDate(idx++, endDate);
                }
            }
            if (hasNameCond)
            {
                // spaces in the search text act as wildcards
                pstmt.setString(idx++, "%" + task_name.toUpperCase().replaceAll(" ", "%") + "%");
            }
            // The final placeholder is ta.Domain_ID, and the value bound to it is data.getOwner().
            pstmt.setString(idx++, user_id);

            rs = pstmt.executeQuery();

            // Each row becomes a separate task; unlike getTaskList there is no grouping, because
            // the join yields one row per task.
            while (rs.next())
            {
                task = new WorkflowInfo();
                task.setTaskId(rs.getInt("WF_Task_ID"));
                task.setName(rs.getString("Name"));
                task.setCreateDate(rs.getDate("Starting_Date"));
                task.setUpdateDate(rs.getDate("Last_Update"));
                task.setOwnerId(rs.getString("Owner_ID"));
                task.setStatus(rs.getInt("Status"));

                wt = new WorkflowDefinition();
                wt.setTemplateId(rs.getInt("WF_Template_ID"));
                wt.setName(rs.getString("Template_Name"));
                wt.setVersion(rs.getFloat("Ver_ID"));
                task.setTemplate(wt);

                if (list == null)
                {
                    list = new LinkedList();
                }
                list.add(task);
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getTaskList:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return list;
    }

    /**
     * Adds the step on the current row to wt, choosing the kind by WF_Action_ID. A value of -1
     * builds a WFStartStep, 0 builds a WFEndStep, and anything else appends a WFAssignments to
     * wt's assignment list. When the row's WF_Assignment_ID equals lastAsgnId, the row repeats the
     * step just handled and no new object is made. For example, rows with actions -1, 3, 3, 0 and
     * IDs 10, 11, 11, 12 give start step 10, one assignment 11 and end step 12.
     */
    private static void addAssignmentFromRow(
            ResultSet rs, WorkflowDefinition wt, int lastAsgnId) throws Exception
                    {
        int assignmentId = rs.getInt("WF_Assignment_ID");
        WFStartStep start = null;
        WFEndStep end = null;
        WFAssignments assignment = null;

        if (rs.getInt("WF_Action_ID") == -1)
        {
            if (assignmentId == lastAsgnId)
            {
                wt.getStartStep();
            }
            else
            {
                // Check_View_Permission is read only on start-step rows. The constructor gets null
                // for its first two arguments and the template's ID.
                String name = rs.getString("Assignment_Name");
                boolean hasViewPerm = rs.getBoolean("Check_View_Permission");

                start = new WFStartStep(null, null, wt.getTemplateId(), name,
                        assignmentId, hasViewPerm);
                wt.setStartStep(start);
            }
        }
        else if (rs.getInt("WF_Action_ID") == 0)
        {
            if (assignmentId == lastAsgnId)
            {
                wt.getEndStep();
            }
            else
            {
                // WF_NP_ID, Distribute_Method and Show_Document are read only when the action ID
                // is 0. Rows of other step kinds may leave these columns empty without effect.
                String name = rs.getString("Assignment_Name");
                int np = rs.getInt("WF_NP_ID");
                int distMethod = rs.getInt("Distribute_Method");
                boolean isReviewerSeePublish = rs.getBoolean("Show_Document");

                end = new WFEndStep(null, null, wt.getTemplateId(), name,
                        assignmentId, np, distMethod, isReviewerSeePublish);
                wt.setEndStep(end);
            }
        }
        else
        {
            // The template's list is created on the first middle step and stored back with
            // setAssignments. Later rows then append to that same list, which getTaskList also
            // hands to the task as its steps.
            List asgnList = wt.getAssignments();
            if (assignmentId == lastAsgnId)
            {
                // A repeated middle step resolves to the list's last element, which is the one the
                // previous row appended.
                assignment = (WFAssignments) asgnList.get(asgnList.size() - 1);
            }
            else
            {
                assignment = new WFAssignments();
                if (asgnList == null)
                {
                    asgnList = new LinkedList();
                    wt.setAssignments(asgnList);
                }

                // Each middle step keeps a back reference to its template and the Prev_ID,
                // Agree_ID and Reject_ID links from the row. Its type ID is the action ID that
                // selected this branch.
                assignment.setWfTemplate(wt);
                assignment.setWfAssignmentId(assignmentId);
                assignment.setPrevId(rs.getInt("Prev_ID"));
                assignment.setAgreeId(rs.getInt("Agree_ID"));
                assignment.setRejectId(rs.getInt("Reject_ID"));
                assignment.setName(rs.getString("Assignment_Name"));
                assignment.setTypeId(rs.getInt("WF_Action_ID"));

                asgnList.add(assignment);
            }
        }
    }

    /**
     * Loads one task by ID. It reads the WF_Task row, gets the template for the session from
     * TemplateManager, attaches each template step's newest status via getAsgnStatus, and lists
     * the linked documents via loadTaskDocs. Returns null when no row matches or on a
     * SQLException. Each getAsgnStatus call takes a connection, and its transaction lookup takes
     * another, while this method still holds its own. One call can therefore hold three
     * connections at once.
     */
    public static WorkflowInfo getWfTask(UserSession session, int wftaskId) throws Exception
            {
        WorkflowInfo wt = null;
        WorkflowDefinition workflow = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            // Selects only WF_Task columns; steps and statuses come from the template and from
            // later queries.
            StringBuffer sql = new StringBuffer()
                    .append("SELECT distinct ta.WF_Task_ID, ta.WF_Template_ID, ta.Name, ta.Description, ta.Starting_Date, ta.Owner_ID, ta.WF_Task_UID, ta.Status ")
                    .append("FROM WF_Task ta ")
                    .append("WHERE ta.WF_Task_ID=? ");
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(idx++, wftaskId);

            rs = pstmt.executeQuery();
            TemplateManager manager = TemplateManager.getInstance();

            int asgnCounter = 0;
            List asgnList = null;
            WFAssignments asgn = null;

            if (rs.next())
            {
                wt = new WorkflowInfo();

                // The template comes from TemplateManager rather than from this query. The
                // assignment objects it holds receive the status set below.
                workflow = manager.getTemplate(session, rs.getInt("WF_Template_ID"));

                wt.setTemplate(workflow);
                wt.setTaskId(rs.getInt("WF_Task_ID"));
                wt.setName(rs.getString("Name"));
                wt.setCreateDate(rs.getDate("Starting_Date"));
                wt.setOwnerId(rs.getString("Owner_ID"));
                wt.setTaskUid(rs.getString("WF_Task_UID"));
                wt.setStatus(rs.getInt("Status"));

                // If getTemplate returns null, asgnList stays null: the task gets a null step list
                // and no status lookups run.
                if (workflow != null)
                {
                    asgnList = workflow.getAssignments();
                }

                if (asgnList != null)
                {
                    // Costs two queries per step. A template with 8 steps runs 8 status lookups,
                    // each followed by its transaction lookup: 16 queries beyond the task query.
                    for (int i = 0; i < asgnList.size(); ++i)
                    {
                        asgn = (WFAssignments) asgnList.get(i);
                        asgn.setWfAsgnStatus(getAsgnStatus(asgn, wt));
                    }
                }

                wt.setSteps(asgnList);

                // Runs while this method's statement and connection are still open. It uses the
                // static connectionManager as set at the top of this call.
                loadTaskDocs(wt, wftaskId);
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getWfTask:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return wt;
    }

    /**
     * Loads a task like getWfTask, but takes its steps from loadAssignments. That method returns
     * one entry per WF_Assignment_Status row of the task, in status order, each with its own
     * transactions. A step that was visited twice therefore appears twice. getWfTask instead lists
     * each template step once, with only its newest status. The linked documents are loaded the
     * same way in both.
     */
    public static WorkflowInfo getWfTaskFromTransaction(UserSession session, int wftaskId) throws Exception
    {
        WorkflowInfo wt = null;
        WorkflowDefinition workflow = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            StringBuffer sql = new StringBuffer()
                    .append("SELECT distinct ta.WF_Task_ID, ta.WF_Template_ID, ta.Name, ta.Description, ta.Starting_Date, ta.Owner_ID, ta.WF_Task_UID, ta.Status ")
                    .append("FROM WF_Task ta ")
                    .append("WHERE ta.WF_Task_ID=? ");
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(idx++, wftaskId);

            rs = pstmt.executeQuery();
            TemplateManager manager = TemplateManager.getInstance();

            int asgnCounter = 0;
            List asgnList = null;
            WFAssignments asgn = null;

            if (rs.next())
            {
                wt = new WorkflowInfo();

                workflow = new WorkflowDefinition();
                int templateId = rs.getInt("WF_Template_ID");
                workflow.setTemplateId(templateId);
                // getTemplate's result replaces the object built above. That result is both stored
                // on the task and passed to loadAssignments as the back reference for every loaded
                // step.
                workflow = manager.getTemplate(session, templateId);

                wt.setTemplate(workflow);
                wt.setTaskId(rs.getInt("WF_Task_ID"));
                wt.setName(rs.getString("Name"));
                wt.setCreateDate(rs.getDate("Starting_Date"));
                wt.setOwnerId(rs.getString("Owner_ID"));
                wt.setTaskUid(rs.getString("WF_Task_UID"));
                wt.setStatus(rs.getInt("Status"));

                // A task without status rows gets a null step list, because loadAssignments
                // creates its list only on the first row.
                wt.setSteps(loadAssignments(workflow, wftaskId, session));

                loadTaskDocs(wt, wftaskId);
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getWfTaskFromTransaction:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return wt;
    }

    /**
     * Sets task's operators to one CounterPair per document linked to the task, holding the
     * transaction ID and Doc_Resource_ID, ordered by WF_Task_Doc_ID. With no linked documents,
     * setOperators receives null. Only SQLException is caught, so other exceptions reach the
     * caller without a log line; the connection is still released in finally.
     */
    private static void loadTaskDocs(WorkflowInfo task, int taskId) throws Exception
            {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List ret = null;
        int idx = 1;

        try
        {
            // Keeps the static manager set by the calling method. An AppConfig instance is built
            // only when the field is still null.
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            // Documents are reached through the task's status rows and their transactions. A
            // document attached under any step of the task is listed, once for each link row.
            stmt = conn.prepareStatement("SELECT d.WF_Transaction_ID, " +
                    "d.Doc_Resource_ID " +
                    "FROM WF_Assignment_Status a, WF_Transaction t, WF_Task_Doc d " +
                    "WHERE a.WF_Task_ID=? AND a.WF_Asgn_Status_ID=t.WF_Asgn_Status_ID AND " +
                    "t.WF_Transaction_ID=d.WF_Transaction_ID " +
                    "ORDER BY D.WF_Task_Doc_ID ");
            stmt.setInt(1, taskId);
            rs = stmt.executeQuery();

            while (rs.next())
            {
                if (ret == null)
                {
                    ret = new LinkedList();
                }

                CounterPair dts = new CounterPair();
                dts.setTransactionId(rs.getInt("WF_Transaction_ID"));
                dts.setDocResourceId(rs.getInt("Doc_Resource_ID"));

                ret.add(dts);
            }
            task.setOperators(ret);
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:buildDataFromTaskDocTable:", s);
            s.printStackTrace();
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }

            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }

            rs = null;
        }
    }

    /**
     * Lists the transactions of one status row. The status ID is read from the item.
     * Returns null when there are none.
     */
    public static List getTransactionsByStatus(WorkflowItem info) throws Exception
            {
        // Collects every transaction of the status row in info into a fresh list. The list stays
        // null when none exist or when a SQLException occurs. Without an ORDER BY, the database
        // decides the order.
        List transactions = null;
        WFTransaction msginfo = null;
        Connection conn = null;
        PreparedStatement s_stmt = null;
        ResultSet rs = null;
        int idx = 1;
        int nMsg = 0;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            s_stmt = conn.prepareStatement("SELECT WF_Transaction_ID, Action_User_ID, " +
                    "IP_Address, Action_Type, Action_Date, Attachment_ID, Attachment_Name, Message " +
                    "FROM WF_Transaction " +
                    "WHERE WF_Asgn_Status_ID=? ");
            // Only the status ID of info takes part in the query; its other fields are not read.
            s_stmt.setInt(idx++, info.getAsgnStatusId());
            rs = s_stmt.executeQuery();
            while (rs.next())
            {
                int i = 1;
                if (transactions == null)
                {
                    transactions = new LinkedList();
                }
                msginfo = new WFTransaction();
                // The transaction columns are read in select order:
                // ID, user, IP, action type, date, attachment ID, attachment name, message. The
                // same order is used in getTransactionsByTask and getTransaction.
                msginfo.setTransactionId(rs.getInt(i++));
                msginfo.setActionUserId(rs.getString(i++));
                msginfo.setIpAddress(rs.getString(i++));
                msginfo.setActionType(rs.getInt(i++));
                msginfo.setActionDate(rs.getDate(i++));
                msginfo.setAttachmentId(rs.getInt(i++));

                msginfo.setAttachmentName(rs.getString(i++));
                msginfo.setMessage(rs.getString(i++));
                // Every transaction refers back to the same info object. getAsgnStatus passes its
                // recentStatus here, so the transactions point at the item that will hold them.
                msginfo.setAssignment(info);

                transactions.add(msginfo);
                msginfo = null;
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getWfTransactionList:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (s_stmt != null)
            {
                s_stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return transactions;
    }

    /**
     * Returns every transaction of the task across all steps, ordered by WF_Transaction_ID, or
     * null when there are none or a SQLException occurs. Each transaction links to a WorkflowItem
     * for its status row. That item holds a WFAssignments carrying only the step ID and name.
     */
    public static List getTransactionsByTask(WorkflowInfo task) throws Exception
            {
        List transactions = null;
        WFTransaction msginfo = null;
        WorkflowItem asgn = null;
        WFAssignments assignment = null;
        Connection conn = null;
        PreparedStatement s_stmt = null;
        ResultSet rs = null;
        int idx = 1;
        int lastStatusId = 0;
        int lastAsgnId = 0;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            // Column order matters: the first eight match getTransactionsByStatus, and then come
            // status ID, assignment ID and step name as columns 9 to 11.
            s_stmt = conn.prepareStatement("SELECT t.WF_Transaction_ID, t.Action_User_ID, " +
                    "t.IP_Address, t.Action_Type, t.Action_Date, t.Attachment_ID, t.Attachment_Name, t.Message, s.WF_Asgn_Status_ID, s.WF_Assignment_ID, a.Name " +
                    "FROM WF_Transaction t, WF_Assignment_Status s, WF_Assignments a " +
                    "WHERE t.WF_Asgn_Status_ID=s.WF_Asgn_Status_ID AND " +
                    " s.WF_Task_ID=? AND s.WF_Assignment_ID=a.WF_Assignment_ID " +
                    "ORDER BY WF_Transaction_ID");
            s_stmt.setInt(idx++, task.getTaskId());
            rs = s_stmt.executeQuery();
            while (rs.next())
            {
                int i = 1;
                int n;
                if (transactions == null)
                {
                    transactions = new LinkedList();
                }
                msginfo = new WFTransaction();
                msginfo.setTransactionId(rs.getInt(i++));
                msginfo.setActionUserId(rs.getString(i++));
                msginfo.setIpAddress(rs.getString(i++));
                msginfo.setActionType(rs.getInt(i++));
                msginfo.setActionDate(rs.getDate(i++));
                msginfo.setAttachmentId(rs.getInt(i++));
                msginfo.setAttachmentName(rs.getString(i++));
                msginfo.setMessage(rs.getString(i++));

                // i is 9 here. Columns 10 and 11 are read only when the status changes, so the
                // index moves only as far as needed.
                int statusId = rs.getInt(i++);
                // Grouping compares with the previous row only. Because rows are ordered by
                // transaction ID, a status that reappears after another status gets a fresh
                // WorkflowItem rather than the earlier one.
                if (statusId != lastStatusId)
                {
                    asgn = new WorkflowItem();
                    asgn.setAsgnStatusId(statusId);
                    // When the status changes but the step does not, the name column is skipped
                    // and the earlier WFAssignments is shared. Rows (transaction 1, status 5, step
                    // 7), (2, 5, 7) and (3, 6, 7) give transactions 1 and 2 one item for status 5.
                    // Transaction 3 gets a new item for status 6 that shares the step-7 object.
                    if ((n = rs.getInt(i++)) != lastAsgnId)
                    {
                        assignment = new WFAssignments();
                        assignment.setWfAssignmentId(n);
                        assignment.setName(rs.getString(i++));
                        lastAsgnId = n;
                    }
                    asgn.setAssignments(assignment);
                    lastStatusId = statusId;
                }
                msginfo.setAssignment(asgn);

                transactions.add(msginfo);
                msginfo = null;
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getWfTransactionList:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (s_stmt != null)
            {
                s_stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return transactions;
    }

    /**
     * Finds a step of the template by position. wfAssignmentId -1 asks for the step with
     * WF_Action_ID -1, -2 for the step with WF_Action_ID 0, and any other value for the step whose
     * Prev_ID equals it. When several rows match, the loop keeps the last one returned. With no
     * match the result is -1. The connection is taken before the try, so a failure there is not
     * logged by this method.
     */
    public static int getNextAssignmentId(int wftemplateId, int wfAssignmentId) throws Exception
            {
        PreparedStatement s_stmt = null;
        ResultSet rs = null;
        int next_tasks = -1;
        connectionManager = DbConnectionManager
                .getDefaultInstance();
        Connection conn = connectionManager.getConnection();
        int idx = 1;
        try
        {
            // The two negative sentinels are mapped onto action IDs. The sentinel itself is never
            // sent to the database.
            if (wfAssignmentId == -1)
            {
                s_stmt = conn.prepareStatement("select WF_Assignment_ID from wf_assignments where WF_Template_ID = ? and WF_Action_ID = -1");
                s_stmt.setInt(idx++, wftemplateId);
            }
            else if (wfAssignmentId == -2)
            {
                s_stmt = conn.prepareStatement("select WF_Assignment_ID from wf_assignments where WF_Template_ID = ? and WF_Action_ID = 0");
                s_stmt.setInt(idx++, wftemplateId);
            }
            else
            {
                s_stmt = conn.prepareStatement("select WF_Assignment_ID from wf_assignments where WF_Template_ID = ? and Prev_ID = ?");
                s_stmt.setInt(idx++, wftemplateId);
                s_stmt.setInt(idx++, wfAssignmentId);
            }
            rs = s_stmt.executeQuery();
            // Every row overwrites next_tasks. For a step followed by two branches sharing one
            // Prev_ID, only the last row the database returns is reported.
            while (rs.next())
            {
                next_tasks = rs.getInt(1);
            }

        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getWfTransactionList:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (s_stmt != null)
            {
                s_stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return next_tasks;
    }

    /**
     * Returns the task's path as one int per WF_Assignment_Status row, in status-ID order, trimmed
     * to its real length. Rows with WF_Action_ID -1 or 10 become -1, the row with 0 becomes -2,
     * and every other row contributes its step's Prev_ID. When the path does not end in -2 and the
     * last row read has an end date, findAgreePrevId supplies one more element. Returns null after
     * a SQLException.
     */
    public static int[] getTaskStatusPath(int taskId) throws Exception
            {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int prevId = 0;
        int action = 0;
        // Fixed 200-slot buffer; the values are copied into an exact-length array before
        // returning.
        int path[] = new int[200];
        int prevIdsArr[] = null;
        Timestamp start_date = null;
        boolean isStart = true;

        int wf_template_id = 0;
        int agree_id = 0;
        int reject_id = 0;
        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            conn = connectionManager.getConnection();
            // Columns are read by position: 1 end_date, 2 prev_id, 3 wf_action_id, 4
            // wf_template_id, 5 Agree_ID, 6 Reject_id. The right join keeps status rows without a
            // matching step; their step columns read as 0 through getInt, so such a row adds -2.
            stmt = conn.prepareStatement("select s.end_date,a.prev_id,a.wf_action_id,wf_template_id,Agree_ID,Reject_id" +
                    " from wf_assignments a right join WF_Assignment_Status s " +
                    " on (a.WF_Assignment_ID = s.WF_Assignment_ID) " +
                    "where WF_Task_ID = ? order by s.wf_asgn_status_id");

            stmt.setInt(1, taskId);
            rs = stmt.executeQuery();
            int count = 0;
            // At most 200 rows are stored. rs.next() is tested before the count, so the 201st row
            // is fetched but not kept.
            while (rs.next() && count < 200)
            {

                // Example: rows with actions -1, 5 and 5 whose Prev_IDs are 0, 20 and 21 give the
                // path -1, 20, 21. A following row with action 0 would append -2.
                action = rs.getInt(3);
                if (action == -1){
                    path[count] = -1;
                }
                else if (action == 0){
                    path[count] = -2;
                }
                else if (action == 10){
                    path[count] = -1;
                }
                else {
                    path[count] = rs.getInt(2);
                }
                // These variables are overwritten on each row, so after the loop they describe the
                // last row read. start_date holds column 1, s.end_date.
                start_date = rs.getTimestamp(1);
                wf_template_id = rs.getInt(4);
                agree_id = rs.getInt(5);
                reject_id = rs.getInt(6);
                count++;
            }

            // Example: a path of -1, 20 whose last row has an end date, Agree_ID 30 and Reject_ID
            // 31 asks for a WF_Action_ID 10 step whose Prev_ID is 30 or 31. If such a step has
            // Prev_ID 30, the path becomes -1, 20, 30; with no match, 0 is appended.
            if (count > 0 &&path[count - 1] != -2 && start_date!= null){
                path[count] = findAgreePrevId(wf_template_id,agree_id,reject_id);
                count++;
            }

            prevIdsArr = new int[count];
            for (int i = 0; i < count; i++)
            {
                prevIdsArr[i] = path[i];
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getWfTransactionList:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return prevIdsArr;
    }

    /**
     * Looks for steps of the template with WF_Action_ID 10 whose Prev_ID equals agreeId or
     * rejectId, and returns the Prev_ID of the last row read. Returns 0 when nothing matches or a
     * SQLException occurs. A non-zero result is always one of the two IDs passed in, so it tells
     * the caller which of the two branches has such a step.
     */
    private static int findAgreePrevId(int wf_template_id,int agreeId, int rejectId) throws Exception
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int prevId = 0;
        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            conn = connectionManager.getConnection();

            // The OR lets one query cover both branches; when both match, the later row the
            // database returns decides the value.
            stmt = conn.prepareStatement("select prev_id from wf_assignments where wf_action_id = 10 and " +
                    " wf_template_id = ? and (prev_id = ? or prev_id = ?)");
            stmt.setInt(1,wf_template_id);
            stmt.setInt(2, agreeId );
            stmt.setInt(3, rejectId);

            rs = stmt.executeQuery();
            while (rs.next())
            {
                prevId = rs.getInt(1);
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getWfTransactionList:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return prevId;
    }

    /**
     * Same query and grouping as getTransactionsByTask, narrowed to one step by s.WF_Assignment_ID
     * and ordered by transaction ID. Every row carries the same step ID, so one WFAssignments is
     * built on the first row and shared by all status items. Returns null when nothing matches or
     * on a SQLException.
     */
    public static List getTransactionsByTaskAndAssignment(int taskId, int assignmentId) throws Exception
    {
        List transactions = null;
        WFTransaction msginfo = null;
        WorkflowItem asgn = null;
        WFAssignments assignment = null;
        Connection conn = null;
        PreparedStatement s_stmt = null;
        ResultSet rs = null;
        int idx = 1;
        int lastStatusId = 0;
        int lastAsgnId = 0;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT t.WF_Transaction_ID, t.Action_User_ID, t.IP_Address, t.Action_Type, ")
                    .append("t.Action_Date, t.Attachment_ID, t.Attachment_Name, t.Message, ")
                    .append("s.WF_Asgn_Status_ID, s.WF_Assignment_ID, a.Name ")
                    .append("FROM WF_Transaction t, WF_Assignment_Status s, WF_Assignments a ")
                    .append("WHERE t.WF_Asgn_Status_ID=s.WF_Asgn_Status_ID AND  s.WF_Task_ID=? AND ")
                    .append("s.WF_Assignment_ID=? AND s.WF_Assignment_ID=a.WF_Assignment_ID ")
                    .append("ORDER BY WF_Transaction_ID");

            s_stmt = conn.prepareStatement(sql.toString());
            // Bound in placeholder order: task ID first, then the step ID.
            s_stmt.setInt(idx++, taskId);
            s_stmt.setInt(idx++, assignmentId);
            rs = s_stmt.executeQuery();

            while (rs.next())
            {
                int i = 1;
                int n;
                if (transactions == null)
                {
                    transactions = new LinkedList();
                }
                msginfo = new WFTransaction();
                msginfo.setTransactionId(rs.getInt(i++));
                msginfo.setActionUserId(rs.getString(i++));
                msginfo.setIpAddress(rs.getString(i++));
                msginfo.setActionType(rs.getInt(i++));
                msginfo.setActionDate(rs.getDate(i++));
                msginfo.setAttachmentId(rs.getInt(i++));
                msginfo.setAttachmentName(rs.getString(i++));
                msginfo.setMessage(rs.getString(i++));

                int statusId = rs.getInt(i++);
                if (statusId != lastStatusId)
                {
                    asgn = new WorkflowItem();
                    asgn.setAsgnStatusId(statusId);
                    if ((n = rs.getInt(i++)) != lastAsgnId)
                    {
                        assignment = new WFAssignments();
                        assignment.setWfAssignmentId(n);
                        assignment.setName(rs.getString(i++));
                        lastAsgnId = n;
                    }
                    asgn.setAssignments(assignment);
                    lastStatusId = statusId;
                }
                msginfo.setAssignment(asgn);

                transactions.add(msginfo);
                msginfo = null;
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getWfTransactionList:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (s_stmt != null)
            {
                s_stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return transactions;
    }

    /**
     * Returns the newest WF_Assignment_Status row, the one with the highest ID, for this step
     * within the task. The result is a WorkflowItem tied to both task and asgn, with its
     * transactions loaded through getTransactionsByStatus. Returns null when the step has not been
     * reached in this task. Only the step's and task's IDs are read from the arguments.
     */
    public static WorkflowItem getAsgnStatus(WFAssignments asgn, WorkflowInfo task) throws
            Exception
            {
        WorkflowItem recentStatus = null;
        Connection conn = null;
        PreparedStatement s_stmt = null;
        ResultSet rs = null;
        int idx = 1;
        String sql;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            String dbType = AppConfig.getInstance().getProperty("DATABASE");

            // Oracle needs the ordered subquery because ROWNUM is assigned before ORDER BY at the
            // same query level. SQL Server applies TOP 1 after its ORDER BY directly.
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
            {
                sql = "SELECT * FROM ( " +
                        "SELECT WF_Asgn_Status_ID, Status, " +
                        "Start_Date, End_Date FROM WF_Assignment_Status " +
                        "WHERE WF_Assignment_ID=? AND WF_Task_ID=? " +
                        "ORDER BY WF_Asgn_Status_ID DESC )" +
                        "WHERE ROWNUM <= 1";
            }
            else
            {
                sql = "SELECT TOP 1 WF_Asgn_Status_ID, Status, " +
                        "Start_Date, End_Date FROM WF_Assignment_Status " +
                        "WHERE WF_Assignment_ID=? AND WF_Task_ID=? " +
                        "ORDER BY WF_Asgn_Status_ID DESC";
            }

            s_stmt = conn.prepareStatement(sql);
            s_stmt.setInt(idx++, asgn.getWfAssignmentId());
            s_stmt.setInt(idx++, task.getTaskId());
            rs = s_stmt.executeQuery();

            // At most one row arrives, so recentStatus is either the newest status or stays null.
            if (rs.next())
            {
                recentStatus = new WorkflowItem();
                recentStatus.setAsgnStatusId(rs.getInt("WF_Asgn_Status_ID"));
                recentStatus.setStatus(rs.getInt("Status"));
                recentStatus.setStartDate(rs.getDate("Start_Date"));
                recentStatus.setEndDate(rs.getDate("End_Date"));
                recentStatus.setOwnerRef(task);
                recentStatus.setAssignments(asgn);
            }
            // The transaction lookup runs while this method's statement and connection are still
            // open, and it takes a second connection from the manager.
            if (recentStatus != null)
            {
                recentStatus
                        .setItems(getTransactionsByStatus(recentStatus));
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getAsgnStatus:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (s_stmt != null)
            {
                s_stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return recentStatus;
    }

    /**
     * Finds the first task in the session's domain whose Doc_Resource_ID equals the argument. It
     * builds the task like getWfTask, with its template from TemplateManager and each step's
     * newest status. Unlike getWfTask, it sets no task UID and loads no linked documents. Returns
     * null when nothing matches or on a SQLException.
     */
    public static WorkflowInfo getWfTaskByResId(UserSession session, int wfdocresource)
            throws Exception
            {
        WorkflowInfo wt = null;
        WorkflowDefinition workflow = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            pstmt = conn.prepareStatement("SELECT distinct ta.WF_Task_ID, ta.WF_Template_ID, " +
                    "ta.Doc_Resource_ID, ta.Name, ta.Description, " +
                    "ta.Starting_Date, ta.Owner_ID, ta.Status " +
                    "FROM WF_Task ta " +
                    "WHERE ta.Doc_Resource_ID=? AND " +
                    "ta.Domain_ID=? ");
            pstmt.setInt(idx++, wfdocresource);
            // session.domainId is read as a field here, where other methods call
            // session.getDomainId().
            pstmt.setString(idx++, session.domainId);
            rs = pstmt.executeQuery();
            TemplateManager manager = TemplateManager.getInstance();

            int asgnCounter = 0;
            List asgnList = null;
            WFAssignments asgn = null;
            // Only the first matching row is used; without an ORDER BY, the database decides which
            // task that is when several share the resource.
            if (rs.next())
            {
                wt = new WorkflowInfo();

                workflow = new WorkflowDefinition();
                int templateId = rs.getInt("WF_Template_ID");
                workflow.setTemplateId(templateId);
                workflow = manager.getTemplate(session, templateId);

                wt.setTemplate(workflow);
                wt.setTaskId(rs.getInt("WF_Task_ID"));
                wt.setName(rs.getString("Name"));
                wt.setCreateDate(rs.getDate("Starting_Date"));
                wt.setOwnerId(rs.getString("Owner_ID"));
                wt.setStatus(rs.getInt("Status"));

                // Each step's status is looked up with a connection of its own while this method
                // holds one, exactly as in getWfTask.
                asgnList = workflow.getAssignments();
                if (asgnList != null)
                {
                    for (int i = 0; i < asgnList.size(); ++i)
                    {
                        asgn = (WFAssignments) asgnList.get(i);
                        asgn.setWfAsgnStatus(getAsgnStatus(asgn, wt));
                    }
                }
                wt.setSteps(asgnList);
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getWfTaskByResId:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return wt;
    }

    /**
     * Removes a task and the rows that depend on it, all on one connection. The notifications are
     * then cleared through deleteTaskNotifications on a connection of its own. A SQLException in
     * any step is logged and skips the remaining steps. No commit or rollback is issued here, so
     * the connection's own settings decide what happens to deletions already made.
     */
    public static void deleteTask(int id) throws Exception
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        int idx = 0;

        try
        {
            // Uses the static manager as an earlier call left it. An instance is built from
            // AppConfig only when the field is null; the default instance is not re-read.
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            // The statement passed in is reassigned inside each helper, so the statement closed in
            // finally here is always the null local. Each helper closes its own statement.
            deleteTaskDocs(conn, stmt, id);
            // Order matters for the subqueries. Documents are found through transactions, and
            // transactions through status rows. Deleting status rows first would leave the two
            // earlier deletes with nothing to match.
            deleteTaskTransactions(conn, stmt, id);
            deleteAssignmentStatusRows(conn, stmt, id);
            deleteTaskRow(conn, stmt, id);
            deleteTaskStatusRows(conn, stmt, id);

            // Runs only if all five deletes above completed without an exception.
            deleteTaskNotifications(id);
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getTaskCount:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Deletes the task's WF_Task_Status rows, as written by insertTaskStatus. The statement is
     * closed even when the update throws, and the exception goes on to deleteTask.
     */
    private static void deleteTaskStatusRows(Connection conn, PreparedStatement stmt, int id) throws SQLException
    {
        stmt = conn.prepareStatement("DELETE FROM WF_Task_Status WHERE " +
                "WF_Task_ID =?");
        try
        {
            stmt.setInt(1, id);
            stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Must run before deleteAssignmentStatusRows, because the IN subquery finds the task's
     * transactions only through its WF_Assignment_Status rows.
     */
    private static void deleteTaskTransactions(Connection conn, PreparedStatement stmt, int id) throws SQLException
    {
        stmt = conn.prepareStatement("DELETE FROM WF_Transaction WHERE " +
                "WF_Asgn_Status_ID IN " +
                "(SELECT WF_Asgn_Status_ID FROM WF_Assignment_Status WHERE WF_Task_ID =?)");
        try
        {
            stmt.setInt(1, id);
            stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Runs after the document and transaction deletes, both of which locate their rows through
     * this table.
     */
    private static void deleteAssignmentStatusRows(Connection conn, PreparedStatement stmt, int id) throws SQLException
    {
        stmt = conn.prepareStatement("DELETE FROM WF_Assignment_Status WHERE " +
                "WF_Task_ID =?");
        try
        {
            stmt.setInt(1, id);
            stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Deletes the WF_Task row itself. Its WF_Task_Status rows are removed in the next step.
     */
    private static void deleteTaskRow(Connection conn, PreparedStatement stmt, int id) throws SQLException
    {
        stmt = conn.prepareStatement("DELETE FROM WF_Task WHERE " +
                "WF_Task_ID =?");
        try
        {
            stmt.setInt(1, id);
            stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Returns the stored name of the task, or null when the ID is unknown or a SQLException
     * occurs.
     */
    public static String getTaskName(int taskId) throws Exception
    {
        String name = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            pstmt = conn.prepareStatement("SELECT Name FROM WF_Task  " +
                    "WHERE WF_Task_ID=? ");
            pstmt.setInt(idx++, taskId);

            rs = pstmt.executeQuery();

            if (rs.next())
            {
                name = rs.getString("Name");
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getTaskName:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return name;
    }

    /**
     * Reports whether resourceId is linked to a task: WF_Task_Doc leads to a transaction, then a
     * status row, then a WF_Task row whose Domain_ID equals docStatus. A resourceId of 0 returns
     * false without a query. A SQLException also yields false.
     */
    public static boolean hasTaskForDoc(int resourceId, int verId, String docStatus)
            throws Exception
            {
        boolean isFound = false;
        if (resourceId == 0) return isFound;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;
        String task_uid;
        String name;
        int status_id;
        int task_id;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement(
                            "SELECT t.WF_Task_ID, t.Name, t.Status, t.WF_Task_UID " +
                                    "FROM WF_Task_Doc td, WF_Transaction ts, WF_Assignment_Status a, WF_Task t " +
                                    "WHERE td.Doc_Resource_ID = ? AND " +
                                    "t.Domain_ID = ? AND " +
                                    "td.WF_Transaction_ID = ts.WF_Transaction_ID AND " +
                                    "ts.WF_Asgn_Status_ID = a.WF_Asgn_Status_ID AND " +
                                    "a.WF_Task_ID = t.WF_Task_ID");
            // The second placeholder, t.Domain_ID, receives the docStatus argument.
            pstmt.setInt(idx++, resourceId);
            pstmt.setString(idx++, docStatus);
            rs = pstmt.executeQuery();
            task_id = -1;
            status_id = -1;
            task_uid = null;
            name = null;

            // The first row's ID, status, UID and name are copied into locals, but only whether a
            // row exists reaches the caller.
            if (rs.next())
            {
                task_id = rs.getInt("WF_Task_ID");
                status_id = rs.getInt("Status");
                task_uid = rs.getString("WF_Task_UID");
                name = rs.getString("Name");
                isFound = true;
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:updateTask:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return isFound;
    }

    /**
     * True when any WF_Task_Doc row links resourceId to a transaction, whatever the task or
     * domain. A resourceId of 0 returns false without a query, and a SQLException also yields
     * false.
     */
    public static boolean isTaskDoc(int resourceId)
            throws Exception
            {
        boolean isFound = false;
        if (resourceId == 0) return isFound;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement(
                            "SELECT WF_Transaction_ID " +
                                    "FROM WF_Task_Doc  " +
                                    "WHERE Doc_Resource_ID = ?");
            pstmt.setInt(idx++, resourceId);
            rs = pstmt.executeQuery();


            if (rs.next())
            {
                isFound = true;
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:isTaskDoc:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return isFound;
    }

    /**
     * Returns the task ID of the first row linking the document. The result is 0 for a resourceId
     * of 0, for no link, or after a SQLException. Without an ORDER BY, the database decides which
     * task comes first when the document is linked under several.
     */
    public static int getTaskIdByDocId(int resourceId)
            throws Exception
            {
        int taskid = 0;
        if (resourceId == 0) return taskid;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement(
                            "SELECT a.WF_Task_ID " +
                                    "FROM WF_Assignment_Status a, WF_Transaction t, WF_Task_Doc d " +
                                    " WHERE d.Doc_Resource_ID = ? AND a.WF_Asgn_Status_ID=t.WF_Asgn_Status_ID AND " +
                                    "t.WF_Transaction_ID=d.WF_Transaction_ID ");
            pstmt.setInt(idx++, resourceId);
            rs = pstmt.executeQuery();


            if (rs.next())
            {
                taskid = rs.getInt("WF_Task_ID");
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getTaskIdByDocId:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return taskid;
    }

    /**
     * Links a document to a transaction.
     */
    public static void insertTaskDoc(int transactionId, int resourceId) throws Exception
    {
        // Adds one link row per call and checks nothing beforehand. Calling twice with the same
        // pair makes two insert attempts.
        PreparedStatement pstmt = null;
        Connection conn = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement("INSERT INTO WF_Task_Doc (" +
                            "WF_Transaction_ID, " +
                            "Doc_Resource_ID) " +
                            "VALUES(?,?)");
            idx = 1;
            pstmt.setInt(idx++, transactionId);
            pstmt.setInt(idx++, resourceId);
            pstmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:updateTask:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Writes the WF_Task_Status row for a new task using saveTask's connection, which stays open
     * for saveTask to release. A SQLException is logged and absorbed, so saveTask goes on to set
     * the task ID and UID on info even when this insert failed.
     */
    private static void insertTaskStatus(int taskId, String taskName, int resourceId, int status, String domainId, Connection conn) throws Exception
    {
        PreparedStatement pstmt = null;
        int idx = 1;

        try
        {
            pstmt = conn
                    .prepareStatement("INSERT INTO WF_Task_Status (" +
                            "WF_Task_ID, " +
                            "WF_Task_Name, " +
                            "Doc_Resource_ID, " +
                            "Status, " +
                            "Domain_ID) " +
                            "VALUES(?,?,?,?,?)");
            idx = 1;
            // The five values follow the column list: task ID, name, resource ID, status, domain.
            pstmt.setInt(idx++, taskId);
            pstmt.setString(idx++, taskName);
            pstmt.setInt(idx++, resourceId);
            pstmt.setInt(idx++, status);
            pstmt.setString(idx++, domainId);
            pstmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:updateTask:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }

    /**
     * Returns the newest status row of the task, without transactions or assignment, or null if
     * the task has none.
     */
    public static WorkflowItem getLatestAsgnStatus(WorkflowInfo task) throws Exception
    {
        // Uses the same newest-first query as getAsgnStatus without the step filter. The result is
        // the task's status row with the highest ID, whichever step it belongs to. End_Date is not
        // read.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        String sql;
        WorkflowItem recentStatus = null;
        Connection conn = null;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();

            String dbType = AppConfig.getInstance().getProperty("DATABASE");

            // Dialect choice as in getAsgnStatus: an ordered subquery limited by ROWNUM for
            // Oracle, TOP 1 otherwise.
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
            {
                sql = "SELECT * FROM ( " +
                        "SELECT WF_Asgn_Status_ID, WF_Assignment_ID, Status, " +
                        "Start_Date FROM WF_Assignment_Status " +
                        "WHERE WF_Task_ID=? " +
                        "ORDER BY WF_Asgn_Status_ID DESC )" +
                        "WHERE ROWNUM <= 1";
            }
            else
            {
                sql = "SELECT TOP 1 WF_Asgn_Status_ID, WF_Assignment_ID, Status, " +
                        "Start_Date FROM WF_Assignment_Status " +
                        "WHERE WF_Task_ID=? " +
                        "ORDER BY WF_Asgn_Status_ID DESC";
            }
            stmt = conn.prepareStatement(sql);
            idx = 1;
            stmt.setInt(idx++, task.getTaskId());

            rs = stmt.executeQuery();
            // At most one row can come back, so recentStatus is either the newest status or null.
            if (rs.next())
            {
                recentStatus = new WorkflowItem();
                recentStatus.setAsgnStatusId(rs.getInt("WF_Asgn_Status_ID"));
                recentStatus.setStatus(rs.getInt("Status"));
                recentStatus.setStartDate(rs.getDate("Start_Date"));
                recentStatus.setOwnerRef(task);
            }

        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:updateTask:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
        return recentStatus;
    }

    /**
     * Reads one transaction by ID, using the same column order as getTransactionsByStatus. The
     * result has no assignment set. Returns null when the ID is unknown or a SQLException occurs.
     */
    public static WFTransaction getTransaction(int transactionId) throws Exception
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        String sql;
        WFTransaction tr = null;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            stmt = conn.prepareStatement(
                    "SELECT WF_Transaction_ID, Action_User_ID, " +
                            "IP_Address, Action_Type, Action_Date, Attachment_ID, Attachment_Name, Message " +
                            " FROM WF_Transaction " +
                            " WHERE WF_Transaction_ID=? ");
            stmt.setInt(1, transactionId);
            rs = stmt.executeQuery();

            if (rs.next())
            {
                int i = 1;
                tr = new WFTransaction();
                tr.setTransactionId(rs.getInt(i++));
                tr.setActionUserId(rs.getString(i++));
                tr.setIpAddress(rs.getString(i++));
                tr.setActionType(rs.getInt(i++));
                tr.setActionDate(rs.getDate(i++));
                tr.setAttachmentId(rs.getInt(i++));
                tr.setAttachmentName(rs.getString(i++));
                tr.setMessage(rs.getString(i++));
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:updateTask:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
        return tr;
    }

    /**
     * Returns one WFAssignments per status row of the task, holding the step ID, its action ID and
     * that row's status. The list is created up front, so no match or a SQLException gives an
     * empty list rather than null. A step reached twice appears twice. Without an ORDER BY, the
     * database decides the order.
     */
    public static List getAssignmentsByTask(int taskId) throws Exception
            {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        String sql;
        Connection conn = null;
        List ret = new LinkedList();

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();

            stmt = conn.prepareStatement(
                    "SELECT a.WF_Assignment_ID, a.WF_Action_ID, s.Status " +
                            "FROM WF_Assignments a, WF_Assignment_Status s " +
                            "WHERE a.WF_Assignment_ID = s.WF_Assignment_ID AND " +
                            "s.WF_Task_ID=? ");
            stmt.setInt(idx++, taskId);

            rs = stmt.executeQuery();
            while (rs.next())
            {
                // idx is reused as the column index and reset for each row; its earlier value was
                // the placeholder index.
                idx = 1;
                WFAssignments asgn = new WFAssignments();
                asgn.setWfAssignmentId(rs.getInt(idx++));
                asgn.setTypeId(rs.getInt(idx++));
                asgn.setStatus(rs.getInt(idx++));
                ret.add(asgn);
            }

        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:updateTask:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return ret;
    }

    /**
     * Builds the task's visited steps in status-row order. Each WF_Assignment_Status row becomes a
     * new WFAssignments with the step's definition columns and its operators from
     * StepOperatorWriter. It also gets a WorkflowItem for that status row with its transactions,
     * and its comment permissions. Returns null when the task has no status rows. Only
     * SQLException is caught; any other exception propagates after the connection is released.
     */
    private static List loadAssignments(
            WorkflowDefinition workflow,
            int task_id,
            UserSession session) throws Exception {

        List asgnList = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        WFAssignments asgn = null;

        // The manager is looked up before the try. The null fallback inside the try covers a
        // missing default instance.
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            stmt = conn.prepareStatement("SELECT a.WF_Assignment_ID as " +
                    "WF_Assignment_ID, " +
                    "a.Prev_ID as Prev_ID, " +
                    "a.Agree_ID as Agree_ID, " +
                    "a.Reject_ID as Reject_ID, " +
                    "a.Name as Name, " +
                    "a.WF_Action_ID as WF_Action_ID, " +
                    "a.Single_Approve as Single_Approve, " +
                    "a.Single_Reject as Single_Reject, " +
                    "a.Duration as Duration, " +
                    "a.Duration_Type as Duration_Type, " +
                    "a.Fixed_Schd_Flag as Fixed_Schd_Flag, " +
                    "a.Schd_Start_Date as Schd_Start_Date, " +
                    "a.Schd_End_Date as Schd_End_Date, " +
                    "a.Create_User_ID as Create_User_ID, " +
                    "a.Create_Date as Create_Date, " +
                    "a.Last_User_ID as Last_User_ID, " +
                    "a.Last_Update as Last_Update, " +
                    "a.Access_User_ID as Access_User_ID, " +
                    "a.Access_Date as Access_Date, " +
                    "a.Domain_ID as Domain_ID, " +
                    "s.WF_Asgn_Status_ID, " +
                    "s.Status, " +
                    "s.Start_Date, " +
                    "s.End_Date " +
                    "FROM WF_Assignments a, WF_Assignment_Status s " +
                    "WHERE a.WF_Assignment_ID = s.WF_Assignment_ID AND " +
                    "s.WF_Task_ID=? " +
                    "ORDER BY s.WF_Asgn_Status_ID");
            stmt.setInt(idx++, task_id);
            rs = stmt.executeQuery();
            asgn = null;

            while (rs.next()) {
                // A new object is created for every row, even when the same step ID repeats. Each
                // visit of a step therefore keeps its own status and transactions.
                asgn = new WFAssignments();
                if (asgnList == null) {
                    asgnList = new LinkedList();
                }

                asgn.setWfTemplate(workflow);
                asgn.setWfAssignmentId(rs.getInt("WF_Assignment_ID"));
                asgn.setPrevId(rs.getInt("Prev_ID"));
                asgn.setAgreeId(rs.getInt("Agree_ID"));
                asgn.setRejectId(rs.getInt("Reject_ID"));
                asgn.setName(rs.getString("Name"));
                asgn.setTypeId(rs.getInt("WF_Action_ID"));
                asgn.setDuration(rs.getInt("Duration"));
                asgn.setDurationType(rs.getInt("Duration_Type"));
                asgn.setScheduleStartDate(rs.getDate("Schd_Start_Date"));
                asgn.setScheduleEndDate(rs.getDate("Schd_End_Date"));
                // One operator lookup per row: a step visited three times is looked up three
                // times.
                asgn.setWfAssignmentOperator(StepOperatorWriter.getAssignmentOperators(rs.getInt("WF_Assignment_ID")));

                WorkflowItem item = new WorkflowItem();
                item.setAsgnStatusId(rs.getInt("WF_Asgn_Status_ID"));
                item.setStatus(rs.getInt("Status"));
                item.setStartDate(rs.getDate("Start_Date"));
                item.setEndDate(rs.getDate("End_Date"));
                // getTransactionsByStatus takes another connection while this one is held. The
                // item has no owner task or step set when its transactions are attached, so they
                // refer to this bare item.
                item.setItems(getTransactionsByStatus(item));

                asgn.setWfAsgnStatus(item);

                // Each loaded assignment gets its comment and attachment permissions on this
                // connection with the session's domain.
                StepOperatorWriter.loadCommentPermission(asgn, conn, asgn.getWfAssignmentId(), session.getDomainId());

                asgnList.add(asgn);
                asgn = null;
            }

        } catch (SQLException s) {
            Logger.getInstance().error("WFTemplateDataAction:getProcessedAssignmentsList:", s);
            s.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return asgnList;
    }

    /**
     * Reads every row of WF_Reminders_View into LookupItem objects by column position. First_Name
     * goes to description, Last_Name to path, Email to type, Assignment_Name to code, Task_Name to
     * name and id to id. Returns null when the view is empty or on a SQLException; other
     * exceptions propagate.
     */
    public static List getRemindersList() throws Exception {
        List ret = null;
        Connection conn = null;
        LookupItem item = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx;
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            stmt = conn.prepareStatement("SELECT First_Name, " +
                    "Last_Name, Email, Assignment_Name, Task_Name, id " +
                    "FROM WF_Reminders_View");

            rs = stmt.executeQuery();

            while (rs.next()) {
                // The index restarts at 1 for each row. Reordering the select list silently
                // changes which LookupItem field receives which column.
                idx = 1;
                item = new LookupItem();
                if (ret == null) {
                    ret = new LinkedList();
                }

                item.setDescription(rs.getString(idx++));
                item.setPath(rs.getString(idx++));
                item.setType(rs.getString(idx++));
                item.setCode(rs.getString(idx++));
                item.setName(rs.getString(idx++));
                item.setId(rs.getInt(idx++));

                ret.add(item);
                item = null;
            }

        } catch (SQLException s) {
            Logger.getInstance().error("WFTemplateDataAction:getRemindersList:", s);
            s.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return ret;
    }

    /**
     * Returns the next operators configured in WF_Assignment_Matrix for one step. The lookup
     * matches the operator either directly or through the roles the user holds. Returns null when
     * nothing matches. Every exception is logged and absorbed, so failures also come back as null
     * or a partial list.
     */
    public static List getAssignmentOperators(
            int assignmentId,
            String operatorId,
            int operatorType) throws Exception {

        List ret = null;
        Connection conn = null;
        Operator operator = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            // UNION removes rows returned by both halves. A next operator reachable both directly
            // and through a role therefore appears once.
            stmt = conn.prepareStatement(" SELECT Next_Operator_ID, Next_Operator_Type " +
                    " FROM WF_Assignment_Matrix  " +
                    "WHERE WF_Assignment_ID=? and Operator_ID=? and Operator_Type=? and " +
                    "Action_Type=? union  " +
                    "SELECT Next_Operator_ID, Next_Operator_Type " +
                    " FROM WF_Assignment_Matrix " +
                    "WHERE WF_Assignment_ID=? and Operator_ID in (Select Role_ID From User_Role Where User_ID=?) and " +
                    "Operator_Type=? and " +
                    "Action_Type=?");

            stmt.setInt(idx++, assignmentId);
            stmt.setString(idx++, operatorId);
            // The first half matches Operator_Type P on the ID itself. The second matches
            // Operator_Type G on any Role_ID the user holds in User_Role, using operatorId as the
            // User_ID.
            stmt.setString(idx++, "P");
            // The operatorType argument fills the Action_Type condition, here and in the second
            // half.
            stmt.setInt(idx++, operatorType);

            stmt.setInt(idx++, assignmentId);
            stmt.setString(idx++, operatorId);
            stmt.setString(idx++, "G");
            stmt.setInt(idx++, operatorType);

            rs = stmt.executeQuery();

            // Each row yields an Operator with the stored next ID and type exactly as read.
            while (rs.next()) {
                if (ret == null) {
                    ret = new LinkedList();
                }

                operator = new Operator();
                operator.setOperatorID(rs.getString("Next_Operator_ID"));
                operator.setOperatorType(rs.getString("Next_Operator_Type"));

                ret.add(operator);

                operator = null;
            }
        } catch (SQLException s) {
            Logger.getInstance().error("WFTemplateDataAction:getAssignmentOperatorList:", s);
            s.printStackTrace();
        } catch (Exception e) {
            Logger.getInstance().error("WFTemplateDataAction:getAssignmentOperatorList:", e);
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return ret;
    }

    /**
     * Lists the users holding a WF_Task_Notification row for this task and step, each as an
     * Operator of type P. saveTaskNotification writes these rows and deleteTaskNotification
     * removes them. Returns null when none exist; every exception is logged and absorbed.
     */
    public static List getNotifiedOperators(
            int taskId,
            int asgnId) throws Exception {

        List ret = null;
        Connection conn = null;
        Operator operator = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            stmt = conn.prepareStatement(" SELECT User_ID  " +
                    " FROM WF_Task_Notification  " +
                    "WHERE WF_Task_ID = ? AND WF_Assignment_ID = ? ");

            stmt.setInt(idx++, taskId);
            stmt.setInt(idx++, asgnId);

            rs = stmt.executeQuery();

            while (rs.next()) {
                if (ret == null) {
                    ret = new LinkedList();
                }

                operator = new Operator();
                operator.setOperatorID(rs.getString(1));
                operator.setOperatorType("P");

                ret.add(operator);

                operator = null;
            }
        } catch (SQLException s) {
            Logger.getInstance().error("WFTemplateDataAction:getAssignmentOperatorList:", s);
            s.printStackTrace();
        } catch (Exception e) {
            Logger.getInstance().error("WFTemplateDataAction:getAssignmentOperatorList:", e);
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return ret;
    }

    /**
     * Returns the distinct users who recorded a transaction of action type 2, 3 or 4 in this task
     * after the ID that fn_getLatestSubmissionId returns for it. Each user comes back as an
     * Operator of type P. Returns null when none match; every exception is logged and absorbed.
     */
    public static List getReviewerList(int taskId) throws Exception {
        List ret = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            String sql;
            String dbType = AppConfig.getInstance().getProperty("DATABASE");

            // SQL Server needs the dbo owner prefix to call a scalar function; Oracle calls it
            // unqualified.
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
                sql = "SELECT distinct t.Action_User_ID " +
                        "FROM WF_Transaction t, WF_Assignment_Status s " +
                        "WHERE t.WF_Asgn_Status_ID=s.WF_Asgn_Status_ID AND " +
                        " s.WF_Task_ID=? AND t.WF_Transaction_ID > fn_getLatestSubmissionId(?) AND " +
                        "t.Action_Type in (?,?,?)";
            } else {
                sql = "SELECT distinct t.Action_User_ID " +
                        "FROM WF_Transaction t, WF_Assignment_Status s " +
                        "WHERE t.WF_Asgn_Status_ID=s.WF_Asgn_Status_ID AND " +
                        " s.WF_Task_ID=? AND t.WF_Transaction_ID > dbo.fn_getLatestSubmissionId(?) AND " +
                        "t.Action_Type in (?,?,?)";
            }

            stmt = conn.prepareStatement(sql);

            // The task ID is bound twice, once for the join filter and once as the function
            // argument, followed by the three action types.
            stmt.setInt(idx++, taskId);
            stmt.setInt(idx++, taskId);
            stmt.setInt(idx++, 2);
            stmt.setInt(idx++, 3);
            stmt.setInt(idx++, 4);

            rs = stmt.executeQuery();

            while (rs.next()) {
                if (ret == null) {
                    ret = new LinkedList();
                }

                Operator operator = new Operator();
                operator.setOperatorID(rs.getString("Action_User_ID"));
                operator.setOperatorType("P");

                ret.add(operator);

                operator = null;
            }
        } catch (SQLException s) {
            Logger.getInstance().error("WFTaskDataAction:getReviewerList:", s);
            s.printStackTrace();
        } catch (Exception e) {
            Logger.getInstance().error("WFTaskDataAction:getReviewerList:", e);
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return ret;
    }

    /**
     * Same query as getReviewerList without the submission cutoff, so it covers action types 2, 3
     * and 4 over the task's whole history. The SQL needs no dialect branch because it calls no
     * function.
     */
    public static List getAllRealReviewerList(int taskId) throws Exception{
        List ret = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            String sql;

            sql = "SELECT distinct t.Action_User_ID " +
                    "FROM WF_Transaction t, WF_Assignment_Status s " +
                    "WHERE t.WF_Asgn_Status_ID=s.WF_Asgn_Status_ID AND " +
                    " s.WF_Task_ID=? AND " +
                    "t.Action_Type in (?,?,?)";

            stmt = conn.prepareStatement(sql);

            stmt.setInt(idx++, taskId);
            stmt.setInt(idx++, 2);
            stmt.setInt(idx++, 3);
            stmt.setInt(idx++, 4);

            rs = stmt.executeQuery();

            while (rs.next()) {
                if (ret == null) {
                    ret = new LinkedList();
                }

                Operator operator = new Operator();
                operator.setOperatorID(rs.getString("Action_User_ID"));
                operator.setOperatorType("P");

                ret.add(operator);

                operator = null;
            }
        } catch (SQLException s) {
            Logger.getInstance().error("WFTaskDataAction:getAllRealReviewerList:", s);
            s.printStackTrace();
        } catch (Exception e) {
            Logger.getInstance().error("WFTaskDataAction:getAllRealReviewerList:", e);
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return ret;
    }

    /**
     * Returns the Doc_Resource_ID of the task's earliest document link, ordered by WF_Task_Doc_ID.
     * Returns 0 when the task has no links or the lookup fails.
     */
    public static int getFirstDocParentId(WorkflowInfo task) throws Exception
            {
        int doc_resource_id = 0;

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            String sql;
            String dbType = AppConfig.getInstance().getProperty("DATABASE");

            // Both dialects return at most one row: ROWNUM for Oracle, TOP 1 for SQL Server.
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE")) {
                sql = "SELECT * FROM ( " +
                        "SELECT d.WF_Task_Doc_ID, d.Doc_Resource_ID " +
                        "FROM WF_Assignment_Status a, WF_Transaction t, WF_Task_Doc d " +
                        "WHERE a.WF_Task_ID=? AND a.WF_Asgn_Status_ID=t.WF_Asgn_Status_ID AND " +
                        "t.WF_Transaction_ID=d.WF_Transaction_ID " +
                        "ORDER BY d.WF_Task_Doc_ID )" +
                        "WHERE ROWNUM <= 1";
            } else {
                sql = "SELECT TOP 1 d.WF_Task_Doc_ID, d.Doc_Resource_ID " +
                        "FROM WF_Assignment_Status a, WF_Transaction t, WF_Task_Doc d " +
                        "WHERE a.WF_Task_ID=? AND a.WF_Asgn_Status_ID=t.WF_Asgn_Status_ID AND " +
                        "t.WF_Transaction_ID=d.WF_Transaction_ID " +
                        "ORDER BY d.WF_Task_Doc_ID";
            }

            stmt = conn.prepareStatement(sql);

            stmt.setInt(idx++, task.getTaskId());

            rs = stmt.executeQuery();

            // The row limit means this loop runs at most once.
            while (rs.next()) {
                doc_resource_id = rs.getInt("Doc_Resource_ID");
            }
        } catch (SQLException s) {
            Logger.getInstance().error("WFTaskDataAction:getFirstDocParentId:", s);
            s.printStackTrace();
        } catch (Exception e) {
            Logger.getInstance().error("WFTaskDataAction:getFirstDocParentId:", e);
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }

        return doc_resource_id;
    }

    /**
     * True when the user has at least one notification row for a task in the given domain. A
     * failed lookup yields false, because every exception is logged and absorbed.
     */
    public static boolean hasNewTask(String userId, String domainId) throws Exception
            {
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean hasNewTask = false;
        ResultSet taskrs = null;
        int idx = 1;
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            stmt = conn.prepareStatement("SELECT n.WF_Task_ID FROM WF_Task_Notification n, " +
                    "WF_Task ta WHERE n.User_ID=? AND n.WF_Task_ID = ta.WF_Task_ID " +
                    "AND ta.Domain_ID = ?");

            stmt.setString(idx++, userId);
            stmt.setString(idx++, domainId);
            taskrs = stmt.executeQuery();
            if (taskrs.next()) {
                hasNewTask = true;
            }
        } catch (SQLException s) {
            Logger.getInstance().error("WFTemplateDataAction:hasNewTask:", s);
            s.printStackTrace();
        } catch (Exception e) {
            Logger.getInstance().error("WFTemplateDataAction:hasNewTask:", e);
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            taskrs = null;
        }
        return hasNewTask;
    }


    /**
     * Records that user_id is notified for step assignment_id of the task. original_user_id is
     * stored alongside, and getOriginalUserId later returns it for the same task, user and step. A
     * SQLException is logged and absorbed; other exceptions are rethrown.
     */
    public static void saveTaskNotification(int task_id, String user_id, String original_user_id, int assignment_id) throws Exception
            {

        PreparedStatement stmt = null;
        int idx = 1;
        Connection conn = null;

        try {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            stmt = conn.prepareStatement("INSERT INTO WF_Task_Notification " +
                    "(WF_Task_ID,\t" +
                    "User_ID, Original_User_ID, WF_Assignment_ID) " +
                    "VALUES(?,?,?,?)");
            idx = 1;
            stmt.setInt(idx++, task_id);
            stmt.setString(idx++, user_id);
            stmt.setString(idx++, original_user_id);
            stmt.setInt(idx++, assignment_id);
            stmt.executeUpdate();
        } catch (SQLException s) {
            Logger.getInstance().error("WFTaskDataAction:saveTaskNotification:", s);
            s.printStackTrace();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null && connectionManager != null) {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Removes every notification row of the task. deleteTask calls this last, on a connection
     * separate from its own.
     */
    public static void deleteTaskNotifications(int task_id) throws Exception
            {

        PreparedStatement stmt = null;
        int idx = 1;
        Connection conn = null;

        try {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            stmt = conn.prepareStatement("DELETE FROM WF_Task_Notification WHERE WF_Task_ID=?");
            idx = 1;
            stmt.setInt(idx++, task_id);

            stmt.executeUpdate();
        } catch (SQLException s) {
            Logger.getInstance().error("WFTaskDataAction:deleteTaskNotification:", s);
            s.printStackTrace();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null && connectionManager != null) {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * The first of deleteTask's steps. It finds the task's WF_Task_Doc rows by joining status rows
     * to transactions, so it must run while both still exist.
     */
    private static void deleteTaskDocs(Connection conn, PreparedStatement stmt,int id) throws Exception
            {
        stmt = conn.prepareStatement("DELETE FROM WF_Task_Doc WHERE WF_Transaction_ID " +
                "IN (SELECT t.WF_Transaction_ID " +
                "FROM WF_Assignment_Status a, WF_Transaction t " +
                "WHERE a.WF_Task_ID=? AND " +
                "a.WF_Asgn_Status_ID=t.WF_Asgn_Status_ID " +
                ")");
        try
        {
            stmt.setInt(1, id);
            stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Removes only the row matching all three keys. Other users and other steps of the task keep
     * their notifications.
     */
    public static void deleteTaskNotification(int task_id, String user_id, int assignment_id) throws Exception
            {

        PreparedStatement stmt = null;
        int idx = 1;
        Connection conn = null;

        try {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();

            stmt = conn.prepareStatement("DELETE FROM WF_Task_Notification WHERE WF_Task_ID=? AND User_ID=? AND WF_Assignment_ID=?");
            idx = 1;
            stmt.setInt(idx++, task_id);
            stmt.setString(idx++, user_id);
            stmt.setInt(idx++, assignment_id);

            stmt.executeUpdate();
        } catch (SQLException s) {
            Logger.getInstance().error("WFTaskDataAction:deleteTaskNotification:", s);
            s.printStackTrace();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null && connectionManager != null) {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * True when a notification row exists for exactly this task, user and step. Every exception is
     * logged and absorbed, so a failed lookup also yields false.
     */
    public static boolean isCurrentOperator(int task_id, String user_id, int assignment_id) throws Exception
            {

        Connection conn = null;
        PreparedStatement stmt = null;
        boolean isCurrentOperator = false;
        ResultSet taskrs = null;
        int idx = 1;
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            stmt = conn.prepareStatement("SELECT * FROM WF_Task_Notification " +
                    "WHERE WF_Task_ID=? AND User_ID=? AND WF_Assignment_ID=?");

            stmt.setInt(idx++, task_id);
            stmt.setString(idx++, user_id);
            stmt.setInt(idx++, assignment_id);
            taskrs = stmt.executeQuery();
            if (taskrs.next()) {
                isCurrentOperator = true;
            }
        } catch (SQLException s) {
            Logger.getInstance().error("WFTemplateDataAction:isCurrentOperator:", s);
            s.printStackTrace();
        } catch (Exception e) {
            Logger.getInstance().error("WFTemplateDataAction:isCurrentOperator:", e);
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            taskrs = null;
        }
        return isCurrentOperator;
    }

    /**
     * Returns the Original_User_ID that saveTaskNotification stored for this task, user and step.
     * Returns null when no row exists or the lookup fails. With several matching rows, the first
     * one returned wins.
     */
    public static String getOriginalUserId(int task_id, String user_id, int assignment_id) throws Exception
            {

        Connection conn = null;
        PreparedStatement stmt = null;
        String ret = null;

        ResultSet taskrs = null;
        int idx = 1;
        connectionManager = DbConnectionManager
                .getDefaultInstance();

        try {
            if (connectionManager == null) {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            stmt = conn.prepareStatement("SELECT Original_User_ID FROM WF_Task_Notification " +
                    "WHERE WF_Task_ID=? AND User_ID=? AND WF_Assignment_ID=?");

            stmt.setInt(idx++, task_id);
            stmt.setString(idx++, user_id);
            stmt.setInt(idx++, assignment_id);
            taskrs = stmt.executeQuery();
            if (taskrs.next()) {
                ret = taskrs.getString(1);
            }
        } catch (SQLException s) {
            Logger.getInstance().error("WFTemplateDataAction:isCurrentOperator:", s);
            s.printStackTrace();
        } catch (Exception e) {
            Logger.getInstance().error("WFTemplateDataAction:isCurrentOperator:", e);
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                connectionManager.releaseConnection(conn);
            }
            taskrs = null;
        }
        return ret;
    }

    /**
     * Renames the task in WF_Task only. The WF_Task_Name column written to WF_Task_Status by
     * insertTaskStatus is not touched.
     */
    public static void updateTaskName(int taskId, String taskName) throws Exception
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);
            }
            conn = connectionManager.getConnection();
            pstmt = conn.prepareStatement("UPDATE WF_Task SET Name = ? WHERE WF_Task_ID = ?");
            pstmt.setString(idx++, taskName);
            pstmt.setInt(idx++, taskId);
            pstmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:updateTaskName:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Creates a folder for the user.
     */
    public static void createFolder(String userId, String folderName) throws Exception
    {
        // No duplicate-name check is made here. folderExists performs that lookup for callers that
        // need it.
        PreparedStatement pstmt = null;
        Connection conn = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement("INSERT INTO WF_Folder (" +
                                      "User_ID, " +
                                      "Folder_Name) " +
                                      "VALUES(?,?)");
            idx = 1;
            pstmt.setString(idx++, userId);
            pstmt.setString(idx++, folderName);
            pstmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:createFolder:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Deletes the folder row only. Its task links in WF_Classified_Tasks are removed by
     * deleteFolderTasks with the same folder ID.
     */
    public static void deleteFolder(int folderId) throws Exception
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement("DELETE WF_Folder WHERE " +
                                      "WF_Folder_ID=?");
            idx = 1;
            pstmt.setInt(idx++, folderId);
            pstmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:createFolder:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Clears every task link of one folder and leaves the folder row and the tasks themselves in
     * place.
     */
    public static void deleteFolderTasks(int folderId) throws Exception
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement("DELETE WF_Classified_Tasks " +
                                      "WHERE WF_Folder_ID=?");
            idx = 1;
            pstmt.setInt(idx++, folderId);
            pstmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:createFolder:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Adds one link between a task and a folder. No existence check is made, so isPutIntoFolder
     * can be used to ask first.
     */
    public static void putTaskIntoFolder(int taskId, int folderId) throws Exception
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement("INSERT INTO WF_Classified_Tasks (" +
                                      "WF_Task_ID, " +
                                      "WF_Folder_ID) " +
                                      "VALUES(?,?)");
            idx = 1;
            pstmt.setInt(idx++, taskId);
            pstmt.setInt(idx++, folderId);
            pstmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:putIntoFolder:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * Removes the task from every folder owned by userId, leaving its links in other users'
     * folders untouched. Oracle uses a subquery over wf_folder, and SQL Server uses its DELETE
     * with a FROM join. Both take task ID first, then user ID.
     */
    public static void removeTaskFromUserFolders(int taskId, String userId) throws Exception
    {
        PreparedStatement pstmt = null;
        Connection conn = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();
            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();

            String sql;
            String dbType = AppConfig.getInstance().getProperty("DATABASE");
            if (dbType != null && dbType.equalsIgnoreCase("ORACLE"))
            {
                sql = "DELETE FROM WF_Classified_Tasks " +
                      "WHERE WF_Task_ID = ? AND " +
                      "WF_Folder_ID IN (SELECT WF_Folder_ID FROM wf_folder WHERE User_ID = ?)";
            }
            else
            {
                sql = "DELETE WF_Classified_Tasks " +
                        "FROM WF_Classified_Tasks AS task " +
                        "INNER JOIN WF_Folder AS folder " +
                        "ON task.WF_Folder_ID = folder.WF_Folder_ID " +
                        "WHERE task.WF_Task_ID = ? AND folder.User_ID = ?";
            }
            pstmt = conn
                    .prepareStatement(sql);
            idx = 1;
            pstmt.setInt(idx++, taskId);
            pstmt.setString(idx++, userId);
            pstmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:putIntoFolder:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null && connectionManager != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
    }

    /**
     * True when the task is linked to any folder in a comma-separated ID list. Null or empty text
     * returns false without a query.
     */
    public static boolean isInFolders(int taskId, String folderIds) throws Exception
    {
        if (folderIds == null || folderIds.equals("")) return false;

        boolean ret = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            // Tokens are trimmed and empty ones skipped, so "3, ,7" yields IDs 3 and 7. A token
            // that is not a number throws NumberFormatException, which the generic catch logs
            // before false is returned.
            String[] idTokens = folderIds.split(",");
            List idList = new LinkedList();
            for (int i = 0; i < idTokens.length; i++)
            {
                String token = idTokens[i].trim();
                if (token.length() > 0)
                {
                    idList.add(Integer.valueOf(token));
                }
            }
            // A list made only of blanks and commas leaves no IDs and returns false before any
            // connection is taken.
            if (idList.isEmpty()) return ret;

            connectionManager = DbConnectionManager
                    .getDefaultInstance();

            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            // One placeholder is generated per ID, so two IDs produce IN (?,?). The task ID binds
            // first and the folder IDs follow in list order.
            StringBuffer sql = new StringBuffer()
                    .append("SELECT WF_Task_ID FROM WF_Classified_Tasks WHERE WF_Task_ID=? AND WF_Folder_ID IN (");
            for (int i = 0; i < idList.size(); i++)
            {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(")");

            pstmt = conn
                    .prepareStatement(sql.toString());
            idx = 1;
            pstmt.setInt(idx++, taskId);
            for (int i = 0; i < idList.size(); i++)
            {
                pstmt.setInt(idx++, ((Integer) idList.get(i)).intValue());
            }

            if (pstmt.executeQuery().next())
            {
                ret = true;
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:isInFolders:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            Logger.getInstance().error("WFTaskDataAction:isInFolders:", e);
            e.printStackTrace();
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return ret;
    }

    /**
     * Returns true without a query for a folderId of 0. Any other ID returns true only when the
     * task-folder link row exists, and false when it does not or the lookup fails.
     */
    public static boolean isPutIntoFolder(int taskId, int folderId) throws Exception
    {
        if (folderId == 0) return true;

        boolean ret = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();

            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement("SELECT WF_Task_ID FROM WF_Classified_Tasks WHERE WF_Task_ID=? AND WF_Folder_ID=?");
            idx = 1;
            pstmt.setInt(idx++, taskId);
            pstmt.setInt(idx++, folderId);

            if (pstmt.executeQuery().next())
            {
                ret = true;
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:isPutIntoFolder:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            Logger.getInstance().error("WFTaskDataAction:isPutIntoFolder:", e);
            e.printStackTrace();
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return ret;
    }

    /**
     * Returns true when no folder owned by userId holds the task. ret starts false, so a failed
     * lookup reports the task as already being in a folder.
     */
    public static boolean isNotInUserFolder(int taskId, String userId) throws Exception
    {
        boolean ret = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();

            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement("SELECT task.WF_Task_ID FROM " +
                                      "WF_Classified_Tasks task, WF_Folder folder " +
                                      "WHERE task.WF_Task_ID=? AND folder.WF_Folder_ID=task.WF_Folder_ID AND " +
                                      "folder.User_ID=?");
            idx = 1;
            pstmt.setInt(idx++, taskId);
            pstmt.setString(idx++, userId);

            if (pstmt.executeQuery().next())
            {
                ret = false;
            } else ret = true;
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:isPutIntoFolder:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            Logger.getInstance().error("WFTaskDataAction:isPutIntoFolder:", e);
            e.printStackTrace();
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return ret;
    }

    /**
     * Maps each folder ID of the user to its name. The Hashtable is created up front, so no
     * folders or a failed lookup give an empty table rather than null.
     */
    public static Hashtable getFolders(String userId) throws Exception
    {
        Hashtable folders = new Hashtable();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();

            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement("SELECT WF_Folder_ID, Folder_Name " +
                                      "FROM WF_Folder " +
                                      "WHERE User_ID=?");
            idx = 1;
            pstmt.setString(idx++, userId);
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                idx = 1;
                int folder_id = rs.getInt(idx++);
                String folder_name = rs.getString(idx++);
                // Hashtable rejects null values. A row with a null Folder_Name throws here; the
                // catch below logs it and the folders read so far are returned.
                folders.put(new Integer(folder_id), folder_name);
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getFolders:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            Logger.getInstance().error("WFTaskDataAction:getFolders:", e);
            e.printStackTrace();
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return folders;
    }

    /**
     * Case-insensitive substring search over the user's folder names. A name of rep becomes the
     * pattern %REP% and is compared with Upper(Folder_Name). Unlike searchTaskList, spaces stay
     * literal, while % and _ in the name keep their LIKE meaning. A null name throws inside the
     * try; the exception is logged and the empty table is returned.
     */
    public static Hashtable searchFolders(String userId, String name) throws Exception
    {
        Hashtable folders = new Hashtable();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();

            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();

            StringBuffer sql = new StringBuffer()
                    .append("SELECT WF_Folder_ID, Folder_Name FROM WF_Folder ")
                    .append("WHERE User_ID=? AND Upper(Folder_Name) LIKE ?");

            pstmt = conn
                    .prepareStatement(sql.toString());
            idx = 1;
            pstmt.setString(idx++, userId);
            pstmt.setString(idx++, "%" + name.toUpperCase() + "%");
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                idx = 1;
                int folder_id = rs.getInt(idx++);
                String folder_name = rs.getString(idx++);
                folders.put(new Integer(folder_id), folder_name);
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getFolders:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            Logger.getInstance().error("WFTaskDataAction:getFolders:", e);
            e.printStackTrace();
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return folders;
    }

    /**
     * Returns an empty string, not null, for an unknown ID or a failed lookup. A stored null name
     * is returned as null.
     */
    public static String getFolderName(int folderId) throws Exception
    {
        String ret = "";
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager
                    .getDefaultInstance();

            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager
                        .getInstance(config);

            }
            conn = connectionManager.getConnection();
            pstmt = conn
                    .prepareStatement("SELECT Folder_Name FROM WF_Folder WHERE WF_Folder_ID=?");
            idx = 1;
            pstmt.setInt(idx++, folderId);
            rs = pstmt.executeQuery();

            if (rs.next())
            {
                ret = rs.getString(1);
            }
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:getFolderName:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            Logger.getInstance().error("WFTaskDataAction:getFolderName:", e);
            e.printStackTrace();
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }
            rs = null;
        }
        return ret;
    }

    /**
     * Overwrites the folder's name. No duplicate-name check is made here; a SQLException is logged
     * and absorbed.
     */
    public static void renameFolder(int folderId, String folderName) throws Exception
    {

        PreparedStatement pstmt = null;
        Connection conn = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager.getDefaultInstance();

            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager.getInstance(config);
            }
            conn = connectionManager.getConnection();

            pstmt = conn.prepareStatement("UPDATE WF_Folder SET Folder_Name=? WHERE WF_Folder_ID=?");
            idx = 1;
            pstmt.setString(idx++, folderName);
            pstmt.setInt(idx++, folderId);

            pstmt.executeUpdate();
        }
        catch (SQLException s)
        {
            Logger.getInstance().error("WFTaskDataAction:renameFolder:", s);
            s.printStackTrace();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }

        }
    }

    /**
     * Matches Folder_Name with =, unlike the LIKE used in searchFolders. A null user, or a null or
     * empty name, returns false without a query. There is no catch block: SQL errors reach the
     * caller after finally closes the statement and releases the connection.
     */
    public static boolean folderExists(String folderName, String userId) throws Exception
    {
        if (userId == null || folderName == null || folderName.equals("")) return false;

        boolean ret = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int idx = 1;

        try
        {
            connectionManager = DbConnectionManager.getDefaultInstance();

            if (connectionManager == null)
            {
                AppConfig config = AppConfig.getInstance();
                connectionManager = DbConnectionManager.getInstance(config);
            }
            conn = connectionManager.getConnection();

            pstmt = conn.prepareStatement("SELECT WF_Folder_ID FROM WF_Folder " +
                    "WHERE Folder_Name=? AND User_ID=?");
            idx = 1;
            pstmt.setString(idx++, folderName);
            pstmt.setString(idx++, userId);

            if (pstmt.executeQuery().next())
            {
                ret = true;
            }
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }

        return ret;
    }

    /**
     * Returns the binary stream of the graph stored for the template, or null when no row exists.
     * With several rows, the last one read wins. It uses a local manager from getDefaultInstance
     * rather than the static field, and every exception is printed and rethrown.
     */
    public static InputStream getGraphStream(int wf_id) throws Exception{
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        InputStream stream = null;
        DbConnectionManager connectionManager = null;
        try{
            connectionManager = DbConnectionManager.getDefaultInstance();
             conn = connectionManager.getConnection();
            // This table is shared with saveGraph, which keeps one row per template by deleting
            // before inserting.
            pstmt = conn.prepareStatement("select graph from wf_graph where wf_template_id = ?");
            pstmt.setInt(1,wf_id);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                stream =  rs.getBinaryStream(1);
            }
            rs.close();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }finally{
            if (pstmt != null)
            {
                pstmt.close();
            }
            if (conn != null)
            {
                connectionManager.releaseConnection(conn);
            }
        }
        return stream;
    }

    /**
     * Keeps the designer's layout file as the template's graph, the one getGraphStream returns.
     */
    public static void saveGraph(int wf_id, byte[] graph) throws Exception{
        // Replaces the template's graph by deleting any existing row and then inserting the new
        // bytes, so repeated saves do not pile up rows for one template. There is no catch block:
        // a failure in either statement reaches the caller after finally releases the connection.
        DbConnectionManager connectionManager = DbConnectionManager.getDefaultInstance();
        Connection conn = connectionManager.getConnection();
        try{
            PreparedStatement pstmt = conn.prepareStatement("delete from wf_graph where wf_template_id = ?");
            pstmt.setInt(1,wf_id);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = conn.prepareStatement("insert into wf_graph (wf_template_id, graph) values (?, ?)");
            pstmt.setInt(1,wf_id);
            pstmt.setBytes(2,graph);
            pstmt.executeUpdate();
            pstmt.close();
        }finally{
            connectionManager.releaseConnection(conn);
        }
    }
}
