import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * The portal applet; shows the logon panel first and afterwards loads the desktop
 * (<code>eDeskTop</code>) into the same page.
 */
public class LxPortal extends JApplet implements Runnable, AppletStub
{
	public static final int CFG_DEFINITIONS = 2;
	public static final int CFG_INSTANCE = 1;
	/** The Cursor used. */
	public static final Cursor LxCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private static AppletContext stAContxt;
	public static final Font mainFont = new Font("Dialog", Font.PLAIN, 11);
	private boolean bWindowsStyle = true;
	private static int initialState = 0;
	public static int loginWidth = 695;
	public static int loginHeight = 423;
	private static int initPortalWidth = 695;
	private static int initPortalHeight = 423;
	public static int portalWidth;
	public static int portalHeight;
	public static Color loginColor = Color.white;
	public static RepCache cachedQuestions;
	private static final boolean bDebugLevel = false;
	static StringBuffer commonLog = new StringBuffer();
	public static int debugLevel = 0;
	public static int debugMode = 0;
	public static String debugPath = "";
	static boolean logFileRenamed = false;
	static boolean commonLogWritten = false;
	static PrintWriter pr = null;
	public static Frame parentFrame = null;
	private static String statusMsg;
	public static ServerInfo localServer;
	public static Vector vAllServers = new Vector();
	public static String serverDirectory = null;
	public static String sHostName;
	static FileWriter logFileWriter;
	private static Hashtable logInformation = new Hashtable();
	public static boolean isDefaultConnectionAllowed = false;
	public static boolean useTaskExecutor = true;
	public static boolean portNumberFixed = true;
	public static boolean SetupChanged = false;
	public static boolean bSunStyle = false; // true when running on SUN JVM
	public static boolean bDownloadTest = false;
	public static boolean bSourceDump = true;
	public static final boolean bDeleteOutputAfterRead = false;
	public static final boolean bOnlyStatusConnectedServers = true;
	public static boolean bCheckLockedFolders = false;
	public static int mailOption = -1;
	// session state
	public static String PROFILE;
	public static String USERID = null;
	public static boolean ISLOGGEDOUT = false;
	public static boolean LxTreeChanged = false;
	public static String extUserName;
	public static LxMenuItem lmiConfig;
	public static LxmpConnection lxmpLogin = null;
	static UserManager userManagerLogin = null;
	private static LxActionListener lxal = null;
	// top of the configuration paths
	private static final String sCfgTop = "services";
	private JPanel logonMainPanel = new JPanel(new BorderLayout());
	private Container cont;
	private eDeskTop deskTop;
	private CardLayout wizardLayout = new CardLayout();
	private JPanel wizardPanel = new JPanel(wizardLayout);
	// codebase for the applet
	private static URL codeBase;
	// docbase for the applet; this is the path the applet is loaded from
	private static URL docBase;
	// host name taken from the document base
	public static String HOSTNAME;
	/** The IPADDRESS reported by the login connection. */
	public static String IPADDRESS;
	/** The HOSTPROTOCOL taken from the document base. */
	public static String HOSTPROTOCOL;
	/** The HOSTPORT taken from the document base. */
	public static int HOSTPORT;
	// portal name and version
	public static String sPortalName = "OnePoint Diagnostics";
	public static String sPortalTitle = "OnePoint Diagnostics";
	public static String sPortalFullVersion = "3.2.*.*";
	public static String sPortalMajVersion = "3.2";
	public static String sPortalMinVersion = "*.*";
	public static String sCodeBase;
	// commonly reused resources
	public static final String sIconAbout = "/html/aboutlogo.jpg";
	public static final String sIconConnectedBig = "/html/OutpostConnected_32.gif";
	public static final String sIconConnectedSmall = "/html/OutpostConnected_16.gif";
	public static final String sIconConnectionBig = "/html/Connections_32.gif";
	public static final String sIconConnectionSmall = "/html/Connections_16.gif";
	public static final String sIconDocBig = "/html/documentbig.gif";
	public static final String sIconDocSmall = "/html/smalldoc.gif";
	public static final String sIconEvtCritSmall = "/html/critical16.gif";
	public static final String sIconEvtWarnSmall = "/html/warning16.gif";
	public static final String sIconFld = "/html/folder.gif";
	public static final String sIconFldClose = "/html/folderclosesmall.gif";
	public static final String sIconFldOpen = "/html/folderopensmall.gif";
	public static final String sIconHelp = "/html/help16.gif";
	public static final String sIconLinkBig = "/html/addlinkbexec.gif";
	public static final String sIconLinkSmall = "/html/addlinksexec.gif";
	public static final String sIconNetworkBig = "/html/network32.gif";
	public static final String sIconNetworkSmall = "/html/network16.gif";
	public static final String sIconNotConnectedBig = "/html/OutpostNotConnected_32.gif";
	public static final String sIconNotConnectedSmall = "/html/OutpostNotConnected_16.gif";
	public static final String sIconQuestionBig = "/html/ConnectionMonitors_32.gif";
	public static final String sIconQuestionSmall = "/html/ConnectionMonitors_16.gif";
	public static final String sIconScanBig = "/html/CustomizedChannels32.gif";
	public static final String sIconScanSmall = "/html/CustomizedChannels16.gif";
	public static final String sIconScheduler = "/html/calendar.gif";
	public static final String sIconShareBig = "/html/neighbour32.gif";
	public static final String sIconShareSmall = "/html/neighbour16.gif";
	public static final String sIconSplash = "/html/splashscreen.jpg";
	public static final String sIconUserBig = "/html/user32.gif";
	public static final String sIconUserSmall = "/html/user16.gif";
	public static final String sIconWelcome = "/html/WizardWelcome.jpg";
	JLabel loadLabel;
	Thread loadThread;
	public static final int TRACE_FLOW = 1;
	public static final int TRACE_INFORMATION = 2;
	public static final int TRACE_WARNING = 4;
	public static final int TRACE_ERROR_LOW = 8;
	public static final int TRACE_ERROR_MEDIUM = 16;
	public static final int TRACE_ERROR_HIGH = 32;
	public static final int TRACE_ERROR_CRITICAL = 64;
	Object traceFlow;
	Object traceInformation;
	Object traceWarning;
	Object traceErrorLow;
	Object traceErrorMedium;
	Object traceErrorHigh;
	Object traceErrorCritical;
	// standard GUI parts
	static front logonPanel;
	boolean loadingFlg = true;
	boolean loggedOn = false;
	// current Menu(Bar)
	private String[] treeMenuParameters = null;
	private String treeMenuName;
	private String[] menuBarParameters = null;
	private String menuBarName;
	private JSObject window = null;
	private int iBrowser;
	/**
	 * LxPortal construction initializes the member variables and sets all variables to default setting.
	 */
	public LxPortal()
	{
		// Hashtable.put returns the previous value for the key, so these fields hold null on the
		// first construction and the same level names once another instance has filled the shared
		// table.
		traceFlow = logInformation.put(new Integer(TRACE_FLOW), new String("TRACE_FLOW"));
		traceInformation = logInformation.put(new Integer(TRACE_INFORMATION), new String("TRACE_INFORMATION"));
		traceWarning = logInformation.put(new Integer(TRACE_WARNING), new String("TRACE_WARNING"));
		traceErrorLow = logInformation.put(new Integer(TRACE_ERROR_LOW), new String("TRACE_ERROR_LOW"));
		traceErrorMedium = logInformation.put(new Integer(TRACE_ERROR_MEDIUM), new String("TRACE_ERROR_MEDIUM"));
		traceErrorHigh = logInformation.put(new Integer(TRACE_ERROR_HIGH), new String("TRACE_ERROR_HIGH"));
		traceErrorCritical = logInformation.put(new Integer(TRACE_ERROR_CRITICAL), new String("TRACE_ERROR_CRITICAL"));
		loadLabel = new JLabel("Loading...");
		// Browser code: -4 until examined, -1 no library path, -2 empty path, -3 first entry names
		// neither browser, 0 Internet Explorer, 1 Netscape.
		iBrowser = -4;
		if (System.getProperty("java.vendor").substring(0, 3).equalsIgnoreCase("sun"))
		{
			bSunStyle = true;
		}
		String sPath = System.getProperty("java.library.path");
		if (sPath != null)
		{
			// Only the first ';'-separated entry of the library path is examined, and the browser
			// name must not stand at its very start (indexOf > 0).
			StringTokenizer stPath = new StringTokenizer(sPath, ";");
			if (stPath.hasMoreTokens())
			{
				String sElem = stPath.nextToken();
				if (sElem.indexOf("Netscape") > 0)
				{
					iBrowser = 1;
				}
				else if (sElem.indexOf("Internet Explorer") > 0)
				{
					iBrowser = 0;
				}
				else
				{
					iBrowser = -3;
				}
			}
			else
			{
				iBrowser = -2;
			}
		}
		else
		{
			iBrowser = -1;
		} // end of if (sPath != null)...
		extUserName = System.getProperty("user.name");
		cachedQuestions = new RepCache();
	} // end of constructor LxPortal

