/*
 * Runs a modal wizard dialog that collects a customized scan name and its questions, shows them
 * for review, then saves, checks and optionally executes the scan as a Plan. The constructor shows
 * only a loading label and starts a thread whose run() builds three CardLayout cards (welcome,
 * ConnectionRecord details, report table) and swaps them in. actionPerformed moves between cards
 * and sets which of Back, Next and Finish are enabled. Finish writes each selected record and
 * question pair through PlanWriter into a Plan, saves and checks it, and attaches it to a new
 * Channel. The caller reads that Channel with getChannel, which is null after cancel or failure.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Runnable lets the card setup run on a separate thread while the modal setVisible call blocks;
 * all MouseListener callbacks are empty.
 */
public class CustomWizardComp extends JDialog implements ActionListener, MouseListener, Runnable
{
	
	/**
	 * Rebuilt each time Next leaves the Details card, wrapping the current record vector.
	 */
	MyTableModel tabMod;
	WrappingLabel textLabel;
	String sService,sUserName;
	/**
	 * Result of the wizard: set by Finish or by the existing-plan path, and nulled by Cancel and
	 * most failures.
	 */
	Channel newChannel;
	Folder fParent;
	Frame frame;
	/**
	 * Shared with ConnectionRecord and each Plan; LxmpClose nulls it, so the connection is closed
	 * at most once.
	 */
	LxmpConnection lxmp;
	boolean planSuccess;
	/**
	 * initializeDialog shrinks these briefly while sizing sub-panels and restores them, so they
	 * end at the constructor values.
	 */
	int width , height;
	JTable reportTable;
	Container conPane;
	eSwingPanel pnlMain,pnlButton,pnlWelcome;
	eSwingPanel pnlReport,pnlWel ,pnlImage;
	eSwingTextField jTfName;
	LxActionListener lxAxnLis;
	CardLayout card;
	String []existingPlans;
	/**
	 * Column widths for the report table; setHeaderWidth fills them only while the first entry is
	 * still 0, so the first report's header widths are reused afterwards.
	 */
	int[] iHdrWidth = {0, 0, 0, 0, 0, 0};
	Plan plan;
	Container contentPane;
	ConnectionRecord conRecord;
	eSwingButton btnBack,btnNext,btnCancel,btnFinish,btnImage;	
	/**
	 * Header for each of the six report table columns.
	 */
	String[] label = {"Connection", "Questions", "Repeating", "Interval","Start Time", "End Time"};
	String sTitle = "Customized Scan Wizard";
	String titleString;
	eSwingPanel innerImagePanel;	
	eSwingPanel pnlEmpty;
	ImageIcon imgIcon;
	Cursor myCursor = null;
	/**
	 * 0 is JTable.AUTO_RESIZE_OFF, so columns keep the widths from calcColumnSizes; 30 and 20 are
	 * the Swing as-needed policies for the horizontal and vertical scroll bars.
	 */
	int RESIZE =0;
	int HSCROLL = 30, VSCROLL = 20;
	eSwingPanel pnlLabelReport, pnlLabelText,pnlOutImg;
	JScrollPane scrollPane;
	eSwingLabel lbReport,lbName,lbDetail,lbDetails1;
	/**
	 * Parallel to record: element i of vQuest is a String array describing the question for row i
	 * of record, and WritePlan pairs them by index.
	 */
	Vector vQuest;
	Vector record;	
	private static final String msgTitle = "Customized Scan";

	String text = "This wizard helps to create a customized scan.";
	
	boolean mouseFlag = false;
    public Channel getChannel()
    { 
       return newChannel;
    }
	 
