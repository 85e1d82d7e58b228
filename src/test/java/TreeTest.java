/*
 * Drives the portal's Swing client end to end under JUnit. Each test opens a PortalHelper, logs on
 * as admin, then plays user input: clicks, right-clicks, drags, keys, menus and tool buttons. It
 * checks the folder tree as a bracketed name string, the internal frames, the browser windows, the
 * dialogs and the tree the server saves to disk. Input goes to the event thread through
 * invokeLater, so a handler that opens a modal dialog never blocks the test thread. Results are
 * read back through edt, which runs a Callable on the event thread, or through wait, which polls a
 * condition there. The fields portal, ft, tree and desk are shared by the helpers and must be set
 * by logon first; each test closes its PortalHelper through try-with-resources.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import standin.Browser;

/** Jobs: the tree applet TestTree, the menu bar and toolbar, the desktop; then the tree rules. */
class TreeTest {
    /**
     * The whole tree right after logon, as names renders it: the root's name, then its children in
     * order, with each non-leaf's children in brackets.
     */
    private static final String START = "OnePoint Diagnostics[My Folders[Help], Task Scheduler, Recycle Bin, Remote Servers, Neighborhood]";

    /**
     * Set by logon, so tool, menu and any other helper that reads these four fields works only
     * after a logon. A new logon replaces them, because logging out leaves behind a new FolderTree
     * and desktop (see logOutAndExit).
     */
    private PortalHelper portal;
    private FolderTree ft;
    private JTree tree;
    private JDesktopPane desk;

