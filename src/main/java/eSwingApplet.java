/*
 * Applet frame for hosted content that can pin its reported size, pick a border style, act on
 * minimize and close buttons in a title bar, and report connection details. It is rigid from
 * construction: setBounds, setLocation and setSize record position and size and report them as
 * minimum and preferred size. When not rigid, these calls defer to JApplet. setStyle with a title
 * turns on mouse handling, which hit-tests two button rectangles and passes clicks to the desktop
 * listener. Host, address, port and user queries come from the OutPost once one is set, otherwise
 * from LxPortal constants.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

public class eSwingApplet extends JApplet implements MouseListener, MouseMotionListener {

	public static final int TITLE_STYLE = 0;
	public static final int BLUNT_STYLE = 1;
	public static final int PLAIN_STYLE = 2;

	private long appleID;
	private int xPos;
	private int yPos;
	private Component menuBarPane;
	private LxActionListener treeMenuPane;
	private eDesktopListener desktopListener;
	private boolean rigid;
	private int Width;
	private int Height;
	private Dimension eDimension;
	private String Title = "Untitled";
	private int style;
	private Image offScreenPaint;
	private boolean bInitFailure;
	private JSObject scriptObject;
	private String[] appleParameters;
	private final int tBarHeight = 20;		// Title bar button geometry
	int minButtX;
	int clsButtX;
	int buttwidth = 16;
	int buttheight;
	int buttY = 6;
	private LxFolder lxFld;
	private OutPost op;
	// Cursor shapes
	Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);
	Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
	private static final boolean debugModeActive = false;
    
    public eSwingApplet() {
	super();
	appleID = 0;
	desktopListener = null;
	scriptObject = null;
	appleParameters = null;
	// Rigid sizing is on by default; setRigid(false) hands sizing back to JApplet.
	rigid = true;
	// Suppress the system event queue check on the root pane
	getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
	doLayout();
	lxFld = null;				// Default value
    }

    public eDesktopListener getDesktopListener() {
    	return desktopListener;
    }
    
    public LxFolder getFolder() {
    	return lxFld;
    }

    public String getHostAndIP() {
    	if(op == null) {
    		// Without an OutPost the applet counts as local and answers with the LxPortal
    		// defaults; getIPaddress falls back to the same host name.
    		return LxPortal.HOSTNAME;
		}
    	return op.getHostAndIP();
    }    

    public String getIPaddress() {
    	if(op == null) {
    		return LxPortal.HOSTNAME;
		}
    	return op.getIPAddress();
    }    
    
    public long getIndex() {
    	return appleID;
    }

    public Insets getInsets() {
		Insets i;
		if(style == TITLE_STYLE) {
	    	// Title style reserves the 20-pixel bar plus 5, giving a top inset of 25. Any style
	    	// value other than 0 or 1 falls through to zero insets.
	    	i = new Insets(tBarHeight+5,4,4,4);
		} else if(style == BLUNT_STYLE) {
	    	i = new Insets(4,4,4,4);
		} else {
	    	i = new Insets(0,0,0,0);
		}
		return i;
    }

	public Component getMenuBarPane() {
		return menuBarPane;
	}

    public Dimension getMinimumSize() {
	    if(rigid) {
	    	// Returns the dimension recorded by the last rigid setBounds call.
	    	return eDimension;
		} else {
	    	return super.getMinimumSize();
		}
    }

	public OutPost getOutPost() {
		return op;
	}
    
	public String getParameter (int i) {
		String s = null;
		if(appleParameters != null) {
	    	// Negative indexes are rejected along with ones past the end. Missing entries, and
	    	// entries that are blank after trimming, come back as null.
	    	if((i >= 0) && (i < appleParameters.length)) {
				s = appleParameters[i];
				if (s != null) {
					s = s.trim();
					if (s.length() <= 0) {
			    		s = null;
					}
				}
			}
	    }
		return s;
	}

    public Dimension getPreferredSize() {
    	if(rigid) {
	    	return eDimension;
		} else {
	    	return super.getPreferredSize();
		}
    }

    public String getRemoteHost() {
    	if(op == null) {
    		return LxPortal.HOSTNAME;
		}
    	return op.getRemoteHost();
    }
    
    public int getRemotePort() {
    	if(op == null) {
    		return LxPortal.HOSTPORT;
		}
    	return op.getRemotePort();
    }
    
    public JSObject getScriptObject() {
    	return scriptObject;
    }
    
    public String getTitle() {
    	return Title;
    }
    
    public LxActionListener getTreeMenuPane() {
    	return treeMenuPane;
    }
    
    public String getUserID() {
    	if(op == null) {
    		return LxPortal.USERID;
		}
    	return op.getUserID();
    }
    
    /** Returns whether the applet has flagged that it could not initialise itself
    properly, for example because of invalid parameters. */
    public boolean hasInitFailed() {
    	return bInitFailure;
    }

    public void invalidate() {
		super.invalidate();
		offScreenPaint = null;
	}
    
    public boolean isRemote() {
    	if(op == null) {
    		return false;
		}
    	return true;
    }
    
    public void mouseClicked(MouseEvent e) {}
    public void mouseDragged(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    
    public void mouseMoved(MouseEvent e) {
    	int x = e.getX();
    	int y = e.getY();
    	Cursor cs = cursorDefault;
    	// The hit tests use strict bounds, so with minButtX 100 only x from 101 to 115 counts.
    	// Both buttons share the same vertical band, between buttY and buttY plus buttheight.
    	if ( x > minButtX && x < minButtX + buttwidth && y > buttY && y < buttY + buttheight) {
    	    cs = cursorHand;
		} else if ( x > clsButtX && x < clsButtX + buttwidth && y > buttY && y < buttY + buttheight) {
		    cs = cursorHand;
		}
		setCursor(cs);
    }
    
    public void mousePressed(MouseEvent e) {}
    
    public void mouseReleased(MouseEvent e) {
	    // Releases that are popup triggers, and any release while no desktop listener is set,
	    // never minimize or close.
	    if(desktopListener == null || e.isPopupTrigger()) {
	    	return;
	    }
	    int x = e.getX();
	    int y = e.getY();
	    if ( x > minButtX && x < minButtX + buttwidth && y > buttY && y < buttY + buttheight) {
			desktopListener.minimizeCurrentContent();
	    } else if ( x > clsButtX && x < clsButtX + buttwidth && y > buttY && y < buttY + buttheight) {
			// Close asks the listener to unload content by this applet's index, which is 0 unless
			// setIndex changed it.
			desktopListener.unloadContent(appleID);
	    }
    }    

    public void paint(Graphics g) {
		// A null graphics context is skipped rather than passed to JApplet.
		if(g != null) {
	    	super.paint(g);
		}
    }

    public void setBounds(int x, int y, int width, int height) {
    	if(rigid) {
	    	xPos = x;
	    	yPos = y;
	    	Width = width;
	    	Height = height;
		    // While rigid, the recorded size becomes the reported minimum and preferred size.
		    eDimension = new Dimension(Width, Height);
	    	super.setBounds(xPos, yPos, Width, Height);
	    	validate();
		} else {
		    super.setBounds(x, y, width, height);
		}
    }

    public void setDesktopListener(eDesktopListener desktoplistener) {
    	desktopListener = desktoplistener;
    }
 
    public void setEnabled(boolean flag) {
		if ( flag)
	    	setForeground(SystemColor.controlText);
		else
	    	setForeground(SystemColor.textInactiveText);
		super.setEnabled(flag);
    }

	public void setFolder(LxFolder newLxFld) {
		lxFld = newLxFld;
	}
	
	public void setIndex(long i) {
    	appleID = i;
    }

  	/** Marks that the applet could not initialise itself properly,
  	 for example because of invalid parameters. */
  	public void setInitFailed() {
  		bInitFailure = true;
  	}    
    
    public void setLocation (int x, int y) {
    	if(rigid) {
	    	// Keeps the recorded size, so only the position changes; setSize likewise reuses the
	    	// recorded position.
	    	setBounds(x, y, Width, Height);
		} else {
		    super.setLocation(x,y);
		}
    }

    public void setMenuBarPane(Component component) {
    	menuBarPane = component;
    }

	public void setParameters(String[] p) {
		appleParameters = p;
	}
    
	public void setRemote(OutPost newOP) {
		op = newOP;
	}
	
	public void setRigid(boolean flag){
    	rigid = flag;
    }
 
	public void setScriptObject(JSObject jso) {
		scriptObject = jso;
	}
    
    public void setSize(int width, int height) {
    	if(rigid) {
	    	setBounds(xPos, yPos, width, height);
		} else {
		    super.setSize(width, height);
		}
    }

    public void setStyle(int s) {
    	// Captures the current bounds so later rigid setLocation calls keep this size.
    	Height = getBounds().height;
    	Width = getBounds().width;
		style = s;
    }

    public void setStyle(String title) {
    	Title = title;
    	Height = getBounds().height;
    	Width = getBounds().width;
		// Each call registers the applet as its own mouse listener again, so repeated calls
		// deliver each event more than once.
		addMouseListener(this);
		addMouseMotionListener(this);
    }

    public void setTitle(String n) {
    	Title = n;
    }
 
    public void setTreeMenuPane(LxActionListener actionlistener) {
    	treeMenuPane = actionlistener;
    }

	public void update(Graphics g) {
		if(g != null) {
	    	paint(g);
		}
	}
        
}
