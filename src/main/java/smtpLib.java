/*
 * Sends one MIME multipart mail over a raw SMTP socket. The constructor builds the headers and
 * plain-text part into startProtocol and opens the socket and its streams, closing them and
 * showing a dialog if that fails. setUrlInfo then optionally opens one URL connection per
 * attachment, and sendMail runs the SMTP dialogue: sendHeader's commands up to DATA, one base64
 * part per opened attachment separated by boundary lines, and sendTrailer's end of data and QUIT,
 * after which closeAll releases the socket. The expected order is constructor, optional
 * setUrlInfo, then one sendMail, since sendMail closes the streams; it returns null on success or
 * an error text.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class smtpLib {
	private String host, toAddress, ccAddress, fromAddress, subject, body, attachProtocol;
	private int port;
	private File[] file;
	private URL[] myurl;
	private URLInfo[] myurlInfo;
	/**
	 * Parallel to myurlInfo; a slot stays null when its connection could not be created, and
	 * sendMail skips that attachment.
	 */
	private URLConnection[] urlconnection;
	private String protocol, startProtocol;
	String fileName, encoding;
	DataOutputStream out;
	BufferedReader in;
	Socket smtpSocket;
	boolean ifFile, ifUrl;
    public smtpLib(
	    	String host, 
	    	int port, 
	    	String to, 
	    	String from,
			String cc, 
			String subject, 
			String body)
			throws java.net.UnknownHostException, IOException, Exception {
		// builds the MIME message header and opens the connection to the SMTP server
		String msgType = null;
		this.host = host;
		this.port = port;
		this.toAddress = to;
		this.fromAddress = from;
		this.ccAddress = cc;
		this.subject = subject;
		this.body = body;
	      LxPortal.writeLog(this, new StringBuffer().append("SMTP - host: ").append(host).append(", port: ").
	              		append(port).toString(), 2);
		// Every header line ends in CRLF as SMTP needs; the Cc line is added only when ccAddress
		// is non-null.
		startProtocol = new StringBuffer().append( "To: " ).append( toAddress ).append( "\r\n" ).toString();
	      if(ccAddress != null) startProtocol = new StringBuffer().append(startProtocol).append("Cc: ").append(ccAddress).
                                                append("\r\n").toString();
	      // The blank line ends the headers, and the first MIME part is 7-bit plain text inside
	      // the fixed boundary declared in Content-Type.
	      startProtocol = new StringBuffer().append(startProtocol).append("From: ").append(fromAddress).append("\r\n").
	                append("Subject: ").append(subject).append("\r\n").
	                append("Mime-Version: 1.0\r\n").
	                append("Content-Type: multipart/mixed; boundary=arbitraryBoundaryString\r\n").
	                append("\r\n").
	                append("--arbitraryBoundaryString\r\n").
	                append("Content-Type: text/plain; charset=\"us-ascii\"\r\n").
	                append("Content-Transfer-Encoding: 7bit\r\n").
	                append("\r\n").toString();
	      // With a null body the text part is left empty.
	      if(body != null) startProtocol = new StringBuffer().append(startProtocol).append(body).append("\r\n").toString();
	      // The boundary line opens the next part; sendMail writes each attachment part after it
	      // and the closing boundary after the last one.
	      startProtocol = new StringBuffer().append(startProtocol).
	      							append("\r\n--arbitraryBoundaryString\r\n").toString();
		
		ifFile = false;
	    ifUrl  = false;
	    file = null;
	    out = null;
	    in = null;
		try {
			/* Get Socket corresponding to host and port */
			smtpSocket = NetworkUtilities.getRemoteSocket( host, port );
			if( smtpSocket != null )
			{
			    out = new DataOutputStream(
			  		  smtpSocket.getOutputStream());
					    in = new BufferedReader(
		  				          new InputStreamReader(
		  				          smtpSocket.getInputStream()));

			} // end if smtp socket obtained
			// The constructor returns here even when getRemoteSocket gives null; the streams then
			// stay null and sendMail answers with its invalid-parameters text.
			return;
		} // end try
		catch(java.net.UnknownHostException e){
			LxPortal.writeLog(this, new StringBuffer().append("Unknown Host Exception: ").append(host).toString(), 8);
		}
		catch(IOException e){
			LxPortal.writeLog(this, new StringBuffer().append("IO Exception: ").append(e.getMessage()).toString(), 8);
		}
		catch(Exception e){
			LxPortal.writeLog(this, new StringBuffer().append("Exception: ").append(e.getMessage()).toString(), 8);
		}
		// Reached only after an exception; partly opened streams are closed, and since msgType is
		// still null the default connection message is shown.
		closeAll();
      if (msgType == null) msgType = new StringBuffer().append("Could not connect to SMTP server on ").append(host).append(".").toString(); // default message
      MessageDialog.okMessage(new StringBuffer().append(LxPortal.sPortalName).append(" Mailer").toString(), msgType);
	} // end constructor

	/**
	 * Closes the reader, the writer and the socket in that order, nulling each; an exception from
	 * any close skips the remaining ones and is only logged.
	 */
	private void closeAll(){
	    try {
	      if (in != null) {in.close(); in = null;}
	      if (out != null) {out.close(); out = null;}
	      if (smtpSocket != null) {smtpSocket.close(); smtpSocket = null;}
	    }
	    catch (Exception e) {LxPortal.writeLog(this, "SMTP - socket or streams could not be closed.", 8);}
	  } 


  // Utility method to read all bytes from a stream
  private String readAllBytes( java.io.InputStream stream, byte[] buf ){
      String errMsg = null;
      int totalread = 0;
      int count = 0;
      try {
        // Fills buf until it is full or read returns 0 or -1; for a 1000-byte buffer, reads of 600
        // and then 400 bytes stop the loop with totalread 1000.
        while( totalread < buf.length ) {
          count = stream.read( buf, totalread, buf.length - totalread );
          if( count <= 0 ) {
            break;
          }
          else {
            totalread += count;
          }
        }
      }
      catch( IOException ex ) {
         // An I/O error returns a message, which sendMail keeps as its status and uses to end the
         // attachment loop.
         String detail = ex.getMessage();
         if( detail == null ) {
            detail = "IOException";
         }
         errMsg = new StringBuffer().append("Error while reading data for mail message from ").append(host).toString();
         LxPortal.writeLog(this, new StringBuffer().append(errMsg).append(" [").append(detail).append("]").toString(), 8);
         return new StringBuffer().append(errMsg).append("\nDetails: ").append(detail).toString(); // pass error detail to caller for display to user
      }
      // A short read is only logged and null is returned, so the caller encodes the whole buffer:
      // with 1000 requested and 700 obtained, the last 300 bytes stay zero.
      if( totalread < buf.length ) {
        String missingMsg = new StringBuffer().append("Missing data while retrieving mail from ").append(host).toString();
        LxPortal.writeLog(this, new StringBuffer().append( missingMsg ).append( " [" ).append( buf.length ).append(" requested; ").append(totalread).append(" obtained]").toString(), 8 );
      }
      return null;
    }

	/**
	 * Writes message plus CRLF unless message is null (the server greeting), reads one reply line
	 * and checks that it starts with the expected code and a space; any failure, including the
	 * wrongResponse exception, is rethrown as an EpicException carrying its message.
	 */
	private String sendAndWait( String message, String okStartsWith, String popup ) throws EpicException
	  {
	    try {
	        
	      if( message != null ) {
	        LxPortal.writeLog( this, new StringBuffer().append("SMTP send [").append(popup).append("] - ").append(message).toString(), 2 );
	        out.writeBytes( new StringBuffer().append(message).append("\r\n").toString() );
	      } // end if message to send
	      //wait for smtp response
	      String recvMsg = in.readLine();
	      LxPortal.writeLog( this, new StringBuffer().append("SMTP recv [").append(popup).append("] - ").append(recvMsg).toString(), 2 );
	      // A null reply (end of stream) returns an empty string without any code check.
	      if( recvMsg == null ) return ""; 
	      // The code must be followed by a space, so a continuation line such as "250-SIZE" does
	      // not match.
	      boolean ok = recvMsg.startsWith( new StringBuffer().append(okStartsWith).append(" ").toString());
	      // For RCPT the expected code is 251, but a "250 " reply is accepted as well.
	      if( !ok && okStartsWith.equals( "251" ) ) {
	        ok = recvMsg.startsWith( "250 " ); // fall-back for nit picky responses
	      }
	      if( !ok ) {
	        if( okStartsWith.equals( "251" ) ) okStartsWith = "250 or 251";
	        LxPortal.writeLog( this, new StringBuffer().append("SMTP unexpected reply [expected : ").append(okStartsWith).append("]").toString(), 2 );
	        throw new EpicException( wrongResponse( message, okStartsWith, recvMsg, popup ) );
	      } // end if bad response
	      return ok ? null : recvMsg;
	      	
	    }
	    catch (Exception e) { throw new EpicException( e.getMessage() ); }
	    
	  } // end sendAndWait

	//start protocol......
	private void sendHeader() throws EpicException
	  {
	    // Each command must get its expected reply before the next is sent: greeting 220, HELO
	    // 250, MAIL 250, RCPT 251 or 250, DATA 354; only then is startProtocol written as the
	    // start of the message data.
	    InetAddress localHost=null;
	    try { 
	      localHost = InetAddress.getLocalHost();
	      //wait for the server greeting
	      sendAndWait( null, "220", "connection set-up" ); 
	      //handshake, the server should return 250
	      sendAndWait( new StringBuffer().append("HELO ").append(localHost.getHostName()).toString(), "250", "connection start" ); 
	      //send the sender address
	      sendAndWait( new StringBuffer().append("MAIL From: <").append(fromAddress).append(">").toString(), "250", "send From address" ); 
	      //send the destination address
	      sendAndWait( new StringBuffer().append("RCPT To: <").append(toAddress).append(">").toString(), "251", "send To address" ); 
	      //indicate the data to be transported
	      sendAndWait( "DATA", "354", "start data phase" ); 
	    }
	    catch( Exception e ) { throw new EpicException( e.getMessage() ); } 
	    try {
	      out.writeBytes( startProtocol );// send the data on socketstream
	    }
	    catch( Exception e ) { throw new EpicException( "failed to sent data to SMTP server" ); }

	  } 
	
	/**
	 * Needs the socket and both streams opened by the constructor; every exception is turned into
	 * a status text, so the caller gets null on success or one message.
	 */
	public String sendMail() {
		String smtpStatus=null;
		if((smtpSocket == null) || (out == null) || (in == null)){
			return "Invalid parameters when sending mail.";
		}
		try {
	        LxPortal.statusShow(new StringBuffer().append("Contacting SMTP server ").append(host).append("...").toString());
	        LxPortal.writeLog(this, new StringBuffer().append("Contacting SMTP server ").append(host).toString(), 2);
			sendHeader();
			if(ifUrl){
				LxPortal.writeLog(this, new StringBuffer().append("No of URL attachments: ").append(myurlInfo.length).toString(), 2);
				InputStream instream = null;
				// want loop to run for as long as there is valid data for mail (even if not all legal attachments)
				int lastAttachment = 0;
				// check where data for last attachment is
				for( int i = 0; i < urlconnection.length; i++ ) if( urlconnection[i] != null ) lastAttachment = i;
				// lastAttachment is the index of the last connection that opened, so the closing
				// boundary follows the last usable part; with three URLs of which only 0 and 1
				// opened, lastAttachment is 1.
				for (int i=0; i <= lastAttachment; i++) {
					if (urlconnection[i] != null) {
						// The attachment name is the last path segment of the URL's file, e.g.
						// "/docs/report.pdf" gives "report.pdf".
						String urlCompPart = myurlInfo[i].getIPUrl().getFile();  // get name of the component of the file.
						int filePos = urlCompPart.lastIndexOf("/");
						String compName = urlCompPart.substring( filePos + 1);
						attachProtocol = new StringBuffer().append("Content-Type: application/octet-stream; name=\"").
			                append(compName).append("\"\r\n").append("Content-Transfer-Encoding: base64\r\n").
							append("Content-Disposition: attachment; filename=\"").append(compName).append("\"\r\n").
							append("\r\n").toString();
						try {
							// On UnknownHostException the connection is rebuilt with the remote
							// flag false and read once more; a second failure goes to the outer
							// catch.
							instream = NetworkUtilities.getRemoteURLInputStream( urlconnection[i] );
		          }
		          catch( UnknownHostException e ) {
			              // try refreshing the object
			          urlconnection[i] = NetworkUtilities.getRemoteURLConnection( myurlInfo[i], false );
			          instream = NetworkUtilities.getRemoteURLInputStream( urlconnection[i] );
			          
		          }
		          LxPortal.writeLog(this, new StringBuffer().append("InputStream for URLconnection is : ").append(instream).toString(), 2);
							// The buffer is sized from the reported content length and filled by
							// readAllBytes.
							int len = NetworkUtilities.getRemoteContentLength( urlconnection[i] );
							byte[] buf = new byte[len];
							// A read error sets smtpStatus and moves i to lastAttachment; the
							// closing boundary and the trailer are still sent, and the error text
							// is returned.
							if( ( smtpStatus = readAllBytes( instream, buf ) ) != null)
								i = lastAttachment; // will be forced to end
							else {
                LxPortal.statusShow(new StringBuffer().append("Start encoding of ").append(buf.length).append(" bytes...").toString());
								// The whole buffer is base64-encoded in memory before anything of
								// this part is written.
								String smtpencode = MimeEncoder.encodeB64( buf ); 
								LxPortal.writeLog(this, "Encoding object created and data is encoded", 1);
                                LxPortal.statusShow(new StringBuffer().append("Sending data to SMTP server ").append(host).append("...").toString());
								out.writeBytes(attachProtocol);
								out.writeBytes(smtpencode);
							} // end if sufficient data obtained
            // The closing boundary, with its trailing dashes, is written at lastAttachment or at
            // the last array index, whichever comes first.
            boolean isLast = ( i == lastAttachment ) ||
						 						 ( i == ( myurlInfo.length - 1 ));
						if( isLast ) {
							out.writeBytes("\r\n--arbitraryBoundaryString--\r\n");
						} else // unless last has no end protocol
							out.writeBytes("\r\n--arbitraryBoundaryString\r\n");
					} // end if URL connection was opened 
				} // end for each component
			} // end if URL attachments
			// The trailer runs after the attachment loop, so the server gets the end of data and
			// QUIT even when an attachment read failed.
			sendTrailer();
		} // end try
		catch(UnknownHostException e){
			smtpStatus = new StringBuffer().append("Unknown host ").append(host).append(".").toString();
			LxPortal.writeLog(this, new StringBuffer().append("Unknown host exception ").append(host).toString(), 1);
		}
    catch(IOException e){
        // Any I/O failure is reported as an unusable or unspecified SMTP host.
        smtpStatus = host == null ? "SMTP server is unspecified." : new StringBuffer().append(host).append(" cannot be used as SMTP server.").toString();
        LxPortal.writeLog(this, new StringBuffer().append("IO Exception occurred [").append(smtpStatus).append("]").toString(), 1);
    }
		catch(EpicException e){
			smtpStatus = e.getMessage();
			LxPortal.writeLog(this, "Message exception generated.", 1);
		}
		catch(Exception e){
			// Any other exception is reported with the unknown-host text.
			smtpStatus = new StringBuffer().append("Unknown host ").append(host).append(".").toString();
			LxPortal.writeLog(this, "Exception occurred.", 1);
		}
		// The streams are closed after every attempt, so one instance sends at most one mail.
		closeAll();
		if( smtpStatus == null ) LxPortal.writeLog(this, "Mail sent successfully...", 2);
		return smtpStatus;
	}
	
    private void sendTrailer() throws EpicException {
      try {
        // A line holding only "." ends the DATA phase; the server must answer 250 before QUIT,
        // which expects 221.
        sendAndWait( "." , "250", "end data phase" );
        sendAndWait( "QUIT", "221", "connection end" );
        // the socket is closed by the caller
      } 
      catch (Exception e) { throw new EpicException( "failed to terminate data transfer with SMTP server" ); }
      
    }
	
	/**
	 * Opens one connection per URLInfo, using each one's remote flag; a failure is logged and
	 * leaves that slot null so the other attachments can still be sent.
	 */
	public void setUrlInfo(URLInfo[] urlInfo) {
		LxPortal.writeLog(this, "Setting URLs..", 1 );
		this.myurlInfo = urlInfo;
		urlconnection = new URLConnection[myurlInfo.length];
		for (int i=0; i<myurlInfo.length; i++){
			try {
				urlconnection[i] = NetworkUtilities.getRemoteURLConnection(myurlInfo[i], myurlInfo[i].isRemote() );
				LxPortal.writeLog(this, "urlconnection created. ", 1 );
			}
			catch(Exception e) {
				LxPortal.writeLog(this, "Exception while creating URLConnection.", 8 ); 
				urlconnection[i] = null;
			}
		}
		ifUrl = true;
	}
    private String wrongResponse( String message, String expected, String actual, String stage )
    {
      // A null message (the greeting stage) shows as an empty Message line.
      if( message == null ) message = "";
      return new StringBuffer().append("Error during SMTP message exchange:\nState: ").append(stage).append("\n").append("Message: ").append(message).append("\n").append("Expected: ").append(expected).append("\n").append("Response: ").append(actual).toString();
    }

}
