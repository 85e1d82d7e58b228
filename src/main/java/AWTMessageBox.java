/*
 * Shows AWT message dialogs with one centred line of text, and in one variant OK or OK/Cancel
 * buttons. Both Message overloads climb to the enclosing Frame, build a Dialog and widen the
 * static box width to fit the measured text. They then hand the dialog to setDialogSize, which
 * centres, sizes and shows it. All state is static, so width, mode and result are shared across
 * calls rather than kept per dialog.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AWTMessageBox 
{
	/**
	 * With aMode 1 a Cancel button is added; closing the window yields true only when the mode is
	 * 0.
	 */
	public static final int MB_OK = 0;
	public static final int MB_OKCANCEL = 1;
	
	public static final boolean MODAL = true;
	public static final boolean NON_MODAL = false;
	
	static int mMode;
	/**
	 * Result of the five-argument Message: OK sets it true, Cancel sets it false, and closing the
	 * window sets it true only in mode 0.
	 */
	static boolean OkCancel=true;
	private static String TOKEN = ";";

	private static int mBoxWidth=180;
	private static int mBoxHeight=120;
	private static final int defwidth=180;
	private static final int defheight=120;
	private static final int defx=350;
	private static final int defy=250;
	private static int padoffset=50;
	private static Label msgLabel = new Label(); // Label fuer FontDaten
	private static FontMetrics fm= msgLabel.getFontMetrics(new Font("Dialog", Font.PLAIN, 11));

	// Label, Button, Dialog und eigentliches Panel
	private static Dialog msg;

	/**
	 * Shows a modal box with only the text and no buttons; it closes through the window's close
	 * control, which disposes the static msg. The container must be a Frame or have one among its
	 * ancestors.
	 */
	public static void Message( Container container, String ssTitel, String ssMessageText )
    {
        while (! (container instanceof Frame ) ) container = container.getParent();
        msg = new Dialog((Frame) container, ssTitel, MODAL);
        msg.setResizable(false);

        eLabel msgLabel = new eLabel( ssMessageText );
        msgLabel.setAlignment( eLabel.CENTER );
        
        FontMetrics fmnow = msgLabel.getFontMetrics(msg.getFont());
        char ffc[] = ssMessageText.toCharArray();
        // Pixel width of the whole message in the dialog's font; a wider text widens the box.
        int aktbreite = fmnow.charsWidth(ffc, 0, ssMessageText.length());
        if (aktbreite>mBoxWidth)
        {
            mBoxWidth = aktbreite;
        }
        msgLabel.setBounds(0,0, mBoxWidth+10, fmnow.getHeight()+5);
        msg.add( msgLabel );
        msg.addWindowListener( new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeMessage();
            }
        });
 	
 		padoffset=50;
        setDialogSize(msg);
    }

	/**
	 * With bModal true, the setVisible call inside setDialogSize blocks until a button or the
	 * close control disposes the dialog, so the returned value is the user's choice. With bModal
	 * false, it returns at once with whatever OkCancel already holds. Exceptions are printed and
	 * OkCancel is still returned.
	 */
	public static boolean Message( Container container, String ssMessageText,
	                               String ssTitle, int aMode, boolean bModal ) 
	{
		try
		{
			mBoxWidth  = 180;
        	if (aMode==MB_OKCANCEL)  OkCancel = false;
       		mMode = aMode;

        	while (! (container instanceof Frame ) ) container = container.getParent();

       		final Dialog dMsg = new Dialog((Frame) container, ssTitle, bModal);
        	dMsg.addWindowListener( new WindowAdapter()
        	{
           		public void windowClosing(WindowEvent e)
           		{
        		    // mMode is read when the window closes, not captured per dialog.
        		    if (mMode == 0) OkCancel = true; else OkCancel = false;
            		dMsg.dispose();
				}
			});
			
       		eButton       msgBut   = null;
       		eButton msgBut1  = null;
    		Panel ButtonPanel= null;
    		Panel panel;

    		msgBut  = new eButton("OK");
       		msgBut1 = new eButton("Cancel");
       		panel  = new Panel(new BorderLayout());
       		Panel MessagePanel = new Panel( new FlowLayout( FlowLayout.CENTER ) );

        	eLabel msgLabel = new eLabel( ssMessageText );
        	msgLabel.setAlignment( eLabel.CENTER );
        
        	FontMetrics fmnow = msgLabel.getFontMetrics( dMsg.getFont());
        	char ffc[]        = ssMessageText.toCharArray();
        	int aktbreite     = fmnow.charsWidth(ffc, 0, ssMessageText.length() );
        
        	if (aktbreite>mBoxWidth)
        	{
        	     mBoxWidth = aktbreite;
       		}
        	msgLabel.setBounds(0,0, mBoxWidth+10, fmnow.getHeight()+5);

			ButtonPanel = new Panel();
           	msgBut.addActionListener(new ActionListener()
            {    
                public void actionPerformed(ActionEvent e) 
                {
                   OkCancel=true;
                   dMsg.dispose();
                }
           	});
          	ButtonPanel.add(msgBut);
    
 			// For MB_OK the Cancel button is created but never wired or shown.
 			if ( aMode == 1)
    		{                
  		      	msgBut1.addActionListener(new ActionListener() 
                {
                	public void actionPerformed(ActionEvent e) 
                	{
                		OkCancel = false;
                  		dMsg.dispose();
                  	}
     			});
    	 
        		ButtonPanel.add(msgBut1);
            }
 
        	MessagePanel.add( msgLabel );
        	panel.add( MessagePanel , BorderLayout.CENTER);
        	panel.add( ButtonPanel , BorderLayout.SOUTH);
        	dMsg.add( panel );
 		
        	padoffset=50;
	        if (mBoxWidth < 180) mBoxWidth = 180;
	        mBoxHeight  = 120;
    	    setDialogSize(dMsg);
	    }

	    catch (Exception e2)
	    {
		    e2.printStackTrace();
	    }

	    return OkCancel;
    }

	private static void closeMessage()
	{
		msg.setVisible(false);
	   	msg.dispose();
	}

	 private static void setDialogSize(Dialog dlg) 
	 {
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		// Centres on mBoxWidth rather than on the padded width. Example: on a 1920x1080 screen,
		// mBoxWidth 180 and height 120 give x 870, y 480 and a 230 by 120 dialog.
		int cw = (screenSize.width-mBoxWidth)/2;
		int ch = (screenSize.height-mBoxHeight)/2;
		if (defwidth>mBoxWidth)
			dlg.setBounds(cw, ch, defwidth+padoffset, mBoxHeight);
		else
			dlg.setBounds(cw, ch, mBoxWidth+padoffset, mBoxHeight);
		dlg.setResizable(false);
		dlg.setVisible(true);
  }
}
