/*
 * Drives the portal's logon panel through PortalHelper and checks the outcome in the server's user
 * table, LxPortal's static fields and the browser's cookies. Each test opens a fresh PortalHelper
 * in try-with-resources, so its close always shuts the browser and server. Because logon only
 * queues the click, answer must follow to wait for the dialog that logon brings up.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Browser;

/** Jobs: log on, logon refused, leave the page; the portal page in the browser stand-in. */
class LogonTest {

    @Test
    void logOn() throws Exception {
        try (PortalHelper portal = new PortalHelper()) {
            portal.logon("admin", portal.password("admin"));
            String s = portal.answer("License Incorrect", "OK");
            assertTrue(s.contains("License missing, invalid or expired."), s);
            assertEquals("admin", LxPortal.PROFILE);
            assertEquals("admin", portal.server.getUsers().userOf(LxPortal.USERID));
            portal.find(eDeskTop.class, d -> true);
            // vSeen holds only dialogs that answer closed before the license dialog came up.
            assertFalse(portal.vSeen.toString().contains("Failed to process configuration file"), portal.vSeen.toString());
            assertEquals("admin", Browser.getCookies().getProperty("profilename"));
        }
    }

    @Test
    void logonRefused() throws Exception {
        try (PortalHelper portal = new PortalHelper()) {
            String[][] cases = {
                { "admin", "", "Please specify password." },
                { "admin", "wrong", "Please specify correct password." },
                { "nobody", "secret", "Please specify correct user name." },
            };
            for (String[] c : cases) {
                portal.logon(c[0], c[1]);
                // answer returns "title: text", so this checks both the dialog title and that the
                // message is exactly the expected text.
                assertEquals("OnePoint Diagnostics Portal: " + c[2], portal.answer(c[2], "OK"));
            }
            assertFalse(portal.server.getUsers().isLoggedOn("admin"));
            // Empty means each refusal's own dialog came first, with no stray dialog closed on the
            // way.
            assertTrue(portal.vSeen.isEmpty(), portal.vSeen.toString());
        }
    }

    @Test
    void logonWhileLoggedOnElsewhere() throws Exception {
        try (PortalHelper portal = new PortalHelper()) {
            String sElsewhere = portal.logonElsewhere("admin", portal.password("admin"));
            portal.logon("admin", portal.password("admin"));
            String s = portal.answer("Do you still want to login ?", "Yes");
            assertTrue(s.startsWith("Logon: User admin is already logged on.\n"), s);
            portal.answer("License Incorrect", "OK");
            assertEquals("admin", portal.server.getUsers().userOf(LxPortal.USERID));
            assertNull(portal.server.getUsers().userOf(sElsewhere));
        }
    }

    @Test
    void leaveThePage() throws Exception {
        try (PortalHelper portal = new PortalHelper()) {
            portal.logon("admin", portal.password("admin"));
            portal.answer("License Incorrect", "OK");
            assertTrue(portal.server.getUsers().isLoggedOn("admin"));
            // Closing the browser alone, with no dialog answered, must log admin off.
            portal.browser.close();
            assertFalse(portal.server.getUsers().isLoggedOn("admin"));
        }
    }
}