	/**
	 * Adds a server to the collection of server information description objects.
	 * @param si server information description
	 */
	public static void addServerInfo(ServerInfo si)
	{
		vAllServers.addElement(si);
	} // end of addServerInfo

	/* (non-Javadoc)
	 * @see java.applet.AppletStub#appletResize(int, int)
	 */
	public void appletResize(int iW, int iH)
	{
	}

	/**
	 * Converts a string to a boolean.
	 * @param sVar string to convert
	 * @return boolean result
	 */
	public static boolean booleanValue(String sVar)
	{
		if (sVar.equals("true"))
		{
			return true;
		}
		if (sVar.equals("false"))
		{
			return false;
		}

		// Beyond the exact words, any value starting with lower-case "t" or "1" is true: "tru" and
		// "10" give true, "TRUE" and "yes" give false. A null argument throws.
		if (sVar.startsWith("t") == true || sVar.startsWith("1") == true)
		{
			return true;
		}
		return false;
	} // end of booleanValue

	/**
	 * The login connection is closed and cleared first so that makeLoginConnection builds a fresh
	 * one for the next logon.
	 */
	private void closeMyConnections()
	{
		if (lxmpLogin != null)
		{
			lxmpLogin.closeLxmpConnection();
			lxmpLogin = null;
		}
		LxmpConnection.closeAllOpenConnections();
		closePortalLogger();
		LxmpUtils.DebgMesg("++ LxPortal.closeMyConnections: open LXMPs = " + LxmpConnection.vOpenCons.size());
		System.runFinalization();
		System.gc();
	} // end of closeMyConnections

	/**
	 * Closes the portal log file and switches the debug mode off.
	 */
	public static void closePortalLogger()
	{
		if (pr != null)
		{
			pr.close();
			pr = null;
			// Reset so the next openPortalLogger rotates the log file again.
			logFileRenamed = false;
		}
		debugMode = 0;
	}

	/**
	 * Closes the connections and destroys the desktop.
	 */
	public void destroy()
	{
		closeMyConnections();
		if (deskTop != null)
		{
			deskTop.destroy();
		}
	} // end of destroy

	public void finalize()
	{
		closeMyConnections();
	} // end of finalize

	/**
	 * Terminates the client session during the <code>stop</code> call of the applet.<br> This
	 * is a user logout from c/s point of view!
	 * @see #stop
	 */
	private void forcedLogout() throws Exception
	{
		// Guards against a second server logout when the user already logged out via
		// logoutFromTree before the applet is stopped.
		if (ISLOGGEDOUT)
		{
			// was already logged out
			return;
		}
		if (lxal != null)
		{
			// unlock locked folders
			lxal.checkLockedFolders(false);
			// dump tree if changed
			if (LxTreeChanged)
			{
				lxal.doAction("save");
			}
		}
		if (userManagerLogin != null)
		{
			userManagerLogin.logout();
		}
		closeMyConnections();
	} // end of forcedLogout

