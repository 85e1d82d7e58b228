import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

/**
 * Jobs: the Task Scheduler (Tools > Scheduler) creates a recurring task from a task definition
 * on a connection of the tree, lists, enables, disables, starts and deletes tasks, shows and modifies them,
 * sends a test mail, keeps the customer details; the server runs a task at its time. Then the rules they
 * rest on: eTask's reading of day and time, the task errors shown to the user. The server holds the
 * connection linux1 (template UNIX, type Linux), in My Folders; admin's mail settings name GreenMail.
 */
class SchedulerTest {
    private static final String DETAILS = "lastname = \"Doe\"\nfirstname = \"Jane\"\nemail = \"jane@example.com\"\n";
    private PortalHelper portal;
    private String sHost;

    @Test
    void createRecurringTask() throws Exception {
        try (PortalHelper p = connect(DETAILS, null)) {
            scheduler();
            assertEquals("[Health Check, Linux, ops@example.com, week, 06:00][Process Report, Machine, , day, 23:00]", rows(table("Service")));
            create("Health Check", "Weekly1");
            JTable status = table("Task Name");
            String sNext = next(status, 0);
            assertEquals("[Weekly1, admin, Health Check, " + sNext + ", Undefined]", rows(status));
            assertEquals("0;taskname=Weekly1@admin@" + sHost + ";username=admin@" + sHost + ";service=Health Check;profile=linux1@admin@" + sHost
                    + ";planname=hc_linux;mailfrom=jane@example.com;mailto=ops@example.com;repeat=week;dayspec=1;daytime=360;next=" + sNext,
                    tasks().trim());
            assertDue(sNext, Calendar.MONDAY, "06:00");

            // the name again: refused
            UsersTest.tab(p, "Create");
            create("Health Check", "Weekly1");
            assertEquals("Failed to create task.\nReason: duplicate task definition", UsersTest.message("Failed to create task", "OK"));
            assertEquals(1, tasks().trim().split("\n").length);
        }
    }

    @Test
    void statusAndControl() throws Exception {
        try (PortalHelper p = connect(DETAILS, null)) {
            LxmpConnection lxmp = task("Daily1", "repeat=day;dayspec=127;daytime=0");
            Files.writeString(root().resolve("plans/Once1@admin@" + sHost + ".txt"), "LCM:q_disk:linux1@admin@" + sHost + ":1:0:0:$:+300:\n");
            assertTrue(new eTask("0;taskname=Once1@admin@" + sHost).createTask(lxmp, "now+3600", "admin@" + sHost + ";Once1- Health Check;Download", "Health Check"));
            lxmp.closeLxmpConnection();
            scheduler();
            JTable status = table("Task Name");
            String sOnce = next(status, 1);
            assertEquals("[Daily1, admin, Health Check, " + next(status, 0) + ", Undefined][Once1, admin, Health Check, " + sOnce + ", Undefined]", rows(status));

            // disable and enable the recurring task
            select(status, 0);
            UsersTest.click(p, "Disable");
            UsersTest.waitFor(() -> tasks().startsWith("1;taskname=Daily1@"));
            TreeTest.wait(() -> "Disabled".equals(status.getValueAt(0, 3)));
            select(status, 0);
            UsersTest.click(p, "Enable");
            UsersTest.waitFor(() -> tasks().startsWith("0;taskname=Daily1@"));
            TreeTest.wait(() -> String.valueOf(status.getValueAt(0, 3)).endsWith(" 00:00:00"));

            // start the one-shot task now: it runs, and the server records its run
            select(status, 1);
            UsersTest.click(p, "Start");
            UsersTest.waitFor(() -> tasks().contains(";last="));
            assertTrue(tasks().matches("(?s).*0;taskname=Once1@admin@[^;]*;username=admin@[^;]*;service=Health Check;profile=-;planname=Once1@admin@[^;]*;"
                    + "repeat=once;last=[^;]*;status=7\n"), tasks());
            UsersTest.click(p, "Refresh");
            TreeTest.wait(() -> !"Undefined".equals(status.getValueAt(1, 4)) && "Undefined".equals(status.getValueAt(1, 3)));
            assertTrue(Files.readString(root().resolve("output/out2/result.xml")).contains("short=\"Disk usage\""));

            // delete the recurring task
            select(status, 0);
            UsersTest.click(p, "Delete");
            TreeTest.wait(() -> status.getRowCount() == 1 && "Once1".equals(status.getValueAt(0, 0)));
            assertFalse(tasks().contains("Daily1"));
        }
    }

