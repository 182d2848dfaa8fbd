/*
 * Reads a license, stored as hex text plus a password in the system configuration, and refuses
 * further sessions once the session count or the expiry time passes what the license allows. On
 * hosts whose os.name does not contain "win", both the constructor and checkLicense return at
 * once, so no check is made. When no license is loaded, maxUsers stays zero, so checkLicense
 * throws for any session count.
 */
package asi.edmsapi;

import asi.edms.data.SystemConfig;
import asi.searchlib.SearchJNI;
import asi.security.License;
import asi.security.LicenseParser;
import asi.utility.HttpServer;

import java.util.Hashtable;

public class LicenseManager {
    private static boolean notWindows = System.getProperty("os.name").toLowerCase().indexOf("win") == -1;
    private static LicenseManager instance = null;
    private License license;
    private int maxUsers = 0;
    private long expiry = 0;
    
    private LicenseManager(){
        if (notWindows) return;
        try{
            SystemConfig config = SystemConfig.getInstance();
            Hashtable hashtable = config.loadAll();
            String password = (String)hashtable.get("LicPassword");
            String hexBytes = (String)hashtable.get("LicFile");
            byte[] bytes = hexToBytes(hexBytes);
            if(password != null && bytes != null){
                license = LicenseParser.parseLicense(bytes, password);
                // When getMaxDevices returns 2, both the expiry and the user limit come from the
                // license. Otherwise the user limit is taken only when the key passes the native
                // address check and the value is 0, and any other value leaves maxUsers at zero.
                if(license.getMaxDevices() == 2){
                    expiry = license.getExpiry();
                    maxUsers = license.getEdition();
                }
                else if(SearchJNI.getInstance().validateMacAddress(license.getKey()) && license.getMaxDevices() == 0){
                    maxUsers = license.getEdition();
                }
            }
        }catch(Exception e){
            //do nothing, just no license
        }
    }
    
    public static LicenseManager getInstance(){
        if(instance == null){
            instance = new LicenseManager();
        }
        return instance;
    }
    
    public License getLicense(){
        return license;
    }
    
    public void checkLicense() throws Exception {
        if (notWindows) return;
        int sessions = HttpServer.getSessionCount();
        // A license reporting 1 skips both the expiry test and the user limit.
        if(license != null && license.getMaxDevices() == 1){
            return;
        }
        // An expiry of zero means no expiry check. Because the test is sessions >= maxUsers, with
        // maxUsers 5 a count of 5 already fails.
        if((expiry != 0 && System.currentTimeMillis() > expiry)|| sessions >= maxUsers){
            throw new EdmsApiException();
        }
    }
    
    /**
     * Dropping the instance makes the next getInstance call re-read the license from
     * configuration.
     */
    public static void reset(){
        instance = null;
    }
    
    // each byte is stored as two hex digits, offset by 128
    private static byte[] hexToBytes(String hexBytes){
	int l = hexBytes.length()/2;
	byte[] bytes = new byte[l];
        for(int i = 0; i < l; i++){
		// For example, "FF" parses to 255 and is stored as 127, while "00" becomes -128. An
		// odd-length string loses its last character.
		String s = hexBytes.substring(i*2, i*2+2);
               	bytes[i] = (byte)(Integer.parseInt(s, 16)-128);
        }
        return bytes;
    }  
}
