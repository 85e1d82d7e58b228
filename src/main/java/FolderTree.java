/*
 * Shows a folder hierarchy as a JTree beside a bar of shortcut buttons, in a horizontal split
 * pane, and turns mouse and key gestures on either side into folder actions. The constructor
 * builds a DefaultTreeModel over the root folder, wires the listeners, creates buttons for folders
 * already flagged as shortcuts and loads the context menus from popup.xml. A drag in the tree is
 * tracked through the static mousePanel flag: CustomTree paints the dragged icon and mirrors it
 * onto CustomPanel when the cursor is over the bar. A drop either moves the folder, using the
 * movement type from the LxTreeListener, or creates a shortcut. Deletes, drops and renames need
 * setLxTreeListener, and double-clicks and pane toggles need setDesktopListener, to have been
 * called first.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FolderTree extends JPanel
  implements TrashSetListener
{
  /**
   * Passed as the first argument of LxRightClickListener.rightClick, so a listener can tell a
   * right-click in the tree (TREE, from rightClickFolder) from one on a shortcut button (BUTTON,
   * from rightClickButton).
   */
  public static final int TREE = 1;
  public static final int SHORTCUT = 2;
  public static final int BUTTON = 3;

  /**
   * Base width of the shortcut bar; the divider starts at SCB_SIZE + 36 = 106 pixels, here and as
   * the default in popUpListener.
   */
  private static final int SCB_SIZE = 70;

  // radio buttons are switched off
  private static final boolean useRadioButtons = false;

  /**
   * Stays null until setDesktopListener runs; doubleClickFolder and popUpListener dereference it
   * without a check.
   */
  private eDesktopListener eDeskListener;
  protected eSwingApplet appl;
  private LxActionListener lxaction;

  private LxFolder lxfRootNode;
  /**
   * Recycle bin folder; deleteAll copes with null, while a drop with movement type 3 dereferences
   * it.
   */
  protected LxFolder lxfTrash;
  protected LxFolder lxfSel;

  /**
   * Menus built by addpops from popup.xml, in file order; getMenu picks one by position, so that
   * order must match its type-to-menu mapping.
   */
  private Vector jpops;
  private ActionListener menuitemlistener;
  /**
   * Folders that currently have a button in the shortcut bar; createShortcut refuses duplicates
   * through it, and removeShortcut and setServerIcon test it before searching the buttons.
   */
  private Vector shortCutsArray = new Vector();

  /**
   * Layout of the shortcut panel; gbc is reused and overwritten by createShortcut and
   * removeShortcut, which take copies from gbl.getConstraints, edit them and store them back.
   */
  private GridBagLayout gbl = new GridBagLayout();
  private GridBagConstraints gbc = new GridBagConstraints();

  /**
   * Next grid row for a new shortcut button; it only grows, so rows freed by removeShortcut are
   * not reused. Being static, it is shared by all instances.
   */
  private static int count = 0;
  private static int height = 0;
  /**
   * Set by a drop in the tree or by setTreeChanged; TreeExpListener then vetoes the next expansion
   * or collapse once and clears it.
   */
  private static boolean treeChanged = false;
  /**
   * True while a drag is in progress; CustomTree paints the drag icon only then, and
   * resetMousePanel clears it on release, move or click off the rows.
   */
  private static boolean mousePanel = false;
  private int DividerLocation;

  /**
   * Static so that collapseNode, repaintTree and the static nested classes can reach it; each
   * construction replaces it.
   */
  private static CustomTree tree;

  /**
   * popShortCut carries the two pane-visibility toggles; popTree is shown on mouse release over
   * the tree's scroll pane.
   */
  private JPopupMenu popShortCut, popTree = new JPopupMenu();

  public  DefaultTreeModel treeModel;

  private TreeMouseListener tml;
  protected CustomPanel shortCut;
  protected JScrollPane treeView, shortCutView;
  private JSplitPane splitPane;
  protected JCheckBoxMenuItem cHideBar, cHideTree;
  protected JRadioButtonMenuItem hideBar, hideTree;
  protected ButtonGroup bGrp = new ButtonGroup();

  /**
   * Menu with "Open" and "Delete Shortcut", handed to right-click listeners for shortcut buttons
   * by rightClickButton.
   */
  private JPopupMenu popMenu = new JPopupMenu();
  protected JMenuItem createShrtCut;
  private LxTreeListener lxtl;
  private TreeCellEditor treeCellEditor;
  private Vector vecLxRightClickListener = new Vector();

