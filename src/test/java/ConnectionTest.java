import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * Jobs: a new connection with the Connection Wizard, adding an existing connection, editing one,
 * the questions of a connection, deleting one for good; then the rules they rest on.
 */
class ConnectionTest {
    private PortalHelper portal;
    private FolderTree ft;
    private TestTree tt;
    private JTree tree;

    @Test
    void newConnectionWithTheWizard() throws Exception {
        try (PortalHelper p = logon()) {
            LxFolder folder = node("My Folders");
            edt(() -> { tree.setSelectionPath(new TreePath(folder.getPath())); return null; });
            click(p.find(AbstractButton.class, b -> "Connection Wizard".equals(b.getName())));
            JInternalFrame wizard = wizard(p);
            JComboBox types = in(wizard, JComboBox.class, c -> c.getItemCount() == 2);
            edt(() -> { types.setSelectedItem("Host"); return null; });
            click(in(wizard, AbstractButton.class, b -> "Next>".equals(b.getText())));
            click(in(wizard, AbstractButton.class, b -> "Search".equals(b.getText())));
            JTable environments = in(wizard, JTable.class, t -> t.getColumnCount() == 2 && t.getRowCount() == 2);
            edt(() -> { environments.setRowSelectionInterval(0, 0); return null; });
            assertEquals("localhost", edt(() -> environments.getValueAt(0, 1)));
            click(in(wizard, AbstractButton.class, b -> "Next>".equals(b.getText())));
            JTable params = in(wizard, JTable.class, t -> t.getColumnCount() == 4 && t.getRowCount() == 3);
            assertEquals("[HOST=localhost, USER=" + System.getProperty("user.name") + ", PASSWORD=]", rows(params));
            edit(params, 2, "s3cret");
            click(in(wizard, AbstractButton.class, b -> "Next>".equals(b.getText())));
            JTextField name = in(wizard, JTextField.class, f -> f instanceof eSwingTextField);
            edt(() -> { name.setText("web1"); return null; });
            click(in(wizard, AbstractButton.class, b -> "Next>".equals(b.getText())));

            LxFolder conn = waitNode(folder, "web1");
            assertEquals("[File Systems [Disk usage], Processes [Processes], System [Uptime]]", children(conn));
            String sProfile = read("connections/web1@admin@" + LxPortal.sHostName + ".txt");
            assertTrue(sProfile.startsWith("HOST\u0001Generic\n"), sProfile);
            assertTrue(sProfile.contains("PASSWORD=#!" + b64("s3cret")), sProfile);

            click(in(wizard, AbstractButton.class, b -> "Finish".equals(b.getText()) && b.isEnabled()));
            press("Changed connection data was saved.", "OK");
            assertTrue(read("ChannelsStore/connmeta.txt").contains("\n:val;localhost;This machine (loopback)\n"));
        }
    }

    @Test
    void addExistingConnection() throws Exception {
        try (PortalHelper p = logon()) {
            putProfile("db1", "HOST\u0001Generic", "m\u0002host\u0002HOST=localhost");
            LxFolder folder = node("My Folders");
            // Next, Back and the window's X: nothing is added
            popup(folder, "Add Existing Connection");
            Dialog back = dialog("List of Connections");
            click(in(back, AbstractButton.class, b -> "Next >".equals(b.getText())));
            click(in(back, AbstractButton.class, b -> "< Back".equals(b.getText())));
            edt(() -> { back.dispatchEvent(new WindowEvent(back, WindowEvent.WINDOW_CLOSING)); return null; });
            waitHidden(back);
            popup(folder, "Add Existing Connection");
            Dialog d = dialog("List of Connections");
            JComboBox list = in(d, JComboBox.class, c -> c.getItemCount() > 0);
            assertEquals("db1", edt(() -> list.getSelectedItem()));
            click(in(d, AbstractButton.class, b -> "Next >".equals(b.getText())));
            assertEquals("localhost", in(d, JTextField.class, f -> f.getText().length() > 0).getText());
            click(in(d, AbstractButton.class, b -> "OK".equals(b.getText())));
            LxFolder conn = waitNode(folder, "db1");
            assertEquals("[File Systems [Disk usage], Processes [Processes], System [Uptime]]", children(conn));
        }
    }

