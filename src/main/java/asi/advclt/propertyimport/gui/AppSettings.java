/*
 * Singleton holder for the client's settings, a java.util.Properties read from configFile the
 * first time getInstance runs and written back only by save. Getters trim values and treat a
 * missing or blank value as null; the int getters fall back to a default when the value is absent
 * or not a number; the boolean getters are true only for "true" in any letter case. Setters store
 * null as an empty string, which the getters read back as null. loadConfigFile switches to another
 * file and rereads it, so changes made before it that were not saved are lost.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Font;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The desktop client's settings, kept in a properties file: advclient.properties in the working
 * directory, or the file given with -cfgfile=. Keys: host, port, servletPath, secure,
 * keystoreRequired, keystorePath, username, protocol (1 FTP, 2 LAN), lanPath, fontName, fontSize,
 * fontStyle, barCodeOptions; for batch uploads logonId, password, dataSource (domain), sourceDir,
 * repositoryPath, docType, deleteFile, targetDir.
 */
public class AppSettings {

	/**
	 * A relative name, so it resolves against the process's working directory.
	 */
	private static String configFile = "advclient.properties";
	/**
	 * Only stored and returned here; load never reads this file.
	 */
	private static String metadataFile = null;
	private static AppSettings instance = null;

	private Properties props = new Properties();

	/**
	 * Synchronized so that two threads calling it first at the same time do not each build and
	 * load a separate instance.
	 */
	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
			instance.load();
		}
		return instance;
	}

	/**
	 * Makes the given file the settings file and (re)reads it.
	 */
	public static void loadConfigFile(String fileName) {
		configFile = fileName;
		// Dropping the instance forces getInstance to build a fresh one from the new file; callers
		// still holding the old instance keep its values.
		instance = null;
		getInstance();
	}

	public static void loadMetadataFile(String fileName) {
		metadataFile = fileName;
	}

	public static String getMetadataFile() {
		return metadataFile;
	}

	/**
	 * A missing file leaves every setting at its default.
	 */
	private void load() {
		// Any exception, such as a missing or unreadable file, is swallowed, so the instance
		// starts with whichever keys loaded before the failure, or none.
		try {
			FileInputStream is = new FileInputStream(configFile);
			props.load(is);
			is.close();
		} catch (Exception e) {
		}
	}

	public void save() {
		try {
			FileOutputStream os = new FileOutputStream(configFile);
			// Writes every key held, including ones set to an empty string; a null comment means
			// no comment line of its own is written.
			props.store(os, null);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String get(String key) {
		String value = props.getProperty(key);
		// For example "  8080 " gives "8080", while "   " or an absent key both give null.
		return (value == null || value.trim().length() == 0) ? null : value.trim();
	}

	private int getInt(String key, int defaultValue) {
		try {
			// A null from get makes parseInt throw, so an absent key and a value such as "abc"
			// both return the default; "port=abc" gives 80.
			return Integer.parseInt(get(key));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private void set(String key, String value) {
		// Properties rejects null values, so null is stored as "" and later read back as null by
		// get.
		props.setProperty(key, value == null ? "" : value);
	}

	public String getHost() { return get("host"); }
	public void setHost(String host) { set("host", host); }
	public int getPort() { return getInt("port", 80); }
	public void setPort(int port) { set("port", String.valueOf(port)); }
	public String getServletPath() { return get("servletPath"); }
	public void setServletPath(String path) { set("servletPath", path); }

	/**
	 * Boolean.valueOf(null) is false, so a missing key reads as false.
	 */
	public boolean isSecure() { return Boolean.valueOf(get("secure")).booleanValue(); }
	public void setSslEnabled(boolean secure) { set("secure", String.valueOf(secure)); }
	public boolean isTrustStoreEnabled() { return Boolean.valueOf(get("keystoreRequired")).booleanValue(); }
	public void setKeystoreRequired(boolean required) { set("keystoreRequired", String.valueOf(required)); }
	public String getKeystorePath() { return get("keystorePath"); }
	public void setKeystorePath(String path) { set("keystorePath", path); }

	public String getUsername() { return get("username"); }
	public void setUsername(String username) { set("username", username); }

	/**
	 * Defaults to 1 when unset or not a number.
	 */
	public int getProtocol() { return getInt("protocol", 1); }
	public void setProtocol(int protocol) { set("protocol", String.valueOf(protocol)); }
	public String getLanPath() { return get("lanPath"); }
	public void setLanPath(String path) { set("lanPath", path); }

	public String getFontName() { return get("fontName"); }
	public void setFontName(String name) { set("fontName", name); }
	public int getFontSize() { return getInt("fontSize", 12); }
	public void setFontSize(int size) { set("fontSize", String.valueOf(size)); }
	public int getFontStyle() { return getInt("fontStyle", Font.PLAIN); }
	public void setFontStyle(int style) { set("fontStyle", String.valueOf(style)); }

	/**
	 * @return the saved font, or null when none was chosen
	 */
	public Font getFont() {
		String name = getFontName();
		// With fontName "Arial", fontStyle unset and fontSize unset this builds Arial, Font.PLAIN,
		// 12.
		return name == null ? null : new Font(name, getFontStyle(), getFontSize());
	}

	/** Bar code types to read, such as "Code39,Code128". */
	public String getBarCodeOptions() { return get("barCodeOptions"); }
	public void setBarCodeOptions(String options) { set("barCodeOptions", options); }

	/**
	 * The batch keys have getters only; they are changed by editing the file.
	 */
	public String getLogonId() { return get("logonId"); }
	public String getPassword() { return get("password"); }
	public String getDataSource() { return get("dataSource"); }
	public String getSourceDir() { return get("sourceDir"); }
	public String getRepositoryPath() { return get("repositoryPath"); }
	public String getDocType() { return get("docType"); }
	public boolean isDeleteFile() { return Boolean.valueOf(get("deleteFile")).booleanValue(); }
	public String getTargetDir() { return get("targetDir"); }
}
