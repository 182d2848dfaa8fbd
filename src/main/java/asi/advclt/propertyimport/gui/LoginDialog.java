/*
 * Login window for the client, shared through a lazily built singleton. initComponents lays out
 * the form, prefills login name, server and instance path from AdvClientMain, and starts a
 * background domain fetch. A login validates the fields, writes host, port and path into both
 * AdvClientMain's static fields and AppSettings, rebuilds the ServerConnection URL, and sends two
 * encodings of the password to DirMonClient; success shows the MainFrame and disposes this dialog.
 * Cancel and closing the window both end the process.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LoginDialog extends JDialog
{
  JPanel mainPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JLabel loginNameLabel = new JLabel();
  JLabel passwordLabel = new JLabel();
  JLabel serverLabel = new JLabel();
  JLabel unusedLabel = new JLabel();
  JLabel domainLabel = new JLabel();
  JLabel messageLabel = new JLabel();

  JTextField serverField = new JTextField();
  JTextField instanceField = new JTextField();

  JTextField loginNameField = new JTextField();
  JPasswordField passwordField = new JPasswordField();

  JButton cancelButton = new JButton();
  JButton loginButton = new JButton();
  JButton optionsButton = new JButton();
  BorderLayout unusedLayout = new BorderLayout();
  BorderLayout borderLayout = new BorderLayout();

  /**
   * Editable, so a domain missing from the fetched list can still be typed; validateInput reads
   * whatever item is selected or entered.
   */
  JComboBox domainComboBox = null;
  JButton retrieveDomainButton = new JButton();
  JLabel statusLabel = new JLabel();


  /**
   * Filled by validateInput just before login; domain is then overwritten in onLogin with the
   * domain from AdvClientMain.loginConfig.
   */
  String loginName = null;
  String password = null;
  String domain = null;
  /**
   * Created at the end of initComponents and used by encodePassword, so login only works after
   * initialization.
   */
  asi.utility.Hasher passwordEncoder = null;

  private static LoginDialog instance = null;
  /**
   * Builds and initializes the dialog once; later calls, even after dispose, return the same
   * object with its earlier field contents.
   */
  public static LoginDialog getInstance()
  	throws Exception
  {
  	if (instance == null)
  	{
  	  instance = new LoginDialog();
  	  instance.initComponents();
  	}
  	return instance;
  }

  private LoginDialog()
  {}

  //Component initialization
  public void initComponents()
    throws Exception
  {
    getContentPane().setBackground( SystemColor.control );
    // Closing this dialog terminates the JVM: processWindowEvent calls exit for the event (a
    // JDialog does not accept EXIT_ON_CLOSE).
    setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
    setTitle( "OpenEDMS Login" );
    getContentPane().setLayout( borderLayout );
    // With no layout manager, every child of mainPanel is placed by its setBounds rectangle.
    mainPanel.setLayout( null );
    passwordField.setToolTipText( "" );
    passwordField.setFocusAccelerator( 'P' );
    passwordField.setText( "" );

    // Prefills the login name from AdvClientMain.metadata when that is set; otherwise the field
    // starts empty.
    if (AdvClientMain.metadata != null)
    {
      loginNameField.setText( AdvClientMain.metadata );
    }

    passwordField.setBounds( new Rectangle( 169, 110, 148, 21 ) );
    loginNameLabel.setText( "Login Name" );
    loginNameLabel.setBounds( new Rectangle( 25, 74, 120, 16 ) );
    loginNameLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    passwordLabel.setText( "Password" );
    passwordLabel.setBounds( new Rectangle( 25, 112, 120, 16 ) );
    passwordLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    serverLabel.setText( "Server" );
    serverLabel.setVerticalAlignment( SwingConstants.CENTER );
    serverLabel.setVerticalTextPosition( SwingConstants.CENTER );
    serverLabel.setBounds( new Rectangle( 25, 36, 45, 16 ) );
    domainLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    domainLabel.setText( "Domain" );
    domainLabel.setVerticalAlignment( SwingConstants.CENTER );
    domainLabel.setVerticalTextPosition( SwingConstants.CENTER );
    domainLabel.setBounds( new Rectangle( 25, 152, 120, 16 ) );
    loginNameField.setBounds( new Rectangle( 169, 72, 148, 21 ) );
    serverField.setEditable( true );
    serverField.setBounds( new Rectangle( 70, 35, 168, 21 ) );
    instanceField.setEditable( true );
    instanceField.setBounds( new Rectangle( 240, 35, 140, 21 ) );
    instanceField.setText( AdvClientMain.servletPath );

    messageLabel.setForeground( Color.gray );
    messageLabel.setHorizontalAlignment( SwingConstants.LEFT );
    messageLabel.setHorizontalTextPosition( SwingConstants.LEFT );
    messageLabel.setText( "" );
    messageLabel.setBounds( new Rectangle( 169, 189, 175, 21 ) );
    optionsButton.setText( "Options" );
    optionsButton.addActionListener( new OptionsActionListener( this ) );
    cancelButton.setText( "Cancel" );
    cancelButton.addActionListener( new LoginCancelActionListener( this ) );
    loginButton.setActionCommand( "jButtonOk" );
    loginButton.setSelected( true );
    loginButton.setText( "Login" );
    loginButton.setDefaultCapable( true );
    loginButton.addActionListener( new LoginActionListener( this ) );
    buttonPanel.setBounds( new Rectangle( 0, 223, 400, 55 ) );
    domainComboBox = new JComboBox<>();
    domainComboBox.setEnabled( true );
    domainComboBox.setEditable( true );
    domainComboBox.setBounds( new Rectangle( 169, 151, 148, 23 ) );
    retrieveDomainButton.setText( "Retrieve Domain" );
    retrieveDomainButton.addActionListener( new RetrieveDomainListener( this ) );
    statusLabel.setBounds( new Rectangle( 25, 191, 120, 16 ) );
    statusLabel.setVerticalTextPosition( SwingConstants.CENTER );
    statusLabel.setVerticalAlignment( SwingConstants.CENTER );
    statusLabel.setText( "Status" );
    statusLabel.setHorizontalAlignment( SwingConstants.TRAILING );
    getContentPane().add( mainPanel, BorderLayout.CENTER );

    buttonPanel.add( retrieveDomainButton, null );
    buttonPanel.add( loginButton, null );
    buttonPanel.add( cancelButton, null );
    buttonPanel.add( optionsButton, null );
    JLabel label = new JLabel( "Copyright (c) Sample Software Ltd. 2006." );
    buttonPanel.add( label, BorderLayout.SOUTH );
    mainPanel.add( domainLabel, null );
    mainPanel.add( buttonPanel, null );
    mainPanel.add( loginNameField, null );
    mainPanel.add( passwordField, null );
    mainPanel.add( serverField, null );
    mainPanel.add( instanceField, null );
    mainPanel.add( serverLabel, null );
    mainPanel.add( loginNameLabel, null );
    mainPanel.add( passwordLabel, null );
    mainPanel.add( domainComboBox, null );

    mainPanel.add( statusLabel, null );
    mainPanel.add( messageLabel, null );
    mainPanel.add( buttonPanel, BorderLayout.CENTER );
    Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();

    // Fixed 400 by 330, clamped to the screen and centred: on 1920 by 1080 it sits at 760, 375.
    setSize( new java.awt.Dimension( 400, 330 ) );
    Dimension wh = getSize();
    if (wh.height > ss.height)
    {
      wh.height = ss.height;
    }
    if (wh.width > ss.width)
    {
      wh.width = ss.width;
    }
    setLocation( (ss.width - wh.width) / 2, (ss.height - wh.height) / 2 );

    String host = AdvClientMain.getHostWithPort();
    serverField.setText( host );
    getRootPane().setDefaultButton( loginButton );
    // Runs after serverField and instanceField are filled, because loadDomains first calls
    // validateServer, which reads them.
    loadDomains();

    passwordEncoder = new asi.utility.Hasher();
  }

  //Exit the application
  void onCancel( ActionEvent e )
  {
    exit();
  }

  /**
   * Stores the current server fields into AdvClientMain and AppSettings before the options dialog
   * opens, so it starts from what was typed.
   */
  void onOptions( ActionEvent e )
  {
    try
    {
      saveSettings();
      AdvancedOptionsDialog o = AdvancedOptionsDialog.getInstance();
      o.show();
    }
    catch (Exception ex)
    {
    }
  }

  //Log in and open the main window
  void onLogin( ActionEvent e )
  {
    try
    {
      // login shows its own warning on failure, so a false result needs no further message here.
      if (login())
      {
        domain = AdvClientMain.loginConfig.getDomainName();
        MainFrame m = MainFrame.getInstance();
        StringBuffer sb = new StringBuffer();
        sb.append( "@ " );
        sb.append( domain );
        // The server label reads @ followed by the domain, for example @ sales.
        m.serverLabel.setText( sb.toString() );
        m.show();
        this.dispose();
      }

    }
    catch (Exception ex)
    {
      // Any exception from login or from opening the main frame ends in the same generic warning,
      // with the trace printed to standard error.
      ex.printStackTrace();
      JOptionPane.showMessageDialog( this, "System Error, please contact system admin", "Info", JOptionPane.WARNING_MESSAGE );
    }
  }

  /**
   * Unlike validateServer, it neither rejects a blank server nor rebuilds the ServerConnection
   * URL.
   */
  private void saveSettings()
  {
    String server = serverField.getText();
    String host = DirMonClient.getHost( server );
    int port = DirMonClient.getPort( server );
    String path = instanceField.getText();
    AdvClientMain.host = host;
    AdvClientMain.port = port;
    AdvClientMain.servletPath = path;
    AppSettings aps = AppSettings.getInstance();
    aps.setHost( host );
    aps.setPort( port );
    aps.setServletPath( path );
  }

  /**
   * A blank server field shows a warning and changes no settings; otherwise host and port are
   * split from the field by DirMonClient, stored with the instance path, and combined with the
   * secure, trust store and keystore settings from AppSettings to build the connection URL.
   */
  private boolean validateServer()
  {
    boolean flag = false;
    String server = serverField.getText();
    if (server.trim().length() != 0)
    {
      String host = DirMonClient.getHost( server );
      int port = DirMonClient.getPort( server );
      String path = instanceField.getText();

      AppSettings aps = AppSettings.getInstance();
      aps.setHost( host );
      aps.setPort( port );
      aps.setServletPath( path );
      boolean secure = aps.isSecure();
      boolean local = aps.isTrustStoreEnabled();
      String apppath = aps.getKeystorePath();

      AdvClientMain.host = host;
      AdvClientMain.port = port;
      AdvClientMain.servletPath = path;
      AdvClientMain.secure = secure;
      ServerConnection.getInstance().buildUrl( server, path, secure, local, apppath );
      flag = true;
    }
    else
    {
      JOptionPane.showMessageDialog( this, "Please input 'Server'", "Info", JOptionPane.WARNING_MESSAGE );
    }
    return flag;
  }

  private boolean validateInput()
  {
    // Checks run in order server, login name, password, stopping at the first warning; name and
    // password are trimmed, so a password with surrounding spaces is sent without them.
    boolean flag = validateServer();
    if (flag)
    {
      if (loginNameField.getText().trim().length() == 0)
      {
        JOptionPane.showMessageDialog( this, "Please input 'Login Name'", "Info", JOptionPane.WARNING_MESSAGE );
        return false;
      }
      loginName = loginNameField.getText().trim();
      if (passwordField.getText().trim().length() == 0)
      {
        JOptionPane.showMessageDialog( this, "Please input 'Password'", "Info", JOptionPane.WARNING_MESSAGE );
        return false;
      }
      password = passwordField.getText().trim();
      domain = domainComboBox.getSelectedItem().toString();
      AppSettings aps = AppSettings.getInstance();
      // Only the user name is saved to AppSettings, and only once every check has passed.
      aps.setUsername( loginName );
    }
    return flag;
  }

  public static void setFontRecursive( java.awt.Container parent, java.awt.Font font )
  {
    // Recurses only into JPanel children; any other container gets the font itself but its
    // children are not visited.
    java.awt.Component[] comp = parent.getComponents();
    for (int i = 0; i < comp.length; i++)
    {
      java.awt.Component child = comp[i];
      if (child instanceof javax.swing.JPanel)
      {
        setFontRecursive( (javax.swing.JPanel)child, font );
      }
      child.setFont( font );
    }
  }

  public static void applyFont( java.awt.Font font )
  {
    // Does nothing until getInstance has created the dialog.
    if (instance != null)
    {
      setFontRecursive( instance.getContentPane(), font );
    }
  }

  private boolean login()
   throws Exception
  {
    boolean flag = false;
    if (validateInput())
    {
      // Sends both the Hasher encoding and the encodeShiftedHex form of the same trimmed password.
      flag = DirMonClient.getInstance().login( loginName, encodePassword( password ), hashPassword( password ), domain );
      if (!flag)
      {
        JOptionPane.showMessageDialog( this, "Failed to login to the system", "Info", JOptionPane.WARNING_MESSAGE );
      }
    }
    return flag;
  }

  /**
   * encode the user provided plain password into encoded password
   */
  private String encodePassword( String pwd )
  {
    return passwordEncoder.encode( pwd );
  }

  /**
   * hash the user provided plain password
   */
  private String hashPassword( String pwd )
  {
    return asi.edmsapi.WebFormHelper.encodeShiftedHex( pwd );
  }

  //Overridden so we can exit when window is closed
  protected void processWindowEvent( WindowEvent e )
  {
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      // exit runs before super, so listeners never receive this closing event and DISPOSE_ON_CLOSE
      // never acts.
      exit();
    }
    super.processWindowEvent( e );
  }

  void exit()
  {
    // Status 0 for both Cancel and window close.
    System.exit( 0 );
  }

  private void loadDomains()
  {
    // The result is ignored, so the loader thread starts even when the server is blank and a
    // warning was shown.
    validateServer();
    Cursor sc = Cursors.waitCursor;
    // The wait cursor stays until setStatus restores the default cursor.
    setCursor( sc );
    ServerListLoader dsl = new ServerListLoader( this );
    dsl.start();
    messageLabel.setText( "Retrieving domain list" );
  }

  public void setStatus( String msg )
  {
    messageLabel.setText( msg );
    setCursor( Cursors.defaultCursor );
    repaint();
  }

  /**
   * Re-fetches domains using whatever server and path are currently typed.
   */
  void onRetrieveDomain( ActionEvent e )
  {
    loadDomains();
  }
}
