/*
 * Builds the application's main window: a menu bar, a toolbar, the document tree in the center,
 * and a status bar with the login id and server. Each menu item and toolbar button gets a small
 * listener that calls back into a method here. These methods read the current selection through a
 * RecordBuilder and then open the upload, import, download, encryption or folder-property dialogs,
 * or delete a resource through DirMonClient. getInstance creates the one frame lazily and runs
 * initComponents once. Closing the window flushes AdvClientMain and ends the JVM.
 */
package asi.advclt.propertyimport.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import asi.advclt.docimp.FtpConfig;
import asi.edms.data.OperatorUser;
import asi.utility.Logger;

public class MainFrame extends JFrame implements ItemSelectionListener, ActionListener
{
  /**
   * Set by the first getInstance call and returned by every later one.
   */
  private static MainFrame instance = null;
  JPanel contentPanel;
  JMenuBar menuBar = new JMenuBar();
  JMenu fileMenu = new JMenu();
  JMenuItem createFolderItem = new JMenuItem();
  JMenuItem unusedItem = new JMenuItem();
  JMenuItem deleteItem = new JMenuItem();
  JMenuItem editFolderItem = new JMenuItem();
  JMenuItem exitItem = new JMenuItem();
  JMenuItem encryptionItem = new JMenuItem("File Encryption");
  JMenu transferMenu = new JMenu();
  JMenuItem uploadItem = new JMenuItem();
  JMenuItem importItem = new JMenuItem();
  JMenuItem downloadItem = new JMenuItem();
  JMenuItem protocolItem = new JMenuItem();
  JMenuItem rootDirectoryItem = new JMenuItem();
  JMenuItem statusReportItem = new JMenuItem();
  JMenu optionsMenu = new JMenu();
  JMenuItem fontItem = new JMenuItem();
  JMenu workflowMenu = new JMenu();
  JMenuItem designerItem = new JMenuItem();
  JMenuItem templateItem = new JMenuItem();
  JMenuItem scannerItem = new JMenuItem();
  /**
   * Created on first use by showEncryptionWindow; the same dialog object is shown again on every
   * later request.
   */
  EncryptionDialog encryptionDialog = null;

  JToolBar toolBar = new JToolBar();
  JButton uploadButton = new JButton();
  JButton importButton = new JButton();
  JButton downloadButton = new JButton();
  JButton transferLogButton = new JButton();
  JButton rootButton = new JButton();
  JButton retryButton = new JButton();
  JButton stopButton = new JButton();
  JButton searchButton = new JButton();
  JToggleButton rolloverToggle = new JToggleButton();
  JLabel transferStatusLabel = new JLabel();
  BorderLayout borderLayout = new BorderLayout();
  GridLayout gridLayout = new GridLayout();
  BorderLayout statusLayout = new BorderLayout();
  JPanel statusPanel = new JPanel();
  JLabel userLabel = new JLabel();
  JLabel serverLabel = new JLabel();
  JLabel statusLabel = new JLabel();
  JLabel spareLabel = new JLabel();
  JPanel leftStatusPanel = new JPanel();
  JPanel centerStatusPanel = new JPanel();
  JPanel rightStatusPanel = new JPanel();

  AdvClientMain mainApp = null;
  FtpConfig loginConfig = null;
  DocBrowserPanel fileTree = null;
  RecordBuilder recordBuilder = null;
  String serverName = null;
  /**
   * Logger that setStatusText also writes each status message to.
   */
  private Logger statusSink = null;

