/*
 * Renders LxFolder tree nodes, using the folder name as the tooltip and picking the icon from the
 * folder itself or from the tree's "JTree.icons" client property.
 */
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class IconNodeRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean sel,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {

        super.getTreeCellRendererComponent(
                        tree, value, sel,
                        expanded, leaf, row,
                        hasFocus);
        String myFolderName = ((LxFolder)value).lxFolderName;
        String myToolTipText = myFolderName; //Default Tool Tip

        setToolTipText(myToolTipText);
        Icon myIcon = ((LxFolder)value).getSmallIcon();
        // A fixed-icon folder uses its small icon, or else the icon stored under its name in the
        // tree's table. Other folders use their closed icon when they are collapsed or childless.
        if(((LxFolder)value).hasFixedIcon()) {
            if (myIcon == null) {
                Hashtable myHashTable = (Hashtable)tree.getClientProperty("JTree.icons");
                if(myHashTable != null && myFolderName != null) {
                    myIcon = (Icon)myHashTable.get(myFolderName);
                }
            }
        } else {
            if (!expanded || noChildrenPresent(value)) {
                myIcon = ((LxFolder)value).getIconClose();
            }
        }
        // When no icon is found, the icon chosen by the superclass stays.
        if(myIcon != null) {
            setIcon(myIcon);
        }
        return this;
    }

    /**
     * Any exception from getFirstChild counts as having no children.
     */
    private boolean noChildrenPresent(Object node) {
        boolean res = true;
        try {
            Object ob = 
                ((LxFolder)node).getFirstChild(); 
            if(ob != null)
                res = false;
        } catch(Exception e) { }
        return res;
    }
}
