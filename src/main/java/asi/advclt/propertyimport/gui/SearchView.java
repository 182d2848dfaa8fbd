/*
 * Shows a modal person search dialog with a form of text fields and a group chooser, a results
 * table, and a status bar along the bottom. Pressing Search, or Enter, copies the form into one
 * reused OperatorUser criteria object and passes it to PersonTableModel.search, which supplies the
 * table's rows. A single click on a row sends that row's OperatorUser to the ItemSelectionListener
 * and names it in the status bar. A double click fetches the person's UserInfo through
 * DesktopServiceClient and shows it in a UserProfileDialog. Table rows are mapped back to people
 * by their index into the model's result list.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import asi.edms.data.OperatorUser;
import asi.edms.data.UserInfo;
import asi.utility.Logger;

/**
 * There are two ways to get one: a shared, parentless dialog from getInstance, or a dialog owned
 * by another dialog from the public constructor; either way initialize runs once per object.
 */
public class SearchView extends JDialog {
	JPanel contentPane;

	JPanel formPanel = new JPanel();
	JLabel titleLabel = new JLabel("Person Search",JLabel.CENTER);
	JLabel loginIdLabel = new JLabel("Login ID:",JLabel.RIGHT);
	JLabel firstNameLabel = new JLabel("First Name:",JLabel.RIGHT);
	JLabel lastNameLabel = new JLabel("Last Name:",JLabel.RIGHT);
	JLabel emailLabel = new JLabel("Email:",JLabel.RIGHT);
	JLabel phoneLabel = new JLabel("Phone:",JLabel.RIGHT);
	JLabel faxLabel = new JLabel("Fax:",JLabel.RIGHT);
	JLabel groupLabel = new JLabel("Group:",JLabel.RIGHT);


	JTextField loginIdField = new JTextField();
	JTextField firstNameField = new JTextField();
	JTextField lastNameField = new JTextField();
	JTextField emailField = new JTextField();
	JTextField phoneField = new JTextField();
	JTextField faxField = new JTextField();
	EntryChooserPanel groupField = new EntryChooserPanel();

	JButton searchButton = new JButton();
	JButton closeButton = new JButton();

	JPanel resultsPanel = new JPanel();
	JScrollPane resultsScrollPane = new JScrollPane();
	JTable resultsTable = new JTable();
	PersonTableModel resultsModel = new PersonTableModel(this);
	/**
	 * Every search reuses this one criteria object, and performSearch sets all seven of its fields
	 * from the form each time.
	 */
	OperatorUser criteria = new OperatorUser();

	JPanel statusPanel = new JPanel();
	JLabel statusLabel = new JLabel("", JLabel.LEFT);

	private Logger logger = null;

	JFrame parentFrame = null;

	/**
	 * Created on the first getInstance call and then kept, so its form text and results are still
	 * there the next time it is shown.
	 */
	private static SearchView instance = null;

	/**
	 * Gets the person picked by a single click; getInstance replaces it on every call, so only the
	 * latest caller of the shared dialog gets selections.
	 */
	ItemSelectionListener selectionListener = null;

	/**
	 * Only the first call builds and lays out the dialog; every later call just swaps in the new
	 * listener.
	 */
	public static SearchView getInstance( ItemSelectionListener listener) throws Exception {
		if( instance == null) {
			instance = new SearchView();
			instance.initialize();
		}
		instance.selectionListener = listener;
		return instance;
	}

