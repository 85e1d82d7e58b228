/*
 * Builds a Swing view of one scan result, with a card for each question's tabbed pane, each event
 * and each connection's parameter table, all inside a CardLayout container. The constructor
 * fetches ScanData through wrapDom, and createGui hands it to preparePresentation, which walks
 * every connection's questions and events, fills the cards and records the entries for the tree in
 * connectionTable. In tree mode, formNodes turns that table into a JTree sorted by start date, and
 * picking a node flips the card. A right-click on a tabbed pane opens a popup whose actions
 * (WizAction) add custom charts through two reusable modal dialogs, or print or save the chart
 * that is showing. Several fields (LxAnswer, Data, answerColumns, Title, clickedQuestion,
 * clickedPane) are shared scratch state that each step overwrites, so the order of calls matters.
 * makePanel wraps construction and returns either the panel or an error string.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class PresentationPanel extends JPanel implements LxTreeListener {
    
    private int DividerLocation;
    /**
     * Set to false at the start of every processQuestion and to true by presentTypeMatrix when the
     * question has graph info; processQuestion then reads it to decide whether the graph list goes
     * into the Question Info table.
     */
    private boolean GraphExist;

    /**
     * Starts true and is cleared when there is no scan data, no connections or no output at all;
     * makePanel turns a false value into the "#stop#" result.
     */
    public boolean Loaded = true;

    Question[] tempLxQuestions;

    /**
     * Owner of the modal dialogs and of every MyPopup message; it falls back to
     * LxPortal.parentFrame when the caller passes no frame.
     */
    private Frame MyFrame;
    private wrapDom LxWraper;
    private JTree tree;
    JScrollPane treeView;
    private JSplitPane splitPane;

    private Font treeFont = new Font("Dialog", Font.PLAIN, 11);

    /**
     * Receives clickedNode calls from TreeMouseListener; createGui sets it to this panel in tree
     * mode, so it stays null in the other mode.
     */
    private LxTreeListener lxtl = null;

    private eChart graph = new eChart();

    /**
     * Scan data fetched once by the constructor; preparePresentation reads its connections.
     */
    ScanData LxScanData;
    /**
     * LxQuestions and LxEvents hold only the arrays of the connection that preparePresentation is
     * currently walking, and are overwritten for each connection.
     */
    ConnectionData[] LxConnections;
    Question[] LxQuestions;
    Events[] LxEvents;

    /**
     * Shared answer scratch, reassigned by processQuestion, showPopup and every WizAction event,
     * so it always reflects whichever of those ran last.
     */
    private Answer LxAnswer;

    /**
     * Detail description of the question that processQuestion handled last; WizAction reuses it as
     * the title for custom charts.
     */
    String Title;
    private String questionInfo = "";
    /**
     * Column names and output matrix of the current answer, refreshed by processQuestion and again
     * by each WizAction event before a custom chart is built.
     */
    String[] answerColumns;

    JPanel basePanel = new JPanel();

    /**
     * Written by TreeMouseListener as the clicked row minus one, so row 1 (the first row under the
     * root) gives 0.
     */
    int selectedIndex = 1;

    private ImageIcon criticalIcon;

    String[][] Data;
    
    /**
     * Sizes passed to every TableView; leftWidth also sets the tree's preferred width and the
     * split divider position.
     */
    final int windowHeight = 460;
    final int leftWidth =200;
    final int rightWidth = 340;
    final int windowWidth = 540;

    /**
     * Card names in LxTabContainer are "Q<i>#<j>" for question j of connection i, "E<i>#<j>" for
     * an event that has no question pane, and "C#<i>" for connection parameters; for example, the
     * first question of the third connection is "Q2#0".
     */
    CardLayout TabLayout = new CardLayout();
    JPanel LxTabContainer = new JPanel(TabLayout,true);

    /**
     * When true, a tree and a split pane are shown; when false, only basePanel is shown and events
     * go to the last question's pane.
     */
    boolean mode;
    MyTreeCellRenderer renderer;

    /**
     * Header of the two-column connection parameter table built by makeConnTab.
     */
    private static final String[] conTitle = {"Parameter","Value"};
    
	private GenericApplet callBack;
	/**
	 * Builds the data source and the whole view at once; createGui must run after LxScanData is
	 * fetched, because it reads that field and uses its contents to build the cards and the tree.
	 */
	public PresentationPanel(JFrame frame,String profile,String user,
							 boolean mode,LxmpConnection LxConn,
							 GenericApplet applet)
	{
		MyFrame = frame;
		//if not running in applet context, then we can use this object as Frame/JDialog
		//for modal dialogs.
		if (MyFrame == null)
			MyFrame = LxPortal.parentFrame;
		this.mode=  mode; //contains info on whether JTree will be displayed as well.
		callBack = applet;
		// The profile becomes a path segment for wrapDom; for example, profile "daily" gives
		// "/daily".
		String inc = "/"+profile;
		LxWraper = new wrapDom("http",user,inc,LxConn);
		// May be null, in which case createGui leaves Loaded false and builds no cards.
		LxScanData = LxWraper.getScanData();
		createGui(mode);
	}

    /**
     * Right-click menu with an "Add" submenu of chart types plus Print and Save; showPopup enables
     * Print and Save only for chart tabs.
     */
    JPopupMenu LxPopUp = new JPopupMenu();
    JMenu addmenu = new JMenu("Add");
    JMenuItem addBarChart = new JMenuItem("Add Bar  Chart"),
	      addPieChart = new JMenuItem("Add Pie  Chart");
	JMenuItem addLineChart = new JMenuItem("Add Line Chart");
    JMenuItem addPlotChart = new JMenuItem("Add Plot Chart");
    JMenuItem print = new JMenuItem("Print"),
    		  save = new JMenuItem("Save");  	

    /**
     * Tell the shared column dialog which custom chart its OK button should build; each add action
     * sets one flag, and the OK path clears it again.
     */
    boolean fromBarChart = false;
    boolean fromPieChart = false;
    boolean fromPlotChart = false;
    /**
     * Column indexes chosen in the two combos, resolved by getColIndex when the column dialog's OK
     * is pressed.
     */
    int c1,c2;

    /**
     * Both dialogs are built once in createGui and reused; WizAction refills their controls before
     * each show.
     */
    JDialog columnInfoDialog,custLineChartDialog;
    JLabel jl1,jl2,jlTabTitle,custLineLabel,jlLineTabTitle;
    eSwingComboBox jccol1,jccol2;
    /**
     * Rebuilt with one checkbox per answer column each time the line-chart action runs.
     */
    eSwingCheckBox jchArr[];
    JTextField jtTabTitle,jtLineTabTitle;
    JButton custDlgOK,custDlgCn,custLineOK,custLineCn;
    JPanel custLinePanel1,custLinePanel2,custLinePanel3,custLinePanel4;

    /**
     * Maps a profile name to a Vector whose first element may be a ConnectionNode, followed by
     * QuestionIdentifier entries; connections that share a profile name share one Vector. The
     * Hashtable keeps no order, so formNodes sorts the profiles itself.
     */
    private Hashtable connectionTable = new Hashtable(10);
    /**
     * Maps a question number to its tabbed pane so that, in tree mode, events carrying the same
     * question number add their tabs to that pane; a repeated number replaces the earlier pane.
     */
    private Hashtable quesNoTabbedPaneTable = new Hashtable(10);
    /**
     * clickedPane is set by PopAction on a right-click; clickedQuestion is set by a tree click, by
     * the first processed question, or, in non-tree mode, by each question in turn, and WizAction
     * needs it to be non-null.
     */
    private JTabbedPane clickedPane = null;
    private Question clickedQuestion = null;

    /**
     * Reset to null at the start of each presentTypeMatrix; QuestionInfo adds a "Registry Key" row
     * when it is set.
     */
    private String sNewCol0Hdr; //registry key prefix stripped by removeFirstPart
    private static final boolean NEW_STYLE = true;
    
   private boolean questionDone = false;

    /**
     * The order matters: menus first, then preparePresentation to fill the cards and
     * connectionTable, then the two dialogs, and, in tree mode only, formNodes, which needs
     * connectionTable to be already filled.
     */
    private void createGui(boolean mode)
    {
        this.mode = mode;
        questionDone = false;//only for scheduled jobs where there is no question nodes
        
        basePanel.setLayout(new BorderLayout());
        // PopAction ignores any event whose source is not a JTabbedPane, so this listener reacts
        // only to panes that register it themselves.
        basePanel.addMouseListener(new PopAction(this));
        basePanel.add("Center",LxTabContainer);
        
        // The portal font is applied only when one is configured; otherwise the menu items keep
        // the Swing default.
        Font mainFont = LxPortal.getMainFont();
        if(mainFont != null)
        {
            addmenu.setFont(mainFont);
            print.setFont(mainFont);
            save.setFont(mainFont);

            addBarChart.setFont(mainFont);
            addPieChart.setFont(mainFont);
            addLineChart.setFont(mainFont);
            addPlotChart.setFont(mainFont);
        }
        
        LxPopUp.add(addmenu);
        LxPopUp.add(print);
        LxPopUp.add(save);

        addmenu.add(addBarChart);
        addmenu.add(addPieChart);
		addmenu.add(addLineChart);
        addmenu.add(addPlotChart);

        addBarChart.addActionListener(new WizAction());
        addPieChart.addActionListener(new WizAction());
        addLineChart.addActionListener(new WizAction());
        // The line chart entry starts disabled, and nothing in this class enables it, so the
        // line-chart dialog opens only if some other code enables the item.
        addLineChart.setEnabled(false);
        addPlotChart.addActionListener(new WizAction());
        print.addActionListener(new WizAction());
        save.addActionListener(new WizAction());
        
        // Without scan data no cards or tree entries are made, and Loaded is cleared so that
        // makePanel reports "#stop#".
        if(LxScanData != null)
        preparePresentation(LxScanData);
        else
        {
            Loaded = false;
        }

        // Modal, so show or setVisible blocks the caller until the dialog closes.
        columnInfoDialog = new JDialog(MyFrame,"Customized Graph",true);  //lets make it MODAL

	    jl1 = new JLabel("First Column");  //these two are combo labels
	    jl2 = new JLabel("Second Column");
	    jlTabTitle = new JLabel("Graph Name");  //title for distinguishsing
	    // All three labels get the width of the widest text at height 20; for example, widths of
	    // 60, 75 and 62 pixels give a fixed size of 75x20 for each.
	    FontMetrics fm1 = jl1.getFontMetrics(jl1.getFont());
	    int base = fm1.stringWidth( jl1.getText() );
	    int tmp_w = fm1.stringWidth( jl2.getText() );
	    int tmp_w2 = fm1.stringWidth( jlTabTitle.getText() );
	    if(tmp_w > base) base = tmp_w;
	    if(tmp_w2 > base) base = tmp_w2;
	    Dimension d_jl = new Dimension(base,20);

	    fixedSize(jl1,null,d_jl);    	
	    fixedSize(jl2,null,d_jl);
        fixedSize(jlTabTitle,null,d_jl);

		jccol1 = new eSwingComboBox(100, 20);  //each combo has items as per question
    	jccol2 = new eSwingComboBox(100, 20);	

		jtTabTitle = new JTextField(""); //for graph name  
		
	    custDlgOK = new JButton("OK");
        LxPortal.setMainFont(custDlgOK);
		custDlgCn = new JButton("Cancel");
        LxPortal.setMainFont(custDlgCn);
        // Both dialogs' buttons are fixed at 75x23 so that OK and Cancel line up.
        Dimension dbtn = new Dimension(75,23);
	    fixedSize(null,custDlgOK,dbtn);
	    fixedSize(null,custDlgCn,dbtn);

    	JPanel columnPanel1 = new JPanel();
        columnPanel1.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));

    	JPanel columnPanel2 = new JPanel();
        columnPanel2.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));

        final JPanel columnPanel3 = new JPanel();
        columnPanel3.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        
    	columnPanel1.add(jl1);
    	columnPanel1.add(jccol1);	

    	columnPanel2.add(jl2);
    	columnPanel2.add(jccol2);

        columnPanel3.add(jlTabTitle);
        columnPanel3.add(jtTabTitle);
    	
    	buttonPanel.add(custDlgOK);
    	buttonPanel.add(custDlgCn);

    	Container dc = columnInfoDialog.getContentPane();
    	// Four rows, filled in order with the first combo, the second combo, the graph name field
    	// and the buttons.
    	dc.setLayout(new GridLayout(4,0));
    	
    	dc.add(columnPanel1);
    	dc.add(columnPanel2);
        dc.add(columnPanel3);

        dc.add(buttonPanel);

	    columnInfoDialog.setSize(new Dimension(300,160));

        Toolkit tk=Toolkit.getDefaultToolkit();
        Dimension screenSize=tk.getScreenSize();

	    // The x offset of 150 is half the dialog's 300-pixel width, which centres it horizontally;
	    // on a 1920x1080 screen it lands at (810, 490).
	    columnInfoDialog.setLocation((screenSize.width)/2-150,(screenSize.height)/2-50);
	    columnInfoDialog.setResizable(false);

            // One WizAction serves every dialog button; it decides what to do by comparing the
            // event source with these button fields.
            WizAction wa = new WizAction();
            custDlgOK.addActionListener(wa);
	    custDlgCn.addActionListener(wa);

	    //details for Line Chart
		custLineChartDialog = new JDialog(MyFrame,"Customized Line Chart",true);

		// custLinePanel1 stays empty here and is filled with column checkboxes each time the line
		// chart action runs.
		custLinePanel1 = new JPanel();
		custLinePanel2 = new JPanel();
		custLinePanel3 = new JPanel();
		custLinePanel4 = new JPanel();

		custLineLabel = new JLabel("Please check the following required columns:");

		custLineOK = new JButton("OK");
        LxPortal.setMainFont(custLineOK);
		fixedSize(null,custLineOK,dbtn);
		custLineCn = new JButton("Cancel");
        LxPortal.setMainFont(custLineCn);
		fixedSize(null,custLineCn,dbtn);

		jlLineTabTitle = new JLabel("Graph Name");
		jtLineTabTitle = new JTextField(10);

        custLinePanel3.add(custLineLabel);

        custLinePanel4.add(jlLineTabTitle);
        custLinePanel4.add(jtLineTabTitle);

        custLinePanel2.add(custLineOK);
        custLinePanel2.add(custLineCn);

        // Rows from top to bottom: instruction label, graph name, checkboxes, buttons.
        Container dc1 = custLineChartDialog.getContentPane();
    	dc1.setLayout(new GridLayout(4,0));

        dc1.add(custLinePanel3);
        dc1.add(custLinePanel4);
    	dc1.add(custLinePanel1);
    	dc1.add(custLinePanel2);

   		custLineOK.addActionListener(wa);
	    custLineCn.addActionListener(wa);

	    custLineChartDialog.setSize(new Dimension(300,230));
	    // Horizontally centred like the column dialog, and placed 75 pixels above the screen's
	    // vertical midpoint.
	    custLineChartDialog.setLocation((screenSize.width)/2-150,(screenSize.height)/2-75);
	    custLineChartDialog.setResizable(false);

	    //layout ends here. 

        if(mode)
        {
            // Built before formNodes; the icon block below configures it and installs it on the
            // tree.
            renderer = new MyTreeCellRenderer(this);
            // Fills dumm from connectionTable, so it depends on preparePresentation having run
            // first.
            formNodes();
            DefaultTreeModel treeModel;
            treeModel = new DefaultTreeModel(dumm);
            tree = new JTree(treeModel);
            tree.setDoubleBuffered(true);
    
            // Each selection change is forwarded to clickedNode, which flips the right-hand card.
            tree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {    
                    //Returns the last path element of the selection.
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                               tree.getLastSelectedPathComponent();
                    // Null when the selection is cleared.
                    if (node == null)
                        return;
                    //the root node is ignored
                    if(node.isLeaf() || node.getParent() != null)
                        clickedNode(node);
                    
                }
            });
      
            // The icons come from portal URLs; any failure is swallowed. The custom renderer is
            // installed only if both folder and leaf icon URLs load without an exception, and
            // criticalIcon stays null if its own load fails.
            try {
                ImageIcon i;
                i = new ImageIcon(new URL(LxPortal.makeURLstring("/html/Connections_16.gif")));
                renderer.setOpenIcon(i);
                renderer.setClosedIcon(i);
                i = new ImageIcon(new URL(LxPortal.makeURLstring("/html/ConnectionMonitors_16.gif")));
                renderer.setLeafIcon(i);
                tree.setCellRenderer(renderer);
                criticalIcon = new ImageIcon(new URL(LxPortal.makeURLstring("/html/critical16.gif")));
    
            } catch (Exception e) {}
    
            // Makes lxtl non-null so that TreeMouseListener can call back into this panel.
            setTreeListener(this);
    
            treeView = new JScrollPane(tree);
            // The split pane shows the tree on the left and the card container in basePanel on the
            // right.
            treeView.setPreferredSize(new Dimension(leftWidth, windowHeight));
            //right panel should be responsible for card layout, and not the leftpane.
			
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, basePanel);
       
            javax.swing.border.CompoundBorder cb = new CompoundBorder(
                new EmptyBorder(5, 5, 5, 5),
                new BevelBorder(BevelBorder.LOWERED));
    
            if(cb.isBorderOpaque())System.out.println("++ Compoundborder: warning suppressed");
    
            splitPane.setContinuousLayout(false);
            // Starts the divider at the tree's preferred width of 200.
            splitPane.setDividerLocation(leftWidth);
            splitPane.setOneTouchExpandable(true);
            splitPane.setPreferredSize(new Dimension(750,windowHeight+10));
    
            //Provide minimum sizes for the two components in the split pane
            Dimension minimumSize1 = new Dimension(100, 230);
            // Minimum sizes stop either side from being squeezed below 100 or 270 pixels wide when
            // the divider is dragged.
            treeView.setMinimumSize(minimumSize1);
    
            minimumSize1 = new Dimension(270, 230);
            basePanel.setMinimumSize(minimumSize1);
            
            setLayout(new BorderLayout());
	        add("Center",splitPane);
            // Row 0 is the visible "Connections" root, which starts expanded, so row 1 is the
            // first connection; expanding it makes its first child row 2.
            tree.expandRow(1);
            

            // Selecting row 2 fires the selection listener, so the first child's card shows at
            // start-up; with no such row, the container keeps its first card.
            TreePath tp=tree.getPathForRow(2);
            if(tp!=null)
                tree.setSelectionPath(tp);
                                   
            doLayout();
            repaint();
        }
        else
        {
            // In this branch nothing switches cards, so CardLayout displays the first card added
            // to LxTabContainer.
            setLayout(new BorderLayout());
            add("Center",basePanel);
        }
    }

    /**
     * Shows the chart menu only for a clicked question whose answer has more than one column and
     * more than one row. Save is enabled for any chart tab, and Print only for charts whose pie
     * depth is at most 3, so pies drawn at depth 20 can be saved but not printed.
     */
    private void showPopup(int x,int y)
    {
        // Before any question has been processed or clicked, right-clicks do nothing.
        if(clickedQuestion == null) return;
        LxAnswer = clickedQuestion.getAnswer();
        if(LxAnswer.getColumncount() <= 1) return;
        if(LxAnswer.getOutputRowCount() <= 1) return;
        boolean b1 = false;
        boolean isprint = false;
        if(clickedPane.getSelectedComponent() instanceof eChart)
        {
            b1 = true;isprint=true;
            if(((eChart)clickedPane.getSelectedComponent()).getPieDepth() > 3)
            isprint = false;
        }
        save.setEnabled(b1);
        print.setEnabled(isprint);
        // Coordinates are relative to this whole panel; PopAction has already shifted them by the
        // tree's width in tree mode.
        LxPopUp.show(this,x,y);
    }
    
    /**
     * Splits the question's log text on newlines into one row per line and adds it as a one-column
     * "Log Information" tab; a null or empty log adds no tab.
     */
    private void displayLogInfo(Question q,JTabbedPane jt)
	   {
		   String log = q.getLogInfo();
		   if(log == null) return;
		   Vector vtemp = new Vector();
		   int nIndex=0,nIndexOld=0;
		   if(log.length() <= 0 ) return;
		   // Blank lines are kept as empty rows, and an unterminated last line is kept; a trailing
		   // newline adds no extra row. For example, "a\n\nb" gives rows "a", "" and "b", while
		   // "a\n" gives only "a".
		   while(nIndex >= 0)
		    {
                nIndex = log.indexOf("\n",nIndexOld);
                if(nIndex >=0)
                {
                    if(nIndex <= nIndexOld)
                    vtemp.addElement("");
                    else
                    vtemp.addElement(log.substring(nIndexOld,nIndex));
                    // Skips past the newline, so the next search starts on the following line.
                    nIndexOld = ++nIndex;
                }
                else {
                        if(nIndexOld<log.length())
                        {
                            vtemp.addElement(log.substring(nIndexOld)); //added to catch the last block
                        }
                        break;
                }
            }		  
		   
		   int sz = vtemp.size();
		   if(sz <= 0) return;
		   // Converted to an sz-by-1 matrix because DataDump takes a row array.
		   final String[][] logInfo = new String[sz][1];
		   for(int i=0;i<sz;i++)
		   {
				logInfo[i][0] = (String)vtemp.elementAt(i);
		   }

		   DataDump dmp =new DataDump(logInfo,"Log Information",1,sz);

		   jt.add("Log Information",dmp);

	   }

    /**
     * Pins the minimum, maximum and preferred size to rd; the label is used when given, otherwise
     * the button, so passing two nulls throws a NullPointerException.
     */
    private void fixedSize(JLabel rto, JButton rtc, Dimension rd)
    {
        if(rto != null)
        {
            rto.setMinimumSize(rd);
            rto.setMaximumSize(rd);
            rto.setPreferredSize(rd);
        }
        else
        {
            rtc.setMinimumSize(rd);
            rtc.setMaximumSize(rd);
            rtc.setPreferredSize(rd);
        }
    }
    
    
    /**
     * Turns each connection's questions and events into tabbed-pane cards and records tree entries
     * per profile name in connectionTable. When no connection produces any entry, it shows a
     * message and clears Loaded.
     */
    private void preparePresentation(ScanData LxScanData)
    {
        LxConnections = LxScanData.getConnections();
        if( LxConnections == null || LxConnections.length <= 0)
	    {
	       // Type 0 messages use the portal's name as the dialog title.
	       MyPopup(0,"No connection data present in output.\nUnable to show information.");
	       Loaded = false;
	       return;
        }

        JTabbedPane jtp = null;
        //pane receiving the events when no tree is shown
        JTabbedPane clickTab = new JTabbedPane();
        LxPortal.setMainFont(clickTab);
        
        String proName = null;

	    for(int i=0;i<LxConnections.length;i++)
	    {
	        proName = LxConnections[i].getProfileName();
			LxQuestions = LxConnections[i].getQuestions();
	        LxEvents = LxConnections[i].getEventsArray();

            /**
            * To get chosen Question for scheduled Job for No Question Node
            */
            if(!mode && !questionDone &&(LxQuestions == null || LxQuestions.length==0))
            {
            if(LxEvents != null && LxEvents.length > 0 && callBack!=null)
            {
		            Events e = LxEvents[0];
	        	    String questionDone = null;
		            if(e != null)
		            	questionDone = e.getDate()+" "+e.getTime();
		            LxQuestions = new Question[1];
		            LxQuestions[0] = GenericApplet.makeQuestion(callBack,questionDone);
            }
            else
            	continue;
            }

            if(LxQuestions != null && LxQuestions.length > 0)
	        {
                // A connection parameter card is added only the first time a profile gets entries;
                // a later connection with the same profile name and a non-empty Vector adds no
                // second C# card.
                boolean addConn = true;

                Vector vtemp;
                if(!connectionTable.containsKey(proName))
                vtemp = new Vector(10);
                else
                {
                    vtemp = (Vector)connectionTable.get(proName);
                    if(vtemp.size() > 0) addConn = false;
                }

		        int sz1 = LxQuestions.length;
		        for(int j=0 ;j < sz1;j++)
		        {
		            if(LxQuestions[j] != null)
		            {
                        questionDone = true;
                        jtp = new JTabbedPane();
                        LxPortal.setMainFont(jtp);
                        String quesNo = LxQuestions[j].GetQuestionNumber();
                        // Registered before processQuestion so that later events with this
                        // question number can find the pane.
                        quesNoTabbedPaneTable.put(quesNo,jtp);
                        // For example, question 0 of connection 2 becomes card "Q2#0".
                        String qn = new String("Q"+(new Integer(i)).toString() +"#"+(new Integer(j)).toString());

                        // In non-tree mode, clickTab and clickedQuestion follow the last question
                        // processed, which is the one the popup actions then work on.
                        if(!mode)
                        {
                            clickTab = jtp;
                            clickedQuestion = LxQuestions[j];
                        }

                        // Fills the pane's tabs before it is added as a card.
                        processQuestion(LxQuestions[j],jtp);

                        LxTabContainer.add((String)qn,jtp);
    	                // Each question pane gets its own PopAction, which makes these panes the
    	                // only sources that open the chart menu.
    	                jtp.addMouseListener(new PopAction(this));

                        QuestionIdentifier qi = new QuestionIdentifier(LxQuestions[j],(String)qn);
                        boolean evImage = LxQuestions[j].getAnswer().getEventIcon();
                        qi.setEventIcon(evImage);
                        // The identifier links the tree node to card qn and to its question.
                        vtemp.addElement(qi);
		            }

		        }
                if(addConn)
                {
                    ConnectionNode cn = makeConnTab(LxConnections[i],i);
                    // Inserted at index 0 because formNodes looks for an optional ConnectionNode
                    // first and treats the rest as identifiers.
                    if(cn != null) vtemp.insertElementAt(cn,0);
                }
                connectionTable.put(proName,vtemp);
	        }
    
	        // Events join their question's pane in tree mode, or get a new pane and an "E" card
	        // when no pane has their question number; in non-tree mode they all go to clickTab.
	        if(LxEvents != null && LxEvents.length > 0)
	        {
                JTabbedPane jtpEv = null;
                String evQuesNo = "";
                int sz1 = LxEvents.length;
	            /*process events:
	            1) code in question node
	            2) if not - then check to see if a node exists in container
	            3) if no - then create a new pane
	               and attach the node - using the code as the display name
	            4) else add this event to that pane directly */

                Vector vtemp;
                if(!connectionTable.containsKey(proName))
                vtemp = new Vector(10);
                else
                {
                    vtemp = (Vector)connectionTable.get(proName);
                }

		        
                for(int j=0;j < sz1;j++)
		        {
		            if(LxEvents[j] != null)
	    	        {
                        // For example, event 1 of connection 0 becomes card "E0#1".
                        String evNo = new String("E"+(new Integer(i)).toString() +"#"+(new Integer(j)).toString());
                        boolean isNew = false;
                        if(!mode)
                        {
                            processEvent(LxEvents[j],clickTab);
                        }
                        else
                        {
                            evQuesNo = LxEvents[j].getQuesNumber();
                            jtpEv = (JTabbedPane)quesNoTabbedPaneTable.get(evQuesNo);
                            if(jtpEv ==null)
                            {
                                jtpEv = new JTabbedPane();
                                isNew = true;
                                LxPortal.setMainFont(jtpEv);
                            }
                            processEvent(LxEvents[j],jtpEv);
                        }

                        // A pane created just for this event gets its own card; a ConnectionNode
                        // labelled with the event's code is placed in front only when the profile
                        // has no entries yet, so events still show under a named connection when
                        // there are no questions.
                        if(isNew)
                        {
                            boolean addCon = true;
                            Vector v1 = (Vector)connectionTable.get(proName);
                            if(v1 != null && v1.size() > 0)
                            addCon = false;
                            else if(vtemp.size() > 0) addCon = false;

                            LxTabContainer.add(evNo,jtpEv);
                            if(addCon)
                            {
                                ConnectionNode cn = new ConnectionNode(LxEvents[j].getCode(),
                                                                       evNo);
                                if(cn != null) vtemp.insertElementAt(cn,0);
                            }
                        }
                        // Every event gets an identifier, and the flag records whether it was
                        // given its own pane; formNodes adds to the tree only identifiers whose
                        // wasAdded() is true.
                        vtemp.addElement(new QuestionIdentifier(LxEvents[j],evNo,isNew));
                    }
		        }
                connectionTable.put(proName,vtemp);
	        }
	    }

        // Empty only when no connection yielded a question or an event.
        if(connectionTable.isEmpty())
        {
            MyPopup(0,"No output data detected in output.\nUnable to show information.");
            Loaded = false;
            return;
        }
        repaint();
    }

    /**
     * Adds two tabs for one event: a 10-row parameter/value table and a read-only, word-wrapped
     * description. A null pane adds nothing.
     */
    private void processEvent(Events ev, JTabbedPane jtp)
    {
        if(jtp == null) return;
        Object[][] evInfo = new Object[10][2];
        String[] evHeader = {"Event Information","Details"};
        evInfo[0][0] = "Program Name";
        evInfo[1][0] = "Connection";
        evInfo[2][0] = "Event Type";
        evInfo[3][0] = "Host Name";
        evInfo[4][0] = "Date";
        evInfo[5][0] = "Time";
        evInfo[6][0] = "OS User";
        evInfo[7][0] = "User";
        evInfo[8][0] = "Question Number";
        evInfo[9][0] = "Reference";
        evInfo[0][1] = ev.getProgram();
        evInfo[1][1] = ev.getCode();
        evInfo[2][1] = ev.getType();
        evInfo[3][1] = ev.getHostName();
        evInfo[4][1] = ev.getDate();
        evInfo[5][1] = ev.getTime();
        evInfo[6][1] = ev.getOsUser();
        evInfo[7][1] = ev.getUser();
        evInfo[8][1] = ev.getQuesNumber();
        evInfo[9][1] = ev.getReference();

        JTextArea descArea = new JTextArea(ev.getDescription(),5,25);
        descArea.setLineWrap(true);
        descArea.setWrapStyleWord(true);
        descArea.setEditable(false);

        TableView tv = new TableView(evInfo,evHeader,"Event",windowWidth,windowHeight);
        tv.setVisible(true);
        jtp.add("Event Info",tv);
        jtp.add("Event Description",descArea);
    }

    /**
     * Builds every tab for one question: for each space-separated presentation type, MATRIX adds a
     * table plus any configured graphs, and DUMP or RAW adds a data dump, while other tokens are
     * ignored. Question Info and Log Information tabs always come last. For example, "MATRIX DUMP"
     * gives the Matrix tab and charts, then Data Dump, Question Info and Log Information.
     */
    private void processQuestion(Question rtq, JTabbedPane jtp)
    {
        String presType = rtq.GetPresentationType();
        String version = rtq.GetVersion();
        String colName = rtq.GetColumnName();
        Title = rtq.GetDetailDescription();
        // The first question processed becomes the popup target until a tree click or later
        // processing replaces it.
        if(clickedQuestion == null)
            clickedQuestion = rtq;
        questionInfo = rtq.GetQuestionNumber();
        LxAnswer = rtq.getAnswer();
        answerColumns = LxAnswer.getColumnNamesArray();
        // Without column names in the answer, they are taken from the question's column name
        // string and read back.
        if(answerColumns == null || answerColumns.length <= 0)
        {
            LxAnswer.SetColumnNames(rtq.GetColumnName());
            answerColumns = LxAnswer.getColumnNamesArray();
        }
        Data = LxAnswer.getOutputMatrix();
        int colCount = LxAnswer.getColumncount();
        int rowCount = LxAnswer.getOutputRowCount();

        StringTokenizer st = new StringTokenizer(presType);
        int nTypes = st.countTokens();
        // Cleared here so that a graph found for an earlier question cannot make this one list
        // graph info.
        GraphExist = false;
        for(int i=0;i<nTypes;i++)
        {
            String type = st.nextToken();
            if(type.equals("MATRIX"))
                presentTypeMatrix(rtq,LxAnswer,answerColumns,Data,Title,jtp);
            else if(type.equals("DUMP") || type.equals("RAW"))
                DrawDataDump(Data,Title,colCount,rowCount,jtp);
        }

        String[][] ginfo = null;
        // Graph info is passed only when a MATRIX pass actually had graphs to draw.
        if(GraphExist)
            ginfo = rtq.GetGraphInfo();
        QuestionInfo(questionInfo,version,presType,colName,Title,ginfo,LxAnswer,jtp);
        displayLogInfo(rtq,jtp);
    }

    /**
     * Builds the Question Info table from six fixed rows, plus a "Graph Info" row when ginfo is
     * given and a "Registry Key" row when a key prefix was stripped. With both present there are 8
     * rows, graph at index 6 and registry at index 7; with only the key there are 7 rows and the
     * key sits at index 6.
     */
    private void QuestionInfo(String quesNo, String version, String presType,
                              String colName, String description, String[][] ginfo,
                              Answer ans, JTabbedPane jtp)
    {
        int nRows = 6;
        int graphRow = -1;
        int regRow = -1;
        if(ginfo != null)
        {
            graphRow = nRows;
            nRows++;
        }
        if(sNewCol0Hdr != null)
        {
            regRow = nRows;
            nRows++;
        }
        Object[][] qInfo = new Object[nRows][2];
        String[] qHeader = {"Question Information","Details"};
        qInfo[0][0] = "Question Number";
        qInfo[1][0] = "Question Version";
        qInfo[2][0] = "Question Description";
        qInfo[3][0] = "Presentation Type";
        qInfo[4][0] = "Execution Start Time";
        qInfo[5][0] = "Execution End Time";
        // The checks for greater than zero work because the optional rows always start at index 6.
        if(graphRow > 0) qInfo[graphRow][0] = "Graph Info";
        if(regRow > 0) qInfo[regRow][0] = "Registry Key";

        // Two-element entries are written as "TYPE (cols)" joined by "; ", so {"PIE","0,1"} and
        // {"BAR","0,3"} give "PIE (0,1); BAR (0,3)". Entries of any other length have each value
        // followed by " |", for example "A |B |C |".
        StringBuffer sb = new StringBuffer("");
        int last = -1;
        if(ginfo != null) last = ginfo.length - 1;
        for(int i=0;i<=last;i++)
        {
            if(ginfo[i].length != 2)
            {
                for(int j=0;j<ginfo[i].length;j++)
                {
                    sb.append(ginfo[i][j]);
                    sb.append(" |");
                }
            }
            else
            {
                sb.append(ginfo[i][0]);
                sb.append(" (");
                sb.append(ginfo[i][1]);
                sb.append(")");
                if(i < last) sb.append("; ");
            }
        }

        qInfo[0][1] = quesNo;
        qInfo[1][1] = version;
        qInfo[2][1] = description;
        qInfo[3][1] = presType;
        qInfo[4][1] = ans.getStartDate();
        qInfo[5][1] = ans.getEndDate();
        if(graphRow > 0) qInfo[graphRow][1] = sb;
        if(regRow > 0) qInfo[regRow][1] = sNewCol0Hdr;

        TableView tv = new TableView(qInfo,qHeader,Title,windowWidth,windowHeight);
        tv.setVisible(true);
        jtp.add("Question Info",tv);
    }

    DefaultMutableTreeNode dumm;
    /**
     * Builds the tree under the "Connections" root, one node per profile, ordered by the start
     * date of the profile's first question. Profiles whose first entry is not a question get the
     * key "ZZZ" plus a counter from 10001 upwards, which sorts after keys that start with digits.
     */
    private void formNodes()
    {
        Vector vt = new Vector();
        String profName;
        Vector v1;

        int noName = 10000;
        // sort the connections
        Enumeration en = connectionTable.keys();
        while(en.hasMoreElements())
        {
            profName = (String)en.nextElement();
            v1 = (Vector)connectionTable.get(profName);
            if(v1 == null) continue;
            // A leading ConnectionNode is skipped so that the sort key comes from the first real
            // entry.
            Object ob = v1.elementAt(0);
            int i1 = 0;
            if(ob instanceof ConnectionNode)
            i1 = 1;
            Object identifier = v1.elementAt(i1);
            if(identifier == null) continue;
            String[] s1 = new String[2];
            s1[0]= profName;
            if(identifier instanceof QuestionIdentifier)
            s1[1] = ((QuestionIdentifier)identifier).getStartDate();
            else
            {
            noName++;
            s1[1] = "ZZZ" + noName;
            }
            vt.addElement(s1);
        }

        // Needed because Hashtable enumeration order is arbitrary.
        sortConnectionsByDate(vt); // we sort the connection nodes in the left pane by date.

        dumm = new DefaultMutableTreeNode("Connections");

        for(int i=0;i<vt.size();i++)
        {
            String[] s1 = (String[])vt.elementAt(i);
            profName = s1[0];
            v1 = (Vector)connectionTable.get(profName);


            if(v1 != null)
            {
               Object ob = v1.elementAt(0); 
               int i2 = 1;
               // Without a ConnectionNode, the profile name string is the node's label;
               // clickedNode ignores such nodes, so clicking them changes no card.
               if(!(ob instanceof ConnectionNode))
               {
               ob = profName;
               i2 = 0;
               }
               DefaultMutableTreeNode currNode = new DefaultMutableTreeNode(ob);
               dumm.add(currNode);
               for(int j=i2;j<v1.size();j++)
               {
                   ob = v1.elementAt(j);
                   if(ob == null) continue;
                   if(ob instanceof QuestionIdentifier)
                   {
                       QuestionIdentifier qi1 = (QuestionIdentifier)v1.elementAt(j);
                       // Existing comment retained; identifiers whose wasAdded() returns false get
                       // no tree node.
                       if(qi1.wasAdded()) //done to remove old added question nodes
                       currNode.add(new DefaultMutableTreeNode(qi1));
                   }
               }
            }

        }
    }

    /**
     * Tree entry for a connection: toString supplies the label the tree shows, and getId supplies
     * the card name that clickedNode shows.
     */
    class ConnectionNode
    {
        public ConnectionNode(String nm1, String ts1)
        {
	        sConName = nm1;
            sConId = ts1;
        }

        private String sConName;
        private String sConId;

        public String getId()
        {
            return sConId;
        }

        public String toString()
        {
            return sConName;
        }
    }

    /**
     * Builds the "Connection Parameters" card, named "C#<index>", from the profile parameters, and
     * returns its tree entry. Without parameters it adds no card and returns null, and the callers
     * then insert no ConnectionNode.
     */
    private ConnectionNode makeConnTab(ConnectionData cd,int iConIndex)
    {
	    String[][] profileParams = cd.getProfileParams();
        ConnectionNode cn = null;

	    if(profileParams != null)
        {

            cn =  new ConnectionNode(cd.getProfileName(),
                                     "C#" + iConIndex);

	        MyTableModel tm = new MyTableModel();
	        JTable jt = new JTable(tm);
	    
	        jt.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	        jt.getTableHeader().setReorderingAllowed(false);
	        jt.setEditingRow(0); //added to force initial editing of first table cell

	        jt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	        tm.setDataVector(profileParams,conTitle);
	        TableView.calcColumnSizes(jt,null);

            javax.swing.JPanel ja = new JPanel(new BorderLayout(5,5));
            ja.setBorder(LxPortal.makeTitledBorder("Connection Parameters"));

	        javax.swing.JScrollPane jsp = new JScrollPane(jt);
        
	        jsp.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	        jsp.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		ja.add("Center",jsp);
            //add the full qualification to the name: C#3
            LxTabContainer.add(cn.getId(),ja);
        }
        return cn;
    }

    /**
     * LxTreeListener callbacks for moving, renaming and deleting: every check accepts and every
     * action does nothing, so this view is read-only with respect to the tree.
     */
    public int getMovementType(DefaultMutableTreeNode sourceNode,DefaultMutableTreeNode destNode)
    {
        return 0;
    }

    public boolean checkMovement(DefaultMutableTreeNode sourceNode,DefaultMutableTreeNode destNode)
    {
        return true;
    }

    public void moveNode(DefaultMutableTreeNode sourceNode,DefaultMutableTreeNode destNode)
    {
    }
    
	public boolean renameNode(
        DefaultMutableTreeNode destNode,String newName)
	{
        return true;
	}

 //folder operations
    public int getMovementType(LxFolder sourceFolder,LxFolder destFolder)
    {
        return 0;
    }

    public boolean checkMovement(LxFolder sourceFolder,LxFolder destFolder)
    { return true; }

    public void moveFolder(LxFolder sourceFolder,LxFolder destFolder)
    {}

    public boolean renameFolder(LxFolder folder,String newName)
    { return true; }

 //node deletion
    public boolean checkDeleteNode(DefaultMutableTreeNode destNode)
    { return true; }

    public boolean checkDeleteNode(LxFolder destFolder)
    { return true; }

    public void setTreeListener(LxTreeListener owner)
	{
    	lxtl = owner;
	}
    
    /**
     * Opens the chart menu when a mouse button is released with exactly the button 2 or button 3
     * modifier over a question pane, and records that pane as clickedPane for the menu actions.
     */
    static class PopAction extends MouseAdapter
    {
        private final PresentationPanel context;

        PopAction(PresentationPanel owner)
        {
            context = owner;
        }

        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
            int x,y;
            if(context.treeView != null)
            {
                // The menu is shown relative to the whole panel, so in tree mode x is shifted by
                // the tree's width; a click at (40,10) with a 200-pixel tree shows the menu at
                // (240,10).
                x = e.getX() + context.treeView.getWidth();
                y = e.getY();
            }
            else
            {
                x = e.getX();
                y = e.getY();
            }
            // Exact equality means a release with an extra modifier such as Shift held does not
            // open the menu.
            if(e.getModifiers() == e.BUTTON2_MASK
            || e.getModifiers() == e.BUTTON3_MASK)
            {
                if(!(e.getSource() instanceof JTabbedPane))
                    return;
                context.clickedPane = (JTabbedPane)e.getSource();

                context.showPopup(x,y);
            }
        }
    }

    /**
     * One handler for every popup item and dialog button, dispatched on the event source. Each
     * event first reloads the answer, column names and data from clickedQuestion, so a question
     * must have been clicked or processed before any action runs.
     */
    class WizAction implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
           Object obj = e.getSource();

            LxAnswer = clickedQuestion.getAnswer();
	        if(LxAnswer.getColumnNamesArray() != null)
	        answerColumns = LxAnswer.getColumnNamesArray();
	        else answerColumns = clickedQuestion.getColumnNames();
	    
	    Data = LxAnswer.getOutputMatrix();
	
            String jtxt1[] = new String[Data.length];
            String jtxt2[] = new String[Data.length];

            String[] colNames = null;
            colNames = LxAnswer.getColumnNamesArray();
  
            // This check comes before every other branch, Cancel included, so a question with no
            // column names blocks all actions.
            if(colNames.length == 0)
            {
                MyPopup(1,"Insufficient data.\nCannot draw the specified graph.");
                return;
            }
            else if(obj == custDlgCn)
            {
                columnInfoDialog.dispose();
                return;
            }
            else if(obj == custDlgOK)
            {
	            // A blank or whitespace-only name is rejected, and the dialog stays open.
	            if(jtTabTitle.getText().trim().length() <= 0)
                {
                    MyPopup(1,"Please give a name for your customized graph.");
                    return;
                }
            
                // An unmatched or empty selection falls back to column 0.
                c1 = getColIndex((String)jccol1.getSelectedItem(),colNames);
                c2 = getColIndex((String)jccol2.getSelectedItem(),colNames);
            
                // Bar and pie both take a label column and a numeric value column; otherwise only
                // the plot chart, with two numeric columns, is built here.
                if(!fromBarChart && !fromPieChart)  //bar and pie are of the same type
                {
                    if(fromPlotChart)
                    {
                        for(int i = 0;i < Data.length;i++)
                        jtxt1[i] = Data[i][c1];

                        for(int i = 0;i < Data.length;i++)
                        jtxt2[i] = Data[i][c2];

                        double nc1[] = null,nc2[] = null;
                        // ci tracks which column is being parsed so that the error message names
                        // the right one.
                        int ci = 0;
                        try{
                        ci = c1;
                        nc1 = new double[jtxt1.length];
                        for(int i=0;i < jtxt1.length;i++)
                        {
                            // Blank cells count as 0, so "  " parses as 0.0; any other text that
                            // is not a number jumps to the error message.
                            String strTempTrimmed = jtxt1[i].trim();
                            if (strTempTrimmed.length() <= 0) strTempTrimmed = "0";
                            nc1[i] = Double.valueOf(strTempTrimmed).doubleValue();
                        }
                        ci = c2;
                        nc2 = new double[jtxt2.length];
                        for(int i=0;i<jtxt2.length;i++)
                        {
                            String strTempTrimmed2 = jtxt2[i].trim();
                            if (strTempTrimmed2.length() <= 0) strTempTrimmed2 = "0";
                            nc2[i] = Double.valueOf(strTempTrimmed2).doubleValue();
                        }
                        DrawCustPlotChart(answerColumns[c1],nc1,
                                          answerColumns[c2],nc2,
                                          Title,Color.red,clickedPane,jtTabTitle.getText());
                        }catch(Exception e2){ MyPopup(1,"Data in column "+answerColumns[ci]
                                                + " not in proper format.\nPlease choose proper columns.");
                            // After a parse error, the modal dialog is shown again and blocks
                            // until the user closes it; the dispose below then runs.
                            columnInfoDialog.show();
                        }
                    }
		    // Cleared so that the next OK press does not reuse this chart type.
		    fromPlotChart = false;
                	columnInfoDialog.dispose();
            	    return;
                }

	            for(int i = 0;i < Data.length;i++)
		        jtxt1[i] = Data[i][c1];
            
                for(int i = 0;i < Data.length;i++)
                jtxt2[i] = Data[i][c2];
            
                // Only the value column is parsed; the first column is used as text labels.
                double[] nd = null;
                try{
                nd = new double[jtxt2.length];
                for(int i=0;i<jtxt2.length;i++)
                {
                    String strTempTrimmed = jtxt2[i].trim();
                    if (strTempTrimmed.length() <= 0) strTempTrimmed = "0";
                    nd[i] = Double.valueOf(strTempTrimmed).doubleValue();
                }

                if(fromBarChart)
                {
                    DrawCustBarChart(answerColumns[c1],answerColumns[c2],jtxt1,nd,Title,clickedPane,jtTabTitle.getText());
                    fromBarChart = false;
                }
                else
                {
                    DrawCustPieChart(answerColumns[c1],answerColumns[c2],jtxt1,nd,Title,clickedPane,jtTabTitle.getText());
                    fromPieChart = false;
                }
                }catch(Exception ex){   MyPopup(1,"Data in column "+answerColumns[c2]
                                                + " not in proper format.\nPlease choose proper columns.");
                                        columnInfoDialog.show();
                }
                columnInfoDialog.dispose();

                return;
            }
            else if(obj == custLineCn)
            {
                custLineChartDialog.dispose();
                return;
            }
            else if(obj == custLineOK)
            {int tempcount=0;
                for(int i=0;i< jchArr.length ;i++)
                {
                    if(jchArr[i].isSelected())
                    tempcount++;
                }

                if(tempcount < 1)
                {
                    MyPopup(1,"Please select at least one column.");
                    return;
                }
                else
                {
                    if(jtLineTabTitle.getText().length() < 1)
                    {
					          MyPopup(1,"Please give a name for your customized graph.");
					          return;
                    }

                    // Transposes the checked columns into rows: with columns 1 and 3 checked and 4
                    // data rows, dt is 2x4 and dt[0] holds column 1's values.
                    String[][] dt = new String[tempcount][Data.length];

                    int g =0;
                    for(int i=0;i< jchArr.length;i++)
                    {
                        if(jchArr[i].isSelected())
                        {
                            try{
                            for(int j=0;j<Data.length;j++)  
		                    {
		                        dt[g][j] = Data[j][i];
                            }
                            }catch(Exception e1){}
                                g++;
                        }
                    }

                  int ii=0,jj=0;
                  int tmp = 0;
		          try{
                    double[][] y = new double[dt.length][dt[0].length];
                
                for(jj =0;jj<dt[0].length;jj++)
                {
                    for(ii=0;ii<dt.length;ii++)
                    {
                        // Maps the series index back to its column so that a parse error names
                        // that column; see selectedColumn.
                        tmp = selectedColumn(ii);
                        String strTempTrimmed = dt[ii][jj].trim();
                        if (strTempTrimmed.length() <= 0) strTempTrimmed = "0";
                        y[ii][jj] = Double.valueOf(strTempTrimmed).doubleValue();
                    }
                }
            
                String[] jsTemp = new String[tempcount];

                int k = 0;
                for(int i=0;i< jchArr.length;i++)
                {
                  if(jchArr[i].isSelected())
                  {
                        // Series names follow the same order as the rows of y.
                        jsTemp[k] = answerColumns[i];
                        k++;
                  }
                }
  
                String strTitle = Title;
                DrawCustLineChart(jsTemp,y,strTitle,clickedPane,jtLineTabTitle.getText());
                }catch(Exception ex){ MyPopup(1,"Data in column "+answerColumns[tmp]
                                                + " not in proper format.\nPlease choose proper columns.");
                                      custLineChartDialog.show();
                }
            
                custLineChartDialog.dispose();
                }
            }
            else if(obj == addBarChart)
            {
                fromBarChart = true;
                fromPieChart = false;
                fromPlotChart = false;
                // buildCombo1 shows the modal dialog; the chart itself is drawn later by the OK
                // branch above.
                buildCombo1("Customized Bar Graph",colNames);
            }
            else if(obj == addPieChart)
            {
                fromBarChart = false;
                fromPieChart = true;
                fromPlotChart = false;
                buildCombo1("Customized Pie Graph",colNames);
            }
            else if(obj == addPlotChart)
            {
                fromBarChart = false;
                fromPieChart = false;
                fromPlotChart = true;
                buildCombo1("Customized Plot Graph",colNames);
            }
            else if(obj == addLineChart)
            {
		    // Cleared so that the checkboxes from an earlier run do not pile up.
		    if(custLinePanel1.getComponentCount() > 0)
            	custLinePanel1.removeAll();

                jchArr = new eSwingCheckBox[colNames.length];
	            for(int i=0;i<colNames.length;i++)
	            {
                    // Checkboxes are labelled with the column index, "0", "1" and so on, not with
                    // the column name.
                    jchArr[i] = new eSwingCheckBox((new Integer(i)).toString(),false);
		            custLinePanel1.add(jchArr[i]);
		    }
                custLineChartDialog.setVisible(true);
            }
            else if(obj == print)
            {
                Component cp;
                // Only chart tabs can be printed; other tabs are ignored.
                if((cp = clickedPane.getSelectedComponent()) instanceof eChart)
                    ((eChart)cp).printChart(MyFrame);
            }
            else if(obj == save)
            {
                Component cp;
                if((cp = clickedPane.getSelectedComponent()) instanceof eChart)
                {
                    // Paints the chart into an off-screen image of its current size, asks for an
                    // output stream named after the tab title, and writes a GIF. Nothing is
                    // written when no stream is returned, and only an IOException is caught.
                    try
                    {
                        int x,y;
                        x = cp.getSize().width;
                        y = cp.getSize().height;
                        Image im = cp.createImage(x,y);
                        Graphics gr = im.getGraphics();
                        if(gr != null)
                          cp.paint(gr);
                        int tabsel = clickedPane.getSelectedIndex();
                        String s1 = clickedPane.getTitleAt(tabsel);
                        FileOutputStream fi = NetworkUtilities.getFileOutStream(
                           JOptionPane.getFrameForComponent(basePanel),s1);
                        if(fi != null)
                        {
                            new GifEncoder(im,fi).encode();
                            fi.flush();
                            fi.close();
                        }
                    }catch(IOException ie)
                    { System.out.println("IO Exception");}
                }
            }
        }

        /**
         * Returns the column index of the n-th checked box, counting from 0; with boxes 1 and 3
         * checked, n=1 passes box 1 (n drops to 0) and returns 3. With fewer checked boxes than n
         * it returns 0.
         */
        private int selectedColumn(int n)
        {
            for(int i=0;i<jchArr.length;i++)
                if(jchArr[i].isSelected() && n-- == 0)
                    return i;
            return 0;
        }

        /**
         * First exact match wins; a name that is not found gives column 0.
         */
        private int getColIndex(String name,String[] colNames)
        {
            for(int i=0;i<colNames.length;i++)
            if(name.equals(colNames[i]))
            return i;
            return 0;
        }

        /**
         * Fills both combos with the same names, sizes them to the widest name plus 10 pixels with
         * a floor of 100 (widest 130 gives 140, widest 50 gives 100), and then shows the modal
         * dialog, so the call returns only after the dialog closes.
         */
        private void buildCombo1(String title,String[] names)
        {
            jccol1.removeAllItems();
            jccol2.removeAllItems();

            int maxLen=-1;
            FontMetrics fm =  jccol1.getFontMetrics(jccol1.getFont());
            int strWid;
            for(int i=0;i <names.length;i++)
            {
                strWid = fm.stringWidth(names[i]);
                if(strWid>maxLen) maxLen = strWid;
                jccol1.addItem(names[i]);
                jccol2.addItem(names[i]);
            }
            maxLen+=10;
            if(maxLen < 100) maxLen = 100;
            Dimension d = new Dimension(maxLen,20);
            jccol1.setSize(maxLen,20);
            jccol2.setSize(maxLen,20);
            jtTabTitle.setPreferredSize(d);
            jtTabTitle.setMinimumSize(d);
            jtTabTitle.setSize(d);
            columnInfoDialog.setTitle(title);
            columnInfoDialog.setVisible(true);
        }
    }

    /**
     * Type 0 messages carry the portal's title; any other type uses "Customized Graph".
     */
    private void MyPopup(int type,String message)
    {
        String mystr = "Customized Graph";
        if(type == 0)
        mystr = LxPortal.sPortalName+ " Portal";
        MessageDialog.Message(MyFrame,message,mystr,
                              JOptionPane.INFORMATION_MESSAGE,
                              -1);
    }

    /**
     * Question nodes show their card and become the popup target; connection nodes show their
     * parameter or event card; other nodes, such as the root or plain profile names, are ignored.
     */
    public void clickedNode(DefaultMutableTreeNode node)
    {
        Object ob = node.getUserObject();
        if(ob instanceof QuestionIdentifier)
        {
            QuestionIdentifier qi = (QuestionIdentifier)ob;
            setQuestionTab(qi.getTypeId());
            clickedQuestion = qi.getQuestion();
        }
        else if(ob instanceof ConnectionNode)
        {
            ConnectionNode cn = (ConnectionNode)ob;
            setQuestionTab(cn.getId());
        }

    }

    /**
     * CardLayout.show does nothing when no card has that name.
     */
    private void setQuestionTab(String qName)
    {
        TabLayout.show(LxTabContainer,(String)qName);
    }

    /**
     * Adds the Matrix tab and then any configured graphs. Answers with one to three rows, more
     * than one column and the answer's swap flag set are transposed, so each original column
     * becomes a row; for example, 2 rows by 3 columns become 3 rows titled by the column names,
     * with headers "Values row 1" and "Values row 2" under a "Description" column. Other answers
     * keep numbered rows under "Row".
     */
    private void presentTypeMatrix(Question rtq, Answer lxAnswer2,
                            String[] inputColumns, String[][] inputData,
                            String title, JTabbedPane jtp)
    {
        final int nTempMatrixRow = inputData.length;
        final int nTempMatrixColumn = inputColumns.length;
        sNewCol0Hdr = null; //must be reset...
        boolean rowHeaderNumber = false;
        String col0Title;
        String sRowTitles[];
        if(nTempMatrixRow > 0 && nTempMatrixRow < 4 && inputColumns.length > 1
           && lxAnswer2.bChangeRowAndColumns)
        {
            String sValTitles[] = new String[nTempMatrixRow];
            for(int ii = 1;ii <= nTempMatrixRow;ii++)
                sValTitles[ii-1] = "Values row " + ii;
            col0Title = "Description";
            
            String[][] newVals2 = new String[nTempMatrixColumn][nTempMatrixRow];
            
            for( int i = 0; i < nTempMatrixColumn; i++)
                for( int j = 0; j < nTempMatrixRow; j++)
                    newVals2[i][j] = inputData[j][i]; //transpose rows and columns
            
            inputData = newVals2;
            sRowTitles = inputColumns;
            inputColumns = sValTitles;
        }
        else {
            //normal operation
            sRowTitles = new String[nTempMatrixRow];
            for( int i = 1; i <= nTempMatrixRow; i++)
                sRowTitles[i-1]   = "" + i;
            
            col0Title = "Row";
            rowHeaderNumber = true;
        }

        // Only the first "StripRegistryKey" action is used, and its index i selects the column of
        // inputData as it stands here, which is the transposed matrix when the swap happened.
        String[] columnActions = rtq.getColumnActions();
        if(columnActions != null && columnActions.length > 0)
            for(int i = 0; i < columnActions.length; i++)
            {
                String caStr = columnActions[i];
                if(caStr != null && caStr.equals("StripRegistryKey"))
                {
                    //now strip the data
                    sNewCol0Hdr = removeFirstPart(inputData,i);
                    break;
                }
            }
        DrawTable(inputColumns,inputData,title,jtp,sRowTitles,col0Title,rowHeaderNumber);
        if(!rowHeaderNumber) inputColumns = sRowTitles; //graphs refer to the original columns
        
        // Graphs read their values from the answer's original columns through getOutputColumn,
        // whatever the table layout. The title, such as "Question 12 [short description]", appears
        // only in error messages.
        if(nTempMatrixRow > 0 && rtq.GetGraphInfo() != null)
        {
            final String graphTitle = new StringBuffer("Question ")
                .append(rtq.GetQuestionNumber()).append(" [").append(rtq.GetShortDescription()).append("]").toString();
            final String[][] ginfo = rtq.GetGraphInfo();
            final int gi_len = ginfo.length;
            GraphExist = true;
            for(int gi_loop = 0; gi_loop < gi_len; gi_loop++)
            {
                // Each graph entry holds a chart type and a comma-separated list of column
                // indexes, so "0, 2" becomes {"0","2"}.
                final String tmpString = ginfo[gi_loop][0].trim();
                final String prop = ginfo[gi_loop][1];
                int nlx1=0; //value column reported on format errors
                StringTokenizer st1 = new StringTokenizer(prop,",");
                int sz1 = st1.countTokens();
                String[] response = new String[sz1];
                int iTmp = 0;
                while(st1.hasMoreTokens())
                {
                    String tmp = st1.nextToken();
                    response[iTmp] = tmp.trim();
                    iTmp++;
                }

                // Every listed column becomes one series named after its column; one bad value
                // suppresses the whole line chart.
                if(tmpString.equals("LINE"))
                {
                    final String[] jtxtln;
                    final double[][] y1;
                    boolean valid = true;

                    jtxtln = new String[sz1];
                    y1 = new double[sz1][0];

                    int tempCol = 0;
                    try {
                        for(int i=0;i<sz1;i++)
                        {
                            int lineCol = Integer.parseInt(response[i]);
                            jtxtln[i] = inputColumns[lineCol];
                            String tVal[] = lxAnswer2.getOutputColumn(lineCol);
                            y1[i] = new double[tVal.length];
                            tempCol = lineCol;
                            for(int j=0;j<tVal.length;j++)
                            {
                                String strTemp = tVal[j].trim();
                                if (strTemp.length() <= 0) strTemp = "0";
                                y1[i][j] = Double.valueOf(strTemp).doubleValue();
                            }
                        }
                    } catch(Exception ex)
                    { MyPopup(0,graphTitle + "\nData in column "+inputColumns[tempCol]
                                                    + " not in expected format.");
                                valid = false;
                    }

                   if(valid)
                    DrawLineChart(jtxtln,y1,title,jtp);
                }
                else if(tmpString.equals("BAR"))
                {
                    try{
                        int labelCol = Integer.parseInt(response[0]);
                        nlx1 = Integer.parseInt(response[1]);
                        String[] jtxt = lxAnswer2.getOutputColumn(labelCol);
                        String[] temp = lxAnswer2.getOutputColumn(nlx1);
                        double[] nd = new double[temp.length];
                        for(int nIter = 0; nIter < temp.length;nIter++)
                        {
                            String strTmpTrimmed = temp[nIter].trim();
                            if (strTmpTrimmed.length() <= 0) strTmpTrimmed = "0";
                            nd[nIter] = Double.valueOf(strTmpTrimmed).doubleValue();
                        }
                        DrawBarChart(inputColumns[labelCol],inputColumns[nlx1],jtxt,nd,title,jtp);
                    }
                    catch(Exception ex)
                    {
                        MyPopup(0,graphTitle + "\nData in column "+inputColumns[nlx1]
                                                    + " not in expected format.");
                    }
                }
                else if(tmpString.equals("PIE"))
                {
                    try{
                        int labelCol = Integer.parseInt(response[0]);
                        nlx1 = Integer.parseInt(response[1]);
                        String[] jtxt = lxAnswer2.getOutputColumn(labelCol);
                        String[] temp = lxAnswer2.getOutputColumn(nlx1);
                        double[] nd = new double[temp.length];
                        for(int nIter = 0; nIter < temp.length;nIter++)
                        {
                            String strTmpTrimmed = temp[nIter].trim();
                            if (strTmpTrimmed.length() <= 0) strTmpTrimmed = "0";
                            nd[nIter] = Double.valueOf(strTmpTrimmed).doubleValue();
                        }
                        DrawPieChart(inputColumns[labelCol],inputColumns[nlx1],jtxt,nd,title,jtp);
                    }catch(Exception ex)
                    {
                        MyPopup(0,graphTitle + "\nData in column "+inputColumns[nlx1]
                                                    + " not in expected format");
                    }
                }
                else if(tmpString.equals("PLOT"))
                {
                    int cti = 0;
                    try{
                        int xCol = Integer.parseInt(response[0]);
                        int yCol = Integer.parseInt(response[1]);
                        String[] temp1 = lxAnswer2.getOutputColumn(xCol);
                        String[] temp2 = lxAnswer2.getOutputColumn(yCol);
                        double[] nc1 = new double[temp1.length];
                        double[] nc2 = new double[temp2.length];
                        // The loop runs over the y column's length.
                        for(int nIter = 0;nIter < temp2.length;nIter++)
                        {
                            cti = xCol;
                            String tempTrimmed = temp1[nIter].trim();
                            if (tempTrimmed .length() <= 0) tempTrimmed = "0";
                            nc1[nIter] = Double.valueOf(tempTrimmed).doubleValue();
                            cti = yCol;
                            tempTrimmed = temp2[nIter].trim();
                            if (tempTrimmed.length() <= 0) tempTrimmed = "0";
                            nc2[nIter] = Double.valueOf(tempTrimmed).doubleValue();
                        }
                        DrawPlotChart(inputColumns[xCol],nc1,inputColumns[yCol],nc2,title,Color.blue,jtp);
                    }catch(Exception ex)
                    { MyPopup(0,graphTitle + "\nData in column "+inputColumns[cti]
                                                    + " not in expected format.");
                    }
                }
            }
        }
    }

    //strips the common registry key prefix of a column and returns it
    private String removeFirstPart(String[][] rows, int col)
    {
        String prefix = null;
        // With fewer than two rows, there is no prefix to compare.
        if(rows.length <= 1) return prefix;
        String lastVal = rows[rows.length-1][col];
        String firstVal = rows[0][col];
        int pos;
        // The loop stops when no backslash is left past index 0, and the method then returns null.
        while((pos = lastVal.lastIndexOf("\\")) > 0)
        {
            lastVal = lastVal.substring(0,pos);
            String withSep = lastVal + "\\";
            if(firstVal.startsWith(withSep))
            {
                // pos now equals the length of withSep, so the separator is removed as well.
                pos++;
                for(int i=0;i<rows.length;i++)
                {
                    if(rows[i][col].startsWith(withSep))
                        rows[i][col] = rows[i][col].substring(pos);
                }
                return lastVal;
            }
        }
        return prefix;
    }

	 /**
	  * Tab title "BarChart"; Titlename becomes the chart's own title.
	  */
	 private void DrawBarChart(String xAxis,String yAxis, String[] rohd, double[] val, String Titlename, JTabbedPane rtp)
	    {
	    	eChart obj1= new eChart();
	    	obj1.setBackground(SystemColor.window);

	    	obj1.setBarChartData(rohd,val,Titlename);
		    obj1.setAxisText(xAxis,yAxis);
	    	addToTabPane(Titlename,"BarChart",obj1,rtp);
	    }
    
    
	    /**
	     * The chart is titled "<x> vs <y>", drawn at pie depth 20 and added as "PieChart";
	     * showPopup disables Print for depths above 3.
	     */
	    private void DrawPieChart(String xAxis,String yAxis,String[] rohd,double[] values,String title,JTabbedPane rtp)
	    {
	    	eChart ts = new eChart();
	    	graph = new eChart();
	    	ts.setPieChartData(rohd,values,(xAxis +" vs "+ yAxis));
	    	ts.setPieDepth(20);

	    	addToTabPane(title,"PieChart",ts,rtp);

	    	
	    }
    
    /**
     * The custom chart variants use the user's graph name as the tab title and select the new last
     * tab so that it appears at once.
     */
    private void DrawCustBarChart(String xAxis,String yAxis,String[] rohd,double[] values,String title,JTabbedPane rtp,String tabName)
    {
        final String tabTitle = tabName;
        eChart ts = new eChart();
        ts.setBackground(SystemColor.window);

        ts.setBarChartData(rohd,values,title);
        ts.setAxisText(xAxis,yAxis);

        addToTabPane(title,tabTitle,ts,rtp);
        rtp.setSelectedIndex(rtp.getTabCount()-1);
    }


    public void DrawLineChart(String[] rohd,double[][] y1, String title,JTabbedPane rtp)
    {
        eChart objLine= new eChart();

        objLine.setLineChartData(rohd,y1,title);

        addToTabPane(title,"LineChart",objLine,rtp);
    }

    public void DrawCustLineChart(String[] rohd, double[][] y1, String title,
                                  JTabbedPane rtp,String tabName)
    {
        final String tabTitle = tabName;
        eChart objLine= new eChart();

        objLine.setLineChartData(rohd,y1,title);

        addToTabPane(title,tabTitle,objLine,rtp);
        rtp.setSelectedIndex(rtp.getTabCount()-1);
    }

    private void DrawPlotChart(final String XName,final double[] xValues,
                               final String YName, final double[] yValues, 
                               final String title,final Color c,
                               JTabbedPane jtp)
    {
        eChart pt = new eChart();
        pt.setPlotChartData(XName,xValues,YName,yValues,title,c);
        addToTabPane(title,"PlotChart",pt,jtp);
    }

    private void DrawCustPlotChart(final String XName, final double[] xValues,
                                   final String YName,final double[] yValues,
                                   final String title,final Color c,
                                   JTabbedPane jtp,String tabName)
    {
        final String tabTitle = tabName;
        eChart pt = new eChart();
        pt.setPlotChartData(XName,xValues,YName,yValues,title,c);
        addToTabPane(title,tabTitle,pt,jtp);
        jtp.setSelectedIndex(jtp.getTabCount()-1);
    }

    private void DrawCustPieChart(String xAxis,String yAxis,
                                  String[] rohd,double[] values,
                                  String title,JTabbedPane jtp,String tabName)
    {
        final String tabTitle = tabName;
        eChart ts = new eChart();
        ts.setPieChartData(rohd,values,(xAxis +" vs "+ yAxis));
        ts.setPieDepth(20);

        addToTabPane(title,tabTitle,ts,jtp);

        jtp.setSelectedIndex(jtp.getTabCount()-1);
    }
    
    /**
     * Adds the chart under tab title s2 in both modes.
     */
    private void addToTabPane(String s1, String s2,eChart u,JTabbedPane jtp)
    {
        if(mode)
        {
            jtp.add(s2,u);
        }
        else
        {
              jtp.add(s2,u);
        }
    }

    /**
     * Falls back to a single-cell message when the data is missing, empty or has a null first
     * cell.
     */
    public void DrawDataDump(String[][] dumpData, String title, int cols, int rows, JTabbedPane jtp)
    {
        DataDump dmp;
        if(dumpData != null && dumpData.length > 0 && dumpData[0][0] != null)
            dmp = new DataDump(dumpData,title,cols,rows);
        else
        {
            String[][] noData = new String[1][1];
            noData[0][0] = "No data present for display";
            dmp = new DataDump(noData,title,1,1);
        }
        jtp.add("Data Dump",dmp);
    }

    /**
     * Builds a table whose first column holds the row headers: each data row gets rohd[i] in
     * front, and rhdTitle is placed before the column names, so headers {"A","B"} with rows "1"
     * and "2" give columns Row, A, B. rohd needs at least as many entries as there are rows; any
     * exception is logged and the tab is not added.
     */
    public void DrawTable(final String[] columnNames,final String[][] y,
                          final String title,JTabbedPane jtp, 
                          final String[] rohd,final String rhdTitle,
                          final boolean rowHeaderNumber)
	{
        try {
			final javax.swing.table.DefaultTableModel dtm = new DefaultTableModel(y,columnNames);
            Vector vec = dtm.getDataVector();
            for(int i=0;i<vec.size();i++)
            {
                Vector vrow = (Vector)vec.elementAt(i);
                vrow.insertElementAt(rohd[i],0);
            }
            Object[] objs = new Object[columnNames.length+1];
            objs[0] = rhdTitle;
            for(int i=0;i<columnNames.length;i++)
            objs[i+1] = columnNames[i];
            Vector vec2 = new Vector();
            // now convert to vector...
            for(int i=0;i< objs.length;i++)
            vec2.addElement(objs[i]);
            
	        TableView tv = new TableView(vec,vec2,title,windowWidth,windowHeight);
            // Column 0 gets a different alignment only when it holds row numbers.
            if(rowHeaderNumber)
            tv.setColumnAlignment(0,0);
            tv.allowCopy();
            
            tv.setVisible(true);
    		   	
           jtp.add("Matrix",tv);
    	   tv.repaint(); 
	    	
        }catch(Exception e)
        {
            LxmpUtils.ConsMesg("Failed to build output display matrix");
            e.printStackTrace();
        }     
    	
	}
    
    /**
     * Leaf question nodes show their event icon when one exists; leaf connection nodes, meaning
     * connections with no children, show the critical icon; every other node keeps the default
     * icons.
     */
    static class MyTreeCellRenderer extends DefaultTreeCellRenderer
    {
        private final PresentationPanel context;
        
        public MyTreeCellRenderer(PresentationPanel owner)
        {
            context = owner;
        }
        
        public Component getTreeCellRendererComponent(JTree tree,
                                      Object value,
                                      boolean selected,
                                      boolean expanded,
                                      boolean leaf,
                                      int row,
                                      boolean hasFocus)
           {

               super.getTreeCellRendererComponent(tree, value,
                                 selected, expanded, leaf, row,
		 			        hasFocus);
    			if(leaf){
                Object ob = ((DefaultMutableTreeNode)value).getUserObject();
                    if(ob instanceof QuestionIdentifier)
                    {
                        QuestionIdentifier qi = (QuestionIdentifier)ob;
                        ImageIcon ic = qi.getIconForEvent();
                        if(ic != null)
                        setIcon(ic);
                    }
                    else    if(ob instanceof ConnectionNode)
                    {
                        setIcon(context.criticalIcon);
                    }
                }
                
            return this;

	       }
        }

    /**
     * Forwards plain (non-button-2/3) clicks on a new tree row to lxtl.clickedNode and records the
     * row in selectedIndex. Releases run the same logic; clicking the row already recorded does
     * nothing, and since selRow starts at 0, a first click on row 0 is also ignored.
     */
    static class TreeMouseListener extends MouseAdapter implements MouseMotionListener
    {
        int newRow;
        int selRow;
        DefaultMutableTreeNode source = null;
        private final PresentationPanel context;

        TreeMouseListener(PresentationPanel owner)
        {
            context = owner;
        }

        public void mouseClicked(MouseEvent e)
        {
            if(e.getModifiers() != e.BUTTON2_MASK
            && e.getModifiers() != e.BUTTON3_MASK)
            {
                newRow = context.tree.getRowForLocation(e.getX(),e.getY());
                if(newRow >= 0 && newRow != selRow)
                {
                    selRow = newRow;
                    context.selectedIndex = newRow - 1;
                    TreePath tp = context.tree.getPathForRow(selRow);
                    if(tp != null)
                    {
                        source = (DefaultMutableTreeNode)tp.getLastPathComponent();
                        context.lxtl.clickedNode(source);
                    }
                }
            }
        }

        public void mouseDragged(MouseEvent e) {}

        public void mouseMoved(MouseEvent e) {}

        public void mousePressed(MouseEvent e) {}

        public void mouseReleased(MouseEvent e)
        {
            mouseClicked(e);
        }
    }


    /**
     * Bubble sort, ascending by the sort-key string: passes repeat until one makes no swap, which
     * leaves bNotSorted true. Lists with zero or one entry finish after one empty pass.
     */
    private void sortConnectionsByDate(Vector vt1)
    {
        // simple bubble sort is used
        boolean bNotSorted = false;
        int i1 = vt1.size() - 1;
        while(!bNotSorted)
        {
            bNotSorted = true;
            for(int i=0;i< i1;i++)
            {
                String[] s2 = (String[])vt1.elementAt(i);
                String[] s3 = (String[])vt1.elementAt(i+1);
                int i2 = s2[1].compareTo(s3[1]);
                if(i2 > 0)
                {
                 vt1.setElementAt(s3,i);
                 vt1.setElementAt(s2,i+1);
                 bNotSorted = false;
                }
            }
        }
    }

    /**
     * Builds the panel and returns either the panel or a String: a fixed message for null pointer
     * or index errors (with the exception's detail when present), the message of any other
     * exception, or "#stop#" when the panel was built but had nothing to show, so callers must
     * check the result's type.
     */
    public static Object makePanel(JFrame frame,String profile,String user,
							 boolean mode,LxmpConnection LxConn,
                             GenericApplet applet)
    {
        Object obj = null;
        PresentationPanel tmp;
        String sErrorMsg = null;
        try{
            tmp = new PresentationPanel(frame,profile,user,mode,LxConn,applet);
        }
        catch (NullPointerException e) {
            sErrorMsg = "Null pointer exception while preparing output view.";
            e.printStackTrace();
            tmp = null;
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            String denial = e.getMessage();
            String addOn = "";
            if(denial != null) {
                addOn = new StringBuffer("\nDetails: ").append(denial).toString();
            }
            sErrorMsg = new StringBuffer("Array index exception while preparing output view.").
                    append(addOn).toString();
            e.printStackTrace();
            tmp = null;
        }
        catch(Exception e) {
            sErrorMsg = e.getMessage();
            if(sErrorMsg == null)
                sErrorMsg = "Exception while preparing output view.";
            e.printStackTrace();
            tmp = null;
        }
        if(tmp == null)
        {
            if(sErrorMsg == null)
                sErrorMsg = "Failed to create output view.";
        }

        else
        {
            // The preparation step has already shown its own message in this case, so "#stop#" is
            // returned instead of a second error text.
            if(!tmp.Loaded) sErrorMsg = "#stop#";
        }

        if(sErrorMsg != null)
        return sErrorMsg;
        
        obj  =(Object)tmp;
        return obj;
    }	
}
