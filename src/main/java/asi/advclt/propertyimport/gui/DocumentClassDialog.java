/*
 * Shared, lazily built dialog that wraps the DocumentClassPanel singleton with Ok and Close
 * buttons. Ok reports the chosen class name to the PropertyImportPanel callback, sets
 * FileTableLoader's columns and line count from the panel's selection, then disposes; Close only
 * disposes. The static instance survives dispose, so later getInstance calls reopen the same
 * dialog.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class DocumentClassDialog extends JDialog
{
  private static DocumentClassDialog instance = null;
  DocumentClassPanel classPanel = null;
  JButton closeButton = null;
  JButton okButton = null;
  JPanel buttonPanel = null;
  JFrame parentFrame = null;

  PropertyImportPanel callback = null;

  public static DocumentClassDialog getInstance(PropertyImportPanel callback)
    throws Exception
  {
    // Only the first call creates and initializes the dialog, so a callback passed on any later
    // call is ignored.
    if (instance == null)
    {
      instance = new DocumentClassDialog(MainFrame.getInstance());
      instance.initialize(callback);
    }
    return instance;
  }

  private DocumentClassDialog(JFrame frame)
  {
    super(frame);
  }

  private void initialize(PropertyImportPanel callback)
    throws Exception
  {
    this.callback = callback;
    classPanel = DocumentClassPanel.getInstance();
    this.setTitle("Choose Document Class Window");

    okButton = new JButton();
    okButton.setText(" Ok ");
    okButton.setSize(100, 50);
    okButton.addActionListener(new ActionListener()
    {
      DocumentClassDialog target = DocumentClassDialog.this;

      @Override
      public void actionPerformed(ActionEvent evt)
      {
        target.onOk(evt);
      }
    });

    closeButton = new JButton();
    closeButton.setText("Close");
    closeButton.setSize(100, 50);
    closeButton.addActionListener(new ActionListener()
    {
      DocumentClassDialog target = DocumentClassDialog.this;

      @Override
      public void actionPerformed(ActionEvent evt)
      {
        target.onClose(evt);
      }
    });

    this.getContentPane().add("Center", classPanel);
    // pack runs before the button row is added, and setSize below then replaces the packed size
    // with a fixed 500 by 300.
    this.pack();

    buttonPanel = new JPanel();
    buttonPanel.add(okButton, null);
    buttonPanel.add(closeButton, null);
    classPanel.add(buttonPanel, BorderLayout.SOUTH);

    this.setSize(500, 300);
    Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
    java.awt.Dimension wh = getSize();
    if (wh.height > ss.height)
    {
      wh.height = ss.height;
    }
    if (wh.width > ss.width)
    {
      wh.width = ss.width;
    }
    // The clamped size is centred and shifted 60 right and 20 down; on a 1920 by 1080 screen a 500
    // by 300 dialog lands at 770, 410.
    this.setLocation((ss.width - wh.width) / 2 + 60, (ss.height - wh.height) / 2 + 20);
  }

  void onOk(ActionEvent evt)
  {
    // The callback is updated first, then table columns come from the panel's details and the line
    // count from the selected class id.
    callback.setStatus(classPanel.getSelectedClassName());
    callback.updateChooseButtonState();

    asi.advclt.FileTableLoader.initColumns(classPanel.getDetails());
    asi.advclt.FileTableLoader.setLineCount(classPanel.getSelectedClassId());
    this.dispose();
  }

  void onClose(ActionEvent evt)
  {
    this.dispose();
  }
}
