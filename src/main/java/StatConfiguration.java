import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

// dialog class
//   the class with the status dialog which is used to
//    (1) show/delete/kill the plans . 
//    (2) collect the data from selcted plans on all nodes.
public class StatConfiguration extends JDialog implements ActionListener, ListSelectionListener,ChangeListener,WindowListener,TimerListener { 
   private final static int wt=500; 		// dialog width
   private final static int ht=350; 		// dialog height

   private final static String sTitle="Service Status";
   /**
    * HSCROLL and VSCROLL match the Swing "as needed" scroll bar policy values for the horizontal
    * and vertical bars, and both scroll panes use them.
    */
   private final static int HSCROLL=30,VSCROLL=20,NORESIZE=0;

   /**
    * Column widths handed to TableView.calcColumnSizes for the plan table (three columns) and the
    * details table (two columns).
    */
   private static int[] iPlanWidth={120,190,140};
   private static int[] iDescWidth={160,305};

   /**
    * Starts as the parent frame while the constructor works and is switched to this dialog once
    * construction succeeds, so wait cursors appear on the visible window.
    */
   private Container fCursor; // as cursor controlling owner
   private Cursor myCursor=null;

   private Frame frp;
   private LxActionListener lxa;
   private LxmpConnection lxmp,lxmpList[];
   private Mailer mailer;
   private Folder lxParent;

   /**
    * Both flags are set only after a download or mail succeeds; they make a repeated Download or
    * Mail ask for confirmation and make closing delete the prepared output.
    */
   private boolean bAlreadyDownloaded=false,bConfigSpecified;
   private boolean bAlreadyClosed=false,bMailSendBefore=false;
   /**
    * Becomes the configuration folder name, or "srv" without a configuration, and is part of the
    * output file names built in collectOutput.
    */
   private String cfgName;
   private ConfigLib cfgCur;
   private String startTimeDt[];	// parallel to plantLst;
   private eTimer eTmr=null;
   private Configuration cfgFld;

   /**
    * Shared scratch status: getPlanStatus writes it and disableButtons, fillDetailValues,
    * readPlanDetails and collectOutput read it, so it always refers to whatever row was handled
    * last.
    */
   private PlanStatus planStatus;
   /**
    * Filled lazily per row; null means the status has not been fetched yet, could not be fetched,
    * or was cleared after a successful delete.
    */
   private PlanStatus planStatObj[]; // parallel to planList;
   /**
    * Set by LoadThread with the result message of collectOutput; a successful mail also leaves its
    * confirmation here, so it is shown by postOutputHandling.
    */
   private String sLoadError;		// load error
   private String sErrorList[];		// parallel to planList;

   // variables related to tabbed pane
   private JTabbedPane tabPane; 

   // variables related to plan table
   private DefaultListSelectionModel defListModel;
   private StatusTableModel statModDesc;
   private JTable jTablePlan,jTableDesc;

   private String[] planList = new String[0]; // may become null of no multi-server services found.
   private String[][] plnMatrix; // may become null of no multi-server services found.
   private eSwingButton btnDownload,btnMail,btnClose,btnDelete,btnKill;
   private String savedTitle;
   private CustomerDetailsDialog ctDialog;	// customer details dialog
   private URLInfo outputUrlInfo;
   
   /**
    * Becomes true only at the very end of the constructor, after prepareGUI, so callers can tell
    * whether the dialog was fully built.
    */
   public boolean bIsValid;
   boolean bMousePressed=false;

// constructor to get job list
    // parameters:
      // f -> parent frame
      // lxP-> parent object
      // lxA -> LxActionListener object for interaction with platform
      // lx_mp->mp client object
   public StatConfiguration(Frame f,Folder lxP,LxActionListener lxA,LxmpConnection lx_mp){

      // Hidden first so the dialog is never shown before the server lists and tables exist.
      super(f,"Execution Status of "+lxP.lxFolderName,true); // modal
      this.setVisible(false);

      frp=f;
      lxa=lxA;
      lxmp=lx_mp;

      setSize(wt,ht);

      fCursor=frp;
      LxPortal.setDialogLocation(this);

      // A Configuration names its own folder and takes its parent as lxParent; any other folder is
      // used directly and output names use "srv".
      if(lxP instanceof Configuration) {
	 cfgFld=(Configuration)lxP;
	 cfgName= cfgFld.lxFolderName; //folder name
	 lxParent=(Folder)lxP.getParentFolder();
	 bConfigSpecified=true;
      }
      else {
	 lxParent=lxP;
	 bConfigSpecified=false;
	 cfgName="srv";
      }
      cfgCur=new ConfigLib(lxP,lxa,lxmp);
      String initError=cfgCur.getInitialError();
      // If ConfigLib could not initialise, the dialog is disposed at once and bIsValid stays
      // false.
      if(initError!=null) {
	 myMsg(initError);
	 dispose();
	 return;
      }
      bIsValid=false;

      setResizable(false);


      if(!bConfigSpecified) {// not done if current host to be used
	// check availability of server list
	initError=cfgCur.checkServers(0,lxmp.getShortHostName());
	if(initError!=null) {
	   myMsg(initError);
	   return;
	}
      }

      switchCursor(0);

      // prepare to call servers.
      lxmpList=cfgCur.getInvolvedServers(bConfigSpecified);
      switchCursor(1);
      if(lxmpList==null || lxmpList.length<=0){
	myMsg("Unable to determine list of involved servers.");
	dispose();
	return;
      }

      // now find relevant processes in all nodes
      switchCursor(0);
      // buildPlanMatrix returns null when no logged-in server has a matching service, and the
      // dialog then closes after telling the user why.
      plnMatrix=buildPlanMatrix();
      switchCursor(1);
      if(plnMatrix==null){
	 if(bConfigSpecified) {
	    while(cfgFld.isFolderLocked()) cfgFld.setFolderActive(false);	// delete-lock for configuration folder
	    initError="Currently no service executing for "+cfgFld.lxFolderName;
	 }
	 else initError="Currently no multi-server scans active on logged-in servers.";
	 closeLxmpConnections();
	 myMsg(initError);
	 dispose();
	 return;
      }
      else if(bConfigSpecified && plnMatrix.length>1 && !cfgFld.isFolderLocked()) cfgFld.setFolderActive(true);	// delete-lock for configuration folder

      // prepare for GUI operations
      prepareGUI();

      // From here on wait cursors are shown on this dialog instead of the parent frame.
      fCursor=this;
      bIsValid=true;
      return;
   }

