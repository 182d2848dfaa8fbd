/*
 * Lets the user pick an output file for the encryption dialog: a click opens a file chooser
 * filtered by an ExtensionFileFilter built for the "enc" extension, and an approved choice puts
 * the file's name in the dialog's decrypt field and passes the full File to the shared
 * EncryptionRequest as its output file.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class EncryptionFileChooserListener implements ActionListener {
				EncryptionDialog frame = null;
				JFileChooser fileChooser = null;
				File selectedFile = null;
				ExtensionFileFilter fileFilter = null;
				EncryptionFileChooserListener(EncryptionDialog dialog){
					frame = dialog;
				}
				
				public void actionPerformed(ActionEvent e) {
					// The chooser is built on the first click and reused, so it keeps the last
					// directory the user visited.
					if (fileChooser == null){
						fileChooser = new JFileChooser();
						fileFilter = new ExtensionFileFilter("enc","OpenEDMS Encryption File");
						fileChooser.setFileFilter(fileFilter);
					}
					
					int returnVal = fileChooser.showOpenDialog(frame);
					if (returnVal == JFileChooser.APPROVE_OPTION) {			            
					    selectedFile = fileChooser.getSelectedFile();
					    frame.getDecryptFileField().setText(selectedFile.getName());
					    EncryptionRequest.getInstance().setOutputFile(selectedFile);

					}
				}
}
