// Stand-in for the OnePoint Diagnostics server (see Server.java): its
// administration commands (protocol.md §1.5, §2.2, §2.3, §6).
// LOC.IPF_GET / IPF_PUT: the IP address filters, the file ipfilter.txt in its
// root, one filter a line: <components>;<address>;<mask> (SRV, LDF, LCM, LCS).
// LOC.OUT_IMPORT / OUT_DISPLAY: the output containers in sysview/. A container
// is a tar holding the result document of one output (the XML that wrapDom
// reads). An import unpacks the uploaded .tar or .tar.gz and stores each
// document in it as the container sysview/<prefix>-<name>@<profile>.tar; a
// display unpacks a container's document to display/<container>/ and answers
// its path. LOC.AUTO_UPD and AUTO_STAT: it knows no licence server, domain or
// update server, so the licence request (L) is always refused, the update check
// and download (3, 4) are refused with code 13, and nothing is ever downloaded
// or installed (5, I); AUTO_STAT reports no download running (100 % done).
// LOC.GEN_STOP gets no answer, as the client reads none.

package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class Admin {
    static final String IP_FILTERS = "ipfilter.txt";

    private final Server server;

    Admin(Server server) {
        this.server = server;
        server.register("LOC.IPF_GET", this::ipfGet);
        server.register("LOC.IPF_PUT", this::ipfPut);
        server.register("LOC.OUT_IMPORT", this::outImport);
        server.register("LOC.OUT_DISPLAY", this::outDisplay);
        server.register("LOC.AUTO_UPD", this::autoUpdate);
        server.register("LOC.AUTO_STAT", (session, r) -> session.ack("100"));
        server.register("LOC.GEN_STOP", (session, r) -> {});
    }

    /** IPF_GET: the path of the filter file; no line when there is none. */
    private void ipfGet(Session session, ServerRequest r) throws IOException {
        session.ack(new File(server.getRoot(), IP_FILTERS).isFile() ? IP_FILTERS : null);
    }

    /** IPF_PUT, body of filter lines: the new filter file. */
    private void ipfPut(Session session, ServerRequest r) throws IOException {
        Files.write(new File(server.getRoot(), IP_FILTERS).toPath(), r.text().getBytes(Charset.defaultCharset()));
        session.ack();
    }

    /** OUT_IMPORT A:<profile> A:<prefix>, body of a .tar or .tar.gz: one container per document in it. */
    private void outImport(Session session, ServerRequest r) throws IOException {
        byte[] ab = r.body();
        String sProfile = r.arg(0), sPrefix = r.arg(1);
        if (sProfile == null || sPrefix == null || (sProfile + sPrefix).matches(".*[/\\\\@].*")) {
            session.nack(1, "LOC", "LOC.OUT_IMPORT invalid profile or prefix");
            return;
        }
        Vector vEntries = documents(ab);
        if (vEntries.isEmpty()) {
            session.nack(1, "LOC", "LOC.OUT_IMPORT no output structure in the container");
            return;
        }
        File dir = new File(server.getRoot(), "sysview");
        dir.mkdirs();
        for (int i = 0; i < vEntries.size(); i++) {
            Object[] entry = (Object[]) vEntries.elementAt(i);
            String sName = (String) entry[0];
            String sBase = sName.substring(0, sName.length() - 4).replace('@', '-');
            Files.write(new File(dir, sPrefix + "-" + sBase + "@" + sProfile + ".tar").toPath(),
                        tar(sName, (byte[]) entry[1]));
        }
        session.ack();
    }

    /** OUT_DISPLAY A:sysview/<container>: the path of its document, unpacked under display/. */
    private void outDisplay(Session session, ServerRequest r) throws IOException {
        File f = server.resolve(r.arg(0));
        Vector vEntries = f != null && f.isFile() ? documents(Files.readAllBytes(f.toPath())) : new Vector();
        if (vEntries.isEmpty()) {
            session.nack(1, "LOC", "OUT_DISPLAY no service file in " + r.arg(0));
            return;
        }
        Object[] entry = (Object[]) vEntries.elementAt(0);
        String sPath = "display/" + f.getName().replaceFirst("\\.tar.*$", "") + "/" + entry[0];
        File out = new File(server.getRoot(), sPath);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), (byte[]) entry[1]);
        session.ack(sPath);
    }

    /** LOC.AUTO_UPD A:<code> ...: no licence, domain or update server is known here. */
    private void autoUpdate(Session session, ServerRequest r) throws IOException {
        String sCode = r.arg(0) == null ? "" : r.arg(0);
        if (sCode.equals("D") || sCode.equals("S") || sCode.equals("l") || sCode.equals("O") || sCode.equals("LDF")) {
            session.ack();
        } else if (sCode.equals("L")) {
            session.nack(16, "LOC", "AUTO_UPD.No licence server: the stand-in server holds no licence");
        } else if (sCode.equals("3") || sCode.equals("4")) {
            session.nack(13, "LOC", "AUTO_UPD no update server for the stand-in server");
        } else if (sCode.equals("5") || sCode.equals("I")) {
            session.nack(1, "LOC", "AUTO_UPD no updates downloaded to the stand-in server");
        } else {
            session.nack(1, "LOC", "AUTO_UPD " + sCode + " not available on the stand-in server");
        }
    }

    /** The XML documents of a .tar or .tar.gz: {name without directory, content}; none when it is neither. */
    static Vector documents(byte[] ab) {
        Vector v = new Vector();
        try {
            if (ab.length > 2 && ab[0] == (byte) 0x1f && ab[1] == (byte) 0x8b)
                ab = new GZIPInputStream(new ByteArrayInputStream(ab)).readAllBytes();
            for (int i = 0; i + 512 <= ab.length && ab[i] != 0; ) {
                String sName = field(ab, i, 100);
                int iSize = Integer.parseInt(field(ab, i + 124, 12).trim(), 8);
                byte type = ab[i + 156];
                i += 512;
                if ((type == '0' || type == 0) && sName.endsWith(".xml"))
                    v.addElement(new Object[] { sName.substring(sName.lastIndexOf('/') + 1),
                                                Arrays.copyOfRange(ab, i, i + iSize) });
                i += (iSize + 511) / 512 * 512;
            }
        } catch (IOException | RuntimeException e) {
            v.removeAllElements();    // not a tar
        }
        return v;
    }

    private static String field(byte[] ab, int iOffset, int iLength) {
        String s = new String(ab, iOffset, iLength, StandardCharsets.ISO_8859_1);
        int i = s.indexOf(0);
        return i < 0 ? s : s.substring(0, i);
    }

    /** A ustar archive of one file. */
    static byte[] tar(String sName, byte[] ab) {
        byte[] header = new byte[512];
        String[] asFields = { sName, "0000644", "0000000", "0000000", String.format("%011o", ab.length),
                              String.format("%011o", System.currentTimeMillis() / 1000), "        " };
        int[] aiOffsets = { 0, 100, 108, 116, 124, 136, 148 };
        for (int i = 0; i < asFields.length; i++)
            put(header, aiOffsets[i], asFields[i]);
        header[156] = '0';
        put(header, 257, "ustar\00000");
        int iSum = 0;
        for (int i = 0; i < header.length; i++)
            iSum += header[i] & 0xff;
        put(header, 148, String.format("%06o\0", iSum));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.writeBytes(header);
        bos.writeBytes(ab);
        bos.writeBytes(new byte[(512 - ab.length % 512) % 512 + 1024]);
        return bos.toByteArray();
    }

    private static void put(byte[] ab, int iOffset, String s) {
        byte[] abField = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(abField, 0, ab, iOffset, abField.length);
    }
}
