/*
 * Runs a browser chat service from one shared instance. handleRequest sets no-cache headers,
 * stores the request's HTTP session in a field and dispatches on the task parameter to handlers
 * that fill HTML templates loaded once at construction. Rooms are RowList objects kept in a table
 * keyed by resource id. Each user is a ContentHolder cell in a room whose value is the client
 * address, and that cell is also stored in the HTTP session as chatuser, from which later handlers
 * reach the room through getOwner. Messages are ArchivedEntry rows of the room, added by
 * postMessage and rendered per viewer on every refresh. Every public handler method is
 * synchronized on the instance, and all except handleRequest rely on handleRequest having set the
 * session field first.
 */
package asi.edmssvc;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import asi.edms.data.ArchivedEntry;
import asi.edms.data.ContentHolder;
import asi.edms.data.DataFacade;
import asi.edms.data.RowList;
import asi.edms.data.SearchCriteria;
import asi.edms.data.UserSession;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;

/**
 * One instance serves every chat request. Per-room data lives in the rooms table, and the only
 * per-request state is the session field, so handlers must run one at a time; the synchronized
 * handler methods do this by locking this instance.
 */
public class ChatHandler {

    /**
     * HTTP session of the request being handled, replaced by handleRequest on every call; handlers
     * read and write the chatuser attribute through this field rather than through a parameter.
     */
    private HttpSession session;
    /**
     * Checks the ADMIN password in handleLogin; created in loadConfig.
     */
    private static PasswordVerifier authenticator;
    /**
     * The one shared instance, created lazily by getInstance.
     */
    private static ChatHandler instance = null;
    /**
     * Monitor object for the creation check in getInstance; a string literal is an interned
     * constant, so the same object is locked on every call.
     */
    private static String lock = "block";
    /**
     * Font colours from configuration, written into the font tags of rendered messages; a null
     * value is appended as the text null.
     */
    private static String sendColour;
    private static String getColour;
    private static String adminColour;
    private static String whisperColour;
    private static String adminPassword;
    private static String templatePath;
    private static String autoGreeting;
    /**
     * Data access object from DataFacade.getInstance; every method here that uses it checks for
     * null first and falls back to an empty, null or false result.
     */
    private DataFacade dataStore = null;
    /**
     * Rooms keyed by Integer resource id, each a RowList holding users as cells and messages as
     * rows; created empty in loadConfig and filled by createRoom.
     */
    private Hashtable rooms = null;
    private static boolean enabled = true;
    private static int maxRooms = 2;
    /**
     * Page templates loaded from templatePath in loadConfig; a template that fails to load stays
     * null.
     */
    private static Template mainPage;
    private static Template monitorMainPage;
    private static Template adminMessagePage;
    private static Template backgroundMessagePage;
    private static Template userMessagePage;
    private static Template adminLoginPage;
    private static Template advLoginPage;
    private static Template userLoginPage;
    private static Template viewPage;
    private static Template monitorViewPage;
    private static Template backgroundViewPage;
    private static Template logoutPage;
    private static Template closedPage;
    private static Template oneAdminPage;
    private static Template blankPage;
    private static Template infoPage;
    private static Template roomOptionsPage;
    private static Template loginConfirmPage;

    /**
     * Creates the instance on the first call only; the conf passed on later calls is ignored.
     */
    public static ChatHandler getInstance(AppConfig conf) {
        if (instance == null) {
            // The null check is repeated inside the lock so two threads that both saw null still
            // build only one instance.
            synchronized (lock) {
                if (instance == null) {
                    instance = new ChatHandler(conf);
                }
            }
        }
        return instance;
    }

