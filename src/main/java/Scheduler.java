/*
 * Runs a four-tab Swing scheduler that lists, creates, inspects, changes, enables, disables and
 * deletes repeating tasks on a server over an LxmpConnection. init builds every tab, opens the
 * connection and calls buildTaskData, which reloads the active tasks into the Status table and
 * picks which tabs are usable. stateChanged reacts to tab switches: it fills the Details table or
 * pre-fills the Modify form for the row selected in the Status table. Buttons and radio buttons
 * all go to actionPerformed, which passes any command it does not handle to actionMethod for the
 * commands that act on the selected task. Several structures are kept index-aligned: activeTasks
 * with the Status rows, definedTasks with the definition rows, and vProfs/vPlans with the
 * connection combo box. Creating a task is a two-screen wizard: Next gathers matching connections,
 * and Create makes the task and then sets its attributes.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

/**
 * Registers itself as the ActionListener of every button and radio button and as the
 * ChangeListener of the tab pane, so all UI events funnel into actionPerformed and stateChanged;
 * only the status table's mouse listener is a separate object.
 */
public class Scheduler extends eSwingApplet implements ActionListener, ChangeListener {
    /**
     * Numeric values of the Swing scroll-bar policies: 20 is
     * ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED and 30 is HORIZONTAL_SCROLLBAR_AS_NEEDED. 3
     * is JTable.AUTO_RESIZE_LAST_COLUMN.
     */
    private static final int VSCROLL = 20;
    private static final int HSCROLL = 30;
    private static final int RESIZE = 3;
    private static final String[] taskTitle = {"Task Name", "User ID", "Service", "Next Exec",
            "Last Exec"};
    /**
     * Column indexes into each taskData row; they must follow the order of taskTitle, because the
     * two arrays are handed together to setDataVector.
     */
    private static final int COL_NAME = 0;
    private static final int COL_USER = 1;
    private static final int COL_SERV = 2;
    private static final int COL_NEXT = 3;
    private static final int COL_LAST = 4;
    /**
     * Starting widths for the status columns, one per taskTitle entry and in the same order. init
     * passes them to setHeaderWidth and fillStatusDisplay to calcColumnSizes, while
     * removeRowFromTable passes null instead.
     */
    private static int[] tskWidth = {58, 40, 41, 54, 54};
    private static final String detHead[] = {"Attribute", "Value"};
    private static final String detTitle[] = {"Task Name", "User ID", "Task State", "Service",
            "Next Execution", "Connection", "Predefined Scan",
            "Mail To", "Reply To", "Repeat Every", "Hour", "When", "Last Execution", "Execution Status",
            "Error Details"};
    /**
     * One row per detTitle entry: column 0 holds the attribute name and column 1 its value.
     * fillDetailsPanel refills this same array each time, so the fixed indexes it writes must keep
     * the detTitle order.
     */
    private Object detData[][] = new Object[detTitle.length][detHead.length];
    private static final String[] defTitle = {"Service", "Connection Type", "Mail To",
            "Every", "Hour"};
    /**
     * Starting widths for the definitions table, in defTitle order.
     */
    private static int[] defWidth = {40, 85, 40, 35, 15};
    /**
     * Tab indexes; they hold only because init adds the tabs in exactly this order: Create,
     * Status, Details, Modify.
     */
    private static final int TAB_CREATE = 0;
    private static final int TAB_STATUS = 1;
    private static final int TAB_DETAILS = 2;
    private static final int TAB_MODIFY = 3;
    /**
     * Cells behind the status table; row i describes activeTasks[i], so a delete removes the same
     * index from both.
     */
    private Object[][] taskData;
    private Object[][] defData;
    private JTabbedPane tabbedPane;
    private JPanel createPanel;
    private JPanel statusPanel;
    private JPanel detailsPanel;
    private JPanel modifyPanel;
    private JScrollPane jsPane;
    private MyTableModel dtmTask;
    private MyTableModel dtmDefs;
    private MyTableModel dtmDet;
    JTable jtTask;
    private JTable jtDef;
    private JTable jtDet;
    private TableColumn tc;
    private eSwingButton btnNext;
    private eSwingButton btnBack;
    private eSwingButton btnCreate;
    private eSwingButton btnCancel1;
    private eSwingButton btnCancel2;
    private JPanel creTxtPanel;
    private JPanel creTxt1Panel;
    private JPanel creMainPanel;
    private JPanel creParamPanel;
    private JPanel creBtnPanel1;
    private JPanel creBtnPanel2;
    private JPanel statusButtons;
    private eSwingButton btnDelete;
    private eSwingButton btnEnable;
    private eSwingLabel lbCreService;
    private eSwingLabel lbCreConnType;
    private Container contentPane;
    private ButtonGroup cbg;
    private JRadioButton rbMonth;
    private JRadioButton rbWeek;
    private JRadioButton rbDay;
    private JRadioButton rbHour;
    private JPanel panHour;
    private JPanel panDay;
    private JPanel panDay1;
    private JPanel panMonth;
    private JPanel panWeek;
    private eSwingTextField tfHrMonth;
    private eSwingTextField tfDayMonth;
    private eSwingTextField tfHrWeek;
    private eSwingComboBox tfDayWeek;
    private eSwingTextField tfHrDay;
    /**
     * Active server tasks, in the same order as the rows of jtTask. buildTaskData stores null
     * rather than an empty array when none exist. After a local delete, removeActiveRow replaces
     * it with a copy one element shorter.
     */
    eTask[] activeTasks;
    /**
     * Task definitions read from the server's Tasks folder, indexed like the rows of jtDef. Once
     * the server has returned a file list this is non-null, even if empty, so initTaskDefinitions
     * does not read the folder again.
     */
    private eTask[] definedTasks;
    /**
     * Seven weekday check boxes for the daily mode; box k stands for bit 1<<k of the day bit map
     * that allFieldsValid builds and stateChanged decodes.
     */
    private eSwingCheckBox tfDayDay[] = new eSwingCheckBox[7];
    private eSwingTextField tfHrHour;
    private eSwingTextField tfMailTo;
    private eSwingTextField tfMailFrom;
    private eSwingComboBox escbCons;
    private eSwingTextField tfTaskName;
    private eSwingTextField tfCreMailTo;
    private eSwingTextField tfCreMailFrom;
    private LxmpConnection lxmp;
    private LxActionListener lxal;
    /**
     * True while the Create tab shows its second, parameter screen. setCreateScreen1 checks it so
     * it does not rebuild screen 1 when that screen is already up.
     */
    private boolean bScreen2 = false;
    /**
     * Set in init when the connection reports itself remote. In that case the Create tab stays
     * disabled, buildTaskData skips the task definitions, and an empty task list is shown on the
     * Status tab instead of switching to Create.
     */
    private boolean bRemote = false;
    private static String title = "Task Scheduler " + LxPortal.sPortalName;
    /**
     * Reply-to address carried between wizard screens. It is seeded from the stored customer
     * details, replaced by the Check dialog, saved on Back and copied into the form on Next.
     * isTaskDataValid refuses to create a task while it is empty.
     */
    private String globalMailFrom = "";
    /**
     * Handed to ServiceDefinition.getDefinition on every Next, together with the service file name
     * and the connection.
     */
    private Vector srvDefs = new Vector(); //Server ServiceDefinitions
    /**
     * Prescan plan names, kept parallel to the items of escbCons; vProfs below holds the profile
     * names in the same order. When a task is created, combo index i selects vPlans[i] and
     * vProfs[i].
     */
    private Vector vPlans = new Vector();
    private Vector vProfs = new Vector();
    private eDesktopListener edtl;
    private long appletIndex;
    private int tpHeight;
    private int tpWidth;
    private int ht;
    private int wt;
    private WrappingLabel wlIntro;
    /**
     * Label width on the Modify tab; init adds iBtnExtra for the Sun style, e.g. 51 + 7 = 58.
     */
    private int w51 = 51;
    private String intro1;
    private String intro2;
    private String intro3;
    private String intro4;
    /**
     * Extra pixels, 7 in Sun style and 0 otherwise, added to radio buttons and some labels in
     * makeTabs.
     */
    private int iBtnExtra = 0;
    /**
     * Repetition settings written by allFieldsValid and passed to setTimeDetails. [0] is the mode:
     * 1 hour, 2 day, 4 week, 8 month. [1] holds minutes past the hour, the day bit map, the
     * weekday index or the day of the month. [2] holds minutes after midnight, or -1 in hourly
     * mode.
     */
    private int[] newValues = new int[3];
    private CustomerDetails custDet;

    /**
     * Builds nothing; all widgets and the connection are created in init.
     */
    public Scheduler() {
    }

