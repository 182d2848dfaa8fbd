package asi.advclt.propertyimport.gui;

import java.net.URLEncoder;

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

			// the name is URL-encoded before the file is fetched
			String name = file.getName();
			name = URLEncoder.encode(name, "UTF-8");
			file.setName(name);
			FileOpener.prepareFile(file);
			window.restoreCursor();
			window.setStatusText("Status: Ready");
			FileOpener.openFile(file);
		}
		catch (Exception e)
		{
			// Any failure, including a download error, shows the same unsupported-file message. If
			// the failure happens before the status reset, the wait cursor is left on.
			if (window != null)
			{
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
