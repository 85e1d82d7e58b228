/*
 * Read-only table model that also keeps the array passed to its constructor or to setDataVector.
 * setValueAt writes into both that array and the model, and ignores negative indices.
 */
import javax.swing.table.DefaultTableModel;

class StatusTableModel extends DefaultTableModel
{
	private Object columnNames[];
	private Object data[][];

	public StatusTableModel(Object o[][], String as[])
	{
		super(o, as);
		data=o;
		columnNames=as;
	}

	public boolean isCellEditable(int i, int j)
	{
		// No cell can be edited through the table UI; setValueAt still changes values from code.
		return false;
	}

	public void setDataVector(Object o[][], String as[])
	{
		data=o;
		columnNames=as;
		super.setDataVector(data, columnNames);
	}

	public void setValueAt(Object obj, int i, int j)
	{
		if (i < 0 || j < 0)
			return;
		else
		{
			// The array is written first, so a row or column past its bounds throws before the
			// model is touched.
			data[i][j]=obj;
			super.setValueAt(obj, i, j);
		}
	}
}
