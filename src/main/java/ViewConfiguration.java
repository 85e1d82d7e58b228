/*
 * Shows the connections of one configuration in a modal table dialog and, when opened for
 * modifying, lets the user delete, add, change, save, test and execute them. The constructor
 * builds a ConfigLib from the configuration and reads the headers, the rows and each server's
 * missing mandatory connections from it. The button handlers and the selection listener keep
 * iSelected, the button states and that ConfigLib in step. Testing passes this dialog to
 * ConfigLib; its public startTimer, rebuildRow and timerTicked methods drive the progress bar and
 * cell updates, and rebuildRow with a negative row ends a test. Exec builds one plan per server on
 * a background thread, then startExecution runs on the event thread to check, start or remove the
 * plans.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own listener for buttons, table selection, the test progress timer and window
 * events; iSelected follows the selected table row and is passed to ConfigLib as the connection
 * index.
 */
public class ViewConfiguration extends JDialog implements ActionListener,ListSelectionListener,TimerListener,WindowListener
{
	// either "view" or "edit" text for dialog
	private String sTitle = "View Configuration";	
	/**
	 * Parameter keys for company selection: the whole array goes to the company-matrix builders
	 * and the third entry to createExtraProfiles.
	 */
	private static final String [] sKeys = {"BSE","PACKAGE_COMB","BSE_COMPNR"};
	
	/**
	 * Base dialog height and width; the width grows by 200 when there are more than three columns,
	 * and the base values also size the details dialog.
	 */
	private static final int ht = 350;	
	private static final int wt = 500;	

	private static final String [] aConnHdrs = {"Parameter","Value"};
	/**
	 * Widths of the two columns of the details dialog, used together with aConnHdrs.
	 */
	private static int [] iConnWidth = {150,275};

	private boolean bDebugMode = false;
	
	private LxmpConnection lxmp;
	private LxActionListener lxa;
	
	private Frame frp;
	private JDialog detDlg;
	
   	private ButtonGroup cbg;
	private JRadioButton ch1,ch2;
	/**
	 * Rebuild button of the company dialog, kept here so setExecEnabled can switch it; null until
	 * a company dialog has been opened.
	 */
	private eSwingButton rebBtn = null;
	
   	/**
   	 * Working copy of the configuration; every table row, button state and save goes through it,
   	 * and the folder refers to it through setActiveData until clearLxmpConnection.
   	 */
   	private ConfigLib cfgCur;

   	private String sFinal;   // specified start date, shown to the user
   	private String startTime;
   	/**
   	 * True when the chosen start is not an immediate one; it selects the final message and is
   	 * passed to limitExecution.
   	 */
   	private boolean bStartLater;
	
	private String[] aHdrs;
	private String[][] aPar;
	private JTable jtConfig;
  	private ListSelectionModel rowSM;
	private int iSelected,iSelStart;	// indicates which row is current selected

	private eSwingButton viewBtn,execBtn,testBtn,addBtn,delBtn,chgBtn,appBtn,closeBtn;
	
	private eSwingProgressBar epbTst;
	private eTimer eTmr = null;
	/**
	 * Tick count of the current test, fed to the progress bar.
	 */
	private int iTmrActive;
	
	// non-zero when the configuration can be edited and executed
	private int iModifying;
	private Configuration cfgFld;
	
	private MyTableModel dtmConfig;
	
	/**
	 * Error text from plan building, shown by startExecution when iPlansCreated is not negative.
	 */
	private String sPlansCreated;
	/**
	 * -1 when every plan was built; otherwise the number of plan slots to remove, which is the
	 * failing server's index, or plans.length after an exception.
	 */
	private int iPlansCreated;
	
	/**
	 * Cursor to restore after a wait; null when there is nothing to restore.
	 */
	private Cursor myCursor;
	/**
	 * Non-null while a test runs, so that each rebuildRow cell update re-applies the wait cursor.
	 */
	private Cursor waitCursor;
	
	/**
	 * When true, valueChanged ignores selection events.
	 */
	boolean bMousePressed;
	
	public ViewConfiguration (Frame frp,Configuration cfgFld,LxActionListener lxa,LxmpConnection lxmp,int iModifying)

