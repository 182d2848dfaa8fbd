/*
 * Builds a single shared three-tab dialog (SSL, Font, Protocol) that edits client options and, on
 * OK, writes them to the AdvClientMain statics and to AppSettings. getInstance constructs the
 * dialog once and runs buildUi. buildUi wires the listeners and seeds the SSL controls from
 * AdvClientMain, then calls loadFontSettings and loadProtocolSettings to fill the other tabs from
 * AppSettings. The font controls share one FontChangeListener, which rebuilds the preview through
 * buildSelectedFont; that method also caches the choice in fontAttributes. onOk reads every tab,
 * saves the settings and pushes the chosen font to this dialog, LoginDialog and FontUtils, while
 * Cancel only disposes and writes nothing.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class AdvancedOptionsDialog extends JDialog
{
	JTabbedPane tabbedPane = new JTabbedPane();

	JPanel sslPanel = new JPanel();
	JPanel fontPanel = new JPanel();
	JPanel protocolPanel = new JPanel();
	JPanel fontControlsPanel = new JPanel();
	JPanel previewPanel = new JPanel();
	JPanel buttonPanel = new JPanel();

	JButton okButton = new JButton();
	JButton cancelButton = new JButton();

	JCheckBox enableCheckBox = new JCheckBox();
	JCheckBox keystoreCheckBox = new JCheckBox();
	JTextField keystorePathField = new JTextField();
	JButton keystoreBrowseButton = new JButton();

	/**
	 * Created on the first Browse and then reused, so the chooser keeps the directory it was last
	 * left in.
	 */
	JFileChooser keystoreChooser = null;

	JComboBox fontComboBox;
	JCheckBox boldCheckBox;
	JCheckBox italicCheckBox;
	JSpinner fontSizeSpinner;
	JLabel sampleLabel;
	/**
	 * Cache of the last font built by buildSelectedFont. It starts empty, so the first build
	 * copies every control value into it.
	 */
	SimpleAttributeSet fontAttributes = new SimpleAttributeSet();

	ButtonGroup protocolGroup = new ButtonGroup();
	JRadioButton ftpRadio = new JRadioButton("Use FTP Protocol", true);
	JRadioButton lanRadio = new JRadioButton("Map to a LAN Drive");
	JTextField lanPathField = new JTextField();
	JButton lanBrowseButton = new JButton();
	JFileChooser lanChooser = null;

	/**
	 * The one shared dialog. applyFont checks it for null, so a font can be applied before the
	 * dialog has ever been built.
	 */
	private static AdvancedOptionsDialog instance = null;

	/**
	 * Creates and builds the dialog on the first call only. Later calls return the same object
	 * with its controls as last left, even after closeDialog has disposed it.
	 */
	public static AdvancedOptionsDialog getInstance() throws Exception
	{
		if (instance == null)
		{
			instance = new AdvancedOptionsDialog();
			instance.buildUi();
		}
		return instance;
	}

	private AdvancedOptionsDialog()
	{
	}

	private void buildUi() throws Exception
	{
		setTitle("Advanced Options Window");

		okButton.setText("OK");
		// Each anonymous listener captures the outer dialog in an instance initializer and
		// forwards its event to a single handler method.
		okButton.addActionListener(new ActionListener()
			{
				AdvancedOptionsDialog dialog;
				{
					dialog = AdvancedOptionsDialog.this;
				}

				public void actionPerformed(ActionEvent event)
				{
					dialog.onOk(event);
				}
			}
				);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
			{
				AdvancedOptionsDialog dialog;
				{
					dialog = AdvancedOptionsDialog.this;
				}

				public void actionPerformed(ActionEvent event)
				{
					dialog.onCancel(event);
				}
			}
				);

		// The SSL tab uses a null layout, so every control is placed by absolute bounds like
		// these.
		enableCheckBox.setBounds(new Rectangle(15, 10, 150, 21));
		enableCheckBox.setText("Enable");
		// The Enable box mirrors AdvClientMain.secure and the keystore box mirrors
		// AdvClientMain.enabled; onOk writes both back.
		enableCheckBox.setSelected(
			AdvClientMain.secure);
		enableCheckBox.addItemListener(new ItemListener()
			{
				AdvancedOptionsDialog dialog;
				{
					dialog = AdvancedOptionsDialog.this;
				}

				public void itemStateChanged(ItemEvent event)
				{
					dialog.onEnableChanged();
				}
			}
				);
		keystoreCheckBox.setBounds(new Rectangle(15, 35, 150, 21));
		keystoreCheckBox.setText("Need Keystore File");
		keystoreCheckBox.setSelected(
			AdvClientMain.enabled);
		keystoreCheckBox.addItemListener(new ItemListener()
			{
				AdvancedOptionsDialog dialog;
				{
					dialog = AdvancedOptionsDialog.this;
				}

				public void itemStateChanged(ItemEvent event)
				{
					dialog.onKeystoreCheckChanged();
				}
			}
				);
		// The keystore box and the Browse button start enabled only when the flag that governs
		// each is set, the same rule onEnableChanged and onKeystoreCheckChanged apply afterwards.
		keystoreCheckBox.setEnabled(
			AdvClientMain.secure);
		keystorePathField.setBackground(Color.white);
		keystorePathField.setCaretPosition(0);
		// Read-only, so the path changes only through browseKeystore.
		keystorePathField.setEditable(false);
		keystorePathField.setBounds(new Rectangle(35, 60, 280, 20));
		keystorePathField.setText(defaultKeystorePath());
		keystoreBrowseButton.addActionListener(new ActionListener()
			{
				AdvancedOptionsDialog dialog;
				{
					dialog = AdvancedOptionsDialog.this;
				}

				public void actionPerformed(ActionEvent event)
				{
					dialog.browseKeystore();
				}
			}
				);
		keystoreBrowseButton.setText("Browse");
		keystoreBrowseButton.setActionCommand(
			"keystoreBrowse");
		keystoreBrowseButton.setBounds(new Rectangle(320, 60, 80, 20));
		keystoreBrowseButton.setEnabled(
			AdvClientMain.enabled);

		sslPanel.setLayout(null);
		sslPanel.add(enableCheckBox);
		sslPanel.add(keystoreCheckBox);
		sslPanel.add(keystorePathField);
		sslPanel.add(keystoreBrowseButton);

		// One listener instance serves the combo box and the check boxes through action events,
		// and the spinner through change events.
		FontChangeListener listener = new FontChangeListener(this);
		String [] fonts =
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		fontComboBox = new JComboBox(fonts);
		// Starts on the second installed family. loadFontSettings replaces this when a saved font
		// exists.
		fontComboBox.setSelectedIndex(1);
		fontComboBox.addActionListener(listener);

		fontSizeSpinner = new JSpinner();
		fontSizeSpinner.setValue(new Integer(12));
		// Installing the model replaces the value set above. The spinner then holds 8 to 24 in
		// steps of 1, starting at 12.
		fontSizeSpinner.setModel(new SpinnerNumberModel(12, 8, 24, 1));
		fontSizeSpinner.addChangeListener(listener);

		boldCheckBox = new JCheckBox("Bold");
		boldCheckBox.setSelected(false);
		boldCheckBox.addActionListener(listener);

		italicCheckBox = new JCheckBox("Italic");
		italicCheckBox.addActionListener(listener);

		fontControlsPanel.add(fontComboBox);
		fontControlsPanel.add(new JLabel(" Size: "));
		fontControlsPanel.add(fontSizeSpinner);
		fontControlsPanel.add(boldCheckBox);
		fontControlsPanel.add(italicCheckBox);

		// Replaces the panel created at the field declaration with one that uses FlowLayout.
		previewPanel =
			new JPanel(new FlowLayout());

		sampleLabel = new JLabel("Here's a sample of this font.");
		previewPanel.add(sampleLabel);

		fontPanel.add(fontControlsPanel, "Center");
		fontPanel.add(previewPanel, "South");

		// Grouping the radios makes FTP and LAN mutually exclusive; FTP starts selected because of
		// its constructor argument.
		protocolGroup.add(ftpRadio);
		protocolGroup.add(lanRadio);
		ftpRadio.setBounds(new Rectangle(15, 10, 150, 15));
		lanRadio.setBounds(new Rectangle(15, 35, 200, 15));
		lanBrowseButton.setText("Browse");
		lanBrowseButton.setBounds(new Rectangle(265, 55, 80, 20));
		lanBrowseButton.addActionListener(new ActionListener()
			{
				AdvancedOptionsDialog dialog;
				{
					dialog = AdvancedOptionsDialog.this;
				}

				public void actionPerformed(ActionEvent event)
				{
					dialog.browseLanPath();
				}
			}
				);
		lanPathField.setBackground(Color.white);
		lanPathField.setCaretPosition(0);
		// Unlike the keystore field this one stays editable, so a LAN path can be typed as well as
		// browsed.
		lanPathField.setBounds(new Rectangle(35, 55, 220, 20));
		protocolPanel.setLayout(null);
		protocolPanel.add(ftpRadio);
		protocolPanel.add(lanRadio);
		protocolPanel.add(lanBrowseButton);
		protocolPanel.add(lanPathField);

		tabbedPane.add("SSL", sslPanel);
		tabbedPane.add("Font", fontPanel);
		tabbedPane.add("Protocol", protocolPanel);

		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);
		getContentPane().add(tabbedPane, "Center");
		getContentPane().add(buttonPanel, "South");
		setSize(480, 180);

		// Clamping changes only the Dimension copy returned by getSize, so it affects the computed
		// position, not the dialog size. On a 1920x1080 screen, x = (1920-480)/2+20 = 740 and y =
		// (1080-180)/2+20 = 470, placing the dialog just right of and below centre.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		if (size.height > screenSize.height)
		{
			size.height = screenSize.height;
		}
		if (size.width > screenSize.width)
		{
			size.width = screenSize.width;
		}
		setLocation(
			((screenSize.width - size.width) / 2) + 20,
			((screenSize.height - size.height) / 2) + 20);
		// These run last because they set the controls and the preview label created above.
		loadFontSettings();
		loadProtocolSettings();
	}

	void closeDialog()
	{
		dispose();
	}

	/**
	 * Returns the saved keystore path, or .keystore under the canonical working directory, so
	 * /opt/app gives /opt/app/.keystore. If the working directory can't be resolved, the prefix is
	 * empty and the result is just the separator followed by .keystore.
	 */
	private String defaultKeystorePath()
	{
		AppSettings settings = AppSettings.getInstance();
		String path = settings.getKeystorePath();

		// fall back to ".keystore" in the working directory
		if ((path == null) || (path.equals("")))
		{
			String current = currentDirectoryPath();
			path = current + File.separatorChar + ".keystore";
		}
		return path;
	}

	/**
	 * Returns the canonical path of "."; if resolving it fails, prints the error and returns an
	 * empty string.
	 */
	private String currentDirectoryPath()
	{
		String current = "";

		File dir = new File(".");

		try
		{
			current = dir.getCanonicalPath();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return current;
	}

	/**
	 * Called by FontChangeListener on every change to a font control.
	 */
	protected void updateSampleFont()
	{
		Font newFont = buildSelectedFont();
		sampleLabel.setFont(newFont);
	}

	/**
	 * With no stored family or a zero size, leaves the controls at their defaults. Otherwise
	 * selects the stored family (index 0 if it is not installed) and sets the size and style
	 * boxes. The preview uses the stored family name directly, even when the combo box fell back
	 * to index 0.
	 */
	public void loadFontSettings()
	{
		AppSettings settings = AppSettings.getInstance();

		String family = settings.getFontName();
		int size = settings.getFontSize();
		int style = settings.getFontStyle();

		if ((family == null) || (family.equals("")) || (size == 0))
		{
			return;
		}

		int index = 0;
		String[] fonts =
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0; i < fonts.length; ++i)
		{
			if (family.equals(fonts[i]))
			{
				index = i;
				break;
			}
		}
		fontComboBox.setSelectedIndex(index);
		fontSizeSpinner.setValue(new Integer(size));
		// style is a bit mask of Font.BOLD and Font.ITALIC
		if ((style | Font.BOLD) == style)
		{
			// OR-ing a bit leaves style unchanged only if that bit is already set. With Font.BOLD
			// = 1 and Font.ITALIC = 2, style 3 checks both boxes, while style 2 gives (2|1) = 3 !=
			// 2, so Bold stays unchecked.
			boldCheckBox.setSelected(true);
		}
		else
		{
			boldCheckBox.setSelected(false);
		}
		if ((style | Font.ITALIC) == style)
		{
			italicCheckBox.setSelected(true);
		}
		else
		{
			italicCheckBox.setSelected(false);
		}
		// Changing the combo box and spinner above already refreshed the preview through
		// FontChangeListener. Check box setSelected does not fire action events, though, so the
		// label is set here to include the style.
		Font font = new Font(family, style, size);
		sampleLabel.setFont(font);
	}

	/**
	 * Stored protocol 1 selects FTP. Any other value selects LAN and fills the path field from the
	 * settings.
	 */
	public void loadProtocolSettings()
	{
		AppSettings settings = AppSettings.getInstance();
		if (settings.getProtocol() == 1)
		{
			ftpRadio.setSelected(true);
			lanRadio.setSelected(false);
		}
		else
		{
			ftpRadio.setSelected(false);
			lanRadio.setSelected(true);
			lanPathField.setText(settings.getLanPath());
		}
	}

	/**
	 * Copies each control value into fontAttributes only where it differs, then builds the Font
	 * from the cached attributes. The style is the sum of the flags, so bold plus italic gives
	 * Font.BOLD + Font.ITALIC = 3, the same bit mask loadFontSettings decodes.
	 */
	protected Font buildSelectedFont()
	{
		String family;
		int size;
		int style;
		boolean isBold;
		boolean isItalic;

		if (!StyleConstants.getFontFamily(fontAttributes).equals(
				fontComboBox.getSelectedItem()))
		{
			StyleConstants.setFontFamily(fontAttributes,
				(String)fontComboBox.getSelectedItem());
		}
		// The spinner value is an Integer because its model was built from int arguments.
		if (StyleConstants.getFontSize(fontAttributes) != ((Integer)fontSizeSpinner.getValue()).intValue())
		{
			StyleConstants.setFontSize(fontAttributes,
				((Integer)fontSizeSpinner.getValue()).intValue());
		}
		if (StyleConstants.isBold(fontAttributes) != boldCheckBox.isSelected())
		{
			StyleConstants.setBold(fontAttributes, boldCheckBox.isSelected());
		}
		if (StyleConstants.isItalic(fontAttributes) != italicCheckBox.isSelected())
		{
			StyleConstants.setItalic(fontAttributes, italicCheckBox.isSelected());
		}
		family = StyleConstants.getFontFamily(fontAttributes);
		isBold = StyleConstants.isBold(fontAttributes);
		isItalic = StyleConstants.isItalic(fontAttributes);
		size = StyleConstants.getFontSize(fontAttributes);
		style = (isBold ? Font.BOLD : 0) + (isItalic ? Font.ITALIC : 0);
		return new Font(family, style, size);
	}

	// 1 = FTP, 2 = mapped LAN drive
	public int selectedProtocol()
	{
		int value = 1;

		if (lanRadio.isSelected())
		{
			value = 2;
		}
		return value;
	}

	/**
	 * Sets the font on every child of parent, first descending into nested JPanels and
	 * JTabbedPanes. Children of any other container type are not visited, and parent itself is
	 * left unchanged.
	 */
	public static void applyFontRecursive(Container parent, Font font)
	{
		Component[] components = parent.getComponents();

		for (int i = 0; i < components.length; ++i)
		{
			Component c = components[i];
			if (c instanceof JPanel)
			{
				applyFontRecursive((JPanel)c, font);
			}
			else if (c instanceof JTabbedPane)
			{
				applyFontRecursive((JTabbedPane)c, font);
			}
			c.setFont(font);
		}
	}

	/**
	 * Does nothing until getInstance has built the dialog.
	 */
	public static void applyFont(Font font)
	{
		if (instance != null)
		{
			applyFontRecursive(instance.getContentPane(), font);
		}
	}

	void onCancel(ActionEvent event)
	{
		closeDialog();
	}

	/**
	 * Writes the SSL flags to the AdvClientMain statics and AppSettings, saves the font and
	 * applies it across the UI, then records the protocol and saves again. The LAN path is stored
	 * only for mode 2, so choosing FTP keeps the previously saved LAN path.
	 */
	void onOk(ActionEvent event)
	{
		boolean enabled = enableCheckBox.isSelected();
		boolean keyEnabled = keystoreCheckBox.isSelected();
		String keystorePath = keystorePathField.getText();
		AdvClientMain.secure = enabled;
		AdvClientMain.enabled = keyEnabled;
		AppSettings settings = AppSettings.getInstance();
		settings.setSslEnabled(enabled);
		settings.setKeystoreRequired(keyEnabled);
		settings.setKeystorePath(keystorePath);

		Font font = buildSelectedFont();
		settings.setFontName(font.getFamily());
		settings.setFontSize(font.getSize());
		settings.setFontStyle(font.getStyle());
		settings.save();
		// The same font goes to FontUtils, to every component of this dialog and to LoginDialog.
		FontUtils.setGlobalFont(font);
		applyFont(font);
		LoginDialog.applyFont(font);

		AdvClientMain.mode = selectedProtocol();
		settings.setProtocol(AdvClientMain.mode);
		if (AdvClientMain.mode == 2)
		{
			AdvClientMain.location = lanPathField.getText();
			settings.setLanPath(AdvClientMain.location);
		}
		settings.save();
		closeDialog();
	}

	/**
	 * Accepts files or directories. On approval the field receives the absolute path from
	 * getSelectedFile; on cancel it keeps its text.
	 */
	public void browseKeystore()
	{
		if (keystoreChooser == null)
		{
			keystoreChooser = new JFileChooser();
		}
		keystoreChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		keystoreChooser.setMultiSelectionEnabled(true);
		int iRetVal = keystoreChooser.showOpenDialog(this);
		if (iRetVal == JFileChooser.APPROVE_OPTION)
		{
			String path = keystoreChooser.getSelectedFile().getAbsolutePath();
			keystorePathField.setText(path);
		}
	}

	/**
	 * Directories only. On approval the field gets the chosen File's path as getPath returns it;
	 * on cancel it is left unchanged.
	 */
	public void browseLanPath()
	{
		java.io.File path = null;

		if (lanChooser == null)
		{
			lanChooser = new JFileChooser();
		}
		lanChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		lanChooser.setMultiSelectionEnabled(false);
		int iRetVal = lanChooser.showOpenDialog(this);
		if (iRetVal == JFileChooser.APPROVE_OPTION)
		{
			path = lanChooser.getSelectedFile();
			lanPathField.setText(path.getPath());
		}
	}

	/**
	 * Browse is enabled exactly when the keystore box is checked.
	 */
	void onKeystoreCheckChanged()
	{
		keystoreBrowseButton.setEnabled(keystoreCheckBox.isSelected());
	}

	/**
	 * Turning SSL off disables both keystore controls without clearing the keystore box. Turning
	 * it back on re-enables Browse only if that box is still checked.
	 */
	void onEnableChanged()
	{
		boolean enabled = enableCheckBox.isSelected();
		keystoreCheckBox.setEnabled(enabled);
		if (enabled)
		{
			if (keystoreCheckBox.isSelected())
			{
				keystoreBrowseButton.setEnabled(true);
			}
		}
		else
		{
			keystoreBrowseButton.setEnabled(false);
		}
	}

	/**
	 * Implements both interfaces because the combo box and check boxes send action events while
	 * the spinner sends change events; either way the preview is rebuilt.
	 */
	class FontChangeListener implements ActionListener, ChangeListener
	{
		AdvancedOptionsDialog dialog;
		FontChangeListener(AdvancedOptionsDialog dialog)
		{
			this.dialog = dialog;
		}

		public void actionPerformed(ActionEvent e)
		{
			dialog.updateSampleFont();
		}

		public void stateChanged(ChangeEvent e)
		{
			dialog.updateSampleFont();
		}
	}
}