    @Test
    void editConnection() throws Exception {
        try (PortalHelper p = logon()) {
            LxFolder conn = addConnection("unix1", "m\u0002host\u0002HOST=localhost\u0001m\u0002user\u0002USER=tester"
                                          + "\u0001p\u0002password\u0002PASSWORD=#!" + b64("old"));
            popup(conn, "Properties");
            Dialog props = dialog("Properties");
            JLabel type = in(props, JLabel.class, l -> "Type of Folder".equals(l.getText()));
            click(in(props, AbstractButton.class,
                     b -> "Edit".equals(b.getText()) && b.getParent() == type.getParent() && b.getY() == type.getY()));
            Dialog d = dialog("Edit Connection");
            in(d, JPasswordField.class, f -> true);
            List<JTextField> fields = edt(() -> fields(d, new ArrayList<JTextField>()));
            assertEquals("[localhost, tester, old]", edt(() -> texts(fields)));
            String sName = "unix1@admin@" + LxPortal.sHostName;
            edt(() -> { fields.get(0).setText("elsewhere"); return null; });
            click(in(d, AbstractButton.class, b -> "Test".equals(b.getText())));
            press("Host elsewhere does not answer", "OK");
            assertTrue(read("connections/" + sName + ".txt").contains("HOST=localhost"));
            edt(() -> {
                fields.get(0).setText("localhost");
                fields.get(1).setText("other");
                fields.get(2).setText("new pass");
                return null;
            });
            click(in(d, AbstractButton.class, b -> "Test".equals(b.getText())));
            press("Test completed succesfully.", "OK");
            click(in(d, AbstractButton.class, b -> "OK".equals(b.getText())));
            waitHidden(d);
            click(in(props, AbstractButton.class, b -> "Cancel".equals(b.getText())));

            assertTrue(read("connections/" + sName + ".txt").endsWith("USER=other\u0001p\u0002password\u0002PASSWORD=#!"
                                                                  + b64("new pass") + "\n"));
            LxmpConnection lxmp = new LxmpConnection();
            assertTrue(lxmp.openLxmpConnection());
            Profile profile = Profile.getProfileObj(sName, lxmp);
            assertEquals("[localhost, other, new pass]", Arrays.asList(profile.getValues()).toString());
            lxmp.closeLxmpConnection();
        }
    }

    @Test
    void questionsOfAConnection() throws Exception {
        try (PortalHelper p = logon()) {
            LxFolder conn = addConnection("unix2", "m\u0002host\u0002HOST=localhost\u0001m\u0002user\u0002USER=tester");
            assertEquals("[File Systems [Disk usage], Processes [Processes], System [Uptime]]", children(conn));
            popup(conn, "Select Questions");
            Dialog d = dialog("Select Questions");
            JTable table = in(d, JTable.class, t -> t.getRowCount() == 3);
            edt(() -> {
                for (int i = 0; i < 3; i++)
                    table.setValueAt(Boolean.valueOf(!"Processes".equals(table.getValueAt(i, 0))), i, 1);
                return null;
            });
            click(in(d, AbstractButton.class, b -> "OK".equals(b.getText())));
            waitHidden(d);
            assertEquals("[File Systems [Disk usage], System [Uptime]]", children(conn));
        }
    }

    @Test
    void deleteConnectionForGood() throws Exception {
        try (PortalHelper p = logon()) {
            LxFolder conn = addConnection("unix3", "m\u0002host\u0002HOST=localhost\u0001m\u0002user\u0002USER=tester");
            File f = new File(p.server.getRoot(), "connections/unix3@admin@" + LxPortal.sHostName + ".txt");
            popup(conn, "Delete");
            press("move all its content to Recycle Bin?", "Yes");
            LxFolder bin = node("Recycle Bin");
            waitNode(bin, "unix3");
            assertTrue(f.isFile());
            popup(conn, "Delete");
            press("Are you sure you want to permanently delete 'unix3'?", "Yes");
            waitFor(() -> !f.exists());
            assertFalse(edt(() -> bin.isNodeChild(conn)));
        }
    }

