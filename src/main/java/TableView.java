import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Panel that shows a JTable in a scroll pane; Width and Height are the intended panel size and
 * drive all column width calculations.
 */
public class TableView extends eSwingPanel implements ActionListener {

	private int Height;
	JTable MyTable;
	private int Width;
	DefaultTableColumnModel defTabMod = null;
	TableColumn[] tc = null;

	/**
	 * The int argument selects the alignment: 0 gives right, 1 center, 2 trailing, and any other
	 * value left.
	 */
	static class MyRenderer extends DefaultTableCellRenderer {
		private final TableView tableView;

		public MyRenderer(TableView view, int column) {
			tableView = view;
			// default value
			int align = SwingConstants.LEFT;
			// align right
			if (column == 0) {
				align = SwingConstants.RIGHT;
				// align center
			} else if (column == 1) {
				align = SwingConstants.CENTER;
				// align trailing
			} else if (column == 2) {
				align = SwingConstants.TRAILING;
			}
			setHorizontalAlignment(align);
		}
	}

	/*******************************************************************************/
	/* Constructor */
	/*******************************************************************************/
	public TableView(Vector v, Vector columnNames, String title, int width, int height) {
		Width = width;
		Height = height;
		defTabMod = new DefaultTableColumnModel();

		// CELL WIDTH
		if ((columnNames != null) && columnNames.size() > 0) {
			tc = new TableColumn[columnNames.size()];
			for (int i = 0; i < columnNames.size(); i++) {
				// Each column starts with an equal share of Width, remainder dropped; for example
				// width 600 with 4 names gives 150 each.
				tc[i] = new TableColumn(i, Width / columnNames.size());
				tc[i].setHeaderValue(columnNames.elementAt(i));
				defTabMod.addColumn(tc[i]);
			}
		}

		MyTableModel myModel = new MyTableModel(v, columnNames);
		completeView(myModel);
	}

	public TableView(Object[][] v, Object[] columnNames, String title, int width, int height) {
		Width = width;
		Height = height;
		defTabMod = new DefaultTableColumnModel();

		// CELL WIDTH
		if ((columnNames != null) && columnNames.length > 0) {
			tc = new TableColumn[columnNames.length];
			for (int i = 0; i < columnNames.length; i++) {
				tc[i] = new TableColumn(i, Width / columnNames.length);
				tc[i].setHeaderValue(columnNames[i]);
				defTabMod.addColumn(tc[i]);
			}
		}

		MyTableModel myModel = new MyTableModel(v, columnNames);
		completeView(myModel);
	}

	public void actionPerformed(ActionEvent e) {

		int r[];

		// Only the "Copy" command registered by allowCopy is handled.
		if (!e.getActionCommand().equals("Copy"))
			return;

		// get rows of interest
		r = MyTable.getSelectedRows();

		if (r != null && r.length > 0) {
			// there is a valid selection

			// create a big string buffer to hold selected cells
			StringBuffer buf = new StringBuffer();
			// n is the last column index, so tabs go between cells but not after the last one; two
			// rows of three cells copy as "a\tb\tc\nd\te\tf\n".
			int n = MyTable.getColumnCount() - 1;

			// for each select row
			for (int i = 0; i < r.length; i++) {
				// for each field column, save value plus tab separator
				for (int j = 0; j <= n; j++) {
					// Values are read by view index, and a null cell is appended as the text
					// "null".
					buf.append(MyTable.getValueAt(r[i], j));
					// unless its the last one
					if (j < n)
						buf.append("\t");
				}
				// line separator
				buf.append("\n");
			}

			// put result into clipboard
			StringSelection g = new StringSelection(buf.toString());
			// The selection also serves as its own clipboard owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(g, g);
		}

	}

	/**
	 * Ctrl+C only triggers the copy while the table itself has focus.
	 */
	public void allowCopy() {
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
		MyTable.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
	}