   public void actionPerformed(ActionEvent ev){
      String arg=ev.getActionCommand();
      int ri;
      String warMsg=null;

      // Close is handled before the selection check so it works even when no row is selected.
      if(arg.equals("Close")) {	/* here no postOutputHandling() for GUI changes */
	 if(closeConditionally()) {
	    switchCursor(1);
	    closeLxmpConnections();
	    dispose();
	 }
	 return;
      }

      ri=jTablePlan.getSelectedRow();
       if (ri<0) {			/* No row selected */
	 return;
      }
      
      if(arg.equals("Kill")) {	/* here no postOutputHandling() for GUI changes */
	 switchCursor(0);
	 killScan(ri);
	 switchCursor(1);
	 return;
      }
      else if(arg.equals("Delete")) {
         // Any answer other than OK (return value 0) cancels the delete.
         if(MessageDialog.okCancelMessage(sTitle,
	    "Prepared output will be permanently deleted on involved servers.\n"+
	    "Do you want to proceed?",
	    this)!=0) return;
	 // deleteOutput returns null only when every server succeeded; only then are the connections
	 // closed and the dialog disposed, otherwise the warning is shown and the dialog stays open.
	 warMsg=deleteOutput();
         if(warMsg!=null) myMsg(warMsg);
	 else {
	    closeLxmpConnections();
	    myMsg("Delete completed succesfully");
	    dispose();
	 }
	 return;
      }
      else if(arg.equals("Mail")) {
	 if(bMailSendBefore) {
	    if(MessageDialog.yesNoMessage(sTitle,
	       "Output has been mailed already.\n"+
	       "Do you want to mail it again?",
	       this)!=0) return;
	 }
	 // Mail settings are completed through the wizard first; if the mailer still cannot mail
	 // afterwards, the Mail button is disabled for the rest of the dialog.
	 if(mailer.isMailSettingsToBeDone()) {
	    MailWizard mw=new MailWizard(JOptionPane.getFrameForComponent(this),mailer);
	    if(mw==null){
	       btnMail.setEnabled(false);	// faulty mail settings
	       myMsg("Failure while retrieving mail settings.");
	       return;
	    }
	   mw.setVisible(true);
	   if(!mailer.mail()) {
	      btnMail.setEnabled(false);	// mailer disabled
	      return;
	   }
	}
	// Called with null, prepareServiceFile only shows the customer dialog; "eXit" means the user
	// cancelled, which ends the action silently. Any other non-null text is shown as an error.
	warMsg=prepareServiceFile(null);	// get customer details
	if(warMsg==null) startOutputThread(false,ri);
	else if(!warMsg.equals("eXit")) myMsg(warMsg);
	return;
      }
      if(arg.equals("Download")) {
      	if(bAlreadyDownloaded) {
	    if(MessageDialog.yesNoMessage(sTitle,
	       "Output has been downloaded already.\n"+
	       "Do you want to download again?",
	       this)!=0) return;
	 }
	 warMsg=prepareServiceFile(null);	// get customer details
	if(warMsg==null) startOutputThread(true,ri);
	else if(!warMsg.equals("eXit")) myMsg(warMsg);
	 return;
      }
    }

    /** build plan matrix but clean servers with inactive configuration */
      // return array of strings [server]->[plan]->[state]
    private String[][] buildPlanMatrix(){
	    // node plans
	String descPln[];
	String psHostName;
	Vector<String[]> pln = new Vector<String[]>();
	int iCountNA=0;
	String lines[]=null;
	// Only plans whose listing matches the current profile at the local host are requested.
	String pattern=LxPortal.PROFILE+"@"+LxPortal.sHostName+";";
	
	for(int i=0,k;i<lxmpList.length;i++){
	    if(lxmpList[i]==null) {
		String descs[]=new String[3];
		if(lines==null) lines=cfgCur.getServerList();
		descs[0]=lines[i];
		descs[1]="-";
		descs[2]="Not logged-in";
		if(bConfigSpecified) descs[2]="Server unavailable";	// note that this means that server would be listed on top of empty line
		pln.addElement(descs);
		continue;
	    }
	    psHostName=lxmpList[i].getHostName();
	    descPln=null;
	    try {
		descPln=Plan.getActivePlans(lxmpList[i],pattern);
		if(descPln!=null) descPln=getJustServices(descPln);
	    }
	    catch(JHLException e) {
		// A failing server still gets a row, with "-" as plan and the exception message as state,
		// so indexes stay aligned.
		descPln = new String[2];
		descPln[0]="-";
		descPln[1]=e.getMessage();
	    }
	    String descs[]=new String[3];
	    descs[0]=psHostName;		// set host name always
	    if(descPln!=null){
		for(k=0;k< descPln.length;k+=2) {
		    descs[1]=descPln[k];
		    descs[2]=descPln[k+1];
		}
	    }
	    else {
		descs[1]="-";
		descs[2]="No multi-server scans";
		iCountNA++;
	    }
	    pln.addElement(descs);
	}
	// planList is cleared before the early return so it never refers to a previous matrix when
	// null is returned.
	planList=null;
	if(pln.size()<=0 || iCountNA>=pln.size()) return null;
	
	String[][] matrix= new String[pln.size()][3]; // count of nodes x planList
	planList=new String[pln.size()];
	// Parallel arrays sized to the row count; statuses and start times are filled later as rows
	// are read.
	planStatObj=new PlanStatus[pln.size()];
	startTimeDt=new String[pln.size()];
	for(int k=0;k<pln.size();k++) {
	    descPln=(String[])pln.elementAt(k);
	    planList[k]=descPln[1];
	    matrix[k][0]=descPln[0];
	    matrix[k][1]=getShortName(descPln[1]); // plan name
	    matrix[k][2]=descPln[2];
	}
	return matrix;
    }