  private MainFrame()
  {
    // AdvClientMain.loginConfig must already be set, because initComponents reads the login id and
    // the workflow flag from it.
    loginConfig = AdvClientMain.loginConfig;
    // Window events are enabled here so that processWindowEvent receives WINDOW_CLOSING even
    // though no WindowListener is added.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

  public static MainFrame getInstance() throws Exception
  {
    if ( MainFrame.instance == null )
    {
      // The instance is stored before initComponents runs. If initComponents throws, later calls
      // return the partly built frame without running it again.
      MainFrame.instance = new MainFrame();
      MainFrame.instance.initComponents();
    }

    return MainFrame.instance;
  }

  private void initComponents() throws Exception
  {
    this.statusSink = Logger.getInstance();
    this.mainApp = AdvClientMain.getInstance();
    this.fileTree = new DocBrowserPanel( this );
    this.setTitle("OpenEDMS Desktop (v3.5)");
    // The frame's own content pane is reused and given the BorderLayout before any child is added
    // to it.
    this.contentPanel = ( JPanel ) this.getContentPane();
    this.contentPanel.setLayout(borderLayout);

    // the menus
    this.fileMenu.setText("File");
    this.createFolderItem.setText("Create Folder");
    this.createFolderItem.addActionListener( new TreeEventActionListener(this) );
    this.deleteItem.setText("Delete Folder/File");
    // The Delete and Edit items both use this frame as their listener. actionPerformed tells them
    // apart by the action command, which defaults to the item's text.
    this.deleteItem.addActionListener( this );
    this.editFolderItem.setText("Edit Folder Property");
    this.editFolderItem.addActionListener( this );
    this.exitItem.setText("Exit");
    this.exitItem.addActionListener( new WindowRefreshListener(this) );
    this.fileMenu.add(createFolderItem);
    this.fileMenu.add(deleteItem);
    this.fileMenu.add(editFolderItem);
    this.fileMenu.add( encryptionItem );
    // The root-directory and status-report items appear in the File menu, although their text and
    // listeners are set in the Transfer block below.
    this.fileMenu.add( rootDirectoryItem );
    this.fileMenu.add( statusReportItem );
    this.fileMenu.addSeparator();
    this.fileMenu.add(exitItem);

    // the menus
    this.transferMenu.setText("Transfer");
    this.protocolItem.setText("Protocol Configuration");
    this.protocolItem.addActionListener( new KeyForwardingListener(this) );
    this.uploadItem.setText("Upload File/Folder");
    this.uploadItem.addActionListener(new UploadWindowListener(this));
    this.importItem.setText("Import Archive");
    this.importItem.addActionListener( new ImportMenuActionListener(this) );
    this.downloadItem.setText("Download File/Folder");
    this.downloadItem.addActionListener( new NotifyActionListener(this) );
    this.encryptionItem.addActionListener( new EncryptionMenuActionListener(this) );
    this.rootDirectoryItem.setText("System Root Directory");
    this.rootDirectoryItem.addActionListener( new MainFrameActionListener(this) );
    this.statusReportItem.setText("Status Report");
    this.statusReportItem.addActionListener( new TransferLogActionListener(this) );
    this.scannerItem.setText("Scanner Control");
    this.scannerItem.addActionListener( new UploadActionListener(this) );
    this.transferMenu.add(uploadItem);
    this.transferMenu.add(importItem);
    this.transferMenu.add(downloadItem);
    this.transferMenu.addSeparator();
    this.transferMenu.add( scannerItem );

    // the menus
    this.optionsMenu.setText("Options");
    this.fontItem.setText("Font");
    this.fontItem.addActionListener(new FontMenuActionListener(this));
    this.optionsMenu.add(fontItem);
    // The protocol item is placed in the Options menu, while its text and listener are set in the
    // Transfer block.
    this.optionsMenu.add(protocolItem);

    // the menus
    this.workflowMenu.setText("Workflow");
    this.designerItem.setText("Designer");
    this.templateItem.setText("Template");
    // Each workflow item gets its own listener instance, and getDesignerItem and getTemplateItem
    // expose both items to other code.
    this.designerItem.addActionListener( new WorkflowMenuActionListener(this) );
    this.templateItem.addActionListener( new WorkflowMenuActionListener(this) );
    this.workflowMenu.add( designerItem );
    this.workflowMenu.add( templateItem );

    this.menuBar.add(fileMenu);
    this.menuBar.add(transferMenu);
    this.menuBar.add(optionsMenu);
    // The Workflow menu is added only when the login enabled workflow at build time; it is not
    // added later if that changes.
    if ( AdvClientMain.loginConfig.isWorkflowEnabled() )
    {
      this.menuBar.add(workflowMenu);
    }
    this.setJMenuBar( menuBar );

    // the toolbar
    uploadButton.setIcon( Icons.getUploadIcon() );
    uploadButton.addActionListener(new UploadWindowListener(this) );
    uploadButton.setToolTipText("Upload");
    importButton.setIcon( Icons.getImportIcon() );
    importButton.addActionListener(new DetailsViewerActionListener(this) );
    importButton.setToolTipText("Import");
    downloadButton.setIcon( Icons.getDownloadIcon() );
    downloadButton.addActionListener(new DownloadActionListener(this) );
    downloadButton.setToolTipText("Download");
    transferLogButton.setIcon( Icons.getLogIcon() );
    transferLogButton.addActionListener( new TransferLogActionListener(this) );
    transferLogButton.setToolTipText("File Transfer Log");
    rootButton.setIcon( Icons.getSystemRootIcon() );
    rootButton.addActionListener(new WindowActionListener(this) );
    rootButton.setToolTipText("System Root Directory");
    retryButton.setIcon( Icons.getRetryIcon() );
    retryButton.addActionListener(new RestartUploadListener(this) );
    retryButton.setToolTipText("Retry current transaction");
    stopButton.setIcon( Icons.getStopIcon() );
    stopButton.addActionListener(new CancelUploadAction(this) );
    stopButton.setToolTipText("Stop current transaction");
    searchButton.setIcon( Icons.getSearchUserIcon() );
    searchButton.addActionListener( new NextPageAction(this) );
    searchButton.setToolTipText("Search User");
    toolBar.add(uploadButton);
    toolBar.add(importButton);
    toolBar.add(downloadButton);
    toolBar.addSeparator();
    toolBar.add( rootButton );
    toolBar.add( transferLogButton );
    toolBar.add( retryButton );
    toolBar.add( stopButton );
    toolBar.add( searchButton );
    toolBar.addSeparator();
    toolBar.setRollover(true);

    // transfer count
    this.transferStatusLabel.setText("Transfer Status:");
    this.userLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    this.serverLabel.setHorizontalAlignment(SwingConstants.RIGHT );

    // content
    this.contentPanel.add( fileTree, BorderLayout.CENTER);
    this.contentPanel.add(statusPanel, BorderLayout.SOUTH);
    this.centerStatusPanel.add(statusLabel, BorderLayout.WEST);
    this.statusLabel.setText("please use the Status Report to view the full transaction log");
    this.leftStatusPanel.add( this.transferStatusLabel, null );
    this.rightStatusPanel.add(this.userLabel, null);
    this.rightStatusPanel.add(this.serverLabel, null);
    // The lock icon appears beside the login id only when AdvClientMain.secure is true.
    if ( AdvClientMain.secure == true )
    {
      this.userLabel.setIcon( Icons.getLockIcon() );
    }
    this.statusPanel.setLayout(this.statusLayout);
    this.statusPanel.add(this.leftStatusPanel, BorderLayout.WEST);
    this.statusPanel.add(this.centerStatusPanel, BorderLayout.CENTER);
    this.statusPanel.add(this.rightStatusPanel, BorderLayout.EAST);

    this.contentPanel.add( toolBar, BorderLayout.NORTH );
    this.userLabel.setText( this.loginConfig.getLoginId() );
    // The server name is read once, here; nothing in this class updates the label afterwards.
    this.serverLabel.setText( "@ " + this.serverName );
    // Every selection-based action (upload, import, download, delete, edit) reads the current
    // folder or record through this builder.
    this.recordBuilder = new RecordBuilder( this );
    this.setSize(800, 600);
    // Example: an 800x600 frame on a 1920x1080 screen is placed at (560, 240). On a 1024x500
    // screen the height is clamped to 500, giving (112, 0). The clamp only changes the Dimension
    // copy used for the offset; the frame itself stays 800x600.
    Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frame = this.getSize();
    if ( frame.height > screen.height )
    {
      frame.height = screen.height;
    }
    if ( frame.width> screen.width )
    {
      frame.width = screen.width;
    }
    this.setLocation((screen.width-frame.width)/2, (screen.height-frame.height)/2);
  }

  public void exitApplication()
  {
    // flush runs before System.exit(0), and exit does not return, so anything after it would never
    // run.
    this.mainApp.flush();
    System.exit( 0 );
  }

  public void showWaitCursor()
  {
    this.setCursor( Cursors.waitCursor );
  }

  public void restoreCursor()
  {
    this.setCursor( Cursors.defaultCursor );
  }

  protected void processWindowEvent( WindowEvent e )
  {
    // The superclass processes the event first. Then any close request ends the whole application,
    // whatever the default close operation is.
    super.processWindowEvent( e );
    if ( e.getID() == WindowEvent.WINDOW_CLOSING )
    {
      this.exitApplication();
    }
  }

  void openUploadWindow()
  {
    try
    {
      // The scheduler is cancelled before the upload dialog opens; openImportWindow does not
      // cancel it.
      Scheduler.cancel();
      // The folder name and id go to the login config, to the dialog's destination and to
      // GuiState, all from the same current selection.
      this.loginConfig.setFolderName( this.recordBuilder.getCurrentFolderName() );
      // The folder id is stored both in the importer's folderId and in GuiState.selectedFolderId so the
      // dialog and later actions share it.
      this.loginConfig.folderId = this.recordBuilder.getCurrentFolderId();
      UploadFolderDialog dialog = UploadFolderDialog.getInstance();
      dialog.setDestination( this.recordBuilder.getCurrentFolderName(), this.recordBuilder.getCurrentFolderId() );
      GuiState.selectedFolderId = this.recordBuilder.getCurrentFolderId();
      dialog.show();
    }
    catch( Exception e )
    {
      JOptionPane.showMessageDialog( this, e.getMessage(), "Info", JOptionPane.INFORMATION_MESSAGE );
    }
  }

  void openImportWindow()
  {
    try
    {
      // Same destination setup as openUploadWindow, but the dialog comes from
      // UploadDialog.createDialog.
      this.loginConfig.setFolderName( this.recordBuilder.getCurrentFolderName() );
      this.loginConfig.folderId = this.recordBuilder.getCurrentFolderId();
      UploadDialog dialog = UploadDialog.createDialog();
      dialog.setDestination( this.recordBuilder.getCurrentFolderName(), this.recordBuilder.getCurrentFolderId() );
      GuiState.selectedFolderId = this.recordBuilder.getCurrentFolderId();
      dialog.show();
    }
    catch( Exception e )
    {
      JOptionPane.showMessageDialog( this, e.getMessage(), "Info", JOptionPane.INFORMATION_MESSAGE );
    }
  }

  void showEncryptionWindow()
  {
    try
    {
      if ( this.encryptionDialog == null )
      {
        this.encryptionDialog = new EncryptionDialog( this );
      }
      this.encryptionDialog.show();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog( this, e.getMessage(), "Info", JOptionPane.INFORMATION_MESSAGE );
    }
  }

  void showSearchUser()
  {
    try
    {
      // restoreCursor runs only after show returns. If getInstance or show throws, the catch shows
      // the message without restoring the cursor.
      this.showWaitCursor();
      SearchView.getInstance( this ).show();
      this.restoreCursor();
    }
    catch( Exception e )
    {
      JOptionPane.showMessageDialog( this, e.getMessage(), "Info", JOptionPane.INFORMATION_MESSAGE );
    }
  }

  public int getCurrentFolderId()
  {
    return this.recordBuilder.getCurrentFolderId();
  }

  // interface method download the selected filename or directory
  public void downloadSelected()
  {
    try
    {
      // buildRecord returns null when nothing usable is selected, and the user is then asked to
      // choose a folder or file.
      BarFileEntry record = this.recordBuilder.buildRecord();
      if ( record != null )
      {
        MainActionHandler dialog = MainActionHandler.getInstance( this );
        dialog.setEntry( record );
        // The dialog is made modal, so show blocks here until the user closes it.
        dialog.setModal( true );
        dialog.show();
      }
      else
      {
        JOptionPane.showMessageDialog( this, "Please select folder or file to download", "Info", JOptionPane.INFORMATION_MESSAGE );
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  public void showTransferLog()
  {
    try
    {
      FileOpener.openPath("application.log");
    }
    catch ( Exception e )
    {
      this.showError( e );
    }
  }

  public void openRootFolder()
  {
    try
    {
      // Opens the tree row with id 0, which this method treats as the root.
      this.openFolder(0);
    }
    catch ( Exception e )
    {
      this.showError( e );
    }
  }

  //Change font of the Tree and Main frame.
  public void changeFont()
  {
    AppSettings config = AppSettings.getInstance();

    FontDialog dlg = new FontDialog(this);
    // The dialog starts out showing the saved font name, size and style from AppSettings.
    dlg.setFontSelection(config.getFontName(), config.getFontSize(), config.getFontStyle());

    dlg.setVisible(true);

    //Retrieve the selected font and apply
    Font font = dlg.getSelectedFont();

    if (font != null) //User presses OK
    {
      //Update configuration reference
      config.setFontName(font.getFamily());
      config.setFontSize(font.getSize());
      config.setFontStyle(font.getStyle());

      //Update Config file and apply to the system
      config.save();

      // The font is applied globally and then pushed to the tree and to each singleton dialog
      // listed here.
      FontUtils.setGlobalFont(font);
      this.fileTree.applyFont();
      UploadFolderDialog.applyFontToInstance(font);
      MainActionHandler.applyFontToInstance(font);
      FolderSelectionDialog.applyFontToInstance(font);
    }
  }

  public void showError( Exception e )
  {
    // Shows only the exception's message, under the title "Info", with a warning icon.
    JOptionPane.showMessageDialog( this, e.getMessage(), "Info", JOptionPane.WARNING_MESSAGE );
  }
  public void showMessage( String message )
  {
    JOptionPane.showMessageDialog( this, message, "Info", JOptionPane.WARNING_MESSAGE );
  }

  public void refreshTree()
  {
    try
    {
      this.fileTree.reload();
    }
    catch( Exception e )
    {
      this.showError( e );
    }
  }

  public void openFolder( int folderId )
  {
    try
    {
      // Errors are shown here rather than thrown, so callers such as openRootFolder never see
      // openRow's exceptions in their own catch blocks.
      this.fileTree.openRow( folderId );
    }
    catch( Exception e )
    {
      this.showError( e );
    }
  }

  public void setStatusText( String statusText )
  {
    // The same text goes to the status bar and to the Logger.
    this.statusLabel.setText( statusText );
    this.statusSink.log( statusText );
  }

  public void showProtocolConfig()
  {
    try
    {
      ProtocolConfigDialog dialog = ProtocolConfigDialog.getInstance( this );
      dialog.show();
    }
    catch ( Exception e)
    {
      this.showError( e );
    }
  }

  /**
   * OperatorUser selections are accepted through the interface, but this frame does nothing with
   * them.
   */
  public void itemSelected( OperatorUser user )
  {
  }

  public JMenuItem getDesignerItem()
  {
    return this.designerItem;
  }

  public JMenuItem getTemplateItem()
  {
    return this.templateItem;
  }

  void onCreateFolder( ActionEvent e )
  {
    this.fileTree.showCreateFolderDialog();
  }

  private void editFolderProperty() throws Exception
  {
    BarFileEntry record = this.recordBuilder.buildRecord();
    if ( record != null )
    {
      // Only entries whose resType is "D" are treated as folders.
      if ( "D".equals( record.resType ) )
      {
        Object[] message = new Object[3];
        // Example: description "[ /My Docs/Q1 ]" becomes "[/MyDocs/Q1]" once spaces are removed,
        // and then "/MyDocs/Q1" once the brackets are cut. Removing the spaceless name "Q1" (2
        // chars) leaves the path "/MyDocs/". If the spaceless name is longer than the folder
        // string, substring throws, and actionPerformed reports the error.
        String folder = record.description.replaceAll(" ", "");
        if ( folder.endsWith("]") )
        {
          // Only the trailing "]" is checked, but the first character is dropped as well.
          folder = folder.substring(1, ( folder.length() - 1 ));
        }
        String path = folder.substring(0, folder.length() - record.name.replaceAll(" ", "").length() );
        message[0] = "Current Path: " + path;
        JTextField folderName = new JTextField( record.name );
        message[1] = new LabeledPanel( "Folder Name:", folderName );
        // The checkbox starts from the record's current selected state, and its final state is
        // sent as the encryption flag.
        JCheckBox encryptionFlag = new JCheckBox( "Encrypted", record.isSelected() );
        message[2] = encryptionFlag;
        String[] options = new String[2];
        options[0] = "Yes";
        options[1] = "Cancel";
        // Cancel is the initially selected option. Closing the dialog returns -1, which, like
        // Cancel's 1, reaches the empty default and changes nothing.
        int result = JOptionPane.showOptionDialog( null,
            message,
            "Change Folder Property",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.INFORMATION_MESSAGE,
            null,
            options,
            options[1]
            );
        switch ( result )
        {
          case 0:
            // Saves the new name and encryption flag, then reopens the parent row so the tree
            // shows the change.
            DirMonClient.getInstance().editFolder( record.resId, folderName.getText(), encryptionFlag.isSelected() );
            this.fileTree.openRow( record.parentId );
          default:
        }
      }
      else
      {
        JOptionPane.showMessageDialog( this, "Please select a folder.", "Info", JOptionPane.INFORMATION_MESSAGE );
      }
    }
    else
    {
      JOptionPane.showMessageDialog( this, "Please select a folder.", "Info", JOptionPane.INFORMATION_MESSAGE );
    }
  }

  public void actionPerformed( ActionEvent ae )
  {
    // Any command other than Edit Folder Property is handled as a delete, because only the Delete
    // and Edit items register this frame as their listener.
    String action = ae.getActionCommand();

    try
    {
      if ( "Edit Folder Property".equals( action ) )
      {
        this.editFolderProperty();
      }
      else
      {
        BarFileEntry record = this.recordBuilder.buildRecord();
        if ( record != null )
        {
          // The selected resource is deleted without a confirmation prompt, then its parent row is
          // reopened to refresh the tree.
          DirMonClient.getInstance().deleteResource( record.resId );
          this.fileTree.openRow( record.parentId );
        }
        else
        {
          JOptionPane.showMessageDialog( this, "Please select a folder or file.", "Info", JOptionPane.INFORMATION_MESSAGE );
        }
      }
    }
    catch ( Exception e )
    {
      // Failures from editing or deleting, including DirMonClient errors, are printed and shown to
      // the user instead of being thrown.
      e.printStackTrace();
      JOptionPane.showMessageDialog( this, e.getMessage(), "Info", JOptionPane.INFORMATION_MESSAGE );
    }
  }
}
