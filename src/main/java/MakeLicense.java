/*
 * Runs a three-step license request wizard inside the portal desktop: an introduction card, a
 * proxy settings card and a secure-site login card, stacked in a CardLayout with the last two
 * built by SecureWeb. Back and Next enable or disable each other so navigation stays within the
 * three cards. Create, placed on the last card, checks the login fields and then requests the
 * license through the shared LxmpConnection. init must run first because it opens that connection
 * and builds every component the handlers use; destroy closes the connection and re-enables tool
 * 6, which init disabled.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MakeLicense
	extends eSwingApplet
	implements ActionListener
{
	private SecureWeb WebServer;
	private LxmpConnection lxmpObject;
	private eDesktopListener edtl;
	private Container cPane;
	private Container conPane;
	private Frame frame;
	private Frame fr;
	/**
	 * Holds the portal cursor to put back after a license request; it is non-null only while a
	 * request is pending, which lets destroy restore it if the wizard is closed mid-request.
	 */
	private Cursor myCursor = null;
	private static final String sMesgTitle = "Request License";
	private static final int BTN_PANEL_H = 35;
	private eSwingButton btnNext;
	private eSwingButton btnBack;
	private eSwingButton btnClose;
	private eSwingButton btnCreate = new eSwingButton("Create");
	private eSwingPanel panelMain;
	private JPanel Sub1Pnl;
	private CardLayout cardlayout;
	private JComponent[] Screen = new JComponent[4];
	private int AppWidth, AppHeight;
	private JPanel btnPanel;


	public MakeLicense()
	{
	}



	public void actionPerformed(ActionEvent evt)
	{
		if ( evt.getSource() == btnCreate )
		{
			if ( !WebServer.checkLoginFields() )
				return;
			// run the request later so the wait cursor and disabled buttons are shown first
			myCursor = LxPortal.LxCursor;
			fr.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			btnCreate.setEnabled(false);
			btnClose.setEnabled(false);
			btnBack.setEnabled(false);
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					obtainLicense();
				}
			});
		}
		else if ( evt.getSource() == btnNext )
		{
			// Leaving the proxy card lands on the last card, so the proxy settings must pass
			// validation first, and Next is disabled because no card follows.
			if ( Screen[1].isShowing() )
			{
				if ( !WebServer.validateProxy() )
					return;
				btnNext.setEnabled(false);
			}
			// Any forward move leaves the first card, so Back becomes usable.
			btnBack.setEnabled(true);
			cardlayout.next(Sub1Pnl);
		}
		else if ( evt.getSource() == btnBack )
		{
			// Stepping back from the proxy card returns to the first card, where there is nothing
			// further back.
			if ( Screen[1].isShowing() )
				btnBack.setEnabled(false);
			btnNext.setEnabled(true);
			cardlayout.previous(Sub1Pnl);
		}
		else if ( evt.getSource() == btnClose )
		{
			// Asks the desktop listener to unload this applet's content by its index.
			edtl.unloadContent(getIndex());
		}
	}



	/**
	 * Registers the three cards in order, so CardLayout next and previous walk intro, proxy and
	 * secure login, and Screen[1] is the card the navigation handlers test against. Create is
	 * handed to the secure screen to be placed there, and this class becomes its listener here.
	 */
	private void addCards(int iWidth, int iHeight)
	{
		ImageMsgPanel MsgPnl1 = new ImageMsgPanel(null, 
			"You will be guided through the process of requesting a license/registration.\n" +
			"Your name is requested and will be used to remember to whom the license belongs.\n" +
			"A server name of one of the secure sites (capable of generating the proper license request) is to be entered. Your credentials are necessary " +
			"to perform a login on one of the secure sites.\n\n" +
			"The system automatically adds other information such as the name and identification (if any) of the associated server", iWidth, iHeight);

		eSwingPanel LaunchPnl1 = new eSwingPanel(new BorderLayout(), false);
		LaunchPnl1.add(MsgPnl1,BorderLayout.CENTER);
		Screen[0] = LaunchPnl1;
		Sub1Pnl.add("Screen[0]",LaunchPnl1);

		Screen[1] = WebServer.makeProxyScreen(lxmpObject, iWidth, iHeight);
		Sub1Pnl.add("Screen[1]",Screen[1]);
		Screen[2] = WebServer.makeSecureScreen(lxmpObject, iWidth, iHeight, btnCreate);
		Sub1Pnl.add("Screen[2]",Screen[2]);

		btnCreate.addActionListener(this);
		cardlayout.first(Sub1Pnl);
	}



	public void destroy()
	{
		if ( myCursor != null )
		{
			fr.setCursor(myCursor);
			myCursor = null;
		}
		if (lxmpObject != null)
		{
			lxmpObject.closeServerEnd();
			lxmpObject.closeLxmpConnection();
			lxmpObject = null;
		}
		ToolObj.setToolEnabled(6, true);
	}

	
	
	public void init()
	{
		setStyle(sMesgTitle);
		fr = LxPortal.parentFrame;
		edtl = getDesktopListener();
		// Tool 6 stays disabled while this wizard is loaded; destroy re-enables it.
		ToolObj.setToolEnabled(6, false);
		try
		{
			lxmpObject = new LxmpConnection();
			lxmpObject.openLxmpConnection();
		}
		catch( Exception ee ) {}

		cPane = getContentPane();
		conPane = cPane;
		// Walks up the container tree to the enclosing Frame, the parent for SecureWeb and the
		// message dialogs; one is assumed to exist.
		while(!( conPane instanceof Frame ))
			conPane = conPane.getParent();
		frame = (Frame) conPane;
		cPane.setLayout(new BorderLayout());
		int iX = getBounds().x;
		int iY = getBounds().y;
		// Leaves a 10 pixel margin; e.g. a 600x400 applet gives AppWidth 590 and AppHeight 390, a
		// card area of 590x360 and cards of 550x355 passed to addCards.
		AppWidth = getBounds().width - 10;
		AppHeight = getBounds().height - 10;

		WebServer = new SecureWeb(frame, sMesgTitle, AppWidth, BTN_PANEL_H);

		panelMain = new eSwingPanel(new BorderLayout(5,10), false);
		panelMain.setBounds(iX, iY, AppWidth, (AppHeight - 0));

		Sub1Pnl = new eSwingPanel(AppWidth, (AppHeight - 30), true);
		cardlayout = new CardLayout(10,10);
		Sub1Pnl.setLayout(cardlayout);
		Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
		panelMain.add(Sub1Pnl,BorderLayout.CENTER);

		btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnPanel.setPreferredSize(new Dimension(AppWidth, 30));
		btnClose = new eSwingButton("Close");
		btnClose.setToolTipText("Click here to quit");
		btnClose.addActionListener(this);
		btnNext = new eSwingButton("Next");
		btnNext.setToolTipText("Activate next step");
		btnNext.addActionListener(this);
		btnBack = new eSwingButton("Back");
		// Starts disabled because the wizard opens on the first card.
		btnBack.setEnabled(false);
		btnBack.setToolTipText("Back to previous step");
		btnBack.addActionListener(this);
		btnPanel.add(btnBack);
		btnPanel.add(btnNext);
		btnPanel.add(btnClose);
		panelMain.add(btnPanel,BorderLayout.SOUTH);

		addCards(AppWidth - 40, AppHeight - 35);
		cPane.add(panelMain, BorderLayout.CENTER);
		WebServer.setInitialFocus();
	}



	public int myMsg(String sInput)
	{
		return MessageDialog.Message(frame, sInput,	sMesgTitle,	MessageDialog.PLAIN_MESSAGE, MessageDialog.MB_OK);
	}



	/**
	 * Performs the blocking license request on the event thread, then re-enables the buttons and
	 * restores the saved cursor before any message appears. On failure the text comes from the
	 * connection's error info, with a generic message when none is available.
	 */
	private void obtainLicense()
	{
		boolean bSuccess = WebServer.getLicense(lxmpObject);
		btnCreate.setEnabled(true);
		btnClose.setEnabled(true);
		btnBack.setEnabled(true);
		fr.setCursor(myCursor);
		myCursor = null;
		if ( bSuccess )
		{
			myMsg("License file has been created and validated.\nOther server components are started and available.");
		}
		else
		{
			String sMsg = "Unexpected error while creating license file.";
			LxmpError lxmpErr = lxmpObject.getErrorInfo();
			if ( lxmpErr != null )
			{
				sMsg = lxmpErr.Text;
				if ( lxmpErr.Code.equals("16") )
				{
					// For code 16 the text up to and including its first period is dropped; e.g.
					// "A. B" becomes " B", keeping the leading space.
					sMsg = sMsg.substring(sMsg.indexOf('.') + 1);
				}
				// Strips the 9-character "AUTO_UPD " prefix and capitalises the first letter, so
				// "AUTO_UPD new server components ..." becomes "New server components ..." and
				// gains a hint to run Automatic Update.
				if ( sMsg.startsWith("AUTO_UPD ") )
				{
					sMsg = sMsg.substring(9);
					String sFC = sMsg.substring(0, 1).toUpperCase();
					sMsg = sFC + sMsg.substring(1);
					if ( sMsg.startsWith("New server components ") )
						sMsg += "\nPlease execute Automatic Update first.";
				}
			}
			myMsg(sMsg);
		}
	}


}
