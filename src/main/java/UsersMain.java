import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

/**
 * This applet implements the user interface with the following panes:
 * Password, Create, Delete, Permissions.
 */
public class UsersMain extends eSwingApplet implements ActionListener {
    private Container contentPane;

    private String profileName; // name of profile to be created

    private String title = "Customize";

    private UserManager userManager;

    private boolean bAdminMode = false; // whether user has "admin"

    // privileges

    private int appWidth;

    private int appHeight;

    private int tpHeight; // height of tab pane

    private int tpWidth; // width of tab pane

    private int wt; // width of text panel in create & delete panes

    private long appletIndex; // index assigned to current applet

    private String message; // error/success message

    // *** Elements used to create a user ***

    private JPanel creprofPanel; // main panel for user creation

    private eSwingLabel creprofNameLabel;

    private eSwingLabel creprofPwdNewLabel;

    private eSwingLabel creprofPwdConLabel;

    private eSwingTextField creprofNameField; // input field for new user name

    private JPasswordField creprofPwdNewField; // input field for new password

    private JPasswordField creprofPwdConField; // input field for confirmed
                                    // password

    private JPanel creprofTxtPanel; // title of user creation panel

    private eSwingLabel creprofText;

    private JPanel creprofButtons;

    private JPanel creprofCommand;

    private eSwingButton creprofAction; // create action button

    // *** Elements used to change user password ***

    private JPanel pwdchngPanel; // main panel for password change

    private eSwingTextField pwdchngNameField; // input field for modified user

    private JPasswordField pwdchngPwdNewField; // input field for new password

    private JPasswordField pwdchngPwdConField; // input field for confirmed
                                    // password

    private JPasswordField pwdchngPwdOldField; // input field for old password

    private eSwingLabel pwdchngNameLabel;

    private eSwingLabel pwdchngOldLabel;

    private eSwingLabel pwdchngPwdNewLabel;

    private eSwingLabel pwdchngPwdConLabel;

    private eSwingLabel pwdchngText;

    private JPanel pwdchngTxtPanel; // title of password change panel

    private JPanel pwdchngButtons;

    private JPanel pwdchngCommand;

    private eSwingButton pwdchngAction; // change action button

    // *** Elements used to delete a user ***

    private eSwingTextField delprofNameField; // input field for user name

    private JPasswordField delprofOldField; // input field for old password

    private eSwingLabel delprofNameLabel;

    private eSwingLabel delprofOldLabel;

    private eSwingLabel delprofText;

    private JPanel delprofTxtPanel; // title of user deletion panel

    private JPanel delprofPanel; // main panel for user deletion

    private JPanel delprofButtons;

    private JPanel delprofCommand;

    private eSwingButton delprofAction; // delete action button

    // *** Elements for the tabbed interface panel ***

    private JTabbedPane tabbedPane;

    private eDesktopListener edtl;

    private GrantRevoke grantrevokePanel;

    private Plan delPlan; // plan pointer

    private LxmpConnection lxmpCon; // LXMP connection to LxServer

    private epicNetLib eNet; // connection to EPIC server

    private LxActionListener lxal; // LxPortal private action listener

