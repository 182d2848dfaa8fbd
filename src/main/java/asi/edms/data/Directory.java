package asi.edms.data;

public class Directory extends FileData {
   
   public Directory(int fileResourceId) {
      super( fileResourceId);
   }

   public void save(UserSession doc)  throws Exception  {
      try {
         // Failures are logged and rethrown, so the caller can tell that the save failed.
         factory.saveAccess(doc, this);
      } catch (Exception e) {
         logger.log("Directory:update:",e);         
         throw e;
      }
   }

   public String toString() {
      return "DIRECTORY:fileResourceId:" + fileResourceId;
   }

}
