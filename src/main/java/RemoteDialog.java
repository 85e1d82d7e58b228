/*
 * Shows a modal dialog that takes a server name, port, user ID and password to add a remote
 * server. If setOutPost was called first, it instead changes the password of that existing
 * OutPost. Pressing OK checks the input on the event thread, then starts an AccessServer worker
 * thread that resolves the address, checks the tree for duplicates and logs in, while a timer
 * moves the progress bar. The worker returns control through invokeLater to remoteServerDone,
 * which either fills returnVals and closes, or shows the report and lets the user retry. Both
 * threads read and write the same dialog fields, and bCompleted stops the finishing step from
 * running twice.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Acts as the button listener, the window listener and the progress timer listener for itself.
 */
public class RemoteDialog extends JDialog implements ActionListener, WindowListener, TimerListener {
	private static final boolean bDebugging = false;
	private static final int AppWidth = 300;
	private static final int BTN_PANEL_H = 35;
	/**
	 * Horizontal gap, label width and text field width shared by every row of the form.
	 */
	private static final int iWdis = 10;
	private static final int iWlbl = 75;
	private static final int iWtxt = 155;
	private String IPAddress;
	/**
	 * Set by Cancel or window closing so the worker replaces its result with a cancellation
	 * message.
	 */
	private boolean bCancelPressed;
	/**
	 * True once a run has been finished by remoteServerDone or by closing, so later callbacks from
	 * the worker are ignored.
	 */
	private boolean bCompleted;
	/**
	 * True only after setOutPost; the dialog then checks only the password and reuses outPost
	 * rather than creating one.
	 */
	private boolean bExistingInstance;
	private Container bigPanel;
	private eSwingButton cancelButton;
	private JPanel centerPanel = new JPanel();
	private AccessServer doServer;
	private eSwingButton okButton;
	private JPanel jpWrk;
	private OutPost outPost;
	private TestTree pTree;
	private eSwingLabel portLabel;
	private int portNo;
	private String portText;
	private eSwingTextField portTextField;
	private eSwingProgressBar epb;
	private eSwingLabel pwordLbl;
	private JPanel pwordPnl;
	private String encPasswordText;
	private String passwordText;
	private JPasswordField pwordTField;
	/**
	 * Stays null unless a run succeeds, so a caller can tell after the modal dialog returns
	 * whether a server was accepted.
	 */
	private String[] returnVals;
	/**
	 * Null means no problem so far; any text is the error or cancellation message shown to the
	 * user.
	 */
	private String sServerReport;
	private eSwingLabel serverLabel;
	private String serverText;
	private eSwingTextField serverTextField;
	private String title;
	private eSwingLabel userLbl;
	private UserManager userMgr = null;
	private String userNameText;
	private eSwingTextField userTField;
	private eTimer eTmr = null;
	/**
	 * Counts timer ticks and is passed to the progress bar as its position.
	 */
	private int iTmrActive;
	/**
	 * Non-null only while the wait cursor is shown, marking that the cursor must be restored.
	 */
	private Cursor myCursor;
	/**
	 * 0 when idle, 1 while the worker runs, -1 once the worker has finished its work.
	 */
	private int iThreadActive;
	private Folder fldCur;
	private String fldCurName;

