/*
 * Builds the portal's logon panel. The panel shows a splash image on the left and a narrow column
 * on the right holding user ID, password, a save-password box and a Logon button, prefilled from
 * the "profilename" cookie. Logon starts either from the button through actionPerformed or from
 * Enter in the password field through keyPressed. Both paths first copy the fields into
 * enteredProfile and passwordText, and login reads only those copies. login connects through the
 * parent LxPortal, handles server error codes, stores profile and user ID in LxPortal's static
 * state, rewrites the cookie and loads the portal. For the admin user it may then open a modal
 * upgrade-result dialog whose buttons report back to the same actionPerformed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own listener for buttons, text fields, document edits and keys, so each handler
 * tells events apart by comparing getSource with its fields.
 */
public class front extends JPanel implements ActionListener, WindowListener, DocumentListener, KeyListener {
	private Image img;
	/**
	 * Panel width and height, taken from LxPortal's login size, else the portal size, else 695 by
	 * 420.
	 */
	private int wt, ht;
	
	/**
	 * Snapshot of the trimmed user field, refreshed just before each login call; passwordText is
	 * the matching snapshot of the password field.
	 */
	String enteredProfile = "";
	String passwordText;
	
	private Color color = Color.lightGray;	
	private eSwingButton logonButton = new eSwingButton( "Logon" );	
	private boolean logged_in = false;
	
	// marker appended to short passwords before they are stored in the cookie
	private static final String passwordSuffix = "a1B2c3D4";
	/**
	 * Password restored from the cookie, or null when the cookie held none; a non-null value also
	 * preselects Save Password.
	 */
	private String cookiePassword = null;
	private String cookieUsername = "";
	
	private eSwingLabel userLabel, passwordLabel; 
	JLabel imgLbl = new JLabel("");
	private JPasswordField textPassword;
	private JTextField userNameTF;
	private eSwingCheckBox rememberBox;
	private JLabel imgHlp;
	private eSwingPanel mainPanel;
	private eSwingPanel dummy1, dummy2;
	GridBagLayout gb;
	GridBagConstraints gc;
	
	LxPortal parentApplet;
	Image offScreenBuffer = null;
	/**
	 * True when the cookie supplied a password, so only pressing Logon is left to do; read by
	 * setTextFocus.
	 */
	private boolean setFocusToLogonButton = false;
	
	/**
	 * Buttons and dialogs of the upgrade windows; they stay null until showUpgradeStatus or
	 * showUpgradeDetails builds them, so the identity checks in actionPerformed simply fail before
	 * then.
	 */
	private eSwingButton esbClose, esbDelete, esbDetails, esbCloseDet;
	private JDialog jUpd, jUpdDet;
	private String title = "Logon";

	public front( ) {
		gb = new GridBagLayout( );
		gc = new GridBagConstraints( );
		
	}
	