	public static URL getAppletCodeBase()
	{
		return codeBase;
	}

	/** @return the DocBase for the applet. */
	public static URL getAppletDocBase()
	{
		return docBase;
	} // end of getAppletDocBase()

	public static boolean getDocumentSetting()
	{
		return false;
	}

	/**
	 * Composes the path below the services top with the wild card pattern appended.
	 * @param iEnt - entrypoint index (not used)
	 * @param wc - wild card pattern
	 * @return full path with pattern appended
	 */
	public static String getFullPath(int iEnt, String wc)
	{
		String sPath = sCfgTop;
		// Example: wc "a*" gives "services/a*"; a null pattern gives "services".
		if (wc != null)
		{
			sPath += "/" + wc;
		}
		return sPath;
	}

	/**
	 * Returns active application main font.
	 * @return active main font
	 */
	public static Font getMainFont()
	{
		return mainFont;
	}

	/**
	 * Determines if a part of the client can issue trace messages.
	 * @param iTrLevel trace level bits to test
	 * @return is active
	 */
	public static boolean getTraceLevel(int iTrLevel)
	{
		boolean bRet = false;
		// The trace constants are distinct bits, so debugLevel may combine them: with 6,
		// information and warning are active, flow is not.
		if ((debugLevel & iTrLevel) != 0)
		{
			bRet = true;
		}
		return bRet;
	} // end of getTraceLevel

	/**
	 * Provides the welcome message.<br> If the message does not start with file:, it is returned as is. Otherwise
	 * it is read from the named server file.
	 * @param sMessage message text or file: reference
	 * @param lxmpSession connection used to read the file
	 * @return string containing the message read
	 */
	public static String getWelcomeMsg(String sMessage, LxmpConnection lxmpSession)
	{
		if (sMessage.startsWith("file:") == false)
		{
			// simple string, return
			return sMessage;
		}
		// else load from file!
		String sFileName = sMessage.substring(5);
		String[] sMsg;
		try
		{
			sMsg = LxmpUtils.fileReadintoString(lxmpSession, sFileName);
		}
		catch (JHLException je)
		{
			sMsg = null;
		}
		if (sMsg == null)
		{
			// A read failure is reported inside the returned text rather than thrown.
			sMessage = "Failed to get introduction text from file " + sFileName;
		}
		else
		{
			sMessage = "";
			for (int i = 0; i < sMsg.length; i++)
			{
				// Lines are joined without separators; only an empty line contributes a line
				// break.
				if ((sMsg[i] == null) || (sMsg[i].length() < 1))
				{
					sMsg[i] = sMsg[i] + "\r\n";
				}
				sMessage = sMessage + sMsg[i];
			} // end of fill-up loop for message
			sMsg = null;
		} // end of if (sMsg==null)...else...
		return sMessage;
	} // end of getWelcomeMsg

	public void init()
	{
		setBackground(Color.lightGray);
		String sInitPar;
		sInitPar = getParameter("LIKEWINDOWS");
		if ((sInitPar != null) && sInitPar.equalsIgnoreCase("no"))
		{
			bWindowsStyle = false;
		}
		sInitPar = getParameter("SIZELOGIN");
		new NetworkUtilities();
		if (sInitPar != null)
		{
			// Format "width|height|color|height": e.g. "700|450|0xFFFFFF"; tokens beyond the
			// fourth are ignored and a non-numeric size throws from init.
			StringTokenizer sTok = new StringTokenizer(sInitPar, "|");
			int nElems = sTok.countTokens();
			for (int iParCount = 0; iParCount < nElems; iParCount++)
			{
				switch (iParCount)
				{
					case 0:
						loginWidth = Integer.parseInt(sTok.nextToken());
						break;
					case 1:
						loginHeight = Integer.parseInt(sTok.nextToken());
						break;
					case 2:
						try
						{
							// Integer.decode accepts decimal, "0x" or "#" hexadecimal; anything
							// else falls back to light gray.
							loginColor = new Color((Integer.decode(sTok.nextToken())).intValue());
						}
						catch (NumberFormatException nfe)
						{
							loginColor = Color.lightGray;
						}
						break;
					case 3:
						// The fourth token is read only on a Sun JVM inside Netscape, and only a
						// positive height replaces the second one.
						if (bSunStyle == true && iBrowser > 0)
						{
							int iHeight = Integer.parseInt(sTok.nextToken());
							if (iHeight > 0)
							{
								loginHeight = iHeight;
							}
						}
						break;
				}
			} // end of parameter-acquisition loop
		} // end of if (sInitPar != null)...

		// look and feel depends on the OS
		if (System.getProperty("os.name").indexOf("Windows") >= 0)
		{
			if (bSunStyle == true && bWindowsStyle == true)
			{
				setLookAndFeel(this, UIManager.getSystemLookAndFeelClassName());
			}
			else
			{
				NetworkUtilities.setLookAndFeel(this);
			}
		}
		else
		{
			setLookAndFeel(this, UIManager.getCrossPlatformLookAndFeelClassName());
		} // end of if-else... set PLAF
		sInitPar = getParameter("SIZEDESKTOP");
		if (sInitPar != null)
		{
			// Format "width|height"; a missing height keeps the default 423.
			StringTokenizer sTok = new StringTokenizer(sInitPar, "|");
			int nElems = sTok.countTokens();
			if (nElems > 0)
			{
				initPortalWidth = Integer.parseInt(sTok.nextToken());
				if (nElems > 1)
				{
					initPortalHeight = Integer.parseInt(sTok.nextToken());
				}
			} // end of if (nElems>0)
		} // end of if (sInitPar != null)...
		portalWidth = initPortalWidth;
		portalHeight = initPortalHeight;
		LxmpUtils.DebgMesg("++ desktop: " + initPortalWidth + " * " + initPortalHeight);
		LxmpUtils.DebgMesg("++ login  : " + loginWidth + " * " + loginHeight);

		cont = getContentPane();
		cont.setLayout(new BorderLayout());
		cont.setBackground(Color.lightGray);
		// 'loading' label shown until the background load is done
		loadLabel.setHorizontalAlignment(JLabel.CENTER);
		loadLabel.setBackground(Color.lightGray);
		cont.add(loadLabel, BorderLayout.CENTER);
		// the remaining initialisation runs in a background thread
		loadThread = new Thread(this, "LxPortal");
		loadThread.start();
	} // end of init

