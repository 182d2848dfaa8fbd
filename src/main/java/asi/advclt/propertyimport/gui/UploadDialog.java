/*
 * Builds the import dialog around an UploadPanel. OK runs the panel's validation, which also
 * normalizes destFolder. submitUpload then records "upload" in GuiState, hides the dialog and
 * hands the chosen files, folder id and destination to TransferLauncher before disposing of the
 * dialog. Cancel only disposes.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import asi.utility.Logger;

public class UploadDialog
    extends JDialog
{
	UploadPanel panel = null;
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel centerPanel = new JPanel();
	JPanel southPanel = new JPanel();
	JPanel headerPanel = new JPanel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JLabel statusLabel = null;
	private  Logger logger = null;
	JFrame parentFrame = null;
	private static UploadDialog dlg = null;


	/**
	 * Each call builds a new dialog owned by the MainFrame instance and stores it in dlg,
	 * replacing any earlier one.
	 */
	public static UploadDialog createDialog()
		throws Exception
	{
		dlg = new UploadDialog(MainFrame.getInstance());
		dlg.buildDialog();
		return dlg;
	}


	private UploadDialog(JFrame parent)
	{
		super(parent);
	}

	private void buildDialog()
		throws Exception
	{
		panel = new UploadPanel(this);
		panel.setLayout(borderLayout1);
		this.setTitle("Import Window");
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			UploadDialog dialog;

			public void actionPerformed(ActionEvent e) {
				dialog.confirm(e);
			}

			{
				dialog = UploadDialog.this;
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			UploadDialog dialog;

			public void actionPerformed(ActionEvent e) {
				dialog.cancel(e);
			}

			{
				dialog = UploadDialog.this;
			}
		});
		this.getContentPane().add(panel);
		panel.add(centerPanel, BorderLayout.CENTER);
		panel.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(okButton, null);
		southPanel.add(cancelButton, null);
		// The size is clamped to the screen, and the window is placed 20 pixels right and down of
		// centre. On a 1280x1024 screen, a 420x170 dialog lands at (450, 447).
		setSize(420,170);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension wndSize = getSize();
		if (wndSize.height > screenSize.height)
			wndSize.height = screenSize.height;
		if (wndSize.width > screenSize.width)
			wndSize.width = screenSize.width;
		setLocation( (screenSize.width - wndSize.width) / 2 + 20,
					(screenSize.height - wndSize.height) / 2 + 20);

	}
	public void setDestination(String folder,int folderId)
	{
		panel.setDestination(folder,folderId);
	}


	void close()
	{
		dispose();
	}

	void cancel(ActionEvent e)
	{
		close();
	}

	void confirm(ActionEvent e)
	{
		// Validation runs again in submitUpload. It must come before the import because
		// validateDestination sets the panel's destFolder, which the import reads.
		if (panel.validateInputs())
			   submitUpload(panel.getSourceFile(),panel.getMetadataFile(),panel.getAccessFile());
	}


	private void submitUpload(final File sourceFile,final File metadataFile,final File accessFile)
	{
		try
		{
			if(panel.validateInputs())
			{
				showUploadStatus(sourceFile,metadataFile,accessFile);
			}
			// The dialog is disposed even when validation fails here or starting the import
			// reports an error.
			close();
		}
		catch (Exception ex)
		{
		ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
	        		"Failed to upload File.",
	        		"Info",
	        		JOptionPane.ERROR_MESSAGE);
		}
	}

	private void showUploadStatus(File sourceFile,File metadataFile,File accessFile)
	{
		try
		{
			GuiState.setServerName("upload");
			this.hide();
			// folderId and destFolder are read straight from the panel, as set by setDestination,
			// chooseDestination and validateDestination.
			TransferLauncher.startArchiveImportTask(sourceFile,metadataFile,accessFile,panel.folderId,panel.destFolder);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Failed to display upload status.",
		    		"Info",
					JOptionPane.WARNING_MESSAGE);
		}
	}
}
