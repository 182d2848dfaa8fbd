/*
 * Keeps a process-wide certificate authority that issues RSA user certificates, stores each user's
 * encrypted private key and DER certificate in User_Credentials, and reads them back. getInstance
 * creates a manager without CA material, while getLoadedInstance and reloadInstance also read the
 * active CA row, its certificate and its decrypted private key; whichever accessor runs first
 * while the singleton is null decides which kind exists. Issuing needs the loaded kind:
 * createCredential generates keys and a CA-signed certificate, then storeCredential revokes the
 * user's valid rows and inserts the new one. Every database method returns its pooled connection
 * in finally.
 */
package asi.security;

import asi.utility.AppConfig;
import asi.utility.DbConnectionManager;
import asi.utility.Hasher;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The CaManager is the singleton for other classes to use its functions 
 * as Ca app.
 * 
 */

public class CaManager {
	/**
	 * Shared by getInstance and getLoadedInstance; neither replaces a non-null value, so only
	 * reloadInstance turns an existing manager into a loaded one.
	 */
	private static CaManager instance = null;
	private static CaManager fb_instance = null; 

	/**
	 * Set by loadCaId from the first Certificate_Authoritie_Info row with Status 1; caAlias,
	 * keyPassword and domainId come from the same row, and init uses them to load the CA
	 * certificate and decrypt its key.
	 */
	private String caId = null;
	private String caAlias = null;
	private String domainId = null;
	private char[] keyPassword = null;
	private PrivateKey caPrivateKey = null; 
	private PublicKey  caPublicKey = null;
	private UserDn caDn = null; 
	private X509V3CertificateGenerator certGenerator = null; 
	private X509Certificate caCertificate = null; 
	private DbConnectionManager database = null;
	AppConfig settings = null;
	Hasher helper = null;
	
			
	/**
	 * private constructor	
	 */
	private CaManager() { 
		caPrivateKey = null; 
		caPublicKey = null; 
		caDn = null; 
		caCertificate = null;		
	}//constructor

	
	/**
	 * Clearing instance first forces getLoadedInstance to build a new manager; if init throws, the
	 * error is only printed and instance still holds the new manager with whatever fields init set
	 * before failing.
	 */
	public static void reloadInstance() {
		try {
			instance = null; 
			instance = CaManager.getLoadedInstance();
		}//try 
		catch (Exception e) {
			e.printStackTrace();
		}//catch()		
	}//reloadInstance()
	
	/**
	 * Returns the Domain_ID of the first row flagged default with Status 'C', or null when none
	 * matches; errors are rethrown after the statement is closed and the connection released.
	 */
	public static String getDefaultDomainId() throws Exception {
		String domainId = null;
		DbConnectionManager	dbMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
		Connection conn = null; 
		CallableStatement stmap = null; 
	    String sql = null; 
	    int index = 0; 
	    ResultSet rs = null;
	
	    try {				
			conn = dbMgr.getConnection();
			
			sql = "SELECT Domain_ID FROM System_Domain WHERE Domain_Default = 1 AND Status='C'";
			stmap = conn.prepareCall(sql);
			rs = stmap.executeQuery();
			
			if(rs.next()){
				domainId = rs.getString(1);
			}//if
			
		} 
		catch (Exception e) {
			throw e;	
		}//catch
		finally {
			if (stmap != null) {
				stmap.close();
			}//if

			if (conn != null) {
				dbMgr.releaseConnection(conn);
			}//if	

		}//finally					
	    
	    	
		return domainId;
	}
	
