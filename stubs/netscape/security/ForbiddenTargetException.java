// Stand-in for the Netscape 4 VM capabilities API: a privilege was refused.
package netscape.security;

public class ForbiddenTargetException extends RuntimeException {
    public ForbiddenTargetException(String message) {
        super(message);
    }
}
