/*
 * Provides a file-source view for one image file: a panel with a read-only server folder path
 * chosen through FolderSelectionDialog and an editable file name. Choosing a folder stores its id
 * in GuiState.imageId, which the fixed TransferRecord returned by getContext reads on each call.
 * getFile applies a changed name before returning the file. For a .jpg name it renames the file
 * directly; otherwise it re-encodes the image with JAI in the format implied by the new extension
 * and deletes the original.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.sql.Timestamp;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImageFilePanel implements FileSourceView {
	private final JPanel mainPanel = new JPanel(new BorderLayout());

	private final JTextField pathField = new JTextField();
	private final JTextField fileNameField = new JTextField();

	private TransferRecord imageInfo = null;
	
	File file = null;

	public ImageFilePanel(File file) {
		this.file = file;
		buildUi();
		
		
		// The target id is read from GuiState at call time, so it follows the latest folder
		// choice; the other values are fixed: no filter, no date test and creation model 0.
		this.imageInfo = new TransferRecord() {
			public int getTargetId() {
				return GuiState.imageId;
			}
			
			public String getFilters() {
				return null;
			}
			
			public int getDateRangeOption() {
				return 0;
			}
			
			public Timestamp getTimestamp() {
				return null;
			}
			
			public int getCreationModel() {
				return 0;
			}
			
			public boolean isPdfConverted() {
				return false;
			}
			
			public boolean isCompressed() {
				return false;
			}
		};
	}

	private void buildUi() {
		// Container.add returns the added component, so each region panel can be kept while it is
		// placed.
		JPanel buttonPanel = (JPanel)mainPanel.add("East", new JPanel(new GridLayout(2,1)));
		JPanel fieldPanel = (JPanel)mainPanel.add("Center", new JPanel(new GridLayout(2,1)));
		JPanel labelPanel = (JPanel)mainPanel.add("West", new JPanel(new GridLayout(2,1)));

		labelPanel.add(new JLabel("Path:"));
		labelPanel.add(new JLabel("FileName:"));

		JButton browseBtn = (JButton)buttonPanel.add(new JButton("Browse"));

		// This field receives the folder id from the dialog; it is never added to the panel.
		final JTextField field = new JTextField();

		browseBtn.addActionListener(new ActionListener(){

		  public void actionPerformed(ActionEvent e){
			FolderSelectionDialog dialog = null;
			try{
				dialog = FolderSelectionDialog.getInstance();
				// An existing dialog is reused, with its target fields redirected to this panel.
				if(dialog == null) {
					dialog = new FolderSelectionDialog(ImageFilePanel.this.pathField, field);
				}else {
					dialog.setTargetFields(ImageFilePanel.this.pathField, field);
				}
				dialog.setModal(true);
				dialog.show();
				// A non-numeric or empty id throws NumberFormatException, which is printed and
				// leaves imageId unchanged.
				GuiState.imageId = Integer.parseInt(field.getText());
			}catch(Exception fe){
				fe.printStackTrace();			   
			}
		  }

		});
		fieldPanel.add(pathField);
		fieldPanel.add(fileNameField);
		pathField.setEditable(false);
		fileNameField.setText(file.getName());
	}

	private void saveImage(String fileName) {
		String fileStore="filestore";

		String path = file.getPath();

		RenderedOp src = JAI.create("fileload", path);

		ParameterBlock pb = new ParameterBlock();

		pb.addSource(src);
		pb.add(fileName);
		// filestore takes the source image, the destination path and a format name, in that order.
		pb.add(getFormatName(fileName));

		// Create an operator to store the image
		JAI.create(fileStore, pb);

	}
  
	private static String getFileExtension(String fileName) {
		String fileExt = null;
		
		if(fileName!=null) {
			fileName = fileName.toLowerCase();
			int idx = fileName.lastIndexOf('.');
			if(idx>0) {
				fileExt = fileName.substring(idx+1, fileName.length()).trim();
			}
		}
		return fileExt;
	}

	
	
	private String getFormatName(String fileName) {      
		// Unknown or missing extensions default to jpeg; for example, scan.TIF gives tiff and
		// scan.gif gives jpeg.
		String  extension = "jpeg";
		
		String fileExt = getFileExtension(fileName);

		if(fileExt!=null) {
			if(fileExt.equals("jpg")) {
				extension = "jpeg";
			}else if(fileExt.equals("bmp")) {
				extension = "bmp";
			}else if(fileExt.equals("tif") || fileExt.equals("tiff")) {
				extension = "tiff";
			}else if(fileExt.equals("png")) {
				extension = "png";
			}else if(fileExt.equals("pnm")) {
				extension = "pnm";
			}else if(fileExt.equals("wbmp")) {
				extension = "wbmp";
			}
		}
		return extension;
	}

	
	public File getFile() {
		if(file != null) {
			String newFileName = fileNameField.getText();
			if(!file.getName().equals(newFileName)) { //rename the file if the new name is different
				if(newFileName != null && newFileName.trim().length() > 0) {
					// Only a lowercase .jpg suffix is renamed in place; .JPG or .jpeg goes through
					// re-encoding.
					if(newFileName.endsWith(".jpg")) {
						File newFile = new File(file.getParentFile(), newFileName);
						if(file.renameTo(newFile)) {
							file = newFile;
						}
					}else{
						File newFile = new File(file.getParentFile(), newFileName);
						saveImage(newFile.getPath());
						// The original is deleted only if the new file exists after saving; a
						// failed rename keeps the old file.
						if(newFile.exists()) {
							file.delete();
							file = newFile;
						}
					}
				}
			}
		}
		return file;
	}

	public Component getComponent() {
		return mainPanel;
	}

	public TransferRecord getContext() {
		return imageInfo;
	}

	public boolean isReady() {
		return false;
	}

	public void setHandler(FileHandler handler) {

	}
}