    /**
     * Handles the commands that act on the task selected in the Status table: Delete, Enable,
     * Start, Disable and Apply. The row index is used directly as an index into activeTasks, so it
     * is range-checked first. Without a valid selection only a message is shown.
     */
    public void actionMethod(ActionEvent event) {
        int selectedRow = jtTask.getSelectedRow();
        if (selectedRow >= 0 && selectedRow < activeTasks.length) {
            eTask task = activeTasks[selectedRow];
            // Delete is matched by its source button rather than by command text, whereas the
            // other commands are matched by the text that toggleEnable puts on the shared enable
            // button.
            if (event.getSource().equals(btnDelete)) {
                if (statusCmd(task, "delete")) {
                    toggleEnable(-1, false);
                    btnDelete.setEnabled(false);
                    // With at most one task left, a full reload is simpler than shrinking to an
                    // empty array, and it lets buildTaskData switch to the Create tab. Otherwise
                    // the row is dropped locally from both activeTasks and the table so they keep
                    // matching index for index. setActions(-1) then clears the buttons because
                    // nothing stays selected.
                    if (activeTasks.length <= 1) // Refresh status screen
                        buildTaskData(false);
                    else {
                        removeActiveRow(selectedRow);
                        removeRowFromTable(selectedRow);
                        setActions(-1);
                    }
                }
            } else if (event.getActionCommand().equals("Enable")) {
                if (statusCmd(task, "enable")) {
                    // Code 1 relabels the button Disable. The reload passes true so that no "No
                    // active tasks" message appears after a successful change.
                    toggleEnable(1, true);
                    buildTaskData(true);
                }
            } else if (event.getActionCommand().equals("Start")) {
                // Start sends the same enable command as Enable; code 2 keeps the Start label but
                // greys the button out.
                if (statusCmd(task, "enable")) {
                    toggleEnable(2, false);
                    buildTaskData(false);
                }
            } else if (event.getActionCommand().equals("Disable")) {
                if (statusCmd(task, "disable")) {
                    toggleEnable(0, true);
                    buildTaskData(true);
                }
            } else if (event.getActionCommand().equals("Apply")) {
                // allFieldsValid also fills newValues, so setTimeDetails below sees the repetition
                // just typed on the Modify tab.
                if (allFieldsValid()) {
                    eTask task1 = activeTasks[selectedRow];
                    int changed = 0;
                    // Each setter's true result counts as a change. The ifs are separate, so all
                    // three setters run even when an earlier one already reported a change.
                    if (task1.setMailTo(tfMailTo.getText()))
                        changed = 1;
                    if (task1.setMailFrom(tfMailFrom.getText()))
                        changed = 1;
                    if (task1.setTimeDetails(newValues))
                        changed = 1;
                    if (changed == 0)
                        okMessage("No values were changed");
                    else if (!task1.modifyTask(lxmp)) {
                        okMessage("Failed to update task." + "\nReason: " + task1.getError());
                    } else {
                        buildTaskData(true); // Modif. applied!
                    }
                }
            }
        } else
            okMessage("No task selected for requested action.");
    }

    /**
     * Radio buttons are matched by source and only switch which schedule fields are editable.
     * Commands are then compared as strings, and anything unmatched falls through to actionMethod.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == rbMonth) {
            setMonthEnabled();
            return;
        }
        if (event.getSource() == rbWeek) {
            setWeekEnabled();
            return;
        }
        if (event.getSource() == rbDay) {
            setDayEnabled();
            return;
        }
        if (event.getSource() == rbHour) {
            setHourEnabled();
            return;
        }
        if (event.getActionCommand().equals("Check")) { // Customer details screen
            handlePersonalDetails();
            return;
        }
        // Sends a test mail to the Reply To address. testMail returns null on success and
        // otherwise the error text, which becomes part of the message.
        if (event.getActionCommand().equals("Test")) { // Send a mail message
            String email = tfCreMailFrom.getText().trim();
            if (email.length() <= 0) {
                okMessage("Please specify your mail address.");
                return;
            }
            String msg2 = lxmp.testMail(email);
            if (msg2 == null)
                msg2 = "Mail was sent to " + email + ".\nCheck if the mail did arrive.";
            else
                msg2 = "Mail could not be sent to " + email + ".\nError: " + msg2;
            okMessage(msg2);
        } else if (event.getActionCommand().equals("Next")) {
            // Column 1 of the definitions table holds the definition's profileSpec (see
            // fillTaskDefinitionTable), used here as the connection type. Screen 2 is shown only
            // if at least one connection of that type was found.
            int selectedRow = jtDef.getSelectedRow();
            if (selectedRow >= 0 && selectedRow < definedTasks.length) {
                String sConnType = (String) jtDef.getValueAt(selectedRow, 1);
                if (buildConnectionList(sConnType, definedTasks[selectedRow])) {
                    eTask task = definedTasks[selectedRow];
                    lbCreConnType.setText(sConnType);
                    lbCreService.setText(task.service);
                    tfCreMailTo.setText(task.mailTo);
                    tfCreMailFrom.setText(globalMailFrom);
                    setCreateScreen2(); // Display task parameter screen
                }
            } else
                okMessage("Please select a task definition.");
        } else if (event.getActionCommand().equals("Back")) {
            // Keeps whatever was typed as Reply To, so going Next again restores it.
            globalMailFrom = tfCreMailFrom.getText().trim();
            setCreateScreen1(false);
        } else if (event.getActionCommand().equals("Cancel")) {
            // Cancel goes back to the Status tab when there are tasks to show. With none, nothing
            // else is usable, so the scheduler closes the connection and unloads itself.
            if (activeTasks != null && activeTasks.length > 0) {
                setCreateScreen1(true);
            } else { // Active tasks empty
                destroy();
                edtl.unloadContent(appletIndex);
            }
        } else if (event.getActionCommand().equals("Create")) { // Create task
            // Creation takes two server calls: createTask makes the named task, then modifyTask
            // stores the chosen connection profile, prescan plan and mail addresses. If the second
            // call fails, deleteTask removes the half-made task.
            if (isTaskDataValid()) {
                int selectedRow = jtDef.getSelectedRow();
                if (selectedRow >= 0 && selectedRow < definedTasks.length) {
                    eTask task = definedTasks[selectedRow];
                    task.taskName = tfTaskName.getText().trim();
                    task.taskNameShort = task.taskName;
                    if (!task.createTask(lxmp, null)) {
                        okMessage("Failed to create task." + "\nReason: " + task.getError());
                        tfTaskName.requestFocus();
                    } else { // Task is created on server!
                        // selectedRow is reused for the combo index; it is valid for vProfs and
                        // vPlans because buildConnectionList filled those in the same order as the
                        // combo items.
                        selectedRow = escbCons.getSelectedIndex();
                        task.profile = (String) vProfs.elementAt(selectedRow);
                        task.prePlan = (String) vPlans.elementAt(selectedRow);
                        // A blank Mail To is stored as null rather than as an empty string.
                        String sMailTo = tfCreMailTo.getText();
                        if (sMailTo != null && sMailTo.trim().length() <= 0)
                            sMailTo = null;
                        task.mailTo = sMailTo;
                        task.mailFrom = tfCreMailFrom.getText().trim();
                        if (!task.modifyTask(lxmp)) {
                            okMessage("Failed to set task atttributes." +
                                    "\nReason: " + task.getError());
                            task.deleteTask(lxmp);
                        } else {
                            buildTaskData(true); // Refresh active tasks list
                        }
                    }
                }
            }
        } else if (event.getActionCommand().equals("Close")) {
            destroy();
            edtl.unloadContent(appletIndex);
        } else if (event.getActionCommand().equals("Refresh"))
            buildTaskData(false);
        else
            actionMethod(event);
    }

    /**
     * Wraps a tab's panel so that its own Close button sits below it; each of the four tabs gets a
     * separate Close button this way.
     */
    private JPanel addCloseButton(JPanel txtPanel) {
        JPanel centreBack = new JPanel();
        centreBack.setLayout(new BorderLayout());
        centreBack.add(txtPanel, "Center");
        centreBack.add(makeClosePanel(), "South");
        return centreBack;
    }

