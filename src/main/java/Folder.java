/*
 * Models one node in a folder tree, holding a numeric type code, six permission flags and sharing
 * data. The flags live in ownedProps, indexed by the PRP_ constants; the can* methods combine them
 * with the folder's place in the tree. Sharing is kept as a share name plus two parallel vectors
 * of user ids and rights, exchanged with callers as "userId|rights" strings. checkSharingChanged
 * compares such a list against the stored one, and setFolderPermissions replaces the stored one.
 * fillIcons walks the subtree, handing trash and connection nodes to a listener and attaching the
 * listener and opener to each node.
 */
import java.applet.AppletContext;
import java.util.Enumeration;
import java.util.Vector;

public class Folder extends LxFolder implements Cloneable
{
  /**
   * Several of these codes share values (DOCUMENT and SHOW_ONLY are 1, CHANNEL and OPEN_AND_SHOW
   * are 3, CONNECTION and OPEN are 4, CALENDER and CLOSE are 5), so a folderType of 4 cannot be
   * told apart from OPEN.
   */
  protected static final int FOLDER = 0;
  protected static final int DOCUMENT = 1;
  protected static final int WEB = 2;
  protected static final int SHOW_ONLY = 1;
  protected static final int OPEN_ONLY = 2;
  protected static final int OPEN_AND_SHOW = 3;
  protected static final int CHANNEL = 3;

  protected static final int OPEN = 4;
  protected static final int CONNECTION = 4;

  protected static final int CLOSE = 5;
  protected static final int CALENDER = 5;

  protected static final int TRASH = 6;
  protected static final int SUBFOLDER = 8;

  protected static final int CONNECTIONSERVICE = 9;
  protected static final int CONNECTIONMONITOR = 10;
  protected static final int NEIGHBORHOOD = 11;
  protected static final int REMOTENEIGHBORHOOD = 12;
  protected static final int REMOTESERVER = 13;
  protected static final int SERVICE = 14;
  protected static final int CONFIGURATION = 15;
  protected static final int DELETED = 7;

  /**
   * Holds one of the type codes above; it decides the tooltip, the handling in fillIcons, and
   * whether canRename allows a rename.
   */
  protected int folderType;


  public Vector vAllServers;

  /**
   * Indexes 0 to 5 into ownedProps, matching its length of 6.
   */
  private static final int PRP_RENAME = 0;
  private static final int PRP_MOVE = 1;
  private static final int PRP_DELETE = 2;
  private static final int PRP_RELINK = 3;
  private static final int PRP_READWRITE = 4;
  private static final int PRP_SHARE = 5;

  /**
   * Every flag is false until a setter changes it, so a new folder permits nothing.
   */
  protected boolean[] ownedProps = new boolean[6];

  // -------------------------------------------------------------------
  protected String folderOwner; // owner's userId
  /**
   * Is null whenever the share name equals lxFolderName; getShareName falls back to the folder
   * name in that case.
   */
  protected String sharename;
  /**
   * Both vectors are created and cleared together, and index i of shareRights holds the rights of
   * user i.
   */
  protected Vector shareUser;
  protected Vector shareRights; // corresponds to shareUser
  // -------------------------------------------------------------------

  public transient boolean inNeighborhood;

  public transient boolean beingMoved;

  /**
   * setShareName compares against lxFolderName, so it runs after the name is set. Folders of type
   * CONNECTIONSERVICE or CONNECTIONMONITOR get no tooltip.
   */
  public Folder(int folderType, String folderName, AppletContext opener)
  {
    this();
    this.folderType = folderType;
    setLxFolderName(folderName);

    if ((folderType != CONNECTIONSERVICE) &&
        (folderType != CONNECTIONMONITOR))
    setLxToolTip(makeToolTip());
    setShareName (folderName);
    setOpener(opener);
  }

  public Folder(AppletContext opener)
  {
    this();
    setOpener(opener);
  }

  public Folder()
  {
    super();
    ownedProps[PRP_RENAME] = false;
    ownedProps[PRP_MOVE] = false;
    ownedProps[PRP_DELETE] = false;
    ownedProps[PRP_RELINK] = false;
    ownedProps[PRP_READWRITE] = false;
    ownedProps[PRP_SHARE] = false;
  }

  /**
   * Both vectors are created together on first use so they stay the same length. Duplicate users
   * are appended, but getShareIndex only ever finds the first one.
   */
  public void addShareUser(String user, String rights)
  {
    if (shareUser == null)
    {
      shareUser = new Vector();
      shareRights = new Vector(); // corresponds to shareUser
    }
    shareUser.addElement(user);
    shareRights.addElement(rights);
  }

