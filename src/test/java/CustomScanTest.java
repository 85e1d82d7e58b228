import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * Jobs: customized scans, created with the wizard of the tree's popup "New Customized
 * Scan", run and rerun in CustomChannelApplet's progress panel, edited through Properties; then the
 * rules they rest on. The server holds the connection linux1 (template UNIX, type Linux) of this
 * server, put into My Folders through the tree applet; its repository offers Disk usage (q_disk),
 * Processes (q_procs) and Uptime (q_uptime).
 */
class CustomScanTest {
    private PortalHelper portal;
    private FolderTree tree;
    private String sHost;

    @Test
    void createScan() throws Exception {
        try (PortalHelper p = connect()) {
            popup(node("My Folders"), "New Customized Scan");
            CustomWizardComp cw = window(CustomWizardComp.class, w -> true);
            TreeTest.wait(() -> cw.jTfName != null && cw.jTfName.isShowing());

            // a name that the folder holds already is refused
            name(cw, "linux1");
            message("Node with name linux1 already existing.", "OK");
            name(cw, "Scan1");
            ConnectionRecord cr = cw.conRecord;
            TreeTest.wait(cr::isShowing);

            // start in 2 minutes (relative); an end before it is refused, one after it taken
            SwingUtilities.invokeLater(() -> cr.btnStart.setSelectedIndex(1));
            Thread.sleep(2000);   // the user takes a while: the start counts from when OK is pressed
            calendar(120, true);
            SwingUtilities.invokeLater(cr.btnEnd::doClick);
            calendar(60, false);
            message("Please enter an End Time greater than Start Time.", "OK");
            String sEnd = calendar(180, false);
            TreeTest.wait(() -> cr.jTfEnd.getText().equals(sEnd));

            // two questions of the connection's repository, picked in the selection dialog
            TreeTest.edt(() -> { cr.jCbCon.setSelectedItem("linux1"); return null; });
            press(cr, "Multiple Questions");
            LxSelectionDialog sd = window(LxSelectionDialog.class, w -> true);
            JList options = PortalHelper.find(sd, JList.class, x -> true);
            TreeTest.wait(() -> options.getModel().getSize() == 3);
            TreeTest.edt(() -> { options.setSelectedIndices(new int[] { 1 }); return null; });
            press(sd, ">");
            press(sd, "Cancel");   // picked, then cancelled: nothing added
            TreeTest.wait(() -> !sd.isShowing());
            assertEquals(0, (int) TreeTest.edt(() -> cr.getRecords().size()));
            press(cr, "Multiple Questions");
            TreeTest.wait(() -> sd.isShowing() && options.getModel().getSize() == 3);
            TreeTest.edt(() -> { options.setSelectedIndices(new int[] { 0, 2 }); return null; });
            press(sd, ">");
            press(sd, "OK");
            TreeTest.wait(() -> cr.getRecords().size() == 2);
            press(cw, "Next>");
            TreeTest.wait(() -> cw.reportTable != null && cw.reportTable.isShowing());
            assertEquals("Uptime", cw.reportTable.getValueAt(1, 1));
            press(cw, "Finish");
            message("Do you want to execute this scan right now?", "No");

            // the plan on the server, the scan in the tree
            TreeTest.wait(() -> node("Scan1") != null);
            List<String> vPlan = Files.readAllLines(plan("Scan1"));
            assertEquals(2, vPlan.size());
            assertTrue(vPlan.get(0).matches("LCM:q_disk:linux1@admin@" + sHost + ":1:1:0:now\\+(1[01]\\d|120):" + sEnd + ":"), vPlan.get(0));
            assertTrue(vPlan.get(1).startsWith("LCM:q_uptime:linux1@admin@" + sHost + ":1:1:0:now+1"), vPlan.get(1));
            Channel c = (Channel) node("Scan1");
            assertEquals(node("My Folders"), c.getParent());
            assertEquals(Channel.CUSTOMIZED_CHANNEL, c.getChannelType());
            assertEquals(3, c.getFolderType());
            assertEquals("CustomChannelApplet", c.getTargetApplet());
            assertEquals("Scan1@admin@" + sHost, c.getChannelPlanName());
        }
    }

