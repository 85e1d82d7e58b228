// Stand-in for the OnePoint Diagnostics server (see Server.java): its file
// commands on the files under its root, never outside it (protocol.md §1.3,
// §1.6, §2.6). LOC.WRITEFILE in both framings (LxmpConnection "C:<n> text|bin",
// epicNetLib "C: <n> binary"), and the EPIC commands PWD, HOSTNAME, UNAME, DIR,
// COPY, DELETE, MKDIR, RMDIR, RENAME, LOCKP, LOCKV. EPIC answers are one line,
// TRUE or FALSE for the commands that change something; DIR answers entry lines
// F|D;<name>;<size>;<date time> and a blank line (only the blank line when the
// path does not exist or the directory is empty).

package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class ServerFiles {
    private final Server server;

    ServerFiles(Server server) {
        this.server = server;
        server.register("LOC.WRITEFILE", this::writeFile);
        server.register("EPIC.PWD", this::pwd);
        server.register("EPIC.HOSTNAME", this::hostname);
        server.register("EPIC.UNAME", this::uname);
        server.register("EPIC.DIR", this::dir);
        server.register("EPIC.COPY", this::copy);
        server.register("EPIC.DELETE", this::delete);
        server.register("EPIC.MKDIR", this::mkdir);
        server.register("EPIC.RMDIR", this::rmdir);
        server.register("EPIC.RENAME", this::rename);
        server.register("EPIC.LOCKP", this::lockp);
        server.register("EPIC.LOCKV", this::lockv);
    }

    /** LOC.WRITEFILE A:<path>, body of C bytes: the file under the root. */
    private void writeFile(Session session, ServerRequest r) throws IOException {
        byte[] ab = r.body();
        File f = server.resolve(r.arg(0));
        if (r.arg(0) == null || f == null || f.isDirectory()) {
            session.nack(1, "LOC", "WRITEFILE invalid path " + r.arg(0));
            return;
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ab);
        session.ack();
    }

    private void pwd(Session session, ServerRequest r) throws IOException {
        session.reply(server.getRoot().getPath());
    }

    private void hostname(Session session, ServerRequest r) throws IOException {
        String sName;
        try {
            sName = InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            sName = "FALSE";
        }
        session.reply(sName);
    }

    /** The OS name first, as uname -s -n -r -m gives it. */
    private void uname(Session session, ServerRequest r) throws IOException {
        session.reply(System.getProperty("os.name") + " " + Server.hostName() + " " + System.getProperty("os.version")
                      + " " + System.getProperty("os.arch"));
    }

    private void dir(Session session, ServerRequest r) throws IOException {
        Vector vLines = new Vector();
        File f = server.resolve(r.arg(0));
        if (f != null && f.isDirectory()) {
            String[] asNames = f.list();
            Arrays.sort(asNames);
            for (int i = 0; i < asNames.length; i++) {
                File entry = server.resolve(r.arg(0) + "/" + asNames[i]);
                if (entry != null) vLines.addElement(entryLine(entry));
            }
        } else if (f != null && f.isFile()) {
            vLines.addElement(entryLine(f));
        }
        session.replyLines(vLines);
    }

    private static String entryLine(File f) {
        String sDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.lastModified()));
        return (f.isDirectory() ? "D;" : "F;") + f.getName() + ";" + (f.isDirectory() ? 0 : f.length()) + ";" + sDate;
    }

    /** COPY <file>|<directory or file>. */
    private void copy(Session session, ServerRequest r) throws IOException {
        File[] af = twoPaths(r.arg(0));
        boolean bOK = false;
        if (af != null && af[0].isFile()) {
            File target = af[1].isDirectory() ? new File(af[1], af[0].getName()) : af[1];
            if (server.resolve(relative(target)) != null) {
                Files.copy(af[0].toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                bOK = true;
            }
        }
        session.reply(bOK ? "TRUE" : "FALSE");
    }

    private void delete(Session session, ServerRequest r) throws IOException {
        File f = server.resolve(r.arg(0));
        session.reply(f != null && f.isFile() && f.delete() ? "TRUE" : "FALSE");
    }

    private void mkdir(Session session, ServerRequest r) throws IOException {
        File f = server.resolve(r.arg(0));
        session.reply(f != null && f.mkdirs() ? "TRUE" : "FALSE");
    }

    /** RMDIR: an empty directory only. */
    private void rmdir(Session session, ServerRequest r) throws IOException {
        File f = server.resolve(r.arg(0));
        boolean bOK = f != null && !f.equals(server.getRoot()) && f.isDirectory() && f.delete();
        session.reply(bOK ? "TRUE" : "FALSE");
    }

    /** RENAME <old>|<new>. */
    private void rename(Session session, ServerRequest r) throws IOException {
        File[] af = twoPaths(r.arg(0));
        boolean bOK = af != null && af[0].exists() && !af[0].equals(server.getRoot())
                      && !af[1].exists() && af[0].renameTo(af[1]);
        session.reply(bOK ? "TRUE" : "FALSE");
    }

    /** LOCKP <n>: the server-wide lock n for this session; FALSE while another session holds it. */
    private void lockp(Session session, ServerRequest r) throws IOException {
        session.reply(server.lock(session, r.arg(0)) ? "TRUE" : "FALSE");
    }

    /** LOCKV [<n>]: releases the lock n, or all this session's locks. */
    private void lockv(Session session, ServerRequest r) throws IOException {
        server.unlock(session, r.arg(0).length() > 0 ? r.arg(0) : null);
        session.reply("TRUE");
    }

    /** "<a>|<b>" as two files under the root, or null. */
    private File[] twoPaths(String sArg) {
        int i = sArg.indexOf('|');
        if (i < 0) return null;
        File a = server.resolve(sArg.substring(0, i).trim());
        File b = server.resolve(sArg.substring(i + 1).trim());
        return a == null || b == null ? null : new File[] { a, b };
    }

    private String relative(File f) {
        return server.getRoot().toPath().relativize(f.toPath()).toString();
    }
}
