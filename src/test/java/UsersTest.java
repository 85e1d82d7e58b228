/*
 * Drives the portal's Users and Profile Settings windows end to end through Swing. Each test
 * builds a fresh server and portal with portal(), logs a user on, opens a menu item and fills
 * fields found by tool tip or label text. It then presses buttons and checks the message box that
 * answers, along with the server's user table and the profile files. Lookups go through
 * PortalHelper.find and the in, field and besides helpers, which only match inside the selected
 * internal frame. Swing state is read and written through edt, while clicks are queued with
 * invokeLater so that a modal dialog they open does not block the test thread. message and pane
 * then poll the open windows for that dialog, and waitFor polls for files and flags that are
 * written later.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs: Tools > Users (UsersMain, GrantRevoke) and Tools > Profile Settings (ProfileMain with its
 * mail, log and option panels) as the desktop hosts them; then the rules they rest on. The second user bobby
 * comes from the server's setting standin.users.
 */
class UsersTest {

    @Test
    void changeMyPassword() throws Exception {
        try (PortalHelper p = portal("bobby:secret1")) {
            AbstractButton remember = p.find(AbstractButton.class, "Save Password");
            // Ticking Save Password before logging on is what lets the logon panel show the
            // changed password after the logout further down.
            edt(() -> { remember.setSelected(true); return null; });
            users(p, "bobby", "secret1");
            // A wrong old password is refused with the server's full two-line text, and the stored
            // password must stay unchanged.
            assertEquals("Failure while changing password for user bobby.\nError: Invalid old password for user bobby",
                    change(p, "Old password", "wrong11", "newpass1"));
            assertEquals("secret1", p.password("bobby"));
            assertEquals("Password for user bobby changed.", change(p, "Old password", "secret1", "newpass1"));
            assertEquals("newpass1", p.password("bobby"));

            // After logout the password field, found by its tool tip, already holds the new
            // password because Save Password was ticked.
            logout(p);
            JTextField pw = p.find(JTextField.class, x -> "Enter password for user".equals(x.getToolTipText()));
            assertEquals("newpass1", edt(pw::getText));
            // The old password is now rejected with a prompt whose OK is pressed; the new password
            // is then set into the same field and Logon is queued on the event thread.
            p.logon("bobby", "secret1");
            message("Please specify correct password.", "OK");
            edt(() -> { pw.setText("newpass1"); return null; });
            SwingUtilities.invokeLater(p.find(AbstractButton.class, "Logon")::doClick);
            // Waiting for a folder tree shows that the desktop has opened; only then is the server
            // asked whether bobby is logged on.
            p.find(FolderTree.class, x -> true);
            assertTrue(p.server.getUsers().isLoggedOn("bobby"));
        }
    }

    @Test
    void adminSetsAPassword() throws Exception {
        try (PortalHelper p = portal("bobby:secret1")) {
            // For admin the first field of the Password tab takes the target user name instead of
            // an old password, so bobby's old password is never typed.
            users(p, "admin", p.password("admin"));
            assertEquals("Password for user bobby changed.", change(p, "Target user name", "bobby", "given22"));
            assertEquals("given22", p.password("bobby"));
        }
    }

    @Test
    void createAUser() throws Exception {
        try (PortalHelper p = portal("bobby:secret1")) {
            users(p, "admin", p.password("admin"));
            assertEquals("User carol created.", create(p, "carol", "carol123"));
            assertEquals("carol123", p.password("carol"));
            // A new user's profile must start with the same text as each of the default profile's
            // three files.
            for (String s : new String[] { "config.xml", "CustomParams.txt", "CustomSetup.txt" })
                assertEquals(read(p, "profiles/default/" + s), read(p, "profiles/carol/" + s));

            // Creating a name that already exists is refused and leaves that user's password as it
            // was.
            assertEquals("User name is already existing", create(p, "bobby", "other123"));
            assertEquals("secret1", p.password("bobby"));

            logout(p);
            FolderTree ft = logon(p, "carol", "carol123");
            // The expected text is the preorder list of folder names from the root, so both the
            // folders a new user gets and their order are checked.
            assertEquals("[OnePoint Diagnostics, My Folders, Help, Task Scheduler, Recycle Bin, Remote Servers, Neighborhood]",
                    names(ft.getRoot()));
        }
    }

