/*
 * Runs the desktop's folder-tree applet. init loads the saved or default tree, attaches Remote
 * Servers and the Neighborhood, and hands the tree to FolderTree, whose listener callbacks and
 * popup commands come back here. Every tree edit goes through detach and insert and is pushed as
 * an Object[] onto vUndo, which undo pops newest first. A folder in the Recycle Bin is marked by
 * its previous parent, and that mark decides whether a delete bins it or destroys it. Connection
 * folders are kept in vConnections for lookup by server, and connections, repository caches and
 * component catalogues are chosen by the nearest OutPost ancestor, falling back to the local
 * server when there is none.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The tree-menu applet of the desktop (page parameter TREEMENU): the user's
 * folder tree with its Recycle Bin, Remote Servers and Neighborhood nodes.
 * It joins FolderTree (view), PopupFiller (popups), LxObjectWriter (config.bin)
 * and the desktop, and holds the tree rules: new folder, rename, move, delete,
 * restore, empty bin, undo and the register of connections.
 *
 * Without a saved tree (profiles/<user>/config.bin) it builds the default tree
 * from profiles/<user>/config.xml: nested Folder elements with the attributes
 * name, type (folder type), target (0 URL, 1 applet, 2 none), url, applet,
 * params (W|H|p0|p1...) and small, big and close (icon paths), e.g.
 * <Folder name="OnePoint Diagnostics" type="0" target="2">
 *   <Folder name="Help" type="2" target="0" url="/help/index.html"/>
 *   <Folder name="Recycle Bin" type="6" target="2"/>
 * </Folder>
 */
