/*
 * A single shared Swing panel that loads a delimited property file into a preview table and stores
 * the parsed entries in RecordRegistry. The user first picks a document type through
 * DocumentClassDialog. updateChooseButtonState enables the file chooser once the status label no
 * longer reads "Not Available". After a file is chosen, Create Property parses it with
 * FileTableLoader using the ticked delimiters, then fills the table and the registry. Later,
 * importWithName parses the file again, keyed by a selected column or by a fixed name. The static
 * fields dialog, selectedColumn, documentTypeId and tableData are shared by every caller of the
 * single instance.
 */
package asi.advclt.propertyimport.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import asi.advclt.FileTableLoader;
import asi.advclt.RecordRegistry;

public class PropertyImportPanel extends JPanel implements ActionListener {
    /**
     * Replaced on each getInstance call and used as the parent for the file chooser and most
     * message boxes.
     */
    private static JDialog dialog = null;

    private JLabel selectFileLabel = null;

    private JTextField filePathField = null;

    private JButton chooseFileButton = null;

    private JButton createPropertyButton = null;

    private JFileChooser fileChooser = null;

    private ExtensionFileFilter propertyFileFilter = null;

    private JTable dataTable = null;

    private DefaultTableModel tableModel = null;

    private JCheckBox tabCheckBox = null;

    private JCheckBox semicolonCheckBox = null;

    private JCheckBox commaCheckBox = null;

    private JCheckBox spaceCheckBox = null;

    private JCheckBox subfolderCheckBox = null;

    private JRadioButton dynamicNameRadio = null;

    private JRadioButton staticNameRadio = null;

    private ButtonGroup nameButtonGroup = null;

    private JLabel dynamicNameLabel = null;

    private JTextField staticNameField = null;

    private JSpinner[] leftSpinners = null;

    private JSpinner[] rightSpinners = null;

    private JLabel[] spinnerLabels = null;

    private static final Dimension horizontalGap = new Dimension(10, 1);

    private static final Dimension verticalGap = new Dimension(1, 10);

    private static PropertyImportPanel instance = null;

    /**
     * Its text also serves as state: "Not Available" means no document type has been chosen, and
     * updateChooseButtonState and resetForm rely on that exact text.
     */
    private JLabel statusLabel = new JLabel("Not Available");

    private JButton chooseDocTypeButton = null;

    /**
     * Only importWithName writes this field; actionPerformed declares a local of the same name, so
     * Create Property leaves it unchanged.
     */
    private static int documentTypeId = 0;

    /**
     * A value of -1 means no column is chosen for dynamic names; getNameLabels reads it.
     */
    private static int selectedColumn = -1;

    /**
     * Holds the last grid parsed by Create Property, which is also the table's data.
     */
    private static String[][] tableData = null;

    /**
     * Creates the instance lazily under a lock on a string literal. The dialog is swapped on every
     * call, outside that lock, even when the instance already exists.
     */
    public static PropertyImportPanel getInstance(JDialog property) {
        synchronized ("BLOCK") {
            if (instance == null) {
                instance = new PropertyImportPanel();
            }
        }
        dialog = property;
        return instance;
    }

    /**
     * Builds the rows from top to bottom. Both the file chooser button and Create Property start
     * disabled: the first is enabled through updateChooseButtonState and the second once a file is
     * chosen.
     */
    private PropertyImportPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JLabel chooseDocLabel = new JLabel("Choose Doc Type: ");
        chooseDocTypeButton = new JButton("Choose");
        chooseDocTypeButton.addActionListener(this);
        JPanel chooseDocPanel = new JPanel();

        chooseDocPanel.setLayout(new BoxLayout(chooseDocPanel, BoxLayout.X_AXIS));
        chooseDocPanel.add(Box.createRigidArea(horizontalGap));
        chooseDocPanel.add(chooseDocLabel);
        chooseDocPanel.add(Box.createRigidArea(horizontalGap));
        chooseDocPanel.add(statusLabel);
        chooseDocPanel.add(Box.createRigidArea(horizontalGap));
        chooseDocPanel.add(chooseDocTypeButton);
        chooseDocPanel.add(Box.createRigidArea(horizontalGap));

