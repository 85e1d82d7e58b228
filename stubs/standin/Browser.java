// Stand-in for a web browser with the Java Plug-in, which these machines lack.
// It opens a page, reads its <applet code= width= height=> tag and <param> tags,
// and hosts the applet in a window with a status line: AppletStub and
// AppletContext for the applet, init() and start() on opening, stop() and
// destroy() when the window closes. The same object is the page's window
// object (JSObject.getWindow): it answers the page's JavaScript functions that
// the code calls. Like the Plug-in for a signed applet, it grants the code it
// hosts all permissions.
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class Browser extends JSObject implements AppletContext, AppletStub {

    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)(</applet>|$)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // The cookie jar is the browser's, shared by all its windows; main() also
    // keeps it in a file, as a browser keeps its cookies between runs.
    private static final Properties cookies = new Properties();
    private static File cookieFile = null;
    private static final List<Browser> windows = Collections.synchronizedList(new ArrayList<Browser>());
    private static boolean exitOnLastClose = false;

    static {
        grantAllPermissions();
    }

    private final URL page;
    // an AWT frame, as the Plug-in's: a Swing popup that does not fit in the applet opens as a window of its own
    private final Frame frame = new Frame();
    private final JLabel status = new JLabel(" ");
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
    private Applet applet = null;
    private String appletName = null;
    private boolean active = false;
    private boolean closed = false;

    public static void main(String[] args) throws Exception {
        String sUrl = args.length > 0 ? args[0] : "http://localhost:8080/portal.html";
        cookieFile = new File(System.getProperty("user.home"), ".onepoint-standin");
        if (cookieFile.isFile()) {
            try (InputStream in = new FileInputStream(cookieFile)) {
                cookies.load(in);
            }
        }
        exitOnLastClose = true;
        open(sUrl);
    }

    /** Opens the page in a new window; hosts its applet, if it has one, up to start(). */
    public static Browser open(String sUrl) throws Exception {
        Browser b = new Browser(new URL(sUrl));
        b.load();
        return b;
    }

    private Browser(URL page) {
        this.page = page;
    }

    private void load() throws Exception {
        String html = read(page);
        Matcher t = TITLE.matcher(html);
        String title = t.find() ? t.group(1).trim() : page.toString();
        Matcher m = APPLET.matcher(html);
        if (!m.find()) {
            JEditorPane pane = new JEditorPane();
            pane.setEditable(false);
            pane.setPage(page);
            onEdt(() -> show(title, new JScrollPane(pane), 640, 480));
            return;
        }
        Map<String, String> attrs = attributes(m.group(1));
        Matcher p = PARAM.matcher(m.group(2));
        while (p.find()) {
            Map<String, String> pa = attributes(p.group(1));
            if (pa.get("name") != null)
                params.put(pa.get("name").toLowerCase(), pa.get("value"));
        }
        appletName = attrs.get("name");
        String code = attrs.get("code");
        if (code == null)
            throw new IOException("applet tag without code in " + page);
        if (code.endsWith(".class"))
            code = code.substring(0, code.length() - 6);
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(number(attrs.get("width"), 800), number(attrs.get("height"), 600)));
        // like the Plug-in, init() and start() run on the applet's own thread, not the event thread,
        // and the applet is hidden until init() has returned
        applet.setVisible(false);
        onEdt(() -> show(title, applet, 0, 0));
        try {
            applet.init();
            if (!closed) {
                active = true;
                onEdt(() -> {
                    frame.validate();
                    applet.setVisible(true);
                });
                applet.start();
            }
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            showStatus("Applet " + code + " failed: " + e);
        }
    }

    private void show(String title, java.awt.Component content, int w, int h) {
        frame.setTitle(title);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        if (w > 0)
            content.setPreferredSize(new Dimension(w, h));
        frame.add(content, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        frame.pack();
        frame.setLocationByPlatform(true);
        frame.setVisible(true);
        windows.add(this);
    }

    /** Closes the window as the user does: the applet's stop() and destroy(), then the window goes. */
    public void close() {
        onEdt(() -> {
            if (closed)
                return;
            closed = true;
            try {
                if (applet != null) {
                    if (active) {
                        active = false;
                        applet.stop();
                    }
                    applet.destroy();
                }
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
            }
            frame.dispose();
            windows.remove(this);
            if (exitOnLastClose && windows.isEmpty())
                System.exit(0);
        });
    }

    public Applet getApplet() {
        return applet;
    }

    public String getTitle() {
        return frame.getTitle();
    }

    public String getStatus() {
        return status.getText();
    }

    public URL getPage() {
        return page;
    }

    /** The windows open now, oldest first (pages opened by showDocument and openPortal too). */
    public static List<Browser> getWindows() {
        synchronized (windows) {
            return new ArrayList<Browser>(windows);
        }
    }

    /** The cookie jar: name to value, shared by all windows. */
    public static Properties getCookies() {
        return cookies;
    }

    // ---- the page's window object: its JavaScript functions

    public Object call(String name, Object[] args) throws JSException {
        if (name.equals("loginSize")) {
            int w = number(String.valueOf(args[0]), 0);
            int h = number(String.valueOf(args[1]), 0);
            SwingUtilities.invokeLater(() -> {
                applet.setPreferredSize(new Dimension(w, h));
                frame.pack();
            });
            return null;
        }
        if (name.equals("setTitle")) {
            frame.setTitle(String.valueOf(args[0]));
            return null;
        }
        if (name.equals("get_cookie_indirectly")) {
            // the argument is "name|"
            String s = String.valueOf(args[0]);
            int i = s.indexOf('|');
            return cookies.getProperty(i >= 0 ? s.substring(0, i) : s);
        }
        if (name.equals("set_cookie_indirectly")) {
            // (name, value, days to keep it); a past expiry deletes it
            String sName = String.valueOf(args[0]);
            int days = args.length > 2 ? number(String.valueOf(args[2]), 1) : 1;
            if (days < 0)
                cookies.remove(sName);
            else
                cookies.setProperty(sName, String.valueOf(args[1]));
            saveCookies();
            return null;
        }
        if (name.equals("openPortal") || name.equals("installOrRun")) {
            // the check page found the client in place (installOrRun: the
            // classes are already on the class path, so run): open the portal
            // page next to this page in a new window
            try {
                showDocument(new URL(page, "portal.html"), "_blank");
            } catch (IOException e) {
                throw new JSException(e.toString());
            }
            return null;
        }
        if (name.equals("closePortal")) {
            // the check page gives up: its message (the page's alert), then its window closes
            String sMessage = args != null && args.length > 0 && args[0] != null ? String.valueOf(args[0]) : "";
            SwingUtilities.invokeLater(() -> {
                if (!sMessage.isEmpty())
                    JOptionPane.showMessageDialog(frame, sMessage, "Message from webpage", JOptionPane.WARNING_MESSAGE);
                close();
            });
            return null;
        }
        throw new JSException("no function " + name + " in page " + page);
    }

    // ---- AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return page;
    }

    public URL getCodeBase() {
        try {
            return new URL(page, ".");
        } catch (IOException e) {
            return page;
        }
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        // the page's tag fixes the applet's size; the page resizes through loginSize
    }

    // ---- AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        return applet != null && name != null && name.equalsIgnoreCase(appletName) ? applet : null;
    }

    public Enumeration<Applet> getApplets() {
        List<Applet> l = new ArrayList<Applet>();
        if (applet != null)
            l.add(applet);
        return Collections.enumeration(l);
    }

    public void showDocument(URL url) {
        showDocument(url, "_blank");
    }

    public void showDocument(URL url, String target) {
        // a new window, loaded in the background as a browser does
        new Thread(() -> {
            try {
                open(url.toString());
            } catch (Exception e) {
                e.printStackTrace();
                showStatus("Cannot open " + url + ": " + e);
            }
        }, "Browser " + url).start();
    }

    public void showStatus(String text) {
        status.setText(text == null || text.isEmpty() ? " " : text);
    }

    public void setStream(String key, InputStream stream) {
        if (stream == null)
            streams.remove(key);
        else
            streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }

    // ---- helpers

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> m = new HashMap<String, String>();
        Matcher a = ATTR.matcher(tag);
        while (a.find()) {
            String v = a.group(3) != null ? a.group(3) : a.group(4) != null ? a.group(4) : a.group(5);
            m.put(a.group(1).toLowerCase(), v);
        }
        return m;
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private static synchronized void saveCookies() {
        if (cookieFile == null)
            return;
        try (OutputStream out = new FileOutputStream(cookieFile)) {
            cookies.store(out, "OnePoint Diagnostics browser stand-in cookies");
        } catch (IOException e) {
            System.out.println("Browser: cannot save cookies in " + cookieFile + ": " + e);
        }
    }

    // Without a SecurityManager, AccessController.checkPermission asks the
    // Policy about the code on the stack; this one grants it everything.
    private static void grantAllPermissions() {
        Policy.setPolicy(new Policy() {
            public PermissionCollection getPermissions(CodeSource cs) {
                Permissions p = new Permissions();
                p.add(new AllPermission());
                return p;
            }

            public PermissionCollection getPermissions(ProtectionDomain pd) {
                return getPermissions((CodeSource) null);
            }

            public boolean implies(ProtectionDomain pd, Permission perm) {
                return true;
            }
        });
    }
}
