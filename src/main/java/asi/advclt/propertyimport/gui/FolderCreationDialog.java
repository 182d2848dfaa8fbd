/*
 * Modal, single shared dialog that asks for a folder name and creates that folder under a parent
 * folder id. A caller gets the instance, then calls showFor with the parent id and a display path;
 * because the dialog is modal, showFor blocks until it closes. OK trims the name, calls
 * DirMonClient.addFolder with the current time, refreshes MainFrame's tree and disposes. The OK
 * and Cancel buttons are wired to listener objects that are given this dialog.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FolderCreationDialog extends JDialog
{
	JLabel currentPathLabel = new JLabel();
	JLabel folderNameLabel = new JLabel();
	JLabel currentPathValueLabel = new JLabel();
	JTextField folderNameField = new JTextField();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	private int parentId = 0;

	private static FolderCreationDialog instance = null;

	/**
	 * The frame matters only on the first call, where it becomes the owner; later calls ignore
	 * their argument.
	 */
	public static FolderCreationDialog getInstance(JFrame frame) throws Exception
	{
		if (instance == null)
		{
			instance = new FolderCreationDialog(frame);
			instance.buildUi();
		}
		return instance;
	}

	private FolderCreationDialog(JFrame frame)
	{
		super(frame, "Folder Creation Window", true);
	}

	/**
	 * Applies the saved font, if any, to the path label and keeps parentId for onOk before showing
	 * the dialog.
	 */
	public void showFor(int parentId, String currentPath)
	{
		Font font = AppSettings.getInstance().getFont();
		if (font != null)
		{
			currentPathValueLabel.setFont(font);
		}

		currentPathValueLabel.setText(currentPath);
		this.parentId = parentId;
		this.show();
	}

	private void buildUi() throws Exception
	{
		currentPathLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		currentPathLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		currentPathLabel.setText("Current Path:");
		currentPathLabel.setBounds(new Rectangle(44, 45, 105, 14));
		// Null layout, so each label, field and button is placed by the absolute bounds set here.
		getContentPane().setLayout(null);
		folderNameLabel.setBounds(new Rectangle(20, 73, 128, 14));
		folderNameLabel.setText("New Folder Name:");
		folderNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		folderNameLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		currentPathValueLabel.setBounds(new Rectangle(164, 45, 201, 14));
		folderNameField.setText("");
		folderNameField.setBounds(new Rectangle(164, 73, 201, 20));
		okButton.setBounds(new Rectangle(105, 118, 75, 24));
		okButton.setText("OK");
		okButton.addActionListener(new FolderOkListener(this));
		cancelButton.setBounds(new Rectangle(216, 118, 75, 24));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new FolderCreationCancelForwarder(this));
		getContentPane().add(currentPathValueLabel, null);
		getContentPane().add(currentPathLabel, null);
		getContentPane().add(folderNameLabel, null);
		getContentPane().add(folderNameField, null);
		getContentPane().add(cancelButton, null);
		getContentPane().add(okButton, null);
		// Pressing Enter in the name field triggers OK.
		getRootPane().setDefaultButton(okButton);
		this.setSize(400, 200);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = this.getSize();
		if (size.height > screenSize.height)
		{
			size.height = screenSize.height;
		}
		if (size.width > screenSize.width)
		{
			size.width = screenSize.width;
		}
		setLocation((screenSize.width - size.width) / 2,(screenSize.height - size.height) / 2);
	}

	/**
	 * A null or blank name, such as "  " which trims to "", shows a prompt and leaves the dialog
	 * open. Any exception from adding the folder or refreshing the tree is printed and its message
	 * shown, again leaving the dialog open.
	 */
	void onOk(ActionEvent event)
	{
		try
		{
			String folderName = this.folderNameField.getText();
			if (folderName != null)
			{
				folderName = folderName.trim();
				if (folderName.length() > 0)
				{
					DirMonClient.getInstance().addFolder(folderName,
						parentId, System.currentTimeMillis());
					MainFrame.getInstance().refreshTree();
					closeDialog();
				}
				else
				{
					JOptionPane.showMessageDialog(this,
						"Please enter a folder name.", "Info", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this,
					"Please enter a folder name.", "Info", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			JOptionPane.showMessageDialog(this,
				e.getMessage(), "Info", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	void onCancel(ActionEvent event)
	{
		closeDialog();
	}

	void closeDialog()
	{
		dispose();
	}
}
