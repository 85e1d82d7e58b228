/*
 * Runs a three-card wizard: a welcome message, a now-or-later screen for the task name and date,
 * and a plan progress view. init opens the connection, resolves the current folder's service,
 * connection profile and plan name, then calls addGUI before addEnvDetPanels, because the cards
 * need the button panel, image and card panel that addGUI creates. actionPerformed keeps ScrNo and
 * the visible card in step and, on Finish, builds a plan that runs now, is scheduled for a date,
 * or is handed to a task executor. busyFlag, set through setButtons, blocks a second Finish while
 * one is running.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PlanExecutorApplet extends eSwingApplet implements ActionListener
{
	private JPanel MainPnl;
	String OpenMsg;
	/**
	 * Index of the wizard card in view: 0 is the welcome card and 1 is the now/later card; the
	 * progress card is reached with cardlayout.last, not through ScrNo.
	 */
	private int ScrNo=0;
	private JComponent[] Screen    = new JComponent[3];
	private JPanel Sub1Pnl;
	private JPanel Sub2Pnl;
	String Title;

	private eSwingButPanel btnPnl;

	private Image img;
	private NowLater nowlater;

	private ImageMsgPanel welcomemsg;

	Plan plan;
	String planname,connname;

	private CardLayout cardlayout;

	private eDesktopListener edtl;
	private PlanProgressComponent planprogress;
	private Folder fldCur;
	private long appletIndex;
	String sService,sPlanMode=null,sUserName;
	ConnectionService connservice;
	boolean result;
	String remainingsteps;
	private MultiplePlanCreator mpc;
	/**
	 * Stays -1 until init maps the mode parameter onto it; it is then passed to every
	 * showPlanProgress call.
	 */
	int iPlanShow=-1;
	LxActionListener lxal;
	LxmpConnection lxmpCon;
	Container contentpane=getContentPane();

	/**
	 * Set only by a successful openLxmpConnection in init; MainPnl is made visible only when it is
	 * true.
	 */
	boolean openCon=false;
	/**
	 * True between setButtons(false) and setButtons(true), which covers the whole Finish work.
	 */
	boolean busyFlag=false;


	public void actionPerformed(ActionEvent e)
	{
		String actionCmd = e.getActionCommand();
		// Cancel and OK both unload this applet from the desktop, identified by appletIndex.
		if(actionCmd.equalsIgnoreCase("cancel") || actionCmd.equals("OK"))
			edtl.unloadContent(appletIndex);
		else if (actionCmd == "Next>")
		{
			nowlater.planname.requestFocus();
			// Reaching card 1 enables Finish and Back and disables Next, so Next is not offered
			// past the now/later card.
			ScrNo++;
			if (ScrNo == 1)
			{
				btnPnl.setFinishEnabled(true);
				btnPnl.setNextEnabled(false);
				btnPnl.setBackEnabled(true);
			}
			Sub2Pnl.setVisible(true);
			cardlayout.next(Sub1Pnl);
			repaint();
		}
		else if (actionCmd =="<Back")
		{
			// Returning to card 0 restores the starting buttons, and okToCancel turns the OK that
			// Finish set back into Cancel.
			ScrNo--;
			if (ScrNo == 1)
			{
				btnPnl.setFinishEnabled(true);
				btnPnl.setNextEnabled(false);
				btnPnl.setBackEnabled(true);
			}
			else if (ScrNo == 0)
			{
				btnPnl.setFinishEnabled(false);
				btnPnl.setNextEnabled(true);
				btnPnl.setBackEnabled(false);
				btnPnl.okToCancel();
			}
			Sub2Pnl.setVisible(true);
			cardlayout.previous(Sub1Pnl);
			repaint();
		}
		else if (actionCmd =="Finish")
		{
			// Finish is refused while busyFlag is set.
			if (busyFlag)
			{
				myMsg("Scan is already in execution state.\nAnother task cannot be executed now.");
				return;
			}
			// Finish does nothing outside the now/later card.
			if (ScrNo != 1)return;

			String errMsg = nowlater.validateName();
			if(errMsg != null)
			{
				myMsg(errMsg);
				return;
			}
			// Disables the buttons and sets busyFlag; each early return after this point calls
			// setButtons(true) first.
			setButtons(false);
			mpc = new MultiplePlanCreator(nowlater.getPlanName(),lxmpCon);
			// i selects the run mode: 0 runs now, 1 runs executePlan with a date, 2 hands the plan
			// to the task executor.
			int i = 0; // execute now
			String scanMode = "now";
			if(nowlater.getRadioValue().equals("Later"))
			{
				if(nowlater.getPlanDate(true) == null)
				{
					myMsg("Please choose a date from the calendar.");
					setButtons(true);
					return;
				}
				else
				{
					i = 1;
					scanMode = "$";
					if(LxPortal.useTaskExecutor)
					{
						i = 2; // use task executor
					}
				}
			}

			String genMsg = null;
			mpc.appendData(planname,connname,scanMode);

			try
			{
				// A null plan and an MPCException get different messages; the exception is
				// reported as a task-name clash.
				plan = mpc.getPlan("");
				if(plan == null) genMsg = "Failed to retrieve scan data.";
			}
			catch (MPCException vle) { genMsg = "Please give another task name.";}

			if(genMsg != null)
			{
				myMsg(genMsg);
				setButtons(true);
				return;
			}
			// For example, task name "Nightly" and service "Sales" give "Nightly- Sales".
			String serviceName = nowlater.getPlanName()+"- "+sService;
			if(i == 2)
			{
				// The task string joins task name, user and host with '@', for example
				// "0;taskname=Nightly@u1@h1".
				eTask tsk = new eTask("0;taskname="+nowlater.getPlanName()+"@"+sUserName+"@"+LxPortal.sHostName);
				String sAttr = sUserName+"@"+LxPortal.sHostName+";"+serviceName+";"+sPlanMode;

				// If the task is created, the plan is closed and any close error ignored; if not,
				// i becomes 1 so the plan is scheduled directly with the date.
				if(tsk.createTask(lxmpCon,nowlater.getPlanDate(true),sAttr,sService))
				{
					try{ plan.closePlan(); } catch(Exception jl) {}
					showTaskStart();
				}
				else i = 1;
			}
			if(i == 0)
			{
				try
				{
					result = plan.executePlan(sUserName,serviceName,sPlanMode,null);
					// The progress card gets the button panel before it starts showing the plan.
					planprogress.setReferenceButtonPanel(btnPnl);
					planprogress.showPlanProgress(plan,iPlanShow,getAppletContext());
				}
				catch (JHLException hl)
				{
					hl.printStackTrace();
					myMsg(hl.getMessage());
					setButtons(true);
					return;
				}

				// Back stays disabled once execution has begun, and the wizard jumps straight to
				// the progress card.
				btnPnl.setBackEnabled(false);

				Sub2Pnl.setVisible(true);
				cardlayout.last(Sub1Pnl);
				repaint();
			}
			else if (i ==1) // scheduled for later without the task executor
			{
				try
				{
					result = plan.executePlan(sUserName,serviceName,sPlanMode,nowlater.getPlanDate(true));
					showTaskStart();
				}
				catch (JHLException hl)
				{
					hl.printStackTrace();
					myMsg(hl.getMessage());
					setButtons(true);
					return;
				}
			}
			// After a successful run or schedule, Cancel becomes OK, so the next press unloads the
			// applet; Finish and Back stay off so the plan cannot be started twice.
			setButtons(true);
			btnPnl.cancelToOk();
			btnPnl.btnCancel.requestFocus();
			btnPnl.setFinishEnabled(false);
			btnPnl.setBackEnabled(false);
		}
	}

	private void addEnvDetPanels()
	{
		welcomemsg = new ImageMsgPanel(img,OpenMsg,520,320);
		nowlater = new NowLater(img,btnPnl);
		planprogress = new PlanProgressComponent(512,lxmpCon,false,fldCur);

		Screen[0] = welcomemsg;
		Screen[1] = nowlater;
		Screen[2] = planprogress;

		// The order of adding sets the order that next and previous step through: welcome,
		// now/later, progress.
		Sub1Pnl.add("Screen[0]",welcomemsg);
		Sub1Pnl.add("Screen[1]",nowlater);
		Sub1Pnl.add("Screen[2]",planprogress);
		cardlayout.first(Sub1Pnl);

		btnPnl.setBackEnabled(false);
		btnPnl.setFinishEnabled(false);
	}

	private void addGUI()
	{

		this.setFont(new Font("Dialog",Font.PLAIN,12));

		// The applet bounds, less 10 pixels in each direction, size the main panel; the button
		// area takes the main panel height less 292.
		int appletXPos  = getBounds().x;
		int appletYPos  = getBounds().y;
		int appletWidth = getBounds().width-10;
		int appletHeight= getBounds().height-10;

		MainPnl = new eSwingPanel(false);
		MainPnl.setLayout(new BorderLayout());
		contentpane.add(MainPnl);
		MainPnl.setBounds(appletXPos,appletYPos,appletWidth,appletHeight-35);

		Sub1Pnl = new eSwingPanel(true);
		cardlayout = new CardLayout(5,5);
		Sub1Pnl.setLayout(cardlayout);
		Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
		MainPnl.add(Sub1Pnl,BorderLayout.CENTER);

		Sub2Pnl = new eSwingPanel(false);
		Sub2Pnl.setLayout(new GridLayout(0,1));
		MainPnl.add(Sub2Pnl,BorderLayout.SOUTH);
		Sub2Pnl.setBounds(0,0,MainPnl.getBounds().width,MainPnl.getBounds().height-292);

		btnPnl = new eSwingButPanel();
		btnPnl.setBounds(Sub2Pnl.getBounds().x,Sub2Pnl.getBounds().y,Sub2Pnl.getBounds().width,Sub2Pnl.getBounds().height);
		btnPnl.addSwingButPanelListener(this);

		// The image is loaded here because addEnvDetPanels passes it to the welcome and now/later
		// cards.
		img = LxPortal.loadImage(getParameter(2));
		Sub2Pnl.add(btnPnl);
	}

	public void destroy()
	{
		// The progress timer is stopped before the connection it uses is closed.
		stopPPCTimer();
		
		if(lxmpCon != null)
		{	
			lxmpCon.closeLxmpConnection();
			lxmpCon = null;
		}

		LxPortal.statusShow("");
	}

	public void init()
	{
		Title     = getParameter(1);
		setStyle(Title);
		// A failure to open the connection is shown but init carries on, leaving openCon false.
		lxmpCon = new LxmpConnection(super.getOutPost());

		try
		{
			openCon=lxmpCon.openLxmpConnection();
		}
		catch(Exception exppce)
		{
			exppce.printStackTrace();
			myMsg(exppce.getMessage());
		}
		lxal=getTreeMenuPane();
		fldCur = (Folder) lxal.getCurrentSelection();
		// A folder supplied to the applet overrides the tree's current selection.
		if(super.getFolder() != null) fldCur=(Folder)super.getFolder();
		OpenMsg   = LxPortal.getWelcomeMsg(getParameter(0),lxmpCon);
		Title     = getParameter(1);

		sPlanMode=getParameter(3);

		// Parameter "0" gives Download with iPlanShow 2, "1" gives Display with 1, and any other
		// value or a missing parameter gives Display with 2.
		if( sPlanMode != null)
		{
			iPlanShow=( Integer.parseInt(sPlanMode));
		}

		switch( iPlanShow)
		{
			case 0:sPlanMode = "Download";
				   iPlanShow = 2;
				   break;
			case 1:sPlanMode = "Display";
				   iPlanShow = 1;
				   break;
			default:sPlanMode = "Display";
				   iPlanShow = 2;
		}
		edtl      = getDesktopListener();
		sUserName = LxPortal.PROFILE;
		connservice  = lxal.getCurrentService(fldCur);
		sService  = connservice.lxFolderName;
		connname  = connservice.getConnectionProfile().getProfileName();
		appletIndex= getIndex();
		planname  = connservice.getPlanName();
		addGUI();
		addEnvDetPanels();
		if(openCon) MainPnl.setVisible(true);
	}

	private void myMsg(String msg)
	{
		MessageDialog.okMessage(Title,msg);
		return;
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		return;
	}

	private void setButtons(boolean b)
	{
		// busyFlag is raised before the buttons go off and cleared only after they come back on.
		if(!b) busyFlag = true;
		btnPnl.setFinishEnabled(b);
		btnPnl.setBackEnabled(b);
		btnPnl.setCancelEnabled(b);
		if(b) busyFlag = false;
	}

	private void showTaskStart()
	{
		MessageDialog.Message(LxPortal.parentFrame,"Task will get executed on "+nowlater.getPlanDateString()+".",
									Title,-1,-1);
	}

	public void start()
	{
		// Progress display resumes on restart only when a plan was already being shown.
		if(planprogress != null && planprogress.plan != null)
		{
			planprogress.showPlanProgress(planprogress.plan,iPlanShow,getAppletContext(),lxal);
		}
	}

	public void stop()
	{
		// stop only halts the timer; stopPPCTimer, called from destroy, also deletes the component
		// and drops it.
		if(planprogress != null) planprogress.stopTimerThread();
	}

	private void stopPPCTimer()
	{
		if(planprogress != null)
		{
			planprogress.stopTimerThread();
			planprogress.postponedDelete();
			planprogress=null;
		}
	}
}
