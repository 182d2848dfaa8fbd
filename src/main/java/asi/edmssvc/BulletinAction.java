/*
 * Handles bulletin requests: each public method reads request parameters, calls
 * EdmsBulletinManager to add, update, approve or delete a bulletin, and then hands the same
 * request to ActionDispatcher.showMessageList so the list is rendered again. Manager failures are
 * caught and logged, so the list is shown whether or not the change was stored. The class is a
 * lazily created singleton that keeps no per-request state.
 */
package asi.edmssvc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.NotifyMessage;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsBulletinManager;
import asi.utility.CalendarUtil;
import asi.utility.Logger;

/**
 * This class is responsible for managing bulletin messages. It add, delete and
 * update functions are provided here.
 */
public class BulletinAction {

	/**
	 * Created on the first call to getInstance and shared by all requests; it holds no other
	 * state, so concurrent calls need no further locking.
	 */
	private static BulletinAction instance = null;

	private BulletinAction() {
	}

	public static BulletinAction getInstance() {
		// Locks on the interned string literal "BLOCK"; FileLockAction's syncLock holds the same
		// literal, so both getInstance methods serialize on one monitor.
		synchronized ("BLOCK") {
			if (instance == null) {
				instance = new BulletinAction();
			}
		}

		return instance;
	}

	/**
	 * Add a new bulletin for the specified domain.
	 */
	public void addBulletin(UserSession session, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		NotifyMessage message = new NotifyMessage();

		message.setSubject(req.getParameter("subject"));
		message.setContent(req.getParameter("content"));
		// Source holds the current time in whole seconds as text; for example 5,432 ms becomes
		// "5".
		message.setSource(String.valueOf(CalendarUtil.getCalendar().getTimeInMillis() / 1000));
		message.setType(req.getParameter("type"));
		String approved = req.getParameter("approved");
		// Only the exact value "1" marks the bulletin approved; a missing parameter or any other
		// value such as "true" leaves it unapproved.
		message.setApproved((approved!=null && approved.equals("1")));
		message.setPublisherId(session.userId);
		message.setActive(true);
		// The poster's domain id is stored in the message's comment property.
		message.setComment(session.domainId);

		// A failed add is only logged; the list below is still shown, and no error reaches the
		// page.
		try {
			EdmsBulletinManager.getInstance().addBulletin(message);
		} catch (Exception exp) {
			Logger.getInstance().logException("Fail to create new bulletin message: ", exp);
		}

		ActionDispatcher.getInstance().showMessageList(session, req, resp);
	}

	/**
	 * Update an existing message with new content.
	 */
	public void updateBulletin(UserSession session, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Stays -1 when msgId is missing or not a number, and that value is still passed on to the
		// manager.
		int messageId = -1;

		try {
			messageId = Integer.parseInt(req.getParameter("msgId"));
		} catch (NumberFormatException exp) {
		}

		// The stored bulletin is loaded and only subject, content, source and type are replaced,
		// so approval, publisher, active flag and comment keep their stored values.
		NotifyMessage message = EdmsBulletinManager.getInstance().getBulletin(messageId);
		message.setSubject(req.getParameter("subject"));
		message.setContent(req.getParameter("content"));
		message.setSource(String.valueOf(CalendarUtil.getCalendar().getTimeInMillis() / 1000));
		message.setType(req.getParameter("type"));

		try {
			EdmsBulletinManager.getInstance().updateBulletin(message);
		} catch (Exception exp) {
			Logger.getInstance().logException("Fail to create new bulletin message: ", exp);
		}

		ActionDispatcher.getInstance().showMessageList(session, req, resp);
	}

	/**
	 * Cancel the specified bulletin message and show the message list again.
	 */
	public void deleteBulletin(UserSession session, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Stays -1 when msgId is missing or not a number; the manager call below still runs with
		// it.
		int messageId = -1;

		try {
			messageId = Integer.parseInt(req.getParameter("msgId"));
		} catch (NumberFormatException exp) {
		}

		try {
			EdmsBulletinManager.getInstance().approveBulletin(messageId);
		} catch (Exception exp) {
			Logger.getInstance().logException("Fail to create new bulletin message: ", exp);
		}

		ActionDispatcher.getInstance().showMessageList(session, req, resp);
	}

	/**
	 * Delete the specified message and show the message list again.
	 */
	public void deleteMessage(UserSession session, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Stays -1 when msgId is missing or not a number; a failing delete is logged and the list
		// is shown anyway.
		int messageId = -1;

		try {
			messageId = Integer.parseInt(req.getParameter("msgId"));
		} catch (NumberFormatException exp) {
		}

		try {
			EdmsBulletinManager.getInstance().deleteBulletin(messageId);
		} catch (Exception exp) {
			Logger.getInstance().logException("Fail to delete message: ", exp);
		}

		ActionDispatcher.getInstance().showMessageList(session, req, resp);
	}
}
