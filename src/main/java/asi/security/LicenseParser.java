package asi.security;

import asi.utility.Logger;

/**
 * This is license parser which can read the both short license format <br>
 * and the detail format
 * 
 * 
 */

public class LicenseParser {
	/**
	 * logger instance
	 */
	private Logger engine = null;	
	
	/**
	 * license instance
	 */
	private License license = null;
	
	/**
	 * parse the license bytes
	 * @param bytes
	 * @param extraPassword
	 * @return the parsed license, or null if the format is not recognised
	 * @throws Exception
	 */		
	public static License parseLicense(byte[] bytes, String extraPassword) throws Exception{
		// The decrypted text is split on "::". Three fields give the short format, seven give the
		// detail format, and any other count returns null.
		long expiryMS = 0;
		License license = null;
		int maxUser = 0; 

		//	decrypt the entire file with the supplied extraPassword
		byte[] result = CryptoHelper.decryptPbe(extraPassword.toCharArray(), bytes);	

		// This uses the platform default charset to turn the decrypted bytes into text.
		String resultString = new String (result);
		String[] split  = resultString.split("::");
		
		if(split.length ==3  ){
			// A first field of 12 characters after trimming is taken as a MAC address; any other
			// numeric first field is an expiry.
			if ( LicenseParser.isMacAddressFormat(split[0])) {
				
				String macAddress = split[0];
				String edition = split[1];
				String licenseName = split[2]; 
			
				// A non-numeric edition throws NumberFormatException to the caller.
				int eVal = Integer.parseInt(edition);
				license = new License(eVal, licenseName, macAddress );
				// A MAC-bound license gets 0 max devices, while an expiry license gets 2.
				license.setMaxDevices(0);
	
			}
			else if (isLongValue(split[0])){
				long expiry = Long.parseLong(split[0]);
				String edition = split[1];
				int eVal = Integer.parseInt(edition);
				String name = split[2]; 
				license = new License(expiry, eVal);
				license.setMaxDevices(2);	
			}
			
			
		}
		else if (split.length == 7) {
			license = new License();			
			license.setMaxDevices(Integer.parseInt(split[0]));
			license.setName(split[1]);			
			license.setKey(split[2]);
			license.setEdition(Integer.parseInt(split[3]));
			license.setExpiry(Long.parseLong(split[4]));
			license.setMaxUsers(Integer.parseInt(split[5]));
			license.setMaxSites(Integer.parseInt(split[6]));
			
		}		
		//fallthrough for non-license files

		return license;

	}
	
	

	/**
	 * This returns true for any value that Long.parseLong accepts, including negatives.
	 */
	public static boolean isLongValue(String str) {
		boolean b = false;
		
		try {
			Long.parseLong(str);
			b = true;
		}
		catch (Exception e) {
			b = false;
		}


		return b;
	}
	
	public static boolean isMacAddressFormat(String str) {
		boolean b = false;
		
		// Only the length is checked, so any 12-character string counts as a MAC address.
		if (str != null && str.trim().length() == 12)
			b = true;
		
		return b;	
	}	
}
