/*
 * Collects the settings for one mail (SMTP host and port, recipients, subject, body and at most
 * one URL attachment) and passes them to smtpLib when send is called. The setters must be called
 * before send; send returns null when smtpLib reports success, otherwise a text for the user.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.net.URL;

public class smtpClient {
	private String host, toAddress, ccAddress, fromAddress, subject, body, attachProtocol;
	private int port;
    private File[] file;
    private URL[] myurl;
    private URLInfo[] myurlInfo;
    private smtpLib smtplib;
	private String protocol, endProtocol, startProtocol;
    String fileName;
    DataOutputStream out;
    DataInputStream in;
    Socket smtpSocket;
    boolean ifFile = false;
    boolean ifUrl = false;

	public smtpClient(String hSt, int pNo, String to, String from) {
		host = hSt;
		port = pNo;
		toAddress = to;
		fromAddress = from;
       file = null;
	}
    
    public String send(){
    	// A port of -1 counts as unset, and a missing host, port or recipient stops the send
    	// before any connection is attempted.
    	if((host == null) || (port == -1) || (toAddress == null)) return "Mail could not be sent [missing parameters].";
        try {
            smtplib = new smtpLib(host, port, toAddress, fromAddress, ccAddress, subject, body);
        }
        catch(Exception e) {
            return new StringBuffer().append("Mail could not be sent [unknown SMTP host ").append(host).append("].").toString();
        }
    	// add attachments
        
        if (ifUrl){
        	smtplib.setUrlInfo(myurlInfo);
        }
		return smtplib.sendMail();
    }
    
    public void setBody(String bd) {
    	body = bd;
    }
       
    public void setCcAddress(String cc){
      if(cc != null) {
         // A blank or whitespace-only Cc becomes null, so smtpLib writes no Cc header line.
         if(cc.trim().length() < 1) cc = null;
         else cc = cc.trim();
      }
    	ccAddress = cc;
    }
    
    public void setSubject(String sub){
    	subject = sub;
    }
    
    public void setUrlInfo(URLInfo urlInfo){
    	myurlInfo = new URLInfo[1];
    	// Only one attachment is kept; a later call replaces the earlier one.
    	myurlInfo[0] = urlInfo;
    	ifUrl = true;
    }

}