//---------------------------------------------
// Constructor
//---------------------------------------------

  public FolderTree( eSwingApplet appl, LxFolder lxfRootNode, ActionListener al,
                     LxActionListener actlistener, LxFolder lxfTrash )
  {
    super();

    popUpListener popListener;

    this.lxaction = actlistener;

    this.appl = appl;
    this.lxfRootNode = lxfRootNode;
    this.menuitemlistener = al;

    // create the root and root node
    treeModel = formTreeModel( lxfRootNode );
    // Assigned to the static field, so it is also what static helpers and nested listeners use
    // from now on.
    tree      = new CustomTree( this, treeModel, this.lxaction );
    shortCut  = new CustomPanel( this, gbl );

    shortCut.setBorder(  new SoftBevelBorder(SoftBevelBorder.RAISED ) );

    // listener for right clicking on the shortcut bar or tree view
    shortCutMouseListener scml =  new shortCutMouseListener( this );
    shortCut.addMouseListener( scml );

    // resetMousePanel restores this mode after a drag has switched it to discontiguous to
    // highlight source and target together.
    tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );

    // listen to tree model changes
    treeModel.addTreeModelListener( new LxTreeModelListener() );

    // create the tree view (scroller)
    treeView = new JScrollPane( tree );
    treeView.setVerticalScrollBarPolicy(   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
    treeView.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

    // The same listener also serves the tree's scroll pane; its mouseReleased tells the two apart
    // by the event source.
    treeView.addMouseListener( scml );

    // make the tree look and listen a bit more active...
    tml = new TreeMouseListener( this );
    tree.addMouseListener( tml );
    tree.addMouseMotionListener( tml );
    tree.addTreeWillExpandListener( new TreeExpListener() );
    tree.addKeyListener( new FolderTreeKeyListener() );

    // and initialize its selection location....
    tree.setSelectionRow( 0 );
    tree.setDoubleBuffered( true );

    // Forwards the new selection to the action listener only when the selected node is an
    // LxFolder; a cleared selection gives null and is ignored.
    tree.addTreeSelectionListener( new TreeSelectionListener()
    {
      public void valueChanged( TreeSelectionEvent zzz )
      {
        DefaultMutableTreeNode zLxfSel =
          (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

        if ( zLxfSel instanceof LxFolder )
        {
          tree.lxaction.setCurrentSelection( (LxFolder) zLxfSel );
        }
      }
    } );

    popShortCut = new JPopupMenu();
    popListener = new popUpListener();

    // Both toggles start selected because both panes are shown at first; popUpListener reads their
    // states on every change.
    cHideBar = new JCheckBoxMenuItem( "Shortcuts", true );
    LxPortal.setMainFont( cHideBar );
    cHideBar.setMnemonic( 'S' );
    if ( useRadioButtons ) bGrp.add( cHideBar );
    add( cHideBar );

    cHideTree = new JCheckBoxMenuItem( "Folder Tree" , true );
    LxPortal.setMainFont( cHideTree );
    cHideTree.setMnemonic( 'T' );
    if ( useRadioButtons ) bGrp.add( cHideTree );
    add( cHideTree );

    cHideBar.addActionListener( popListener );
    cHideTree.addActionListener( popListener );

    // the same popup menu serves the shortcut bar and the tree view
    popShortCut.add( cHideBar );
    popShortCut.add( cHideTree );
    shortCut.add( popShortCut );
    treeView.add( popShortCut );

    // scroller for the shortcut panel
    shortCutView = new JScrollPane( shortCut );
    shortCutView.setVerticalScrollBarPolicy(   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
    shortCutView.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

    // The false argument turns off continuous layout, so the panes are relaid only when the
    // divider is released.
    splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT,
                                false );
    splitPane.setDividerSize( 5 );
    splitPane.setOpaque( false );
    // 70 + 36 = 106 pixels for the shortcut bar on the left.
    splitPane.setDividerLocation( SCB_SIZE+ 36 );
    splitPane.setLeftComponent( shortCutView );
    splitPane.setRightComponent( treeView );
    splitPane.setOneTouchExpandable( false );
    splitPane.setDoubleBuffered( true );

    LxPortal.statusShow( "Checking shortcuts..." );
    // Runs before any undo history matters: each flagged folder goes through createShortcut, which
    // also records an undo step and casts appl to TestTree, so appl must be a TestTree.
    initShortCuts( (Folder) lxfRootNode );

    // and we have a nice graphics in the tree
    tree.setCellRenderer( new IconNodeRenderer() );

    // initialize the desktop and button layout
    setBackground( Color.gray );

    setDoubleBuffered( true );
    fillPopupMenu();
    add( popMenu );

    this.lxfTrash = lxfTrash;

    // The menus have to be loaded before the first right-click in the tree, because getMenu reads
    // jpops.
    addpops();

    setLayout( new BorderLayout() );
    add( splitPane, "Center" );
    validate();

  } // FolderTree


  /**
   * While the modal dialog is up, the tree runs with JTree's empty selection model, so clicks and
   * focus changes cannot alter or fire the selection; the saved model and its selection are put
   * back afterwards and the dialog's answer is returned.
   */
  private int OkMessage( String s )
  {
    int answer;
    TreeSelectionModel s1 = tree.getSelectionModel();
    tree.setSelectionModel( null );
    answer = MessageDialog.okMessage( LxPortal.sPortalName + " Portal", s );
    tree.setSelectionModel( s1 );
    return( answer );
  }


  /**
   * When forced is true this answers 0, the same as yes, without showing a dialog; the Delete key
   * passes Shift this way, so Shift+Delete skips the first confirmation in deleteFolder.
   */
  private int YesNoMessage( String s, boolean forced )
  {
    return( forced ? 0 : YesNoMessage( s ) );
  }


  /**
   * Callers treat an answer of 0 as yes and anything else as no.
   */
  private int YesNoMessage( String s )
  {
    int answer = MessageDialog.Message( LxPortal.parentFrame,
                                        s,
                                        LxPortal.sPortalName + " Portal",
                                        1,
                                        0 );
    return( answer );
  }


  public void addLxRightListener( LxRightClickListener clientListener )
  {
    vecLxRightClickListener.addElement( clientListener );
  }


  public void addTreeModelListener( TreeModelListener tml2 )
  {
    treeModel.addTreeModelListener( tml2 );
  }


  /**
   * One PopupFiller parses the file and yields every menu; each menu is also added to this panel
   * as a child component.
   */
  private void addpops()
  {
    JPopupMenu jpom;
    String s = "popup.xml";

    LxPortal.statusShow( "Reading " + s + "..." );
    jpops = (new PopupFiller( LxPortal.makeURLstring( s ), menuitemlistener, lxaction )).getAllJPopupMenus();

    Enumeration e = jpops.elements();
    while ( e.hasMoreElements() )
    {
      jpom = (JPopupMenu) e.nextElement();
      add( jpom );
    }
    return;
  }


  /**
   * Fires a structure change and then reloads the node, so the tree rebuilds that subtree after
   * children were added or removed.
   */
  public void changedNode( LxFolder node )
  {
    treeModel.nodeStructureChanged( node );
    treeModel.reload( node );
  }


  /**
   * Unlike doubleClickFolder and openFolder, this opens the folder with mode 3 and does not touch
   * the desktop frame settings.
   */
  void clickFolder( LxFolder lxfFolder )
  {
    lxaction.setCurrentSelection( lxfFolder );
    lxfFolder.openFolder( 3 );
  }


  void closeFolder( LxFolder fldr )
  {
    fldr.closeFolder();
    return;
  }


  /**
   * Static, so the current tree is used; nothing happens when either the node or the tree is null.
   * Collapsing goes through setExpandedState, so TreeExpListener can still veto it.
   */
  public static void collapseNode( LxFolder lxThisNode )
  {
    if ( lxThisNode != null )
    {
      if ( tree != null )
      {
        TreePath tpThis = new TreePath( lxThisNode.getPath() );

        if ( tpThis != null )
        {
          tree.collapseDown( tpThis );
        }
      }
    }
    return;
  }


  /**
   * Returns false when the folder already has a button. Otherwise it flags the folder, appends a
   * shortCutImage button at grid row count++ and records undo action 4. The previous last button
   * gets weighty 0, so only the newest one soaks up spare height and, with NORTH anchors, all
   * buttons stay packed at the top: with buttons in rows 0 and 1, adding a third sets row 1 to
   * weighty 0 and row 2 to 1.
   */
  public boolean createShortcut( LxFolder lxfNode )
  {
    shortCutImage sci;
    JButton jb;

    if ( shortCutsArray.contains( lxfNode ) )
    {
      return( false );
    }

    lxfNode.setShortCut( true );
    sci = new shortCutImage( this, lxfNode );
    shortCutsArray.addElement( lxfNode );

    int x = shortCut.getComponentCount();
    if ( x > 0 )
    {
      // The panel holds only shortCutImage buttons, so the last component can be cast to JButton.
      jb = (JButton) shortCut.getComponent( x-1 );
      gbc = gbl.getConstraints( jb );
      gbc.weighty = 0.0;
      gbl.setConstraints( jb, gbc );
    }
    setGridBagConstraints( gbc, 0, count++ );
    gbl.setConstraints( sci, gbc );

    shortCut.add( sci );
    shortCut.doLayout();
    shortCutView.validate();
    shortCutView.repaint();

    ((TestTree) appl).addUndoAction( 4, lxfNode, null );
    return( true );
  }


  /**
   * Asks once for the whole list and returns false only when the user declines. Each folder is
   * skipped when the tree listener refuses it or when it already has a previous parent.
   */
  public boolean deleteAll( Vector lFolders )
  {
    int multiple;
    LxFolder lxfDel, lxfParent;
    String s;

    s = "Are you sure you want to move all to Recycle Bin?";
    if  ( YesNoMessage( s ) != 0 )
      return( false );

    multiple = lFolders.size();
    for ( int x=0; x<multiple; x++ )
    {
      lxfDel = (LxFolder) lFolders.elementAt( x );
      if ( ! lxtl.checkDeleteNode( lxfDel ) )
        continue;

      if ( lxfDel.getPrevParent() != null ) // all children were deleted before
        continue;

      // folder types up to 13 go to the Recycle Bin, all others are removed
      if ( ((Folder) lxfDel).getFolderType() <= 13 )
      {
        if ( lxfDel instanceof ConnectionFolder &&
             ((ConnectionFolder) lxfDel).getConnectionType() == 0 )
        {
          // Connection folders of connection type 0 are taken out of the action listener's
          // connection list before they are moved.
          lxaction.removeFromConnectionVector( lxfDel );
        }
        lxfParent = (LxFolder) lxfDel.getParent();
        lxfDel.setPrevParent( lxfParent );
        lxfDel.setOldParent( lxfParent );
        lxfDel.setPrevIndex( lxfParent.getIndex( lxfDel ) );
        if ( lxfTrash != null )
        {
          lxfTrash.addChild( lxfDel );
          changedNode( lxfTrash );
        }
        changedNode( lxfParent );
      }
      else
      {
        // Removed folders lose their shortcut button first, with an undo step, since
        // removeShortcut(LxFolder) records one.
        if ( lxfDel.hasShortCut() )
          removeShortcut( lxfDel );

        lxfParent = (LxFolder) lxfDel.getParent();
        lxfDel.removeFromParent();
        changedNode( lxfParent );
      }
      LxPortal.LxTreeChanged = true;
    }

    return( true );
  }


  /**
   * When the tree listener refuses, a breadth-first walk finds the first locked folder and names
   * it, starting with lxfDel itself. If nothing is locked a generic message is shown, with a
   * special text for type 3 folders whose channel type is 4, which must then be Channel instances.
   * The refusal returns false after the message.
   */
  public boolean deleteFolder( LxFolder lxfDel, boolean permanent )
  {
    LxFolder lxfEnum;

    boolean bOkDel = false;
    String s1 = lxfDel.lxFolderName;

    String sMessage;
    bOkDel = lxtl.checkDeleteNode( lxfDel );
    boolean bPermanent = false;

    if ( ! bOkDel )
    {
      sMessage = null;

      for ( Enumeration en = lxfDel.breadthFirstEnumeration();
            en.hasMoreElements(); )
      {
        lxfEnum = (LxFolder) en.nextElement();
        if ( lxfEnum.isFolderLocked() )
        {
          if ( lxfDel.equals( lxfEnum ) )
          {
            sMessage = lxfEnum.lxFolderName + " is currently locked";
          }
          else
          {
            sMessage = lxfDel.lxFolderName +
                       " cannot be deleted since " +
                       lxfEnum.lxFolderName + " is currently locked";
          }
          break;
        }
      }

      if ( sMessage == null )
      {
        sMessage = lxfDel.lxFolderName + " cannot be deleted.";

        if ( ((Folder) lxfDel).getFolderType()   == 3 &&
             ((Channel) lxfDel).getChannelType() == 4 )
        {
          sMessage = "Customized scan cannot be deleted since it is currently in use.";
        }
      }
      OkMessage( sMessage );
      return( bOkDel );
    }

    // A folder with no previous parent is not yet in the bin, so the question is about moving it
    // there, with shorter wording when it has no children; otherwise the question is about
    // deleting it for good.
    if ( lxfDel.getPrevParent() == null )
    {
      s1 = "Are you sure you want to remove '" + s1;
      s1 += "' and move all its content to Recycle Bin?";

      if ( lxfDel.getChildCount() == 0 )
      {
        s1 = "Are you sure you want to move '" + lxfDel.lxFolderName + "' to Recycle Bin?";
      }
    }
    else
    {
      s1 = "Are you sure you want to permanently delete '" + s1 + "'?";

      if ( bPermanent )
      {
        s1 = s1 + "\nThis folder may contain sub folders owned by user 'Default'.";
      }
    }

    // With permanent set, this first question is skipped, as if answered yes.
    if  ( YesNoMessage( s1, permanent ) != 0 )
    {
      return( false );
    }

    s1 = null;
    int x = -1;
    // x records the sharing case for the update after the delete: 0 when the folder itself is
    // shared, 1 when it is shared through an ancestor, 2 when a descendant is shared. A shared
    // child is checked last, so it wins over case 1.
    Folder sNode2, sNode = (Folder) lxfDel;
    String s = null;

    if ( sNode.isShare() )
    {
      s1 = "You are sharing " + sNode.lxFolderName
           + '.' + '\n'
           + "This folder will not be shared after you send it to Recycle Bin."
           + '\n';
      x = 0;
    }
    else
    {
      sNode2 = sNode.getSharedParent();
      if ( sNode2 != null )
      {
        x = 1;
        s1 = "Folder " + lxfDel.lxFolderName +
             " is shared due to parent folder " + sNode2.lxFolderName + " and"+
             '\n' + "will not be shared any longer when you send it to Recycle Bin." +
             '\n';
      }
      // check for shared children
      sNode2 = sNode.hasSharedChild();
      if ( sNode2  != null )
      {
        x = 2;
        s1 = "Child folder " + sNode2.lxFolderName +
             " is shared and" + '\n' +
             "will not be shared any longer when you delete folder " +
             lxfDel.lxFolderName + "." + '\n';
      }
    }

    if ( s1 != null )
    {
      s1 = s1 + "Do you want to continue?";

      // This second question always shows, even when permanent skipped the first one.
      bOkDel = ( YesNoMessage( s1, false ) == 0 );
      if ( bOkDel == false )
        return( false );

      LxPortal.LxTreeChanged = true;
    }

    bOkDel = lxaction.deleteFolderInTree( lxfDel, bPermanent );
    if ( bOkDel == false )
    {
      return( false );
    }

    s = null;

    // Case 1 calls updateSharedFolder with 2, and cases 0 and 2 call it with 1; it runs only after
    // deleteFolderInTree succeeded, and any text it returns is shown.
    if ( x >= 0 )
    {
      if ( x == 1 )
      {
        s = LxObjectWriter.updateSharedFolder( sNode, 2 );
      }
      else
      {
        s = LxObjectWriter.updateSharedFolder( sNode, 1 );
      }
    }

    if ( s != null )
    {
      OkMessage( s );
    }

    return( true );
  }


  /**
   * Folders of type 10 open in a frame that can be maximized and resized; all others get a fixed
   * frame. eDeskListener must be set beforehand.
   */
  void doubleClickFolder( LxFolder lxfFolder )
  {
    lxaction.setCurrentSelection( lxfFolder );
    if ( ((Folder) lxfFolder).getFolderType() == 10 )
    {
        eDeskListener.setFrameMaximizable( true );
        eDeskListener.setFrameResizable( true );
    }
    else
    {
        eDeskListener.setFrameMaximizable( false );
        eDeskListener.setFrameResizable( false );
    }
    lxfFolder.openFolder( 1 );
    return;
  }


  /**
   * Does nothing for null. The folder's index among its siblings is used as a row number, then the
   * folder becomes the current selection and is reloaded, which rebuilds its subtree in the view.
   * expandLxFolder then selects the full path, which replaces the row selection and scrolls to it.
   */
  public void expandAndSelect( LxFolder lxfTopParent )
  {
    if ( lxfTopParent == null )
      return;

    int x;
    if ( lxfTopParent.getParent() != null )
    {
      x = lxfTopParent.getParent().getIndex(  lxfTopParent );
      if ( x >= 0 )
        tree.setSelectionRow( x );
    }

    lxaction.setCurrentSelection( lxfTopParent );
    reload( lxfTopParent );

    expandLxFolder( lxfTopParent );
  }

  /**
   * With JTree's default of expanding selected paths, selecting the path opens all its ancestors;
   * scrolling then brings the row into view.
   */
  public void expandLxFolder( LxFolder lxfTopParent )
  {
    TreePath tpChild = new TreePath( lxfTopParent.getPath() );
    tree.setSelectionPath( tpChild );
    tree.scrollPathToVisible( tpChild );
  }


  /**
   * The action commands "1" and "3" are what menuitemlistener receives for these two items.
   */
  private void fillPopupMenu()
  {
    JMenuItem j;

    j = new JMenuItem( "Open" );
    LxPortal.setMainFont( j );
    j.setActionCommand( "1" );
    popMenu.add( j );
    j.addActionListener( menuitemlistener );

    popMenu.addSeparator();
    j = new JMenuItem( "Delete Shortcut" );
    LxPortal.setMainFont( j );
    j.setActionCommand( "3" );
    popMenu.add( j );
    j.addActionListener( menuitemlistener );
  }


  private DefaultTreeModel formTreeModel( LxFolder lxfRootNode )
  {
    return( new DefaultTreeModel( lxfRootNode ) );
  }


  /**
   * The tab number is a child index of the root; an index out of range throws
   * ArrayIndexOutOfBoundsException from DefaultMutableTreeNode.getChildAt.
   */
  public LxFolder getFolderAt( int nTabNo )
  {
    return( (LxFolder) lxfRootNode.getChildAt( nTabNo ) );
  }


  public LxTreeListener getLxTreeListener()
  {
    return lxtl;
  }


  /**
   * Folders in the bin, which have a previous parent, get menu 7. Otherwise the type maps as: 0
   * and 8 to 0, 9 and 10 to 8, 12 to 11, 13 to 14, 14 to 12, 15 to 13; 1 to 7 keep their number
   * and 16 or more lose 2, so 16 gives 14. Type 11 and negative types give menu 9; any other
   * folder in the neighborhood gives 10. An index beyond jpops throws
   * ArrayIndexOutOfBoundsException, which rightClickFolder catches and shows.
   */
  public JPopupMenu getMenu( Folder folder )
  {
    int nMenuNo;
    if ( folder.getPrevParent() != null )
      nMenuNo = 7;
    else
    {
      // map the folder type to the index of its popup menu
      nMenuNo = folder.getFolderType();
      switch ( nMenuNo )
      {
        case 0:
        case 8:
          nMenuNo = 0;
          break;

        case 9:
        case 10:
          nMenuNo = 8;
          break;

        case 11:
          nMenuNo = -1;
          break;

        case 12:
          nMenuNo = 11;
          break;

        case 13:
          nMenuNo = 14;
          break;

        case 14:
          nMenuNo = 12;
          break;

        case 15:
          nMenuNo = 13;
          break;

        default:
          if ( nMenuNo > 10 )
            nMenuNo -= 2;
          break;
      }

      if ( nMenuNo < 0 )
        nMenuNo = 9;
      else if ( folder.isInNeighborhood() )
        nMenuNo = 10;
    }

    JPopupMenu popup = (JPopupMenu) jpops.elementAt( nMenuNo );
    return ( popup );
  }


  public LxFolder getRoot()
  {
    return( (LxFolder) treeModel.getRoot() );
  }


  public JPopupMenu getShortMenu()
  {
    return( popShortCut );
  }


  public JTree getTree()
  {
    return( (JTree) tree );
  }


  LxFolder getlxfSelected()
  {
    return( lxfSel );
  }


  /**
   * Depth-first walk from the given folder: a folder in the neighborhood is skipped together with
   * its whole subtree, since the continue also skips the recursion.
   */
  private void initShortCuts( Folder sNode )
  {
    Folder sNode1;

    for ( int x=0; x<sNode.getChildCount(); x++ )
    {
      sNode1 = (Folder) sNode.getChildByIndex( x );
      if ( sNode1.isInNeighborhood() )
        continue;

      if ( sNode1.hasShortCut() )
        createShortcut( sNode1 );

      if ( sNode1.getChildCount() > 0 )
        initShortCuts( sNode1 );
    }

    return;
  }

  private void makeRadioButtons()
  {
  }

  /**
   * @return indicator if not running on Windows platform.
   */
  private boolean notWindows()
  {
    String os = System.getProperty( "os.name" );
    // Any os.name containing "Windows" counts as Windows; mouseClicked opens folders on a single
    // click on every other platform.
    return( os.indexOf( "Windows" ) < 0 );
  }


  /**
   * Same as doubleClickFolder but leaves the desktop frame settings alone.
   */
  void openFolder( LxFolder lxfFolder )
  {
    lxaction.setCurrentSelection( lxfFolder );
    lxfFolder.openFolder( 1 );
    return;
  }


  public void reload( LxFolder lxfFolder )
  {
    treeModel.reload( lxfFolder );
  }


  /**
   * The listener stays attached and only ignores events until restoreMouseListener; mouseMoved and
   * mouseReleased still clear a running drag first.
   */
  public void removeMouseListener()
  {
    tml.makeInactive( true );
  }


  /**
   * Returns false when the folder has no button. The button is found by matching folder id numbers
   * and removed. If it was the last of several, the new last button gets fresh constraints with
   * weighty 1 in its old row, so the buttons stay packed at the top: removing row 2 of rows 0 to 2
   * makes row 1 the one that takes the spare height. With remove2Undo false no undo entry is made.
   */
  public boolean removeShortcut( LxFolder sNode, boolean remove2Undo )
  {
    Component c[];
    shortCutImage sci;
    int x, y, z;
    JButton jb;
    int removed = -1;

    if ( ! shortCutsArray.contains( sNode ) )
    {
      return( false );
    }

    shortCutsArray.removeElement( sNode );

    c = shortCut.getComponents();
    z = c.length;
    y = z - 1;
    x = sNode.getIdNumber();

    for (  int q = 0; q <= y; q++ )
    {
      sci = (shortCutImage) c[q];
      if ( sci.getLxFolder().getIdNumber() == x )
      {
        shortCut.remove( sci );
        shortCut.invalidate();
        sNode.setShortCut( false );
        removed = q;
        break;
      }
    }

    if ( removed >= 0 )
    {
      if ( removed == y ) // removed was last
      {
        if ( y > 0 )
        {
          // After the removal the panel holds y components, so the pre-decrement addresses the new
          // last one.
          jb = (JButton) shortCut.getComponent( --y );
          gbc = gbl.getConstraints( jb );
          setGridBagConstraints( gbc, 0 , gbc.gridy );
          gbl.setConstraints( jb, gbc );
        }
      }

      // if this is called from undo, recording is not needed
      if ( remove2Undo )
      {
        ((TestTree) appl).delUndoAction( sNode, 1, 4 );
      }

      shortCutView.doLayout();
      shortCutView.validate();
      shortCutView.repaint();
      return( true );
    }

    return( false );
  }


  /**
   * Records an undo entry; the undo path itself calls the two-argument form with false.
   */
  public boolean removeShortcut( LxFolder sNode )
  {
    return( removeShortcut( sNode, true ) );
  }


  /**
   * Needs setLxTreeListener to have been called, since the listener decides and performs the
   * rename.
   */
  public boolean renameFolder( LxFolder oThisNode, String newName )
  {
    return( lxtl.renameFolder( oThisNode, newName ) );
  }


  public static void repaintTree()
  {
    if ( tree != null )
    {
      tree.repaint();
    }
  }


  public void restoreMouseListener()
  {
    tml.makeInactive( false );
  }


  /**
   * For each listener the button's folder is first selected in the tree, then the listener gets
   * BUTTON and the shortcut menu; an index error is shown and the loop goes on with the next
   * listener.
   */
  void rightClickButton( LxFolder lxfButton, int x, int y )
  {
    for ( int k=0; k<vecLxRightClickListener.size(); k++ )
    {
      try
      {
        expandLxFolder( lxfButton );
        LxRightClickListener c = (LxRightClickListener) vecLxRightClickListener.elementAt( k );
        c.rightClick( BUTTON, popMenu, lxfButton, x, y );
      }
      catch ( ArrayIndexOutOfBoundsException e)
      {
        MessageDialog.okMessage( "Error: right click of button ", e.getMessage() );
      }
    }
  }


  /**
   * Like rightClickButton but passes TREE and the menu chosen by getMenu for the folder.
   */
  void rightClickFolder( LxFolder lxfFolder, int x, int y )
  {
    for ( int k=0; k<vecLxRightClickListener.size(); k++ )
    {
      try
      {
        expandLxFolder( lxfFolder );
          LxRightClickListener c = (LxRightClickListener) vecLxRightClickListener.elementAt( k );
          c.rightClick( TREE, getMenu((Folder) lxfFolder), lxfFolder, x, y );
      }
      catch ( ArrayIndexOutOfBoundsException e)
      {
        OkMessage( e.getMessage() );
      }
    }
  }


  public void setDesktopListener( eDesktopListener eDesktop )
  {
    eDeskListener = eDesktop;
  }


  public void setEditable( boolean editable )
  {
    tree.setEditable( editable );
  }


  /**
   * Puts a button in column x, row y, anchored north with a 2-pixel gap above and to the left, at
   * its natural size, and with weighty 1 so it takes the spare height; callers reset weighty to 0
   * on buttons that are no longer last.
   */
  private void setGridBagConstraints( GridBagConstraints gb, int x, int y )
  {
    gb.gridx   = x;
    gb.gridy   = y;
    gb.insets  = new Insets( 2, 2, 0, 0 );
    gb.anchor  = GridBagConstraints.NORTH;
    gb.weighty = 1.0;
    gb.fill    = GridBagConstraints.NONE;
  }


  public void setLxTrash( LxFolder lxfTrashNode )
  {
    this.lxfTrash = lxfTrashNode;
  }


  /**
   * @param lxtl the tree listener to set.
   */
  public void setLxTreeListener( LxTreeListener lxtl )
  {
    this.lxtl = lxtl;
  }


  /**
   * Only the first button whose folder id matches is updated, and only for folders that have a
   * shortcut.
   */
  public void setServerIcon( LxFolder sNode )
  {
    if ( ! shortCutsArray.contains( sNode ) )
    {
      return;
    }

    Component c[] = shortCut.getComponents();
    shortCutImage sci;

    int x = sNode.getIdNumber();
    int y = c.length;

    for (  int q = 0; q < y; q++ )
    {
      sci = (shortCutImage) c[q];
      if ( sci.getLxFolder().getIdNumber() == x )
      {
        sci.setIcon( sNode.getBigIcon() );
        break;
      }
    }
  }

  /**
   * Looks through all buttons without checking shortCutsArray; nothing changes when no id matches.
   */
  public void setShortCutName( Folder sNode )
  {
    shortCutImage sci;

    int x = sNode.getIdNumber();

    Component ci[] = shortCut.getComponents();
    for ( int i=0; i<ci.length; i++ )
    {
      sci = (shortCutImage) ci[i];
      if ( sci.getLxFolder().getIdNumber() == x )
      {
        sci.setText( sNode.lxFolderName );
        sci.setName( sNode.lxFolderName );
        sci.updateToolTip();
        break;
      }
    }
  }
  /**
   * The flag is static, so this affects expansion in every instance.
   */
  public void setTreeChanged( boolean b )
  {
    treeChanged = b;
  }


  /**
   * Every component in the bar is cast to shortCutImage, so only such buttons may be added to it.
   */
  public void updateToolTips()
  {
    Component c[] = shortCut.getComponents();
    for ( int x=0; x<c.length; x++ )
    {
      (( shortCutImage ) c[x]).updateToolTip();
    }
  }


//---------------------------------------------
// Static Classes / Inner Classes
//---------------------------------------------
  private static class CustomTree extends JTree
  {
    private final FolderTree owner;

    /**
     * Drag state stored by drawDragIcon and read by paintComponent: the dragged folder, cursor
     * position in tree coordinates and the vertical scroll offset.
     */
    LxFolder ClxfNode;
    int mouseX, mouseY, posY;

    LxActionListener lxaction;


//---------------------------------------------
// Constructors
//---------------------------------------------
    public CustomTree( FolderTree parent, TreeModel treeModel, LxActionListener actlistener )
    {
      super( treeModel );
      this.owner = parent;
      this.lxaction = actlistener;

      // A JTree asks getToolTipText only once it is registered with the ToolTipManager.
      ToolTipManager.sharedInstance().registerComponent( this );
    }


//---------------------------------------------
// Member Methods
//---------------------------------------------
    public void collapseDown( TreePath tpThis )
    {
      // Collapses the given path through setExpandedState, which still notifies will-collapse
      // listeners, so TreeExpListener can veto it.
      setExpandedState( tpThis, false );
    }


    public void drawDragIcon( LxFolder lxfNode, int x, int y, int offset )
    {
      ClxfNode = lxfNode;
      mouseX   = x;
      mouseY   = y;
      posY     = offset;

      repaint();
    }


    /**
     * Returns null when the cursor is not over a row, so no tooltip shows there; otherwise the
     * folder under the cursor supplies its own text.
     */
    public String getToolTipText( MouseEvent zzz )
    {
      if ( tree == null )
        return( null );

      LxFolder     lxNode;
      TreePath     tpThis;
      DefaultMutableTreeNode dmNode;

      tpThis = tree.getPathForLocation( zzz.getX(), zzz.getY() );

      if ( tpThis == null )
        return( null );

      if ( tpThis != null )
      {
        dmNode = (DefaultMutableTreeNode) tpThis.getLastPathComponent();
        lxNode = (LxFolder) dmNode;
      }
      else
      {
        lxNode = (LxFolder) tree.getLastSelectedPathComponent();
        if ( lxNode == null )
        {
          lxNode = (LxFolder) tree.getModel().getRoot();
        }
      }

      if ( lxNode == null )
      {
        return( null );
      }

      return( lxNode.getLxToolTip() );
    }


    /**
     * After normal painting, and only during a drag, the small icon is drawn 15 pixels right of
     * the cursor and the name 10 pixels further. With the bar hidden nothing more happens. When
     * the cursor is at least 15 pixels left of the tree, over the bar, the icon is mirrored there
     * with the scroll offset removed: mouseX = -40 puts it at x = -25 in tree coordinates.
     * Otherwise any icon on the bar is cleared.
     */
    public void paintComponent( Graphics g )
    {
      String name;
      Image img;

      super.paintComponent( g );

      if ( mousePanel && ClxfNode != null )
      {
        int x = mouseX + 15;
        int y = mouseY;
        img   = ClxfNode.getSmallIcon().getImage();
        name  = ClxfNode.lxFolderName;
        g.drawImage( img, x, y, this );
        if ( name  != null )
        {
          g.drawString( name, x+10, y );
        }
        if ( owner.splitPane.getLeftComponent() == null )
          return;
        // dragged left of the tree: show the icon on the shortcut bar
        if ( mouseX <= -15 )
        {
          owner.shortCut.drawDragIcon( img, x, y-posY, name, x+10 );
        }
        else
        {
          owner.shortCut.drawDragIcon( null, 0, 0, null, 0 );
        }
      }
    }
  }


  static class shortCutMouseListener extends MouseAdapter
  {
    private final FolderTree owner;

    shortCutMouseListener( FolderTree parent )
    {
      this.owner = parent;
    }


    /**
     * Only a pure right or middle button release matches, since the modifiers are compared for
     * equality; with Shift or Ctrl held nothing shows. Releases over the tree's scroll pane show
     * popTree, shifted back by the scroll bar values.
     */
    public void mouseReleased( MouseEvent zzz )
    {
      int xDelta, yDelta;
      Component co = ( Component ) zzz.getSource();

      if ( co.equals( owner.shortCut ) )
      {
        if ( zzz.getModifiers() == MouseEvent.BUTTON3_MASK ||
             zzz.getModifiers() == MouseEvent.BUTTON2_MASK )
        {
          owner.popShortCut.setInvoker( owner.shortCut );
          owner.popShortCut.setBorderPainted( true );
          owner.popShortCut.show( owner.shortCut, zzz.getX(), zzz.getY() );
        }
      }
      else
      {
        if ( co.equals( owner.treeView ) )
        {
          owner.popTree.setInvoker( owner.treeView );
          owner.popTree.setBorderPainted( true );
          xDelta = owner.treeView.getHorizontalScrollBar().getValue();
          yDelta = owner.treeView.getVerticalScrollBar().getValue();
          owner.popTree.show( owner.treeView, zzz.getX() - xDelta,
                                 zzz.getY() - yDelta );
        }
      }
    }
  }


  static class TreeMouseListener extends MouseAdapter implements MouseMotionListener
  {
    private final FolderTree owner;

    /**
     * Drag state: selSourceRow is the row where the drag started (-1 for none), lxfSource is the
     * folder picked by mousePressed and lxfTarget the drop folder.
     */
    int         selSourceRow;
    LxFolder    lxfSource, lxfTarget;
    Object      src, tgt;
    boolean     bIsDisabled;


    TreeMouseListener( FolderTree p )
    {
      this.owner = p;
      selSourceRow = -1;
      bIsDisabled = false;
    }

    public void makeInactive( boolean mi )
    {
      bIsDisabled = mi;
    }


    /**
     * A click off the rows ends any drag display. For left clicks the selected folder, chosen by
     * mousePressed, is opened on a double click, or on a single click outside Windows, unless its
     * target type is 2; it always becomes the current selection. A null pointer ends the click
     * quietly.
     */
    public void mouseClicked( MouseEvent e )
    {
      if ( bIsDisabled ) return;

      if ( tree.getRowForLocation( e.getX(), e.getY() ) < 0 )
      {
        resetMousePanel();
        return;
      }
      src = e.getSource();

      if ( e.getModifiers() != MouseEvent.BUTTON2_MASK &&
           e.getModifiers() != MouseEvent.BUTTON3_MASK )
      {
        try
        {
          lxfSource = (LxFolder) tree.getLastSelectedPathComponent();
          if ( lxfSource != null )
          {
            if ( lxfSource.getTargetType() != 2 )
            {
              if ( e.getClickCount() == 2 )
              {
                owner.doubleClickFolder( lxfSource );
              }
              else if ( e.getClickCount() == 1 )
              {
                // on non-Windows platforms a single click opens the folder
                if ( owner.notWindows() )
                {
                  owner.doubleClickFolder( lxfSource );
                }
              }
            }

            owner.lxaction.setCurrentSelection( lxfSource );

            return;
          }
        }
        catch ( NullPointerException zz )
        {
          return;
        }
      }
    }


    /**
     * Works only after a press picked lxfSource, and ignores right or middle drags and folders in
     * the neighborhood. The first event over a row records that row as the source. Later events
     * select source and hovered row together in discontiguous mode to mark the target. Off the
     * rows the source stays selected. Any exception ends the drag display.
     */
    public void mouseDragged( MouseEvent e )
    {
      if ( bIsDisabled ) return;

      if ( lxfSource == null ) return;
      if ( e.getModifiers() == MouseEvent.BUTTON2_MASK ||
           e.getModifiers() == MouseEvent.BUTTON3_MASK )
      {
        return;
      }

      if ( ((Folder) lxfSource).isInNeighborhood() )
        return;

      try
      {
        int x, y;

        x = e.getX();
        y = e.getY();

        int row = tree.getRowForLocation( x, y );
        // row < 0 when outside or below data

        if ( row >= 0 )
        {
          if ( mousePanel == false )
          {
            selSourceRow = row;
            tree.setSelectionRow( selSourceRow );
          }
          else
          {
            int[] rows = new int[2];
            rows[0] = selSourceRow;
            rows[1] = row;
            tree.getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
            tree.setSelectionRows( rows );
          }
        }
        else if ( selSourceRow >= 0 )
        {
          tree.setSelectionRow( selSourceRow );
        }

        mousePanel = true;

        tree.drawDragIcon( lxfSource, x, y,
                           owner.treeView.getViewport().getViewPosition().y );
      }
      catch ( Exception z )
      {
        resetMousePanel();
        LxmpUtils.ConsMesg( "folderTree.mouseDragged: null pointer exception" );
        z.printStackTrace();
      }
    }


    public void mouseEntered( MouseEvent e )
    {
    }


    public void mouseExited( MouseEvent e )
    {
    }


    /**
     * Moving without a button means no drag is running, so a leftover drag icon is removed; this
     * happens even while the listener is disabled.
     */
    public void mouseMoved( MouseEvent e )
    {
      // required here to take out icon if right click was released over icon...
      if ( mousePanel )
      {
        resetMousePanel();
        tree.repaint();
      }

      if ( bIsDisabled ) return;
    }


    /**
     * Nothing happens while the tree has no selection. A press off the rows clears lxfSource so no
     * drag can start; otherwise the row is selected and its folder becomes the drag source.
     */
    public void mousePressed( MouseEvent e )
    {
      if ( bIsDisabled ) return;

      if ( tree.getSelectionCount() <= 0 )
      {
        return;
      }

      int row = tree.getRowForLocation( e.getX(), e.getY() );
      if ( row < 0 )
      {
        lxfSource = null;
        return;
      }

      tree.setSelectionRow( row );
      try
      {
        lxfSource = (LxFolder) tree.getLastSelectedPathComponent();
      }
      catch ( NullPointerException en )
      {
        MessageDialog.okMessage( "Mouse Pressed", en.getMessage() );
      }
      return;
    }


    public void mouseReleased( MouseEvent e )
    {
      // Taken before resetMousePanel clears the flag, so the drop logic below still knows whether
      // this release ends a drag.
      boolean bIsDragging = mousePanel;

      if ( mousePanel )
      {
        resetMousePanel();
        tree.repaint();
      }

      if ( bIsDisabled ) return;

      tree.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );

      int row = tree.getRowForLocation( e.getX(), e.getY() );

      // For right or middle releases the folder under the cursor gets its context menu, at
      // coordinates shifted by the scroll values. With no row there, getPathForRow gives null, and
      // the resulting NullPointerException shows the pane menu instead.
      if ( e.getModifiers() == MouseEvent.BUTTON2_MASK ||
           e.getModifiers() == MouseEvent.BUTTON3_MASK )
      {
        try
        {
          TreePath tpCur = tree.getPathForRow( row );
          LxFolder sNode = (LxFolder) (DefaultMutableTreeNode) tpCur.getLastPathComponent();

          owner.rightClickFolder( sNode, e.getX() -
                          owner.treeView.getHorizontalScrollBar().getValue(),
                          e.getY() -
                          owner.treeView.getVerticalScrollBar().getValue() );
        }
        catch ( NullPointerException ee )
        {
          int xDelta, yDelta;

          // no row under the mouse: show the pane menu in the tree view
          owner.popShortCut.setInvoker( owner.treeView );
          owner.popShortCut.setBorderPainted( true );
          xDelta = owner.treeView.getHorizontalScrollBar().getValue();
          yDelta = owner.treeView.getVerticalScrollBar().getValue();
          owner.popShortCut.show( owner.treeView, e.getX() - xDelta,
                                 e.getY() - yDelta );
        }

        return;
      }
      else if ( ! bIsDragging )
      {
        return;
      }

      // Dropping below the rows adds a shortcut when the bar is visible and wider than 2 pixels
      // and the release is at or left of the tree's edge. Dropping on the source itself only
      // selects it on a single click.
      try
      {
        TreePath tpRow = tree.getPathForRow( row );

        if ( tpRow == null )
        {
          // dropped left of the tree onto the shortcut bar
          if ( owner.splitPane.getDividerLocation() > 2 &&
               e.getX() <= 0 &&
               owner.shortCut.isVisible() )
          {
            if ( lxfSource != null )
            {
              if ( ! lxfSource.hasShortCut() )
              {
                owner.createShortcut( lxfSource );

                owner.shortCut.doLayout();
                owner.shortCut.validate();
                owner.shortCut.repaint();
              }
            }
          }
          return;
        }

        lxfTarget = (LxFolder) (DefaultMutableTreeNode) tpRow.getLastPathComponent();

        if ( lxfTarget == null || lxfSource == null )
        {
          return;
        }
        else if ( lxfTarget.equals( lxfSource ) )
        {
          if ( e.getClickCount() == 1 )
          {
            owner.lxaction.setCurrentSelection( lxfSource );
          }
          return;
        }

        TreePath tpSource, tpTarget, tpParent;
        LxFolder lxfLast;
        int x;

        // Makes TreeExpListener veto the next expansion or collapse and clear the flag; the
        // source's index in its parent is taken at this point as x.
        treeChanged = true;
        tpSource = new TreePath( lxfSource.getPath() );
        tpTarget = new TreePath( lxfTarget.getPath() );
        tpParent = tpSource.getParentPath();
        lxfLast  = (LxFolder) lxfSource.getParent();
        lxfSource.setOldParent( lxfLast );
        x = lxfLast.getIndex( lxfSource );

        int iAllowed = owner.lxtl.getMovementType( (LxFolder) lxfSource, (LxFolder) lxfTarget );

        // The tree listener decides the move: 0 and 1 need nothing here, 9 is refused, and 10
        // reports an existing node and reselects the source. Any other value refreshes the view,
        // where 2 and 3 keep the previous index and 3 redirects the target path to the recycle
        // bin.
        switch ( iAllowed )
        {
          case 0:
          case 1:
            break;

          case 9:
            owner.OkMessage( "You cannot move " + lxfSource.lxFolderName +
                                   " to folder " + lxfTarget.lxFolderName + "." );
            break;

          case 10:
            owner.OkMessage( "Node " + lxfSource.lxFolderName +
                             " already existing in folder " + lxfTarget.lxFolderName  );
            owner.expandAndSelect( lxfSource );
            break;

          default:
            lxfSource.setOldParent( lxfLast );

            // these movements keep the previous index; 3 ends in the Recycle Bin
            if ( iAllowed == 2 || iAllowed == 3 )
            {
              lxfSource.setPrevIndex( x );
              if ( iAllowed == 3 )
              {
                tpTarget = new TreePath( owner.lxfTrash.getPath() );
              }
            }

            owner.expandLxFolder( lxfSource );

            owner.treeModel.nodeStructureChanged( lxfSource );
            owner.treeModel.nodeStructureChanged( lxfTarget );

            tree.expandPath( tpParent );
            if ( tpParent.equals( tpSource.getParentPath() ) == false )
            {
              owner.OkMessage( "Parent of moved node changed ???" );
              tree.expandPath( tpSource.getParentPath() );
            }

            // For a target of type 6 the selection goes to the sibling that stood before the
            // source, or to the old parent when the source was first (x = 0); otherwise the target
            // is expanded and the moved folder selected.
            if ( ((Folder) lxfTarget).getFolderType() == 6 )
            {
              if ( x > 0 )
                lxfLast = lxfLast.getChildByIndex( x-1 );
              owner.expandAndSelect( lxfLast );
            }
            else
            {
              tree.expandPath( tpTarget );
              tree.fireTreeExpanded( tpTarget );
              owner.expandAndSelect( lxfSource );
            }
        } // switch
      }
      catch ( NullPointerException z )
      {
        LxmpUtils.ConsMesg( "folderTree.mouseReleased: null pointer exception" );
        z.printStackTrace();
      }

      return;
    }


    /**
     * Ends the drag display: clears the flag and the bar's icon, returns to single selection and
     * reselects the source row once, then forgets it.
     */
    private void resetMousePanel()
    {
      mousePanel = false;
      owner.shortCut.drawDragIcon( null, 0, 0, null, 0 );

      tree.getSelectionModel().setSelectionMode(
                              TreeSelectionModel.SINGLE_TREE_SELECTION );
      if ( selSourceRow >= 0 )
      {
        tree.setSelectionRow( selSourceRow );
        selSourceRow = -1;
      }
    }
  }


  /**
   * Both callbacks veto once while treeChanged is set, clearing it. Folders that have a previous
   * parent, which marks them as in the bin, can never be expanded. Folders of type 13, which must
   * be OutPost instances, expand only while their server is up and connected.
   */
  class TreeExpListener implements TreeWillExpandListener
  {
    public void treeWillCollapse( TreeExpansionEvent zzz )
      throws ExpandVetoException
    {
      if ( treeChanged )
      {
        treeChanged = false;
        throw( new ExpandVetoException( zzz ) );
      }
    }


    public void treeWillExpand( TreeExpansionEvent zzz )
      throws ExpandVetoException
    {
      LxFolder sNode =
          (LxFolder) ( (DefaultMutableTreeNode)
          zzz.getPath().getLastPathComponent() );
      if ( treeChanged==false && sNode.getPrevParent() == null )
      {
        if ( ((Folder) sNode).getFolderType() == 13 )
          if ( ! ((OutPost) sNode).isServerUpAndConnected( false, false ) )
            throw( new ExpandVetoException ( zzz ) );
        return;
      }

      treeChanged = false;
      throw( new ExpandVetoException ( zzz ) );
    }
  }


  /**
   * Pressing Alt moves focus to the menu bar; releasing Delete in the tree deletes the selected
   * folder, and with Shift held the first confirmation is skipped.
   */
  class FolderTreeKeyListener implements KeyListener
  {
    public void keyPressed( KeyEvent e )
    {
      // Alt + <m>
      if ( e.getKeyCode() == KeyEvent.VK_ALT )
      {
        LsTopMenu.focusOnMenuBar();
      }
    }
    public void keyTyped( KeyEvent e )
    {
    }

    // the delete key removes the selected folder
    public void keyReleased( KeyEvent e )
    {
      if ( e.getKeyCode() != KeyEvent.VK_DELETE )
        return;

      if ( e.getComponent() instanceof JTree )
      {
        LxFolder sNode =
            (LxFolder) ( (DefaultMutableTreeNode)
            tree.getLastSelectedPathComponent() );
        deleteFolder( sNode, e.isShiftDown() );
      }
    }
  }


  /**
   * After an edit, only the first changed child is passed to renameFolder with its new text. When
   * the rename is refused, a message is shown and the stored name is written back. A
   * NullPointerException is ignored, such as for a change reported on the root, where the event
   * carries no child indices.
   */
  class LxTreeModelListener implements TreeModelListener
  {
    public void treeNodesChanged( TreeModelEvent tme )
    {
      LxFolder oParentNode = (LxFolder) ( (DefaultMutableTreeNode)
                               tme.getTreePath().getLastPathComponent() );
      LxFolder oChildNode;

      if ( oParentNode == null )
        return;

      try
      {
        oChildNode =
                 (LxFolder) ( (DefaultMutableTreeNode) oParentNode.getChildAt(
                 tme.getChildIndices()[0] ) );
        if ( renameFolder( oChildNode,
                           oChildNode.toString() ) == false )
        {
          OkMessage( "Renaming not allowed" );
          oChildNode.setLxFolderName( oChildNode.lxFolderName );
        }
      }
      catch ( NullPointerException z1 )
      {
      }
    }

    public void treeNodesInserted( TreeModelEvent tme )
    {
    }

    public void treeNodesRemoved( TreeModelEvent tme )
    {
    }

    public void treeStructureChanged( TreeModelEvent tme )
    {
    }
  }





  class popUpListener implements ActionListener
  {
    /**
     * Divider position to return to when both panes are shown again; it starts at 106.
     */
    int iDividerLocation = FolderTree.this.SCB_SIZE+36;


    /**
     * The divider is saved only while both panes are present. Bar on: the bar is put back, and the
     * tree is put back with the saved divider or removed after pushing the divider right by the
     * tree's width, so 150 becomes 150 plus that width. Tree only: the divider goes to 0 and the
     * bar is removed. Both off: both are removed and the desktop is told there is no left
     * component.
     */
    public void actionPerformed( ActionEvent zzz )
    {
      // remember the divider only while both panes are shown
       if ( splitPane.getLeftComponent() != null &&
           splitPane.getRightComponent() != null )
        iDividerLocation = splitPane.getDividerLocation();

      if ( cHideBar.isSelected() )
      {
        eDeskListener.setLeftComponent( true );
        if ( splitPane.getLeftComponent() == null )
          splitPane.setLeftComponent( shortCutView );

        if ( cHideTree.isSelected() )
        {
          if ( splitPane.getRightComponent() == null )
            splitPane.setRightComponent( treeView );
          splitPane.setDividerLocation( iDividerLocation );
        }
        else
        {
          splitPane.setDividerLocation( splitPane.getDividerLocation() + treeView.getWidth() );
          splitPane.setRightComponent( null );
        }
      }
      else
      {
        if ( cHideTree.isSelected() )
        {
          eDeskListener.setLeftComponent( true );
          if ( splitPane.getRightComponent() == null )
            splitPane.setRightComponent( treeView );
          splitPane.setDividerLocation( 0 );
          splitPane.setLeftComponent( null );
        }
        else //  both false
        {
          splitPane.setLeftComponent( null );
          splitPane.setRightComponent( null );
          splitPane.setDividerLocation( 0 );
          eDeskListener.setLeftComponent( false );
          return;
        }
      }
      splitPane.validate();
      splitPane.repaint();
    }

  }



  private static class CustomPanel extends JPanel
  {
    private final FolderTree owner;

    /**
     * Drag icon state: iXi is the icon's x (-1 when nothing is drawn), iXs the name's x and iY the
     * shared y in panel coordinates.
     */
    Image iCon;
    int iXi, iXs;
    int iY;
    String sName;


//---------------------------------------------
// Constructors
//---------------------------------------------
    public CustomPanel( FolderTree parent, GridBagLayout gbl )
    {
      super( gbl );
      this.owner = parent;
      iXi = -1;
    }


//---------------------------------------------
// Member Methods
//---------------------------------------------
    public void drawDragIcon( Image i, int xi, int y, String name, int xs )
    {
      // A null image clears the state and repaints only if an icon was showing. Otherwise the x
      // values arrive relative to the tree's left edge and are shifted by this panel's width, and
      // y gains the bar's scroll offset: with a width of 106, xi = -25 becomes 81. A result below
      // 0 is not painted.
      boolean bRepaint = false;

      if ( i == null )
      {
        if ( iCon != null )
          bRepaint = true;

        iXi   = -1;
        iCon  = null;
        sName = null;

        if ( bRepaint )
          super.repaint();
      }
      else
      {
        iCon  = i;
        sName = name;

        xi += getWidth();
        xs += getWidth();
        iXi = xi;
        iXs = xs;
        iY  = y+owner.shortCutView.getViewport().getViewPosition().y;

        super.repaint();
      }
    }


    public void paintComponent( Graphics g )
    {
      super.paintComponent( g );

      // Only a non-negative icon x means a drag icon is pending.
      if ( iXi < 0 ) return;
      g.drawImage( iCon, iXi, iY, this );
      if ( sName != null )
      {
        g.drawString( sName, iXs, iY );
      }
    }

  } // CustomPanel




} // FolderTree