  /**
   * Requires the delete flag set, the read-write flag clear and the folder outside a neighborhood.
   * For example, delete true, read-write false and inNeighborhood false gives true, while any
   * neighborhood folder gives false.
   */
  public boolean canDelete()
  {
    boolean canrdel = false;

    if (!(ownedProps[PRP_READWRITE]) &&
         (ownedProps[PRP_DELETE]) &&
        !(isInNeighborhood()))
    {
      canrdel = true;
    }
    return canrdel;
  }

  public boolean canMove()
  {
    boolean canrmove = false;

    if (!(ownedProps[PRP_READWRITE]) && (ownedProps[PRP_MOVE]))
    {
      canrmove = true;
    }
    return canrmove;
  }

  /**
   * Besides the flags, the current profile must be "admin" or equal folderOwner. A null
   * folderOwner never matches through equals.
   */
  public boolean canRelink()
  {
    boolean canrelink = false;

    if (!(ownedProps[PRP_READWRITE]) && (ownedProps[PRP_RELINK]))
    {
      String user = LxPortal.PROFILE;
      if (user.equals("admin") || user.equals(folderOwner))
      {
        canrelink = true;
      }
    }
    return canrelink;
  }

  /**
   * Neighborhood folders and any child of the recycle bin or of a neighborhood folder are refused
   * whatever the rename flag says. A root folder, whose parent is null, falls through to the flag.
   */
  public boolean canRename()
  {
    boolean canrename = false;

    if (!getReadWrite() && folderType != NEIGHBORHOOD)
    {
      Folder parent = (Folder) this.getParentFolder();
      if (parent != null && (parent.getFolderType() == TRASH
                          || parent.isInNeighborhood()) )
      {
         canrename = false;
      }
      else if (ownedProps[PRP_RENAME])
      {
        canrename = true;
      }
    }
    return canrename;
  }

  /**
   * Returns 0 for no change, 1 for a rename only, 2 when every user was removed, 3 when rights
   * changed and 4 when the user set changed. For example, a stored alice with rights "r" and an
   * input of ["alice|rw"] gives matching sizes, index 0, and "r" differing from "rw", so 3.
   */
  public int checkSharingChanged(String folderName, Vector vUsers)
  {
    int updateOption = 0;

    if (vUsers != null && vUsers.size() > 0)
    {
      if (shareUser == null
          || shareUser.size() != vUsers.size())
      {
        updateOption = 4; // modify sharing settings
      }
      else
      {
        for (int i=0; i < vUsers.size(); i++)
        {
          String userInfo = (String) vUsers.elementAt(i);
          // An entry without '|' makes indexOf return -1, so substring throws
          // StringIndexOutOfBoundsException.
          String userId = userInfo.substring(0, userInfo.indexOf('|'));
          int index = getShareIndex(userId);

          if (index < 0)
          {
            updateOption = 4; // Add or removed user
            break;
          }
          if (!((String)shareRights.elementAt(index)).equals(userInfo.substring(userInfo.indexOf('|') + 1)))
          {
            updateOption = 3; // rights changed
            break;
          }
        }
      }
    }
    else if (shareUser != null && shareUser.size() > 0)
    {
      updateOption = 2; // removed all users
    }

    // The rename is checked only when nothing else changed. It compares the field directly, so a
    // null sharename always yields 1 here.
    if (updateOption == 0 && (sharename == null || !sharename.equals(folderName)))
    {
      updateOption = 1; // rename
    }
    return updateOption;
  }

  /**
   * The copy is whatever LxFolder's clone produces; no fields are copied here.
   */
  public Object clone()
  {
    Object folder = null;

    folder = super.clone();
    return folder;
  }

  /**
   * Every enumerated node is cast to Folder, so the subtree must hold only Folders. The trash goes
   * to the trash-set listener when one exists, otherwise to the toolbar. The opener is attached
   * only to nodes that have a link string.
   */
  public void fillIcons(FolderOpenerListener folderToolbar, AppletContext opener)
  {
    for (Enumeration fi=this.depthFirstEnumeration(); fi.hasMoreElements(); )
    {
      Folder f = (Folder)fi.nextElement();

      if (f.folderType == TRASH)
      {
        if (this.getTrashSetListener() == null)
        {
          folderToolbar.setTrash(f);
        }
        else
        {
          this.getTrashSetListener().setLxTrash(f);
        }
      }
      else if (f.folderType == CONNECTION)
      {
        folderToolbar.addToConnectionVector(f);
      }
      else if (f.folderType == SERVICE)
      {
        f.setOpenEnabled(false);
      }
      f.setLinkURL(f.getLinkURLString());
      f.setOpenerListener(folderToolbar);
      if (opener != null && f.getLinkURLString() != null)
      {
        f.setOpener(opener);
        }
      }

      // Applies the same link, listener and opener wiring to this folder itself.
      this.setLinkURL(this.getLinkURLString());
      this.setOpenerListener(folderToolbar);
    if (opener != null && this.getLinkURLString() != null)
    {
        this.setOpener(opener);
    }
  }

