import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Remote;
import standin.Server;

/**
 * Jobs: add a remote server, log on to it again, find remote servers, connect and disconnect one,
 * run a question on it; then the rules of adding one. The remote server is a second server stand-in,
 * in-process on another free port of this machine, reached as localhost.
 */
class RemoteTest {
    private static final String CONNECTED = "/html/OutpostConnected_16.gif";
    private static final String NOT_CONNECTED = "/html/OutpostNotConnected_16.gif";

    private PortalHelper portal;
    private Server remote;
    private Path remoteRoot;
    private FolderTree ft;

    @BeforeEach
    void start() throws Exception {
        remoteRoot = Files.createTempDirectory("remote");
        remote = new Server(0, remoteRoot.toFile(), new File("src/main/web"));
        remote.getUsers().put("admin", "remote1", "admin", "1");
        portal = new PortalHelper();
        // the user's option (Customize > Options) that lets the port of a remote server be given
        Path params = portal.server.getRoot().toPath().resolve("profiles/admin/CustomParams.txt");
        Files.writeString(params, Files.readString(params).replace("portfixed = true", "portfixed = false"));
        ft = UsersTest.logon(portal, "admin", portal.password("admin"));
    }

    @AfterEach
    void stop() throws Exception {
        portal.close();
        remote.close();
        try (Stream<Path> paths = Files.walk(remoteRoot)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    void addRemoteServer() throws Exception {
        OutPost op = add("localhost", remote.getPort(), "remote1");
        assertEquals(remote.getPort(), op.getRemotePort());
        assertEquals(CONNECTED, op.getIconURLString(LxFolder.URL_SMALL));
        assertEquals("admin", remote.getUsers().userOf(op.fetchUserID()));
        assertNull(portal.server.getUsers().userOf(op.fetchUserID()));
    }

    @Test
    void logOnAgain() throws Exception {
        OutPost op = add("localhost", remote.getPort(), "remote1");
        String sOldId = op.fetchUserID();
        remote.getUsers().put("admin", "remote2", "admin", "1");
        popup(op, "Properties");
        Dialog props = dialog("Properties");
        JLabel type = in(props, JLabel.class, l -> "Type of Folder".equals(l.getText()));
        click(UsersTest.besides(type, eSwingButton.class));
        Dialog d = dialog("Change PassWord");
        assertFalse(field(d, "Specify name of server").isEnabled());
        type(d, "Give password for logon on remote server", "remote2");
        click(d, "OK");
        UsersTest.waitFor(() -> !d.isShowing());
        click(props, "Cancel");
        assertEquals("admin", remote.getUsers().userOf(op.fetchUserID()));
        assertFalse(op.fetchUserID().equals(sOldId));
        // the password it keeps is the new one: a new logon with it (Connect) succeeds
        popup(op, "Disconnect");
        popup(op, "Connect");
        UsersTest.waitFor(() -> op.fetchUserID() != null);
        assertEquals("admin", remote.getUsers().userOf(op.fetchUserID()));
    }

    @Test
    void findRemoteServers() throws Exception {
        // the local server broadcasts two names of this machine; the wizard logs on to the chosen one at the
        // portal's own port (all servers share one fixed port: RemoteServersDlg), here the local server
        new Remote(portal.server, "localhost:" + remote.getPort() + ", 127.0.0.1:" + remote.getPort());
        popup(UsersTest.node(ft, "Remote Servers"), "Find Remote Servers");
        Dialog d = dialog("Add Remote Servers Wizard");
        assertEquals(new Dimension(400, 300), UsersTest.edt(d::getSize));
        click(d, "Next");
        JTable servers = in(d, JTable.class, t -> t.getColumnCount() == 2);
        assertEquals("[127.0.0.1[127.0.0.1], false, localhost[127.0.0.1], false]", rows(servers));
        click(d, "Select All");
        UsersTest.waitFor(() -> rows(servers).equals("[127.0.0.1[127.0.0.1], true, localhost[127.0.0.1], true]"));
        click(d, "Unselect All");
        UsersTest.waitFor(() -> rows(servers).equals("[127.0.0.1[127.0.0.1], false, localhost[127.0.0.1], false]"));
        click(d, "Next");
        assertEquals("No server selected, can't proceed.", UsersTest.message("No server selected", "OK"));
        UsersTest.edt(() -> { servers.setValueAt(true, 1, 1); return null; });
        click(d, "Next");
        JTable auth = in(d, JTable.class, t -> t.getColumnCount() == 5);
        assertEquals("[localhost[127.0.0.1], " + LxPortal.HOSTPORT + ", admin, , Not Validated]", rows(auth));
        click(d, "Validate");
        assertEquals("Please enter password for server localhost.", UsersTest.message("Please enter password", "OK"));
        UsersTest.edt(() -> { auth.setValueAt(portal.password("admin"), 0, 3); return null; });
        click(d, "Validate");
        UsersTest.waitFor(() -> "Login is successful".equals(auth.getValueAt(0, 4)));
        click(d, "Finish");
        UsersTest.waitFor(() -> UsersTest.node(ft, "localhost") != null);
        OutPost op = (OutPost) UsersTest.node(ft, "localhost");
        assertEquals(LxPortal.HOSTPORT, op.getRemotePort());
        assertEquals(CONNECTED, op.getIconURLString(LxFolder.URL_SMALL));
        assertEquals("admin", portal.server.getUsers().userOf(op.fetchUserID()));
    }

    @Test
    void connectAndDisconnect() throws Exception {
        addConnection(add("localhost", remote.getPort(), "remote1"));
        // the tree is saved at log out; at the next logon the remote server is not connected
        UsersTest.logout(portal);
        ft = UsersTest.logon(portal, "admin", portal.password("admin"));
        OutPost op = (OutPost) UsersTest.node(ft, "localhost");
        TreePath path = new TreePath(op.getPath());
        assertEquals(NOT_CONNECTED, op.getIconURLString(LxFolder.URL_SMALL));
        SwingUtilities.invokeLater(() -> ft.getTree().expandPath(path));
        UsersTest.message("Please connect to the server using rightclick 'Connect'.", "OK");
        assertFalse(UsersTest.edt(() -> ft.getTree().isExpanded(path)));

        popup(op, "Connect");
        UsersTest.waitFor(() -> CONNECTED.equals(op.getIconURLString(LxFolder.URL_SMALL)));
        assertEquals("admin", remote.getUsers().userOf(op.fetchUserID()));
        UsersTest.edt(() -> { ft.getTree().expandPath(path); return null; });
        assertTrue(UsersTest.edt(() -> ft.getTree().isExpanded(path)));
        assertEquals("[localhost, rcon, File Systems, Disk usage, Processes, Processes, System, Uptime]", UsersTest.names(op));

        popup(op, "Disconnect");
        UsersTest.waitFor(() -> NOT_CONNECTED.equals(op.getIconURLString(LxFolder.URL_SMALL)));
        assertNull(op.getLxmpLoginRemote());
        assertFalse(UsersTest.edt(() -> ft.getTree().isExpanded(path)));
    }

    @Test
    void defaultConnectionsOfAUser() throws Exception {
        // user1 on both servers, with the options default connections and a free port
        portal.server.getUsers().put("user1", "pass1", "users", "0");
        remote.getUsers().put("user1", "pass1", "users", "0");
        Path profile = portal.server.getRoot().toPath().resolve("profiles/user1");
        Files.createDirectories(profile);
        for (File f : portal.server.getRoot().toPath().resolve("profiles/default").toFile().listFiles())
            Files.writeString(profile.resolve(f.getName()), Files.readString(f.toPath())
                    .replace("defaultconnection = false", "defaultconnection = true").replace("portfixed = true", "portfixed = false"));
        putConnection("dcon@default@localhost");
        UsersTest.logout(portal);
        ft = UsersTest.logon(portal, "user1", "pass1");

        OutPost op = add("localhost", remote.getPort(), "pass1");
        UsersTest.waitFor(() -> UsersTest.names(op).equals("[localhost, dcon#default (default), File Systems, Disk usage, Processes, Processes, System, Uptime]"));
        assertEquals("default", ((Folder) op.getChildAt(0)).getFolderOwner());
    }

    @Test
    void questionOnRemoteServer() throws Exception {
        OutPost op = add("localhost", remote.getPort(), "remote1");
        LxFolder conn = addConnection(op);
        popup(UsersTest.node(ft, "Uptime"), "Open");
        JInternalFrame f = portal.find(JInternalFrame.class, x -> x.getTitle().startsWith("Uptime"));
        assertEquals("Uptime on localhost[" + remote.getPort() + "]", f.getTitle());
        JTable table = portal.find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, f) && t.getColumnName(0).equals("Row"));
        assertEquals(4, table.getRowCount());
        assertEquals("Uptime (s)", table.getColumnName(1));
        assertTrue(conn.isNodeDescendant(UsersTest.node(ft, "Uptime")));
    }

