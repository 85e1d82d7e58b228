/*
 * A Folder subtype that adds no behaviour; both constructors only defer to Folder.
 */
import java.applet.AppletContext;

public class Calender extends Folder{

    public Calender(int folderType, String filename, AppletContext context) {
        super(folderType, filename, context);
    }
    public Calender(){
    }
}
