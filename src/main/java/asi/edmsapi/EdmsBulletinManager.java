/*
 * Provides one shared object for bulletin storage and for filtering bulletins by visibility.
 * Writes and single lookups go straight to BulletinDao. The list queries pass their result through
 * filterVisible, and the date query passes through indexVisibleIds. Both apply isVisible, which
 * uses the bulletin type, publisher, comment domain and approval, plus the user's
 * MESSAGE_MANAGEMENT right from EdmsSecurityManager. getInstance sets the static logger through
 * initialize.
 */
package asi.edmsapi;

import asi.edms.data.BulletinDao;
import asi.edms.data.NotifyMessage;
import asi.edms.data.UserSession;
import asi.utility.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

public class EdmsBulletinManager {

    private static EdmsBulletinManager instance = null;
    private static String lockObject = "block";
    private static Logger logger = null;

    private EdmsBulletinManager() {
        super();
    }

    /**
     * The test and the creation both run under the lock, so at most one instance is built.
     */
    public static EdmsBulletinManager getInstance() {
        synchronized (lockObject) {
            if (instance == null) {
                try {
                    instance = new EdmsBulletinManager();
                    instance.initialize();

                } catch (Exception e) {
                    logger.logMessage("Error getInstance of EdmsOperationManager: " + e.getMessage());
                }
            }
        }
        return instance;
    }

    private void initialize() throws Exception {
        logger = Logger.getInstance();
    }

    public void addBulletin(NotifyMessage bulletin) throws Exception {
        BulletinDao.insertBulletin(bulletin);
    }

    public int updateBulletin(NotifyMessage bulletin) throws Exception {
        return BulletinDao.updateBulletin(bulletin);
    }

    public int deleteBulletin(int bulletinId) throws Exception {
        return BulletinDao.deleteBulletin(bulletinId);
    }

    public NotifyMessage getBulletin(int bulletinId) throws Exception {
        return BulletinDao.getBulletin(bulletinId);
    }

    /**
     * A null DAO result becomes an empty list, and the caller receives only the bulletins that
     * isVisible admits.
     */
    public List findBulletins(UserSession user, String type, boolean approved, String date_start, String date_end) throws Exception {
        return filterVisible(BulletinDao.listBulletinsByFilter(type, approved, date_start, date_end), user);
    }

    public List findBulletinsByDate(UserSession user, String date_start, String date_end) throws Exception {
        return filterVisible(BulletinDao.listBulletinsByDate(date_start, date_end), user);
    }

    public List findBulletinsByApprovalAndDate(UserSession user, boolean approved, String date_start, String date_end) throws Exception {
        return filterVisible(BulletinDao.listApprovedBulletinsByDate(approved, date_start, date_end), user);
    }

    public List findBulletinsByTypeAndDate(UserSession user, String type, String date_start, String date_end) throws Exception {
        return filterVisible(BulletinDao.listBulletinsByTypeAndDate(type, date_start, date_end), user);

    }


    public Hashtable getBulletinDates(UserSession user,
                                         Calendar monthData) throws Exception {
        List bulletinList = BulletinDao.listBulletinsBetween(monthData);
        return indexVisibleIds(bulletinList, user);
    }

    /**
     * Each distinct source value of a visible bulletin becomes a key mapped to "1". Later
     * bulletins with the same source are ignored, so the table acts as a set.
     */
    private Hashtable indexVisibleIds(List bulletinList,
            UserSession user) throws Exception {
        Hashtable result = new Hashtable();
        NotifyMessage bul = null;
        if (bulletinList == null) return result;
        for (int i = 0; i < bulletinList.size(); i++) {
            bul = (NotifyMessage) bulletinList.get(i);
            if (isVisible(bul, user)) {
                if (!result.containsKey(bul.getSource()))
                    result.put(bul.getSource(), "1");
            }
        }
        bul = null;
        bulletinList = null;
        return result;
    }

    private List filterVisible(List bulletinList, UserSession user) throws Exception {
        List result = new ArrayList();
        if (bulletinList == null) return result;
        NotifyMessage bul = null;
        for (int i = 0; i < bulletinList.size(); i++) {
            bul = (NotifyMessage) bulletinList.get(i);
            if (isVisible(bul, user)) {
                result.add(bul);
            }
        }
        bul = null;
        bulletinList = null;
        return result;
    }

    /**
     * Example: an approved bulletin of type "I" whose comment names another domain is hidden. The
     * same bulletin with the user's own domain is shown.
     */
    private boolean isVisible(NotifyMessage bul, UserSession user) throws Exception {
        boolean result = false;
        if (bul == null) return result;

        boolean isInternal = bul.getType() != null && bul.getType().equals("I");
        // Publisher and domain are compared without regard to case. The comment field holds the
        // domain that the bulletin is compared with.
        boolean sender = bul.getPublisherId() != null && bul.getPublisherId().equalsIgnoreCase(user.userId);
        boolean fromCustomer = bul.getComment() != null && bul.getComment().equalsIgnoreCase(user.domainId);
        // internal messages are only visible within the same domain
        if (isInternal && !fromCustomer)
            return result;

        // The security check runs once for each bulletin tested.
        if (hasMessageManagement(user) || sender || bul.isApproved())
            result = true;
        return result;
    }

    public String getLatestPublishDate(UserSession user) throws Exception {
        return BulletinDao.getLatestPublishDate(user);
    }

    /**
     * Returns -1 when no bulletin has this id. Otherwise it returns the count given by
     * updateBulletin.
     */
    public int approveBulletin(int id) throws Exception {
        NotifyMessage bul = getBulletin(id);
        if (bul != null) {
            bul.setApproved(true);
            return updateBulletin(bul);
        } else
            return -1;
    }

    public boolean hasMessageManagement(UserSession user) throws Exception {
        return EdmsSecurityManager.getInstance().checkAccessForUser("MESSAGE_MANAGEMENT", user);
    }


    /**
     * Only type "I" lists are filtered by visibility, and other types come back unfiltered. type
     * must not be null, or equals throws.
     */
    public List getRecentBulletins(String type, int top, UserSession user) throws Exception {
        if (type.equals("I"))
            return filterVisible(BulletinDao.listRecentBulletins(type, top), user);
        else
            return BulletinDao.listRecentBulletins(type, top);
    }

    public boolean hasBulletins(String type) throws Exception {
        return BulletinDao.hasBulletins(type);
    }


}
