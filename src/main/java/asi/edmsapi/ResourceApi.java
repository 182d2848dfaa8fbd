/*
 * Static entry points for version cycles and document versions, mostly thin delegations to
 * VersionCycleDao, DocVersionDao and SystemDomainDao. A folder is linked to cycles through
 * VersionCycleDao.getFolderVersionCycles, and several methods act only when exactly one cycle is
 * linked, via getSingleName. promoteResource checks that the resource is a file, that its version
 * count is below the last level of its parent folder's cycle, and that its storage file exists. It
 * then calls promoteVersion, which raises the revision and relabels it from the cycle levels.
 */
package asi.edmsapi;

import asi.edms.data.SystemDomainDao;
import asi.edms.data.DocVersionDao;
import asi.edms.data.VersionCycle;
import asi.edms.data.DocumentVersion;
import asi.edms.data.FileData;
import asi.edms.data.SearchHit;
import asi.edms.data.UserSession;
import asi.edms.data.VersionCycleDao;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;

public class ResourceApi {
 /**
  * A cycle link is added when the folder does not have exactly one linked cycle, and updated
  * otherwise. A folder with two or more links therefore gets another link added rather than an
  * update.
  */
 public static boolean setFolderVersionCycle(int resId, String cycleId) throws Exception{
        boolean isSuccess;
        String exist = ResourceApi.getSingleName(resId);
        if(exist == null){
            isSuccess = VersionCycleDao.addFolderVersionCycle(resId, cycleId);
        }else{
            isSuccess = VersionCycleDao.updateFolderVersionCycle(resId, cycleId);
        }
        return isSuccess;
  }
 
 public static boolean addFolderVersionCycle(int resId, String cycleId) throws Exception{
        return VersionCycleDao.addFolderVersionCycle(resId, cycleId);
  }

 public static boolean deleteFolderVersionCycles(int resId) throws Exception{
        return VersionCycleDao.deleteFolderVersionCycles(resId);
  }

 public static boolean createVersionCycle(VersionCycle info) throws Exception{
        return VersionCycleDao.createVersionsCycle(info);
  }

  public static void setUserVersion(boolean userVersion, String domainId) throws Exception{
         SystemDomainDao.setUserVersion(userVersion, domainId);
  }

  public static boolean isUserVersionEnabled(String domainId) throws Exception{
         return SystemDomainDao.getUserVersion(domainId);
  }

  public static boolean suspendCycle(String cycleId, String domainId) throws Exception{
        boolean isSuccess = true;
        
        // The domain's default cycle cannot be suspended. suspendCycle writes status 0, and
        // activateCycle writes 1.
        if(VersionCycleDao.isDefaultCycle(cycleId, domainId)){
            isSuccess = false;
        }else{
            isSuccess = VersionCycleDao.updateCycleStatus(cycleId,domainId, (byte)0);
        }
        
        return isSuccess;
  }

  public static boolean activateCycle(String cycleId, String domainId) throws Exception{
        boolean isSuccess = VersionCycleDao.updateCycleStatus(cycleId,domainId, (byte)1);
        return isSuccess;
  }

  public static boolean updateVersionCycle(VersionCycle info) throws Exception{
        return VersionCycleDao.updateVersionsCycle(info);
  }
  
  public static ArrayList listVersionCycles(String domainId, boolean all) throws Exception{
        return VersionCycleDao.getVersionsCycles(domainId, all);
  }

  public static VersionCycle getVersionCycle(String cycleId, String domainId) throws Exception{
        return VersionCycleDao.getVersionsCycle(cycleId, domainId);
  }

  public static boolean cycleNameExists(String name, String domainId) throws Exception{
        return VersionCycleDao.cycleNameExists(name, domainId);
  }

  public static boolean setDefaultCycle(String cycleId, String domainId) throws Exception{
        return VersionCycleDao.setDefaultCycle(cycleId, domainId);
  }
  
