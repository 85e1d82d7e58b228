/*
 * Builds a modal dialog that lists the users who can still be given access, each with a checkbox,
 * plus a combo box for the access type. The constructor reads "group;user" entries through
 * UserManager over an LxmpConnection. It drops the PROFILE user, "default" and anyone already
 * present in the passed vector as "name|Write" or "name|Read". It then sorts the rest
 * case-insensitively and puts "Everyone" first unless Everyone already has access. On OK,
 * actionPerformed collects the checked names as "name|access" into Users, and callers read
 * getStatus and then getValues once the modal show returns.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/*
 * Dialog listing the users that can be given access, with a checkbox per user
 * and the type of access to grant.
 */
class SharingAddUsers extends JDialog implements ActionListener
{
	Vector				Users;
	eSwingButton		buttonCancel;
	eSwingButton		buttonOK;
	eSwingComboBox		cmbAccess;
	private String columnNames[] = { "User", "Select" };
	private Object dataOut[][];
	private Object dataSend[][];
	int                  hPolicy;
	JScrollPane			 jscrollpane;
	eSwingLabel          lblAccess;
	eSwingLabel          lblHeading=new eSwingLabel("Select user to give access and access type");
	JPanel               panelControls;
	JPanel               panelMain;
	JPanel               panelUsers;
	int                  resizeMode;
	boolean              status;
	private eSwingPanel  tablePanel=new eSwingPanel(new BorderLayout(), 270, 45, false);
	private Vector       userList   =new Vector(4);
	private eChoiceTable userSelTable;
	private String       usersList[]=null;
	int                  vPolicy;
	Vector               vector;


	/**
	 * Constructor add users
	 */
	public SharingAddUsers(JDialog owner, String title, Vector v)
	{
		super(LxPortal.parentFrame, title, true);

		lblAccess      =new eSwingLabel("Type of Access ");
		cmbAccess      =new eSwingComboBox();
		buttonOK       =new eSwingButton("OK");
		buttonCancel   =new eSwingButton("Cancel");
		panelMain      =new JPanel();
		panelUsers     =new JPanel();
		panelControls  =new JPanel();
		vPolicy        = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		hPolicy        = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		resizeMode     = JTable.AUTO_RESIZE_OFF;
		jscrollpane    = new JScrollPane(vPolicy, hPolicy);
		vector         = new Vector();
		Users          = new Vector();

		this.getContentPane().add(panelMain);
		this.setSize(385, 250);

		try
		{
			/*----open connection----*/
			LxmpConnection con=new LxmpConnection();
			con.openLxmpConnection();
			/*----------get users available on the system--------*/
			UserManager T_obj = new UserManager(con);
			usersList=T_obj.getUsersList();
			/* ----------close the connection--------*/
			con.closeLxmpConnection();
			T_obj=null;
		}
		catch(Exception e)
		{
			myMsg(e.getMessage());
		}
		// A failed lookup or a null result becomes an empty array, so the table then holds at most
		// the "Everyone" row.
		if(usersList==null) usersList=new String[0];

		panelMain.setLayout(new BorderLayout());
		panelMain.add(panelUsers, "Center");
		panelMain.add(panelControls, "South");
		StringTokenizer st=null;
		String groupName=null;
		String userName =null;
		for(int i=0; i< usersList.length;i++)
		{
			// Each entry must hold at least two ';'-separated tokens; the first is read into
			// groupName but not used, and the second is the user name.
			st=new StringTokenizer(usersList[i],";");
			groupName=st.nextToken();
			userName=st.nextToken();
			if(userName.equalsIgnoreCase(LxPortal.PROFILE) || userName.equalsIgnoreCase("default"))
			{	
				continue;
			}
			else if((v.indexOf(userName+"|"+"Write") >= 0) || (v.indexOf(userName+"|"+"Read") >= 0))
				continue;
			else 
			{		
				userList.addElement(userName);
			}
		}
		// Sorting before the insert below keeps "Everyone" at index 0 whatever its alphabetical
		// place.
		sortVector(userList);
		if((v.indexOf("Everyone|Write") < 0) && (v.indexOf("Everyone|Read")<0))
		{
			try{
				userList.insertElementAt("Everyone",0);
				}
			catch(java.lang.ArrayIndexOutOfBoundsException error){myMsg(error.getMessage());}
		}		
		// Each row is [name, Boolean false], so every checkbox starts unchecked.
		dataSend=new Object[userList.size()][2];
		for(int i=0;i < userList.size();i++)
		{
			dataSend[i][0]=(String)userList.elementAt(i);
			dataSend[i][1]=new Boolean(false);
		}
		dataOut=new Object[userList.size()][2];
		userSelTable=new eChoiceTable(dataSend,columnNames);

		// With a null layout every child needs explicit bounds; adding tablePanel again further
		// down leaves it in this container only once.
		panelUsers.setLayout(null);
		panelUsers.add(tablePanel);
		panelUsers.add(cmbAccess);
		panelUsers.add(lblHeading);
		lblHeading.setBounds(30, 15, 300, 25);

		panelUsers.add(lblAccess);
		lblAccess.setBounds(30, 135, 85, 20);

		cmbAccess.setBounds(150, 135, 100, 22);
		// "Read" is the only access type offered, so every returned entry ends in "|Read".
		cmbAccess.addItem("Read");

		panelUsers.add(tablePanel);
		tablePanel.setBounds(30, 40, 300, 85);
		tablePanel.add(userSelTable);

		panelControls.setLayout(new FlowLayout());
		panelControls.add(buttonOK);

		buttonOK.addActionListener(this);
		panelControls.add(buttonCancel);

		buttonCancel.addActionListener(this);
		panelUsers.requestFocus();

		this.setResizable(false);
		
		LxPortal.setDialogLocation(this);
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
			// The table's current contents replace the array sized in the constructor.
			dataOut=userSelTable.getData();
			for(int i=0;i<dataOut.length;i++)
			{
				// Comparing the text form against "true" accepts a Boolean or a String in the
				// checkbox column.
				if(dataOut[i][1].toString().equalsIgnoreCase("true"))
				{
					// For example, checking "alice" with "Read" selected adds "alice|Read".
					Users.addElement(dataOut[i][0]+"|"+cmbAccess.getSelectedItem());
				}
			}
			// With nothing checked the dialog stays open and status is left unchanged.
			if(Users.isEmpty())
			{
				myMsg("At least one name should be selected.");
				return;
			}
			status=true;
			dispose();
		}//end if
	}


	public boolean getStatus()
	{
		return status;
	}

	public Vector getValues()
	{
		return Users;
	}

	private void myMsg(String msg)
	{
		MessageDialog.okMessage("Sharing", msg, this);
	}


	/**
	 * Bubble sort in place on lower-cased copies, repeating passes until one makes no swap; for
	 * example ["bob","Alice"] swaps once to ["Alice","bob"]. Elements must be Strings, and an
	 * empty or one-element vector ends after a single pass.
	 */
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
}//end of class
