/*
 * Settings panel for choosing between FTP and a mapped LAN drive. The two radio buttons share a
 * ButtonGroup so only one stays selected; getProtocol maps that choice to 1 or 2, and getFtpPath
 * returns the text field, which loadSettings fills with the stored LAN path when the saved
 * protocol is not 1. onBrowse fills the same field from a directory chooser.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ProtocolOptionsPanel extends JPanel
{
	JLabel protocolLabel = new JLabel("Please select the following protocol options:");
	ButtonGroup protocolGroup = new ButtonGroup();
	JRadioButton ftpRadio = new JRadioButton("Use FTP Protocol", true);
	JRadioButton lanRadio = new JRadioButton("Map to a LAN Drive");
	JTextField ftpPathField = new JTextField();
	JButton browseButton = new JButton();
	JButton testFtpButton = new JButton("Test Ftp Connection");
	JFileChooser fileChooser = null;
	
	public ProtocolOptionsPanel() 
	{
		// Errors while building the components are only printed, leaving the panel partly built.
		try 
		{
			initComponents();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
  // 1 = FTP, 2 = LAN drive
  public int getProtocol()
  {
  	int protocol = 1;
  	if (lanRadio.isSelected())
  	{
  		protocol = 2;
  	}
  	return protocol;
  }
  
  public String getFtpPath()
  {
  	return ftpPathField.getText();
  }
  
	void initComponents() throws Exception
	{
		protocolLabel.setBounds(new Rectangle(10, 20, 300, 15));
		add(protocolLabel);
		protocolGroup.add(ftpRadio);
		protocolGroup.add(lanRadio);
		ftpRadio.setBounds(new Rectangle(50, 50, 150, 15));
		add(ftpRadio, null);
		testFtpButton.setBounds(new Rectangle(200, 50, 150, 20));
		testFtpButton.addActionListener(new FtpTestListener(this));
		add(testFtpButton, null);		
		lanRadio.setBounds(new Rectangle(50, 70, 200, 15));
		add(lanRadio, null);
		browseButton.addActionListener(new SpellListener(this));
		browseButton.setText("Browse");
		browseButton.setBounds(new Rectangle(300, 90, 80, 20));
		ftpPathField.setBackground(Color.white);
		ftpPathField.setCaretPosition(0);
		ftpPathField.setBounds(new Rectangle(70, 90, 220, 20));
		add(browseButton, null);
		add(ftpPathField, null);
		loadSettings();
	}
	
  public void onBrowse(ActionEvent evt)
  {
    JFileChooser chooser = null;
    // One chooser is created on first use and reused, so it reopens in the directory last browsed.
    if (fileChooser == null)
    {
      fileChooser = new JFileChooser();
    }
    chooser = fileChooser;
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    // Cancelling leaves the path field unchanged; approving writes the chosen directory's path.
    int status = chooser.showOpenDialog(this);
    if (status == JFileChooser.APPROVE_OPTION)
    {
      File file = chooser.getSelectedFile();
      ftpPathField.setText(file.getPath());
    }
  }
  
  public void loadSettings()
  {
  	AppSettings aps = AppSettings.getInstance();
  	// Saved protocol 1 selects FTP and leaves the path field as it was; any other value selects
  	// LAN and shows the saved LAN path.
  	if (aps.getProtocol() == 1)
  	{
  		ftpRadio.setSelected(true);
  		lanRadio.setSelected(false);
  	}
  	else
  	{
  		ftpRadio.setSelected(false);
  		lanRadio.setSelected(true);
  		ftpPathField.setText(aps.getLanPath());
  	}
  }
}
