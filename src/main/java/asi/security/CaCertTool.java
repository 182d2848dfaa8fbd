/*
 * Creates a self-signed CA certificate with a fresh RSA key pair and stores it through CaManager,
 * or imports a key and certificate from a JKS keystore into the same credential table. The static
 * generator and key fields are shared state: createCaCertificate fills them before
 * issueCertificate reads them, and getPrivateKey returns the key from the most recent
 * createCaCertificate call. Both public entry points catch and print every exception instead of
 * propagating it, so callers see failure only as a false result or as no stored row.
 */
package asi.security;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This is the tool to create the CA certificate manually
 */

public class CaCertTool {

    /**
     * Set by createCaCertificate; null until it has run once.
     */
    static PrivateKey caPrivateKey = null;
    static PublicKey caPublicKey = null;
    static X509V3CertificateGenerator certGenerator = null;
    static Certificate caCertificate = null;


    /**
     * Issuer and subject are both the label's principal, so the result is self-signed;
     * checkValidity throws if the current time is outside the window, and verify throws if the
     * signature does not check out against key.
     */
    private static X509Certificate issueCertificate(UserDn label, PrivateKey caKey, PublicKey key)
            throws Exception {
        // The serial number is the current time in milliseconds, so two certificates issued within
        // the same millisecond share a serial.
        certGenerator.setSerialNumber(BigInteger.valueOf(new Date().getTime()));
        certGenerator.setIssuerDN(label.getPrincipal());
        certGenerator.setNotBefore(new Date(System.currentTimeMillis()));
        // Casting the first factor to long keeps the whole product in long arithmetic: ten 365-day
        // years is 315,360,000,000 ms, far above Integer.MAX_VALUE (2,147,483,647).
        certGenerator.setNotAfter(new Date(System.currentTimeMillis() + ((long) 10 * 365 * 24 * 60 * 60 * 1000)));
        certGenerator.setSubjectDN(label.getPrincipal());
        certGenerator.setPublicKey(caPublicKey);
        certGenerator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        X509Certificate cert = certGenerator.generateX509Certificate(caKey);
        cert.checkValidity(new Date());
        cert.verify(key);
        return cert;
    }


    public static PrivateKey getPrivateKey() {
        return caPrivateKey;
    }//getPrivateKey()

    /**
     * Reads the certificate and private key held under alias in the JKS file and saves them for
     * userId in the default domain, with entryPassword both unlocking the keystore entry and
     * encrypting the stored key. Returns true only when storeCredential completes, and
     * storeCredential first revokes the user's existing valid credentials.
     */
    public static boolean importUserCredential(String storePassword, String storeFile,
                                               String entryPassword, String alias, String userId) {
        boolean b = false;
        try {
            UserDn label = null;
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(new FileInputStream(storeFile), storePassword.toCharArray());
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, entryPassword.toCharArray());
            CaManager ca = CaManager.getInstance();
            String domainId = CaManager.getDefaultDomainId();
            label = new UserDn(alias, certificate);

            if (label == null)
                throw new Exception("There is no DN for user: " + alias);
            else {
                alias = alias.trim();
                ca.storeCredential(domainId, userId, entryPassword.toCharArray(), key, certificate);
                b = true;
            }//else

        }//try
        catch (Exception e) {
            e.printStackTrace();
        }//catch()
        return b;
    } //method


    /**
     * caName and caPasswd must be non-null or nothing is stored; the storePath argument is the
     * value passed to storeCredential as the user id.
     */
    public static void createCaCredential(String caName, String caPasswd, String storePath, UserDn label) {

        try {


            java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            String domainId = CaManager.getDefaultDomainId();

            if (caName == null)
                throw new Exception("There is no CA Name defined ");
            else {
                if (label == null)
                    throw new Exception("There is no DN for user : " + caName);
                else {
                    // Must run before getPrivateKey, which returns the key this call generates.
                    X509Certificate cert = createCaCertificate(label);
                    PrivateKey key = getPrivateKey();
                    CaManager ca = CaManager.getInstance();
                    caName = caName.trim();
                    if (caPasswd == null)
                        throw new Exception("There is no CA Passwd defined ");
                    ca.storeCredential(domainId, storePath, caPasswd.toCharArray(), key, cert);
                }
            }

        }//try

        catch (Exception e) {
            e.printStackTrace();
        }//catch
    }//method

    public static X509Certificate createCaCertificate(UserDn label) throws Exception {
        CaManager ca = CaManager.getInstance();
        certGenerator = new X509V3CertificateGenerator();

        KeyPair keyPair = ca.generateKeyPair();
        caPrivateKey = keyPair.getPrivate();
        caPublicKey = keyPair.getPublic();


        return CaCertTool.issueCertificate(label, caPrivateKey, caPublicKey);
    }
}//class
