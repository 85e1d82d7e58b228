/*
 * Wraps DefaultTableModel so that every cell reports itself as not editable, keeping table data
 * read-only for the user.
 */
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class MyTableModel extends DefaultTableModel
{
	public MyTableModel( Vector data, Vector columnNames )
	{
		super( data, columnNames );
	}


	public MyTableModel( Object[][] data, Object[] columnNames )
	{
		super( data, columnNames );
	}


	public MyTableModel()
	{
	}


	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
