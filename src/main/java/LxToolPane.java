/*
 * Reads an XML file whose root children each describe one toolbar, builds an LxToolBar for each,
 * and places the checked ones in rows that wrap at a set pane width. Each toolbar gets a
 * JCheckBoxMenuItem in a popup menu, added in the same order as the toolbar goes into ToolVector,
 * and addToolBar depends on that index pairing to pick which toolbars to show. Toggling an item
 * rebuilds the layout, and the popup opens on a single-click release over the pane whose modifiers
 * equal exactly META_MASK or ALT_MASK.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class LxToolPane extends JPanel {
  private int xPos,yPos,Width,Height;
  private Dimension eDimension;
  private ActionListener deskActionListener=null;
  private OPD_SimpleParser sp;
  private JPopupMenu LxPanelPopUp;
  private JCheckBoxMenuItem LxMenuItem;
  private LxActionListener treePane;
  private Vector ToolVector=new Vector();
  /**
   * Static, so the width given to the most recently built pane governs wrapping in every instance.
   */
  private static int PaneWidth;
  /**
   * Toolbar attributes are read by position: the first is the name, the second the visibility
   * flag. Errors are printed rather than thrown, so a failing file leaves only the toolbars built
   * before the failure.
   */
  public LxToolPane(String fileName,int paneWidth,ActionListener deskAction,LxActionListener treePane) throws Exception{
    deskActionListener=deskAction;
    this.treePane = treePane;
    this.setLayout(null);
    addMouseListener(new PanelAction(this));
    LxPanelPopUp= new JPopupMenu("ToolPanel");
    LxPanelPopUp.setVisible(false);
    add(LxPanelPopUp);
    LxPanelPopUp.addMouseListener(new PanelAction(this));
    PaneWidth=paneWidth;
    try{
     int last=0;
     // Only the part after the last '/' goes to the status line, e.g. "conf/tools.xml" shows as
     // "tools.xml".
     last=fileName.lastIndexOf('/');
     String fn=fileName;
     if(last>0){
      fn=fileName.substring(last+1);
     }
  	 LxPortal.statusShow("Reading "+fn+"...");
  	 sp= new OPD_SimpleParser(fileName);
  	 OPD_SimpleParser.XMLNode rootNode=sp.getRoot(),child;
  	 if(rootNode==null){
      String msg="Failure while preparing tool bar";
     	MessageDialog.okMessage(msg);
      return;
  	 }
     int nodesCount=rootNode.getChildCount();
     for(int nodesLoop=0;nodesLoop<nodesCount;nodesLoop++){
       child= rootNode.getChildAt(nodesLoop);//toolbar node
       String name = child.getAttribute(0);
       String isseen = child.getAttribute(1);
  	   LxToolBar ltb=new LxToolBar(this.treePane);
  	   ltb.setDeskActionListener(this.deskActionListener);
  	   ltb.generateToolBar(child); //tool bar for position nodesloop
  	   ltb.setName(name);
  	   if(isseen.equalsIgnoreCase("true")){
  	     LxMenuItem = new JCheckBoxMenuItem(name,true);
  	     LxPortal.setMainFont(LxMenuItem);
  	   }else{
  	   	 LxMenuItem = new JCheckBoxMenuItem(name,false);
  	   	 ltb.setVisible(false);
  	   }
  	   LxMenuItem.addMouseListener(new PanelAction(this));
  	   LxMenuItem.addActionListener(new SymAction());
  	   LxPanelPopUp.add(LxMenuItem);
  	   ToolVector.addElement(ltb);
  	   // Called after each toolbar is added, so the layout is recomputed once per toolbar while
  	   // loading.
  	   this.addToolBar();
     }
    }
    catch(Exception ex){
	  ex.printStackTrace();
    }
    this.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
    this.setSize(503,396);
  }

  /**
   * removeAll empties the pane first, so component k is the k-th toolbar placed in this pass. Each
   * step adds the width of the previous toolbar: with PaneWidth 300 and toolbars 94 and 150 wide,
   * the first goes to x=2 (1+1), then the second has actualPos 2+150+94=246, which fits, so it
   * goes to x=96.
   */
  private void addToolBar(){
  	int eachWidth=1;
    int totalWidth=1;
    int ypos=0;
    int counterToolBar = 0;
    int actualPos=0;
    this.removeAll();
  	for(int i=0;i<this.ToolVector.size();i++){
      // Popup item i is assumed to belong to ToolVector element i.
      if(((JCheckBoxMenuItem)this.LxPanelPopUp.getComponent(i)).getState()){
        if(this.getComponentCount()>0){
          eachWidth=this.getComponent(counterToolBar).getSize().width;
          counterToolBar++;
        }
        LxToolBar ltb=null;
        ltb=(LxToolBar)ToolVector.elementAt(i);
        actualPos=totalWidth + ltb.getSize().width + eachWidth;
        // A toolbar that would pass PaneWidth starts a new row 12 pixels lower at the left edge.
        if(actualPos > PaneWidth)  { totalWidth=1;ypos += 12;eachWidth=1;}
        ltb.setLocation(totalWidth + eachWidth,ypos);
        ltb.setVisible(true);
        this.add(ltb);
        totalWidth += eachWidth;
      }
    }
    this.validate();
    repaint();
  }
  public Dimension getMinimumSize() {
    return eDimension;
  }

  public Dimension getPreferredSize() {
    return eDimension;
  }

  public void setBounds(int x, int y, int width, int height) {
    xPos=x;
    yPos=y;
    Width=width;
    Height=height;
    eDimension=new Dimension(width,height);
    super.setBounds(x,y,width,height);
  }


  public void setLocation(int x, int y) {
    xPos=x;
    yPos=y;
    this.setBounds(xPos,yPos,Width,Height);
  }

  public void setSize(int width, int height) {
    this.setBounds(xPos,yPos,width,height);
  }

  /**
   * Runs when a menu item is toggled, rebuilding the pane from the new check states before
   * resetting the item's text color.
   */
  class SymAction implements java.awt.event.ActionListener{
    public void actionPerformed(ActionEvent event){
     addToolBar();
     Object cm = event.getSource();
     if(cm instanceof JCheckBoxMenuItem){
        JCheckBoxMenuItem jmi = (JCheckBoxMenuItem)cm;
        jmi.setForeground(SystemColor.controlText);
        jmi.repaint(); 
     }
    }
  }

  /**
   * Shared by the pane, the popup and each menu item; it only repaints items or opens the popup,
   * depending on the event source.
   */
  static class PanelAction extends MouseAdapter{
    private final LxToolPane toolpane;
    PanelAction(LxToolPane adaptee){
      this.toolpane=adaptee;
    }
    public void mouseClicked(java.awt.event.MouseEvent event){
    }
    public void mouseEntered(java.awt.event.MouseEvent event){
     Object cm = event.getSource();
     if(cm instanceof JCheckBoxMenuItem){
        JCheckBoxMenuItem jmi = (JCheckBoxMenuItem)cm;
        jmi.repaint(); 
     }
    }
    
    public void mouseExited(java.awt.event.MouseEvent event){ 
      Object cm = event.getSource();
      if(cm instanceof JCheckBoxMenuItem){
        JCheckBoxMenuItem jmi = (JCheckBoxMenuItem)cm;
        jmi.setForeground(SystemColor.controlText);
        jmi.repaint(); 
      }
    }
    public void mouseReleased(java.awt.event.MouseEvent event){
      int x=event.getX();
      int y=event.getY();
      // The modifiers must match one mask exactly, so a click with other modifiers or buttons held
      // does not open the popup.
      if((event.getClickCount()==1) && ((event.getModifiers()==Event.META_MASK)||(event.getModifiers()==Event.ALT_MASK))){
        if(event.getSource() instanceof LxToolPane){
        toolpane.LxPanelPopUp.show((Component)event.getSource(),x,y);
      }
     }
    }
  }
}
