import java.applet.Applet;

// AWT applet base; the Swing-free twin of eSwingApplet.
public class eApplet extends Applet {
    /**
     * Only passes to Applet's constructor; the class adds no state or behaviour.
     */
    public eApplet() {
	super();
    }
}
