/*
 * Shows a modal dialog listing the active scans of the local server and of each connected remote
 * server, re-reads them on a timer, and lets the user download, display, mail, kill or delete a
 * scan's output. initDialog must run before setVisible: it builds the server list, finds the first
 * server with scans and creates the tables and buttons. readPlanStatus rebuilds dataPlan,
 * planStatObj, vectPlanList, vectPlanState and startTimeDt, which all share the row order of the
 * scan table. Output is loaded in a LoadThread while the dialog is disabled and the timer is
 * blocked, and postOutputHandling re-enables the dialog afterwards. Handled outputs are queued in
 * toBeDeleted and removed from their servers when the window is closed.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//****************************************************************************************
//*  PlanProgressStatus
//*  Dialog showing the active scans of the local and the connected servers,
//*  their status and details, with actions on their output
//****************************************************************************************
@SuppressWarnings("serial")
public class PlanProgressStatus extends BaseClass implements ListSelectionListener,
        ChangeListener, ActionListener, TimerListener, WindowListener, ItemListener {

    /**
     * Headings for message dialogs: myMesg code 0 uses sTitle and code 1 uses pTitle.
     */
    private final static String sTitle = "Scan Overview", pTitle = "Scan Progress";

    /**
     * 30 is the Swing value for a horizontal scroll bar shown only as needed.
     */
    private final static int HSCROLL = 30;
    /**
     * Refresh period in milliseconds, given to the timer and also turned into the tooltip text of
     * jLbUpdate in initDialog.
     */
    private final static int MSECS_TIM_ACTIVE = 30000;
    /**
     * 0 is the Swing value for JTable auto-resize off, so the computed column widths are kept.
     */
    private final static int NORESIZE = 0;

    /**
     * 20 is the Swing value for a vertical scroll bar shown only as needed.
     */
    private final static int VSCROLL = 20;

    public final static String[] descTableTitle = { "Parameter", "Value" };
    /**
     * Row k of dataDesc takes descTitle[k] as its label, and fillDetailValues writes values by
     * these fixed indexes, 0 for the profile through 10 for the output, so the order here must not
     * change.
     */
    public final static String descTitle[] = { "User Profile", "Service", "Scan Name", "Sequence", "Status", "Short Description", "Question",
            "Start Date/Time", "Current Date/Time", "End Date/Time", "Output" };

    // Plan progress 3 variable names
    public final static String planTitle[] = { "Server", "Scan Name", "Status" };

    /**
     * Created lazily in setVisible(true) and set back to null by stopTimer, so a later show builds
     * a new one.
     */
    eTimer timerCtrl;
    /**
     * mailStatus holds the status line text saved before an output load, and clearStatusLine shows
     * it again only once.
     */
    private String mailServer = "", mailStatus = null;

    /**
     * dataDesc has descTitle.length rows of {label, value} for the Details tab; dataPlan has one
     * {server, scan name, state} row per scan for the Scans tab.
     */
    Object[][] dataDesc;
    Object[][] dataPlan;

    /**
     * vectPlanState holds the raw state string of each row in vectPlanList. toBeDeleted holds
     * String[5] entries {plan name, output id, user service, name-sequence, server short name} for
     * outputs already handled, which are deleted when the window closes.
     */
    Vector /* String */vectPlanState, toBeDeleted = new Vector();
    /**
     * The second width of each array is 0 until initDialog derives it from the dialog width.
     */
    int[] iDtlsWidth = { 140, 0 }, iPlanWidth = { 130, 0, 140 };

    /**
     * vectPlanList holds the full scan name of each table row. Entry i of activeOutPost is the
     * server at combo index i + 1, because index 0 is the local host.
     */
    Vector vectPlan;
    Vector vectPlanList, activeOutPost;

    /**
     * fromServerChange blocks re-entry into itemStateChanged, startFlag makes the first
     * readPlanStatus stop before touching table models, and inConstructor is cleared once
     * initDialog finishes.
     */
    boolean bJustStarted = true, bStopped = false, bMousePressed = false,
            fromServerChange, startFlag = true, window_opened = false, inConstructor = true;
    /**
     * Set when no server has active scans, so that setVisible disposes the dialog instead of
     * showing it.
     */
    boolean wrongState;

    /**
     * LxmpCons has one slot per combo entry, opened lazily by readPlanStatus. lxmpActive is the
     * connection the load thread works on and is set back to null when it ends. lxmpLocal is
     * created only by makeLocalConnection.
     */
    LxmpConnection[] LxmpCons = null;
    LxmpConnection lxmpActive = null;
    LxmpConnection lxmpLocal = null;
    /**
     * activeServers uses the same indexing as the combo box and LxmpCons: index 0 is the local
     * host and the rest are connected remote servers.
     */
    String[] activeServers;
    /**
     * remote_User_Id follows the activeServers indexing, with index 0 set to the local user id.
     * startTimeDt holds the last known start time per table row, and startTimeTemp holds the
     * previous array while rows are remapped.
     */
    String[] remote_User_Id, startTimeDt, startTimeTemp;
    String remote_User_ID;
    /**
     * planStatObj caches one status per table row, and null slots are fetched on demand.
     * tempPlanStatus is the previous array used while rows are remapped or removed.
     */
    PlanStatus[] planStatObj = null, tempPlanStatus;

    Object[][] rowData;
    /**
     * Flat list of alternating scan name and state strings as returned for the current server.
     */
    private String[] planList;

    Container conPane, contentPane;
    Frame frame;
    int width, height;

    DefaultListSelectionModel defListModel;
    LxActionListener lxAction;
    eSwingButton btnDelete, btnDisplay, btnDownload, btnKill, btnMail;
    eSwingComboBox jCbServer;
    LxmpConnection lxmp;
    Mailer mailer;
    JScrollPane sPanePlan, sPaneDesc;
    JTabbedPane tabPane;
    JTable jTablePlan, jTableDesc;
    eSwingPanelFrame pnlMain;

    eSwingPanel pnlButton, pnlDesc, pnlPlan, pnlNorth;

    StatusTableModel statModDesc, statModPlan;

    PlanStatus planStatus;
    eSwingLabel jLbServer, jLbUpdate;

    /**
     * myCursor is non-null only while a wait cursor is shown and holds the cursor to restore.
     * fCursor is the component whose cursor is switched: it becomes the parent frame during an
     * output load and is reset from fCursorSaved afterwards.
     */
    private Cursor myCursor = null;
    private Container fCursor, fCursorSaved;
    OutPost[] outPost;

    /**
     * Combo index of the server whose scans are shown, used by postOutputHandling to pick the
     * connection again.
     */
    int iActiveServer;

    /**
     * Delete details of the scan whose output was last loaded. startLoadOutput fills it and
     * postOutputHandling turns it into a pending delete.
     */
    private String[] sSubTask;

    /**
     * Error text from the load thread, shown and cleared by postOutputHandling.
     */
    private String sDisplayError;
    String sOrgTitle;

    /**
     * When true, readSelectedPlan refuses to act and asks the user to wait.
     */
    private boolean bOutputThreadBusy;
    /**
     * While true, timer ticks and the re-read in setVisible are skipped. It is read and written
     * only through synchronized methods because the timer thread also reads it.
     */
    boolean bTimerBlocked = false;

    // Constructor
    public PlanProgressStatus() {
        // jLbUpdate is built here because refreshTime writes to it during initDialog. fCursorSaved
        // keeps this dialog as the cursor target to go back to.
        super(LxPortal.parentFrame, sTitle);
        jLbUpdate = new eSwingLabel("", 120, 23);
        fCursor = this;
        fCursorSaved = fCursor;
        // Closing is left to windowClosing, which may return without closing if the user declines
        // the pending deletes.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Dispatches a button click on the selected row i. Row i indexes vectPlanList, planStatObj and
     * the table alike, so the timer is blocked during each action to stop a refresh from
     * reordering rows under it.
     */
    public void actionPerformed(ActionEvent ev) {
        int i = jTablePlan.getSelectedRow();

        // Covers both no selection and an empty scan list, since every action needs a row.
        if (i < 0 || vectPlanList.size() <= 0) {
            myMesg(0, "No scan selected for requested action.");
            return;
        }

        // Restores any status text left over from an earlier output load.
        clearStatusLine();

        String planName = vectPlanList.elementAt(i).toString();

        // Codes: 1 download, 2 mail, 3 display, 4 delete, 6 kill, and -1 for any other source.
        int iAction = requestedAction(ev.getSource());
        if (iAction == 4) {
            disableTimer(true);

            // A null cached status is fetched again; if that fails, getPlanStatusRetry has already
            // shown a message and disabled the buttons.
            if ((planStatus = planStatObj[i]) == null && !getPlanStatusRetry(i)) {
                disableTimer(false);
                return;
            }

            // check if Case to be deleted from case-description
            if (planStatus.getUserService() != null && planStatus.getUserService().lastIndexOf("- Support Portal") >= 0) {
                // For services ending in "- Support Portal", the case description keyed by this
                // output id is removed before the output itself is deleted.
                String sPlanOutPut = planStatus.getPlanOutput();

                if (sPlanOutPut != null) {
                    DownLoadDetails.deleteCaseDescription(sPlanOutPut);
                }
            }

            // Only a successful delete removes the row. That also clears the selection, so all
            // buttons are switched off.
            if (deletePlanOutput(i)) {
                removePlanFromTable(i, false);
                disableButtons(false);
            }

            disableTimer(false);
            return;
        }
        if (iAction == 1 || iAction == 2) {
            disableTimer(true);

            if ((planStatus = planStatObj[i]) == null && !getPlanStatusRetry(i)) {
                disableTimer(false);
                return;
            }

            // State 16 is reported to the user as a premature termination, so the action goes on
            // only if the user confirms with OK.
            if (planStatus.getPlanStat() == 16 &&
                    MessageDialog.okCancelMessage(pTitle, "Execution prematurely terminated.\nGenerated output possibly incomplete.", this)
                            != JOptionPane.OK_OPTION) {
                disableTimer(false);
                return;
            }

            String sPlanOutPut = planStatus.getPlanOutput();
            // Without an output id there is nothing to fetch, so the buttons are disabled and the
            // user is told.
            if (sPlanOutPut == null) {
                disableButtons(false);
                disableTimer(false);
                myMesg(1, "Output undefined for scan " + planName + ".");
                return;
            }

            // The short service name decides between saving the output on the server and loading
            // it to the client.
            String sUserService = planStatus.getShortUserService();

            // special code for system viewer --> save output instead of download
            // (bypassed when LxPortal.bDownloadTest is set)
            if (sUserService.equals("System Viewer") && !LxPortal.bDownloadTest) {
                String sMessage = null, sName = "";
                // Name the output is saved under: the parsed plan name, its sequence number and
                // the profile, joined as name-sequence@profile.
                sName = Plan.parsePlanName(planName) + "-" + Plan.ExtractSequenceNumber(planName)
                        + "@" + LxPortal.PROFILE;

                // The save runs on the event thread, so a wait cursor is shown until it returns or
                // throws.
                switchCursor(0);
                try {
                    if (lxmp.isRemote()) {
                        Plan.saveRemoteOutput(lxmp, sPlanOutPut, sName);
                    } else {
                        Plan.saveLocalOutput(lxmp, sPlanOutPut, sName);
                    }
                } catch (JHLException eselect) {
                    sMessage = eselect.getMessage();
                }
                switchCursor(1);

                // After a successful save the scan's own output is deleted, and a failed delete
                // has already shown its own message from deletePlanOutput.
                if (sMessage == null) {
                    // remove entry from table and runtime data because a
                    // download will trigger ...
                    disableButtons(false);

                    // if removal has failed, than report, else jump through ...
                    if (deletePlanOutput(i)) {
                        removePlanFromTable(i, false);
                    }

                    // This message replaces the null result whether or not the row could be
                    // removed.
                    sMessage = "Output is saved and can be viewed via Master Download.";
                }

                disableTimer(false);

                myMesg(1, sMessage);
                return;
            }

            // DownLoadDetails checks the output for this service. An invalid result ends the
            // action without a message from here.
            DownLoadDetails details = new DownLoadDetails(lxmp, sUserService, sPlanOutPut);

            if (!details.isValidData()) {
                disableTimer(false);
                return;
            }

            // Buttons go off before the load so a second click cannot start another load for the
            // same row.
            disableButtons(false);

            // A check that did not complete reports its error text, if it has any, and the action
            // stops.
            if (!details.isUpdated()) {
                disableTimer(false);
                String errMsg = details.getErrorText();
                if (errMsg != null) {
                    myMesg(1, errMsg);
                }
                return;
            }

            // check mail settings if appropriate
            if (iAction == 2 && mailer.isMailSettingsToBeDone()) {
                // Opened only for a mail action whose settings still need to be filled in.
                MailWizard wiz = new MailWizard(JOptionPane.getFrameForComponent(this), mailer);
                if (wiz == null) {
                    btnDelete.setEnabled(true);
                    btnMail.setEnabled(false);
                    disableTimer(false);
                    myMesg(1, "Failure while retrieving mail settings.");
                    return;
                }

                wiz.setVisible(true);
            }

            if (iAction == 2) {
                // Informs the user before the dialog is blocked for the mail load.
                myMesg(4, "Window is blocked until mail process is ready.");
            }

            // block parent during get output
            sOrgTitle = getTitle();
            // The original title is restored by postOutputHandling from sOrgTitle.
            setTitle(sOrgTitle + " - window is blocked until output is handled");
            // The wait cursor goes on the parent frame during the load, and postOutputHandling
            // resets fCursor to fCursorSaved.
            fCursor = LxPortal.parentFrame;
            switchCursor(0);
            // Input stays blocked until postOutputHandling calls setEnabled(true). The timer also
            // stays blocked until then.
            setEnabled(false);

            // all is ok, so now start the get output for mail or downlaod in
            // separate process in order to prevent blocking
            lxmpActive = lxmp;
            startLoadThread(i, iAction);
            return;
        }

        // Display needs no status check here; startLoadOutput fetches a missing status itself.
        if (iAction == 3) {
            disableTimer(true);

            // here to retrieve
            sOrgTitle = getTitle();
            setTitle(sOrgTitle + " - window is blocked until output view is ready");
            fCursor = LxPortal.parentFrame;
            switchCursor(0);
            setEnabled(false);

            // all is ok, so now start the get output for display in
            // separate process in order to prevent blocking
            lxmpActive = lxmp;
            startLoadThread(i, iAction);
            return;
        }

        if (iAction == 6) { // 'Kill Scan' button
            if (i < 0) {
                return;
            }

            // Killing needs the user's OK, and nothing happens if the user cancels.
            if (MessageDialog.okCancelMessage(pTitle, "Killing scan may corrupt output of some steps.",
                    this) == JOptionPane.OK_OPTION) {
                try {
                    disableTimer(true);
                    planStatus = planStatObj[i];

                    // The abort is addressed by name-sequence, the same key used for resetPlan and
                    // the delete list.
                    if (!Plan.abortPlan(planStatus.getPlanName() + "-" + planStatus.getPlanSequence(), lxmp)) {
                        disableTimer(false);
                        myMesg(1, "Kill scan failed.");
                        return;
                    }

                    // The listener is removed while the state cell is written, so the write does
                    // not start readSelectedPlan through valueChanged.
                    defListModel.removeListSelectionListener(this);
                    jTablePlan.setValueAt(new String("Scan is being killed"), i, 2);
                    setSelectedRow(i);
                    defListModel.addListSelectionListener(this);

                    // State 18 is set locally to match the "Scan is being killed" text shown in
                    // the row, before the server is asked again.
                    planStatObj[i].changePlanState(18);
                    // The new status replaces the cached one only if the server already reports
                    // state 16 or 15; otherwise the local state 18 stays.
                    PlanStatus newStatus = Plan.getPlanStatus(vectPlanList.elementAt(i).toString(), lxmp);
                    disableTimer(false);

                    int istat;

                    if (newStatus != null) {
                        // its just a check to see if we are really in error state
                        // when our abort returned normally
                        if ((istat = newStatus.getPlanStat()) == 16 || istat == 15) {
                            planStatObj[i] = newStatus;
                        }
                    }

                    // update GUI
                    updatePPGUI();
                    // Turned off after updatePPGUI, which would enable it again for a scan that is
                    // not ready.
                    btnKill.setEnabled(false);

                    // With the Details tab present, the view goes back to the Scans tab and the
                    // row is selected again.
                    if (tabPane.getTabCount() > 1) {
                        overviewTab();
                        setSelectedRow(i);
                    }
                } catch (JHLException ex) {
                    String errText = ex.getMessage();

                    // An exception without a message is reported by its class name.
                    if (errText == null) {
                        errText = "JHL exception [" + ex.getClass().getName() + "]";
                    }

                    myMesg(1, errText);
                }

                // Also reached after a failed kill, so the timer is never left blocked after the
                // confirmation.
                disableTimer(false);
            }
        }
    }

    /**
     * Builds one line "server: name-sequence" per pending delete, grouped in the order of
     * activeServers. For example an entry with server "hostA" and key "scan-3" gives "hostA:
     * scan-3\n".
     */
    private String buildDeleteDetails() {
        String sInfo = "";
        String[] saDel;
        String sTemp;

        for (int j = 0; j < activeServers.length; j++) {
            sTemp = getServerName(j);

            for (int i = 0; i < toBeDeleted.size(); i++) {
                saDel = (String[]) toBeDeleted.elementAt(i);

                if (saDel[4].equals(sTemp)) {
                    sInfo += sTemp + ": " + saDel[3] + "\n";
                }
            }
        }

        return sInfo;
    }

    /**
     * Shows the saved status text once and then forgets it, so repeated calls do nothing.
     */
    private void clearStatusLine() {
        if (mailStatus != null) {
            LxPortal.statusShow(mailStatus);
            mailStatus = null;
        }
    }

    /**
     * Closes every opened per-server connection and the local one. The field lxmp is reused as the
     * loop variable and is left null.
     */
    private void closeUsedConnections() {
        if (LxmpCons != null) {
            for (int j = 0; j < LxmpCons.length; j++) {
                if ((lxmp = LxmpCons[j]) != null) {
                    lxmp.closeLxmpConnection();
                    LxmpCons[j] = null;
                    lxmp = null;
                }
            }
        }

        if (lxmpLocal != null) {
            lxmpLocal.closeLxmpConnection();
            lxmpLocal = null;
        }
    }

    /**
     * Deletes a scan's output and resets the scan on the current server connection. It returns
     * true only when the reset succeeds.
     */
    private boolean deletePlanOutput(int row) {
        PlanStatus planStatus = planStatObj[row];
        String sPlanName = planStatus.getPlanName();
        boolean bContinue = false;

        // Only these plan states allow deletion; any other state produces a message and false.
        switch (planStatus.getPlanStat()) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 15:
            case 16:
            case 17:
                bContinue = true;
                break;

            default:
                break;
        }

        if (!bContinue) {
            plainMesg("Scan " + sPlanName + " cannot be deleted.\nSstate is " + planStatus.getPlanState() + ".");
            return false;
        }

        // log information for final delete
        saveDetailsForDelete(planStatus, 1, lxmp.getShortHostName());
        // end log
        try {
            // The call before this try passes action 1, which drops any pending entry for this
            // scan so that windowClosing does not delete it a second time. A failed output delete
            // only warns, and the scan is still reset.
            String sPlanOutPut = planStatus.getPlanOutput();

            if (sPlanOutPut != null) {
                if (!Plan.deleteOutput(lxmp, sPlanOutPut)) {
                    plainMesg("Warning: failed to delete output of scan " + sPlanName);
                }
            }

            // Delete option passed to resetPlan: 0 without a service, 1 for services ending in "-
            // CustomScan", 2 for any other service.
            int idelOption;

            String sUserService = planStatus.getUserService();

            if (sUserService == null) {
                idelOption = 0;
            } else if (sUserService.endsWith("- CustomScan")) {
                idelOption = 1;
            } else {
                idelOption = 2;
            }

            // warning: check if you have to add this to postponed delete as well
            if (!Plan.resetPlan(sPlanName + "-" + planStatus.getPlanSequence(), lxmp, idelOption)) {
                // A failed reset returns false, so the caller keeps the row in the table.
                plainMesg("Error occurred while deleting scan " + sPlanName + ".");
                return false;
            }
        } catch (JHLException e) {
            plainMesg(e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Runs the postponed deletes on close. Entry k is matched to server j by short name and
     * deleted through LxmpCons[j], and each failure is reported with the plan name.
     */
    private void deleteProcessedTasks() {
        String sServerName, sLastErr;
        String[] saDel;

        for (int j = 0; j < activeServers.length; j++) {
            // process all entries for this server (if any)
            sServerName = getServerName(j);

            for (int k = 0; k < toBeDeleted.size(); k++) {
                saDel = (String[]) toBeDeleted.elementAt(k);

                if (saDel[4].equals(sServerName)) {
                    if ((sLastErr = postponedDelete(LxmpCons[j], saDel[1], saDel[3], saDel[2])) != null) {
                        myMesg(3, saDel[0] + ": " + sLastErr);
                    }
                }
            }
        }
    }

    /**
     * All output buttons go off, and only the kill button follows the argument.
     */
    private void disableButtons(boolean bKillEnabled) {
        btnDisplay.setEnabled(false);
        btnDownload.setEnabled(false);
        btnDelete.setEnabled(false);
        btnMail.setEnabled(false);
        btnKill.setEnabled(bKillEnabled);
    }

    /**
     * Synchronized together with isTimerDisabled because timer ticks read the flag from the
     * timer's thread.
     */
    private synchronized void disableTimer(boolean bWhat) {
        bTimerBlocked = bWhat;
    }

    /**
     * Restores any wait cursor before the connections are closed and the dialog is disposed.
     */
    public void dispose() {
        // reset temporary cursor pointer
        switchCursor(1);

        closeUsedConnections();
        super.dispose();
    }

    /**
     * Fills column 1 of dataDesc from planStatus. The argument services is the table row used to
     * index startTimeDt. A non-null planState overrides the state text stored in the status.
     */
    private void fillDetailValues(int services, String planState) {
        // below is special case for inconsistency in DB
        if (planStatus == null) {
            dataDesc[4][1] = "Inactive";
            return;
        }

        // preloading variables with database entries
        dataDesc[0][1] = planStatus.getShortUserProfileName();
        dataDesc[1][1] = planStatus.getShortUserService();
        dataDesc[2][1] = planStatus.getShortPlanName();
        dataDesc[3][1] = planStatus.getPlanSequence();

        // fill in for status
        if (planState != null) {
            dataDesc[4][1] = planState;
        } else {
            dataDesc[4][1] = planStatus.getPlanState();
        }

        dataDesc[5][1] = planStatus.getShortDescription();
        dataDesc[6][1] = planStatus.getQuestion();

        // fill in times: (start...) (now ...), (end ...)
        String[] times;

        // The time array is read as start, now and end. A known start is stored for the row so
        // that later reads without a start time still show it.
        if ((times = planStatus.getTimeArray()) != null) {
            dataDesc[7][1] = times[0]; // start
            dataDesc[8][1] = times[1]; // now
            dataDesc[9][1] = times[2]; // end

            if (times[0] != null) {
                startTimeDt[services] = times[0]; // override start with better
                // information
            } else {
                dataDesc[7][1] = startTimeDt[services];
            }
            // problem --> this could be inconsistent because we
            // do not know if we already changed the vector by deletes
        } else {
            dataDesc[7][1] = startTimeDt[services];
            dataDesc[8][1] = "";
            dataDesc[9][1] = "";
        }

        dataDesc[10][1] = planStatus.getPlanOutput();

        // The model is null during the first read in initDialog, before the Details table exists;
        // the data is given to it there.
        if (statModDesc != null) {
            statModDesc.setDataVector(dataDesc, descTableTitle);
            statModDesc.fireTableStructureChanged();
            statModDesc.fireTableDataChanged();
            TableView.calcColumnSizes(jTableDesc, iDtlsWidth);
        }
    }

    private String[] filterMultiMachinePlans(String[] saPlans) {
        String[] rc = null;
        Vector vecPlans = new Vector(), vecProps = new Vector();
        String sKey;

        if (saPlans == null) {
            return rc;
        }

        sKey = "@multi@" + LxPortal.PROFILE + "@";

        for (int k = 0; k < saPlans.length; k += 2) {
            if (saPlans[k].indexOf(sKey) < 0) { // ok if we have no match with
                // this key
                vecPlans.addElement(saPlans[k]);
                vecProps.addElement(saPlans[k + 1]);
            }
        }

        if (vecPlans.size() <= 0) { // return with null while there are no
            // entries
            return rc;
        }

        // ok, now transform object vecs to the narrow array used before
        int k = 0;
        // The kept pairs are packed back into the same alternating layout.
        rc = new String[vecPlans.size() * 2];
        for (int j = 0; j < rc.length; j += 2) {
            rc[j] = vecPlans.elementAt(k).toString();
            rc[j + 1] = vecProps.elementAt(k).toString();
            k++;
        }

        return rc;
    }

    /**
     * Stops the timer if the dialog is finalized while it is still running.
     */
    public void finalize() {
        stopTimer();
    }

    /**
     * Builds activeServers and the combo entries: index 0 is the local host and the remote servers
     * follow in the order they are found. Sizes LxmpCons to match, with every slot left null to be
     * opened on first use.
     */
    private void getExistingServers() {
        lxAction = getTreeMenuPane();
        activeServers = null;

        if ((outPost = lxAction.getTreeRemoteServers()) == null) {
            // no servers avaliable
        } else {
            String[] saServ = null;
            int[] iaPort = null;
            int k = 0;

            // saServ and iaPort are sized for all remote servers, but only the first k slots are
            // filled with connected ones. iaPort and remote_User_Id get one extra slot for the
            // local host at index 0.
            if (outPost.length > 0) {
                saServ = new String[outPost.length];
                iaPort = new int[outPost.length + 1];
                iaPort[0] = LxPortal.HOSTPORT;
                remote_User_Id = new String[outPost.length + 1];
                activeOutPost = new Vector();

                for (int i = 0; i < outPost.length; i++) {
                    // Only servers reported as up and connected are offered.
                    if (outPost[i].isServerUpAndConnected(false, true)) {
                        activeOutPost.addElement(outPost[i]);
                        saServ[k] = outPost[i].getHostAndIP();
                        iaPort[k + 1] = outPost[i].getRemotePort();
                        remote_User_Id[k + 1] = outPost[i].getUserID();
                        k++;
                    }
                }
            }

            // A combo entry is the name before any ';' plus ":" and the port; "hostB;x" with port
            // 8080 gives "hostB:8080".
            if (k > 0) { // ok, we have something to get aware of
                activeServers = new String[k + 1];
                activeServers[0] = LxPortal.sHostName;

                for (int j = 0; j < k; j++) {
                    activeServers[j + 1] = saServ[j];
                }

                for (int i = 0; i < activeServers.length; i++) {
                    String sTemp = activeServers[i];
                    int iTemp = sTemp.indexOf(";");

                    if (iTemp >= 0) { // extract short-name from longname
                        sTemp = sTemp.substring(0, iTemp);
                    }

                    jCbServer.addItem(sTemp + ":" + iaPort[i]);
                }
            }
        }

        // With no connected remote servers, only the local host is listed, and its entry has no
        // port.
        if (activeServers == null) {
            activeServers = new String[1];
            activeServers[0] = LxPortal.sHostName;
            jCbServer.addItem(activeServers[0]);
            remote_User_Id = new String[1];
        }

        // activeServers.length will be 1 if no remote servers are available
        LxmpCons = new LxmpConnection[activeServers.length];

        for (int i = 0; i < activeServers.length; i++) {
            LxmpCons[i] = null;
        }

        // Slot 0 exists in both branches because both sizes are at least 1.
        remote_User_Id[0] = LxPortal.USERID;
    }

    /**
     * Returns the index of sPlanName in the previous row list, or -1 when it is absent or the list
     * is null or empty. It lets readPlanStatus carry cached data over to the new row order.
     */
    private int getOldNumber(String sPlanName, Vector vZwo) {
        if (vZwo == null || vZwo.size() <= 0) {
            return -1;
        }

        for (int j = 0; j < vZwo.size(); j++) {
            if (sPlanName.equals((String) vZwo.elementAt(j))) {
                return j;
            }
        }

        return -1;
    }

    /**
     * Fetches a fresh status for the row and caches it in planStatObj. On failure it disables the
     * buttons, shows the reason and returns false.
     */
    private boolean getPlanStatusRetry(int row) {
        boolean bResult = false;
        String sPlanName = vectPlanList.elementAt(row).toString();
        String reason = null;

        try {
            planStatus = Plan.getPlanStatus(sPlanName, lxmp);
        } catch (JHLException e) {
            reason = e.getMessage();
        }

        if (planStatus == null) {
            disableButtons(false);
            myMesg(1, "Failed to obtain status information for scan " + sPlanName
                    + (reason == null ? "." : ".\n" + reason));
        } else {
            planStatObj[row] = planStatus;
            bResult = true;
        }

        return bResult;
    }

    /**
     * Returns the server name before the first ';', or the whole entry if there is none, for
     * example "hostB;x" gives "hostB". This short name is also the server key in toBeDeleted
     * entries.
     */
    private String getServerName(int iServIndex) {
        String sName = activeServers[iServIndex];
        int iPos = sName.indexOf(";");

        if (iPos > 0) {
            return sName.substring(0, iPos);
        }

        return sName;
    }

    /**
     * Returns the text after the last '-', with any leading space kept, so "x - CustomScan" gives
     * " CustomScan". It returns null for null input or input without a '-'.
     */
    private String getServiceName(String sUserService) {
        String rc = null;
        int iPos;

        if (sUserService != null) {
            if ((iPos = sUserService.lastIndexOf("-")) >= 0) {
                rc = sUserService.substring(iPos + 1);
            }
        }

        return rc;
    }

    /**
     * Finds the current row whose status has the output id in saTask[1], because rows may have
     * moved while the output was loading. It returns -1 and logs to the console when no row
     * matches.
     */
    private int getTaskIndex(String[] saTask) {
        int rc = -1;

        if (saTask == null) {
            return rc;
        }

        for (int j = 0; j < planStatObj.length; j++) {
            if (planStatObj[j] != null && planStatObj[j].getPlanOutput() != null
                    && planStatObj[j].getPlanOutput().equals(saTask[1])) {
                rc = j;
                break;
            }
        }

        if (rc < 0) { // if missing for some reason this is catastrophic
            LxmpUtils.ConsMesg("PPS.getTaskIndex (" + saTask[0] + ", " + saTask[1] + ") failed");
        }

        return rc;
    }

    /**
     * Builds the dialog and must run before setVisible. When no server has active scans it sets
     * wrongState and returns before creating tables or buttons.
     */
    public void initDialog() {
        width = super.getWidth();
        height = super.getHeight();

        setSize(width, height);
        setResizable(false);

        // The scan-name column gets the width left after the two fixed columns, and the value
        // column gets the width left after the label column.
        iPlanWidth[1] = width - 300;
        iDtlsWidth[1] = width - 170;

        // title of the dialog
        String sTitle = "Scan Overview";
        setTitle(sTitle);

        setModal(true);
        setDialogLocation(width, height);

        contentPane = getContentPane();
        conPane = contentPane;

        // Walks up the parent chain to the enclosing Frame, which is later handed to the download
        // call.
        while (!(conPane instanceof Frame)) {
            conPane = conPane.getParent();
        }

        frame = (Frame) conPane;

        contentPane.setLayout(new BorderLayout());
        window_opened = true;

        jLbServer = new eSwingLabel("Select Server");

        // tooltip shows the check interval in seconds (with milliseconds if any)
        int iSecs = MSECS_TIM_ACTIVE / 1000;
        // For 30000 ms: iSecs is 30 and iMsecs is 0, so the text is "30 seconds". For 30500 ms it
        // would be "30.500 seconds".
        int iMsecs = MSECS_TIM_ACTIVE - 1000 * iSecs;
        String sFraction = "";

        if (iMsecs > 0) {
            String sMsecs;

            // Left-pads the milliseconds to three digits, so 5 becomes "005".
            for (sMsecs = "" + iMsecs; sMsecs.length() < 3; sMsecs = "0" + sMsecs) {
            }

            sFraction = "." + sMsecs;
        }

        jLbUpdate.setToolTipText("Server is checked every " + iSecs + sFraction + " seconds");
        refreshTime();

        eSwingPanel pnl1 = new eSwingPanel(false);
        pnl1.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnl1.add(jLbUpdate, BorderLayout.EAST);

        // create pnl2
        jCbServer = new eSwingComboBox();
        jCbServer.setBounds(0, 0, 150, 21);
        jCbServer.setToolTipText("Select the server from the existing ones");

        eSwingPanel pnl2 = new eSwingPanel(false);
        pnl2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnl2.add(jLbServer);
        pnl2.add(jCbServer);

        // create north panel
        pnlNorth = new eSwingPanel(false);
        pnlNorth.setLayout(new BorderLayout(5, 5));
        pnlNorth.add(pnl2, BorderLayout.WEST);
        pnlNorth.add(pnl1, BorderLayout.EAST);

        // dummy creation to keep it out of scoping
        rowData = new Object[1][2];
        rowData[0][0] = new Object();
        rowData[0][1] = new Object();

        tabPane = new JTabbedPane();
        LxPortal.setMainFont(tabPane);

        // select the first server with active scans
        getExistingServers();

        // Reads each server in combo order and stops at the first one whose read produced table
        // data. While startFlag is set, that read fills the arrays and returns before touching the
        // table models.
        int i = 0;

        while (i < jCbServer.getItemCount()) {
            readPlanStatus(i);

            if (dataPlan != null) {
                iActiveServer = i;
                break;
            }

            i++;
        }

        if (dataPlan == null) {
            String sMessage;
            String sSrv;
            int iPos;

            // Makes setVisible dispose the dialog instead of showing it.
            wrongState = true;

            // The message names the local host, and also the one remote server when there is
            // exactly one.
            switch (activeServers.length) {
                case 1:
                    sMessage = "No active scans at this moment.";

                    if (outPost != null && outPost.length > 0) {
                        sMessage = "No active scans in " + activeServers[0]
                                + " and connected servers at this moment.";
                    }

                    break;

                case 2:
                    sSrv = activeServers[1];
                    if ((iPos = sSrv.indexOf(";")) > 0) {
                        sSrv = sSrv.substring(0, iPos);
                    }

                    sMessage = "No active scans in " + activeServers[0] + " and " + sSrv
                            + " at this moment.";
                    break;

                default:
                    sMessage = "No active scans in " + activeServers[0]
                            + " and connected servers at this moment.";
                    break;
            }

            myMesg(0, sMessage);

            // ok ... try again later
            inConstructor = false;
            return;
        }

        // Created only when there are scans; updatePPGUI checks it for the mail button.
        mailer = new Mailer(true);

        // now, it is save to continnue
        jCbServer.setSelectedIndex(i); // just in case of modifications in IF
        // ....
        jCbServer.addItemListener(this);

        //
        // create panels and set to borderLayout
        //
        pnlMain = new eSwingPanelFrame("Scan Status");
        pnlMain.setLayout(new BorderLayout(5, 5));

        // Construct Plan Panel
        pnlPlan = new eSwingPanel(true);
        pnlPlan.setLayout(new BorderLayout());

        statModPlan = new StatusTableModel(dataPlan, planTitle);

        // A single-selection model shared with jTablePlan. Code that writes table cells removes
        // this listener first so the write does not trigger readSelectedPlan.
        defListModel = new DefaultListSelectionModel();
        defListModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        defListModel.addListSelectionListener(this);

        jTablePlan = new JTable(statModPlan, null, defListModel);
        jTablePlan.setAutoResizeMode(NORESIZE);
        jTablePlan.getTableHeader().setReorderingAllowed(false);
        jTablePlan.setPreferredScrollableViewportSize(new Dimension(width - 15, height - 50));

        sPanePlan = new JScrollPane(jTablePlan);
        sPanePlan.setHorizontalScrollBarPolicy(HSCROLL);
        sPanePlan.setVerticalScrollBarPolicy(VSCROLL);
        pnlPlan.add(sPanePlan, BorderLayout.CENTER);

        // Construct PlanDesc (Description) / details Panel
        pnlDesc = new eSwingPanel(true);
        pnlDesc.setLayout(new BorderLayout());

        statModDesc = new StatusTableModel(dataDesc, descTableTitle);
        jTableDesc = new JTable(statModDesc);
        jTableDesc.setPreferredScrollableViewportSize(new Dimension(width - 15, height - 50));
        sPaneDesc = new JScrollPane(jTableDesc);
        jTableDesc.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTableDesc.setRowSelectionAllowed(false);
        jTableDesc.getTableHeader().setReorderingAllowed(false);
        sPaneDesc.setHorizontalScrollBarPolicy(HSCROLL);
        sPaneDesc.setVerticalScrollBarPolicy(VSCROLL);
        pnlDesc.add(sPaneDesc, BorderLayout.CENTER);

        tabPane.add(pnlPlan, "Scans");

        tabPane.add(pnlDesc, "Details");
        // Details stay disabled until a row is selected and its status is known.
        tabPane.setEnabledAt(1, false); // disable desc Panel

        pnlMain.add(pnlNorth, BorderLayout.NORTH);
        pnlMain.add(tabPane, BorderLayout.CENTER);

        // add to content pane
        contentPane.add(pnlMain, BorderLayout.CENTER);

        // create and manage buttons
        pnlButton = new eSwingPanel(width, 40, false);
        pnlButton.setMinimumSize(new Dimension(width, 40));
        pnlButton.setPreferredSize(new Dimension(width, 40));
        pnlButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 10));

        btnDownload = new eSwingButton("Download");
        btnDownload.setToolTipText("Download the output");
        btnDisplay = new eSwingButton("Display");
        btnDisplay.setToolTipText("Display the output");
        btnMail = new eSwingButton("Mail");
        btnMail.setToolTipText("Mail the output");
        btnDelete = new eSwingButton("Delete");
        btnDelete.setToolTipText("Delete generated output and associated temporary scan.");
        btnKill = new eSwingButton("Kill Scan");
        btnKill.setToolTipText("Kill running scan");

        pnlButton.add(btnDownload);
        pnlButton.add(btnDisplay);
        pnlButton.add(btnMail);
        pnlButton.add(btnKill);
        pnlButton.add(btnDelete);

        contentPane.add(pnlButton, BorderLayout.SOUTH);

        //
        // Action Listener
        //
        tabPane.addChangeListener(this);
        btnDownload.addActionListener(this);
        btnDisplay.addActionListener(this);
        btnKill.addActionListener(this);
        btnMail.addActionListener(this);
        btnDelete.addActionListener(this);

        // add window listner
        addWindowListener(this);
        jTablePlan.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTablePlan.addMouseListener(new PlanProgressStatusClosure(this));

        // update table content and disable buttons
        disableButtons(false);
        TableView.calcColumnSizes(jTablePlan, iPlanWidth);
        TableView.calcColumnSizes(jTableDesc, iDtlsWidth);
        setSelectedRow(0);
        inConstructor = false;
    }

    /**
     * Synchronized read of the flag set by disableTimer.
     */
    private synchronized boolean isTimerDisabled() {
        return bTimerBlocked;
    }

    /**
     * Switches the table to the server chosen in the combo. Only SELECTED events from jCbServer
     * are handled, and fromServerChange blocks re-entry while the switch is running.
     */
    public void itemStateChanged(ItemEvent ev) {
        if (ev.getStateChange() != ItemEvent.SELECTED) {
            return;
        }

        if (ev.getSource() != jCbServer) {
            return;
        }

        if (fromServerChange) {
            return;
        }

        // Puts back the label that updatePPGUI changes to "Save" for System Viewer scans.
        if (btnDownload != null) {
            btnDownload.setText("Download");
        }

        fromServerChange = true;
        iActiveServer = jCbServer.getSelectedIndex();

        // Passing -1 makes readPlanStatus use the combo's current index.
        readPlanStatus(-1);
        refreshTime();

        if (vectPlanList.size() <= 0) {
            myMesg(0, "There are no active scans available in " + jCbServer.getSelectedItem());
        }

        if (jTablePlan != null && jTablePlan.getRowCount() > 0) {
            jTablePlan.clearSelection();
        }

        overviewTab();

        fromServerChange = false;
        updatePPGUI();
    }

    /**
     * Opens the local connection once and reuses it after that. It returns null if opening fails,
     * after showing the error.
     */
    private LxmpConnection makeLocalConnection() {
        if (lxmpLocal == null) {
            lxmpLocal = new LxmpConnection();

            try {
                lxmpLocal.openLxmpConnection();
            } catch (UnknownHostException e) {
                myMesg(1, e.getMessage());
                lxmpLocal = null;
            } catch (IOException e) {
                myMesg(1, e.getMessage());
                lxmpLocal = null;
            }
        }

        return lxmpLocal;
    }

    /**
     * Shows an OK dialog whose heading depends on wo: 0 overview, 1 progress, 2 scan result, 3
     * deleted scans, 4 mail. Any other value gives a null heading.
     */
    private void myMesg(int wo, String msg) {
        String sHead;

        switch (wo) {
            case 0:
                sHead = sTitle;
                break;

            case 1:
                sHead = pTitle;
                break;

            case 2:
                sHead = "Scan Result";
                break;

            case 3:
                sHead = "Deleted Processed Scans";
                break;

            case 4:
                sHead = "Mail Output";
                break;

            default:
                sHead = null;
                break;
        }

        MessageDialog.okMessage(sHead, msg, this);
    }

    /**
     * Goes back to the Scans tab and disables Details, which is reselected only after a row is
     * picked again.
     */
    private void overviewTab() {
        int i = tabPane.getTabCount();

        if (i > 0) {
            tabPane.setSelectedIndex(0); // 0 refers to the index of the tab
            // 'Scans'

            if (i > 1) {
                tabPane.setEnabledAt(1, false);
            }
        }
    }

    /**
     * Cuts at the first '@' when it is past position 0, then at the last "- " when it is past
     * position 0, then trims. Example: "Disk Check - 12@P@h" gives "Disk Check - 12", then "Disk
     * Check ", then "Disk Check". Null gives "".
     */
    private String parseName(String sIn) {
        String rc = "";
        int iPos;

        if (sIn != null) {
            if ((iPos = sIn.indexOf("@")) > 0) {
                rc = sIn.substring(0, iPos);
            } else {
                rc = sIn;
            }

            if ((iPos = rc.lastIndexOf("- ")) > 0) {
                rc = rc.substring(0, iPos);
            }

            rc = rc.trim();
        }

        return rc;
    }

    /**
     * Message dialog with the fixed heading "Scan Status".
     */
    private void plainMesg(String msg) {
        MessageDialog.Message(this, msg, "Scan Status", -1, -1);
    }

    /**
     * Restores the dialog after an output load. The cursor is reset while fCursor still points at
     * the parent frame, and only then is the target set back.
     */
    final void postOutputHandling() {
        switchCursor(1);
        fCursor = fCursorSaved;

        // Title and enabled state are restored, undoing what actionPerformed set before the load
        // started.
        clearStatusLine();
        setTitle(sOrgTitle);
        setEnabled(true);

        // now check if global parameters did not change
        int iTaskIndex = getTaskIndex(sSubTask);
        int iNewPos = 1;

        // The load error is shown before the dialog is refreshed.
        if (sDisplayError != null) { // insert it here to prevent wrong display position of dialog
            myMesg(2, sDisplayError);
            sDisplayError = null;
        }

        lxmp = LxmpCons[iActiveServer]; // overwrite while display output is ready and a new selection has been done

        // The loaded output becomes a pending delete with action 0. If its row is gone, the saved
        // entry from the load is used as it is; otherwise the entry is rebuilt from the current
        // row and connection.
        if (sSubTask != null) {
            // check if we are still in a steady state
            if (iTaskIndex < 0) { // must be processed at the very end
                saveDetailsForDelete(sSubTask, 0);
            } else {
                // normally at this place the table rows should be intact
                // so we can do a cheat here and use lxmp as it is now
                saveDetailsForDelete(planStatObj[iTaskIndex], 0, lxmp.getShortHostName());
            }
        }

        // Lifts the block set when the action started.
        disableTimer(false);

        if (iNewPos != 0) {
            updatePPGUI();
        }

        // Points lxmp at the server now selected in the combo, which may differ from
        // iActiveServer.
        lxmp = LxmpCons[jCbServer.getSelectedIndex()]; // just to have a consistent pointer that is not used for selected OutPost
    }

    /**
     * Deletes an output and then resets its scan. Exceptions from either step count as failure,
     * and the reset is tried even if the output delete failed. It returns null on success,
     * otherwise a message; if both steps fail the message is "failed to delete output structure;
     * failed to delete scan administration.".
     */
    private String postponedDelete(LxmpConnection lxmp, String outputId, String planName,
            String userService) {
        String sFatal = null;
        boolean bOk;

        if (outputId != null) {
            bOk = false;

            try {
                bOk = Plan.deleteOutput(lxmp, outputId);
            } catch (Exception ex) {
            }

            if (!bOk) {
                sFatal = "failed to delete output structure";
            }
        }

        // now try to delete the scan as well
        int idelOption = 0;

        if (userService != null) {
            idelOption = 2;

            if (userService.endsWith("- CustomScan")) {
                idelOption = 1;
            }
        }

        bOk = false;

        try {
            bOk = Plan.resetPlan(planName, lxmp, idelOption);
        } catch (Exception ex) {
        }

        if (!bOk) {
            if (sFatal == null) {
                sFatal = "failed to delete scan administration.";
            } else {
                sFatal += "; failed to delete scan administration.";
            }
        }

        return sFatal;
    }

    // reads the active scans of the given server (or the selected one when
    // negative) into the scan and details tables
    private synchronized void readPlanStatus(int selectedServerIndex) {
        int i, j;
        String sTemp;
        PlanStatus planstat;

        // A negative index means the server selected in the combo, and nothing happens if there is
        // no selection.
        if (selectedServerIndex < 0) {
            selectedServerIndex = jCbServer.getSelectedIndex();
        }

        if (selectedServerIndex < 0) {
            return;
        }

        // A missing connection is opened now. Index 0 uses a null OutPost for the local host, and
        // index k uses activeOutPost entry k - 1.
        if ((lxmp = LxmpCons[selectedServerIndex]) == null) {
            OutPost outPostNew = null;

            if (selectedServerIndex > 0) {
                outPostNew = (OutPost) activeOutPost.elementAt(selectedServerIndex - 1);
                // update remote_User_Id
                remote_User_Id[selectedServerIndex] = outPostNew
                        .getUserID(remote_User_Id[selectedServerIndex]);
            }

            // A failed open leaves the slot null, so the next read tries again.
            lxmp = new LxmpConnection(outPostNew);

            try {
                if (!lxmp.openLxmpConnection()) {
                    plainMesg("Connection cannot be opened to " + lxmp.getIPAddress() + ":" + lxmp.getPort());
                    return;
                }
            } catch (IOException e) {
                stopTimer();
                plainMesg(e.getMessage());
                return;
            }

            lxmp.setHostName(getServerName(selectedServerIndex)); // the name the delete list is kept by
            LxmpCons[selectedServerIndex] = lxmp;
        }

        try {
            // The old status array is kept so its entries can be moved to their new rows.
            tempPlanStatus = planStatObj;
            // Lists the active scans for an argument built from the profile and the local host
            // name, and drops multi-machine entries.
            planList = filterMultiMachinePlans(Plan.getActivePlans(lxmp,
                    LxPortal.PROFILE + "@" + LxPortal.sHostName + ";"));

            if (planList != null && planList.length > 0) {
                int[] iaCombName = null;
                Object[][] oldDataPlan = dataPlan;

                // extracting the plan details running at remote host

                Vector vZwo = vectPlanList;

                vectPlanList = new Vector();
                vectPlanState = new Vector();
                // iaCombName[n] is the old row of new row n, or -1 for a new scan. Example: old
                // rows {A, B} and new rows {B, C} give {1, -1}.
                iaCombName = new int[planList.length / 2];

                for (i = 0; i < planList.length; i += 2) {
                    vectPlanList.addElement(planList[i]);
                    iaCombName[i / 2] = getOldNumber(planList[i], vZwo);
                    vectPlanState.addElement(planList[i + 1]);
                }

                // now we can fill what we really have set
                dataPlan = new Object[vectPlanList.size()][3];
                planStatObj = new PlanStatus[vectPlanList.size()];

                startTimeTemp = startTimeDt;
                startTimeDt = new String[vectPlanList.size()];

                // Rebuilt with the labels in column 0, and fillDetailValues fills column 1 below.
                dataDesc = new Object[descTitle.length][2];

                for (i = 0; i < descTitle.length; i++) {
                    dataDesc[i][0] = (Object) descTitle[i];
                }

                // reset all information matching this shortserver name
                String sShortHost = lxmp.getShortHostName();

                for (i = 0; i < vectPlanList.size(); i++) {
                    // Column 0 shows the short host name of the connection used for this read.
                    dataPlan[i][0] = sShortHost;
                    sTemp = "";

                    if (vectPlanList.elementAt(i) != null) {
                        sTemp = parseName(vectPlanList.elementAt(i).toString());
                    }

                    dataPlan[i][1] = sTemp;
                    dataPlan[i][2] = vectPlanState.elementAt(i); // this is on
                    // purpose not the
                    // status as it is
                }

                // produce start times and newly added old status objects
                if (tempPlanStatus != null && tempPlanStatus.length > 0) {
                    for (i = 0; i < vectPlanList.size(); i++) {
                        if ((j = iaCombName[i]) >= 0) {
                            planstat = tempPlanStatus[j];

                            if (planstat != null) { // old status can be null
                                planstat.changePlanState(PlanStatus
                                        .stateToInt((String) vectPlanState.elementAt(i)));
                            }

                            planStatObj[i] = planstat;
                        } else {
                            planStatObj[i] = null;
                        }

                    }
                }

                // now do something similar for start times
                if (startTimeTemp != null && startTimeTemp.length > 0) {
                    for (i = 0; i < vectPlanList.size(); i++) {
                        if ((j = iaCombName[i]) >= 0) {
                            startTimeDt[i] = startTimeTemp[j]; // override
                            // with the
                            // predessor
                        } else {
                            startTimeDt[i] = "";
                        }
                    }
                }

                // map the selected row to its new position, -1 if gone
                int iSelected = -1;

                // Maps the old selected row to its new index. Example: old row 1 (B) with
                // iaCombName {1, -1} becomes row 0, and a removed scan gives -1.
                if (jTablePlan != null) {
                    if ((iSelected = jTablePlan.getSelectedRow()) >= 0) {
                        int iMatch = -1;

                        for (j = 0; j < iaCombName.length; j++) {
                            if (iaCombName[j] == iSelected) {
                                iMatch = j;
                                break;
                            }
                        }

                        iSelected = iMatch;
                    }
                }

                // Without a selection, row 0 provides the details.
                i = iSelected;

                if (i < 0) {
                    i = 0;
                }

                planStatus = planStatObj[i];
                sTemp = (String) vectPlanState.elementAt(i);

                // A missing or not-ready status is fetched again, and sTemp is cleared so
                // fillDetailValues takes the state from the fresh status.
                if (planStatus == null || !planStatus.isPlanReady()) {
                    planStatus = Plan.getPlanStatus(vectPlanList.elementAt(i).toString(), lxmp);
                    planStatObj[i] = planStatus;
                    sTemp = null;
                }

                fillDetailValues(i, sTemp);

                // for the first time to prevent table crash
                if (startFlag) {
                    startFlag = false;
                    return;
                }

                // set into the table model
                if (oldDataPlan != null) {
                    // The listener is removed so resetting the model's data does not start
                    // readSelectedPlan.
                    defListModel.removeListSelectionListener(this);

                    statModPlan.setDataVector(dataPlan, planTitle);
                    // Update Tablemodel
                    statModPlan.fireTableStructureChanged();
                    // Update the Display
                    statModPlan.fireTableDataChanged();
                    TableView.calcColumnSizes(jTablePlan, iPlanWidth);

                    defListModel.addListSelectionListener(this);
                }

                // A selection that still exists is restored and Details is enabled; otherwise the
                // view goes back to the Scans tab.
                if (iSelected >= 0) {
                    if (iSelected != jTablePlan.getSelectedRow()) {
                        setSelectedRow(iSelected);
                    }

                    tabPane.setEnabledAt(1, true);
                } else {
                    overviewTab();
                }

                jTablePlan.validate(); // necessary to prevent Layout problems

            } else { // no plans active at this moment on remote server
                // No scans on this server: existing rows are cleared once, and nothing changes if
                // the table was already empty.
                overviewTab();

                if (vectPlanList != null && vectPlanList.size() > 0) {
                    planStatObj = new PlanStatus[0];
                    startTimeDt = new String[0];

                    vectPlanList.removeAllElements();
                    vectPlanState.removeAllElements();
                    dataPlan = new Object[0][3]; // empty again

                    // set into the table model
                    statModPlan.setDataVector(dataPlan, planTitle);

                    // Update Tablemodel
                    statModPlan.fireTableDataChanged();
                    // Update the Display
                    statModPlan.fireTableStructureChanged();
                    TableView.calcColumnSizes(jTablePlan, iPlanWidth);

                    disableButtons(false);
                }

                if (jTablePlan != null) {
                    jTablePlan.validate(); // necessary to prevent Layout
                    // problems
                }
            }
        } catch (Exception e) {
            // Any failure here is logged and stops the timer, so automatic refresh ends until
            // setVisible(true) starts it again.
            LxmpUtils.ConsMesg("++ readPlanStatus: exception = " + e.getMessage());

            // ok ... we have a dead reference that needs a refresh
            e.printStackTrace();
            stopTimer();
        }
    }

    /**
     * Reacts to a newly selected row. A missing or not-ready status is fetched again, a scan that
     * no longer exists is removed, and a changed state is written into its cell.
     */
    final synchronized void readSelectedPlan() {
        if (bOutputThreadBusy) {
            myMesg(0, "Please wait until previous command is completed");
            return;
        }

        int i = jTablePlan.getSelectedRow(), iFlip;
        boolean bToReset = false;

        // A row without a name is treated as stale, and only a missing selection also gets a
        // message.
        if (i < 0 || dataPlan[i][1] == null) { // scan is regarded as stale
            disableButtons(false);
            tabPane.setEnabledAt(1, false);

            if (i < 0) {
                myMesg(0, "No scan selected for requested action.");
            }

            return;
        }

        iFlip = 1;
        bToReset = false;
        clearStatusLine();
        planStatus = planStatObj[i];

        if (planStatus == null) {
            bToReset = true;
        } else if (!planStatus.isPlanReady()) {
            planStatus = null;
            bToReset = true;
        }

        if (bToReset) {
            try {
                planStatus = Plan.getPlanStatus(vectPlanList.elementAt(i).toString(), lxmp);
            } catch (JHLException e) {
                myMesg(0, e.getMessage());
            }

            planStatObj[i] = planStatus; // feed array

            // No status means the scan is gone, so its row is removed and iFlip keeps Details
            // disabled.
            if (planStatus == null) {
                iFlip = 0;
                removePlanFromTable(i, false); // move all the data around to
                // remove selected line!
            } else {
                // since we have redefined a lot of stuff we check if we
                // have changed the status
                String sOldStat = (String) jTablePlan.getValueAt(i, 2);
                String sNewStat = planStatus.getPlanState();

                // Only a changed state is written, with the listener removed so the write does not
                // call this method again.
                if (!sOldStat.equals(sNewStat)) {
                    defListModel.removeListSelectionListener(this);
                    jTablePlan.setValueAt(sNewStat, i, 2);
                    setSelectedRow(i);
                    defListModel.addListSelectionListener(this);
                }
            }
        }

        // Resets a "Save" label left over from a System Viewer row.
        btnDownload.setText("Download");
        updatePPGUI();

        if (iFlip != 0) {
            tabPane.setEnabledAt(1, true);
        }
    }

    /**
     * Shows the local time of the last refresh, for example "Last Checked: 14:05:09".
     */
    private void refreshTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        simpleDateFormat.setLenient(false);
        String sNewTime = simpleDateFormat.format(new Date(), new StringBuffer(), new FieldPosition(
                0)).toString();

        jLbUpdate.setText("Last Checked: " + sNewTime);
        jLbUpdate.validate();
    }

    /**
     * Removes one row from the table model and from every parallel row array. It needs a valid row
     * with matching entries in planStatObj, startTimeDt, vectPlanList and vectPlanState.
     */
    private void removePlanFromTable(int row, boolean bDisableButtons) {
        int iLen;
        String[] tStart;

        statModPlan.removeRow(row);

        if (dataPlan != null) {
            Object[][] dataPlanTemp = dataPlan;
            // Copies the rows before and after the removed one into an array one shorter, keeping
            // the model and dataPlan the same size.
            dataPlan = new Object[dataPlanTemp.length - 1][3];

            for (int j = 0; j < row; j++) {
                dataPlan[j] = dataPlanTemp[j];
            }

            for (int j = row; j < dataPlanTemp.length - 1; j++) {
                dataPlan[j] = dataPlanTemp[j + 1];
            }

            statModPlan.setDataVector(dataPlan, planTitle);
        }

        // Update the Model
        statModPlan.fireTableDataChanged();
        // Update the Model States, relevant when 0 Entries
        statModPlan.fireTableStructureChanged();
        TableView.calcColumnSizes(jTablePlan, iPlanWidth);

        // remove also the entry in the runtime datastructure
        tempPlanStatus = planStatObj;
        iLen = planStatObj.length;
        planStatObj = new PlanStatus[iLen - 1];

        tStart = startTimeDt;
        startTimeDt = new String[tStart.length - 1];

        for (int j = 0; j < row; j++) {
            startTimeDt[j] = tStart[j];
        }

        for (int j = row + 1; j < tStart.length; j++) {
            startTimeDt[j - 1] = tStart[j];
        }

        // here comes the old stuff
        for (int j = 0; j < row; j++) {
            planStatObj[j] = tempPlanStatus[j];
        }

        for (int j = row + 1; j < iLen; j++) {
            planStatObj[j - 1] = tempPlanStatus[j];
        }

        vectPlanList.removeElementAt(row);
        vectPlanState.removeElementAt(row);

        // Buttons are disabled here only when the list is now empty and the caller asked for it.
        if (vectPlanList.size() <= 0 && bDisableButtons) {
            disableButtons(false);
        }

        // Removing a row ends any selection, so the view goes back to the Scans tab.
        overviewTab();
        setSelectedRow(-1);

        // following statement is really necessary to avoid problems when
        // resize is done too fast
        jTablePlan.validate(); // necessary to prevent Layout problems
    }

    /**
     * Maps the clicked button to an action code, or -1 for any other source. While bDownloadTest
     * is set, Display is handled as Download.
     */
    private int requestedAction(Object btn) {
        int iAction = -1;

        if (btn.equals(btnDownload)) {
            iAction = 1;
        } else if (btn.equals(btnMail)) {
            iAction = 2;
        } else if (btn.equals(btnDisplay)) {
            iAction = 3;

            if (LxPortal.bDownloadTest) {
                iAction = 1;
            }
        } else if (btn.equals(btnDelete)) {
            iAction = 4;
        } else if (btn.equals(btnKill)) {
            iAction = 6;
        }

        return iAction;
    }

    /**
     * saveDetailsForDelete: build the delete details of a scan and, if
     * iAction is not negative, record them in the delete list
     */
    private String[] saveDetailsForDelete(PlanStatus ps, int iAction, String sServer) {
        // Builds {plan name, output id, user service, name-sequence, server}; for a scan "scan"
        // with sequence 3, rc[3] is "scan-3". A negative iAction only returns the entry, 0 queues
        // it and 1 removes it from the queue.
        String[] rc = new String[5];

        rc[0] = new String(ps.getPlanName());
        rc[1] = ps.getPlanOutput();
        rc[2] = ps.getUserService();
        rc[3] = rc[0] + "-" + ps.getPlanSequence();
        rc[4] = new String(sServer);

        if (iAction >= 0) {
            saveDetailsForDelete(rc, iAction);
        }

        return rc;
    }

    /**
     * Entries match on name-sequence, output id and server. Action 0 adds an entry only if it is
     * not already present, so there are no duplicates. Any other action removes the first match
     * and adds nothing.
     */
    private void saveDetailsForDelete(String[] sEntry, int iAction) {
        String[] saTemp;

        if (sEntry == null) {
            return;
        }

        for (int j = 0; j < toBeDeleted.size(); j++) {
            saTemp = (String[]) toBeDeleted.elementAt(j); // find the plan

            if (!(saTemp[3].equals(sEntry[3]) && saTemp[1].equals(sEntry[1]) && saTemp[4]
                    .equals(sEntry[4]))) {
                continue;
            }

            if (iAction != 0) { // postponed delete
                toBeDeleted.removeElementAt(j);
            }

            return;
        }

        // not yet there ? so insert it
        if (iAction == 0) { // pending delete
            toBeDeleted.addElement(sEntry);
        }
    }

    /**
     * Sends the output referenced by ursel using the mailer's settings. It returns the send
     * result, or an error text when the settings are incomplete or sending throws; startLoadOutput
     * treats null as success.
     */
    public static String sendMail(URLInfo ursel, Mailer mailer) {
        String rc;

        if (!mailer.isMailSettingComplete()) {
            return "Mail cannot be sent [mail settings are incomplete].";
        }

        smtpClient s1 = new smtpClient(mailer.smtpServer, mailer.smtpPort, mailer.mailTo,
                mailer.mailFrom);
        s1.setCcAddress("");
        s1.setSubject(mailer.mailSubject);
        s1.setBody(mailer.mailBody);

        try {
            s1.setUrlInfo(ursel);
            rc = s1.send();
        } catch (Exception e) {
            rc = "Exception while sending mail to " + mailer.smtpServer + ".\nDetails: "
                    + e.getMessage();
        }

        return rc;
    }

    /**
     * Centres the dialog on the screen; a 1920-pixel-wide screen and w = 800 give x = 560.
     */
    public void setDialogLocation(int w, int h) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        this.setLocation((dim.width - w) / 2, (dim.height - h) / 2);
    }

    /**
     * Out-of-range rows, including -1, clear the selection instead of throwing.
     */
    private void setSelectedRow(int row) {
        if (row >= 0 && row < jTablePlan.getRowCount()) {
            jTablePlan.setRowSelectionInterval(row, row);
        } else {
            jTablePlan.clearSelection();
        }
    }

    /**
     * In wrongState the dialog is disposed once and never shown. The first show skips the re-read
     * because initDialog has just read; later shows re-read unless the timer is blocked. Showing
     * starts the timer, and hiding stops it.
     */
    public void setVisible(boolean bVisible) {
        if (wrongState) {
            if (!bStopped) {
                bStopped = true;
                dispose();
            }

            return;
        }

        if (bVisible) {
            if (bJustStarted) { // just started ...
                bJustStarted = false;
            } else if (!isTimerDisabled()) {
                readPlanStatus(-1);
            }

            if (timerCtrl == null) {
                timerCtrl = new eTimer("t1", MSECS_TIM_ACTIVE);
                timerCtrl.addTimerListener(this);
            }

            timerCtrl.start();
        } else {
            stopTimer();

            // bStopped makes sure only the first hide reaches super.setVisible(false).
            if (bStopped) {
                return;
            }

            bStopped = true;
        }

        super.setVisible(bVisible);
    }

    /**
     * Runs on the LoadThread. It fetches the row's output through lxmpActive and then downloads,
     * mails or displays it. It returns an error text, or null on success.
     */
    private String startLoadOutput(int i, int iAction) {
        String rc = null, sPlanName = null, sPlanOutPut;
        PlanStatus ps = planStatObj[i];

        URLInfo urInfo = null;

        // The missing status is fetched through the captured connection, not lxmp, which may
        // already point at another server.
        if (ps == null) { // retry to get object
            String sError = null;
            sPlanName = vectPlanList.elementAt(i).toString();

            try {
                ps = Plan.getPlanStatus(sPlanName, lxmpActive);
            } catch (JHLException e) {
                sError = e.getMessage();
            }

            if (ps == null) {
                return "Failed to obtain status information for scan " + sPlanName
                        + (sError == null ? "." : ".\n" + sError);
            } else {
                planStatObj[i] = ps;
            }
        }

        sPlanOutPut = ps.getPlanOutput();
        LxmpConnection lxmpLoad = lxmpActive;

        try {
            // Download and mail need a URL built from the resolved output path; display uses the
            // extended output string directly.
            if (iAction != 3) {
                sPlanOutPut = Plan.getOutput(sPlanOutPut, lxmpActive);

                if (sPlanOutPut != null) { // re-assemble the contents
                    urInfo = new URLInfo("http", lxmpActive.getIPAddress(), lxmpActive.getHostName(),
                            lxmpActive.getPort(), "/" + sPlanOutPut, lxmpActive.isRemote());
                }
            } else {
                sPlanOutPut = Plan.getOutputExtended(lxmpActive, sPlanOutPut);
            }
        } catch (JHLException e) {
            return e.getMessage();
        }

        sPlanName = ps.getPlanName();

        if (sPlanOutPut == null) {
            return "Output for scan " + sPlanName + " could not be retrieved";
        }

        // The delete details are recorded now with action -1, so they exist even if the client
        // step below fails; postOutputHandling queues them.
        sSubTask = saveDetailsForDelete(ps, -1, lxmpActive.getShortHostName()); // client may fail lateron

        // The current status text is saved so clearStatusLine can show it again after loading.
        mailStatus = LxPortal.statusGet();
        LxPortal.statusShow("Loading output for task " + sPlanName + "...");

        if (iAction == 1) { // download
            int code;

            // A return code other than 1 counts as failure.
            code = NetworkUtilities.downLoad(frame, urInfo, true, lxmpActive.getUserID());

            if (code != 1) {
                return "Unspecified error during download.";
            }
        } else if (iAction == 2) { // mail to user
            rc = sendMail(urInfo, mailer);

            if (rc == null) {
                rc = "Mail sent to SMTP server on " + mailer.smtpServer;
            }

            return rc;
        } else { // display
            // Display: a separate frame titled with host, port and plan name shows the
            // presentation panel.
            String sCorners = "[" + lxmpActive.getPort() + "] - ";

            final JFrame jOutput = new JFrame("Output: " + lxmpActive.getShortHostName() + sCorners
                    + sPlanName);
            jOutput.getContentPane().setLayout(new BorderLayout());
            jOutput.setLocation(getWidth() / 2, getHeight() / 2);
            jOutput.setSize(750, 500);

            jOutput.addWindowListener(new PlanProgressStatusClosure3(this, jOutput));

            Object oPres = PresentationPanel.makePanel(jOutput, sPlanOutPut, lxmpActive
                    .getURLbase(), true, lxmpLoad, null);

            clearStatusLine();
            sDisplayError = null;

            // A String result is an error. The frame is discarded, and "#stop#" means stop without
            // showing a message.
            if (oPres instanceof String) { // error output ...
                sDisplayError = (String) oPres;
                jOutput.dispose();

                if (sDisplayError.equals("#stop#")) { // stop signal
                    sDisplayError = null;
                }

                return sDisplayError;
            } else { // success
                PresentationPanel pres = (PresentationPanel) oPres;
                jOutput.getContentPane().add(pres, BorderLayout.CENTER);
                jOutput.setVisible(true);
                jOutput.show();
            }
        }

        return null;
    }

    /**
     * Runs the load off the event thread. sSubTask is cleared first so postOutputHandling cannot
     * see details from an earlier load.
     */
    private void startLoadThread(int iIndex, int iAction) {
        // special thread based activation to prevent blocking here
        sSubTask = null; // out of paranoia

        Thread t = new LoadThread(this, iIndex, iAction);
        t.start();
    }

    /**
     * Tab changes: the server combo is enabled only on the Scans tab, and the selected row's state
     * is refreshed. Details are filled when the Details tab is active.
     */
    public void stateChanged(ChangeEvent ev) {
        if (ev.getSource() != tabPane) {
            return;
        }

        clearStatusLine();

        int i = tabPane.getSelectedIndex();

        if (i == 0) {
            jCbServer.setEnabled(true);
        } else {
            jCbServer.setEnabled(false);
        }

        try {
            if ((i = jTablePlan.getSelectedRow()) < 0) {
                return;
            }

            if (vectPlanList == null || vectPlanList.size() <= 0) {
                return;
            }

            planStatus = planStatObj[i];
            String sTextTemp;

            // The cached status text is preferred, with the raw state string as the fallback.
            if (planStatus != null) {
                sTextTemp = planStatus.getPlanState();
            } else {
                sTextTemp = (String) vectPlanState.elementAt(i);

                if (sTextTemp == null) { // should not occur
                    return;
                }
            }

            if (sTextTemp != null) {
                // Rewritten with the listener removed so the selection is restored without a
                // readSelectedPlan call.
                defListModel.removeListSelectionListener(this);
                jTablePlan.setValueAt(sTextTemp, i, 2);
                setSelectedRow(i);
                defListModel.addListSelectionListener(this);

                tabPane.setEnabledAt(1, true); // take place here since if stateChanged is called only readPlanStatus will not work(empty struct)
            }

            // Without a status there is nothing to put on the Details tab.
            if (planStatus == null) {
                return;
            }

            // setup day for details tab
            if (tabPane.getSelectedIndex() > 0) { // at this moment we are on details tab
                fillDetailValues(i, null);
            }
        } catch (Exception ex) {
            // ok ... we have a dead reference that needs a refresh
            stopTimer();
        }
    }

    /**
     * Stops and discards the timer; setVisible(true) creates a new one.
     */
    private void stopTimer() {
        if (timerCtrl != null) {
            timerCtrl.stop();
            timerCtrl = null;
        }
    }

    /**
     * Argument 0 shows a wait cursor on fCursor, and 1 restores the saved cursor only if a wait
     * cursor was set. It is safe to call 1 twice.
     */
    private void switchCursor(int how) { // how should be 0(set new) or 1(reset to old)
        if (how == 0) {
            if (myCursor == null) {
                myCursor = LxPortal.LxCursor; // something different
            }

            fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // hour glass
        } else if (myCursor != null) {
            fCursor.setCursor(myCursor);
            myCursor = null; // reset to null
        }
    }

    /**
     * Called on each timer period. It does nothing while an action blocks the timer or after the
     * window has closed; otherwise it re-reads the current server and refreshes the buttons.
     */
    public void timerTicked(String sTimer) {
        if (isTimerDisabled() || !window_opened) {
            return;
        }

        int i;

        LxPortal.writeLog(this, "within timer ticked", 2);
        readPlanStatus(-1);
        refreshTime();

        // With no rows, the view returns to the Scans tab and every button is disabled.
        if (jTablePlan.getRowCount() <= 0) {
            if (tabPane.getSelectedIndex() < 0) {
                tabPane.setSelectedIndex(0);
            }

            overviewTab();
            disableButtons(false);
            return;
        }

        i = jTablePlan.getSelectedRow();
        updatePPGUI();

        // A selection that survived the refresh enables Details again.
        if (i >= 0 && tabPane.isEnabledAt(1) == false) {
            tabPane.setEnabledAt(1, true);
        }
    }

    /**
     * Sets the buttons for the selected row from its status. "Download" services get download and,
     * if mail is on, mail; "Display" services get display, plus a "Save" download for System
     * Viewer scans.
     */
    private synchronized void updatePPGUI() {
        if (jTablePlan == null || btnKill == null) {
            return;
        }

        int i = jTablePlan.getSelectedRow();

        if (i < 0) {
            disableButtons(false);
            return;
        }

        planStatus = planStatObj[i];

        // check if we were so wise during readPlanStatus to retrieve the object
        if (planStatus == null && !getPlanStatusRetry(i)) {
            return;
        }

        // main program
        boolean bPlanReady = planStatus.isPlanReady();
        String sUserGroup = planStatus.getUserServiceType();

        // Without a service type, only a running scan gets the kill button, and the other buttons
        // keep their last state.
        if (sUserGroup == null) { // should not occur while filtering is on
            if (!bPlanReady) {
                disableButtons(true); // stays always enabled while in wait state
            }

            return;
        }

        // ok, a valid type is present
        btnDelete.setEnabled(planStatus.canBeDeleted());

        // The delete button was just set from canBeDeleted for every typed service, independently
        // of this branch.
        if (sUserGroup.equals("Download")) {
            btnDisplay.setEnabled(false);

            if (bPlanReady) {
                btnDownload.setEnabled(true);
                btnKill.setEnabled(false);

                if (mailer.mail()) {
                    btnMail.setEnabled(true);
                }
            } else {
                btnDownload.setEnabled(false);
                btnMail.setEnabled(false);
            }
        } else if (sUserGroup.equals("Display")) {
            // will basically be special case for system viewer
            boolean bDownLoad = false, bDisplay = false, bMail = false;
            String sUserService;

            // For display-type services, mail stays off in every case, and download is enabled
            // only for services ending in "- System Viewer".
            if (bPlanReady) { // enable regular buttons
                bDisplay = true;
                btnKill.setEnabled(false);

                // special coding for CustomScan: first set all
                // off and switch then back on for eligible services only
                sUserService = planStatus.getUserService();

                if (sUserService == null) {
                    bDownLoad = bMail = false;
                } else if (sUserService.endsWith("- CustomScan")) {
                    bDownLoad = bMail = false;
                } else if (sUserService.endsWith("- System Viewer")) {
                    btnDownload.setText("Save");
                    bDownLoad = true;
                }
            }

            btnDisplay.setEnabled(bDisplay);
            btnDownload.setEnabled(bDownLoad);

            if (mailer.mail()) {
                btnMail.setEnabled(bMail);
            }
        }

        // now handle scans in execution state
        if (!bPlanReady) {
            // Scans still running get the kill button.
            int istat = planStatus.getPlanStat(); // get int status

            if (istat != 1 || istat != 18) {
                btnKill.setEnabled(true);
            }
        }
    }

    /**
     * Selection events from the shared model start readSelectedPlan for a valid row, except while
     * bMousePressed is set.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (bMousePressed) {
            return;
        }

        if (e.getSource() == defListModel && jTablePlan != null) {
            int row = jTablePlan.getSelectedRow();

            if (row >= 0 && row < jTablePlan.getRowCount()) {
                readSelectedPlan();
            }
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * With pending deletes the user must confirm; any other answer returns and leaves the window
     * open. The timer is stopped before deleting, and the deletes run before closeUsedConnections
     * because they use the per-server connections.
     */
    public void windowClosing(WindowEvent e) {
        int iLen;
        String sText;
        ExceptionDialog ed;

        if ((iLen = toBeDeleted.size()) > 0) { // ask if processed entries may
            // be deleted
            sText = buildDeleteDetails();
            ed = new ExceptionDialog("Processed output of " + iLen + " task(s) will be deleted.",
                    sText, true);

            if (ed.returnId != 1) {
                return;
            }
        }

        window_opened = false;
        clearStatusLine();
        stopTimer();

        deleteProcessedTasks();

        closeUsedConnections();

        super.dispose();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * LoadThread: load output and download, mail or display it
     */
    static class LoadThread extends Thread {
        /**
         * Holds the dialog, the row to load and the action code captured when the thread is
         * created.
         */
        final PlanProgressStatus ppsOwn;
        final int iIndex, iAction;

        public LoadThread(PlanProgressStatus ppsReference, int iIndex, int iAction) {
            super("loadPPS");
            this.ppsOwn = ppsReference;
            this.iIndex = iIndex;
            this.iAction = iAction;
        }

        /**
         * Turns an exception into error text, using the class name when there is no message. It
         * clears lxmpActive and stores the error in sDisplayError, then queues a closure on the
         * Swing event thread.
         */
        public void run() {
            String rc;

            try {
                rc = ppsOwn.startLoadOutput(iIndex, iAction);
            } catch (Exception e) {
                rc = e.getMessage();

                if (rc == null) { // NPE --> use class name
                    rc = e.getClass().getName();
                }

                rc = "Unexpected exception during load output.\n" + rc;
            }

            ppsOwn.lxmpActive = null; // reset lxmp

            if (rc != null) { // assign error text
                ppsOwn.sDisplayError = rc;
            }

            SwingUtilities.invokeLater(new PlanProgressStatusClosure2(this));
        }
    }
}
