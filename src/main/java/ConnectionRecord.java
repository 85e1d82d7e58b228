import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Panel for building and editing a list of question records, each tied to a connection, with
 * repeat count, interval and start and end times.
 */
public class ConnectionRecord extends eSwingPanel
											implements ActionListener,
																ItemListener,
																KeyListener,
																MouseListener

{
  /**
   * Each element is a Vector of six Strings in the order of label: connection, question
   * description, repeating, interval, start, end.
   */
  Vector record;
  /**
   * Parallel to record, index for index. Each element is a String[4] of profile name, component,
   * question and status ("OK" or "ID").
   */
  Vector vQuest;
  /**
   * RepObjects of the question combo; element i belongs to jCbQue item i+1 because item 0 is
   * "Select".
   */
  Vector vDetails;
  Vector connections;
/**
 * reference is used to set a certain position within the record sets.
 * We need to keep track of which one of the records is currently edited.
 * That way we can fill out the fields with the correct values and save
 * changes to the correct location in the set.
 */
  private int reference = -1;

/**
 * eSwingComboBox jCbCon is used to select a connection profile
 */
  eSwingComboBox jCbCon;

/**
 * eSwingComboBox jCbQue is used to select an event/metric specific to
 * the selected connection
 */
  eSwingComboBox jCbQue;

/**
 * eSwingComboBox jCbRec is used to select a record from the available records
 * of the connection record
 */
  eSwingComboBox jCbRec;

/**
 * eSwingTextField jTfRep is used to enter an integer to indicate the number
 * of times an event should be executed.
 */
  eSwingTextField jTfRep;

/**
 * eSwingTextField jTfIntr is used to enter an integer to indicate the number
 * of seconds before an event is repeated.
 */
  eSwingTextField jTfIntr;

/**
 * eSwingTextField jTfStart holds the start time of the question.
 */
  eSwingTextField jTfStart;

/**
 * eSwingTextField jTfEnd holds the end time of the question.
 */
  eSwingTextField jTfEnd;

/**
 * eSwingButton btnEnd opens the calendar dialog for setting the end
 * date. <br>
 * It is placed adjacent to the jTfEnd field.
 */
  eSwingButton btnEnd;

/**
 * eSwingComboBox btnStart chooses between the current time and a
 * selected time as start date.
 * <br>
 * It is placed adjacent to the jTfStart field.
 */
  eSwingComboBox btnStart;

/**
 * eSwingButton btnNewCon adds a new connection as possible selection
 * to the current list of connections.
 */
  eSwingButton btnNewCon;

/**
 * eSwingButton btnExCon adds an existing connection as possible selection
 * to the current list of connections.
 */
  eSwingButton btnExCon;

  eSwingButton btnRefresh;
/**
 * eSwingButton btnMultiple let users add or remove multiple questions from their
 * questions list
 */
  eSwingButton btnMultiple;



/**
 * eSwingButton btnRecFirst moves the selection of the record set to the
 * first record. For more details about record selection,
 * see jCbRec.
 */
  eSwingButton btnRecFirst;

/**
 * eSwingButton btnRecChg applies the changed parameter values to the
 * selected record.
 */
  eSwingButton btnRecChg;

/**
 * eSwingButton btnRecBck moves the selection of the record set to the
 * previous record. For more details about record selection,
 * see jCbRec
 */
  eSwingButton btnRecBck;

/**
 * eSwingButton btnRecNxt moves the record pointer to the
 * next record in the selection.
 */
  eSwingButton btnRecNxt;

/**
 * eSwingButton btnRecLast moves the selection of the record set to the
 * last record. For more details about record selection,
 * see jCbRec
 */
  eSwingButton btnRecLast;

/**
 * eSwingButton btnRecAdd adds the record and it's parameters to the set
 * of records. Before adding the record
 * to the end of the array, all fields that require data are checked to
 * ensure correct data.
 */
  eSwingButton btnRecAdd;

/**
 * eSwingButton btnRecDef resets the parameter fields to their default values.
 */
  eSwingButton btnRecDef;

/**
 * eSwingButton btnRecDel removes the selected record from the set
 * of records.
 */
  eSwingButton btnRecDel;

/**
 * eSwingLabel selRec is a label to describe the purpose of the combo box
 * to it's right.
 */
  eSwingLabel selRec;



/**
 * boolean isBtnFlag is set while a button action or a record load changes
 * the combo-boxes, so that their item listeners skip the record handling.
 */
  boolean isBtnFlag;

/**
 * boolean conFlag is set when the connection items are added.
 * In <i>itemStateChanged(ItemEvent event)</i> we use this boolean
 * to avoid any problems with combo-boxes
 */
  boolean conFlag;

/**
 * boolean bRecordSelection is set if we have been called from
 * <i>itemStateChanged(ItemEvent event)</i> where the record is selected.
 *   We need this to avoid an infinite loop between <i>itemStateChanged</i> and
 * <i>setJumpButtons((int)currentSelection)</i>.
 */
  private boolean bRecordSelection;

/**
 * bInsideJumper is set while <i>setJumpButtons((int)currentSelection)</i> changes the
 * selected item of <i>jCbRec</i>, so that <i>itemStateChanged(ItemEvent event)</i>
 * ignores that change.
 */
  private boolean bInsideJumper;

  private boolean bEditOnly;

  private boolean bAdjustConnections;

  private boolean bImplicitSelection;

  private Folder fldCur;

  private static final boolean TRACE_FUNCS = false;

/**
 * boolean mouseFlag is set when the user starts editing the current record.
 */
  boolean mouseFlag = false;

/**
 * Profile of the last selected connection, needed in order to know
 * which questions to make available
 */
  private Profile profSelected;

/**
 * eSwingPanel pnlMain is the base panel to hold all the details in a
 * tidy manner
 */
  eSwingPanel pnlMain;

/**
 * pnlTemp and pnlTemp2 are temporary variables that are used while
 * building the rows
 */
  eSwingPanel pnlTemp, pnlTemp2;

/**
 * eSwingPanel pnlMainDetails holds all the rows containing the details as follows:
 * <br>- connection
 * <br>- question,
 * <br>- number of repeats,
 * <br>- Interval(time between observations)
 * <br>- start date
 * <br>- end date
 * <br>- row details
 */
  eSwingPanel pnlMainDetails;

/**
 * eSwingPanelFrame pnlDetails is the small panel that is used for
 * holding the various rows/panels with connection details
 */
  eSwingPanelFrame pnlDetails;

/**
 * eSwingPanel pnlSubDetails is a sub-panel holding only the panel that
 * displays the connection details
 */
  eSwingPanel pnlSubDetails;

/**
 * eSwingPanel pnlConnection holds the connection buttons
 */
  eSwingPanel pnlConnection;

/**
 * eSwingPanel pnlSpaceFillPanel fills the space on the left side
 */
  eSwingPanel pnlSpaceFillPanel;

  String title = "Customized Scan";

  eSwingButton btnReference;
  private CalDialog calDlg = null;

  private static final String DEF_INTR = "1";
  private static final String DEF_REP = "1";
  /**
   * A relative end in the "+N" form, which validateDateTime accepts only for end times.
   */
  private static final String DEF_END_TIME = "+500";

  private String strDtEnd;
  private String strDtStart = "now";

  private static final String[] sText = new String[]{
      "Selected Questionl(s)",
      "Select Question(s)",
      "Add selected questions",
      "Add all questions to selection",
      "Remove selected questions",
      "Remove all questions from selection"};

  private JDialog jDlg;

  private static final int iHjmp = 23;    // height jump
  private static final int iWjmp = 40;    // width jump
  private static final int iWjmpL = 50;    // width jump Large
  /**
   * 2 * 40 + 48 = 128 pixels.
   */
  private static final int iBtnWidth = 2 * iWjmp + 48;    // button width

  LxmpConnection lxmp;
  LxActionListener lxAxnLis;
private LxSelectionDialog qstSel;
  private RepCache repCached;
  private RepObject repObj[];

  /**
   * The order matches the record fields and the first six grid rows.
   */
  String label[] = {
		  "Connection",
		  "Questions",
		  "Repeating",
		  "Interval (secs)",
		  "Start Time",
		  "End Time"};

  /**
   * Prints only when TRACE_FUNCS is true.
   */
  private void traceEntry(String fRename) {
    if (TRACE_FUNCS ) System.out.println ("--> " + fRename);
  }

  private void traceExit(String fRename) {
    if (TRACE_FUNCS) System.out.println ("<-- " + fRename);
  }

  /**
   * Anything non-blank that does not start with "-", "+" or "now+" counts as absolute, including
   * "now". "+500" and "now+60" are relative.
   */
  private boolean absoluteTime(String jTfEndText) {
    if (jTfEndText == null) {
      return false;
    } else {
      String sCheck = jTfEndText.trim();
      if (sCheck.length()<=0) {
        return false;
      } else {
        if (sCheck.startsWith("-")
            || sCheck.startsWith("+")
            || sCheck.startsWith("now+")) {
          return false;
        }
     }
    }
    return true;
  }

/**
 * ActionListener
 */
  public void actionPerformed(ActionEvent event)
  {
if (event.getSource() == btnRecDef) {
	mouseFlag = true;
	setDefaultRecordValues ();
}
else if (event.getSource() == btnNewCon) {
	LxPortal.writeLog(this,"New Con Button is pressed", 64);
	lxAxnLis.createNewConnection (true, this.fldCur);
	btnRefresh.setEnabled(true);
} // if btnNewCon
else if (event.getSource() == btnExCon) {
	lxAxnLis.addExistingConnection(true, this.fldCur);
	btnRefresh.setEnabled(true);
} // if btnExCon
else if (event.getSource() == btnRefresh) {
	btnRefresh.setEnabled(false);
	addConnectionItems (true);
} // if btnConRefresh
else if (event.getSource() == btnStart) {
	// The reference button's state is saved so it can be restored if the chosen start time is
	// rejected.
	boolean bReference = getRefEnabled();
	setRefEnabled (false);
	strDtStart = null;
	// Index 0 of btnStart is "Current", which always yields "now"; only "Select Time" opens the
	// calendar.
	if (btnStart.getSelectedIndex()>0) { 
		if (calDlg==null) {
			calDlg = new CalDialog(jDlg);
		} // if calDlg
		strDtStart = calDlg.showThis();
		// if CalDialog returns relative time, then use it
		String strDtRelStart = calDlg.getRelativeDate();
		if (strDtRelStart!=null) {
			strDtStart = strDtRelStart;
		} // if strDtRel
		// Start and end can only be compared when the end field holds an absolute time. A start of
		// "now" always passes.
		if (absoluteTime(jTfEnd.getText())) {
			if (strDtStart !=null) {
				boolean bStartOK = false;
				if (strDtStart.equalsIgnoreCase("now")) {
					bStartOK = true;
				} else {
					if (CalDialog.startBeforeEnd(strDtStart, jTfEnd.getText())) {
						bStartOK = true;
					}
				} // if now
				// On failure jTfStart keeps its old text and the reference button gets back the
				// state saved above.
				if (bStartOK == false) {
					myMsg ("Please enter Start Time before End Time.", -1);
					setRefEnabled (bReference);
					return;
				}
			} // if strDt
		} // if !absoluteTime
	} // if btnStart
	if (strDtStart == null) {
		strDtStart = "now";
	} // if == null
	if (!jTfStart.getText().trim().equals(strDtStart)) {
		this.mouseFlag = true;
		enableChangeQuestion();
	} // if new strt
	jTfStart.setText(strDtStart);
} // if btnStart
else if (event.getSource() == btnEnd) {
	setRefEnabled (false);
	if (calDlg==null) {
		calDlg = new CalDialog(jDlg);
	} // if calDlg
	strDtEnd = calDlg.showThis();
	setRefEnabled (false);
	// if CalDialog returns relative time, then need to adjust it the Mx Server's
	// way of showing relative time.
	strDtEnd = calDlg.getRelativeDate();
	// An absolute end time is asked for again until it lies after the start time. A relative or
	// null result leaves the loop.
	while ((strDtEnd!=null) && absoluteTime(strDtEnd)) {
		if (CalDialog.startBeforeEnd (strDtStart, strDtEnd)) {
			break;
		} // if cal
		myMsg ("Please enter an End Time greater than Start Time.",
								-1);
		strDtEnd = calDlg.showThis();
	}
	// With no end chosen, the default relative end "+500" is used.
	if (strDtEnd==null) {
		strDtEnd = DEF_END_TIME;
	} else if (strDtEnd.startsWith("now+")) {
		strDtEnd = strDtEnd.substring(3);
	} // if == null
	if (!jTfEnd.getText().trim().equals(strDtEnd)) {
		this.mouseFlag = true;
		enableChangeQuestion();
	} //if changed
	jTfEnd.setText(strDtEnd);
} // if btnEnd
else {
	// isBtnFlag is saved and set, so combo changes made by the buttons below skip record handling
	// in itemStateChanged. Every early return below restores the saved value.
	boolean bTmpFlag = isBtnFlag;
	isBtnFlag = true;

      if (event.getSource() == btnRecNxt)
      {
    	  bImplicitSelection = false;
        if (changesAccepted()) {
          // Next and Back do not check bounds themselves. They rely on setJumpButtons disabling
          // the buttons at the ends, and showExistingRecord resets an out-of-range reference to
          // -1.
          reference++;
          showExistingRecord(true);
          setJumpButtons(reference);
        } // changesAccepted
      } // btnRecNxt
      else if (event.getSource() == btnRecBck)
      {
    	  bImplicitSelection = false;
        if (changesAccepted()) {
          reference--;
          showExistingRecord(true);
          setJumpButtons(reference);
        } // if changesAccepted
      } // btnRecBck
      else if (event.getSource() == btnRecFirst)
      {
    	  bImplicitSelection = false;
        if (changesAccepted()) {
          reference = 0;
          showExistingRecord(true);
          setJumpButtons(reference);
        } // if changesAccepted
      } // btnRecFirst
      else if (event.getSource() == btnRecLast)
      {
    	  bImplicitSelection = false;
        if (changesAccepted()) {
          reference = record.size() - 1;
          showExistingRecord(true);
          setJumpButtons(reference);
        } // if changesAccepted
      } // btnRecLast
      else if (event.getSource() == btnRecDel)
      {
    	  bImplicitSelection = false;
        // The record to delete is taken from the jCbRec selection, not from the current reference.
        reference = jCbRec.getSelectedIndex();
        record.removeElementAt (reference);
        vQuest.removeElementAt (reference);
        // Then update the visual interface
        jCbRec.removeItemAt(jCbRec.getItemCount() - 1);
        int recordsLeft = jCbRec.getItemCount();
        mouseFlag = false;
        // Deleting the last record moves the reference to the new last record.
        if (reference >= recordsLeft) {
          reference = recordsLeft - 1;
        } // if reference >= recordsleft
        // Set status for next and back buttons
        if (reference >= 0) {
			// There are still records left. Make previous record
			// visible.
			showExistingRecord (true);
        } else {
			// No records left in vectors. Both buttons to be shown
			// as disabled and the current Item selection to -1
			reference = -1;
			jCbRec.setSelectedIndex(-1);
			jCbQue.setSelectedIndex(0);
			setRefEnabled (false);
        } // if reference >
        showRecordItem();
		setJumpButtons (reference>=0);
      } // btnRecDel
      else if (event.getSource() == btnRecAdd)
      {
        if (validateData(true)) {
          saveRecord(true);
          reference = record.size() - 1;
          // The question combo advances to the next question, so repeated Add walks down the list.
          // After the last question it returns to "Select" and adding is disabled.
          int iIndex = jCbQue.getSelectedIndex() + 1;
          if (iIndex < jCbQue.getItemCount()) {
          	jCbQue.setSelectedIndex(iIndex);
          } else {
          	jCbQue.setSelectedIndex(0);
          	btnRecAdd.setEnabled(false);
          	btnMultiple.setEnabled(false);
          } // if iIndex < count
          // bImplicitSelection marks that the fields come from an add rather than from choosing a
          // record. While it is set, Apply does nothing, Delete stays disabled, and checkRecords
          // and performAddTask return true without saving.
          bImplicitSelection = true;
          btnRecChg.setEnabled(false);
          setJumpButtons(true);
          mouseFlag = false;
        } // if validate
      } // btnRecAdd
      else if (event.getSource() == btnRecChg)
      {
    	  mouseFlag = false;
    	  // validateData shows its own message, so only the flag needs restoring here.
    	  if (!validateData(true) || bImplicitSelection) {
        	  isBtnFlag = bTmpFlag;
        	  return;
    	  } // !validateData
		  // With a valid reference the record is overwritten. Otherwise a selected question
		  // switches to add mode, and a "Select" question enables Multiple.
		  if (reference >= 0 && reference < record.size()) {
			  saveRecord(false);
			  setRefEnabled(true);
			
			  btnRecChg.setEnabled(false);
		  } else if (jCbQue.getSelectedIndex() > 0) {
			  enableAddQuestion();
		  } else {
			  btnMultiple.setEnabled(true);
		  } // if reference
      } // btnRecChg
      else if (event.getSource() == btnMultiple) {
    	  	// Multiple needs only a connection and valid field values, not a selected question.
    	  	if (validateData(false)==false) {
    	 	   isBtnFlag = bTmpFlag;
                return;
    	  	} // if validate
				// The selection holds Integer indexes into vDetails. Each selected question
				// becomes one record sharing the current field values.
				qstSel.newSelection(jCbQue);
				addMultipleQuestions (qstSel.getSelection());
				mouseFlag = false;
        adjustRecordItems();
        if (record.size() > 0) {
          setRefEnabled(true);
          setJumpButtons(true);
        } // record > 0
		  bImplicitSelection = true;
      } // btnMultiple
	isBtnFlag = bTmpFlag;
  } // buttons
  } // actionPerformed

  private void addConnectionItems(boolean bListRefresh) {
	Object conName = null;
	Object queName = null;
	// conFlag makes itemStateChanged ignore the selection events fired while the connection combo
	// is rebuilt.
	conFlag = true;
	connections = lxAxnLis.getConnectionsList(lxmp.getShortHostName(), lxmp.getPort());
	getRepCache ();
	repCached.setConnections (connections);
	// On refresh the previous connection and question are selected again by value after the list
	// is rebuilt.
	if (bListRefresh) {
		conName = (Object)jCbCon.getSelectedItem();
		queName = (Object)jCbQue.getSelectedItem();
	} // if bListRefresh
	// If the combo-box already has items, then remove them
	if (jCbCon.getItemCount() > 0) {
		jCbCon.removeAllItems();
	} // if more than 0
	if (connections != null && connections.size() > 0) {
		int iLimit = connections.size();
		// Item 0 is the "Select" placeholder, and the rest of the class reads
		// connections.elementAt(index - 1). The placeholder is added only when connections exist;
		// with none the combo stays empty.
		jCbCon.addItem("Select");
		String sProfileName;
		for (int z = 0; z < iLimit; z++) {
			if (connections.elementAt(z) != null) {
				ConnectionFolder conFol = (ConnectionFolder) connections.elementAt(z);
				sProfileName = conFol.getConnectionProfile().getProfileName();
				jCbCon.addItem(Profile.getSelectionName (sProfileName));
			} // if connections.element
		} // for z to iLimit
		if (!bListRefresh) {
			jCbCon.setSelectedIndex(0);
			btnMultiple.setEnabled (false);
		} else {
			jCbCon.setSelectedItem(conName);
			jCbQue.setSelectedItem(queName);
		} // if !bListRefresh
	} // if connections
	conFlag = false;
  } // addConnectionItems

/**
 * Returns false when nothing is selected or no connection is chosen. Every selected question gets
 * the same connection, repeat, interval, start and end, with status "OK".
 */
private boolean addMultipleQuestions (Vector vSelected) {
	if (vSelected ==null || vSelected.size() <=0) {
		return false;
	} // if vSelected
	int iConnection = jCbCon.getSelectedIndex();
	iConnection--;
	if (iConnection <0) {
		return false;
	} // if
	String sProfileName = ((ConnectionFolder)connections.elementAt(iConnection)).getConnectionProfile().getProfileName();
	String sConnectionName = jCbCon.getSelectedItem().toString();
	String sRepeating = jTfRep.getText().trim();
	String sInterval = jTfIntr.getText().trim();
	String sStart = jTfStart.getText().trim();
	String sEnd = jTfEnd.getText().trim();
	int iIndex;
	String sQuestionDescription;
	RepObject tmpRepObject;
	for (int z=0; z<vSelected.size(); z++) {
		iIndex = ((Integer)vSelected.elementAt(z)).intValue();
		String sQuestionDetails[] = new String[4];
		tmpRepObject = ((RepObject)vDetails.elementAt(iIndex));
		sQuestionDetails[0] = sProfileName;
		sQuestionDetails[1] = tmpRepObject.getComponent();
		sQuestionDetails[2] = tmpRepObject.getQuestion();
		sQuestionDetails[3] = "OK";
		vQuest.addElement (sQuestionDetails);
		Vector<String> Selection = new Vector<String>();
		Selection.addElement (sConnectionName);
		sQuestionDescription = jCbQue.getItemAt(iIndex+1).toString(); // iIndex doesn't include text Select
		Selection.addElement (sQuestionDescription);
		Selection.addElement (sRepeating);
		Selection.addElement (sInterval);
		Selection.addElement (sStart);
		Selection.addElement (sEnd);
		record.addElement (Selection);
	} // for z
	return true;
} // addMultipleQuestions

private void addQuestionItems() {
	if (connections != null && connections.size() > 0) {
		int iConnection = jCbCon.getSelectedIndex() - 1;
		if (iConnection < 0) {
			// Not possible to add questions
			return;
		} // if iConnection
		if (jCbQue.getItemCount() > 0) {
			jCbQue.removeAllItems();
		} // if more items
		try {
			profSelected = ((ConnectionFolder)connections.elementAt(iConnection)).getConnectionProfile();
			if (profSelected !=null) {
			    getRepCache ();
				repObj = (RepObject[])repCached.findCachedQuestions (profSelected, lxmp);
				jCbQue.addItem("Select");
				if (repObj != null) {
					String strQueComp = "#";
					String strQueQuest = "#";
					if ((this.reference >= 0) && (this.reference < vQuest.size())) {
						String[] strQueue = (String[]) vQuest.elementAt(reference);
						strQueComp = strQueue[1];
						strQueQuest = strQueue[2];
					} // if this.reference
					int iIndex = 0;
					vDetails.removeAllElements();
					int iLimit = repObj.length;
					// Entries without a description are skipped in both jCbQue and vDetails, so
					// vDetails element i always matches combo item i+1.
					for (int z = 0; z < iLimit; z++) {
						if ((repObj[z] != null) && (repObj[z].getdescription() != null)) {
							jCbQue.addItem(repObj[z].getdescription());
							vDetails.addElement (repObj[z]);
							// Only the first match is taken. vDetails.size() right after the
							// append equals the item's combo index: a match stored as vDetails
							// element 0 is combo item 1. Without a match, index 0 ("Select") is
							// selected.
							if (iIndex == 0)
								if (repObj[z].getComponent().equals(strQueComp))
									if (repObj[z].getQuestion().equals(strQueQuest))
										iIndex = vDetails.size();
						} // if repObj description
					} // for z to iLimit
					jCbQue.setSelectedIndex(iIndex);
				} // if repObj
			} // if profSelected
		} catch (Exception ex) { ex.printStackTrace(); }
	} // if connections
} // addQuestionItems

  private void adjustRecordItems() {
	int iIndex = jCbRec.getItemCount();
	int iLimit = record.size();
	// Only appends numbers from the current item count + 1 up to record.size(); items are never
	// removed here. Example: 2 items and 5 records add 3, 4 and 5.
	for (; iIndex < iLimit;) {
		iIndex++;
		jCbRec.addItem(new Integer(iIndex));
	} // for iIndex to iLimit
  } // adjustRecordItems

/**
 * changesAccepted checks if changes were made and saves them if determined so.
 */
  private boolean changesAccepted()
  {
    boolean bRes = true;
    if (mouseFlag) {
      mouseFlag = false;
      if (reference >= 0 && reference < record.size()) {
        if (validateData(false)){
          if (valuesChanged(reference)) {
            if (saveWanted()) {
              bRes = saveRecord(false);
            }
          }
        }
      }
    }
    return bRes;
  } // changesAccepted

/**
 * Update original records with data in the form that is not yet saved.
 */
  public boolean checkRecords()
  {
    boolean bRes = false;
    // Records already added implicitly count as done. With no current record the form is saved as
    // a new one; otherwise pending changes are offered for saving. Returns false when validation
    // fails.
    if (record.size() > 0 && bImplicitSelection) {
   		return true;
   	} // if bImplicit
    if (validateData(true)) {
      if (reference < 0) {
        mouseFlag = false;
        bRes = saveRecord(true);
      } else {
        bRes = changesAccepted();
      }
    }
    return bRes;
  } // checkRecords

/*
* Collect parameters from each item that is currently visible.
* Used to display values, to save, etc.
*/
  private Vector collectParams ()
  {
	// The order must match the record layout read by showExistingRecord and valuesChanged:
	// connection, question, repeating, interval, start, end.
	Vector<String> out = new Vector<String>();

	out.addElement(jCbCon.getSelectedItem().toString());
	out.addElement(jCbQue.getSelectedItem().toString());
	out.addElement(jTfRep.getText().trim());
	out.addElement(jTfIntr.getText().trim());
	out.addElement(jTfStart.getText().trim());
	out.addElement(jTfEnd.getText().trim());

	return out;
  } // collectParams


  public void dispose() {
	if (qstSel!=null) {
		qstSel.dispose();
		qstSel = null;
	} // if qstSel
  } // dispose

  private void enableAddQuestion () {
   	btnRecChg.setEnabled(false);
   	btnRecDef.setEnabled(false);
   	btnRecAdd.setEnabled(true);
   	bImplicitSelection = false;
  } // enableAddQuestion

  private void enableChangeQuestion () {
   	btnRecAdd.setEnabled(false);
   	btnMultiple.setEnabled (false);
   	btnRecChg.setEnabled(true);
   	btnRecDef.setEnabled(true);
  } // enableChangeQuestion


/**
 * Enables or disables the record edit and jump buttons.
 */
  private void enableJumpPanel(boolean bEnable)
  {
    boolean bReallyEnable = bEnable;
    // While bImplicitSelection is set, Delete and Apply stay disabled even when the panel is
    // enabled. Delete also needs a reference inside the record set.
    if (bImplicitSelection) {
    	bReallyEnable = false;
   	} // if bImplicit
    btnRecDef.setEnabled(bEnable);
	btnRecDel.setEnabled(bReallyEnable);
    if (bReallyEnable) {
	    enableChangeQuestion();
	} else {
		btnRecChg.setEnabled (false);
	} // if bENable
    if ((reference < 0) || (reference >= record.size())) {
    	bReallyEnable = false;
	} // if reference
    btnRecDel.setEnabled(bReallyEnable);
    btnRecBck.setEnabled(bEnable);
    btnRecNxt.setEnabled(bEnable);
    btnRecFirst.setEnabled(bEnable);
    btnRecLast.setEnabled(bEnable);
    jCbRec.setEnabled(bEnable);
  } // enableJumpPanel

  /**
   * Always returns false, so validation can return its result directly.
   */
  private boolean errorMsg (Object obError, String strError) {
	 myMsg (strError, 1);
	 if (obError instanceof eSwingTextField) {
		((eSwingTextField) obError).requestFocus();
	 } else if (obError instanceof eSwingComboBox) {
		((eSwingComboBox) obError).requestFocus();
	 } // if obError
	 return false;
  } // errorMsg

	public Profile getLastProfile () {
		return profSelected;
	} // getLastProfile

  /**
   * Returns the live vector, not a copy, the same one as getSelectedQuestions.
   */
  public Vector getQuestionVector() {
  	return vQuest;
  } // getQuestionVector

  public Vector getRecords() {
    return record;
  } // getRecords

private boolean getRefEnabled () {
	boolean bEnabled = false;
	if (btnReference!=null) {
		bEnabled = btnReference.isEnabled();
	} // if btnReference
	return bEnabled;
} // getRefEnabled

private void getRepCache () {
	if (repCached==null) {
		repCached = lxAxnLis.getRepCache (lxmp);
	} // if repCached
} // getRepCache

  public Vector getSelectedQuestions() {
	return vQuest;
  } // getSelectedQuestions

/**
 * ItemListener is called on any change in eSwingComboBox objects.
 *
 * @param    event      The selection change of one of the combo-boxes
 */
  public void itemStateChanged(ItemEvent event)
  {
    // A combo change fires one event for the old item and one for the new; only the selection is
    // handled.
    if (event.getStateChange() != ItemEvent.SELECTED) {
      return;
    }
    // Selections made while a record is loaded or the connection list is rebuilt are not user
    // choices.
    if ((bRecordSelection == true) ||
				(conFlag == true))
		{
      return;
    }

    if (event.getSource() == jCbCon) {
	  if (!isBtnFlag)
		setRefEnabled (record.size()>0);
	  // bAdjustConnections keeps the jCbQue branch from reacting to the events fired while
	  // addQuestionItems refills the question combo.
	  bAdjustConnections = true;
	  if (jCbCon.getSelectedIndex() > 0) {
	  	addQuestionItems();
	  	if (jCbQue.getItemCount()>1) {
		  	jCbQue.setEnabled(true);
		  	jCbQue.setSelectedIndex(0);
		  	btnMultiple.setEnabled(true);
		  	btnRecAdd.setEnabled(false);
		} // if more than 1 item
	  } else {
		btnMultiple.setEnabled (false);
	  	btnRecAdd.setEnabled(false);
	  	jCbQue.setEnabled(false);
	  } // if  index > 0
	  bAdjustConnections = false;
	  setJumpButtons(false);
	} // if (event.getSource() == jCbCon)
	else if (event.getSource() == jCbQue) {
		boolean bFlag;
		if (bAdjustConnections) {
			return;
		} // if bAdjustConnections
	 	if (!isBtnFlag)
			setRefEnabled (false);
		bFlag = false;
		if  (jCbQue.getSelectedIndex() > 0) {
			// Picking a real question detaches the form from the shown record, so the next save
			// adds a new one.
			reference = -1;
			enableAddQuestion();
		} else if (jCbCon.getSelectedIndex() > 0) {
			bFlag = true;
		} // if index >0
		if (bFlag) {
			btnRecAdd.setEnabled(false);
		} // if bFlag
		btnMultiple.setEnabled(bFlag);
	} // else if event.getSource() == jCbQue
	else if (event.getSource() == jCbRec) {
      	// return if the jumper is calling the jCbRec.setSelectedIndex()
      	if (bInsideJumper || isBtnFlag == true)
      	{
        	return;
      	} // if
      	// Pending changes to the previous record are offered for saving before switching.
      	changesAccepted();
      	reference = jCbRec.getSelectedIndex();
		showExistingRecord (false);

		// bRecordSelection stops setJumpButtons from setting jCbRec again while its own event is
		// handled.
		bRecordSelection = true;
		setJumpButtons(reference);
		bRecordSelection = false;
		bImplicitSelection = false;
	}
  } // itemStateChanged


  public void keyPressed(KeyEvent keyevent)  {}
  public void keyReleased(KeyEvent keyevent)  {}
  /**
   * Only digits and backspace reach the Repeating and Interval fields; any other typed character
   * is consumed. A digit enables Apply.
   */
  public void keyTyped(KeyEvent keyevent)  {
	if (!((keyevent.getSource() == jTfIntr) ||
								(keyevent.getSource() == jTfRep) )) {
      return;
    } // if !
	char cTyped = keyevent.getKeyChar();
	if (cTyped == '\b') { /* BACKSPACE */
		return;
    } // if cTyped
    if (cTyped >= '0' && cTyped <= '9') {
		// A digit changes the value, so the change can be applied
		setRefEnabled (false);
		btnRecChg.setEnabled (true);
    } // if cTyped
    else
    {
      keyevent.consume();
    } // else
  } // keyTyped

/**
 * makeQuestionDetails builds up an array of 4 string fields,
 * with values specific to the question on location iQuestion
 */
  private String[] makeQuestionDetails(int iQuestion, int iConnection)
  {
    String[] strQueue = new String[4];
    strQueue[0] = ((ConnectionFolder) connections.elementAt(iConnection)).getConnectionProfile().getProfileName();
    RepObject repOb = (RepObject) vDetails.elementAt(iQuestion);
    strQueue[1] = repOb.getComponent();
    strQueue[2] = repOb.getQuestion();
    strQueue[3] = "OK";
    return strQueue;
  } // makeQuestionDetails

  public void mouseClicked( MouseEvent mouseevent )  {}
  public void mouseEntered( MouseEvent mouseevent )  {}
  public void mouseExited( MouseEvent mouseevent )  {}
  /**
   * Setting mouseFlag makes the next record switch ask whether to save.
   */
  public void mousePressed( MouseEvent mouseevent )
  {
    if ((mouseevent.getSource() == jTfIntr) ||
			(mouseevent.getSource() == jTfRep) )
		{
		if (!bImplicitSelection)
			if ((jCbQue.getSelectedIndex() > 0) &&
		    		((reference >= 0) && (reference < record.size())))
				enableChangeQuestion();
		btnRecDef.setEnabled(true);
		// Set the mouseFlag in order to let editing finish
		// when another record is to be accessed from the
		// combo-box
		mouseFlag = true;
	} else if (mouseevent.getSource() == jCbCon ||
					mouseevent.getSource() == jCbQue) {
		mouseFlag = true;
	} // if
  } // mousePressed

  public void mouseReleased( MouseEvent mouseevent )  {}

private void myMsg (String sMsg, int iMsg) {
       MessageDialog.Message (jDlg, sMsg, title, iMsg, -1);
} // myMsg

/**
 * performAddTask saves the changes of the current record if the user
 * wants them saved.
 */
  public boolean performAddTask () {
    // Returns true at once for implicit selections, and false when there is no valid current
    // record or validation fails. Otherwise it returns true unless a wanted save fails.
    boolean bRes = true;
    if (bImplicitSelection) {
    	return bRes;
    } // if bImplicitSelection
    if (reference >= 0 && reference < record.size() && validateData(false)) {
      if (valuesChanged(reference)) {
        if (saveWanted()) {
          mouseFlag = false;
          bRes = saveRecord(false);
        }
      }
    } else {
      bRes = false;
    } // if reference
    return bRes;

  } // performAddTask

/**
* Reset the values held by objects on the panel
*/
  public void resetPanel() {
	setDefaultRecordValues ();
	btnRecAdd.setEnabled (false);
	btnMultiple.setEnabled (false);
	enableJumpPanel (false);
	btnRefresh.setEnabled(false);
	if (jCbRec.getItemCount()>0) {
		jCbRec.removeAllItems();
	} // if jCbRec
	// vQuest is cleared together with record, so both stay index-aligned.
	if (record.size()>0) {
		record.removeAllElements();
		vQuest.removeAllElements();
	} // if record
  } // resetPanel

/**
 * saveRecord is used to save a record.
 * The boolean addNew is set as true when the calling procedure is
 * the btnRecAdd procedure. This then tells this method to <b>not</b>
 * use the objects reference. Otherwise the record at the current
 * reference is overwritten.
 */
  private boolean saveRecord(boolean addNew) {
	// Both indexes are shifted by one because item 0 of each combo is the "Select" placeholder. A
	// placeholder selection gives -1 and nothing is saved.
	int iQuestion = jCbQue.getSelectedIndex() - 1;
	int iConnection = jCbCon.getSelectedIndex() - 1;
	if (iQuestion < 0 || iConnection < 0 ) {
		// Not possible to add record. Connection or Query is not selected
		return false;
	} // if iQuestion
	if (validateData(true)==true) {
		Vector vData = collectParams ();

		String queueDetails[] = makeQuestionDetails(iQuestion, iConnection);

		if (addNew) {
			// record and vQuest are appended together, so index i in both always describes the
			// same question.
			record.addElement(vData);
			vQuest.addElement(queueDetails);
			setRefEnabled(true);
			adjustRecordItems();
		} else {
			// Any earlier status other than "OK" becomes "ID" only when the component and question
			// are unchanged; choosing another question resets it to "OK".
			int iRef = reference;
			record.setElementAt (vData, iRef);
			String[] qiIndex = (String[])vQuest.elementAt(iRef);
			if (qiIndex[3].equals("OK") == false) {
                if (qiIndex[1].equals(queueDetails[1])) {
                	if (qiIndex[2].equals(queueDetails[2])) {
						queueDetails[3] = "ID";
                	}
                }
			} // if qiindex[3]
			vQuest.setElementAt(queueDetails, iRef);
		} // if addnew
		return true;
	}
	return false;
} // saveRecord

/**
* Ask if user wants to save current open changeset
*/
  private boolean saveWanted ()
  {
	boolean bRes = false;
	int iValue = MessageDialog.Message (jDlg, "Do you want to save changes?", title, -1, 0);
	// Only a return of 0 counts as yes.
	if (iValue == 0) {
		bRes = true;
	} // if yes
	return bRes;
  } // saveWanted


/**
 * This resets the fields that hold data to their default values.
 */
  private void setDefaultRecordValues()
  {
    jTfRep.setText(DEF_REP);
    jTfIntr.setText(DEF_INTR);
    jTfStart.setText("now");
    jTfEnd.setText(DEF_END_TIME);
  } // setDefaultRecordValues

/**
 * setEditMode puts the panel in edit-only mode for the given record
 */
public void setEditMode (int iRef) {
	// bEditOnly keeps setReference from setting up the jump buttons, so navigation stays disabled.
	bEditOnly = true;
	enableJumpPanel (false);
	jCbCon.setEnabled (false);
	jCbQue.setEnabled (false);
	btnRecAdd.setEnabled(false);
	btnMultiple.setEnabled(false);
	btnNewCon.setEnabled (false);
	btnExCon.setEnabled (false);
	setReference (iRef);
} // setEditMode

/**
 * setJumpButtons alters the enabled state of the jump buttons.
 * it also uses the index of the record item and sets the selection
 */
  private void setJumpButtons (int iSelection) {
    // While bInsideJumper is set, the jCbRec listener ignores the selection change made below. The
    // single exit at the end clears it again.
    bInsideJumper = true;
    // arrays all start with 0! Therefore we have to subtract size() by 1
    int iLimit = record.size() - 1;
    boolean bFirst, bBack, bForw, bLast;
    bFirst = false;
    bLast = false;
    bForw = false;
    bBack = false;
    btnRecDel.setEnabled (false);

    if (iLimit >= 0) {
	    // With no selection or only one record, First and Last stay enabled. Example with three
	    // records (iLimit 2): selection 0 enables Next and Last only, selection 2 enables First
	    // and Back only, and selection 1 enables all four.
	    if ((iSelection < 0) || (iLimit == 0)) {
    		bFirst = true;
			bLast = true;
		} else {
        	if (iSelection > 0) {
	     	   bFirst = true;
			   bBack = true;
  		    } // if iSelection
		} // iSelection < 0 or iLimit == 0

		if ((iSelection >= 0) && (iSelection < iLimit)) {
			bLast = true;
	  		bForw = true;
		} // iSelection < iLimit

    } // iLimit

    btnRecFirst.setEnabled (bFirst);
    btnRecBck.setEnabled (bBack);
    btnRecNxt.setEnabled (bForw);
    btnRecLast.setEnabled (bLast);

	if (iSelection >= 0 && iSelection <=iLimit) {
		if (!bRecordSelection) {
			int iChk = jCbRec.getSelectedIndex();
			// The combo is moved only when it already shows a selection, so an empty jCbRec stays
			// empty here.
			if (iChk >= 0) {
				if (iChk != iSelection) {
					jCbRec.setSelectedIndex(iSelection);
				} // if iChk != iSelection
	    	} // if chk >= 0
		} // if !bRecsel
		btnRecDel.setEnabled (true);
		// The reference button is enabled only when neither Add nor Multiple is pending, so a
		// question that is not yet added keeps it disabled.
		if (btnRecAdd.isEnabled()==false) {
			if (btnMultiple.isEnabled()==false) {
				setRefEnabled (true);
			} // if !btnMultiple
		} // if !btnRecAdd
	} else if (iSelection < 0) {
		jCbRec.setSelectedIndex(-1);
	} // if iSelection
	bInsideJumper = false;
  } // setJumpButtons

/**
 * setJumpButtons, when given 'true' and records exist, enables the
 * jump panel and sets the jump buttons for the current reference.
 * Otherwise the jump panel is disabled.
 */
  private void setJumpButtons(boolean bJumpButtons) {
    if (bJumpButtons) {
      if (record.size() > 0) {
      	jCbRec.setEnabled(true);
        enableJumpPanel (true);
	  	setJumpButtons (reference);
	  } else {
	  	enableJumpPanel (false);
	  } // record size()
    } else {
	  	enableJumpPanel (false);
    } // if bJumpButtons
  } // setJumpButtons(boolean)

/**
 * setPreviousProfile is used to set the profile that was previously
 * selected. When the user presses add to events, we need to display
 * the previous profile in order to restore the previous set of
 * questions to this form. This method also adds questions to the
 * Selection combo.
 */
  public void setPreviousProfile(Profile profPrev) {
	jCbQue.removeAllItems();
	getRepCache ();
	repCached.setConnections (connections);
	// The previous profile is taken only when no profile has been selected yet.
	if (this.profSelected == null) {
		this.profSelected = profPrev;
	} // if profSelected
	if (profPrev !=null && connections != null) {
		int iLimit = -1;
		// Prefer the connection with the same profile name, otherwise
		// take the first connection with a matching profile.
		for (int zz=0; zz< connections.size(); zz++) {
			ConnectionFolder conFlrs = ((ConnectionFolder)connections.elementAt(zz));
			if (conFlrs.getConnectionProfile().getProfileName().equals(profPrev.getProfileName())) {
				iLimit = zz;
				break;
			} // if profNames
			if (profPrev.matchingProfiles(conFlrs.getConnectionProfile())) {
				if (iLimit < 0) {
					iLimit = zz;
				} // if iLimit
			} // if matching profiles
		} // for z to connections size
		if (iLimit >= 0) {
			// The combo index is one more than the connection index because of "Select". If the
			// list is still empty afterwards, the check below fills it directly.
			jCbCon.setSelectedIndex(iLimit+1);
		} // if Limit >= 0
	} // if profPrev
	if (jCbQue.getItemCount() <= 0) {
		addQuestionItems();
	} // if jCbque.size()
  } // setPreviousProfile

/*
 * setRecordValues(Vector, Vector) passes two vectors to this method.
 * write all the available records into the arrays that will be
 * used to access information
 */
  public void setRecordValues(Vector rec, Vector qVectors)  {
	boolean bEnable = false;
    // The given vectors are kept, not copied, so the caller sees all later edits. Both must stay
    // index-aligned.
    record = rec;
    vQuest = qVectors;
    if ((record != null) && (record.size() > 0)) {
      if ((vQuest != null) && (this.record.size() > 0 )) {
	// Set these properties to true in order to avoid function call
	// within itemListener object. In this case, especially jCbRec
	// listener object is active as it responds to changed to jCbRec field
	  boolean tmpFlag = isBtnFlag;
	  isBtnFlag = true;
	  this.reference = 0;
	  adjustRecordItems();
	  showExistingRecord (true);
	  isBtnFlag = tmpFlag;
	  bEnable = true;
      }
    }
    setJumpButtons( bEnable );
  } // setRecordValues


  private void setRefEnabled (boolean bChoice) {
	if (btnReference!=null) {
		btnReference.setEnabled (bChoice);
	} // if btnReference
  } // setRefEnabled

  public void setReference (int iRef) {
	// All guard flags are reset so a leftover flag cannot block the listeners. isBtnFlag is held
	// true while the record loads and is then cleared, not restored.
	bAdjustConnections = false;
	bRecordSelection = false;
	bImplicitSelection = false;
	bInsideJumper = false;
	mouseFlag = false;
	isBtnFlag = true;
	reference = -1;
	// An out-of-range index leaves reference at -1 and shows nothing.
	if ((iRef >= 0) && (iRef < this.record.size())) {
		reference = iRef;
		showExistingRecord (true);
		showRecordItem ();
		setRefEnabled (true);
	} // if iRef
	enableChangeQuestion();
	if (bEditOnly==false) {
		btnRecChg.setEnabled (false);
		setJumpButtons ((reference>=0));
	} // if bEditOnly
	isBtnFlag = false;
} // setReference



  public void setStatusButton (eSwingButton btnValue) {
  	this.btnReference = btnValue;
  } // setStatusButton



/**
 * showExistingRecord displays the record at the current reference in
 * the combo-boxes and the text fields.
 * The variable reference holds the index that is currently selected
 * by the user.
 */
  private void showExistingRecord(boolean createItem)
  {
    // An out-of-range reference is reset to -1, which the rest of the class treats as "no record".
    if ((reference < 0) || (reference >= record.size())) {
    	reference = -1;
		return;
    } // if reference
    // A record vector shorter than six entries ends in the caught exception, leaving the remaining
    // fields unchanged.
    try {
      btnRecAdd.setEnabled (false);
      btnMultiple.setEnabled (false);
      Vector vctCurrent = (Vector) record.elementAt(reference);
      if (vctCurrent != null) {
        // bRecordSelection makes itemStateChanged skip the events these two selections fire.
        bRecordSelection = true;
        jCbCon.setSelectedItem(vctCurrent.elementAt(0).toString());
        jCbQue.setSelectedItem(vctCurrent.elementAt(1).toString());
        bRecordSelection = false;
        jTfRep.setText(vctCurrent.elementAt(2).toString());
        jTfIntr.setText(vctCurrent.elementAt(3).toString());
        jTfStart.setText(vctCurrent.elementAt(4).toString());
        jTfEnd.setText(vctCurrent.elementAt(5).toString());
        if (createItem) {
          showRecordItem ();
        } // if createItem
      } // if vct != null
    }
    catch (ArrayIndexOutOfBoundsException e) { e.printStackTrace(); }
  } // showExistingRecord

/**
 * showRecordItem selects the item with index 'reference' and
 * displays it into the jCbRec.
 */
  private void showRecordItem() {
    int iItem = jCbRec.getSelectedIndex();
    if (reference >=0 ) {
		if (reference != iItem) {
	    	bRecordSelection = true;
		  	jCbRec.setSelectedIndex(reference);
			bRecordSelection = false;
			} // if != iItem
    } // if reference
  } // showRecordItem

/**
 * validateData takes care of checking values put into the
 * main fields of the panel.
 */
  private boolean validateData(boolean bValidateQuestion) {
    // Checks run in this order and stop at the first failure, which is reported: connection,
    // question (only when asked), repeating, interval, start, end, then start before end.
    if (jCbCon.getSelectedIndex() > 0)	{
	  	if (bValidateQuestion) {
		    if (jCbQue.getSelectedIndex() > 0) {
		    } else {
		    	return this.errorMsg (jCbQue, "Please select a valid question");
		    } // if jCbQue
		} // if bValidateQuestion
	  } else {
	  	return this.errorMsg (jCbCon,"Please select a valid connection");
	  } // if selected index > 0
	  if (!validateNumber (jTfRep, "Repeating")) {
        return false;
      } // if !validateNumber
	  if (!validateNumber (jTfIntr, "Interval")) {
        return false;
      } // if !validateNumber
	  if (!validateDateTime (jTfStart, "Start Time",false)) {
        return false;
      } // if !validateDateTime
	  if (!validateDateTime (jTfEnd, "End Time",true)) {
        return false;
      } // if !validateDateTime
	  if (CalDialog.startBeforeEnd (jTfStart.getText(), jTfEnd.getText())==false) {
	  	return this.errorMsg (jTfStart, "Value in Start Time conflicts with value in End Time");
	  } // if startBeforeEnd
	  return true;
  } // validateData

  private boolean validateDateTime (eSwingTextField tfVal, String strMsg, boolean bEnd) {
    boolean bRes = validateDateTime (tfVal.getText(), bEnd);
    if (bRes) {
    } else {
		myMsg ("Please enter a (valid) value for " +strMsg, -1);
		jDlg.requestFocus();
		this.requestFocus();
		tfVal.requestFocus();
    } // if bRes
    return bRes;
  } // validateDateTime(eSwingTextField...)

  /**
   * Blank values and a leading "-" are rejected, and "now+N" needs a positive integer N. An end
   * may also be "+N", and a start may be "now" in any case. Other values without a space must be a
   * positive integer; values with a space are accepted unchecked. Examples: end "+500" passes, end
   * "now" fails, start "now+0" fails.
   */
  public static boolean validateDateTime (String strValue, boolean bEnd) {
  	boolean bRes = false;
	  if (strValue != null) {
	  	strValue = strValue.trim();
	  	if (strValue.length()<=0) {
	  		strValue = null;
	  	} // if lenght == 0
	  } // if strEnd != null
   	if (strValue != null) {
   	   	if (strValue.startsWith("-")==false) {
   	   		if (strValue.startsWith("now+")) {
   	   			bRes = validateNumber (strValue.substring(4), false);
   	   		} else {
   	   			boolean bOK = true;
   	   			if (bEnd) {
   	   				if (strValue.startsWith("+")) {
   	   					bRes=validateNumber (strValue.substring(1), false);
   	   					bOK = false;
   	   				} // if startsWith
   	   			} else {
   	   				if (strValue.equalsIgnoreCase("now")) {
   	   					bRes = true;
   	   					bOK = false;
   	   				} // if equalsIgnoreCase
   	   			} // if bEnd
   	   			if (bOK) {
   	   				int iSpcIndex = strValue.indexOf(" ");
   	   				if (iSpcIndex<0) {
   	   					bRes = validateNumber (strValue, false);
   	   				} else {
   	   					// a value with a space in it is taken as a date
   	   					bRes = true;
   	   				} // if iSpcIndex
   	   	  		} // if bOK
   	   		} // if now
   	   	} // -
   	} // if strEnd != null
	return bRes;
  } // validateDateTime(String, boolean)

  private boolean validateNumber(eSwingTextField tfVal, String strMsg) {
    boolean bRes = validateNumber (tfVal.getText(), true);
    if (bRes) {
    } else {
		myMsg ("Please enter a (valid) value for " +strMsg, -1);
		jDlg.requestFocus();
		this.requestFocus();
		tfVal.requestFocus();
    } // if bRes
    return bRes;
  } // validateNumber(eSwingTextField...)

  /**
   * Accepts only values that parse as an int greater than zero: "12" passes, while "0" and "abc"
   * fail. A value beyond int range fails to parse and is rejected.
   */
  public static boolean validateNumber(String strValue, boolean bCheckSign) {
    boolean bRes = false;
    if (strValue != null) {
      bRes = true;
      if (strValue.equals("-")) {
      	if (bCheckSign) {
      		return bRes;
      	} // if bCheckSign
      } // if strValue == "-"
      int z = -1;
      try {
        z = Integer.parseInt (strValue);
      } catch (NumberFormatException nex) {
        bRes = false;
      } // try to parse into integer
      if (z<=0) {
      	bRes = false;
      } // if z <= 0
    } // if strValue
	return bRes;
  } // validateNumber

  /**
   * Compares the form with the record at iRef field by field. All saved values must be Strings.
   */
  private boolean valuesChanged (int iRef) {
	boolean bRes = false;
	Vector vSaved=(Vector) record.elementAt(iRef);
	Vector vToSave=collectParams();
    for (int z=0; z<vSaved.size(); z++) {
    	String strSavedValue=(String) vSaved.elementAt(z);
    	String strSaveValue=(String) vToSave.elementAt(z);
    	if (strSavedValue.equals(strSaveValue)==false) {
    		// A difference in connection or question is ignored when the form shows "Select", so
    		// an unselected combo does not count as a change. Later fields count on any
    		// difference.
    		if (z>1 || strSaveValue.equals("Select")==false) {
    			bRes=true;
    			break;
    		} // if z>1
    	} /* end if !equal */
    } /* end for z<vSaved.size */
	return bRes;
  } // valuesChanged

/**
 * ConnectionRecord is the main constructor for this class.
 * It lays out the required panels, fills the connection combo box
 * (and optionally the question combo box) and resets the fields
 * for use in a calling procedure.
 */
  public ConnectionRecord(JDialog jParent, int iWidth, int iHeight, String strTitle, LxActionListener lxLis, LxmpConnection lxConnection, boolean bQuestions, Folder parent) {
    super();
    int iPanHeight, iPanWidth, iWd, iHt;
    // Width of panel for each row. And Height & Width of panel for
    // display each row
    iPanWidth = iWidth - 180;
    iPanHeight = iHeight - 100;

	iWd = iWidth - 200;
	iHt = iHeight/10;

	lxAxnLis = lxLis;
    record = new Vector();
    vQuest = new Vector();
    vDetails = new Vector();
    connections = new Vector ();
    fldCur = parent;

    if (strTitle != null) {
      title = strTitle;
    } // if strTitle
    lxmp = lxConnection;
	jDlg = jParent;
    setLayout(new FlowLayout());
    pnlMain = new eSwingPanel (false);
    pnlMain.setLayout (new FlowLayout());
    pnlMainDetails = new eSwingPanel (true);
    pnlMainDetails.setLayout (new BorderLayout());
    pnlSubDetails = new eSwingPanel (false);
    pnlSubDetails.setLayout (new FlowLayout (FlowLayout.CENTER,10,5));
    pnlDetails = new eSwingPanelFrame (iPanWidth, iPanHeight, strTitle);
    pnlDetails.setMinimumSize  (new Dimension ((int)iPanWidth, (int)iPanHeight));
	pnlDetails.setPreferredSize (new Dimension ((int)iPanWidth, (int)iPanHeight));
	// Eight rows: six labelled field rows, the jump row and the edit-button row.
	pnlDetails.setLayout (new GridLayout (8,1));
    // Creation of objects that are needed within the columns as defined
    // in label

    jCbCon = new eSwingComboBox (130,iHjmp);
    jCbCon.setToolTipText("Select a connection");
    btnNewCon = new eSwingButton ("New Connection",iBtnWidth, iHjmp);
    btnNewCon.setToolTipText("Click here to add a new connection");
    btnExCon = new eSwingButton ("Existing Connection",iBtnWidth, iHjmp);
    btnExCon.setToolTipText("Click here to add an existing connection");
    btnRefresh = new eSwingButton ("Refresh",iBtnWidth, iHjmp);
    btnRefresh.setToolTipText("Click here to refresh connections");
    btnRefresh.setEnabled(false);
    jCbQue = new eSwingComboBox (200,iHjmp);
    jCbQue.setToolTipText("Select a question");

    jTfRep = new eSwingTextField (DEF_REP, 100, iHjmp);
    jTfIntr = new eSwingTextField (DEF_INTR, 100, iHjmp);
    jTfStart = new eSwingTextField ("", 100,iHjmp);
    jTfStart.setEditable(false);
    jTfStart.setToolTipText("Click the adjacent button to edit 'start time'");
    btnStart = new eSwingComboBox (95, iHjmp);
    btnStart.addItem("Current");
    btnStart.addItem("Select Time");
    btnStart.setToolTipText("Click here to adjust 'start time' ");
    jTfEnd = new eSwingTextField ("", 100,iHjmp);
    jTfEnd.setEditable(false);
    jTfStart.dontWantFocus();
    jTfEnd.dontWantFocus();
    jTfEnd.setToolTipText("Click the adjacent button to edit 'end time'");
    btnEnd = new eSwingButton ("Edit", 52,iHjmp);
    btnEnd.setToolTipText("Click here to edit 'end time'");

    btnRecFirst = new eSwingButton ("<<", iWjmpL, iHjmp);
    btnRecFirst.setToolTipText("Click here for first record");
    btnRecBck = new eSwingButton ("<",iWjmp, iHjmp);
    btnRecBck.setToolTipText("Click here for previous record");
    btnRecNxt = new eSwingButton (">",iWjmp, iHjmp);
    btnRecNxt.setToolTipText("Click here for next record");
    btnRecLast = new eSwingButton (">>", iWjmpL, iHjmp);
    btnRecLast.setToolTipText("Click here for last record");

    btnRecDef = new eSwingButton ("Defaults");
    btnRecDef.setToolTipText("Set default parameter values");
    btnRecDef.addActionListener(this);
    btnRecChg = new eSwingButton ("Apply");
    btnRecChg.setToolTipText("Confirm changed parameter values of selected question");
    btnRecChg.setEnabled(false);
    btnRecChg.addActionListener(this);
    btnRecDel = new eSwingButton ("Delete");
    btnRecDel.setToolTipText("Delete selected question");

    jTfIntr.setToolTipText("Enter the interval (in seconds) after which question needs to be repeated");
    jTfRep.setToolTipText("Enter the number of repetitions that should be made for this question");

    selRec = new eSwingLabel ("Go to Record", 70, iHjmp);
    jCbRec = new eSwingComboBox (70, iHjmp);
    jCbRec.setToolTipText("Show selected question");
    btnRecAdd = new eSwingButton ("Add Question",iBtnWidth, iHjmp);
    btnRecAdd.setToolTipText("Add selected question");
    btnRecAdd.addActionListener(this);
    btnMultiple = new eSwingButton ("Multiple Questions", iBtnWidth, iHjmp);
    btnMultiple.setToolTipText("Select one or more questions");
    btnMultiple.addActionListener(this);

	qstSel = new LxSelectionDialog (jDlg, "Question Selection", 500, 400, sText);


    // Adjust the width of the panels as individual columns will have a good amount
    // of control elements
    for (int z=0; z<8; z++) {
    	// Row 6 (the jump controls) is 100 wider. The width is set back in the else branch, so row
    	// 7 uses the normal width.
    	if  (z==6) iWd += 100;
		pnlTemp = new eSwingPanel ((int)iWd, (int)iHt, false);
		pnlTemp.setMinimumSize (new Dimension ((int)iWd, (int)iHt));
		pnlTemp.setPreferredSize (new Dimension ((int)iWd, (int)iHt));
		if (z < 6) {
			// if the defined column is one of the first 6 then place a label
			// as leading item.
			eSwingLabel labLeft = new eSwingLabel (this.label[z], 70, iHjmp);
			pnlTemp.setLayout (new FlowLayout (FlowLayout.LEFT,iWjmp-10,0));
			pnlTemp.add (labLeft);
			// then create another sub-panel to hold the other useful stuff
			pnlTemp2 = new eSwingPanel ((int)iWidth/3, (int)iHt, false);
			pnlTemp2.setLayout (new FlowLayout (FlowLayout.LEFT,5,0));
		} else {
			if (z==6) iWd -= 100;
		} // if z < 6
		switch (z) {
			case 0:
		        pnlTemp2.add (jCbCon);
			    pnlTemp.add (pnlTemp2);
			break;
			case 1:
		        pnlTemp2.add (jCbQue);
			    pnlTemp.add (pnlTemp2);
			break;
			case 2:
     			pnlTemp2.add (jTfRep);
			    pnlTemp.add (pnlTemp2);
			break;
			case 3:
        		pnlTemp2.add (jTfIntr);
			    pnlTemp.add (pnlTemp2);
			break;
			case 4:
       			pnlTemp2.add (jTfStart);
       			pnlTemp2.add  (btnStart);
			    pnlTemp.add (pnlTemp2);
			break;
			case 5:
    			pnlTemp2.add (jTfEnd);
    			pnlTemp2.add  (btnEnd);
			    pnlTemp.add (pnlTemp2);
			break;
			case 6:
        		pnlTemp.setLayout (new FlowLayout(FlowLayout.CENTER));
        		pnlTemp.add (btnRecFirst);
        		pnlTemp.add (btnRecBck);
        		pnlTemp.add (btnRecNxt);
        		pnlTemp.add (btnRecLast);
        		pnlTemp.add (selRec);
        		pnlTemp.add (jCbRec);
			break;
			case 7:
        		pnlTemp.setLayout (new FlowLayout(FlowLayout.RIGHT,5,10));
        		pnlTemp.add (btnRecDef);
        		pnlTemp.add (btnRecDel);
        		pnlTemp.add (btnRecChg);
			break;
		} // switch z
		pnlDetails.add (pnlTemp);
	} // for z<8
	pnlSubDetails.add (pnlDetails);
	pnlMainDetails.add (pnlSubDetails, BorderLayout.CENTER);
	// Example: iPanHeight 400 gives button panels 115 high and a spacer 400 high.
	iPanHeight = iPanHeight / 4;
	iPanHeight += 15;
	pnlConnection = new eSwingPanel (140,iPanHeight, false);
	pnlConnection.setMinimumSize (new Dimension ((int)140, (int)iPanHeight));
	pnlConnection.setPreferredSize (new Dimension ((int)140,(int)iPanHeight));
    pnlConnection.setLayout (new FlowLayout (FlowLayout.CENTER,0,5));
	pnlConnection.add (btnNewCon);
	pnlConnection.add (btnExCon);
	pnlConnection.add (btnRefresh);
	eSwingPanel pnlButtons = new eSwingPanel (140,iPanHeight, false);
	pnlButtons.setMinimumSize (new Dimension ((int)140, (int)iPanHeight));
	pnlButtons.setPreferredSize (new Dimension ((int)140,(int)iPanHeight));
    pnlButtons.setLayout (new FlowLayout (FlowLayout.CENTER,0,5));
	iPanHeight -= 15;
	iHt = iPanHeight*4;
	pnlButtons.add (btnRecAdd);
	pnlButtons.add (btnMultiple);
	JPanel jPnl = new JPanel (new BorderLayout());
	jPnl.add (pnlButtons, BorderLayout.NORTH);
	jPnl.add (pnlConnection, BorderLayout.SOUTH);
	pnlMainDetails.add (jPnl, BorderLayout.EAST);
	pnlSpaceFillPanel = new eSwingPanel ((int)5,iHt, false);
	pnlSpaceFillPanel.setMinimumSize (new Dimension ((int)5, (int)iHt));
	pnlSpaceFillPanel.setPreferredSize (new Dimension ((int)5,(int)iHt));
	pnlMainDetails.add (pnlSpaceFillPanel, BorderLayout.WEST);
	pnlMain.add (pnlMainDetails);
	add (pnlMain);

    // Add listeners to the jump buttons
    btnRecFirst.addActionListener(this);
    btnRecBck.addActionListener(this);
    btnRecNxt.addActionListener(this);
    btnRecLast.addActionListener(this);
    btnRecDel.addActionListener(this);
    btnEnd.addActionListener(this);
    btnStart.addActionListener(this);

    jTfRep.addKeyListener(this);
    jTfIntr.addKeyListener(this);

    btnRecFirst.setEnabled(false);
    btnRecNxt.setEnabled(false);
    btnRecBck.setEnabled(false);
    btnRecLast.setEnabled(false);
    btnRecDel.setEnabled(false);

	//Add Listeners
	btnRefresh.addActionListener(this);
	btnNewCon.addActionListener (this);
	btnExCon.addActionListener (this);
    jCbCon.addItemListener(this);
    jCbQue.addItemListener(this);
    jCbRec.addItemListener(this);

	// Filled before the mouse listeners are added. conFlag keeps the item listener from reacting.
	addConnectionItems(false);
	if (bQuestions)
		addQuestionItems();


	// Now add mouse listeners to the combo-boxes and number fields
	jCbRec.addMouseListener(this);
	jCbCon.addMouseListener(this);
	jCbQue.addMouseListener(this);
	jTfIntr.addMouseListener( this );
	jTfRep.addMouseListener( this );

	// Reset the fields and the buttons
	resetPanel ();
  } // ConnectionRecord
} // ConnectionRecord
