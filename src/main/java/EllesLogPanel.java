/*
 * Builds a panel where the user picks a log directory and a set of trace levels, then starts,
 * changes or stops portal logging. The constructor copies the current LxPortal.debugLevel and
 * debugPath into the original* fields, ticks the checkboxes whose bits are set, and labels the
 * action button through adjustActionButtons. actionPerformed dispatches on the button caption.
 * Start or Change packs the ticked boxes into a bitmask, validates the path, opens the logger and
 * saves the parameters. The original* fields always hold the last applied settings, and later
 * presses are compared against them to find what changed.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EllesLogPanel extends JPanel implements ActionListener {
	private ProfileMain parent;	// keep calling parent
	private eSwingPanelFrame topPanel;
	JPanel topLogPanel,messagePanel, bottomLogPanel,buttonPanel;
	eSwingPanelFrame topBottomPnl;

	// Create label for path and text field for path
	eSwingLabel jlPath;
	JTextField jtFilePath;

	// buttons to close  dialog or browse for file
	eSwingButton jbtBrowse,jbtClose, jbtStart, jbtStop,  jbtTraceAll, jbtTraceNone;
	private URL urlCustSetup;

	/**
	 * originalDebugLevel and originalDebugPath are what LxPortal currently runs with; debugLevel
	 * and logFilePath are what the panel is about to apply.
	 */
	private int originalDebugLevel = 0, debugLevel;
	private String originalDebugPath = "", logFilePath;
	
	/**
	 * checkboxNames[i] pairs with chkInfo[i], and each entry is a distinct bit, so Warning plus
	 * Error_Low gives 4|8 = 12.
	 */
	String checkboxNames[] =  new String[] {"Flow","Information","Warning","Error_Low","Error_Medium","Error_High","Error_Critical"}; 
	int chkInfo[] =  new int[] {1, 2, 4, 8, 16, 32, 64}; 
	eSwingCheckBox[] jchArr;
	
	JOptionPane jop;

	public EllesLogPanel(ProfileMain calling_parent) {
		parent = calling_parent;
		int w,h;

	    // Without a parent, a freshly created panel still has zero bounds, so the frame is sized 0
	    // by 0.
	    if (parent != null) {
		  w = parent.getSize().width;
		  h = parent.getSize().height;
	    } else {
		  w = this.getBounds().width;
		  h = this.getBounds().height;
	    }
	    
		// top-level panels
		topPanel = new eSwingPanelFrame(w, h, "Log Information");
		topLogPanel = new JPanel();
		messagePanel = new JPanel();
		bottomLogPanel = new JPanel();
		buttonPanel = new JPanel();
		topBottomPnl = new eSwingPanelFrame("Trace Details");
		//
		// set up controls
		jop = new JOptionPane();
		jlPath = new eSwingLabel("Path");
		jtFilePath = new JTextField( 20 );
		
		jbtBrowse = new eSwingButton("Browse");
		jbtTraceAll = new eSwingButton("Set All");
		jbtTraceAll.setToolTipText("Press here to select all trace options");
		jbtTraceNone = new eSwingButton("Reset");
		jbtTraceNone.setToolTipText("Press here to unselect all trace options");
		jbtBrowse.addActionListener(this);
		jbtTraceAll.addActionListener(this);
		jbtTraceNone.addActionListener(this);
		jbtStart = new eSwingButton("Start");
		jbtStart.addActionListener(this);
		jbtStop = new eSwingButton("Stop");
		jbtStop.setToolTipText("Press here to save settings and stop logging facility");
		jbtStop.addActionListener(this);
		jbtClose = new eSwingButton("Close");
		jbtClose.setToolTipText("Press here to close customization without including NEW changes");
		
		jbtClose.addActionListener(this);

		// create and add check boxes for Trace Info
		jchArr = new eSwingCheckBox[chkInfo.length];

	    topLogPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 15, 5 ) );			
	    topLogPanel.add(jlPath); 	 topLogPanel.add(jtFilePath); topLogPanel.add(jbtBrowse);
	    bottomLogPanel.setLayout(new GridLayout(2, 1, 7, 10));
 		
		// take over the current logging settings
		originalDebugLevel = LxPortal.debugLevel;
		originalDebugPath = LxPortal.debugPath;
		debugLevel = originalDebugLevel; logFilePath = originalDebugPath;
		//
		for (int i = 0; i < chkInfo.length; i++) {
			jchArr[i] = new eSwingCheckBox(checkboxNames[i], false);
		    bottomLogPanel.add(jchArr[i]);
		    // A level of 5 (1|4) ticks Flow and Warning.
		    if ((chkInfo[i] & debugLevel) != 0) {
			   jchArr[i].setSelected(true);
		    }
		}
		//
		if (originalDebugPath.length() >= 0) jtFilePath.setText(originalDebugPath);
		// A nonzero debugMode labels the button Change and enables Stop; 0 labels it Start and
		// disables Stop.
		adjustActionButtons(LxPortal.debugMode);
	    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
	    buttonPanel.add(jbtClose);
	    //
	    topBottomPnl.setLayout(new GridLayout(2, 1, 7, 10));
	    topBottomPnl.add(topLogPanel); topBottomPnl.add(bottomLogPanel);
	    JPanel dummyPnl = new JPanel();
	    dummyPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 15));
	    dummyPnl.add(messagePanel);
	    dummyPnl.add(topBottomPnl);
	    JPanel buttonPnl = new JPanel();
	    buttonPnl.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
	    buttonPnl.add(jbtTraceAll); buttonPnl.add(jbtTraceNone); buttonPnl.add(jbtStart); buttonPnl.add(jbtStop);
	    topPanel.setLayout(new BorderLayout(10, 30));
		topPanel.add(dummyPnl, BorderLayout.CENTER);
		topPanel.add(buttonPnl, BorderLayout.SOUTH);
		//
	    // add Panel, button to dialog
	    setLayout(new BorderLayout());
	    add(topPanel, BorderLayout.CENTER); 
	    add(buttonPanel, BorderLayout.SOUTH);
	}
	
	//
	// Event Stop or Start Log Facility
	public void actionPerformed(ActionEvent e) {
		// Commands are matched by caption, so the relabelled Start button arrives here as
		// "Change".
		String actn = e.getActionCommand();
	    if (actn.equalsIgnoreCase("Stop")) {
	    	// if in middle of trace, close logger, set state to stop
            saveChangedParams("0");				// dbgMode stop
			LxPortal.writeLog(this, "logging disabled on request", 2);
			LxPortal.closePortalLogger();
			debugLevel = 0;						// resetting debugLevel to 0
			adjustActionButtons(0);
			return;
		} else if ( actn.equalsIgnoreCase("Start") ||				// button Start was pressed
					actn.equalsIgnoreCase("Change") ) {				// button Change was pressed
			debugLevel = getCheckboxInfo();	// Combine checkbox values into one integer	
	        // An empty selection is rejected before the path is examined.
	        if (debugLevel == 0) {		// user did not check any checkbox for Trace now
	        	okMessage("Please select one or more trace options.");
	        	return;
	        }
	        
			logFilePath = jtFilePath.getText();
			if (logFilePath != null) logFilePath = logFilePath.trim();
		    //
			if (logFilePath == null || logFilePath.length() <= 0) {
				okMessage("Please specify directory for logging.");
				return;
		    }
		    //
			boolean pathChange = false;
			// While logging runs on the same path, only the level is pushed, without reopening the
			// logger. If both the level and the path are unchanged, the press does nothing.
			if (LxPortal.debugMode != 0) {
				if (logFilePath.equals(originalDebugPath)) {
					if (debugLevel == originalDebugLevel) return;	// no change in debugLevel or path
					// change in debugLevel
					LxPortal.setupParams(1, "dbgLevel", 
								(new Integer (debugLevel)).toString());		// { dbgLevel
					originalDebugLevel = debugLevel;
					okMessage("Trace details changed.");
					adjustActionButtons(1);
					return;
				}
				// Marks that the logger is being reopened on a new path; it picks the message at
				// the end.
				pathChange = true;
		    }
		    //
		    // Work to validate the pathname
			String directory = logFilePath;
		    // "C:\logs" becomes logFilePath "C:\logs\" (also shown in the field) while directory
		    // stays "C:\logs". Input "C:\logs\" keeps logFilePath and strips one separator from
		    // directory.
		    if (!logFilePath.endsWith(File.separator)) {
				logFilePath = logFilePath + File.separator;
				jtFilePath.setText(logFilePath);
		    } else {
		    	directory = directory.substring(0, directory.length()-1);		// strip trailing \ or /
		    }
			//
		    if (! NetworkUtilities.existsFile(directory)) { 
		    	okMessage("Directory " + directory + " doesn't exist");
		    	return;
		    }
		    
		    // check that I can write there
		    if (!logFilePath.equals(originalDebugPath)) {
			    try {
			    	String name;
			    	name = directory + "\\" + "Portal.tmp";
			    	FileWriter writer = NetworkUtilities.WriteASCII(name);;
			    	if (writer == null) {
			    		okMessage("Invalid directory for log file ["+directory+"]");
			    		return;
			    	}
			    	writer.close();
			    	NetworkUtilities.deleteFile(name);
			    } catch (Exception ex) { ex.printStackTrace();
			    	okMessage(ex.getMessage() + ".");
		    		return;
			    }
		    }
		    
		    // change in Path or logging wasn't enabled -- Open portal logger
			if (!LxPortal.openPortalLogger(logFilePath, debugLevel)) {		// change in dbgPath & open Logger
				adjustActionButtons(0);
				okMessage("Failure while starting logging facility.");
				return;
			}
			//
			// Save parameters
			saveChangedParams("1");			// { dbgMode = start });
			originalDebugLevel = debugLevel;
			originalDebugPath = logFilePath;
			LxPortal.writeLog(this, "logging activated/changed on request", 2);
			//
			// inform user
	    	if (pathChange) okMessage("Logging file changed.");	
	    	adjustActionButtons(1);
			return;
		} else if (actn.equalsIgnoreCase("Close")) {			// close without saving
        	// Closing does not apply any pending checkbox or path edits.
        	parent.destroy();
        	parent.edtl.unloadContent( parent.appletIndex );
			return;
		} else if (actn.equalsIgnoreCase("Browse")) {
			String path = jtFilePath.getText();
			// An empty field falls back to the last applied path as the starting directory.
			if (path == null || path.trim().length() <= 0) path = originalDebugPath;
			//
			path = NetworkUtilities.getDirectoryPath(LxPortal.parentFrame, 
								"Select Logging Directory", path);
			//
			if (path == null) return;
			// The chosen path always gets a trailing separator, matching the form Start produces.
			// A null result leaves the field unchanged.
			if (! path.endsWith(File.separator)) path = path + File.separator;
			//
			jtFilePath.setText(path);
			logFilePath = jtFilePath.getText();
	    } // end Browse
		
	    // Browse falls through to here and matches neither branch. Set All and Reset only change
	    // the checkboxes; nothing is applied until Start or Change.
	    if (actn.equalsIgnoreCase("Set All")) {
			for (int i = 0; i < chkInfo.length; i++) {
				jchArr[i].setSelected(true);
			}
			return;
		} else if (actn.equalsIgnoreCase("Reset")) {
			for (int i = 0; i < chkInfo.length; i++) {
				jchArr[i].setSelected(false);
			}
			return;
		}
		
	}  // end actionPerformed
	
	//
	// Methods used by start change action
	private void adjustActionButtons(int level) {
		// level is a mode: 0 means stopped and anything else means running. Start stays enabled in
		// both modes.
		jbtStart.setEnabled(true);
		if (level == 0) {
  		    jbtStart.setText("Start");
    	    jbtStart.setToolTipText("Press here to save changed settings and start logging facility");
    	    jbtStop.setEnabled(false);
		} else {
  	        jbtStart.setText("Change");
    	    jbtStart.setToolTipText("Press here to save changed settings and adjust logging facility");
    	    jbtStop.setEnabled(true);
		}
	}
	
	// Create checkbox info into a integer
	private int getCheckboxInfo() {	
		
		// ORs one bit per ticked box; each case equals the matching chkInfo entry. Flow with
		// Error_High gives 1|0x20 = 33, and no ticks give 0.
		int debugLevel=0;
		for (int i=0;i< chkInfo.length; i++)	{
			if (jchArr[i].isSelected()){
				switch (i){
					case 0: debugLevel |= 1; break;
					
					case 1: debugLevel |= 2; break;
					
					case 2: debugLevel |= 4; break;
					
					case 3: debugLevel |= 8; break;
					
					case 4: debugLevel |= 0x10; break;
					
					case 5: debugLevel |= 0x20; break;
					
					case 6: debugLevel |= 0x40; break;
				}
			}
		}	
		
		return debugLevel;
	}
	
	private void okMessage(String msg) {
		// Uses the parent's title, so it needs a non-null parent.
		MessageDialog.okMessage(parent.getTitle(), msg);
	}
	private void saveChangedParams(String dbgMode) {
		// Reads the fields logFilePath and debugLevel, so callers set them first. dbgMode and
		// dbgPath go with first argument 0, and dbgLevel with 1, the same form Change uses for a
		// level-only update.
		LxPortal.setupParams(0, "dbgMode", dbgMode);
		LxPortal.setupParams(0, "dbgPath", logFilePath);
		LxPortal.setupParams(1, "dbgLevel", 
				(new Integer (debugLevel)).toString());			// { dbgMode=.., dbgPath=.., dbgLevel
	}
}