	/**
	 * Helper to interpret the user-definable parameters of the profile's CustomParams.txt.<br> Any of the
	 * fix-defined parameters not there:
	 * <ul> <li>isDefaultConnectionAllowed = false;</li> <li>useTaskExecutor = true;</li> <li>portNumberFixed = true;</li>
	 * <li>debugMode=0; - 0=none, 1=active</li> <li>debugLevel=0;</li> <li>debugPath=""; - full path for
	 * log</li> </ul>
	 */
	public static void initParams()
	{
		// Defaults are reset first so that keys missing from the file fall back to the values
		// listed above instead of keeping those of a previous profile.
		debugMode = 0;
		debugLevel = 0;
		debugPath = "";
		isDefaultConnectionAllowed = false;
		useTaskExecutor = true;
		portNumberFixed = true;
		String sFilSet = "/profiles/" + PROFILE + "/CustomParams.txt";
		String[] sVal = LxmpUtils.getFileViaURL(makeURLstring(sFilSet));
		// A two-element result with a null first entry is the failure signal of getFileViaURL; the
		// second entry then carries the error text.
		if (sVal.length == 2 && sVal[0] == null)
		{
			MessageDialog.okMessage("Failed to process configuration file " + sFilSet + ".\nError: " + sVal[1]);
		}
		else
		{
			int iPos;
			for (int i = 0; i < sVal.length; i++)
			{
				iPos = sVal[i].indexOf("=");
				// Lines without '=' or with an empty key are skipped; keys are compared in lower
				// case, values are kept as written.
				if (iPos <= 0)
				{
					continue;
				}
				String s1 = sVal[i].substring(0, iPos).trim().toLowerCase();
				String s2 = sVal[i].substring(iPos + 1).trim();
				if (s1.equals("defaultconnection") == true)
				{
					isDefaultConnectionAllowed = booleanValue(s2);
				}
				else if (s1.equals("taskexecutor") == true)
				{
					useTaskExecutor = booleanValue(s2);
				}
				else if (s1.equals("portfixed") == true)
				{
					portNumberFixed = booleanValue(s2);
				}
				else if (s1.equals("debug") == true)
				{
					// format: mode, level, path
					iPos = s2.indexOf(",");
					if (iPos >= 0)
					{
						s1 = s2.substring(0, iPos).trim().toLowerCase();
						debugMode = (new Integer(s1)).intValue();
						s2 = s2.substring(iPos + 1).trim();
						iPos = s2.indexOf(",");
						if (iPos >= 0)
						{
							s1 = s2.substring(0, iPos).trim().toLowerCase();
							debugLevel = (new Integer(s1)).intValue();
							s2 = s2.substring(iPos + 1).trim();
							debugPath = s2;
						}
					}
				}
			} // end of loop over params
		} // end of if (sVal.length=...
		// Logging needs both a mode and a level; "debug = 1" alone leaves the level at its reset
		// value 0 and turns logging off.
		if (debugMode == 0 || debugLevel == 0)
		{
			debugMode = 0;
			return;
		}
		if (debugPath != null && debugPath.length() > 0)
		{
			if (openPortalLogger(debugPath, debugLevel))
			{
				debugMode = 1;
			}
		}
		else
		{
			debugMode = 0;
			MessageDialog.okMessage("Please select a path for log file via Customize/Log Information tab.");
			return;
		}
	} // end of initParams

	/**
	 * Takes the host settings from the document base, creates the login connection and the logon panel.
	 */
	private void initialize()
	{
		try
		{
			loadLabel.setText("Initializing settings...");
			// set the main frame
			parentFrame = JOptionPane.getFrameForComponent(this);
			docBase = getDocumentBase();
			codeBase = getCodeBase();
			stAContxt = getAppletContext();
			String sName = docBase.getHost();
			int nPort = (docBase.getPort() == -1) ? docBase.getDefaultPort() : docBase.getPort();
			HOSTPROTOCOL = docBase.getProtocol();
			// host name is kept in lower case
			HOSTNAME = sName.toLowerCase();
			sHostName = HOSTNAME;
			HOSTPORT = nPort;
			// sCodeBase is the prefix for makeURLstring, so files and images can be addressed only
			// after this line has run.
			sCodeBase = HOSTPROTOCOL + "://" + HOSTNAME + ":" + HOSTPORT;
			loadLabel.setText("Opening connection...");
			makeLoginConnection();
			loadLabel.setText("Preparing logon screen...");
			logonPanel = new front(this);
			wizardPanel.add(logonPanel, "logonMainPanel");
			wizardLayout.show(wizardPanel, "logonMainPanel");
		}
		catch (Exception localException)
		{
			MessageDialog.okMessage("LxPortal: Exception\nError: " + localException.getMessage());
		}
	} // end of initialize

	/**
	 * Loads an image.<br> This supports pathes as HTML type web pathes, i.e. relative to codebase
	 * @param sImgLoc location of the image to be used
	 * @return image loaded
	 */
	public static Image loadImage(String sImgLoc)
	{
		try
		{
			URL couldBe = new URL(makeURLstring(sImgLoc));
			// The applet context returns the image at once and loads it lazily; on a malformed URL
			// the user is told and null is returned.
			return stAContxt.getImage(couldBe);
		}
		catch (Exception e)
		{
			MessageDialog.okMessage("Failed to load image " + sImgLoc + "\nError: " + e.getLocalizedMessage());
		}
		return null;
	} // end of loadImage