    @Test
    void deleteAUser() throws Exception {
        try (PortalHelper p = portal("bobby:secret1,carol:carol123")) {
            // Both users share My Folders with admin beforehand, so admin's tree holds a node for
            // bobby before the delete.
            SharingTest.share(p, "bobby", "secret1", "My Folders", "admin");
            SharingTest.share(p, "carol", "carol123", "My Folders", "admin");
            FolderTree ft = logon(p, "admin", p.password("admin"));
            assertNotNull(node(ft, "bobby"));
            menu(p, "Tools", "Users");
            // Only the user name is typed here; fill returns the confirmation text after its OK is
            // pressed.
            assertEquals("User bobby deleted successfully.", fill(p, "Delete", "Delete", "Name of user that is to be deleted", "bobby"));
            assertNull(p.server.getUsers().get("bobby"));
            assertFalse(new File(p.server.getRoot(), "profiles/bobby").exists());
            assertFalse(new File(p.server.getRoot(), "profiles/bobby_temp").exists());
            // The tree admin already has open must lose the bobby node without a new logon.
            assertNull(node(ft, "bobby"));
            // a second delete in the same window: the shared data are read and written again
            assertEquals("User carol deleted successfully.", fill(p, "Delete", "Delete", "Name of user that is to be deleted", "carol"));
            // After both deletes the sharing data holds no user names.
            assertFalse(SharingTest.shares(p).getAllUserNames().hasMoreElements());
        }
    }

    @Test
    void grantAndRevokeThePermission() throws Exception {
        try (PortalHelper p = portal("bobby:secret1")) {
            users(p, "admin", p.password("admin"));
            assertEquals("Permission enabled.", permission(p, "bobby", "Enable"));
            // Enable must store "1" as the third field of bobby's user record; Disable stores "0",
            // as checked for dave below.
            assertEquals("1", p.server.getUsers().get("bobby")[2]);

            logout(p);
            users(p, "bobby", "secret1");
            // With the permission, all four tabs of the Users window are enabled for bobby, so he
            // can create users and grant the permission himself.
            assertEquals("[true, true, true, true]", tabsEnabled(p));
            assertEquals("User dave created.", create(p, "dave", "dave1234"));
            assertEquals("Permission enabled.", permission(p, "dave", "Enable"));
            assertEquals("Permission disabled.", permission(p, "dave", "Disable"));
            assertEquals("0", p.server.getUsers().get("dave")[2]);

            logout(p);
            users(p, "dave", "dave1234");
            // Without the permission only the first tab is enabled.
            assertEquals("[true, false, false, false]", tabsEnabled(p));
        }
    }

    @Test
    void deleteRefusesSelfAdminAndDefault() throws Exception {
        try (PortalHelper p = portal("bobby:secret1")) {
            // bobby's record gets "1" as its third field, the value Enable writes, so that he can
            // reach the Delete tab without admin.
            p.server.getUsers().put("bobby", "secret1", "users", "1");
            users(p, "bobby", "secret1");
            // Each row pairs a user name with the refusal expected: the user who is logged on,
            // then each of the two special users.
            String[][] cases = {
                { "bobby", "Cannot delete logged-in user." },
                { "admin", "Special users (default, admin) cannot be deleted." },
                { "default", "Special users (default, admin) cannot be deleted." },
            };
            for (String[] c : cases)
                assertEquals(c[1], fill(p, "Delete", "Delete", "Name of user that is to be deleted", c[0],
                        "Password of user that is to be deleted", "secret1"));
            // No refusal may have removed a user record or a profile folder.
            assertNotNull(p.server.getUsers().get("admin"));
            assertNotNull(p.server.getUsers().get("bobby"));
            assertTrue(new File(p.server.getRoot(), "profiles/bobby").isDirectory());
            assertTrue(new File(p.server.getRoot(), "profiles/default").isDirectory());
        }
    }

