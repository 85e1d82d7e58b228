// Stand-in for the OnePoint Diagnostics server (see Server.java): one question
// step on one connection, the LCM commands OUT_UNIQUE, OUT_OPEN, OUT_CLOSE,
// OUT_DELETE, OUT_GETEXT (also as LOC.OUT_GETEXT), CON_OPEN, CON_CLOSE,
// LCM_EXEC, LCM_KILL and QST_GET (protocol.md §1.5, §1.7, §2.4). A question is
// the file questions/<name>.xml under the root, in the format LxQuestion reads. In place of the monitored
// machine, LCM_EXEC runs the question's program on this machine: the command
// line "<q_prog_name> <q_prog_arg>[ <step argument>]" through sh -c, in the
// root, its output and error text into the files q_out_name and q_err_name of
// the output. Each output line is one answer row, split at blanks into the
// question's columns (the last column takes the rest of the line).
// An output is the directory output/<name>/; LCM_EXEC adds to its result
// document result.xml, in the format wrapDom reads (OUT_GETEXT names it on its
// 2nd line), under the connection: the question and its rows, or, when the
// program is killed or ends with another exit code than q_exit_code (default
// 0), an event with the error text, which the NACK of LCM_EXEC carries as well.
// Plans.java runs the steps of a plan the same way (run).
// Per socket (Session state): the open output (OUT_OPEN) and connection
// (CON_OPEN) that LCM_EXEC uses, and its running program. LCM_EXEC answers
// from a thread of its own when the program ends, so the socket is read
// meanwhile; LCM_KILL (never answered) ends the program, and the pending
// LCM_EXEC answers NACK "Question <name> killed". The step's timeout is not applied.

