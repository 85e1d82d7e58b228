/*
 * Drives the portal's tree popup Properties dialog, with its URL and Sharing sub-dialogs, through
 * Swing the way a mouse and keyboard would, then checks what the server holds in its serialized
 * sharing data and what another user sees under Neighborhood. Each test starts a portal, logs a
 * user on and works through the helpers: popup, drag and mouse send mouse events to a folder's
 * row, and dialog and press wait for a window or enabled button and click it later on the event
 * thread, so a modal dialog opened by the click never blocks the test thread. shared turns
 * profiles/share.bin back into a string of folder names and permissions, which the tests poll with
 * waitFor until the server has written it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import standin.Browser;

/**
 * Jobs: the popup Properties of the tree (LxPropDialog) with its URL Edit (DocumentDialog) and
 * Sharing Edit (SharingDialog, SharingPermissions, SharingAddUsers), profiles/share.bin and the Neighborhood
 * of the user a folder is shared with; then the rules they rest on.
 */
class SharingTest {

    @Test
    void properties() throws Exception {
        try (PortalHelper p = UsersTest.portal("")) {
            FolderTree ft = UsersTest.logon(p, "admin", p.password("admin"));
            Dialog d = properties(ft, "My Folders");
            // My Folders is a plain folder, so URL reads Not Applicable, and its Name field is not
            // editable even for its owner admin.
            assertEquals("[My Folders, FOLDER, Not Applicable, admin, false]",
                    UsersTest.edt(() -> "[" + field(d, "Name").getText() + ", " + field(d, "Type of Folder").getText() + ", "
                            + field(d, "URL").getText() + ", " + field(d, "Owner").getText() + ", " + field(d, "Name").isEditable() + "]"));
            press(d, "OK");
            UsersTest.waitFor(() -> !d.isShowing());
            // OK without any change leaves LxPortal's tree-changed flag unset; editALink shows
            // that a URL edit sets it.
            assertFalse(LxPortal.LxTreeChanged);
        }
    }

    @Test
    void editALink() throws Exception {
        try (PortalHelper p = UsersTest.portal("")) {
            FolderTree ft = UsersTest.logon(p, "admin", p.password("admin"));
            Dialog d = properties(ft, "Help");
            // Help is a link to the portal's help page; the button beside its URL field opens the
            // Web Document dialog.
            assertTrue(UsersTest.edt(() -> field(d, "URL").getText()).endsWith("/help/index.html"));
            press(besides(d, "URL", AbstractButton.class));
            Dialog doc = dialog("Web Document");
            String sUrl = "localhost:" + p.server.getPort() + "/html/tools.html";
            UsersTest.edt(() -> { PortalHelper.find(doc, JTextField.class, x -> "Full URL of the document".equals(x.getToolTipText())).setText(sUrl); return null; });
            press(doc, "OK");
            UsersTest.waitFor(() -> field(d, "URL").getText().equals("http://" + sUrl));
            press(d, "OK");
            UsersTest.waitFor(() -> !d.isShowing());
            assertTrue(LxPortal.LxTreeChanged);

            // Open on the link must bring up a browser window on the new URL; the matching windows
            // are then closed.
            popup(ft, UsersTest.node(ft, "Help"), "Open");
            UsersTest.waitFor(() -> Browser.getWindows().stream().anyMatch(b -> b.getPage().toString().equals("http://" + sUrl)));
            Browser.getWindows().stream().filter(b -> b.getPage().toString().equals("http://" + sUrl)).forEach(Browser::close);
        }
    }

