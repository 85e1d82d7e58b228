/*
 * Builds a customization applet whose content is a tabbed pane holding the mail, log and option
 * panels. init reads the title, tree-menu listener, desktop listener and applet index from the
 * eSwingApplet base. It then sizes the pane from the applet bounds, adds the tabs and selects the
 * mail tab. The applet registers itself as the pane's change listener and implements the action
 * and item listener interfaces. destroy re-enables tool 3 through ToolObj when the applet is torn
 * down.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProfileMain extends eSwingApplet implements ActionListener, ItemListener, ChangeListener {
	private eSwingButton connNew;
	private eSwingButton connExisting;
	private eSwingButton connEdit;
	private JTextPane connFirstPanel;
	private JPanel connSecondPanel;
	private JPanel connThirdPanel;
	private JPanel connFourthPanel;
	private JPanel connTopPanel;
	private JPanel connTop1Panel;
	private JPanel connTop2Panel;
	private JPanel connTopMainPanel;
	private JComboBox connChoice;
	private eSwingLabel connLabel;
	
	private JTabbedPane tabbedPane;
	private Profile profile;
	private MailCustomPanel mailPanel;

	private JPanel optPanel;
	private int appHeight;
	private int appWidth;
	private int tpHeight;
	private int tpWidth;
	private int ht;
	private int wt;
	public long appletIndex;

	private eSwingComboBox templateChoice;

	private eSwingLabel templateLabel;

	private Vector templatesByTypesVector;
	private Vector typesVector;

	private JComboBox typeChoice;

	private eSwingLabel typeLabel;

	public eDesktopListener edtl;

	private JPanel generalPanel=null;
	private Vector connectionsList = new Vector();
	private JPanel connectionPanel;
	private JPanel connBottomPanel;
	private boolean connPanelsMade = false;
	private boolean bConnectionInTree;
	private int iCardConnections = -1;
	private LxActionListener lxal;
	private EllesLogPanel logPanel;
	private Container contentPane;
	/**
	 * Default caption for message dialogs; init replaces it with the applet title followed by the
	 * portal name.
	 */
	private String title = "Customize";
	private Frame parent;
	/**
	 * These indices match the order in which init adds the tabs: mail, then log, then options.
	 */
	private static final int TAB_MAILSETTINGS = 0;
	private static final int TAB_LOGSETTINGS = 1;
	private static final int TAB_OPTIONS = 2;

	
	public void actionMethod(ActionEvent ae) {
	}

	public void actionPerformed(ActionEvent ae) {
		actionMethod(ae);
	}

	public void destroy() {
		ToolObj.setToolEnabled(3, true);
	}

	public void init() {
		try {
			setStyle(super.getTitle());
			// If anything before this line throws, the error dialog still shows the default
			// "Customize" title.
			title = super.getTitle()+" "+LxPortal.sPortalName;
			contentPane = getContentPane();
			lxal  = getTreeMenuPane();
			edtl = getDesktopListener();
			appletIndex = getIndex();
			
			tabbedPane = new JTabbedPane();
			LxPortal.setMainFont(tabbedPane);
			// Tab switches reach stateChanged, which acts only when the event source is this pane.
			tabbedPane.addChangeListener(this);

			// The pane is inset from the applet bounds, and the inner ht/wt are inset further; for
			// example, a 300x500 applet gives a 285x490 pane and 265x480 inner values.
			appHeight = getBounds().height;
			appWidth = getBounds().width;
			tpHeight = appHeight - 15;
			tpWidth = appWidth - 10;
			ht = tpHeight - 20;
			wt = tpWidth - 10;

			tabbedPane.setSize(tpWidth, tpHeight);
			// The fallback comes after setSize, so it changes only the width passed to
			// OptionPanel, not the size already set on the pane.
			if (tpWidth<=0) tpWidth=400;
			
			optPanel = new OptionPanel(this, tpWidth, null);
			mailPanel = new MailCustomPanel(this);
			tabbedPane.addTab("Mail Settings", mailPanel);
			logPanel = new EllesLogPanel(this);
			tabbedPane.addTab("Log Information", logPanel);
			tabbedPane.addTab("Options", optPanel);
			if (generalPanel!=null) tabbedPane.addTab("General", generalPanel);

			contentPane.add(tabbedPane, BorderLayout.CENTER);
			// Selecting the mail panel explicitly makes it the first visible tab, whatever order
			// the tabs were added in.
			tabbedPane.setSelectedComponent(mailPanel);
		} catch (Exception ex) {
			// Any failure while building the tabs is printed and reported in a dialog instead of
			// being thrown out of init.
			ex.printStackTrace();
			myMsg("Unable to prepare dialog.");
		}
	}

	public void itemStateChanged(ItemEvent ie) {
		// Deselection events are dropped here, so only selections pass this check.
		if (ie.getStateChange() != ItemEvent.SELECTED)
			return;
	}

	private void myMsg(String msgLine) {
		MessageDialog.okMessage(title, msgLine);
	}

	public void paint(Graphics g) {
		super.paint(g);
	}

	public void stateChanged(ChangeEvent ce) {
		Object source = ce.getSource();
		if (source == tabbedPane) {
			
		}

	}
}
