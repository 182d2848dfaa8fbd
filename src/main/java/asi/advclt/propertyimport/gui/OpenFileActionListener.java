/*
 * Lets the user pick the local file to encrypt: an approved choice shows its name in the dialog's
 * local-file field and passes the full File to the shared EncryptionRequest as its source.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class OpenFileActionListener implements ActionListener {
				EncryptionDialog frame = null;
				JFileChooser fileChooser = null;
				File selectedFile = null;
				ExtensionFileFilter fileFilter = null;
				OpenFileActionListener(EncryptionDialog dialog){
					frame = dialog;
				}
				
				public void actionPerformed(ActionEvent e) {
					// Created on the first click and reused; unlike the output chooser, it has no
					// extension filter.
					if (fileChooser == null){
						fileChooser = new JFileChooser();
					}
					
					int returnVal = fileChooser.showOpenDialog(frame);
					if (returnVal == JFileChooser.APPROVE_OPTION) {			            
					    selectedFile = fileChooser.getSelectedFile();
					    frame.getLocalFileField().setText(selectedFile.getName());
					    EncryptionRequest.getInstance().setSourceFile(selectedFile);

					}
				}
}
