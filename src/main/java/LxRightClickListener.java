/*
 * Callback contract for right-clicks, with one form for a folder with its popup menu and one for a
 * tree node, each given x and y coordinates.
 */
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public interface LxRightClickListener
{
	public void rightClick(int j, JPopupMenu folderPopUpMenu, LxFolder folder, int xCoord, int yCoord);
	public void rightClick(DefaultMutableTreeNode intNode, int xCoord, int yCoord);


}
