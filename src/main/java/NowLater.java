/*
 * Builds a wizard page where the user names a task and chooses to run it Now or Later. Choosing
 * Later opens the shared CalDialog; while it is open, this page's inputs and the surrounding
 * button panel are disabled, and afterwards the chosen date appears in lbl3. Typing is filtered as
 * it happens, and validateName checks the whole trimmed name again. Callers read the result
 * through getPlanName, getRadioValue, getPlanDate and getPlanDateString.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NowLater
	extends JPanel
	implements ActionListener, KeyListener
{
	private eSwingButPanel btnPnl;
	public CalDialog cal;
	private ButtonGroup cbg;
	private JRadioButton ch1;
	private JRadioButton ch2;
	/**
	 * Only the Later branch of actionPerformed assigns this, with the value returned by
	 * cal.showDialog(), so it stays null until a Later choice is confirmed.
	 */
	private String dt;
	private eSwingLabel lbl1;
	private eSwingLabel lbl2;
	/**
	 * Shows the chosen date to the right of the name field, or a blank when none is shown.
	 */
	private eSwingLabel lbl3 = new eSwingLabel("",110,23);
	/**
	 * This is read once, when the class is initialised, so LxPortal.parentFrame must already be
	 * set by the time the first NowLater is created.
	 */
	private final static Frame myFrame = LxPortal.parentFrame;
	public JTextField planname;
	private String result;

	public NowLater(Image img,
					eSwingButPanel bPnl)
	{
		lbl1 =
			new eSwingLabel(
				"When do you want to run the task?",
				185,
				23);
		lbl2 = new eSwingLabel("Task Name");
		btnPnl = bPnl;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		eSwingPanel panLst = new eSwingPanel(false);
		eSwingPanel panImg = new eSwingPanel(false);
		eSwingPanel panNam = new eSwingPanel(false);
		eSwingPanel panChc = new eSwingPanel(false);
		panNam.setLayout(new FlowLayout(FlowLayout.LEFT));
		panChc.setLayout(new FlowLayout(FlowLayout.LEFT));
		panImg.setLayout(new FlowLayout(FlowLayout.LEFT));
		cbg = new ButtonGroup();
		ch1 =
			new JRadioButton(
				"Now",
				true);
		ch2 =
			new JRadioButton(
				"Later",
				false);
		LxPortal.setMainFont(ch1);
		LxPortal.setMainFont(ch2);
		cbg.add(ch1);
		cbg.add(ch2);
		ch1.addActionListener(this);
		ch2.addActionListener(this);
		planname =
			new eSwingTextField(
				"NewTask",
				150,
				20);
		planname.addKeyListener(this);
		panNam.add(lbl2);
		panNam.add(planname);
		panNam.add(lbl3);
		panChc.add(lbl1);
		panChc.add(ch1);
		panChc.add(ch2);
		if (img != null)
		{
			ImageIcon imageIcon = new ImageIcon(img);
			panImg.add(new JLabel(imageIcon));
		}

		// The sub-panels are placed by setBounds rather than by a layout manager, so their
		// coordinates below decide where they appear.
		panLst.setLayout(null); // XY-layout
		panLst.setSize(450,300);
		Dimension d = new Dimension(400,70);
		panImg.setMinimumSize(d);
		panImg.setPreferredSize(d);
		panImg.setBounds(0,0,400,70);
		panChc.setMinimumSize(d);
		panChc.setPreferredSize(d);
		panChc.setBounds(40,80,400,60);
		panNam.setMinimumSize(d);
		panNam.setPreferredSize(d);
		panNam.setBounds(40,120,400,60);
		panLst.add(panImg);
		panLst.add(panNam);
		panLst.add(panChc);
		this.setSize(450,300);

		// This replaces the FlowLayout set earlier, so panLst is placed absolutely at the origin.
		this.setLayout(null);
		panLst.setBounds(0,0,450,300);

		this.add(panLst);

		// One dialog is created per panel and reused on every Later selection, so its date getters
		// report the most recent use.
		cal = new CalDialog(myFrame);
		lbl1.setRequestFocusEnabled(false);
		lbl2.setRequestFocusEnabled(false);
		lbl3.setRequestFocusEnabled(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == ch1)
		{
			// Selecting Now blanks the date label with a single space.
			setLabel(" ");
		} else if (e.getSource() == ch2)
		{
			if (btnPnl != null)
			{
				// The wizard buttons stay disabled while the dialog runs, and they are turned back
				// on after it returns, whether the user picked a date or cancelled.
				btnPnl.setCancelEnabled(false);
				btnPnl.setBackEnabled(false);
				btnPnl.setFinishEnabled(false);
			}
			// disable all other functions
			ch1.setEnabled(false);
			ch2.setEnabled(false);
			setLabel("");
			planname.setEnabled(false);
			cal.setSize(390,350);
			dt = cal.showDialog();
			ch1.setEnabled(true);
			ch2.setEnabled(true);
			planname.setEnabled(true);
			// A null from showDialog counts as a cancel: the selection goes back to Now and the
			// label stays empty.
			if (dt == null)
				ch1.setSelected(true);
			else
			{
				result = cal.getSpecifiedDate();
				setLabel(result);
			}
			if (btnPnl != null)
			{
				btnPnl.setCancelEnabled(true);
				btnPnl.setBackEnabled(true);
				btnPnl.setFinishEnabled(true);
			}
		}
	}

	private String getLabel()
	{
		return lbl3.getText();
	}

	/**
	 * With relative set, the calendar's relative date is returned if it is not null. Otherwise the
	 * method falls back to dt, which can still be null.
	 */
	public String getPlanDate(boolean relative)
	{
		String s = null;
		if (relative)
		{
			s = cal.getRelativeDate();
		}
		if (s == null)
			s = dt;
		return s;
	}

	/**
	 * The date is read from the calendar again on every call, so the result follows the dialog's
	 * last state, whatever the radio selection is now.
	 */
	public String getPlanDateString()
	{
		if (cal != null)
			result = cal.getSpecifiedDate();
		return result;
	}

	public String getPlanName()
	{
		return planname.getText().trim();
	}

	public String getRadioValue()
	{
		String res;
		if (ch1.isSelected())
			res = ch1.getText();
		else
			res = ch2.getText();
		return res;
	}

	private boolean invalidKey(char c,String values)
	{
		return invalidChar(c,values,planname.getText().length());
	}

	/**
	 * Returns true when c must be rejected. At len 30 or more, every character is rejected. Below
	 * that, letters, digits and any character in values are accepted, except a space at len 0. For
	 * example, '-' at len 3 is accepted, while '.' or a space at len 0 is rejected.
	 */
	private boolean invalidChar(char c,String values,int len)
	{
		boolean isValid = true;
		if (len < 30)
		{
			if (Character.isLetterOrDigit(c))
				isValid = false;
			else if (values.indexOf(c) >= 0)
			{
				if (c != ' ' || len > 0)
					isValid = false; // no leading space allowed
			}
		}
		return isValid;
	}

	public void keyPressed(KeyEvent e)
	{}

	public void keyReleased(KeyEvent e)
	{}

	/**
	 * Backspace (8) is let through so a full field can still be shortened. Any other rejected key
	 * is consumed, so it never reaches the text field.
	 */
	public void keyTyped(KeyEvent e)
	{
		char c;
		c = e.getKeyChar();
		if (c == 8)
			return;
		if (invalidKey(c,"-_ "))
			e.consume();
	}

	public void requestFocus(int px)
	{
		if (px == 0)
			planname.requestFocus();
	}

	private void setLabel(String s)
	{
		lbl3.setText(s);
	}

	/**
	 * Returns null when the name is acceptable, otherwise a message for the user. For example,
	 * "my.task" fails at position 3, since '.' is neither a letter, a digit nor one of "-_ ".
	 */
	public String validateName()
	{
		String msg = null;
		String sName = planname.getText();
		if (sName == null)
			sName = "";
		sName = sName.trim();
		int len = sName.length();
		if (len <= 0)
		{
			msg =
				"Please enter a task name.";
			return msg;
		} else if (len > 30)
		{
			msg =
				"Task name exceeds max. length of 30 characters.\nPlease enter a shorter name.";
			return msg;
		} else
		{
			for (int cp = 0; cp < len; cp++)
			{
				if (invalidChar(sName.charAt(cp),"-_ ",cp))
					return "Name contains an invalid character at position " + (cp + 1) + ".\nPlease change.";
			}
		}
		return msg;
	}
}
