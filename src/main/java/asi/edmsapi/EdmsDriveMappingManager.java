package asi.edmsapi;

import asi.edms.data.DocResource;
import asi.edms.data.UserSession;
import asi.edms.data.DataDriveMapping;
import asi.utility.Logger;

import java.util.List;

/**
 * Singleton wrapper around the drive mapping data access calls.
 */

public class EdmsDriveMappingManager{

	/**
	 * Created lazily on the first getInstance call; every method only forwards to static
	 * DataDriveMapping calls and keeps no state of its own.
	 */
	private static EdmsDriveMappingManager instance = null;
	private static String lock = "block";
	private static Logger logger = null;

    private EdmsDriveMappingManager(){}

	/**
	 * The null check sits outside the lock, so two first callers can each build and init an
	 * instance and the later assignment wins. If init throws, logger is still null, so logging the
	 * error throws a NullPointerException instead.
	 */
	public static EdmsDriveMappingManager getInstance() {
		if (instance == null){
			synchronized(lock){
				try{
					instance = new EdmsDriveMappingManager();
					instance.init();
				}
				catch (Exception e){
					logger.error("Error getInstance of EdmsDriveMappingManager: "+e.getMessage());
				}
			}
		}

		return instance;
	}

	/**
	 * @throws Exception
	 */
	private void init() throws Exception {
		// Logger is static, so this assignment also serves every other instance.
		logger = Logger.getInstance();

	}

	/**
	 * Saves a new drive mapping.
	 * @param us
	 * @param dr
	 * @throws Exception
	 */
	public void saveMapping(UserSession us, DocResource dr)
	throws Exception{
	    DataDriveMapping.insertDriveMapping(us, dr);
	}

	/**
	 * Loads all drive mappings of the session.
	 * @param us
	 * @throws Exception
	 */
	public List loadMappings(UserSession us)
	throws Exception{
		return DataDriveMapping.getDriveMappings(us);
	}

	/**
	 * Updates an existing drive mapping.
	 */
	public void updateMapping(UserSession us, DocResource dr)
	throws Exception{
		DataDriveMapping.updateDriveMapping(us, dr);
	}

	/**
	 * Deletes a drive mapping.
	 * @param dr
	 * @throws Exception
	 */
	public void deleteMapping(DocResource dr)
	throws Exception{
		DataDriveMapping.deleteDriveMapping(dr);
	}

	/**
	 * Loads a single drive mapping.
	 * @param driveId
	 * @param us
	 * @return
	 * @throws Exception
	 */
	public DocResource loadMapping(int driveId, UserSession us)
	throws Exception{

		return DataDriveMapping.getDriveMapping(driveId, us);
	}
}
