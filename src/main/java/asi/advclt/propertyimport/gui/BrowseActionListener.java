/*
 * Creates one FileListDialog for the given EncryptionDialog on the first action and reuses it
 * afterwards. Each action puts it in download mode when the command is "BrowseOnlineFile" and out
 * of download mode for any other command. Any exception is printed and swallowed, including the
 * one a null action command causes.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

public class BrowseActionListener implements ActionListener
{
	EncryptionDialog session = null;
	JFileChooser fileChooser = null;
	File selectedFile = null;
	ExtensionFileFilter remoteHandler = null;
	FileListDialog browseDialog = null;

	public BrowseActionListener(EncryptionDialog session)
	{
		this.session = session;
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (browseDialog == null)
			{
				browseDialog = new FileListDialog(session);
			}
			if (event.getActionCommand().equals("BrowseOnlineFile"))
			{
				browseDialog.setDownloadMode(true);
			}
			else
			{
				browseDialog.setDownloadMode(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