    /**
     * Handles the action events of the command buttons by comparing the event
     * source with each action button. If no button matches, no action is
     * taken.
     * 
     * @param event
     *            the action event triggered by the application
     */
    public void actionMethod(ActionEvent event) {
        if (event.getSource().equals(pwdchngAction)) { // change password
            String userName = LxPortal.PROFILE;
            String oldPassword = null;
            
            // Admin mode changes the password of the named user without an old password. Otherwise
            // the logged-in profile is changed and the old password is required.
            if (bAdminMode) { // in admin mode /read specified user name
                userName = pwdchngNameField.getText().trim();
                if (userName.length() < 4) {
                    okMessage("User name must be at least 4 characters long");
                    pwdchngNameField.setText("");
                    pwdchngNameField.requestFocus();
                    return;
                }
            }
            else { // read and check old password while not in admin mode
                oldPassword = new String(pwdchngPwdOldField.getPassword());
                if (oldPassword.length() < 4) {
                    okMessage("Password must be at least 4 characters long.");
                    pwdchngPwdNewField.setText("");
                    // The old, new and confirm fields are all cleared, and focus goes back to the
                    // old password.
                    clearPwdFields(pwdchngPwdConField, pwdchngPwdOldField);
                    return;
                }
            }
            // read and check new password
            String newPassword = new String(pwdchngPwdNewField.getPassword());
            if (newPassword.length() < 4) {
                okMessage("Password must be at least 4 characters long.");
                clearPwdFields(null, pwdchngPwdNewField);
                return;
            }
            // read and check confirmed password
            String confirmPassword = new String(pwdchngPwdConField.getPassword());
            if (confirmPassword.length() < 4) {
                okMessage("Password must be at least 4 characters long.");
                clearPwdFields(null, pwdchngPwdConField);
                return;
            }
            if (!newPassword.equals(confirmPassword)) { // verify new password
                // and its confirmation
                okMessage("The passwords you typed do not match.\nType the new password in both text boxes.");
                // Both new password fields are cleared and focus goes to the new password field.
                clearPwdFields(pwdchngPwdConField, pwdchngPwdNewField);
                return;
            }
            try {
                boolean result = true; // operation result
                int successMsg = 1; // success/error message

                if (bAdminMode)
                    result = userManager.changePassword(userName, newPassword);
                else
                    result = userManager
                            .changePassword(userName, newPassword, oldPassword);
                if (result) {
                    // success
                    message = "Password for user " + userName + " changed.";
                    // Only a change of one's own password is passed to the desktop listener, since
                    // in admin mode another user's password changed.
                    if (!bAdminMode)
                        edtl.passwordChanged(newPassword);
                    // clear fields and switch focus to user field
                    pwdchngPwdNewField.setText("");
                    pwdchngNameField.setText("");
                    clearPwdFields(pwdchngPwdConField, pwdchngPwdOldField);
                    if (bAdminMode)
                        pwdchngNameField.requestFocus();
                } else { // failure - specify error details if available
                    LxmpError sErrorInfo = lxmpCon.getErrorInfo();
                    message = "Failure while changing password" + " for user "
                            + userName + ".";
                    // Error details are appended only when the component text is longer than one
                    // character.
                    if (sErrorInfo != null && sErrorInfo.Comp.length() > 1)
                        message += "\nError: " + sErrorInfo.Comp;
                }
            } catch (JHLException exc) {
                message = "JHL exception while changing password for user "
                        + userName + ".\nError: " + exc.getMessage();
            }
            okMessage(message); // show message
        } // end change password
        else if (event.getSource().equals(creprofAction)) {
            profileName = creprofNameField.getText(); // read user name
            profileName = profileName.trim();
            String password = new String(creprofPwdNewField.getPassword());
            // input validation
            if (!inpValidate(profileName, "user name", creprofNameField)
                    && !inpValidate(password, "password", creprofPwdNewField)) {
                // charAt(0) is in range because inpValidate already required at least 4
                // characters.
                if (Character.isDigit(profileName.charAt(0))) {
                    okMessage("First character in name cannot be a number.");
                    creprofNameField.setText("");
                    creprofNameField.requestFocus();
                    return;
                }
                if (!password.equals(new String(creprofPwdConField
                        .getPassword()))) {
                    okMessage("The passwords you typed do not match.\n"
                            + "Please enter both passwords again");
                    creprofPwdConField.setText("");
                    creprofPwdNewField.setText("");
                    creprofPwdNewField.requestFocus();
                    return;
                }
                boolean bRet = false; // operation result
                String addRetInfo = null;
                try {
                    // The user account is created before its directory and files. createprofile
                    // therefore deletes the account again if those later steps fail.
                    bRet = userManager.createUser(profileName, password);
                } catch (JHLException e) {
                    e.printStackTrace();
                    addRetInfo = "Failed to create user " + profileName
                            + ".\nError: " + e.getMessage();
                }
                if (!bRet) { // profile creation failed
                    if (addRetInfo == null) {
                        // The error code is looked up only when no exception text was captured, so
                        // an exception message takes precedence.
                        switch (userManager.getErrorCode()) {
                        case 69:
                            addRetInfo = "User is not logged on";
                            break;
                        case 70:
                            addRetInfo = "User name is already existing";
                            break;
                        case 72:
                            addRetInfo = "Specified user is unknown";
                            break;
                        case 74:
                            addRetInfo = "No permission to create or delete user";
                            break;
                        case 0:
                        default:
                            addRetInfo = "Unspecified error while creating new user";
                        }
                    }
                    okMessage(addRetInfo);
                    creprofNameField.setText("");
                    creprofNameField.requestFocus();
                    return;
                }
                // create the profile
                createprofile(profileName, password);
                creprofNameField.requestFocus();
            }
            return;
        } // end create profile

        // *** Delete profile ***
        else if (event.getSource().equals(delprofAction)) {
            String userName = delprofNameField.getText().trim();

            if (userName.length() <= 0) {
                okMessage("Please enter user name.");
                initDeleteNameField();
                return;
            }
            // The comparison with the logged-in profile is case-sensitive.
            if (userName.equals(LxPortal.PROFILE)) {
                okMessage("Cannot delete logged-in user.");
                initDeleteNameField();
                return;
            }
            // The name becomes part of the server path "profiles/" + userName. Separators and ".."
            // are refused so the path stays inside profiles.
            if (userName.indexOf('/') >= 0 || userName.indexOf('\\') >= 0
                    || userName.indexOf("..") >= 0) {
                okMessage("Invalid characters in user name.");
                initDeleteNameField();
                return;
            }

            // read and check password
            String password = new String(delprofOldField.getPassword());
            // In admin mode an empty password is passed on as null. Other users must enter one.
            if (bAdminMode) {
                if (password.length() <= 0) // empty field
                    password = null;
            }
            else if (password.length() <= 0) {
                okMessage("Please enter password.");
                delprofOldField.setText("");
                delprofOldField.requestFocus();
                return;
            }
            // Names are compared ignoring case, so "Admin" or "PUSH" are refused as well.
            if (userName.equalsIgnoreCase("default")
                    || userName.equalsIgnoreCase("admin")
                    || userName.equalsIgnoreCase("push")) {
                okMessage("Special users (default, admin) cannot be deleted.");
                delprofOldField.setText("");
                initDeleteNameField();
                return;
            }

            // all fields successfully read and checked
            deleteUser(userName, password); // delete user
            return;
        } // endif delete profile
    } // end actionMethod

