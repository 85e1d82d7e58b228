// Stand-in for the OnePoint Diagnostics server (see Server.java): its users
// and their sessions, and the LOC user commands USR_LOGON, USR_IDENT and
// USR_LOGOUT (protocol.md §2.1, §5). The users are the server's own state,
// the file users.txt in its root, one user a line: user|password|group|permission
// (permission 1 = may manage users). It is created at the first start with the
// user admin and the password standin.password, plus the standin.users; the
// server never serves it. A logon gives a userid token; the user counts as
// logged on while a token of it is valid. The stand-in holds no licence, so a
// logon answers "!<userid>", the client's own "no valid licence" answer.
// Error lines carry the message in Comp, which UserManager shows.

package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Users {
    private final File file;
    private final Hashtable hUsers = new Hashtable();   // user -> String[] {password, group, permission}
    private final Vector vOrder = new Vector();         // users in file order
    private final Hashtable hIds = new Hashtable();     // userid -> user
    private final SecureRandom random = new SecureRandom();

    Users(Server server, String sAdminPassword, String sMoreUsers) throws IOException {
        file = new File(server.getRoot(), "users.txt");
        if (file.isFile()) {
            List lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
            for (int i = 0; i < lines.size(); i++) {
                String[] as = ((String) lines.get(i)).split("\\|", -1);
                if (as.length >= 4) put(as[0], as[1], as[2], as[3]);
            }
        }
        if (!hUsers.containsKey("admin")) put("admin", sAdminPassword, "admin", "1");
        String[] asMore = sMoreUsers.split(",");
        for (int i = 0; i < asMore.length; i++) {
            int j = asMore[i].indexOf(':');
            String sUser = j > 0 ? asMore[i].substring(0, j).trim() : "";
            if (sUser.length() > 0 && !hUsers.containsKey(sUser))
                put(sUser, asMore[i].substring(j + 1), "users", "0");
        }
        save();
        server.register("LOC.USR_LOGON", this::logon);
        server.register("LOC.USR_IDENT", this::ident);
        server.register("LOC.USR_LOGOUT", this::logout);
    }

    public File getFile() { return file; }

    /** The users' file entry: {password, group, permission}, or null. */
    public synchronized String[] get(String sUser) {
        return (String[]) hUsers.get(sUser);
    }

    public synchronized void put(String sUser, String sPassword, String sGroup, String sPermission) {
        if (!hUsers.containsKey(sUser)) vOrder.addElement(sUser);
        hUsers.put(sUser, new String[] { sPassword, sGroup, sPermission });
    }

    public synchronized void save() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < vOrder.size(); i++) {
            String[] as = (String[]) hUsers.get(vOrder.elementAt(i));
            sb.append(vOrder.elementAt(i)).append('|').append(as[0]).append('|').append(as[1])
              .append('|').append(as[2]).append('\n');
        }
        Files.write(file.toPath(), sb.toString().getBytes(Charset.defaultCharset()));
    }

    /** The user of a valid userid token, or null. */
    public synchronized String userOf(String sUserID) {
        return sUserID == null ? null : (String) hIds.get(sUserID);
    }

    public synchronized boolean isLoggedOn(String sUser) {
        return hIds.containsValue(sUser);
    }

    /** Drops every userid of sUser. */
    private synchronized void dropIds(String sUser) {
        for (Enumeration e = new Vector(hIds.keySet()).elements(); e.hasMoreElements(); ) {
            Object id = e.nextElement();
            if (sUser.equals(hIds.get(id))) hIds.remove(id);
        }
    }

    /** USR_LOGON A:<context 0|1> A:<user> A:<#!base64 or clear password>. */
    private void logon(Session session, ServerRequest r) throws IOException {
        String sContext = r.arg(0), sUser = r.arg(1), sPassword = r.arg(2);
        if (sPassword != null && sPassword.startsWith("#!")) {
            try {
                byte[] ab = Base64.getMimeDecoder().decode(sPassword.substring(2));
                sPassword = new String(ab, Charset.defaultCharset());
            } catch (IllegalArgumentException e) {
                sPassword = null;
            }
        }
        String sId;
        synchronized (this) {
            if (sUser == null || sUser.length() == 0 || sPassword == null || sPassword.length() == 0) {
                session.nack(68, "Please specify all mandatory fields", "USR_LOGON empty field");
                return;
            }
            String[] asUser = get(sUser);
            if (asUser == null) {
                session.nack(72, "User " + sUser + " does not exist", "USR_LOGON unknown user");
                return;
            }
            if (!asUser[0].equals(sPassword)) {
                session.nack(73, "Invalid password for user " + sUser, "USR_LOGON invalid password");
                return;
            }
            if (isLoggedOn(sUser)) {
                if (!"1".equals(sContext)) {
                    session.nack(69, "User " + sUser + " is already logged on", "USR_LOGON already logged on");
                    return;
                }
                dropIds(sUser);     // the forced logon takes the user over
            }
            do {
                sId = "u" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            } while (hIds.containsKey(sId));
            hIds.put(sId, sUser);
        }
        session.sUser = sUser;
        session.sUserID = sId;
        session.ack("!" + sId);
    }

    /** USR_IDENT A:0 A:<profile> A:<userid>: valid when the userid token is (outposts send their own profile). */
    private void ident(Session session, ServerRequest r) throws IOException {
        String sUser = userOf(r.arg(2));
        if (sUser == null) {
            session.nack(72, "Session has become invalid", "USR_IDENT unknown userid");
            return;
        }
        session.sUser = sUser;
        session.sUserID = r.arg(2);
        session.ack();
    }

    /** USR_LOGOUT A:0: the session's userid is no longer valid. */
    private void logout(Session session, ServerRequest r) throws IOException {
        synchronized (this) {
            if (session.sUserID != null) hIds.remove(session.sUserID);
        }
        session.sUser = null;
        session.sUserID = null;
        session.ack();
    }
}