	{
		// The folder name goes into the title, and the dialog is modal.
		super(frp,"Configuration " + cfgFld.lxFolderName,true);
		this.lxmp = lxmp;
		this.lxa = lxa;
		this.frp = frp;
		this.cfgFld = cfgFld;
		this.iModifying = iModifying;
		iPlansCreated = -1;
		bBuildingPlans = false;
		
		// bIsValid stays false if the constructor returns early on an initial error.
		bIsValid = false;
		
		setResizable(false);
		if (this.iModifying != 0)
		{
			sTitle = "Edit Configuration";
		}

		closeBtn = new eSwingButton("Close");
		closeBtn.setToolTipText("Close window");
		closeBtn.addActionListener(this);
	
		viewBtn = new eSwingButton("Details");
		viewBtn.setToolTipText("View parameters of selected connection");
		viewBtn.setEnabled(false);
		viewBtn.addActionListener(this);
	
		execBtn = new eSwingButton("Exec");
		execBtn.setToolTipText("Execute scan (on involved servers)");
		execBtn.setEnabled(false);
		execBtn.addActionListener(this);
		testBtn = new eSwingButton("Test");
		testBtn.setToolTipText("Verify all connections (on involved servers)");
		testBtn.addActionListener(this);

 		cfgCur = new ConfigLib(this.cfgFld,this.lxa,this.lxmp);

		String sReportError = cfgCur.getInitialError();
		// On a load error the dialog shows the message, disposes itself and returns, leaving
		// bIsValid false and most fields unset.
		if (sReportError != null)
		{
			setVisible(false);
			myMsg(sReportError);
			dispose();
			return;
		}
		// Registers the working copy on the folder; clearLxmpConnection undoes this.
		this.cfgFld.setActiveData(cfgCur);

   		bDebugMode = LsPars.DEBUG_MODE;
		aHdrs = cfgCur.getColumnHeaders(bDebugMode);

		// build information into table model
		int fullWidth = wt;
		// Example: four columns make the dialog 700 wide; in edit mode fullHeight is 350 - 35 -
		// 100 = 215, so the table viewport becomes 650 by 135 and the scroll pane 650 by 123.
		if (aHdrs.length > 3)
		{
			fullWidth += 200;
		}
		
		int fullHeight =  ht - 35;
		if (this.iModifying != 0)
		{
			fullHeight -= 100;
		}
		
		// The window height is always ht; fullHeight only sizes the table area, which leaves room
		// for the explanation text in edit mode.
		setSize(fullWidth,ht);
		LxPortal.setDialogLocation(this);
		
		dtmConfig = new MyTableModel();
		
		jtConfig = new JTable(dtmConfig);
		jtConfig.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
		jtConfig.setPreferredScrollableViewportSize(new Dimension(fullWidth - 50,fullHeight - 80));
 		jtConfig.getTableHeader().setReorderingAllowed(false);
		
		jtConfig.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtConfig.setCellSelectionEnabled(false);
		jtConfig.setRowSelectionAllowed(true);
 		jtConfig.setEditingRow(0);
		
		// Mouse handling is only added when the table may be edited.
		if (this.iModifying != 0)
		{
			jtConfig.addMouseListener(new ViewConfigurationClosure(this));
		}
		
		aPar = cfgCur.getAllConnections(bDebugMode);
		dtmConfig.setDataVector(aPar,aHdrs);
		TableView.calcColumnSizes(jtConfig,null);

   		// scrollpane is set to show table rows
   		JScrollPane jsp = new JScrollPane(jtConfig);
	   	jsp.setPreferredSize(new Dimension(fullWidth - 50,fullHeight - 92));
   		// dim is now such that headers and contents appear OK
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
   		
		JPanel tp = new JPanel(new BorderLayout(5,3));
		tp.setBorder(new EtchedBorder());
		tp.add(jsp,BorderLayout.NORTH);
		
		rowSM = jtConfig.getSelectionModel();
		// The listener is registered before the first row is selected, so valueChanged runs for
		// row 0 and sets iSelected and the Details button.
		rowSM.addListSelectionListener(this);
		
 		jtConfig.setRowSelectionInterval(0,0);
		
		JPanel prog = new JPanel(new FlowLayout(FlowLayout.CENTER));
		epbTst = new eSwingProgressBar(300,25);
		epbTst.setStepColor(Color.blue);
		epbTst.setVisible(false);
		prog.add(epbTst);
		
   		getContentPane().setLayout(new BorderLayout(0,0));
		JPanel closePnl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JPanel jtPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		jtPnl.add(tp);
   		
   		// View mode shows only the table. Edit mode adds an explanation, the progress bar, the
   		// edit buttons and the hidden Now/Later choice.
   		if (this.iModifying == 0)
   		{
   			getContentPane().add(jtPnl,BorderLayout.CENTER);
   		}
   		else
   		{
   			JPanel holder;
			
    		holder   = new JPanel(new FlowLayout(FlowLayout.CENTER));

			WrappingLabel wl = new WrappingLabel(" ");
			wl.setSize(fullWidth - 60, 65);
			String sExtra = "";
			// maxComp is read from the parent folder only in edit mode; a value above 1 makes Exec
			// offer company selection.
			maxComp = ((ServiceFolder) this.cfgFld.getParentFolder()).getMaxCompanies();
			if (maxComp > 1)
			{
				sExtra = "\nWhen applicable, additional " +
						"companies can be selected after pressing the 'Exec' button.";
			}
			wl.setTextValue(
					"Adjust connections as appropriate.\n" +
					"Use the 'Test' button to verify connections. " +
					"When completed succesfully, the 'Exec' button will be enabled. " +
					"Choose when to execute the service (either Now or Later)." + sExtra);
			holder.add(wl);
    		getContentPane().add(holder,BorderLayout.NORTH);
			holder = new JPanel(new BorderLayout(10,1));
			holder.setBorder(new EtchedBorder());

			jtPnl.setPreferredSize(new Dimension(fullWidth - 50,fullHeight - 85));

    			holder.add(jtPnl,BorderLayout.NORTH);
			holder.add(prog,BorderLayout.CENTER);
				
     		getContentPane().add(holder,BorderLayout.CENTER);
			
			delBtn = new eSwingButton("Delete");
			delBtn.setToolTipText("Delete selected connection");
			delBtn.setEnabled(false);
			delBtn.addActionListener(this);
			addBtn = new eSwingButton("Add");
			addBtn.setToolTipText("Add connection");
			addBtn.setEnabled(false);
			addBtn.addActionListener(this);
			chgBtn = new eSwingButton("Change");
			chgBtn.setToolTipText("Change selected connection");
			chgBtn.setEnabled(false);
			chgBtn.addActionListener(this);
			appBtn = new eSwingButton("Apply");
			appBtn.setToolTipText("Save changed configuration");
			appBtn.setEnabled(false);
			appBtn.addActionListener(this);
			
			JPanel bpmParamBtn = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,5));
			bpmParamBtn.add(delBtn);
			bpmParamBtn.add(addBtn);
			bpmParamBtn.add(chgBtn);
			bpmParamBtn.add(appBtn);
			
			bpmParamBtn.add(viewBtn);
			
			holder.add(bpmParamBtn,BorderLayout.SOUTH);
	
			iSelected = 0;
			
			cbg = new ButtonGroup();
			ch1 = new JRadioButton("Now",false);
			// Later is preselected; both choices stay hidden until setExecEnabled(true) is called
			// at the end of a test in which every connection was tested.
			ch2 = new JRadioButton("Later",true);
			
   			cbg.add(ch1);
   			cbg.add(ch2);
   			ch2.setVisible(false);
   			ch1.setVisible(false);
   			
