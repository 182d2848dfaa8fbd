/*
 * Builds and holds the server URL from AppSettings, and hands out HTTP POST methods aimed at it.
 * getInstance creates the single instance on its first call and configures it at once, so
 * createPostMethod then has a URL. configure can be called again to rebuild the URL after the
 * settings change.
 */
package asi.advclt.propertyimport.gui;

import java.io.File;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Manages the connection to the server, provides
 * methods for configuration and re-configuration.
 * Follows the Singleton pattern
 * 
 * @see asi.advclt.propertyimport.gui.AppSettings
 */
public class ServerConnection
{
	private String url = null;

	private static ServerConnection instance = null;

	public static ServerConnection getInstance()
	{
		if(instance==null)
		{
			instance = new ServerConnection();
			instance.init();
		}
		return instance;
	}

	private void init()
	{
		configure();
	}

	public PostMethod createPostMethod()
	{
		return new PostMethod(url);
	}

	public void configure()
	{
		AppSettings settings = AppSettings.getInstance();
		String host = settings.getHost();
		int port = settings.getPort();
		String servletPath = settings.getServletPath();
		boolean secure = settings.isSecure();
		boolean trustStore = settings.isTrustStoreEnabled();
		buildUrl(hostWithPort(host, port),
				servletPath, secure, trustStore, settings.getKeystorePath());
	}

	public void buildUrl(String host, String servletPath,
			boolean secure, boolean useTrustStore, String trustStorePath)
	{
		String protocol = "http://";
		if(secure)
		{
			if(useTrustStore)
			{
				// fall back to a keystore in the working directory
				if(trustStorePath==null || trustStorePath.equals(""))
					 trustStorePath = getCurrentDirectory() +
					 	File.separatorChar + ".keystore";
				// This is a JVM-wide system property, not one tied to this URL.
				System.setProperty("javax.net.ssl.trustStore", trustStorePath);
			}
			protocol = "https://";
		}
		url = new StringBuffer().append(protocol)
				.append(host).append(servletPath).toString();
	}

	private String getCurrentDirectory()
	{
		String currentDir = "";
		File home = new File(".");
		try
		{
			currentDir = home.getCanonicalPath();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return currentDir;
	}

	private String hostWithPort(String host, int port)
	{
		String mixedHost = host;
		if(port!=80 && port!=443)
			mixedHost = new StringBuffer().append(host)
				.append(':').append(String.valueOf(port)).toString();
		return mixedHost;
	}

	public String getUrl()
	{
		return url;
	}

}
