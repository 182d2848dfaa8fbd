/*
 * Seeds rows in the shared database, runs ProcessRetention.runRetention once, then checks with
 * direct SQL that the retention rules moved or marked the resources. Each test builds its own
 * Doc_Resources, Category and Resource_Category rows. It does so either by raw INSERT or through
 * CategoryMgr, then reads back Parent_FR_ID and Send_Status through the query helper. Each finally
 * block deletes those rows by name or rule id, so a later run starts from the same data, and gives
 * the connection back to the pool. The second and third tests also rely on DocumentActionJobsTest
 * for captured mail, an uploaded folder and file-manager requests.
 */
package asi.edms.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edms.data.CategoryMgr;
import asi.edms.data.RetentionRule;
import asi.edms.data.WorkflowRecord;
import asi.edmssvc.DocumentActionJobsTest;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** One retention run over the live database: an expired file of a "move to folder" policy. */
public class ProcessRetentionTest {

  /**
   * Returns the int in the first column of the first row; the SQL must yield at least one row,
   * because the result of next() is not checked and getInt on an empty result fails.
   */
  static int query(Statement st, String sql) throws Exception {
    ResultSet rs = st.executeQuery(sql);
    rs.next();
    return rs.getInt(1);
  }

  @Test
  void expiredFileIsMovedToThePolicyFolderAndMarkedDone() throws Exception {
    DbConnectionManager pool = DbConnectionManager.getInstance(AppConfig.getInstance());
    Connection con = pool.getConnection();
    Statement st = con.createStatement();
    try {
      // The file is dated ten days back while the rule inserted below has Duration 5 with
      // Duration_Type 'D', so the run finds it past its span.
      st.executeUpdate("INSERT INTO Doc_Resources (FR_Name, FR_Type, Parent_FR_ID, Status, Domain_ID, Create_User_ID, Create_Date)"
          + " VALUES ('retention-test.txt', 'F', 1, 'C', 'D0001', 'U0001', NOW() - INTERVAL 10 DAY)");
      // Takes the id just generated for the inserted file as the largest Doc_Resource_ID in the
      // table.
      int res = query(st, "SELECT MAX(Doc_Resource_ID) FROM Doc_Resources");
      // Type 0 with Delete_Type 3 and Folder_Name 'Templates' is the move-to-folder rule; the file
      // reaches it only through the Resource_Category link below.
      st.executeUpdate("INSERT INTO Category (Category_ID, Category_Name, Domain_ID, Type, Duration_Type, Duration, Delete_Type,"
          + " Folder_Name, Auto_Exec, Create_User_ID) VALUES ('RT-TEST', 'Move old', 'D0001', 0, 'D', 5, 3, 'Templates', 1, 'U0001')");
      // Send_Status starts at 0 for the link, and the run is expected to set it to 1 once the file
      // is handled.
      st.executeUpdate("INSERT INTO Resource_Category (Category_ID, Doc_Resource_ID, Send_Status) VALUES ('RT-TEST', " + res + ", 0)");

      new ProcessRetention().runRetention();

      // The file started under parent 1; the assertion expects the Templates folder to have id 2.
      assertEquals(2, query(st, "SELECT Parent_FR_ID FROM Doc_Resources WHERE Doc_Resource_ID = " + res));
      assertEquals(1, query(st, "SELECT Send_Status FROM Resource_Category WHERE Doc_Resource_ID = " + res));
    } finally {
      // Link rows are removed before the rule and the file they point to.
      st.executeUpdate("DELETE FROM Resource_Category WHERE Category_ID = 'RT-TEST'");
      st.executeUpdate("DELETE FROM Category WHERE Category_ID = 'RT-TEST'");
      st.executeUpdate("DELETE FROM Doc_Resources WHERE FR_Name = 'retention-test.txt'");
      st.close();
      pool.releaseConnection(con);
    }
  }

