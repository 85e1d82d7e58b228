/*
 * Shows a modal dialog for editing a list of "user|access" entries in a two-column table. Users is
 * the list that OK hands back. myModel renders it through setDataVector after orderVector has
 * sorted it and moved the Everyone entry to the top. Add first rebuilds Users from the table, then
 * opens SharingAddUsers, which leaves out current users. It appends the returned entries and
 * rebuilds the table. Remove deletes the selected row from the model and from Users, and OK
 * rebuilds Users from the table so that getUsers returns the edited values.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

class SharingPermissions extends JDialog implements ActionListener
{
	eSwingButton         buttonAdd;
	eSwingButton         buttonCancel;
	eSwingButton         buttonOK    =new eSwingButton("OK");
	eSwingButton         buttonRemove;
	eSwingComboBox       chAccess;
	int                  hPolicy;
	JScrollPane          jscrollpane;
	JTable               jtable;
	Vector               myVector;
	JPanel               panelControls;
	JPanel               panelGrid;
	JPanel               panelMain;
	int                  resizeMode;
	boolean              status;
	myModel              tm;
	int                  vPolicy;
	Vector               Users=null;

	public SharingPermissions(JDialog owner, String title, Vector vector)
	{
		// The title argument is not used; the dialog is always titled "Permissions".
		super(LxPortal.parentFrame, "Permissions", true);
		getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
		buttonCancel  =new eSwingButton("Cancel");
		buttonAdd     =new eSwingButton("Add");
		buttonRemove  =new eSwingButton("Remove");
		panelMain     =new JPanel();
		panelGrid     =new JPanel();
		panelControls =new JPanel();
		vPolicy       = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		hPolicy       = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		resizeMode    = JTable.AUTO_RESIZE_OFF;
		chAccess      =new eSwingComboBox();
		// Users is still null here, so the model's setDataVector takes its default branch and the
		// table starts with one Everyone/Read row.
		tm=new myModel(this);

		jscrollpane=new JScrollPane(vPolicy, hPolicy);
		jtable=new JTable(tm);
		Users=new Vector();
		myVector=new Vector();

		this.getContentPane().add(panelMain);
		panelMain.setLayout(new BorderLayout());

		this.setSize(450, 250);
		panelMain.add(panelGrid, "Center");
		panelMain.add(panelControls, "South");

		panelGrid.add(jscrollpane);
		panelGrid.add(jtable);
		panelGrid.setLayout(null);
		panelGrid.setSize(435, 170);
		panelControls.setSize(435, 80);
		jscrollpane.setBounds(10, 10, 420, 160);
		// Adding the table to the viewport moves it out of panelGrid, so it is shown inside the
		// scroll pane.
		jscrollpane.getViewport().add(jtable);

		chAccess.addItem(new String("Read"));
		jtable.setBounds(10, 10, 420, 0);
		// Copies the passed entries into Users and rebuilds the model; a null vector leaves the
		// default row.
		setuserAccess(vector); 
		// The editor is attached after the model is rebuilt, because setDataVector recreates the
		// table's columns and would drop it; only "Read" can be chosen.
		jtable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(chAccess));


		panelControls.setLayout(new FlowLayout());
		panelControls.add(buttonOK);

		buttonOK.addActionListener(this);
		panelControls.add(buttonCancel);

		buttonCancel.addActionListener(this);
		panelControls.add(buttonCancel);

		buttonAdd.addActionListener(this);
		panelControls.add(buttonAdd);

		buttonRemove.addActionListener(this);
		panelControls.add(buttonRemove);

		this.setResizable(false);
		Point ownerPt = owner.getLocationOnScreen();
		setLocation(ownerPt.x + 25, ownerPt.y + 75);

	}


	public void actionPerformed(ActionEvent e)
	{
		Object obj=e.getSource();
		if(obj == buttonCancel)
		{
			status=false;
			dispose();
		}
		else if(obj == buttonOK)
		{
			setUsers();
			status=true;
			dispose();
		}
		else if(obj == buttonRemove)
		{
			int row=-10;
			
			row = jtable.getSelectedRow();
			if(row < 0)
			{
				MessageDialog.okMessage("Sharing Permissions", "Please select at least one user to remove.", this);
				return;
			}
			// Table rows follow Users' order, so the same index is removed from both; the size
			// check skips Users when it is empty, for example when only the default model row is
			// shown.
			tm.removeRow(row);
			if(Users.size() > 0)
				Users.removeElementAt(row);

		}
		else if(obj == buttonAdd)
		{
			// Syncs edits first, so SharingAddUsers excludes users already listed and new entries
			// join the current values.
			setUsers();
			SharingAddUsers dlg=new SharingAddUsers(this, "Add Users", Users);
			dlg.setModal(true);
			dlg.show();
			if(dlg.getStatus())
			{
				Vector v=dlg.getValues();
				Object columnNames[] = {"User","Access Type"};
				Object Data[][];
				for(int i=0;i<v.size();i++)
				{
					Users.addElement(v.elementAt(i));
				}//end-for
					Data=new Object[Users.size()][2];

				// myVector aliases Users, so ordering it reorders Users itself.
				myVector=Users;

				// For example, ["bob|Read","Everyone|Read","alice|Read"] sorts to
				// ["alice|Read","bob|Read","Everyone|Read"], and Everyone then moves to index 0.
				orderVector(myVector);
				for(int i=0; i<myVector.size(); i++)
				{
					// Each entry must contain "|"; it is split at the first one, so "alice|Read"
					// gives "alice" and "Read".
					int indexPos=((String)myVector.elementAt(i)).indexOf("|");
					String ele1=((String)myVector.elementAt(i)).substring(0, indexPos);
					Data[i][0]= ele1;
					ele1=((String)myVector.elementAt(i)).substring(indexPos+1);
					Data[i][1]= ele1;
				}
				tm.setDataVector(Data, columnNames);
				// Re-attached because setDataVector just recreated the columns.
				jtable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(chAccess));
				jtable.sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
				jtable.setAutoResizeMode(jtable.AUTO_RESIZE_ALL_COLUMNS);
				tm.setNumRows(myVector.size());
			}//end-dlg status
		}
	}

	public boolean getStatus()
	{
		return status;
	}
	public Vector getUsers()
	{
		return Users;
	}
	
	/**
	 * Sorts v, then searches Users; every caller passes Users itself. "Everyone|Write" is looked
	 * for before "Everyone|Read", and an entry already at index 0 is left in place.
	 */
	private void orderVector(Vector v)
	{
		sortVector(v);
		int indpos = Users.indexOf("Everyone|Write");
		if(indpos < 0)
			indpos = Users.indexOf("Everyone|Read");
		if(indpos > 0)
		{
			String ele1=(String)Users.elementAt(indpos);
			Users.removeElementAt(indpos);
			try{
				Users.insertElementAt(ele1, 0);
			}
			catch(java.lang.ArrayIndexOutOfBoundsException error)
			{
				MessageDialog.okMessage("Permissions", "SharingAddUsers Dialog:"+error.getMessage(), this);
			}

		}
	}


	/**
	 * Rebuilds Users from the model's live rows, turning each row into "user|access" and skipping
	 * rows whose user cell equals "". The empty Vector made on the first line is replaced at once.
	 */
	public void setUsers()
	{
		Vector permissions=new Vector();
		permissions=tm.getDataVector();
		Users.removeAllElements();
		String ele1;
		for(int i=0; i<permissions.size(); i++)
		{
			if((((Vector)permissions.elementAt(i)).elementAt(0)).equals(""))
				continue;
			ele1=((Vector)(permissions.elementAt(i))).elementAt(0)+ "|" + ((Vector)(permissions.elementAt(i))).elementAt(1);
			Users.addElement(ele1);
		}
	}

	/**
	 * Copies the entries, so edits in this dialog do not touch the caller's vector; the model then
	 * orders and displays the copy.
	 */
	private void setuserAccess(Vector v)
	{
		if(v != null)
		{
			Users.removeAllElements();
			for(int i=0; i< v.size(); i++)
			{
				Users.addElement(v.elementAt(i));
			}
			tm.setDataVector();
		}
	}
	public void sortVector(Vector v)
	{
		boolean allSorted=false;

		while(allSorted == false)
		{
			allSorted=true;

			for(int i=0; i < v.size() - 1; i++)
			{
				if(((String)v.elementAt(i)).toLowerCase().compareTo(
					((String)v.elementAt(i + 1)).toLowerCase()) > 0)
				{
					String swap = (String)v.elementAt(i);
					v.setElementAt((String)v.elementAt(i + 1), i);
					v.setElementAt(swap, i + 1);
					allSorted = false;
				}
			}
		}
	}


	/*
	Table model holding the users and their access type.
	*/
	static class myModel extends DefaultTableModel
	{
		Object ColumnNames[] = {"User","Access Type"};
		/**
		 * Single default row used by the model's constructor and by getData and setData.
		 */
		Object Data[][] = new Object[1][2];
		private final SharingPermissions permissions;
		public myModel(SharingPermissions sharingpermissions)
		{
			permissions = sharingpermissions;
			// Called from the dialog's constructor, where Users is still null, so this fills Data
			// with Everyone/Read, which the next line installs.
			setDataVector();
			setDataVector(Data, ColumnNames);

		}
	
		/**
		 * Reads the Data array, not the model's rows; DefaultTableModel copies arrays into its own
		 * row vectors, so later table edits do not show here.
		 */
		public Object getData(int r, int c)
		{
			return Data[r][c];
		}
	
		public DefaultTableModel getModel()
		{
			return null;
		}
	
		/**
		 * Writes both columns of row r into Data and reinstalls the whole array as the model's
		 * contents.
		 */
		public void setData(Object value, Object value1, int r)
		{
			if(r >= this.getRowCount())
			{
				this.addRow(new Object[1]);
			}
			Data[r][0] = value;
			Data[r][1] = value1;
			setDataVector(Data,ColumnNames);
		}
		/**
		 * Rebuilds the rows from the owning dialog's ordered Users list. When that list is null or
		 * empty, only Data is reset to Everyone/Read and the model's current rows are left as they
		 * are.
		 */
		public void setDataVector()
		{
			Object Data1[][];
			String ele = null;
			if(permissions.Users != null && permissions.Users.size() > 0)
			{
				permissions.orderVector(permissions.Users);
				Data1 = new Object[permissions.Users.size()][2];
				for(int i=0;i<permissions.Users.size(); i++)
				{
					ele = (String)permissions.Users.elementAt(i);
					Data1[i][0] = ele.substring(0,ele.indexOf("|"));
					Data1[i][1] = ele.substring((ele.indexOf("|")+1));
				}
				setDataVector(Data1, ColumnNames);
			}
			else { Data[0][0] = "Everyone";
				   Data[0][1] = "Read";

				 }
		}
	
	
	}
}