        selectFileLabel = new JLabel("Select property file: ");
        propertyFileFilter = new ExtensionFileFilter(new String[] { "txt", "property" }, "Property File");
        fileChooser = new JFileChooser();
        fileChooser.addChoosableFileFilter(propertyFileFilter);
        fileChooser.setApproveButtonText("Select");
        fileChooser.setDialogTitle("Select Property File");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        filePathField = new JTextField();
        // Disabled so the path can come only from the chooser.
        filePathField.setEnabled(false);
        filePathField.setPreferredSize(new Dimension(250, 5));
        chooseFileButton = new JButton("Choose");
        chooseFileButton.setEnabled(false);
        chooseFileButton.addActionListener(this);
        createPropertyButton = new JButton("Create Property");
        createPropertyButton.setEnabled(false);
        createPropertyButton.addActionListener(this);
        subfolderCheckBox = new JCheckBox("Subfolder enable", true);
        subfolderCheckBox.addActionListener(this);
        dynamicNameRadio = new JRadioButton("Dynamic Name:");
        staticNameRadio = new JRadioButton("Static Name:");
        dynamicNameLabel = new JLabel("Not Available");
        staticNameField = new JTextField();
        nameButtonGroup = new ButtonGroup();
        nameButtonGroup.add(dynamicNameRadio);
        nameButtonGroup.add(staticNameRadio);
        dynamicNameRadio.setSelected(true);