    /**
     * Invoke actionMethod when a panel's command button is pressed
     * 
     * @param actionEvent
     *            when a command button is pressed
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // After closing, the event still goes to actionMethod. The Close button matches none of
        // the action buttons there, so nothing more happens.
        if (actionEvent.getActionCommand().equals("Close")) {
            destroy(); // release resources
            edtl.unloadContent(appletIndex); // close applet
        }
        actionMethod(actionEvent);
    }

    /**
     * Add close button to panel
     * 
     * @param panel
     *            panel
     * 
     * @return panel containing the given panel and the close button
     */
    private JPanel addCloseButton(JPanel panel) {
        JPanel button_panel = new JPanel();
        button_panel.setLayout(new BorderLayout());
        button_panel.add(panel, BorderLayout.CENTER);
        button_panel.add(makeClosePanel(), BorderLayout.SOUTH);
        return button_panel;
    }

    /**
     * Clears two password fields
     * 
     * @param passwordfield1
     *            clear passwordfield, may be null
     * @param passwordfield2
     *            set focus on this field
     */
    private void clearPwdFields(JPasswordField passwordfield1,
            JPasswordField passwordfield2) {
        if (passwordfield1 != null)
            passwordfield1.setText("");
        // The second field is always cleared and focused, so it must not be null.
        passwordfield2.setText("");
        passwordfield2.requestFocus();
    }

    /** 
     * Copy specified file in specified directory 
     * @param filename - name of file to be copied
     * @param dirname - name of destination directory
     * */
    private boolean copyfiles(String filename, String dirname) {
        boolean ret = false;

        try {
            ret = lxmpCon.copyFile(filename, dirname);
        } catch (EpicException epe) {
        }
        if (!ret)
            okMessage("File " + filename + " not copied to " + dirname + ".");
        return ret;
    }

    /** Create user directory on server */
    private boolean createDirect() {
        boolean bRet = false;

        try {
            boolean bDirRet = false;
            try {
                bDirRet = lxmpCon.makeDirectory("profiles/" + profileName);
            } catch (EpicException epe) {
            }
            // A missing directory is tolerated for "default", which is expected to exist already.
            if (!bDirRet && profileName.equalsIgnoreCase("default") == false) {
                okMessage("Profile directory " + profileName + " not created.");
            } else
                bRet = true;
        } catch (Exception ex) {
        }
        return bRet;
    }

    /** Copy files in user directory */
    private boolean createFinal(String sDirectory) {
        boolean bSuccess = true, bRet = true;
        int nErrorCount = 0;

        // config.xml and CustomParams.txt are always copied and count as errors when missing.
        // CustomSetup.txt and config.bin are copied only if the server has them.
        bRet = copyfiles("profiles/default/config.xml", "profiles/"
                + profileName);
        if (bRet == false)
            nErrorCount++;

        try {
            if (lxmpCon.isServerFile("profiles/default/CustomSetup.txt") == true) {
                bRet = copyfiles("profiles/default/CustomSetup.txt",
                        "profiles/" + profileName);
                if (bRet == false)
                    nErrorCount++;
            }
        } catch (EpicException epe) {
            nErrorCount++;
        }

        bRet = copyfiles("profiles/default/CustomParams.txt", "profiles/"
                + profileName);
        if (bRet == false)
            nErrorCount++;

        try {
            if (lxmpCon.isServerFile("profiles/default/config.bin") == true) {
                bRet = copyfiles("profiles/default/config.bin", "profiles/"
                        + profileName);
                if (bRet == false)
                    nErrorCount++;
            }
        } catch (EpicException epe) {
            nErrorCount++;
        }

        // Any single failed copy fails the whole step. Each failure was already reported by
        // copyfiles.
        if (nErrorCount > 0)
            bSuccess = false;
        return bSuccess;
    }

