/*
 * Shows a modal dialog that decides whether a folder is shared, under what share name, and with
 * which "user|access" list. The constructor lays out a radio pair, the share-name field and a
 * Permissions button with absolute bounds. It then calls setuserAccess, which selects Shared when
 * a non-empty access vector is passed in. actionPerformed enables or disables the share controls
 * and seeds "Everyone|Read" when sharing is switched on. It also opens SharingPermissions to
 * replace the list, and on OK it either clears the list (Not Shared) or insists on a non-blank
 * name. After show returns, callers read getStatus, getShareName and getuserAccess.
 */
import java.awt.Color;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/*
 * Shared folder dialog
 */
public class SharingDialog extends JDialog implements ActionListener
{
    String               SharedFolder;
    eSwingButton         buttonCancel;
    eSwingButton         buttonOK;
    eSwingButton         buttonPermissions;
    ButtonGroup          buttongroup;
    Border               etched;
    JPanel               jpanel = new JPanel();
    Label                lblShareName;
    JDialog              parent;
    JRadioButton         radioNotShared;
    JRadioButton         radioShared;
    boolean              status;
    eSwingTextField      txtShareName;
    Vector               userAccess;


	/**
	 * SharingDialog Constructor
	 */
	public SharingDialog(JDialog owner, String title, String shareText, Vector usersandaccess)
	{
		super(LxPortal.parentFrame, title, true);
		buttongroup=new ButtonGroup();
		radioNotShared=new JRadioButton("Not Shared",true);
		radioShared=new JRadioButton("Shared",false);
		lblShareName=new Label("Share Name");
		buttonPermissions=new eSwingButton("Permissions");
		txtShareName=new eSwingTextField();
		buttonOK=new eSwingButton("OK");
		buttonCancel=new eSwingButton("Cancel");
		userAccess = new Vector();
		parent=owner;

		// Null layout, so every control below is placed with setBounds.
		getContentPane().setLayout(null);
		setSize(385, 265);
		// A null share text becomes "<New Share>", so SharedFolder is never null after this point
		// and the check in setuserAccess turns only on the vector.
		SharedFolder = (shareText == null) ? null : new String(shareText);

		if(SharedFolder==null)
			SharedFolder="<New Share>";
		//add radiosets and logic
		buttongroup.add(radioNotShared);
		buttongroup.add(radioShared);
		radioNotShared.setBounds(30, 10, 100, 25);
		radioNotShared.addActionListener(this);
		getContentPane().add(radioNotShared);

		radioShared.setBounds(30, 34, 60, 25);
		radioShared.addActionListener(this);
		getContentPane().add(radioShared);
	
		getContentPane().add(lblShareName);
		lblShareName.setBounds(30, 65, 65, 25);

		getContentPane().add(txtShareName);
		txtShareName.setBounds(110, 68, 200, 20);

		//set controls initially disenabled
		lblShareName.setEnabled(false);
		txtShareName.setEnabled(false);
		txtShareName.setBackground(Color.lightGray);
		buttonPermissions.setEnabled(false);

		getContentPane().add(buttonPermissions);
		buttonPermissions.setBounds(30, 110, 110, 25);
		buttonPermissions.addActionListener(this);

		etched=BorderFactory.createEtchedBorder();
		jpanel.setBorder(etched);
		getContentPane().add(jpanel);
		jpanel.setBounds(10, 45, 350, 120);

		getContentPane().add(buttonOK);
		buttonOK.setBounds(105, 175, 75, 23);
		buttonOK.addActionListener(this);

		getContentPane().add(buttonCancel);
		buttonCancel.setBounds(200, 175, 75, 23);
		buttonCancel.addActionListener(this);


		//Load any permissions if share name is used and sethre users names selected.
		setuserAccess(usersandaccess);
		this.setResizable(false);
		
		// relative to parent
		Point ownerPt= owner.getLocationOnScreen();
		// The owner must be showing on screen, since getLocationOnScreen throws otherwise; the
		// dialog opens 50 pixels right of and 100 below the owner's corner.
		setLocation(ownerPt.x + 50, ownerPt.y + 100);
	 }





