/*
 * Drives the administration windows of a running portal through Swing as user admin. Each test
 * logs on through a PortalHelper, opens a window by its menu item, works its buttons, tables and
 * fields, and then checks both the widgets and the files under the server's root directory. The
 * helpers search the component tree by type and predicate, polling until PortalHelper.TIMEOUT, and
 * most widget reads and writes go through TreeTest.edt. Clicks are queued with invokeLater, so any
 * message box they raise can be answered through portal.answer. Static state in LxmpConnection and
 * Parameters outlives a test within the VM, so it is reset by reflection before each logon.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs: the administration tools opened from Tools > Administration and Tools > Download. */
class AdminTest {
    /**
     * Set only by logon, so it stays null when a test fails before logging on; close() checks for
     * that.
     */
    private PortalHelper portal;

    /**
     * Closes the portal after each test, ending the session so that the next test's logon starts a
     * new one.
     */
    @AfterEach
    void close() throws Exception {
        if (portal != null)
            portal.close();
    }

    /**
     * The menu item is disabled while the window is open and enabled again once OK closes it; OK
     * writes ipfilter.txt as kind;address;mask lines, which reopening reads back.
     */
    @Test
    void ipAddressFilters() throws Exception {
        logon();
        JInternalFrame ip = open("IP Maintenance");
        assertFalse(TreeTest.edt(() -> menuItem("IP Maintenance").isEnabled()));
        JTable table = in(ip, JTable.class, t -> true);
        assertEquals("127.0.0.1", TreeTest.edt(() -> table.getValueAt(0, 0)));
        click(button(ip, "Add"));
        TreeTest.wait(() -> table.getRowCount() == 2);
        TreeTest.edt(() -> { table.setValueAt("10.1.0.0", 1, 0); table.setRowSelectionInterval(0, 0); return null; });
        click(button(ip, "Delete"));
        TreeTest.wait(() -> table.getRowCount() == 1);
        click(button(ip, "OK"));
        TreeTest.wait(() -> !ip.isShowing());
        assertEquals("SRV;10.1.0.0;255.255.255.0\n", read("ipfilter.txt"));
        assertTrue(TreeTest.edt(() -> menuItem("IP Maintenance").isEnabled()));
        JTable again = in(open("IP Maintenance"), JTable.class, t -> true);
        assertEquals(1, again.getRowCount());
        assertEquals("10.1.0.0", TreeTest.edt(() -> again.getValueAt(0, 0)));
    }

    /**
     * Rows in the messages count from 1, and Check raises one message box per fault in this order,
     * each titled IP Address Maintenance.
     */
    @Test
    void ipFilterCheck() throws Exception {
        logon();
        // Row 1 is valid, row 2 has the letter x in its address and row 3 a letter O in its mask.
        write("ipfilter.txt", "SRV;127.0.0.1;255.255.255.255\nLDF;10.0.0.x;255.0.0.0\nLCM;10.2.0.0;255.255.O.0\n");
        JInternalFrame ip = open("IP Maintenance");
        JTable table = in(ip, JTable.class, t -> true);
        click(button(ip, "Add"));
        TreeTest.wait(() -> table.getRowCount() == 4);
        // The added fourth row has no address, and with its column 2 cleared it has no option
        // selected, which gives the last two messages.
        TreeTest.edt(() -> { table.setValueAt(Boolean.FALSE, 3, 2); return null; });
        click(button(ip, "Check"));
        for (String s : new String[] { "Only numbers and . are allowed in this field in row 2",
                                       "Only numbers and . are allowed in this field in row 3",
                                       "IP address field in row 4 cannot be empty",
                                       "At least one option should be selected in row 4." })
            assertEquals("IP Address Maintenance: " + s, portal.answer(s, "OK"));
        // PortalHelper's vSeen must be empty here; its content is printed if it is not.
        assertTrue(portal.vSeen.isEmpty(), portal.vSeen.toString());
    }

