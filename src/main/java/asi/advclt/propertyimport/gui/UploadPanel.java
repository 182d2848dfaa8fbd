/*
 * Collects the source zip file and the destination folder for an archive import and checks them
 * before UploadDialog uses them. The browse buttons fill sourceFile and the destination fields
 * through chooser dialogs. validateInputs checks that something was chosen, normalizes destFolder
 * and checks extensions. The dialog then reads the files through the getters, and folderId and
 * destFolder directly.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UploadPanel
    extends JPanel
{
	JButton sourceBrowseButton = new JButton();
	JButton destBrowseButton = new JButton();
	JButton helpButton = new JButton();
	JLabel sourceLabel = new JLabel();
	JLabel metadataLabel = new JLabel();
	JLabel accessLabel = new JLabel();
	JTextField sourceField = new JTextField();
	JTextField metadataField = new JTextField();
	JTextField accessField = new JTextField();
	JFileChooser sourceChooser = null;
	JFileChooser metadataChooser = null;
	JFileChooser accessChooser = null;
	/**
	 * Several fields below are only declared or laid out; the values read by callers are
	 * destFolder, folderId, sourceFile, metadataFile and accessFile.
	 */
	private int rangeIndex = 0;
	public String sourceFolder = null;
	public String accessFolder = null;
	/**
	 * The default destination is a single backslash, and validateDestination rewrites it before
	 * each import.
	 */
	public String destFolder = "\\";
	private boolean ready = true;
	private String uploadMode = "V";
	JTextField destFolderField = new JTextField();
	/**
	 * Folder id sent with the import; it stays 0 until setDestination or chooseDestination sets
	 * it.
	 */
	int folderId = 0;
	JLabel destLabel = new JLabel();
	JLabel dateRangeLabel = new JLabel("Date range:");
	JLabel creationModelLabel = new JLabel("Creation model:");
	JLabel sizeLabel = new JLabel();
	JLabel formatLabel = new JLabel();
	JLabel hintLabel = new JLabel();
	JButton destBrowseButtonTwo = new JButton();
	JButton settingsButton = new JButton();
	JLabel dateFromLabel = new JLabel();
	JLabel dateToLabel = new JLabel();
	JLabel modelLabel = new JLabel();
	JLabel nameLabel = new JLabel();
	ButtonGroup rangeGroup = new ButtonGroup();
	JLabel timeLabel = new JLabel();
	ButtonGroup modelGroup = new ButtonGroup();
	JLabel optionLabel = new JLabel();
	JDialog ownerDialog = null;
	File sourceFile = null;
	File metadataFile = null;
	File accessFile = null;
	JTextField folderIdField = new JTextField();


	/**
	 * Layout errors are printed and swallowed, so a partly built panel can still be shown.
	 */
	public UploadPanel(JDialog dialog)
	{
		ownerDialog = dialog;
		try
		{
			initLayout();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Only the displayed path and the id change here; destFolder follows the field text at the
	 * next validateDestination.
	 */
	public void setDestination(String folder,int folderId)
	{
		destFolderField.setText(folder);
		this.folderId = folderId;
	}
	void initLayout()
		throws Exception
	{

		sourceLabel.setText("Select source zip file:");
		sourceLabel.setBounds(new Rectangle(15, 10, 300, 15));
		sourceBrowseButton.addActionListener(new ChooseSourceFileActionListener(this));
		sourceBrowseButton.setText("Browse");
		sourceBrowseButton.setActionCommand("jButtonPath");
		sourceBrowseButton.setBounds(new Rectangle(300, 25, 80, 20));
		// With no layout manager, each child's bounds fix its place in the dialog.
		this.setLayout(null);
		sourceField.setBackground(Color.white);
		sourceField.setCaretPosition(0);
		sourceField.setEditable(false);
		sourceField.setBounds(new Rectangle(15, 25, 280, 20));
		destFolderField.setBackground(Color.white);
		destFolderField.setToolTipText("");
		destFolderField.setEditable(false);
		destFolderField.setText("");
		destFolderField.setBounds(new Rectangle(15, 70, 280, 20));
		destLabel.setText("Select destination folder:");
		destLabel.setBounds(new Rectangle(15, 55, 300, 15));
		destBrowseButtonTwo.setBounds(new Rectangle(300, 70, 80, 20));
		destBrowseButtonTwo.setText("Browse");
		destBrowseButtonTwo.addActionListener(new BrowseDestListener(this));
		folderIdField.setToolTipText("");
		folderIdField.setText("0");
		// It shares the destination field's bounds and only carries the id that the folder dialog
		// writes back.
		folderIdField.setBounds(new Rectangle(15, 70, 98, 20));
		this.add(destFolderField, null);
		this.add(destLabel, null);
		this.add(sourceLabel, null);
		this.add(sourceField, null);
		this.add(sourceBrowseButton, null);
		this.add(destBrowseButtonTwo, null);
		this.add(hintLabel, null);
		//folder id field is kept hidden
	    folderIdField.setVisible(false);
	    this.add(folderIdField, null);
	}


	/**
	 * Null until a file is chosen. metadataFile and accessFile are never assigned in this class,
	 * so their getters return null.
	 */
	public File getSourceFile()
	{
		return sourceFile;
	}

	public File getMetadataFile()
	{
		return metadataFile;
	}

	public File getAccessFile()
	{
		return accessFile;
	}

	public boolean validateInputs()
	{
		boolean passed = true;
		// Fails only when all three fields are empty, so one chosen file passes this step. The
		// metadata and access fields are checked only when they hold text.
		if(sourceField.getText().length()==0 && metadataField.getText().length()==0 && accessField.getText().length()==0){
			JOptionPane.showMessageDialog(this,
	        		"Please select source zip file, metadata file and access control file.",
	        		"Info",
	        		JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// validateDestination shows its own message, so none is added here.
		if(!validateDestination()){

			return false;
		}
		if(sourceField.getText().length() >0){
			// "Archive.ZIP" yields "zip" and passes; "archive" or ".zip" yields null and is
			// rejected.
			String ext = getFileExtension(sourceField.getText());
			if(ext==null){
				JOptionPane.showMessageDialog(this,
						"Please select .zip file.",
		        		"Info",
		        		JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if(!ext.equals("zip")){
				JOptionPane.showMessageDialog(this,
						"Please select .zip file.",
		        		"Info",
		        		JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		if(metadataField.getText().length() >0){
			String ext = getFileExtension(metadataField.getText());
			if(ext==null){
				JOptionPane.showMessageDialog(this,
						"Please select .oe file.",
		        		"Info",
		        		JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if(!ext.equals("oe")){
				JOptionPane.showMessageDialog(this,
						"Please select .oe file.",
		        		"Info",
		        		JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		if(accessField.getText().length() >0){
			String ext = getFileExtension(accessField.getText());
			if(ext==null){
				JOptionPane.showMessageDialog(this,
						"Please select .acl file.",
		        		"Info",
		        		JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if(!ext.equals("acl")){
				JOptionPane.showMessageDialog(this,
						"Please select .acl file.",
		        		"Info",
		        		JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return passed;
	}



	public boolean validateDestination()
	{
		boolean passed = true;
		// Blank or whitespace-only text fails and resets destFolder to a single backslash.
		// Otherwise a trailing backslash is added, so "Docs\Inbox" becomes "Docs\Inbox\" while
		// "Docs\" stays as it is.
		if(destFolderField.getText().trim().length() == 0)
		{
			passed = false;
			destFolder = "\\";
			JOptionPane.showMessageDialog(this,
					"Destination folder is not allowed to upload files.",
	        		"Info",
	        		JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			passed = true;
			destFolder = destFolderField.getText();
			if(!destFolder.substring(destFolder.length()-1).equals("\\"))
				destFolder = destFolder + "\\";
		}
		return passed;
	}

	/**
	 * The chooser is fetched once and reused; a cancelled dialog leaves sourceFile and the field
	 * unchanged.
	 */
	void chooseSourceFile(ActionEvent e)
	{
		if(sourceChooser==null)
			sourceChooser = SharedFileChooser.getChooser();
		// Settings are applied again on every call because the chooser object comes from
		// SharedFileChooser.
		sourceChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		sourceChooser.setMultiSelectionEnabled(false);
		int rval = sourceChooser.showOpenDialog(this);
		if (rval == JFileChooser.APPROVE_OPTION)
		{
			sourceFile = sourceChooser.getSelectedFile();
			// Only the name is shown; the full path stays in sourceFile.
			sourceField.setText(sourceFile.getName());
		}
	}

	/**
	 * The modal dialog writes into destFolderField and folderIdField; the id is read back only
	 * after it closes.
	 */
	void chooseDestination(ActionEvent e){
		try
		{
			// An existing folder dialog is pointed at this panel's fields rather than building a
			// new one.
			FolderSelectionDialog dlg = FolderSelectionDialog.getInstance();
			if(dlg == null)
				dlg = new FolderSelectionDialog(destFolderField,folderIdField);
			else
				dlg.setTargetFields(destFolderField,folderIdField);
			dlg.setModal(true);
			dlg.show();
			// Text left as "0" gives id 0. Non-numeric text throws NumberFormatException, which is
			// shown as a warning, and GuiState is then left unchanged.
			String folderIdText = folderIdField.getText();
			if(folderIdText != null)
				folderId = Integer.parseInt(folderIdText);
			GuiState.selectedFolderId=folderId;

		} catch (Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
					ex.getMessage(),
	        		"Info",
	        		JOptionPane.WARNING_MESSAGE);
		}

	}
	/**
	 * The extension is the lower-cased, trimmed text after the last dot. A dot at index 0, or no
	 * dot, gives null, and a trailing dot gives an empty string.
	 */
	private String getFileExtension(String filename)
    {

        String extension = null;
        int index;

        index = filename.lastIndexOf(".");
        if(index > 0)
            extension = filename.substring(index+1, filename.length()).toLowerCase().trim();

        return extension;

    }

}
