// Stand-in for the OnePoint Diagnostics server (see Server.java): its plans
// (scans) and their runs, the LDF commands PLN_OPEN, PLN_GET, PLN_PUT,
// PLN_CHECK, PLN_CLEAN, PLN_CLOSE, PLN_DELETE, PLN_EXEC, PLN_EXISTING,
// PLN_ACTIVE, PLN_PROGRESS, PLN_LOGFILE, PLN_KILL, PLN_LIMIT and PLN_RESET,
// and the LCM commands OUT_GET, OUT_SAVE and LCM_PUTXML (protocol.md §2.4,
// §2.5, §3.2 F11, F12, PS); the runs of tasks (Tasks.java) through runTask.
// A plan is the file plans/<name>.txt under the root, one step a line (F11):
//   <component>:<question>:<connection>:<repeat>:<interval s>:0:<start>:<end>:<argument>
// predefined plans have a bare name, customized ones <name>@<user>@<host>.
// Per socket (Session state): the plan PLN_OPEN opened, which PLN_GET, PLN_PUT,
// PLN_CHECK, PLN_EXEC and PLN_DELETE work on; PLN_CLOSE and PLN_CLEAN release it.
// A run of a plan is named <plan>-<seq> (the answer of PLN_OPEN). PLN_EXEC, or
// a task (runTask), starts it: it takes the steps' connections then (the
// client may delete its temporary ones after), waits for its start time (now,
// now+<seconds> or yyyyMMdd HHmmss) in state 12 (Step waiting), then runs each
// step's question on its connection as LCM_EXEC does (Questions.run), <repeat>
// times <interval> seconds apart, into the run's output: state 14 (Step busy)
// while a step runs, 13 (Step ready) after it, 15 (Execution finished) at the
// end, 16 (Scan killed) after PLN_KILL. A failing step is an event in the output
// and a line in the log plans/<plan>-<seq>.log. A run is kept, with its state and
// progress lines (PLN_PROGRESS, PLN_ACTIVE), until PLN_RESET or PLN_DELETE.
// PLN_LIMIT counts the running and the waiting runs of a service. OUT_GET packs
// the files of an output into output/<name>/<name>.zip; OUT_SAVE keeps its
// result document as the system view sysview/<target>.tar; LCM_PUTXML adds a
// file to an output.

package standin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Element;

public class Plans {
    private static final String OPEN = "ldf.plan";   // {plan, run, type} opened on the socket
    private final Server server;
    private final Hashtable hRuns = new Hashtable();   // plan -> its Run
    private final Hashtable hSeq = new Hashtable();    // plan -> sequence number of its last run
    private static final Map hPlans = Collections.synchronizedMap(new WeakHashMap());   // server -> its Plans

    Plans(Server server) {
        this.server = server;
        hPlans.put(server, new WeakReference(this));
        server.register("LDF.PLN_OPEN", this::open);
        server.register("LDF.PLN_GET", this::get);
        server.register("LDF.PLN_PUT", this::put);
        server.register("LDF.PLN_CHECK", this::check);
        server.register("LDF.PLN_CLEAN", this::close);
        server.register("LDF.PLN_CLOSE", this::close);
        server.register("LDF.PLN_DELETE", this::delete);
        server.register("LDF.PLN_EXEC", this::exec);
        server.register("LDF.PLN_EXISTING", this::existing);
        server.register("LDF.PLN_ACTIVE", this::active);
        server.register("LDF.PLN_PROGRESS", this::progress);
        server.register("LDF.PLN_LOGFILE", this::logFile);
        server.register("LDF.PLN_KILL", this::kill);
        server.register("LDF.PLN_LIMIT", this::limit);
        server.register("LDF.PLN_RESET", this::reset);
        server.register("LCM.OUT_GET", this::outGet);
        server.register("LCM.OUT_SAVE", this::outSave);
        server.register("LCM.LCM_PUTXML", this::putXml);
    }