  /** A class rule and a folder rule as the Retention page stores them (Type 1 and 0, notice by e-mail 0), due at once. */
  @Test
  void classRuleAndFolderRuleDueAtOnceAreBothActedOnAndMailed() throws Exception {
    // Captures outgoing mail; the finally block clears the mail.smtp.port system property once the
    // run is over.
    DocumentActionJobsTest.startMailSink();
    DbConnectionManager pool = DbConnectionManager.getInstance(AppConfig.getInstance());
    Connection con = pool.getConnection();
    Statement st = con.createStatement();
    // Rule ids are held outside the try so that finally can delete them; an entry stays null if
    // its rule was never created.
    String[] rules = new String[2];
    try {
      st.executeUpdate("INSERT INTO Doc_Resources (FR_Name, FR_Type, Parent_FR_ID, Status, Domain_ID, Create_User_ID, Create_Date)"
          + " VALUES ('retention-class.txt', 'F', 1, 'C', 'D0001', 'U0001', NOW()), ('retention-folder.txt', 'F', 1, 'C', 'D0001', 'U0001', NOW())");
      int doc = query(st, "SELECT Doc_Resource_ID FROM Doc_Resources WHERE FR_Name = 'retention-class.txt'");
      int file = query(st, "SELECT Doc_Resource_ID FROM Doc_Resources WHERE FR_Name = 'retention-folder.txt'");
      // Giving this file the type 44001 is what lets the class rule built with that same type
      // match it; the folder file gets no type and is linked to its rule explicitly instead.
      st.executeUpdate("INSERT INTO Doc_Res_Types (Doc_Resource_ID, Doc_Types_ID) VALUES (" + doc + ", 44001)");
      // One notice, due today, is the target of both rules, so the captured mail should name each
      // file the run handled.
      WorkflowRecord notice = new WorkflowRecord("U0001", "Rentention Notice", "please reveiw the resource", RetentionRule.daysFromNow(0), 0);
      notice.setLabel("U0002");
      RetentionRule byClass = new RetentionRule("D0001", "U0001", "RT class", 1, "D", 0, 3, 44001, true);
      byClass.setFolderName("Templates");
      byClass.setTargetLink(notice);
      rules[0] = CategoryMgr.getInstance().createCategory(byClass);
      // The folder rule has action 2, no folder and type 0, so the assertion only expects its link
      // marked done, not a move.
      RetentionRule byFolder = new RetentionRule("D0001", "U0001", "RT folder", 0, "D", 0, 2, 0, true);
      byFolder.setTargetLink(notice);
      rules[1] = CategoryMgr.getInstance().createCategory(byFolder);
      // Only the second file is linked to the folder rule; the first reaches the class rule
      // through its type.
      CategoryMgr.getInstance().createResourceCategory(file, rules[1], null);

      new ProcessRetention().runRetention();

      assertEquals(2, query(st, "SELECT Parent_FR_ID FROM Doc_Resources WHERE Doc_Resource_ID = " + doc));
      assertEquals(1, query(st, "SELECT Send_Status FROM Resource_Category WHERE Doc_Resource_ID = " + file));
      // Joins all captured messages so that one check can look for both file names.
      String sent = String.join("\n", DocumentActionJobsTest.mails);
      assertTrue(sent.contains("retention-class.txt") && sent.contains("retention-folder.txt"), sent);
    } finally {
      st.executeUpdate("DELETE FROM Resource_Category WHERE Category_ID = '" + rules[1] + "'");
      st.executeUpdate("DELETE FROM Doc_Res_Types WHERE Doc_Types_ID = 44001");
      // Notification rows are found through the Notify_ID on the rules, so they must go before the
      // Category rows.
      st.executeUpdate("DELETE FROM Notification WHERE notify_id IN (SELECT Notify_ID FROM Category WHERE Category_ID IN ('" + rules[0] + "', '" + rules[1] + "'))");
      st.executeUpdate("DELETE FROM Category WHERE Category_ID IN ('" + rules[0] + "', '" + rules[1] + "')");
      st.executeUpdate("DELETE FROM Doc_Resources WHERE FR_Name IN ('retention-class.txt', 'retention-folder.txt')");
      System.clearProperty("mail.smtp.port");
      st.close();
      pool.releaseConnection(con);
    }
  }

  /** A folder rule's Move (to Templates) takes the folder with the file uploaded into it on the new-file form; the file, deleted and restored from Deleted files, is back in that folder. */
  @Test
  void folderRuleMoveTakesTheFolderWithTheFileUploadedIntoIt() throws Exception {
    // Starts the shared fixture that supplies the folder and the upload and fm helpers; stop() in
    // finally ends it.
    DocumentActionJobsTest.start();
    Connection con = DbConnectionManager.getDefaultInstance().getConnection();
    Statement st = con.createStatement();
    RetentionRule move = new RetentionRule("D0001", "U0001", "RT move folder", 0, "D", 0, 3, 0, true);
    move.setFolderName("Templates");
    String rule = CategoryMgr.getInstance().createCategory(move);
    int folder = DocumentActionJobsTest.folder;
    try {
      // The rule is attached to the folder, and the file is uploaded into that folder only
      // afterwards.
      CategoryMgr.getInstance().createResourceCategory(folder, rule, null);
      int file = DocumentActionJobsTest.upload("retention-inside.txt", "kept inside");

      new ProcessRetention().runRetention();

      // The folder moves under id 2, and the file is expected to stay inside it and travel with
      // it.
      assertEquals(2, query(st, "SELECT Parent_FR_ID FROM Doc_Resources WHERE Doc_Resource_ID = " + folder));
      assertEquals(folder, query(st, "SELECT Parent_FR_ID FROM Doc_Resources WHERE Doc_Resource_ID = " + file));

      // Deletes the file from the folder and then restores it through the same requests the file
      // manager's forms send.
      DocumentActionJobsTest.fm("action=EDIT_REQUEST&subaction=DELETE_RESOURCE_ACTION&resId=" + folder + "&delResIdList=" + file);
      DocumentActionJobsTest.fm("action=ARCHIVE_REQUEST&subaction=RESTORE_RESOURCE&restoreResIdList=" + file);
      // Status 'C' limits the check to the restored row, and the parent must again be the moved
      // folder.
      assertEquals(folder, query(st, "SELECT Parent_FR_ID FROM Doc_Resources WHERE Status = 'C' AND Doc_Resource_ID = " + file));
    } finally {
      st.executeUpdate("DELETE FROM Resource_Category WHERE Category_ID = '" + rule + "'");
      st.executeUpdate("DELETE FROM Category WHERE Category_ID = '" + rule + "'");
      // Removes the folder and its direct children only.
      st.executeUpdate("DELETE FROM Doc_Resources WHERE Doc_Resource_ID = " + folder + " OR Parent_FR_ID = " + folder);
      st.close();
      DbConnectionManager.getDefaultInstance().releaseConnection(con);
      DocumentActionJobsTest.stop();
    }
  }
}