    @Test
    void partnersAndServices() throws Exception {
        // The helper is made before logon because write needs portal.server's root to place
        // options.txt before the Configurator reads it.
        portal = new PortalHelper();
        write("profiles/admin/options.txt", encoded("count;services;2", "count;partners;1", "partner;1;ACME",
                                                    "service;1;Performance Analysis", "service;0;Security Audit"));
        logon(portal);
        JInternalFrame cfg = open("Configurator");
        eSwingComboBox partners = in(cfg, eSwingComboBox.class, c -> true);
        eSwingTextField selected = in(cfg, eSwingTextField.class, f -> !f.isEditable());
        assertEquals("[ACME]", items(partners));
        assertEquals("ACME", selected.getText());
        eSwingTextField add = in(cfg, eSwingTextField.class, f -> f.isEditable());
        TreeTest.edt(() -> { add.setText("Globex"); return null; });
        click(button(cfg, "Add"));
        TreeTest.wait(() -> partners.getItemCount() == 2);
        click(button(cfg, "Select"));
        TreeTest.wait(() -> "Globex".equals(selected.getText()));
        TreeTest.edt(() -> { partners.setSelectedIndex(0); return null; });
        click(button(cfg, "Delete"));
        TreeTest.wait(() -> partners.getItemCount() == 1);
        JTable services = showServices(cfg);
        // After Save each service line's flag follows its checkbox: clearing row 0 and ticking row
        // 1 turns the flags 1 and 0 into 0 and 1.
        TreeTest.edt(() -> { services.setValueAt(Boolean.FALSE, 0, 1); services.setValueAt(Boolean.TRUE, 1, 1); return null; });
        click(button(cfg, "Save"));
        // The Save click is queued ahead of this check on the event thread, so an empty list means
        // Save ran without any message box, and the file can be read directly.
        assertEquals("[]", dialogs());
        // The count lines are written back as they were read; the partner line now names Globex.
        assertEquals("[count;services;2, count;partners;1, partner;1;Globex, service;0;Performance Analysis, "
                     + "service;1;Security Audit]", decoded("profiles/admin/options.txt"));
        TreeTest.edt(() -> { services.setValueAt(Boolean.TRUE, 0, 1); return null; });
        click(button(cfg, "Save"));
        TreeTest.wait(() -> decoded("profiles/admin/options.txt").contains("service;1;Performance Analysis"));
        click(button(cfg, "Close"));
        TreeTest.wait(() -> !cfg.isShowing());
        // Reopening after Close reads the saved file back: Globex as the only partner and the
        // selected one, with both services ticked.
        JInternalFrame again = open("Configurator");
        assertEquals("[Globex]", items(in(again, eSwingComboBox.class, c -> true)));
        assertEquals("Globex", in(again, eSwingTextField.class, f -> !f.isEditable()).getText());
        JTable table = showServices(again);
        assertEquals("[true, true]", TreeTest.edt(() -> "[" + table.getValueAt(0, 1) + ", " + table.getValueAt(1, 1) + "]"));
        assertTrue(portal.vSeen.isEmpty(), portal.vSeen.toString());
    }

    /**
     * Each case breaks the agreement between count lines and entries: two partners counted with
     * one listed, two services counted with one listed, and a repeated count line; each time the
     * Configurator shows no partners and keeps the services tab disabled.
     */
    @Test
    void optionsCountLines() throws Exception {
        logon();
        String[][] cases = {
            { "count;services;1", "count;partners;2", "partner;1;ACME", "service;1;Backup" },
            { "count;services;2", "count;partners;1", "partner;1;ACME", "service;1;Backup" },
            { "count;services;1", "count;partners;1", "count;partners;1", "partner;1;ACME", "service;1;Backup" },
        };
        for (String[] c : cases) {
            // Parameters keeps what it read in static fields, so without this reset the next case
            // would reuse the data already read instead of reading the new file.
            resetParameters();
            write("profiles/admin/options.txt", encoded(c));
            JInternalFrame cfg = open("Configurator");
            // The joined case lines serve as the assertion message, naming the case that failed.
            assertEquals("[]", items(in(cfg, eSwingComboBox.class, x -> true)), String.join(",", c));
            JTabbedPane tabs = in(cfg, JTabbedPane.class, x -> true);
            assertFalse(TreeTest.edt(() -> tabs.isEnabledAt(1)), String.join(",", c));
            click(button(cfg, "Cancel"));
            TreeTest.wait(() -> !cfg.isShowing());
        }
    }

