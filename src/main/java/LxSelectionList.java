/*
 * Dual-list chooser panel: values start in the left options list, and the arrow buttons move them
 * to the right selections list. Membership lives in iStatus, which runs parallel to sAllValues.
 * Each button handler edits iStatus, then buildVectors regenerates both lists and setButtonStatus
 * enables only the moves that are possible. setOptions replaces every value from a combo box and
 * clears the selection.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class LxSelectionList extends JPanel implements ActionListener
{
	private final static int HPOLICY = ScrollPaneConstants.
	HORIZONTAL_SCROLLBAR_AS_NEEDED;
	private final static int VPOLICY = ScrollPaneConstants.
	VERTICAL_SCROLLBAR_AS_NEEDED;

	private eSwingPanelFrame pnlSelection, pnlOption;
	private JPanel pnlButtons;
	private JList listSelections, listOptions;
	private eSwingButton btnAdd, btnAddAll, btnRemove, btnRemoveAll;

  private JScrollPane optionPane, selectionPane;

  private int iStatus[]; //0 if the value is in the option list, 1 if it is in the selection list
  private Vector options = new Vector();
  private Vector selections = new Vector();


  private String[] sAllValues;
  private String sTitle;

  private JDialog frame;

	/**
	 * The components are built before buildVectors and setButtonStatus because both use the lists
	 * and buttons. A null value array becomes an empty one, so iStatus and the loops work with
	 * length zero.
	 */
	public LxSelectionList(JDialog parent, int nWidth, int nHeight, String sTitle, String[] sOptionTitles, String[] sAllValues)
	{
		frame = parent;
    this.sTitle = sTitle;
    this.sAllValues = sAllValues;
    if(this.sAllValues == null)
      this.sAllValues = new String[0];

    this.setMinimumSize(new Dimension(nWidth, nHeight));
    this.setPreferredSize(new Dimension(nWidth, nHeight));

    addGUIComponents(sOptionTitles, nWidth, nHeight);

    iStatus = new int[this.sAllValues.length];

    buildVectors();

		btnAdd.addActionListener(this);
		btnAddAll.addActionListener(this);
		btnRemove.addActionListener(this);
		btnRemoveAll.addActionListener(this);


    setButtonStatus();

  }//

  private void OKmsg(String sMessage)
  {

    MessageDialog.okMessage(sTitle, sMessage, frame);
  }

	public void actionPerformed(ActionEvent evt)
	{
    int i, nOption;
    int[] nSel = null;

		// Selected rows index the options list, which holds only status-0 values in value order,
		// and nOption counts those values. For example, with statuses [1,0,0] and row 1 selected,
		// i=1 is row 0 and i=2 is row 1, so i=2 becomes 1.
		if (evt.getSource() == btnAdd)
		{
			nSel = listOptions.getSelectedIndices();

			if (nSel != null && nSel.length > 0)
			{

				nOption = 0;
				for (i = 0; i < sAllValues.length;i++)
				{
					if (iStatus[i] == 0 )
					{
						if (checkSelected(nSel, nOption))
							iStatus[i] = 1;
						nOption++;
					}
				}
			}
			else
			{
				OKmsg("Please make a selection first");
				return;
			}
		}//btnAdd
		else if (evt.getSource() == btnAddAll)
		{

			for (i = 0; i < sAllValues.length; i++)
				iStatus[i] = 1;


		}//btnAddAll
		else if (evt.getSource() == btnRemove)
		{
			// Uses the same mapping as Add, counting values with nonzero status against rows of
			// the selections list.
			nSel = listSelections.getSelectedIndices();
			if (nSel != null && nSel.length > 0)
			{
				nOption = 0;
				for (i = 0; i < sAllValues.length; i++)
				{
					if (iStatus[i] != 0 )
					{

						if (checkSelected(nSel, nOption))
							iStatus[i] = 0;
						nOption++;
					}
				}

			}
			else
			{
				OKmsg("Please make a selection first");
				return;
			}

		}//btnRemove
		else if (evt.getSource() == btnRemoveAll)
		{
			for (i = 0; i < sAllValues.length;i++)
				iStatus[i] = 0;


		}//btnRemoveAll

		buildVectors();
		setButtonStatus();

  }//actionPerformed Listener


