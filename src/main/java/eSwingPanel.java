import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import netscape.javascript.JSObject;

public class eSwingPanel extends JPanel{
	private Component menuBarPane;
	// treemenu를 수정못한다.
	private LxActionListener treeMenuPane;
	// application의 desktop에 대한 참조값을 가지고 있다.
	private eDesktopListener desktopListener = null;
	// panel을 이용하는 application의 index
	private long panelID = 0;
	private boolean Border;
	private Image wallPaper = null;
	private static final int defwidth = 5;
	private static final int defheight = 5;
	private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
	/**
	 * background이미지가 그려질 동안 아래의 containment가 침식되어
	 * 모양에 맞지 않게 보이는 것을 해결하기 위한 잔머리 insets
	 */
	private Insets insets = new Insets(0,0,0,0);
	/** 
	 * panel이 applet으로 보여질 때 사용하는 변수들.
	 */
	private AppletContext appleContext = null;
	private String[] appleParameters = null;
	private JSObject scriptObject = null;
	public eSwingPanel(LayoutManager layoutmanager,int width,int height,boolean border) {
		super(layoutmanager);
		setDefaults(width,height);
		Border = border;
		
	}
    public eSwingPanel(LayoutManager layoutmanager,boolean border) {
		super(layoutmanager);
		setDefaults(defwidth,defheight);
		Border = border;
		if( Border ) super.setBorder(new LineBorder(Color.black));
	}
	public eSwingPanel(int paramInt1,int paramInt2,boolean border) {
		super(new FlowLayout());
		setDefaults(paramInt1,paramInt2);
 		Border = border;
	}
	public eSwingPanel(boolean border) {
		super(new FlowLayout());
		setDefaults(defwidth,defheight);
		Border = border;
	}
    public eSwingPanel() {
		super(new FlowLayout(FlowLayout.LEFT,defwidth,defheight));
		setDefaults(defwidth,defheight);
		Border = false;
	}
	/**
	 * panel 이  applet에 의해 사용될 때 getParameter를 통해 parameter값을
	 * 얻어오기 때문에 본 panel에서 가져가 사용할 수 있다.
	 */
	public AppletContext getAppletContext(){
		return appleContext;
	}
	/**
	 * Application의 desktop에 대한 참조값을 반환한다.
	 * @return Application desktop
	 */ 
	public eDesktopListener getDesktopListener(){
		return desktopListener;
	}
	/**
	 * 본 panel을 이용하고 있는 application들 중에 본 panel을 reference로 가지고 있는
	 * application의 ID를 return한다.
	 * @return ID of client applications.
	 */
	public long getIndex(){
		return panelID;
	}
	public Insets getInsets(){
		return insets;
	}
	/** menu bar panel을 return.
	 * ?Property File의 menuBarPane parameter에 선언된  panel을 object reflect하여 생성한
	 * 길이가 0인 vertical panel을 만들어 return
	 */
	public Component getMenuBarPane(){
		return menuBarPane;
	}

	/**
	 * 본 panel이 applet에 의해 사용될 때 HTML의 setting된 값을 reference할 수 있도록
	 * 특정 thread에서 호출된다. 
	 * @param paramNumber nth setting value (0,1,....,n)
	 * @return "name=value" formatted parameter 중에서 "value"
	 */
	public String getParameter(int paramNumber) {
		String parameterValue = null;
		if( appleParameters != null && paramNumber>=0 && paramNumber<appleParameters.length ){
			parameterValue = appleParameters[paramNumber];
			if( parameterValue != null ){
				parameterValue = parameterValue.trim();
				if( parameterValue.length() <= 0 ) 
					parameterValue = null;
			}//end if
		}//end if
		return parameterValue;
	}
	public JSObject getScriptObject(){
		return scriptObject;
	}
	// 다른 객체가 본 panel을 reference하고 있을 경우.
	public LxActionListener getTreeMenuPane(){
		return treeMenuPane;
	}
	public void paint(Graphics newgraphics) {
		super.paint(newgraphics);
		if( wallPaper != null ) {
			int containerWidth = this.getBounds().width;
			int containerHeight= this.getBounds().height;
			int wallPaperWidth = wallPaper.getWidth(this);
			int wallPaperHeight= wallPaper.getHeight(this);
			int countW = containerWidth / wallPaperWidth;
			int countH = containerHeight/ wallPaperHeight;
			if( countW < 0 ) countW = 0;
			if( countH < 0 ) countH = 0;
			for( int yPos = 0 ; yPos < countH+1 ; yPos++ ){
				for( int xPos = 0 ; xPos < countW+1 ; xPos++ ){
					newgraphics.drawImage(wallPaper,(xPos*wallPaperWidth)+1,
					(yPos*wallPaperHeight)+1,this);
				}// end for xPos
			}// end for yPos
			// the children again, over the wallpaper
			paintChildren(newgraphics);
		}
		if( Border ) {
			newgraphics.setColor(SystemColor.windowBorder);
			newgraphics.drawRect(0,0,getBounds().width-1,getBounds().height-1);
		}// end if
	}
	public void setAppletContext(AppletContext paramAppletContext){
		appleContext = paramAppletContext;
	}
	private void setDefaults(int width,int height){
		super.setFont(eFont);
		setBounds(0,0,width,height);
	}
	/**
	 * Application의 desktop에 대한 참조값을 설정한다.
	 * @param paramDesktop Application's desktop
	 */
	public void setDesktopListener(eDesktopListener paramDesktop){
		desktopListener = paramDesktop;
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
	/**
	 * 본 panel을 reference로 설정된 다른 함체의 index를 설정한다.
	 */
	public void setIndex(long paramID) {
		panelID = paramID;
	}	
	public void setInsets(Insets insets){
		this.insets = insets;
	}
	/** ?Property File의 menuBarPane parameter에 선언된 panel에 대한
	 * Component를 상위 function에서 생성하여 설정(parameter)
	 */
	public void setMenuBarPane(Component menuBar){
		menuBarPane = menuBar;
	}
	public void setParameters(String[] paramParameters) {
		appleParameters = paramParameters;
	}
	public void setScriptObject(JSObject paramscriptObject){
		scriptObject = paramscriptObject;
	}
	// 다른 객체가 본 panel을 reference하고 있을 설정한다.
	public void setTreeMenuPane(LxActionListener newListener){
	    treeMenuPane = newListener;
	}
	public void setWallPaper(Image wallImage) {
		wallPaper = wallImage;
	}
}
