/**************************************************************************

Class which implements a configuration.

**************************************************************************/
public class Configuration
  extends Folder
{
  private boolean bLocked;
  private transient boolean bLockedAtStart;
  transient ConfigLib cfgInst;
  protected String sName;

  /**
    Constructor.
  */
  public Configuration(String folderName, String sName)
  {
    this.sName = sName;

    super.setLxFolderName(folderName);
    super.setFolderType(15);
    super.setFolderOwner(LxPortal.PROFILE);
  }

  /**
    Check for locked state.
  */
  public void checkLockedState(boolean starting)
  {
    if (starting)
    {
      if (this.bLocked && !this.isFolderLocked())
        setFolderActive(true);
    }
    else if (bLockedAtStart != this.bLocked)
      LxPortal.LxTreeChanged = true;

    // bLockedAtStart is transient, so after deserialization the baseline is false until a starting
    // call.
    bLockedAtStart = this.bLocked;
  }

  /**
    Delete this configuration on server.
  */
  public String deleteConfiguration(LxmpConnection connection)
  {
    String error = null;
    boolean opened = false;
    String serverFilePath = getServerFilePath();
    try
    {
      // A closed connection is reopened only when its connect status is 0. Otherwise, or if
      // opening fails, its connect error is returned and the active data is kept.
      if (connection.isClosed())
      {
        if (connection.getConnectStatus() == 0)
        {
          try
          {
            opened = connection.openLxmpConnection();
          }
          catch (Exception e) { }
        }
        if (!opened)
          return connection.getConnectErrorMessage();
      }

      // now perform delete and check error.
      if (!connection.deleteFile(
        LxPortal.getFullPath(1, serverFilePath)))
      {
        String message = new StringBuffer()
          .append("Failed to delete configuration file ")
          .append(serverFilePath).append(".")
          .toString();
        error = new StringBuffer()
          .append(message).append("\nError: ")
          .append(connection.getErrorText()).toString();
      }
    }
    catch (EpicException e)
    {
      error = new StringBuffer()
        .append("Exception during delete configuration ")
        .append(serverFilePath).append(".\nException: ")
        .append(e.getMessage()).toString();
    }

    // Only a connection opened here is closed again, and one that was already open stays open.
    if (opened)
      connection.closeLxmpConnection();

    // we need to release all handles that would be caused by this instance.
    if (cfgInst != null)
    {
      cfgInst.setLxmpConnection(null);
      cfgInst = null;
    }

    return error;
  }

  /**
    Return active data connected to this configuration.
  */
  public ConfigLib getActiveData()
  {
    return cfgInst;
  }

  /**
    Retrieve name of the configuration file on server.
  */
  public String getServerFileName()
  {
    return sName;
  }

  /**
    Retrieve relative path of the configuration file on server.
  */
  public String getServerFilePath()
  {
    // The previous parent takes precedence over the current one when it is set.
    LxFolder prevParent = getPrevParent();
    String dir = "UnknownDir";

    if (prevParent == null)
      prevParent = getParentFolder();

    // Only a type-14 parent supplies the subdirectory, and any other parent yields "UnknownDir/"
    // plus the name.
    if (((Folder)prevParent).getFolderType() == 14)
      dir = ((ServiceFolder)prevParent).getSubDirectory();

    return new StringBuffer()
      .append(dir)
      .append("/").append(sName)
      .toString();
  }

  /**
    Return if this is the owner of the configuration file/content on server.
  */
  public boolean isOwnerOfServerFile()
  {
    return sName.endsWith(new StringBuffer()
      .append("@").append(LxPortal.PROFILE)
      .append("@").append(LxPortal.sHostName)
      .append(".txt")
      .toString());
  }

  /**
    Set active data of this configuration.
  */
  public void setActiveData(ConfigLib cfgInst)
  {
    this.cfgInst = cfgInst;
  }

  /**
    Set active state for this folder.

    @param locked true if folder shall be locked,
    false if it shall be unlocked
  */
  public void setFolderActive(boolean locked)
  {
    boolean wasLocked = this.bLocked;

    setFolderLocked(locked);
    // Stores the lock state actually reached, which may differ from the requested one. Only a real
    // change flags a locked-folder check.
    this.bLocked = isFolderLocked();

    if (this.bLocked != wasLocked)
      LxPortal.bCheckLockedFolders = true;
  }
}
