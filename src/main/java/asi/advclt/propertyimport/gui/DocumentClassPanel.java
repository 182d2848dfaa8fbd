/*
 * Shows the document classes fetched from DesktopServiceClient in a combo box, with the detail
 * names of the chosen class listed below it. The constructor fetches the classes and the details
 * of the first class. Each combo selection refetches the details and stores the index in the
 * static selectedIndex, which getSelectedClassName and getSelectedClassId read. getInstance hands
 * out one shared panel. Each fetch failure prints a trace and shows a message parented on a
 * static, empty dialog.
 */
package asi.advclt.propertyimport.gui;

import asi.edms.data.DocumentClass;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DocumentClassPanel extends JPanel implements ActionListener {
    private static final Dimension hGap = new Dimension(10, 1);
    private static JDialog dialog = new JDialog();
    private static DocumentClassPanel instance = null;
    private static final Dimension vGap = new Dimension(1, 10);
    /**
     * This is static, so every instance shares it. It stays 0 until a combo selection succeeds, so
     * by default the getters report the first class.
     */
    private static int selectedIndex = 0;
    DesktopServiceClient docClassService = null;
    DocumentClass[] docClasses;
    JComboBox classCombo = new JComboBox();
    JLabel chooserLabel = new JLabel("Choose a document class:");
    /**
     * Holds the detail names of the last class whose fetch succeeded, and getDetails returns this
     * same vector.
     */
    Vector details = null;
    JList detailsList = new JList();
    JScrollPane detailsScroll = new JScrollPane(detailsList);
    JLabel detailsLabel = new JLabel("Document class details:");

    public static DocumentClassPanel getInstance() {
        synchronized ("BLOCK") {
            if (instance == null) {
                instance = new DocumentClassPanel();
            }
        }
        return instance;
    }

    public DocumentClassPanel() {
        setLayout(new BoxLayout(this, 1));
        docClassService = DesktopServiceClient.getInstance();
        Vector classes = new Vector();
        try {
            classes = docClassService.getDocTypes(AdvClientMain.loginConfig);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(dialog, "Fail to retrieve document classes.");
        }
        // When the fetch failed, classes is still the empty Vector, so the array and the combo
        // stay empty.
        int classSize = classes.size();
        docClasses = new DocumentClass[classSize];
        for (int i = 0; i < classSize; i++) {
            docClasses[i] = (DocumentClass) classes.get(i);
            classCombo.addItem(docClasses[i].getName());
        }
        // The listener is added after the items, so the selection changes made while filling the
        // combo never reach actionPerformed. The first class's details are fetched directly below
        // instead.
        classCombo.addActionListener(this);
        // With no classes, docClasses[0] throws an index exception, and this catch reports it as a
        // details failure.
        try {
            details = docClassService.getDocTypeDetailNames(docClasses[0]);
            detailsList.setListData(details);
        } catch (Exception e2) {
            e2.printStackTrace();
            JOptionPane.showMessageDialog(dialog, "Fail to retrieve document class details.");
        }
        add(Box.createRigidArea(vGap));
        add(chooserLabel);
        add(classCombo);
        add(Box.createRigidArea(vGap));
        add(detailsLabel);
        add(detailsScroll);
        add(Box.createRigidArea(vGap));
    }

    public void actionPerformed(ActionEvent evt) {
        if ((JComponent) evt.getSource() == classCombo) {
            int comboIndex = classCombo.getSelectedIndex();
            // An index of -1 means nothing is selected, for example in an empty combo.
            if (comboIndex != -1) {
                try {
                    details = docClassService.getDocTypeDetailNames(docClasses[comboIndex]);
                    detailsList.setListData(details);
                    // The index is stored only after the fetch succeeds. On failure the getters
                    // keep reporting the earlier class while the combo shows the new one.
                    selectedIndex = comboIndex;
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(dialog, "Fail to retrieve document class details.");
                }
            }
        }
    }

    /**
     * When no classes were loaded this throws ArrayIndexOutOfBoundsException, because index 0 is
     * then out of range.
     */
    public String getSelectedClassName() {
        return docClasses[selectedIndex].getName();
    }

    public int getSelectedClassId() {
        return docClasses[selectedIndex].getClassId();
    }

    public Vector getDetails() {
        return details;
    }
}
