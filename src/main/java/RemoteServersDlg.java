/*
 * Runs a modal three-card wizard that lets the user pick remote servers, enter a password for
 * each, log in to them in parallel and pass the successful connections to a RemoteServers object.
 * A CardLayout on centerPnl holds the Welcome, RemoteServers and Authentication cards in that
 * order, and ctr tracks which card is shown so that setEnabling can set the navigation buttons.
 * Moving from the second card to the third collects the ticked rows into selServersList and
 * rebuilds the password table from them. The table model and renderer read and write the shared
 * data array. Validate starts one ServerThread per row, and Finish stays disabled until the
 * pending counter drops to zero.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The dialog is its own listener for every button, the Select All box and window events, and
 * actionPerformed dispatches on the action command text or on the event source.
 */
public class RemoteServersDlg extends JDialog implements ActionListener, WindowListener{
	private JPanel 			welcomePnl;
	private JPanel 			centerPnl;
	private JPanel 			authPnl;
	private JPanel 			btnPnl;
	private eSwingButton 	finish;
	private eSwingButton 	cancel;
	private eSwingCheckBox 	selectAll;
	private eChoiceTable 	RemoteServersSelTable;
	private CardLayout 		cLayout; 
	private RemoteServers 	remoteServers;
	/**
	 * Entries are lowercased "name[bracket]" strings, one per ticked row. The Vector is created in
	 * makeRmtServerPnl, refilled by collectData and set to null on Cancel.
	 */
	private Vector			selServersList;  // collected selServers from the dialog
	/**
	 * Holds the OutPost objects that logged in during the latest Validate. ServerThreads add to it
	 * concurrently, which works because Vector's methods are synchronized. It is emptied at each
	 * Validate and on Cancel.
	 */
	private Vector			selOutPosts=new Vector(5);
	private String[] 		serversList=null;
	private String[] 		columnNames = {"Server", "Select"};	
	String 					title="Add Remote Servers Wizard";
	String 					frameTitle="Add Remote Servers";

    /**
     * This is the scroll pane currently on authPnl. It is removed before a rebuilt one is added,
     * so revisiting the Authentication card leaves only one table.
     */
    private	JScrollPane		prevJsp;
	private JTable 			srvrTbl;
	private	ServerTableModel	stModel = new ServerTableModel(this);
	/**
	 * Index of the shown card: 0 is Welcome, 1 is RemoteServers and 2 is Authentication.
	 */
	private	int				ctr;
	/**
	 * Has one row per selected server, with columns as in names. Column 3 holds the typed password
	 * and column 4 the login status. makeAuthentication replaces it.
	 */
	Object[][] 				data = new String[0][5];

	/**
	 * One password field per row, used only to draw column 3 masked. The array is reused when the
	 * row count is unchanged.
	 */
	private JPasswordField[]jpArr=null;
	String[] 				names = {"Server","Port","User ID","Password","Status"};
	private eSwingButton 	validateBtn;
	/**
	 * dataSend feeds the selection table as rows of display name and Boolean flag. dataOut is the
	 * snapshot read back from that table.
	 */
	private Object[][]		dataOut, dataSend;
	private int				pending;	// login threads still running

	private String 			msg = 
		("\nWelcome to the " + title + ".\n\n\n"
		+ "This wizard helps you in adding one or more remote servers.\n"
		+ "With this wizard you can:\n\n" 
		+ "1. Select remote servers\n"
		+ "2. Authenticate and validate servers\n"   
		+ "   a. Specify password for each selected server\n"
		+ "   b. Validate selected server(s)\n"
		+ "   c. Press Finish to add server(s) to Tree");

