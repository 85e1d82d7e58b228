/*
 * Swing combo box, 75 by 20 by default, that stores its own size and position and locks its font
 * to 11-point Dialog. setLocation and setSize both go through setBounds, so the minimum and
 * preferred size match the last bounds set through these methods.
 */
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComboBox;

public class eSwingComboBox extends JComboBox{
	private int Height;
	private int xPos;
	private int yPos;
	private int Width;
	private Dimension eDimension;
    private static boolean bFocus = true;
	private static final int defwidth = 75;
	private static final int defheight = 20;
	private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
	public eSwingComboBox(){this(defwidth,defheight);}
    public eSwingComboBox(int paramInt1,int paramInt2){
	    super();
	    setDefaults(paramInt1,paramInt2);
    }
	/**
	 * A failed setFocusable call clears the shared static bFocus, so later instances do not try it
	 * again.
	 */
	public void dontWantFocus(){
	    if( bFocus ) {
	        try {
                setFocusable(false);
            }catch(NoSuchMethodError nsme){
                bFocus = false;
            }
        }
	}
	public Dimension getMinimumSize(){
		return eDimension;
	}
	public Dimension getPreferredSize(){
		return eDimension;
	}
	public void setBounds(int x, int y, int width, int height){
		xPos = x;
		yPos = y;
		eDimension = new Dimension(Width=width,Height=height);
		super.setBounds(xPos,yPos,Width,Height);
	}
	private void setDefaults(int paramint1,int paramint2){
		super.setDoubleBuffered(true);
		setBounds(0,0,paramint1,paramint2);
		super.setFont(eFont);
	}
	// 이 컴포넌트의 폰트를 변경시키지 않는다.
    public void setFont(Font font) {
		super.setFont(eFont);
    }
	public void setLocation(int x,int y){
	    setBounds(x,y,Width,Height);
	}
	/**
	 * Keeps the stored position; for example, setSize(120,20) on a box at 10,5 calls
	 * setBounds(10,5,120,20).
	 */
	public void setSize(int x,int y){
	    setBounds(xPos,yPos,x,y);
	}
}
