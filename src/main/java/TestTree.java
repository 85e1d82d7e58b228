import java.util.Enumeration;
import java.util.Vector;

/**
 * The tree-menu applet of the desktop (page parameter TREEMENU): the user's
 * folder tree with its Recycle Bin, Remote Servers and Neighborhood nodes.
 */
public class TestTree extends eSwingApplet {

    public static int maxposition = 0;	// highest folder id in use
    public static int iSeqDeleted = 0;	// deletion sequence in the Recycle Bin
    public static int cwWidth = 500;	// Connection Wizard window size
    public static int cwHeight = 400;

    public String MyIPaddress = "";	// IP address of the local server

    private LxFolder root;
    private LxFolder trash;
    private FolderTree folderTree;
    private Vector vUndo = new Vector();	// of Object[] {action, node, path, deleted}

    public TestTree() {
	super();
    }

    // Names of the questions below a connection, or null if it has none.
    public static Vector getQuestionsFromProfile(ConnectionFolder cFolder) {
	Vector vQuestions = new Vector();
	for (Enumeration en = cFolder.depthFirstEnumeration(); en.hasMoreElements();) {
	    Object o = en.nextElement();
	    if (o instanceof ConnectionMonitor && ((ConnectionMonitor) o).getMonitorQuestion() != null)
		vQuestions.addElement(((ConnectionMonitor) o).getMonitorQuestion());
	}
	return vQuestions.size() == 0 ? null : vQuestions;
    }

    private static boolean isSameServer(LxFolder fld, String ip, int port) {
	return ip != null && fld instanceof OutPost && fld.getRemotePort() == port
		&& (ip.equalsIgnoreCase(fld.getIPAddress()) || ip.equalsIgnoreCase(fld.getRemoteHost()));
    }

    // True if the folder already holds a remote server at that address.
    public boolean checkDuplicateAddress(Folder fldCur, String ip, int port) {
	for (Enumeration en = fldCur.children(); en.hasMoreElements();) {
	    if (isSameServer((LxFolder) en.nextElement(), ip, port))
		return true;
	}
	return false;
    }

    // True if a remote server of that name (or, given an ip, that address) is in the Recycle Bin.
    public boolean isNamedItemIsInTrash(String name, String ip, int port) {
	if (trash == null)
	    return false;
	for (Enumeration en = trash.children(); en.hasMoreElements();) {
	    LxFolder fld = (LxFolder) en.nextElement();
	    if (ip == null ? name.equalsIgnoreCase(fld.lxFolderName) : isSameServer(fld, ip, port))
		return true;
	}
	return false;
    }

    public boolean checkDuplicateName(Folder parentFolder, String name, Folder sourceNode) {
	for (Enumeration en = parentFolder.children(); en.hasMoreElements();) {
	    LxFolder fld = (LxFolder) en.nextElement();
	    if (fld != sourceNode && name.equalsIgnoreCase(fld.lxFolderName))
		return true;
	}
	return false;
    }

    public boolean checkDuplicateName(Folder parentFolder, String name) {
	return checkDuplicateName(parentFolder, name, null);
    }

    // Records an action for Undo: 0 added, 1 deleted, 2 moved, 3 renamed (path = old name), 4 shortcut created.
    public void addUndoAction(int action, Object node, String outpostPath) {
	vUndo.addElement(new Object[] { new Integer(action), node, outpostPath, Boolean.FALSE });
    }

    // Records the removal of what action created (e.g. a shortcut), so that Undo restores it.
    public void delUndoAction(LxFolder node, int iCount, int action) {
	for (int i = 0; i < iCount; i++)
	    vUndo.addElement(new Object[] { new Integer(action), node, null, Boolean.TRUE });
    }
}
