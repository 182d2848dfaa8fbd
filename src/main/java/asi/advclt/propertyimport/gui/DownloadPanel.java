/*
 * Swing panel with absolute positioning that lets the user pick a local directory to save a
 * download into, and shows it in a text field. The Browse button is wired through
 * DownloadActionForwarder to onBrowse, which uses a shared file chooser limited to directories;
 * validateInput then rejects an empty path with a warning dialog.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DownloadPanel extends JPanel {

	JFileChooser fileChooser = null;
	
	JLabel titleLabel = new JLabel();
	JLabel saveLabel = new JLabel();
	JTextField pathField = new JTextField();
	JButton browseButton = new JButton();
	JLabel statusLabel = new JLabel();

	public DownloadPanel() {
		try {
			initComponents();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	void initComponents() throws Exception {
		titleLabel.setText("Download from server folder/file:");
		titleLabel.setBounds(new Rectangle(31, 23, 272, 14));
		// With a null layout, each component's setBounds call alone fixes its position and size.
		this.setLayout(null);
		saveLabel.setText("Save to:");
		saveLabel.setBounds(new Rectangle(30, 82, 156, 14));
		pathField.setText("");
		pathField.setBounds(new Rectangle(30, 104, 260, 20));
		browseButton.setBounds(new Rectangle(300, 102, 80, 24));
		browseButton.setText("Browse");
		browseButton.addActionListener(new DownloadActionForwarder(this));
		statusLabel.setText("");
		statusLabel.setBounds(new Rectangle(31, 42, 336, 14));

		this.add(titleLabel, null);
		this.add(browseButton, null);
		this.add(saveLabel, null);
		this.add(pathField, null);
		this.add(statusLabel, null);

	}

	public void setTitleText(String text) {
		titleLabel.setText(text);
	}

	void onBrowse(ActionEvent evt) {
		chooseFile();
	}

	private void chooseFile() {
		// The chooser is fetched once from SharedFileChooser and cached; its selection mode is set
		// to directories each time before showing.
		if(fileChooser == null) {
			fileChooser = SharedFileChooser.getChooser();
		}
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fileChooser.showOpenDialog(this);

		// Cancelling leaves the path field unchanged.
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String path = fileChooser.getSelectedFile().getAbsolutePath();
			pathField.setText(path);
		}
	}

	public boolean validateInput() {
		// Only an empty string fails; a path made of spaces is accepted.
		if(pathField.getText().length()==0) {
			JOptionPane.showMessageDialog(this ,
							"Please select the location to save the download file.",
							"Info",
							JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	public void applyFont(Font font) {
		// A null font keeps the current fonts; only the title and path field are restyled.
		if(font != null) {
			titleLabel.setFont(font);
			pathField.setFont(font);
		}
	}
}
