import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMultipart;

/**
 * Jobs: service folders and their configurations, through the tree's popups and the four
 * configuration dialogs; then the rules they rest on. The server holds the connections baan1 (template
 * UNIX, type Linux, with the Baan keys BSE, PACKAGE_COMB and BSE_COMPNR) and host1 (HOST, Generic), put
 * into My Folders as ScanTest does; its catalogue offers the service Company Check (cmpplans.txt: a
 * mandatory Baan connection, an optional Host connection; at most 3 companies; files in services/companies).
 */
class ConfigTest {
    private static final String HEADER = "#server:connection:template:type:args";

    private PortalHelper portal;
    private FolderTree tree;
    private String sHost;

    @Test
    void addServiceFolder() throws Exception {
        try (PortalHelper p = connect()) {
            ServiceFolder sf = service();
            assertEquals(node("My Folders"), sf.getParent());
            assertEquals("cmpplans.txt|companies|companies|3", sf.getServiceFile() + "|" + sf.getServiceType() + "|"
                    + sf.getSubDirectory() + "|" + sf.getMaxCompanies());
            LxActionListener lxal = (LxActionListener) tree.getLxTreeListener();
            assertEquals("[Company Check, Baan=1;Host=-1]", List.of(lxal.getComponentList(sf).getServiceData("companies")[0]).toString());
        }
    }

    @Test
    void newConfiguration() throws Exception {
        try (PortalHelper p = connect()) {
            ServiceFolder sf = service();
            popup(sf, "New Configuration");
            Dialog d = dialog("Add New Configuration");
            name(d, "Weekly");
            press(d, "Next>");
            TreeTest.wait(() -> all(d, JComboBox.class).size() == 2);
            assertEquals("[baan1][host1, <skip optional connection>]", items(all(d, JComboBox.class)));
            press(d, "Finish");
            TreeTest.wait(() -> node("Weekly") != null);
            Configuration cfg = (Configuration) node("Weekly");
            assertEquals(sf, cfg.getParent());
            assertEquals("companies/Weekly@admin@" + sHost + ".txt", cfg.getServerFilePath());
            assertEquals(List.of(HEADER, baan(), line("host1", "HOST:Generic")), file("Weekly"));

            // renamed in its Properties, and the tree to be saved
            LxPortal.LxTreeChanged = false;
            popup(cfg, "Properties");
            Dialog prop = dialog("Properties");
            JTextField name = SharingTest.field(prop, "Name");
            TreeTest.edt(() -> { name.setText("Weekly Report"); return null; });
            press(prop, "OK");
            TreeTest.wait(() -> "Weekly Report".equals(cfg.lxFolderName) && LxPortal.LxTreeChanged);
        }
    }

    @Test
    void addExistingConfiguration() throws Exception {
        try (PortalHelper p = connect()) {
            ServiceFolder sf = service();
            config("Nightly", HEADER, baan());
            Configuration daily = existing(sf, "Daily");
            assertEquals("Daily@admin@" + sHost + ".txt", daily.getServerFileName());
            // Daily is in the tree: only Nightly is offered
            popup(sf, "Add Existing Configuration");
            Dialog d = dialog("Add Configuration");
            assertEquals("[Nightly]", items(all(d, JComboBox.class)));
            press(d, "Finish");
            TreeTest.wait(() -> node("Nightly") != null);
            assertEquals("companies/Nightly@admin@" + sHost + ".txt", ((Configuration) node("Nightly")).getServerFilePath());
            popup(sf, "Add Existing Configuration");
            UsersTest.message("All configurations already in your tree (or Recycle Bin).", "OK");
        }
    }

