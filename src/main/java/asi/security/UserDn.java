package asi.security;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Logger;

import java.security.cert.X509Certificate;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

import org.bouncycastle.jce.X509Principal;

/**
 * The UserDN is principal and alias to make the certificate contain the <br>
 * information of the end user.
 *
 */

public class UserDn {
	private X509Principal principal = null;
	private String alias = null;
	private String label = null;


	/**
	 * constructor
	 * @param alias : alias of the x500DN
	 * @param cert : X509Certificate
	 */
	public UserDn(String alias, X509Certificate cert) {
		// Only the certificate's subject DN is kept; the certificate itself is not stored.
		this.principal = new X509Principal(cert.getSubjectDN().getName());
		this.alias = alias;
	}//constructor
	

	/**
	 * constructor
	 * @param commonName : common name of the user
	 * @param position : position of the user
	 * @param country : country of the user
	 * @param address : address of the user
	 * @param postcode : postcode of the user
	 * @param email : email of the user
	 * @param company : company of the user
	 */
	public UserDn(String commonName, String position,
					String country, String address,
					String postcode, String email, String company){
		// Commas are replaced with spaces so that a value cannot add extra RDNs to the DN string
		// built below.
		commonName = commonName.replace(',',' ');
		country = country.replace(',',' ');
		company = company.replace(',',' ');
		position = position.replace(',',' ');		
		address = address.replace(',',' ');
	

		// Postcode and email are accepted but not placed in the DN.
		String x500Dn = "CN=" + escapeDnValue(commonName) 	 
					+ ",C=" + escapeDnValue(country)
					+ ", O=" + escapeDnValue(company)
					+ ",OU=" + escapeDnValue(position)
					+ ", L=" + escapeDnValue(address);


	try{
		// If logging throws, the DN falls back to all N/A placeholders, so the user's details are
		// dropped.
		Logger.getInstance().log("X5000 INFO: "+ x500Dn);
	}
	catch(Exception e) {
		x500Dn = "CN=N/A, C=N/A, O=N/A, OU=N/A, L=N/A"; 
	}
		
		

		
		this.principal = new X509Principal(x500Dn);
		this.alias = commonName;		
	}//constructor	



	/**
	 * escape DN special characters in an attribute value
	 * @param value : attribute value
	 * @return String with special characters escaped
	 */
	private static String escapeDnValue(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ("\\+\"<>;".indexOf(c) >= 0)
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}//escapeDnValue()


	/**
	 * get the principal
	 * @return X509Principal
	 */
	public X509Principal getPrincipal() {
		return principal;
	}//getPrincipal()
	

	/**
	 * wrap X509Principal to readable information - convert to string
	 * @return String including alias and X500DN
	 */
	public String toString() {
		// The markers delimit alias and DN so the string can be split apart again; an alias
		// containing a marker would break that.
		return "ALIAS_START" + alias + "ALIAS_END" + principal.getName()+"X500DN_END";
		
	}//toString()



	/**
	 * Load UserDn by userId from database
	 * @param userId
	 * @return the UserDn
	 */
	public static UserDn fetchByUserId(String domainId, String userId) throws Exception{
		// This returns null when no row matches userId; domainId is not used in the query.
		UserDn userDN = null;
		DbConnectionManager	dbMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
		Connection conn = null;
		CallableStatement stmap = null; 
	    String sql = null; 
	    int index = 0; 
	    ResultSet rs = null; 

		try {					
			conn = dbMgr.getConnection();
			
			sql =  " SELECT User_Login , Position, Country, Address, " +
			" Postcode, Email, Company " +
			" FROM User_Contacts c, Users u " +
			" WHERE ( c.User_ID = u.User_ID AND u.User_ID = ? )";
						
			stmap = conn.prepareCall(sql);
			index = 1; 
			stmap.setString(index++, userId);
			
			rs = stmap.executeQuery(); 

			if(rs.next()){
				// User_Login is not defaulted, so a null login makes the UserDn constructor throw.
				String label = rs.getString("User_Login");
				String co    = rs.getString("Position");
				String cn    = rs.getString("Country");
				String aSt = rs.getString("Address");
				String l     = rs.getString("Postcode");
				String mail     = rs.getString("Email");
				String o    = rs.getString("Company");
				
				// Empty or null columns become N/A so the DN never has an empty attribute.
				if(co == null || co.length() == 0)
					co = "N/A"; 
					
				if(cn == null || cn.length() == 0)
					cn = "N/A"; 
	
				if(aSt == null || aSt.length() == 0)
					aSt = "N/A"; 
					
				if(l == null || l.length() == 0)
					l = "N/A"; 					
					
				if(mail == null || mail.length() == 0)
					mail = "N/A"; 
				
				if(o == null || o.length() == 0)
					o = "N/A"; 
			
				// Arguments are passed in the constructor's order: position, country, address,
				// postcode, email, company.
				userDN = new UserDn(label, co, cn,	aSt, l, mail, o );
	
			}//if
		}//try
		catch (Exception e) {

			throw e;
		}//catch
		finally {
			// The result set is not closed here; it is released only through the statement.
			try{	
				if (stmap != null) {
					try {
						stmap.close();
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (conn != null) {
					try {
						dbMgr.releaseConnection(conn);
					} 
					catch (Exception e) {					
						e.printStackTrace();
					}
				}

				stmap = null;
				conn = null;										

			}//try

			catch(Exception e){

				throw e;
			}//catch

		}//finally

		return userDN;
	} //method


}//class
