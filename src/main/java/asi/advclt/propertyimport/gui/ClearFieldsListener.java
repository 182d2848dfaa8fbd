/*
 * Clears the encryption dialog when its action fires. The shared EncryptionRequest is reset, and
 * every file and password text field of the local and online encrypt and decrypt sections is
 * emptied.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class ClearFieldsListener
    implements ActionListener
{
	EncryptionDialog form = null;
	JFileChooser fileChooser = null;

	File selectedFile = null;
	ExtensionFileFilter fileFilter = null;

	ClearFieldsListener(EncryptionDialog dlg)
	{
		form = dlg;
	}

	public void actionPerformed(ActionEvent e)
	{
		// EncryptActionListener reads its source file from this same singleton, so clearing only
		// the text fields would leave that request state in place.
		EncryptionRequest.getInstance().reset();
		form.getLocalFileField().setText("");
		form.getDecryptFileField().setText("");
		form.getOnlineFileField().setText("");
		form.getOnlineDecryptFileField().setText("");
		form.getPasswordField().setText("");
		form.getDecryptPasswordField().setText("");
		form.getOnlinePasswordField().setText("");
		form.getOnlineDecryptPasswordField().setText("");
		form.getLocalConfirmPasswordField().setText("");
		form.getOnlineConfirmPasswordField().setText("");

	}

}