    @Test
    void mailSettings() throws Exception {
        try (PortalHelper p = portal("bobby:secret1")) {
            logon(p, "bobby", "secret1");
            menu(p, "Tools", "Profile Settings");
            type(p, "Enter SMTP server to be used for sending mail", "mail.example.com");
            type(p, "Enter port number of SMTP service", "2525");
            type(p, "Enter the mail address of the sender", "portal@example.com");
            // The To address is invalid at first, so the first Apply must be rejected before
            // anything is written.
            type(p, "Enter the mail address to which the mail should be sent", "not an address");
            type(p, "Enter the subject of the mail", "Scan report");
            // The body is the editable text area of the selected window, so it is found by that
            // property rather than by a tool tip.
            JTextArea body = in(p, JTextArea.class, JTextArea::isEditable);
            JComboBox mode = field(p, JComboBox.class, "Select mode of operation when mailing output");
            edt(() -> {
                body.setText("Hello,\n\nthe report.");
                mode.setSelectedIndex(0);
                return null;
            });
            click(p, "Apply");
            message("Please enter valid e-mail address in 'To' field.", "OK");
            // The rejected Apply must leave bobby's CustomSetup.txt with the same text as the
            // default profile's.
            assertEquals(read(p, "profiles/default/CustomSetup.txt"), read(p, "profiles/bobby/CustomSetup.txt"));
            type(p, "Enter the mail address to which the mail should be sent", "ops@example.com");
            click(p, "Apply");
            message("Mail settings written.", "OK");
            // Each setting is a padded key, an equals sign and the value between quote-hash
            // delimiters, ending in a semicolon; the body keeps its line breaks inside the
            // delimiters.
            assertEquals(":Mail:\nSMTP Server =\"#mail.example.com#\";\nPort        =\"#2525#\";\n"
                    + "From        =\"#portal@example.com#\";\nTo          =\"#ops@example.com#\";\n"
                    + "Subject     =\"#Scan report#\";\nBody        =\"#Hello,\n\nthe report.#\";\n"
                    + "MailSetting =\"#0#\";\n", read(p, "profiles/bobby/CustomSetup.txt"));

            // A Mailer built on the event thread must show every value just written, mode
            // included, in its fields.
            Mailer m = edt(() -> new Mailer(false));
            assertEquals("[mail.example.com, 2525, portal@example.com, ops@example.com, Scan report, Hello,\n\nthe report., 0]",
                    Arrays.asList(m.smtpServer, m.smtpPort, m.mailFrom, m.mailTo, m.mailSubject, m.mailBody, m.mode).toString());
        }
    }

    @Test
    void logFile(@TempDir Path dir) throws Exception {
        try (PortalHelper p = portal("bobby:secret1")) {
            logon(p, "bobby", "secret1");
            menu(p, "Tools", "Profile Settings");
            tab(p, "Log Information");
            // The path is given with a trailing separator, and that exact text must appear in
            // CustomParams.txt.
            String sDir = dir + File.separator;
            JTextField path = besides(p, "Path", JTextField.class);
            AbstractButton info = in(p, AbstractButton.class, x -> x.getText().equals("Information"));
            AbstractButton high = in(p, AbstractButton.class, x -> x.getText().equals("Error_High"));
            edt(() -> {
                path.setText(sDir);
                info.setSelected(true);
                high.setSelected(true);
                return null;
            });
            // The log is written in the chosen directory as Portal-<user>.log; its content is
            // polled because it is written after the click returns.
            click(p, "Start");
            Path log = dir.resolve("Portal-bobby.log");
            waitFor(() -> Files.exists(log) && Files.readString(log).contains("logging activated/changed on request"));
            // The first line holds the on flag, the level the test expects for the two chosen
            // checkboxes, and the directory.
            assertEquals("debug = 1, 34, " + sDir, read(p, "profiles/bobby/CustomParams.txt").split("\n")[0]);

            logout(p);
            logon(p, "bobby", "secret1");
            // After the new logon a Portal-bobby.olg file exists beside the log, the log announces
            // logging for bobby again, and the saved level is back in LxPortal.debugLevel.
            assertTrue(Files.exists(dir.resolve("Portal-bobby.olg")));
            waitFor(() -> Files.readString(log).contains("logging for user bobby started"));
            assertEquals(34, LxPortal.debugLevel);

            menu(p, "Tools", "Profile Settings");
            tab(p, "Log Information");
            click(p, "Stop");
            // Stop writes flag 0 but keeps the level and path, as the next assertion checks.
            waitFor(() -> read(p, "profiles/bobby/CustomParams.txt").startsWith("debug = 0, "));
            assertEquals("debug = 0, 34, " + sDir, read(p, "profiles/bobby/CustomParams.txt").split("\n")[0]);
            // After Stop, writeLog must leave the log file's size as it was before the call.
            long lSize = Files.size(log);
            LxPortal.writeLog(this, "after stop", 2);
            assertEquals(lSize, Files.size(log));
        }
    }

