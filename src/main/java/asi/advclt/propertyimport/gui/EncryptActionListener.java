/*
 * Encrypts the file held in the shared EncryptionRequest with the password typed in the dialog.
 * Both password fields must be non-empty and equal. The whole file is read into memory, encrypted
 * with CryptoHelper's password-based method and written beside the source.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import asi.security.CryptoHelper;

class EncryptActionListener
    implements ActionListener
{
	EncryptionDialog form = null;
	JFileChooser fileChooser = null;

	File selectedFile = null;
	ExtensionFileFilter fileFilter = null;

	EncryptActionListener(EncryptionDialog dlg)
	{
		form = dlg;
	}

	public void actionPerformed(ActionEvent e)
	{
		EncryptionRequest req = null;
		File sourceFile = null;

		try
		{
			req = EncryptionRequest.getInstance();
			sourceFile = req.getSourceFile();
			if(sourceFile != null)
			{
				String password1 = form.getPasswordField().getText();
				String password2 = form.getLocalConfirmPasswordField().getText();
				// Empty fields lead to the same "valid password" message as null ones.
				if(password1 != null && password2 != null)
				{
					if(password1.length() >= 1 && password2.length() >=1)
					{
						if (password1.equals(password2))
						{
							// For example, "report.pdf" produces "report.pdf.enc". The source is
							// deleted only after the write returns, and only when the
							// keep-original box is unchecked.
							byte[] fileData = CryptoHelper.readFile(sourceFile.getPath());
							byte[] encFilData = CryptoHelper.encryptPbe(
									password1.toCharArray(), fileData);
							String encFileName = sourceFile.getPath()+".enc";
							CryptoHelper.writeFile(encFilData,encFileName);
							form.setStatus(" Encryption finished, "+encFileName+" created.");
							//delete if not keep orginial;
							if(!form.getKeepOriginalBox().isSelected())
								sourceFile.delete();
						}
						else
						{
							JOptionPane.showMessageDialog(form,
				        		"Passwords are not match",
				        		"Info",
				        		JOptionPane.INFORMATION_MESSAGE);
						}
					}
					else
					{
						JOptionPane.showMessageDialog(form,
			        		"Please input valid password",
			        		"Info",
			        		JOptionPane.INFORMATION_MESSAGE);
					}
				}
				else
				{
					JOptionPane.showMessageDialog(form,
		        		"Please input valid password",
		        		"Info",
		        		JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(form,
	        		"Please select a file",
	        		"Info",
	        		JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception ex)
		{
			// Read, encrypt or write failures are only printed; no message is shown, and the
			// source file stays in place.
			ex.printStackTrace();
		}
	}

}
