/*
 * Shows one user's profile in a single reused, modal, read-only dialog. showProfile creates the
 * dialog on first use and fills its fields from the given UserInfo on every call; the caller
 * decides when to make it visible. Close disposes it and leaves the same instance ready for the
 * next call. initComponents places every label and field at fixed pixel positions on a content
 * pane with no layout manager, in two columns, and then centers the window on screen.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import asi.edms.data.UserInfo;
import asi.utility.Logger;

public class UserProfileDialog extends JDialog {
	JPanel contentPane = null;
	JLabel loginIdLabel = new JLabel();
	JLabel firstNameLabel = new JLabel();
	JLabel lastNameLabel = new JLabel();
	JLabel emailLabel = new JLabel();
	JLabel registrationDateLabel = new JLabel();
	JLabel companyLabel = new JLabel();
	JLabel jobTitleLabel = new JLabel();
	JLabel addressLabel = new JLabel();
	JLabel cityLabel = new JLabel();
	JLabel stateLabel = new JLabel();
	JLabel postalCodeLabel = new JLabel();
	JLabel countryLabel = new JLabel();
	JLabel phoneLabel = new JLabel();
	JLabel faxLabel = new JLabel();
	JLabel workingFolderLabel = new JLabel();
	JLabel expirationLabel = new JLabel();
	JLabel sessionTimeoutLabel = new JLabel();
	JLabel edmsDomainLabel = new JLabel();
	JLabel adUserLabel = new JLabel();
	JLabel adDomainLabel = new JLabel();
	JLabel defaultDomainLabel = new JLabel();
	JTextField loginIdField = new JTextField();
	JTextField firstNameField = new JTextField();
	JTextField lastNameField = new JTextField();
	JTextField emailField = new JTextField();
	JTextField registrationDateField = new JTextField();
	JTextField companyField = new JTextField();
	JTextField postalCodeField = new JTextField();
	JTextField expirationField = new JTextField();
	JTextField jobTitleField = new JTextField();
	JTextField addressField = new JTextField();
	JTextField cityField = new JTextField();
	JTextField stateField = new JTextField();
	JTextField countryField = new JTextField();
	JTextField phoneField = new JTextField();
	JTextField faxField = new JTextField();
	JTextField workingFolderField = new JTextField();
	JTextField sessionTimeoutField = new JTextField();
	JList groupList = new JList();
	JLabel adUserField = new JLabel();
	JTextField defaultDomainField = new JTextField();
	JTextField adDomainField = new JTextField();
	JLabel titleLabel = new JLabel();
	JList hiddenList = new JList();
	JButton closeButton = new JButton();
	private Logger utilityHelper = null;
	/**
	 * Shared by all callers and kept for the life of the class, so state left by one profile, such
	 * as the group list, carries into the next fill unless it is replaced.
	 */
	private static UserProfileDialog instance = null;

	/**
	 * The dialog is filled before it is returned, so a failure while filling, for example a null
	 * creation date, reaches the caller as an exception while the dialog keeps the values set up
	 * to that point.
	 */
	public static UserProfileDialog showProfile(UserInfo user) throws Exception {
		if (instance == null)
			instance = new UserProfileDialog();
		instance.fillFields(user);
		return instance;
	}

	private UserProfileDialog() {
		initComponents();
	}

	private void initComponents() {
		// Modal means a setVisible(true) call by the caller blocks until the dialog is closed.
		this.setResizable(false);
		this.setModal(true);

		// A failure to get the logger is ignored, and utilityHelper then stays null.
		try {
			utilityHelper = Logger.getInstance();
		} catch (Exception exa) {
		}

		contentPane = (JPanel) this.getContentPane();
		// With no layout manager every component needs setBounds, or it has zero size and does not
		// show.
		contentPane.setLayout(null);
		// Style 0 is plain; the title further down uses style 1, bold, at 18 points.
		contentPane.setFont(new java.awt.Font("Arial", 0, 12));
		loginIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		loginIdLabel.setText("Login ID:");
		// Left-column labels start at x 54 and are 94 wide, so their right-aligned text ends at
		// 148, and the fields start at 162. Rows are about 34 pixels apart, from y 68 down to 371.
		loginIdLabel.setBounds(new Rectangle(54, 68, 94, 15));
		firstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		firstNameLabel.setText("First Name:");
		firstNameLabel.setBounds(new Rectangle(54, 102, 94, 15));
		lastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastNameLabel.setText("Last Name:");
		// Right-column labels start at x 298 and their fields at 398, so each right-hand field
		// ends at 520.
		lastNameLabel.setBounds(new Rectangle(298, 102, 94, 15));
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		emailLabel.setText("Email:");
		emailLabel.setBounds(new Rectangle(298, 72, 94, 15));
		registrationDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		registrationDateLabel.setText("Registration Date:");
		registrationDateLabel.setBounds(new Rectangle(54, 135, 94, 15));
		companyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		companyLabel.setText("Company:");
		companyLabel.setBounds(new Rectangle(54, 169, 94, 15));
		jobTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		jobTitleLabel.setText("Job Title:");
		jobTitleLabel.setBounds(new Rectangle(298, 169, 94, 15));
		addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		addressLabel.setText("Address:");
		addressLabel.setBounds(new Rectangle(54, 203, 94, 15));
		cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cityLabel.setText("City:");
		cityLabel.setBounds(new Rectangle(54, 236, 94, 15));
		stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stateLabel.setText("State:");
		stateLabel.setBounds(new Rectangle(298, 236, 94, 15));
		postalCodeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		postalCodeLabel.setText("Postal Code:");
		postalCodeLabel.setBounds(new Rectangle(54, 270, 94, 15));
		countryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		countryLabel.setText("Country:");
		countryLabel.setBounds(new Rectangle(298, 270, 94, 15));
		phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		phoneLabel.setText("Phone:");
		phoneLabel.setBounds(new Rectangle(54, 304, 94, 15));
		faxLabel.setToolTipText("");
		faxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		faxLabel.setText("Fax:");
		faxLabel.setBounds(new Rectangle(298, 304, 94, 15));
		workingFolderLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		workingFolderLabel.setText("Working Folder:");
		workingFolderLabel.setBounds(new Rectangle(54, 337, 94, 15));
		expirationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		expirationLabel.setText("Expiration:");
		expirationLabel.setBounds(new Rectangle(298, 135, 94, 15));
		sessionTimeoutLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sessionTimeoutLabel.setText("Session Timeout:");
		sessionTimeoutLabel.setBounds(new Rectangle(298, 337, 94, 15));
		edmsDomainLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		edmsDomainLabel.setText("EDMS Domain:");
		edmsDomainLabel.setBounds(new Rectangle(54, 371, 94, 15));
		adUserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		adUserLabel.setText("Active Directory User:");
		// The two Active Directory labels are wider, 128, and start further left so that they
		// still end near x 148 and 150.
		adUserLabel.setBounds(new Rectangle(20, 438, 128, 15));
		adDomainLabel.setForeground(Color.black);
		adDomainLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		adDomainLabel.setText("Active Directory Domain:");
		adDomainLabel.setBounds(new Rectangle(22, 467, 128, 15));
		defaultDomainLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		defaultDomainLabel.setText("Default Domain:");
		defaultDomainLabel.setBounds(new Rectangle(298, 438, 94, 15));
		loginIdField.setText("");
		loginIdField.setBounds(new Rectangle(162, 69, 122, 21));
		firstNameField.setText("");
		firstNameField.setBounds(new Rectangle(162, 99, 122, 21));
		lastNameField.setText("");
		lastNameField.setBounds(new Rectangle(398, 99, 122, 21));
		emailField.setText("");
		emailField.setBounds(new Rectangle(398, 69, 122, 21));
		registrationDateField.setText("");
		registrationDateField.setBounds(new Rectangle(162, 132, 122, 21));
		companyField.setText("");
		companyField.setBounds(new Rectangle(162, 166, 122, 21));
		postalCodeField.setText("");
		postalCodeField.setBounds(new Rectangle(162, 267, 122, 21));
		expirationField.setText("");
		expirationField.setBounds(new Rectangle(398, 132, 122, 21));
		jobTitleField.setText("");
		jobTitleField.setBounds(new Rectangle(398, 166, 122, 21));
		addressField.setText("");
		// Address spans both columns: 162 + 358 ends at 520, the same right edge as the right
		// column.
		addressField.setBounds(new Rectangle(162, 200, 358, 21));
		cityField.setText("");
		cityField.setBounds(new Rectangle(162, 233, 122, 21));
		stateField.setText("");
		stateField.setBounds(new Rectangle(398, 233, 122, 21));
		countryField.setText("");
		countryField.setBounds(new Rectangle(398, 267, 122, 21));
		phoneField.setText("");
		phoneField.setBounds(new Rectangle(162, 301, 122, 21));
		faxField.setText("");
		faxField.setBounds(new Rectangle(398, 301, 122, 21));
		workingFolderField.setText("");
		workingFolderField.setBounds(new Rectangle(162, 334, 122, 21));
		sessionTimeoutField.setText("");
		sessionTimeoutField.setBounds(new Rectangle(398, 334, 122, 21));
		groupList.setBackground(SystemColor.controlHighlight);
		groupList.setToolTipText("");
		JScrollPane groupPanel = new javax.swing.JScrollPane(groupList);
		// The group list scrolls inside a pane of the same full width and 58 pixels tall, so
		// longer lists scroll.
		groupPanel.setBounds(new Rectangle(162, 369, 358, 58));
		adUserField.setText("");
		// adUserField is a JLabel rather than a text field, and it is 40 pixels wide.
		adUserField.setBounds(new Rectangle(162, 438, 40, 15));
		defaultDomainField.setText("");
		defaultDomainField.setBounds(new Rectangle(398, 435, 122, 21));
		adDomainField.setText("");
		adDomainField.setBounds(new Rectangle(162, 467, 122, 21));
		titleLabel.setFont(new java.awt.Font("Arial", 1, 18));
		titleLabel.setForeground(SystemColor.desktop);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("User Profile");
		titleLabel.setBounds(new Rectangle(34, 16, 160, 41));
		// Zero width and height, so this list takes no visible space.
		hiddenList.setBounds(new Rectangle(361, 512, 0, 0));
		closeButton.setBounds(new Rectangle(248, 502, 73, 25));
		closeButton.setText("Close");
		// The anonymous listener keeps the dialog in owner, which its instance initializer sets
		// when the listener is created, so it is ready before any click.
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			UserProfileDialog owner;

			public void actionPerformed(ActionEvent e) {
				owner.handleClose(e);
			}

			{
				owner = UserProfileDialog.this;
			}
		});

		// Read-only fields still let the user select and copy their text.
		loginIdField.setEditable(false);
		firstNameField.setEditable(false);
		lastNameField.setEditable(false);
		emailField.setEditable(false);
		registrationDateField.setEditable(false);
		companyField.setEditable(false);
		postalCodeField.setEditable(false);
		expirationField.setEditable(false);
		jobTitleField.setEditable(false);
		addressField.setEditable(false);
		cityField.setEditable(false);
		stateField.setEditable(false);
		countryField.setEditable(false);
		phoneField.setEditable(false);
		faxField.setEditable(false);
		workingFolderField.setEditable(false);
		sessionTimeoutField.setEditable(false);
		defaultDomainField.setEditable(false);
		adDomainField.setEditable(false);

		contentPane.add(loginIdLabel);
		contentPane.add(firstNameField);
		contentPane.add(emailField);
		contentPane.add(lastNameField);
		contentPane.add(lastNameLabel);
		contentPane.add(registrationDateField);
		contentPane.add(expirationLabel);
		contentPane.add(expirationField);
		contentPane.add(companyField);
		contentPane.add(jobTitleLabel);
		contentPane.add(jobTitleField);
		contentPane.add(postalCodeField);
		contentPane.add(stateField);
		contentPane.add(stateLabel);
		contentPane.add(cityField);
		contentPane.add(countryField);
		contentPane.add(countryLabel);
		contentPane.add(phoneField);
		contentPane.add(faxLabel);
		contentPane.add(faxField);
		contentPane.add(edmsDomainLabel);
		contentPane.add(adUserLabel);
		contentPane.add(defaultDomainLabel);
		contentPane.add(defaultDomainField);
		contentPane.add(workingFolderLabel);
		contentPane.add(sessionTimeoutLabel);
		contentPane.add(workingFolderField);
		contentPane.add(sessionTimeoutField);
		contentPane.add(firstNameLabel);
		contentPane.add(companyLabel);
		contentPane.add(registrationDateLabel);
		contentPane.add(addressLabel);
		contentPane.add(cityLabel);
		contentPane.add(postalCodeLabel);
		contentPane.add(phoneLabel);
		contentPane.add(adUserField);
		contentPane.add(addressField);
		contentPane.add(groupPanel);
		contentPane.add(loginIdField);
		contentPane.add(emailLabel);
		contentPane.add(adDomainField);
		contentPane.add(adDomainLabel);
		contentPane.add(titleLabel);
		contentPane.add(hiddenList);
		contentPane.add(closeButton);
		this.setTitle("User Profile");
		// The size is fixed at 600 by 600 and the dialog is not resizable, so all the bounds above
		// must fit inside it.
		this.setSize(600, 600);

		// center the dialog
		Dimension us = Toolkit.getDefaultToolkit().getScreenSize();
		// getSize returns a copy, so clamping it changes only the numbers used for the position,
		// not the dialog size.
		Dimension ds = this.getSize();
		if (ds.height > us.height)
			ds.height = us.height;
		if (ds.width > us.width)
			ds.width = us.width;
		// On a 1920 by 1080 screen this gives x = (1920 − 600) / 2 + 20 = 680 and y = (1080 − 600)
		// / 2 + 20 = 260, slightly right of and below center.
		this.setLocation((us.width - ds.width) / 2 + 20, (us.height - ds.height) / 2 + 20);
	}

	/**
	 * Load user data
	 */
	private void fillFields(UserInfo user) throws Exception {
		// Each text is shown as the getter returns it, and a null value simply clears the field.
		loginIdField.setText(user.getFullName());
		firstNameField.setText(user.getCompany());
		lastNameField.setText(user.getCity());
		emailField.setText(user.getEmail());
		// getCreatedDate must not return null, since toString is called on it directly; the text
		// uses that object's own format.
		registrationDateField.setText(user.getCreatedDate().toString());
		companyField.setText(user.getGroupNameAlt());
		postalCodeField.setText(user.getOfficePhone());
		expirationField.setText(user.getShortCode());
		jobTitleField.setText(user.getNickname());
		addressField.setText(user.getDepartment());
		cityField.setText(user.getJobTitle());
		stateField.setText(user.getAltEmail());
		countryField.setText(user.getFax());
		phoneField.setText(user.getPhotoPath());
		faxField.setText(user.getAddress());
		workingFolderField.setText(user.getMemo());

		// a value of 0 is shown as undefined
		String maxRetries = String.valueOf(user.getMaxRetries());
		if (user.getMaxRetries() == 0)
			maxRetries = "Undefined";
		// A nonzero value such as 30 is shown as the digits 30.
		sessionTimeoutField.setText(maxRetries);

		defaultDomainField.setText(user.getState());
		adDomainField.setText(user.getCountry());
		// When there are no groups the list is not cleared, and it keeps the names from the
		// previous user shown through this instance.
		if (user.getGroups() != null)
			groupList.setListData(user.getGroups().toArray());
		// Refreshes the content pane's UI delegate after the new texts are set.
		contentPane.updateUI();
	}

	void closeDialog() {
		// dispose releases the window resources, but the static instance remains, so showProfile
		// reuses it and a later setVisible shows it again.
		this.dispose();
	}

	/**
	 * Close button handler; it closes the dialog whatever the event holds.
	 */
	void handleClose(ActionEvent e) {
		this.closeDialog();
	}
}