	private JTextPane 		msgLbl = new JTextPane();
	private eSwingButton 	nextBtn = new eSwingButton("Next");
	private eSwingButton 	prevBtn = new eSwingButton("Previous",80,23);
	
	
	/**
	 * Cards are added in the order Welcome, RemoteServers, Authentication, which is the order
	 * cLayout.next and previous step through. Any exception, such as a servList entry with fewer
	 * than two tokens, is shown in a message box and leaves the dialog partly built.
	 */
	public RemoteServersDlg (Frame parFrame, RemoteServers remoteserv, String[] servList) {
		super(LxPortal.parentFrame,true); //makes it modal
		try {
			remoteServers=remoteserv;
			serversList=servList;

			setResizable(false);
			addWindowListener (this);
			setTitle(title);
			Container ctPane = getContentPane();
			ctPane.setLayout(new BorderLayout());
			centerPnl = new JPanel();
			centerPnl.setLayout(new CardLayout(5,5));
			ctPane.add(centerPnl, BorderLayout.CENTER);
			centerPnl.setBorder(new BevelBorder(BevelBorder.RAISED));

			btnPnl = new JPanel();
			btnPnl.setLayout(new FlowLayout(FlowLayout.RIGHT,10,5));
			finish = new eSwingButton ("Finish");
			cancel = new eSwingButton ("Cancel");

			selectAll = new eSwingCheckBox("Select All");
			selectAll.addActionListener(this); // needed from remote select pnl

			// define navbutton listeners
			nextBtn.addActionListener(this);
			prevBtn.addActionListener(this);
			prevBtn.setEnabled(false);
			cancel.addActionListener(this);
			finish.setEnabled(false);
			finish.addActionListener(this);
			btnPnl.add(prevBtn);
			btnPnl.add(nextBtn);
			btnPnl.add(finish);
			btnPnl.add(cancel);

			ctPane.add(btnPnl, BorderLayout.SOUTH);
		
			makeWelcome(); // load the welcome panel for the wizard
			makeRmtServerPnl(); // load the Remote Servers panel for the wizard
		
			authPnl = new JPanel();
			authPnl.setLayout(new BorderLayout());
			JPanel psnlPnl = new JPanel();
			psnlPnl.setLayout(new FlowLayout());
			validateBtn = new eSwingButton("Validate");

			psnlPnl.add(validateBtn);
			psnlPnl.add(new JLabel("Specify password for each server and press Validate"));
			validateBtn.addActionListener(this);
			authPnl.add(psnlPnl, BorderLayout.SOUTH);
		
			// The Authentication card holds only the Validate row here. makeAuthentication adds
			// the table when the user first reaches this card.
			centerPnl.add(authPnl, "Authentication");	
			cLayout = (CardLayout)centerPnl.getLayout();
			cLayout.show(centerPnl, "Welcome");
		} catch(Exception e ) {myMesg(e.getMessage());}
	}
	
	
	public void actionPerformed(ActionEvent ev)	{
		String command = ev.getActionCommand ();

		// The box's label flips between "Select All" and "Unselect All", so each click arrives
		// with the other command and the two branches alternate.
		if( (command.equals("Select All")) ) {
			for(int i=0; i<serversList.length; i++) 
				RemoteServersSelTable.setValueAt(new Boolean(true), i, 1 );		
			selectAll.setText("Unselect All");
			return;
		}
		if( (command.equals("Unselect All")) ) {
			for(int i=0; i<serversList.length; i++) 
				RemoteServersSelTable.setValueAt(new Boolean(false), i, 1);
			selectAll.setText("Select All");
			return;
		}
		// Finish is enabled only after every login thread has ended, so selOutPosts then holds
		// exactly the servers that logged in.
		if (ev.getSource() == finish) {
				for( int i=0;i<selOutPosts.size(); i++ ) remoteServers.addOutPost((OutPost)selOutPosts.elementAt(i));
				dispose();
				return;
		}	
		if (ev.getSource() == cancel) {
			selServersList=null; // disable any selection, 
			for( int i=0;i<selOutPosts.size(); i++ ) {
				OutPost lxServ = (OutPost)selOutPosts.elementAt(i);
				try {lxServ.disconnect();} catch (Exception e ) {}
			}
			selOutPosts.removeAllElements(); 
			dispose();
			return;
		}
		// ctr is raised first. On entering card 2, a failed collectData puts ctr back and returns
		// before the card changes.
		if (command.equalsIgnoreCase("Next")) {
				ctr+=1;
				if (ctr==2) { 
					if (!collectData()) {ctr-=1;return;} 
					makeAuthentication(); // creates authentication panel whose payload is table
				}
				cLayout.next(centerPnl);
				centerPnl.validate();
				validate();
				setEnabling(ctr);
				return;
		}
		if (command.equalsIgnoreCase("Previous")) {
				ctr-=1;
				cLayout.previous(centerPnl);
				centerPnl.validate();
				validate();
				setEnabling(ctr);		
				return;
		}
		
		if (command.equalsIgnoreCase("Validate")) {
			// Ending any edit in progress commits a password that is still being typed into data
			// through setValueAt, before the password check reads it.
			TableCellEditor editor = srvrTbl.getCellEditor();
			if (editor != null ) editor.stopCellEditing();
			if ( isAllPWordsEntered() ) validateServers();
			return;
		}
		
	}

	
	/**
	 * Rebuilds selServersList from the ticked rows and returns false, after a message, if nothing
	 * is ticked or a name cannot be split.
	 */
	private boolean collectData() {
		selServersList.removeAllElements();
		dataOut = RemoteServersSelTable.getData(); 
		for (int ctr=0; ctr<dataOut.length; ctr++) { 
			if (dataOut[ctr][1].toString().equalsIgnoreCase("true"))
				selServersList.addElement (((String)dataOut[ctr][0]).toLowerCase());
		}
		if( selServersList.size() <=0 ) {
			myMesg("No server selected, can't proceed.");
			return false;
		}
		// now we have the servers, check that each one is in servername[runon] format
		try {
			for(int ctr=0; ctr<selServersList.size(); ctr++){
				String str = (String)selServersList.elementAt(ctr);
				int p1 = str.indexOf("["); 
				int p2 = str.lastIndexOf("]");
				String server = str.substring(0, p1);
				String runon = str.substring(p1+1, p2); // computer node name
			}
		} catch(Exception e) {myMesg("Error in collecting data : " + e.getMessage()); return false;}
		return true;
	}
	