	public void actionPerformed(ActionEvent e)
	{
		Object obj=e.getSource();

		if(obj == radioShared)
		{
			lblShareName.setEnabled(true);
			txtShareName.setEnabled(true);
			txtShareName.setBackground(Color.white);
			buttonPermissions.setEnabled(true);
			txtShareName.setText(SharedFolder);
			// Seeds a default so a newly shared folder starts with Everyone having read access.
			if(userAccess.isEmpty())
			{
				userAccess.addElement("Everyone|Read");
			}	

			return;

		}//end-if radio buton 1
		else if(obj == radioNotShared)
		{
			lblShareName.setEnabled(false);
			txtShareName.setEnabled(false);
			txtShareName.setBackground(Color.lightGray);
			buttonPermissions.setEnabled(false);
			// Discards the list, so switching back to Shared reseeds only "Everyone|Read".
			userAccess.removeAllElements();

			return;

		}
		else if(obj == buttonPermissions)
		{
			// SharingPermissions copies this vector into its own list, so the user's edits there
			// only reach userAccess through the replacement below when that dialog ends with OK.
			SharingPermissions dlg=new SharingPermissions(this, "Permissions", userAccess);
			dlg.setModal(true);
			dlg.show();
			if(dlg.getStatus())
			{
				Vector users=dlg.getUsers();
				// The same Vector object is emptied and refilled. When it came from the
				// constructor it is the caller's vector, so these edits reach the caller even if
				// this dialog is then cancelled.
				if(userAccess==null)
					userAccess = new Vector();
				else
					userAccess.removeAllElements();
				//set usersVector
				for(int j=0; j<users.size(); j++)
					userAccess.addElement(users.elementAt(j));
			}//end-dlg.status
		}//end-permissions
		else if(obj == buttonCancel)
		{
			status=false;
			dispose();
		}
		else if(obj == buttonOK)
		{
			// Not Shared empties the list yet reports status true, so the caller can tell an
			// accepted unshare from a cancel.
			if(radioNotShared.isSelected())
			{
				userAccess.removeAllElements();
				status=true;
				dispose();
				return;
			}//end-if NotShared is selected
			// Trimming makes a name of only spaces count as empty.
			String txt=txtShareName.getText().trim();
			if(txt.length() <= 0)
			{
				MessageDialog.Message(this, "Share name cannot be empty.", "Sharing", 0, -1);
				txtShareName.requestFocus();
				return;
			}
		
			// The trimmed text replaces the share name only on a successful OK; cancel keeps the
			// previous name.
			SharedFolder=txt;
			status=true;
			dispose();
		}//end-if
	}//end-actionPerformed





	public String getShareName()
	{
		return SharedFolder;
	}

	public boolean getStatus()
	{
		return status;
	}

	public Vector getuserAccess()
	{
		return userAccess;
	}

	/**
	 * Keeps a reference to the caller's vector rather than a copy. It selects Shared only when
	 * that vector is non-empty, enables the share controls to match, and shows SharedFolder, which
	 * is "<New Share>" when none was given.
	 */
	private void setuserAccess(Vector v)
	{
		if(v != null)
			userAccess = v;
		boolean selected = false;
		if(SharedFolder != null && v != null && v.size() > 0)
		{
			radioShared.setSelected(true);
			radioShared.requestFocus();
			selected = true;
        	}
		else
		{
    			radioNotShared.setSelected(true);
    			radioNotShared.requestFocus();
		}


		lblShareName.setEnabled(selected);
		txtShareName.setEnabled(selected);
		txtShareName.setBackground(Color.white);
		buttonPermissions.setEnabled(selected);
		txtShareName.setText(SharedFolder);

	}

	
}//end-of class
