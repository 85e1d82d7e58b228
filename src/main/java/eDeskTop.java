/*
 * Hosts a Swing desktop: a horizontal split pane with a navigation tree on the left and a
 * JDesktopPane of internal frames on the right, with a menu-bar component across the top.
 * loadNavigation builds the tree and menu bar; the loadApplet overloads create a component class
 * by name, wire it to the shared stub, script object, tree and menu bar, and pass it to addFrame,
 * which wraps it in a MyInternalFrame, gives it an increasing id and runs its init. The frames
 * vector tracks the frames and drives Back/Forward cycling through framePos. When it drifts from
 * the pane's own frame list, frames missing from the pane are re-added before they are activated,
 * iconified or closed. DeskWinListener tears down an applet when its frame closes and disables
 * window commands as the count falls.
 */
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import netscape.javascript.JSObject;

/**
 * Implements ActionListener to receive the task popup's menu item clicks, and is handed to each
 * hosted eSwingApplet through setDesktopListener.
 */
@SuppressWarnings("serial") public class eDeskTop extends JPanel implements eDesktopListener, ActionListener {
    private static final boolean DEBUG_LOST_FRAME = false;
    /**
     * Height reserved for the menu bar: the tree panel gets the desktop height minus this, and the
     * menu bar is sized to exactly this height.
     */
    private static final int DESK_MENU_BAR_HEIGHT = 52;
    /**
     * Width given to the tree panel and used as the initial split pane divider position.
     */
    public static final int DESK_TREE_MENU_WIDTH = 250;
    /**
     * True only while addFrame is adding a non-resizable frame; MyInternalFrame vetoes maximizing
     * while it is set.
     */
    private boolean bAddingFrame;
    private Class cls;
    /**
     * Frame most recently created by addFrame; it is overwritten on every add, so it only refers
     * to the latest frame.
     */
    private MyInternalFrame deskFrame;
    private JDesktopPane deskPane;
    private JPopupMenu deskPopup;
    private JSObject deskScriptObject = null;
    private JSplitPane deskSplit;
    /**
     * Position in frames of the frame last reached by adding, Back or Forward; nextApple and
     * previousApple wrap it around the list.
     */
    private int framePos;
    /**
     * Counter for frame ids, incremented before use, so the first frame gets 1; it is never
     * decremented, so ids are not reused after a frame closes.
     */
    private long lastFrameIndex;
    /**
     * Frames the desktop tracks, in add order; it can drift from deskPane.getAllFrames(), and
     * frames listed here but absent from the pane are treated as lost and re-added where needed.
     */
    private Vector frames;
    /**
     * Divider position saved when the tree is hidden and restored when it is shown again.
     */
    private int iDividerLocation;
    /**
     * Id of the frame being loaded; ids start at 1, so the reset to 0 before each load matches no
     * frame if cleanup runs before addFrame numbers one.
     */
    private long indexOfApplet;
    private boolean isMaximizable;
    private boolean isResizable;
    private LxPortal lxPortal;
    private Component menuBar;
    private AppletStub parentStub;
    private Container rootCon;
    private Component treeMenu;
    /**
     * Holds the tree menu's content pane and is kept as a field so setLeftComponent can detach and
     * reattach it.
     */
    private JPanel treePnl = new JPanel(new BorderLayout());

    /**
     * Any exception while building the pane, popup or split pane is shown in a dialog instead of
     * propagating; parentStub is assigned last, so it stays null if an earlier step fails.
     */
    public eDeskTop(AppletStub _stub) {
        isResizable = false;
        isMaximizable = false;
        framePos = 0;
        frames = new Vector(5);
        rootCon = this;
        rootCon.setLayout(new BorderLayout());
        try {
            deskPane = new JDesktopPane();
            // Swing's outline drag mode moves only an outline during a drag and redraws the frame
            // once at the drop point.
            deskPane.putClientProperty("JDesktopPane.dragMode", "outline");
            deskPane.setOpaque(false);
            // The popup is added to the desktop pane; showPopup later shows it at coordinates
            // relative to deskPane.
            deskPopup = newTaskPopup();
            deskPane.add(deskPopup);
            MouseAdapter deskPaneMouseListener = new deskMouseAdapter(this);
            deskPane.addMouseListener(deskPaneMouseListener);
            // Non-continuous layout: the two sides are resized only when the divider is released.
            deskSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
            deskSplit.setOpaque(false);
            deskSplit.setDividerSize(5);
            deskSplit.setDoubleBuffered(true);
            rootCon.add(deskSplit, BorderLayout.CENTER);
            parentStub = _stub;
        } catch (Exception e) {
            MessageDialog.okMessage("Desktop", e.getLocalizedMessage());
        }
    }

