/*
 * Modal dialog that lists workflow templates in a table and runs actions on the selected row.
 * Every button goes through actionPerformed: Close hides the window, Create and a row double-click
 * hand off to a WorkflowManager that opens the designer, Activate and Validate open a report
 * dialog, Summary opens a summary dialog, and the rest send an action string for the selected
 * template to the desktop service client. After such an action the table is reloaded and any
 * result text goes to the status bar. One window is kept in a static field, and init reloads the
 * list before showing it.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.Cursors;
import asi.advclt.propertyimport.gui.DesktopServiceClient;
import asi.advclt.propertyimport.gui.Icons;
import asi.advclt.propertyimport.gui.MainFrame;
import asi.edms.data.WorkflowDefinition;
import asi.utility.AppConfig;
import asi.utility.Logger;
import asi.utility.Service;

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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class TemplateListWindow extends JDialog
                               implements ActionListener, Service
{
   JPanel mainPanel = new JPanel();
   JLabel titleLabel = new JLabel();
   JLabel listLabel = new JLabel();
   JButton createButton = new JButton();
   JButton activateButton = new JButton();
   JButton copyButton = new JButton();
   JButton deleteButton = new JButton();
   JButton suspendButton = new JButton();
   JButton validateButton = new JButton();
   JButton closeButton = new JButton();
   JButton summaryButton = new JButton();
   JButton refreshButton = new JButton();
   JToolBar toolBar = new JToolBar();
   JScrollPane scrollPane = new JScrollPane();
   JTable templateTable = new JTable();
   /**
    * The table model gets a back reference to this window.
    */
   TemplateTableModel tableModel = new TemplateTableModel(this);
   JLabel statusLabel = new JLabel("", JLabel.LEFT);
   private Logger logger = null;

   JFrame parentFrame = null;
   /**
    * Set both by getInstance and by the constructor, so constructing a window directly also
    * replaces the shared one.
    */
   private static TemplateListWindow instance = null;
   private WorkflowManager workflowManager = null;

   /**
    * Builds the window on the first call only; later calls return the stored window.
    */
   public static TemplateListWindow getInstance() throws Exception
   {
      if(instance==null)
      {
         instance = new TemplateListWindow();
      }

      return instance;
   }

   public TemplateListWindow() throws Exception
   {
      super(MainFrame.getInstance());
      buildLayout();
      instance = this;
   }

   /**
    * The configuration is ignored. The list is loaded and the cursor reset before show, because
    * show on this modal dialog blocks until the window is hidden.
    */
   public void init(AppConfig appConfig) throws Exception
   {
      refresh();
      showDefaultCursor();
      show();
   }

   /**
    * Nothing is released; the window is only hidden by the Close button.
    */
   public void close() throws Exception
   {
   }

   private void buildLayout() throws Exception
   {
      setResizable(false);
      setModal(true);

      logger = Logger.getInstance();

      titleLabel.setFont(new Font("Arial", Font.BOLD, 18));
      titleLabel.setForeground(SystemColor.desktop);
      titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      titleLabel.setText("Workflow Template Management");

      // With no layout manager, every child on the main panel is placed by its own setBounds call.
      mainPanel.setLayout(null);

      listLabel.setFont(new Font("Dialog", 0, 14));
      listLabel.setText("Existing Workflow Templates:");
      listLabel.setBounds(new Rectangle(50, 0, 197, 25));

      // The toolbar holds only the refresh button, next to the list label above the table.
      toolBar.setBounds(new Rectangle(250, 0, 50, 20));

      refreshButton.setIcon(Icons.getRefreshIcon());
      refreshButton.setToolTipText("Refresh");
      refreshButton.addActionListener(this);
      toolBar.add(refreshButton, null);
      toolBar.setRollover(true);
      toolBar.setFloatable(false);

      createButton.setBounds(new Rectangle(200, 292, 80, 25));
      createButton.setText("Create");
      createButton.addActionListener(this);

      activateButton.setBounds(new Rectangle(290, 292, 80, 25));
      activateButton.setText("Activate");
      activateButton.addActionListener(this);

      copyButton.setBounds(new Rectangle(380, 292, 80, 25));
      copyButton.setText("Copy");
      copyButton.addActionListener(this);

      summaryButton.setBounds(new Rectangle(470, 292, 80, 25));
      summaryButton.setText("Summary");
      summaryButton.addActionListener(this);

      deleteButton.setBounds(new Rectangle(200, 327, 80, 25));
      deleteButton.setText("Delete");
      deleteButton.addActionListener(this);

      suspendButton.setBounds(new Rectangle(290, 327, 80, 25));
      suspendButton.setText("Suspend");
      suspendButton.addActionListener(this);

      validateButton.setBounds(new Rectangle(380, 327, 80, 25));
      validateButton.setText("Validate");
      validateButton.addActionListener(this);

      closeButton.setBounds(new Rectangle(470, 327, 80, 25));
      closeButton.setText("Close");
      closeButton.addActionListener(this);

      mainPanel.add(listLabel);
      mainPanel.add(toolBar);
      mainPanel.add(createButton);
      mainPanel.add(activateButton);
      mainPanel.add(copyButton);
      mainPanel.add(closeButton);
      mainPanel.add(deleteButton);
      mainPanel.add(validateButton);
      mainPanel.add(suspendButton);
      mainPanel.add(summaryButton);

      templateTable.setModel(tableModel);
      templateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // A double click opens the selected template in a new designer.
      templateTable.addMouseListener(new MouseAdapter()
      {
         TemplateListWindow owner = TemplateListWindow.this;

         public void mouseClicked(MouseEvent e)
         {
            if(e.getClickCount() == 2)
            {
               owner.onRowDoubleClick(e);
            }
         }
      });

      scrollPane.getViewport().add(templateTable, null);
      scrollPane.setBounds(new Rectangle(50, 21, 650, 254));
      mainPanel.add(scrollPane);

      statusLabel.setBorder(BorderFactory.createEtchedBorder());

      getContentPane().add(titleLabel,BorderLayout.NORTH);
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      getContentPane().add(statusLabel, BorderLayout.SOUTH);

      setTitle("Workflow Template Management");

      setSize(750, 430);

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension size = getSize();

      // The clamped size is used only to compute the position; the window keeps 750x430.
      if(size.height>screenSize.height)
         size.height = screenSize.height;

      if(size.width>screenSize.width)
         size.width = screenSize.width;

      // Centres the window and shifts it 20 pixels right and down, for example on a 1920x1080
      // screen x = (1920-750)/2+20 = 605 and y = (1080-430)/2+20 = 345.
      int x = ((screenSize.width-size.width)/2)+20;
      int y = ((screenSize.height-size.height)/2)+20;

      setLocation(x,y);
   }

   public void actionPerformed(ActionEvent e)
   {
      // The wait cursor stays on for the whole handler and is reset at the end, also after a
      // caught exception.
      this.showWaitCursor();

      try
      {
         JComponent c = (JComponent)e.getSource();
         // The selection is read before dispatch and is null when no row is selected.
         WorkflowDefinition template = this.getSelectedTemplate();

         if(c==closeButton)
         {
            this.hideWindow();
         }
         else if(c==createButton)
         {
            createTemplate();
         }
         else if(c == refreshButton)
         {
            refresh();
         }
         else
         {
                // This branch covers Activate, Copy, Delete, Suspend, Validate and Summary.
                String result = null;

                 if (template != null)
                 {
                        String action = null;

                        // Summary gets no action string; it is not sent to processTemplate.
                        if (c == activateButton) {
                               action = "active_template";
                        } else if (c == copyButton) {
                               action = "copy_template";
                        } else if (c == deleteButton) {
                               action = "delete_template";
                        } else if (c == suspendButton) {
                               action = "suspend_template";
                        } else if (c == validateButton) {
                               action = "validate_template";
                        }

                        // Activate and Validate show a report dialog, and Summary shows the
                        // summary dialog; result stays null, so the status bar keeps its text.
                        if((c==this.activateButton) || (c == this.validateButton)){
                              showReportDialog(template.getTemplateId(), action);
                        }else if(c==this.summaryButton){
                            showSummary(template.getTemplateId());
                        }else{
                              // Copy, Delete and Suspend are sent to the service, and the returned
                              // text becomes the status.
                              result = DesktopServiceClient.getInstance().
                                   processTemplate(template.getTemplateId(), action);
                        }

                 }
                 else {
                        result = "Please select a template.";
                 }

                 // The table is reloaded after every action in this branch, even when nothing was
                 // selected.
                 refresh();
                 setStatus(result);
         }
      }
      catch(Exception ex)
      {
         // Errors from any action are only printed; the user sees no message.
         ex.printStackTrace();
      }

      this.showDefaultCursor();
   }

   /**
    * When a designer session already exists, asks whether to reuse it. Option 0 reopens the last
    * editing session, 1 starts a fresh manager, and closing the prompt returns -1 and cancels. Only
    * a fresh manager is reset to a blank template with a reset id counter, so reusing the session
    * keeps the last edited template.
    */
   void createTemplate() throws Exception
   {
      int option = 0;
      if(workflowManager!=null){
         Object[] selections = new Object[]{"Open The Last Editing","Create A New One"};
         option = JOptionPane.showOptionDialog(this,
                                         "You can open the last editing template or create a new one?",
                                         "",
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE,
                                         null,selections,selections[0]);
         if(option<0)
            return;
      }
      // The list window is hidden before the designer appears.
      this.setVisible(false);
      if(workflowManager==null||option==1)
      {
         workflowManager = new WorkflowManager();
         this.workflowManager.newTemplate();
         this.workflowManager.downloadGraph((WorkflowDefinition)null);
      }
      // Shows the designer window of the chosen manager.
      this.workflowManager.init(null);
   }

   void showReportDialog(int templateId, String action) throws Exception
   {
      // The list is reloaded once the report dialog returns, so changed template states show in
      // the table.
      ValidateReportDialog.show(templateId, action).show();
      refresh();
   }
   
   void showSummary(int templateId) throws Exception
   {
      new TemplateSummaryDialog(this, templateId).show();
   }

   void hideWindow()
   {
      this.setVisible(false);
   }

   public void setStatus(String status)
   {
      if(status!=null)
      {
         statusLabel.setText(status);
         // Repaints the label so the new text shows at once.
         statusLabel.updateUI();
      }
   }

   public void showWaitCursor()
   {
      this.setCursor(Cursors.waitCursor);
   }

   public void showDefaultCursor()
   {
      this.setCursor(Cursors.defaultCursor);
   }

   /**
    * Replaces any existing manager, so a later Create with "Open The Last Editing" reopens this
    * loaded template.
    */
   public void onRowDoubleClick(MouseEvent e)
   {
      try
      {
         WorkflowDefinition template = this.getSelectedTemplate();

         if(template!=null)
         {
             // The window is hidden before loading, so a failed load leaves it hidden while the
             // message is shown.
             this.setVisible(false);
             this.workflowManager = new WorkflowManager();
             workflowManager.loadFromServer(template.getTemplateId());
         }
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         JOptionPane.showMessageDialog(this, "Communicating with server, try again later.", "Info",
                    JOptionPane.PLAIN_MESSAGE);
      }
   }

   public void sizeColumns()
   {
      TableColumn col = null;

      // Exactly five columns are sized, so the model must have at least five columns and
      // columnWidths at least five entries.
      for(int i=0; i<5; i++)
      {
         col = templateTable.getColumnModel().getColumn(i);
         col.setPreferredWidth(TemplateTableModel.columnWidths[i]);
      }
   }

   /**
    * Column widths are set again after every reload of the model.
    */
   public void refresh() throws Exception
   {
      tableModel.refresh();
      sizeColumns();
   }

   public WorkflowDefinition getSelectedTemplate()
   {
      WorkflowDefinition template = null;
      // The view row is used directly as an index into the model's template list; an index error
      // is printed and null is returned.
      int index = templateTable.getSelectedRow();

      if(index>=0)
      {
         List templates = tableModel.getTemplates();

         try
         {
            if(templates!=null)
            {
               template = (WorkflowDefinition)templates.get(index);
            }
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
         }
      }

      return template;
   }
}