  public static boolean clearDefaultCycle(String domainId) throws Exception{
        return VersionCycleDao.clearDefaultCycle(domainId);
  }
  public static ArrayList listFolderVersionCycles(int resId, String domainId) throws Exception{
      ArrayList record = new ArrayList();

      try
        {
            // One VersionCycle is built per linked cycle id, in the order the DAO returns the ids.
            ArrayList names = VersionCycleDao.getFolderVersionCycles(resId);
            for(int i = 0; i < names.size(); i++){
                String folder = (String)names.get(i);
                VersionCycle info = VersionCycleDao.getVersionsCycle(folder, domainId);
                record.add(info);
            }

        }
      catch(Exception ex){
          throw ex;
      }

      return record;
  }
  public static ArrayList listResourceNames(int resId) throws Exception{
      return VersionCycleDao.getFolderVersionCycles(resId);
  }

  public static String getSingleName(int resId) throws Exception{
      String retName = null;
      ArrayList names = listResourceNames(resId);
      // Zero links and several links both yield null, so callers cannot tell an unlinked folder
      // from one with many links.
      if(names.size() == 1){
          retName = (String)names.get(0);
      }
      return retName;
  }
  public static ArrayList getCycleLevels(String cycleId) throws Exception{
      Connection conn = null;
      DbConnectionManager db = null;
      ArrayList record = null;

    try
    {
        if(db == null){
            db = DbConnectionManager.getInstance(AppConfig.getInstance());
        }
        conn = db.getConnection();
        record = VersionCycleDao.getCycleLevels(cycleId, conn);
    }
    catch(Exception ex){
        if(conn != null){
            db.releaseConnection(conn);
        }
        throw ex;
    }
    finally{
        if(conn != null){
            db.releaseConnection(conn);
        }
    }
    return record;
  }

  public static int getLastCycleLevel(int resId) throws Exception{
      String name = getSingleName(resId);
      // -1 means there is no single named cycle, and isPromotionAllowed treats it as no limit.
      int cycleLevel = -1;
      if(name != null && (name == null || !name.equals(""))){
       cycleLevel = VersionCycleDao.getLastCycleLevel(name);
      }
      return cycleLevel;
  }

  public static int countVersions(int resId) throws Exception{
      // isPromotionAllowed compares this version level against the cycle's last level.
      return DocVersionDao.getVersionLevel(resId);
  }

  public static String getVersionLabel(int resId, int level) {
      String name = "";
    try
    {
        String rowName = getSingleName(resId);
        if(rowName != null && !rowName.equals("")){
        ArrayList list = getCycleLevels(rowName);
        // Levels are 1-based, so level 1 reads the first entry's title. Zero, negative or
        // past-the-end levels, and any error, give an empty label.
        if(level > 0 && (level-1) < list.size())        {
            SearchHit hit = (SearchHit)list.get(level-1);
            name = hit.getTitle();
        }
      }
    }
    catch(Exception ex){
        ex.printStackTrace();
    }
      return name;
  }

  public static String getVersionedName(int resId, int rev) throws Exception{
      String ret = "";
      String rowName = getVersionLabel(resId, rev);
      // The minor part is always "0" here. With label "Draft", rev 2 and showLevel on, the result
      // is "Draft2.0"; with showLevel off it is "Draft0".
      String levelName = "0";
      
      boolean showLevel = DocVersionDao.isShowLevel(-1, resId);
      if(showLevel){
          ret = rowName + rev + "." + levelName;
      }else{
          ret = rowName + levelName;
      }
      return ret;
  }
  
  public static String getDisplayName(int resId) throws Exception{
        String display = "";
      String []names = DocVersionDao.getVersionInfo(resId);
      boolean showVerLevel = DocVersionDao.isShowLevel(resId, -1);
      // The three entries are joined in order, so ["A","2","1"] gives "A2.1", or "A1" when the
      // level is hidden. A null first entry gives "N/A".
      if(names[0] != null){
          if(showVerLevel){
              display = names[0]+names[1]+"."+names[2];
          }else{
              display = names[0]+names[2];
          }
      }
      else{
          display = "N/A";
      }
      return display;
  }
  