    /**
     * Create new profile for the specified user and write the default set of
     * preferences into the profile.
     * 
     * @param userName -
     *            name of new profile
     * @param password -
     *            password of new profile
     */
    private void createprofile(String userName, String password) {
        String addRetInfo = "Unable to create requested user";
        boolean bRet = false;

        // if user is not default, create user directory
        if (!profileName.equalsIgnoreCase("default")) {
            // A failed createDirect has already shown its own message, so addRetInfo is cleared to
            // avoid a second one.
            if (createDirect()) {
                // create files in directory
                if (createFinal(userName)) {
                    // success, clear fields
                    addRetInfo = "User " + profileName + " created.";
                    creprofNameField.setText("");
                    creprofPwdNewField.setText("");
                    creprofPwdConField.setText("");
                    grantrevokePanel.setUser(profileName);
                    // operation succeeded
                    bRet = true;
                } else { // failed during new user customization
                    addRetInfo = "Unable to create profile for specified user";
                    // A partly filled directory is removed before the account itself is deleted
                    // below.
                    deleteDir(profileName);
                }
            } else
                addRetInfo = null;
            
            // if profile creation failed, remove the generic profile
            if (!bRet) {
                try {
                    // Undoes the account created in actionMethod. A failure here is ignored,
                    // because the failure message is shown anyway.
                    userManager.deleteProfile(userName, password);
                } catch (Exception ex) {
                }
            }
        } // end profile creation with custom preferences
        
        if (addRetInfo != null)
            okMessage(addRetInfo);
    }

    /** Delete profile directory from server; returns true on failure */
    private boolean deleteDir(String sProfileName) {
        boolean bRet = true;

        try {
            // bRet is cleared only when removeDirFully returns without throwing. Any exception
            // leaves it true, meaning failure.
            lxmpCon.removeDirFully("profiles/" + sProfileName);
            bRet = false;
        } catch (EpicException epe) {
        } catch (Exception ex) {
        }

        return bRet;
    }

    /**
     * Delete all local connections attached to specified user.
     * 
     * @param userName -
     *            name of user whose connections are deleted
     */
    private void deleteLocalConnections(String userName) {
        ProfileList proflist = new ProfileList(lxmpCon, 0);
        // Local connection profiles are matched by the key "@" + user + "@" + host name.
        int nNumConns = proflist.getProfiles("@" + userName + "@"
                + LxPortal.sHostName, null);
        for (int i = 0; i < nNumConns; i++) {
            String profilestr = proflist.getProfileName(i); // profile
            // string
            if (profilestr != null)
                try {
                    lxmpCon.LCM_DeleteProfile(profilestr);
                } catch (Exception exc) {
                }
        }
    }

    /** Clean up an individual plan */
    private void deletePlan(LxmpConnection lxmpConn, String sUniqueInfo,
            String sPlanOutput) {
        String sStrError = null;

        // delPlan is null when the Plan constructor failed. The output is then left in place
        // without a message.
        if (delPlan != null) {
            // The unique plan name must be set before the status is read, because getPlanStatus
            // uses it.
            delPlan.setUniquePlanName(sUniqueInfo);
            PlanStatus planstatus = null;
            try {
                planstatus = delPlan.getPlanStatus();
            } catch (Exception exc) {
                sStrError = "failed to determine output structure";
            }
            // If the status could not be read, sStrError already holds a reason and the output is
            // not deleted.
            if (planstatus != null) {
                delPlan.setOutputName(planstatus.getPlanOutput());
                sStrError = delPlan.deleteFullPlan(null, sPlanOutput,
                        "Delete User");
            }
        }
        if (sStrError != null)
            okMessage("Scan " + sUniqueInfo + " not deleted.\nReason: "
                    + sStrError);
    }

