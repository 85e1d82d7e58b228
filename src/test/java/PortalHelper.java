import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import standin.Browser;
import standin.Server;

/**
 * The portal as a user meets it: the server stand-in in-process on a free port with a temporary root
 * (a copy of src/main/web), and portal.html opened in the browser stand-in, up to the logon panel.
 * Dialogs are found among the showing windows and answered by their buttons; other dialogs that come
 * up on the way are closed and kept in vSeen.
 */
class PortalHelper implements AutoCloseable {
    /**
     * In milliseconds; every wait here gives up after this long.
     */
    static final long TIMEOUT = 15000;

    final Server server;
    final Browser browser;
    final List<String> vSeen = new ArrayList<String>();
    private final Path root;

    PortalHelper() throws Exception {
        // static state of an earlier portal in this JVM
        LxPortal.lxmpLogin = null;
        LxPortal.USERID = null;
        LxPortal.PROFILE = null;
        LxPortal.LxTreeChanged = false;
        LxPortal.lmiConfig = null;
        Field f = LxPortal.class.getDeclaredField("lxal");
        f.setAccessible(true);
        f.set(null, null);
        f = LxmpConnection.class.getDeclaredField("sCodeBase");
        f.setAccessible(true);
        f.set(null, null);
        // Clears cookies such as profilename left by an earlier logon.
        Browser.getCookies().clear();

        root = Files.createTempDirectory("portal");
        server = new Server(0, root.toFile(), new File("src/main/web"));
        browser = Browser.open("http://localhost:" + server.getPort() + "/portal.html");
        // The constructor returns only once the logon panel shows.
        find(AbstractButton.class, "Logon");
    }

    /** The password the server holds for sUser. */
    String password(String sUser) {
        return server.getUsers().get(sUser)[0];
    }

    /** Types user and password into the logon panel and presses Logon (its dialogs block the event thread). */
    void logon(String sUser, String sPassword) throws Exception {
        JTextField user = find(JTextField.class, c -> !(c instanceof JPasswordField));
        JPasswordField password = find(JPasswordField.class, c -> true);
        AbstractButton logon = find(AbstractButton.class, "Logon");
        // The text is set synchronously on the event thread, but the click goes through
        // invokeLater because Logon's modal dialogs would block invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            user.setText(sUser);
            password.setText(sPassword);
        });
        SwingUtilities.invokeLater(logon::doClick);
    }

    /** Logs sUser on from another client, on a socket of its own; returns the userid. */
    String logonElsewhere(String sUser, String sPassword) throws Exception {
        try (Socket s = new Socket("localhost", server.getPort())) {
            OutputStream out = s.getOutputStream();
            // The request is a header line, the command, A: arguments and an empty line that ends
            // it, all in ISO-8859-1.
            out.write(("LXMP 2.0\r\nLOC.USR_LOGON\r\nA:0\r\nA:" + sUser + "\r\nA:" + sPassword + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            if (!"ACK".equals(in.readLine()))
                fail("logon elsewhere refused");
            // The line after ACK is the userid, with its leading "!" removed.
            return in.readLine().replaceFirst("^!", "");
        }
    }

    /** The showing component of type t under the applet that matches p; waits for it. */
    <T extends Component> T find(Class<T> t, Predicate<T> p) throws InterruptedException {
        long lEnd = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < lEnd) {
            T c = find(browser.getApplet(), t, p);
            if (c != null)
                return c;
            Thread.sleep(50);
        }
        fail("no " + t.getSimpleName() + " showing in the portal");
        // Never reached, because fail throws.
        return null;
    }

    <T extends AbstractButton> T find(Class<T> t, String sText) throws InterruptedException {
        return find(t, b -> sText.equals(b.getText()));
    }

    static <T extends Component> T find(Component c, Class<T> t, Predicate<T> p) {
        // Depth first: a container that matches is returned before its children.
        if (t.isInstance(c) && c.isShowing() && p.test(t.cast(c)))
            return t.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, t, p);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Waits for the dialog whose title or text contains sText and presses its button sButton;
     * returns "title: text". Dialogs that come up before it are closed and kept in vSeen.
     */
    String answer(String sText, String sButton) throws Exception {
        long lEnd = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < lEnd) {
            for (Dialog d : dialogs()) {
                String s = text(d);
                if (s.contains(sText)) {
                    AbstractButton b = find(d, AbstractButton.class, x -> sButton.equals(x.getText()));
                    if (b == null)
                        fail("no button " + sButton + " in " + s);
                    SwingUtilities.invokeLater(b::doClick);
                    waitHidden(d);
                    return s;
                }
                // A dialog that does not match is closed and recorded, so it cannot hold up the
                // wait.
                dismiss(d);
            }
            Thread.sleep(50);
        }
        fail("no dialog with \"" + sText + "\"; seen " + vSeen);
        return null;
    }

    /** Closes the portal's window (the applet's stop and destroy), answering dialogs on the way, then the server. */
    public void close() throws Exception {
        // The applet's stop and destroy may show modal dialogs, so the close runs in its own
        // thread while this loop dismisses them; after TIMEOUT it goes on without failing.
        Thread t = new Thread(browser::close, "close portal");
        t.start();
        long lEnd = System.currentTimeMillis() + TIMEOUT;
        while (t.isAlive() && System.currentTimeMillis() < lEnd) {
            for (Dialog d : dialogs())
                dismiss(d);
            t.join(50);
        }
        server.close();
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order deletes the files before their directories.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    private static List<Dialog> dialogs() {
        List<Dialog> v = new ArrayList<Dialog>();
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing())
                v.add((Dialog) w);
        return v;
    }

    private static String text(Dialog d) {
        StringBuilder sb = new StringBuilder(d.getTitle() + ": ");
        JOptionPane pane = find(d, JOptionPane.class, x -> true);
        // The option pane's message if there is one; otherwise every JLabel text followed by a
        // space.
        if (pane != null)
            return sb.append(pane.getMessage()).toString();
        collectLabels(d, sb);
        return sb.toString();
    }

    private static void collectLabels(Component c, StringBuilder sb) {
        if (c instanceof JLabel && ((JLabel) c).getText() != null)
            sb.append(((JLabel) c).getText()).append(' ');
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collectLabels(child, sb);
    }

    /** Closes a dialog as its window's close button does, and keeps its text. */
    private void dismiss(Dialog d) throws Exception {
        vSeen.add(text(d));
        JOptionPane pane = find(d, JOptionPane.class, x -> true);
        SwingUtilities.invokeLater(() -> {
            if (pane != null)
                pane.setValue(JOptionPane.CLOSED_OPTION);
            else
                d.dispose();
        });
        waitHidden(d);
    }

    private static void waitHidden(Dialog d) throws InterruptedException {
        long lEnd = System.currentTimeMillis() + TIMEOUT;
        // Returns at the timeout without failing; the caller's next wait reports it.
        while (d.isShowing() && System.currentTimeMillis() < lEnd)
            Thread.sleep(20);
    }
}
