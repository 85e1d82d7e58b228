/*
 * Shows the progress of one scan plan in a two-tab Swing panel, with a progress bar and action
 * buttons to display, download, mail, save, delete or rerun the plan's output. showPlanProgress
 * fills the planDetails and advDetails arrays, reads the status once through ReadPlanStatus and
 * builds both tables. setGUIByPlanStatus then sets the buttons and may schedule an eTimer whose
 * ticks call timerTicked, which rereads the status and refreshes the tables until the bar is
 * complete. Button clicks go through actionPerformed, which stops polling first. Output loads run
 * on a LoadThread calling processOutput, which hands back to the event thread through
 * postProcessing, and fields such as plan, planStatus, sOutName and the flag booleans carry state
 * between these paths.
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * Acts as the ActionListener for all six buttons and as the TimerListener for the polling timer
 * kept in et.
 */
public class PlanProgressComponent extends eSwingPanel implements ActionListener, TimerListener {

	private final boolean DEBUG = false;
	/**
	 * Width in pixels shared by both tabs, the button strip and the plan table viewport; the
	 * shorter constructor also passes it as the progress bar width.
	 */
	private static final int i500 = 450;
	private static final int iPPheight = 285;
	private static final String titlePP = "Scan Progress";
	private static final String titlePPC = "Scan Progress Component";
	private static final String titleCC = "Customized Scan";
	private static final String titleDEL = "Scan Output Delete";
	/**
	 * Polling intervals handed to eTimer; setGUIByPlanStatus picks one per state, e.g. state 12
	 * gets TIM_LONG and state 13 with every step done gets TIM_SHORT.
	 */
	private static final int TIM_SHORT = 1000;
	private static final int TIM_MEDIUM = 4000;
	private static final int TIM_LONG = 7000;
	/**
	 * Codes returned by requestedAction to tell actionPerformed which button was pressed.
	 */
	public static final int ACT_SAVE = 0;
	public static final int ACT_DOWNLOAD = 1;
	public static final int ACT_MAIL = 2;
	public static final int ACT_DISPLAY = 3;
	public static final int ACT_DELETE = 4;
	public static final int ACT_RERUN = 5;
	public static final int ACT_KILL = 6;
	/**
	 * Plan types passed to showPlanProgress; they decide which buttons are visible and whether
	 * Display is allowed, and CUSTOM_CHANNEL also changes how delete, save and rerun treat the
	 * plan.
	 */
	public static final int CONNECTION_SERVICE = 0;
	public static final int MONITOR_GROUP = 1;
	public static final int CHANNEL = 2;
	public static final int CUSTOM_CHANNEL = 3;
	private JFrame wActive;
	/**
	 * Container whose cursor switchCursor changes; taken from LxPortal.parentFrame when the
	 * instance is created.
	 */
	private Container fCursor = LxPortal.parentFrame;
	/**
	 * Cursor to restore after a wait; non-null only between switchCursor(0) and switchCursor(1).
	 */
	private Cursor myCursor;
	eSwingPanelFrame espf = new eSwingPanelFrame("Execute");
	eSwingPanelFrame pnlAdvance;
	eSwingPanel panelStatus = new eSwingPanel();
	eSwingPanel espButtons = new eSwingPanel();
	/**
	 * While false, timerTicked skips polling; deleteOutputAndPlan and the rerun path clear it
	 * while they change the plan on the server.
	 */
	boolean activePlanCheck = true;
	/**
	 * Also suppresses polling while the DownLoadDetails dialog or the output window is being
	 * built.
	 */
	boolean dlgShow = false;
	eSwingProgressBar epb;
	private String sStatusMsg = null;
	private LxmpConnection lxmpCon;
	Plan plan;
	/**
	 * Arrays of [label, value] rows backing the two tables, column 0 the label and column 1 the
	 * value; each showPlanProgress call creates them anew.
	 */
	Object planDetails[][], advDetails[][];
	String sUserName, sService;
	PlanStatus planStatus;
	/**
	 * Server-side output name; set from the status, from plan.getOutput or after a rerun, and
	 * needed by Display, Save, mail and download.
	 */
	private String sOutName;
	/**
	 * Error text produced on the load thread and shown by postProcessing; null means the load
	 * worked.
	 */
	private String sOutputError;
	private String sMsg = null;
	/**
	 * Result text of a mail action; postProcessing shows it even when the mail was sent.
	 */
	private String mailStatus = null;
	/**
	 * Current polling timer, or null when no polling is scheduled; stopTimerThread stops and
	 * clears it.
	 */
	eTimer et = null;
	int colWid;
	JTable jTablePlan;
	JTable jTableAdvance;
	String[] planParameter = {"Scan Name", "Scan Status", "Start Date/Time", "Current Date/Time", "End Date/Time"};
	String[] planTitle = {"Parameter", "Value"};
	JScrollPane jspPlan, jspAdv;
	/**
	 * Column widths passed to TableView.calcColumnSizes: 140 for the label column and 360 - 55 =
	 * 305 for the value column.
	 */
	private int iPlanWidth[] = { 140, 360 - 55 };
	private int iAdvWidth[] = { 140, 360 - 55 };
	/**
	 * 0 equals JTable.AUTO_RESIZE_OFF, so the tables keep the widths set by calcColumnSizes.
	 */
	int NORESIZE = 0;
	int HPOLICY = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
	int VPOLICY = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
	StatusTableModel planTabMod;
	StatusTableModel advTabMod;
	/**
	 * Its length sizes advDetails and drives every loop over the advanced table; code guarded by
	 * advTitle.length > 8 only runs if a ninth title is added.
	 */
	String[] advTitle =
	{
		"Scan Sequence",
		"Scan Component",
		"Short Description",
		"Question",
		"User Profile",
		"User Service",
		"User Service Type",
		"PID"
	};
	int planType;
	String planName, uniquePlanName;
	String Title = titlePP;
	eSwingButton esbRerun = new eSwingButton("Rerun", 70, 22);
	eSwingButton esbDisplay = new eSwingButton("Display", 70, 22);
	eSwingButton esbSave = new eSwingButton("Save", 70, 22);
	eSwingButton esbMail = new eSwingButton("Mail", 70, 22);
	eSwingButton esbDelete = new eSwingButton("Delete", 70, 22);
	eSwingButton esbDownload = new eSwingButton("Download", 70, 22);
	Mailer mailer;
	LxActionListener lxal;
	AppletContext aplc;
	/**
	 * True unless the plan type is CUSTOM_CHANNEL or MONITOR_GROUP; an ACT_DISPLAY request returns
	 * at once while it is set.
	 */
	private boolean bDisplayForbidden;
	/**
	 * When true, output and plan are removed right after a display, mail or download;
	 * postponedDelete forces it true if a load is still running.
	 */
	private boolean bDeleteOutputAfterRead;
	/**
	 * When true, a mail request first asks whether to send the output again.
	 */
	private boolean bMailSendBefore;
	/**
	 * Set on the load thread and read in postProcessing to pick which buttons to enable after a
	 * load.
	 */
	private boolean bSetDelete;
	private boolean bSetRerun;
	/**
	 * Set by startLoadThread and cleared in postProcessing; while set, button clicks only show a
	 * wait message.
	 */
	private boolean bLoadThreadBusy = false;
	/**
	 * Set by postponedDelete so postProcessing only closes lxmpLocal instead of updating the
	 * tables.
	 */
	private boolean bTerminating = false;
	private boolean bSaveButtonActive = false;
	private LxmpConnection lxmpLocal;
	/**
	 * Plan whose output was kept after reading; postponedDelete removes it using the type saved in
	 * savedPlanType.
	 */
	Plan deletePlanAfterwards;
	int savedPlanType;
	String tempNameStr = null;
	/**
	 * Channel of a customized scan; set only by the Channel overload of showPlanProgress and read
	 * by the rerun path.
	 */
	Channel cc;
	Container frame;
	JTabbedPane tabPane;

