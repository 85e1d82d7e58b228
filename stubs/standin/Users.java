// Stand-in for the OnePoint Diagnostics server (see Server.java): its users
// and their sessions, and the LOC user commands USR_LOGON, USR_IDENT,
// USR_LOGOUT, USR_CREATE, USR_DELETE, USR_CHANGE, USR_PERMIT and USR_LIST
// (protocol.md §2.1, §5). The users are the server's own state,
// the file users.txt in its root, one user a line: user|password|group|permission
// (permission 1 = may manage users). It is created at the first start with the
// user admin and the password standin.password, plus the standin.users, each
// with a profile directory profiles/<user>/ made from profiles/default/; the
// server never serves it. A logon gives a userid token; the user counts as
// logged on while a token of it is valid. The stand-in holds no licence, so a
// logon answers "!<userid>", the client's own "no valid licence" answer.
// Creating, deleting and changing other users, and their permission, needs the
// permission of the session's user; the client itself makes and removes the
// profile directories (EPIC MKDIR, COPY, RENAME, RMDIR).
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
            if (sUser.length() > 0 && !hUsers.containsKey(sUser)) {
                put(sUser, asMore[i].substring(j + 1), "users", "0");
                copyProfile(server.getRoot(), sUser);
            }
        }
        save();
        server.register("LOC.USR_LOGON", this::logon);
        server.register("LOC.USR_IDENT", this::ident);
        server.register("LOC.USR_LOGOUT", this::logout);
        server.register("LOC.USR_CREATE", this::create);
        server.register("LOC.USR_DELETE", this::delete);
        server.register("LOC.USR_CHANGE", this::change);
        server.register("LOC.USR_PERMIT", this::permit);
        server.register("LOC.USR_LIST", this::list);
    }

    /** profiles/<user>/ with the files of profiles/default/, as a new user's profile starts. */
    private static void copyProfile(File root, String sUser) throws IOException {
        File dir = new File(root, "profiles/" + sUser);
        File[] af = new File(root, "profiles/default").listFiles();
        dir.mkdirs();
        for (int i = 0; af != null && i < af.length; i++)
            if (af[i].isFile() && !new File(dir, af[i].getName()).exists())
                Files.copy(af[i].toPath(), new File(dir, af[i].getName()).toPath());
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

    private synchronized void remove(String sUser) {
        hUsers.remove(sUser);
        vOrder.removeElement(sUser);
        dropIds(sUser);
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

    /** A password as sent, #!<base64> or clear, in clear; null when it cannot be decoded. */
    static String clear(String sPassword) {
        if (sPassword != null && sPassword.startsWith("#!")) {
            try {
                byte[] ab = Base64.getMimeDecoder().decode(sPassword.substring(2));
                sPassword = new String(ab, Charset.defaultCharset());
            } catch (IllegalArgumentException e) {
                sPassword = null;
            }
        }
        return sPassword;
    }

    /** USR_LOGON A:<context 0|1> A:<user> A:<#!base64 or clear password>. */
    private void logon(Session session, ServerRequest r) throws IOException {
        String sContext = r.arg(0), sUser = r.arg(1), sPassword = clear(r.arg(2));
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
            sId = newId(sUser);
        }
        session.sUser = sUser;
        session.sUserID = sId;
        session.ack("!" + sId);
    }

    /** A new userid token of sUser (USR_LOGON, and Remote.java's USR_RLOGON). */
    synchronized String newId(String sUser) {
        String sId;
        do {
            sId = "u" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        } while (hIds.containsKey(sId));
        hIds.put(sId, sUser);
        return sId;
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

    /** The session's user, or null after a NACK 69 when the session has no valid userid. */
    private String caller(Session session) throws IOException {
        String sCaller = userOf(session.sUserID);
        if (sCaller == null)
            session.nack(69, "User is not logged on", "USR not logged on");
        return sCaller;
    }

    /** The session's user when it may manage users (permission 1), else null after a NACK (69, 74). */
    private String manager(Session session) throws IOException {
        String sCaller = caller(session);
        if (sCaller != null && !"1".equals(get(sCaller)[2])) {
            session.nack(74, "No permission to create or delete users", "USR no permission");
            return null;
        }
        return sCaller;
    }

    /** NACK 68 when s is empty, 72 when sUser is not a user; true when neither. */
    private boolean check(Session session, String s, String sUser) throws IOException {
        if (s == null || s.length() == 0)
            session.nack(68, "Please specify all mandatory fields", "USR empty field");
        else if (get(sUser) == null)
            session.nack(72, "User " + sUser + " does not exist", "USR unknown user");
        else
            return true;
        return false;
    }

    /** USR_CREATE A:0 A:<user> A:<password>: a new user of group users, without the permission. */
    private void create(Session session, ServerRequest r) throws IOException {
        String sUser = r.arg(1), sPassword = r.arg(2);
        if (manager(session) == null)
            return;
        synchronized (this) {
            if (sUser == null || sUser.length() == 0 || sPassword == null || sPassword.length() == 0) {
                session.nack(68, "Please specify all mandatory fields", "USR_CREATE empty field");
                return;
            }
            if (get(sUser) != null) {
                session.nack(70, "User " + sUser + " already exists", "USR_CREATE user exists");
                return;
            }
            put(sUser, sPassword, "users", "0");
            save();
        }
        session.ack();
    }

    /** USR_DELETE A:0 A:<user> [A:<password>]: the password, when given, must be the user's; admin stays. */
    private void delete(Session session, ServerRequest r) throws IOException {
        String sUser = r.arg(1), sPassword = r.arg(2);
        if (manager(session) == null)
            return;
        synchronized (this) {
            if (!check(session, sUser, sUser))
                return;
            if (sUser.equals("admin")) {
                session.nack(74, "User admin cannot be deleted", "USR_DELETE admin");
                return;
            }
            if (sPassword != null && !get(sUser)[0].equals(sPassword)) {
                session.nack(73, "Invalid password for user " + sUser, "USR_DELETE invalid password");
                return;
            }
            remove(sUser);
            save();
        }
        session.ack();
    }

    /**
     * USR_CHANGE A:0 A:<user> A:<new> A:<old>: a user's own password, given the old one;
     * A:0 A:<user> A:<new>: any user's password, by a user with the permission;
     * A:1 A:<user> A:<1|0>: grants or revokes the permission.
     */
    private void change(Session session, ServerRequest r) throws IOException {
        String sUser = r.arg(1), sValue = r.arg(2), sOld = r.arg(3);
        if ((sOld == null ? manager(session) : caller(session)) == null)
            return;
        synchronized (this) {
            if (!check(session, sValue, sUser))
                return;
            String[] as = get(sUser);
            if (sOld != null && !as[0].equals(sOld)) {
                session.nack(73, "Invalid old password for user " + sUser, "USR_CHANGE invalid password");
                return;
            }
            if ("1".equals(r.arg(0)))
                put(sUser, as[0], as[1], "1".equals(sValue) ? "1" : "0");
            else
                put(sUser, sValue, as[1], as[2]);
            save();
        }
        session.ack();
    }

    /** USR_PERMIT A:0 A:<user>: 1 when the user may manage users, else 0. */
    private void permit(Session session, ServerRequest r) throws IOException {
        String sUser = r.arg(1);
        if (caller(session) != null && check(session, sUser, sUser))
            session.ack(get(sUser)[2]);
    }

    /** USR_LIST A:<0|2> A:1: mode 0 "group;user" lines, mode 2 "state;user" (2 logged on, 0 not). */
    private void list(Session session, ServerRequest r) throws IOException {
        String sMode = r.arg(0);
        if (caller(session) == null)
            return;
        if (!"0".equals(sMode) && !"2".equals(sMode)) {
            session.nack(1, "LOC", "USR_LIST mode " + sMode + " not available");
            return;
        }
        Vector vLines = new Vector();
        synchronized (this) {
            for (int i = 0; i < vOrder.size(); i++) {
                String sUser = (String) vOrder.elementAt(i);
                vLines.addElement(("0".equals(sMode) ? get(sUser)[1] : isLoggedOn(sUser) ? "2" : "0") + ";" + sUser);
            }
        }
        session.ack((String[]) vLines.toArray(new String[0]));
    }
}