        tableModel = new DefaultTableModel();
        dataTable = new JTable(tableModel);
        // Single selection with column selection allowed lets a click on any cell select its
        // column, which becomes the dynamic name source.
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dataTable.setColumnSelectionAllowed(true);
        dataTable.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Ignores the events sent while a selection is still being dragged, so the label
                // only updates once it settles.
                if (!e.getValueIsAdjusting()) {
                    int column = dataTable.getSelectedColumn();
                    if (column >= 0) {
                        dynamicNameLabel.setText(dataTable.getColumnName(column));
                    } else {
                        dynamicNameLabel.setText("Not Available");
                    }
                }
            }
        });

        JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(Box.createRigidArea(horizontalGap));
        rowPanel.add(selectFileLabel);
        rowPanel.add(filePathField);
        rowPanel.add(Box.createRigidArea(horizontalGap));
        rowPanel.add(chooseFileButton);
        rowPanel.add(Box.createRigidArea(horizontalGap));

        tabCheckBox = new JCheckBox("tab", true);
        semicolonCheckBox = new JCheckBox("semicolon");
        commaCheckBox = new JCheckBox("comma");
        spaceCheckBox = new JCheckBox("space");
        JPanel delimiterPanel = new JPanel();
        delimiterPanel.setLayout(new BoxLayout(delimiterPanel, BoxLayout.X_AXIS));
        delimiterPanel.add(Box.createRigidArea(horizontalGap));
        delimiterPanel.add(tabCheckBox);
        delimiterPanel.add(Box.createRigidArea(horizontalGap));
        delimiterPanel.add(semicolonCheckBox);
        delimiterPanel.add(Box.createRigidArea(horizontalGap));
        delimiterPanel.add(commaCheckBox);
        delimiterPanel.add(Box.createRigidArea(horizontalGap));
        delimiterPanel.add(spaceCheckBox);
        delimiterPanel.add(Box.createRigidArea(horizontalGap));

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(Box.createRigidArea(horizontalGap));
        bottomPanel.add(delimiterPanel);
        bottomPanel.add(Box.createRigidArea(horizontalGap));
        bottomPanel.add(createPropertyButton);
        bottomPanel.add(Box.createRigidArea(horizontalGap));

        JPanel subfolderPanel = new JPanel();
        subfolderPanel.setLayout(new BorderLayout());
        subfolderPanel.add(subfolderCheckBox, BorderLayout.WEST);
        JPanel dynamicNamePanel = new JPanel();
        dynamicNamePanel.setLayout(new BorderLayout());
        dynamicNamePanel.add(dynamicNameRadio, BorderLayout.WEST);
        dynamicNamePanel.add(dynamicNameLabel, BorderLayout.CENTER);
        JPanel staticNamePanel = new JPanel();
        staticNamePanel.setLayout(new BoxLayout(staticNamePanel, BoxLayout.X_AXIS));
        staticNamePanel.add(staticNameRadio);
        staticNamePanel.add(staticNameField);
        JScrollPane scrollPane = new JScrollPane(dataTable);

        add(Box.createRigidArea(verticalGap));
        add(chooseDocPanel);
        add(Box.createRigidArea(verticalGap));
        add(rowPanel);
        add(Box.createRigidArea(verticalGap));
        add(bottomPanel);
        add(Box.createRigidArea(verticalGap));
        add(subfolderPanel);
        add(dynamicNamePanel);
        add(staticNamePanel);
        add(Box.createRigidArea(verticalGap));

        add(scrollPane, BorderLayout.CENTER);
        add(Box.createRigidArea(verticalGap));
    }

    public void actionPerformed(ActionEvent e) {
        JComponent source = (JComponent) e.getSource();
        if (source == chooseFileButton) {
            // A null approve text keeps the "Select" text set in the constructor.
            if (fileChooser.showDialog(dialog, null) == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
                filePathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
                createPropertyButton.setEnabled(true);
            } else {
                // Also shown when the user cancels the chooser.
                JOptionPane.showMessageDialog(dialog, "No file was chosen.");
            }
        } else if (source == chooseDocTypeButton) {
            try {
                DocumentClassDialog.getInstance(this).show();
            } catch (Exception e1) {
                e1.printStackTrace();
                JOptionPane.showMessageDialog(this, e1.getMessage(), "Info", JOptionPane.WARNING_MESSAGE);
            }
        } else if (source == createPropertyButton) {
            File file = new File(filePathField.getText());
            if (!file.canRead()) {
                JOptionPane.showMessageDialog(dialog, "This file can not be read");
                return;
            }
            // The column definitions, the type id and the header names all come from
            // FileTableLoader's current state before the file is parsed.
            List columns = FileTableLoader.getColumns();
            int documentTypeId = FileTableLoader.getLineCount();
            String[] names = FileTableLoader.getNames(columns);
            Hashtable selectedRecords = null;
            try {
                String delimiters = buildDelimiters();
                // buildDelimiters always returns at least the two brackets, so this test holds
                // whenever it returns, even when no box is ticked.
                if (delimiters != null && delimiters.trim().length() > 0) {
                    selectedRecords = FileTableLoader.loadTable(documentTypeId, columns, file, delimiters);
                }
            } catch (Exception exception) {
                JOptionPane.showMessageDialog(dialog,"Exception occurred during reading the property file. \r\nPlease make sure the file exists and is not opened by another program.");
                exception.printStackTrace();
            }
            // Null after a parse error: the table and the registry keep their previous contents.
            if (selectedRecords == null) {
                return;
            }
            // The loader's result is keyed by "tableData" for the grid, "errorList" for the names
            // that failed, and "propHash" for the registry entries.
            tableData = (String[][]) selectedRecords.get("tableData");
            List fileList = (List) selectedRecords.get("errorList");
            RecordRegistry.setEntries((Hashtable) selectedRecords.get("propHash"));
            tableModel.setDataVector(tableData, names);
            if (fileList != null && fileList.size() > 0) {
                StringBuffer msg = new StringBuffer();
                // More than 100 failures are taken to mean the wrong delimiters and are not
                // listed; fewer are listed, separated by semicolons.
                if (fileList.size() > 100) {
                    msg.append("Too many records are invalid by using this parser. \r\nPlease try another one.");
                } else {
                    msg.append("Error occured during the parsing, \r\nPlease check the following files:\r\n");
                    for (int i = 0; i < fileList.size(); i++) {
                        msg.append((String) fileList.get(i));
                        msg.append("; ");
                        // Breaks after index 0 and then after every fifth index: with 7 entries
                        // the lines hold entry 0, then entries 1 to 5, then entry 6.
                        if (i % 5 == 0) {
                            msg.append("\r\n");
                        }
                    }
                }
                JOptionPane.showMessageDialog(dialog, msg.toString());
            }
        } else if (source == subfolderCheckBox) {
            // Turning subfolders off disables column selection and both name radios and clears
            // selectedColumn. Turning them on with dynamic naming picks up whatever column is
            // selected now.
            dataTable.setColumnSelectionAllowed(subfolderCheckBox.isSelected());
            dynamicNameRadio.setEnabled(subfolderCheckBox.isSelected());
            staticNameRadio.setEnabled(subfolderCheckBox.isSelected());
            if (subfolderCheckBox.isSelected()) {
                if (dynamicNameRadio.isSelected()) {
                    selectedColumn = dataTable.getSelectedColumn();
                    if (selectedColumn >= 0) {
                        dynamicNameLabel.setText(dataTable.getColumnName(selectedColumn));
                    }
                }
            } else {
                dynamicNameLabel.setText("Not Available");
                selectedColumn = -1;
            }
        }
    }

    /**
     * Returns the text after the last separator. With no separator, lastIndexOf gives -1, so the
     * whole text is returned; an empty path gives "".
     */
    public String getFileName() {
        String filename = filePathField.getText();
        return filename.substring(filename.lastIndexOf(File.separator) + 1);
    }

    /**
     * Clears the table, the path and the registry entries, and resets the status to "Not
     * Available". Both file buttons are disabled until a document type is chosen again.
     */
    public void resetForm() {
        tableModel.setDataVector((Object[][]) null, (Object[]) null);
        filePathField.setText("");
        createPropertyButton.setEnabled(false);
        RecordRegistry.setEntries((Hashtable) null);
        chooseFileButton.setEnabled(false);
        statusLabel.setText("Not Available");
        dynamicNameLabel.setText("Not Available");
    }

    /**
     * Does anything only when an earlier Create Property left registry entries and subfolders are
     * enabled. It parses the file again and replaces the registry entries: with a key from the
     * selected column when dynamic naming is chosen, otherwise with the static field's text as a
     * default name. Without a selected column or a chosen radio, it returns with no effect.
     */
    public void importWithName() {
        if (RecordRegistry.getEntries() != null && subfolderCheckBox.isSelected()) {
            // The column is read from the table at call time, overwriting the value the checkbox
            // handler stored.
            selectedColumn = dataTable.getSelectedColumn();
            if (dynamicNameRadio.isSelected() && selectedColumn >= 0) {
                File file = new File(filePathField.getText());
                if (!file.canRead()) {
                    JOptionPane.showMessageDialog(dialog, "This file can not be read");
                    return;
                }
                List columns = FileTableLoader.getColumns();
                documentTypeId = FileTableLoader.getLineCount();
                System.out.println("document type id: " + PropertyImportPanel.documentTypeId);
                FileTableLoader.getNames(columns);
                Hashtable selectedRecords = null;
                try {
                    String delimiters = buildDelimiters();
                    // Unlike Create Property, this path passes the delimiters on without checking
                    // them first.
                    selectedRecords = FileTableLoader.loadTableWithKey(documentTypeId, columns, file, delimiters, selectedColumn);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(dialog, "Exception occurred during reading the property file. \r\nPlease make sure the file exists and is not opened by another program.");
                    e.printStackTrace();
                }
                if (selectedRecords == null) {
                    return;
                }
                RecordRegistry.setEntries((Hashtable) selectedRecords.get("propHash"));
            } else {
                // An empty static field still passes this check, and its empty text is passed on
                // as the default name.
                if (staticNameRadio.isSelected() && staticNameField.getText() != null) {
                    File file = new File(filePathField.getText());
                    if (!file.canRead()) {
                        JOptionPane.showMessageDialog(dialog, "This file can not be read");
                        return;
                    }
                    List columns = FileTableLoader.getColumns();
                    documentTypeId = FileTableLoader.getLineCount();
                    FileTableLoader.getNames(columns);
                    Hashtable selectedRecords = null;
                    try {
                        String delimiters = buildDelimiters();
                        selectedRecords = FileTableLoader.loadTableWithDefault(documentTypeId, columns, file, delimiters, staticNameField.getText());
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(dialog, "Exception occurred during reading the property file. \r\nPlease make sure the file exists and is not opened by another program.");
                        e.printStackTrace();
                    }
                    if (selectedRecords == null) {
                        return;
                    }
                    RecordRegistry.setEntries((Hashtable) selectedRecords.get("propHash"));
                }
            }
        }
    }

    /**
     * Enabled for any status text other than "Not Available", compared without regard to case.
     */
    public void updateChooseButtonState() {
        chooseFileButton.setEnabled(!statusLabel.getText().equalsIgnoreCase("Not Available"));
    }

    /**
     * Reads FileTableLoader directly rather than the documentTypeId field.
     */
    public int getDocumentTypeId() {
        return FileTableLoader.getLineCount();
    }

    public void setStatus(String status) {
        statusLabel.setText(status);
    }

    public String getStatus() {
        return statusLabel.getText();
    }

    /**
     * Returns a caption and a value. Dynamic naming with a chosen column takes priority, then
     * static naming, then a "Not Available" fallback.
     */
    public String[] getNameLabels() {
        String[] labels = new String[2];
        if (subfolderCheckBox.isSelected() && dynamicNameRadio.isSelected() && selectedColumn >= 0) {
            labels[0] = "Current Dynamic Name:";
            labels[1] = dynamicNameLabel.getText();
        } else if (subfolderCheckBox.isSelected() && staticNameRadio.isSelected() && staticNameField.getText() != null) {
            labels[0] = "Current Static Name:";
            labels[1] = staticNameField.getText();
        } else {
            labels[0] = "Target Folder Name:";
            labels[1] = "Not Available";
        }
        return labels;
    }

    /**
     * Builds a bracketed set of the ticked separators: tab and comma ticked gives "[\t,]", and
     * nothing ticked gives "[]".
     */
    private String buildDelimiters() {
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        if (tabCheckBox.isSelected()) {
            buf.append("\t");
        }
        if (semicolonCheckBox.isSelected()) {
            buf.append(";");
        }
        if (commaCheckBox.isSelected()) {
            buf.append(",");
        }
        if (spaceCheckBox.isSelected()) {
            buf.append(" ");
        }
        buf.append("]");
        return buf.toString();
    }
}
