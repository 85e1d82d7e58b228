/*
 * Shows a modal dialog that lists LxFolder entries by name beside a checkbox column and reports
 * which entries the user ticked. The constructor sorts the incoming list by folder name, ignoring
 * case, and builds the table rows in that order, so row i refers to list element i. Select All and
 * Unselect All flip every checkbox. OK copies the ticked folders into selectedCMList and Cancel
 * sets it to null; both dispose the dialog. Callers read the outcome through getSelectedCM once
 * the dialog has closed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

public class ConnMonitorDialog 
extends JDialog 
implements ActionListener , WindowListener {

    private eSwingButton
	ok, cancel, selectAll;

    /**
     * connMonList holds the LxFolder entries shown and is sorted in place by the constructor;
     * selectedCMList collects the ones ticked when OK is pressed.
     */
    private Vector
        connMonList,
        selectedCMList;
        
    private eChoiceTable
        connMonSelTabel;
        
    private eSwingPanelFrame
        topPanel;
        
    /**
     * dataSend seeds the table with one name and a false flag per folder; dataOut receives the
     * table's values when OK is pressed.
     */
    private Object[][]
        dataSend,
        dataOut;
        
    private eSwingPanel
        bottomPanel,
        mainPanel,
        tabelPanel;
    
    private OpeningSwingPanel
        msgPanel;

    /**
     * The constructor replaces the first header with its columnLabel argument.
     */
    private String[]
        columnNames = { "Connection", "Select" };

    public ConnMonitorDialog(Frame    parent, 
                             Vector   connMonList,
                             String   title,
                             String   msg, 
                             String   panelTitle, 
                             String   columnLabel 
                            ){
        // The dialog is modal and owned by LxPortal.parentFrame rather than by the parent
        // argument.
        super(LxPortal.parentFrame, title, true);
        this.setVisible(false);
        this.connMonList = connMonList;
        // With a null or empty list nothing is built and selectedCMList stays null, so
        // getSelectedCM returns null, just as after Cancel.
        if (this.connMonList != null && this.connMonList.size() > 0){        
            this.setSize(400, 300);
            LxPortal.setDialogLocation(this);
            this.setResizable(false);
            this.addWindowListener(this);
            String       message = msg;
            // Sorting must happen before the rows are built, because OK maps table row i back to
            // connMonList element i.
            sortVector(this.connMonList);
            columnNames[0]       = columnLabel;
            dataSend = new Object[this.connMonList.size()][2];
            dataOut = new Object[this.connMonList.size()][2];
            LxFolder folder;
            for (int i=0;i<this.connMonList.size();i++) {
                folder = new LxFolder();
                folder = (LxFolder)this.connMonList.elementAt(i);	
                dataSend[i][0] = folder.lxFolderName;
                dataSend[i][1] = new Boolean(false);
            }
            selectedCMList = new Vector(1);       
            connMonSelTabel = new eChoiceTable(dataSend, columnNames);
            ok = new eSwingButton("OK");
            cancel = new eSwingButton("Cancel");
            selectAll = new eSwingButton("Select All");
            selectAll.setBounds(0, 0, 100, 23);
            topPanel = new eSwingPanelFrame(new BorderLayout(),panelTitle);
            bottomPanel = new eSwingPanel(false);
            bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
            bottomPanel.setMinimumSize(new Dimension(380, 35));
            bottomPanel.setPreferredSize(new Dimension(380, 35));
            bottomPanel.setSize(new Dimension(380, 35));
            mainPanel = new eSwingPanel(false);
            mainPanel.setBackground(Color.red);
            mainPanel.setLayout(new BorderLayout());
            mainPanel.setMinimumSize(new Dimension(390, 290));
            mainPanel.setPreferredSize(new Dimension(390, 290));
            mainPanel.setSize(new Dimension(390, 290));
            msgPanel = new OpeningSwingPanel(message, 360,50);
            tabelPanel = new eSwingPanel(false);
            tabelPanel.setLayout(new BorderLayout());
            tabelPanel.setPreferredSize(new Dimension(390, 160));
            tabelPanel.setSize(new Dimension(390, 160));
            tabelPanel.setSize(new Dimension(390, 160));
            bottomPanel.add(selectAll);
            selectAll.addActionListener(this);
            bottomPanel.add(ok);
            ok.addActionListener(this);
            bottomPanel.add(cancel);
            cancel.addActionListener(this);
            tabelPanel.add(connMonSelTabel, BorderLayout.CENTER);
            topPanel.add(tabelPanel , BorderLayout.SOUTH);
            topPanel.add(msgPanel,  BorderLayout.CENTER);
            mainPanel.add(bottomPanel, BorderLayout.SOUTH);
            mainPanel.add(topPanel, BorderLayout.CENTER);
            this.getContentPane().add(mainPanel);
	    }
    }
    
    /*  
    *   Handle action performed
    *
    *   @result void - no return value
    */
    public void actionPerformed(ActionEvent e) {
    // The single toggle button is relabelled after each press, and its label decides which of
    // these two branches handles the next press.
    if (e.getActionCommand().equals("Select All")   ) {
            for (int i = 0; i < connMonList.size(); i++) {
                connMonSelTabel.setValueAt(new Boolean(true),i, 1);
            }
            selectAll.setText("Unselect All");
            return;
        }
    
    if (e.getActionCommand().equals("Unselect All")   ) {
            for (int i = 0; i < connMonList.size(); i++) {
                connMonSelTabel.setValueAt(new Boolean(false),i, 1);
            }
            selectAll.setText("Select All");
            return;
        }
        
	if (e.getSource() == ok){
            dataOut = connMonSelTabel.getData();
            for (int i = 0; i < dataOut.length; i++) {
                // Comparing toString case-insensitively accepts the flag whether the table returns
                // it as a Boolean or as a string.
                if (dataOut[i][1].toString().equalsIgnoreCase("true")) {
                    selectedCMList.addElement((LxFolder) connMonList.elementAt(i));
                }
            }
            this.dispose();
            return;
	    }

        if (e.getSource() == cancel){
        // null signals cancellation; closing the window instead leaves the empty vector created in
        // the constructor.
        selectedCMList = null;
        this.dispose();
        }
    }

    /*  
    *   Selected connection monitors, null when cancelled
    *
    *   @result Vector - selected entries
    */
    public Vector getSelectedCM() {
        return selectedCMList;
    }
    
