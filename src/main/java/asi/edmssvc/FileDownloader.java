package asi.edmssvc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import asi.edmsapi.EncryptionSettings;
import asi.security.CryptoHelper;

/**
 * Sends a stored file to the browser as an attachment under the given name.
 */
public class FileDownloader {

	public static void sendFile(String name, File file, HttpServletResponse response) throws IOException {
		// Headers go first, because once the body starts streaming the response may be committed
		// and later headers are ignored.
		setHeaders(name, response);
		response.setContentLength((int) file.length());
		FileInputStream fis = new FileInputStream(file);
		try {
			OutputStream out = response.getOutputStream();
			byte[] buf = new byte[8192];
			int bytesRead;
			while ((bytesRead = fis.read(buf)) != -1) {
				out.write(buf, 0, bytesRead);
			}
			out.flush();
		} finally {
			fis.close();
		}
	}

	/**
	 * Sends the file, decrypting it first when it is stored encrypted (as FileCheckoutService.sendFile does);
	 * with no system key it was stored as it is (CryptoHelper.copyFile).
	 */
	public static void downloadAs(String name, File file, HttpServletResponse response, boolean encrypted) throws Exception {
		if (!encrypted || EncryptionSettings.getEncryptionKey() == null) {
			sendFile(name, file, response);
			return;
		}
		// The whole file is decrypted in memory, so Content-Length is the decrypted size rather
		// than the stored file length.
		byte[] contents = CryptoHelper.decryptPbe(EncryptionSettings.getEncryptionKey().toCharArray(),
				CryptoHelper.readFile(file.getPath()));
		setHeaders(name, response);
		response.setContentLength(contents.length);
		OutputStream out = response.getOutputStream();
		out.write(contents);
		out.flush();
	}

	/**
	 * URLEncoder writes spaces as "+", which are rewritten as %20; "my report.pdf" is sent as
	 * "my%20report.pdf".
	 */
	private static void setHeaders(String name, HttpServletResponse response) {
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment; filename=\""
				+ URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20") + "\"");
	}
}
