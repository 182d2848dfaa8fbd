/*
 * Shows a modal, fixed-size dialog with a read-only HTML summary of a workflow template, plus a
 * Close button that disposes the dialog. The public constructor builds the components first and
 * then loads the summary, because loadSummary writes into summaryPane and refreshes the
 * contentPane that initComponents sets up. Any exception from fetching the summary propagates out
 * of the constructor.
 */
package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.DesktopServiceClient;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TemplateSummaryDialog extends JDialog
{
  JPanel contentPane = null;

  JEditorPane summaryPane =  new JEditorPane();

  JButton closeButton = new JButton();

  
  private static TemplateSummaryDialog instance = null;

  public TemplateSummaryDialog(JDialog parent, int templateId) throws Exception
  {
    super(parent, true);
    initComponents();
    loadSummary(templateId);
  }

  private TemplateSummaryDialog()
  {
	  initComponents(); 
  }
  
  private void initComponents()
  {
	  setResizable(false);
	  setModal(true);

	  contentPane = (JPanel) getContentPane();
	  // With a null layout, every component is placed by its explicit bounds inside the 900x700
	  // dialog.
	  contentPane.setLayout(null);

	  closeButton.setBounds(new Rectangle(410, 620, 80, 25));
	  closeButton.setText("Close");
	  closeButton.addActionListener(new ActionListener() {
	      TemplateSummaryDialog dialog;
	      public void actionPerformed(ActionEvent e) {
	          dialog.onCloseClicked(e);
	      }
	      // connect the field to the enclosing dialog
	      {
	          dialog = TemplateSummaryDialog.this;
	      }
	      });

	  summaryPane.setContentType("text/html");
	  summaryPane.setEditable(false);
	  // The system control colour makes the read-only pane look like part of the dialog rather
	  // than an input field.
	  summaryPane.setBackground(SystemColor.control);
	  
	  JScrollPane js = new JScrollPane(summaryPane);
	  js.setBounds(new Rectangle(20, 20, 860, 580));

	  contentPane.add(js);
	  contentPane.add(closeButton);


	  setTitle("Template Summary");
	  setSize (900, 700);

	  // calculate the bounds of the desktop
	  Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	  // The clamped size only feeds the position calculation; the dialog keeps its 900x700 size.
	  Dimension myBounds = this.getSize();

	  if(myBounds.height > d.height) myBounds.height = d.height;
	  if(myBounds.width > d.width) myBounds.width = d.width;

	  // The dialog is centred, then shifted 20 pixels right; on a 1280x1024 screen it lands at x =
	  // (1280-900)/2+20 = 210 and y = (1024-700)/2 = 162.
	  this.setLocation((d.width - myBounds.width) / 2 + 20,
	                   (d.height - myBounds.height) / 2);
  }

  private void loadSummary(int templateId) throws Exception
  {
	  
	  DesktopServiceClient client = DesktopServiceClient.getInstance();
	  String htmlSummary = client.getTemplateSummary(templateId);
	  summaryPane.setText(htmlSummary);
	  contentPane.updateUI();
  }
  
  void closeDialog()
  {
    dispose();
  }

  void onCloseClicked(ActionEvent e)
  {
    closeDialog();
  }
  
}
