/*
 * Panel holding one combo box, filled once in the constructor from DesktopServiceClient's group
 * list; the selection is read back as a name or code, with empty strings when nothing is selected.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import asi.utility.CodeEntry;

/**
 * Group chooser: a combo box of the domain's groups (DESKTOP get_group_list), led by an empty
 * entry for "any group".
 */
public class EntryChooserPanel extends JPanel {
  JComboBox groupCombo = new JComboBox();

  public EntryChooserPanel() {
    setLayout(new BorderLayout());
    add(groupCombo, BorderLayout.CENTER);
    // Added first, so it is the default selection and getSelectedId returns "" until the user
    // picks a group.
    groupCombo.addItem(new CodeEntry("", "", ""));
    // Every item is later cast to CodeEntry, so the list must hold only CodeEntry objects; a null
    // list leaves just the empty entry.
    List groups = DesktopServiceClient.getInstance().getGroupList();
    if (groups != null) {
      for (int i = 0; i < groups.size(); i++) {
        groupCombo.addItem(groups.get(i));
      }
    }
  }

  public String getSelectedName() {
    CodeEntry group = (CodeEntry)groupCombo.getSelectedItem();
    return group == null ? "" : group.getName();
  }

  public String getSelectedId() {
    CodeEntry group = (CodeEntry)groupCombo.getSelectedItem();
    return group == null ? "" : group.getCode();
  }
}
