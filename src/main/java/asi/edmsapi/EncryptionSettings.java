/*
 * Reads the system file-encryption key from the status cache and lets an administrator see whether
 * it is set and store it once through the admin page. saveEncryptKey writes the key into system
 * configuration, reloads the cache so getEncryptionKey sees it, then redraws the same page that
 * showEncryptKey renders.
 */
package asi.edmsapi;

import asi.edms.data.StatusCache;
import asi.edms.data.SystemConfig;
import asi.edms.data.UserSession;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The system file-encryption key, kept in System_Configuration as EncPassword and set once by an
 * administrator on the admin configuration page. Encrypted files are PBE-encrypted with it.
 */
public class EncryptionSettings {

	private static final String KEY_NAME = "EncPassword";

	private static EncryptionSettings instance = null;

	public static synchronized EncryptionSettings getInstance() {
		if (instance == null)
			instance = new EncryptionSettings();
		return instance;
	}

	public static String getEncryptionKey() {
		return StatusCache.getValue(KEY_NAME);
	}

	public static boolean isConfigured() {
		String key = getEncryptionKey();
		// Null and the empty string both count as not configured.
		return key != null && key.length() > 0;
	}

	public void showEncryptKey(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TemplateRenderer renderer = TemplateLoader.getTemplates().get("oe_encrypt_key").createRenderer();
		renderer.set("actionURL", request.getRequestURI());
		renderer.set("sessionId", session.getSessionId());
		renderer.set("isSetEncPassword", Boolean.toString(isConfigured()));
		renderer.write(response.getWriter());
	}

	/** Stores the key from the form field encryptKey. */
	public void saveEncryptKey(UserSession session, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String key = request.getParameter("encryptKey");
		// A key is stored only when one was given and none is set yet; a second submit leaves the
		// stored key as it is and just redraws the page.
		if (key != null && key.length() > 0 && !isConfigured()) {
			Hashtable entry = new Hashtable();
			entry.put(KEY_NAME, key);
			SystemConfig.getInstance().saveAll(entry);
			StatusCache.loadCache();
		}
		showEncryptKey(session, request, response);
	}
}