    /**
     * Each top-level menu is looked up by its text, and both Undo and Close all start disabled
     * because there is no history and no open window yet.
     */
    @Test
    void desktopAfterLogon() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            assertEquals(START, names(ft.getRoot()));
            for (String s : new String[] { "File", "Tools", "Window", "Help" })
                p.find(JMenu.class, s);
            assertFalse(tool("Undo").isEnabled());
            assertFalse(tool("Close all").isEnabled());
            // the focus the code requests, whichever window is active
            wait(() -> SwingUtilities.getWindowAncestor(tree).getMostRecentFocusOwner() == tree);
        }
    }

    /**
     * A single click on a folder opens it in an internal frame, whose applet is found through the
     * frame's desktop listener. The Help folder's Open item shows a browser window on the help
     * index page instead.
     */
    @Test
    void openAFolder() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            click(node("Task Scheduler"));
            JInternalFrame f = p.find(JInternalFrame.class, x -> x.getTitle().startsWith("Task Scheduler on localhost["));
            // frameApplet reads the frame's listener list, so it runs on the event thread.
            assertTrue(edt(() -> frameApplet(f)) instanceof Scheduler);
            popup(node("Help"), "Open");
            Browser help = window("OnePoint Diagnostics Help");
            assertTrue(help.getPage().toString().endsWith("/help/index.html"), help.getPage().toString());
            help.close();
        }
    }

    /**
     * Creating a folder and naming it are two separate undo steps. After the rename is undone, the
     * next undo does not remove Archive; it turns it back into a folder named New Folder, still at
     * the top level.
     */
    @Test
    void newFolderAndRename() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            newSubFolder(node("My Folders"), "Reports");
            assertEquals("My Folders[Help, Reports]", names(node("My Folders")));
            popup(node("Reports"), "New Folder");
            typeName(tree, "Archive");
            // New Folder on Reports creates the folder under the root, not under Reports, unlike
            // New Sub-folder.
            assertSame(ft.getRoot(), node("Archive").getParent());
            popup(node("Reports"), "Rename");
            typeName(tree, "Monthly");
            assertEquals("My Folders[Help, Monthly]", names(node("My Folders")));
            // The portal's static change flag is raised by edits; saveTheTree waits for it to drop
            // after a save.
            assertTrue(LxPortal.LxTreeChanged);

            clickTool("Undo");
            assertEquals("My Folders[Help, Reports]", names(node("My Folders")));
            menu("File", "Undo");
            assertNull(node("Archive"));
            assertSame(ft.getRoot(), node("New Folder").getParent());
        }
    }

    /**
     * Plain Delete asks before moving to the Recycle Bin, while Shift+Delete moves without asking.
     * Delete on an item already in the bin asks to delete it for good. Emptying the bin also
     * clears the undo history, since Undo ends disabled.
     */
    @Test
    void deleteRestoreAndEmptyTheBin() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            LxFolder help = node("Help"), bin = node("Recycle Bin");
            select(help);
            key(KeyEvent.VK_DELETE, 0);
            p.answer("Are you sure you want to move 'Help' to Recycle Bin?", "Yes");
            assertEquals("Recycle Bin[Help]", names(bin));
            menu("File", "Undo");
            assertEquals("My Folders[Help]", names(node("My Folders")));

            select(help);
            key(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK);
            // No confirmation is answered here because Shift+Delete moves at once; wait covers the
            // time until the event runs.
            wait(() -> help.getParent() == bin);
            popup(help, "Restore");
            wait(() -> help.getParent() == node("My Folders"));
            clickTool("Undo");
            // Undoing the restore puts Help back in the bin.
            assertEquals("Recycle Bin[Help]", names(bin));

            select(help);
            key(KeyEvent.VK_DELETE, 0);
            p.answer("Are you sure you want to permanently delete 'Help'?", "Yes");
            assertEquals("Recycle Bin", names(bin));
            assertNull(node("Help"));

            popup(node("Task Scheduler"), "Delete");
            p.answer("Are you sure you want to move 'Task Scheduler' to Recycle Bin?", "Yes");
            assertEquals("Recycle Bin[Task Scheduler]", names(bin));
            popup(bin, "Empty Recycle Bin");
            p.answer("permanently delete all items in Recycle Bin", "Yes");
            assertEquals("Recycle Bin", names(bin));
            assertFalse(tool("Undo").isEnabled());
            assertTrue(p.vSeen.isEmpty(), p.vSeen.toString());
        }
    }

    /**
     * A drop onto a folder moves the dragged folder into it. A drop onto the Recycle Bin moves it
     * there with no confirmation, unlike Delete. Either move is undone by one undo.
     */
    @Test
    void moveByDragAndDrop() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            drag(node("Task Scheduler"), node("My Folders"));
            assertEquals("My Folders[Help, Task Scheduler]", names(node("My Folders")));
            menu("File", "Undo");
            assertEquals(START, names(ft.getRoot()));
            drag(node("Help"), node("Recycle Bin"));
            assertEquals("Recycle Bin[Help]", names(node("Recycle Bin")));
            clickTool("Undo");
            assertEquals("My Folders[Help]", names(node("My Folders")));
            assertTrue(p.vSeen.isEmpty(), p.vSeen.toString());
        }
    }

    @Test
    void addWebApplication() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            // choose walks Add and Web Application as sub-menus and clicks the last item.
            popup(node("My Folders"), "Add", "Web Application", "OnePoint Diagnostics Help");
            wait(() -> node("OnePoint Diagnostics Help") != null);
            assertEquals("My Folders[Help, OnePoint Diagnostics Help]", names(node("My Folders")));
            click(node("OnePoint Diagnostics Help"));
            window("OnePoint Diagnostics Help").close();
            clickTool("Undo");
            assertEquals("My Folders[Help]", names(node("My Folders")));
        }
    }

    /**
     * Dragging a folder left of the tree adds a shortcut button for it, and clicking that button
     * opens the folder. Deleting the shortcut and creating it are both undo steps, so two undos
     * empty the history. The second half toggles the shortcut bar and the tree view from their own
     * right-click menus.
     */
    @Test
    void shortcuts() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            LxFolder sched = node("Task Scheduler");
            shortcut(sched);
            shortCutImage sc = p.find(shortCutImage.class, b -> "Task Scheduler".equals(b.getText()));
            // doClick goes through invokeLater because it opens a frame and must not block the
            // test thread.
            SwingUtilities.invokeLater(sc::doClick);
            p.find(JInternalFrame.class, x -> x.getTitle().startsWith("Task Scheduler on localhost["));
            // A right-button release at (5, 5) lands inside the shortcut button itself.
            mouse(sc, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, 5, 5, 1);
            choose(shownPopup(), "Delete Shortcut");
            wait(() -> !sc.isShowing());
            assertFalse(sched.hasShortCut());
            clickTool("Undo");
            p.find(shortCutImage.class, b -> "Task Scheduler".equals(b.getText()));
            menu("File", "Undo");
            wait(() -> !sched.hasShortCut());
            assertFalse(tool("Undo").isEnabled());

            paneMenu(tree, "Shortcuts");
            wait(() -> !ft.shortCutView.isShowing());
            paneMenu(tree, "Shortcuts");
            wait(() -> ft.shortCutView.isShowing());
            paneMenu(tree, "Folder Tree");
            wait(() -> !ft.treeView.isShowing());
            // The Folder Tree view is switched back on from the shortcut bar's menu because the
            // tree is hidden at this point.
            paneMenu(ft.shortCut, "Folder Tree");
            wait(() -> ft.treeView.isShowing() && ft.shortCutView.isShowing());
        }
    }

    /**
     * File Save, Log out and closing the browser each write the tree to profiles/admin/config.bin.
     * The saved tree never holds Neighborhood, yet it is back after the next logon. Undo history
     * does not survive a new logon.
     */
    @Test
    void saveTheTree() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            File bin = new File(p.server.getRoot(), "profiles/admin/config.bin");
            logon(p);
            newSubFolder(node("My Folders"), "Reports");
            shortcut(node("Reports"));
            menu("File", "Save");
            // The file showing up is not enough; the change flag dropping shows the save has
            // finished.
            wait(() -> bin.isFile() && !LxPortal.LxTreeChanged);
            assertEquals("OnePoint Diagnostics[My Folders[Help, Reports], Task Scheduler, Recycle Bin, Remote Servers]", saved(bin));

            drag(node("Task Scheduler"), node("Reports"));
            menu("File", "Log out");
            // The Logon button showing again marks the end of the log out.
            p.find(AbstractButton.class, "Logon");
            // The drag made after the explicit save shows up, so logging out saved the tree again.
            assertEquals("OnePoint Diagnostics[My Folders[Help, Reports[Task Scheduler]], Recycle Bin, Remote Servers]", saved(bin));

            logon(p);
            assertEquals("OnePoint Diagnostics[My Folders[Help, Reports[Task Scheduler]], Recycle Bin, Remote Servers, Neighborhood]",
                    names(ft.getRoot()));
            p.find(shortCutImage.class, b -> "Reports".equals(b.getText()));
            assertFalse(tool("Undo").isEnabled());
            click(node("Task Scheduler"));
            p.find(JInternalFrame.class, x -> x.getTitle().startsWith("Task Scheduler on localhost["));

            select(node("Help"));
            key(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK);
            wait(() -> node("Help").getParent() == node("Recycle Bin"));
            p.browser.close();
            // Only closing the browser came after the last move, so the bin holding Help shows
            // that closing saved the tree.
            assertTrue(saved(bin).contains("Recycle Bin[Help]"), saved(bin));
        }
    }

    /**
     * Logging on again builds a new FolderTree and desktop with no frames. File Exit logs the user
     * out, saves the tree, then calls System.exit with status 0.
     */
    @Test
    void logOutAndExit() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            click(node("Task Scheduler"));
            p.find(JInternalFrame.class, x -> true);
            FolderTree ftOld = ft;
            eDeskTop deskOld = p.find(eDeskTop.class, d -> true);
            menu("File", "Log out");
            p.find(AbstractButton.class, "Logon");
            assertFalse(p.server.getUsers().isLoggedOn("admin"));

            // logon replaces ft, so the identity checks below compare new objects against the ones
            // kept from before logging out.
            logon(p);
            assertTrue(ft != ftOld);
            assertTrue(p.find(eDeskTop.class, d -> true) != deskOld);
            assertEquals(0, frames().length);

            deleteFolder(node("Help"));
            SecurityManager sm = System.getSecurityManager();
            int[] status = { -1 };
            // checkPermission allows everything, so only exit is refused. checkExit records the
            // status and throws, which keeps the JVM alive; the portal then shows the exception
            // text in a dialog, answered below.
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(java.security.Permission perm) {
                }

                public void checkExit(int iStatus) {
                    status[0] = iStatus;
                    throw new SecurityException("exit " + iStatus + " refused");
                }
            });
            try {
                menu("File", "Exit");
                p.answer("exit 0 refused", "OK");
            } finally {
                // The previous security manager comes back even if the menu or the answer fails,
                // so later tests run without the replacement.
                System.setSecurityManager(sm);
            }
            assertEquals(0, status[0]);
            assertFalse(p.server.getUsers().isLoggedOn("admin"));
            assertEquals("OnePoint Diagnostics[My Folders, Task Scheduler, Recycle Bin[Help], Remote Servers]",
                    saved(new File(p.server.getRoot(), "profiles/admin/config.bin")));
        }
    }

    /**
     * With two frames open, covers Close all, Minimize all, Cascade and Back/Forward, and a
     * frame's own Close button. The same actions are then run from the desktop's right-click menu.
     * Last, the tool pane's menu and the Window menu toggle the Windows bar and the icon bar.
     */
    @Test
    void desktopWindowsAndBars() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            click(node("Task Scheduler"));
            menu("Tools", "Scheduler");
            wait(() -> frames().length == 2);
            JInternalFrame[] f = frames();
            assertTrue(tool("Close all").isEnabled());

            clickTool("Minimize all");
            wait(() -> f[0].isIcon() && f[1].isIcon());
            clickTool("Cascade windows");
            wait(() -> !f[0].isIcon() && !f[1].isIcon());
            // Back makes another frame selected and Forward brings back the one noted here.
            JInternalFrame front = edt(() -> desk.getSelectedFrame());
            clickTool("Back");
            wait(() -> desk.getSelectedFrame() != front);
            clickTool("Forward");
            wait(() -> desk.getSelectedFrame() == front);

            // a window opened after the first was closed: its own Close closes it, not the window in front
            JInternalFrame first = f[0].getTitle().equals("Scheduler") ? f[1] : f[0], second = f[0] == first ? f[1] : f[0];
            edt(() -> { first.doDefaultCloseAction(); return null; });
            wait(() -> frames().length == 1);
            menu("Tools", "Scheduler");
            wait(() -> frames().length == 2 && desk.getSelectedFrame() != second);
            JInternalFrame third = edt(() -> desk.getSelectedFrame());
            // second is put in front so that third's Close would hit the wrong frame if Close
            // acted on the selected one.
            edt(() -> { second.setSelected(true); return null; });
            // The button is found inside third itself, not through the desktop.
            SwingUtilities.invokeLater(PortalHelper.find(third, eSwingButton.class, b -> "Close".equals(b.getText()))::doClick);
            wait(() -> frames().length == 1);
            assertSame(second, frames()[0]);
            clickTool("Close all");
            wait(() -> frames().length == 0);

            click(node("Task Scheduler"));
            wait(() -> frames().length == 1);
            paneMenu(desk, "Minimize all Windows");
            wait(() -> frames()[0].isIcon());
            paneMenu(desk, "Cascade Windows");
            wait(() -> !frames()[0].isIcon());
            paneMenu(desk, "Close all Windows");
            wait(() -> frames().length == 0);

            LxToolPane pane = p.find(LxToolPane.class, x -> true);
            LxToolBar windows = p.find(LxToolBar.class, x -> "Windows".equals(x.getName()));
            // ALT_MASK has the same bit value as InputEvent.BUTTON2_MASK; the release at (5, 40)
            // lands inside the tool pane.
            mouse(pane, MouseEvent.MOUSE_RELEASED, InputEvent.ALT_MASK, 5, 40, 1);
            choose(shownPopup(), "Windows");
            wait(() -> !windows.isShowing());
            mouse(pane, MouseEvent.MOUSE_RELEASED, InputEvent.ALT_MASK, 5, 40, 1);
            choose(shownPopup(), "Windows");
            wait(() -> windows.isShowing());
            menu("Window", "Show Iconbar");
            wait(() -> !pane.isShowing());
            menu("Window", "Show Iconbar");
            wait(() -> pane.isShowing());
        }
    }

    /**
     * Each Help menu item opens a browser window with a given title. About opens a dialog whose
     * Server Info and Java Info buttons each open a message box, also titled About.
     */
    @Test
    void helpLinksAndAbout() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            menu("Help", "Help");
            window("OnePoint Diagnostics Help").close();
            menu("Help", "Tools");
            Browser tools = window("OnePoint Diagnostics Tools");
            assertTrue(tools.getPage().toString().endsWith("/html/tools.html"));
            tools.close();
            menu("Help", "Home Page");
            window("OnePoint Diagnostics Help").close();

            menu("Help", "About");
            // Called with false because the About dialog itself holds no option pane.
            Dialog about = dialog("About", false);
            JTextPane text = PortalHelper.find(about, JTextPane.class, x -> true);
            assertTrue(text.getText().contains("OnePoint Diagnostics v."), text.getText());
            press(about, "Server Info");
            // message asks for an option pane, which tells the Server Info box apart from the
            // About dialog behind it, which has the same title.
            String s = message("About");
            // For example, on port 8080 the text must start "Server: " and contain "\nPort:
            // 8080\n".
            assertTrue(s.startsWith("Server: ") && s.contains("\nPort: " + p.server.getPort() + "\n"), s);
            press(about, "Java Info");
            s = message("About");
            assertTrue(s.startsWith("JVM Version: "), s);
            press(about, "OK");
            wait(() -> !about.isShowing());
        }
    }

    // The rules of the tree --------------------------------------------------------

    @Test
    void duplicateNamesAreRefused() throws Exception {
        // Names are compared without case within a folder, so "help" is refused next to Help; the
        // new folder keeps the name New Folder. A Help inside another folder is allowed, but
        // moving it next to the first Help is refused.
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            newSubFolder(node("My Folders"), "help");
            p.answer("Renaming not allowed", "OK");
            assertEquals("My Folders[Help, New Folder]", names(node("My Folders")));
            newSubFolder(node("New Folder"), "Help");
            // node would find My Folders' Help first in preorder, so the nested Help is taken by
            // position instead.
            drag((LxFolder) node("New Folder").getChildAt(0), node("My Folders"));
            p.answer("Node Help already existing in folder My Folders", "OK");
            assertEquals("My Folders[Help, New Folder[Help]]", names(node("My Folders")));
        }
    }

    @Test
    void movesIntoItselfOrALockedFolderAreRefused() throws Exception {
        // Dropping a folder into its own sub-folder is refused. So is a drop into a locked folder,
        // and so is deleting any folder that holds a locked one. The tree ends unchanged apart
        // from the new Sub.
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            newSubFolder(node("My Folders"), "Sub");
            drag(node("My Folders"), node("Sub"));
            p.answer("You cannot move My Folders to folder Sub.", "OK");
            TreePath my = new TreePath(node("My Folders").getPath());
            assertFalse(edt(() -> { tree.collapsePath(my); return tree.isExpanded(my); }));	// the next collapse or expand is the user's
            edt(() -> { node("Sub").setFolderLocked(true); return null; });	// as an applet open on it does
            drag(node("Task Scheduler"), node("Sub"));
            p.answer("You cannot move Task Scheduler to folder Sub.", "OK");
            select(node("My Folders"));
            key(KeyEvent.VK_DELETE, 0);
            p.answer("My Folders cannot be deleted since Sub is currently locked", "OK");
            assertEquals("OnePoint Diagnostics[My Folders[Help, Sub], Task Scheduler, Recycle Bin, Remote Servers, Neighborhood]",
                    names(ft.getRoot()));
        }
    }

    /**
     * A restored folder goes back to the parent it was deleted from. If that parent is itself in
     * the bin, the folder goes under the root.
     */
    @Test
    void restoreGoesToTheOldParent() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            newSubFolder(node("My Folders"), "Sub");
            LxFolder my = node("My Folders"), help = node("Help");
            deleteFolder(help);
            popup(help, "Restore");
            wait(() -> help.getParent() == my);
            assertEquals("My Folders[Help, Sub]", names(my));

            deleteFolder(help);
            deleteFolder(my);
            popup(help, "Restore");	// its old parent is in the bin: to the top
            wait(() -> help.getParent() == ft.getRoot());
            popup(my, "Restore");
            wait(() -> my.getParent() == ft.getRoot());
            assertEquals("OnePoint Diagnostics[My Folders[Sub], Help, Task Scheduler, Recycle Bin, Remote Servers, Neighborhood]",
                    names(ft.getRoot()));
        }
    }

    /**
     * Four edits make four undo steps: New Sub-folder, naming it A, the drag and the delete. Each
     * Undo reverts the newest one, so states holds the tree before each step, newest first, ending
     * at START.
     */
    @Test
    void undoIsLastInFirstOut() throws Exception {
        try (PortalHelper p = new PortalHelper()) {
            logon(p);
            newSubFolder(node("My Folders"), "A");
            drag(node("Task Scheduler"), node("A"));
            deleteFolder(node("Help"));
            String[] states = {
                "OnePoint Diagnostics[My Folders[A[Task Scheduler]], Recycle Bin[Help], Remote Servers, Neighborhood]",
                "OnePoint Diagnostics[My Folders[Help, A[Task Scheduler]], Recycle Bin, Remote Servers, Neighborhood]",
                "OnePoint Diagnostics[My Folders[Help, A], Task Scheduler, Recycle Bin, Remote Servers, Neighborhood]",
                "OnePoint Diagnostics[My Folders[Help, New Folder], Task Scheduler, Recycle Bin, Remote Servers, Neighborhood]",
                START };
            assertEquals(states[0], names(ft.getRoot()));
            // i runs from 1 to 4, one Undo per step; after the fourth, Undo is disabled.
            for (int i = 1; i < states.length; i++) {
                clickTool("Undo");
                assertEquals(states[i], names(ft.getRoot()), "after undo " + i);
            }
            assertFalse(tool("Undo").isEnabled());
        }
    }

    // helpers -----------------------------------------------------------------

    private void logon(PortalHelper p) throws Exception {
        // Set before anything else, because tool and menu read portal.
        portal = p;
        // Clearing this static by reflection keeps a code base left from an earlier PortalHelper's
        // server from being reused for this logon.
        Field f = LxmpConnection.class.getDeclaredField("sCodeBase");	// of the first server in this JVM
        f.setAccessible(true);
        f.set(null, null);
        p.logon("admin", p.password("admin"));
        // Each logon raises a license message that is closed with OK before the tree is looked up.
        p.answer("License Incorrect", "OK");
        ft = p.find(FolderTree.class, x -> true);
        tree = ft.getTree();
        desk = p.find(JDesktopPane.class, x -> true);
    }

    /**
     * The applet is held by the desktop's listener on the frame. The first DeskWinListener found
     * gives the answer, and null means the frame has none. The list must be read on the event
     * thread.
     */
    private static eSwingApplet frameApplet(JInternalFrame f) {
        for (Object l : f.getInternalFrameListeners())
            if (l instanceof eDeskTop.DeskWinListener)
                return ((eDeskTop.DeskWinListener) l).applet;
        return null;
    }

    /** The folder and all below it: name[child, child[grandchild]]. */
    private static String names(LxFolder f) throws Exception {
        // The recursive call runs inline because edt calls the Callable directly when already on
        // the event thread. For example, My Folders holding Help and Reports gives "My
        // Folders[Help, Reports]", while a leaf gives just its name with no brackets.
        return edt(() -> {
            StringBuilder sb = new StringBuilder(f.lxFolderName);
            for (int i = 0; i < f.getChildCount(); i++)
                sb.append(i == 0 ? "[" : ", ").append(names((LxFolder) f.getChildAt(i)));
            return f.getChildCount() > 0 ? sb.append("]").toString() : sb.toString();
        });
    }

    /** The tree as profiles/admin/config.bin on the server holds it. */
    private static String saved(File bin) throws Exception {
        // The file holds one serialized LxFolder, the root, read back and rendered like the live
        // tree.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(bin))) {
            return names((LxFolder) in.readObject());
        }
    }

    private LxFolder node(String sName) throws Exception {
        // Walks the whole tree in preorder and returns the first exact, case-sensitive name match.
        // It returns null when none matches, which tests use to check that a folder is gone.
        return edt(() -> {
            for (Enumeration en = ft.getRoot().preorderEnumeration(); en.hasMoreElements();) {
                LxFolder f = (LxFolder) en.nextElement();
                if (f.lxFolderName.equals(sName))
                    return f;
            }
            return null;
        });
    }

    private JButton tool(String sName) throws Exception {
        // Tool buttons are found by component name, not by the text they show.
        return portal.find(JButton.class, b -> sName.equals(b.getName()));
    }

    /** The centre of the folder's row, made visible first as the user does by expanding. */
    private Rectangle row(LxFolder f) throws Exception {
        // makeVisible expands every ancestor so the row exists. The returned bounds are in tree
        // coordinates, so scrolling does not change them.
        return edt(() -> {
            TreePath path = new TreePath(f.getPath());
            tree.makeVisible(path);
            tree.scrollPathToVisible(path);
            return tree.getPathBounds(path);
        });
    }

    /** Sends a mouse event to c as the user's mouse does; handlers may open modal dialogs. */
    private static void mouse(Component c, int id, int mods, int x, int y, int clicks) {
        // invokeLater returns at once, so a modal dialog opened by the handler never blocks the
        // test thread. The event goes straight to c, with popupTrigger false, and callers flush or
        // wait afterwards.
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false)));
    }

    /** A single click on the folder's row (which opens it on this platform). */
    private void click(LxFolder f) throws Exception {
        // x + 5 and half the height put the point on the row's left part at its vertical middle.
        Rectangle r = row(f);
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            mouse(tree, id, InputEvent.BUTTON1_MASK, r.x + 5, r.y + r.height / 2, 1);
        // invokeAndWait queues behind the three events, so returning from it means they have been
        // handled.
        edt(() -> null);
    }

    /** Right-click on the folder's row, then the items of its popup menu. */
    private void popup(LxFolder f, String... texts) throws Exception {
        Rectangle r = row(f);
        // Only a right-button release is sent, with no press before it.
        mouse(tree, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, r.x + 5, r.y + r.height / 2, 1);
        choose(shownPopup(), texts);
    }

    /** The popup menu that shows now. */
    private static JPopupMenu shownPopup() throws Exception {
        // A popup counts as shown once it heads the menu selection path and is visible.
        wait(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length > 0 && path[0] instanceof JPopupMenu && ((JPopupMenu) path[0]).isVisible();
        });
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    /** Chooses an item of the popup, through its sub-menus; the item's action may open a modal dialog. */
    private static void choose(JPopupMenu popup, String... texts) throws Exception {
        for (int i = 0; i < texts.length; i++) {
            // pm and s are copies because the lambda below needs effectively final values and
            // popup is reassigned.
            JPopupMenu pm = popup;
            String s = texts[i];
            JMenuItem mi = edt(() -> {
                for (Component c : pm.getComponents())
                    if (c instanceof JMenuItem && s.equals(((JMenuItem) c).getText()))
                        return (JMenuItem) c;
                return null;
            });
            assertNotNull(mi, "no item " + s);
            // An item before the last must be a JMenu. Clicking it on the event thread opens its
            // sub-menu, whose popup is searched next.
            if (i < texts.length - 1) {
                edt(() -> { mi.doClick(0); return null; });
                popup = ((JMenu) mi).getPopupMenu();
            } else
                SwingUtilities.invokeLater(() -> {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                    mi.doClick(0);
                });
        }
    }

    /** Chooses an item of a menu of the menu bar. */
    private void menu(String sMenu, String... texts) throws Exception {
        JMenu m = portal.find(JMenu.class, sMenu);
        // Clicking the menu opens its popup, which choose then walks.
        edt(() -> { m.doClick(0); return null; });
        choose(m.getPopupMenu(), texts);
    }

    private void key(int code, int mods) {
        // Delete acts on the key release here. It goes through invokeLater because it may open a
        // confirmation dialog.
        SwingUtilities.invokeLater(() -> tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED)));
    }

    private void select(LxFolder f) throws Exception {
        // row expands and scrolls to the folder before it is selected.
        row(f);
        edt(() -> { tree.setSelectionPath(new TreePath(f.getPath())); return null; });
    }

    /** Shift+Delete: to the Recycle Bin without asking. */
    private void deleteFolder(LxFolder f) throws Exception {
        select(f);
        key(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK);
        // Returns only when the folder sits in the bin.
        wait(() -> f.getParent() == node("Recycle Bin"));
    }

    /** Popup New Sub-folder, then its name typed in place. */
    private void newSubFolder(LxFolder parent, String sName) throws Exception {
        popup(parent, "New Sub-folder");
        typeName(tree, sName);
    }

    /** Types the name into the in-place editor of the tree and presses Enter. */
    static void typeName(JTree tree, String s) throws Exception {
        // The editor exists only once editing has started.
        wait(() -> tree.isEditing());
        JTextField tf = edt(() -> PortalHelper.find(tree, JTextField.class, x -> true));
        SwingUtilities.invokeLater(() -> {
            tf.setText(s);
            // postActionEvent fires the field's action listeners as Enter would; it runs later in
            // case committing the name opens a dialog. The wait that follows ends when editing
            // stops.
            tf.postActionEvent();
        });
        wait(() -> !tree.isEditing());
    }

    private void drag(LxFolder src, LxFolder dst) throws Exception {
        // src is expanded before dst is measured, because expanding its ancestors can shift dst's
        // row and would make the bounds stale.
        row(src);
        Rectangle r = row(dst);
        drag(src, r.x + 5, r.y + r.height / 2);
    }

    /** Drags the folder's row to x, y of the tree (x < 0: onto the shortcut bar) and drops it there. */
    private void drag(LxFolder src, int x, int y) throws Exception {
        Rectangle r = row(src);
        // Press on the source row, one drag step straight to the target, then release there. A
        // negative x puts the drop point left of the tree.
        mouse(tree, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, r.x + 5, r.y + r.height / 2, 1);
        mouse(tree, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_MASK, x, y, 0);
        mouse(tree, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, x, y, 1);
        // The drop runs before the caller checks the tree.
        edt(() -> null);
    }

    /** Drags the folder to the shortcut bar, left of the tree. */
    private void shortcut(LxFolder f) throws Exception {
        Rectangle r = row(f);
        // Ten pixels left of the tree, level with the folder's own row.
        drag(f, -10, r.y + r.height / 2);
    }

    /** Right-click on an empty spot of c, then the item of the menu that shows. */
    private static void paneMenu(Component c, String sItem) throws Exception {
        // The point is 5 pixels in from the left and from the bottom, which these tests use as an
        // empty spot.
        mouse(c, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, 5, c.getHeight() - 5, 1);
        choose(shownPopup(), sItem);
        edt(() -> null);
    }

    private void clickTool(String sName) throws Exception {
        JButton b = tool(sName);
        // Clicked later so a dialog opened by the tool cannot block; the edt call after it waits
        // until the click has run.
        SwingUtilities.invokeLater(b::doClick);
        edt(() -> null);
    }

    private JInternalFrame[] frames() throws Exception {
        // Iconified frames are counted too, so minimizing does not change the length.
        return edt(() -> desk.getAllFrames());
    }

    /** The newest showing dialog titled sTitle (with a message pane, if bMessage). */
    private static Dialog dialog(String sTitle, boolean bMessage) throws Exception {
        AtomicReference<Dialog> d = new AtomicReference<Dialog>();
        // The loop keeps the last match it sees, replacing earlier ones. With bMessage set, a
        // window must also contain a JOptionPane to match.
        wait(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && sTitle.equals(((Dialog) w).getTitle())
                        && (!bMessage || PortalHelper.find(w, JOptionPane.class, x -> true) != null))
                    d.set((Dialog) w);
            return d.get() != null;
        });
        return d.get();
    }

    /** Waits for the message box titled sTitle, presses its OK and returns its message. */
    private static String message(String sTitle) throws Exception {
        Dialog d = dialog(sTitle, true);
        // String.valueOf turns any message object, even null, into text before the box closes.
        String s = String.valueOf(PortalHelper.find(d, JOptionPane.class, x -> true).getMessage());
        press(d, "OK");
        wait(() -> !d.isShowing());
        return s;
    }

    private static void press(Dialog d, String sButton) throws Exception {
        AbstractButton b = PortalHelper.find(d, AbstractButton.class, x -> sButton.equals(x.getText()));
        // Fails at once with the button's text instead of waiting for it.
        assertNotNull(b, "no button " + sButton);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The browser window with that title, opened by the portal. */
    private static Browser window(String sTitle) throws Exception {
        // The same title test is run again below to fetch the first matching window once one
        // exists.
        wait(() -> Browser.getWindows().stream().anyMatch(b -> sTitle.equals(b.getTitle())));
        return Browser.getWindows().stream().filter(b -> sTitle.equals(b.getTitle())).findFirst().get();
    }

    /** Waits until c holds on the event thread; what the user sees may not be there yet (an exception: not yet). */
    static void wait(Callable<Boolean> c) throws Exception {
        // UsersTest.waitFor does the polling; each check of the condition runs on the event
        // thread.
        UsersTest.waitFor(() -> edt(c));
    }

    static <T> T edt(Callable<T> c) throws Exception {
        // invokeAndWait may not be called from the event thread itself, so on that thread c runs
        // inline.
        if (SwingUtilities.isEventDispatchThread())
            return c.call();
        AtomicReference<T> r = new AtomicReference<T>();
        AtomicReference<Exception> x = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Any exception from c, checked or not, is kept and rethrown on the calling
                // thread. That lets wait treat a failing check as not yet true.
                r.set(c.call());
            } catch (Exception e) {
                x.set(e);
            }
        });
        if (x.get() != null)
            throw x.get();
        return r.get();
    }
}