    /**
     * Deletes a user profile and dereferences it from connections file.
     * 
     * @param userName -
     *            name of user to be deleted
     * @param password -
     *            password of user to be deleted
     */
    private void deleteUser(String userName, String password) {
        int nNumConns = 1; // whether local connections are to be deleted
        boolean bRet;

        // lxmpConn is the same connection as lxmpCon and is the one passed to the plan cleanup.
        LxmpConnection lxmpConn = lxmpCon;

        // check if specified user has unprocessed output
        try {
            // Active plans are looked up by user + "@" + host name + ";".
            String sPlanKey = userName + "@" + LxPortal.sHostName + ";";
            String[] planList = Plan.getActivePlans(lxmpCon, sPlanKey);
            
            if (planList != null && planList.length > 0) {
                String sMessage = "User " + userName
                        + " has unprocessed scan output.\n";
                // Only the "admin" profile may delete a user with pending scan output. Any other
                // caller stops here.
                if (!LxPortal.PROFILE.equalsIgnoreCase("admin")) {
                    okMessage(sMessage + "This user cannot be deleted now.");
                    return;
                }
                sMessage += "Do you want this output to be deleted?";
                int userOption = MessageDialog.yesNoMessage(title, sMessage);
                    // Option 0 deletes the output. Any other answer still deletes the user but
                    // sets nNumConns to 0, so local connections are kept.
                    if (userOption == 0) {
                    delPlan = null;
                    try {
                        delPlan = new Plan(3, "#dummy#",
                                lxmpConn, "");
                    } catch (Exception ex) {
                    }
                    // planList holds pairs: even entries are the unique plan info and odd entries
                    // the plan output, hence the step of 2. The list must have an even length, or
                    // planList[i + 1] runs past the end.
                    for (int i = 0; i < planList.length; i += 2)
                        deletePlan(lxmpConn, planList[i], planList[i + 1]);
                } else
                    nNumConns = 0;
            }
            // Renaming the directory to "_temp" before deleting the profile lets a failed
            // deleteProfile be undone by renaming it back. If the rename itself fails, the user is
            // reported as not existing and nothing else is touched.
            if (lxmpCon.renameFileDir("profiles/" + userName,
                    "profiles/" + userName + "_temp")) {
                bRet = userManager.deleteProfile(userName, password);
                if (!bRet) {
                    String sErrorString = userManager.getErrorDetails();
                    lxmpCon.renameFileDir("profiles/" + userName + "_temp",
                            "profiles/" + userName);
                    okMessage(sErrorString);
                    return;
                }
                // delete directory content from EPIC server
                bRet = deleteDir(userName + "_temp");
                
                //  remove user from share details & update on server
                ShareDetails sharedetails = lxal.getShareDetails();
                // The share details held by the local action listener are updated first. The
                // server copy in profiles/share.bin is then read and updated separately.
                sharedetails.removeUser(userName, true);
                sharedetails.confirmChanges();
                
                eNet.openEpicConnection();
                LxObjectWriter lxow = new LxObjectWriter(eNet);
                sharedetails = (ShareDetails) lxow
                        .readObject("profiles/share.bin");
                
                if (sharedetails != null) {
                	sharedetails.confirmChanges();
                    sharedetails.removeUser(userName, true);
                    // The server copy is written back only when confirmChanges reports true.
                    // Otherwise releaseSharedFile is called, so each read of the shared file ends
                    // in exactly one of the two calls.
                    if (sharedetails.confirmChanges())
                        lxow.writeObjectShared(sharedetails, "profiles/share.bin");
                    else
                        lxow.releaseSharedFile();
                } else {
                    String sFailureReason = lxow.getFailureReason();
                    if (sFailureReason != null)
                        okMessage(sFailureReason);
                }
                //updates user list in shared connections category
                lxal.updateSharingData(userName);

                delprofOldField.setText("");
                delprofNameField.setText("");
                if (bRet) {
                    message = "Error occurred while deleting directory contents"
                            + " on server.";
                } else { // success
                    // Task cleanup, local connection removal and clearing the Permissions pane run
                    // only after the directory contents were removed.
                    eTask.deleteUser(lxmpCon, userName + "@"
                            + LxPortal.sHostName);
                    message = "User " + userName + " deleted successfully.";
                    if (nNumConns != 0)
                        deleteLocalConnections(userName);
                    delprofOldField.setText("");
                    initDeleteNameField();
                    if (userName.equals(grantrevokePanel.getUser()))
                        grantrevokePanel.setUser("");
                }
            } else
                message = "Specified user doesn't exist.";
        } catch (EpicException epe) {
            message = setErrorMessage(userName, "EPIC exception", epe);
            epe.printStackTrace();
        } catch (Exception exc) {
            message = setErrorMessage(userName, "Exception", exc);
            exc.printStackTrace();
        }
        okMessage(message);
    } // end deleteUser

    /**
     * Close connection to EPIC engine
     */
    public void destroy() {
        // eNet is cleared so a second call does not close the connection again. The tool entry is
        // re-enabled either way.
        if (eNet != null) {
            eNet.closeEpicConnection();
            eNet = null;
        }
        // re-enable tool entry
        ToolObj.setToolEnabled(2, true);
    }

    /** Error message for Epic Error */
    private String epicError(epicNetLib eNet) {
        return ("Error: " + eNet.error);
    }

