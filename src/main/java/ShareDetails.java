/*
 * Keeps, for each user name, a Vector of shared folders. Each folder is stored as its TreeNode[]
 * path, and folders are matched by the id number of the Folder at the end of that path.
 * addShareFolder and rmvShareFolder maintain one user's list. removeUser drops a user and can also
 * strip that user from folders listed under other users. Every change sets one static flag shared
 * by all instances, which confirmChanges reads and clears, so callers can poll whether anything
 * changed.
 */
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ShareDetails implements Serializable {
    /**
     * Static fields are not part of serialized state, so the transient marker adds nothing here.
     */
    private static transient boolean bChangesMade = false;
    private static transient boolean bDebug = false;
    private Hashtable userHTable = new Hashtable();

    public ShareDetails() {
    }

    /**
     * A folder with no path is ignored. An entry with the same id is replaced by the fresh path,
     * so a moved folder is not listed twice.
     */
    public void addShareFolder(String sUserName, Folder f) {
        if (bDebug) LxmpUtils.ConsMesg("++ addShareFolder [entry]: f = " + f.lxFolderName + "; u = " + sUserName);
        TreeNode[] tnNodes = f.getPath();
        if (tnNodes == null) return;
        if (!userHTable.containsKey(sUserName)) {
            Vector vUserData = new Vector(5);
            userHTable.put(sUserName, vUserData);
            if (bDebug) LxmpUtils.ConsMesg("++ addShareFolder [user ]: f = " + f.lxFolderName + "; u = " + sUserName);
        }
        Vector vUserData = (Vector) userHTable.get(sUserName);
        int i = findSpecificFolder(f.getIdNumber(), vUserData);
        if (i >= 0) {
            if (bDebug) LxmpUtils.ConsMesg("++ addShareFolder [repla]: f = " + f.lxFolderName + "; u = " + sUserName);
            vUserData.setElementAt(tnNodes, i);
        } else {
            if (bDebug) LxmpUtils.ConsMesg("++ addShareFolder [insrt]: f = " + f.lxFolderName + "; u = " + sUserName);
            vUserData.addElement(tnNodes);
        }
        bChangesMade = true;
    }

    /**
     * Reads and clears the flag, so a second call without further changes returns false.
     */
    public boolean confirmChanges() {
        boolean bRet = bChangesMade;
        bChangesMade = false;
        return (bRet);
    }

    /**
     * Linear search that skips null entries; returns -1 when not found.
     */
    private int findSpecificFolder(int iFolder, Vector _vUserData) {
        int iFound = -1;
        for (int i = 0; i < _vUserData.size(); i++) {
            TreeNode[] tnNodes = (TreeNode[]) _vUserData.elementAt(i);
            if (tnNodes == null) continue;
            Folder f = (Folder) new TreePath(tnNodes).getLastPathComponent();
            if (f.getIdNumber() == iFolder) {
                iFound = i;
                break;
            }
        }
        return (iFound);
    }

    public Enumeration getAllUserNames() {
        return (userHTable.keys());
    }

    /**
     * Returns the stored Vector itself, so a caller's edits change this record. Returns null for
     * an unknown user.
     */
    public Vector getSharedFolders(String sUserName) {
        return ((Vector) userHTable.get(sUserName));
    }

    public boolean isUserExists(String sUserName) {
        return (userHTable.containsKey(sUserName));
    }

    /**
     * Prints nothing unless LsPars.DEBUG_MODE is set.
     */
    public void listSharingData(String sInfo) {
        if (!LsPars.DEBUG_MODE) return;
        Enumeration uKeys = userHTable.keys();
        if (!uKeys.hasMoreElements()) {
            System.out.println("++ " + sInfo + ": empty global sharing data [no users]");
            return;
        }
        while (uKeys.hasMoreElements()) {
            String sUserName = (String) uKeys.nextElement();
            Vector vUserData = (Vector) userHTable.get(sUserName);
            for (int i = 0; i < vUserData.size(); i++) {
                TreeNode[] tnNodes = (TreeNode[]) vUserData.elementAt(i);
                Folder f = (Folder) new TreePath(tnNodes).getLastPathComponent();
                System.out.println("\n++ " + sInfo + ": u = " + sUserName + "\ni = " + f.getIdNumber() + "; f = " + f.lxFolderName);
                printChildren(f, "   ");
            }
        }
    }

    /**
     * Among a folder's ConnectionMonitor children, only the first is printed and descended into:
     * iSub reaches 0 on the first and is positive for each later one.
     */
    private void printChildren(Folder f, String sIndent) {
        int iSub = -1;
        for (Enumeration eChildren = f.children(); eChildren.hasMoreElements(); ) {
            Folder fSub = (Folder) eChildren.nextElement();
            if (fSub instanceof ConnectionMonitor) {
                iSub++;
                if (iSub > 0) continue;
            }
            System.out.println(sIndent + "i = " + fSub.getIdNumber() + "; f = " + fSub.lxFolderName);
            printChildren(fSub, sIndent + "   ");
        }
    }

    /**
     * Without bFull, only the user's own list is removed. The flag is set only if that user was
     * present.
     */
    public void removeUser(String sUserName, boolean bFull) {
        Object oRet = userHTable.remove(sUserName);
        if (oRet != null) bChangesMade = true;
        if (!bFull) return;
        boolean bMore = false;
        // clear the removed user's share entries from the folders listed under every other user
        for (Enumeration uKeys = userHTable.keys(); uKeys.hasMoreElements(); ) {
            String sKeyUser = (String) uKeys.nextElement();
            // Each removal shifts later elements, so the scan restarts from index 0 until a full
            // pass removes nothing. A list found empty at the start of a pass removes that user.
            do {
                bMore = false;
                Vector vUserData = (Vector) userHTable.get(sKeyUser);
                if (vUserData == null || vUserData.size() <= 0) {
                    bChangesMade = true;
                    userHTable.remove(sKeyUser);
                    break;
                }
                for (int i = 0; i < vUserData.size(); i++) {
                    TreeNode[] tnNodes = (TreeNode[]) vUserData.elementAt(i);
                    if (tnNodes == null) continue;
                    Folder f = (Folder) new TreePath(tnNodes).getLastPathComponent();
                    if (f != null) {
                        if (f.setShareUserByName(sUserName, null)) {
                            bChangesMade = true;
                            vUserData.removeElementAt(i);
                            bMore = true;
                            break;
                        }
                    }
                }
            } while (bMore);
        }
    }

    /**
     * Does nothing when the user or folder is absent. Removing the last folder also removes the
     * user.
     */
    public void rmvShareFolder(String sUserName, Folder f) {
        if (userHTable.containsKey(sUserName)) {
            Vector vUserData = (Vector) userHTable.get(sUserName);
            int i = findSpecificFolder(f.getIdNumber(), vUserData);
            if (i >= 0) {
                vUserData.removeElementAt(i);
                if (vUserData.size() <= 0) {
                    userHTable.remove(sUserName);
                }
                bChangesMade = true;
            }
        }
    }
}
