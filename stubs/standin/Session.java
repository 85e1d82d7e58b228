// Stand-in for the OnePoint Diagnostics server (see Server.java): one client
// socket. The first line decides: "GET " is HTTP (answered by the server, then
// closed); "LXMP 2.0" or "EPIC" starts a protocol session that serves request
// after request, the two kinds interleaved, until the client closes the socket.
// Framing as LxmpConnection and epicNetLib write and read it (protocol.md §1):
//   LXMP 2.0 / <FAM>.<CMD> / [C:<n> <type>] / A:<arg>... / blank, then n body units;
//   answer ACK / data lines / blank, or NACK / <code>;<comp>;<type>;<text> / blank.
//   EPIC / command <CMD> <args> / blank; answer one line (DIR: lines and a blank).
// Each answer goes out in one write. Per-socket state: the logged-on user, its
// userid token, and a table other command families keep their state in.

package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Vector;

public class Session implements Runnable {
    private static final String CRLF = "\r\n";

    final Server server;
    final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final Hashtable hState = new Hashtable();

    /** The user logged on (USR_LOGON) or identified (USR_IDENT) on this socket, and its userid. */
    public String sUser;
    public String sUserID;

    Session(Server server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    public Server getServer() { return server; }

    /** Per-socket state of other command families (open plan, open output, ...). */
    public Object get(String sKey) { return hState.get(sKey); }
    public void put(String sKey, Object value) {
        if (value == null) hState.remove(sKey); else hState.put(sKey, value);
    }

    public void run() {
        try {
            String sLine = readLine();
            if (sLine != null && sLine.startsWith("GET ")) {
                server.http(this, sLine);
                return;
            }
            for (; sLine != null; sLine = readLine()) {
                ServerRequest r;
                if (sLine.equals("LXMP 2.0")) r = readLxmp();
                else if (sLine.equals("EPIC")) r = readEpic();
                else if (sLine.length() == 0) continue;   // stray blank line
                else break;                                 // not the protocol
                if (r == null) break;
                server.dispatch(this, r);
                if (r.lLength > 0 && !r.bBodyRead) readBytes(r.lLength);
            }
        } catch (IOException e) {
            // the client went away
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            server.ended(this);
            try { socket.close(); } catch (IOException e) {}
        }
    }

    private ServerRequest readLxmp() throws IOException {
        ServerRequest r = new ServerRequest();
        r.session = this;
        String s = readLine();
        if (s == null) return null;
        r.sCommand = s.trim();
        while (s.length() > 0 && (s = readLine()) != null && s.length() > 0) {
            if (s.startsWith("A:")) {
                r.vArgs.addElement(s.substring(2));
            } else if (s.startsWith("C:")) {
                String[] as = s.substring(2).trim().split("\\s+");
                r.lLength = Long.parseLong(as[0]);
                r.sType = as.length > 1 ? as[1] : null;
            } else if (r.vArgs.size() > 0) {
                // MimeEncoder wraps a long #!<base64> value with CRLF (protocol.md §1.2)
                int i = r.vArgs.size() - 1;
                r.vArgs.setElementAt((String) r.vArgs.elementAt(i) + s, i);
            }
        }
        return s == null ? null : r;
    }

    private ServerRequest readEpic() throws IOException {
        ServerRequest r = new ServerRequest();
        r.session = this;
        String s, sCmd = "";
        while ((s = readLine()) != null && s.length() > 0) {
            if (s.startsWith("command ")) sCmd = s.substring(8).trim();
        }
        if (s == null) return null;
        int i = sCmd.indexOf(' ');
        r.sCommand = "EPIC." + (i < 0 ? sCmd : sCmd.substring(0, i)).toUpperCase();
        r.vArgs.addElement(i < 0 ? "" : sCmd.substring(i + 1).trim());
        return r;
    }

    /** One line up to LF (CR dropped), in the platform charset as the client writes it; null at the end. */
    String readLine() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') bos.write(b);
        if (b < 0 && bos.size() == 0) return null;
        String s = bos.toString(Charset.defaultCharset());
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    byte[] readBytes(long n) throws IOException {
        byte[] ab = in.readNBytes((int) n);
        if (ab.length < n) throw new EOFException();
        return ab;
    }

    /** n chars as the client's PrintWriter wrote them (a char count, not bytes). */
    String readChars(long n) throws IOException {
        Charset cs = Charset.defaultCharset();
        if (!cs.name().equals("UTF-8")) return new String(readBytes(n), cs);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (long iChars = 0; iChars < n; ) {
            int b = readByte();
            bos.write(b);
            int iMore = b >= 0xF0 ? 3 : b >= 0xE0 ? 2 : b >= 0xC0 ? 1 : 0;
            for (int i = 0; i < iMore; i++) bos.write(readByte());
            iChars += b >= 0xF0 ? 2 : 1;     // 4-byte forms are a surrogate pair
        }
        return bos.toString(cs);
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    /** LXMP success: ACK, the data lines (never empty: an empty line ends the answer), blank line. */
    public void ack(String... asLines) throws IOException {
        StringBuilder sb = new StringBuilder("ACK" + CRLF);
        for (String s : asLines)
            if (s != null && s.length() > 0) sb.append(s).append(CRLF);
        write(sb.append(CRLF).toString());
    }

    /** LXMP failure: NACK and one error line Code;Comp;E;Text (no field may be empty). */
    public void nack(int iCode, String sComp, String sText) throws IOException {
        write("NACK" + CRLF + iCode + ";" + sComp + ";E;" + sText + CRLF + CRLF);
    }

    /** EPIC answer: exactly one line. */
    public void reply(String sLine) throws IOException {
        write(sLine + CRLF);
    }

    /** EPIC DIR answer: the lines, then a blank line. */
    public void replyLines(Vector vLines) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < vLines.size(); i++) sb.append(vLines.elementAt(i)).append(CRLF);
        write(sb.append(CRLF).toString());
    }

    /** Raw bytes (HTTP). */
    synchronized void write(byte[] ab) throws IOException {
        out.write(ab);
        out.flush();
    }

    private void write(String s) throws IOException {
        write(s.getBytes(Charset.defaultCharset()));
    }
}
