/*
 * Runs a modal wizard that creates a new connection profile, edits an existing one, or picks
 * existing server profiles to add to a tree folder, depending on which constructor is used. Each
 * constructor calls initInstance and then starts loadingThread, whose run builds the cards through
 * loadConnectionDialog while paint shows a "Configuring..." placeholder. On the first card Next
 * (or, in edit mode, loading itself) calls makeParametersForm, which sorts the profile's
 * parameters into main-form fields and advanced fields. OK and Test copy field text into valuesArr
 * with checkValues, then save and test the profile. Cancel and window close restore valuesArrOld
 * or delete a newly created profile, and the nested OptParaDialog writes advanced values into the
 * same valuesArr.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The dialog is its own listener for its buttons, window events, the type and template combos and
 * keystrokes in the name field, and it is the Runnable that loadingThread executes.
 */
public class ParamDialog
	extends JDialog
	implements ActionListener, WindowListener, ItemListener, Runnable, KeyListener {

	/**
	 * MODE holds one of these three values; the constructor taking a parent dialog and a Profile
	 * uses PROF_EDIT, the one taking a listener and folder uses PROF_ADD_EXISTING, and the
	 * two-argument one uses PROF_CREATE.
	 */
	public final static int PROF_CREATE = 0;
	public final static int PROF_EDIT = 1;
	public final static int PROF_ADD_EXISTING = 2;

	/**
	 * The card layout holds "FirstPanel" (added only outside edit mode) and "SecondPanel", which
	 * holds the parameter form and the OK, Cancel and Test buttons.
	 */
	private CardLayout wizardLayout = new CardLayout(5, 5);
	private JPanel wizardPanel = new JPanel(wizardLayout);
	/**
	 * Owner passed to every message box so that prompts appear over this dialog.
	 */
	private JDialog myDialog = this;

	private eSwingPanelFrame topPanel, topPanel2, advancedTopOuterPanel2;
	private JPanel advancedPanel2, topMiddlePanel2, topMiddlePanel, topMiddleUpPanel, topMiddleUpPanelType, topMiddleDownPanel;
	private JPanel advancedBottomPanel2, bottomPanel, bottomPanel2;
	private JPanel firstPanel, secondPanel;
	private JPanel jpWork;
	/**
	 * Set to the dialog itself in initInstance; its cursor is switched to the wait cursor and
	 * back, with myCursor holding the cursor to restore, so a non-null myCursor means a restore is
	 * still pending.
	 */
	private Container fCursor;
	private Frame frame;
	private BorderLayout bl = new BorderLayout();

    /**
     * Explanation strip placed at the top of each advanced-parameter dialog; its label is added
     * once in loadConnectionDialog.
     */
    eSwingPanel msgPnl = new eSwingPanel(new FlowLayout(FlowLayout.LEFT, 15, 5), 370, 35, false);
	Dimension mpDimPas2 = new Dimension(120, 20);

	private GridBagLayout gb = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();

	private GridBagLayout gb1 = new GridBagLayout();
	private GridBagConstraints gbc1 = new GridBagConstraints();

	/**
	 * iKnownProfs is the number of entries in profileList after filtering; iProfsCopied stays -1
	 * unless copyProfiles actually ran, and run reports it only when it is 0 or more.
	 */
	private int iKnownProfs, iProfsCopied;
	/**
	 * Heights chosen from the field counts; wHeight is the first-card height, 310 by default and
	 * 260 in add-existing mode.
	 */
	private int	mHeight, oHeight, wHeight = 310;

	/**
	 * Descriptions of tree connections that have no server profile, filled by
	 * filterConnectionsPresent and shown by showBadConnections after loading.
	 */
	private Vector vBadConnections;
	/**
	 * Set only by the "All" button; getProfiles returns it in preference to the single profile.
	 */
	private Profile[] profArr = null;
	/**
	 * parametersArr, attributesArr, valuesArr and valuesArrOld are parallel arrays indexed by
	 * parameter position and all have the length set in makeParametersForm.
	 */
	private String[] parametersArr;
	private String[] attributesArr;
	private String[] valuesArr;
	private String[] valuesArrOld;
	private String[] typesArr;
	private String sReportMsg;
	private String strPortalProfile;
	/**
	 * Suffix of "@", the portal profile, "@" and the host name; it is appended to every typed
	 * connection name and used as the filter when listing profiles.
	 */
	private String uniqueString;
	private Folder fldCur;
	/**
	 * m_param counts non-advanced parameters shown on the main form and o_param counts advanced
	 * ones; both are capped at the 20 array slots.
	 */
	private int m_param, o_param, MODE;

	private eSwingLabel templateLabel = new eSwingLabel("Template", 95, 22);
	private eSwingComboBox templateChoice = new eSwingComboBox(90, 22);
	private eSwingLabel profileListLabel = new eSwingLabel("Connections", 70, 22);
	private eSwingComboBox profileListChoice = new eSwingComboBox(100, 22);
	private eSwingLabel profileName = new eSwingLabel("Connection Name", 95, 22);
	private eSwingComboBox typeChoice = new eSwingComboBox(90, 22);
	private eSwingLabel typeLabel = new eSwingLabel("Type", 95, 22);
	private JTextField profileNameTF = new eSwingTextField("New Connection Name", 155, 22);
	private Vector templateFilter;
	LxActionListener lxer = null;
	private LxmpConnection lxmpNetConnect;
	private Profile profile;
	private ProfileList profileList;
	/**
	 * Entries alternate: an even index holds a type name String and the next index holds the
	 * Vector of that type's template names.
	 */
	private Vector templatesByTypesVector = new Vector(10, 3);

	/**
	 * True until loading ends, while paint draws the placeholder text; run overwrites it with the
	 * loader's result.
	 */
	private boolean loadingFlg = true;
	private Cursor myCursor = null;
	Thread loadingThread;
	/**
	 * Component that gets focus after loading and after Back; it follows the last combo or name
	 * field the user touched, and null after a failed load means nothing is focused.
	 */
	private Component firstFocus = null;
	/**
	 * First mandatory text field of the current form, focused when the second card opens; null
	 * when every main-form parameter is optional.
	 */
	private Component firstMand = null;

	private boolean templates_filter = false;
	/**
	 * Records that the saved values have passed a test: OK closes without saving when values are
	 * unchanged and this is true, valuesChanged clears it, and creation starts with false so a new
	 * profile is always saved and tested.
	 */
	private boolean bTestDone;
	/**
	 * Set only when loadConnectionDialog finishes building both cards; paint lays out once and
	 * clears it, and run disposes the dialog when it was not set.
	 */
	private boolean layoutFlg = false;
    private boolean bRelativeLocation = false;
	/**
	 * True for parameters whose attribute string contains 'p'; those get JPasswordField inputs and
	 * their text is never trimmed.
	 */
	private boolean[] bPasswordTypes;
	boolean default_allowed = false;

	private eSwingButton next2 = new eSwingButton("Next >");
	private eSwingButton back1 = new eSwingButton("< Back");
	private eSwingButton ok = new eSwingButton("OK"), cancel = new eSwingButton("Cancel");
	private eSwingButton ok2 = new eSwingButton("OK"), cancel2 = new eSwingButton("Cancel");
	private eSwingButton btnAdvanced = new eSwingButton("Advanced", 90, 23), btnAll = new eSwingButton("All");
	private eSwingButton test = new eSwingButton("Test");

	JPanel noMandFieldsPanel;

	/**
	 * Twenty slots each for main and advanced parameters, matching MAX_PARAMS; extra parameters
	 * are dropped with a warning in makeParametersForm.
	 */
	private eSwingLabel[] mParamLabels = new eSwingLabel[20];
	private JTextField[] mParamTFs = new JTextField[20];
	private eSwingLabel[] oParamLabels = new eSwingLabel[20];
	private JTextField[] oParamTFs = new JTextField[20];

	private JScrollPane advancedTopPanel2SP;
	private JPanel advancedTopPanel2, topUpPanel2;
	private JScrollPane topUpPanel2SP;
	
	private OptParaDialog optDlg;
	/**
	 * Result of the last checkValues call; OK and Test stop when it is false.
	 */
	private boolean ALL_VALID_VALUES = true;
	/**
	 * Per-parameter kind, one of TYP_OPTIONAL, TYP_MANDATORY or TYP_ADVANCED, set in
	 * makeParametersForm.
	 */
	private int[] paramTypes;
	private static final int MAX_PARAMS = 20;

	private final static int TYP_OPTIONAL = 0;
	private final static int TYP_MANDATORY = 1;
	private final static int TYP_ADVANCED = 2;
	/**
	 * Gate for copyProfiles, which returns -1 without doing anything while it is false;
	 * initInstance sets it to false.
	 */
	private boolean bCopyProfiles;
	private String title = "New Connection";
	private String ShLibTip = "Extends search path for shared libraries";
	WrappingLabel noMandFieldsLabel;

	/**
	 * Edit constructor: the dialog opens straight on the parameter card, offset from the parent;
	 * bRelativeLocation is set afterwards so windowOpened does not recenter it.
	 */
	public ParamDialog(JDialog parent, LxmpConnection lxmpNetCon, Profile pro) {
	    super ( (Frame) LxPortal.parentFrame, "New Connection", true );

		Frame frame1 = JOptionPane.getFrameForComponent(parent);
		initInstance(frame1, lxmpNetCon, pro, PROF_EDIT);
		setLocation(parent.getLocation().x + 100, parent.getLocation().y + 70);
        bRelativeLocation = true;
		bTestDone = true;
		// The thread is started last so every field the loader reads is already set.
		loadingThread.start();
	}

	/**
	 * Add-existing constructor; lxer and fldCur must be assigned before the thread starts because
	 * filterConnectionsPresent reads both.
	 */
	public ParamDialog(Frame frame, LxmpConnection lxmpconn, LxActionListener lxaction, Folder foldercur) {
	    super ( (Frame) LxPortal.parentFrame, "New Connection", true );

		initInstance(frame, lxmpconn, null, PROF_ADD_EXISTING);
		lxer = lxaction;
		fldCur = foldercur;
		bTestDone = true;
		loadingThread.start();
	}

	/**
	 * Create constructor; bTestDone false makes OK save and test the new profile even when no
	 * value was edited.
	 */
	public ParamDialog(Frame frame, LxmpConnection lxmpConn) {
	    super ( (Frame) LxPortal.parentFrame, "New Connection", true );

		initInstance(frame, lxmpConn, null, PROF_CREATE);
		bTestDone = false;
		loadingThread.start();
	}

	/**
	 * Dispatches on the event source; each branch returns once it has handled its button, and only
	 * one source can match.
	 */
	private void actionMethod(ActionEvent winev) {
		Object evSource = winev.getSource();

		if (evSource == btnAdvanced) {
			// A fresh advanced dialog is built on every click, and old advanced fields are removed
			// so makeAdvParaForm re-adds them from the current valuesArr, which keeps values
			// entered on an earlier visit.
			optDlg = new OptParaDialog(this, frame, this, title);
			optDlg.setTitle("Advanced Parameters");
			if (advancedTopPanel2.getComponentCount() > 0)
				advancedTopPanel2.removeAll();

			makeAdvParaForm();
			optDlg.getContentPane().add(msgPnl, BorderLayout.NORTH);
			optDlg.getContentPane().add(advancedPanel2, BorderLayout.CENTER);

			if (!optDlg.isVisible())
				optDlg.setVisible(true);

			return;
		}
		else
			if (evSource == back1) {
	            // Clearing the arrays makes the next makeParametersForm call reload parameters for
	            // whatever profile is chosen next; in create mode the profile made by Next is
	            // deleted on the server.
	            parametersArr = null;
	            attributesArr = null;
	            valuesArr = null;
	            topUpPanel2.removeAll();
				advancedTopPanel2.removeAll();
				topUpPanel2SP.getViewport().removeAll();
				if (MODE == PROF_CREATE)
					deleteProfile();
				else
					profile = null;

				// Restores the first-card size, since makeParametersForm may have grown the dialog
				// to 380 pixels high.
				setSize(400, wHeight);
				wizardLayout.show(wizardPanel, "FirstPanel");
				firstFocus.requestFocus();
				return;
			}
			else
				if (evSource == btnAll) {
					// Bulk import proceeds only when the confirmation box returns 0.
					if (okCancelMesg("Connections will be inserted without validation.") != 0)
						return;

					// Collects every listed profile that loads without an exception and is not
					// null; the dialog closes with profArr set only when at least one was found,
					// otherwise it stays open.
					Vector vZware = new Vector();
					for (int iCnt = 0; iCnt < iKnownProfs; iCnt+=1)
						try {
							profile = profileList.getProfileObj(iCnt);
							if (profile != null)
								vZware.addElement(profile);
		    			}
		    			catch(JHLException je) {
						}

					if (vZware.size() > 0) {
						profArr = new Profile[vZware.size()];
					    for (int i = 0; i < profArr.length; i+=1) {
					        profArr[i] = (Profile)vZware.elementAt(i);
					    }

			        	jobDone();
					}

					return;
				}
				else
					if (evSource == next2) {
						int listindex;
						// Edit mode has no first card, so Next is ignored there.
						if (MODE == PROF_EDIT)
							return;
						else
							if (MODE == PROF_ADD_EXISTING) {
								// The combo's selected index is used directly as the profileList
								// index, which holds because the combo was filled in the same
								// order.
								try {
									profile = profileList.getProfileObj(profileListChoice.getSelectedIndex());
								}
								catch(JHLException je) 	{
									profile = null;
								}

								String strProf = (String)profileListChoice.getSelectedItem();
	       						if (profile == null) {
			    					okMesg(title, "Failed to add connection " + strProf + ".");
		    						return;
			    				}

								// A selected name containing '#' after its first character closes
								// the dialog at once with profile still set, skipping the
								// parameter form.
								if (strProf.indexOf("#") > 0) {
									setVisible(false);
									super.dispose();
									return;
			    				}

		    					makeParametersForm();
	    						jpWork = topUpPanel2;
			    				Component compWork;
	    						// With no main-form parameters the explanatory panel is shown
	    						// instead and focus goes to the Advanced button.
	    						if (m_param == 0) {
    								jpWork = noMandFieldsPanel;
		    						compWork = btnAdvanced;
    		    				}
			    				else {
    								compWork = firstMand;
		    						if (firstMand == null)
				    					compWork = mParamTFs[0];
		    					}

							    topUpPanel2SP.getViewport().add(jpWork);
		    					wizardLayout.show(wizardPanel, "SecondPanel");
		    					compWork.requestFocus();
		    				}
		    			else {
		    				// Creation checks run in this order: allowed characters, length over
		    				// 50, duplicate name, length under 3; for example "my conn" fails at
		    				// the space before the length checks.
		    				String ProfileString = profileNameTF.getText().trim();
		    				int iCnt = ProfileString.length();
		    				for (int ix = 0; ix < iCnt; ix+=1) {
		    					char cx = ProfileString.charAt(ix);
		    					if (cx != '_' && !Character.isLetterOrDigit(cx)) {
		                    		profileNameTF.setText(ProfileString);
									okMesg("New Connection","Connection name cannot have space(s) or special characters.");
									profileNameTF.requestFocus();
									return;
								}
							}
							if (iCnt > 50) {
		            			profileNameTF.setText(ProfileString);
								okMesg(title, "Name exceeds maximum length of 50 characters.");
			    				profileNameTF.requestFocus();
								return;
							}

							String profileType = (String)typeChoice.getSelectedItem();
	       					String TemplateType = (String)templateChoice.getSelectedItem();
				  			// The stored name is the typed name plus uniqueString, and the
				  			// duplicate check compares it case-insensitively with every listed
				  			// profile name.
				  			String profName = ProfileString + uniqueString;
				  			boolean bFnd = false;
							for (listindex=0; listindex < iKnownProfs; listindex++) {
					  			String lxGetProf = profileList.getProfileName(listindex);
		           				if (lxGetProf != null && profName.equalsIgnoreCase(lxGetProf)) {
		           					bFnd = true;
			    					okMesg(title, "Connection name already exists.");
	    							profileNameTF.requestFocus();
	    							break;
	    						}
							}

							if (bFnd)
								return;

							if (ProfileString.length() < 3) {
								okMesg(title, "Name must be at least 3 characters long.");
		    					profileNameTF.requestFocus();
								return;
							}

	        				profile = null;
		    				try {
		    	    			// A JHLException is reported and ends the step; any other
		    	    			// exception is only logged, leaving profile null so the check
		    	    			// below reports the failure.
		    	    			profile = new Profile(profName, false, TemplateType, profileType, lxmpNetConnect);
		    				}
        					catch(JHLException je) {
							    showJHLException(title, je);
				    			return;
				    		}
		    	  			catch(Exception ee) {
			    	  			LxPortal.writeLog(this, "failed to create connection " + profName, 32);
				    	   		ee.printStackTrace();
			    	  		}
		
	    	        		if (profile == null) {
		    	        	    okMesg(title, "Connection not created.");
			    	    		return;
		   					}
	    					makeParametersForm();
						    jpWork = topUpPanel2;
	    					Component compWork;
		    	 			 if (m_param == 0) {
		    	    			jpWork = noMandFieldsPanel;
			    	    		compWork = btnAdvanced;
		    	   			 }
			    	 		 else {
			    	    		compWork = firstMand;
			    	    		if (firstMand == null)
		   	    					compWork = mParamTFs[0];
	
	    					}
		
	        				topUpPanel2SP.getViewport().add(jpWork);
		   					// The viewport is laid out again so the newly added view is sized
		   					// before the card switches.
		   					topUpPanel2SP.getViewport().doLayout();
		   					wizardLayout.show(wizardPanel, "SecondPanel");
	   						compWork.requestFocus();
		   				}
		    		}
		    		else
			    		if (evSource == cancel) {
							// Cancel closes any open advanced dialog, deletes a profile created in
							// this session, or writes the original values back when the user had
							// changed them.
							if (optDlg != null) {
								optDlg.setVisible(false);
								optDlg.dispose();
								optDlg = null;
							}
							if (MODE == PROF_CREATE)
								deleteProfile();
							else {
								if (valuesChanged(valuesArr, valuesArrOld))
			    	    			saveProfile(valuesArrOld);
		    	   			}
	
		    				// In add-existing mode profile is cleared so getProfile returns null,
		    				// signalling that nothing was added.
		    				if (MODE == PROF_ADD_EXISTING)
	    	    				profile = null;
		
							jobDone();
							return;
	   					}
	   					else
	    					if (evSource == test) {
	    						// Test validates, disables the buttons while saving and testing,
	    						// and on a failed test writes the original values back unless the
	    						// profile was created here.
	    						checkValues();
	    						if (!ALL_VALID_VALUES)
	    							return;

	    						setButtons(false);
								if (saveProfile(valuesArr)) {
		   							if (!performTest(true)) {
		    							if (MODE != PROF_CREATE)
	                                        saveProfile(valuesArrOld);
	    	    					}
			    				}

			    				setButtons(true);
	    	        			return;
	    					}
	    					else
		    					if (evSource == ok) {
									checkValues();
	    							if (!ALL_VALID_VALUES)
	    								return;

									// Unchanged values that already passed a test need no save, so
									// the dialog simply closes.
									if (!valuesChanged(valuesArr, valuesArrOld) && bTestDone) {
			    	        			jobDone();
			    	        			return;
									}
			
									setButtons(false);
									// The dialog closes only when both the save and the silent
									// test succeed; otherwise the buttons are re-enabled and the
									// saved values stay on the server.
									if (saveProfile(valuesArr)) {
		    	    					if (performTest(false)) {
	    	    	    					jobDone();
	        	        					return;
	           						}
		                			}
	
	    	        				setButtons(true);
	
		    						return;
		    				}
	}

	public void actionPerformed(ActionEvent winev) {
		actionMethod(winev);
	}

	/**
	 * Walks parameters in order, skipping advanced ones, and pairs each with the next main-form
	 * field through mindex, the same order makeParametersForm created them in; it stops at the
	 * first bad value and focuses its field, leaving earlier values already written to valuesArr.
	 * Example: a Yes/No field holding " yes " is trimmed and stored as "YES", while "maybe" fails.
	 */
	private void checkValues() {
		ALL_VALID_VALUES = true;
		if (parametersArr == null) {
			return;
		}

		int mindex = 0;
		for (int aindex = 0; aindex < parametersArr.length; aindex++) {
			if (paramTypes[aindex] == TYP_ADVANCED)
				continue;

			// Guards against more non-advanced parameters than the 20 field slots; the remaining
			// values are left as they were.
			if (mindex >= mParamTFs.length) {
				return;
			}

            String nwVal = mParamTFs[mindex].getText();
			if (!bPasswordTypes[aindex])
				nwVal = nwVal.trim();
		    if (paramTypes[aindex] == TYP_MANDATORY && nwVal.length() <= 0) {
        		okMesg(title, "Value for parameter " + parametersArr[aindex] + " is mandatory.");
				ALL_VALID_VALUES = false;
        		mParamTFs[mindex].requestFocus();
        		return;
    		}
			// 'b' marks a boolean (Yes/No) parameter
			if (attributesArr[aindex].indexOf('b') >= 0) {
				if (nwVal.equalsIgnoreCase("yes"))
					nwVal = "YES";
				else
					if (nwVal.equalsIgnoreCase("no"))
						nwVal = "NO";
					else
						if (nwVal.length() > 0) {
     						okMesg(title, "Value for parameter " + parametersArr[aindex] + " must be Yes or No.");
							ALL_VALID_VALUES = false;
    						mParamTFs[mindex].requestFocus();
    						return;
						}
			}

            mindex++;
			valuesArr[aindex] = nwVal;
		}
	}

	/**
	 * Returns -1 when copying is disabled; otherwise lists profiles matching "@" + copy_from + "@"
	 * + host and saves a copy of each with that suffix replaced, so "x@A@h" becomes "x@B@h",
	 * returning the number of successful copies.
	 */
	private int copyProfiles(String copy_from, String copy_to) {
		int iCnt = 0;
		if (!bCopyProfiles)
			return -1;

		String strProfThis = "@" + copy_from + "@" + LxPortal.sHostName;
		String strProfOther = "@" + copy_to + "@" + LxPortal.sHostName;
		ProfileList lxProfList = new ProfileList(lxmpNetConnect, 1);
		int iCount = lxProfList.getProfiles(strProfThis, null);
		for (int ic=0; ic < iCount; ic++) {
			String strThisProf = lxProfList.getProfileName(ic);
			if (strThisProf==null) {
				continue;
			}
			int nwStart = strThisProf.indexOf(strProfThis);
            String savNmBegin = strThisProf.substring(0, nwStart);
            String arPrel = savNmBegin + strProfOther;
		    try {
                lxProfList.getProfileObj(ic).copyProfile(arPrel, -1, null, lxmpNetConnect);
				iCnt++;
			}
			catch (JHLException je) {
				System.out.println("++ copyProfiles: " + arPrel + " not created [" + je.getMessage() + "]");
			}
		}

		return iCnt;
	}

	/**
	 * Returns true only in add-existing mode with LsPars.DEBUG_MODE set, the portal profile equal
	 * to "default" ignoring case, and the user answering the question with 0.
	 */
	private boolean copySpecialConnections() {
		boolean bRet = false;
		if (MODE != PROF_ADD_EXISTING || !LsPars.DEBUG_MODE)
			return bRet;

		if (!LxPortal.PROFILE.equalsIgnoreCase("default"))
			return bRet;

		int n = MessageDialog.yesNoMessage("Copy Connections","Do you want to copy connections of user demo?", myDialog);
		if (n == 0)
			bRet = true;

		return bRet;
	}

	/**
	 * profile is cleared even when the server deletion throws, after the error has been shown.
	 */
	private void deleteProfile() {
		try {
			if (profile != null)
				profile.deleteProfile(lxmpNetConnect);
		}
		catch(JHLException je) {
			showJHLException("Delete Profile", je);
		}

		profile = null;
	}

	/**
	 * Stores the message for run to display after loading, ends the placeholder, restores the
	 * cursor and returns false so the loader can return it directly.
	 */
	private boolean errorReturn(String strErr) {
		sReportMsg = strErr;
	    loadingFlg = false;
	    fCursor.setCursor( myCursor );
		myCursor = null;
		return false;
	}

	/**
	 * Two passes: first, each tree connection in the folder whose profile is missing from the
	 * server list and whose owner is the current portal profile is recorded as bad; second, server
	 * entries already used in the folder are removed from profileList, and iKnownProfs is
	 * refreshed at the end.
	 */
	private void filterConnectionsPresent() {
		int i, j;
		Vector vCns = lxer.getConnectionsList(1, fldCur);
		if (vCns != null) {
			Vector vX = new Vector();
		    for (i = 0; i < vCns.size(); i++) {
				ConnectionFolder cfx = (ConnectionFolder)vCns.elementAt(i);
				String strProf = cfx.getConnectionProfile().getProfileName();
				int ix = -1;
				for (j = 0; j < iKnownProfs; j++) {
					String strTmp = profileList.getProfileName(j);
					if (strTmp.equals(strProf)) {
						ix = j;
						break;
					}
				}

				if (ix < 0 && cfx.folderOwner.equals(strPortalProfile)) {
					String strFld = cfx.getParentFolder().lxFolderName;
					LxmpUtils.ConsMesg("Connection " + strProf +" existing in tree, not on server");
					vX.addElement(Profile.getSelectionName(strProf) + " in folder " + strFld);
				}
			}

			if (vX.size() > 0)
				vBadConnections = vX;	//to be dealt with later
		}

		// Walking from the end keeps indexes not yet visited valid when removeFromList shifts
		// later entries down.
		for (i=iKnownProfs-1; i>=0; i--) {
			String nTmpProf = profileList.getProfileName(i);
			if (nTmpProf == null) {
			    continue;
			}

			String strCn = nTmpProf;
			// Only the part before the first '@' is compared against folder names, and only when
			// '@' is not the first character.
			int nf = strCn.indexOf("@");
			if (nf > 0)
				strCn = strCn.substring(0, nf);
			if (lxer.checkDuplicateName(fldCur, strCn))
				profileList.removeFromList(i);
			else
				if (vCns != null)
					for (j=0; j < vCns.size(); j++) {
						ConnectionFolder cfNx = (ConnectionFolder)vCns.elementAt(j);
						String strKnownProf = cfNx.getConnectionProfile().getProfileName();
						if (strKnownProf == null)
							continue;

						if (strKnownProf.equalsIgnoreCase(nTmpProf)) {
							profileList.removeFromList(i);
							break;
						}
					}
		}
		// The count must be re-read because entries were removed above; later code treats 0 as
		// "nothing left to add".
		iKnownProfs = profileList.getNrConnections();
	}

	public Profile getProfile() {
		return profile;
	}
	
	/**
	 * Returns the "All" selection when present, otherwise a one-element array with the single
	 * profile, or null when there is none.
	 */
	public Profile[] getProfiles() {
		if (profArr != null)
			return profArr;

		if (profile == null)
			return null;

	    Profile[] zz = new Profile[1];
	    zz[0] = profile;
	    return zz;
	}

	/**
	 * Resets per-dialog state, picks title and height for the mode, computes uniqueString and
	 * creates, but does not start, the loading thread.
	 */
	public void initInstance(Frame frame, LxmpConnection lxmpNetCon, Profile pro, int iMode) {
		myDialog = this;
		setVisible(false);
	    fCursor = this;
		this.frame = LxPortal.parentFrame;
		lxmpNetConnect = lxmpNetCon;
		vBadConnections = null;
		MODE = iMode;
		profile = pro;
		bCopyProfiles = false;
		iProfsCopied = -1;
		if (MODE == PROF_EDIT) {
			title = "Edit Connection";
			setTitle(title);
			if (pro == null) {
				okMesg(title, "Connection is not valid or does not exist.");
				return;
			}
			// In edit mode the parameter names are fetched here, and makeParametersForm reuses
			// them instead of fetching again.
			parametersArr = pro.getParameters(lxmpNetConnect);
		}
		else
			if (MODE == PROF_ADD_EXISTING) {
				setTitle("List of Connections");
				title = "Existing Connection(s)";
				wHeight = 260;
			}

		setResizable(false);
		addWindowListener( this );

    	setSize(400, wHeight);
    	// Each constructor reaches this point with bRelativeLocation still false, so the dialog is
    	// centred here; the edit constructor then moves it next to its parent.
    	if (!bRelativeLocation)
	    	newLocation(0, 0, this);

    	strPortalProfile = LxPortal.PROFILE;
	    uniqueString = "@" + strPortalProfile + "@" + LxPortal.sHostName;
		loadingThread = new Thread(this, "ParamDialog");
	}

	/**
	 * Deselect events are ignored. A type change refills the template combo from the matching pair
	 * in templatesByTypesVector: with more than one template nothing is preselected and Next waits
	 * for a pick, with one or none the combo is disabled and Next enabled.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		if (e.getSource() == typeChoice) {
			firstFocus = typeChoice;
			templateChoice.removeAllItems();
        	for(int i=0; i < templatesByTypesVector.size(); i+=2) {
				Vector templates = new Vector(2, 3);
				int j = i + 1;
				String temp = (String)typeChoice.getSelectedItem();
				if (temp.equals( (String)templatesByTypesVector.elementAt(i) ) ) {
					templates = (Vector) templatesByTypesVector.elementAt(j);
					for(int k=0; k < templates.size(); k++) {
						templateChoice.addItem( (String)templates.elementAt(k) );
					}
					if(templates.size() > 1) {
						templateChoice.setSelectedIndex(-1);
						templateChoice.setEnabled(true);
						next2.setEnabled(false);
					}
					else {
						templateChoice.setEnabled(false);
						next2.setEnabled(true);
					}
					return;
				}
			}
		}
		else
			if (e.getSource() == templateChoice && templateChoice.getSelectedIndex() >= 0) {
				next2.setEnabled(true);
				firstFocus = templateChoice;
			}
	}

	/**
	 * Closes the advanced dialog first so it is not left open, then hides and disposes this
	 * dialog.
	 */
	private void jobDone() {
		if (optDlg != null) {
			optDlg.setVisible(false);
			optDlg.dispose();
			optDlg = null;
		}

		setVisible(false);
		super.dispose();
	}

	public void keyPressed(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {}

	/**
	 * Lets Backspace through, blocks any key once the trimmed text reaches 50 characters, and
	 * blocks everything but letters, digits and '_'; text that arrives without key events is
	 * checked again on Next.
	 */
	public void keyTyped(KeyEvent e) {
		if (e.getSource() == profileNameTF) {
			char vChar = e.getKeyChar();
			if (vChar == KeyEvent.VK_BACK_SPACE )
				return;

			firstFocus = profileNameTF;
			if (profileNameTF.getText() != null && profileNameTF.getText().trim().length() >= 50) {
				e.consume();
				return;
			}

			if (!Character.isLetterOrDigit( vChar ) && vChar != '_')
				e.consume();
		}
	}

	/**
	 * Runs on the loading thread under the dialog's lock, fetches lists from the server, sizes the
	 * combos and builds both cards. It returns false on every path; success is signalled only by
	 * layoutFlg becoming true at the end.
	 */
	private boolean loadConnectionDialog() {
		myCursor = LxPortal.LxCursor;
		fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		wizardPanel.setSize(400, wHeight);
		String str;

        default_allowed = LxPortal.isDefaultConnectionAllowed;
		getContentPane().add(wizardPanel, BorderLayout.CENTER);
		try {
			if (MODE != PROF_EDIT) {
				// With bCopyProfiles false this returns -1, so run shows no copy message.
				iProfsCopied = copyProfiles("demo", "default");

				String profDefault = null;
				int profType = 0;
				if (MODE == PROF_ADD_EXISTING) {
					// In add-existing mode the default-user profiles are also requested when
					// allowed, and list type 1 is used instead of 0.
					if (default_allowed)
						profDefault = "@default@" + lxmpNetConnect.getShortHostName();

					profType = 1;
				}

				profileList = new ProfileList(lxmpNetConnect, profType);
				// A negative count means the listing failed, and its error details become the
				// report message.
				iKnownProfs = profileList.getProfiles(uniqueString, profDefault);
				if (iKnownProfs < 0) {
					return errorReturn(profileList.getErrorDetails());
				}
			}

			if (MODE == PROF_ADD_EXISTING) {
				filterConnectionsPresent();
				if (iKnownProfs <= 0) {
					return errorReturn("All connections already present in your tree (or Recycle Bin).");
				}
			}

			// Connection types are needed only for creation; in other modes typesArr stays null
			// and the type combo is not resized.
			if (templates_filter == false) {
				typesArr = null;
				if (MODE == PROF_CREATE) {
					try {
						typesArr = TemplateList.getProfileTypes(lxmpNetConnect);
					}
					catch(JHLException je) {
						return errorReturn("Failed to get connection types.\nError: " + je.getMessage());
					}
				}
			}

			// Combo widths are the widest entry plus 32 pixels, capped at 200, and applied only
			// when wider than now; a widest entry of 150 pixels gives 182.
			FontMetrics fmPnD = typeChoice.getFontMetrics(typeChoice.getFont());
			if (typesArr != null) {
				int maxSize = 0;
				for (int i = 0; i < typesArr.length; i+=1) {
					int ix = fmPnD.stringWidth(typesArr[i]);
					if (ix > maxSize)
						maxSize = ix;
				}
				maxSize += 32;
				if (maxSize > 200)
					maxSize = 200;

				if (maxSize > typeChoice.getWidth())
					typeChoice.setBounds(typeChoice.getX(), typeChoice.getY(), maxSize, typeChoice.getHeight());
			}

	 		// Builds the type/template pairs for every type, skipping null template entries, and
	 		// sizes the template combo with the same rule.
	 		if (MODE == PROF_CREATE) {
	 			int maxSize = 0;
           		for(int i=0; i < typesArr.length; i++) {
            		Vector typeTmplts = new Vector(2, 3);
					String[] Templates = new String[100];
					String profileType = (String) typesArr[i];

					Templates = TemplateList.getTemplatesByType(profileType, lxmpNetConnect);
					templatesByTypesVector.addElement(profileType);
					for(int j=0; j < Templates.length; j++) {
						if (Templates[j] != null) {
							typeTmplts.addElement(Templates[j]);
							int ix = fmPnD.stringWidth(Templates[j]);
							if (ix > maxSize)
								maxSize = ix;
						}
					}
					templatesByTypesVector.addElement(typeTmplts);
				}
				maxSize += 32;
				if (maxSize > 200)
					maxSize = 200;

				if (maxSize > templateChoice.getWidth())
					templateChoice.setBounds(templateChoice.getX(), templateChoice.getY(), maxSize, templateChoice.getHeight());
			}
		}
		catch ( Exception exc ) {
		    loadingFlg = false;
		    fCursor.setCursor( myCursor );
			myCursor = null;
			String exMsg = exc.getMessage();
			if (exMsg == null)
				exMsg = exc.getClass().getName();
			sReportMsg = "Exception in loadConnectionDialog.\nDetails: " + exMsg;
			LxmpUtils.ConsMesg(sReportMsg);
	        exc.printStackTrace();
			firstFocus = null;
			return false;
	    }

		String strConnDescr;
		String labText;
		int ny;
		// Description text and its panel height depend on the mode, and the add-existing text is
		// taller.
		if (MODE == PROF_ADD_EXISTING) {
		    strConnDescr = "All unused connections of portal user " + strPortalProfile + " are listed below. To add a connection: select one and press Next to proceed.";
	    	ny = 70;
			labText = "Existing Connections";
	    }
	    else {
		    strConnDescr = "???";
	    	ny = 55;
			labText = "Connection Types";
		    if (MODE == PROF_CREATE)
			    strConnDescr = "To create a connection, choose a connection type followed by a template. Enter a name for this connection and press Next to proceed.";
	    }

		firstPanel = new eSwingPanel(new BorderLayout(), 400, 300, false);
		eSwingPanel connDescrPanel = new eSwingPanel(new FlowLayout(FlowLayout.CENTER, 5, 5), 385, ny, false);
		WrappingLabel connDescr = new WrappingLabel(strConnDescr);
		connDescr.setBounds(0, 0, 360, 55);
		connDescrPanel.add( connDescr );

		topPanel = new eSwingPanelFrame(new BorderLayout(), labText);
		topMiddleDownPanel = new eSwingPanel(new FlowLayout(FlowLayout.LEFT, 10, 15), 370, 40, false);
		bottomPanel = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 390, 40, false);
		bottomPanel.add(next2);
		if (MODE == PROF_CREATE) {
  			topMiddleDownPanel.add(profileName);
  			profileName.setRequestFocusEnabled(false);
   			topMiddleDownPanel.add(profileNameTF);
   			profileNameTF.addKeyListener(this);
   			topMiddleUpPanel = new eSwingPanel(new FlowLayout(FlowLayout.LEFT, 10, 15), 370, 40, false);
   			topMiddleUpPanelType = new eSwingPanel(new FlowLayout(FlowLayout.LEFT, 10, 15), 370, 40, false);
   			topMiddleUpPanel.setBounds(20, 0, 370, 40);
   			topMiddleUpPanelType.setBounds(20, 0, 370, 40);
   		}
   		else
   			if (MODE == PROF_ADD_EXISTING)
   				topMiddleUpPanel = new eSwingPanel(new FlowLayout(FlowLayout.CENTER, 10, 15), 370, 80, false);

		topMiddlePanel = new eSwingPanel(new BorderLayout(), 380, 140, false);
		if (MODE == PROF_ADD_EXISTING) {
    	    topMiddleUpPanel.add(profileListLabel);
    	    topMiddleUpPanel.add( profileListChoice );
    	    topMiddlePanel.add(topMiddleUpPanel, BorderLayout.CENTER);
    	    if (LsPars.DEBUG_MODE) {
     	    	btnAll.addActionListener(this);
     			btnAll.setToolTipText("Import all existing connections that are not yet present.");
    			JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 2));
	    		btnPnl.add(btnAll);
    			topMiddlePanel.add(btnPnl, BorderLayout.SOUTH);
    	    }

			firstFocus = profileListChoice;
			if (templates_filter == false) {
				String knownProf;
				for (int ix = 0; ix < iKnownProfs; ix++) {
					knownProf = profileList.getProfileName(ix);
		   			if (knownProf==null) {
		   				// A null name still gets a placeholder entry so combo positions keep
		   				// matching profileList indexes, which Next relies on.
		   				knownProf = "conn?" + ix;
	     			}

					profileListChoice.addItem(Profile.getSelectionName(knownProf));
		    	}
	    	}

			int lsiz = profileListChoice.getItemCount();
      		// An empty list ends loading without setting layoutFlg, so run disposes the dialog.
      		if (lsiz <= 0) {
      			firstFocus = null;
	    		return false;
	    	}

			FontMetrics fmPDA = profileListChoice.getFontMetrics(profileListChoice.getFont());
			int maxSize = 0;
			for (int i = 0; i < lsiz; i+=1) {
				int ix = fmPDA.stringWidth((String)profileListChoice.getItemAt(i));
				if (ix > maxSize)
					maxSize = ix;
			}
			maxSize += 32;
			// The list combo uses the same width rule with a 250-pixel cap.
			if (maxSize > 250)
				maxSize = 250;

			if (maxSize > profileListChoice.getWidth())
				profileListChoice.setBounds(profileListChoice.getX(), profileListChoice.getY(), maxSize, profileListChoice.getHeight());

	    	if (!profileListLabel.isVisible())
	    		profileListLabel.setVisible(true);

			profileListLabel.setRequestFocusEnabled( false );
		}
		else {
    		profileListLabel.setVisible(false);
    		profileListChoice.setVisible(false);
    	}

		if (MODE == PROF_CREATE)
			{
    		topMiddleUpPanel.add(typeLabel);
			typeLabel.setRequestFocusEnabled( false );

			for(int i=0; i < typesArr.length; i++) {
				typeChoice.addItem(typesArr[i]);
			}
			typeChoice.addItemListener(this);
			topMiddleUpPanel.add(typeChoice);
			topMiddleUpPanelType.add(templateLabel);
			templateLabel.setRequestFocusEnabled(false);
			templateChoice.addItemListener(this);
			topMiddleUpPanelType.add(templateChoice);
    		for(int i=0; i < templatesByTypesVector.size(); i+=2) {
				Vector templates = new Vector(2, 3);
				int j = i + 1;
				// The template combo starts with the templates of the first type in the type
				// combo, using the same enable rules as itemStateChanged.
				str = (String)typeChoice.getItemAt(0);
				if (str.equals((String)templatesByTypesVector.elementAt(i))) {
					templates = (Vector)templatesByTypesVector.elementAt(j);
					for(int k=0; k < templates.size(); k++) {
						templateChoice.addItem((String)templates.elementAt(k));
					}
					if(templates.size() > 1) {
						templateChoice.setSelectedIndex( -1 );
						next2.setEnabled(false);
						templateChoice.setEnabled(true);
					}
					else {
						next2.setEnabled(true);
						templateChoice.setEnabled(false);
					}
					break;
				}
			}
			topMiddlePanel.add(topMiddleUpPanel, BorderLayout.NORTH);
			topMiddlePanel.add(topMiddleUpPanelType, BorderLayout.CENTER);
			topMiddlePanel.add(topMiddleDownPanel, BorderLayout.SOUTH);
			firstFocus = typeChoice;
		}
		next2.addActionListener(this);

		topPanel.add(connDescrPanel, BorderLayout.NORTH);
		topPanel.add(topMiddlePanel, BorderLayout.SOUTH);
		firstPanel.add(topPanel, BorderLayout.NORTH);
		firstPanel.add(bottomPanel, BorderLayout.SOUTH);

		// The second card and the advanced panels are built in every mode, and the first card only
		// outside edit mode.
		advancedBottomPanel2 = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 400, 40, false);
		advancedBottomPanel2.add(ok2);
		advancedBottomPanel2.add(cancel2);
		advancedTopPanel2SP = new JScrollPane();
		topUpPanel2SP = new JScrollPane();

		advancedTopPanel2SP.setSize(380, 250);
		topUpPanel2SP.setSize(380, 250);
		advancedTopPanel2 = new eSwingPanel(gb1, 330, 160, false);
		topUpPanel2 = new eSwingPanel(gb, 330, 130, false);
		noMandFieldsLabel = new WrappingLabel("There are no mandatory fields for this connection type and template.\rTo handle optional fields, click Advanced.\rClick OK when all relevant parameter values are entered.");
		noMandFieldsLabel.setBounds(0, 0, 320, 80);
		noMandFieldsPanel = new JPanel();
		Dimension d1 = new Dimension(300, 100);
		noMandFieldsPanel.setMinimumSize(d1);
		noMandFieldsPanel.setPreferredSize(d1);
		noMandFieldsPanel.add(noMandFieldsLabel);

    	// A viewport shows one view, so each add replaces the last; the Next handler or edit-mode
    	// setup below adds the panel that really applies.
    	topUpPanel2SP.getViewport().add(topUpPanel2);
    	topUpPanel2SP.getViewport().add(noMandFieldsPanel);
    	advancedTopPanel2SP.getViewport().add(advancedTopPanel2);

		advancedPanel2 = new eSwingPanel(new BorderLayout(), 400, 350, false);
		WrappingLabel msgLabel = new WrappingLabel("Additional parameters sometimes are requested by the component called via this connection.");
		msgLabel.setBounds(0, 0, 370, 35);
		msgPnl.add( msgLabel );

		topMiddlePanel2 = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 390, 40, false);
		topMiddlePanel2.add( btnAdvanced );
		btnAdvanced.addActionListener( this );

		secondPanel = new eSwingPanel(new BorderLayout(), 400, 360, false);

		topPanel2 = new eSwingPanelFrame(new BorderLayout(), "Connection Details");
		advancedTopOuterPanel2 = new eSwingPanelFrame(new BorderLayout(), "Optional Parameters");
		advancedTopOuterPanel2.add(advancedTopPanel2SP, BorderLayout.CENTER);

		advancedPanel2.add(advancedBottomPanel2, BorderLayout.SOUTH);
		advancedPanel2.add(advancedTopOuterPanel2, BorderLayout.CENTER);

		topPanel2.add(topUpPanel2SP, BorderLayout.CENTER);
		topPanel2.add(topMiddlePanel2, BorderLayout.SOUTH);

		// Edit mode has no Next step, so its form is built here; a failure ends loading with a
		// message.
		if (MODE == PROF_EDIT) {
			try {
				makeParametersForm();
			}
			catch(Exception ec) {
				loadingFlg = false;
				fCursor.setCursor( myCursor );
				myCursor = null;

				okMesg("Edit Connection", "Failed to retrieve attributes/values.");
			    return false;
			}
		}

		bottomPanel2 = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 400, 40, false);
		// Back appears only outside edit mode because edit has no first card to return to.
		if (MODE != PROF_EDIT) {
			bottomPanel2.add(back1);
			back1.addActionListener(this);
		}
		bottomPanel2.add(ok);
		ok.addActionListener(this);
		bottomPanel2.add(cancel);
		cancel.addActionListener(this);
		bottomPanel2.add(test);
		test.addActionListener(this);

		secondPanel.add(topPanel2, BorderLayout.CENTER);
		secondPanel.add(bottomPanel2, BorderLayout.SOUTH);

		// Edit mode starts on the parameter card; the other modes start on the selection card.
		String strPan = "SecondPanel";
		if (MODE != PROF_EDIT) {
			strPan = "FirstPanel";
			wizardPanel.add( firstPanel , strPan);
		}
		wizardPanel.add( secondPanel , "SecondPanel" );

		loadingFlg = false;
    	fCursor.setCursor( myCursor );
		myCursor = null;
		if (MODE == PROF_EDIT) {
			jpWork = topUpPanel2;
			if (m_param == 0)
				jpWork = noMandFieldsPanel;

			topUpPanel2SP.getViewport().add(jpWork);
		}

		wizardLayout.show(wizardPanel, strPan);
		if (!wizardPanel.isVisible())
			wizardPanel.setVisible ( true );

		// Marks a completed build for run and paint.
		layoutFlg = true;
		return false;
	}

	/**
	 * Creates a label and field for each advanced parameter, up to o_param, filled from valuesArr
	 * so earlier advanced edits reappear, using the main-form font so password fields match. The
	 * panel height is 130 for fewer than 5 fields, 290 for fewer than 8, otherwise 380.
	 */
	private void makeAdvParaForm() {
		Font font = mParamTFs[0].getFont();
		int iCnt = 0;
		for (int aindex = 0; aindex < parametersArr.length; aindex++) {
			if (paramTypes[aindex] != TYP_ADVANCED)
				continue;

			// The placeholder label text is replaced by the parameter name on the next line.
			oParamLabels[iCnt] = new eSwingLabel("O Parameter " + iCnt);
			oParamLabels[iCnt].setSize(120, 23);
			oParamLabels[iCnt].setText(parametersArr[aindex]);
			oParamLabels[iCnt].setRequestFocusEnabled(false);

			if (oParamLabels[iCnt].getText().startsWith("LIBRARY_PATH"))
				oParamLabels[iCnt].setToolTipText(ShLibTip);
			else
				oParamLabels[iCnt].setToolTipText(null);

			if (bPasswordTypes[aindex]) {
				oParamTFs[iCnt] = new JPasswordField();
				oParamTFs[iCnt].setFont(font);
				oParamTFs[iCnt].setMinimumSize(mpDimPas2);
			}
			else
				oParamTFs[iCnt] = new eSwingTextField();
			oParamTFs[iCnt].setSize(120, 20);
			oParamTFs[iCnt].setText(valuesArr[aindex]);
			// Fixing minimum, maximum and preferred size to the same value keeps GridBagLayout
			// from stretching or shrinking the field.
			Dimension dim = (Dimension) oParamTFs[iCnt].getMinimumSize();
			oParamTFs[iCnt].setMaximumSize( dim );
			oParamTFs[iCnt].setPreferredSize( dim );
			iCnt++;
			if (iCnt >= o_param)
				break;
		} // for each parameter

		// Constraints are set before the components are added so each lands in its row.
		setFieldConstraints(gbc1, gb1, oParamLabels, oParamTFs, o_param);
		oHeight = 380;
		if (o_param < 5)
			oHeight = 130;
		else
			if (o_param < 8)
				oHeight = 290;

		advancedTopPanel2.setBounds(0, 0, 330, oHeight);
		for (int i = 0; i < o_param; i++) {
			advancedTopPanel2.add(oParamLabels[i]);
			advancedTopPanel2.add(oParamTFs[i]);
		}

		advancedTopPanel2.doLayout();
		advancedTopPanel2SP.doLayout();
	}

	/**
	 * Loads names, attributes and values from the profile, classifies each parameter, and creates
	 * the label and field pairs for non-advanced parameters in topUpPanel2, enabling Advanced only
	 * when advanced parameters exist.
	 */
	private void makeParametersForm(){
		btnAdvanced.setEnabled(true);
		if (profile == null) {
			okMesg(title, "Connection is undefined.");
			return;
		}

		// parametersArr is fetched only when null: preloaded in edit mode and cleared by Back.
		if (parametersArr == null)
			parametersArr = profile.getParameters(lxmpNetConnect);
		// After these steps valuesArr is an array made here holding what getValues returned, and
		// valuesArrOld a second array with the same entries; checkValues writes only into the
		// first, and the second is what Cancel and failed tests restore.
		attributesArr = profile.getAttributes();
		valuesArr = profile.getValues();
		valuesArrOld = new String[parametersArr.length];
		for (int aindex = 0; aindex < parametersArr.length; aindex++)
			valuesArrOld[aindex] = valuesArr[aindex];

		valuesArr = valuesArrOld;
		valuesArrOld = new String[parametersArr.length];

		m_param = 0;
		o_param = 0;
		bPasswordTypes = new boolean[parametersArr.length];
		paramTypes = new int[parametersArr.length];
		// attribute flags: 'p' password, 'a' advanced, 'm' mandatory
		for (int aindex = 0; aindex < parametersArr.length; aindex++) {
			valuesArrOld[aindex] = valuesArr[aindex];
			boolean bPass = false;
	    	if (attributesArr[aindex].indexOf( 'p' ) >= 0)
	    		bPass = true;
	    	bPasswordTypes[aindex] = bPass;
	    	if (attributesArr[aindex].indexOf( 'a' ) < 0) {
	    		m_param++;
	    		paramTypes[aindex] = TYP_MANDATORY;
	    		if (attributesArr[aindex].indexOf( 'm' ) < 0)
	    			paramTypes[aindex] = TYP_OPTIONAL;
	    		}
	    	else {
	    		o_param++;
	    		paramTypes[aindex] = TYP_ADVANCED;
	    	}
		}

		// Counts above the 20 slots are cut down after a warning, and the extra parameters get no
		// field.
		if (o_param > oParamLabels.length) {
			okMesg(title, "Number of advanced parameters (" + o_param + ") exceeds maximum.\n" +
		                  "Only " + oParamLabels.length + " parameters will be handled.");
			o_param = oParamLabels.length;
		}
		if (m_param > mParamLabels.length) {
			okMesg(title, "Number of parameters (" + m_param + ") exceeds maximum.\n" +
		                  "Only " + mParamLabels.length + " parameters will be handled.");
			m_param = mParamLabels.length;  //upper limit
		}

		// Slot 0 is created first only to read the default text-field font; the loop replaces it
		// when there is at least one main parameter.
		mParamTFs[0] = new eSwingTextField();
		Font font = mParamTFs[0].getFont();
		int iCnt = 0;
		firstMand = null;
		for (int aindex = 0; aindex < parametersArr.length; aindex++) {
			if (paramTypes[aindex] == TYP_ADVANCED)
				continue;

			mParamLabels[iCnt] = new eSwingLabel("M Parameter " + iCnt);
			mParamLabels[iCnt].setSize(120, 23);
			mParamLabels[iCnt].setText(parametersArr[aindex]);
			mParamLabels[iCnt].setRequestFocusEnabled(false);
			String strTp;
			if (mParamLabels[iCnt].getText().startsWith("LIBRARY_PATH"))
				strTp = ShLibTip;
			else
				if (paramTypes[aindex] == TYP_MANDATORY)
					strTp = "Mandatory parameter";
				else
					strTp = "Optional parameter";
			mParamLabels[iCnt].setToolTipText(strTp);

			if (bPasswordTypes[aindex]) {
				mParamTFs[iCnt] = new JPasswordField();
				mParamTFs[iCnt].setFont(font);
				mParamTFs[iCnt].setMinimumSize(mpDimPas2);
			}
			else
				mParamTFs[iCnt] = new eSwingTextField();

			mParamTFs[iCnt].setSize(120, 20);
			// Mandatory labels are red and the first mandatory field is remembered for initial
			// focus.
			if (paramTypes[aindex] == TYP_MANDATORY) {
				if (firstMand == null)
					firstMand = mParamTFs[iCnt];
				mParamLabels[iCnt].setForeground(Color.red);
			}
			// In create mode fields start empty, so whatever the user types, or nothing, becomes
			// the value.
			if (MODE != PROF_CREATE)
				mParamTFs[iCnt].setText(valuesArr[aindex]);

			Dimension dim = (Dimension) mParamTFs[iCnt].getMinimumSize();
			mParamTFs[iCnt].setMaximumSize( dim );
			mParamTFs[iCnt].setPreferredSize( dim );
			iCnt++;
			if (iCnt >= m_param)
				break;
		}

		// Fewer than 5 fields give 130, fewer than 8 give 290, otherwise 380; only the 8-or-more
		// case also resizes the dialog to 380 pixels high.
		mHeight = 380;
		if (m_param < 5)
			mHeight = 130;
		else
			if (m_param < 8)
				mHeight = 290;
			else
				setSize(400, mHeight);

		setFieldConstraints(gbc, gb, mParamLabels, mParamTFs, m_param);

		topUpPanel2.setBounds(0, 0, 330, mHeight);
		topUpPanel2.doLayout();
		topUpPanel2SP.doLayout();
		for (int i = 0; i < m_param; i++) {
			topUpPanel2.add(mParamLabels[i]);
			topUpPanel2.add(mParamTFs[i]);
		}

		if (o_param == 0)
			btnAdvanced.setEnabled(false);
	}

	/**
	 * Centres a 400 by 320 box on the screen, then shifts it nX to the right and nY up; on a 1920
	 * by 1080 screen with zero offsets it lands at (760, 380).
	 */
	private void newLocation(int nX, int nY, JDialog dlg) {
		Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
		int nWidth = 400;
		int nHeight = 320;
		int nposX = (scrDim.width - nWidth)/2 + nX;
		int nposY = (scrDim.height - nHeight)/2 - nY;
		dlg.setLocation(new Point(nposX,nposY));
	}

	private int okCancelMesg(String strMsg) {
		return MessageDialog.okCancelMessage(title, strMsg, myDialog);
	}

	private void okMesg(String strTitle, String strMsg) {
		MessageDialog.okMessage(strTitle, strMsg, myDialog);
	}

    /**
     * While loading it draws placeholder text near the centre and keeps the wait cursor; after a
     * successful build it lays out once and restores the portal cursor.
     */
    public void paint( Graphics g ) {
    	super.paint( g );
    	if (loadingFlg) {
    	    g.drawString("Configuring...", getBounds().width / 2 - 30, getBounds().height / 2);
	    	if (myCursor != null)
	    		fCursor.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
    	} else if (layoutFlg == true) {
    		doLayout();
    		validate();
	    	fCursor.setCursor(LxPortal.LxCursor);
    		layoutFlg = false;
    	}
    }

	/**
	 * Shows a status message and wait cursor during the server test, then restores both. A failure
	 * shows the error details; a success sets bTestDone and shows a message only when bTestOK is
	 * true. A JHLException is reported and returns false.
	 */
	private boolean performTest(boolean bTestOK) {
		boolean bTest = false;
		bTestDone = false;
		try {
			String strTmp = LxPortal.statusGet();
			LxPortal.statusShow("Testing connection...");
			myCursor = LxPortal.LxCursor;
			fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			bTest = profile.testProfile(lxmpNetConnect);
			if (myCursor != null) {
				fCursor.setCursor(myCursor);
				myCursor = null;
			}

			LxPortal.statusShow(strTmp);
			String strDet = null;
			if (!bTest)
				strDet = profile.getErrorDetails(lxmpNetConnect);
			else {
				if (bTestOK)
					strDet = "Test completed succesfully.";

				bTestDone = true;
			}

			if (strDet != null)
				okMesg(title, strDet);
		}
		catch(JHLException je) {
			showJHLException("Test Profile", je);
		}

		return bTest;
	}

	/**
	 * Returns at once unless called on loadingThread. Loading runs under the dialog's lock;
	 * messages are shown after the lock is released, and the dialog is disposed when the cards
	 * were never built.
	 */
	public void run() {
	    if ( Thread.currentThread() != loadingThread )
		   return;
		boolean bLayed;
		synchronized( this ) {
	 		loadingFlg = loadConnectionDialog();
	 		bLayed = layoutFlg;
			if (myCursor != null) {
				fCursor.setCursor(myCursor);
				myCursor = null;
			}
			if (optDlg != null) {
				optDlg.setVisible(false);
				optDlg.dispose();
				optDlg = null;
			}
       		if (firstFocus != null)
       			firstFocus.requestFocus();

       		repaint();
       	}

		// A copy count takes precedence over the stored report message.
		if (iProfsCopied >= 0) {
            okMesg("Copy Connections", iProfsCopied + " connection(s) copied.");
		}
		else
			if (sReportMsg != null) {
       			okMesg( title, sReportMsg);
       		}

   		showBadConnections();
		if (!bLayed) {
        	setVisible(false);
			super.dispose();
		}
	}

    /**
     * Writes every value from nwVals into the profile and saves it; on failure it shows the error
     * details and puts valuesArrOld back into the profile object. Returns false without doing
     * anything when there is no profile.
     */
    private boolean saveProfile(String[] nwVals) {
    	boolean bCopied = false;
		if (profile == null)
			return bCopied;

		for (int i = 0; i < parametersArr.length;i++)
			profile.setValue(parametersArr[i], nwVals[i]);

		try {
		   	bCopied = profile.saveProfile(lxmpNetConnect);
			if (!bCopied) {
				String strErr = "Error while saving connection parameters.";
			  	LxmpError lxnerr = lxmpNetConnect.getErrorInfo();
			   	if (lxnerr != null)
			   		strErr = strErr + "\nDetails: " + lxnerr.Text;

			   	okMesg(title, strErr);
			}
		}
		catch(JHLException je) {
			showJHLException("Save Profile", je);
		}

		if (!bCopied)
        	for (int i = 0; i < parametersArr.length; i++)
        		profile.setValue(parametersArr[i], valuesArrOld[i]);

    	return bCopied;
	}

	/**
	 * Disables the wizard buttons while a save or test is running so they cannot be triggered
	 * again.
	 */
	private void setButtons(boolean bSet) {
		ok.setEnabled( bSet );
		back1.setEnabled( bSet );
		cancel.setEnabled( bSet );
		test.setEnabled( bSet );
	}

	/**
	 * Puts label i in column 0 and field i in column 1 of row i; a gridwidth of 0 is
	 * GridBagConstraints.REMAINDER, so each field ends its row.
	 */
	private void setFieldConstraints(GridBagConstraints gbc, GridBagLayout gb, eSwingLabel[] cmpLab, JTextField[] cmpTF, int iMax) {
		Insets insLabel = new Insets(0, 30, 0, 10);
		Insets insText = new Insets(0, 10, 0, 30);
		for (int i = 0; i < iMax; i++) {
			setGbConstraints(gbc, 0, i, 1, insLabel, 0);
			gb.setConstraints(cmpLab[i], gbc);
			setGbConstraints(gbc, 1, i, 0, insText, 0);
			gb.setConstraints(cmpTF[i], gbc);
		}
	}

	private void setGbConstraints(GridBagConstraints gbc, int x, int y, int width, Insets inset, int pad) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		// weighty 1.0 spreads the rows over the panel height, and fill NONE keeps the fixed
		// component sizes.
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = inset;
		gbc.ipadx = pad;
		gbc.ipady = 0;
	}

	/**
	 * Builds one line per bad connection as the dialog's detail text; the list is cleared when the
	 * dialog reports a non-zero returnId and kept otherwise.
	 */
	private void showBadConnections() {
		if (vBadConnections == null)
			return;

		if (vBadConnections.size() <= 0) {
			vBadConnections = null;
			return;
		}

		String strMsg = "Connection(s) present in tree, but not on server.\n" +
		                "Use Details button to view connection name(s).\n" +
		                "Please remove bad connections from your tree.";
		String strDet = "";
		for (int i = 0; i < vBadConnections.size(); i+=1)
			strDet = strDet + (String)vBadConnections.elementAt(i) + "\n";

        ExceptionDialog eDlg = new ExceptionDialog( "Illegal Connections", strMsg, strDet );
		if (eDlg.returnId != 0)
			vBadConnections = null;
	}

	/**
	 * Logs the stack trace and shows the message text or, when it is null, the exception class
	 * name.
	 */
	private void showJHLException(String str, JHLException je) {
		je.printStackTrace();
		String temp = je.getMessage();
		if (temp == null)
			temp = "Class: " + je.getClass().getName();
		else
			temp = "Details: " + temp;

		okMesg(title, str + " gives JHL exception.\n" + temp);
	}

	/**
	 * Splits a "name@server@owner" string at its first two '@' signs, so "a@s@o" gives
	 * {"a","s","o"}; returns null when either '@' is missing or comes first in its part.
	 */
	private String[] splitFields(String strProf) {
		String[] strTmp = null;
		int ix = strProf.indexOf("@");
		if (ix <= 0)
			return strTmp;

		String sName = strProf.substring(0, ix);
      	String sObj = strProf.substring(ix+1);
   		ix = sObj.indexOf("@");
   		if (ix <= 0)
   			return strTmp;

   		String sServer = sObj.substring(0, ix);
      	String sOwner = sObj.substring(ix+1);
		strTmp = new String[3];
   		strTmp[0] = sName;
  		strTmp[1] = sServer;
   		strTmp[2] = sOwner;
       	return strTmp;
	}

	/**
	 * Compares the first parametersArr.length entries with equals, so currentVals entries must not
	 * be null; any difference also clears bTestDone. Example: {"x","y"} against {"x","z"} returns
	 * true.
	 */
	private boolean valuesChanged(String[] currentVals, String[] orgVals) {
		boolean bChanged = false;
		for (int i = 0; i < parametersArr.length; i++)
			if (!currentVals[i].equals(orgVals[i])) {
				bChanged = true;
				bTestDone = false;
				break;
			}

		return bChanged;
	}

	public void windowActivated(WindowEvent winev) {
	}

	public void windowClosed(WindowEvent winev) {
	}

	/**
	 * Closing the window is handled like Cancel: restore the cursor, delete a profile created here
	 * or restore edited values, then close.
	 */
	public void windowClosing(WindowEvent winev) {
		if (myCursor != null) {
			fCursor.setCursor(myCursor);
			myCursor = null;
		}

		boolean bDispose = true;
		if (profile != null) {
			if (MODE == PROF_CREATE) {
				deleteProfile();
			}
			else
				if (valuesChanged(valuesArr, valuesArrOld))
	       			saveProfile(valuesArrOld);

			if (MODE == PROF_ADD_EXISTING)
    			profile = null;
		}

		if (bDispose)
    		jobDone();
		else
	        if (!isVisible ( ))
	            setVisible ( true );
	}

	public void windowDeactivated(WindowEvent winev) {
	}

	public void windowDeiconified(WindowEvent winev) {
	}

	public void windowIconified(WindowEvent winev) {
	}

	/**
	 * Recentres on opening unless the dialog was placed next to its parent.
	 */
	public void windowOpened(WindowEvent winev) {
        if (!bRelativeLocation)
			newLocation(0, 0, this);
	}

	/**
	 * Modal child that shows the advanced fields built by makeAdvParaForm and writes their values
	 * into the parent's valuesArr. It listens to the parent's ok2 and cancel2 buttons and stops
	 * listening on close, so the next instance is not notified twice.
	 */
	static class OptParaDialog
		extends JDialog
		implements WindowListener, ActionListener {

		int nHeight;
	    private final ParamDialog parent;
	    String title;

		/**
		 * Height is 290 for fewer than 5 advanced fields, 310 for fewer than 8, otherwise 380, and
		 * the dialog is offset 30 pixels from the parent.
		 */
		public OptParaDialog(ParamDialog parent1, Frame frm, JDialog parent, String title1) {
		    super (JOptionPane.getFrameForComponent(parent), "Optional Parameters", true);
		    this.parent = parent1;
	    	title = title1;
	    	setResizable( false );
	    	nHeight = 380;
	    	if (parent1.o_param < 5)
	    		nHeight = 290;
	    	else
	    		if (parent1.o_param < 8)
	    			nHeight = 310;

			setLocation(parent.getLocation().x + 30, parent.getLocation().y + 30);
			setSize(400, nHeight);

			parent1.ok2.addActionListener(this);
			parent1.cancel2.addActionListener(this);
        	parent1.ok2.setEnabled(true);
        	parent1.cancel2.setEnabled(true);

        	addWindowListener( this );
		}

		public void actionPerformed(ActionEvent winev) {
			advActionMethod(winev);
		}

		/**
		 * OK closes only after the advanced values validate; Cancel closes without writing field
		 * text, so valuesArr keeps its earlier contents.
		 */
		private void advActionMethod(ActionEvent winev) {
			if (winev.getSource() == parent.ok2) {
				if (!checkAdvParams())
					return;
			}

			backToMandatory();
		}

		/**
		 * Re-enables the parent's buttons, disposes this dialog, clears the parent's reference and
		 * removes this listener from the shared buttons.
		 */
		private void backToMandatory() {
			parent.btnAdvanced.setEnabled(true);
			parent.setButtons(true);
			parent.optDlg.setVisible(false);
			parent.optDlg.dispose();
			parent.optDlg = null;
			parent.ok2.removeActionListener(this);
			parent.cancel2.removeActionListener(this);

			parent.btnAdvanced.requestFocus();
		}

		/**
		 * Walks advanced parameters in the same order as makeAdvParaForm, trims non-password text
		 * and accepts an empty Yes/No value; any other Yes/No text than yes or no stops with a
		 * message. Values before a failure are already stored in valuesArr.
		 */
		private boolean checkAdvParams() {
			int oindex = 0;
			boolean bFnd = true;
			for (int aindex = 0; aindex < parent.parametersArr.length; aindex++) {
				if (parent.paramTypes[aindex] != TYP_ADVANCED)
					continue;

				if (oindex >= parent.oParamTFs.length)
					return bFnd;

	            String nwVal = parent.oParamTFs[oindex].getText();
	            if (!parent.bPasswordTypes[aindex])
            		nwVal = nwVal.trim();
				if (parent.attributesArr[aindex].indexOf('b') >= 0) {
					if (nwVal.length() > 0) {
						if (nwVal.equalsIgnoreCase("yes"))
							nwVal = "YES";
						else
							if (nwVal.equalsIgnoreCase("no"))
								nwVal = "NO";
							else {
								bFnd = false;
     							MessageDialog.okMessage(title, "When a value for parameter " + parent.parametersArr[aindex] + " is specified,\nit must be Yes or No.", this);
    							parent.oParamTFs[oindex].requestFocus();
    							return bFnd;
							}
					}
		        }

        	    parent.valuesArr[aindex] = nwVal;
    	       	oindex++;
			}

			return bFnd;
		}

		public void windowActivated(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
		}

		/**
		 * Closing the window discards unsaved advanced edits just as Cancel does.
		 */
		public void windowClosing(WindowEvent e) {
			backToMandatory();
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}
	} //OptParaDialog
}
