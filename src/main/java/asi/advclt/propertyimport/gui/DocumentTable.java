/*
 * Shows the rows of a FileTableModel and acts on the selected row. configureTable builds a fresh
 * model, caches its rows in documents and installs renderers. getDocumentAt and
 * getSelectedDocument read that cache by row index, so reload must run whenever the model loads
 * new rows. Folders go to the DocBrowserPanel listener when one is set, and otherwise load in
 * place.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import asi.edms.data.FileRecord;

/**
 * Single-selection table of FileRecord rows; double clicks open "D" rows as folders and download "F" rows.
 */
public class DocumentTable extends JTable
{
	public FileTableModel model = null;
	private DocBrowserPanel listener = null;
	public List documents = null;
	private FileRecord pendingDocument = null; //this variable is no used anywhere
	private FileRecord selectedDocument = null;
	private ResultViewerPanel browser = null;
	private ImportThread handler = null;


	public DocumentTable(ResultViewerPanel browser)
	{
		this.browser = browser;
		init();
	}


	public void setListener(DocBrowserPanel listener)
	{
		this.listener = listener;
	}

	private void init()
	{
		setTransferHandler(new FileDropHandler());
		setBackground(Color.white);
		addMouseListener(new TreeDoubleClickListener(this));
		configureTable();
		repaint();
	}


	public void configureTable()
	{
		model = null;
		model = new FileTableModel(browser);
		this.setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAutoResizeMode(AUTO_RESIZE_OFF);

			// Dirty records turn red, and others turn black only when unselected, so a selected
			// row keeps the selection colour set by the superclass. Names are URL-decoded, so
			// "a%20b" shows as "a b". A null name shows as empty, and an encoding failure shows
			// the raw name.
			DefaultTableCellRenderer rendr = new DefaultTableCellRenderer()
			{
				private boolean selected;
				public Component getTableCellRendererComponent(JTable table,
					  Object value, boolean isSelected, boolean hasFocus,
					  int row, int column)
				{
					// The flag is recorded here because setValue, called from the superclass
					// method, gets no selection argument.
					selected = isSelected;
					return super.getTableCellRendererComponent(table, value,
										  isSelected, hasFocus, row, column);
				}
				protected void setValue(Object value)
				{

					if (value instanceof FileRecord)
					{
						FileRecord j = (FileRecord)value;
						if (j.isDirty() == true)
							setForeground(Color.red);
						else if (!selected)
							setForeground(Color.black);
                        try {
                                setText((j.getName() == null) ? "" : URLDecoder.decode(j.getName(),"UTF-8"));
                        } catch (UnsupportedEncodingException ex) {
                        		setText(j.getName());;
                        }
					}
					else
					{
						super.setValue(value);
					}

				}
			};

		loadDocuments();

		setGridColor(Color.white);
		// Renderers are chosen by the column class the model reports, and each Class object is
		// looked up once and kept in a static field.
		setDefaultRenderer(iconClass == null ? (iconClass = loadClass("javax.swing.Icon")) : iconClass, new IconAwareCellRenderer());
		setDefaultRenderer(documentClass == null ? (documentClass = loadClass("asi.edms.data.FileRecord")) : documentClass, rendr);
		setColumnWidths();

	}

	public void setColumnWidths()
	{
		TableColumnModel columns = null;
		// Needs at least five model columns and five COLUMN_WIDTHS entries; with fewer, getColumn
		// or the array read throws.
		for (int cnt = 0; cnt < 5; cnt++)
		{
			columns = getColumnModel();
			TableColumn col = columns.getColumn(cnt);
			col.setPreferredWidth(FileTableModel.COLUMN_WIDTHS[cnt]);
		}
	}
	public void clearTreeSelection()
	{
		if(listener != null)
			listener.clearTreeSelection();
	}

	/**
	 * Widths are applied again after the model loads, and reload runs last so that documents holds
	 * the new folder's rows.
	 */
	public void loadFolder(int id) throws Exception
	{
		model.loadFolder(id);
		setColumnWidths();
		reload();
	}

	private void loadDocuments()
	{
		documents = model.getRows();
	}

	/**
	 * With a listener, the folder id is handed to it; without one, the folder replaces this
	 * table's rows directly.
	 */
	public void openFolder(final FileRecord j) throws Exception
	{
		if(listener != null)
		  listener.openRow(j.getId());
		else if(j!=null)
			loadFolder(j.getId());
	}

	public void reload()
	{
		browser.refresh();
		loadDocuments();

	}

	public void setSelectedDocument(FileRecord doc)
	{
		selectedDocument = doc;
	}

	private void startDownload(FileRecord selected) throws Exception
	{
		// The server is asked whether the file exists before a download thread starts; otherwise
		// only a message with the decoded name appears.
		if(DirMonClient.getInstance().isFileExist(selected.getId()))
		{
			FileDownloadThread downThread = new FileDownloadThread(selected);
			downThread.start();
		}
		else
		{
			JOptionPane.showMessageDialog(this,
	        		"The file "+ URLDecoder.decode(selected.getName(),"UTF-8") +" does not exist in the server",
	        		"Info",
	        		JOptionPane.PLAIN_MESSAGE);
		}
	}


	/**
	 * Acts on the selected row, not the clicked point. Type "D" opens a folder, "F" starts a
	 * download, and any other type is ignored. Any exception, including one from a null type, is
	 * printed and reported as a server message.
	 */
	public void handleClick(MouseEvent e)
	{
		try
		{
			int index = getSelectedRow();
			if(index >= 0)
			{
				FileRecord selected = getDocumentAt(index);
				if(selected != null)
				{
					if(selected.getType().equals("D"))
						openFolder(selected);
					else if(selected.getType().equals("F"))
					{
						startDownload(selected);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		JOptionPane.showMessageDialog(this,
				"Communicating with server, try again later.",
				"Info",
				JOptionPane.PLAIN_MESSAGE);
		}
	}

	/**
	 * Returns null when nothing is selected, the cache is null, or the index is outside it; the
	 * exception is printed and swallowed.
	 */
	public FileRecord getSelectedDocument()
	{
		FileRecord j = null;
		try
		{
			int index = getSelectedRow();
			if(documents != null && index >= 0)
				j = (FileRecord)documents.get(index);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return j;
	}


	public FileRecord getDocumentAt(int index)
	{
		FileRecord j = null;
		try
		{
			if(documents != null)
				j = (FileRecord)documents.get(index);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return j;
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		} catch (ClassNotFoundException x)
		{
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
	static Class iconClass;
	static Class documentClass;
}