	/*
	 * Automatically resize all columns based on contents
	 */
	public static void calcColumnSizes(JTable table, int[] colMax) {
		// Starts from the preferred viewport width; every column index below must exist in colMax
		// when colMax is given.
		int w = table.getPreferredScrollableViewportSize().width;
		TableModel model = table.getModel();
		TableColumn column = null;

		TableColumnModel columnModel = table.getColumnModel();
		int n = columnModel.getColumnCount();
		int rows = model.getRowCount();

		int t = 0; // Total length
		int e; // Equal share of the length for each column
		int m; // Minimun length for the column
		int p; // Preferred length for the column
		int q; // Calculated length for column
		int r; // Index of the last column

		// Try to divide the length of the table equally among
		// all its columns
		int fudgefactor = n + 5;
		// For example width 400 with 5 columns leaves 390, and each equal share is 78, never below
		// 10.
		w -= fudgefactor;
		e = w / n;
		if (e < 10)
			e = 10;

		for (int i = 0; i < n; i++) {
			int col = columnModel.getColumn(i).getModelIndex();
			q = -1;

			if (colMax != null)
				q = colMax[i];

			// If there's data in the cells, calculate its width
			for (int j = 0; j < rows; j++) {
				TableCellRenderer renderer = table.getCellRenderer(j, i);
				Object value = model.getValueAt(j, col);
				// The renderer is looked up by view column i while the value is read by model
				// column col.
				Component comp = renderer.getTableCellRendererComponent(table, value, false, false, j, i);
				p = comp.getPreferredSize().width;
				if (p > q)
					q = p;
			}
			// Give the column at least its equal share
			p = q;
			column = table.getColumnModel().getColumn(i);
			if (p < e)
				p = e;
			column.setPreferredWidth(p);

			//See if it's ridiculously small
			if (p > 60)
				m = (p - 40);
			else
				m = 20;
			column.setMinWidth(m);
			t += p;
			debgMesg("+1 calcColumnSizes: c = " + i + ": q = " + q + ": p = " + p + "; m = " + m + "; t = " + t + "; w = " + w);
		}

		//If total is exceeded, need to shrink table
		if (t > w) {
			r = n - 1;
			m = w - 15;
			w = m;
			for (int i = 0; i <= r; i++) {
				column = columnModel.getColumn(i);
				// Minimum widths are scaled first, with a floor of 10, so the preferred width set
				// next is not held up by the old minimum.
				p = column.getMinWidth() * w / t;
				if (p < 10)
					p = 10;
				column.setMinWidth(p);

				p = column.getPreferredWidth() * w / t;
				//If last column, give it all of the remaining space
				if (i == r) {
					if (p < m)
						p = m;
				}
				m -= p;
				column.setPreferredWidth(p);
				debgMesg("+2 calcColumnSizes: c = " + i + ": p = " + p + "; m = " + column.getMinWidth());
			}
		} else if (t < w) {
			r = n - 1;
			m = w;
			for (int i = 0; i <= r; i++) {
				column = columnModel.getColumn(i);
				p = column.getPreferredWidth() * w / t;
				if (i == r) {
					if (p < m)
						p = m;
				}
				m -= p;
				column.setPreferredWidth(p);
				debgMesg("+3 calcColumnSizes: c = " + i + ": p = " + p + "; m = " + column.getMinWidth());
			}
		}
		table.sizeColumnsToFit(-1);
		table.validate();
	}

	/*
	 * Automatically resize all columns based on their contents and the available width
	 */
	private void calcColumnWidths(JTable table) {
		// Uses the stored Width and Height, not the panel's current size; 14 is taken off always,
		// and 10 more when the table is taller than Height.
		int w = Width;
		w -= 14; // subtract vertical scroll bar and insets
		debgMesg("++ calcColumnWidths: w = " + w);
		if (table.getPreferredSize().height > Height) {
			w -= 10; // There's probably a vertical scroll bar also
		}

		// the column header renderer is not used
		JTableHeader header = table.getTableHeader();
		TableCellRenderer r = null;
		if (header != null)
			r = null;

		// get the column model from the table and the data model
		TableColumnModel colModel = table.getColumnModel();
		TableModel dataModel = table.getModel();
		int wid;
		int rows = dataModel.getRowCount();
		int t = 0; // Total length
		int n = colModel.getColumnCount();
		int[] c = new int[n]; // cell widths

		// Two pixels per column are reserved; for example Width 600 with 4 short columns leaves
		// 578, so m = 144.
		int fudgefactor = 2 * n; // number of columns derived from vertical grid width
		w -= fudgefactor;
		int m = w / n; // this is the minimum column width

		// for each column...
		for (int i = 0; i < n; i++) {
			TableColumn col = colModel.getColumn(i);
			int modelCol = col.getModelIndex();
			wid = -1; // width of this column

			// get the header width, if any
			r = col.getHeaderRenderer();
			if (r == null)
				r = null;
			// TableColumn has no header renderer unless one was set, so normally headers add no
			// width and set no minimum.
			if (r != null) {
				Component comp = r.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, -1, i);
				wid = comp.getPreferredSize().width;
				// convince TableColumn that this minimum width is important
				if (wid > 0)
					col.setMinWidth(wid);
			}

			// get width of this column's contents if exists
			if (rows > 35)
				rows = 35;
			// Only the first 35 rows are measured, which keeps the cost bounded on large tables.
			for (int j = 0; j < rows; j++) {
				TableCellRenderer renderer = table.getCellRenderer(j, i);
				Object value = dataModel.getValueAt(j, modelCol);
				Component comp = renderer.getTableCellRendererComponent(table, value, false, false, j, i);
				int p = comp.getPreferredSize().width;
				if (p > wid) {
					wid = p;
				}
			}
			// if no width, use average
			if (wid <= 0)
				wid = m;
			c[i] = wid;
			t += wid;
		}

