/*
 * Holds outgoing-mail settings and the mode that decides whether output is mailed. The constructor
 * fetches a profile's CustomSetup.txt lines from the server, and readMailSettings parses the
 * ":Mail:" section of them. writeMailSettings writes that section back in the same Tag ="#value#";
 * form that the parser reads. The mode is shared with LxPortal.mailOption, which the constructor
 * may read and both loading and writing update. Fields are package-visible and are set directly by
 * callers such as MailDetails before they call writeMailSettings.
 */
import java.util.Vector;

public class Mailer
{
	// Modes supported
	public final static int SEND_ALWAYS = 0;
	/**
	 * The values 0 to 2 double as indexes into the settings panel's mode combo box and are written
	 * as the MailSetting value.
	 */
	public final static int ASK_ALWAYS = 1;
	public final static int NEVER_SEND = 2;

	// smtpServer specifies which server to send the mail
	// smtpPort is the port number to connect to
	// mailFrom is the sender email id
	// mailTo is the recepient email id
	// mailSubject is the subject of mail
	String smtpServer = null, mailFrom = null,
				   mailTo = null, mailSubject = null, mailBody;

	private getFilefromServer getFile;			// local instance of getfile

	// host name of the server
	String hostName = null;
	int port = -1;
	private Vector			mailFileVector;
	private int				retVal;

	/**
	 * -1 means not set: isMailSettingComplete treats port -1 as incomplete, and writeMailSettings
	 * omits a mode outside 0 to 2.
	 */
	int smtpPort = -1, mode = -1;

	public Mailer(boolean oneShot)
	{
		// In one-shot use the mode comes from LxPortal.mailOption, and NEVER_SEND returns before
		// fetching the file, leaving every setting unset.
		if(oneShot)
		{
			mode = LxPortal.mailOption;
			if(mode == NEVER_SEND)
				return;
		}

		getFile = new getFilefromServer(LxPortal.lxmpLogin);

		retVal = getFile.getFil(("/profiles/" + LxPortal.PROFILE + "/CustomSetup.txt"));

		// A nonzero result leaves the settings at their defaults and LxPortal.mailOption
		// unchanged.
		if(retVal != 0)
			return;

		mailFileVector = getFile.getfileLines();
		readMailSettings();
		LxPortal.mailOption = mode;
	}

	public boolean isMailSettingComplete()
	{
		// check whether we have all the details
		if(smtpServer == null || mailFrom == null ||
		   mailTo == null || smtpPort == -1 ||
		   smtpServer.trim().length() <= 0 ||
		   mailFrom.trim().length() <= 0 ||
		   mailTo.trim().length() <= 0
		   )
		{
			return false;
		}

		// if we reach here, we have valid details
		return true;
	}

	// Returns true, if mode is ASK_ALWAYS, or mode is SEND_ALWAYS
	// and the mail settings are incomplete
	public boolean isMailSettingsToBeDone()
	{
		if(mode == ASK_ALWAYS)
			return true;
		// Reached for NEVER_SEND and for an unset mode of -1, both of which give false.
		if(mode != SEND_ALWAYS)
			return false;
		if(!isMailSettingComplete())
			return true;
		return false;
	}
	public boolean mail()
	{
		// Only NEVER_SEND refuses; an unset mode of -1 still counts as mailing.
		if(mode == NEVER_SEND)
			return false;
		return true;
	}

