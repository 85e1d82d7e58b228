/*
 * Shows a loading screen while it runs a question on a server, then puts the resulting
 * presentation panel in its place. init builds a progress bar, a status label and a disabled Kill
 * button, then starts a thread whose run calls loadMonitor. loadMonitor reads the parameters,
 * opens the connection, runs the question through an Executer, fetches the XML output and builds a
 * PresentationPanel from it. run then swaps the panels, or unloads the content if loading failed.
 * The Kill button talks to the same Executer while the question runs, and myCursor records a wait
 * cursor that still needs restoring.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.UnknownHostException;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

/**
 * Loading Monitor. It is a browser applet.
 */

public class GenericApplet extends eSwingApplet
	implements Runnable, ActionListener {

    private String ProfileName;
    private String Question;
    private String GroupName;
    private String LxComponent;
    /**
     * Parameter 4, where the value "~~" is turned into null.
     */
    private String ArgString = null;
    /**
     * Stays 0 unless parameter 5 is present, and is passed as the first argument of ExecuteStep.
     */
    private int TimeOut = 0;
    String XmlInputFile;
    private LxmpConnection LxmpCon;
    private DefaultBoundedRangeModel defBndMdl;
    private JProgressBar prgBar;
    private eSwingLabel msgLbl;
    private Container cont;
    private JPanel tempPnl;
    private Thread loadingThread;
    /**
     * Non-null only while a wait cursor is shown; it holds the portal cursor to put back, so
     * destroy and loadMonitor's cleanup can restore it.
     */
    private Cursor myCursor;
    private Container fCursor;
    private Executer LxExecuter;
    private eSwingButton btnKill;
    private GridBagLayout gb;
    private GridBagConstraints gbc;
    private PresentationPanel pp;
    /**
     * Holds loadMonitor's result, which decides whether run swaps in topPanel.
     */
    private boolean loadingFlg;
    private boolean layoutFlg;
    private static final String title ="Question";
    private eSwingPanel topPanel;
    private String iHostName = "";
    private int iHostPort;
    /**
     * Set when loadMonitor fails after showing a message; run then unloads this content.
     */
    private boolean error;

    public GenericApplet() {
        loadingFlg = true;
        layoutFlg = true;
        error = false;
        // Stays empty until loadMonitor adds the presentation panel; run shows it only on success.
        topPanel = new eSwingPanel(new BorderLayout(),false);
        myCursor = null;
        gb = new GridBagLayout();
        gbc= new GridBagConstraints();
    }

    /**
     * The enabled check is repeated after the confirmation dialog because the loading thread
     * disables the button when ExecuteStep returns, which may happen while the dialog is open.
     */
    public void actionPerformed(ActionEvent ae) {
    	if (!btnKill.isEnabled())
            return;
        if (MessageDialog.yesNoMessage("Kill Execution", "Are you sure to stop execution?\nPlease confirm.")!=0)
            return;
        if (!btnKill.isEnabled())
            return;
        btnKill.setEnabled(false);
        // Success is silent; only a false result from killExecution shows a message.
        if (LxExecuter.killExecution())
            ;
        else
            MessageDialog.okMessage("Kill Execution", "Failed to stop execution");
    }

    /**
     * Puts back the cursor if loading stopped while a wait cursor was shown, then closes any open
     * connection.
     */
    public void destroy() {
        if (myCursor != null) {
            fCursor.setCursor(myCursor);
            myCursor = null;
        }
        if (LxmpCon != null) {
            LxmpCon.closeLxmpConnection();
            LxmpCon = null;
        }
        removeAll();
    }

    private JFrame findFrame() {
        return null;
    }

    /**
     * Builds the connection from getOutPost and keeps host and port for the log and for
     * loadMonitor's error dialog.
     */
    private void getLxmpConnection() {
        LxmpCon = new LxmpConnection(super.getOutPost());
        iHostName = LxmpCon.getHostName();
        iHostPort = LxmpCon.getPort();
        LxPortal.writeLog(this, "server: " + iHostName + "; port: " + iHostPort + "; IP = " + LxmpCon.getIPAddress(),1);
    }

    /**
     * Parameters are read by index 0 to 5. A missing value among the first four becomes "" and
     * adds a line to one combined message; substring(1) drops its leading newline, so missing
     * Question and GroupName give "Question not found.\nGroupName not found.".
     */
    private void getUserParameter() {
        String errorMsg="";
        ProfileName = getParameter(0);
        if(ProfileName==null) {
            ProfileName="";
            errorMsg=errorMsg+"\nProfileName not found.";
        }
        Question = getParameter(1);
        if(Question==null) {
            Question="";
            errorMsg=errorMsg+"\nQuestion not found.";
        }
        GroupName = getParameter(2);
        if(GroupName==null) {
        	GroupName ="";
            errorMsg=errorMsg+"\nGroupName not found.";
        }
        LxComponent = getParameter(3);
        if(LxComponent==null) {
            LxComponent="";
            errorMsg=errorMsg+"\nLxComponent not found.";
        }
        ArgString = getParameter(4);
        if(ArgString!=null && ArgString.equals("~~"))
        	ArgString=null;
        if(getParameter(5)!=null) TimeOut=Integer.parseInt(getParameter(5));
        if(errorMsg.length()>0)
            MessageDialog.okMessage(title, errorMsg.substring(1));
    }

    public void init() {
        // Value 0, extent 1, range 0 to 100; loadMonitor advances it in steps of 20.
        defBndMdl = new DefaultBoundedRangeModel(0, 1, 0, 100);
        prgBar = new JProgressBar(defBndMdl);
        msgLbl = new eSwingLabel("Working...");
        msgLbl.setHorizontalTextPosition(0);
        prgBar.setStringPainted(true);
        cont = getContentPane();
        fCursor = LxPortal.parentFrame;
        tempPnl = new JPanel();
        BevelBorder bBr = new BevelBorder(0);
        tempPnl.setBorder(bBr);
        tempPnl.setLayout(gb);

        // One shared gbc places the bar, label and button in rows 0, 1 and 2 of tempPnl.
        setConstraints(prgBar, gbc, 0, 0, new Insets(80, 200, 0, 200));
        tempPnl.add(prgBar);
        setConstraints(msgLbl, gbc, 0, 1, new Insets(50, 200, 0, 200));
        tempPnl.add(msgLbl);
        
        btnKill = new eSwingButton("Kill");
        btnKill.setToolTipText("Stop execution permanently");
        btnKill.setEnabled(false);
        btnKill.addActionListener(this);
        Dimension btnDim = new Dimension(75, 23);
        btnKill.setMinimumSize(btnDim);
        btnKill.setMaximumSize(btnDim);
        btnKill.setPreferredSize(btnDim);
        setConstraints(btnKill, gbc, 0, 2, new Insets(50, 200,50, 200));
        tempPnl.add(btnKill);
        cont.add(tempPnl, "Center");
        // Loading runs on its own thread so that init returns and the loading panel can be shown
        // meanwhile.
        loadingThread = new Thread(this, "GenericApplet");
        loadingThread.start();
    }

    /**
     * Returns true only when a PresentationPanel has been added to topPanel. Every false return
     * first shows a dialog or unloads the content.
     */
    private boolean loadMonitor() {
        boolean stillExecuting=false;
        String exceptionTitle=null;
        String exceptionMessage=null;
        getUserParameter();
        LxPortal.writeLog(this,"All parameters retrieved.",1);
        msgLbl.setText("Creating connection...");
        defBndMdl.setValue(20);
        getLxmpConnection();
        LxPortal.writeLog(this,"Lxmp connnection sucessfully created.",1);
        try {
            msgLbl.setText("Opening connection...");
            LxmpCon.openLxmpConnection();
            defBndMdl.setValue(40);
            LxExecuter = new Executer(ProfileName, LxmpCon);
            LxPortal.writeLog(this,"LxExecutor created.",1);
            msgLbl.setText("Executing question...");
            // Kill is enabled only for the duration of the blocking ExecuteStep call.
            btnKill.setEnabled(true);
            btnKill.requestFocus();
            boolean stepStatus = LxExecuter.ExecuteStep(TimeOut,Question, GroupName, LxComponent,ArgString);
            btnKill.setEnabled(false);
            if (stepStatus) {
                LxPortal.writeLog(this,"Question executed successfully", 1);
            }
            else {
                MessageDialog.okMessage("Execution Error","Question in " + iHostName + ":" + iHostPort + " could not be executed properly.\nPlease check event details.");
                String errorDet = LxExecuter.getErrorDetails();
                // Error details that contain " killed" past position 0 mark the execution as still
                // running, so stopExecution below is skipped.
                stillExecuting = (errorDet.indexOf(" killed") > 0) ? true : false;
            }
            defBndMdl.setValue(60);
            if (!stillExecuting) {
                LxExecuter.stopExecution();
                LxPortal.writeLog(this,"Execution stopped ", 1);
            }
            LxPortal.writeLog(this,"Output directory is "+LxExecuter.getOutputName(), 1);
            LxExecuter.closeOutput();
            // The portal cursor is saved in myCursor before the wait cursor is shown. If getOutput
            // throws, myCursor stays set and the cleanup after the catch blocks restores it.
            myCursor = LxPortal.LxCursor;
            fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            XmlInputFile = LxExecuter.getOutput();
            fCursor.setCursor(myCursor);
            myCursor = null;
            LxPortal.writeLog(this,"XmlInputFile file is "+XmlInputFile, 1);
            // This path returns before the shared cleanup below, so it closes the connection
            // itself, and it deletes the output only when isRemote is true.
            if (XmlInputFile == null) {
                MessageDialog.okMessage(title, LxExecuter.getErrorDetails()+".");
                error = true;
                if (isRemote()) {
                    LxExecuter.deleteOutput();
                }
                LxmpCon.closeLxmpConnection();
                return false;
            }
            msgLbl.setText("Extracting results...");
            defBndMdl.setValue(80);
            myCursor = LxPortal.LxCursor;
            fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // makePanel yields either a PresentationPanel or a String message; the String case is
            // handled first.
            Object obj = PresentationPanel.makePanel(findFrame(), XmlInputFile,LxmpCon.getURLbase(),false,LxmpCon,this);
            fCursor.setCursor(myCursor);
            myCursor = null;
            LxPortal.statusShow("");
            defBndMdl.setValue(100);
            if (obj instanceof String) {
                LxExecuter.deleteOutput();
                String inMessage = (String) obj;
                getDesktopListener().unloadContent(getIndex());
                // "#stop#" unloads the content without a dialog, and error stays false.
                if(!inMessage.equals("#stop#")) MessageDialog.okMessage(inMessage);
                LxPortal.writeLog(this,"Presentation Panel could not be loaded",1);
                return false;
            }
            pp = (PresentationPanel) obj;
            LxPortal.writeLog(this,"Presentation Panel created", 1);
            topPanel.add(pp, "Center");
            pp.doLayout();
            topPanel.doLayout();
            LxExecuter.deleteOutput();
            // Clearing LxExecuter keeps the cleanup below from closing and deleting the output a
            // second time.
            LxExecuter = null;
            LxPortal.writeLog(this,"Output deleted ", 1);
        }
        catch(JHLException jex) {
        	// Each catch only records a title and a message; the dialog is shown after the cursor
        	// and connection have been cleaned up.
        	exceptionTitle = "Question [JHL exception]";
        	exceptionMessage = jex.getMessage();
        }
        catch(UnknownHostException uhe) {
        	exceptionTitle = "Question [unknown host exception]";
        	exceptionMessage = uhe.getMessage();
        }
        catch(IOException ioe) {
        	exceptionTitle = "Question [I/O exception]";
        	exceptionMessage = ioe.getMessage();
        } catch(Exception ex) {
        	ex.printStackTrace();
        	exceptionTitle = "Question [exception]";
        	exceptionMessage = ex.getMessage();
        }

        if (myCursor != null) {
            fCursor.setCursor(myCursor);
            myCursor = null;
        }
        // LxExecuter is still set here only when an exception came after it was created; failures
        // while closing or deleting are ignored.
        if (LxExecuter != null) {
            try {
                LxExecuter.closeOutput();
                LxExecuter.deleteOutput();
            }
            catch (Exception ex) {}
        }
        // Reached on success and after any caught exception, so the connection is closed in both
        // cases.
        LxmpCon.closeLxmpConnection();
        LxPortal.writeLog(this,"LxmpConnection closed.", 1);
        if (exceptionMessage!=null) {
        	MessageDialog.okMessage(exceptionTitle, exceptionMessage+".");
            error = true;
            return false;
        }
        // Lays out and validates again so the content pane picks up the filled topPanel.
        Container contentPane = getContentPane();
        contentPane.doLayout();
        contentPane.validate();
        doLayout();
        validate();
        return true;
    }

    /**
     * Loads the existing question definition Question + ".xml" of GroupName through the applet's
     * connection. It wraps the event details in an Answer with a single placeholder cell and maps
     * index 9 to a flag: "h" gives 2, "n" gives 1, "d" gives 0, anything else -1. Any exception
     * yields null.
     */
    public static Question makeQuestion(GenericApplet ap, String eventDetails) {
    	Question q = null;
        try {
            String[] question = new LxQuestion(ap.LxmpCon, ap.GroupName, ap.Question+".xml", LxQuestion.EXISTING_QUESTION).getQuestion();
            Answer answer = new Answer(null, question[14], question[15], "RAW", question[16], "0", eventDetails, null);
            answer.setSingleRowAndColumn("Dummy question output: see event description/details");
            int bderFlg=-1;
            if (question[9].equals("h")) bderFlg=2;
            else if(question[9].equals("n")) bderFlg=1;
            else if(question[9].equals("d")) bderFlg=0;
            q = new Question("",question[3],question[1],question[17],question[14],question[15],question[16],answer,question[0],bderFlg,question[10],null,question[12],question[13],question[2],question[7],question[8],question[4],question[5],question[6],question[18],"");
        }
        catch (Exception ex) {
        	return null;
        }
        return q;
    }

    public void run() {
        // Runs on the loading thread started by init.
        loadingFlg = loadMonitor();
        if (loadingFlg) {
            // Synchronizes on the applet while tempPnl is swapped for topPanel in the content
            // pane.
            synchronized (this) {
                cont.remove(tempPnl);
                cont.add(topPanel, "Center");
                topPanel.setVisible(true);
                topPanel.validate();
                cont.validate();
                repaint();
            }
        }
        // Only error triggers the unload; the String path in loadMonitor has already unloaded the
        // content itself.
        if (error)
            getDesktopListener().unloadContent(getIndex());
    }

    /**
     * Fills the shared gbc and applies it to gb. Every field is set on each call because the same
     * object is reused for every component. Row 2, the Kill button, gets a different fill from the
     * full-width rows above it.
     */
    private void setConstraints(Component comp,GridBagConstraints gc,int xpos,int ypos,Insets insets) {
        gc.gridx = xpos;
        gc.gridy = ypos;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        if(ypos==2)
            gc.fill = GridBagConstraints.CENTER;
        else
            gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = insets;
        gc.ipadx = 0;
        gc.ipady = 0;
        gb.setConstraints(comp, gc);
    }
}
