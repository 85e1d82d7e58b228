/*
 * About dialog showing the portal name and version, up to two license lines and a background
 * image, with buttons for server and Java details. The constructor only creates the components;
 * initDialog must run next to fetch /lic.txt, lay everything out with absolute bounds and register
 * listeners, and showDialog then makes the dialog visible. actionPerformed serves all three
 * buttons by their action command.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * this class provide the dialog for About menu item
 * in this dialog this also shows the license regarding portal.
 */

public class EllesHelp extends BaseClass 
		implements ActionListener
{
    javax.swing.JTextPane JTextPane2;
    javax.swing.JLabel JLabel1;
    eSwingButton button1;
    eSwingButton button2;
    eSwingButton button3;
    javax.swing.border.EtchedBorder etchedBorder1;
    java.awt.Image img;
    private LxmpConnection lxmp;
	private getFilefromServer getFile ;
	private int retVal;
	// coordinates for the Dialog Box..
	private static final int x1pos = 198;
	/**
	 * Buttons are 95 pixels wide and placed 107 apart at 198, 305 and 412, leaving a 12-pixel gap
	 * between them.
	 */
	private static final int x2pos = 305;
	private static final int x3pos = 412;
	private static final int ypos = 242;
	private static final int xLblSiz = 563;
	private static final int yLblSiz = 375;
	private static final int xSiz = 565;
	private static final int xTxt = 125;
	private static final int yTxt = 120;
 	/**
	 *  create the component of frame.
	 */
    public EllesHelp()
	{
	 	super( LxPortal.parentFrame, "About " + LxPortal.sPortalTitle );
		button1 = new eSwingButton("OK",95,23);
		button2 = new eSwingButton("Server Info",95,23);
		button3 = new eSwingButton("Java Info",95,23);
	 	JTextPane2 = new javax.swing.JTextPane();
		etchedBorder1 = new javax.swing.border.EtchedBorder();
	 	JLabel1 = new javax.swing.JLabel();
    }

  
	/**
	 * OK disposes the dialog; the other two commands build a text and show it in a message box
	 * titled like this dialog.
	 */
	public void actionPerformed( java.awt.event.ActionEvent actionEvent)
	{
		String cmd = actionEvent.getActionCommand();	
		if(cmd.equalsIgnoreCase("OK"))
		{
  			dispose();
			return ;
		}
		String s = null;

		if(cmd.equalsIgnoreCase("Server Info"))
		{
			String st = Parameters.getOStype();
			
			s = "Server: " + LxPortal.sHostName  + "\nPort: " + LxPortal.HOSTPORT;
			if( LxPortal.serverDirectory != null)
				s = s + "\nDirectory: " + LxPortal.serverDirectory ;
			s = s + "\nOS: " + st;
		}
		else if(cmd.equalsIgnoreCase("Java Info"))
		{
			String vals[] = ( new jvm() ).getJavaDetails();
			s = "";

			if( vals[0] != null )
			{
				s = s + "JVM Version: " + vals[0];
				// The bracketed part is left out when it is missing or starts with "??".
				if( vals[1] != null && !vals[1].startsWith("??"))
					s = s + " [" + vals[1] + "]";
			}
			if( vals[2] != null )
			{
				// Adds a line break only if a JVM line came first, so the JRE line never opens the
				// text with a blank line.
				if( s.length() > 0 )
					s = s + "\n";
				s = s + "JRE Version: " + vals[2];
				if( vals[3] != null )
					s = s + "\nJava Class Version: " + vals[3];
			}
		}
		if( s != null )
		{
			MessageDialog.okMessage( super.getTitle(), s );	
			// Moves focus back to the OK button after the message box closes.
			getContentPane().requestFocus();
			button1.requestFocus();
		}
	}
	private String getLicenceText()
	{
		Vector v = getFile.getfileLines();
		// Needs at least two lines; with fewer, no license text is added.
		if( v.size() < 2 ) return "";

		String s1, s2;
		s1  = (String)v.elementAt(0);
		s2  = (String)v.elementAt(1);
		String s = "\n   " + s1 + "\n   " + s2;
		return s;		
	}
    
	public void initDialog() 
	{
    	
		Image img = LxPortal.loadImage("/html/aboutlogo.jpg");
		lxmp = new LxmpConnection();
		getFile = new getFilefromServer(lxmp);
		retVal = getFile.getFil("/lic.txt");
		getContentPane().setLayout( null );
		this.setSize( xSiz, 400 );
		LxPortal.setDialogLocation(this);
		this.setResizable( false );

		button1.addActionListener(this);
		button1.setBounds( x1pos,ypos,95,23 );
		getContentPane().add( button1 );
		button2.addActionListener(this);
		button2.setBounds(x2pos,ypos,95,23);
		button2.setToolTipText("Display some " + LxPortal.sPortalName + " server information"); 
		getContentPane().add( button2 );
		button3.addActionListener(this);
		button3.setBounds(x3pos,ypos,95,23);
		button3.setToolTipText("Display some Java engine details" ); 
		getContentPane().add( button3 );
	
		String s = "\n   " + LxPortal.sPortalName + " v." + LxPortal.sPortalFullVersion + "\n";
		// License lines are appended only when getFil returns 0.
		if( retVal == 0)
		{
			String s3 = getLicenceText();
			s = s + s3;
		}
		java.awt.Font font = new java.awt.Font("Dialog", 0, 11);
    	JTextPane2.setFont( font );
		JTextPane2.setBorder( etchedBorder1 );
		JTextPane2.setText( s );
		JTextPane2.setOpaque( true );
		JTextPane2.setEditable( false );
		// The text pane is 433 by 112 pixels (175+250+8 by 84+24+4).
		JTextPane2.setBounds( xTxt, yTxt, 175+250+8, 84+24+4 );
		JTextPane2.setBackground(Color.white);
		getContentPane().add( JTextPane2 );
		JLabel1.setBounds( 0, 0, xLblSiz, yLblSiz );
		javax.swing.ImageIcon icon = new javax.swing.ImageIcon(img);
		JLabel1.setIcon( icon );
		// With a null layout, components added first are drawn on top, so adding this full-size
		// image label last keeps it behind the buttons and the text pane.
		getContentPane().add( JLabel1 );
	}

	public void showDialog()
	{
		this.setVisible( true );
	}
}
