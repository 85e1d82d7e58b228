/*
 * Provides static helpers that show modal Swing option dialogs and return the button the user
 * chose. The question and information helpers fill in a default title built from the portal name
 * and a default parent of the portal frame, then delegate to Message. Message builds a
 * JOptionPane, applies the portal font, blocks until the dialog is closed and then disposes it.
 * The exception helpers instead delegate to ExceptionDialog and map its result to 0 or 2.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MessageDialog
{
	public static final boolean MODAL = true;
	public static final boolean NON_MODAL = false;

	/**
	 * Button set values are passed as the JOptionPane option type: -1, 0, 1 and 2 match
	 * DEFAULT_OPTION, YES_NO_OPTION, YES_NO_CANCEL_OPTION and OK_CANCEL_OPTION.
	 */
	public static final int MB_OK = -1; // param for buttons might not be one of the following
	public static final int MB_YES_NO = 0;
	public static final int MB_YES_NO_CANCEL = 1;
	public static final int MB_OKCANCEL = 2;

	public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
	public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
	public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
	public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;
	public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;

	public static final int YES_OPTION = JOptionPane.YES_OPTION;
	public static final int NO_OPTION = JOptionPane.NO_OPTION;
	public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
	public static final int OK_OPTION = JOptionPane.OK_OPTION;
	public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;


	private static final int defx = 350;
	private static final int defy = 250;
	private static final int defwidth = 200;
	private static final int defheight = 180;
	private static final int padoffset = 50;

	private static final boolean OkCancel = true;



	// Show MessageDialog and wait until the dialog is dismissed by the user

	public static int Message(Container parent, String sMesgString, String sTitleText, int messageType, int iDlgType)
	{
		// Returns the chosen option's Integer value, or -1 (equal to CLOSED_OPTION) when the pane
		// holds no Integer or when any exception occurs, since exceptions are swallowed.
		JOptionPane pane = null;
		JDialog dlg = null;
		int iRetcode = -1;
		try
		{
			pane = new JOptionPane(sMesgString, messageType, iDlgType);
			LxPortal.setMainFont(pane);
			dlg = pane.createDialog(parent, sTitleText);
			if ( parent instanceof JDialog )
			{
				dlg.setLocationRelativeTo((JDialog)parent);
			}
			else
			{
				// Centres a fixed 200x180 box rather than the dialog's real size; e.g. on a
				// 1920x1080 screen the top-left corner goes to 860,450.
				Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
				dlg.setLocation((sz.width - mBoxWidth) / 2, (sz.height - mBoxHeight) / 2);
			}
			dlg.setModal(true);
			dlg.setResizable(false);
			dlg.show(); // this is a blocking call and will not return until the dialog is closed
			Object o = pane.getValue();
			if ((o != null) && (o instanceof Integer))
				iRetcode = ((Integer)o).intValue();
		}
		catch( Exception e) {}
		// Cleanup runs even after an exception, as long as the dialog was created.
		if (dlg != null)
		{
			dlg.setVisible(false);
			dlg.dispose();
			pane.removeAll();
		}
		return iRetcode;
	}
	private static final int mBoxHeight = defheight;
	private static final int mBoxWidth = defwidth;



	/**
	 * The first argument becomes the title and the second the message body, so okCancel holds the
	 * text shown.
	 */
	public static int okCancelMessage(String text, String okCancel, Container parent)
	{
		if (text == null)
			text = LxPortal.sPortalName + " Portal";
		if (parent == null)
			parent = LxPortal.parentFrame;
		return Message(parent, okCancel, text, QUESTION_MESSAGE, MB_OKCANCEL);
	}



	public static int okMessage(String text, String message, Container parent)
	{
		if (text == null)
			text = LxPortal.sPortalName + " Portal";
		if (parent == null)
			parent = LxPortal.parentFrame;
		return Message(parent, message, text, INFORMATION_MESSAGE, MB_OK);
	}

	public static int okMessage(String text, String message)
	{
		return okMessage(text, message, null);
	}



	public static int okMessage(String message)
	{
		return okMessage(null, message, null);
	}



	public static int unhandledExceptionMessage(String sysInfo, String ste_trace, boolean addNote)
	{
		// Returns 0 when the ExceptionDialog reports returnId 1 and 2 otherwise.
		int iStatus = 2;
		ExceptionDialog edlg = new ExceptionDialog(sysInfo, ste_trace, addNote);
		if (edlg.returnId == 1)
		{
			iStatus = 0;
		}
		return iStatus;
	}

	public static int unhandledExceptionMessage(String sysInfo, String ste_trace)
	{
		return unhandledExceptionMessage(sysInfo, ste_trace, true);
	}

	public static int unhandledExceptionMessage(final Exception e)
	{
		ExceptionDialog ed = new ExceptionDialog(e);
		if (ed.returnId == 1)
		{
			return 0;
		}
		return 2;
	}



	public static int yesNoMessage(String text, String message, Container parent)
	{
		if (text == null)
			text = LxPortal.sPortalName + " Portal";
		if (parent == null)
			parent = LxPortal.parentFrame;
		return Message(parent, message, text, QUESTION_MESSAGE, MB_YES_NO);
	}

	public static int yesNoMessage(String text, String message)
	{
		return yesNoMessage(text, message, null);
	}


}