    @Test
    void options() throws Exception {
        try (PortalHelper p = portal("bobby:secret1")) {
            logon(p, "bobby", "secret1");
            menu(p, "Tools", "Profile Settings");
            tab(p, "Options");
            // The three checkboxes have no tool tips, so each is found by the label on its row.
            AbstractButton conn = besides(p, "Import Connection(s)", AbstractButton.class);
            AbstractButton port = besides(p, "Fixed Port Number", AbstractButton.class);
            AbstractButton task = besides(p, "Use Task Executor", AbstractButton.class);
            edt(() -> {
                conn.setSelected(true);
                port.setSelected(false);
                task.setSelected(false);
                return null;
            });
            click(p, "Apply");
            // The file is polled for its last key because it is written after the click; the full
            // text then shows the debug line with flag 0, level 0 and an empty path, followed by
            // the three options.
            waitFor(() -> read(p, "profiles/bobby/CustomParams.txt").contains("portfixed = false"));
            assertEquals("debug = 0, 0, \ndefaultconnection = true\ntaskexecutor = false\nportfixed = false\n",
                    read(p, "profiles/bobby/CustomParams.txt"));

            logout(p);
            // The static flags are set opposite to the saved values before the new logon, so the
            // assertions show that the logon loaded them from the profile.
            LxPortal.isDefaultConnectionAllowed = false;
            LxPortal.useTaskExecutor = true;
            LxPortal.portNumberFixed = true;
            logon(p, "bobby", "secret1");
            assertTrue(LxPortal.isDefaultConnectionAllowed);
            assertFalse(LxPortal.useTaskExecutor);
            assertFalse(LxPortal.portNumberFixed);
        }
    }

    // helpers, also used by SharingTest -------------------------------------------

    /** The Password tab: the old password (or, for admin, the user ID), the new one twice, Change. */
    private static String change(PortalHelper p, String sFirstTip, String sFirst, String sNew) throws Exception {
        // sFirstTip chooses the first field: "Old password" for a user changing their own
        // password, "Target user name" for admin.
        return fill(p, "Password", "Change", sFirstTip, sFirst, "New password", sNew, "Confirm password", sNew);
    }

    /** The Create tab: user ID, the password twice, Create. */
    private static String create(PortalHelper p, String sUser, String sPassword) throws Exception {
        return fill(p, "Create", "Create", "Enter name of new user", sUser, "Password for new user", sPassword,
                "Password confirmation for new user", sPassword);
    }

    /** The Permissions tab: user ID, then Enable or Disable. */
    private static String permission(PortalHelper p, String sUser, String sButton) throws Exception {
        return fill(p, "Permissions", sButton, "Name of user for which to adjust permissions", sUser);
    }

    /**
     * Selects the tab sTab, types each value into the field whose tool tip comes before it, presses sButton;
     * the text of the message that answers, after its OK.
     */
    private static String fill(PortalHelper p, String sTab, String sButton, String... asTipAndValue) throws Exception {
        // Values are read in pairs, so asTipAndValue must have an even length; an odd one throws
        // ArrayIndexOutOfBoundsException at the last tip.
        tab(p, sTab);
        for (int i = 0; i < asTipAndValue.length; i += 2)
            type(p, asTipAndValue[i], asTipAndValue[i + 1]);
        click(p, sButton);
        // No text is asked for, so the first message box that shows is taken as the answer,
        // whatever it says.
        return message("", "OK");
    }

    /** The portal of a new server whose setting standin.users holds sUsers. */
    static PortalHelper portal(String sUsers) throws Exception {
        // Resetting this static field to null by reflection before each new PortalHelper keeps a
        // server from an earlier test from being used again.
        Field f = LxmpConnection.class.getDeclaredField("sCodeBase");    // the first connection's server, kept
        f.setAccessible(true);
        f.set(null, null);
        // The property is only needed while the helper is built; the finally block clears it even
        // when construction throws, so later tests never see it.
        System.setProperty("standin.users", sUsers);
        try {
            return new PortalHelper();
        } finally {
            System.clearProperty("standin.users");
        }
    }

    /** Logs sUser on through the logon panel (admin's licence notice answered); the desktop's tree. */
    static FolderTree logon(PortalHelper p, String sUser, String sPassword) throws Exception {
        p.logon(sUser, sPassword);
        // A logon as admin raises a licence notice that must be answered before the desktop
        // appears.
        if (sUser.equals("admin"))
            p.answer("License Incorrect", "OK");
        return p.find(FolderTree.class, x -> true);
    }

