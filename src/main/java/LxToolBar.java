/*
 * Builds one absolutely positioned row of icon buttons from a parsed XML node, where each child
 * describes a button or a separator. For each button it gathers tagged strings into a Vector ("i#"
 * icon URL, "a#" action, "j#" applet class, "w#"/"h#" size, "u#" link, "d#" dialog) and stores
 * that Vector in the static toolhashtable under the button's name, so any code holding the name
 * can read the settings back. setDeskActionListener must be called before generateToolBar, because
 * each button gets whatever listener is set at that moment. The overridden bounds methods make the
 * preferred and minimum size equal the bounds last set.
 */
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

/**
 * Toolbar built from an XML description; each button stores its tagged
 * settings (icon, action, applet, dialog, url, size) in toolhashtable.
 */
public class LxToolBar extends JToolBar {
  /**
   * Last bounds passed to setBounds; setLocation and setSize reuse them, so every size or position
   * change goes through setBounds.
   */
  private int xPos,yPos,Width,Height;
  private Dimension eDimension;
  private ActionListener deskActionListener=null;
  private LxActionListener treePane;
  /**
   * The table is static and shared by all toolbars, so when a name appears in two toolbars, the
   * entry from the toolbar built last replaces the earlier one.
   */
  public static Hashtable toolhashtable=new Hashtable(); //button name -> tagged settings
  public LxToolBar(){};
  
  
  public LxToolBar(LxActionListener treePane){
    this.treePane=treePane;
  };
  
