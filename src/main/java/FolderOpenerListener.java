/**
 * Callbacks Folder.fillIcons uses to hand trash and connection folders to a toolbar.
 */
public interface FolderOpenerListener
{
  public void setTrash(Folder trash);
  public void loadApplet(Folder parent);
  public void addToConnectionVector(Object o);
}
