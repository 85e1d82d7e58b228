// Stand-in for the OnePoint Diagnostics server (see Server.java): what it does
// for the service configurations (protocol.md §2.2, §2.4, §2.5, §3.2 C5, C20).
// The configuration files services/<subdir>/<name>@<owner>@<host>.txt are
// plain files under the root (EPIC DIR, MKDIR, DELETE and LOC.WRITEFILE in
// ServerFiles.java). LOC.TAR_CREATE A:<1 gzip|0> A:<tar path>, body of lines
// <path under the root>;<name in the tar>: the files packed into one tar file at
// that path (gzip-compressed with 1), which the client then gets over HTTP.
// LCM.GEN_CLOSE and LDF.GEN_CLOSE release what the socket holds open: its open
// output and connection (Questions.java), its open plan (Plans.java).

package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public class Configs {
    private final Server server;

    Configs(Server server) {
        this.server = server;
        server.register("LOC.TAR_CREATE", this::tarCreate);
        server.register("LCM.GEN_CLOSE", (s, r) -> release(s, "lcm.output", "lcm.connection"));
        server.register("LDF.GEN_CLOSE", (s, r) -> release(s, "ldf.plan"));
    }

    private static void release(Session session, String... asKeys) throws IOException {
        for (String s : asKeys) session.put(s, null);
        session.ack();
    }

    /** TAR_CREATE A:<gzip> A:<tar path>, body <src>;<name> lines: the tar of those files. */
    private void tarCreate(Session session, ServerRequest r) throws IOException {
        String[] asLines = r.text().split("\n");
        File tar = server.resolve(r.arg(1));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (String sLine : asLines) {
            String[] as = sLine.trim().split(";");
            File f = as.length == 2 ? server.resolve(as[0]) : null;
            if (f == null || !f.isFile() || as[1].length() == 0) {
                session.nack(2, "LOC", "TAR_CREATE no file for " + sLine.trim());
                return;
            }
            byte[] ab = Admin.tar(as[1], Files.readAllBytes(f.toPath()));
            bos.write(ab, 0, ab.length - 1024);   // without the end of the archive
        }
        if (tar == null || tar.isDirectory() || r.arg(1).endsWith("/")) {
            session.nack(2, "LOC", "TAR_CREATE invalid path " + r.arg(1));
            return;
        }
        tar.getParentFile().mkdirs();
        try (OutputStream out = "1".equals(r.arg(0)) ? new GZIPOutputStream(new FileOutputStream(tar)) : new FileOutputStream(tar)) {
            out.write(bos.toByteArray());
            out.write(new byte[1024]);
        }
        session.ack();
    }
}