    /** File > Log out; waits for the logon panel. */
    static void logout(PortalHelper p) throws Exception {
        // The tree is taken before the menu click so that its disappearance can be awaited; the
        // Logon button then shows the logon panel is back.
        FolderTree ft = p.find(FolderTree.class, x -> true);
        menu(p, "File", "Log out");
        waitFor(() -> !ft.isShowing());
        p.find(AbstractButton.class, "Logon");
        // An empty round trip through the event thread lets every event queued before it finish
        // first.
        edt(() -> null);
    }

    /** Logs sUser on and opens Tools > Users. */
    private static void users(PortalHelper p, String sUser, String sPassword) throws Exception {
        logon(p, sUser, sPassword);
        menu(p, "Tools", "Users");
    }

    /** Chooses sItem of the menu bar's menu sMenu (or of a sub-menu of it). */
    static void menu(PortalHelper p, String sMenu, String sItem) throws Exception {
        JMenu m = p.find(JMenu.class, sMenu);
        // The item is looked up on the event thread, and its click is queued, so a modal dialog it
        // opens does not block the test thread.
        JMenuItem mi = edt(() -> item(m, sItem));
        assertNotNull(mi, "no menu item " + sItem);
        SwingUtilities.invokeLater(mi::doClick);
    }

    private static JMenuItem item(JMenu m, String sItem) {
        for (Component c : m.getMenuComponents()) {
            // For a sub-menu the search result takes its place, so its own title is never
            // compared; the search is depth first, and the first item with that text wins.
            JMenuItem mi = c instanceof JMenu ? item((JMenu) c, sItem) : c instanceof JMenuItem ? (JMenuItem) c : null;
            if (mi != null && sItem.equals(mi.getText()))
                return mi;
        }
        return null;
    }

