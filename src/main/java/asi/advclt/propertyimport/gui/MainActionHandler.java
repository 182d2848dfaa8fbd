/*
 * Single download dialog built lazily by getInstance and kept for the life of the program.
 * setEntry must be called before OK is pressed, since handleAction reads the entry's name, type,
 * id and size. OK validates the DownloadPanel, starts a DownloadThread with the chosen local
 * directory and the login's user id, then closes; any other source only closes. The font from
 * AppSettings is applied when built and can be reapplied later through applyFontToInstance.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Download window: asks where to save the selected server folder or file, then downloads it on a
 * DownloadThread. One instance, owned by MainFrame.
 */
public class MainActionHandler extends JDialog {

  private static MainActionHandler instance = null;

  DownloadPanel panel = new DownloadPanel();
  JButton okButton = new JButton("OK");
  JButton cancelButton = new JButton("Cancel");
  BarFileEntry entry = null;

  /**
   * The frame argument is used only on the first call; later calls return the existing dialog with
   * its original owner.
   */
  public static MainActionHandler getInstance(MainFrame frame) {
    if (instance == null) {
      instance = new MainActionHandler(frame);
    }
    return instance;
  }

  private MainActionHandler(MainFrame frame) {
    // The two-argument JDialog constructor makes a modeless dialog, so the main window stays
    // usable while it is open.
    super(frame, "Download Window");
    okButton.addActionListener(new ActionDispatcher(this));
    cancelButton.addActionListener(new DelegateActionListener(this));
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    setSize(420, 220);
    setLocationRelativeTo(frame);
    applyFont(AppSettings.getInstance().getFont());
  }

  public void setEntry(BarFileEntry entry) {
    this.entry = entry;
    // The entry must not be null, since its name is read at once.
    panel.statusLabel.setText(entry.name);
  }

  /**
   * OK starts the download of the entry (a folder when its resType is "D") into the chosen
   * directory; Cancel only closes.
   */
  void handleAction(ActionEvent e) {
    if (e.getSource() == okButton) {
      // Returning here skips dispose, so invalid input leaves the dialog open for correction.
      if (!panel.validateInput()) {
        return;
      }
      String local = panel.pathField.getText();
      String userDir = AdvClientMain.loginConfig.getUserId();
      DownloadThread thread = null;
      // A folder download gets the entry name and the local directory; a file download gets the
      // full target path, for example local "C:\dl" and name "a.pdf" give "C:\dl\a.pdf", plus the
      // expected size.
      if ("D".equals(entry.resType)) {
        thread = new DownloadThread(entry.name, local, userDir, entry.resId);
      } else {
        thread = new DownloadThread(new File(local, entry.name).getPath(), entry.size, local, userDir, entry.resId);
      }
      // The transfer runs on its own thread, so the dialog closes without waiting for it.
      thread.start();
    }
    dispose();
  }

  public void applyFont(Font font) {
    panel.applyFont(font);
  }

  /**
   * Does nothing when the dialog was never created.
   */
  public static void applyFontToInstance(Font font) {
    if (instance != null) {
      instance.applyFont(font);
    }
  }
}