    /**
     * Drops every reference to the caller's connection and detaches the configuration data and
     * ConfigLib from it; cfgCur becomes null afterwards.
     */
    public void clearLxmpConnection() {		// called when window gets destroyed
	lxmp=null;	// used to forget connection coming from LxPortal
	if(cfgFld!=null) cfgFld.setActiveData(null);
	if(cfgCur!=null) {
	    cfgCur.setLxmpConnection(null);
	    cfgCur=null;	// just for security if the beyond events will not be taken into account.
	}
    }

    /**
     * Returns false only when the user cancels the warning; after a download or mail the output is
     * deleted first, and the result of that delete is not checked.
     */
    private boolean closeConditionally() {
      if(bMailSendBefore || bAlreadyDownloaded) {
	if(MessageDialog.okCancelMessage(sTitle,
	   "Processed scan results on all server(s) will be deleted.",this)!=0)
	   return false;
	deleteOutput();
      }
      return true;
    }

    // close all lxmpConnection connections.
    private void closeLxmpConnections(){
      // The timer is stopped first so no tick can call readPlanDetails on connections that are
      // being closed.
      stopTimer();
      if(lxmpList!=null) {
	for(int i=0;i<lxmpList.length;i++){
	   LxmpConnection lxmpRemote=lxmpList[i];
	   if(lxmpRemote!=null) {
	      lxmpList[i]=null;
	      // The dialog's own connection, which may also appear in the list, is never closed here;
	      // only other hosts are closed through cfgCur by host name.
	      if(!lxmpRemote.equals(lxmp)) cfgCur.closeLxmpConnection(lxmpRemote.getHostName());
	      lxmpRemote=null;	// just for security if the beyond event will not be taken into account.
	   }
	}
      }
      clearLxmpConnection();
    }

    // return error or mail confirmation message
    // return null if download was OK.
    private String collectOutput(boolean bDownload) {
      String tarName,errTxt,outputPath,outPrefix,planOutputPath;
      String sList[],psHostName,outTar,sAction;
      Vector<String> outList = new Vector<String>();
      LxmpConnection lxmpRemote;
      int i;
      
      outPrefix=LxPortal.PROFILE+"@"+lxmp.getShortHostName()+ "-"+cfgName;
      outTar="output/"+outPrefix+".tar";
      outPrefix="output/"+outPrefix+".txt";
      sErrorList = new String[lxmpList.length];	// collect all interesting warnings
      
      for(i=0;i<lxmpList.length;i++) {
	 lxmpRemote=lxmpList[i];
	 psHostName=lxmpRemote.getShortHostName();	// shortened
      	// Status is fetched only for rows that have none yet, so statuses already read in the
      	// table are reused.
      	if(planStatObj[i]==null) {
         	LxPortal.statusShow( "Requesting status details from "+psHostName+"...");
         	errTxt=getPlanStatus(planList[i],lxmpRemote);
         	planStatObj[i]=(errTxt==null)?planStatus:null;
         	if(errTxt!=null) {
         	   sErrorList[i]="Output of execution on server "+lxmpRemote.getShortHostName()+" will be skipped.\n"+
         	    "Reason: failed to get execution status.\n"+
         	    "Details: "+errTxt;
         	}
      	}
	  if(planStatObj[i]==null) {
	    cfgCur.setServerDetails(psHostName,"skipped",null);
	    continue;	// skip output from given server
	 }
	 planStatus=planStatObj[i]; // status
	 planOutputPath=planStatus.getPlanOutput();
	 LxPortal.statusShow( "Retrieving output from "+psHostName+"...");
	 errTxt=null;
	 try{
	    outputPath=Plan.getOutputRemoteMulti(planOutputPath,lxmp,lxmpRemote);
	 }
	 catch(JHLException e) {
	    errTxt="Warning: exception while fetching output from server "+psHostName+"\n"+"Details: "+e.getMessage();
	    outputPath=null;
	 }
	 if(errTxt!=null) {
	    cfgCur.setServerDetails(psHostName,"skipped",null);
	    sErrorList[i]=errTxt;	// skip output from given host
	    continue;
	 }
	 tarName=makeContainerName(psHostName,outputPath);
	 cfgCur.setServerDetails(psHostName,makeStatus(planStatus.getPlanStat()),tarName);
	 outList.addElement(outputPath + ";"+tarName);
      }
      LxPortal.statusShow("Preparing output description...");
      // The description must be written before the tar is built because it is one of the tar
      // entries; it relies on ctDialog having been created by the earlier call with null.
      errTxt=prepareServiceFile(outPrefix);
      if(errTxt!=null) return errTxt;
      // If every server was skipped, no tar is created.
      if(outList.size()<=0) return "No output containers determined.";
      outList.addElement(outPrefix+";service_info.xml");

      // no arguments for tar -> we will merge outputs (if needed) into one.
      sList= new String[outList.size()];
      for(i=0;i<sList.length;i++) sList[i]=(String)outList.elementAt(i);
      try{
	LxPortal.statusShow("Preparing output container...");
	if(!LxmpUtils.createTar(lxmp,outTar,sList)) outTar=null;
      }
      catch(JHLException e){
	return ("Exception while creating output container ["+e.getMessage()+"]");
      }
      if(outTar==null) return "Failed to create output container.";

      sAction="mailing";
      if(bDownload) sAction="downloading";

      try {
	// The tar is reached over HTTP on the local connection's address and port under /output/...;
	// the same URL is used for download and for mail.
	outputUrlInfo=new URLInfo("http",lxmp.getIPAddress(),lxmp.getHostName(),lxmp.getPort(),"/"+outTar,lxmp.isRemote());
	if(bDownload) {
	   LxPortal.statusShow("");
	   // Only a return value of 1 from downLoad counts as a completed download.
	   if(NetworkUtilities.downLoad(JOptionPane.getFrameForComponent(this),outputUrlInfo,true,lxmp.getUserID())!=1) {
	      errTxt="Failure during download of "+outTar;
	   }
	   else bAlreadyDownloaded=true;
	}
	else {
	   LxPortal.statusShow("Start mail procedure...");
	   errTxt=PlanProgressStatus.sendMail(outputUrlInfo,mailer);
	   if(errTxt==null) {
	      errTxt="Mail sent to SMTP server on "+mailer.smtpServer;
	      bMailSendBefore=true;
	   }
	}
      }
      catch(Exception e) {errTxt="Exception while "+sAction+" "+outTar+" ["+e.getMessage()+"]";}

      // now return error
      return errTxt;
   }