/*******************************************************************************
* add all components to this panel
*******************************************************************************/

  private void addGUIComponents(String sTitle[], int nWidth, int nHeight)
  {


    // For example, nWidth 700 gives sW 300 for selections, oW 293 for options and bW 100 for the
    // buttons, with integer division dropping remainders.
    int sW = 3 * nWidth / 7, oW = sW - 7, bW = nWidth / 7;

    this.setLayout(new GridBagLayout());


    pnlSelection = new eSwingPanelFrame(sTitle[0]);
    pnlSelection.setMinimumSize(new Dimension(sW, nHeight));
		pnlSelection.setPreferredSize(new Dimension(sW, nHeight));

    
    pnlOption = new eSwingPanelFrame(sTitle[1]);
    pnlOption.setMinimumSize(new Dimension(oW, nHeight));
		pnlOption.setPreferredSize(new Dimension(oW, nHeight));
    pnlOption.setLayout(new BorderLayout());


    listOptions = new JList();
		optionPane = new JScrollPane(listOptions, VPOLICY, HPOLICY);
    pnlOption.add(optionPane, BorderLayout.CENTER);

    pnlButtons = new JPanel();


    btnAdd = new eSwingButton(">");
    // pnlButtons uses FlowLayout, which sets each button's position itself, so these bounds are
    // replaced when the panel is laid out.
    btnAdd.setBounds(0, 50, 50, 23);
    btnAdd.setToolTipText(sTitle[2]);

    btnAddAll = new eSwingButton(">>");
    btnAddAll.setBounds(0, 90, 50, 23);
    btnAddAll.setToolTipText(sTitle[3]);

    btnRemove = new eSwingButton("<");
     btnRemove.setBounds(0, 130, 50, 23);
    btnRemove.setToolTipText(sTitle[4]);

    btnRemoveAll = new eSwingButton("<<");
    btnRemoveAll.setBounds(0, 170, 50, 23);
    btnRemoveAll.setToolTipText(sTitle[5]);


    pnlButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 20));
    pnlButtons.setMinimumSize(new Dimension(bW, nHeight));
		pnlButtons.setPreferredSize(new Dimension(bW, nHeight));



    pnlButtons.add(btnAdd);
    pnlButtons.add(btnAddAll);
    pnlButtons.add(btnRemove);
    pnlButtons.add(btnRemoveAll);


    pnlSelection.setLayout(new BorderLayout());
    listSelections = new JList();
		selectionPane = new JScrollPane(listSelections, VPOLICY, HPOLICY);
    pnlSelection.add(selectionPane, BorderLayout.CENTER);



    // One constraints object is reused. GridBagLayout copies constraints on add, so changing gridx
    // afterwards places options, buttons and selections left to right.
    GridBagConstraints gbctr = new GridBagConstraints(); 
    gbctr.gridx = 1;
    gbctr.gridy = 1;
    gbctr.gridwidth = 1;
    gbctr.gridheight = 1;
    gbctr.weightx = 1.0;
    gbctr.weighty = 1.0;

    this.add(pnlOption, gbctr);


    gbctr.gridx = 2;
    this.add(pnlButtons, gbctr);


    gbctr.gridx = 3;
    this.add(pnlSelection, gbctr);


  }//addGUIComponents

  /**
   * Values keep their sAllValues order in whichever list they fall into, not the order in which
   * they were moved.
   */
  private void buildVectors()
  {
    int i;

    if (options.size() >= 0)
      options.removeAllElements();
    if (selections.size() >= 0)
      selections.removeAllElements();
    if (sAllValues != null)
    {
      for (i = 0; i < sAllValues.length; i++)
      {
        if (iStatus[i] != 0)
         selections.addElement(sAllValues[i]);
       else
          options.addElement(sAllValues[i]);
      }
    }

    listOptions.setListData(options);
    listSelections.setListData(selections);

  }

  /**
   * Relies on nSel being ascending, as JList.getSelectedIndices returns it, to stop at the first
   * index above nIndex. For example, nSel [0,3] with nIndex 2 stops at 3 and returns false.
   */
  private boolean checkSelected(int nSel[], int nIndex)
  {
    int i;
    boolean bFound = false;

    for (i = 0; i < nSel.length; i++)
    {
      if (nSel[i] == nIndex)
      {
        bFound = true;
        break;
      }
      else
        if (nSel[i] > nIndex)
          break;
    }
    return bFound;

  }

  /**
   * Returns a new Vector of Integer positions into sAllValues in ascending order.
   */
  public Vector getSelectedList()
  {
    int i;
    Vector vSel = new Vector();
    for (i = 0; i < sAllValues.length; i++)
    {
      if (iStatus[i] != 0)
        vSel.addElement(new Integer(i));
    }
    return vSel;


  }//

  private void setButtonStatus()
  {
    if (selections.size() <= 0)
    {
      btnRemove.setEnabled(false);
      btnRemoveAll.setEnabled(false);
    }
    else
    {
      btnRemove.setEnabled(true);
      btnRemoveAll.setEnabled(true);
    }

    if (options.size() <= 0)
    {
      btnAdd.setEnabled(false);
      btnAddAll.setEnabled(false);
    }
    else
    {
      btnAdd.setEnabled(true);
      btnAddAll.setEnabled(true);
    }

  }//



	public void setOptions(eSwingComboBox combo)
	{
		int nSize;

		// Combo item 0 is skipped, so a four-item combo yields items 1 to 3. An empty combo
		// returns and leaves the current values in place.
		nSize = combo.getItemCount() - 1;

    if(nSize < 0)
      return;

		sAllValues = new String[nSize];

		for(int i = 0; i < nSize; i++)
			sAllValues[i] = (String) combo.getItemAt(i + 1);
    // A fresh status array puts every new value back on the options side.
    iStatus = new int[sAllValues.length];
		buildVectors();
    setButtonStatus();

	}
//end of class
}
