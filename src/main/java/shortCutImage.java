/*
 * A Swing button that stands as a shortcut to one LxFolder: it shows the folder's big icon with
 * its name centred underneath, and a tooltip taken from the folder's subtitle or built from its
 * name, host and port. An action event expands and then opens the folder in the FolderTree, and a
 * right-button release asks the FolderTree for its right-click handling at a point converted to an
 * ancestor container. For remote folders both handlers first ask the nearest OutPost ancestor
 * whether its server is up and connected, and they share isMsgDisplayed to ignore events while
 * that check runs. Hovering paints the border and shows a hand cursor.
 */
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public class shortCutImage extends javax.swing.JButton implements java.awt.event.MouseListener, java.awt.event.ActionListener {
	private String toolTipText; 
   private LxFolder folderSt;
   private FolderTree ft;
   private boolean isMsgDisplayed = false;
	
	public shortCutImage() {
	}
	
	/**
	 * Creates a shortcut button for the given folder.
	 */
	public shortCutImage(FolderTree p_ft, LxFolder p_folderSt) {
		super(p_folderSt.getBigIcon());
		ft = p_ft;
		java.awt.Font font = new java.awt.Font("Dialog", java.awt.Font.PLAIN , 11);
		// The class overrides setFont with an empty body, so the font can only be applied through
		// the superclass call here; later setFont calls on this button change nothing.
		super.setFont(font);
		folderSt = p_folderSt;
		String tmp = p_folderSt.getSubTitle();
		// With no subtitle the tooltip reads like "Mail on srv[8080]" for folder Mail on host srv,
		// port 8080.
		if(tmp != null) toolTipText = tmp;
		else
			toolTipText = new StringBuffer().append(p_folderSt.lxFolderName).append(" on ").append(p_folderSt.getRemoteHost()).
			append("[").append(p_folderSt.getRemotePort()).append("]").toString();
		String shortName = p_folderSt.lxFolderName;
		java.awt.Component button = this;
		((javax.swing.JButton) button).setName(p_folderSt.lxFolderName);
		((javax.swing.JButton) button).setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		((javax.swing.JButton) button).setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		((javax.swing.JButton) button).setText(shortName);
		((javax.swing.JButton) button).setBorderPainted(false);
		((javax.swing.JButton) button).setToolTipText(toolTipText);
		
				
		((javax.swing.JButton) button).addMouseListener(this);
		((javax.swing.JButton) button).addActionListener(this);
	}

	public void setFont(Font f) {
		
	}	
	public void actionPerformed(ActionEvent e) {
		// isMsgDisplayed is set while the server check runs, so another click arriving during it
		// is ignored; it is cleared again on both outcomes.
		if(isMsgDisplayed) return;
      // The parent chain is walked up to the nearest OutPost, whose server connection decides
      // whether the folder may be opened.
      if(((Folder)folderSt).isRemoteFolder()){
         Folder f = (Folder)folderSt;
         while((f != null) && (!(f instanceof OutPost))) f = (Folder)f.getParent();
         isMsgDisplayed = true;
         if( !((OutPost)f).isServerUpAndConnected(false, false)){
            isMsgDisplayed = false;
            return;
         }
         isMsgDisplayed = false;
      }
		// The folder's path is expanded in the tree before the folder is opened.
		ft.expandLxFolder(folderSt);
		ft.openFolder(folderSt);
	}
		
	public void mouseClicked(MouseEvent e) {
	}
	
	/**
	 * Hover feedback: the border is painted only while the pointer is over the button, and
	 * mouseExited undoes both the border and the cursor.
	 */
	public void mouseEntered(MouseEvent e) {
      java.awt.Component button = (java.awt.Component)e.getComponent();
      ((JButton)button).setBorderPainted(true);
      button.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
   }
	
	public void mouseExited(MouseEvent e) {
		java.awt.Component button = (java.awt.Component)e.getComponent();
		((JButton) button).setBorderPainted(false);
		((JButton) button).setFocusPainted(false);
      button.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	}
	
	public void mousePressed(MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {
      if(isMsgDisplayed) return;
      java.awt.Component button = (java.awt.Component)e.getComponent();
		// Only a release whose modifiers equal exactly the third-button mask goes on, so a right
		// click with a modifier key held is ignored.
		if( e.getModifiers() != MouseEvent.BUTTON3_MASK) return;
      if(((Folder)folderSt).isRemoteFolder()){
         Folder f = (Folder)folderSt;
         while((f != null) && (!(f instanceof OutPost))) f = (Folder)f.getParent();
         isMsgDisplayed = true;
         if( !((OutPost)f).isServerUpAndConnected(false, false)){
            isMsgDisplayed = false;
            return;
         }
         isMsgDisplayed = false;
      }
		((JButton) button).setBorderPainted(true);
		// get event relative to parent of parent panel
		java.awt.event.MouseEvent eventCopy = 
			javax.swing.SwingUtilities.convertMouseEvent(this, e, ((JPanel) ((JButton) button).getParent()).getParent().getParent());
		// The coordinates have been converted into the grandparent of the button's parent panel,
		// so the FolderTree receives a position within that container.
		ft.rightClickButton(folderSt, eventCopy.getX(), eventCopy.getY());
	}
   public void updateToolTip(){
      // Only the subtitle is used here, so a folder without one loses its tooltip.
      this.setToolTipText(folderSt.getSubTitle());
   }
	public LxFolder getLxFolder() {
		return folderSt;
	}
}