    /** The file of the plan sName, or null when that is no name of a plan. */
    private File plan(String sName) {
        return sName == null || sName.length() == 0 || sName.indexOf('/') >= 0 ? null : server.resolve("plans/" + sName + ".txt");
    }

    /** The steps of the plan sName, or null when it has none. */
    private String[] steps(String sName) throws IOException {
        File f = plan(sName);
        Vector v = new Vector();
        if (f != null && f.isFile())
            for (String s : Files.readAllLines(f.toPath(), Charset.defaultCharset()))
                if (s.trim().length() > 0) v.addElement(s.trim());
        return v.isEmpty() ? null : (String[]) v.toArray(new String[v.size()]);
    }

    /** The run sUnique (<plan>-<seq>), or null. */
    private Run run(String sUnique) {
        int i = sUnique == null ? -1 : sUnique.lastIndexOf('-');
        Run run = i < 0 ? null : (Run) hRuns.get(sUnique.substring(0, i));
        return run != null && run.sUnique.equals(sUnique) ? run : null;
    }

    /** The name of the next run of sPlan. */
    private String newRunName(String sPlan) {
        Integer seq = (Integer) hSeq.get(sPlan);
        return sPlan + "-" + String.format("%03d", seq == null ? 1 : seq.intValue() + 1);
    }

    /** PLN_OPEN A:<plan> A:<0 new customized | 1 existing customized | 2 predefined>: the run name. */
    private synchronized void open(Session session, ServerRequest r) throws IOException {
        File f = plan(r.arg(0));
        Run run = f == null ? null : (Run) hRuns.get(r.arg(0));
        if (f == null) {
            session.nack(2, "LDF", "PLN_OPEN invalid plan name " + r.arg(0));
        } else if ("0".equals(r.arg(1)) && f.isFile()) {
            session.nack(12, "LDF", "plan in wrong state;" + (run == null ? 1 : run.state()));
        } else if (!"0".equals(r.arg(1)) && !f.isFile()) {
            session.nack(11, "LDF", "plan " + r.arg(0) + " not existing");
        } else {
            String sUnique = run != null ? run.sUnique : newRunName(r.arg(0));
            session.put(OPEN, new String[] { r.arg(0), sUnique, r.arg(1) });
            session.ack(sUnique);
        }
    }

    /** PLN_GET [A:<plan>]: the path of the plan's file (without argument: the open plan). */
    private void get(Session session, ServerRequest r) throws IOException {
        String[] open = (String[]) session.get(OPEN);
        String sPlan = r.arg(0) != null ? r.arg(0) : open != null ? open[0] : null;
        File f = plan(sPlan);
        if (f == null || !f.isFile()) session.nack(11, "LDF", "plan " + sPlan + " not existing");
        else session.ack("plans/" + sPlan + ".txt");
    }

    /** PLN_PUT, body of plan lines: the open customized plan's steps. */
    private void put(Session session, ServerRequest r) throws IOException {
        String sBody = r.text();
        String[] open = (String[]) session.get(OPEN);
        if (open == null || open[2].equals("2")) {
            session.nack(13, "LDF", "PLN_PUT no customized plan open");
        } else {
            plan(open[0]).getParentFile().mkdirs();
            Files.write(plan(open[0]).toPath(), sBody.getBytes(Charset.defaultCharset()));
            session.ack();
        }
    }

    /** PLN_CHECK: "<confirmed> <mandatory> <steps>" of the open plan; the steps whose question or connection is missing go to its log. */
    private void check(Session session, ServerRequest r) throws IOException {
        String[] open = (String[]) session.get(OPEN);
        String[] asSteps = open == null ? null : steps(open[0]);
        if (asSteps == null) {
            session.nack(13, "LDF", "PLN_CHECK no plan with steps open");
            return;
        }
        int nOk = 0;
        Vector vLog = new Vector();
        for (int i = 0; i < asSteps.length; i++) {
            String[] as = fields(asSteps[i]);
            if (Questions.question(server, as[1]) == null) vLog.addElement("Step " + (i + 1) + ": question " + as[1] + " not found");
            else if (!Questions.profileExists(server, as[2])) vLog.addElement("Step " + (i + 1) + ": connection " + as[2] + " not found");
            else nOk++;
        }
        Files.write(log(open[1]).toPath(), vLog);
        session.ack(nOk + " " + asSteps.length + " " + asSteps.length);
    }