    /**
     * Dispatches by the item's text, so these strings must match the labels created in
     * newTaskPopup; other sources or unknown labels are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj instanceof JMenuItem) {
            String jmiName = ((JMenuItem) obj).getText();
            if (jmiName.equals("Cascade Windows")) {
                cascadeWins();
            } else if (jmiName.equals("Minimize all Windows")) {
                minimizeAll();
            } else if (jmiName.equals("Close all Windows")) {
                unloadAll();
            }
        }
    }

    /**
     * Brings frames[frameIndex] to the front, so the index must lie within frames. A frame no
     * longer in the pane is logged as lost and re-added before the desktop manager activates it.
     */
    private void activateFrame(int frameIndex) {
        JInternalFrame frameToActivate = (JInternalFrame) frames.elementAt(frameIndex);
        JInternalFrame openedFrames[] = deskPane.getAllFrames();
        int nFrameIndex = -1;
        int i;
        for (i = 0; i < openedFrames.length; i++) {
            if (frameToActivate.equals(openedFrames[i])) {
                nFrameIndex = i;
                break;
            }
        }
        if (nFrameIndex < 0) {
            LxmpUtils.ConsMesg("lost frame [" + frameToActivate.getTitle() + "]");
            deskPane.add(frameToActivate);
        }
        deskPane.getDesktopManager().activateFrame(frameToActivate);
    }

    /**
     * Wraps cnt in a new MyInternalFrame, places it in the cascade, initializes any eSwingApplet
     * content and returns the new id. If the applet reports that its init failed, the frame is
     * closed, disposed and removed from both frames and the pane, and -1 is returned.
     */
    private long addFrame(Container cnt, ImageIcon frameIcon, String frameTitle, int width, int height) {
        JDesktopPane dp = deskPane;
        deskFrame = new MyInternalFrame(this, frameTitle, isResizable, isMaximizable);
        long code = 0;
        if (frameIcon != null) {
            deskFrame.setFrameIcon(frameIcon);
        }
        deskFrame.setVisible(true);
        // Count taken before adding, so the new frame's cascade slot depends on how many frames
        // already exist.
        int fcount = frames.size();
        // The id goes into indexOfApplet at once, so a failure later in the load can still find
        // the frame by id.
        code = ++lastFrameIndex;
        indexOfApplet = code;
        // For an eSwingApplet only its content pane goes into the frame, and a DeskWinListener
        // carries the applet so appletIndex and close handling can reach it; other containers
        // become the content pane directly and get no such listener.
        if (cnt instanceof eSwingApplet) {
            ((eSwingApplet) cnt).setIndex(code);
            ((eSwingApplet) cnt).setTitle(frameTitle);
            deskFrame.setContentPane(((eSwingApplet) cnt).getContentPane());
            deskFrame.addInternalFrameListener(new DeskWinListener(this, cnt));
        } else {
            deskFrame.setContentPane(cnt);
        }
        deskFrame.setSize(width, height);
        cnt.setBounds(0, 0, width, height);
        deskFrame.setDoubleBuffered(true);
        frames.addElement(deskFrame);
        framePos = frames.size() - 1;
        // The cascade offset repeats every ten frames: with 13 existing frames, 13 % 10 = 3, so
        // the new frame sits at (60, 60).
        int gap = (fcount % 10) * 20;
        deskFrame.setLocation(gap, gap);
        // Blocks maximizing during the add for non-resizable frames; for resizable frames the flag
        // is cleared right away.
        bAddingFrame = true;
        if (isResizable) {
            bAddingFrame = false;
        }
        dp.add(deskFrame);
        try {
            // A veto on selection is reported, but the add continues.
            deskFrame.setSelected(true);
        } catch (PropertyVetoException ex) {
            MessageDialog.okMessage("Desktop", ex.getMessage());
        }
        // init runs only after the frame is sized, in the pane and selected.
        if (cnt instanceof eSwingApplet) {
            eSwingApplet applet = (eSwingApplet) cnt;
			applet.init();
			if (applet.hasInitFailed()) {
                deskFrame.getDesktopPane().getDesktopManager().closeFrame(deskFrame);
				deskFrame.dispose();
				frames.removeElement(deskFrame);
				deskPane.remove(deskFrame);
				deskFrame.doLayout();
				bAddingFrame = false;
				return -1;
			}
			applet.doLayout();
		} else if (cnt instanceof eSwingPanel)
				((eSwingPanel) cnt).doLayout();
		deskFrame.doLayout();
        deskFrame.show();
        bAddingFrame = false;
        // Counts the pane's frames after the add: one or more enables the window commands, and two
        // or more also enables Back and Forward.
        int nFrames = deskPane.getAllFrames().length;
        if (nFrames > 0) {
            enableWindows(true);
            if (nFrames > 1) {
                enableNextPrev(true);
            }
        }
        return code;
    }

