import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuListener;

/**
 * top menubar, toolbar generator
 *
 * displays top menubar and toolbar
 */

public class LsTopMenu extends eSwingApplet implements ActionListener,
                                                       LxMenubarActionListener {

  private static LxMenuBar        LsMenuBar;
  private static LxToolPane       LsToolBar;
  private static Container con;
  private  eDesktopListener       edp;
  private static LxActionListener treePane;


  /**
   * This method is the action listener for the menubar items and tool buttons.
   */
  public void actionPerformed(ActionEvent e) {

    // A "show dialog" button is held selected and disabled until the dialog is shown or the outer
    // catch restores it.
    Component c = (Component)e.getSource();
    String        name     = new String();
    String        label    = new String();
    Vector        v        = null;
    boolean       dialog   = false;  // was dialog open?
    boolean       menu     = true;   // did we press a menu item?
    int    index = -1;   // index of active tool


    if (c instanceof JButton) {
      label = ((JButton)c).getName();
      menu  = false;
      // Buttons find their entry by name in the tool table, and their action comes from the "a#"
      // entry; menu items use their own name as the action.
      v     = (Vector)LxToolBar.toolhashtable.get(label);
      name  = getValueFromVector(v, "a#");
      if (name.equalsIgnoreCase("show dialog")) {
        ((JButton)c).setSelected(true);
        ((JButton)c).setEnabled(false);
        dialog = true;
      }
      // A negative index skips all enable/disable bookkeeping below.
      index = ToolObj.isSingleExecute((JButton)c);
    }
    else if (c instanceof JMenuItem) {
      label = ((JMenuItem)c).getText();
      name  = ((JMenuItem)c).getName();
      index = ToolObj.isSingleExecute((JMenuItem)c);
    }
    else if (c instanceof JCheckBoxMenuItem) {
      label = ((JCheckBoxMenuItem)c).getText();
      name = ((JCheckBoxMenuItem)c).getName();
    }
    // Trimmed so that surrounding spaces in the label or name never break the table lookups or
    // command matching.
    name  = name.trim();
    label = label.trim();

    // default applet size
    int    appW = 540;
    int    appH = 420;
    Class  dialogClass;
    String tmp;

    try {
      if (menu) {
        // Menu items find their entry by label in the menu table; buttons already have v from the
        // tool table.
        v = (Vector)LxMenuBar.hashtable.get(label); // try menu hashtable
      }
      // Commands are matched in lower case, so the case of an action name does not matter.
      tmp = name.toLowerCase();

      // applets
      if (tmp.equals("load applet")) {
        // Without a desktop listener applets cannot be loaded, so the action is ignored.
        if (edp == null) {
          return;
        }
        String appletName  = getValueFromVector(v, "j#");
        String archiveName = getValueFromVector(v, "i#");

        // A bad size is reported but the applet still loads; values parsed before the failure are
        // kept, so "w#600" with "h#abc" gives 600 x 420.
        try {
          String width = getValueFromVector(v, "w#");
          if (width != null) {
            appW = Integer.parseInt(width);
          }
          String height = getValueFromVector(v, "h#");
          if (height != null) {
            appH = Integer.parseInt(height);
          }
        }

        catch (NumberFormatException nfe) {
          MessageDialog.unhandledExceptionMessage(nfe);
        }

        // A true result ends here without loading a second instance. Otherwise the tool stays
        // disabled after a successful load and is re-enabled only when loading fails.
        if (index >= 0) {
          if (ToolObj.setFolderActive(index)) { // check mutlti-instances
            return;
          }
          ToolObj.setToolEnabled(index, false); // disable tool/menu item
        }
        if (edp.loadApplet(label, appletName, null, appW, appH,
                           archiveName) < 0L) { // applet not loaded
          if (index >= 0) { // re-enable tool/menu item
            ToolObj.setToolEnabled(index, true);
          }
        }
      }

      // open URLs
      else if (tmp.equals("open link")) {
        String url = getValueFromVector(v, "u#");
        // A missing or malformed "u#" value is reported by the outer catch.
        LxPortal.showDocument(new URL(url), "_blank");
      }

      // help functions
      else if (tmp.equals("help link")) { // html
        String helpFile = getValueFromVector(v, "p#");
        if (helpFile == null) {
          helpFile = "help/index.html";
        }
        doHelp(helpFile, "content", "_blank"); // help content
      }
      else if (tmp.equals("help search")) { // CHM
        String helpFile = getValueFromVector(v, "p#");
        if (helpFile == null) {
          helpFile = "help/elles30.chm";
        }
        doHelp(helpFile, "search", "_blank"); // search text
      }
      else if (tmp.equals("tools url")) {
        String osdFile = getValueFromVector(v, "u#");
        if (osdFile == null) {
          osdFile = "html/tools.html";
        }
        doHelp(osdFile, "content", "fwin");
      }

      else if (tmp.equals("back")) {
        if ( (edp == null) || (edp.nrWindowsOpened() <= 0)) {
          return;
        }
        edp.previousApple();
      }
      else if (tmp.equals("forward")) {
        if ( (edp == null) || (edp.nrWindowsOpened() <= 0)) {
          return;
        }
        edp.nextApple();
      }

      // dialogs
      else if (tmp.equals("show dialog")) {
        // A missing class, a class that is not a BaseClass, or a failed instantiation all go to
        // the outer catch, which restores the button.
        String dialogName = getValueFromVector(v, "d#");
        String width  = getValueFromVector(v, "w#");
        String height = getValueFromVector(v, "h#");
        int    dw = 520; // defaults
        int    dh = 450;

        // set defaults if not defined
        try {
          if (width != null) {
            dw = Integer.parseInt(width);
          }
          if (height != null) {
            dh = Integer.parseInt(height);
          }
        }
        catch (NumberFormatException nfe) {
          MessageDialog.unhandledExceptionMessage(nfe);
        }

        // launch new dialog
        dialogClass = Class.forName(dialogName);

        BaseClass lbc = (BaseClass)dialogClass.newInstance();
        // Size, owner panes and title are all set before initDialog runs.
        lbc.setWidth(dw);
        lbc.setHeight(dh);

        lbc.setSize(dw, dh);
        lbc.setMenuBarPane(this);
        lbc.setTreeMenuPane(getTreeMenuPane());
        lbc.setTitle(label);
        lbc.initDialog();
        lbc.setVisible(true);
        if (!menu) {
          ((JButton)c).setSelected(false);
          ((JButton)c).setEnabled(true);
        }
        if (index >= 0) {
          ToolObj.setToolEnabled(index, true);
        }
      }

      // visual preferences
      else if (tmp.equals("make iconbar visible")) {
        // The source must be a check box item; its state shows or hides the toolbar.
        JCheckBoxMenuItem j = (JCheckBoxMenuItem)c;
        LsToolBar.setVisible(j.getState());
      }

      // treemenu events

      else {
        // Anything unmatched goes to the tree pane as the trimmed, lower-case command.
        treePane.doAction(tmp);
        if (tmp.equals("undo") && c instanceof JButton) {  // undo tool button
          treePane.toggleUndoButton(c);
        }
      }

    }

    catch (Exception ex) {
      MessageDialog.unhandledExceptionMessage(ex);
      if (dialog) {
        ((JButton)c).setSelected(false);
        ((JButton)c).setEnabled(true);
      }
    }
  }

  // static method to help user access, various doc formats
  public static void doHelp(String url, String tab, String frame) {
    URL loc = null;
    String urlStr = url;

    // make URL
    if (! urlStr.startsWith("http:/")) { // not a full URL ?
      urlStr = LxPortal.makeURLstring(url);
    }

    try {
      loc = new URL(urlStr);
    }

    catch (Exception gue) {
      MessageDialog.okMessage("LsTopMenu.doHelp: bad URL used ["+url+"]");
    }
    // The bad URL has already been reported.
    if ( loc == null){ // no base
      return;
    }

    // check file exists
    if (tab != null) {
      boolean newLoggedIn = false;
      LxmpConnection login = LxPortal.lxmpLogin;
      if (login == null) { // no local, do a temp one
        login = new LxmpConnection();
        newLoggedIn = true;
      }
      try {
        if (newLoggedIn) {
          login.openLxmpConnection();
        }
        // The check uses the URL as passed in, not the expanded one.
        if (! login.isServerFile(url)) {
          MessageDialog.okMessage("Help Dialog", "Help "+tab
                                  +" not available.\nFile "+url+" is missing.");
          loc = null;
        }
        if (newLoggedIn) {
          login.closeLxmpConnection(); // close if opened
        }
      }

      catch (Exception me) {
        // A connection failure is reported but loc is kept, so the document is still shown.
        MessageDialog.okMessage(
            "LsTopMenu.doHelp: failed to make LXMP connection.\n"+
            "Error: "+me.getMessage());
      }
    }
    if (loc != null) {
      LxPortal.showDocument(loc, frame);
    }
  }

  /**
   * method to make tool available/not available.
   * Only the first tool matching the name is changed.
   *
   * @param name     String of tool name to make enabled or disabled
   * @param enabled  boolean indicator when true/false
   */

  public void enableToolCmd(String name, boolean enabled) {
    Component[] c = LsToolBar.getComponents();
    if (c == null) { // null list... return
      return;
    }
    // Only JToolBar children are searched, and every component inside them must be a JButton. The
    // first button whose action command or name matches, ignoring case, is changed.
    for (int i= 0 ; i< c.length ; i++) {
      if (c[i] instanceof JToolBar) { // when tool scroller pane
        JToolBar toolbar = (JToolBar)c[i];
        for (int j = 0 ; j < toolbar.getComponentCount() ; j++) {
          JButton button = (JButton)toolbar.getComponent(j);
          if ( (button.getActionCommand().equalsIgnoreCase(name)) ||
              (button.getName().equalsIgnoreCase(name))) {
            button.setEnabled(enabled);
            return;
          }
        }
      }
    }
  }

  /**
   * This method can be used to reset keyboard focus back to the menubar.
   */
  public static void focusOnMenuBar() {
    // Focus is requested only when the menubar does not already have it.
    if (LsMenuBar != null && ! LsMenuBar.hasFocus()) { // check set otherwise
      LsMenuBar.requestFocus();
    }
  }

  /**
   * This method can be used to reset keyboard focus back to the tree.
   */
  public static void focusOnTree() {
    if (treePane != null) {
      treePane.setInitialFocus();
    }
  }

  /**
   * get dialog sizes for the Connection Wizard from the tool file
   * and store them for later use.
   */
  private void getSizesConnWizard() {
    Vector v = (Vector)LxToolBar.toolhashtable.get("Connection Wizard");
    String tmp;
    // Unparsable values silently keep these defaults. The results are stored in TestTree's static
    // fields.
    int    w = 440; // defaults
    int    h = 400;
    if (v != null) {
      Integer i;
      tmp = getValueFromVector(v, "w#");
      if (tmp != null) {
        try {
          i = new Integer(tmp);
          w = i.intValue();
        }
        catch (NumberFormatException nfe) {}
      }
      tmp = getValueFromVector(v, "h#");
      if (tmp != null) {
        try {
          i = new Integer(tmp);
          h = i.intValue();
        }
        catch (NumberFormatException nfe) {}
      }
    }
    TestTree.cwWidth  = w;
    TestTree.cwHeight = h;
  }

  /**
   * simple parser routine to split out key value from list.
   *
   * @param v vector of Strings
   * @param key String of key
   */

  private String getValueFromVector(Vector v, String key) {
    // v must not be null. Entries are "key+value" strings with a two-character key: "w#600" with
    // key "w#" gives "600". The first match wins.
    if (v.size() <= 0) {
      return null;
    }
    String val;
    for (int i = 0; i < v.size(); i++) {
      val = (String)v.elementAt(i);
      if (val.startsWith(key)) {
        return val.substring(2);
      }
    }
    return null;
  }


  public void init() {
	setStyle(2);
    // edp and treePane must be set before the update calls, which read the desktop width and pass
    // the tree pane on.
    edp        = this.getDesktopListener();
    treePane   = this.getTreeMenuPane();  // get tree action listener
    con = getContentPane();
    con.setLayout(new BorderLayout());
    getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE );
    updateMenuBar();
    updateToolBar();
    getSizesConnWizard(); // fetch Connection Wizard dialog sizes for later use
  }


  // unload menu and toolbars when refreshing

  public void updateMenuBar() {
    // The bars are static, so a refresh replaces the bars shared by all instances. Only a
    // replacement needs validate() to lay the container out again.
    boolean refresh = false; // replacing an existing menubar?

    // replace LxMenuBar
    if (LsMenuBar != null) {
      con.remove(LsMenuBar);
      refresh = true;
    }

    // next, create Menubar and add to applet
    LsMenuBar = new LxMenuBar((MenuListener)getTreeMenuPane());
    LsMenuBar.setDeskActionListener(this);
    // Parameter 0 names the menu file; parameter 1 names the tool file.
    LsMenuBar.generateMenubar(LxPortal.makeURLstring(getParameter(0)));
    LsMenuBar.setBounds(0, 0, edp.getDesktopWidth(), 23);
    con.add(LsMenuBar, BorderLayout.NORTH);
    if (refresh) {
      con.validate();
    }
  }

  private void updateToolBar() {
    boolean refresh = false;

    if (LsToolBar != null) {
      con.remove(LsToolBar);
      refresh = true;
    }

    // On failure the old toolbar has already been removed from the content pane.
    try {
      LsToolBar = new LxToolPane(LxPortal.makeURLstring(getParameter(1)),
                                 edp.getDesktopWidth(), this, treePane);
    }

    catch (Exception e) {
      MessageDialog.unhandledExceptionMessage(e);
      return;
    }
    // The toolbar sits just below the 23-pixel menubar.
    LsToolBar.setBounds(0, 23, edp.getDesktopWidth(), 60);
    con.add(LsToolBar, BorderLayout.CENTER);
    if (refresh) {
      con.validate();
    }
  }

}
