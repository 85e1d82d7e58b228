/*
 * Runs a wizard that downloads and installs updates for the server components, using cards in
 * Sub1Pnl: Screen[0] intro, [1] proxy settings, [2] login, [3] download, [4] install readiness.
 * Next and Back move between cards, and enableButtons(int) recomputes the buttons for the card
 * about to be shown. AutoThread does the network work, mode 1 fetching update details and mode 2
 * starting the download. An eTimer then drives the progress bar and polls the download status
 * until markDownloadReady ends the operation. The event thread, the worker thread and the timer
 * share epb, eTmr, myCursor, bStatusEnquiry and sUpdateDetails.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AutoUpdate extends eSwingApplet implements ActionListener,TimerListener
{
	private final static String MSG_PRES="Updates are already downloaded to your server.";

	/**
	 * Column headers for the detail dialogs opened by the three View buttons; the matching int
	 * arrays below give column widths.
	 */
	private static final String[] sUsrCols={"User Name"};
	private static final String[] sRmtCols={"User Name","IP Address"};
	private static final String[] sTskCols={"Task","State"};
	private static final String sMesgTitle="Automatic Update";

	private final static int BTN_PANEL_H=35;

	private int AppHeight,AppWidth;
	/**
	 * True while a started download is running, so each timer tick polls its status and destroy
	 * stops the step on the server.
	 */
	private boolean bStatusEnquiry;
	/**
	 * Set by updatesAvailable when updates exist but are not yet on the server, meaning the
	 * Download button is needed.
	 */
	private boolean bLoadUpdates;
	/**
	 * Set only when the server confirms a cancel; markDownloadReady turns it into a cancel
	 * message.
	 */
	private boolean bWasKilled;
	/**
	 * Count of timer ticks since AutoThread.run reset it; it feeds the progress bar.
	 */
	private int iTmrActive;

	/**
	 * The five wizard cards in display order; enableButtons finds the current index by scanning
	 * for the one showing.
	 */
	private JComponent Screen[]=new JComponent[5];
	private int iRmtUser[]=new int[] {75,100}, iHdrUser[]={75}, iHdrTask[]=new int[] {275,125};

	private String sErrorReported;
	private String localUsers[][],remoteUsers[][],taskDetails[][];
	/**
	 * Update details from SecureWeb, read by index: [0] status text, [1] version suffix (empty
	 * when none), [2] size in bytes, [3] the value passed to the update check and to the
	 * installer.
	 */
	private String[] sUpdateDetails=null;

	private JDialog detDlg;

	private LxmpConnection lxmpObject;
	private eDesktopListener edtl;
	private Container conPane;
	private Container cPane;
	private eSwingPanel panelMain;
	private Frame fr,frame;
	
	private JPanel Sub1Pnl;
	

	/**
	 * epb is whichever bar the current card uses, chosen in enableButtons; epb2 belongs to the
	 * download card.
	 */
	private eSwingProgressBar epb,epb1,epb2;
	private eTimer eTmr=null;
	private ImageMsgPanel updName;
	private Cursor myCursor;

	private eSwingButton btnClose, btnNext, btnBack, btnDownload, btnCancel,btnInstall;
	private JPanel		btnPanel;

	private eSwingButton cnt1Btn, cnt2Btn, cnt3Btn;
	private eSwingLabel	cnt1Lbl, cnt2Lbl, cnt3Lbl, presLbl;
	private CardLayout cardlayout;


	private SecureWeb WebServer;


	public AutoUpdate()
	{
		myCursor=null;
		sUpdateDetails=null;
	}




	public void actionPerformed(ActionEvent ae) 
	{
		// Mode 2 starts the download; clearing bWasKilled first keeps an earlier cancel from being
		// reported again.
		if (ae.getSource()==btnDownload)
		{
			bWasKilled=false;
			getAvailableUpdates(2);
		}
		else if (ae.getSource()==btnCancel)
		{
			boolean bCanceled=false;
			// bWasKilled is set only when the server reports the kill succeeded; declining the
			// prompt or a failed kill leaves the download running.
			if (myMsg("Are you sure to cancel the download operation?",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
				bCanceled=lxmpObject.LCM_KillStep();
			if (bCanceled)
			{
				bWasKilled=true;
				btnCancel.setVisible(false);
				markDownloadReady();
			}
		}
		else if (ae.getSource()==btnNext)
		{
			// On the proxy and login cards, input is checked before moving on; a failed check
			// leaves the card as it is.
			if (Screen[1].isShowing())
			{
				if (!WebServer.validateProxy())
					return;
				// enableButtons reads the card showing now and adds the step, so it must run
				// before cardlayout.next changes the card.
				enableButtons(1);
				cardlayout.next(Sub1Pnl);
			}
			else if (Screen[2].isShowing())
			{
				if (!WebServer.checkLoginFields())
					return;
				enableButtons(false);
				// The move to the download card happens in AutoThread after the details arrive, so
				// this branch returns without calling next.
				getAvailableUpdates(1);
				return;
			}
			else
			{
				enableButtons(1);
				cardlayout.next(Sub1Pnl);
			}
		}
		else if (ae.getSource()==btnBack)
		{
			enableButtons(-1);
			cardlayout.previous(Sub1Pnl);
		}
		else if (ae.getSource()==btnInstall)
		{
			if (myMsg("This will terminate your session as well as the server components.\n" +
					  "Do you want to proceed?",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
				return;
			try
			{
				// The session is logged out before the installer starts; logout step 2 runs only
				// when the installation actually started.
				edtl.logoutFromTree(1);
				myMsg("Make sure to close all browser sessions\nbefore using the portal again.");
				if (lxmpObject.StartInstallation(sUpdateDetails[3]))
					edtl.logoutFromTree(2);
				else
					myMsg("Failed to start upgrade process.");
			}
			catch (Exception e){}
		}
		else if (ae.getSource()==btnClose)
		{
			edtl.unloadContent(getIndex());
		}
		else if (ae.getSource()==cnt1Btn)
		{
			showDetails("Logged-in Users",sUsrCols,localUsers,iHdrUser,200,250);
		}
		else if (ae.getSource()==cnt2Btn)
		{
			showDetails("Remote Users",sRmtCols,remoteUsers,iRmtUser,250,250);
		}
		else if (ae.getSource()==cnt3Btn)
		{
			showDetails("Active Tasks",sTskCols,taskDetails,iHdrTask,400,300);
		}
	}



	private void addCards(int w,int h)
	{
		ImageMsgPanel jp;
		JPanel jp1;
		JComponent jp2,jp3;
		JPanel contentPanel;
		JPanel buttonPanel;
		eSwingPanel p;

		
		String info="This wizard will guide you through the automatic update process of server components.\n"+
					"Login to the update server is required and you are requested to supply the necessary values.\n\n"+
					"Available updates can be downloaded to your server after which the installation process can "+
					"be started when no activity is taking place on the server.\n\n"+
					"Alternatively, updates are installed when the server components are restarted.";
		// Screen[0] holds only the intro text, so enableButtons enables just Next for it.
		jp=new ImageMsgPanel(null,info,w,h);
		p=new eSwingPanel(new BorderLayout(),false);
		p.add(jp,BorderLayout.CENTER);
		Screen[0]=p;
		Sub1Pnl.add("Screen[0]",p);

		Screen[1]=WebServer.makeProxyScreen(lxmpObject,w,h);
		Sub1Pnl.add("Screen[1]",Screen[1]);

		Screen[2]=WebServer.makeSecureScreen(lxmpObject,w,h,null);
		Sub1Pnl.add("Screen[2]",Screen[2]);
		// The login card is built after the proxy card because both are created by the same
		// SecureWeb instance.
		WebServer.setInitialFocus();


		// Builds Screen[3] so that the install card added below takes index 4, the last slot that
		// enableButtons tests for.
		makeScreen2(w,h);


		info="Updates for server components can be installed when\n"+
			 "- no other users are logged-in, and\n"+
			 "- no scans are currently executing.\n\n"+
			 "When it is not possible to install the updates right now, "+
			 "they will be handled next time that the server components are started.";
		jp=new ImageMsgPanel(null,info,w,95);
		jp.setLayout(new FlowLayout(FlowLayout.CENTER));


		contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,10,5));
		jp2 = new eSwingLabel("Logged-in Users",100,25);
		cnt1Btn = makeButton(((eSwingLabel)jp2).getText());
		contentPanel.add(new eSwingLabel("",30,25));
		contentPanel.add(jp2);
		cnt1Lbl = new eSwingLabel("",10,25);
		contentPanel.add(cnt1Lbl);
		contentPanel.add(cnt1Btn);

		jp1 = new JPanel(new FlowLayout(FlowLayout.LEFT,10,5));
		jp2 = new eSwingLabel("Remote Users",100,25);
		cnt2Btn = makeButton(((eSwingLabel)jp2).getText());
		jp1.add(new eSwingLabel("",30,25));
		jp1.add(jp2);
		cnt2Lbl = new eSwingLabel("",10,25);
		jp1.add(cnt2Lbl);
		jp1.add(cnt2Btn);

		jp2 = new JPanel(new FlowLayout(FlowLayout.LEFT,10,5));
		jp3 = new eSwingLabel("Active Tasks",100,25);
		cnt3Btn = makeButton(((eSwingLabel)jp3).getText());
		jp2.add(new eSwingLabel("",30,25));
		jp2.add(jp3);
		cnt3Lbl = new eSwingLabel("",10,25);
		jp2.add(cnt3Lbl);
		jp2.add(cnt3Btn);

		// One-column grid holding the three count rows: logged-in users, remote users and active
		// tasks.
		jp3=new JPanel(new GridLayout(0,1));
		jp3.setPreferredSize(new Dimension(AppWidth,110));
		jp3.add(contentPanel);
		jp3.add(jp1);
		jp3.add(jp2);

		buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT,10,5));
		buttonPanel.setPreferredSize(new Dimension(AppWidth,BTN_PANEL_H));
		btnInstall=new eSwingButton("Install");
		btnInstall.setToolTipText("Click here to install available updates");
		btnInstall.addActionListener(this);
		buttonPanel.add(btnInstall);



		p=new eSwingPanel(new BorderLayout(),false);
		p.add(jp,BorderLayout.NORTH);
		p.add(jp3,BorderLayout.CENTER);
		p.add(buttonPanel,BorderLayout.SOUTH);

		Screen[4]=p;
		Sub1Pnl.add("Screen[4]",p);

		// Starts on the intro card; enableButtons is not called, so Next and Back keep the state
		// set in init.
		cardlayout.first(Sub1Pnl);
	}




	/**
	 * Refreshes the three counts and enables each View button only when its count is above zero.
	 * Returns true only when there are no local users, no remote users and no active tasks, which
	 * is the condition for enabling Install.
	 */
	private boolean checkActivity()
	{
		boolean bGoAhead=false;
		int[] iCntUsers=getLoggedInUsers();
		cnt1Lbl.setText(iCntUsers[0]+"");
		cnt2Lbl.setText(iCntUsers[1]+"");
		int iTaskCnt=getActiveTasks();
		cnt3Lbl.setText(iTaskCnt+"");
		bGoAhead=iCntUsers[0]==0&&iCntUsers[1]==0&&iTaskCnt==0;

		cnt1Btn.setEnabled(iCntUsers[0]>0);
		cnt2Btn.setEnabled(iCntUsers[1]>0);
		cnt3Btn.setEnabled(iTaskCnt>0);
		return bGoAhead;
	}

	

	public void destroy()
	{
		// Stops a download still in progress before the connection is closed below.
		if (bStatusEnquiry)
		{
			bStatusEnquiry = false;
			lxmpObject.LCM_KillStep();
		}

		if (myCursor!=null)
		{
			fr.setCursor(myCursor);	myCursor=null;
		}
		if (epb!=null) epb.setVisible(false);
		resetTimer();


		if (lxmpObject!=null)
		{
			lxmpObject.closeServerEnd();
			lxmpObject.closeLxmpConnection();
			lxmpObject=null;
		}

		if (detDlg!=null)
		{
			detDlg.dispose();
			detDlg=null;
		}
		// Re-enables the portal tool that init disabled while this wizard was open.
		ToolObj.setToolEnabled(5,true);
	}




	/**
	 * false disables Close, Back and Next while a request is running; true re-enables only Close
	 * and leaves Back and Next to the caller.
	 */
	private void enableButtons(boolean bok)
	{
		btnClose.setEnabled(bok);
		if (!bok)
		{
			btnBack.setEnabled(false);
			btnNext.setEnabled(false);
		}
	}



	
	/**
	 * Sets Next, Back and Install for the card reached by moving iStep from the one showing. For
	 * example, from Screen[2] with step 1 the target is 3: epb becomes epb2, the update text is
	 * refreshed, and Next stays off when there are no updates or a download is still required.
	 * Index 0 or less enables only Next. Index 4 or more enables Back, and Install only if
	 * checkActivity finds no activity.
	 */
	private void enableButtons(int iStep)
	{
		String s;
		boolean bNext=false,bBack,bReload;
		int iScr,iCrr=-1;

		bBack=bReload=false;
		for (iScr=0; iScr<Screen.length; iScr++)
		{
			if (Screen[iScr].isShowing())
			{
				iCrr=iScr;
				break;
			}
		}

		// If no card is showing, iCrr stays -1 and all three buttons are disabled.
		if (iCrr>=0)
		{
			iCrr+=iStep;
			if (iCrr<=0)
			{
				bNext=true;
			}
			else if (iCrr>=Screen.length-1)
			{
				bReload=checkActivity();
				bBack=true;
			}
			else
			{
				bBack=bNext=true;
				if (iCrr==3)
				{
					epb=epb2;
					s=updatesAvailable();
					if (s==null)
					{
						s="No updates necessary or available.";
						bNext=false;
					}
					updName.changeLabel(s);
					btnDownload.setEnabled(bLoadUpdates);
					if (bLoadUpdates)
						bNext=false;
				}
				else
					epb=epb1;
			}
		}
		btnNext.setEnabled(bNext);
		btnBack.setEnabled(bBack);
		btnInstall.setEnabled(bReload);
	}

	

	/**
	 * Builds a table with one column per name, or two columns from consecutive pairs (name, then
	 * address). For example, four elements with iCols 2 give two rows; an odd trailing element is
	 * dropped by the integer halving.
	 */
	private String[][] extractUsers(Vector vu,int iCols)
	{
		int iUsed,iIndex;
		String sNames[][];

		iIndex=vu.size();
		if (iCols==2)
			iIndex/=2;
		sNames=new String[iIndex][iCols];
		iIndex=0;
		for (iUsed=0; iUsed<sNames.length; iUsed++)
		{
			sNames[iUsed][0]=(String)vu.elementAt(iIndex++);
			if (iCols==2)
				sNames[iUsed][1]=(String)vu.elementAt(iIndex++);
		}
		return sNames;
	}




	/**
	 * Returns how many plans the server reports as active and fills taskDetails with their names
	 * and state text. sInfo holds pairs of plan name and numeric state, so the loop steps by two.
	 * A connect failure or IOException yields zero.
	 */
	private int getActiveTasks()
	{
		int i,k;
		String sInfo[]=null;

		try
		{
			if (lxmpObject.LOC_ConnectToLDF())
				sInfo=lxmpObject.LDF_GetAllActivePlans(null);
		}
		catch (IOException e)
		{
			LxmpUtils.ConsMesg("AutoUpdate.getActiveTasks: failure ["+e.getMessage()+"]");
			myMsg("Failed to retrieve active tasks");
		}

		k=0;
		if (sInfo!=null && sInfo.length>0)
		{
			// Sized for the worst case, then copied into an exact k-row array below.
			String s[][]=new String[sInfo.length][2];
			for (i=0; i<sInfo.length; i+=2)
			{
				int iSta=new Integer(sInfo[i+1]).intValue();
				if (PlanStatus.isPlanActive(iSta))
				{
					s[k][0]=sInfo[i];
					s[k][1]=PlanStatus.stateToString(iSta);
					k++;
				}
			}
			if (k>0)
			{
				taskDetails=new String[k][2];
				for (i=0; i<k; i++)
				{
					taskDetails[i][0]=s[i][0];
					taskDetails[i][1]=s[i][1];
				}
			}
		}
		return k;
	}







	/**
	 * Saves the portal cursor so it can be restored later, and shows a wait cursor. The timer is
	 * created here but started in AutoThread.run. The bar step is 20 for mode 1 and 40 for mode 2.
	 */
	private void getAvailableUpdates(int iMode)
	{
		myCursor=LxPortal.LxCursor;
		fr.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		if (epb!=null)
		{
			eTmr=new eTimer("au1",1000);
			eTmr.addTimerListener(this);
			epb.reset();
			epb.setStep(20*iMode);
			epb.setVisible(true);
		}
		bStatusEnquiry=false;
		sErrorReported=null;

		new AutoThread(this,iMode).start();
	}




	/**
	 * Returns {local, remote} user counts and fills localUsers and remoteUsers. Each record is
	 * semicolon-separated: a type that must be 2 or 3, then a name, then for names starting with
	 * '#' an optional address. The 'admin' account is ignored.
	 */
	private int[] getLoggedInUsers() 
	{
		int i,k;
		String sInfo[]=null;

		try
		{
			sInfo=lxmpObject.LOC_UserList(2);
		}
		catch (IOException e)
		{
			LxmpUtils.ConsMesg("AutoUpdate.getLoggedInUsers: failure ["+e.getMessage()+"]");
			myMsg("Failed to retrieve logged-in users");
		}

		k=i=0;
		if (sInfo!=null && sInfo.length>0)
		{
			StringTokenizer t;
			Vector vLocal,vRemote;

			vLocal=new Vector();
			vRemote=new Vector();
			for (i=0; i<sInfo.length; i++)
			{
				t=new StringTokenizer(sInfo[i],";");
				if (t.countTokens()<2) continue;

				String sTokn=t.nextToken();
				if (!sTokn.equals("2") && !sTokn.equals("3"))
					continue;
				
				sTokn=t.nextToken();
				if (sTokn.equals("admin"))
					continue;
				// Remote users are stored as name (without '#') plus address, or an empty address
				// when the token is missing, so vRemote always holds an even count.
				if (sTokn.startsWith("#"))
				{
					vRemote.addElement(sTokn.substring(1));
					sTokn="";
					if (t.hasMoreTokens())
						sTokn=t.nextToken();
					vRemote.addElement(sTokn);
				}
				else
					vLocal.addElement(sTokn);
			}
			k=vLocal.size();
			i=vRemote.size();
			if (k>0)
				localUsers=extractUsers(vLocal,1);
			if (i>0)
			{
				// vRemote holds two entries per user, so halving gives the user count.
				i/=2;
				remoteUsers=extractUsers(vRemote,2);
			}
		}

		int is[]=new int[2];
		is[0]=k; is[1]=i;
		return is;
	}




	/**
	 * Returns the download percentage from the server. A failure sets sErrorReported and returns
	 * 100, so the polling tick stops and markDownloadReady shows the error. Values of zero or
	 * below become 1, which keeps the division in timerTicked from reaching zero.
	 */
	private int getPercentageDone()
	{
		int iPerc;
		LxmpError lErr;
		String s=null;

		try
		{
			s=lxmpObject.LOC_DownLoadStatus();
		}
			catch (IOException e)
		{
			lErr=lxmpObject.getErrorInfo();
			if (lErr!=null)
			{
				sErrorReported=lErr.Text;
				if (lErr.Details!=null)
					sErrorReported+="\n"+lErr.Details.Text;
			}
			else
				sErrorReported="Failure to retrieve download status.\nDetails: "+e.getMessage();
		}

		if (s==null)
			iPerc=100;
		else
		{
			iPerc=new Integer(s).intValue();
			if (iPerc<=0)
				iPerc=1;
		}

		return iPerc;
	}




	/**
	 * Disables a portal tool, opens the server connection and lays out the card panel above the
	 * Back, Next and Close buttons.
	 */
	public void init()
	{
		setStyle(sMesgTitle);
		fr = LxPortal.parentFrame;
		edtl=getDesktopListener();
		ToolObj.setToolEnabled(5,false);

		try
		{
			lxmpObject=new LxmpConnection();
			lxmpObject.openLxmpConnection();
		}
		catch (Exception b){}

		cPane = getContentPane();

		conPane = cPane;
		// Climbs the parent chain to the enclosing Frame, which owns the message dialogs and
		// SecureWeb.
		while(!(conPane instanceof Frame))
		{
			conPane = conPane.getParent();
		}
		frame = (Frame)conPane;
		cPane.setLayout(new BorderLayout());
		int x=getBounds().x;
		int y=getBounds().y;
		AppWidth=getBounds().width-10;
		AppHeight=getBounds().height-10;
		
		WebServer=new SecureWeb(frame,sMesgTitle,AppWidth,BTN_PANEL_H);

		panelMain=new eSwingPanel(new BorderLayout(5,10),false);
		panelMain.setBounds(x,y,AppWidth,AppHeight-0);

		Sub1Pnl = new eSwingPanel(AppWidth,AppHeight-30,true);
		// Sub1Pnl and cardlayout must exist before addCards, which adds the cards to them.
		cardlayout = new CardLayout(10,10);
		Sub1Pnl.setLayout(cardlayout);
		Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
		panelMain.add(Sub1Pnl,BorderLayout.CENTER);

		btnPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
		btnPanel.setPreferredSize(new Dimension(AppWidth,BTN_PANEL_H-5));
		btnClose=new eSwingButton("Close");
		btnClose.setToolTipText("Click here to quit");
		btnClose.addActionListener(this);
		btnNext=new eSwingButton("Next");
		btnNext.setToolTipText("Activate next step");
		btnNext.addActionListener(this);
		btnBack=new eSwingButton("Back");
		btnBack.setEnabled(false);
		btnBack.setToolTipText("Back to previous step");
		btnBack.addActionListener(this);
		btnPanel.add(btnBack);
		btnPanel.add(btnNext);
		btnPanel.add(btnClose);
		panelMain.add(btnPanel,BorderLayout.SOUTH);

		addCards(AppWidth-40,AppHeight-BTN_PANEL_H);
		cPane.add(panelMain,BorderLayout.CENTER);
	}




	/**
	 * Creates a 'View' button wired to this listener; actionPerformed tells the three apart by
	 * identity.
	 */
	private eSwingButton makeButton(String sBtn) 
	{
		eSwingButton btnView=new eSwingButton("View",60,23);
		btnView.setToolTipText("View "+sBtn);
		btnView.addActionListener(this);
		return btnView;
	}




	private void makeScreen2(int w,int h)
	{
		JPanel jpIncl,jpRow2;

		updName=new ImageMsgPanel(null,"No updates available",w,80);
		updName.setLayout(new FlowLayout(FlowLayout.CENTER));

		jpIncl=new JPanel(new FlowLayout(FlowLayout.CENTER,10,5));
		presLbl=new eSwingLabel("",250,25);
		jpIncl.add(presLbl);
		epb2=new eSwingProgressBar(w,25);
		epb2.setStepColor(Color.blue);
		epb2.setVisible(false);
		jpIncl.add(epb2);

		jpRow2=new JPanel(new FlowLayout(FlowLayout.RIGHT,10,5));
		jpRow2.setPreferredSize(new Dimension(AppWidth,BTN_PANEL_H));
		btnCancel=new eSwingButton("Cancel",85,23);
		btnCancel.setToolTipText("Click here to cancel download operation");
		btnCancel.setVisible(false);
		btnCancel.addActionListener(this);
		btnDownload=new eSwingButton("Download",85,23);
		btnDownload.setToolTipText("Click here to download updates to your server");
		btnDownload.addActionListener(this);
		jpRow2.add(btnCancel);
		jpRow2.add(btnDownload);

		eSwingPanel p=new eSwingPanel(new BorderLayout(),false);
		p.add(updName,BorderLayout.NORTH);
		p.add(jpIncl,BorderLayout.CENTER);
		p.add(jpRow2,BorderLayout.SOUTH);

		Screen[3]=p;
		Sub1Pnl.add("Screen[3]",p);
	}






	/**
	 * Ends a download or a retrieval: it hides the bar, stops the timer, restores the cursor and
	 * re-enables navigation. A cancel replaces any error. With no error the wizard moves on to the
	 * install card; otherwise the message is shown and Download is enabled again so the user can
	 * retry.
	 */
	private void markDownloadReady()
	{
		bStatusEnquiry = false;
		if (epb!=null) epb.setVisible(false);
		resetTimer();

		if (myCursor!=null)
		{
			fr.setCursor(myCursor);	myCursor=null;
		}
		btnCancel.setVisible(false);
		btnBack.setEnabled(true);
		btnClose.setEnabled(true);
		if (bWasKilled)
			sErrorReported="Download operation was canceled.";
		if (sErrorReported==null)
		{
			enableButtons(1);
			cardlayout.next(Sub1Pnl);
		}
		else
		{
			myMsg(sErrorReported);
			btnDownload.setEnabled(true);
		}
	}




	public int myMsg(String sMesg)
	{
		return MessageDialog.Message(frame,sMesg,sMesgTitle,-1,JOptionPane.DEFAULT_OPTION);
	}
 



	public int myMsg(String sMesg,int mTp)
	{
		return MessageDialog.Message(frame,sMesg,sMesgTitle,-1,mTp);
	}




	/**
	 * Stops and drops the timer; a bar that is still visible is shown as complete before it is
	 * hidden elsewhere.
	 */
	private void resetTimer()
	{
		if (eTmr!=null)
		{
			eTmr.stop();
			eTmr=null;
			if (epb!=null && epb.isVisible())
				epb.setComplete();
		}
	}




	/**
	 * Keeps one detail dialog at a time, placed 100 by 50 pixels from the content pane's screen
	 * position.
	 */
	private void showDetails(String sTitle,String sHdr[],String sData[][],int iHdrLen[],int w,int h)
	{
		if (detDlg!=null)
		{detDlg.dispose();detDlg=null;}
		detDlg=new ViewDetails(this,sTitle,sHdr,sData,iHdrLen,w,h);
		detDlg.setLocation(cPane.getLocationOnScreen().x+100,cPane.getLocationOnScreen().y+50);
		detDlg.setVisible(true);
	}





	/**
	 * Runs on each timer tick until eTmr is nulled. While polling, the step is rescaled from the
	 * percentage. For example, at tick 10 with 25% done the step is 100*10/25 = 40, and at 50% it
	 * is 20.
	 */
	public void timerTicked(String sLabel)
	{
		int iPerc;

		if (eTmr==null) return;

		if (epb.isComplete())
			markDownloadReady();
		else
		{
			iTmrActive++;
			if (bStatusEnquiry)
			{
				iPerc=getPercentageDone();
				if (iPerc>=100)
					{markDownloadReady(); return;}
				epb.setStep(100*iTmrActive/iPerc);
			}
			epb.progress(iTmrActive);
		}
	}




	/**
	 * Selects the item equal to newVal; when none matches the index stays -1, which clears the
	 * selection.
	 */
	private void updateCombo(String newVal,eSwingComboBox pCombo)
	{
		int iIndex=-1;
		String selService=(String)pCombo.getSelectedItem();

		if (selService!=null && selService.equals(newVal)) return;

		for (int i=0; i<pCombo.getItemCount(); i++)
		{
			if (((String)pCombo.getItemAt(i)).equals(newVal))
				{iIndex=i; break;}
		}
		pCombo.setSelectedIndex(iIndex);
	}




	/**
	 * Returns the text for the download card, or null when SecureWeb has no version suffix. When
	 * the server already holds the updates, the text only names the versions; otherwise
	 * bLoadUpdates is set and the size is added in kilobytes.
	 */
	private String updatesAvailable()
	{
		boolean bFound;
		int iSiz;
		String sRet,sMsgB;

		bLoadUpdates=false;
		sRet=null;
		sUpdateDetails=WebServer.getUpdateDetails();
		if (sUpdateDetails!=null && sUpdateDetails[1]!=null)
		{
			bFound=false;
			sMsgB="Updates are available for "+LxPortal.sPortalName+" version "+LxPortal.sPortalFullVersion+
						" to version "+LxPortal.sPortalMajVersion+"."+sUpdateDetails[1];

			try
			{
				// An IOException leaves bFound false, so the update is treated as not yet on the
				// server.
				bFound=lxmpObject.LOC_CheckUpdates(sUpdateDetails[3],sUpdateDetails[2]);
			}
			catch (IOException e) {}
			if (bFound)
				sRet=sMsgB+".";
			else
			{
				bLoadUpdates=true;
				presLbl.setText("");
				// Rounds up to whole kilobytes: 1025 bytes gives (1025+1023)/1024 = 2.
				iSiz=(new Integer(sUpdateDetails[2]).intValue()+1023)/1024;
				sRet=sMsgB+" (size: "+iSiz+" Kbytes)."+
					"\n\nPress the Download button to retrieve the updates.";
			}
		}
		return sRet;
	}




	/**
	 * Worker for getAvailableUpdates. Mode 1 retrieves update details and mode 2 starts the
	 * download, keeping network calls off the event thread.
	 */
	static class AutoThread extends Thread 
	{
		private final AutoUpdate owner;

		int Mode;

		public AutoThread(AutoUpdate own,int iMode)
		{
			super("loadUpdates");
			owner=own;
			Mode=iMode;
			// Clears old details so updatesAvailable cannot show values from an earlier request.
			if (Mode==1)
				own.sUpdateDetails=null;
		}


		/**
		 * Returns null on success or a message to show. An empty version suffix means there is
		 * nothing to download. In that case status 'OK' counts as success, and a status starting
		 * with 'Version ' gets upgrade advice appended; the stored details are cleared either way.
		 */
		private String retrieveUpdates()
		{	
			String sErr=owner.WebServer.getUpdates(owner.lxmpObject);

			owner.sUpdateDetails=owner.WebServer.getUpdateDetails();
			if (sErr==null&&owner.sUpdateDetails[1].length()==0)
			{
				sErr=owner.sUpdateDetails[0];
				owner.sUpdateDetails=null;
				owner.WebServer.resetUpdateDetails();
				if (sErr.equals("OK"))
					sErr=null;	// ok, no update needed
				else if (sErr.startsWith("Version "))	// no longer supported version
					sErr+="\nScan results of your version are not longer processed.\n"+
						"Please download and install this new version.";
			}
			return sErr;
		}





		public void run() 
		{
			String sTmp;
			boolean bStop=false;

			owner.iTmrActive=0;
			if (owner.eTmr!=null)
				owner.eTmr.start();
			if (Mode==1)
			{
				sTmp=retrieveUpdates();
				bStop=true;
			}
			else
			{
				sTmp=owner.WebServer.loadUpdates(owner.lxmpObject);
				// A started download leaves the timer running and sets bStatusEnquiry, so
				// timerTicked polls progress and calls markDownloadReady at the end; only Cancel
				// stays usable.
				if (sTmp==null)
				{
					owner.btnCancel.setVisible(true);
					owner.btnDownload.setEnabled(false);
					owner.btnBack.setEnabled(false);
					owner.btnClose.setEnabled(false);
					owner.bStatusEnquiry=true;
				}
				else
					bStop=true;
			}
			// bStop is true when work has ended here: always in mode 1, or when the download
			// failed to start.
			if (bStop)
			{
				if (owner.epb!=null)
				{
					owner.epb.setComplete();
					owner.eTmr.stop();
					owner.eTmr=null;
					owner.epb.setVisible(false);
				}
				if (owner.myCursor!=null)
				{
					owner.fr.setCursor(owner.myCursor);	owner.myCursor=null;
				}
			}
			if (sTmp!=null)
				owner.myMsg(sTmp);
			if (bStop)
			{
				// A mode 1 success re-enables Close and moves to the download card; a failure
				// re-enables navigation and stays on the login card. A failed download start
				// returns, and its card is left as it is.
				if (Mode==1)
				{
					if (sTmp!=null)
					{
						owner.btnBack.setEnabled(true);
						owner.btnNext.setEnabled(true);
						owner.btnClose.setEnabled(true);
						return;
					}
					else
						owner.enableButtons(true);
				}
				else if (sTmp!=null)
					return;
				owner.enableButtons(1);
				owner.cardlayout.next(owner.Sub1Pnl);
			}
		}

	}




}
