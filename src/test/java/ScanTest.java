import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;

/**
 * Jobs: add a scan of the catalogue to the tree, run it now and later, run a connection
 * service, handle the output from the progress panel and from the scan overview; then the rules
 * they rest on. The server holds two connections, linux1 (template UNIX, type Linux) and host1
 * (HOST, Generic), put into My Folders through the tree applet as QuestionTest does; its catalogue
 * offers the Health Check (demo, one connection of each), the System Viewer (free) and the
 * Process Report (subscribed), and on a connection's popup the Process Service (a connection service).
 */
class ScanTest {
    private PortalHelper portal;
    private FolderTree tree;
    private String sHost;

    @Test
    void addScan() throws Exception {
        try (PortalHelper p = connect()) {
            LxFolder my = node("My Folders");
            popup(my, "Add", "Demo Scans", "Health Check");
            TreeTest.wait(() -> node("Health Check") != null);
            Channel c = (Channel) node("Health Check");
            assertEquals(my, c.getParent());
            assertEquals(Channel.DEMO_CHANNEL, c.getChannelType());
            assertEquals("GenericChannel", c.getTargetApplet());
            assertEquals("[Health Check, html/WizardWelcome.jpg, 0, gcplans.txt]", List.of(c.getTokens(c.getAppletParameters())).subList(1, 5).toString());
            popup(my, "Add", "Free Scans", "System Viewer");
            popup(my, "Add", "Subscribed Scans", "Process Report");
            TreeTest.wait(() -> node("Process Report") != null && node("System Viewer") != null);
            assertEquals(Channel.SUBSCRIBED_CHANNEL, ((Channel) node("Process Report")).getChannelType());
            assertEquals("1", node("System Viewer").getTokens(node("System Viewer").getAppletParameters())[3]);
        }
    }

    @Test
    void runScanNow() throws Exception {
        try (PortalHelper p = connect()) {
            JInternalFrame f = openScan("Demo Scans", "Health Check");
            WrappingLabel welcome = p.find(WrappingLabel.class, w -> SwingUtilities.isDescendingFrom(w, f) && w.label.startsWith("The Health"));
            assertTrue(welcome.label.matches("(?s).* of a host\\.\\sChoose one connection of each\\."), welcome.label);
            press(f, "Next>");
            p.answer("Execution is not yet based on configuration node.", "Yes");
            JTable connections = p.find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, f) && t.getColumnName(0).equals("Connections"));
            assertEquals("[linux1, true][host1, true]", rows(connections));

            // no connection for the mandatory group Host: refused with the service's message
            TreeTest.edt(() -> { connections.setValueAt(Boolean.FALSE, 1, 1); return null; });
            press(f, "Next>");
            assertTrue(p.answer("Mandatory connection of type Host", "OK").endsWith("has to be selected or created.\n"));
            TreeTest.edt(() -> { connections.setValueAt(Boolean.TRUE, 1, 1); return null; });
            press(f, "Next>");
            PlanProgressComponent ppc = finish(f, "Scan1", null);

            // the steps advance to the end
            List<String> vStates = new ArrayList<String>();
            TreeTest.wait(() -> {
                String s = (String) ppc.jTablePlan.getValueAt(1, 1);
                if (!vStates.contains(s)) vStates.add(s);
                return s.equals("Execution finished");
            });
            assertTrue(vStates.size() > 1 && List.of("Executing", "Step busy").contains(vStates.get(0)), vStates.toString());
            assertEquals("Scan1", TreeTest.edt(() -> ppc.jTablePlan.getValueAt(0, 1)));
            assertEquals("[001, LCM, Uptime and load, q_uptime, admin@" + sHost + ", Health Check, Download, null]", advanced(ppc));
            assertTrue(TreeTest.edt(() -> ppc.epb.isComplete()));

