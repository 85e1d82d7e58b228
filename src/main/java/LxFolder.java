/*
 * A Swing tree node holding a portal entry: its display name (kept as the user object), icon URL
 * strings, a link or applet target, and the ServerInfo it refers to. Icons are resolved on demand
 * through LxPortal.makeURLstring into ImageIcon objects, and openFolder sends a SHOW_ONLY request
 * either to the AppletContext (link URL in a new window) or to the FolderOpenerListener (applet
 * load). A node that is a ConnectionMonitor gets fixed icons, a fixed applet name and a composed
 * parameter string instead of its stored values. Id numbers and delete sequence numbers come from
 * static counters on TestTree that all nodes share. getLxToolTip and getValues treat the node as a
 * Folder.
 */
import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class LxFolder extends DefaultMutableTreeNode {

	/**
	 * Selectors accepted by getIconURLString; any other value yields null there.
	 */
	public static final transient int URL_SMALL = 0 ;
	public static final transient int URL_BIG   = 1 ;
	public static final transient int URL_CLOSE = 2 ;

	/**
	 * Open modes for openFolder; only SHOW_ONLY leads to any action, so OPEN_ONLY and
	 * OPEN_AND_SHOW return at once.
	 */
	public static final transient int SHOW_ONLY = 1 ;
	public static final transient int OPEN_ONLY = 2 ;
	public static final transient int OPEN_AND_SHOW = 3 ;

	/**
	 * Values for targettype; openFolder acts only on TARGET_URL and TARGET_APPLET.
	 */
	public static final int TARGET_URL    = 0 ;
	public static final int TARGET_APPLET = 1 ;
	public static final int TARGET_NONE   = 2 ;
	public static final int TARGET_FRAME  = 3 ;

	/**
	 * Separator used by getTokens; getWidth and getHeight split on the same literal character.
	 */
	public static final transient String TOKEN = "|" ;

	/**
	 * Used by openFolder to show the link URL; set by the two-argument constructor or setOpener.
	 */
	protected transient AppletContext Opener;

	/**
	 * Kept equal to the user object by the constructors and setLxFolderName, so the tree shows
	 * this name.
	 */
	protected String lxFolderName;

	/**
	 * Either the next value of TestTree.iSeqDeleted taken in setPrevParent, or a value given to
	 * setIdNumber.
	 */
	private  int iSeqDeleted ;
	public transient int iDeleteDone;
	
	/**
	 * Lock count rather than a flag: setFolderLocked(true) raises it, setFolderLocked(false)
	 * lowers it but not below zero, and the folder counts as locked while it is above zero.
	 */
	private transient int iLocked;	

	private transient TrashSetListener tsl;

	private transient FolderOpenerListener fol;

	private transient ImageIcon bigIcon;
	private transient ImageIcon smallIcon;

	/**
	 * An explicit tooltip wins in getLxToolTip; setSubTitle copies a non-null subtitle into it.
	 */
	private transient String sToolTip=null;
	private transient String subTitle=null;

	/**
	 * The string is the stored value; linkURL below is a parsed cache that getLinkURL fills and
	 * setLinkURL clears.
	 */
	private String   linkURLasstring;
	private transient URL     linkURL;

	private int targettype;
	private String bigiconurlasstring;
	private String smalliconurlasstring;
	/**
	 * Null means the closed icon is the same as the small icon; setIconClose and setSmallIcon keep
	 * it null whenever the two would be equal.
	 */
	private String iconcloseurlasstring;

	private String appletparameters;
	private String targetapplet;
	private transient String targetFrame;

	private int idnumber;

	/**
	 * Mirrored into allowsChildren by setHolder, which decides whether addChild accepts children.
	 */
	private boolean holder;
	private boolean openenabled ;
	private boolean shortCut;
	private boolean fixedIcon;
	/**
	 * Only when set does setActive track bActive and isAlreadyActive report it.
	 */
	private boolean bSingleExec;
	private transient boolean bActive;
	/**
	 * A non-null value makes openFolder do nothing, and for a ConnectionMonitor it stops makeTitle
	 * from reading the parent's profile.
	 */
	private LxFolder prevparent;
	private int      prevIndex;
	private LxFolder oldParent;

	protected boolean bIsRemoteFolder=false;

	/**
	 * Host, port and IP getters delegate to this object; copyServerInfo shares the reference, so
	 * nodes can point at one ServerInfo.
	 */
	protected ServerInfo srvRef=LxPortal.localServer;

///////////////////////////////////////////////////////////////////////////////
	public LxFolder(String lxFolderName, AppletContext Opener) {
		// The no-argument constructor assigns the id number and default server before the name is
		// set.
		this();
		setUserObject(lxFolderName);
		this.lxFolderName = lxFolderName;
		this.Opener = Opener;
		// The no-argument constructor leaves this false, so a node built that way ignores
		// openFolder until setOpenEnabled(true).
		this.openenabled = true ;
		srvRef=LxPortal.localServer;
		iDeleteDone=0;
	}

///////////////////////////////////////////////////////////////////////////////
	public LxFolder(String lxFolderName) {
		this();
		setAllowsChildren(true);
		setUserObject(lxFolderName);
		this.lxFolderName = lxFolderName;
		this.openenabled = true ;
	}

///////////////////////////////////////////////////////////////////////////////
	public LxFolder() {
		super();
		// Pre-increment of the shared counter gives each new node the next number, e.g. a counter
		// at 41 gives this node 42; setIdNumber can overwrite it later.
		idnumber = ++TestTree.maxposition ;
		srvRef=LxPortal.localServer;
		iDeleteDone=0;
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean addChild(LxFolder obj) {
		// DefaultMutableTreeNode.add throws IllegalStateException on a node that disallows
		// children, so this check reports false instead.
		if ( allowsChildren == false ) return false;
		add(obj);
		return true;
	}

///////////////////////////////////////////////////////////////////////////////
	public void addTrashSetListener(TrashSetListener tsl) {
		this.tsl = tsl;
	}

///////////////////////////////////////////////////////////////////////////////
	public void closeFolder() {
	}

///////////////////////////////////////////////////////////////////////////////
	public void copyServerInfo(LxFolder f2) {

		// Copies the reference, not the object, so later changes through setIPAddress on either
		// node show on both.
		this.bIsRemoteFolder=f2.bIsRemoteFolder;
		this.srvRef=f2.srvRef;
	}

///////////////////////////////////////////////////////////////////////////////
	public String getAppletParameters() {
		String retval = this.appletparameters;
		// For a ConnectionMonitor the stored parameters are ignored; the parent must be a
		// ConnectionFolder for the cast.
		if ( this instanceof ConnectionMonitor ) {
			ConnectionMonitor mon = (ConnectionMonitor)this;
			String arg = mon.argument;
			if ( arg == null ) {
				// StringTokenizer drops empty fields, so a placeholder keeps a token in this
				// position for readers that split the string.
				arg = "~~";
			}
			// The first two fields are the width and height that getWidth and getHeight read (540
			// and 378), e.g. "540|378|prof|q|g|c|~~|0|".
			retval = "540|378|" +
				((ConnectionFolder)mon.getParent()).connectionProfile.getProfileName() + "|" +
				mon.question + "|" +
				mon.group + "|" +
				mon.component + "|" +
				arg + "|0|";
		}
		return retval;
	}

///////////////////////////////////////////////////////////////////////////////
	public ImageIcon getBigIcon() {

		// ConnectionMonitor nodes use a fixed 32-pixel icon instead of the stored big icon.
		String bigiconstring = this.bigiconurlasstring;
		if ( this instanceof ConnectionMonitor ) {
			bigiconstring = "/html/ConnectionMonitors_32.gif";
		}

		return getIcon(bigiconstring);

	}

///////////////////////////////////////////////////////////////////////////////
	public LxFolder getChildByIndex(int index) {
		LxFolder retVal;

		// An index outside the children, or a node with no children, gives null instead of an
		// exception; a child that is not an LxFolder still throws ClassCastException.
		try {
			retVal = (LxFolder)getChildAt(index);
		}
		catch ( ArrayIndexOutOfBoundsException e ) {
			retVal = null;
		}

		return retVal;
	}

///////////////////////////////////////////////////////////////////////////////
	public int getDeleteSequence( ) {

		return iSeqDeleted;
	}

///////////////////////////////////////////////////////////////////////////////
	public int getHeight(String str) {
		// Skips the width field and parses the second one, e.g. "540|378|..." gives 378; fewer
		// than two fields throws NoSuchElementException, a non-number throws
		// NumberFormatException.
		StringTokenizer chain = new StringTokenizer(str,"|");

		chain.nextToken();
		return (Integer.parseInt(chain.nextToken()));
	}

///////////////////////////////////////////////////////////////////////////////
	public String getHostAndIP() {
		return ( srvRef.getHostAndIP() );
	}

///////////////////////////////////////////////////////////////////////////////
	public String getIPAddress() {
		return ( srvRef.getIPAddress() );
	}

///////////////////////////////////////////////////////////////////////////////
	private ImageIcon getIcon(String itemName) {

		// The string is resolved through LxPortal.makeURLstring before parsing; a malformed result
		// gives a null icon rather than an exception.
		ImageIcon retVal = null;
		URL itemURL;

		try  {
			itemURL = new URL( LxPortal.makeURLstring(itemName) );
			retVal = new ImageIcon(itemURL);
		}
		catch(MalformedURLException e) {
			// an invalid URL yields no icon
		}

		return retVal;
	}

///////////////////////////////////////////////////////////////////////////////
	public ImageIcon getIconClose() {

		String iconurl;

		// The closed icon falls back to the small icon when no separate one is stored;
		// ConnectionMonitor nodes use a fixed 16-pixel icon.
		iconurl = this.iconcloseurlasstring;
		if ( this instanceof ConnectionMonitor ) {
			iconurl = "/html/ConnectionMonitors_16.gif";
		}
		else if ( iconurl == null ) {
			iconurl = this.smalliconurlasstring;
		}

		return( getIcon(iconurl) );
	}

///////////////////////////////////////////////////////////////////////////////
	public String getIconURLString(int iOpen) {

		String sIcon = null;

		// Returns the raw stored strings, without the ConnectionMonitor overrides that the icon
		// getters apply.
		if ( iOpen == URL_SMALL ) {
			sIcon = this.smalliconurlasstring;
		}
		else if ( iOpen == URL_CLOSE ) {
			sIcon = this.iconcloseurlasstring;
			if ( sIcon == null ) {
				sIcon = this.smalliconurlasstring;
			}
		}
		else if ( iOpen == URL_BIG   ) {
			sIcon = this.bigiconurlasstring;
		}

		return sIcon;
	}

///////////////////////////////////////////////////////////////////////////////
	public int getIdNumber() {

		return idnumber;
	}

///////////////////////////////////////////////////////////////////////////////
	// Returning a URL indicates the need to open it in a new window
	public URL getLinkURL() {

		// Parsed once and cached; after a MalformedURLException the cache stays null, so every
		// later call parses again and returns null again.
		if( this.linkURLasstring == null )
			return null ;

		try
		{
			if( this.linkURL == null )
			{
				this.linkURL = new URL(this.linkURLasstring);
			}
		}
		catch(MalformedURLException e)
		{
			this.linkURL = null ;
		}

		return this.linkURL ;
	}

///////////////////////////////////////////////////////////////////////////////
	public String getLinkURLString() {

		return this.linkURLasstring ;
	}

///////////////////////////////////////////////////////////////////////////////
	public String getLxToolTip() {

		Folder f;
		String retvals;
		int ifType;

		// A tooltip set through setLxToolTip or setSubTitle is returned as is; only when none
		// exists is one built by folder type.
		retvals = sToolTip;
		if(retvals == null) {

			retvals = lxFolderName;

			// The node must be a Folder here, or the cast throws ClassCastException.
			f = (Folder)this;
			ifType = f.getFolderType();
			switch(ifType) {

				case 5:  // fall thru
				case 6:  // fall thru
				case 12:  // fall thru
				case 11: {
					retvals=retvals;
					break;
				}

				// Appends the server port, e.g. name "Node" with port 7000 gives "Node[7000]".
				case 13: {
					StringBuffer sb = new StringBuffer(retvals);
					sb.append("["+getRemotePort()+"]");
					retvals = sb.toString();
					break;
				}

				// Other types try the subtitle, then the tooltip, then a title composed by
				// makeTitle.
				default: {
					retvals = subTitle;
					if ( retvals == null ) {
						retvals = sToolTip;
						if ( retvals == null ) {
							retvals = makeTitle();
						}
					}
					break;
				}
			}
		}

		return(retvals);
	}

///////////////////////////////////////////////////////////////////////////////
	public LxFolder getOldParent( ) {
		return(this.oldParent);
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean getOpenEnabled() {

		return openenabled;
	}

///////////////////////////////////////////////////////////////////////////////
	public LxFolder getParentFolder() {

		// The parent must be an LxFolder or null for this cast to succeed.
		return (LxFolder)getParent();
	}

///////////////////////////////////////////////////////////////////////////////
	public int getPrevIndex() {

		return this.prevIndex;
	}

///////////////////////////////////////////////////////////////////////////////
	public LxFolder getPrevParent() {

		return this.prevparent;
	}

///////////////////////////////////////////////////////////////////////////////
	public String getRemoteHost() {

		return(srvRef.getHostName());
	}

///////////////////////////////////////////////////////////////////////////////
	public int getRemotePort() {

		return(srvRef.getHostPort());
	}

///////////////////////////////////////////////////////////////////////////////
	public ImageIcon getSmallIcon() {
		
		String smallIcon = this.smalliconurlasstring;
		if ( this instanceof ConnectionMonitor ) {
			smallIcon = "/html/ConnectionMonitors_16.gif";
		}

		return(getIcon(smallIcon));
	}

///////////////////////////////////////////////////////////////////////////////
	public String getSubTitle() {
		String retval;

		retval = subTitle;

		// Without a subtitle the text is composed from name and server, e.g. "Disks on
		// alpha[7000]"; the null check keeps a node without a server from throwing.
		if ( subTitle == null ) {
			retval = lxFolderName;
			if ( srvRef != null ) {
				retval += (" on " + getRemoteHost() + "["+getRemotePort()+"]");
			}
		}

		return(retval);
	}

///////////////////////////////////////////////////////////////////////////////
	public String getTargetApplet() {
		String retval = this.targetapplet;
		// ConnectionMonitor nodes always name the same applet, matching the parameter string built
		// in getAppletParameters.
		if ( this instanceof ConnectionMonitor ) {
			retval = "GenericApplet";
		}
		return retval;
	}

///////////////////////////////////////////////////////////////////////////////
	public int getTargetType() {

		return targettype;
	}

///////////////////////////////////////////////////////////////////////////////
	public String[] getTokens(String str) {
		String[] values;
		int i, svalues;
		StringTokenizer chain = new StringTokenizer(str,TOKEN);

		// The result holds every field after the first two (width and height), e.g. "540|378|a|b"
		// gives {"a","b"}; fewer than two fields throws NoSuchElementException at the skipping
		// calls.
		svalues = chain.countTokens();
  		svalues=svalues-2;
		if (svalues<0) svalues=0;
  		values = new String[svalues] ;

  		i = 0;

		chain.nextToken();  // hdim dummy
  		chain.nextToken();  // vdim dummy

  		while (chain.hasMoreTokens()) {
    			values[i++] = chain.nextToken() ;
  		}
  		return values;
	}

///////////////////////////////////////////////////////////////////////////////
	public TrashSetListener getTrashSetListener() {

		return this.tsl;
	}

///////////////////////////////////////////////////////////////////////////////
	public String getValues() {

		String str;

		int i, ftype;

		Vector lServers;

		// Builds a multi-line dump of the node's state; fields after the fixed block appear only
		// when non-null, and every ServerInfo of vAllServers is listed with name, port and
		// address.
		ftype=(( Folder )this).getFolderType();

		str = "\n name        - "+lxFolderName+
			"\n folderType  - "+ftype+" ["+(( Folder )this).getFolderTypeAsString(ftype)+"]"+
			"\n owner       - "+(( Folder )this).getFolderOwner()+
			"\n readwrite   - "+(( Folder )this).getReadWrite()+
			"\n idnumber    - "+idnumber+
			"\n targettype  - "+targettype+
			"\n fixedIcon   - "+fixedIcon+
			"\n holder      - "+holder+
			"\n shortCut    - "+shortCut+
			"\n SingleExec  - "+bSingleExec+
			"\n bActive     - "+bActive+
			"\n remote      - "+bIsRemoteFolder+
			"\n hostname    - "+getRemoteHost()+
			"\n hostport    - "+getRemotePort()+
			"\n srvRef      - "+srvRef;
		if(bIsRemoteFolder==true) {
			str+="\n remote addr - "+getHostAndIP();
		}

		if(prevparent!=null) {
			str+="\n prevParent  - "+getPrevParent().lxFolderName;
		}
		if(oldParent!=null) {
			str+="\n oldParent   - "+oldParent.lxFolderName;
		}

		if(targetFrame!=null) {
				str+="\n targetFrame - "+targetFrame;
		}

		if(targetapplet!=null) {
				str+="\n targetapplet- "+targetapplet;
		}

		if(appletparameters!=null) {
				str+="\n appletparams- "+appletparameters;
		}

		if(bigiconurlasstring!=null) {
				str+="\n bigIcon     - "+bigiconurlasstring;
		}

		if(smalliconurlasstring!=null) {
				str+="\n iconOpen    - "+smalliconurlasstring;
		}

		if(iconcloseurlasstring!=null) {
				str+="\n iconClose   - "+iconcloseurlasstring;
		}

		if(((Folder)this).vAllServers !=null ) {

			lServers = ((Folder)this).vAllServers;
			for(i=0;i<lServers.size();i++) {

				ServerInfo defSrv;

				defSrv=((ServerInfo)lServers.elementAt(i));

				str+="\n ServerInfo  - "+defSrv;
				str+="\n    Name     - "+defSrv.getHostName();
				str+="\n    Port     - "+defSrv.getHostPort();
				str+="\n    Addr     - "+defSrv.getIPAddress();
			}
		}

		return(str);
	}

///////////////////////////////////////////////////////////////////////////////
	public int getWidth(String str) {

		StringTokenizer chain = new StringTokenizer(str,"|");

		// The width is the first separated field, e.g. "540|378|..." gives 540.
		return(Integer.parseInt(chain.nextToken()));
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean hasFixedIcon() {

		return fixedIcon;
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean hasShortCut() {

		return shortCut;
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean isAlreadyActive() {

		boolean bRetcode;

		bRetcode=false;

		// Without single execution the node never reports itself active, whatever bActive holds.
		if(bSingleExec==true) {

			bRetcode=bActive;
		}

		return bRetcode;
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean isFolderLocked() {

		boolean ilck;

		ilck=false;

		if(iLocked > 0) {

			ilck=true;
		}

		return( ilck);
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean isRemoteFolder( ) {

		return( bIsRemoteFolder );
	}

///////////////////////////////////////////////////////////////////////////////
	public String makeTitle( ) {

		String title;
		String profile;
		ConnectionFolder f = null;

		// Starts from the folder name; a ConnectionFolder uses its folder type text instead, and a
		// ConnectionMonitor still under its parent borrows the parent's connection profile.
		title = lxFolderName;
		if ( this instanceof ConnectionMonitor ) {
			ConnectionMonitor cm = (ConnectionMonitor)this;
			if ( cm.getPrevParent() == null ) {
				f = (ConnectionFolder)(this.getParentFolder());
			}
		}
		else if ( this instanceof ConnectionFolder ) {
			f = (ConnectionFolder)this;
			title = f.getFolderTypeAsString(f.getFolderType());
		}

		// Example: type text "Type", profile selection "Sel", host "h", port 1 gives "Type:Sel on
		// h[1]".
		if ( f != null && f.getConnectionProfile() != null ) {
			profile = f.getConnectionProfile().getProfileName();
			if ( profile != null ) {
				title = title + ":" + Profile.getSelectionName(profile);
			}
		}

		title += (" on " + getRemoteHost() + "[" + getRemotePort() + "]");

		return title;
	}

///////////////////////////////////////////////////////////////////////////////
	public void openFolder(int iOpenMode) {

		// Checks in order: detached node, open mode, open permission; any failing check ends the
		// call without action.
		if ( getPrevParent() != null ) return;
		if ( iOpenMode != SHOW_ONLY ) return;
		if ( openenabled == false ) return;

		if     (       targettype == TARGET_URL ) {
			// getLinkURL is called twice; the second call returns the URL cached by the first.
			if ( Opener != null && getLinkURL() != null ) {
				Opener.showDocument( getLinkURL(), "_blank");
			}
			else {
				// With no usable link, a Folder of type 15 clicks LxPortal.lmiConfig when it is
				// present.
				if ( this instanceof Folder ) {
					Folder f = (Folder)this;
					if ( f.getFolderType() == 15 ) {
						if ( LxPortal.lmiConfig != null ) {
							LxPortal.lmiConfig.doClick();
						}
					}
				}
			}
		}
		else if( targettype == TARGET_APPLET ) {
			// Applet loading is left to the registered listener; without one the request is
			// dropped.
			if ( fol != null ) {
				fol.loadApplet(((Folder)this));
			}
		}
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean setActive(boolean bOnOff) {

		boolean bRetcode;

		bRetcode=false;

		// When turning on, returns the previous state, so a first start returns false and a second
		// start returns true, letting the caller refuse a duplicate; turning off returns false.
		if(bSingleExec==true) {

			if(bOnOff==true) {

				bRetcode=bActive;
				bActive=true;
			}
			else {
				bActive=false;
			}
		}

		return bRetcode;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setAppletParameters(String appletparameters) {

		this.appletparameters = appletparameters;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setBigIcon(String imageURL) {

		bigiconurlasstring=imageURL;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setFolderLocked(boolean bOnOff) {

		// Nested locks need matching unlocks, e.g. two locks and one unlock leave the folder
		// locked; surplus unlocks are ignored.
		if(bOnOff==true) {

			iLocked++ ;
		}
		else {

			if(iLocked > 0) {
				iLocked-- ;
			}
		}

		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setHolder(boolean sW) {

		this.holder = sW ;
		// Keeps allowsChildren equal to the holder flag, which addChild checks.
		this.setAllowsChildren(holder);
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setIPAddress( String ipString ) {

		// Null input or a missing server is logged and ignored; otherwise the IP is written into
		// the shared ServerInfo, which by default is LxPortal.localServer.
		if (ipString==null) {

			LxmpUtils.ConsMesg("++ LxFolder.setIPAddress: f = "+lxFolderName+" -> null IP");
		}
		else if(srvRef==null) {

			LxmpUtils.ConsMesg("++ LxFolder.setIPAddress: f = "+lxFolderName+" -> null srvRef");
		}
		else {

			srvRef.setIPAddress( ipString );
		}

		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setIconClose( String imageURL ) {

		// With no small icon yet, the value becomes the small icon; a value equal to the small
		// icon clears the closed icon, so the two never hold the same string.
		if ( this.smalliconurlasstring == null ) {
			this.smalliconurlasstring = imageURL;
			this.iconcloseurlasstring = null;
		}
		else if(smalliconurlasstring.equals(imageURL)) {
			this.iconcloseurlasstring=null;
		}
		else {
			this.iconcloseurlasstring = imageURL;
		}

		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setIdNumber(int idnumber,
		int iSeqDeleted) {

		// Replaces the number taken from TestTree.maxposition in the constructor, together with
		// the delete sequence.
		this.idnumber = idnumber;
		this.iSeqDeleted = iSeqDeleted ;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean setLinkURL(String linkURLasstring) {

		boolean retval = false;

		// Returns true only when the string changes, and then clears the cached URL so getLinkURL
		// parses the new one.
		if(this.linkURLasstring==null || !this.linkURLasstring.equals(linkURLasstring)) {
			this.linkURLasstring = linkURLasstring;
			this.linkURL = null;
			retval = true;
		}
		return(retval);
	}

///////////////////////////////////////////////////////////////////////////////
	public void setLxFolderName(String lxFolderName) {

		this.lxFolderName = lxFolderName;
		setUserObject(lxFolderName);
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setLxToolTip(String lxToolTip ) {

		sToolTip=lxToolTip;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setOldParent( LxFolder oldParent ) {

		this.oldParent = oldParent;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setOpenEnabled(boolean openenabled) {

		this.openenabled = openenabled ;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setOpener(AppletContext Opener) {

		this.Opener = Opener ;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setOpenerListener(FolderOpenerListener fol) {

		this.fol = fol;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setPrevIndex(int index) {

		this.prevIndex=index;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setPrevParent(LxFolder prevparent) {

		this.prevparent = prevparent;
		// Each call, even with null, takes the next shared delete sequence number, read back
		// through getDeleteSequence.
		this.iSeqDeleted=(++TestTree.iSeqDeleted) ;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setServerReference( ServerInfo ref ) {

		srvRef = ref;

		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setShortCut(boolean shortCut){

		this.shortCut = shortCut;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setSingleExec(boolean bSingleExec){

		this.bSingleExec = bSingleExec;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setSmallIcon(String imageURL) {

		this.smalliconurlasstring = imageURL;
		// Clears the closed icon when it now equals the small icon, keeping the same rule as
		// setIconClose.
		if ( ( this.iconcloseurlasstring != null ) &&
		     ( this.iconcloseurlasstring.equals(this.smalliconurlasstring) ) ){
			this.iconcloseurlasstring = null;
		}
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setSubTitle(String line) {

		subTitle=line;

		// A null subtitle leaves the earlier tooltip in place.
		if ( subTitle != null )
			sToolTip = subTitle ;

		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setTargetApplet(String targetapplet) {

		this.targetapplet = targetapplet;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setTargetFrame( String frame ) {

		this.targetFrame = frame;
		return;
	}

///////////////////////////////////////////////////////////////////////////////
	public void setTargetType(int targettype) {

		this.targettype = targettype;
		return;
	}

// LxFolder
}
