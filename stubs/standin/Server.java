// Stand-in for the OnePoint Diagnostics server, the server on the portal
// page's host and port that the client's LxmpConnection, epicNetLib and HTTP
// readers talk to (shared/spec/protocol.md). One TCP port: a connection that
// starts with "GET " gets the file under the root (HTTP/1.0, Content-Length;
// 404 with Content-Length: 0 when missing); "LXMP 2.0" or "EPIC" starts a
// protocol session (Session.java). Commands are looked up in a registry that
// each command family fills: Users.java (LOC.USR_*), ServerFiles.java
// (LOC.WRITEFILE and the EPIC file commands), Profiles.java (templates,
// connections, repository), Questions.java (question steps and their outputs),
// Plans.java (plans and their runs), Tasks.java (scheduled tasks, test mail),
// Configs.java (service configurations), Admin.java (IP filters, output
// containers, LOC.AUTO_UPD), Remote.java (logons from other servers, the
// broadcast list); this file answers LOC.VERSION. The root is a working copy,
// made at start, of src/main/web/.
// It holds no licence: no licence file or key is ever written, and every
// licence or update request is refused.
//
// Settings (system properties):
//   standin.port      port to listen on (default 8080; 0 = a free port)
//   standin.address   address to listen on (default: all of this machine's), e.g. 127.0.0.2
//                     for a second instance beside one on 127.0.0.1 at the same port
//   standin.root      root directory (default: a new temporary directory)
//   standin.web       the served files copied into the root (default src/main/web)
//   standin.web2      served files the build makes, copied after them (default: web/
//                     beside the classes directory: the client jar, jsetup/version.txt)
//   standin.password  first password of the user admin (default admin)
//   standin.users     further users, user:password[,user:password...] (default none)
//   standin.peers     other servers that STS_BROADCAST lists, host:port[,...] (default none)

package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.stream.Stream;

public class Server {
    /** The version line of LOC.VERSION: product name, then major.minor as LxPortal.setVersionDetails splits it. */
    static final String VERSION = "OnePoint Diagnostics 3.2.0.0";

    private final ServerSocket serverSocket;
    private final File root;
    private final Hashtable hCommands = new Hashtable();
    private final Vector vSessions = new Vector();
    private final Hashtable hLocks = new Hashtable();   // EPIC LOCKP name -> Session
    private final Users users;
    private final Thread acceptThread;

    public static void main(String[] args) throws Exception {
        String sRoot = System.getProperty("standin.root");
        File root = sRoot != null ? new File(sRoot) : Files.createTempDirectory("standin").toFile();
        Server server = new Server(Integer.getInteger("standin.port", 8080), root);
        System.out.println("OnePoint Diagnostics server stand-in: port " + server.getPort() + ", root " + root);
        server.acceptThread.join();
    }

    /** Starts on port (0 = a free port) with root, copying the served files (standin.web) into it. */
    public Server(int iPort, File root) throws IOException {
        this(iPort, root, new File(System.getProperty("standin.web", "src/main/web")));
    }

