// Stand-in for the OnePoint Diagnostics server (see Server.java): its
// connections (profiles), templates and question repository, the LCM commands
// TPL_EXISTING, TPL_GET, TPL_BY_TYP, TYP_EXISTING, TYP_SUPPORTED, SYS_GET1,
// SYS_GET2, PRF_CREATE, PRF_PUT, PRF_GET, PRF_TEST, PRF_DELETE, PRF_RENAME,
// PRF_INFO, PRF_EXISTING and REP_RETRIEVE (protocol.md §2.4, §3.2 F1-F9).
// Files under the root:
//   templates/<template>.txt   lines "type <type>" (the template's types) and
//                              "<attributes>;<extra>;<NAME>=<default>" (its parameters;
//                              attributes m mandatory, p password, s string); # comments
//   repository/<template>.txt  the F9 lines of the template's questions
//   connections/<name>.txt     the profile <name>@<owner>@<host>: line 1 <template>\x01<type>,
//                              line 2 its F4 record, password (p) values kept as #!<base64>
//   tmp/                       the answer files whose paths the commands return
// The monitored machines are this machine: a host answers when it names this
// machine (localhost, its host name or one of its addresses); no other address
// is ever contacted. SYS_GET1 lists the names of this machine, SYS_GET2 what it
// has (the user the server runs as, the template's types); PRF_TEST accepts a
// profile whose mandatory parameters are filled and whose HOST answers.

