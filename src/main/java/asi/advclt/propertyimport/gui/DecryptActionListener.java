package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.crypto.BadPaddingException;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import asi.security.CryptoHelper;

/** Fired when the user wants to decrypt a local file */
public class DecryptActionListener implements ActionListener
{
	/** The parent encryption dialog */
	EncryptionDialog dialog = null;

	JFileChooser fileChooser = null;

	File selectedFile = null;

	ExtensionFileFilter cipherHelper = null;

	public DecryptActionListener(EncryptionDialog parent)
	{
		dialog = parent;
	}

	public void actionPerformed(ActionEvent ae)
	{
		byte[] cipherText = null;
		byte[] plainText = null;
		String plainFileName = null;

		try
		{
			File encryptedFile = EncryptionRequest.getInstance().getOutputFile();
			if (encryptedFile != null)
			{
				// getText on a password field returns a String and never null. An empty field is
				// therefore caught by the length check, not the null check.
				String password = dialog.getDecryptPasswordField().getText();
				if (password == null) JOptionPane.showMessageDialog(
					dialog, "Please input valid password", "Info",
					JOptionPane.INFORMATION_MESSAGE);
				else if (password.length() < 1) JOptionPane.showMessageDialog(
					dialog, "Please input valid password", "Info",
					JOptionPane.INFORMATION_MESSAGE);
				else
				{
					cipherText = CryptoHelper.readFile(encryptedFile.getPath());
					plainText = CryptoHelper.decryptPbe(password.toCharArray(), cipherText);
					// must strip out the '.enc' part
					String name = encryptedFile.getPath();
					// Only a ".enc" after the first character is stripped. For example,
					// "a/x.txt.enc" becomes "a/x.txt". With no ".enc" the plain file overwrites
					// the encrypted one at the same path, and that file is then kept below.
					int dot = name.lastIndexOf(".enc");
					if (dot > 0) plainFileName = name.substring(0, dot);
					else plainFileName = name;
					CryptoHelper.writeFile(plainText, plainFileName);
					dialog.setStatus(" Decryption finished, " + plainFileName + " created.");
					// remove the encrypted file if requested
					if (!dialog.getKeepEncryptedBox().isSelected() && dot > 0)
						encryptedFile.delete();
				}
			}
			else JOptionPane.showMessageDialog(dialog, "Please select a file",
				"Info", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (BadPaddingException be)
		{
			JOptionPane.showMessageDialog(dialog, "Please provide a correct password",
				"Info", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