    /** PLN_CLOSE, PLN_CLEAN: the open plan is released. */
    private void close(Session session, ServerRequest r) throws IOException {
        session.put(OPEN, null);
        session.ack();
    }

    /** PLN_DELETE: the open plan is deleted, with its ended run. */
    private synchronized void delete(Session session, ServerRequest r) throws IOException {
        String[] open = (String[]) session.get(OPEN);
        Run run = open == null ? null : (Run) hRuns.get(open[0]);
        if (open == null || !plan(open[0]).isFile()) {
            session.nack(13, "LDF", "PLN_DELETE no plan open");
        } else if (run != null && run.isActive()) {
            session.nack(12, "LDF", "plan in wrong state;" + run.state());
        } else {
            forget(open[0]);
            plan(open[0]).delete();
            session.put(OPEN, null);
            session.ack();
        }
    }

    /** The run of sPlan and its log are gone. */
    private void forget(String sPlan) {
        Run run = (Run) hRuns.remove(sPlan);
        if (run != null) log(run.sUnique).delete();
    }

    private File log(String sUnique) {
        return new File(plan(sUnique).getPath().replaceFirst("\\.txt$", ".log"));
    }

    /** PLN_EXEC A:<user>@<host>;<service>;<mode> A:<output> A:$ A:<start>: runs the open plan into the output. */
    private synchronized void exec(Session session, ServerRequest r) throws IOException {
        String[] open = (String[]) session.get(OPEN);
        Run run = open == null ? null : (Run) hRuns.get(open[0]);
        if (open == null || steps(open[0]) == null) {
            session.nack(13, "LDF", "PLN_EXEC no plan with steps open");
        } else if (run != null && run.isActive()) {
            session.nack(12, "LDF", "plan in wrong state;" + run.state());
        } else if (Questions.output(server, r.arg(1)) == null) {
            session.nack(2, "LDF", "PLN_EXEC output " + r.arg(1) + " not found");
        } else {
            String sError = start(open[0], open[1], r.arg(0), r.arg(1), r.arg(3));
            if (sError == null) session.ack();
            else session.nack(2, "LDF", "PLN_EXEC " + sError);
        }
    }

    /** The plans of server (for its tasks). */
    static Plans of(Server server) {
        return (Plans) ((WeakReference) hPlans.get(server)).get();
    }

    /** Starts a new run of sPlan into a new output at sStart, as a task (a run of it that waits is dropped); the error, or null. */
    synchronized String runTask(String sPlan, String sInfo, String sStart) throws IOException {
        dropWaiting(sPlan);
        Run run = (Run) hRuns.get(sPlan);
        String sOutput = run != null && run.isActive() || steps(sPlan) == null ? null : Questions.newOutput(server);
        return sOutput == null ? "cannot run plan " + sPlan : start(sPlan, newRunName(sPlan), sInfo, sOutput, sStart);
    }

    /** The run of sPlan, if it waits for its start, is killed. */
    synchronized void dropWaiting(String sPlan) {
        Run run = (Run) hRuns.get(sPlan);
        if (run != null && run.state() == 12) run.kill();
    }

    /** The state and progress lines of the last run of sPlan (as PLN_PROGRESS), or null when it has none. */
    synchronized String[] runProgress(String sPlan) {
        Run run = (Run) hRuns.get(sPlan);
        return run == null ? null : run.progress();
    }

