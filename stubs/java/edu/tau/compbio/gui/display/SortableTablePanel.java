// Stand-in for the maker's library class edu.tau.compbio.gui.display.SortableTablePanel: the members this program calls.
package edu.tau.compbio.gui.display;

import edu.tau.compbio.gui.events.TableRowSelectionListener;
import edu.tau.compbio.util.OrderedHash;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A sortable table (rows of values under column headers; a click on a header sorts) whose ID column
 * links to a URL (the prefix followed by the ID); marks rows by ID, matching the IDs with the
 * toString of the ID column's values or of the first column's (the row's key).
 */
public class SortableTablePanel extends JPanel implements ItemMarker {

	private static final Color LINK_COLOR = new Color(0, 0, 192);

	private final String[] colNames;
	private final String linkUrl;
	private final int idCol;
	private final boolean linkIds;
	private final DefaultTableModel model;
	private final JTable table;
	private Class<?>[] colClasses;
	private int editableCol = -1;
	private final ArrayList<TableRowSelectionListener> listeners = new ArrayList<TableRowSelectionListener>();
	private Set<String> specialIds = new HashSet<String>();
	private Color specialColor;
	private int specialCol;
	private final Set<String> marked = new HashSet<String>();
	private Color markColor = Color.RED;
	private OrderedHash<String, String> popUpUrls;
	private String urlToolTip;

	/**
	 * @param inLinkUrl URL prefix of the ID links (null: none)
	 * @param inIdCol the column holding the row IDs
	 * @param inLinkIds whether the ID column shows links
	 */
	public SortableTablePanel(String[] inColNames, Object[][] inData, String inLinkUrl, int inIdCol, boolean inLinkIds) {
		colNames = inColNames;
		linkUrl = inLinkUrl;
		idCol = inIdCol;
		linkIds = inLinkIds && inLinkUrl != null;
		model = new DefaultTableModel() {
			public Class<?> getColumnClass(int inCol) {
				return colClasses[inCol];
			}

			public boolean isCellEditable(int inRow, int inCol) {
				return inCol == editableCol;
			}
		};
		table = new JTable(model) {
			public Component prepareRenderer(TableCellRenderer inRenderer, int inRow, int inCol) {
				Component c = super.prepareRenderer(inRenderer, inRow, inCol);
				if (isRowSelected(inRow))
					return c;
				int row = convertRowIndexToModel(inRow);
				int col = convertColumnIndexToModel(inCol);
				c.setBackground(specialColor != null && specialIds.contains(String.valueOf(model.getValueAt(row, specialCol)))
						? specialColor : getBackground());
				boolean mark = marked.contains(String.valueOf(model.getValueAt(row, idCol))) || marked.contains(String.valueOf(model.getValueAt(row, 0)));
				c.setForeground(mark ? markColor : (linkIds && col == idCol) ? LINK_COLOR : getForeground());
				c.setFont(mark ? c.getFont().deriveFont(Font.BOLD) : c.getFont());
				return c;
			}

			public String getToolTipText(MouseEvent inEvent) {
				int row = rowAtPoint(inEvent.getPoint());
				int col = columnAtPoint(inEvent.getPoint());
				if (!linkIds || row < 0 || col < 0 || convertColumnIndexToModel(col) != idCol)
					return null;
				return urlToolTip != null ? urlToolTip : linkUrl + getValueAt(row, col);
			}
		};
		table.setAutoCreateRowSorter(true);
		// decimals to 3 places, as JTable's own, but values below 0.001 (p-values) in E notation rather than 0
		DefaultTableCellRenderer decimals = new DefaultTableCellRenderer() {
			protected void setValue(Object inValue) {
				double v = inValue == null ? 0 : ((Number)inValue).doubleValue();
				setText(inValue == null ? "" : v != 0 && Math.abs(v) < 0.001 ? String.format("%.2E", v) : NumberFormat.getInstance().format(v));
			}
		};
		decimals.setHorizontalAlignment(SwingConstants.RIGHT);
		table.setDefaultRenderer(Double.class, decimals);
		table.setDefaultRenderer(Float.class, decimals);
		table.setToolTipText("");
		setData(inData);
		table.getSelectionModel().addListSelectionListener(e -> {
			int[] rows = table.getSelectedRows();
			if (e.getValueIsAdjusting() || rows.length == 0)
				return;
			Object[][] seg = new Object[rows.length][model.getColumnCount()];
			for (int i = 0; i < rows.length; i++)
				for (int c = 0; c < seg[i].length; c++)
					seg[i][c] = model.getValueAt(table.convertRowIndexToModel(rows[i]), c);
			for (TableRowSelectionListener l : new ArrayList<TableRowSelectionListener>(listeners))
				l.SelectionChanged(seg, table);
		});
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent inEvent) {
				String id = idAt(inEvent);
				if (linkIds && id != null && inEvent.getButton() == MouseEvent.BUTTON1 && inEvent.getClickCount() == 2)
					browse(linkUrl + id);
			}

			public void mousePressed(MouseEvent inEvent) {
				showPopUp(inEvent);
			}

			public void mouseReleased(MouseEvent inEvent) {
				showPopUp(inEvent);
			}
		});
		setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(table);
		scroll.getViewport().setBackground(Color.WHITE);
		add(scroll, BorderLayout.CENTER);
		table.setPreferredScrollableViewportSize(new Dimension(Math.min(600, Math.max(200, 110 * colNames.length)),
				Math.min(20, Math.max(4, inData.length + 1)) * table.getRowHeight()));
	}

	/** The ID of the row under the mouse when the mouse is on the ID column, else null. */
	private String idAt(MouseEvent inEvent) {
		int row = table.rowAtPoint(inEvent.getPoint());
		int col = table.columnAtPoint(inEvent.getPoint());
		if (row < 0 || col < 0 || table.convertColumnIndexToModel(col) != idCol)
			return null;
		Object id = model.getValueAt(table.convertRowIndexToModel(row), idCol);
		return id == null ? null : id.toString();
	}

	private void showPopUp(MouseEvent inEvent) {
		String id = idAt(inEvent);
		if (!inEvent.isPopupTrigger() || id == null || popUpUrls == null || popUpUrls.isEmpty())
			return;
		JPopupMenu menu = new JPopupMenu();
		for (String name : popUpUrls.getOrderedKeys()) {
			String url = popUpUrls.get(name) + id;
			menu.add(new JMenuItem(name)).addActionListener(e -> browse(url));
		}
		menu.show(table, inEvent.getX(), inEvent.getY());
	}

	private static void browse(String inUrl) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(inUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JTable getTable() {
		return table;
	}

	/** Replaces the rows (a column's class is its values' common class, so numbers sort as numbers). */
	public void setData(Object[][] inData) {
		colClasses = new Class<?>[colNames.length];
		for (int c = 0; c < colNames.length; c++) {
			for (Object[] row : inData) {
				Class<?> cl = (c < row.length && row[c] != null) ? row[c].getClass() : null;
				if (cl != null && colClasses[c] == null)
					colClasses[c] = cl;
				else if (cl != null && cl != colClasses[c])
					colClasses[c] = Object.class;
			}
			if (colClasses[c] == null)
				colClasses[c] = Object.class;
		}
		model.setDataVector(inData, colNames);
	}

	public void addRowSelectionListener(TableRowSelectionListener inListener) {
		listeners.add(inListener);
	}

	/** Lets the cells of the column be edited (one column at a time). */
	public void setEditableColumn(int inCol) {
		editableCol = inCol;
	}

	/** Paints the rows whose value in the column is one of the IDs with the colour. */
	public void setSpecialBg(Collection<String> inIds, Color inColor, int inCol) {
		specialIds = new HashSet<String>(inIds);
		specialColor = inColor;
		specialCol = inCol;
		table.repaint();
	}

	/** Link URL prefixes (by database name) offered in the pop-up menu of an ID. */
	public void setPopUpUrls(OrderedHash<String, String> inUrls) {
		popUpUrls = inUrls;
	}

	/** Tool tip of the ID links (default: the link itself). */
	public void setUrlToolTipText(String inText) {
		urlToolTip = inText;
	}

	/** Marks (bold, in the marking colour) the rows whose ID or key is given. @return the number of rows matched */
	public int highlight(Set<String> inIDs) {
		int hits = 0;
		for (int r = 0; r < model.getRowCount(); r++) {
			String id = String.valueOf(model.getValueAt(r, idCol)), key = String.valueOf(model.getValueAt(r, 0));
			if (inIDs.contains(id) || inIDs.contains(key)) {
				marked.add(inIDs.contains(id) ? id : key);
				hits++;
			}
		}
		table.repaint();
		return hits;
	}

	public void resetMarks() {
		marked.clear();
		table.repaint();
	}

	public void setMarkingColor(Color inColor) {
		markColor = inColor;
		table.repaint();
	}
}
