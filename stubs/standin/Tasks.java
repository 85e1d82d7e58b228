// Stand-in for the OnePoint Diagnostics server (see Server.java): its task
// executor, the LDF commands TSK_CREATE, TSK_MODIFY, TSK_STATUS and
// TSK_EXISTING, and LOC.MAIL_TEST (protocol.md §2.1, §2.5, §3.2 C11, C14, F13).
// The tasks are the file Tasks/tasks.lst under the root, which TSK_EXISTING
// names: a task a line, <state>;key=value;... (F13; state 0 enabled, 1 disabled,
// 2 stopped after error; "-" for an empty value), its name <name>@<user>@<host>.
// A one-shot task (TSK_CREATE with time=<t>#info=<i>#service=<s>) is a run of
// the plan of its name, waiting for its time (Plans.runTask); enabling it
// starts it now. A recurring task (TSK_CREATE with -) gets its service,
// connection (profile), predefined plan (planname), mail addresses and
// repeat (month|week|day|hour with dayspec and daytime, as eTask reads them)
// from TSK_MODIFY, and with them its next time. A clock looks at the tasks
// every second: an enabled recurring task whose next time has come becomes the
// plan <task> (its predefined plan's steps on its connection) and runs now as
// plans run; when a task's run ends, the task records its last run and status:
// 6 output mailed (the result document to mailto), 16 mail failed, 7 output
// saved (no mailto), 12 run failed; 11 and state 2 when it cannot run at all.
// Mail goes through the SMTP server that the user's mail settings
// (profiles/<user>/CustomSetup.txt, C11) name: MAIL_TEST to the given address,
// a task's output from its mailfrom address.

