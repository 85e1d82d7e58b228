import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
     * This class allows multiple tools to start. 
     *
     */
@SuppressWarnings("unused")
public class ToolObj {
	public static final int TOOL_IP_MAINT = 7;
	public static final int TOOL_LOAD = 0;
	public static final int TOOL_PLANS = 1;
	public static final int TOOL_CUSERS = 2;
	public static final int TOOL_CPORTAL = 3;
	public static final int TOOL_CONWIZ = 4;
	public static final int TOOL_AUTO_UPDATE = 5;
	public static final int TOOL_MAKE_LICENSE = 6;
	/**
	 * The index constants must match positions in applets, for example TOOL_IP_MAINT = 7 is
	 * "IPMaintenance".
	 */
	public static final int TOOL_SIZE;
	public static final int TOOL_CONFIGURATOR = 8;

	private static final String[] applets = { "MasterDownload", // Load
			"PlanProgressStatus", // Plans
			"UsersMain", // Certificate Users
			"ProfileMain", // Certificate Portal
			"ConnWizard", // ConWiz
			"AutoUpdate", // Autoupdate
			"MakeLicense", // Make Licence
			"IPMaintenance", // IPmaintenance
			"Configurator" // Configurator
	};
	static {
		TOOL_SIZE = (applets.length);
	}
	/**
	 * Declared after the static block, so TOOL_SIZE is already set; entries stay null until
	 * initToolArray runs, and every static method below dereferences them.
	 */
	protected static ToolObj[] toolObjs = new ToolObj[TOOL_SIZE];

	private Folder folder;
	private JButton toolBtn;
	private JMenuItem toolMenuItems[];

	private int iNrMenuItems;
	private String sApplet; // applet name
	private boolean bAlwaysDisabled;

	public ToolObj(int index) {
		sApplet = applets[index];
		// At most three menu items; addMenuItem returns false after that.
		toolMenuItems = new JMenuItem[3]; // allow MAX 3 menu items
		iNrMenuItems = 0; // current menu item no.
		bAlwaysDisabled = false;
	}
	/**
	 * Case-insensitive match; only the first button is kept, and false means an unknown name or
	 * one already set.
	 */
	public static boolean addButton(String appletName, JButton m) {
		int i;
		ToolObj t;
		boolean bRet = false; // NO MATCH
		for (i = 0; i < applets.length; i++) {
			if (applets[i].equalsIgnoreCase(appletName)) {
				t = toolObjs[i];
				if (t.toolBtn == null) {
					bRet = true; // match set
					t.toolBtn = m;
				}
				break;
			}
		}
		return bRet;
	}
	public static boolean addFolder(String appletName, Folder fld) {
		int i;
		ToolObj t;
		boolean bRet = false; // NO MATCH

		if (appletName == null)
			return bRet;

		for (i = 0; i < applets.length; i++) {
			if (appletName.equalsIgnoreCase(applets[i])) {
				t = toolObjs[i];
				if (t.folder == null) {
					bRet = true; // match found
					t.folder = fld;
				}
				break;
			}
		}
		return bRet;
	}
	public static boolean addMenuItem(String appletName, JMenuItem m) {
		int i;
		ToolObj t;
		boolean bRet = false; // NO MATCH

		for (i = 0; i < applets.length; i++) {
			if (applets[i].equalsIgnoreCase(appletName)) {
				t = toolObjs[i];
				if (t.iNrMenuItems < t.toolMenuItems.length) {
					bRet = true; // match add
					t.toolMenuItems[t.iNrMenuItems++] = m;
				}
				break;
			}
		}
		return bRet;
	}
	/**
	 * Does nothing for a bad index, an always-disabled tool or a tool without a button.
	 */
	public static void doClick(int index) {
		if (index < 0 || index >= toolObjs.length) {
			return;
		}
		ToolObj t = toolObjs[index];
		/* do NOT activate if tool disabled */
		if (t.bAlwaysDisabled) {
			return;
		}
		if (t.toolBtn != null) {
			t.toolBtn.doClick();
		}
		return;
	}
	public static void initToolArray() {
		int i;
		for (i = 0; i < toolObjs.length; i++) {
			toolObjs[i] = new ToolObj(i);
		}
	}
	// returns the index of the tool owning the JMenuItem, or -1
	public static int isSingleExecute(JMenuItem m) {
		int i;
		int j;
		ToolObj t;

		for (i = 0; i < toolObjs.length; i++) {
			t = toolObjs[i];
			for (j = 0; j < t.iNrMenuItems; j++) {
				if (m.equals(t.toolMenuItems[j])) {
					return i; // we have a hit
				}
			}
		}
		return (-1);
	}
	public static int isSingleExecute(JButton buttonOptionScreen) {
		for (int i = 0; i < toolObjs.length; i++) {
			if (buttonOptionScreen.equals(toolObjs[i].toolBtn))
				return i;
		}
		return (-1);
	}
	/* set folder active, if open and return status */
	public static boolean setFolderActive(int index) {
		boolean bRet;
		ToolObj t;

		bRet = false;
		if (index >= 0 && index < toolObjs.length) {
			t = toolObjs[index];
			if (t.folder != null) {
				bRet = t.folder.setActive(true);
			}
		}
		return bRet;
	}
	/* 
	 * FUNCTION: setToolEnabled(int applet, boolean enable)
	 * PURPOSE : sets the button and menu state to enabled/disabled, 
	 *           AND sets the folder inactive when the tool is enabled.  
	 */
	public static void setToolEnabled(int index, boolean enable) {
		int i;
		ToolObj t;

		if (index >= 0 && index < toolObjs.length) {
			t = toolObjs[index];
			if (enable && t.bAlwaysDisabled) {
				// QUIETLY REFUSE IF IN DISABLE MODE
				return;
			}
			if (t.toolBtn != null) {
				t.toolBtn.setEnabled(enable);
			}
			for (i = 0; i < t.iNrMenuItems; i++) {
				t.toolMenuItems[i].setEnabled(enable);
			}
			if (enable && t.folder != null) {
				t.folder.setActive(false);
			}
		}
		return;
	}

}
