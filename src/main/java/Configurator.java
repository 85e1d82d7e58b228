/*
 * Builds a two-tab configuration panel. One tab manages a list of partners and the currently
 * selected partner; the other switches optional services on or off in a checkbox table. init
 * builds both panes from data held in a Parameters object. Every button routes to actionPerformed,
 * which dispatches on the lowercased action command and pushes edits into that same Parameters
 * object. Save writes through cfgParams.saveData, Close offers to save pending changes, and Cancel
 * discards them; Close and Cancel both end by calling destroy and asking the desktop listener to
 * unload this applet by its index.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class Configurator 
extends eSwingApplet implements ActionListener{

	/**
	 * Header labels for the service table; the second column holds each service's active flag as
	 * shown in the eChoiceTable.
	 */
	private String[] 
            columnNames;
	
        private Parameters
            cfgParams;
	
        private Container
            contentPane;
        
        private JTabbedPane
            tabbedPane;
        
	private eChoiceTable
            serviceSelTable;
	
        private JPanel
            pnlPartners, pnlServices, pnlButtons;
	
        private eSwingButton
	    btnSave, btnLstPartner, btnSelPartner, btnDelPartner;
	
        private String     
            title;
	
        private eSwingTextField 
            estfSelPartner, estfAddPartner;
	
        private eSwingLabel 
            eslIntro, eslAddPartner, eslSelPartner, eslLstPartner;
	
        private eSwingComboBox 
            escbLstPartner;
	
	/**
	 * Service table sizing: entries 0 and 1 are preferred widths of the two columns, and entries 2
	 * and 3 are the width and height of the table's scroll viewport.
	 */
	private int[]
            iParams;
	
	private int
	    appHeight, appWidth, tpHeight, tpWidth, wt;

	private long 
            appletIndex;
	
	private eDesktopListener 
            edtl;
	
	/**
	 * Tab indexes, matching the order in which init adds the Partners and Services tabs.
	 */
	private static final int 
            CARD_PARTNERS = 0,
            CARD_SERVICES = 1;

	public Configurator() {
	    title           = "Configurator";
	    cfgParams       = new Parameters();
	    iParams         = new int[] { 302, 96, 400, 50 };
	    columnNames     = new String[] { "Service", "Active" };
        }
       
	public void actionPerformed(ActionEvent evt) {
	    int                                 
                    idx, sel;
	    String                              
                    s, name;
	    	    
	    // Dispatch is on the lowercased command, so buttons labelled Select or Delete arrive here
	    // as select and delete.
	    s = evt.getActionCommand().toLowerCase();
	    if ( s.equals("cancel")) {
		// Discards unsaved edits: nothing is written back before unloading.
		destroy();
		edtl.unloadContent(appletIndex);
		return;
	    }
	    if ( s.equals("close") ) {
		// the service table only exists when there are optional services
		if (serviceSelTable != null) {
		    // Pulling the table values in before dataChanged lets service edits count as pending
		    // changes.
		    cfgParams.saveServiceData(serviceSelTable.getData());
		}
		if (cfgParams.dataChanged()) {
		    // A result of 0 from the yes/no dialog saves, and any other result closes without
		    // saving; a failed save is reported, but the configurator still unloads.
		    if (MessageDialog.yesNoMessage(title, 
                            "Do you want to save changes?") == 0) {
		        if (!cfgParams.saveData()) {
			    okMessage("Failure saving changes.");
			}
		    }
		}
		destroy();
		edtl.unloadContent(appletIndex);
	 	return;
	    }
	    // Both tabs' Save buttons land here, and nothing is written unless dataChanged reports an
	    // edit.
	    if (s.equals("save")) {
		if (serviceSelTable != null) {
		    cfgParams.saveServiceData(serviceSelTable.getData());
		}
	        if (!cfgParams.dataChanged()) return;
	        if (!cfgParams.saveData()) {
		    okMessage("Failed to save data.");
		} else {
		    // Only the partner Save button is greyed out after a successful save, and only while
		    // the Partners tab is showing; the service pane's Save button stays enabled.
		    if (tabbedPane.getSelectedIndex() == 0) {
		        btnSave.setEnabled(false);
		    }
		}
	        return;
	    }
	    if (s.equals("reset")) {
		// Clears the selection everywhere: index -1 in cfgParams, an empty display field and a
		// disabled Reset. Save is enabled so the change can be written.
		estfSelPartner.setText("");
		btnSelPartner.setEnabled(false);
		cfgParams.setSelectedPartner(-1);
		btnSave.setEnabled(true);
		return;
	    }
	    if (s.equals("add")) {
	        name = estfAddPartner.getText().trim();
	        if (name.length() <= 0) {
		    okMessage("Please enter the name of a partner");
		    return;
	        }
	        // addPartner returning false means the name is already listed. On success the name is
	        // appended to the combo box and selected, so combo positions keep serving as partner
	        // indexes for select and delete.
	        if (!cfgParams.addPartner(name))
		    okMessage("Partner " + name + 
		      " already present in list of partners");
                else {
                    escbLstPartner.addItem(name);
                    escbLstPartner.setSelectedIndex(escbLstPartner.getItemCount() - 1);
		    btnLstPartner.setEnabled(true);
		    btnDelPartner.setEnabled(true);
		    btnSave.setEnabled(true);
		}
	    }
	    if (s.equals("select")) {
		// The combo index is passed straight to cfgParams as the partner index, which relies on
		// the combo box listing partners in the order cfgParams holds them.
		sel = escbLstPartner.getSelectedIndex();
	        if (sel < 0)
		    okMessage("Please select a partner from the list");
		else {
		    cfgParams.setSelectedPartner(sel);
		    estfSelPartner.setText(cfgParams.getSelectedPartnerName());
		    btnSelPartner.setEnabled(true);
		    btnSave.setEnabled(true);
		}
		return;
	    }
	    if (s.equals("delete")) {
	        sel = escbLstPartner.getSelectedIndex();
		if (sel < 0)
		    okMessage("Please select a partner first");
		else {
	            // When deletePartner returns true, the selected-partner field is also cleared and
	            // Reset disabled.
	            if (cfgParams.deletePartner(sel)) {
			estfSelPartner.setText("");
			btnSelPartner.setEnabled(false);
		    }
		    escbLstPartner.removeItemAt(sel);
		    // Keeps the selection in range after removal. With three partners, deleting index 2
		    // leaves two, so sel 2 becomes 1. Deleting the only partner sets sel to -1 and
		    // disables Select and Delete.
		    idx = escbLstPartner.getItemCount();
		    if (idx <= 0) {
		        btnLstPartner.setEnabled(false);
			btnDelPartner.setEnabled(false);
			sel = -1;
		    }
		    if (sel >= idx) sel = idx - 1;
		    btnSave.setEnabled(true);
	            escbLstPartner.setSelectedIndex(sel);
		}
		return;
	    }
	}

	/**
	 * Puts the given pane in the centre and the Close/Cancel row below it, so both tabs carry the
	 * same closing controls.
	 */
	private JPanel addCloseButton(JPanel pnl) {
	    JPanel
		pnlCont;
	
	    pnlCont = new JPanel();
            pnlCont.setLayout(new BorderLayout());
	    pnlCont.add(pnl, BorderLayout.CENTER);
	    pnlCont.add(makeClosePanel(), BorderLayout.SOUTH);
            
            return pnlCont;
	}
	
	/**
	 * Called from the cancel and close paths just before unloading; passes true to
	 * ToolObj.setToolEnabled.
	 */
	public void destroy() {
	    ToolObj.setToolEnabled(8, true);
        }

	public void init() {	        
	    edtl = getDesktopListener();
	    appletIndex = getIndex();
	    setStyle(title);
	    contentPane = getContentPane();
	    
	    tabbedPane = new JTabbedPane();
	    LxPortal.setMainFont(tabbedPane);
	    appHeight = getBounds().height;
	    appWidth = getBounds().width;
	    // The tab pane is 10 pixels narrower and 15 shorter than the applet, so a 600 by 400
	    // applet gives a 590 by 385 tab pane.
	    tpHeight = appHeight - 15;
	    tpWidth = appWidth - 10;
	    wt = tpWidth - 10;
	    // Both pane builders use tpWidth, so the sizes must be computed first. They must also run
	    // before addTab, because addCloseButton wraps the panels they create.
	    makePartnerPane();
	    makeServicePane();
	    tabbedPane.setSize(tpWidth, tpHeight);
	    tabbedPane.addTab("Partners", addCloseButton(pnlPartners));
	    tabbedPane.addTab("Services", addCloseButton(pnlServices));
	    contentPane.add(tabbedPane, BorderLayout.CENTER);
	    // With no optional services there is no table, so the Services tab is disabled.
	    if (cfgParams.nrOptionalServices() <= 0)
	        tabbedPane.setEnabledAt(CARD_SERVICES, false);
	}
	
	private JPanel makeClosePanel() {
	    eSwingButton
		btnClose, btnCancel;
	    JPanel
		pnl;
	    
	    // actionPerformed recognises Close and Cancel through their lowercased action commands.
	    btnClose = new eSwingButton("Close");
	    btnClose.setToolTipText("Press here to close configurator");
	    btnClose.addActionListener(this);

	    btnCancel = new eSwingButton("Cancel");
	    btnCancel.setToolTipText("Press here to cancel configurator");
	    btnCancel.addActionListener(this);
	    
	    pnl = new JPanel();
	    pnl.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));
	    pnl.add(btnClose);
	    pnl.add(btnCancel);
	    return pnl;
	}

	private void makePartnerPane() {
	    String
		s;
	    Dimension
		tfsz;
	    Object
		obj;
	    Vector
		v;
	    JPanel
		pnl, pnl3, pnlPartnerSelect, pnlPartnerList;
	    WrappingLabel
		taIntro;
	    eSwingButton
		btn;
	    short
		w, h, gap;
	    int
		i;

	    // Builds the Partners tab: intro text on top, a three-row grid for adding, showing and
	    // listing partners in the middle, and the partner Save button at the bottom.
	    w = 85;
	    h = 20;
	    // The 120 by 20 tfsz is reused as the minimum and preferred size of the selected-partner
	    // field and the partner combo box.
	    tfsz = new Dimension(w + 35, h);
	    gap = 10;
	    pnlPartners = new JPanel(new BorderLayout());
	    pnlPartners.setBorder(LxPortal.makeTitledBorder("Manage Partners"));
	    eslAddPartner = new eSwingLabel("New Partner", w, h + 10);
	    estfAddPartner = new eSwingTextField("", w + 65, h);
	    estfAddPartner.setToolTipText("Enter name of partner");
	    btn = new eSwingButton("Add");
	    btn.setToolTipText("Add specified partner");
	    btn.addActionListener(this);
	    eslSelPartner = new eSwingLabel("Selected Partner", w, h + 10);
	    // A missing partner name shows as an empty field, and with nothing selected the Reset
	    // button starts disabled.
	    s = cfgParams.getPartnerName(); if (s == null) s = "";
	    estfSelPartner = new eSwingTextField(s, w + 65, h);
	    estfSelPartner.setFont(estfAddPartner.getFont());
	    estfSelPartner.setMinimumSize(tfsz);
	    estfSelPartner.setPreferredSize(tfsz);
	    // The selected partner is display-only and changes through the select and reset actions.
	    estfSelPartner.setEditable(false);
	    estfSelPartner.setEnabled(false);
	    estfSelPartner.setToolTipText("Selected partner");
	    btnSelPartner = new eSwingButton("Reset");
	    btnSelPartner.setToolTipText("Remove selected partner");
	    btnSelPartner.addActionListener(this);
	    if (s.length() <= 0) {
		btnSelPartner.setEnabled(false);
	    }
	    eslLstPartner = new eSwingLabel("Partner List", w, h + 10);
	    escbLstPartner = new eSwingComboBox(w + 65, h);
	    escbLstPartner.setFont(estfAddPartner.getFont());
	    escbLstPartner.setToolTipText("List of partners");
	    escbLstPartner.setMinimumSize(tfsz);
	    escbLstPartner.setPreferredSize(tfsz);
	    // Partners are added in the order getPartners returns them; the select and delete actions
	    // rely on that order for their indexes.
	    v = cfgParams.getPartners();
	    if (v != null) {
	        for (i = 0; i < v.size(); i++) {
		obj = v.elementAt(i);
		escbLstPartner.addItem(obj);
	        }
	    }

	    btnLstPartner = new eSwingButton("Select");
	    btnLstPartner.setToolTipText("Select this partner");
	    btnLstPartner.addActionListener(this);
	    btnDelPartner = new eSwingButton("Delete");
	    btnDelPartner.setToolTipText("Delete partner from list");
	    btnDelPartner.addActionListener(this);
	    
	    pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
	    taIntro = new WrappingLabel(""
	    + "When scan results are controlled by a partner, generated scan output has to be tagged with "
	    + " a known partner identification.\nAdd a partner identification as necessary and select the involved partner.\n"
	    + "When used without agreement, scan results will not be processed as intended.");
	    taIntro.setBounds(15, 15, tpWidth - 50, 70);
	    pnl3 = new JPanel();
	    pnl3.setBounds(0, 0, tpWidth - 75, 70);
	    pnl3.setLayout(new FlowLayout(FlowLayout.LEFT));
	    pnl3.add(taIntro);
	    pnl.add(pnl3);

	    pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
	// three rows: add partner, selected partner, partner list
	    pnl3 = new JPanel(new GridLayout(3, 1));
	    i = pnl3.getBounds().width;
	    pnlPartnerSelect = new eSwingPanel(i, 30, false);
	    pnlPartnerSelect.setLayout(new FlowLayout(FlowLayout.LEFT, gap, 1));
	    pnlPartnerSelect.add(eslAddPartner);
	    pnlPartnerSelect.add(estfAddPartner);
	    pnlPartnerSelect.add(btn);
	    pnl3.add(pnlPartnerSelect);
	    pnlPartnerSelect = new eSwingPanel(i, 30, false);
	    pnlPartnerSelect.setLayout(new FlowLayout(FlowLayout.LEFT, gap, 1));
	    pnlPartnerSelect.add(eslSelPartner);
	    pnlPartnerSelect.add(estfSelPartner);
	    pnlPartnerSelect.add(btnSelPartner);
	    pnl3.add(pnlPartnerSelect);
	    pnlPartnerList = new eSwingPanel(i, 30, false);
	    pnlPartnerList.setLayout(new FlowLayout(FlowLayout.LEFT, gap, 1));
	    pnlPartnerList.add(eslLstPartner);
	    pnlPartnerList.add(escbLstPartner);
	    pnlPartnerList.add(btnLstPartner);
	    pnlPartnerList.add(btnDelPartner);
	    pnl3.add(pnlPartnerList);
	    pnlButtons.add(pnl3); pnl3 = new JPanel();
	    pnl3.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 10));
	    btnSave = new eSwingButton("Save");
	    btnSave.setToolTipText("Save partner data to server");
	    // Save starts disabled; add, select, reset or delete enable it.
	    btnSave.setEnabled(false);
	    btnSave.addActionListener(this);
	    pnl3.add(btnSave);
	    // Select and Delete are disabled only when getPartners returned null.
	    if (v == null) {
	    	btnLstPartner.setEnabled(false);
	    	btnDelPartner.setEnabled(false);
	    }

	    pnlPartners.add(pnl, BorderLayout.NORTH);
	    pnlPartners.add(pnlButtons, BorderLayout.CENTER);
	    pnlPartners.add(pnl3, BorderLayout.SOUTH);
            estfAddPartner.requestFocus();
	}

	private void makeServicePane() {
	    Object[][] 
		os;
	    Dimension
		d3;
	    JPanel 
		pnl, pnlt, pnl3;
	    WrappingLabel
		taIntro;
	    eSwingButton
		btn;
        
	    // The service table exists only when cfgParams reports optional services. Otherwise
	    // serviceSelTable stays null and the centre panel stays empty.
	    pnlServices = new JPanel(new BorderLayout());
	    pnlServices.setBorder(LxPortal.makeTitledBorder("Activate/Deactivate Optional Services"));
	    pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
	    taIntro = new WrappingLabel("" 
	    + "Optional services can be set active or inactive as agreed upon.\n"
	    + "When no agreement is in effect, scan results (from an optional, active scan) " 
            + "will not be processed.");
	    taIntro.setBounds(15, 15, tpWidth - 50, 60);
	    pnl3 = new JPanel();
	    pnl3.setBounds(0, 0, tpWidth - 75, 60);
	    pnl3.setLayout(new FlowLayout(FlowLayout.CENTER));
	    pnl3.add(taIntro);
	    pnl.add(pnl3);
	// Panel for table
	    pnlt = new eSwingPanel(new BorderLayout(), tpWidth - 50, 75, false);
	// if no optional services, nothing to do
	    if (cfgParams.nrOptionalServices() > 0) {
	// Create table with selectable elements
	    os = cfgParams.buildServiceTable();
	    serviceSelTable = new eChoiceTable(os, columnNames);
	    // Auto-resize is off so the column widths set below from iParams are kept instead of being
	    // stretched to fit the viewport.
	    serviceSelTable.table1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    // The viewport is 400 by 50 pixels, taken from iParams.
	    d3 = new Dimension(iParams[2], iParams[3]);
	    serviceSelTable.table1.setPreferredScrollableViewportSize(d3);
	    pnl3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 0));
	    pnl3.add(serviceSelTable);
	    pnlt.add(pnl3);
	// Take care of table header
	    TableColumnModel tcm 
		= serviceSelTable.table1.getTableHeader().getColumnModel();
	    // Service names get 302 pixels and never less than 100; the Active column gets 96 and
	    // never less than 20.
	    tcm.getColumn(0).setPreferredWidth(iParams[0]);
	    tcm.getColumn(0).setMinWidth(100);
	    tcm.getColumn(1).setPreferredWidth(iParams[1]);
	    tcm.getColumn(1).setMinWidth(20);        
	    } // if
	// Add save button
	    pnl3 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 10));
	    // This button shares the save command with the partner tab's Save button.
	    btn = new eSwingButton("Save");
	    btn.setToolTipText("Save service definitions on server");
	    btn.addActionListener(this);
	    pnl3.add(btn);
	    pnlServices.add(pnl, BorderLayout.NORTH);
	    pnlServices.add(pnlt, BorderLayout.CENTER);
	    pnlServices.add(pnl3, BorderLayout.SOUTH);
	} // makeServicePane
	
	private void okMessage(String msg) {
	    // Shows an OK dialog titled with the configurator's title.
	    MessageDialog.okMessage(title, msg);
	}
	    
	public void paint(Graphics g) {
	    super.paint(g);
	}
}
