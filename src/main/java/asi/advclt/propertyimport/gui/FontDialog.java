/*
 * Modal dialog for choosing a font family, size, bold and italic, with a label that previews the
 * choice as the controls change. Every control calls updateSample, which rebuilds a Font from a
 * SimpleAttributeSet kept in step with the controls. setFontSelection preloads the controls from
 * an existing font. Ok stores the built font for getSelectedFont, while Cancel or closing the
 * window stores null; both only hide the dialog, so the caller reads the result after the modal
 * show returns.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FontDialog extends JDialog implements ActionListener,
                                                   ChangeListener
{
	private JComboBox fontFamilyBox;
	private JCheckBox boldBox;
	private JCheckBox italicBox;
	private JSpinner sizeSpinner;
	private JLabel sampleLabel;
	private SimpleAttributeSet attributes;
	private Font selectedFont;

	public FontDialog(Frame owner) {
		// The dialog is modal, so showing it blocks the caller until confirm or cancel hides it.
		super(owner, "Set Font", true);
		setSize(450, 150);
		attributes = new SimpleAttributeSet();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		Container c = getContentPane();

		// Set up the choice panel
		JPanel choicePanel = new JPanel();

		String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().
									getAvailableFontFamilyNames();

		fontFamilyBox = new JComboBox(fontNames);
		// Starts on the second installed family, not the first.
		fontFamilyBox.setSelectedIndex(1);
		fontFamilyBox.addActionListener(this);

		sizeSpinner = new JSpinner();
		sizeSpinner.setValue(new Integer(12));
		// The size runs from 8 to 24 in steps of 1 and starts at 12.
		sizeSpinner.setModel(new SpinnerNumberModel(12, 8, 24, 1));
		sizeSpinner.addChangeListener(this);

		boldBox = new JCheckBox("Bold");
		boldBox.setSelected(false);
		boldBox.addActionListener(this);

		italicBox = new JCheckBox("Italic");
		italicBox.addActionListener(this);

		choicePanel.add(fontFamilyBox);
		choicePanel.add(new JLabel(" Size: "));
		choicePanel.add(sizeSpinner);
		choicePanel.add(boldBox);
		choicePanel.add(italicBox);

		c.add(choicePanel, BorderLayout.NORTH);

		// Set up the sample panel
		JPanel samplePanel = new JPanel(new FlowLayout());
		sampleLabel = new JLabel("Here's a sample of this font.");
		samplePanel.add(sampleLabel);
		c.add(samplePanel, BorderLayout.CENTER);

		// OK and Cancel buttons
		JButton okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		c.add(buttonPanel, BorderLayout.SOUTH);
	}

	protected Font buildFont() {
		// Each attribute is written only when it differs from its control; the attribute set then
		// supplies the values for the Font.
		if (!StyleConstants.getFontFamily(attributes).
			equals((String)fontFamilyBox.getSelectedItem())) {
			StyleConstants.setFontFamily(attributes,
				(String)fontFamilyBox.getSelectedItem());
		}
		if (StyleConstants.getFontSize(attributes) !=
				((Integer)sizeSpinner.getValue()).intValue()) {
			StyleConstants.setFontSize(attributes,
				((Integer)sizeSpinner.getValue()).intValue());
		}
		if (StyleConstants.isBold(attributes) != boldBox.isSelected()) {
			StyleConstants.setBold(attributes, boldBox.isSelected());
		}
		if (StyleConstants.isItalic(attributes) != italicBox.isSelected()) {
			StyleConstants.setItalic(attributes, italicBox.isSelected());
		}

		String family = StyleConstants.getFontFamily(attributes);
		boolean bold = StyleConstants.isBold(attributes);
		boolean italic = StyleConstants.isItalic(attributes);
		int size = StyleConstants.getFontSize(attributes);

		// The style flags are added, so bold and italic gives Font.BOLD + Font.ITALIC, the
		// combined style.
		return new Font(family,
			(bold ? Font.BOLD : 0) + (italic ? Font.ITALIC: 0),
			size);
	}

	public void actionPerformed(ActionEvent e) { updateSample();  }

	public void stateChanged(ChangeEvent e) { updateSample(); }

	protected void updateSample() {
		Font font = buildFont();
		sampleLabel.setFont(font);
	}

	public void setFontSelection(String family, int size, int style) {
		int fontIndex = 0;
		// An empty family or a zero size returns early and leaves the controls as they are.
		if(family==null || family.equals("")) return;
		if(size==0) return;

		String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().
									getAvailableFontFamilyNames();
		// An unknown family falls back to index 0, the first installed family.
		for(int i = 0; i < fontNames.length; i++) {
			if(family.equals(fontNames[i])) {
				fontIndex = i;
				break;
			}
		}

		fontFamilyBox.setSelectedIndex(fontIndex);
		sizeSpinner.setValue(new Integer(size));

		// OR-ing in the flag leaves style unchanged only if that bit is already set; for example,
		// style 3 (BOLD|ITALIC) checks both boxes and style 0 checks neither.
		if((style | Font.BOLD)==style) {
			boldBox.setSelected(true);
		}else {
			boldBox.setSelected(false);
		}

		if((style | Font.ITALIC)==style) {
			italicBox.setSelected(true);
		}else {
			italicBox.setSelected(false);
		}

		// Sets the preview from the arguments, overriding any preview the listeners built while
		// the controls were being changed.
		Font thisFont = new Font(family, style, size);
		sampleLabel.setFont(thisFont);
	}
	
	public Font getSelectedFont() {
		return this.selectedFont;
	}
	
	public void confirm() {
		this.selectedFont = buildFont();
		this.setVisible(false);
	}

	public void cancel() {
		// Null tells the caller the dialog was dismissed without a choice.
		this.selectedFont = null;
		this.setVisible(false);
	}
}
