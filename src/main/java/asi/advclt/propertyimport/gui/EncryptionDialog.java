package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class EncryptionDialog extends JDialog
{
	private JPanel contentPanel = null;

	private JPanel encryptPanel = null;

	private JPanel decryptPanel = null;

	/** The button used to browse the local file to be decrypted */
	private JButton decryptBrowseButton = null;

	/** The button used to browse the local file to be encrypted*/
	private JButton encryptBrowseButton = null;

	private JButton jButton2 = null;

	/** The button used to browse the online file to be encrypted */
	private JButton browseOnlineButton = null;

	/** The button used to start decryption of a local file */
	private JButton decryptButton = null;

	private JLabel jLabel1 = null;

	private JLabel jLabel2 = null;

	private JLabel jLabel3 = null;

	private JLabel jLabel4 = null;

	private JLabel jLabel5 = null;

	private JLabel jLabel6 = null;

	/** The button used to start encryption of local  file */
	private JButton encryptButton = null;

	private JLabel jLabel7 = null;

	private JLabel jLabel8 = null;

	private JLabel jLabel9 = null;

	/** Text field for the local file name to be encrypted */
	private JTextField localFileField = null;

	/** Password field for the password used to encrypt */
	private JPasswordField passwordField = null;

	/** The text file to display the to-be-decrypted file */
	private JTextField decryptFileField = null;

	/** Password field for the password used to decrypt */
	private JPasswordField decryptPasswordField = null;

	/** Text field that displays the online file to be encrypted */
	private JTextField onlineFileField = null;

	private JPasswordField onlinePasswordField = null;

	private JTextField onlineDecryptFileField = null;

	private JPasswordField onlineDecryptPasswordField = null;

	/** Password field for repeating the password for a local-file encryption */
	private JPasswordField localConfirmPasswordField = null;

	private JPasswordField onlineConfirmPasswordField = null;

	private JButton jButton8 = null;

	/** The button that starts the online file encryption */
	private JButton onlineEncryptButton = null;

	/** Closes the window*/
	private JButton closeButton = null;

	/** Resets the dialog */
	private JButton resetButton = null;

	private JLabel jLabel10 = null;

	/** The status label for the dialog */
	private JLabel statusLabel = null;

	/** Tells whether the original local file should be kept */
	private JCheckBox keepOriginalBox = null;

	/** Tells whether the encrypted file should be kept after decryption */
	private JCheckBox keepEncryptedBox = null;

	/** Creates a new instance of EncryptionDialog */
	public EncryptionDialog(MainFrame parent)
	{
		// The window is packed before centring so that getWidth and getHeight hold the real size.
		// For example, a 600x400 dialog on a 1920x1080 screen lands at (660, 340).
		super(parent);
		setTitle("OpenEDMS Encryption Window");
		getContentPane().add(buildMainPanel());
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(screenSize.width / 2 - getWidth() / 2,
				screenSize.height / 2 - getHeight() / 2);
	}

	/** Creates the panel for performing local file encryption */
	private JPanel buildLocalEncryptPanel()
	{
		// This field is replaced a few lines below by the one added to the fields panel, so this
		// first instance is never shown.
		localConfirmPasswordField = new JPasswordField();
		encryptBrowseButton = new JButton("Browse");
		encryptBrowseButton.addActionListener(new OpenFileActionListener(this));
		encryptButton = new JButton("Encrypt");
		encryptButton.addActionListener(new EncryptActionListener(this));

		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel innerSouth = new JPanel();
		JPanel innerCenter = new JPanel(new BorderLayout());
		// Three rows, with the column count worked out from the number of children. The labels and
		// fields panels must gain the same number of children in the same order so that each label
		// lines up with its field.
		JPanel labels = new JPanel(new GridLayout(3, 0));
		JPanel fields = new JPanel(new GridLayout(3, 0));

		mainPanel.setBorder(BorderFactory.createTitledBorder("Encrypt Local File"));
		mainPanel.add(innerSouth, BorderLayout.SOUTH);
		mainPanel.add(innerCenter, BorderLayout.CENTER);

		innerCenter.add(labels, BorderLayout.WEST);
		innerCenter.add(fields, BorderLayout.CENTER);

		labels.add(new JLabel("Local File"));
		labels.add(new JLabel("Password"));
		labels.add(new JLabel("Confirm Password   "));

		JPanel fileOpener = new JPanel(new BorderLayout());
		localFileField = new JTextField();
		fileOpener.add(localFileField, BorderLayout.CENTER);
		localFileField.setEditable(false);
		fileOpener.add(encryptBrowseButton, BorderLayout.EAST);
		fields.add(fileOpener);
		// Container.add returns the component it was given, so this field holds the same instance
		// that is shown on screen.
		passwordField =(JPasswordField)fields.add(new JPasswordField());
		localConfirmPasswordField =(JPasswordField)fields.add(new JPasswordField());
		innerSouth.add(encryptButton);

		return mainPanel;
	}

	/** Builds the panel that performs decryption on a local file */
	private JPanel buildDecryptPanel()
	{
		this.decryptFileField = new JTextField();
		decryptFileField.setEditable(false);
		this.decryptPasswordField = new JPasswordField();
		decryptBrowseButton = new JButton("Browse");
		// Decryption reads its file from EncryptionRequest's output file, not from this text
		// field, so the browse listener must store the choice there.
		decryptBrowseButton.addActionListener(
				new EncryptionFileChooserListener(this)
		);
		decryptButton = new JButton("Decrypt");
		decryptButton.addActionListener(
				new DecryptActionListener(this));

		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel innerSouth = new JPanel();
		JPanel innerCenter = new JPanel(new BorderLayout());
		JPanel labels = new JPanel(new GridLayout(2, 0));
		JPanel fields = new JPanel(new GridLayout(2, 0));

		mainPanel.setBorder(BorderFactory.createTitledBorder("Decrypt Local File"));
		mainPanel.add(innerSouth, BorderLayout.SOUTH);
		mainPanel.add(innerCenter, BorderLayout.CENTER);

		innerCenter.add(labels, BorderLayout.WEST);
		innerCenter.add(fields, BorderLayout.CENTER);

		labels.add(new JLabel("Local File"));
		labels.add(new JLabel("Password   "));

		JPanel fileOpener = new JPanel(new BorderLayout());
		fileOpener.add(decryptFileField, BorderLayout.CENTER);
		fileOpener.add(decryptBrowseButton, BorderLayout.EAST);
		fields.add(fileOpener);
		fields.add(decryptPasswordField);
		innerSouth.add(decryptButton);

		return mainPanel;
	}

	/** Builds the panel that performs encryption on an online file */
	private JPanel buildOnlineEncryptPanel()
	{
		this.onlineFileField = new JTextField();
		onlineFileField.setEditable(false);
		browseOnlineButton = new JButton("Browse");
		browseOnlineButton.addActionListener(new BrowseActionListener(this));
		browseOnlineButton.setName("BrowseOnlineFile");
		// The name and action command are both set to "BrowseOnlineFile", so BrowseActionListener
		// may tell this button apart by either one.
		browseOnlineButton.setActionCommand("BrowseOnlineFile");
		onlineEncryptButton = new JButton("Encrypt");
		onlineEncryptButton.addActionListener(
				new OnlineEncryptActionListener(this));

		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel innerSouth = new JPanel();
		JPanel innerCenter = new JPanel(new BorderLayout());
		JPanel labels = new JPanel(new GridLayout(1, 0));
		JPanel fields = new JPanel(new GridLayout(1, 0));

		mainPanel.setBorder(BorderFactory.createTitledBorder("Encrypt Online File"));
		mainPanel.add(innerSouth, BorderLayout.SOUTH);
		mainPanel.add(innerCenter, BorderLayout.CENTER);

		innerCenter.add(labels, BorderLayout.WEST);
		innerCenter.add(fields, BorderLayout.CENTER);

		labels.add(new JLabel("Online File   "));

		JPanel fileOpener = new JPanel(new BorderLayout());
		fileOpener.add(onlineFileField, BorderLayout.CENTER);
		fileOpener.add(browseOnlineButton, BorderLayout.EAST);
		fields.add(fileOpener);

		innerSouth.add(onlineEncryptButton);

		return mainPanel;
	}

	/** Builds the main panel for this dialog
	 * @return the main panel that manages all the subpanels
	 */
	private JPanel buildMainPanel()
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		// The components are nested: local encryption goes to the north, then decryption, then
		// online encryption, each inside the centre of the previous panel. The Close and Reset
		// buttons sit south of the whole stack.
		JPanel innerCenter = (JPanel)mainPanel.add(
				BorderLayout.CENTER, new JPanel(new BorderLayout()));

		this.statusLabel = (JLabel)mainPanel.add(
				BorderLayout.SOUTH, new JLabel(" Ready..."));

		innerCenter.add(buildLocalEncryptPanel(), BorderLayout.NORTH);
		JPanel outterCenter = (JPanel)innerCenter.add(
				BorderLayout.CENTER, new JPanel(new BorderLayout()));

		outterCenter.add(buildDecryptPanel(), BorderLayout.NORTH);
		JPanel northBorder = (JPanel)innerCenter.add(BorderLayout.SOUTH, new JPanel());
		closeButton = (JButton)northBorder.add(new JButton("Close"));
		resetButton = (JButton)northBorder.add(new JButton("Reset"));
		closeButton.addActionListener(new DialogCloseListener(this));
		resetButton.addActionListener(new ClearFieldsListener(this));

		JPanel innerCenter2 = (JPanel)outterCenter.add(BorderLayout.CENTER, new JPanel(new BorderLayout()));
		innerCenter2.add(buildOnlineEncryptPanel(), BorderLayout.NORTH);

		statusLabel.setBorder(BorderFactory.createEtchedBorder());
		// The preferred size fixes the dialog at 600x400 after pack(), whatever the children ask
		// for.
		mainPanel.setPreferredSize(new Dimension(600, 400));

		return mainPanel;
	}

	/** Returns the check box that tells whether the original file
	 * needs to be kept post encryption */
	public JCheckBox getKeepOriginalBox()
	{
		// The keep checkboxes are created lazily and never added to a panel here, so their
		// selection can only change in code and starts unchecked.
		if (keepOriginalBox == null)
		{
			try
			{
				keepOriginalBox = new JCheckBox();
				keepOriginalBox.setName("KeepOriginal");
				keepOriginalBox.setText("Keep original file");
				// The absolute bounds only matter with a null layout. This dialog's panels use
				// layout managers, so the bounds are ignored wherever the component is placed.
				keepOriginalBox.setBounds(310, 330, 120, 25);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return keepOriginalBox;
	}

	/** Returns the check box that tells whether or not the encrypted file
	 * needs to be kept after decryption
	 */
	public JCheckBox getKeepEncryptedBox()
	{
		if (keepEncryptedBox == null)
		{
			try
			{
				keepEncryptedBox = new JCheckBox();
				keepEncryptedBox.setName("KeepEncrypted");
				keepEncryptedBox.setText("Keep encrypted file");
				keepEncryptedBox.setBounds(450, 330, 150, 25);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return keepEncryptedBox;
	}

	/** Sets the status of the dialog
	 * @param newStat the new status that is to be displayed
	 */
	public void setStatus(String newStat)
	{
		// This throws a NullPointerException if called before buildMainPanel has run, because
		// statusLabel is still null.
		statusLabel.setText(newStat);
	}

	/** Returns the text field that contains the currently-selected
	 * local file for encryption
	 * @return textfield
	 */
	public JTextField getLocalFileField()
	{
		// The build methods already create the fields, so these lazy getters only build a new one
		// when they are called before the panels are built. That one would then not appear in the
		// dialog.
		if (localFileField == null)
		{
			try
			{
				localFileField = new JTextField();
				localFileField.setName("JTextField1");
				localFileField.setBounds(40, 65, 220, 20);
				localFileField.setEditable(false);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return localFileField;
	}

	/** Returns the password field for confirming the password entered for
	 * local file encryption
	 * @return the password field
	 */
	public JPasswordField getLocalConfirmPasswordField()
	{
		if (localConfirmPasswordField == null)
		{
			try
			{
				localConfirmPasswordField = new JPasswordField();
				localConfirmPasswordField.setName("pwconfirm");
				localConfirmPasswordField.setBounds(40, 170, 220, 20);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return localConfirmPasswordField;
	}

	/** Returns the second password confirmation field
	 * @return the password field
	 */
	public JPasswordField getOnlineConfirmPasswordField()
	{
		if (onlineConfirmPasswordField == null)
		{
			try
			{
				onlineConfirmPasswordField = new JPasswordField();
				onlineConfirmPasswordField.setName("pwconfirm2");
				onlineConfirmPasswordField.setBounds(450, 170, 220, 20);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return onlineConfirmPasswordField;
	}

	/** Returns the password field for the password used to encrypt
	 * a local file
	 * @return the password field
	 */
	public JPasswordField getPasswordField()
	{
		if (passwordField == null)
		{
			try
			{
				passwordField = new JPasswordField();
				passwordField.setName("JTextField2");
				passwordField.setBounds(40, 130, 220, 20);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return passwordField;
	}

	/** Returns the text field that displays the file to be decrypted.
	 * @return the text field object with the filename inside
	 */
	public JTextField getDecryptFileField()
	{
		if (decryptFileField == null)
		{
			try
			{
				decryptFileField = new JTextField();
				decryptFileField.setName("JTextField3");
				decryptFileField.setBounds(40, 250, 220, 20);
				decryptFileField.setEditable(false);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return decryptFileField;
	}

	/** Returns the password field meant to hold the password for local file
	 * decryption
	 */
	public JPasswordField getDecryptPasswordField()
	{
		if (decryptPasswordField == null)
		{
			try
			{
				decryptPasswordField = new JPasswordField();
				decryptPasswordField.setName("JTextField4");
				decryptPasswordField.setBounds(40, 298, 220, 20);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return decryptPasswordField;
	}

	/** Returns the text field used to display the currently-selected
	 * online file to be encrypted
	 */
	public JTextField getOnlineFileField()
	{
		if (onlineFileField == null)
		{
			try
			{
				onlineFileField = new JTextField();
				onlineFileField.setName("JTextField5");
				onlineFileField.setBounds(450, 65, 220, 20);
				onlineFileField.setEditable(false);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return onlineFileField;
	}

	/** Returns the password field for the online file password
	 */
	public JPasswordField getOnlinePasswordField()
	{
		if (onlinePasswordField == null)
		{
			try
			{
				onlinePasswordField = new JPasswordField();
				onlinePasswordField.setName("JTextField6");
				onlinePasswordField.setBounds(450, 130, 220, 20);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return onlinePasswordField;
	}

	/** Returns the text field for the online file to be decrypted
	 */
	public JTextField getOnlineDecryptFileField()
	{
		if (onlineDecryptFileField == null)
		{
			try
			{
				onlineDecryptFileField = new JTextField();
				onlineDecryptFileField.setName("JTextField7");
				onlineDecryptFileField.setBounds(450, 250, 220, 20);
				onlineDecryptFileField.setEditable(false);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return onlineDecryptFileField;
	}

	/** Returns the password field for online file decryption
	 */
	public JPasswordField getOnlineDecryptPasswordField()
	{
		if (onlineDecryptPasswordField == null)
		{
			try
			{
				onlineDecryptPasswordField = new JPasswordField();
				onlineDecryptPasswordField.setName("JTextField8");
				onlineDecryptPasswordField.setBounds(450, 300, 220, 20);
			}
			catch (Throwable exception)
			{
				showError(exception);
			}
		}
		return onlineDecryptPasswordField;
	}

	/** Prints the stack trace of the given error
	 */
	private void showError(Throwable exception)
	{
		exception.printStackTrace();
	}
}