    /**
     * Checks the Modify tab and, on success, writes the chosen schedule into newValues. Reply To
     * must be a valid address. Mail To must be valid, or empty if the user confirms that. Each
     * failure shows a message, moves focus to the bad field and returns false.
     */
    private boolean allFieldsValid() {
        String email = tfMailFrom.getText();
        if (email == null || email.trim().length() <= 0)
            return errorMailFrom(tfMailFrom); // Field is empty!
        if (!LxmpUtils.validateEmailAddr(email.trim()))
            return errorMailFrom(tfMailFrom); // Field is invalid!
        String txFldVal = tfMailTo.getText();
        if (txFldVal != null && txFldVal.trim().length() > 0) {
            if (!LxmpUtils.validateEmailAddr(txFldVal.trim()))
                return errorMailTo(true, tfMailTo);
        } else if (!errorMailTo(false, tfMailTo))
            return false; // Field is empty
        int n;
        int k;
        int ibit;
        // Only the selected radio button's fields are read. If none is selected the method still
        // returns true and leaves newValues as it was.
        if (rbHour.isSelected()) {
            // Mode k=0 accepts only 0–59, e.g. "05" becomes 5 and "75" is rejected.
            n = getNumber(tfHrHour, 0); // Minutes in hour
            if (n < 0) {
                okMessage("Please enter a valid value for minutes [range 00 - 59].");
                tfHrHour.requestFocus();
                return false;
            }
            newValues[0] = 1;
            newValues[1] = n;
            newValues[2] = -1; // Capture argument
            return true;
        }
        if (rbDay.isSelected()) {
            n = getDayTime(tfHrDay);
            if (n < 0) {
                okMessage("Please enter a valid value for time of day [range 00:00 - 23:59].");
                tfHrDay.requestFocus();
                return false;
            }
            // Builds the day bit map: box k adds 1<<k, so checking boxes 0 and 2 gives 1 + 4 = 5.
            // The loop runs seven times, for i = 1, 2, 4 … 64.
            ibit = 0; // Days in week bit map
            k = 0; // Day in week number
            for (int i = 1; i < (1 << 7); i = i << 1) {
                if (tfDayDay[k].isSelected()) {
                    ibit += i;
                }
                k++;
            }
            // A daily schedule with no day checked would never run, so at least one box is
            // required.
            if (ibit == 0) {
                okMessage("Please select at least one day.");
                tfDayDay[0].requestFocus();
                return false;
            }
            newValues[0] = 2;
            newValues[1] = ibit;
            newValues[2] = n; // Capture argument
            return true;
        }
        if (rbWeek.isSelected()) {
            n = getDayTime(tfHrWeek);
            if (n < 0) {
                okMessage("Please enter a valid value for time of day [range 00:00 - 23:59].");
                tfHrWeek.requestFocus();
                return false;
            }
            newValues[0] = 4;
            // The combo index 0–6 is sent as the weekday number; the list was filled from
            // eTask.getWeekDay(0..6) in the same order.
            newValues[1] = tfDayWeek.getSelectedIndex();
            newValues[2] = n; // Capture argument
            return true;
        }
        if (rbMonth.isSelected()) {
            n = getDayTime(tfHrMonth);
            if (n < 0) {
                okMessage("Please enter a valid value for time of day [range 00:00 - 23:59].");
                tfHrMonth.requestFocus();
                return false;
            }
            // Mode k=1 accepts only 1–31. The result is not checked against the length of any
            // particular month.
            ibit = getNumber(tfDayMonth, 1);
            if (ibit < 0) {
                okMessage("Please enter a valid value for day in month [range 01 - 31].");
                tfDayMonth.requestFocus();
                return false;
            }
            newValues[0] = 8;
            newValues[1] = ibit;
            newValues[2] = n; // Capture argument
            return true;
        }
        return true;
    }

    /* Build list of available connections, for specified task definitions,
       according to connection type.
    */
    private boolean buildConnectionList(String sConnType, eTask task) {
        // Fills the connection combo box with the user's connections that suit the definition's
        // service and connection type. It returns false, after a message, when the service has no
        // group for that type or no connection matches.
        int iGroup = -1;
        int n;
        String sService = task.servFile;
        ServiceDefinition servDef = null;
        Profile profile;
        Vector vTemp = new Vector();
        // vPlans is cleared before the search, because plans are appended for each match found
        // below.
        vPlans.removeAllElements();
        // Get service definitions
        servDef = ServiceDefinition.getDefinition(sService, srvDefs, lxmp);
        if (servDef != null)
            iGroup = servDef.findGroup(sConnType);
        // iGroup stays -1 when the service definition cannot be loaded, so a missing definition
        // gives the same message as an unknown connection type.
        if (iGroup < 0) {
            okMessage("No task can be created.\nReason: " +
                    "no connections are defined for connection type " + sConnType + ".");
            return false;
        }
        Vector conList = lxal.getConnectionsList(LxPortal.sHostName, LxPortal.HOSTPORT);
        // Connections without a profile are skipped. selectWithinGroup returns the prescan plan
        // for a profile's template and type, or null when the profile does not fit the group.
        // Matches are kept in vTemp and vPlans in step.
        for (int i = 0; i < conList.size(); i++) {
            profile = ((ConnectionFolder) conList.elementAt(i)).getConnectionProfile();
            if (profile == null)
                continue;
            String pName = profile.getProfileTemplate();
            String aName = profile.getProfileType();
            String sPlan = servDef.selectWithinGroup(pName, aName, iGroup, -1);
            if (sPlan != null) {
                vTemp.addElement(conList.elementAt(i));
                vPlans.addElement(sPlan); // Available prescan plans
            }
        }
        // The combo box and vProfs are rebuilt only when something matched, and in vTemp order, so
        // entry i of the combo box, vProfs and vPlans all refer to the same connection.
        if (vTemp.size() <= 0) {
            okMessage("No task can be created.\nReason: " +
                    "no connections are present for connection type " + sConnType + ".");
            return false;
        }
        escbCons.removeAllItems();
        vProfs.removeAllElements();
        for (int i = 0; i < vTemp.size(); i++) {
            profile = ((ConnectionFolder) vTemp.elementAt(i)).getConnectionProfile();
            String pName = profile.getProfileName();
            escbCons.addItem(Profile.getSelectionName(pName));
            vProfs.addElement(pName); // Available option profiles
        }
        return true;
    }

    /**
     * Reloads the active tasks from the server and chooses the visible tab. Details and Modify are
     * disabled until a row is selected again, because row indexes may have changed. bAuto true
     * suppresses the "No active tasks" message after a change the user just made.
     */
    private void buildTaskData(boolean bAuto) {
        tabbedPane.setEnabledAt(TAB_DETAILS, false);
        tabbedPane.setEnabledAt(TAB_MODIFY, false);
        // An empty result is turned into null, so later code has one test for "no tasks".
        activeTasks = eTask.getAllTasks(lxmp);
        if (activeTasks != null && activeTasks.length <= 0)
            activeTasks = null;
        // initCreateTab loads the definitions only once, but it also disables the Status tab; that
        // tab is enabled again below whenever there is something to show.
        if (!bRemote)
            initCreateTab(); // Show task definitions
        // Locally, with no tasks, only the Create tab makes sense. Remotely, control falls through
        // and shows an empty status table, because Create is unavailable.
        if (activeTasks == null) { // Status tab should be disabled
            if (!bRemote) {
                tabbedPane.setEnabledAt(TAB_STATUS, false);
                tabbedPane.setSelectedIndex(TAB_CREATE);
                return;
            }
        } else if (definedTasks == null || definedTasks.length <= 0)
            tabbedPane.setEnabledAt(TAB_CREATE, false);
        fillStatusDisplay(activeTasks);
        tabbedPane.setEnabledAt(TAB_STATUS, true);
        tabbedPane.setSelectedIndex(TAB_STATUS);
        setActions(-1); // Initialize buttons
        setSelectedRow(-1); // Clear selection
        if (bRemote && activeTasks == null && !bAuto)
            okMessage("No active tasks.");
    }

    /**
     * Closes the server connection once. Setting lxmp to null makes later calls do nothing and
     * stops initTaskDefinitions from using a closed connection.
     */
    public void destroy() {
        if (lxmp != null) { // Terminate LXMP connection
            lxmp.closeLxmpConnection();
            lxmp = null;
        }
    }

    /**
     * Shared error path for a missing or malformed Reply To: it shows the message, focuses the
     * field and returns false, so callers can return its result directly.
     */
    private boolean errorMailFrom(eSwingTextField tfld2) {
        okMessage("Please enter a (correct) value for 'Reply To'.");
        tfld2.requestFocus();
        return false;
    }

    /**
     * With bFormat true the address is malformed and always rejected. With bFormat false the field
     * is empty, and a dialog result of 0 to the yes/no question accepts it by returning true. Any
     * other answer focuses the field and returns false.
     */
    private boolean errorMailTo(boolean bFormat, eSwingTextField tfld2) {
        if (bFormat)
            okMessage("Please enter a (correct) value for 'Mail To'.");
        else if (MessageDialog.yesNoMessage(title, "Field 'Mail To' is empty." +
                "\nDo you want to continue?") == 0)
            return true;
        tfld2.requestFocus();
        return false;
    }

