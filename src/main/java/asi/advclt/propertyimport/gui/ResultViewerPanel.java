package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import asi.edms.data.FileRecord;

/**
 * Document pane: the files of the open folder (GuiState.selectedFolderId), one page at a time. The page
 * asked for is GuiState.fileListPage with the direction GuiState.fileListDirection (0 this page, 1 next,
 * -1 previous, -9999 last); the server answers the page shown and the page count (fileListPageCount).
 */
public class ResultViewerPanel extends JPanel {

  /**
   * May stay null; updateLabel then skips the status update.
   */
  public DocBrowserPanel controller = null;

  JLabel folderLabel = new JLabel(" ");
  JLabel pageLabel = new JLabel(" ");
  JButton firstButton = new JButton(Icons.getNavFirstIcon());
  JButton previousButton = new JButton(Icons.getNavPrevIcon());
  JButton nextButton = new JButton(Icons.getNavNextIcon());
  JButton lastButton = new JButton(Icons.getNavLastIcon());
  JButton refreshButton = new JButton(Icons.getRefreshIcon());

  /**
   * Built during field initialization, so it exists before buildUi adds it.
   */
  public DocumentTable listView = new DocumentTable(this);

  public ResultViewerPanel() {
    buildUi();
  }

  void buildUi() {
    setLayout(new BorderLayout());
    firstButton.setToolTipText("First Page");
    firstButton.addActionListener(new FirstClickActionListener(this));
    previousButton.setToolTipText("Previous Page");
    previousButton.addActionListener(new ModelActionForwarder(this));
    nextButton.setToolTipText("Next Page");
    nextButton.addActionListener(new ControllerActionListener(this));
    lastButton.setToolTipText("Last Page");
    lastButton.addActionListener(new ComposeEventListener(this));
    refreshButton.setToolTipText("Refresh");
    refreshButton.addActionListener(new RefreshClickListener(this));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    buttons.add(firstButton);
    buttons.add(previousButton);
    buttons.add(nextButton);
    buttons.add(lastButton);
    buttons.add(refreshButton);
    buttons.add(pageLabel);
    buttons.add(folderLabel);
    add(buttons, BorderLayout.NORTH);
    add(new JScrollPane(listView), BorderLayout.CENTER);
    updatePageState();
  }

  /**
   * Enables the page buttons that lead somewhere.
   */
  public void updatePageState() {
    // First and Previous are off on pages 0 and 1; Next and Last are off once the page reaches the
    // page count.
    firstButton.setEnabled(GuiState.fileListPage > 1);
    previousButton.setEnabled(GuiState.fileListPage > 1);
    nextButton.setEnabled(GuiState.fileListPage < GuiState.fileListPageCount);
    lastButton.setEnabled(GuiState.fileListPage < GuiState.fileListPageCount);
  }

  /**
   * Loads the first page of the folder with the given id.
   */
  public void loadPage(int folderId) {
    GuiState.selectedFolderId = folderId;
    // Page 0 is the same reset onFirstClick uses before reloading.
    GuiState.fileListPage = 0;
    listView.reload();
  }

  public void showFolderName(FileRecord folder) {
    folderLabel.setText("  " + folder.getName());
  }

  /**
   * Called by the table model after each load.
   */
  public void updateLabel() {
    // Shows fileListPage as the model left it after the load; blank when there is no page count.
    pageLabel.setText(GuiState.fileListPageCount > 0 ? "Page " + GuiState.fileListPage + " of " + GuiState.fileListPageCount : " ");
    updatePageState();
    if (controller != null) {
      controller.updateStatus();
    }
  }

  /**
   * Loads the page asked for into the table model; the table calls it on reload.
   */
  public void refresh() {
    // Returns quietly while no table is set.
    if (listView == null) {
      return;
    }
    try {
      // The model takes the page and direction from GuiState.
      listView.model.loadFolder(GuiState.selectedFolderId);
    } catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "Failed to open doc list.", "Info", JOptionPane.ERROR_MESSAGE);
    } finally {
      // The direction is reset even on failure, so the next reload asks for the same page again
      // instead of turning once more.
      GuiState.fileListDirection = 0;
    }
  }

  private void turnPage(int direction) {
    GuiState.fileListDirection = direction;
    listView.reload();
  }

  void onFirstClick(ActionEvent e) {
    // Page 0 with direction 0 reloads from the first page.
    GuiState.fileListPage = 0;
    turnPage(0);
  }

  void onPreviousClick(ActionEvent e) {
    turnPage(-1);
  }

  void onNextClick(ActionEvent e) {
    turnPage(1);
  }

  void onLastClick(ActionEvent e) {
    // -9999 asks for the last page, as the class comment describes.
    turnPage(-9999);
  }

  void onRefreshClick(ActionEvent e) {
    // Direction 0 reloads the current page without turning.
    turnPage(0);
  }
}
