/*
 * Button with a fixed size and font. Every change of position or size goes through setBounds. It
 * records the position and rebuilds the Dimension that both getMinimumSize and getPreferredSize
 * return. Any setFont call keeps the 11-point Dialog font.
 */
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;

// AWT twin of eSwingButton.
public class eButton extends Button {
	private int Width;
	private int Height;
	private int xPos;
	private int yPos;
	private Dimension eDimension;
	private static final int defwidth = 75;
	private static final int defheight = 23;
	private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
    public eButton(String paramString,int paramInt1,int paramInt2) {
		super(paramString);
		setDefaults(paramInt1,paramInt2);
    }
	public eButton(String label) {
		this(label,defwidth,defheight);
	}
	public eButton() {super();setDefaults(defwidth,defheight);}
	public Dimension getMinimumSize(){
		return eDimension;
	}	
	public Dimension getPreferredSize(){
		return eDimension;
	}
	public void setBounds(int x, int y, int width, int height){
		xPos = x;
		yPos = y;
		// The chained assignments store the new width and height, so a later setLocation keeps
		// this size and a later setSize keeps this position.
		eDimension = new Dimension(Width=width,Height=height);
		super.setBounds(xPos,yPos,Width,Height);
	}
	private void setDefaults(int paramInt1,int paramInt2){
		setBounds(0,0,paramInt1,paramInt2);
		super.setFont(eFont);
	}
    public void setFont(Font font) {
		super.setFont(eFont);
    }    
	public void setLocation(int x,int y){
	    setBounds(x,y,Width,Height);
	}
	public void setSize(int x,int y){
	    setBounds(xPos,yPos,x,y);
	}
}