    @Test
    void wizardRefusesMissingValuesAndTakenNames() throws Exception {
        try (PortalHelper p = logon()) {
            // a server without connector choices: no definitions at all, or none with a template
            File meta = portal.server.resolve("ChannelsStore/connmeta.txt");
            byte[] abMeta = Files.readAllBytes(meta.toPath());
            JDesktopPane desk = p.find(JDesktopPane.class, x -> true);
            int nFrames = edt(() -> desk.getAllFrames().length);
            for (String sMeta : new String[] { "", ":def;0;5;HOST;Nothing;NOSUCH\n" }) {
                Files.write(meta.toPath(), sMeta.getBytes(Charset.defaultCharset()));
                popup(node("My Folders"), "New Connection");
                press("No choices available", "OK");
                waitFor(() -> desk.getAllFrames().length == nFrames);
            }
            Files.write(meta.toPath(), abMeta);

            putProfile("taken", "UNIX\u0001Linux", "m\u0002host\u0002HOST=localhost");
            popup(node("My Folders"), "New Connection");
            JInternalFrame wizard = wizard(p);
            JComboBox types = in(wizard, JComboBox.class, c -> c.getItemCount() == 2);
            edt(() -> { types.setSelectedItem("Linux machine"); return null; });
            click(in(wizard, AbstractButton.class, b -> "Next>".equals(b.getText())));
            JTable params = in(wizard, JTable.class, t -> t.getColumnCount() == 4 && t.getRowCount() == 6);
            assertEquals("[HOST=localhost, USER=, PASSWORD=, BSE=, PACKAGE_COMB=, BSE_COMPNR=]", rows(params));
            click(in(wizard, AbstractButton.class, b -> "Next>".equals(b.getText())));
            press("Please give value for mandatory parameter USER", "OK");
            edit(params, 1, "tester");
            click(in(wizard, AbstractButton.class, b -> "Next>".equals(b.getText())));
            waitFor(() -> !params.isEditing());
            JTextField name = in(wizard, JTextField.class, f -> f instanceof eSwingTextField);
            String[][] cases = {
                { "Help", "Connection with name Help already existing in folder My Folders" },
                { "taken", "Connection taken already existing on server" },
            };
            for (String[] c : cases) {
                edt(() -> { name.setText(c[0]); return null; });
                click(in(wizard, AbstractButton.class, b -> "Next>".equals(b.getText())));
                press(c[1], "OK");
            }
            assertEquals("UNIX\u0001Linux\nm\u0002host\u0002HOST=localhost\n",
                         read("connections/taken@admin@" + LxPortal.sHostName + ".txt"));
        }
    }

    // helpers -----------------------------------------------------------------

    private PortalHelper logon() throws Exception {
        portal = new PortalHelper();
        portal.logon("admin", portal.password("admin"));
        portal.answer("License Incorrect", "OK");
        ft = portal.find(FolderTree.class, x -> true);
        tt = (TestTree) ft.appl;
        tree = ft.getTree();
        return portal;
    }

    /** The desktop window of the Connection Wizard. */
    static JInternalFrame wizard(PortalHelper p) throws Exception {
        Predicate<JLabel> p1 = l -> "Available Connector Types".equals(l.getText());
        return in(p.browser.getApplet(), JInternalFrame.class, f -> PortalHelper.find(f, JLabel.class, p1) != null);
    }

    /** A profile <name>@admin@<host> on the server, as the server keeps it (standin.Profiles). */
    private void putProfile(String sName, String sInfo, String sRecord) throws Exception {
        File f = new File(portal.server.getRoot(), "connections/" + sName + "@admin@" + LxPortal.sHostName + ".txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (sInfo + "\n" + sRecord + "\n").getBytes(Charset.defaultCharset()));
    }

    /** A UNIX profile on the server, added to My Folders as the wizard adds it (TestTree.addConnection). */
    private LxFolder addConnection(String sName, String sRecord) throws Exception {
        putProfile(sName, "UNIX\u0001Linux", sRecord);
        LxFolder folder = node("My Folders");
        return edt(() -> {
            LxmpConnection lxmp = tt.openLxmpConnection((Folder) folder);
            Folder f = tt.addConnection(new Profile(sName + "@admin@" + LxPortal.sHostName, "UNIX", "Linux", null),
                                        (Folder) folder, lxmp);
            tt.closeCachedLxmpConnection();
            tt.showNewFolder(f);
            return f;
        });
    }

    private String read(String sPath) throws Exception {
        return new String(Files.readAllBytes(portal.server.resolve(sPath).toPath()), Charset.defaultCharset());
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(Charset.defaultCharset()));
    }

    private LxFolder node(String sName) throws Exception {
        return waitNode((LxFolder) tree.getModel().getRoot(), sName);
    }

