/*
 * Shows a dialog that lists server documents in a DocBrowserPanel so the user can pick one file
 * for the owning EncryptionDialog. Select stores the chosen record's id in the shared
 * EncryptionRequest and copies its name into one of the owner's text fields; downloadMode decides
 * which field. The default target is the online file field. The other target is the decrypt field,
 * which accepts only a .enc file. setDownloadMode both sets that target and shows the dialog, so
 * callers use it to reopen the dialog for either purpose.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import asi.edms.data.FileRecord;
import asi.utility.FileUtil;

public class FileListDialog extends JDialog implements ActionListener
{
  private DocBrowserPanel fileTree = null;
  JButton selectButton = null;
  JButton closeButton = null;
  EncryptionDialog owner = null;
  /**
   * True targets the resource id and the online file field. False targets the index and the
   * decrypt field, and requires a .enc extension.
   */
  boolean downloadMode = true;

  public FileListDialog( EncryptionDialog owner )
  {
    super( owner );
    this.initComponents();
    // owner is assigned only after initComponents, which does not read it.
    this.owner = owner;
  }

  public void setDownloadMode( boolean downloadMode )
  {
    this.downloadMode = downloadMode;
    this.show();
  }

  public void actionPerformed( ActionEvent ae )
  {
    try
    {
      String action = ae.getActionCommand();
      if ( action.equals( "Close" ) )
      {
        this.show( false );
        return;
      }
      if ( action.equals( "Select" ) )
      {
        FileRecord record = this.fileTree.getSelectedDoc();
        // Only records of type F are accepted; a folder or an empty selection keeps the dialog
        // open and shows a prompt.
        if ( ( record != null ) && ( record.getType().equals( "F" ) ) )
        {
          String name = record.getName();
          if ( this.downloadMode == true )
          {
            EncryptionRequest.getInstance().setResourceId( record.getId() );
            this.owner.getOnlineFileField().setText( name );
          }
          else
          {
            String suffix = FileUtil.getExtension( name );
            // A null extension, or any value other than exactly ".enc", is rejected before
            // anything is stored, and the dialog stays open.
            if ( ( suffix == null ) || ( suffix.equals( ".enc" ) == false ) )
            {
              JOptionPane.showMessageDialog( this, "Please select a .enc file", "Info", JOptionPane.ERROR_MESSAGE );
              return;
            }
            EncryptionRequest.getInstance().setIndex( record.getId() );
            this.owner.getOnlineDecryptFileField().setText( name );
          }
          // The dialog is hidden only after a valid pick; it stays built and can be shown again.
          this.show( false );
        }
        else
        {
          JOptionPane.showMessageDialog( this, "Please select a document", "Info", JOptionPane.ERROR_MESSAGE );
        }
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  private void initComponents()
  {
    try
    {
      this.setName("FileListWindow");
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      this.setSize(750, 500);
      // The dialog becomes visible while it is still being built, before the content pane is set.
      this.setVisible(true);
      this.setResizable( false );
      this.setTitle( "OpenEDMS File List Window" );
      this.fileTree = new DocBrowserPanel( null );
      JPanel contentPane = new JPanel();
      JPanel buttonPanel = new JPanel();
      this.selectButton = new JButton( "Select" );
      this.selectButton.addActionListener( this );
      this.closeButton = new JButton( "Close" );
      this.closeButton.addActionListener( this );
      buttonPanel.add( this.selectButton );
      buttonPanel.add( this.closeButton );
      contentPane.setName("JFrameContentPane");
      contentPane.setLayout( new BorderLayout() );
      contentPane.add( buttonPanel, java.awt.BorderLayout.SOUTH );
      contentPane.add( this.fileTree, java.awt.BorderLayout.CENTER );
      // The listing is loaded once, at construction; later showings through setDownloadMode reuse
      // it without reloading.
      this.fileTree.reload();
      this.setContentPane(contentPane);
    }
    catch ( Throwable e )
    {
      // Any failure while building is only printed, and the constructor still returns the dialog
      // as far as it was built.
      this.logError( e );
    }
  }

  private void logError( Throwable e )
  {
    e.printStackTrace();
  }
}