	/**
	 * The dialog's owner is LxPortal.parentFrame, not the frame argument. Because the dialog is
	 * modal, setVisible(true) at the end blocks until the dialog is disposed, so getChannel is
	 * meaningful once the constructor returns.
	 */
	public CustomWizardComp(Frame frame,Folder fParent,
			String titleString, int width, int height,
			LxActionListener lxAxnLis, 
			LxmpConnection lxmp)
	{
		super(LxPortal.parentFrame,titleString, true);
		this.frame = frame;
		this.titleString = titleString;
		this.fParent = fParent;
		this.width = width;
		this.height = height;
		this.lxAxnLis = lxAxnLis;
		
		setSize(new Dimension(this.width, this.height));
		setDialogLocation(this.width,this.height);
		
		setResizable(false);
		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		conPane = contentPane;
		
		vQuest = new Vector();
		record = new Vector();
		this.lxmp = lxmp;
		
		// loadLabel is declared at the end of the class, but its initializer runs before this
		// body, so it is already non-null here.
		loadLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(loadLabel, BorderLayout.CENTER);
		contentPane.validate();
		
		// Started before setVisible because that call blocks; run() replaces the loading label
		// with the real cards.
		new Thread(this, "CustomWizardComp").start();
		setVisible(true);
	}
	
	/**
	 * Null-guarded so Cancel, dispose and windowClosing can all call it in any order without
	 * closing twice.
	 */
	final void LxmpClose()
    {
    	if(lxmp != null)
    	{
    	    lxmp.closeLxmpConnection();
    	    lxmp = null;
    	}
  	}
	
