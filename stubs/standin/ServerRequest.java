// Stand-in for the OnePoint Diagnostics server (see Server.java): one request
// read from a protocol session (shared/spec/protocol.md §1.2, §1.6).
// LXMP: sCommand is "<FAM>.<CMD>", vArgs the A: values in order, lLength and
// sType the C: line (-1 and null without one); the body follows on the socket
// and is read with body() (bytes) or text() (chars, as the client's PrintWriter
// counts them); an unread body is skipped after the handler returns.
// EPIC: sCommand is "EPIC.<CMD>", vArgs holds the rest of the command line.

package standin;

import java.io.IOException;
import java.util.Vector;

public class ServerRequest {
    public String sCommand;
    public Vector vArgs = new Vector();
    public long lLength = -1;
    public String sType;
    Session session;
    boolean bBodyRead;

    /** The i-th argument, or null when it is missing. */
    public String arg(int i) {
        return i < vArgs.size() ? (String) vArgs.elementAt(i) : null;
    }

    /** The body as lLength bytes (LOC.WRITEFILE, OUT_IMPORT). */
    public byte[] body() throws IOException {
        bBodyRead = true;
        return session.readBytes(lLength < 0 ? 0 : lLength);
    }

    /** The body as lLength chars (the char[] bodies: PRF_PUT, PLN_PUT, ...). */
    public String text() throws IOException {
        bBodyRead = true;
        return session.readChars(lLength < 0 ? 0 : lLength);
    }
}
