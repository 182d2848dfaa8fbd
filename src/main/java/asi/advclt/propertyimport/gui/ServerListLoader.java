/*
 * Fetches the domain list from DirMonClient on its own thread and puts it into the login dialog's
 * domain combo box. The dialog's status then reads "Ready" or reports a connection failure.
 */
package asi.advclt.propertyimport.gui;

import java.util.Vector;

import javax.swing.JComboBox;

import asi.advclt.docimp.FtpConfig;

public class ServerListLoader
    extends Thread
{
	LoginDialog panel = null;
	FtpConfig docImporter = null;

	public ServerListLoader(LoginDialog form)
	{
		panel = form;
		docImporter = FtpConfig.getInstance();
	}

	public void run()
	{
		try
		{
			loadServers();
			panel.setStatus("Ready");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			panel.setStatus("Failed to connect to server");
		}
	}

	private void loadServers()
		throws Exception
	{
		DirMonClient client = DirMonClient.getInstance();
		Vector domains = null;
		domains = client.getDomainList();
		// An existing combo box is emptied and refilled in list order; otherwise a new one is
		// built from the vector.
		if (panel.domainComboBox != null)
		{
			panel.domainComboBox.removeAllItems();
			for (int cnt = 0; cnt < domains.size(); cnt++)
				panel.domainComboBox.addItem(domains.get(cnt));
		}
		else
		{
			panel.domainComboBox = new JComboBox(domains);
		}
	}
}
