package asi.advclt.propertyimport.gui;

import java.io.File;
import java.sql.Timestamp;

import javax.swing.JFileChooser;

/**
 * "Scanner Control": no scanner device is driven here (stand-in). The user picks the scanned
 * image files, which are uploaded into the selected server folder like dropped files.
 */
public class UploadWorker extends Thread {

	public void run() {
		try {
			JFileChooser chooser = SharedFileChooser.getChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogTitle("Select Scanned Images");
			if (chooser.showOpenDialog(MainFrame.getInstance()) == JFileChooser.APPROVE_OPTION) {
				File[] files = chooser.getSelectedFiles();
				// Uploads go to the folder selected at the moment the dialog closes, stamped with
				// the current time.
				TransferLauncher.startUploadTask(files, MainFrame.getInstance().getCurrentFolderId(), null,
						new Timestamp(System.currentTimeMillis()), 0, false, 3, null, 0, false);
			}
			// The chooser is shared, so multi-selection is turned off again, also after a cancel;
			// an exception skips this reset.
			chooser.setMultiSelectionEnabled(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