  /**
   * Returns -1 when any precondition or the promotion fails, and 0 otherwise.
   */
  public static int promoteResource(int resId, UserSession us){
      int parentId = 0;
      FileData file = null;
      int failCode = -1;

      try
      {
        // The parent folder's cycle decides how far the file may be promoted.
        parentId = EdmsFileManager.getParentIdByDomain(us.getDomainId(), resId);
        file = EdmsFileManager.getFileDataById(resId, us.getDomainId());
        if(file == null){
            return failCode;
        }
        String accessType = file.getAccessType();

            // Only records whose access type is exactly "F" can be promoted, and a null type is
            // rejected.
            if (accessType==null || (accessType != null && !accessType.equals("F"))) {
                Logger.getInstance().info("Can not promote resource: "+resId+" REASON: Resource is not a File.");
                return failCode;
            }
            if(!isPromotionAllowed(parentId, resId, us.getDomainId())){
                Logger.getInstance().info("Can not promote resource: "+resId+" REASON: Current Level is the last cycle.");
                return failCode;
            }

            if(!fileExists(resId, us.getDomainId())){
                Logger.getInstance().info("Can not promote resource: "+resId+" REASON: File does not exist.");
                return failCode;
            }
            
            // Any exception from promoteVersion is caught below and turned into -1.
            promoteVersion(us, resId,"workflow auto promotion");
      }
      catch(Exception ex){
          ex.printStackTrace();
          return failCode;
      }

      return 0;
  }

  public static boolean fileExists(int resId, String domainId){
      boolean exist = false;
      try
      {
          FileData file = EdmsFileManager.getFileDataById(resId, domainId);
          // Any failure, including a missing record or storage location, is printed and reported
          // as false.
          String physicalPath = file.getStorageLocation().getPhysicalPath();
          if(physicalPath != null){
              File check = new File(physicalPath);
              if(check.exists()){
                  exist = true;
              }
              check =  null;
          }
      }
      catch(Exception ex){
          ex.printStackTrace();
      }

    return exist;
  }

  public static boolean isPromotionAllowed(int parentId, int resId, String domainId){
      boolean isAllow = false;
      try
      {
          int lastCycleLevel = getLastCycleLevel(parentId);
          int versionsNum = countVersions(resId);

          // With a last level of 3, version counts 0 to 2 allow promotion and 3 does not. A count
          // above the last level also leaves isAllow false, and -1 (no single cycle) always allows
          // it.
          if(lastCycleLevel != -1){
              if(lastCycleLevel > versionsNum){
              isAllow = true;
              }
              else if (lastCycleLevel == versionsNum){
              isAllow = false;
              }
          }
          if(lastCycleLevel == -1){
              isAllow = true;
          }
      }
      catch(Exception ex){
          ex.printStackTrace();
      }
      return isAllow;
  }

  public static void promoteVersion(UserSession us, int resId, String promotionNote) throws Exception{

      try
      {
          DocumentVersion ver = DocVersionDao.getVersionDetails(resId);
          // For example, comment "Draft", revision 1 and title "3" rebuild the old label
          // "Draft1.3".
          String oldVersion = ver.getComment()+ver.getRevision()+"."+ver.getTitle();

          int newVersion = ver.getRevision()+1;
          // The label is looked up with getPageCount as the resource id, at the level of the new
          // revision.
          String newVersionLabel = ResourceApi.getVersionLabel(ver.getPageCount(), newVersion);
          ver.setTitle("0"); //reset new minor revision
          ver.setComment(newVersionLabel);
          ver.setRevision(newVersion);
          // The note and the old label are written into the storage path field, e.g. "workflow
          // auto promotion( promoted from V Draft1.3 ) ".
          ver.setStoragePath(promotionNote + "( promoted from V "+oldVersion+" ) ");
          // The promoting user is recorded in the checked-out-by field.
          ver.setCheckedOutBy(us.getUserId());

          DocVersionDao.updateVersion(ver);
      }
      catch(Exception ex){
          ex.printStackTrace();
          throw ex;
      }
  }
}
