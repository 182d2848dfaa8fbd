/*
 * Drives the designer's Swing windows directly: each test builds a WorkflowManager, designer or
 * panel, sets fields or clicks buttons, and checks the template, saved file or cell state that
 * results. Modal dialogs block the clicking call, so whenShown starts a polling thread before the
 * click and acts on the dialog from the event thread once it shows. find walks the component tree
 * to reach buttons by their label. Tests that save write into a temporary directory made fresh for
 * each test.
 */
package asi.edms.gui.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import asi.advclt.docimp.FtpConfig;
import asi.advclt.propertyimport.gui.AdvClientMain;
import asi.edms.data.DocumentClass;
import asi.edms.data.WorkflowDefinition;
import asi.edms.data.WorkflowTemplateWriter;
import asi.utility.CodeEntry;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The designer's windows (they need a display: run under Xvfb; skipped when headless). */
class DesignerWindowTest {
  /**
   * Fresh temporary directory per test; the saved designs and their ".xml" files land here.
   */
  File dir;

  @BeforeEach
  void display() throws Exception {
    // Aborts the test as skipped, not failed, when no display is available.
    assumeFalse(GraphicsEnvironment.isHeadless());
    AdvClientMain.loginConfig = new FtpConfig();
    dir = Files.createTempDirectory("designer").toFile();
  }