    /**
     * Copies the selected task into detData in detTitle order and reloads the two-column details
     * table. Firing a structure change as well as a data change makes the table pick up the new
     * columns.
     */
    private void fillDetailsPanel(int selectedRow) {
        eTask task = activeTasks[selectedRow];
        for (int i = 0; i < detTitle.length; i++) {
            detData[i][0] = detTitle[i];
        }
        detData[0][1] = task.taskNameShort;
        detData[1][1] = task.getUserID();
        detData[2][1] = task.getExecState();
        detData[3][1] = task.service;
        detData[4][1] = task.getNextExec();
        detData[5][1] = task.getProfile();
        detData[6][1] = task.prePlan;
        detData[7][1] = task.mailTo;
        detData[8][1] = task.mailFrom;
        detData[9][1] = task.repeatMode;
        // A day-time value without a colon is a minute count, e.g. "15" is shown as "15 minutes
        // after". Mode 16 tasks are left unchanged.
        String sVal = task.getDayTime();
        if (sVal.indexOf(":") <= 0 && task.iRepeatMode != 16)
            sVal = sVal + " minutes after";
        detData[10][1] = sVal;
        detData[11][1] = task.getDaySpec();
        detData[12][1] = task.getLastExec();
        detData[13][1] = task.getLastTaskStatus();
        detData[14][1] = task.lastError;
        dtmDet.setDataVector(detData, detHead);
        dtmDet.fireTableStructureChanged();
        dtmDet.fireTableDataChanged();
        TableView.calcColumnSizes(jtDet, null); // Get column widths
    }

    /**
     * A null task array gives an empty table rather than an error, which the remote path of
     * buildTaskData relies on.
     */
    private void fillStatusDisplay(eTask[] tasks) {
        int count = 0;
        if (tasks != null)
            count = tasks.length;
        taskData = new Object[count][taskTitle.length];
        for (int i = 0; i < count; i++) {
            taskData[i][COL_NAME] = tasks[i].taskNameShort;
            taskData[i][COL_USER] = tasks[i].getUserID();
            taskData[i][COL_SERV] = tasks[i].service;
            taskData[i][COL_NEXT] = tasks[i].getNextExec();
            taskData[i][COL_LAST] = tasks[i].getLastExec();
        }
        dtmTask.setDataVector(taskData, taskTitle);
        dtmTask.fireTableStructureChanged();
        dtmTask.fireTableDataChanged();
        TableView.calcColumnSizes(jtTask, tskWidth); // Get column widths
    }

    /**
     * Builds one row per definition; jtDef row i stays tied to definedTasks[i], which the Next and
     * Create handlers index by the selected row.
     */
    private void fillTaskDefinitionTable(eTask[] tasks) {
        defData = new Object[tasks.length][defTitle.length];
        for (int i = 0; i < tasks.length; i++) {
            defData[i][0] = tasks[i].service;
            defData[i][1] = tasks[i].profileSpec;
            defData[i][2] = tasks[i].mailTo;
            defData[i][3] = tasks[i].repeatMode;
            // Same rule as in the details view: a value without a colon gets " minutes after",
            // e.g. "30" becomes "30 minutes after".
            String sVal = tasks[i].getDayTime();
            if (sVal.indexOf(":") <= 0)
                sVal = sVal + " minutes after";
            defData[i][4] = sVal;
        }
        dtmDefs.setDataVector(defData, defTitle);
        dtmDefs.fireTableStructureChanged();
        dtmDefs.fireTableDataChanged();
        TableView.calcColumnSizes(jtDef, defWidth); // Get column widths
    }

    /*
     Get repetition time of day in minutes after midnight, xx:yy format
    */
    private int getDayTime(eSwingTextField timeField) {
        // Converts "hh:mm" into minutes after midnight, or -1 when the text is invalid. Example:
        // "07:30" splits at index 2 into "07" (7, range 0–23) and "30" (30, range 0–59), giving
        // 7*60 + 30 = 450. ":30" has its colon at index 0 and is rejected, and so is "24:00".
        int iHrMin = -1; // Unknown
        String sTime = timeField.getText();
        if (sTime == null)
            return iHrMin;
        sTime = sTime.trim();
        if (sTime.length() <= 0)
            return iHrMin;
        int j = sTime.indexOf(":");
        if (j <= 0)
            return iHrMin;
        String strHour = sTime.substring(0, j);
        String strMin = sTime.substring(j + 1);
        int n = getNumber(strHour, 2);
        if (n >= 0) {
            int m = getNumber(strMin, 0);
            if (m >= 0)
                iHrMin = n * 60 + m;
        }
        return iHrMin;
    }

