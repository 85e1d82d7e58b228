/*
 * Lists output containers kept in one server folder and lets the user fetch, view or remove them.
 * refreshList reads the folder listing, keeps only tar archives that are demo files or are tagged
 * with the current profile, and fills the combo box together with the parallel fullNames vector.
 * In the "download" folder the button downloads the selected archive and then deletes it on the
 * server. In any other folder the button builds a view on a background ViewThread, and a separate
 * Delete button removes the archive. Archives whose names start with "demo-" are never deleted,
 * and the results of a view are reported on the Swing event thread by postProcessing.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DisplayDownload
extends JPanel
implements ActionListener, ItemListener {

    private String sFolder;
    private String sBtnText;
    /**
     * Message to show once a view finishes, or null when there is nothing to report.
     */
    private String sViewMesg;
    private String tarfilename, getfilecommand;
    private eSwingComboBox downloadlist;
    private eSwingButton clicktodownload, bDelete;
    private BufferedReader  scanoutputs;
    /**
     * Connection used to list the folder and to delete files.
     */
    private LxmpConnection serverobject;
    /**
     * Second connection, opened only while a view is being prepared and closed again by LxmpClose.
     */
    private LxmpConnection lxmpTemp;
    private WrappingLabel sop, sop1;
    private Image img;
    /**
     * Component whose cursor was set to the wait cursor; postProcessing restores the cursor and
     * clears this field.
     */
    private Container fCursor;
    /**
     * True for any folder other than "download", which switches the button to Display and adds the
     * Delete button.
     */
    private boolean bViewMode = false;
    // full server file names, parallel to the entries of the download list
    private Vector fullNames = new Vector();
    // The following is used for restoring status line if we do views.
    String   MyMsg;
    /**
     * Status line text saved before a view starts; it is shown again and cleared once the view is
     * built, so it is restored only once.
     */
    String   sStatusMsg;


    public DisplayDownload(String folder, LxmpConnection mylxsc, int PanelWidth, int PanelHeight)
    {
        super();
        serverobject = mylxsc;
        setSize(PanelWidth, PanelHeight);
        sFolder = folder;

        downloadlist = new eSwingComboBox();

        // The combo box width is clamped to the range 100 to 180: a panel width of 350 gives 150,
        // 250 gives 100 and 500 gives 180.
        int cblength = PanelWidth - 200;
        if (cblength < 100)  // Set minimum length
            cblength =100;
        if (cblength > 180) // Set maximum length
            cblength = 180;

        downloadlist.setBounds(0,0,cblength,23);
        lxmpTemp = null;

        int bWidth;
        String helpText;
        if (folder.equals("download"))
        {
            bWidth = 100;
            sBtnText = "Download";
            helpText =
            "Output generated earlier via the Support Portal can be downloaded " +
            "using the Download button.\r\r" +
            "After download, the selected output is removed from the server " +
            "freeing up server disk space.";
        }
        else
        {
            bViewMode = true;
            bWidth = 80;
            sBtnText = "Display";
            helpText =
            "Output generated earlier (via the System Viewer) can be viewed once " +
            "more using the Display button.\r\r" +
            "When existing views are not longer necessary, using the Delete button " +
            "removes the selected output from the server freeing up server disk space.";
        }

        clicktodownload = new eSwingButton(sBtnText, bWidth, 23);
        clicktodownload.setToolTipText("Press button to " + sBtnText + " the output structure");
        bDelete = new eSwingButton("Delete", bWidth, 23);

        eSwingPanelFrame outerPanel = new eSwingPanelFrame(new BorderLayout(), sBtnText);

        int settxtwidth = PanelWidth - 50;
        final int sologap = 15;
        int helpwidth = 123;

        sop= new WrappingLabel(helpText);
        sop.setBounds(sologap, sologap, settxtwidth, helpwidth);

        // The list is filled before the buttons are placed in the panel. refreshList attaches the
        // listeners only if it found entries.
        refreshList();

        JPanel textPanel = new JPanel();
        textPanel.setBounds(0, 0, PanelWidth - 75, helpwidth + 10);
        FlowLayout textFlow = new FlowLayout(FlowLayout.LEFT);
        textPanel.setLayout(textFlow);
        textPanel.add(sop);

        outerPanel.add(textPanel, BorderLayout.NORTH);

        JPanel innerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        innerPanel.setSize(PanelWidth, PanelHeight - 250);
        eSwingLabel pleasetxt = new eSwingLabel("Select Container");
        pleasetxt.setToolTipText("Select container with output structure from the list");
        innerPanel.add(pleasetxt);
        innerPanel.add(downloadlist);

        outerPanel.add(innerPanel, BorderLayout.CENTER);

        JPanel lastPanel = new JPanel (new FlowLayout(FlowLayout.RIGHT, 5, 5));
        lastPanel.setSize(PanelWidth, 50);
        lastPanel.add(clicktodownload);
        // Only view mode has a Delete button; in download mode every download already deletes the
        // file.
        if (bViewMode) {
            bDelete.setToolTipText("Press button to delete the output structure");
            bDelete.addActionListener(this);
            lastPanel.add(bDelete);
        }

        // When the list is empty, a placeholder entry is added that has no matching fullNames
        // entry. The main button is disabled and, because refreshList attached no listener, it
        // does nothing.
        if (downloadlist.getItemCount() <= 0) {
            clicktodownload.setEnabled(false);
            downloadlist.addItem("No files available");
        }

        outerPanel.add(lastPanel, BorderLayout.SOUTH);

        add(outerPanel);
    }

    /**
     * Clears the reference after closing, so a second call does nothing.
     */
    private void LxmpClose() {
        if (lxmpTemp != null) {
            lxmpTemp.closeLxmpConnection();
            lxmpTemp = null;
        }
    }


    public void actionPerformed (ActionEvent e)
    {
        boolean bDeleteRequest;
        Object source;
        source= e.getSource();
        if (downloadlist.getSelectedItem() == null)
            return;

        bDeleteRequest = source.equals(bDelete);
        boolean bDeleteAfter = false;
        // The combo box index selects the full server file name, for example the entry "report.1"
        // maps to the second "report@<profile>" archive.
        tarfilename = (String)fullNames.elementAt(downloadlist.getSelectedIndex());

        // demo files are not deleted.
        if (!tarfilename.startsWith("demo-"))
        {
            bDeleteAfter = true;
            if (bViewMode)
                bDeleteAfter = bDeleteRequest;
        }

        try
        {
            boolean savedLocally = false;
            URL myurl = LxPortal.getAppletCodeBase();
            // The URL path is "/" + folder + "/" + file, on the same protocol, host and port as
            // the applet's code base.
            URLInfo theURL = new URLInfo(myurl.getProtocol(), myurl.getHost(), myurl.getHost(),
                                         myurl.getPort(), "/"+sFolder+"/"+tarfilename, true);
                // A delete request fetches nothing and goes straight to the deletion below.
                if (bDeleteRequest)
                {}
                else
                    if (bViewMode)
                    {
                        sViewMesg = null;
                        sStatusMsg = LxPortal.statusGet();
                        fCursor = LxPortal.parentFrame;
                        fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        // The method returns here, so a view never deletes. The thread restores
                        // the cursor and status line through postProcessing.
                        startViewThread(sFolder+"/"+tarfilename, (String)downloadlist.getSelectedItem());
                        // the view thread finishes the work
                        return;
                    }
                else
                {
                        fCursor = LxPortal.parentFrame;
                        fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        NetworkUtilities.downLoad(LxPortal.parentFrame, theURL, true, LxPortal.USERID);
                        fCursor.setCursor(LxPortal.LxCursor);
                        fCursor = null;
                        }

                if (bDeleteAfter)
                {
                    // substring(1) drops the leading slash, so the server receives "folder/file".
                    boolean deletefileupdate = serverobject.deleteFile(theURL.getFilePath().substring(1));
                    if (deletefileupdate)
                    {
                        // The same index is removed from both lists so the combo box and fullNames
                        // stay parallel.
                        int currentSelected = downloadlist.getSelectedIndex();
                        downloadlist.removeItemAt(currentSelected);
                        fullNames.removeElementAt(currentSelected);
                        // Once the last entry is gone, both buttons are disabled.
                        if (fullNames.size() <= 0)
                        {
                            clicktodownload.setEnabled(false);
                            bDelete.setEnabled(false);
                        }
                    }
                }
        }//try

        catch (Exception ex)
        {
            ex.printStackTrace();
            // The error title names Delete when a deletion was planned and the button's own action
            // otherwise.
            String action = sBtnText;
            if(bDeleteAfter)
                action = "Delete";
            MessageDialog.okMessage("Error During " + action, "Failure while " +
                                    (bDeleteAfter ? "deleting" : "reading") +
                                    " file "+tarfilename+"\n" +
                                    "Exception is: "+ex.getMessage());
        }//catch

    }//actionPerformed

    private int countIdenticalStrings (Vector v, String newStr)
    {
        // Counts how many elements of v equal newStr; an empty vector gives 0.
        int i, result = 0;
        for (i=0;i<v.size();i++)
        {
            if (newStr.equals((String)v.elementAt(i)))
                result++;
        }
        return result;
    }

    public void itemStateChanged(ItemEvent ie) {
        // Delete is enabled only when a non-demo entry is selected.
        if ((ie.getStateChange() == ItemEvent.SELECTED) &&
            (bDelete.isVisible()) && ie.getSource() == downloadlist) {
            String sTestStr = (String)ie.getItem();
            if (sTestStr.startsWith("demo-"))
                bDelete.setEnabled(false);
            else
                bDelete.setEnabled(true);
        }
    }


    private void makeOutputWindow (String inFile, String title)
    {
        // Runs on the ViewThread. An exception message is recorded only if viewOutputContainer had
        // not already set one, and the exception class name is used when the message is null.
        try {
            viewOutputContainer (inFile, title);
        }
        catch (Exception ex) {
            if (sViewMesg == null) {
                sViewMesg = ex.getMessage();
                if (sViewMesg == null)
                    sViewMesg = ex.getClass().getName();
                sViewMesg = "Exception while preparing output view.\n"+
                            "Details: "+sViewMesg;
            }
        }

        // The cleanup touches the cursor, the status line and dialogs, so it is queued onto the
        // Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                postProcessing();
            }
        });
    }

    private void postProcessing()
    {
        // Each piece of saved state is cleared after use, so a repeated call changes nothing.
        if (fCursor != null)
        {
            fCursor.setCursor(LxPortal.LxCursor);
            fCursor = null;
        }
        if (sStatusMsg != null)
        {
            LxPortal.statusShow(sStatusMsg);
            sStatusMsg = null;
        }
        if (sViewMesg != null)
        {
            MessageDialog.okMessage(sViewMesg);
            sViewMesg = null;
        }
    }


    public void refreshList()
    {
        // wipe off old entries, and refresh itemlist

        if (downloadlist.getItemCount() > 0)
        {
            // Listeners are removed before clearing, so removing the items cannot trigger
            // itemStateChanged or a button action.
            downloadlist.removeItemListener(this);
            clicktodownload.removeActionListener(this);
            downloadlist.removeAllItems();
        }

        try
        {
            String wildCard = "*";
            String [][] dirObjs = serverobject.getServerFileNames(sFolder, wildCard);

            // fullNames is cleared even when the listing returns null, leaving both lists empty.
            fullNames.removeAllElements();
            if (dirObjs != null)
            {
                Vector names = new Vector();
                for (int a_file=0; a_file<dirObjs.length; a_file++)
                {
                    // Column 1 of each listing row holds the file name.
                    String fn, fileNewName = null, fileName = dirObjs[a_file][1];
                    // Only tar archives are kept, with the suffix removed: "a.tar" becomes "a",
                    // "a.tar.gz" becomes "a" and "a.tar.Z" becomes "a"; any other file is skipped.
                    if (fileName.endsWith(".tar"))
                        fn = fileName.substring(0, fileName.length() - 4);
                    else if (fileName.endsWith(".tar.gz"))
                        fn = fileName.substring(0, fileName.length() - 7);
                    else if (fileName.endsWith(".tar.Z"))
                        fn = fileName.substring(0, fileName.length() - 6);
                    else
                        continue;

                    if (fn.startsWith("demo-"))
                        fileNewName = fn;
                    else
                    {
                        int ind = fn.indexOf("@");
                        if (ind > 0)
                        {
                            String prof = fn.substring(ind+1);
                            if (prof.equals(LxPortal.PROFILE))
                                fileNewName = dirObjs[a_file][1].substring(0, ind);
                        }
                    }
                    if (fileNewName != null)
                    {
                        // Repeated names get a counter: three archives named "report" are listed
                        // as "report", "report.1" and "report.2".
                        int newCount = countIdenticalStrings(names, fileNewName);
                        names.addElement(fileNewName);
                        String newCountStr = "";
                        if (newCount > 0)
                            newCountStr = "."+newCount;
                        downloadlist.addItem(fileNewName+newCountStr);
                        fullNames.addElement(dirObjs[a_file][1]);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            MessageDialog.okMessage("Error During "+ sBtnText,
                                    "Failure while reading server directory " + sFolder + "\n" +
                                    "Exception is: "+ex.getMessage());
        }

        // Need to reset listeners and position of first element,
        // as we wiped out list and reloaded.
        boolean bButtonsState = false;

        // Listeners are reattached only when entries exist. The Delete state follows the first
        // entry, which the combo box selects when it is added to an empty list.
        if (downloadlist.getItemCount() > 0)
        {
            clicktodownload.addActionListener(this);
            downloadlist.addItemListener(this);
            String sTestStr = (String)downloadlist.getItemAt(0);
            if (!sTestStr.startsWith("demo-"))
                bButtonsState = true;
        }

        bDelete.setEnabled(bButtonsState);
    }


    ///----------------------
    ///ViewThread
    ///----------------------
    static class ViewThread
    extends Thread
    {
        /**
         * Carries the container path and display name to makeOutputWindow so the slow preparation
         * runs off the event thread.
         */
        final String sFileName, sOutName;
        private final DisplayDownload owner;

        public ViewThread(DisplayDownload owner, String containerFile, String containerName)
        {
            super("loadDD");
            this.owner = owner;
            sFileName = containerFile;
            sOutName  = containerName;
        }

        public void run()
        {
            owner.makeOutputWindow(sFileName, sOutName);
        }
    }


    ///----------------------
    ///startViewThread
    ///----------------------
    private void startViewThread (String inFile, String title)
    {
        ViewThread vt = new ViewThread(this, inFile, title);
        vt.start();
    }


    ///----------------------------
    ///viewOutputContainer
    ///----------------------------
    private void viewOutputContainer (String sFileName, String sOutName)
    {
        String displayData = null;

        // open the container and use its display info to build the view.

        MyMsg = "Unpacking output file " + sOutName + "...";
        // Progress text is kept in MyMsg so the frame's close handler can tell whether the status
        // line still shows this view's message.
        LxPortal.statusShow (MyMsg);

        // Create another lxmp client.
        lxmpTemp = new LxmpConnection();

        try {
            // Uses its own connection rather than serverobject, and the server prepares the
            // display data for the container path.
            lxmpTemp.openLxmpConnection();
            displayData = lxmpTemp.LOC_PrepareDisplay(sFileName);
        }
        catch (IOException ie) {
            // Returning with sViewMesg set lets postProcessing show the failure.
            sViewMesg = "Failed to retrieve output container [" + ie.getMessage() + "]";
            return;
        }

        // Null display data means the container held no service file.
        if (displayData == null) {
            sViewMesg = "No service file in output container.";
            return;
        }

        MyMsg = "Loading output files from " + sOutName + "...";
        LxPortal.statusShow (MyMsg);

        final JFrame frame = new JFrame("Output: "+sOutName);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setLocation(getWidth()/2, getHeight()/2);
        frame.setSize(750, 500);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                // The saved status is restored only when the status line still shows this view's
                // text or starts with "Processing XML", so newer status text is not overwritten.
                if (sStatusMsg != null)
                {
                    String s = LxPortal.statusGet();
                    if (MyMsg.equals(s) || s.startsWith("Processing XML"))
                    {
                        LxPortal.statusShow(sStatusMsg);
                        sStatusMsg = null;
                    }
                }

                frame.dispose();
            }//windowClosing;
        });

        // build the presentation panel; a String result is a message instead.
        Object preview = PresentationPanel.makePanel(frame, displayData, LxPortal.sCodeBase, true,
                                    lxmpTemp, null);

        // The temporary connection is closed only after makePanel, which was given that
        // connection.
        LxmpClose();
        // The saved status is restored now and cleared, so postProcessing and the close handler do
        // not restore it again.
        LxPortal.statusShow(sStatusMsg);
        sStatusMsg = null;

        // A String result means no panel was built: "#stop#" closes silently, and any other text
        // is shown later by postProcessing.
        if (preview instanceof String) {
            String msg = (String)preview;
            frame.dispose();

            if (!msg.equals("#stop#"))
                sViewMesg = msg;

        } else {
            // Otherwise the result is a PresentationPanel, which fills the frame before the frame
            // is shown and brought to the front.
            PresentationPanel pp = (PresentationPanel)preview;
            frame.getContentPane().add(pp);
            frame.setVisible(true);
            frame.show();
            frame.toFront();
        }
    } //viewOutputContainer

} //DisplayDownload