   // return error or warning message of delete
   // return null if delete was OK.
   private String deleteOutput(){
      int i,errCount;
      String errTxt=null;

      // check consistency of internal administration first
      for(i=0;i<planList.length;i++) if(lxmpList[i]==null || planList[i]==null || planStatObj[i]==null) break;
      if(i<planList.length) {
	 if(lxmpList[i]==null) errTxt="lxmpList";
	 else if(planList[i]==null) errTxt="planList";
	 else if(planStatObj[i]==null) errTxt="planStatObj";
	 return "Internal administration is corrupt ["+errTxt+"]";
      }
      errCount=planList.length;
      for(i=0;i<planList.length;i++) {
	 if(deletePlanOutput(planList[i],lxmpList[i],planStatObj[i].getPlanOutput())){
	   errCount--;
	   planList[i]=null;	// memorize that plan was deleted.
	   planStatObj[i]=null;	// invalidate as well
	 }
      }
      // delete extra files that are on all nodes involved
      cfgCur.deleteExtraProfiles();

      errTxt=null;
      if(errCount>0) errTxt="Warning: delete partially completed [failed on "+errCount+" server(s)]";
      if(cfgFld!=null) cfgFld.setFolderActive(false);		// not locked anymore
      return errTxt;
   }
   
    /**
     * Returns true only when resetPlan succeeds; a failed output delete only produces a warning,
     * and a null outputPlan skips that step.
     */
    private boolean deletePlanOutput(String planName, LxmpConnection lx_mp,String outputPlan){
	boolean bRet=false;
	try{
	    if(outputPlan!=null && !Plan.deleteOutput(lx_mp,outputPlan)) //need lxmp of multiplan to control the multiplan
		myMsg("Warning: failed to delete on server "+lx_mp.getShortHostName()+".");
	    if(Plan.resetPlan(planName,lx_mp,2)) bRet=true;
	    else myMsg("Warning: failed to delete scan on server "+lx_mp.getShortHostName()+".");
	}
	catch(JHLException e) {
	    myMsg(e.getMessage());
	}
	return bRet;
    }

    /**
     * Kill and Delete are always reset first. Delete is enabled only when this row's plan is ready
     * and otherServersReady agrees. Download and Mail (Mail only if the mailer can mail) are
     * enabled as well in that case when a configuration is given, and that is the only path that
     * returns early. Every other path ends by disabling Download and Mail. Kill is enabled for a
     * plan that is not ready when PlanStatus.whichActions reports 2.
     */
    private void disableButtons(int ri) {
	btnKill.setEnabled(false);
	btnDelete.setEnabled(false);
	if(ri>=0) {
	    // Also replaces the shared planStatus with this row's cached status.
	    planStatus=planStatObj[ri];
	    if(planStatus!=null) {
		if(planStatus.isPlanReady()) {
		    if(otherServersReady(ri)) {
			btnDelete.setEnabled(true);
			if(bConfigSpecified) {
			    btnDownload.setEnabled(true);
			    if(mailer.mail()) btnMail.setEnabled(true);
			    return;
			}
		    }
		}
		else if(PlanStatus.whichActions(planStatus.getPlanStat())==2) btnKill.setEnabled(true);
	    }
	}
	btnDownload.setEnabled(false);
	btnMail.setEnabled(false);		
    }

