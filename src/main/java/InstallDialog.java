/*
 * Builds and drives a three-step AWT installation wizard that copies client jar files into a
 * user-chosen directory and then shows the CLASSPATH value the user must set. The dialog holds
 * three cards (welcome, path choice, classpath/status) in one CardLayout, and button events move
 * between them through a single dispatcher. Choosing Next on the path card starts a background
 * thread that runs installFiles, which fills the status label and classpath field when done. The
 * fields filePath, filePath2 and installedFiles carry the chosen path, the last installed path and
 * the files installed there; later reinstalls, cancels and window closes read them. Finishing or
 * aborting hides the dialog, asks the applet context to show a success or failure page on the
 * client host, and disposes the dialog.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Modal-style wizard dialog that listens to its own buttons and window events; it also implements
 * Runnable, whose run only schedules a repaint.
 */
public class InstallDialog
	extends Dialog
	implements ActionListener, WindowListener, Runnable
{
    private ePanel browseBtnPanel;
    private ePanel middle1Panel;
    private ePanelFrame firstTopPanel;
    private ePanel classPathPanel;
    private ePanel installStatusPanel;
    private ePanel middle2Panel;

    private AWTWrappingLabel welcomeMsgPanel;
    private AWTWrappingLabel message1Panel;
    private AWTWrappingLabel message2Panel;
    private AWTWrappingLabel classMessagePanel;

    private Panel wizardPanel;
    private Panel secondBottomPanel ;
    private Panel firstBottomPanel ;
    private Panel firstPanel;
    private Panel secondPanel;
    private Panel welcomePanel;
    private Panel welcomeTopPanel;
    private Panel welcomeBottomPanel;
    private Panel welcomeMiddlePanel;

    private TextField installPathTF;
    private TextField classPathTF;
    private Label installPathLabel;
    private Label installationStatusLabel;

    private ePanelFrame secondTopPanel;
    private int Window_Number;

    private eButton next2;
    private eButton cancel2;
    private eButton cancel1;
    private eButton next3;
    private eButton browse;
    private eButton back1, back2;
    private eButton ok, cancel3;
    private Applet parentApplet;
    private URL url;

    private boolean installingFlg = true;
    private boolean installedFlg = false;

    private String strPathTF, msg1, msg2, classMessage = "";
    private String filePath = "", filePath2 = null;
    private String[] jarFiles, installedFiles;

    private Frame pFrame ;

    private static final int  iWidth = 480;

    private boolean bIsMsgBoxVisible = false;
    public int isInstallSuccess = 2;

    private CardLayout wizardLayout;
    private URL redirectURL;

    private String welcomeMsg;
    private String UNIX_InstallFile = "LxStartup.sh";
    private boolean isWindowsOS = true;
    private String sExcludedPath = null; // path which cannot be modified

    //Thread to be used for installation process
    private Thread installingThread;
    private String scriptTxt = "";

    /**
     * PF owns the dialog and parents the folder chooser; clientURL supplies the host and port used
     * for downloads and result pages; filesToInstall names the jar files; sInstallDir is an
     * optional default directory; when bDefIsExc is true that default is kept as a forbidden
     * choice instead.
     */
    public InstallDialog(Frame PF, URL clientURL, Applet pApp,
		String[] filesToInstall, String sInstallDir, boolean bDefIsExc)
    {
		super(PF,"Client Installation");
		url = clientURL;
		parentApplet = pApp;
		jarFiles = filesToInstall;
		pFrame = PF;

		setResizable(false);
		addWindowListener(this);

		int ow = 520, oh = 320;
		setSize(ow,oh);

		Window_Number = 0;
		msg1="\nClient Components will be copied into the specified directory.\n"+
			"Installed components can be later uninstalled by just deleting the directory specified.\n\n"+
			"Please select the path by clicking the \"Browse\" button and then press \"Next\" to start installation." ;
		msg2="Follow the steps below to successfully complete client component installation.";
		String OS = System.getProperty("os.name");
		// Any os.name containing "Windows" gets manual CLASSPATH steps; every other system gets a
		// note about the startup script that installFiles writes only in that case.
		if (OS.indexOf("Windows") > -1)
		{
			String osVersion = System.getProperty("os.version");
			boolean bNT = false;
			isWindowsOS = true ;

			// Only an os.version starting with "4" selects the NT steps; any other value, such as
			// "5.0" or "10.0", gets the 2000-style steps.
			if ( osVersion.startsWith("4") )
				bNT = true;

			classMessage = "Windows";
			if ( bNT )
				classMessage += " NT ";
			else
				//version 5, windows 2000
				classMessage += " 2000 ";

			classMessage += "Systems:\n\n";
				classMessage += " 1. Right click the \"My Computer\" icon and choose \"Properties\".\n";

			if ( bNT)
			{
				classMessage += " 2. Choose the \"Environment\" tab, add/modify user environment variable \"CLASSPATH\", append the path shown in the text box below.\n" +
								" 3. Press \"Set\", \"Apply\" and \"OK\" button.\n\n";
			}
			else{
				// for Win 2000

				classMessage +=" 2. Choose the \"Advanced\" tab and select \"Environment Variables\".\n" +
								" 3. Add or modify \"CLASSPATH\" in the section \"User Variables\",\n" +
								"    using the data shown in the text box below.\n" +
								" 4. Press \"OK\" and once more \"OK\" to complete the procedure.\n\n";
			}
		}else{
			isWindowsOS = false ;
			classMessage = "Unix Systems: Use script \""+ UNIX_InstallFile
								+"\" provided in the installation directory to start the browser.";
		}

		welcomeMsg = new String ("\nThis wizard will guide you through installation of the client components.\n"+
							"The components enable the portal to have a rich GUI. \n\n\n\n"+
							"Press Next to proceed ...") ;



		// The card names added below ("WelcomePanel", "FirstPanel", "SecondPanel") must match the
		// strings passed to show, or the wizard cannot switch pages.
		wizardLayout = new CardLayout(5,5);

		wizardPanel = new Panel(wizardLayout);
		welcomePanel = new Panel(new BorderLayout());
		welcomePanel.setBounds(0,0,400,300);
		welcomeTopPanel = new ePanelFrame(new FlowLayout(),"Client Installation");
		welcomeBottomPanel = new Panel(new FlowLayout(FlowLayout.RIGHT,5,5));
		welcomeBottomPanel.setBounds(0,0,iWidth,40);

		welcomeMsgPanel = new AWTWrappingLabel(welcomeMsg,iWidth,160);

		welcomeMiddlePanel = new Panel(new BorderLayout());
		welcomeMiddlePanel.setBounds(0,0,iWidth,100);

		cancel1 = new eButton("Cancel");
		next2 = new eButton ("Next >");

		cancel1.setSize(75,23); next2.setSize(75,23);cancel1.setBounds(0,0,75,23); next2.setBounds(0,0,75,23);


		welcomeTopPanel.add(welcomeMiddlePanel);
		welcomeTopPanel.add(welcomeMsgPanel);
		welcomeBottomPanel.add(next2);
		welcomeBottomPanel.add(cancel1);
		next2.addActionListener(this);
		cancel1.addActionListener(this);

		welcomePanel.add(welcomeBottomPanel,"South");
		welcomePanel.add(welcomeTopPanel,"Center");

		//Initialize the First Panel
		firstPanel = new Panel(new BorderLayout());
		firstPanel.setBounds(0,0,500,300);
		firstTopPanel = new ePanelFrame(new FlowLayout(),"Installation Path");
		firstBottomPanel = new Panel(new FlowLayout(FlowLayout.RIGHT,5,5));
		firstBottomPanel.setBounds(0,0,iWidth,40);

		browseBtnPanel = new ePanel(new FlowLayout(FlowLayout.LEFT,10,10),iWidth,40,false);

		message1Panel = new AWTWrappingLabel(msg1,iWidth-20,75);

		middle1Panel = new ePanel(new FlowLayout(FlowLayout.CENTER,10,10),iWidth,70,false);
		browse = new eButton("Browse...");
		browse.setSize(75,23);browse.setBounds(0,0,75,23);


		installPathTF = new TextField();
		installPathTF.setSize(150,23);
		installPathTF.setBounds(0,0,150,23);
		installPathTF.setColumns(20);
		installPathTF.setEditable(false);
		installPathLabel =  new Label("Installation Path");
		installationStatusLabel = new Label("                                          " );
		browseBtnPanel.add(installPathLabel);
		browseBtnPanel.add(installPathTF);
		browseBtnPanel.add(browse);
		back1 = new eButton("< Back");
		back1.setSize(75,23);
		back1.setBounds(0,0,75,23);
		cancel2 = new eButton("Cancel");
		cancel2.setSize(75,23);cancel2.setBounds(0,0,75,23);
		next3 = new eButton("Next >");
		next3.setSize(75,23);next3.setBounds(0,0,75,23);


		//FIRST PANEL
		firstTopPanel.add(message1Panel);
		firstTopPanel.add(browseBtnPanel);
		firstTopPanel.add(middle1Panel);
		firstBottomPanel.add(back1);
		firstBottomPanel.add(next3);
		firstBottomPanel.add(cancel2);
		browse.addActionListener(this);
		back1.addActionListener(this);
		next3.addActionListener(this);
		cancel2.addActionListener(this);

		firstPanel.add(firstBottomPanel,"South");
		firstPanel.add(firstTopPanel,"Center");
		classPathTF = new TextField();
		classPathTF.setSize(250,23);
		classPathTF.setColumns(40);

		//Initialize the Second Panel
		secondPanel = new Panel(new BorderLayout());
		secondPanel.setBounds(0,0,400,300);
		secondTopPanel = new ePanelFrame(new FlowLayout(),"Set Classpath");
		secondBottomPanel = new Panel(new FlowLayout(FlowLayout.RIGHT,5,5));
		secondBottomPanel.setBounds(0,0,iWidth,40);
		message2Panel = new AWTWrappingLabel(msg2,iWidth-95,35);
		classMessagePanel = new AWTWrappingLabel(classMessage,iWidth-95,120);

		middle2Panel = new ePanel(new FlowLayout(FlowLayout.CENTER),iWidth,155,false);
		installStatusPanel = new ePanel(new FlowLayout(FlowLayout.CENTER,10,2),iWidth,30,false);
		classPathPanel = new ePanel(new BorderLayout(),iWidth-100,140,false);
		cancel3 = new eButton("Cancel");
		cancel3.setSize(75,23);cancel3.setBounds(0,0,75,23);
		back2 = new eButton("< Back");
		back2.setSize(75,23);back2.setBounds(0,0,75,23);

		ok = new eButton("Finish");
		ok.setSize(75,23);ok.setBounds(0,0,75,23);
		ok.setEnabled(false);

		installStatusPanel.add(installationStatusLabel);
		classPathPanel.add(classPathTF,"South");
		classPathTF.setEditable(false);
		classPathPanel.add(classMessagePanel,"North");
		middle2Panel.add(classPathPanel);
		middle2Panel.add(installStatusPanel);
		middle2Panel.doLayout();
		secondTopPanel.add(message2Panel);

		//SECOND PANEL
		secondTopPanel.add(middle2Panel);
		secondTopPanel.doLayout();
		secondBottomPanel.add(back2);
		back2.addActionListener(this);

		secondBottomPanel.add(ok);
		secondBottomPanel.add(cancel3);
		ok.addActionListener(this);
		cancel3.addActionListener(this);
		secondPanel.add(secondBottomPanel,"South");
		secondPanel.add(secondTopPanel,"Center");

		// Add to their respective panels
		wizardPanel.add(welcomePanel,"WelcomePanel");
		wizardPanel.add(firstPanel,"FirstPanel");
		wizardPanel.add(secondPanel,"SecondPanel");

		// With sInstallDir "/opt/client" and bDefIsExc true, filePath stays empty and
		// "/opt/client" becomes sExcludedPath, so the user must browse and cannot pick that
		// directory; with bDefIsExc false it is offered as the default.
		if (sInstallDir != null)
		{
			filePath = sInstallDir;
			if (bDefIsExc)
			{
				sExcludedPath = sInstallDir;
				filePath = "";
			}
		}
		// Syncs the read-only path field and the Next button with filePath before the dialog is
		// first shown.
		enableInstall();
		wizardLayout.show(wizardPanel,"WelcomePanel");
		add(wizardPanel);
    }

    /**
     * Dispatches on the event source, so each button must be one of the fields compared here; an
     * unmatched source does nothing.
     */
    private void actionMethod  (ActionEvent ev)
	{

		if (ev.getSource() == next2) {

			Window_Number++;

			wizardLayout.show(wizardPanel,"FirstPanel");

			this.browse.requestFocus();

			enableInstall();

		} else if (ev.getSource() == next3) {

			// Reads the path back from the field, which enableInstall filled with the trailing
			// separator removed.
			filePath = installPathTF.getText().trim();
			if ( filePath.length() <= 0 )
			{
				okMsg("Please select installation path.", "No Installation Path");
				return;
			}
			else if (filePath2 != null && filePath2.equals( slashHandler(filePath)) )
			{
				if (okCancelMsg("No new installation path selected.",
						"Same Installation Path") ) {
					Window_Number++;
					wizardLayout.show(wizardPanel,"SecondPanel");
				}
			} else {
				Window_Number++;

				wizardLayout.show(wizardPanel,"SecondPanel");

				// Clears the previous classpath so the field stays empty until the new install
				// finishes.
				classPathTF.setText("");

				// Copying runs off the event thread so the dialog keeps handling events;
				// InstallThread is used only as the Runnable of this new thread.
				InstallThread installThread = new InstallThread(this);
				installingThread = new Thread(installThread, "Install");
				installingThread.start();

			}
		} else if (ev.getSource() == back2) {
			Window_Number--;
			wizardLayout.show(wizardPanel,"FirstPanel");
		} else if (ev.getSource() == back1) {
			Window_Number--;
			wizardLayout.show(wizardPanel,"WelcomePanel");
		}
		else if (ev.getSource() == browse) {
			// An empty or blank path is passed as null so the chooser gets no starting folder.
			String filterPath = filePath;
			if ( filterPath == null || filterPath.trim().length() <= 0 )
			{
				filterPath = null;
			}
			String tmpString = NetworkUtilities.getFilePath(pFrame, "Client Installation", filterPath);
			if (tmpString != null)
			{
				// The excluded path is matched case-insensitively; a rejected choice leaves
				// filePath unchanged and skips enableInstall.
				if (sExcludedPath != null &&
					sExcludedPath.equalsIgnoreCase(tmpString))
				{
					okMsg("Please choose another path, files cannot be deleted.", "Path Not Accepted");
					return;
				}
				filePath = tmpString;
			}

			enableInstall();

		} else if (ev.getSource() == ok) {

			// Declining this confirmation leaves the dialog open on the classpath card.
			if (okCancelMsg("Verify that you have set the CLASSPATH environment variable with the listed value to complete the installation.", "Check CLASSPATH")) {

				bIsMsgBoxVisible=false;
				isInstallSuccess = 1;
				try
				{
					setVisible(false);
					redirectURL = new URL(makeURL("/html/installsuccess.html"));
					parentApplet.getAppletContext().showDocument(redirectURL);
				}
				catch (MalformedURLException e)
				{
					okMsg(e.getMessage(), "URL Exception");
				}

				// Cleared after the redirect attempt, whether or not the URL was built.
				IDTest.bInInitialize = false;

				dispose();
			}
		} else if (ev.getSource() == cancel1 ||
			ev.getSource() == cancel2 ||
			ev.getSource() == cancel3) {
			cleanUp(0);
		}
	}

    /**
     *Invoked when user clicks any button
     *
     *@param ev ActionEvent
     */
    public void actionPerformed(ActionEvent ev) {
		actionMethod(ev);
    }

    /**
     * Abort client installation
     */
    private void cleanUp(int bClose) {

		String msg = "This will abort your client installation";
		if (bClose != 0)
			msg = "Closing window will abort your client installation";

		if ( installedFiles != null)
			msg = "This action will uninstall the files that were installed earlier.";

		if (okCancelMsg(msg, "Aborting Installation")) {
			bIsMsgBoxVisible=false;
			if (installedFiles != null)
			{
				// Removes files from the last completed install location, not from the path
				// currently in the field.
				deleteFiles(filePath2, installedFiles);
			}

			IDTest.bInInitialize = false;

			installUnsuccess();

			dispose();
		}
    }

    /**
     * Joins each file name onto the normalised directory, e.g. "C:\c" and "a.jar" give
     * "C:\c\a.jar", and hands the full paths to the uninstall helper in one call.
     */
    private void deleteFiles(String path, String[] files)
    {
		String[] tmpArray = new String[files.length];
		String sLocalPath = slashHandler(path);

		for (int i=0;i < files.length; i++)
		{
			tmpArray[i] = sLocalPath + files[i];
		}
		NetworkUtilities.uninstallClient(tmpArray);
    }

    /**
     * Strips only one trailing slash or backslash, so "/opt/c/" shows as "/opt/c" and "/opt//" as
     * "/opt/"; Next is enabled and focused only for a non-empty path, otherwise focus goes to
     * Browse.
     */
    private void enableInstall()
    {
		String tPath;
		if ( filePath == null )
			tPath = "";
		else
			tPath = filePath.trim();

		if ( tPath.endsWith("/") || tPath.endsWith("\\") )
		{
			tPath = tPath.substring(0, tPath.length() - 1);
		}
		installPathTF.setText(tPath);
		if ( tPath.length() > 0 )
		{
			next3.setEnabled(true);
			next3.requestFocus();
		} else {
			next3.setEnabled(false);
			browse.requestFocus();
		}
    }

    /**
     * Runs on the install thread; all three buttons stay disabled while files copy so the user
     * cannot leave or finish mid-install.
     */
    public boolean installFiles() {
		String sLocalPath;
		sLocalPath = slashHandler(filePath);

		installationStatusLabel.setText("Installing ...");

		this.ok.setEnabled(false);
		this.back2.setEnabled(false);
		this.cancel3.setEnabled(false);

		// setup the structure for the client files copied
		if (NetworkUtilities.setUpClientEnvironment(
				new URLInfo("http", url.getHost(),
					url.getHost(),
					url.getPort(),
					sLocalPath,
					false
					),
			jarFiles) == 0)
		{
			installationStatusLabel.setText("Installation failed");
			this.back2.setEnabled(true);
			this.cancel3.setEnabled(true);
			okMsg("Failed to copy a client file.", "Copy Failure");
			return false;
		}

		// On non-Windows systems a fresh startup script is written into the install directory; it
		// sets CLASSPATH and launches the browser with the script's arguments.
		if (!isWindowsOS){
			String[] myCmd = new String[3];
			try{

				NetworkUtilities.deleteFile(sLocalPath + UNIX_InstallFile);
				FileWriter fWriter = NetworkUtilities.WriteASCII(sLocalPath+UNIX_InstallFile);
				PrintWriter pWriter = new PrintWriter(fWriter);
				String code = NetworkUtilities.readProperty("MOZILLA_HOME");
				String classpath = "";
				// Entries are joined with ":" and keep a trailing colon, e.g.
				// "/opt/c/a.jar:/opt/c/b.jar:".
				for (int i=0;i < jarFiles.length; i++){
					classpath += sLocalPath + jarFiles[i] + ":";
				}
				// When the MOZILLA_HOME property is present its value is exported only if the
				// variable is unset when the script runs, and the browser is started from that
				// directory.
				if ( code!= null ){
					pWriter.println("if [ -z \"$MOZILLA_HOME\" ]; then");
					pWriter.println("MOZILLA_HOME="+ code);
					pWriter.println("export MOZILLA_HOME");
					pWriter.println("fi");
					// If the java.class.path property is absent the script sets CLASSPATH
					// outright; otherwise it appends to the existing variable.
					if (NetworkUtilities.readProperty("java.class.path") == null){
		    			pWriter.println("CLASSPATH=" + classpath);
					}
					else
					{
						pWriter.println("CLASSPATH=$CLASSPATH:" + classpath);
					}
					pWriter.println("export CLASSPATH");
					pWriter.println("$MOZILLA_HOME/netscape $*");
				}
				else
				{
		    		if (NetworkUtilities.readProperty("java.class.path") == null){
					pWriter.println("CLASSPATH=" + classpath);
						}
					else
					{
						pWriter.println("CLASSPATH=$CLASSPATH:" + classpath);
					}

		    		pWriter.println("export CLASSPATH");
					pWriter.println("netscape $*");
				}
				pWriter.flush();
				pWriter.close();
				myCmd[0] = "sh";
				myCmd[1] = "-c";
				// Each single quote becomes '\'' so the path stays one quoted argument to sh -c;
				// "/tmp/it's/" gives chmod 755 '/tmp/it'\''s/LxStartup.sh'.
				myCmd[2] = "chmod 755 '" + (sLocalPath + UNIX_InstallFile).replace("'", "'\\''") + "'";

				NetworkUtilities.executeProc(myCmd);

			}catch (java.lang.Exception ev){ev.printStackTrace();}

		}

		installationStatusLabel.setText("Installation complete");
		this.ok.setEnabled(true);
		this.back2.setEnabled(true);
		this.cancel3.setEnabled(true);
		String tmpString = "";
		// The shown classpath uses ";" with a trailing separator, e.g. "C:\c\a.jar;C:\c\b.jar;",
		// matching the Windows instructions.
		for (int i=0;i < jarFiles.length; i++)
		{
			tmpString = tmpString + sLocalPath + jarFiles[i] + ";";
		}

		classPathTF.setText(tmpString);

		// Runs before filePath2 is updated, so the prompt concerns files at the previous location;
		// declining keeps them on disk.
		if (installedFiles != null)
		{
			tmpString = "Delete Previous Files";
			if (okCancelMsg("Do you want to delete previously installed files?",
				tmpString) )
			{
		 	    bIsMsgBoxVisible = false;
				deleteFiles(filePath2, installedFiles);
			} else {
				okMsg("Previously installed files remain existing.",
					tmpString);
			}
		}

		// Recorded so a later cancel can delete these files and a later Next can detect the same
		// path.
		installedFiles = jarFiles;
		filePath2 = sLocalPath;
		installedFlg = true;

		return false;
    }

    /**
     * Hides the dialog and asks the applet context to show the failure page; a bad URL is reported
     * in a message box.
     */
    public void installUnsuccess()
    {
		try
		{
			this.setVisible(false);
			redirectURL = new URL(makeURL("/html/installfailed.html"));
			parentApplet.getAppletContext().showDocument(redirectURL);
		}
		catch (MalformedURLException e)
		{
			okMsg(e.getMessage(), "URL Exception");
		}
    }

    /**
     * A port of -1 means the client URL had no explicit port, so none is added; port 8080 adds
     * ":8080" after the host. The scheme is always http.
     */
    private String makeURL(String filename)
    {
		return "http://" + url.getHost()
			+ (url.getPort() != -1 ? ":" + url.getPort() : "") + filename;
    }

    /**
     * Returns the message box's boolean result; callers proceed only when it is true.
     */
    private boolean okCancelMsg(String msg, String title)
    {
		return AWTMessageBox.Message(this, msg, title,
			1, true);
    }

    /**
     * The return value is used only to reset bIsMsgBoxVisible.
     */
    private void okMsg(String msg, String title)
    {
		if (AWTMessageBox.Message(this, msg, title,
			0, true))
			bIsMsgBoxVisible = false;
    }

    /**
     * While installingFlg is set, the text is drawn near the middle of middle1Panel's size,
     * shifted 30 pixels left; otherwise installedFlg is cleared on the next paint.
     */
    @Override
    public void paint(Graphics g) {

		super.paint(g);

		if (installingFlg) {
			g.drawString("installing...", middle1Panel.getBounds().width/2-30, middle1Panel.getBounds().height/2);
		} else if (installedFlg) {
			installedFlg = false;
		}
    }

    /**
     * Requests a repaint while holding the dialog's monitor.
     */
    public void run() {
		synchronized (this)
		{
			repaint();
		}
    }

    /**
     * Removes one trailing slash or backslash and appends the platform separator, so "/opt/c/" and
     * "/opt/c" both become "/opt/c/" on Unix.
     */
    private String slashHandler(String strPath)
    {
		if (strPath.endsWith("/") || strPath.endsWith("\\"))
		{
			strPath = strPath.substring(0, strPath.length() - 1 );
		}
		return (strPath + File.separator);
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    /**
     * Goes through the same confirmation as Cancel; if declined, the window stays open because
     * dispose is not called.
     */
    public void windowClosing(WindowEvent e)
	{
		cleanUp(1);
	}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    /**
     * Centres a 400x300 box on the screen; a 1024x768 screen gives a location of (312, 234).
     */
    public void windowOpened(WindowEvent e) {

		Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
		int w=400;
		int h=300;
		int left=(d.width-w)/2;
		int top=(d.height-h)/2;
		setLocation(new Point(left,top));

    }

    /**
     * Extends Thread but is handed to a new Thread as a Runnable; run calls installFiles and
     * ignores its result.
     */
    public static class InstallThread extends Thread
    {
		private final InstallDialog installDialog;

		public InstallThread(InstallDialog installDialog)
		{
			super("installClient");
			this.installDialog = installDialog;
		}


		public void run()
		{
			installDialog.installFiles();
		}
    }
}
