/*
 * Edits a list of IP address and mask filters, each with four option flags, in a Swing table,
 * reading them from and saving them over an LxmpConnection through LxmpUtils. init opens the
 * connection, and loadData parses the stored lines into an IPdata snapshot, intData. tableFormat
 * turns that snapshot into the six-column rows held in Data, which TemplateTableModel reads and
 * writes directly. Button presses go through actionPerformed: Add and Delete resize Data, Check
 * only reports problems, and OK builds a second snapshot, curData, writing it only when it differs
 * from intData. The options are packed as bits: SRV 1, LDF 2, LCM 4, LCS 8.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class IPMaintenance extends eSwingApplet implements ActionListener, MouseListener {

    /**
     * Rows shown by the table. The model's getValueAt indexes this array directly, so its length
     * must track the model's row count whenever rows are added or removed.
     */
    private Object[][] Data;
    Hashtable IPHash;
	Vector[] IPVector = new Vector[15];
    Container cPane;
    eSwingButton cancelButton;
    eSwingButton chkButton;
    /**
     * Columns 0 and 1 hold strings and columns 2 to 5 hold booleans, matching the element classes
     * in myData.
     */
    private static final String[] columnNames = { "IP Address", "MASK", "SRV", "LDF", "LCM", "LCS"};
    boolean conCheck;
    Container conPane;
    /**
     * Rebuilt by every dataChanged call and then written by writeFileData, so dataChanged must run
     * before a write.
     */
    private IPdata curData;
    boolean defaultIPExists;
    eSwingButton delRow;
    String fileData;
    Frame frame;
    /**
     * Snapshot of what was loaded at init; dataChanged compares against it.
     */
    private IPdata intData;
    LxmpConnection lxmpObject;
    /**
     * Prototype row whose element classes getColumnClass returns, so the four option columns
     * render and edit as check boxes.
     */
    static Object[] myData = { new String(""), new String(""),
                               new Boolean(false), new Boolean(false), new Boolean(false), new Boolean(false)
                             };
    JTable myTable;
    String name;
    eSwingButton okButton;
    eSwingPanelFrame panel1;
    eSwingPanelFrame panel2;
    JPanel panel3;
    JPanel panelMain;
    eSwingButton rowAdd;
    JPanel rowModPanel;
    private static final String sMesgTitle = "IP Address Maintenance";
    JScrollPane scrollPane;
    int selected;
    TemplateTableModel table;
    /**
     * Set by writeFileData; OK closes the window only while this is true.
     */
    boolean writeFlag;

    public IPMaintenance() {
        IPHash = new Hashtable();
    }

    public void actionPerformed(ActionEvent event) {
        // Commits a cell that is still being edited, so the typed value passes through setValueAt
        // before rows change or the data is compared.
        if (myTable.isEditing()) {
            TableCellEditor cellEditor = myTable.getCellEditor();
            if (cellEditor != null) {
                cellEditor.stopCellEditing(); // editing has been finished
            }
        }
        if (event.getSource() == rowAdd) {
            addTableRow();
            return;
        }
        if (event.getSource() == delRow) {
            deleteTableRow();
            return;
        }
        // Runs for Check, OK and Cancel alike, and also refreshes curData, which writeFileData
        // then saves.
        boolean flag = dataChanged();
        if (event.getSource() == chkButton) {
            checkTableData();
            return;
        }
        if (event.getSource() == okButton) {
            if (flag) {
                writeFileData();
                if (!writeFlag) {
                    return;
                }
            }
            getDesktopListener().unloadContent(getIndex());
            return;
        }
        if (event.getSource() == cancelButton) {
            // Any dialog result other than 0 keeps the window open with its unsaved edits.
            if (flag && myMsg("Do you want to exit " + sMesgTitle + " without saving changes?", 0) != 0) {
                return;
            }
            getDesktopListener().unloadContent(getIndex());
            return;
        }
    }

    private void addTableRow() {
        Object[] newRow = { new String(""), new String("255.255.255.0"),
                          new Boolean(true), new Boolean(false), new Boolean(false), new Boolean(false)
                        };
        Object[][] oldData = Data;
        int i = table.getRowCount();
        // An empty model or a null Data means no rows are copied and Data starts with the single
        // new row.
        if (i <= 0 || oldData == null) {
            i = 0;
        }
        // Data is enlarged before addRow because the model reads rows from Data; the new slot
        // holds nulls until the loop below fills it.
        Data = new Object[i + 1][6];
        for (int j = 0; j < i; j++) {
            for (int j1 = 0; j1 < 6; j1++) {
                Data[j][j1] = oldData[j][j1];
            }

        }

        table.addRow(newRow);
        table.fireTableStructureChanged();
        int row = table.getRowCount() - 1;

        myTable.setEditingRow(row);

        for (int l = 0; l < 6; l++)
            Data[row][l] = newRow[l];

        table.fireTableDataChanged();
        myTable.setRowSelectionInterval(row, row);
        TableView.scrollToVisible(myTable, row, 0);
        myTable.validate();
    }

    /**
     * Reports problems without changing any data. For each row, columns 0 and 1 go through
     * parameterValidation, whose result is not used here. The four option columns then set flag
     * when any is checked. For example, a row with only LCM checked sets flag at k = 4 and stops
     * scanning that row.
     */
    private void checkTableData() {
        int i = myTable.getRowCount();
        for (int j = 0; j < i; j++) {
            boolean flag = false;
            for (int k = 0; k < 6; k++) {
                if (k <= 1) {
                    Object value = myTable.getValueAt(j, k);
                    // A null address or mask cell shows the empty-field message and moves on to
                    // the next column.
                    if (value == null) {
                        myMsg(new StringBuffer("The IP Address field should not be empty.\nSee row ").append(j + 1).toString(), -1);
                        continue;
                    }
                    parameterValidation(value.toString().trim(), j + 1);
                } else {
                    Object option;
                    if ((option = myTable.getValueAt(j, k)) != null && ((Boolean)option).booleanValue()) {
                        flag = true;
                        break;
                    }
                }
            }
            if (!flag) {
                myMsg(new StringBuffer("At least one option should be selected in row ").append(j + 1).append(".").toString(), -1);
            }
        }

    }

    /**
     * Packs each visible row into curData as address, mask and option bits. For example, SRV plus
     * LCM gives 1 | 4 = 5. Returns whether that differs from intData. Rows that addRow discards,
     * such as those with no option or a blank address, therefore never count as a change.
     */
    private boolean dataChanged() {
        int i = myTable.getRowCount();
        curData = new IPdata(i);
        for (int j = 0; j < i; j++) {
            String s = (String)myTable.getValueAt(j, 0);
            String s1 = (String)myTable.getValueAt(j, 1);
            int k = 0;
            if (((Boolean)myTable.getValueAt(j, 2)).booleanValue()) {
                k |= 1;
            }
            if (((Boolean)myTable.getValueAt(j, 3)).booleanValue()) {
                k |= 2;
            }
            if (((Boolean)myTable.getValueAt(j, 4)).booleanValue()) {
                k |= 4;
            }
            if (((Boolean)myTable.getValueAt(j, 5)).booleanValue()) {
                k |= 8;
            }
            curData.addRow(s, s1, k);
        }

        return intData.notIdentical(curData);
    }

    /**
     * Removes the selected row by copying the rows before it and the rows after it, shifted up by
     * one, into an array one shorter. The selection then moves to the row that took its place, or
     * to the new last row. With rows 0 to 2, deleting row 2 selects row 1, and deleting row 1
     * selects the former row 2, now at index 1.
     */
    private void deleteTableRow() {
        int i = myTable.getSelectedRow();
        if (i < 0 || i >= myTable.getRowCount()) {
            myMsg("Please select a row and than delete", -1);
            return;
        }
        // Data is rebuilt before removeRow so that the model, which reads Data, sees the new row
        // count when its events fire.
        Object[][] oldData = Data;
        int j = myTable.getRowCount();
        Data = new Object[j - 1][6];
        int k;
        for (k = 0; k < i; k++) {
            for (int i1 = 0; i1 < 6; i1++) {
                Data[k][i1] = oldData[k][i1];
            }

        }

        for (k = i; k < j - 1; k++) {
            for (int j1 = 0; j1 < 6; j1++) {
                Data[k][j1] = oldData[k + 1][j1];
            }

        }

        table.removeRow(i);
        table.fireTableDataChanged();
        table.fireTableStructureChanged();
        // When the last row was deleted, the selection steps back one. If the table is now empty,
        // i becomes -1 and nothing is selected.
        if (i >= myTable.getRowCount()) {
            i--;
        }
        if (i >= 0) {
            myTable.setRowSelectionInterval(i, i);
        }
        myTable.validate();
    }

    /**
     * Closes the connection and clears the reference, so a repeated destroy does not close it
     * twice.
     */
    public void destroy() {
        if(lxmpObject != null) {
            lxmpObject.closeLxmpConnection();
            lxmpObject = null;
        }
        ToolObj.setToolEnabled(7, true);
    }

    /**
     * Builds the window. The order matters: the connection is opened before loadData, which needs
     * conCheck; Data is filled from intData before the model is created, because the model reads
     * Data. Any exception while connecting is swallowed, which leaves conCheck false, so the table
     * starts with one default row.
     */
    public void init() {
        setStyle("Create/Modify IP Address Filters");
        try {
            lxmpObject = new LxmpConnection();
            conCheck = lxmpObject.openLxmpConnection();
        } catch(Exception e) {}
        defaultIPExists = loadData();
        Data = intData.tableFormat();
        table = new TemplateTableModel(this, Data, columnNames);
        myTable = new JTable(table);
        cPane = getContentPane();
        conPane = cPane;
        scrollPane = new JScrollPane(myTable);
        panelMain = new JPanel();
        panelMain.setLayout(new BorderLayout());
        rowModPanel = new JPanel();
        rowModPanel.setPreferredSize(new Dimension(300, 40));
        rowModPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        panel3 = new JPanel();
        panel3.setPreferredSize(new Dimension(300, 50));
        panel3.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 13));
        panel2 = new eSwingPanelFrame(350, 350, "IP Address Filters");
        panel2.setLayout(new BorderLayout());
        rowAdd = new eSwingButton("Add");
        rowAdd.setToolTipText("Click here to add a row");
        delRow = new eSwingButton("Delete");
        delRow.setToolTipText("Select a row and click here to delete");
        chkButton = new eSwingButton("Check");
        chkButton.setToolTipText("Current data is checked for correctness");
        chkButton.addActionListener(this);
        okButton = new eSwingButton("OK");
        okButton.setToolTipText("Press OK to save valid data and quit");
        okButton.addActionListener(this);
        cancelButton = new eSwingButton("Cancel");
        cancelButton.setToolTipText("Click here to quit (without saving)");
        cancelButton.addActionListener(this);
        panel3.add(chkButton);
        panel3.add(okButton);
        panel3.add(cancelButton);
        myTable.addMouseListener(this);
        rowAdd.addActionListener(this);
        delRow.addActionListener(this);
        doLayout();
        cPane.setLayout(new BorderLayout());
        myTable.setDoubleBuffered(true);
        myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        myTable.setRowHeight(17);
        myTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
        myTable.setColumnSelectionAllowed(false);
        myTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        myTable.setRowSelectionAllowed(true);
        myTable.setColumnSelectionAllowed(false);
        myTable.getTableHeader().setReorderingAllowed(false);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBounds(25, 40, 350, 250);
        panel2.add(scrollPane, "Center");
        panel2.add(rowModPanel, "South");
        scrollPane.doLayout();
        rowModPanel.add(rowAdd);
        rowModPanel.add(delRow);
        panelMain.add(panel2, "Center");
        panelMain.add(panel3, "South");
        cPane.add(panelMain, "Center");
        // Climbs the container hierarchy to the enclosing Frame, which myMsg uses as the owner of
        // every dialog. It must therefore be found before the first message, and the content pane
        // must have a Frame ancestor.
        while (!(conPane instanceof Frame))
            conPane = conPane.getParent();
        frame = (Frame)conPane;
        // Also shown when the connection failed, since loadData then returns false.
        if (!defaultIPExists) {
            myMsg(new StringBuffer("No IP Address was found to be enabled for accessing ").append(LxPortal.sPortalName).append(".").toString(), -1);
        }
        setVisible(true);
    }

    private boolean loadData() {
        intData = new IPdata(0);

        if (!conCheck) 
            return false;

        String[] lines = null;
        try {
            lines = LxmpUtils.getIPAddresses(lxmpObject);
        } catch(Exception e) {
            LxmpUtils.ConsMesg("IPAddressMaintenance: error read data - " + e.getMessage());
            return false;
        }

        if (lines == null || lines.length <= 0)
            return false; // No IP address was found

        int nLines, iLines;
        nLines = lines.length;
        // Sized to the line count. Lines repeating an address and mask are merged by addRow and
        // use only one slot.
        intData = new IPdata(nLines);
        for(iLines = 0; iLines < nLines; iLines++) {
            int flags = 0;
            StringTokenizer t = new StringTokenizer(lines[iLines], ";");
            String str = t.nextToken();
            StringTokenizer tok = new StringTokenizer(str, ",");
            while (tok.hasMoreTokens()) {
                str = tok.nextToken().trim();
                if (str.equals("SRV")) {
                    flags |= 1;
                } else if (str.equals("LDF")) {
                    flags |= 2;
                } else if (str.equals("LCM")) {
                    flags |= 4;
                } else if (str.equals("LCS")) {
                    flags |= 8;
                } 
            }
            String IP      = t.nextToken();
            String netMask = t.nextToken();
            intData.addRow(IP, netMask, flags);
        }

        return true;
    }

    public void mouseClicked(MouseEvent event) {
        super.mouseClicked(event);
    }

    public void mouseEntered(MouseEvent event) {
        super.mouseEntered(event);
    }

    public void mouseExited(MouseEvent event) {
        super.mouseExited(event);
    }

    public void mousePressed(MouseEvent event) {
        super.mousePressed(event);
        // Makes the row under the press the table's editing row.
        myTable.setEditingRow(myTable.getSelectedRow());
    }

    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
    }

    /**
     * Shows msg in a MessageDialog owned by frame under the window title and returns the dialog's
     * result. Callers pass -1 for notices and 0 where they test the result against 0.
     */
    public int myMsg(String msg, int alert_type) {
        return MessageDialog.Message(frame, msg, sMesgTitle, -1, alert_type);
    }

    private boolean parameterValidation(String s, int i) {
        int j = s.length();
        if (j <= 0) {
            myMsg(new StringBuffer("IP address field in row ").append(i).append(" cannot be empty").toString(), -1);
            return false;
        }
        for (int k = 0; k < j; k++) {
            char c = s.charAt(k);
            if ((c < '0' || c > '9') && c != '.') {
                myMsg(new StringBuffer("Only numbers and . are allowed in this field in row ").append(i).toString(), -1);

                return false;
            }
        }

        return true;
    }

    private void writeFileData() { // Write current IP addresses with options
        // writeFlag starts true, so when externalFormat returns null because nothing is left to
        // save, OK still closes the window.
        writeFlag = true;
        String[] lines = curData.externalFormat();
        if (lines == null)
            return;

        try {
            // The result of putIPAddresses decides whether OK may close the window.
            writeFlag = LxmpUtils.putIPAddresses(lxmpObject, lines);
        } catch(Exception e) {
            LxmpUtils.ConsMesg("IPAddressMaintenance: error write data - " + e.getMessage());
            writeFlag = false;
        }
        if (!writeFlag)
            myMsg("The IP addresses could not be saved.\nPlease try again.", -1);
    }

    /**
     * Table model whose reads come from the owner's Data rather than its own vector; the inherited
     * vector is re-synced from Data after every accepted edit.
     */
    static class TemplateTableModel extends DefaultTableModel {
        private final IPMaintenance owner;

        public TemplateTableModel(IPMaintenance maintenance, Object[][] data, String[] names) {
            super(data, names);
            owner = maintenance;
        }

        public Class getColumnClass(int i) {
            return IPMaintenance.myData[i].getClass();
        }

        public Object[][] getData() {
            return owner.Data;
        }

        public Object getValueAt(int j, int k) {
            return owner.Data[j][k];
        }

        /**
         * Every cell is editable, including the address and mask columns.
         */
        public boolean isCellEditable(int i, int j) {
            return true;
        }

        public void setDataVector(Object[][] data, String[] names) {
            super.setDataVector(data, names);
        }

        public void setValueAt(Object value, int i, int j) {
            if ((i < 0) || (i >= owner.myTable.getRowCount())) {
                return;
            }
            if (j < 2) {
                String s = value.toString().trim();
                if (s.length() <= 0) {
                    String s1 = "IP address";
                    if (j > 0) {
                        s1 = "IP address mask";
                    }
                    owner.myMsg(new StringBuffer("Please give a valid ").append(s1).toString(), -1);
                    return;
                }
                if (!owner.parameterValidation(s, i + 1)) {
                    return;
                }

                String theAddress;
                String theNetMask;
                // The pair to test combines the new value with the current value of the other
                // column in the same row.
                if (j == 0) {
                    theAddress = value.toString();
                    theNetMask = owner.myTable.getValueAt(i, 1).toString();
                } else {
                    theAddress = owner.myTable.getValueAt(i, 0).toString();
                    theNetMask = value.toString();
                }

                for (int k = 0; k < owner.myTable.getRowCount(); k++) {
                    if (k != i) {
                        String s2 = owner.myTable.getValueAt(k, 0).toString();
                        String s3 = owner.myTable.getValueAt(k, 1).toString();
                        if (!theAddress.equals(s2) || !theNetMask.equals(s3)) {
                            continue;
                        }
                        owner.myMsg("IP address and mask combination already exists.\nPlease give another value.", -1);
                        return;
                    }
                }

            }
            owner.Data[i][j] = value;
            // Copies Data back into the inherited vector so that its row count and contents match
            // what getValueAt returns, then fires events to repaint.
            setDataVector(owner.Data, IPMaintenance.columnNames);
            fireTableCellUpdated(i, j);
            fireTableStructureChanged();
            fireTableDataChanged();
        }
    }

    /**
     * Fixed-capacity list of rows holding address, mask and option bits. iPresent counts the
     * filled rows and iSize is the capacity.
     */
    class IPdata {

        Object[][] iData;
        int iPresent = 0;
        int iSize;

        public IPdata(int size) {
            // With size 0 or less, iData stays null. This is harmless because addRow's store needs
            // iPresent < iSize, and the loops over iPresent never run.
            if (size <=0 ) {
                iSize = 0;
                iData = null;
            } else {
                iSize = size;
                iData = new Object[iSize][3]; // IP Address, Netmask, Option Bits
            }
        }

        /**
         * Ignores a null or blank address or mask, and bits of 0. A repeat of an existing address
         * and mask ORs its bits into that row, so bits 1 and then 4 give 5 without using a new
         * slot. Rows arriving when the list is full are dropped.
         */
        public void addRow(String ad, String mask, int bits) {
            if (ad == null || mask == null || bits == 0) return;
            ad = ad.trim();
            mask = mask.trim();
            if ((ad.length() <= 0) || (mask.length() <= 0)) return;
            for(int i = 0; i < iPresent; i++) {
                if (((String)iData[i][0]).equals(ad) && ((String)iData[i][1]).equals(mask)) {
                    int everything = ((Integer)iData[i][2]).intValue();
                    everything |= bits;
                    iData[i][2] = new Integer(everything);
                    return;
                }
            }
            if (iPresent < iSize) {
                iData[iPresent][0] = ad;
                iData[iPresent][1] = mask;
                iData[iPresent][2] = new Integer(bits);
                iPresent++;
            }
            return;
        }

        /**
         * Emits lines grouped by bit value from 15 down to 1, so bits 5, 15, 5 come out in the
         * order 15, 5, 5. Each emitted row's bits are reset to 0, so a second call returns null
         * and a later notIdentical would see zeros.
         */
        public String[] externalFormat() {
            if (iPresent == 0) return null;
            Vector linesVector = new Vector(iPresent);
            int bits, option;
            for(bits = 15; bits > 0; bits--) {
                for(option = 0; option < iPresent; option++) {
                    if (((Integer)iData[option][2]).intValue() == bits) {
                        linesVector.addElement(makeLine((String)iData[option][0], (String)iData[option][1], bits));
                        iData[option][2] = new Integer(0);
                    }
                }
            }

            int nLines = linesVector.size();
            if (nLines <= 0) return null;
            String[] lines = new String[nLines];
            for (int i = 0; i < nLines; i++) {
                lines[i] = (String)linesVector.elementAt(i);
            }

            return lines;
        }

        /**
         * Rebuilds the stored line format that loadData parses; bits 5 give "SRV,
         * LCM;address;netmask". Callers pass only 1 to 15, so at least one name is set before the
         * address is appended.
         */
        private String makeLine(String address, String netmask, int bits) {
            String intermediate = null;
            if ((bits & 1) != 0) intermediate = "SRV";
            if ((bits & 2) != 0) {
                if (intermediate == null)
                    intermediate = "LDF";
                else
                    intermediate = intermediate + ", LDF";
            }
            if ((bits & 4) != 0) {
                if (intermediate == null)
                    intermediate = "LCM";
                else
                    intermediate = intermediate + ", LCM";
            }
            if ((bits & 8) != 0) {
                if (intermediate == null)
                    intermediate = "LCS";
                else
                    intermediate = intermediate + ", LCS";
            }
            intermediate = intermediate + ";" + address + ";" + netmask;
            return intermediate;
        }

        /**
         * Returns true when the row counts differ or some row of curObject has no row here with
         * the same address, mask and bits. Because addRow keeps each address and mask pair unique,
         * equal counts plus a match for every row mean the same set in any order.
         */
        public boolean notIdentical(IPdata curObject) {
            if (curObject.iPresent != iPresent) return true; // No of rows should be same

            if (iPresent == 0) return false; // both empty

            for(int i = 0; i < iPresent; i++) { // Check that all the rows from curObject exist in this object
                String iAddress     = (String)curObject.iData[i][0];
                String iNetmask     = (String)curObject.iData[i][1];
                int    iPermission  = ((Integer)curObject.iData[i][2]).intValue();
                boolean okay = false; // assume that it is not present in this
                for(int j = 0; j < iPresent; j++) {
                    if (iAddress.equals((String)iData[j][0]) && iNetmask.equals((String)iData[j][1])
                        && iPermission == ((Integer)iData[j][2]).intValue()) {
                        okay = true; // found
                        break;
                    }
                }
                if (!okay) // It means that this row is missing in this object
                    return true;
            }

            return false;  // should be same now
        }

        /**
         * Expands each row's bits into four Boolean cells. An empty list yields one default row,
         * the same as the one addTableRow adds, so the table never starts empty.
         */
        public Object[][] tableFormat() {
            Boolean blFalse, blTrue;
            blFalse = new Boolean(false);
            blTrue  = new Boolean(true);
            if (iPresent <= 0) {
                Object[][] myTableData = new Object[1][6];
                myTableData[0][0] = new String("");
                myTableData[0][1] = new String("255.255.255.0");
                myTableData[0][2] = blTrue;
                myTableData[0][3] = blFalse;
                myTableData[0][4] = blFalse;
                myTableData[0][5] = blFalse;
                return myTableData;
            }

            Object[][] myTableData = new Object[iPresent][6];
            for (int i = 0; i < iPresent; i++) {
                myTableData[i][0] = iData[i][0];
                myTableData[i][1] = iData[i][1];
                myTableData[i][2] = blFalse;
                myTableData[i][3] = blFalse;
                myTableData[i][4] = blFalse;
                myTableData[i][5] = blFalse;
                int option = ((Integer)iData[i][2]).intValue();
                if ((option & 1) != 0) // SRV
                    myTableData[i][2] = blTrue;
                if ((option & 2) != 0) // LDF
                    myTableData[i][3] = blTrue;
                if ((option & 4) != 0) // LCM
                    myTableData[i][4] = blTrue;
                if ((option & 8) != 0) // LCS
                    myTableData[i][5] = blTrue;
            }
            return myTableData;
        }

    }

}
