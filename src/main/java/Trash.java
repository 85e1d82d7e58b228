/*
 * A Folder subtype that adds no behaviour; its constructors only forward to Folder.
 */
import java.applet.AppletContext;

public class Trash extends Folder {
	// CONSTRUCTOR
	public Trash() {

	}

	public Trash(int Index, String type, AppletContext Cxt) {
		super(Index, type, Cxt);
	}
}
