package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Holds the property import panel for the upload window; OK reports the chosen property file,
 * document class and subfolder naming back to the transfer panel.
 */
public class MetadataDialog extends JDialog {
  TransferPanel transferPanel = null;
  PropertyImportPanel importPanel = null;

  /**
   * Each call builds a new dialog; the import panel comes from PropertyImportPanel.getInstance.
   */
  public static MetadataDialog create(TransferPanel transferPanel) {
    return new MetadataDialog(transferPanel);
  }

  private MetadataDialog(TransferPanel transferPanel) {
    super(transferPanel.dialog, "Metadata File", false); // modeless: it opens the class chooser
    this.transferPanel = transferPanel;
    importPanel = PropertyImportPanel.getInstance(this);
    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOk();
      }
    });
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(importPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(transferPanel);
  }

  /**
   * The only place the choices are reported back. Closing the window any other way reports
   * nothing.
   */
  void onOk() {
    transferPanel.setMetadataStatus(importPanel.getFileName());
    transferPanel.setDocumentClass(importPanel.getStatus(), importPanel.getDocumentTypeId());
    transferPanel.setSubfolder(importPanel.getNameLabels());
    dispose();
  }
}