	/**
	 * Makes the dialog modal over the given parent dialog; if initialize fails, the error is only
	 * printed and the listener is still set.
	 */
	public SearchView(JDialog parent, ItemSelectionListener listener) {
		super(parent, true);
		try {
			initialize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		selectionListener = listener;
	}

	private SearchView() {
	}

	/**
	 * The content pane uses a BorderLayout: the form in the centre, an empty panel on the west,
	 * the results on the east and the status bar on the south; then both panels are filled and the
	 * window is placed.
	 */
	private void initialize() throws Exception {
		this.setResizable(false);
		this.setModal( true);
		logger = Logger.getInstance();

		contentPane = (JPanel) this.getContentPane();
		BorderLayout borderLayout = new BorderLayout();
		contentPane.setLayout(borderLayout);

		JPanel eastPanel = new JPanel();
		contentPane.add(formPanel, BorderLayout.CENTER);
		contentPane.add( eastPanel, BorderLayout.WEST);
		contentPane.add( resultsPanel, BorderLayout.EAST);
		contentPane.add( statusPanel, BorderLayout.SOUTH);

		statusPanel.setBorder( BorderFactory.createEtchedBorder());
		statusPanel.setLayout( new BorderLayout());
		statusPanel.add( statusLabel, BorderLayout.WEST);

		layoutSearchForm();
		layoutResults();

		this.setTitle("Person Search");

		this.setSize( 750, 500);

		// position window on screen
		Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getSize returns a copy, so capping it to the screen changes only the position computed
		// here, not the 750x500 size; on a 1920x1080 screen the corner lands at ((1920-750)/2+20,
		// (1080-500)/2+20) = (605, 310).
		Dimension dlgSize = this.getSize();
		if (dlgSize.height > scrnSize.height) {
			dlgSize.height = scrnSize.height;
		}
		if (dlgSize.width > scrnSize.width) {
			dlgSize.width = scrnSize.width;
		}
		this.setLocation((scrnSize.width - dlgSize.width) / 2 + 20,
				(scrnSize.height - dlgSize.height) / 2 + 20);
	}

	private void layoutSearchForm() throws Exception {
		// With a null layout, every child sits at the pixel bounds set below: labels at x 12 and
		// width 61, fields at x 78 and width 180, rows about 32 pixels apart.
		formPanel.setLayout(null);
		titleLabel.setFont(new java.awt.Font("Arial", Font.BOLD, 18));
		titleLabel.setForeground(SystemColor.desktop);
		titleLabel.setBounds(new Rectangle(44, 16, 146, 32));

		loginIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		loginIdLabel.setBounds(new Rectangle(12, 70, 61, 16));

		firstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		firstNameLabel.setBounds(new Rectangle(12, 102, 61, 16));

		lastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastNameLabel.setBounds(new Rectangle(12, 134, 61, 16));

		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		emailLabel.setBounds(new Rectangle(12, 167, 61, 16));

		phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		phoneLabel.setBounds(new Rectangle(12, 199, 61, 16));

		faxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		faxLabel.setBounds(new Rectangle(12, 231, 61, 16));

		groupLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		groupLabel.setBounds(new Rectangle(12, 263, 61, 16));


		loginIdField.setBounds(new Rectangle(78, 68, 180, 21));
		firstNameField.setBounds(new Rectangle(78, 100, 180, 21));
		lastNameField.setBounds(new Rectangle(78, 132, 180, 21));
		emailField.setBounds(new Rectangle(78, 165, 180, 21));
		phoneField.setBounds(new Rectangle(78, 197, 180, 21));
		faxField.setBounds(new Rectangle(78, 229, 180, 21));
		groupField.setBounds( new Rectangle( 78, 261, 180, 21));

		searchButton.setBounds(new Rectangle(48, 305, 72, 25));
		searchButton.setText("Search");
		searchButton.addActionListener(new java.awt.event.ActionListener() {
			SearchView view = SearchView.this;
			public void actionPerformed(ActionEvent e) {
				view.onSearchClicked(e);
			}
		});

		closeButton.setBounds(new Rectangle(131, 305, 72, 25));
		closeButton.setText("Close");
		closeButton
				.addActionListener(new java.awt.event.ActionListener() {
					SearchView view = SearchView.this;
					public void actionPerformed(ActionEvent e) {
						view.onCloseClicked(e);
					}
				});

		formPanel.add(titleLabel, null);
		formPanel.add(loginIdLabel, null);
		formPanel.add(firstNameLabel, null);
		formPanel.add(lastNameLabel, null);
		formPanel.add(emailLabel, null);
		formPanel.add(phoneLabel, null);
		formPanel.add(faxLabel, null);
		formPanel.add(groupLabel, null);

		formPanel.add(loginIdField, null);
		formPanel.add(firstNameField, null);
		formPanel.add(lastNameField, null);
		formPanel.add(emailField, null);
		formPanel.add(phoneField, null);
		formPanel.add(faxField, null);
		formPanel.add(groupField, null);

		formPanel.add(searchButton, null);
		formPanel.add(closeButton, null);
		// As the default button, Search runs when Enter is pressed in any field of the dialog.
		this.getRootPane().setDefaultButton(searchButton);
	}

	private void layoutResults() throws Exception {
		resultsPanel.setLayout(new BorderLayout());
		resultsPanel.add(resultsScrollPane, BorderLayout.CENTER);
		// Adding the table to the viewport lets the scroll pane supply scroll bars and show the
		// column header.
		resultsScrollPane.getViewport().add(resultsTable, null);

		resultsTable.setModel(resultsModel);
		resultsTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		// single click selects the person, double click opens the profile
		resultsTable.addMouseListener(new MouseAdapter() {
			SearchView view = SearchView.this;
			// A double click first arrives as a click with count 1, so onRowSelected runs for the
			// row before onRowOpened does.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1) {
					view.onRowSelected(e);
				}
				if (e.getClickCount() == 2) {
					view.onRowOpened(e);
				}
			}
		});
	}

	void closeDialog() {
		this.dispose();
	}

	void onCloseClicked(ActionEvent e) {
		closeDialog();
	}

	void onSearchClicked(ActionEvent e) {
		performSearch();
	}

	/**
	 * Copies each form value into the criteria setter paired with it here and calls the model's
	 * search directly; a failure is printed and logged but not shown to the user, and the wait
	 * cursor is set once search returns.
	 */
	void performSearch() {
		criteria.setLoginName( loginIdField.getText());
		criteria.setFirstName( firstNameField.getText());
		criteria.setLastName( lastNameField.getText());
		criteria.setDepartment( emailField.getText());
		criteria.setEmailAddress( phoneField.getText());
		criteria.setMiddleInitial( faxField.getText());
		criteria.setMobile( groupField.getSelectedId());

		try {
			resultsModel.search(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(ex);
		}
		showWaitCursor();
	}

	/**
	 * Display a message in the status bar at the bottom of this dialog
	 */
	public void setStatus(String str) {
		statusLabel.setText(str);
		statusLabel.updateUI();
	}

	public void restoreCursor() {
		this.setCursor(Cursors.DEFAULT);
	}

	public void showWaitCursor() {
		this.setCursor( Cursors.WAIT);
	}

	/**
	 * Acts on the table's selection, not on the click point, so nothing happens when no row is
	 * selected (index -1) or getPersonAt returns null; any exception, including one thrown by the
	 * listener, ends in a plain message box.
	 */
	public void onRowSelected(MouseEvent e) {
		try {
			int selectedRow = resultsTable.getSelectedRow();
			if( selectedRow >= 0) {
				OperatorUser selectedItem = this.getPersonAt( selectedRow);
				if( selectedItem != null) {
					this.selectionListener.itemSelected( selectedItem);
					this.setStatus( selectedItem.getLoginName()+" is selected.");
				}
			}
		} catch( Exception ex) {
			ex.printStackTrace();

			JOptionPane.showMessageDialog( this,
				"Communicating with server, try again later.",
				"Info",
				JOptionPane.PLAIN_MESSAGE);
		}
	}

	/**
	 * Looks up the profile by the person's operator id through the DesktopServiceClient singleton,
	 * on the event thread that delivered the click; any failure along the way shows the same
	 * message box as a selection failure.
	 */
	public void onRowOpened(MouseEvent e) {
		try {
			int selectedRow = resultsTable.getSelectedRow();
			if( selectedRow >= 0) {
				OperatorUser selectedItem = this.getPersonAt( selectedRow);
				if( selectedItem != null) {
					String userId = selectedItem.getOperatorId();
					DesktopServiceClient service = DesktopServiceClient.getInstance();
					UserInfo user = service.getUserProfile( userId);
					UserProfileDialog userProfile = UserProfileDialog.showProfile( user);
					userProfile.show();
				}
			}
		} catch( Exception ex) {
			ex.printStackTrace();

			JOptionPane.showMessageDialog( this,
				"Communicating with server, try again later.",
				"Info",
				JOptionPane.PLAIN_MESSAGE);
		}
	}

	/**
	 * Uses the table row index directly as an index into the model's list, so rows and list order
	 * must match; a null list gives null, and an index outside the list, such as row 5 with 3
	 * results, throws inside the try, is printed, and also gives null.
	 */
	public OperatorUser getPersonAt(int selectedRow) {
		OperatorUser person = null;

		List people = this.resultsModel.getResults();
		try {
			if( people != null)
				person = (OperatorUser)people.get( selectedRow);
		} catch( Exception ex) {
			ex.printStackTrace();
		}

		return person;
	}

}