    @Test
    void systemViews() throws Exception {
        logon();
        File demo = new File(portal.server.getRoot(), "sysview/demo-diskusage.tar");
        Files.copy(demo.toPath(), new File(demo.getParentFile(), "mine@admin.tar").toPath());
        Files.copy(demo.toPath(), new File(demo.getParentFile(), "theirs@jdoe.tar").toPath());
        JInternalFrame dl = open("Download");
        eSwingComboBox list = in(dl, eSwingComboBox.class, c -> true);
        assertEquals("[demo-diskusage, mine]", items(list));
        AbstractButton delete = button(dl, "Delete");
        // Delete is disabled while the first entry, demo-diskusage, is selected.
        assertFalse(delete.isEnabled());
        // Display leaves display/demo-diskusage/diskusage.xml on the server and opens an Output
        // window with the result tree.
        click(button(dl, "Display"));
        JFrame output = window(JFrame.class, f -> "Output: demo-diskusage".equals(f.getTitle()));
        JTree tree = in(output, JTree.class, t -> true);
        // nodes ends every text with ';', so ";Disk usage;" matches only a non-root node whose
        // whole text is Disk usage.
        assertTrue(TreeTest.edt(() -> nodes(tree.getModel(), tree.getModel().getRoot())).contains(";Disk usage;"));
        assertTrue(new File(portal.server.getRoot(), "display/demo-diskusage/diskusage.xml").isFile());
        // Selecting index 1, admin's own mine, enables Delete, which removes only that container
        // file.
        TreeTest.edt(() -> { output.dispose(); list.setSelectedIndex(1); return null; });
        assertTrue(delete.isEnabled());
        click(delete);
        TreeTest.wait(() -> list.getItemCount() == 1);
        assertFalse(new File(demo.getParentFile(), "mine@admin.tar").exists());
        assertTrue(demo.exists());
    }