    /** Starts the run sUnique of sPlan into the output sOutput; the error, or null. */
    private String start(String sPlan, String sUnique, String sInfo, String sOutput, String sStart) throws IOException {
        long lStart = time(sStart);
        if (sInfo == null || sInfo.split(";", -1).length != 3) return "invalid info " + sInfo;
        if (lStart < 0) return "invalid start time " + sStart;
        forget(sPlan);
        hSeq.put(sPlan, Integer.valueOf(sUnique.substring(sUnique.lastIndexOf('-') + 1)));
        Run run = new Run(sUnique, sInfo, sOutput, lStart, steps(sPlan));
        hRuns.put(sPlan, run);
        Thread t = new Thread(run, "standin-plan-" + sUnique);
        t.setDaemon(true);
        t.start();
        return null;
    }

    /** The time sTime stands for ($, now, now+<seconds> in any case, yyyyMMdd HHmmss); -1 when it is none of these. */
    private static long time(String sTime) {
        try {
            if (sTime == null || sTime.equals("$") || sTime.equalsIgnoreCase("now")) return System.currentTimeMillis();
            if (sTime.toLowerCase().startsWith("now+")) return System.currentTimeMillis() + 1000 * Long.parseLong(sTime.substring(4));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
            sdf.setLenient(false);
            return sTime.length() == 15 ? sdf.parse(sTime).getTime() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The 9 fields of a plan line (missing ones empty). */
    private static String[] fields(String sLine) {
        return Arrays.copyOf((sLine + "::::::::").split(":", -1), 9);
    }

    /** PLN_EXISTING A:<1|2> A:<plan>: ACK when the plan exists. */
    private void existing(Session session, ServerRequest r) throws IOException {
        File f = plan(r.arg(1));
        if (f != null && f.isFile()) session.ack();
        else session.nack(11, "LDF", "plan " + r.arg(1) + " not existing");
    }

    /** PLN_ACTIVE [A:<user>@<host>;<run name start> A:;]: a line <state>;<run> for each run (of the user). */
    private synchronized void active(Session session, ServerRequest r) throws IOException {
        Vector v = new Vector();
        for (Object o : hRuns.values()) {
            Run run = (Run) o;
            if (r.arg(0) == null || (run.sInfo.substring(0, run.sInfo.indexOf(';') + 1) + run.sUnique).startsWith(r.arg(0)))
                v.addElement(run.state() + ";" + run.sUnique);
        }
        String[] as = (String[]) v.toArray(new String[v.size()]);
        Arrays.sort(as, (a, b) -> a.substring(a.indexOf(';')).compareTo(b.substring(b.indexOf(';'))));
        session.ack(as);
    }

    /** PLN_PROGRESS A:<run>: its state and progress lines. */
    private synchronized void progress(Session session, ServerRequest r) throws IOException {
        Run run = run(r.arg(0));
        if (run == null) session.nack(9, "LDF", "plan " + r.arg(0) + " not active");
        else session.ack(run.progress());
    }

    /** PLN_LOGFILE A:<run>: the path of its log. */
    private void logFile(Session session, ServerRequest r) throws IOException {
        File f = plan(r.arg(0)) == null ? null : log(r.arg(0));
        if (f == null || f.length() == 0) session.nack(9, "LDF", "PLN_LOGFILE no log of " + r.arg(0));
        else session.ack("plans/" + f.getName());
    }

    /** PLN_KILL A:<run> A:plan: the run ends as Scan killed. */
    private synchronized void kill(Session session, ServerRequest r) throws IOException {
        Run run = run(r.arg(0));
        if (run == null || !run.isActive()) {
            session.nack(9, "LDF", "plan " + r.arg(0) + " not active");
        } else {
            run.kill();
            session.ack();
        }
    }

    /** PLN_LIMIT A:<service>: the number of its running runs, then of its waiting ones. */
    private synchronized void limit(Session session, ServerRequest r) throws IOException {
        int nRunning = 0, nWaiting = 0;
        for (Object o : hRuns.values()) {
            Run run = (Run) o;
            String sService = run.sInfo.split(";")[1];
            if (run.isActive() && sService.substring(sService.lastIndexOf("- ") + 1).trim().equals(r.arg(0))) {
                if (run.state() == 12) nWaiting++;
                else nRunning++;
            }
        }
        session.ack(String.valueOf(nRunning), String.valueOf(nWaiting));
    }

    /** PLN_RESET A:<run> A:<0|1|2>: the ended run is forgotten; with 2 its plan is deleted as well. */
    private synchronized void reset(Session session, ServerRequest r) throws IOException {
        Run run = run(r.arg(0));
        int i = r.arg(0) == null ? -1 : r.arg(0).lastIndexOf('-');
        if (run != null && run.isActive()) {
            session.nack(12, "LDF", "plan in wrong state;" + run.state());
        } else if (i < 0 || plan(r.arg(0)) == null) {
            session.nack(2, "LDF", "PLN_RESET invalid run " + r.arg(0));
        } else {
            String sPlan = r.arg(0).substring(0, i);
            if (run != null) forget(sPlan);
            if ("2".equals(r.arg(1)) && plan(sPlan) != null) plan(sPlan).delete();
            session.ack();
        }
    }

    /** OUT_GET A:<output> A:1: the path of a zip file of the output's files. */
    private void outGet(Session session, ServerRequest r) throws IOException {
        File dir = Questions.output(server, r.arg(0));
        if (dir == null) {
            session.nack(2, "LCM", "OUT_GET output " + r.arg(0) + " not found");
            return;
        }
        File zip = new File(dir, dir.getName() + ".zip");
        String[] as = dir.list();
        Arrays.sort(as);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < as.length; i++) {
                if (as[i].equals(zip.getName())) continue;
                zos.putNextEntry(new ZipEntry(as[i]));
                Files.copy(new File(dir, as[i]).toPath(), zos);
                zos.closeEntry();
            }
        }
        session.ack("output/" + dir.getName() + "/" + zip.getName());
    }