    /**
     * Initialize applet. Sets up the content panel.
     */
    public void init() {
        edtl = getDesktopListener();
        appletIndex = getIndex();
        // Admin mode depends only on the profile name being "admin", ignoring case. It must be set
        // before makeProfilePane, which builds the password pane from it.
        if (LxPortal.PROFILE.equalsIgnoreCase("admin"))
            bAdminMode = true;
        setStyle(super.getTitle());
        title = super.getTitle() + " " + LxPortal.sPortalName;
        // get content pane of main window
        contentPane = getContentPane();
        lxal = getTreeMenuPane(); // get local action listener
        lxmpCon = LxPortal.lxmpLogin; // get the LXMP login
        // connection
        userManager = new UserManager(lxmpCon);

        tabbedPane = new JTabbedPane();
        LxPortal.setMainFont(tabbedPane);
        appHeight = this.getBounds().height; // height of window
        appWidth = this.getBounds().width; // width of window

        // The tab pane is 15 pixels shorter and 10 narrower than the window, and the text labels
        // 10 narrower again. For example, a 400 x 300 window gives a 390 x 285 tab pane and
        // 380-pixel labels.
        tpHeight = appHeight - 15;
        tpWidth = appWidth - 10;
        wt = tpWidth - 10;

        // intialize variables
        profileName = null;

        // create the password, create and delete panels
        makeProfilePane();

        eNet = new epicNetLib();

        tabbedPane.setSize(tpWidth, tpHeight);

        // The Permissions pane receives its own Close panel instead of going through
        // addCloseButton.
        grantrevokePanel = new GrantRevoke(appWidth, appHeight, makeClosePanel());

        // add panes to tabbed frame
        tabbedPane.addTab("Password", addCloseButton(pwdchngPanel));
        tabbedPane.addTab("Create", addCloseButton(creprofPanel));
        tabbedPane.addTab("Delete", addCloseButton(delprofPanel));
        tabbedPane.addTab("Permissions", grantrevokePanel);

        contentPane.add(tabbedPane, BorderLayout.CENTER);

        boolean hasAdmin = false; // boolean to check for admin privileges

        try {
            // If the permission check throws, hasAdmin stays false and the admin tabs are
            // disabled.
            hasAdmin = userManager.canCreateUser(LxPortal.PROFILE);
        } catch (Exception e) {
            e.printStackTrace();
            okMessage("Unable to determine permissions for " + LxPortal.PROFILE + ".");
        }
        if (!hasAdmin) {
            // Indices 1 to 3 follow the order in which the tabs were added above. Reordering the
            // addTab calls changes which tabs are disabled.
            tabbedPane.setEnabledAt(1, false); // disable Create tab
            tabbedPane.setEnabledAt(2, false); // disable Delete tab
            tabbedPane.setEnabledAt(3, false); // disable Permissions tab
        }
    } // end init

    /**
     * Initializes name field
     */
    private void initDeleteNameField() {
        delprofNameField.setText("");
        delprofNameField.requestFocus();
    }

    /**
     * Input validation
     * 
     * @param stype
     *            value to be checked
     * @param sfield
     *            description of the field used in messages
     * @param component
     *            input field that is cleared on error
     * @return true if the input is invalid
     */
    private boolean inpValidate(String stype, String sfield, Component component) {
        // Accepted input is 4 to 12 characters, inclusive, made only of Character.isLetterOrDigit
        // characters. For example "abcd" and a 12-letter name pass, while a 13-letter one fails.
        StringBuffer wrongfields = new StringBuffer();

        if (stype.length() <= 0)
            wrongfields.append("Please enter a " + sfield + ".");
        else if (stype.length() < 4)
            wrongfields.append("The " + sfield + " should be at least"
                    + " 4 characters.");
        else if (stype.length() > 12)
            wrongfields.append("The " + sfield + " should be less" + " than 12 characters.");
        else { // check for invalid characters
            int i = 0;
            while (i < stype.length()) {
                if (!Character.isLetterOrDigit(stype.charAt(i))) {
                    wrongfields.append("Invalid characters in " + sfield + ".");
                    break;
                }
                i += 1;
            }
        }
        if (wrongfields.length() > 0) { // there are errors
            okMessage(wrongfields.toString());
            // The component must be an eSwingTextField or a JPasswordField. Anything else fails on
            // the cast.
            if (component instanceof eSwingTextField)
                ((eSwingTextField) component).setText("");
            else
                ((JPasswordField) component).setText("");
            component.requestFocus(); // switch focus to field
            return true;
        }
        return false;
    } // end inpValidate

    /**
     * Create panel containing the application close button
     * 
     * @return panel containing the close button for the specified application
     */
    private JPanel makeClosePanel() {
        // Every panel gets its own Close button. All of them send to actionPerformed, which
        // recognises them by their "Close" command.
        eSwingButton eClose = new eSwingButton("Close");
        eClose.setToolTipText("Press here to close user customization");
        eClose.addActionListener(this); // fires action event when pressed
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
        panel.add(eClose);
        return panel;
    }

