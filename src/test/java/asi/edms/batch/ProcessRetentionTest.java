package asi.edms.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** One retention run over the live database: an expired file of a "move to folder" policy. */
public class ProcessRetentionTest {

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
      st.executeUpdate("INSERT INTO Doc_Resources (FR_Name, FR_Type, Parent_FR_ID, Status, Domain_ID, Create_User_ID, Create_Date)"
          + " VALUES ('retention-test.txt', 'F', 1, 'C', 'D0001', 'U0001', NOW() - INTERVAL 10 DAY)");
      int res = query(st, "SELECT MAX(Doc_Resource_ID) FROM Doc_Resources");
      st.executeUpdate("INSERT INTO Category (Category_ID, Category_Name, Domain_ID, Type, Duration_Type, Duration, Delete_Type,"
          + " Folder_Name, Auto_Exec, Create_User_ID) VALUES ('RT-TEST', 'Move old', 'D0001', 1, 'D', 5, 3, 'Templates', 1, 'U0001')");
      st.executeUpdate("INSERT INTO Resource_Category (Category_ID, Doc_Resource_ID, Send_Status) VALUES ('RT-TEST', " + res + ", 0)");

      new ProcessRetention().runRetention();

      assertEquals(2, query(st, "SELECT Parent_FR_ID FROM Doc_Resources WHERE Doc_Resource_ID = " + res));
      assertEquals(1, query(st, "SELECT Send_Status FROM Resource_Category WHERE Doc_Resource_ID = " + res));
    } finally {
      st.executeUpdate("DELETE FROM Resource_Category WHERE Category_ID = 'RT-TEST'");
      st.executeUpdate("DELETE FROM Category WHERE Category_ID = 'RT-TEST'");
      st.executeUpdate("DELETE FROM Doc_Resources WHERE FR_Name = 'retention-test.txt'");
      st.close();
      pool.releaseConnection(con);
    }
  }
}