  /**
   * Children are handled in document order, and xpos starts at 5 and advances 22 per added button
   * and 20 per separator; three buttons and one separator leave xpos at 5+66+20=91 and a width of
   * 94. Any exception from parsing, class lookup or icon URLs is passed on to the caller.
   */
  public void generateToolBar(OPD_SimpleParser.XMLNode node)  throws Exception{
  	SymMouse symMouse= new SymMouse(this);

  	this.setAlignmentY(0.5f);
  	// With no layout manager, each button stays exactly where setLocation puts it.
  	this.setLayout(null);
  	this.setBorder(new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
  	this.setBorderPainted(true);
  	this.setFloatable(false);
  	String node_Value=null,newString=null,tipString="";  
  	Vector ivector;
    String valueURL=null;
    String action="";
    String appletName="";
    boolean validIcon=false;
    boolean validAction=false;
    int nodesCount=0,xpos=5,addedCount=0;
    boolean addButton=true;
    String dialogName="";
    try{
     	nodesCount=node.getChildCount();
      for(int nodesLoop=0;nodesLoop<nodesCount;nodesLoop++){
      	 
        tipString=null;
        appletName="";
        dialogName="";
        ivector=new Vector();   //tagged entries ("i#", "a#", "j#", ...) for this button
        OPD_SimpleParser.XMLNode child=node.getChildAt(nodesLoop);        
        OPD_SimpleParser.XMLNode get_node=child.getChild("Name");
        if(get_node!=null)
        node_Value=get_node.getData();
        
        String singleExec=null;
        get_node=child.getChild("SingleExec");
        if(get_node!=null)
          singleExec=get_node.getData();
        addButton=true;        
        get_node=child.getChild("ExcludeUser");
        if(get_node!=null){
          newString=get_node.getData();
          // A child excluded for the current profile still becomes a button, but it is disabled
          // further down.
          if(newString!=null && newString.equals(LxPortal.PROFILE)){
            addButton=false;
          }
        }
        
        String iconName=null;
        get_node=child.getChild("Image");
        if(get_node!=null){ 
          newString=get_node.getData();
          if(newString.length()>0){ 
            // The built URL is kept both as the "i#" entry and in valueURL, which is used later to
            // load the icon.
            valueURL= LxPortal.makeURLstring(newString);
            ivector.addElement("i#"+valueURL);
            iconName=newString;
            validIcon=true;
          }
        }
        get_node=child.getChild("Action");
        if(get_node!=null){
          action=get_node.getData();
          if(action!=null){
           ivector.addElement("a#"+action);
           validAction=true;
          }
        }
        // The Action text chooses which extra tags are added; other actions store only the icon
        // and action tags.
        if(action.equals("Load Applet")){
          get_node=child.getChild("AppletName");
          if(get_node!=null){
            Class appletClass=null;
            appletName=get_node.getData();
            if(appletName.length()>0){
            try{
              // The applet class must be loadable now; if it isn't, validAction becomes false and
              // no button is made for this child.
              appletClass =Class.forName(appletName);
            }catch(Exception ex){
              validAction=false;
            }
            if(appletClass != null){
              ivector.addElement("j#"+appletName);
            }else{
                validAction=false;
            }
            }
          }
          get_node=child.getChild("AppletWidth");
          if(get_node!=null){
            newString=get_node.getData();
            if(newString!=null)
            ivector.addElement("w#"+newString);
          }
          get_node=child.getChild("AppletHeight");
          if(get_node!=null){
            newString=get_node.getData();
            if(newString!=null)
            ivector.addElement("h#"+newString);
          }
        }else if(action.equals("Open Link")){
          get_node=child.getChild("URL");
          if(get_node!=null){
            newString=get_node.getData();
            if(newString!=null)
            ivector.addElement("u#"+newString);
          }
        }else if(action.equals("Tools URL")){
          get_node=child.getChild("Page");
          if(get_node!=null){
            newString=get_node.getData();
            if(newString!=null)
            ivector.addElement("u#"+newString);
          }
        }
        else if(action.equals("Show Dialog")){
          get_node=child.getChild("DialogName");
          if(get_node!=null){
            dialogName=get_node.getData();
            if(dialogName!=null)
            ivector.addElement("d#"+dialogName);
          }
          
          get_node=child.getChild("DialogWidth");
          if(get_node!=null){
            newString=get_node.getData();
            if(newString!=null)
            ivector.addElement("w#"+newString);
          }
          get_node=child.getChild("DialogHeight");
          if(get_node!=null){
            newString=get_node.getData();
            if(newString!=null)
            ivector.addElement("h#"+newString);
          }
          // Only Show Dialog children read a ToolTip; other buttons fall back to their Name as
          // tooltip.
          get_node=child.getChild("ToolTip");
          if(get_node!=null){
            tipString=get_node.getData();
            
          }
        }
          
        // A separator needs no icon or action and stores nothing in toolhashtable.
        if("Separator".equals(node_Value)){
           JSeparator ss=new JSeparator(1);
           this.add(ss);
           xpos+=20;
        }
        else if(validIcon && node_Value!=null && validAction){
          JButton toolbtn=new JButton();

          LxPortal.statusShow("Reading icon "+iconName+"...");
          // The icon is fetched right away, so a malformed URL throws and ends the whole toolbar
          // build.
          ImageIcon icon=new ImageIcon(new java.net.URL(valueURL));
          toolbtn.setActionCommand(action);
          
          if(action.equals("Undo"))
            treePane.toggleUndoButton(toolbtn);
          toolbtn.setIcon(icon);
          toolbtn.setName(node_Value);
          if(tipString==null)
              toolbtn.setToolTipText(node_Value);
           else
               toolbtn.setToolTipText(tipString);
          toolbtn.setSize(20,20);
          toolbtn.setLocation(xpos,2);
          toolbtn.setBorderPainted(false);
          toolbtn.addActionListener(getDeskActionListener());
          toolbtn.addMouseListener(symMouse);
          if(!addButton){
            toolbtn.setEnabled(false); // for this user this action is not allowed
          }
          // "admin" counts as "true", but for any other profile the button is skipped entirely,
          // with no add, no table entry and no xpos step. With "true", the button is registered
          // with ToolObj under the applet name, else the dialog name, else the button name; for
          // example, a Show Dialog button with DialogName "Prefs" registers as "Prefs".
          if(singleExec!=null){
            if(singleExec.equalsIgnoreCase("admin")){
              singleExec="true";
              if(!LxPortal.PROFILE.equals("admin"))
                continue;
            }  
            if(singleExec.equalsIgnoreCase("true")){
              String nm=appletName;
              if(nm==null ||nm.length()<=0)
                nm=dialogName;
              if(nm==null ||nm.length()<=0)
                nm=node_Value;
              ToolObj.addButton(nm,toolbtn);
            }  
          }
          this.add(toolbtn);
          addedCount++;
          // Settings are stored only for buttons actually placed in the bar.
          toolhashtable.put(node_Value,ivector);
          xpos+=22;
        }
        ivector=null;
      }
      // Height is fixed at 24 and the width reaches 3 pixels past the next free x position.
      this.setBounds(0,0,xpos+3,24);
    }catch(Exception ex){
      throw ex;
    }
  }

  public ActionListener getDeskActionListener() {
    return deskActionListener;
  }

  public Dimension getMinimumSize() {
    return eDimension;
  }

  public Dimension getPreferredSize() {
    return eDimension;
  }

  /**
   * Records the bounds before passing them on, so the size getters and setLocation/setSize see the
   * same values.
   */
  public void setBounds(int x, int y, int width, int height) {
    xPos=x;
    yPos=y;
    Width=width;
    Height=height;
    eDimension=new Dimension(width,height);
    super.setBounds(x,y,width,height);
  }

  public void setDeskActionListener(ActionListener deskActionListener) {
    this.deskActionListener = deskActionListener;
  }

  /**
   * Keeps the stored width and height, which are 0 until setBounds has been called once.
   */
  public void setLocation(int x, int y) {
    xPos=x;
    yPos=y;
    this.setBounds(xPos,yPos,Width,Height);
  }

  public void setSize(int width, int height) {
    this.setBounds(xPos,yPos,width,height);
  }
  /**
   * Shows a button's border only while the pointer is over it, matching setBorderPainted(false) at
   * creation; the event source is cast to JButton, so this listener suits buttons only.
   */
  static class SymMouse extends MouseAdapter{
  	  private final LxToolBar toolBar;
    SymMouse(LxToolBar adaptee){
    	this.toolBar=adaptee;
    }
    public void mouseEntered(MouseEvent event) {
    	((JButton)event.getSource()).setBorderPainted(true);
    }
    public void mouseExited(MouseEvent event) {
    	((JButton)event.getSource()).setBorderPainted(false);
    }
  }
}