    @Test
    void shareAFolder() throws Exception {
        try (PortalHelper p = UsersTest.portal("bobby:secret1")) {
            FolderTree ft = UsersTest.logon(p, "admin", p.password("admin"));
            Dialog sharing = shareDialog(ft, "My Folders");
            // Add Users offers bobby as the only other user, and the permissions table then holds
            // Everyone and bobby, both with Read.
            assertEquals("users [bobby]; permissions [Everyone, bobby] [Read, Read]", shareWith(sharing, "bobby"));
            // A second socket takes the global sharing lock with LOCKP 4, so OK in the sharing
            // dialog cannot get it and asks to retry; share.bin stays empty until LOCKV 4 frees
            // the lock and Yes retries.
            try (Socket other = new Socket("localhost", p.server.getPort())) {
                assertEquals("TRUE", epic(other, "LOCKP 4"));
                press(sharing, "OK");
                UsersTest.pane("Unable to obtain lock for global sharing data.\nDo you want to retry?");
                assertEquals("[]", shared(p, "admin"));
                assertEquals("TRUE", epic(other, "LOCKV 4"));
                UsersTest.message("Unable to obtain lock for global sharing data.", "Yes");
            }
            // After the retry share.bin lists My Folders with its child Help, shared with bobby
            // for reading.
            UsersTest.waitFor(() -> shared(p, "admin").equals("[[My Folders, Help] [bobby|Read]]"));
            press(dialog("Properties"), "OK");
            // The Properties dialog stays open until its own OK; only then is the tree's folder
            // checked for its share mark.
            assertTrue(((Folder) UsersTest.node(ft, "My Folders")).isShare());
        }
    }

    @Test
    void neighborhood() throws Exception {
        try (PortalHelper p = UsersTest.portal("bobby:secret1,carol:secret2")) {
            // share logs admin on and out again, so the next logon is bobby's own.
            share(p, "admin", p.password("admin"), "My Folders", "bobby");
            FolderTree ft = UsersTest.logon(p, "bobby", "secret1");
            // bobby sees the owner admin under Neighborhood and below it the shared folder with
            // its content; carol, with nothing shared to her, sees only the empty Neighborhood.
            assertEquals("[Neighborhood, admin, My Folders, Help]", UsersTest.names(UsersTest.node(ft, "Neighborhood")));
            UsersTest.logout(p);
            ft = UsersTest.logon(p, "carol", "secret2");
            assertEquals("[Neighborhood]", UsersTest.names(UsersTest.node(ft, "Neighborhood")));
        }
    }

    @Test
    void aReadOnlyShare() throws Exception {
        try (PortalHelper p = UsersTest.portal("bobby:secret1")) {
            share(p, "admin", p.password("admin"), "My Folders", "bobby");
            FolderTree ft = UsersTest.logon(p, "bobby", "secret1");
            // The first child of Neighborhood is the owner's node, and its first child is the
            // shared folder itself.
            LxFolder f = UsersTest.edt(() -> UsersTest.node(ft, "Neighborhood").getChildByIndex(0).getChildByIndex(0));
            assertEquals("My Folders", f.lxFolderName);
            // On a folder shared by another user the popup enables only Open and Properties.
            assertEquals("[Open, Properties]", popup(ft, f, "Properties"));
            Dialog d = dialog("Properties");
            UsersTest.waitFor(() -> field(d, "Name").getText().equals("My Folders"));
            assertEquals("[false, admin]", UsersTest.edt(() -> "[" + field(d, "Name").isEditable() + ", " + field(d, "Owner").getText() + "]"));
            // The text is set despite the field not being editable; the OK below must still leave
            // the folder's name unchanged.
            UsersTest.edt(() -> { field(d, "Name").setText("Mine"); return null; });
            press(d, "OK");
            UsersTest.waitFor(() -> !d.isShowing());
            assertEquals("My Folders", f.lxFolderName);
        }
    }

    @Test
    void unshare() throws Exception {
        try (PortalHelper p = UsersTest.portal("bobby:secret1")) {
            share(p, "admin", p.password("admin"), "My Folders", "bobby");
            FolderTree ft = UsersTest.logon(p, "admin", p.password("admin"));
            Dialog sharing = shareDialog(ft, "My Folders");
            // Not Shared, OK and then the Properties OK remove admin's entry from share.bin and
            // clear the folder's share mark.
            press(sharing, "Not Shared");
            press(sharing, "OK");
            press(dialog("Properties"), "OK");
            UsersTest.waitFor(() -> shared(p, "admin").equals("[]"));
            assertFalse(((Folder) UsersTest.node(ft, "My Folders")).isShare());
        }
    }