	public RemoteDialog(Frame myFrame, TestTree pTree, Folder fldCur) {
		super(myFrame, "Add Remote Server", true);
		IPAddress = "";
		myCursor = null;
		returnVals = null;
		title = "Add Remote Server";
		bExistingInstance = false;
		this.pTree = pTree;
		this.fldCur = fldCur;
		if (this.pTree != null)
			fldCurName = this.fldCur.lxFolderName;
		setResizable(false);
		addWindowListener(this);
		centerPanel = new JPanel(new BorderLayout(5, 15));
		centerPanel.setBorder(LxPortal.makeTitledBorder("Details"));

		JPanel theConfigPanel = new JPanel(new GridLayout(0, 1));
		theConfigPanel.setPreferredSize(new Dimension(30, 110));
		serverLabel = new eSwingLabel("Server Name", iWlbl, 25);
		serverTextField = new eSwingTextField("ServerName", iWtxt, 23);
		serverTextField.setToolTipText("Specify name of server");
		jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		jpWrk.add(serverLabel);
		jpWrk.add(serverTextField);
		theConfigPanel.add(jpWrk);
		portLabel = new eSwingLabel("Port", iWlbl, 25);
		portTextField = new eSwingTextField(LxPortal.HOSTPORT + "", iWtxt, 23);
		setPortEnabled(true);
		String sPortTip = "Fixed port number for remote server";
		// The tooltip is picked from the field's actual state, because setPortEnabled may have
		// forced it off.
		if (portTextField.isEnabled())
			sPortTip = "Specify port number";
		portTextField.setToolTipText(sPortTip);
		jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		jpWrk.add(portLabel);
		jpWrk.add(portTextField);
		theConfigPanel.add(jpWrk);
		userLbl = new eSwingLabel("User ID", iWlbl, 25);
		userTField = new eSwingTextField(LxPortal.PROFILE, iWtxt, 23);
		// The user ID is fixed by default; setUserNameEnabled can unlock it.
		userTField.setEnabled(false);
		userTField.setToolTipText("Fixed User ID to logon on remote server");
		jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		jpWrk.add(userLbl);
		jpWrk.add(userTField);
		theConfigPanel.add(jpWrk);
		pwordLbl = new eSwingLabel("Password", iWlbl, 25);
		pwordTField = new JPasswordField("");
		pwordTField.setToolTipText("Give password for logon on remote server");
		pwordTField.setFont(userTField.getFont());
		Dimension dimWrk = new Dimension(iWtxt, 23);
		pwordTField.setSize(dimWrk);
		pwordTField.setMinimumSize(dimWrk);
		pwordTField.setPreferredSize(dimWrk);
		jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		jpWrk.add(pwordLbl);
		jpWrk.add(pwordTField);
		theConfigPanel.add(jpWrk);
		okButton = new eSwingButton("OK");
		okButton.setToolTipText("Include specified server");
		okButton.addActionListener(this);
		cancelButton = new eSwingButton("Cancel");
		cancelButton.setToolTipText("Quit processing");
		cancelButton.addActionListener(this);
		final JPanel myBP = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		myBP.setPreferredSize(new Dimension(AppWidth, 30));
		myBP.add(okButton);
		myBP.add(cancelButton);
		JPanel subPan = new JPanel(new FlowLayout(FlowLayout.CENTER));
		epb = new eSwingProgressBar(AppWidth - 40, 25);
		epb.setStepColor(Color.blue);
		epb.setVisible(false);
		subPan.add(epb);
		centerPanel.add(theConfigPanel, BorderLayout.NORTH);
		centerPanel.add(subPan, BorderLayout.CENTER);
		centerPanel.add(myBP, BorderLayout.SOUTH);
		/*
		 * Content pane of the dialog that holds everything.
		 */
		bigPanel = getContentPane();
		bigPanel.setLayout(new BorderLayout());
		bigPanel.add(centerPanel, BorderLayout.CENTER);
		// Adds 50 to the width for the border and padding, and centres the window on screen.
		setDialogSize(AppWidth + 50, 260);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {
		String ac = ae.getActionCommand();

		/************************************************************************/
		if (ac.equals("OK")) {
			if (isValidated()) {
				// Clears all per-run state so a retry after a failed attempt starts fresh.
				iTmrActive = 0;
				bCancelPressed = false;
				bCompleted = false;
				iThreadActive = 0;
				doServer = null;
				// The timer is created again whenever needed, because remoteServerDone stops it
				// and sets it to null after each run.
				if (eTmr == null) {
					eTmr = new eTimer("rd1", 1000);
					eTmr.addTimerListener(this);
				}
				sServerReport = null;
				okButton.setEnabled(false);
				epb.reset();
				epb.setStep(25);
				epb.setVisible(true);
				eTmr.start();
				// Marked active before the thread starts, so a Cancel pressed right away is
				// treated as cancelling a run.
				iThreadActive = 1;
				doServer = new AccessServer(this);
				doServer.start();
				myCursor = LxPortal.LxCursor;
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
			}
		/************************************************************************/
		} else if (ac.equals("Cancel")) {
			// While a worker runs, Cancel ends the run at once with a message instead of closing
			// the dialog. remoteServerDone then marks the run completed, so the worker's own
			// callback is skipped.
			if (iThreadActive > 0 && doServer != null) {
				bCancelPressed = true;
				if (iThreadActive > 0 && !bCompleted) {
					sServerReport = "Operation cancelled on request";
					remoteServerDone();
				}
			} else
				dispose();
		}
	}

	public OutPost getOutPost() {
		return outPost;
	}

	public String[] getValues() {
		return returnVals;
	}

	private boolean isValidated() {
		serverText = serverTextField.getText().trim();
		portText = portTextField.getText().trim();
		userNameText = userTField.getText().trim();
		// getPassword returns a char array, turned into a String here for the length check and for
		// OutPost.
		passwordText = new String(pwordTField.getPassword());
		// For a password change only the length matters, and the new password goes into the
		// existing OutPost before the login thread runs.
		if (bExistingInstance) {
			if (passwordText.length() < 4) {
				myMesg("Password should be at least 4 characters.");
				pwordTField.requestFocus();
				return false;
			}
			outPost.setPassword(passwordText);
		} else {
			// Validate the input for a new server
			if (!validateNewInput())
				return false;
		}
		return true;
	}

	/**
	 * @param s
	 */
	private void myMesg(String s) {
		MessageDialog.okMessage(title, s, this);
	}

	/**
	 * Runs on the event thread and finishes one OK run; the bCompleted check makes a second call
	 * do nothing.
	 */
	final void remoteServerDone() {
		if (bCompleted)
			return;
		bCompleted = true;
		okButton.setEnabled(true);
		eTmr.stop();
		eTmr = null;
		epb.setVisible(false);
		if (myCursor != null) {
			setCursor(LxPortal.LxCursor);
			myCursor = null;
		}
		doServer = null;
		bCancelPressed = false;
		iThreadActive = 0;
		// After a successful login, compares the address the connection reports with the tree's
		// own address. The "?#?" default, used when no connection is available, never equals a
		// real address.
		if (sServerReport == null) {
			if (pTree != null) {
				LxmpConnection lxmpWrk = null;
				try {
					lxmpWrk = outPost.getLxmpLoginRemote();
				} catch (Exception ex) {
				}
				String sIPAddrExisting = "?#?";
				if (lxmpWrk != null)
					sIPAddrExisting = lxmpWrk.LOC_getServerAddress();
				if (pTree.MyIPaddress.equalsIgnoreCase(sIPAddrExisting))
					sServerReport = "Server " + serverText + " [IP address "
							+ sIPAddrExisting + "] is identical to local server.";
				else {
					if (pTree.checkDuplicateAddress(fldCur, IPAddress, portNo))
						sServerReport = "Server " + serverText + " [IP address "
								+ sIPAddrExisting + "] already existing in folder "
								+ fldCurName + ".";
					else if (pTree.isNamedItemIsInTrash(serverText,
							sIPAddrExisting, portNo))
						sServerReport = "Server with specified IP address existing in Recycle Bin.";
				}
			}
		}
		// Success path: hands the five values to the caller and closes the dialog.
		if (sServerReport == null) {
			returnVals = new String[5];
			returnVals[0] = IPAddress;
			returnVals[1] = serverText.toLowerCase();
			returnVals[2] = portText;
			returnVals[3] = userNameText;
			returnVals[4] = encPasswordText;
			dispose();
		} else {
			myMesg(sServerReport);
			// On failure the connection is dropped; a newly created OutPost is discarded, but one
			// passed in through setOutPost stays set.
			if (outPost != null) {
				try {
					outPost.disconnect();
				} catch (Exception ex) {
				}
				if (!bExistingInstance)
					outPost = null;
			}
			serverTextField.requestFocus();
		}
	}

	/**
	 * @param w
	 * @param h
	 */
	protected void setDialogSize(int w, int h) {
		/*
		 * Position dialog centrally.
		 */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: on a 1920x1080 screen a 350x260 dialog is placed at x=785, y=410.
		setBounds((screenSize.width - w) / 2, (screenSize.height - h) / 2,
				w, h);
	}

	/**
	 * @param outPost
	 */
	public void setOutPost(OutPost outPost) {
		this.outPost = outPost;
		bExistingInstance = true;
		setTitle("Change PassWord");
	}

	/**
	 * @param enabled
	 */
	public void setPasswordEnabled(boolean enabled) {
		pwordTField.setEnabled(enabled);
	}

	/**
	 * @param sPassword
	 */
	public void setPasswordText(String sPassword) {
		pwordTField.setText(sPassword);
	}

	/**
	 * @param enabled
	 */
	public void setPortEnabled(boolean enabled) {
		// A global fixed-port setting overrides the caller, so the port field stays disabled
		// whatever is passed in.
		if (LxPortal.portNumberFixed)
			enabled = false;
		portTextField.setEnabled(enabled);
	}

	/**
	 * @param sPort
	 */
	public void setPortText(String sPort) {
		portTextField.setText(sPort);
	}

	/**
	 * @param enabled
	 */
	public void setServerNameEnabled(boolean enabled) {
		serverTextField.setEnabled(enabled);
	}

	/**
	 * @param sServerName
	 */
	public void setServerNameText(String sServerName) {
		serverTextField.setText(sServerName);
	}

	/**
	 * @param enabled
	 */
	public void setUserNameEnabled(boolean enabled) {
		userTField.setEnabled(enabled);
	}

	/**
	 * @param sUserName
	 */
	public void setUserNameText(String sUserName) {
		userTField.setText(sUserName);
	}

	/* (non-Javadoc)
	 * @see TimerListener#timerTicked(java.lang.String)
	 */
	public void timerTicked(String timerId) {
		// Ticks arriving after the timer has been cleared are ignored, and progress stops once the
		// bar reports it is complete.
		if (eTmr != null) {
			if (!epb.isComplete()) {
				iTmrActive++;
				epb.progress(iTmrActive);
			}
		}
	}

	/**
	 * Checks the fields in order; the first failure shows a message, puts focus on the bad field
	 * and returns false.
	 */
	private boolean validateNewInput() {
		Integer iWrk;

		if (serverText.length() == 0) {
			myMesg("Server name cannot be empty.");
			serverTextField.requestFocus();
			return false;
		}
		if (portText.length() == 0) {
			myMesg("Port cannot be empty.");
			portTextField.requestFocus();
			return false;
		}
		// Reads the raw field text, not the trimmed userNameText, so a user ID of only spaces
		// passes this check.
		if (userTField.getText().length() == 0) {
			myMesg("User name cannot be empty.");
			userTField.requestFocus();
			return false;
		}
		if (passwordText.length() < 4) {
			myMesg("Password should be at least 4 characters.");
			pwordTField.requestFocus();
			return false;
		}
		try {
	    	// Text that is not a number, such as "80a", throws NumberFormatException and is
	    	// rejected; a negative number like "-1" parses and is accepted.
	    	iWrk = new Integer(portText);
	    	portNo = iWrk.intValue();
		} catch (NumberFormatException nfe) {
			myMesg("Port number should consist of digits.");
			portTextField.requestFocus();
			return false;
		}
		// The local host is rejected only when the port equals the local port and the name matches
		// either local host name.
		if (portNo == LxPortal.HOSTPORT) {
			if (serverText.equalsIgnoreCase(LxPortal.HOSTNAME)
					|| serverText.equalsIgnoreCase(LxPortal.sHostName)) {
				myMesg("Local server not allowed.");
				portTextField.requestFocus();
				return false;
			}
		}
		// Lowercased before the duplicate checks so names are compared without regard to case.
		serverText = serverText.toLowerCase();
		if (pTree != null) {
			String sMesg = null;
			if (pTree.checkDuplicateName(fldCur, serverText))
				sMesg = "Server already existing in folder " + fldCurName
						+ ".";
			else if (pTree.isNamedItemIsInTrash(serverText, null,
					portNo))
				sMesg = "Server existing in Recycle Bin.";
			if (sMesg != null) {
				myMesg(sMesg);
				serverTextField.requestFocus();
				return false;
			}
		}
		return true;
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		bCompleted = true;
		bCancelPressed = true;
		if (eTmr != null) {
			eTmr.stop();
			eTmr = null;
		}
		if (myCursor != null) {
			setCursor(myCursor);
			myCursor = null;
		}
		dispose();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	/**
	 * A static nested class that reads and writes the dialog's private fields through the
	 * reference it is given.
	 */
	static class AccessServer extends Thread {
		final RemoteDialog dialog;

		public AccessServer(RemoteDialog dialog) {
			super("AccessServer");
			this.dialog = dialog;
		}

		private void DebgMesg(String s) {
			if (bDebugging)
				LxmpUtils.DebgMesg("RmtDlg:" + s);
		}

		public void run() {
			// A result starting with "#EXC#" carries an error text; substring(5) removes the
			// five-character marker and keeps the message.
			dialog.IPAddress = NetworkUtilities.getAddressByNameRemote(dialog.serverText);
			if (dialog.IPAddress != null && dialog.IPAddress.startsWith("#EXC#")) {
				dialog.sServerReport = dialog.IPAddress.substring(5);
				dialog.IPAddress = null;
			}
			LxmpUtils.DebgMesg("RemoteDialog: IPaddress = " + dialog.IPAddress);
			if (dialog.IPAddress != null) {
				String sWrk;
				// Address comes as "name/ip"
				int iWrk = dialog.IPAddress.indexOf("/"); 
				String sName2 = (iWrk > 0 ? dialog.IPAddress.substring(0, iWrk)
						: dialog.serverText).toLowerCase();
				// A dotted IP address is kept whole; a host name is shortened to its first label,
				// so "alpha.dept.corp" becomes "alpha".
				if (LxmpUtils.looksLikeIP(sName2))
					sWrk = sName2;
				else {
					StringTokenizer st = new StringTokenizer(sName2, ".");
					sWrk = st.nextToken();
				}
				// Replaces the typed name with the short resolved name, updating the text field
				// from this worker thread.
				if (!sWrk.equals(dialog.serverText)) {
					dialog.serverText = sWrk;
					dialog.serverTextField.setText(sWrk);
				}
				dialog.IPAddress = dialog.IPAddress.substring(iWrk + 1);
				if (sName2.equals(sWrk))
					DebgMesg("Add Remote Server: IP address = "
									+ dialog.IPAddress + "; name = " + sWrk);
				else
					DebgMesg("Add Remote Server: IP address = "
									+ dialog.IPAddress + "; name = " + sWrk
									+ "; full name = " + sName2);
			}
			// Runs the duplicate checks again with the resolved address, which the event-thread
			// checks could not know.
			if (dialog.IPAddress != null && dialog.pTree != null) {
				if (dialog.pTree.checkDuplicateAddress(dialog.fldCur,
						dialog.IPAddress, dialog.portNo))
					dialog.sServerReport = "Server " + dialog.serverText
							+ " [IP address " + dialog.IPAddress
							+ "] already existing in folder "
							+ dialog.fldCurName + ".";
				else if (dialog.pTree.isNamedItemIsInTrash(
						dialog.serverText, dialog.IPAddress,
						dialog.portNo))
					dialog.sServerReport = "Server with identical IP address existing in Recycle Bin.";
			}
			// A cancellation message replaces any report set earlier in this run.
			if (dialog.bCancelPressed)
				dialog.sServerReport = "Operation cancelled upon request";
			if (dialog.sServerReport == null) {
				// A new OutPost is built only when adding a server. The login's return value
				// becomes the report, so a null result counts as success.
				if (!dialog.bExistingInstance)
					dialog.outPost = new OutPost(dialog.IPAddress,
							dialog.serverText, dialog.portNo,
							dialog.userNameText, dialog.passwordText, null);
				dialog.sServerReport = dialog.outPost
						.doJustLogin(dialog.bExistingInstance, -1);
			}
			// Records that the worker has finished before handing control back to the event
			// thread.
			dialog.iThreadActive = -1;
			Runnable remoteDone = new Runnable() {
				public void run() {
					dialog.remoteServerDone();
				}
			};
			// Skipped if Cancel or window closing has already finished the run.
			if (!dialog.bCompleted)
				SwingUtilities.invokeLater(remoteDone);
		}
	}
}
