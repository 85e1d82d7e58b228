/*
 * Panel that keeps a fixed reported size and paints itself through an off-screen image with an
 * optional tiled wallpaper and one-pixel border. It also stands in for an applet by holding a
 * context, a parameter array and a script object. Every constructor runs setDefaults, which places
 * it at the origin through setBounds. setLocation and setSize also route through setBounds, so the
 * stored position, size and reported dimension stay in step. It carries an index, a desktop
 * listener, a menu bar pane and a tree menu pane for other components to read back.
 */
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.SystemColor;

import netscape.javascript.JSObject;

public class ePanel extends Panel {

    private long panelID;
    private int xPos;
    private int yPos;
    private Component menuBarPane;
    private LxActionListener treeMenuPane;
    private eDesktopListener desktopListener;
    private int Width;
    private int Height;
    private final int defwidth = 5;
    private final int defheight = 5;
    private Dimension eDimension;
    private Font eFont;
    private boolean Border;
    /**
     * Zero insets by default; getInsets returns this same object, so layouts see whatever
     * setInsets last stored.
     */
    private Insets insets = new Insets(0,0,0,0);
    private Image offScreenPaint;
    private Image wallPaper = null;
	// Applet methods from Applet class
	private AppletContext appleContext;
    private String[] appleParameters;
    private JSObject scriptObject;

    public ePanel(LayoutManager layoutmanager, int width, int height, boolean flag) {
	super(layoutmanager);
    	panelID = 0;
       	desktopListener = null;
       	appleContext = null;
       	appleParameters = null;
       	scriptObject = null;
	Width = width;
	Height = height;
	setDefaults();
	// Border is assigned after setDefaults, so the first bounds call runs before the flag is set;
	// the flag is only read at paint time.
	Border = flag;
    }

    public ePanel(LayoutManager layoutmanager, boolean flag) {
    	super(layoutmanager);
    	panelID = 0;
       	desktopListener = null;
       	appleContext = null;
       	appleParameters = null;
       	scriptObject = null;
    	Width = defwidth;
    	Height = defheight;
    	setDefaults();
    	Border = flag;
    }

    public ePanel(int width, int height, boolean flag) {
    	panelID = 0;
       	desktopListener = null;
   		appleContext = null;
       	appleParameters = null;
       	scriptObject = null;
	Width = width;
	Height = height;
	setDefaults();
	Border = flag;
    }

    public ePanel(boolean flag) {
    	panelID = 0;
       	desktopListener = null;
       	appleContext = null;
       	appleParameters = null;
       	scriptObject = null;
    	Width = defwidth;
    	Height = defheight;
    	setDefaults();
    	Border = flag;
    }

    public ePanel() {
    	panelID = 0;
       	desktopListener = null;
       	appleContext = null;
       	appleParameters = null;
       	scriptObject = null;
    	Width = defwidth;
    	Height = defheight;
    	setDefaults();
    	Border = false;
    }

    public void destroy() {
    }

	public AppletContext getAppletContext() {
		return appleContext;
	}
    
    public eDesktopListener getDesktopListener() {
    	return desktopListener;
    }

    public long getIndex() {
    	return panelID;
    }

    public Insets getInsets() {
    	return insets;
    }

    public Component getMenuBarPane() {
    	return menuBarPane;
    }

    public Dimension getMinimumSize() {
    	return eDimension;
    }
    
		// These methods simulate the applet methods
    public String getParameter(int i) {
		String s = null;
		// Returns null when no array was set, the index is past the end, the entry is null, or the
		// entry is blank after trimming. For example, "  abc " yields "abc" and "   " yields null.
		if((appleParameters != null) && (i < appleParameters.length)) {
	    	s = appleParameters[i];
	    	if (s != null) {
			s = s.trim();
			if (s.length() < 1) {
		    	s = null;
			}
	    }
		}
		return s;	
	}
    
    public Dimension getPreferredSize() {
    	return eDimension;
    }

	public JSObject getScriptObject() {
		return scriptObject;
	}
    
