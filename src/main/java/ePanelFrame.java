/*
 * Panel drawn as an etched group box with an optional title set into its top edge. paint draws a
 * dark shadow outline, then a white outline offset by one pixel, leaving a gap in the top line for
 * the title text. Insets of 15 at the top and 5 elsewhere keep child components clear of the
 * outline and title. Size changes go through setBounds, so the reported size follows the bounds.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.SystemColor;

public class ePanelFrame extends Panel {
   
    private int Width;
    private int Height;
    private static final int defwidth = 5;
    private static final int defheight = 5;
    private Dimension eDimension;
    private int xPos;
    private int yPos;
    private Font eFont = new Font("Dialog", Font.PLAIN, 11);
    private ePanel innerPanel;
    private FontMetrics eFontMet;
    private String Title;

    public ePanelFrame(LayoutManager layoutmanager, int width, int height, String name) {
	super(layoutmanager);
	Title = name;
	setDefaults(width, height);
    }

    public ePanelFrame(LayoutManager layoutmanager, String name) {
	super(layoutmanager);
	Title = name;
	setDefaults(defwidth, defheight);
    }

    public ePanelFrame(int width, int height, String name) {
	Title = name;
	setDefaults(width, height);
    }

    public ePanelFrame(String name) {
	Title = name;
	setDefaults(defwidth, defheight);
    }

    public ePanelFrame() {
         setDefaults(defwidth, defheight);
    }

    public Insets getInsets() {
        return new Insets(15, 5, 5, 5);
    }

    public Dimension getMinimumSize() {
        return eDimension;
    }

    public Dimension getPreferredSize() {
        return eDimension;
    }

    public void paint(Graphics g) {
	super.paint(g);
	eFontMet = g.getFontMetrics();
	int textWidth = (Title == null) ? 0 : eFontMet.stringWidth(Title);
        int xx = 10;
        int yy = 10;
	// The top line runs at half the font's maximum ascent so it passes through the title; an
	// ascent of 12 puts it at y 6.
	int centre = (eFontMet.getMaxAscent()) / 2;
	g.setColor(SystemColor.controlShadow);
	// Shadow lines first
	g.drawLine(0, centre, 0, (getBounds().height) - 1);
	g.drawLine(1, (getBounds().height) - 2, (getBounds().width) - 2, (getBounds().height) - 2);
	g.drawLine((getBounds().width) - 2, centre + 1, (getBounds().width) - 2, (getBounds().height) - 2);
	if (Title  ==  null)
	    g.drawLine(0, 0, (getBounds().width) - 2, 0);
	else {
	    g.drawLine(0, centre, xx - 4, centre);
	    // The gap spans from x 6 to x 13 plus the title width, so a 50-pixel title leaves the line
	    // broken between 6 and 63.
	    g.drawLine(xx + textWidth + 3, centre, (getBounds().width) - 2, centre);
	}
	// Now white lines offset by one for an etched 3D effect
	g.setColor(Color.white);
	g.drawLine(1, centre + 1, 1, (getBounds().height) - 3);
	g.drawLine(0, (getBounds().height) - 1, (getBounds().width) - 1, (getBounds().height) - 1);
	g.drawLine((getBounds().width) - 1, centre, (getBounds().width) - 1, (getBounds().height) - 1);
	if (Title  ==  null)
	    g.drawLine(1, 1, (getBounds().width) - 3, 1);
	else {
	    g.drawLine(1, centre + 1, xx - 4, centre + 1);
	    g.drawLine(xx + textWidth + 3, centre + 1, (getBounds().width) - 3, centre + 1);
	    // Put the text in
	    g.setColor(SystemColor.controlText);
	    // The title's baseline sits at y 10, 10 pixels in from the left, independent of the centre
	    // line.
	    g.drawString(Title, xx, yy);
	}
    }

    public void setBounds(int x, int y, int width, int height) {
	xPos = x;
	yPos = y;
	Width = width;
	Height = height;
	eDimension = new Dimension(Width, Height);
	super.setBounds(xPos, yPos, Width, Height);
	validate();
    }

    private void setDefaults(int width, int height)
    {
	// The font is applied before sizing and becomes the component font that paint's graphics
	// measure the title with.
	setFont(eFont);
	setBounds(0, 0, width, height);
    }

    public void setEnabled(boolean flag) {
	if ( flag )
	    setForeground(SystemColor.controlText);
	else
	    setForeground(SystemColor.textInactiveText);
	super.setEnabled(flag);
    }

    public void setLocation (int x, int y) {
	setBounds(x, y, Width, Height);
    }

    public void setSize(int width, int height) {
	setBounds(xPos, yPos, width, height);
    }

    public void setTitle(String name)
    {
	// Only stores the title; the new text shows on the next paint.
	Title = name;
    }

}