	private Folder fldCur;
	/**
	 * One-shot flag: the first time the plan reaches states 15-17 or the bar completes, the Finish
	 * button of btnPanelRef is disabled.
	 */
	boolean start_disable = true;
	eSwingButPanel btnPanelRef = null;

	/**
	 * Builds the fixed layout: the Details tab holds panelStatus, the Advanced tab holds
	 * pnlAdvance, and the south strip holds the progress bar and six buttons, all disabled until a
	 * status arrives. The tables are not created here, so showPlanProgress must run before a timer
	 * tick or updateTables.
	 */
	public PlanProgressComponent(int width, LxmpConnection con, boolean deleteOutputAfterRead, Folder mFolder) {
 

		super();

		lxmpCon = con;
		frame = (Container)this;
		fldCur = mFolder;

		bDisplayForbidden = false;
		bDeleteOutputAfterRead = deleteOutputAfterRead;
		bMailSendBefore = false;
		mailer = new Mailer(true);
		colWid = width;
		tabPane = new JTabbedPane();
		LxPortal.setMainFont(tabPane);

		pnlAdvance = new eSwingPanelFrame("Advanced Details");
		pnlAdvance.setLayout(new BorderLayout());

		panelStatus.setLayout(new BorderLayout());

		epb = new eSwingProgressBar(colWid, 25);

		espf.setLayout(new BorderLayout());
		Dimension d2 = new Dimension(i500, iPPheight);
		espf.setMinimumSize(d2);
		espf.setPreferredSize(d2);
		espf.setBounds(0, 0, i500, iPPheight);

		pnlAdvance.setMinimumSize(d2);
		pnlAdvance.setPreferredSize(d2);
		pnlAdvance.setBounds(0, 0, i500, iPPheight);

		espButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		Dimension d3 = new Dimension(i500, 80);
		espButtons.setMinimumSize(d3);
		espButtons.setPreferredSize(d3);
		epb.setStepColor(Color.blue);
		espButtons.add(epb);


		esbRerun.setEnabled(false);
		esbRerun.addActionListener(this);
		esbRerun.setToolTipText("Press button to rerun the scan");
		espButtons.add(esbRerun);

		esbSave.setEnabled(false);
		esbSave.addActionListener(this);
		// Save stays hidden until enableSaveButton is called.
		esbSave.setVisible(false);
		esbSave.setToolTipText("Save generated output for later viewing");
		espButtons.add(esbSave);

		//Display, download

		esbDisplay.setEnabled(false);
		esbDisplay.addActionListener(this);
		esbDisplay.setToolTipText("Display generated output");
		espButtons.add(esbDisplay);

		esbMail.setEnabled(false);
		esbMail.addActionListener(this);
		esbMail.setToolTipText("Send generated output as mail message");
		espButtons.add(esbMail);

		esbDownload.setEnabled(false);
		esbDownload.addActionListener(this);
		esbDownload.setToolTipText("Download generated output");
		espButtons.add(esbDownload);

		esbDelete.setEnabled(false);
		esbDelete.addActionListener(this);
		esbDelete.setToolTipText("Delete generated output");
		espButtons.add(esbDelete);

		espf.add(panelStatus, BorderLayout.CENTER);

		// Tab index 1 is the Advanced Details tab that ReadPlanStatus and timerTicked enable or
		// disable.
		tabPane.add(espf, "Details");
		tabPane.add(pnlAdvance, "Advanced Details");
		setBounds(0, 0, i500, iPPheight);
		this.setLayout(new BorderLayout());
		this.add(tabPane, BorderLayout.CENTER);

		this.add(espButtons, BorderLayout.SOUTH);
	}

	/**
	 * Uses i500 as the progress bar width.
	 */
	public PlanProgressComponent(LxmpConnection con, boolean deleteOutputAfterRead, Folder fldCurrent) {
		this(i500, con, deleteOutputAfterRead, fldCurrent);
	}

	/**
	 * Fetches the server status for the plan's unique name, copies it into planDetails and
	 * advDetails, moves the progress bar and ends in setGUIByPlanStatus, which sets buttons and
	 * may schedule the next poll. It only changes the arrays; callers push them into the tables.
	 */
	private void ReadPlanStatus() throws JHLException {

		if (plan == null) return;
		// Without a unique name only a customized scan gets its Rerun button back; status, tables
		// and timer are left as they are.
		if (plan.getUniquePlanName() == null) {
			if (planType == CUSTOM_CHANNEL) {
				esbRerun.setEnabled(true);
				esbRerun.requestFocus();
			}
			return;
		}
		planStatus = Plan.getPlanStatus(plan.getUniquePlanName(), lxmpCon);

		String state = null;
		int istate = -1;
		if (planStatus != null) {

			istate = planStatus.getPlanStat();
			if (planStatus.getPlanName() != null) {
				// Row 0 is the scan name; the parsed name is also kept in tempNameStr.
				planDetails[0][1] = Plan.parsePlanName(planStatus.getPlanName());
				if (planDetails[0][1] != null)
					tempNameStr = (String)planDetails[0][1];
			}

			String pName = planStatus.getPlanOutput();
			if (pName != null) {
				plan.setOutputName(pName);
				sOutName = pName;
			}

			state = planStatus.getPlanState();
			if (state == null) {
				// A missing state text falls back to the text for the numeric state.
				state = PlanStatus.stateToString(istate);
			}
			planDetails[1][1] = state;

			String[] tmArr = planStatus.getTimeArray();
			String sTmp = " ";
			if (tmArr != null) {
				// tmArr holds start, current and end times at indexes 0, 1 and 2; for state 8 the
				// start time is shown as a blank.
				if (istate != 8) {
					if (tmArr[0] != null)
						sTmp = tmArr[0];
				}

				planDetails[2][1] = sTmp;

				planDetails[3][1] = tmArr[1];
				planDetails[4][1] = tmArr[2];
			}

			advDetails[0][1] = planStatus.getPlanSequence();
			advDetails[1][1] = planStatus.getPlanComponent();
			advDetails[2][1] = planStatus.getShortDescription();
			advDetails[3][1] = planStatus.getQuestion();
			advDetails[4][1] = planStatus.getUserProfile();
			advDetails[5][1] = Plan.parsePlanName(planStatus.getShortUserService());
			advDetails[6][1] = planStatus.getUserServiceType();
			advDetails[7][1] = planStatus.getPID();
			if( advTitle.length > 8 ) {
				advDetails[8][1] = planStatus.getPlanArguments();
			}

			tabPane.setEnabledAt(1, true);

			int completed = planStatus.getTotalSteps();

			// A ready plan fills the bar and stops polling; otherwise the bar is sized by total
			// steps and moved to the steps done, e.g. 10 total and 4 done call setStep(10) then
			// progress(4), and 0 total resets it.
			if (planStatus.isPlanReady()) {
				epb.setComplete();
				stopTimerThread();
				if (planType == CUSTOM_CHANNEL) {
					if (jTablePlan != null) {
						// For a customized scan the server state text is also written straight
						// into the table's status cell.
						String cState = planStatus.getPlanState();
						jTablePlan.setValueAt(cState, 1, 1);
					}
				}
			} else {
				if (completed > 0) {
					epb.setStep(completed);
					epb.progress(planStatus.getStepsDone());
				} else {
					epb.reset();
					epb.progress(0);
				}
			}
		} else {
			istate = -2; /* no details/status info any more */
			// With no status the advanced tab is disabled and istate -2 sends setGUIByPlanStatus
			// to its default branch.
			tabPane.setEnabledAt(1, false);
		}

		setGUIByPlanStatus(istate, planStatus);
		return;
	}