   			closePnl.add(ch1);
   			closePnl.add(ch2);	
   		}
		
		if (this.iModifying == 0)
		{
   			closePnl.add(viewBtn);
		}
		else
		{
   			closePnl.add(execBtn);
   			closePnl.add(testBtn);
		}

   		closePnl.add(closeBtn);
  		getContentPane().add(closePnl,BorderLayout.SOUTH);
		
		if (this.iModifying != 0)
		{
			// sServerList and oServerList are parallel arrays: oServerList[k] holds the names
			// still missing for server k, or null when none are missing.
			sServerList = cfgCur.getServerList();
			if (sServerList != null)
			{
				oServerList = new Object [sServerList.length];
				
				for (int k = 0;k < sServerList.length;k++)
				{
					// Each server with missing names overwrites sReportError, so only the last
					// such server's message is kept. Example: missing A and B gives 'Missing
					// mandatory connections for A, B'.
					String [] sTmp = cfgCur.checkMandatoryConnections(sServerList[k]);
					if (sTmp != null)
					{
						String sSuffix = "";
						if (sTmp.length > 1)
						{
							sSuffix = "s";
						}
						sReportError = "Problem with server " + sServerList[k] + ".\n" +
								"Missing mandatory connection" + sSuffix + " for " + sTmp[0];
						for (int j = 1;j < sTmp.length;j++)
						{
							sReportError = sReportError + ", " + sTmp[j];
						}
					}
					
					oServerList [k] = sTmp;
				}
			}
		}
		
		// Test is allowed only when no server lacks mandatory connections and ConfigLib reports
		// all connections valid.
		testBtn.setEnabled(checkConnectionsValid());
		setModifyButtons();

   		validate();
		
		bIsValid = true;
		addWindowListener(this);
		// With a pending error, the message is shown once the window opens and the default close
		// behaviour stays; otherwise closing goes through windowClosing.
		if (sReportError != null)
		{
			this.sReportError = sReportError;
		}
		else
		{
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		}
	}	

	/*****************************************************
	 * method to process action events
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// While plans are built on the background thread, every button is ignored.
		if (bBuildingPlans)
		{
			return;
		}
	 	if (evt.getActionCommand().equals("Close"))
	 	{
			completeDialog(true);
	 		return;
	 	}
	 	if (evt.getActionCommand().equals("Details"))
	 	{
 			int iSelected = jtConfig.getSelectedRow();
			if ((iSelected < 0) || (iSelected >= jtConfig.getRowCount()))
			{
				myMsg("Please select a connection first.");
				return;
			}
			// The server name is read from column 1 here, while the other methods read it from
			// column 0.
			String sServer = (String) jtConfig.getValueAt(iSelected,1); // get name from second column
			
	 		// A true result means the table contents changed, so they are reloaded.
	 		if (cfgCur.makeConnectionKnown(iSelected))
	 		{
	 			rebuildTable(true);
	 		}

			String sError = cfgCur.getLastError();
			if (sError != null)
			{
				
				myMsg(sError);
				requestFocus();
				return;
			}

			// check for error (from previous testBtn action) for selected connection
			
			sError = cfgCur.getDetailedError(iSelected);
			if (sError != null)
			{
				myMsg("Error details of last Test command:\n" + sError);
			}
				
			String[][] data = cfgCur.getConnectionMatrix(iSelected);
			// A null matrix is reported and replaced by an empty table, so the details dialog
			// still opens.
			if (data == null)
			{
				String sLastError = cfgCur.getLastError();
				if ((sLastError != null) && (sLastError.length() > 0))
				{
					sLastError = "\nDetails: " + sLastError;
				}
		 		MessageDialog.okMessage("View Connection","Unable to fetch connection parameters " + sLastError,this);
		 		
				data = new String [0][2];	// create empty table
			}
			
			sError = "Connection Parameters of " + sServer;
			detDlg = new ViewDetails(this,sError,aConnHdrs,data,iConnWidth,wt,ht);
			detDlg.setLocation(getLocation().x + 100,getLocation().y + 50);
			detDlg.setVisible(true);
			requestFocus();
			return;
	 	}
	 	if (evt.getActionCommand().equals("Exec"))
	 	{
	 		// Defaults for an immediate start; the Later branch below overrides them.
	 		startTime = "now";
	 		sFinal = "";
	 		bStartLater = false;
	 		
			if (maxComp > 1)
			{
				// Company selection applies only when a 'Baan' connection is found. Cancelling it
				// aborts Exec, and the temporary profiles made for the chosen companies are
				// deleted again on any later abort.
				int iConNr = cfgCur.findSpecificConnection("Baan",0);
				if (iConNr >= 0)
				{
		 			iConNr = selectCompanies(maxComp,iConNr);
		 			if (iConNr < 0)
		 			{
		 				return;
		 			}
		 			String sReportError = cfgCur.createExtraProfiles(iConNr,sKeys[2]);
					if (sReportError != null)
					{
						myMsg("Error(s) while creating temporary connections:\n" + sReportError);
						cfgCur.deleteExtraProfiles();
						return;
					}
				}
			}
	 		
	 		if (ch2.isSelected())
	 		{
 				CalDialog calDlg = new CalDialog(this);
				if (sServerList.length > 1)
				{
					calDlg.makeRelativeAbsoluteInvisible();
				}
	 			startTime =  calDlg.showThis();
	 			// A null result means the calendar was cancelled; the temporary profiles are
	 			// removed and nothing runs.
	 			if (startTime == null)
	 			{
	 				cfgCur.deleteExtraProfiles();
					return;
	 			}
	 			else
	 			{
		        		startTime = calDlg.getRelativeDate();
		        		// A value starting with 'now+', or one not starting with 'now' at all,
		        		// counts as a later start; only a plain 'now' start stays immediate.
		        		if (startTime.startsWith("now+"))
		        		{
						bStartLater = true;
		 			}
		        		else if (!startTime.startsWith("now"))
		        		{
					        bStartLater = true;
		        		}
		        		sFinal = calDlg.getSpecifiedDate();
	 			}   		
	 		}

			buildPlansThread();
			return;
	 	}
	 	if (evt.getActionCommand().equals("Test"))
	 	{
			// The current row is remembered so that rebuildRow can restore it when the test ends.
			iSelStart = iSelected;

	 		setExecEnabled(false);
	 		testBtn.setEnabled
				(false);
			viewBtn.setEnabled(
				false);
			closeBtn.setEnabled(false);
			if (appBtn != null)
			{
				appBtn.setEnabled(false);
	 			delBtn.setEnabled(false);
	 			chgBtn.setEnabled(false);
	 			addBtn.setEnabled(false);
			}
			// Selection events are muted during the test because rebuildRow selects each updated
			// row; rebuildTable registers the listener again.
			rowSM.removeListSelectionListener(this);
			
			// A non-null return ends the test at once with that message. Otherwise the buttons
			// disabled above come back only through a later rebuildRow call with a negative row.
			String sRet = cfgCur.testConnections(this);
			if (sRet != null)
			{
				rebuildRow(-1,-1,sRet);
			}
	 		return;
	 	}
	 	if (evt.getActionCommand().equals("Delete"))
	 	{
			// The row is removed and the change saved only when ConfigLib deletes the connection.
			if (cfgCur.deleteConnection(iSelected))
			{
	    		dtmConfig.removeRow(iSelected);
		    	
 			dtmConfig.fireTableDataChanged();
 			dtmConfig.fireTableStructureChanged();
					
    			TableView.calcColumnSizes(jtConfig,null);
				// Selection moves to the previous row, or to row 0 when rows remain. Example:
				// deleting row 3 selects row 2; deleting the only row leaves iSelected at -1.
				if (iSelected > 0)
				{
					--iSelected;
				}
				else
				{
					if (dtmConfig.getRowCount() > 0)
					{
						iSelected = 0;	
					}
					else
					{
						iSelected = -1;
					}
				}
				if (iSelected >= 0)
   					jtConfig.setRowSelectionInterval(iSelected,iSelected);

 				testBtn.setEnabled(checkConnectionsValid());
				
				viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
				
				if (cfgCur.saveChanges() < 0)
				{
					myMsg(cfgCur.lastSaveError);
				}
			 	setModifyButtons();
			}
			return;
	 	}
	 	if (evt.getActionCommand().equals("Add"))
	 	{
			// Candidates for servers that still lack mandatory connections come first; see
			// findNewConnections.
			Vector vSameGroup = findNewConnections(iSelected);
			ConnectionFolder cf = determineConnectionFolder("Add",vSameGroup);
			if (cf != null)
			{
				int iAdded = cfgCur.addConnection(iSelected,cf);
				// A positive result is the new row index. It becomes the selection after the
				// server's mandatory list is checked again, and Exec stays disabled until a new
				// test.
				if (iAdded > 0)
				{
			    	updateMandatoryConnections(iSelected);				
				
					iSelected = iAdded;
					rebuildTable(true);
					
		 			setExecEnabled(false);
				}
			}
			return;
	 	}
	 	if (evt.getActionCommand().equals("Change"))
	 	{
			// Change offers only connections of the same type as the selected one.
			Vector vSameGroup = cfgCur.connectionsOfType(iSelected);
			ConnectionFolder cf = determineConnectionFolder("Change",vSameGroup);
			if (cf == null)
			{
				// no changes
				return;
			}
			String sRet = cfgCur.changeConnection(iSelected,cf);
			if (sRet != null)
			{
				myMsg(sRet);
			}
			else
			{
				rebuildTable(true);
	 			setExecEnabled(false);
			}
			return;
	 	}
	 	if (evt.getActionCommand().equals("Apply"))
	 	{
			int iSaved = cfgCur.saveChanges();
			
			// saveChanges returns 0 when nothing was saved and a negative value on failure.
			if (iSaved != 0)
			{
				String sMsg = "Changed configuration data was saved succesfully";
				if (iSaved < 0)
				{
					sMsg = cfgCur.lastSaveError;
				}
				myMsg(sMsg);
			}
			appBtn.setEnabled(cfgCur.changesPending());
			return;
	 	}
	 }
	 
	 
	 /**
	  * Drops every reference to the server connection: in this dialog, in the folder's active data
	  * and in ConfigLib.
	  */
	 public void clearLxmpConnection()
	 {
	 	lxmp = null;
		if (cfgFld != null)
		{
			cfgFld.setActiveData(null);
		}
	 	if (cfgCur != null)
	 	{
			cfgCur.setLxmpConnection(null);
	 	}
	 }
	 
 	/**
 	 * Deletes temporary profiles, detaches ConfigLib from its connection, restores the cursor and
 	 * disposes the details dialog on both paths. Only bClose asks whether to save pending changes
 	 * (yes is 0) and disposes this dialog; otherwise the dialog is only hidden.
 	 */
 	private void completeDialog(boolean bClose)
 	{
 		if (cfgCur != null)
 		{
			cfgCur.deleteExtraProfiles();
			if (bClose)
			{
				if (cfgCur.changesPending())
				{
					if (MessageDialog.yesNoMessage(sTitle,
								"Do you want to save changes?",this) == 0)
					{
						if (cfgCur.saveChanges() < 0)
						{
							myMsg(cfgCur.lastSaveError);
						}
					}
				}
			}

			cfgCur.setLxmpConnection(null);
		}
		
		if (myCursor != null)
		{
			waitCursor = null;
	 		setCursor(myCursor);
			if (jtConfig != null)
			{
   				jtConfig.setCursor(myCursor);
			}
	 		myCursor = null;
		}
		
		setVisible(false);
		if (detDlg != null)
		{
			detDlg.dispose();
			detDlg = null;
		}
		if (bClose)
		{
			dispose();
		}
 	}
	 
 	/**
 	 * Returns the connection to add or use. If none is available it shows a message and returns
 	 * null. A single candidate is taken without asking. Several candidates open SelectConn, where
 	 * a cancel or an out-of-range choice gives null.
 	 */
 	private ConnectionFolder determineConnectionFolder(String sType,Vector vSameGroup)
 	{
		if ((vSameGroup != null) && (vSameGroup.size() > 0))
		{
			int selected = 0;
			if (vSameGroup.size() > 1)
			{
				// multiple matching connections available
				String sServer = (String) dtmConfig.getValueAt(iSelected,0);
				ConnectionFolder cf = null;
				if (sType.equals("Add"))
				{
					cf = (ConnectionFolder) vSameGroup.elementAt(0);
				}
	    			// For Add, the group name comes from the first candidate; for Change, cf stays
	    			// null.
	    			String sGroup = cfgCur.getGroupName(iSelected,cf);
				SelectConn dlgConn = new SelectConn(
						this,this,vSameGroup,sServer,sGroup,sType);
				dlgConn.setVisible(true);
				selected = dlgConn.getNewConnection();
				if ((selected < 0) || (selected >= vSameGroup.size()))
				{
					return null;
				}
			}
			return ((ConnectionFolder) vSameGroup.elementAt(selected));
		}
		else
		{
			if (sType.equals("Add"))
			{
				myMsg("No connections can be added currently.");
			}
			else
			{
				myMsg("No connections of the same type currently existing.");
			}
			return null;
		}
 	}

 	private Vector findNewConnections(int iSelected)
 	{
 		if ((iSelected >= 0) && (iSelected < dtmConfig.getRowCount()) && (sServerList != null))
 		{
			String sServer = (String) dtmConfig.getValueAt(iSelected,0);
			for (int k = 0;k < sServerList.length;k++)
			{
				if ((sServerList[k] != null) && (sServerList[k].equals(sServer)))
				{
					// server found
					if (oServerList[k] == null)
					{
						continue;
					}
					String [] sMandatory = (String []) oServerList[k];
					for (int i = 0;i < sMandatory.length;i++)
					{
						if (sMandatory[i] != null)
						{
							// still mandatory stuff to be added
   							Vector vSameGroup = cfgCur.findNewConnections(iSelected,sMandatory[i]);
   							if (vSameGroup != null)
   							{
   								return vSameGroup;
		   					}
							sMandatory[i] = null;
						}
					}
					oServerList[k] =  null;
				}
			}
		}
   		return cfgCur.findNewConnections(iSelected,null);
 	}
 	
	 private void myMsg(String mesg)
	 {
	 	// Shows the message under the dialog title and takes focus back.
	 	MessageDialog.okMessage(sTitle,mesg,this);
	 	requestFocus();
	 }

	
 	// row >= 0: update a single cell; row < 0: the connection test has finished
	public void rebuildRow(int row,int column,String sNewName)
	{
		// Only a changed value is written and its row selected; the wait cursor is re-applied
		// after every update.
		if (row >= 0)
		{
			String sOldName = (String) dtmConfig.getValueAt(row,column);
			if ((sOldName == null) || (!sOldName.equals(sNewName)))
			{
				dtmConfig.setValueAt(sNewName,row,column);
				dtmConfig.fireTableCellUpdated(row,column);
				
	    			jtConfig.setRowSelectionInterval(row,row);
				validate();
			}
			if (waitCursor != null)
			{
	 			setCursor(waitCursor);
				if (jtConfig != null)
				{
   					jtConfig.setCursor(waitCursor);
				}
			}
		}
		else
		{
			// End of a test: the cursor and progress bar are restored and the message is shown.
			// The remembered row is then selected again, and Exec is enabled only if every
			// connection was tested.
			waitCursor = null;
			if (myCursor != null)
			{
	 			setCursor(myCursor);
				if (jtConfig != null)
				{
   					jtConfig.setCursor(myCursor);
				}
	 			myCursor = null;
			}
			if (eTmr != null)
			{
				eTmr.stop();
				eTmr = null;
   				epbTst.setVisible(false);
			}
			if (sNewName != null)
			{
				myMsg(sNewName);
			}
			iSelected = iSelStart;
			rebuildTable(false);
	 		setExecEnabled(cfgCur.allConnectionsTested());
			testBtn.setEnabled(
				checkConnectionsValid());
 			viewBtn.setEnabled(
 				cfgCur.isConnectionInTree(iSelected));
			closeBtn.setEnabled(true);
		}
	 }
	
 	// bRegen reloads the table contents from the configuration
	private void rebuildTable(boolean bRegen)
	{
		if (bRegen)
		{
	    		// Reloading replaces the data vector, so the listener is muted while the stored
	    		// iSelected is selected again.
	    		aPar = cfgCur.getAllConnections(bDebugMode);
	   			rowSM.removeListSelectionListener(this);
			
			dtmConfig.setDataVector(aPar,aHdrs);
			dtmConfig.fireTableDataChanged();
		
			TableView.calcColumnSizes(jtConfig,null);
			
			// restore row selection
    			jtConfig.setRowSelectionInterval(iSelected,iSelected);
		}
		
		// Registers the listener again on both paths; after a test this undoes the removal done in
		// the Test handler.
		rowSM.addListSelectionListener(this);
 		testBtn.setEnabled(checkConnectionsValid());
 		viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
		// Every rebuild also saves pending changes and reports a failed save.
		if (cfgCur.saveChanges() < 0)
		{
			myMsg(cfgCur.lastSaveError);
		}
		setModifyButtons();   
	}

	private void removePlans(Plan[] plans,int iMax,boolean bAbort)
	{
		// Removes the first iMax plans, or all of them when iMax is negative, after deleting
		// temporary profiles. With bAbort, each plan is aborted by its unique name; otherwise its
		// server deletes it. A failure is reported and the loop goes on; every slot is released
		// and nulled, and Exec is disabled.
		cfgCur.deleteExtraProfiles();
		if (iMax < 0)
		{
			iMax = plans.length;
		}
		for (int k = 0;k < iMax;k++)
		{
			Plan plan = plans[k];
			if (plan == null)
			{
				continue;
			}
			try
			{
				if (bAbort)
				{
					Plan.abortPlan(plan.getUniquePlanName(),plan.getLxmpConnection());
				}
				else
				{
					plan.getLxmpConnection().LDF_DeletePlan();
				}
			}
			catch (Exception ex)
			{
				myMsg("Failed to delete scan " + plan.getPlanName() +
					" on server " +
					plan.getLxmpConnection().getShortHostName() + ".\n" +
					"Reason: " +
					ex.getMessage());
			}
			plan.setLxmpConnection(null);
			plans[k] = null;
		}
		setExecEnabled(false);
	}

	private int selectCompanies(int maxComp,int conNr)
	{
		// Returns the connection number to use, or -1 when the user cancels. A negative conNr
		// passes through after ConfigLib's error is reported. An empty or missing matrix is
		// reported and conNr comes back unchanged.
		if (conNr < 0)
		{
			if (cfgCur.getLastError() != null)
			{
				myMsg(cfgCur.getLastError());
			}
 			return conNr;
		}

 		myCursor = LxPortal.LxCursor;		// may be null
 		// Shows a wait cursor while the matrix is built; myCursor restores the previous cursor.
 		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Object [][] data = cfgCur.buildCompanyMatrixFromParams(conNr,sKeys);
 		if (myCursor != null)
 		{
 			setCursor(myCursor);
 			myCursor = null;
 		}
 		if ((data != null) && (data.length > 0))
 		{
 			SelectComp selectComp = new SelectComp(this,this,
 					data,cfgCur.secKey [1],maxComp,conNr);

 			selectComp.setVisible(true);
 			if (selectComp.bCancelled)
 			{
 				conNr = -1;
 			}
		}
 		else
 		{
 			myMsg(cfgCur.getLastError());
 		}
 		return conNr;
	}

	/**
	 * Modal company chooser; bCancelled stays true unless Finish succeeds, so closing the window
	 * counts as a cancel.
	 */
	static class SelectComp extends JDialog implements ActionListener
	{
		boolean bCancelled;
		eChoiceTable tabl;
		JPanel tPnl;
		int iMaxComp;
		int iConNr;
	   	private ViewConfiguration owner;

		public SelectComp(ViewConfiguration owner,Container container,Object [][] data,String sDesc,int maxComp,int conNr)
		{
			super(JOptionPane.getFrameForComponent(container),"Company Selection",true);
			this.owner = owner;
			bCancelled = true;
			setResizable(false);
		 	setSize(400,250);
		 	setLocationRelativeTo(container);
		   	Container content = getContentPane();
	 		content.setLayout(new BorderLayout(10,5));
	 		
	 		iMaxComp = maxComp;
	 		iConNr = conNr;
			JPanel holder = new JPanel(new FlowLayout(FlowLayout.CENTER));
			
			WrappingLabel wl = new WrappingLabel(" ");
			wl.setSize(340,55);
			wl.setTextValue("You can select at most " + maxComp + " companies for this service.\n" +
					"Either use/adjust a previous selection, or use the 'Rebuild' button to " +
					"obtain a full list of companies for package combination " + sDesc + ".");
			holder.add(wl);
			content.add(holder,BorderLayout.NORTH);
	 		
			// The Rebuild button is stored on the owner so that setExecEnabled can switch it.
			owner.rebBtn = new eSwingButton("Rebuild");
			owner.rebBtn.setToolTipText("Fetch all possible companies");
			owner.rebBtn.addActionListener(this);

			eSwingButton fiBtn = new eSwingButton("Finish");
			fiBtn.setToolTipText("Selection completed");
			fiBtn.addActionListener(this);

			eSwingButton caBtn = new eSwingButton("Cancel");
			caBtn.setToolTipText("Cancel selection");
			caBtn.addActionListener(this);
			
			tPnl = new JPanel(new BorderLayout(5,5));
			makeParamsDialog(data);
			content.add(tPnl,BorderLayout.CENTER);
		
			JPanel bPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
			bPnl.add(owner.rebBtn);
			bPnl.add(caBtn);
			bPnl.add(fiBtn);
			content.add(bPnl,BorderLayout.SOUTH);
		}
		
		public void actionPerformed(ActionEvent evt)
		{
		 	if (evt.getActionCommand().equals("Rebuild"))
		 	{
		 		owner.myCursor = LxPortal.LxCursor;		// may be null
		 		setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// Rebuild swaps in the full company list; a null result disables Rebuild and shows
				// the error.
				Object [][] data = owner.cfgCur.buildCompanyMatrixFull(iConNr,sKeys);
		 		if (owner.myCursor != null)
		 		{
		 			setCursor(owner.myCursor);
		 			owner.myCursor = null;
		 		}
		 		if (data != null)
		 		{
		 			makeParamsDialog(data);
		 			doLayout();
		 		}
		 		else
		 		{
		 			owner.rebBtn.setEnabled(false);
		 			String sRet = owner.cfgCur.getLastError();
		 			if (sRet != null)
		 			{
		 				myMesg(sRet);
		 			}
		 		}
		 		return;
		 	}
		 	if (evt.getActionCommand().equals("Finish"))
		 	{
		 		// Finish needs between 1 and iMaxComp ticked companies, and only then saves the
		 		// parameters and closes. Example: with a maximum of 3, four ticked rows keep the
		 		// dialog open.
		 		Vector companies = getSelectedCompanies();
		 		if ((companies == null) || (companies.size() <= 0))
		 		{
		 			myMesg("Please select at least one company.");
		 			return;
		 		}
		 		if (companies.size() > iMaxComp)
		 		{
		 			myMesg("At most " + iMaxComp + " companies can be selected.");
		 			return;
		 		}
		 		bCancelled = false;
		 		owner.cfgCur.saveParams(iConNr,companies);
		 		owner.cfgCur.saveChanges();
		 	}
	 		if (owner.myCursor != null)
	 		{
	 			setCursor(owner.myCursor);
	 			owner.myCursor = null;
	 		}
		 	setVisible(false);
		 	dispose();
		}
	 	private Vector getSelectedCompanies()
	 	{
	 		// Collects the code and description of each row whose first column reads 'true',
	 		// ignoring case; if no row qualifies it returns null.
	 		Object [][] data = tabl.getData();
	 		if ((data != null) && (data.length > 0))
	 		{
	 			Vector vCompanies = new Vector();
	 			for (int k = 0;k < data.length;k++)
	 			{
	 				Object obj = data [k][0];
	 				if (obj.toString().equalsIgnoreCase("true"))
	 				{
	 					String [] companies = new String [2];
	 					companies [0] = (String) data [k][1];
	 					companies [1] = (String) data [k][2];
	 					vCompanies.addElement(companies);
	 				}
	 			}
	 			if (vCompanies.size() <= 0)
	 			{
	 				vCompanies = null;
	 			}
		 		return vCompanies;
		 	}
		 	return null;
	 	}
	 	private void makeParamsDialog(Object [][] data)
	 	{
	   	// Replaces the table inside tPnl and hides the panel during the swap.
	   	tPnl.setVisible(false);
			if (tabl != null)
			{
	 			tPnl.removeAll();
			}
			tabl = new eChoiceTable(data,columnNames);
			tabl.fixedRow(owner.cfgCur.iProfile,iMaxComp);
			tabl.scrollPane.setPreferredSize(new Dimension(350, 110));
			tabl.table1.setPreferredScrollableViewportSize(new Dimension(300, 90));
			tabl.table1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableView.calcColumnSizes(tabl.table1,iWidth);
			
			JPanel filPnl = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
			filPnl.add(tabl);
			tPnl.add(filPnl, BorderLayout.CENTER);
			
			tPnl.setVisible(true);
		 	tPnl.doLayout();
	 	}
	 	
	 	private void myMesg(String mesg)
	 	{
	 		MessageDialog.okMessage("Company Selection",mesg,this);
	 	 	requestFocus();
	 	}
	}
	private static final String [] columnNames = {"Select","Company","Description"};
	private static final int [] iWidth = {60,75,190};
	
 	/**
 	 * Modal chooser; getNewConnection returns the combo index, which follows the order of vConns,
 	 * or -1 unless Finish was pressed.
 	 */
 	static class SelectConn extends JDialog implements ActionListener
	{
		private ViewConfiguration owner;
		eSwingComboBox esbConns;
		boolean bCancelled;

		public SelectConn(ViewConfiguration owner,Container container,Vector vConns,String sServer,String sGroup,String sType)
		{
			super(JOptionPane.getFrameForComponent(container),
					sType + " Connection on Server " + sServer,true);
			this.owner = owner;
			bCancelled = true;
			setResizable(false);
		 	setSize(400,200);
		 	setLocationRelativeTo(container);
		   	Container content = getContentPane();
	 		content.setLayout(new BorderLayout(10,5));

			JPanel holder = new JPanel(new FlowLayout(FlowLayout.CENTER));
			WrappingLabel wl = new WrappingLabel(" ");
			wl.setSize(350,50);
			wl.setTextValue("Please select one of the " + sGroup + "-type connections available in " +
					"the tree and presented in the list below.");
			holder.add(wl);
			content.add(holder,BorderLayout.NORTH);
			
			eSwingButton fiBtn = new eSwingButton("Finish");
			fiBtn.setToolTipText("Selection completed");
			fiBtn.addActionListener(this);

			eSwingButton caBtn = new eSwingButton("Cancel");
			caBtn.setToolTipText("Cancel selection");
			caBtn.addActionListener(this);
			
			esbConns = new eSwingComboBox(150, 24);
			for (int k = 0;k < vConns.size();k++)
			{
				ConnectionFolder cf = (ConnectionFolder) vConns.elementAt(k);
				String sName = cf.getConnectionProfile().getProfileName();
				sName = Profile.getSelectionName(sName);
				esbConns.addItem(sName);
			}
			JPanel cPnl = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
			cPnl.add(esbConns);
						
			content.add(cPnl,BorderLayout.CENTER);
		
			JPanel bPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
			bPnl.add(caBtn);
			bPnl.add(fiBtn);
			content.add(bPnl,BorderLayout.SOUTH);
		}
		
		public void actionPerformed(ActionEvent evt)
		{
		 	if (evt.getActionCommand().equals("Finish"))
		 	{
		 		bCancelled = false;
		 	}
		 	setVisible(false);
		 	dispose();
		}
		public int getNewConnection()
		{
			if (bCancelled)
			{
				return -1;
			}
			return esbConns.getSelectedIndex();
		}
	}

	
 	// set state(s) of button(s) according to configuration
 	private void setModifyButtons()
 	{
 		// Runs only in edit mode; in view mode the edit buttons are never created.
 		if (appBtn == null)
 		{
 			return;
 		}
		appBtn.setEnabled(cfgCur.changesPending());
		delBtn.setEnabled(cfgCur.optionalConnection(iSelected));
 		chgBtn.setEnabled(cfgCur.connectionsOfType(iSelected) != null);
 		addBtn.setEnabled(checkConnectionsPresent(iSelected));
	}
	
 	private void setExecEnabled(boolean bEnabled)
 	{
 		// Exec, the Now/Later choice and Rebuild are always switched together.
 		ch1.setVisible(bEnabled);
 		ch2.setVisible(bEnabled);
		execBtn.setEnabled(bEnabled);
		if (rebBtn != null)
		{
			rebBtn.setEnabled(bEnabled);
		}
	}
 	
 	// indicates whether connections can be added for the given row
	private boolean checkConnectionsPresent(int row)
 	{
 		// Add is allowed while the row's server lacks mandatory connections; otherwise ConfigLib
 		// decides.
 		if ((row >= 0) && (row < dtmConfig.getRowCount()) && (sServerList != null))
 		{
			String sServer = (String) dtmConfig.getValueAt(row,0);
			for (int k = 0;k < sServerList.length;k++)
			{
 				if ((sServerList[k].equals(sServer)) && (oServerList[k] != null))
				{
					// server found with mandatory connections still missing
					return true;
				}
			}
		}
		return cfgCur.canAddConnections(row);
 	}
 	
	private boolean checkConnectionsValid()
 	{
 		if (oServerList != null)
 		{
			for (int k = 0;k < oServerList.length;k++)
			{
 				if (oServerList[k] != null)
 				{
 					// mandatory connections not present for at least one server
 					return false;
 				}
			}
		}
 		return cfgCur.allConnectionsValid();
 	}	// end checkConnectionsValid
	 
 	private void startExecution()
 	{
 		// Runs on the event thread after buildPlans. If plan building failed, the plans built so
 		// far are removed. Otherwise each plan is checked by limitExecution and then started, and
 		// any refusal or failure removes all plans, aborting them after a start failure. On
 		// success the connections are released, the user is told when execution starts and the
 		// dialog closes.
 		bBuildingPlans = false;
 		if (myCursor != null)
 		{
 			waitCursor = null;
	 		setCursor(myCursor);
 		}
			waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	 	if (iPlansCreated >= 0)
	 	{
	 		myMsg(sPlansCreated);
	 		removePlans(plans,iPlansCreated,false);
	 		return;
	 	}
	 	
   		String sFolderName = cfgFld.getParentFolder().lxFolderName;
 
 		for (int k = 0;k < plans.length;k++)
 		{
 			if ((sServerList [k] == null) || (plans[k] == null))
 			{
 				continue;
 			}
			Plan plan = plans [k];
			
			String [] sErrSkip = plan.limitExecution(sFolderName,bStartLater);
	   		if (sErrSkip != null)
	   		{
	   			boolean bReturn = true;
	   			String sTxt = sErrSkip [1];
	   			// Code '0' asks the user, and Yes lets execution continue; any other code is only
	   			// reported and stops execution.
	   			if (sErrSkip [0].equals("0"))
	   			{
	   				// user needs to verify / respond
	   				if (MessageDialog.yesNoMessage(sTitle,sTxt,this) == 0)
		   				// user pressed yes, hence ready
	   					bReturn = false;
	   			}
	   			else
	   			{
	   				myMsg(sTxt);
	   			}
		   		if (bReturn)
		   		{
		   			removePlans(plans,-1,false);
		   			return;
		   		}
	   		}
 		}
 
 		String sTtl = cfgFld.lxFolderName;
 		boolean bFailed = false;
 		String sFl = sTtl + "- " + sFolderName;
		for (int k = 0;k < plans.length;k++)
		{
 			if ((sServerList [k] == null) || (plans[k] == null))
 			{
 				continue;
 			}
			Plan plan = plans [k];
		    try
		    {
				// The title passed is the configuration name, '- ' and the parent folder name.
				if (!plan.executePlan(LxPortal.PROFILE,sFl,"Download",startTime))
				{
					bFailed = true;
	 				break;
				}
			}
		    catch (JHLException e)
		    {
		    	bFailed = true;

		        String sHost = plan.getLxmpConnection().getShortHostName();
			myMsg("Failed to start task on server " + sHost + ".\n" +
		        	"Reason: " + e.getMessage());
			break;
		    }
		}
		    
		if (bFailed)
		{
			removePlans(plans,-1,true);
			return;
		}
		for (int k = 0;k < plans.length;k++)
		{
			if (plans [k] != null)
			{
				// release lxmpConnection
				plans [k].setLxmpConnection(null);
				plans[k] = null;
			}
		}

		String sMsg =  "Service execution is initiated as requested.";
		if (bStartLater)
		{
			sMsg = "Service execution will be started at " + sFinal + ".";
		}

		// The folder is marked active only when more than one server is involved.
		if (sServerList.length > 1)
		{
			cfgFld.setFolderActive(true);
		}

		myMsg(sMsg);
		completeDialog(true);
 	}
 	
	 public void startTimer()
	 {
    		// Starts the one-second progress timer for a test and shows the wait cursor; myCursor
    		// keeps the cursor that rebuildRow restores.
    		myCursor = LxPortal.LxCursor;
    		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    		
    		eTmr = new eTimer("valcon",1000);		
    		eTmr.addTimerListener(this);
    		epbTst.reset();
    		epbTst.setStep(60);
    		iTmrActive = 0;
    		eTmr.start();
			epbTst.setVisible(true);
			doLayout();
			
    		if (jtConfig != null)
    		{
				jtConfig.setCursor(waitCursor);
			}
	 		setCursor(waitCursor);
	 }
	 
	 public void timerTicked(String name)
	 {
		// Advances the progress bar once per tick and stops the timer when the bar is complete;
		// rebuildRow stops and drops the timer at the end of a test, and later ticks are then
		// ignored.
		if (eTmr == null)
		{
			return;
		}
		if (epbTst == null)
		{
			return;
		}
   		// stop timer when test completed
   		if (epbTst.isComplete())
   		{
  			eTmr.stop();
   		}
   		else
   		{
   			++iTmrActive;
   			epbTst.progress(iTmrActive);
   		}
	 }	 
	 
	 private Object [] oServerList;
	 private String [] sServerList;
	 
	 // re-check the mandatory connections of the server in the given row
	 private void updateMandatoryConnections(int row)
	 {
		// Recomputes oServerList for each server entry matching the row's server after a
		// connection was added.
		if (sServerList != null)
		{
			String sServer = (String) dtmConfig.getValueAt(row,0);

			for (int k = 0;k < sServerList.length;k++)
			{
				if (sServer.equals(sServerList [k]))
				{
					// server found
					oServerList [k] = cfgCur.checkMandatoryConnections(sServer);		
				}
			}
		}
	 }

	public void valueChanged(ListSelectionEvent e)
	{
		// iSelected is -1 until a valid row is found; then the Details and edit buttons follow
		// that row.
		if (bMousePressed)
		{
			return;
		}
    		iSelected = -1;
  		if ((jtConfig == null) || (viewBtn == null))
  		{
	    		return;
	    }
	    int iRow = jtConfig.getSelectedRow();
		if ((iRow < 0) || (iRow >= jtConfig.getRowCount()))
		{
	    	return;
	    }
	    jtConfig.setRowSelectionInterval(iRow,iRow);
    		iSelected = iRow;
		viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
		if (iModifying != 0)
		{
			setModifyButtons();
    	}
	}

