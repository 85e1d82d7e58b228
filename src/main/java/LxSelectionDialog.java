/*
 * Modal dialog that wraps an LxSelectionList with OK and Cancel buttons. newSelection loads the
 * choices from a combo box and shows the dialog. Because the dialog is modal, that call returns
 * only once OK with a non-empty choice, or Cancel, hides it. getSelection then gives the chosen
 * index Vector, or null.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LxSelectionDialog extends JDialog implements ActionListener
{

  private String Title;
	private LxSelectionList lxSelection;
	private Vector selections;
	private Container contentPane;
	private JPanel pnlButton, pnlNorth;
	private eSwingButton btnOK, btnCancel;
	private JDialog frame;

	/**
	 * The list starts with no values, and choices arrive only through newSelection. sOption
	 * supplies the titles and tooltips the list reads, so it needs at least six entries.
	 */
	public LxSelectionDialog(JDialog parent, String sTitle, int nWidth, int nHeight, String[] sOption)
	{

		super(JOptionPane.getFrameForComponent(parent), sTitle, true);
		frame = parent;

    Title = sTitle;
    lxSelection = new LxSelectionList(parent, nWidth, nHeight, Title, sOption , null);
    setSize(nWidth + 20, nHeight + 20);

		LxPortal.setDialogLocation(this);

    contentPane = getContentPane();


    contentPane.setLayout(new BorderLayout());


    contentPane.add(lxSelection, BorderLayout.CENTER);

    pnlButton = new JPanel();
    pnlButton.setLayout(new FlowLayout(FlowLayout.RIGHT));
    btnOK = new eSwingButton("OK");
    btnOK.setToolTipText("Approve selection");
    btnOK.addActionListener(this);
    btnCancel = new eSwingButton("Cancel");
    btnCancel.setToolTipText("Cancel selection");
    btnCancel.addActionListener(this);
    pnlButton.add(btnOK);
    pnlButton.add(btnCancel);
    pnlButton.setMinimumSize(new Dimension(nWidth, 35));
    pnlButton.setPreferredSize(new Dimension(nWidth, 35));
    contentPane.add(pnlButton, BorderLayout.SOUTH);

  }  //


  private void OKmsg(String sMessage)
  {
    MessageDialog.okMessage(Title, sMessage, frame);
  }


  public void actionPerformed(ActionEvent evt)
  {


    // OK keeps the dialog open and shows a message when nothing is chosen. Combined with the reset
    // in newSelection, getSelection is non-null only after a confirmed, non-empty choice.
    if (evt.getSource() == btnOK)
    {

      selections = lxSelection.getSelectedList();

      if (selections.size() > 0)
      {
        this.setVisible(false);
      }
      else
      {
        OKmsg("Either use Cancel or make a selection");
      }
    }
    else
      if (evt.getSource() == btnCancel)
      {


        selections = null;
        this.setVisible(false);
      }
  } //actionPerformed



  /**
   * Holds Integer positions into the values loaded by newSelection, which are the combo index
   * minus one.
   */
  public Vector getSelection()
  {

    return selections;

  }//

	/**
	 * The previous result is cleared before showing, so a stale choice is never returned.
	 */
	public void newSelection(eSwingComboBox combo)
	{
		selections = null;
		lxSelection.setOptions(combo);
		setVisible(true);
	}

//end of class
}