  /**
   * Depth-first search returning the first match, or null if none; with a null text any component
   * of the type matches, otherwise only an AbstractButton whose text equals it exactly.
   */
  static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && (text == null || k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))) return type.cast(k);
      if (k instanceof Container) {
        T t = find((Container) k, type, text);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** Acts on the first window that shows a component of the given type, once it is shown (a modal dialog). */
  static <T extends Component> void whenShown(Class<T> type, Consumer<T> action) {
    new Thread(() -> {
      // Polls up to 100 times at 100 ms, so after about ten seconds it gives up without acting.
      for (int i = 0; i < 100; i++) {
        for (Window w : Window.getWindows()) {
          // A window that is itself of the type is taken as is; windows not showing are skipped,
          // so a dialog already disposed is not picked again.
          T t = !w.isShowing() ? null : type.isInstance(w) ? type.cast(w) : find(w, type, null);
          if (t != null) {
            // Runs on the event thread, which keeps dispatching while the modal dialog blocks the
            // clicking call.
            SwingUtilities.invokeLater(() -> action.accept(t));
            return;
          }
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    }).start();
  }

  @Test
  void confirmKeepsTheChosenPropertiesAndCancelShowsTheTemplateAgain() throws Exception {
    WorkflowManager m = new WorkflowManager();
    DesignerDialog w = m.getDesignerWindow();
    w.getNameField().setText("props");
    w.getFolderField().setText("asi.FolderGen");
    w.getTypeTwoRadio().setSelected(true);
    w.getModeOneRadio().setSelected(true);
    ((DefaultListModel) w.getGroupJList().getModel()).addElement(new CodeEntry("R0002", "Users", "Users"));
    DocumentClass general = new DocumentClass();
    general.setClassId(1);
    ((DefaultListModel) w.getUserJList().getModel()).addElement(general);
    // Confirm copies the dialog's fields into the manager's template, which the assertions below
    // read.
    w.getConfirmButton().doClick();
    WorkflowDefinition t = m.getTemplate();
    assertEquals("asi.FolderGen", t.getFolderGenerator());
    assertEquals(2, t.getSortOrder());
    assertEquals(1, t.getTargetFolderOption());
    assertEquals(1, t.getApprovers().size());
    assertEquals(general, t.getSteps().get(0));
    w.getNameField().setText("changed");
    // Cancel puts back the fields of the template as last confirmed, so "changed" is discarded.
    w.getCancelButton().doClick();
    assertEquals("props", w.getNameField().getText());
  }

  @Test
  void eachPropertiesBoxStoresWhatItsLabelSays() throws Exception {
    WorkflowManager m = new WorkflowManager();
    DesignerDialog w = m.getDesignerWindow();
    w.getNameField().setText("labels");
    // Each pair is a box's label and the XML fragment its selection must produce.
    for (String[] box : new String[][] {{"Auto version", "<autoVersion>true"}, {"Signature required", "<needSignature>true"},
        {"Allow changes", "<allowChange>true"}, {"Direct submit", "<directSubmit>true"}, {"Validate backup user", "<validateBackupUser>true"},
        {"Message", "<notifyMethod>2<"}, {"Folder generator", "<targetFolderOption>2<"}}) {
      AbstractButton b = find(w.getContentPane(), AbstractButton.class, box[0]);
      b.setSelected(true);
      w.getConfirmButton().doClick();
      String xml = new WorkflowTemplateWriter().toXml(m.getTemplate(), "D0001");
      // A check box must add exactly one true element (the split gives two pieces), while a radio
      // choice is numeric and adds none; this also catches a box from an earlier round left
      // selected.
      assertTrue(xml.contains(box[1]) && xml.split(">true<").length == (b instanceof JCheckBox ? 2 : 1), box[0] + ": " + xml);
      // Cleared so the next round sees only its own box.
      b.setSelected(false);
    }
  }

  @Test
  void eachWindowSavesItsOwnDesignAndSaveAsAsksWhereToSave() throws Exception {
    WorkflowManager first = new WorkflowManager(), second = new WorkflowManager();
    first.getDesignerWindow().getNameField().setText("first");
    first.setTemplateName(new File(dir, "first.oex").getPath());
    second.getDesignerWindow().getNameField().setText("second");
    second.setTemplateName(new File(dir, "second.oex").getPath());
    find(first.getDesignerWindow().getContentPane(), AbstractButton.class, "Save").doClick();
    assertTrue(new File(dir, "first.oex.xml").exists());
    // Saving the first window must not write the second window's design.
    assertFalse(new File(dir, "second.oex.xml").exists());

    File copy = new File(dir, "copy.oex");
    // Registered before the click because Save As opens a modal chooser; only a save dialog is
    // approved, any open dialog is cancelled.
    whenShown(JFileChooser.class, c -> {
      c.setSelectedFile(copy);
      if (c.getDialogType() == JFileChooser.SAVE_DIALOG) c.approveSelection();
      else c.cancelSelection();
    });
    find(first.getDesignerWindow().getContentPane(), AbstractButton.class, "Save As").doClick();
    assertEquals(copy.getPath(), first.getTemplateName());
    assertTrue(new File(dir, "copy.oex.xml").exists());
  }

  @Test
  void reopenedDesignShowsItsFolderGeneratorInItsOwnBox() throws Exception {
    WorkflowManager saved = new WorkflowManager();
    saved.getDesignerWindow().getNameField().setText("generator");
    saved.getDesignerWindow().getFolderField().setText("asi.FolderGen");
    saved.setTemplateName(new File(dir, "generator.oex").getPath());
    find(saved.getDesignerWindow().getContentPane(), AbstractButton.class, "Save").doClick();

    DesignerDialog w = new WorkflowManager().getDesignerWindow();
    whenShown(JFileChooser.class, c -> {
      c.setSelectedFile(new File(dir, "generator.oex"));
      c.approveSelection();
    });
    find(w.getContentPane(), AbstractButton.class, "Open").doClick();
    assertEquals("asi.FolderGen", w.getFolderField().getText());
    // The domain box stays empty, so the generator text went only to its own box.
    assertEquals("", w.getDomainField().getText());
  }

  @Test
  void jumpStepStoresItsGoToTarget() {
    WorkflowDesigner d = new WorkflowDesigner();
    d.actionPerformed(new ActionEvent(d, 0, "Jump"));
    MyCell jump = (MyCell) d.getModel().getRootAt(d.getModel().getRootCount() - 1);
    whenShown(AssignmentDefineDialog.class, dlg -> {
      AbstractButton start = find(dlg.getContentPane(), AbstractButton.class, "Start");
      // Start is selected only if visible, so the assertion fails when the jump's dialog hides its
      // Go-to choices.
      start.setSelected(start.isVisible());
      find(dlg.getContentPane(), AbstractButton.class, "Save").doClick();
    });
    d.editStep(jump);
    // Reject id 1 is where a Go-to of Start is stored.
    assertEquals(1, jump.getSgnmt().getRejectId());
  }

  // A new step's Save, and the routing table's participant cells
  @Test
  void newStepSavedFromItsDialogJoinsTheDesign() {
    WorkflowDesignPanel host = new WorkflowDesignPanel();
    // Puts the panel under a frame, giving it a window ancestor before its dialog opens.
    new javax.swing.JFrame().getContentPane().add(host);
    whenShown(AssignmentDefineDialog.class, dlg -> {
      try {
        // Only top-level components of exactly JTextField class are filled, so subclasses such as
        // password or formatted fields are left alone.
        for (Component k : dlg.getContentPane().getComponents())
          if (k.getClass() == javax.swing.JTextField.class) ((javax.swing.JTextField) k).setText("Review");
        find(dlg.getContentPane(), AbstractButton.class, "Save").doClick();
      } finally {
        // Disposed in finally so a failing Save still closes the modal dialog and lets
        // newAssignmentType1 return.
        dlg.dispose();
      }
    });
    host.newAssignmentType1(7, 0);
    // The saved step must be the only assignment, carrying the 7 passed as its previous id.
    assertTrue(host.getAssignments() != null && host.getAssignments().size() == 1);
    asi.edms.data.WFAssignments a = (asi.edms.data.WFAssignments) host.getAssignments().get(0);
    assertEquals("Review", a.getName());
    assertEquals(7, a.getPrevId());
  }

  @Test
  void emptyParticipantCellShowsNoOperatorsOfAnotherRow() {
    javax.swing.JTable t = new EditableView(null).getRoutingTable();
    asi.edms.data.Operator op = new asi.edms.data.Operator("U0001", "U", "admin");
    ((javax.swing.table.DefaultTableModel) t.getModel()).addRow(new Object[] {op, new java.util.LinkedList(java.util.List.of(op))});
    ((javax.swing.table.DefaultTableModel) t.getModel()).addRow(new Object[] {op, new java.util.LinkedList()});
    // Row 0's participant cell renders one component for its one operator; row 1's empty list must
    // render none, not the components left from the row drawn before it.
    assertEquals(1, ((Container) t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1)).getComponentCount());
    assertEquals(0, ((Container) t.prepareRenderer(t.getCellRenderer(1, 1), 1, 1)).getComponentCount());
  }
}
