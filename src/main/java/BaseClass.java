/*
 * A modal Swing dialog base that keeps a desktop listener, a menu bar listener and a tree menu
 * listener for subclasses, plus a width and height of its own.
 */
import java.awt.Frame;

import javax.swing.JDialog;

/**********************************************************************************************************************
 * Superklasse für die Generierung von Dialogen des SDS
 * Einzig und allein als Basis
 */
public class BaseClass extends JDialog
{
    /**
     * getWidth and getHeight return these in place of the dialog's real size; the setters only
     * store them and do not resize anything.
     */
    int     width   =   0;
    int     height  =   0;
    private eDesktopListener desktopListener = null;   

    

    private LxMenubarActionListener menuBarPane;    
    private LxActionListener treeMenuPane;

    
    public BaseClass(Frame owner, String title) 
    {
        super(owner, title, true);
    }

    
    /** Default Init Funkton **/
    public void initDialog()
    {
    }
    
    
    
    /** get Methoden **/
    public eDesktopListener getDesktopListener()
    {
        return desktopListener;
    }

    
    public int getHeight()
    {
        return height;
    }
    
    public LxMenubarActionListener getMenuBarPane()
    {
        return menuBarPane;
    }
    
    
    public LxActionListener getTreeMenuPane()
    {
        return treeMenuPane;
    }
    
    
    public int getWidth()
    {
        return width;
    }
    
    
    /** set Methoden **/
    public void setDesktopListener( eDesktopListener DeskLis )
    {
        desktopListener=DeskLis;
    }
    
    
    public void setHeight( int height )
    {
        this.height = height;
    }
    

    public void setMenuBarPane( LxMenubarActionListener MenuBar )
    {
        menuBarPane=MenuBar;
    }
    
    public void setTreeMenuPane( LxActionListener TreeMenu )
    {
        treeMenuPane = TreeMenu;
    }
    
    
    public void setWidth( int width )
    {
        this.width = width;
    }
}
