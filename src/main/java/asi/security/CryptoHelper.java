package asi.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption of files and keys, and file signatures, over the standard JCE.
 * Encrypted data is the 8-byte salt followed by the cipher text.
 */
public class CryptoHelper {

	private static final String PBE_ALGORITHM = "PBEWithSHA1AndDESede";

	private static final String SIGN_ALGORITHM = "SHA1withRSA";

	private static final int ITERATIONS = 1000;

	/**
	 * One shared instance, created on the first getInstance call.
	 */
	private static CryptoHelper instance = null;

	public static synchronized CryptoHelper getInstance() {
		if (instance == null)
			instance = new CryptoHelper();
		return instance;
	}

	public static byte[] readFile(String fileName) throws IOException {
		File f = new File(fileName);
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int off = 0, n;
			// read may return fewer bytes than asked, so the loop repeats until the array is full
			// or the file ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
				off += n;
		} finally {
			in.close();
		}
		return data;
	}

	public static void writeFile(byte[] data, String fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static Cipher pbeCipher(int mode, char[] pwd, byte[] salt) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance(PBE_ALGORITHM);
		Cipher cipher = Cipher.getInstance(PBE_ALGORITHM);
		// The salt and ITERATIONS must match the values used for encryption. Changing ITERATIONS
		// makes data already stored unreadable.
		cipher.init(mode, factory.generateSecret(new PBEKeySpec(pwd)), new PBEParameterSpec(salt, ITERATIONS));
		return cipher;
	}

	public static byte[] encryptPbe(char[] pwd, byte[] data) throws Exception {
		// A fresh random salt for each call means the same data and password encrypt differently
		// every time.
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		byte[] enc = pbeCipher(Cipher.ENCRYPT_MODE, pwd, salt).doFinal(data);
		byte[] result = new byte[salt.length + enc.length];
		System.arraycopy(salt, 0, result, 0, salt.length);
		System.arraycopy(enc, 0, result, salt.length, enc.length);
		return result;
	}

	public static byte[] decryptPbe(char[] pwd, byte[] data) throws Exception {
		byte[] salt = new byte[8];
		// The first 8 bytes are the salt. Input shorter than that throws. A wrong password usually
		// fails in doFinal.
		System.arraycopy(data, 0, salt, 0, salt.length);
		return pbeCipher(Cipher.DECRYPT_MODE, pwd, salt).doFinal(data, salt.length, data.length - salt.length);
	}

	/** Writes src, encrypted with key, to dst; a null key copies it as it is. */
	public static void copyFile(String src, String dst, String key) throws Exception {
		writeFile(key == null ? readFile(src) : encryptPbe(key.toCharArray(), readFile(src)), dst);
	}

	/** Writes src, decrypted with key, to dst; a null key copies it as it is (as copyFile stored it). */
	public static void decryptFile(String src, String dst, String key) throws Exception {
		writeFile(key == null ? readFile(src) : decryptPbe(key.toCharArray(), readFile(src)), dst);
	}

	/** Signs the file together with the signing time its callers pass (the time the signature is stored and found under). */
	public byte[] signFile(String fileName, PrivateKey key, long signDate) throws Exception {
		Signature sig = Signature.getInstance(SIGN_ALGORITHM);
		sig.initSign(key);
		sig.update(readFile(fileName));
		// The time is signed as its decimal digits in UTF-8. For example, 42 adds the bytes "42".
		sig.update(Long.toString(signDate).getBytes("UTF-8"));
		return sig.sign();
	}

	public boolean verifyFile(String fileName, byte[] signature, PublicKey key, String signDate) throws Exception {
		Signature sig = Signature.getInstance(SIGN_ALGORITHM);
		sig.initVerify(key);
		sig.update(readFile(fileName));
		// The string must equal Long.toString of the signed value exactly, with no spaces or
		// leading zeros, or verification returns false.
		sig.update(signDate.getBytes("UTF-8"));
		return sig.verify(signature);
	}
}
