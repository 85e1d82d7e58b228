/*
 * Label with a fixed reported size: minimum and preferred size are the size it was last bounded
 * to. With explicit dimensions that size stays as given; otherwise setFont measures the text.
 * Every location or size change goes through setBounds, which records position and size and
 * rebuilds the reported dimension.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.SystemColor;

public class eLabel extends Label {
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private static final int defheight = 23;
    private static final int defwidth = 75;
    private Dimension eDimension;
    private Font eFont = new Font("Dialog", Font.PLAIN, 11);
    private boolean fixSize = false;
    private String labelName;

    public eLabel(String s, int width, int height) {
	super(s);
	labelName = s;
	// Set before setDefaults so the setFont call inside it keeps the caller's width and height
	// instead of measuring the text.
	fixSize = true;
	setDefaults(width, height);
    }

    public eLabel(String s) {
	super(s);
	labelName = s;
	setDefaults(defwidth, defheight);
    }

    public Dimension getMinimumSize() {
	return eDimension;
    }

    public Dimension getPreferredSize() {
	return eDimension;
    }

    public void setBounds(int x, int y, int width, int height) {
	xPos = x;
	yPos = y;
	Width = width;
	Height = height;
	eDimension = new Dimension(Width, Height);
	super.setBounds(xPos, yPos, Width, Height);
    }

    private void setDefaults(int width, int height) {
	Width = width;
	Height = height;
	setFont(eFont);
    }

    public void setEnabled(boolean flag) {
	if (flag)
	    setForeground(SystemColor.controlText);
	else
	    setForeground(SystemColor.textInactiveText);
	super.setEnabled(flag);
    }

    public void setFont(Font font) {
	if (!fixSize && labelName != null) {
	    FontMetrics fontMet = getFontMetrics(font);
	    Width = fontMet.stringWidth(labelName) + 5;
	    // The height adds the ascent to the line height. A font 14 pixels high with ascent 11
	    // gives 25, and a 40-pixel string gives width 45.
	    Height = fontMet.getHeight() + fontMet.getAscent();
	}
	super.setFont(font);
	setBounds((getBounds()).x, (getBounds()).y, Width, Height);
    }

    public void setLocation(int x, int y) {
	setBounds(x, y, Width, Height);
    }

    public void setSize(int width, int height) {
	setBounds(xPos, yPos, width, height);
    }

}
