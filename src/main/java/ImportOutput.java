import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ImportOutput extends JPanel implements ActionListener
{

private static final String sTitle = "Import Output";

private String strFileName;

private WrappingLabel	          messageLabel = null;

private eSwingTextField	          tfFileName;

private eSwingTextField	          tfPrefix;

private eSwingButton	          btnImport;

private eSwingButton	          btnBrowse;

private LxmpConnection serverobject;

// Switch to indicate that output struct tree should get refreshed.
public boolean bRefresh;
 
private String    sImportMesg;

private Container cursorContainer;


/*
 * Constructor
 */	
public ImportOutput(LxmpConnection server, int iwidth, int iheight)
{
	String helpString = "Select a file that contains an output structure generated before and "
		+ "saved via the Download option. Output structure(s) in the selected container will be stored on the server"
		+ " and can be viewed (and deleted again) via System Views.";
	
	serverobject = server;
	
	setSize(iwidth, iheight);

	eSwingPanelFrame mainpanel = new eSwingPanelFrame(new BorderLayout(),"Select Container");	
	
	messageLabel = new WrappingLabel(helpString);
	messageLabel.setBounds(15, 15, iwidth - 50, 90);

	JPanel textPanel = new JPanel();
	textPanel.setBounds(0, 0, iwidth - 75, 100);
	textPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	textPanel.add(messageLabel);
	mainpanel.add(textPanel,BorderLayout.NORTH);

	//
	// The center panel contains a label, a text input box
	// for a file name, plus a browse button to get a file selector.
	JPanel centerPanel = new JPanel(new BorderLayout());

	eSwingLabel label1 = new eSwingLabel("Container");
	tfFileName = new eSwingTextField("", 200, 23);
	tfFileName.setToolTipText("Enter the name of a container");
	
	btnBrowse = new eSwingButton("Browse");
	btnBrowse.setToolTipText("Browse to find a container");
	btnBrowse.addActionListener(this);
	
	// Encapsulate this stuff in its own flow panel...
	//
	JPanel fnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,5));
	fnPanel.add(label1);
	fnPanel.add(tfFileName);
	fnPanel.add(btnBrowse);
	fnPanel.setSize(iwidth,iheight - 252);
	
	centerPanel.add(fnPanel,BorderLayout.CENTER);

	// The next row takes the prefix for the server file name.
	//
	
	
	eSwingLabel label2 = new eSwingLabel("Name Prefix");
	
	label1.setSize(label2.getPreferredSize().width,23);
	tfPrefix = new eSwingTextField("", 150, 23);
	tfPrefix.setToolTipText("Enter prefix for server file name");
	
	fnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,5));
	fnPanel.add(label2);
	fnPanel.add(tfPrefix);
	
	centerPanel.add(fnPanel,BorderLayout.SOUTH);
	
	
	mainpanel.add(centerPanel,BorderLayout.CENTER);

	btnImport = new eSwingButton("Import");
	btnImport.setToolTipText("Store selected container on server for later viewing");
	btnImport.addActionListener(this);

	JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
	btnPanel.setSize(iwidth,50);
	
	btnPanel.add(btnImport);

	mainpanel.add(btnPanel,BorderLayout.SOUTH);
	
	add(mainpanel);
}

