/*
 * Wraps either an event or a question together with a type id, so both kinds can be handled as one
 * item type. Each accessor branches on identifierType and reads from whichever object was
 * supplied. The warning icon is static and shared by all instances. It is fetched at most once,
 * the first time any instance turns on its event icon.
 */
import java.net.URL;

import javax.swing.ImageIcon;

public class QuestionIdentifier {
	private int identifierType;
	private static ImageIcon warningIcon = null;
	private static boolean bIconDone = false;
	private boolean bIconEvent;

	public static final int TYPE_EVENT = 1;
	public static final int TYPE_QUESTION = 0;

	private boolean bAddToTree;
	
	private Events event = null;
	private Question question = null;
	private String typeId;

	public QuestionIdentifier(Events event, String typeId, boolean tree) {
		this.event = event;
		this.typeId = typeId;
		identifierType = TYPE_EVENT;
		bAddToTree = tree;
	}

	public QuestionIdentifier(Question question, String typeId) {
		this.question = question;
		this.typeId = typeId;
		identifierType = TYPE_QUESTION;
		// Questions are always marked as added to the tree; events take this flag from the caller.
		bAddToTree = true;
		bIconEvent = false;
	}

	/**
	 * A question shows the warning icon only after setEventIcon(true); events supply their own
	 * icon.
	 */
	public ImageIcon getIconForEvent() {
		if (identifierType == TYPE_QUESTION) {
			if (bIconEvent) {
				return warningIcon;
			} else {
				return null;
			}
		} else {
			return event.getIconForEvent();
		}
	}

	public Question getQuestion() {
		return question;
	}

	public String getStartDate() {
		if (identifierType == TYPE_QUESTION) {
			return question.getAnswer().getStartDate();
		} else {
			// Event date and time are joined with a single space.
			return "" + event.getDate() + " " + event.getTime();
		}
	}

	public int getType() {
		return identifierType;
	}

	public String getTypeId() {
		return typeId;
	}

	public boolean isCriticalEvent() {
		if (identifierType == TYPE_EVENT) {
			if (event.getType().equals("Critical")) {
				return true;
			}
		}
		return false;
	}

	public void setEventIcon(boolean bool) {
		bIconEvent = bool;
		if (bIconEvent) {
			if (bIconDone)
			{
				return;
			}
			// The flag is set before the load is attempted, so a failed load is not retried and
			// warningIcon stays null.
			bIconDone = true;
			try {
				URL url = new URL(LxPortal.makeURLstring("/html/warning16.gif"));
				warningIcon = new ImageIcon(url);
			} catch (Exception ex) {
			}
		}
	}


	public String toString() {
		String name = null;
		if (identifierType == TYPE_QUESTION) {
			name = question.GetShortDescription();
		} else {
			name = event.getQuestionDescription();
			if (name == null) {
				// A number of "na" (any case) shows only the type; otherwise type "Critical" with
				// number "12" gives "Critical 12".
				if (event.getQuesNumber().equalsIgnoreCase("na")) {
					name = event.getType();
				} else {
					name = event.getType() + " " + event.getQuesNumber();
				}
			}
		}
		return name;
	}

	public boolean wasAdded() {
		return bAddToTree;
	}
}