    public LxActionListener getTreeMenuPane() {
    	return treeMenuPane;
    }

	public void init() {
	}

    public void invalidate() {
		super.invalidate();
		// Drops the buffered image reference; paint creates a fresh one on every call anyway.
		offScreenPaint = null;
	}

    public void paint(Graphics g) {
	super.paint(g);
	int xx = getBounds().width;
	int yy = getBounds().height;
	offScreenPaint = null;
	// A new buffer the full size of the panel is made on each paint and filled with the background
	// colour before anything else is drawn.
	offScreenPaint = createImage(xx, yy);
	Graphics og = offScreenPaint.getGraphics();
	if(og != null) {
	    og.setClip(0, 0, xx, yy);
	    og.setColor(getBackground());
	    og.fillRect(0, 0, xx, yy);
	    if(wallPaper != null) {
		int cx = wallPaper.getWidth(this);
		int cy = wallPaper.getHeight(this);
		// Tile counts are the whole images that fit, and the loops run one past them to cover the
		// remainder. A 250-pixel-wide panel with a 100-pixel image gives tilex 2 and draws columns
		// at x 1, 101 and 201.
		int tilex = xx / cx;
		int tiley = yy / cy;
		if(tilex < 1) tilex = 0;
		if(tiley < 1) tiley = 0;
		for(int tily=0; tily<tiley+1; tily++) {
		    for(int tilx=0; tilx<tilex+1; tilx++) {
			og.drawImage(
				     wallPaper,
				     1+(tilx*cx),
				     1+(tily*cy),
				     this
				     );
		    }
		}
	    }
	    if(Border) {
		og.setColor(SystemColor.windowBorder);
		// Subtracting one from width and height keeps the rectangle's right and bottom edges
		// inside the panel.
		og.drawRect(0, 0, getBounds().width - 1, getBounds().height - 1);
	    }
	}
	// The finished buffer reaches the screen in a single drawImage call.
	if(offScreenPaint != null) g.drawImage(offScreenPaint, 0, 0, null);
	if(og != null) og.dispose();
    }

	public void setAppletContext(AppletContext ac) {
		appleContext = ac;
	}
    
    public void setBounds(int x, int y, int width, int height) {
	xPos = x;
	yPos = y;
	Width = width;
	Height = height;
	eDimension = new Dimension(Width, Height);
	super.setBounds(xPos, yPos, Width, Height);
	// validate lays out the children again at the new size.
	validate();
    }

    private void setDefaults() {
	eFont = new Font("Dialog", Font.PLAIN, 11);
	xPos = 0;
	yPos = 0;
	// Resets the position to the origin; the font is created here but not applied to the panel.
	setBounds(xPos, yPos, Width, Height);
    }

    public void setDesktopListener(eDesktopListener desktoplistener) {
    	desktopListener = desktoplistener;
    }

    public void setEnabled(boolean flag) {
		if ( flag )
	    setForeground(SystemColor.controlText);
		else
	    setForeground(SystemColor.textInactiveText);
		super.setEnabled(flag);
    }

    public void setIndex(long i) {
    	panelID = i;
    }

    public void setInsets (Insets i) {
    	insets = i;
    }

    public void setLocation (int x, int y) {
	setBounds(x, y, Width, Height);
    }

    public void setMenuBarPane(Component component) {
    	menuBarPane = component;
    }

	public void setParameters(String[] p) {
		appleParameters = p;
	}
    
	public void setScriptObject(JSObject jso) {
		scriptObject = jso;
	}
    
    public void setSize(int width, int height) {
	setBounds(xPos, yPos, width, height);
    }

    public void setTreeMenuPane(LxActionListener actionlistener) {
    	treeMenuPane = actionlistener;
    }
    
    public void setWallPaper(Image img) {
    	wallPaper = img;
    }

    /**
     * Skips the default background clear and paints directly, since paint already fills the whole
     * area.
     */
    public void update(Graphics g)
	{
		paint(g);
	}

}