	/**
	 * Returns null rather than an empty Vector when no login succeeded or Cancel cleared the list.
	 */
	public Vector getSelectedOutposts() {
		if(selOutPosts==null || selOutPosts.isEmpty())	return null;
		else return selOutPosts;
	}
	
	
	/**
	 * Finds the first row whose password is null or empty. If there is none it returns true.
	 * Otherwise it selects that row and names the server without its bracket part, so
	 * "srv1[alpha]" is shown as "srv1".
	 */
	private boolean isAllPWordsEntered() {
		// if all passwords have been specified?
		int count=0;
		while( count<selServersList.size()) {
			if ( data[count][3]==null || ((String)data[count][3]).length()<=0 ) break;
			count++;
		}
		if( count>=selServersList.size() )  return true; 
			String server = (String)data[count][0]; 
			int p1 = server.indexOf("["); 
			if (p1 > 0) server = server.substring(0,p1); 
			srvrTbl.setRowSelectionInterval(count,count);
		myMesg("Please enter password for server " + server + "." );
		srvrTbl.setRowSelectionInterval(count,count);
		return false;
	}
	
	
	/**
	 * Resets every row to the default port and profile, an empty password and "Not Validated".
	 * Going back and forward therefore discards earlier passwords and statuses.
	 */
	private void makeAuthentication() {
		data = new String[selServersList.size()][5]; // 5 columns
		if( jpArr==null || jpArr.length != selServersList.size() ) {
			jpArr = new JPasswordField[selServersList.size()];
			for( int i=0; i<selServersList.size(); i++ ) jpArr[i] = new JPasswordField();
		}
		for( int i=0; i<selServersList.size(); i++ ) {
			data[i][0]=(String)selServersList.elementAt(i);
			data[i][1]=""+LxPortal.HOSTPORT; // port
			data[i][2]=LxPortal.PROFILE; // userid
			data[i][3]=""; //password (jpArr)
			data[i][4]="Not Validated"; // status
			jpArr[i].setText("");
		}
				
		// Every cell gets a fresh ServersTableRenderer, which masks column 3 and uses default
		// rendering elsewhere.
		srvrTbl = new JTable( stModel )	{
			public TableCellRenderer getCellRenderer(int row, int col) 
				{return new ServersTableRenderer(RemoteServersDlg.this);}
		};
		
		srvrTbl.getTableHeader().setReorderingAllowed( false );
		TableColumnModel cm = srvrTbl.getColumnModel();		
		if( cm != null ) {
			TableColumn tc; 
			tc = cm.getColumn(0);  tc.setPreferredWidth(130); tc.setMinWidth(100);
			tc = cm.getColumn(1);  tc.setPreferredWidth(40); tc.setMinWidth(40);
			tc = cm.getColumn(2);  tc.setPreferredWidth(70); tc.setMinWidth(70);
			tc = cm.getColumn(3);  tc.setPreferredWidth(75); tc.setMinWidth(70);
			tc = cm.getColumn(4);  tc.setPreferredWidth(155); tc.setMinWidth(120);
			// Editing uses its own JPasswordField, separate from the jpArr fields that only
			// render.
			cm.getColumn(3).setCellEditor(new DefaultCellEditor((new JPasswordField()))); // editor for password
		}
					
		JScrollPane jsp = new JScrollPane(srvrTbl);
		if( prevJsp!=null ) authPnl.remove(prevJsp); 
		prevJsp=jsp;
		authPnl.add(jsp, BorderLayout.CENTER); 
		stModel.fireTableDataChanged();
		srvrTbl.sizeColumnsToFit(-1);
	}
	

