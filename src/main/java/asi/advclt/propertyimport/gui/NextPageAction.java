package asi.advclt.propertyimport.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the "Search User" button's action to the frame's showSearchUser.
 */
class NextPageAction implements ActionListener {
  MainFrame target;
  NextPageAction(MainFrame target) {
    this.target = target;
  }
  /**
   * The event itself is ignored; every action shows the search user view.
   */
  public void actionPerformed(ActionEvent e) {
    target.showSearchUser();
  }
}
