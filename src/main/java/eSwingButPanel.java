/*
 * Wizard navigation bar. A caller attaches one listener to all four buttons, toggles each one, and
 * can relabel Cancel as OK for a normal exit and back again. The buttons sit in a 320 by 30 inner
 * panel with 10-pixel gaps, inside this right-flowing panel.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
  Right-aligned row of Back, Next, Finish and Cancel buttons
 */
public class eSwingButPanel extends JPanel implements ActionListener {

	private eSwingPanel btnPanel;
	public eSwingButton	btnBack;
	public eSwingButton	btnNext;
	public eSwingButton btnFinish;
	public eSwingButton btnCancel;
	
	public eSwingButPanel() {
		super();
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnBack = new eSwingButton("<Back");
		btnBack.setToolTipText("Press here to go to the previous screen");
		btnNext = new eSwingButton("Next>");
		btnNext.setToolTipText("Press here to go to the next screen");
		btnFinish = new eSwingButton("Finish");
		btnFinish.setToolTipText("Press here to run the application");
		btnCancel = new eSwingButton("Cancel");
		btnCancel.setToolTipText("Press here to quit the service");
		btnPanel = new eSwingPanel(320, 30, false);
		btnPanel.setLayout(
			new FlowLayout(FlowLayout.RIGHT, 10, 5));
		btnPanel.add(btnBack);
		btnPanel.add(btnNext);
		btnPanel.add(btnFinish);
		btnPanel.add(btnCancel);
		this.add(btnPanel);
	}
	
	public void actionPerformed(ActionEvent event) {
		// Pass the event on to the parent
		getParent().dispatchEvent(event);
	}
	
	public void addSwingButPanelListener(ActionListener panellistener) {
		// The same listener is added to every button, so it has to tell them apart by event source
		// or command. Adding it twice doubles the events.
		btnBack.addActionListener(panellistener);
		btnNext.addActionListener(panellistener);
		btnCancel.addActionListener(panellistener);
		btnFinish.addActionListener(panellistener);
	}
	
	public void cancelToOk() {
		// Relabels Cancel and its tooltip; okToCancel restores the text set at construction.
		btnCancel.setText("OK");
		btnCancel.setToolTipText("Normal exit");
	}
	
	public void okToCancel() {
		btnCancel.setText("Cancel");
		btnCancel.setToolTipText("Press here to quit the service");
	}
	
	public void progressDisable(boolean flag) {
		// Only Finish and Back are affected; Next and Cancel keep their state.
		if (flag) {
			btnFinish.setEnabled(false);
			btnBack.setEnabled(false);
		} else {
			btnFinish.setEnabled(true);
			btnBack.setEnabled(true);
		}
	}
	
	public void setBackEnabled(boolean flag) {
		btnBack.setEnabled(flag);
	}
	
	public void setCancelEnabled(boolean flag) {
		btnCancel.setEnabled(flag);
	}
	
	public void setCancelText(String s) {
		btnCancel.setText(s);
	}
	
	public void setFinishEnabled(boolean flag) {
		btnFinish.setEnabled(flag);
	}
	
	public void setNextEnabled(boolean flag) {
		btnNext.setEnabled(flag);
	}

}