    @Test
    void viewAndModify() throws Exception {
        try (PortalHelper p = connect(DETAILS, null)) {
            task("Weekly2", "repeat=week;dayspec=1;daytime=600;mailto=ops@example.com").closeLxmpConnection();
            scheduler();
            JTable status = table("Task Name");
            select(status, 0);
            UsersTest.tab(p, "Details");
            assertEquals("[Task Name, Weekly2][User ID, admin][Task State, Enabled][Service, Health Check][Next Execution, " + next(status, 0) + "]"
                    + "[Connection, linux1][Predefined Scan, hc_linux][Mail To, ops@example.com][Reply To, jane@example.com][Repeat Every, week]"
                    + "[Hour, 10:00][When, Monday][Last Execution, Undefined][Execution Status, ][Error Details, null]", rows(table("Attribute")));

            // every Monday and Friday at 06:30
            UsersTest.tab(p, "Modify");
            JRadioButton day = UsersTest.in(p, JRadioButton.class, b -> "Day".equals(b.getText()));
            UsersTest.edt(() -> {
                day.doClick();
                UsersTest.in(p, JTextField.class, t -> t.isEnabled() && "Specify/adjust moment of execution, i.e., hour/minutes".equals(t.getToolTipText())).setText("06:30");
                for (String s : new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" })
                    UsersTest.in(p, JCheckBox.class, c -> s.equals(c.getText())).setSelected(s.equals("Monday") || s.equals("Friday"));
                return null;
            });
            UsersTest.click(p, "Apply");
            UsersTest.waitFor(() -> tasks().contains(";repeat=day;dayspec=34;daytime=390;"));
            TreeTest.wait(() -> next(status, 0).endsWith(" 06:30:00"));
            assertTrue(tasks().trim().endsWith(";next=" + next(status, 0)));
            select(status, 0);
            UsersTest.tab(p, "Details");
            assertTrue(rows(table("Attribute")).contains("[Repeat Every, day][Hour, 06:30][When, Monday, Friday]"), rows(table("Attribute")));
        }
    }

    @Test
    void testMail() throws Exception {
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        try (PortalHelper p = connect(DETAILS, mail)) {
            scheduler();
            toCreateScreen("Health Check");
            assertEquals("jane@example.com", UsersTest.besides(p, "Reply To", JTextField.class).getText());
            UsersTest.click(p, "Test");
            assertEquals("Mail was sent to jane@example.com.\nCheck if the mail did arrive.", UsersTest.message("Mail was sent", "OK"));
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage m = mail.getReceivedMessages()[0];
            assertEquals("OnePoint Diagnostics test mail", m.getSubject());
            assertEquals("[jane@example.com]", List.of(m.getAllRecipients()).toString());
            assertEquals("[scans@example.com]", List.of(m.getFrom()).toString());
        } finally {
            mail.stop();
        }
    }

    @Test
    void customerDetails() throws Exception {
        try (PortalHelper p = connect(null, null)) {
            scheduler();
            toCreateScreen("Health Check");
            assertEquals("", UsersTest.besides(p, "Reply To", JTextField.class).getText());
            UsersTest.click(p, "Check");
            Dialog d = form();
            assertEquals("Create Task", d.getTitle());
            UsersTest.edt(() -> {
                String[] as = { "Doe", "Jane", "Admin", "ACME", "1 Main Street", "", "Springfield", "IL", "US", "12345", "5551234", "5550000", "jane@example.com" };
                List<JTextField> v = fields(d);
                for (int i = 0; i < as.length; i++)
                    v.get(i).setText(as[i]);
                return null;
            });
            SwingUtilities.invokeLater(PortalHelper.find(d, eSwingButton.class, b -> "OK".equals(b.getText()))::doClick);
            JTextField replyTo = UsersTest.besides(p, "Reply To", JTextField.class);
            TreeTest.wait(() -> !d.isShowing() && replyTo.getText().equals("jane@example.com"));
            String s = UsersTest.read(p, "profiles/admin/CustomerDetails.txt");
            assertTrue(s.contains("lastname = \"Doe\"\n") && s.contains("city = \"Springfield\"\n") && s.contains("email = \"jane@example.com\"\n"), s);

            // next time: back in the Scheduler and in the form
            UsersTest.click(p, "Close");
            UsersTest.waitFor(() -> !frameShowing());
            scheduler();
            toCreateScreen("Health Check");
            assertEquals("jane@example.com", UsersTest.besides(p, "Reply To", JTextField.class).getText());
            UsersTest.click(p, "Check");
            Dialog d2 = form();
            assertEquals("[Doe, Jane, Admin, ACME, 1 Main Street, , Springfield, IL, US, 12345, 5551234, 5550000, jane@example.com]",
                    UsersTest.edt(() -> fields(d2).stream().map(JTextField::getText).toList().toString()));
            SwingUtilities.invokeLater(PortalHelper.find(d2, eSwingButton.class, b -> "Cancel".equals(b.getText()))::doClick);
            UsersTest.waitFor(() -> !d2.isShowing());
        }
    }

    @Test
    void taskRunsAtItsTime() throws Exception {
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        try (PortalHelper p = connect(DETAILS, mail)) {
            task("Weekly3", "repeat=week;dayspec=1;daytime=600;mailto=ops@example.com").closeLxmpConnection();
            scheduler();
            JTable status = table("Task Name");
            // due in a second
            String sNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1000));
            Files.writeString(root().resolve("Tasks/tasks.lst"), tasks().replaceFirst(";next=[^;\n]*", ";next=" + sNow));
            UsersTest.waitFor(() -> tasks().contains(";status="));
            String sNext = tasks().replaceFirst("(?s).*;next=([^;\n]*).*", "$1");
            assertDue(sNext, Calendar.MONDAY, "10:00");
            assertTrue(tasks().trim().endsWith(";next=" + sNext + ";last=" + tasks().replaceFirst("(?s).*;last=([^;\n]*).*", "$1") + ";status=6;msg=-"), tasks());
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage m = mail.getReceivedMessages()[0];
            assertEquals("OnePoint Diagnostics task Weekly3: Health Check", m.getSubject());
            assertEquals("[ops@example.com]", List.of(m.getAllRecipients()).toString());
            assertTrue(String.valueOf(m.getContent()).contains("<connection name=\"linux1@admin@" + sHost + "\"><question"), String.valueOf(m.getContent()));

            UsersTest.click(p, "Refresh");
            TreeTest.wait(() -> !"Undefined".equals(status.getValueAt(0, 4)));
            assertEquals(sNext, next(status, 0));
            select(status, 0);
            UsersTest.tab(p, "Details");
            assertTrue(rows(table("Attribute")).contains("[Execution Status, output was mailed]"), rows(table("Attribute")));
        } finally {
            mail.stop();
        }
    }

    @Test
    void deletedUsersTasksGo() throws Exception {
        try (PortalHelper p = UsersTest.portal("bobby:secret1")) {
            portal = p;
            UsersTest.logon(p, "admin", p.password("admin"));
            sHost = LxPortal.sHostName;
            LxmpConnection lxmp = task("Mine1", "repeat=hour;dayspec=0");
            eTask bobby = new eTask("0;taskname=Bobby1;username=bobby@" + sHost + ";service=Health Check;planname=hc_linux;repeat=hour;dayspec=0");
            assertTrue(bobby.createTask(lxmp, null) && bobby.modifyTask(lxmp));
            lxmp.closeLxmpConnection();
            assertTrue(tasks().contains(";username=bobby@"));
            UsersTest.menu(p, "Tools", "Users");
            UsersTest.tab(p, "Delete");
            UsersTest.type(p, "Name of user that is to be deleted", "bobby");
            UsersTest.click(p, "Delete");
            assertEquals("User bobby deleted successfully.", UsersTest.message("", "OK"));
            assertTrue(tasks().startsWith("0;taskname=Mine1@admin@") && !tasks().contains("bobby"), tasks());
        }
    }

    @Test
    void dayAndTimeOfTasks() {
        eTask t = new eTask("0;taskname=Nightly@jdoe@myhost;username=jdoe@myhost;service=Disk;profile=prof1@jdoe;planname=scanA;"
                + "next=20240102 020000;last=-;repeat=day;dayspec=5;daytime=605;status=6");
        assertEquals("[Nightly, jdoe, Sunday, Tuesday, 10:05, output was mailed, Enabled, prof1, 20240102 020000, ]",
                List.of(t.taskNameShort, t.getUserID(), t.getDaySpec(), t.getDayTime(), t.getLastTaskStatus(), t.getExecState(), t.getProfile(),
                        t.getNextExec(), t.getLastExec()).toString());
        String[][] cases = {
            { "0;taskname=a;repeat=week;dayspec=3", "Wednesday", "00:00" },
            { "2;taskname=a;repeat=month;dayspec=15;daytime=1439;status=99", "Day 15", "23:59" },
            { "0;taskname=a;repeat=hour;dayspec=5", "", "05" },
            { "0;taskname=a;repeat=once", "", "" },
            { "0;taskname=a;repeat=day;dayspec=127", "Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday", "00:00" },
            { "0;taskname=a", "Sunday", "00:00" },
        };
        for (String[] c : cases)
            assertEquals(List.of(c[1], c[2]), List.of(new eTask(c[0]).getDaySpec(), new eTask(c[0]).getDayTime()), c[0]);
        eTask stopped = new eTask(cases[1][0]);
        assertEquals("[Stopped after error, unrecognized execution result, 16, 4]", List.of(stopped.getExecState(), stopped.getLastTaskStatus(),
                new eTask(cases[3][0]).iRepeatMode, new eTask(cases[5][0]).iRepeatMode).toString());
        assertThrows(NullPointerException.class, () -> new eTask("0;taskname"));
        assertThrows(NumberFormatException.class, () -> new eTask("0;taskname=a;status=x"));

        eTask weekly = new eTask("0;taskname=a;repeat=week");
        assertTrue(weekly.setTimeDetails(new int[] { 2, 5, 120 }));
        assertEquals("[day, Sunday, Tuesday, 02:00]", List.of(weekly.repeatMode, weekly.getDaySpec(), weekly.getDayTime()).toString());
        assertFalse(weekly.setTimeDetails(new int[] { 2, 5, -1 }));
    }

    @Test
    void taskErrorsShown() throws Exception {
        String[] asExpected = { null, null, "incorrect request [mismatch in arguments]", "duplicate task definition", null, "server memory error",
            "task not found", "open file error", "bad task data", null, null, "incomplete data received", null, null, null, "protocol error",
            "the record text", "initialization failure", null, "connection lost", "connection refused", "task executor inactive", null, null,
            "fatal internal error", null, null, null, null, "request refused" };
        for (int i = 0; i < asExpected.length; i++) {
            LxmpError e = LxmpError.stringToObject(i + ";LDF;E;the record text");
            assertEquals(asExpected[i] != null ? asExpected[i] : e.toString(), eTask.getError(e), "code " + i);
        }

        // the server's answers: the task is gone meanwhile; mail settings are missing
        try (PortalHelper p = connect(DETAILS, null)) {
            task("Gone1", "repeat=hour;dayspec=30").closeLxmpConnection();
            scheduler();
            JTable status = table("Task Name");
            Files.writeString(root().resolve("Tasks/tasks.lst"), "");
            select(status, 0);
            UsersTest.click(p, "Delete");
            assertEquals("Failed to delete selected task.\nReason: task not found", UsersTest.message("Failed to delete", "OK"));
            UsersTest.tab(p, "Create");
            toCreateScreen("Process Report");
            UsersTest.click(p, "Test");
            assertEquals("Mail could not be sent to jane@example.com.\nError: no mail settings of user admin", UsersTest.message("Mail could not", "OK"));
        }
    }

    // helpers -------------------------------------------------------------------

    /**
     * Logs admin on with the connection linux1 of this server in My Folders; sDetails are admin's customer details
     * (none when null), mail names the SMTP server of admin's mail settings (none when null).
     */
    private PortalHelper connect(String sDetails, GreenMail mail) throws Exception {
        portal = new PortalHelper();
        FolderTree tree = UsersTest.logon(portal, "admin", portal.password("admin"));
        sHost = LxPortal.sHostName;
        Path con = root().resolve("connections/linux1@admin@" + sHost + ".txt");
        Files.createDirectories(con.getParent());
        Files.writeString(con, "UNIX\u0001Linux\nm\u0002host\u0002HOST=localhost\n");
        Folder my = (Folder) UsersTest.node(tree, "My Folders");
        LxActionListener lxal = (LxActionListener) tree.getLxTreeListener();
        TreeTest.edt(() -> lxal.addNewConnection(new Profile("linux1@admin@" + sHost, "UNIX", "Linux", null), my, null, true, LxPortal.lxmpLogin));
        if (sDetails != null)
            Files.writeString(root().resolve("profiles/admin/CustomerDetails.txt"), sDetails);
        if (mail != null)
            Files.writeString(root().resolve("profiles/admin/CustomSetup.txt"), ":Mail:\nSMTP Server =\"#localhost#\";\nPort        =\"#"
                    + mail.getSmtp().getPort() + "#\";\nFrom        =\"#scans@example.com#\";\nTo          =\"#admin@example.com#\";\n");
        return portal;
    }

    private Path root() {
        return portal.server.getRoot().toPath();
    }

    /** The tasks the server holds. */
    private String tasks() throws Exception {
        return UsersTest.read(portal, "Tasks/tasks.lst");
    }

    /** Creates the task sName of the Health Check on linux1 with the repeat attributes sRepeat, as the Scheduler does; its open connection. */
    private LxmpConnection task(String sName, String sRepeat) throws Exception {
        LxmpConnection lxmp = new LxmpConnection(null);
        lxmp.openLxmpConnection();
        eTask t = new eTask("0;taskname=" + sName + ";service=Health Check;profile=linux1@admin@" + sHost + ";planname=hc_linux;mailfrom=jane@example.com;" + sRepeat);
        assertTrue(t.createTask(lxmp, null) && t.modifyTask(lxmp), t.getError());
        return lxmp;
    }

    /** Tools > Scheduler: its desktop window. */
    private JInternalFrame scheduler() throws Exception {
        UsersTest.menu(portal, "Tools", "Scheduler");
        return portal.find(JInternalFrame.class, f -> f.getTitle().equals("Scheduler") && f.isSelected());
    }

    private boolean frameShowing() throws Exception {
        return UsersTest.edt(() -> PortalHelper.find(portal.browser.getApplet(), JInternalFrame.class, f -> f.getTitle().equals("Scheduler")) != null);
    }

    /** The table of the Scheduler whose first column is sColumn. */
    private JTable table(String sColumn) throws Exception {
        return UsersTest.in(portal, JTable.class, t -> t.getColumnCount() > 0 && sColumn.equals(t.getColumnName(0)));
    }

    /** In the Create tab: the definition of sService, Next; the connection offered is linux1. */
    private void toCreateScreen(String sService) throws Exception {
        JTable defs = table("Service");
        UsersTest.edt(() -> {
            for (int i = 0; i < defs.getRowCount(); i++)
                if (sService.equals(defs.getValueAt(i, 0)))
                    defs.setRowSelectionInterval(i, i);
            return null;
        });
        UsersTest.click(portal, "Next");
        JComboBox connections = UsersTest.besides(portal, "Connection(s)", JComboBox.class);
        assertEquals("1 linux1", UsersTest.edt(() -> connections.getItemCount() + " " + connections.getItemAt(0)));
    }

    /** From the Create tab: the definition of sService on linux1, named sName, Create. */
    private void create(String sService, String sName) throws Exception {
        toCreateScreen(sService);
        UsersTest.type(portal, "Specify task name", sName);
        UsersTest.click(portal, "Create");
    }

    /** Selects the row of the table as a click on it does. */
    private static void select(JTable t, int iRow) throws Exception {
        UsersTest.edt(() -> {
            t.setRowSelectionInterval(iRow, iRow);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            return null;
        });
    }

    /** The Next Exec of the row of the Status table. */
    private static String next(JTable t, int iRow) throws Exception {
        return UsersTest.edt(() -> String.valueOf(t.getValueAt(iRow, 3)));
    }

    /** sNext is a time within a week from now on iWeekDay at sTime. */
    private static void assertDue(String sNext, int iWeekDay, String sTime) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sNext));
        assertTrue(c.getTimeInMillis() > System.currentTimeMillis() && c.getTimeInMillis() <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000L, sNext);
        assertEquals(iWeekDay, c.get(Calendar.DAY_OF_WEEK), sNext);
        assertTrue(sNext.endsWith(" " + sTime + ":00"), sNext);
    }

    /** The rows of the table: [a, b][c, d]. */
    private static String rows(JTable t) throws Exception {
        return UsersTest.edt(() -> IntStream.range(0, t.getRowCount())
                .mapToObj(i -> IntStream.range(0, t.getColumnCount()).mapToObj(j -> String.valueOf(t.getValueAt(i, j))).toList().toString())
                .collect(Collectors.joining()));
    }

    /** The customer details form (CustomerDetailsDialog) that shows; waits for it. */
    private static Dialog form() throws Exception {
        Callable<Dialog> c = () -> (Dialog) Stream.of(Window.getWindows()).filter(w -> w instanceof CustomerDetailsDialog && w.isShowing()).findFirst().orElse(null);
        UsersTest.waitFor(() -> c.call() != null);
        return c.call();
    }

    /** The text fields of the dialog, in their order. */
    private static List<JTextField> fields(Dialog d) {
        List<JTextField> v = new ArrayList<JTextField>();
        PortalHelper.find(d, JTextField.class, x -> !v.add(x));
        return v;
    }
}