    @Test
    void renameMoveAndDeleteASharedFolder() throws Exception {
        try (PortalHelper p = UsersTest.portal("bobby:secret1")) {
            FolderTree ft = UsersTest.logon(p, "admin", p.password("admin"));
            Dialog sharing = shareDialog(ft, "My Folders");
            shareWith(sharing, "bobby");
            press(sharing, "OK");
            Dialog d = dialog("Properties");
            UsersTest.waitFor(() -> shared(p, "admin").equals("[[My Folders, Help] [bobby|Read]]"));
            press(d, "OK");
            popup(ft, UsersTest.node(ft, "My Folders"), "Rename");
            // A rename of a shared folder is written through to share.bin under the new name.
            TreeTest.typeName(ft.getTree(), "Our Folders");
            UsersTest.waitFor(() -> shared(p, "admin").equals("[[Our Folders, Help] [bobby|Read]]"));

            // Dropping Task Scheduler into the shared folder adds it to the share, since share.bin
            // records the folder and everything below it.
            drag(ft, UsersTest.node(ft, "Task Scheduler"), UsersTest.node(ft, "Our Folders"));
            UsersTest.waitFor(() -> shared(p, "admin").equals("[[Our Folders, Help, Task Scheduler] [bobby|Read]]"));

            popup(ft, UsersTest.node(ft, "Our Folders"), "Delete");
            // Deleting asks twice: first for the move to Recycle Bin, then a warning that the
            // folder is shared; both Yes answers drop the share.
            UsersTest.message("Are you sure you want to remove 'Our Folders' and move all its content to Recycle Bin?", "Yes");
            UsersTest.message("You are sharing Our Folders.", "Yes");
            UsersTest.waitFor(() -> shared(p, "admin").equals("[]"));
            assertFalse(((Folder) UsersTest.node(ft, "Our Folders")).isShare());
        }
    }

    // helpers (share and shares also used by UsersTest) ---------------------------------

    /** Logs sOwner on, shares the folder sFolder with sWith for reading, and logs out again. */
    static void share(PortalHelper p, String sOwner, String sPassword, String sFolder, String sWith) throws Exception {
        FolderTree ft = UsersTest.logon(p, sOwner, sPassword);
        Dialog sharing = shareDialog(ft, sFolder);
        shareWith(sharing, sWith);
        press(sharing, "OK");
        Dialog d = dialog("Properties");
        // The permission is written to share.bin before the Properties dialog closes, so waiting
        // here makes sure the share exists before logging out.
        UsersTest.waitFor(() -> shared(p, sOwner).contains(sWith + "|Read"));
        press(d, "OK");
        UsersTest.logout(p);
    }

    /**
     * In the sharing dialog: Shared, Permissions, Add, the user sWith ticked (access Read), OK, and Everyone
     * removed; returns the users offered and the permissions shown.
     */
    private static String shareWith(Dialog sharing, String sWith) throws Exception {
        press(sharing, "Shared");
        press(sharing, "Permissions");
        Dialog perms = dialog("Permissions");
        press(perms, "Add");
        Dialog add = dialog("Add Users");
        // The user table of Add Users: column 0 holds the user names, column 1 the tick box.
        JTable users = PortalHelper.find(add, eChoiceTable.class, x -> true).table1;
        // The users offered are read before any tick, for the caller's check.
        String sUsers = UsersTest.edt(() -> column(users, 0).toString());
        UsersTest.edt(() -> { users.setValueAt(Boolean.TRUE, column(users, 0).indexOf(sWith), 1); return null; });
        press(add, "OK");
        JTable table = PortalHelper.find(perms, JTable.class, x -> true);
        // Add Users' OK fills the permissions table later on the event thread, so wait until the
        // user's row is there.
        UsersTest.waitFor(() -> UsersTest.edt(() -> column(table, 0).contains(sWith)));
        String sPerms = UsersTest.edt(() -> column(table, 0) + " " + column(table, 1));
        // Row 0 is Everyone, as the permissions [Everyone, bobby] in shareAFolder show, so Remove
        // leaves only sWith.
        UsersTest.edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        press(perms, "Remove");
        press(perms, "OK");
        UsersTest.waitFor(() -> !perms.isShowing());
        return "users " + sUsers + "; permissions " + sPerms;
    }