    @Test
    void runScan() throws Exception {
        try (PortalHelper p = connect()) {
            PlanProgressComponent ppc = finished("Run1");
            assertEquals("Run1", TreeTest.edt(() -> ppc.jTablePlan.getValueAt(0, 1)));
            assertEquals("LCM", TreeTest.edt(() -> ppc.jTableAdvance.getValueAt(1, 1)));
            String sResult = Files.readString(root().resolve("output/" + ppc.plan.getOutputName() + "/result.xml"));
            assertTrue(sResult.matches("(?s).*<connection name=\"linux1@admin@[^\"]+\"><question [^>]*short=\"Disk usage\".*"), sResult);

            // Display: the output in a window of its own
            press(ppc, "Display");
            JFrame out = window(JFrame.class, f -> f.getTitle().startsWith("Output : "));
            assertTrue(out.getTitle().endsWith(" - Run1@admin@" + sHost));
            assertNotNull(PortalHelper.find(out, PresentationPanel.class, x -> true));
            TreeTest.edt(() -> { out.dispose(); return null; });
        }
    }

    @Test
    void editScan() throws Exception {
        try (PortalHelper p = connect()) {
            create("Edit1", "Disk usage", false);
            popup(node("Edit1"), "Properties");
            LxPropDialog pd = window(LxPropDialog.class, w -> true);
            TreeTest.wait(() -> pd.typeBtn.isShowing() && pd.typeBtn.isEnabled());
            SwingUtilities.invokeLater(pd.typeBtn::doClick);
            JTable rows = editRows();
            Dialog d = (Dialog) SwingUtilities.getWindowAncestor(rows);
            TreeTest.wait(() -> rows.getRowCount() == 1 && "Disk usage".equals(rows.getValueAt(0, 1)));

            // Add Row: Processes and Uptime
            press(d, "Add Row");
            ConnectionRecord cr = window(ConnectionRecordDialog.class, w -> true).conRecord;
            for (String s : new String[] { "Processes", "Uptime" }) {
                TreeTest.edt(() -> { cr.jCbCon.setSelectedItem("linux1"); cr.jCbQue.setSelectedItem(s); return null; });
                press(cr, "Add Question");
            }
            press(cr.getRootPane(), "OK");
            TreeTest.wait(() -> rows.getRowCount() == 3);

            // Modify Row (a click on the row): Disk usage twice
            Rectangle r = TreeTest.edt(() -> rows.getCellRect(0, 0, true));
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
                SwingUtilities.invokeLater(() -> rows.dispatchEvent(new MouseEvent(rows, id, 0, InputEvent.BUTTON1_MASK, r.x + 5, r.y + 5, 1, false)));
            ConnectionRecordDialog crd = window(ConnectionRecordDialog.class, w -> w.conRecord != cr);
            TreeTest.edt(() -> { crd.conRecord.jTfRep.setText("2"); return null; });
            press(crd, "Apply");
            press(crd, "OK");
            TreeTest.wait(() -> "2".equals(rows.getValueAt(0, 2)));

            // Delete Row: Uptime; Save
            TreeTest.edt(() -> { rows.setRowSelectionInterval(2, 2); return null; });
            press(d, "Delete Row");
            TreeTest.wait(() -> rows.getRowCount() == 2);
            press(d, "Save");
            TreeTest.wait(() -> !d.isShowing());
            press(pd, "OK");
            String s = ":linux1@admin@" + sHost + ":";
            assertEquals(List.of("LCM:q_disk" + s + "2:1:0:now:+500:", "LCM:q_procs" + s + "1:1:0:now:+500:"), Files.readAllLines(plan("Edit1")));

            // the next run, with Rerun, uses the new rows
            PlanProgressComponent ppc = open("Edit1");
            press(ppc, "Rerun");
            message("Do you want to change the scan before executing it?", "No");
            TreeTest.wait(() -> "Execution finished".equals(ppc.jTablePlan.getValueAt(1, 1)));
            String sResult = Files.readString(root().resolve("output/" + ppc.plan.getOutputName() + "/result.xml"));
            assertTrue(sResult.matches("(?s).*short=\"Disk usage\".*short=\"Disk usage\".*short=\"Processes\".*"), sResult);
        }
    }

