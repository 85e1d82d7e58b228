/*
 * Declares the operations a tree pane offers for managing connections, folders, selection, undo
 * and sharing through one type. The top menu passes any command name it does not handle itself to
 * doAction. It sends the undo tool button to toggleUndoButton and calls setInitialFocus to return
 * keyboard focus to the tree.
 */
import java.util.Vector;

public interface LxActionListener {
public Folder addConnection(Profile profile, Folder tmpFolder, LxmpConnection lconn);
public boolean addExistingConnection(boolean fromWizard, Folder folder);
public ConnectionFolder addNewConnection(Profile tcp, Folder in, String suffix, boolean refresh, LxmpConnection lconn);
public void addToConnectionVector(Object conn);
public void addUndoAction(int action, Object node, String outpostPath);
public void changeCurrentSelection(LxFolder newFolder);
public boolean checkDuplicateName(Folder parentFolder, String name, Folder sourceNode);
public boolean checkDuplicateName(Folder parentFolder, String name);
public void checkLockedFolders(boolean refreshCurrent);
public void closeCachedLxmpConnection();
public boolean createNewConnection(boolean removeExistingConnection, Folder sourceFolder);
public boolean deleteFolderInTree(LxFolder sourceNode, boolean fromInstaller);
/**
 * Receives trimmed, lowercased menu or tool command names, such as "undo", that the top menu does
 * not match itself.
 */
public void doAction(String cmd);
public ComponentList getComponentList(Folder folder);
public Vector getConnectionsList(String name, int whatList); 
public Vector getConnectionsList(int type, Folder folder);
public Channel getCurrentChannel();
public LxFolder getCurrentSelection();
public ConnectionService getCurrentService(Folder Folder); 
public Vector getExistingConfigurations(String matchString, String resultPrefix, int loadState);
public OutPost getOutPost(LxFolder folder);
public RepCache getRepCache(LxmpConnection login);
public ShareDetails getShareDetails();
public OutPost[] getTreeRemoteServers();
public boolean isExists(Folder folder, String name);
public LxmpConnection openLxmpConnection(Folder folder); 
public void removeFromConnectionVector(Object conn);
public void setCurrentSelection(LxFolder node);
public void setInitialFocus();
public void showNewFolder(LxFolder node);
/**
 * The top menu calls this with the pressed button only when an undo command comes from a JButton,
 * right after doAction("undo").
 */
public void toggleUndoButton(Object button);
public void updateSharingData(String users);
}
