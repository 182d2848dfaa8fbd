/*
 * Reads User_Login from Users for a user id and returns true only when the first matching row
 * holds exactly the login "system". No row, another login or any exception gives false, and an
 * exception's message is printed.
 */
package asi.edms.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;

/**
 * Super Administrator check Class
 */
public class SuperAdminCheck {


	public static boolean isSuperAdmin(String userId){
		String userLogin = null;
		String superAdminLogin = "system";// work as Super Administrator
		boolean isSuperAdmin = false;
		
		DbConnectionManager dbc = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			dbc = DbConnectionManager.getInstance(AppConfig.getDatabaseConfig());
			 conn = dbc.getConnection();
			 ps=conn.prepareStatement("select User_Login from Users where User_ID = ? ");
			 ps.setString(1,userId);
			 rs= ps.executeQuery();
			 while(rs.next()){
				  userLogin = rs.getString(1);
				  // A NULL login throws here, lands in the catch and gives false.
				  if(!userLogin.equals(superAdminLogin))
					  return false;
				  
				  System.out.println("this user is Super Administrator.");
				  return true;
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}finally{
			try{
				if(rs != null) rs.close();
				if(ps != null) ps.close();
			}catch(Exception e){}
			// The connection goes back to the manager on every path, including the early returns
			// inside the loop.
			if(dbc != null) dbc.releaseConnection(conn);
		}
			
		return isSuperAdmin;
	}
}
