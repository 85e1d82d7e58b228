/*
 * A Panel that draws its text itself, wrapping it to its current width. paint splits the text at
 * line breaks. writeLabel then breaks each piece at the last space inside an estimated character
 * count and draws the lines at x 0, moving the baseline down by font height times gapHeight.
 * Drawing stops once a baseline reaches the height. The size given to setBounds becomes the
 * preferred and minimum size.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;

public class AWTWrappingLabel extends Panel {

	private int iWidth;

	private int iHeight;

	private int xPos;

	private int yPos;

	private Dimension dimension;

	/**
	 * Multiplier of the font height between successive baselines.
	 */
	private int gapHeight = 1;

	String label;
	private Color panelColor = new Color(0,255,0);

	/**
	 * x and y are used as width and height, and the panel is placed at 0,0.
	 */
	public AWTWrappingLabel(String ssLabel, int x, int y)
    {
		label = ssLabel;
		this.setLayout(new FlowLayout());
		iWidth = x;
		iHeight = y;
		this.setBounds(0,0, iWidth, iHeight);
	    repaint();
		validate();
	}
	
	public AWTWrappingLabel(String ssLabel)
    {
		label = ssLabel;
		this.setLayout(new FlowLayout());
		repaint();
		validate();
	}

	public Font getFont()
	{
		return super.getFont();
	}

	public int getGapHeight()
	{
		return gapHeight;
	}

	public Dimension getMinimumSize() 
	{
		return dimension != null ? dimension : super.getMinimumSize();
	}

	public String getName() 
	{
		return super.getName();
	}

	public Dimension getPreferredSize() 
	{
		return dimension != null ? dimension : super.getPreferredSize();
	}

	public String getTextValue() 
	{
		return label;
	}

	public boolean isEnabled() 
	{
		return super.isEnabled();
	}

	public void paint(Graphics g) 
    {
		super.paint(g);
		
		iWidth = getBounds().width;
	    iHeight = getBounds().height;
		int i = 0; // Start Pos des 1. Substring
		int gapY = 0;
		int j;

	    int fontH = getFontMetrics(getFont()).getHeight()	;
		gapY = (gapY + fontH);

		// The stored text itself is changed, so a \r\n pair becomes two consecutive newlines.
		if (label.indexOf("\r") != -1) label = label.replace('\r', '\n');
		
		// erst mal an Zeilenumbruechen teilen
		j = label.indexOf("\n");
		if (j != -1) 
        {
			while (j != -1) 
            {
				gapY = writeLabel(g, label.substring(i, j), gapY);
				i = j + 1;
				j = label.indexOf("\n", i);
				// aufeinanderfolgende Zeilenumbrueche ergeben Leerzeilen
				while ((j == i) ) 
                {
					gapY = gapY + (fontH*gapHeight);
					i++;
					j = label.indexOf("\n", i);
					if ((j == i) ) 
                    {
						i++;
						j = label.indexOf("\n", i);
					}
				}
				j = label.indexOf("\n", i);
				// Splitting stops when one more line would pass the bottom; the tail after the
				// last break is drawn only if it still fits.
				if ((gapY + fontH*gapHeight) > iHeight) j = -1;
			}
			if ((i <= label.length()) &&((gapY + fontH*gapHeight) <= iHeight))
            {
				writeLabel(g, label.substring(i, label.length()), gapY);
			}
		} else
        {
			writeLabel(g, label, gapY);
		}
	}

    /**
     * Returns the baseline below the last drawn line; iWidth must be non-zero, as it is a divisor.
     */
    public int writeLabel(Graphics g, String label, int gapY) 
    {
		Font font = this.getFont();
		String tempLabel;
		char[] ffc = label.toCharArray();
		int k = 0;
		int breite =0;
		int start = 0;
		int end = 0;

		FontMetrics fm = getFontMetrics( font );
		
		if (label.length()>1)
			breite = fm.charsWidth( ffc, 0, label.length()-1 );
		else
			breite = 1;
		
		// newrest rounds breite/iWidth up. breite measures all but the last character, and end
		// scales the length to one line. Example: 40 characters measuring 400 pixels in a
		// 150-pixel width give newrest 3 and end 15.
		double rest=breite/iWidth;
		int newrest = 0;
		int fontH = fm.getHeight()	;

		if ( (breite%iWidth) != 0 ) 
			newrest = (int)rest+1;
		else
			newrest = (int)rest;
			
		// Anzahl Zeichen, die ungefaehr in eine Zeile passen
		if ((label.length()/newrest)!= 0)
			end=(int)label.length()*iWidth/breite;
		else
            end = 0;
        
		if (newrest>0) 
        {
			while (start < (label.length())) 
            {
				boolean cont = true;
				boolean skipped = false;
				// Example with end 7 and "hello world foo": "hello w" is cut at its last space to
				// "hello", and start stops at that space. " world " loses its leading space, ends
				// in a space, is drawn whole, and start moves to 12. "foo" is the last line.
				if (start+end<=label.length()-1) 
                {
					tempLabel = label.substring(start, start + end);
					if ( tempLabel.indexOf(" ")==0 ) 
                    {
						tempLabel = tempLabel.substring(1, tempLabel.length());
						++start;
						skipped = true;
					}

					if ( tempLabel.lastIndexOf(" ")==tempLabel.length()-1 ) 
                    {
						if (skipped) --start;
					} else 
                    {
						k = tempLabel.lastIndexOf(" ");
						if (k == -1)
						{
							if (skipped) --start;
						} else
						{
							tempLabel = tempLabel.substring(0, k);
							start = start + k;
							cont = false;
						}
					}
				} else 
                {
					tempLabel = label.substring(start, label.length());
					if ( tempLabel.indexOf(" ")==0 ) 
                    {
						tempLabel = tempLabel.substring(1, tempLabel.length());
					}
					cont = true;
				}
					
				if (tempLabel != null) g.drawString(tempLabel, 0, gapY);
				gapY = gapY + fontH*gapHeight;
				if (gapY >= iHeight) start = label.length()+1;
				if (cont == true) start = start+end;
			}
		} else 
        {
			tempLabel = label;
			if ( tempLabel.indexOf(" ")==0 ) 
            {
				tempLabel = tempLabel.substring(1, tempLabel.length());
			}
			if (tempLabel != null) g.drawString(tempLabel, 0, gapY);
		}
		return gapY;
	}

	/**
	 * setLocation and setSize also route through here, keeping stored fields and the reported size
	 * in step.
	 */
	public void setBounds(int x, int y, int width, int height) 
    {
		this.xPos=x;
		this.yPos=y;
		this.iWidth=width;
		this.iHeight=height;
		dimension=new Dimension(width, height);
		super.setBounds(x,y,width,height);
	}

	public void setEnabled(boolean value) 
    {
		if (value) 
        {
			setForeground(SystemColor.controlText);
		} else 
        {
			setForeground(SystemColor.textInactiveText);
		}
		super.setEnabled(value);
		validate();
	}

	public void setFont(Font font) 
    {
		super.setFont(font);
		repaint();
	}

	public void setGapHeight(int value) 
    {
		this.gapHeight = value;
		repaint();
	}

	public void setLocation(int x, int y) 
    {
		xPos=x;
		yPos=y;
		setBounds(xPos,yPos,iWidth,iHeight);
	}

	public void setName(String name) 
    {
		super.setName(name);
	}

	public void setSize(int width, int height) 
    {
		dimension=new Dimension(width, height);
		setBounds(xPos,yPos, width, height);
	}

	public void setTextValue(String label) 
    {
		this.label = label;
		repaint();
	}
}
