package asi.advclt.propertyimport.gui;

import java.net.URLDecoder;

import javax.swing.JOptionPane;

import asi.edms.data.FileRecord;

/**
 * Downloads a file off the event thread and then opens it with FileOpener.
 */
public class FileDownloadThread extends Thread
{
	FileRecord file = null;

	public FileDownloadThread(FileRecord file)
	{
		this.file = file;
	}

	public void run()
	{
		MainFrame window = null;
		try
		{
			window = MainFrame.getInstance();
			window.setStatusText("Downloading " + file.getName() + " from server...");
			window.showWaitCursor();

			// the list sends its names URL-encoded: the file is saved under its decoded name, the row keeps its own
			FileRecord local = new FileRecord(file.getId(), URLDecoder.decode(file.getName(), "UTF-8"), 0, null, 0);
			FileOpener.prepareFile(local);
			window.restoreCursor();
			window.setStatusText("Status: Ready");
			FileOpener.openFile(local);
		}
		catch (Exception e)
		{
			// Any failure, including a download error, shows the same unsupported-file message. If
			// the failure happens before the status reset, the cursor and status are reset here.
			if (window != null)
			{
				window.restoreCursor();
				window.setStatusText("Status: Ready");
				JOptionPane.showMessageDialog(
					window,
					"The operating system which you are using doesn't support openning this file.",
					"Info",
					JOptionPane.INFORMATION_MESSAGE);
			}
			e.printStackTrace();
		}
	}
}