    /** The showing component of type t in the selected desktop window that matches pr; waits for it. */
    static <T extends Component> T in(PortalHelper p, Class<T> t, Predicate<T> pr) throws Exception {
        return p.find(t, c -> {
            // A component outside any internal frame, or in a frame that is not selected, never
            // matches; pr is only tested after that.
            JInternalFrame f = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, c);
            return f != null && f.isSelected() && pr.test(c);
        });
    }

    /** The component of type t in the selected desktop window whose tool tip is sTip. */
    static <T extends JComponent> T field(PortalHelper p, Class<T> t, String sTip) throws Exception {
        return in(p, t, c -> sTip.equals(c.getToolTipText()));
    }

    /** Types s into the text field with the tool tip sTip. */
    static void type(PortalHelper p, String sTip, String s) throws Exception {
        // JTextComponent covers both text fields and text areas, so any text component with that
        // tip can be typed into.
        JTextComponent tf = field(p, JTextComponent.class, sTip);
        edt(() -> { tf.setText(s); return null; });
    }

    /** Presses the enabled button sText of the selected desktop window; its action may open a modal dialog. */
    static void click(PortalHelper p, String sText) throws Exception {
        // A disabled button with the same text is passed over, so the lookup waits until one is
        // enabled.
        AbstractButton b = in(p, AbstractButton.class, x -> sText.equals(x.getText()) && x.isEnabled());
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Selects the tab sTitle, as a click on it does. */
    static void tab(PortalHelper p, String sTitle) throws Exception {
        // The pane is chosen by its holding a tab with this title; the index is looked up again on
        // the event thread before selecting.
        JTabbedPane tp = in(p, JTabbedPane.class, x -> x.indexOfTab(sTitle) >= 0);
        edt(() -> { tp.setSelectedIndex(tp.indexOfTab(sTitle)); return null; });
    }

    private static String tabsEnabled(PortalHelper p) throws Exception {
        JTabbedPane tp = in(p, JTabbedPane.class, x -> x.indexOfTab("Permissions") >= 0);
        // The pane must have at least four tabs, or isEnabledAt throws; the list reads the flags
        // in tab order.
        return edt(() -> List.of(tp.isEnabledAt(0), tp.isEnabledAt(1), tp.isEnabledAt(2), tp.isEnabledAt(3)).toString());
    }

    /** The component of type t that stands beside the label l (same parent, nearest row). */
    static <T extends Component> T besides(Component l, Class<T> t) {
        T best = null;
        // The closest vertical distance wins, and ties keep the earlier component; for a label at
        // y=40 and checkboxes at y=10 and y=42 the distances are 30 and 2, so the one at y=42 is
        // returned.
        for (Component x : l.getParent().getComponents())
            if (t.isInstance(x) && (best == null || Math.abs(x.getY() - l.getY()) < Math.abs(best.getY() - l.getY())))
                best = t.cast(x);
        assertNotNull(best, "nothing beside " + l);
        return best;
    }

    static <T extends Component> T besides(PortalHelper p, String sLabel, Class<T> t) throws Exception {
        return besides(in(p, JLabel.class, x -> sLabel.equals(x.getText())), t);
    }

    /** Waits for the message box whose text contains sText, presses its button sButton and returns the text. */
    static String message(String sText, String sButton) throws Exception {
        JOptionPane pane = pane(sText);
        Window w = SwingUtilities.getWindowAncestor(pane);
        // The click is queued rather than run here, because the dialog is modal and its button
        // must be pressed on the event thread.
        SwingUtilities.invokeLater(PortalHelper.find(pane, AbstractButton.class, x -> sButton.equals(x.getText()))::doClick);
        waitFor(() -> !w.isShowing());
        // The text is read only after the window has closed; String.valueOf also copes with a
        // message that is not a string.
        return String.valueOf(pane.getMessage());
    }

    /** The message box showing whose text contains sText; waits for it. Other windows are left as they are. */
    static JOptionPane pane(String sText) throws Exception {
        // The windows are polled every 50 ms until PortalHelper.TIMEOUT; only showing dialogs are
        // searched for an option pane.
        long lEnd = System.currentTimeMillis() + PortalHelper.TIMEOUT;
        while (System.currentTimeMillis() < lEnd) {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof Dialog && w.isShowing()
                        ? PortalHelper.find(w, JOptionPane.class, x -> String.valueOf(x.getMessage()).contains(sText)) : null;
                if (pane != null)
                    return pane;
            }
            Thread.sleep(50);
        }
        // On timeout the failure lists every showing window, dialogs by title and message text and
        // others by name, to show what appeared instead.
        List<String> v = new ArrayList<String>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                v.add(w instanceof Dialog ? ((Dialog) w).getTitle() + ": " + text(w) : w.getName());
        fail("no message \"" + sText + "\"; showing " + v);
        // fail throws, so this return is never reached; Java still requires it.
        return null;
    }

    private static String text(Window w) {
        JOptionPane pane = PortalHelper.find(w, JOptionPane.class, x -> true);
        // A dialog without an option pane gives empty text.
        return pane == null ? "" : String.valueOf(pane.getMessage());
    }

    /** The first folder named sName in the tree (depth first), or null. */
    static LxFolder node(FolderTree ft, String sName) throws Exception {
        // The preorder walk includes the root itself and runs on the event thread, where the tree
        // is changed.
        return edt(() -> (LxFolder) Collections.list(ft.getRoot().preorderEnumeration()).stream()
                .filter(f -> ((LxFolder) f).lxFolderName.equals(sName)).findFirst().orElse(null));
    }

    static String names(LxFolder f) throws Exception {
        return edt(() -> {
            StringBuilder sb = new StringBuilder();
            // The first name opens with "[" and each later one adds ", ", so a root R with one
            // child A gives "[R, A]".
            for (Enumeration en = f.preorderEnumeration(); en.hasMoreElements();)
                sb.append(sb.length() == 0 ? "[" : ", ").append(((LxFolder) en.nextElement()).lxFolderName);
            return sb.append("]").toString();
        });
    }

    static String read(PortalHelper p, String sPath) throws Exception {
        // sPath is resolved against the server's root folder, as in
        // "profiles/bobby/CustomParams.txt".
        return Files.readString(p.server.getRoot().toPath().resolve(sPath));
    }

    /** c's result, computed on the event thread (there at once when called on it). */
    static <T> T edt(Callable<T> c) throws Exception {
        // On the event thread the task runs directly, because waiting for a task queued behind
        // itself would never end.
        if (SwingUtilities.isEventDispatchThread())
            return c.call();
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeLater(task);
        // get waits at most PortalHelper.TIMEOUT and then throws TimeoutException; an exception
        // thrown by c comes wrapped in an ExecutionException.
        return task.get(PortalHelper.TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /** Waits until c holds; an exception (a file read while it is written) counts as not yet. */
    static void waitFor(Callable<Boolean> c) throws Exception {
        // The condition is polled every 20 ms until the timeout.
        long lEnd = System.currentTimeMillis() + PortalHelper.TIMEOUT;
        Exception last = null;
        while (System.currentTimeMillis() < lEnd) {
            try {
                if (c.call())
                    return;
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(20);
        }
        // The last exception seen is attached to the failure, so a timeout caused by a failing
        // read shows its cause.
        fail("timed out", last);
    }
}
