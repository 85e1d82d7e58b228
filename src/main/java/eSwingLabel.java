import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;

public class eSwingLabel extends JLabel{
	private boolean fixSize = false;
	private int Width;
	private int Height;
	private int xPos;
	private int yPos;
	private String LabelName;
	private Dimension eDimension;
	private static final int defwidth = 75;
	private static final int defheight = 23;
	private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
    private static boolean bFocus = true;
    public eSwingLabel(String labelname,int w, int h) {
        super(labelname);
        LabelName = labelname;
        fixSize = true; // lable의 width, height 값을 고정시킨다.
		setDefaults(w,h);
	}
	public eSwingLabel(String labelname) {
		super(labelname);
		LabelName = labelname;
		setDefaults(defwidth,defheight);
	}
	public void dontWantFocus(){
	    if( bFocus ) {
    	    try {
        	    setFocusable(false);
            }catch(NoSuchMethodError _nse){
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
		/** JLabel은 insets값을 가지지 않는다.
		 * JLable은 label size를 text size + insets size로 고정한다.
		 * set font를 할 때 fixSize를 확인하여 text가 길더라도 label의 
		 * 크기를 유지한다. 따라서 다른 컴포넌트와 일관성이 유지되는 것이다.
		 */
		setToolTipText(LabelName);
		xPos = yPos = 0;
		Width = paramint1;
		Height = paramint2;
		// setFont runs last so it can replace Width and Height with a size based on the text when
		// fixSize is false; the values above only survive for fixed labels.
		setFont(eFont);
		dontWantFocus();
    }
    // Recompute the label size from the font unless the size is fixed.
    public void setFont(Font font) {
        super.setFont(font);
        // Guards any call made before the constructor assigns LabelName; such calls keep the
        // current size.
        if( !fixSize && LabelName != null ) {
            FontMetrics fontmetrics = this.getFontMetrics(font);
            // Example: a 60-pixel string gives a width of 65; the height is the line height plus
            // the ascent.
            Width = fontmetrics.stringWidth(LabelName)+5;
            Height = fontmetrics.getHeight()+fontmetrics.getAscent();
    	}
		// getBounds keeps the current position, so only the size changes here.
		setBounds(getBounds().x,getBounds().y,Width,Height);
    };
	public void setLocation(int x,int y){
	    setBounds(x,y,Width,Height);
	}
	public void setSize(int x,int y){
	    setBounds(xPos,yPos,x,y);
	}
}