    @Test
    void rerunScan() throws Exception {
        try (PortalHelper p = connect()) {
            PlanProgressComponent ppc = finished("Again1");
            String sFirst = ppc.plan.getOutputName();

            // Delete: the output goes, the scan stays
            press(ppc, "Delete");
            message("Output is successfully deleted from the server", "OK");
            assertFalse(Files.exists(root().resolve("output/" + sFirst)));
            assertTrue(Files.exists(plan("Again1")));

            // the owner may change the scan first: the edit dialog, Finish runs it again
            press(ppc, "Rerun");
            message("Do you want to change the scan before executing it?", "Yes");
            JTable rows = editRows();
            Dialog d = (Dialog) SwingUtilities.getWindowAncestor(rows);
            TreeTest.wait(() -> rows.getRowCount() == 1);
            press(d, "Finish");
            TreeTest.wait(() -> "002".equals(ppc.jTableAdvance.getValueAt(0, 1)) && "Execution finished".equals(ppc.jTablePlan.getValueAt(1, 1)));
            assertTrue(Files.readString(root().resolve("output/" + ppc.plan.getOutputName() + "/result.xml")).contains("short=\"Disk usage\""));
        }
    }

    // rules ---------------------------------------------------------------------

    @Test
    void startAndEndTimes() {
        String[][] cases = { { "20240101 000000", "20240102 000000", "true" }, { "20240102 000000", "20240101 000000", "false" },
            { "20240101 000000", "20240101 000000", "false" }, { "now", "+300", "true" }, { "-1", "20240101 000000", "false" },
            { "now", "now+60", "true" }, { "now+60", "now", "false" }, { "20240101 000000", "bad", "false" },
            { "now", "20000101 000000", "false" } };
        for (String[] as : cases)
            assertEquals(Boolean.parseBoolean(as[2]), CalDialog.startBeforeEnd(as[0], as[1]), as[0] + " before " + as[1]);
        assertTrue(ConnectionRecord.validateDateTime("now+60", false));
        assertTrue(ConnectionRecord.validateDateTime("+300", true));
        assertFalse(ConnectionRecord.validateDateTime("-1", true));
        assertTrue(ConnectionRecord.validateDateTime("20240101 100000", false));
        assertTrue(ConnectionRecord.validateDateTime("now", false));
        assertFalse(ConnectionRecord.validateDateTime("now", true));
        assertFalse(ConnectionRecord.validateDateTime("0", false));
    }

    @Test
    void failedPlanCheckShowsTheLog() throws Exception {
        try (PortalHelper p = connect()) {
            Files.delete(root().resolve("questions/q_procs.xml"));
            wizard("Bad1", "Processes");
            message("Step 1: question q_procs not found", "OK");
            TreeTest.wait(() -> showing(CustomWizardComp.class, w -> true) == null);

            // not executed; the plan stays, and its scan in the tree, to be edited
            assertNull(showing(Dialog.class, w -> true));
            assertFalse(Files.exists(root().resolve("output/out1/result.xml")));
            assertTrue(Files.exists(plan("Bad1")));
            TreeTest.wait(() -> node("Bad1") != null);
        }
    }

    // helpers -------------------------------------------------------------------