    // fill the details of desc table attached to plan status object planStatus
    private void fillDetailValues(int ri) {
	String[][] data = new String[PlanProgressStatus.descTitle.length][2]; // rows and columns
	int ri2;

	for (ri2=0;ri2<PlanProgressStatus.descTitle.length;ri2++) data[ri2][0]=PlanProgressStatus.descTitle[ri2];
	if(planStatus==null) {
	   data[4][1]="Inactive";//state is inactive
	   return;
	}
	ri2=0;
	data[ri2++][1]=planStatus.getShortUserProfileName();
	data[ri2++][1]=planStatus.getShortUserService();
	data[ri2++][1]=planStatus.getShortPlanName();
	data[ri2++][1]=planStatus.getPlanSequence();
	data[ri2++][1]=planStatus.getPlanState();
	data[ri2++][1]=planStatus.getShortDescription();
	data[ri2++][1]=planStatus.getQuestion();
	String sArr[]=planStatus.getTimeArray();
	if(sArr!=null){
	   data[ri2++][1]=sArr[0];
	   data[ri2++][1]=sArr[1];
	   data[ri2++][1]=sArr[2];
	   // The first time value is remembered per row, so a later status that no longer reports it
	   // still shows the earlier start time.
	   if(sArr[0]!=null) startTimeDt[ri]=sArr[0];
	   else data[ri2-3][1]=startTimeDt[ri];
	}
	else {
	   data[ri2++][1]=startTimeDt[ri];
	   data[ri2++][1]="";
	   data[ri2++][1]="";
	}
	data[ri2++][1]=planStatus.getPlanOutput();
	
      if(statModDesc!=null){
	   statModDesc.setDataVector (data, PlanProgressStatus.descTableTitle);
	   // The structure event rebuilds the columns from the new vector, so widths are recalculated
	   // right after.
	   statModDesc.fireTableStructureChanged ();
	   statModDesc.fireTableDataChanged();
	   TableView.calcColumnSizes(jTableDesc,iDescWidth);
      }
        //value of the selected state
	disableButtons(ri);
    }
    // filter only services from list of plans.
    private String[] getJustServices(String plans[]) {
	String s;
	Vector<String> v = new Vector<String>();
	if(plans==null || plans.length<=0 ) return null;
	for(int i=0;i<plans.length;i+=2) {
	    s=plans[i];
	    if(s==null || s.length()<=0) continue;
	    if(bConfigSpecified) {
	       if(!s.startsWith(cfgFld.lxFolderName+"@")) continue;
	    }
	    else if(s.indexOf("@multi@")<0) continue;
	    v.addElement(s);
	    v.addElement(plans[i+1]);
	}
		// no services left
	if(v.size()<=0) plans=null;
	else if(v.size()<plans.length) {	// new array
	   plans=new String[v.size()];
	   for(int i=0;i<plans.length;i++) plans[i]=(String)v.elementAt(i);
	}
	return plans;
    }

    /**
     * Returns the error text or null; on success the shared planStatus field holds the result, and
     * on failure it keeps its previous value.
     */
    private String getPlanStatus(String planName,LxmpConnection lx_mp){
        String sErr=null;
        
	try {
	    planStatus=Plan.getPlanStatus(planName,lx_mp);
	}
	catch(JHLException e) {
	    sErr=e.getMessage();
	}
	
	return sErr;
    }

    // return only the plan name and remove the part from the first @
    private String getShortName(String line) {
	int p;
	p=line.indexOf("@");
	// A leading '@' (index 0) is kept, and a name without '@', such as "-", is returned as it is.
	if(p>0) line=line.substring(0,p);
	return line;
    }
    
    /**
     * Asks for confirmation and aborts the plan on that row's server. On success the table is
     * switched to the Service tab and the row state is shown as being killed. The cached status is
     * changed locally, and the server is queried again. Only when the server already reports 15 or
     * 16, which makeStatus maps to "normal" and "killed", does the fresh status replace the cached
     * one.
     */
    private void killScan(int ri) {
        String planName;
        String planState;
        int i;
        
	if(ri<0 || planList[ri]==null) return;
	if(MessageDialog.okCancelMessage(sTitle,
    	   "Killing most likely decreases value of scan results.\n"+
    	   "Do you want to proceed?",
    	   this)!=0) return;
	planName=planList[ri];
	try{
	    if(Plan.abortPlan(planName,lxmpList[ri])) {	// might require explicit synch with node
		// The selection listener is detached while cells and selection change, so these updates do
		// not trigger readPlanDetails.
		defListModel.removeListSelectionListener(this);
		planState="Scan is being killed";
		jTablePlan.setValueAt(planState,ri,2);
		i=tabPane.getTabCount();
		if(i>0) {
		    tabPane.setSelectedIndex(0);
		    setSelectedRow(ri);
		    if(i>1) tabPane.setEnabledAt(1,false);
		}
		plnMatrix[ri][2]=planState;
		planStatus = planStatObj[ri];
		if(planStatus!=null) planStatus.changePlanState(18);
		PlanStatus actualStatus = Plan.getPlanStatus(planList[ri],lxmpList[ri]);	// examine actual planStatus
		if(actualStatus!=null){
		   i=actualStatus.getPlanStat();
		   if(i==16 || i==15) { // fetch real status
		      planStatObj[ri]=actualStatus;
		      planState="Scan is being killed";
		      jTablePlan.setValueAt(actualStatus.getPlanState(),ri,2);
		   }
		}
		defListModel.addListSelectionListener(this);
		disableButtons(ri);
	    }
	    else myMsg("Kill command failed.");
	}
	catch(JHLException e) {myMsg(e.getMessage());}
    }
    