  public String getFolderOwner()
  {
    return folderOwner;
  }

  /**
   * Produces the same "userId|rights" format that setFolderPermissions and checkSharingChanged
   * parse. The result is an empty vector when there are no users.
   */
  public Vector getFolderPermissions()
  {
    Vector v = new Vector();

    if (shareUser != null)
    {
      for (int i=0; i < shareUser.size(); i++)
      {
        v.addElement(((String)shareUser.elementAt(i))+"|"+
                     ((String)shareRights.elementAt(i)));
      }
    }
    return v;
  }

  public int getFolderType()
  {
    return folderType;
  }

  /**
   * The parameter shadows the field. DELETED (7) and unknown codes reach the default, for example
   * "Folder type 7". CLOSE returns the folder's own name.
   */
  public String getFolderTypeAsString(int folderType)
  {
    String type = null;

    switch(folderType)
    {
      case FOLDER:
        type = "Folder";
        break;
      case DOCUMENT:
        type = "Document";
        break;
      case WEB:
        type = "WEB Link";
        break;
      case CHANNEL:
        type = "Scan";
        break;
      case CONNECTION:
        type = "Connection";
        break;
      case CLOSE:
        type = lxFolderName;
        break;
      case TRASH:
        type = "Recycle Bin";
        break;
      case SUBFOLDER:
        type = "Sub Folder";
        break;
      case CONNECTIONSERVICE:
        type = "Question Group";
        break;
      case CONNECTIONMONITOR:
        type = "Question";
        break;
      case NEIGHBORHOOD:
        type = "Neighborhood";
        break;
      case REMOTENEIGHBORHOOD:
        type = "Remote Servers";
        break;
      case REMOTESERVER:
        type = "Remote Server";
        break;
      case SERVICE:
        type = "Service";
        break;
      case CONFIGURATION:
        type = "Configuration";
        break;
      default:
        type = "Folder type " + (new Integer(folderType)).toString();
    }
    return type;
  }

  public boolean getReadWrite()
  {
    boolean rd = false;

    if (ownedProps[PRP_READWRITE])
    {
      rd = true;
    }
    return rd;
  }

  /**
   * A linear search that returns the first match, or -1 when there is no list or no match.
   */
  private int getShareIndex(String sUserId)
  {
    int index = -1;

    if (shareUser != null)
    {
      for (int i=0; i < shareUser.size(); i++)
      {
        if (sUserId.equals((String)shareUser.elementAt(i)))
        {
          index = i;
          break;
        }
      }
    }
    return index;
  }

  /**
   * Caches lxFolderName into sharename, so later calls return a non-null value even after the
   * folder is renamed.
   */
  public String getShareName()
  {
    if (sharename == null)
    {
      sharename = lxFolderName;
    }
    return sharename;
  }

  /**
   * Returns {userId, rights}, or null when the user is not shared with.
   */
  public String[] getShareUserByName(String userId)
  {
    String[] info = null;
    int index = getShareIndex(userId);

    if (index >= 0)
    {
      info = new String[2];
      info[0] = userId;
      info[1] = (String) shareRights.elementAt(index);
    }
    return info;
  }

  /**
   * Starts at the parent, so the folder itself is never returned. The result is the nearest shared
   * ancestor, or null.
   */
  public Folder getSharedParent()
  {
    Folder candidate = (Folder) getParentFolder();

    while (candidate != null)
    {
      if (candidate.isShare())
      {
        break;
      }
      else
      {
        candidate = (Folder) candidate.getParentFolder();
      }
    }
    return candidate;
  }

  /**
   * The breadth-first walk returns the shallowest shared descendant. The folder itself is skipped
   * explicitly.
   */
  public Folder hasSharedChild()
  {
    Folder sharedChild = null;
    Folder childCandidate;
    Enumeration fi = this.breadthFirstEnumeration();

    while(fi.hasMoreElements())
    {
      childCandidate = (Folder) fi.nextElement();
      if (childCandidate != this && childCandidate.isShare())
      {
        sharedChild = childCandidate;
        break;
      }
    }
    return sharedChild;
  }