    /**
     * Create the panels for password change, user creation and user deletion.
     */
    private void makeProfilePane() {
        int width; // width of panel
        eSwingPanel temppanel;
        JPanel tempPanel;
        Dimension dim = new Dimension(100, 20);

        // Initialize Create New User panel
        creprofPanel = new JPanel(new BorderLayout());
        creprofPanel.setBorder(LxPortal.makeTitledBorder("Create New User"));
        creprofNameLabel = new eSwingLabel("User ID", 50, 30);
        creprofNameField = new eSwingTextField("", 100, 20);
        creprofNameField.setToolTipText("Enter name of new user");
        creprofPwdNewLabel = new eSwingLabel("Password", 50, 30);
        creprofPwdConLabel = new eSwingLabel("Confirm", 50, 30);
        creprofPwdNewField = new JPasswordField();
        creprofPwdNewField.setFont(creprofNameField.getFont());
        creprofPwdNewField.setMinimumSize(dim);
        creprofPwdNewField.setPreferredSize(dim);
        creprofPwdNewField.setToolTipText("Password for new user");
        creprofPwdConField = new JPasswordField();
        creprofPwdConField.setFont(creprofNameField.getFont());
        creprofPwdConField.setToolTipText("Password confirmation for new user");
        creprofPwdConField.setMinimumSize(dim);
        creprofPwdConField.setPreferredSize(dim);
        creprofAction = new eSwingButton("Create");
        creprofAction.setToolTipText("Create profile for new user");
        creprofAction.addActionListener(this); // fires action event when
        // pressed

        // initialize all panels to form into view panel
        creprofTxtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
        creprofText = new eSwingLabel("Create profile for a new user", wt, 20);
        creprofTxtPanel.add(creprofText);
        creprofButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 1));
        tempPanel = new JPanel(new GridLayout(3, 1));
        // A panel that has not been laid out reports a width of 0, so the row panels get width 0
        // here.
        width = tempPanel.getBounds().width;
        temppanel = new eSwingPanel(width, 30, false);
        temppanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        temppanel.add(creprofNameLabel);
        temppanel.add(creprofNameField);
        tempPanel.add(temppanel);
        temppanel = new eSwingPanel(width, 30, false);
        temppanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        temppanel.add(creprofPwdNewLabel);
        temppanel.add(creprofPwdNewField);
        tempPanel.add(temppanel);
        temppanel = new eSwingPanel(width, 30, false);
        temppanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        temppanel.add(creprofPwdConLabel);
        temppanel.add(creprofPwdConField);
        tempPanel.add(temppanel);
        creprofButtons.add(tempPanel);
        creprofCommand = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        creprofCommand.add(creprofAction);

        // populate new profile panel
        creprofPanel.add(creprofTxtPanel, BorderLayout.NORTH);
        creprofPanel.add(creprofButtons, BorderLayout.CENTER);
        creprofPanel.add(creprofCommand, BorderLayout.SOUTH);
        creprofNameField.requestFocus();
        // End panel for creating a new profile

        // Initialize Delete User panel
        delprofPanel = new JPanel(new BorderLayout());
        delprofPanel.setBorder(LxPortal.makeTitledBorder("Delete User"));
        delprofNameLabel = new eSwingLabel("User ID", 50, 30);
        delprofNameField = new eSwingTextField("", 100, 20);
        delprofNameField.setToolTipText("Name of user that is to be deleted");
        delprofOldLabel = new eSwingLabel("Password", 50, 30);
        delprofOldField = new JPasswordField();
        delprofOldField.setFont(creprofNameField.getFont());
        delprofOldField.setMinimumSize(dim);
        delprofOldField.setPreferredSize(dim);
        delprofOldField.setToolTipText("Password of user that is to be deleted");
        delprofTxtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
        delprofCommand = new JPanel(new FlowLayout(FlowLayout.RIGHT,
                10, 10));
        delprofButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 1));
        delprofText = new eSwingLabel("Delete profile of existing user", wt,
                20);
        delprofTxtPanel.add(delprofText);
        delprofAction = new eSwingButton("Delete");
        delprofAction.setToolTipText("Delete specified user");
        delprofAction.addActionListener(this); // fires action event when
        // pressed
        delprofCommand.add(delprofAction);
        delprofAction.setEnabled(true);
        tempPanel = new JPanel();
        width = tempPanel.getBounds().width;
        tempPanel.setLayout(new GridLayout(2, 1));
        temppanel = new eSwingPanel(width, 30, false);
        temppanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        temppanel.add(delprofNameLabel);
        temppanel.add(delprofNameField);
        tempPanel.add(temppanel);
        temppanel = new eSwingPanel(width, 30, false);
        temppanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        temppanel.add(delprofOldLabel);
        temppanel.add(delprofOldField);
        tempPanel.add(temppanel);
        delprofButtons.add(tempPanel);

        // populate delete profile panel
        delprofPanel.add(delprofTxtPanel, BorderLayout.NORTH);
        delprofPanel.add(delprofButtons, BorderLayout.CENTER);
        delprofPanel.add(delprofCommand, BorderLayout.SOUTH);
        // End panel for deleting a profile

        // Start panel for changing password
        pwdchngPanel = new JPanel(new BorderLayout());
        pwdchngPanel.setBorder(LxPortal.makeTitledBorder("Change Password"));
        pwdchngNameField = new eSwingTextField("", 100, 20);
        pwdchngNameField.setToolTipText("Target user name");
        pwdchngPwdNewField = new JPasswordField();
        pwdchngPwdNewField.setFont(creprofNameField.getFont());
        pwdchngPwdNewField.setMinimumSize(dim);
        pwdchngPwdNewField.setPreferredSize(dim);
        pwdchngPwdNewField.setToolTipText("New password");
        pwdchngPwdOldField = new JPasswordField();
        pwdchngPwdOldField.setFont(creprofNameField.getFont());
        pwdchngPwdOldField.setMinimumSize(dim);
        pwdchngPwdOldField.setPreferredSize(dim);
        pwdchngPwdOldField.setToolTipText("Old password");
        pwdchngPwdConField = new JPasswordField();
        pwdchngPwdConField.setFont(creprofNameField.getFont());
        pwdchngPwdConField.setMinimumSize(dim);
        pwdchngPwdConField.setPreferredSize(dim);
        pwdchngPwdConField.setToolTipText("Confirm password");
        pwdchngAction = new eSwingButton("Change");
        pwdchngAction.setToolTipText("Change password");
        pwdchngAction.addActionListener(this); // fires action event when
        // pressed

        String sText = "Change own password";
        if (bAdminMode)
            sText = "Enter user name to change the password";
        pwdchngText = new eSwingLabel(sText, wt, 20);
        pwdchngNameLabel = new eSwingLabel("User ID", 50, 30);
        pwdchngOldLabel = new eSwingLabel("Old", 50, 30);
        pwdchngPwdNewLabel = new eSwingLabel("New", 50, 30);
        pwdchngPwdConLabel = new eSwingLabel("Confirm", 50, 30);

        pwdchngTxtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,
                20, 10));
        pwdchngTxtPanel.add(pwdchngText);
        pwdchngButtons = new JPanel(new FlowLayout(FlowLayout.LEFT,
                20, 1));
        tempPanel = new JPanel(new GridLayout(3, 1));
        width = tempPanel.getBounds().width;
        temppanel = new eSwingPanel(width, 30, false);
        temppanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        // The first row shows either the user name field (admin) or the old password field.
        // actionMethod reads only the field shown in that mode.
        if (bAdminMode) {
            temppanel.add(pwdchngNameLabel);
            temppanel.add(pwdchngNameField);
        } else {
            temppanel.add(pwdchngOldLabel);
            temppanel.add(pwdchngPwdOldField);
        }
        tempPanel.add(temppanel);
        temppanel = new eSwingPanel(width, 30, false);
        temppanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        temppanel.add(pwdchngPwdNewLabel);
        temppanel.add(pwdchngPwdNewField);
        tempPanel.add(temppanel);
        temppanel = new eSwingPanel(width, 30, false);
        temppanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        temppanel.add(pwdchngPwdConLabel);
        temppanel.add(pwdchngPwdConField);
        tempPanel.add(temppanel);
        pwdchngButtons.add(tempPanel);
        pwdchngCommand = new JPanel(new FlowLayout(FlowLayout.RIGHT,
                10, 10));
        pwdchngCommand.add(pwdchngAction);
        pwdchngPanel.add(pwdchngTxtPanel, BorderLayout.NORTH);
        pwdchngPanel.add(pwdchngButtons, BorderLayout.CENTER);
        pwdchngPanel.add(pwdchngCommand, BorderLayout.SOUTH);
        // End panel for changing password

    } // end makeProfilePane

    /** Displays the specified message. */
    private void okMessage(String sAlertMsg) {
        MessageDialog.okMessage(title, sAlertMsg);
    }

    /**
     * Paints the applet.
     * 
     * @param g
     *            the graphics context
     */
    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Create an error message for a failed user deletion
     */
    private String setErrorMessage(String sProfileName, String sTypeOfError, Exception exc) {
        String sError = sTypeOfError + " while deleting user "
                + sProfileName + ".";
        String sErrMsg = exc.getMessage();
        // An empty or blank exception message is dropped so no empty "Error:" line is added.
        if (sErrMsg != null) {
            sErrMsg = sErrMsg.trim();
            if (sErrMsg.length() <= 0)
                sErrMsg = null;
        }
        if (sErrMsg != null)
            sError += "\nError: " + sErrMsg;
        return sError;
    }

} // end UsersMain