    /** The child sName of parent, once it is there. */
    private LxFolder waitNode(LxFolder parent, String sName) throws Exception {
        AtomicReference<LxFolder> found = new AtomicReference<LxFolder>();
        waitFor(() -> {
            for (Enumeration en = parent.children(); en.hasMoreElements();) {
                LxFolder f = (LxFolder) en.nextElement();
                if (sName.equals(f.lxFolderName))
                    found.set(f);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** The groups below a connection with their questions, as the tree shows them. */
    private String children(LxFolder conn) throws Exception {
        return edt(() -> {
            List<String> v = new ArrayList<String>();
            for (Enumeration en = conn.children(); en.hasMoreElements();) {
                LxFolder g = (LxFolder) en.nextElement();
                List<String> vq = new ArrayList<String>();
                for (Enumeration eq = g.children(); eq.hasMoreElements();)
                    vq.add(((LxFolder) eq.nextElement()).lxFolderName);
                v.add(g.lxFolderName + " " + vq);
            }
            return v.toString();
        });
    }

    /** The wizard's parameter rows as NAME=value. */
    private static String rows(JTable params) throws Exception {
        return edt(() -> {
            List<String> v = new ArrayList<String>();
            TableModel m = params.getModel();
            for (int i = 0; i < m.getRowCount(); i++)
                v.add(m.getValueAt(i, 1) + "=" + m.getValueAt(i, 3));
            return v.toString();
        });
    }

    /** Types sValue into the value cell of a row, as the user edits the table. */
    static void edit(JTable params, int iRow, String sValue) throws Exception {
        edt(() -> {
            params.editCellAt(iRow, 3);
            ((JTextField) params.getEditorComponent()).setText(sValue);
            return null;
        });
    }

    /** The showing text fields in c, in their order. */
    private static List<JTextField> fields(Component c, List<JTextField> v) {
        if (c instanceof JTextField && c.isShowing())
            v.add((JTextField) c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                fields(child, v);
        return v;
    }

    private static String texts(List<JTextField> fields) {
        List<String> v = new ArrayList<String>();
        for (JTextField f : fields)
            v.add(f.getText());
        return v.toString();
    }

    /** Right-clicks a node of the tree and chooses sItem from its popup menu. */
    private void popup(LxFolder node, String sItem) throws Exception {
        JMenuItem item = edt(() -> {
            TreePath tp = new TreePath(node.getPath());
            tree.expandPath(tp.getParentPath());
            tree.setSelectionPath(tp);
            tree.scrollPathToVisible(tp);
            Rectangle r = tree.getPathBounds(tp);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), InputEvent.BUTTON3_MASK,
                                              r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            JPopupMenu menu = ft.getMenu((Folder) node);
            JMenuItem mi = PortalHelper.find(menu, JMenuItem.class, x -> sItem.equals(x.getText()));
            menu.setVisible(false);
            return mi;
        });
        assertNotNull(item, sItem);
        click(item);
    }

    /** The showing component of type t in c that matches p; waits for it. */
    static <T extends Component> T in(Component c, Class<T> t, Predicate<T> p) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        waitFor(() -> {
            found.set(PortalHelper.find(c, t, p));
            return found.get() != null;
        });
        return found.get();
    }

    /** The showing dialog with that title. */
    private static Dialog dialog(String sTitle) throws Exception {
        AtomicReference<Dialog> found = new AtomicReference<Dialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && sTitle.equals(((Dialog) w).getTitle()))
                    found.set((Dialog) w);
            return found.get() != null;
        });
        return found.get();
    }

    /** Presses sButton in the message dialog that shows sText (other dialogs stay as they are). */
    private static void press(String sText, String sButton) throws Exception {
        AtomicReference<JOptionPane> found = new AtomicReference<JOptionPane>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() ? PortalHelper.find(w, JOptionPane.class, x -> true) : null;
                if (pane != null && String.valueOf(pane.getMessage()).contains(sText))
                    found.set(pane);
            }
            return found.get() != null;
        });
        Window w = SwingUtilities.getWindowAncestor(found.get());
        click(PortalHelper.find(w, AbstractButton.class, b -> sButton.equals(b.getText())));
        waitHidden(w);
    }

    private static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    private static void waitHidden(Window w) throws Exception {
        waitFor(() -> !w.isShowing());
    }

    /** Waits (bounded) until c, run on the event thread, gives true. */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        TreeTest.wait(c);
    }

    private static <T> T edt(Callable<T> c) throws Exception {
        return TreeTest.edt(c);
    }
}