	/**
	 * Read the smtpServer, smtpPort, mailFrom, mailTo, mailSubject, mailBody
	 * and mode from the ":Mail:" section of the loaded file lines.
	**/
	private void readMailSettings()
	{
		Object elem = null;
		int intVal = -1;
		String tag = null;
		String val = null;
		boolean mailSectionFound = false;
		boolean partiallyDone = false;

		int i = 0;
		for(i = 0; i < mailFileVector.size(); i++)
		{
			String tmpStr = null;
			int posStr = -1;
			int endStr = -1;

			tmpStr = ((String)mailFileVector.elementAt(i)).trim();
			// Blank lines are skipped, except inside a value still open from an earlier line,
			// where they are kept as empty lines of that value.
			if(tmpStr == null || tmpStr.length() <= 0)
			{
				if(!partiallyDone)
					continue;

				tmpStr = "";
			}
			else
			if(tmpStr.startsWith("//"))
				continue;

			int rev;
			// A line starting with ":" is a section header whose name lies between the first and
			// last colons, so ":Mail:" gives "Mail". Any header after the Mail section ends
			// parsing.
			if((rev = tmpStr.indexOf(":")) == 0)
			{
				if(mailSectionFound)
					break;

				String tmpStr1 = null;
				tmpStr1 = tmpStr.substring(rev+1, tmpStr.lastIndexOf(":"));
				if(tmpStr1.equalsIgnoreCase("Mail"))
				{
					mailSectionFound = true;
					continue;
				}
			}
			if(!mailSectionFound)
				continue;

			// The tag ends one character before "=", which drops the space written before it, and
			// the value starts three characters later, past the opening marker.
			endStr = tmpStr.indexOf("=\"#");
			// Until Subject has been read, each entry must open and close on one line.
			if(!partiallyDone)
			{
				posStr = tmpStr.lastIndexOf("#\";");

				tag = tmpStr.substring(0, endStr - 1).trim();
				val = tmpStr.substring(endStr + 3, posStr).trim();
			}
			else
			if(endStr > 0)
			{
				// After Subject, an entry without a closing marker keeps its value open, and
				// partiallyDone stays true.
				tag = tmpStr.substring(0, endStr - 1).trim();
				val = tmpStr.substring(endStr + 3);

				posStr = tmpStr.lastIndexOf("#\";");
				if(posStr > endStr)
				{
					partiallyDone = false;
					val = tmpStr.substring(endStr + 3, posStr);
				}
			}
			else
			if((posStr = tmpStr.lastIndexOf("#\";")) < 0)
			{
				val += ("\n" + tmpStr);
				continue;
			}
			else
			{
				// The closing marker ends an open value, so the lines Body ="#Hi and there#"; give
				// "Hi", a newline, then "there".
				val += ("\n" + tmpStr.substring(0, posStr));
				partiallyDone = false;
			}

			// Whitespace-only values become null, which leaves that setting unset.
			if(val != null && val.trim().length() <= 0)
				val = null;
			if(tag.equalsIgnoreCase("SMTP Server"))
			{
				smtpServer = val;
			}
			else
			if(tag.equalsIgnoreCase("Port"))
			{
				if(val != null && val.length() > 0)
					smtpPort = Integer.parseInt(val);
			}
			else
			if(tag.equalsIgnoreCase("From"))
			{
				mailFrom = val;
			}
			else
			if(tag.equalsIgnoreCase("To"))
			{
				mailTo = val;
			}
			else
			if(tag.equalsIgnoreCase("Subject"))
			{
				mailSubject = val;
				// Every later entry is parsed in the multi-line mode, and writeMailSettings writes
				// Body after Subject, so a body containing newlines reads back whole.
				partiallyDone = true;
			}
			else
			if(tag.equalsIgnoreCase("Body"))
			{
				mailBody = val;
			}
			else
			if(tag.equalsIgnoreCase("MailSetting"))
			{
				intVal = Integer.parseInt(val);
				// Other numbers leave the mode as it was.
				if(intVal == SEND_ALWAYS || intVal == ASK_ALWAYS || intVal == NEVER_SEND)
				{
					mode = intVal;
				}
			}
		}
	}

	/**
	 * Rebuilds the whole Mail section from the current fields, padding tags with spaces that the
	 * parser trims. Returns null on success, or a message naming the file when the write returns
	 * nonzero or throws.
	 */
	public String writeMailSettings()
	{
		String messages = null;

		Vector messageVector = new Vector();
		String portStr = (new Integer(smtpPort)).toString();
		messageVector.addElement(":Mail:");
		messageVector.addElement(("SMTP Server" + " =\"#" + smtpServer + "#\";"));
		messageVector.addElement(("Port        =\"#" + portStr + "#\";"));
		messageVector.addElement(("From        =\"#" + mailFrom + "#\";"));
		messageVector.addElement(("To          =\"#" + mailTo + "#\";"));
		messageVector.addElement(("Subject     =\"#" + mailSubject + "#\";"));
		messageVector.addElement(("Body        =\"#" + mailBody + "#\";"));
		// A mode outside 0 to 2 is neither written nor copied to LxPortal.mailOption.
		if(mode >= SEND_ALWAYS && mode <= NEVER_SEND)
		{
			String tmpStr = (new Integer(mode)).toString();
			messageVector.addElement(("MailSetting =\"#" + tmpStr + "#\";"));
			LxPortal.mailOption = mode;
		}

		String fileName = "profiles/" + LxPortal.PROFILE + "/CustomSetup.txt";


		try {
			retVal = LxPortal.lxmpLogin.writeFile(messageVector, fileName);
			if(retVal != 0)
			{
				messages = "Failed to write " + fileName;
			}
		}
		catch(Exception fnfe)
		{
			String errStr = fnfe.getMessage();
			if(errStr == null)
				messages = "Undefined exception while writing " + fileName;
			else
				messages = "Exception while writing " + fileName + ".\nError: " + errStr;
		}
		return messages;
	}

}
