// Stand-in for the OnePoint Diagnostics server (see Server.java): what it does
// for and with the other instances of itself, the remote ("outpost") servers
// (protocol.md §2.1, §2.2, §2.5, §4): the LOC commands USR_RLOGON, USR_PASSWD,
// PORT_NMBRS, PORT_NMBRS_AND_IP and STS_BROADCAST, the remote form of
// LOC.OUT_GETEXT (Questions.java, which answers the command, hands it to
// outGetExtMulti) and LDF.PORT_ENABLE.
// A remote logon, USR_RLOGON A:<0|1> A:<user> A:<password>, checks the user's
// password: with flag 0 sent as #!<base64> or clear, with flag 1 in the stored
// form that USR_PASSWD gave (Base64 of the SHA-256 of "<user>:<password>"). It
// gives a userid that USR_IDENT accepts afterwards (Users.java); a remote logon
// takes no other logon of the user over.
// All services of an instance are on its one port, so PORT_NMBRS answers that
// port three times; PORT_NMBRS_AND_IP adds the instance's address as
// <ip>:<port>, since instances on one machine share its IP address.
// STS_BROADCAST lists, as "ip;name", the other instances that the setting names
// and that answer at their address. OUT_GETEXT A:<output> A:<port>:<ip> [A:multi]
// fetches the result document of that output of the instance at ip:port over
// HTTP into a tar file under output/ here and answers its path (NACK 19 SRV when
// that instance cannot be reached). The port is open to every host, so
// PORT_ENABLE A:<master host> only checks that the host name is known.
//
// Setting (system property):
//   standin.peers  the other instances, host:port[,host:port...] (default none)

package standin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Vector;

public class Remote {
    private final Server server;
    private final String[] asPeers;

    Remote(Server server) {
        this(server, System.getProperty("standin.peers", ""));
    }

    /** The remote-server commands of server, which broadcasts the instances sPeers (host:port,...). */
    public Remote(Server server, String sPeers) {
        this.server = server;
        asPeers = sPeers.trim().length() == 0 ? new String[0] : sPeers.trim().split("\\s*,\\s*");
        server.register("LOC.USR_RLOGON", this::rlogon);
        server.register("LOC.USR_PASSWD", this::passwd);
        server.register("LOC.PORT_NMBRS", (s, r) -> s.ack(ports()));
        server.register("LOC.PORT_NMBRS_AND_IP",
                        (s, r) -> s.ack(ports() + " " + s.socket.getLocalAddress().getHostAddress() + ":" + server.getPort()));
        server.register("LOC.STS_BROADCAST", this::broadcast);
        server.register("LDF.PORT_ENABLE", this::portEnable);
    }

    private String ports() {
        return server.getPort() + " " + server.getPort() + " " + server.getPort();
    }

    /** The stored form of a user's password. */
    private static String stored(String sUser, String sPassword) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(md.digest((sUser + ":" + sPassword).getBytes(Charset.defaultCharset())));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** USR_RLOGON A:<0|1> A:<user> A:<password>: the userid. */
    private void rlogon(Session session, ServerRequest r) throws IOException {
        String sUser = r.arg(1), sPassword = r.arg(2);
        String[] asUser = sUser == null ? null : server.getUsers().get(sUser);
        if (sUser == null || sUser.length() == 0 || sPassword == null || sPassword.length() == 0) {
            session.nack(68, "Please specify all mandatory fields", "USR_RLOGON empty field");
        } else if (asUser == null) {
            session.nack(72, "User " + sUser + " does not exist", "USR_RLOGON unknown user");
        } else if ("1".equals(r.arg(0)) ? !stored(sUser, asUser[0]).equals(sPassword) : !asUser[0].equals(Users.clear(sPassword))) {
            session.nack(73, "Invalid password for user " + sUser, "USR_RLOGON invalid password");
        } else {
            session.sUser = sUser;
            session.sUserID = server.getUsers().newId(sUser);
            session.ack(session.sUserID);
        }
    }

    /** USR_PASSWD A:0: the stored form of the password of the user logged on on this socket. */
    private void passwd(Session session, ServerRequest r) throws IOException {
        String sUser = server.getUsers().userOf(session.sUserID);
        if (sUser == null)
            session.nack(69, "User is not logged on", "USR_PASSWD not logged on");
        else
            session.ack(stored(sUser, server.getUsers().get(sUser)[0]));
    }

    /** STS_BROADCAST A:<mode>: "ip;name" for each instance of the setting that answers. */
    private void broadcast(Session session, ServerRequest r) throws IOException {
        Vector vLines = new Vector();
        for (int i = 0; i < asPeers.length; i++) {
            int j = asPeers[i].lastIndexOf(':');
            try (Socket s = new Socket()) {
                String sHost = asPeers[i].substring(0, j);
                s.connect(new InetSocketAddress(sHost, Integer.parseInt(asPeers[i].substring(j + 1))), 2000);
                vLines.addElement(InetAddress.getByName(sHost).getHostAddress() + ";" + sHost);
            } catch (IOException | RuntimeException e) {
                // not there: not found
            }
        }
        session.ack((String[]) vLines.toArray(new String[0]));
    }

    /** LDF.PORT_ENABLE A:<master host>. */
    private void portEnable(Session session, ServerRequest r) throws IOException {
        try {
            InetAddress.getByName(r.arg(0));
            session.ack();
        } catch (IOException e) {
            session.nack(19, "SRV", "PORT_ENABLE unknown host " + r.arg(0));
        }
    }

    /** The result document of the output sOutput of the instance at sAddress (<port>:<ip>), over HTTP. */
    static byte[] fetchResult(String sOutput, String sAddress) throws IOException {
        int i = sAddress.indexOf(':');
        try (InputStream in = new URL("http", sAddress.substring(i + 1), Integer.parseInt(sAddress.substring(0, i)),
                                      "/output/" + sOutput + "/result.xml").openStream()) {
            return in.readAllBytes();
        }
    }

    /** LOC.OUT_GETEXT A:<output> A:<port>:<ip> [A:multi]: the result document of the remote output, fetched into a tar file here. */
    static void outGetExtMulti(Session session, ServerRequest r) throws IOException {
        byte[] ab;
        try {
            ab = fetchResult(r.arg(0), r.arg(1));
        } catch (FileNotFoundException e) {
            session.nack(2, "LOC", "OUT_GETEXT no result in output " + r.arg(0) + " on " + r.arg(1));
            return;
        } catch (IOException | RuntimeException e) {
            session.nack(19, "SRV", "OUT_GETEXT connection to LCM refused: " + e.getMessage());
            return;
        }
        String sLocal = Questions.newOutput(session.getServer());
        if (sLocal == null) {
            session.nack(2, "LOC", "OUT_GETEXT no output can be made");
            return;
        }
        Files.write(session.getServer().resolve("output/" + sLocal + "/result.tar").toPath(), Admin.tar("result.xml", ab));
        session.ack("output/" + sLocal + "/result.tar");
    }
}