    /** OUT_SAVE A:<output> A:<target> [A:<port>:<ip>]: the result document as system view sysview/<target>.tar. */
    private void outSave(Session session, ServerRequest r) throws IOException {
        File dir = Questions.output(server, r.arg(0));
        File result = dir == null ? null : new File(dir, "result.xml");
        File sysview = new File(server.getRoot(), "sysview");
        byte[] ab = null;
        try {
            if (r.arg(2) != null)
                ab = Remote.fetchResult(r.arg(0), r.arg(2));    // an output of another server
            else if (result != null && result.isFile())
                ab = Files.readAllBytes(result.toPath());
        } catch (FileNotFoundException e) {
        }
        if (ab == null || r.arg(1) == null || r.arg(1).matches(".*[/\\\\].*")) {
            session.nack(2, "LCM", "OUT_SAVE no result in output " + r.arg(0));
        } else {
            sysview.mkdirs();
            Files.write(new File(sysview, r.arg(1) + ".tar").toPath(), Admin.tar("result.xml", ab));
            session.ack();
        }
    }

    /** LCM_PUTXML C:<n> text A:<output> A:<file>.xml, body: the file in the output. */
    private void putXml(Session session, ServerRequest r) throws IOException {
        String sBody = r.text();
        File dir = Questions.output(server, r.arg(0));
        if (dir == null || r.arg(1) == null || !r.arg(1).matches("[^/\\\\]+\\.xml")) {
            session.nack(2, "LCM", "LCM_PUTXML no output " + r.arg(0) + " for " + r.arg(1));
        } else {
            Files.write(new File(dir, r.arg(1)).toPath(), sBody.getBytes(Charset.defaultCharset()));
            session.ack();
        }
    }

    /** One run of a plan: it waits for its start, runs the steps, and tells its progress. */
    private class Run implements Runnable {
        final String sUnique, sInfo, sOutput, sStart;
        final String[] asSteps;
        final boolean[] abProfiles;   // the steps' connections, taken when the run is handed over
        final long lStart;
        String sEnd, sQuestion, sComponent, sDescription, sArgument;
        int iState, iStep, iIteration, iRemaining, iDone;
        Questions.Step step;
        boolean bKilled;

