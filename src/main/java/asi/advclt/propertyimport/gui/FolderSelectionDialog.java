/*
 * Lets the user pick a target folder from a PagerPanel and writes the choice into two caller text
 * fields. OK takes the panel's selected folder and stores its id in the login config, the id field
 * and GuiState.selectedFolderId, and stores its path in the path field. The root button stores 0
 * in the same places. A static instance is kept so that getInstance and applyFontToInstance can
 * reach one shared dialog, and setTargetFields can change that dialog's target fields before it is
 * shown again.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.docimp.FtpConfig;
import asi.edms.data.ResourceInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FolderSelectionDialog extends JDialog {
    PagerPanel folderTree = null;
    JButton okButton = new JButton();
    JButton rootButton = new JButton();
    JButton cancelButton = new JButton();
    /**
     * Set by the text-field constructor and by getInstance; the modal constructor leaves it
     * unchanged.
     */
    private static FolderSelectionDialog instance = null;
    FtpConfig userContext = null;

    private JTextField pathField = null;
    private JTextField idField = null;
    JPanel southPanel = new JPanel();
    BorderLayout contentLayout = new BorderLayout();
    JLabel messageLabel = new JLabel();
    String selectionMode = "W";
    JPanel northPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    BorderLayout buttonLayout = new BorderLayout();
    JLabel statusLabel = new JLabel();

    /**
     * If buildUI throws, the error is printed and the static instance is not replaced.
     */
    public FolderSelectionDialog(JTextField textField, JTextField idField) {
        try {
            userContext = AdvClientMain.loginConfig;
            pathField = textField;
            this.idField = idField;
            buildUI();
            instance = this;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private FolderSelectionDialog() {}

    /**
     * Builds a modal dialog over the given frame; it gets no target fields, and any build error is
     * dropped silently.
     */
    public FolderSelectionDialog(JDialog frame) {
        super(frame, true);
        userContext = AdvClientMain.loginConfig;
        try {
            buildUI();
        }
        catch(Exception e) {
        }
    }

    /**
     * Creates the shared dialog lazily with no target fields, so setTargetFields is needed before
     * OK or the root button writes into them.
     */
    public static FolderSelectionDialog getInstance() throws Exception {
        if(instance == null) {
            instance = new FolderSelectionDialog();

            instance.userContext = (AdvClientMain.loginConfig);
            instance.buildUI();
        }
        return instance;
    }

    public void setTargetFields(JTextField textField, JTextField idField) {
        pathField = textField;
        this.idField = idField;
    }

    private void buildUI() throws Exception {
        setTitle("Folder Selection Window");
        okButton.setBounds(new Rectangle(140, 311, 73, 25));
        okButton.setText("OK");
        folderTree = PagerPanel.getInstance(null, null);

        // Each anonymous listener captures the enclosing dialog in its instance initializer and
        // forwards the event to the matching handler.
        okButton.addActionListener(new java.awt.event.ActionListener() {
            FolderSelectionDialog owner;
            public void actionPerformed(ActionEvent e) {
                owner.onOk(e);
            }
            {
                owner = FolderSelectionDialog.this;
            }
        });

        rootButton.setBounds(new Rectangle(230, 311, 173, 25));
        rootButton.setText("System Root Directory");

        rootButton.addActionListener(new java.awt.event.ActionListener() {
            FolderSelectionDialog owner;
            public void actionPerformed(ActionEvent e) {
                owner.onSystemRoot(e);
            }
            {
                owner = FolderSelectionDialog.this;
            }
        });


        cancelButton.setBounds(new Rectangle(420, 311, 73, 25));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            FolderSelectionDialog owner;
            public void actionPerformed(ActionEvent e) {
                owner.onCancel(e);
            }
            {
                owner = FolderSelectionDialog.this;
            }
        });


        southPanel.setBounds(new Rectangle(46, 323, 98, 32));
        southPanel.setLayout(buttonLayout);
        getContentPane().setLayout(contentLayout);
        getContentPane().add(folderTree, java.awt.BorderLayout.CENTER);
        buttonPanel.add(okButton, null);
        buttonPanel.add(rootButton, null);
        buttonPanel.add(cancelButton, null);
        southPanel.add(northPanel, java.awt.BorderLayout.NORTH);
        southPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
        getContentPane().add(folderTree, java.awt.BorderLayout.CENTER);
        getContentPane().add(southPanel, java.awt.BorderLayout.SOUTH);
        southPanel.add(messageLabel, java.awt.BorderLayout.CENTER);
        Dimension dimension = java.awt.Toolkit.getDefaultToolkit().
                              getScreenSize();
        this.setSize(450, 550);
        Dimension frameSize = this.getSize();
        if (frameSize.height > dimension.height) {
            frameSize.height = dimension.height;
        }
        if (frameSize.width > dimension.width) {
            frameSize.width = dimension.width;
        }
        // Centres the dialog using its size clamped to the screen, then shifts it 100 pixels up
        // and left; the clamping changes only the value used for positioning, not the dialog's
        // size. Example: a 1920x1080 screen and a 450x550 dialog give the location (635, 165).
        this.setLocation( (dimension.width - frameSize.width) / 2 - 100,
                         (dimension.height - frameSize.height) / 2 - 100);

        folderTree.view.addMouseListener(new ClickForwarder(this));
        folderTree.reloadView();
    }

    void onCancel(ActionEvent e) {
        dispose();
    }

    /**
     * Only double clicks reload the tree view; a failed reload shows an error message and the
     * dialog stays open.
     */
    void onTreeClicked(MouseEvent e) {
        if(e.getClickCount() == 2) {
            try {
                folderTree.reloadView();
            }
            catch (Exception exc) {
                exc.printStackTrace();
                JOptionPane.showMessageDialog(this,
                        "Failed to open doc list.", "Info",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Does nothing when no folder is selected, so the dialog stays open. Any exception, such as
     * one from unset target fields, is printed and the dialog is left open.
     */
    void onOk(ActionEvent e) {
        try {
            ResourceInfo info = folderTree.getSelectedFolder();
            if(info != null) {
                int id = info.getId();
                userContext.folderId = id;
                idField.setText(String.valueOf(id));
                GuiState.selectedFolderId = id;

                pathField.setText(folderTree.getSelectedPath());
                dispose();
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * A null userContext only prints whether AdvClientMain.loginConfig is set, and the config
     * update is skipped. The id field and GuiState are still reset to 0, the path field is set,
     * and the dialog closes.
     */
    void onSystemRoot(ActionEvent e) {
       if(userContext == null)
       {
          if(AdvClientMain.loginConfig == null)
          {
              System.out.print("------------------------AdvClientMain.userContext is null--------");
          }
          else
          {
              System.out.print("------------------------AdvClientMain.userContext is not null--------");
          }
       }
       if(userContext != null)
       {
            userContext.folderId = 0;
       }
       idField.setText(String.valueOf(0));
       GuiState.selectedFolderId = 0;

       pathField.setText("[\\\\]");
       dispose();
    }

    public void applyFont(Font font) {
        folderTree.setViewFont(font);
    }

    /**
     * Affects only the shared instance, and does nothing before one exists.
     */
    public static void applyFontToInstance(Font font) {
        if(instance != null) {
            instance.applyFont(font);
        }
    }

}