    @Test
    void scanOnRemoteServer() throws Exception {
        // the remote server's popup Add > Subscribed Scans: the scan runs there, on its connection
        OutPost op = add("localhost", remote.getPort(), "remote1");
        addConnection(op);
        popup(op, "Add", "Subscribed Scans", "Process Report");
        UsersTest.waitFor(() -> UsersTest.node(ft, "Process Report") != null);
        popup(UsersTest.node(ft, "Process Report"), "Open");
        JInternalFrame f = portal.find(JInternalFrame.class, x -> x.getTitle().startsWith("Process Report"));
        assertEquals("Process Report on localhost[" + remote.getPort() + "]", f.getTitle());
        ScanTest.press(f, "Next>");
        portal.answer("Execution is not yet based on configuration node.", "Yes");
        ScanTest.press(f, "Next>");
        JTextField name = portal.find(JTextField.class, t -> "NewTask".equals(t.getText()) && SwingUtilities.isDescendingFrom(t, f));
        UsersTest.edt(() -> { name.setText("RScan1"); return null; });
        ScanTest.press(f, "Finish");
        PlanProgressComponent ppc = portal.find(PlanProgressComponent.class, x -> SwingUtilities.isDescendingFrom(x, f));
        UsersTest.waitFor(() -> ppc.jTablePlan != null && "Execution finished".equals(ppc.jTablePlan.getValueAt(1, 1)));
        Plan plan = ppc.plan;
        LxmpConnection lxmp = new LxmpConnection(op);
        lxmp.openLxmpConnection();

        // the local server fetches the remote output, as the output of a scan spanning both servers is collected
        LxmpConnection master = new LxmpConnection();
        master.openLxmpConnection();
        String sTar = Plan.getOutputRemoteMulti(plan.getOutputName(), master, lxmp);
        String sResult = Files.readString(remoteRoot.resolve("output/" + plan.getOutputName() + "/result.xml"));
        assertTrue(sResult.contains("<connection name=\"rcon@admin@" + LxPortal.sHostName + "\"><question") && sResult.contains("short=\"Processes\""), sResult);
        assertTrue(Files.readString(portal.server.getRoot().toPath().resolve(sTar)).contains(sResult), sTar);
        master.closeLxmpConnection();
        lxmp.closeLxmpConnection();

        // the scan overview lists the scans of the remote server
        UsersTest.menu(portal, "Tools", "Scan Overview");
        Dialog d = dialog("Scan Overview");
        JComboBox servers = in(d, JComboBox.class, c -> c.getItemCount() == 2);
        assertEquals("localhost:" + remote.getPort(), UsersTest.edt(servers::getSelectedItem));
        JTable scans = in(d, JTable.class, t -> t.getColumnCount() == 3);
        assertEquals("[localhost, RScan1, Execution finished]", rows(scans));

        // the other server and back, twice: each time that server's scans
        int iRemote = UsersTest.edt(servers::getSelectedIndex);
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeLater(() -> servers.setSelectedIndex(1 - iRemote));
            UsersTest.message("There are no active scans available in", "OK");
            SwingUtilities.invokeLater(() -> servers.setSelectedIndex(iRemote));
            UsersTest.waitFor(() -> rows(scans).equals("[localhost, RScan1, Execution finished]"));
        }
    }

    // rules ---------------------------------------------------------------------

    @Test
    void addRefused() throws Exception {
        OutPost op = add("localhost", remote.getPort(), "remote1");
        String[][] cases = {
            // the same address under another name
            { "127.0.0.1", "" + remote.getPort(), "remote1", "Server 127.0.0.1 [IP address 127.0.0.1] already existing in folder Remote Servers." },
            // the name already used
            { "localhost", "1", "remote1", "Server already existing in folder Remote Servers." },
            // the local server itself, under another name
            { "127.0.0.1", "" + LxPortal.HOSTPORT, portal.password("admin"), "is identical to local server." },
        };
        for (String[] c : cases) {
            addDialog(c[0], Integer.parseInt(c[1]), c[2]);
            assertTrue(UsersTest.message(c[3], "OK").contains(c[3]));
            click(dialog("Add Remote Server"), "Cancel");
        }
        // a name in the Recycle Bin
        popup(op, "Delete");
        portal.answer("Are you sure", "Yes");
        UsersTest.waitFor(() -> op.getPrevParent() != null);
        addDialog("localhost", remote.getPort(), "remote1");
        assertEquals("Server existing in Recycle Bin.", UsersTest.message("Recycle Bin", "OK"));
        click(dialog("Add Remote Server"), "Cancel");
        assertEquals(0, UsersTest.node(ft, "Remote Servers").getChildCount());
    }

    @Test
    void remoteLogonRefused() throws Exception {
        addDialog("localhost", remote.getPort(), "wrong1");
        assertEquals("Logon to remote server denied.", UsersTest.message("Logon to remote server", "OK"));
        click(dialog("Add Remote Server"), "Cancel");
        assertEquals(0, UsersTest.node(ft, "Remote Servers").getChildCount());
        assertFalse(remote.getUsers().isLoggedOn("admin"));
    }

    // helpers -------------------------------------------------------------------

    /** Remote Servers > Add Remote Server: types the host, port and password, and presses OK. */
    private void addDialog(String sHost, int iPort, String sPassword) throws Exception {
        popup(UsersTest.node(ft, "Remote Servers"), "Add Remote Server");
        Dialog d = dialog("Add Remote Server");
        type(d, "Specify name of server", sHost);
        type(d, "Specify port number", "" + iPort);
        type(d, "Give password for logon on remote server", sPassword);
        click(d, "OK");
    }

    /** A remote server added through the dialog; its node, once it is in the tree. */
    private OutPost add(String sHost, int iPort, String sPassword) throws Exception {
        addDialog(sHost, iPort, sPassword);
        LxFolder rs = UsersTest.node(ft, "Remote Servers");
        UsersTest.waitFor(() -> rs.getChildCount() == 1);
        return (OutPost) rs.getChildAt(0);
    }

    /** A connection rcon on the remote server (Profiles.java's file), added with Add Existing Connection. */
    private LxFolder addConnection(OutPost op) throws Exception {
        putConnection("rcon@admin@" + LxPortal.sHostName);
        popup(op, "Add Existing Connection");
        Dialog d = dialog("List of Connections");
        JComboBox list = in(d, JComboBox.class, c -> c.getItemCount() > 0);
        UsersTest.waitFor(() -> "rcon".equals(UsersTest.edt(list::getSelectedItem)));
        click(d, "Next >");
        click(d, "OK");
        UsersTest.waitFor(() -> op.getChildCount() == 1);
        return (LxFolder) op.getChildAt(0);
    }

    /** The connection sProfile on the remote server, as Profiles.java keeps it: a Generic host, this machine. */
    private void putConnection(String sProfile) throws Exception {
        Path con = remoteRoot.resolve("connections/" + sProfile + ".txt");
        Files.createDirectories(con.getParent());
        Files.write(con, "HOST\u0001Generic\nm\u0002host\u0002HOST=localhost\n".getBytes(Charset.defaultCharset()));
    }

    /** Right-clicks the folder's row and chooses sItem of its popup menu (which may open a modal dialog). */
    private void popup(LxFolder f, String... asItems) throws Exception {
        JPopupMenu menu = UsersTest.edt(() -> {
            TreePath tp = new TreePath(f.getPath());
            ft.getTree().makeVisible(tp);
            ft.getTree().setSelectionPath(tp);
            Rectangle r = ft.getTree().getPathBounds(tp);
            ft.getTree().dispatchEvent(new MouseEvent(ft.getTree(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_MASK, r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            return ft.getMenu((Folder) f);
        });
        ScanTest.choose(menu, asItems);
    }

    /** The showing dialog with that title; waits for it. */
    private static Dialog dialog(String sTitle) throws Exception {
        Dialog[] found = new Dialog[1];
        UsersTest.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && sTitle.equals(((Dialog) w).getTitle()))
                    found[0] = (Dialog) w;
            return found[0] != null;
        });
        return found[0];
    }

    /** The showing component of type t in the dialog that matches p; waits for it. */
    private static <T extends Component> T in(Dialog d, Class<T> t, Predicate<T> p) throws Exception {
        List<T> found = new ArrayList<T>();
        UsersTest.waitFor(() -> found.add(PortalHelper.find(d, t, p)) && found.get(found.size() - 1) != null);
        return found.get(found.size() - 1);
    }

    private static JTextComponent field(Dialog d, String sTip) throws Exception {
        return in(d, JTextComponent.class, c -> sTip.equals(c.getToolTipText()));
    }

    private static void type(Dialog d, String sTip, String s) throws Exception {
        JTextComponent tf = field(d, sTip);
        UsersTest.edt(() -> { tf.setText(s); return null; });
    }

    /** Presses the button sText of the dialog once it is showing and enabled. */
    private static void click(Dialog d, String sText) throws Exception {
        click(in(d, AbstractButton.class, x -> sText.equals(x.getText()) && x.isEnabled()));
    }

    private static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    private static String rows(JTable t) throws Exception {
        return UsersTest.edt(() -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < t.getRowCount(); i++)
                for (int j = 0; j < t.getColumnCount(); j++)
                    sb.append(sb.length() == 0 ? "[" : ", ").append(t.getValueAt(i, j));
            return sb.append("]").toString();
        });
    }
}