    @Test
    void importOutput(@TempDir Path dir) throws Exception {
        logon();
        File local = dir.resolve("out-scan.tar.gz").toFile();
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(local))) {
            out.write(Files.readAllBytes(new File(portal.server.getRoot(), "sysview/demo-diskusage.tar").toPath()));
        }
        JInternalFrame dl = open("Download");
        JTabbedPane tabs = in(dl, JTabbedPane.class, t -> true);
        TreeTest.edt(() -> { tabs.setSelectedIndex(1); return null; });
        click(button(dl, "Browse"));
        JFileChooser chooser = in(window(Dialog.class, d -> PortalHelper.find(d, JFileChooser.class, c -> true) != null),
                                  JFileChooser.class, c -> true);
        TreeTest.edt(() -> { chooser.setSelectedFile(local); chooser.approveSelection(); return null; });
        // For out-scan.tar.gz the field shows scan; waiting for it shows that the chooser's
        // selection has been handled.
        TreeTest.wait(() -> PortalHelper.find(dl, eSwingTextField.class, f -> "scan".equals(f.getText())) != null);
        click(button(dl, "Import"));
        // The confirmation names the canonical path, so it is matched through getCanonicalPath.
        portal.answer("Container " + local.getCanonicalPath() + " copied to server", "OK");
        assertTrue(new File(portal.server.getRoot(), "sysview/scan-diskusage@admin.tar").isFile());
        TreeTest.edt(() -> { tabs.setSelectedIndex(0); return null; });
        assertEquals("[demo-diskusage, scan-diskusage]", items(in(dl, eSwingComboBox.class, c -> true)));
    }

    /**
     * Each proxy case ticks the box and sets both fields, so only one field is bad at a time: an
     * empty address, then port 31x.
     */
    @Test
    void automaticUpdate() throws Exception {
        logon();
        JInternalFrame au = open("Auto Update");
        click(button(au, "Next"));
        eSwingCheckBox proxy = in(au, eSwingCheckBox.class, c -> true);
        JTextField address = field(au, "Specify IP address of proxy server");
        JTextField port = field(au, "Give port number of proxy server");
        String[][] cases = { { "", "3128", "Please enter a value for Address" },
                             { "proxy.example", "31x", "Please enter a valid port number" } };
        for (String[] c : cases) {
            TreeTest.edt(() -> { proxy.setSelected(true); address.setText(c[0]); port.setText(c[1]); return null; });
            click(button(au, "Next"));
            portal.answer(c[2], "OK");
        }
        // With port 3128 the proxy.example address left from the second case passes, and Next
        // reaches the login screen.
        TreeTest.edt(() -> { port.setText("3128"); return null; });
        click(button(au, "Next"));
        login(au, "update server", "");
        click(button(au, "Next"));
        portal.answer("Mandatory field Domain has to be specified.", "OK");
        login(au, "update server", "example");
        click(button(au, "Next"));
        // With a domain given, the connection to the fixed host fails, and the message names that
        // host.
        assertEquals("Automatic Update: Unable to connect to update server secure.support.vendor.example",
                     portal.answer("Unable to connect", "OK"));
        AbstractButton next = button(au, "Next");
        // Next comes back enabled after the failed connection; the wait covers it being enabled
        // after this line runs.
        TreeTest.wait(next::isEnabled);
        assertTrue(portal.vSeen.isEmpty(), portal.vSeen.toString());
    }

    @Test
    void idleCheck() throws Exception {
        logon();
        // the vendor's update server, which the stand-in has none of: an update that is already downloaded
        portal.server.register("LOC.AUTO_UPD", (session, r) -> {
            if ("3".equals(r.arg(0))) session.ack("OK:1:2048:updates/update-1.tar");
            else session.ack();
        });
        // Adds jdoe to the server's users so that the second logon succeeds.
        portal.server.getUsers().put("jdoe", "secret", "users", "0");
        // A second session for jdoe, so the idle check counts one logged-in user.
        portal.logonElsewhere("jdoe", "secret");
        JInternalFrame au = open("Auto Update");
        toLogin(au);
        login(au, "update server", "example");
        click(button(au, "Next"));
        // The Download button shows once the update server's answer has been handled.
        TreeTest.wait(() -> PortalHelper.find(au, AbstractButton.class, b -> "Download".equals(b.getText())) != null);
        click(button(au, "Next"));
        AbstractButton install = button(au, "Install");
        // One logged-in user, no remote users and no active tasks; Install is disabled while these
        // counts are shown, and View lists jdoe.
        assertEquals("[1, 0, 0]", TreeTest.edt(() -> counts(au)));
        assertFalse(install.isEnabled());
        click(button(au, "View"));
        JDialog details = window(JDialog.class, d -> "Logged-in Users".equals(d.getTitle()));
        assertEquals("jdoe", TreeTest.edt(() -> PortalHelper.find(details, JTable.class, t -> true).getValueAt(0, 0)));
        TreeTest.edt(() -> { details.dispose(); return null; });
    }

    /**
     * Create fails with the licence message, stays enabled and creates no updates directory on the
     * server.
     */
    @Test
    void licenceRequest() throws Exception {
        logon();
        JInternalFrame lic = open("Make License");
        toLogin(lic);
        login(lic, "license server", "example");
        click(button(lic, "Create"));
        assertEquals("Request License: No licence server: the stand-in server holds no licence",
                     portal.answer("licence", "OK"));
        assertTrue(button(lic, "Create").isEnabled());
        assertFalse(new File(portal.server.getRoot(), "updates").exists());
    }

    /**
     * login refills every field on each pass, so exactly one mandatory field is empty per case;
     * the message names the field by its label, not by its tooltip.
     */
    @Test
    void licenceRequestRules() throws Exception {
        logon();
        JInternalFrame lic = open("Make License");
        toLogin(lic);
        String[][] cases = { { "Name of license server", "Update Server" }, { "Domain of license server", "Domain" },
                             { "Login for license server", "User Name" }, { "Password for license server", "Password" } };
        for (String[] c : cases) {
            login(lic, "license server", "example");
            JTextField f = field(lic, c[0]);
            TreeTest.edt(() -> { f.setText(""); return null; });
            click(button(lic, "Create"));
            assertEquals("Request License: Mandatory field " + c[1] + " has to be specified.",
                         portal.answer("Mandatory field", "OK"));
        }
        // a licence server that wants newer server components first
        portal.server.register("LOC.AUTO_UPD", (session, r) -> session.nack(16, "LOC", "LIC.AUTO_UPD new server components required"));
        // With all fields filled, the nack registered above becomes a two-line message asking for
        // Automatic Update first.
        login(lic, "license server", "example");
        click(button(lic, "Create"));
        assertEquals("Request License: New server components required\nPlease execute Automatic Update first.",
                     portal.answer("New server components", "OK"));
        assertTrue(portal.vSeen.isEmpty(), portal.vSeen.toString());
    }

    // helpers -----------------------------------------------------------------

    private void logon() throws Exception {
        logon(new PortalHelper());
    }

    /** Logs admin on, in a new session. */
    private void logon(PortalHelper p) throws Exception {
        portal = p;
        field(LxmpConnection.class, "sCodeBase").set(null, null);    // the first connection's server, of an earlier test
        resetParameters();
        portal.logon("admin", portal.password("admin"));
        // The logon shows a License Incorrect message box, which is answered before waiting for
        // the desktop.
        portal.answer("License Incorrect", "OK");
        portal.find(eDeskTop.class, d -> true);
    }

    /** Parameters' lists as a new session (a new Java VM) has them: not read yet. */
    private static void resetParameters() throws Exception {
        // These static lists, the flag and the index outlive a test within the VM; with bDataRead
        // false, Parameters reads options.txt again.
        for (String s : new String[] { "partners", "services" })
            ((Vector<?>) field(Parameters.class, s).get(null)).clear();
        field(Parameters.class, "bDataRead").set(null, false);
        field(Parameters.class, "iPartner").set(null, -1);
    }

    /**
     * Reflective lookup of a declared field, private ones included; it overloads field(Component,
     * String), and the type of the first argument picks between the two.
     */
    private static Field field(Class<?> c, String sName) throws Exception {
        Field f = c.getDeclaredField(sName);
        f.setAccessible(true);
        return f;
    }

    /**
     * A missing or unreadable file reads as "", so a content check fails instead of throwing.
     */
    private String read(String sPath) {
        try {
            return new String(Files.readAllBytes(new File(portal.server.getRoot(), sPath).toPath()), Charset.defaultCharset());
        } catch (IOException e) {
            return "";
        }
    }

    private void write(String sPath, String sText) throws Exception {
        File f = new File(portal.server.getRoot(), sPath);
        // Creates directories such as profiles/admin that the server root may not have yet.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), sText.getBytes(Charset.defaultCharset()));
    }

    /** Lines as Parameters saves them: #! and the Base64 of the line. */
    private static String encoded(String... asLines) {
        StringBuilder sb = new StringBuilder();
        for (String s : asLines)
            sb.append("#!").append(Base64.getEncoder().encodeToString(s.getBytes())).append('\n');
        return sb.toString();
    }

    /**
     * Turns a saved file back into lines: blank lines are skipped, the leading #! is cut off and
     * the rest is decoded with the MIME decoder, which ignores characters outside the Base64
     * alphabet; the result prints as "[a, b]", the form the assertions compare.
     */
    private String decoded(String sPath) {
        List<String> v = new ArrayList<String>();
        for (String s : read(sPath).split("\n"))
            if (s.trim().length() > 0)
                v.add(new String(Base64.getMimeDecoder().decode(s.trim().substring(2))));
        return v.toString();
    }

    /** The menu bar's item sText (in a submenu too). */
    private JMenuItem menuItem(String sText) throws Exception {
        // Searches the applet's menu bar; it must run on the event thread, as open does through
        // TreeTest.edt.
        JMenuBar bar = PortalHelper.find(portal.browser.getApplet(), JMenuBar.class, b -> true);
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenuItem item = menuItem(bar.getMenu(i), sText);
            if (item != null)
                return item;
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no menu item " + sText);
        return null;
    }

    /**
     * Depth-first through submenus; the first item whose text equals sText wins.
     */
    private static JMenuItem menuItem(JMenu menu, String sText) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                JMenuItem item = menuItem((JMenu) c, sText);
                if (item != null)
                    return item;
            } else if (c instanceof JMenuItem && sText.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    /** Chooses the menu item sItem and waits for its window on the desktop. */
    private JInternalFrame open(String sItem) throws Exception {
        // The item is found on the event thread and clicked through click; the frame is matched by
        // a title equal to the item's text.
        click(TreeTest.edt(() -> menuItem(sItem)));
        return portal.find(JInternalFrame.class, f -> sItem.equals(f.getTitle()));
    }

    /** The showing component under root that matches p; waits for it. */
    private static <T extends Component> T in(Component root, Class<T> t, Predicate<T> p) throws Exception {
        // Polls every 50 ms until PortalHelper.TIMEOUT, each search on the event thread, and fails
        // the test if nothing showing matches in time.
        long lEnd = System.currentTimeMillis() + PortalHelper.TIMEOUT;
        while (System.currentTimeMillis() < lEnd) {
            T c = TreeTest.edt(() -> PortalHelper.find(root, t, p));
            if (c != null)
                return c;
            Thread.sleep(50);
        }
        fail("no " + t.getSimpleName() + " showing");
        return null;
    }

    private static AbstractButton button(Component root, String sText) throws Exception {
        return in(root, AbstractButton.class, b -> sText.equals(b.getText()));
    }

    private static JTextField field(Component root, String sToolTip) throws Exception {
        // Input fields are matched by tooltip, since their text changes as the tests type.
        return in(root, JTextField.class, f -> sToolTip.equals(f.getToolTipText()));
    }

    /** The showing window of type t that matches p; waits for it. */
    private static <T extends Window> T window(Class<T> t, Predicate<T> p) throws Exception {
        // Window.getWindows is read from the test thread; only showing windows of type t count.
        long lEnd = System.currentTimeMillis() + PortalHelper.TIMEOUT;
        while (System.currentTimeMillis() < lEnd) {
            for (Window w : Window.getWindows())
                if (t.isInstance(w) && w.isShowing() && p.test(t.cast(w)))
                    return t.cast(w);
            Thread.sleep(50);
        }
        fail("no " + t.getSimpleName() + " showing");
        return null;
    }

    /** The titles of the dialogs showing once the event thread has handled the events so far (or waits in one). */
    private static String dialogs() throws Exception {
        return TreeTest.edt(() -> {
            List<String> v = new ArrayList<String>();
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing())
                    v.add(((Dialog) w).getTitle());
            return v.toString();
        });
    }

    /** Fills the login screen of SecureWeb (sServer: its fields' "update server" or "license server"). */
    private static void login(Component root, String sServer, String sDomain) throws Exception {
        // Host, user and password are always the same fixed values; only the domain varies, and ""
        // leaves it empty.
        JTextField host = field(root, "Name of " + sServer), domain = field(root, "Domain of " + sServer);
        JTextField user = field(root, "Login for " + sServer), password = field(root, "Password for " + sServer);
        TreeTest.edt(() -> {
            host.setText("secure.support.vendor.example");
            domain.setText(sDomain);
            user.setText("jdoe");
            password.setText("secret");
            return null;
        });
    }

    /** Next to the proxy screen, no proxy, Next to the login screen. */
    private static void toLogin(Component root) throws Exception {
        click(button(root, "Next"));
        eSwingCheckBox proxy = in(root, eSwingCheckBox.class, c -> true);
        // Clearing the proxy box lets the second Next pass without an address or a port.
        TreeTest.edt(() -> { proxy.setSelected(false); return null; });
        click(button(root, "Next"));
    }

    /** The counts that AutoUpdate's idle check shows beside its labels. */
    private static String counts(Component root) {
        // Each count is read from the component right after its label in the same container, e.g.
        // "[1, 0, 0]" in idleCheck; this relies on that layout.
        List<String> v = new ArrayList<String>();
        for (String s : new String[] { "Logged-in Users", "Remote Users", "Active Tasks" }) {
            JLabel label = PortalHelper.find(root, JLabel.class, l -> s.equals(l.getText()));
            List<Component> row = Arrays.asList(label.getParent().getComponents());
            v.add(((JLabel) row.get(row.indexOf(label) + 1)).getText());
        }
        return v.toString();
    }

    /**
     * The services list is on the second tab, index 1; table1 of the eChoiceTable has each
     * service's checkbox in column 1.
     */
    private static JTable showServices(JInternalFrame cfg) throws Exception {
        JTabbedPane tabs = in(cfg, JTabbedPane.class, t -> true);
        TreeTest.edt(() -> { tabs.setSelectedIndex(1); return null; });
        return in(cfg, eChoiceTable.class, t -> true).table1;
    }

    private static String items(JComboBox<?> c) throws Exception {
        // Reads the items on the event thread and prints them as a list, e.g. "[ACME]", or "[]"
        // when empty.
        return TreeTest.edt(() -> {
            List<Object> v = new ArrayList<Object>();
            for (int i = 0; i < c.getItemCount(); i++)
                v.add(c.getItemAt(i));
            return v.toString();
        });
    }

    /** The texts of a tree's nodes. */
    private static String nodes(TreeModel m, Object node) {
        // Preorder walk: a root R with the child Disk usage gives "R;Disk usage;".
        StringBuilder sb = new StringBuilder(node + ";");
        for (int i = 0; i < m.getChildCount(node); i++)
            sb.append(nodes(m, m.getChild(node, i)));
        return sb.toString();
    }

    private static void click(AbstractButton b) {
        // invokeLater rather than invokeAndWait: a click that opens a modal dialog would not
        // return until the dialog closed, and the test thread must stay free to answer it.
        SwingUtilities.invokeLater(b::doClick);
    }
}
