/*
 * A Swing panel that edits the mail settings held by a Mailer and saves them through it. The
 * constructor lays out three rows of fields (server and port, from and to, subject and mode) above
 * a body text area and an Apply button. It then copies the Mailer's values into both the form and
 * a private snapshot. On Apply, actionPerformed checks the required fields, the port and the To
 * address, then compares the form with the snapshot. Only when they differ does it copy the form
 * into the Mailer and ask it to write the settings file. A successful write refreshes the
 * snapshot, and the outcome text is shown in a dialog.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MailDetails extends JPanel implements ActionListener
{
	// smtpServer specifies which server to send the mail
	// smtpPort is the port number to connect to
	// mailFrom is the sender email id
	// mailTo is the recepient email id
	// mailSubject is the subject of mail
	private String smtpServer = null, mailFrom = null,
				mailTo = null, mailSubject = null, mailBody = null;
	/**
	 * The String fields above, together with smtpPort and intMailSettings, hold the snapshot of
	 * the last loaded or saved values that mailSettingsChanged compares the form against;
	 * intMailSettings stays -1 until initMailSettings copies the Mailer's mode.
	 */
	private int smtpPort, intMailSettings = -1;
	private String title;

	private eSwingLabel smtp_srv_Label, port_Label, to_Label, from_Label,
				subject_Label, optLabel, body_Label;
	private JTextField smtp_srv_TF, port_TF, to_TF, from_TF, subject_TF;
	private eSwingPanel pnlTemp, pnlEmpty, pnlRow;
	private JPanel tfPanel, bodyPanel;
	private eSwingComboBox jcMode = new eSwingComboBox(165, 23);
	private JTextArea jtMailBody;
	private JScrollPane jscrollPane;
	private eSwingButton applyBtn;

	private Mailer mailer;

	public MailDetails(int mdWidth, int mdHeight, Mailer mailer, String title)
	{
		this.mailer = mailer;
		this.title = title;
		smtp_srv_Label = new eSwingLabel("SMTP Server");
		smtp_srv_Label.setBounds(0, 0, 70, 23);
		port_Label = new eSwingLabel("Port");
		port_Label.setBounds(0, 0, 40, 23);
		from_Label = new eSwingLabel("From");
		from_Label.setBounds(0, 0, 70, 23);
		to_Label = new eSwingLabel("To");
		to_Label.setBounds(0, 0, 40, 23);
		subject_Label = new eSwingLabel("Subject");
		subject_Label.setBounds(0, 0, 70, 23);
		optLabel = new eSwingLabel("Mode");
		optLabel.setBounds(0, 0, 40, 23);
		body_Label = new eSwingLabel("Optional body text");
		body_Label.setBounds(0, 0, 120, 23);

		smtp_srv_TF = new JTextField(15);
		port_TF = new JTextField(6);
		from_TF = new JTextField(15);
		to_TF = new JTextField(15);
		subject_TF = new JTextField(15);
		jtMailBody = new JTextArea(6, 50);
		jtMailBody.setLineWrap(true);
		jtMailBody.setWrapStyleWord(true);
		// Item order must match the Mailer mode constants (0 SEND_ALWAYS, 1 ASK_ALWAYS, 2
		// NEVER_SEND), because the selected index is stored directly as the mode and the mode is
		// used directly as the index.
		jcMode.addItem("Mail output automatically");
		jcMode.addItem("Prompt before mailing output");
		jcMode.addItem("Always download output");
		jcMode.setSelectedIndex(0);
		jscrollPane = new JScrollPane(jtMailBody);

		setSize(mdWidth, mdHeight);

		// mail settings panel (top part of the panel)
		tfPanel = new JPanel();

		// body panel
		bodyPanel = new JPanel();
		bodyPanel.setLayout(new BorderLayout());
		bodyPanel.setSize(mdWidth, mdHeight/2);

		setLayout(new BorderLayout());
		int panelWidth = tfPanel.getBounds().width; 

		// Three rows, each holding two label and field pairs.
		tfPanel.setLayout(new GridLayout(3,1));

		pnlRow = new eSwingPanel(panelWidth, 30, false);
		pnlRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// SMTP Server
		pnlTemp = new eSwingPanel((panelWidth - 20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(smtp_srv_Label);
		pnlTemp.add(smtp_srv_TF);
		pnlRow.add(pnlTemp);

		// port number
		pnlTemp = new eSwingPanel((panelWidth - 20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(port_Label);
		pnlTemp.add(port_TF);
		pnlRow.add(pnlTemp);
		tfPanel.add(pnlRow);

		pnlRow = new eSwingPanel(panelWidth, 30, false);
		pnlRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// From
		pnlTemp = new eSwingPanel((panelWidth - 20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(from_Label);
		pnlTemp.add(from_TF);
		pnlRow.add(pnlTemp);

		// To
		pnlTemp = new eSwingPanel((panelWidth - 20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(to_Label);
		pnlTemp.add(to_TF);
		pnlRow.add(pnlTemp);
		tfPanel.add(pnlRow);

		pnlRow = new eSwingPanel(panelWidth, 30, false);
		pnlRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Subject
		pnlTemp = new eSwingPanel((panelWidth - 20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(subject_Label);
		pnlTemp.add(subject_TF);
		pnlRow.add(pnlTemp);

		// Option
		pnlTemp = new eSwingPanel((panelWidth - 20)/2, 30, false);
		pnlTemp.add(optLabel);
		pnlTemp.add(jcMode);
		pnlRow.add(pnlTemp);
		tfPanel.add(pnlRow);

		// body part goes in here
		bodyPanel.add(jscrollPane, BorderLayout.CENTER);
		pnlTemp = new eSwingPanel(bodyPanel.getBounds().width, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnlTemp.add(body_Label);
		bodyPanel.add(pnlTemp, BorderLayout.NORTH);

		add(tfPanel, BorderLayout.NORTH);
		add(bodyPanel, BorderLayout.CENTER);

		// Include a button at the bottom of this panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
		applyBtn = new eSwingButton("Apply");
		applyBtn.addActionListener(this);
		buttonPanel.add(applyBtn);
		add(buttonPanel, BorderLayout.SOUTH);

		// Set tool tips
		smtp_srv_TF.setToolTipText("Enter SMTP server to be used for sending mail");
		port_TF.setToolTipText("Enter port number of SMTP service");
		to_TF.setToolTipText("Enter the mail address to which the mail should be sent");
		subject_TF.setToolTipText("Enter the subject of the mail");
		from_TF.setToolTipText("Enter the mail address of the sender");
		jcMode.setToolTipText("Select mode of operation when mailing output");
		applyBtn.setToolTipText("Press here to store changed settings");

		// Runs last, after every field and the combo box exist, because it writes the Mailer's
		// values into them.
		initMailSettings();
	}

	public void actionPerformed(ActionEvent evt)
	{
		Object src;
		src = evt.getSource();
		if(src != applyBtn)	// only one handled - no need for any filter
			return;

		// Required fields are checked in this order, and the first empty one stops the handler;
		// Subject and body may stay empty. Each check also writes the trimmed text back into its
		// field, which is why setMailSettings can convert port_TF without trimming.
		if(dataInvalid(smtp_srv_TF, "Please specify a SMTP server."))
			return;

		if(dataInvalid(port_TF, "Please specify the port number."))
			return;

		if(dataInvalid(from_TF, "Please specify 'From' field."))
			return;

		if(dataInvalid(to_TF, "Please specify 'To' field."))
			return;

		if(!validateData())
			return;

		String message = "Mail settings were not changed.";
		// Nothing is written when the form matches the snapshot, so pressing Apply a second time
		// without edits only reports that nothing changed.
		if(mailSettingsChanged())
		{
			message = setMailSettings();
		}
		okMessage(message);
	}

	// return true, if field has no content
	private boolean dataInvalid(JTextField tf, String message)
	{
		// Returns true for empty or blank text after showing the message and focusing the field.
		// As a side effect, surrounding spaces are removed from the field, so " 25 " becomes "25".
		String value = tf.getText();
		if(value != null)
		{
			value = value.trim();
			if(!value.equals(tf.getText()))
				tf.setText(value);

			if(value.length() <= 0)
				value = null;
		}
		if(value != null)
			return false;

		okMessage(message);
		tf.requestFocus();
		return true;
	}
	/**
	 * Reduces a text field, text area or String to its trimmed text, with blank text mapping to an
	 * empty string; any other object, including null, also gives an empty string. For example, "
	 * mail.host " gives "mail.host" and "   " gives "".
	 */
	private String getMinimalString(Object obj)
	{
		String retStr = "";
		String tmpStr = null;
		if(obj instanceof JTextField)
			tmpStr = ((JTextField)obj).getText();
		else
		if(obj instanceof JTextArea)
			tmpStr = ((JTextArea)obj).getText();
		else
		if(obj instanceof String)
			tmpStr = (String)obj;
		else
			return retStr;

		if(tmpStr != null)
		{
			tmpStr = tmpStr.trim();
			if(tmpStr.length() <= 0)
				tmpStr = null;
		}
		if(tmpStr != null)
			retStr = tmpStr;

		return retStr;
	}

	private void initMailSettings()
	{
		// Unset Mailer strings become empty strings, so an untouched form compares equal to the
		// snapshot in mailSettingsChanged.
		smtpServer = getMinimalString(mailer.smtpServer);
		smtpPort = mailer.smtpPort;
		mailFrom = getMinimalString(mailer.mailFrom);
		mailTo = getMinimalString(mailer.mailTo);
		mailSubject = getMinimalString(mailer.mailSubject);
		mailBody = mailer.mailBody;
		if(mailBody == null)
			mailBody = "";

		intMailSettings = mailer.mode;

		// initialise text fields
		smtp_srv_TF.setText(smtpServer);
		// An unset Mailer port of -1 is shown as "-1".
		port_TF.setText((new Integer(smtpPort)).toString());
		from_TF.setText(mailFrom);
		to_TF.setText(mailTo);
		subject_TF.setText(mailSubject);
		jtMailBody.setText(mailBody);
		// A mode outside 0 to 2, such as an unset -1, leaves the combo box at index 0 while
		// intMailSettings keeps that value, so mailSettingsChanged then reports a change and Apply
		// saves mode 0 even without edits.
		if(mailer.mode == Mailer.SEND_ALWAYS || mailer.mode == Mailer.ASK_ALWAYS || mailer.mode == Mailer.NEVER_SEND)
			jcMode.setSelectedIndex(mailer.mode);
	}

	/**
	 * Compares the form with the snapshot field by field and returns at the first difference. The
	 * port is compared as text, so "025" against a stored 25 counts as a change. The body is
	 * compared untrimmed, unlike the other fields.
	 */
	private boolean mailSettingsChanged()
	{
		if(!getMinimalString(port_TF).equals(((new Integer(smtpPort)).toString())))
		{
			return true;
		}
		if(!getMinimalString(smtp_srv_TF).equals(smtpServer))
		{
			return true;
		}
		if(!getMinimalString(from_TF).equals(mailFrom))
		{
			return true;
		}
		if(!getMinimalString(to_TF).equals(mailTo))
		{
			return true;
		}
		if(!getMinimalString(subject_TF).equals(mailSubject))
		{
			return true;
		}
		String tmpStr = jtMailBody.getText();
		if(tmpStr == null)
			tmpStr = "";

		if(!tmpStr.equals(mailBody))
		{
			return true;
		}
		if(jcMode.getSelectedIndex() != intMailSettings)
		{
			return true;
		}
		return false;
	}

	private void okMessage(String message)
	{
		MessageDialog.okMessage(title, message, null);
	}

	/**
	 * Copies the form into the Mailer, then has it write the settings file. writeMailSettings
	 * returns null on success, and only then is the snapshot reloaded from the Mailer, so later
	 * presses compare against what was saved. Returns the text to show the user.
	 */
	private String setMailSettings()
	{
		mailer.smtpServer = smtp_srv_TF.getText().trim();
		// By now port_TF holds trimmed text that validateData has already parsed as an int.
		mailer.smtpPort = (new Integer(port_TF.getText())).intValue();
		mailer.mailFrom = from_TF.getText().trim();
		mailer.mailTo = to_TF.getText().trim();
		mailer.mailSubject = subject_TF.getText().trim();
		mailer.mailBody = jtMailBody.getText();
		intMailSettings = jcMode.getSelectedIndex();
		// A negative index leaves the Mailer's mode as it was.
		if(intMailSettings >= 0)
			mailer.mode = intMailSettings;

		String message = mailer.writeMailSettings();
		if(message == null)
		{
			smtpServer = mailer.smtpServer;
			smtpPort = mailer.smtpPort;
			mailFrom = mailer.mailFrom;
			mailTo = mailer.mailTo;
			mailSubject = mailer.mailSubject;
			mailBody = mailer.mailBody;
			intMailSettings = mailer.mode;
			message = "Mail settings written.";
		}
		return message;
	}

	private boolean validateData()
	{
		try
		{
			// Only checks that the text parses as an int; the parsed value is discarded.
			Integer.parseInt(port_TF.getText().trim());
		}
		catch(NumberFormatException num_e)
		{
			okMessage("Please specify a (positive) number for SMTP port.");
			port_TF.requestFocus();
			return false;
		}

		if(!LxmpUtils.validateEmailAddr(to_TF.getText().trim()))
		{
			okMessage("Please enter valid e-mail address in 'To' field.");
			to_TF.requestFocus();
			return false;
		}
		return true;
	}
}