        Run(String sUnique, String sInfo, String sOutput, long lStart, String[] asSteps) {
            this.sUnique = sUnique;
            this.sInfo = sInfo;
            this.sOutput = sOutput;
            this.lStart = lStart;
            this.asSteps = asSteps;
            abProfiles = new boolean[asSteps.length];
            for (int i = 0; i < asSteps.length; i++) abProfiles[i] = Questions.profileExists(server, fields(asSteps[i])[2]);
            sStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lStart);
            iState = lStart > System.currentTimeMillis() ? 12 : 8;
        }

        synchronized int state() {
            return iState;
        }

        synchronized boolean isActive() {
            return iState >= 8 && iState <= 14;
        }

        synchronized String[] progress() {
            return new String[] { String.valueOf(iState), "N:" + sUnique, "I:" + sInfo,
                "L:" + iStep + " " + iIteration + " " + iRemaining + " " + (asSteps.length - iDone) + " " + asSteps.length + " " + iDone,
                "S:" + sStart, "T:" + Questions.now("yyyy-MM-dd HH:mm:ss"), sEnd == null ? null : "E:" + sEnd,
                "O:" + sOutput, sQuestion == null ? null : "Q:" + sQuestion,
                sComponent == null ? null : "C:" + sComponent, sDescription == null ? null : "D:" + sDescription,
                sArgument == null ? null : "A:" + sArgument };
        }

        synchronized void kill() {
            bKilled = true;
            iState = 16;
            sEnd = Questions.now("yyyy-MM-dd HH:mm:ss");
            if (step != null) step.kill();
            notifyAll();
        }

        /** Waits until lTime; false when the run was killed. */
        private synchronized boolean waitUntil(long lTime) throws InterruptedException {
            for (long l; !bKilled && (l = lTime - System.currentTimeMillis()) > 0; ) wait(l);
            return !bKilled;
        }

        /** The next state, unless the run was killed; false then. */
        private synchronized boolean set(int iNewState) {
            if (!bKilled) iState = iNewState;
            if (iNewState >= 15 && !bKilled) sEnd = Questions.now("yyyy-MM-dd HH:mm:ss");
            return !bKilled;
        }

        public void run() {
            try {
                if (!waitUntil(lStart) || !set(8)) return;
                File out = Questions.output(server, sOutput);
                String sUser = sInfo.substring(0, sInfo.indexOf('@') < 0 ? 0 : sInfo.indexOf('@'));
                for (int i = 0; out != null && i < asSteps.length; i++) {
                    String[] as = fields(asSteps[i]);
                    int nRepeat = Math.max(1, number(as[3])), iInterval = number(as[4]);
                    if (!as[6].equals("$") && !waitUntil(time(as[6]))) return;
                    for (int j = 1; j <= nRepeat; j++) {
                        synchronized (this) {
                            if (!set(14)) return;
                            iStep = i + 1;
                            iIteration = j;
                            iRemaining = nRepeat - j;
                            sComponent = as[0];
                            sQuestion = as[1];
                            sArgument = as[8].length() > 0 ? as[8] : null;
                            Element q = Questions.question(server, as[1]);
                            sDescription = q == null ? null : Questions.text(q, "q_s_desc", as[1]);
                            step = new Questions.Step();
                        }
                        String sError = abProfiles[i] ? Questions.run(server, out, as[1], as[2], sArgument, sUser, step)
                                                      : "Profile " + as[2] + " not found";
                        Files.write(log(sUnique).toPath(), Arrays.asList(Questions.now("yyyy-MM-dd HH:mm:ss") + " step " + (i + 1)
                            + ": " + as[1] + " on " + as[2] + ": " + (sError == null ? "done" : sError)),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                        if (j < nRepeat && !waitUntil(System.currentTimeMillis() + 1000L * iInterval)) return;
                    }
                    synchronized (this) {
                        iDone++;
                        if (!set(13)) return;
                    }
                }
                set(out == null ? 6 : 15);
            } catch (Exception e) {
                set(6);
            }
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
