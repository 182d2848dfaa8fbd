package asi.edms.gui.designer;

import asi.advclt.propertyimport.gui.ExtensionFileFilter;
import asi.edms.data.SaxParserRunner;
import asi.edms.data.WorkflowDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFileChooser;

/**
 * ActionListener for the open workflow button.
 */
class WorkflowOpenListener implements ActionListener {
  // save the reference to the designer gui
  DesignerDialog designer = null;
  /**
   * Created on first click and reused, so the chooser keeps its last directory between opens.
   */
  JFileChooser fileChooser = null;
  File selectedFile = null;
  ExtensionFileFilter fileFilter = null;
  
  /**
   * Constructor stores the reference to the designer gui.
   */
  WorkflowOpenListener(DesignerDialog aDesigner) {
    designer = aDesigner;
  }
  
  /**
   * Action Handler called when the button is clicked.
   */
  public void actionPerformed(ActionEvent evt) {
    // initialize the file chooser dialog the first time
    if (fileChooser == null) {
      // create the chooser dialog and an '.oex' file filter
      fileChooser = new JFileChooser();
      fileFilter = new ExtensionFileFilter("oex", "OpenEDMS XML File");
      fileChooser.setFileFilter(fileFilter);
    }
    // show the open file dialog
    int choice = fileChooser.showOpenDialog(designer);
    if (choice == JFileChooser.APPROVE_OPTION) {
      selectedFile = fileChooser.getSelectedFile();
      try {
        IdListLoader idLoader = new IdListLoader();
        WorkflowDefinition def =
           SaxParserRunner.parseFileWith(
            selectedFile, idLoader);
        // The layout file name is the full workflow path plus ".xml", e.g. "flow.oex" gives
        // "flow.oex.xml". If it cannot be opened, the error is printed and applyGraph gets a null
        // stream.
        FileInputStream fis = null;
        try {
          // the graph layout is stored next to the workflow file
          fis = new FileInputStream(selectedFile + ".xml");
        }
        catch(Exception e) {
          e.printStackTrace();
        }
        designer.getManager().applyGraph(def,fis);
        // The template name and title change only when parsing and applying succeed. Any failure
        // is shown to the user instead.
        designer.getManager().setTemplateName(selectedFile.getPath());
        designer.setTitle("OpenEDMS Workflow Designer - " + selectedFile.getName());
      } catch(Exception e) {
        e.printStackTrace();
        designer.showError(e.getMessage());
      }
    }
  }

}