package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Questions {
    private static final String OUTPUT = "lcm.output", CONNECTION = "lcm.connection";
    private static final String STEP = "lcm.step";
    private final Server server;

    Questions(Server server) {
        this.server = server;
        server.register("LCM.OUT_UNIQUE", this::outUnique);
        server.register("LCM.OUT_OPEN", this::outOpen);
        server.register("LCM.OUT_CLOSE", (session, r) -> close(session, r, OUTPUT));
        server.register("LCM.OUT_DELETE", this::outDelete);
        server.register("LCM.OUT_GETEXT", this::outGetExt);
        server.register("LOC.OUT_GETEXT", (s, r) -> { if (r.arg(1) != null) Remote.outGetExtMulti(s, r); else outGetExt(s, r); });
        server.register("LCM.CON_OPEN", this::conOpen);
        server.register("LCM.CON_CLOSE", (session, r) -> close(session, r, CONNECTION));
        server.register("LCM.LCM_EXEC", this::exec);
        server.register("LCM.LCM_KILL", this::kill);
        server.register("LCM.QST_GET", this::question);
    }

    /** The directory of the output sName, or null when there is none. */
    static File output(Server server, String sName) {
        File f = server.resolve("output/" + sName);
        return f != null && new File(server.getRoot(), "output").equals(f.getParentFile()) && f.isDirectory() ? f : null;
    }

    /** A new empty output out<n>; null when it cannot be made. */
    static synchronized String newOutput(Server server) {
        File outputs = new File(server.getRoot(), "output");
        outputs.mkdirs();
        int i = 1;
        while (new File(outputs, "out" + i).exists()) i++;
        return new File(outputs, "out" + i).mkdir() ? "out" + i : null;
    }

    /** OUT_UNIQUE: a new empty output out<n>. */
    private void outUnique(Session session, ServerRequest r) throws IOException {
        String sOutput = newOutput(server);
        if (sOutput != null) session.ack(sOutput);
        else session.nack(2, "LCM", "OUT_UNIQUE cannot create an output");
    }

    private void outOpen(Session session, ServerRequest r) throws IOException {
        if (output(server, r.arg(0)) == null) {
            session.nack(2, "LCM", "OUT_OPEN output " + r.arg(0) + " not found");
            return;
        }
        session.put(OUTPUT, r.arg(0));
        session.ack();
    }

    /** OUT_CLOSE, CON_CLOSE: the output or connection is no longer the open one. */
    private void close(Session session, ServerRequest r, String sKey) throws IOException {
        if (r.arg(0) != null && r.arg(0).equals(session.get(sKey))) session.put(sKey, null);
        session.ack();
    }

    private void outDelete(Session session, ServerRequest r) throws IOException {
        File f = output(server, r.arg(0));
        if (f != null)
            try (Stream<File> files = Files.walk(f.toPath()).map(p -> p.toFile())) {
                files.sorted(Comparator.reverseOrder()).forEach(File::delete);
            }
        session.ack();
    }

    /** OUT_GETEXT: the output's name, then the path of its result document. */
    private void outGetExt(Session session, ServerRequest r) throws IOException {
        File f = output(server, r.arg(0));
        if (f == null || !new File(f, "result.xml").isFile())
            session.nack(2, "LCM", "OUT_GETEXT no result in output " + r.arg(0));
        else
            session.ack(r.arg(0), "output/" + r.arg(0) + "/result.xml");
    }

    private void conOpen(Session session, ServerRequest r) throws IOException {
        if (!profileExists(server, r.arg(0))) {
            session.nack(62, "LCM", "Profile " + r.arg(0) + " not found");
            return;
        }
        session.put(CONNECTION, r.arg(0));
        session.ack();
    }

    /** The connection's profile is on the server (Profiles.java: connections/<name>.txt). */
    static boolean profileExists(Server server, String sProfile) {
        File f = sProfile == null || sProfile.indexOf('/') >= 0 ? null : server.resolve("connections/" + sProfile + ".txt");
        return f != null && f.isFile();
    }

    /** QST_GET A:<group> A:<question>.xml: the path of the question's definition. */
    private void question(Session session, ServerRequest r) throws IOException {
        File f = server.resolve("questions/" + r.arg(1));
        if (f == null || !f.isFile()) session.nack(3, "LCM", "QST_GET question " + r.arg(1) + " not found");
        else session.ack("questions/" + r.arg(1));
    }

    /** The definition of the question sName (questions/<name>.xml), or null when there is none. */
    static Element question(Server server, String sName) {
        File f = sName == null ? null : server.resolve("questions/" + sName + ".xml");
        try {
            return f != null && f.isFile() ? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** LCM_EXEC A:<timeout> A:<question> A:<group> A:<component> A:<connection> [A:<argument>]. */
    private void exec(Session session, ServerRequest r) throws IOException {
        String sOutput = (String) session.get(OUTPUT);
        File out = sOutput == null ? null : output(server, sOutput);
        if (out == null) {
            session.nack(4, "LCM", "LCM_EXEC no output open");
        } else if (r.arg(4) == null || !r.arg(4).equals(session.get(CONNECTION))) {
            session.nack(5, "LCM", "LCM_EXEC connection " + r.arg(4) + " not open");
        } else if (session.get(STEP) != null) {
            session.nack(6, "LCM", "LCM_EXEC a step is running");
        } else if (question(server, r.arg(1)) == null) {
            session.nack(3, "LCM", "LCM_EXEC question " + r.arg(1) + " not found");
        } else {
            Step step = new Step();
            session.put(STEP, step);
            Thread t = new Thread(() -> {
                String sError = run(server, out, r.arg(1), r.arg(4), r.arg(5), session.sUser, step);
                session.put(STEP, null);
                try {
                    if (sError == null) session.ack();
                    else session.nack(7, "LCM", sError.replace(';', ',').replaceAll("\\s+", " "));
                } catch (IOException e) {
                    // the client went away
                }
            }, "standin-step");
            t.setDaemon(true);
            t.start();
        }
    }

    /** LCM_KILL: ends the running program; no answer. */
    private void kill(Session session, ServerRequest r) {
        Step step = (Step) session.get(STEP);
        if (step != null) step.kill();
    }

    /** The program of a running question; kill() ends it, at once or as soon as it starts. */
    static class Step {
        private Process p;
        private boolean bKilled;

        synchronized void kill() {
            bKilled = true;
            if (p != null) {
                p.descendants().forEach(ProcessHandle::destroy);
                p.destroy();
            }
        }

        synchronized boolean isKilled() {
            return bKilled;
        }

        private synchronized void started(Process p) {
            this.p = p;
            if (bKilled) kill();
        }
    }

    /**
     * Runs the question sQuestion (argument sArg, or null) on the connection sProfile (which the caller
     * has checked) for sUser,
     * into the output out, and adds the result to its result document under the connection;
     * the error text, or null. step ends the program when it is killed.
     */
    static String run(Server server, File out, String sQuestion, String sProfile, String sArg, String sUser, Step step) {
        try {
            Element q = question(server, sQuestion);
            if (q == null) return "Question " + sQuestion + " not found";
            File fOut = new File(out, text(q, "q_out_name", sQuestion + ".out"));
            File fErr = new File(out, text(q, "q_err_name", sQuestion + ".err"));
            ProcessBuilder pb = new ProcessBuilder("sh", "-c", text(q, "q_prog_name", "") + " "
                + text(q, "q_prog_arg", "") + (sArg != null ? " " + sArg : ""));
            pb.directory(server.getRoot()).redirectOutput(fOut).redirectError(fErr);
            String sStart = now("yyyy-MM-dd HH:mm:ss");
            Process p = pb.start();
            step.started(p);
            int iExit = p.waitFor();
            String sError = null;
            if (step.isKilled()) {
                sError = "Question " + sQuestion + " killed";
            } else if (!String.valueOf(iExit).equals(text(q, "q_exit_code", "0"))) {
                sError = new String(Files.readAllBytes(fErr.toPath()), Charset.defaultCharset()).trim();
                if (sError.length() == 0) sError = text(q, "q_prog_name", "") + " ended with exit code " + iExit;
            }

            File fResult = new File(out, "result.xml");
            Document doc = fResult.isFile() ? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fResult)
                                            : DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element scan = doc.getDocumentElement() != null ? doc.getDocumentElement()
                                                            : (Element) doc.appendChild(doc.createElement("scan"));
            Element con = null;
            for (Node n = scan.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && sProfile.equals(((Element) n).getAttribute("name"))) con = (Element) n;
            if (con == null) {
                con = (Element) scan.appendChild(doc.createElement("connection"));
                con.setAttribute("name", sProfile);
            }
            if (sError == null) {
                Element qu = (Element) con.appendChild(doc.createElement("question"));
                StringBuilder sbColumns = new StringBuilder();
                NodeList nl = q.getElementsByTagName("q_col_name");
                for (int i = 0; i < nl.getLength(); i++)
                    sbColumns.append(i > 0 ? ";" : "").append(nl.item(i).getTextContent());
                StringBuilder sbGraphs = new StringBuilder();
                nl = q.getElementsByTagName("q_graphs");
                for (Node n = nl.getLength() > 0 ? nl.item(0).getFirstChild() : null; n != null; n = n.getNextSibling())
                    if (n instanceof Element)
                        sbGraphs.append(sbGraphs.length() > 0 ? ";" : "").append(n.getNodeName().substring(2).toUpperCase())
                                .append('(').append(n.getTextContent().trim()).append(')');
                qu.setAttribute("nr", q.getAttribute("q_nr"));
                qu.setAttribute("version", q.getAttribute("q_version"));
                qu.setAttribute("short", text(q, "q_s_desc", sQuestion));
                qu.setAttribute("long", text(q, "q_l_desc", ""));
                qu.setAttribute("presentation", q.getAttribute("q_presentation"));
                qu.setAttribute("columns", sbColumns.toString());
                qu.setAttribute("graphs", sbGraphs.toString());
                qu.setAttribute("start", sStart);
                qu.setAttribute("end", now("yyyy-MM-dd HH:mm:ss"));
                int nCols = Math.max(1, q.getElementsByTagName("q_col_name").getLength());
                List<String> vLines = Files.readAllLines(fOut.toPath(), Charset.defaultCharset());
                for (String sLine : vLines) {
                    if (sLine.trim().length() == 0) continue;
                    Element row = (Element) qu.appendChild(doc.createElement("row"));
                    for (String s : sLine.trim().split("\\s+", nCols))
                        row.appendChild(doc.createElement("col")).setTextContent(s);
                }
            } else {
                Element ev = (Element) con.appendChild(doc.createElement("event"));
                ev.setAttribute("type", step.isKilled() ? "w" : "c");
                ev.setAttribute("nr", q.getAttribute("q_nr"));
                ev.setAttribute("program", text(q, "q_prog_name", ""));
                ev.setAttribute("code", sProfile);
                ev.setAttribute("host", InetAddress.getLocalHost().getHostName());
                ev.setAttribute("date", now("yyyy-MM-dd"));
                ev.setAttribute("time", now("HH:mm:ss"));
                ev.setAttribute("osuser", System.getProperty("user.name"));
                ev.setAttribute("user", sUser == null ? "" : sUser);
                ev.setAttribute("reference", out.getName());
                ev.setTextContent(sError);
            }
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(fResult));
            return sError;
        } catch (Exception e) {
            return "LCM_EXEC " + e;
        }
    }

    /** The text of the question's child element sName, or sDefault when it is missing or empty. */
    static String text(Element q, String sName, String sDefault) {
        NodeList nl = q.getElementsByTagName(sName);
        String s = nl.getLength() > 0 ? nl.item(0).getTextContent().trim() : "";
        return s.length() > 0 ? s : sDefault;
    }

    static String now(String sFormat) {
        return new SimpleDateFormat(sFormat).format(new Date());
    }
}