    /**
     * Any exception from loadConfig is printed and swallowed, so the instance is still created and
     * fields assigned after the failing step keep their defaults.
     */
    private ChatHandler(AppConfig conf) {
        try {
            loadConfig(conf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one option tag per room, valued and labelled by room name, in the table's enumeration
     * order; an empty table gives an empty string.
     */
    private String buildRoomOptions(Hashtable table) {
        String result = "";
        int count = 0;
        RowList room = null;
        Object obj = null;
        Enumeration roomEnum = table.elements();
        while (roomEnum.hasMoreElements()) {
            room = (RowList) roomEnum.nextElement();
            result = result + "<option value='" + room.getName() + "'>" + room.getName();
        }
        return result;
    }

    /**
     * Boxes the id to Integer, matching how createRoom stores rooms; returns null when no room
     * exists for the id.
     */
    private RowList getRoom(int resourceId) {
        RowList room = null;
        Object entry = null;
        entry = rooms.get(new Integer(resourceId));
        if (entry != null) {
            room = (RowList) entry;
        }
        return room;
    }

    /**
     * Returns the user's cell in the room for resourceId, or null when either the room or the user
     * is absent.
     */
    private ContentHolder getUser(String userId, int resourceId) {
        ContentHolder result = null;
        RowList room = getRoom(resourceId);
        if (room != null) {
            result = room.getCell(userId);
        }
        return result;
    }

    /**
     * Returns true only when userId is already present in the room from another address; a confirm
     * page has then been written, and the caller must write nothing more. A same-address entry
     * counts as a stale login: its cell is dropped and false is returned so the caller binds the
     * user again. A user not yet in the room also gives false.
     */
    private boolean checkDuplicateLogin(String userId, int resourceId, String ip, UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean result = false;
        ContentHolder user = this.getUser(userId, resourceId);
        if (user != null) {
            // The cell value holds the client address stored by bindUserToSession.
            if (user.getValue().equals(ip)) {
                RowList room = user.getOwner();
                room.removeCell(userId);
                result = false;
            } else {
                this.sendDuplicateLoginWarning(user, session, request, response);
                result = true;
            }
        }
        return result;
    }

    /**
     * Writes the login confirm page naming the address of the existing login; the form carries the
     * session id, user name, resource id and topic back to the chat action.
     */
    private void sendDuplicateLoginWarning(ContentHolder user, UserSession session, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter out = new PrintWriter(response.getOutputStream());
        TemplateRenderer renderer = loginConfirmPage.createRenderer();
        String errorMsg = user.getName() + ": you have logged in from " + user.getValue() + "<br>";
        String action = request.getRequestURI() + "?action=FORUM_REQUEST&QUERY=FILEFORUM_CHAT";
        String sessionId = session.getSessionId();
        RowList room = user.getOwner();
        errorMsg = errorMsg + "Press OK to login from this host.<br>";
        errorMsg = errorMsg + "Press Cancel to stay in the current login session";
        renderer.set("action", action);
        renderer.set("errorMsg", errorMsg);
        renderer.set("loginSessionId", sessionId);
        renderer.set("userName", user.getName());
        // The room's getWidth value is sent as resId, the same value this class passes wherever a
        // room's resource id is needed.
        renderer.set("resId", String.valueOf(room.getWidth()));
        renderer.set("topic", room.getName());
        renderer.write(out);
    }

    /**
     * Asks the data store for the name tied to the resource id; a missing store or a null answer
     * gives an empty string, which callers use as the topic of a new room.
     */
    private String lookupUserName(UserSession session, int resourceId) throws Exception {
        String result = null;
        if (dataStore != null) {
            result = dataStore.lookupName(session, resourceId);
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Adds a cell for userId to the room, stores the client address as its value, and puts the
     * cell into the HTTP session as chatuser. Every later handler finds the user and room only
     * through that attribute, so this must run before any refresh, post or info request.
     */
    private void bindUserToSession(String userId, RowList room, String ip) {
        ContentHolder chatuser = room.createCell(userId);
        chatuser.setValue(ip);
        session.setAttribute("chatuser", chatuser);
    }

    /**
     * Creates a room and sets its filter to the record label from the data store, which
     * isRoomOwner compares with the session user id.
     */
    private RowList createRoom(String topic, int resourceId) throws Exception {
        RowList room = new RowList(topic, resourceId);
        room.setFilter(loadRoomHistory(room));
        // Registered under the boxed id that getRoom looks up.
        rooms.put(new Integer(resourceId), room);
        return room;
    }

    /**
     * Unlike handleLogin, this drops any existing cell for userId whatever its address, so it
     * takes over a login held from another host. ADMIN and empty or missing ids get the login
     * panel with the room list instead.
     */
    synchronized public void handleRelogin(UserSession loginSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter out = new PrintWriter(response.getOutputStream());
        String userId = request.getParameter("login");
        int resourceId = Integer.parseInt(request.getParameter("RELATIVEPATH"));
        String topic = lookupUserName(loginSession, resourceId);
        RowList room = null;
        TemplateRenderer renderer;
        String ip = request.getRemoteAddr();
        String action = request.getRequestURI() + "?action=FORUM_REQUEST&QUERY=FILEFORUM_CHAT";
        // ADMIN cannot use relogin; it falls through to the login panel.
        if (userId != null && !userId.equals("") && !userId.equals("ADMIN")) {
            room = getRoom(resourceId);
            if (room == null) {
                room = createRoom(topic, resourceId);
            } else {
                // Removing first means bindUserToSession creates a fresh cell carrying this
                // request's address.
                room.removeCell(userId);
                // Reloaded so a changed owner label takes effect for a room that already exists.
                room.setFilter(loadRoomHistory(room));
            }
            bindUserToSession(userId, room, ip);
            // The room owner gets the monitor frame; everyone else gets the plain chat frame.
            if (isRoomOwner(loginSession, room)) {
                renderer = monitorMainPage.createRenderer();
            } else {
                renderer = mainPage.createRenderer();
            }
            renderer.set("loginSessionId", loginSession.getSessionId());
            renderer.set("action", action);
            renderer.write(out);
        } else {
            renderer = userLoginPage.createRenderer();
            renderer.set("loginSessionId", loginSession.getSessionId());
            renderer.set("roomlist", buildRoomOptions(rooms));
            renderer.write(out);
        }
    }

    /**
     * For a non-empty id: ADMIN without status=ADMIN, or with an empty or rejected password, gets
     * the advanced login form; ADMIN with an accepted password joins the room and gets the
     * background view; any other id passes the duplicate-login check and joins. An empty or
     * missing id gets the login panel with the room list.
     */
    synchronized public void handleLogin(UserSession loginSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter out = new PrintWriter(response.getOutputStream());
        String userId = request.getParameter("login");
        // RELATIVEPATH must be an integer; a missing or non-numeric value throws
        // NumberFormatException before anything is written.
        int resourceId = Integer.parseInt(request.getParameter("RELATIVEPATH"));
        String topic = lookupUserName(loginSession, resourceId);
        RowList room = null;
        TemplateRenderer renderer;
        // Client address, stored in the user's cell and compared on later logins of the same id.
        String ip = request.getRemoteAddr();
        String action = request.getRequestURI() + "?action=FORUM_REQUEST&QUERY=FILEFORUM_CHAT";
        if (userId != null && !userId.equals("")) {
            if (userId.equals("ADMIN")) {
                String status = request.getParameter("status");
                // ADMIN needs both status=ADMIN and a password; without the status, the advanced
                // form is shown first.
                if (status == null || !status.equals("ADMIN")) {
                    renderer = advLoginPage.createRenderer();
                    renderer.set("loginSessionId", loginSession.getSessionId());
                    renderer.set("action", action);
                    renderer.write(out);
                } else {
                    String password = request.getParameter("password");
                    if (password.equals("")
                            || !authenticator.checkPassword(userId, password)) {
                        renderer = advLoginPage.createRenderer();
                        renderer.set("loginSessionId", loginSession.getSessionId());
                        renderer.set("action", action);
                        renderer.write(out);
                    } else {
                        // ADMIN joins without the duplicate check, and an existing room keeps its
                        // current owner label.
                        room = getRoom(resourceId);
                        if (room == null) {
                            room = createRoom(topic, resourceId);
                        }
                        bindUserToSession(userId, room, ip);
                        renderer = backgroundViewPage.createRenderer();
                        renderer.set("loginSessionId", loginSession.getSessionId());
                        renderer.set("action", action);
                        renderer.write(out);
                    }
                }
            } else {
                // When this returns true, the confirm page has already been written to the
                // response.
                if (checkDuplicateLogin(userId, resourceId, ip, loginSession, request, response)) {
                    //warning message already sent.
                } else {
                    room = getRoom(resourceId);
                    if (room == null) {
                        room = createRoom(topic, resourceId);
                    } else {
                        // Reloads the owner label for an existing room so ownership follows the
                        // data store.
                        room.setFilter(loadRoomHistory(room));
                    }
                    bindUserToSession(userId, room, ip);
                    if (isRoomOwner(loginSession, room)) {
                        renderer = monitorMainPage.createRenderer();
                    } else {
                        renderer = mainPage.createRenderer();
                    }
                    renderer.set("loginSessionId", loginSession.getSessionId());
                    renderer.set("action", action);
                    renderer.write(out);
                }
            }
        } else {
            //login panel
            renderer = userLoginPage.createRenderer();
            renderer.set("loginSessionId", loginSession.getSessionId());
            renderer.set("roomlist", buildRoomOptions(rooms));
            renderer.set("action", action);
            renderer.write(out);
        }
    }

    /**
     * Builds a recipient list that starts with ALL, followed by one option per user, valued by
     * name and labelled name[address]. A user is left out only when the name equals except1 and
     * the address equals except2, so the same name logged in from another address still appears.
     * Example: with cells bob at A and carol at B, calling with bob and A yields ALL and carol[B].
     */
    private String buildUserOptions(RowList table, String except1, String except2) {
        ContentHolder contentholder;
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(new StringBuffer("<OPTION value=\"ALL\">ALL")));
        Enumeration e = table.getCells().elements();
        while (e.hasMoreElements()) {
            contentholder = (ContentHolder) e.nextElement();
            if (contentholder != null && (!contentholder.getName().equals(except1) || !contentholder.getValue().equals(except2))) {
                sb.append(String.valueOf(new StringBuffer("<OPTION value=\"")));
                sb.append(String.valueOf(contentholder.getName()));
                sb.append(String.valueOf(new StringBuffer("\">").append(new StringBuffer().append(contentholder.getName()).append("[").append(contentholder.getValue()).append("]").toString())));
            }
        }
        return new String(sb);
    }

    /**
     * Same listing as buildRoomOptions but always over the rooms field, with option values in
     * double quotes.
     */
    private String buildRoomList() {
        RowList room = null;
        StringBuffer sb = new StringBuffer();
        int count = 0;
        Enumeration roomEnum = rooms.elements();
        while (roomEnum.hasMoreElements()) {
            room = (RowList) roomEnum.nextElement();
            sb.append(String.valueOf(new StringBuffer("<OPTION value=\"")));
            sb.append(String.valueOf(room.getName()));
            sb.append(String.valueOf(new StringBuffer("\">").append(room.getName())));
        }
        return new String(sb);
    }

    /**
     * Renders the info panel for the user bound in the HTTP session: the user's own label
     * name[address], the room name, the number of cells in the room, the other users and all
     * rooms. It requires a chatuser attribute, and lastToWhom is echoed back unchanged.
     */
    synchronized public void handleInfoPage(UserSession loginSession, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter out = new PrintWriter(response.getOutputStream());
        ContentHolder chatuser = (ContentHolder) session.getAttribute("chatuser");
        String userId = chatuser.getName();
        String roomlist = buildRoomList();
        RowList room = chatuser.getOwner();
        // The current request's address is passed so that only this exact login is left out of the
        // list.
        String userlist = buildUserOptions(room, userId, request.getRemoteAddr());
        String action = request.getRequestURI() + "?action=FORUM_REQUEST&QUERY=FILEFORUM_CHAT";
        TemplateRenderer renderer = infoPage.createRenderer();
        renderer.set("loginSessionId", loginSession.getSessionId());
        renderer.set("ID", new StringBuffer().append(userId).append("[").append(chatuser.getValue()).append("]").toString());
        renderer.set("UserName", userId);
        renderer.set("UserValue", new StringBuffer().append(userId).append("[").append(chatuser.getValue()).append("]").toString());
        renderer.set("ROOM", chatuser.getOwner().getName());
        renderer.set("USERLIST", userlist);
        renderer.set("ROOMLIST", roomlist);
        renderer.set("lastToWhom", request.getParameter("lastToWhom"));
        renderer.set("action", action);
        renderer.set("UserNum", String.valueOf(room.getCellCount()));
        renderer.write(out);
    }

    /**
     * Writes the recording flag T or F into the visible flag of the resource's file summary and
     * saves it; does nothing when there is no store or no summary.
     */
    private void updateStoredAddress(UserSession session, int resourceId, String stored) throws Exception {
        if (dataStore != null) {
            SearchCriteria summary = dataStore.loadFileSummary(session, resourceId);
            if (summary != null) {
                summary.setVisibleFlag(stored);
                dataStore.saveFileData(session, summary);
            }
        }
    }

    /**
     * Reads the recording flag back: true only when the summary exists and its visible flag is
     * exactly T; no store, no summary or any other flag gives false.
     */
    private boolean isRecordingEnabled(UserSession session, int resourceId) throws Exception {
        boolean result = false;
        if (dataStore != null) {
            SearchCriteria summary = dataStore.loadFileSummary(session, resourceId);
            if (summary != null) {
                String stored = summary.getVisibleFlag();
                if (null != stored && stored.equals("T")) {
                    result = true;
                }
            }
        }
        return result;
    }

    // Switches recording on or off for the task, otherwise reloads the stored setting.
    private void applyRecordingSetting(String task, RowList room, UserSession session) throws Exception {
        // Example: task chatRecOn marks the room editable and stores T for its resource id, so a
        // later call with no task reads T back and keeps recording on.
        if (task != null && task.equals("chatRecOn")) {
            room.setEditable(true);
            this.updateStoredAddress(session, room.getWidth(), "T");
        } else if (task != null && task.equals("chatRecOff")) {
            room.setEditable(false);
            this.updateStoredAddress(session, room.getWidth(), "F");
        } else {
            room.setEditable(this.isRecordingEnabled(session, room.getWidth()));
        }
    }

    /**
     * Returns the data store's record label for the room's resource id, or null without a store;
     * the result becomes the room filter that serves as the owner id.
     */
    private String loadRoomHistory(RowList room) throws Exception {
        String result = null;
        if (dataStore != null) {
            result = dataStore.getRecordLabel(room.getWidth());
        }
        return result;
    }

    /**
     * True when the session user id equals the room filter; a room whose filter is null never has
     * an owner.
     */
    private boolean isRoomOwner(UserSession session, RowList room) throws Exception {
        boolean result = false;
        if (session.getUserId().equals(room.getFilter())) {
            result = true;
        }
        return result;
    }

    /**
     * Admin sessions are those with user type A.
     */
    private boolean isAdminSession(UserSession session) throws Exception {
        boolean result = false;
        if (session.getUserType().equals("A")) {
            result = true;
        }
        return result;
    }

    /**
     * Only the room owner or an admin session may switch recording; for anyone else the task is
     * dropped and the stored setting is reloaded. The page shows ON or OFF from the room's
     * editable flag as set by applyRecordingSetting, and only permitted users get the two record
     * buttons, whose links call changeRecordStatus with chatRecOn or chatRecOff.
     */
    synchronized public void handleRoomOptions(UserSession loginSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter out = new PrintWriter(response.getOutputStream());
        ContentHolder chatuser = (ContentHolder) session.getAttribute("chatuser");
        String task = request.getParameter("task");
        RowList room = chatuser.getOwner();
        String action = request.getRequestURI() + "?action=FORUM_REQUEST&QUERY=FILEFORUM_CHAT";
        String sessionId = loginSession.getSessionId();
        boolean canRecord = this.isRoomOwner(loginSession, room) || this.isAdminSession(loginSession);
        // Passing null makes applyRecordingSetting take its reload branch.
        applyRecordingSetting(canRecord ? task : null, room, loginSession);
        TemplateRenderer renderer = roomOptionsPage.createRenderer();
        renderer.set("action", action);
        renderer.set("loginSessionId", sessionId);
        if (canRecord) {
            String recordOnImage = "<img border=\"0\" src=\"../images/recordon18.gif\" align=\"bottom\">";
            String recordOffImage = "<img border=\"0\" src=\"../images/recordoff18.gif\" align=\"bottom\">";
            String recordOnButton = "<a href=\"javascript:{changeRecordStatus('chatRecOn');}\">" + recordOnImage + "</a>";
            String recordOffButton = "<a href=\"javascript:{changeRecordStatus('chatRecOff');}\">" + recordOffImage + "</a>";
            renderer.set("RecordOnButton", recordOnButton);
            renderer.set("RecordOffButton", recordOffButton);
        }
        // Read after applyRecordingSetting, so the status reflects any switch made by this same
        // request.
        if (room.isEditable()) {
            renderer.set("status", "ON");
        } else {
            renderer.set("status", "OFF");
        }
        renderer.write(out);
    }

    /**
     * Ampersands are replaced first so the entities added for the other characters are not escaped
     * again; example: a<b&c becomes a&lt;b&amp;c. A null text renders as the word null.
     */
    private String escapeMarkup(String text) {
        if (text == null) {
            return "null";
        }
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
    }

    /**
     * Compares with T; the argument must not be null.
     */
    private boolean isTrueFlag(String visibleFlag) {
        boolean result = false;
        if (visibleFlag.equals("T")) {
            result = true;
        }
        return result;
    }

    /**
     * Lists, for the monitor view, only rows whose active flag is T, the rows buildMessages marks
     * with a red P. Each non-ADMIN entry gets a header, Approve and Remove links and an editMsg
     * link carrying the text. An empty room returns an empty string.
     */
    private String buildPendingMessages(UserSession session, ContentHolder chatuser) throws Exception {
        RowList room = null;
        ArchivedEntry message = null;
        RowList datasource = chatuser.getOwner();
        String user2 = null;
        int index = 0;
        String self = chatuser.getName();
        StringBuffer sb = new StringBuffer();
        Vector messages = datasource.getRows();
        if (messages.size() == 0) {
            return "";
        }
        // The loop index is the row's position in the rows vector and is written into the Approve,
        // Remove and edit links; the same number comes back later as messageId.
        for (index = 0; index < messages.size(); index++) {
            message = (ArchivedEntry) messages.elementAt(index);
            if (message != null && this.isTrueFlag(message.getActiveFlag())) {
                // Single quotes become &rsquo; because the text is placed inside a single-quoted
                // JavaScript argument of editMsg.
                String text = escapeMarkup(message.getModifiedBy()).replaceAll("'", "&rsquo;");
                String prefix = "<font color=#FF0000>P</font>&nbsp;";
                String approve = "&nbsp;<a href=\"javascript:approveMsg('" + index + "');\"><font color=#000080><b>[Approve]</b></a>";
                String remove = approve + "&nbsp;<a href=\"javascript:removeMsg('" + index + "');\"><font color=#000080><b>[Remove]</font></a>";
                String edit = "<br><a href=\"javascript:editMsg('" + index + "', '" + text + "');\">" + text + "</a>";
                // Header stamp: short date and medium time in the server's default locale, a
                // hyphen, then the sender taken from getDescription.
                String ts = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(message.getTimestamp()) + "-" + message.getDescription();
                // For non-ADMIN viewers the first matching case picks colour and wording: self to
                // self, self to someone, a SYSTEM broadcast, someone to self, someone talking to
                // themself, then broadcasts to ALL.
                if (!self.equals("ADMIN")) {
                    index = index;
                    if (self.equals(message.getDescription()) && self.equals(message.getComment())) {
                        sb.append(String.valueOf(new StringBuffer("<font color=\"").append(whisperColour).append("\">")));
                        sb.append(new StringBuffer().append("<strong>[ ").append(ts).append(" to yourself ").append(prefix).append("]:</strong>").append(remove).toString());
                    } else if (self.equals(message.getDescription())) {
                        sb.append(String.valueOf(new StringBuffer("<font color=\"").append(whisperColour).append("\">")));
                        sb.append(new StringBuffer().append("<strong>[ ").append(ts).append(" to ").toString());
                        sb.append(String.valueOf(message.getComment()));
                        sb.append(new StringBuffer().append(" ").append(prefix).append("]:</strong>").append(remove).toString());
                    } else if (self.equals(message.getDescription())) {
                        sb.append(String.valueOf(new StringBuffer("<font color=\"").append(sendColour).append("\">")));
                        sb.append(new StringBuffer().append("<strong>[ ").append(ts).append(" to ").toString());
                        sb.append(String.valueOf(message.getComment()));
                        sb.append(new StringBuffer().append(" ").append(prefix).append("]:</strong>").append(remove).toString());
                    } else if (message.getDescription().equals("SYSTEM")) {
                        sb.append(String.valueOf(new StringBuffer("<font color=\"").append(adminColour).append("\">")));
                        sb.append("<strong>[ ");
                        sb.append(new StringBuffer().append(ts).append(" to ALL ").append(prefix).append("]:</strong>").append(remove).toString());
                    } else if (self.equals(message.getComment())) {
                        sb.append(String.valueOf(new StringBuffer("<font color=\"").append(whisperColour).append("\">")));
                        sb.append("<strong>[ ");
                        sb.append(new StringBuffer().append(ts).append(" to you ").append(prefix).append("]:</strong>").append(remove).toString());
                    } else if (message.getComment().equals(message.getDescription())) {
                        sb.append(String.valueOf(new StringBuffer("<font color=\"").append(getColour).append("\">")));
                        sb.append("[ ");
                        sb.append(new StringBuffer().append(ts).append("'s self talk ").append(prefix).append("]:").append(remove).toString());
                    } else if (message.getComment().equals("ALL")) {
                        sb.append(String.valueOf(new StringBuffer("<font color=\"").append(getColour).append("\">")));
                        sb.append("[ ");
                        sb.append(new StringBuffer().append(ts).append(" to ALL ").append(prefix).append("]:").append(remove).toString());
                    }
                    sb.append(edit);
                    sb.append("</FONT>");
                    sb.append("<BR>\n");
                } else if (self.equals("ADMIN")) {
                    index = index;
                    if (self.equals(message.getDescription())) {
                        sb.append(String.valueOf(new StringBuffer("<font color=\"").append(sendColour).append("\">")));
                        sb.append(String.valueOf(message.getDescription()));
                        sb.append("->");
                        sb.append(String.valueOf(message.getComment()));
                        sb.append("::");
                        sb.append(escapeMarkup(message.getModifiedBy()));
                        sb.append("</FONT>");
                        sb.append("<BR>");
                    } else if (message.getComment().equals("ALL")) {
                        sb.append(String.valueOf(new StringBuffer("<font color=\"").append(getColour).append("\">")));
                        sb.append(String.valueOf(message.getDescription()));
                        sb.append("::");
                        sb.append(escapeMarkup(message.getModifiedBy()));
                        sb.append("</FONT>");
                        sb.append("<BR>");
                    }
                }
            }
        }
        return new String(sb);
    }

    /**
     * Renders the room's rows for the chat view of the user in chatuser, reading getDescription as
     * sender, getComment as recipient and getModifiedBy as the message text. An empty room returns
     * an empty string.
     */
    private String buildMessages(UserSession session, ContentHolder chatuser) throws Exception {
        RowList room = null;
        ArchivedEntry message = null;
        RowList datasource = chatuser.getOwner();
        String user2 = null;
        int index = 0;
        String self = chatuser.getName();
        StringBuffer sb = new StringBuffer();
        Vector messages = datasource.getRows();
        if (messages.size() == 0) {
            return "";
        }
        // Owner and admin status are looked up once per call, not once per row.
        boolean master = this.isRoomOwner(session, datasource);
        boolean admin = this.isAdminSession(session);
        for (index = 0; index < messages.size(); index++) {
            message = (ArchivedEntry) messages.elementAt(index);
            if (message != null) {
                // A row flagged T is pending and is drawn with the red P prefix.
                boolean visible = this.isTrueFlag(message.getActiveFlag());
                // pending messages are shown only to their sender, the room owner and admins
                if (!visible || visible && message.getDescription().equals(session.getUserId()) || admin || master) {
                    String prefix = "";
                    if (visible) {
                        prefix = "<font color=#FF0000>P</font>&nbsp;";
                    }
                    String ts = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(message.getTimestamp()) + "-" + message.getDescription();
                    if (!self.equals("ADMIN")) {
                        index = index;
                        if (self.equals(message.getDescription()) && self.equals(message.getComment())) {
                            sb.append(String.valueOf(new StringBuffer("<font color=\"").append(whisperColour).append("\">")));
                            sb.append(new StringBuffer().append("<strong>[ ").append(ts).append(" to yourself ").append(prefix).append("]:</strong>").toString());
                        } else if (self.equals(message.getDescription())) {
                            sb.append(String.valueOf(new StringBuffer("<font color=\"").append(whisperColour).append("\">")));
                            sb.append(new StringBuffer().append("<strong>[ ").append(ts).append(" to ").toString());
                            sb.append(String.valueOf(message.getComment()));
                            sb.append(new StringBuffer().append(" ").append(prefix).append("]:</strong>").toString());
                        } else if (self.equals(message.getDescription())) {
                            sb.append(String.valueOf(new StringBuffer("<font color=\"").append(sendColour).append("\">")));
                            sb.append(new StringBuffer().append("<strong>[ ").append(ts).append(" to ").toString());
                            sb.append(String.valueOf(message.getComment()));
                            sb.append(new StringBuffer().append(" ").append(prefix).append("]:</strong>").toString());
                        } else if (message.getDescription().equals("SYSTEM")) {
                            sb.append(String.valueOf(new StringBuffer("<font color=\"").append(adminColour).append("\">")));
                            sb.append("<strong>[ ");
                            sb.append(new StringBuffer().append(ts).append(" to ALL ").append(prefix).append("]:</strong>").toString());
                        } else if (self.equals(message.getComment())) {
                            sb.append(String.valueOf(new StringBuffer("<font color=\"").append(whisperColour).append("\">")));
                            sb.append("<strong>[ ");
                            sb.append(new StringBuffer().append(ts).append(" to you ").append(prefix).append("]:</strong>").toString());
                        } else if (message.getComment().equals(message.getDescription())) {
                            sb.append(String.valueOf(new StringBuffer("<font color=\"").append(getColour).append("\">")));
                            sb.append("[ ");
                            sb.append(new StringBuffer().append(ts).append("'s self talk ").append(prefix).append("]:").toString());
                        } else if (message.getComment().equals("ALL")) {
                            sb.append(String.valueOf(new StringBuffer("<font color=\"").append(getColour).append("\">")));
                            sb.append("[ ");
                            sb.append(new StringBuffer().append(ts).append(" to ALL ").append(prefix).append("]:").toString());
                        }
                        // The message text goes on its own line after the header, passed through
                        // escapeMarkup before it is placed in the page.
                        sb.append(new StringBuffer().append("<br>").append(escapeMarkup(message.getModifiedBy())).toString());
                        sb.append("</FONT>");
                        sb.append("<BR>");
                    } else if (self.equals("ADMIN")) {
                        index = index;
                        if (self.equals(message.getDescription())) {
                            sb.append(String.valueOf(new StringBuffer("<font color=\"").append(sendColour).append("\">")));
                            sb.append(String.valueOf(message.getDescription()));
                            sb.append("->");
                            sb.append(String.valueOf(message.getComment()));
                            sb.append("::");
                            sb.append(escapeMarkup(message.getModifiedBy()));
                            sb.append("</FONT>");
                            sb.append("<BR>");
                        } else if (message.getComment().equals("ALL")) {
                            sb.append(String.valueOf(new StringBuffer("<font color=\"").append(getColour).append("\">")));
                            sb.append(String.valueOf(message.getDescription()));
                            sb.append("::");
                            sb.append(escapeMarkup(message.getModifiedBy()));
                            sb.append("</FONT>");
                            sb.append("<BR>");
                        }
                    }
                }
            }
        }
        return new String(sb);
    }

    /**
     * Returns a script that closes the parent window once userId no longer has a cell in the room,
     * otherwise an empty string; the refresh pages embed it, so a removed user's window shuts on
     * its next refresh.
     */
    private String buildExitScript(ContentHolder chatuser, String userId) throws Exception {
        String result = "";
        boolean inRoom = this.isUserInRoom(chatuser, userId);
        if (!inRoom) {
            result = "<script language=\'JavaScript\'>parent.window.close();</script>";
        }
        return result;
    }

    /**
     * Renders the monitor frame with the pending list; with no chatuser in the session, MESSAGES
     * is set to null. The chatuser is marked selected on each poll, as in handleRefresh.
     */
    synchronized public void handleMonitorRefresh(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception, ServletException, IOException {
        ContentHolder chatuser = (ContentHolder) this.session.getAttribute("chatuser");
        String messages = null;
        if (chatuser != null) {
            chatuser.setSelected(true);
            messages = buildPendingMessages(session, chatuser);
        }
        String action = request.getRequestURI() + "?action=FORUM_REQUEST&QUERY=FILEFORUM_CHAT";
        // The currenty parameter is echoed back to the page as PREVY.
        String prevy = request.getParameter("currenty");
        PrintWriter out = new PrintWriter(response.getOutputStream());
        TemplateRenderer renderer = monitorViewPage.createRenderer();
        renderer.set("loginSessionId", session.getSessionId());
        renderer.set("MESSAGES", messages);
        renderer.set("PREVY", prevy);
        renderer.set("action", action);
        renderer.write(out);
    }

    /**
     * Renders the chat view for the user in the HTTP session: no status parameter gives the normal
     * view with PREVY echoed from currenty, status ADMIN gives the background view also sent after
     * an admin login, and any other status writes nothing.
     */
    synchronized public void handleRefresh(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception, ServletException, IOException {
        PrintWriter out = new PrintWriter(response.getOutputStream());
        ContentHolder chatuser = (ContentHolder) this.session.getAttribute("chatuser");
        RowList room = chatuser.getOwner();
        String userId = chatuser.getName();
        chatuser.setSelected(true);
        String messages = buildMessages(session, chatuser);
        String status = request.getParameter("status");
        String action = request.getRequestURI() + "?action=FORUM_REQUEST&QUERY=FILEFORUM_CHAT";
        if (status == null) {
            String prevy = request.getParameter("currenty");
            TemplateRenderer renderer = viewPage.createRenderer();
            renderer.set("loginSessionId", session.getSessionId());
            renderer.set("MESSAGES", messages);
            renderer.set("PREVY", prevy);
            renderer.set("exitChat", buildExitScript(chatuser, userId));
            renderer.set("action", action);
            renderer.write(out);
        } else if (status.equals("ADMIN")) {
            TemplateRenderer renderer = backgroundViewPage.createRenderer();
            renderer.set("loginSessionId", session.getSessionId());
            renderer.set("MESSAGES", messages);
            renderer.set("exitChat", buildExitScript(chatuser, userId));
            renderer.set("action", action);
            renderer.write(out);
        }
    }

    /**
     * Adds a row to the user's room with the current time, the room's resource id, a subject, the
     * full text, the sender name and the recipient.
     */
    private void postMessage(UserSession session, String message, String user2, String user1, ContentHolder chatuser) throws Exception {
        RowList datasource = chatuser.getOwner();
        int resourceId = datasource.getWidth();
        Timestamp ts = new Timestamp(new Date().getTime());
        String subject = "Chat: ";
        if (message != null) {
            // Example: a 45-character message gives the subject Chat: followed by its first 30
            // characters and ...; a message of exactly 30 characters is kept whole, and a null
            // message leaves the subject as Chat: alone.
            if (message.length() > 30) {
                subject = subject + message.substring(0, 30) + "...";
            } else {
                subject = subject + message;
            }
        }
        ArchivedEntry newEntry = new ArchivedEntry(resourceId, ts, subject, message, chatuser.getName(), user2);
        datasource.addRow(session, newEntry);
    }

    /**
     * Replaces the text of the row at index, a position in the room's rows as embedded by
     * buildPendingMessages.
     */
    private void editPendingMessage(UserSession session, int index, String message, ContentHolder chatuser) throws Exception {
        RowList datasource = chatuser.getOwner();
        datasource.updateRow(session, index, message);
    }

    /**
     * Removes the row at index, the same position used by the monitor view's links.
     */
    private void removePendingMessage(UserSession session, int index, ContentHolder chatuser) throws Exception {
        RowList datasource = chatuser.getOwner();
        datasource.removeRow(session, index);
    }

    /**
     * Removes the user's cell; when that leaves the room empty, the room is cleared but stays in
     * the rooms table under its resource id, so a later login reuses it.
     */
    private void removeUser(ContentHolder chatuser) {
        RowList room = chatuser.getOwner();
        room.removeCell(chatuser.getName());
        if (room.isEmpty()) {
            room.clear();
        }
    }

    /**
     * True when chatuser's room exists and still has a cell named userId; used to detect users who
     * have been removed.
     */
    private boolean isUserInRoom(ContentHolder chatuser, String userId) throws Exception {
        boolean result = false;
        RowList room = chatuser.getOwner();
        if (room != null && room.getCell(userId) != null) {
            result = true;
        }
        return result;
    }

    /**
     * Saves the edited text for the pending row at messageId, then re-renders the monitor view.
     * Calling the synchronized handleMonitorRefresh while already holding the lock does not block,
     * because Java monitors are reentrant.
     */
    synchronized private void handleApproveMessage(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ContentHolder chatuser = (ContentHolder) this.session.getAttribute("chatuser");
        String userId = chatuser.getName();
        String message = request.getParameter("message");
        int index = Integer.parseInt(request.getParameter("messageId"));
        editPendingMessage(session, index, message, chatuser);
        handleMonitorRefresh(session, request, response);
    }

    /**
     * Deletes the row at position messageId and re-renders the monitor view; messageId must parse
     * as an integer.
     */
    synchronized private void handleRemoveMessage(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ContentHolder chatuser = (ContentHolder) this.session.getAttribute("chatuser");
        String userId = chatuser.getName();
        int index = Integer.parseInt(request.getParameter("messageId"));
        removePendingMessage(session, index, chatuser);
        handleMonitorRefresh(session, request, response);
    }

    /**
     * EXIT removes the user and renders the logout page. A non-empty message is posted to toWhom,
     * or to ALL when toWhom is empty, while ADMIN always posts to ALL; an empty or missing message
     * posts nothing. The message frame is then redrawn with an empty MSG.
     */
    synchronized public void handlePostMessage(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter out = new PrintWriter(response.getOutputStream());
        ContentHolder chatuser = (ContentHolder) this.session.getAttribute("chatuser");
        String self = chatuser.getName();
        String message = request.getParameter("message");
        String user1 = null;
        String user2 = request.getParameter("toWhom");

        boolean inRoom = isUserInRoom(chatuser, self);
        // A user whose cell has gone from the room is treated as sending EXIT, so a stale login is
        // logged out instead of posting.
        if (!inRoom) {
            message = "EXIT";
        }
        TemplateRenderer renderer;
        if (message != null && message.equals("EXIT")) {
            removeUser(chatuser);
            renderer = logoutPage.createRenderer();
        } else {
            if (message != null && !message.equals("")) {
                if (!self.equals("ADMIN")) {
                    user1 = self;
                    if (user2 == null || user2.equals("")) {
                        user2 = "ALL";
                    }
                    postMessage(session, message, user2, user1, chatuser);
                } else {
                    postMessage(session, message, "ALL", self, chatuser);
                }
            }
            renderer = userMessagePage.createRenderer();
            renderer.set("loginSessionId", session.getSessionId());
            renderer.set("action", request.getRequestURI() + "?action=FORUM_REQUEST&QUERY=FILEFORUM_CHAT");
            renderer.set("MSG", "");
        }
        renderer.write(out);
    }

    /**
     * Entry point: marks the response as not cacheable, with Expires set to time zero, stores the
     * request's HTTP session in the shared field, then dispatches on task. Nested calls to the
     * other synchronized handlers reenter the lock already held.
     */
    synchronized public void handleRequest(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter out = new PrintWriter(response.getOutputStream());
        response.setContentType("text/html");
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        this.session = request.getSession();
        String task = request.getParameter("task");
        // A missing or unknown task renders the bare login panel, without a session id, an action
        // or a room list.
        if (task == null) {
            //login panel
            userLoginPage.createRenderer().write(out);
        } else if (task.equals("login")) {
            handleLogin(session, request, response);
        } else if (task.equals("relogin")) {
            handleRelogin(session, request, response);
        } else if (task.equals("infoPage")) {
            handleInfoPage(session, request, response);
        } else if (task.equals("refresh")) {
            handleRefresh(session, request, response);
        } else if (task.equals("monitor_refresh")) {
            handleMonitorRefresh(session, request, response);
        } else if (task.equals("newMsg")) {
            handlePostMessage(session, request, response);
        } else if (task.equals("approve_pending_message")) {
            handleApproveMessage(session, request, response);
        } else if (task.equals("remove_pending_message")) {
            handleRemoveMessage(session, request, response);
        } else if (task.equals("chatRecOn") || task.equals("chatRecOff") || task.equals("getRoomOptions")) {
            handleRoomOptions(session, request, response);
        } else {
            //login panel
            userLoginPage.createRenderer().write(out);
        }
    }

    /**
     * Reads the colours, greeting and password from configuration, creates the verifier, the data
     * store and an empty rooms table, then loads each template. Other exceptions reach the
     * constructor, which prints them.
     */
    private void loadConfig(AppConfig conf) throws Exception {
        // The platform file separator is appended here, so the template file names below are
        // joined directly onto the configured path.
        templatePath = conf.getProperty("Default.Template.Path") + System.getProperty("file.separator");
        adminPassword = conf.getProperty("adminPassword");
        authenticator = new PasswordVerifier();
        sendColour = conf.getProperty("userSendColour");
        whisperColour = conf.getProperty("whisperColour");
        getColour = conf.getProperty("userGetColour");
        adminColour = conf.getProperty("userAdminColour");
        autoGreeting = conf.getProperty("autoGreeting");
        dataStore = DataFacade.getInstance();
        rooms = new Hashtable();
        // Template errors are caught and printed here; a missing file leaves that template and
        // every later one null, while the setup above has already completed.
        try {
            adminLoginPage = new Template(new StringBuffer().append(templatePath).append("chat_adminlogin.html").toString());
            advLoginPage = new Template(new StringBuffer().append(templatePath).append("advLogin.html").toString());
            userLoginPage = new Template(new StringBuffer().append(templatePath).append("chat_userlogin.html").toString());
            mainPage = new Template(new StringBuffer().append(templatePath).append("chat_main.html").toString());
            monitorMainPage = new Template(new StringBuffer().append(templatePath).append("chat_monitor_main.html").toString());
            viewPage = new Template(new StringBuffer().append(templatePath).append("chat_view.html").toString());
            monitorViewPage = new Template(new StringBuffer().append(templatePath).append("chat_monitor_view.html").toString());
            backgroundViewPage = new Template(new StringBuffer().append(templatePath).append("bgView.html").toString());
            backgroundMessagePage = new Template(new StringBuffer().append(templatePath).append("bgMessage.html").toString());
            adminMessagePage = new Template(new StringBuffer().append(templatePath).append("chat_adminmessage.html").toString());
            userMessagePage = new Template(new StringBuffer().append(templatePath).append("chat_usermessage.html").toString());
            logoutPage = new Template(new StringBuffer().append(templatePath).append("chat_logout.html").toString());
            closedPage = new Template(new StringBuffer().append(templatePath).append("chat_closed.html").toString());
            oneAdminPage = new Template(new StringBuffer().append(templatePath).append("oneAdmin.html").toString());
            blankPage = new Template(new StringBuffer().append(templatePath).append("chat_blank.html").toString());
            infoPage = new Template(new StringBuffer().append(templatePath).append("chat_info.html").toString());
            roomOptionsPage = new Template(new StringBuffer().append(templatePath).append("chat_room_options.html").toString());
            loginConfirmPage = new Template(new StringBuffer().append(templatePath).append("chat_login_confirm.html").toString());
        } catch (IOException er) {
            System.out.println(new StringBuffer().append("MINE  ").append(er.toString()).toString());
        } catch (Exception er) {
            System.out.println("Exception occured");
        }
    }
}