  public boolean isInNeighborhood()
  {
    return inNeighborhood;
  }

  public boolean isShare()
  {
    boolean isshared = false;

    if (ownedProps[PRP_SHARE])
    {
      isshared = true;
    }
    return isshared;
  }

  /**
   * Returns null when the folder has no name yet.
   */
  private String makeToolTip()
  {
    String toolTip = null;

    if (lxFolderName != null)
    {
      toolTip = getFolderTypeAsString(folderType);
    }
    return toolTip;
  }

  public void setDelete(boolean del)
  {
    boolean del_shadow = false;

    if (del)
    {
      del_shadow = true;
    }
    ownedProps[PRP_DELETE] = del_shadow;
  }

  public void setFolderOwner(String owner)
  {
    folderOwner = owner;
  }

  /**
   * Replaces the whole list. A null or empty vUsers leaves both vectors null. For example,
   * ["bob|rw"] gives shareUser [bob] and shareRights [rw].
   */
  public void setFolderPermissions(String sName, Vector vUsers)
  {
    if (shareUser != null)
    {
      shareUser = null;
      shareRights = null;
    }
    setShareName(sName);
    if (vUsers != null && vUsers.size() > 0)
    {
      shareUser = new Vector();
      shareRights = new Vector(); // corresponds to shareUser
      for (int i=0; i < vUsers.size(); i++)
      {
        String userInfo = (String) vUsers.elementAt(i);
        shareUser.addElement(userInfo.substring(0, userInfo.indexOf('|')));
        shareRights.addElement(userInfo.substring(userInfo.indexOf('|') + 1));
      }
    }
  }

  /**
   * Applies the same tooltip exclusion as the constructor. A SERVICE folder gets opening disabled,
   * as it does in fillIcons.
   */
  public void setFolderType(int folderType)
  {
    this.folderType = folderType;
    if ((folderType != CONNECTIONSERVICE) && (folderType != CONNECTIONMONITOR))
    {
      setLxToolTip(makeToolTip());
      if ( this.folderType == SERVICE )
      {
        setOpenEnabled(false);
      }
    }
  }

  public void setMove(boolean move)
  {
    boolean move_shadow = false;

    if (move)
    {
      move_shadow = true;
    }
    ownedProps[PRP_MOVE] = move_shadow;
  }

  public void setNeighborhood(boolean inNeighborhood)
  {
    this.inNeighborhood = inNeighborhood;
  }

  public void setReadWrite(boolean rd)
  {
    boolean rd_shadow = false;

    if (rd)
    {
      rd_shadow = true;
    }
    ownedProps[PRP_READWRITE] = rd_shadow;
  }

  public void setRelink(boolean relink)
  {
    boolean relink_shadow = false;

    if (relink)
    {
      relink_shadow = true;
    }
    ownedProps[PRP_RELINK] = relink_shadow;
  }

  public void setRename(boolean rename)
  {
    boolean rename_shadow = false;

    if (rename)
    {
      rename_shadow = true;
    }
    ownedProps[PRP_RENAME] = rename_shadow;
  }

  /**
   * Unsharing clears the users but passes the current sharename back in, so the share name is
   * kept.
   */
  public void setShare(boolean shared)
  {
    boolean shared_shadow = true;

    if (!shared)
    {
      shared_shadow = false;
      setFolderPermissions(sharename, null);
    }
    ownedProps[PRP_SHARE] = shared_shadow;
  }

  // a share name equal to the folder name is kept as null
  public void setShareName(String name)
  {
    if (name != null && !name.equals(lxFolderName))
    {
      sharename = name;
    }
    else
    {
      sharename = null;
    }
  }

  /**
   * Null rights remove the user from both vectors. Otherwise the rights are replaced by a remove
   * and an insert at the same index, keeping the vectors aligned. An unknown user is not added and
   * the method returns false.
   */
  public boolean setShareUserByName(String userId, String rights)
  {
    boolean okay = false;
    int index = getShareIndex(userId);

    if (index >= 0)
    {
      shareRights.removeElementAt(index);
      if (rights == null)
      {
        shareUser.removeElementAt(index);
      }
      else
      {
        shareRights.insertElementAt(rights, index);
      }
      okay = true;
    }
    return okay;
  }

}
