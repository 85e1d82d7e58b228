// Stand-in for the Netscape 4 VM capabilities API (plugin.jar stub). The code
// runs with all permissions, as a signed applet in the Plug-in did, so every
// privilege is granted.
package netscape.security;

public class PrivilegeManager {
    public static void enablePrivilege(String target) throws ForbiddenTargetException {
    }
}
