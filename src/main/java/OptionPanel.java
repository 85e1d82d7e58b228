/*
 * Shows option checkboxes, each with a label and a wrapped, read-only description, starting from
 * the current values in LxPortal and LsPars. bOptions follows the live checkbox states and
 * bOptionsOld holds the last applied ones, and enableApplyButton turns Apply on only while they
 * differ. Apply writes the connection, task and port settings through LxPortal.setupParams as "1"
 * or "0", sets the debug flag and LxPortal.bDownloadTest for this session, and makes the current
 * states the new baseline. Close hands control back to parent without saving.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 *	Drawing panel for option settings
 */
public class OptionPanel
	extends JPanel
	implements ActionListener, ItemListener
{
	/**
	 * These indexes select the same option in labels, texts, jcbArr, bOptions and bOptionsOld, so
	 * all of these arrays must keep the same order.
	 */
	private static final int OPT_CONN = 0;
	private static final int OPT_DEBG = 3;
	private static final int OPT_LOAD = 4;
	private static final int OPT_PORT = 1;
	private static final int OPT_TASK = 2;
	/**
	 * Shared by all instances: once setFocusable throws NoSuchMethodError, later text areas skip
	 * the attempt.
	 */
	private static boolean bFocus = true;
	private boolean[] bOptions;
	private boolean[] bOptionsOld;
	private Container cParent;
	private static final Font eFont = new Font("Dialog",Font.PLAIN,11);
	private int iWth;
	private eSwingButton jbtApply;
	private eSwingButton jbtClose;
	/**
	 * labels is static, so it is initialised before this instance field even though it appears
	 * later in the source.
	 */
	private eSwingCheckBox[] jcbArr = new eSwingCheckBox[labels.length];
	private static final String[] labels =
	{
		"Import Connection(s)",
		"Fixed Port Number",
		"Use Task Executor",
		"Java Debug Mode",
		"Download Test",
	};
	private ProfileMain parent;
	private static final String[] texts =
	{
		"When selected, connections of user Default (if any) are added automatically to a remote server that is added to the tree.",
		"When selected, all remote servers are accessed using the same (fixed) port number.",
		"When selected, services that need to execute at a later date are handed over to the task executor. Tasks are executed at the requested time, but only one after each other.",
		"When selected, Java debug code can be triggered during this session. Only relevant in combination with Java logging and/or console. To be selected only on specific request.",
		"When selected, Display button is acting like Download.",
	};
	private int tpWidth;

	public OptionPanel(
		ProfileMain pane,
		int tabpaneWidth,
		Container cParent)
	{
		bOptions = new boolean[labels.length];
		bOptionsOld = new boolean[labels.length];
		parent = pane;
		this.cParent = cParent;
		tpWidth = tabpaneWidth;
		int pspWidth, pspHeight;
		// Without a parent, the sizes come from this panel's own bounds, which are zero before it
		// has been laid out.
		if (pane != null)
		{
			pspWidth = pane.getSize().width;
			pspHeight = pane.getSize().height;
		} else
		{
			pspWidth = getBounds().width;
			pspHeight = getBounds().height;
		}

		JPanel panAppl = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,2));
		jbtApply = new eSwingButton("Apply");
		jbtApply.setToolTipText("Press here to store changed settings");
		jbtApply.addActionListener(this);
		panAppl.add(jbtApply);

		jbtClose = new eSwingButton("Close");
		jbtClose.setToolTipText("Press here to quit without including new changes");
		jbtClose.addActionListener(this);

		JPanel panClos = new JPanel();
		panClos.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));
		panClos.add(jbtClose);

		JPanel panLst = new JPanel(new GridLayout(0,1,15,5));
		panLst.setPreferredSize(new Dimension(pspWidth -45,pspHeight -130));
		// This must run before any makeSubPanel call, because it creates the checkboxes and
		// computes the label width iWth.
		iWth = initArrays();
		panLst.add(makeSubPanel(OPT_CONN));
		panLst.add(makeSubPanel(OPT_PORT));
		panLst.add(makeSubPanel(OPT_TASK));
		panLst.add(makeSubPanel(OPT_DEBG));

		// add to entire frame
		eSwingPanelFrame frame =
			new eSwingPanelFrame(
				pspWidth,
				pspHeight,
				"Set/reset options");
		JPanel panel = new JPanel(new BorderLayout(15,0));
		panel.add(panLst,BorderLayout.CENTER);
		panel.add(panAppl,BorderLayout.SOUTH);
		frame.add(panel);

		// The baseline is taken from the live settings, so Apply compares against what is in force
		// now.
		bOptionsOld[OPT_CONN] = LxPortal.isDefaultConnectionAllowed;
		bOptionsOld[OPT_TASK] = LxPortal.useTaskExecutor;
		bOptionsOld[OPT_DEBG] = LsPars.DEBUG_MODE;
		bOptionsOld[OPT_PORT] = LxPortal.portNumberFixed;
		// The item listeners are already attached at this point, so each setSelected that changes
		// a box calls itemStateChanged. The copy loop below then makes bOptions equal to
		// bOptionsOld.
		jcbArr[OPT_CONN].setSelected(LxPortal.isDefaultConnectionAllowed);
		jcbArr[OPT_TASK].setSelected(LxPortal.useTaskExecutor);
		jcbArr[OPT_DEBG].setSelected(LsPars.DEBUG_MODE);
		jcbArr[OPT_PORT].setSelected(LxPortal.portNumberFixed);

		setLayout(new BorderLayout());
		add(frame,BorderLayout.CENTER);
		add(panClos,BorderLayout.SOUTH);
		for (int i = 0; i < bOptionsOld.length; i++)
			bOptions[i] = bOptionsOld[i];
	}
	public void actionPerformed(ActionEvent evt)
	{
		int ix = 0;
		if (evt.getSource() == jbtClose)
		{
			parent.destroy();
			parent.edtl.unloadContent(parent.appletIndex);
			return;
		}
		String res = "0";
		if (jcbArr[OPT_CONN].isSelected())
			res = "1";
		// The first setupParams argument is passed as it stands; connection and task use 0, and
		// port uses 1.
		LxPortal.setupParams(0,"defConnection",res);
		res = "0";
		if (jcbArr[OPT_TASK].isSelected())
			res = "1";
		LxPortal.setupParams(0,"tskExecution",res);
		res = "0";
		if (jcbArr[OPT_PORT].isSelected())
			res = "1";
		LxPortal.setupParams(1,"portFixed",res);
		// no need to store option below, this is just for current session
		LsPars.setDebug(jcbArr[OPT_DEBG].isSelected());
		LxPortal.bDownloadTest =
			jcbArr[OPT_LOAD].isSelected();
		// After applying, the baseline matches the checkboxes, so Apply stays off until another
		// box changes.
		jbtApply.setEnabled(false);
		for (ix = 0; ix < bOptionsOld.length; ix++)
			bOptionsOld[ix] = bOptions[ix];
	}
	private void dontWantFocus(JTextArea txa)
	{
		// setFocusable is tried only once, then remembered through bFocus, so a runtime without it
		// fails once, not on every panel.
		if (bFocus)
		{
			try
			{
				txa.setFocusable(false);
			} catch (NoSuchMethodError ex)
			{
				bFocus = false;
			}
		}
	}
	/**
	 * Enables Apply when at least one option differs from its baseline and disables it when none
	 * do.
	 */
	private void enableApplyButton()
	{
		boolean b = false;
		for (int ix = 0; ix < bOptions.length; ix++)
		{
			if (bOptions[ix] != bOptionsOld[ix])
			{
				b = true;
				break;
			}
		}
		jbtApply.setEnabled(b);
	}
	/**
	* Determines max width of the labels and creates Checkbox array
	*/
	private int initArrays()
	{
		// Returns the pixel width of the widest label in eFont plus 5, which is used as the width
		// of every label so the checkboxes line up.
		FontMetrics fm = getFontMetrics(eFont);
		int mw = 0;
		for (int ix = 0; ix < labels.length; ix++)
		{
			int w = fm.stringWidth(labels[ix]);
			if (w > mw)
				mw = w;
			jcbArr[ix] = new eSwingCheckBox("",false);
		}
		return mw + 5;
	}
	/**
		* Reflects changed settings
		*/
	public void itemStateChanged(java.awt.event.ItemEvent evt)
	{
		int ix = -1;
		// The source is matched to its option index, and that index's state is recorded before
		// Apply is re-evaluated.
		boolean b = (evt.getStateChange()==ItemEvent.SELECTED);
		Object obj = evt.getSource();
		if (obj.equals(jcbArr[OPT_CONN]))
			ix = OPT_CONN;
		else if (obj.equals(jcbArr[OPT_PORT]))
			ix = OPT_PORT;
		else if (obj.equals(jcbArr[OPT_TASK]))
			ix = OPT_TASK;
		else if (obj.equals(jcbArr[OPT_DEBG]))
			ix = OPT_DEBG;
		else if (obj.equals(jcbArr[OPT_LOAD]))
			ix = OPT_LOAD;
		bOptions[ix] = b;
		enableApplyButton();
	}
	/**
		* Create panel with checkbox, label and text
	*/
	private JPanel makeSubPanel(int ix)
	{
		eSwingCheckBox chb = jcbArr[ix];
		String sTxt = texts[ix];
		String sLab = labels[ix];
		int hei = 50;
		eSwingLabel lab = new eSwingLabel(sLab,iWth,hei);
		lab.setMinimumSize(new Dimension(iWth,hei));
		lab.setPreferredSize(new Dimension(iWth,hei));
		lab.dontWantFocus();
		JTextArea tx = new JTextArea(sTxt,0,0);
		// The description gets the tab pane width minus the label, the checkbox and 105 pixels of
		// margin. For example, 600 - 120 - 20 - 105 = 355.
		int wth =
			tpWidth
				- iWth
				- chb.getPreferredSize().width
				- 105;
		if (LxPortal.bSunStyle)
			wth += 5; // adjustment
		tx.setSize(new Dimension(wth,hei -5));
		tx.setEditable(false);
		// The area stays enabled yet not editable, so the text keeps the normal colour while
		// remaining read-only.
		tx.setEnabled(true); // otherwise disabled color
		tx.setLineWrap(true);
		tx.setWrapStyleWord(true);
		tx.setOpaque(false);
		dontWantFocus(tx);
		tx.setBackground(SystemColor.window);
		tx.setFont(eFont);
		chb.addItemListener(this);
		chb.setFont(eFont);
		chb.focusWanted();
		JPanel panSub = new JPanel(new FlowLayout(FlowLayout.LEFT,10,5));
		panSub.setPreferredSize(new Dimension(tpWidth -50,hei +5));
		panSub.setMaximumSize(new Dimension(tpWidth -50,hei +5));
		panSub.add(lab);
		panSub.add(chb);
		JScrollPane scp =
			new JScrollPane(
				tx,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane
					.HORIZONTAL_SCROLLBAR_NEVER);
		scp.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		// The scroll pane is 20 pixels wider than the text area and 50 high, and a vertical bar
		// appears only when the wrapped text does not fit.
		Dimension dim = new Dimension(wth +20,hei);
		scp.setPreferredSize(dim);
		scp.setMaximumSize(dim);
		panSub.add(scp);
		return panSub;
	}
}