// Event handler.
//
public void actionPerformed(ActionEvent event)
{
	Object eventObject = event.getSource();
	String sFileName = tfFileName.getText().trim();
	
	if (eventObject == btnImport)
	{
		String sPrefix = tfPrefix.getText().trim();
		// The prefix is checked before the file name, so its message appears first when both
		// fields are empty.
		if (sPrefix.length() <= 0)
		{
			MessageDialog.okMessage(sTitle,"Please specify a prefix for the server file name.");
			return;

		}
		
		if (sFileName.length() <= 0)
		{
			MessageDialog.okMessage(sTitle,"Please specify the name of a container\nor use the Browse button to find one.");
			return;
		}
		
		// Only the first ".tar" counts, and the search is case-sensitive, so "A.TAR" is not found
		// even though the suffix is lowercased later. A match at position 0 is not accepted. For
		// "out.tar.gz" the suffix is ".tar.gz" and passes; for "out.tar.bak" it fails.
		int iSuffixPos = sFileName.indexOf(".tar");
		
		// Check that file name looks reasonable.
		//
		boolean bValidSuffix = false;
		if ( iSuffixPos > 0)
		{
			String tmpsuff = sFileName.substring(iSuffixPos).toLowerCase();
			if (	tmpsuff.equals(".tar") 
					|| tmpsuff.equals(".tar.gz") 
					|| tmpsuff.equals(".tar.z")
			)
			{
				bValidSuffix = true;
			}
			
			
		}
		
		
		
		if (! bValidSuffix)
		{
			String sMsg = "Unexpected type of container "+sFileName+".\n" +
					"Do you want to proceed?"; 
			
			int iRv = MessageDialog.yesNoMessage(sTitle,sMsg);
			
			// Any answer other than 0 cancels the import.
			if (iRv != 0) return;

		}
		
		startImportThread(sFileName,sPrefix);
	}
	else if (eventObject == btnBrowse)
	{
		File openFile = null;
		
		
		if (sFileName.length() > 0)
		{
			openFile = new File(sFileName);
		
		}
		else
		{
			String sDirType = System.getProperty("user.dir");
			openFile = new File(sDirType);
			
		}
		
		JFileChooser jfc = new JFileChooser(openFile);

	    // If a file path has been specified, 
		// then make that the active choice in the chooser.
		//	
	    if  (sFileName.length() > 0)
	    {
	    	// A typed path becomes the preselected file, so the chooser opens at that file.
	    	jfc.setSelectedFile(openFile);
	    }
	    
    	int returnVal = jfc.showOpenDialog(this);
		
    	// Cancelling the chooser leaves both text fields unchanged.
    	if (returnVal != JFileChooser.APPROVE_OPTION) return;

		String sPathName = null;
		
		try
		{	
			sPathName = jfc.getSelectedFile().getCanonicalPath();
		
		}
		catch (IOException e)
		{
			String sMsg = "++ ImportOutput: jfc failed" + e.getMessage();
			
			LxmpUtils.ConsMesg(sMsg);
		}

		if ( ( sPathName != null ) && (sPathName.trim().length() > 0) )

		{
			sPathName = sPathName.trim();
	
			tfFileName.setText(sPathName);
		}
		
		
		// If the prefix field is still empty, derive a prefix
		// from the name of the selected file.
		//
		if (tfPrefix.getText().length() <= 0)
		{
			// Take the file name after the last path separator.
			//
			int iSPos2 = sPathName.lastIndexOf(System.getProperty("file.separator"));
			
			// A separator at position 0, as in "/out.tar", skips the derived prefix.
			if (iSPos2 > 0)
			{
				
				String ts = sPathName.substring(iSPos2+1);
				
				// Skip everything up to and including the first "-".
				//
				int iSPos3 = ts.indexOf("-");
				// A leading "-" is not skipped, because the match must be past position 0.
				if (iSPos3 > 0)
				{
					ts = ts.substring(iSPos3+1);
					
				}
	
				// Cut off at the first "." and at the first "@".
				//
				int iSPos4 = ts.indexOf(".");
				if (iSPos4 > 0) ts = ts.substring(0,iSPos4);
				
				
				int iSPos5 = ts.indexOf("@");
				if (iSPos5 > 0) ts = ts.substring(0,iSPos5);
				
					
				tfPrefix.setText(ts);
				
			}
		}
	}
}

/*
 * Restores the cursor and shows the result message of the import.
 */
final void postProcessing()
{
	// Both fields are cleared after use, so a repeated call neither resets the cursor nor shows
	// the message twice.
	if (cursorContainer != null)
	{
		cursorContainer.setCursor(LxPortal.LxCursor);
		cursorContainer = null;
	}
	if (sImportMesg != null) 
	{
		MessageDialog.okMessage(sImportMesg);
		sImportMesg = null;
	}
}
/*
 * Starts the thread used to import a container and thus process a set
 * of output structures.
 */
private void startImportThread(String sPathName,String sPrefix)
{
	cursorContainer = LxPortal.parentFrame;
	// The wait cursor stays on the parent frame until postProcessing restores it.
	cursorContainer.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
	
	ImportThread importThread = new ImportThread(this,sPathName,sPrefix);
	importThread.start();
	
}


/*
 * Thread that talks to the server and
 * gets an output structure transferred there.
 */
static class ImportThread extends Thread
{

final String        sPathName;
final String        sPrefix;
final ImportOutput  owner;

public ImportThread(ImportOutput owner,String sPathName,String sPrefix)
{
	// Name the thread.
	//
	super("importer");
	this.owner       = owner;
	this.sPathName   = sPathName;
	this.sPrefix = sPrefix;
}

/* 
 * (non-Javadoc)
 * @see java.lang.Runnable#run()
 */
public void run()
{
	// Be optimistic, hope for the best
	//
	owner.sImportMesg = null;
	
	try
	{
		if (! owner.serverobject.LOC_ImportTar(sPathName,LxPortal.PROFILE,sPrefix))
		{
			owner.sImportMesg = "Failure importing container "+sPathName+".";
			
			LxmpError errinfo = owner.serverobject.getErrorInfo();
			

			
			String sMorePars = null;
			if (errinfo != null )
			{
				 sMorePars = errinfo.Text;
				 int p = sMorePars.indexOf("OUT_IMPORT ");
				 // 11 is the length of "OUT_IMPORT ", so only the text after the keyword is kept.
				 // A keyword at position 0 is left in place.
				 if (p > 0) sMorePars = sMorePars.substring(p+11);
			}
			
			if (sMorePars != null)
			{
				owner.sImportMesg += ("\n" + "Details: "+sMorePars+".");
			}
		}

	} catch (IOException e) 
	{
		
		// Some exceptions carry no message, so the class name is shown instead and the details are
		// never "null".
		owner.sImportMesg = (e.getMessage() == null)
			? e.getClass().getName()
			: e.getMessage(); 
		owner.sImportMesg = "Exception while importing container "+sPathName+".\n"
			              + "Details: "+owner.sImportMesg;
	}
	// A null message here means no failure was recorded. Only then is the output tree flagged for
	// refresh, and nothing in this class clears the flag again.
	if (owner.sImportMesg == null)
	{
		owner.sImportMesg = "Container "+sPathName+" copied to server";
		owner.bRefresh = true;
	}
	// Do gui stuff in event-dispatch thread.
    //
	SwingUtilities.invokeLater(new Runnable()
	{
		public void run() 
		{
			owner.postProcessing();	
		}
	});
	
 }
}

}
