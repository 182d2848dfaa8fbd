/*
 * Shows read-only details of a transfer's selected files and steps through them one at a time. The
 * file list and destination come from the TransferPanel passed to the constructor, and index marks
 * the current file, starting at the first. Each Next press calls isReady, which advances index,
 * updates the current-file field and hands the new file to the handler set with setHandler.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileSelectionPanel implements FileSourceView, ActionListener {
	private final JPanel mainPanel = new JPanel(new BorderLayout());
	private final JTextField selectedFoldersField = new JTextField();
	private final JTextField destinationField = new JTextField();
	private final JTextField currentFileField = new JTextField();
	private TransferPanel source = null;
	private final JButton nextButton = new JButton("Next");
	/**
	 * Position in the source's selected files; the shown code only ever increases it.
	 */
	private int index = 0;
	private FileHandler listener = null;

	public FileSelectionPanel(TransferPanel src) {
		source = src;
		buildLayout();
	}

	private void buildLayout() {
		JPanel labelPanel = (JPanel) mainPanel.add(BorderLayout.WEST, new JPanel(new GridLayout(2, 1)));
		JPanel fieldsPanel = (JPanel) mainPanel.add(BorderLayout.CENTER, new JPanel(new GridLayout(2, 1)));

		JPanel flPanel = (JPanel) fieldsPanel.add(new JPanel(new GridLayout(1, 2)));
		JPanel nPanel = (JPanel) fieldsPanel.add(new JPanel(new BorderLayout()));

		labelPanel.add(new JLabel("Selected Folders/Files:"));
		labelPanel.add(new JLabel("Current File:"));

		flPanel.add(selectedFoldersField);
		JPanel f2Panel = (JPanel) flPanel.add(new JPanel(new BorderLayout()));
		f2Panel.add(BorderLayout.WEST, new JLabel("Destination Folder:"));
		f2Panel.add(BorderLayout.CENTER, destinationField);

		nPanel.add(BorderLayout.CENTER, currentFileField);
		nPanel.add(BorderLayout.EAST, nextButton);
		nextButton.addActionListener(this);

		// getFile reads index 0 here, so the source must hold at least one selected file when the
		// panel is built.
		currentFileField.setText(getFile().getPath());
		selectedFoldersField.setText(TransferLauncher.describeFiles(source.getSelectedFiles()));
		destinationField.setText(source.destinationPath);

		selectedFoldersField.setEditable(false);
		currentFileField.setEditable(false);
		destinationField.setEditable(false);
	}

	@Override
	public Component getComponent() {
		return mainPanel;
	}

	@Override
	public TransferRecord getContext() {
		return source;
	}

	@Override
	public File getFile() {
		return source.getSelectedFiles()[index];
	}

	/**
	 * Moves to the next selected file and hands it to the handler.
	 * Returns false when there is no further file.
	 */
	@Override
	public boolean isReady() {
		boolean result = false;

		File f[] = source.getSelectedFiles();

		// With three files, presses move index from 0 to 1 and then to 2, and a third press finds
		// index equal to length minus one and returns false. The handler must be set before the
		// first press, and the first file is shown but never passed to the handler from here.
		if (f != null && index < (f.length - 1)) {
			index++;
			currentFileField.setText(f[index].getPath());
			listener.handleFile(f[index]);
			result = true;
		}

		return result;
	}

	public void setHandler(FileHandler l) {
		listener = l;
	}

	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == nextButton) {
			if (!isReady()) {
				JOptionPane.showMessageDialog(mainPanel, "no more file");
			}
		}
	}
}
