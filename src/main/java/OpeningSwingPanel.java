import java.awt.Graphics;

import javax.swing.JPanel;

public class OpeningSwingPanel extends JPanel
{
	private String msg;

	OpeningSwingPanel(String s, int width, int height)
	{
		msg = s;
		setSize(width, height);
	}

	public void paint(Graphics g)
	{
		final int y0 = 10;
		final int dy = 15;
		int px = y0;
		int start = 0;
		int last = msg.indexOf('\n', start);
		String s;
		// For example, "a\nb" draws "a" at y 10 and "b" at y 25. A trailing newline adds an empty
		// last line.
		while (last >= 0)
		{
			s = msg.substring(start, last);
			start = last + 1;
			last = msg.indexOf('\n', start);
			g.drawString(s, 45, px);
			px += dy;
		}
		s = msg.substring(start, msg.length());
		g.drawString(s, 45, px);
	}
}
