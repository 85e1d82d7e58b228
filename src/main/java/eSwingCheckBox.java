/*
 * Swing check box locked to an 11-point Dialog font: getFont always returns it and setFont ignores
 * its argument.
 */
import java.awt.Font;

import javax.swing.JCheckBox;

public class eSwingCheckBox extends JCheckBox{
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
    private static boolean bFocus = true;
    public eSwingCheckBox(String label) {
    	super(label);
    	super.setFont(eFont);
    }
    public eSwingCheckBox(String label,boolean selected) {
    	super(label,selected);
    	super.setFont(eFont);
    }	
    /**
     * bFocus is static, so after one NoSuchMethodError every instance skips setFocusable.
     */
    public void focusWanted() {
        if( bFocus ) {
    	    try {
    	        setFocusable(true);
    	    }catch(NoSuchMethodError _nse){
    	        bFocus = false;
    	    }
    	}
    }
    public Font getFont() {
        return eFont;
    }
	// 이 컴포넌트의 폰트를 변경시키지 않는다.
    public void setFont(Font font) {
    }
}
