package asi.edms.data;

public class Directory extends FileData {
   
   public Directory(int fileResourceId) {
      super( fileResourceId);
   }

   public void save(UserSession session)  throws Exception  {
      try {
         // Failures are logged and rethrown, so the caller can tell that the save failed.
         factory.saveAccess(session, this);
      } catch (Exception e) {
         logger.log("Directory:update:",e);         
         throw e;
      }
   }

   public String toString() {
      return "DIRECTORY:fileResourceId:" + fileResourceId;
   }

}
