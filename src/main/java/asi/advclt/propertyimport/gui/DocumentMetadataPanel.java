/*
 * Builds a metadata entry form for a document class picked from a combo box, then packs the
 * entered values into a TableRow. The constructor loads the class list from the desktop service.
 * Picking a class fires actionPerformed, which removes the previous rows through clearFields and
 * asks addFields to add one label and one input for each metadata item the service returns. Each
 * add method places its row at rowY and records both components in the shared components list,
 * which createDocument later walks in order to join the values. resetSelection goes back to the
 * placeholder, which empties the form.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.TableRow;
import asi.edms.data.DocumentClass;
import asi.edms.data.PageResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DocumentMetadataPanel extends JPanel implements ActionListener {
	BorderLayout layout = new BorderLayout();
	JLabel classLabel = new JLabel();
	/**
	 * Index 0 holds the placeholder string and the document classes follow from index 1, which
	 * resetSelection relies on.
	 */
	JComboBox docClassCombo = new JComboBox();
	java.util.Vector docClasses = null;
	TableRow document = null;
	/**
	 * Layout cursor for the next row: labels sit at labelX and are 100 wide, inputs start 100 to
	 * the right and are fieldWidth wide, and rowY grows by 25 per row, so 20 pixel rows get a 5
	 * pixel gap.
	 */
	int labelX = 15;
	int rowY = 50;
	int fieldWidth = 252;
	/**
	 * Dynamic labels and inputs of the current class, in the order they were added; it stays null
	 * if initComponents fails before its last line, and then actionPerformed skips the clearing
	 * step.
	 */
	LinkedList components = null;

	public DocumentMetadataPanel() {
		super();
		setLayout(null);

		// An exception while loading the classes is printed, and the panel is still shown with
		// whatever was added before the failure.
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void initComponents() throws Exception {
		classLabel.setName("DocClsLabel");
		classLabel.setText("Document Class:");
		classLabel.setBounds(10, 13, 100, 23);
		add(classLabel);

		docClassCombo.setName("JComboBox1");
		docClassCombo.setBounds(115, 13, fieldWidth, 23);
		add(docClassCombo);
		docClassCombo.addItem("Select Document Class...");
		docClassCombo.addActionListener(this);

		// load the available document classes
		docClasses = DesktopServiceClient.getInstance().getDocTypes(AdvClientMain.loginConfig);
		int size = docClasses.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				docClassCombo.addItem(docClasses.get(i));
			}
		}
		components = new LinkedList();
	}

	private void addTextField(PageResult item) throws Exception {
		JLabel label = new JLabel(item.getName());
		JTextField field = new JTextField();

		label.setBounds(new Rectangle(labelX, rowY, 100, 20));
		field.setBounds(new Rectangle(labelX + 100, rowY, fieldWidth, 20));

		add(label);
		add(field);

		components.add(label);
		components.add(field);

		// Moves the cursor down one row, so the second row starts at rowY 75 after the first at
		// 50.
		rowY += 25;
	}

	private void addNumberField(PageResult item) throws Exception {
		JLabel label = new JLabel(item.getName());
		JFormattedTextField field = new JFormattedTextField(NumberFormat.getInstance());

		label.setBounds(new Rectangle(labelX, rowY, 100, 20));
		field.setBounds(new Rectangle(labelX + 100, rowY, fieldWidth, 20));

		add(label);
		add(field);
		rowY += 25;

		components.add(label);
		components.add(field);
	}

	private void addTextInput(PageResult item) throws Exception {
		JLabel label = new JLabel(item.getName());
		JTextField field = new JTextField();

		label.setBounds(new Rectangle(labelX, rowY, 100, 20));
		field.setBounds(new Rectangle(labelX + 100, rowY, fieldWidth, 20));

		add(label);
		add(field);

		components.add(label);
		components.add(field);

		rowY += 25;
	}

	/**
	 * The options are fetched from the service per field id; a null result leaves the combo empty.
	 */
	private List loadListItems(int fieldid) throws Exception {
		return DesktopServiceClient.getInstance().getMetadataOptions(fieldid);
	}

	private void addComboField(PageResult item) throws Exception {
		JLabel label = new JLabel(item.getName());
		JComboBox box = new JComboBox();

		label.setBounds(new Rectangle(labelX, rowY, 100, 20));
		box.setBounds(new Rectangle(labelX + 100, rowY, fieldWidth, 20));

		// The item's getOffset value serves as the field id for the option lookup. Each option is
		// cast to String, so a non-string option throws, which stops addFields and is printed by
		// actionPerformed.
		java.util.List items = loadListItems(item.getOffset());
		if (items != null) {
			int size = items.size();
			for (int i = 0; i < size; i++)
				box.addItem((String) items.get(i));
		}

		add(label);
		add(box);

		// Unlike the text and number rows, the input is recorded before its label; createDocument
		// skips labels, so the order of values is unaffected.
		components.add(box);
		components.add(label);

		rowY += 25;
	}

	private void addDateField(PageResult item) throws Exception {
		JLabel label = new JLabel(item.getName());
		JFormattedTextField field = new JFormattedTextField(DateFormat.getDateInstance(DateFormat.SHORT));

		label.setBounds(new Rectangle(labelX, rowY, 100, 20));
		field.setBounds(new Rectangle(labelX + 100, rowY, fieldWidth, 20));

		add(label);
		add(field);

		components.add(field);
		components.add(label);

		rowY += 25;
	}

	private void addFields(DocumentClass doccls) throws Exception {
		List metadata = DesktopServiceClient.getInstance().getDocTypeDetails(doccls.getClassId());

		if (metadata != null)
			for (int i = 0; i < metadata.size(); i++) {
				PageResult r = (PageResult) metadata.get(i);
				// field type code decides which input component is created
				int ftype = r.getPages();

				// Codes 1 and 4 both give a plain text field, 2 a short date field, 3 a number
				// field and 5 a combo; any other code adds no row and leaves rowY unchanged.
				if (ftype == 1)
					addTextField(r);
				else if (ftype == 2)
					addDateField(r);
				else if (ftype == 3)
					addNumberField(r);
				else if (ftype == 4)
					addTextInput(r);
				else if (ftype == 5)
					addComboField(r);
				else
					System.out.println("unknow field type..........");

			}
	}

	/**
	 * Removes each recorded component from the panel and empties the list, then puts the cursor
	 * back at the first row below the class combo.
	 */
	private void clearFields(LinkedList comps) {
		for (int i = 0; i < comps.size(); i++) {
			JComponent c = (JComponent) comps.get(i);
			this.remove(c);
		}
		comps.clear();
		comps = null;

		labelX = 15;
		rowY = 50;
	}

	/**
	 * Rebuilds the metadata fields when another document class is selected.
	 */
	public void actionPerformed(ActionEvent ev) {
		try {
			JComponent source = (JComponent) ev.getSource();

			if (source == docClassCombo) {
				// The old rows are removed before new ones are built, so the rows of the new class
				// start again at rowY 50.
				if (components != null) {
					clearFields(components);
					components = new LinkedList();
				}
				Object selItem = docClassCombo.getSelectedItem();
				// The placeholder is a String, so choosing it leaves the panel with no metadata
				// rows.
				if (selItem instanceof DocumentClass)
					addFields((DocumentClass) selItem);

				updateUI();
				// The preferred size follows the rows: the width is 15 + 252 + 100 = 367, and with
				// three rows the height is 50 + 3 × 25 = 125.
				this.setPreferredSize(new Dimension(labelX + fieldWidth + 100, rowY));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private TableRow createDocument(String fileName) {
		TableRow table = null;
		String values = null, names = null;
		Object value = null;
		Object item = docClassCombo.getSelectedItem();
		// Returns null when no class is selected or the class has no rows, so callers must check
		// the result.
		if (item != null && item instanceof DocumentClass) {
			DocumentClass cls = (DocumentClass) item;
			if (components != null && components.size() > 0) {
				for (int i = 0; i < components.size(); i++) {
					String valueTxt = null;
					Object obj = components.get(i);
					// A JFormattedTextField is also a JTextField, so the first branch reads date
					// and number inputs as well; labels match no branch and give a null value.
					if (obj instanceof JTextField)
						valueTxt = ((JTextField) obj).getText();
					else if (obj instanceof JFormattedTextField)
						valueTxt = ((JFormattedTextField) obj).getText();
					else if (obj instanceof JComboBox) {
						valueTxt = (String) ((JComboBox) obj).getSelectedItem();
						if (valueTxt == null)
							valueTxt = "";
					}

					// values are joined with the character code 2 as separator
					if (valueTxt != null) {
						// Values keep field order; labels give no value and are left out, and a
						// combo with no selection gives an empty value.
						if (values == null)
							values = valueTxt;
						else
							values += (char) 2 + valueTxt;
					}
				}

				// For a text value A, a number 5 and a combo with no selection, values becomes A,
				// code 2, 5, code 2, and then the empty combo value; the row is labelled with the
				// class name.
				table = new TableRow(cls.getClassId(), fileName, values);
				table.setLabel(cls.getName());
			}
		}
		return table;
	}

	public TableRow buildDocument(String fileName) {
		// The result is also kept in the document field, and a null result overwrites any earlier
		// row.
		document = createDocument(fileName);
		return document;
	}

	public void resetSelection() {
		// JComboBox fires an action event on this selection, so actionPerformed removes the
		// current rows and adds none, because the placeholder is not a class.
		docClassCombo.setSelectedIndex(0);
	}
}
