/*
 * Table column model that behaves like DefaultTableColumnModel and forwards each override to it,
 * except that the total column width it reports is the panel width given at construction instead
 * of the sum of the column widths.
 */
import java.util.Enumeration;

import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class eTableColumnModel extends DefaultTableColumnModel{
	int width;
	public eTableColumnModel(int panelWidth) {
		width = panelWidth;
	}
	/** (non-Javadoc)
	 * @see javax.swing.table.TableColumnModel#addColumn(TableColumn)
	 */
	public void addColumn(TableColumn addColumn){
		super.addColumn(addColumn);
	}
	/** (non-Javadoc)
	 * @see javax.swing.table.TableColumnModel#addColumnModelListener(TableColumnModelListener)
	 */
	public void addColumnModeListener(TableColumnModelListener newListener){
		super.addColumnModelListener(newListener);
	}
	/** (non-Javadoc)
	 * @see javax.swing.table.TableColumnModel#getColumn(int)
	 */
	public TableColumn getColumn(int columnIndex){
		return super.getColumn(columnIndex);
	}
	/** (non-Javadoc)
	 * @see javax.swing.table.TableColumnModel#getColumnIndex(Object)
	 */
	public int getColumnIndex(Object columnIdentifier){
		return super.getColumnIndex(columnIdentifier);
	}
	/** (non-Javadoc)
	 * @see javax.swing.table.TableColumnModel#getColumns()
	 */
	public Enumeration getColumns(){
		return super.getColumns();
	}
	/** (non-Javadoc)
	 * @see javax.swing.table.TableColumnModel#getTotalColumnWidth()
	 * change table model width
	 */
	public int getTotalColumnWidth(){
		// For example, a model built with 600 returns 600 whether it holds no columns or many.
		return width;
	}
}
