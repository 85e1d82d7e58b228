/**
 * Single-method callback, updateMenuBar, taking and returning nothing.
 */
public interface LxMenubarActionListener
{
	void updateMenuBar();
}
