/*
 * Panel showing the FolderTree in a scroll pane under reload, previous, next and last buttons and
 * a page label. The paging state lives in the static GuiState.treePage and GuiState.treePageCount:
 * each button sets treePage and asks the tree to reload keeping its selection. refresh only
 * redraws the label and button states from those counters and loads nothing; buildUi calls it
 * once, and loadPage does not call it. getInstance keeps the first panel it builds.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import asi.edms.data.ResourceInfo;

/**
 * Folder pane: the server folder tree with its page buttons. The tree is loaded one page at a
 * time (GuiState.treePage of treePageCount).
 */
public class PagerPanel extends JPanel {

  /**
   * Set only by getInstance; panels made with the public constructor are not stored here.
   */
  private static PagerPanel instance = null;

  public FolderTree view = null;
  JFrame owner = null;
  DocBrowserPanel browser = null;

  JButton reloadButton = new JButton(Icons.getRefreshIcon());
  JButton previousButton = new JButton(Icons.getNavPrevIcon());
  JButton nextButton = new JButton(Icons.getNavNextIcon());
  JButton lastButton = new JButton(Icons.getNavLastIcon());
  JLabel pageLabel = new JLabel(" ");

  public PagerPanel(JFrame owner, DocBrowserPanel browser) {
    this.owner = owner;
    this.browser = browser;
    // The tree is created before buildUi so the scroll pane in buildUi has a view to wrap.
    view = new FolderTree(this);
    buildUi();
  }

  public static PagerPanel getInstance(JFrame owner, DocBrowserPanel browser) {
    if (instance == null) {
      instance = new PagerPanel(owner, browser);
    }
    return instance;
  }

  void buildUi() {
    setLayout(new BorderLayout());
    reloadButton.setToolTipText("Reload");
    reloadButton.addActionListener(new ClickActionListener(this));
    previousButton.setToolTipText("Previous Page");
    previousButton.addActionListener(new PagerPreviousListener(this));
    nextButton.setToolTipText("Next Page");
    nextButton.addActionListener(new PagerActionForwarder(this));
    lastButton.setToolTipText("Last Page");
    lastButton.addActionListener(new MenuActionListener(this));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    buttons.add(reloadButton);
    buttons.add(previousButton);
    buttons.add(nextButton);
    buttons.add(lastButton);
    buttons.add(pageLabel);
    add(buttons, BorderLayout.NORTH);
    add(new JScrollPane(view), BorderLayout.CENTER);
    refresh();
  }

  /**
   * Reloads the current page of the tree, keeping the selection.
   */
  public void reloadView() throws Exception {
    view.refreshKeepingSelection();
  }

  /**
   * Shows the page counters after the tree has been (re)loaded.
   */
  public void refresh() {
    // Page 0 is shown as page 1: treePage 0 with treePageCount 3 gives "Page 1 of 3"; a count of 0
    // blanks the label.
    pageLabel.setText(GuiState.treePageCount > 0 ? "Page " + Math.max(GuiState.treePage, 1) + " of " + GuiState.treePageCount : " ");
    // With treePage 0 or 1, previous is disabled; with treePage 3 of 3, next and last are
    // disabled.
    previousButton.setEnabled(GuiState.treePage > 1);
    nextButton.setEnabled(GuiState.treePage < GuiState.treePageCount);
    lastButton.setEnabled(GuiState.treePage < GuiState.treePageCount);
  }

  /**
   * Opens the folder creation dialog under the selected folder.
   */
  public void showCreateFolderDialog() {
    try {
      ResourceInfo folder = view.getSelectedFolder();
      // With no folder selected the dialog gets parent id 0 and the fixed root path string.
      int parentId = folder == null ? 0 : folder.getId();
      String path = folder == null ? "[\\\\]" : view.getSelectedPath();
      FolderCreationDialog.getInstance(owner).showFor(parentId, path);
    } catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, ex.getMessage(), "Info", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  public ResourceInfo getSelectedFolder() {
    return view.getSelectedFolder();
  }

  public String getSelectedPath() {
    return view.getSelectedPath();
  }

  public void setViewFont(Font font) {
    view.setFont(font);
  }

  private void loadPage(int page) {
    try {
      // treePage is set before the reload, so a failed load leaves it at the requested page.
      GuiState.treePage = page;
      view.refreshKeepingSelection();
    } catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "Failed to load the folder list.", "Info", JOptionPane.ERROR_MESSAGE);
    }
  }

  void onReloadClick(ActionEvent e) {
    loadPage(GuiState.treePage);
  }

  void onNextClick(ActionEvent e) {
    // No range check here; the page range is kept only by refresh enabling the buttons.
    loadPage(GuiState.treePage + 1);
  }

  void onPreviousClick(ActionEvent e) {
    loadPage(GuiState.treePage - 1);
  }

  void onLastClick(ActionEvent e) {
    // Jumps to the count, which is the last page number.
    loadPage(GuiState.treePageCount);
  }
}