    /**
     * Keeps the part from ".tar" on and puts the host in front, for example "node1" and
     * "out/abc.tar" give "node1.tar"; a name without ".tar" is returned unchanged.
     */
    private String makeContainerName(String prefName,String tarName) {
	int i=tarName.indexOf(".tar");
	if(i<0) return tarName;	// should not happen
	return prefName+tarName.substring(i);
    }
    private String makeStatus(int s) {
	String status;
	switch(s) {
	   case 15: status="normal";break;
	   case 16: status="killed";break;
	   default: status="incomplete";
	}
	return status;
    }
    private void myMsg(String msg){
	MessageDialog.okMessage(sTitle,msg,this);
	// Focus returns to this dialog after the message box closes.
	requestFocus();
    }
    
    private boolean otherServersReady(int ri) {
	// Without a configuration, the row stands alone unless its plan name contains "@multi@" after
	// the first character. With a configuration, every other row's state text must count as ready.
	if(!bConfigSpecified) {
	   if(planList[ri].indexOf("@multi@")>0) return false;
	   return true;	// current server is single job
	}
	for(int i=0;i<plnMatrix.length;i++) {
	   if(i==ri) continue;
	   String pS=plnMatrix[i][2];
	   if(!PlanStatus.isPlanReady(pS)) return false;	// server not ready
	}
	return true;	// all servers ready
    }

    /**
     * Undoes what startOutputThread changed: it restores the title, input, cursor and close
     * behaviour. It then shows the per-server warnings from collectOutput, followed by the load
     * result message.
     */
    final void postOutputHandling() {
	setTitle(savedTitle);
	LxPortal.statusShow("");
	setEnabled(true);
	switchCursor(1);
	if(sErrorList!=null) {	// present file error messages
	   for(int i=0;i<sErrorList.length;i++) if(sErrorList[i]!=null) myMsg(sErrorList[i]);
	   sErrorList=null;
	}
	if(sLoadError!=null) myMsg(sLoadError);
	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }
    
    /**
     * Builds the plan table from plnMatrix and an empty details table in two tabs, with the
     * Details tab disabled until readPlanDetails finds a status, plus a row of action buttons.
     * Download and Mail are hidden without a configuration.
     */
    private void prepareGUI() {
	mailer = new Mailer(true);	// set mailer tab-wide
	addWindowListener (this);
	getContentPane().setLayout (new BorderLayout());
	
	// prepare columns for description table
	DefaultTableColumnModel colModDesc = new DefaultTableColumnModel();
	TableColumn tblColDesc = new TableColumn (0,120);// set to field name width
	tblColDesc.setHeaderValue(PlanProgressStatus.descTableTitle[0]);
	TableColumn tblColDesc1 = new TableColumn (1,330);
	tblColDesc1.setHeaderValue(PlanProgressStatus.descTableTitle[1]);
	colModDesc.addColumn(tblColDesc);
	colModDesc.addColumn(tblColDesc1);
	// prepare columns plan table
	DefaultTableColumnModel colModPlan = new DefaultTableColumnModel();
	TableColumn tblColPlan = new TableColumn (0,120); // set to node name width
	tblColPlan.setHeaderValue(PlanProgressStatus.planTitle[0]);
	TableColumn tblColPlan1 = new TableColumn (1,120); // set to plan width
	tblColPlan1.setHeaderValue(PlanProgressStatus.planTitle[1]);
	TableColumn tblColPlan2 = new TableColumn (2,200); // set to state width
	tblColPlan2.setHeaderValue(PlanProgressStatus.planTitle[2]);
	colModPlan.addColumn(tblColPlan);
	colModPlan.addColumn(tblColPlan1);
	colModPlan.addColumn(tblColPlan2);
	
	tabPane = new JTabbedPane();
        LxPortal.setMainFont(tabPane);
	tabPane.addChangeListener(this);	// listen to tab changes
	eSwingPanelFrame fTopPnl = new eSwingPanelFrame (sTitle);
	fTopPnl.setLayout(new BorderLayout());
	//plan table panel
	// build table
	eSwingPanel tPP = new eSwingPanel(true);
	tPP.setLayout(new BorderLayout());
	StatusTableModel stm1 = new StatusTableModel (plnMatrix, PlanProgressStatus.planTitle);
        defListModel= new DefaultListSelectionModel();
	defListModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// The listener is attached before jTablePlan exists, which is why valueChanged checks for a
	// null table.
	defListModel.addListSelectionListener(this);
	
	jTablePlan= new JTable (stm1, colModPlan, defListModel);
        jTablePlan.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTablePlan.getTableHeader().setReorderingAllowed(false);
	jTablePlan.setPreferredScrollableViewportSize(new Dimension(450,310));
	JScrollPane scrollPane = new JScrollPane(jTablePlan);
        scrollPane.setHorizontalScrollBarPolicy(HSCROLL);
        scrollPane.setVerticalScrollBarPolicy(VSCROLL);
        TableView.calcColumnSizes(jTablePlan,iPlanWidth);
	tPP.add(scrollPane,BorderLayout.CENTER);
	//desc table panel
	eSwingPanel tPD = new eSwingPanel(true);
	tPD.setLayout(new BorderLayout());
	String data[][]=new String[0][2];
	statModDesc = new StatusTableModel (data, PlanProgressStatus.descTableTitle);
	jTableDesc= new JTable (statModDesc, colModDesc);
	jTableDesc.setPreferredScrollableViewportSize(new Dimension(450,310));
	scrollPane = new JScrollPane(jTableDesc);
        jTableDesc.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTableDesc.setRowSelectionAllowed(false);
        jTableDesc.getTableHeader().setReorderingAllowed(false);
        scrollPane.setHorizontalScrollBarPolicy(HSCROLL);
        scrollPane.setVerticalScrollBarPolicy(VSCROLL);
        TableView.calcColumnSizes(jTableDesc,iDescWidth);
	tPD.add(scrollPane,BorderLayout.CENTER);
	tabPane.add(tPP,"Service");
	tabPane.add(tPD,"Details");
	tabPane.setEnabledAt(1,false);

	fTopPnl.add(tabPane,BorderLayout.CENTER);
	getContentPane().add(fTopPnl,BorderLayout.CENTER);
	    //southern pane
	eSwingPanel sPnl = new eSwingPanel(wt,40,false);
	sPnl.setMinimumSize(new Dimension(wt,40));
	sPnl.setPreferredSize(new Dimension(wt,40));
	sPnl.setLayout (new FlowLayout(FlowLayout.RIGHT));
	btnDownload = new eSwingButton ("Download",85,23);
        btnDownload.setToolTipText("Download the output");
	btnDownload.addActionListener (this);
	btnMail = new eSwingButton ("Mail",85,23);
        btnMail.setToolTipText("Mail the output");
	btnMail.addActionListener (this);
	btnDelete = new eSwingButton ("Delete",85,23);
        btnDelete.setToolTipText("Delete generated output and associated temporary scan.");
	btnDelete.addActionListener (this);
	btnKill= new eSwingButton ("Kill",85,23);
        btnKill.setToolTipText("Kill service");
	btnKill.addActionListener (this);

	btnClose = new eSwingButton ("Close",85,23);
	btnClose.setToolTipText("Close window");
	btnClose.addActionListener (this);
	sPnl.add(btnDownload);
	sPnl.add(btnMail);
	sPnl.add(btnDelete);
	sPnl.add(btnKill);
	sPnl.add(btnClose);
	if(!bConfigSpecified) {
	    btnDownload.setVisible(false);	// only offered for a configuration
	    btnMail.setVisible(false);
	}
	getContentPane().add(sPnl,BorderLayout.SOUTH);
      
	jTablePlan.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jTablePlan.addMouseListener(new StatConfigurationClosure(this));
	disableButtons(-1);	// all buttons inactive!
	// Selecting the first row fires valueChanged, so the first row's details are read while the
	// dialog is being built.
	setSelectedRow(0);
    }
    
