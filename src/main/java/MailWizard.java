/*
 * A modal, fixed-size dialog titled with the current profile that hosts a MailCustomPanel for the
 * given Mailer; when no parent is passed, LxPortal.parentFrame becomes the owner.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JDialog;

public class MailWizard extends JDialog
{
	public MailWizard(Frame parent, Mailer mailer)
	{
		super(parent == null ? LxPortal.parentFrame : parent, true);
		this.setVisible(false);
		this.setResizable(false);
		this.setSize(520, 450);

		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		String s = "Mail Wizard";
		s += "- ";
		s += LxPortal.PROFILE;
		this.setTitle(s);
		MailCustomPanel mwPanel = new MailCustomPanel(this, mailer);
		pane.add(mwPanel, BorderLayout.CENTER);

		// position the dialog box
		LxPortal.setDialogLocation(this);
		this.doLayout();
		mwPanel.doLayout();
	}
}