	/**
	 * Each servList entry is split at ";" and shown as second token with the first token in
	 * brackets. For example, "alpha;srv1" becomes "srv1[alpha]". An entry with fewer than two
	 * tokens throws NoSuchElementException.
	 */
	private void makeRmtServerPnl() { 
		dataSend = new Object[serversList.length][2]; 
		
		for(int i=0; i<serversList.length; i++) { // populate object array with server list
			String str = (String)serversList[i];
			StringTokenizer st = new StringTokenizer(str,";");
			String userId = st.nextToken();
			String	svrName = st.nextToken();
			String rmtSvr = new String(svrName+"["+userId+"]");
			dataSend[i][0] = rmtSvr;
			dataSend[i][1] = new Boolean(false);
		}
		
		// A single server is pre-ticked and Select All is hidden, so no sorting is needed.
		if( serversList.length==1 ) {
			dataSend[0][1]=new Boolean(true);
			selectAll.setVisible(false);
		} else sortRemoteList();
		
		selServersList=new Vector(1);
		RemoteServersSelTable = new eChoiceTable (dataSend, columnNames);
		JPanel lPnl = new JPanel();
		lPnl.setLayout(new BorderLayout());
		lPnl.add (RemoteServersSelTable, BorderLayout.CENTER);
		JPanel psnlPnl = new JPanel();
		psnlPnl.add(selectAll);
		lPnl.add(psnlPnl, BorderLayout.SOUTH);

		centerPnl.add (lPnl, "RemoteServers");
	}
	
	
	private void makeWelcome() {
		welcomePnl = new JPanel();
		welcomePnl.setLayout(new BorderLayout(20,5));
		welcomePnl.setEnabled(false);
		msgLbl.setAlignmentX((float)0.0);
		msgLbl.setText(msg);
		msgLbl.setEnabled(false); // disabled, so the text can't be edited
		msgLbl.setBackground(SystemColor.inactiveCaptionText); 
		welcomePnl.add (msgLbl, BorderLayout.CENTER);
 		JPanel brPnl = new JPanel(new GridLayout(5,1,10,5));
 		Image img = LxPortal.loadImage("/html/WizardWelcome.jpg");
 		brPnl.add( new JLabel( new ImageIcon(img)));
 		welcomePnl.add (brPnl, BorderLayout.WEST);
 		centerPnl.add (welcomePnl, "Welcome");
		Font myFont = new Font ("Dialog", Font.PLAIN, 12);
		msgLbl.setFont(myFont);
		welcomePnl.setVisible(true);
	}
	
	
	private void myMesg(String mesg) { MessageDialog.okMessage("Add Existing Servers", mesg, this);}
	
	
	/**
	 * Sets Previous and Next for cards 0 to 2. Finish is disabled on every card, since only the
	 * last login thread enables it.
	 */
	private void setEnabling(int flag) {
		// make buttons enabled/disabled based on displayed card
		if (flag ==0) {prevBtn.setEnabled(false); nextBtn.setEnabled(true);} 
		else if (flag==2) {nextBtn.setEnabled(false); prevBtn.setEnabled(true);} 
		else if (flag==1)  {prevBtn.setEnabled(true); nextBtn.setEnabled(true);}
		if (flag < 3) finish.setEnabled(false);
	}


	/**
	 * Bubble sort by case-insensitive display name. Only column 0 is swapped, which keeps rows
	 * consistent because every Select flag is still false when this runs. For example, "Beta[x]"
	 * and "alpha[y]" swap because "beta" compares greater than "alpha".
	 */
	public void sortRemoteList() {
		Object tmp = null;
		boolean sorted=false;
		while( !sorted ) {
			sorted=true;
			for(int i=0; i<dataSend.length-1; i++){
				if((dataSend[i][0].toString().toLowerCase()).compareTo((dataSend[i+1][0].toString().toLowerCase())) > 0) {
					tmp = dataSend[i][0];
					dataSend[i][0] = dataSend[i+1][0];
					dataSend[i+1][0] = tmp;
					sorted=false;
				}
			}
		}
	}

	
	private void validateServers() {
		srvrTbl.clearSelection();
		finish.setEnabled(false);
		for( int i=0; i<selServersList.size(); i++) data[i][4]="Validating...";
		stModel.fireTableDataChanged();
		prevBtn.setEnabled(false);
		selOutPosts.removeAllElements();
		// pending is set under the lock before any thread starts, so an early finisher cannot
		// count down to zero too soon.
		synchronized(this) { pending = selServersList.size(); }
		for( int i=0; i<selServersList.size();i++) new ServerThread(this,i).start(); 
	}


