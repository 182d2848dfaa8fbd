/*
 * Table model whose rows are the OperatorUser list from the last search; before any search it has
 * no rows. search replaces the whole list with the service's answer, tells listeners the data
 * changed, then puts the number found on the SearchView status line. Columns are login name, first
 * name and last name.
 */
package asi.advclt.propertyimport.gui;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import asi.edms.data.OperatorUser;

/**
 * Results of a person search (DESKTOP get_user_list), one OperatorUser per row.
 */
public class PersonTableModel extends AbstractTableModel {
  static final String[] COLUMN_NAMES = { "Login ID", "First Name", "Last Name" };

  SearchView view = null;
  private List results = null;

  public PersonTableModel(SearchView view) {
    this.view = view;
  }

  public void search(OperatorUser criteria) throws Exception {
    results = DesktopServiceClient.getInstance().getUserList(criteria);
    fireTableDataChanged();
    // For a list of 3 users the status reads "3 user(s) found.".
    view.setStatus(results.size() + " user(s) found.");
  }

  public List getResults() {
    return results;
  }

  public int getRowCount() {
    return results == null ? 0 : results.size();
  }

  public int getColumnCount() {
    return COLUMN_NAMES.length;
  }

  public String getColumnName(int column) {
    return COLUMN_NAMES[column];
  }

  public Object getValueAt(int row, int column) {
    OperatorUser user = (OperatorUser)results.get(row);
    // Column 0 is the login name and 1 the first name; column 2, and any other index, falls to the
    // last name.
    switch (column) {
    case 0:
      return user.getLoginName();
    case 1:
      return user.getFirstName();
    default:
      return user.getLastName();
    }
  }
}
