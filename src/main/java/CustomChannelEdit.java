/*
 * Runs a modal dialog that edits the customized scan plan of an existing Channel and shows the
 * plan's lines as a six-column table. The constructor shows a loading label and starts a worker
 * thread. Its run() calls initialize() to build the widgets, open a private connection and load
 * the connection list and question cache. It then calls EditCustomChannel() to open the plan and
 * ReadPlan() to fill the table, and finally swaps in the main panel. Three pieces of state are
 * kept in step by row index: the table model, the Data array and quesVector. Finish validates the
 * rows, writes, saves and checks the plan, then executes it; Cancel cleans the plan.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

public class CustomChannelEdit implements ActionListener, Runnable
{
	/**
	 * Column positions are fixed by index throughout: 0 connection, 1 question, 2 repeating, 3
	 * interval, 4 start time, 5 end time.
	 */
	private static final String[] ColumnNames = {
	"Connection", "Question", "Repeating","Interval", "Start Time", "End Time" };
	/**
	 * Cleared by myModel.setValueAt when a cell value is rejected, and reset to true by Finish;
	 * myMsg(int, String) only toggles the buttons and selects the row while this is true.
	 */
	private boolean DATA_CONSISTENT = true;
	/**
	 * Row-major copy of the table cells, iNrCols wide, replaced wholesale after add, delete and
	 * edit and pushed back with setDataVector.
	 */
	private Object[][]  Data;
	/**
	 * ConnectionFolder elements from getConnectionsList; looked up by profile name, ignoring case.
	 */
	private Vector conxs = new Vector();
	/**
	 * One String[4] per table row: connection profile name, component, question, status ("OK",
	 * "bad", or "ID" as returned by the record dialog); WritePlan reads entry i for table row i,
	 * so the order must match the table.
	 */
	private Vector quesVector = new Vector();
	/**
	 * Last profile chosen in ConnectionRecordDialog, handed to the next dialog as its
	 * preselection.
	 */
	private Profile pflePrev = null;
	JTable JTable1;//used by myModel
	public static final boolean MODAL =true;	
	/**
	 * Questions cached for the most recently looked-up profile; findDescription searches only this
	 * array, so it must be loaded for the right profile first.
	 */
	private RepObject ro[] = null;
	
	/**
	 * Set true by EditCustomChannel; makes ReadPlan drop the placeholder row and makes Finish call
	 * WritePlan.
	 */
	boolean bChannelExists = false;	
	/**
	 * Passed to EditCustomChannel as fromEditProp; when true the button reads Save and Finish
	 * saves without executing.
	 */
	boolean mode;
	/**
	 * lxmp is this dialog's own connection, built in initialize from lxmp1's out post; lxmp1 is
	 * cleared after that.
	 */
	LxmpConnection lxmp, lxmp1;	
	Channel newChannel = null;		
	Channel cc;
	Channel custChannel;
	private boolean fillProfiles = false;
	/**
	 * Per-column widths filled by TableView.setHeaderWidth in initialize and reused by
	 * setColumnsWidth.
	 */
	private int iHdrWidth[] = new int[ColumnNames.length];
	private static final int iNrCols = ColumnNames.length;
	/**
	 * When false, Finish reopens the plan with doOpenPlan before writing it.
	 */
	private boolean inEditMode = false;
	public JDialog jdialog = null;
	private JPanel mainControl=new JPanel(new BorderLayout(20,10));	
	JTextField txtChannel = new JTextField(20);
	eSwingButton btnaddRow=null;
	eSwingButton btndelRow=null;
	eSwingButton btnEdit=null;
	eSwingButton btnFinish = new eSwingButton("Finish");  
	eSwingButton btnCancel = new eSwingButton("Cancel");
	JScrollPane jspTable;
	int vPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
	int hPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
	int resizeMode =JTable.AUTO_RESIZE_OFF;
	/**
	 * Created during field initialization, before the constructor body runs; its constructor seeds
	 * Data with one empty row, which ReadPlan later removes.
	 */
	myModel ccModel = new myModel(this);	
	Plan plan = null;
	String sDate = null;	
	ConnectionRecordDialog conRecordDlg;
	private boolean fromEditProp=false;
	boolean fromConstructor =true;
	/**
	 * Counts isCellEditable calls; after the count passes 9, fromConstructor is cleared.
	 */
	int conCount=0;
	private String Title="Customized Scan";
	/**
	 * Becomes true only after plan.cleanPlan succeeds; isCancelDone reports it.
	 */
	boolean cancelOption=false;
	/**
	 * Shown while the worker thread initializes, its text tracking progress; run() replaces it
	 * with mainControl.
	 */
	private eSwingLabel loadingLbl = new eSwingLabel("Loading...");
				  
	Container conPane = null;
	Container cont;
	Frame frame;
	String title = "Customized Scan";
	String planTitle = null;
	LxActionListener lxAxnLis;
	eSwingLabel lblChannel = new eSwingLabel("Customized Scan");
	private RepCache repCached;
	private Vector profiles = new Vector();
	private String cbProfileSelected;
	private String sQuestion;

	/**
	 * Builds the modal dialog with only the loading label, then starts the worker thread.
	 * setVisible(true) on a modal dialog returns only after the dialog is disposed, so the
	 * constructor returns once the user has finished or cancelled. After that, getCustomChannel
	 * and isCancelDone give the outcome.
	 */
	public CustomChannelEdit(Container container, 
		LxmpConnection lxmp1, LxActionListener lxAxnLis, Channel cc, boolean mode)
	{
		// Must be assigned before the model is asked about cells, because myModel reads
		// owner.JTable1 on every isCellEditable and setValueAt.
		JTable1 = new JTable(ccModel);
		
		this.lxAxnLis = lxAxnLis;
		this.lxmp1 = lxmp1;
		this.cc = cc; 
		cc.setFolderLocked(true);
		this.mode = mode;
		jdialog = new JDialog(LxPortal.parentFrame, true);
		jdialog.setSize(500, 500);
		LxPortal.setDialogLocation(jdialog);
		jdialog.setResizable(false);

		cont = jdialog.getContentPane();
		cont.setLayout(new BorderLayout(10, 20));
		cont.add(loadingLbl, BorderLayout.CENTER);
		loadingLbl.setHorizontalAlignment(SwingConstants.CENTER);

		// Initialization runs here, off the constructor's call, so the dialog can appear with the
		// loading label while the connection and plan are opened.
		Thread thread = new Thread(this);
		thread.setName("CustomChannelEdit");		
		thread.start();//new Thread that initializes

		jdialog.setVisible( true );

	}
	
	/**
	 * Prepares the dialog for an existing channel: sets a fixed, non-editable name, enables the
	 * controls, opens the plan as type 1 over the private connection and loads it into the table.
	 * It needs initialize() to have run first, because the buttons, jspTable and lxmp are created
	 * there. It returns the channel it was given on every path; when openPlan fails it shows the
	 * reason, closes the connection and disposes the dialog.
	 */
	private Channel EditCustomChannel(Channel cc, boolean fromEditProp)
	{
		
		this.fromEditProp=fromEditProp;
		this.newChannel = cc;
		inEditMode=true;
		if(fromEditProp)
			btnFinish.setText("Save");
		else
			btnFinish.setText("Finish");
			
			bChannelExists = true;
			// The name joins folder, profile and host with '@', e.g. folder "Daily", profile
			// "admin", host "srv1" give "Daily@admin@srv1".
			String cName = newChannel.lxFolderName +
								"@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;	

			txtChannel.setText(cName);
			txtChannel.setEnabled(false);
			btnaddRow.setEnabled(true);
			btnFinish.setEnabled(true);
			btnCancel.setEnabled(true);
			jspTable.setEnabled(true);

		try
		{	
			plan = newChannel.getChannelPlan();

			// Without a plan the controls stay enabled but the table holds only the placeholder
			// row.
			if(plan == null)
				return newChannel;				

			// open lxmp connection
			lxmp.openLxmpConnection();	

			plan.setLxmpConnection(lxmp);
			plan.setPlanType(1);// customized scan
			try
			{
				loadingLbl.setText("Opening customized scan...");
				plan.openPlan();
			}
			catch(JHLException exOpenPlan)
			{
				LxPortal.writeLog(this, exOpenPlan.getMessage(), 8);
				myMsg("Cannot edit now. Try again after some time.\nReason: " + 
					exOpenPlan.getMessage(), 0);
				LxmpClose();
				jdialog.dispose();
				return newChannel;
			}
		
			loadingLbl.setText("Reading customized scan...");
			ReadPlan();
			
			//brings the modal dialog to the center of the parent window....
			LxPortal.setDialogLocation(jdialog);			
		}
		catch(NullPointerException ne)
		{
			ne.printStackTrace();
			myMsg(plan.getErrorDetails(), 0);
			LxmpClose();
			jdialog.dispose();
		}
		catch(UnknownHostException uhe)
		{
			uhe.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		return newChannel;
	}

	final void LxmpClose()
	{
		if(lxmp != null)
		{
			lxmp.closeLxmpConnection();
			lxmp = null;	
		}
	}
	/**
	 * Parses the plan text line by line. Fields used are [0] component, [1] question, [2]
	 * connection profile, [3] repeating, [4] interval, [6] start, [7] end and [8], which is kept
	 * as a seventh model column. For each shown row it appends a matching quesVector entry.
	 */
	private void ReadPlan()
	{
		Object[] rowData = null;
		if(bChannelExists)
		{
			// Removes the empty row seeded by the myModel constructor.
			ccModel.removeRow(0);
			ccModel.fireTableRowsDeleted(0, 0);
			ccModel.fireTableDataChanged();
			ccModel.fireTableStructureChanged();
		}

		PlanReader rdplan = new PlanReader(plan.getPlanData());
		int cnt = rdplan.getCount();

		// An empty plan leaves the table with no rows at all.
		if(cnt <= 0)
			return;

		Vector missingConnections = new Vector();
		Vector rowDataVector = new Vector();
		String planLine[];
		String cName;
		boolean bFound;

		try
		{
			for (int ix = 0; ix < cnt; ix++)
			{	
				planLine = rdplan.readLine(ix);
				cName = Profile.getSelectionName(planLine[2]);					

				bFound = false;
				Profile pflPtr = null;
				for (int i = 0; i < conxs.size(); i++)
				{
					  pflPtr = ((ConnectionFolder)conxs.elementAt(i)).getConnectionProfile();
					if (planLine[2].equalsIgnoreCase(pflPtr.getProfileName()) )
					{
						bFound = true;
						break;
					}						
				} // Connection check
	
				Object[] obj = null;
				// A missing connection is asked about once per name; declining closes the plan and
				// the dialog, accepting adds a row with "???" as question and status "bad", which
				// WritePlan refuses until the row is re-pointed.
				if(!bFound)
				{
					 if (! ignoreMissingConnection(cName, missingConnections))
					 {
						releasePlan();
						jdialog.dispose();
						return;
					 }
					 
					makeQuestionDetails(quesVector, planLine[2],planLine[0],planLine[1],"bad");
					
					obj = new Object[iNrCols+1];//extra column					
					obj[0] = cName;
					obj[1] = "???";
					obj[2] = planLine[3];
					obj[3] = planLine[4];					
					obj[4] = planLine[6];
					obj[5] = planLine[7];
					obj[6] = planLine[8];
					rowDataVector.addElement(obj);
				}
				else
				{
					getRepCache();
					ro  = (RepObject[])repCached.findCachedQuestions(pflPtr,lxmp);
					
					// Rows whose profile has no cached questions, or whose question has no
					// description, are skipped in both the table and quesVector, so the two stay
					// aligned.
					if(ro != null)//no questions found for this profile so neglect
					{
						String qName = findDescription(planLine[0], planLine[1]);
						
						if(qName != null)
						{
							rowDataVector.size();
							makeQuestionDetails(quesVector, planLine[2],planLine[0],planLine[1],"OK");
							obj = new Object[iNrCols+1];//extra column
							obj[0] = cName;
							obj[1] = qName;
							obj[2] = planLine[3];
							obj[3] = planLine[4];
							obj[4] = planLine[6];
							obj[5] = planLine[7];
							obj[6] = planLine[8];
							rowDataVector.addElement(obj);
						}
					}
				}
			}//end for
	
			// The model rows get the seven-element arrays, while Data keeps only the first iNrCols
			// (six) values of each.
			Data = new Object[rowDataVector.size()][iNrCols];	
	
			for (int i=0; i<rowDataVector.size(); i++)
			{
				rowData = (Object[])rowDataVector.elementAt(i);
				
				for (int j = 0; j < iNrCols; j++)
				{
					Data[i][j] = rowData[j];
				}
				ccModel.addRow(rowData);
			}

			ccModel.fireTableStructureChanged();
			ccModel.fireTableDataChanged();
			setColumnsWidth();
		}
		catch(NullPointerException ne)
		{
			ne.printStackTrace();
		}
	}
	
	/**
	 * Validates every table row, serializes the rows with PlanWriter, saves the plan and then
	 * checks it. Row checks run in this order and stop at the first failure with a one-based row
	 * number: the question is not "none", the start and end times are valid, the end is after now,
	 * the start is before the end, and the status is not "bad". Returns true only when the save
	 * succeeds and checkPlan reports usable lines.
	 */
	private boolean WritePlan()
	{
		String nullStr = "";
		String sExec;

		if (JTable1.getRowCount() <= 0)
		{
			myMsg("Empty scan cannot be saved.", 0);
			return false;
		}		

		PlanWriter wrplan = new PlanWriter();
		int wrLine = 0;
		for (int i = 0; i < JTable1.getRowCount(); i++)
		{
			sExec = nullStr;
			
			String nm = (String) JTable1.getValueAt( i, 1);
			if (nm.equals("none"))
			{
				myMsg(i, "Please select a connection with questions in row ");
				return false;
			}		
			// validate Start Date and Time
			String ds = (String) JTable1.getValueAt( i, 4);		 	

			if (!ConnectionRecord.validateDateTime(ds, false))
			{
				myMsg(i, "Please select a valid Start Time in row ");
				return false;
			}		

			// validate End Date and Time
			ds = (String) JTable1.getValueAt( i, 5);		 	

			if (!ConnectionRecord.validateDateTime(ds, true))
			{
				myMsg(i, "Please select a valid End Time in row ");
				return false;
			}		

			if (!CalDialog.startBeforeEnd("now", ds))
			{
				myMsg(i, "Please enter an End Time greater than the current time in row ");
				return false;
			}					  
  
			String sEndDate = ds;
			ds = (String) JTable1.getValueAt( i, 4) ;

			if (!CalDialog.startBeforeEnd(ds, sEndDate))
			{
				myMsg(i, "Please select End Time after Start Time in row ");
				return false;
			}

			// Relies on quesVector entry i describing table row i.
			String row[] = (String[])quesVector.elementAt(i);			
			
			if (row[3].equals("bad"))
			{
				myMsg(i, "Please select an existing connection for row ");
				return false;
			}			
			try
			{
				ds  = (String) JTable1.getValueAt(i, 4);
				sEndDate  = (String) JTable1.getValueAt(i, 5);

				try
				{				
					// Argument order is component, question, connection, repeating, interval, "0",
					// start, end, and the empty exec string; ReadPlan reads the same positions
					// back.
					wrplan.writeLine( row[1], row[2], row[0], 
							(String) JTable1.getValueAt(i, 2),
							(String) JTable1.getValueAt(i, 3), "0", ds ,sEndDate,
							sExec	);
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
			catch(NullPointerException ne)
			{
				ne.printStackTrace();
			}
		}

		try
		{
			plan.setPlanData(wrplan.getPlanData());

			boolean bSaved = plan.savePlan();
			if ( !bSaved)
			{
				String errMesg = plan.getErrorDetails();
				myMsg(errMesg + " during save scan.", 0 ) ;
				return false;
			}
		}
		catch(JHLException enm)
		{
			LxPortal.writeLog(this, enm.getMessage(), 8);

			myMsg(enm.getMessage() + " in save scan.", 0 ) ;			
			return false;
		}

		int[] iRc;
		try
		{
			iRc = plan.checkPlan();
		}
		catch(JHLException enm)
		{
			LxPortal.writeLog(this, enm.getMessage(), 8);

			myMsg(enm.getMessage() + " while checking scan.", 0 ) ;
			return false;
		}

		if (iRc == null)
		{
			myMsg(plan.getErrorDetails(), -1);
			return false;
		}

		// No valid lines means failure; the server log is shown when iRc[1] is non-zero.
		if (iRc[0] == 0)
		{
			if ( iRc[1] != 0)
				dumpLogFile();

			return false;
		}

		// E.g. iRc {3, 4} shows "Number of valid lines in scan is 3.", shows the log lines and
		// returns true, so Finish still proceeds; {4, 4} returns true directly.
		if( iRc[0] > 0 && iRc[0] != iRc[1]) // bad connections
		{
			myMsg("Number of valid lines in scan is "+ iRc[0] +".",
			-1);
			return dumpLogFile();
		}

		return true;
	}	
	
	/**
	 * Dispatches on the event source: Modify Row, Add Row, the name field, Finish, Delete Row and
	 * Cancel.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		
		// Edit row selected
		if (obj.equals(btnEdit))
		{			
			if(JTable1.getSelectedRow() == -1)
			myMsg("Please select a row to edit", 1);					
			else if (JTable1.getSelectedRowCount() > 1)
				myMsg("Please select just one row to edit", 1);					
				else
					editPlanRecord();
		}// if editRow		
		else if (obj.equals(btnaddRow))
		{
			Object [][] newRowAdded	=null;
			
			// Row count taken before the record dialog runs; new rows are placed from this index
			// on.
			int RecPos = JTable1.getRowCount();

			// The record dialog is modal, so show() returns only after the user closes it;
			// retrieveRecords then gives the new rows, or null when nothing was added.
			if (conRecordDlg == null || conRecordDlg.isShowing() == false)
			{
				if(conRecordDlg != null)
				{
					conRecordDlg.dispose();
					conRecordDlg = null;
				}
				conRecordDlg = new ConnectionRecordDialog(frame, planTitle, 
					MODAL, 550, 450, lxAxnLis, lxmp, cc);
				
				conRecordDlg.setPreviousProfile(pflePrev);
				conRecordDlg.show();
				newRowAdded = conRecordDlg.retrieveRecords();
				pflePrev=conRecordDlg.getLastProfile();
			}			

			Vector v = conRecordDlg.retrieveQuestionVector();
			if( v != null)
			{	
				int questNum = v.size();
				for(int i=0; i<questNum; i++)
				{
					String row[] = (String[])v.elementAt(i);
					quesVector.addElement(row);
				}		  
			}
			Object[] rowData = new Object[iNrCols];
			Object[][] tmpData = Data;

			int Size_A = ccModel.getRowCount();

			if ((JTable1.getEditingRow() != -1)
				&& (JTable1.getEditingColumn() != -1)
				&& (JTable1.getEditingRow() > 0)) // check prev row
			{
				if (JTable1.getValueAt(JTable1.getEditingRow()-1,
					JTable1.getEditingColumn()) == null)
				{
					myMsg("Please enter all values in previous row.", -1);
					return;
				}
			}			
			if (newRowAdded == null)
			{
				return;
			}	  
			
			Data = new Object[Size_A+1][iNrCols];			
			for (int i=0; i<Size_A; i++)
			{
				for (int j = 0; j < iNrCols; j++)
				{
					Data[i][j] = tmpData[i][j];	
				}
			}
			for (int j = 0; j < iNrCols; j++)
			{
				rowData[j] = new Object();
			}
			for (int i=0; i<newRowAdded.length; i++)
			{
				ccModel.addRow(rowData);
			}
			// Now copy all data into new arrayObjects
			Data = new Object[RecPos + newRowAdded.length][iNrCols];
			for (int i = 0; i < Data.length; i++)
			{
				for (int j = 0; j < iNrCols; j++)
				{
					if( i >= RecPos)
						Data[i][j] = newRowAdded[i-RecPos][j];
					else
						Data[i][j] = tmpData[i][j];						
				
				}
			} //for
			
			ccModel.setDataVector(Data, ColumnNames);	// to update the Table						
			ccModel.fireTableStructureChanged();
			ccModel.fireTableDataChanged();			
			setColumnsWidth();

		} //if addRow
		else if (obj.equals(txtChannel))
		{
			if( txtChannel.getText().trim().length() <= 0)
				myMsg("Please enter a valid name.", 
					1);
		}
		else if (obj.equals(btnFinish))
		{
			if( txtChannel.getText().trim().length() <= 0)
			{
				myMsg("Please enter a valid name.", 
					1);
				return;
			}

			// Rejects names longer than 50 characters.
			if( (txtChannel.getText().length() ) > 50 )
			{
				myMsg("Name must be less than 50 characters.", 
					1);
				return;
			}

			if (JTable1.getRowCount() <= 0 )
			{
				myMsg("Scan must have at least one row.",
						0);
				return;
			}

			// Reopens the private connection and attaches it to the plan before anything is
			// written; a failure here is only printed.
			try
			{
				lxmp.openLxmpConnection();
				plan.setLxmpConnection(lxmp);
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
			}
			int jIx = 0;
			// Reset so a value rejected earlier in a cell does not block Finish.
			DATA_CONSISTENT = true;

			if(DATA_CONSISTENT)
			{				
				boolean bOK;

				if (!bChannelExists)
				{
					bOK = makeNewChannel();
				}
				else
				{
					if(JTable1.getRowCount() == 0)
					{
						myMsg("Scan must have at least one row.", 0);
						return;
					}
					
					if (!inEditMode)
					{
						if (plan != null)
						{
							try
							{
								plan.doOpenPlan();
							}
							catch(JHLException exOpenPlan)
							{
								LxPortal.writeLog(this, exOpenPlan.getMessage(), 8);
							
								myMsg(exOpenPlan.getMessage(), 0);
								return;
							}
						}
					}

					bOK = WritePlan();   // write the data back to plan
				}
				if (bOK)
				{
					String pName = null;
					String cName = null;
					if(!bChannelExists) 
					{
						newChannel.setChannelPlan(plan);
						newChannel.setLxFolderName(plan.getPlanName());
					}
					cName= LxPortal.PROFILE;
					pName = plan.getPlanName();
					
					if(!fromEditProp) 
					{
						try
						{
							// The plan runs under the portal profile with the plan name plus "-
							// CustomScan", e.g. plan "Nightly" runs as "Nightly- CustomScan".
							plan.executePlan (cName ,pName + "- CustomScan" ,
								"Display", null ) ;
							
							if(!bChannelExists)
								myMsg("Customized scan is being executed.\nClick on tree to check the progress and view the output.",
									1);
						}
						catch(JHLException enm)
						{
							LxPortal.writeLog(this, enm.getMessage(), 8);
							myMsg(enm.getMessage(), -1 ) ;
							return;
						}					
					}
					LxmpClose();
					jdialog.dispose();
				}
			}
			else
				DATA_CONSISTENT = true;
		} //else if btnFinish
		else if(obj.equals(btndelRow))
		{
			// Data is rebuilt without the selected rows, then the rows are removed from the model
			// from the bottom up so that the remaining selected indices still point at the right
			// rows. E.g. with five rows and {1, 3} selected, Data keeps old rows 0, 2 and 4, and
			// rows 3 then 1 are removed.
			int[] selrows = JTable1.getSelectedRows();
		  
			if((selrows != null) && (selrows.length > 0))
			{	
			  	Object[][] oldData = Data;
			  	int rowCount = ccModel.getRowCount();
				int i, j;

				// First save all data into new arrayObjects
				try
				{
					int sr = 0;
					Data = new Object[rowCount - selrows.length][iNrCols];
					for (i = 0; i < rowCount; i++)
					{
						if (rowIsSelected(selrows, i) == false)
						{
							for (j = 0; j < iNrCols; j++)
							{
								Data[sr][j] = oldData[i][j];
							}		
							sr++;
						}
			  
					}
				}
				catch(ArrayIndexOutOfBoundsException aib)
				{
					
				}	 
				
				// Now delete the rows in the table and vector
				for (i = rowCount - 1; i >= 0; i--)
				{
					if (rowIsSelected(selrows, i) == true)
					{
						// quesVector drops the entry at the same index, keeping it aligned with
						// the table.
						if(quesVector.size() > i)
							quesVector.removeElementAt(i);	  
						ccModel.removeRow(i);	   
					}	 
				}
				ccModel.fireTableDataChanged();
				ccModel.fireTableStructureChanged();
				setColumnsWidth();
				editEnabled(false);
			}
			else
			  myMsg("Please select a row to delete", 1);
		}
		else if(obj.equals(btnCancel))
		{			
			// cancelOption is set only when cleanPlan succeeds; the connection is closed and the
			// dialog disposed either way.
			if(plan != null)
			{
				try
				{							
					plan.cleanPlan();
					cancelOption= true;
				}
				catch(JHLException enm)
				{
					LxPortal.writeLog(this, enm.getMessage(), 8);
					myMsg(enm.getMessage(), 0 ) ;
				}
			}
			LxmpClose();
			if(!bChannelExists)
				newChannel=null;
			jdialog.dispose();
			
		}
	}
	/**
	 * True when every character is a digit, an ASCII letter or '_' and the last character is not
	 * '_'; e.g. "scan_1" passes, while "scan_" and "a-b" fail. The name must be non-empty, since
	 * the last-character check indexes length minus one.
	 */
	private boolean checkAllowed(String sName)
	{
		String sAllow = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
		int iLen = sName.length();
		int iIx = 0;

		for (iIx = 0; iIx < iLen; iIx++)
		{
			if (sAllow.indexOf(sName.charAt(iIx)) == -1)
				return false;
		}
		if(sName.charAt(iLen - 1) == '_')
			return false;

		return true;
	}
	
	/**
	 * Table model bound to one CustomChannelEdit, reading and writing the owner's Data array and
	 * widgets directly.
	 */
	static class myModel extends DefaultTableModel
	{
		int iRowInError;
		private final CustomChannelEdit owner;
		public myModel(CustomChannelEdit in)
		{
			owner = in;
			owner.Data = new Object[1][iNrCols];
			setDataVector(owner.Data, ColumnNames);
		}
	
		public DefaultTableModel getModel()
		{
			return null;
		}
	
		/**
		 * Used as a hook to set the Edit and Delete buttons from the selection count: one row
		 * enables both, several enable Delete only, none disables both. It returns false in every
		 * branch, so cells are never edited in place and changes go through
		 * ConnectionRecordDialog.
		 */
		public boolean isCellEditable( int rowIndex, int columnIndex )
		{
			int sr = owner.JTable1.getSelectedRowCount();
	
			if( sr == 1)
			{
				owner.editEnabled(true);		 
			}		  
			else if( sr > 1)
			{
				owner.btnEdit.setEnabled(false);
				owner.btndelRow.setEnabled(true);
	
			}
			else
			{
				owner.editEnabled(false);
			}
	
			if(owner.conCount > 9)
			{			 
				owner.fromConstructor = false;
			}
			else owner.conCount++;
	
			if (   (owner.jspTable.isEnabled() == false)
				&& (owner.txtChannel.getText().trim().length() <= 0) )
			{
				owner.txtChannel.requestFocus();
				return false;
			}
	
			return false;
		}
	 
	
		/**
		 * Validates a value before storing it in owner.Data and re-pushes the whole Data array to
		 * the model. Indices outside the table are ignored. Column 0 is stored unless fillProfiles
		 * is set. The column-specific checks run only when the previous column in Data is
		 * non-null; when Data's previous column is null but the table shows a value, the value is
		 * stored unchecked.
		 */
		public void setValueAt( Object val, int iRow, int iCol)
		{	  
			if( iRow < 0 || iCol < 0)
				 return;
			int rowCount = owner.JTable1.getRowCount();
			int colCount = owner.JTable1.getColumnCount();
			if((iRow >= rowCount) ||  (iCol >= colCount) )
				return; 
			
			if(iCol == 0)
			{
  			  	// A column-0 change clears the end-time error memory for every row.
  			  	iRowInError = -1;

				try
				{
					if(( val != null) && (!owner.fillProfiles))
						owner.Data[iRow][iCol] = val;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return;
				}
			}
			else
			{
				String msg = null;
				if (owner.Data[iRow][iCol-1] == null)
				{
					if (owner.JTable1.getValueAt(iRow,iCol-1) == null) 
					{
						
						owner.myMsg("Please enter a value in column " + getColumnName(iCol-1) + ".",
						-1);
						owner.DATA_CONSISTENT = false;
						return;
					}
				}
				else if(iCol == 2 || iCol == 3)// Repeating and Interval columns
				{
				
					// Repeating and Interval accept "-" or a positive int: "0" and "-5" are
					// rejected with different messages, and "abc" or "12345678901" (beyond int
					// range) fail parsing.
					String sInDate = (String)val ;
					if(sInDate != null)
					{
						sInDate = sInDate.trim();
						if(sInDate.length() <= 0)
							sInDate = null;	  
					}
				 	
					if(sInDate == null)
					{
						msg = "Please enter value";
					}
					else
					{
						if(sInDate != null)
						{
							if (! sInDate.equals("-"))
							{
								int iTest = 0;
								try
								{
									iTest = (Integer.valueOf( sInDate)).intValue();
									if( iTest == 0)
										msg = "Please enter a positive number";					
									 else if( iTest < 0)
										msg = "Please enter a positive number or just -";					
								}
								catch (NumberFormatException enfe)
								{							
									msg = "Please enter a valid number (less than 11 digits)";
								}//catch
							}
						}
					}
					if (msg != null)
					{
						owner.myMsg(msg + " in column " + getColumnName(iCol) + ".", -1);
						owner.DATA_CONSISTENT = false;
						return;
					}
				}// else cond for col num 2or3
				else if(iCol == 5)
				{
					// After one end-time failure on a row, further end-time values for that row
					// are dropped silently until another row fails or column 0 changes.
					if (iRowInError == iRow)
					{
						return;
					 }
					else if(!CalDialog.startBeforeEnd(
					   (String)owner.Data[iRow][4]  , (String)val))
					{
						owner.DATA_CONSISTENT = false;
						iRowInError = iRow;
						owner.myMsg(iRow, "Please select an End Time after Start Time in row ");
					    return;
					}
				}
				else if(iCol == 4)
				{
					// A start time beginning with "-" is rejected.
					String tmpDate = ((String)val).trim();
					
					msg = null;
					if (tmpDate.startsWith("-"))
						msg = "Incorrect Start Time in row ";
					
					if (msg != null)
					{
						owner.DATA_CONSISTENT = false;
						iRowInError = iRow;
						owner.myMsg(iRow, msg);						
						return;
					}
				}
				owner.Data[iRow][iCol] = val;		
			}		
			setDataVector(owner.Data, ColumnNames);
			fireTableCellUpdated( iRow, iCol);
		}//end of setValueAt
	}
	
	
	/**
	 * Shows each log line in its own message dialog; returns false only when fetching the log
	 * throws.
	 */
	private boolean dumpLogFile()
	{
		boolean bRc = true;
		try
		{
			String[] sLog = plan.getLogFile();
			if( sLog != null)
			{
				for (int iIx = 0; iIx < sLog.length; iIx++)
				{
					myMsg(sLog[iIx], -1);
				}
			}
		}
		catch(JHLException enm)
		{
			LxPortal.writeLog(this, enm.getMessage(), 8);
			bRc = false;
		}
		return bRc;
	}
	
	/**
	 * Opens the record editor for the selected row on a single click outside Windows and on a
	 * double click on Windows.
	 */
	static class TableMouseListener extends MouseAdapter
	{
		 private final CustomChannelEdit owner;
	
		TableMouseListener(CustomChannelEdit in)
		{
			owner = in;
		}
	
		public void mouseClicked(MouseEvent me)
		{
			Component res = me.getComponent();
			if(res instanceof JTable)
			{ 
				int iClick = me.getClickCount();
				if(owner.notWindows())
				{
					if( iClick != 1)
					return;
				}
				else
				{
					if( iClick != 2)
						return;
				}
				owner.editPlanRecord();
			}
		}
	
		public void mouseReleased(MouseEvent me)
		{		 
		}
	}	
	
	/**
	 * Edit and Delete are always enabled or disabled together here.
	 */
	private void editEnabled(boolean bOk)
	{
		btnEdit.setEnabled(bOk);
		btndelRow.setEnabled(bOk);
	}
	
	/**
	 * Edits the selected row in ConnectionRecordDialog, prefilled with Data and quesVector, and
	 * only when no such dialog is visible. Afterwards quesVector is replaced by the dialog's
	 * vector and the table is rebuilt from the returned records.
	 */
	private void editPlanRecord()		// use here the ConnectionRecordDialog
	{
		String badConnection = null;
		int rsIx = JTable1.getSelectedRow();
		if (rsIx < 0 )
			return;
	
		if(conRecordDlg == null || conRecordDlg.isVisible() == false)
		{
			String str = null;
			String row[] = (String[]) quesVector.elementAt(rsIx);
			
			if (row[3].equals("bad")) 
				badConnection = row[0];
			
			if(conRecordDlg != null)
			{
				conRecordDlg.dispose();
				conRecordDlg = null;	
			}
			conRecordDlg = new ConnectionRecordDialog(frame, planTitle, 
				MODAL, 550, 450, lxAxnLis, lxmp, cc);
			// For a known connection the dialog preselects that row's profile, falling back to the
			// last profile used.
			if (badConnection == null)
			{
				Profile pflTmp = getProfile(row[0]);
				if (pflTmp == null)
					pflTmp = pflePrev;
				conRecordDlg.setPreviousProfile(pflTmp);
			}
			conRecordDlg.setRecord( Data, quesVector);
			conRecordDlg.conRecord.setEditMode(rsIx);
			conRecordDlg.show();
			Object[][] newRec = conRecordDlg.retrieveRecords();
			pflePrev = conRecordDlg.getLastProfile();
			quesVector = conRecordDlg.retrieveQuestionVector();

			if (badConnection != null)
			{
				row = (String[]) quesVector.elementAt(rsIx);
				// Status "ID" on an edited "bad" row means a new connection was chosen; every row
				// using the same missing name is re-pointed and marked "OK". The cache is loaded
				// once for pflePrev, and the description is refreshed, or set to "????" when not
				// found.
				if (row[3].equals("ID"))
				{
					str = row[0];//gives the new profile chosen
					boolean bHurry = true;

					if (pflePrev == null)
						bHurry = false;
						
					row[3] = "OK";
					// replace the missing connection in all rows that used it
					for (int i = 0; i < quesVector.size(); i++)
					{
						String[] r = (String[]) quesVector.elementAt(i);
						if (badConnection.equals(r[0]))
						{
							r[0] = str;
							r[3] = "OK";
							String selName = Profile.getSelectionName(r[0]);

							newRec[i][0] = selName;							
							if (bHurry)
							{
								getRepCache();
								ro = (RepObject[])repCached.findCachedQuestions(pflePrev,lxmp);
								bHurry = false;
							}
							
							String desc = findDescription(r[1], r[2]);							
							if (desc == null)
								 desc = "????";
							newRec[i][1] = desc;							
							Data[i][0] = selName;
							Data[i][1] = newRec[i][1];
						}
					}
				}
			}

			int recCnt = newRec.length;
			int colCnt = newRec[0].length;

			// Fewer records than Data rows means rows were dropped: trailing model rows are
			// removed and Data rebuilt, e.g. Data 5 and newRec 4 give one removeRow(4). Otherwise
			// only the edited row is copied.
			if (Data.length > newRec.length)
			{
				int extra = Data.length - newRec.length;
				int remIx = newRec.length + extra;
				while(remIx > newRec.length)
					ccModel.removeRow(--remIx);
				Data = new Object[newRec.length][iNrCols];
				
				for (int i=0; i<recCnt; i++)
				{
					for (int j = 0; j < colCnt; j++)
					{
				  		Data[i][j] = newRec[i][j];
					}
				}			
			}
			else
			{
				for (int i = 0; i < colCnt; i++)
				{
					Data[rsIx][i] = newRec[rsIx][i];
				}//for
			}
			
			ccModel.setDataVector(Data, ColumnNames);			
			ccModel.fireTableStructureChanged();
			ccModel.fireTableDataChanged();			
			setColumnsWidth();			
			JTable1.setRowSelectionInterval(rsIx, rsIx);
			editEnabled(true);			
		}		
	}
	
	/**
	 * Closes the private connection if the object is collected while it is still open.
	 */
	public void finalize()
	{
		LxmpClose();
	}
	
	/**
	 * Returns the description of the first cached question whose question and component both
	 * match, ignoring case; null when the cache is null or nothing matches.
	 */
	private String findDescription(String comp, String qName)
	{
		int i;
		
		if( ro == null)
			return null;

		for (i = 0; i < ro.length; i++)
		{
			if((ro[i].getQuestion().equalsIgnoreCase(qName))
				&& (ro[i].getComponent().equalsIgnoreCase(comp))
			  )
			  return ro[i].getdescription();
		}
		return null;
	}

	public Channel getCustomChannel()
	{
		return custChannel;
	}

	/**
	 * Returns the first connection profile whose name matches, ignoring case, or null.
	 */
	private Profile getProfile(String cName)
	{
		Profile tmp;
		Profile pfle = null;
		for (int k = 0; k < conxs.size(); k++)
		{
			tmp = ((ConnectionFolder)conxs.elementAt(k)).getConnectionProfile();
			String pName = tmp.getProfileName();
			if (cName.equalsIgnoreCase(pName))
			{
				pfle = tmp;
				break;
			}					
		} // Connection found
		return pfle;
	}
	
	/**
	 * Fetches the question cache once per dialog and reuses it afterwards.
	 */
	private void getRepCache()
	{
		if(repCached == null)
		{
			repCached = lxAxnLis.getRepCache(lxmp);
		}
	}
	
	/**
	 * Names already accepted return true without asking again, compared with case. A dialog answer
	 * of 0 counts as yes and records the name for later rows.
	 */
	private boolean ignoreMissingConnection(String cName,
		Vector missingConnections)
	{
			 for(int i = 0; i < missingConnections.size(); i++)
			{
				 if (cName.equals((String)missingConnections.elementAt(i)))
				 return true;
			  }
	
			  String sMsg = "Connection "+ cName + " not found in tree.\nDo you want to continue?";
			  if (MessageDialog.Message(jdialog, sMsg, title, 1, 0 ) == 0)
			  {
					 missingConnections.addElement(cName);
					 return true;
			  }
	  
			  return false; 
	  }
	
	/**
	 * Builds the buttons, table and panels and opens a private connection from lxmp1's out post; a
	 * failed open is ignored. It loads the connection list into conxs and the cache, and sets the
	 * title, e.g. "Customized Scan - srv1:8080". Add Row and Finish start disabled until
	 * EditCustomChannel enables them.
	 */
	public void initialize()
	{ 	
		int iButtonWidth = 90;
		// Only Modify Row takes the wider size under the Sun style.
		if( LxPortal.bSunStyle == true)
			iButtonWidth += 2;
		
		btnaddRow = new eSwingButton("Add Row", 90, 23);
		btndelRow = new eSwingButton("Delete Row", 90, 23);
		btnEdit   = new eSwingButton("Modify Row", iButtonWidth, 23);

		loadingLbl.setText("Initializing settings...");
		lxmp1.getHostName();
		
		int port = lxmp1.getPort();
		String shortHostName = lxmp1.getShortHostName();
	
		lxmp = new LxmpConnection(lxmp1.getOutPost());
		lxmp1 = null;
		try
		{
			loadingLbl.setText("Opening connection...");
			lxmp.openLxmpConnection();
		}
		catch(Exception e1) {}		
		
		conxs = lxAxnLis.getConnectionsList(shortHostName, port);
		getRepCache();
		repCached.setConnections(conxs);
		
		Title = "Customized Scan - "+ shortHostName + ":"+ lxmp.getPort();
		planTitle = Title;
		jdialog.setTitle(Title);
		frame = LxPortal.parentFrame;
		jdialog.setDefaultCloseOperation( 
			  WindowConstants.DISPOSE_ON_CLOSE);
		jdialog.addWindowListener(new CustomChannelEditClosure(this));
			
		int wid = jdialog.getSize().width-20;
		JPanel txtPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		txtPanel.setSize(wid,25 );
		txtPanel.add(lblChannel);
				
		LxPortal.setMainFont( txtChannel);
		txtPanel.add(txtChannel);
		
		JPanel buttonPanel = new JPanel(new BorderLayout(20, 10));
		buttonPanel.setSize(wid, 25);
		JPanel leftPanel = new JPanel(new BorderLayout());
		JPanel leftFlow =  new JPanel(new FlowLayout(FlowLayout.LEFT,5,5));
		JPanel rightFlow = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
		
		btnaddRow.addActionListener( this );
		btndelRow.addActionListener( this );
		btnEdit.addActionListener( this );
		btnCancel.addActionListener( this );
		btnFinish.addActionListener( this );		
	  
		jspTable = new JScrollPane(JTable1);
		jspTable.setHorizontalScrollBarPolicy(hPolicy);
		jspTable.setVerticalScrollBarPolicy(vPolicy);		
		
		leftPanel.add(jspTable, BorderLayout.CENTER);
		leftFlow.add(btnEdit);
		leftFlow.add(btnaddRow);
		leftFlow.add(btndelRow);
		rightFlow.add(btnCancel);
		rightFlow.add(btnFinish);
		buttonPanel.add(leftFlow,BorderLayout.WEST);
		buttonPanel.add(rightFlow,BorderLayout.EAST);
		btnaddRow.setEnabled(false);
		editEnabled(false);
		btnFinish.setEnabled(false);
		btnCancel.setEnabled(true);
		JTable1.setAutoResizeMode(resizeMode);
		JTable1.setColumnSelectionAllowed( false );
		JTable1.getTableHeader().setReorderingAllowed( false );
		JTable1.setPreferredScrollableViewportSize(new Dimension(430, 340));
		JTable1.setCellSelectionEnabled(false);
		JTable1.setRowSelectionAllowed(true);
		JTable1.addMouseListener(new TableMouseListener(this));
		
		JPanel jp = new JPanel(new FlowLayout(FlowLayout.CENTER,20,10));	 
		jp.add(leftPanel);
		
		mainControl.add(txtPanel, BorderLayout.NORTH);
		mainControl.add(jp, BorderLayout.CENTER);
		mainControl.add(buttonPanel, BorderLayout.SOUTH);
		TableView.setHeaderWidth(JTable1, ColumnNames, iHdrWidth);
		// Applied after setHeaderWidth so the Question column gets 120 regardless of its header
		// width.
		iHdrWidth[1] = 120;//for question width
		
		btnaddRow.setToolTipText("Press to add a row");
		btndelRow.setToolTipText("Press to delete a row");
		btnFinish.setToolTipText("Press to finish editing customized scan");
		btnEdit.setToolTipText("Press to start editing selected row");
		btnCancel.setToolTipText("Press to quit without saving the changes");
	   
	}
	
	public boolean isCancelDone()
	{
		return cancelOption;
	}

	// checks for allowed characters
	private void keyFilter(KeyEvent e, String allowed)
	{
		// Keeps letters, digits and any character in allowed; every other key is consumed so it
		// never reaches the field.
		char ch = e.getKeyChar();
	
		if( Character.isLetterOrDigit(ch) || allowed.indexOf(ch) != -1)
		return;
	
		e.consume();
	}
	
	
	private boolean makeNewChannel()
	{ 
		return false;
	}//end of makeNewChannel
	
	private void makeQuestionDetails(Vector vec, String cNm,String compNm,
							String qNm, String stat)
	{
		// Entry layout is connection, component, question, status, as ReadPlan, WritePlan and
		// editPlanRecord index it.
		String aRow[] = new String[4];

		aRow[0] = cNm;
		aRow[1] = compNm;
		aRow[2] = qNm;
		aRow[3] = stat;
		
		vec.addElement(aRow);
	}
	
	private void myMsg(String text, int type)
	{
		MessageDialog.Message(jdialog, text, title, type, -1 );
	}

	/**
	 * Appends the one-based row number, e.g. index 2 gives "... in row 3."; while data is
	 * consistent it also selects that row and toggles Edit and Delete around the message.
	 */
	private void myMsg(int index, String text)
	{    
		// temporarily disable Edit & Delete buttons while the message is shown
		if (DATA_CONSISTENT == true)		  
		{
			editEnabled(false);
			JTable1.setRowSelectionInterval(index, index);
		}
	
		myMsg(text + (index + 1) + ".", -1);
	
		// re-enable buttons
		if (DATA_CONSISTENT == true)
			editEnabled(true);		  
	}
	
	/**
	 * True when os.name lacks the substring "Windows", compared with case.
	 */
	private boolean notWindows()
	{
		String osName = System.getProperty("os.name");
		if (osName.indexOf("Windows") == -1)
			return true;
	
		return false;
	}	
	
	/**
	 * A closePlan failure is only printed; the connection is closed regardless.
	 */
	private void releasePlan()
	{
		try
		{
			plan.closePlan();
		}
		catch(JHLException enm)
		{			
			System.out.println("++ closePlan failed: "+ enm.getMessage());
		}
		LxmpClose();
	}
	
	private boolean rowIsSelected(int[] rows, int nr)
	{
	   for(int i = 0; i < rows.length; i++)
		if( rows[i] == nr)
		   return true;
	   
	   return false;
	}
	
	
	/**
	 * Order matters: initialize creates the widgets and connection that EditCustomChannel uses.
	 * The swap of the loading label for the main panel is synchronized on this dialog.
	 */
	public void run()
	{
		initialize();
		custChannel = EditCustomChannel(cc, mode);
		synchronized(this)
		{
			cont.remove(loadingLbl);
			cont.add(mainControl, BorderLayout.CENTER);
			cont.validate();
		}
	}
	
	private void setColumnsWidth()
	{
		TableView.calcColumnSizes(JTable1, iHdrWidth);
	}
}