	/**
	 * Presents data with one row per entry of selServersList. Only the password column can be
	 * edited.
	 */
	static class ServerTableModel extends AbstractTableModel {
		
		private final RemoteServersDlg This;
			
		ServerTableModel(final RemoteServersDlg This) { this.This = This; }
		
		public int getColumnCount() { return This.names.length; }
		
		public String getColumnName(int col) { return This.names[col];}
		
		public int getRowCount() { if ( This.selServersList == null) return 0; 	else return This.selServersList.size();}

		public Object getValueAt(int row, int col) {
			if (This.data == null) return ""; else return This.data[row][col];
		}
		
		public boolean isCellEditable(int row, int col) {
			if (col == 3) return true; else return false;
		}
		
		/**
		 * Writes are accepted only for column 3. Status and the other columns change only through
		 * the dialog's own code.
		 */
		public void setValueAt(Object value, int row,int col) {
			if( This.data!=null && col==3 ) {
				This.data[row][3]=value;
				fireTableCellUpdated(row,3);
			}
		}

	}
	
	
	/**
	 * For column 3 it returns the row's jpArr field loaded with the stored password, so the text
	 * is drawn masked.
	 */
	static class ServersTableRenderer extends DefaultTableCellRenderer {
		
		private final RemoteServersDlg This;
			
		ServersTableRenderer( final RemoteServersDlg This ) { this.This = This; }
		
		public Component getTableCellRendererComponent(JTable table,
												       Object obj,
												       boolean   isSelected,
												       boolean   hasFocus, 
												       int row, 
												       int col)
		{
			if (col == 3) { // password column is shown masked
				This.jpArr[row].setText( (String) This.data[row][3]);
				return (JPasswordField)This.jpArr[row];
			} else return super.getTableCellRendererComponent(table,obj,isSelected,hasFocus,row,col);
		}
	}

	static class ServerThread extends Thread {
	
		private final  RemoteServersDlg This;
		int row=0;

		public ServerThread( final RemoteServersDlg This, int row )	{
		  super("remServ"); 
			this.This = This; this.row=row;
		}

		/**
		 * For example, "srv1[alpha]" gives p1 = 4 and p2 = 10, so server is "srv1" and runon is
		 * "alpha". Both are passed with the row's password to a new OutPost.
		 */
		public void run()  {
			//go thru selected servers and login
			String str = (String)This.selServersList.elementAt(row);
			int p1 = str.indexOf("["); int p2 = str.lastIndexOf("]");
			String server = str.substring(0, p1);
			String runon = str.substring(p1+1, p2); // computer node name

			OutPost lxServ = new OutPost(runon,server, LxPortal.HOSTPORT, LxPortal.PROFILE,
			   									(String)This.data[row][3], null); 
			String serv = lxServ.doJustLogin(true,0);

			// A null result from doJustLogin counts as success. Any other string is shown as the
			// row's status.
			if( serv==null ) {
				This.selOutPosts.addElement(lxServ); // vector containing the validated outposts
				serv = "Login is successful";
			} 
			This.data[row][4] = serv;
			This.stModel.fireTableDataChanged();// update the status cell of table
			// Only the thread that brings pending to zero enables Previous and Finish again.
			synchronized(This) {
				if( --This.pending==0 ) { This.prevBtn.setEnabled(true); This.finish.setEnabled(true); }
			}
		}
	}
	
	//////////////////// fill for abstract functions ///////////
	
	public void windowActivated (WindowEvent ev) {}
	public void windowClosed (WindowEvent ev) {}
	/**
	 * Closing the window only disposes. Unlike Cancel, it neither disconnects validated OutPosts
	 * nor clears selOutPosts.
	 */
	public void windowClosing (WindowEvent ev) { dispose();}
	public void windowDeactivated (WindowEvent ev) {}
	public void windowDeiconified (WindowEvent ev) {}
	public void windowIconified (WindowEvent ev) {}
	
	/**
	 * This places the dialog as if it were 400 by 300, shifted right 50 and up 80. On a 1920 by
	 * 1080 screen it gives x = 760 + 50 = 810 and y = 390 - 80 = 310.
	 */
	public void windowOpened (WindowEvent ev) {
		// place the dialog near the screen center
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		int mainFrameXpos = (scrSize.width - 400) / 2 + 50;
		int mainFrameYpos = (scrSize.height - 300) / 2 - 80;
		setLocation(new Point(mainFrameXpos, mainFrameYpos));
	}

}
