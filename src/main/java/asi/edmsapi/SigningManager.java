/*
 * Process-wide entry point for certificate and file-signature work: the singleton holds a CA
 * certificate store and a crypto helper, both set by init, and its instance methods delegate to
 * them. Signing loads the user's private key from the store and signs a file. Verification finds
 * the stored file and the saved signature bytes and checks them with the signer's public key.
 * Static methods forward CA setup, import and record changes to other classes.
 */
package asi.edmsapi;

import asi.edms.data.CertificateAuthorityStore;
import asi.edms.data.DocSignature;
import asi.edms.data.SignatureDao;
import asi.edms.data.UserCredentials;
import asi.security.CaCertTool;
import asi.security.CaManager;
import asi.security.CryptoHelper;
import asi.security.UserDn;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;

public class SigningManager
{
  /**
   * volatile lets the unlocked first check in getInstance see a fully built instance.
   */
  private static volatile SigningManager instance = null;
  private asi.security.CaManager caCertStore = null;
  private asi.security.CryptoHelper signatureTool = null;
  private static String LOCK = "block";

  private SigningManager()
  {
  }

  public static SigningManager getInstance() throws Exception
  {
    if (instance==null)
    {
      synchronized (LOCK)
      {
        if (instance==null)
        {
          // init runs before the instance is published, so no caller gets a manager with unset
          // fields; if init throws, instance stays null and the next call retries.
          SigningManager created = new SigningManager();
          created.init();
          instance = created;
        }
      }
    }
    return instance;
  }

  public void init() throws Exception
  {
    caCertStore = CaManager.getLoadedInstance();
    signatureTool = CryptoHelper.getInstance();
  }

  /**
   * After reset the certificate store is null, so calls that use it need init to run again first.
   */
  public void reset() throws Exception
  {
    caCertStore = null;
    signatureTool = CryptoHelper.getInstance();
  }

  public X509Certificate createCertificate(String domainId, String userId, char[] password) throws Exception
  {
    return caCertStore.createCredential(domainId, userId, password);
  }
  
  /**
   * Returns null when the pass phrase is wrong (BadPaddingException) or the store gives no key;
   * any other failure propagates.
   */
  public byte[] sign(String domainId, String userId, char[] passChars, String fileName, long signDate) throws Exception
  {
    PrivateKey userKey = null;
    try 
    {
      userKey = caCertStore.loadPrivateKey(domainId, userId, passChars);
    }
    catch (BadPaddingException ex)
    {
      System.out.println("ERROR :: sign : BadPaddingException: the pass phrase is not correct");
      userKey = null;
    }
    if ( userKey == null )
    {
      return null;
    }
    return signatureTool.signFile(fileName, userKey, signDate);
  }

  /**
   * Lookup errors are printed and reported as false, so callers cannot tell a failure from a
   * missing certificate.
   */
  public boolean hasCertificate(String userId)
  {
    boolean results = false;
    try
    {
      System.out.println("-------------debug-----------userId--" + userId);
      results = caCertStore.hasCertificate(userId);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return results;
  }

  public X509Certificate getCaCertificate() throws Exception
  {
    return caCertStore.getCaCertificate();
  }

  public UserDn createCertificateInfo(String commonName,
              String organizationalUnit, String organization, String city, 
              String state, String country, String emailAddr)
              throws Exception
  {
    return new UserDn(commonName, organizationalUnit, organization, 
              city, state, country, emailAddr);
  } 


  /**
   * Returns false only when no saved signature matches the document, credential and date; the date
   * goes to the verifier as decimal text, e.g. 1500 becomes "1500".
   */
  public boolean verifySignature(int docId, String credentialId, 
      String domainId, long signDate) throws Exception
  {
    String fileName = EdmsFileManager.getStoredFilePath(docId, domainId);
    DocSignature signature = SignatureDao.findSignatureBytes(docId, credentialId, signDate);
    if (signature == null)
    {
      return false;
    }
    // the cert used to sign
    PublicKey signKey = caCertStore.getCertificateByCredentialId(credentialId).getPublicKey();
    String signDateText = Long.toString(signDate);
    return signatureTool.verifyFile(fileName, signature.getContent(), signKey, signDateText);
  }

  public static String insertCertificateInfo(UserCredentials credentials) throws Exception 
  {
    return CertificateAuthorityStore.getInstance().insertCertificateInfo(credentials);
  }
  
  public static void issueCaCertificate(String scryptedKey, String caCertFolder, 
                 String organization, UserDn userDn) throws Exception
  {
    CaCertTool.createCaCredential(scryptedKey, caCertFolder, organization, userDn);
  }

  public static boolean installCaCertificate(String caCertFolder, String pkFile, String crtFile, 
                 String scryptedKey, String organization) throws Exception
  {
    return CaCertTool.importUserCredential(caCertFolder, pkFile, crtFile, 
                 scryptedKey, organization);
  }

  /**
   * Order matters: getInstance builds the manager if needed, the CA store is reloaded, then init
   * fetches the reloaded store into this instance.
   */
  public static void reloadSigningState() throws Exception
  {
    SigningManager manager = getInstance();
    asi.security.CaManager.reloadInstance();
    manager.init();
  }
  
  public static void deleteCertificateInfo(String caId) throws Exception
  {
    asi.edms.data.CertificateAuthorityStore.deleteCertificateInfo(caId);
  }
  
  
}
