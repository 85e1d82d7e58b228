/*
 * Represents a remote server as a folder node and manages the login session to it. Logins go
 * through doLogin, which uses stored credentials or prompts with a RemoteDialog, or through
 * doJustLogin, which uses stored credentials only and returns an error text. Both open an
 * LxmpConnection, authenticate through UserManager and keep the returned user id and connection in
 * fields. The user id, the connection and iStatus form the shared session state: getLxmpCon and
 * getUserID log in lazily when it is missing, and disconnect clears it. The icon methods follow
 * the connected state and empty the repository cache on each real change.
 */
import java.io.IOException;
import java.net.UnknownHostException;

//*************************************************************************************************
public class OutPost extends Folder
{
	/**
	 * Unlike the transient fields below, userName and passWord are kept if the folder is
	 * serialized. After a login, passWord may hold the encrypted form returned by the server.
	 */
	private String userName = new String();
	private String passWord = new String();
	/**
	 * Non-null only while logged in; most methods treat null as not connected, and
	 * getUserID(String) attempts a login when it is null.
	 */
	private transient String userID = null;
	/**
	 * Records which icon set is shown, so setConnectedIcons and setNotConnectedIcons act only on a
	 * real change.
	 */
	private transient boolean connectedIcons;
	/**
	 * Connection status of the last attempt. It is reset to 0 at each login, set to 2 when the
	 * server probe says the server may not be running, or copied from the connection.
	 * serverNotResponding treats 1 and 2 as server errors.
	 */
	private transient int iStatus = 0;
	private transient LxmpConnection lxmpCon;
	private transient ServerInfo siNew;
	/**
	 * Toggled by the "#IP.set#" commands in getUserID(String) and reported by "#IP.get#".
	 */
	private transient boolean bUseIPaddr;
	public transient RepCache repCached;

	public transient ComponentList cl;

	//--------------------------------------------------------------
	public OutPost (String partner, String host, int port, String user, String pword, String userId)
	//--------------------------------------------------------------
	{
		connectedIcons = false;
		cl = null;
		bIsRemoteFolder = true;
		this.userName = user;
		this.passWord = pword;
		this.userID = userId;
		// siNew is kept so newServerReference can register this same ServerInfo with LxPortal
		// later.
		siNew = new ServerInfo(host, partner, port);
		setServerReference(siNew);
	}
	/**
	 * Leaves the credentials as empty strings and siNew null.
	 */
	public OutPost ()
	{
		super();
	}
	public void disconnect() throws java.io.IOException
	{
		// Status is reset even when no connection is open, and the repository cache is emptied in
		// both cases.
		iStatus = 0;
		if (lxmpCon != null)
		{
			// Clearing userID first makes getLxmpLoginRemote and isServerUpAndConnected report
			// disconnected from here on.
			userID = null;
			lxmpCon.closeLxmpConnection();
			setNotConnectedIcons();
			lxmpCon = null;
		}
		initRepCache();
	}
	
