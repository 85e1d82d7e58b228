/*
 * Swing panel drawn as an etched group frame, with an optional title set into its top edge. Insets
 * of 15 on top and 5 on the other sides keep child components off the frame lines and the title,
 * and setInsets replaces them. The font is fixed at 11-point Dialog, and paint measures the title
 * with the font metrics of the graphics it is given.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.JPanel;

public class eSwingPanelFrame extends JPanel{
	private FontMetrics eFontMet;
	private Insets curInsets;
	private String Title;
	private static final int defwidth = 5;
	private static final int defheight = 5;
	private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
	public eSwingPanelFrame() {
		this(defwidth,defheight,null);
	}
	public eSwingPanelFrame(int paramInt1,int paramInt2,String paramTitle) {
		super();
		curInsets = new Insets(15,5,5,5);
		Title = paramTitle;
		setDefaults(paramInt1,paramInt2);
	}
	public eSwingPanelFrame(LayoutManager layoutmanager,int paramInt1,int paramInt2,String paramTitle) {
		super(layoutmanager);
		curInsets = new Insets(15,5,5,5);
		Title = paramTitle;
		setDefaults(paramInt1,paramInt2);
	}
	public eSwingPanelFrame(LayoutManager layoutmanager,String paramTitle) {
		this(layoutmanager,defwidth,defheight,paramTitle);
	}
    public eSwingPanelFrame(String paramTitle) {
        this(defwidth,defheight,paramTitle);
    }
	public Insets getInsets(){
		return curInsets;
	}
	
	public void paint(Graphics newgraphics) {
		super.paint(newgraphics);  
		// The top frame line sits at half the maximum ascent, so it runs through the middle of the
		// title text; with no title, FontSx is 0.
		eFontMet = newgraphics.getFontMetrics();
		int FontSx = Title == null ? 0 : eFontMet.stringWidth(Title);
		int FontSy = eFontMet.getMaxAscent()/2;
		int FontEx = 10;
		int FontY = 10;
		newgraphics.setColor(SystemColor.controlShadow);
		// came lifted
		newgraphics.drawLine(0,FontSy,0,getBounds().height-1);
		newgraphics.drawLine(1, getBounds().height - 2, getBounds().width - 2,
				getBounds().height - 2);
		newgraphics.drawLine(getBounds().width-2,FontSy+1,
				getBounds().width-2, getBounds().height-2);
		// With a title, the top line is split around it, running from x 0 to 6 and from
		// FontEx+FontSx+3 to the right edge; for example, a 40-pixel title leaves a gap from 6 to
		// 53.
		if( Title == null ) {
			newgraphics.drawLine(0,0,getBounds().width-2,0);
		}else{
			newgraphics.drawLine(0,FontSy,FontEx-4,FontSy);
			newgraphics.drawLine(FontEx + FontSx+3,FontSy,
				getBounds().width-2,FontSy);
		}// if-else
		// The white lines are drawn one pixel right of and below the matching shadow lines, which
		// gives the etched look.
		newgraphics.setColor(Color.white);
		// face lifted
		newgraphics.drawLine(  1,FontSy+1, 
					1,getBounds().height-3);
		newgraphics.drawLine(0,getBounds().height-1,
				getBounds().width-1,getBounds().height-1);
		newgraphics.drawLine(getBounds().width-1,FontSy,
				getBounds().width-1,getBounds().height-1);
		if( Title == null ) {
			newgraphics.drawLine(1,1,
						getBounds().width-3,1);
		}else{
			newgraphics.drawLine(1,FontSy+1,FontEx-4,FontSy+1);
			newgraphics.drawLine(FontEx + FontSx + 3, FontSy + 1, 
				getBounds().width-3,FontSy+1);
			newgraphics.setColor(SystemColor.controlText);
			// The baseline is at 10, so the text sits inside the 15-pixel top inset.
			newgraphics.drawString(Title,FontEx,FontY);
		}// if-else
	}// paint
	private void setDefaults(int paramInt1,int paramInt2){
		super.setFont(eFont);
		setBounds(0,0,paramInt1,paramInt2);
	}
	public void setEnabled(boolean paramboolean){
		if(paramboolean)
			setForeground(SystemColor.controlText);
		else
			setForeground(SystemColor.textInactiveText);
		super.setEnabled(paramboolean);
	}

	// 이 컴포넌트의 폰트를 변경시키지 않는다.
    public void setFont(Font font) {
		super.setFont(eFont);
  }
	
	public void setInsets(Insets insets){
		this.curInsets = insets;
	}
}
