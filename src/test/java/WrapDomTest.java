/*
 * Checks that a scan result document fetched over HTTP is parsed into connections, questions,
 * answers and events. The test starts a one-document HTTP server on a free loopback port and
 * serves it from a daemon thread. It then points an LxmpConnection and a wrapDom at that port and
 * asserts both the request line the server saw and every parsed value. The server thread and the
 * test share only the synchronized Vector of request lines.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class WrapDomTest {

    /**
     * One connection with one question and one event. The second row has a single col, which the
     * test expects to be padded with "" to two columns.
     */
    private static final String RESULT =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<scan>\n"
        + " <connection name=\"web01\" value=\"Host=web01;Port=22\">\n"
        + "  <question nr=\"101\" version=\"1.0\" short=\"Disk usage\" presentation=\"MATRIX\""
        + " columns=\"Filesystem;Used\" start=\"2024-05-01 10:00:00\" warning=\"1\">\n"
        + "   <row><col>/</col><col>42</col></row>\n"
        + "   <row><col>/home</col></row>\n"
        + "   <log>df ran</log>\n"
        + "  </question>\n"
        + "  <event type=\"w\" nr=\"101\" code=\"web01\" date=\"2024-05-01\">Disk / above 40 %</event>\n"
        + " </connection>\n"
        + "</scan>\n";

    @Test
    void readsTheResultDocumentOfTheConnectionsServer() throws Exception {
        // Holds the first line of each request; the Vector's synchronization covers the write from
        // the server thread and the read here.
        Vector requests = new Vector();
        // Port 0 picks a free port. Closing the socket at the end of this block makes accept()
        // throw, which ends the serve loop.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(() -> serve(server, requests));
            // Daemon, so a thread still blocked in accept() does not keep the JVM alive.
            t.setDaemon(true);
            t.start();

            LxmpConnection lxmp = new LxmpConnection("127.0.0.1", server.getLocalPort(), "admin");
            ScanData scan = new wrapDom("http", lxmp.getURLbase(), "/output/scan1.xml", lxmp).getScanData();

            // Already filled here, because serve() stores the request line before it writes any of
            // the response.
            assertEquals("GET /output/scan1.xml HTTP/1.1", requests.elementAt(0));
            ConnectionData con = scan.getConnectionAt(0);
            assertEquals(1, scan.GetConnectionCount());
            assertEquals("web01", con.getProfileName());
            assertArrayEquals(new String[][] {{"Host", "web01"}, {"Port", "22"}}, con.getProfileParams());

            Question q = con.getQuestions()[0];
            assertEquals("101", q.GetQuestionNumber());
            assertEquals("Disk usage", q.GetShortDescription());
            assertEquals("Disk usage", q.GetDetailDescription());
            assertEquals("MATRIX", q.GetPresentationType());
            assertEquals("df ran", q.getLogInfo());
            Answer a = q.getAnswer();
            assertArrayEquals(new String[] {"Filesystem", "Used"}, a.getColumnNamesArray());
            assertArrayEquals(new String[][] {{"/", "42"}, {"/home", ""}}, a.getOutputMatrix());
            assertEquals(2, a.getOutputRowCount());
            assertEquals("2024-05-01 10:00:00", a.getStartDate());
            assertTrue(a.getEventIcon());

            Events e = con.getEventsArray()[0];
            // The document's type "w" is expected to read back as "Warning".
            assertEquals("Warning", e.getType());
            assertEquals("101", e.getQuesNumber());
            assertEquals("web01", e.getCode());
            assertEquals("Disk / above 40 %", e.getDescription());
            assertEquals(1, scan.getAllEvents().size());
        }
    }

    /** answers every GET with the result document (HTTP/1.0, Content-Length) */
    private static void serve(ServerSocket server, Vector requests) {
        // Content-Length must count these UTF-8 bytes, not the characters of RESULT.
        byte[] body = RESULT.getBytes(StandardCharsets.UTF_8);
        try {
            while (true) {
                try (Socket s = server.accept()) {
                    // ISO-8859-1 maps each header byte to one character.
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    requests.addElement(in.readLine());
                    String line;
                    // Drains the request headers up to the blank line; it also stops if the client
                    // closes first.
                    while ((line = in.readLine()) != null && line.length() > 0) {
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length
                            + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                    out.flush();
                }
            }
        } catch (Exception e) {
            // server closed
        }
    }
}