	/**
	 * Dispatches a button press: stops polling, disables the buttons, maps the source to an ACT_
	 * code and runs that action. Each branch re-enables buttons or restarts the timer itself; an
	 * unmatched source leaves the buttons disabled.
	 */
	public void actionPerformed(ActionEvent evt) {

		//while there's a load thread working ignore further calls on action
		//performer.
		if (bLoadThreadBusy) {
			callMessageDialog("Loading Output", "Please wait until previous action is completed.");
			return;
		}

		Object src = evt.getSource();
		// Polling stops first so a timer tick cannot rewrite the status while the action changes
		// the plan.
		stopTimerThread();
		// After a completed delete or save of a non-custom plan, plan is null and further clicks
		// do nothing.
		if (plan == null) return;
		setButtons(false, false); //dissable

		plan.setLxmpConnection(lxmpCon);
		int iCmd = this.requestedAction(src);

		if (iCmd == ACT_DELETE) {
			try {
				// deleteOutputAndPlan with bKill true always returns null, so the success text is
				// shown; a message other than that can only come from a JHLException.
				if (planType != CUSTOM_CHANNEL) {
					if (planStatus == null) planStatus = plan.getPlanStatus();
					// For a service whose name contains "- Support Portal" the case description
					// stored under the output name is removed as well.
					if (planStatus.getUserService() != null && planStatus.getUserService().lastIndexOf("- Support Portal") != -1) {
						if (sOutName != null)
							DownLoadDetails.deleteCaseDescription(sOutName);
					}
					sMsg = deleteOutputAndPlan(plan, planType, true);
					if (sMsg == null) {
						deletePlanAfterwards = null;
						sMsg = "Scan " + plan.getUniquePlanName() + " is successfully deleted from the server";
						//switch to a state when new plan can be selected
						plan = null;
						epb.reset();
					}

				} else { //delete output only from portal
					// A customized scan keeps its plan, goes back to Inactive and gets Rerun
					// enabled.
					sMsg = deleteOutputAndPlan(plan, planType, true);
					if (sMsg == null) {
						deletePlanAfterwards = null;
						esbRerun.setEnabled(true);
						esbRerun.requestFocus();
						jTablePlan.setValueAt(new String("Inactive"), 1, 1);
						sMsg = "Output is successfully deleted from the server";
						epb.reset();
					}
				}
			} catch (JHLException jhle) {
				jhle.printStackTrace();
				sMsg = jhle.getMessage();
			}
			if (sMsg != null) {
				callMessageDialog(titleDEL, sMsg);
			}
			return;
		}

		if (iCmd == ACT_MAIL) {
			// A second mail needs a yes; any other answer re-enables the buttons and stops here.
			if (bMailSendBefore) {
				int iAns = MessageDialog.Message(frame, "Output has been mailed already.\nDo you want to mail it again?",
						titlePP, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
				if (iAns != JOptionPane.YES_OPTION) {
					setButtons(true, false);
					return;
				}
			}
		}

		if (iCmd == ACT_DOWNLOAD || iCmd == ACT_MAIL) {

			// Download and mail need the service and output name from the status, so it is fetched
			// if none is cached.
			if (planStatus == null) {
				sMsg = null;
				try {
					planStatus = plan.getPlanStatus();
					if (planStatus == null)
						sMsg = "Failed to get status details [no status delivered].";
				} catch (JHLException jhle) {
					sMsg = "Failed to get status details [" + jhle.getMessage() + "].";
				}
				if (sMsg != null) {
					callErrorMesg(sMsg);
					return;
				}
			}

			if (iCmd == ACT_MAIL && mailer.isMailSettingsToBeDone())
				new MailWizard(null, mailer).setVisible(true);

			sOutName = planStatus.getPlanOutput();
			if (sOutName == null) {
				callErrorMesg("Failed to get output details [output undefined].");
				return;
			}
			String sServ = planStatus.getUserService();
			// The service is the trimmed text after the last hyphen, e.g. "Scan - Alpha" gives
			// "Alpha"; with no hyphen lastIndexOf is -1 and the whole string is used.
			int i = sServ.lastIndexOf("-");
			String service = sServ.substring(i + 1).trim();
			// dlgShow blocks polling while the DownLoadDetails dialog is open.
			dlgShow = true;

			DownLoadDetails dd = new DownLoadDetails(lxmpCon, service, sOutName);
			dlgShow = false;
			// Invalid data brings the buttons back with no message; data that was not updated
			// shows its error text, if any.
			if (!dd.isValidData()) {
				setButtons(true, false);
				return;
			}
			if (!dd.isUpdated()) {
				sMsg = dd.getErrorText();
				if (sMsg != null)
					callErrorMesg(sMsg);
				setButtons(true, false);
				return;
			}
			// The load runs on a LoadThread; the wait cursor stays until postProcessing resets it.
			switchCursor(0); //wait mode

			startLoadThread(iCmd);
			return;
		}
		if (iCmd == ACT_DISPLAY) {

			// Display is refused for plan types other than CUSTOM_CHANNEL and MONITOR_GROUP.
			if (bDisplayForbidden)
				return;
			if (sOutName == null) {
				callErrorMesg("Output could not be retrieved [output structure undefined]");
				return;
			}
			switchCursor(0); //wait mode
			startLoadThread(iCmd); /* include load of file */
			return;
		}
		if (iCmd == ACT_SAVE) {
			if (sOutName == null) {
				callErrorMesg("Output could not be retrieved [output structure undefined]");
				return;
			}
			boolean bSave = false;
			int iType = 0;
			String uniquePlanName = plan.getUniquePlanName();
			// The saved name is the parsed plan name, a hyphen, the sequence number, "@" and the
			// profile; if parsePlanName gives Daily, the sequence is 7 and the profile admin, the
			// result is "Daily-7@admin".
			String savedOutputName = Plan.parsePlanName(uniquePlanName) + "-" + Plan.ExtractSequenceNumber(uniquePlanName) + "@" + LxPortal.PROFILE;

			sMsg = null;
			try {
				switchCursor(0);
				// Remote and local connections use different save calls.
				if (lxmpCon.isRemote())
					bSave = Plan.saveRemoteOutput(lxmpCon, sOutName, savedOutputName);
				else
					bSave = Plan.saveLocalOutput(lxmpCon, sOutName, savedOutputName);
				switchCursor(1);
				if (!bSave) {
					sMsg = "Output could not be saved [" + plan.getErrorDetails() + "]";
				} else {
					// and delete output?
					bSaveButtonActive = false;
					// the output is always deleted after saving
					if (bDeleteOutputAfterRead || 1 == 1) {
						// After a good save output and plan are removed; a non-custom plan is
						// dropped so only a new showPlanProgress can bring back a plan.
						sMsg = deleteOutputAndPlan(plan, planType, false);
						if (sMsg == null) {
							if (planType != CUSTOM_CHANNEL)
								plan = null;
							setButtons(false, true);
						}
					} else {

						deletePlanAfterwards = plan;
						savedPlanType = planType;
						setButtons(true, false);
					}
					if (sMsg == null) {
						callMessageDialog(titlePP, "Output is saved and can be viewed via Master Download.");
						return;
					}
				}
			} catch (JHLException e) {
				switchCursor(1); //reset cursor
				sMsg = "Clean-up of output/scan failed.\nError: " + plan.getErrorDetails();
			}
			if (sMsg != null) {
				callErrorMesg(sMsg);
				setButtons(true, false);
			}
			return;
		}
		// Rerun only applies to customized scans. The folder owner, when the folder is outside the
		// neighborhood, may edit first; a non-owner runs directly; an owner profile whose folder
		// is shared only gets a notice, where OK runs directly.
		if (iCmd == ACT_RERUN) {
			if (planType != CUSTOM_CHANNEL)
				return;
			// Polling is held off while the plan is restarted or edited.
			activePlanCheck = false;
			planStatus = null;
			int stat = -1;
			boolean owner = false;
			if (cc.folderOwner.equalsIgnoreCase(LxPortal.PROFILE))
				if (fldCur != null && !fldCur.isInNeighborhood())
					owner = true;
			// YES_OPTION: edit the scan first, NO_OPTION: execute it directly
			int ans = JOptionPane.NO_OPTION;
			if (owner)
				ans = MessageDialog.Message(this, "Do you want to change the scan before executing it?",
						titlePPC, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);
			else {
				if (!cc.folderOwner.equalsIgnoreCase(LxPortal.PROFILE))
					ans = JOptionPane.NO_OPTION;
				else {
					ans = MessageDialog.Message(this, "Shared customized scan cannot be modified.\nScan execution will start directly.", titlePPC,
							JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
					if (ans == JOptionPane.OK_OPTION)
						ans = JOptionPane.NO_OPTION;
				}
			}
			// Runs the plan under the profile with application name "<plan name>- CustomScan",
			// marks it Not started and reloads the tables through updateTableStatus.
			if (ans == JOptionPane.NO_OPTION) {
				if (plan != null) {
					String planName = plan.getPlanName();
					if (LxPortal.PROFILE != null && planName != null) {
						try {
							plan.doOpenPlan();
							StringBuffer strBuf = new StringBuffer();
							strBuf.append(planName);
							strBuf.append("- CustomScan");
							String sAppName = strBuf.toString();
							plan.executePlan(LxPortal.PROFILE, sAppName, "Display", null);
							sOutName = plan.getOutputName();
							planDetails[1][1] = "Not started";
							epb.reset();

							updateTableStatus();

							activePlanCheck = true;
							// updateTableStatus ends in setGUIByPlanStatus, which may already have
							// scheduled a timer, so a new one is only made when et is still null.
							if (et == null) {
								et = new eTimer("et1", TIM_MEDIUM);
								et.addTimerListener(this);
								et.start();
							}
						} catch (JHLException jhl) {
							callMessageDialog(titlePPC, jhl.getMessage());
						}
					}
				}
				return;
			} else if (ans != JOptionPane.YES_OPTION) {
				esbRerun.setEnabled(true);
				esbRerun.requestFocus();
				return;
			}
			// The yes path opens the editor; a cancelled edit or no channel re-enables Rerun and
			// stops here.
			CustomChannelEdit ce = new CustomChannelEdit(this, lxmpCon, lxal, cc, false);
			planStatus = null;
			cc.setFolderLocked(false);
			Channel dc = ce.getCustomChannel();
			if (dc == null || ce.isCancelDone()) {
				esbRerun.setEnabled(true);
				esbRerun.requestFocus();
				return;
			}
			try {

				// The edited channel's plan replaces plan and its parsed name goes straight into
				// the table's name cell.
				plan = dc.getChannelPlan();
				String sTmp = plan.getPlanName();
				sTmp = Plan.parsePlanName(sTmp);
				jTablePlan.setValueAt((Object)sTmp, 0, 1);

				plan.setPlanType(1);
				activePlanCheck = true;

				planStatus = plan.getPlanStatus();
				if (planStatus != null)
					stat = planStatus.getPlanStat();
				// A plan in state 3 is reset on the server before the status drives the GUI.
				if (stat == 3) {
					Plan.resetPlan(plan.getUniquePlanName(), lxmpCon);
				}
			} catch (JHLException jhl) {
				LxmpUtils.ConsMesg("PPC JHLE:" + jhl.getMessage());
			}

			setGUIByPlanStatus(stat, planStatus);

			epb.reset();
			// Starts a TIM_SHORT timer only if setGUIByPlanStatus did not schedule one.
			if (et == null) {
				et = new eTimer("et1", TIM_SHORT);
				et.addTimerListener(this);
				et.start();
			}
			return;
		}
		return;
	}

	private void callErrorMesg(String sMesg) {
		// Both dialog helpers pass -1 as the option type and use this component as parent.
		MessageDialog.Message(frame, sMesg, titlePP, JOptionPane.ERROR_MESSAGE, -1);
	}

	private void callMessageDialog(String sTitle, String sMesg) {
		MessageDialog.Message(frame, sMesg, sTitle, JOptionPane.PLAIN_MESSAGE, -1);
	}

	/**
	 * Restores the portal status text saved by makeOutputWindow; does nothing if none was saved.
	 */
	final void clearStatusLine() {
		if (sStatusMsg == null) return;
		LxPortal.statusShow(sStatusMsg);
		sStatusMsg = null;
	}

	/**
	 * Rebuilds the advanced table from advDetails and removes any earlier scroll pane so repeated
	 * calls do not stack panes. advDetails must be filled first; row 6 is parsed with
	 * Plan.parsePlanName before copying, and a null value leaves the model cell as it was.
	 */
	private void createAdvanceTable() {
		if( jspAdv != null ) {
			pnlAdvance.remove(jspAdv);
			jspAdv = null;
		}
		jTableAdvance = null;
		advTabMod = new StatusTableModel(advDetails, planTitle);
		jTableAdvance = new JTable(advTabMod);
		jTableAdvance.setAutoResizeMode(NORESIZE);
		jTableAdvance.setRowSelectionAllowed(false);
		JTableHeader jTableHeader = jTableAdvance.getTableHeader();
		jTableHeader.setReorderingAllowed(false);
		jTableAdvance.setPreferredScrollableViewportSize(new java.awt.Dimension(450, 50));
		jspAdv = new JScrollPane(jTableAdvance);
		jspAdv.setHorizontalScrollBarPolicy(HPOLICY);
		// Vertical scrolling is turned off here, unlike the plan table, which uses VPOLICY.
		jspAdv.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		pnlAdvance.add(jspAdv, BorderLayout.CENTER);

		if (advDetails[6][1] != null) {
			advDetails[6][1] = Plan.parsePlanName(advDetails[6][1].toString());
		}

		for (int i = 0; i < advTitle.length; i++) {
			jTableAdvance.setValueAt(advDetails[i][0], i, 0);
			if (advDetails[i][1] != null)
				jTableAdvance.setValueAt(advDetails[i][1], i, 1);
		}
		advTabMod.fireTableStructureChanged();
		advTabMod.fireTableDataChanged();

		TableView.calcColumnSizes(jTableAdvance, iAdvWidth);
	}

	/**
	 * Removes the output, then resets a customized plan so it can be rerun or deletes any other
	 * plan. Polling is off for the duration and activePlanCheck is set back to true, but the timer
	 * is not restarted. An output error is shown only when bKill is false and never returned; the
	 * result is the reset or delete error, and null whenever bKill is true.
	 */
	private String deleteOutputAndPlan(Plan ClosePlan, int planType, boolean bKill) {
		String sMsg = null;
		activePlanCheck = false;
		stopTimerThread();
		try {
			if (ClosePlan.deleteOutput() == false) {
				sMsg = "Warning: error during delete output.\nError: " + ClosePlan.getErrorDetails();
			}
		} catch (JHLException jhle) {
			jhle.printStackTrace();
			sMsg = "Warning: exception during delete output.\nError: " + jhle.getMessage();
		}
		if (sMsg != null) {
			if (!bKill) callErrorMesg(sMsg);
			// Output errors are not carried into the return value.
			sMsg = null;
		}
		if (planType == CUSTOM_CHANNEL) { //customized scan
			try {
				if (Plan.resetPlan(ClosePlan.getUniquePlanName(), ClosePlan.getConnection(), 1) == false) {
					sMsg = ClosePlan.getErrorDetails();
					if (sMsg == null)
						sMsg = "Unspecified error during reset plan.";
				}
			} catch (JHLException jhle) {
				sMsg = jhle.getMessage();
				if (sMsg == null)
					sMsg = "Unspecified exception during reset plan.";
			}
		} else {
			try {
				ClosePlan.deletePlan();
			} catch (JHLException jhle) {
				sMsg = jhle.getMessage();
				if (sMsg == null)
					sMsg = "Unspecified exception during delete plan.";
			}
		}
		activePlanCheck = true;
		if (bKill) sMsg = null; // there is no interest in errors
		return( sMsg );
	}

	public void enableSaveButton() {
		bSaveButtonActive = true;
		esbSave.setVisible(true);
	}

	/**
	 * Turns a connection error into display text: for component "LCM" the text becomes "Reason:
	 * <text> [error <code>]", e.g. "timeout" with code 5 gives "Reason: timeout [error 5]", and
	 * the filelist error maps to the removed-container text. Text from other components passes
	 * unchanged; null input gives null.
	 */
	public static String getLCMerror(LxmpError err_att) {

		String sMsg = null; //default the same text

		if (err_att != null) {
			sMsg = err_att.Text;
			String sFac = err_att.Comp;
			if (sFac.equals("LCM")) {
				String sErrCode = sMsg;
				if (sErrCode.equals("Unable to generate filelist"))
					sMsg = "Reason: output container is removed";
				else
					sMsg = "Reason: " + sMsg + " [error " + err_att.Code + "]";
			}
		}
		return( sMsg );
	}

	/**
	 * Runs on the load thread. When the output is gone it writes a message into sOutputError and
	 * sets bSetRerun, so postProcessing enables only Rerun; a JHLException yields an error from
	 * plan.getErrorDetails without the rerun flag.
	 */
	private String getOutputForDisplay() {
		String sOut = null;
		String sMsg = null;
		sOutputError = null;
		// Both flags are cleared because they would otherwise carry over from the previous load.
		bSetRerun = false;
		bSetDelete = false;

		try {
			sOut = Plan.getOutputExtended(lxmpCon, sOutName);
			if (sOut == null) { //not available any longer
				sOutputError = getLCMerror(lxmpCon.getErrorInfo());
			}

			if (sOut == null) {
				sMsg = "Output of previous run is not available any longer.";

				if (sOutputError != null)
					sMsg += "\n" + sOutputError;

				if (planType == CUSTOM_CHANNEL) {
					sMsg += "\nYou can Rerun the scan.";
				}

				bSetRerun = true;
				sOutputError = sMsg;
			}

		} catch (JHLException jhle) {
			sOutputError = plan.getErrorDetails() + " error while retrieving output.";
			sOut = null;
			LxmpUtils.ConsMesg(sOutputError);
			jhle.printStackTrace();
		}
		return( sOut );
	}

	/**
	 * Builds but does not show a frame holding a PresentationPanel for the output; postProcessing
	 * later shows wActive through showOutputWindow. If makePanel returns a String the frame is
	 * disposed, bSetDelete is set and the string is returned as the error, except "#stop#", which
	 * returns null.
	 */
	private String makeOutputWindow(String output) {
		wActive = null;
		int w = 750, h = 500;
		String sTitle = plan.getPlanName();
		dlgShow = true;
		sStatusMsg = LxPortal.statusGet();
		LxPortal.statusShow("Loading output for task " + sTitle + "...");
		JFrame f = new JFrame("Output : " + lxmpCon.getHostName() + "[" + lxmpCon.getPort() + "] - " + sTitle);
		f.getContentPane().setLayout(new BorderLayout());
		// The frame opens at half this panel's width and height, e.g. (225, 142) for a 450 x 285
		// panel.
		f.setLocation(getWidth() / 2, getHeight() / 2);
		f.setSize(w, h);
		f.addWindowListener(new PlanProgressComponentClosure(this, f));
		Object pp = PresentationPanel.makePanel(f, output, lxmpCon.getURLbase(), true, lxmpCon, null);
		clearStatusLine();
		dlgShow = false;
		if (pp instanceof String) {
			String sMsg = (String)pp;
			f.dispose();
			bSetDelete = true;
			if (sMsg.equals("#stop#")) {
				return( null );
			}
			return( sMsg );
		}
		PresentationPanel pPanel = (PresentationPanel)pp;
		f.getContentPane().add(pPanel, BorderLayout.CENTER);
		wActive = f;
		return null;
	}

	/**
	 * Runs on the event thread after a load. Clears the busy flag and cursor, then either reports
	 * an output error (enabling only Rerun, or the normal buttons plus Delete) or handles success:
	 * shows the mail result, keeps the output for a postponed delete, or deletes output and plan
	 * at once. Each path ends by showing any window makeOutputWindow prepared.
	 */
	private void postProcessing() {
		bLoadThreadBusy = false;
		switchCursor(1); //reset cursor
		if (sOutputError != null) {
			callErrorMesg(sOutputError);
			sOutputError = null;
			if (bSetRerun) {
				setButtons(false, true);
			} else {
				setButtons(true, false);
				if (bSetDelete) {
					esbDelete.setEnabled(true);
					esbDelete.requestFocus();
				}
			}
			showOutputWindow();
			return;
		}
		// Even a successful mail result is shown, in an error dialog.
		if (mailStatus != null) {
			callErrorMesg(mailStatus);
			mailStatus = null;
		}
		if (bSetDelete) {
			esbDelete.setEnabled(true);
			esbDelete.requestFocus();
			showOutputWindow();
			return;
		}
		// Output kept: the plan is queued in deletePlanAfterwards so postponedDelete can remove it
		// later.
		if (!bDeleteOutputAfterRead) {
			deletePlanAfterwards = plan;
			savedPlanType = planType;
			setButtons(true, false);
			if (esbRerun.isVisible()) esbRerun.requestFocus();
			showOutputWindow();
			return;
		}
		sMsg = deleteOutputAndPlan(plan, planType, false);

		// When postponedDelete ran during the load, only the connection is closed and the tables
		// are left alone.
		if (bTerminating) {
			if (lxmpLocal != null) {
				lxmpLocal.closeLxmpConnection();
				lxmpLocal = null;
			}
			showOutputWindow();
			return;
		}

		if (sMsg == null) {
			jTablePlan.setValueAt(new String("Inactive"), 1, 1);
			if (planType != CUSTOM_CHANNEL) {
				plan = null;
			}
		} else {
			callErrorMesg("Failure while removing scan.\nError: " + sMsg);
		}

		setButtons(false, true);
		showOutputWindow();
	}

	/**
	 * Removes kept output when the component is shutting down. If a load is still running it sets
	 * bDeleteOutputAfterRead so postProcessing deletes and closes afterwards; otherwise lxmpLocal
	 * is closed now.
	 */
	public void postponedDelete() {
		bTerminating = true;
		if (deletePlanAfterwards != null) {
			deleteOutputAndPlan(deletePlanAfterwards, savedPlanType, true);
			deletePlanAfterwards = null;
		}
		if (bLoadThreadBusy) { // not finished yet
			bDeleteOutputAfterRead = true;
		} else if (lxmpLocal != null) { /* connection left */
			lxmpLocal.closeLxmpConnection();
			lxmpLocal = null;
		}
	}

	/**
	 * Body of the load thread. Display fetches the output text; mail and download ask the plan for
	 * the output name. On success a URLInfo for http on the connection's host and port with path
	 * "/" plus the output name is used for mail or download, or the display window is prepared.
	 * postProcessing is queued on the event thread through invokeLater in every case.
	 */
	private void processOutput(int iCmd) {
		String output = null;

		if (iCmd == ACT_DISPLAY) {
			output = getOutputForDisplay();
		} else {
			try {
				sOutName = plan.getOutput();
				if (sOutName == null) {
					sOutputError = plan.getErrorDetails();
				}
			} catch (JHLException jhle) {
				jhle.printStackTrace();
				sOutputError = "Failed to get output details.\nError: " + jhle.getMessage();
			}
		}
		if (sOutputError == null) { //output could be retrieved
			URLInfo MyURL = new URLInfo("http", lxmpCon.getIPAddress(), lxmpCon.getHostName(), lxmpCon.getPort(),
					"/" + sOutName, lxmpCon.isRemote());

			if (iCmd == ACT_MAIL) {
				mailStatus = PlanProgressStatus.sendMail(MyURL, mailer);
				// A null mail result means success and is replaced by a confirmation naming the
				// SMTP server.
				if (mailStatus == null)
					mailStatus = "Mail sent to SMTP server " + mailer.smtpServer;
			} else if (iCmd == ACT_DISPLAY) {
				sOutputError = makeOutputWindow(output);
			} else if (NetworkUtilities.downLoad(LxPortal.parentFrame, MyURL, true, lxmpCon.getUserID()) != 1) {
				sOutputError = "Unspecified error during download.";
			}
		}
		SwingUtilities.invokeLater(
			new Runnable() {
			public void run() {
				postProcessing();
			}
		}
		);
		return;
	}

	/**
	 * Returns the ACT_ code for the pressed button, or -1 for an unknown source; with
	 * LxPortal.bDownloadTest set, Display acts as Download.
	 */
	private int requestedAction(Object src) {
		int iCmd = -1;
		if (src.equals(esbDownload)) {
			iCmd = ACT_DOWNLOAD;
		} else if (src.equals(esbMail)) {
			iCmd = ACT_MAIL;
		} else if (src.equals(esbDisplay)) {
			iCmd = ACT_DISPLAY;
			if (LxPortal.bDownloadTest) //debugging
				iCmd = ACT_DOWNLOAD;
		} else if (src.equals(esbSave)) {
			iCmd = ACT_SAVE;
		} else if (src.equals(esbRerun)) {
			iCmd = ACT_RERUN;
		} else if (src.equals(esbDelete)) {
			iCmd = ACT_DELETE;
		}
		return( iCmd );
	}

	/**
	 * With bActive true it enables Delete and the visible output buttons, Mail only when Download
	 * is visible and the mailer allows it, Rerun per bRerun and Save once enableSaveButton ran;
	 * focus goes to the first of Display, Download, Rerun and Save, else Delete. With bActive
	 * false all but Rerun are disabled, and a visible Rerun takes bRerun and focus.
	 */
	private void setButtons(boolean bActive, boolean bRerun) {

		if (bActive) {
			boolean bFocus = false;
			esbDelete.setEnabled(true);
			if (esbDisplay.isVisible()) {
				esbDisplay.setEnabled(true);
				esbDisplay.requestFocus();
				bFocus = true;
			}
			if (esbDownload.isVisible()) {
				esbDownload.setEnabled(true);
				if (!bFocus) {
					esbDownload.requestFocus();
					bFocus = true;
				}
				if (mailer.mail())
					esbMail.setEnabled(true);
			}
			if (esbRerun.isVisible()) {
				esbRerun.setEnabled(bRerun);
				if (!bFocus && bRerun) {
					esbRerun.requestFocus();
					bFocus = true;
				}
			}
			if (bSaveButtonActive) {
				esbSave.setEnabled(true);
				if (!bFocus) {
					esbSave.requestFocus();
					bFocus = true;
				}
			}
			if (!bFocus)
				esbDelete.requestFocus();
			return;
		}

		esbDelete.setEnabled(false);
		esbDisplay.setEnabled(false);
		esbDownload.setEnabled(false);
		esbMail.setEnabled(false);
		if (esbRerun.isVisible()) {
			esbRerun.setEnabled(bRerun);
			esbRerun.requestFocus();
		}
		esbSave.setEnabled(false);
		return;
	}

	/**
	 * Maps a plan state to buttons, the status text in planDetails row 1 and a new timer. States 1
	 * and 3 show Inactive with Rerun; 4-7 allow only Delete; 8-14 keep polling; 15-17 enable the
	 * output buttons; other values reset the bar and negative ones show "Not active". The old
	 * timer is stopped first so at most one is scheduled.
	 */
	public void setGUIByPlanStatus(int iStatPlan, PlanStatus planStat) {
		int timSch = -1;
		String sTextForStatus = PlanStatus.stateToString(iStatPlan);
		String sDateT1 = "";
		String sDateT2 = "";
		stopTimerThread();
		if (sTextForStatus == null) sTextForStatus = "";

		if (planStat != null) {

			String[] tmArr = planStat.getTimeArray();

			if (tmArr != null) {
				sDateT1 = tmArr[0];
				if (sDateT1 == null)
					sDateT1 = "";

				sDateT2 = tmArr[2];
				if (sDateT2 == null)
					sDateT2 = "";

				if (iStatPlan == 8)
					sDateT1 = "";
			}
		}

		//'Inactive' a general and active message refers to ready state for now.
		switch (iStatPlan) {
			case 1:
			case 3:
				epb.reset();
				setButtons(false, true);
				sDateT1 = "";
				sDateT2 = "";
				sTextForStatus = "Inactive";
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				setButtons(false, false);
				esbDelete.setEnabled(true);
				esbDelete.requestFocus();
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				// TIM_LONG for 12, TIM_SHORT for 13 once steps done equal total steps, TIM_MEDIUM
				// otherwise; e.g. state 13 with 5 of 5 steps polls with TIM_SHORT.
				timSch = TIM_MEDIUM;
				if (iStatPlan == 12)
					timSch = TIM_LONG;
				else if (iStatPlan == 13) {
					if (planStat != null)
						if (planStat.getStepsDone() == planStat.getTotalSteps())
							timSch = TIM_SHORT;
				}
				setButtons(false, false);
				break;
			case 15:
			case 16:
			case 17:
				setButtons(true, false);
				if (start_disable) {
					start_disable = false;
					if (btnPanelRef != null)
						btnPanelRef.setFinishEnabled(false);
				}
				break;
			default:
				epb.reset();
				setButtons(false, false);
				if (iStatPlan < 0) {
					sTextForStatus = "Not active";
					// Below -1, as with -2 when no status came back, the removed-task text is
					// shown unless the row still reads "Not started".
					if (iStatPlan < -1 && !planDetails[1][1].equals("Not started"))
						sTextForStatus = "No status, previous task possibly removed";
					if (planType == CUSTOM_CHANNEL) {
						esbRerun.setEnabled(true);
						esbRerun.requestFocus();
					}
				}
		}
		planDetails[1][1] = sTextForStatus;

		// Only states 8-14 set timSch, so polling continues only for them.
		if (timSch > 0) {
			et = new eTimer("et1", timSch);
			et.addTimerListener(this);
			et.start();
		}
		return;
	}

	public void setReferenceButtonPanel(eSwingButPanel bp) {
		btnPanelRef = bp;
	}

	/**
	 * Shows and raises the prepared output frame once, then forgets it so later calls do nothing.
	 */
	private void showOutputWindow() {
		if (wActive != null) {
			wActive.setVisible(true);
			wActive.show();
			wActive.toFront();
			wActive = null;
		}
	}

	/**
	 * Binds a plan and prepares everything: picks visible buttons by type, resets both detail
	 * arrays, looks up an active run for a customized scan, reads the status and builds the plan
	 * and advanced tables. It must run before timer ticks or updateTables, which use these tables.
	 */
	public void showPlanProgress(Plan rPlan, int iType, AppletContext theAC) {
		plan = rPlan;
		aplc = theAC;
		planType = iType;
		bDisplayForbidden = true;
		if (planType == CUSTOM_CHANNEL || planType == MONITOR_GROUP)
			bDisplayForbidden = false;
		plan.setLxmpConnection(lxmpCon);
		esbRerun.setVisible(false);
		switch (iType) { /* those buttons is allowed/disalowed is predescribed */
			case MONITOR_GROUP:
				esbDisplay.setVisible(true);
				esbDownload.setVisible(false);
				esbMail.setVisible(false);
				break;
			case CUSTOM_CHANNEL:
				esbRerun.setVisible(true);
				esbDisplay.setVisible(true);
				esbDownload.setVisible(false);
				esbMail.setVisible(false);
				break;
			case CONNECTION_SERVICE:
			default:
				esbDisplay.setVisible(false);
		}
		this.setVisible(true);
		planDetails = new Object[planParameter.length][2];
		advDetails = new Object[advTitle.length][2];

		// Labels come from planParameter; every value starts as an empty string.
		for (int r = 0; r < 5; r++) {
			planDetails[r][0] = planParameter[r];
			planDetails[r][1] = new String("");
		}
		for (int b = 5; b < planParameter.length; b++) {
			planDetails[b][0] = new Object();
			planDetails[b][1] = new String("");
		}
		advDetails[0][0] = advTitle[0];
		advDetails[1][0] = advTitle[1];
		advDetails[2][0] = advTitle[2];
		advDetails[3][0] = advTitle[3];
		advDetails[4][0] = advTitle[4];
		advDetails[5][0] = advTitle[5];
		advDetails[6][0] = advTitle[6];
		advDetails[7][0] = advTitle[7];
		if( advTitle.length > 8 ) {
			advDetails[8][0] = advTitle[8];
		}
		for (int a = 9; a < advDetails.length; a++) {
			advDetails[ a][0] = advTitle[ a];
		}

		planDetails[0][1] = "";
		planDetails[1][1] = "Not started";
		planDetails[2][1] = "";
		tempNameStr = plan.getPlanName();
		if (tempNameStr != null)
			tempNameStr = Plan.parsePlanName(tempNameStr);
		if (tempNameStr != null)
			planDetails[0][1] = tempNameStr;

		// Looks up an active run by the key "<profile>@<host>;<plan name>-", e.g. profile admin,
		// host h1 and plan Daily give "admin@h1;Daily-". Only a two-element answer sets the unique
		// name, taken from its first entry; lookup errors are ignored.
		if (planType == CUSTOM_CHANNEL) {
			plan.setPlanType(1);
			String[] strL = null;
			try {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append( LxPortal.PROFILE );
				strBuf.append( "@" );
				strBuf.append( LxPortal.sHostName);
				strBuf.append( ";" );
				strBuf.append( plan.getPlanName() );
				strBuf.append( "-" );

				String strKey = strBuf.toString();
				strL = Plan.getActivePlans(lxmpCon, strKey);
			} catch (Exception e) {}
			if (strL != null && strL.length == 2) {
				plan.setUniquePlanName(strL[0]);
			}
		}

		// ReadPlanStatus only fills the arrays and buttons here; the tables are built from them
		// below.
		try {
			ReadPlanStatus();
		} catch (JHLException jhle) {
			jhle.printStackTrace();
			callMessageDialog(titleCC, "Failure preparing scan progress details.\nError: " + jhle.getMessage());
		}

		try {

			planTabMod = new StatusTableModel(planDetails, planTitle);
			jTablePlan = new JTable(planTabMod);
			jTablePlan.setAutoResizeMode(NORESIZE);
			jTablePlan.setRowSelectionAllowed(true);
			JTableHeader jTableHeader = jTablePlan.getTableHeader();
			jTableHeader.setReorderingAllowed(false);
			jTablePlan.setPreferredScrollableViewportSize(new java.awt.Dimension(i500, 50));
			jspPlan = new JScrollPane(jTablePlan);
			jspPlan.setHorizontalScrollBarPolicy(HPOLICY);
			jspPlan.setVerticalScrollBarPolicy(VPOLICY);
			panelStatus.add(jspPlan, BorderLayout.CENTER);

			if (planDetails[0][1] != null) {
				planDetails[0][1] = Plan.parsePlanName(planDetails[0][1].toString());
			}

			for (int i = 0; i < planParameter.length; i++) {
				jTablePlan.setValueAt(planDetails[i][0], i, 0);
				if (planDetails[i][1] != null)
					jTablePlan.setValueAt(planDetails[i][1], i, 1);
			}
			planTabMod.fireTableStructureChanged();
			planTabMod.fireTableDataChanged();
			TableView.calcColumnSizes(jTablePlan, iPlanWidth);

			// The advanced table is built last, from the advDetails just filled.
			createAdvanceTable();

		} catch (Exception e) {
			e.printStackTrace();
			sMsg = e.getMessage();
			if (sMsg == null) sMsg = "no details reported";
			callMessageDialog(titleCC, "Exception during show scan progress.\nError: " + sMsg);
		}
	}

	public void showPlanProgress(Plan rPlan, int iType, AppletContext theAC, LxActionListener lxal) {
		// Keeps the listener that the rerun editor receives later.
		this.lxal = lxal;
		showPlanProgress(rPlan, iType, theAC);
	}

	public void showPlanProgress(Channel c, int iType, AppletContext theAC, LxActionListener lxal) {

		// A null channel only shows a corrupted-state message; otherwise it is kept in cc for the
		// rerun path and its plan is shown.
		if (c == null) {
			callMessageDialog(titleCC, "This customized scan is in corrupted state.");
			return;
		}
		cc = c;
		this.lxal = lxal;
		Plan rPlan = c.getChannelPlan(); /* get the plan from channel */
		showPlanProgress(rPlan, iType, theAC);
	}

	/**
	 * Clears earlier results and marks the component busy before starting the thread, so clicks
	 * during the load are refused.
	 */
	private void startLoadThread(int iCmd) {
		sOutputError = null;
		mailStatus = null;
		bLoadThreadBusy = true;
		LoadThread ldTh = new LoadThread(this, iCmd);
		ldTh.start();
	}

	public void stopTimerThread() {
		if (et != null) {
			et.stop();
			et = null;
		}
	}

	/**
	 * Mode 0 sets a wait cursor on the portal frame, remembering LxPortal.LxCursor once; any other
	 * mode restores it only if one was remembered, so extra restores do nothing.
	 */
	private void switchCursor(int mode) {

		if (mode == 0) { //wait cursor
			if (myCursor == null)
				myCursor = LxPortal.LxCursor;
			fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		} else {

			if (myCursor != null) {
				fCursor.setCursor(myCursor);
				myCursor = null;
			}
		}
	}

	/**
	 * Polling callback. Ignored while polling is held off, a dialog is open or no timer is set. A
	 * complete bar stops the timer and disables Finish once; otherwise the status is reread, which
	 * may schedule the next tick, and a missing advanced table is built. Every tick past the
	 * guards refreshes both tables.
	 */
	public void timerTicked(String sName) {

		if (activePlanCheck == false || dlgShow == true)
			return;
		if (et == null)
			return;
		if (epb.isComplete()) {
			stopTimerThread();

			if (start_disable) {
				start_disable = false;
				if (btnPanelRef != null)
					btnPanelRef.setFinishEnabled(false);
			}

			if (planType == CUSTOM_CHANNEL) {
				jTablePlan.setValueAt(new String("Execution finished"), 1, 1);
			}
		} else {
			try {
				ReadPlanStatus();
			} catch (JHLException jhle) {
				stopTimerThread();
				jhle.printStackTrace();
				callErrorMesg("Error while retrieving scan progress.\nError: " + jhle.getMessage());
			}
			if (jTableAdvance == null) {
				createAdvanceTable();
				tabPane.setEnabledAt(1, true);
			}
		}
		updateTables();
	}

	//currently only for custom scan of plan
	private void updateTableStatus() {

		// Rereads the status after a rerun starts, resets a plan in state 3 on the server,
		// refreshes the tables and then blanks every advanced value.
		epb.reset();

		planStatus = null;
		try {
			ReadPlanStatus();
		} catch (JHLException jhle) {
			callMessageDialog(titlePPC, jhle.getMessage());
			planStatus = null;
		}
		int stat = -1;
		if (planStatus != null)
			stat = planStatus.getPlanStat();

		if (stat < 0 )
			stat = 8;

		if (stat == 3) {
			try {
				plan.setLxmpConnection(lxmpCon);
				Plan.resetPlan(plan.getUniquePlanName(), lxmpCon);
			} catch (JHLException jhle) {
				callMessageDialog(titlePPC, jhle.getMessage());
			}
		}

		updateTables();

		// Blanks the advanced values in the table only; advDetails still holds the status values.
		for (int i = 0; i < advTitle.length; i++) {
			jTableAdvance.setValueAt(advDetails[i][0], i, 0);
			jTableAdvance.setValueAt("", i, 1);
		}
		advTabMod.fireTableStructureChanged();
		advTabMod.fireTableDataChanged();

		TableView.calcColumnSizes(jTableAdvance, iAdvWidth);
		jTableAdvance.validate();
	}

	/**
	 * Copies both arrays into their tables, parsing the scan name again each time, and resizes the
	 * columns. A null value leaves the table cell as it was, so clearing an array entry does not
	 * clear the table; the advanced model and table are used after the guard, so
	 * createAdvanceTable must have run.
	 */
	private void updateTables() {

		if (planDetails[0][1] != null) {
			planDetails[0][1] = Plan.parsePlanName(planDetails[0][1].toString());
		}

		for (int i = 0; i < planParameter.length; i++) {
			if (planDetails[i][0] != null) {
				jTablePlan.setValueAt(planDetails[i][0], i, 0);
			}
			if (planDetails[i][1] != null)
				jTablePlan.setValueAt(planDetails[i][1], i, 1);
		}
		planTabMod.fireTableStructureChanged();
		planTabMod.fireTableDataChanged();
		TableView.calcColumnSizes(jTablePlan, iPlanWidth);
		jTablePlan.validate();

		if (jTableAdvance != null) {
			if (advDetails != null) {
				for (int i = 0; i < advTitle.length; i++) {
					jTableAdvance.setValueAt(advDetails[i][0], i, 0);
					if (advDetails[i][1] != null)
						jTableAdvance.setValueAt(advDetails[i][1], i, 1);
				}
			}
		}
		advTabMod.fireTableStructureChanged();
		advTabMod.fireTableDataChanged();
		TableView.calcColumnSizes(jTableAdvance, iAdvWidth);
		jTableAdvance.validate();
	}

	/**
	 * Runs processOutput for one action code off the event thread.
	 */
	static class LoadThread extends Thread {

		final int iCmd;
		private final PlanProgressComponent component;

		public LoadThread(PlanProgressComponent In, int iExec) {
			super("loadPPC");
			component = In;
			iCmd = iExec;
		}

		public void run() {
			component.processOutput(iCmd);
		}
	}
}