		// at this point, we have all the preferred column widths in C[]
		// which add to t
		// check to see if we've got more than available
		// for each column, if its greater than minimum, reduce it
		if (t > w) {
			// Takes the whole excess from the first column wider than m, but not below m, and
			// moves on until the total fits; for example w = 578 and widths {400, 200, 100} cut
			// the first to 278, total 578.
			for (int i = 0; i <= n - 1; i++) {
				wid = c[i];
				if (wid > m) {
					int d = t - w;
					wid -= d;
					if (wid < m)
						wid = m;
					t += (wid - c[i]);
					c[i] = wid;
					// On fitting, any undershoot is given back to the same column so the total
					// equals w exactly.
					if (t <= w) {
						d = w - t;
						if (d > 0) {
							c[i] += d;
							t += d;
						}
						break;
					}
				}
			}
		}
		// if total does not fit, scale all columns proportionally
		if (t != w) {
			m = 0;
			int x = w;
			int r2 = n - 1;
			for (int j = 0; j <= r2; j++) {
				// Proportional fallback; for example t = 500, w = 578 scales 100 to 115, and the
				// last column absorbs the rounding.
				int d = c[j] * w / t;
				if (j == r2) {
					if (d < x)
						d = x;
				}
				c[j] = d;
				x -= d;
			}
		}

		for (int k = 0; k <= n - 1; k++) {
			colModel.getColumn(k).setPreferredWidth(c[k]);
		}
	}

	private void completeView(MyTableModel m) {
		MyTable = new JTable(m, defTabMod);
		// With auto-resize off the computed preferred widths are kept, and a horizontal scroll bar
		// appears when they exceed the view.
		MyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Column reordering is off, so view column indices, as used by setColumnAlignment and the
		// copy action, stay equal to model indices.
		MyTable.getTableHeader().setReorderingAllowed(false);
		MyTable.setPreferredScrollableViewportSize(new Dimension(getWidth(), getHeight()));
		JScrollPane scrollPane = new JScrollPane(MyTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		// Must run after the table exists, since it measures cells through the table's renderers.
		calcColumnWidths(MyTable);
		setDefaults();
	}

	private static void debgMesg(String m) {
		LxmpUtils.DebgMesg(m);
	}

	public int getColumnCount() {
		return MyTable.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return MyTable.getColumnName(columnIndex);
	}

	@SuppressWarnings("unused")
	private JTable getTable() {
		return MyTable;
	}

	/**
	 * A null Graphics is ignored instead of being painted.
	 */
	public void paint(Graphics g) {
		if (g == null)
			return;
		super.paint(g);
	}

	public static void scrollToVisible(JTable table, int rowIndex, int vColIndex) {
		// Does nothing unless the table sits directly in a viewport.
		if (!(table.getParent() instanceof JViewport)) {
			return;
		}
		JViewport viewport = (JViewport) table.getParent();

		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0).
		Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);

		// The location of the view relative to the table
		Point pt = viewport.getViewPosition();
		// Translate the cell location so that it is relative
		// to the view, assuming the northwest corner of the
		// view is (0,0)
		rect.setLocation(rect.x - pt.x, rect.y - pt.y);
		// Scroll the area into view
		viewport.scrollRectToVisible(rect);
	}

	/*
	 * Set the alignment of one column.
	 */
	public void setColumnAlignment(int column, int align) {
		// Out-of-range columns are ignored; align is passed as the renderer's selector, so 0, 1
		// and 2 pick right, center and trailing.
		if (column >= 0 && column < MyTable.getColumnCount())
			MyTable.getColumnModel().getColumn(column).setCellRenderer(new MyRenderer(this, align));
	}

	private void setDefaults() {
		setBounds(0, 0, Width, Height);
	}

	/**
	 * Overwrites colWidths[i] with the title's text width in the table font plus 10 pixels;
	 * colWidths must be at least as long as colTitles.
	 */
	public static void setHeaderWidth(JTable table, String[] colTitles, int[] colWidths) {
		Font fontsize = table.getFont();
		FontMetrics fontm = table.getFontMetrics(fontsize);
		for (int i = 0; i < colTitles.length; i++) {
			int column = fontm.stringWidth(colTitles[i]);
			colWidths[i] = column + 10;
		}
	}

	public void setTableColor(Color argcolor) {
		MyTable.setBackground(argcolor);
	}

	public void setTableGridColor(Color argcolor) {
		MyTable.setGridColor(argcolor);
	}

	public void setTextColor(Color argcolor) {
		MyTable.setForeground(argcolor);
	}

}
