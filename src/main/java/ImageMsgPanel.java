/*
 * Panel that shows an optional image above a message in a WrappingLabel, which changeLabel can
 * later replace.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageMsgPanel extends JPanel {
	private int height;
	private Image img;
	JPanel imgPanel;
	JLabel label;
	private String msg;
	JPanel msgPanel;
	private int width;
	private WrappingLabel wraplabel;

	ImageMsgPanel(Image img, String msg, int width, int height) {
		int labelWidth = width;
		this.img = img;
		this.msg = msg;
		this.width = width;
		this.height = height;
		setSize(width, height);
		if(img != null) {
			imgPanel = new JPanel();
			imgPanel.setLayout(new FlowLayout(0));
			// With an image, both the image panel and the text label are 10 pixels narrower than
			// the panel width.
			labelWidth -= 10;
			imgPanel.setSize(labelWidth, height);
			ImageIcon icon = new ImageIcon(img);
			label = new JLabel(icon);
			imgPanel.add(label);
		}
		msgPanel = new JPanel();
		wraplabel = new WrappingLabel(msg);
		wraplabel.setBounds(0, 0, labelWidth, height);
		msgPanel.add(wraplabel);
		setLayout(new BorderLayout());
		if(img != null) {
			add(imgPanel, "North");
		}
		add(msgPanel, "Center");
	}

	/**
	 * Replaces the shown message through WrappingLabel.setTextValue.
	 */
	public void changeLabel(String s) {
		wraplabel.setTextValue(s);
	}
}
