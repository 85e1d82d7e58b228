import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * Jobs: run a question of a connection in the tree and show its output, kill it, save and
 * print its chart, a question that fails; then the rules they rest on. The connection is a profile
 * on the server (Profiles.java's file) of a template whose repository offers the three questions,
 * added to the tree through the portal's action listener (the tree applet).
 */
class QuestionTest {
    static {
        // the JDK's own AWT file dialog, which a test can fill in, instead of the GTK one
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
    }

    private PortalHelper portal;
    private String sProfile;

    @Test
    void runQuestion() throws Exception {
        try (PortalHelper p = connect()) {
            JInternalFrame disk = open("Disk usage");
            JTable table = table(disk);
            List<String> vMounts = new ArrayList<String>();
            List<String> vDf = run("df", "-P", "-k");
            for (String s : vDf.subList(1, vDf.size()))
                vMounts.add(s.split("\\s+", 6)[5]);
            assertEquals(vMounts, column(table, "Mounted on"));
            assertEquals("[Matrix, BarChart, Data Dump, Question Info]", tabTitles(disk));

            // Ctrl-C copies the selected rows, tab separated
            String sCopied = TreeTest.edt(() -> {
                table.setRowSelectionInterval(0, 1);
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
                return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            });
            assertEquals(rowText(table, 0) + rowText(table, 1), sCopied);
            assertEquals(rowText(table, 0).substring(2), tabText(disk, "Data Dump").lines().findFirst().get() + "\n");

            JInternalFrame procs = open("Processes");
            JTable tProcs = table(procs);
            assertEquals("[Matrix, PieChart, Data Dump, Question Info]", tabTitles(procs));
            List<String> vPids = column(tProcs, "PID"), vCommands = column(tProcs, "Command"), vMem = column(tProcs, "MEM%");
            int nSame = 0;
            for (int i = 0; i < vPids.size(); i++) {
                String sCommand = ProcessHandle.of(Long.parseLong(vPids.get(i))).flatMap(h -> h.info().command()).orElse("");
                if (sCommand.substring(sCommand.lastIndexOf('/') + 1).startsWith(vCommands.get(i))) nSame++;
                assertTrue(i == 0 || Double.parseDouble(vMem.get(i - 1)) >= Double.parseDouble(vMem.get(i)), vMem.toString());
            }
            assertTrue(nSame > 0, vCommands.toString());

            JInternalFrame uptime = open("Uptime");
            List<String> vUp = column(table(uptime), "Uptime (s)");
            assertEquals(4, vUp.size());
            double dNow = Double.parseDouble(Files.readString(Path.of("/proc/uptime")).split(" ")[0]);
            assertTrue(Double.parseDouble(vUp.get(3)) <= dNow && Double.parseDouble(vUp.get(0)) > dNow - 60, vUp.toString());
            assertEquals("[Matrix, LineChart, PlotChart, Data Dump, Question Info]", tabTitles(uptime));
            assertEquals(0, new File(p.server.getRoot(), "output").list().length);   // deleted once shown
        }
    }

    @Test
    void killQuestion() throws Exception {
        try (PortalHelper p = connect()) {
            JInternalFrame f = open("Uptime");
            JButton kill = p.find(JButton.class,
                    b -> "Kill".equals(b.getText()) && b.isEnabled() && SwingUtilities.isDescendingFrom(b, f));
            SwingUtilities.invokeLater(kill::doClick);
            p.answer("Are you sure to stop execution?", "Yes");
            p.answer("could not be executed properly", "OK");
            assertEquals("Question q_uptime killed", tabText(f, "Event Description"));
        }
    }

    @Test
    void addSaveAndPrintChart() throws Exception {
        try (PortalHelper p = connect()) {
            JInternalFrame f = open("Disk usage");
            table(f);
            JTabbedPane tabs = p.find(JTabbedPane.class, t -> SwingUtilities.isDescendingFrom(t, f));

            // Add > Add Pie Chart: the columns and a name in the dialog, then a new tab with the chart
            popupItem(tabs, "Add", "Add Pie  Chart");
            TreeTest.wait(() -> showing(Dialog.class, "Customized Pie Graph") != null);
            Dialog d = showing(Dialog.class, "Customized Pie Graph");
            TreeTest.edt(() -> {
                List<JComboBox> combos = new ArrayList<JComboBox>();
                collect(d, JComboBox.class, combos);
                combos.get(0).setSelectedItem("Mounted on");
                combos.get(1).setSelectedItem("Used (KB)");
                List<JTextField> fields = new ArrayList<JTextField>();
                collect(d, JTextField.class, fields);
                fields.get(0).setText("Used space");
                return null;
            });
            JButton ok = PortalHelper.find(d, JButton.class, b -> "OK".equals(b.getText()));
            SwingUtilities.invokeLater(ok::doClick);
            TreeTest.wait(() -> tabs.indexOfTab("Used space") == tabs.getSelectedIndex());
            Component chart = TreeTest.edt(tabs::getSelectedComponent);
            assertTrue(chart instanceof eChart);

            // Save: the GIF file named in the file dialog
            File gif = new File(p.server.getRoot().getParentFile(), p.server.getRoot().getName() + "-chart.gif");
            try {
                popupItem(tabs, "Save");
                TreeTest.wait(() -> showing(FileDialog.class, "Save File") != null);
                FileDialog fd = showing(FileDialog.class, "Save File");
                TextField name = (TextField) after(fd, "Enter file name:");
                Button save = button(fd, "Save");
                SwingUtilities.invokeLater(() -> {
                    name.setText(gif.getPath());
                    save.dispatchEvent(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, save.getActionCommand()));
                });
                TreeTest.wait(() -> gif.length() > 0 && !fd.isShowing());
                BufferedImage image = null;
                for (long lEnd = System.currentTimeMillis() + PortalHelper.TIMEOUT; image == null && System.currentTimeMillis() < lEnd; Thread.sleep(50))
                    try { image = ImageIO.read(gif); } catch (Exception e) { /* still being written */ }
                assertNotNull(image);
                assertEquals(chart.getWidth(), image.getWidth());
                assertEquals(chart.getHeight(), image.getHeight());
            } finally {
                gif.delete();
            }

            // Print (the bar chart; a deep pie chart cannot be printed): no printer here, the JDK's print job says so
            TreeTest.edt(() -> { tabs.setSelectedIndex(tabs.indexOfTab("BarChart")); return null; });
            popupItem(tabs, "Print");
            p.answer("No print service found.", "OK");
            TreeTest.wait(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("printChart")));
        }
    }

    @Test
    void failingQuestion() throws Exception {
        try (PortalHelper p = connect()) {
            // the program ends with an error: the event shows its error text
            Path def = p.server.getRoot().toPath().resolve("questions/q_disk.xml");
            Files.writeString(def, Files.readString(def).replace("-P -k | sed 1d", "-P -k /no/such/dir"));
            JInternalFrame f = open("Disk usage");
            p.answer("could not be executed properly", "OK");
            JTable table = table(f);   // an event only: the question as LxQuestion reads it
            assertEquals("[Dummy question output: see event description/details]", column(table, "Filesystem").toString());
            assertEquals(7, table.getColumnCount());
            assertEquals("df: /no/such/dir: No such file or directory", tabText(f, "Event Description"));

            // the connection's profile is gone
            new File(p.server.getRoot(), "connections/" + sProfile + ".txt").delete();
            click(monitor("Processes"));
            assertTrue(p.answer("Question [JHL exception]", "OK").endsWith("Profile " + sProfile + " not found."));
            TreeTest.wait(() -> PortalHelper.find(p.browser.getApplet(), JInternalFrame.class, x -> x.getTitle().startsWith("Processes")) == null);
            assertEquals(0, new File(p.server.getRoot(), "output").list().length);
        }
    }

    // rules ---------------------------------------------------------------------

    @Test
    void answerMatrix() {
        String[][] cases = {
            { "1;2;3\n4;5;6\n", "3", "[[1, 2, 3], [4, 5, 6]]" },
            { "\"a\";\"b\"\n\"c\";\"d\"\n", "2", "[[a, b], [c, d]]" },
            { "\"x \"\"y\"\" \";\"z\"\n", "2", "[[x   y, z]]" },
            { "1;2;3;4\n5\n", "2", "[[1, 2], [5, ]]" },
        };
        for (String[] c : cases) {
            Answer a = new Answer();
            a.createMatrix(c[0].toCharArray(), Integer.parseInt(c[1]));
            assertEquals(c[2], java.util.Arrays.deepToString(a.getOutputMatrix()), c[0]);
        }
        Answer a = new Answer();
        a.createMatrix("1;2;3\n4;5;6\n".toCharArray(), 3);
        assertArrayEquals(new String[] { "2", "5" }, a.getOutputColumn(1));
    }

    @Test
    void questionDefinitions() throws Exception {
        try (PortalHelper p = connect()) {
            String[] q = new LxQuestion(LxPortal.lxmpLogin, "System", "q_uptime.xml", LxQuestion.EXISTING_QUESTION).getQuestion();
            assertEquals("103", q[0]);
            assertEquals("Uptime (s);Idle (s);Load 1 min;Load 5 min;Load 15 min;", q[14]);
            assertEquals("LINE(2,3,4);PLOT(0,2);", q[11]);
            assertEquals("MATRIX DUMP", q[10]);
            assertTrue(q[7].contains("< /proc/uptime"), q[7]);
            JHLException e = assertThrows(JHLException.class,
                    () -> new LxQuestion(LxPortal.lxmpLogin, "System", "q_none.xml", LxQuestion.EXISTING_QUESTION));
            assertEquals("QST_GET question q_none.xml not found", e.getMessage());
        }
    }

    @Test
    void executerErrors() throws Exception {
        try (PortalHelper p = connect()) {
            LxmpConnection lxmp = new LxmpConnection(null);
            lxmp.openLxmpConnection();
            JHLException e = assertThrows(JHLException.class, () -> new Executer("gone@admin@x", lxmp));
            assertEquals("Profile gone@admin@x not found", e.getMessage());
            assertEquals(0, new File(p.server.getRoot(), "output").list().length);

            Executer ex = new Executer(sProfile, lxmp);
            assertFalse(ex.ExecuteStep(0, "q_none", "System", "LCM", null));
            assertEquals("LCM_EXEC question q_none not found", ex.getErrorDetails());
            ex.closeOutput();
            assertEquals(null, ex.getOutput());
            ex.deleteOutput();
            lxmp.closeLxmpConnection();
        }
    }

    // helpers -------------------------------------------------------------------

    /** Logs admin on, creates a profile on the server for the repository's first template with q_disk, and adds it to My Folders. */
    private PortalHelper connect() throws Exception {
        portal = new PortalHelper();
        portal.logon("admin", portal.password("admin"));
        portal.answer("License Incorrect", "OK");
        String[] asRep = null;
        for (File f : new File(portal.server.getRoot(), "repository").listFiles())
            for (String s : Files.readAllLines(f.toPath()))
                if (asRep == null && s.split(":")[4].equals("q_disk"))
                    asRep = s.split(":");
        sProfile = "here@admin@" + LxPortal.sHostName;
        Path con = portal.server.getRoot().toPath().resolve("connections/" + sProfile + ".txt");
        Files.createDirectories(con.getParent());
        Files.write(con, (asRep[1] + "\u0001" + asRep[2] + "\nm\u0002host\u0002HOST=localhost\n").getBytes(Charset.defaultCharset()));
        java.lang.reflect.Field lxal = LxPortal.class.getDeclaredField("lxal");
        lxal.setAccessible(true);
        LxActionListener tree = (LxActionListener) lxal.get(null);
        FolderTree ft = portal.find(FolderTree.class, x -> true);
        Profile profile = new Profile(sProfile, asRep[1], asRep[2], null);
        TreeTest.edt(() -> tree.addNewConnection(profile, (Folder) folder(ft.getRoot(), "My Folders", Folder.class), null, true, LxPortal.lxmpLogin));
        return portal;
    }

    private static LxFolder folder(LxFolder root, String sName, Class<?> c) {
        for (Enumeration en = root.preorderEnumeration(); en.hasMoreElements();) {
            LxFolder f = (LxFolder) en.nextElement();
            if (f.lxFolderName.equals(sName) && c.isInstance(f))
                return f;
        }
        return null;
    }

    /** The question sName under the connection. */
    private LxFolder monitor(String sName) throws Exception {
        FolderTree ft = portal.find(FolderTree.class, x -> true);
        return TreeTest.edt(() -> folder(ft.getRoot(), sName, ConnectionMonitor.class));
    }

    /** A click on the folder's row, which opens it on this platform. */
    private void click(LxFolder f) throws Exception {
        javax.swing.JTree tree = portal.find(FolderTree.class, x -> true).getTree();
        Rectangle r = TreeTest.edt(() -> {
            TreePath path = new TreePath(f.getPath());
            tree.makeVisible(path);
            tree.scrollPathToVisible(path);
            return tree.getPathBounds(path);
        });
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(),
                    InputEvent.BUTTON1_MASK, r.x + 5, r.y + r.height / 2, 1, false)));
    }

    /** Opens the question of the connection; its desktop window. */
    private JInternalFrame open(String sName) throws Exception {
        click(monitor(sName));
        return portal.find(JInternalFrame.class, x -> x.getTitle().startsWith(sName));
    }

    /** The question's table, once its output is shown. */
    private JTable table(JInternalFrame f) throws InterruptedException {
        return portal.find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, f) && t.getColumnName(0).equals("Row"));
    }

    private static List<String> column(JTable t, String sName) throws Exception {
        return TreeTest.edt(() -> {
            List<String> v = new ArrayList<String>();
            for (int i = 0; i < t.getRowCount(); i++)
                v.add((String) t.getValueAt(i, t.getColumnModel().getColumnIndex(sName)));
            return v;
        });
    }

    private static String rowText(JTable t, int iRow) throws Exception {
        return TreeTest.edt(() -> {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < t.getColumnCount(); j++)
                sb.append(j > 0 ? "\t" : "").append(t.getValueAt(iRow, j));
            return sb.append("\n").toString();
        });
    }

    private String tabTitles(JInternalFrame f) throws Exception {
        JTabbedPane tabs = portal.find(JTabbedPane.class, t -> SwingUtilities.isDescendingFrom(t, f));
        return TreeTest.edt(() -> {
            List<String> v = new ArrayList<String>();
            for (int i = 0; i < tabs.getTabCount(); i++)
                v.add(tabs.getTitleAt(i));
            return v.toString();
        });
    }

    /** The text of the tab sTitle (Data Dump, Event Description), shown as the user does by choosing it. */
    private String tabText(JInternalFrame f, String sTitle) throws Exception {
        JTabbedPane tabs = portal.find(JTabbedPane.class, t -> SwingUtilities.isDescendingFrom(t, f) && t.indexOfTab(sTitle) >= 0);
        TreeTest.edt(() -> { tabs.setSelectedIndex(tabs.indexOfTab(sTitle)); return null; });
        return portal.find(JTextArea.class, t -> SwingUtilities.isDescendingFrom(t, tabs)).getText();
    }

    /** Right-clicks the tabbed pane and chooses an item of the popup menu, through its sub-menus (it may open a modal dialog). */
    private static void popupItem(JTabbedPane tabs, String... asItems) throws Exception {
        SwingUtilities.invokeLater(() -> tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), InputEvent.BUTTON3_MASK, 20, 20, 1, true)));
        TreeTest.wait(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length > 0 && path[0] instanceof JPopupMenu && ((JPopupMenu) path[0]).isVisible();
        });
        JPopupMenu pm = (JPopupMenu) TreeTest.edt(() -> MenuSelectionManager.defaultManager().getSelectedPath()[0]);
        for (String sItem : asItems) {
            JPopupMenu in = pm;
            JMenuItem mi = TreeTest.edt(() -> {
                for (Component c : in.getComponents())
                    if (c instanceof JMenuItem && sItem.equals(((JMenuItem) c).getText()))
                        return (JMenuItem) c;
                return null;
            });
            assertTrue(mi.isEnabled(), sItem);
            if (mi instanceof JMenu) {
                pm = ((JMenu) mi).getPopupMenu();
                continue;
            }
            SwingUtilities.invokeLater(() -> {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                mi.doClick(0);
            });
        }
    }

    /** The showing dialog of type t with that title, or null. */
    private static <T extends Dialog> T showing(Class<T> t, String sTitle) {
        for (Window w : Window.getWindows())
            if (t.isInstance(w) && w.isShowing() && sTitle.equals(((Dialog) w).getTitle()))
                return t.cast(w);
        return null;
    }

    private static <T extends Component> void collect(Component c, Class<T> t, List<T> v) {
        if (t.isInstance(c))
            v.add(t.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, t, v);
    }

    /** The component after the label sLabel in the AWT file dialog. */
    private static Component after(Container c, String sLabel) {
        Component[] ac = c.getComponents();
        for (int i = 0; i < ac.length - 1; i++)
            if (ac[i] instanceof Label && sLabel.equals(((Label) ac[i]).getText()))
                return ac[i + 1];
        return null;
    }

    private static Button button(Container c, String sLabel) {
        for (Component x : c.getComponents()) {
            if (x instanceof Button && sLabel.equals(((Button) x).getLabel()))
                return (Button) x;
            if (x instanceof Container && button((Container) x, sLabel) != null)
                return button((Container) x, sLabel);
        }
        return null;
    }

    /** The output lines of a program on this machine. */
    private static List<String> run(String... as) throws Exception {
        Process pr = new ProcessBuilder(as).redirectErrorStream(true).start();
        List<String> v = new String(pr.getInputStream().readAllBytes(), Charset.defaultCharset()).lines().toList();
        pr.waitFor();
        return v;
    }
}