// methods of windowlistener
	public void windowActivated(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}
	public void windowClosing(WindowEvent e)
	{
		// Ignored while plans are built; otherwise it cleans up without the save prompt and
		// disposes the dialog.
		if (bBuildingPlans)
		{
			return;
		}
 		completeDialog(false);
 		super.dispose();
	}
	public void windowDeactivated(WindowEvent e)
	{
	}
	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e)
	{
	}
	public void windowOpened(WindowEvent e)
	{
		// Shows a constructor error once; the listener is removed first, so later close events
		// skip windowClosing.
		if (sReportError != null)
		{
			removeWindowListener(this);

			myMsg(sReportError);
			sReportError = null;
		}
	}	

	/**
	 * True from buildPlansThread until startExecution; it blocks the buttons and window closing.
	 */
	private boolean bBuildingPlans;
	private Plan[] plans;
	private String sReportError;
	/**
	 * True only after the constructor finishes without an initial error.
	 */
	public boolean bIsValid;
	/**
	 * Maximum number of companies; 0 outside edit mode.
	 */
	private int maxComp = 0;

	/**
	 * Runs buildPlans off the event thread.
	 */
	static	class buildPlanThread extends Thread
	{
		private ViewConfiguration owner;
		
		public buildPlanThread(ViewConfiguration owner)
		{
			super("BuildPlans");
			this.owner = owner;
		}
		
		public void run()
		{
			owner.buildPlans();
		}
	}
		
	private void buildPlans()
	{
		// Builds a plan for each server in sServerList, skipping null names. A null plan stops the
		// loop with iPlansCreated set to its index, and an exception sets it to plans.length.
		// startExecution is then queued on the event thread, where it reads these results.
		try
		{
			for (int k = 0;k < plans.length;k++)
			{
				if (sServerList [k] == null)
				{
					continue;
				}
				plans [k] = cfgCur.makePlan(cfgFld.lxFolderName,sServerList [k]);
				if (plans [k] == null)
				{
					iPlansCreated = k;
					sPlansCreated = cfgCur.sPlanError;
					break;
				}
			}
		}
		catch (Exception e)
		{
			iPlansCreated = plans.length;
			sPlansCreated = e.getMessage();
			if (sPlansCreated == null)
			{
				sPlansCreated = "Unspecified exception while building plan";
			}
		}

		Runnable doStartExecution = new Runnable()
		{
			public void run()
			{
				startExecution();
			}
		};
		SwingUtilities.invokeLater(doStartExecution);
	}

	private	void	buildPlansThread()
	{
 		// Saves the cursor, resets the earlier results, sizes plans to the server list and sets
 		// bBuildingPlans before the thread starts, so events arriving in the meantime are ignored.
 		myCursor = LxPortal.LxCursor;		// may be null
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
 		setCursor(waitCursor);
 		
 		iPlansCreated = -1;
		plans = new Plan [sServerList.length];
		bBuildingPlans = true;
		
		buildPlanThread bpt = new buildPlanThread(this);
		bpt.start();
	}
}