            // the server: the plan of the two connections' predefined plans, their results in one output
            List<String> vPlan = Files.readAllLines(root().resolve("plans/Scan1@admin@" + sHost + ".txt"));
            assertEquals(List.of("LCM:q_disk:linux1@admin@" + sHost + ":1:0:0:$:+300:", "LCM:q_uptime:host1@admin@" + sHost + ":1:0:0:$:+300:"), vPlan);
            String sResult = Files.readString(root().resolve("output/" + ppc.plan.getOutputName() + "/result.xml"));
            assertTrue(sResult.matches("(?s).*<connection name=\"linux1@admin@[^\"]+\"><question [^>]*short=\"Disk usage\".*"
                    + "<connection name=\"host1@admin@[^\"]+\"><question [^>]*short=\"Uptime and load\".*"), sResult);
        }
    }

    @Test
    void runScanLater() throws Exception {
        try (PortalHelper p = connect()) {
            // task executor off: the plan is executed with its start time
            LxPortal.useTaskExecutor = false;
            JInternalFrame f = openScan("Demo Scans", "Health Check");
            toNamePage(f);
            long lStart = later(f, 10);
            finish(f, "Later1", "Task will get executed on " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lStart) + ".");

            // task executor on: a one-shot task
            LxPortal.useTaskExecutor = true;
            TreeTest.wait(() -> !f.isShowing());
            JInternalFrame g = open(node("Health Check"));
            toNamePage(g);
            long lStart2 = later(g, 10);
            finish(g, "Later2", "Task will get executed on " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lStart2) + ".");

            // each runs at its time, not before
            Thread.sleep(Math.max(0, lStart2 - System.currentTimeMillis()));
            TreeTest.wait(() -> active().equals("[Later1=Execution finished, Later2=Execution finished]"));
            long[] alStart = { lStart, lStart2 };
            for (int i = 0; i < 2; i++) {
                String sResult = Files.readString(root().resolve("output/out" + (i + 1) + "/result.xml"));
                assertTrue(sResult.contains("short=\"Uptime and load\""), sResult);
                String sStarted = sResult.replaceFirst("(?s).*? start=\"([^\"]*)\".*", "$1");
                assertTrue(sStarted.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(alStart[i])) >= 0, sStarted);
            }
        } finally {
            LxPortal.useTaskExecutor = true;
        }
    }

    @Test
    void runConnectionService() throws Exception {
        try (PortalHelper p = connect()) {
            // the connection's popup Add: the connection service of the catalogue, below the connection
            popup(node("linux1"), "Add", "Process Service");
            TreeTest.wait(() -> node("Process Service") != null);
            assertSame(node("linux1"), node("Process Service").getParent());
            JInternalFrame f = open(node("Process Service"));
            assertNotNull(p.find(WrappingLabel.class, w -> SwingUtilities.isDescendingFrom(w, f) && w.label.startsWith("The Process Service")));
            press(f, "Next>");
            PlanProgressComponent ppc = finish(f, "Svc1", null);
            TreeTest.wait(() -> ppc.jTablePlan.getValueAt(1, 1).equals("Execution finished"));
            assertEquals("[001, LCM, Processes, q_procs, admin@" + sHost + ", Process Service, Display, null]", advanced(ppc));
            assertEquals(List.of("LCM:q_procs:linux1@admin@" + sHost + ":1:0:0:now:+300:"),
                    Files.readAllLines(root().resolve("plans/Svc1@admin@" + sHost + ".txt")));
            String sResult = Files.readString(root().resolve("output/" + ppc.plan.getOutputName() + "/result.xml"));
            assertTrue(sResult.contains("<connection name=\"linux1@admin@" + sHost + "\"><question") && sResult.contains("<row>"), sResult);

            // later: a task of the scheduler
            press(f, "OK");
            TreeTest.wait(() -> !f.isShowing());
            JInternalFrame g = open(node("Process Service"));
            press(g, "Next>");
            long lStart = later(g, 3600);
            String sName = "Process_Service_task_number_02";   // the longest name typing allows
            finish(g, sName, "Task will get executed on " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lStart) + ".");
            assertTrue(Files.readString(root().resolve("Tasks/tasks.lst")).contains("taskname=" + sName + "@admin@" + sHost + ";"));

            // the node is saved with the tree
            UsersTest.logout(p);
            tree = UsersTest.logon(p, "admin", p.password("admin"));
            ConnectionService cs = (ConnectionService) node("Process Service");
            assertEquals("[pr_procs, linux1]", "[" + cs.getPlanName() + ", " + cs.getParentFolder().lxFolderName + "]");
        }
    }

    @Test
    void handleOutput() throws Exception {
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        File download = Files.createTempFile("scan", ".zip").toFile();
        try (PortalHelper p = connect()) {
            Files.writeString(root().resolve("profiles/admin/CustomSetup.txt"), ":Mail:\nSMTP Server =\"#localhost#\";\nPort        =\"#"
                    + mail.getSmtp().getPort() + "#\";\nFrom        =\"#scans@example.com#\";\nTo          =\"#admin@example.com#\";\n"
                    + "Subject     =\"#Scan output#\";\nBody        =\"#The output is attached.#\";\nMailSetting =\"#0#\";\n");
            JInternalFrame f = openScan("Demo Scans", "Health Check");
            press(f, "Next>");
            p.answer("Execution is not yet based on configuration node.", "Yes");
            press(f, "Next>");
            PlanProgressComponent ppc = finish(f, "Out1", null);
            TreeTest.wait(() -> ppc.jTablePlan.getRowCount() > 1 && ppc.jTablePlan.getValueAt(1, 1).equals("Execution finished"));
            String sOutput = ppc.plan.getOutputName();

            // Download: the customer details, then the file saved here, over an older and larger one
            Files.write(download.toPath(), new byte[1 << 20]);
            press(f, "Download");
            customerDetails("Doe", "Jane", "Admin", "ACME", "1 Main Street", "", "Springfield", "IL", "US", "12345", "5551234", "5550000", "jane@example.com");
            saveAs(download);
            TreeTest.wait(() -> download.length() < 1 << 20 && PortalHelper.find(f, AbstractButton.class, b -> "Mail".equals(b.getText()) && b.isEnabled()) != null);
            try (ZipFile zip = new ZipFile(download)) {
                assertTrue(new String(zip.getInputStream(zip.getEntry("result.xml")).readAllBytes()).contains("short=\"Disk usage\""));
                String sInfo = new String(zip.getInputStream(zip.getEntry("service_info.xml")).readAllBytes());
                assertTrue(sInfo.startsWith("<?xml") && sInfo.contains("<lastname>Doe</lastname>") && sInfo.contains("<service>Health Check</service>"), sInfo);
            }
            assertTrue(Files.readString(root().resolve("profiles/admin/CustomerDetails.txt")).contains("lastname = \"Doe\""));

            // Mail: the details (kept from before), then the output as attachment
            press(f, "Mail");
            assertNotNull(PortalHelper.find(dialog("Customer Details"), JTextField.class, t -> t.getText().equals("Doe")));
            press(dialog("Customer Details"), "OK");
            assertTrue(p.answer("Mail sent to SMTP server localhost", "OK").length() > 0);
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMultipart mp = (MimeMultipart) mail.getReceivedMessages()[0].getContent();
            assertEquals("Scan output", mail.getReceivedMessages()[0].getSubject());
            MimeBodyPart attachment = (MimeBodyPart) mp.getBodyPart(1);
            assertEquals(sOutput + ".zip", attachment.getFileName());
            try (ZipInputStream zip = new ZipInputStream(attachment.getInputStream())) {
                List<String> v = new ArrayList<String>();
                for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                    v.add(e.getName());
                assertTrue(v.containsAll(List.of("result.xml", "service_info.xml", "df.out")), v.toString());
            }

            // Delete: output and plan are gone
            press(f, "Delete");
            assertTrue(p.answer("is successfully deleted from the server", "OK").contains("Scan Out1@admin@" + sHost + "-"));
            assertFalse(new File(p.server.getRoot(), "output/" + sOutput).exists());
            assertFalse(new File(p.server.getRoot(), "plans/Out1@admin@" + sHost + ".txt").exists());
        } finally {
            mail.stop();
            download.delete();
        }
    }

    @Test
    void systemViewerOutput() throws Exception {
        try (PortalHelper p = connect()) {
            JInternalFrame f = openScan("Free Scans", "System Viewer");
            press(f, "Next>");
            JTable connections = p.find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, f) && t.getColumnName(0).equals("Connections"));
            TreeTest.edt(() -> { connections.setValueAt(Boolean.FALSE, 0, 1); return null; });
            press(f, "Next>");
            PlanProgressComponent ppc = finish(f, "View1", null);
            TreeTest.wait(() -> ppc.jTablePlan.getValueAt(1, 1).equals("Execution finished"));
            assertEquals(3, Files.readAllLines(root().resolve("plans/View1@admin@" + sHost + ".txt")).size());

            // Display: the output in a window of its own
            press(f, "Display");
            JFrame out = window("Output : ");
            PresentationPanel pp = PortalHelper.find(out, PresentationPanel.class, x -> true);
            assertNotNull(pp);
            TreeTest.edt(() -> { out.dispose(); return null; });

            // Save: kept as a system view, output and plan deleted
            press(f, "Save");
            p.answer("Output is saved and can be viewed via Master Download.", "OK");
            File tar = new File(p.server.getRoot(), "sysview/View1-001@admin.tar");
            assertTrue(new String(Files.readAllBytes(tar.toPath())).contains("short=\"Processes\""));
            assertFalse(new File(p.server.getRoot(), "plans/View1@admin@" + sHost + ".txt").exists());
        }
    }

    @Test
    void scanOverview() throws Exception {
        try (PortalHelper p = connect()) {
            LxmpConnection lxmp = new LxmpConnection(null);
            lxmp.openLxmpConnection();
            Plan done = plan(lxmp, "Done1", "hc_linux", "linux1", "Display", null);
            TreeTest.wait(() -> active().contains("Done1=Execution finished"));
            Files.writeString(root().resolve("plans/hc_long.txt"), "LCM:q_uptime:$:5:0:0:$:+300:\n");   // 5 times 3 s
            Plan running = plan(lxmp, "Run1", "hc_long", "host1", "Download", null);
            TreeTest.wait(() -> active().contains("Run1=Step busy"));

            menu("Tools", "Scan Overview");
            Dialog d = dialog("Scan Overview");
            JTable scans = PortalHelper.find(d, JTable.class, t -> t.getColumnCount() == 3);
            assertEquals("[" + sHost + ", Done1, Execution finished][" + sHost + ", Run1, Step busy]", rows(scans));

            // Kill Scan: the running question is stopped
            TreeTest.edt(() -> { scans.setRowSelectionInterval(1, 1); return null; });
            press(d, "Kill Scan");
            message("Killing scan may corrupt output of some steps.", "OK");
            TreeTest.wait(() -> "Scan is being killed".equals(scans.getValueAt(1, 2)));
            assertEquals("Scan killed", Plan.getPlanStatus(running.getUniquePlanName(), lxmp).getPlanState());
            Path result = root().resolve("output/" + running.getOutputName() + "/result.xml");
            TreeTest.wait(() -> Files.exists(result) && Files.readString(result).contains(">Question q_uptime killed</event>"));

            // Display
            TreeTest.edt(() -> { scans.setRowSelectionInterval(0, 0); return null; });
            press(d, "Display");
            JFrame out = window("Output: ");
            assertNotNull(PortalHelper.find(out, PresentationPanel.class, x -> true));
            TreeTest.edt(() -> { out.dispose(); return null; });
            TreeTest.wait(() -> d.isEnabled());

            // closing asks whether the processed output may go
            SwingUtilities.invokeLater(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
            TreeTest.wait(() -> showing(ExceptionDialog.class) != null);
            ExceptionDialog ed = showing(ExceptionDialog.class);
            assertEquals("Processed output of 1 task(s) will be deleted.", PortalHelper.find(ed, WrappingLabel.class, x -> true).label);
            press(ed, "OK");
            TreeTest.wait(() -> !d.isShowing());
            assertFalse(new File(p.server.getRoot(), "output/" + done.getOutputName()).exists());
            assertFalse(new File(p.server.getRoot(), "plans/Done1@admin@" + sHost + ".txt").exists());
            assertEquals("[Run1=Scan killed]", active());
            lxmp.closeLxmpConnection();
        }
    }

    // rules ---------------------------------------------------------------------

    @Test
    void planDataRoundTrip() throws Exception {
        PlanWriter w = new PlanWriter();
        w.writeLine("LCM", "q_disk", "linux1@admin@h", "2", "60", "0", "20240101 100000", "+300", "");
        w.insertLine("LCM", "q_procs", null, "1", "0", "0", "$", "+300", "-e", 0);
        w.save();
        assertEquals("LCM:q_disk:linux1@admin@h:2:60:0:20240101 100000:+300:\nLCM:q_procs:$:1:0:0:$:+300:-e\n", new String(w.getPlanData()));
        PlanReader r = new PlanReader(w.getPlanData());
        assertEquals(2, r.getCount());
        assertArrayEquals(new String[] { "LCM", "q_disk", "linux1@admin@h", "2", "60", "0", "20240101 100000", "+300", "" }, r.readLine(0));
        assertArrayEquals(new String[] { "LCM", "q_procs", "$", "1", "0", "0", "$", "+300", "-e" }, r.readLine(1));
        assertEquals(1, new PlanReader("\r\n  x:y \r\n\nlast:no:newline".toCharArray()).getCount());
        assertArrayEquals(new String[] { "LCM", "q_procs", "$", "1", "0", "0", "$", "", "-e" },
                          new PlanReader("LCM:q_procs:$:1:0:0:$::-e\n".toCharArray()).readLine(0));
    }

    @Test
    void progressLines() {
        PlanStatus ps = new PlanStatus(new String[] { "15", "N:scan@jdoe@myhost-003", "I:jdoe@myhost;Disk check- Disk;Download",
            "L:2 1 0 0 2 2", "S:2024-01-01 10:00:00", "O:out7", "Q:q_disk", null });
        assertEquals("Execution finished", ps.getPlanState());
        assertEquals("scan@jdoe@myhost", ps.getPlanName());
        assertEquals("scan", ps.getShortPlanName());
        assertEquals("003", ps.getPlanSequence());
        assertEquals("Disk", ps.getShortUserService());
        assertEquals("jdoe", ps.getShortUserProfileName());
        assertEquals("out7", ps.getPlanOutput());
        assertEquals(2, ps.getTotalSteps());
        assertEquals(2, ps.getStepsDone());
        assertTrue(ps.isPlanReady());

        ps = new PlanStatus(new String[] { "13", "I:u@h;svc;User:alice", "L:3 1 0 2" });
        assertEquals(5, ps.getTotalSteps());
        assertEquals(3, ps.getStepsDone());
        assertEquals("alice", ps.getUserProfile());
        assertNull(ps.getShortUserService());
        assertEquals("Inactive", new PlanStatus(new String[] { "x" }).getPlanState());
        assertEquals(PlanStatus.PLN_STAT_EXECUTE, new PlanStatus(new String[] { "11" }).getPlanStat());
        assertThrows(StringIndexOutOfBoundsException.class, () -> new PlanStatus(new String[] { "8", "no colon" }));

        // state 17 Output retrieved: a ready state with its name and actions
        assertEquals("Output retrieved", PlanStatus.stateToString(17));
        assertEquals(17, PlanStatus.stateToInt(PlanStatus.stateToString(17)));
        assertTrue(PlanStatus.isPlanReady(PlanStatus.stateToString(17)));
        int[] aiActions = new int[19];
        for (int i = 0; i < aiActions.length; i++) aiActions[i] = PlanStatus.whichActions(i);
        assertArrayEquals(new int[] { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0 }, aiActions);
    }

    @Test
    void limitAnswers() throws Exception {
        try (PortalHelper p = connect()) {
            LxmpConnection lxmp = new LxmpConnection(null);
            lxmp.openLxmpConnection();
            Plan a = plan(lxmp, "Lim1", "hc_host", "host1", "Download", "now+600");
            assertNull(a.limitExecution("Other Service", false));
            assertArrayEquals(new String[] { "0", "Another service is already pending.\nAre you sure to add another task?" },
                    a.limitExecution("Health Check", false));
            Plan b = plan(lxmp, "Lim2", "hc_host", "host1", "Download", null);
            assertArrayEquals(new String[] { "1", "Another service is already active." }, b.limitExecution("Health Check", false));
            assertEquals("0", b.limitExecution("Health Check", true)[0]);
            TreeTest.wait(() -> active().contains("Lim2=Execution finished"));
            assertTrue(Plan.abortPlan(a.getUniquePlanName(), lxmp));
            assertNull(b.limitExecution("Health Check", false));

            // a plan name in use is refused
            MultiplePlanCreator mpc = new MultiplePlanCreator("Lim1", lxmp);
            mpc.appendData("hc_host", "host1@admin@" + sHost, "$");
            assertEquals("Scan Lim1 already existing.", assertThrows(MPCException.class, () -> mpc.getPlan("")).getMessage());
            lxmp.closeLxmpConnection();
        }
    }

    @Test
    void mandatoryGroups() throws Exception {
        try (PortalHelper p = portal = new PortalHelper()) {
            Files.writeString(root().resolve("ChannelsStore/groups.txt"),
                    "! group : Database\nOracle;Ora8|Ora9;planO1;planO2\n! group optional : Mail\nSMTP;*;planM\n");
            LxmpConnection lxmp = new LxmpConnection(null);
            ServiceDefinition sd = new ServiceDefinition("groups.txt", lxmp);
            assertEquals("planO1", sd.getPlanName("oracle", "ORA9", -1));
            assertEquals("planO2", sd.getPlanName("Oracle", "Ora8", 1));
            assertEquals("planM", sd.getPlanName("SMTP", "anything", -1));
            assertEquals(0, sd.optionalGroup(0));
            assertEquals(1, sd.optionalGroup(1));

            sd.resetGroups();
            assertEquals("Mandatory connection of type Database has to be selected or created.\n", sd.checkMandatoryConnections(0)[0]);
            assertEquals("No Mail connection selected.\n", sd.checkOptionalConnections());
            assertEquals(1, sd.selectGroup("SMTP", "x", 1));
            assertEquals(0, sd.selectGroup("Oracle", "Ora8", 0));
            assertNull(sd.checkMandatoryConnections(0));
            assertEquals(1, sd.selectGroup("Oracle", "Ora9", 0));
            assertNull(sd.checkOptionalConnections());

            // a definition that cannot be read is none, not another cached one
            Vector vCache = new Vector();
            vCache.addElement(sd);
            assertEquals(sd, ServiceDefinition.getDefinition("groups.txt", vCache, lxmp));
            assertNull(ServiceDefinition.getDefinition("missing.txt", vCache, lxmp));
            assertEquals(1, vCache.size());
            assertEquals("Configuration file ChannelsStore/missing.txt possibly missing.",
                    assertThrows(Exception.class, () -> new ServiceDefinition("missing.txt", lxmp)).getMessage());
        }
    }

    // helpers -------------------------------------------------------------------

    /** Logs admin on with the connections linux1 (UNIX, Linux) and host1 (HOST, Generic) of this server in My Folders. */
    private PortalHelper connect() throws Exception {
        portal = new PortalHelper();
        LxPortal.mailOption = -1;
        portal.logon("admin", portal.password("admin"));
        portal.answer("License Incorrect", "OK");
        tree = portal.find(FolderTree.class, x -> true);
        sHost = LxPortal.sHostName;
        LxActionListener lxal = (LxActionListener) tree.getLxTreeListener();
        for (String[] c : new String[][] { { "linux1", "UNIX", "Linux" }, { "host1", "HOST", "Generic" } }) {
            Path con = root().resolve("connections/" + c[0] + "@admin@" + sHost + ".txt");
            Files.createDirectories(con.getParent());
            Files.write(con, (c[1] + "\u0001" + c[2] + "\nm\u0002host\u0002HOST=localhost\n").getBytes(Charset.defaultCharset()));
            Profile profile = new Profile(c[0] + "@admin@" + sHost, c[1], c[2], null);
            TreeTest.edt(() -> lxal.addNewConnection(profile, (Folder) node("My Folders"), null, true, LxPortal.lxmpLogin));
        }
        return portal;
    }

    private Path root() {
        return portal.server.getRoot().toPath();
    }

    /** The folder sName of the tree, or null. */
    private LxFolder node(String sName) throws Exception {
        return TreeTest.edt(() -> {
            for (Enumeration en = tree.getRoot().preorderEnumeration(); en.hasMoreElements();) {
                LxFolder f = (LxFolder) en.nextElement();
                if (f.lxFolderName.equals(sName))
                    return f;
            }
            return null;
        });
    }

    private Rectangle row(LxFolder f) throws Exception {
        return TreeTest.edt(() -> {
            TreePath path = new TreePath(f.getPath());
            tree.getTree().makeVisible(path);
            tree.getTree().scrollPathToVisible(path);
            return tree.getTree().getPathBounds(path);
        });
    }

    private void mouse(int id, int iButton, Rectangle r) {
        SwingUtilities.invokeLater(() -> tree.getTree().dispatchEvent(new MouseEvent(tree.getTree(), id, System.currentTimeMillis(),
                iButton, r.x + 5, r.y + r.height / 2, 1, false)));
    }

    /** Right-click on the folder's row, then the items of its popup menu, through the sub-menus. */
    private void popup(LxFolder f, String... asItems) throws Exception {
        mouse(MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, row(f));
        TreeTest.wait(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length > 0 && path[0] instanceof JPopupMenu && ((JPopupMenu) path[0]).isVisible();
        });
        JPopupMenu pm = (JPopupMenu) TreeTest.edt(() -> MenuSelectionManager.defaultManager().getSelectedPath()[0]);
        choose(pm, asItems);
    }

    static void choose(JPopupMenu pm, String... asItems) throws Exception {
        for (int i = 0; i < asItems.length; i++) {
            JPopupMenu in = pm;
            String s = asItems[i];
            JMenuItem mi = TreeTest.edt(() -> {
                for (Component c : in.getComponents())
                    if (c instanceof JMenuItem && s.equals(((JMenuItem) c).getText()))
                        return (JMenuItem) c;
                return null;
            });
            assertNotNull(mi, "no item " + s);
            if (mi instanceof JMenu) {
                TreeTest.edt(() -> { mi.doClick(0); return null; });
                pm = ((JMenu) mi).getPopupMenu();
            } else {
                SwingUtilities.invokeLater(() -> {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                    mi.doClick(0);
                });
            }
        }
    }

    /** Chooses sItem of the menu sMenu of the menu bar (its action may open a modal dialog). */
    private void menu(String sMenu, String sItem) throws Exception {
        JMenu m = portal.find(JMenu.class, sMenu);
        TreeTest.edt(() -> { m.doClick(0); return null; });
        choose(m.getPopupMenu(), sItem);
    }

    /** A click on the folder's row, which opens it; its desktop window. */
    private JInternalFrame open(LxFolder f) throws Exception {
        Rectangle r = row(f);
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            mouse(id, InputEvent.BUTTON1_MASK, r);
        return portal.find(JInternalFrame.class, x -> x.getTitle().startsWith(f.lxFolderName) && x.isSelected());
    }

    /** Adds the scan sName of the Add sub-menu sMenu to My Folders and opens it. */
    private JInternalFrame openScan(String sMenu, String sName) throws Exception {
        popup(node("My Folders"), "Add", sMenu, sName);
        TreeTest.wait(() -> node(sName) != null);
        return open(node(sName));
    }

    /** Presses the enabled button sText in c; its action may open a modal dialog. */
    static void press(Container c, String sText) throws Exception {
        Predicate<AbstractButton> p = x -> sText.equals(x.getText()) && x.isEnabled();
        TreeTest.wait(() -> PortalHelper.find(c, AbstractButton.class, p) != null);
        SwingUtilities.invokeLater(PortalHelper.find(c, AbstractButton.class, p)::doClick);
    }

    /** From the welcome page of the Health Check to its name page, with both connections. */
    private void toNamePage(JInternalFrame f) throws Exception {
        press(f, "Next>");
        portal.answer("Execution is not yet based on configuration node.", "Yes");
        press(f, "Next>");
    }

    /** Chooses Later and, in the calendar, the time iSeconds from now (whole seconds); that time. */
    private long later(JInternalFrame f, int iSeconds) throws Exception {
        JRadioButton later = portal.find(JRadioButton.class, b -> "Later".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, f));
        SwingUtilities.invokeLater(later::doClick);
        return ConfigTest.later(iSeconds);
    }

    /** Gives the task a name and presses Finish: the progress panel, or (sMessage) the message that answers. */
    private PlanProgressComponent finish(JInternalFrame f, String sName, String sMessage) throws Exception {
        JTextField name = portal.find(JTextField.class, t -> "NewTask".equals(t.getText()) && SwingUtilities.isDescendingFrom(t, f));
        TreeTest.edt(() -> { name.setText(sName); return null; });
        press(f, "Finish");
        if (sMessage != null) {
            assertEquals(sMessage, portal.answer(sMessage, "OK").replaceFirst("^[^:]*: ", ""));
            return null;
        }
        PlanProgressComponent ppc = portal.find(PlanProgressComponent.class, x -> SwingUtilities.isDescendingFrom(x, f));
        TreeTest.wait(() -> ppc.jTablePlan != null);
        return ppc;
    }

    /** A plan of the predefined plan sPlan on the connection, executed now (sStart null) or later as the channels do. */
    private Plan plan(LxmpConnection lxmp, String sName, String sPlan, String sConnection, String sMode, String sStart) throws Exception {
        MultiplePlanCreator mpc = new MultiplePlanCreator(sName, lxmp);
        mpc.appendData(sPlan, sConnection + "@admin@" + sHost, "$");
        Plan plan = mpc.getPlan("");
        assertTrue(plan.executePlan("admin", sName + "- Health Check", sMode, sStart));
        plan.closePlan();
        return plan;
    }

    /** The runs of admin on the server: [name=state, ...]. */
    private String active() throws Exception {
        LxmpConnection lxmp = new LxmpConnection(null);
        lxmp.openLxmpConnection();
        String[] as = Plan.getActivePlans(lxmp, "admin@" + sHost + ";");
        lxmp.closeLxmpConnection();
        List<String> v = new ArrayList<String>();
        for (int i = 0; as != null && i < as.length; i += 2)
            v.add(Plan.parsePlanName(as[i]) + "=" + as[i + 1]);
        return v.toString();
    }

    /** The rows of the table: [a, b][c, d]. */
    private static String rows(JTable t) throws Exception {
        return TreeTest.edt(() -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < t.getRowCount(); i++) {
                List<Object> v = new ArrayList<Object>();
                for (int j = 0; j < t.getColumnCount(); j++)
                    v.add(t.getValueAt(i, j));
                sb.append(v);
            }
            return sb.toString();
        });
    }

    /** The values of the Advanced Details tab. */
    private static String advanced(PlanProgressComponent ppc) throws Exception {
        return TreeTest.edt(() -> {
            List<Object> v = new ArrayList<Object>();
            for (int i = 0; i < ppc.jTableAdvance.getRowCount(); i++)
                v.add(ppc.jTableAdvance.getValueAt(i, 1));
            return v.toString();
        });
    }

    /** Fills in the customer details form and presses OK. */
    private void customerDetails(String... asValues) throws Exception {
        Dialog d = dialog("Customer Details");
        TreeTest.edt(() -> {
            List<JTextField> v = all(d, JTextField.class);
            for (int i = 0; i < asValues.length; i++)
                v.get(i).setText(asValues[i]);
            return null;
        });
        press(d, "OK");
    }

    /** Names the file in the file dialog Download File and presses Save. */
    private static void saveAs(File f) throws Exception {
        Object[] ao = new Object[2];
        TreeTest.wait(() -> {
            List<Component> v = all(showing(FileDialog.class, d -> "Download File".equals(d.getTitle())), Component.class);
            for (int i = 0; i < v.size() - 1; i++) {
                if (v.get(i) instanceof Label && "Enter file name:".equals(((Label) v.get(i)).getText()))
                    ao[0] = v.get(i + 1);
                if (v.get(i) instanceof Button && "Save".equals(((Button) v.get(i)).getLabel()))
                    ao[1] = v.get(i);
            }
            return ao[0] instanceof TextField && ao[1] != null;
        });
        Button save = (Button) ao[1];
        SwingUtilities.invokeLater(() -> {
            ((TextField) ao[0]).setText(f.getPath());
            save.dispatchEvent(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, save.getActionCommand()));
        });
        TreeTest.wait(() -> showing(FileDialog.class) == null);
    }

    /** Waits for the message box whose text contains sText and presses its button sButton; other dialogs stay. */
    private static void message(String sText, String sButton) throws Exception {
        Dialog d = dialog(x -> PortalHelper.find(x, JOptionPane.class, o -> String.valueOf(o.getMessage()).contains(sText)) != null);
        press(d, sButton);
        TreeTest.wait(() -> !d.isShowing());
    }

    /** The showing dialog titled sTitle; waits for it. */
    private static Dialog dialog(String sTitle) throws Exception {
        return dialog(d -> sTitle.equals(d.getTitle()));
    }

    private static Dialog dialog(Predicate<Dialog> p) throws Exception {
        TreeTest.wait(() -> showing(Dialog.class, p) != null);
        return showing(Dialog.class, p);
    }

    /** The showing frame whose title starts with sTitle; waits for it. */
    private static JFrame window(String sTitle) throws Exception {
        TreeTest.wait(() -> showing(JFrame.class, w -> w.getTitle().startsWith(sTitle)) != null);
        return showing(JFrame.class, w -> w.getTitle().startsWith(sTitle));
    }

    private static <T extends Window> T showing(Class<T> t) {
        return showing(t, x -> true);
    }

    private static <T extends Window> T showing(Class<T> t, Predicate<T> p) {
        for (Window w : Window.getWindows())
            if (t.isInstance(w) && w.isShowing() && p.test(t.cast(w)))
                return t.cast(w);
        return null;
    }

    /** The showing components of type t in c, in their order. */
    private static <T extends Component> List<T> all(Component c, Class<T> t) {
        List<T> v = new ArrayList<T>();
        PortalHelper.find(c, t, x -> !v.add(x));
        return v;
    }
}
