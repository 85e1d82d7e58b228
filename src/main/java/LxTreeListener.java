/*
 * Callbacks for a tree view: it reports node clicks and asks whether a node or folder may be
 * deleted, renamed or moved. Each check has node and folder overloads, and getMovementType returns
 * an int code for the move.
 */
import javax.swing.tree.DefaultMutableTreeNode;

public interface LxTreeListener
{
  public void clickedNode(DefaultMutableTreeNode clicked);
  public boolean checkDeleteNode(DefaultMutableTreeNode node);
  public boolean checkDeleteNode(LxFolder folder);
  public boolean renameNode(DefaultMutableTreeNode node,String newName);
  public boolean renameFolder(LxFolder folder,String newName);
  public void moveNode(DefaultMutableTreeNode node,DefaultMutableTreeNode folder);
  public boolean checkMovement(DefaultMutableTreeNode node,DefaultMutableTreeNode folder);
  public boolean checkMovement(LxFolder folder1,LxFolder folder2);
  public int getMovementType(DefaultMutableTreeNode node,DefaultMutableTreeNode folder);
  public int getMovementType(LxFolder folder1,LxFolder folder2);
}