	/**
	 * Builds one plan line per row of record, using str[0] as the type, str[1] and str[2] from the
	 * question, and row elements 2 to 5, with a fixed "0" and an empty log string. A row that
	 * throws is printed and skipped. The plan is then saved and checked. checkPlan results: null
	 * gives true; [0,3] dumps the log and gives false; [0,0] gives false without a log; [2,3]
	 * reports 2 valid lines and returns dumpLogFile's result; [3,3] gives true.
	 */
	private boolean WritePlan()
	{
		PlanWriter planWriter;
		Vector tempDet;
		String tempType;
		String []str ;
		boolean planNoCheck = false;
		String logDump = "";
		planWriter = new PlanWriter();
		
		int checkedLines[] = null;
		int oLen = record.size();
		for( int ii1 = 0;ii1 < oLen;ii1++)
		{
			tempDet = (Vector)record.elementAt(ii1);
			
			try {
			    str = (String []) vQuest.elementAt(ii1);
			    
			    tempType = str[0];
			    
				try {

					planWriter.writeLine(str[1], str[2], tempType, tempDet
							.elementAt(2).toString(), tempDet.elementAt(3)
							.toString(), "0", tempDet.elementAt(4).toString(),
							tempDet.elementAt(5).toString(), logDump);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}
		
		try
		{
		    plan.setPlanData(planWriter.getPlanData());
		    
		    // planNoCheck is still false here, so savePlan always runs; its result decides whether
		    // saving failed.
		    if(!planNoCheck)
		    	planNoCheck = plan.savePlan();
		}catch(JHLException jExp)
		{
		    
		    LxPortal.writeLog(this,jExp.getMessage(),8);
		    myMesg(1,jExp.getMessage()+" In save scan.");
		    return false;
		}
		
		if(!planNoCheck)
		{
		    // A false from savePlan is reported with the plan's own error text.
		    String savedPlan = plan.getErrorDetails();
	
		    
		    myMesg(1,savedPlan+" during save scan.");
	
		    return false;
		}
	
		try
		{
		    checkedLines = plan.checkPlan();
		}
		catch(JHLException jExp)
		{
		    
		    LxPortal.writeLog(this,jExp.getMessage(),8);
		    myMesg(1,jExp.getMessage()+" while checking scan.");
		    return false;
		}
	
		if(checkedLines != null)
		{
		    // A first element of 0 means no valid lines; the log is shown only when the second
		    // element is non-zero.
		    if(checkedLines[0] == 0)
		    {
		        if(checkedLines[1] != 0)
		        {
				    dumpLogFile();
		        }
		        return false;
		    }
		    else
		    {
		        if(checkedLines[0] > 0 && checkedLines[0] != checkedLines[1])
		        {
		            String gg = "Number of valid lines in the scan is "+checkedLines[0];
		            myMesg(1,gg);
		            return dumpLogFile();
		        }
		    }
		}
		return true;
		
	}
	
	/**
	 * Dispatches on the source button; the welcome, details and report cards are navigated with
	 * CardLayout next and previous.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if(ae.getSource() == btnBack)
		{
			card.previous(pnlMain);
			btnFinish.setEnabled(false);
			if (pnlWelcome.isShowing())
			{
				btnBack.setEnabled(false);
				btnNext.setEnabled(true);
				btnFinish.setEnabled(false);
			}
			
			// Returning to Details passes ConnectionRecord the report row that was selected, or 0
			// if none, so it can start from that record.
			if(conRecord.isShowing())
			{
				iLastSelection = reportTable.getSelectedRow();
				if(iLastSelection < 0)
				{
					iLastSelection = 0;
				}
				conRecord.setReference(iLastSelection);
			}
			btnNext.setEnabled(true);
		}
		else if(ae.getSource() == btnNext)
		{
			if(conRecord.isShowing())
			{
			    // A false from performAddTask leaves the user on the Details card with nothing
			    // else changed.
			    if(!conRecord.performAddTask())
			    {
			        return;
			    }
			   	record = conRecord.getRecords();
			    vQuest =  conRecord.getSelectedQuestions();
		
			    Vector mm = new Vector();
		   	
				for(int kk = 0;kk<label.length;kk++)
				{
					mm.addElement(label[kk]);
				}
	
				// The previous table's scroll pane is removed first so the report card never holds
				// two tables.
				if(scrollPane != null)
				{
					pnlReport.remove(scrollPane);
					scrollPane = null;
				}
				tabMod = new MyTableModel(record, mm);
				reportTable = new JTable(tabMod);
				reportTable.getTableHeader().setReorderingAllowed(false);
				reportTable.setAutoResizeMode(RESIZE);
				reportTable.setPreferredScrollableViewportSize(new Dimension(width - 20, height - 40));
				reportTable.setEnabled(false);
				 
				scrollPane = new JScrollPane(reportTable);
				scrollPane.setHorizontalScrollBarPolicy(HSCROLL);
				scrollPane.setVerticalScrollBarPolicy(VSCROLL);
				
				pnlReport.add(scrollPane, BorderLayout.CENTER);
				
				if (iHdrWidth[0] == 0)
				{
					TableView.setHeaderWidth(reportTable, label, iHdrWidth);
				}
				TableView.calcColumnSizes(reportTable, iHdrWidth);
				
				reportTable.clearSelection();
				// Keeps the stored selection inside the new row range: a stored 4 with 3 rows
				// becomes 0, and an empty table gives -1 so nothing is selected.
				if(record.size() > 0)
				{
					if(iLastSelection < 0 || iLastSelection >= record.size())
					{
						iLastSelection = 0;
					}
				}
				else
				{
					iLastSelection = -1;
				}
				if(iLastSelection >= 0)
				{
					reportTable.setRowSelectionInterval(iLastSelection, iLastSelection);
				}
				
				card.next(pnlMain);
			}
			else if(pnlWelcome.isShowing())
			{
			    // Gives ConnectionRecord the Next button so it can enable or disable it while the
			    // user edits details.
			    conRecord.setStatusButton(btnNext);
			    String getName = jTfName.getText().trim();
		
			    if( !isValidString(getName) )
				{
		
				    String mm2 = "Special characters are not allowed.";
		
				    // An empty name gets a different message than a name with disallowed
				    // characters; both clear the field.
				    if( getName.length() <= 0 )
				    {
				        mm2 = "Please enter a valid name.";
				    }
		
				    myMesg(0,mm2);
		
				    jTfName.setText("");
				    return;
				}
			    
			    if(lxAxnLis.checkDuplicateName(fParent, getName,fParent))
			    {
			    	
			    	myMesg(0,"Node with name "+getName + " already existing."+"\n"+"Please choose another name."+"\n");
			    	jTfName.setText("");
			        return;
			    }
		    	try {
		    	    lxmp.openLxmpConnection();
		    	    
		    	    // The plan key joins the name, profile and host with '@'. If it exists, a
		    	    // Channel is built over that plan (Plan mode 1), the plan is cleaned, and the
		    	    // dialog closes without visiting Details.
		    	    if(Plan.isPlanExisting(lxmp,getName+"@"+LxPortal.PROFILE+"@"+LxPortal.sHostName, "cust"))
		    	    {
		    	        LxPortal.writeLog(this,"existing customized scan "+getName+" [node will be added]",2);
		    	        
		    	        newChannel = new Channel(4 );
		    	        plan = new Plan(1,getName,lxmp,"");
		    	        
		    	        newChannel.setLxFolderName(getName);
		    	            
		    	        newChannel.setChannelPlan(plan);
		    	        
		    	        plan.cleanPlan();
		    	        
		    	        myMesg(0,"Customized scan already existing."+"\n"+"Node will be added to the tree.");
		    	        dispose();
		    	        return;
		    	    }
		        }
		        catch(JHLException jExp)
		        {
		            
		            LxPortal.writeLog(this,jExp.getMessage(),8);
		            myMesg(0,jExp.getMessage());
		            newChannel = null;
		            return;
		        }
		        catch(Exception ex)
		        {
		            ex.printStackTrace();
		            newChannel = null;
		            return;
		        }	
		        
				// Only reached when the name is valid, unique in the folder and not an existing
				// plan.
				card.next(pnlMain);
				
				if (btnBack.isEnabled() == false)
				{
					btnBack.setEnabled(true);
				}
			}
			
			// Runs after any card change above, so the title carries the entered name from Details
			// onward.
			setTitle(titleString+" - "+jTfName.getText().trim());
			
			// These checks see the card that is showing after the move, so Details and Report get
			// their own button states.
			if (conRecord.isShowing())
			{
				btnFinish.setEnabled(false);
				if (mouseFlag)
				{
					btnNext.setEnabled(true);
				}
				if (record == null || record.size() <= 0)
				{
					btnNext.setEnabled(false);
				}
			}
			
			if (pnlReport.isShowing())
			{
				btnNext.setEnabled(false);
				btnFinish.setEnabled(true);
			}
	
			if(btnBack.isEnabled() == false)
			{
				btnBack.setEnabled(true);
			}
			btnBack.setEnabled(true);
		}
		else if((ae.getSource() == btnCancel))
		{
			// Clears the collected rows, questions, name, title and ConnectionRecord before
			// closing.
			if(record != null && vQuest != null )
			{
			    record.removeAllElements();
			    vQuest.removeAllElements();
				
				jTfName.setText("");
				
				setTitle(titleString);
		
				conRecord.resetPanel();
			}
			
			btnNext.setEnabled(true);
			
			// CardLayout.next wraps from the last card to the first, so this stops once the
			// welcome card shows.
			while (pnlWelcome.isShowing() == false)
			{
				card.next(pnlMain);
			}
			LxmpClose();
			newChannel = null;
			dispose();
		}
		else if(ae.getSource() == btnFinish)
		{
		    // Mode 0 creates a new Plan, whereas the existing-plan path uses mode 1. Buttons are
		    // disabled while saving, and only Back is re-enabled on a JHLException.
		    newChannel = new Channel(4 );
		    

		    btnBack.setEnabled(false);
		    btnNext.setEnabled(false);	
			btnFinish.setEnabled(false);

		    
			try
		    {
			    newChannel.setLxFolderName(jTfName.getText().trim());

			    lxmp.openLxmpConnection();

				
				plan = new Plan(0 ,jTfName.getText().trim(),lxmp,"");

			    planSuccess = WritePlan();

			}
			catch(JHLException jExp)
			{
	
			    LxPortal.writeLog(this,jExp.getMessage(),8);
				btnBack.setEnabled(true);
	
				jExp.printStackTrace();
				myMesg(0,jExp.getMessage());
			    newChannel = null;
			    return;	
			}
			catch(Exception ex)
			{
			    ex.printStackTrace();
			    newChannel = null;
			}
			
			try
			{
				if(planSuccess )
				{
					
				   	int yesNoRet = MessageDialog.yesNoMessage(msgTitle, "Do you want to execute this scan right now?", this);
					// Only a return value of 0 from the yes/no dialog starts execution, under the
					// portal profile and a service name built from the plan name.
					if (yesNoRet == 0)
					{					    	
					    sUserName = LxPortal.PROFILE;
					    
					    sService = plan.getPlanName();
					    
					    plan.executePlan(sUserName,sService+"- CustomScan","Display",null);
					   
						myMesg(1,"Customized scan is being executed."+"\n"+
								 "Check progress and view output through the node in the tree.");
					} 
				}
	
			}
			catch(JHLException jExp)
			{
			    
			    LxPortal.writeLog(this,jExp.getMessage(),8);
			    myMesg(1,jExp.getMessage());
				newChannel = null;
				return;
				
			}
			catch(Exception ex)
			{
			    ex.printStackTrace();
			    
				newChannel = null;
			}
			
			// The plan is attached only if no earlier step nulled the channel, so getChannel
			// returns either null or a channel with its plan.
			if(newChannel != null)
			{
				newChannel.setChannelPlan(plan);
			}

			dispose();	
		}
	}
	
	
	/**
	 * Shows each plan log line in its own message dialog and returns false only when reading the
	 * log throws.
	 */
	private boolean dumpLogFile()
	{
		boolean success = true;
		
		try
		{
			String []tempROut = plan.getLogFile();

			if(tempROut != null)
			{
				
				for(int yi = 0;yi < tempROut.length;yi++)
				{
				    myMesg(1,tempROut[yi]);
				}
			}
			
		}
		catch(JHLException jExp)
		{
		    
			LxPortal.writeLog(this,jExp.getMessage(),8);
		    
		    myMesg(1, jExp.getMessage());
		    
			return !success;
		}
		
		return success;
	}


	/**
	 * Releases ConnectionRecord, restores any saved cursor and closes the connection before the
	 * normal dialog disposal; each step is null-guarded, so repeated calls are harmless.
	 */
	public void dispose()
	{
	  	if(conRecord != null)
	  	{
	  	    conRecord.dispose();
	  	    conRecord = null;
	  	}
	
	  	if(myCursor != null)
		{
	  	    setCursor(myCursor);
	  	    myCursor = null;
		}
	  		    
		LxmpClose();
		super.dispose();
	}

	
	/**
	 * Walks up from the content pane through the dialog to its owner, the first Frame found, and
	 * stores it in frame. It then builds the welcome, details and report cards, which CardLayout
	 * visits in the order they are added, plus the button bar.
	 */
	private void initializeDialog()
	{

		loadLabel.setText("Initializing customized scan settings...");
				
		
		while(conPane instanceof Frame == false)
		{
			conPane = conPane.getParent();	
		}
		frame = (Frame)conPane;
		
		pnlMain = new eSwingPanel(false);
		pnlMain.setMinimumSize(new Dimension(width, height));
		pnlMain.setPreferredSize(new Dimension(width, height));
		pnlMain.setBounds(0,0,width, height);
		
		
		btnImage = new eSwingButton("");
		btnImage.setBounds(0,0,50,50);
		btnImage.setBorder(null);
		innerImagePanel = new eSwingPanel(false);
		innerImagePanel.setLayout(new FlowLayout());
		// The image column is 50 pixels shorter than the dialog; height is restored right after.
		height -=50;
		pnlOutImg = new eSwingPanel(60,height,false);
		pnlOutImg.setMinimumSize(new Dimension(60,height));
		pnlOutImg.setPreferredSize(new Dimension(60,height));
		pnlOutImg.setBounds(0,0,60,height);
		pnlOutImg.setLayout(new BorderLayout());
		
		height+=50;
		imgIcon = null;
		Image img = LxPortal.loadImage("/html/CustomizedChannels32.gif");
		if(img != null)
		{		
		    imgIcon = new ImageIcon(img);
		}
		
		btnImage.setIcon(imgIcon);
		card = new CardLayout(5,5);
		pnlMain.setLayout(card);
		pnlWelcome = new eSwingPanel(true);
		pnlWelcome.setLayout(new BorderLayout());
		
		pnlWel = new eSwingPanel(false);
		pnlWel.setLayout(new FlowLayout());
		
		wrapLabelPanel = new eSwingPanel(false);
		wrapLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		jTfName = new eSwingTextField();
		
		jTfName.setBounds(0,0,100,21);
		
		textLabel = new WrappingLabel(text);
		
		textLabel.setBounds(0,0,width-120,80);
		
		lbName = new eSwingLabel("Customized scan name");
		lbName.setBounds(0,0,160,23);
		
		pnlLabelText = new eSwingPanel(width-120, 50, false);
		pnlLabelText.add(lbName);
		pnlLabelText.add(jTfName);
		wrapLabelPanel.add(textLabel);
		pnlImage = new eSwingPanel(width-120, 70, false);
		pnlImage.setMinimumSize(new Dimension(width-120, 70));
		pnlImage.setPreferredSize(new Dimension(width-120, 70));
		pnlImage.setBounds(0, 0,width-120, 70);
		pnlWel.add(wrapLabelPanel);
		pnlWel.add(pnlImage);
		pnlWel.add(pnlLabelText);
		pnlWelcome.add(pnlWel,BorderLayout.CENTER);

		
		innerImagePanel.add(btnImage);
		
		pnlOutImg.add(innerImagePanel,BorderLayout.NORTH);
		
		pnlWelcome.add(pnlOutImg,BorderLayout.WEST);
		// ConnectionRecord is sized 10 pixels smaller in each direction than the card area, and
		// the sizes are restored afterwards.
		width -=10;	
		height -=10;
		conRecord = new ConnectionRecord(this,width, height, titleString,
		lxAxnLis, lxmp,false, fParent);
		conRecord.setMinimumSize(new Dimension(width, height));
		conRecord.setPreferredSize(new Dimension(width, height));
		conRecord.setBounds(0,0,width, height);
		width +=10;
		height +=10;
		
		lbReport = new eSwingLabel("Overview of selected questions");
		lbReport.setBounds(0,0,150,23);
	    
		pnlLabelReport = new eSwingPanel(false);
		pnlLabelReport.setLayout(new FlowLayout());
		pnlLabelReport.add(lbReport);

		pnlReport = new eSwingPanel(true);
		pnlEmpty = new eSwingPanel(false);

		pnlReport.setLayout(new BorderLayout());
		pnlReport.add(pnlLabelReport, BorderLayout.NORTH);
		
		pnlMain.add(pnlWelcome, "Welcome");
		pnlMain.add(conRecord, "Details");
		pnlMain.add(pnlReport, "Report");
		
		int btnHeight = 40;
		pnlButton = new eSwingPanel(width, btnHeight, false);
		pnlButton.setMinimumSize(new Dimension(width, btnHeight));
		pnlButton.setPreferredSize(new Dimension(width, btnHeight));
		pnlButton.setBounds(0,0,width, btnHeight);
		
		pnlButton.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnBack = new eSwingButton("<Back");
		btnBack.setToolTipText("Press here to go to the previous screen");
		
		btnNext = new eSwingButton("Next>");
		btnNext.setToolTipText("Press here to go the next screen");
		
		btnCancel = new eSwingButton("Cancel");
		btnCancel.setToolTipText("Press here to cancel the creation of customized scan");
		
		btnFinish = new eSwingButton("Finish");
		btnFinish.setToolTipText("Press here to finish the creation of customized scan");
		
		pnlButton.add(btnBack);
		pnlButton.add(btnNext);
		pnlButton.add(btnFinish);
		pnlButton.add(btnCancel);
		
		btnBack.addActionListener(this);
		btnNext.addActionListener(this);
		btnCancel.addActionListener(this);
		btnFinish.addActionListener(this);
		
		// The wizard starts on the welcome card, where only Next and Cancel are usable.
		btnNext.setEnabled(true);
		btnFinish.setEnabled(false);
		btnBack.setEnabled(false);		
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// windowClosing closes the connection before DISPOSE_ON_CLOSE calls dispose, which calls
		// LxmpClose again as a no-op.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
		  	{
				LxmpClose();
		   }
		});	
	}
	
