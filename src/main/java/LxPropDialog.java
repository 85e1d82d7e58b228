/*
 * Shows a modal properties dialog for one tree folder, with its name, type label, link URL and
 * owner, plus a panel for owned properties and sharing. The constructor builds components with
 * fixed bounds and keeps a clone of the folder in folderCloned. The first windowOpened event fills
 * the fields, switches the content pane to a BorderLayout and enables controls for either the
 * owner or the non-owner case. Button clicks go through SymAction to handlers that open
 * sub-dialogs or write edits straight into the folder, setting LxPortal.LxTreeChanged when
 * something changed. Cancel copies the clone's values back, and OK checks the name, then commits
 * the URL, the flag array and any rename.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class LxPropDialog extends JDialog {


    //----------------------------------------------------------

    JPanel commonPnl;
    eSwingTextField nameTF;
    eSwingTextField typeTF;
    eSwingTextField ownerTF;
    eSwingTextField urlTF;

    eSwingLabel ownedPropsLbl;

    eSwingButton urlBtn;
    eSwingButton typeBtn;

    /**
     * Connection opened by typeBtn_actionPerformed for scan and connection folders; its finally
     * block closes it and resets this field to null.
     */
    LxmpConnection lxmpCon;

    Folder folder;
    /**
     * Snapshot taken in the constructor before any edit. Cancel restores from it, and OK compares
     * the typed name with its name.
     */
    Folder folderCloned;

    String[] values;
    private static final int iW100 = 100;
    private static final int iW67 = 67;
    private static final int iW144 = 144;
    private static final int iW348 = 348;
    private static final int iH24 = 24;
    private static final int iH84 = 84;
    private static final int iH161 = 161;

     /**
      * Folder type read once in the constructor. The dialog's branches use the codes that
      * setFolderText maps to labels, such as 1 DOCUMENT, 2 WEB and 13 REMOTE SERVER.
      */
     int iFolderType;

     // x, y positions for the absolutely positioned components
    private static final int iX24 = 24;
    private static final int iX12 = 12;
    private static final int iX276 = 276;
	   private static final int iX120 = 120;

    private static final int iY12 = 12;
    private static final int iY48 = 48;
    private static final int iY84 = 84;
    private static final int iY180 = 180;

    private static final int iY120 = 120;
	   eSwingLabel ownerLbl;
	   eSwingLabel sharingLbl;
	   eSwingButton sharingBtn;
	   EtchedBorder etchedBorder1;
	   eSwingLabel nameLbl;
	   eSwingLabel typeLbl;
	   eSwingLabel urlLbl;
	   /**
	    * Chooses the owner or non-owner profile in setInitialValues; the constructor forces it to
	    * false for type 15.
	    */
	   boolean ownerYesNo;
	   eSwingButton cancelBtn;
	   eSwingButton okBtn = new eSwingButton();
	   JPanel ownedPropPnl;
	   eSwingButton ownedPropsBtn;
	   public LxPropDialog(Frame frame, Folder folder, boolean ownerYesNo, FolderTree ft, LxActionListener la)  {
        super(LxPortal.parentFrame,"Properties",true);
		        cancelBtn = new eSwingButton();
		        ownedPropPnl = new JPanel();
		        ownedPropsBtn = new eSwingButton();
		        sharingBtn = new eSwingButton();
		        commonPnl = new JPanel();
		        nameTF = new eSwingTextField();
		        typeTF = new eSwingTextField();
		        ownerTF = new eSwingTextField();
		      	 urlTF = new eSwingTextField();
                                urlBtn = new eSwingButton();
                                typeBtn = new eSwingButton();
                                etchedBorder1 = new EtchedBorder();
                                OwnedProps=null;
                   setVisible(false);
                   setResizable(false);

        // Null layout, so every component below is placed by its setBounds call until
        // setInitialValues installs a BorderLayout.
        getContentPane().setLayout(null);
        setSize(390, 313);
        LxPortal.setDialogLocation(this);
        setVisible(false);
        okBtn.setText("OK");
        okBtn.setActionCommand("OK");
        okBtn.setPreferredSize(new Dimension(75, 23));

        cancelBtn.setText("Cancel");
        cancelBtn.setActionCommand("Cancel");
        cancelBtn.setPreferredSize(new Dimension(75, 23));


        ownedPropPnl.setBorder(etchedBorder1);
        ownedPropPnl.setLayout(null);
        getContentPane().add(ownedPropPnl);
        ownedPropsLbl = new eSwingLabel("Owned Properties", iW100, iH24);
        ownedPropPnl.setBounds(iX24, iY180, iW348, iH84);
        ownedPropPnl.setVisible(false);

        ownedPropPnl.add(ownedPropsLbl);
        ownedPropsLbl.setBounds(iX12, iY12, iW100, iH24);
        ownedPropsBtn.setText("Edit");
        ownedPropsBtn.setActionCommand("Edit Owned Properties");
        ownedPropPnl.add(ownedPropsBtn);
        ownedPropsBtn.setBounds(iX120, iY12, iW144, iH24);
        // No listener is ever added to this button, so a click on it is not handled.
        ownedPropsBtn.setEnabled(false);
        sharingLbl = new eSwingLabel("Sharing", iW100, iH24);
        ownedPropPnl.add(sharingLbl);
        sharingLbl.setBounds(iX12, iY48, iW100, iH24);
        sharingBtn.setText("Edit");
        sharingBtn.setActionCommand("Edit Owned Properties");
        ownedPropPnl.add(sharingBtn);
        sharingBtn.setBounds(iX120, iY48, iW144, iH24);
        commonPnl.setBorder(etchedBorder1);
        commonPnl.setLayout(null);
        getContentPane().add(commonPnl);
        commonPnl.setBounds(iX24, iY12, iW348, iH161);
        ownerLbl = new eSwingLabel("Owner", iW100, iH24);
        commonPnl.add(ownerLbl);
        ownerLbl.setBounds(iX12, iY120, iW100, iH24);
		nameLbl = new eSwingLabel("Name", iW100, iH24);
		commonPnl.add(nameLbl);
		nameLbl.setBounds(iX12, iY12, iW100, iH24);
		commonPnl.add(nameTF);
		nameTF.setBounds(iX120, iY12, iW144, iH24);
		nameTF.setEditable(false);
		commonPnl.add(typeTF);
		typeTF.setBounds(iX120, iY48, iW144, iH24);
		typeLbl = new eSwingLabel("Type of Folder", iW100, iH24);
		commonPnl.add(typeLbl);
		typeLbl.setBounds(iX12, iY48, iW100, iH24);
		urlLbl = new eSwingLabel("URL", iW100, iH24);
		commonPnl.add(urlLbl);
		urlLbl.setBounds(iX12, iY84, iW100, iH24);
		commonPnl.add(ownerTF);
		ownerTF.setBounds(iX120, iY120, iW144, iH24);
		urlTF.setEnabled(false);
		commonPnl.add(urlTF);
		urlTF.setBounds(iX120, iY84, iW144, iH24);
		urlBtn.setText("Edit");
		urlBtn.setActionCommand("jbutton");
		commonPnl.add(urlBtn);
		urlBtn.setBounds(iX276, iY84, iW67, iH24);
		urlBtn.setEnabled(false);
		typeBtn.setText("Edit");
		typeBtn.setActionCommand("jbutton");
		commonPnl.add(typeBtn);
		typeBtn.setBounds(iX276, iY48, iW67, iH24);
		// The window listener calls setInitialValues the first time the dialog is shown, so fields
		// are filled from the folder at display time rather than here.
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		cancelBtn.addActionListener(lSymAction);
		okBtn.addActionListener(lSymAction);
		typeBtn.addActionListener(lSymAction);
		urlBtn.addActionListener(lSymAction);
		sharingBtn.addActionListener(lSymAction);
        this.folder = folder;
		// The clone must be taken before any handler changes the folder, or Cancel would restore
		// values that were already edited.
		this.folderCloned=(Folder)folder.clone();
		this.lxa=la;
		this.ft=ft;
	this.ownerYesNo=ownerYesNo;
		iFolderType=folder.getFolderType();
		// configuration folders are never edited as owner
		if(iFolderType== 15)this.ownerYesNo=false;
        setSize(410, 360);
		// The location centres a 390 by 313 box even though the size is now 410 by 360. For
		// example, a 1920 by 1080 screen gives x = (1920-390)/2 = 765 and y = (1080-313)/2 = 383.
		Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
		int iX=(dim.width-390)/2;
		int iY=(dim.height-313)/2;
		Point p=new Point(iX,iY);
		this.setLocation(p);
		if(folder.isRemoteFolder())sharingBtn.setEnabled(false);
		// A non-null previous parent makes the sharing, owned-property and type buttons read-only.
		if(folder.getPrevParent()!=null){
			sharingBtn.setEnabled(false);
			ownedPropsBtn.setEnabled(false);
			typeBtn.setEnabled(false);
		}
		// Flag order is 0 delete, 1 move, 2 relink, 3 rename. OK writes these four values into the
		// folder, so any type other than 1 or 2 that reaches that step gets relink false.
		OwnedProps= new boolean[4];
		OwnedProps[0]=folder.canDelete();
		OwnedProps[1]=folder.canMove();
		// only web and document folders can be relinked
		if(iFolderType == 2  || iFolderType  == 1)OwnedProps[2]=true;
		else OwnedProps[2]=false;
		OwnedProps[3]=folder.canRename();
    }
	class SymAction implements ActionListener {
		/**
		 * Dispatches by comparing the event source with each button field. A source that matches
		 * no button is ignored.
		 */
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == cancelBtn)
				cancelBtn_actionPerformed();
			else if (object == okBtn)
				okBtn_actionPerformed();
			else if (object == typeBtn)
				typeBtn_actionPerformed();
			else if (object == urlBtn)
				urlBtn_actionPerformed();
			else if (object == sharingBtn)
				sharingBtn_actionPerformed();
		}
	}
	static class SymWindow extends WindowAdapter {

		private final LxPropDialog adaptee;
		SymWindow(LxPropDialog adaptee) {
			this.adaptee = adaptee;
		}
		/**
		 * Only reacts when the opened window is the dialog itself.
		 */
		public void windowOpened(WindowEvent event) {
			Object object = event.getSource();
			if (object == adaptee)
				adaptee.LxPropDialog_windowOpened();
		}
	}
	FolderTree ft;
	LxActionListener lxa;
	private void LxPropDialog_windowOpened() {
		setInitialValues();
	}
	private void cancelBtn_actionPerformed() {
        // restore the values saved when the dialog was created.
	folder.setLinkURL(folderCloned.getLinkURLString());	
	
	folder.setLxFolderName(folderCloned.lxFolderName);
        if(folder instanceof LxDocument ){
           ((LxDocument)folder).setLinkFolder(((LxDocument)folderCloned).getLinkFolder());
           ((LxDocument)folder).setMachine(((LxDocument)folderCloned).getMachine());
           ((LxDocument)folder).setAccessType(((LxDocument)folderCloned).getAccessType());
           ((LxDocument)folder).resetChanged();
        }
        else if(folder instanceof Web  ){
             ((Web)folder).setCache(((Web)folderCloned).getCache());
        }
        folder.setDelete(folderCloned.canDelete()) ;
        folder.setFolderPermissions(folderCloned.getShareName(),folderCloned.getFolderPermissions()) ;
        folder.setMove(folderCloned.canMove()) ;
        folder.setReadWrite(folderCloned.getReadWrite());
        folder.setRelink(folderCloned.canRelink()) ;
        folder.setRename(folderCloned.canRename()) ;
        folder.setShare(folderCloned.isShare());
        folder.setShareName(folderCloned.getShareName()) ;
        setVisible(false);
	    // The tree model is told so the node's display picks up the restored name.
	    ft.treeModel.nodeChanged(folder);
	}
	boolean[] OwnedProps;
	private void myMesg(String msg){
	   MessageDialog.okMessage("Properties",msg,this);
	}

	private void okBtn_actionPerformed() {
		// folder, scheduler and recycle bin have nothing to save
		if(iFolderType==0 ||iFolderType==6 ||	iFolderType==5)	{
			setVisible(false);
			return;
		}
		// The name is trimmed first, so a name of only spaces fails the length check and keeps the
		// dialog open.
		String tmp= nameTF.getText().trim();
		if(tmp.length()<1){
			myMesg("Name must be at least one character.");
			return;
		}
			if(iFolderType == 2  || iFolderType  == 1) {
				String url= urlTF.getText();
				if(url!=null){
					// Only a true result from setLinkURL marks the tree as changed.
					if(folder.setLinkURL(url.trim()))LxPortal.LxTreeChanged = true;
				}
			}
			if(OwnedProps!=null){
				folder.setDelete(OwnedProps[0]);
				folder.setMove(OwnedProps[1]);
				folder.setRelink(OwnedProps[2]);
				folder.setRename(OwnedProps[3]);
			}
			String oldName;
			// Renaming only applies when the non-owner profile made the name field editable.
			if(nameTF.isEditable()){
				oldName = folderCloned.lxFolderName;
				if(tmp!=null){
					if(tmp.equals(oldName)==false){
						// A duplicate sibling name keeps the dialog open, but the URL and flags
						// written above have already been stored.
						if(lxa.checkDuplicateName((Folder)folder.getParent(),tmp,folder)){
							myMesg(tmp + " already exists in the folder " + ((Folder)folder.getParent()).lxFolderName);
							return;
						}
						folder.setLxFolderName(tmp);
						ft.treeModel.nodeChanged(folder);
						// Records the rename with code 3 and the old name so it can be undone.
						lxa.addUndoAction(3,folder, oldName);
						LxPortal.LxTreeChanged = true;
					}
				}
			}
		setVisible(false);
	}
	private void setFolderText(int iType)
	{
	    boolean prevParent,fState;
	    fState=false;
		// typeTF is display-only. fState decides whether typeBtn is enabled.
		typeTF.setEnabled(false);
		String folderName="";
		switch(iType) {
		case 0: folderName= "FOLDER";	break;
		case 1:	folderName= "DOCUMENT";	break;
		case 2: folderName= "WEB";	break;
		case 8:	folderName= "SUB FOLDER";	break;
		case 9:	folderName= "QUESTION GROUP";	
			if (folder.lxFolderName.endsWith("Service")){
				folderName = "CONNECTION SERVICE";
				fState = false;
			}
			break;
		case 10: folderName= "QUESTION"; break;
		case 11: folderName= "SHARED OBJECTS";	break; 
		case 5: folderName= "SCHEDULER";	break;
		case 6: folderName= "RECYCLE BIN";	break;
		case 4: 
			folderName= "CONNECTION";   	
			// Connection and scan folders can be edited only when getPrevParent is null. For
			// example, type 4 with no previous parent shows "CONNECTION" and enables typeBtn.
			prevParent = (folder.getPrevParent() == null);
			fState = prevParent;
			break;
		case 3: 
			folderName= "SCAN";    	
			prevParent = (folder.getPrevParent() == null);
			fState = prevParent;
			break;
		case 12: folderName= "REMOTE SERVERS";     	break;
		case 13: folderName= "REMOTE SERVER";     	break;
		case 14: folderName= "SERVICE";   	break;
		case 15: folderName= "CONFIGURATION";   	break;
		// An unmapped type shows its number, so type 7 displays "7".
		default: Integer it= new Integer(iType);
		folderName= it.toString();	break;
		}	                 

		typeTF.setText(folderName);
		typeBtn.setEnabled(fState);
	}
	private void setInitialValues(){
		nameTF.setText(folder.lxFolderName);
		// The raw number is a placeholder until setFolderText replaces it with a label a few lines
		// below.
		typeTF.setText(String.valueOf(iFolderType));
		String url="Not Applicable";
		if(iFolderType==2){
			url=	((Web)folder).getLinkURLString();
		}
		else if(iFolderType==1){
			 url=((LxDocument)folder).getLinkURLString();
		}
		// A null URL from a Web or document folder is shown as empty text.
		if(url==null)url="";
		urlTF.setText(url);

		ownerTF.setText(folder.getFolderOwner());
		ownerTF.setEnabled(false);
		setFolderText(iFolderType);
		 // Re-adding commonPnl moves it into the BorderLayout centre, and the OK and Cancel
		 // buttons go into a right-aligned row at the bottom.
		 getContentPane().setLayout(new BorderLayout());
		  getContentPane().add(commonPnl, BorderLayout.CENTER);
	     JPanel p=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		 p.add(okBtn);
		 p.add(cancelBtn);
		 getContentPane().add(p,BorderLayout.SOUTH);
		 int ht=250;
		 if(ownerYesNo==false){
		     whenOwnerIsNotPresentProfile(iFolderType);
		  }
		 else{
			// The taller 350 height is used only when the owned-properties panel is made visible.
			if(whenOwnerIsPresentProfile(iFolderType))ht=350;
		 }
		 setSize(400,ht);
		 validate();
		 // remote server entries can always be edited unless moved
		 if(iFolderType==13){
			if(folder.getPrevParent()==null){
				typeBtn.setEnabled(true);
			}
		}
	}
    private void sharingBtn_actionPerformed() {
	    SharingDialog  sd=new SharingDialog(this,"Sharing Properties",folder.getShareName(),folder.getFolderPermissions());
		 sd.setVisible(true);
		 // A false status means the sharing dialog was dismissed, and nothing is changed.
		 if(sd.getStatus()==false)return;
		 Vector vuserAccess=sd.getuserAccess();
		 boolean bState;
		 int i= folder.checkSharingChanged(sd.getShareName(),vuserAccess);
		 bState=false;
		 if(vuserAccess!=null && vuserAccess.size()>0)
			 bState = true;
		 // The share flag follows whether any user access entries came back, even when
		 // checkSharingChanged reports no change.
		 folder.setShare(bState);
		// A result of zero or below means no save is needed, so permissions are not written.
		if(i <=0)
			return;
		// The shared folder is added when users remain or the check returned 1; otherwise it is
		// updated with code 3.
		bState = bState ||  i == 1;
		LxPortal.LxTreeChanged = true;
		folder.setFolderPermissions(sd.getShareName(), vuserAccess);
		String emesg;
		if(bState)
			emesg = LxObjectWriter.addSharedFolder(folder);
		else
			emesg = LxObjectWriter.updateSharedFolder(folder, 3);
		// A non-null result from the writer is shown as an error message.
		if(emesg!=null){
			myMesg(emesg);
		}
	}	
	private void typeBtn_actionPerformed() {
	    	try{
			if (iFolderType == 13) {
				// The local variable hides the field inside this branch. Host, port and user are
				// shown read-only, and only a new password can be entered.
				OutPost folder = (OutPost) this.folder;
				RemoteDialog rds = new RemoteDialog
					(LxPortal.parentFrame,null,null);
				rds.setServerNameEnabled(false);
				rds.setServerNameText(folder.getRemoteHost());
				rds.setPortEnabled(false);
				rds.setPortText(""+folder.getRemotePort());
				rds.setUserNameEnabled(false);
				rds.setUserNameText(folder.getUserName());
				rds.setPasswordEnabled(true);
				rds.setPasswordText("");
				rds.setOutPost(folder);
				rds.setVisible(true);
				// A non-null value set from RemoteDialog counts as a change to the tree.
				if(rds.getValues()!=null){
					LxPortal.LxTreeChanged = true;
				}
			}
	    	    else if( iFolderType ==3){
	    			lxmpCon=lxa.openLxmpConnection(this.folder);
				   CustomChannelEdit cce=
					  new CustomChannelEdit(this,lxmpCon,lxa,
						(Channel)this.folder, true);
					// The current folder is unlocked, then the field is replaced by the edited
					// channel, so later OK or Cancel act on the returned object.
					this.folder.setFolderLocked(false);
					this.folder = cce.getCustomChannel();
	   	   }
		else if(iFolderType ==4){
		    lxmpCon=lxa.openLxmpConnection(this.folder);
		    ParamDialog od = new ParamDialog(this,lxmpCon,((ConnectionFolder)this.folder).getConnectionProfile());
		    od.setVisible(true);
		      }
		}
		catch(Exception e){
			  String smsg = e.getMessage();
			e.printStackTrace();
			 // An exception with no message still shows a text to the user instead of an empty
			 // dialog.
			 if(smsg==null || smsg.length() <= 0)smsg = "Exception without details";
			 MessageDialog.okMessage("Properties", smsg,this);
			 return;
		}
		finally{
			// This runs after success, after the catch's return, and after a failure, so the
			// cached connection is released on every path that opened it.
			if(lxmpCon!=null){
				lxa.closeCachedLxmpConnection();
				lxmpCon=null;
			}
		}
	}
	private void urlBtn_actionPerformed() {
		DocumentDialog dDialog = null;
		LxDocument dFolder=null;
		if(iFolderType==2){
			dDialog=new DocumentDialog((Frame)getParent(),"Cache",lxa,this.folder);
		    dDialog.setTitle("Web Document");
		    Web wFolder=(Web)this.folder;
		    dDialog.setDocName(wFolder.lxFolderName);
		    if(wFolder.getCache())dDialog.setCache("Yes");
		    else dDialog.setCache("No");
		    dDialog.setURL(wFolder.getLinkURLString());
		}
		else if(iFolderType==1){
			int i=((LxDocument)folder).getDocType();
			// Only document types 0 and 1 get a dialog. For other types dDialog stays null and no
			// edit is applied.
			if( i== 1 || i== 0){
				dFolder=(LxDocument)folder;
			    dDialog= new DocumentDialog((Frame)getParent(),
			            dFolder.getLinkOS(),lxa,this.folder);
			    dDialog.setDocName(dFolder.lxFolderName);
			    dDialog.setMachine(dFolder.getMachine());
			    dDialog.setDocument(dFolder.getLinkFolder());
			    dDialog.setUser(dFolder.getLinkUser());
			    if(dFolder.getAccessType()==1)dDialog.setAccess("Share");
			    else dDialog.setAccess("FTP");
			}
			}
		// document type 2 cannot be edited here
		if(this.folder instanceof Web || ((LxDocument)this.folder).getDocType() != 2){
			if(dDialog!=null)dDialog.setVisible(true);
		if(dDialog!=null && dDialog.isCanceled() ==false){
			if(this.folder instanceof Web){
			    Web wFolder=(Web)this.folder;
				String sTmp=dDialog.getDocName();
			    if(wFolder.setCache(dDialog.getCache().equalsIgnoreCase("Yes")))LxPortal.LxTreeChanged = true;
				if(sTmp.equals(wFolder.lxFolderName)==false){
					wFolder.setLxFolderName(sTmp);
					LxPortal.LxTreeChanged = true;
				}
				if(wFolder.setLinkURL(dDialog.getURL())){
					LxPortal.LxTreeChanged = true;
					// A changed URL on a shared folder is sent to the writer again.
					if(this.folder.isShare()){
						String smsg = LxObjectWriter.addSharedFolder(this.folder);
						if(smsg!=null)
							myMesg(smsg);
					}
				}
			}
			else if(this.folder instanceof LxDocument){
				// The first resetChanged clears tracking, so the one at the end reports whether
				// any of the setters between them changed the document.
				dFolder.resetChanged();
				dFolder.setLxFolderName(dDialog.getDocName());
				dFolder.setMachine(dDialog.getMachine());
				dFolder.setLinkFolder(dDialog.getDocument());
				dFolder.setLinkUser(dDialog.getUser());
				if(dDialog.getAccess().equalsIgnoreCase("Share"))
				dFolder.setAccessType(1);	
				else
				 dFolder.setAccessType(0);				 
				if(dFolder.resetChanged())LxPortal.LxTreeChanged = true;
			}
		}
		}
		// Refreshes the fields and layout from the possibly edited folder, whether or not the
		// dialog was cancelled.
		setInitialValues();
	}
	private void whenOwnerIsNotPresentProfile(int iType)
	    {
            // A folder can be renamed only if it allows renaming and has no previous parent. The
            // same rule with canRelink controls the URL field and its button.
            boolean ckRename=folder.canRename();
            if(folder.getPrevParent()!=null)ckRename=false;
            nameTF.setEditable(ckRename);
            nameTF.setEnabled(ckRename);
            ckRename=folder.canRelink();
            if(folder.getPrevParent()!=null)ckRename=false;
	    urlTF.setEditable(ckRename);

	    urlBtn.setEnabled(ckRename);
	    ownerTF.setEnabled(false);
	    typeBtn.setEnabled(false);
	    ownedPropPnl.setVisible(false);
	}

	private boolean whenOwnerIsPresentProfile(int iType)
	{boolean bText;
        bText=false;
	// The owner profile never allows editing the name in this dialog.
	nameTF.setEditable(bText);
        nameTF.setEnabled(bText);
	setFolderText(iType);
	bText=false;
	if(iType==2 || iType==1) {
            if(this.folder.getPrevParent()==null)bText = true;
        }
	urlTF.setEditable(bText) ;

	urlBtn.setEnabled(bText);
	String sText= folder.getFolderOwner();
	// The owned-properties panel is hidden when the owner is "default". The return value tells
	// setInitialValues whether to use the taller size.
	if(sText.equals("default"))bText=false;
	else bText=true;
	ownedPropPnl.setVisible(bText);
	return bText;
	}
}
