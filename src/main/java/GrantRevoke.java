/*
 * A Swing panel where an operator enters a user ID and turns that user's permission to create or
 * delete users on or off. The constructor builds the info text, the user ID field and the Enable
 * and Disable buttons, and registers the panel itself as the listener for both buttons. On a
 * press, actionPerformed trims and checks the ID, and isChangeAllowed refuses the logged-in
 * profile and three reserved accounts. It then calls createUserPermission with 1 or 0 and shows
 * the result in a dialog. currentUser is set by actionPerformed before isChangeAllowed reads it.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class GrantRevoke extends JPanel implements ActionListener
{
	
	private eSwingTextField usr_TF;
	private eSwingButton btnEnable;
	private eSwingButton btnDisable;
	
	private UserManager usermanager;
	/**
	 * Replaced on every button press; stays null until the first press.
	 */
	private String currentUser = null;
	
	/** produce permission panel; pnl_buttons, if given, is placed below it.
	 */
	public GrantRevoke(int width, int height, JPanel pnl_buttons){
		JPanel pnl_main = new JPanel(new BorderLayout());
		
		pnl_main.setBorder(LxPortal.makeTitledBorder("Enable/Disable Permissions"));
		
		WrappingLabel jInfo =
				new WrappingLabel("Permission to create or delete other users can be enabled or " +
						"disabled." +
						" " +
						"When enabled, these users also can assign it to other users.");
		jInfo.setSize(width-60, 60);
		JPanel jInfop = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
		jInfop.add(jInfo);
		
		eSwingLabel lblUser = new eSwingLabel("User ID", 50, 30);
		usr_TF = new eSwingTextField("", 100, 20);
		usr_TF.setToolTipText("Name of user for which to adjust permissions");
		JPanel jp1a = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 1));
		JPanel jp1 = new JPanel(new GridLayout(1, 1));
		// jp1 has not been laid out yet, so this reads its initial zero width.
		int w1 = jp1.getBounds().width;
		
		eSwingPanel jp1b = new eSwingPanel(w1, 30, false);
		jp1b.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
		jp1b.add(lblUser);
		jp1b.add(usr_TF);
		
		jp1.add(jp1b);
		jp1a.add(jp1);
		
		
		btnEnable = new eSwingButton("Enable");
		btnEnable.addActionListener(this);
		btnEnable.setToolTipText("Press here to set permission to create/delete users");
		
		btnDisable = new eSwingButton("Disable");
		btnDisable.addActionListener(this);
		btnDisable.setToolTipText("Press here to reset permission to create/delete users");
		
		JPanel jp2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		jp2.add(btnEnable);
		jp2.add(btnDisable);
		pnl_main.add(jInfop, BorderLayout.NORTH);
		pnl_main.add(jp1a, BorderLayout.CENTER);
		pnl_main.add(jp2, BorderLayout.SOUTH);
		
		setLayout(new BorderLayout());
		add(pnl_main, BorderLayout.CENTER);
		// The caller's button row is optional; when it is null the south area stays empty.
		if (pnl_buttons != null) {
			add(pnl_buttons, BorderLayout.SOUTH);
		}
		
		// One UserManager is built per panel from the portal login and reused for every press.
		usermanager = new UserManager(LxPortal.lxmpLogin);
	}
	
	
	public void actionPerformed (ActionEvent e){
		String message = null;
		// The trimmed text is written back so the field shows the ID actually used, for example "
		// bob " becomes "bob"; an all-blank entry becomes null.
		currentUser = usr_TF.getText();
		if (currentUser != null) {
			currentUser = currentUser.trim();
			if (!currentUser.equals(usr_TF.getText())) {
				usr_TF.setText(currentUser);
			}
			if (currentUser.length() <= 0) {
				currentUser = null;
			}
		}
		if (currentUser == null) {
			MessageDialog.okMessage("Please give a value for User ID");
			return;
		}
		
		if (e.getActionCommand().equals("Enable")){
			// isChangeAllowed shows its own dialog, so returning here avoids a second message.
			if (!isChangeAllowed()) return;
			try {
				if (usermanager.createUserPermission(currentUser, 1)) {
					message = "Permission enabled.";
				} else {
					// A false result means the manager recorded an error code, which is turned
					// into display text.
					message = UserManager.getErrorMesg(usermanager.getErrorCode());
				}
			} catch (JHLException jhlerr) {
				message = "Failed to set permission.\nError: "+jhlerr.getMessage();
				jhlerr.printStackTrace();
			}
		} else if (e.getActionCommand().equals("Disable")){
			if (!isChangeAllowed()) return;
			try {
				if (usermanager.createUserPermission(currentUser, 0)) {
					message = "Permission disabled.";
				} else {
					message = UserManager.getErrorMesg(usermanager.getErrorCode());
				}
			} catch (JHLException jhlerr) {
				message = "Failed to reset permission.\nError: "+jhlerr.getMessage();
				jhlerr.printStackTrace();
			}
		}
		// message stays null only when the command matches neither button label.
		if (message != null) {
			MessageDialog.okMessage(message);
		}
		usr_TF.requestFocus();
	}
	
	/**
	 * Trims the same way as actionPerformed but leaves the field and currentUser unchanged; blank
	 * text gives null.
	 */
	public String getUser() {
		String user = usr_TF.getText();
		if (user != null) {
			user = user.trim();
			if (user.length() <= 0) {
				user = null;
			}
		}
		return user;
	}
	
	/**
	 * Needs a non-null currentUser; the reserved names are compared case-sensitively, so "Admin"
	 * is not refused.
	 */
	private boolean isChangeAllowed() {
		String message = null;
		if (LxPortal.PROFILE.equals(currentUser)) {
			message = "You can't change your own permissions.";
		} else if (currentUser.equals("admin") ||
				currentUser.equals("default") ||
				currentUser.equals("push")) {
			message = "You can't change permissions of user "+currentUser+".";
		}
		if (message == null) {
			return true;
		}
		MessageDialog.okMessage(message);
		usr_TF.requestFocus();
		return false;
	}

	/**
	 * A null user clears the field; other values are trimmed before display.
	 */
	public void setUser(String user) {
		String usernoblanks = null;
		if (user == null) {
			usernoblanks = "";
		} else {
			usernoblanks = user.trim();
		}
		usr_TF.setText(usernoblanks);
	}
}/* class Grant Revoke */
