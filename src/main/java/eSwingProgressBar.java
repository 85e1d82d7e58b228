import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

/**
 * Panel drawn as a sunken progress bar; the fill and the percentage text change only through
 * progress, setComplete and reset.
 */
public class eSwingProgressBar extends JPanel{
	private Color fillColor = Color.blue;
	private Color fillBackColor = Color.red;
	private FontMetrics fm;
	private Font eFont;
	final int defwidth = 75;
	final int defheight = 20;
	final int defstep = 1;
	private int Width;
	private int Height;
	private int Step;
	private int totalStepWidth = 0;
	private int totalSteps = 1;
	private int xPos;
	private int yPos;
	private int txtX;
	private int txtY;
	private Dimension eDimension;
	// 입력된 step에 대한 percentage 표시
	private int percentage;
	private String percentComplete = "";
	private boolean pFlg = true; // Percent Flag
	public eSwingProgressBar(int w,int h, boolean percentageFlag) {
		this(w,h);
		pFlg = percentageFlag;
	}
	public eSwingProgressBar( int w, int h ) {
		super();
		Width = w;
		Height = h;
		setDefaults();
	}
	public eSwingProgressBar() {
		super();
		Width = defwidth;
		Height = defheight;
		setDefaults();
	}
	public Dimension getMinimumSize(){
		return eDimension;
	}	
	public Dimension getPreferredSize(){
		return eDimension;
	}
	public boolean isComplete() {
		return (percentage >= 100 ) ? true : false;
	}
	public void paint( Graphics graphics ){
		super.paint(graphics);

		int containerWidth = this.getBounds().width;
		int containerHeight= this.getBounds().height;
		graphics.setColor(SystemColor.control);
		graphics.draw3DRect(0,0,containerWidth - 1, containerHeight - 1, false);

		// north and west shadow/dark color
		graphics.setColor(SystemColor.controlDkShadow);
		graphics.drawLine(1,1,containerWidth - 2,1);
		graphics.drawLine(1,1,1,containerHeight - 2);

		// south and east shadow/dark color
		graphics.setColor(SystemColor.controlShadow);
		graphics.drawLine(containerWidth-2,1,containerWidth-2,containerHeight-2);
		graphics.drawLine(1,containerHeight-2,containerWidth-2,containerHeight-2);

		// progress bar background box
        graphics.setColor(fillBackColor);
		// The 3-pixel margin on each side, hence Width-6, keeps the fill inside the bevel lines.
		graphics.fillRect(3, 3, containerWidth-6, containerHeight-6);

		// progress step bar
		graphics.setColor(fillColor);
		graphics.fillRect(3, 3, totalStepWidth, containerHeight-6);
		// print percentage
		if( pFlg ) {
			graphics.setColor(Color.white);
			graphics.drawString(percentComplete, txtX, txtY);
		}
	}// end paint
	/**
	 * inc is the current position out of totalSteps, not an increment. Values above totalSteps are
	 * clamped, and a width that does not grow returns without repainting, so the bar never shrinks
	 * until reset.
	 */
	public void progress(int inc){
		/*
		   1. 만약 입력값이 총합보다 크다면 총합으로 반환한다.
		   2. 이 부분부터가 1과 결합되었으면 문제가 많을 것이다.
		      왜냐하면 막대의 범위가 단계의 값에 따라 다르게 나오게 되기때문이다.
		   3. 따라서 "너비(가로) X 현재+총합의1/2-1(path way size) 를 총합"으로 나눈 값으로 처리한다.
		   4. 여기서 path way 의 크기 때문에 최대 99%가 나오게 되는 것이다.
		   예> 0~100, 100~200, 200~300 ... 이와 같이 100s단위면 100 path of way가 된다.
		       50~120, 25~60, 2~56 .... 이와 같이 skip의 형태로 오면 increase 값에 따라 경로의 크기가 변한다.
		*/
		// 단계 총합보다 크다면 총합으로 만든다.( 100% 방지 )
		if( inc > totalSteps ) inc = totalSteps;
		// program flow
		int nowProgressBarWidth = (Width-6) * (inc) / totalSteps;
		// out of progress width
		if( nowProgressBarWidth <= totalStepWidth ) return;
		// Rounding example: with totalSteps 3 and inc 2, (200+1-1)/3 gives 66; at inc 3 it gives
		// 100, which is lowered to 99 so only setComplete shows 100%.
		if( pFlg ) {
			// xxx 바로 100%이면 99%로 만들어 버린다.
			percentage = (inc*100 + totalSteps/2 - 1) / totalSteps;
			// 100 path of way
			if( percentage >= 100 ) percentage = 99;
			percentComplete = new StringBuffer().append(percentage).append("%").toString();
			// Centres the text in the inner area; setComplete and setDefaults use the same
			// formula.
			txtX = (Width-6)/2 - fm.stringWidth(percentComplete)/2;
			txtY = (Height-6)/2 + (fm.getHeight()+3)/2;
		}
		// repaint
		totalStepWidth = nowProgressBarWidth;
		repaint();
	}// end progress
	public void reset() {
		totalStepWidth = 0;
		// totalSteps goes back to 1, so setStep must be called again before the next run.
		totalSteps = 1;
		percentage = 0;
        percentComplete = "0%";
		repaint();
	}
	public void setBounds(int x, int y, int width, int height){
		// Sizes below 75 by 20 are raised to those minimums.
		if( width < defwidth ) width = defwidth;
		if( height < defheight) height = defheight;
		xPos = x;
		yPos = y;
		Width = width;
		Height= height;
		eDimension = new Dimension(Width,Height);
		super.setBounds(xPos,yPos,Width,Height);
	}
	public void setComplete() {
		percentage = 100;
		if( pFlg ) {
			percentComplete = "100%";
			txtX = (Width-6)/2 - fm.stringWidth(percentComplete)/2;
			txtY = (Height-6)/2 + (fm.getHeight()+3)/2;
		}	
		totalStepWidth = Width-6;
		repaint();
	}
	private void setDefaults(){
		setBackground(SystemColor.window);
		eFont = new Font("Dialog", Font.BOLD, 11);
		fm = getFontMetrics(eFont);
		xPos = 0;
		yPos = 0;
		// 전체 bar 의 사이즈를 결정
		setBounds(xPos,yPos,Width,Height);
		// print percentage at center(width,height) of progress bar
		if( pFlg ) {
			percentComplete = "0%";
			txtX = (Width-6)/2 - fm.stringWidth(percentComplete)/2;
			txtY = (Height-6)/2 + (fm.getHeight()+3)/2;
		}
	}
	public void setLocation(int x,int y){
	    setBounds(x,y,Width,Height);
	}
	public void setSize(int x,int y){
	    setBounds(xPos,yPos,x,y);
	}
	public void setStep(int step){
		// Zero or negative steps become 1, which keeps the divisions in progress defined.
		if( step <= 0 ) step = 1;
		totalSteps = step;
	}
	public void setStepColor(Color newColor){
		fillColor = newColor;
	}
	// Paints directly without clearing the background first.
	public void update( Graphics graphics ){ paint(graphics);}
}
