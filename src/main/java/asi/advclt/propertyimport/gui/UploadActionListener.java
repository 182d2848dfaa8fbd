/*
 * Starts an upload when clicked, but only once a server folder is chosen; a current folder id of 0
 * produces a prompt instead.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UploadActionListener implements ActionListener{
	
	MainFrame mainWindow;
	UploadActionListener(MainFrame container){
		this.mainWindow = container;
	}
	
	private void startWorker() throws Exception{
		// A new UploadWorker is created and started on every accepted click.
		UploadWorker runner = new UploadWorker();
		runner.start();
	}

	public void actionPerformed(ActionEvent e) {
		try{
			if (MainFrame.getInstance().getCurrentFolderId() == 0){
				MainFrame.getInstance().showMessage("Please select a server folder ");
			}else{
				startWorker();
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
