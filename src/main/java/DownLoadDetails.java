/*
 * Asks the user for customer details through a dialog and uploads them as service_info.xml for a
 * case over the given connection. A null answer from the dialog stops the process and marks the
 * data invalid. After a successful upload for "Support Portal", a stored call file for the same
 * case is copied into the case and then deleted from the store. Callers read the outcome
 * afterwards through isValidData, isUpdated and getErrorText.
 */
import java.io.BufferedReader;
import java.io.IOException;

/**
 * This class collects customer details and stores them in the service_info.xml file.
 */

public class DownLoadDetails 
{
	private boolean dataCheck;
	private String sError;
	private boolean updated = false;

	/**
	 * This constructor gets customer details through dialog CustomerDetailsDialog
	 * and stuffs them into file service_info.xml
	 * @param connection Server connection
	 * @param service Title of service
	 * @param caseno Case number
	 */
	public DownLoadDetails( LxmpConnection connection, String service, String caseno )
	{
		dataCheck = true;
		// A null service only affects the dialog title and skips the Support Portal step below.
		if( service == null ) service = "Undefined Service";	
		CustomerDetailsDialog cdetails = 
			new  CustomerDetailsDialog( LxPortal.parentFrame, "Customer Details", service );
		cdetails.setVisible( true );
		String values = cdetails.getDetails();
		if( values == null ) 
		{
			dataCheck = false;
			updated = false;
			return;
		}
		try
		{
			updated = LxmpUtils.stuffDataWithOutput( connection, caseno, "service_info.xml", values.toCharArray());
			// On failure the text comes from the connection's last error, if any; otherwise sError
			// stays null.
			if( !updated ) 
			{
				LxmpError e = connection.getErrorInfo();
				if( e != null )
					sError = e.Text;
			}
			else {
				// download call information - post to store
				if( service.equalsIgnoreCase("Support Portal"))		
				{

					try{
						String fname = "ChannelsStore/SP_Call_Info/call" + caseno + ".xml";
						if( LxPortal.lxmpLogin.isServerFile( fname ))
						{
							StringBuffer sbuf = new StringBuffer();
							BufferedReader reader = LxPortal.lxmpLogin.getFile( "/" + fname );
							if( reader != null )
							{
								String line;
								while( ( line = reader.readLine() ) != null )
								{
									sbuf.append( line + "\n" );
								}
								LxPortal.lxmpLogin.closeFile( reader );
							}
							// updated now reflects this second upload, and the stored file is
							// deleted only when it succeeded, so a failed copy leaves it in place.
							updated = LxmpUtils.stuffDataWithOutput( connection, caseno, "call" + caseno + ".xml", sbuf.toString().toCharArray() );
							if( updated )
								LxPortal.lxmpLogin.deleteFile( fname );
						}
					}
					catch(EpicException epe )
					{
						// Read and server errors here are only printed; they leave updated at its
						// last value.
						epe.printStackTrace();
					}
					catch(IOException ioe )
					{
						ioe.printStackTrace();
					}				
				}
			}
		}
		catch( JHLException e )
		{
			updated = false;
			LxPortal.writeLog(this,e.getMessage(),8);
			MessageDialog.okMessage("Error",e.getMessage()+" customer details");
		}
	}

	public static void deleteCaseDescription( String callno )
	{
		String fname = "ChannelsStore/SP_Call_Info/call" + callno + ".xml";
		try
		{
			LxPortal.lxmpLogin.deleteFile( fname );
		}
		catch(EpicException epe ){
			epe.printStackTrace();
		}
	}

	public String getErrorText(){
		return sError;
	}
	public boolean isUpdated(){
		return updated;
	}
	public boolean isValidData(){
		return dataCheck;
	}
}
