/*
 * Sends the resource chosen in the shared EncryptionRequest for encryption, passing the dialog's
 * keep-original checkbox; on success it shows the created file's name in the dialog status and
 * refreshes the main tree.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class OnlineEncryptActionListener implements ActionListener{
	
	EncryptionDialog frame = null;
	JFileChooser fileChooser = null;
	File selectedFile = null;
	ExtensionFileFilter fileFilter = null;
	public  OnlineEncryptActionListener(EncryptionDialog frame){
		this.frame = frame;
	}
	
	public void actionPerformed(ActionEvent e) {
		String decryptFile = null;
		int id  = 0;
		try{
			id  = EncryptionRequest.getInstance().getResourceId();
			
			// A resource id of 0 means nothing has been chosen, so the user is asked to select a
			// file.
			if (id != 0){
				String localDecryptFile = EncryptionRequest.getInstance().sendEncryptRequest(id,decryptFile,frame.getKeepOriginalBox().isSelected());
				// A null result signals failure; exceptions are only printed, with no dialog.
				if (localDecryptFile != null) {
					frame.setStatus(" Encryption finished, " + localDecryptFile + " created.");
					
					MainFrame.getInstance().refreshTree();
				}
				else{
					JOptionPane.showMessageDialog(this.frame,"Online encryption error", "Info",JOptionPane.INFORMATION_MESSAGE);
				}
				
			}else{
				JOptionPane.showMessageDialog(this.frame,"Please select a file", "Info",JOptionPane.INFORMATION_MESSAGE);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