    /** Logs admin on with the connection linux1 (UNIX, Linux) of this server in My Folders. */
    private PortalHelper connect() throws Exception {
        LxPortal.mailOption = -1;
        portal = new PortalHelper();
        portal.logon("admin", portal.password("admin"));
        portal.answer("License Incorrect", "OK");
        sHost = LxPortal.sHostName;
        tree = portal.find(FolderTree.class, x -> true);
        Path con = root().resolve("connections/linux1@admin@" + sHost + ".txt");
        Files.createDirectories(con.getParent());
        Files.writeString(con, "UNIX\u0001Linux\nm\u0002host\u0002HOST=localhost\n");
        Profile profile = new Profile("linux1@admin@" + sHost, "UNIX", "Linux", null);
        LxActionListener lxal = (LxActionListener) tree.getLxTreeListener();
        TreeTest.edt(() -> lxal.addNewConnection(profile, (Folder) node("My Folders"), null, true, LxPortal.lxmpLogin));
        return portal;
    }

    private Path root() {
        return portal.server.getRoot().toPath();
    }

    /** The file of the customized scan sName on the server. */
    private Path plan(String sName) {
        return root().resolve("plans/" + sName + "@admin@" + sHost + ".txt");
    }

    /** The folder sName of the tree, or null. */
    private LxFolder node(String sName) throws Exception {
        return TreeTest.edt(() -> Collections.list(tree.getRoot().preorderEnumeration()).stream().map(LxFolder.class::cast)
                .filter(f -> f.lxFolderName.equals(sName)).findFirst().orElse(null));
    }

