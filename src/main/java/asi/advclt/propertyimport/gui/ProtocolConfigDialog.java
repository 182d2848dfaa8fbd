/*
 * Non-modal, single shared dialog that hosts a ProtocolOptionsPanel and, on OK, copies its
 * protocol choice into AdvClientMain.mode and AppSettings. buildUi gives the options panel a
 * BorderLayout holding an empty centre panel and the OK/Cancel button row. For mode 2, the path
 * from getFtpPath becomes both AdvClientMain.location and the stored LAN path; other modes leave
 * both untouched.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ProtocolConfigDialog extends JDialog
{
	ProtocolOptionsPanel protocolPanel = null;

	BorderLayout layout = new BorderLayout();
	JPanel centerPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();

	private static ProtocolConfigDialog instance = null;

	/**
	 * The frame matters only on the first call, which builds the UI; later calls return that
	 * instance and ignore their argument.
	 */
	public static ProtocolConfigDialog getInstance(JFrame frame) throws Exception
	{
		if (instance == null)
		{
			instance = new ProtocolConfigDialog(frame);
			instance.buildUi();
		}
		return instance;
	}

	public ProtocolConfigDialog(JFrame frame)
	{
		super(frame, "Protocol Configuration Window", false);
	}

	private void buildUi() throws Exception
	{
		protocolPanel = new ProtocolOptionsPanel();
		protocolPanel.setLayout(layout);

		okButton.setText("OK");
		okButton.addActionListener(new ProtocolConfigOkListener(this));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ProtocolConfigCancelForwarder(this));

		getContentPane().add(protocolPanel);
		protocolPanel.add(centerPanel, "Center");
		protocolPanel.add(buttonPanel, "South");
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);

		// Clamping changes only the copy from getSize, so it shifts the centred position and
		// leaves the 400x250 size unchanged.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setSize(400, 250);
		Dimension size = this.getSize();
		if (size.height > screenSize.height)
		{
			size.height = screenSize.height;
		}
		if (size.width > screenSize.width)
		{
			size.width = screenSize.width;
		}
		setLocation((screenSize.width - size.width) / 2,
			(screenSize.height - size.height) / 2);
	}

	void closeDialog()
	{
		dispose();
	}

	void onCancel(ActionEvent event)
	{
		closeDialog();
	}

	/**
	 * Updates the mode before the LAN path so that the mode 2 check sees the new choice, then
	 * disposes. Cancel disposes without changing anything.
	 */
	void onOk(ActionEvent event)
	{
		AppSettings settings = AppSettings.getInstance();
		AdvClientMain.mode = protocolPanel.getProtocol();
		settings.setProtocol(AdvClientMain.mode);
		// 2 = mapped LAN drive
		if (AdvClientMain.mode == 2)
		{
			AdvClientMain.location = protocolPanel.getFtpPath();
			settings.setLanPath(protocolPanel.getFtpPath());
		}
		closeDialog();
	}
}