	/**
	 * Accepts only non-empty strings of ASCII letters, digits and '_' that do not end in '_'. For
	 * example "scan_1" passes, while "scan_", "a b", "" and null fail.
	 */
	public boolean isValidString(String t_String)
	{
		String s2 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
		boolean isValid;
		int len,nSpecCheck;
		char ch;
		len = 0;
		isValid = true;

		if(t_String != null)
		{
			len = t_String.length();
			if(len > 0)
			{		
				for(int i = 0;i<len;i++)
				{
					ch = t_String.charAt(i);
					nSpecCheck = s2.indexOf(ch);
					if( nSpecCheck == -1 )
					{
						isValid = false;
						break;
					}
				}
				// a trailing underscore is not accepted
				if(t_String.charAt(len - 1) == '_')
				{
					isValid = false;
				}
			}
			else
			    isValid=  false;
		}
		else
		    isValid=  false;
		    
		return 	isValid;

	}
	
	
	public void mouseClicked(MouseEvent me)
	{
	}
	
	public void mouseEntered(MouseEvent me)
	{
		
	}
	
	public void mouseExited(MouseEvent me)
	{
		
	}
	
	public void mousePressed(MouseEvent me)
	{
		
	}
	
	public void mouseReleased(MouseEvent me)
	{
	}
	/**
	 * A num of 0 titles the message with the wizard title; any other value uses "Customized Scan".
	 */
	private void myMesg(int num,String details)
	{
	    String myMesg="Customized Scan";
	    if(num == 0)
	    {
	        myMesg = sTitle;
	    }
	    MessageDialog.okMessage(myMesg, details,this);
	}
	 /**
	  * Builds the cards, then replaces the loading label with them and the button bar, and puts
	  * focus in the name field.
	  */
	 public void run()
	    {
	        initializeDialog();
	        
	        {
	        	contentPane.remove(loadLabel);
	        	contentPane.add(pnlMain, BorderLayout.CENTER);
	        	contentPane.add(pnlButton, BorderLayout.SOUTH);
	        	contentPane.validate();
		    	
	        	jTfName.requestFocus();
	        }
	    } 
	
	/**
	 * Centers the dialog on the screen: a 1920x1080 screen and a 600x400 dialog give a location of
	 * (660, 340).
	 */
	public void setDialogLocation(int iWidth, int iHeight)
	{
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    Dimension toolScreenSize = tk.getScreenSize();
	    int toolScreenWidth = toolScreenSize.width;
	    int toolScreenHeight = toolScreenSize.height;
	    int nLeft = toolScreenWidth - iWidth;
	    nLeft = nLeft / 2;
	    int nTop = toolScreenHeight - iHeight;
	    nTop = nTop / 2;
	    setLocation(nLeft, nTop);
	}
	
	eSwingPanelFrame pnlDetails;
	eSwingPanel wrapLabelPanel;
	    /**
	     * Index of the report row to select; -1 means none, and it is reset whenever the report is
	     * rebuilt.
	     */
	    private int iLastSelection = -1;
	eSwingLabel loadLabel = new eSwingLabel("Loading");
	
}