    @Test
    void viewAndEditConfiguration() throws Exception {
        try (PortalHelper p = connect()) {
            connection("baan2", "UNIX\u0001Linux", "m\u0002host\u0002HOST=localhost");
            Dialog d = open(existing(service(), "Edit"));
            JTable t = PortalHelper.find(d, JTable.class, x -> true);
            assertEquals("[" + sHost + ", baan1, Connected]", rows(t));

            // Details: the connection's parameters
            press(d, "Details");
            Dialog details = dialog("Connection Parameters of baan1");
            assertEquals("[HOST, localhost][USER, baan][PASSWORD, #############][BSE, localhost][PACKAGE_COMB, b61][BSE_COMPNR, 100]", rows(PortalHelper.find(details, JTable.class, x -> true)));
            press(details, "Close");

            // Add the optional Host connection, change baan1 into baan2, delete the Host connection again: each saved
            press(d, "Add");
            TreeTest.wait(() -> t.getRowCount() == 2);
            assertEquals("[" + sHost + ", baan1, Connected][" + sHost + ", host1, Connected]", rows(t));
            assertEquals(List.of(HEADER, baan(), line("host1", "HOST:Generic")), file("Edit"));
            select(t, 0);
            press(d, "Change");
            TreeTest.wait(() -> t.getValueAt(0, 1).equals("baan2"));
            assertEquals(line("baan2", "UNIX:Linux"), file("Edit").get(1));
            select(t, 1);
            press(d, "Delete");
            TreeTest.wait(() -> t.getRowCount() == 1);
            assertEquals(List.of(HEADER, line("baan2", "UNIX:Linux")), file("Edit"));

            // a change that cannot be saved (a directory in the file's place) waits for Apply
            Path f = root().resolve("services/companies/Edit@admin@" + sHost + ".txt");
            Files.delete(f);
            Files.createDirectory(f);
            press(d, "Add");
            UsersTest.message("Failure while writing server file services/companies/Edit@admin@" + sHost + ".txt", "OK");
            Files.delete(f);
            press(d, "Apply");
            UsersTest.message("Changed configuration data was saved succesfully", "OK");
            assertEquals(List.of(HEADER, line("baan2", "UNIX:Linux"), line("host1", "HOST:Generic")), file("Edit"));
            close(d);
        }
    }

    @Test
    void testConnections() throws Exception {
        try (PortalHelper p = connect()) {
            connection("host2", "HOST\u0001Generic", "m\u0002host\u0002HOST=nohost.invalid");
            config("Check", baan(), line("host2", "HOST:Generic"));
            Dialog d = open(existing(service(), "Check"));
            JTable t = PortalHelper.find(d, JTable.class, x -> true);
            press(d, "Test");
            TreeTest.wait(() -> button(d, "Close").isEnabled() && !List.of("Connected", "Validating").contains(t.getValueAt(1, 2)));
            assertEquals("[" + sHost + ", baan1, Valid][" + sHost + ", host2, Host nohost.invalid does not answer "
                    + "(the stand-in server reaches this machine only)]", rows(t));
            assertFalse(button(d, "Exec").isEnabled());
            close(d);
        }
    }

    @Test
    void executeNow() throws Exception {
        try (PortalHelper p = connect()) {
            config("Run", baan(), "%A%:200", "%D%:Second company");
            Configuration cfg = existing(service(), "Run");
            Dialog d = open(cfg);
            Dialog c = exec(d, true);

            // the companies: the connection's own and the one kept in the file, both chosen
            JTable companies = PortalHelper.find(c, JTable.class, x -> true);
            assertEquals("[true, 100, 100][true, 200, Second company]", rows(companies));
            // Rebuild asks the server for the companies of package combination b61: this machine has none
            press(c, "Rebuild");
            UsersTest.message("Value b61 not found for key PACKAGE_COMB", "OK");
            assertFalse(button(c, "Rebuild").isEnabled());
            press(c, "Finish");
            UsersTest.waitFor(() -> file("Run").size() == 6);
            assertEquals(List.of(HEADER, baan(), "%A%:100", "%D%:100", "%A%:200", "%D%:Second company"), file("Run"));

            // the plan: the Baan plans on baan1, the company plan also on its copy for company 200
            UsersTest.message("Service execution is initiated as requested.", "OK");
            TreeTest.wait(() -> !d.isShowing());
            String sCopy = "c200-" + cfg.getIdNumber() + "#baan1@admin@" + sHost;
            assertEquals(List.of("LCM:q_disk:baan1@admin@" + sHost + ":1:0:0:$:+300:", "LCM:q_procs:baan1@admin@" + sHost + ":1:0:0:$:+300:",
                    "LCM:q_disk:baan1@admin@" + sHost + ":1:0:0:$:+300:", "LCM:q_disk:" + sCopy + ":1:0:0:$:+300:"),
                    Files.readAllLines(root().resolve("plans/Run@admin@" + sHost + ".txt")));
            assertFalse(Files.exists(root().resolve("connections/" + sCopy + ".txt")));
            TreeTest.wait(() -> state("Run").equals("Execution finished"));
            String sResult = Files.readString(root().resolve("output/out1/result.xml"));
            assertTrue(sResult.contains("<connection name=\"" + sCopy + "\"><question"), sResult);
        }
    }

