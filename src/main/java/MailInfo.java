/*
 * A panel that shows the given text in a WrappingLabel placed in its BorderLayout centre.
 */
import java.awt.BorderLayout;

import javax.swing.JPanel;

public class MailInfo extends JPanel{

	WrappingLabel welcomeMsgLabel;
	public MailInfo(int width, int height, String text)
	{
		setSize(width, height);
		welcomeMsgLabel = new WrappingLabel(text);
		welcomeMsgLabel.setBounds(100, 0, width - 100, height - 20);

		setLayout(new BorderLayout());
		add(welcomeMsgLabel);
	}

}