    /**
     * Restores and restacks every frame in the pane at 20-pixel steps that repeat every ten
     * frames, and rebuilds frames in the pane's order, which changes what Back and Forward walk
     * through. The last frame is selected, and any exception, including a veto, stops the pass and
     * is shown in a dialog.
     */
    public void cascadeWins() {
        try {
            // Minimizing first re-adds any lost frames to the pane, so the rebuilt list below
            // includes them.
            minimizeAll();
            frames.removeAllElements();
            JInternalFrame frm[] = deskPane.getAllFrames();
            JInternalFrame curFrame = null;
            for (int i = 0; i < frm.length; i++) {
                int gap = (i % 10) * 20;
                curFrame = frm[i];
                // Frames are de-iconified and un-maximized before moving, so the new location
                // applies to the normal-size frame.
                if (frm[i].isIcon()) {
                    frm[i].setIcon(false);
                }
                if (frm[i].isMaximum()) {
                    frm[i].setMaximum(false);
                }
                curFrame.setLocation(gap, gap);
                frames.addElement(curFrame);
            }
            if (curFrame != null) {
                curFrame.setSelected(true);
            }
        } catch (Exception ex) {
            MessageDialog.okMessage( "cascadeWins: "+ex.getMessage());
        }
    }

    /**
     * Logs only when the tracked list and the pane disagree, e.g. "++ nrWindowsOpened: #f = 3; #F
     * = 2" when one frame is missing from the pane.
     */
    private void debugFrameSize(String mth) {
        int f1 = frames.size();
        int f2 = deskPane.getAllFrames().length;
        if (f1 != f2) {
            LxmpUtils.ConsMesg("++ " + mth + ": #f = " + f1 + "; #F = " + f2);
        }
    }

    private void debugFunction(String mth) {
        LxmpUtils.ConsMesg("++ " + mth);
    }

    private void debugFunction(String mth, eSwingApplet applet) {
        if (applet != null) {
            LxmpUtils.ConsMesg("++ " + mth + ": title = " + applet.getTitle() + "; ID = " + applet.getIndex());
        } else {
            LxmpUtils.ConsMesg("++ " + mth + ": applet == null");
        }
    }

    public void destroy() {
        if (menuBar instanceof eSwingApplet) {
            ((eSwingApplet) treeMenu).destroy();
        }
    }

    /**
     * Toggles the Back and Forward commands; menuBar must be an LsTopMenu, so loadNavigation has
     * to have run first.
     */
    private void enableNextPrev(boolean bEnable) {
        String ctrlActions[] = {"Back", "Forward"};
        for (int i = 0; i < ctrlActions.length; i++) {
            ((LsTopMenu) menuBar).enableToolCmd(ctrlActions[i], bEnable);
        }
    }

    public void enableWallPaper(boolean opt) {
    }

    /**
     * Toggles the menu bar's window commands, with the same LsTopMenu requirement as
     * enableNextPrev.
     */
    private void enableWindows(boolean bEnable) {
        String ctrlActions[] = {"Minimize all", "Cascade windows", "Close all"};
        for (int i = 0; i < ctrlActions.length; i++) {
            ((LsTopMenu) menuBar).enableToolCmd(ctrlActions[i], bEnable);
        }
    }

    /**
     * Measures the parent container, so the desktop must already have a parent.
     */
    public int getDesktopHeight() {
        return getParent().getBounds().height;
    }

    public int getDesktopWidth() {
        return getParent().getBounds().width;
    }

    /**
     * Each item reports to actionPerformed, which identifies it by this label.
     */
    private JMenuItem getJMenuItem(String label) {
        JMenuItem jmi = new JMenuItem(label);
        LxPortal.setMainFont(jmi);
        jmi.addActionListener(this);
        return jmi;
    }

    public JSObject getScriptObject() {
        return deskScriptObject;
    }

    /**
     * A vetoed iconify is shown in a dialog and the frame stays as it was.
     */
    private void iconizeFrame(JInternalFrame frm) {
        try {
            frm.setIcon(true);
        } catch (PropertyVetoException ex) {
            MessageDialog.okMessage("Desktop", ex.getLocalizedMessage());
        }
    }