    /**
     * Has two modes. With null it shows the customer details dialog, which is created once and
     * reused, and returns "eXit" on cancel. With a path it stores the server details from cfgCur
     * in the customer data and writes the resulting text to that path on the local connection. The
     * second mode needs ctDialog from an earlier first-mode call. The text is encoded with the
     * platform default charset.
     */
    private String prepareServiceFile(String outPat) {
	if(outPat==null) {
	   if(ctDialog==null) ctDialog=new CustomerDetailsDialog(JOptionPane.getFrameForComponent(this), "Customer Details",lxParent.lxFolderName);
	   ctDialog.setVisible(true);
	   if(ctDialog.wasCanceled()) return "eXit";
	   return null;
	}
	
	ctDialog.customerDetails.setServerDetails(cfgCur.getServerDetails(ctDialog.customerDetails.strVersionInfo));
	String details=ctDialog.getDetails();
	if(details==null) return "Failed to create service description.";
	ByteArrayOutputStream bs = new ByteArrayOutputStream();
	try {
	    bs.write(details.getBytes());
	}
	catch(Exception e) {return "Exception while preparing service description ["+e.getMessage()+"]";}
	try {
	    if(!lxmp.writeFile(outPat,"text",bs)) return "Failed to write service description file.";
	}
	catch(Exception e) {return "Exception while writing service description ["+e.getMessage()+"]";}
	return null;
    }

    // get detailed status of plan, synchronized because used by timer thread and mouse (re)selection
    final synchronized void readPlanDetails(boolean bNoMsg){
	String errMsg;
	int ri=jTablePlan.getSelectedRow();
	boolean bGetDetails;
	// Rows beyond planList or with a cleared plan (after delete) only disable the buttons and the
	// Details tab; the "select first" message appears only for no selection and only when messages
	// are allowed.
	if(ri<0 ||ri>=planList.length || planList[ri]==null) {
	   disableButtons(ri);
	   tabPane.setEnabledAt(1,false);
	   if(ri<0 && !bNoMsg) myMsg("Please make a selection first.");
	   return;
	}
	bGetDetails=false;
	planStatus = planStatObj[ri];
	if(planStatus==null) {
	    // Placeholder rows with plan "-" are never queried; a status that is already ready is
	    // reused from cache, and one that is not ready is fetched again.
	    if(!planList[ri].equals("-")) bGetDetails=true;
	}
	else if(!planStatus.isPlanReady()) {
	   planStatus=null;			// refresh status
	   bGetDetails=true;
	}
	if(bGetDetails) {
	    // when no plan object: one request per job
	    switchCursor(0);
	    errMsg=getPlanStatus(planList[ri],lxmpList[ri]);
	    switchCursor(1);
	    if(errMsg!=null && !bNoMsg) myMsg(errMsg);
	    planStatObj[ri]=planStatus;
	    if(planStatus!=null){
		// now change state
		String planState2=(String)jTablePlan.getValueAt(ri,2);
		String planState=planStatus.getPlanState();
		if(!planState2.equals(planState)) {
		    // The listener is detached so the state update and reselection do not call back into
		    // this synchronized method.
		    defListModel.removeListSelectionListener(this);
		    jTablePlan.setValueAt(planState,ri,2);
		    setSelectedRow(ri);
		    defListModel.addListSelectionListener(this);
		    plnMatrix[ri][2]=planState;
		}
		fillDetailValues(ri);
	    }
	}

	boolean bValid=false;
	if(planStatus!=null) {
	   fillDetailValues(ri);
	   bValid=true;
	}
	else disableButtons(ri);
	tabPane.setEnabledAt(1,bValid);
    }
    
