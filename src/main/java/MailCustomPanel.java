import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/////////////////////////////////////////////////////////////////////
//  Panel to customize the mail output details                      //
/////////////////////////////////////////////////////////////////////

public class MailCustomPanel extends JPanel implements ActionListener {
    eSwingPanelFrame mainPanel;
    JPanel           btnPanel;
    
    eDesktopListener edtl;
    ProfileMain parent;
    
    // added Panel to customize the Mail Details
    MailDetails mailDetails;
    
    // information about mail customization panel
    MailInfo mailInfo;
    
    // this is the close button
    eSwingButton closeBtn;
    
    // mailer info object; will hold all of the mail stuff
    Mailer mailer;
    
    // this is the host name
    String hostName;
    
    // what's the port
    int port;
    
    // whether the mailer was created by this panel
    private boolean bPrivateMailer = false;
    
    private String title = null;
    private Container cont;
    
    // dialog hosting this panel when there is no parent
    JDialog dlgWizard;
    
    
    // constructor
    public MailCustomPanel(ProfileMain parent, JDialog dlgWizard,
    Mailer mailer) {
        
        int width, height;
        
        // get parent
        this.parent = parent;
        
        // width and height = size of this dialog
        if (parent != null) {
            width = parent.getSize().width;
            height = parent.getSize().height;
        } else {
            // we need this in case we are not applet
            width = this.getBounds().width;
            height = this.getBounds().height;
        }
        
        // keep the mailer and the dialog
        this.mailer = mailer;
        this.dlgWizard = dlgWizard;
        
        // if no mailer then create one
        if (mailer == null) {
            // The mailer is created here only when none is supplied. bPrivateMailer records that.
            this.mailer = new Mailer(false);
            
            // set private
            bPrivateMailer = true;
        } // if mailer == null
        
        if (parent != null) {
            // title for mailer frame
            title = parent.getTitle();
        }
        
        // panel holding the mail details
        mailDetails = new MailDetails(width, 190, this.mailer, title);
        
        // mail information
        mailInfo = new MailInfo(width, 40, "Please enter or modify the " +
        "following details for Mailing:");
        
        btnPanel = new JPanel();
        
        // panel for button
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2)) ;
        
        // set the size of the main panel
        mainPanel = new eSwingPanelFrame(width, height, "Mail Output");
        
        closeBtn = new eSwingButton("Close");
        closeBtn.setToolTipText("Press here to close customization dialog without including NEW changes");
        btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2)) ;
        
        // insert close
        btnPanel.add(closeBtn);
        
        // close button
        closeBtn.addActionListener(this);
        
        // panel gets added
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(mailDetails, BorderLayout.CENTER);
        
        // add mail info
        mainPanel.add(mailInfo, BorderLayout.NORTH);
        setLayout(new BorderLayout());
        
        add(mainPanel, BorderLayout.CENTER);
        add(btnPanel, BorderLayout.SOUTH);
        
    } // constructor
    
    // constructor
    public MailCustomPanel(JDialog dlgWizard, Mailer mailer) {
        // With no parent, closing hides dlgWizard, so a non-null dialog must be supplied here.
        this(null, dlgWizard, mailer);
    }
    
    // constructor
    public MailCustomPanel(ProfileMain parent) {
        // No dialog is passed, so closing goes through the parent applet.
        this(parent, null, null);
    }
    
    // action performed
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == closeBtn) {
            jobIsOver();
        } // if close button
    } // actionPerformed
    
    // this closes the dialog
    private void jobIsOver() {
        if (parent == null) {
            dlgWizard.setVisible(false);
        } // mail server dialog closed
        else {
            parent.setVisible(false);
            parent.destroy();
            parent.edtl.unloadContent(parent.appletIndex);
        } // parent applet
    } // jobIsOver
} // MailCustomPanel