    public Server(int iPort, File root, File web) throws IOException {
        this.root = root.getCanonicalFile();
        this.root.mkdirs();
        copyMissing(web.toPath(), this.root.toPath());
        copyMissing(Path.of(System.getProperty("standin.web2", buildWeb())), this.root.toPath());
        users = new Users(this, System.getProperty("standin.password", "admin"),
                          System.getProperty("standin.users", ""));
        new ServerFiles(this);
        new Tasks(this);
        new Configs(this);
        new Plans(this);
        new Profiles(this);
        new Questions(this);
        new Admin(this);
        new Remote(this);
        register("LOC.VERSION", this::version);

        String sAddress = System.getProperty("standin.address");
        serverSocket = new ServerSocket(iPort, 50, sAddress == null ? null : InetAddress.getByName(sAddress));
        acceptThread = new Thread(this::accept, "standin-server-" + getPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() { return serverSocket.getLocalPort(); }
    public File getRoot() { return root; }
    public Users getUsers() { return users; }

    /** Adds a command: sName is "<FAM>.<CMD>" (LOC.USR_LOGON) or "EPIC.<CMD>" (EPIC.DIR). */
    public void register(String sName, ServerCommand command) {
        hCommands.put(sName, command);
    }

    /** Stops listening and closes every open session. */
    public void close() throws IOException {
        serverSocket.close();
        synchronized (vSessions) {
            for (int i = 0; i < vSessions.size(); i++)
                try { ((Session) vSessions.elementAt(i)).socket.close(); } catch (IOException e) {}
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                Session session = new Session(this, socket);
                vSessions.addElement(session);
                Thread t = new Thread(session, "standin-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    void dispatch(Session session, ServerRequest r) throws IOException {
        ServerCommand command = (ServerCommand) hCommands.get(r.sCommand);
        if (command != null) {
            command.run(session, r);
        } else if (r.sCommand.startsWith("EPIC.")) {
            session.reply("FALSE");
        } else {
            int i = r.sCommand.indexOf('.');
            session.nack(1, i > 0 ? r.sCommand.substring(0, i) : "SRV", "unknown command " + r.sCommand);
        }
    }

    /** A session's socket is closed: its locks are released. */
    void ended(Session session) {
        vSessions.removeElement(session);
        unlock(session, null);
    }

    /** Takes the lock sName for session; false when another session holds it. */
    synchronized boolean lock(Session session, String sName) {
        Object owner = hLocks.get(sName);
        if (owner != null && owner != session) return false;
        hLocks.put(sName, session);
        return true;
    }

    /** Releases the lock sName, or every lock of session when sName is null. */
    synchronized void unlock(Session session, String sName) {
        for (Enumeration e = new Vector(hLocks.keySet()).elements(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            if (hLocks.get(key) == session && (sName == null || sName.equals(key))) hLocks.remove(key);
        }
    }

    /**
     * The file for a client path relative to the root (leading or doubled '/' allowed),
     * or null when it lies outside the root or is the server's own users file.
     */
    public File resolve(String sPath) {
        try {
            File f = new File(root, sPath == null ? "" : sPath).getCanonicalFile();
            if (!f.equals(root) && !f.getPath().startsWith(root.getPath() + File.separator)) return null;
            if (f.equals(users.getFile())) return null;
            return f;
        } catch (IOException e) {
            return null;
        }
    }

    /** HTTP GET: the file under the root with its Content-Length, or 404 with Content-Length: 0. */
    void http(Session session, String sRequest) throws IOException {
        String s;
        while ((s = session.readLine()) != null && s.length() > 0) {
            // request headers are not needed
        }
        String sPath = sRequest.substring(4).trim();
        int i = sPath.lastIndexOf(" HTTP/");   // the path may hold spaces, as the client sends it
        if (i >= 0) sPath = sPath.substring(0, i);
        i = sPath.indexOf('?');
        if (i >= 0) sPath = sPath.substring(0, i);
        File f;
        try {
            f = resolve(URLDecoder.decode(sPath.replace("+", "%2B"), Charset.defaultCharset()));
        } catch (IllegalArgumentException e) {
            f = null;
        }
        if (f == null || !f.isFile()) {
            session.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                          .getBytes("ISO-8859-1"));
            return;
        }
        byte[] ab = Files.readAllBytes(f.toPath());
        String sType = URLConnection.guessContentTypeFromName(f.getName());
        String sHead = "HTTP/1.0 200 OK\r\nContent-Length: " + ab.length + "\r\nContent-Type: "
                       + (sType != null ? sType : "application/octet-stream") + "\r\nConnection: close\r\n\r\n";
        session.write(sHead.getBytes("ISO-8859-1"));
        session.write(ab);
    }

    /** LOC.VERSION: with an argument (s) the version line; the stand-in has no version file for the plain form. */
    private void version(Session session, ServerRequest r) throws IOException {
        if (r.arg(0) != null) session.ack(VERSION);
        else session.nack(1, "LOC", "VERSION no version file on the stand-in server");
    }

    /** This machine's host name. */
    static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    /** web/ beside the directory that holds these classes: target/classes gives target/web. */
    private static String buildWeb() {
        try {
            return new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent() + "/web";
        } catch (Exception e) {
            return "target/web";
        }
    }

    /** Copies the files under web that root does not have yet. */
    private static void copyMissing(Path web, Path root) throws IOException {
        if (!Files.isDirectory(web)) {
            System.err.println("standin.Server: no served files at " + web.toAbsolutePath());
            return;
        }
        try (Stream<Path> paths = Files.walk(web)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = root.resolve(web.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else if (!Files.exists(target)) Files.copy(p, target);
            }
        }
    }
}