    /**
     * Any index outside the table clears the selection instead of selecting a row.
     */
    private void setSelectedRow(int ri) {
	if(ri>=0 && ri<jTablePlan.getRowCount()) {
	    jTablePlan.setRowSelectionInterval(ri,ri);
	}
	else jTablePlan.clearSelection();
    }
    
    /**
     * Closing and input are blocked while the thread runs, and postOutputHandling undoes both. The
     * thread is not a daemon, so it keeps running to the end even if the dialog goes away.
     */
    private void startOutputThread(boolean bDownload,int ri) {
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	savedTitle=getTitle();	// remember because we might overwrite it
	setEnabled(false);	// disable elements of dialog and display wait cursor
	sLoadError=null;
	switchCursor(0);
	LoadThread everyThread = new LoadThread(this,bDownload);
        everyThread.setDaemon(false);
        everyThread.start(); //start thread
	if(!bDownload) setTitle(savedTitle+" - window is blocked until mail operation is ready");
    }

    private void startTimer() {	
	// stopTimer sets eTmr to null, so every start creates a new timer with a 10000 period.
	stopTimer();
	if(eTmr==null) {
	   eTmr = new eTimer("statConf",10000);
	   eTmr.addTimerListener(this);
	}
	eTmr.start();
    }

    /**
     * Leaving for the Service tab stops polling; opening Details starts it only when the selected
     * row has no status yet or its plan is not ready.
     */
    public void stateChanged (ChangeEvent e) {
	  if(e.getSource()==tabPane) {
	    if(tabPane.getSelectedIndex()<=0) stopTimer();
	    else {
	       int ri = jTablePlan.getSelectedRow();
	       if(ri>=0 && ri<planStatObj.length) {
		  planStatus = planStatObj[ri];
		  if(planStatus==null || !planStatus.isPlanReady()) startTimer();
	       }
	    }
	 }
    }
    private void stopTimer() {
	 if(eTmr!=null) {
	    eTmr.stop();
	    eTmr=null;
	 }
    }
    private void  switchCursor(int status){
	if(status==0){
	    if(myCursor==null) myCursor=LxPortal.LxCursor;	// reuse cursor from LxPortal
	    fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}
	else {
	    if(myCursor!=null) {
		fCursor.setCursor(myCursor);
		myCursor=null;
	    }
	}
    }

    /**
     * The timer stops itself once the Service tab is selected again; otherwise it refreshes the
     * selected row without showing messages.
     */
    public void timerTicked(String desc) {
	if(eTmr!=null) {
	   if(tabPane==null || tabPane.getSelectedIndex()<=0) stopTimer();	// disable timer
	   else readPlanDetails(true);
	}
    }
    
// value of the table is changed
	public void valueChanged(ListSelectionEvent ev) {
	// Ignore extra messages while active
	   if(bMousePressed || jTablePlan==null) return;
	   // Only real row selections are handled; a cleared selection gives -1 and is ignored here.
	   int ri=jTablePlan.getSelectedRow();
	   if(ri>=0 && ri<jTablePlan.getRowCount()) {
	       readPlanDetails(false);
	   }
    }
    public void windowActivated (final WindowEvent w){}
    public void	windowClosed (final WindowEvent w) {
    }
    public void	windowClosing (final WindowEvent w) {
	// bAlreadyClosed keeps a repeated close from closing the connections and disposing a second
	// time, and cancelling the delete warning keeps the dialog open.
	stopTimer();
	if(closeConditionally()) {
	   if(bAlreadyClosed) return;
	   bAlreadyClosed=true;
	   closeLxmpConnections();
	   switchCursor(1);
	   super.dispose();
	}
    }
    public void	windowDeactivated (final WindowEvent w) {
    }
    public void	windowDeiconified (final WindowEvent w) {
    }
    public void	windowIconified (final WindowEvent w) {
    }
    public void	windowOpened (final WindowEvent w) {
    }
    /**
     * Runs collectOutput away from the event thread and hands its message to the dialog. Any
     * non-null message, including the mail confirmation, and any unexpected exception end up in
     * sLoadError before StatConfigurationClosure2 is posted with invokeLater.
     */
    static class LoadThread extends Thread {
	final StatConfiguration owner;
	final boolean bDownload;

	public LoadThread(final StatConfiguration s, final boolean bD) {
	    super ("loadSC");
	    owner = s;
	    bDownload = bD;
	}

	public void run () {
	    String warMsg="";
	    try {
		warMsg=owner.collectOutput(bDownload);
	    }
	    catch(Exception e)  {
		warMsg=e.getMessage();
		// An exception without a message is reported by its class name.
		if(warMsg==null) warMsg=e.getClass().getName();
		warMsg="Unexpected exception during load output.\n"+ warMsg;
	    }
	    if(warMsg!=null) owner.sLoadError=warMsg;
	    SwingUtilities.invokeLater(new StatConfigurationClosure2(this));
	}
    }
}
