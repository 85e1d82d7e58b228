// Stand-in for the Java Plug-in's LiveConnect bridge (plugin.jar): the window
// object of the page that hosts an applet. JDK 17's jdk.jsobject lacks
// getWindow(Applet), so the build limits the modules to java.se and uses this.
package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

public abstract class JSObject {
    // The host gives each applet an AppletContext; the browser stand-in's is
    // also the page's window object.
    public static JSObject getWindow(Applet applet) throws JSException {
        AppletContext context = applet.getAppletContext();
        if (context instanceof JSObject)
            return (JSObject) context;
        throw new JSException("applet is not hosted in a page");
    }

    public abstract Object call(String methodName, Object[] args) throws JSException;
}
