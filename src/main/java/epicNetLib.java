/*
 * Talks to a server over a line-based text protocol on TCP sockets, and fetches files over HTTP
 * URL connections, either directly or through NetworkUtilities for a remote server.
 * openEpicConnection opens the persistent command socket and identifies the user on it. execCmd
 * then sends "EPIC / command ..." requests on that socket and reads the first reply line, and
 * readBuffer reads any further lines up to a blank one. An upload needs two calls in order:
 * WriteFileBinary opens a socket, identifies, stores the header pieces in fields and returns an
 * in-memory buffer for the caller to fill; Close(OutputStream) then sends the header, the byte
 * count and the bytes, and reads the ACK/NACK reply. When setEpicLocked has been called, uploads
 * reuse the command socket and skip identification, and the lock is released on Close or
 * closeEpicConnection.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

// Description: LxPortal Epic Network Library

//-------------------------------------------------------------------------------------
public class epicNetLib
{
	/**
	 * Message describing the last failure; GetFile, GetFileBinary, WriteFileBinary,
	 * Close(OutputStream) and localUserId reset it to null on entry, so check it right after the
	 * call.
	 */
	public String error;
	public String Id;
    /**
     * Persistent command connection; null until openEpicConnection succeeds and set back to null
     * by closeEpicConnection.
     */
    private Socket  epicSocket;
	/**
	 * Socket for an upload; it is the same object as epicSocket while a lock is in use.
	 */
	private Socket  fileSocket;
	private InputStream inStream;
	private OutputStream    outStream;
	private OutputStream fileOutStream = null;
	private ByteArrayOutputStream byteArrayOutStream = null;
    private InputStream FileStream;
	private String  servReply;
	private BufferedReader inBuffer = null;
	private BufferedReader fileInBuffer = null;
	private PrintWriter outBuffer = null;
	private PrintWriter fileOutBuffer = null;
	private BufferedReader  FileBuffer;
	private String hostName;
	private String ipAddress;
	private int hostPort;
   	/**
   	 * Header pieces written by WriteFileBinary and sent by Close(OutputStream); localUserId also
   	 * overwrites CommandString and ArgString.
   	 */
   	private String CommandString, ContentLengthString,fileTypeString, ArgString;
   	private String sCodeBase;
  	private String userID;
   	/**
   	 * Lines of the most recent multi-line response, refilled by every readBuffer call.
   	 */
   	private Vector responseData = new Vector();
    private boolean remoteServer;
    private StringTokenizer st;
    /**
     * When true, uploads go over epicSocket without a new identification, and the lock is released
     * by Close(OutputStream) or closeEpicConnection.
     */
    private boolean bLockUsed = false;
    private OutPost op;

    public static final boolean WAIT = true;
    public static final boolean NOWAIT = false;
	private static final int SOL_VALUE = 0xFFFF;
	public static final String lineEnd = "\r\n";
	/**
	 * A blank line marks the end of every request.
	 */
	public static final String protoEnd = lineEnd + lineEnd;
    public static final String magicWord = "EPIC";
	public static final String cmdStr = "command ";
    
	public epicNetLib(URLInfo pI, String uid)
	{
        remoteServer = pI.isRemote();
        op = null;
		hostName = pI.getHostName();
		hostPort = pI.getPort();
		ipAddress = pI.getIPAddress();
		sCodeBase = "http://" + hostName + ":" + hostPort;
		userID = uid;
	}
    
    /**
     * userID stays null, so openEpicConnection skips identification; WriteFileBinary still
     * identifies, using op.getUserID to supply the user.
     */
    public epicNetLib(OutPost op)
    {
        this.remoteServer = true;
        this.op = op;
        this.hostName = op.getRemoteHost();
        this.hostPort = op.getRemotePort();
        this.ipAddress = op.getIPAddress();
        if (op == null) {
            this.sCodeBase = "http://" + ipAddress + ":" + hostPort;
        }
        else this.sCodeBase = null;
        this.userID = null;
    }
    
	/**
	 * Host, port and user come from LxPortal statics, and the host name doubles as the IP address.
	 */
	public epicNetLib()//local
	{
        this.remoteServer = false;
        op = null;
		this.hostName = LxPortal.HOSTNAME;
		this.hostPort = LxPortal.HOSTPORT;
        this.ipAddress = hostName;
		userID = LxPortal.USERID;
		sCodeBase = null;
	}

	//----- send the buffered file to the server and close the file connection
	public boolean Close(OutputStream obj)
	{
		int byteLength;
		byte[] b;
		boolean bRet = true;

		error = null;
		try
		{
			// The cast needs the ByteArrayOutputStream that WriteFileBinary returned, which also
			// set up fileOutStream and fileInBuffer.
			byteLength = ((ByteArrayOutputStream)obj).toByteArray().length;

			// A 1200-byte body gives "C: 1200"; there is no line end here because fileTypeString
			// starts with a space and ends the line, giving "C: 1200 txt\r\n".
			ContentLengthString = "C: " + byteLength;

			StringBuffer buf = new StringBuffer();
			// For key "/a.txt" the header is "LXMP 2.0\r\nLOC.WRITEFILE\r\nC: 1200
			// txt\r\nA:/a.txt\r\n\r\n", and the raw body follows it.
			buf.append(CommandString).append(ContentLengthString).append(fileTypeString).append(ArgString);
			b = buf.toString().getBytes();
			fileOutStream.write(b, 0, b.length);

			b = ((ByteArrayOutputStream)obj).toByteArray();

			fileOutStream.write(b, 0, b.length);
			fileOutStream.flush();
			// Only "NACK" (in any case) counts as failure; if the reply is null because the stream
			// ended, equalsIgnoreCase throws NullPointerException, and the catch below returns
			// false.
			servReply = fileInBuffer.readLine();

			if(servReply.equalsIgnoreCase("NACK"))
            {
				bRet = false;
			}
            // The lock is released on the command connection once the upload reply has been read.
            if (bLockUsed) {//a lock has been created, need to remove it
                removeLockSilently();
            }

			obj.close();
			//so we don't close the shared connection
			if (fileSocket != null && !fileSocket.equals(epicSocket)) {
				fileOutStream.close();
				fileInBuffer.close();
				fileSocket.close(); fileSocket = null;}
		}
        catch (NullPointerException e)
        {
			error = "NullPointerException error";
			return false;
		}
        catch (IOException e)
        {
			error = "IOException error";
			return false;
		}

		return bRet;
	}

	//----- close an input stream
	public boolean Close(InputStream obj)
	{
		// A null stream is reported through error and a false result instead of an exception.
		if (obj == null)
		{
			error = "null pointer error";
			return false;
		}
		try
		{
			obj.close();
		}
        catch (IOException e)
        {
			error = "IO Exception error";
			return false;
		}

		return true;
	}

	//----- close a reader
	public boolean Close(BufferedReader obj)
	{
		if (obj == null)
		{
			error = "null pointer error";
			return false;
		}
		try
		{
			obj.close();
		}
        catch (IOException e)
        {
			error = "IO Exception error";
			return false;
		}

		return true;
	}

	//----- file transfers
	public BufferedReader GetFile(String Key)
	{
    	error = null;

		try
        {
            URLConnection FileUC = null;
            if (!remoteServer) {
               // A local server builds the URL with LxPortal.makeURLstring; the remote branch
               // passes Key, with its leading "/", as the path.
               FileUC = new URL(LxPortal.makeURLstring(Key)).openConnection();
            }
            else {//remoteServer->key with path-with leading "/"
               URLInfo uI = new URLInfo("http", ipAddress, hostName, hostPort, Key, remoteServer);
               FileUC = NetworkUtilities.getRemoteURLConnection(uI, true);
            }
            if (FileUC == null) return null;
			FileUC.setUseCaches(false);

			// Only one reader is kept, so calling again closes the reader returned by the previous
			// call.
			if(FileBuffer!=null) { Close(FileBuffer); FileBuffer = null; }
            if (!remoteServer) {
               // Only a length of exactly 0 is skipped locally, so an unknown length (-1) still
               // opens a reader; the remote branch requires a length above 0.
               if ( FileUC.getContentLength() != 0)
               FileBuffer = new BufferedReader(new InputStreamReader(FileUC.getInputStream()));
            }
            else { //DownloadFile (on remote)
               if (NetworkUtilities.getRemoteContentLength(FileUC) > 0) {
                  FileBuffer = new BufferedReader(new InputStreamReader(NetworkUtilities.getRemoteURLInputStream(FileUC)));
               }
            }
		}
        catch (MalformedURLException e)
        {
			error = "Malformed URL Exception";
			return null;
        }
		catch(IOException e)
        {
			error = "IO Exception error";
			return null;
		}

		return FileBuffer;
	}

	/**
	 * Binary counterpart of GetFile; getURLConnection closes the previously returned stream before
	 * this one is opened.
	 */
	public InputStream GetFileBinary(String Key)
	{
		error = null;

		try
        {
            URLConnection FileUC = getURLConnection(Key, true);
            if (FileUC == null) return null;
		
		    if (!remoteServer) {
		         if ( FileUC.getContentLength() != 0) FileStream = FileUC.getInputStream();
            }
            else {
                if (NetworkUtilities.getRemoteContentLength(FileUC) > 0) {
                   FileStream = NetworkUtilities.getRemoteURLInputStream(FileUC);
                }
            }
		}
        catch (MalformedURLException e)
        {
            e.printStackTrace();
			error = "Malformed URL Exception";
			return null;
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
            //retry with an unsigned connection unless the IP is the host name
            if (ipAddress.equals(hostName)) return null;//nowhere to turn
            URLConnection FileUC = getURLConnection(Key, false);
            try {

               if (NetworkUtilities.getRemoteContentLength(FileUC) > 0) {
                  FileStream = NetworkUtilities.getRemoteURLInputStream(FileUC);
               }
            }
            catch (UnknownHostException uhe) {
               uhe.printStackTrace();
			   return null;
            }
        }
		catch(IOException e)
        {
            e.printStackTrace();
			error = "IO Exception error";
			return null;
		}

		return FileStream;
	}

	/**
	 * Nothing is sent here: the returned buffer collects the file bytes, and Close(OutputStream)
	 * transmits them.
	 */
	public OutputStream WriteFileBinary(String Key, String ft)
	{
		error = null;

		try
        {
            // create array stream for file
            byteArrayOutStream = new ByteArrayOutputStream();
            // Without a lock, each upload gets its own socket and identification; with a lock,
            // epicSocket was already identified by openEpicConnection.
            if (!bLockUsed) {
               if (!remoteServer) {
                  fileSocket     = new Socket(hostName, hostPort);
               }
               else {       
                  fileSocket = NetworkUtilities.getRemoteSocket(hostName, hostPort);
               }
            }
            else fileSocket = epicSocket;//already have locked connection
			fileOutStream = fileSocket.getOutputStream();
			fileOutBuffer = new PrintWriter(fileOutStream);
			fileInBuffer = new BufferedReader(new InputStreamReader(fileSocket.getInputStream()));
            String errorStr = "";
			// A failed identification throws, and the catch below replaces the detailed session
			// message with "Epic Exception Error".
			if(!bLockUsed&&!localUserId(LxPortal.PROFILE, fileInBuffer,fileOutBuffer))
            {
                errorStr = " - session has become invalid. Please 'Logon' again.";
                if (!hostName.equals(LxPortal.HOSTNAME)) errorStr = " - session has become invalid. Please 'Disconnect' and 'Connect' again to server.";
                error = hostName + ":" + hostPort + errorStr;
                throw new EpicException(error);
            }

			// This is set after identification because localUserId overwrites CommandString and
			// ArgString.
			CommandString = "LXMP 2.0" + lineEnd + "LOC.WRITEFILE" + lineEnd;

   			fileTypeString = " " + ft + lineEnd;

   			StringBuffer fileKey = new StringBuffer();
   			// For Key "/a.txt" the argument is "A:/a.txt\r\n\r\n", whose blank line ends the
   			// header.
   			fileKey.append("A:").append(Key).append(protoEnd);

   			ArgString = fileKey.toString();
  		}
        catch (UnknownHostException e)
        {
            error = "Unknown host " + hostName;
			return null;
  		}
        catch(IOException e)
        {
			error = "IO Exception Error";
			return null;
		}
        catch (EpicException e)
        {
			error = "Epic Exception Error";
			return null;
		}
		return byteArrayOutStream;
	}

	//-----  close the port.
	public void closeEpicConnection()
	{
		try
		{
            // The lock goes first, while the command streams are still open, because removeLock
            // sends LOCKV over them.
            if (bLockUsed) {
               bLockUsed = false;
               removeLockSilently();
            }
			
			if(inBuffer!=null)  { inBuffer.close();   inBuffer = null; }
			if(inStream!=null)  { inStream.close();   inStream = null; }
            if(outStream!=null) { outStream.close();  outStream = null; }
			if(outBuffer!=null) { outBuffer.close();   outBuffer = null; }
			// When fileSocket is the shared epicSocket, its reference is kept here, and the socket
			// itself is cleared through epicSocket below.
			if(fileSocket != null)    { fileSocket.close();
			    if (!fileSocket.equals(epicSocket)) fileSocket = null;}
			if(epicSocket != null)    { epicSocket.close();
			    epicSocket = null; }
		}
		catch(IOException e)
        {
			e.printStackTrace();
		}
        if (op != null) op = null;
	}
    //----- commands that come from the epic port.
    
    public boolean createLock() throws EpicException
    {
        boolean bDone = false;
        String retStr = execCmd("LOCKP 4");
        
        if (retStr != null) {
            if (retStr.equalsIgnoreCase("TRUE")) {
               bDone = true;
            }
        }
        
        return bDone;
    }
    //----- send a command and return the first reply line
    private String execCmd(String cmdString) throws EpicException
    {
      	// For "LOCKV" the request is "EPIC\r\ncommand LOCKV\r\n\r\n"; openEpicConnection must have
      	// run first, or outBuffer is null and the resulting exception comes back as EpicException.
      	String retValue, sCmd = magicWord + 
            lineEnd + cmdStr + cmdString + protoEnd;
        
        try
        {
		    outBuffer.print(sCmd);
            outBuffer.flush();
            retValue = inBuffer.readLine();
            // An empty first line becomes null, so callers can treat null as "no reply"; only one
            // line is read, so callers expecting more must drain the rest with readBuffer.
            if ((retValue != null) && retValue.length() <= 0) retValue = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            retValue = "IO Exception Error";
            if (e.getMessage() != null) {
               retValue += ": " + e.getMessage();
            }
            throw new EpicException(retValue);
        }
        
        return retValue;
    }
    //----- finalize.
    public void finalize()
    {
      	closeEpicConnection();
    }
    //----- get a url connection for the file
    private URLConnection getURLConnection(String Key, boolean bSigned)
    {
        URLConnection FileUC = null;

        try
        {
            if (!remoteServer) {
               String relativeUrl = sCodeBase == null ? LxPortal.makeURLstring(Key) : sCodeBase + Key;
		       FileUC = new URL(relativeUrl).openConnection();
            }
            else {
               URLInfo uI = new URLInfo("http", ipAddress, hostName, hostPort, Key, remoteServer);
               FileUC = NetworkUtilities.getRemoteURLConnection(uI, bSigned);
            }
            if (FileUC == null) return null;
    		FileUC.setUseCaches(false);
    		// Closing the previous stream keeps only one binary download open per object.
    		if(FileStream != null) { Close(FileStream); FileStream = null; }
		}
        catch (MalformedURLException e)
        {
			error = "Malformed URL Exception";
			return null;
        }
		catch(IOException e)
        {
			error = "IO Exception";
			return null;
		}
        return FileUC;
    }
    
    //----- returns true if a valid file
	public boolean isServerFile(String Key) throws EpicException
    {
        boolean isValid = false;
        
        String retValue = execCmd("DIR " + Key);
   
        if (retValue != null) {
            if (retValue.length() >0) {
              char ch = retValue.charAt(0);
              if (ch == 'F' || ch == 'f' || ch == 'D' || ch == 'd')  isValid = true;
              // The remaining lines up to the blank one are consumed so that the next command
              // reads its own reply.
              readBuffer(inBuffer);//get rest
            }
         }
   
         return isValid;
    }
    //----- check if user id is a valid user.
	private boolean localUserId(String sProfile, BufferedReader br,PrintWriter pr) throws EpicException
    {
		error = null;
		boolean isValid = false;
		
		CommandString = "LXMP 2.0" + lineEnd + "LOC.USR_IDENT" +lineEnd;
      	String sUser = userID;
        if (op != null) sUser = op.getUserID(userID);
        
      	ArgString = "A:0" + lineEnd + "A:"+ sProfile +
         lineEnd + "A:" + sUser + protoEnd;
		try {
			pr.print(CommandString + ArgString);
			pr.flush();

			//isValid if ok
			readBuffer(br);
			if (responseData != null && responseData.size()> 0) {
        			String line = (String)responseData.elementAt(0);
				if(line.equalsIgnoreCase("ACK"))  isValid = true;
			}
        } catch (Exception err)
            { throw new EpicException(err.getMessage());}
		return isValid;
	}
    
    //------- create the essential socket and connection to Epic
    public boolean openEpicConnection() throws EpicException
    {
        boolean bRet = false;
        //only connect if never connected
        if (epicSocket != null) return bRet;
        String errorStr = "";
        
      try
        {
            if (!remoteServer) {
               epicSocket = new Socket(hostName, hostPort);
            }
            else {
               epicSocket = NetworkUtilities.getRemoteSocket(ipAddress, hostPort);
            }
            if (epicSocket == null) return false;

            outStream    = epicSocket.getOutputStream();
            //the PrintWriter buffer
            outBuffer     = new PrintWriter(outStream, true);
            //the input stream
            inStream     = epicSocket.getInputStream();
            //the BufferedReader buffer
            inBuffer     = new BufferedReader(new InputStreamReader(inStream));
            
            bRet = true;
        }
//if fail with client's IP, try with who it was passed from.
        catch (UnknownHostException e) {
         try {
            if (ipAddress.equals(hostName)) return false;//nowhere to turn
            epicSocket = NetworkUtilities.getRemoteSocket(hostName, hostPort);
            if (epicSocket == null) return false;
            outStream    = epicSocket.getOutputStream();
            //the PrintWriter buffer
            outBuffer     = new PrintWriter(outStream, true);
            //the input stream
            inStream     = epicSocket.getInputStream();
            //the BufferedReader buffer
            inBuffer     = new BufferedReader(new InputStreamReader(inStream));
            bRet = true; 
         }
         catch (UnknownHostException ue) {
            error = "Unable to find host " + hostName;
            throw new EpicException(error);
         }
         catch (IOException ioe) {//failed with host name
            error = hostName + ":" + hostPort + " - check if server is running and " +
               LxPortal.sPortalName + " components are started/active.";
            throw new EpicException(error);
         }
      }
      catch (IOException e)
        {
           error = hostName + ":" + hostPort + "- check if server is running and " +
              LxPortal.sPortalName + " components are started/active.";
           throw new EpicException(error);
      }

      // bRet is still false only when a socket factory returned null, so that case is logged
      // instead of thrown.
      if (!bRet) {
         LxPortal.writeLog(this, "open Epic [r = " +remoteServer + "] failed: " + "server= " + hostName + "; port = " + hostPort + "; IP = " + ipAddress  + "; obj = " + this, 64);
         return bRet;
      }
      // A null userID, as set by the OutPost constructor, skips identification on the command
      // connection.
      if (userID != null) {
         if (!localUserId(LxPortal.PROFILE, inBuffer, outBuffer)) {
            errorStr = " - session has become invalid. Please 'Logon' again.";
            if (!hostName.equals(LxPortal.HOSTNAME)) errorStr = " - session has become invalid. Please 'Disconnect' and 'Connect' again to server.";
            error = hostName + ":" + hostPort + errorStr;
            throw new EpicException(error);
         }
      }
      if (LxPortal.getTraceLevel(1)) {
         LxPortal.writeLog(this, "open Epic [r = " +remoteServer + "]: " + "server= " + hostName + "; port = " + hostPort + "; IP = " + ipAddress + "; obj = " + this, 1);
      }
      return bRet;
   }
    
    //------- read from the Epic socket
    private boolean readBuffer(BufferedReader bR)
    {
        // The list is cleared before the null check, so a failed read never leaves an earlier
        // response behind.
        responseData.removeAllElements();
        if (bR == null) return false;
        
        try {
            String line;
            //an empty line ends the response
            while((line = bR.readLine()) != null)      {
              // A blank line or the end of the stream ends the response; on an exception the lines
              // read so far stay in responseData and the result is false.
              if (line.length() <= 0) break;
              responseData.addElement(line);
            }
        }
        catch (Exception e) { return false;}
        
        return true;
    }

    //----- get release the LOCK created with createLock
    public boolean removeLock() throws EpicException
    {	
        boolean bDone = false;
        String retStr = execCmd("LOCKV");
        
        // removing locks should always work
        bLockUsed = false;
        if (retStr != null) {
            if (retStr.equalsIgnoreCase("TRUE")) {
               bDone = true;
            }
        }
        
        return bDone;
    }
    
    //----- just remove it, ignoring errors
    private void removeLockSilently()
    {	
        try {
            removeLock();
        }
        catch (EpicException e) {
            e.printStackTrace();
        }
    }
    
    //-----use lock->create/loginValid/<work>/loginInvalid
    public void setEpicLocked()
    {	
       // Only marks the lock as in use; the intended sequence is createLock, setEpicLocked,
       // uploads, then release.
       bLockUsed = true;
       
       return;
    }
};
