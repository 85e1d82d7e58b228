/*
 * Runs a four-step wizard applet: an intro card with a welcome text, a card for picking
 * connections, a card for choosing to run now or later, and a card that shows execution progress.
 * init() sets the title and starts a thread whose run() builds every panel in initializeSettings()
 * and then swaps the loading label for the card panel and the button bar. actionPerformed() moves
 * between the cards and checks the picked connections on the way. On Finish, runExistingPlans()
 * builds one plan from those connections, checks plan limits, and then either executes it,
 * schedules it or hands it to a task executor. The picked connections are held in parallel arrays
 * filled by getDataOfSelectedConnections(), so Finish relies on Next having first been pressed on
 * the connection card.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Applet that listens to its own button bar and runs as its own thread, so building the UI and
 * connecting to the server do not happen inside init().
 */
public class GenericChannel extends eSwingApplet
                            implements ActionListener, Runnable {

    int    tokenCount;
    String tokenString;
    /**
     * One plan name per selected connection. It is filled only on Finish outside the system
     * viewer, and null entries are skipped when the plan is built.
     */
    String[] runPlanNames;
    /**
     * The profile type, name and template arrays are parallel. Index i in each one describes
     * cFolds[i], and all of them are sized to iNrSelected.
     */
    String[] profileTypes;
    String[] profileNames;
    String[] templateNames;
    /**
     * Number of selected connections found by the last getDataOfSelectedConnections() call. It is
     * 0 when none are selected, and it bounds every loop over the arrays above.
     */
    int    iNrSelected;
    private String sCurFile;

    private static final boolean bWithBorder = true;
    private static final boolean bWithoutBorder = false;

    /**
     * Vertical space taken from the applet height when the side image panels are sized. With
     * height 400, chartHeight is 400 - 30 - 50 = 320.
     */
    private static final int HOFFSET = 30;
    private static final int IMAGESIZE = 50;
    /**
     * Desktop index of this applet, kept so that showTaskStart() and run() can unload it later.
     */
    private long appletIndex;

    /**
     * Dialog title. It is replaced by the current folder's name and then by applet parameter 1
     * when one is given.
     */
    String title = "General Tool/Service";

    int     width;       /* width of arena */
    int     height;      /* height of arena */
    URL     urlHost;

    Frame frame;
    Container conPane, conPaneDlg, contentPane;
    /**
     * Desktop listener, assigned only as the last step of initializeSettings(). run() takes a null
     * value to mean setup failed.
     */
    eDesktopListener edl;
    JPanel  mainPanel;
    /**
     * Card order is Back Panel, Next Panel, Now Later, Scan Execution, and the Back and Next
     * buttons step through it in that order.
     */
    CardLayout card;
    eSwingButPanel btnPanel;
    eSwingPanel imgPanBck,imgPanNxt,imgPanExec, imgPanFinal;
    JPanel wrpPanBck,wrpPanNxt;
    eSwingLabel backLabel,nextLabel,loadLabel;
    eSwingPanel backPanel,nextPanel,conPanel,execPanel,finalPanel;
    StringTokenizer  typeChecker;

    String text1;
    String OpenMsg;
    String temp1;
    WrappingLabel wrapLabel, wlConnections;
    eSwingPanel imagePanelBack, imagePanelNext, imagePanelExec,
                imagePanelFinal;

    Plan plan;
    ConnectionDummy conDum;
    NowLater nowLater;
    MultiplePlanCreator multiPlanCr;
    ServiceDefinition servDef;
    /**
     * Connection folders picked in the connections card, and the source of every per-connection
     * array.
     */
    ConnectionFolder[] cFolds;
    Profile profile;

    LxmpConnection lxmp;

    /* move into plan to show progress */
    PlanProgressComponent planProCom;
    /**
     * Display mode passed to the progress component: 1 for the system viewer and 2 otherwise.
     */
    int iPlanShow = -1;

    String sPlanType, typeTemp;
    /**
     * Plan type from applet parameter 3. It stays -1 when the parameter is absent, which selects
     * the default branch.
     */
    int iPlanType = -1;
    String sUserName;

    /**
     * True in system-viewer mode. Connection checks and the plan limit check are then skipped, and
     * plans are built from question vectors rather than plan names.
     */
    boolean bSysView = false;
    /**
     * Folder the applet was opened on. It is taken from the applet itself first and otherwise from
     * the tree menu's current selection.
     */
    private Folder fldCur;

    /**
     * Plan list text from applet parameter 4, handed unparsed to ServiceDefinition.
     */
    String sPlanLists;

    /**
     * Execution mode sent with the plan: "Download" for type 0 and "Display" for the others.
     */
    String sPlanMode;
    String host;
    int port;

    private String  hostName;    /* IP address of current host. */
    private String  uniqueString; // to get unique string

    public GenericChannel() {
      // The label is created here, before init(), so that init() can show it at once while the
      // worker thread builds the real UI.
      loadLabel = new eSwingLabel("Loading");
    } /* end GenericChannel() */

    /**
     * A notification from the btnPanel: Click has happened on
     * buttons
     */
    public void actionPerformed(ActionEvent e) {
        // Each branch handles one button and returns at once, so at most one branch runs per
        // event.
        String cmdName = e.getActionCommand();

        if (cmdName.equals("<Back")) {
            // After stepping back, the intro card is the first card, so Back is disabled there and
            // the bar goes back from OK to Cancel.
            card.previous(mainPanel);
            btnPanel.setNextEnabled(true);
            if (backPanel.isShowing()) {
                btnPanel.setBackEnabled(false);
                btnPanel.okToCancel();
            }
            btnPanel.setFinishEnabled(false);
            btnPanel.setCancelEnabled(true);
            return;
        }

        /* if "Next>" button is checked: */
        if (cmdName.equals("Next>")) {
            // Validation runs only when leaving the connections card. checkServiceConnections()
            // also fills iNrSelected and the profile arrays that Finish uses later.
            if (nextPanel.isShowing()) {

                // check validity of selected profiles:
                if (!checkServiceConnections()) {
                    return;
                }
                // No connection selected: the buttons are disabled while the modal message is
                // shown and enabled again afterwards, and the wizard stays on this card.
                if (iNrSelected == 0) {
                    toggleButtons(false);
                    MessageDialog.okMessage(title,
                     "Please select at least one (valid) connection");

                    toggleButtons(true);
                    return;
                }
            }
            // The first isShowing() check below is true only when the step just taken went from
            // the intro card to the connections card.
            card.next(mainPanel);
            if (nextPanel.isShowing()) {
                // Outside the system viewer, the user must confirm going on. Any answer other than
                // yes (0) unloads the applet.
                if (!bSysView) {
                    int iConfig = MessageDialog.yesNoMessage(title,
                        "Execution is not yet based on configuration node.\n"
                          + "Do you want to continue?");
                    if (iConfig != 0) {
                        dontProceed();
                        return;
                    }
                }
                conDum.checkMinimumConnections();
            }
            // On the last input card, Next is disabled so CardLayout cannot move on to the
            // execution card, and Finish takes over.
            if (finalPanel.isShowing()) {
                btnPanel.setNextEnabled(false);
                btnPanel.setFinishEnabled(true);
                nowLater.requestFocus(0);
            }

            btnPanel.setCancelEnabled(true);
            btnPanel.setBackEnabled(true);
            return;
        }

        // if Cancel was selected, or OK was selected after execution
        if (cmdName.equals("Cancel") || cmdName.equals("OK")) {
            // OK appears only after runExistingPlans() calls cancelToOk(), so both buttons close
            // the wizard in the same way.
            dontProceed();
            return;
        }

        /* if "Finish" button is checked: */
        if (cmdName.equals("Finish")) {
            btnPanel.setNextEnabled(false);

            /* now execute the "selected" plans */
            if (!bSysView) {
                // Plan names are built from the template and type arrays. In the system viewer
                // these names are not needed, because plans come from question vectors.
                runPlanNames = new String[iNrSelected];

                for (int i = 0; i < iNrSelected; i++) {
                    /* determine name: */
                    runPlanNames[i] = servDef.getPlanName(templateNames[i],
                                                        profileTypes[i], -1);
                }
            }
            runExistingPlans();
            return;
        }
        /* end of if "Finish" button is checked: */

    }

    /**
     * Replaces each occurrence of the search character with a line
     * break and drops the character that follows it.
     */

    public String addBackSlashes(String text1, String searchString) {
        // The first character of searchString is replaced everywhere: a backslash becomes '\r' and
        // any other character becomes '\n'. The character after each match is then dropped. For
        // example, "ab\cd" becomes "ab\rd".
        int i, fromIndex;
        int[] indices;
        char origChar;
        String  newText;

        //If no search string is found, return user's text
        if ((fromIndex =text1.indexOf(searchString)) == -1) {
             return text1;
        }

        // "result" collects the pieces of the new text
        StringBuffer result = new StringBuffer();

        // Collects the position of every match, followed by a terminating -1. After the loop, i
        // holds the number of matches.
        indices = new int[text1.length()];
        i = 0;
        indices[i] = fromIndex;
        while (indices[i] != -1) {
            fromIndex = indices[i] + 1;
            indices[++i] = text1.indexOf(searchString, fromIndex);
        }

        origChar = text1.charAt(indices[0]); /* the search character */
        if (searchString.equals("\\")) {
            newText = text1.replace(origChar, '\r');
        } else {
            newText = text1.replace(origChar, '\n');
        }

        // Each piece runs from the end of the previous piece up to and including the replaced
        // character. oldIndex then skips one more character, which is the character that gets
        // dropped.
        int oldIndex = 0;
        for (int j = 0; j < i; j++) {
            newText.length();
            if (j == 0) {
                temp1 = newText.substring(0,indices[j]+1);
            } else {
                temp1 =
                    newText.substring(oldIndex,indices[j]+1);
            }
            oldIndex = indices[j]+2;
            result.append(temp1);
        }
        // Appends the rest of the text after the last dropped character.
        temp1 = newText.substring(oldIndex,newText.length());
        result.append(temp1);
        text1 = result.toString();
        return text1;
    }

    private boolean checkServiceConnections() {

        String sMessage, sOptional;

        // Refreshes the selected-connection arrays before any check, including in system-viewer
        // mode, where the checks are then skipped.
        getDataOfSelectedConnections();

        if (bSysView) {
            return true;
        }

        sMessage = ""; // string for warning messages
        servDef.resetGroups();
        for (int i = 0; i < iNrSelected; i++) {

            // A negative result from selectGroup() only adds a warning for that profile. The
            // profile stays selected.
            if (servDef.selectGroup(templateNames[i], profileTypes[i], 0) < 0) {
                sMessage += "Selected profile " + profileNames[i] +
                            " will not be investigated.\n";
            }
        }

        String[] sMandatory = servDef.checkMandatoryConnections(0);
        // A failed mandatory check blocks moving on. The first array element is the message shown.
        if (sMandatory != null) {  // mandatory connection check failed
            MessageDialog.okMessage(title, sMandatory[0]);
            return false;
        }

        sOptional = servDef.checkOptionalConnections();
        // Without optional-connection problems, the collected warnings are used as the question
        // text, or the method returns true if there are none. When optional problems exist, their
        // text is used alone.
        if (sOptional == null) { // no further errors
            if (sMessage.length() > 0) {
                sOptional = sMessage;
            }
            else {
                return true;
            }
        }

        sOptional += "Do you want to continue?";

        // Answer 0 (yes) accepts the warnings and lets the wizard go on.
        int nRetVal = MessageDialog.yesNoMessage(title, sOptional);
        if (nRetVal == 0)
            return true;
        else
            return false;
    }

    /**
     * Fire off any threads still around, free any resources, etc.
     */
    public void destroy() {

        // The timer thread is stopped before the delete is requested, so the component is not
        // updated after it is released. The field is then cleared so a later call skips it.
        if (planProCom != null) {  // Close the thread; request "postponed delete"
            planProCom.stopTimerThread();
            planProCom.postponedDelete();
            planProCom = null;
        }

        if (lxmp != null) {
            lxmp.closeLxmpConnection();
            lxmp = null;
        }
        LxPortal.statusShow("");
    }
    /* end destroy() */

    /**
     * Unloads the applet from the desktop.
     */
    private void dontProceed() {

        /* exit applet: */
        try {
            // Any failure to unload is printed and ignored, and the applet stays open.
            edl.unloadContent(getIndex());
        } catch (Exception e) {
            System.out.println("Error"+ e);
        }
        return;
    }

    /**
     * Finds from ConnectionDummy arena shown in Connections tab
     * all connections selected for "scanning".
     */
    private void getDataOfSelectedConnections() {
        // A null result leaves iNrSelected at 0 and keeps the arrays from the previous call.
        cFolds = conDum.getAllConnections();
        iNrSelected = 0;
        if (cFolds != null) {
            iNrSelected = cFolds.length;
            profileTypes = new String[iNrSelected];
            profileNames = new String[iNrSelected];
            templateNames = new String[iNrSelected];

            for (int i = 0; i < iNrSelected; i++) {
                profile = cFolds[i].getConnectionProfile();
                profileTypes[i] = profile.getProfileType();
                profileNames[i] = profile.getProfileName();
                templateNames[i] = profile.getProfileTemplate();
            }
        }
    }

    /**
     * init() is initialized before run()
     */

    public void init() {                    // beginning of init()
         // A centred loading label is shown until run() replaces it with the wizard panels.
         contentPane = getContentPane();
         contentPane.setLayout(new BorderLayout());
         loadLabel.setHorizontalAlignment(SwingConstants.CENTER);
         contentPane.add(loadLabel, BorderLayout.CENTER);
         // The thread is created here but started only at the end of init(), after the folder and
         // title are set, because run() uses both.
         Thread t = new Thread(this,"GenericChannel");

         LxActionListener aListener = getTreeMenuPane();
         fldCur = null;
         if (super.getFolder() != null) {
             fldCur = (Folder)super.getFolder();
         }
         else if (aListener != null) {
             fldCur = (Folder)aListener.getCurrentSelection();
         }

         if (fldCur != null) {
             title = fldCur.lxFolderName;
         }

         // 2nd parameter is used as title, if it is defined:
         String sNewTitle = getParameter(1);
         // Applet parameter 1 overrides the folder-based title.
         if (sNewTitle != null) {
             title = sNewTitle;
         }

         setVisible(true);
         // Starting the thread moves the rest of the setup, server connection included, into
         // run().
         t.start();
    }

    private void initializeSettings() {
        int chartHeight, iPos;
        String sCurMode;

        appletIndex = getIndex();
        loadLabel.setText("Initializing settings for " + title + "...");

        Image image = null;

        width = getBounds().width;
        height = getBounds().height;

        try {
            // If the connection cannot be made, setup ends here with edl still null, and run()
            // unloads the applet.
            lxmp = new LxmpConnection(super.getOutPost());
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // 4th parameter holds the plan type
        sCurMode = getParameter(3);
        // bSysView affects how connections are treated

        if (sCurMode != null)
            iPlanType = (Integer.valueOf(sCurMode)).intValue();
        // Type 0 downloads, type 1 is the system viewer, and any other value shows plans,
        // including the -1 used when parameter 3 is absent. A title of "System Viewer" also
        // switches on system-viewer mode.
        switch (iPlanType) {
          case 0:   /* download */
            sPlanMode = "Download";
            iPlanShow = 2;
            break;
          case 1:   /* system viewer */
            sPlanMode = "Display";
            iPlanShow = 1;
            bSysView = true;
            break;
          default:  /* new plan or system viewer by title */
            sPlanMode = "Display";
            iPlanShow = 2;
            if (title.equals("System Viewer")) {
                iPlanShow = 1;
                bSysView = true;
            }
            break;
        }

        sPlanLists = getParameter(4);

        try {
            // A plan-list definition that cannot be built is reported, and setup ends with edl
            // null, so run() unloads the applet.
            servDef = new ServiceDefinition(sPlanLists, lxmp);
        } catch (Exception ex) {
            MessageDialog.okMessage(title,
                "Initialization failure.\n" + ex.getMessage());
            return;
        }

        sUserName = LxPortal.PROFILE;

        btnPanel = new eSwingButPanel();

        conPane = contentPane;

        // Walks up the container tree to the enclosing Frame, which becomes the parent for the
        // connection panel's dialogs.
        while (!(conPane instanceof Frame))
            conPane = conPane.getParent();
        if (conPane instanceof Frame) {
            frame = (Frame)conPane;
        }
        else  {
           frame = LxPortal.parentFrame;
        }
        /** Create body panels ************************************/

        conDum = new ConnectionDummy(getTreeMenuPane(), image, servDef,
                   lxmp.getHostName(), lxmp.getPort(),
                   !bSysView, frame, title, fldCur);

        // Remote sessions get a connection panel whose buttons are disabled.
        if (super.isRemote()) {
            conDum.disableButtons();
        }

        conPanel = new eSwingPanel(bWithoutBorder);
        execPanel = new eSwingPanel(bWithBorder);
        execPanel.setLayout(new BorderLayout());
        finalPanel = new eSwingPanel(bWithBorder);
        finalPanel.setLayout(new BorderLayout());
        conPanel.setLayout(new BorderLayout());

        // Side image panels are 50 wide and as tall as the applet minus 80. The text panel next to
        // them is the applet width minus 60.
        chartHeight = height - HOFFSET - IMAGESIZE;
        imgPanBck = new eSwingPanel(IMAGESIZE,chartHeight, bWithBorder);
        Dimension d = new Dimension(IMAGESIZE,chartHeight);
        imgPanBck.setMinimumSize(d);
        imgPanBck.setPreferredSize(d);
        imgPanBck.setBounds(0,0,IMAGESIZE,chartHeight);

        imgPanNxt = new eSwingPanel(IMAGESIZE,chartHeight, bWithBorder);
        imgPanNxt.setMinimumSize(d);
        imgPanNxt.setPreferredSize(d);
        imgPanNxt.setBounds(0,0,IMAGESIZE,chartHeight);

        imgPanFinal = new eSwingPanel(IMAGESIZE,chartHeight, bWithBorder);
        imgPanFinal.setMinimumSize(d);
        imgPanFinal.setPreferredSize(d);
        imgPanFinal.setBounds(0,0,IMAGESIZE,chartHeight);

        imgPanExec = new eSwingPanel(IMAGESIZE,chartHeight, bWithBorder);
        imgPanExec.setMinimumSize(d);
        imgPanExec.setPreferredSize(d);
        imgPanExec.setBounds(0,0,IMAGESIZE,chartHeight);

        wrpPanBck = new JPanel();
        iPos = width - IMAGESIZE - 10;
        wrpPanBck.setBounds(0, 0, iPos, chartHeight);
        wrpPanNxt = new JPanel();

        wrpPanBck.setLayout(new FlowLayout(FlowLayout.LEFT));
        wrpPanNxt.setLayout(new FlowLayout(FlowLayout.LEFT));

        imgPanBck.setLayout(new BorderLayout());
        imgPanNxt.setLayout(new BorderLayout());
        imgPanFinal.setLayout(new BorderLayout());
        imgPanExec.setLayout(new BorderLayout());

        nextLabel = new eSwingLabel("Next");

        // The welcome text comes from applet parameter 0. Backslashes in it later become line
        // breaks for the wrapping label.
        OpenMsg = LxPortal.getWelcomeMsg(getParameter(0), lxmp);
        text1 =
            "Existing connections";

        imagePanelBack = new eSwingPanel(bWithoutBorder);
        imagePanelBack.setLayout(new FlowLayout(FlowLayout.LEFT));
        imagePanelNext = new eSwingPanel(IMAGESIZE,chartHeight, bWithoutBorder);
        imagePanelNext.setLayout(new FlowLayout(FlowLayout.LEFT));
        imagePanelFinal = new eSwingPanel(IMAGESIZE,chartHeight, bWithoutBorder);
        imagePanelFinal.setLayout(new FlowLayout(FlowLayout.LEFT));
        imagePanelExec = new eSwingPanel(IMAGESIZE,chartHeight, bWithoutBorder);
        imagePanelExec.setLayout(new FlowLayout(FlowLayout.LEFT));

        if(image != null)
        {
         imagePanelBack.setWallPaper(image);
         imagePanelBack.setBackground(Color.white);
         imagePanelNext.setWallPaper(image);
         imagePanelNext.setBackground(Color.white);
         imagePanelFinal.setWallPaper(image);
         imagePanelFinal.setBackground(Color.white);
         imagePanelExec.setWallPaper(image);
         imagePanelExec.setBackground(Color.white);
        }
        OpenMsg = addBackSlashes(OpenMsg,"\\");
        wrapLabel = new WrappingLabel(OpenMsg);
        wrapLabel.setBounds(0,0,width - IMAGESIZE - 30,chartHeight);
        wlConnections = new WrappingLabel(text1);

        /* for many scans */
        setStyle("Generic Scan");

        contentPane.setLayout(new BorderLayout());

        backPanel = new eSwingPanel(bWithBorder);
        backPanel.setLayout(new BorderLayout());
        imgPanBck.add(imagePanelBack, "Center");
        wrpPanBck.add(wrapLabel);
        backPanel.add(wrpPanBck, "Center");
        backPanel.add(imgPanBck, "West");
        nextPanel = new eSwingPanel(bWithBorder);
        nextPanel.setLayout(new BorderLayout());
        imgPanNxt.add(imagePanelNext, "Center");
        wrpPanNxt.add(wlConnections);
        nextPanel.add(imgPanNxt, "West");

        conDum.setBounds(0,0,300,150);
        conPanel.add(wrpPanNxt, "North");
        conPanel.add(conDum, "Center");
        nextPanel.add(conPanel, "Center");

        imgPanExec.add(imagePanelExec, "Center");
        execPanel.add(imgPanExec, "West");
        planProCom = new PlanProgressComponent(450, lxmp,
                                               bWithoutBorder, fldCur);
        if (bSysView) {
            // Only the system viewer offers saving from the progress view.
            planProCom.enableSaveButton();
        }
        execPanel.add(planProCom, "Center");

        mainPanel = new JPanel();
        card = new CardLayout(5, 5);
        mainPanel.setLayout(card);
        // The order in which the cards are added sets the order that next() and previous() follow.
        mainPanel.add(backPanel, "Back Panel");
        mainPanel.add(nextPanel, "Next Panel");

        nowLater = new NowLater(null, btnPanel);
        imgPanFinal.add( imagePanelFinal, "Center");
        finalPanel.add(nowLater, "Center");
        finalPanel.add(imgPanFinal, "West");

        mainPanel.add(finalPanel, "Now Later");
        mainPanel.add(execPanel, "Scan Execution");

        /**** Add BtnPanelListener to btnPanel ****/
        btnPanel.addSwingButPanelListener(this);
        // Back and Finish stay off until the user has moved past the intro card or reached the
        // last input card.
        btnPanel.setFinishEnabled(false);   // disabled at start
        btnPanel.setBackEnabled(false);     // disabled at start

        // Assigning edl last means any earlier return leaves it null, which is the failure signal
        // run() checks.
        edl = getDesktopListener();
    } /* end initializeSettings() */

    /**
     * run() is initialized after init()
     *
     */
    public void run() { /* not synchronized */
        /*** Adding the controls at the desktopListener **/

        initializeSettings();

        // A null listener means initializeSettings() returned early. The applet is unloaded
        // instead of showing a half-built UI.
        if(edl == null) {
            edl = getDesktopListener();
            edl.unloadContent(appletIndex);
            return;
        }

        // The loading label is swapped for the wizard while this applet is locked, and validate()
        // lays out the new children.
        synchronized(this) {
            contentPane.remove(loadLabel);
            contentPane.add(mainPanel, "Center");
            contentPane.add(btnPanel, "South");
            contentPane.validate();
        }
    }   /* end run() */

    /**
     * The method validates name entered by user to prevent double names.
     * The Plan Name is created, checks are run for double names,
     * and the Plan is Executed.
     */
    private void runExistingPlans() { /* begin runExistingPlans() */
        String sPlanName, sError;
        int nRval = 0, nLimit;
        String sDate = "Now";
        boolean executePlan = false;
        boolean bUseTaskExecutor = false;
        boolean checkNrPlansLimit = true;

        // A name that fails validation is reported, and nothing is executed.
        sError = nowLater.validateName();
        if (sError != null) {
            MessageDialog.okMessage(title, sError);
            return;
        }
        // Any choice other than "now" schedules the plan. It needs a non-blank date, and it checks
        // the plan limit only when no task executor is used.
        if (!nowLater.getRadioValue().equalsIgnoreCase("now")) {
            sDate = nowLater.getPlanDate(true);
            /* if date is missing */
            if (sDate == null || sDate.trim().length() <= 0) {
               MessageDialog.okMessage(title,
                   "Please choose a date from the calendar.");
                return;
            }
            bUseTaskExecutor = LxPortal.useTaskExecutor;
            checkNrPlansLimit = !bUseTaskExecutor;
            executePlan = true;
        }
        /* sDate is either "Now" or the chosen date */

        try {    // catch at the end of this method
            // The connection is reopened for each Finish, since the plan is built and run over it.
            lxmp.openLxmpConnection();
            hostName = lxmp.getIPAddress();
            uniqueString = "@" + sUserName + "@" + hostName;
            sPlanName = nowLater.getPlanName();

            multiPlanCr = new MultiplePlanCreator(sPlanName, lxmp);

            // All buttons are locked while the plan is built. They are enabled again only on an
            // abort or after execution.
            btnPanel.setFinishEnabled(false);
            btnPanel.setBackEnabled(false);
            btnPanel.setCancelEnabled(false); // not allowed to
                    // interrupt before it is really executed on server

            if (bSysView) {
                /* no check of the number of plans for the system viewer */
                checkNrPlansLimit = false;

                // Connections without questions are reported and left out of the plan, and the
                // rest are still added.
                for (int i = 0; i < iNrSelected; i++) {
                    Vector qVector = TestTree.getQuestionsFromProfile(cFolds[i]);
                    String name = profileNames[i];
                    if (qVector == null) {
                        MessageDialog.okMessage("No questions present for "
                            + "connection " + name + ".");
                    }
                    else {
                        multiPlanCr.addQuestionVector(name,qVector);
                    }
                }
            }
            else {
                for (int i = 0; i < iNrSelected; i++) {
                    if (runPlanNames[i] != null)
                        multiPlanCr.appendData(runPlanNames[i],
                                               profileNames[i], "$");
                }
            }

            /* create plan, check errors */
            int errorType = 0;  // 4 = error; 1 = warning; 0 is ok
            String errorMsg = null;

            nLimit = -1;

            try {
                // A creation failure is recorded as error type 4. A message that mentions an
                // existing plan is reworded to ask for another task name.
                plan = multiPlanCr.getPlan("");   // may throw MPCException
            }
            catch(MPCException ex) {
                errorType = 4;
                errorMsg = ex.getMessage();

                if (errorMsg == null) {    // unspecified error
                   errorMsg = "Task " + sPlanName + ": unspecified error.";
                }
                if (errorMsg.indexOf("already existing") >= 0) {
                   errorMsg = "Task " + sPlanName + " already exists for " +
                              LxPortal.PROFILE + ".\n" +
                              "Please use another task name.";
                }
            }

            // The limit check runs only for a plan that was created. A non-null result is a
            // warning, and a first element of "0" means the user may still go on.
            if (errorType == 0 && checkNrPlansLimit) {  // check limit on number of plans
                String   sMessage[] = plan.limitExecution(title, executePlan);

                if (sMessage != null) {
                    errorMsg = sMessage[1];
                    errorType = 1;
                    if (sMessage[0].equals("0"))
                        nLimit = 0;
                }
            }

            if (errorType != 0) {   // error or warning

                // Example: the limit check returns {"0", text}. The user is asked, yes (0) keeps
                // nLimit at 0 and execution goes on, and no sets it to -1, which aborts.
                if (nLimit == 0) {     // limit reached; user may continue
                    nRval = MessageDialog.yesNoMessage(title, errorMsg);
                    // continue only on yes
                    nLimit = (nRval == 0) ? 0 : -1;
                }
                else {
                    nLimit = -1;
                    MessageDialog.okMessage(title, errorMsg);
                }
                if (nLimit < 0) {
                    // Types below 3 are warnings, raised after the plan exists, so that plan is
                    // closed and deleted. A creation failure (4) has no plan to remove.
                    if (errorType < 3) {        // only a created plan is deleted
                        plan.closePlan();
                        plan.deletePlan();
                    }
                    btnPanel.setBackEnabled(true);
                    btnPanel.setFinishEnabled(true);
                    btnPanel.setCancelEnabled(true);
                    return;
                }
            }

            // The full name joins the task name and the title, for example "Scan1- System Viewer".
            String sFullName = sPlanName + "- " + title;

            /* create task in new mode */
            btnPanel.cancelToOk();

            boolean bTaskProcessed = false;
            // With a task executor, the scheduled run is registered as a task that carries the
            // user, host, full name and mode.
            if (bUseTaskExecutor) {
                /* task definition */
                eTask task = new eTask("0;" +
                                       "taskname=" + sPlanName +
                                       "@" + sUserName +
                                       "@" + LxPortal.sHostName);
                String sCommand = sUserName + "@" + LxPortal.sHostName + ";" +
                                  sFullName + ";" + sPlanMode;

                bTaskProcessed = task.createTask(lxmp, sDate, sCommand, this.title);
            }

            // A task the executor accepted only needs the local plan closed. Close failures are
            // ignored, and the applet then tells the user and unloads.
            if (bTaskProcessed) {
                try {
                    plan.closePlan();
                }
                catch (Exception e) { }
                showTaskStart();
            }
            else {
                // Without a task executor, the plan is executed directly. A scheduled run ends
                // with the notice, and an immediate run moves to the execution card and starts
                // showing progress.
                if (plan.executePlan(sUserName, sFullName, sPlanMode, sDate)) {
                    if (executePlan) {      // scheduled later
                        showTaskStart();
                        return;
                    }
                    else {
                        card.next(mainPanel);
                        planProCom.showPlanProgress(plan, iPlanShow,
                                    this.getAppletContext(), getTreeMenuPane());
                    }
                }
                // Cancel, now labelled OK, is enabled again whether or not executePlan()
                // succeeded.
                btnPanel.setCancelEnabled(true);
            }
        }
        catch (Exception e) {
            // Any failure while building or running the plan is shown to the user, with a fixed
            // text when the exception has no message.
            String msg = e.getMessage();
            if (msg == null) {
                msg = "Exception in GenericChannel.java";
            }
            MessageDialog.okMessage(title, msg);
            e.printStackTrace();
            return;
        }
    } /* end runExistingPlans() */

    /**
     * Modal dialog indicating Scheduled Task
     *
     */
    private void showTaskStart() {
        MessageDialog.okMessage("Task Executed Later",
            "Task will get executed on " + nowLater.getPlanDateString() + "." );
        // The notice is modal, so the applet is unloaded only after the user closes it.
        edl.unloadContent(appletIndex);
    }

    /**
     * Enables or disables the buttons.
     */
    private void toggleButtons(boolean bEnabled) {
        // Finish is left alone, so only the navigation and cancel buttons change state.
        btnPanel.setNextEnabled(bEnabled);
        btnPanel.setBackEnabled(bEnabled);
        btnPanel.setCancelEnabled(bEnabled);
    } /* end toggleButtons(boolean b) */

} /* end GenericChannel */
