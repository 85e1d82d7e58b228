// Stand-in for the Java Plug-in's LiveConnect exception (plugin.jar).
package netscape.javascript;

public class JSException extends RuntimeException {
    public JSException(String message) {
        super(message);
    }
}
