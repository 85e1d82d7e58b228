import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Browser;
import standin.Server;

/**
 * Jobs: the check page (applet IDTest, AWT) in the browser stand-in checks the client jar named in
 * the class path against jsetup/version.txt, then opens the portal or installs the jar (InstallDialog).
 */
class InstallTest {
    @TempDir
    Path tmp;
    private Server server;
    private File served;            // the server's jsetup/onepoint.jar, made by the build
    private String sClassPath;

    @BeforeEach
    void start() throws Exception {
        IDTest.bInInitialize = true;
        // Saved so stop() can restore it, because openCheckPage overwrites this JVM-wide property
        // and the change would otherwise carry into later tests.
        sClassPath = System.getProperty("java.class.path");
        // Port 0 lets the server pick a free port, which openCheckPage reads back through
        // getPort().
        server = new Server(0, tmp.resolve("root").toFile(), new File("src/main/web"));
        served = new File(server.getRoot(), "jsetup/onepoint.jar");
    }

    @AfterEach
    void stop() throws Exception {
        System.setProperty("java.class.path", sClassPath);
        IDTest.bInInitialize = false;
        // Leftover dialogs and windows are closed so that dialog() and page() in the next test
        // cannot find them.
        closeAll();
        server.close();
    }

    @Test
    void checkAndOpenPortal() throws Exception {
        // the installed client jar in the class path passes the check; with none there, Swing from the JRE will do
        File jar = copy(served, tmp.resolve("client/onepoint.jar"));
        // With null, the second pass has only the test's own class path and no client jar.
        for (File f : new File[] { jar, null }) {
            openCheckPage(f);
            Browser portal = page("/portal.html");
            waitFor(() -> PortalHelper.find(portal.getApplet(), AbstractButton.class, b -> "Logon".equals(b.getText())) != null);
            // Closed between passes so that page("/portal.html") cannot return the first pass's
            // window.
            closeAll();
        }
    }

    @Test
    void installClient() throws Exception {
        // version.txt: "onepoint.jar <mtime> <size>" of the build's jar; the installed one is older
        String[] asVersion = Files.readString(new File(server.getRoot(), "jsetup/version.txt").toPath()).trim().split(" ");
        File jar = copy(served, tmp.resolve("client/onepoint.jar"));
        // version.txt holds seconds and setLastModified takes milliseconds: with "1700000000" the
        // jar gets 1699999999000, one second older than the server's.
        jar.setLastModified((Long.parseLong(asVersion[1]) - 1) * 1000);
        openCheckPage(jar);
        assertEquals("File " + jar + ": server file more recent", answer("Portal Not Loaded", "OK"));
        click("Client Installation", "Next >");
        // The directory field starts as the directory of the jar named in the class path.
        assertEquals(jar.getParent(), PortalHelper.find(dialog("Client Installation"), TextField.class, t -> true).getText());
        click("Client Installation", "Next >");
        click("Client Installation", "Finish");
        answer("Check CLASSPATH", "OK");
        page("/html/installsuccess.html");
        assertEquals(Long.parseLong(asVersion[2]), jar.length());
        // Only the whole content shows the copy is the served jar; the length alone could match by
        // chance.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(jar.toPath()));
        String sScript = Files.readString(new File(jar.getParent(), "LxStartup.sh").toPath());
        assertTrue(sScript.contains("CLASSPATH=$CLASSPATH:" + jar + ":\nexport CLASSPATH\n"), sScript);
    }

    @Test
    void installCancelledOrFailing() throws Exception {
        // Cancel: a client jar of another size
        File jar = tmp.resolve("client/onepoint.jar").toFile();
        jar.getParentFile().mkdirs();
        // Ten zero bytes, which is not the size of the built jar.
        Files.write(jar.toPath(), new byte[10]);
        openCheckPage(jar);
        assertEquals("File " + jar + ": server file size difference", answer("Portal Not Loaded", "OK"));
        click("Client Installation", "Cancel");
        answer("Aborting Installation", "OK");
        page("/html/installfailed.html");
        closeAll();

        // a failing copy: the directory in the class path is gone; Cancel is enabled again, and the window's close button ends it
        IDTest.bInInitialize = true;
        // Neither this file nor its directory is created.
        File gone = tmp.resolve("gone/onepoint.jar").toFile();
        openCheckPage(gone);
        assertEquals("File " + gone + ": file not found", answer("Portal Not Loaded", "OK"));
        click("Client Installation", "Next >");
        click("Client Installation", "Next >");
        answer("Copy Failure", "OK");
        Dialog install = dialog("Client Installation");
        // Cancel is enabled again only after the failure message is answered.
        waitFor(() -> PortalHelper.find(install, Button.class, x -> x.isShowing() && x.isEnabled() && "Cancel".equals(x.getLabel())) != null);
        // Dispatched on the event thread, like a press of the window's close button.
        EventQueue.invokeLater(() -> install.dispatchEvent(new WindowEvent(install, WindowEvent.WINDOW_CLOSING)));
        answer("Aborting Installation", "OK");
        page("/html/installfailed.html");
        assertFalse(gone.getParentFile().exists());
    }

    @Test
    void versionUnreadable() throws Exception {
        Files.delete(new File(server.getRoot(), "jsetup/version.txt").toPath());
        openCheckPage(null);
        assertEquals("Failed to retrieve jsetup/version.txt.\nDetails: file not found.", UsersTest.message("Failed to retrieve", "OK"));
        waitFor(() -> Browser.getWindows().isEmpty());
    }

