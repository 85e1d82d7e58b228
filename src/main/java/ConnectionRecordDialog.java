/*
 * Dialog wrapping a ConnectionRecord editor with OK and Cancel buttons. A caller loads rows and
 * question arrays with setRecord, shows the dialog, and after it closes reads retrieveRecords,
 * retrieveQuestionVector and getLastProfile. OK keeps the editor's records only when checkRecords
 * passes; Cancel and closing the window fall back to the question vector given to setRecord.
 * dispose releases the editor, so setRecord and setPreviousProfile must be called before it.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;

public class ConnectionRecordDialog extends JDialog implements ActionListener {

    eSwingButton btnCancel;
    eSwingButton btnOK;
    Container conPane;
    ConnectionRecord conRecord;
    Container contentPane;
    Object[][] dataRef;
    private Folder fldCur;
    Frame frame;
    LxActionListener lxAxnLis;
    LxmpConnection lxmp;
    eSwingPanel pnlButton;
    eSwingPanel pnlMain;
    Profile prfLast = null;
    Vector vQue, vQueRef, vRecord;

    // Constructor
    public ConnectionRecordDialog(Frame frm, String title, boolean bModal,
                                  int iWidth, int iHeight,
                                  LxActionListener lxAxnLis,
                                  LxmpConnection lxmp,
                                  Folder currentfolder) {
        // The owner is LxPortal.parentFrame, not the frm argument.
        super(LxPortal.parentFrame, title, bModal);

        setResizable(false);
        setVisible(false);
        setSize(iWidth, iHeight);
        LxPortal.setDialogLocation(this);
        contentPane = getContentPane();
        conPane = contentPane;
        this.lxmp = lxmp;
        this.lxAxnLis = lxAxnLis;
        this.fldCur = currentfolder;
        // frame ends up as the first Frame found above the content pane.
        while (!(conPane instanceof Frame)) {
            conPane = conPane.getParent();
        }
        frame = (Frame) conPane;
        contentPane.setLayout(new BorderLayout());

        conRecord = new ConnectionRecord(this, iWidth, iHeight - 10, title,
                                         this.lxAxnLis, this.lxmp, true,
                                         this.fldCur);
        pnlMain = new eSwingPanel(false);
        pnlMain.setLayout(new FlowLayout());
        pnlMain.add(conRecord);

        // OK and Cancel buttons
        btnOK = new eSwingButton("OK");
        btnCancel = new eSwingButton("Cancel");
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        pnlButton = new eSwingPanel(false);
        pnlButton.setLayout ( new FlowLayout( FlowLayout.RIGHT ) );
        pnlButton.add(btnOK);
        pnlButton.add(btnCancel);

        contentPane.add(pnlMain, BorderLayout.CENTER);
        contentPane.add(pnlButton, BorderLayout.SOUTH);
        addWindowListener(new WEH(this));
        conRecord.setStatusButton(btnOK);
    }

    // this is an EventHandler
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            // The last profile is taken before validation, so it is recorded even when
            // checkRecords fails and the dialog stays open.
            prfLast = conRecord.getLastProfile();
            if (conRecord.checkRecords() == true) {
                vRecord = conRecord.getRecords();
                vQue = conRecord.getQuestionVector();
                // If the editor returns either part as null, the records are dropped and the
                // questions revert to the reference vector.
                if ((vRecord == null) || (vQue == null)) {
                    vRecord = null;
                    vQue = vQueRef;
                }
                dispose();
            }
        } else if (e.getSource() == btnCancel) {
            prfLast = conRecord.getLastProfile();
            // Records are cleared only when setRecord supplied no reference vector; the question
            // vector always reverts to that reference.
            if (vQueRef == null) {
                vRecord = null;
            }
            vQue = vQueRef;
            dispose();
        }
    }

    // Public Methods Section
    public void dispose() {
        // conRecord is set to null so a second dispose call skips the editor.
        if (conRecord != null) {
            conRecord.dispose();
            conRecord = null;
        }
        super.dispose();
    }

    public Profile getLastProfile() {
        return prfLast;
    }

    public Vector retrieveQuestionVector() {
        return vQue;
    }

    /**
     * Copies each stored row into a 6-column array. When vRecord is null, returns whatever dataRef
     * already holds: the copy made in setRecord, or null.
     */
    public Object[][] retrieveRecords() {
        int iRows, iCols, i, j;

        if (vRecord != null) {
            iRows = vRecord.size();
            dataRef = new Object[iRows][6];
            for (i = 0; i < iRows; i++) {
                Vector vRow = (Vector) vRecord.elementAt(i);
                iCols = vRow.size();
                for (j = 0; j < iCols; j++) {
                    dataRef[i][j] = vRow.elementAt(j);
                }
            }
        }
        return dataRef;
    }

    /**
     * Takes effect only while the editor exists, that is before dispose.
     */
    public void setPreviousProfile(Profile prf) {
        if (conRecord != null) {
            conRecord.setPreviousProfile(prf);
            prfLast = prf;
        }
    }

    /**
     * Needs at least one row, since the column count comes from dRef[0], and a non-null refVec.
     * Each row and each question array is copied into new containers whose elements are the same
     * objects, so the editor's changes to the containers do not reach the caller's arrays.
     */
    public void setRecord(Object[][] dRef, Vector refVec) {
        int vSize, i, j, cols, rows;

        dataRef = dRef;
        vQueRef = refVec;
        // This local list, not the field of the same name, is what the editor receives.
        Vector vRecord = new Vector();
        cols = dataRef[0].length;
        rows = dataRef.length;

        dataRef = new Object[rows][cols];
        for (i = 0; i < rows; i++) {
            Vector vHelp = new Vector();
            for (j = 0; j < cols; j++) {
                dataRef[i][j] = dRef[i][j];
                vHelp.addElement(dRef[i][j]);
            }
            vRecord.addElement(vHelp);
        }

        vSize = refVec.size();
        vQue = new Vector();
        for (i = 0; i < refVec.size(); i++) {
            String[] strHelp = (String[]) refVec.elementAt(i);
            String[] qVal = new String[strHelp.length];
            for (j = 0; j < strHelp.length; j++) {
                qVal[j] = strHelp[j];
            }
            vQue.addElement(qVal);
        }

        conRecord.setRecordValues(vRecord, vQue);
    }

    // Inner Class Begin ===============================================================

    public static class WEH extends WindowAdapter {

        private final ConnectionRecordDialog dialog;

        /* Constructor */
        public WEH(ConnectionRecordDialog dialog) {
            this.dialog = dialog;
        }

        public void windowOpened(WindowEvent evt) {
        }

        public void windowClosing(WindowEvent evt) {
            if (dialog.vQueRef != null) {
                dialog.vQue = dialog.vQueRef;
            } else {
                dialog.vRecord = null;
                dialog.vQue = null;
            }
            dialog.dispose();
        }
    }
    // Inner Class End ================================================================
}
