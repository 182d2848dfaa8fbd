/*
 * Collects upload settings through a TransferPanel and starts or schedules the upload. OK
 * validates the form, then either lets the panel run the upload itself, or hides the dialog, saves
 * the panel's settings and then creates a Scheduler or calls startUpload. An upload passes the
 * panel's selected files and options to TransferLauncher, as an import task in required mode and
 * as an upload task otherwise, and then closes the dialog. FileMover's batch flag is off for an
 * immediate upload, and on, with delete and move-target settings, for a scheduled one.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.RecordRegistry;
import asi.utility.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UploadFolderDialog extends JDialog{
	
	TransferPanel uploadPanel =null;
	  BorderLayout layout = new BorderLayout();
	  JPanel centerPanel = new JPanel();
	  JPanel buttonPanel = new JPanel();
	  JPanel spacerPanel = new JPanel();
	  JButton okButton = new JButton();
	  JButton cancelButton = new JButton();
	  JButton loadButton = new JButton();
	  JLabel statusLabel =null;
	  
	  private Logger utilityHandle = null;
	  JFrame ownerFrame = null;

	  /**
	   * One dialog owned by MainFrame, created and built on the first getInstance call.
	   */
	  private static UploadFolderDialog instance = null;

	  public static UploadFolderDialog getInstance() throws Exception {
	    if (instance == null) {
	      instance = new UploadFolderDialog(MainFrame.getInstance());

	      instance.buildUI();
	    }
	    return instance;
	  }
	
	/**
	 * Private, so the dialog is made only through getInstance, which calls buildUI right
	 * afterwards.
	 */
	private UploadFolderDialog(JFrame frame)
	{
	    super(frame);
	}
	
	private void buildUI() throws Exception{
	    uploadPanel = new TransferPanel(this);
	    uploadPanel.setLayout(layout);
	    setTitle("Upload Folder Selection Window");
	    okButton.setText("OK");
	    okButton.addActionListener(new java.awt.event.ActionListener() {
	      UploadFolderDialog owner;
	      public void actionPerformed(ActionEvent e) {

	        owner.onOk(e);
	      }
	      {
	        owner = UploadFolderDialog.this;
	      }
	    });
	    cancelButton.setText("Cancel");
	    cancelButton.addActionListener(new java.awt.event.ActionListener() {
	      UploadFolderDialog owner;
	      public void actionPerformed(ActionEvent e) {

	        owner.onCancel(e);
	      }
	      {
	        owner = UploadFolderDialog.this;
	      }
	    });
	    

	    loadButton.setText("Load");
	    loadButton.addActionListener(new java.awt.event.ActionListener() {
	      UploadFolderDialog owner;
	      public void actionPerformed(ActionEvent e) {

	        owner.onLoad(e);
	      }
	      {
	        owner = UploadFolderDialog.this;
	      }
	    });
	    
	    getContentPane().add(uploadPanel);

	    uploadPanel.add(centerPanel, java.awt.BorderLayout.CENTER);
	    uploadPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
	    buttonPanel.add(okButton, null);
	    buttonPanel.add(cancelButton, null);
	    
	    buttonPanel.add(loadButton, null);
	    
	    Dimension dimension = java.awt.Toolkit.getDefaultToolkit().
	     getScreenSize();
	    this.setSize(420, 530);

	    Dimension frameSize = this.getSize();
	     if (frameSize.height > dimension.height) {
	       frameSize.height = dimension.height;
	     }
	     if (frameSize.width > dimension.width) {
	       frameSize.width = dimension.width;
	     }

	    // Centres the dialog using its size clamped to the screen, then shifts it 20 pixels down
	    // and right; a 1920x1080 screen and a 420x530 dialog give (770, 295).
	    this.setLocation( (dimension.width - frameSize.width) / 2 + 20,
	                     (dimension.height - frameSize.height) / 2 + 20);
	}
	
	  public void setDestination(String status, int code)
	  {
	    uploadPanel.setDestination(status, code);
	  }

	  void close() {
	    dispose();
	  }

	  void onCancel(ActionEvent e) {
	    close();
	  }

	  public void startUpload()
	  {
		  if(uploadPanel.validateForm())
		  {
			  // Batch mode is switched off before an immediate upload starts.
			  FileMover.getInstance().setBatchEnabled(false);
			  uploadFiles(uploadPanel.getSelectedFiles());
		  }
	  }
	  public void startScheduledUpload()
	  {
		  if(uploadPanel.validateForm())
		  {
			  uploadFiles(uploadPanel.getSelectedFiles());
	          // The batch settings are applied only after uploadFiles returns; delete mode is on
	          // when the panel's move option is not selected.
	          FileMover mover = FileMover.getInstance();
	          mover.setBatchEnabled(true);
	          mover.setDeleteMode(!uploadPanel.isMoveSelected());
	          mover.setTargetPath(uploadPanel.getMoveToPath());
		  }
	  }

	  void onOk(ActionEvent e) {
		    if(uploadPanel.validateForm()) {
		    	// required mode without registry entries, or barcode preview, runs in the panel itself
		    	if((uploadPanel.isRequiredMode()) && ( RecordRegistry.getEntries() == null) || uploadPanel.isPreviewBarCode()){
		    		uploadPanel.runUpload();
		    		// The dialog is disposed only once the panel reports confirmation; otherwise
		    		// it stays open.
		    		if(uploadPanel.isConfirmed()){
		    			dispose();
		    		}
		    	}else{
		    		hide();
		    		uploadPanel.saveSettings();
		    		if(uploadPanel.isScheduled()) {
		    			// With a time of day, the Scheduler gets the panel's next run date as well
		    			// as the interval in seconds.
		    			long interval = uploadPanel.getIntervalSeconds();
		    			if(uploadPanel.usesTimeOfDay()) {
		    				new Scheduler(uploadPanel.getNextRunDate(), interval);
		    			} else {
		    				new Scheduler(interval);
		    			}
		    		} 
		    		else {
		    			startUpload();
		    		}
		    	}
		    }
		  }

	  private void uploadFiles(File[] files) {
	    try {
	    	// The form is validated again here, and the dialog is closed whether or not it passed;
	    	// a thrown exception shows an error message instead of closing.
	    	if(uploadPanel.validateForm())
	    		showUploadStatus(files);
	    	close();
	    }
	    catch (Exception exc) {
	      exc.printStackTrace();
	      JOptionPane.showMessageDialog(this,
	                                    "Failed to upload File.",
	                                    "Info",
	                                    JOptionPane.ERROR_MESSAGE);
	    }
	  }

	  public void applyFont(Font font) {
	    uploadPanel.applyFont(font);
	  }

	  public static void applyFontToInstance(Font font) {
	    if (instance != null) {
	      instance.applyFont(font);
	    }
	  }

	  void onLoad(ActionEvent e){
		  uploadPanel.loadSettings();
	  }

	/**
	 * Both launchers receive the same panel values in the same order, and only the required-mode
	 * flag picks between them. The server name in GuiState is set to "upload" first, and any
	 * failure is shown as a warning.
	 */
	private void showUploadStatus(File[] files) {
		
		try {
			GuiState.setServerName("upload");
			int retries = uploadPanel.getDateRangeOption();
			boolean complete = uploadPanel.isCompressed();
			int prefixLen = uploadPanel.getCreationModel();
			Timestamp timestamp = uploadPanel.getTimestamp();
			String description = uploadPanel.getFilters();
			boolean encrypt = uploadPanel.isPdfConverted();
			if (uploadPanel.isRequiredMode()) {
				TransferLauncher.startImportTask(files, uploadPanel.getTargetId(),
						uploadPanel.destinationPath, timestamp, retries, complete,
						prefixLen, description, uploadPanel.getDocumentClassIndex(),
						encrypt,uploadPanel.getBarCodeOptions());
			} else {
				TransferLauncher.startUploadTaskWithOptions(files, uploadPanel.getTargetId(),
						uploadPanel.destinationPath, timestamp, retries, complete,
						prefixLen, description, uploadPanel.getDocumentClassIndex(),
						encrypt,uploadPanel.getBarCodeOptions());
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Failed to display upload status.", "Info",
					JOptionPane.WARNING_MESSAGE);
		}
	}
}