public class TestTree extends eSwingApplet implements LxActionListener, LxTreeListener, MenuListener,
	LxRightClickListener, FolderOpenerListener, ActionListener {

    /**
     * Both counters start at zero, and loadTree raises them to the largest id and deletion
     * sequence stored in a saved tree so that later values continue above them.
     */
    public static int maxposition = 0;	// highest folder id in use
    public static int iSeqDeleted = 0;	// deletion sequence in the Recycle Bin
    public static int cwWidth = 500;	// Connection Wizard window size
    public static int cwHeight = 400;

    /**
     * Stays empty when the login cannot give an address, because init ignores any failure in that
     * lookup.
     */
    public String MyIPaddress = "";	// IP address of the local server

    private String sProfile;
    private Folder root;
    private LxFolder trash;
    private FolderTree folderTree;
    private RemoteServers remoteServers;
    private Folder neighborhood;
    private ShareDetails shareDetails;
    private ComponentList localComponents;
    /**
     * Holds only a local connection opened by openLxmpConnection; closeCachedLxmpConnection closes
     * it and clears the field.
     */
    private LxmpConnection cachedLxmp;
    private LxFolder currentSelection;
    /**
     * Set by rightClick and cleared at the end of actionPerformed, so a popup command acts on the
     * clicked node while other commands act on the selection.
     */
    private LxFolder popupFolder;
    /**
     * Remembered from the last non-null button given to toggleUndoButton.
     */
    private Component undoButton;
    /**
     * Connection folders registered by addNewConnection and restore; moveToTrash and the undo of
     * an add remove a folder together with its whole subtree.
     */
    private Vector vConnections = new Vector();
    private Vector vUndo = new Vector();	// of Object[] {action, node, text, old parent, old index}

    public TestTree() {
	super();
    }

    public void init() {
	sProfile = getParameter(0);
	LxPortal.setActionListener(this);
	// loadTree must run first, since it sets maxposition, iSeqDeleted and the server references
	// before anything else uses the tree.
	root = loadTree();
	// A top-level child of folder type 12 is the saved Remote Servers node; when there are
	// several, the last one found is used.
	for (Enumeration en = root.children(); en.hasMoreElements();) {
	    Folder fld = (Folder) en.nextElement();
	    if (fld.getFolderType() == 12)
		remoteServers = newRemoteServers(fld);
	}
	// Without such a node, a fresh Remote Servers root is appended to the tree.
	if (remoteServers == null) {
	    remoteServers = newRemoteServers(null);
	    root.addChild(remoteServers.getRoot());
	}
	remoteServers.setNotConnectedIcons();
	shareDetails = (ShareDetails) new LxObjectWriter(LxObjectWriter.READ).readObject(LxObjectWriter.SHR_FILENAME);
	// The Neighborhood is rebuilt from the sharing data in each session, because saveTree leaves
	// it out of config.bin.
	neighborhood = (Folder) new Neighborhood().getRootNeighborhood(shareDetails);
	root.addChild(neighborhood);
	root.fillIcons(this, getAppletContext());
	folderTree = new FolderTree(this, root, this, this, trash);
	vUndo.removeAllElements();	// the shortcuts of the saved tree are no actions to undo
	folderTree.setDesktopListener(getDesktopListener());
	folderTree.setLxTreeListener(this);
	folderTree.addLxRightListener(this);
	folderTree.setEditable(true);
	getContentPane().add(folderTree);
	try {
	    String sIP = LxPortal.lxmpLogin.LOC_getServerAddress();
	    if (sIP != null)
		MyIPaddress = sIP;
	} catch (Exception e) {
	}
    }

    /**
     * Wraps an existing Remote Servers folder, or starts an empty one when fld is null; any
     * exception during construction gives null.
     */
    private RemoteServers newRemoteServers(Folder fld) {
	try {
	    RemoteServers rs = new RemoteServers("Remote Servers", this);
	    if (fld != null)
		rs.setRoot(fld);
	    return rs;
	} catch (Exception e) {
	    return null;
	}
    }

    // The saved tree of the user, else the default tree of config.xml.
    private Folder loadTree() {
	// Only an object that is a Folder counts as a saved tree; a missing file or one holding
	// anything else falls through to the XML default.
	Object o = new LxObjectWriter(LxObjectWriter.READ).readObject("profiles/" + sProfile + "/config.bin");
	if (o instanceof Folder) {
	    Folder fld = (Folder) o;
	    // The depth-first walk covers every node, including the root.
	    for (Enumeration en = fld.depthFirstEnumeration(); en.hasMoreElements();) {
		LxFolder f = (LxFolder) en.nextElement();
		maxposition = Math.max(maxposition, f.getIdNumber());
		iSeqDeleted = Math.max(iSeqDeleted, f.getDeleteSequence());
		// Nodes that no OutPost holds belong to the local server.
		if (getOutPost(f) == null)
		    f.setServerReference(LxPortal.localServer);
	    }
	    return fld;
	}
	try {
	    // Any failure here, including a Folder element without a numeric type, lands in the catch
	    // below.
	    Element el = DocumentBuilderFactory.newInstance().newDocumentBuilder()
		    .parse(LxPortal.makeURLstring("/profiles/" + sProfile + "/config.xml")).getDocumentElement();
	    return makeFolder(el);
	} catch (Exception e) {
	    MessageDialog.okMessage("Failed to read default tree: " + e.getMessage());
	    // The fallback tree is a root holding only a Recycle Bin.
	    Folder fld = newFolder(0, "Root");
	    fld.addChild(newFolder(6, "Recycle Bin"));
	    return fld;
	}
    }

    private Folder makeFolder(Element el) {
	// The type attribute is required: a missing or non-numeric value throws NumberFormatException,
	// which abandons the whole default tree in loadTree.
	int iType = Integer.parseInt(el.getAttribute("type"));
	Folder fld = newFolder(iType, el.getAttribute("name"));
	// These attributes override the defaults that newFolder set, such as the target type or the
	// three icons.
	if (el.hasAttribute("target"))
	    fld.setTargetType(Integer.parseInt(el.getAttribute("target")));
	// A url starting with '/' is a path on the portal's server and is made absolute, e.g.
	// /help/index.html; any other value is kept as given.
	if (el.hasAttribute("url"))
	    fld.setLinkURL(el.getAttribute("url").startsWith("/") ? LxPortal.makeURLstring(el.getAttribute("url")) : el.getAttribute("url"));
	if (el.hasAttribute("applet"))
	    fld.setTargetApplet(el.getAttribute("applet"));
	if (el.hasAttribute("params"))
	    fld.setAppletParameters(el.getAttribute("params"));
	if (el.hasAttribute("small"))
	    fld.setSmallIcon(el.getAttribute("small"));
	if (el.hasAttribute("close"))
	    fld.setIconClose(el.getAttribute("close"));
	if (el.hasAttribute("big"))
	    fld.setBigIcon(el.getAttribute("big"));
	// Only element children become subfolders, in document order; text and comment nodes between
	// them are skipped.
	NodeList nl = el.getChildNodes();
	for (int i = 0; i < nl.getLength(); i++) {
	    if (nl.item(i) instanceof Element)
		fld.addChild(makeFolder((Element) nl.item(i)));
	}
	return fld;
    }

    // A new folder of the user, of the class that its type stands for.
    private Folder newFolder(int iType, String sName) {
	Folder fld;
	// Types 6, 2 and 5 get their own classes (Trash, Web link, Calender); every other type becomes
	// a plain Folder.
	if (iType == 6)
	    fld = new Trash(6, sName, null);
	else if (iType == 2)
	    fld = new Web(Web.LINK, sName, null);
	else if (iType == 5)
	    fld = new Calender(5, sName, null);
	else
	    fld = new Folder(iType, sName, null);
	fld.setFolderOwner(sProfile);
	fld.setSmallIcon(LxPortal.sIconFldOpen);
	fld.setIconClose(LxPortal.sIconFldClose);
	fld.setBigIcon(LxPortal.sIconFld);
	// Types 0, 8 and 6 get target type 2 and all others get 1, so a type 2 link gets 1 unless its
	// XML target attribute overrides it.
	fld.setTargetType(iType == 0 || iType == 8 || iType == 6 ? 2 : 1);
	// The Recycle Bin is the only type that cannot be renamed, moved or deleted.
	fld.setRename(iType != 6);
	fld.setMove(iType != 6);
	fld.setDelete(iType != 6);
	fld.setOpenEnabled(true);
	return fld;
    }

    // Names of the questions below a connection, or null if it has none.
    public static Vector getQuestionsFromProfile(ConnectionFolder cFolder) {
	// The walk includes cFolder itself, and a monitor without a question adds nothing.
	Vector vQuestions = new Vector();
	for (Enumeration en = cFolder.depthFirstEnumeration(); en.hasMoreElements();) {
	    Object o = en.nextElement();
	    if (o instanceof ConnectionMonitor && ((ConnectionMonitor) o).getMonitorQuestion() != null)
		vQuestions.addElement(((ConnectionMonitor) o).getMonitorQuestion());
	}
	// An empty result comes back as null, so callers must test for null rather than for size zero.
	return vQuestions.size() == 0 ? null : vQuestions;
    }

    private static boolean isSameServer(LxFolder fld, String ip, int port) {
	// A match needs an OutPost on the same port whose IP address or host name equals ip, ignoring
	// case; a null ip never matches.
	return ip != null && fld instanceof OutPost && fld.getRemotePort() == port
		&& (ip.equalsIgnoreCase(fld.getIPAddress()) || ip.equalsIgnoreCase(fld.getRemoteHost()));
    }

    // True if the folder already holds a remote server at that address.
    public boolean checkDuplicateAddress(Folder fldCur, String ip, int port) {
	// Only the direct children of fldCur are compared, not deeper levels.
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
	// Only the top-level items of the bin are checked: with ip null the name is compared ignoring
	// case, otherwise the address and port are compared.
	for (Enumeration en = trash.children(); en.hasMoreElements();) {
	    LxFolder fld = (LxFolder) en.nextElement();
	    if (ip == null ? name.equalsIgnoreCase(fld.lxFolderName) : isSameServer(fld, ip, port))
		return true;
	}
	return false;
    }

    /**
     * The name is trimmed and compared ignoring case, so "Docs " clashes with "docs". sourceNode
     * is skipped so that a folder never clashes with itself, and a null parent never clashes.
     */
    public boolean checkDuplicateName(Folder parentFolder, String name, Folder sourceNode) {
	if (parentFolder == null)
	    return false;
	for (Enumeration en = parentFolder.children(); en.hasMoreElements();) {
	    LxFolder fld = (LxFolder) en.nextElement();
	    if (fld != sourceNode && name.trim().equalsIgnoreCase(fld.lxFolderName))
		return true;
	}
	return false;
    }

    public boolean checkDuplicateName(Folder parentFolder, String name) {
	return checkDuplicateName(parentFolder, name, null);
    }

    public boolean isExists(Folder folder, String name) {
	// Compares against the folder's siblings while ignoring the folder itself.
	return checkDuplicateName((Folder) folder.getParentFolder(), name, folder);
    }

    // Undo --------------------------------------------------------------------

    // Records an action for Undo: 0 added, 1 deleted, 2 moved, 3 renamed (text = old name),
    // 4 shortcut created, 5 restored.
    public void addUndoAction(int action, Object node, String outpostPath) {
	// For a move (2) the entry keeps the old parent and index that move set just before; for any
	// other action it keeps the current parent and index 0.
	LxFolder fld = (LxFolder) node;
	LxFolder parent = action == 2 ? fld.getOldParent() : fld.getParentFolder();
	int iIndex = action == 2 ? fld.getPrevIndex() : 0;
	// Entry layout is action, node, text (the old name for renames), parent, index, and undo reads
	// the fields back in that order.
	vUndo.addElement(new Object[] { new Integer(action), node, outpostPath, parent, new Integer(iIndex) });
	toggleUndoButton(undoButton);
    }

    // Records the removal of what action created (a shortcut), so that Undo restores it.
    public void delUndoAction(LxFolder node, int iCount, int action) {
	// Each of the iCount entries holds the negated action, e.g. 4 becomes -4, which undo answers
	// by creating the shortcut again.
	for (int i = 0; i < iCount; i++)
	    vUndo.addElement(new Object[] { new Integer(-action), node, null, null, null });
	toggleUndoButton(undoButton);
    }

    private void undo() {
	// Undo with nothing recorded does nothing.
	if (vUndo.isEmpty())
	    return;
	Object[] entry = (Object[]) vUndo.lastElement();
	vUndo.removeElement(entry);
	int action = ((Integer) entry[0]).intValue();
	LxFolder fld = (LxFolder) entry[1];
	switch (action) {
	case 0:	// added: remove again
	    // Undoing an add also drops its shortcut and unregisters any connection folders inside it
	    // before the folder leaves the tree.
	    if (fld.hasShortCut())
		folderTree.removeShortcut(fld, false);
	    removeFromConnectionVector(fld);
	    detach(fld);
	    break;
	case 1:	// deleted: back from the Recycle Bin
	    restore(fld);
	    break;
	case 2:	// moved: back to the old place
	    // A move whose old parent was the bin is undone through moveToTrash, so the folder is
	    // marked as binned again.
	    if (entry[3] == trash)
		moveToTrash(fld);
	    else {
		detach(fld);
		// insert clamps the saved index, so a parent that has lost children since then still takes
		// the folder.
		insert((LxFolder) entry[3], fld, ((Integer) entry[4]).intValue());
	    }
	    break;
	case 3:	// renamed: old name back
	    fld.setLxFolderName((String) entry[2]);
	    folderTree.setShortCutName((Folder) fld);
	    break;
	case 5:	// restored: back into the Recycle Bin
	    moveToTrash(fld);
	    break;
	case 4:	// shortcut created
	    folderTree.removeShortcut(fld, false);
	    break;
	case -4:	// shortcut removed
	    folderTree.createShortcut(fld);
	    vUndo.removeElementAt(vUndo.size() - 1);
	    break;
	}
	// Every undone step counts as an unsaved change. The tree is refreshed from the root, and the
	// folder is selected only if it is still attached.
	LxPortal.LxTreeChanged = true;
	folderTree.changedNode(root);
	if (fld.getParent() != null)
	    folderTree.expandAndSelect(fld);
	toggleUndoButton(undoButton);
    }

    public void toggleUndoButton(Object button) {
	// A null button changes nothing, not even the stored one; internal callers pass the stored
	// undoButton to refresh its state.
	if (button != null) {
	    undoButton = (Component) button;
	    undoButton.setEnabled(!vUndo.isEmpty());
	}
    }

    // Tree rules ----------------------------------------------------------------

    private void detach(LxFolder fld) {
	// A folder without a parent is left as it is; otherwise the old parent's view is refreshed.
	LxFolder parent = fld.getParentFolder();
	if (parent != null) {
	    fld.removeFromParent();
	    folderTree.changedNode(parent);
	}
    }

    private void insert(LxFolder parent, LxFolder fld, int iIndex) {
	// The index is clamped to the range 0 to child count, e.g. 5 with three children inserts at 3,
	// and -1 inserts at 0.
	parent.insert(fld, Math.max(0, Math.min(iIndex, parent.getChildCount())));
	folderTree.changedNode(parent);
	LxPortal.LxTreeChanged = true;
    }

    private boolean isInTrash(LxFolder fld) {
	// True for the bin itself and for anything at any depth inside it.
	return trash != null && (fld == trash || trash.isNodeDescendant(fld));
    }

    // Moves a folder into the Recycle Bin, remembering where it stood.
    private void moveToTrash(LxFolder fld) {
	LxFolder parent = fld.getParentFolder();
	// The index is read before detach, because the folder has no index once it is removed.
	int iIndex = parent.getIndex(fld);
	if (fld.hasShortCut())
	    folderTree.removeShortcut(fld, false);
	removeFromConnectionVector(fld);
	// The old parent and index are what addUndoAction reads for moves and what restore uses for
	// the position.
	fld.setOldParent(parent);
	fld.setPrevIndex(iIndex);
	detach(fld);
	// The previous parent marks the folder as binned: deleteFolderInTree deletes for good when it
	// is set, and restore reads it.
	fld.setPrevParent(parent);
	insert(trash, fld, trash.getChildCount());
    }

    // Puts a folder of the Recycle Bin back where it stood, or on the top level
    // when its old parent is gone.
    private void restore(LxFolder fld) {
	LxFolder parent = fld.getPrevParent();
	// The old parent cannot be used when it is gone from this tree or is itself in the bin. In
	// that case the folder goes to the top level, e.g. a folder whose parent was deleted for good
	// comes back under the root.
	if (parent == null || parent.getRoot() != root || isInTrash(parent))
	    parent = root;
	detach(fld);
	// Clearing the previous parent marks the folder as live again before it is inserted.
	fld.setPrevParent(null);
	insert(parent, fld, fld.getPrevIndex());
	// moveToTrash unregistered the subtree's connection folders, so those of type 4 are registered
	// again.
	for (Enumeration en = fld.depthFirstEnumeration(); en.hasMoreElements();) {
	    Folder f = (Folder) en.nextElement();
	    if (f.getFolderType() == 4)
		addToConnectionVector(f);
	}
    }

    public boolean deleteFolderInTree(LxFolder sourceNode, boolean fromInstaller) {
	// A live folder goes to the bin and the move can be undone; a folder already in the bin is
	// deleted for good, and false is returned if that fails.
	if (sourceNode.getPrevParent() == null) {
	    moveToTrash(sourceNode);
	    addUndoAction(1, sourceNode, null);
	} else {
	    if (!deletePermanently(sourceNode))
		return false;
	}
	LxPortal.LxTreeChanged = true;
	return true;
    }

    // Deletes a folder for good, with what it holds on the server.
    private boolean deletePermanently(LxFolder fld) {
	// Server files are removed node by node before the folder leaves the tree.
	for (Enumeration en = fld.depthFirstEnumeration(); en.hasMoreElements();) {
	    Folder f = (Folder) en.nextElement();
	    try {
		String sErr = null;
		// Only configurations that own their server file delete it. A connection's profile is
		// deleted only when this user owns the folder and a connection opens.
		if (f instanceof Configuration && ((Configuration) f).isOwnerOfServerFile())
		    sErr = ((Configuration) f).deleteConfiguration(new LxmpConnection(getOutPost(f)));
		else if (f.getFolderType() == 4 && ((ConnectionFolder) f).getConnectionProfile() != null
			&& sProfile.equals(f.getFolderOwner())) {
		    LxmpConnection lxmp = new LxmpConnection(getOutPost(f));
		    if (lxmp.openLxmpConnection()) {
			((ConnectionFolder) f).getConnectionProfile().deleteProfile(lxmp);
			lxmp.closeLxmpConnection();
		    }
		}
		// An error text from deleteConfiguration is turned into an exception so that it stops the
		// loop like any other failure.
		if (sErr != null)
		    throw new JHLException(sErr);
	    } catch (Exception e) {
		// The first failure shows a message and returns false, and the folder stays where it is.
		MessageDialog.okMessage("Failed to delete " + f.lxFolderName + ": " + e.getMessage());
		return false;
	    }
	}
	// Undo entries for the deleted folder or anything below it are dropped. The loop walks
	// backwards so that removals do not shift indexes it has yet to visit.
	for (int i = vUndo.size() - 1; i >= 0; i--) {
	    if (fld.isNodeDescendant((LxFolder) ((Object[]) vUndo.elementAt(i))[1]))
		vUndo.removeElementAt(i);
	}
	toggleUndoButton(undoButton);
	detach(fld);
	return true;
    }

    private void emptyTrash() {
	// An empty bin asks nothing, and any answer other than 0 to the confirmation cancels.
	if (trash.getChildCount() == 0 || MessageDialog.Message(LxPortal.parentFrame, "Are you sure you want to permanently delete all items in Recycle Bin?",
		LxPortal.sPortalName + " Portal", 1, 0) != 0)
	    return;
	// The first item is always the one deleted, so the loop ends when the bin is empty or at the
	// first failure, leaving the remaining items.
	while (trash.getChildCount() > 0) {
	    if (!deletePermanently(trash.getChildByIndex(0)))
		break;
	}
	LxPortal.LxTreeChanged = true;
	folderTree.expandAndSelect(trash);
    }

    private void createFolder(LxFolder parent, int iType) {
	String sName = "New Folder";
	// The first free name is taken: New Folder, then New Folder (2), (3) and so on, compared
	// ignoring case.
	for (int i = 2; checkDuplicateName((Folder) parent, sName); i++)
	    sName = "New Folder (" + i + ")";
	Folder fld = newFolder(iType, sName);
	// The new folder inherits the parent's server, and it counts as remote inside a remote folder
	// or directly under an OutPost.
	fld.copyServerInfo(parent);
	fld.bIsRemoteFolder = ((Folder) parent).isRemoteFolder() || parent instanceof OutPost;
	fld.setOpenerListener(this);
	addNode(parent, fld);
	// The name editor opens at once so the user can replace the default name.
	folderTree.getTree().startEditingAtPath(new TreePath(fld.getPath()));
    }

    // Adds a new folder as the last child of parent, for Undo, and selects it.
    private void addNode(LxFolder parent, LxFolder fld) {
	// Every added folder is recorded as action 0, so Undo removes it.
	insert(parent, fld, parent.getChildCount());
	addUndoAction(0, fld, null);
	folderTree.expandAndSelect(fld);
    }

    // A configuration folder for the server file sFile in the service folder, unless sError or no name.
    private void addConfiguration(LxFolder service, String sName, String sFile, String sError) {
	// With an error, the error is shown and no folder is made; a null name without an error makes
	// no folder and shows nothing.
	if (sError != null || sName == null) {
	    if (sError != null)
		MessageDialog.okMessage(sError);
	    return;
	}
	Configuration cfg = new Configuration(sName, sFile);
	cfg.copyServerInfo(service);
	cfg.bIsRemoteFolder = ((Folder) service).isRemoteFolder();
	cfg.setSmallIcon(LxPortal.sIconFldOpen);
	cfg.setBigIcon(LxPortal.sIconFld);
	cfg.setTargetType(LxFolder.TARGET_URL);	// without URL: opening it is the popup's Open (LxFolder.openFolder)
	cfg.setRename(true);
	cfg.setDelete(true);
	cfg.setOpenEnabled(true);
	cfg.setOpenerListener(this);
	addNode(service, cfg);
    }

    public boolean checkDeleteNode(LxFolder folder) {
	// The root, the bin, folders marked not deletable, and any folder with a locked node below it
	// cannot be deleted.
	if (folder == root || folder == trash || !((Folder) folder).canDelete())
	    return false;
	for (Enumeration en = folder.depthFirstEnumeration(); en.hasMoreElements();) {
	    if (((LxFolder) en.nextElement()).isFolderLocked())
		return false;
	}
	return true;
    }

    public boolean renameFolder(LxFolder folder, String newName) {
	String sOld = folder.lxFolderName;
	newName = newName.trim();
	// Because the name is trimmed first, a name that differs only in outer spaces counts as
	// unchanged, and nothing is recorded for Undo.
	if (newName.equals(sOld))
	    return true;
	// False keeps the old name: empty names, folders that cannot be renamed and names a sibling
	// already has are refused.
	if (newName.length() == 0 || !((Folder) folder).canRename()
		|| checkDuplicateName((Folder) folder.getParentFolder(), newName, (Folder) folder))
	    return false;
	folder.setLxFolderName(newName);
	folderTree.setShortCutName((Folder) folder);
	addUndoAction(3, folder, sOld);
	// A shared folder's new name is written to the sharing register as well.
	if (((Folder) folder).isShare())
	    LxObjectWriter.addSharedFolder((Folder) folder);
	LxPortal.LxTreeChanged = true;
	return true;
    }

    // A drag-and-drop move (see move); when nothing moved, the tree's next expand is the user's own again.
    public int getMovementType(LxFolder src, LxFolder dst) {
	// Results 0, 9 and 10 mean the tree did not change.
	int iType = move(src, dst);
	if (iType == 0 || iType == 9 || iType == 10)
	    folderTree.setTreeChanged(false);
	return iType;
    }

    // Performs a drag-and-drop move: 0 nothing, 2 moved, 3 moved into the
    // Recycle Bin, 9 not allowed, 10 name already in the target.
    private int move(LxFolder src, LxFolder dst) {
	Folder fSrc = (Folder) src, fDst = (Folder) dst;
	// Dropping a folder onto its current parent is not a move.
	if (src.getParent() == dst)
	    return 0;
	if (dst == trash) {
	    // Only deletable folders that are not already in the bin may go into it, and the move is
	    // recorded as a delete (1), so Undo restores it.
	    if (isInTrash(src) || !checkDeleteNode(src))
		return 9;
	    moveToTrash(src);
	    addUndoAction(1, src, null);
	    return 3;
	}
	int iType = fDst.getFolderType();
	// Any other target must be a plain folder of type 0, 8 or 13, outside the bin and the
	// Neighborhood, and unlocked. It must not be the source or lie below it, and it must be on the
	// same server, i.e. under the same OutPost or both local.
	if (src == root || !fSrc.canMove() || src.isNodeDescendant(dst) || dst.isFolderLocked() || isInTrash(dst)
		|| fDst.isInNeighborhood() || (iType != 0 && iType != 8 && iType != 13) || getOutPost(src) != getOutPost(dst))
	    return 9;
	// A sibling with the same name, ignoring case, refuses the move with 10.
	if (checkDuplicateName(fDst, src.lxFolderName, fSrc))
	    return 10;
	LxFolder oldParent = src.getParentFolder();
	int iIndex = oldParent.getIndex(src);
	// Sharing is tested before the move, and the shared-parent test is repeated afterwards to
	// catch a shared new parent.
	boolean bShared = fSrc.isShare() || fSrc.hasSharedChild() != null || fSrc.getSharedParent() != null;
	detach(src);
	// A folder dragged out of the bin becomes live again.
	if (src.getPrevParent() != null)
	    src.setPrevParent(null);
	insert(dst, src, dst.getChildCount());
	// The old parent and index are set after insert but before addUndoAction, which reads them.
	src.setOldParent(oldParent);
	src.setPrevIndex(iIndex);
	addUndoAction(2, src, null);
	if (bShared || fSrc.getSharedParent() != null)
	    LxObjectWriter.updateSharedFolder(fSrc, LxObjectWriter.SHR_MOVED);
	return 2;
    }

    // Tree listener variants on plain nodes
    public void clickedNode(DefaultMutableTreeNode clicked) {
    }

    /**
     * The DefaultMutableTreeNode variants cast to LxFolder and delegate, so every node the tree
     * passes in must be an LxFolder.
     */
    public boolean checkDeleteNode(DefaultMutableTreeNode node) {
	return checkDeleteNode((LxFolder) node);
    }

    public boolean renameNode(DefaultMutableTreeNode node, String newName) {
	return renameFolder((LxFolder) node, newName);
    }

    public void moveNode(DefaultMutableTreeNode node, DefaultMutableTreeNode folder) {
	getMovementType((LxFolder) node, (LxFolder) folder);
    }

    public boolean checkMovement(DefaultMutableTreeNode node, DefaultMutableTreeNode folder) {
	return checkMovement((LxFolder) node, (LxFolder) folder);
    }

    public boolean checkMovement(LxFolder folder1, LxFolder folder2) {
	// Checks only movability here; the full rules run in move when the drop happens.
	return !folder1.isNodeDescendant(folder2) && ((Folder) folder1).canMove();
    }

    public int getMovementType(DefaultMutableTreeNode node, DefaultMutableTreeNode folder) {
	return getMovementType((LxFolder) node, (LxFolder) folder);
    }

    // Selection ------------------------------------------------------------------

    public void setCurrentSelection(LxFolder node) {
	currentSelection = node;
    }

    public void changeCurrentSelection(LxFolder newFolder) {
	currentSelection = newFolder;
	// Only nodes of this tree are expanded, and only once the FolderTree exists.
	if (folderTree != null && newFolder.getRoot() == root)
	    folderTree.expandLxFolder(newFolder);
    }

    public LxFolder getCurrentSelection() {
	// With nothing selected, commands act on the root.
	return currentSelection != null ? currentSelection : root;
    }

    public Channel getCurrentChannel() {
	return currentSelection instanceof Channel ? (Channel) currentSelection : null;
    }

    public ConnectionService getCurrentService(Folder folder) {
	// The walk starts at folder itself, so a ConnectionService returns itself; null comes back
	// when no ancestor is one.
	for (LxFolder f = folder; f != null; f = f.getParentFolder()) {
	    if (f instanceof ConnectionService)
		return (ConnectionService) f;
	}
	return null;
    }

    public OutPost getOutPost(LxFolder folder) {
	// The nearest OutPost ancestor wins, and null means the folder belongs to the local server.
	for (LxFolder f = folder; f != null; f = f.getParentFolder()) {
	    if (f instanceof OutPost)
		return (OutPost) f;
	}
	return null;
    }

    public void showNewFolder(LxFolder node) {
	folderTree.expandAndSelect(node);
    }

    public void setInitialFocus() {
	if (folderTree != null)
	    folderTree.getTree().requestFocus();
    }

    // Connections -----------------------------------------------------------------

    public void addToConnectionVector(Object conn) {
	// A folder that is already registered is not added twice.
	if (!vConnections.contains(conn))
	    vConnections.addElement(conn);
    }

    public void removeFromConnectionVector(Object conn) {
	// The whole subtree, including the node, is unregistered, so connections nested inside a
	// removed folder go too.
	for (Enumeration en = ((LxFolder) conn).depthFirstEnumeration(); en.hasMoreElements();)
	    vConnections.removeElement(en.nextElement());
    }

    // The connections (not in the Recycle Bin) of the server named host; port -1 is any port.
    public Vector getConnectionsList(String name, int whatList) {
	Vector v = new Vector();
	for (Enumeration en = vConnections.elements(); en.hasMoreElements();) {
	    LxFolder f = (LxFolder) en.nextElement();
	    String sHost = f.getRemoteHost();
	    // When name has no dot, a host name is cut to its first label, e.g. srv1.lab becomes srv1,
	    // so short and full names match.
	    if (sHost != null && sHost.indexOf('.') > 0 && name.indexOf('.') < 0)
		sHost = sHost.substring(0, sHost.indexOf('.'));
	    // Connections of the local server have no OutPost, and they match when name is the
	    // portal's host name.
	    if (getOutPost(f) == null && name.equalsIgnoreCase(LxPortal.sHostName))
		sHost = name;	// the local server, as the portal names it
	    // Binned connections are skipped. name may match either the host or the IP address, and a
	    // negative whatList accepts any port.
	    if (!isInTrash(f) && (name.equalsIgnoreCase(sHost) || name.equalsIgnoreCase(f.getIPAddress()))
		    && (whatList < 0 || whatList == f.getRemotePort()))
		v.addElement(f);
	}
	return v;
    }

    // The connections already in the tree for the server of the folder.
    public Vector getConnectionsList(int type, Folder folder) {
	Vector v = new Vector();
	OutPost op = getOutPost(folder);
	for (Enumeration en = vConnections.elements(); en.hasMoreElements();) {
	    LxFolder f = (LxFolder) en.nextElement();
	    // Folders on the same server match, with a null OutPost standing for the local server.
	    if (getOutPost(f) == op)
		v.addElement(f);
	}
	return v;
    }

    public Folder addConnection(Profile profile, Folder tmpFolder, LxmpConnection lconn) {
	ConnectionFolder cf = addNewConnection(profile, tmpFolder, null, true, lconn);
	// Only a connection that was actually created is recorded for Undo.
	if (cf != null)
	    addUndoAction(0, cf, null);
	return cf;
    }

    // A connection folder for a server profile, with its question groups and questions.
    public ConnectionFolder addNewConnection(Profile tcp, Folder in, String suffix, boolean refresh, LxmpConnection lconn) {
	ConnectionFolder cf = new ConnectionFolder(ConnectionFolder.SIMPLE);
	String sName = Profile.getSelectionName(tcp.getProfileName());
	// A suffix is added in parentheses, e.g. Main with suffix 2 becomes Main (2).
	cf.setLxFolderName(suffix == null ? sName : sName + " (" + suffix + ")");
	cf.setConnectionProfile(tcp);
	cf.setFolderOwner(sProfile);
	cf.setSmallIcon(LxPortal.sIconConnectionSmall);
	cf.setBigIcon(LxPortal.sIconConnectionBig);
	cf.setTargetType(2);
	cf.setRename(true);
	cf.setMove(true);
	cf.setDelete(true);
	cf.copyServerInfo(in);
	// The folder is remote when any OutPost lies above the target folder.
	cf.bIsRemoteFolder = getOutPost(in) != null;
	// The question groups and questions are built before the folder is attached to the tree.
	addMonitors(cf, RepositoryReader.getConnectionMonitors(cf.getConnectionProfile(), cf.getFolderOwner(), ConnectionMonitor.TREEINFO_NORMAL, lconn));
	cf.setOpenerListener(this);
	in.addChild(cf);
	addToConnectionVector(cf);
	LxPortal.LxTreeChanged = true;
	// Refreshing is skipped before the FolderTree exists or when the caller asks not to refresh.
	if (refresh && folderTree != null)
	    folderTree.changedNode(in);
	return cf;
    }

    // Adds the question groups and the questions of the server's repository below a connection.
    private void addMonitors(ConnectionFolder cf, Object[] cms) {
	// A null array adds nothing.
	for (int i = 0; cms != null && i < cms.length; i++) {
	    ConnectionMonitor cm = (ConnectionMonitor) cms[i];
	    LxFolder group = null;
	    // An existing group child with exactly the same name is reused; a new SERVICE folder is
	    // created only for a group name not yet present.
	    for (Enumeration en = cf.children(); en.hasMoreElements();) {
		LxFolder f = (LxFolder) en.nextElement();
		if (f.lxFolderName.equals(cm.getQuestionGroup()))
		    group = f;
	    }
	    if (group == null) {
		ConnectionFolder cg = new ConnectionFolder(ConnectionFolder.SERVICE);
		cg.setLxFolderName(cm.getQuestionGroup());
		cg.setConnectionProfile(cf.getConnectionProfile());
		cg.setFolderOwner(cf.getFolderOwner());
		cg.setSmallIcon(LxPortal.sIconFldOpen);
		cg.setIconClose(LxPortal.sIconFldClose);
		cg.setBigIcon(LxPortal.sIconFld);
		cg.setTargetType(2);
		cg.copyServerInfo(cf);
		cg.bIsRemoteFolder = cf.isRemoteFolder();
		cf.addChild(cg);
		group = cg;
	    }
	    // Each question inherits the connection's server, so it opens there.
	    cm.presetParams(cm.getMonitorQuestion());
	    cm.setSmallIcon(LxPortal.sIconQuestionSmall);
	    cm.setBigIcon(LxPortal.sIconQuestionBig);
	    cm.copyServerInfo(cf);
	    cm.bIsRemoteFolder = cf.isRemoteFolder();
	    cm.setOpenerListener(this);
	    group.addChild(cm);
	}
    }

    public boolean addExistingConnection(boolean fromWizard, Folder folder) {
	// Without a connection no dialog is shown, and the method returns false at once.
	LxmpConnection lxmp = openLxmpConnection(folder);
	if (lxmp == null)
	    return false;
	ParamDialog pd = new ParamDialog(LxPortal.parentFrame, lxmp, this, folder);
	pd.setVisible(true);
	// Each profile chosen in the dialog becomes its own connection folder with its own undo entry.
	Profile[] profs = pd.getProfiles();
	for (int i = 0; profs != null && i < profs.length; i++) {
	    ConnectionFolder cf = addNewConnection(profs[i], folder, null, true, lxmp);
	    addUndoAction(0, cf, null);
	}
	// Closes the connection only if it was a local one opened here, since an OutPost's connection
	// is not cached.
	closeCachedLxmpConnection();
	return profs != null && profs.length > 0;
    }

    // Starts the Connection Wizard on the folder.
    public boolean createNewConnection(boolean removeExistingConnection, Folder sourceFolder) {
	// The folder is selected before the wizard loads.
	changeCurrentSelection(sourceFolder);
	try {
	    // A non-negative result from the desktop counts as a started wizard.
	    return getDesktopListener().loadApplet("Connection Wizard", "ConnWizard", null, cwWidth, cwHeight, null) >= 0L;
	} catch (Exception e) {
	    MessageDialog.okMessage(e.getMessage());
	    return false;
	}
    }

    public LxmpConnection openLxmpConnection(Folder folder) {
	OutPost op = getOutPost(folder);
	// A remote server's own login connection is returned and is not cached.
	if (op != null)
	    return op.getLxmpLoginRemote();
	// A local call replaces any earlier cached connection, and the caller must close it with
	// closeCachedLxmpConnection.
	closeCachedLxmpConnection();
	cachedLxmp = new LxmpConnection();
	try {
	    if (cachedLxmp.openLxmpConnection())
		return cachedLxmp;
	} catch (Exception e) {
	}
	cachedLxmp = null;
	return null;
    }

    // The session's connection to the folder's server: the configurations name a server as it does.
    private LxmpConnection serverConnection(LxFolder folder) {
	OutPost op = getOutPost(folder);
	// No new connection is opened: the result is the remote server's login, or the portal's local
	// login.
	return op != null ? op.getLxmpLoginRemote() : LxPortal.lxmpLogin;
    }

    public void closeCachedLxmpConnection() {
	if (cachedLxmp != null)
	    cachedLxmp.closeLxmpConnection();
	cachedLxmp = null;
    }

    public RepCache getRepCache(LxmpConnection login) {
	// Each remote server gets its own cache on first use, while all local connections share
	// LxPortal.cachedQuestions.
	OutPost op = login.getOutPost();
	if (op != null) {
	    if (op.repCached == null)
		op.repCached = new RepCache();
	    return op.repCached;
	}
	if (LxPortal.cachedQuestions == null)
	    LxPortal.cachedQuestions = new RepCache();
	return LxPortal.cachedQuestions;
    }

    // The catalogue of installed components of the folder's server (null: the local one).
    public ComponentList getComponentList(Folder folder) {
	OutPost op = getOutPost(folder);
	if (op != null) {
	    // Each catalogue is read once per server and then reused, so later changes to the
	    // component file are not seen.
	    if (op.cl == null)
		op.cl = new ComponentList(op.getLxmpLoginRemote());
	    return op.cl;
	}
	if (localComponents == null)
	    localComponents = new ComponentList(LxPortal.lxmpLogin);
	return localComponents;
    }

    // The configuration folders of a service directory on a server, in the tree or the bin.
    public Vector getExistingConfigurations(String matchString, String resultPrefix, int loadState) {
	Vector v = new Vector();
	for (Enumeration en = root.depthFirstEnumeration(); en.hasMoreElements();) {
	    Object o = en.nextElement();
	    if (o instanceof Configuration) {
		Configuration c = (Configuration) o;
		String sHost = c.isRemoteFolder() ? c.getRemoteHost() : LxPortal.sHostName;
		// The path must lie inside the directory, e.g. matchString cfg accepts cfg/a but not
		// cfg2/a. The host must start with resultPrefix, ignoring case, and the remote port must
		// equal loadState.
		if (c.getServerFilePath().startsWith(matchString + "/") && sHost != null
			&& sHost.toLowerCase().startsWith(resultPrefix.toLowerCase()) && c.getRemotePort() == loadState)
		    v.addElement(c);
	    }
	}
	return v;
    }

    public OutPost[] getTreeRemoteServers() {
	Folder rs = remoteServers.getRoot();
	// When there are no remote servers the result is null, not an empty array.
	if (rs.getChildCount() == 0)
	    return null;
	OutPost[] ops = new OutPost[rs.getChildCount()];
	for (int i = 0; i < ops.length; i++)
	    ops[i] = (OutPost) rs.getChildAt(i);
	return ops;
    }

    public ShareDetails getShareDetails() {
	// Created empty on first use when init could not read one.
	if (shareDetails == null)
	    shareDetails = new ShareDetails();
	return shareDetails;
    }

    // Rebuilds the Neighborhood from the sharing data (after a user is gone).
    public void updateSharingData(String users) {
	Object o = new LxObjectWriter(LxObjectWriter.READ).readObject(LxObjectWriter.SHR_FILENAME);
	// A readable file replaces the details; otherwise the named users are removed from the current
	// details.
	if (o instanceof ShareDetails)
	    shareDetails = (ShareDetails) o;
	else if (shareDetails != null && users != null)
	    shareDetails.removeUser(users, true);
	// The old position is kept so that the new Neighborhood takes its place; an index of -1
	// appends it instead.
	int iIndex = root.getIndex(neighborhood);
	neighborhood.removeFromParent();
	neighborhood = (Folder) new Neighborhood().getRootNeighborhood(shareDetails);
	neighborhood.fillIcons(this, getAppletContext());
	root.insert(neighborhood, iIndex < 0 ? root.getChildCount() : iIndex);
	folderTree.changedNode(root);
    }

    public void checkLockedFolders(boolean refreshCurrent) {
	// Runs only when the portal asks for locked-folder checks. Every node is then unlocked, and
	// each configuration rechecks its own lock.
	if (!LxPortal.bCheckLockedFolders)
	    return;
	for (Enumeration en = root.depthFirstEnumeration(); en.hasMoreElements();) {
	    LxFolder f = (LxFolder) en.nextElement();
	    while (f.isFolderLocked())
		f.setFolderLocked(false);
	    if (f instanceof Configuration)
		((Configuration) f).checkLockedState(false);
	}
    }

    // Opening folders -----------------------------------------------------------

    public void setTrash(Folder trash) {
	this.trash = trash;
    }

    // Opens an applet folder in a desktop window.
    public void loadApplet(Folder parent) {
	// A true result from setActive(true) ends the method here without opening a window.
	if (parent.setActive(true))
	    return;
	try {
	    ((eDeskTop) getDesktopListener()).loadApplet(parent, getOutPost(parent));
	} catch (Exception e) {
	    // The folder is marked inactive again so that a later open can try once more.
	    parent.setActive(false);
	    MessageDialog.okMessage(LxPortal.sPortalName + " Portal", "Failed to open " + parent.lxFolderName + ": " + e.getMessage());
	}
    }

    // Actions ---------------------------------------------------------------------

    // Menu and toolbar commands that LsTopMenu hands on.
    public void doAction(String cmd) {
	eDeskTop desk = (eDeskTop) getDesktopListener();
	try {
	    if (cmd.equals("undo"))
		undo();
	    else if (cmd.equals("save"))
		saveTree();
	    else if (cmd.equals("logout") || cmd.equals("exit")) {
		// Logout and exit save only when there are unsaved changes; exit passes 2 to the desktop
		// and logout passes 0.
		if (LxPortal.LxTreeChanged)
		    saveTree();
		desk.logoutFromTree(cmd.equals("exit") ? 2 : 0);
	    } else if (cmd.equals("minimize all"))
		desk.minimizeAll();
	    else if (cmd.equals("cascade windows"))
		desk.cascadeWins();
	    else if (cmd.equals("close all"))
		desk.unloadAll();
	} catch (Exception e) {
	    MessageDialog.okMessage(e.getMessage());
	}
    }

    // Writes the tree (without the Neighborhood) to profiles/<user>/config.bin.
    private void saveTree() {
	int iIndex = root.getIndex(neighborhood);
	// The Neighborhood is left out of the saved tree and put back at the same place afterwards,
	// even if writing fails.
	neighborhood.removeFromParent();
	try {
	    new LxObjectWriter(LxPortal.lxmpLogin).writeObject(root, "profiles/" + sProfile + "/config.bin");
	    // The changed flag is cleared only after a successful write.
	    LxPortal.LxTreeChanged = false;
	} catch (IOException e) {
	    MessageDialog.okMessage(e.getMessage());
	}
	root.insert(neighborhood, iIndex);
    }

    // Popup menu items.
    public void actionPerformed(ActionEvent e) {
	// A popup command acts on the clicked node, and any other command on the selection or the
	// root.
	LxFolder fld = popupFolder != null ? popupFolder : getCurrentSelection();
	int iCmd;
	try {
	    // Commands are numbers, and any other text is ignored.
	    iCmd = Integer.parseInt(e.getActionCommand());
	} catch (NumberFormatException nfe) {
	    return;
	}
	switch (iCmd) {
	case 1:
	    folderTree.openFolder(fld);
	    break;
	case 2:
	    folderTree.deleteFolder(fld, false);
	    break;
	case 3:
	    folderTree.removeShortcut(fld);
	    break;
	case 4:
	    folderTree.getTree().startEditingAtPath(new TreePath(fld.getPath()));
	    break;
	case 5:
	    new LxPropDialog(LxPortal.parentFrame, (Folder) fld, sProfile.equals(((Folder) fld).getFolderOwner()), folderTree, this).setVisible(true);
	    folderTree.changedNode(fld);
	    break;
	case 6:
	    folderTree.createShortcut(fld);
	    break;
	case 7:
	    restore(fld);
	    // A restore is recorded as 5, so Undo puts the folder back in the bin.
	    addUndoAction(5, fld, null);
	    folderTree.expandAndSelect(fld);
	    break;
	case 8:
	    emptyTrash();
	    break;
	case 10:
	    // Command 10 always makes a type 0 folder at the top level under the root, while 11 makes
	    // a type 8 folder inside the chosen one.
	    createFolder(root, 0);
	    break;
	case 11:
	    createFolder(fld, 8);
	    break;
	case 20:
	    createNewConnection(false, (Folder) fld);
	    break;
	case 21:
	    addExistingConnection(false, (Folder) fld);
	    break;
	case 22:	// choose the questions shown below a connection
	    ConnectionFolder cf = (ConnectionFolder) fld;
	    // The connection is needed only to read the monitors and is closed straight after.
	    ConnectionMonitor[] cms = RepositoryReader.getConnectionMonitors(cf.getConnectionProfile(), cf.getFolderOwner(), openLxmpConnection(cf));
	    closeCachedLxmpConnection();
	    Vector vCms = new Vector();
	    for (int i = 0; cms != null && i < cms.length; i++)
		vCms.addElement(cms[i]);
	    if (vCms.size() > 0) {
		ConnMonitorDialog cmd = new ConnMonitorDialog(LxPortal.parentFrame, vCms, "Select Questions",
			"Select the questions shown below connection " + cf.lxFolderName + ".", "Questions", "Question");
		cmd.setVisible(true);
		if (cmd.getSelectedCM() != null) {
		    // A confirmed choice replaces every child of the connection with the chosen questions,
		    // grouped again.
		    cf.removeAllChildren();
		    addMonitors(cf, cmd.getSelectedCM().toArray());
		    LxPortal.LxTreeChanged = true;
		    folderTree.expandAndSelect(cf);
		}
	    }
	    break;
	case 30:	// New Configuration
	    NewConfiguration nc = new NewConfiguration(LxPortal.parentFrame, (ServiceFolder) fld, this, serverConnection(fld));
	    if (nc.isValid()) {
		nc.setVisible(true);
		// A folder is added only when a name was given and saveChanges reports more than zero;
		// otherwise the last save error, if there is one, is shown.
		boolean bSaved = nc.getFolderName() != null && nc.configLib.saveChanges() > 0;
		addConfiguration(fld, bSaved ? nc.getFolderName() : null, nc.getServerFileName(), nc.configLib.lastSaveError);
	    }
	    break;
	case 31:	// Add Existing Configuration
	    ConfigDialog cd = new ConfigDialog(serverConnection(fld), this, ((ServiceFolder) fld).getSubDirectory());
	    // With an error the dialog is not shown, and addConfiguration only reports the error.
	    if (cd.getError() == null)
		cd.setVisible(true);
	    addConfiguration(fld, cd.isCancelled() ? null : cd.getTreeName(), cd.getServerFileName(), cd.getError());
	    break;
	case 33:	// Open configuration
	    ViewConfiguration vc = new ViewConfiguration(LxPortal.parentFrame, (Configuration) fld, this, serverConnection(fld),
		    ((Configuration) fld).isOwnerOfServerFile() ? 1 : 0);
	    if (vc.bIsValid)
		vc.setVisible(true);
	    break;
	case 34:	// Configuration Status
	    StatConfiguration sc = new StatConfiguration(LxPortal.parentFrame, (Folder) fld, this, serverConnection(fld));
	    if (sc.bIsValid)
		sc.setVisible(true);
	    break;
	case 40:	// Add Remote Server
	    RemoteDialog rd = new RemoteDialog(LxPortal.parentFrame, this, (Folder) fld);
	    rd.setVisible(true);
	    // Null values mean the dialog was cancelled.
	    if (rd.getValues() != null) {
		remoteServers.addOutPost(rd.getOutPost());
		folderTree.expandAndSelect(rd.getOutPost());
	    }
	    break;
	case 41:	// Find Remote Servers
	    String[] asServers = remoteServers.isAnyRemoteServers(this, LxPortal.lxmpLogin, (Folder) fld);
	    if (asServers == null)
		MessageDialog.okMessage("No remote servers found.");
	    else {
		RemoteServersDlg rsd = new RemoteServersDlg(LxPortal.parentFrame, remoteServers, asServers);
		rsd.setSize(400, 300);	// the size its windowOpened centres
		rsd.setVisible(true);
		folderTree.changedNode(fld);
	    }
	    break;
	case 42:	// Connect
	    try {
		((OutPost) fld).doLogin();
	    } catch (Exception ex) {
		MessageDialog.okMessage(ex.getMessage());
	    }
	    folderTree.changedNode(fld);
	    break;
	case 43:	// Disconnect
	    try {
		((OutPost) fld).disconnect();
	    } catch (IOException ex) {
	    }
	    folderTree.changedNode(fld);
	    break;
	case 50:	// New Customized Scan: the scan the wizard creates
	case 9000:	// a scan or connection service of the catalogue, like a web application
	case 9002:
	case 9005:	// a service folder of the catalogue
	    // Command 50 builds a scan with the wizard, while the others take the folder carried by
	    // the catalogue menu item; null means there is nothing to add.
	    Folder fNew = iCmd == 50 ? newCustomScan((Folder) fld) : (Folder) ((LxMenuItem) e.getSource()).getFolder();
	    if (fNew == null)
		break;
	    if (fNew instanceof ConnectionService)	// the plan runs on the connection it is added to
		((ConnectionService) fNew).setConnectionProfile(((ConnectionFolder) fld).getConnectionProfile());
	    fNew.setFolderOwner(sProfile);
	    fNew.setRename(true);
	    fNew.setMove(true);
	    fNew.setDelete(true);
	    fNew.setOpenEnabled(true);
	    fNew.copyServerInfo(fld);	// a scan under a remote server runs there
	    fNew.bIsRemoteFolder = getOutPost(fld) != null;
	    fNew.setOpenerListener(this);
	    fNew.setOpener(getAppletContext());
	    // A duplicate name in the target is reported, and nothing is added.
	    if (checkDuplicateName((Folder) fld, fNew.lxFolderName))
		MessageDialog.okMessage(fNew.lxFolderName + " already existing in folder " + fld.lxFolderName + ".");
	    else
		addNode(fld, fNew);
	    break;
	}
	popupFolder = null;
    }

    // The Customized Scan wizard on the folder: its new scan (null if none), opened by CustomChannelApplet.
    private Channel newCustomScan(Folder fld) {
	// The wizard runs on a connection to the folder's server, which is the local one when there is
	// no OutPost.
	Channel c = new CustomWizardComp(LxPortal.parentFrame, fld, "Customized Scan Wizard", 600, 450, this,
		new LxmpConnection(getOutPost(fld))).getChannel();
	if (c != null) {
	    c.setFolderType(3);
	    c.setTargetType(LxFolder.TARGET_APPLET);
	    c.setTargetApplet("CustomChannelApplet");
	    // In the W|H form of the applet parameters, this gives a 500 by 400 window.
	    c.setAppletParameters("500|400");
	    c.setSmallIcon(LxPortal.sIconScanSmall);
	    c.setIconClose(LxPortal.sIconScanSmall);
	    c.setBigIcon(LxPortal.sIconScanBig);
	}
	return c;
    }

    // Right click on a tree node (popup of its type) or a shortcut button.
    public void rightClick(int j, JPopupMenu folderPopUpMenu, LxFolder folder, int xCoord, int yCoord) {
	popupFolder = folder;
	Folder fld = (Folder) folder;
	Component[] items = folderPopUpMenu.getComponents();
	for (int i = 0; i < items.length; i++) {
	    // Submenus and components that are not menu items are left as they are.
	    if (!(items[i] instanceof JMenuItem) || items[i] instanceof JMenu)
		continue;
	    String sCmd = ((JMenuItem) items[i]).getActionCommand();
	    boolean bOn = true;
	    // Delete (2) follows checkDeleteNode, Rename (4) follows canRename, and Create Shortcut
	    // (6) is disabled once a shortcut exists; all other items are enabled.
	    if (sCmd.equals("2"))
		bOn = checkDeleteNode(folder);
	    else if (sCmd.equals("4"))
		bOn = fld.canRename();
	    else if (sCmd.equals("6"))
		bOn = !folder.hasShortCut();
	    items[i].setEnabled(bOn);
	}
	// The menu opens over the shortcut view for a shortcut button, and over the tree otherwise.
	if (items.length > 0)
	    folderPopUpMenu.show(j == FolderTree.BUTTON ? folderTree.shortCutView : folderTree.treeView, xCoord, yCoord);
    }

    public void rightClick(DefaultMutableTreeNode intNode, int xCoord, int yCoord) {
    }

    // Menu bar: Undo is enabled only while there is something to undo.
    public void menuSelected(MenuEvent e) {
	JMenu menu = (JMenu) e.getSource();
	for (int i = 0; i < menu.getItemCount(); i++) {
	    JMenuItem mi = menu.getItem(i);
	    // Items are matched by their component name "undo", not by their label.
	    if (mi != null && "undo".equalsIgnoreCase(mi.getName()))
		mi.setEnabled(!vUndo.isEmpty());
	}
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