    @Test
    void executeLater() throws Exception {
        try (PortalHelper p = connect()) {
            ServiceFolder sf = service();
            // a run in an hour waits for its time
            Dialog o = open(existing(sf, "Other"));
            press(exec(o, false), "Finish");
            later(3600);
            UsersTest.message("Service execution will be started at", "OK");
            TreeTest.wait(() -> !o.isShowing());
            assertEquals("Step waiting", state("Other"));

            // another configuration of the service meanwhile: PLN_LIMIT finds the waiting run, and the user holds back
            config("Later", baan(), "%A%:200", "%D%:Second company");
            Configuration cfg = existing(sf, "Later");
            Dialog d = open(cfg);
            press(exec(d, true), "Finish");
            UsersTest.message("Another service is already pending.\nAre you sure to add another task?", "No");
            assertFalse(Files.exists(root().resolve("plans/Later@admin@" + sHost + ".txt")));

            // then goes on, later: the run at its time, with the copy of baan1 for company 200 that the client deleted
            press(exec(d, false), "Finish");
            long lStart = later(10);
            UsersTest.message("Another service is already pending.\nAre you sure to add another task?", "Yes");
            UsersTest.message("Service execution will be started at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lStart) + ".", "OK");
            TreeTest.wait(() -> !d.isShowing());
            String sCopy = "c200-" + cfg.getIdNumber() + "#baan1@admin@" + sHost;
            assertFalse(Files.exists(root().resolve("connections/" + sCopy + ".txt")));
            Thread.sleep(Math.max(0, lStart - System.currentTimeMillis()));
            TreeTest.wait(() -> state("Later").equals("Execution finished"));
            String sResult = Files.readString(root().resolve("output/out2/result.xml"));
            assertTrue(sResult.contains("<connection name=\"" + sCopy + "\"><question"), sResult);
        }
    }

    @Test
    void status() throws Exception {
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        File download = Files.createTempFile("config", ".tar").toFile();
        try (PortalHelper p = connect()) {
            StringBuilder sb = new StringBuilder(":Mail:\n");
            String[] asMail = { "SMTP Server", "localhost", "Port", "" + mail.getSmtp().getPort(), "From", "services@example.com",
                "To", "admin@example.com", "Subject", "Service output", "Body", "The output is attached.", "MailSetting", "0" };
            for (int i = 0; i < asMail.length; i += 2)
                sb.append(asMail[i]).append(" =\"#").append(asMail[i + 1]).append("#\";\n");
            Files.writeString(root().resolve("profiles/admin/CustomSetup.txt"), sb);
            Configuration cfg = existing(service(), "Stat one");
            press(exec(open(cfg), true), "Finish");
            UsersTest.message("Service execution is initiated as requested.", "OK");
            TreeTest.wait(() -> state("Stat one").equals("Execution finished"));
            Dialog s = status(cfg, "Execution finished");

            // (a name with a space) Download: the customer details, the outputs packed on the server (TAR_CREATE), saved here
            press(s, "Download");
            Dialog c = dialog("Customer Details");
            TreeTest.edt(() -> {
                String[] as = { "Doe", "Jane", "Admin", "ACME", "1 Main Street", "", "Springfield", "IL", "US", "12345", "5551234", "5550000", "jane@example.com" };
                List<JTextField> v = all(c, JTextField.class);
                for (int i = 0; i < as.length; i++)
                    v.get(i).setText(as[i]);
                return null;
            });
            press(c, "OK");
            saveAs(download);
            TreeTest.wait(() -> download.length() > 0 && s.isEnabled());
            String sTar = new String(new GZIPInputStream(new FileInputStream(download)).readAllBytes(), "ISO-8859-1");
            assertTrue(sTar.startsWith(sHost + ".tar\0") && sTar.contains("short=\"Disk usage\""), sTar);
            assertTrue(sTar.contains("service_info.xml\0") && sTar.contains("<lastname>Doe</lastname>"), sTar);
            assertTrue(Files.exists(root().resolve("output/admin@" + sHost + "-Stat one.tar")));

            // Mail: the same container as attachment
            press(s, "Mail");
            press(dialog("Customer Details"), "OK");
            UsersTest.message("Mail sent to SMTP server on localhost", "OK");
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMultipart mp = (MimeMultipart) mail.getReceivedMessages()[0].getContent();
            assertEquals("admin@" + sHost + "-Stat one.tar", mp.getBodyPart(1).getFileName());
            assertTrue(mp.getBodyPart(1).getInputStream().readAllBytes().length > 0);

            // Delete: the run and its output are gone on the server
            press(s, "Delete");
            UsersTest.message("Prepared output will be permanently deleted on involved servers.", "OK");
            UsersTest.message("Delete completed succesfully", "OK");
            TreeTest.wait(() -> !s.isShowing());
            assertEquals("", state("Stat one"));
            assertFalse(Files.exists(root().resolve("plans/Stat one@admin@" + sHost + ".txt")));
        } finally {
            mail.stop();
            download.delete();
        }
    }

    @Test
    void killRun() throws Exception {
        try (PortalHelper p = connect()) {
            Configuration cfg = existing(service(), "Kill");
            press(exec(open(cfg), false), "Finish");
            later(600);
            UsersTest.message("Service execution will be started at", "OK");
            Dialog s = status(cfg, "Step waiting");
            press(s, "Kill");
            UsersTest.message("Killing most likely decreases value of scan results.", "OK");
            TreeTest.wait(() -> "Scan killed".equals(PortalHelper.find(s, JTable.class, x -> true).getValueAt(0, 2)));
            assertEquals("Scan killed", state("Kill"));
            close(s);
        }
    }

    @Test
    void deleteConfigurationForGood() throws Exception {
        try (PortalHelper p = connect()) {
            Configuration cfg = existing(service(), "Gone");
            popup(cfg, "Delete");
            p.answer("Are you sure you want to move 'Gone' to Recycle Bin?", "Yes");
            TreeTest.wait(() -> cfg.getParent() == node("Recycle Bin"));
            assertEquals(List.of(HEADER, baan()), file("Gone"));
            popup(cfg, "Delete");
            p.answer("Are you sure you want to permanently delete 'Gone'?", "Yes");
            TreeTest.wait(() -> node("Gone") == null);
            assertFalse(Files.exists(root().resolve("services/companies/Gone@admin@" + sHost + ".txt")));
        }
    }

    // rules ---------------------------------------------------------------------

    @Test
    void configurationFileReadAndWritten() throws Exception {
        try (PortalHelper p = connect()) {
            // comments skipped, arguments kept, %A%/%D% lines belong to the connection before them, a repeated connection counts once
            config("Fmt", "# made by hand", baan() + "x", "%A%:100", "%D%:Main company", "%A%:200", "%D%:Second company", baan(),
                    line("host1", "HOST:Generic"));
            Dialog d = open(existing(service(), "Fmt"));
            JTable t = PortalHelper.find(d, JTable.class, x -> true);
            assertEquals("[" + sHost + ", baan1, Connected][" + sHost + ", host1, Connected]", rows(t));
            select(t, 1);
            press(d, "Delete");
            UsersTest.waitFor(() -> file("Fmt").size() == 6);
            assertEquals(List.of(HEADER, baan() + "x", "%A%:100", "%D%:Main company", "%A%:200", "%D%:Second company"), file("Fmt"));
            close(d);

            // a configuration's only connection deleted: saved too
            config("Lone", HEADER, line("host1", "HOST:Generic"));
            Dialog l = open(existing(service(), "Lone"));
            UsersTest.message("Missing mandatory connection for Baan", "OK");
            select(PortalHelper.find(l, JTable.class, x -> true), 0);
            press(l, "Delete");
            UsersTest.waitFor(() -> file("Lone").size() == 1);
            close(l);
        }
    }

    @Test
    void newConfigurationRefusals() throws Exception {
        try (PortalHelper p = connect()) {
            ServiceFolder sf = service();
            existing(sf, "Taken");
            config("OnServer", HEADER, baan());
            popup(sf, "New Configuration");
            Dialog d = dialog("Add New Configuration");
            String[][] cases = {
                { "", "Please enter a name." },
                { "taken", "Configuration with name taken already existing in folder Company Check" },
                { "OnServer", "Configuration with name OnServer already existing" },
            };
            for (String[] c : cases) {
                name(d, c[0]);
                press(d, "Next>");
                UsersTest.message(c[1], "OK");
            }
            press(d, "Cancel");
            TreeTest.wait(() -> !d.isShowing());

            // without a connection for the mandatory group Baan in the tree (baan1 in the Recycle Bin)
            popup(node("baan1"), "Delete");
            p.answer("to Recycle Bin?", "Yes");
            popup(sf, "New Configuration");
            Dialog e = dialog("Add New Configuration");
            name(e, "NoBaan");
            press(e, "Next>");
            UsersTest.message("Mandatory connections for Baan are not existing.\nPlease define appropriate connection(s) for this service.", "OK");
            press(e, "Cancel");
            TreeTest.wait(() -> !e.isShowing());
            assertFalse(Files.exists(root().resolve("services/companies/NoBaan@admin@" + sHost + ".txt")));
        }
    }

    @Test
    void mandatoryConnectionMissing() throws Exception {
        try (PortalHelper p = connect()) {
            config("Half", HEADER, line("host1", "HOST:Generic"));
            Dialog d = open(existing(service(), "Half"));
            UsersTest.message("Problem with server " + sHost + ".\nMissing mandatory connection for Baan", "OK");
            assertFalse(button(d, "Test").isEnabled());

            // Add offers the mandatory group's connection first
            JTable t = PortalHelper.find(d, JTable.class, x -> true);
            press(d, "Add");
            TreeTest.wait(() -> t.getRowCount() == 2);
            assertEquals("[" + sHost + ", host1, Connected][" + sHost + ", baan1, Connected]", rows(t));
            TreeTest.wait(() -> button(d, "Test").isEnabled());
            close(d);
        }
    }

    @Test
    void moreServersThanTheServiceAllows() throws Exception {
        try (PortalHelper p = connect()) {
            config("Two", HEADER, baan(), "otherhost:baan9@admin@otherhost:UNIX:Linux:");
            popup(existing(service(), "Two"), "Open");
            UsersTest.message("More servers than expected in configuration data", "OK");
            for (Window w : Window.getWindows())
                assertFalse(w.isShowing() && w instanceof Dialog && "Configuration Two".equals(((Dialog) w).getTitle()));
        }
    }

    // helpers -------------------------------------------------------------------

    /** Logs admin on with the connections baan1 and host1 of this server in My Folders. */
    private PortalHelper connect() throws Exception {
        portal = new PortalHelper();
        tree = UsersTest.logon(portal, "admin", portal.password("admin"));
        sHost = LxPortal.sHostName;
        // baan1 with the Connection Wizard: a Linux machine with a Baan environment, package combination b61, company 100
        popup(node("My Folders"), "New Connection");
        JInternalFrame wizard = ConnectionTest.wizard(portal);
        press(wizard, "Next>");
        JTable params = ConnectionTest.in(wizard, JTable.class, t -> t.getColumnCount() == 4 && t.getRowCount() == 6);
        ConnectionTest.edit(params, 1, "baan");   // USER
        ConnectionTest.edit(params, 3, "localhost");   // BSE
        ConnectionTest.edit(params, 4, "b61");
        ConnectionTest.edit(params, 5, "100");
        press(wizard, "Next>");
        JTextField name = ConnectionTest.in(wizard, JTextField.class, f -> f instanceof eSwingTextField);
        TreeTest.edt(() -> { name.setText("baan1"); return null; });
        press(wizard, "Next>");
        TreeTest.wait(() -> node("baan1") != null);
        press(wizard, "Finish");
        connection("host1", "HOST\u0001Generic", "m\u0002host\u0002HOST=localhost");
        return portal;
    }

    /** The profile sName@admin@<host> on the server, and its folder in My Folders. */
    private void connection(String sName, String sInfo, String sRecord) throws Exception {
        Path con = root().resolve("connections/" + sName + "@admin@" + sHost + ".txt");
        Files.createDirectories(con.getParent());
        Files.write(con, (sInfo + "\n" + sRecord + "\n").getBytes(Charset.defaultCharset()));
        String[] as = sInfo.split("\u0001");
        Profile profile = new Profile(sName + "@admin@" + sHost, as[0], as[1], null);
        LxActionListener lxal = (LxActionListener) tree.getLxTreeListener();
        TreeTest.edt(() -> lxal.addNewConnection(profile, (Folder) node("My Folders"), null, true, LxPortal.lxmpLogin));
    }

    /** The service Company Check of the catalogue, added to My Folders (popup Add, Service). */
    private ServiceFolder service() throws Exception {
        popup(node("My Folders"), "Company Check");
        TreeTest.wait(() -> node("Company Check") != null);
        return (ServiceFolder) node("Company Check");
    }

    /** The configuration line of the connection sName@admin@<host> (template:type) on this server. */
    private String line(String sName, String sTemplateType) {
        return sHost + ":" + sName + "@admin@" + sHost + ":" + sTemplateType + ":";
    }

    private String baan() {
        return line("baan1", "UNIX:Linux");
    }

    /** The configuration file sName@admin@<host>.txt of the service, with the lines. */
    private void config(String sName, String... asLines) throws Exception {
        Path f = root().resolve("services/companies/" + sName + "@admin@" + sHost + ".txt");
        Files.createDirectories(f.getParent());
        Files.write(f, List.of(asLines));
    }

    private List<String> file(String sName) throws Exception {
        return Files.readAllLines(root().resolve("services/companies/" + sName + "@admin@" + sHost + ".txt"));
    }

    /** Adds the configuration sName of the server (made with baan1 if missing) to the service folder (popup Add Existing Configuration). */
    private Configuration existing(ServiceFolder sf, String sName) throws Exception {
        if (!Files.exists(root().resolve("services/companies/" + sName + "@admin@" + sHost + ".txt")))
            config(sName, HEADER, baan());
        popup(sf, "Add Existing Configuration");
        Dialog d = dialog("Add Configuration");
        JComboBox c = PortalHelper.find(d, JComboBox.class, x -> true);
        TreeTest.edt(() -> { c.setSelectedItem(sName); return null; });
        press(d, "Finish");
        TreeTest.wait(() -> node(sName) != null);
        return (Configuration) node(sName);
    }

    /** A click on the configuration's row, which opens it: its dialog. */
    private Dialog open(Configuration cfg) throws Exception {
        Rectangle r = TreeTest.edt(() -> {
            TreePath path = new TreePath(cfg.getPath());
            tree.getTree().makeVisible(path);
            return tree.getTree().getPathBounds(path);
        });
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            SwingUtilities.invokeLater(() -> tree.getTree().dispatchEvent(new MouseEvent(tree.getTree(), id, System.currentTimeMillis(),
                    InputEvent.BUTTON1_MASK, r.x + 5, r.y + r.height / 2, 1, false)));
        return dialog("Configuration " + cfg.lxFolderName);
    }

    /** Tests the connections of the open configuration, then Exec (Now or Later): the company selection that comes first. */
    private static Dialog exec(Dialog d, boolean bNow) throws Exception {
        press(d, "Test");
        TreeTest.wait(() -> button(d, "Exec").isEnabled());
        SwingUtilities.invokeLater(PortalHelper.find(d, JRadioButton.class, b -> (bNow ? "Now" : "Later").equals(b.getText()))::doClick);
        press(d, "Exec");
        return dialog("Company Selection");
    }

    /** The status of the configuration (popup Configuration Status), its one run (in sState) selected. */
    private Dialog status(Configuration cfg, String sState) throws Exception {
        popup(cfg, "Configuration Status");
        Dialog s = dialog("Execution Status of " + cfg.lxFolderName);
        JTable runs = PortalHelper.find(s, JTable.class, x -> true);
        assertEquals("[localhost, " + cfg.lxFolderName + ", " + sState + "]", rows(runs));
        select(runs, 0);
        return s;
    }

    /** The state of the run of the configuration sName on the server, "" when it has none. */
    private String state(String sName) throws Exception {
        LxmpConnection lxmp = new LxmpConnection(null);
        try {
            lxmp.openLxmpConnection();
            String[] as = Plan.getActivePlans(lxmp, "admin@" + sHost + ";" + sName + "@");
            return as == null || as.length < 2 ? "" : as[1];
        } finally {
            lxmp.closeLxmpConnection();
        }
    }

    /** In the calendar, the day and time iSeconds from now (whole seconds), and OK; that time. */
    static long later(int iSeconds) throws Exception {
        CalDialog cal = (CalDialog) dialog("Date Time Chooser");
        long lTime = (System.currentTimeMillis() / 1000 + iSeconds) * 1000;
        String[] as = new SimpleDateFormat("H mm ss yyyy M d").format(lTime).split(" ");
        List<JComboBox> v = all(cal, JComboBox.class).stream().filter(c -> !SwingUtilities.isDescendingFrom(c, cal.calPanel))
                .collect(Collectors.toList());   // hours, minutes, seconds, absolute or relative
        TreeTest.edt(() -> {
            IntStream.range(0, 3).forEach(i -> v.get(i).setSelectedItem(as[i]));
            cal.calPanel.chYear.setSelectedItem(as[3]);
            cal.calPanel.chMon.setSelectedIndex(Integer.parseInt(as[4]) - 1);
            JLabel day = PortalHelper.find(cal.calPanel, JLabel.class, l -> l.getText().equals(as[5]));
            day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));   // the day clicked
            return null;
        });
        press(cal, "OK");
        TreeTest.wait(() -> !cal.isShowing());
        return lTime;
    }

    /** Names the file in the file dialog Download File and presses Save. */
    private static void saveAs(File f) throws Exception {
        Component[] ac = new Component[3];
        TreeTest.wait(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof FileDialog && w.isShowing()) {
                    List<Component> v = all(ac[0] = w, Component.class);
                    for (int i = 1; i < v.size(); i++) {
                        if (v.get(i - 1) instanceof Label && "Enter file name:".equals(((Label) v.get(i - 1)).getText()))
                            ac[1] = v.get(i);
                        if (v.get(i) instanceof Button && "Save".equals(((Button) v.get(i)).getLabel()))
                            ac[2] = v.get(i);
                    }
                }
            return ac[1] instanceof TextField && ac[2] != null;
        });
        SwingUtilities.invokeLater(() -> {
            ((TextField) ac[1]).setText(f.getPath());
            ac[2].dispatchEvent(new ActionEvent(ac[2], ActionEvent.ACTION_PERFORMED, ((Button) ac[2]).getActionCommand()));
        });
        TreeTest.wait(() -> !ac[0].isShowing());
    }

    private Path root() {
        return portal.server.getRoot().toPath();
    }

    private LxFolder node(String sName) throws Exception {
        return UsersTest.node(tree, sName);
    }

    /** Right-clicks the folder's row and chooses the item sItem of its popup menu or of a sub-menu. */
    private void popup(LxFolder f, String sItem) throws Exception {
        JMenuItem mi = TreeTest.edt(() -> {
            TreePath path = new TreePath(f.getPath());
            tree.getTree().makeVisible(path);
            Rectangle r = tree.getTree().getPathBounds(path);
            tree.getTree().dispatchEvent(new MouseEvent(tree.getTree(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_MASK, r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            JPopupMenu pm = tree.getMenu((Folder) f);
            pm.setVisible(false);
            return item(pm, sItem);
        });
        assertNotNull(mi, sItem);
        assertTrue(mi.isEnabled(), sItem);
        SwingUtilities.invokeLater(() -> mi.doClick(0));
    }

    private static JMenuItem item(MenuElement m, String sText) {
        for (MenuElement e : m.getSubElements()) {
            JMenuItem mi = e instanceof JMenuItem && !(e instanceof JMenu) && sText.equals(((JMenuItem) e).getText()) ? (JMenuItem) e : item(e, sText);
            if (mi != null)
                return mi;
        }
        return null;
    }

    /** Types the configuration name into the wizard. */
    private static void name(Dialog d, String sName) throws Exception {
        JTextField t = PortalHelper.find(d, JTextField.class, x -> true);
        TreeTest.edt(() -> { t.setText(sName); return null; });
    }

    private static AbstractButton button(Container c, String sText) {
        return PortalHelper.find(c, AbstractButton.class, b -> sText.equals(b.getText()));
    }

    /** Presses the enabled button sText in c; its action may open a modal dialog. */
    private static void press(Container c, String sText) throws Exception {
        TreeTest.wait(() -> button(c, sText) != null && button(c, sText).isEnabled());
        SwingUtilities.invokeLater(button(c, sText)::doClick);
    }

    private static void close(Dialog d) throws Exception {
        press(d, "Close");
        TreeTest.wait(() -> !d.isShowing());
    }

    /** The showing dialog titled sTitle; waits for it. */
    private static Dialog dialog(String sTitle) throws Exception {
        Dialog[] ad = new Dialog[1];
        TreeTest.wait(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && sTitle.equals(((Dialog) w).getTitle()))
                    ad[0] = (Dialog) w;
            return ad[0] != null;
        });
        return ad[0];
    }

    private static void select(JTable t, int iRow) throws Exception {
        TreeTest.edt(() -> { t.setRowSelectionInterval(iRow, iRow); return null; });
    }

    /** The rows of the table: [a, b][c, d]. */
    private static String rows(JTable t) throws Exception {
        return TreeTest.edt(() -> IntStream.range(0, t.getRowCount()).mapToObj(i -> IntStream.range(0, t.getColumnCount())
                .mapToObj(j -> String.valueOf(t.getValueAt(i, j))).collect(Collectors.joining(", ", "[", "]"))).collect(Collectors.joining()));
    }

    /** The items of the combo boxes: [a, b][c]. */
    private static String items(List<JComboBox> v) throws Exception {
        return TreeTest.edt(() -> v.stream().map(c -> IntStream.range(0, c.getItemCount()).mapToObj(i -> String.valueOf(c.getItemAt(i)))
                .collect(Collectors.joining(", ", "[", "]"))).collect(Collectors.joining()));
    }

    /** The showing components of type t in c, in their order. */
    private static <T extends Component> List<T> all(Component c, Class<T> t) {
        List<T> v = new ArrayList<T>();
        PortalHelper.find(c, t, x -> !v.add(x));
        return v;
    }
}
