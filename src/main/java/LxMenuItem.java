/*
 * Menu item holding a folder object; getFolder returns an LxFolder clone, or null.
 */
import javax.swing.JMenuItem;

/** JMenuItem with folder object */
public class LxMenuItem extends JMenuItem
{
	private Object folder;

	public LxMenuItem(String name, Object folder)
	{
		super(name);
		this.folder = folder;
	}

	public Object getFolder()
	{
		if(folder == null)
			return folder;
		else
			return ((LxFolder)folder).clone();
  	}
}
