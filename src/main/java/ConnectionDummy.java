/*
 * Shows the connections reported for one host and port in a two-column table of name and check
 * box, and offers buttons to add a new or existing connection to the current folder or to refresh
 * the list. fillTableCons loads the list into `connections`, builds a fresh table and marks each
 * row checkable or fixed according to the service definition's group for that profile.
 * getAllConnections maps checked rows back to `connections` by row index, so the table and the
 * vector must come from the same fill. In service mode a refresh also reports missing mandatory
 * connections.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class ConnectionDummy extends eSwingPanel {
    private static final boolean addConnLogic = false;

    eSwingButton addexistconn;
    eSwingButton addnewconn;
    boolean bServiceMode;
    ConnectionFolder[] cFolderAll;
    public String[]columnNames = {"Connections", "Check"};
    Vector connections;
    public Object[][] data;
    Object[][] dataOut;
    private Folder fldCur;
    Frame frame;
    private String host;
    Image img;
    LxActionListener lxer;
    eSwingPanel mainpanel;
    String msg1, msg2;
   
    eSwingPanelFrame p1;
    eSwingPanel p2, p3;
    private int port;
    eSwingButton refresh;
    ServiceDefinition servDescr;
    eChoiceTable tabl = null;
    String title;
        
    // Constructor
    public ConnectionDummy (LxActionListener lxer, Image img,
                            ServiceDefinition servDescr,
                            String host, int port,
                            boolean bServiceMode, Frame frame,
                            String title, Folder currentfolder) {
        super();
        this.host = host;
        this.port = port;
        this.title = title;
        this.frame = frame;
        this.fldCur = currentfolder;
        this.servDescr = servDescr;
        this.bServiceMode = bServiceMode;
        setLayout(new BorderLayout());
        
        msg1 = "Following are your connections.";
        
        // With a null layout, children are placed only by setBounds, so p2's position and height
        // come from the bounds set in fillTableCons.
        mainpanel = new eSwingPanel (false);
        mainpanel.setLayout(null);
        
        p1 = new eSwingPanelFrame(new FlowLayout(), "Add connection to current tree node");
        p1.setMinimumSize(new Dimension(400, 50));
        p1.setPreferredSize(new Dimension(400, 50));
        p1.setBounds(40, 180, 400, 50);
        
        p2 = new eSwingPanel(new BorderLayout(), 400, 100, false);
        p2.setMinimumSize(new Dimension(400, 100));
        p2.setPreferredSize(new Dimension(400, 150));
        p2.setBounds(40, 20, 400, 150);
        
        addnewconn = new eSwingButton("New");
        addnewconn.setToolTipText("Add new connections");
        addnewconn.addActionListener(new HandleEvents());
        
        addexistconn = new eSwingButton("Existing");
        addexistconn.setToolTipText("Add existing connections");
        addexistconn.addActionListener(new HandleEvents());
        
        refresh = new eSwingButton("Refresh");
        refresh.setToolTipText("Refresh connections");
        refresh.addActionListener(new HandleEvents());
      
        connections = new Vector();
       
        // Main panels
        this.lxer = lxer;
        this.img = img;
        p1.add(addnewconn);
        p1.add(addexistconn);
        p1.add(refresh);
        mainpanel.add(p2);
        add(mainpanel);
        
        // The first build runs with bRefresh false, so it neither hides p2 nor runs the
        // minimum-connections check.
        fillTableCons(false);
    }
    
    /**
     * Only in service mode. A non-null result from the service definition is used as message text,
     * extended with the start condition, and shown in a dialog owned by the frame; null shows
     * nothing.
     */
    public void checkMinimumConnections() {
        
        if (!bServiceMode) {
            return;
        }
        
        String rc = servDescr.checkMinimumConnections();
        if (rc != null) {
            rc += "\nService can be started only when\n" +
                  "- all mandatory connections exist, and\n" +
                  "- one of each is selected.";
            MessageDialog.Message( frame, rc, title, -1, -1 );
        }
    }
    
    public void disableButtons() {
    }
    
    private void fillTableCons(boolean bRefresh) {
    
        int i;
        Profile prf;

        // On refresh, p2 is hidden while its table is swapped and is shown again after the new
        // table is added.
        if (bRefresh) {
            p2.setVisible(false);
        }
    
        // get connections for the current site
        connections = lxer.getConnectionsList (host, port);

        // The old table is removed first so p2 holds only the newly built one.
        if (tabl != null) {
            p2.remove(tabl);
        }

        // Group selection is reset on every rebuild, ahead of the selectGroup calls made per
        // profile in the loop below.
        servDescr.resetGroups();
        
        // One slot more than the row count, so the empty case can still write index 0; with rows
        // present the last slot keeps its default 0.
        int[] vFixC = new int[connections.size()+1];
        if (connections.size() != 0) {
            data = new Object[connections.size()][2];
            boolean bCheck;
            
            for (i=0; i<connections.size(); i++) {
                bCheck = false;
                prf = ((ConnectionFolder) connections.elementAt(i)).getConnectionProfile();
                // A row without a profile gets a single space as its name, which getAllConnections
                // treats as blank and never returns.
                data[i][0] = (prf != null) ? Profile.getSelectionName(prf.getProfileName()) : " ";
                
                vFixC[i] = 1; // non-checkable
                if (prf != null) {
                    // A group number of 0 or more makes the row checkable and 0 also pre-checks
                    // it; a negative number leaves the row fixed and unchecked.
                    int iGrpNo = servDescr.selectGroup(prf.getProfileTemplate(),
                                                       prf.getProfileType(),
                                                       0);
                    if (iGrpNo >= 0) {
                        vFixC[i] = 0; // checkable
                        if (iGrpNo == 0) {
                            bCheck = true;
                        }
                    }
                }
                data[i][1] = new Boolean(bCheck);
            }
        } else {
            // With no connections a single blank, unchecked, fixed placeholder row is shown.
            data = new Object[1][2];
            data[0][0] = " ";
            data[0][1] = new Boolean(false);
            vFixC[0] = 1; // non-checkable
        }
        
        tabl = new eChoiceTable(data, columnNames);
        tabl.fixedCells(vFixC);
        p2.add(tabl, BorderLayout.CENTER);
        // 20 pixels per connection, held between 150 and 210: 5 connections give 100, raised to
        // 150; 9 give 180; 12 give 240, cut to 210.
        int iHeight = connections.size() * 20;
        if (iHeight < 150) iHeight = 150; else if (iHeight > 210) iHeight = 210;
        p2.setBounds (40, 20, 400, iHeight);
        p2.setVisible(true);
        p2.doLayout();
        doLayout();
        if (bRefresh) {
            checkMinimumConnections();
        }
    }
    
    /**
     * Collects rows whose check value reads "true" in any case and whose name is not blank, taking
     * the connection at the same index in `connections`. Returns null when the table is empty or
     * nothing qualifies; the placeholder row never qualifies because its name is blank.
     */
    public ConnectionFolder[] getAllConnections() {
        
        dataOut = tabl.getData();
        
        if ( ( dataOut != null ) && ( dataOut.length > 0 ) ) {
            
            Vector vecCFolderAll = new Vector();
            
            for (int i=0; i<dataOut.length; i++) {
                if (dataOut[i][1].toString().equalsIgnoreCase("true")) {
                    String val = (String)dataOut[i][0] ;                    
                    if ( ( val != null ) && ( val.trim().length()>0 ) ) {
                            vecCFolderAll.addElement(connections.elementAt(i));
                    }
                }
            }
            
            if ( vecCFolderAll.size() <= 0 ) {
                return null;
            }
            
            // The result is also kept in cFolderAll.
            cFolderAll = new ConnectionFolder[vecCFolderAll.size()];
            
            for ( int j = 0; j<vecCFolderAll.size(); j++) {
                cFolderAll[j] = (ConnectionFolder) vecCFolderAll.elementAt(j);
            }
            return cFolderAll;
        }
        return null;
    }
    
    /**
     * Each button gets its own instance and the handler dispatches on the event source. The add
     * actions pass the current folder; Refresh rebuilds the table with the refresh behaviour.
     */
    class HandleEvents implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == addnewconn) {
                LxPortal.writeLog(this, "Add New in ConnectionDummy", 64);
                lxer.createNewConnection(true, fldCur);
            } else if (e.getSource() == addexistconn) {
                lxer.addExistingConnection(true, fldCur);
            } else if (e.getSource() == refresh) {
                fillTableCons(true);
            }
        }
    }
    
}