    /*
     Get normalized integer from string, between range specified
    */
    private int getNumber(Object obNbr, int k) {
        // Reads a whole number from a text field or a String and checks it against a range chosen
        // by k: 0 gives 0–59, 1 gives 1–31, 2 gives 0–23, and any other value allows any
        // non-negative number. It returns -1 for null, blank, signed, non-numeric or out-of-range
        // input, so callers test for a negative result.
        String sNbr = null;
        if (obNbr instanceof eSwingTextField)
            sNbr = ((eSwingTextField) obNbr).getText();
        else if (obNbr instanceof String)
            sNbr = (String) obNbr;
        else
            return -1;
        if (sNbr == null)
            return -1;
        sNbr = sNbr.trim();
        if (sNbr.length() <= 0)
            return -1;
        // Rejecting '-' and '+' before parsing keeps -1 as the only error value, since parseInt
        // would otherwise accept "-5" or "+5".
        if (sNbr.indexOf('-') >= 0 || sNbr.indexOf('+') >= 0)
            return -1;
        try {
            int ret = Integer.parseInt(sNbr);
            if (k == 0) {
                if (ret >= 0 && ret <= 59)
                    return ret;
            } else if (k == 1) {
                if (ret > 0 && ret <= 31)
                    return ret;
            } else if (k == 2) {
                if (ret >= 0 && ret <= 23)
                    return ret;
            } else if (ret >= 0)
                return ret;
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Opens the customer-details dialog pre-filled from custDet. A null email from the dialog
     * means nothing is changed; otherwise the details are stored back and the address becomes the
     * new Reply To.
     */
    private void handlePersonalDetails() {
        CustomerDetailsDialog cdd;
        cdd = new CustomerDetailsDialog(LxPortal.parentFrame, "Create Task", null);
        cdd.setInitialValues(custDet);
        cdd.setVisible(true);
        globalMailFrom = cdd.getEmailAddr();
        if (globalMailFrom != null) {
            String[] saDat = cdd.curData;
            if (saDat != null)
                custDet.setInitialData(saDat); // Update details
            tfCreMailFrom.setText(globalMailFrom.trim());
        }
    }

    /**
     * Order matters here. The status and details tables are built before makeTabs, because
     * makeTabs puts jsPane and jtDet into their tabs. The tabs exist before the connection is
     * opened, because buildTaskData enables and selects tabs.
     */
    public void init() {
        edtl = getDesktopListener();
        appletIndex = getIndex();
        // Sun style needs 7 extra pixels on radio buttons and labels, so w51 becomes 58.
        if (LxPortal.bSunStyle) {
            iBtnExtra = 7;
            w51 += iBtnExtra;
        }
        setStyle("Task Scheduler " + LxPortal.sPortalName);
        contentPane = getContentPane(); // Container
        lxal = getTreeMenuPane();
        tabbedPane = new JTabbedPane();
        LxPortal.setMainFont(tabbedPane);
        // Layout sizes come from the applet bounds. For a 600 x 500 applet: tpWidth = 590 and
        // tpHeight = 485, then wt = 580 and ht = 465, which makeTabs divides further.
        tpHeight = getBounds().height - 15;
        tpWidth = getBounds().width - 10;
        ht = tpHeight - 20;
        wt = tpWidth - 10;
        dtmTask = new MyTableModel();
        jtTask = new JTable(dtmTask);
        /* Make the table columns resizable when possible.
       */
        jtTask.setAutoResizeMode(RESIZE);
        jtTask.getTableHeader().setReorderingAllowed(false);
        jtTask.setPreferredScrollableViewportSize(new Dimension(wt - 50, ht - 50));
        jtTask.setEditingRow(0);
        jtTask.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Row clicks on the status table go to a separate listener object that receives this
        // scheduler.
        jtTask.addMouseListener(new SchedulerClosure(this));
        TableView.setHeaderWidth(jtTask, taskTitle, tskWidth);
        jsPane = new JScrollPane(jtTask);
        jsPane.setHorizontalScrollBarPolicy(HSCROLL);
        jsPane.setVerticalScrollBarPolicy(VSCROLL);
        dtmDet = new MyTableModel();
        jtDet = new JTable(dtmDet);
        /* Make the table columns resizable when possible.
       */
        jtDet.setAutoResizeMode(RESIZE);
        jtDet.getTableHeader().setReorderingAllowed(false);
        jtDet.setEditingRow(0);
        jtDet.setRowSelectionAllowed(false);
        makeTabs(); // Define tab panels further
        tabbedPane.setSize(tpWidth, tpHeight);
        tabbedPane.addChangeListener(this);
        tabbedPane.addTab("Create", addCloseButton(createPanel));
        tabbedPane.addTab("Status", addCloseButton(statusPanel));
        tabbedPane.addTab("Details", addCloseButton(detailsPanel));
        tabbedPane.addTab("Modify", addCloseButton(modifyPanel));
        contentPane.add(tabbedPane, "Center");
        /* Connect to LXMP service and build list of active tasks.
       */
        lxmp = new LxmpConnection(super.getOutPost());
        // A remote connection disables Create, and bRemote must be set before buildTaskData runs
        // so that the definitions are never loaded.
        if (lxmp.isRemote()) {
            tabbedPane.setEnabledAt(TAB_CREATE, false);
            bRemote = true;
        }
        // If the connection cannot be opened, or loading throws, no message is shown; the tabs
        // remain as built and the tables stay empty.
        try {
            if (lxmp.openLxmpConnection()) {
                buildTaskData(false);
            }
        } catch (Exception e) { // Connection errors are ignored
        }
    }

    /**
     * Prepares the Create tab: it loads the definitions if needed, disables Status while the user
     * is creating a task, fills the definitions table and returns to screen 1 with an empty task
     * name. When there are no definitions it changes nothing.
     */
    private void initCreateTab() { // Load task definitions
        initTaskDefinitions();
        if (definedTasks == null || definedTasks.length <= 0)
            return;
        if (tabbedPane.getTabCount() >= 4)
            tabbedPane.setEnabledAt(TAB_STATUS, false);
        fillTaskDefinitionTable(definedTasks);
        tfTaskName.setText("");
        setCreateScreen1(false);
    }

    /**
     * Reads the task definitions once. The server's Tasks file list is filtered to names that
     * start with "task" and end with ".txt", and each file is parsed with
     * eTask.readTaskDefinition. A file that cannot be read gets its own message and is left out.
     */
    private void initTaskDefinitions() {
        if (lxmp == null)
            return;
        if (definedTasks != null)
            return; // Already loaded
        String[][] saRes = null;
        // The customer details are loaded here as well, so globalMailFrom is seeded before the
        // first Next.
        try {
            custDet = new CustomerDetails(contentPane);
            globalMailFrom = custDet.emailAddr;
            saRes = lxmp.getServerFileNames("Tasks", "*");
        } catch (Exception e) {
            okMessage("Failed to retrieve task definitions." +
                    "\nReason: " + e.getMessage());
        }
        if (saRes == null || saRes.length <= 0)
            return;
        Vector vTemp = new Vector();
        for (int i = 0; i < saRes.length; i++) {
            // Column 1 of each row from getServerFileNames is taken as the file name.
            String sVal = saRes[i][1];
            if (sVal.startsWith("task") && sVal.endsWith(".txt"))
                vTemp.addElement(sVal);
        }
        // Setting an empty array before parsing marks the list as loaded, so a folder without
        // usable definitions is not fetched again on every visit to Create.
        definedTasks = new eTask[0];
        if (vTemp.size() <= 0) {
            okMessage("No task definitions existing.");
            btnNext.setEnabled(false);
        }
        Vector vTasks = new Vector();
        for (int i = 0; i < vTemp.size(); i++) {
            String sVal = (String) vTemp.elementAt(i);
            eTask task = eTask.readTaskDefinition(lxmp, "Tasks/" + sVal);
            if (task != null)
                vTasks.addElement(task);
            else
                okMessage("Failed to read task definition file " + sVal);
        }
        // If every file failed to parse, definedTasks stays empty and initCreateTab leaves the tab
        // as it was.
        if (vTasks.size() <= 0)
            return;
        definedTasks = new eTask[vTasks.size()];
        for (int i = 0; i < vTasks.size(); i++) {
            eTask task = (eTask) vTasks.elementAt(i);
            definedTasks[i] = task;
        }
    }

    /**
     * Checks the Create screen before anything is sent: a task name, a personal e-mail from the
     * Check dialog or stored details, a valid Reply To, and a Mail To that is valid or confirmed
     * empty. Each failure stops the check with a message.
     */
    private boolean isTaskDataValid() {
        String email = tfTaskName.getText();
        if (email == null || email.trim().length() <= 0) {
            okMessage("Please enter a value for Task Name.");
            tfTaskName.requestFocus();
            return false;
        }
        if (globalMailFrom == null || globalMailFrom.trim().length() <= 0) {
            okMessage("Please enter your personal details via the Check button.");
            return false;
        }
        email = tfCreMailFrom.getText();
        if (email == null || email.trim().length() <= 0)
            return errorMailFrom(tfCreMailFrom); // Field is empty!
        if (!LxmpUtils.validateEmailAddr(email.trim()))
            return errorMailFrom(tfCreMailFrom); // Field is invalid!
        String txFldVal = tfCreMailTo.getText();
        if (txFldVal != null && txFldVal.trim().length() > 0) {
            if (!LxmpUtils.validateEmailAddr(txFldVal.trim()))
                return errorMailTo(true, tfCreMailTo);
        } else if (!errorMailTo(false, tfCreMailTo))
            return false; // Field is empty
        return true;
    }

    /**
     * Builds one Close button, right-aligned; its command closes the whole scheduler in
     * actionPerformed.
     */
    private JPanel makeClosePanel() {
        eSwingButton btn = new eSwingButton("Close");
        btn.setToolTipText("Press here to close task scheduler");
        btn.addActionListener(this);
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
        panel.add(btn);
        return panel;
    }

    /**
     * The Dimension passed in is used as is unless iBtnExtra is set; then a widened copy is made,
     * e.g. 47 + 7 = 54 pixels.
     */
    private JRadioButton makeRadioButton(String sText, boolean isSelected, Dimension radSize) {
        JRadioButton rbMode = new JRadioButton(sText, isSelected);
        LxPortal.setMainFont(rbMode);
        Dimension radSiz2 = radSize;
        if (iBtnExtra != 0)
            radSiz2 = new Dimension(radSize.width + iBtnExtra, radSize.height);
        rbMode.setPreferredSize(radSiz2);
        rbMode.setSize(radSiz2);
        rbMode.addActionListener(this);
        return rbMode;
    }

    /**
     * Builds the contents of all four tabs; init adds them afterwards in tab order. The sizes come
     * from wt and ht. With wt = 580 and ht = 465: w1 = 483, h1 = 465/3 - 30 = 125, and dim1 = 435
     * x 340.
     */
    private void makeTabs() {
        JPanel panel;
        eSwingLabel lbl;
        eSwingButton btn;
        int w1 = 5 * wt / 6;
        int h1 = ht / 3 - 30;
        int w2 = 180;
        int h2 = 23;
        int w3 = 40;
        int w4 = 85;
        Dimension dim1 = new Dimension(3 * wt / 4, ht - h1);
        Dimension dim2 = new Dimension(47, h2); // Radio button size
        /* Tab 0
       */
        createPanel = new JPanel(new BorderLayout(5, 5));
        createPanel.setBorder(LxPortal.makeTitledBorder("Prepare New Task"));
        String s0 = "Select the connection to be used for this service from the available list. ";
        String s1 = "When another connection would be more suitable: Cancel task creation, ";
        String s2 = "prepare the other connection and create the task. ";
        String s3 = "Verify (when necessary) that your personal details are prepared properly. ";
        String s4 = "Finally, choose an appropriate (unique) task name.\n";
        String s5 = "The repetition attributes of the task can be modified later when necessary.";
        creTxt1Panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        Dimension dim4 = new Dimension(w1, h1 - 20); // Explanatory text
        creTxt1Panel.setPreferredSize(dim4);
        WrappingLabel wl = new WrappingLabel(s0 + s1 + s2 + s3 + s4 + s5);
        wl.setSize(w1, h1);
        creTxt1Panel.add(wl);
        // GridLayout(0, 1) stacks the parameter rows in a single column, one row per added panel.
        creParamPanel = new JPanel(new GridLayout(0, 1));
        creParamPanel.setPreferredSize(dim1);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("Service", w4, h2);
        lbl.setToolTipText(null);
        panel.add(lbl);
        lbCreService = new eSwingLabel("<dummy>", w2, h2);
        lbCreService.setToolTipText("Description of selected service");
        panel.add(lbCreService);
        creParamPanel.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("Connection Type", w4, h2);
        lbl.setToolTipText(null);
        panel.add(lbl);
        lbCreConnType = new eSwingLabel("<dummy>", w2, h2);
        lbCreConnType.setToolTipText("Mandatory connection type defined for this service");
        panel.add(lbCreConnType);
        creParamPanel.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("Connection(s)", w4, h2);
        lbl.setToolTipText("List of available connection(s)");
        panel.add(lbl);
        escbCons = new eSwingComboBox();
        escbCons.setBounds(0, 0, 125, 20);
        panel.add(escbCons);
        creParamPanel.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("Task Name", w4, h2);
        lbl.setToolTipText("Unique name of the new task");
        panel.add(lbl);
        tfTaskName = new eSwingTextField("", w2, h2);
        tfTaskName.setToolTipText("Specify task name");
        panel.add(tfTaskName);
        creParamPanel.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("Personal Details", w4, h2);
        lbl.setToolTipText("Your personal details");
        panel.add(lbl);
        btn = new eSwingButton("Check");
        btn.setToolTipText("Enter or verify your personal details");
        btn.addActionListener(this);
        panel.add(btn);
        creParamPanel.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("Mail To", w4, h2);
        lbl.setToolTipText("Generated output will be sent to this address");
        panel.add(lbl);
        tfCreMailTo = new eSwingTextField("<dummy>", w2, h2);
        tfCreMailTo.setToolTipText("Specify/adjust address for processing output");
        panel.add(tfCreMailTo);
        creParamPanel.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("Reply To", w4, h2);
        lbl.setToolTipText("When necessary, results after processing output are sent to this address");
        panel.add(lbl);
        tfCreMailFrom = new eSwingTextField("<dummy>", w2, h2);
        tfCreMailFrom.setToolTipText("Specify/adjust address for processing output");
        panel.add(tfCreMailFrom);
        btn = new eSwingButton("Test");
        btn.setToolTipText("Verify mail procedure using your mail address");
        btn.addActionListener(this);
        panel.add(btn);
        creParamPanel.add(panel);
        // Every row on this screen uses a FlowLayout gap of w3 = 40 and labels w4 = 85 wide, so
        // the value fields line up.
        int h3 = 20; // Field height on the modify tab
        s0 = "You will be guided through the process of creating a repetitive task on the server. ";
        s1 = "First, existing task definitions are fetched after which you can select one of them. ";
        s2 = "Your tree will be examined for connections applicable to the selected task definition. ";
        s3 = "Since your personal details are embedded in the generated output, ";
        s4 = "you will be requested to enter those details (when not present yet).";
        creTxtPanel = new JPanel(new FlowLayout(FlowLayout.CENTER)); // Explan.txt
        Dimension dim3 = new Dimension(w1, h1); // Explanatory text
        creTxtPanel.setPreferredSize(dim3);
        wl = new WrappingLabel(s0 + s1 + s2 + s3 + s4);
        wl.setSize(w1, h1);
        creTxtPanel.add(wl);
        creMainPanel = new JPanel();
        creMainPanel.setPreferredSize(dim1);
        dtmDefs = new MyTableModel();
        jtDef = new JTable(dtmDefs);
        /* Make the table columns resizable when possible.
       */
        jtDef.setAutoResizeMode(RESIZE);
        jtDef.getTableHeader().setReorderingAllowed(false);
        jtDef.setPreferredScrollableViewportSize(new Dimension(wt - 50, ht - 270));
        jtDef.setEditingRow(0);
        jtDef.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableView.setHeaderWidth(jtDef, defTitle, defWidth);
        JScrollPane jsp2 = new JScrollPane(jtDef);
        jsp2.setHorizontalScrollBarPolicy(HSCROLL);
        jsp2.setVerticalScrollBarPolicy(VSCROLL);
        creMainPanel.add(jsp2, "Center");
        // Two separate Cancel buttons exist because each screen has its own button panel; both
        // send the same "Cancel" command.
        creBtnPanel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        creBtnPanel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        btnNext = new eSwingButton("Next");
        btnNext.setToolTipText("Press here to complete task settings");
        btnNext.addActionListener(this);
        btnBack = new eSwingButton("Back");
        btnBack.setToolTipText("Back to task definitions");
        btnBack.addActionListener(this);
        btnCreate = new eSwingButton("Create");
        btnCreate.setToolTipText("Create new task on server");
        btnCreate.addActionListener(this);
        btnCancel1 = new eSwingButton("Cancel");
        btnCancel1.setToolTipText("Cancel create task processing");
        btnCancel1.addActionListener(this);
        btnCancel2 = new eSwingButton("Cancel");
        btnCancel2.setToolTipText("Cancel create task processing");
        btnCancel2.addActionListener(this);
        creBtnPanel1.add(btnNext);
        creBtnPanel1.add(btnCancel1);
        creBtnPanel2.add(btnBack);
        creBtnPanel2.add(btnCreate);
        creBtnPanel2.add(btnCancel2);
        createPanel.add(creTxtPanel, "North");
        createPanel.add(creMainPanel, "Center");
        createPanel.add(creBtnPanel1, "South");
        /* Tab 3
       */
        modifyPanel = new JPanel(new BorderLayout(5, 5));
        modifyPanel.setBorder(LxPortal.makeTitledBorder("Modify Selected Task"));
        intro1 = "You are about to change attributes of task ";
        intro2 = " for service ";
        intro3 = " via connection ";
        intro4 = ".  Some attributes cannot be changed via this method. Examples: Task Name and Service Name. When necessary, create another task with different values for these attributes. When no 'Mail To' address is specified, only output of the last execution can be viewed via the 'Master Download' feature.";
        JPanel introPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        Dimension dim5 = new Dimension(w1 + 40, h1 - 25);
        introPanel.setPreferredSize(dim5);
        introPanel.setMaximumSize(dim5);
        wlIntro = new WrappingLabel(intro1);
        // The label is kept 5 pixels narrower than its panel.
        dim5 = new Dimension(w1 - 5, h1 - 25); // Keep at least 5 pixels smaller
        wlIntro.setSize(dim5);
        introPanel.add(wlIntro);
        // Seven rows: Mail To, Reply To, then Month, Week, Hour and two rows for Day, whose check
        // boxes are split 4 + 3.
        JPanel panel2 = new JPanel(new GridLayout(7, 1));
        dim1.setSize(dim1.width, dim1.height + 25);
        panel2.setPreferredSize(dim1);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("Mail To", w51, h3);
        lbl.setToolTipText("Generated output will be sent to this address");
        panel.add(lbl);
        tfMailTo = new eSwingTextField("<dummy>", w2, h3);
        tfMailTo.setToolTipText("Specify/adjust address for processing output");
        panel.add(tfMailTo);
        panel2.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("Reply To", w51, h3);
        lbl.setToolTipText("When necessary, results after processing output are sent to this address");
        panel.add(lbl);
        tfMailFrom = new eSwingTextField("<dummy>", w2, h3);
        tfMailFrom.setToolTipText("Specify/adjust address to receive processed results");
        panel.add(tfMailFrom);
        panel2.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        // Month starts selected, matching the fields setMonthEnabled would enable; stateChanged
        // later selects the task's actual mode.
        rbMonth = makeRadioButton("Month", true, dim2);
        panel.add(rbMonth);
        tfHrMonth = new eSwingTextField("00:00", 40, h3);
        tfHrMonth.setToolTipText("Specify/adjust moment of execution, i.e., hour/minutes");
        eSwingLabel lbl2 = new eSwingLabel("on the", 35, h3);
        lbl2.setToolTipText(null);
        tfDayMonth = new eSwingTextField("01", 20, h3);
        tfDayMonth.setToolTipText("Specify/adjust day of month");
        eSwingLabel lbl3 = new eSwingLabel("day of the month");
        lbl3.setToolTipText(null);
        panMonth = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        panMonth.add(tfHrMonth);
        panMonth.add(lbl2);
        panMonth.add(tfDayMonth);
        panMonth.add(lbl3);
        panel.add(panMonth);
        panel2.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        rbWeek = makeRadioButton("Week", false, dim2);
        panel.add(rbWeek);
        tfHrWeek = new eSwingTextField("00:00", 40, h3);
        tfHrWeek.setToolTipText("Specify/adjust moment of execution, i.e., hour/minutes");
        eSwingLabel lbl21 = new eSwingLabel("every", 35, h3);
        lbl21.setToolTipText(null);
        // Items 0–6 come from eTask.getWeekDay(i), so a combo index is the weekday number used in
        // newValues[1] and by getDayNbr.
        tfDayWeek = new eSwingComboBox();
        tfDayWeek.setBounds(0, 0, 95, 20);
        tfDayWeek.setToolTipText("Select day in week");
        for (int i = 0; i < 7; i++)
            tfDayWeek.addItem(eTask.getWeekDay(i));
        panWeek = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        panWeek.add(tfHrWeek);
        panWeek.add(lbl21);
        panWeek.add(tfDayWeek);
        panel.add(panWeek);
        panel2.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        rbHour = makeRadioButton("Hour", false, dim2);
        panel.add(rbHour);
        tfHrHour = new eSwingTextField("00", 20, h3);
        tfHrHour.setToolTipText("Specify/adjust moment of execution, i.e., minutes after the hour");
        eSwingLabel lbl4 = new eSwingLabel("minutes after the hour");
        lbl4.setToolTipText(null);
        panHour = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        panHour.add(tfHrHour);
        panHour.add(lbl4);
        panel.add(panHour);
        panel2.add(panel);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        // Only the Day radio is widened by 4 extra pixels, and it goes through makeRadioButton,
        // which adds iBtnExtra as well: 47 + 4 + 7 = 58 pixels, compared with 54 for the other
        // radio buttons.
        if (iBtnExtra != 0)
            dim2.setSize(dim2.width + 4, dim2.height);
        rbDay = makeRadioButton("Day", false, dim2);
        panel.add(rbDay);
        tfHrDay = new eSwingTextField("00:00", 40, h3);
        tfHrDay.setToolTipText("Specify/adjust moment of execution, i.e., hour/minutes");
        eSwingLabel lbl5 = new eSwingLabel("on", 21, h3);
        lbl5.setToolTipText(null);
        Dimension dimDay = new Dimension(65, h3);
        int igap = 5;
        // In Sun style the day boxes are 6 pixels wider, the gap shrinks to 1 and " on" gets
        // leading spaces so that seven boxes still fit on two rows.
        if (iBtnExtra != 0) {
            lbl5.setText("  on");
            dimDay = new Dimension(65 + 6, h3);
            igap = 1;
        }
        for (int i = 0; i < 7; i++) {
            tfDayDay[i] = new eSwingCheckBox(eTask.getWeekDay(i), false);
            tfDayDay[i].setToolTipText(null);
            tfDayDay[i].setPreferredSize(dimDay);
            // Box 3 is 75 pixels wide, or 84 in Sun style, instead of 65 or 71.
            if (i == 3) { // Fourth day gets a wider box
                Dimension dimDay3 = new Dimension(75, h3);
                if (iBtnExtra != 0)
                    dimDay3 = new Dimension(75 + 9, h3);
                tfDayDay[i].setPreferredSize(dimDay3);
            }
        }
        panDay = new JPanel(new FlowLayout(FlowLayout.LEFT, igap, 5));
        panDay.add(tfHrDay);
        panDay.add(lbl5);
        panDay.add(tfDayDay[0]);
        panDay.add(tfDayDay[1]);
        panDay.add(tfDayDay[2]);
        panDay.add(tfDayDay[3]);
        panel.add(panDay);
        panel2.add(panel);
        // The second day row starts with spacers so boxes 4–6 sit under boxes 0–3. The first
        // spacer is w51 - iBtnExtra, which is 51 in both styles; the second is 63 + iBtnExtra.
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, w3, 5));
        lbl = new eSwingLabel("", w51 - iBtnExtra, h3);
        panel.add(lbl);
        panDay1 = new JPanel(new FlowLayout(FlowLayout.LEFT, igap, 5));
        lbl = new eSwingLabel("", 63 + iBtnExtra, h3);
        panDay1.add(lbl);
        panDay1.add(tfDayDay[4]);
        panDay1.add(tfDayDay[5]);
        panDay1.add(tfDayDay[6]);
        panel.add(panDay1);
        panel2.add(panel);
        // The group makes the four modes mutually exclusive; rbDay is added after rbWeek, unlike
        // the on-screen order.
        cbg = new ButtonGroup();
        cbg.add(rbMonth);
        cbg.add(rbWeek);
        cbg.add(rbDay);
        cbg.add(rbHour);
        JPanel jp3 = new JPanel();
        jp3.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        btn = new eSwingButton("Apply");
        btn.setToolTipText("Press here to implement changed settings");
        btn.addActionListener(this);
        jp3.add(btn);
        modifyPanel.add(introPanel, "North");
        modifyPanel.add(panel2, "Center");
        modifyPanel.add(jp3, "South");
        /* Tab 2
       */
        detailsPanel = new JPanel(new BorderLayout(10, 0));
        detailsPanel.setBorder(LxPortal.makeTitledBorder("Details about selected Task"));
        /* jtDet was already built */
        JScrollPane jsp = new JScrollPane(jtDet);
        jsp.setHorizontalScrollBarPolicy(HSCROLL);
        jsp.setVerticalScrollBarPolicy(VSCROLL);
        detailsPanel.add(jsp, "Center");
        /* Tab 1
       */
        statusPanel = new JPanel(new BorderLayout(5, 5));
        statusPanel.setBorder(LxPortal.makeTitledBorder("Defined Tasks"));
        btn = new eSwingButton("Refresh");
        btn.setToolTipText("Press here to refresh status of server tasks");
        btn.addActionListener(this);
        btnEnable = new eSwingButton("Enable");
        btnEnable.setToolTipText("Enable selected task for execution");
        btnEnable.setEnabled(false);
        btnEnable.addActionListener(this);
        btnDelete = new eSwingButton("Delete");
        btnDelete.setToolTipText("Delete selected task permanently");
        btnDelete.setEnabled(false);
        btnDelete.addActionListener(this);
        statusButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        statusButtons.add(btn);
        statusButtons.add(btnEnable);
        statusButtons.add(btnDelete);
        statusPanel.add(jsPane, "Center");
        statusPanel.add(statusButtons, "South");
    }