	//--------------------------------------------------------------
	public String doJustLogin(boolean refresh, int loginType) 
	//--------------------------------------------------------------
	{
		iStatus = 0;
		String errMesg = null;
		// This local connection shadows the field and replaces this.lxmpCon only after
		// authentication succeeds, so a failed attempt leaves any current session in place.
		LxmpConnection lxmpCon = new LxmpConnection(this);
		lxmpCon.setUserID(null);
		try
		{
			if (!lxmpCon.openLxmpConnection())
				errMesg = lxmpCon.getConnectErrorMessage();
		}
		catch (UnknownHostException e)
		{	
			errMesg = "Unknown remote host " + getRemoteHost();
		}
		catch (IOException e)
		{
			errMesg = e.getMessage();
			// The connection status picks the message: status 2 keeps the exception text, and any
			// other status uses the connection's own error message.
			iStatus = lxmpCon.getConnectStatus();
			if (iStatus != 2) // E.g. time out
				errMesg = lxmpCon.getConnectErrorMessage();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			errMesg = "Exception: " + e.getMessage();
		}
		// Any connect failure returns here before a login request is sent; a null return from this
		// method means success.
		if (errMesg != null)
			return errMesg;
		try
		{
			UserManager um = new UserManager(lxmpCon);
			String result = null;
			// A positive loginType passes "1" to remoteLogin and skips the password step below;
			// zero or negative passes null.
			if (loginType > 0)
				result = "1"; // Requesting user password at client site
			String user_id = um.remoteLogin(userName, passWord, result);
			if (user_id == null)
			{
				// getErrorMessage gives null for code -1, hence the fallback text.
				errMesg = getErrorMessage(um.getErrorCode());
				if (errMesg == null)
					errMesg = "Logon to remote server denied.";
				lxmpCon.closeLxmpConnection();
				return errMesg;
			}
			if(loginType <= 0)
			{
				String pwd;
				// The server's encrypted password replaces the stored one, and LxTreeChanged is
				// raised to mark the portal tree as changed.
				pwd = um.encryptedPassword();
				if (pwd == null)
				{
					errMesg = getErrorMessage(um.getErrorCode());
					if (errMesg == null)
						errMesg = "Unable to verify password.";
					lxmpCon.closeLxmpConnection();
					return errMesg;
				}
				passWord = pwd;
				LxPortal.LxTreeChanged = true;
			}
			userID = user_id;
			// Any previous session connection is closed before the new one takes its place, so
			// only one is held.
			if (this.lxmpCon != null)
				this.lxmpCon.closeLxmpConnection();
			this.lxmpCon = lxmpCon;
			this.lxmpCon.setUserID(userID);
			// With refresh false, the icons and the tree are left untouched.
			if (refresh)
			{
				setConnectedIcons();
				FolderTree.repaintTree();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			errMesg = "Exception: " + e.getMessage();
		}
		return errMesg;
	}
	
	//--------------------------------------------------------------
	public boolean doLogin() throws Exception
	//--------------------------------------------------------------
	{
		iStatus = 0;
		try
		{
			getRemoteHost();
			int port = getRemotePort();
			String un = userName, pw = passWord;
			
			// Opening and closing epicNetLib only probes that the server is reachable. An
			// EpicException from it is handled at the end and sets iStatus to 2 when its message
			// mentions checking whether the server is running.
			epicNetLib epic= new epicNetLib(this); 
			epic.openEpicConnection();
			epic.closeEpicConnection();
						
			// When a user id is already held, nothing is reopened and true is returned.
			if (userID == null)
			{
				if (lxmpCon != null)
					lxmpCon.closeLxmpConnection();
				String result;
				// With stored credentials, a fresh connection is opened and the login uses flag
				// "1". On failure iStatus is taken from the connection and the mapped error text
				// is thrown.
				if ((un != null) && (pw != null))
				{
					lxmpCon = new LxmpConnection(this);
					lxmpCon.openLxmpConnection();
					UserManager um= new UserManager(lxmpCon);			
					result = um.remoteLogin(un, pw, "1");
					if (result == null)
					{
						String errMesg = getErrorMessage(Integer.parseInt(""+um.getErrorCode()));
						iStatus = lxmpCon.getConnectStatus();
						throw new Exception(errMesg);
					}
				}
				else
				{
					if (LsPars.DEBUG_MODE)
					{
						LxmpUtils.ConsMesg("++ OutPost: new RemoteDialog will be called; userName = " + un + "; pword = " + pw);
						Thread.dumpStack();
					}
					// Without stored credentials the user is prompted. values[1] to values[4] hold
					// partner, port, user name and password, and a null array means the dialog was
					// cancelled, which returns false.
					RemoteDialog rd = new RemoteDialog(LxPortal.parentFrame, null, null);
					String[] values = rd.getValues();
					if (values == null)
						return false;
					String partner;
					partner = values[1];
					port = Integer.parseInt(values[2]);
					un = values[3];
					pw = values[4];

					// This connection is built for the dialog's OutPost rather than this one, and
					// the login uses flag "0".
					lxmpCon = new LxmpConnection(rd.getOutPost());
					lxmpCon.openLxmpConnection();
					UserManager um= new UserManager(lxmpCon);			
					result = um.remoteLogin(un, pw, "0");
					if (result == null)
					{
						String errMesg = getErrorMessage(Integer.parseInt(""+um.getErrorCode()));
						throw new Exception(errMesg);
					}
					// On success the encrypted password, the chosen server and the user name are
					// stored on this folder, and the ServerInfo is registered with LxPortal.
					pw = lxmpCon.LOC_getEncryptedPassword();
					
					ServerInfo si = new ServerInfo(partner, null, port);
					setServerReference(si);
					
					LxPortal.addServerInfo(si);
					userName = un;
					passWord = pw;
					LxPortal.LxTreeChanged = true;
				}
				if (result != null)
				{
					userID = result;
					lxmpCon.setUserID(userID);
					setConnectedIcons();
					FolderTree.repaintTree();
					return true;
				}
			}
			return true;
		}
		catch (EpicException e) 
		{
			String errMesg = e.getMessage();
			// indexOf > 0 needs the phrase after the first character, so a message that begins
			// with it leaves iStatus unchanged.
			if (errMesg.indexOf("check if server is running") > 0)
				iStatus = 2;
			setNotConnectedIcons();
			throw new JHLException(errMesg);
		}
		catch (IOException e) 
		{
			setNotConnectedIcons();
			throw new Exception(e.getMessage());
		}
		catch (NumberFormatException e) 
		{
			setNotConnectedIcons();
			MessageDialog.okMessage("Error code from server is not a number");
			return false;
		}
	}
	public String fetchUserID()
	{
		return userID;
		
	}
	
	/**
	 * Drops the server reference when the folder is garbage collected.
	 */
	public void finalize()
	{
		setServerReference(null);
		siNew = null;
	}
	//--------------------------------------------------------------
	private String getErrorMessage (int errCode)
	//--------------------------------------------------------------
	{
		String errMesg;
		// Code -1 maps to null so callers can use their own text. Code 76 takes the UserManager
		// message, and unlisted codes get a generic portal login message.
		switch (errCode)
		{
			case -1:
				errMesg = null;
				break;
			case 72:
				errMesg = "Login to remote server refused.\nReason: user "+userName+" doesn't exist.";
				break;
			case 73:
				errMesg = "Login to remote server refused.\nReason: incorrect password.";
				break;
			case 69:
				errMesg = "Please login into " + LxPortal.sPortalName + " portal.";
				break;
			case 68:
				errMesg = "Please specify all mandatory fields.";
				break;
			case 76:
				errMesg = UserManager.getErrorMesg(errCode);
				break;
			case 74:
				errMesg = "No permission to create or delete user.";
				break;
			default:
				errMesg = "Error in logging into " + LxPortal.sPortalName + " portal.";
				break;
		}
		return errMesg;
	}
	
	//--------------------------------------------------------------
	private LxmpConnection getLxmpCon() throws JHLException
	//--------------------------------------------------------------
	{
		try
		{
			// Logs in lazily when there is no connection or it has been closed. Any exception from
			// doLogin is rewrapped as JHLException with the same message.
			if (lxmpCon == null || lxmpCon.isClosed())
				doLogin();
			return lxmpCon;
		}
		catch (Exception e)
		{
			throw new JHLException(e.getMessage());
		}
	}
	
	//--------------------------------------------------------------
	public LxmpConnection getLxmpLoginRemote()
	//--------------------------------------------------------------
	{
		// Unlike getLxmpCon, this never attempts a login: it returns null unless a connection is
		// open and a user id is held.
		return (lxmpCon != null && !lxmpCon.isClosed() && userID != null) ? lxmpCon : null;
	}
	
	//--------------------------------------------------------------
	public String getUserID (String id)
	//--------------------------------------------------------------
	{
		// Ids starting with "#IP." are commands, not lookups. "#IP.get#" returns " " when IP
		// addressing is on, "#IP.set#1" turns it on, any other "#IP.set#" value turns it off, and
		// every other case returns null.
		if ((id != null) && id.startsWith("#IP."))
		{
			if (id.equals("#IP.get#"))
			{
				if (bUseIPaddr)
					return " ";
			}
			else if (id.startsWith("#IP.set#"))
			{
				if (id.equals("#IP.set#1"))
					bUseIPaddr = true;
				else
					bUseIPaddr = false;
			}
			return null; // No Userid for ip-address command
		}
		// Without a user id, the server is probed and then a login is tried. Login errors are
		// swallowed, so the result may still be null.
		if (userID == null)
			getUserID ();
		if (userID == null)
			try
			{
				getLxmpCon();
			}
			catch (Exception e)
			{
			}
		return userID;
	}
	
	//--------------------------------------------------------------
	public String getUserID ()
	//--------------------------------------------------------------
	{
		try
		{
			// This is only a reachability probe: failure clears userID and success leaves it as it
			// was, so a null result covers both not logged in and server down.
			isServerUp ();
		}
		catch (Exception e)
		{
			userID = null;
		}
		return userID;
	}
	
	//--------------------------------------------------------------
	public String getUserName ()
	//--------------------------------------------------------------
	{
		return userName;
	}
	
	//--------------------------------------------------------------
	public void initConnectedState (boolean bOn)
	//--------------------------------------------------------------
	{
		// Sets the flag without changing icons; turning it on also clears userID, so the session
		// must be established again.
		connectedIcons = bOn;
		if (connectedIcons)
			userID = null;
	}
	
	//--------------------------------------------------------------
	private void	initRepCache ()
	//--------------------------------------------------------------
	{
		// The cache is created on first use and otherwise emptied in place, so holders of
		// repCached keep the same object.
		if (repCached == null)
			repCached = new RepCache();
		else
			repCached.clearCache();
	}
	
	//--------------------------------------------------------------
	public void isServerUp () throws EpicException
	//--------------------------------------------------------------
	{
		try
		{
			// Opening and closing an epicNetLib connection is the whole check; returning normally
			// means the server answered.
			epicNetLib lib = new epicNetLib (this);
			lib.openEpicConnection();
			lib.closeEpicConnection();
		}
		catch (EpicException e)
		{
			throw new EpicException(e.getMessage());
		}
	}
	
	//--------------------------------------------------------------
	public boolean isServerUpAndConnected(boolean testForServer, boolean loginCheckOnly)
	//--------------------------------------------------------------
	{
		// The probe runs only while logged in. On failure it shows a dialog, switches to
		// not-connected icons and returns false.
		if (testForServer && userID != null)
		{
			try
			{
				isServerUp ();
			}
			catch (EpicException e)
			{
				MessageDialog.okMessage(
						"Checking Remote Server", "EPIC exception: " + e.getMessage());
				setNotConnectedIcons();
				return false;
			}
		}
		if (userID == null)
		{
			// loginCheckOnly suppresses the dialog, but the icons are still switched off. The
			// message comes from the last connection: status 1 means a timeout, otherwise the
			// connection's own error text is used.
			if (!loginCheckOnly)
			{
				String errMes = "Please connect to the server using rightclick 'Connect'.";
				if (lxmpCon != null)
				{
					if (lxmpCon.getConnectStatus() == 1)
						errMes = "Server timed-out during last connect procedure.";
					else
						errMes = lxmpCon.getConnectErrorMessage();
				}
				MessageDialog.okMessage(errMes);
			}
			setNotConnectedIcons();
			return false;
		}
		setConnectedIcons();
		return true;
	}
	
	//--------------------------------------------------------------
	public void newServerReference ()
	//--------------------------------------------------------------
	{
		// siNew is null when the folder was built with the no-arg constructor or after finalize.
		setServerReference (siNew); // Obtaine a server reference
		LxPortal.addServerInfo(siNew); // Save it
	}
	
	//--------------------------------------------------------------
	public boolean serverNotResponding ()
	//--------------------------------------------------------------
	{
		boolean bSrvError = false;
		// Statuses 1 and 2 count as server errors; 0 and any other value do not.
		switch (iStatus)
		{
			case 1:
			case 2:
				bSrvError = true;
		}
		return bSrvError;
	}
	
	//--------------------------------------------------------------
	public void setConnectedIcons ()
	//--------------------------------------------------------------
	{
		// The flag check lets repeated calls keep the cache; each real switch to connected empties
		// repCached.
		if (!connectedIcons)
		{
			setSmallIcon("/html/OutpostConnected_16.gif");
			setIconClose("/html/OutpostConnected_16.gif");
			setBigIcon("/html/OutpostConnected_32.gif");
			connectedIcons = true;
			
			initRepCache();
		}
	}
	
	//--------------------------------------------------------------
	public void setNotConnectedIcons ()
	//--------------------------------------------------------------
	{
		if (connectedIcons)
		{
			setSmallIcon("/html/OutpostNotConnected_16.gif");
			setIconClose("/html/OutpostNotConnected_16.gif");
			setBigIcon("/html/OutpostNotConnected_32.gif");
			connectedIcons = false;
			// Along with the icon change, the folder's tree node is collapsed and the cache
			// emptied.
			FolderTree.collapseNode(this);
			initRepCache();
		}
	}
	//--------------------------------------------------------------
	public void setPassword(String s)
	//--------------------------------------------------------------
	{
		// Replaces the password used by later logins; doJustLogin with loginType <= 0 overwrites
		// it with the server's encrypted form.
		passWord = s;
	}

}
