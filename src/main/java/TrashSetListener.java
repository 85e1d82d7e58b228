/**
 * Declares one callback, setLxTrash, through which implementers receive an LxFolder.
 */
public interface TrashSetListener {
	public void setLxTrash(LxFolder lxFolder);
}