    @Test
    void installedFileChecks() throws Exception {
        File f = tmp.resolve("onepoint.jar").toFile();
        Files.write(f.toPath(), new byte[10]);
        // The check compares whole seconds, so the milliseconds are cut off; sNewer is one second
        // later.
        String sTime = String.valueOf(f.lastModified() / 1000);
        String sNewer = String.valueOf(f.lastModified() / 1000 + 1);
        // Null means the file passes; a reason starts with "!".
        assertNull(NetworkUtilities.checkInstalledFiles(f.getPath(), new String[][] { { "onepoint.jar", sTime, "10" } }));
        assertEquals("!server file size difference",
                     NetworkUtilities.checkInstalledFiles(f.getPath(), new String[][] { { "onepoint.jar", sTime, "11" } }));
        assertEquals("!server file more recent",
                     NetworkUtilities.checkInstalledFiles(f.getPath(), new String[][] { { "onepoint.jar", sNewer, "10" } }));
    }

    @Test
    void versionLinesOfOtherThanThreeTokensIgnored() throws Exception {
        // taken, either line would fail the check of the jar and lead to the install dialog
        Path version = new File(server.getRoot(), "jsetup/version.txt").toPath();
        // The real line stays last; if the 2- or 4-token lines were taken, their time or size
        // would fail the copied jar.
        Files.writeString(version, "onepoint.jar 2000000000\nonepoint.jar 2000000000 1 x\n" + Files.readString(version));
        openCheckPage(copy(served, tmp.resolve("client/onepoint.jar")));
        page("/portal.html");
    }

    // ---- the check page and its AWT dialogs

    /** Opens the check page with jar (null: no client jar) in the class path; the page runs in a thread of its own. */
    private void openCheckPage(File jar) {
        // The check page reads the jar from this property, so it must be set before the page
        // opens.
        System.setProperty("java.class.path", sClassPath + (jar == null ? "" : File.pathSeparator + jar));
        // Browser.open may be held up by the applet's modal dialogs, so the page gets its own
        // thread.
        Thread t = new Thread(() -> {
            try {
                Browser.open("http://localhost:" + server.getPort() + "/check.html");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "check page");
        // Daemon, so a page still blocked at the end does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    /** The browser window showing sPath; waits for it. */
    private static Browser page(String sPath) throws InterruptedException {
        Browser[] found = new Browser[1];
        waitFor(() -> {
            // If several windows show the path, the last one wins.
            for (Browser b : Browser.getWindows())
                if (b.getPage().getPath().equals(sPath))
                    found[0] = b;
            return found[0] != null;
        });
        return found[0];
    }

    /** The showing dialog whose title contains sTitle; waits for it. */
    private static Dialog dialog(String sTitle) throws InterruptedException {
        Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = showing(sTitle)) != null);
        return d[0];
    }

    private static Dialog showing(String sTitle) {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().contains(sTitle))
                return (Dialog) w;
        return null;
    }

    /** Presses the showing, enabled button sLabel of dialog sTitle on the event thread; returns the dialog. */
    private static Dialog click(String sTitle, String sLabel) throws Exception {
        Dialog[] d = new Dialog[1];
        Button[] b = new Button[1];
        waitFor(() -> (d[0] = showing(sTitle)) != null
                      && (b[0] = PortalHelper.find(d[0], Button.class, x -> x.isEnabled() && sLabel.equals(x.getLabel()))) != null);
        // invokeLater is used because the press may open a modal dialog, and a direct dispatch
        // would not return until that dialog closes.
        EventQueue.invokeLater(() -> b[0].dispatchEvent(new ActionEvent(b[0], ActionEvent.ACTION_PERFORMED, sLabel)));
        // This runs after the press has returned, or once a modal dialog's event loop is pumping.
        CountDownLatch handled = new CountDownLatch(1);     // the press is handled, or its modal dialog is up
        EventQueue.invokeLater(handled::countDown);
        assertTrue(handled.await(PortalHelper.TIMEOUT, TimeUnit.MILLISECONDS), "the event thread is blocked");
        return d[0];
    }

    /** Answers the message box sTitle with sButton; returns its message. */
    private static String answer(String sTitle, String sButton) throws Exception {
        // The text is read before the click, since the dialog goes away afterwards.
        String sText = PortalHelper.find(dialog(sTitle), Label.class, l -> true).getText();
        Dialog d = click(sTitle, sButton);
        // Waiting for it to hide keeps the next dialog() from finding this box again.
        waitFor(() -> !d.isShowing());
        return sText;
    }

    private static void closeAll() throws Exception {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing())
                EventQueue.invokeLater(w::dispose);
        for (Browser b : Browser.getWindows())
            b.close();
    }

    private static File copy(File from, Path to) throws Exception {
        Files.createDirectories(to.getParent());
        // REPLACE_EXISTING lets the copy overwrite a jar already at the target.
        return Files.copy(from.toPath(), to, StandardCopyOption.REPLACE_EXISTING).toFile();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition c) throws InterruptedException {
        long lEnd = System.currentTimeMillis() + PortalHelper.TIMEOUT;
        while (System.currentTimeMillis() < lEnd) {
            try {
                // An exception counts as "not yet", for example a window without its page yet.
                if (c.holds())
                    return;
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(50);
        }
        // On timeout the message lists the open pages and the titles of the showing dialogs.
        StringBuilder sb = new StringBuilder("timed out; pages");
        for (Browser b : Browser.getWindows())
            sb.append(' ').append(b.getPage().getPath());
        sb.append("; dialogs");
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing())
                sb.append(" \"").append(((Dialog) w).getTitle()).append('"');
        fail(sb.toString());
    }
}
