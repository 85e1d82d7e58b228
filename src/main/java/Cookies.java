/*
 * Static helpers that call JavaScript functions of the page hosting the LxPortal applet through
 * JSObject: reading a cookie, setting a cookie with an expiry value, and setting the document
 * title. Failures are printed to standard output and never thrown.
 */
import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class Cookies {
    public static String getCookies(LxPortal lxp, String lookfor) {
        String results = null;
        JSObject win;
        Object args[] = new Object[1];
        // The name is sent with a trailing "|" appended.
        args[0] = new String(lookfor + "|");
        try {
            // Returns null when the window cannot be found, the call fails, or the page function
            // returns nothing.
            if ((win = JSObject.getWindow(lxp)) == null)
                System.out.println ("getCookies: error while retrieving "+lookfor+" [window not found]");
            else results = (String) win.call("get_cookie_indirectly", args);
        } catch (JSException exception) {
            System.out.println ("getCookies: could not get window [" + exception.getMessage() + "]");
        } catch (Exception e) {
            System.out.println ("getCookies: exception while retrieving "+lookfor+"\n"+LxmpUtils.getExceptionText(e));
        }
        
        return results;
    }
    
    public static void setCookies(LxPortal lxp, String cookie, String cookieval,
                                  int expires) {
        JSObject win;
        Object args[] = new Object[3];
        args[0] = new String(cookie);
        args[1] = new String(cookieval);
        // The expiry value is passed unchanged to the page function.
        args[2] = new Integer(expires);
        
        // Only JSException is caught here, unlike getCookies, which also catches any other
        // Exception.
        try {
            win = JSObject.getWindow (lxp);
            win.call ("set_cookie_indirectly", args);
        } catch (JSException exception) {
            System.out.println ("setCookies: could not get window [" + exception.getMessage() + "]");
        }
    }
    
    public static void setDocTitle(LxPortal lxp, String title) {
        JSObject win;

        Object args[] = new Object[1];
        args[0] = new String(title);

        try {
            win = JSObject.getWindow (lxp);
            win.call ("setTitle", args);
        } catch (JSException exception) {
            System.out.println ("setDocTitle: could not get window [" + exception.getMessage() + "]");
        }
    }
}