	public static CaManager getInstance() throws Exception{
		if(instance == null){
			// Security.addProvider does nothing when a provider of the same name is already
			// installed, so repeated calls register Bouncy Castle once.
			java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()); 	
			instance = new CaManager(); 		
			instance.init(false);
		}//if
		return instance;

	}//getInstance()
	

	public static CaManager getLoadedInstance() throws Exception{
		if(instance == null){
			java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
			instance = new CaManager(); 	
			instance.init(true);
		}//if
		return instance;

	}//getLoadedInstance()	
	
	/**
	 * initialise the manager; when load is true the CA credential is loaded
	 * from the database
	 */
	private void init(boolean load) throws Exception{
		settings = AppConfig.getInstance();				
		this.certGenerator = new X509V3CertificateGenerator();
		this.database = DbConnectionManager.getInstance(settings);	
		this.helper = new Hasher();
		
		// Only the loaded path reads CA data; without an active CA row or a valid CA certificate,
		// caDn and caCertificate stay null and buildUserCertificate returns null.
		if(load) {
			caId = this.loadCaId(); 
			
			if(caId != null) {
				caCertificate = getCertificateByUser(caId); 
				
				if(caCertificate != null){
					caDn = new UserDn(caAlias,caCertificate);
					caPublicKey = caCertificate.getPublicKey();
					// The CA key lives in User_Credentials under caId and is decrypted with the
					// Key_Password read from the CA row.
					caPrivateKey = this.loadPrivateKey(domainId, caId, keyPassword);
				}//if
			}//if
		}//if
		
	}//init
		

	/**
	 * generate asymmetric key pair
	 * @return the generated KeyPair
	 */
	public KeyPair generateKeyPair() throws Exception {
		// RSA keys of 2048 bits, seeded from a SHA1PRNG SecureRandom.
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
		SecureRandom      random = SecureRandom.getInstance("SHA1PRNG");
		keyGen.initialize(2048, random);
		return keyGen.generateKeyPair();
	}//generateKeyPair()

	
	/**
	 * Sets Valid to 0 and stamps Inactive_Date on every still-valid row of userId, so that
	 * storeCredential's following insert becomes the user's valid credential.
	 */
	private void revokeCredential(String userId) throws Exception {				
		Connection conn	= null; 
		CallableStatement stmap = null;
		String sql = null;
		
		try {
			conn = database.getConnection();
			String metadata = AppConfig.getInstance().getProperty("DATABASE");
			// The DATABASE setting picks the SQL dialect: ORACLE in any case uses SYSDATE,
			// anything else, including a missing setting, uses getDate().
			if((metadata != null)&&metadata.equalsIgnoreCase("ORACLE"))
				sql = "UPDATE User_Credentials set Valid = ?," +
				" Inactive_Date = SYSDATE where User_ID = ? and Valid = 1 ";
			else
				sql = "UPDATE User_Credentials set Valid = ?," +
	    		" Inactive_Date = getDate() where User_ID = ? and Valid = 1 ";	
			
			stmap = conn.prepareCall(sql);
			stmap.setInt(1, 0);
			stmap.setString(2, userId);
			stmap.execute();
		}
		catch(Exception e) { 
			if (stmap != null) {
				stmap.close();
			}//if

			if (conn != null) {
				database.releaseConnection(conn);
			}//if       	  
			throw e;
		}//catch
		finally{ 
			if (stmap != null) {
				stmap.close();
			}//if

			if (conn != null) {
				database.releaseConnection(conn);
			}//if
		}//finally
       
        
	}//revokeCredential()
	
		
	/**
	 * The key is saved as its encoded bytes encrypted with pwd by CryptoHelper.encryptPbe;
	 * loadPrivateKey reverses this with decryptPbe and reads the bytes as a PKCS#8 RSA key, so the
	 * same pwd must be used in both.
	 */
	public void storeCredential(String domainId, String userId, char[] pwd, PrivateKey key, X509Certificate cert) throws Exception {
		CryptoHelper codingHelper = CryptoHelper.getInstance();
		byte[] certificateData = cert.getEncoded();
		byte[] encrypted = CryptoHelper.encryptPbe(pwd, key.getEncoded());
		Connection conn	= null; 
		CallableStatement stmap = null;

		String sql = null;
    
    	try {

  			if(userId == null)
        		throw new Exception("There is no userId found for login name: " + userId);

        	// Revoking first leaves the inserted row as the one the Valid = 1 queries find; the
        	// revoke commits on its own connection, so if the insert then fails the user has no
        	// valid credential.
        	this.revokeCredential(userId);

        	conn = database.getConnection();
        	String metadata = AppConfig.getInstance().getProperty("DATABASE");
			// With ORACLE the row gets SYSDATE and SYS_GUID() as Credential_ID, otherwise
			// getDate() and newid().
			if((metadata != null)&&metadata.equalsIgnoreCase("ORACLE"))
			    sql = "INSERT INTO User_Credentials (User_ID, Encrypted_Key, Certificate, " +
	           		"Create_Date, Credential_ID) VALUES(?,?,?,SYSDATE, SYS_GUID())";
			else
				sql = "INSERT INTO User_Credentials (User_ID, Encrypted_Key, Certificate, " +
	           		"Create_Date, Credential_ID) VALUES(?,?,?,getDate(), newid())";

        	stmap = conn.prepareCall(sql);
        	int index = 1;
        	stmap.setString(index++, userId);
        	stmap.setBytes(index++, encrypted);
        	stmap.setBytes(index++, certificateData);
        	stmap.execute();
    	}//try

	    catch(Exception e) { 
	    	if (stmap != null) {
				stmap.close();
			}//if

			if (conn != null) {
				database.releaseConnection(conn);
			}//if    	    	   	
        	throw e;
   		}//catch
		finally{ 
			if (stmap != null) {
				stmap.close();
			}//if

			if (conn != null) {
				database.releaseConnection(conn);
			}//if
		}//finally        
	}//storeCredential()
	

	/**
	 * create credential for the user including creating keys and
	 * certificate, store them in the database
	 * @param domainId : the domainId bind with the user
	 * @param userId : userId of the user
	 * @param pwd: password to encrypt the credential 
	 * @return the created certificate, or null if no CA is loaded
	 */
	public X509Certificate createCredential(String domainId, 
		String userId, char[] pwd) throws Exception {
        // Nothing is stored when buildUserCertificate returns null, which happens on a manager
        // created without CA data; the user's DN comes from fetchByUserId.
        X509Certificate certificate = null; 
        KeyPair keyPair = this.generateKeyPair();
        UserDn userLabel = UserDn.fetchByUserId(domainId, userId);
        KeyValue keyValue = new KeyValue(userLabel, keyPair.getPublic());
        certificate = this.buildUserCertificate( keyValue);

        if(certificate != null)
			storeCredential(domainId, userId, pwd,keyPair.getPrivate(), certificate);

		return certificate;
	}//createCredential


	/**
	 * build up the user certificate by keyValue item
	 * @param keyValue : the user's DN and public key
	 * @return X509Certificate
	 */
	private X509Certificate buildUserCertificate(KeyValue keyValue) throws Exception {
		 
        UserDn userLabel = keyValue.getLabel();
		java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());        
        // The generator is shared by every call on this manager, so reset clears the previous
        // certificate's settings before new ones are applied.
        certGenerator.reset(); 
        X509Certificate cert = null;
        
     
        if(caDn != null && caCertificate != null ){
		  	// Every user certificate gets serial number 3.
		  	certGenerator.setSerialNumber(BigInteger.valueOf(3));
        	certGenerator.setIssuerDN(caDn.getPrincipal());	
        	certGenerator.setNotBefore(new Date(System.currentTimeMillis()));
        	certGenerator.setNotAfter(new Date(System.currentTimeMillis() + ((long) 10 * 365 * 24 * 60 * 60 * 1000)));
        	certGenerator.setSubjectDN(userLabel.getPrincipal());
        	certGenerator.setPublicKey(keyValue.getPublicKey());
        	certGenerator.setSignatureAlgorithm("SHA256WithRSAEncryption"); 
        	// Signed with the CA private key; verify with the CA public key throws when the two
        	// loaded keys do not form a pair.
        	cert = certGenerator.generateX509Certificate(caPrivateKey);
        	cert.checkValidity(new Date()); 
        	cert.verify(caPublicKey);

		}//if

        return cert;
              
	}//buildUserCertificate()
	

	/**
	 * fetch the certificate from database
	 * @param userId : id of the user
	 * @return X509Certificate
	 */
	public X509Certificate getCertificateByUser(String userId) throws Exception {
	        // Returns null for a null userId or when no valid row exists; if several valid rows
	        // exist, only the first returned is parsed, from DER bytes through an X.509
	        // CertificateFactory.
	        X509Certificate cert = null; 
	        byte[] data = null; 
			Connection conn	= null; 
			CallableStatement stmap = null;
			String sql = null; 
			ResultSet rs = null;
			CertificateFactory factory = null;
					
			try {
				if (userId == null)
					return null;
	    	
	    		conn = database.getConnection();
				sql = "SELECT Certificate " +
					  "FROM User_Credentials " +
				      "WHERE User_ID = ? and Valid = 1 ";
		
				stmap = conn.prepareCall(sql);
				stmap.setString(1, userId);
				rs = stmap.executeQuery();

				if(rs.next()){
					data = rs.getBytes(1);		
					ByteArrayInputStream in = new ByteArrayInputStream(data);
				    factory = CertificateFactory.getInstance("X.509");
				    cert = (X509Certificate)factory.generateCertificate(in);
					in.close();
				}//if

	        	return cert;
			}//try 	
		    
		    catch(Exception e) { 
		    	if (stmap != null) {
					stmap.close();
				}//if
				if (conn != null) {
					database.releaseConnection(conn);
				}//if    	    	   	
			    throw e;
			}//catch
			finally{ 
				if (stmap != null) {
					stmap.close();
				}//if

				if (conn != null) {
					database.releaseConnection(conn);
				}//if
			}//finally
		
	}//getCertificateByUser

	

	/**
	 * check if the user has certificate or not
	 * @param userId : user's id
	 * @returns true: has certificate, false: no certificate
	 */
	public boolean hasCertificate(String userId) throws Exception{
		// True only when a valid row exists and its bytes parse; a parse error is thrown rather
		// than reported as false.
		boolean hasCertificate = false; 
		if(getCertificateByUser(userId) != null)
			hasCertificate = true; 
		return hasCertificate; 
	}//hasCertificate()

	
	/**
	 * This is to load the user's private key by user's id. 
	 * @param domainId : where the user belongs to
	 * @param userId : user's id
	 * @param pwd : password used to decrypt private key
	 * @return PrivateKey the loaded private key of the user
	 * @throws Exception
	 */

	public PrivateKey loadPrivateKey(String domainId, String userId, char[] pwd) throws Exception{
		// A null userId throws, no valid row yields null, and a wrong pwd fails inside decryptPbe
		// or key parsing and is rethrown.
		PrivateKey key = null;
		CryptoHelper codingHelper = CryptoHelper.getInstance();

		Connection conn	= null; 
		CallableStatement stmap = null; 
		String sql = null; 
		ResultSet rs = null; 
	
		try {
			if(userId == null)
				throw new Exception("There is no userId found for login name: " + userId);

	    	conn = database.getConnection();

			sql = "SELECT Encrypted_Key " +
				  "FROM User_Credentials " +
				  "WHERE User_ID = ? and Valid = 1 ";
	
			stmap = conn.prepareCall(sql);
			stmap.setString(1, userId);
	
			rs = stmap.executeQuery();

			if(rs.next()){			
				byte[] encrypted = rs.getBytes(1);
				
				byte[] decrypted  = CryptoHelper.decryptPbe(pwd, encrypted);	
				PKCS8EncodedKeySpec privatespec = new PKCS8EncodedKeySpec(decrypted);
        		KeyFactory keyGen = KeyFactory.getInstance("RSA");
       			key = keyGen.generatePrivate(privatespec);
			}//if

		}//try 	
		catch(Exception e) { 
			if (stmap != null) {
				stmap.close();
			}//if

			if (conn != null) {
				database.releaseConnection(conn);
			}//if
    	    	   	
			throw e;
		}//catch
		finally{ 
			if (stmap != null) {
				stmap.close();
			}//if

			if (conn != null) {
				database.releaseConnection(conn);
			}//if
		}//finally
		
		return key;

	}//loadPrivateKey
	

	/**
	 * get ca's certificate
	 * @return the CA certificate
	 */
	public X509Certificate getCaCertificate() throws Exception {
		// Fetches the CA certificate lazily when init did not load it but caId is known; on a
		// manager from getInstance caId is null, so this returns null.
		if(caCertificate == null){
			if(caId != null)
				caCertificate = getCertificateByUser(caId);
		}//if
		
		return caCertificate;
	}//getCaCertificate

	/**
	 * The subquery finds the user owning credentialId whether or not that credential is still
	 * valid, and the outer query returns that user's currently valid certificate; for example, the
	 * id of a revoked credential yields the certificate that replaced it.
	 */
	public static X509Certificate getCertificateByCredentialId( String credentialId)  throws Exception{
		java.sql.Connection conn = null;
		PreparedStatement ptmp = null;
		ResultSet rs = null;
		X509Certificate cert = null; 	
		DbConnectionManager dbMgr = null;
		int index = 0; 

		try {
			// dbMgr was just declared null, so the pool manager is looked up on every call.
			if(dbMgr == null)
				dbMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn  = dbMgr.getConnection();
      					
			String sql = "select Certificate "  +
				" from User_Credentials where Valid =1 And User_ID =( select User_ID from User_Credentials where  Credential_ID = ?)";  

      		ptmp = conn.prepareStatement(sql);      		
         	index= 1; 

         	ptmp.setString(index++, credentialId); 	
         	rs =  ptmp.executeQuery(); 	
         	index = 1; 

         	if(rs.next()) {
        	    byte[] data = rs.getBytes("Certificate"); 
        	    ByteArrayInputStream in = new ByteArrayInputStream(data);
		        CertificateFactory factory = CertificateFactory.getInstance("X.509");
		        cert = (X509Certificate)factory.generateCertificate(in);
			    in.close();
        	
         	}//if

        }//try
      
		catch (Exception e) {
		
	        throw e;
      	}//catch       
     	
       	finally {
       		try {
	       		if (ptmp != null) {
					ptmp.close();
				}//if
			
				if (conn != null) {
					dbMgr.releaseConnection(conn);
				}//if	

				conn = null;
				ptmp = null; 
 
			}//try

			catch (Exception e) {

				throw e;
			}//catch          		

		}//finally   	
	
				
		return cert;
	}//getCertificateByCredentialId
	
	/**
	 * load the caId from the database
	 * @return matched CA_ID
	 */
	private String loadCaId() throws Exception {
        
		// Besides returning CA_ID, fills caAlias, keyPassword and domainId from the same row; only
		// the first Status = 1 row is read, and when there is none the fields stay unchanged and
		// null is returned.
		java.sql.Connection conn = null;
		PreparedStatement ptmp = null;
		ResultSet rs = null;
		X509Certificate cert = null; 	
		String caId = null; 	
		DbConnectionManager dbMgr = null;		
		
		int index = 0; 
		                 

		try {
			if(dbMgr == null)
				dbMgr = DbConnectionManager.getInstance(AppConfig.getInstance());
			conn  = dbMgr.getConnection();
      					
			String sql = " SELECT CA_ID, Alias, Key_Password, Domain_ID " +
						 " FROM Certificate_Authoritie_Info " +
						 " WHERE Status=1 "; 

			
      		ptmp = conn.prepareStatement(sql);
         	index = 1; 
         	rs =  ptmp.executeQuery(); 	

         	if(rs.next()) {
         		index = 1; 
        	    caId = rs.getString("CA_ID"); 
				caAlias = rs.getString("Alias").trim(); 				
				keyPassword = rs.getString("Key_Password").trim().toCharArray(); 
				domainId =  rs.getString("Domain_ID"); 					
         	}//if

        }//try
      
		catch (Exception e) {
		
	        throw e;
      	}//catch       
     	
       	finally {
       		try {
	       		if (ptmp != null) {
					ptmp.close();
				}//if
			
				if (conn != null) {
					dbMgr.releaseConnection(conn);
				}//if	

				conn = null;
				ptmp = null; 
 
			}//try

			catch (Exception e) {

				throw e;
			}//catch          		

		}//finally   	
	
				
		return caId;

	}//loadCaId()

	
}//class
