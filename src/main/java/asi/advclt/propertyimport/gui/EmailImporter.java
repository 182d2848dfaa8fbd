package asi.advclt.propertyimport.gui;

import asi.edmsapi.MailHelper;

import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.sql.Timestamp;

/**
 * Imports a single IMAP message, identified by a mail address string, into the selected folder.
 */
public class EmailImporter
{
  public static void importMessage(String mailAddress)
    throws Exception
  {
    String email = AdvClientMain.loginConfig.getEmailAddress();
    String pwd = AdvClientMain.loginConfig.getEmailPassword();
    // if email and password are not provided,
    // bring up the login dialog
    if (email == null && pwd == null)
    {
      promptLogin(mailAddress);

    }
    else
    {
      String mailHost = MailHelper.getHost(mailAddress);
      IMAPStore store = MailHelper.openStore(mailHost, email, pwd);
      if (store != null)
      {
        String folderName = MailHelper.getFolderName(mailAddress);
        // read message number (just like messageID)
        long mn = MailHelper.getMessageId(mailAddress);
        System.out.println("folder name: " + folderName + "::msg id: " + mn);
        if (folderName != null && mn > 0)
        {
          uploadMessage(store, folderName, mn);
        }
        else
        {
          showStatus("there is no email folder defined.........");
        }
      }
      else
      {
        // A failed open re-prompts with the credentials already tried.
        promptCredentials(email, pwd, mailAddress);
      }
    }
  }

  /*
   * Fetch mail message as a file and upload it to the selected folder
   */
  public static void uploadMessage(IMAPStore store, String folderName, long messageId)
    throws Exception
  {
    if (folderName != null && messageId > 0)
    {
      File mailFile = MailHelper.fetchMessageFile(store, folderName, messageId);
      File[] files = new File[1];
      files[0] = mailFile;
      // start the upload job for the selected index
      TransferLauncher.startUploadTask(files, MainFrame.getInstance().getCurrentFolderId(), null, new Timestamp(System.currentTimeMillis()), 0, false,
        3, null, 0, false);
    }
  }

  private static void showStatus(String status)
    throws Exception
  {
    MainFrame.getInstance().showMessage(status);
  }

  /*
   * Allow the user enter their mail login user name and password
   */
  private static void promptCredentials(String email, String pwd, String mailPath)
    throws Exception
  {
    ActionPanel rcp = new ActionPanel(MainFrame.getInstance(), mailPath);
    rcp.buildUi();
    rcp.setUserName(email);
    rcp.setPassword(pwd);
    rcp.show();
  }

  private static void promptLogin(String mailPath)
    throws Exception
  {
    System.out.println("no email address and password provided........");
    ActionPanel lp = new ActionPanel(MainFrame.getInstance(), mailPath);
    lp.buildUi();
    lp.show();

  }
}
