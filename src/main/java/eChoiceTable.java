/*
 * Shows a two-dimensional array in a scrolling JTable whose model reads and writes that same
 * array. The constructor takes the check column from the first Boolean in row 0. With no rows or
 * no Boolean it stays -1, and then no cell is editable. Editing is limited in two ways. fixedRow
 * forces one row checked and sets the maximum number of checked rows. fixedCells locks each row
 * whose flag equals 1.
 */
import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Panel with a table whose Boolean column is a check box;
 * the other columns are read-only.
 */
public class eChoiceTable extends JPanel {
	public JTable table1;
	public JScrollPane scrollPane;
	private Object[][] data;
	private String[] columnNames;
	private int iCheckCol = -1;
	private int[] iFixed;
	private int iFixedRow = -1;
	private int iMaxChecked = -1;

	public eChoiceTable(Object[][] data, String[] columnNames) {
		super(new BorderLayout());
		this.data = data;
		this.columnNames = columnNames;
		if (data.length > 0) {
			for (int i = 0; i < data[0].length; i++) {
				if (data[0][i] instanceof Boolean) {
					iCheckCol = i;
					break;
				}
			}
		}
		table1 = new JTable(new ChoiceModel());
		scrollPane = new JScrollPane(table1);
		add(scrollPane, BorderLayout.CENTER);
	}

	public Object[][] getData() {
		return data;
	}

	public void setValueAt(Object value, int row, int col) {
		table1.getModel().setValueAt(value, row, col);
	}

	public void fixedCells(int[] iFlags) {
		iFixed = iFlags;
	}

	public void fixedRow(int row, int max) {
		iMaxChecked = max;
		if (row >= 0 && row < data.length && iCheckCol >= 0) {
			iFixedRow = row;
			data[row][iCheckCol] = Boolean.TRUE;
			((AbstractTableModel) table1.getModel()).fireTableRowsUpdated(row, row);
		}
	}

	private int countChecked() {
		int iCount = 0;
		for (int i = 0; i < data.length; i++) {
			// Null cells count as unchecked here, since Boolean.TRUE.equals returns false for
			// them.
			if (Boolean.TRUE.equals(data[i][iCheckCol])) {
				iCount++;
			}
		}
		return iCount;
	}

	class ChoiceModel extends AbstractTableModel {
		public int getRowCount() {
			return data.length;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Class getColumnClass(int col) {
			if (col == iCheckCol) {
				return Boolean.class;
			}
			return Object.class;
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		public boolean isCellEditable(int row, int col) {
			if (col != iCheckCol || row == iFixedRow) {
				return false;
			}
			// Rows past the end of the flag array stay editable; for example, flags {1} lock only
			// row 0.
			return iFixed == null || row >= iFixed.length || iFixed[row] != 1;
		}

		public void setValueAt(Object value, int row, int col) {
			if (!isCellEditable(row, col)) {
				return;
			}
			// Unchecking, or checking an already checked box, always passes. A new check is
			// refused once the count reaches the maximum: with max 2 and two rows checked, a third
			// check is ignored.
			if (Boolean.TRUE.equals(value) && !Boolean.TRUE.equals(data[row][col])
			&& iMaxChecked >= 0 && countChecked() >= iMaxChecked) {
				return;
			}
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
}