//  sort connMonList vector
    public void sortVector(Vector vector) {
        LxFolder
                event1, event2, tmp;
            boolean
                bSuccess = false;
            // Repeats bubble passes until a pass makes no swap. Elements are read from connMonList
            // but written into vector; the constructor passes connMonList, so both refer to the
            // same list. Example: [beta, Alpha] compares beta with alpha, swaps to [Alpha, beta],
            // and the next pass ends the loop.
            while (bSuccess == false) {
                bSuccess = true;
                for (int j = 0; j < vector.size() - 1; j++) {
                    event1 = new LxFolder();
                    event2 = new LxFolder();
                    event1 = (LxFolder) connMonList.elementAt(j);
                    event2 = (LxFolder) connMonList.elementAt(j + 1);
                    if (event1.lxFolderName.toLowerCase().compareTo(event2.lxFolderName.toLowerCase()) > 0) {
                        tmp = event1;
                        vector.setElementAt(event2, j);
                        vector.setElementAt(tmp, j + 1);
                        bSuccess = false;
                    }
                }
             }
    }
        
 /*  
    *   WindowListener
    *   @result void - no return value
    */
    public void windowActivated(WindowEvent e) {        
    }
    
 /*  
    *   WindowListener
    *   @result void - no return value
    */
    public void windowClosed(WindowEvent e) {        
    }

 /*  
    *   WindowListener
    *   @result void - no return value
    */
    public void windowClosing(WindowEvent e) {
        // Disposes without touching selectedCMList, unlike Cancel.
        this.dispose();
    }

 /*  
    *   WindowListener
    *   @result void - no return value
    */
    public void windowDeactivated(WindowEvent e) {        
    }   

 /*  
    *   WindowListener
    *   @result void - no return value
    */
    public void windowDeiconified(WindowEvent e) {
    }

 /*  
    *   WindowListener
    *   @result void - no return value
    */
    public void windowIconified(WindowEvent e) {
    }

 /*  
    *   WindowListener
    *   when window opens calculates location - in center of the screen + widthMove from x and
    *   heightMove from y 
    *   @result void - no return value
    */
    public void windowOpened(WindowEvent e) {
        Dimension   
            ss;
        int
            widthMove = 0, 
            heightMove = 0;
        ss = Toolkit.getDefaultToolkit().getScreenSize();          
        int snowWidth = 400, snowHeight = 300;
        // Centres a 400 by 300 box on the screen, then shifts it 50 right and 80 up; a 1920 by
        // 1080 screen gives (810, 310). This replaces the location set in the constructor.
        int locationX = (ss.width - snowWidth) / 2 + widthMove+50;
        int locationY = (ss.height - snowHeight) / 2 + heightMove-80;                
        this.setLocation(new Point(locationX, locationY));            
    }
}