    /**
     * Creates the class through its no-argument constructor and, for an eSwingApplet, sets its
     * name, stub, script object and this desktop; other component types come back unconfigured.
     * Panels, meaning the tree and the menu bar, skip the tree and menu bar panes here because
     * loadNavigation sets those itself.
     */
    private Component initialize(Class theOne, String urlName, String params[], boolean isPanel) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {

        Component theApplet = (Component) theOne.newInstance();
        if (theApplet instanceof eSwingApplet) {
            ((eSwingApplet) theApplet).setName(urlName);
            ((eSwingApplet) theApplet).setStub(parentStub);
            ((eSwingApplet) theApplet).setScriptObject(deskScriptObject);
            ((eSwingApplet) theApplet).setDesktopListener(this);
            if (!isPanel) {
                if (treeMenu instanceof LxActionListener) {
                    ((eSwingApplet) theApplet).setTreeMenuPane((LxActionListener) treeMenu);
                }
                ((eSwingApplet) theApplet).setMenuBarPane(menuBar);
            }
            ((eSwingApplet) theApplet).setParameters(params);
        }
        return theApplet;
    }

    /**
     * The frame icon is fetched from the host at urlToLoad; if building the URL or icon throws,
     * the frame simply has no icon. The host also serves as the folder.
     */
    public void loadApplet(String URLTitle, String theProviderClass, OutPost _host, String urlToLoad, int width, int height) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        ImageIcon frmIcon = null;
        try {
            frmIcon = new ImageIcon(new URL(LxPortal.HOSTPROTOCOL, _host.getRemoteHost(), _host.getRemotePort(), urlToLoad));
        } catch (Exception ex) {
        }
        loadApplet(_host, frmIcon, URLTitle, theProviderClass, null, width, height, _host);
    }

    /**
     * Takes the class, parameters, size and icon from the folder; a non-null host replaces the
     * folder as the source of host and port in a generated title.
     */
    public void loadApplet(LxFolder newFolder, OutPost _host) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        LxFolder lxfolder = newFolder;
        if (_host != null) {
            lxfolder = _host;
        }
        String title = newFolder.getSubTitle();
        // A title is generated only when the folder has no subtitle.
        if (title == null || title.length() <= 0) {
            String profileSelection = "";
            ConnectionFolder parentFolder = null;
            // A ConnectionMonitor takes its profile from its parent folder, but only when it has
            // no previous parent; a ConnectionFolder uses its own profile.
            if (newFolder instanceof ConnectionMonitor) {
                if (newFolder.getPrevParent() == null) {
                    parentFolder = (ConnectionFolder) newFolder.getParentFolder();
                }
            } else if (newFolder instanceof ConnectionFolder) {
                parentFolder = (ConnectionFolder) newFolder;
            }
            if ((parentFolder != null) && parentFolder.getConnectionProfile() != null) {
                String mainPrfl = parentFolder.getConnectionProfile().getProfileName();
                if (mainPrfl != null) {
                    profileSelection = ":" + Profile.getSelectionName(mainPrfl);
                }
            }
            // For example, folder name Sales, selection name Main, host srv1 and port 8080 give
            // "Sales:Main on srv1[8080]"; without a profile name the ":Main" part is left out.
            title = newFolder.lxFolderName + profileSelection + " on " + lxfolder.getRemoteHost() + "[" + lxfolder.getRemotePort() + "]";
        }
        String theProviderClass = newFolder.getTargetApplet();
        String urlParams = newFolder.getAppletParameters();
        loadApplet(newFolder, newFolder.getSmallIcon(), title, theProviderClass, newFolder.getTokens(urlParams), newFolder.getWidth(urlParams), newFolder.getHeight(urlParams),
                _host);

    }

    /**
     * Creates the class by name, configures it as an eSwingApplet or ePanel, then frames it
     * through addFrame. Every exception, including class lookup failures, is caught, so this
     * returns -1 after printing the trace, unloading any frame already numbered for it and showing
     * a dialog.
     */
    private long loadApplet(LxFolder newFolder, ImageIcon frmIcon, String URLTitle, String theProviderClass, String[] urlParams, int width, int height,
            OutPost _host) throws ClassNotFoundException, InstantiationException, IllegalAccessException {

        Component theApplet = null;

        try {
            indexOfApplet = 0;
            cls = Class.forName(theProviderClass);
            theApplet = (Component) cls.newInstance();
            String urlName = theProviderClass;
            String params[] = urlParams;
            // Always false here, so both branches below always hand over the tree and menu bar
            // panes.
            boolean isPanel = false;
            if (theApplet instanceof eSwingApplet) {
                if (_host != null) {
                    ((eSwingApplet) theApplet).setRemote(_host);
                }
                ((eSwingApplet) theApplet).setFolder(newFolder);
                ((eSwingApplet) theApplet).setName(urlName);
                ((eSwingApplet) theApplet).setStub(parentStub);
                ((eSwingApplet) theApplet).setScriptObject(deskScriptObject);
                ((eSwingApplet) theApplet).setDesktopListener(this);
                if (!isPanel) {
                    if (treeMenu instanceof LxActionListener) {
                        ((eSwingApplet) theApplet).setTreeMenuPane((LxActionListener) treeMenu);
                    }
                    ((eSwingApplet) theApplet).setMenuBarPane(menuBar);
                }
                ((eSwingApplet) theApplet).setParameters(params);
            } else if (theApplet instanceof ePanel) {
                ((ePanel) theApplet).setName(urlName);
                ((ePanel) theApplet).setAppletContext(parentStub.getAppletContext());
                ((ePanel) theApplet).setScriptObject(deskScriptObject);
                if (!isPanel) {
                    if (treeMenu instanceof LxActionListener) {
                        ((ePanel) theApplet).setTreeMenuPane((LxActionListener) treeMenu);
                    }
                    ((ePanel)theApplet).setMenuBarPane(menuBar);
                }
                ((ePanel) theApplet).setParameters(params);
            }
            // Yields addFrame's id, or -1 when the applet's init reported failure.
            indexOfApplet = addFrame((Container) theApplet, frmIcon, URLTitle, width, height);
            return indexOfApplet;
        } catch (Exception ex) {

            // unloadContent matches frames by their applet's id, so only a frame that addFrame
            // already numbered for this load is closed.
            if (theApplet != null) {
                unloadContent(indexOfApplet);
            }
            ex.printStackTrace();
            MessageDialog.okMessage(LxPortal.sPortalName + " Portal", "Fatal error while loading applet " + ex.getMessage());
            return -1;
        }
    }

    public long loadApplet(String URLTitle, String theProviderClass, String urlParams[], int width, int height, OutPost _host) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        return loadApplet(null, null, URLTitle, theProviderClass, urlParams, width, height, _host);
    }

    /**
     * Loads a class with an optional icon given as a full URL; a malformed icon URL is only
     * logged. Failures are caught, shown in a dialog and return -1, and a failure during cleanup
     * gets its own dialog.
     */
    public long loadApplet(String _title, String theProviderClass, String urlParams[], int width, int height, String iconFile) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        Component theApplet = null;
        try {
            ImageIcon frmIcon = null;
            if (iconFile != null) {
                try {
                    frmIcon = new ImageIcon(new URL(iconFile));
                } catch (MalformedURLException mex) {
                    LxmpUtils.ConsMesg("Bad URL for icon file " + iconFile);
                }
            }
            indexOfApplet = 0;
            cls = Class.forName(theProviderClass);
            theApplet = initialize(cls, theProviderClass, urlParams, false);
            // Both flags are cleared before addFrame, so frames loaded here are neither resizable
            // nor maximizable, and the cleared flags also carry over to later loads until the
            // setters are called again.
            isResizable = false;
            isMaximizable = false;
            indexOfApplet = addFrame((Container) theApplet, frmIcon, _title, width, height);
            return indexOfApplet;
        } catch (Exception ex) {
            try {
                if (LsPars.DEBUG_MODE) {
                    ex.printStackTrace();
                }
                MessageDialog.okMessage("Fatal error while loading applet " + theProviderClass + " [" + ex.getMessage() + "]");
                if (theApplet != null) {
                    unloadContent(indexOfApplet);
                }
            } catch (Exception ex2) {
                MessageDialog.okMessage("Fatal error while unloading applet " + theProviderClass + " [" + ex.getMessage() + "]");
            }
            return -1;
        }
    }

    /**
     * The tree applet fills the split pane's left side, the menu bar sits at the top and the
     * desktop pane fills the right; the tree component must be a JApplet for its content pane to
     * be used. Errors are printed and shown in a dialog rather than thrown.
     */
    public void loadNavigation(String treeURL, String treeParams[], String menuURL, String menuParams[]) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        try {
            // add the treeMenu applet in the left side of the spilt pane
            treeMenu = initialize(Class.forName(treeURL), "TreeMenu", treeParams, true);
            // add the menu bar applet at the top of the desktop
            menuBar = initialize(Class.forName(menuURL), "MenuBar", menuParams, true);
            rootCon.add(menuBar, BorderLayout.NORTH);

            // The tree panel takes the desktop's current height less the menu bar height; e.g. 700
            // - 52 = 648.
            treePnl.setBounds(0, 0, DESK_TREE_MENU_WIDTH, getBounds().height - DESK_MENU_BAR_HEIGHT);
            treePnl.add(((JApplet) treeMenu).getContentPane(), BorderLayout.CENTER);
            deskSplit.setLeftComponent(treePnl);

            // add the desktop (deskPane) in the right side of the spilt pane
            deskSplit.setRightComponent(deskPane);
            deskSplit.setOneTouchExpandable(false);

            // initialize the applet
            if (treeMenu instanceof eSwingApplet) {
                // hand the tree menu and the menu bar to the tree menu applet
                if (treeMenu instanceof LxActionListener) {
                    ((eSwingApplet) treeMenu).setTreeMenuPane((LxActionListener) treeMenu);
                }
                ((eSwingApplet) treeMenu).setMenuBarPane(menuBar);
                ((eSwingApplet) treeMenu).setStub(parentStub);
                ((eSwingApplet) treeMenu).setScriptObject(deskScriptObject);
                ((eSwingApplet) treeMenu).setRigid(false);

                // the applet's size as well as that of the content pane will change here
                ((eSwingApplet) treeMenu).setBounds(0, 0, DESK_TREE_MENU_WIDTH, getBounds().height - DESK_MENU_BAR_HEIGHT);
                ((eSwingApplet) treeMenu).init();
                ((eSwingApplet) treeMenu).doLayout();
                treePnl.doLayout();
            }
            
            // The menu bar is hidden while its init runs and shown afterwards, sized to the full
            // desktop width by the menu bar height.
            if (menuBar instanceof eSwingApplet) {
            	// hand the tree menu and the menu bar to the menu bar applet
                if (treeMenu instanceof LxActionListener) {
                    ((eSwingApplet) menuBar).setTreeMenuPane((LxActionListener) treeMenu);
                }
                ((eSwingApplet) menuBar).setStub(parentStub);
                ((eSwingApplet) menuBar).setScriptObject(deskScriptObject);
                ((eSwingApplet) menuBar).setMenuBarPane(menuBar);
                ((eSwingApplet) menuBar).setRigid(true);
                ((eSwingApplet) menuBar).setVisible(false);
                ((eSwingApplet) menuBar).setBounds(0, 0, getBounds().width, DESK_MENU_BAR_HEIGHT);
                ((eSwingApplet) menuBar).init();
                ((eSwingApplet) menuBar).setVisible(true);
            }
            // Window and Back/Forward commands start disabled because no frames are open yet.
            deskSplit.setDividerLocation(DESK_TREE_MENU_WIDTH);
            enableWindows(false);
            enableNextPrev(false);
        } catch (Exception e) {
            e.printStackTrace();
            String errExpl = e.getMessage();
            // Some exceptions carry no message, so the class name is shown instead.
            if (errExpl == null) {
                errExpl = "Class: " + e.getClass().getName();
            }
            MessageDialog.okMessage("Error While Loading Tree", errExpl);
        }
    }

    public void logoutFromTree(int mode) throws Exception
    {
        lxPortal.logoutFromTree(mode);
    }

    /**
     * Iconifies every frame in the pane, then re-adds and iconifies frames still tracked but
     * missing from the pane. The copy of frames matters: removing the pane's frames from it leaves
     * exactly the missing ones.
     */
    public void minimizeAll() {
        JInternalFrame openedFrames[] = deskPane.getAllFrames();
        Vector curFrames = new Vector();
        int i;
        for (i = 0; i < frames.size(); i++) {
            curFrames.addElement(frames.elementAt(i));
        }
        for (i = 0; i < openedFrames.length; i++) {
            JInternalFrame thisFrame = openedFrames[i];
            curFrames.removeElement(thisFrame);
            iconizeFrame(thisFrame);
        }
        for (i = 0; i < curFrames.size(); i++) {
            JInternalFrame thisFrame = (JInternalFrame) curFrames.elementAt(i);
            deskPane.add(thisFrame);
            iconizeFrame(thisFrame);
        }
    }

    public void minimizeCurrentContent()
    {

    }

    /**
     * These labels must match the ones tested in actionPerformed.
     */
    private JPopupMenu newTaskPopup() {
        JPopupMenu ptm = new JPopupMenu();
        ptm.add(getJMenuItem("Minimize all Windows"));
        ptm.add(getJMenuItem("Cascade Windows"));
        ptm.addSeparator();
        ptm.add(getJMenuItem("Close all Windows"));
        return ptm;
    }

    /**
     * Steps to the next tracked frame, wrapping from last to first: with three frames, position 2
     * goes to 0.
     */
    public void nextApple() {
        framePos++;
        if (framePos >= frames.size()) {
            framePos = 0;
        }
        activateFrame(framePos);
    }

    /**
     * Reports the tracked list's size, not the pane's count; a mismatch between the two is logged.
     */
    public int nrWindowsOpened() {
        debugFrameSize("nrWindowsOpened");
        return frames.size();
    }

    public void passwordChanged(String sNewPwd) {
        lxPortal.passwordChanged(sNewPwd);
    }

    /**
     * Steps back, wrapping from first to last: with three frames, position 0 goes to 2.
     */
    public void previousApple() {
        framePos--;
        if (framePos < 0) {
            framePos = frames.size() - 1;
        }
        activateFrame(framePos);
    }

    public void setDesktopHeight(int height) {
    }

    public void setDesktopWidth(int width) {
    }

    public void setFrameMaximizable(boolean frm) {
        isMaximizable = frm;
    }

    public void setFrameResizable(boolean frm) {
        isResizable = frm;
    }

    /**
     * Shows the tree when true and hides it when false. Hiding saves the divider position so
     * showing can restore it; showing does nothing if the tree is already attached.
     */
    public void setLeftComponent(boolean isTree) {
        if (isTree) {
            if (deskSplit.getLeftComponent() == null) {
                deskSplit.setLeftComponent(treePnl);
                deskSplit.setDividerLocation(iDividerLocation);
                deskSplit.validate();
                deskSplit.repaint();
            }
        } else {
            iDividerLocation = deskSplit.getDividerLocation();
            deskSplit.setLeftComponent(null);
            validate();
            repaint();
        }

    }

    public void setMenuHeight(int height) {
    }

    public void setParentApplet(LxPortal _app) {
        lxPortal = _app;
    }

    public void setScriptObject(JSObject dso) {
        deskScriptObject = dso;
    }

    public void setTreeWidth(int width) {
    }

    public void setWallPaper(Image img) {
    }

    public void setWallPaperPath(String srcPath) {
    }

    public void showContent(long idx) {
    }

    /**
     * Enables every popup item only when at least one frame is tracked; the separator is not a
     * JMenuItem and is left alone.
     */
    private void showPopup(int x, int y) {
        boolean isActive = false;
        if (nrWindowsOpened() > 0) {
            isActive = true;
        }
        for (int i = 0; i < deskPopup.getComponents().length; i++) {
            if (deskPopup.getComponent(i) instanceof JMenuItem) {
                deskPopup.getComponent(i).setEnabled(isActive);
            }
        }
        deskPopup.show(deskPane, x, y);
    }

    /**
     * Stops only the tree menu applet, and only when it is an eSwingApplet.
     */
    public void stop() {
        if (treeMenu instanceof eSwingApplet) {
            ((eSwingApplet) treeMenu).stop();
        }
    }

    /**
     * Closes every frame in the pane, then re-adds and closes any tracked frames missing from it,
     * then empties the pane and the list and restores the portal cursor.
     */
    public void unloadAll() {
        JInternalFrame theFrame, openedFrames[] = deskPane.getAllFrames();
        int i;
        for (i = 0; i < openedFrames.length; i++) {
            theFrame = openedFrames[i];
            unloadFrame(theFrame);
        }
        // unloading all frames that were lost!
        Vector CloseFrames = new Vector();
        // Iterates over a copy because unloadFrame removes entries from frames.
        for (i = 0; i < frames.size(); i++) {
            CloseFrames.addElement(frames.elementAt(i));
        }
        for (i = 0; i < CloseFrames.size(); i++) {
            JInternalFrame thisFrame = (JInternalFrame) CloseFrames.elementAt(i);
            deskPane.add(thisFrame);
            unloadFrame(thisFrame);
        }
        deskPane.removeAll();
        deskPane.validate();
        frames.removeAllElements();
        LxPortal.parentFrame.setCursor(LxPortal.LxCursor);
    }

    /**
     * Closes the first frame in the pane whose applet id equals idx and removes it from the list
     * and the pane. A vetoed close is shown and the search goes on; with no match nothing happens.
     */
    public void unloadContent(long idx) {
        JInternalFrame[] openedFrames = deskPane.getAllFrames();
        for (int i = 0; i < openedFrames.length; i++) {
            JInternalFrame theFrame = openedFrames[i];
            // Frames without an applet report -1 from appletIndex.
            if (appletIndex(theFrame) == idx) {
                try {
                    theFrame.setClosed(true);
                    theFrame.dispose();
                    frames.removeElement(theFrame);
                    deskPane.remove(theFrame);
                    return;
                } catch (PropertyVetoException ex) {
                    MessageDialog.okMessage("Desktop", ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Reads the id through the frame's DeskWinListener; returns -1 for frames without one, or once
     * that listener has cleared its applet on closing.
     */
    private long appletIndex(JInternalFrame frm) {
        InternalFrameListener[] listeners = frm.getInternalFrameListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof DeskWinListener && ((DeskWinListener) listeners[i]).applet != null) {
                return ((DeskWinListener) listeners[i]).applet.getIndex();
            }
        }
        return -1;
    }

    /**
     * Runs the default close action, then marks the frame closed and drops it from frames; the
     * frame is disposed even when a veto interrupts these steps.
     */
    private void unloadFrame(JInternalFrame frm) {
        try {
            frm.doDefaultCloseAction();
            frm.setClosed(true);
            frames.removeElement(frm);
        } catch (PropertyVetoException ex) {
            MessageDialog.okMessage("Desktop", ex.getLocalizedMessage());
        }
        frm.dispose();
    }

    /**
     * Closes every frame in the pane except selected ones.
     */
    public void unloadOthers() {
        JInternalFrame theFrame, openedFrames[] = deskPane.getAllFrames();
        for (int i = 0; i < openedFrames.length; i++) {
            theFrame = openedFrames[i];
            if (theFrame.isSelected()) {
                continue;
            }
            unloadFrame(theFrame);
        }
    }

    /**
     * Bound to one frame and its applet: on closing it updates the menu commands, stops and
     * destroys the applet, marks its folder inactive and untracks the frame.
     */
    static class DeskWinListener extends InternalFrameAdapter {
        eSwingApplet applet;
        private final eDeskTop deskTop;

        public DeskWinListener(eDeskTop desk, Component appl) {
            deskTop = desk;
            applet = (eSwingApplet) appl;
        }

        public void internalFrameActivated(InternalFrameEvent e) {
		}

        public void internalFrameClosed(InternalFrameEvent e) {
        }

        /**
         * The pane still counts the closing frame, so 2 or fewer means at most one will remain,
         * which disables Back and Forward, and 1 or fewer means none will, which also disables the
         * window commands.
         */
        public void internalFrameClosing(InternalFrameEvent e) {
            int nFrames = deskTop.deskPane.getAllFrames().length;
            if (nFrames <= 2) {
                deskTop.enableNextPrev(false);
                if (nFrames <= 1) {
                    deskTop.enableWindows(false);
                }
            }
            applet.stop();
            if (applet.getFolder() != null) {
                applet.getFolder().setActive( false);
            }
            applet.destroy();
            // Clearing the applet makes appletIndex report -1 for this frame from now on.
            applet = null;
            Object obj = e.getSource();
            if (obj instanceof JInternalFrame) {
                deskTop.frames.removeElement(obj);
            }
            // When no tracked frames remain, focus goes back to the tree.
            if (deskTop.frames.size() <= 0) {
               LsTopMenu.focusOnTree();
            }
        }
    }

    /**
     * Opens the task popup when the right or middle button is released over the desktop pane.
     */
    static class deskMouseAdapter extends MouseAdapter {
        private final eDeskTop deskTop;

        deskMouseAdapter(eDeskTop desk) {
            deskTop = desk;
        }

        public void mouseReleased(MouseEvent e) {
            // The modifiers must equal the button mask exactly, so a release with a modifier key
            // held shows no popup.
            if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
                deskTop.showPopup(e.getX(), e.getY());
            } else if (e.getModifiers() == MouseEvent.BUTTON2_MASK) {
                deskTop.showPopup(e.getX(), e.getY());
            }
        }
    }

    /**
     * Internal frame that vetoes maximize changes while a frame is being added or when it was
     * created non-resizable.
     */
    static class MyInternalFrame extends JInternalFrame implements VetoableChangeListener {
        private boolean bResizeAllowed;
        private final eDeskTop deskTop;

        public MyInternalFrame(eDeskTop desk, String ftl, boolean isResizable, boolean isMaximizable) {
            // Always closable and iconifiable; resizable and maximizable follow the desktop's
            // flags at creation time.
            super(ftl, isResizable, true, isMaximizable, true);
            deskTop = desk;
            bResizeAllowed = isResizable;
            // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the frame disposes it.
            setDefaultCloseOperation(2);
            addVetoableChangeListener(this);
        }

        /**
         * Any change of the "maximum" property, in either direction, is vetoed under these
         * conditions; all other properties pass.
         */
        public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
            // try to cast the event source
            MyInternalFrame f = this;
            Object o = e.getSource();
            if (o instanceof MyInternalFrame) {
                f = (MyInternalFrame) o;
            }
            // check to see if it is a maximization event
            if (e.getPropertyName().equals("maximum")) {
                // disallow maximization while adding a frame or when resizing is not allowed
                if (deskTop.bAddingFrame || !f.bResizeAllowed) {
                    throw new PropertyVetoException("Cancelled", null);
                }
            }
        }
    }
}