    /** Right-click on the folder's row, then the popup item sItem (its action may open a modal dialog). */
    private void popup(LxFolder f, String sItem) throws Exception {
        JTree t = tree.getTree();
        Rectangle r = TreeTest.edt(() -> {
            TreePath path = new TreePath(f.getPath());
            t.makeVisible(path);
            t.scrollPathToVisible(path);
            return t.getPathBounds(path);
        });
        SwingUtilities.invokeLater(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_MASK,
                r.x + 5, r.y + r.height / 2, 1, false)));
        TreeTest.wait(() -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
        JPopupMenu pm = (JPopupMenu) TreeTest.edt(() -> MenuSelectionManager.defaultManager().getSelectedPath()[0]);
        JMenuItem mi = TreeTest.edt(() -> PortalHelper.find(pm, JMenuItem.class, m -> sItem.equals(m.getText())));
        SwingUtilities.invokeLater(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            mi.doClick(0);
        });
    }

    /** Popup Open on the scan: the progress panel of CustomChannelApplet in its desktop window. */
    private PlanProgressComponent open(String sName) throws Exception {
        popup(node(sName), "Open");
        JInternalFrame f = portal.find(JInternalFrame.class, x -> x.getTitle().startsWith(sName + " on "));
        PlanProgressComponent ppc = portal.find(PlanProgressComponent.class, x -> SwingUtilities.isDescendingFrom(x, f));
        TreeTest.wait(() -> ppc.jTablePlan != null && ppc.jTablePlan.isShowing());
        return ppc;
    }

    /** The rows of the edit dialog of a customized scan, once it shows them. */
    private static JTable editRows() throws Exception {
        Dialog d = window(Dialog.class, w -> w.getTitle().startsWith("Customized Scan - "));
        TreeTest.wait(() -> PortalHelper.find(d, JTable.class, x -> true) != null);
        return PortalHelper.find(d, JTable.class, x -> true);
    }

    /** Popup New Customized Scan on My Folders; the name sName, a row of linux1 and sQuestion with the default times, Finish. */
    private void wizard(String sName, String sQuestion) throws Exception {
        popup(node("My Folders"), "New Customized Scan");
        CustomWizardComp cw = window(CustomWizardComp.class, w -> true);
        TreeTest.wait(() -> cw.jTfName != null && cw.jTfName.isShowing());
        name(cw, sName);
        ConnectionRecord cr = cw.conRecord;
        TreeTest.wait(cr::isShowing);
        TreeTest.edt(() -> { cr.jCbCon.setSelectedItem("linux1"); cr.jCbQue.setSelectedItem(sQuestion); return null; });
        press(cr, "Add Question");
        TreeTest.wait(() -> cr.getRecords().size() == 1);
        press(cw, "Next>");
        press(cw, "Finish");
    }

    /** The scan sName made with the wizard; bRun: executed right away. */
    private void create(String sName, String sQuestion, boolean bRun) throws Exception {
        wizard(sName, sQuestion);
        message("Do you want to execute this scan right now?", bRun ? "Yes" : "No");
        if (bRun)
            message("Customized scan is being executed.", "OK");
        TreeTest.wait(() -> node(sName) != null);
    }

    /** The scan sName of Disk usage made with the wizard and executed right away; its progress panel when the run has finished. */
    private PlanProgressComponent finished(String sName) throws Exception {
        create(sName, "Disk usage", true);
        PlanProgressComponent ppc = open(sName);
        TreeTest.wait(() -> "Execution finished".equals(ppc.jTablePlan.getValueAt(1, 1)));
        return ppc;
    }

    /** Types the name into the wizard's first page and presses Next. */
    private static void name(CustomWizardComp cw, String sName) throws Exception {
        TreeTest.edt(() -> { cw.jTfName.setText(sName); return null; });
        press(cw, "Next>");
    }

    /** In the calendar that shows: the day and time iSeconds from now, relative or absolute, OK; that time as yyyyMMdd HHmmss. */
    private static String calendar(int iSeconds, boolean bRelative) throws Exception {
        CalDialog cal = window(CalDialog.class, w -> true);
        Date d = new Date((System.currentTimeMillis() / 1000 + iSeconds) * 1000);
        String[] as = new SimpleDateFormat("H mm ss d").format(d).split(" ");
        TreeTest.edt(() -> {
            JLabel day = PortalHelper.find(cal.calPanel, JLabel.class, l -> as[3].equals(l.getText()));
            day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, 1, 1, 1, false));
            List<JComboBox> v = new ArrayList<JComboBox>();
            PortalHelper.find(cal, JComboBox.class, c -> !SwingUtilities.isDescendingFrom(c, cal.calPanel) && !v.add(c));
            for (int i = 0; i < 3; i++)
                v.get(i).setSelectedItem(as[i]);   // hours, minutes, seconds
            v.get(3).setSelectedIndex(bRelative ? 1 : 0);
            return null;
        });
        press(cal, "OK");
        TreeTest.wait(() -> !cal.isShowing());
        return new SimpleDateFormat("yyyyMMdd HHmmss").format(d);
    }

    /** Presses the enabled button sText in c; its action may open a modal dialog. */
    private static void press(Container c, String sText) throws Exception {
        Predicate<AbstractButton> p = x -> sText.equals(x.getText()) && x.isEnabled();
        TreeTest.wait(() -> PortalHelper.find(c, AbstractButton.class, p) != null);
        SwingUtilities.invokeLater(PortalHelper.find(c, AbstractButton.class, p)::doClick);
    }

    /** Waits for the message box whose text contains sText and presses its button sButton; other dialogs stay. */
    private static void message(String sText, String sButton) throws Exception {
        Dialog d = window(Dialog.class, x -> PortalHelper.find(x, JOptionPane.class, o -> String.valueOf(o.getMessage()).contains(sText)) != null);
        press(d, sButton);
        TreeTest.wait(() -> !d.isShowing());
    }

    /** The showing window of type t that matches p, or null. */
    private static <T extends Window> T showing(Class<T> t, Predicate<T> p) {
        return Stream.of(Window.getWindows()).filter(w -> t.isInstance(w) && w.isShowing()).map(t::cast).filter(p).findFirst().orElse(null);
    }

    /** The showing window of type t that matches p; waits for it. */
    private static <T extends Window> T window(Class<T> t, Predicate<T> p) throws Exception {
        TreeTest.wait(() -> showing(t, p) != null);
        return TreeTest.edt(() -> showing(t, p));
    }
}