    /**
     * Every message uses the scheduler title, including the portal name.
     */
    final void okMessage(String str) {
        MessageDialog.okMessage(title, str);
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Returns a copy of activeTasks without the given index, e.g. deleting row 1 of [a, b, c]
     * leaves [a, c]. It expects a valid index and at least one task.
     */
    private void removeActiveRow(int selectedRow) {
        eTask[] atsks2 = new eTask[activeTasks.length - 1];
        int k = 0;
        for (int i = 0; i < activeTasks.length; i++) {
            if (i == selectedRow)
                continue;
            atsks2[k++] = activeTasks[i];
        }
        activeTasks = atsks2;
    }

    /**
     * Removes the row from the table model, then rebuilds taskData without it and resets the model
     * from that, so the model and taskData match activeTasks after removeActiveRow.
     */
    private void removeRowFromTable(int selectedRow) {
        dtmTask.removeRow(selectedRow);
        if (taskData != null) {
            Object[][] sCells2 = taskData;
            taskData = new Object[sCells2.length - 1][taskTitle.length];
            for (int i = 0; i < selectedRow; i++)
                taskData[i] = sCells2[i];
            for (int i = selectedRow; i < sCells2.length - 1; i++)
                taskData[i] = sCells2[i + 1];
            dtmTask.setDataVector(taskData, taskTitle);
        }
        dtmTask.fireTableDataChanged();
        dtmTask.fireTableStructureChanged();
        TableView.calcColumnSizes(jtTask, null); // Get column widths
    }

    /**
     * Sets the buttons and tabs for a Status row; -1 or an out-of-range row turns everything off.
     * Any selected task gets the Details tab. Delete, Enable and Modify need the task's own user
     * or an "admin" profile, compared case-insensitively.
     */
    final void setActions(int selectedRow) {
        eTask task = null;
        boolean bModify = false;
        // The default 1 labels the button Disable. For a task the user may not change, the label
        // stays but the button is greyed out, because bModify stays false.
        int iEnable = 1;
        boolean bDelete = false;
        boolean bModifTab = false;
        boolean bDetsTab = false;
        if (selectedRow >= 0 && selectedRow < activeTasks.length)
            task = activeTasks[selectedRow];
        if (task != null) {
            String user = task.getUserID();
            String lge = LxPortal.PROFILE;
            bDetsTab = true;
            if (user.equals(lge) || lge.equalsIgnoreCase("admin")) {
                bDelete = true;
                bModifTab = true; // Delete, enable, modify allowed
                bModify = true;
                // Mode 16 gets the Start label (code 2) and never the Modify tab. Other tasks show
                // Enable when disabled and Disable when enabled.
                if (task.iRepeatMode == 16) {
                    iEnable = 2;
                    bModifTab = false; // Never allowed
                } else if (!task.isEnabled())
                    iEnable = 0;
            }
        }
        tabbedPane.setEnabledAt(TAB_DETAILS, bDetsTab);
        tabbedPane.setEnabledAt(TAB_MODIFY, bModifTab);
        toggleEnable(iEnable, bModify);
        btnDelete.setEnabled(bDelete);
    }

    /**
     * With b30 true and tasks present it only switches to the Status tab. Otherwise it restores
     * screen 1 on the Create tab, doing nothing when screen 1 is already shown.
     */
    private void setCreateScreen1(boolean b30) {
        boolean isTab1Enabled = true;
        if (activeTasks == null || activeTasks.length <= 0)
            isTab1Enabled = false;
        if (b30 && isTab1Enabled) {
            tabbedPane.setEnabledAt(TAB_STATUS, true);
            tabbedPane.setSelectedIndex(TAB_STATUS); // Change from Tab 0
            return;
        }
        if (!bScreen2)
            return;
        bScreen2 = false;
        createPanel.removeAll();
        createPanel.add(creTxtPanel, "North");
        createPanel.add(creMainPanel, "Center");
        createPanel.add(creBtnPanel1, "South");
        createPanel.validate();
        tabbedPane.repaint();
    }

    /**
     * Swaps the Create tab to the parameter screen. validate() is required after removeAll/add so
     * the new panels are laid out before the repaint.
     */
    private void setCreateScreen2() {
        bScreen2 = true;
        createPanel.removeAll();
        createPanel.add(creTxt1Panel, "North");
        createPanel.add(creParamPanel, "Center");
        createPanel.add(creBtnPanel2, "South");
        createPanel.validate();
        tfTaskName.requestFocus();
        tabbedPane.repaint();
    }

    /**
     * Each set…Enabled method enables the fields of one mode only and disables the rest, so
     * allFieldsValid reads just the fields the user could edit.
     */
    private void setDayEnabled() {
        tfHrMonth.setEnabled(false);
        tfDayMonth.setEnabled(false);
        tfHrWeek.setEnabled(false);
        tfDayWeek.setEnabled(false);
        tfHrHour.setEnabled(false);
        tfHrDay.setEnabled(true);
        for (int i = 0; i < 7; i++)
            tfDayDay[i].setEnabled(true);
    }

    private void setHourEnabled() {
        tfHrMonth.setEnabled(false);
        tfDayMonth.setEnabled(false);
        tfHrWeek.setEnabled(false);
        tfDayWeek.setEnabled(false);
        tfHrDay.setEnabled(false);
        for (int i = 0; i < 7; i++)
            tfDayDay[i].setEnabled(false);
        tfHrHour.setEnabled(true);
    }

    private void setMonthEnabled() {
        tfHrWeek.setEnabled(false);
        tfDayWeek.setEnabled(false);
        tfHrDay.setEnabled(false);
        for (int i = 0; i < 7; i++)
            tfDayDay[i].setEnabled(false);
        tfHrHour.setEnabled(false);
        tfHrMonth.setEnabled(true);
        tfDayMonth.setEnabled(true);
    }

    /**
     * Clears the selection first, so an index of -1 or one past the last row leaves no row
     * selected.
     */
    private void setSelectedRow(int iRow) {
        jtTask.clearSelection();
        if (iRow >= 0 && iRow < jtTask.getRowCount())
            jtTask.setRowSelectionInterval(iRow, iRow);
    }

    private void setWeekEnabled() {
        tfHrMonth.setEnabled(false);
        tfDayMonth.setEnabled(false);
        tfHrDay.setEnabled(false);
        for (int i = 0; i < 7; i++)
            tfDayDay[i].setEnabled(false);
        tfHrHour.setEnabled(false);
        tfHrWeek.setEnabled(true);
        tfDayWeek.setEnabled(true);
    }

    /**
     * Runs on every tab switch. Switching to Create disables Details and Modify and re-runs
     * initCreateTab. Any other tab reads the row selected in the Status table and does nothing
     * when no row is selected.
     */
    public void stateChanged(ChangeEvent ce) {
        if (ce.getSource() != tabbedPane)
            return;
        if (tabbedPane.getSelectedIndex() == TAB_CREATE) {
            if (tabbedPane.getTabCount() >= 4) {
                tabbedPane.setEnabledAt(TAB_DETAILS, false);
                tabbedPane.setEnabledAt(TAB_MODIFY, false);
            }
            initCreateTab();
            return;
        }
        int selectedRow = jtTask.getSelectedRow();
        if (selectedRow < 0 || selectedRow >= activeTasks.length)
            return;
        if (tabbedPane.getSelectedIndex() == TAB_DETAILS)
            fillDetailsPanel(selectedRow);
        else if (tabbedPane.getSelectedIndex() == TAB_STATUS)
            setActions(selectedRow);
        else if (tabbedPane.getSelectedIndex() == TAB_MODIFY) {
            // Pre-fills the Modify form from the task. The active mode's fields get the task's
            // values, and every other mode's fields are reset to defaults (00:00, day 01, weekday
            // index 6, minute 00), so switching radio buttons shows valid values.
            eTask task = activeTasks[selectedRow];
            // Introduction text for the selected task
            wlIntro.setTextValue(intro1 + task.taskNameShort + intro2 +
                    task.service + intro3 + task.getProfile() + intro4);
            tfMailTo.setText(task.mailTo);
            tfMailFrom.setText(task.mailFrom);
            if (task.iRepeatMode == 8) { // Monthly
                rbMonth.setSelected(true);
                setMonthEnabled();
                tfHrMonth.setText(task.getDayTime());
                String sVal3 = task.getDaySpec();
                // The day spec for a monthly task may read "Day 15"; only "15" is put in the day
                // field.
                if (sVal3.startsWith("Day "))
                    sVal3 = sVal3.substring(4);
                tfDayMonth.setText(sVal3);
                tfHrWeek.setText("00:00");
                tfDayWeek.setSelectedIndex(6);
                tfHrDay.setText("00:00");
                tfHrHour.setText("00");
            } else if (task.iRepeatMode == 4) { // Weekly
                rbWeek.setSelected(true);
                setWeekEnabled();
                tfHrMonth.setText("00:00");
                tfDayMonth.setText("01");
                tfHrWeek.setText(task.getDayTime());
                int iWeekDay2 = task.getDayNbr();
                tfDayWeek.setSelectedIndex(iWeekDay2);
                tfHrDay.setText("00:00");
                tfHrHour.setText("00");
            } else if (task.iRepeatMode == 2) { // Daily
                rbDay.setSelected(true);
                setDayEnabled();
                tfHrMonth.setText("00:00");
                tfDayMonth.setText("01");
                tfHrWeek.setText("00:00");
                tfDayWeek.setSelectedIndex(6);
                tfHrDay.setText(task.getDayTime());
                int iDaySpec = new Integer(task.getDayNbr()).intValue();
                int i = 0;
                int m;
                boolean b;
                // Decodes the day bit map into the check boxes, the reverse of allFieldsValid: 5
                // (binary 101) checks boxes 0 and 2 and clears the other five.
                for (int k = 1; k < (1 << 7); k = k << 1) {
                    m = iDaySpec & k;
                    b = true;
                    if (m == 0)
                        b = false;
                    tfDayDay[i++].setSelected(b);
                }
                tfHrHour.setText("00");
            } else if (task.iRepeatMode == 1) { // Hourly
                rbHour.setSelected(true);
                setHourEnabled();
                tfHrMonth.setText("00:00");
                tfDayMonth.setText("01");
                tfHrWeek.setText("00:00");
                tfDayWeek.setSelectedIndex(6);
                tfHrDay.setText("00:00");
                tfHrHour.setText(task.getDayTime()); // Minutes after the hour
            }
        }
    }

    // Run a delete, enable or disable command for the task
    private boolean statusCmd(eTask task, String sCmd) {
        // Any command other than "delete" or "enable" is sent as disable. A failure shows the
        // server error from task.getError and returns false, so callers update the UI only on
        // success.
        boolean ret = false;
        if (sCmd.equals("delete"))
            ret = task.deleteTask(lxmp);
        else if (sCmd.equals("enable")) // Enable or start
            ret = task.enableTask(lxmp);
        else
            ret = task.disableTask(lxmp);
        if (!ret)
            okMessage("Failed to " + sCmd + " selected task." +
                    "\nReason: " + task.getError());
        return ret;
    }

    // Masking of enable button for enabled, disabled and run-once tasks
    private void toggleEnable(int iCode, boolean bEnable) {
        // Codes 0, 1 and 2 set the labels Enable, Disable and Start, the same strings actionMethod
        // dispatches on. Any other code leaves the label as it is, but still applies bEnable.
        if (iCode == 0) {
            btnEnable.setText("Enable");
            btnEnable.setToolTipText("Enable selected task for execution");
        } else if (iCode == 1) {
            btnEnable.setText("Disable");
            btnEnable.setToolTipText("Disable selected task from execution");
        } else if (iCode == 2) {
            btnEnable.setText("Start");
            btnEnable.setToolTipText("Start selected task now");
        }
        btnEnable.setEnabled(bEnable);
    }
}