package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tasks {
    private static final String FILE = "Tasks/tasks.lst", STATE = "";
    private static final List KEYS = Arrays.asList("taskname", "username", "service", "profile", "planname", "mailfrom",
        "mailto", "repeat", "dayspec", "daytime", "next", "last", "status", "msg");
    private static final List MODIFIED = KEYS.subList(2, 10);   // the attributes TSK_MODIFY sets
    private final Server server;
    private final Hashtable hRunning = new Hashtable();   // tasks whose run has not ended

    Tasks(Server server) {
        this.server = server;
        server.register("LDF.TSK_CREATE", this::create);
        server.register("LDF.TSK_MODIFY", this::modify);
        server.register("LDF.TSK_STATUS", this::status);
        server.register("LDF.TSK_EXISTING", (session, r) -> session.ack(FILE));
        server.register("LOC.MAIL_TEST", (session, r) -> {
            String sError = mail(session.sUser, null, r.arg(0), "OnePoint Diagnostics test mail", "This is a test mail.");
            if (sError == null) session.ack();
            else session.nack(2, "LOC", sError);
        });
        Thread t = new Thread(this::clock, "standin-tasks-" + server.getRoot().getName());
        t.setDaemon(true);
        t.start();
    }

    /** The tasks of the file. */
    private Vector read() throws IOException {
        Vector v = new Vector();
        File f = server.resolve(FILE);
        for (String s : f.isFile() ? Files.readAllLines(f.toPath(), Charset.defaultCharset()) : List.<String>of()) {
            String[] as = s.split(";");
            Hashtable t = new Hashtable();
            t.put(STATE, as[0]);
            for (int i = 1; i < as.length; i++)
                if (as[i].indexOf('=') > 0) t.put(as[i].substring(0, as[i].indexOf('=')), as[i].substring(as[i].indexOf('=') + 1).replaceFirst("^-$", ""));
            if (t.get("taskname") != null) v.addElement(t);
        }
        return v;
    }

    private void write(Vector v) throws IOException {
        Vector vLines = new Vector();
        for (Object o : v) {
            Hashtable t = (Hashtable) o;
            StringBuilder sb = new StringBuilder((String) t.get(STATE));
            for (Object key : KEYS)
                if (t.get(key) != null) sb.append(";" + key + "=" + (t.get(key).equals("") ? "-" : ((String) t.get(key)).replaceAll("[;=\\r\\n]", " ")));
            vLines.addElement(sb.toString());
        }
        server.resolve(FILE).getParentFile().mkdirs();
        Files.write(server.resolve(FILE).toPath(), vLines, Charset.defaultCharset());
    }

    /** The full name <name>@<user>@<host> of the task that the request's first two arguments name, or null. */
    private static String name(ServerRequest r) {
        String s = r.arg(0), sUser = r.arg(1);
        if (s == null || sUser == null || s.length() == 0 || (s + sUser).matches(".*[;=#/\\\\].*")) return null;
        return s.endsWith("@" + sUser) ? s : s + "@" + sUser;
    }

    private static Hashtable find(Vector v, String sName) {
        for (Object o : v)
            if (((Hashtable) o).get("taskname").equals(sName)) return (Hashtable) o;
        return null;
    }

    private Plans plans() {
        return Plans.of(server);
    }

    /** The state of the last run of sPlan, -1 when there is none. */
    private int runState(String sPlan) {
        String[] as = plans().runProgress(sPlan);
        return as == null ? -1 : Integer.parseInt(as[0]);
    }

    /** The value of the progress line <c>:<value> of the last run of sPlan, or null. */
    private String runLine(String sPlan, char c) {
        for (String s : plans().runProgress(sPlan))
            if (s != null && s.charAt(0) == c && s.charAt(1) == ':') return s.substring(2);
        return null;
    }

    /** TSK_CREATE A:<task> A:<user>@<host> A:<- | time=<start>#info=<user@host;service;mode>#service=<title>>. */
    private synchronized void create(Session session, ServerRequest r) throws IOException {
        String sName = name(r), sArg = String.valueOf(r.arg(2));
        String[] as = sArg.split("#");
        Vector v = read();
        boolean bOnce = as.length == 3 && as[0].startsWith("time=") && as[1].startsWith("info=") && as[2].startsWith("service=");
        if (sName == null || !bOnce && !sArg.equals("-")) {
            session.nack(2, "LDF", "TSK_CREATE incorrect request");
        } else if (find(v, sName) != null || runState(sName) >= 8 && runState(sName) <= 14) {
            session.nack(3, "LDF", "TSK_CREATE task " + sName + " exists");
        } else {
            String sError = bOnce ? plans().runTask(sName, as[1].substring(5), as[0].substring(5)) : null;
            if (sError != null) {
                session.nack(16, "LDF", sError);
                return;
            }
            Hashtable t = new Hashtable();
            t.put(STATE, "0");
            t.put("taskname", sName);
            t.put("username", r.arg(1));
            if (bOnce) {
                t.put("service", as[2].substring(8));
                t.put("profile", "");
                t.put("planname", sName);
                t.put("repeat", "once");
                t.put("next", runLine(sName, 'S'));
                hRunning.put(sName, Boolean.TRUE);
            }
            v.addElement(t);
            write(v);
            session.ack();
        }
    }

    /** TSK_MODIFY A:<task> A:<user>@<host> A:service=..;profile=..;...: the task's attributes, and its next time. */
    private synchronized void modify(Session session, ServerRequest r) throws IOException {
        Vector v = read();
        Hashtable t = find(v, name(r)), h = new Hashtable();
        if (t == null) {
            session.nack(6, "LDF", "TSK_MODIFY task not found");
            return;
        }
        h.putAll(t);
        h.keySet().removeAll(MODIFIED);
        for (String s : String.valueOf(r.arg(2)).split(";"))
            if (s.indexOf('=') > 0 && MODIFIED.contains(s.substring(0, s.indexOf('='))))
                h.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1).replace("<empty>", ""));
        long lNext = next(h, System.currentTimeMillis());
        if (lNext < 0) {
            session.nack(8, "LDF", "TSK_MODIFY bad task data");
        } else {
            h.put("next", format(lNext));
            t.clear();
            t.putAll(h);
            write(v);
            session.ack();
        }
    }

    /** TSK_STATUS A:<task> A:<user>@<host> A:<delete|enable|disable>, or A:#<empty># A:<user>@<host> A:deleteUser. */
    private synchronized void status(Session session, ServerRequest r) throws IOException {
        Vector v = read(), vGone = new Vector();
        String sCmd = String.valueOf(r.arg(2)), sName = name(r), sError = null;
        Hashtable t = find(v, String.valueOf(sName));
        boolean bOnce = t != null && "once".equals(t.get("repeat"));
        if (sCmd.equals("deleteUser")) {
            for (Object o : v)
                if (((Hashtable) o).get("username").equals(r.arg(1))) vGone.addElement(o);
        } else if (t == null) {
            session.nack(6, "LDF", "TSK_STATUS task not found");
            return;
        } else if (sCmd.equals("delete")) {
            vGone.addElement(t);
        } else if (sCmd.equals("enable") && bOnce) {   // start now
            sError = plans().runProgress(sName) == null ? "no run of " + sName : plans().runTask(sName, runLine(sName, 'I'), "now");
            if (sError == null) {
                t.put("next", runLine(sName, 'S'));
                hRunning.put(sName, Boolean.TRUE);
            }
        } else if (sCmd.equals("enable") || sCmd.equals("disable") && !bOnce) {
            t.put(STATE, sCmd.equals("enable") ? "0" : "1");
            if (sCmd.equals("enable") && next(t, System.currentTimeMillis()) >= 0) t.put("next", format(next(t, System.currentTimeMillis())));
        } else {
            session.nack(29, "LDF", "TSK_STATUS " + sCmd + " refused");
            return;
        }
        for (Object o : vGone) {   // deleted: a run that waits goes with it
            plans().dropWaiting((String) ((Hashtable) o).get("taskname"));
            hRunning.remove(((Hashtable) o).get("taskname"));
            v.removeElement(o);
        }
        if (sError != null) {
            session.nack(16, "LDF", sError);
        } else {
            write(v);
            session.ack();
        }
    }

    /** The first time after lNow at which the task falls due, or -1 when its repeat, dayspec or daytime is wrong. */
    private static long next(Hashtable t, long lNow) {
        String sRepeat = String.valueOf(t.get("repeat"));
        int iSpec = number(t.get("dayspec")), iTime = number(t.get("daytime"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lNow);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (iSpec < 0 || iTime < 0 || iTime >= 24 * 60 || sRepeat.equals("hour") && iSpec >= 60) return -1;
        if (sRepeat.equals("hour")) {
            c.set(Calendar.MINUTE, iSpec);
            if (c.getTimeInMillis() <= lNow) c.add(Calendar.HOUR_OF_DAY, 1);
            return c.getTimeInMillis();
        }
        c.set(Calendar.HOUR_OF_DAY, iTime / 60);
        c.set(Calendar.MINUTE, iTime % 60);
        for (int i = 0; i < 400; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            int iWeekDay = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (c.getTimeInMillis() > lNow && (sRepeat.equals("day") ? iSpec < 128 && (iSpec & 1 << iWeekDay) != 0
                    : sRepeat.equals("week") ? iSpec == iWeekDay : sRepeat.equals("month") && iSpec == c.get(Calendar.DAY_OF_MONTH)))
                return c.getTimeInMillis();
        }
        return -1;
    }

    private static int number(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String format(long lTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lTime);
    }

    /** Every second, until the root is gone: runs the due tasks and records the ended runs. */
    private void clock() {
        while (server.getRoot().isDirectory()) {
            try {
                Thread.sleep(1000);
                tick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void tick() throws Exception {
        Vector v = read();
        boolean bChanged = false;
        long lNow = System.currentTimeMillis();
        for (Object o : v) {
            Hashtable t = (Hashtable) o;
            String sName = (String) t.get("taskname");
            int iState = hRunning.get(sName) == null ? -1 : runState(sName);
            if (iState >= 8 && iState <= 14) continue;
            if (hRunning.remove(sName) != null) {   // the run has ended (or is gone)
                t.put("last", iState < 0 ? format(lNow) : runLine(sName, 'S'));
                t.put("status", iState == 15 ? mailOutput(t) : "12");
                if ("once".equals(t.get("repeat"))) t.remove("next");
                bChanged = true;
            } else if (t.get(STATE).equals("0") && !"once".equals(t.get("repeat")) && t.get("next") != null
                       && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) t.get("next")).getTime() <= lNow) {
                String sError = plan(t);
                String sUser = (String) t.get("username");
                if (sError == null) sError = plans().runTask(sName, sUser + ";" + sName.substring(0, sName.indexOf('@')) + "- " + t.get("service") + ";Download", "now");
                if (sError == null) {
                    hRunning.put(sName, Boolean.TRUE);
                    t.put("next", format(next(t, lNow)));
                } else {
                    t.put(STATE, "2");
                    t.put("status", "11");
                    t.put("msg", sError);
                }
                bChanged = true;
            }
        }
        if (bChanged) write(v);
    }

    /** The plan <task>: the steps of its predefined plan on its connection; the error, or null. */
    private String plan(Hashtable t) throws IOException {
        File f = server.resolve("plans/" + t.get("planname") + ".txt");
        if (f == null || !f.isFile() || String.valueOf(t.get("profile")).length() == 0) return "incorrect default scan " + t.get("planname");
        Vector v = new Vector();
        for (String s : Files.readAllLines(f.toPath(), Charset.defaultCharset())) {
            String[] as = (s + "::::::::").split(":", -1);
            as[2] = (String) t.get("profile");
            as[6] = "$";
            if (s.trim().length() > 0) v.addElement(String.join(":", Arrays.copyOf(as, 9)));
        }
        Files.write(server.resolve("plans/" + t.get("taskname") + ".txt").toPath(), v, Charset.defaultCharset());
        return null;
    }

    /** The output of the ended run of the task mailed to its mailto: the status 6 or 16 (msg: why), or 7 without mailto. */
    private String mailOutput(Hashtable t) throws IOException {
        String sName = (String) t.get("taskname"), sTo = (String) t.get("mailto");
        if (sTo == null || sTo.length() == 0) return "7";
        File result = new File(String.valueOf(Questions.output(server, runLine(sName, 'O'))), "result.xml");
        String sError = mail(((String) t.get("username")).split("@")[0], (String) t.get("mailfrom"), sTo,
            "OnePoint Diagnostics task " + sName.substring(0, sName.indexOf('@')) + ": " + t.get("service"),
            result.isFile() ? Files.readString(result.toPath()) : "The output " + runLine(sName, 'O') + " has no result.");
        t.put("msg", sError == null ? "" : sError);
        return sError == null ? "6" : "16";
    }

    /** Sends a mail to sTo through the SMTP server of sUser's mail settings, from sFrom (null: the settings' From); the error, or null. */
    private String mail(String sUser, String sFrom, String sTo, String sSubject, String sBody) {
        Hashtable h = new Hashtable();
        File f = server.resolve("profiles/" + sUser + "/CustomSetup.txt");
        try {
            Matcher m = Pattern.compile("(?m)^\\s*([^=\\n]*?)\\s*=\"#([^#]*)#\";").matcher(Files.readString(f.toPath(), Charset.defaultCharset()));
            while (m.find()) h.put(m.group(1), m.group(2));
        } catch (Exception e) {
            return "no mail settings of user " + sUser;
        }
        String sHost = (String) h.get("SMTP Server");
        if (sFrom == null || sFrom.length() == 0) sFrom = h.get("From") == null || h.get("From").equals("") ? sTo : (String) h.get("From");
        String[] asSend = { null, "HELO localhost", "MAIL FROM:<" + sFrom + ">", "RCPT TO:<" + sTo + ">", "DATA",
            "From: " + sFrom + "\r\nTo: " + sTo + "\r\nSubject: " + sSubject + "\r\n\r\n" + sBody.replaceAll("(?m)^\\.", "..").replaceAll("\r?\n", "\r\n") + "\r\n.", "QUIT" };
        String[] asCode = { "220", "250", "250", "250", "354", "250", "221" };
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(sHost, number(h.get("Port"))), 5000);
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            for (int i = 0; i < asSend.length; i++) {
                if (asSend[i] != null) out.write((asSend[i] + "\r\n").getBytes(StandardCharsets.UTF_8));
                String sLine;
                while ((sLine = in.readLine()) != null && sLine.matches("\\d{3}-.*")) {
                    // the lines of a multi-line reply
                }
                if (sLine == null || !sLine.startsWith(asCode[i])) return "SMTP server " + sHost + ": " + sLine;
            }
            return null;
        } catch (Exception e) {
            return "SMTP server " + sHost + ":" + h.get("Port") + ": " + e;
        }
    }
}