	/**
	 * This routine will load the Portal screen with the tree explorer.
	 * @return always false
	 */
	public boolean loadPortal()
	{
		ToolObj.initToolArray();
		try
		{
			parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			window = JSObject.getWindow(this);
			logonPanel.setVisible(false);
			deskTop = new eDeskTop(this);
			deskTop.setParentApplet(this);
			deskTop.setScriptObject(window);
			Dimension dim = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
			// Leaves 30 pixels of the screen height free, e.g. 768 becomes 738.
			dim.height -= 30;
			deskTop.setMaximumSize(dim);
			wizardPanel.add(deskTop, "deskTop");
			treeMenuName = getParameter("TREEMENU");
			menuBarName = getParameter("MENUBAR");
			String parStr;
			int idx = 0;
			// for the moment, treemenuparameters fixed by profile name
			treeMenuParameters = new String[1];
			treeMenuParameters[idx] = PROFILE;
			parStr = getParameter("MENUBARPARAMS");
			if (parStr != null)
			{
				StringTokenizer sTok = new StringTokenizer(parStr, "|");
				menuBarParameters = new String[sTok.countTokens()];
				idx = 0;
				while (sTok.hasMoreTokens())
				{
					menuBarParameters[idx] = sTok.nextToken();
					idx++;
				}
			}
			try
			{
				// Navigation is loaded only when the page supplies both TREEMENU and MENUBAR;
				// MENUBARPARAMS is optional and menuBarParameters stays null without it.
				if (menuBarName != null && treeMenuName != null)
				{
					deskTop.loadNavigation(treeMenuName, treeMenuParameters, menuBarName, menuBarParameters);
				}
			}
			catch (Exception e)
			{
				LxmpUtils.ConsMesg("Exception while loading portal");
				e.printStackTrace();
			} // end of try-catch...
			LxTreeChanged = false;
			statusShow("Done");
			wizardLayout.show(wizardPanel, "deskTop");
			// initialState must be 1 before the resize so that setSize takes the desktop branch
			// and leaves the logon panel alone.
			initialState = 1;
			selfResize(initPortalWidth, initPortalHeight);
			wizardPanel.doLayout();
			wizardPanel.validate();
			loadingFlg = false;
		}
		catch (JSException jse)
		{
			LxmpUtils.ConsMesg("Internal Failure: could not get JS window [" + jse.getMessage() + "]");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if (lxal != null)
		{
			lxal.setInitialFocus();
		}
		// Runs outside the try so the wait cursor is cleared even when loading failed.
		parentFrame.setCursor(LxCursor);
		doLayout();
		validate();
		LxmpUtils.DebgMesg("++ LxPortal.loadPortal ready");
		return false;
	} // end of loadPortal

	/**
	 * Logout of structure by logout button (via event handler retrieved in LxActionListener).
	 * @param qReturn 0 for only logout, 2 for logout and terminate, any other value saves a changed tree
	 */
	public void logoutFromTree(int qReturn) throws Exception
	{
		// 0 discards unsaved tree changes after telling the user, 2 logs out and ends the JVM, any
		// other value only saves a changed tree.
		if (qReturn == 0)
		{ // only logout
			lmiConfig = null;
			parentFrame.setCursor(LxCursor);
			if (lxal != null)
			{
				// unlock also locked folders to allow logout!
				lxal.checkLockedFolders(false);
			}
			if (LxTreeChanged)
			{
				MessageDialog.okMessage("Termination while tree changes are NOT saved!");
				LxTreeChanged = false;
			}
			userManagerLogin.logout();
			// Marks the session as ended so that a following stop does not log out again.
			ISLOGGEDOUT = true;
			wizardLayout.show(wizardPanel, "logonMainPanel");
			setLoginSize();
			Cookies.setDocTitle(this, sPortalTitle);
			closeMyConnections();
			logonPanel.setTextFocus();
		}
		else
		{ // save from menu(item)!
			if (lxal != null)
			{
				lxal.checkLockedFolders(false);
			}
			if (qReturn == 2)
			{
				userManagerLogin.logout();
				closeMyConnections();
				// finally, shut all local services
				if (deskTop != null)
				{
					deskTop.unloadOthers();
					deskTop.setVisible(false);
					deskTop.doLayout();
				}
				System.exit(0);
			}
			else
			{
				if (LxTreeChanged && lxal != null)
				{
					lxal.doAction("save");
				}
			} // end of if (qReturn == 2)...else...
		}
	} // end of logoutFromTree

	/**
	 * Forces a login connection object; if it does not exist, it creates a new <code>LxmpConnection</code> object
	 * and the user manager for it.
	 * @throws JHLException during auth process
	 * @throws UnknownHostException if we may not open (local) socket(s)
	 * @throws IOException applet problem
	 */
	private void makeLoginConnection() throws JHLException, UnknownHostException, IOException
	{
		// Creates the connection and its user manager only once; an existing connection is kept
		// until closeMyConnections clears it.
		if (lxmpLogin == null)
		{
			lxmpLogin = new LxmpConnection();
			lxmpLogin.setUserID(null);
			userManagerLogin = new UserManager(lxmpLogin);
		}
	} // end of makeLoginConnection

	/**
	 * Creates a title with border for a dialog or panel, using the main font.
	 * @param sTitle Title for title border
	 * @return created TitledBorder
	 */
	public static TitledBorder makeTitledBorder(String sTitle)
	{
		TitledBorder treeTB = new TitledBorder(sTitle);
		if (mainFont != null)
		{
			treeTB.setTitleFont(mainFont);
		} // end of if (mainFont != null)...
		return treeTB;
	} // end of makeTitledBorder

	/**
	 * Creates string with the path.<br> Action includes prefixing with the session code base.
	 * @param sSpec path to prefix
	 * @return full URL string, or null if no path was given
	 */
	public static String makeURLstring(String sSpec)
	{
		String ret = null;
		if (sSpec != null)
		{
			if (sSpec.startsWith("/"))
			{
				ret = sCodeBase + sSpec;
			}
			else
			{
				ret = sCodeBase + "/" + sSpec;
			}
		}
		return ret;
	} // end of makeURLstring

	/**
	 * Wrapper to open the login connection; method on properly created <code>LxmpConnection</code> object.
	 *
	 * @throws JHLException during auth process
	 * @throws UnknownHostException if we may not open (local) socket(s)
	 * @throws IOException applet problem
	 * @see #makeLoginConnection
	 * @see #lxmpLogin
	 */
	public void openLoginConnection() throws JHLException, UnknownHostException, IOException
	{
		makeLoginConnection();
		if (lxmpLogin != null)
		{
			lxmpLogin.openFirstLxmpConnection();
			IPADDRESS = lxmpLogin.getIPAddress();
			localServer = new ServerInfo();
		}
	} // end of openLoginConnection

	/**
	 * Sets the various parameters of the life-long client session info dumping parameters.<br> Including flushing existing
	 * <code>PrintWriter</code> objects and closing the streams if provided.
	 * @param sPathName directory of the log file
	 * @param iTrLevel trace level to use
	 * @return true if function exercised Ok
	 */
	public static boolean openPortalLogger(String sPathName, int iTrLevel)
	{
		if (sPathName.endsWith(File.separator) == false)
		{
			// slash is necessary behind path name for joining with file
			sPathName = sPathName + File.separator;
		}
		try
		{
			FileWriter fw;
			boolean bRenameOk = true;
			String sCurLog = sPathName + "Portal-" + PROFILE + ".log";
			// Closing an open logger also resets debugMode to 0; initParams sets it back to 1 only
			// after this method succeeds.
			if (pr != null)
			{
				closePortalLogger();
				logFileRenamed = false;
			}
			if (NetworkUtilities.existsFile(sPathName) == false)
			{
				MessageDialog.okMessage("Logging facility not enabled.\nError: directory " + sPathName + " doesn't exist");
				return false;
			}
			// The previous log is rotated only once per logger session: an existing
			// Portal-PROFILE.log becomes Portal-PROFILE.olg, and the older .olg is deleted first
			// so the rename can succeed.
			if (logFileRenamed == false)
			{
				String sRenLog = sPathName + "Portal-" + PROFILE + ".olg";
				// delete the log of the session before the previous one and keep the previous one
				if (NetworkUtilities.existsFile(sCurLog))
				{
					NetworkUtilities.deleteFile(sRenLog);
					bRenameOk = NetworkUtilities.renameFile(sCurLog, sRenLog, sPathName + "Portal-" + PROFILE + ".*");
				}
				logFileRenamed = true;
			}
			fw = NetworkUtilities.WriteASCII(sCurLog);
			logFileWriter = fw;
			if (fw != null)
			{
				pr = new PrintWriter(fw);
			}
			writeLog(pr, "logging for user " + PROFILE + " started", TRACE_INFORMATION);
			if (!bRenameOk)
			{
				writeLog(pr,
						"could not rename log file " + sCurLog + " [user " + PROFILE + "]",
						TRACE_INFORMATION);
			}
		}
		catch (Exception ex)
		{
			MessageDialog.okMessage("error occurred while opening/writing log data [" + ex.getMessage() + "]");
			return false;
		}
		// Level and path are stored only when the file could be opened.
		debugLevel = iTrLevel;
		debugPath = sPathName;
		return true;
	} // end of openPortalLogger

	/**
	 * Propagates a change of the password to logonPanel.
	 * @param sNewPwd the new password entered
	 */
	public void passwordChanged(String sNewPwd)
	{
		logonPanel.passwordChanged(sNewPwd);
	} // end of passwordChanged

	/**
	 * Remove a server information object from our collection.
	 * @param si server information to be removed from internal directory vector
	 */
	public static void removeServerInfo(ServerInfo si)
	{
		// removeElement drops only the first matching entry.
		if (vAllServers.contains(si))
		{
			vAllServers.removeElement(si);
		}
	} // end of removeServerInfo

	/**
	 * Thread-like loading of portal stuff, putting up visual label.<br> Special behaviour: tries to resize itself to
	 * login size!
	 * @see #selfResize
	 * @see #setLoginSize
	 */
	public void run()
	{
		// run serves two roles: the load thread started in init performs the one-time setup, any
		// other caller only repaints.
		if (Thread.currentThread().equals(loadThread))
		{
			initialize();
			synchronized (this)
			{
				// The loading label is replaced by the wizard panel only after initialize, so the
				// logon panel exists before it is focused.
				cont.remove(loadLabel);
				cont.add(wizardPanel, BorderLayout.CENTER);
				try
				{
					setLoginSize();
				}
				catch (Exception ex)
				{
					MessageDialog.okMessage("LxPortal.run: Exception\nError: " + ex.getMessage());
				}
				setVisible(true);
				requestFocus();
				cont.requestFocus();
				cont.validate();
				logonPanel.requestFocus();
				logonPanel.setTextFocus();
				repaint();
			}
		}
		else
		{
			synchronized (this)
			{
				repaint();
			}
		} // end of if (Thread.currentThread()...else...
	} // end of run

	/**
	 * Executes the 'self-resize' via a JavaScript call to the html page.
	 * @param iWid specified width
	 * @param iHei specified height
	 */
	private void selfResize(int iWid, int iHei)
	{
		// Calls the page's JavaScript function loginSize(width, height); without a script window
		// the resize is skipped and only a debug message remains.
		String sFunc = "loginSize";
		Object args[] = new Object[2];
		args[0] = new Integer(iWid);
		args[1] = new Integer(iHei);
		if (window == null)
		{
			try
			{
				window = JSObject.getWindow(this);
			}
			catch (Exception ex)
			{
			}
		}
		if (window == null)
		{
			LxmpUtils.DebgMesg("++ window == null");
		}
		else
		{
			window.call(sFunc, args);
		}
	} // end of selfResize

	public static void setActionListener(LxActionListener lxalObj)
	{
		lxal = lxalObj;
	} // end of setActionListener

	/**
	 * Sets the location of a <code>Dialog</code> object to centre of the screen.
	 * @param dlg dialog to reposition
	 */
	public static void setDialogLocation(Dialog dlg)
	{
		// Example: a 400 x 300 dialog on a 1024 x 768 screen goes to (312, 234); a dialog larger
		// than the screen gets negative coordinates.
		Dimension dScr = Toolkit.getDefaultToolkit().getScreenSize();
		dlg.setLocation(
				(dScr.width - dlg.getBounds().width) / 2,
				(dScr.height - dlg.getBounds().height) / 2);
	} // end of setDialogLocation

	/**
	 * Sets size of login panel and frame to defaults.<br> Also updates flag for basic panel shown.
	 * @see #setSize
	 */
	private void setLoginSize()
	{
		selfResize(loginWidth, loginHeight);
		// Marks the logon panel as shown again, so later setSize calls resize it.
		initialState = 0;
	} // end of setLoginSize

	/**
	 * Sets the look & feel and updates the component tree.<br> A <code>null</code> string triggers the use of the
	 * system L&F.
	 * @param o component to use
	 * @param sLAF Look-and-Feel to use
	 */
	public static void setLookAndFeel(Component o, String sLAF)
	{
		if (o != null)
		{
			LxmpUtils.DebgMesg("++ LxPortal.setLookAndFeel: o = " + o.getName() + "; h = " + sLAF);
		}
		try
		{
			if (sLAF == null)
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			else
			{
				UIManager.setLookAndFeel(sLAF);
			}
			if (o != null)
			{
				SwingUtilities.updateComponentTreeUI(o);
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	} // end of setLookAndFeel

	/**
	 * Sets the main font on a component.
	 * @param o component to set font on
	 */
	public static void setMainFont(Component o)
	{
		o.setFont(mainFont);
	} // end of setMainFont

	/**
	 * Sets new size; while the logon panel is shown, the logon panel, the root pane and the desktop are resized
	 * too.
	 * @param iW width to set the frame TO
	 * @param iH height to set
	 * @see #selfResize
	 * @see #initialState
	 */
	public void setSize(int iW, int iH)
	{
		// The requested size is recorded even when only the applet bounds change.
		portalWidth = iW;
		portalHeight = iH;
		// While the logon panel is shown (initialState 0) the logon panel, root pane and desktop
		// are sized along with the applet.
		if (initialState == 0)
		{
			if (logonPanel != null)
			{
				logonPanel.setBounds(0, 0, iW, iH);
				logonPanel.doLayout();
				logonPanel.validate();
			}
			super.setBounds(0, 0, iW, iH);
			super.getRootPane().setSize(iW, iH);
			if (deskTop != null)
			{
				deskTop.setBounds(0, 0, iW, iH);
			}
			doLayout();
			validate();
		}
		else
		{
			super.setBounds(0, 0, iW, iH);
			doLayout();
			validate();
		}
	} // end of setSize

	/**
	 * Sets program version name and string.<br> The text is split at the last blank into name and version, the
	 * version at its last dot into major and minor part.
	 * @param sDetails name and version text
	 */
	public static void setVersionDetails(String sDetails)
	{
		if (sDetails == null)
		{
			return;
		}
		String stTok = sDetails.trim();
		if (stTok != null && stTok.length() > 0)
		{
			// Example: "My Portal 4.1.2" gives name "My Portal", major "4.1", minor "2", full
			// "4.1.2". Without an inner blank nothing changes.
			int iSpcPos = stTok.lastIndexOf(" ");
			if (iSpcPos <= 0)
			{
				return;
			}
			sPortalName = stTok.substring(0, iSpcPos);
			stTok = stTok.substring(iSpcPos + 1);
			if (stTok != null)
			{
				stTok = stTok.trim();
				if (stTok != null && stTok.length() > 0)
				{
					iSpcPos = stTok.lastIndexOf(".");
					// The name is already replaced at this point; a version without an inner dot
					// leaves the version fields and the title unchanged.
					if (iSpcPos <= 0)
					{
						return;
					}
					sPortalMajVersion = stTok.substring(0, iSpcPos);
					sPortalMinVersion = stTok.substring(iSpcPos + 1);
					sPortalFullVersion = sPortalMajVersion + "." + sPortalMinVersion;
					sPortalTitle = sPortalName;
				}
			}
		} else return;
	} // end of setVersionDetails

	/**
	 * Adjusts runtime application parameters from client-own dialogs.<br> The update flag writes the values to
	 * the profile's parameter file.
	 * <ul> <li> <b>Keys:</b>
	 * <ul> <li>dbgMode
	 * <li>dbgPath
	 * <li>dbgLevel
	 * <li>defConnection
	 * <li>tskExecution
	 * <li>portFixed </ul></ul>
	 * @param update include update flag
	 * @param sFile parameter key
	 * @param sVal new value
	 * @see #updateParams
	 */
	public static void setupParams(int update, String sFile, String sVal)
	{
		String sTok = "";
		if (sVal != null)
		{
			sTok = sVal;
		}
		if (sFile.equals("dbgMode") == true)
		{
			// A null or non-numeric value throws NumberFormatException for the numeric keys.
			int iNwVal = (new Integer(sVal)).intValue();
			if (iNwVal != debugMode)
			{
				SetupChanged = true;
				debugMode = iNwVal;
			}
		}
		else if (sFile.equals("dbgPath") == true)
		{
			if (!sTok.equals(debugPath))
			{
				SetupChanged = true;
				debugPath = sTok;
			}
		}
		else if (sFile.equals("dbgLevel") == true)
		{
			int iNwVal = (new Integer(sVal)).intValue();
			if (iNwVal != debugLevel)
			{
				SetupChanged = true;
				debugLevel = iNwVal;
			}
		}
		else if (sFile.equals("defConnection") == true)
		{
			boolean bNwVal = true;
			// For these keys only the exact value "1" means true; "true" gives false.
			if (!sTok.equals("1"))
			{
				bNwVal = false;
			}
			if (bNwVal != isDefaultConnectionAllowed)
			{
				SetupChanged = true;
				isDefaultConnectionAllowed = bNwVal;
			}
		}
		else if (sFile.equals("tskExecution") == true)
		{
			boolean bNwVal = true;
			if (!sTok.equals("1"))
			{
				bNwVal = false;
			}
			if (bNwVal != useTaskExecutor)
			{
				SetupChanged = true;
				useTaskExecutor = bNwVal;
			}
		}
		else if (sFile.equals("portFixed") == true)
		{
			boolean bNwVal = true;
			if (!sTok.equals("1"))
			{
				bNwVal = false;
			}
			if (bNwVal != portNumberFixed)
			{
				SetupChanged = true;
				portNumberFixed = bNwVal;
			}
		} // end of if (sFile.equals("dbgMode")...
		// updateParams writes only if some key actually changed since the last write.
		if (update != 0)
		{
			updateParams();
		}
	} // end of setupParams

	/**
	 * Displays a new document in another window.
	 * @param dcLoc new document
	 * @param sWin new window
	 */
	public static void showDocument(URL dcLoc, String sWin)
	{
		stAContxt.showDocument(dcLoc, sWin);
	} // end of showDocument

	/**
	 * Displays a new document in the present window.
	 * @param dcLoc new document
	 */
	public static void showDocument(URL dcLoc)
	{
		stAContxt.showDocument(dcLoc);
	} // end of showDocument
	/**
	 * Gets the last status message.
	 * @return status message shown
	 */
	public static String statusGet()
	{
		return statusMsg;
	} // end of statusGet

	/**
	 * Shows a status message in the applet's context and on the logon panel.
	 * @param sStatus status message to show up
	 */
	public static void statusShow(String sStatus)
	{
		statusMsg = sStatus;
		stAContxt.showStatus(statusMsg);
		// Needs the applet context and the logon panel, so it must not be called before initialize
		// has run.
		logonPanel.setStatus(sStatus);
		if (LsPars.DEBUG_MODE == true)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
			String sMoment = sdf.format(new Date());
			LxmpUtils.ConsMesg("++ statusShow: " + sMoment + " - " + sStatus);
		}
	} // end of statusShow

	/**
	 * The stop routine terminates the client session.<br> This is a user logout from c/s point of view!
	 * @see #forcedLogout
	 */
	public void stop()
	{
		try
		{
			forcedLogout();
		}
		catch (Exception e)
		{
			// Connections are closed even when the logout itself failed.
			closeMyConnections();
			e.printStackTrace();
			MessageDialog.okMessage("Failure during forced logout [tree state not properly saved]");
		}
		if (deskTop != null)
		{
			deskTop.stop();
		}
	} // end of stop()

	/**
	 * Paints without clearing the background first.
	 * @param g graphics to paint on
	 */
	public void update(Graphics g)
	{
		// Skips the background clear that Component.update performs before painting.
		super.paint(g);
	}

	/**
	 * Updates general runtime application parameters to file.
	 */
	private static void updateParams()
	{
		if (SetupChanged)
		{
			SetupChanged = false;
			// Relative path; makeURLstring adds the slash, so this names the same file initParams
			// reads.
			String sFil = "profiles/" + PROFILE + "/CustomParams.txt";
			Vector vPars = new Vector();
			String sVal;
			// Written in the same "key = value" layout that initParams parses, booleans as "true"
			// or "false".
			sVal = "debug = " + debugMode + ", " + debugLevel + ", " + debugPath;
			vPars.addElement(sVal);
			sVal = "defaultconnection = " + isDefaultConnectionAllowed;
			vPars.addElement(sVal);
			sVal = "taskexecutor = " + useTaskExecutor;
			vPars.addElement(sVal);
			sVal = "portfixed = " + portNumberFixed;
			vPars.addElement(sVal);
			int iRet = lxmpLogin.writeFile(vPars, sFil);
			if (iRet != 0)
			{
				MessageDialog.okMessage("Failed to write " + sFil);
			}
		}
	} // end of updateParams

	/**
	 * Dumps messages to the client log file.<br> A precondition is the file must be opened!
	 * @param o Object from whence the message propagates
	 * @param sMessage message to be recorded
	 * @param iTrLevel level to be set
	 * @see #pr
	 */
	public static void writeLog(Object o, String sMessage, int iTrLevel)
	{
		if (pr == null)
		{
			return;
		}
		int iTot = debugLevel;
		try
		{
			// Bit test against the active levels; a combined level such as 6 passes if either bit
			// is set but finds no name in logInformation, so the type column reads null.
			if ((iTot & iTrLevel) > 0)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss.SSS");
				String sMoment = sdf.format(new Date());

				String sType = (String) logInformation.get(new Integer(iTrLevel));
				if (pr != null)
				{
					// Line format is "yyyy-MM-dd;HH:mm:ss.SSS|class|hash|level|message"; a null
					// source object throws here and the entry is silently dropped.
					pr.println(
							sMoment + "|" + o.getClass().getName() + "|" + o.hashCode() + "|" + sType + "|"
									+ sMessage);
					pr.flush();
				}
			}
		}
		catch (Exception ex)
		{
		}
	} // end of writeLog

}
