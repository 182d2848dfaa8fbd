/*
 * Provides one shared object that passes each link operation straight to the static DocLinkData
 * methods: listing a resource's links, listing link types, creating links and deleting them. It
 * keeps no state besides the logger that initialize sets.
 */
package asi.edmsapi;

import asi.edms.data.DocLinkData;
import asi.edms.data.UserSession;
import asi.utility.Logger;

import java.util.List;

public class EdmsMetadataManager {

	private static EdmsMetadataManager instance = null;
	private static String lockObject = "block";
	private static Logger logger = null;

	private EdmsMetadataManager() {
		super();
	}

	public static EdmsMetadataManager getInstance() {
		// Creates the instance when the field is null and sets the static logger through
		// initialize.
		if (instance == null) {
			synchronized (lockObject) {
				try {
					instance = new EdmsMetadataManager();
					instance.initialize();
				} catch (Exception e) {
					logger.logMessage("Error getInstance of EdmsMetadataManager: " + e.getMessage());
				}
			}
		}
		return instance;
	}

	private void initialize() throws Exception {
		logger = Logger.getInstance();
	}

	public List getLinks(int resId) throws Exception {
		return DocLinkData.getLinkList(resId);
	}

	public void deleteLinks(String[] strIds) throws Exception {
		DocLinkData.deleteLinks(strIds);
	}

	public List getLinkTypes() throws Exception {
		return DocLinkData.getLinkTypeList();
	}

	public void createLinks(UserSession user, int resourceId, int[] sourceIds, int resourceType) throws Exception {
		DocLinkData.createLinks(user, resourceId, sourceIds, resourceType);
	}
}