package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class Profiles {
    private static final String SEP1 = "\u0001", SEP2 = "\u0002";
    private final Server server;

    Profiles(Server server) {
        this.server = server;
        server.register("LCM.TPL_EXISTING", (s, r) -> answerFile(s, "templates", String.join(SEP1, templates(null))));
        server.register("LCM.TPL_BY_TYP", (s, r) -> answerFile(s, "templates", String.join(SEP1, templates(r.arg(0)))));
        server.register("LCM.TYP_EXISTING", this::typExisting);
        server.register("LCM.TYP_SUPPORTED", this::typSupported);
        server.register("LCM.TPL_GET", this::tplGet);
        server.register("LCM.SYS_GET1", this::sysGet1);
        server.register("LCM.SYS_GET2", this::sysGet2);
        server.register("LCM.PRF_CREATE", this::prfCreate);
        server.register("LCM.PRF_PUT", this::prfPut);
        server.register("LCM.PRF_GET", this::prfGet);
        server.register("LCM.PRF_TEST", this::prfTest);
        server.register("LCM.PRF_DELETE", this::prfDelete);
        server.register("LCM.PRF_RENAME", this::prfRename);
        server.register("LCM.PRF_INFO", this::prfInfo);
        server.register("LCM.PRF_EXISTING", this::prfExisting);
        server.register("LCM.REP_RETRIEVE", this::repRetrieve);
    }

    // Templates ---------------------------------------------------------------

    /** A template as {types, record}: its types and its F5 record; null when there is none. */
    private Object[] template(String sName) throws IOException {
        File f = file("templates", sName);
        if (f == null || !f.isFile()) return null;
        Vector vTypes = new Vector(), vParams = new Vector();
        for (String s : Files.readAllLines(f.toPath(), Charset.defaultCharset())) {
            String[] as = s.split(";", 3);
            if (s.startsWith("type ")) vTypes.addElement(s.substring(5).trim());
            else if (!s.startsWith("#") && as.length == 3) vParams.addElement(String.join(SEP2, as));
        }
        return new Object[] { vTypes, encode(String.join(SEP1, vParams)) };
    }

    /** The templates of type sType (any type when null), sorted. */
    private Vector templates(String sType) throws IOException {
        Vector v = new Vector();
        String[] asNames = names("templates");
        for (int i = 0; i < asNames.length; i++) {
            Object[] t = template(asNames[i]);
            if (t != null && (sType == null || ((Vector) t[0]).contains(sType))) v.addElement(asNames[i]);
        }
        return v;
    }

    private void typExisting(Session session, ServerRequest r) throws IOException {
        Vector v = new Vector(), vTemplates = templates(null);
        for (int i = 0; i < vTemplates.size(); i++) {
            Vector vTypes = (Vector) template((String) vTemplates.elementAt(i))[0];
            for (int j = 0; j < vTypes.size(); j++)
                if (!v.contains(vTypes.elementAt(j))) v.addElement(vTypes.elementAt(j));
        }
        answerFile(session, "types", String.join(SEP1, v));
    }

    /** TYP_SUPPORTED A:<template>: its types on one line (F6). */
    private void typSupported(Session session, ServerRequest r) throws IOException {
        Object[] t = template(r.arg(0));
        if (t == null) session.nack(62, "LCM", "TYP_SUPPORTED no template " + r.arg(0));
        else answerFile(session, "types", String.join(SEP1, (Vector) t[0]));
    }

    /** TPL_GET A:<template>: its parameters with their defaults (F5). */
    private void tplGet(Session session, ServerRequest r) throws IOException {
        Object[] t = template(r.arg(0));
        if (t == null) session.nack(62, "LCM", "TPL_GET no template " + r.arg(0));
        else answerFile(session, "template", (String) t[1]);
    }

    // This machine ---------------------------------------------------------------

    /** SYS_GET1 A:<template>: the environments found, the names this machine answers to (F7). */
    private void sysGet1(Session session, ServerRequest r) throws IOException {
        if (template(r.arg(0)) == null) {
            session.nack(62, "LCM", "SYS_GET1 no template " + r.arg(0));
            return;
        }
        answerFile(session, "environments", "HOST=localhost\u0019This machine (loopback)\nHOST=" + Server.hostName()
                   + "\u0019" + osName());
    }

    /** SYS_GET2 A:<template> A:<host>: what the host has, when it answers (F8). */
    private void sysGet2(Session session, ServerRequest r) throws IOException {
        Object[] t = template(r.arg(0));
        if (t == null) {
            session.nack(62, "LCM", "SYS_GET2 no template " + r.arg(0));
        } else if (!isThisMachine(r.arg(1))) {
            session.nack(500, "LCM", notAnswering(r.arg(1)));
        } else {
            StringBuilder sb = new StringBuilder("USER=" + System.getProperty("user.name"));
            Vector vTypes = (Vector) t[0];
            for (int i = 0; i < vTypes.size(); i++) sb.append("\nQ_TYPE=").append(vTypes.elementAt(i));
            answerFile(session, "details", sb.toString());
        }
    }

    /** True when sHost names this machine: the stand-in reaches no other one. */
    static boolean isThisMachine(String sHost) {
        if (sHost == null) return false;
        sHost = sHost.trim().toLowerCase();
        String sName = Server.hostName().toLowerCase();
        if (sHost.equals("localhost") || sHost.equals(sName) || sName.startsWith(sHost + ".")) return true;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress a : Collections.list(ni.getInetAddresses()))
                    if (a.getHostAddress().toLowerCase().replaceFirst("%.*", "").equals(sHost)) return true;
        } catch (IOException e) {
            // no addresses known
        }
        return false;
    }

    private static String notAnswering(String sHost) {
        return "Host " + sHost + " does not answer (the stand-in server reaches this machine only)";
    }

    /** The name and version of this machine's system (/etc/os-release, else the Java properties). */
    private static String osName() {
        String s = System.getProperty("os.name") + " " + System.getProperty("os.version");
        try {
            for (String sLine : Files.readAllLines(new File("/etc/os-release").toPath()))
                if (sLine.startsWith("PRETTY_NAME=")) s = sLine.substring(12).replace("\"", "") + ", " + s;
        } catch (IOException e) {
            // not a Linux machine
        }
        return s.replace(';', ',');
    }

    // Profiles -----------------------------------------------------------------

    /** A profile as {<template>\x01<type>, record}, or null when there is none. */
    private String[] profile(String sName) throws IOException {
        File f = file("connections", sName);
        if (f == null || !f.isFile()) return null;
        List lines = Files.readAllLines(f.toPath(), Charset.defaultCharset());
        return new String[] { (String) lines.get(0), lines.size() > 1 ? (String) lines.get(1) : "" };
    }

    private void save(String sName, String sInfo, String sRecord) throws IOException {
        File f = file("connections", sName);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (sInfo + "\n" + sRecord + "\n").getBytes(Charset.defaultCharset()));
    }

    /** The record with each non-empty password (p) value as #!<base64>. */
    private static String encode(String sRecord) {
        String[] asEntries = sRecord.split(SEP1);
        for (int i = 0; i < asEntries.length; i++) {
            String[] as = asEntries[i].split(SEP2, 3);
            int j = as.length == 3 ? as[2].indexOf('=') : -1;
            if (j > 0 && as[0].indexOf('p') >= 0 && j + 1 < as[2].length())
                asEntries[i] = as[0] + SEP2 + as[1] + SEP2 + as[2].substring(0, j + 1) + "#!"
                    + Base64.getEncoder().encodeToString(as[2].substring(j + 1).getBytes(Charset.defaultCharset()));
        }
        return String.join(SEP1, asEntries);
    }

    /** PRF_CREATE A:<name> A:<template> A:<type>: a profile with the template's defaults. */
    private synchronized void prfCreate(Session session, ServerRequest r) throws IOException {
        Object[] t = template(r.arg(1));
        if (file("connections", r.arg(0)) == null)
            session.nack(63, "LCM", "PRF_CREATE invalid connection name " + r.arg(0));
        else if (profile(r.arg(0)) != null)
            session.nack(61, "LCM", "PRF_CREATE connection " + r.arg(0) + " already existing");
        else if (t == null || !((Vector) t[0]).contains(r.arg(2)))
            session.nack(62, "LCM", "PRF_CREATE no template " + r.arg(1) + " of type " + r.arg(2));
        else {
            save(r.arg(0), r.arg(1) + SEP1 + r.arg(2), (String) t[1]);
            session.ack();
        }
    }

    /** PRF_PUT A:<name>, body: the record (F4, passwords in clear). */
    private synchronized void prfPut(Session session, ServerRequest r) throws IOException {
        String sRecord = r.text();
        String[] asProfile = profile(r.arg(0));
        if (asProfile == null) {
            session.nack(62, "LCM", "Profile not found");
            return;
        }
        String[] asEntries = sRecord.split(SEP1);
        for (int i = 0; i < asEntries.length; i++) {
            String[] as = asEntries[i].split(SEP2, 3);
            if (as.length < 3 || as[0].length() == 0 || as[1].length() == 0 || as[2].indexOf('=') <= 0) {
                session.nack(63, "LCM", "PRF_PUT invalid entry " + asEntries[i].replace(SEP2, "|"));
                return;
            }
        }
        save(r.arg(0), asProfile[0], encode(sRecord));
        session.ack();
    }

    /** PRF_GET A:<name>: a temporary file with the record, which the client deletes. */
    private void prfGet(Session session, ServerRequest r) throws IOException {
        String[] asProfile = profile(r.arg(0));
        if (asProfile == null) session.nack(62, "LCM", "Profile not found");
        else answerFile(session, "profile", asProfile[1]);
    }

    /** PRF_TEST A:<name>: its mandatory parameters are filled and its HOST answers. */
    private void prfTest(Session session, ServerRequest r) throws IOException {
        String[] asProfile = profile(r.arg(0));
        String sReason = asProfile == null ? "Profile not found" : null;
        String[] asEntries = asProfile == null ? new String[0] : asProfile[1].split(SEP1);
        for (int i = 0; i < asEntries.length && sReason == null; i++) {
            String[] as = asEntries[i].split(SEP2, 3);
            int j = as.length == 3 ? as[2].indexOf('=') : -1;
            if (j <= 0) continue;
            String sParam = as[2].substring(0, j), sValue = as[2].substring(j + 1).trim();
            if (as[0].indexOf('m') >= 0 && sValue.length() == 0)
                sReason = "No value for mandatory parameter " + sParam;
            else if (sParam.equals("HOST") && !isThisMachine(sValue))
                sReason = notAnswering(sValue);
        }
        if (sReason != null) session.nack(500, "LCM", sReason);
        else session.ack();
    }

    private synchronized void prfDelete(Session session, ServerRequest r) throws IOException {
        File f = file("connections", r.arg(0));
        if (f != null && f.isFile() && f.delete()) session.ack();
        else session.nack(62, "LCM", "Profile not found");
    }

    /** PRF_RENAME A:<old> A:<new>. */
    private synchronized void prfRename(Session session, ServerRequest r) throws IOException {
        String[] asProfile = profile(r.arg(0));
        if (asProfile == null) {
            session.nack(62, "LCM", "Profile not found");
        } else if (file("connections", r.arg(1)) == null || profile(r.arg(1)) != null) {
            session.nack(61, "LCM", "PRF_RENAME connection " + r.arg(1) + " already existing");
        } else {
            save(r.arg(1), asProfile[0], asProfile[1]);
            file("connections", r.arg(0)).delete();
            session.ack();
        }
    }

    /** PRF_INFO A:_ALL_ (every profile, F2) or A:<name> (F3): <name>\x01<template>\x01<type>. */
    private void prfInfo(Session session, ServerRequest r) throws IOException {
        boolean bAll = "_ALL_".equals(r.arg(0));
        String[] asNames = bAll ? names("connections") : new String[] { r.arg(0) };
        Vector v = new Vector();
        for (int i = 0; i < asNames.length; i++) {
            String[] asProfile = profile(asNames[i]);
            if (asProfile != null) v.addElement(asNames[i] + SEP1 + asProfile[0]);
        }
        if (v.size() > 0) answerFile(session, "info", String.join("\n", v));
        else if (bAll) session.ack();
        else session.nack(62, "LCM", "Profile not found");
    }

    /** PRF_EXISTING: the names of all profiles on one line (F1); ACK alone when there are none. */
    private void prfExisting(Session session, ServerRequest r) throws IOException {
        String[] asNames = names("connections");
        if (asNames.length > 0) answerFile(session, "profiles", String.join(SEP1, asNames));
        else session.ack();
    }

    /** REP_RETRIEVE A:<template> A:<type>: the repository lines of that template and type (F9). */
    private void repRetrieve(Session session, ServerRequest r) throws IOException {
        File f = file("repository", r.arg(0));
        Vector v = new Vector();
        if (f != null && f.isFile())
            for (String s : Files.readAllLines(f.toPath(), Charset.defaultCharset())) {
                String[] as = s.split(":");
                if (as.length > 2 && as[1].equals(r.arg(0)) && as[2].equals(r.arg(1))) v.addElement(s);
            }
        if (v.size() > 0) answerFile(session, "repository", String.join("\n", v));
        else session.nack(62, "LCM", "REP_RETRIEVE no questions for template " + r.arg(0) + " of type " + r.arg(1));
    }

    // Files ----------------------------------------------------------------------

    /** <dir>/<name>.txt under the root, or null for a name that is no plain file name. */
    private File file(String sDir, String sName) {
        if (sName == null || sName.length() == 0 || sName.startsWith(".") || sName.indexOf('/') >= 0
            || sName.indexOf('\\') >= 0) return null;
        return server.resolve(sDir + "/" + sName + ".txt");
    }

    /** The names of the .txt files in a directory of the root, sorted. */
    private String[] names(String sDir) {
        File dir = server.resolve(sDir);
        String[] as = dir == null ? null : dir.list((d, s) -> s.endsWith(".txt") && !s.startsWith("."));
        if (as == null) return new String[0];
        for (int i = 0; i < as.length; i++) as[i] = as[i].substring(0, as[i].length() - 4);
        Arrays.sort(as);
        return as;
    }

    /** Writes an answer file under tmp/ (one per command kind and session) and answers its path. */
    private void answerFile(Session session, String sKind, String sContent) throws IOException {
        String sPath = "tmp/" + sKind + "-" + Integer.toHexString(System.identityHashCode(session)) + ".txt";
        File f = server.resolve(sPath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (sContent + "\n").getBytes(Charset.defaultCharset()));
        session.ack(sPath);
    }
}
