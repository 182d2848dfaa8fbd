/*
 * Modal mail login dialog: the caller builds its layout with buildUi, may prefill the address and
 * password with setUserName and setPassword, then shows it. OK sends the trimmed address and the
 * password to DirMonClient, copies them into AdvClientMain.loginConfig, closes the dialog and
 * imports the message at mailPath through EmailImporter. Any exception on that path is printed and
 * shown as a warning over the dialog. Cancel only disposes.
 */
package asi.advclt.propertyimport.gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Mail login window, shown when a dropped IMAP message needs the user's mail address and
 * password. OK stores them on the server (DIRMON saveemailinfo) and imports the message.
 */
public class ActionPanel extends JDialog {
  MainFrame owner = null;
  /**
   * Passed unchanged to EmailImporter.importMessage once the login has been saved.
   */
  String mailPath = null;
  JTextField userNameField = new JTextField();
  JPasswordField passwordField = new JPasswordField();
  JButton okButton = new JButton("OK");
  JButton cancelButton = new JButton("Cancel");

  public ActionPanel(MainFrame owner, String mailPath) {
    // The third argument makes the dialog modal, so showing it blocks the caller until OK or
    // Cancel disposes it.
    super(owner, "Mail Login", true);
    this.owner = owner;
    this.mailPath = mailPath;
  }

  public void buildUi() {
    JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
    panel.add(new JLabel("Email Address:"));
    panel.add(userNameField);
    panel.add(new JLabel("Password:"));
    panel.add(passwordField);
    okButton.addActionListener(new OwnerActionListener(this));
    cancelButton.addActionListener(new MailLoginCancelListener(this));
    panel.add(okButton);
    panel.add(cancelButton);
    getContentPane().add(panel);
    setSize(320, 130);
    setLocationRelativeTo(owner);
  }

  public void setUserName(String userName) {
    userNameField.setText(userName);
  }

  public void setPassword(String password) {
    passwordField.setText(password);
  }

  void onOk(ActionEvent e) {
    // The address is trimmed but the password is not, so spaces typed around a password stay part
    // of it.
    String email = userNameField.getText().trim();
    String pwd = new String(passwordField.getPassword());
    try {
      // The server save comes first, so loginConfig only changes after the server call returns
      // without an exception.
      DirMonClient.getInstance().saveEmailInfo(email, pwd);
      AdvClientMain.loginConfig.setEmailAddress(email);
      AdvClientMain.loginConfig.setEmailPassword(pwd);
      // The dialog is disposed before the import runs; an exception from the import still reaches
      // the catch, but the dialog is already gone.
      dispose();
      EmailImporter.importMessage(mailPath);
    } catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, ex.getMessage(), "Info", JOptionPane.WARNING_MESSAGE);
    }
  }

  void onCancel(ActionEvent e) {
    dispose();
  }
}
