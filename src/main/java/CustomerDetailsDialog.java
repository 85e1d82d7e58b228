/*
 * Shows a modal dialog that holds a single CustomerDetails form in a card panel above a row of OK
 * and Cancel buttons, and records how the user left it. On OK for a new service, the form checks
 * its values and returns an email address, which is kept together with the form's current values.
 * On OK for an imported service, the parameter text is collected and the service_info DTD is
 * loaded from the server. Cancel and the window close button both mark the dialog as canceled and
 * clear the parameter text. After the modal dialog returns, callers read the result through
 * wasCanceled, getEmailAddr, getDetails and the public curData.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;

import javax.swing.JDialog;

/******************************************************************
 * This class is a modal dialog that takes in values for the
 * customer details. For an imported service it also builds the
 * service_info XML from the entered values.
 ******************************************************************/
public class CustomerDetailsDialog
    extends JDialog
    implements ActionListener
{
    /**
     * Height of the card panel only; the dialog is iHbtn taller, so the iHbtn-high button row fits
     * below the panel (295 + 35 = 330).
     */
    int DIALOGHEIGHT = 295;
    int DIALOGWIDTH = 460;
    int iHbtn = 35;

    eSwingButton backButton;
    eSwingButton cancelButton;

    /**
     * Set only by Cancel and by the window close handler, and read through wasCanceled.
     */
    private boolean bIsCanceled;

    /**
     * For a new service, this holds the email address from the form. It is set on an OK that
     * passes validation and also on Cancel.
     */
    private String emailAddr = null;

    Frame frm;
    CustomerDetails customerDetails;
    CardLayout cardLayout;
    /**
     * Parameter text for an imported service. It starts empty, is replaced on a valid OK, and is
     * set to null on cancel or close, so getDetails then returns null.
     */
    String customerData;
    /**
     * Form values captured on a valid OK for a new service; otherwise stays null.
     */
    public String [] curData = null;
    Container conPane, contentPane;
    eSwingPanelFrame mainPanel;
    eSwingPanel buttonPanel, labelPanel;
    eSwingLabel titleLabel;
    eSwingButton okButton, nextButton;
    String regStrings = "str0";
    String regStrings1 = "str1";
    String xmlCustomerData = null;
    /**
     * DTD text loaded by getXmlDtd on a valid OK for an imported service; stays null before that
     * or when the file is not on the server or reading fails.
     */
    String xmlDtd;
    /**
     * Name of the imported service, or null for a new service; this choice switches both the
     * prefilling of the form and the OK handling.
     */
    String impService;

    /******************************************************
     * Constructor for the Customer Details Dialog, it
     * creates all the form objects, and adds actionlisteners
     * to the buttons.
     ******************************************************/
    public CustomerDetailsDialog(Frame frame, String title, String service)
    {

        // The third argument true makes the dialog modal, so showing it blocks the caller until
        // dispose is called.
        super(frame, title, true);
        this.impService = service;
        customerData = new String();

        setResizable (false);
        setSize (new Dimension(DIALOGWIDTH, DIALOGHEIGHT+iHbtn));

        // Centres the dialog using the panel height without the button row, for example on a
        // 1024x768 screen: x = (1024-460)/2 = 282, y = (768-295)/2 = 236.
        setDialogLocation (DIALOGWIDTH, DIALOGHEIGHT);

        // Setting up the card layout for the current screen
        cardLayout = new CardLayout();
        mainPanel = new eSwingPanelFrame(DIALOGWIDTH, DIALOGHEIGHT, "Customer Details");
        mainPanel.setMinimumSize(new Dimension(DIALOGWIDTH, DIALOGHEIGHT));
        mainPanel.setPreferredSize(new Dimension(DIALOGWIDTH, DIALOGHEIGHT));
        mainPanel.setBounds (0, 0, DIALOGWIDTH, DIALOGHEIGHT);
        mainPanel.setInsets (new Insets(10, 5, 5, 10));
        mainPanel.setLayout(cardLayout);

        labelPanel = new eSwingPanel(DIALOGWIDTH, DIALOGHEIGHT/12, false);
        labelPanel.setLayout(new FlowLayout());

        buttonPanel = new eSwingPanel(DIALOGWIDTH, iHbtn, false);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setMinimumSize(new Dimension(DIALOGWIDTH, iHbtn));
        buttonPanel.setPreferredSize(new Dimension(DIALOGWIDTH, iHbtn));
        buttonPanel.setBounds(0,0, DIALOGWIDTH, iHbtn);

        customerDetails = new CustomerDetails(impService,this);

        okButton = new eSwingButton("OK");
        okButton.setToolTipText("Press here to end the editing of customer details");
        nextButton = new eSwingButton("Next>");
        nextButton.setToolTipText("Press here to go to the next screen");
        backButton = new eSwingButton("<Back");
        backButton.setToolTipText("Press here to go to the previous screen");
        cancelButton = new eSwingButton("Cancel");
        cancelButton.setToolTipText("Press here to cancel the edited customer details");

        //label to show titles
        titleLabel = new eSwingLabel("Please enter values in the textfields");

        buttonPanel.add (backButton);
        buttonPanel.add (nextButton);
        buttonPanel.add (okButton);
        buttonPanel.add (cancelButton);

        contentPane = getContentPane();
        // Go up the container hierarchy until we reach the frame.

        conPane = contentPane;
        // Walks up the parent chain and stops at the first Frame ancestor, which is kept in frm.
        while (!(conPane instanceof Frame))
            conPane = conPane.getParent();
        frm = (Frame)conPane;
        contentPane.setLayout(new BorderLayout());
        contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        // The form is the only card added to the card layout.
        mainPanel.add(customerDetails, "Please register now");


        // Adding action listeners to the buttons

        okButton.addActionListener (this);
        nextButton.addActionListener (this);
        backButton.addActionListener (this);
        // Back and Next exist but are hidden, so only OK and Cancel are usable.
        backButton.setVisible (false);
        cancelButton.addActionListener(this);
        addWindowListener (new WEH(this));
        // move to next card, fill in existing values of an imported service

        cardLayout.next(mainPanel);

        // An imported service prefills the form with its existing values; a new service starts
        // with empty or initial values.
        if (impService != null)
            customerDetails.setExistingValues();


        backButton.setVisible (false);
        nextButton.setEnabled(false);
        nextButton.setVisible(false);
        doLayout();
    }


    // If ok is clicked, the entered values are checked and stored and the
    // dialog is disposed. Cancel button and close button both cancel the dialog.
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == okButton)
        {
            String validEmail;
            // The form's OK flag stays on only while the values are checked; it is cleared again
            // after the branch, whether or not validation passed.
            customerDetails.setOKPressed(true);
            // Clicks are ignored unless the form is on screen.
            if (customerDetails.isShowing())
            {
                if (impService == null)
                {
                    validEmail = customerDetails.checkValues (true, false);
                    // A null result from checkValues means validation failed, so the dialog stays
                    // open for the user to correct the values.
                    if (validEmail != null)
                    {
                        emailAddr = validEmail;
                        customerDetails.storeInformation ();
                        curData = customerDetails.getCurrentValues();
                        dispose ();
                    }
                }
                else
                {
                    customerDetails.lastParameterChanged();
                    customerData = customerDetails.getParameters (true, true);
                    // A null parameter string keeps the dialog open. On success, the DTD is loaded
                    // before dispose so that getDetails can prepend it.
                    if (customerData != null)
                    {
                        customerDetails.storeInformation ();
                        getXmlDtd("service_info.dtd");
                        dispose ();
                    }
                }
            } //if
            customerDetails.setOKPressed(false);
        } //if

        else if (event.getSource() == cancelButton)
        {
            bIsCanceled = true;
            // Clearing customerData makes getDetails return null after a cancel.
            customerData = null;

            // dont bother if imported file.
            if (impService == null) {
                // For a new service, the email address is still taken from the form even though
                // the user canceled.
                emailAddr = customerDetails.getEmailAddress();
            }
            dispose();
        }//if

    }//actionPerformed

    // return customer and server information.
    public String getDetails ()
    {
        // Both the parameter text and the DTD must be present. The result is the DTD, then
        // "<service_info>\n", then the server XML (empty if null), the parameter text and the
        // service details, then "</service_info>\n".
        if ((customerData != null) && (xmlDtd != null))
        {
            String serviceDetails = customerDetails.getServiceDetails(null);
            String serverDetailsXml = customerDetails.getServerDetailsXml();
            if (serverDetailsXml == null)
                serverDetailsXml = "";
            xmlCustomerData = xmlDtd + "<service_info>\n" + serverDetailsXml +
                customerData + serviceDetails + "</service_info>\n";
            return xmlCustomerData;
        }
        else
            return null;
    }//getDetails


    // return the email
    public String getEmailAddr()
    {
        return emailAddr;
    }

    /**
     * Reads ChannelsStore/<dtdFilename> through the server login connection and adds "\n" after
     * each line. xmlDtd stays null if the file is not on the server or an exception occurs, and
     * becomes empty text if the file exists but no reader is returned.
     */
    private void getXmlDtd(String dtdFilename)
    {
        StringBuffer localDtd = new StringBuffer();
        String fileStr = new StringBuffer().append("ChannelsStore/").append(dtdFilename).toString();
        xmlDtd = null; //Default, in case of error

        try {
            if (LxPortal.lxmpLogin.isServerFile(fileStr)) {
                BufferedReader streamIn = LxPortal.lxmpLogin.getFile("/" + fileStr);
                if (streamIn != null) {
                    String line;
                    while ((line = streamIn.readLine()) != null)
                        localDtd.append(line).append("\n");

                    LxPortal.lxmpLogin.closeFile(streamIn);
                }

                xmlDtd = localDtd.toString();
                // A trailing blank line loses one newline, so "a\n\n" becomes "a\n".
                if (xmlDtd.endsWith("\n\n"))
                    xmlDtd = xmlDtd.substring(0, xmlDtd.length()-1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // function to check if input is alphanumeric or = "_".
    private boolean isValid (String inputStr)
    {
        // Accepts only letters, digits and underscore, and rejects empty input or a trailing
        // underscore: "ab_c" passes, while "ab_" and "a-b" fail. A null input throws at length().
        String validChars = new String ("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_");
        int inputLength = inputStr.length();
        if (inputLength > 0)
        {
            // check for alphanumerals/valid chars
            for (int z = 0; z < inputLength; z++)
            {
                if (validChars.indexOf(inputStr.charAt(z)) == -1 )
                    return false;
            }
            if (inputStr.charAt(inputLength - 1) == '_')
                return false;
            else
                return true;
        } // if
        else
            return false;
    } //isValid

    // check if input string is a number
    private boolean isValidNumber (String inputStr)
    {
        // Accepts only the digits 0 to 9 and rejects empty input: "0042" passes, while "" and
        // "4.2" fail.
        String validChars = new String ("0123456789");
        int inputLength = inputStr.length();
        if (inputLength > 0)
        {
            // check for digits
            for (int z = 0; z < inputLength; z++)
            {
                if (validChars.indexOf(inputStr.charAt(z)) == -1 )
                    return false;
            }
            if (inputStr.charAt(inputLength - 1) == '_')
                return false;
            else
                return true;
        } // if
        else
            return false;
    } //isValidNumber

    //to position dialog in centre of screen
    public void setDialogLocation (int dW, int dH)
    {
        // Centres a box of size dW by dH on the primary screen size reported by the default
        // toolkit.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screen.width - dW)/2, (screen.height - dH)/2);
    } // setDialogLocation

    public void setInitialValues (CustomerDetails cD)
    {
        // Copies the data of another CustomerDetails form into this dialog's form.
        customerDetails.setInitialData(cD);
    } // setInitialValues

    public boolean wasCanceled()
    {
        return bIsCanceled;
    }

    /**
     * Handles the window close button the same way as Cancel, except that no email address is read
     * from the form.
     */
    public static class WEH extends WindowAdapter
    {
        private final CustomerDetailsDialog dialog;
        public WEH(CustomerDetailsDialog dialog)
        {
            this.dialog = dialog;
        }
        public void windowClosing(WindowEvent we)
        {
            dialog.bIsCanceled = true;
            dialog.customerData = null;
            dialog.dispose ();
        }
        public void windowOpened(WindowEvent we)
        {
        }
    } //WEH

}