    /** The popup Properties of the folder sName, and in it Sharing Edit: the sharing dialog. */
    private static Dialog shareDialog(FolderTree ft, String sName) throws Exception {
        Dialog d = properties(ft, sName);
        // The button beside the Sharing label opens the sharing dialog.
        press(besides(d, "Sharing", AbstractButton.class));
        return dialog("Sharing Properties");
    }

    /** Right-clicks the folder sName and chooses Properties: the properties dialog, filled in. */
    private static Dialog properties(FolderTree ft, String sName) throws Exception {
        popup(ft, UsersTest.node(ft, sName), "Properties");
        Dialog d = dialog("Properties");
        // The dialog fills its fields after it shows, so an empty Name means it is not ready yet.
        UsersTest.waitFor(() -> field(d, "Name").getText().length() > 0);
        return d;
    }

    /**
     * Right-clicks the folder's row and chooses sItem of the popup that shows (its action may open a modal
     * dialog); the enabled items that the popup showed.
     */
    private static String popup(FolderTree ft, LxFolder f, String sItem) throws Exception {
        // A button-3 release is sent as the popup trigger, which opens the tree's popup menu for
        // that row.
        mouse(ft, f, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK);
        UsersTest.waitFor(() -> UsersTest.edt(() -> popupItem(sItem)) != null);
        JMenuItem mi = UsersTest.edt(() -> popupItem(sItem));
        // The enabled items are read from the chosen item's parent, the popup itself, before the
        // click closes it.
        String sItems = UsersTest.edt(() -> {
            Vector v = new Vector();
            for (Component c : mi.getParent().getComponents())
                if (c instanceof JMenuItem && c.isEnabled())
                    v.addElement(((JMenuItem) c).getText());
            return v.toString();
        });
        // Clearing the menu selection closes the popup first; invokeLater lets the item's action
        // open a modal dialog without blocking this thread.
        SwingUtilities.invokeLater(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            mi.doClick();
        });
        return sItems;
    }

    /** Drags the folder src onto the folder dst with the mouse. */
    private static void drag(FolderTree ft, LxFolder src, LxFolder dst) throws Exception {
        // The source is selected first so that the drag that follows carries this folder.
        UsersTest.edt(() -> { ft.getTree().setSelectionPath(new TreePath(src.getPath())); return null; });
        mouse(ft, src, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK);
        mouse(ft, dst, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_MASK);
        mouse(ft, dst, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK);
    }

    /** A mouse event on the row of the folder f, as the mouse sends it; its handler may open a modal dialog. */
    private static void mouse(FolderTree ft, LxFolder f, int iId, int iButton) throws Exception {
        JTree tree = ft.getTree();
        Rectangle[] r = new Rectangle[1];
        // Path bounds are null while the row is not laid out or visible, so the row is scrolled
        // into view and the lookup retried until bounds exist.
        UsersTest.waitFor(() -> UsersTest.edt(() -> {
            TreePath tp = new TreePath(f.getPath());
            tree.scrollPathToVisible(tp);
            r[0] = tree.getPathBounds(tp);
            return r[0] != null;
        }));
        // The event hits 5 pixels into the row at half its height, with click count 1;
        // isPopupTrigger is true only for the right button.
        SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, iId, System.currentTimeMillis(), iButton,
                r[0].x + 5, r[0].y + r[0].height / 2, 1, iButton == InputEvent.BUTTON3_MASK)));
    }

    /** The enabled item sItem of the popup menu that shows, or null. */
    private static JMenuItem popupItem(String sItem) {
        // While a popup shows, the menu selection path contains it; null results when no popup or
        // no enabled item with that text shows.
        for (Object o : MenuSelectionManager.defaultManager().getSelectedPath())
            if (o instanceof JPopupMenu)
                for (Component c : ((JPopupMenu) o).getComponents())
                    if (c instanceof JMenuItem && c.isEnabled() && sItem.equals(((JMenuItem) c).getText()))
                        return (JMenuItem) c;
        return null;
    }

    /** The showing dialog titled sTitle that is not a message box; waits for it. */
    private static Dialog dialog(String sTitle) throws Exception {
        // waitFor keeps no result, so the dialog is looked up once more after the wait.
        UsersTest.waitFor(() -> shown(sTitle) != null);
        return shown(sTitle);
    }

    private static Dialog shown(String sTitle) {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && sTitle.equals(((Dialog) w).getTitle())
                    && PortalHelper.find(w, JOptionPane.class, x -> true) == null)
                return (Dialog) w;
        return null;
    }

    /** The text field beside the label sLabel of the dialog. */
    static JTextField field(Dialog d, String sLabel) throws Exception {
        return besides(d, sLabel, JTextField.class);
    }

    private static <T extends Component> T besides(Dialog d, String sLabel, Class<T> t) throws Exception {
        // The label is found by its exact text, and UsersTest.besides then picks the component of
        // type T next to it, all on the event thread.
        return UsersTest.edt(() -> UsersTest.besides(PortalHelper.find(d, JLabel.class, x -> sLabel.equals(x.getText())), t));
    }

    /** Presses the enabled button sText of the dialog when it comes; its action may open a modal dialog. */
    private static void press(Dialog d, String sText) throws Exception {
        // Waiting for the button to be enabled as well as present keeps a click from landing on a
        // disabled button, which doClick ignores.
        UsersTest.waitFor(() -> PortalHelper.find(d, AbstractButton.class, x -> sText.equals(x.getText()) && x.isEnabled()) != null);
        press(PortalHelper.find(d, AbstractButton.class, x -> sText.equals(x.getText()) && x.isEnabled()));
    }

    private static void press(AbstractButton b) {
        // Fails at once when the button cannot be found.
        assertNotNull(b);
        // The click runs later on the event thread, so press returns even when the action opens a
        // modal dialog.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The values of a table column, as the user sees them. */
    private static Vector column(JTable t, int iCol) {
        Vector v = new Vector();
        // getValueAt goes through the view, so values come in the order and form the table shows.
        for (int i = 0; i < t.getRowCount(); i++)
            v.addElement(t.getValueAt(i, iCol));
        return v;
    }

    /** An EPIC command on a socket of its own; its answer. */
    private static String epic(Socket s, String sCommand) throws Exception {
        OutputStream out = s.getOutputStream();
        // An EPIC request is a header line, a command line and an empty line ending it, all in
        // ISO-8859-1.
        out.write(("EPIC\r\ncommand " + sCommand + "\r\n\r\n").getBytes("ISO-8859-1"));
        // Only the first line of the answer is read, such as TRUE for the lock commands.
        return new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine();
    }

    /** The object serialized in the server's file sPath. */
    static Object object(PortalHelper p, String sPath) throws Exception {
        // The file is resolved against the server's root directory and read as one serialized
        // object; the stream closes with the block.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(p.server.getRoot(), sPath)))) {
            return in.readObject();
        }
    }

    /** The sharing data the server holds (profiles/share.bin). */
    static ShareDetails shares(PortalHelper p) throws Exception {
        // LxObjectWriter.SHR_FILENAME names the server's sharing file, profiles/share.bin.
        return (ShareDetails) object(p, LxObjectWriter.SHR_FILENAME);
    }

    /** The folders that sOwner shares, in share.bin: the folder and all below it, and the users with their permission. */
    static String shared(PortalHelper p, String sOwner) throws Exception {
        Vector v = new Vector();
        // Each element is a folder path as TreeNode[]; null means sOwner shares nothing, and the
        // loop guard then yields "[]".
        Vector vPaths = shares(p).getSharedFolders(sOwner);
        for (int i = 0; vPaths != null && i < vPaths.size(); i++) {
            // The last node of each path is the shared folder itself.
            Folder f = (Folder) new TreePath((TreeNode[]) vPaths.elementAt(i)).getLastPathComponent();
            // Each entry is the names of the folder and its content followed by its permissions,
            // for example "[My Folders, Help] [bobby|Read]".
            v.addElement(UsersTest.names(f) + " " + f.getFolderPermissions());
        }
        return v.toString();
    }
}