	public front( LxPortal applet ) {			
		gb = new GridBagLayout( );
		gc = new GridBagConstraints( );
		try {
			parentApplet = applet;			
			ht = LxPortal.loginHeight;
			wt = LxPortal.loginWidth;
			color = LxPortal.loginColor;
			// Only the height is tested for zero; a non-zero height keeps the width from the same
			// source.
			if ( ht==0 ) {
				ht = LxPortal.portalHeight;
				wt = LxPortal.portalWidth;
				if ( ht==0 ) {
					ht = 420;
					wt = 695;
				}
			}			
			Dimension dim = new Dimension( wt, ht );
			this.setSize( dim );
			this.setMinimumSize( dim );
			this.setPreferredSize( dim );

			setFocusToLogonButton = false;
			// The cookie holds the user name, then '$', then the stored password; a value with no
			// '$' is a user name alone.
			String sCookie = Cookies.getCookies( applet, "profilename" );
			if ( sCookie != null && sCookie.trim( ).length( )>0 ) {							
				int idx = sCookie.indexOf( "$" );
				// idx>0 needs a non-empty name before '$'; a cookie starting with '$' is taken
				// whole as the user name.
				if ( idx>0 ) {
					cookiePassword = sCookie.substring( idx+1 );
					// A "#!" prefix marks a value written by codedPassword: it is Base64-decoded,
					// and a trailing "!#" followed by a leading part of passwordSuffix is cut off.
					// Example: "abc" was stored as "abc!#a1B2"; lastIndexOf gives k=3, "a1B2" is a
					// prefix of the suffix, so "abc" remains. Without the prefix, the text after
					// '$' is used as is.
					if ( cookiePassword.startsWith( "#!" ) ) {
						cookiePassword = new String( MimeEncoder.decodeB64( cookiePassword.substring( 2 ) ) );
						int k = cookiePassword.lastIndexOf( "!#" );
						if ( k>0 && passwordSuffix.startsWith( cookiePassword.substring( k+2 ) ) ) {
							cookiePassword = cookiePassword.substring( 0, k );
						}
					}
					cookieUsername = sCookie.substring( 0, idx );					
					setFocusToLogonButton = true;
				} else {
					cookieUsername = sCookie;
				}
			}				
			
			mainPanel = new eSwingPanel( wt, ht, false );
			this.setBackground( color );
			this.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );			
			mainPanel.setBackground( color );
			userNameTF = new JTextField( );
			// The name is set before the document listener is added two lines below, so this fill
			// does not trigger insertUpdate and wipe the password restored on the next lines.
			userNameTF.setText( cookieUsername );
			userNameTF.addActionListener( this );
			userNameTF.getDocument( ).addDocumentListener( this );
			userLabel = new eSwingLabel( "User Name", 75, 23 );
			passwordLabel = new eSwingLabel( "Password", 75, 23 );
			textPassword = new JPasswordField( );
			textPassword.setFont( userNameTF.getFont( ) );
			textPassword.setText( cookiePassword );			
	
			// The splash side gets all but 125 pixels of the width; the 125-pixel column holds the
			// form built by initFormNew.
			dummy1 = new eSwingPanel( wt - 125, ht, false );			
			dummy2 = new eSwingPanel( 125, ht, false );
			dummy2.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 10 ) );
			dummy2.setBackground( color );
			
			// Runs after the fields and dummy2 exist, since it lays the fields into mainPanel and
			// adds mainPanel to dummy2.
			initFormNew( cookiePassword );
			logonButton.addActionListener( this );
			textPassword.addActionListener( this );
			textPassword.addKeyListener( this );
			userNameTF.setToolTipText( "Enter user name for " + LxPortal.sPortalName + " Portal") ;
			textPassword.setToolTipText( "Enter password for user" );
			logonButton.setToolTipText( "Logon to " + LxPortal.sPortalName + " Portal") ;
	
			img = LxPortal.loadImage( "/html/splashscreen.jpg" );			
			imgLbl.setIcon( new ImageIcon( img ) );
			imgLbl.setBackground( color );
			imgLbl.setOpaque( true );			
			dummy1.setLayout( new BorderLayout( ) );
			dummy1.add( imgLbl );

			JPanel jpOne = new JPanel( new BorderLayout( ) );
			jpOne.setOpaque( true );
			jpOne.add( dummy1, BorderLayout.WEST );
			jpOne.add( dummy2, BorderLayout.EAST );
			this.add( jpOne, BorderLayout.CENTER );

		} catch ( Exception e ) {						
			// Any failure while building is only reported; the panel keeps whatever parts were
			// added before the failure.
			MessageDialog.okMessage( LxPortal.sPortalName + " Logon", "Exception: " + e.getLocalizedMessage( ) );			
		}
	}
	
	/**
	 * Sets the size and pins the panel at the origin through both this class and JPanel, then
	 * repaints.
	 */
	public void Disable_setSize( int wt, int ht ) {
		super.setSize( wt, ht );
		super.setBounds( 0, 0, wt, ht );
		this.setSize( wt, ht );
		this.setBounds( 0, 0, wt, ht );
		this.repaint( );
	}
	
	/**
	 * Upgrade-dialog buttons are handled first, each ending the call. Any other event snapshots
	 * the fields and logs on only when the action command equals "Logon", ignoring case. A
	 * JTextField's action command defaults to its text, so Enter in the user field starts a logon
	 * only if the typed text is itself "Logon"; Enter in the password field is served by
	 * keyPressed.
	 */
	public void actionPerformed( ActionEvent ae ) {	
		
		if ( ae.getSource( ) == esbClose ) {		
			jUpd.setVisible( false );
			jUpd.dispose( );
			return;
		}
		if ( ae.getSource( ) == esbCloseDet ) {		
			jUpdDet.setVisible( false );
			jUpdDet.dispose( );
			return;
		}
		if ( ae.getSource( ) == esbDelete ) {
			int ans = MessageDialog.yesNoMessage( "Delete Upgrade Results", "Do you want to delete the results file permanently?" );
			// 0 is taken as yes; the button is then disabled so the delete cannot be requested
			// twice while the dialog stays open.
			if ( ans==0 ) {
				esbDelete.setEnabled( false );
				LxPortal.lxmpLogin.DeleteUpdateStatus( );				
			}
			return;
		}
		if ( ae.getSource( ) == esbDetails ) {			
			// Asked with "1" here and with "0" in login; a null answer disables Details so the
			// empty request is not repeated.
			String name[] = LxPortal.lxmpLogin.GetUpdateStatus( "1" );
			if ( name==null ) {
				esbDetails.setEnabled( false );
				MessageDialog.okMessage( "Show Upgrade Details", "No details available." );
			} else {
				showUpgradeDetails( name );
			}
			return;
		}	
		
		
		String sCmd = ae.getActionCommand( );			
		enteredProfile = userNameTF.getText( ).trim( );
		
		passwordText = new String( textPassword.getPassword( ) );	
		
		if ( sCmd.equalsIgnoreCase( "Logon" ) ) {
			// These two LxPortal flags are reset only on this button path; the Enter path in
			// keyPressed calls login without resetting them.
			LxPortal.mailOption = -1;			
			LxPortal.logFileRenamed = false;
			login( );
			return;
		}		
	}
	
	public void changedUpdate( DocumentEvent e ) {	
	}
		
	// passwords shorter than 10 characters are padded with the marker and cut to 9 characters
	private String codedPassword( String oldPassword ) {
		String s = oldPassword;
		if ( s.length( )<10 ) {
			s = s + "!#" + passwordSuffix;
			s = s.substring( 0, 9 );
			if ( s.endsWith( "!" ) ) {
				s = s + "#";
			}
		}
		return "#!" + MimeEncoder.encodeB64( s.getBytes( ) );
	}
		
	/**
	 * Lays out the help icon, labels, fields, save box and Logon button in one column of
	 * mainPanel, one GridBag row each from 0 to 6, then places mainPanel in dummy2. The fields and
	 * the button share a fixed 75 by 23 size.
	 */
	private void initFormNew( String cookiePassword ) {		
		mainPanel.setLayout( gb );		
		// Replaces the "User Name" text given at construction.
		userLabel.setText( "User ID" );		
		Dimension dim = new Dimension( 75, 23 );
		userNameTF.setMaximumSize( dim );
		userNameTF.setMinimumSize( dim );
		userNameTF.setPreferredSize( dim );
		textPassword.setMaximumSize( dim );
		textPassword.setMinimumSize( dim );
		textPassword.setPreferredSize( dim );
		logonButton.setMaximumSize( dim );
		logonButton.setMinimumSize( dim );
		logonButton.setPreferredSize( dim );
		logonButton.setText( "Logon" );
		
		rememberBox = new eSwingCheckBox( "Save Password", false );		
		rememberBox.setToolTipText( "Password will be remembered " );
		rememberBox.setBackground( color );
		if ( cookiePassword != null ) {
			rememberBox.setSelected( true );			
		}
		
		img = LxPortal.loadImage( "/html/help16.gif" );
		imgHlp = new JLabel( "" );			
		imgHlp.setSize( 30, 20 );		
		imgHlp.setIcon( new ImageIcon(img) );
		imgHlp.setBackground( color );			
		imgHlp.setOpaque( true );
		imgHlp.setToolTipText( "View help pages ");
		imgHlp.addMouseListener( new helpListener( this ) );			
		// Anchor 13 is GridBagConstraints.EAST; the 155-pixel bottom inset leaves a gap between
		// the help icon and the user label below it.
		setGbConstraints( imgHlp, gc, 0, 13, new Insets( 0, 0, 155, 25 ), 0 );		
		mainPanel.add( imgHlp );		
		
		// Anchor 17 is GridBagConstraints.WEST, so the remaining rows line up on the left; ipadx
		// 35 widens both text fields beyond their 75-pixel size.
		setGbConstraints( userLabel, gc, 1, 17, new Insets( 0, 6, 0, 0 ), 0 );
		mainPanel.add( userLabel );
		setGbConstraints( userNameTF, gc, 2, 17, new Insets( 0, 6, 5, 0), 35 );
		mainPanel.add( userNameTF );
		
		setGbConstraints( passwordLabel, gc, 3, 17, new Insets( 0, 6, 0, 0 ), 0 );
		mainPanel.add( passwordLabel );		
		setGbConstraints( textPassword, gc, 4, 17, new Insets( 0, 6, 5, 0), 35 );
		mainPanel.add( textPassword );
		
		setGbConstraints( rememberBox, gc, 5, 17, new Insets( 0, 6, 15, 0 ), 30 );
		mainPanel.add( rememberBox );		
		
		setGbConstraints( logonButton, gc, 6, 17, new Insets( 10, 6, 0, 0 ), 0 );		
		mainPanel.add( logonButton );
		dummy2.add( mainPanel );		
	}
	
	public void insertUpdate( DocumentEvent e ) {	
		// Any insertion into the user name clears the password, so a password restored from the
		// cookie or typed for one user is not sent for another.
		if ( e.getDocument( ) == userNameTF.getDocument( ) ) {
			textPassword.setText( "" );			
		}
	}
	
	public void keyPressed( KeyEvent ke ) {
		// A fresh snapshot is taken on every key press in the password field, not only on Enter,
		// so login sees the fields as they stand when Enter arrives.
		if ( ke.getSource( ) == textPassword ) {						
			enteredProfile = userNameTF.getText( ).trim( );		
			passwordText = new String( textPassword.getPassword( ) );
			if ( ke.getKeyCode( )==KeyEvent.VK_ENTER) {
				login( );
			}
		}
	}
	
	public void keyReleased( KeyEvent ke ) {		
	}
	
	public void keyTyped( KeyEvent ke ) {
	}
	
	/**
	 * Extends JLabel but is only registered as a mouse listener on imgHlp and never added to the
	 * layout.
	 */
	static class helpListener extends JLabel implements MouseListener {
		
		front owner;
		
		helpListener( front owner ) {
			this.owner = owner;
		}
		
		public void mouseClicked( MouseEvent he ) {			
			// Only a single plain left click opens help; getModifiers must equal BUTTON1_MASK
			// exactly, so a click with Shift or Ctrl held is ignored.
			if ( he.getModifiers( )==InputEvent.BUTTON1_MASK && he.getClickCount( )==1 ) {
				LsTopMenu.doHelp( "help/index.html", null, "_blank" );
			}						
		}
		
		public void mouseEntered( MouseEvent he) {			
		}
		
		public void mouseExited( MouseEvent he ) {			
		}
		
		public void mousePressed( MouseEvent le ) {			
		}

		public void mouseReleased( MouseEvent he ) {			
		} 	    
	}
	
	
	public void removeUpdate( DocumentEvent e ) {		
		// Same rule as insertUpdate for deletions, so editing the name in either direction empties
		// the password field.
		if ( e.getDocument( ) == userNameTF.getDocument( ) )  {
			textPassword.setText( "" );			
		} 
	}	
	
	/**
	 * Validates the snapshot, logs on through LxPortal.userManagerLogin, and on success stores
	 * profile, user ID and cookie and loads the portal. Each failure shows a message and returns.
	 */
	private void login( ) {
		// Set before validation, so it stays false even when the checks below return early.
		LxPortal.ISLOGGEDOUT = false;			
		LsPars.setDebug(false);

		if ( enteredProfile.length( ) < 1 ) {
			MessageDialog.okMessage( "Please specify user name." );
			userNameTF.requestFocus( );
			return;
		} else if ( passwordText.length( ) <=0 ) {
			MessageDialog.okMessage( "Please specify password." );
			textPassword.setText( "" );
			textPassword.requestFocus( );
			return;
		}
		try {
			parentApplet.openLoginConnection( );			
			// "0" marks the first attempt; a null result means refusal, and getErrorCode tells
			// why.
			String userID = LxPortal.userManagerLogin.login( enteredProfile, passwordText, "0" );			
			if ( userID == null ) {
				int err = LxPortal.userManagerLogin.getErrorCode( );
				String errMesg;
				switch ( err ) {
				case 68:
					errMesg = "Please specify all mandatory fields.";
					break;
				case 72:
					errMesg = "Please specify correct user name.";
					break;
				case 73:
					errMesg = "Please specify correct password.";
					break;
				// The text ends with "of user ", so the profile name appended in the dialog
				// completes the sentence.
				case 69:	// user already logged in
					errMesg = LxPortal.userManagerLogin.getErrorString( );
					errMesg += ".\nDo you still want to login ? Doing so can corrupt settings of user ";
					break;
				case 76:	// license problem
					errMesg = UserManager.getErrorMesg( 76 );
					LxmpUtils.ConsMesg( "Login for user " + this.enteredProfile + " refused - " + LxPortal.userManagerLogin.getErrorDetails( ) );
					break;
				default:
					errMesg = "Error from login into server components.";
					break;
				}
				// Only code 69 can be overridden: a yes answer (0) repeats the login with "1", and
				// that result replaces userID. Any other code, or a no answer, ends the call here.
				if ( err==69 ) {					
					if ( MessageDialog.yesNoMessage( title, errMesg + this.enteredProfile ) == 0 ) {						
						userID = LxPortal.userManagerLogin.login( enteredProfile, passwordText, "1" );
						if ( userID==null ) {
							MessageDialog.okMessage( "Forced login failed [" + LxPortal.userManagerLogin.getErrorString( ) + "]." );
							return;
						}
					} else {
						return;
					}
				} else {
					MessageDialog.okMessage( errMesg );		
					return;
				}				
			}							
			
			boolean licenseInvalid = false;
			// A leading '!' in the returned ID flags an invalid license. It is stripped and
			// remembered so the admin user sees a dialog later, while other users only get a
			// console line.
			if ( userID.startsWith( "!" ) ) {
				licenseInvalid = true;
				userID = userID.substring( 1 );
				if ( this.enteredProfile.equals( "admin" ) ) {
				} else {					
					LxmpUtils.ConsMesg( "Login for user " + this.enteredProfile + " without valid license" );
				}				
			}
			
			boolean isLocalHost = true;
			// A host given as localhost or as an IP address is replaced in sHostName by the name
			// the server reports, and lxmpLogin is switched to that name when the two differ.
			if ( LxPortal.HOSTNAME.equalsIgnoreCase( "localhost" ) ) {
			} else {
				isLocalHost = LxmpUtils.looksLikeIP( LxPortal.HOSTNAME );
			}
			if ( isLocalHost ) {
				String svr = LxPortal.lxmpLogin.getServerName( );
				if ( svr!=null ) {					
					LxPortal.sHostName = svr;
					String xx = LxPortal.lxmpLogin.getHostName( );
					if ( xx.equals( svr ) ) {
					} else {
						LxPortal.lxmpLogin.setHostName( svr );
					}
				}				
			}
			
			// From here the login counts as successful; these statics are set before initParams
			// and loadPortal run.
			LxPortal.PROFILE = enteredProfile;			
			LxPortal.USERID = userID;
			LxPortal.initParams( );
			logged_in = true;
			String strCookie = enteredProfile;
			// The cookie always keeps the user name. With Save Password ticked it also keeps the
			// coded password after '$', in the layout the constructor reads back; otherwise the
			// password field is emptied.
			if ( rememberBox.isSelected( ) ) {
				strCookie += "$" + codedPassword( passwordText );
				cookieUsername = enteredProfile;
			} else {
				textPassword.setText( "" );
			}
			Cookies.setCookies( parentApplet, "profilename", strCookie, 100 );
			parentApplet.loggedOn = true;			
			parentApplet.loadingFlg = parentApplet.loadPortal( );
			
			LxPortal.serverDirectory = LxPortal.lxmpLogin.getPWD( );
			String s = LxmpUtils.getVersionInfo( LxPortal.lxmpLogin, 2 );
			if ( s!=null ) {				
				LxPortal.setVersionDetails( s );
			}
			Cookies.setDocTitle( parentApplet, LxPortal.sPortalTitle + " - User: " + enteredProfile + " - Server: " + LxPortal.sHostName + " - Port: " + LxPortal.HOSTPORT );
			
			// Only the admin profile sees upgrade results and the license warning.
			// showUpgradeStatus opens a modal dialog, so the license message waits until that
			// dialog is closed.
			if ( LxPortal.PROFILE.equals( "admin" ) ) {
				String name[] = LxPortal.lxmpLogin.GetUpdateStatus( "0" );
				if ( name!=null ) {
					showUpgradeStatus( name );			
				}				
				if ( licenseInvalid ) {
					MessageDialog.okMessage( "License Incorrect", 
						UserManager.getErrorMesg( 76 ) + 
						"\n- Check for updates.\n- Load updates and install (when applicable)." + 
						"\n- Finally, generate a new license." );
				}				
			}						
		
		} catch( UnknownHostException e ) {
			// Host lookup failures get a connection hint naming the host and port.
			MessageDialog.okMessage( "Unable to make socket connection to " + LxPortal.HOSTNAME + ":" + LxPortal.HOSTPORT + "\n" +
					"Make sure that you are working online and verify that server components are running." );
			
		} catch( JHLException e1 ) {	
			// JHL errors are written to the portal log and shown; a null message falls back to a
			// text naming this method.
			String msg = e1.getMessage( );
			if ( msg==null ) {
				msg = "front.login [JHL exception]";
			}
			LxPortal.writeLog( this, msg, 8 ); 
			MessageDialog.okMessage( msg );
		} catch( Exception e2 ) {
			// Other exceptions print a stack trace and show their message, with the same kind of
			// fallback for null.
			String sErr = e2.getLocalizedMessage( );
			if ( sErr==null ) {
				sErr = "front.login [exception]";
			}				
			e2.printStackTrace( );
			MessageDialog.okMessage( sErr );			
		}
	}	
	
	public void passwordChanged( String s ) {
		// The field and cookie change only when Save Password is ticked. The new password is
		// paired with enteredProfile from the last snapshot.
		if ( rememberBox.isSelected( ) ) {
			textPassword.setText( s );
			Cookies.setCookies( parentApplet, "profilename", enteredProfile + "$" + codedPassword( s ), 100 );
		}
	}	
	
	/**
	 * Every component goes to column 0, row y, with no stretching and the given anchor, insets and
	 * horizontal padding. The shared gc is overwritten on each call; GridBagLayout.setConstraints
	 * stores a copy, so earlier components keep their own settings.
	 */
	private void setGbConstraints( Component c, GridBagConstraints gc, int y, int anchor, Insets insets, int padx ) {
		gc.gridx = 0; 
		gc.gridy = y;
		gc.gridwidth = 1; 
		gc.gridheight = 1;
		gc.weightx = 0.0; 
		gc.weighty = 0.0;			
		gc.anchor = anchor;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = insets;		
		gc.ipadx = padx; 
		gc.ipady = 0;			
		gb.setConstraints( c, gc );	
	}
	
	public void setStatus( String s ) {		
	}
	
	/**
	 * Focus goes to Logon when the cookie held a password, else to an empty user field, else to
	 * the password field. The password field is created after the user field, so a non-null
	 * password field means both exist.
	 */
	public void setTextFocus( ) {
		if ( setFocusToLogonButton ) {
			logonButton.requestFocus( );
			return;
		}
		
		if ( textPassword==null ) {
			return;
		}
		if ( userNameTF.getText( ).trim( ).length( )<=0 ) {
			userNameTF.requestFocus( );			
		} else {			
			textPassword.requestFocus( );			
		}
	}
	
	/**
	 * Joins the lines with newlines and shows them in a modal dialog opened from the
	 * upgrade-result window's Details button; an empty result returns without a dialog.
	 */
	private void showUpgradeDetails( String name[] ) {
		String sMesg = "";
		int wt = 580;
		int ht = 450;
		int policy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
		for ( int n=0; n<name.length; n++ ) {
			if ( sMesg.length( )>0 ) {
				sMesg += "\n";
			}
			sMesg += name[n];
		}		
		int k = sMesg.length( )-1;
		if ( k<0 ) {
			return;
		}		
		// Joining adds no trailing newline itself, so one appears only when the last line ended in
		// one. It is cut, and text that was nothing but that newline shows no dialog.
		if ( sMesg.charAt( k )=='\n' ) {
			sMesg = sMesg.substring( 0, k );
			if ( sMesg.length( )<=0 ) {
				return;
			}
		}
		// Height grows 15 pixels per line from 110, with a floor of 150 and a cap of 450; below
		// 450 the vertical scrollbar shows only when needed. Example: 4 lines give 170, so the
		// dialog is 170 high with a 95-pixel text area (170 - 75). 30 lines give 560, capped at
		// 450 with the bar always shown.
		int y = 110 + name.length*15;
		if ( y<150 ) {
			y = 150;
		}
		if ( y < ht ) {
			ht = y;
			policy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		}
		jUpdDet = new JDialog( JOptionPane.getFrameForComponent( jUpd ), true );		
		jUpdDet.setTitle( "Upgrade Details" );		
		JTextArea jta = new JTextArea( sMesg );
		jta.setEditable( false );
		JScrollPane jsp = new JScrollPane( jta ); 
			jsp.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED ); 
			jsp.setVerticalScrollBarPolicy( policy ); 
			jsp.setPreferredSize( new Dimension( wt-20, ht-75 ) ); 			
		JPanel jp1 = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5, 5 ) );	// bottom control panel		
		esbCloseDet = new eSwingButton( "Close" ); esbCloseDet.setToolTipText( "Close window" ); esbCloseDet.addActionListener( this );
		jp1.add( esbCloseDet );	
		JPanel jp2 = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5 ) ); jp2.add( jsp );		
		Container cnt = jUpdDet.getContentPane( );
		cnt.setLayout( new BorderLayout( 10, 10 ) );
		jUpdDet.setSize( wt, ht );			
		jUpdDet.setResizable( false );
		cnt.add( jp2, BorderLayout.CENTER );
		cnt.add( jp1, BorderLayout.SOUTH );
		jUpdDet.setLocationRelativeTo( jUpd );
		jUpdDet.setVisible( true );
	}
	
	/**
	 * Uses the same text and sizing steps as showUpgradeDetails, but adds Details, Delete and
	 * Close buttons. The dialog is owned by LxPortal.parentFrame and placed by
	 * LxPortal.setDialogLocation. It is modal, so login does not continue until it is closed.
	 */
	private void showUpgradeStatus( String name[] ) {
		String sMesg = "";
		int wt = 580;
		int ht = 450;
		int policy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
		for ( int n=0; n<name.length; n++ ) {
			if ( sMesg.length( )>0 ) {
				sMesg += "\n";
			}
			sMesg += name[n];
		}		
		int k = sMesg.length( )-1;
		if ( k<0 ) {
			return;
		}
		if ( sMesg.charAt( k )=='\n' ) {
			sMesg = sMesg.substring( 0, k );
			if ( sMesg.length( )<=0 ) {
				return;
			}
		}
		int y = 110 + name.length*15;
		if ( y<150 ) {
			y = 150;
		}
		if ( y < ht ) {
			ht = y;
			policy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		}
		jUpd = new JDialog( LxPortal.parentFrame, true );
		jUpd.setTitle( "Upgrade Result" );		
		JTextArea jta = new JTextArea( sMesg );
		jta.setEditable( false );
		JScrollPane jsp = new JScrollPane( jta ); 
			jsp.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED ); 
			jsp.setVerticalScrollBarPolicy( policy ); 
			jsp.setPreferredSize( new Dimension( wt-20, ht-75 ) ); 			
		JPanel jp1 = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5, 5 ) );	// bottom control panel		
		// Fresh buttons are created for each dialog and registered with this panel;
		// actionPerformed recognises them by identity through these fields.
		esbClose = new eSwingButton( "Close" ); esbClose.setToolTipText( "Close window" ); esbClose.addActionListener( this );
		esbDelete = new eSwingButton( "Delete" ); esbDelete.setToolTipText( "Delete upgrade result file" ); esbDelete.addActionListener( this );
		esbDetails = new eSwingButton( "Details" ); esbDetails.setToolTipText( "Show detailed log file" ); esbDetails.addActionListener( this );
		jp1.add( esbDetails );
		jp1.add( esbDelete );
		jp1.add( esbClose );
		JPanel jp2 = new JPanel( new FlowLayout( FlowLayout.CENTER, 5, 5 ) ); jp2.add( jsp );		
		Container cnt = jUpd.getContentPane( );
		cnt.setLayout( new BorderLayout( 10, 10 ) );
		jUpd.setSize( wt, ht );			
		jUpd.setResizable( false );
		cnt.add( jp2, BorderLayout.CENTER );
		cnt.add( jp1, BorderLayout.SOUTH );
		LxPortal.setDialogLocation( jUpd );		
		jUpd.setVisible( true );
	}	
	
	/**
	 * Double-buffers painting: the off-screen image is rebuilt only when it is missing or the
	 * panel size has changed, paint draws into it, and the finished image is copied to the screen
	 * in one step.
	 */
	public void update( Graphics g ) {		
		// Check size
		if ( ( offScreenBuffer == null ) || 
		         ( offScreenBuffer.getWidth( this ) != this.getSize( ).width ) || 
		         ( offScreenBuffer.getHeight( this ) != this.getSize( ).height ) ) {
		    offScreenBuffer = null;
		    offScreenBuffer = this.createImage( this.getSize( ).width, this.getSize( ).height );
		}
		Graphics osg = offScreenBuffer.getGraphics( );
		if ( osg != null ) {
			paint( osg );
		}
		// Copy to active graphics
		g.drawImage( offScreenBuffer, 0, 0, this );
	}

	public void windowActivated( WindowEvent we ) {	
	}
	
	public void windowClosed( WindowEvent we ) {		
	}
	
	public void windowClosing( WindowEvent we ) {		
		// Moves focus back to the user field; the other window events are ignored.
		userNameTF.requestFocus( );		
	}
	
	public void windowDeactivated( WindowEvent we ) {		
	}
	
	public void windowDeiconified( WindowEvent we ) {		
	}	
	
	public void windowIconified( WindowEvent we ) {		
	}
	
	public void windowOpened( WindowEvent we ) {		
	}
	
}
