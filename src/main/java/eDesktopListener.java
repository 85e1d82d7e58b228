// Callbacks from the hosted applets to the desktop (eDeskTop).
public interface eDesktopListener {
    /**
     * Callers must handle the three reflective exceptions, which arise when theProviderClass
     * cannot be found, instantiated or accessed.
     */
    public long loadApplet(String _title, String theProviderClass, String urlParams[], int width, int height, String iconFile) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException;
    /**
     * Declares plain Exception, so each caller must catch or pass on any checked exception.
     */
    public void logoutFromTree(int mode) throws Exception;
    public void minimizeCurrentContent();
    public void nextApple();
    public int nrWindowsOpened();
    public void passwordChanged(String sNewPwd);
    public void previousApple();
    public int getDesktopWidth();
    public void setFrameMaximizable(boolean frm);
    public void setFrameResizable(boolean frm);
    public void setLeftComponent(boolean isTree);
    public void unloadContent(long idx);
}
